package tornetro.lib;

import java.lang.reflect.Array;

/**
 * Array utilities: minimum, maximum and sum, typed conversions, appending, copying and deleting,
 * and unsigned byte arithmetic. The native AArraysNative back end is used where it is loaded and
 * implements the operation; otherwise plain Java does the work.
 *
 * <p>Every public static method here is exported as a cell procedure.
 */
public class AArrays extends ATools {

    /**
     * Predicate for {@link #delete(Object[], Matcher)}.
     */
    public interface Matcher {
        boolean matches(Object o);
    }

    /**
     * An object that stands for one array value, its "main value"; read by
     * {@link #getMainValues(Object[], Object[][])}.
     */
    public interface MainValue {
        Object getMainValue();
    }

//[min, max, sum]-----------------------------------------------------------------
    // byte elements are signed here; an empty array gives the identity of the
    // operation (MIN_VALUE or -Infinity for max, MAX_VALUE or +Infinity for min).

    public static byte max(byte[] a) {
        byte r = Byte.MIN_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static short max(short[] a) {
        short r = Short.MIN_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static int max(int[] a) {
        int r = Integer.MIN_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static long max(long[] a) {
        long r = Long.MIN_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static float max(float[] a) {
        float r = Float.NEGATIVE_INFINITY;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static double max(double[] a) {
        double r = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < a.length; k++)
            if (a[k] > r) r = a[k];
        return r;
    }

    public static byte min(byte[] a) {
        byte r = Byte.MAX_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static short min(short[] a) {
        short r = Short.MAX_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static int min(int[] a) {
        int r = Integer.MAX_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static long min(long[] a) {
        long r = Long.MAX_VALUE;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static float min(float[] a) {
        float r = Float.POSITIVE_INFINITY;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static double min(double[] a) {
        double r = Double.POSITIVE_INFINITY;
        for (int k = 0; k < a.length; k++)
            if (a[k] < r) r = a[k];
        return r;
    }

    public static long sum(byte[] a) {
        long r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

    public static long sum(short[] a) {
        long r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

    public static long sum(int[] a) {
        long r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

    public static long sum(long[] a) {
        long r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

    public static double sum(float[] a) {
        double r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

    public static double sum(double[] a) {
        double r = 0;
        for (int k = 0; k < a.length; k++)
            r += a[k];
        return r;
    }

//[append, copy, delete, join]----------------------------------------------------

    /**
     * Concatenates two arrays of any one element type (primitive or reference). The result has
     * the runtime element type of <tt>a</tt>; a null operand gives the other operand itself.
     */
    public static Object append(Object a, Object b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        int lenA = Array.getLength(a);
        int lenB = Array.getLength(b);
        Object r = Array.newInstance(a.getClass().getComponentType(), lenA + lenB);
        System.arraycopy(a, 0, r, 0, lenA);
        System.arraycopy(b, 0, r, lenA, lenB);
        return r;
    }

    public static float[] append(float[] a, float[] b) {
        return (float[])append((Object)a, (Object)b);
    }

    public static double[] append(double[] a, double[] b) {
        return (double[])append((Object)a, (Object)b);
    }

    public static int[] append(int[] a, int[] b) {
        return (int[])append((Object)a, (Object)b);
    }

    public static float[] copy(float[] a) {
        return a.clone();
    }

    /**
     * The third argument is the number of elements, not an end index.
     */
    public static int[] copy(int[] a, int from, int len) {
        int[] r = new int[len];
        System.arraycopy(a, from, r, 0, len);
        return r;
    }

    /**
     * The third argument is the number of elements, not an end index.
     */
    public static byte[] copy(byte[] a, int from, int len) {
        byte[] r = new byte[len];
        System.arraycopy(a, from, r, 0, len);
        return r;
    }

    /**
     * Returns a new array of the same runtime type without the element at <tt>index</tt>.
     */
    public static Object delete(Object array, int index) {
        int len = Array.getLength(array);
        Object r = Array.newInstance(array.getClass().getComponentType(), len - 1);
        System.arraycopy(array, 0, r, 0, index);
        System.arraycopy(array, index + 1, r, index, len - 1 - index);
        return r;
    }

    /**
     * Returns a new array of the same runtime type without the elements that <tt>m</tt> matches.
     */
    public static Object[] delete(Object[] array, Matcher m) {
        int n = 0;
        boolean[] keep = new boolean[array.length];
        for (int k = 0; k < array.length; k++)
            if (keep[k] = !m.matches(array[k]))
                n++;
        Object[] r = (Object[])Array.newInstance(array.getClass().getComponentType(), n);
        n = 0;
        for (int k = 0; k < array.length; k++)
            if (keep[k])
                r[n++] = array[k];
        return r;
    }

    /**
     * Joins the rows into one array whose element type is the row element type of <tt>a</tt>'s
     * runtime type (a <tt>String[][]</tt> gives a <tt>String[]</tt>). Null rows count as empty.
     */
    public static Object[] join2d(Object[][] a) {
        int n = 0;
        for (int k = 0; k < a.length; k++)
            if (a[k] != null)
                n += a[k].length;
        Object[] r = (Object[])Array.newInstance(a.getClass().getComponentType().getComponentType(), n);
        n = 0;
        for (int k = 0; k < a.length; k++)
            if (a[k] != null) {
                System.arraycopy(a[k], 0, r, n, a[k].length);
                n += a[k].length;
            }
        return r;
    }

    /**
     * The main values of the items (each a {@link MainValue}) in an array of the runtime type of
     * <tt>template</tt>, e.g. <tt>getMainValues(items, new String[0][])</tt> gives a
     * <tt>String[][]</tt>.
     */
    public static Object[][] getMainValues(Object[] items, Object[][] template) {
        Object[][] r = (Object[][])Array.newInstance(template.getClass().getComponentType(), items.length);
        for (int k = 0; k < items.length; k++)
            r[k] = (Object[])((MainValue)items[k]).getMainValue();
        return r;
    }

//[search and fill]---------------------------------------------------------------

    /**
     * Index of the first element equal to <tt>v</tt> (by <tt>equals</tt>; null finds null), or -1.
     */
    public static int indexOf(Object[] a, Object v) {
        for (int k = 0; k < a.length; k++)
            if (v == null ? a[k] == null : v.equals(a[k]))
                return k;
        return -1;
    }

    public static int indexOf(int[] a, int v) {
        for (int k = 0; k < a.length; k++)
            if (a[k] == v)
                return k;
        return -1;
    }

    public static void fill(byte[] a, byte v) {
        if (AArraysNative.loaded && AArraysNative.fillImplemented)
            AArraysNative.fill(AArraysNative.cpuInfo, a, 0, a.length, v);
        else
            java.util.Arrays.fill(a, v);
    }

    public static void fill(int[] a, int v) {
        if (AArraysNative.loaded && AArraysNative.fillImplemented)
            AArraysNative.fill(AArraysNative.cpuInfo, a, 0, a.length, v);
        else
            java.util.Arrays.fill(a, v);
    }

    public static byte[] constantBytes(int len, byte v) {
        byte[] r = new byte[len];
        fill(r, v);
        return r;
    }

//[unsigned byte arithmetic]------------------------------------------------------
    // Each works in place on a[aOfs..aOfs+len), reading b[bOfs..bOfs+len); bytes are 0..255.

    /**
     * a = min(a + b, 255).
     */
    public static void addu(byte[] a, int aOfs, byte[] b, int bOfs, int len) {
        for (int k = 0; k < len; k++) {
            int v = (a[aOfs + k] & 0xFF) + (b[bOfs + k] & 0xFF);
            a[aOfs + k] = (byte)(v > 255 ? 255 : v);
        }
    }

    /**
     * a = max(a - b, 0).
     */
    public static void subu(byte[] a, int aOfs, byte[] b, int bOfs, int len) {
        for (int k = 0; k < len; k++) {
            int v = (a[aOfs + k] & 0xFF) - (b[bOfs + k] & 0xFF);
            a[aOfs + k] = (byte)(v < 0 ? 0 : v);
        }
    }

    public static void minu(byte[] a, int aOfs, byte[] b, int bOfs, int len) {
        if (AArraysNative.loaded && AArraysNative.minmaxuImplemented) {
            AArraysNative.minu(AArraysNative.cpuInfo, a, aOfs, b, bOfs, len);
            return;
        }
        for (int k = 0; k < len; k++)
            if ((b[bOfs + k] & 0xFF) < (a[aOfs + k] & 0xFF))
                a[aOfs + k] = b[bOfs + k];
    }

    public static void maxu(byte[] a, int aOfs, byte[] b, int bOfs, int len) {
        if (AArraysNative.loaded && AArraysNative.minmaxuImplemented) {
            AArraysNative.maxu(AArraysNative.cpuInfo, a, aOfs, b, bOfs, len);
            return;
        }
        for (int k = 0; k < len; k++)
            if ((b[bOfs + k] & 0xFF) > (a[aOfs + k] & 0xFF))
                a[aOfs + k] = b[bOfs + k];
    }

//[conversions]-------------------------------------------------------------------
    // The Object forms accept any primitive number array (byte, short, int, long, float or
    // double elements) and convert with Java casts; byte and short are read as signed.

    public static byte[] toBytes(Object a) {
        byte[] r = new byte[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = (byte)longAt(a, k);
        return r;
    }

    public static short[] toShorts(Object a) {
        short[] r = new short[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = (short)longAt(a, k);
        return r;
    }

    public static int[] toInts(Object a) {
        int[] r = new int[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = (int)longAt(a, k);
        return r;
    }

    public static long[] toLongs(Object a) {
        long[] r = new long[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = longAt(a, k);
        return r;
    }

    public static float[] toFloats(Object a) {
        float[] r = new float[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = (float)Array.getDouble(a, k);
        return r;
    }

    public static double[] toDoubles(Object a) {
        double[] r = new double[Array.getLength(a)];
        for (int k = 0; k < r.length; k++)
            r[k] = Array.getDouble(a, k);
        return r;
    }

    public static float[] toFloats(int[] a) {
        float[] r = new float[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    /**
     * Signed: the byte -1 gives -1.0.
     */
    public static double[] toDoubles(byte[] a) {
        double[] r = new double[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    public static double[] toDoubles(short[] a) {
        double[] r = new double[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    public static double[] toDoubles(int[] a) {
        double[] r = new double[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    public static double[] toDoubles(long[] a) {
        double[] r = new double[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    public static double[] toDoubles(float[] a) {
        double[] r = new double[a.length];
        for (int k = 0; k < a.length; k++)
            r[k] = a[k];
        return r;
    }

    /**
     * Element k of a primitive number array; float and double are cast (truncated) to long.
     */
    static long longAt(Object a, int k) {
        if (a instanceof float[] || a instanceof double[])
            return (long)Array.getDouble(a, k);
        return Array.getLong(a, k);
    }
}
