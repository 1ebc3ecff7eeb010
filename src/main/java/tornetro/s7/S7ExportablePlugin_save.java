package tornetro.s7;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AQuickSerializator;
import tornetro.lib.ARTTI;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.syntax.java.Parser;
import tornetro.syntax.java.Types;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Implementation of {@link S7ExportableAbstract} for a {@link Class Java class}:
 * its public static methods are exported as procedures.</p>
 *
 * <p>Creation of instances of this class requires the {@link Class Java class}
 * and its source Java code (or the serialized analysis information, see below).
 * The source file is searched near the class file; if the path to the class file contains one of
 * the directories listed in {@link #PLUGIN_CLASSES_SUBDIRS}, the source file is also searched in the
 * same path with this directory replaced by one of {@link #PLUGIN_POSSIBLE_SOURCE_SUBDIRS}.
 * For example, for {@code "c:/Some Folder/plugins/classes/package1/Imp.class"} the following locations
 * are tried:
 * {@code "c:/Some Folder/plugins/classes/package1/Imp.java"},
 * {@code "c:/Some Folder/plugins/src/package1/Imp.java"},
 * {@code "c:/Some Folder/plugins/sources/package1/Imp.java"} and
 * {@code "c:/Some Folder/plugins/srcs/package1/Imp.java"}.</p>
 *
 * <p>The analysis is rather slow; so, the analysis information can be serialized into files near
 * the source file (with ".procedures.txt" and ".info.aqs" extensions), according to
 * {@link #serializationFlags}. The ".info.aqs" file allows to use this plugin
 * if the source java file is absent.</p>
 *
 * @see tornetro.ASysObj
 * @see tornetro.syntax.java.Parser
 */
public class S7ExportablePlugin_save extends S7ExportableAbstract {


    // ====================== Serialization flags ============================

    /**
     * Level of diagnostic output to the console.
     * Set it to 0 to have a silent work.
     */
    public static int debugLevel = 0;

    /**
     * Combination of serialization flags, specifying which analysis results are cached in files.
     * By default, it is 0 (no caching).
     */
    public static int serializationFlags = 0;

    /** Serialization flag, which can be used in {@link #serializationFlags}. */
    public static final int SERIALIZE_PROCEDURES_LIST = 1;

    /** Serialization flag, which can be used in {@link #serializationFlags}. */
    public static final int SERIALIZE_FULL_INFORMATION = 2;

    /** Serialization flag, which can be used in {@link #serializationFlags}. */
    public static final int SERIALIZE_ALL = SERIALIZE_PROCEDURES_LIST | SERIALIZE_FULL_INFORMATION;


    // ====================== Some details of this implementation ============================

    static final int ANALYSING_LEVEL_PROCEDURES_LIST = SERIALIZE_PROCEDURES_LIST;
    static final int ANALYSING_LEVEL_FULL_INFORMATION = SERIALIZE_FULL_INFORMATION;

    static final String JAVA_EXTENSION = "java";
    static final int JAVA_EXTENSION_LENGTH = JAVA_EXTENSION.length();

    static final String SERIALIZATION_EXTENSION_PROCEDURES_LIST = "procedures.txt";
    static final String SERIALIZATION_EXTENSION_FULL_INFORMATION = "info.aqs";

    /**
     * These are loaded on first use through classForName. The static initializer below relies on
     * being placed after these fields, which are still null when it runs.
     */
    static Class s7ExportablePluginClass = null, // S7ExportablePlugin.class
        parserClass = null, // Parser.class
        objectClass; // Object.class

    /**
     * The latest date of the last modification of S7ExportablePlugin and Parser class files,
     * in milliseconds since 1970.
     * It is necessary for analyzing whether the information in "procedures.txt" or "info.aqs"
     * files is up-to-date to the Java plugin.
     */
    static final long THIS_CLASS_LAST_MODIFIED = ATools.max(
        ATools.getClassFile(
            s7ExportablePluginClass != null ? s7ExportablePluginClass :
            (s7ExportablePluginClass = classForName("tornetro.s7.S7ExportablePlugin"))
        ).lastModified(),
        ATools.getClassFile(
            parserClass != null ? parserClass :
            (parserClass = classForName("tornetro.syntax.java.Parser"))
        ).lastModified()
    );

    /**
     * Names of directories containing compiled plugin classes.
     * If the path to the plugin class contains one of these directories,
     * the source java file is also searched in the same path with this directory replaced by
     * one of {@link #PLUGIN_POSSIBLE_SOURCE_SUBDIRS}.
     */
    public static final String[] PLUGIN_CLASSES_SUBDIRS = new String[] {
        "classes", "classesjc", "classesjavac"
    };

    /**
     * Names of directories, where the java plugin source is searched instead of
     * one of {@link #PLUGIN_CLASSES_SUBDIRS} directories.
     */
    public static final String[] PLUGIN_POSSIBLE_SOURCE_SUBDIRS = new String[] {
        "src", "sources", "srcs"
    };

    /** Resource name of the plugin class: its file name or URL. */
    private String pluginClassResourceName;

    /** Class file name of the plugin; not set when the plugin is given by URL. */
    private String pluginClassFileName;

    /** The plugin class. */
    private Class pluginClass;

    String[] procedures = null;
    Map methodsInfoMap = null;

    /** Name of the java source. */
    private String javaFileName;
    /** Java source of current plugin.
     * It is loaded in the constructor when the plugin is given by URL; in other case, it is null
     * until it is really necessary.
     */
    private char[] pluginJavaSource;

    /**
     * 0 means not analysed yet. Otherwise it holds one of the ANALYSING_LEVEL_ constants, which
     * are ordered so that comparing them with >= works.
     */
    int analysingLevel = 0;
    /**
     * The following class objects are loaded via {@link Class#forName(String, boolean, ClassLoader)}
     * only when it is necessary.
     */
    private Class
        ASysObjClass = null,
        AParametersClass = null;


    public S7ExportablePlugin_save(String pluginClassFileName, Class pluginClass)
        throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        this.pluginClassResourceName = pluginClassFileName;
        this.pluginClassFileName = pluginClassFileName;
        this.pluginClass = pluginClass;
        loadJavaSource(pluginClassFileName);
        // Reads the procedures list, from the cache when possible, so getProcedures never needs to
        // parse.
        parseJavaSource(ANALYSING_LEVEL_PROCEDURES_LIST);
    }

    public S7ExportablePlugin_save(URL pluginClassURL, Class pluginClass)
        throws ClassNotFoundException, IOException, Parser.LocalException, LocalException
    {
        this.pluginClassResourceName = pluginClassURL.toString();
        this.pluginClass = pluginClass;
        loadJavaSource(pluginClassURL);
        parseJavaSource(ANALYSING_LEVEL_PROCEDURES_LIST);
    }

    public String[] getProcedures(ASysEnv env)
    {
        return procedures;
    }

    @SuppressWarnings({"SuspiciousMethodCalls", "BoundFieldAssignment", "UnusedCatchParameter"})
	public void execProcedure(ASysEnv env, String procName)
    {
        try {
            // A failed full analysis is only printed; the lookup below then uses the map left by
            // earlier analysis.
            parseJavaSource(ANALYSING_LEVEL_FULL_INFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plugin method runs with env as the current system environment. The previous one is
        // restored in finally, also when the call fails.
        ASysEnv saveEnv = ASystem.getEnv();
        ASystem.setEnv(env);
        try {
            DetailedMethodInfo methodInfo = (DetailedMethodInfo)methodsInfoMap.get(procName);
            if (methodInfo == null) {
                class ProcedureNotImplementedException extends LocalException {
                    String infoProcedureName = procName;
                }
                throw new ProcedureNotImplementedException();
            }
            // Objects read from the cache have no Class or Method yet; revive resolves them
            // through the current class loader.
            methodInfo.revive(ASystem.getClassLoader());
            ASysProcInfo.Arg[] arguments = methodInfo.procInfo.getArgArray();
            ASysProcInfo.Res[] results = methodInfo.procInfo.getResArray();
            env.waitForBegin();

            Object[] parameters = new Object[methodInfo.parameterTypes.length];
            int index = 0;
            for (int k = 0; k < parameters.length; k++) {
                String[] fieldNames = methodInfo.parameterFieldNames[k];
                if (fieldNames != null) {
                    Class parameterClass = methodInfo.parameterTypes[k];
                    parameters[k] = parameterClass.newInstance();
                    for (int i = 0; i < fieldNames.length; i++) {
                        // A null name marks a field skipped by getArguments. Skipping it here
                        // keeps index in step with the arguments built there, one per used field,
                        // in field order.
                        if (fieldNames[i] != null) {
                            Field field = ARTTI.getDeclaredOrPublicField(parameterClass, fieldNames[i]);
                            // guaranteed that parameterClass is subclass of tornetro.AParameters;
                            // each its used field corresponds to the next argument
                            ASysProcInfo.Arg arg = arguments[index++];
                            // The last flag is true for reference-typed fields, which can hold
                            // null; primitive fields cannot.
                            Object fieldValue = env.getArgForType(arg.name, ASysType.fromName(arg.className),
                                !field.getType().isPrimitive());
                            field.setAccessible(true);
                            field.set(parameters[k], fieldValue);
                        }
                    }
                } else {
                    ASysProcInfo.Arg arg = arguments[index++];
                    // A parameter declared as Object receives the argument as it is; other types
                    // get a value converted to the declared ASysType.
                    parameters[k] = methodInfo.parameterTypes[k] == (objectClass != null ? objectClass :
                            (objectClass = classForName("java.lang.Object"))) ?
                        env.getArg(arg.name) :
                        env.getArgForType(arg.name, ASysType.fromName(arg.className),
                            !methodInfo.parameterTypes[k].isPrimitive());
                }
            }
            Object result = null;
            try {
                // Every exported method is static, so there is no target instance.
                result = methodInfo.method.invoke(null, parameters);
            } catch (InvocationTargetException e) {
                // rethrowing the exception thrown by the plugin method itself
                throw e.getTargetException();
            }
            if (results.length > 0) {
                String[] fieldNames = methodInfo.resultFieldNames;
                if (fieldNames != null) {
                    // guaranteed that resultClass is subclass of tornetro.AParameters;
                    // each its used field corresponds to the next result
                    int resultIndex = 0;
                    // resultIndex advances only on non-null names, matching the order in which
                    // getResults added one result per used field.
                    for (int i = 0; i < fieldNames.length; i++) {
                        if (fieldNames[i] != null) {
                            Field field = ARTTI.getDeclaredOrPublicField(methodInfo.resultClass, fieldNames[i]);
                            ASysProcInfo.Res res = results[resultIndex++];
                            field.setAccessible(true);
                            Object fieldValue = field.get(result);
                            env.setResForType(res.name, fieldValue, ASysType.fromName(res.className));
                        }
                    }
                } else {
                    // A result of any other type has exactly one entry, named "result" by
                    // getResults.
                    if (methodInfo.resultClass ==
                        (objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))))
                    {
                        env.setRes(results[0].name, result);
                    } else {
                        env.setResForType(results[0].name, result, ASysType.fromName(results[0].className));
                    }
                }
            }
            env.returnResult(true);
        } catch (Throwable e) {
            // Everything, including a missing procedure and the plugin's own exceptions, leaves
            // this method as an ASysException.
            throw new ASysException(e);
        } finally {
            ASystem.setEnv(saveEnv);
        }
    }

    @SuppressWarnings({"SuspiciousMethodCalls", "UnusedCatchParameter"})
	public ASysProcInfo getProcInfo(ASysEnv env, String procName)
    {
        try {
            parseJavaSource(ANALYSING_LEVEL_FULL_INFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
            if (methodsInfoMap == null) {
                throw new ASysException(e);
            }
        }
        // Unknown names give null rather than an exception.
        DetailedMethodInfo result = (DetailedMethodInfo)methodsInfoMap.get(procName);
        if (result == null) {
            return null;
        }
        return result.procInfo;
    }


    // ==========================================================================
    // ===== Internal implementaton
    // ==========================================================================

    /**
     * Finds the first of possible source java file names (see {@link #possibleJavaResourceNames(String)}),
     * for which the java file or the serialized ".info.aqs" file exists.
     * The source itself is not loaded here.
     */
    private void loadJavaSource(String pluginClassFileName)
        throws IOException, PluginJavaFileNotFoundException
    {
        // After the separators are normalized, the search for a classes subdirectory below always
        // deals with one form of separator.
        pluginClassFileName = new File(pluginClassFileName).toString();
        // - normalizing the file separators

        String[] possible = possibleJavaResourceNames(pluginClassFileName);
        for (int k = 0; k < possible.length; k++) {
            File javaFile = new File(possible[k]);
            File serializingFile = new File(
                AStrings.changeEnd(possible[k], JAVA_EXTENSION_LENGTH, SERIALIZATION_EXTENSION_FULL_INFORMATION));
            // A source counts as found when either the java file or its ".info.aqs" cache exists.
            // javaFileName is always the ".java" path, because the cache file names are derived
            // from it. Example: "Imp.java" gives "Imp.info.aqs" and "Imp.procedures.txt".
            if (javaFile.exists() || serializingFile.exists()) {
                this.javaFileName = javaFile.toString();
                this.pluginJavaSource = null;
                return;
            }
        }
        this.javaFileName = null;
        throw new PluginJavaFileNotFoundException();
    }

    /**
     * Loads the source java from the first of possible URLs (see {@link #possibleJavaResourceNames(String)}),
     * which can be read and is not empty.
     */
    private void loadJavaSource(URL pluginClassURL)
        throws IOException, PluginJavaFileNotFoundException
    {
        String[] possible = possibleJavaResourceNames(pluginClassURL.toString());
        for (int k = 0; k < possible.length; k++) {
            URL javaUrl = new URL(possible[k]);
            try {
                // javaFileName is set before reading, so after a failed attempt it is overwritten
                // by the next one, or reset to null at the end.
                this.javaFileName = javaUrl.toString();
                this.pluginJavaSource = AFiles.loadStreamAsChars(javaUrl.openStream(), true);
                // An empty stream is treated like an unreadable one.
                if (pluginJavaSource.length <= 0) {
                    continue; // empty source: trying other locations
                }
            } catch (IOException e) {
                continue; // other possible source files
            }
            return; // found one of available URLs: stop trying
        }
        this.javaFileName = null;
        throw new PluginJavaFileNotFoundException();
    }

    /**
     * Generates different possible names of java source file for the current resource,
     * related to the given resource name of the class,
     * according to {@link #PLUGIN_CLASSES_SUBDIRS} and {@link #PLUGIN_POSSIBLE_SOURCE_SUBDIRS} arrays.
     * The names are tried in order presence in the result: if the first name is available, other variants are not used.
     */
    private String[] possibleJavaResourceNames(String pluginClassResourceName) {
        // The text after the last dot is replaced by "java". Example: "c:/Some
        // Folder/plugins/classes/package1/Imp.class" gives "c:/Some
        // Folder/plugins/classes/package1/Imp.java".
        int p = pluginClassResourceName.lastIndexOf(".");
        String pluginJavaResourceNameNearClass = pluginClassResourceName.substring(0, p + 1) + "java";
        // Matching is case-insensitive on the lower-case copy; the replacement below cuts the
        // original name at the same positions.
        String resourceNameLC = pluginJavaResourceNameNearClass.toLowerCase();
        // searching PLUGIN_CLASSES_SUBDIRS directory:
        int sublen = 0;
        for (int k = 0; k < PLUGIN_CLASSES_SUBDIRS.length; k++) {
            sublen = PLUGIN_CLASSES_SUBDIRS[k].length();
            // The scan goes from right to left, so the last matching directory in the path wins. A
            // match needs a character outside a-z at p and at p + sublen + 1, and starting at
            // length - sublen - 2 keeps p + sublen + 1 inside the string. So "classesjc" is never
            // taken for "classes", but a digit right after the name does not stop a match.
            for (p = resourceNameLC.length() - sublen - 2; p >= 0; p--) {
                char c = resourceNameLC.charAt(p);
                if (c >= 'a' && c <= 'z') {
                    continue;
                }
                c = resourceNameLC.charAt(p + sublen + 1);
                if (c >= 'a' && c <= 'z') {
                    continue;
                }
                if (resourceNameLC.substring(p + 1, p + sublen + 1).equals(PLUGIN_CLASSES_SUBDIRS[k])) {
                    break;
                }
            }
            // When the inner loop ends without a match, p is -1. If no name in the list matches, p
            // stays -1 for the check below.
            if (p >= 0) {
                break; // found dependence in PLUGIN_CLASSES_SUBDIRS list
            }
        }
        if (p < 0) {
            return new String[] {
                pluginJavaResourceNameNearClass
            }; // appropriate dependence is not found: there is only one variant - near the class file
        }
        // appropriate dependence in PLUGIN_CLASSES_SUBDIRS list is found at the position p
        // (the found substring is PLUGIN_CLASSES_SUBDIRS[k] - but we don't need this number);
        // repalcing PLUGIN_CLASSES_SUBDIRS to PLUGIN_POSSIBLE_SOURCE_SUBDIRS[j]
        int result_len = 1 + PLUGIN_POSSIBLE_SOURCE_SUBDIRS.length;
        String[] result = new String[result_len];
        result[0] = pluginJavaResourceNameNearClass; // always try to read near the class file
        for (int j = 0; j < PLUGIN_POSSIBLE_SOURCE_SUBDIRS.length; j++) {
            // Example: with "classes" found, "c:/x/plugins/classes/p/Imp.java" also gives
            // "c:/x/plugins/src/p/Imp.java", then "sources" and "srcs" in the same place.
            result[j + 1] = pluginJavaResourceNameNearClass.substring(0, p + 1)
                + PLUGIN_POSSIBLE_SOURCE_SUBDIRS[j] + pluginJavaResourceNameNearClass.substring(p + sublen + 1);
        }
        return result;
    }

    /**
     * Initializes the following objects: {@link #procedures} and {@link #methodsInfoMap}.<br>
     * This method is called in the following cases:<br>
     * 1) In the constructor, for
     *    {@link #ANALYSING_LEVEL_PROCEDURES_LIST} (to build list of all procedures);<br>
     * 2) When {@link #execProcedure} or {@link #getProcInfo} is executed, for
     *    {@link #ANALYSING_LEVEL_FULL_INFORMATION}.<br>
     * @param requiredAnalysingLevel required analysing level.
     */
    @SuppressWarnings({"BoundFieldAssignment", "StringEquality"})
	private void parseJavaSource(int requiredAnalysingLevel)
        throws Parser.LocalException, NoAppropriateMembersFoundException,
            NumberOfArgumentsInClassAndJavaMismatchException,
            IOException, ClassNotFoundException, PluginJavaFileNotFoundException
    {
        // Analysis only goes up: it runs once for the procedures list and once more for full
        // information. Any analysis that does not return early below ends at
        // ANALYSING_LEVEL_FULL_INFORMATION, even when only the list was asked for.
        if (analysingLevel >= requiredAnalysingLevel) {
            return;
        }
        long t1 = ATools.timemcs(); // initial time
        boolean pluginJavaSourceShouldBeRead = pluginJavaSource == null;
        // With caching off (URL source), every call parses the source, including the one in the
        // constructor.
        boolean doCache = pluginJavaSource == null; // - in the opposite case,
            // the source was loaded by URL: there are no files to cache the information
        DetailedMethodInfo[] methodsInfo = null;

        // reading caches
        File proceduresListFile = null, serializingFile = null;
        long
            proceduresListFileDate = 0, serializingFileDate = 0,
            pluginDate = 0,
            pluginClassFileLength = -1, savedPluginClassFileLength = -1, javaFileLength = -1;
        boolean javaFileExists = false;
        if (doCache && serializationFlags != 0) {
            File pluginClassFile = new File(pluginClassFileName);
            File javaFile = new File(javaFileName);
            // pluginDate - will be used by two serialized parts
            pluginDate = ATools.max(THIS_CLASS_LAST_MODIFIED, pluginClassFile.lastModified(), javaFile.lastModified());
            pluginClassFileLength = pluginClassFile.length();
            if (javaFileExists = javaFile.exists()) {
                javaFileLength = javaFile.length();
            }
        }
        if (doCache && (serializationFlags & SERIALIZE_PROCEDURES_LIST) != 0) {
            // try reading procedures list:
            proceduresListFile = new File(
                AStrings.changeEnd(javaFileName, JAVA_EXTENSION_LENGTH, SERIALIZATION_EXTENSION_PROCEDURES_LIST));
            proceduresListFileDate = proceduresListFile.lastModified();
            // The list cache only serves a list-level request. When the java file is absent, it is
            // used whatever its date, because there is no newer source to compare it with.
            if (requiredAnalysingLevel <= ANALYSING_LEVEL_PROCEDURES_LIST && proceduresListFile.exists()
                && (!javaFileExists || proceduresListFileDate >= pluginDate))
            {
                // the procedures list is available to be used and up-to-date:
                // no reasons for reading full information
                procedures = AStrings.split(
                    AFiles.loadFileAsString(proceduresListFile, "UnicodeBig"));
                    // cache is always written in "UnicodeBig" encoding
                analysingLevel = ANALYSING_LEVEL_PROCEDURES_LIST;

                long t2 = ATools.timemcs();
                if (debugLevel >= 3) {
                    ATools.println(" Loading procedures list of " + pluginClass.getName() +
                        " from serialized file: " + (t2 - t1) + " mcs");
                }

                return;
            }
            // in other variant, we should try reading full information
            // from serialized file or from plugin source java file.
        }
        if (doCache && (serializationFlags & SERIALIZE_FULL_INFORMATION) != 0) {
            serializingFile = new File(
                AStrings.changeEnd(javaFileName, JAVA_EXTENSION_LENGTH, SERIALIZATION_EXTENSION_FULL_INFORMATION));
            serializingFileDate = serializingFile.lastModified();
            // Besides the dates, the stored lengths of the java and class files must match the
            // current ones. When the java file is absent, only the class file length is compared.
            if (!javaFileExists || serializingFileDate >= pluginDate) {
                // the serialization file is available to be used and up-to-date:
                AQuickSerializator aqs = new AQuickSerializator(serializingFile);
                // The file layout is: java file length, class file length, number of methods, then
                // each DetailedMethodInfo as written by its write method. It must stay in step
                // with the writing code below.
                long savedJavaFileLength = aqs.readLong();
                savedPluginClassFileLength = aqs.readLong();
                if ((!javaFileExists || savedJavaFileLength == javaFileLength) &&
                    savedPluginClassFileLength == pluginClassFileLength)
                {
                    try {
                        int methodsInfoLength = aqs.readInt();
                        methodsInfo = new DetailedMethodInfo[methodsInfoLength];
                        for (int k = 0; k < methodsInfoLength; k++) {
                            methodsInfo[k] = new DetailedMethodInfo(aqs);
                        }
                        // ahtung: please synchronize the reading with write methods!
                    } catch (Exception e) {
                        methodsInfo = null;
                        // error in cache structure: the information will be read from the source java file
                        // (if there is no source java file, the exception is thrown below)
                    }
                } // else methodsInfo remains null: reading of new information will be required
            }

            // Without usable cached information, the java file is the only source left. The
            // exception carries both class file lengths to show why the cache was rejected.
            if (methodsInfo == null && !javaFileExists) {
                // we'd have to analyse plugin java-file, which is absent
                throw new PluginJavaFileNotFoundException(serializingFile,
                    pluginClassFileLength, savedPluginClassFileLength);
            }
        }
        long t2 = ATools.timemcs();
        long t6 = t2;

        boolean methodsInfoLoadedFromSerializationFile = methodsInfo != null;

        if (debugLevel >= 2) {
            ATools.println(" Checking Java plugin " + pluginClass.getName() +
                " / loading from serialized file: " + (t2 - t1) + " mcs");
        }

        // Both classes are resolved through the plugin's class loader and without initialization,
        // so the type checks below compare with the classes the plugin actually sees.
        if (AParametersClass == null) {
            AParametersClass = Class.forName("tornetro.AParameters", false, pluginClass.getClassLoader());
        }
        if (ASysObjClass == null) {
            ASysObjClass = Class.forName("tornetro.ASysObj", false, pluginClass.getClassLoader());
        }

        String pluginClassName = AStrings.afterLastSubstring(pluginClass.getName(), ".");
            // - the class name without the package

        if (methodsInfo == null) {
            // full information is required and was not read from cache:
            if (pluginJavaSourceShouldBeRead) {
                // source java was not loaded by constructor:
                pluginJavaSource = AFiles.loadFileAsChars(javaFileName);
            }
            long t3 = ATools.timemcs();

            Parser parser = new Parser(pluginJavaSource, true);
            parser.javaFileName = javaFileName;
            // Only signatures, comments and fields are needed, not method bodies.
            parser.fillMethodsBodies = false; // we don't need procedures's source code
            parser.parse();
            long t4 = ATools.timemcs();
            ClassLoader cl = ASystem.getClassLoader();
            parser.expandMethodArgumentTypes(cl, Types.correctImports(parser.getAllImports(), cl));
            long t5 = ATools.timemcs();
            if (debugLevel >= 2) {
                ATools.println(
                    (pluginJavaSourceShouldBeRead ? " Loading Java source: " + (t3 - t2) + " mcs" : "")
                    + "\n Parsing Java source: " + (t4 - t3) + " mcs"
                    + "\n Expanding types: " + (t5 - t4) + " mcs"
                );
            }

            final Map msMapBeforeExpanding;
            msMapBeforeExpanding = parser.getMethodsMap(3);
            Map msMap = parser.getMethodsMap(2);
            Map fsMap = parser.getFieldsMap();
            Set msSetNotOverloaded = parser.getNotOverloadedMethodsSet();

            List methodsList = new ArrayList();

            Method[] methods = pluginClass.getDeclaredMethods();
            ArgumentsInfo argumentsInfo;
            ResultsInfo resultsInfo;
            // Public static methods, found in the source java file, are collected here;
            // they are sorted below in the order of their declaration in the source java file.
            for (int k = 0; k < methods.length; k++) {
                Method method = methods[k];
                int mods = method.getModifiers();
                // Only public, static, non-abstract methods can be procedures. Of those, methods
                // not found in the parsed source are skipped.
                if (!Modifier.isPublic(mods) || !Modifier.isStatic(mods) ||
                    Modifier.isAbstract(mods)
                ) {
                    continue;
                }
                String procSignature = Types.toJavaSignature(method, true);
                Parser.MethodSource jpms = (Parser.MethodSource)msMap.get(
                    pluginClassName + "." + procSignature);
                if (jpms == null) {
                    if (debugLevel >= 3) {
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature
                            + ": not found in source Java code");
                    }
                    continue;
                }
                // procedureName is the signature before type expansion, without the class prefix.
                // The sorting below looks it up in msMapBeforeExpanding, so both must use the same
                // form.
                String previousProcSignature = jpms.previousSignature.substring(pluginClassName.length() + 1);
                    // skipping "className." --> e.g. "name(args, ... )"
                Class[] parameterTypes = method.getParameterTypes();
                // A count mismatch between the class file and the source stops the whole analysis
                // rather than skipping the method.
                if (parameterTypes.length != jpms.args.length) {
                    throw new NumberOfArgumentsInClassAndJavaMismatchException();
                }
                if ((argumentsInfo = getArguments(jpms, fsMap, parameterTypes)) == null) {
                    if (debugLevel >= 3) {
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature
                            + ": invalid arguments");
                    }
                    continue;
                }
                if ((resultsInfo = getResults(method.getReturnType())) == null) {
                    if (debugLevel >= 3) {
                        ATools.println(" Skipping " + pluginClassName + "." + procSignature
                            + ": invalid return type");
                    }
                    continue;
                }
                methodsList.add(new DetailedMethodInfo(
                    previousProcSignature,
                    !msSetNotOverloaded.contains(pluginClassName + "." + method.getName()),
                    new S7SysProcInfo(argumentsInfo.arguments, resultsInfo.results),
                    pluginClass, method, parameterTypes, argumentsInfo.parameterFieldNames,
                    resultsInfo.resultFieldNames
                ));
            }
            // A plugin with no exportable method is an error, so a successful analysis always
            // leaves at least one procedure.
            if (methodsList.isEmpty()) {
                if (debugLevel >= 3) {
                    System.out.println("Problems in \"" + javaFileName + "\" java plugin:\n"
                        + ATools.toS(parser.memberSources, "\n"));
                }
                throw new NoAppropriateMembersFoundException();
            }
            methodsInfo = (DetailedMethodInfo[])methodsList.toArray(new DetailedMethodInfo[0]);
            // Procedures are listed in their order of declaration in the source, not in the order
            // getDeclaredMethods returns them. Every procedureName must be found in
            // msMapBeforeExpanding.
            Arrays.sort(methodsInfo, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int index1 = ((Parser.MethodSource)msMapBeforeExpanding.get(
                        pluginClassName + "." + ((DetailedMethodInfo)o1).procedureName)).indexInList;
                    int index2 = ((Parser.MethodSource)msMapBeforeExpanding.get(
                        pluginClassName + "." + ((DetailedMethodInfo)o2).procedureName)).indexInList;
                    return index1 < index2 ? -1 : (index1 > index2 ? 1 : 0);
                }
            });


            t6 = ATools.timemcs();
            if (debugLevel >= 2) {
                ATools.println(" RTTI analysis: " + (t6 - t5) + " mcs");
            }
        }

        // Making procedure list
        procedures = new String[methodsInfo.length];
        methodsInfoMap = new HashMap();

        for (int k = 0; k < methodsInfo.length; k++) {
            procedures[k] = methodsInfo[k].procedureName;
            methodsInfoMap.put(methodsInfo[k].procedureName, methodsInfo[k]);
        }
        // A method that is not overloaded can also be looked up by its bare name, e.g. "name" as
        // well as "name(int, float)". Overloaded methods are reachable only by full signature.
        for (int k = 0; k < methodsInfo.length; k++) {
            String procJustName = methodsInfo[k].methodName;
            if (!methodsInfo[k].isOverloaded) {
                methodsInfoMap.put(procJustName, methodsInfo[k]);
            }
        }

        long t7 = ATools.timemcs();
        if (debugLevel >= 2) {
            ATools.println(" Post-analysis: " + (t7 - t6) + " mcs");
        }

        // Serializing:
        boolean someSerializationOccured = false;
        // Information that was just read from the cache is never written back.
        if (doCache && !methodsInfoLoadedFromSerializationFile &&
            (serializationFlags & SERIALIZE_FULL_INFORMATION) != 0)
        {
            try {
                AQuickSerializator aqs = new AQuickSerializator();

                if (debugLevel >= 1) {
                    ATools.println(" Serializing Java plugin " + pluginClassName
                        + " in " + serializingFile);
                }
                // Write order must match the reading order above. javaFileLength is -1 when no
                // java file exists; reading ignores it in that case.
                aqs.writeLong(javaFileLength);
                aqs.writeLong(pluginClassFileLength);
                aqs.writeInt(methodsInfo.length);
                for (int k = 0; k < methodsInfo.length; k++) {
                    methodsInfo[k].write(aqs);
                }
                // ahtung: please synchronize the writing with the reading above!
                aqs.save(serializingFile);
            } catch (Exception e) {
                System.out.println("Warning: cannot serialize Java plugin " + pluginClassName
                    + ". Error message:\n" + e); // - the possibly broken file is deleted below
                try {
                    if (serializingFile.exists()) {
                        serializingFile.delete();
                    }
                } catch (Exception e1) {
                    // ignored
                }
            }
            // Set even when writing failed; it only controls the timing output.
            someSerializationOccured = true;
        }
        if (doCache && (serializationFlags & SERIALIZE_PROCEDURES_LIST) != 0) {
            // proceduresListFileDate is 0 for an absent file, so a missing list is always written.
            if (proceduresListFileDate < pluginDate) {
                // the procedures list file is absent or older than the plugin
                try {
                    if (debugLevel >= 1) {
                        ATools.println(" Serializing procedures list of Java plugin " + pluginClassName
                            + " in " + proceduresListFile);
                    }
                    AFiles.saveFileFromString(proceduresListFile, "UnicodeBig",
                        ATools.toS(procedures, ATools.lineSeparator));
                } catch (Exception e) {
                    System.out.println("Warning: cannot serialize procedures list of Java plugin " + pluginClassName
                        + ". Error message:\n" + e); // - the possibly broken file is deleted below
                    try {
                        if (proceduresListFile.exists()) {
                            proceduresListFile.delete();
                        }
                    } catch (Exception e1) {
                        // ignored
                    }
                }
                someSerializationOccured = true;
            }
        }
        if (someSerializationOccured) {
            long t8 = ATools.timemcs();
            if (debugLevel >= 2) {
                ATools.println(" Serializing: " + (t8 - t7) + " mcs");
            }
        }

        analysingLevel = ANALYSING_LEVEL_FULL_INFORMATION;
    }


    static class ArgumentsInfo {
        ASysProcInfo.Arg[] arguments;
        String[][] parameterFieldNames;
    }

    static class ResultsInfo {
        ASysProcInfo.Res[] results;
        String[] resultFieldNames;
    }

    /**
     * Calculates procedure arguments for the given method parameters.
     * A parameter of tornetro.AParameters subclass is represented by arguments for all its
     * suitable fields; a parameter of {@link tornetro.ASysObj} subclass or Object is
     * represented by a single argument.
     * Returns <tt>null</tt> if some parameter type is not supported.
     *
     * @param parameterTypes all parameter types from class
     */
    @SuppressWarnings({"UnusedCatchParameter"})
	private ArgumentsInfo getArguments(Parser.MethodSource jpms, Map fsMap, Class[] parameterTypes) {
        List argList = new ArrayList();
        ArgumentsInfo result = new ArgumentsInfo();
        // Entry k stays null for a parameter passed as one argument; for an tornetro.AParameters
        // parameter it is an array the length of its fields, with nulls for fields that are not
        // exported.
        result.parameterFieldNames = new String[parameterTypes.length][];
        for (int k = 0; k < parameterTypes.length; k++) {
            Parser.MethodArgumentSource arg = jpms.args[k];
            String argType = arg.type;

            // Now we will check whether the argument corresponds to class file:
            int typeIndex = ASysType.getTypeIndex(argType);
            if (typeIndex == 0) {
                if (parameterTypes[k] == (objectClass != null ? objectClass :
                    (objectClass = classForName("java.lang.Object")))
                ) {
                    typeIndex = 8; // Object argument
                } else if (AParametersClass.isAssignableFrom(parameterTypes[k])) {
                    String parameterClassName = parameterTypes[k].getName();
                    parameterClassName = parameterClassName.substring(
                        parameterClassName.lastIndexOf(".") + 1);
                        // losing of the package: we don't need it for Parser.FieldSource's search
                    Field[] fields = ARTTI.getDeclaredAndPublicFields(parameterTypes[k]);

                    // Declaring the place for field names
                    result.parameterFieldNames[k] = new String[fields.length];
                    Object instance = null;
                    try {
                        // The instance only provides default values. If it cannot be created, the
                        // fields are still exported, with null defaults.
                        instance = parameterTypes[k].newInstance();
                    } catch (Throwable e) {
                        System.out.println(
                            "Warning in plugin support system: cannot create an instance of "
                            + parameterTypes[k] + " (" + e + ")");
                    }
                    for (int i = 0; i < fields.length; i++) {
                        int mods = fields[i].getModifiers();
                        // skipping protected, private, static and final fields:
                        if (Modifier.isProtected(mods) || Modifier.isPrivate(mods) ||
                            Modifier.isStatic(mods) || Modifier.isFinal(mods))
                        {
                            continue;
                        }
                        fields[i].setAccessible(true);
                        Class fieldClass = fields[i].getType();
                        int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                        String fieldType;
                        if (fieldClassIndex != 0) {
                            fieldType = ASysType.NAMES[fieldClassIndex];
                        } else if (ASysObjClass.isAssignableFrom(fieldClass)) {
                            fieldType = fieldClass.getName();
                            fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                        } else {
                            continue; // skipping unknown field types
                        }
                        String fieldName = fields[i].getName();
                        // Example: field "radius" of parameter "p" becomes argument "p.radius".
                        String name = arg.name + "." + fieldName;
                        // <arg1_name>.<argField1_name>


                        Object defaultValueObj = null;
                        try {
                            defaultValueObj = instance == null ? null : fields[i].get(instance);
                        } catch (Exception e) {
                            System.out.println(
                                "Warning in plugin support system: cannot access to field "
                                + fieldName + " of " + parameterTypes[k] + " (" + e + ")");
                        }
                        String defaultValue = ATools.toSOrNull(defaultValueObj);


                        // Fields are looked up by simple class name, so two parameter classes with
                        // the same simple name share entries in fsMap.
                        Parser.FieldSource jpfs = (Parser.FieldSource)fsMap.get(
                            parameterClassName + "." + fieldName);
                        String comment = jpfs == null ? null : jpfs.comment;
                        // - the comment of the field in the source java file, if it is found
                        argList.add(ASysProcInfo.parseArgument(
                            fieldType, fieldClassIndex, name, defaultValue, comment));

                        result.parameterFieldNames[k][i] = fields[i].getName();
                    } // for fields

                    continue; // all arguments for this parameter are already added
                } else if (ASysObjClass.isAssignableFrom(parameterTypes[k])) {
                    // An tornetro.ASysObj parameter is declared by its simple class name.
                    argType = argType.substring(argType.lastIndexOf(".") + 1);
                } else {
                    // No chance to analyse and pass this dependence:
                    // it is incorrect class (not tornetro.AParameters or tornetro.ASysObj descendant)
                    return null;
                }
            }
            result.parameterFieldNames[k] = null;
            argList.add(ASysProcInfo.parseArgument(
                argType, typeIndex, arg.name, null, arg.comment));
        }
        result.arguments = (ASysProcInfo.Arg[])argList.toArray(new ASysProcInfo.Arg[0]);
        return result;
    }

    @SuppressWarnings({"UnusedCatchParameter"})
	private ResultsInfo getResults(Class returnClass) {
        ResultsInfo result = new ResultsInfo();
        // A void method has no results and null resultFieldNames.
        if (returnClass == void.class) {
            result.results = new ASysProcInfo.Res[0];
            return result;
        }
        int returnTypeIndex = ASysType.getClassIndex(returnClass);
        if (returnTypeIndex == 0) {
            if (returnClass == (objectClass != null ? objectClass :
            (objectClass = classForName("java.lang.Object")))) {
                returnTypeIndex = 8; // Object result
            }
        }
        String returnType = ASysType.NAMES[returnTypeIndex];
        if (returnTypeIndex == 0) {
            if (AParametersClass.isAssignableFrom(returnClass)) {
                // Now we should create ASysProcInfo.Res[] results
                // for all fields in tornetro.AParameters class.
                List resList = new ArrayList();
                Field[] fields = ARTTI.getDeclaredAndPublicFields(returnClass);

                // Skipped fields keep a null entry, which execProcedure also skips.
                result.resultFieldNames = new String[fields.length];

                for (int i = 0; i < fields.length; i++) {
                    int mods = fields[i].getModifiers();
                    // skipping protected, private, static and final fields:
                    if (Modifier.isProtected(mods) || Modifier.isPrivate(mods) ||
                        Modifier.isStatic(mods) || Modifier.isFinal(mods))
                    {
                        continue;
                    }
                    Class fieldClass = fields[i].getType();
                    int fieldClassIndex = ASysType.getClassIndex(fieldClass);
                    String fieldType;
                    if (fieldClassIndex != 0) {
                        fieldType = ASysType.NAMES[fieldClassIndex];
                    } else if (ASysObjClass.isAssignableFrom(fieldClass)) {
                        fieldType = fieldClass.getName();
                        fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
                        // losing of the package
                    } else {
                        continue; // skipping unknown field types
                    }
                    String name = fields[i].getName();
                    resList.add(new ASysProcInfo.Res(name, fieldType));

                    result.resultFieldNames[i] = fields[i].getName();
                }
                result.results = (ASysProcInfo.Res[])resList.toArray(new ASysProcInfo.Res[0]);
                return result;
            }
            if (ASysObjClass.isAssignableFrom(returnClass)) {
                returnType = returnClass.getName();
                // losing of the package
                returnType = returnType.substring(returnType.lastIndexOf(".") + 1);
            } else {
                // Any other return type makes the method unexportable.
                return null;
            }
        }

        result.results = new ASysProcInfo.Res[1];
        result.results[0] = new ASysProcInfo.Res("result", returnType);
        return result;
    }


    /**
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError, so this can be used in
     * static initializers and in conditional expressions.
     */
    static Class classForName(String className) {
        // rethrow ClassNotFoundException as NoClassDefFoundError
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    // ======================================================================
    // ======= Some service classes =========================================
    // ======================================================================

    static class DetailedMethodInfo implements Serializable {
        /**
         * Per-procedure information that can be cached. Class and Method objects are transient;
         * the names below are kept so that revive can restore them, and write and the reading
         * constructor must handle the fields in the same order.
         */
        String procedureName; // e.g. "name(int, float)"
        boolean isOverloaded;
        S7SysProcInfo procInfo;

        transient Class clazz;
        transient Method method;
        transient Class[] parameterTypes;
        transient Class resultClass;


        String className;
        String methodName;
        String[] parameterTypeNames;
        String resultClassName;

        String[][] parameterFieldNames;
        String[] resultFieldNames;

        /**
         * Runs at most once per object: a non-null clazz means everything is already resolved.
         * getMethod finds only public methods, which are the only ones exported.
         */
        public synchronized void  revive(ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException
        {
            if (clazz != null) {
                return;
            }
            clazz = Types.forJvmName(className, classLoader);
            parameterTypes = new Class[parameterTypeNames.length];
            for (int k = 0; k < parameterTypeNames.length; k++) {
                parameterTypes[k] = Types.forJvmName(parameterTypeNames[k], classLoader);
            }

            method = clazz.getMethod(methodName, parameterTypes);
            resultClass = Types.forJvmName(resultClassName, classLoader);
        }

        DetailedMethodInfo(
            String procedureName, boolean isOverloaded,
            S7SysProcInfo procInfo, Class clazz, Method method, Class[] parameterTypes,
            String[][] parameterFieldNames, String[] resultFieldNames)
        {
            this.procedureName = procedureName;
            this.isOverloaded = isOverloaded;
            this.procInfo = procInfo;

            this.clazz = clazz;
            this.method = method;
            this.parameterTypes = parameterTypes;
            this.parameterFieldNames = parameterFieldNames;
            // resultClass always comes from the method here; it is read back from resultClassName
            // by revive.
            this.resultClass = method.getReturnType();
            this.resultFieldNames = resultFieldNames;

            this.className = clazz.getName();
            this.methodName = method.getName();
            this.parameterTypeNames = new String[parameterTypes.length];
            for (int k = 0; k < parameterTypes.length; k++) {
                this.parameterTypeNames[k] = parameterTypes[k].getName();
            }
            this.resultClassName = resultClass.getName();
        }

        DetailedMethodInfo(AQuickSerializator aqs) {
            this.procedureName = aqs.readString();
            this.isOverloaded = aqs.readBoolean();
            this.procInfo = new S7SysProcInfo(aqs);

            this.className = aqs.readString();
            this.methodName = aqs.readString();
            this.parameterTypeNames = aqs.readStrings();
            this.resultClassName = aqs.readString();

            this.parameterFieldNames = aqs.readStrings2d();
            this.resultFieldNames = aqs.readStrings();
        }

        void write(AQuickSerializator aqs) {
            aqs.writeString(procedureName);
            aqs.writeBoolean(isOverloaded);
            procInfo.write(aqs);

            aqs.writeString(className);
            aqs.writeString(methodName);
            aqs.writeStrings(parameterTypeNames);
            aqs.writeString(resultClassName);

            aqs.writeStrings2d(parameterFieldNames);
            aqs.writeStrings(resultFieldNames);
        }
    }

    // ======================================================================
    // ======= Throwable classes ============================================
    // ======================================================================


    public class LocalException extends AException {
        /**
         * These are inner classes, so each exception is created for one plugin instance and
         * records its class name and resource name.
         */
        public String infoClassName = S7ExportablePlugin_save.this.pluginClass.getName();
        public String infoClassResourceName = S7ExportablePlugin_save.this.pluginClassResourceName;
    }

    public class PluginJavaFileNotFoundException extends LocalException {
        // null infoSerializingFile means that no serialization file was checked
        public final File infoSerializingFile;
        public final Long
            infoPluginClassFileLength,
            infoSavedPluginClassFileLength;

        public PluginJavaFileNotFoundException() {
            // -1 means "not known" and becomes null in the fields below.
            this(null, -1, -1);
        }

        public PluginJavaFileNotFoundException(
            File serializingFile, long pluginClassFileLength, long savedPluginClassFileLength)
        {
            this.infoSerializingFile = serializingFile;
            this.infoPluginClassFileLength = pluginClassFileLength == -1 ? null : new Long(pluginClassFileLength);
            this.infoSavedPluginClassFileLength = savedPluginClassFileLength == -1 ?
                null : new Long(savedPluginClassFileLength);
        }
    }

    public class NoAppropriateMembersFoundException extends LocalException {
    }

    public class NumberOfArgumentsInClassAndJavaMismatchException extends LocalException {
    }

}
