/*
 * Runs a user-written Java class as a procedure. The class source comes from the javaSourceCode
 * argument. getJavaExecutor parses it to find the class with a no-argument exec() method, saves it
 * under the local folder's src subdirectory and compiles it into classes when the saved copy
 * differs. It then loads the class and inspects it by reflection: its eligible instance fields
 * become procedure arguments, and exec()'s return type decides the results. Executors are cached
 * per local folder and per source text, and the cache is dropped whenever the folder's classes id
 * changes. getProcInfo reports the resulting signature, while execProcedure fills the fields from
 * the environment, invokes exec() and stores its results.
 */
package tools;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.javac.SunJavaCompiler;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.ARTTI;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.s7.S7ClassLoaderProducer;
import tornetro.s7.S7ExportableAbstract;
import tornetro.s7.S7SysProcInfo;
import tornetro.syntax.java.Parser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Java macros module.</p>
 */
public class Macro extends S7ExportableAbstract
{
    /**
     * Compiled .class files are written here: compileJava uses this directory as the compiler's
     * destination.
     */
    public static final String CLASSES_SUBDIR = "classes";
    /**
     * The macro is saved as src/<package path>/<class name>.java, and javaChanged compares that
     * saved copy with the incoming text to decide whether to recompile.
     */
    public static final String SRC_SUBDIR = "src";
    /**
     * Only tested against zero: when positive, analyseMainClass appends the source-code argument
     * after the field arguments.
     */
    public static final int DEFAULT_ARGUMENTS_NUMBER = 1;
    /**
     * analyseJava searches the source for a method of this name with no parameters, and
     * callMainMethod invokes it reflectively on a fresh instance.
     */
    public static final String MAIN_METHOD_NAME = "exec";

    /**
     * Static debug switches and field-hiding words shared by every executor of every folder.
     */
    public static class AlviRexSection
    {
        /**
         * Level 1 or higher logs cache clearing and the parse, compile and class-analysis timings;
         * level 2 or higher also logs each executor lookup, the breakdown of each call and
         * finalization.
         */
        public static int debugLevel = 0; // 1 - normal, 2 - slow

        /**
         * A field is left out of the arguments when its trimmed, lower-cased comment equals one of
         * these words exactly; analyseMainClass compares with == after intern(), so entries must
         * be interned strings such as literals.
         */
        public static String[] COMMENTS_HIDING_FIELD = {
            "hide", "hidden", "private"
        };
    }
// ////////////////////////////////////////////////////////////////

    public static abstract class LocalException extends AException
    {
        /**
         * Common base of this module's own failures, all of which carry only a message.
         */
        public LocalException(String message)
        {
            super(message);
        }
    }
// ////////////////////////////////////////////////////////////////

// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// The main section.
//
// ////////////////////////////////////////////////////////////////

    public static ASysProcInfo.Arg defaultArgumentInfo(ASysEnv env)
    {
        // Describes the sole source-code argument, whose default text is a template macro class
        // named after /runtime/currentNode; for node "3" it declares Macro_3 with an exec()
        // returning "Hello", so the default text already passes the exec() lookup in analyseJava.
        return new ASysProcInfo.Arg(
            "javaSourceCode",
            "String",
            "text12",
            null,
            "package macro;\n" +
            "import tornetro.lib.*;\n" +
            "public class Macro_" + env.getEnvString("/runtime/currentNode") + " extends AArrays {\n" +
            "\tString " + MAIN_METHOD_NAME + "() throws Exception {\n" +
            "\t\treturn \"Hello\";\n" +
            "\t}\n" +
            "}\n");
    }

    /**
     * The argument list used when no macro text is given: only the source argument.
     */
    public static ASysProcInfo.Arg[] defaultArgumentsInfo(ASysEnv env)
    {
        return new ASysProcInfo.Arg[] {defaultArgumentInfo(env)};
    }

    /**
     * A single String "result", matching the return type of exec() in the template.
     */
    public static ASysProcInfo.Res[] defaultResultsInfo(ASysEnv env)
    {
        return new ASysProcInfo.Res[] {
            new ASysProcInfo.Res("result", "String")
        };
    }

    /**
     * The signature that getProcInfoFromMainClass reports for an empty source.
     */
    public static ASysProcInfo defaultProcInfo(ASysEnv env)
    {
        return new S7SysProcInfo(defaultArgumentsInfo(env), defaultResultsInfo(env));
    }
// ////////////////////////////////////////////////////////////////

// ////////////////////////////////////////////////////////////////

    private static Map javaExecutorsSets = new HashMap();

