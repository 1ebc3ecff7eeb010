/*
 * Runs as a post-install program from the install directory. It moves the shortcuts listed in
 * install.ini, makes sure a trial license file exists in the user's home, and stamps every DLL in
 * lib with a time derived from that file's date. It then packs the images listed in the aqli.res
 * resource into lib/aqli.jar as AQuickLoadableImage data, unpacks each jar in the working
 * directory into a folder of the same base name, and records those jar names at the top of
 * uninstall.cfg. The packing and unpacking stages each catch and print their own exceptions, so a
 * failure while packing does not stop the unpacking.
 */
package com.zennovio.install;

import tornetro.lib.AFiles;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.AStrings;

import com.zennovio.util.ZennovioUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

public class Install {
    /**
     * The name can be overridden by a system property, and the relative File resolves against the
     * working directory, which is where main deletes it.
     */
    static final String PRODUCT_KEY_LNK_NAME = System.getProperty("com.zennovio.install.productKeyLnk", "Enter Product Key.lnk");
    static final File PRODUCT_KEY_LNK = new File(PRODUCT_KEY_LNK_NAME);
    static final File PRODUCT_KEY_LNK_ON_DESKTOP = new File(AFiles.getUserHomeDirectory(), PRODUCT_KEY_LNK_NAME);
    static final String TRIAL_KEY;

    static {
        // The fixed trial key is built from six groups joined by hyphens, and it also names the
        // trial license file.
        TRIAL_KEY = new StringBuffer().append("1ltfd").append('-').append("zz0lz").append('-').append("67lpk").append('-').append("3m4oc").append('-').
            append("cz03i").append('-').append("rjtks").toString();
    };

