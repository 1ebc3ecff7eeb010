/*
 * Performs no numeric work in Java. Each overload without an ASysEnv fetches the shared
 * environment from ASystem.getEnv() and forwards to the overload that takes one. That overload
 * creates a procedure named "AFourier." plus its own method name, sets named arguments on it, and
 * runs it through ASysProcTools, returning the output stored under "result". The procedure names
 * and argument keys are the whole contract with the procedure's implementation, so renaming a
 * method or key here changes which procedure runs or what it receives.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 * <p>Implements Fourier transforms with FFT and related tasks:
 * convolution, calculation of the shift between images etc.</p>
 */
public class AFourier {

    /**
     * Forwards with the environment from ASystem.getEnv(). Every overload down to
     * getMaxPosCorrelation3ReByte follows this same pattern, so its behavior depends on the
     * current global environment.
     */
    public static double[] transformReImDouble(
        double[] Data, byte Sign, double Scaling)
    {
        return transformReImDouble(ASystem.getEnv(), Data, Sign, Scaling);
    }

    public static double[] transformReDouble(
        double[] Data, byte Sign, double Scaling)
    {
        return transformReDouble(ASystem.getEnv(), Data, Sign, Scaling);
    }

    /**
     * Sends the shape as an int array, unlike the 3-D methods, which pass n1, n2 and n3
     * separately.
     */
    public static double[] transformNReImDouble(
        int[] Dimensions, double[] Data, byte Sign)
    {
        return transformNReImDouble(ASystem.getEnv(), Dimensions, Data, Sign);
    }


    /**
     * The forward and backward 3-D transforms return doubles for both the double and byte inputs.
     * transformB3ReByte is the one exception, returning bytes.
     */
    public static double[] transformF3ReDouble(
        int n1, int n2, int n3,
        double[] Data)
    {
        return transformF3ReDouble(ASystem.getEnv(), n1, n2, n3, Data);
    }

    public static double[] transformF3ReByte(
        int n1, int n2, int n3,
        byte[] Data)
    {
        return transformF3ReByte(ASystem.getEnv(), n1, n2, n3, Data);
    }

    public static double[] transformB3ReDouble(
        int n1, int n2, int n3,
        double[] Freq)
    {
        return transformB3ReDouble(ASystem.getEnv(), n1, n2, n3, Freq);
    }

    /**
     * This is the only wrapper whose result is a byte array; it is read with execAndGetBytes
     * rather than execAndGetDoubles.
     */
    public static byte[] transformB3ReByte(
        int n1, int n2, int n3,
        double[] Freq)
    {
        return transformB3ReByte(ASystem.getEnv(), n1, n2, n3, Freq);
    }


    /**
     * The sine, cosine and scos transforms take a sign but no scaling, unlike transformReImDouble
     * and transformReDouble.
     */
    public static double[] sinTransformReDouble(
        double[] Data, byte Sign)
    {
        return sinTransformReDouble(ASystem.getEnv(), Data, Sign);
    }

    public static double[] cosTransformReDouble(
        double[] Data, byte Sign)
    {
        return cosTransformReDouble(ASystem.getEnv(), Data, Sign);
    }

    public static double[] scosTransformReDouble(
        double[] Data, byte Sign)
    {
        return scosTransformReDouble(ASystem.getEnv(), Data, Sign);
    }

    /**
     * Both inputs go to the procedure as-is. No length check between Data1 and Data2 happens on
     * the Java side.
     */
    public static double[] correlationReDouble(
        double[] Data1, double[] Data2)
    {
        return correlationReDouble(ASystem.getEnv(), Data1, Data2);
    }

    public static double[] correlationReByte(
        byte[] Data1, byte[] Data2)
    {
        return correlationReByte(ASystem.getEnv(), Data1, Data2);
    }

    /**
     * This is the only 1-D operation that sends a second array together with a sign.
     */
    public static double[] convolutionReDouble(
        double[] Data, double[] Response, byte Sign)
    {
        return convolutionReDouble(ASystem.getEnv(), Data, Response, Sign);
    }


    public static double[] correlation3ReDouble(
        int n1, int n2, int n3,
        double[] Data1, double[] Data2)
    {
        return correlation3ReDouble(ASystem.getEnv(), n1, n2, n3, Data1, Data2);
    }

    public static double[] correlation3ReByte(
        int n1, int n2, int n3,
        byte[] Data1, byte[] Data2)
    {
        return correlation3ReByte(ASystem.getEnv(), n1, n2, n3, Data1, Data2);
    }

