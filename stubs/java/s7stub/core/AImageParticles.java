package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageParticles, operations on
// the particles of a binary image, which are those of AImageMeas (same connectivity, region and
// order). Images returned are s1 with the input's sizes, frame and scale, and hold only the
// particles of the region that the operation keeps.

import java.util.Arrays;

import s7stub.CoreSupport;
import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import s7stub.core.AImageMeas.Particles;

public class AImageParticles {

    /** x, y of the pixels along the outer contour of each particle, particle after particle. */
    @Info("AImage image, Int connectivity, Int region -> Int[] result")
    public static void getContourPoints(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        int[][] parts = new int[p.count][];
        int total = 0;
        for (int k = 0; k < p.count; k++) {
            int[] steps = AImageMeas.contour(p, k);
            // the last step returns to the first pixel
            int[] xy = new int[2 * Math.max(1, steps.length)];
            int x = p.pixels[k][0] % p.width, y = p.pixels[k][0] / p.width;
            xy[0] = x;
            xy[1] = y;
            for (int i = 0; i + 1 < steps.length; i++) {
                x += AImageMeas.DX[steps[i]];
                y += AImageMeas.DY[steps[i]];
                xy[2 * i + 2] = x;
                xy[2 * i + 3] = y;
            }
            parts[k] = xy;
            total += xy.length;
        }
        int[] result = new int[total];
        for (int k = 0, at = 0; k < p.count; at += parts[k].length, k++)
            System.arraycopy(parts[k], 0, result, at, parts[k].length);
        call.result("Int[]", result);
    }

    /** The particles of at least areaThreshold pixels. */
    @Info("AImage image, Int areaThreshold, Int connectivity, Int region -> AImage result")
    public static void textureFilter(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        int threshold = call.intArg("areaThreshold");
        boolean[] keep = new boolean[p.count];
        for (int k = 0; k < p.count; k++)
            keep[k] = p.pixels[k].length >= threshold;
        call.result(image(p, keep));
    }

    @Info("AImage image, String pattern, Float nucleusRatio, Int connectivity, Int region -> AImage result")
    public static void granReconstruction(Env call) {
        throw Patterns.notShown("AImageParticles", "granReconstruction");
    }

    /** Without the particles that have a pixel at most frameOffset pixels from the image's edge. */
    @Info("AImage image, Int frameOffset, Int connectivity, Int region -> AImage result")
    public static void deleteExtParticles(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        int offset = call.intArg("frameOffset");
        boolean[] keep = new boolean[p.count];
        for (int k = 0; k < p.count; k++) {
            keep[k] = true;
            for (int px : p.pixels[k]) {
                int x = px % p.width, y = px / p.width;
                if (x <= offset || y <= offset || x >= p.width - 1 - offset || y >= p.height - 1 - offset)
                    keep[k] = false;
            }
        }
        call.result(image(p, keep));
    }

    /** Particle i stays when filter[i] is not 0. */
    @Info("AImage image, Byte[] filter, Int connectivity, Int region -> AImage result")
    public static void filterParticles(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        byte[] filter = CoreSupport.bytesArg(call, "filter");
        boolean[] keep = new boolean[p.count];
        for (int k = 0; k < p.count; k++)
            keep[k] = filter != null && k < filter.length && filter[k] != 0;
        call.result(image(p, keep));
    }

    /** The particle that holds pixel (x, y); nothing when that pixel is in none. */
    @Info("AImage image, Int x, Int y, Int connectivity, Int region -> AImage result")
    public static void getParticleByPerimeterPoint(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        int label = p.labelAt(call.intArg("x"), call.intArg("y"));
        boolean[] keep = new boolean[p.count];
        if (label > 0)
            keep[label - 1] = true;
        call.result(image(p, keep));
    }

    /** Particle number particleNumber (from 0); nothing when there is no such particle. */
    @Info("AImage image, Int particleNumber, Int connectivity, Int region -> AImage result")
    public static void getParticleByNumber(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        int number = call.intArg("particleNumber");
        boolean[] keep = new boolean[p.count];
        if (number >= 0 && number < p.count)
            keep[number] = true;
        call.result(image(p, keep));
    }

