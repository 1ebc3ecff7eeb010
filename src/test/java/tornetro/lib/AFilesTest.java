// Tests AFiles: text round trips in each encoding callers pass, the error paths, and recursive listing.
package tornetro.lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textRoundTripsInEachEncoding() throws Exception {
        String text = "Zo\u00e9 \u0436\u4e2d\r\nline 2";
        File f = new File(tmp.getRoot(), "t.txt");
        for (String enc : new String[] {"UTF-8", "UTF8", "UnicodeBig"}) {
            AFiles.saveFileFromString(f, enc, text);
            assertEquals(enc, text, AFiles.loadFileAsString(f, enc));
            assertEquals(enc, text, AFiles.loadFileAsStringNoExceptions(f, enc));
        }
        byte[] bytes = AFiles.loadFileAsBytes(f);
        assertArrayEquals(new byte[] {(byte)0xFE, (byte)0xFF, 0, 'Z'}, Arrays.copyOf(bytes, 4));
        assertArrayEquals(text.toCharArray(),
            AFiles.loadStreamAsChars(new ByteArrayInputStream(bytes), "UnicodeBig", true));
        AFiles.saveFileFromString(f, "UTF8", text);
        assertArrayEquals(text.getBytes("UTF-8"), AFiles.loadFileAsBytes(f));
    }

    @Test
    public void failuresThrowOrReturnNullOrFalse() throws Exception {
        File missing = new File(tmp.getRoot(), "no/such.txt");
        assertNull(AFiles.loadFileAsStringNoExceptions(missing));
        assertNull(AFiles.loadFileAsStringNoExceptions(missing, "UTF-8"));
        assertFalse(AFiles.saveFileFromStringNoExceptions(missing, "UTF-8", "x"));
        try {
            AFiles.loadFileAsString(missing, "UTF-8");
            fail();
        } catch (IOException expected) {
        }
        assertFalse(AFiles.isUsualFileOrSubdir(missing));
        File f = tmp.newFile("a.txt");
        try {
            AFiles.saveFileFromString(f, "no-such-encoding", "x");
            fail();
        } catch (IOException expected) {
        }
        AFiles.saveFileFromString(f, null); // Macro writes back a dropped source this way
        assertEquals(0, f.length());
    }

    @Test
    public void listRecursiveGivesLevelsAndEntersAcceptedDirectories() throws Exception {
        new File(tmp.getRoot(), "a/b").mkdirs();
        new File(tmp.getRoot(), "skip").mkdirs();
        tmp.newFile("a/b/X.class");
        tmp.newFile("skip/Y.class");
        tmp.newFile("Z.class");
        final List seen = new ArrayList();
        File[] found = AFiles.listRecursive(tmp.getRoot(), new AFiles.RecursiveFilter() {
            public boolean accept(File f, String[] levels) {
                seen.add(String.join(".", levels) + ":" + f.getName());
                return levels.length > 0;
            }
        }, new AFiles.RecursiveFilter() {
            public boolean accept(File f, String[] levels) {
                return !f.getName().equals("skip");
            }
        });
        assertEquals(Arrays.asList(":Z.class", "a.b:X.class"), sortedCopy(seen));
        assertEquals(1, found.length);
        assertEquals("X.class", found[0].getName());
        assertTrue(AFiles.deleteRecursive(new File(tmp.getRoot(), "a")));
        assertFalse(new File(tmp.getRoot(), "a").exists());
    }

    private static List sortedCopy(List list) {
        List result = new ArrayList(list);
        result.sort(null);
        return result;
    }
}
