/*
 * Image operations run as procedures inside a system environment instead of in Java. Each method
 * that takes an ASysEnv creates a procedure called "AImageTools." plus the method name, sets one
 * named argument per parameter, runs it through ASysProcTools and returns the procedure's "result"
 * output. Most methods cast that output to AImage. getIntensityDistribution reads it as an int
 * array, and saveToFile reads no output. The overloads without an environment fetch the current
 * one from ASystem.getEnv() and forward to their counterparts, so the two families are one code
 * path. No argument is checked in Java; the procedure gets every value as given.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 * Commonly used operations with <tt>AImage</tt> images.
 *
 * <p>Every operation is performed by a procedure of the system environment; the methods
 * without an environment argument use the current environment.
 *
 * @see    AImage
 */
public class AImageTools {
    
    /**
     * Each overload from here to assembleImage takes its counterpart's parameters minus the
     * leading environment, in the same order, and forwards to it with ASystem.getEnv() as the
     * first argument.
     */
    public static AImage createImage(int width, int height, String mode, String color) {
        // The environment is fetched on every call rather than kept, so if the current environment
        // changes between two calls, those calls run their procedures in different environments.
        return createImage(ASystem.getEnv(), width, height, mode, color);
    }

    public static AImage loadFromFile(String fileName) {
        return loadFromFile(ASystem.getEnv(), fileName);
    }

    /**
     * The only void operation: the procedure runs for its effect, and the caller gets back nothing
     * to check.
     */
    public static void saveToFile(AImage image, String fileName, String format, String formatSpec) {
        saveToFile(ASystem.getEnv(), image, fileName, format, formatSpec);
    }

    /**
     * The array returned is whatever the procedure leaves as "result"; its length and meaning are
     * set there, not here.
     */
    public static int[] getIntensityDistribution(AImage image, String component) {
        return getIntensityDistribution(ASystem.getEnv(), image, component);
    }
    
    /**
     * Eighteen bounds in nine lo/hi pairs are forwarded in declared order. A call that swaps two
     * adjacent ints still compiles and sends the wrong bound under the wrong name.
     */
    public static AImage toBinary(
        AImage image,
        int y_lo, int y_hi,
        int u_lo, int u_hi,
        int v_lo, int v_hi,
        int r_lo, int r_hi,
        int g_lo, int g_hi,
        int b_lo, int b_hi,
        int h_lo, int h_hi,
        int l_lo, int l_hi,
        int s_lo, int s_hi)
    {
        return toBinary(ASystem.getEnv(), image, y_lo, y_hi, u_lo, u_hi, v_lo, v_hi, r_lo, r_hi, g_lo, g_hi, b_lo, b_hi,
            h_lo, h_hi, l_lo, l_hi, s_lo, s_hi);
    }
    

    public static AImage getComponent(AImage image, String component) {
        return getComponent(ASystem.getEnv(), image, component);
    }

    public static AImage getProjection(AImage image, String startColor, String endColor, boolean autoNormalize) {
        return getProjection(ASystem.getEnv(), image, startColor, endColor, autoNormalize);
    }

    public static AImage recolor(AImage image, String mode) {
        return recolor(ASystem.getEnv(), image, mode);
    }


    public static AImage copy(AImage image) {
        return copy(ASystem.getEnv(), image);
    }

    public static AImage inverse(AImage image) {
        return inverse(ASystem.getEnv(), image);
    }

    public static AImage crop(AImage image, int left, int top, int width, int height) {
        return crop(ASystem.getEnv(), image, left, top, width, height);
    }

    public static AImage shift(AImage image, int xshift, int yshift) {
        return shift(ASystem.getEnv(), image, xshift, yshift);
    }

    public static AImage transp(AImage image) {
        return transp(ASystem.getEnv(), image);
    }

    public static AImage resize(AImage image, int width, int height, int proportional, int resampling) {
        return resize(ASystem.getEnv(), image, width, height, proportional, resampling);
    }


    /**
     * rotateOld and rotate take identical arguments and differ only in the procedure name they
     * reach, so picking one over the other changes nothing on the Java side.
     */
    public static AImage rotateOld(AImage image, double angle, boolean retainSizes, String defaultColor) {
        return rotateOld(ASystem.getEnv(), image, angle, retainSizes, defaultColor);
    }

    public static AImage rotate(AImage image, double angle, boolean retainSizes, String defaultColor) {
        return rotate(ASystem.getEnv(), image, angle, retainSizes, defaultColor);
    }

