/*
 * Each run replaces res with an empty set and builds a fresh Env from the parent env and this
 * procedure, so results from an earlier run never leak into a later one. done is set in a finally
 * block, so it is true even when Dispatch throws; a failure recorded on the per-call Env is thrown
 * only after Dispatch returns normally. Array arguments are cloned when set, so later changes by
 * the caller don't reach the procedure. Object results that are core objects come back as new
 * wrappers, each taking a reference.
 */
package s7stub;

// Stands in for the native S7 core: a procedure (the natives of tornetro.s7.S7SysProc). It gathers
// typed arguments by name, runs through Dispatch and keeps the results by name.

import java.util.HashMap;
import java.util.Map;

public class Proc extends Obj {
    final Env env;
    final String name;
    final Values args = new Values();
    Values res = new Values();
    final Map<String, String> envStrings = new HashMap<String, String>();
    boolean exitRequested;
    boolean done;

    Proc(Env env, String name) {
        this.env = env;
        this.name = name;
    }

    String className() {
        return "S7SysProc";
    }

    Obj copy() {
        throw new UnsupportedOperationException("a procedure cannot be copied");
    }

    /** Runs the procedure; a failure it reports is thrown as an ASysException. */
    void run() {
        res = new Values();
        done = false;
        Env call = new Env(env, this);
        try {
            Dispatch.run(call, name);
        } finally {
            done = true;
        }
        if (call.exceptionName != null)
            throw call.toException();
    }

    static Proc proc(Object self) {
        return (Proc)of(self);
    }

    // natives of S7SysProc

    public static void setArgByte(Object self, String name, byte value) {
        proc(self).args.put(name, "Byte", value);
    }

    public static void setArgShort(Object self, String name, short value) {
        proc(self).args.put(name, "Short", value);
    }

    public static void setArgInt(Object self, String name, int value) {
        proc(self).args.put(name, "Int", value);
    }

    public static void setArgLong(Object self, String name, long value) {
        proc(self).args.put(name, "Long", value);
    }

    public static void setArgFloat(Object self, String name, float value) {
        proc(self).args.put(name, "Float", value);
    }

    public static void setArgDouble(Object self, String name, double value) {
        proc(self).args.put(name, "Double", value);
    }

    public static void setArgBoolean(Object self, String name, boolean value) {
        proc(self).args.put(name, "Boolean", value);
    }

    public static void setArgString(Object self, String name, String value) {
        proc(self).args.put(name, "String", value);
    }

    public static void setArgObject(Object self, String name, Object value) {
        proc(self).args.putObject(name, value);
    }

    public static void setArgBytes(Object self, String name, byte[] data) {
        proc(self).args.put(name, "Byte[]", data == null ? null : data.clone());
    }

    public static void setArgShorts(Object self, String name, short[] data) {
        proc(self).args.put(name, "Short[]", data == null ? null : data.clone());
    }

    public static void setArgInts(Object self, String name, int[] data) {
        proc(self).args.put(name, "Int[]", data == null ? null : data.clone());
    }

    public static void setArgLongs(Object self, String name, long[] data) {
        proc(self).args.put(name, "Long[]", data == null ? null : data.clone());
    }

    public static void setArgFloats(Object self, String name, float[] data) {
        proc(self).args.put(name, "Float[]", data == null ? null : data.clone());
    }

    public static void setArgDoubles(Object self, String name, double[] data) {
        proc(self).args.put(name, "Double[]", data == null ? null : data.clone());
    }

    public static byte getResByte(Object self, String name) {
        return (byte)proc(self).res.integer(name);
    }

    public static short getResShort(Object self, String name) {
        return (short)proc(self).res.integer(name);
    }

    public static int getResInt(Object self, String name) {
        return (int)proc(self).res.integer(name);
    }

    public static long getResLong(Object self, String name) {
        return proc(self).res.integer(name);
    }

    public static float getResFloat(Object self, String name) {
        return (float)proc(self).res.number(name);
    }

    public static double getResDouble(Object self, String name) {
        return proc(self).res.number(name);
    }

    public static boolean getResBoolean(Object self, String name) {
        return proc(self).res.bool(name);
    }

    public static String getResString(Object self, String name) {
        return proc(self).res.string(name);
    }

    public static Object getResObject(Object self, String name) {
        Object o = proc(self).res.object(name);
        return o instanceof Obj ? ((Obj)o).wrap() : o;
    }

    public static byte[] getResBytes(Object self, String name) {
        return getResBytes(self, name, null);
    }

    public static byte[] getResBytes(Object self, String name, byte[] data) {
        return (byte[])proc(self).res.array(name, byte.class, data);
    }

    public static short[] getResShorts(Object self, String name) {
        return getResShorts(self, name, null);
    }

    public static short[] getResShorts(Object self, String name, short[] data) {
        return (short[])proc(self).res.array(name, short.class, data);
    }

    public static int[] getResInts(Object self, String name) {
        return getResInts(self, name, null);
    }

    public static int[] getResInts(Object self, String name, int[] data) {
        return (int[])proc(self).res.array(name, int.class, data);
    }

    public static long[] getResLongs(Object self, String name) {
        return getResLongs(self, name, null);
    }

    public static long[] getResLongs(Object self, String name, long[] data) {
        return (long[])proc(self).res.array(name, long.class, data);
    }

    public static float[] getResFloats(Object self, String name) {
        return getResFloats(self, name, null);
    }

    public static float[] getResFloats(Object self, String name, float[] data) {
        return (float[])proc(self).res.array(name, float.class, data);
    }

    public static double[] getResDoubles(Object self, String name) {
        return getResDoubles(self, name, null);
    }

    public static double[] getResDoubles(Object self, String name, double[] data) {
        return (double[])proc(self).res.array(name, double.class, data);
    }

    public static String __getResType(Object self, String name) {
        return proc(self).res.type(name);
    }

    public static void setEnvString(Object self, String name, String value) {
        proc(self).envStrings.put(name, value);
    }

    public static void exec(Object self) {
        Proc p = proc(self);
        p.exitRequested = false;
        p.run();
    }

    /** Asks the running procedure to stop at its next waitForBegin. */
    public static void exit(Object self) {
        proc(self).exitRequested = true;
    }

    /** The core runs a procedure in one step, so execFirst is exec and execNext finds it done. */
    public static void execFirst(Object self) {
        exec(self);
    }

    public static void execNext(Object self) {
        Proc p = proc(self);
        if (!p.done)
            p.run();
    }

    public static boolean isDone(Object self) {
        return proc(self).done;
    }
}