    // Cache of compiled Java executors of one local folder, keyed by the source code
    private static class JavaExecutorsSet
    {
        /**
         * Starts at -1, so the first lookup for a folder runs the reset branch unless the folder's
         * id is itself -1.
         */
        long lastClassesId = -1;
        /**
         * Maps trimmed, escaped source text to the executor already compiled and analysed for it;
         * empty sources are never stored.
         */
        Map javaExecutors = new HashMap();
    }


    /**
     * Returns a ready executor for the current call: it is reused from the cache when the same
     * source was already prepared for this folder, and otherwise built by parsing, compiling if
     * needed and analysing. The cache is first emptied if the folder's classes id changed, so
     * executors holding Class and Method objects from an older class set are rebuilt.
     */
    private static JavaExecutor getJavaExecutor(ASysEnv env) throws
        LocalException, Parser.SyntaxException, SunJavaCompiler.LocalStaticException,
        ClassNotFoundException, IllegalAccessException, IOException
    {
        double t1 = ATools.timemsDouble();
        String localFolder = env.getEnvString("/local/folder");
        // Each local folder gets its own cache set, created on first use and never removed.
        JavaExecutorsSet jes = (JavaExecutorsSet)javaExecutorsSets.get(localFolder);
        if (jes == null)
            javaExecutorsSets.put(localFolder, jes = new JavaExecutorsSet());

        long classesId = ASystem.getClassesId(localFolder);
        // A change in the classes id means previously loaded macro classes belong to another class
        // set, so all cached executors of this folder are discarded.
        if (classesId != jes.lastClassesId)
        {
            if (jes.javaExecutors.isEmpty())
            {
                if (AlviRexSection.debugLevel >= 1)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Clearing cache of compiled Java macroses: skipped, it is already empty");
            }
            else
            {
                if (AlviRexSection.debugLevel >= 1)
                    ATools.print(" **Macro** [" + localFolder +
                        "] Clearing cache of compiled Java macroses: " + jes.javaExecutors.size()
                        + " entries ");
                jes.javaExecutors.clear();
                if (AlviRexSection.debugLevel >= 1)
                    ATools.println("removed");
            }
            // Records the id so the clearing happens once per change rather than on every lookup.
            jes.lastClassesId = ASystem.getClassesId(localFolder);
        }
        // The source stays empty when the argument is missing or is not of String type; such an
        // executor skips analysis and later short-circuits.
        String javaSourceCode = "";
        if (ASysType.fromName(env.getArgType("javaSourceCode")) == ASysType.STRING)
            javaSourceCode = AStrings.encodeUnicodeEscapesSingle(ATools.toS(env.getArgString("javaSourceCode")).trim());
        String key = javaSourceCode;
        JavaExecutor result = (JavaExecutor)jes.javaExecutors.get(key);
        double t2 = ATools.timemsDouble();
        // On a cache hit only env is replaced; the executor keeps its loaded class, fields and
        // signature from the earlier analysis.
        if (result != null)
        {
            result.env = env;
        } else
        {
            result = new JavaExecutor(localFolder, javaSourceCode);
            result.env = env;
            // An empty source gets a bare, uncached executor whose callMainMethod and
            // getProcInfoFromMainClass use their empty-source shortcuts.
            if (!javaSourceCode.equals(""))
            {
                // Order matters: makeMainClass needs the class name and package directory from
                // analyseJava, and analyseMainClass needs the compiled class and fieldSourcesMap;
                // the executor is cached only when all three succeed.
                result.analyseJava();
                result.makeMainClass();
                result.analyseMainClass();
                jes.javaExecutors.put(key, result);
            }
        }
        double t3 = ATools.timemsDouble();
        if (AlviRexSection.debugLevel >= 2)
            ATools.println(" **Macro** [" + localFolder +
                "] Getting Java executor: " + ATools.toS(t2 - t1, 4) + "+" +
                ATools.toS(t3 - t2, 4) + " ms");
        return result;
    }
// ////////////////////////////////////////////////////////////////

// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Section of implementing the S7Exportable interface.
//
// ////////////////////////////////////////////////////////////////

    public String[] getProcedures(ASysEnv env)
    {
        // execJava is the only procedure this module exports.
        return new String[] {"execJava"};
    }

    public void execProcedure(ASysEnv env, String procName)
    {
        // Any other procedure name is ignored without error.
        if (!procName.equals("execJava")) return;
        try
        {
            // Compilation, analysis and the macro's own exceptions all surface here and are
            // wrapped into ASysException.
            JavaExecutor javaExecutor = getJavaExecutor(env);
            javaExecutor.callMainMethod();
        } catch (Throwable e)
        {
            throw new ASysException(e);
        }
    }

