package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageTools that every image job
// needs. Each public static method taking an Env is the procedure of that name; its arguments are
// read by the names tornetro.lib.AImageTools passes, and it sets "result".

import java.io.File;

import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import tornetro.ASysException;

public class AImageTools {

    @Info("Int width, Int height, String mode, String color -> AImage result")
    public static void createImage(Env call) {
        Img result = new Img(call.intArg("width"), call.intArg("height"), call.stringArg("mode"));
        byte[] pixel = Pixels.color(result, call.stringArg("color"));
        for (int k = 0; k < result.data.length; k++)
            java.util.Arrays.fill(result.data[k], pixel[k]);
        call.result(result);
    }

    @Info("String fileName -> AImage result")
    public static void loadFromFile(Env call) {
        call.result(Img.load(file(call, call.stringArg("fileName"))));
    }

    @Info("AImage image, String fileName, String format, String formatSpec")
    public static void saveToFile(Env call) {
        image(call, "image").save(file(call, call.stringArg("fileName")), call.stringArg("format"),
            call.stringArg("formatSpec"));
    }

    @Info("AImage image -> AImage result")
    public static void copy(Env call) {
        Img image = image(call, "image");
        call.result(image.recolor(image.mode));
    }

    @Info("AImage image, String component /* =Y8; enum[intensity]=Y8; enum[U]=U8; enum[V]=V8; enum[red]=R8; "
        + "enum[green]=G8; enum[blue]=B8; enum[hue]=H8; enum[lightness]=L8; enum[saturation]=S8 */ -> AImage result")
    public static void getComponent(Env call) {
        call.result(image(call, "image").component(call.stringArg("component")));
    }

    /**
     * The image with one component replaced by the (Y8 of the) component image: in the image's
     * own mode when that holds the component or can take it back, else in the component's mode.
     */
    @Info("AImage image, AImage imageComponent, String component -> AImage result")
    public static void setComponent(Env call) {
        Img image = image(call, "image");
        Img part = image(call, "imageComponent");
        String component = call.stringArg("component");
        String mode = Img.modeOf(component);
        if (mode == null)
            throw new ASysException("AImage.invalidComponent", "<component>" + component + "</component>");
        if (part.width != image.width || part.height != image.height)
            throw new ASysException("AImage.differentSizes", "<image>" + image.width + "x" + image.height
                + "</image><imageComponent>" + part.width + "x" + part.height + "</imageComponent>");
        byte[] values = part.component("Y8").data[0];
        Img result;
        if (image.data.length == 1 && component.equals("Y8")) {
            result = image.recolor("s8");
            System.arraycopy(values, 0, result.data[0], 0, values.length);
            call.result(result.mode.equals(image.mode) ? result : result.recolor(image.mode));
            return;
        }
        result = image.recolor(mode);
        System.arraycopy(values, 0, result.data[Img.indexOf(component)], 0, values.length);
        call.result(image.data.length == 3 && !image.mode.equals(mode) ? result.recolor(image.mode) : result);
    }

    @Info("AImage image, String mode -> AImage result")
    public static void recolor(Env call) {
        call.result(image(call, "image").recolor(call.stringArg("mode")));
    }

    private static Img image(Env call, String name) {
        return Pixels.image(call, "AImageTools", name);
    }

    /** A relative name is taken in the environment's /local/folder. */
    private static File file(Env call, String fileName) {
        if (fileName == null)
            throw new ASysException("AImageTools.nullFileName", "");
        File f = new File(fileName);
        String folder = call.envString("/local/folder");
        return f.isAbsolute() || folder == null ? f : new File(folder, fileName);
    }

    // levels: histograms, thresholds, tables and contrast

    @Info("AImage image, String component -> Int[] result")
    public static void getIntensityDistribution(Env call) {
        call.result("Int[]", histogram(image(call, "image"), call.stringArg("component")));
    }

