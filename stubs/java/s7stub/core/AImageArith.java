package s7stub.core;

// Stands in for the native S7 core: the procedures of its package AImageArith (called through
// tornetro.lib.AImageArith). Each works on every component of the image in its own mode; the second
// image is taken in the first one's mode and must have its size. Results are cut to 0..255 (0..1
// in an s1 image, where sum is "or", sub "and not", subabs "xor", min "and" and max "or").

import s7stub.Env;
import s7stub.Img;
import s7stub.Info;
import tornetro.ASysException;

public class AImageArith {
    private interface Op {
        double apply(double a, double b);
    }

    private static void unary(Env call, Op op) {
        Img image = Pixels.image(call, "image");
        Img result = image.copy(image.mode);
        for (int k = 0; k < image.data.length; k++)
            for (int i = 0; i < image.width * image.height; i++)
                Pixels.put(result, k, i, op.apply(Pixels.get(image, k, i), 0));
        call.result(result);
    }

    private static void binary(Env call, Op op) {
        Img a = Pixels.image(call, "imageA");
        Img b = Pixels.image(call, "imageB");
        Pixels.sameSize(a, b);
        b = Pixels.like(a, b);
        Img result = a.copy(a.mode);
        for (int k = 0; k < a.data.length; k++)
            for (int i = 0; i < a.width * a.height; i++)
                Pixels.put(result, k, i, op.apply(Pixels.get(a, k, i), Pixels.get(b, k, i)));
        call.result(result);
    }

    @Info("AImage image, Int term /* =50 */ -> AImage result")
    public static void addConst(Env call) {
        final int term = call.intArg("term");
        unary(call, (a, b) -> a + term);
    }

    /** Rounded to the nearest level. */
    @Info("AImage image, Float multiplier /* =1.5 */ -> AImage result")
    public static void mulByConst(Env call) {
        final double multiplier = call.doubleArg("multiplier");
        unary(call, (a, b) -> Math.round(a * multiplier));
    }

    @Info("AImage image, Float exponent /* =0.9 */ -> AImage result")
    public static void power(Env call) {
        final double exponent = call.doubleArg("exponent");
        unary(call, (a, b) -> Math.pow(a, exponent));
    }

    /** 255 e^(v - 255): 255 stays 255, each level down divides by e. */
    @Info("AImage image -> AImage result")
    public static void exponent(Env call) {
        unary(call, (a, b) -> 255 * Math.exp(a - 255));
    }

    /** 255 ln v / ln 255: 1 gives 0, 255 stays 255; 0 gives 0. */
    @Info("AImage image -> AImage result")
    public static void logarithm(Env call) {
        unary(call, (a, b) -> a == 0 ? 0 : 255 * Math.log(a) / Math.log(255));
    }

    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void min(Env call) {
        binary(call, (a, b) -> Math.min(a, b));
    }

    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void max(Env call) {
        binary(call, (a, b) -> Math.max(a, b));
    }

    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void sum(Env call) {
        binary(call, (a, b) -> a + b);
    }

    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void sub(Env call) {
        binary(call, (a, b) -> a - b);
    }

    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void subabs(Env call) {
        binary(call, (a, b) -> Math.abs(a - b));
    }

    /** (a A + b B + c) / d, its absolute value when abs is set. */
    @Info("AImage imageA, AImage imageB, Int a, Int b, Int c, Int d, Boolean abs -> AImage result")
    public static void linear(Env call) {
        final int a = call.intArg("a"), b = call.intArg("b"), c = call.intArg("c"), d = call.intArg("d");
        final boolean abs = call.boolArg("abs");
        if (d == 0)
            throw new ASysException("AImageArith.divisionByZero", "<d>0</d>");
        binary(call, (x, y) -> abs ? Math.abs((a * x + b * y + c) / (double)d) : (a * x + b * y + c) / (double)d);
    }

    /** A B / div. */
    @Info("AImage imageA, AImage imageB, Int div -> AImage result")
    public static void mul(Env call) {
        final int div = call.intArg("div");
        if (div == 0)
            throw new ASysException("AImageArith.divisionByZero", "<div>0</div>");
        binary(call, (x, y) -> x * y / div);
    }

    /** (a A + c) / (B + d); 0/0 gives the level "0div0", any other x/0 the top level. */
    @Info("AImage imageA, AImage imageB, Int a, Int c, Int d, Int 0div0 -> AImage result")
    public static void div(Env call) {
        final int a = call.intArg("a"), c = call.intArg("c"), d = call.intArg("d");
        final int zero = call.intArg("0div0");
        binary(call, (x, y) -> {
            double n = a * x + c, m = y + d;
            return m != 0 ? n / m : n == 0 ? zero : n > 0 ? Double.MAX_VALUE : 0;
        });
    }

    /** The square root of A B. */
    @Info("AImage imageA, AImage imageB -> AImage result")
    public static void geomMean(Env call) {
        binary(call, (x, y) -> Math.sqrt(x * y) + 0.5);
    }

    /** A where the mask is set, B elsewhere. */
    @Info("AImage imageA, AImage imageB, AImage imageMask -> AImage result")
    public static void composeByMask(Env call) {
        Img a = Pixels.image(call, "imageA");
        Img b = Pixels.image(call, "imageB");
        Img mask = Pixels.image(call, "imageMask");
        Pixels.sameSize(a, b);
        Pixels.sameSize(a, mask);
        b = Pixels.like(a, b);
        Img result = a.copy(a.mode);
        for (int i = 0; i < a.width * a.height; i++) {
            Img from = Pixels.set(mask, i) ? a : b;
            for (int k = 0; k < a.data.length; k++)
                result.data[k][i] = from.data[k][i];
        }
        call.result(result);
    }
}
