package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageMorph (mathematical
// morphology), with the arguments tornetro.lib.AImageMorph passes. Each component is processed on
// its own; binary images stay binary (values 0 and 1). The operations whose meaning no caller
// shows raise System.ProcNotImplemented.

import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import s7stub.core.Patterns.Pattern;

public class AImageMorph {
    private static final String PACK = "AImageMorph";

    @Info("AImage image, String pattern -> AImage result")
    public static void dilation(Env call) {
        call.result(each(call, "dilation", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void erosion(Env call) {
        call.result(each(call, "erosion", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void open(Env call) {
        call.result(each(call, "open", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void close(Env call) {
        call.result(each(call, "close", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void dilationRel(Env call) {
        throw Patterns.notShown(PACK, "dilationRel");
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void erosionRel(Env call) {
        throw Patterns.notShown(PACK, "erosionRel");
    }

    /** One pass of thinning that keeps the particles' connectivity and their end points. */
    @Info("AImage image -> AImage result")
    public static void erosionCon(Env call) {
        call.result(thinning(call, false, false));
    }

    /** One pass of thinning that keeps the connectivity; end points go too. */
    @Info("AImage image -> AImage result")
    public static void erosionTopo(Env call) {
        call.result(thinning(call, true, false));
    }

    /** Thinning until nothing changes: lines one pixel wide, tails kept. */
    @Info("AImage image -> AImage result")
    public static void skeleton(Env call) {
        call.result(thinning(call, false, true));
    }

    /** Thinning with end points until nothing changes: loops around pores stay, tails go. */
    @Info("AImage image -> AImage result")
    public static void skeletonTopo(Env call) {
        call.result(thinning(call, true, true));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void aglomeration(Env call) {
        throw Patterns.notShown(PACK, "aglomeration");
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void deaglomeration(Env call) {
        throw Patterns.notShown(PACK, "deaglomeration");
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void gradientInt(Env call) {
        call.result(each(call, "gradientInt", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void gradientExt(Env call) {
        call.result(each(call, "gradientExt", false));
    }

    /** The larger of gradientInt and gradientExt. */
    @Info("AImage image, String pattern -> AImage result")
    public static void gradientHigh(Env call) {
        call.result(each(call, "gradientHigh", false));
    }

    /** The smaller of gradientInt and gradientExt. */
    @Info("AImage image, String pattern -> AImage result")
    public static void gradientLow(Env call) {
        call.result(each(call, "gradientLow", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void gradientBeucher(Env call) {
        call.result(each(call, "gradientBeucher", false));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void boundInt(Env call) {
        call.result(bound(call, "gradientInt"));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void boundExt(Env call) {
        call.result(bound(call, "gradientExt"));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void boundHigh(Env call) {
        call.result(bound(call, "gradientHigh"));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void boundLow(Env call) {
        call.result(bound(call, "gradientLow"));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void boundBeucher(Env call) {
        call.result(bound(call, "gradientBeucher"));
    }

    /** Bright details smaller than the pattern in every direction: f minus its opening by lines. */
    @Info("AImage image, String pattern -> AImage result")
    public static void peak(Env call) {
        call.result(each(call, "peak", false));
    }

    /** Dark details smaller than the pattern in every direction: the closing by lines minus f. */
    @Info("AImage image, String pattern -> AImage result")
    public static void crater(Env call) {
        call.result(each(call, "crater", false));
    }

    /** Bright details narrower than the pattern but as long: the opening by lines minus the opening. */
    @Info("AImage image, String pattern -> AImage result")
    public static void ridge(Env call) {
        call.result(each(call, "ridge", false));
    }

    /** Dark details narrower than the pattern but as long: the closing minus the closing by lines. */
    @Info("AImage image, String pattern -> AImage result")
    public static void valley(Env call) {
        call.result(each(call, "valley", false));
    }

    /** Removes whole bright particles that fit in the pattern: opening by reconstruction. */
    @Info("AImage image, String pattern -> AImage result")
    public static void sweep(Env call) {
        call.result(each(call, "sweep", false));
    }

    /** Removes whole dark particles (pores) that fit in the pattern: closing by reconstruction. */
    @Info("AImage image, String pattern -> AImage result")
    public static void fill(Env call) {
        call.result(each(call, "fill", false));
    }

    @Info("AImage image, String pattern -> AImage result")
    public static void equalization(Env call) {
        throw Patterns.notShown(PACK, "equalization");
    }

    /** The mean over the pattern, rounded. */
    @Info("AImage image, String pattern -> AImage result")
    public static void smooth(Env call) {
        call.result(each(call, "smooth", false));
    }

    /** The 3x3 kernels of KERNELS, edge pixels repeated. */
    @Info("AImage image -> AImage result")
    public static void lofilter1(Env call) {
        call.result(each(call, "lofilter1", false));
    }

    @Info("AImage image -> AImage result")
    public static void lofilter2(Env call) {
        call.result(each(call, "lofilter2", false));
    }

    @Info("AImage image -> AImage result")
    public static void lofilter3(Env call) {
        call.result(each(call, "lofilter3", false));
    }

    @Info("AImage image -> AImage result")
    public static void hifilter1(Env call) {
        call.result(each(call, "hifilter1", false));
    }

    @Info("AImage image -> AImage result")
    public static void hifilter2(Env call) {
        call.result(each(call, "hifilter2", false));
    }

    @Info("AImage image -> AImage result")
    public static void hifilter3(Env call) {
        call.result(each(call, "hifilter3", false));
    }

    /** The mean over the pattern minus f, plus 128 (binary input is taken as 0 and 255). */
    @Info("AImage image, String pattern -> AImage result")
    public static void arithLaplace(Env call) {
        call.result(each(call, "arithLaplace", true));
    }

    /** (dilation - f) - (f - erosion), plus 128 (binary input is taken as 0 and 255). */
    @Info("AImage image, String pattern -> AImage result")
    public static void morphLaplace(Env call) {
        call.result(each(call, "morphLaplace", true));
    }

    /** arithLaplace over the "rect w h" pattern Morph.streapFilter builds. */
    @Info("AImage image, String pattern -> AImage result")
    public static void streapFilter(Env call) {
        call.result(each(call, "arithLaplace", true));
    }

    /**
     * How many of the openings by the pattern taken 1, 2, ... times (n erosions, then n
     * dilations) in a row leave the pixel's value, at most the component's top.
     */
    @Info("AImage image, String pattern -> AImage result")
    public static void subgranulometry(Env call) {
        call.result(each(call, "subgranulometry", false));
    }

    @Info("AImage image, String pattern, Int parameter -> AImage result")
    public static void granulometry(Env call) {
        throw Patterns.notShown(PACK, "granulometry");
    }

    /**
     * low-pass 1 - 3, high-pass 1 - 3, weights in the order of the pixels of the pattern "rect 3 3";
     * the result is divided by their sum.
     */
    private static final int[][] KERNELS = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 2, 1, 1, 1, 1}, {1, 2, 1, 2, 4, 2, 1, 2, 1},
        {-1, -1, -1, -1, 9, -1, -1, -1, -1}, {0, -1, 0, -1, 5, -1, 0, -1, 0}, {1, -2, 1, -2, 5, -2, 1, -2, 1}
    };

    /** The operation on every component of the image, in the image's mode (s8 for grey with s1). */
    private static Img each(Env call, String op, boolean grey) {
        Img image = Pixels.image(call, PACK, "image");
        Pattern b = Patterns.parse(op.matches("(lo|hi)filter\\d") ? "rect 3 3" : call.stringArg("pattern"));
        if (grey && image.mode.equals("s1"))
            image = image.recolor("s8");
        Img result = image.copy(image.mode);
        for (int k = 0; k < image.data.length; k++) {
            int[] f = Patterns.plane(image, k);
            Patterns.put(result, k, op.equals("subgranulometry")
                ? subgranulometry(f, image.width, image.height, b, Pixels.top(image))
                : apply(op, f, image.width, image.height, b));
        }
        return result;
    }

    /**
     * The binary image of the pixels where a gradient of the grey image (binary as 0 and 255,
     * colour as Y8) is above parameter.
     */
    private static Img bound(Env call, String gradient) {
        Img image = Pixels.image(call, PACK, "image");
        Pattern b = Patterns.parse(call.stringArg("pattern"));
        int parameter = call.intArg("parameter");
        Img grey = image.data.length == 3 ? image.component("Y8") : image.recolor("s8");
        int[] g = apply(gradient, Patterns.plane(grey, 0), image.width, image.height, b);
        for (int i = 0; i < g.length; i++)
            g[i] = g[i] > parameter ? 1 : 0;
        Img result = image.copy("s1");
        Patterns.put(result, 0, g);
        return result;
    }

    private static int[] apply(String op, int[] f, int w, int h, Pattern b) {
        if (op.equals("dilation"))
            return Patterns.extremum(f, w, h, b, -1, true);
        if (op.equals("erosion"))
            return Patterns.extremum(f, w, h, b, 1, false);
        if (op.equals("open"))
            return Patterns.extremum(Patterns.extremum(f, w, h, b, 1, false), w, h, b, -1, true);
        if (op.equals("close"))
            return Patterns.extremum(Patterns.extremum(f, w, h, b, -1, true), w, h, b, 1, false);
        if (op.equals("gradientInt"))
            return sub(f, apply("erosion", f, w, h, b), 0);
        if (op.equals("gradientExt"))
            return sub(apply("dilation", f, w, h, b), f, 0);
        if (op.equals("gradientBeucher"))
            return sub(apply("dilation", f, w, h, b), apply("erosion", f, w, h, b), 0);
        if (op.equals("gradientHigh") || op.equals("gradientLow")) {
            int[] in = apply("gradientInt", f, w, h, b), ex = apply("gradientExt", f, w, h, b);
            for (int i = 0; i < in.length; i++)
                in[i] = op.equals("gradientHigh") ? Math.max(in[i], ex[i]) : Math.min(in[i], ex[i]);
            return in;
        }
        if (op.matches("(lo|hi)filter\\d"))
            return convolve(f, w, h, b, KERNELS[(op.startsWith("hi") ? 3 : 0) + op.charAt(8) - '1']);
        if (op.equals("peak"))
            return sub(f, lines(f, w, h, b, "open", true), 0);
        if (op.equals("crater"))
            return sub(lines(f, w, h, b, "close", false), f, 0);
        if (op.equals("ridge"))
            return sub(lines(f, w, h, b, "open", true), apply("open", f, w, h, b), 0);
        if (op.equals("valley"))
            return sub(apply("close", f, w, h, b), lines(f, w, h, b, "close", false), 0);
        if (op.equals("sweep"))
            return reconstruct(apply("open", f, w, h, b), f, w, h, true);
        if (op.equals("fill"))
            return reconstruct(apply("close", f, w, h, b), f, w, h, false);
        if (op.equals("smooth"))
            return mean(f, w, h, b);
        if (op.equals("arithLaplace"))
            return sub(mean(f, w, h, b), f, 128);
        // morphLaplace
        int[] d = apply("dilation", f, w, h, b), e = apply("erosion", f, w, h, b), r = new int[f.length];
        for (int i = 0; i < r.length; i++)
            r[i] = d[i] + e[i] - 2 * f[i] + 128;
        return r;
    }

    /** a - b + offset at each pixel. */
    private static int[] sub(int[] a, int[] b, int offset) {
        int[] r = new int[a.length];
        for (int i = 0; i < r.length; i++)
            r[i] = a[i] - b[i] + offset;
        return r;
    }

    private static int[] mean(int[] f, int w, int h, Pattern b) {
        int[] r = new int[f.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sum = 0, n = 0;
                for (int i = 0; i < b.dx.length; i++) {
                    int xx = x + b.dx[i], yy = y + b.dy[i];
                    if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                        sum += f[yy * w + xx];
                        n++;
                    }
                }
                r[y * w + x] = n == 0 ? f[y * w + x] : (int)Math.round(sum / (double)n);
            }
        return r;
    }

    /** The weighted sum of f over the pattern, edge pixels repeated, over the weights' sum, rounded. */
    private static int[] convolve(int[] f, int w, int h, Pattern b, int[] kernel) {
        int[] r = new int[f.length];
        int divisor = 0;
        for (int weight : kernel)
            divisor += weight;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int i = 0; i < b.dx.length; i++)
                    sum += kernel[i] * f[Math.max(0, Math.min(h - 1, y + b.dy[i])) * w
                        + Math.max(0, Math.min(w - 1, x + b.dx[i]))];
                r[y * w + x] = (int)Math.round(sum / (double)divisor);
            }
        return r;
    }

    /** See subgranulometry; pixels at the minimum of f are left by every opening. */
    private static int[] subgranulometry(int[] f, int w, int h, Pattern b, int top) {
        int min = top;
        for (int v : f)
            min = Math.min(min, v);
        int[] r = new int[f.length], eroded = f;
        boolean[] counting = new boolean[f.length];
        boolean any = false;
        for (int i = 0; i < f.length; i++) {
            r[i] = f[i] == min ? top : 0;
            any |= counting[i] = f[i] != min;
        }
        for (int n = 1; n <= top && any; n++) {
            eroded = Patterns.extremum(eroded, w, h, b, 1, false);
            int[] opened = eroded;
            for (int i = 0; i < n; i++)
                opened = Patterns.extremum(opened, w, h, b, -1, true);
            any = false;
            for (int i = 0; i < f.length; i++)
                if (counting[i] && opened[i] == f[i]) {
                    r[i] = n;
                    any = true;
                } else
                    counting[i] = false;
        }
        return r;
    }

    /**
     * The largest of the openings (or the smallest of the closings) of f by the line segments as
     * long as the pattern's size at 0, 45, 90 and 135 degrees.
     */
    private static int[] lines(int[] f, int w, int h, Pattern b, String op, boolean max) {
        int n = b.size;
        int[] r = null;
        int[][] directions = {{1, 0}, {1, 1}, {0, 1}, {1, -1}};
        for (int[] d : directions) {
            int[] dx = new int[n], dy = new int[n];
            for (int t = 0; t < n; t++) {
                dx[t] = (t - (n - 1) / 2) * d[0];
                dy[t] = (t - (n - 1) / 2) * d[1];
            }
            int[] g = apply(op, f, w, h, new Pattern(dx, dy, n));
            for (int i = 0; r != null && i < g.length; i++)
                g[i] = max ? Math.max(g[i], r[i]) : Math.min(g[i], r[i]);
            r = g;
        }
        return r;
    }

    /**
     * Reconstruction of f from the marker: dilations by the 3x3 square kept under f (erosions kept
     * above f when dual) until nothing changes.
     */
    private static int[] reconstruct(int[] marker, int[] f, int w, int h, boolean byDilation) {
        Pattern square = Patterns.parse("rect 3 3");
        boolean changed = true;
        while (changed) {
            int[] next = Patterns.extremum(marker, w, h, square, 1, byDilation);
            changed = false;
            for (int i = 0; i < next.length; i++) {
                next[i] = byDilation ? Math.min(next[i], f[i]) : Math.max(next[i], f[i]);
                changed |= next[i] != marker[i];
            }
            marker = next;
        }
        return marker;
    }

    /**
     * The binary image (s8 by value &gt;= 128, colour by its Y8) thinned once or until nothing
     * changes.
     */
    private static Img thinning(Env call, boolean ends, boolean repeat) {
        Img image = Pixels.image(call, PACK, "image");
        Img binary = (image.data.length == 3 ? image.component("Y8") : image).recolor("s1");
        int[] p = Patterns.plane(binary, 0);
        while (thin(p, image.width, image.height, ends) && repeat)
            ;
        Img result = image.copy("s1");
        Patterns.put(result, 0, p);
        return result;
    }

    // the 8 neighbours from east counter-clockwise: E, NE, N, NW, W, SW, S, SE
    private static final int[] NX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] NY = {0, -1, -1, -1, 0, 1, 1, 1};

    /**
     * One pass of thinning: from each side in turn (N, S, W, E) the pixels on that side when the
     * side's turn starts are removed one by one where removing one changes no particle or pore
     * (8-connected particles: its Yokoi number is 1); end points (one neighbour) stay unless ends
     * is true. Whether a pixel was removed.
     */
    private static boolean thin(int[] p, int w, int h, boolean ends) {
        boolean changed = false;
        int[] sides = {2, 6, 4, 0};
        for (int s = 0; s < sides.length; s++) {
            int[] before = p.clone();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    if (p[y * w + x] == 0 || at(before, w, h, x + NX[sides[s]], y + NY[sides[s]]) != 0)
                        continue;
                    int[] n = new int[8];
                    int count = 0;
                    for (int k = 0; k < 8; k++)
                        count += n[k] = at(p, w, h, x + NX[k], y + NY[k]);
                    int yokoi = 0;
                    for (int k = 0; k < 8; k += 2)
                        yokoi += (1 - n[k]) - (1 - n[k]) * (1 - n[k + 1]) * (1 - n[(k + 2) % 8]);
                    if (yokoi == 1 && (ends || count > 1)) {
                        p[y * w + x] = 0;
                        changed = true;
                    }
                }
        }
        return changed;
    }

    private static int at(int[] p, int w, int h, int x, int y) {
        return x < 0 || y < 0 || x >= w || y >= h ? 0 : p[y * w + x];
    }
}
