package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AFourier (called through
// tornetro.lib.AFourier): Fourier, sine and cosine transforms, correlations and convolutions, by
// their definitions (a plain radix-2 FFT where a length is a power of two, else the direct sum).
// Arrays are row-major, n1 the slowest index; complex data alternate real and imaginary parts; byte
// data are levels 0..255. A "3" transform of real data keeps, for each (i1, i2), the frequencies
// 0..n3/2-1 of the last index as (re, im) pairs in place of the n3 values, followed by the n1*n2
// pairs of frequency n3/2; the rest follows from F(-k) = conj F(k).

import s7stub.CoreSupport;
import s7stub.Env;
import s7stub.Info;
import tornetro.ASysException;

public class AFourier {

    // the transform

    /** In place: x[k] = sum over j of x[j] e^(sign 2 pi i j k / n), along every axis of dims. */
    static void transform(double[] re, double[] im, int[] dims, int sign) {
        int stride = re.length;
        for (int axis = 0; axis < dims.length; axis++) {
            int n = dims[axis];
            stride /= n;
            double[] r = new double[n], m = new double[n];
            for (int start = 0; start < re.length; start++) {
                if (start / stride % n != 0)
                    continue;
                for (int j = 0; j < n; j++) {
                    r[j] = re[start + j * stride];
                    m[j] = im[start + j * stride];
                }
                transform(r, m, sign);
                for (int j = 0; j < n; j++) {
                    re[start + j * stride] = r[j];
                    im[start + j * stride] = m[j];
                }
            }
        }
    }

    private static void transform(double[] re, double[] im, int sign) {
        int n = re.length;
        if (n < 2)
            return;
        if ((n & (n - 1)) == 0) {
            fft(re, im, sign);
            return;
        }
        double[] r = new double[n], m = new double[n];
        for (int k = 0; k < n; k++)
            for (int j = 0; j < n; j++) {
                double a = sign * 2 * Math.PI * ((long)j * k % n) / n;
                r[k] += re[j] * Math.cos(a) - im[j] * Math.sin(a);
                m[k] += re[j] * Math.sin(a) + im[j] * Math.cos(a);
            }
        System.arraycopy(r, 0, re, 0, n);
        System.arraycopy(m, 0, im, 0, n);
    }

    private static void fft(double[] re, double[] im, int sign) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1)
                j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double a = sign * 2 * Math.PI / len;
            for (int i = 0; i < n; i += len)
                for (int j = 0; j < len / 2; j++) {
                    double c = Math.cos(a * j), s = Math.sin(a * j);
                    int p = i + j, q = i + j + len / 2;
                    double xr = re[q] * c - im[q] * s, xi = re[q] * s + im[q] * c;
                    re[q] = re[p] - xr;
                    im[q] = im[p] - xi;
                    re[p] += xr;
                    im[p] += xi;
                }
        }
    }

    // arguments and results

    private static int sign(Env call) {
        return call.intArg("sign") < 0 ? -1 : 1;
    }

    private static int[] dims3(Env call) {
        int[] dims = {call.intArg("n1"), call.intArg("n2"), call.intArg("n3")};
        if (dims[0] < 1 || dims[1] < 1 || dims[2] < 1)
            throw new ASysException("AFourier.invalidSizes",
                "<n1>" + dims[0] + "</n1><n2>" + dims[1] + "</n2><n3>" + dims[2] + "</n3>");
        return dims;
    }

    /** A real array argument of the given length (any length when n is -1); bytes are levels. */
    private static double[] data(Env call, String name, int n, boolean bytes) {
        double[] result;
        if (bytes) {
            byte[] b = CoreSupport.bytesArg(call, name);
            result = b == null ? null : new double[b.length];
            for (int i = 0; b != null && i < b.length; i++)
                result[i] = b[i] & 0xFF;
        } else
            result = CoreSupport.doublesArg(call, name);
        if (result == null || n >= 0 && result.length != n)
            throw new ASysException("AFourier.invalidLength", "<argument>" + name + "</argument><length>"
                + (result == null ? "null" : "" + result.length) + "</length><expected>" + n + "</expected>");
        return result;
    }

    private static void doubles(Env call, double[] result) {
        call.result("Double[]", result);
    }

    private static int size(int[] dims) {
        return dims[0] * dims[1] * dims[2];
    }

    // complex and real transforms

    /** Complex data: x[k] = scaling sum over j of x[j] e^(sign 2 pi i j k / n). */
    @Info("Double[] data, Byte sign, Double scaling -> Double[] result")
    public static void transformReImDouble(Env call) {
        double[] data = data(call, "data", -1, false);
        int n = data.length / 2;
        double[] re = new double[n], im = new double[n];
        for (int j = 0; j < n; j++) {
            re[j] = data[2 * j];
            im[j] = data[2 * j + 1];
        }
        transform(re, im, sign(call));
        double scaling = call.doubleArg("scaling");
        double[] result = new double[2 * n];
        for (int k = 0; k < n; k++) {
            result[2 * k] = re[k] * scaling;
            result[2 * k + 1] = im[k] * scaling;
        }
        doubles(call, result);
    }

    /**
     * Sign 1: n real values to their transform F[k] = scaling sum x[j] e^(2 pi i j k / n), packed as
     * F[0], F[n/2] (both real), then re and im of F[1] .. F[n/2-1]. Sign -1: such a packed spectrum
     * back to n real values scaling sum F[k] e^(-2 pi i j k / n) (all n frequencies).
     */
    @Info("Double[] data, Byte sign, Double scaling -> Double[] result")
    public static void transformReDouble(Env call) {
        double[] data = data(call, "data", -1, false);
        int n = data.length, sign = sign(call);
        double scaling = call.doubleArg("scaling");
        if (n % 2 != 0)
            throw new ASysException("AFourier.invalidLength", "<length>" + n + "</length>");
        double[] re = new double[n], im = new double[n], result = new double[n];
        if (sign > 0) {
            System.arraycopy(data, 0, re, 0, n);
            transform(re, im, 1);
            result[0] = re[0];
            result[1] = re[n / 2];
            for (int k = 1; k < n / 2; k++) {
                result[2 * k] = re[k];
                result[2 * k + 1] = im[k];
            }
        } else {
            re[0] = data[0];
            re[n / 2] = data[1];
            for (int k = 1; k < n / 2; k++) {
                re[k] = re[n - k] = data[2 * k];
                im[k] = data[2 * k + 1];
                im[n - k] = -data[2 * k + 1];
            }
            transform(re, im, -1);
            System.arraycopy(re, 0, result, 0, n);
        }
        for (int i = 0; i < n; i++)
            result[i] *= scaling;
        doubles(call, result);
    }

    /** Complex data of the given dimensions, exponent sign as given, not scaled. */
    @Info("Int[] dimensions, Double[] data, Byte sign -> Double[] result")
    public static void transformNReImDouble(Env call) {
        int[] dims = CoreSupport.intsArg(call, "dimensions");
        int n = 1;
        for (int i = 0; dims != null && i < dims.length; i++)
            n *= dims[i];
        if (dims == null || dims.length == 0 || n < 1)
            throw new ASysException("AFourier.invalidSizes", "");
        double[] data = data(call, "data", 2 * n, false);
        double[] re = new double[n], im = new double[n];
        for (int j = 0; j < n; j++) {
            re[j] = data[2 * j];
            im[j] = data[2 * j + 1];
        }
        transform(re, im, dims, sign(call));
        double[] result = new double[2 * n];
        for (int k = 0; k < n; k++) {
            result[2 * k] = re[k];
            result[2 * k + 1] = im[k];
        }
        doubles(call, result);
    }

    /** The packed forward transform (exponent -1, not scaled) of real n1 x n2 x n3 data. */
    private static double[] forward3(int[] dims, double[] data) {
        if (dims[2] % 2 != 0)
            throw new ASysException("AFourier.invalidSizes", "<n3>" + dims[2] + "</n3>");
        int n = size(dims), n3 = dims[2];
        double[] re = data.clone(), im = new double[n];
        transform(re, im, dims, -1);
        double[] result = new double[n + 2 * dims[0] * dims[1]];
        for (int line = 0; line < dims[0] * dims[1]; line++) {
            for (int k = 0; k < n3 / 2; k++) {
                result[line * n3 + 2 * k] = re[line * n3 + k];
                result[line * n3 + 2 * k + 1] = im[line * n3 + k];
            }
            result[n + 2 * line] = re[line * n3 + n3 / 2];
            result[n + 2 * line + 1] = im[line * n3 + n3 / 2];
        }
        return result;
    }

    /** The real data (1/n of the exponent +1 transform) of a packed spectrum. */
    private static double[] back3(int[] dims, double[] freq) {
        int n = size(dims), n1 = dims[0], n2 = dims[1], n3 = dims[2];
        if (n3 % 2 != 0 || freq.length != n + 2 * n1 * n2)
            throw new ASysException("AFourier.invalidLength", "<length>" + freq.length + "</length><expected>"
                + (n + 2 * n1 * n2) + "</expected>");
        double[] re = new double[n], im = new double[n];
        for (int i1 = 0; i1 < n1; i1++)
            for (int i2 = 0; i2 < n2; i2++) {
                int line = i1 * n2 + i2;
                for (int k = 0; k < n3 / 2; k++) {
                    re[line * n3 + k] = freq[line * n3 + 2 * k];
                    im[line * n3 + k] = freq[line * n3 + 2 * k + 1];
                }
                re[line * n3 + n3 / 2] = freq[n + 2 * line];
                im[line * n3 + n3 / 2] = freq[n + 2 * line + 1];
                int mirror = (n1 - i1) % n1 * n2 + (n2 - i2) % n2;
                for (int k = n3 / 2 + 1; k < n3; k++) {
                    re[line * n3 + k] = freq[mirror * n3 + 2 * (n3 - k)];
                    im[line * n3 + k] = -freq[mirror * n3 + 2 * (n3 - k) + 1];
                }
            }
        transform(re, im, dims, 1);
        for (int i = 0; i < n; i++)
            re[i] /= n;
        return re;
    }

    @Info("Int n1, Int n2, Int n3, Double[] data -> Double[] result")
    public static void transformF3ReDouble(Env call) {
        int[] dims = dims3(call);
        doubles(call, forward3(dims, data(call, "data", size(dims), false)));
    }

    @Info("Int n1, Int n2, Int n3, Byte[] data -> Double[] result")
    public static void transformF3ReByte(Env call) {
        int[] dims = dims3(call);
        doubles(call, forward3(dims, data(call, "data", size(dims), true)));
    }

    @Info("Int n1, Int n2, Int n3, Double[] freq -> Double[] result")
    public static void transformB3ReDouble(Env call) {
        doubles(call, back3(dims3(call), data(call, "freq", -1, false)));
    }

    /** The data rounded and cut to levels 0..255. */
    @Info("Int n1, Int n2, Int n3, Double[] freq -> Byte[] result")
    public static void transformB3ReByte(Env call) {
        double[] data = back3(dims3(call), data(call, "freq", -1, false));
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            result[i] = (byte)Math.max(0, Math.min(255, Math.round(data[i])));
        call.result("Byte[]", result);
    }

    // sine and cosine transforms; sign -1 gives the inverse

    /** F[k] = sum j = 1 .. n-1 of x[j] sin(pi j k / n) (x[0] taken as 0); the inverse has 2/n. */
    @Info("Double[] data, Byte sign -> Double[] result")
    public static void sinTransformReDouble(Env call) {
        double[] x = data(call, "data", -1, false);
        int n = x.length;
        double[] result = new double[n];
        for (int k = 1; k < n; k++)
            for (int j = 1; j < n; j++)
                result[k] += x[j] * Math.sin(Math.PI * ((long)j * k % (2L * n)) / n);
        scale(result, sign(call) < 0 ? 2.0 / n : 1);
        doubles(call, result);
    }

    /**
     * For N + 1 values: F[k] = (x[0] + (-1)^k x[N]) / 2 + sum j = 1 .. N-1 of x[j] cos(pi j k / N);
     * the inverse has 2/N.
     */
    @Info("Double[] data, Byte sign -> Double[] result")
    public static void cosTransformReDouble(Env call) {
        double[] x = data(call, "data", -1, false);
        int n = x.length - 1;
        if (n < 1)
            throw new ASysException("AFourier.invalidLength", "<length>" + x.length + "</length>");
        double[] result = new double[n + 1];
        for (int k = 0; k <= n; k++) {
            result[k] = (x[0] + (k % 2 == 0 ? x[n] : -x[n])) / 2;
            for (int j = 1; j < n; j++)
                result[k] += x[j] * Math.cos(Math.PI * ((long)j * k % (2L * n)) / n);
        }
        scale(result, sign(call) < 0 ? 2.0 / n : 1);
        doubles(call, result);
    }

    /**
     * The staggered cosine transform F[k] = sum j = 0 .. n-1 of x[j] cos(pi k (j + 1/2) / n); sign -1
     * gives its inverse x[j] = 2/n (F[0] / 2 + sum k = 1 .. n-1 of F[k] cos(pi k (j + 1/2) / n)).
     */
    @Info("Double[] data, Byte sign -> Double[] result")
    public static void scosTransformReDouble(Env call) {
        double[] x = data(call, "data", -1, false);
        int n = x.length;
        double[] result = new double[n];
        boolean inverse = sign(call) < 0;
        for (int a = 0; a < n; a++)
            for (int b = 0; b < n; b++) {
                int j = inverse ? a : b, k = inverse ? b : a;
                double c = Math.cos(Math.PI * k * (j + 0.5) / n);
                result[a] += inverse ? (k == 0 ? x[b] / 2 : x[b]) * c : x[b] * c;
            }
        scale(result, inverse ? 2.0 / n : 1);
        doubles(call, result);
    }

    private static void scale(double[] a, double factor) {
        for (int i = 0; i < a.length; i++)
            a[i] *= factor;
    }

    // correlations and convolutions, cyclic

    /** c[k] = sum over j of a[j + k] b[j] (indices cyclic, per axis). */
    private static double[] correlation(int[] dims, double[] a, double[] b) {
        return product(dims, a, b, -1);
    }

    /** c[k] = sum over j of a[k - j] b[j] (indices cyclic, per axis). */
    private static double[] convolution(int[] dims, double[] a, double[] b) {
        return product(dims, a, b, 1);
    }

    /** The back transform of A B (conj B when conj is -1), over n. */
    private static double[] product(int[] dims, double[] a, double[] b, int conj) {
        int n = a.length;
        double[] ar = a.clone(), ai = new double[n], br = b.clone(), bi = new double[n];
        transform(ar, ai, dims, -1);
        transform(br, bi, dims, -1);
        double[] re = new double[n], im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = ar[i] * br[i] - ai[i] * conj * bi[i];
            im[i] = ar[i] * conj * bi[i] + ai[i] * br[i];
        }
        transform(re, im, dims, 1);
        scale(re, 1.0 / n);
        return re;
    }

    @Info("Double[] data1, Double[] data2 -> Double[] result")
    public static void correlationReDouble(Env call) {
        double[] a = data(call, "data1", -1, false);
        doubles(call, correlation(new int[] {a.length}, a, data(call, "data2", a.length, false)));
    }

    @Info("Byte[] data1, Byte[] data2 -> Double[] result")
    public static void correlationReByte(Env call) {
        double[] a = data(call, "data1", -1, true);
        doubles(call, correlation(new int[] {a.length}, a, data(call, "data2", a.length, true)));
    }

    /**
     * Sign 1: the cyclic convolution of data with the response (m values, m at most n, zero lag
     * first, positive lags next and negative lags at the end); sign -1 undoes it (deconvolution).
     */
    @Info("Double[] data, Double[] response, Byte sign -> Double[] result")
    public static void convolutionReDouble(Env call) {
        double[] data = data(call, "data", -1, false);
        double[] response = data(call, "response", -1, false);
        int n = data.length, m = response.length;
        if (m > n)
            throw new ASysException("AFourier.invalidLength", "<response>" + m + "</response><data>" + n + "</data>");
        double[] r = new double[n];
        for (int j = 0; j < m; j++)
            r[j <= m / 2 ? j : n - (m - j)] = response[j];
        int[] dims = {n};
        if (sign(call) > 0) {
            doubles(call, convolution(dims, data, r));
            return;
        }
        double[] dr = data.clone(), di = new double[n], rr = r, ri = new double[n];
        transform(dr, di, dims, -1);
        transform(rr, ri, dims, -1);
        double[] re = new double[n], im = new double[n];
        for (int i = 0; i < n; i++) {
            double d = rr[i] * rr[i] + ri[i] * ri[i];
            if (d == 0)
                throw new ASysException("AFourier.deconvolutionSingular", "<frequency>" + i + "</frequency>");
            re[i] = (dr[i] * rr[i] + di[i] * ri[i]) / d;
            im[i] = (di[i] * rr[i] - dr[i] * ri[i]) / d;
        }
        transform(re, im, dims, 1);
        scale(re, 1.0 / n);
        doubles(call, re);
    }

    @Info("Int n1, Int n2, Int n3, Double[] data1, Double[] data2 -> Double[] result")
    public static void correlation3ReDouble(Env call) {
        int[] dims = dims3(call);
        doubles(call, correlation(dims, data(call, "data1", size(dims), false), data(call, "data2", size(dims), false)));
    }

    @Info("Int n1, Int n2, Int n3, Byte[] data1, Byte[] data2 -> Double[] result")
    public static void correlation3ReByte(Env call) {
        int[] dims = dims3(call);
        doubles(call, correlation(dims, data(call, "data1", size(dims), true), data(call, "data2", size(dims), true)));
    }

    @Info("Int n1, Int n2, Int n3, Double[] data1, Double[] data2 -> Double[] result")
    public static void convolution3ReDouble(Env call) {
        int[] dims = dims3(call);
        doubles(call, convolution(dims, data(call, "data1", size(dims), false), data(call, "data2", size(dims), false)));
    }

    @Info("Int n1, Int n2, Int n3, Byte[] data1, Byte[] data2 -> Double[] result")
    public static void convolution3ReByte(Env call) {
        int[] dims = dims3(call);
        doubles(call, convolution(dims, data(call, "data1", size(dims), true), data(call, "data2", size(dims), true)));
    }

    /** c[k] = sum over j of x[j + k] x[j]: zero shift at index 0. */
    @Info("Int n1, Int n2, Int n3, Double[] data -> Double[] result")
    public static void autoCorrelation3ReDouble(Env call) {
        int[] dims = dims3(call);
        double[] x = data(call, "data", size(dims), false);
        doubles(call, correlation(dims, x, x));
    }

    @Info("Int n1, Int n2, Int n3, Byte[] data -> Double[] result")
    public static void autoCorrelation3ReByte(Env call) {
        int[] dims = dims3(call);
        double[] x = data(call, "data", size(dims), true);
        doubles(call, correlation(dims, x, x));
    }

    /** The position (i1, i2, i3) of the largest value of correlation3 of data1 and data2. */
    private static void maxPos(Env call, boolean bytes) {
        int[] dims = dims3(call);
        double[] c = correlation(dims, data(call, "data1", size(dims), bytes), data(call, "data2", size(dims), bytes));
        int best = 0;
        for (int i = 1; i < c.length; i++)
            if (c[i] > c[best])
                best = i;
        call.result("Int[]", new int[] {best / (dims[1] * dims[2]), best / dims[2] % dims[1], best % dims[2]});
    }

    @Info("Int n1, Int n2, Int n3, Double[] data1, Double[] data2 -> Int[] result")
    public static void getMaxPosCorrelation3ReDouble(Env call) {
        maxPos(call, false);
    }

    @Info("Int n1, Int n2, Int n3, Byte[] data1, Byte[] data2 -> Int[] result")
    public static void getMaxPosCorrelation3ReByte(Env call) {
        maxPos(call, true);
    }
}