    public static void main(String[] args) {
        Ini.install();
        PRODUCT_KEY_LNK.delete();

        // make sure the trial key exists	
        File licFile = getLicFile(TRIAL_KEY);
        // File.lastModified returns 0 when the file does not exist, which is how a missing trial
        // license is detected.
        long time = 0;
        time = licFile.lastModified();
        // After a missing file is written, its date is read again so the new file supplies its own
        // timestamp. If the write failed, the result is still 0 and the current time is used
        // instead.
        if (time == 0)  {
            storeKey(TRIAL_KEY, "Trial", "TRIAL");  
        }

        // check age of trial key
        time = licFile.lastModified();

        // set last modification of the DLLs to one month before the trial key's time (or now if there is none)
        if (time == 0) time = System.currentTimeMillis();
        File libDir = new File("lib");
        File[] libs = libDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().toLowerCase().endsWith(".dll");
            }
        });
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Worked example: a license dated 15 March becomes 15 February after the month is
        // subtracted. Calendar.MONTH is zero-based, so the minute becomes 1 + 15 = 16. The sum is
        // at most 11 + 31 = 42, so it always fits in the minute field without rolling into the
        // hour.
        c.add(Calendar.MONTH, -1);
        // encode month and day of month into the minute field
        c.set(Calendar.MINUTE, c.get(Calendar.MONTH) + c.get(Calendar.DATE));
        time = c.getTimeInMillis();
        for (int i = 0; i < libs.length; i++) {
            libs[i].setLastModified(time);
        }

        // packing all listed resource images into a jar as quick-loadable images

        JarOutputStream jos = null;
        try {
            // The AQuickLoadableImage class is resolved once and cached in
            // quickLoadableImageClass. Its class loader is then used to find both the aqli.res
            // list and every image it names.
            ClassLoader classLoader = (quickLoadableImageClass == null ?
                (quickLoadableImageClass = classForName("tornetro.lib.AQuickLoadableImage")) :
                quickLoadableImageClass).getClassLoader();

            jos = new JarOutputStream(new FileOutputStream("lib/aqli.jar"));
            jos.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
            jos.write("Manifest-Version: 1.0\nCreated-By: Zennovio Installer\n".getBytes());
            // Splitting on either line-break character turns each CRLF into an extra empty entry,
            // which the loop below skips.
            String[] list = AFiles.loadStreamAsString(classLoader.getResourceAsStream("aqli.res"), "UTF-8", true).split("[\n\r]");

            for (int i = 0; i < list.length; i++) {
                BufferedImage bi;
                try {
                    InputStream in = classLoader.getResourceAsStream(list[i]);
                    try {
                        // A resource that cannot be found gives a null stream, and ImageIO.read
                        // then throws IllegalArgumentException; the catch reports it and moves on
                        // to the next name.
                        bi = ImageIO.read(in);
                    } finally {
                        if (in != null) in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
                // ImageIO.read gives null for what is no image, such as a folder listing for an empty line
                if (bi == null) continue;

                AQuickLoadableImage image = new AQuickLoadableImage(bi);
                JarEntry entry = new JarEntry(AStrings.beforeLastSubstring(list[i], ".") + ".aqli");
                jos.putNextEntry(entry);
                jos.write(image.getData());

                // The head screen image is also written as a standalone lib/headscreen.aqli file.
                // A failure there is printed and packing continues.
                if ("com/zennovio/util/headscreen.jpg".equals(list[i])) {
                    try {
                        FileOutputStream fos = new FileOutputStream("lib/headscreen.aqli");
                        fos.write(image.getData());
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            jos.closeEntry();
            jos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (jos != null) {
                try {
                    jos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // unpacking all *.jar into directories

        JarInputStream jis = null;
        try {
            // Only the working directory is listed, not lib, so the lib/aqli.jar written above is
            // not unpacked.
            File[] jars = new File(".").listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase().endsWith(".jar");
                }
            });
            for (int i = 0; i < jars.length; i++) {
                jis = new JarInputStream(new FileInputStream(jars[i]));
                File root = new File(AStrings.beforeLastSubstring(jars[i].getName(), "."));
                root.mkdir();
                for (JarEntry je = jis.getNextJarEntry(); je != null; je = jis.getNextJarEntry()) {
                    File file = new File(root, je.getName());
                    // Entries whose canonical path leaves root are skipped: with root /app/foo, an
                    // entry ../bar resolves to /app/bar and fails the prefix test.
                    if (!isInsideDirectory(root, file)) {
                        continue;
                    }
                    if (je.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        byte[] buff = new byte[8192];
                        FileOutputStream fos = new FileOutputStream(file);
                        // JarInputStream.read returns -1 at the end of the current entry, which
                        // ends the copy for that entry.
                        for (int n; (n = jis.read(buff)) > 0; ) {
                            fos.write(buff, 0, n);
                        }
                        fos.close();
                    }
                }
                jis.close();
            }

            // Prepends a line such as -Dcom.zennovio.uninstall.jars=a.jar;b.jar; using the platform
            // path separator, including a trailing one.
            StringBuffer uninstallJars = new StringBuffer("-Dcom.zennovio.uninstall.jars=");
            for (int i = 0; i < jars.length; i++) {
                uninstallJars.append(jars[i].getName()).append(File.pathSeparatorChar);
            }
            File uninstallCfg = new File("uninstall.cfg");
            AFiles.saveFileFromString(uninstallCfg, uninstallJars.toString() + '\n' + AFiles.loadFileAsString(uninstallCfg));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // jis holds only the most recently opened jar, so this close covers the one an
            // exception interrupted.
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Appending the separator before the prefix test stops a sibling such as /app/foobar from
     * passing as inside /app/foo. The root itself also fails, because its canonical path lacks the
     * trailing separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Licenses are stored as <key>.lic in a .zennovio folder in the user's home. Only that one
     * folder level is created, and the result of mkdir is not checked.
     */
    static File getLicFile(String key) {
        File userHome = new File(System.getProperty("user.home"));
        File zennovioDir = new File(userHome, ".zennovio");
        if (!zennovioDir.exists()) zennovioDir.mkdir();
        return new File(zennovioDir, key + ".lic");
    }

    /**
     * Writes Name, Company and the current user's name and home, then marks the file read-only. A
     * later store of the same key will therefore normally fail to open the file and return false.
     */
    static boolean storeKey(String key, String name, String company){
		File licFile = getLicFile(key);
        Properties licProp = new Properties();
        licProp.setProperty("Name", name);
        licProp.setProperty("Company", company);
        licProp.setProperty("user.name", System.getProperty("user.name"));
        licProp.setProperty("user.home", System.getProperty("user.home"));
        try {
            FileOutputStream fos = new FileOutputStream(licFile);
            licProp.store(fos, "ZENNOVIO License Key File");
            fos.close();
            licFile.setReadOnly();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A key passes only if ZennovioUtilities maps it to a number from 2 to 999999. Any Throwable,
     * errors included, counts as invalid.
     */
    static boolean testKey(String key) {
        try {
            int num = ZennovioUtilities.getZennovioNumber(key);
            return num > 1 && num < 1000000;
        } catch (Throwable ex) {
            return false;
        }
    }

    static Class quickLoadableImageClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
     * lookup in main can sit inside an expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Reads the [lnk] section of install.ini: userAppFolder and usersAppFolder name the source and
     * destination folders, and each lnk-prefixed key adds a shortcut base name.
     */
    static class Ini {

        ArrayList lnks = new ArrayList();
        File userAppFolder;
        File usersAppFolder;

        /**
         * Lines before [lnk] are ignored, and parsing stops at the first header after it, so only
         * the first [lnk] section counts. A repeated folder key overwrites the earlier value.
         */
        Ini() {
            String[] inis = AFiles.loadFileAsStringNoExceptions("install.ini").split("[\n\r]");
            boolean inLnkSection = false;
            for (int i = 0; i < inis.length; i++) {
                if (inis[i].startsWith("[")) {
                    if (inLnkSection) {
                        return;
                    }
                    inLnkSection = inis[i].equals("[lnk]");
                } else if (inLnkSection) {
                    String s = getIniFileValue(inis[i], "userAppFolder");
                    if (s != null) {
                        userAppFolder = new File(s);
                        System.out.println("userAppFolder = " + userAppFolder);
                    } else if ((s = getIniFileValue(inis[i], "usersAppFolder")) != null) {
                        usersAppFolder = new File(s);
                        System.out.println("usersAppFolder = " + usersAppFolder);
                    } else if (inis[i].startsWith("lnk")) {
                        int index = inis[i].indexOf('=');
                        if (index >= 0) {
                            String key = inis[i].substring(0, index);
                            if ((s = getIniFileValue(inis[i], key)) != null) {
                                lnks.add(s);
                                System.out.println(key + " = " + s);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Does nothing unless both folders are set and differ and at least one shortcut is listed.
         * Each <name>.lnk is copied to usersAppFolder, and the original is deleted only when the
         * copy did not throw; a failed copy is printed and the loop goes on.
         */
        static void install() {
            Ini ini = new Ini();
            if (ini.userAppFolder == null) {
                return;
            }
            if (ini.usersAppFolder == null) {
                return;
            }
            if (ini.userAppFolder.equals(ini.usersAppFolder)) {
                return;
            }
            if (ini.lnks.size() < 1) {
                return;
            }
            try {
                System.out.println("mkdirs \"" + ini.usersAppFolder + "\"");
                ini.usersAppFolder.mkdirs();
                for (int i = 0; i < ini.lnks.size(); i++) {
                    String name = (String)ini.lnks.get(i) + ".lnk";
                    File userFile = new File(ini.userAppFolder, name);
                    File usersFile = new File(ini.usersAppFolder, name);
                    try {
                        System.out.println("copy \"" + userFile + "\" \"" + usersFile + "\"");
                        AFiles.copyFile(userFile, usersFile);
                        userFile.delete();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Removes the listed shortcuts and then the folder itself. File.delete fails quietly on a
         * non-empty directory, so any other files keep the folder in place.
         */
        static void uninstall() {
            Ini ini = new Ini();
            if (ini.userAppFolder == null) {
                return;
            }
            if (ini.usersAppFolder == null) {
                return;
            }
            if (ini.lnks.size() < 1) {
                return;
            }

            try {
                for (int i = 0; i < ini.lnks.size(); i++) {
                    String name = (String)ini.lnks.get(i) + ".lnk";
                    new File(ini.usersAppFolder, name).delete();
                }
                ini.usersAppFolder.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Matches only an exact key= prefix, with no trimming: for key userAppFolder, the line
         * userAppFolder=/opt/x gives /opt/x, but userAppFolder = /opt/x gives null.
         */
        static String getIniFileValue(String line, String key) {
            if (!line.startsWith(key + "=")) {
                return null;
            }
            return line.substring(key.length() + 1);
        }
    }
}
