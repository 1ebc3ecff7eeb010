/*
 * Runs a single ASysProc and reads one named result from it, with one static method per result
 * type. Every method follows the same order: it rejects a null procedure before the try block,
 * then, inside the try, rejects a null environment, calls exec and reads the result with the
 * matching getRes accessor. The finally block calls dispose whether exec or the read succeeds or
 * throws, so a non-null procedure is always disposed by the time the call returns. A null argument
 * is reported through eNullArgs as an ASysException naming that argument, so callers handle it
 * like any other procedure failure.
 */
package tornetro;

public class ASysProcTools {
    /**
     * Runs the procedure only for its effects and reads no result; the procedure has already been
     * disposed when this returns or throws.
     */
    public static void exec(ASysEnv aSys, ASysProc aSysProc) throws ASysException {
        // This check sits outside the try because the finally block would otherwise call dispose
        // on null and replace the ASysException with a NullPointerException.
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            // Checked inside the try so that a procedure handed over with a null environment is
            // still disposed; the ASysException from eNullArgs propagates once dispose has run.
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
        } finally {
            // Runs on every path out of the try, including an exception from exec, so the caller
            // needs no cleanup of its own.
            aSysProc.dispose();
        }
    }

    /**
     * Same sequence as exec, then reads the result named resName as a byte; the read must stay
     * inside the try because it has to happen before dispose runs in finally.
     */
    public static byte execAndGetByte(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            // The return value is computed here and the finally block then disposes the procedure
            // before control reaches the caller; if getResByte throws, dispose still runs.
            return aSysProc.getResByte(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Short variant of the same exec, read, dispose sequence; resName selects which result of the
     * procedure is returned.
     */
    public static short execAndGetShort(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResShort(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Int variant; the value is read before dispose, exactly as in execAndGetByte.
     */
    public static int execAndGetInt(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResInt(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Long variant of the exec, read, dispose sequence.
     */
    public static long execAndGetLong(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResLong(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Float variant of the exec, read, dispose sequence.
     */
    public static float execAndGetFloat(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResFloat(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Double variant of the exec, read, dispose sequence.
     */
    public static double execAndGetDouble(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResDouble(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Boolean variant; the named result is read through getResBoolean before disposal.
     */
    public static boolean execAndGetBoolean(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResBoolean(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * String variant; the named result is read through getResString before disposal.
     */
    public static String execAndGetString(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResString(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Returns the named result as an ASysObj, read while the procedure is still live.
     */
    public static ASysObj execAndGetObject(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResObject(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Array variant; the array comes straight from getResBytes, so whether it is a copy is decided
     * by that accessor, not here.
     */
    public static byte[] execAndGetBytes(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResBytes(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Short array variant of the exec, read, dispose sequence.
     */
    public static short[] execAndGetShorts(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResShorts(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Int array variant of the exec, read, dispose sequence.
     */
    public static int[] execAndGetInts(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResInts(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Long array variant of the exec, read, dispose sequence.
     */
    public static long[] execAndGetLongs(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResLongs(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Float array variant of the exec, read, dispose sequence.
     */
    public static float[] execAndGetFloats(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResFloats(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Double array variant of the exec, read, dispose sequence.
     */
    public static double[] execAndGetDoubles(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResDoubles(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Returns a plain Object array, which corresponds to the OBJECTS type code in ASysType.
     */
    public static Object[] execAndGetObjects(
        ASysEnv aSys,
        ASysProc aSysProc,
        String resName)
        throws ASysException
    {
        if (aSysProc == null) {
            throw eNullArgs("aSysProc");
        }
        try {
            if (aSys == null) {
                throw eNullArgs("aSys");
            }
            aSysProc.exec();
            return aSysProc.getResObjects(resName);
        } finally {
            aSysProc.dispose();
        }
    }

    /**
     * Builds the exception for a null argument but does not throw it; callers throw the result.
     * Every method here shares the same key and the code -1, and the detail wraps argName in
     * argument tags, so exec(env, null) yields the detail <argument>aSysProc</argument>.
     */
    private static final ASysException eNullArgs(String argName) {
        return new ASysException("ASysProcTools.nullArgumentAtExecAndGetXXX", -1,
            "<argument>" + argName + "</argument>");
    }
}
