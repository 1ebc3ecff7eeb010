/*
 * Runs image morphology and filtering operations as static calls, each of which executes one named
 * procedure in a system environment. Every overload without an ASysEnv fetches the current
 * environment from ASystem.getEnv() and forwards to its ASysEnv overload. That overload is the
 * only place a procedure is built: it creates a fresh ASysProc by name, sets its arguments, and
 * lets ASysProcTools.execAndGetObject run it and return the named output, which is cast to AImage.
 * No state is kept between calls, because each call owns its own procedure object and the
 * environment is looked up again on every call without an ASysEnv.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 Mathematical morphology on images: wrappers for the native procedures "AImageMorph.*".
 Each operation comes with and without an ASysEnv; the arguments go to the procedure
 "AImageMorph.<operation>" under their Java names and the value is read from "result".
 */
public class AImageMorph {

//[dilation]---------------------------------------------------------------------

    /**
     Dilation: maximum over the pattern (OR for binary images).
     */
    public static AImage dilation(AImage image, String pattern) {
        // The environment is fetched on every call rather than cached, so whatever
        // ASystem.getEnv() returns at that moment is used. Callers that must keep one environment
        // across several operations should pass an ASysEnv to the overload that takes one.
        return dilation(ASystem.getEnv(), image, pattern);
    }

//[erosion]----------------------------------------------------------------------

    /**
     Erosion: minimum over the pattern (AND for binary images).
     */
    public static AImage erosion(AImage image, String pattern) {
        // Delegates exactly as dilation does: image and pattern are forwarded unchanged, and this
        // side does no null check and no check of the pattern format.
        return erosion(ASystem.getEnv(), image, pattern);
    }

//[open]-------------------------------------------------------------------------

    /**
     Opening: erosion, then dilation; removes bright details smaller than the pattern.
     */
    public static AImage open(AImage image, String pattern) {
        // Opening is not built in Java from erosion and dilation. It goes out as a single
        // procedure call, so both steps run in one execution and need one round trip.
        return open(ASystem.getEnv(), image, pattern);
    }

//[close]------------------------------------------------------------------------

    /**
     Closing: dilation, then erosion; removes dark details smaller than the pattern.
     */
    public static AImage close(AImage image, String pattern) {
        // Trace: close(img, p) calls ASystem.getEnv(), then close(env, img, p), which builds
        // "AImageMorph.close", sets image and pattern, runs it, and returns its "result" cast to
        // AImage.
        return close(ASystem.getEnv(), image, pattern);
    }

//[dilationRel]------------------------------------------------------------------

    public static AImage dilationRel(AImage image, String pattern) {
        // Forwards to the ASysEnv overload, which runs "AImageMorph.dilationRel" with the same two
        // arguments as dilation; only the procedure name differs.
        return dilationRel(ASystem.getEnv(), image, pattern);
    }

//[erosionRel]-------------------------------------------------------------------

    public static AImage erosionRel(AImage image, String pattern) {
        // Same shape as dilationRel, with the procedure name "AImageMorph.erosionRel"; the pattern
        // string reaches the procedure as given.
        return erosionRel(ASystem.getEnv(), image, pattern);
    }

//[erosionCon]-------------------------------------------------------------------

    /**
     One pass of thinning that keeps connectivity; gives a binary image.
     */
    public static AImage erosionCon(AImage image) {
        // Takes no pattern, so the ASysEnv overload sets only the "image" argument. For more
        // passes, feed the returned image back in; each call builds and runs a new procedure.
        return erosionCon(ASystem.getEnv(), image);
    }

//[erosionTopo]------------------------------------------------------------------

    /**
     One pass of topological thinning; gives a binary image.
     */
    public static AImage erosionTopo(AImage image) {
        // Like erosionCon, this sends only the image, and a single call performs a single pass;
        // repeating the call on its own output gives further passes.
        return erosionTopo(ASystem.getEnv(), image);
    }

//[skeleton]---------------------------------------------------------------------

    /**
     Thin skeleton, usually of a binary image.
     */
    public static AImage skeleton(AImage image) {
        // No pattern is passed, so any neighbourhood the skeleton uses is fixed by the procedure
        // and cannot be chosen from this side.
        return skeleton(ASystem.getEnv(), image);
    }

//[skeletonTopo]-----------------------------------------------------------------

