package com.zennovio.install;

import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * <p>Uninstallation class.</p>
 */
public class Uninstall {

    /**
     * Deletes the files unpacked from each jar listed in com.zennovio.uninstall.jars, then the
     * emptied directories, then two files under lib/. Any exception skips all remaining steps.
     */
    public static void main(String[] args) {
        Install.Ini.uninstall();
        // Entries are separated by File.pathSeparator. An unset property yields one empty name,
        // which fails to open and ends the run in the catch.
        String[] jarFiles = System.getProperty("com.zennovio.uninstall.jars", "").split(File.pathSeparator);
        try {
            for (int i = 0; i < jarFiles.length; i++) {
                JarInputStream jis = new JarInputStream(new FileInputStream(jarFiles[i]));
                File root = new File(AStrings.beforeLastSubstring(jarFiles[i], "."));
                // Jars whose unpack directory is absent are skipped.
                if (!root.exists()) {
                    jis.close();
                    continue;
                }
                HashSet dirSet = new HashSet();
                dirSet.add(root);
                for (JarEntry je = jis.getNextJarEntry(); je != null; je = jis.getNextJarEntry()) {
                    File file = new File(root, je.getName());
                    if (!je.isDirectory()) {
                        // Only the entry name is needed, so its content is skipped.
                        // The size is -1 when the jar keeps it after the data (as jar tools write it).
                        jis.skip(Math.max(je.getSize(), 0));
                        file.delete();
                        File dir = file.getParentFile();
                        // Records each parent so that emptied directories can be removed below.
                        dirSet.add(dir);
                    }
                }
                jis.close();
                // Deepest directories first, so emptied parents can be removed afterwards
                File[] dirs = (File[]) dirSet.toArray(new File[dirSet.size()]);
                Arrays.sort(dirs);
                for (int k = dirs.length - 1; k >= 0; k--) {
                    System.out.println(dirs[k]);
                    System.out.print("\t");
                    // Climbs upward, deleting each empty directory, and stops at a missing or
                    // non-empty one or right after root.
                    for (File dir = dirs[k]; dir != null; dir = dir.getParentFile()) {
                        System.out.print(dir);
                        if ((!dir.exists()) || (!dir.isDirectory())) {
                            break;
                        }
                        File[] list = dir.listFiles();
                        System.out.print(" length " + list.length);
                        if (list.length > 0) {
                            break;
                        }
                        System.out.print(" delete " + dir.delete());
                        if (dir.equals(root)) {
                            break;
                        }
                        System.out.print(" + ");
                    }
                    System.out.println();
                }
            }
            // Relative paths resolve against the working directory.
            File aqliLib = new File("lib/aqli.jar");
            System.out.println(aqliLib + " delete - " + aqliLib.delete());
            File headscreen = new File("lib/headscreen.aqli");
            System.out.println(headscreen + " delete - " + headscreen.delete());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ATools.gc(true);
        System.exit(0);
    }
}
