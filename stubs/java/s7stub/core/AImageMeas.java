package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageMeas, measurements of the
// particles of a binary image. A particle is a connected component (connectivity 4 or 8) of the
// pixels that are not 0 (value 1 in s1); particles are listed in the raster order of their first
// pixels. Region 0 takes all particles, 1 those that meet the image's frame, 2 those lying inside
// it (all of them when there is no frame). Lengths are in the image's scale units (pixels when
// the scale is missing or undefined), areas in their squares, coordinates and angles as they are.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import tornetro.ASysException;

public class AImageMeas {

    /** Neighbour steps in clockwise order on the screen (y down): E, SE, S, SW, W, NW, N, NE. */
    static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};

    static final int PRJ = 0, INT_D = 1, EXT_D = 2;

    @Info("AImage image, Int connectivity, Int region -> Int result")
    public static void countParticles(Env call) {
        call.result("Int", particles(call, "image").count);
    }

    /** For each particle, the number of particles of neighbours (whole image) that overlap or touch it. */
    @Info("AImage image, AImage neighbours, Int connectivity, Int region -> Int[] result")
    public static void countNeighbours(Env call) {
        Particles p = particles(call, "image");
        Img neighbours = Pixels.image(call, "neighbours");
        Pixels.sameSize(p.image, neighbours);
        Particles q = new Particles(neighbours, call.intArg("connectivity"), 0);
        int[] result = new int[p.count];
        int[] seenBy = new int[q.count + 1];
        Arrays.fill(seenBy, -1);
        int step = p.connectivity == 4 ? 2 : 1;
        for (int k = 0; k < p.count; k++)
            for (int px : p.pixels[k]) {
                int x = px % p.width, y = px / p.width;
                // d = -1 is the pixel itself, then its neighbours
                for (int d = -1; d < 8; d += d < 0 ? 1 : step) {
                    int l = d < 0 ? q.labelAt(x, y) : q.labelAt(x + DX[d], y + DY[d]);
                    if (l > 0 && seenBy[l] != k) {
                        seenBy[l] = k;
                        result[k]++;
                    }
                }
            }
        call.result("Int[]", result);
    }

    /** Particles of mask; for each one, the 256-bin histogram of the component of image under it. */
    @Info("AImage image, AImage mask, String component, Int connectivity, Int region -> Int[] result")
    public static void intensityDistributions(Env call) {
        Img image = Pixels.image(call, "image");
        Particles p = particles(call, "mask");
        Pixels.sameSize(image, p.image);
        byte[] values = image.component(call.stringArg("component")).data[0];
        int[] result = new int[256 * p.count];
        for (int k = 0; k < p.count; k++)
            for (int px : p.pixels[k])
                result[256 * k + (values[px] & 0xFF)]++;
        call.result("Int[]", result);
    }

    /** The share of foreground pixels in the image (region 0 or no frame) or in its frame. */
    @Info("AImage image, Int region -> Double result")
    public static void measureFraction(Env call) {
        Img image = Pixels.image(call, "image");
        int region = call.intArg("region");
        checkRegion(region);
        int[] f = region == 0 ? null : frame(image);
        int left = 0, top = 0, right = image.width, bottom = image.height;
        if (f != null) {
            left = Math.max(0, f[0]);
            top = Math.max(0, f[1]);
            right = Math.min(right, f[0] + f[2]);
            bottom = Math.min(bottom, f[1] + f[3]);
        }
        long all = 0, set = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++) {
                all++;
                if (image.data[0][y * image.width + x] != 0)
                    set++;
            }
        call.result("Double", all == 0 ? 0.0 : (double)set / all);
    }

    /** left, top, width, height of each particle, in pixels. */
    @Info("AImage image, Int connectivity, Int region -> Int[] result")
    public static void getParticlesRect(Env call) {
        Particles p = particles(call, "image");
        int[] result = new int[4 * p.count];
        for (int k = 0; k < p.count; k++) {
            int left = p.width, top = p.height, right = -1, bottom = -1;
            for (int px : p.pixels[k]) {
                left = Math.min(left, px % p.width);
                right = Math.max(right, px % p.width);
                top = Math.min(top, px / p.width);
                bottom = Math.max(bottom, px / p.width);
            }
            result[4 * k] = left;
            result[4 * k + 1] = top;
            result[4 * k + 2] = right - left + 1;
            result[4 * k + 3] = bottom - top + 1;
        }
        call.result("Int[]", result);
    }

    /** x, y of the first pixel of each particle in raster order (a contour pixel). */
    @Info("AImage image, Int connectivity, Int region -> Int[] result")
    public static void getParticlesXYMin(Env call) {
        Particles p = particles(call, "image");
        int[] result = new int[2 * p.count];
        for (int k = 0; k < p.count; k++) {
            result[2 * k] = p.pixels[k][0] % p.width;
            result[2 * k + 1] = p.pixels[k][0] / p.width;
        }
        call.result("Int[]", result);
    }

    /** x, y of the centre of each particle's pixels, in pixels. */
    @Info("AImage image, Int connectivity, Int region -> Float[] result")
    public static void measureWeightCenters(Env call) {
        Particles p = particles(call, "image");
        float[] result = new float[2 * p.count];
        for (int k = 0; k < p.count; k++) {
            double sx = 0, sy = 0;
            for (int px : p.pixels[k]) {
                sx += px % p.width;
                sy += px / p.width;
            }
            result[2 * k] = (float)(sx / p.pixels[k].length);
            result[2 * k + 1] = (float)(sy / p.pixels[k].length);
        }
        call.result("Float[]", result);
    }

    /** The pixel count of each particle times the square of the pixel size. */
    @Info("AImage image, Int connectivity, Int region -> Float[] result")
    public static void measureAreas(Env call) {
        Particles p = particles(call, "image");
        double ps = p.image.pixelSize();
        float[] result = new float[p.count];
        for (int k = 0; k < p.count; k++)
            result[k] = (float)(p.pixels[k].length * ps * ps);
        call.result("Float[]", result);
    }

    /**
     * The length of each particle's outer contour through its boundary pixel centres: 1 for a
     * step along an axis, sqrt 2 for a diagonal one (a one-pixel particle has 0).
     */
    @Info("AImage image, Int connectivity, Int region -> Float[] result")
    public static void measurePerimeters(Env call) {
        Particles p = particles(call, "image");
        double ps = p.image.pixelSize();
        float[] result = new float[p.count];
        for (int k = 0; k < p.count; k++) {
            double length = 0;
            for (int d : contour(p, k))
                length += (d & 1) == 0 ? 1 : Math.sqrt(2);
            result[k] = (float)(length * ps);
        }
        call.result("Float[]", result);
    }

    /**
     * For each particle, the side of the smallest square mesh it passes: the least over the
     * directions a = k*(pi/2)/directionsCount of the larger of its projections at a and a + pi/2.
     */
    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureMeshSizes(Env call) {
        Particles p = particles(call, "image");
        int n = directionsCount(call);
        double ps = p.image.pixelSize();
        float[] result = new float[p.count];
        for (int k = 0; k < p.count; k++) {
            double side = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI / 2 / n;
                side = Math.min(side, Math.max(measure(PRJ, p.pixels[k], p.width, a),
                    measure(PRJ, p.pixels[k], p.width, a + Math.PI / 2)));
            }
            result[k] = (float)(side * ps);
        }
        call.result("Float[]", result);
    }

    /**
     * For each particle, its extent along the axis (-sin a, cos a), that is across the direction
     * (cos a, sin a), a in radians: the extent of the union of its pixel squares.
     */
    @Info("AImage image, Float directionAngle, Int connectivity, Int region -> Float[] result")
    public static void measurePrjDir(Env call) {
        Particles p = particles(call, "image");
        double a = call.doubleArg("directionAngle"), ps = p.image.pixelSize();
        float[] result = new float[p.count];
        for (int k = 0; k < p.count; k++)
            result[k] = (float)(measure(PRJ, p.pixels[k], p.width, a) * ps);
        call.result("Float[]", result);
    }

    // The families below measure each particle in directionsCount directions a = k*pi/count
    // (k = 0 .. count-1): All gives every value (particle after particle), Max, Min, Avr (mean) and
    // Med (median) their statistics, Ortho the value at right angles to the direction of the
    // maximum, MaxDir and MinDir the angle (radians) of the maximum and of the minimum.
    // Prj is the projection of measurePrjDir. IntD is the longest chord along the axis
    // (-sin a, cos a) that runs inside the particle without a gap, ExtD the longest distance
    // between the outermost pixels of the particle on one line along that axis; a chord of n
    // pixels along an axis is n long, along a diagonal n * sqrt 2.

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjAll(Env call) {
        statistics(call, PRJ, "All");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjMax(Env call) {
        statistics(call, PRJ, "Max");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjMin(Env call) {
        statistics(call, PRJ, "Min");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjAvr(Env call) {
        statistics(call, PRJ, "Avr");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjMed(Env call) {
        statistics(call, PRJ, "Med");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjOrtho(Env call) {
        statistics(call, PRJ, "Ortho");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjMaxDir(Env call) {
        statistics(call, PRJ, "MaxDir");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measurePrjMinDir(Env call) {
        statistics(call, PRJ, "MinDir");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDAll(Env call) {
        statistics(call, INT_D, "All");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDMax(Env call) {
        statistics(call, INT_D, "Max");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDMin(Env call) {
        statistics(call, INT_D, "Min");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDAvr(Env call) {
        statistics(call, INT_D, "Avr");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDMed(Env call) {
        statistics(call, INT_D, "Med");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDOrtho(Env call) {
        statistics(call, INT_D, "Ortho");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDMaxDir(Env call) {
        statistics(call, INT_D, "MaxDir");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureIntDMinDir(Env call) {
        statistics(call, INT_D, "MinDir");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDAll(Env call) {
        statistics(call, EXT_D, "All");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDMax(Env call) {
        statistics(call, EXT_D, "Max");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDMin(Env call) {
        statistics(call, EXT_D, "Min");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDAvr(Env call) {
        statistics(call, EXT_D, "Avr");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDMed(Env call) {
        statistics(call, EXT_D, "Med");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDOrtho(Env call) {
        statistics(call, EXT_D, "Ortho");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDMaxDir(Env call) {
        statistics(call, EXT_D, "MaxDir");
    }

    @Info("AImage image, Int connectivity, Int region, Int directionsCount -> Float[] result")
    public static void measureExtDMinDir(Env call) {
        statistics(call, EXT_D, "MinDir");
    }

    private static void statistics(Env call, int kind, String statistic) {
        Particles p = particles(call, "image");
        int n = directionsCount(call);
        double ps = p.image.pixelSize();
        float[] result = new float[statistic.equals("All") ? n * p.count : p.count];
        for (int k = 0; k < p.count; k++) {
            double[] v = new double[n];
            int max = 0, min = 0;
            double sum = 0;
            for (int i = 0; i < n; i++) {
                v[i] = measure(kind, p.pixels[k], p.width, i * Math.PI / n);
                sum += v[i];
                if (v[i] > v[max])
                    max = i;
                if (v[i] < v[min])
                    min = i;
            }
            double value;
            if (statistic.equals("All")) {
                for (int i = 0; i < n; i++)
                    result[k * n + i] = (float)(v[i] * ps);
                continue;
            } else if (statistic.equals("Max"))
                value = v[max] * ps;
            else if (statistic.equals("Min"))
                value = v[min] * ps;
            else if (statistic.equals("Avr"))
                value = sum / n * ps;
            else if (statistic.equals("Med")) {
                double[] s = v.clone();
                Arrays.sort(s);
                value = (n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2) * ps;
            } else if (statistic.equals("Ortho"))
                value = measure(kind, p.pixels[k], p.width, max * Math.PI / n + Math.PI / 2) * ps;
            else if (statistic.equals("MaxDir"))
                value = max * Math.PI / n;
            else
                value = min * Math.PI / n;
            result[k] = (float)value;
        }
        call.result("Float[]", result);
    }

    private static int directionsCount(Env call) {
        int n = call.intArg("directionsCount");
        if (n <= 0)
            throw new ASysException("AImageMeas.invalidDirectionsCount",
                "<directionsCount>" + n + "</directionsCount>");
        return n;
    }

    /** One particle's projection (PRJ) or diameter (INT_D, EXT_D) in direction a, in pixels. */
    static double measure(int kind, int[] pixels, int width, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        if (kind == PRJ) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int px : pixels) {
                double u = -(px % width) * s + (px / width) * c;
                min = Math.min(min, u);
                max = Math.max(max, u);
            }
            return max - min + Math.abs(s) + Math.abs(c);
        }
        // lines along (-sin a, cos a), one pixel apart: pixel centres go to the line nearest to
        // them, where t is their place along it
        double step = 1 / Math.max(Math.abs(s), Math.abs(c));
        int n = pixels.length;
        int[] line = new int[n];
        int first = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            line[i] = (int)Math.round((pixels[i] % width) * c + (pixels[i] / width) * s);
            first = Math.min(first, line[i]);
            last = Math.max(last, line[i]);
        }
        int[] start = new int[last - first + 2];
        for (int i = 0; i < n; i++)
            start[line[i] - first + 1]++;
        for (int j = 1; j < start.length; j++)
            start[j] += start[j - 1];
        int[] fill = start.clone();
        double[] t = new double[n];
        for (int i = 0; i < n; i++)
            t[fill[line[i] - first]++] = -(pixels[i] % width) * s + (pixels[i] / width) * c;
        double result = 0;
        for (int j = 0; j + 1 < start.length; j++) {
            if (start[j] == start[j + 1])
                continue;
            Arrays.sort(t, start[j], start[j + 1]);
            if (kind == EXT_D) {
                result = Math.max(result, t[start[j + 1] - 1] - t[start[j]] + step);
                continue;
            }
            int runStart = start[j];
            for (int i = start[j] + 1; i <= start[j + 1]; i++)
                if (i == start[j + 1] || t[i] - t[i - 1] > 1.5 * step) {
                    result = Math.max(result, t[i - 1] - t[runStart] + step);
                    runStart = i;
                }
        }
        return result;
    }

    /**
     * The outer contour of particle k, traced clockwise on the screen from its first pixel back to
     * it, as steps 0..7 (DX, DY); none for a particle of one pixel.
     */
    static int[] contour(Particles p, int k) {
        int start = p.pixels[k][0], label = k + 1;
        int[] steps = new int[16];
        int n = 0, cur = start, back = 4, first = -1;
        while (n <= 8 * p.pixels[k].length) {
            int found = -1;
            for (int i = 1; i <= 8 && found < 0; i++) {
                int d = (back + i) % 8;
                if (p.labelAt(cur % p.width + DX[d], cur / p.width + DY[d]) == label)
                    found = d;
            }
            if (found < 0 || (cur == start && found == first))
                break;
            if (first < 0)
                first = found;
            if (n == steps.length)
                steps = Arrays.copyOf(steps, 2 * n);
            steps[n++] = found;
            cur += DX[found] + DY[found] * p.width;
            back = (found + 4) % 8;
        }
        return Arrays.copyOf(steps, n);
    }

    /** The particles of an image argument, with the call's connectivity and region. */
    static Particles particles(Env call, String name) {
        return new Particles(Pixels.image(call, name), call.intArg("connectivity"), call.intArg("region"));
    }

    static void checkRegion(int region) {
        if (region < 0 || region > 2)
            throw new ASysException("AImage.invalidRegion", "<region>" + region + "</region>");
    }

    /** The image's frame (left, top, width, height), or null when it has none or an empty one. */
    static int[] frame(Img image) {
        int[] f = image.frame();
        return f == null || f[2] <= 0 || f[3] <= 0 ? null : f;
    }

    /** The particles of a binary image that lie in a region, numbered from 0. */
    static class Particles {
        final Img image;
        final int width, height, connectivity;
        /** Per pixel: its particle's number plus 1, or 0 (background, or a particle out of the region). */
        final int[] label;
        int count;
        /** Per particle: its pixel indices (y * width + x) in raster order. */
        int[][] pixels;

        Particles(Img image, int connectivity, int region) {
            if (connectivity != 4 && connectivity != 8)
                throw new ASysException("AImage.invalidConnectivity",
                    "<connectivity>" + connectivity + "</connectivity>");
            checkRegion(region);
            this.image = image;
            this.connectivity = connectivity;
            width = image.width;
            height = image.height;
            int size = width * height;
            label = new int[size];
            byte[] f = image.data[0];
            int[] frame = region == 0 ? null : frame(image);
            boolean[] seen = new boolean[size];
            int[] stack = new int[size], part = new int[size];
            List<int[]> list = new ArrayList<int[]>();
            int step = connectivity == 4 ? 2 : 1;
            for (int i = 0; i < size; i++) {
                if (f[i] == 0 || seen[i])
                    continue;
                int top = 0, n = 0;
                stack[top++] = i;
                seen[i] = true;
                while (top > 0) {
                    int px = stack[--top];
                    part[n++] = px;
                    int x = px % width, y = px / width;
                    for (int d = 0; d < 8; d += step) {
                        int nx = x + DX[d], ny = y + DY[d], q = ny * width + nx;
                        if (nx >= 0 && ny >= 0 && nx < width && ny < height && f[q] != 0 && !seen[q]) {
                            seen[q] = true;
                            stack[top++] = q;
                        }
                    }
                }
                int[] pxs = Arrays.copyOf(part, n);
                Arrays.sort(pxs);
                if (inRegion(pxs, frame, region)) {
                    list.add(pxs);
                    for (int px : pxs)
                        label[px] = list.size();
                }
            }
            count = list.size();
            pixels = list.toArray(new int[count][]);
        }

        private boolean inRegion(int[] pxs, int[] frame, int region) {
            if (frame == null)
                return true;
            for (int px : pxs) {
                int x = px % width, y = px / width;
                boolean inside = x >= frame[0] && y >= frame[1] && x < frame[0] + frame[2] && y < frame[1] + frame[3];
                if (inside && region == 1)
                    return true;
                if (!inside && region == 2)
                    return false;
            }
            return region == 2;
        }

        int labelAt(int x, int y) {
            return x < 0 || y < 0 || x >= width || y >= height ? 0 : label[y * width + x];
        }
    }
}
