package tornetro.lib;

import java.io.File;
import java.io.IOException;

/**
 * A compact serializer over chars, for caches kept as "UnicodeBig" (UTF-16 with a byte order
 * mark) files or resources. Values are read back in exactly the order they were written.
 *
 * <p>Layout: an int is 3 chars (2 + 15 + 15 bits), a long 5 chars (4 + 4 * 15 bits), a boolean
 * one char 0 or 1; every char stays below 0x8000, so no surrogate is produced. A string is its
 * length as an int (-1 for null) followed by its chars; a string array is its length (-1 for null)
 * followed by the strings, and a 2-D array is its length followed by the rows as string arrays.
 * Corrupt data throws an IllegalStateException.
 */
public class AQuickSerializator {
    private static final String CHARSET = "UnicodeBig";

    private StringBuilder out;
    private char[] data;
    private int pos;

    /**
     * For writing.
     */
    public AQuickSerializator() {
        out = new StringBuilder();
    }

    /**
     * For reading the given chars.
     */
    public AQuickSerializator(char[] data) {
        this.data = data;
    }

    /**
     * For reading a file written by {@link #save(File)}.
     */
    public AQuickSerializator(File f) throws IOException {
        this(AFiles.loadFileAsString(f, CHARSET).toCharArray());
    }

    /**
     * Writes everything written so far to the file.
     */
    public void save(File f) throws IOException {
        AFiles.saveFileFromString(f, CHARSET, out.toString());
    }

    public void writeBoolean(boolean v) {
        out.append(v ? (char)1 : (char)0);
    }

    public boolean readBoolean() {
        char c = next();
        if (c > 1)
            throw new IllegalStateException("Corrupt data: boolean expected at " + (pos - 1));
        return c == 1;
    }

    public void writeInt(int v) {
        out.append((char)(v >>> 30)).append((char)((v >>> 15) & 0x7FFF)).append((char)(v & 0x7FFF));
    }

    public int readInt() {
        return (next() << 30) | (next() << 15) | next();
    }

    public void writeLong(long v) {
        out.append((char)(v >>> 60));
        for (int shift = 45; shift >= 0; shift -= 15)
            out.append((char)((v >>> shift) & 0x7FFF));
    }

    public long readLong() {
        long v = next();
        for (int k = 0; k < 4; k++)
            v = (v << 15) | next();
        return v;
    }

    public void writeString(String s) {
        if (s == null) {
            writeInt(-1);
            return;
        }
        writeInt(s.length());
        out.append(s);
    }

    public String readString() {
        int len = readLength();
        if (len == -1)
            return null;
        String s = new String(data, pos, len);
        pos += len;
        return s;
    }

    public void writeStrings(String[] a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (int k = 0; k < a.length; k++)
            writeString(a[k]);
    }

    public String[] readStrings() {
        int len = readLength();
        if (len == -1)
            return null;
        String[] a = new String[len];
        for (int k = 0; k < len; k++)
            a[k] = readString();
        return a;
    }

    public void writeStrings2d(String[][] a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (int k = 0; k < a.length; k++)
            writeStrings(a[k]);
    }

    public String[][] readStrings2d() {
        int len = readLength();
        if (len == -1)
            return null;
        String[][] a = new String[len][];
        for (int k = 0; k < len; k++)
            a[k] = readStrings();
        return a;
    }

    /**
     * A length or -1 for null. Each element takes at least one char, so a length beyond the
     * remaining chars means corrupt data.
     */
    private int readLength() {
        int len = readInt();
        if (len < -1 || len > data.length - pos)
            throw new IllegalStateException("Corrupt data: bad length " + len + " at " + (pos - 3));
        return len;
    }

    private char next() {
        if (pos >= data.length)
            throw new IllegalStateException("Corrupt data: unexpected end at " + pos);
        char c = data[pos++];
        if (c >= 0x8000)
            throw new IllegalStateException("Corrupt data: bad char at " + (pos - 1));
        return c;
    }
}
