/*
 * Run-time Java compiler over javax.tools: compiles a .java file into a class folder, and evaluates
 * formula and statement snippets against the public fields of a context object.
 */
package tornetro.javac;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import tornetro.lib.AException;

public class SunJavaCompiler {
    public static class AlviRexSection {
        /** 1 or more prints compile times. */
        public static int debugLevel = 0;
        /** 1 = javax.tools in this process, the only variant there is; other values act the same. */
        public static int defaultCompilerVariant = 1;
    }

    /** Class path of compileJavaFile; starts as the application class path. */
    public String compileClassPath = System.getProperty("java.class.path");
    /** Output folder (-d) of compileJavaFile; null writes the classes beside the sources. */
    public String compileDestinationDirectory = null;
    /** More javac options for compileJavaFile, e.g. {"-g", "-O"}. */
    public String[] compileAdditionalOptions = new String[0];

    public SunJavaCompiler() {
    }

    private static JavaCompiler javac() throws JavaCNotFoundException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null)
            throw new JavaCNotFoundException();
        return compiler;
    }

    public void compileJavaFile(File javaFile) throws LocalStaticException {
        long t1 = System.nanoTime();
        JavaCompiler compiler = javac();
        List<String> options = new ArrayList<String>();
        if (compileDestinationDirectory != null)
            options.addAll(Arrays.asList("-d", compileDestinationDirectory));
        if (compileClassPath != null)
            options.addAll(Arrays.asList("-classpath", compileClassPath));
        // An empty source path: else javac would compile any newer .java it finds on the class
        // path (the build copies the project's sources there) into the destination
        options.addAll(Arrays.asList("-proc:none", "-sourcepath", ""));
        options.addAll(Arrays.asList(compileAdditionalOptions));
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        boolean ok;
        try (StandardJavaFileManager fm = compiler.getStandardFileManager(diagnostics, null, null)) {
            ok = compiler.getTask(null, fm, diagnostics, options, null, fm.getJavaFileObjects(javaFile)).call();
        } catch (IOException e) { // from close()
            throw new CompilationException(e.toString());
        }
        if (!ok)
            throw new CompilationException(diagnostics.getDiagnostics(), 0);
        if (AlviRexSection.debugLevel >= 1)
            System.out.println("SunJavaCompiler: " + javaFile + " compiled in " +
                (System.nanoTime() - t1) / 1000000 + " ms");
    }

    // ---------------------------------------------------------------------------------------------
    // Snippets

    /** Implemented by the classes that evalDouble and evalVoid compile. */
    public interface Evaluator {
        double evalDouble(Object context) throws Exception;

        void evalVoid(Object context) throws Exception;
    }

    /** Compiled snippets per context class: [0] expressions, [1] statements, each an LRU by text. */
    private static final ClassValue<Map<String, Evaluator>[]> EVALUATORS = new ClassValue<Map<String, Evaluator>[]>() {
        @SuppressWarnings("unchecked")
        protected Map<String, Evaluator>[] computeValue(Class<?> c) {
            return new Map[] {lru(), lru()};
        }
    };

    private static final int CACHE_SIZE = 256;

    private static Map<String, Evaluator> lru() {
        return new LinkedHashMap<String, Evaluator>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<String, Evaluator> eldest) {
                return size() > CACHE_SIZE;
            }
        };
    }

    private static final AtomicInteger evaluatorCount = new AtomicInteger();

    /**
     * The value of a Java expression, converted to double. Each public non-static field of
     * <tt>context</tt> is a variable of the same name; the static members of Math can be used
     * without "Math.". The compiled expression is kept for later calls with the same text and
     * context class.
     */
    public double evalDouble(String expression, Object context) throws Exception {
        return evaluator(expression, context, 0).evalDouble(context);
    }

    /**
     * Runs Java statements with the variables of evalDouble. Values assigned to the variables
     * are written back to the fields of <tt>context</tt>.
     */
    public void evalVoid(String statements, Object context) throws Exception {
        evaluator(statements, context, 1).evalVoid(context);
    }

    private Evaluator evaluator(String text, Object context, int kind) throws Exception {
        Map<String, Evaluator> cache = EVALUATORS.get(context.getClass())[kind];
        Evaluator result;
        synchronized (cache) {
            result = cache.get(text);
        }
        if (result == null) {
            result = compileEvaluator(text, context.getClass(), kind);
            synchronized (cache) {
                cache.put(text, result);
            }
        }
        return result;
    }

    private static final String[] HEAD = {"return (double)(", ""};
    private static final String[] TAIL = {");", ""};

    private Evaluator compileEvaluator(String text, Class<?> contextClass, int kind) throws Exception {
        long t1 = System.nanoTime();
        String className = "SunJavaCompilerEvaluator" + evaluatorCount.incrementAndGet();
        String contextType = contextClass.getCanonicalName();
        StringBuilder load = new StringBuilder(), store = new StringBuilder();
        for (Field f : contextClass.getFields()) {
            int mods = f.getModifiers();
            if (Modifier.isStatic(mods) || f.getType().getCanonicalName() == null)
                continue;
            load.append(f.getType().getCanonicalName()).append(' ').append(f.getName())
                .append(" = ____context.").append(f.getName()).append(";\n");
            if (!Modifier.isFinal(mods))
                store.append("____context.").append(f.getName()).append(" = ").append(f.getName()).append(";\n");
        }
        String[] methods = {"public double evalDouble(Object ____o) throws Exception {\n",
            "public void evalVoid(Object ____o) throws Exception {\n"};
        StringBuilder src = new StringBuilder("import static java.lang.Math.*;\n")
            .append("public final class ").append(className)
            .append(" implements tornetro.javac.SunJavaCompiler.Evaluator {\n")
            .append(methods[1 - kind]).append("throw new UnsupportedOperationException();\n}\n")
            .append(methods[kind])
            .append(contextType).append(" ____context = (").append(contextType).append(")____o;\n")
            .append(load)
            .append("try {\n")
            .append(HEAD[kind]);
        int firstLine = lineCount(src);
        src.append(text).append('\n').append(TAIL[kind]).append("\n} finally {\n").append(store)
            .append("}\n}\n}\n");

        JavaCompiler compiler = javac();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        final String source = src.toString();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + className + ".java"),
            JavaFileObject.Kind.SOURCE)
        {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        List<String> options = Arrays.asList("-classpath", evalClassPath(contextClass), "-sourcepath", "",
            "-proc:none", "-g:none");
        MemoryFileManager fm = new MemoryFileManager(compiler.getStandardFileManager(diagnostics, null, null));
        try (fm) {
            if (!compiler.getTask(null, fm, diagnostics, options, null, Arrays.asList(file)).call())
                throw new CompilationException(diagnostics.getDiagnostics(), firstLine - 1);
        }
        Evaluator result;
        try {
            result = (Evaluator)new EvaluatorLoader(contextClass.getClassLoader(), fm.classes)
                .loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            throw new SunJavaCompiler$1$JavaCCannotCorrectClassException(this);
        }
        if (AlviRexSection.debugLevel >= 1)
            System.out.println("SunJavaCompiler: snippet compiled in " + (System.nanoTime() - t1) / 1000000 + " ms");
        return result;
    }

    private static int lineCount(CharSequence s) {
        int n = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n')
                n++;
        }
        return n;
    }

    /** java.class.path, then the places of the context class and of Evaluator, when known. */
    private static String evalClassPath(Class<?> contextClass) {
        StringBuilder sb = new StringBuilder(System.getProperty("java.class.path"));
        for (Class<?> c : new Class<?>[] {contextClass, Evaluator.class}) {
            CodeSource cs = c.getProtectionDomain().getCodeSource();
            if (cs != null && cs.getLocation() != null && "file".equals(cs.getLocation().getProtocol())) {
                try {
                    sb.append(File.pathSeparator).append(new File(cs.getLocation().toURI()).getPath());
                } catch (Exception e) {
                    // not a usable file URL: java.class.path has to do
                }
            }
        }
        return sb.toString();
    }

    /** Keeps the class files that the compiler writes. */
    private static class MemoryFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
        final Map<String, ByteArrayOutputStream> classes = new HashMap<String, ByteArrayOutputStream>();

        MemoryFileManager(StandardJavaFileManager fm) {
            super(fm);
        }

        public JavaFileObject getJavaFileForOutput(Location location, final String className,
            JavaFileObject.Kind kind, FileObject sibling)
        {
            return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
                public OutputStream openOutputStream() {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    classes.put(className, out);
                    return out;
                }
            };
        }
    }

    /**
     * Defines the compiled classes. Evaluator always comes from this class's loader, whatever the
     * context class's loader would give for it.
     */
    private static class EvaluatorLoader extends ClassLoader {
        private final Map<String, ByteArrayOutputStream> classes;

        EvaluatorLoader(ClassLoader parent, Map<String, ByteArrayOutputStream> classes) {
            super(parent);
            this.classes = classes;
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (name.equals(Evaluator.class.getName()))
                return Evaluator.class;
            return super.loadClass(name, resolve);
        }

        protected Class<?> findClass(String name) throws ClassNotFoundException {
            ByteArrayOutputStream out = classes.get(name);
            if (out == null)
                throw new ClassNotFoundException(name);
            byte[] b = out.toByteArray();
            return defineClass(name, b, 0, b.length);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Exceptions

    public static class LocalStaticException extends AException {
        public LocalStaticException(String message) {
            super(message);
        }
    }

    public static class JavaCNotFoundException extends LocalStaticException {
        public JavaCNotFoundException() {
            super("No Java compiler is available (javax.tools.ToolProvider.getSystemJavaCompiler() " +
                "is null: a JRE without the jdk.compiler module)");
        }
    }

    public static class CompilationException extends LocalStaticException {
        private final int line;

        /** <tt>lineOffset</tt> is subtracted from the line numbers (lines before a snippet). */
        CompilationException(List<Diagnostic<? extends JavaFileObject>> diagnostics, long lineOffset) {
            super(format(diagnostics, lineOffset));
            long first = -1;
            for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    first = d.getLineNumber() - lineOffset;
                    break;
                }
            }
            this.line = (int)first;
        }

        CompilationException(String message) {
            super(message);
            this.line = -1;
        }

        /** The line of the first error; -1 if unknown. */
        public int getLine() {
            return line;
        }

        private static String format(List<Diagnostic<? extends JavaFileObject>> diagnostics, long lineOffset) {
            StringBuilder sb = new StringBuilder("Java compilation failed");
            for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
                if (d.getKind() != Diagnostic.Kind.ERROR)
                    continue;
                sb.append('\n');
                if (lineOffset == 0 && d.getSource() != null)
                    sb.append(d.getSource().getName()).append(':');
                sb.append(d.getLineNumber() - lineOffset).append(": ").append(d.getMessage(null));
            }
            return sb.toString();
        }
    }

    /** Inner, so that an exception can name the compiler instance it comes from. */
    public class LocalException extends AException {
        public LocalException() {
        }
    }
}
