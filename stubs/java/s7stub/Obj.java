package s7stub;

// Stands in for the native S7 core: an object of the core (environment, procedure, image, folder),
// known to Java by an int handle that S7IUnknown.__IUnknown holds.

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import tornetro.ASysException;

public abstract class Obj {
    private static final Map<Integer, Obj> live = new HashMap<Integer, Obj>();
    private static int lastHandle = 0;
    private static Field handleField;

    final int handle;
    private int refs;
    /** "file:<absolute path>" when linked to a file or folder, else null. */
    String locator;
    boolean readOnly;

    Obj() {
        synchronized (live) {
            handle = ++lastHandle;
        }
    }

    /** The short class name of the Java wrapper in tornetro.lib (e.g. "AImage"). */
    abstract String className();

    /** A deep copy, not linked to any file. */
    abstract Obj copy();

    /** Writes the object into the file or folder it is linked to. */
    void flush() {
    }

    /** The extension of a new file this object is linked to ("" for a folder). */
    String fileExtension() {
        return "";
    }

    /** Links the object to a new file or folder, which flush then writes. */
    void linkTo(File file) {
        locator = "file:" + file.getAbsolutePath();
    }

    /** Keeps the data, forgets the file or folder. */
    void unlink() {
        locator = null;
    }

    String resourceLocator() {
        return locator != null ? locator : "memory:" + handle;
    }

    /** The live object that a "memory:<handle>" locator names, or null. */
    static Obj inMemory(String locator) {
        if (locator == null || !locator.matches("memory:\\d{1,9}"))
            return null;
        synchronized (live) {
            return live.get(Integer.valueOf(locator.substring("memory:".length())));
        }
    }

    File linkedFile() {
        return locator == null ? null : new File(locator.substring("file:".length()));
    }

    int addRef() {
        synchronized (live) {
            live.put(handle, this);
            return ++refs;
        }
    }

    int release() {
        synchronized (live) {
            if (refs > 0 && --refs == 0)
                live.remove(handle);
            return refs;
        }
    }

    static Obj of(int handle) {
        Obj result;
        synchronized (live) {
            result = live.get(handle);
        }
        if (result == null)
            throw new ASysException("S7.invalidObject", "<handle>" + handle + "</handle>");
        return result;
    }

    /** The core object behind a Java wrapper (an S7IUnknown), or null. */
    static Obj of(Object wrapper) {
        if (wrapper == null)
            return null;
        try {
            return of(handleField().getInt(wrapper));
        } catch (ReflectiveOperationException e) {
            throw new ASysException(e);
        }
    }

    private static Field handleField() throws ReflectiveOperationException {
        if (handleField == null) {
            Field f = Class.forName("tornetro.s7.S7IUnknown").getDeclaredField("__IUnknown");
            f.setAccessible(true);
            handleField = f;
        }
        return handleField;
    }

    /** A new Java wrapper of this object, made as the core makes it: S7SysEnv.createS7SysObj. */
    Object wrap() {
        addRef();
        try {
            Class c = Class.forName("tornetro.s7.S7SysEnv");
            Method m = c.getDeclaredMethod("createS7SysObj", String.class, int.class);
            m.setAccessible(true);
            return m.invoke(null, className(), handle);
        } catch (InvocationTargetException e) {
            release();
            throw e.getTargetException() instanceof RuntimeException
                ? (RuntimeException)e.getTargetException() : new ASysException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            release();
            throw new ASysException(e);
        }
    }

    /** A wrapper of the given tornetro.s7 class made through its constructor of no or an int argument. */
    Object wrapAs(String javaClass) {
        addRef();
        try {
            Class c = Class.forName(javaClass);
            Object result;
            try {
                Constructor k = c.getDeclaredConstructor(int.class);
                k.setAccessible(true);
                result = k.newInstance(handle);
            } catch (NoSuchMethodException e) {
                result = c.getDeclaredConstructor().newInstance();
                handleField().setInt(result, handle);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            release();
            throw new ASysException(e);
        }
    }

    // natives of S7IUnknown and S7SysObj

    public static long __AddRef(Object self) {
        return of(self).addRef();
    }

    public static long __Release(Object self) {
        return of(self).release();
    }

    public static String getClassName(Object self) {
        return of(self).className();
    }

    public static String getResourceLocator(Object self) {
        return of(self).resourceLocator();
    }

    public static void flushResourceLocator(Object self) {
        Obj o = of(self);
        if (o.locator != null && !o.readOnly)
            o.flush();
    }

    public static void unlinkFromResourceLocator(Object self) {
        of(self).unlink();
    }
}
