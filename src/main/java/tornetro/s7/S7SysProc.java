/*
 * Java side of a native procedure: callers set named arguments, run the procedure through the
 * native exec methods, and then read named results. setArg and getRes map ASysType codes to typed
 * native setters and getters, mirroring the argument reads and result writes in S7SysEnv. Object
 * arrays become an int "name.length" plus "name[i]" elements, and getResType recognises that
 * layout when no native value has the bare name.
 */
package tornetro.s7;

import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysProc;
import tornetro.ASysType;

/**
<p>The S7SysProc class is abstraction of procedure for some execution environment.</p>
*/
public class S7SysProc extends S7IUnknown implements ASysProc {

    // type codes are the ones returned by ASysType.fromObject
    public void setArg(String argumentName, Object value)
        throws ASysException
    {
        // A null argument is always sent through the String setter, never the object setter,
        // whatever type the receiver expects; setResForType sends null through the object setter
        // instead.
        if (value == null) {
            setArgString(argumentName, null);
        } else
            switch (ASysType.fromObject(value)) {
                // The code comes from fromObject on the value, so each cast matches the runtime
                // class; numeric codes still convert through Number.
                case 1:
                    setArgByte(argumentName, ((Number) value).byteValue());
                    break;
                case 2:
                    setArgShort(argumentName, ((Number) value).shortValue());
                    break;
                case 3:
                    setArgInt(argumentName, ((Number) value).intValue());
                    break;
                case 4:
                    setArgLong(argumentName, ((Number) value).longValue());
                    break;
                case 5:
                    setArgFloat(argumentName, ((Number) value).floatValue());
                    break;
                case 6:
                    setArgDouble(argumentName, ((Number) value).doubleValue());
                    break;
                case 7:
                    setArgBoolean(argumentName, ((Boolean) value).booleanValue());
                    break;
                case 8:
                    setArgString(argumentName, (String) value);
                    break;
                case 9:
                    setArgObject(argumentName, (ASysObj) value);
                    break;
                case 10:
                    setArgBytes(argumentName, (byte[]) value);
                    break;
                case 11:
                    setArgShorts(argumentName, (short[]) value);
                    break;
                case 12:
                    setArgInts(argumentName, (int[]) value);
                    break;
                case 13:
                    setArgLongs(argumentName, (long[]) value);
                    break;
                case 14:
                    setArgFloats(argumentName, (float[]) value);
                    break;
                case 15:
                    setArgDoubles(argumentName, (double[]) value);
                    break;
                case 16:
                    setArgObjects(argumentName, (Object[]) value);
                    break;
                // Code 0 (no mappable type) throws an ASysException named
                // "ASysType.invalidValueType" with -1. Any code outside 0–16 throws
                // "S7SysProc.internalError" with 1. Both carry the argument name in the XML
                // detail.
                case 0:
                    throw new ASysException(
                        "ASysType.invalidValueType", -1,
                        "<value-name>" + argumentName + "</value-name>");
                default:
                    throw new ASysException(
                        "S7SysProc.internalError", 1,
                        "<value-name>" + argumentName + "</value-name>");
            }
    }


    public native void setArgByte(String argumentName, byte value);

    public native void setArgShort(String argumentName, short value);

    public native void setArgInt(String argumentName, int value);

    public native void setArgLong(String argumentName, long value);

    public native void setArgFloat(String argumentName, float value);

    public native void setArgDouble(String argumentName, double value);

    public native void setArgBoolean(String argumentName, boolean value);

    public native void setArgString(String argumentName, String value);

    public native void setArgObject(String argumentName, ASysObj value);

    public native void setArgBytes(String argumentName, byte[] data);

    public native void setArgShorts(String argumentName, short[] data);

    public native void setArgInts(String argumentName, int[] data);

    public native void setArgLongs(String argumentName, long[] data);

    public native void setArgFloats(String argumentName, float[] data);

    public native void setArgDoubles(String argumentName, double[] data);