    /**
     Thin closed skeleton without the tails.
     */
    public static AImage skeletonTopo(AImage image) {
        // Sends only the image; it differs from skeleton solely in the procedure name it runs.
        return skeletonTopo(ASystem.getEnv(), image);
    }

//[aglomeration]-----------------------------------------------------------------

    public static AImage aglomeration(AImage image, String pattern) {
        // Forwards image and pattern to "AImageMorph.aglomeration" through the ASysEnv overload,
        // and the returned image is whatever that procedure puts in "result".
        return aglomeration(ASystem.getEnv(), image, pattern);
    }

//[deaglomeration]---------------------------------------------------------------

    public static AImage deaglomeration(AImage image, String pattern) {
        // Mirrors aglomeration with the procedure "AImageMorph.deaglomeration"; the arguments and
        // the result handling are the same.
        return deaglomeration(ASystem.getEnv(), image, pattern);
    }

//[gradientInt]------------------------------------------------------------------

    /**
     Internal gradient: image minus its erosion.
     */
    public static AImage gradientInt(AImage image, String pattern) {
        // The subtraction described above is not done in Java. The single procedure returns the
        // finished difference image, so no intermediate eroded image is created on this side.
        return gradientInt(ASystem.getEnv(), image, pattern);
    }

//[gradientExt]------------------------------------------------------------------

    /**
     External gradient: dilation minus the image.
     */
    public static AImage gradientExt(AImage image, String pattern) {
        // As with gradientInt, one procedure call returns the difference; the dilated image is
        // never handed back to the caller.
        return gradientExt(ASystem.getEnv(), image, pattern);
    }

//[gradientHigh]-----------------------------------------------------------------

    public static AImage gradientHigh(AImage image, String pattern) {
        // Forwards to the ASysEnv overload that runs "AImageMorph.gradientHigh" with image and
        // pattern.
        return gradientHigh(ASystem.getEnv(), image, pattern);
    }

//[gradientLow]------------------------------------------------------------------

    public static AImage gradientLow(AImage image, String pattern) {
        // Forwards to the ASysEnv overload that runs "AImageMorph.gradientLow" with image and
        // pattern.
        return gradientLow(ASystem.getEnv(), image, pattern);
    }

//[gradientBeucher]--------------------------------------------------------------

    /**
     Beucher gradient: dilation minus erosion.
     */
    public static AImage gradientBeucher(AImage image, String pattern) {
        // Calling dilation and erosion separately and subtracting would take two procedure runs
        // and a separate difference step; this call does it in one run.
        return gradientBeucher(ASystem.getEnv(), image, pattern);
    }

//[boundInt]---------------------------------------------------------------------

    /**
     Internal bounds of bright objects as a binary image; parameter is the threshold (0..255).
     */
    public static AImage boundInt(AImage image, String pattern, int parameter) {
        // parameter is forwarded as an int with no range check. A value such as 300 or -1 reaches
        // the procedure unchanged, because this wrapper neither clamps nor rejects it.
        return boundInt(ASystem.getEnv(), image, pattern, parameter);
    }

//[boundExt]---------------------------------------------------------------------

    /**
     External bounds as a binary image; parameter is the threshold (0..255).
     */
    public static AImage boundExt(AImage image, String pattern, int parameter) {
        // Same three-argument delegation as boundInt; the threshold passes through untouched, so
        // keeping it within 0..255 is up to the caller.
        return boundExt(ASystem.getEnv(), image, pattern, parameter);
    }

//[boundHigh]--------------------------------------------------------------------

    public static AImage boundHigh(AImage image, String pattern, int parameter) {
        // Sends image, pattern and the int parameter to "AImageMorph.boundHigh" through the
        // ASysEnv overload.
        return boundHigh(ASystem.getEnv(), image, pattern, parameter);
    }

//[boundLow]---------------------------------------------------------------------

    public static AImage boundLow(AImage image, String pattern, int parameter) {
        // Sends image, pattern and the int parameter to "AImageMorph.boundLow" through the ASysEnv
        // overload.
        return boundLow(ASystem.getEnv(), image, pattern, parameter);
    }

//[boundBeucher]-----------------------------------------------------------------

