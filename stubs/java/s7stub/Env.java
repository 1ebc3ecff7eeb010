package s7stub;

// Stands in for the native S7 core: an environment (the natives of tornetro.s7.S7SysEnv). A caller's
// environment holds the strings it was created with; the environment a procedure runs in (a call)
// reads the procedure's arguments and writes its results, and both keep an exception state.

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tornetro.ASysEnv;
import tornetro.ASysException;

public class Env extends Obj {
    final Map<String, String> strings = new HashMap<String, String>();
    /** For a call: the procedure whose arguments and results this environment serves. */
    final Proc call;
    final Env parent;
    String exceptionName;
    int exceptionCode = ASysException.DEFAULT_CODE;
    StringBuilder exceptionXml = new StringBuilder();
    boolean returned;

    Env(Env parent, Proc call) {
        this.parent = parent;
        this.call = call;
    }

    String className() {
        return "S7SysEnv";
    }

    Obj copy() {
        Env result = new Env(parent, call);
        result.strings.putAll(strings);
        return result;
    }

    public String envString(String name) {
        if (call != null && call.envStrings.containsKey(name))
            return call.envStrings.get(name);
        if (strings.containsKey(name))
            return strings.get(name);
        if (parent != null)
            return parent.envString(name);
        if (name.equals("/local/packages"))
            return Dispatch.packages(this);
        return null;
    }

    Values args() {
        if (call == null)
            throw new ASysException("S7.noArguments", "<env>" + envString("/local/folder") + "</env>");
        return call.args;
    }

    private Values res() {
        if (call == null)
            throw new ASysException("S7.noResults", "<env>" + envString("/local/folder") + "</env>");
        return call.res;
    }

    // for the core's procedures (s7stub.core): their arguments by name and their "result"

    public Img image(String name) {
        Object o = args().object(name);
        return o instanceof Img ? (Img)o : null;
    }

    public int intArg(String name) {
        return (int)args().integer(name);
    }

    public double doubleArg(String name) {
        return args().number(name);
    }

    public boolean boolArg(String name) {
        return args().bool(name);
    }

    public String stringArg(String name) {
        return args().string(name);
    }

    public void result(String type, Object value) {
        res().put("result", type, value);
    }

    /** A result under another name than "result". */
    public void result(String name, String type, Object value) {
        res().put(name, type, value);
    }

    public void result(Obj value) {
        res().put("result", value == null ? "Object" : value.className(), value);
    }

    /** A caller's procedure-call failure in the form callers catch. */
    ASysException toException() {
        return new ASysException(exceptionName, exceptionCode, exceptionXml.toString());
    }

    // natives of S7SysEnv

    public static int createI7Env(Object self, String libDir, String[] pairs) {
        Env env = new Env(null, null);
        env.strings.put("/local/lib/folder", libDir);
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
            env.strings.put(pairs[i], pairs[i + 1]);
        env.addRef();
        return env.handle;
    }

    public static Object newProcedure(Object self, String procedureName) {
        return new Proc((Env)of(self), procedureName).wrapAs("tornetro.s7.S7SysProc");
    }

    static Env env(Object self) {
        return (Env)of(self);
    }

    public static byte getArgByte(Object self, String name) {
        return (byte)env(self).args().integer(name);
    }

    public static short getArgShort(Object self, String name) {
        return (short)env(self).args().integer(name);
    }

    public static int getArgInt(Object self, String name) {
        return (int)env(self).args().integer(name);
    }

    public static long getArgLong(Object self, String name) {
        return env(self).args().integer(name);
    }

    public static float getArgFloat(Object self, String name) {
        return (float)env(self).args().number(name);
    }

    public static double getArgDouble(Object self, String name) {
        return env(self).args().number(name);
    }

    public static boolean getArgBoolean(Object self, String name) {
        return env(self).args().bool(name);
    }

    public static String getArgString(Object self, String name) {
        return env(self).args().string(name);
    }

    public static Object getArgObject(Object self, String name) {
        Object o = env(self).args().object(name);
        return o instanceof Obj ? ((Obj)o).wrap() : o;
    }

    public static byte[] getArgBytes(Object self, String name) {
        return getArgBytes(self, name, null);
    }

    public static byte[] getArgBytes(Object self, String name, byte[] data) {
        return (byte[])env(self).args().array(name, byte.class, data);
    }

    public static short[] getArgShorts(Object self, String name) {
        return getArgShorts(self, name, null);
    }

    public static short[] getArgShorts(Object self, String name, short[] data) {
        return (short[])env(self).args().array(name, short.class, data);
    }

    public static int[] getArgInts(Object self, String name) {
        return getArgInts(self, name, null);
    }

    public static int[] getArgInts(Object self, String name, int[] data) {
        return (int[])env(self).args().array(name, int.class, data);
    }

    public static long[] getArgLongs(Object self, String name) {
        return getArgLongs(self, name, null);
    }

    public static long[] getArgLongs(Object self, String name, long[] data) {
        return (long[])env(self).args().array(name, long.class, data);
    }

    public static float[] getArgFloats(Object self, String name) {
        return getArgFloats(self, name, null);
    }

    public static float[] getArgFloats(Object self, String name, float[] data) {
        return (float[])env(self).args().array(name, float.class, data);
    }

    public static double[] getArgDoubles(Object self, String name) {
        return getArgDoubles(self, name, null);
    }

