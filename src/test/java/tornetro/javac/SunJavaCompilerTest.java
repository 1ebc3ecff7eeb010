// Tests of SunJavaCompiler: snippets against a context object, and compile errors.
package tornetro.javac;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SunJavaCompilerTest {
    public static class Context {
        public double a, b;
        public int[] data;
    }

    @Test
    public void testEvalDoubleAndVoid() throws Exception {
        Context c = new Context();
        c.b = 3;
        long t = System.nanoTime();
        for (int i = 0; i < 2000; i++) { // a compile for each call would take minutes
            c.a = i;
            assertEquals(i * 3 + 2, new SunJavaCompiler().evalDouble("a * b + sqrt(4)", c), 0);
        }
        assertTrue((System.nanoTime() - t) / 1e9 < 20);

        c.data = new int[3];
        new SunJavaCompiler().evalVoid("for (int i = 0; i < data.length; i++) data[i] = i * i;\na = 7;", c);
        assertArrayEquals(new int[] {0, 1, 4}, c.data);
        assertEquals(7, c.a, 0);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testCompilationErrors() throws Exception {
        try {
            new SunJavaCompiler().evalVoid("a = 1;\na = ;", new Context());
            fail();
        } catch (SunJavaCompiler.CompilationException e) {
            assertEquals(2, e.getLine());
        }

        File dir = tmp.getRoot();
        File java = new File(dir, "M.java");
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.compileDestinationDirectory = dir.getPath();
        compiler.compileAdditionalOptions = new String[] {"-g", "-O"};
        Files.writeString(java.toPath(), "public class M {\n  int f() { return \"s\"; }\n}\n");
        try {
            compiler.compileJavaFile(java);
            fail();
        } catch (SunJavaCompiler.CompilationException e) {
            assertEquals(2, e.getLine());
        }
        Files.writeString(java.toPath(), "public class M {\n  int f() { return 1; }\n}\n");
        compiler.compileJavaFile(java);
        assertTrue(new File(dir, "M.class").exists());
    }
}