    public ASysProcInfo getProcInfo(ASysEnv env, String procName)
    {
        // Unknown procedure names have no signature.
        if (!procName.equals("execJava")) return null;
        try
        {
            // Asking for the signature may itself parse and compile the macro, because the
            // arguments come from the compiled class's fields.
            JavaExecutor javaExecutor = getJavaExecutor(env);
            return javaExecutor.getProcInfoFromMainClass();
        } catch (Throwable e)
        {
            // Instead of failing, prints the error and reports only the source argument with no
            // results, plus the exception, so the source can still be edited.
            ATools.flushPrinting();
            System.out.println("Warning in Macro:");
            e.printStackTrace(System.out);
            return new S7SysProcInfo(
                new ASysProcInfo.Arg[] {defaultArgumentInfo(env)},
                new ASysProcInfo.Res[0], e);
        }
    }

// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//  Reflection-based executor of Java macros
//
// ////////////////////////////////////////////////////////////////

    public static class JavaExecutor extends ATools
    {
        /**
         * Trimmed, escaped text as produced by getJavaExecutor; an empty value marks an executor
         * that was never analysed.
         */
        private String javaSourceCode;
        private String localFolder;

        /**
         * Loaded by name for the local folder in the constructor and used only in isAssignableFrom
         * checks on field and return types.
         */
        private Class ASysObjClass;
        private Class AParametersClass;

        /**
         * Replaced by getJavaExecutor before every use; compileJava, analyseMainClass and
         * callMainMethod install it as the current system environment for their duration.
         */
        public ASysEnv env;

        /**
         * These three names are set by analyseJava: the simple name, the name with package for
         * loading, and either an empty package path or one starting with a separator.
         */
        String mainClassName;
        String mainClassNameWithPackage;
        String mainClassPackageDir;

        /**
         * Field sources from the parser keyed as "Class.field", consulted only for field comments.
         */
        Map fieldSourcesMap;

        /**
         * dirSrc, dirSrcPackage and fJava are set by javaChanged and then used for saving and
         * compiling.
         */
        File dirSrc;
        File dirSrcPackage;
        File fJava;

        /**
         * Throws ClassNotFoundException when either platform class cannot be loaded for the
         * folder, which aborts getJavaExecutor.
         */
        public JavaExecutor(String localFolder, String javaSourceCode)
            throws ClassNotFoundException
        {
            this.localFolder = localFolder;
            this.javaSourceCode = javaSourceCode;
            this.ASysObjClass = ASystem.loadClass("tornetro.ASysObj", this.localFolder);
            this.AParametersClass = ASystem.loadClass("tornetro.AParameters", this.localFolder);
        }


// ////////////////////////////////////////////////////////////////

// ///////////////////////////////////////////////////////////////////////////////////////////////
// Analyse Java source code
// ///////////////////////////////////////////////////////////////////////////////////////////////

        public static class CannotFindClassWithMainMethodException extends LocalException
        {
            public CannotFindClassWithMainMethodException()
            {
                super("Cannot find class with " + MAIN_METHOD_NAME + "() method (without arguments)");
            }
        }

        /**
         * Parses the source and takes the first method named exec with no parameters whose
         * internal name has a dot before it; that method's class becomes the main class. When no
         * such method exists, the status line is set and CannotFindClassWithMainMethodException is
         * thrown, so nothing is saved or compiled.
         */
        protected void analyseJava() throws Parser.SyntaxException,
            CannotFindClassWithMainMethodException
        {
            double t1 = ATools.timemsDouble();
            Parser parser = new Parser(javaSourceCode, true);
            parser.parse();
            fieldSourcesMap = parser.getFieldsMap();
            mainClassPackageDir = null;
            mainClassNameWithPackage = null;
            mainClassName = null;
            for (Iterator it = parser.memberSources.iterator(); it.hasNext();)
            {
                Parser.MemberSource jpms = (Parser.MemberSource)it.next();
                // Fields and other member kinds are skipped; only method sources can supply the
                // main class.
                if (!(jpms instanceof Parser.MethodSource))
                    continue;
                // p is the position of the first dot. For internal name "Macro_3.exec", p is 7,
                // the suffix ".exec" matches, and the class name is the first 7 characters of
                // name('$').
                int p = jpms.internalName.indexOf(".");
                if (p != -1 && jpms.internalName.substring(p).equals("." + MAIN_METHOD_NAME)
                    && ((Parser.MethodSource)jpms).args.length == 0)
                {
                    mainClassName = mainClassNameWithPackage = jpms.name('$').substring(0, p);
                    mainClassPackageDir = "";
                    // Without a package declaration the name stays unqualified and the package
                    // directory stays empty; package "a.b" gives "a.b.Macro_3" and, on Unix, the
                    // directory "/a/b".
                    if (parser.currentPackage != null)
                    {
                        mainClassNameWithPackage = parser.currentPackage.internalName + "." + mainClassName;
                        mainClassPackageDir = File.separator +
                            parser.currentPackage.internalName.replace('.', File.separatorChar);
                    }
                    break;
                }
            }
            if (mainClassName == null)
            {
                ATools.setStatus("Error in Java: no " + MAIN_METHOD_NAME + "() method; not compiled");
                throw new CannotFindClassWithMainMethodException();
            }
            double t2 = ATools.timemsDouble();
            if (AlviRexSection.debugLevel >= 1)
                ATools.println(" **Macro** [" + localFolder +
                    "] Analysing Java source code: " + ATools.toS(t2 - t1, 2) +
                    " ms");
        }

// ///////////////////////////////////////////////////////////////////////////////////////////////
// Make and compile main class
// ///////////////////////////////////////////////////////////////////////////////////////////////

