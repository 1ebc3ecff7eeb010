// J2 and J3: Application.main with -Dcom.zennovio.install=x runs the install step in an install folder
// the test makes, and with x- (and --conf=uninstall.cfg, as the uninstaller's launcher does) undoes it.
package com.zennovio.install;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts a separate JVM twice, first to install with the property value x and then to
 * undo it with x-, both against folders made under the temporary folder, and checks the files left
 * after each run.
 */
public class InstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates any missing parent folders first, so files can be written deep in folders the test
     * has not made; the text is stored as UTF-8 and replaces an existing file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the program in the install folder, with the extra class path folder first (it holds aqli.res). */
    private int start(File root, File classes, String install, String... args) throws Exception {
        // The child uses this JVM's own java executable with headless AWT. user.home points at the
        // temporary home folder so that the licence lands there, and the classes folder comes
        // first on the class path so that its aqli.res is found before the shipped one.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-cp", classes + File.pathSeparator + System.getProperty("java.class.path"),
            "-Duser.home=" + new File(tmp.getRoot(), "home"), "-Ds7.library.path=" + new File(root, "lib"),
            "-Dcom.zennovio.install=" + install, "dorlavik.Application"));
        cmd.addAll(Arrays.asList(args));
        // The working directory is the install folder and the child's output goes to this console;
        // waitFor blocks until the child exits, and its exit code is returned, where 0 counts as
        // success.
        Process p = new ProcessBuilder(cmd).directory(root).inheritIO().start();
        return p.waitFor();
    }

    @Test
    public void installUnpacksAndPreparesThenUninstallRemovesIt() throws Exception {
        File root = tmp.newFolder("ZENNOVIO");
        tmp.newFolder("home");
        File user = new File(tmp.getRoot(), "user/Programs/ZENNOVIO"), all = new File(tmp.getRoot(), "all/Programs/ZENNOVIO");
        // Lines end in CRLF; only lnk1 and lnk2 sit in the [lnk] section, so lnk3 under [other]
        // must not give a shortcut in the all-users folder.
        write(new File(root, "install.ini"), "[lnk]\r\nuserAppFolder=" + user + "\r\nusersAppFolder=" + all
            + "\r\nlnk1=ZENNOVIO\r\nlnk2=Uninstall\r\n[other]\r\nlnk3=Other\r\n");
        write(new File(user, "ZENNOVIO.lnk"), "start");
        write(new File(user, "Uninstall.lnk"), "uninstall");
        write(new File(root, "Enter Product Key.lnk"), "key");
        write(new File(root, "uninstall.cfg"), "-Ds7.lookAndFeel=Metal\n");
        // Both lib files start empty; the time of the non-DLL file is saved so that a later check
        // can show that only the DLL gets a new date.
        write(new File(root, "lib/S7.dll"), "");
        write(new File(root, "lib/notes.txt"), "");
        long before = new File(root, "lib/notes.txt").lastModified();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(root, "plugins.jar")))) {
            // Each entry holds its own name as content, so reading an unpacked file gives back its
            // path; the entry with .. checks that unpacking stays inside its target folder.
            for (String name : new String[] {"a/b.txt", "c.txt", "../escaped.txt"}) {
                jar.putNextEntry(new JarEntry(name));
                jar.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File classes = tmp.newFolder("classes");
        // the shipped list (the splash among its images) and two more: one image and a missing one
        write(new File(classes, "aqli.res"), new String(getClass().getResourceAsStream("/aqli.res").readAllBytes(),
            StandardCharsets.UTF_8) + "img/one.png\r\nimg/missing.png\r\n");
        // A 2 x 1 ARGB image whose second pixel is half-transparent red, so that this value can be
        // found again in the converted file.
        BufferedImage one = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        one.setRGB(1, 0, 0x80FF0000);
        new File(classes, "img").mkdirs();
        ImageIO.write(one, "png", new File(classes, "img/one.png"));

        assertEquals(0, start(root, classes, "x"));
        // shortcuts moved to all users, the product-key shortcut gone
        assertEquals("start", read(new File(all, "ZENNOVIO.lnk")));
        assertTrue(new File(all, "Uninstall.lnk").exists());
        assertFalse(new File(user, "ZENNOVIO.lnk").exists() || new File(all, "Other.lnk").exists());
        assertFalse(new File(root, "Enter Product Key.lnk").exists());
        // one read-only trial licence; the DLLs are dated about a month before it
        File[] lics = new File(tmp.getRoot(), "home/.zennovio").listFiles();
        assertEquals(1, lics.length);
        // The owner write bit must be missing; getPosixFilePermissions throws
        // UnsupportedOperationException on a file system without POSIX attributes, so this check
        // needs such a file system.
        assertFalse(Files.getPosixFilePermissions(lics[0].toPath()).contains(PosixFilePermission.OWNER_WRITE));
        Properties lic = new Properties();
        try (FileInputStream in = new FileInputStream(lics[0])) {
            lic.load(in);
        }
        assertEquals("Trial", lic.getProperty("Name"));
        assertEquals("TRIAL", lic.getProperty("Company"));
        // The gap must lie between 27 and 32 days in milliseconds; the L suffix keeps the product
        // in long, since 32 * 24 * 3600 * 1000 = 2,764,800,000 is beyond the int range.
        long month = lics[0].lastModified() - new File(root, "lib/S7.dll").lastModified();
        assertTrue(month > 27L * 24 * 3600 * 1000 && month < 32L * 24 * 3600 * 1000);
        assertEquals(before, new File(root, "lib/notes.txt").lastModified());
        // quick-loadable images of the listed ones that exist
        try (JarFile aqli = new JarFile(new File(root, "lib/aqli.jar"))) {
            ByteBuffer img = ByteBuffer.wrap(aqli.getInputStream(aqli.getEntry("img/one.aqli")).readAllBytes());
            // The first int must equal the fixed constant, the int at byte 8 must be 2, and the
            // int at byte 20 must be the ARGB value set on one.png's second pixel; ByteBuffer
            // reads big-endian by default.
            assertEquals(0x41514C49, img.getInt(0));
            assertEquals(2, img.getInt(8));
            assertEquals(0x80FF0000, img.getInt(20));
            assertNotNull(aqli.getEntry("com/zennovio/util/headscreen.aqli"));
            assertNotNull(aqli.getEntry("dorlavik/images/btnExpand.aqli"));
            // An image listed in aqli.res but absent from the class path gives no entry, and the
            // install still exits with 0, as checked above.
            assertNull(aqli.getEntry("img/missing.aqli"));
        }
        assertEquals(260, ByteBuffer.wrap(Files.readAllBytes(new File(root, "lib/headscreen.aqli").toPath())).getInt(8));
        // jars unpacked, nothing outside their folder
        assertEquals("a/b.txt", read(new File(root, "plugins/a/b.txt")));
        assertEquals("c.txt", read(new File(root, "plugins/c.txt")));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        // The install puts a line first that names each unpacked jar, each followed by the path
        // separator, ahead of the file's earlier contents.
        assertEquals("-Dcom.zennovio.uninstall.jars=plugins.jar" + File.pathSeparator + "\n-Ds7.lookAndFeel=Metal\n",
            read(new File(root, "uninstall.cfg")));

        // The uninstall run takes its extra options from the rewritten uninstall.cfg. It must
        // remove the unpacked folder, the generated image files and the all-users shortcut folder,
        // but keep the jar and the DLL that were there before the install.
        assertEquals(0, start(root, classes, "x-", "--conf=uninstall.cfg"));
        assertFalse(new File(root, "plugins").exists());
        assertFalse(new File(root, "lib/aqli.jar").exists() || new File(root, "lib/headscreen.aqli").exists());
        assertFalse(all.exists());
        assertTrue(new File(root, "plugins.jar").exists() && new File(root, "lib/S7.dll").exists());
    }
}
