package tornetro.lib;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File tools: loading and saving text and bytes in a given encoding, copying, recursive listing and
 * deleting, and the user's standard folders. Public static methods are exported as procedures.
 */
public class AFiles {

    public static class AlviRexSection {
        /**
         * Level 1 and above logs failed recursive deletions.
         */
        public static int debugLevel = 0;
    }

    /**
     * recursiveLevels holds the names of the directories from the listing root down to the parent
     * of f; it is empty for the root's own entries.
     */
    public interface RecursiveFilter {
        boolean accept(File f, String[] recursiveLevels);
    }

    // Text in the default charset

    public static String loadFileAsString(File f) throws IOException {
        return new String(loadFileAsBytes(f), Charset.defaultCharset());
    }

    public static String loadFileAsString(String fileName) throws IOException {
        return loadFileAsString(new File(fileName));
    }

    /**
     * encoding is a Java charset name or alias, such as "UTF-8", "UTF8" or "UnicodeBig" (UTF-16 with
     * a byte order mark).
     */
    public static String loadFileAsString(File f, String encoding) throws IOException {
        return new String(loadFileAsBytes(f), encoding);
    }

    public static String loadFileAsString(String fileName, String encoding) throws IOException {
        return loadFileAsString(new File(fileName), encoding);
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String loadFileAsStringNoExceptions(File f) {
        try {
            return loadFileAsString(f);
        } catch (IOException e) {
            return null;
        }
    }

    public static String loadFileAsStringNoExceptions(File f, String encoding) {
        try {
            return loadFileAsString(f, encoding);
        } catch (IOException e) {
            return null;
        }
    }

    public static String loadFileAsStringNoExceptions(String fileName) {
        return loadFileAsStringNoExceptions(new File(fileName));
    }

    public static char[] loadFileAsChars(String fileName) throws IOException {
        return loadFileAsString(fileName).toCharArray();
    }

    public static byte[] loadFileAsBytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    public static void saveFileFromBytes(File f, byte[] data) throws IOException {
        Files.write(f.toPath(), data);
    }

    /**
     * Reads the stream to its end; closes it afterwards (also on failure) if close is true.
     */
    public static String loadStreamAsString(InputStream in, String encoding, boolean close)
        throws IOException
    {
        return new String(loadStreamAsBytes(in, close), encoding);
    }

    public static char[] loadStreamAsChars(InputStream in, boolean close) throws IOException {
        return new String(loadStreamAsBytes(in, close), Charset.defaultCharset()).toCharArray();
    }

    public static char[] loadStreamAsChars(InputStream in, String encoding, boolean close)
        throws IOException
    {
        return loadStreamAsString(in, encoding, close).toCharArray();
    }

    static byte[] loadStreamAsBytes(InputStream in, boolean close) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            if (close)
                in.close();
        }
    }

    /**
     * A null text writes an empty file: Macro writes back a dropped earlier source this way, so that
     * the next comparison sees a change.
     */
    public static void saveFileFromString(File f, String text) throws IOException {
        saveFileFromBytes(f, text == null ? new byte[0] : text.getBytes(Charset.defaultCharset()));
    }

    /**
     * Note the argument order: the encoding comes before the text.
     */
    public static void saveFileFromString(File f, String encoding, String text) throws IOException {
        saveFileFromBytes(f, text == null ? new byte[0] : text.getBytes(encoding));
    }

    /**
     * Returns false when the file cannot be written.
     */
    public static boolean saveFileFromStringNoExceptions(File f, String text) {
        try {
            saveFileFromString(f, text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveFileFromStringNoExceptions(File f, String encoding, String text) {
        try {
            saveFileFromString(f, encoding, text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes a file or a whole directory tree (symbolic links are deleted, not followed). Returns
     * true if nothing is left at f.
     */
    public static boolean deleteRecursive(File f) {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] list = f.listFiles();
            if (list != null)
                for (int k = 0; k < list.length; k++)
                    deleteRecursive(list[k]);
        }
        boolean result = f.delete() || !Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS);
        if (!result && AlviRexSection.debugLevel >= 1)
            System.out.println("AFiles: cannot delete " + f);
        return result;
    }

    private static final List filesToDeleteOnShutdown = new ArrayList();

    /**
     * Deletes f recursively when the virtual machine shuts down (File.deleteOnExit cannot remove a
     * non-empty directory).
     */
    public static void deleteOnShutdown(File f) {
        synchronized (filesToDeleteOnShutdown) {
            if (filesToDeleteOnShutdown.isEmpty())
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        synchronized (filesToDeleteOnShutdown) {
                            for (int k = 0; k < filesToDeleteOnShutdown.size(); k++)
                                deleteRecursive((File)filesToDeleteOnShutdown.get(k));
                        }
                    }
                });
            filesToDeleteOnShutdown.add(f);
        }
    }

    /**
     * Creates a new uniquely named directory in dir, or in the system temporary directory if dir is
     * null.
     */
    public static File createTempDirectory(String prefix, File dir) throws IOException {
        return (dir == null ?
            Files.createTempDirectory(prefix) :
            Files.createTempDirectory(dir.toPath(), prefix)).toFile();
    }

    public static File tempDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * A stream writing everything both to ps and to copy.
     */
    public static PrintStream duplicateStream(PrintStream ps, OutputStream copy) {
        return new PrintStream(new TeeOutputStream(new OutputStream[] {ps, copy}), true);
    }

    public static PrintStream duplicateStream(PrintStream ps, OutputStream copy1, OutputStream copy2) {
        return new PrintStream(new TeeOutputStream(new OutputStream[] {ps, copy1, copy2}), true);
    }

    private static class TeeOutputStream extends OutputStream {
        private final OutputStream[] outs;

        TeeOutputStream(OutputStream[] outs) {
            this.outs = outs;
        }

        public void write(int b) throws IOException {
            for (int k = 0; k < outs.length; k++)
                outs[k].write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            for (int k = 0; k < outs.length; k++)
                outs[k].write(b, off, len);
        }

        public void flush() throws IOException {
            for (int k = 0; k < outs.length; k++)
                outs[k].flush();
        }

        public void close() throws IOException {
            for (int k = 0; k < outs.length; k++)
                outs[k].close();
        }
    }

    /**
     * Returns null if dir is not a readable directory.
     */
    public static File[] getFiles(File dir) {
        return dir.listFiles();
    }

    /**
     * The user's documents folder ("My Documents" on Windows, the home directory elsewhere).
     */
    public static File getUserDefaultDirectory() {
        return FileSystemView.getFileSystemView().getDefaultDirectory();
    }

    /**
     * The shell's home folder, which is the Desktop on Windows.
     */
    public static File getUserHomeDirectory() {
        return FileSystemView.getFileSystemView().getHomeDirectory();
    }

    /**
     * "My Pictures" in the documents folder, else "Pictures" in the user's home, else the documents
     * folder itself.
     */
    public static File getMyPicturesFolder() {
        File defaultDirectory = getUserDefaultDirectory();
        File result = new File(defaultDirectory, "My Pictures");
        if (result.isDirectory())
            return result;
        result = new File(System.getProperty("user.home"), "Pictures");
        if (result.isDirectory())
            return result;
        return defaultDirectory;
    }

    public static Icon getSystemIcon(File f) {
        return FileSystemView.getFileSystemView().getSystemIcon(f);
    }

    /**
     * Works for virtual shell folders too.
     */
    public static File getChild(File parent, String name) {
        return FileSystemView.getFileSystemView().getChild(parent, name);
    }

    /**
     * True only for an existing ordinary file or directory of the real file system: false for roots,
     * drives, virtual shell folders and names that do not exist.
     */
    public static boolean isUsualFileOrSubdir(File f) {
        if (f == null || !f.exists())
            return false;
        FileSystemView fsv = FileSystemView.getFileSystemView();
        if (!fsv.isFileSystem(f) || fsv.isFileSystemRoot(f) || fsv.isDrive(f)
            || fsv.isFloppyDrive(f) || fsv.isComputerNode(f))
            return false;
        return f.isFile() || f.isDirectory();
    }

    /**
     * Walks the tree under dir. A subdirectory is entered only if dirFilter accepts it; the other
     * entries accepted by fileFilter are returned.
     */
    public static File[] listRecursive(File dir, RecursiveFilter fileFilter, RecursiveFilter dirFilter) {
        List result = new ArrayList();
        listRecursive(dir, new String[0], fileFilter, dirFilter, result);
        return (File[])result.toArray(new File[0]);
    }

    private static void listRecursive(File dir, String[] levels,
        RecursiveFilter fileFilter, RecursiveFilter dirFilter, List result)
    {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (int k = 0; k < list.length; k++) {
            if (list[k].isDirectory()) {
                if (dirFilter.accept(list[k], levels)) {
                    String[] subLevels = new String[levels.length + 1];
                    System.arraycopy(levels, 0, subLevels, 0, levels.length);
                    subLevels[levels.length] = list[k].getName();
                    listRecursive(list[k], subLevels, fileFilter, dirFilter, result);
                }
            } else if (fileFilter.accept(list[k], levels)) {
                result.add(list[k]);
            }
        }
    }
}