    /**
     * The no-environment overload calls its arrays Data and Response, but the overload it calls
     * sends them under the keys "data1" and "data2".
     */
    public static double[] convolution3ReDouble(
        int n1, int n2, int n3,
        double[] Data, double[] Response)
    {
        return convolution3ReDouble(ASystem.getEnv(), n1, n2, n3, Data, Response);
    }

    public static double[] convolution3ReByte(
        int n1, int n2, int n3,
        byte[] Data, byte[] Response)
    {
        return convolution3ReByte(ASystem.getEnv(), n1, n2, n3, Data, Response);
    }

    public static double[] autoCorrelation3ReDouble(
        int n1, int n2, int n3,
        double[] Data)
    {
        return autoCorrelation3ReDouble(ASystem.getEnv(), n1, n2, n3, Data);
    }

    public static double[] autoCorrelation3ReByte(
        int n1, int n2, int n3,
        byte[] Data)
    {
        return autoCorrelation3ReByte(ASystem.getEnv(), n1, n2, n3, Data);
    }


    /**
     * Returns integer coordinates read with execAndGetInts, not a correlation array.
     */
    public static int[] getMaxPosCorrelation3ReDouble(
        int n1, int n2, int n3,
        double[] Data,
        double[] Image)
    {
        return getMaxPosCorrelation3ReDouble(ASystem.getEnv(), n1, n2, n3, Data, Image);
    }

    public static int[] getMaxPosCorrelation3ReByte(
        int n1, int n2, int n3,
        byte[] Data,
        byte[] Image)
    {
        return getMaxPosCorrelation3ReByte(ASystem.getEnv(), n1, n2, n3, Data, Image);
    }