    /**
     * The s1 image of the pixels whose components all lie in their ranges lo &lt;= v &lt; hi (a range
     * with lo &gt; hi goes round, as hue does); a component whose bounds are not given is free.
     */
    @Info("AImage image /* t=image */, Int y_lo /* =128; t=intensity-min,Y8 */, Int y_hi /* =256; t=intensity-max,Y8 */, "
        + "Int u_lo /* t=intensity-min,U8 */, Int u_hi /* t=intensity-max,U8 */, "
        + "Int v_lo /* t=intensity-min,V8 */, Int v_hi /* t=intensity-max,V8 */, "
        + "Int r_lo /* t=intensity-min,R8 */, Int r_hi /* t=intensity-max,R8 */, "
        + "Int g_lo /* t=intensity-min,G8 */, Int g_hi /* t=intensity-max,G8 */, "
        + "Int b_lo /* t=intensity-min,B8 */, Int b_hi /* t=intensity-max,B8 */, "
        + "Int h_lo /* t=intensity-min,H8 */, Int h_hi /* t=intensity-max,H8 */, "
        + "Int l_lo /* t=intensity-min,L8 */, Int l_hi /* t=intensity-max,L8 */, "
        + "Int s_lo /* t=intensity-min,S8 */, Int s_hi /* t=intensity-max,S8 */ "
        + "-> AImage result")
    public static void toBinary(Env call) {
        Img image = image(call, "image");
        Img result = s7stub.CoreSupport.sized(image, image.width, image.height, "s1");
        java.util.Arrays.fill(result.data[0], (byte)1);
        String names = "yuvrgbhls";
        for (int c = 0; c < names.length(); c++) {
            String lo = names.charAt(c) + "_lo", hi = names.charAt(c) + "_hi";
            if (!s7stub.CoreSupport.has(call, lo) || !s7stub.CoreSupport.has(call, hi))
                continue;
            int l = call.intArg(lo), h = call.intArg(hi);
            if (l <= 0 && h >= 256)
                continue;
            byte[] values = image.component(Character.toUpperCase(names.charAt(c)) + "8").data[0];
            for (int i = 0; i < values.length; i++) {
                int v = values[i] & 0xFF;
                if (l <= h ? v < l || v >= h : v < l && v >= h)
                    result.data[0][i] = 0;
            }
        }
        call.result(result);
    }

