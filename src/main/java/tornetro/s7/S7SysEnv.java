/*
 * Java side of a native execution environment from the S7 library: the public constructor obtains
 * an environment handle from native code, and the class then reads named arguments and writes
 * named results through typed native accessors. getArgForType and setResForType map ASysType
 * integer codes to those accessors: 1–7 are primitives, 8 is String, 9 is ASysObj, 10–15 are
 * primitive arrays and 16 is an object array. Object arrays have no native form of their own; they
 * are spread into an int "name.length" plus "name[i]" entries, and getArgType recognises that
 * layout. createS7SysObj wraps native object handles in tornetro.lib classes.
 */
package tornetro.s7;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysProc;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AStrings;

import java.lang.reflect.Constructor;

/**
<p>The S7SysEnv class is abstraction of some execution environment.</p>
*/
public class S7SysEnv extends S7IUnknown implements ASysEnv {

    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // native method of this class is first called.
        System.loadLibrary("S7");
    }

    /**
     * Static, so native environment creation is serialised across all instances; the protected
     * handle constructor takes no lock.
     */
    private static Object lock = new Object();

    // Cached S7ConstructorSignature class, loaded lazily in createS7SysObj
    static Class constructorSignatureClass;


    /**
     * libDir and env go unchanged to createI7Env; the returned handle becomes __IUnknown, and
     * isAlive reports false if that handle is zero.
     */
    public S7SysEnv(String libDir, String[] env) {
        synchronized (lock) {
            __IUnknown = createI7Env(libDir, env);
        }
    }

    /**
     * Wraps a handle that already exists instead of creating an environment; this wrapper releases
     * the handle on dispose.
     */
    protected S7SysEnv(int pIUnknown) {
        __IUnknown = pIUnknown;
    }

    private native int createI7Env(String libDir, String[] env);

    public native ASysProc newProcedure(String procedureName);

    /**
     * Resolves the type name to a code first and passes false, so primitive arguments always come
     * back boxed; a code outside 1–16 gives null.
     */
    public Object getArg(String name) {
        return getArgForType(
            name, ASysType.fromName(getArgType(name)), false);
    }

    // argType is a type code as returned by ASysType.fromName
    public Object getArgForType(
        String name, int argType, boolean allowNullForPrimitive)
    {
        // Reference and array codes 8–16 are read directly, before any null check, so
        // allowNullForPrimitive has no effect on them.
        switch (argType) {
            case 8:
                return getArgString(name);
            case 9:
                return getArgObject(name);
            case 10:
                return getArgBytes(name);
            case 11:
                return getArgShorts(name);
            case 12:
                return getArgInts(name);
            case 13:
                return getArgLongs(name);
            case 14:
                return getArgFloats(name);
            case 15:
                return getArgDoubles(name);
            case 16:
                return getArgObjects(name);
        }
        // Reached only for codes other than 8–16. When the caller allows it, a missing primitive
        // is reported as null rather than read as a primitive. String.valueOf turns a null type
        // name into "null". The getArg read passes false, so this nested call cannot come back
        // here.
        if (allowNullForPrimitive &&
            (String.valueOf(getArgType(name)).equals("null") ||
             getArg(name) == null))
        {
            return null;
        }
        // Boxes the native primitive; for example, code 3 reads getArgInt and returns an Integer.
        // Code 0 and any unknown code fall through to null.
        switch (argType) {
            case 1:
                return new Byte(getArgByte(name));
            case 2:
                return new Short(getArgShort(name));
            case 3:
                return new Integer(getArgInt(name));
            case 4:
                return new Long(getArgLong(name));
            case 5:
                return new Float(getArgFloat(name));
            case 6:
                return new Double(getArgDouble(name));
            case 7:
                return new Boolean(getArgBoolean(name));
        }
        return null;
    }

    public native byte getArgByte(String argumentName);
    public native short getArgShort(String argumentName);
    public native int getArgInt(String argumentName);
    public native long getArgLong(String argumentName);
    public native float getArgFloat(String argumentName);
    public native double getArgDouble(String argumentName);
    public native boolean getArgBoolean(String argumentName);
    public native String getArgString(String argumentName);
    public native ASysObj getArgObject(String argumentName);
    public native byte[] getArgBytes(String argumentName);
    public native byte[] getArgBytes(String argumentName, byte[] data);
    public native short[] getArgShorts(String argumentName);
    public native short[] getArgShorts(String argumentName, short[] data);
    public native int[] getArgInts(String argumentName);
    public native int[] getArgInts(String argumentName, int[] data);
    public native long[] getArgLongs(String argumentName);
    public native long[] getArgLongs(String argumentName, long[] data);
    public native float[] getArgFloats(String argumentName);
    public native float[] getArgFloats(String argumentName, float[] data);
    public native double[] getArgDoubles(String argumentName);
    public native double[] getArgDoubles(String argumentName, double[] data);

    public native String __getArgType(String argumentName);

    /**
     * Reads the count from "name.length", then each element from "name[i]"; for example, a count
     * of 2 reads "a[0]" and "a[1]". Each element goes through getArg, so an element may itself be
     * an object array such as "a[0][1]". A negative count makes the array allocation throw
     * NegativeArraySizeException.
     */
    public Object[] getArgObjects(String argumentName) {
        Object[] result = new Object[getArgInt(argumentName + ".length")];
        for (int i = 0; i < result.length; i++)
            result[i] = getArg(argumentName + '[' + i + ']');
        return result;
    }

    public String getArgType(String argumentName) {
        String result = __getArgType(argumentName);
        // When nothing has this exact name, an integral "name.length" (codes 1–4) means the name
        // denotes an object array, so the type name for code 16 is returned. Otherwise null is
        // returned.
        if (result == null) {
            // an integer "name.length" argument marks an array of objects
            switch (ASysType.fromName(__getArgType(argumentName + ".length"))) {
                case 1:
                case 2:
                case 3:
                case 4:
                    result = ASysType.NAMES [16];
                    break;
            }
        }
        return result;
    }

    /**
     * The type code comes from the Java value itself; a caller that needs a different native type
     * calls setResForType directly.
     */
    public void setRes(String resultname_, Object value) {
        setResForType(resultname_, value, ASysType.fromObject(value));
    }

    public void setResForType(String resultName, Object value, int resType) {
        // A null value is always stored through the object setter, whatever resType says.
        if (value == null)
            setResObject(resultName, null);
        else
            switch (resType) {
                // Numeric codes convert through Number, so the value's class need not match the
                // code. For example, a Long 300 with code 1 is stored as byte 44 (300 − 256). A
                // value that is not a Number throws ClassCastException.
                case 1:
                    setResByte(resultName, ((Number) value).byteValue());
                    break;
                case 2:
                    setResShort(resultName, ((Number) value).shortValue());
                    break;
                case 3:
                    setResInt(resultName, ((Number) value).intValue());
                    break;
                case 4:
                    setResLong(resultName, ((Number) value).longValue());
                    break;
                case 5:
                    setResFloat(resultName, ((Number) value).floatValue());
                    break;
                case 6:
                    setResDouble(resultName, ((Number) value).doubleValue());
                    break;
                // Codes 7–16 cast to one exact type, so a value of another class throws
                // ClassCastException instead of being converted.
                case 7:
                    setResBoolean(resultName, ((Boolean) value).booleanValue());
                    break;
                case 8:
                    setResString(resultName, (String) value);
                    break;
                case 9:
                    setResObject(resultName, (ASysObj) value);
                    break;
                case 10:
                    setResBytes(resultName, (byte[]) value);
                    break;
                case 11:
                    setResShorts(resultName, (short[]) value);
                    break;
                case 12:
                    setResInts(resultName, (int[]) value);
                    break;
                case 13:
                    setResLongs(resultName, (long[]) value);
                    break;
                case 14:
                    setResFloats(resultName, (float[]) value);
                    break;
                case 15:
                    setResDoubles(resultName, (double[]) value);
                    break;
                case 16:
                    setResObjects(resultName, (Object[]) value);
                    break;
                // Code 0 raises InvalidValueType. Any code outside 0–16 raises
                // SetResInternalError, a subclass of InvalidValueType, so catching
                // InvalidValueType covers both.
                case 0:
                    throw new InvalidValueType(resultName);
                default:
                    throw new SetResInternalError(resultName);
            }
    }

    public native void setResByte(String resultName, byte value);
    public native void setResShort(String resultName, short value);
    public native void setResInt(String resultName, int value);
    public native void setResLong(String resultName, long value);
    public native void setResFloat(String resultName, float value);
    public native void setResDouble(String resultName, double value);
    public native void setResBoolean(String resultName, boolean value);
    public native void setResString(String resultName, String value);
    public native void setResObject(String resultName, ASysObj value);
    public native void setResBytes(String resultName, byte[] data);
    public native void setResShorts(String resultName, short[] data);
    public native void setResInts(String resultName, int[] data);
    public native void setResLongs(String resultName, long[] data);
    public native void setResFloats(String resultName, float[] data);
    public native void setResDoubles(String resultName, double[] data);

    /**
     * Result-side counterpart of getArgObjects: it writes "name.length", then each element under
     * "name[i]" through setRes, which picks a type per element. A null array is written as length
     * 0, so getResObjects later returns an empty array rather than null.
     */
    public void setResObjects(String resultName, Object[] data) {
        if (data == null) {
            setResInt(resultName + ".length", 0);
            return;
        }
        setResInt(resultName + ".length", data.length);
        for (int i = 0; i < data.length; i++)
            setRes(resultName + '[' + i + ']', data[i]);
    }

    public native void waitForBegin() 
        throws  ASysEnv.WaitForBeginExit,
                ASysEnv.WaitForBeginFailed;

    public native void returnResult(boolean success);

    public native String getEnvString(String propertyName);

    public native void setException(String xmlText, int exceptionCode);

    public native void clearException();

    public native String getExceptionName();

    public native int getExceptionCode();

    public native void addExceptionField(String xmlTag, String xmlText);

    public native void addExceptionXml(String xmlText);

    public native String getExceptionXml();

    public native ASysObj cloneObject(ASysObj ie7obj);

    public native ASysObj linkObject(ASysObj ie7obj, boolean linkSubobjects);

    public native ASysObj linkObject(
        String implClassName, String resLoc, boolean linkSubobjects);

    /**
     * Builds the Java wrapper for native object handle i7Obj, using tornetro.lib.<implClassName>
     * when that class has the signature constructor.
     */
    static S7SysObj createS7SysObj(String implClassName, int i7Obj) {
        // The wrapper class comes from tornetro.lib and needs a declared constructor taking
        // (S7ConstructorSignature, int). The signature class is resolved once into the static
        // field; if it is missing, the NoClassDefFoundError reaches the Throwable branch.
        S7SysObj result;
        try {
            // Implementation classes are looked up in the tornetro.lib package
            Class c = ASystem.loadClass("tornetro.lib." + implClassName);
            Constructor constructor = c.getDeclaredConstructor(new Class[]{
                constructorSignatureClass == null ?
                    constructorSignatureClass =
                        classForName("tornetro.s7.S7ConstructorSignature") :
                    constructorSignatureClass,
                Integer.TYPE});
            // The signature argument is passed as null, because only the parameter type selects
            // this constructor.
            constructor.setAccessible(true);
                // - allows to use this constructor, even if it is private
            result = (S7SysObj) constructor.newInstance(
                new Object[] {null, new Integer(i7Obj)});
        } catch (ClassCastException ex) {
            // A class that is missing or is not an S7SysObj falls back to a plain S7SysObj that
            // holds the handle directly. A class without the signature constructor takes the
            // Throwable branch through NoSuchMethodException.
            result = new S7SysObj();
            result.__IUnknown = i7Obj;
        } catch (ClassNotFoundException ex) {
            result = new S7SysObj();
            result.__IUnknown = i7Obj;
        } catch (ASysException ex) {
            // An ASysException raised in the try keeps its type, and fillInStackTrace resets its
            // stack trace to this point. An exception thrown from inside the constructor arrives
            // wrapped in InvocationTargetException and goes to the next branch instead.
            throw (ASysException) ex.fillInStackTrace();
        } catch (Throwable ex) {
            // Any other throwable, reflective errors included, becomes S7SysObjCreateError
            // carrying the class name, exception class name and message.
            throw new S7SysObjCreateError(implClassName,
                ex.getClass().getName(),
                ex.getMessage(),
                "not implemented");
        }
        return result;
    }

    /**
     * Each call reads "/local/folder" through native code, and this also happens inside dispose
     * when release tracing is on.
     */
    public String toString() {
        return getClass().getName() + "@" + getEnvString("/local/folder");
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * expression in createS7SysObj needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The XML carries the numeric code, the procedure name and extra data, and the code is also
     * kept in exceptionCode.
     */
    static class I7EnvWin32Error extends ASysException {
        I7EnvWin32Error(int exceptionCode, String procedure, String data) {
            this.exceptionCode = exceptionCode;
            this.exceptionXml = AStrings.xmlTag("error-code", "" + exceptionCode)
                + AStrings.xmlTag("win-porcedure", procedure)
                + AStrings.xmlTag("data", data);
        }
    }
    
    /**
     * Keeps XML built elsewhere as its detail, unchanged.
     */
    static class K7SysLibError extends ASysException {
        K7SysLibError(String xml) {
            this.exceptionXml = xml;
        }
    }    

    /**
     * The XML names the value that was rejected; SetResInternalError reuses the same layout.
     */
    static class InvalidValueType extends ASysException {
        InvalidValueType(String valueName) {
            this.exceptionXml = AStrings.xmlTag("value-name", valueName); 
        }
    }    

    static class SetResInternalError extends InvalidValueType {
        SetResInternalError(String valueName) {
            super(valueName);
        }
    }

    static class S7SysObjCreateError extends ASysException {
        S7SysObjCreateError(String className, String javaException, String javaMessage, String javaStack) {
            this.exceptionCode = exceptionCode;
            this.exceptionXml =
                AStrings.xmlTag("class-name", className)
                + AStrings.xmlTag("java-exception", javaException)
                + AStrings.xmlTag("java-message", javaMessage)
                + AStrings.xmlTag("java-stack", javaStack);
        }
    }
}
