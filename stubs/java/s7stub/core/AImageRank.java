package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageRank (rank morphology),
// with the arguments tornetro.lib.AImageRank passes. level is the rank fraction: a dilation at
// level takes the value at that fraction of the sorted neighbourhood (level 1: the maximum), an
// erosion at 1 - level (level 1: the minimum). Only the neighbours whose values lie within the
// bound images imageL..imageH at the pixel take part (a missing bound does not limit); a pixel with
// no such neighbour keeps its value. The operations whose meaning no caller shows raise
// System.ProcNotImplemented.

import java.util.Arrays;

import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import s7stub.core.Patterns.Pattern;
import tornetro.ASysException;

public class AImageRank {
    private static final String PACK = "AImageRank";

    /** The local percentile over the pattern; callers give no imageB (and then no multiplier). */
    @Info("AImage image, String pattern, Float percentile, AImage imageB, Float multiplier -> AImage result")
    public static void stat(Env call) {
        if (call.image("imageB") != null)
            throw Patterns.notShown(PACK, "stat(imageB)");
        call.result(each(call, "stat", call.doubleArg("percentile"), false));
    }

    @Info("AImage image, String pattern, AImage imageB, Float multiplier -> AImage result")
    public static void rank(Env call) {
        throw Patterns.notShown(PACK, "rank");
    }

    /** The mean of the neighbours within the bounds; defaultIntensity where there is none. */
    @Info("AImage image, String pattern, Int defaultIntensity, AImage imageL, AImage imageH -> AImage result")
    public static void mean(Env call) {
        call.result(each(call, "mean", call.intArg("defaultIntensity"), true));
    }

    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void dilation(Env call) {
        call.result(each(call, "dilation", call.doubleArg("level"), true));
    }

    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void erosion(Env call) {
        call.result(each(call, "erosion", call.doubleArg("level"), true));
    }

    /** The erosion of the dilation, both at level. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void close(Env call) {
        call.result(each(call, "close", call.doubleArg("level"), true));
    }

    /** The dilation of the erosion, both at level. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void open(Env call) {
        call.result(each(call, "open", call.doubleArg("level"), true));
    }

    /** The statistic at level over the neighbours, each clipped into imageL..imageH at the pixel. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void cut(Env call) {
        call.result(each(call, "cut", call.doubleArg("level"), true));
    }

    /**
     * m + contrast * (f - m), m the statistic at level over the neighbours within the bounds
     * (defaultIntensity where there is none).
     */
    @Info("AImage image, String pattern, Float level, Float contrast, Int defaultIntensity, AImage imageL, AImage imageH -> AImage result")
    public static void localContrast(Env call) {
        call.result(each(call, "localContrast", call.doubleArg("level"), true));
    }

    /** f minus its erosion at level. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void gradientInt(Env call) {
        call.result(each(call, "gradientInt", call.doubleArg("level"), true));
    }

    /** The dilation at level minus f. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void gradientExt(Env call) {
        call.result(each(call, "gradientExt", call.doubleArg("level"), true));
    }

    /** The larger of gradientInt and gradientExt. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void gradientHigh(Env call) {
        call.result(each(call, "gradientHigh", call.doubleArg("level"), true));
    }

    /** The smaller of gradientInt and gradientExt. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void gradientLow(Env call) {
        call.result(each(call, "gradientLow", call.doubleArg("level"), true));
    }

    /** The dilation minus the erosion, both at level. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void gradientBeucher(Env call) {
        call.result(each(call, "gradientBeucher", call.doubleArg("level"), true));
    }

    /** The dilation or the erosion at level, whichever is nearer f (f on a tie). */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void rankIncDec(Env call) {
        call.result(each(call, "rankIncDec", call.doubleArg("level"), true));
    }

    /** max(f, the erosion of the dilation at level): the rank-min closing. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void closeRank(Env call) {
        call.result(each(call, "closeRank", call.doubleArg("level"), true));
    }

    /** min(f, the dilation of the erosion at level): the rank-max opening. */
    @Info("AImage image, String pattern, Float level, AImage imageL, AImage imageH -> AImage result")
    public static void openRank(Env call) {
        call.result(each(call, "openRank", call.doubleArg("level"), true));
    }

