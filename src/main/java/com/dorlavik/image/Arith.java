/*
 * Pixel-wise arithmetic on single-channel images. Most binary operations read the luminance bytes
 * of a first image and of a second image resized to the first one's size, combine them pixel by
 * pixel, and wrap the resulting array in a new image of the first one's size. Results are cast to
 * a byte, so values outside 0..255 keep only their low 8 bits unless the method clamps them first.
 * The formula-driven operations evaluate a user expression either once per pixel or once per grey
 * level.
 */
package com.dorlavik.image;

import tornetro.AParameters;
import tornetro.APlugin;
import tornetro.javac.SunJavaCompiler;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

import com.zennovio.plugins.Creators;

public class Arith extends AArrays implements APlugin {

    /**
     * Holds the variables a to e that a formula sees, each set to one input pixel divided by 255,
     * so 0..1 for pixels 0..255.
     */
    public static class Context implements AParameters {
        public double a;
        public double b;
        public double c;
        public double d;
        public double e;
    }

    public static AImage fill(final AImage image, String scolor) {
        return AImageTools.createImage(image.getWidth(), image.getHeight(), image.getColorMode(), scolor);
    }

    /**
     * Builds a packed int pixel array with every entry set to icolor, which differs from the byte
     * overload below that builds a one-byte-per-pixel image.
     */
    public static AImage fill(final AImage image, int icolor) {
        int[] data = new int[image.getWidth() * image.getHeight()];
        AArrays.fill(data, icolor);
        return new AImage(image.getWidth(), image.getHeight(), data);
    }

    public static AImage fill(final AImage image, byte bcolor) {
        byte[] data = new byte[image.getWidth() * image.getHeight()];
        AArrays.fill(data, bcolor);
        return new AImage(image.getWidth(), image.getHeight(), data);
    }

    /**
     * Evaluates the formula once per pixel with a..e bound to the matching pixels of up to five
     * images, all resized to the first image. Null images leave their array at Java's default
     * zero, so their variable reads 0. The result is clamped to 0..1 and scaled by 255 with
     * truncation, e.g. a=0.5 with formula "a*2" gives 1.0 and pixel 255, while "a*3" is clamped to
     * the same 255.
     */
    public static AImage formula(AImage ia, AImage ib, AImage ic, AImage id, AImage ie, String formula) throws Exception {
        Context con = new Context();
        byte[] A = ia.getY().getBytes();
        byte[] B = new byte[A.length];
        byte[] C = new byte[A.length];
        byte[] D = new byte[A.length];
        byte[] E = new byte[A.length];
        if (ib != null)
            B = ib.getY(ia.sizes()).getBytes();
        if (ic != null)
            C = ic.getY(ia.sizes()).getBytes();
        if (id != null)
            D = id.getY(ia.sizes()).getBytes();
        if (ie != null)
            E = ie.getY(ia.sizes()).getBytes();
        byte[] R = new byte[A.length];
        // One compiler instance serves every pixel; the same Context is refilled before each
        // evaluation.
        SunJavaCompiler compiler = new SunJavaCompiler();
        for (int i = 0; i < A.length; i++) {
            con.a = ATools.toI(A[i]) / 255.;
            con.b = ATools.toI(B[i]) / 255.;
            con.c = ATools.toI(C[i]) / 255.;
            con.d = ATools.toI(D[i]) / 255.;
            con.e = ATools.toI(E[i]) / 255.;
            R[i] = (byte) (int) (ATools.max(ATools.min((compiler.evalDouble(formula, con)), 1.), 0.) * 255.);
        }
        return new AImage(ia.getWidth(), ia.getHeight(), R);
    }

    public static AImage filterByFormula(AImage image, String formula) throws Exception {
        // Evaluates the formula over 256 entries into a lookup table, so each grey level is
        // computed once rather than once per pixel.
        byte[] filter = Creators.createByteArrayFormula(256, formula);
        return AImageTools.filterByTable(image, filter);
    }

    public static AImage sumAlfa(AImage a, AImage b, double alfa) {
        byte[] dataA = a.getY().getBytes();
        byte[] dataB = b.getY(a.sizes()).getBytes();
        byte[] dataR = new byte[dataA.length];
        for (int i = 0; i < dataA.length; i++) {
            // Computes alfa*A + (1-alfa)*B, e.g. alfa 0.25, A=200, B=100 gives 25+100=125; alfa 1
            // returns A and alfa 0 returns B.
            dataR[i] = (byte) (int) ((ATools.toI(dataA[i]) - ATools.toI(dataB[i])) * alfa + ATools.toI(dataB[i]));
        }
        return new AImage(a.sx(), a.sy(), dataR);
    }

