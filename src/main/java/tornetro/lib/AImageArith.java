/*
 * Wraps a set of image arithmetic operations, each of which is run as a named procedure obtained
 * from an ASysEnv rather than computed in Java. Every operation has two overloads: the first group
 * takes no environment and forwards to the second group with ASystem.getEnv(). The second group
 * creates the procedure "AImageArith.<operation>", binds each argument under a fixed string name,
 * runs it through ASysProcTools.execAndGetObject and casts the object stored under "result" to
 * AImage. No state is kept between calls, so the argument names are the only contract with the
 * procedures.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 * Static-only facade: the overloads without an ASysEnv resolve the environment at call time
 * through ASystem.getEnv() and keep the caller's argument order unchanged, so both groups must
 * stay in step when a parameter is added or renamed.
 */
public class AImageArith {
    public static AImage addConst(AImage image, int term) {
        return addConst(ASystem.getEnv(), image, term);
    }

    public static AImage mulByConst(AImage image, double multiplier) {
        return mulByConst(ASystem.getEnv(), image, multiplier);
    }

    public static AImage power(AImage image, double exponent) {
        return power(ASystem.getEnv(), image, exponent);
    }

    public static AImage exponent(AImage image) {
        return exponent(ASystem.getEnv(), image);
    }

    public static AImage logarithm(AImage image) {
        return logarithm(ASystem.getEnv(), image);
    }

    public static AImage min(AImage imageA, AImage imageB) {
        return min(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage max(AImage imageA, AImage imageB) {
        return max(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage sum(AImage imageA, AImage imageB) {
        return sum(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage sub(AImage imageA, AImage imageB) {
        return sub(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage subabs(AImage imageA, AImage imageB) {
        return subabs(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage linear(AImage imageA, AImage imageB, int a, int b, int c, int d,
        boolean abs) {
        return linear(ASystem.getEnv(), imageA, imageB, a, b, c, d,abs);
    }

    public static AImage mul(AImage imageA, AImage imageB, int div) {
        return mul(ASystem.getEnv(), imageA, imageB, div);
    }

    public static AImage div(AImage imageA, AImage imageB, int a, int c, int d, int _0div0) {
        return div(ASystem.getEnv(), imageA, imageB, a, c, d, _0div0);
    }

    public static AImage geomMean(AImage imageA, AImage imageB) {
        return geomMean(ASystem.getEnv(), imageA, imageB);
    }

    public static AImage composeByMask(AImage imageA, AImage imageB, AImage imageMask) {
        return composeByMask(ASystem.getEnv(), imageA, imageB, imageMask);
    }



    /**
     * Pattern shared by every env-taking method: create the procedure by its qualified name, set
     * each argument by string key, then execute and read the "result" object. The keys are matched
     * by string only, so renaming a Java parameter is harmless but changing a key string breaks
     * the binding; a result that is not an AImage fails at the cast with ClassCastException.
     */
    public static AImage addConst(ASysEnv env, AImage image, int term) {
        ASysProc proc = env.newProcedure("AImageArith.addConst");
        proc.setArgObject("image", image);
        proc.setArgInt("term", term);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The multiplier is accepted as double but bound with setArgFloat, so it is narrowed to float
     * first and loses precision beyond about seven significant digits; power narrows its exponent
     * the same way.
     */
    public static AImage mulByConst(ASysEnv env, AImage image, double multiplier) {
        ASysProc proc = env.newProcedure("AImageArith.mulByConst");
        proc.setArgObject("image", image);
        proc.setArgFloat("multiplier", (float) multiplier);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage power(ASysEnv env, AImage image, double exponent) {
        ASysProc proc = env.newProcedure("AImageArith.power");
        proc.setArgObject("image", image);
        proc.setArgFloat("exponent", (float)exponent);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage exponent(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageArith.exponent");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage logarithm(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageArith.logarithm");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * Two-image operations bind the operands under "imageA" and "imageB"; for order-sensitive ones
     * such as sub, swapping the arguments swaps these keys.
     */
    public static AImage min(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.min");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage max(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.max");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage sum(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.sum");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage sub(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.sub");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage subabs(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.subabs");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The four int coefficients and the abs flag are passed through as given, with no checking or
     * scaling here, each under its single-letter key.
     */
    public static AImage linear(ASysEnv env, AImage imageA, AImage imageB, int a, int b, int c,
        int d, boolean abs) {
        ASysProc proc = env.newProcedure("AImageArith.linear");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        proc.setArgInt("a", a);
        proc.setArgInt("b", b);
        proc.setArgInt("c", c);
        proc.setArgInt("d", d);
        proc.setArgBoolean("abs", abs);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage mul(ASysEnv env, AImage imageA, AImage imageB, int div) {
        ASysProc proc = env.newProcedure("AImageArith.mul");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        proc.setArgInt("div", div);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage div(ASysEnv env, AImage imageA, AImage imageB, int a, int c, int d,
        int _0div0) {
        ASysProc proc = env.newProcedure("AImageArith.div");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        proc.setArgInt("a", a);
        proc.setArgInt("c", c);
        proc.setArgInt("d", d);
        // A Java identifier cannot begin with a digit, so the parameter is spelled _0div0 but
        // bound under the key "0div0" that the procedure expects.
        proc.setArgInt("0div0", _0div0);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage geomMean(ASysEnv env, AImage imageA, AImage imageB) {
        ASysProc proc = env.newProcedure("AImageArith.geomMean");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The mask is bound as a third image argument under "imageMask", next to the two source
     * images.
     */
    public static AImage composeByMask(ASysEnv env, AImage imageA, AImage imageB, AImage imageMask) {
        ASysProc proc = env.newProcedure("AImageArith.composeByMask");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        proc.setArgObject("imageMask", imageMask);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

}
