/*
 * Exercises tools.Shell's INI profile helpers against a file in a temporary folder. A missing file
 * or key yields the caller's default, and writes of strings, ints and doubles report true. The raw
 * file text is checked for section and key order. The user-level variants are checked with
 * user.home pointed at the temporary folder.
 */
package s7stub;

// J26 through the stand-in toolsShell: profile strings written to INI files and read back.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.Shell;

public class ShellTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void profileStringsAreWrittenAndReadBack() throws Exception {
        String ini = new File(tmp.getRoot(), "register.ini").getPath();
        // The file does not exist yet, so the default comes back.
        assertEquals("none", Shell.getPrivateProfileString(ini, "swarm", "swarmdir", "none"));
        assertTrue(Shell.writePrivateProfileString(ini, "swarm", "swarmdir", "/data/swarm"));
        assertTrue(Shell.writePrivateProfileInt(ini, "register", "count", 12));
        assertTrue(Shell.writePrivateProfileDouble(ini, "swarm", "ratio", 0.25));
        assertTrue(Shell.writePrivateProfileInt(ini, "register", "count", 13));
        // sections and keys compare without case; a value is replaced where it stands
        assertEquals("/data/swarm", Shell.getPrivateProfileString(ini, "SWARM", "SwarmDir", "none"));
        assertEquals(13, Shell.getPrivateProfileInt(ini, "register", "count", 0));
        assertEquals(0.25, Shell.getPrivateProfileDouble(ini, "swarm", "ratio", 1), 0);
        assertEquals(7, Shell.getPrivateProfileInt(ini, "register", "missing", 7));
        // Sections appear in first-write order and keys in write order. Rewriting count changes
        // its line rather than adding a second one, and each line ends with a single \n.
        assertEquals("[swarm]\nswarmdir=/data/swarm\nratio=0.25\n[register]\ncount=13\n",
            new String(Files.readAllBytes(new File(ini).toPath()), StandardCharsets.UTF_8));

        String home = System.getProperty("user.home");
        // Redirecting user.home makes the user-level profile land in the temporary folder. The
        // finally block restores the real home for other tests.
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            assertTrue(Shell.writeProfileString("swarm", "swarmdir", "/x"));
            assertEquals("/x", Shell.getProfileString("swarm", "swarmdir", null));
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