    /** The operation on every component, in the image's mode; bounds from the same component. */
    private static Img each(Env call, String op, double level, boolean bounded) {
        Img image = Pixels.image(call, PACK, "image");
        Pattern b = Patterns.parse(call.stringArg("pattern"));
        Img imageL = bounded ? bound(call, "imageL", image) : null;
        Img imageH = bounded ? bound(call, "imageH", image) : null;
        Img result = image.copy(image.mode);
        int w = image.width, h = image.height;
        for (int k = 0; k < image.data.length; k++) {
            int[] f = Patterns.plane(image, k);
            int[] lo = imageL == null ? null : Patterns.plane(imageL, Math.min(k, imageL.data.length - 1));
            int[] hi = imageH == null ? null : Patterns.plane(imageH, Math.min(k, imageH.data.length - 1));
            int[] r;
            if (op.equals("stat"))
                r = rank(f, w, h, b, 1, level, null, null);
            else if (op.equals("mean"))
                r = mean(f, w, h, b, (int)level, lo, hi);
            else if (op.equals("dilation"))
                r = rank(f, w, h, b, -1, level, lo, hi);
            else if (op.equals("erosion"))
                r = rank(f, w, h, b, 1, 1 - level, lo, hi);
            else if (op.equals("open"))
                r = rank(rank(f, w, h, b, 1, 1 - level, lo, hi), w, h, b, -1, level, lo, hi);
            else if (op.equals("close"))
                r = rank(rank(f, w, h, b, -1, level, lo, hi), w, h, b, 1, 1 - level, lo, hi);
            else if (op.equals("cut")) {
                r = rank(f, w, h, b, 1, level, null, null);
                // clipping each neighbour is monotone, so it clips the statistic
                for (int i = 0; lo != null && i < r.length; i++)
                    r[i] = Math.max(r[i], lo[i]);
                for (int i = 0; hi != null && i < r.length; i++)
                    r[i] = Math.min(r[i], hi[i]);
            } else if (op.equals("localContrast")) {
                r = rank(f, w, h, b, 1, level, lo, hi, call.intArg("defaultIntensity"));
                double contrast = call.doubleArg("contrast");
                for (int i = 0; i < r.length; i++)
                    r[i] = (int)Math.round(r[i] + contrast * (f[i] - r[i]));
            } else if (op.equals("openRank") || op.equals("closeRank")) {
                boolean open = op.equals("openRank");
                r = open ? Patterns.extremum(rank(f, w, h, b, 1, 1 - level, lo, hi), w, h, b, -1, true)
                    : Patterns.extremum(rank(f, w, h, b, -1, level, lo, hi), w, h, b, 1, false);
                for (int i = 0; i < r.length; i++)
                    r[i] = open ? Math.min(f[i], r[i]) : Math.max(f[i], r[i]);
            } else {
                int[] d = op.equals("gradientInt") ? f : rank(f, w, h, b, -1, level, lo, hi);
                int[] e = op.equals("gradientExt") ? f : rank(f, w, h, b, 1, 1 - level, lo, hi);
                r = new int[f.length];
                for (int i = 0; i < r.length; i++)
                    if (op.equals("gradientHigh"))
                        r[i] = Math.max(f[i] - e[i], d[i] - f[i]);
                    else if (op.equals("gradientLow"))
                        r[i] = Math.min(f[i] - e[i], d[i] - f[i]);
                    else if (op.equals("rankIncDec")) {
                        int up = Math.abs(d[i] - f[i]), down = Math.abs(f[i] - e[i]);
                        r[i] = up < down ? d[i] : down < up ? e[i] : f[i];
                    } else
                        r[i] = d[i] - e[i];
            }
            Patterns.put(result, k, r);
        }
        return result;
    }

    /** A bound image argument, null when not given; it must have the image's sizes. */
    private static Img bound(Env call, String name, Img image) {
        Img result = call.image(name);
        if (result != null && (result.width != image.width || result.height != image.height))
            throw new ASysException("AImage.differentSizes", "<image>" + image.width + "x" + image.height
                + "</image><" + name + ">" + result.width + "x" + result.height + "</" + name + ">");
        return result;
    }

    private static int[] rank(int[] f, int w, int h, Pattern b, int sign, double level, int[] lo, int[] hi) {
        return rank(f, w, h, b, sign, level, lo, hi, -1);
    }

    /**
     * At each pixel, the value at fraction level (0: the smallest, 1: the largest) of the sorted
     * values f(x + sign*b) that lie in the image and within lo..hi at the pixel; where there is
     * none, none (-1: the pixel's own value).
     */
    private static int[] rank(int[] f, int w, int h, Pattern b, int sign, double level, int[] lo, int[] hi,
        int none)
    {
        int[] r = new int[f.length];
        int[] values = new int[b.dx.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = y * w + x;
                int n = neighbours(f, w, h, b, sign, x, y, lo == null ? 0 : lo[p], hi == null ? 255 : hi[p], values);
                if (n == 0) {
                    r[p] = none < 0 ? f[p] : none;
                    continue;
                }
                Arrays.sort(values, 0, n);
                r[p] = values[Math.max(0, Math.min(n - 1, (int)Math.round(level * (n - 1))))];
            }
        return r;
    }

    private static int[] mean(int[] f, int w, int h, Pattern b, int defaultIntensity, int[] lo, int[] hi) {
        int[] r = new int[f.length];
        int[] values = new int[b.dx.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = y * w + x;
                int n = neighbours(f, w, h, b, 1, x, y, lo == null ? 0 : lo[p], hi == null ? 255 : hi[p], values);
                long sum = 0;
                for (int i = 0; i < n; i++)
                    sum += values[i];
                r[p] = n == 0 ? defaultIntensity : (int)Math.round(sum / (double)n);
            }
        return r;
    }

    /** The values f(x + sign*b) in the image and within lo..hi into values; their count. */
    private static int neighbours(int[] f, int w, int h, Pattern b, int sign, int x, int y, int lo, int hi,
        int[] values)
    {
        int n = 0;
        for (int i = 0; i < b.dx.length; i++) {
            int xx = x + sign * b.dx[i], yy = y + sign * b.dy[i];
            if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                int v = f[yy * w + xx];
                if (v >= lo && v <= hi)
                    values[n++] = v;
            }
        }
        return n;
    }
}