    /**
     * The s8 image of where each colour lies along the line from startColor (0) to endColor (255):
     * its projection on that line in RGB; with autoNormalize the result is stretched to 0..255.
     */
    @Info("AImage image, String startColor /* =r:0 g:0 b:255; t=color */, String endColor /* =r:255 g:255 b:0; t=color */, "
        + "Boolean autoNormalize /* =true */ -> AImage result")
    public static void getProjection(Env call) {
        Img image = image(call, "image");
        Img rgb = new Img(1, 1, "RGB8");
        byte[] s = Pixels.color(rgb, call.stringArg("startColor")), e = Pixels.color(rgb, call.stringArg("endColor"));
        double[] d = new double[3];
        double length = 0;
        for (int k = 0; k < 3; k++) {
            d[k] = (e[k] & 0xFF) - (s[k] & 0xFF);
            length += d[k] * d[k];
        }
        if (length == 0)
            throw new ASysException("AImageTools.sameColors", "<startColor>" + call.stringArg("startColor")
                + "</startColor><endColor>" + call.stringArg("endColor") + "</endColor>");
        int n = image.width * image.height;
        double[] t = new double[n];
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int c = image.rgb(i);
            int[] p = {c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF};
            for (int k = 0; k < 3; k++)
                t[i] += (p[k] - (s[k] & 0xFF)) * d[k] / length;
            min = Math.min(min, t[i]);
            max = Math.max(max, t[i]);
        }
        boolean normalize = call.boolArg("autoNormalize") && max > min;
        Img result = s7stub.CoreSupport.sized(image, image.width, image.height, "s8");
        for (int i = 0; i < n; i++)
            Pixels.put(result, 0, i, Math.round(255 * (normalize ? (t[i] - min) / (max - min) : t[i])));
        call.result(result);
    }

    /** The negative: 1 - v in s1, 255 - v in s8 and RGB8; other modes through RGB8. */
    @Info("AImage image -> AImage result")
    public static void inverse(Env call) {
        Img image = image(call, "image");
        Img result = image.data.length == 1 ? image.recolor(image.mode) : image.recolor("RGB8");
        int top = Pixels.top(image);
        for (int k = 0; k < result.data.length; k++)
            for (int i = 0; i < result.data[k].length; i++)
                result.data[k][i] = (byte)(top - (result.data[k][i] & 0xFF));
        call.result(result.mode.equals(image.mode) ? result : result.recolor(image.mode));
    }

    /** Stretches the levels of the component from their least..greatest to 0..255. */
    @Info("AImage image, String component -> AImage result")
    public static void contrast(Env call) {
        Img image = image(call, "image");
        String component = call.stringArg("component");
        int[] h = histogram(image, component);
        int lo = 0, hi = 255;
        while (lo < 255 && h[lo] == 0)
            lo++;
        while (hi > 0 && h[hi] == 0)
            hi--;
        int[] table = new int[256];
        for (int k = 0; k < 256; k++)
            table[k] = hi > lo ? (int)Math.round(Math.max(0, Math.min(255, (k - lo) * 255.0 / (hi - lo)))) : k;
        call.result(withTable(image, component, table));
    }

    /**
     * Maps the levels of the component: inputLow and below to outputLow, inputHigh and above to
     * outputHigh, between them outputLow + (outputHigh - outputLow) ((v - inputLow) / (inputHigh -
     * inputLow))^gamma.
     */
    @Info("AImage image, String component, Int inputLow, Int inputHigh, Int outputLow, Int outputHigh, "
        + "Float gamma -> AImage result")
    public static void contrastEx(Env call) {
        String component = call.stringArg("component");
        call.result(withTable(image(call, "image"), component, gammaTable(call.intArg("inputLow"),
            call.intArg("inputHigh"), call.intArg("outputLow"), call.intArg("outputHigh"), call.doubleArg("gamma"))));
    }

    /**
     * contrastEx with the input bounds at the levels below which the fractions lowPercentile and
     * highPercentile (0..1) of the pixels lie.
     */
    @Info("AImage image, String component, Float lowPercentile, Float highPercentile, Int outputLow, "
        + "Int outputHigh, Float gamma -> AImage result")
    public static void essentialContrast(Env call) {
        Img image = image(call, "image");
        String component = call.stringArg("component");
        int[] h = histogram(image, component);
        int lo = percentile(h, call.doubleArg("lowPercentile")), hi = percentile(h, call.doubleArg("highPercentile"));
        call.result(withTable(image, component, gammaTable(lo, hi, call.intArg("outputLow"),
            call.intArg("outputHigh"), call.doubleArg("gamma"))));
    }

    /** Every component of every pixel v becomes table[v] (an s1 image is taken as 0 and 255). */
    @Info("AImage image, Byte[] table -> AImage result")
    public static void filterByTable(Env call) {
        Img image = image(call, "image");
        int[] table = table(call);
        Img result = image.mode.equals("s1") ? image.recolor("s8") : image.recolor(image.mode);
        for (int k = 0; k < result.data.length; k++)
            for (int i = 0; i < result.data[k].length; i++)
                result.data[k][i] = (byte)table[result.data[k][i] & 0xFF];
        call.result(result.mode.equals(image.mode) ? result : result.recolor(image.mode));
    }

    @Info("AImage image, String component, Byte[] table -> AImage result")
    public static void filterComponentByTable(Env call) {
        call.result(withTable(image(call, "image"), call.stringArg("component"), table(call)));
    }

    /** Histogram equalization of the intensity (Y of a colour image). */
    @Info("AImage image -> AImage result")
    public static void equalizeIntensity(Env call) {
        Img image = image(call, "image");
        int[] h = histogram(image, "Y8");
        int n = image.width * image.height, first = 0, sum = 0;
        for (int k = 0; k < 256 && first == 0; k++)
            first = h[k];
        int[] table = new int[256];
        for (int k = 0; k < 256; k++) {
            sum += h[k];
            table[k] = n > first ? (int)Math.round(Math.max(0, sum - first) * 255.0 / (n - first)) : k;
        }
        call.result(withTable(image, "Y8", table));
    }

    private static int[] histogram(Img image, String component) {
        byte[] values = image.component(component).data[0];
        int[] result = new int[256];
        for (int i = 0; i < values.length; i++)
            result[values[i] & 0xFF]++;
        return result;
    }

    /** The least level at or below which the fraction p of the pixels lie (at least one pixel). */
    private static int percentile(int[] h, double p) {
        long n = 0;
        for (int k = 0; k < 256; k++)
            n += h[k];
        double need = Math.max(1, Math.ceil(Math.max(0, Math.min(1, p)) * n));
        long sum = 0;
        for (int k = 0; k < 256; k++)
            if ((sum += h[k]) >= need)
                return k;
        return 255;
    }

    private static int[] gammaTable(int inLow, int inHigh, int outLow, int outHigh, double gamma) {
        int[] table = new int[256];
        for (int k = 0; k < 256; k++) {
            double v = inHigh <= inLow || k <= inLow ? outLow : k >= inHigh ? outHigh
                : outLow + (outHigh - outLow) * Math.pow((k - inLow) / (double)(inHigh - inLow), gamma);
            table[k] = (int)Math.round(Math.max(0, Math.min(255, v)));
        }
        return table;
    }

    private static int[] table(Env call) {
        byte[] t = s7stub.CoreSupport.bytesArg(call, "table");
        if (t == null || t.length < 256)
            throw new ASysException("AImageTools.invalidTable", "<length>" + (t == null ? "null" : "" + t.length) + "</length>");
        int[] result = new int[256];
        for (int k = 0; k < 256; k++)
            result[k] = t[k] & 0xFF;
        return result;
    }

    /**
     * The image with the table applied to one named component: to the image itself when it has one
     * component (s1 as 0 and 255), else in the component's mode, and back in the image's mode.
     */
    private static Img withTable(Img image, String component, int[] table) {
        String mode = Img.modeOf(component);
        if (mode == null)
            throw new ASysException("AImage.invalidComponent", "<component>" + component + "</component>");
        if (image.data.length == 1)
            mode = "s8";
        Img result = image.recolor(mode);
        byte[] values = result.data[image.data.length == 1 ? 0 : Img.indexOf(component)];
        for (int i = 0; i < values.length; i++)
            values[i] = (byte)table[values[i] & 0xFF];
        return mode.equals(image.mode) ? result : result.recolor(image.mode);
    }

    // geometry

    /** The part of the image in the rectangle, cut to the image. */
    @Info("AImage image, Int left, Int top, Int width, Int height -> AImage result")
    public static void crop(Env call) {
        Img image = image(call, "image");
        int left = call.intArg("left"), top = call.intArg("top");
        int right = (int)Math.min(image.width, (long)left + call.intArg("width"));
        int bottom = (int)Math.min(image.height, (long)top + call.intArg("height"));
        left = Math.max(0, left);
        top = Math.max(0, top);
        if (right <= left || bottom <= top)
            throw new ASysException("AImageTools.emptyRegion", "<left>" + call.intArg("left") + "</left><top>"
                + call.intArg("top") + "</top><width>" + call.intArg("width") + "</width><height>"
                + call.intArg("height") + "</height>");
        Img result = Pixels.blank(image, right - left, bottom - top);
        for (int k = 0; k < image.data.length; k++)
            for (int y = 0; y < result.height; y++)
                System.arraycopy(image.data[k], (top + y) * image.width + left, result.data[k], y * result.width, result.width);
        call.result(result);
    }

    /**
     * Pixel (x, y) goes to (x + xshift, y + yshift); what moves out is lost and the uncovered
     * pixels are 0 (Distorts.shadow shifts a mask to cast its shadow).
     */
    @Info("AImage image, Int xshift /* =10 */, Int yshift /* =10 */ -> AImage result")
    public static void shift(Env call) {
        Img image = image(call, "image");
        int w = image.width, h = image.height;
        Img result = Pixels.blank(image, w, h);
        int dx = call.intArg("xshift"), dy = call.intArg("yshift");
        for (int k = 0; k < image.data.length; k++)
            for (int y = Math.max(0, -dy); y < Math.min(h, h - dy); y++)
                for (int x = Math.max(0, -dx); x < Math.min(w, w - dx); x++)
                    result.data[k][(y + dy) * w + x + dx] = image.data[k][y * w + x];
        call.result(result);
    }

    /** Transposition: pixel (x, y) goes to (y, x). */
    @Info("AImage image -> AImage result")
    public static void transp(Env call) {
        Img image = image(call, "image");
        Img result = Pixels.blank(image, image.height, image.width);
        for (int k = 0; k < image.data.length; k++)
            for (int y = 0; y < image.height; y++)
                for (int x = 0; x < image.width; x++)
                    result.data[k][x * image.height + y] = image.data[k][y * image.width + x];
        call.result(result);
    }

    /**
     * The image at width x height (proportional 0); proportional 1 takes the width and keeps the
     * ratio, 2 the height. Resampling 0 averages the pixels each new pixel covers, 1 interpolates
     * linearly between the nearest ones.
     */
    @Info("AImage image, Int width, Int height, Int proportional, Int resampling -> AImage result")
    public static void resize(Env call) {
        Img image = image(call, "image");
        int w = call.intArg("width"), h = call.intArg("height"), proportional = call.intArg("proportional");
        if (proportional == 1)
            h = (int)Math.round(image.height * (double)w / image.width);
        else if (proportional == 2)
            w = (int)Math.round(image.width * (double)h / image.height);
        else if (proportional != 0)
            throw new ASysException("AImageTools.invalidParameters", "<proportional>" + proportional + "</proportional>");
        w = Math.max(1, w);
        h = Math.max(1, h);
        boolean linear = call.intArg("resampling") != 0;
        Img result = Pixels.blank(image, w, h);
        for (int k = 0; k < image.data.length; k++) {
            double[][] rows = new double[image.height][];
            for (int y = 0; y < image.height; y++) {
                double[] row = new double[image.width];
                for (int x = 0; x < image.width; x++)
                    row[x] = Pixels.get(image, k, y * image.width + x);
                rows[y] = resample(row, w, linear);
            }
            for (int x = 0; x < w; x++) {
                double[] column = new double[image.height];
                for (int y = 0; y < image.height; y++)
                    column[y] = rows[y][x];
                column = resample(column, h, linear);
                for (int y = 0; y < h; y++)
                    Pixels.put(result, k, y * w + x, Math.round(column[y]));
            }
        }
        call.result(result);
    }

    private static double[] resample(double[] in, int n, boolean linear) {
        int m = in.length;
        double f = m / (double)n;
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            if (linear) {
                double x = Math.max(0, Math.min(m - 1, (i + 0.5) * f - 0.5));
                int j = (int)x;
                double t = x - j;
                out[i] = in[j] * (1 - t) + in[Math.min(j + 1, m - 1)] * t;
            } else {
                double a = i * f, b = (i + 1) * f;
                for (int j = (int)a; j < m && j < b; j++)
                    out[i] += in[j] * (Math.min(b, j + 1) - Math.max(a, j)) / f;
            }
        }
        return out;
    }

    /**
     * Rotation by angle degrees counterclockwise about the centre, interpolating linearly; the same
     * size with retainSizes, else the size that holds the whole turned image. Pixels from outside the
     * image take defaultColor.
     */
    @Info("AImage image, Float angle, Boolean retainSizes, String defaultColor -> AImage result")
    public static void rotate(Env call) {
        call.result(rotate(call, true));
    }

    /** rotate taking the nearest pixel instead of interpolating. */
    @Info("AImage image, Float angle, Boolean retainSizes, String defaultColor -> AImage result")
    public static void rotateOld(Env call) {
        call.result(rotate(call, false));
    }

    private static Img rotate(Env call, boolean interpolate) {
        Img image = image(call, "image");
        double a = Math.toRadians(call.doubleArg("angle")), c = Math.cos(a), s = Math.sin(a);
        int w = image.width, h = image.height;
        if (!call.boolArg("retainSizes")) {
            w = Math.max(1, (int)Math.round(Math.abs(image.width * c) + Math.abs(image.height * s)));
            h = Math.max(1, (int)Math.round(Math.abs(image.width * s) + Math.abs(image.height * c)));
        }
        byte[] fill = Pixels.color(image, call.stringArg("defaultColor"));
        Img result = Pixels.blank(image, w, h);
        double cx = (image.width - 1) / 2.0, cy = (image.height - 1) / 2.0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double u = x - (w - 1) / 2.0, v = y - (h - 1) / 2.0;
                double sx = cx + u * c - v * s, sy = cy + u * s + v * c;
                int i = y * w + x;
                boolean inside = sx > -0.5 && sx < image.width - 0.5 && sy > -0.5 && sy < image.height - 0.5;
                for (int k = 0; k < image.data.length; k++)
                    if (!inside)
                        result.data[k][i] = fill[k];
                    else if (!interpolate)
                        result.data[k][i] = image.data[k][(int)Math.round(sy) * image.width + (int)Math.round(sx)];
                    else {
                        double px = Math.max(0, Math.min(image.width - 1, sx)), py = Math.max(0, Math.min(image.height - 1, sy));
                        int x0 = (int)px, y0 = (int)py;
                        int x1 = Math.min(x0 + 1, image.width - 1), y1 = Math.min(y0 + 1, image.height - 1);
                        double tx = px - x0, ty = py - y0;
                        double top = Pixels.get(image, k, y0 * image.width + x0) * (1 - tx) + Pixels.get(image, k, y0 * image.width + x1) * tx;
                        double bottom = Pixels.get(image, k, y1 * image.width + x0) * (1 - tx) + Pixels.get(image, k, y1 * image.width + x1) * tx;
                        Pixels.put(result, k, i, Math.round(top * (1 - ty) + bottom * ty));
                    }
            }
        return result;
    }

    /**
     * The image centred in a width x height one, its edge pixels repeated outwards (or cut centred
     * where the new size is smaller).
     */
    @Info("AImage image, Int width, Int height -> AImage result")
    public static void extend(Env call) {
        Img image = image(call, "image");
        int w = call.intArg("width"), h = call.intArg("height");
        if (w < 1 || h < 1 || image.width < 1 || image.height < 1)
            throw new ASysException("AImageTools.invalidParameters", "<width>" + w + "</width><height>" + h + "</height>");
        Img result = Pixels.blank(image, w, h);
        int dx = (w - image.width) / 2, dy = (h - image.height) / 2;
        for (int k = 0; k < image.data.length; k++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int sx = Math.max(0, Math.min(image.width - 1, x - dx)), sy = Math.max(0, Math.min(image.height - 1, y - dy));
                    result.data[k][y * w + x] = image.data[k][sy * image.width + sx];
                }
        call.result(result);
    }

    // filling, drawing and combining

    /**
     * Fills the pores: in an s1 image the background not joined to the image's edge (through
     * neighbours that the objects' connectivity leaves to the background: 4 for 8, 8 for 4); in
     * other modes, for each component, the same at each level fillStep, 2 fillStep, ... (a pixel
     * rises to the highest level whose pore holds it).
     */
    @Info("AImage image, Int connectivity, Int fillStep -> AImage result")
    public static void fillPores(Env call) {
        Img image = image(call, "image");
        int connectivity = call.intArg("connectivity") == 4 ? 8 : 4;
        int step = Math.max(1, call.intArg("fillStep"));
        Img result = image.recolor(image.mode);
        int n = image.width * image.height;
        boolean[] object = new boolean[n];
        for (int k = 0; k < image.data.length; k++)
            for (int level = image.mode.equals("s1") ? 1 : step; level <= Pixels.top(image); level += step) {
                for (int i = 0; i < n; i++)
                    object[i] = Pixels.get(image, k, i) >= level;
                boolean[] outside = outside(object, image.width, image.height, connectivity);
                for (int i = 0; i < n; i++)
                    if (!object[i] && !outside[i] && Pixels.get(result, k, i) < level)
                        result.data[k][i] = (byte)level;
            }
        call.result(result);
    }

    /** The background pixels that a path of background neighbours joins to the image's edge. */
    private static boolean[] outside(boolean[] object, int w, int h, int connectivity) {
        boolean[] result = new boolean[w * h];
        int[] queue = new int[w * h];
        int end = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && !object[i]) {
                    result[i] = true;
                    queue[end++] = i;
                }
            }
        for (int q = 0; q < end; q++) {
            int x = queue[q] % w, y = queue[q] / w;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy, j = ny * w + nx;
                    if ((dx != 0 || dy != 0) && (connectivity == 8 || dx == 0 || dy == 0)
                        && nx >= 0 && ny >= 0 && nx < w && ny < h && !object[j] && !result[j]) {
                        result[j] = true;
                        queue[end++] = j;
                    }
                }
        }
        return result;
    }

    @Info("AImage image, Int x, Int y, Int width, Int height, String color -> AImage result")
    public static void fillRect(Env call) {
        Img image = image(call, "image");
        Img result = image.recolor(image.mode);
        byte[] pixel = Pixels.color(image, call.stringArg("color"));
        int x0 = call.intArg("x"), y0 = call.intArg("y");
        long x1 = Math.min(image.width, (long)x0 + call.intArg("width"));
        long y1 = Math.min(image.height, (long)y0 + call.intArg("height"));
        for (int y = Math.max(0, y0); y < y1; y++)
            for (int x = Math.max(0, x0); x < x1; x++)
                plot(result, x, y, pixel);
        call.result(result);
    }

    /** The line nx x + ny y = d across the image, 4- or 8-connected. */
    @Info("AImage image, Double nx, Double ny, Double d, Int connectivity, String color -> AImage result")
    public static void drawLine(Env call) {
        Img image = image(call, "image");
        Img result = image.recolor(image.mode);
        line(result, call.doubleArg("nx"), call.doubleArg("ny"), call.doubleArg("d"), call.intArg("connectivity"),
            Pixels.color(image, call.stringArg("color")));
        call.result(result);
    }

    /** The segment from (x1, y1) to (x2, y2), 4- or 8-connected. */
    @Info("AImage image, Int x1, Int y1, Int x2, Int y2, Int connectivity, String color -> AImage result")
    public static void drawLineSegment(Env call) {
        Img image = image(call, "image");
        Img result = image.recolor(image.mode);
        segment(result, call.intArg("x1"), call.intArg("y1"), call.intArg("x2"), call.intArg("y2"),
            call.intArg("connectivity"), Pixels.color(image, call.stringArg("color")));
        call.result(result);
    }

    /** The parallel lines nx x + ny y = k step |(nx, ny)| for every whole k, step apart. */
    @Info("AImage image, Double nx, Double ny, Double step, Int connectivity, String color -> AImage result")
    public static void drawLines(Env call) {
        Img image = image(call, "image");
        Img result = image.recolor(image.mode);
        double nx = call.doubleArg("nx"), ny = call.doubleArg("ny"), step = call.doubleArg("step");
        double norm = Math.sqrt(nx * nx + ny * ny);
        if (norm == 0 || !(step > 0))
            throw new ASysException("AImageTools.invalidParameters", "<nx>" + nx + "</nx><ny>" + ny
                + "</ny><step>" + step + "</step>");
        nx /= norm;
        ny /= norm;
        double[] corners = {0, nx * (image.width - 1), ny * (image.height - 1), nx * (image.width - 1) + ny * (image.height - 1)};
        double min = Math.min(Math.min(corners[0], corners[1]), Math.min(corners[2], corners[3]));
        double max = Math.max(Math.max(corners[0], corners[1]), Math.max(corners[2], corners[3]));
        byte[] pixel = Pixels.color(image, call.stringArg("color"));
        for (long k = (long)Math.ceil(min / step); k <= Math.floor(max / step); k++)
            line(result, nx, ny, k * step, call.intArg("connectivity"), pixel);
        call.result(result);
    }

    private static void line(Img image, double nx, double ny, double d, int connectivity, byte[] pixel) {
        if (nx == 0 && ny == 0)
            throw new ASysException("AImageTools.invalidParameters", "<nx>0</nx><ny>0</ny>");
        int w = image.width - 1, h = image.height - 1;
        if (Math.abs(ny) >= Math.abs(nx))
            segment(image, 0, (int)Math.round(d / ny), w, (int)Math.round((d - nx * w) / ny), connectivity, pixel);
        else
            segment(image, (int)Math.round(d / nx), 0, (int)Math.round((d - ny * h) / nx), h, connectivity, pixel);
    }

    /** Bresenham's segment; with connectivity 4 a diagonal step also sets the pixel beside it. */
    private static void segment(Img image, int x1, int y1, int x2, int y2, int connectivity, byte[] pixel) {
        int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int e = dx + dy, x = x1, y = y1;
        while (true) {
            plot(image, x, y, pixel);
            if (x == x2 && y == y2)
                break;
            int e2 = 2 * e;
            boolean stepX = e2 >= dy, stepY = e2 <= dx;
            if (stepX && stepY && connectivity == 4)
                plot(image, x + sx, y, pixel);
            if (stepX) {
                e += dy;
                x += sx;
            }
            if (stepY) {
                e += dx;
                y += sy;
            }
        }
    }

    private static void plot(Img image, int x, int y, byte[] pixel) {
        if (x >= 0 && y >= 0 && x < image.width && y < image.height)
            for (int k = 0; k < pixel.length; k++)
                image.data[k][y * image.width + x] = pixel[k];
    }

    /** Where the mask is set, each pixel becomes (1 - alpha) pixel + alpha color. */
    @Info("AImage image, AImage mask, String color, Float alpha -> AImage result")
    public static void applyMask(Env call) {
        Img image = image(call, "image");
        Img mask = image(call, "mask");
        Pixels.sameSize(image, mask);
        byte[] pixel = Pixels.color(image, call.stringArg("color"));
        double alpha = call.doubleArg("alpha");
        Img result = image.recolor(image.mode);
        for (int i = 0; i < image.width * image.height; i++)
            if (Pixels.set(mask, i))
                for (int k = 0; k < pixel.length; k++)
                    Pixels.put(result, k, i, Math.round((1 - alpha) * Pixels.get(image, k, i) + alpha * (pixel[k] & 0xFF)));
        call.result(result);
    }

    /**
     * Copies the widthB x heightB part of imageB at (leftB, topB), in imageA's mode, into imageA
     * itself at (leftA, topA), as far as both images reach; the result is imageA.
     */
    @Info("AImage imageA, AImage imageB, Int leftA, Int topA, Int leftB, Int topB, Int widthB, Int heightB "
        + "-> AImage result")
    public static void copyRegion(Env call) {
        Img a = image(call, "imageA");
        Img b = Pixels.like(a, image(call, "imageB"));
        int leftA = call.intArg("leftA"), topA = call.intArg("topA"), leftB = call.intArg("leftB"), topB = call.intArg("topB");
        int widthB = call.intArg("widthB"), heightB = call.intArg("heightB");
        for (int y = 0; y < heightB; y++)
            for (int x = 0; x < widthB; x++) {
                int xa = leftA + x, ya = topA + y, xb = leftB + x, yb = topB + y;
                if (xa >= 0 && ya >= 0 && xa < a.width && ya < a.height && xb >= 0 && yb >= 0 && xb < b.width && yb < b.height)
                    for (int k = 0; k < a.data.length; k++)
                        a.data[k][ya * a.width + xa] = b.data[k][yb * b.width + xb];
            }
        call.result(a);
    }

    /** The image of the mode whose three components are the (Y8 of the) three images. */
    @Info("AImage imageComponent1, AImage imageComponent2, AImage imageComponent3, String mode -> AImage result")
    public static void assembleImage(Env call) {
        Img[] parts = {image(call, "imageComponent1"), image(call, "imageComponent2"), image(call, "imageComponent3")};
        String mode = call.stringArg("mode");
        if (Img.componentCount(mode) != 3)
            throw new ASysException("AImage.invalidMode", "<mode>" + mode + "</mode>");
        Pixels.sameSize(parts[0], parts[1]);
        Pixels.sameSize(parts[0], parts[2]);
        Img result = s7stub.CoreSupport.sized(parts[0], parts[0].width, parts[0].height, mode);
        for (int k = 0; k < 3; k++)
            System.arraycopy(parts[k].component("Y8").data[0], 0, result.data[k], 0, result.data[k].length);
        call.result(result);
    }
}