    /** The particles that hold one of the points (x, y pairs). */
    @Info("AImage image, Int[] points, Int connectivity, Int particleModel -> AImage result")
    public static void getSelectedParticles(Env call) {
        Particles p = new Particles(Pixels.image(call, "image"), call.intArg("connectivity"),
            call.intArg("particleModel"));
        int[] points = CoreSupport.intsArg(call, "points");
        boolean[] keep = new boolean[p.count];
        for (int i = 0; points != null && i + 1 < points.length; i += 2) {
            int label = p.labelAt(points[i], points[i + 1]);
            if (label > 0)
                keep[label - 1] = true;
        }
        call.result(image(p, keep));
    }

    @Info("AImage image, Int connectivity, Int region, Boolean separate -> Object[] result")
    public static void getHulls(Env call) {
        throw Patterns.notShown("AImageParticles", "getHulls");
    }

    /**
     * The outer contour of each particle as AImage.Contour reads it: its first pixel (startPoints),
     * the count of its steps (lengthes) and the steps as chain codes (directions, all contours back
     * to back), the last step returning to the first pixel; y grows with DIR_U.
     */
    @Info("AImage image, Int connectivity, Int region -> Int[] startPoints, Int[] lengthes, Byte[] directions")
    public static void getLinesContours(Env call) {
        Particles p = AImageMeas.particles(call, "image");
        // AImage.Contour's DIR_* codes of the steps DX, DY (E, SE, S, SW, W, NW, N, NE)
        byte[] codes = {4, -127, 8, 64, 1, 16, 2, 32};
        int[] startPoints = new int[2 * p.count], lengthes = new int[p.count];
        int[][] steps = new int[p.count][];
        int total = 0;
        for (int k = 0; k < p.count; k++) {
            startPoints[2 * k] = p.pixels[k][0] % p.width;
            startPoints[2 * k + 1] = p.pixels[k][0] / p.width;
            steps[k] = AImageMeas.contour(p, k);
            lengthes[k] = steps[k].length;
            total += steps[k].length;
        }
        byte[] directions = new byte[total];
        int at = 0;
        for (int k = 0; k < p.count; k++)
            for (int d : steps[k])
                directions[at++] = codes[d];
        call.result("startPoints", "Int[]", startPoints);
        call.result("lengthes", "Int[]", lengthes);
        call.result("directions", "Byte[]", directions);
    }

    /**
     * The ends of the lines (8-connected particles) of the image, pixels with exactly one
     * neighbour: their count for each line (endsCount) and their x, y (endsPoint, line after line).
     */
    @Info("AImage image -> Int[] endsCount, Int[] endsPoint")
    public static void getLinesEnds(Env call) {
        Particles p = new Particles(Pixels.image(call, "image"), 8, 0);
        int[] endsCount = new int[p.count];
        int[] endsPoint = new int[2 * p.width * p.height];
        int n = 0;
        for (int k = 0; k < p.count; k++)
            for (int px : p.pixels[k]) {
                int x = px % p.width, y = px / p.width, neighbours = 0;
                for (int d = 0; d < 8; d++)
                    if (p.labelAt(x + AImageMeas.DX[d], y + AImageMeas.DY[d]) > 0)
                        neighbours++;
                if (neighbours == 1) {
                    endsCount[k]++;
                    endsPoint[n++] = x;
                    endsPoint[n++] = y;
                }
            }
        call.result("endsCount", "Int[]", endsCount);
        call.result("endsPoint", "Int[]", Arrays.copyOf(endsPoint, n));
    }

    /** An s1 image like p's with the particles marked in keep. */
    private static Img image(Particles p, boolean[] keep) {
        Img result = p.image.copy("s1");
        for (int k = 0; k < p.count; k++)
            if (keep[k])
                for (int px : p.pixels[k])
                    result.data[0][px] = 1;
        return result;
    }
}