    public static double[] getArgDoubles(Object self, String name, double[] data) {
        return (double[])env(self).args().array(name, double.class, data);
    }

    public static String __getArgType(Object self, String name) {
        return env(self).args().type(name);
    }

    public static void setResByte(Object self, String name, byte value) {
        env(self).res().put(name, "Byte", value);
    }

    public static void setResShort(Object self, String name, short value) {
        env(self).res().put(name, "Short", value);
    }

    public static void setResInt(Object self, String name, int value) {
        env(self).res().put(name, "Int", value);
    }

    public static void setResLong(Object self, String name, long value) {
        env(self).res().put(name, "Long", value);
    }

    public static void setResFloat(Object self, String name, float value) {
        env(self).res().put(name, "Float", value);
    }

    public static void setResDouble(Object self, String name, double value) {
        env(self).res().put(name, "Double", value);
    }

    public static void setResBoolean(Object self, String name, boolean value) {
        env(self).res().put(name, "Boolean", value);
    }

    public static void setResString(Object self, String name, String value) {
        env(self).res().put(name, "String", value);
    }

    public static void setResObject(Object self, String name, Object value) {
        env(self).res().putObject(name, value);
    }

    public static void setResBytes(Object self, String name, byte[] data) {
        env(self).res().put(name, "Byte[]", data == null ? null : data.clone());
    }

    public static void setResShorts(Object self, String name, short[] data) {
        env(self).res().put(name, "Short[]", data == null ? null : data.clone());
    }

    public static void setResInts(Object self, String name, int[] data) {
        env(self).res().put(name, "Int[]", data == null ? null : data.clone());
    }

    public static void setResLongs(Object self, String name, long[] data) {
        env(self).res().put(name, "Long[]", data == null ? null : data.clone());
    }

    public static void setResFloats(Object self, String name, float[] data) {
        env(self).res().put(name, "Float[]", data == null ? null : data.clone());
    }

    public static void setResDoubles(Object self, String name, double[] data) {
        env(self).res().put(name, "Double[]", data == null ? null : data.clone());
    }

    /** A procedure that its caller has told to exit stops here. */
    public static void waitForBegin(Object self) {
        Env env = env(self);
        if (env.call != null && env.call.exitRequested)
            throw new ASysEnv.WaitForBeginExit();
    }

    public static void returnResult(Object self, boolean success) {
        env(self).returned = true;
    }

    public static String getEnvString(Object self, String name) {
        return env(self).envString(name);
    }

    public static void setException(Object self, String name, int code) {
        Env env = env(self);
        env.exceptionName = name;
        env.exceptionCode = code;
        env.exceptionXml.setLength(0);
    }

    public static void clearException(Object self) {
        setException(self, null, ASysException.DEFAULT_CODE);
    }

    public static String getExceptionName(Object self) {
        return env(self).exceptionName;
    }

    public static int getExceptionCode(Object self) {
        return env(self).exceptionCode;
    }

    public static void addExceptionField(Object self, String tag, String text) {
        addExceptionXml(self, "<" + tag + ">" + Dispatch.escape(text) + "</" + tag + ">");
    }

    public static void addExceptionXml(Object self, String xml) {
        StringBuilder b = env(self).exceptionXml;
        if (xml == null || xml.length() == 0)
            return;
        if (b.length() > 0 && b.charAt(b.length() - 1) != '\n')
            b.append('\n');
        b.append(xml);
    }

    public static String getExceptionXml(Object self) {
        Env env = env(self);
        return env.exceptionName == null && env.exceptionXml.length() == 0 ? null : env.exceptionXml.toString();
    }

    public static Object cloneObject(Object self, Object object) {
        Obj o = of(object);
        return o == null ? null : o.copy().wrap();
    }

    /**
     * Links an object to a file or folder in this environment's /local/folder (a new one unless it
     * is linked there already) and writes it there.
     */
    public static Object linkObject(Object self, Object object, boolean linkSubobjects) {
        Obj o = of(object);
        if (o == null)
            return null;
        String local = env(self).envString("/local/folder");
        if (local == null)
            throw new ASysException("S7.noLocalFolder", "<class-name>" + o.className() + "</class-name>");
        File folder = new File(local).getAbsoluteFile();
        File f = o.linkedFile();
        if (f == null || !folder.equals(f.getAbsoluteFile().getParentFile())) {
            folder.mkdirs();
            o.linkTo(new File(folder, o.className() + "$" + o.handle + o.fileExtension()));
        }
        o.readOnly = false;
        o.flush();
        return o.wrap();
    }

    /**
     * Loads the object of the given class from "file:<path>", or copies the live object that a
     * "memory:<handle>" locator of resourceLocator names.
     */
    public static Object linkObject(Object self, String className, String locator, boolean readOnly) {
        Obj inMemory = Obj.inMemory(locator);
        if (inMemory != null)
            return inMemory.copy().wrap();
        if (locator == null || !locator.startsWith("file:"))
            throw new ASysException("S7.invalidResourceLocator",
                "<class-name>" + className + "</class-name><locator>" + Dispatch.escape(locator) + "</locator>");
        File file = new File(locator.substring("file:".length())).getAbsoluteFile();
        Obj o = className.equals("AImage") ? Img.load(file) : new Dir(className, file);
        o.locator = "file:" + file.getPath();
        o.readOnly = readOnly;
        return o.wrap();
    }
}