        String javaSourceCodePrevious = null;
        /**
         * Fields filled by makeMainClass and analyseMainClass and reused by every later
         * callMainMethod on this executor.
         */
        File dirClasses;
        Class mainClass;
        Method mainMethod;

        /**
         * fieldsContainingArguments[k] is the field that receives arguments[k]; arguments may hold
         * one extra, trailing source-code entry with no field.
         */
        Field[] fieldsContainingArguments;
        /**
         * Non-null only when exec() returns an AParameters subtype; null entries mark fields that
         * produce no result.
         */
        Field[] resultFields;

        ASysProcInfo.Arg[] arguments;
        ASysProcInfo.Res[] results;

        /**
         * Builds the paths for the source file and reports true when it is absent or its trimmed
         * content differs from the current source. javaSourceCodePrevious is reset first, so it
         * holds the earlier text only when the file existed.
         */
        private boolean javaChanged() throws IOException
        {
            javaSourceCodePrevious = null;
            dirSrc = new File(localFolder, SRC_SUBDIR);
            // Plain string concatenation works because mainClassPackageDir is either empty or
            // begins with a separator.
            dirSrcPackage = new File(dirSrc.getPath() + mainClassPackageDir);
            if (!dirSrcPackage.exists())
                dirSrcPackage.mkdirs();
            fJava = new File(dirSrcPackage, mainClassName + ".java");
            if (!fJava.exists())
                return true;
            // The file is trimmed before comparing because the incoming source was trimmed too, so
            // whitespace at the ends alone never forces a recompile.
            javaSourceCodePrevious = AFiles.loadFileAsString(fJava).trim();
            return !javaSourceCodePrevious.equals(javaSourceCode);
        }