    public static AImage boundBeucher(AImage image, String pattern, int parameter) {
        // Sends image, pattern and the int parameter to "AImageMorph.boundBeucher"; like the other
        // bound wrappers, it does no range check.
        return boundBeucher(ASystem.getEnv(), image, pattern, parameter);
    }

//[peak]-------------------------------------------------------------------------

    /**
     Bright particles smaller than the pattern.
     */
    public static AImage peak(AImage image, String pattern) {
        // The size limit comes only from the pattern string, so a larger pattern selects larger
        // particles; this side does not interpret the string.
        return peak(ASystem.getEnv(), image, pattern);
    }

//[crater]-----------------------------------------------------------------------

    /**
     Dark particles smaller than the pattern.
     */
    public static AImage crater(AImage image, String pattern) {
        // Counterpart of peak for dark particles, with the same arguments and delegation; only the
        // procedure name differs.
        return crater(ASystem.getEnv(), image, pattern);
    }

//[ridge]------------------------------------------------------------------------

    /**
     Bright elongated objects narrower than the pattern.
     */
    public static AImage ridge(AImage image, String pattern) {
        // Width is judged against the pattern by the procedure; the wrapper passes the pattern
        // string through exactly as given.
        return ridge(ASystem.getEnv(), image, pattern);
    }

//[valley]-----------------------------------------------------------------------

    /**
     Dark elongated objects narrower than the pattern.
     */
    public static AImage valley(AImage image, String pattern) {
        // Counterpart of ridge for dark objects, with the same image and pattern delegation.
        return valley(ASystem.getEnv(), image, pattern);
    }

//[sweep]------------------------------------------------------------------------

    /**
     Removes all bright particles that fit completely in the pattern.
     */
    public static AImage sweep(AImage image, String pattern) {
        // Returns a new image from the procedure's "result"; this code does not write anything
        // back into the input image reference.
        return sweep(ASystem.getEnv(), image, pattern);
    }

//[fill]-------------------------------------------------------------------------

    /**
     Removes all dark particles (pores) that fit completely in the pattern.
     */
    public static AImage fill(AImage image, String pattern) {
        // Counterpart of sweep for dark particles; image and pattern are forwarded unchanged to
        // "AImageMorph.fill".
        return fill(ASystem.getEnv(), image, pattern);
    }

//[equalization]-----------------------------------------------------------------

    public static AImage equalization(AImage image, String pattern) {
        // Forwards image and pattern to "AImageMorph.equalization" through the ASysEnv overload.
        return equalization(ASystem.getEnv(), image, pattern);
    }

//[smooth]-----------------------------------------------------------------------

    /**
     Mean over the pattern.
     */
    public static AImage smooth(AImage image, String pattern) {
        // The averaging window is taken from the pattern, so the same pattern string used with
        // dilation can be reused here.
        return smooth(ASystem.getEnv(), image, pattern);
    }

//[lofilter1]--------------------------------------------------------------------

    /**
     Fixed 3x3 low-pass filters, lofilter1 to lofilter3.
     */
    public static AImage lofilter1(AImage image) {
        // No pattern argument: the 3x3 kernel is fixed inside the procedure, and only the image is
        // sent.
        return lofilter1(ASystem.getEnv(), image);
    }

//[lofilter2]--------------------------------------------------------------------

    public static AImage lofilter2(AImage image) {
        // Same as lofilter1 apart from the procedure name "AImageMorph.lofilter2".
        return lofilter2(ASystem.getEnv(), image);
    }

//[lofilter3]--------------------------------------------------------------------

    public static AImage lofilter3(AImage image) {
        // Same as lofilter1 apart from the procedure name "AImageMorph.lofilter3".
        return lofilter3(ASystem.getEnv(), image);
    }

//[hifilter1]--------------------------------------------------------------------

    /**
     Fixed 3x3 high-pass filters, hifilter1 to hifilter3.
     */
    public static AImage hifilter1(AImage image) {
        // No pattern argument: the 3x3 kernel is fixed by the procedure, and only the image is
        // sent.
        return hifilter1(ASystem.getEnv(), image);
    }

//[hifilter2]--------------------------------------------------------------------