    public static AImage minConst(AImage image, int level) {
        byte[] dataA = image.getY().getBytes();
        byte[] dataR = new byte[dataA.length];
        for (int i = 0; i < dataA.length; i++) {
            // Caps every pixel at level, e.g. level 100 turns 180 into 100 and leaves 60.
            dataR[i] = (byte) ATools.min(ATools.toI(dataA[i]), level);
        }
        return new AImage(image.sx(), image.sy(), dataR);
    }

    public static AImage maxConst(AImage image, int level) {
        byte[] dataA = image.getY().getBytes();
        byte[] dataR = new byte[dataA.length];
        for (int i = 0; i < dataA.length; i++) {
            // Raises every pixel to at least level.
            dataR[i] = (byte) ATools.max(ATools.toI(dataA[i]), level);
        }
        return new AImage(image.sx(), image.sy(), dataR);
    }

    public static AImage moveOf(AImage a, AImage b, double alfa,
                                int canvasX, int canvasY,
                                int pxa, int pya,
                                int pxb, int pyb,
                                int sxa, int sya,
                                int sxb, int syb) {
        // Delegates with 256 as the key colour compared against b's pixels.
        return moveOf(a, b, alfa,
                canvasX, canvasY,
                pxa, pya,
                pxb, pyb,
                sxa, sya,
                sxb, syb, 256);
    }

    /**
     * Composites a and b onto a canvasX by canvasY canvas. Canvas point (sxa,sya) shows a's pixel
     * (pxa,pya), and likewise for b, so ax = i - sxa + pxa. Where both images cover a canvas
     * pixel, b pixels equal to color let a show through unchanged, and other b pixels are blended
     * as in sumAlfa. Where only one image covers it, that image is copied, and where neither does,
     * the pixel stays 0.
     */
    public static AImage moveOf(AImage a, AImage b, double alfa,
                                int canvasX, int canvasY,
                                int pxa, int pya,
                                int pxb, int pyb,
                                int sxa, int sya,
                                int sxb, int syb,
                                int color) {
        int ofsR;
        int ofsA;
        int ofsB;
        int ax, ay, bx, by;
        byte[] dataR = new byte[canvasX * canvasY];
        byte[] dataA = a.getY().getBytes();
        byte[] dataB = b.getY().getBytes();
        for (int j = 0; j < canvasY; j++) {
            for (int i = 0; i < canvasX; i++) {
                ofsR = j * canvasX + i;
                ax = i - sxa + pxa;
                ay = j - sya + pya;
                // The offsets may fall outside the arrays here; they are only used after the
                // bounds checks below.
                ofsA = ay * a.sx() + ax;
                bx = i - sxb + pxb;
                by = j - syb + pyb;
                ofsB = by * b.sx() + bx;
                if ((ax >= 0 && ax < a.sx()) &&
                        (ay >= 0 && ay < a.sy()) &&
                        (bx >= 0 && bx < b.sx()) &&
                        (by >= 0 && by < b.sy())) {
                    if (ATools.toI(dataB[ofsB]) == color) {
                        dataR[ofsR] = dataA[ofsA];
                    } else {
                        dataR[ofsR] = (byte) (int) ((ATools.toI(dataA[ofsA]) - AArrays.toI(dataB[ofsB])) * alfa + AArrays.toI(dataB[ofsB]));
                    }
                } else {
                    if (ax >= 0 && ax < a.sx() && ay >= 0 && ay < a.sy()) {
                        dataR[ofsR] = dataA[ofsA];
                    } else {
                        if (bx >= 0 && bx < b.sx() && by >= 0 && by < b.sy()) {
                            dataR[ofsR] = dataB[ofsB];
                        }
                    }
                }
            }
        }
        return new AImage(canvasX, canvasY, dataR);
    }

    public static AImage addConst(AImage image, int c) throws Exception {
        byte[] dataA = image.getY().getBytes();
        // The constant c is cast to a byte and expanded to a full-length array so it can go
        // through the same element-wise add as sum.
        AArrays.addu(dataA, 0,
                AArrays.constantBytes(dataA.length, (byte) c), 0,
                dataA.length
        );
        return new AImage(image.sx(), image.sy(), dataA);
    }

