/*
 * Loads the AArraysNative library once, when the class is initialized, and exposes static native
 * routines on Java arrays and ByteBuffers: byte copy, fill, element-wise min/max, and unsigned
 * min/max. If loading fails with UnsatisfiedLinkError or SecurityException, the failure is
 * swallowed and the static fields keep their default false and zero values. Callers are expected
 * to read these fields first, because calling a native method whose library is not loaded throws
 * UnsatisfiedLinkError.
 */
package tornetro.lib;

import java.nio.ByteBuffer;

class AArraysNative implements AlviRex {
    /**
     * No Java code here assigns this flag or the three below it after initialization, so any true
     * value can only come from native code.
     */
    static boolean copyBytesImplemented = false;
    static boolean fillImplemented = false;
    static boolean minmaxImplemented = false;
    static boolean minmaxuImplemented = false;
    /**
     * Holds the value returned by getCpuInfoInternal. It stays 0 if loading fails or if
     * detectImplementedFlags throws first.
     */
    static long cpuInfo = 0;
    static boolean loaded = false;

    static {
        // The order matters: loaded becomes true right after the library loads, before detection
        // runs. So if detectImplementedFlags throws UnsatisfiedLinkError, loaded stays true while
        // cpuInfo stays 0.
        try {
            System.loadLibrary("AArraysNative");
            loaded = true;
            detectImplementedFlags();
            cpuInfo = getCpuInfoInternal();
        } catch (UnsatisfiedLinkError e) {
            // library not available: loaded stays false
        } catch (SecurityException e) {
            // library not available: loaded stays false
        }
    }

    static native void detectImplementedFlags();

    static native long getCpuInfoInternal();

    static native int ptrOfs(Object a);

    /**
     * Like every routine below, this takes a leading long argument whose meaning is defined
     * entirely on the native side. The Java layer passes it through unchanged.
     */
    static native void copyBytes(long ptr, Object src, int srcOfs, Object dest, int destOfs, int len);

    /**
     * There is one overload per primitive element type, plus Object[]. Each fills len elements
     * starting at ofs with value.
     */
    static native void fill(long ptr, char[] a, int ofs, int len, char value);

    static native void fill(long ptr, byte[] a, int ofs, int len, byte value);

    static native void fill(long ptr, short[] a, int ofs, int len, short value);

    static native void fill(long ptr, int[] a, int ofs, int len, int value);

    static native void fill(long ptr, long[] a, int ofs, int len, long value);

    static native void fill(long ptr, float[] a, int ofs, int len, float value);

    static native void fill(long ptr, double[] a, int ofs, int len, double value);

    static native void fill(long ptr, Object[] a, int ofs, int len, Object value);

    /**
     * Each min/max routine takes two sources with separate offsets and one shared length. Which
     * buffer receives the result is decided in native code.
     */
    static native void min(final long ptr, byte[] a, int aOfs, byte[] b, int bOfs, int len);

    static native void max(final long ptr, byte[] a, int aOfs, byte[] b, int bOfs, int len);

    static native void min(final long ptr, ByteBuffer a, int aOfs, ByteBuffer b, int bOfs, int len);

    static native void max(final long ptr, ByteBuffer a, int aOfs, ByteBuffer b, int bOfs, int len);

    static native void min(final long ptr, short[] a, int aOfs, short[] b, int bOfs, int len);

    static native void max(final long ptr, short[] a, int aOfs, short[] b, int bOfs, int len);

    static native void min(final long ptr, int[] a, int aOfs, int[] b, int bOfs, int len);

    static native void max(final long ptr, int[] a, int aOfs, int[] b, int bOfs, int len);

    static native void min(final long ptr, long[] a, int aOfs, long[] b, int bOfs, int len);

    static native void max(final long ptr, long[] a, int aOfs, long[] b, int bOfs, int len);

    static native void min(final long ptr, float[] a, int aOfs, float[] b, int bOfs, int len);

    static native void max(final long ptr, float[] a, int aOfs, float[] b, int bOfs, int len);

    static native void min(final long ptr, double[] a, int aOfs, double[] b, int bOfs, int len);

    static native void max(final long ptr, double[] a, int aOfs, double[] b, int bOfs, int len);

    /**
     * The unsigned variants exist only for byte and short, in both array and ByteBuffer forms, in
     * line with the separate minmaxuImplemented flag.
     */
    static native void minu(final long ptr, byte[] a, int aOfs, byte[] b, int bOfs, int len);

    static native void maxu(final long ptr, byte[] a, int aOfs, byte[] b, int bOfs, int len);

    static native void minu(final long ptr, ByteBuffer a, int aOfs, ByteBuffer b, int bOfs, int len);

    static native void maxu(final long ptr, ByteBuffer a, int aOfs, ByteBuffer b, int bOfs, int len);

    static native void minu(final long ptr, short[] a, int aOfs, short[] b, int bOfs, int len);

    static native void maxu(final long ptr, short[] a, int aOfs, short[] b, int bOfs, int len);
}