    public static AImage hifilter2(AImage image) {
        // Same as hifilter1 apart from the procedure name "AImageMorph.hifilter2".
        return hifilter2(ASystem.getEnv(), image);
    }

//[hifilter3]--------------------------------------------------------------------

    public static AImage hifilter3(AImage image) {
        // Same as hifilter1 apart from the procedure name "AImageMorph.hifilter3".
        return hifilter3(ASystem.getEnv(), image);
    }

//[arithLaplace]-----------------------------------------------------------------

    public static AImage arithLaplace(AImage image, String pattern) {
        // Forwards image and pattern to "AImageMorph.arithLaplace" through the ASysEnv overload.
        return arithLaplace(ASystem.getEnv(), image, pattern);
    }

//[morphLaplace]-----------------------------------------------------------------

    public static AImage morphLaplace(AImage image, String pattern) {
        // Forwards image and pattern to "AImageMorph.morphLaplace"; it takes the same arguments as
        // arithLaplace but runs a different procedure.
        return morphLaplace(ASystem.getEnv(), image, pattern);
    }

//[streapFilter]-----------------------------------------------------------------

    public static AImage streapFilter(AImage image, String pattern) {
        // Forwards image and pattern to "AImageMorph.streapFilter" through the ASysEnv overload.
        return streapFilter(ASystem.getEnv(), image, pattern);
    }

//[subgranulometry]--------------------------------------------------------------

    public static AImage subgranulometry(AImage image, String pattern) {
        // Takes only image and pattern; unlike granulometry, it sends no int parameter.
        return subgranulometry(ASystem.getEnv(), image, pattern);
    }

//[granulometry]-----------------------------------------------------------------

    public static AImage granulometry(AImage image, String pattern, int parameter) {
        // The only operation outside the bound group that also sends an int "parameter"; it is
        // forwarded without any check.
        return granulometry(ASystem.getEnv(), image, pattern, parameter);
    }

//%1 dilation -------------------------------------------------------------------