    public static AImage max(AImage imageA, AImage imageB) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        // Combines in place into dataA, which becomes the result's pixel data; min, sum and sub
        // below follow the same pattern.
        AArrays.maxu(dataA, 0, dataB, 0, dataA.length);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage min(AImage imageA, AImage imageB) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        AArrays.minu(dataA, 0, dataB, 0, dataA.length);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage sum(AImage imageA, AImage imageB) throws Exception {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        AArrays.addu(dataA, 0, dataB, 0, dataA.length);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage sub(AImage imageA, AImage imageB) throws Exception {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        AArrays.subu(dataA, 0, dataB, 0, dataA.length);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage subAbs(AImage imageA, AImage imageB) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        for (int i = 0; i < dataA.length; i++) {
            // Takes the absolute difference, so 30 and 200 give 170 either way round.
            dataA[i] = (byte) Math.abs(ATools.toI(dataA[i]) - ATools.toI(dataB[i]));
        }
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage linear(AImage imageA, AImage imageB, int a, int b, int c, int d) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        for (int i = 0; i < dataA.length; i++)
            dataA[i] = (byte) (int) ((double) (a * ATools.toI(dataA[i]) + b * ATools.toI(dataB[i]) + c) / d);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage mul(AImage imageA, AImage imageB, int div) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        for (int i = 0; i < dataA.length; i++)
            dataA[i] = (byte) (int) ((double) (ATools.toI(dataA[i]) * ATools.toI(dataB[i])) / div);
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage div(AImage imageA, AImage imageB, int a, int c, int d) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        for (int i = 0; i < dataA.length; i++)
            dataA[i] = (byte) (int) ((double) (a * ATools.toI(dataA[i]) + c) / (ATools.toI(dataB[i]) + d));
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage geomMean(AImage imageA, AImage imageB) {
        byte[] dataA = imageA.getY().getBytes();
        byte[] dataB = imageB.getY(imageA.sizes()).getBytes();
        // Geometric mean truncated, e.g. 3 and 4 give 3.
        for (int i = 0; i < dataA.length; i++)
            dataA[i] = (byte) (int) Math.sqrt(ATools.toI(dataA[i]) * ATools.toI(dataB[i]));
        return new AImage(imageA.sx(), imageA.sy(), dataA);
    }

    public static AImage inverse(AImage image) {
        byte[] dataA = image.getY().getBytes();
        for (int i = 0; i < dataA.length; i++) {
            // Maps 0 to 255 and 255 to 0.
            dataA[i] = (byte) (255 - ATools.toI(dataA[i]));
        }
        return new AImage(image.sx(), image.sy(), dataA);
    }

    public static AImage mulByConst(AImage image, double multiplier) {
        byte[] dataA = image.getY().getBytes();
        for (int i = 0; i < dataA.length; i++) {
            // Rounds rather than truncates, e.g. 0.5 times 101 gives 50.5, which rounds to 51;
            // products above 255 wrap, e.g. 2.0 times 200 gives 400, stored as 144.
            dataA[i] = (byte) (int) Math.round(multiplier * ATools.toI(dataA[i]));
        }
        return new AImage(image.sx(), image.sy(), dataA);
    }

    public static AImage power(AImage image, double exponent) {
        byte[] dataA = image.getY().getBytes();
        for (int i = 0; i < dataA.length; i++) {
            // Exponent 0.5 gives square roots, e.g. 100 becomes 10; exponents above 1 quickly
            // exceed 255 and wrap.
            dataA[i] = (byte) (int) Math.pow(ATools.toI(dataA[i]), exponent);
        }
        return new AImage(image.sx(), image.sy(), dataA);
    }

    public static AImage exponent(AImage image) {
        byte[] dataA = image.getY().getBytes();
        // Scales so that pixel 255 maps back to 255 while small pixels drop to 0; e^255 still fits
        // in a double.
        final double c = 255. / Math.exp(255.);
        for (int i = 0; i < dataA.length; i++) {
            dataA[i] = (byte) (int) (Math.exp(ATools.toI(dataA[i])) * c);
        }
        return new AImage(image.sx(), image.sy(), dataA);
    }

    public static AImage logarithm(AImage image) {
        byte[] dataA = image.getY().getBytes();
        // Scales so that 255 maps to 255 and 1 maps to 0; for 0, log gives negative infinity,
        // which casts to Integer.MIN_VALUE, whose low byte is 0.
        final double c = 255. / Math.log(255.);
        for (int i = 0; i < dataA.length; i++) {
            dataA[i] = (byte) (int) (Math.log(ATools.toI(dataA[i])) * c);
        }
        return new AImage(image.sx(), image.sy(), dataA);
    }
}
