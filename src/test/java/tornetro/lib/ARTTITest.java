// Tests ARTTI: loading a class from a folder, reloading it after invalidateClasses, and ignored patterns.
package tornetro.lib;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ARTTITest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetProducer() {
        ARTTI.classLoaderProducer = null;
        ARTTI.invalidateClasses();
    }

    private void compile(String className, String body) throws Exception {
        int p = className.lastIndexOf('.');
        File src = new File(tmp.getRoot(), className.replace('.', '/') + ".java");
        src.getParentFile().mkdirs();
        Files.writeString(src.toPath(), "package " + className.substring(0, p) + ";\npublic class "
            + className.substring(p + 1) + " { " + body + " }\n");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", tmp.getRoot().getPath(), src.getPath()));
    }

    private static int value(Class c) throws Exception {
        return (Integer)c.getMethod("v").invoke(null);
    }

    @Test
    public void classFromFolderIsReloadedOnlyAfterInvalidation() throws Exception {
        ARTTI.classLoaderProducer = new ARTTI.ClassLoaderProducer() {
            public ClassLoader createClassLoader(Object loaderId) {
                return new ARTTI.DynamicClassOverloader(new String[] {loaderId.toString()}, new String[0], loaderId);
            }
        };
        String folder = tmp.getRoot().getPath();
        compile("p.R", "public static int v() { return 1; }");
        Class c1 = ARTTI.loadClass("p.R", folder);
        assertEquals(1, value(c1));
        compile("p.R", "public static int v() { return 2; }");
        assertSame(c1, ARTTI.loadClass("p.R", folder));
        long id = ARTTI.getClassesId(folder);
        long globalId = ARTTI.getClassesId();
        ARTTI.invalidateClasses(folder);
        assertNotEquals(id, ARTTI.getClassesId(folder));
        assertEquals(globalId, ARTTI.getClassesId());
        assertEquals(2, value(ARTTI.loadClass("p.R", folder)));
        id = ARTTI.getClassesId(folder);
        ARTTI.invalidateClasses();
        assertNotEquals(id, ARTTI.getClassesId(folder));
    }

    @Test
    public void ignoredPatternsAreLeftToTheParent() throws Exception {
        compile("p.q.S", "");
        compile("p.q.r.T", "");
        String[] path = {tmp.getRoot().getPath()};
        ClassLoader onePackage = new ARTTI.DynamicClassOverloader(path, new String[] {"p.q.*"}, null);
        assertNotNull(Class.forName("p.q.r.T", false, onePackage));
        assertNotNull(onePackage.getResource("p/q/S.java"));
        ClassLoader subpackages = new ARTTI.DynamicClassOverloader(path, new String[] {"p.**"}, null);
        for (Object[] c : new Object[][] {{"p.q.S", onePackage}, {"p.q.r.T", subpackages}}) {
            try {
                Class.forName((String)c[0], false, (ClassLoader)c[1]);
                fail(c[0] + " should come from the parent, which does not have it");
            } catch (ClassNotFoundException expected) {
            }
        }
    }
}