    public static AImage dilation(ASysEnv env, AImage image, String pattern) {
        // A new procedure object is created on every call and held in a local, so calls never
        // share argument state here. The name is a plain string, so the compiler does not check it
        // against any registered procedure.
        final ASysProc proc = env.newProcedure("AImageMorph.dilation");
        // Arguments are keyed by name, so "image" must match the name the procedure reads. The
        // setter chosen (object, string or int) decides how each value is handed over.
        proc.setArgObject("image", image);
        // The pattern goes in as a string; its syntax is not parsed or validated in Java.
        proc.setArgString("pattern", pattern);
        // Arguments must be set before this call, because execAndGetObject runs the procedure and
        // then reads its "result" output. The cast throws ClassCastException if that output is an
        // object of another type; a null return passes the cast and comes back as null.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 erosion --------------------------------------------------------------------

    public static AImage erosion(ASysEnv env, AImage image, String pattern) {
        // Identical to dilation except for the procedure name; changing one of these methods
        // usually means changing all its siblings the same way.
        final ASysProc proc = env.newProcedure("AImageMorph.erosion");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 open -----------------------------------------------------------------------

    public static AImage open(ASysEnv env, AImage image, String pattern) {
        // Only the procedure name differs from dilation: a single "AImageMorph.open" run, with no
        // separate erosion or dilation procedures created.
        final ASysProc proc = env.newProcedure("AImageMorph.open");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 close ----------------------------------------------------------------------

    public static AImage close(ASysEnv env, AImage image, String pattern) {
        // Only the procedure name differs from open; the image and pattern arguments are set in
        // the same order before execution.
        final ASysProc proc = env.newProcedure("AImageMorph.close");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 dilationRel ----------------------------------------------------------------

    public static AImage dilationRel(ASysEnv env, AImage image, String pattern) {
        // Builds the "AImageMorph.dilationRel" procedure with the same image and pattern keys as
        // dilation.
        final ASysProc proc = env.newProcedure("AImageMorph.dilationRel");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 erosionRel -----------------------------------------------------------------

    public static AImage erosionRel(ASysEnv env, AImage image, String pattern) {
        // Builds the "AImageMorph.erosionRel" procedure with the same image and pattern keys as
        // dilation.
        final ASysProc proc = env.newProcedure("AImageMorph.erosionRel");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 erosionCon -----------------------------------------------------------------

    public static AImage erosionCon(ASysEnv env, AImage image) {
        // Only "image" is set here, since this procedure has no pattern argument; adding one would
        // also need a new parameter on both overloads.
        final ASysProc proc = env.newProcedure("AImageMorph.erosionCon");
        proc.setArgObject("image", image);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 erosionTopo ----------------------------------------------------------------

    public static AImage erosionTopo(ASysEnv env, AImage image) {
        // Like erosionCon, this builds a procedure with the image as its only argument.
        final ASysProc proc = env.newProcedure("AImageMorph.erosionTopo");
        proc.setArgObject("image", image);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 skeleton -------------------------------------------------------------------

    public static AImage skeleton(ASysEnv env, AImage image) {
        // Only the image is set before execution; the result is read from "result" like every
        // other operation.
        final ASysProc proc = env.newProcedure("AImageMorph.skeleton");
        proc.setArgObject("image", image);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 skeletonTopo ---------------------------------------------------------------

    public static AImage skeletonTopo(ASysEnv env, AImage image) {
        // Differs from skeleton only in the procedure name.
        final ASysProc proc = env.newProcedure("AImageMorph.skeletonTopo");
        proc.setArgObject("image", image);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 aglomeration ---------------------------------------------------------------

    public static AImage aglomeration(ASysEnv env, AImage image, String pattern) {
        // Image and pattern are set, then the procedure runs and its "result" is cast to AImage.
        final ASysProc proc = env.newProcedure("AImageMorph.aglomeration");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 deaglomeration -------------------------------------------------------------

    public static AImage deaglomeration(ASysEnv env, AImage image, String pattern) {
        // Same steps as aglomeration, with the name "AImageMorph.deaglomeration".
        final ASysProc proc = env.newProcedure("AImageMorph.deaglomeration");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 gradientInt ----------------------------------------------------------------

    public static AImage gradientInt(ASysEnv env, AImage image, String pattern) {
        // One procedure run gives the gradient; no erosion result is fetched or subtracted in
        // Java.
        final ASysProc proc = env.newProcedure("AImageMorph.gradientInt");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 gradientExt ----------------------------------------------------------------

    public static AImage gradientExt(ASysEnv env, AImage image, String pattern) {
        // One procedure run gives the gradient; no dilation result is fetched or subtracted in
        // Java.
        final ASysProc proc = env.newProcedure("AImageMorph.gradientExt");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 gradientHigh ---------------------------------------------------------------

    public static AImage gradientHigh(ASysEnv env, AImage image, String pattern) {
        // Image and pattern go to "AImageMorph.gradientHigh"; the result comes back in one call.
        final ASysProc proc = env.newProcedure("AImageMorph.gradientHigh");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 gradientLow ----------------------------------------------------------------

    public static AImage gradientLow(ASysEnv env, AImage image, String pattern) {
        // Image and pattern go to "AImageMorph.gradientLow"; the result comes back in one call.
        final ASysProc proc = env.newProcedure("AImageMorph.gradientLow");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 gradientBeucher ------------------------------------------------------------

    public static AImage gradientBeucher(ASysEnv env, AImage image, String pattern) {
        // Replaces a dilation call, an erosion call and a subtraction with a single procedure
        // execution.
        final ASysProc proc = env.newProcedure("AImageMorph.gradientBeucher");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 boundInt -------------------------------------------------------------------

    public static AImage boundInt(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.boundInt");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // The threshold is set with setArgInt under the key "parameter", after image and pattern,
        // and always before execution.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 boundExt -------------------------------------------------------------------

    public static AImage boundExt(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.boundExt");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Same argument keys as boundInt, so one procedure signature covers the whole bound group.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 boundHigh ------------------------------------------------------------------

    public static AImage boundHigh(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.boundHigh");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // The int is passed as is; setArgInt receives the caller's value, including values outside
        // 0..255.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 boundLow -------------------------------------------------------------------

    public static AImage boundLow(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.boundLow");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Same three arguments and order as the other bound wrappers.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 boundBeucher ---------------------------------------------------------------

    public static AImage boundBeucher(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.boundBeucher");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Same three arguments; the Beucher variant is chosen only by the procedure name.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 peak -----------------------------------------------------------------------

    public static AImage peak(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.peak");
        proc.setArgObject("image", image);
        // The pattern string is what limits particle size; it is forwarded without interpretation.
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 crater ---------------------------------------------------------------------

    public static AImage crater(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.crater");
        proc.setArgObject("image", image);
        // Same steps as peak, with the procedure name "AImageMorph.crater".
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 ridge ----------------------------------------------------------------------

    public static AImage ridge(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.ridge");
        proc.setArgObject("image", image);
        // Image and pattern are set, then "AImageMorph.ridge" runs and its "result" is returned.
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 valley ---------------------------------------------------------------------

    public static AImage valley(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.valley");
        proc.setArgObject("image", image);
        // Same steps as ridge, with the procedure name "AImageMorph.valley".
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 sweep ----------------------------------------------------------------------

    public static AImage sweep(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.sweep");
        proc.setArgObject("image", image);
        // The input image is only passed as an argument; the returned image is the separate
        // "result" output.
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 fill -----------------------------------------------------------------------

    public static AImage fill(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.fill");
        proc.setArgObject("image", image);
        // Same steps as sweep, with the procedure name "AImageMorph.fill".
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 equalization ---------------------------------------------------------------

    public static AImage equalization(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.equalization");
        proc.setArgObject("image", image);
        // Image and pattern go to "AImageMorph.equalization", and its "result" is cast to AImage.
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 smooth ---------------------------------------------------------------------

    public static AImage smooth(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.smooth");
        proc.setArgObject("image", image);
        // The pattern sets the averaging window for the procedure; it is not read in Java.
        proc.setArgString("pattern", pattern);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 lofilter1 ------------------------------------------------------------------

    public static AImage lofilter1(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.lofilter1");
        proc.setArgObject("image", image);
        // Only the image is set because the kernel is fixed; the same holds for the two other
        // lofilter procedures.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 lofilter2 ------------------------------------------------------------------

    public static AImage lofilter2(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.lofilter2");
        proc.setArgObject("image", image);
        // Same as lofilter1 apart from the procedure name.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 lofilter3 ------------------------------------------------------------------

    public static AImage lofilter3(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.lofilter3");
        proc.setArgObject("image", image);
        // Same as lofilter1 apart from the procedure name.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 hifilter1 ------------------------------------------------------------------

    public static AImage hifilter1(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.hifilter1");
        proc.setArgObject("image", image);
        // Only the image is set because the kernel is fixed; the same holds for the two other
        // hifilter procedures.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 hifilter2 ------------------------------------------------------------------

    public static AImage hifilter2(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.hifilter2");
        proc.setArgObject("image", image);
        // Same as hifilter1 apart from the procedure name.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 hifilter3 ------------------------------------------------------------------

    public static AImage hifilter3(ASysEnv env, AImage image) {
        final ASysProc proc = env.newProcedure("AImageMorph.hifilter3");
        proc.setArgObject("image", image);
        // Same as hifilter1 apart from the procedure name.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 arithLaplace ---------------------------------------------------------------

    public static AImage arithLaplace(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.arithLaplace");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Image and pattern go to "AImageMorph.arithLaplace", and its "result" is returned as an
        // AImage.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 morphLaplace ---------------------------------------------------------------

    public static AImage morphLaplace(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.morphLaplace");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Same steps as arithLaplace, with the name "AImageMorph.morphLaplace".
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 streapFilter ---------------------------------------------------------------

    public static AImage streapFilter(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.streapFilter");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Image and pattern go to "AImageMorph.streapFilter", and its "result" is returned as an
        // AImage.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 subgranulometry ------------------------------------------------------------

    public static AImage subgranulometry(ASysEnv env, AImage image, String pattern) {
        final ASysProc proc = env.newProcedure("AImageMorph.subgranulometry");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // Image and pattern go to "AImageMorph.subgranulometry"; no int parameter is set here.
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 granulometry ---------------------------------------------------------------

    public static AImage granulometry(ASysEnv env, AImage image, String pattern, int parameter) {
        final ASysProc proc = env.newProcedure("AImageMorph.granulometry");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        // The extra int uses the same "parameter" key as the bound wrappers and is set last, just
        // before the procedure runs.
        proc.setArgInt("parameter", parameter);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

}