    public static AImage extend(AImage image, int width, int height) {
        return extend(ASystem.getEnv(), image, width, height);
    }

    public static AImage contrast(AImage image, String component) {
        return contrast(ASystem.getEnv(), image, component);
    }

    public static AImage contrastEx(AImage image, String component, int inputLow, int inputHigh, int outputLow, int outputHigh, double gamma) {
        return contrastEx(ASystem.getEnv(), image, component, inputLow, inputHigh, outputLow, outputHigh, gamma);
    }

    public static AImage essentialContrast(AImage image, String component, double lowPercentile, double highPercentile, int outputLow, int outputHigh, double gamma) {
        return essentialContrast(ASystem.getEnv(), image, component, lowPercentile, highPercentile, outputLow, outputHigh, gamma);
    }

    /**
     * The table array is forwarded with no length or content check.
     */
    public static AImage filterByTable(AImage image, byte[] table) {
        return filterByTable(ASystem.getEnv(), image, table);
    }

    public static AImage filterComponentByTable(AImage image, String component, byte[] table) {
        return filterComponentByTable(ASystem.getEnv(), image, component, table);
    }

    public static AImage equalizeIntensity(AImage image) {
        return equalizeIntensity(ASystem.getEnv(), image);
    }

    public static AImage fillPores(AImage image, int connectivity, int fillStep){
        return fillPores(ASystem.getEnv(), image, connectivity, fillStep);
    }

    public static AImage fillRect(AImage image, int x, int y, int width, int height, String color) {
        return fillRect(ASystem.getEnv(), image, x, y, width, height, color);
    }

    public static AImage drawLine(AImage image, double nx, double ny, double d, int connectivity, String color) {
        return drawLine(ASystem.getEnv(), image, nx, ny, d, connectivity, color);
    }

    public static AImage drawLineSegment(AImage image, int x1, int y1, int x2, int y2, int connectivity, String color) {
        return drawLineSegment(ASystem.getEnv(), image, x1, y1, x2, y2, connectivity, color);
    }

    public static AImage drawLines(AImage image, double nx, double ny, double step, int connectivity, String color) {
        return drawLines(ASystem.getEnv(), image, nx, ny, step, connectivity, color);
    }

    public static AImage setComponent(AImage image, AImage imageComponent, String component) {
        return setComponent(ASystem.getEnv(), image, imageComponent, component);
    }

    public static AImage applyMask(AImage image, AImage mask, String color, double alpha) {
        return applyMask(ASystem.getEnv(), image, mask, color, alpha);
    }

    /**
     * Only the B side has a width and height; leftA and topA give just a position, so callers must
     * pass the A and B coordinates in the declared order.
     */
    public static AImage copyRegion(AImage imageA, AImage imageB, int leftA, int topA, int leftB, int topB, int widthB, int heightB) {
        return copyRegion(ASystem.getEnv(), imageA, imageB, leftA, topA, leftB, topB, widthB, heightB);
    }

    public static AImage assembleImage(AImage imageComponent1, AImage imageComponent2, AImage imageComponent3, String mode) {
        return assembleImage(ASystem.getEnv(), imageComponent1, imageComponent2, imageComponent3, mode);
    }



    // Methods executing in the given environment