        /**
         * Ensures the classes directory exists and recompiles only when javaChanged reports a
         * difference, so an unchanged source keeps its earlier compiled class.
         */
        protected void makeMainClass() throws IOException,
            SunJavaCompiler.LocalStaticException
        {
            double t1, t2, t3, t4;

            t1 = ATools.timemsDouble();
            dirClasses = new File(localFolder, CLASSES_SUBDIR);
            // mkdir creates only this last directory, while the source side uses mkdirs for the
            // whole package path.
            if (!dirClasses.exists())
                dirClasses.mkdir();
            boolean changed = javaChanged();
            t2 = ATools.timemsDouble();
            if (AlviRexSection.debugLevel >= 1)
                ATools.println(" **Macro** [" + localFolder +
                    "] Checking changes in source code: " + ATools.toS(t2 - t1, 2) +
                    " ms; " + (changed ?
                        "it is new in should be compiled" : "it is not changed"));

            if (changed)
            {
                // The new text is written before compiling because the compiler reads the file;
                // compileJava may overwrite it again if compilation fails.
                AFiles.saveFileFromString(fJava, javaSourceCode);
                t3 = ATools.timemsDouble();
                if (AlviRexSection.debugLevel >= 1)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Saving new Java source code  (" + javaSourceCode.length() + " characters) in " + fJava + ": " + ATools.toS(t3 - t2, 2) +
                        " ms");
                // The earlier text is passed along so compileJava can put it back when no compiler
                // is available.
                compileJava(fJava, javaSourceCodePrevious);
                t4 = ATools.timemsDouble();
                if (AlviRexSection.debugLevel >= 1)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Compiling new " + new File(dirClasses + mainClassPackageDir, mainClassName + ".class") + ": " + ATools.toS(t4 - t3, 2) +
                        " ms");
            }
        }

        /**
         * Compiles the saved file with the folder's extra class path into the classes directory,
         * with this executor's env made current. On failure it rewrites the source file and
         * rethrows, so getJavaExecutor does not cache the executor.
         */
        private void compileJava(File fJava, String sourceCodePrevious)
            throws SunJavaCompiler.LocalStaticException
        {
            ASysEnv saveEnv = ASystem.getEnv();
            ASystem.setEnv(this.env);
            // Cleared only when the compiler is missing; in every other outcome the finally block
            // invalidates the folder's classes.
            boolean needInvalidate = true;
            try
            {
                ATools.setStatus("Compiling " + fJava + "...");
                double t1 = ATools.timesecDouble();
                SunJavaCompiler sunJavaCompiler = new SunJavaCompiler();
                double t2 = ATools.timesecDouble();
                // The folder's additional class path entries are joined with the platform path
                // separator and appended to the compiler's existing class path.
                sunJavaCompiler.compileClassPath = AStrings.appendSeparator(
                    sunJavaCompiler.compileClassPath, File.pathSeparator) +
                    ATools.toS(S7ClassLoaderProducer.additionalClassPath(localFolder), File.pathSeparator);
                sunJavaCompiler.compileDestinationDirectory = dirClasses.getPath();
                // Requests debug information and optimisation from the compiler.
                sunJavaCompiler.compileAdditionalOptions = new String[] {"-g", "-O"};
                try
                {
                    sunJavaCompiler.compileJavaFile(fJava);
                } catch (SunJavaCompiler.LocalStaticException e)
                {
                    try
                    {
                        String lineSuffix;
                        // A missing compiler writes back the previous source and skips
                        // invalidation; any other compile error nulls the previous text first, so
                        // null is passed instead of the older source.
                        if (e instanceof SunJavaCompiler.JavaCNotFoundException)
                        {
                            ATools.setStatus("Sun Java compiler is not available; changes ignored");
                            needInvalidate = false;
                        } else
                        {
                            lineSuffix = e instanceof SunJavaCompiler.CompilationException ?
                                " in line " + ((SunJavaCompiler.CompilationException)e).getLine() : "";
                            ATools.setStatus("Error" + lineSuffix + " while compiling " + fJava);
                            sourceCodePrevious = null;
                        }
                        AFiles.saveFileFromString(fJava, sourceCodePrevious);
                    } catch (Exception e1)
                    {
                        ATools.flushPrinting();
                        System.out.println("Warning in Macro (after attempt to compile): ");
                        e1.printStackTrace(System.out);
                    }
                    // Rethrown after the file handling so the failure reaches getProcInfo or
                    // execProcedure.
                    throw e;
                }
                double t3 = ATools.timesecDouble();
                // Initialisation time is shown separately only when it is not negligible. For
                // example, with 0.0002 s to initialise and 1.5 s to compile, the threshold is
                // min(0.001, 0.075) = 0.001, so only the total of 1.5002 s is printed.
                ATools.setStatus(fJava + " successfully compiled (" +
                    (t2 - t1 < ATools.min(0.001, 0.05 * (t3 - t2)) ?
                        ATools.toS(t3 - t1, 4) + " s)" :
                        ATools.toS(t2 - t1, 4) + " s initializing, " +
                        ATools.toS(t3 - t2, 4) + " s compiling)"));
            } finally
            {
                // The previous environment is restored even when compilation throws.
                ASystem.setEnv(saveEnv);
                if (needInvalidate)
                    ASystem.invalidateClasses(localFolder);
            }
        }

// ////////////////////////////////////////////////////////////////

