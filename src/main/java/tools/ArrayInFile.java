/*
 * Moves whole int or byte arrays between memory and files by mapping the entire file into memory.
 * Each static method opens a Maper, copies through its mapped buffer and then disposes it. Before
 * mapping, the writers resize the file to exactly the data length so the mapping covers the data.
 */
package tools;

import tornetro.APlugin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/*
 Reads and writes arrays through memory-mapped files.
 */

public class ArrayInFile implements APlugin {
    static class Maper {
        final RandomAccessFile raf;
        final FileChannel fc;
        final MappedByteBuffer mbb;

        Maper(String fileName) throws IOException {
            this(fileName, "r", FileChannel.MapMode.READ_ONLY, 0);
        }

        Maper(File file) throws IOException {
            this(file, "r", FileChannel.MapMode.READ_ONLY, 0);
        }

        Maper(String fileName, String fileMode, FileChannel.MapMode mapMode, int length) throws IOException {
            this(new File(fileName), fileMode, mapMode, length);
        }

        /**
         * When length is positive, the file is resized to it before mapping, because the mapping
         * always spans the whole current file. If resizing or mapping fails, the file is closed
         * before rethrowing.
         */
        Maper(File file, String fileMode, FileChannel.MapMode mapMode, int length) throws IOException {
            this.raf = new RandomAccessFile(file, fileMode);
            try {
                if (length > 0)
                    raf.setLength(length);
                this.fc = raf.getChannel();
                this.mbb = fc.map(mapMode, 0L, raf.length());
            } catch (IOException | RuntimeException e) {
                raf.close();
                throw e;
            }
        }

        void dispose() throws IOException {
            fc.close();
            raf.close();
        }
    }

    public static int[] readAsInts(String fileName) throws IOException {
        Maper maper = new Maper(fileName);
        IntBuffer buff = maper.mbb.asIntBuffer();
        // The int view holds the file length divided by four, rounded down, so trailing bytes are
        // ignored: a 10-byte file yields 2 ints.
        int[] result = new int[buff.capacity()];
        buff.get(result);
        maper.dispose();
        return result;
    }

    public static void writeFromBytes(String fileName, byte[] data) throws IOException {
        Maper maper = new Maper(fileName, "rw", FileChannel.MapMode.READ_WRITE, data.length);
        maper.mbb.put(data);
        maper.dispose();
    }

    public static void writeFromInts(String fileName, int[] data) throws IOException {
        // Four bytes per int, so 3 ints resize the file to 12 bytes. The int view uses the mapped
        // buffer's default big-endian order.
        Maper maper = new Maper(fileName, "rw", FileChannel.MapMode.READ_WRITE, data.length * 4);
        maper.mbb.asIntBuffer().put(data);
        maper.dispose();
    }
}
