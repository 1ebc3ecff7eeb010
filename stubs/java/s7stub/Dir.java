package s7stub;

// Stands in for the native S7 core: an object whose data is a folder (HtmlPage, FopDirectory,
// SvgDirectory). Unlinked or copied, it moves into a temporary folder of its own.

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import tornetro.ASysException;

class Dir extends Obj {
    final String className;

    /** A new object in a new empty temporary folder, or in the given folder. */
    Dir(String className, File folder) {
        this.className = className;
        if (folder == null)
            folder = tempFolder();
        locator = "file:" + folder.getAbsolutePath();
    }

    String className() {
        return className;
    }

    Obj copy() {
        Dir result = new Dir(className, null);
        copyFolder(linkedFile(), result.linkedFile());
        return result;
    }

    void unlink() {
        File to = tempFolder();
        copyFolder(linkedFile(), to);
        locator = "file:" + to.getAbsolutePath();
    }

    void linkTo(File folder) {
        if (!folder.getAbsoluteFile().equals(linkedFile().getAbsoluteFile()))
            copyFolder(linkedFile(), folder);
        super.linkTo(folder);
    }

    private static File tempFolder() {
        try {
            File f = Files.createTempDirectory("s7obj").toFile();
            f.deleteOnExit();
            return f;
        } catch (IOException e) {
            throw new ASysException(e);
        }
    }

    static void copyFolder(File from, File to) {
        to.mkdirs();
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(to, files[i].getName());
            try {
                if (files[i].isDirectory())
                    copyFolder(files[i], target);
                else
                    Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new ASysException(e);
            }
        }
    }
}