    public static double[] transformReImDouble(
        ASysEnv env,
        double[] Data, byte Sign, double Scaling)
    {
        // The procedure name must equal "AFourier.transformReImDouble" exactly, because it is the
        // only link to the implementation.
        ASysProc proc = env.newProcedure("AFourier.transformReImDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        proc.setArgDouble("scaling", Scaling);
        // execAndGetDoubles runs the procedure with the given environment and returns the array
        // published under "result". Every double-returning wrapper here uses the same key.
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] transformReDouble(
        ASysEnv env,
        double[] Data, byte Sign, double Scaling)
    {
        // Sends the same three keys as transformReImDouble, "data", "sign" and "scaling". Only the
        // procedure name differs.
        ASysProc proc = env.newProcedure("AFourier.transformReDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        proc.setArgDouble("scaling", Scaling);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] transformNReImDouble(
        ASysEnv env,
        int[] Dimensions, double[] Data, byte Sign)
    {
        // Dimensions is sent under "dimensions" and Data under "data". Nothing here checks that
        // the product of the dimensions matches Data.length.
        ASysProc proc = env.newProcedure("AFourier.transformNReImDouble");
        proc.setArgInts("dimensions", Dimensions);
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }


    public static double[] transformF3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Data)
    {
        // n1, n2 and n3 are set as three separate int arguments before the data. No check on the
        // Java side ties Data.length to n1*n2*n3, for example 8*8*8 = 512.
        ASysProc proc = env.newProcedure("AFourier.transformF3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("data", Data);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] transformF3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        byte[] Data)
    {
        // Byte input is sent with setArgBytes, but the result is still read as doubles.
        ASysProc proc = env.newProcedure("AFourier.transformF3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgBytes("data", Data);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] transformB3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Freq)
    {
        // The backward transforms send their input under the key "freq", not "data". A procedure
        // that reads "data" would not find it.
        ASysProc proc = env.newProcedure("AFourier.transformB3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("freq", Freq);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static byte[] transformB3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Freq)
    {
        // Reads the result with execAndGetBytes. This is the only 3-D transform returning byte[].
        ASysProc proc = env.newProcedure("AFourier.transformB3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("freq", Freq);
        return ASysProcTools.execAndGetBytes(env, proc, "result");
    }


    public static double[] sinTransformReDouble(
        ASysEnv env,
        double[] Data, byte Sign)
    {
        // Sends only "data" and "sign"; there is no "scaling" key, unlike transformReDouble.
        ASysProc proc = env.newProcedure("AFourier.sinTransformReDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] cosTransformReDouble(
        ASysEnv env,
        double[] Data, byte Sign)
    {
        // Uses the same keys as sinTransformReDouble; only the procedure name differs.
        ASysProc proc = env.newProcedure("AFourier.cosTransformReDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] scosTransformReDouble(
        ASysEnv env,
        double[] Data, byte Sign)
    {
        // Uses the same keys as the sine and cosine variants, under its own procedure name.
        ASysProc proc = env.newProcedure("AFourier.scosTransformReDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgByte("sign", Sign);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] correlationReDouble(
        ASysEnv env,
        double[] Data1, double[] Data2)
    {
        // The two inputs go under "data1" and "data2" in the order given. Swapping the arguments
        // swaps the keys they are sent under.
        ASysProc proc = env.newProcedure("AFourier.correlationReDouble");
        proc.setArgDoubles("data1", Data1);
        proc.setArgDoubles("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] correlationReByte(
        ASysEnv env,
        byte[] Data1, byte[] Data2)
    {
        // The byte variant uses the same keys as correlationReDouble but sends them with
        // setArgBytes. The result is still doubles.
        ASysProc proc = env.newProcedure("AFourier.correlationReByte");
        proc.setArgBytes("data1", Data1);
        proc.setArgBytes("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] convolutionReDouble(
        ASysEnv env,
        double[] Data, double[] Response, byte Sign)
    {
        // The 1-D convolution uses the keys "data" and "response", unlike the 3-D convolution,
        // which uses "data1" and "data2".
        ASysProc proc = env.newProcedure("AFourier.convolutionReDouble");
        proc.setArgDoubles("data", Data);
        proc.setArgDoubles("response", Response);
        proc.setArgByte("sign", Sign);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }


    public static double[] correlation3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Data1, double[] Data2)
    {
        // Sends the three sizes first, then the two arrays under "data1" and "data2".
        ASysProc proc = env.newProcedure("AFourier.correlation3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("data1", Data1);
        proc.setArgDoubles("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] correlation3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        byte[] Data1, byte[] Data2)
    {
        // Byte inputs are sent with setArgBytes, while the result is read as doubles, as for the
        // 1-D byte correlation.
        ASysProc proc = env.newProcedure("AFourier.correlation3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgBytes("data1", Data1);
        proc.setArgBytes("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] convolution3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Data1, double[] Data2)
    {
        // The parameters here are Data1 and Data2 even though the forwarding overload passes Data
        // and Response. The keys sent are "data1" and "data2", and no sign argument is sent.
        ASysProc proc = env.newProcedure("AFourier.convolution3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("data1", Data1);
        proc.setArgDoubles("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] convolution3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        byte[] Data1, byte[] Data2)
    {
        // Sends the same keys as convolution3ReDouble, with the byte setter.
        ASysProc proc = env.newProcedure("AFourier.convolution3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgBytes("data1", Data1);
        proc.setArgBytes("data2", Data2);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] autoCorrelation3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Data)
    {
        // Takes one array under "data" plus the three sizes; there is no second input.
        ASysProc proc = env.newProcedure("AFourier.autoCorrelation3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("data", Data);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }

    public static double[] autoCorrelation3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        byte[] Data)
    {
        // Byte version of the same call, still returning doubles.
        ASysProc proc = env.newProcedure("AFourier.autoCorrelation3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgBytes("data", Data);
        return ASysProcTools.execAndGetDoubles(env, proc, "result");
    }


    public static int[] getMaxPosCorrelation3ReDouble(
        ASysEnv env,
        int n1, int n2, int n3,
        double[] Data,
        double[] Image)
    {
        // Data and Image are sent as "data1" and "data2". The int array under "result" is read
        // with execAndGetInts.
        ASysProc proc = env.newProcedure("AFourier.getMaxPosCorrelation3ReDouble");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgDoubles("data1", Data);
        proc.setArgDoubles("data2", Image);
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

    public static int[] getMaxPosCorrelation3ReByte(
        ASysEnv env,
        int n1, int n2, int n3,
        byte[] Data,
        byte[] Image)
    {
        // Same keys as the double version, sent with setArgBytes. The result is still ints.
        ASysProc proc = env.newProcedure("AFourier.getMaxPosCorrelation3ReByte");
        proc.setArgInt("n1", n1);
        proc.setArgInt("n2", n2);
        proc.setArgInt("n3", n3);
        proc.setArgBytes("data1", Data);
        proc.setArgBytes("data2", Image);
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

}