    /**
     * Writes the count under "name.length" and each element under "name[i]" through setArg, which
     * chooses a setter per element. For example, {"x", new int[]{1}} under "a" writes "a.length" =
     * 2, "a[0]" as a string and "a[1]" as an int array. A nested Object[] recurses to names such
     * as "a[0][0]".
     */
    public void setArgObjects(String argumentName, Object[] data) {
        if (data == null) {
            // A null array is recorded as length 0 with no elements, so getResObjects on the same
            // layout returns an empty array rather than null.
            setArgInt(argumentName + ".length", 0);
            return;
        }
        setArgInt(argumentName + ".length", data.length);
        for (int i = 0; i < data.length; i++)
            setArg(argumentName + '[' + i + ']', data[i]);
    }

    public Object getRes(String resultname_) {
        // The result's type name selects the getter, and codes 1–7 are boxed, so a byte result
        // comes back as a Byte.
        switch (ASysType.fromName(getResType(resultname_))) {
            case 1:
                return new Byte(getResByte(resultname_));
            case 2:
                return new Short(getResShort(resultname_));
            case 3:
                return new Integer(getResInt(resultname_));
            case 4:
                return new Long(getResLong(resultname_));
            case 5:
                return new Float(getResFloat(resultname_));
            case 6:
                return new Double(getResDouble(resultname_));
            case 7:
                return new Boolean(getResBoolean(resultname_));
            case 8:
                return getResString(resultname_);
            case 9:
                return getResObject(resultname_);
            case 10:
                return getResBytes(resultname_);
            case 11:
                return getResShorts(resultname_);
            case 12:
                return getResInts(resultname_);
            case 13:
                return getResLongs(resultname_);
            case 14:
                return getResFloats(resultname_);
            case 15:
                return getResDoubles(resultname_);
            case 16:
                return getResObjects(resultname_);
            default:
                // can be, if result is not initialized
                return null;
        }
    }


    public native byte getResByte(String resultName);

    public native short getResShort(String resultName);

    public native int getResInt(String resultName);

    public native long getResLong(String resultName);

    public native float getResFloat(String resultName);

    public native double getResDouble(String resultName);

    public native boolean getResBoolean(String resultName);

    public native String getResString(String resultName);

    public native ASysObj getResObject(String resultName);

    public native byte[] getResBytes(String resultName);

    public native byte[] getResBytes(String resultName, byte[] data);

    public native short[] getResShorts(String resultName);

    public native short[] getResShorts(String resultName, short[] data);

    public native int[] getResInts(String resultName);

    public native int[] getResInts(String resultName, int[] data);

    public native long[] getResLongs(String resultName);

    public native long[] getResLongs(String resultName, long[] data);

    public native float[] getResFloats(String resultName);

    public native float[] getResFloats(String resultName, float[] data);

    public native double[] getResDoubles(String resultName);

    public native double[] getResDoubles(String resultName, double[] data);

    public native String __getResType(String resultName);

    /**
     * The element count comes from "name.length", and each element goes through getRes, so mixed
     * element types and nested arrays are rebuilt. A count of 0 gives an empty array.
     */
    public Object[] getResObjects(String resultName) {
        Object[] result = new Object[getResInt(resultName + ".length")];
        for (int i = 0; i < result.length; i++)
            result[i] = getRes(resultName + '[' + i + ']');
        return result;
    }

    public String getResType(String resultName) {
        String result = __getResType(resultName);
        // When no result has this exact name, an integral "name.length" (codes 1–4) makes the name
        // report the object-array type, which sends getRes into getResObjects. Otherwise null is
        // returned, and getRes then falls into its default branch.
        if (result == null) {
            // an integer "name.length" result marks an array of objects
            switch (ASysType.fromName(__getResType(resultName + ".length"))) {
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
             
    public native void setEnvString(String propertyName, String value);

    public native void exec()
        throws ASysException;

    public native void exit();

    public native void execFirst()
        throws ASysException;

    public native void execNext()
        throws ASysException;

    public native boolean isDone();
}