// ///////////////////////////////////////////////////////////////////////////////////////////////
// Analyse main class
// ///////////////////////////////////////////////////////////////////////////////////////////////

        public static class CannotCreateAnInstanceException extends LocalException
        {
            public CannotCreateAnInstanceException()
            {
                super("Cannot create an instance of the class with " + MAIN_METHOD_NAME + "() method; maybe, it is " +
                    "an interface or an abstract class");
            }
        }

        public static class CannotFindMainMethodInCompiledClassException extends LocalException
        {
            public CannotFindMainMethodInCompiledClassException()
            {
                super("Internal error: cannot find " + MAIN_METHOD_NAME + "() method " +
                    "(without arguments) in the compiled class");
            }
        }

        public static class InvalidModifiersOfMainMethodException extends LocalException
        {
            public InvalidModifiersOfMainMethodException()
            {
                super("Invalid modifiers of " + MAIN_METHOD_NAME + "() method: it cannot be private or static");
            }
        }

        public static class UnsupportedReturnTypeOfMainMethodException extends LocalException
        {
            public UnsupportedReturnTypeOfMainMethodException()
            {
                super("Unsupported return type of " + MAIN_METHOD_NAME + "() method");
            }
        }

        /**
         * Loads the compiled main class and derives the procedure signature from it: eligible
         * instance fields become arguments, with defaults read from a probe instance, and the
         * return type of exec() decides the results. Throws when exec() is missing, private or
         * static, or returns an unsupported type.
         */
        protected void analyseMainClass() throws
            CannotCreateAnInstanceException, CannotFindMainMethodInCompiledClassException,
            InvalidModifiersOfMainMethodException, UnsupportedReturnTypeOfMainMethodException,
            ClassNotFoundException, IllegalAccessException
        {
            ASysEnv saveEnv = ASystem.getEnv();
            ASystem.setEnv(this.env);
            try
            {
                double t1 = ATools.timemsDouble();
                this.mainClass = ASystem.loadClass(mainClassNameWithPackage, localFolder);
                double t2 = ATools.timemsDouble();
                Object instance = null;
                try
                {
                    // The probe instance serves only to read field defaults; when creation fails
                    // only a warning is printed and every default becomes null.
                    instance = ARTTI.newInstance(this.mainClass, true);
                } catch (Throwable e)
                {
                    ATools.flushPrinting();
                    System.out.println("Warning in Macro: cannot create an instance of the class with " +
                        MAIN_METHOD_NAME + "() method; maybe, it is an interface or an abstract class.\n" +
                        "System exception information:");
                    e.printStackTrace(System.out);
                }
                try
                {
                    // getDeclaredMethod finds exec() only when the main class declares it itself,
                    // not when it is only inherited.
                    this.mainMethod = this.mainClass.getDeclaredMethod(MAIN_METHOD_NAME);
                } catch (NoSuchMethodException e)
                {
                    throw new CannotFindMainMethodInCompiledClassException();
                }
                int mods = this.mainMethod.getModifiers();
                // callMainMethod invokes exec() on an instance, so a static method is refused even
                // though setAccessible would allow a private one.
                if (Modifier.isPrivate(mods) || Modifier.isStatic(mods))
                    throw new InvalidModifiersOfMainMethodException();
                Field[] fields = ARTTI.getDeclaredAndPublicFields(this.mainClass);

                List fieldsContainingArgumentsList = new ArrayList();
                List argumentsList = new ArrayList();

                for (int i = 0; i < fields.length; i++)
                {
                    mods = fields[i].getModifiers();
                    // Private, static and final fields are never arguments, because callMainMethod
                    // assigns the fields of a fresh instance on every call.
                    if (Modifier.isPrivate(mods) || Modifier.isStatic(mods) || Modifier.isFinal(mods))
                        continue;
                    fields[i].setAccessible(true);
                    Class fieldClass = fields[i].getType();
                    // Known platform types take their registered name; subclasses of ASysObj use
                    // the simple class name, so "a.b.Foo" becomes "Foo"; a field of any other type
                    // is silently skipped.
                    int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                    String fieldType;
                    if (fieldClassIndex != 0)
                        fieldType = ASysType.NAMES[fieldClassIndex];
                    else if (this.ASysObjClass.isAssignableFrom(fieldClass))
                    {
                        fieldType = fieldClass.getName();
                        fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                    } else
                        continue; // unknown type
                    String fieldName = fields[i].getName();
                    String name = fieldName;

                    Object defaultValueObj = null;
                    try
                    {
                        // Reads the field's initial value from the probe instance; a read failure
                        // just leaves the default null after a warning.
                        defaultValueObj = instance == null ? null : fields[i].get(instance);
                    } catch (Exception e)
                    {
                        ATools.flushPrinting();
                        System.out.println("Warning in Macro: cannot access to field " + fieldName + " of " +
                            this.mainClass + " (" + e + ")");
                    }
                    String defaultValue = ATools.toSOrNull(defaultValueObj);
                    // The field comment is looked up by simple class name and field name as keyed
                    // in fieldSourcesMap.
                    Parser.FieldSource jpfs = (Parser.FieldSource)fieldSourcesMap.get(mainClassName + "." + fieldName);
                    String comment = jpfs == null ? null : jpfs.comment;
                    if (comment != null)
                    {
                        // intern() makes the == comparison below equivalent to an equality check
                        // against the literal hiding words.
                        String commentlc = comment.trim().toLowerCase().intern();
                        boolean hidden = false;
                        for (int k = 0; k < AlviRexSection.COMMENTS_HIDING_FIELD.length; k++)
                            if (commentlc == AlviRexSection.COMMENTS_HIDING_FIELD[k])
                            {
                                hidden = true;
                                break;
                            }
                        // A hidden field is neither listed as an argument nor assigned during a
                        // call.
                        if (hidden) continue;
                    }
                    // The two lists grow together, keeping each argument at the same index as its
                    // field.
                    argumentsList.add(ASysProcInfo.parseArgument(
                        fieldType, fieldClassIndex, name, defaultValue, comment));
                    fieldsContainingArgumentsList.add(fields[i]);
                }
                // The trailing source argument has no field, and callMainMethod stops at the field
                // count, so it is never assigned to the instance.
                if (DEFAULT_ARGUMENTS_NUMBER > 0)
                {
                    argumentsList.add(defaultArgumentInfo(env));
                }
                this.fieldsContainingArguments =
                    (Field[])fieldsContainingArgumentsList.toArray(new Field[0]);
                this.arguments = (ASysProcInfo.Arg[])argumentsList.toArray(new ASysProcInfo.Arg[0]);

                Class returnClass = this.mainMethod.getReturnType();
                // Reset so a non-AParameters return type leaves no result fields behind.
                resultFields = null;
                // A void exec() produces no results.
                if (returnClass == void.class)
                    results = new ASysProcInfo.Res[0];
                else
                {
                    int returnClassIndex = ASysType.getClassIndex(returnClass);
                    String returnType;
                    // A registered type yields a single result named "result".
                    if (returnClassIndex != 0)
                    {
                        returnType = ASysType.NAMES[returnClassIndex];
                        results = new ASysProcInfo.Res[] {
                            new ASysProcInfo.Res("result", returnType)
                        };
                    } else if (this.AParametersClass.isAssignableFrom(returnClass))
                    {
                        // For an AParameters subtype each usable field becomes a named result;
                        // unusable ones are set to null instead of removed, so callMainMethod can
                        // skip them while counting results in order.
                        List resList = new ArrayList();
                        resultFields = ARTTI.getDeclaredAndPublicFields(returnClass);
                        for (int i = 0; i < resultFields.length; i++)
                        {
                            mods = resultFields[i].getModifiers();
                            // Only public instance fields that are not final become results,
                            // unlike arguments, where protected fields are allowed.
                            if (Modifier.isProtected(mods) || Modifier.isPrivate(mods) ||
                                Modifier.isStatic(mods) || Modifier.isFinal(mods))
                            {
                                resultFields[i] = null; // marker of absence
                                continue;
                            }
                            Class fieldClass = resultFields[i].getType();
                            int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                            String fieldType;
                            if (fieldClassIndex != 0)
                                fieldType = ASysType.NAMES[fieldClassIndex];
                            else if (this.ASysObjClass.isAssignableFrom(fieldClass))
                            {
                                fieldType = fieldClass.getName();
                                fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                            } else
                            {
                                resultFields[i] = null; // marker of absence
                                continue;
                            }
                            String name = resultFields[i].getName();
                            resList.add(new ASysProcInfo.Res(name, fieldType));
                        }
                        // results holds only the non-null entries, in the same order as the
                        // non-null resultFields entries.
                        this.results = (ASysProcInfo.Res[])resList.toArray(new ASysProcInfo.Res[0]);
                    } else if (this.ASysObjClass.isAssignableFrom(returnClass))
                    {
                        // An ASysObj subtype yields one "result" typed by its simple class name,
                        // as for fields.
                        returnType = returnClass.getName();
                        returnType = returnType.substring(returnType.lastIndexOf(".") + 1);
                        results = new ASysProcInfo.Res[] {
                            new ASysProcInfo.Res("result", returnType)
                        };
                    } else
                        throw new UnsupportedReturnTypeOfMainMethodException();
                }
                double t3 = ATools.timemsDouble();
                if (AlviRexSection.debugLevel >= 1)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Loading class " + mainClassNameWithPackage + ": " + ATools.toS(t2 - t1, 2) +
                        " ms\n **Macro** [" + localFolder +
                        "] Analysing class " + mainClassNameWithPackage + ": " + ATools.toS(t3 - t2, 2) +
                        " ms");
            } finally
            {
                // The environment saved at entry is reinstated whatever the outcome of loading or
                // analysis.
                ASystem.setEnv(saveEnv);
            }
        }

        public static class CannotSetFieldException extends LocalException
        {
            /**
             * Carries the class, field and value that failed to be assigned, together with the
             * underlying exception.
             */
            public CannotSetFieldException(String className, String fieldName, Object fieldValue, Exception e)
            {
                super("Cannot set field " + className + "." + fieldName + " to " +
                    fieldValue + ": " + e);
            }
        }

        /**
         * Waits for the environment to begin, then creates a fresh instance, assigns each argument
         * field from the environment, invokes exec() and stores its results before signalling
         * completion. An empty source completes at once with no results.
         */
        public void callMainMethod() throws Throwable
        {
            double t1 = ATools.timemsDouble();
            ASysEnv saveEnv = ASystem.getEnv();
            ASystem.setEnv(this.env);
            try
            {
                env.waitForBegin();
                double t2 = ATools.timemsDouble();
                // An empty source was never analysed, so mainClass and the field arrays are unset
                // and must not be touched.
                if (this.javaSourceCode.equals(""))
                {
                    env.returnResult(true);
                    return;
                }
                // A fresh instance per call means field values and state never persist from one
                // call to the next.
                Object instance = ARTTI.newInstance(this.mainClass, true);
                double t3 = ATools.timemsDouble();
                for (int k = 0; k < fieldsContainingArguments.length; k++)
                {
                    ASysProcInfo.Arg arg = arguments[k];
                    // Each value is fetched under the argument's name and type; the flag is true
                    // for object fields and false for primitive ones.
                    Object fieldValue = env.getArgForType(arg.name, ASysType.fromName(arg.className),
                        !fieldsContainingArguments[k].getType().isPrimitive());
                    fieldsContainingArguments[k].setAccessible(true);
                    try
                    {
                        fieldsContainingArguments[k].set(instance, fieldValue);
                    } catch (Exception e)
                    {
                        throw new CannotSetFieldException(
                            this.mainClassNameWithPackage, fieldsContainingArguments[k].getName(), fieldValue, e);
                    }
                }
                mainMethod.setAccessible(true);
                double t4 = ATools.timemsDouble();
                Object result = null;
                try
                {
                    // The macro's own exception is unwrapped from InvocationTargetException so
                    // callers see it rather than the reflection wrapper.
                    result = mainMethod.invoke(instance);
                } catch (InvocationTargetException e)
                {
                    throw e.getTargetException();
                }
                double t5 = ATools.timemsDouble();
                if (results.length > 0)
                {
                    if (this.resultFields != null)
                    {
                        // i walks every result field while k advances only on non-null ones, so
                        // results[k] always matches the field being read.
                        for (int i = 0, k = 0; i < resultFields.length; i++)
                            if (resultFields[i] != null)
                            {
                                ASysProcInfo.Res res = results[k++];
                                resultFields[i].setAccessible(true);
                                Object fieldValue = resultFields[i].get(result);
                                env.setResForType(res.name, fieldValue, ASysType.fromName(res.className));
                            }
                    } else
                    {
                        // A single-value return type stores the returned object itself under
                        // "result".
                        env.setResForType(results[0].name, result, ASysType.fromName(results[0].className));
                    }
                }
                double t6 = ATools.timemsDouble();
                // Completion is signalled only after every result has been stored.
                env.returnResult(true);
                double t7 = ATools.timemsDouble();
                if (AlviRexSection.debugLevel >= 2)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Executing class: " + ATools.toS(t7 - t1, 4) +
                        " ms = " + ATools.toS(t2 - t1, 4) +
                        " init +" + ATools.toS(t3 - t2, 4) +
                        " create instance +" + ATools.toS(t4 - t3, 4) +
                        " set args +" + ATools.toS(t5 - t4, 4) +
                        " invoke +" + ATools.toS(t6 - t5, 4) +
                        " return results +" + ATools.toS(t7 - t6, 4) +
                        " finish");
            } finally
            {
                ASystem.setEnv(saveEnv);
            }
        }
// ////////////////////////////////////////////////////////////////

        public ASysProcInfo getProcInfoFromMainClass()
        {
            // An empty source reports the default template signature rather than the fields of an
            // unanalysed class.
            if (this.javaSourceCode.equals(""))
                return defaultProcInfo(this.env);
            return new S7SysProcInfo(this.arguments, this.results);
        }

// ////////////////////////////////////////////////////////////////

        protected void finalize() throws Throwable
        {
            // Only logs at debug level 2 or higher before the standard finalization runs.
            try
            {
                if (AlviRexSection.debugLevel >= 2)
                    ATools.println(" **Macro** [" + localFolder +
                        "] Finalizing JavaExecutor for " + mainClassNameWithPackage);
            } finally
            {
                super.finalize();
            }
        }
    }
}