    public static AImage createImage(ASysEnv env, int width, int height, String mode, String color) {
        // The procedure name is a plain string the compiler never checks: renaming the Java method
        // leaves it unchanged, and editing the string changes which procedure runs.
        ASysProc proc = env.newProcedure("AImageTools.createImage");
        // Each argument is keyed by a string equal to the Java parameter name. Changing a key
        // changes what the procedure receives, while renaming only the parameter does not.
        proc.setArgInt("width", width);
        proc.setArgInt("height", height);
        proc.setArgString("mode", mode);
        proc.setArgString("color", color);
        // The procedure runs inside execAndGetObject, so every setArg call must come before this
        // line. The output named "result" is then cast, and the cast throws ClassCastException if
        // that output is not an AImage.
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * Only the file name is sent; the image comes back from the procedure's "result" output, as
     * for the other loaders of AImage.
     */
    public static AImage loadFromFile(ASysEnv env, String fileName) {
        ASysProc proc = env.newProcedure("AImageTools.loadFromFile");
        proc.setArgString("fileName", fileName);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The image and the three strings are sent as given; format and formatSpec are opaque strings
     * passed straight to the procedure.
     */
    public static void saveToFile(ASysEnv env, AImage image, String fileName, String format, String formatSpec) {
        ASysProc proc = env.newProcedure("AImageTools.saveToFile");
        proc.setArgObject("image", image);
        proc.setArgString("fileName", fileName);
        proc.setArgString("format", format);
        proc.setArgString("formatSpec", formatSpec);
        // exec runs the procedure without reading any output, unlike every other method here,
        // which reads "result".
        ASysProcTools.exec(env, proc);
    }

    public static int[] getIntensityDistribution(ASysEnv env, AImage image, String component) {
        ASysProc proc = env.newProcedure("AImageTools.getIntensityDistribution");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        // execAndGetInts reads "result" directly as int[], so no cast is needed, unlike the AImage
        // methods.
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

    public static AImage toBinary(ASysEnv env,
        AImage image,
        int y_lo, int y_hi,
        int u_lo, int u_hi,
        int v_lo, int v_hi,
        int r_lo, int r_hi,
        int g_lo, int g_hi,
        int b_lo, int b_hi,
        int h_lo, int h_hi,
        int l_lo, int l_hi,
        int s_lo, int s_hi)
    {
        // Eighteen int arguments follow, one per bound, each keyed by its parameter name. Nothing
        // checks that a lo value is not above its hi, so a pair such as y_lo 200, y_hi 50 reaches
        // the procedure unchanged.
        ASysProc proc = env.newProcedure("AImageTools.toBinary");
        proc.setArgObject("image", image);
        proc.setArgInt("y_lo", y_lo);
        proc.setArgInt("y_hi", y_hi);
        proc.setArgInt("u_lo", u_lo);
        proc.setArgInt("u_hi", u_hi);
        proc.setArgInt("v_lo", v_lo);
        proc.setArgInt("v_hi", v_hi);
        proc.setArgInt("r_lo", r_lo);
        proc.setArgInt("r_hi", r_hi);
        proc.setArgInt("g_lo", g_lo);
        proc.setArgInt("g_hi", g_hi);
        proc.setArgInt("b_lo", b_lo);
        proc.setArgInt("b_hi", b_hi);
        proc.setArgInt("h_lo", h_lo);
        proc.setArgInt("h_hi", h_hi);
        proc.setArgInt("l_lo", l_lo);
        proc.setArgInt("l_hi", l_hi);
        proc.setArgInt("s_lo", s_lo);
        proc.setArgInt("s_hi", s_hi);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }


    public static AImage getComponent(ASysEnv env, AImage image, String component) {
        ASysProc proc = env.newProcedure("AImageTools.getComponent");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The flag goes through setArgBoolean, while all other values in this class are sent as ints,
     * floats, doubles, strings, bytes or objects.
     */
    public static AImage getProjection(ASysEnv env, AImage image, String startColor, String endColor, boolean autoNormalize) {
        ASysProc proc = env.newProcedure("AImageTools.getProjection");
        proc.setArgObject("image", image);
        proc.setArgString("startColor", startColor);
        proc.setArgString("endColor", endColor);
        proc.setArgBoolean("autoNormalize", autoNormalize);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage recolor(ASysEnv env, AImage image, String mode) {
        ASysProc proc = env.newProcedure("AImageTools.recolor");
        proc.setArgObject("image", image);
        proc.setArgString("mode", mode);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }


    /**
     * copy sends nothing but the image; any copying semantics belong to the procedure.
     */
    public static AImage copy(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageTools.copy");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage inverse(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageTools.inverse");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The rectangle goes unchecked: for example, left 10 with width 50 on a 40-wide image is sent
     * as is, and the procedure decides what happens.
     */
    public static AImage crop(ASysEnv env, AImage image, int left, int top, int width, int height) {
        ASysProc proc = env.newProcedure("AImageTools.crop");
        proc.setArgObject("image", image);
        proc.setArgInt("left", left);
        proc.setArgInt("top", top);
        proc.setArgInt("width", width);
        proc.setArgInt("height", height);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage shift(ASysEnv env, AImage image, int xshift, int yshift) {
        ASysProc proc = env.newProcedure("AImageTools.shift");
        proc.setArgObject("image", image);
        proc.setArgInt("xshift", xshift);
        proc.setArgInt("yshift", yshift);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage transp(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageTools.transp");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * proportional and resampling are plain ints, not flags or enums, so any value a caller picks,
     * such as 2 or -1, is forwarded unchanged.
     */
    public static AImage resize(ASysEnv env, AImage image, int width, int height, int proportional, int resampling) {
        ASysProc proc = env.newProcedure("AImageTools.resize");
        proc.setArgObject("image", image);
        proc.setArgInt("width", width);
        proc.setArgInt("height", height);
        proc.setArgInt("proportional", proportional);
        proc.setArgInt("resampling", resampling);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }


    public static AImage rotateOld(ASysEnv env, AImage image, double angle, boolean retainSizes, String defaultColor) {
        ASysProc proc = env.newProcedure("AImageTools.rotateOld");
        proc.setArgObject("image", image);
        // The double is narrowed to float. For example, 0.1 arrives as about 0.10000000149, and a
        // value beyond float range such as 1e39 becomes Infinity.
        proc.setArgFloat("angle", (float) angle);
        proc.setArgBoolean("retainSizes", retainSizes);
        proc.setArgString("defaultColor", defaultColor);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * This is the same argument sequence as rotateOld, with the same narrowing of angle to float;
     * only the procedure name differs.
     */
    public static AImage rotate(ASysEnv env, AImage image, double angle, boolean retainSizes, String defaultColor) {
        ASysProc proc = env.newProcedure("AImageTools.rotate");
        proc.setArgObject("image", image);
        proc.setArgFloat("angle", (float) angle);
        proc.setArgBoolean("retainSizes", retainSizes);
        proc.setArgString("defaultColor", defaultColor);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The new width and height go as ints with no comparison against the image's current size.
     */
    public static AImage extend(ASysEnv env, AImage image, int width, int height) {
        ASysProc proc = env.newProcedure("AImageTools.extend");
        proc.setArgObject("image", image);
        proc.setArgInt("width", width);
        proc.setArgInt("height", height);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage contrast(ASysEnv env, AImage image, String component) {
        ASysProc proc = env.newProcedure("AImageTools.contrast");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The four int bounds are forwarded as given, so nothing here checks that inputLow is below
     * inputHigh.
     */
    public static AImage contrastEx(ASysEnv env, AImage image, String component, int inputLow, int inputHigh, int outputLow, int outputHigh, double gamma) {
        ASysProc proc = env.newProcedure("AImageTools.contrastEx");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        proc.setArgInt("inputLow", inputLow);
        proc.setArgInt("inputHigh", inputHigh);
        proc.setArgInt("outputLow", outputLow);
        proc.setArgInt("outputHigh", outputHigh);
        // gamma is narrowed to float like angle, so 2.2 becomes the nearest float, about
        // 2.2000000477.
        proc.setArgFloat("gamma", (float) gamma);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage essentialContrast(ASysEnv env, AImage image, String component, double lowPercentile, double highPercentile, int outputLow, int outputHigh, double gamma) {
        ASysProc proc = env.newProcedure("AImageTools.essentialContrast");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        // Both percentiles are narrowed to float, and neither is checked for a range or for low
        // being below high.
        proc.setArgFloat("lowPercentile", (float) lowPercentile);
        proc.setArgFloat("highPercentile", (float) highPercentile);
        proc.setArgInt("outputLow", outputLow);
        proc.setArgInt("outputHigh", outputHigh);
        proc.setArgFloat("gamma", (float) gamma);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage filterByTable(ASysEnv env, AImage image, byte[] table) {
        ASysProc proc = env.newProcedure("AImageTools.filterByTable");
        proc.setArgObject("image", image);
        // Java bytes are signed: a table built from int values must cast each one, and (byte) 200
        // is stored as -56.
        proc.setArgBytes("table", table);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage filterComponentByTable(ASysEnv env, AImage image, String component, byte[] table) {
        ASysProc proc = env.newProcedure("AImageTools.filterComponentByTable");
        proc.setArgObject("image", image);
        proc.setArgString("component", component);
        // The table goes with a component name, unlike filterByTable, which sends only the image
        // and table.
        proc.setArgBytes("table", table);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage equalizeIntensity(ASysEnv env, AImage image) {
        ASysProc proc = env.newProcedure("AImageTools.equalizeIntensity");
        proc.setArgObject("image", image);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }


    /**
     * connectivity and fillStep are plain ints sent as given; the procedure defines which values
     * it accepts.
     */
    public static AImage fillPores(ASysEnv env, AImage image, int connectivity, int fillStep){
        ASysProc proc = env.newProcedure("AImageTools.fillPores");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("fillStep", fillStep);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * Position, size and color string go unchecked, like the crop rectangle.
     */
    public static AImage fillRect(ASysEnv env, AImage image, int x, int y, int width, int height, String color) {
        ASysProc proc = env.newProcedure("AImageTools.fillRect");
        proc.setArgObject("image", image);
        proc.setArgInt("x", x);
        proc.setArgInt("y", y);
        proc.setArgInt("width", width);
        proc.setArgInt("height", height);
        proc.setArgString("color", color);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage drawLine(ASysEnv env, AImage image, double nx, double ny, double d, int connectivity, String color) {
        ASysProc proc = env.newProcedure("AImageTools.drawLine");
        proc.setArgObject("image", image);
        // drawLine uses setArgDouble, so nx, ny and d keep full double precision, unlike angle,
        // gamma, the percentiles and alpha, which are narrowed to float.
        proc.setArgDouble("nx", nx);
        proc.setArgDouble("ny", ny);
        proc.setArgDouble("d", d);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgString("color", color);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage drawLineSegment(ASysEnv env, AImage image, int x1, int y1, int x2, int y2, int connectivity, String color) {
        ASysProc proc = env.newProcedure("AImageTools.drawLineSegment");
        proc.setArgObject("image", image);
        // Endpoints are ints, unlike drawLine's double coefficients, so a segment starts and ends
        // on whole coordinates.
        proc.setArgInt("x1", x1);
        proc.setArgInt("y1", y1);
        proc.setArgInt("x2", x2);
        proc.setArgInt("y2", y2);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgString("color", color);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage drawLines(ASysEnv env, AImage image, double nx, double ny, double step, int connectivity, String color) {
        ASysProc proc = env.newProcedure("AImageTools.drawLines");
        proc.setArgObject("image", image);
        proc.setArgDouble("nx", nx);
        proc.setArgDouble("ny", ny);
        // step goes at double precision, matching nx and ny.
        proc.setArgDouble("step", step);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgString("color", color);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * Two image objects go under separate keys; swapping the image and imageComponent arguments at
     * a call site still compiles but sends each image under the other's key.
     */
    public static AImage setComponent(ASysEnv env, AImage image, AImage imageComponent, String component) {
        ASysProc proc = env.newProcedure("AImageTools.setComponent");
        proc.setArgObject("image", image);
        proc.setArgObject("imageComponent", imageComponent);
        proc.setArgString("component", component);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public static AImage applyMask(ASysEnv env, AImage image, AImage mask, String color, double alpha) {
        ASysProc proc = env.newProcedure("AImageTools.applyMask");
        proc.setArgObject("image", image);
        proc.setArgObject("mask", mask);
        proc.setArgString("color", color);
        // alpha is narrowed to float; for example, 0.3 arrives as about 0.30000001192.
        proc.setArgFloat("alpha", (float) alpha);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * Both images go as objects; the six ints give a position in A and a position plus size in B.
     */
    public static AImage copyRegion(ASysEnv env, AImage imageA, AImage imageB, int leftA, int topA, int leftB, int topB, int widthB, int heightB) {
        ASysProc proc = env.newProcedure("AImageTools.copyRegion");
        proc.setArgObject("imageA", imageA);
        proc.setArgObject("imageB", imageB);
        proc.setArgInt("leftA", leftA);
        proc.setArgInt("topA", topA);
        proc.setArgInt("leftB", leftB);
        proc.setArgInt("topB", topB);
        proc.setArgInt("widthB", widthB);
        proc.setArgInt("heightB", heightB);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

    /**
     * The three component images are keyed by their position number. Passing them in another order
     * puts each image under a different key, alongside the mode string that is sent with them.
     */
    public static AImage assembleImage(ASysEnv env, AImage imageComponent1, AImage imageComponent2, AImage imageComponent3, String mode) {
        ASysProc proc = env.newProcedure("AImageTools.assembleImage");
        proc.setArgObject("imageComponent1", imageComponent1);
        proc.setArgObject("imageComponent2", imageComponent2);
        proc.setArgObject("imageComponent3", imageComponent3);
        proc.setArgString("mode", mode);
        return (AImage) ASysProcTools.execAndGetObject(env, proc, "result");
    }

}
