package s7stub;

// Stands in for the native S7 core's library toolsShell (the natives of tools.Shell): opens a
// document or URL with the desktop's handler, and reads and writes profile strings in INI files.
// The profile of the user (Windows' win.ini) is ~/.win.ini; a relative INI file name is taken in
// the home folder.

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static boolean shellExecuteOpen(String object) {
        if (object == null)
            return false;
        try {
            boolean url = object.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*") && !new File(object).exists();
            if (Desktop.isDesktopSupported()) {
                if (url)
                    Desktop.getDesktop().browse(new URI(object));
                else
                    Desktop.getDesktop().open(new File(object));
                return true;
            }
            new ProcessBuilder("xdg-open", object).start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String shellGetProfileString(String app, String key, String defVal) {
        return shellGetPrivateProfileString(userProfile(), app, key, defVal);
    }

    public static boolean shellWriteProfileString(String app, String key, String val) {
        return shellWritePrivateProfileString(userProfile(), app, key, val);
    }

    /** The value of key in section app (names compare without case), or defVal. */
    public static String shellGetPrivateProfileString(String file, String app, String key, String defVal) {
        List<String> lines = read(iniFile(file));
        int at = find(lines, app, key);
        if (at < 0)
            return defVal;
        String line = lines.get(at);
        return line.substring(line.indexOf('=') + 1).trim();
    }

    /** Sets key in section app, adding either when missing; false when the file cannot be written. */
    public static boolean shellWritePrivateProfileString(String file, String app, String key, String val) {
        File f = iniFile(file);
        List<String> lines = read(f);
        int at = find(lines, app, key);
        if (at >= 0)
            lines.set(at, key + "=" + val);
        else {
            int section = -1;
            for (int i = 0; i < lines.size(); i++)
                if (isSection(lines.get(i), app))
                    section = i;
            if (section < 0) {
                lines.add("[" + app + "]");
                lines.add(key + "=" + val);
            } else {
                int end = section + 1;
                while (end < lines.size() && !lines.get(end).trim().startsWith("["))
                    end++;
                while (end > section + 1 && lines.get(end - 1).trim().length() == 0)
                    end--;
                lines.add(end, key + "=" + val);
            }
        }
        try {
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String userProfile() {
        return new File(System.getProperty("user.home"), ".win.ini").getPath();
    }

    private static File iniFile(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(System.getProperty("user.home"), name);
    }

    private static List<String> read(File f) {
        try {
            return f.exists() ? new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                : new ArrayList<String>();
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    private static boolean isSection(String line, String app) {
        String t = line.trim();
        return t.startsWith("[") && t.endsWith("]") && t.substring(1, t.length() - 1).trim().equalsIgnoreCase(app);
    }

    /** The line of key in section app, or -1. */
    private static int find(List<String> lines, String app, String key) {
        boolean in = false;
        for (int i = 0; i < lines.size(); i++) {
            String t = lines.get(i).trim();
            if (t.startsWith("["))
                in = isSection(t, app);
            else if (in && t.indexOf('=') > 0 && t.substring(0, t.indexOf('=')).trim().equalsIgnoreCase(key))
                return i;
        }
        return -1;
    }
}
