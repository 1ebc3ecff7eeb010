/*
 * Gives Java callers particle measurements on images by running named procedures through an
 * ASysEnv. Each measurement has two overloads. The first fetches the environment from
 * ASystem.getEnv() and forwards its arguments unchanged. The second does the work in a fixed
 * order: it creates a fresh procedure "AImageMeas.<operation>" from the environment, sets each
 * argument under a string key, and hands the procedure to an ASysProcTools helper. That helper
 * runs it and reads the output "result" as an int, int[], double or float[]. The class keeps no
 * state, so calls share nothing but the environment they run in.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 Particle measurements on binary images: wrappers for the native procedures "AImageMeas.*".
 Each operation comes with and without an ASysEnv; the arguments go to the procedure
 "AImageMeas.<operation>" under their Java names and the value is read from "result".
 */
public class AImageMeas {

//[countParticles]---------------------------------------------------------------

    /**
     Number of particles.
     */
    public static int countParticles(AImage image, int connectivity, int region) {
        // The environment is looked up on every call and is not kept here. The work, and the
        // returned count read as a single int, come from the ASysEnv overload further down.
        return countParticles(ASystem.getEnv(), image, connectivity, region);
    }

//[countNeighbours]--------------------------------------------------------------

    /**
     For each particle, the number of particles of neighbours that touch it.
     */
    public static int[] countNeighbours(AImage image, AImage neighbours, int connectivity,
            int region) {
        // The second image is passed through as its own argument rather than being merged with the
        // first. The int array comes back from execAndGetInts, with one count per particle of
        // image according to the method comment.
        return countNeighbours(ASystem.getEnv(), image, neighbours, connectivity, region);
    }

//[intensityDistributions]-------------------------------------------------------

    /**
     One 256-bin histogram of the component of image per particle of mask, back to back.
     */
    public static int[] intensityDistributions(AImage image, AImage mask, String component,
            int connectivity, int region) {
        // Under the back-to-back layout, the histogram of particle k starts at index 256*k. For
        // example, three particles give 768 entries, and the second particle's bins sit at indices
        // 256 to 511. The component name travels to the procedure as a plain string.
        return intensityDistributions(ASystem.getEnv(), image, mask, component, connectivity,
            region);
    }

//[measureFraction]--------------------------------------------------------------

    /**
     Fraction (0..1) of foreground pixels in the region.
     */
    public static double measureFraction(AImage image, int region) {
        // Unlike the per-particle measurements, this one takes no connectivity. The procedure gets
        // only the image and the region, and the answer is a single double rather than an array.
        return measureFraction(ASystem.getEnv(), image, region);
    }

//[getParticlesRect]-------------------------------------------------------------

    /**
     Bounding box of each particle: left, top, width, height.
     */
    public static int[] getParticlesRect(AImage image, int connectivity, int region) {
        // Each particle takes four consecutive ints, so particle i occupies indices 4i to 4i+3.
        // For example, the second particle (i = 1) has its left at index 4 and its height at index
        // 7.
        return getParticlesRect(ASystem.getEnv(), image, connectivity, region);
    }

//[getParticlesXYMin]------------------------------------------------------------

    /**
     First pixel (x,y) of each particle in raster order.
     */
    public static int[] getParticlesXYMin(AImage image, int connectivity, int region) {
        // Each particle takes two ints, x at index 2i and y at index 2i+1. Three particles
        // therefore give an array of length 6.
        return getParticlesXYMin(ASystem.getEnv(), image, connectivity, region);
    }

//[measureWeightCenters]---------------------------------------------------------

    /**
     Centre of weight (x,y) of each particle.
     */
    public static float[] measureWeightCenters(AImage image, int connectivity, int region) {
        // The centres come back as float pairs rather than ints, so they can fall between pixel
        // positions. The x of particle i is at index 2i and its y at index 2i+1.
        return measureWeightCenters(ASystem.getEnv(), image, connectivity, region);
    }

//[measureAreas]-----------------------------------------------------------------

    /**
     Area of each particle in scale units squared.
     */
    public static float[] measureAreas(AImage image, int connectivity, int region) {
        // The areas are read as a float array, with one value per particle in the procedure's
        // particle order.
        return measureAreas(ASystem.getEnv(), image, connectivity, region);
    }

//[measurePerimeters]------------------------------------------------------------

    /**
     Perimeter of each particle in scale units.
     */
    public static float[] measurePerimeters(AImage image, int connectivity, int region) {
        // This returns the same kind of per-particle float array as measureAreas. Only the
        // procedure name differs between the two; the arguments are identical.
        return measurePerimeters(ASystem.getEnv(), image, connectivity, region);
    }

//[measureMeshSizes]-------------------------------------------------------------

    public static float[] measureMeshSizes(AImage image, int connectivity, int region,
            int directionsCount) {
        // directionsCount is forwarded as the fourth int argument. Its meaning and allowed range
        // are decided by the procedure, not checked here.
        return measureMeshSizes(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjDir]----------------------------------------------------------------

    /**
     Projection of each particle along directionAngle (radians).
     */
    public static float[] measurePrjDir(AImage image, double directionAngle, int connectivity,
            int region) {
        // The angle stays a double in this overload. It is narrowed to float only in the ASysEnv
        // overload, just before it is set on the procedure.
        return measurePrjDir(ASystem.getEnv(), image, directionAngle, connectivity, region);
    }

//[measurePrjAll]----------------------------------------------------------------

    /**
     Projections over directionsCount directions, then their statistics per particle.
     */
    public static float[] measurePrjAll(AImage image, int connectivity, int region,
            int directionsCount) {
        // This and the measurePrj overloads that follow all take the same four arguments. The
        // statistic returned is chosen only by the procedure name each one targets.
        return measurePrjAll(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjMax]----------------------------------------------------------------

    public static float[] measurePrjMax(AImage image, int connectivity, int region,
            int directionsCount) {
        // This has the same argument set as measurePrjAll, but targets the procedure
        // "AImageMeas.measurePrjMax".
        return measurePrjMax(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjMin]----------------------------------------------------------------

    public static float[] measurePrjMin(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards to the ASysEnv overload, which runs "AImageMeas.measurePrjMin" with the
        // same argument set as the other projection variants.
        return measurePrjMin(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjAvr]----------------------------------------------------------------

    public static float[] measurePrjAvr(AImage image, int connectivity, int region,
            int directionsCount) {
        // The result is read as a float array, the same way as for the other projection
        // statistics.
        return measurePrjAvr(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjMed]----------------------------------------------------------------

    public static float[] measurePrjMed(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards unchanged. Its ASysEnv counterpart differs from measurePrjAvr only in the
        // procedure name string.
        return measurePrjMed(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjOrtho]--------------------------------------------------------------

    public static float[] measurePrjOrtho(AImage image, int connectivity, int region,
            int directionsCount) {
        // This uses the same argument set, with directionsCount last, and targets
        // "AImageMeas.measurePrjOrtho".
        return measurePrjOrtho(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjMaxDir]-------------------------------------------------------------

    public static float[] measurePrjMaxDir(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards to the overload that runs "AImageMeas.measurePrjMaxDir". The output is
        // read as a float array under "result".
        return measurePrjMaxDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measurePrjMinDir]-------------------------------------------------------------

    public static float[] measurePrjMinDir(AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the last of the projection wrappers. It forwards to
        // "AImageMeas.measurePrjMinDir" with the arguments unchanged.
        return measurePrjMinDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDAll]---------------------------------------------------------------

    /**
     Internal diameters over directionsCount directions, then their statistics per particle.
     */
    public static float[] measureIntDAll(AImage image, int connectivity, int region,
            int directionsCount) {
        // The internal-diameter family mirrors the projection family argument for argument. Only
        // the "IntD" part of each procedure name differs.
        return measureIntDAll(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDMax]---------------------------------------------------------------

    public static float[] measureIntDMax(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards to the overload that runs "AImageMeas.measureIntDMax".
        return measureIntDMax(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDMin]---------------------------------------------------------------

    public static float[] measureIntDMin(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureIntDMin(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDAvr]---------------------------------------------------------------

    public static float[] measureIntDAvr(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards unchanged. The averaging, like every other statistic, is done by the
        // procedure, not in Java.
        return measureIntDAvr(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDMed]---------------------------------------------------------------

    public static float[] measureIntDMed(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureIntDMed(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDOrtho]-------------------------------------------------------------

    public static float[] measureIntDOrtho(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards to "AImageMeas.measureIntDOrtho" with the arguments in the same order as
        // its siblings.
        return measureIntDOrtho(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDMaxDir]------------------------------------------------------------

    public static float[] measureIntDMaxDir(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureIntDMaxDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureIntDMinDir]------------------------------------------------------------

    public static float[] measureIntDMinDir(AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the last internal-diameter wrapper, and it forwards to
        // "AImageMeas.measureIntDMinDir".
        return measureIntDMinDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDAll]---------------------------------------------------------------

    /**
     External diameters over directionsCount directions, then their statistics per particle.
     */
    public static float[] measureExtDAll(AImage image, int connectivity, int region,
            int directionsCount) {
        // The external-diameter family repeats the same argument set again. Each wrapper differs
        // from its IntD and Prj counterparts only in the "ExtD" procedure name.
        return measureExtDAll(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDMax]---------------------------------------------------------------

    public static float[] measureExtDMax(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureExtDMax(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDMin]---------------------------------------------------------------

    public static float[] measureExtDMin(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards to the overload that runs "AImageMeas.measureExtDMin".
        return measureExtDMin(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDAvr]---------------------------------------------------------------

    public static float[] measureExtDAvr(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureExtDAvr(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDMed]---------------------------------------------------------------

    public static float[] measureExtDMed(AImage image, int connectivity, int region,
            int directionsCount) {
        // This forwards unchanged to the overload running "AImageMeas.measureExtDMed".
        return measureExtDMed(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDOrtho]-------------------------------------------------------------

    public static float[] measureExtDOrtho(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureExtDOrtho(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDMaxDir]------------------------------------------------------------

    public static float[] measureExtDMaxDir(AImage image, int connectivity, int region,
            int directionsCount) {
        return measureExtDMaxDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//[measureExtDMinDir]------------------------------------------------------------

    public static float[] measureExtDMinDir(AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the last environment-less wrapper. Every wrapper above follows the same pattern:
        // fetch the environment, then delegate.
        return measureExtDMinDir(ASystem.getEnv(), image, connectivity, region, directionsCount);
    }

//%1 countParticles -------------------------------------------------------------

    public static int countParticles(ASysEnv env, AImage image, int connectivity, int region) {
        // A new procedure object is created on each call from the given environment. The literal
        // name is the only thing that picks which measurement runs.
        final ASysProc proc = env.newProcedure("AImageMeas.countParticles");
        // The argument keys are string literals, so renaming a Java parameter does not change what
        // the procedure receives. Only editing the literal does.
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // Running the procedure and reading its output happen together in this helper. The output
        // is read under the name "result" and converted to an int.
        return ASysProcTools.execAndGetInt(env, proc, "result");
    }

//%1 countNeighbours ------------------------------------------------------------

    public static int[] countNeighbours(ASysEnv env, AImage image, AImage neighbours,
            int connectivity, int region) {
        // This builds the same kind of procedure as countParticles, with one extra image argument.
        final ASysProc proc = env.newProcedure("AImageMeas.countNeighbours");
        proc.setArgObject("image", image);
        // The neighbour image is set under its own key, separate from "image". Passing the two
        // images in swapped order would swap their roles in the procedure.
        proc.setArgObject("neighbours", neighbours);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // execAndGetInts reads "result" as an int array instead of a single int.
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

//%1 intensityDistributions -----------------------------------------------------

    public static int[] intensityDistributions(ASysEnv env, AImage image, AImage mask,
            String component, int connectivity, int region) {
        // This is the only measurement here that sets a string argument.
        final ASysProc proc = env.newProcedure("AImageMeas.intensityDistributions");
        proc.setArgObject("image", image);
        proc.setArgObject("mask", mask);
        // The component name is passed as given, with no check in Java. Its accepted values are
        // whatever the procedure recognises.
        proc.setArgString("component", component);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // The per-particle histograms come back flattened into one int array.
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

//%1 measureFraction ------------------------------------------------------------

    public static double measureFraction(ASysEnv env, AImage image, int region) {
        // Only two arguments are set here, the image and the region. No "connectivity" key is set.
        final ASysProc proc = env.newProcedure("AImageMeas.measureFraction");
        proc.setArgObject("image", image);
        proc.setArgInt("region", region);
        // The result is read as a double, the only measurement in this class returned that way.
        return ASysProcTools.execAndGetDouble(env, proc, "result");
    }

//%1 getParticlesRect -----------------------------------------------------------

    public static int[] getParticlesRect(ASysEnv env, AImage image, int connectivity, int region) {
        // The argument set is the same as for countParticles, but the result is read as an int
        // array.
        final ASysProc proc = env.newProcedure("AImageMeas.getParticlesRect");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // The box values for all particles arrive in one flat int array.
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

//%1 getParticlesXYMin ----------------------------------------------------------

    public static int[] getParticlesXYMin(ASysEnv env, AImage image, int connectivity, int region) {
        // This runs with the same arguments as getParticlesRect, and only the procedure name
        // differs.
        final ASysProc proc = env.newProcedure("AImageMeas.getParticlesXYMin");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

//%1 measureWeightCenters -------------------------------------------------------

    public static float[] measureWeightCenters(ASysEnv env, AImage image, int connectivity,
            int region) {
        // The weight centres use the image, connectivity and region, and the result is read with
        // execAndGetFloats.
        final ASysProc proc = env.newProcedure("AImageMeas.measureWeightCenters");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureAreas ---------------------------------------------------------------

    public static float[] measureAreas(ASysEnv env, AImage image, int connectivity, int region) {
        // The same three arguments again, with the result read as floats.
        final ASysProc proc = env.newProcedure("AImageMeas.measureAreas");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePerimeters ----------------------------------------------------------

    public static float[] measurePerimeters(ASysEnv env, AImage image, int connectivity,
            int region) {
        // This is identical in shape to measureAreas apart from the procedure name.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePerimeters");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureMeshSizes -----------------------------------------------------------

    public static float[] measureMeshSizes(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // directionsCount is set last, after the region. Set calls are keyed by name, so their
        // order matters only for readability.
        final ASysProc proc = env.newProcedure("AImageMeas.measureMeshSizes");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjDir --------------------------------------------------------------

    public static float[] measurePrjDir(ASysEnv env, AImage image, double directionAngle,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjDir");
        proc.setArgObject("image", image);
        // The cast narrows the double to float, so some precision is lost. For example, Math.PI
        // becomes 3.1415927f, which is off by about 9e-8 radians.
        proc.setArgFloat("directionAngle", (float)directionAngle);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // The projections come back as floats, one per particle according to the method comment.
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjAll --------------------------------------------------------------

    public static float[] measurePrjAll(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the base of the projection family. All its variants below set exactly these four
        // arguments.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjAll");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjMax --------------------------------------------------------------

    public static float[] measurePrjMax(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The procedure name selects the maximum statistic. The arguments are the same as in
        // measurePrjAll.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjMax");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjMin --------------------------------------------------------------

    public static float[] measurePrjMin(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the same procedure setup as measurePrjMax, differing only in the name string.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjMin");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjAvr --------------------------------------------------------------

    public static float[] measurePrjAvr(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The averaging variant uses the same four arguments.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjAvr");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjMed --------------------------------------------------------------

    public static float[] measurePrjMed(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The median variant differs from measurePrjAvr only in the procedure name.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjMed");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjOrtho ------------------------------------------------------------

    public static float[] measurePrjOrtho(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The orthogonal variant sets the same four arguments.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjOrtho");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjMaxDir -----------------------------------------------------------

    public static float[] measurePrjMaxDir(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The name string ends in MaxDir, and the arguments are unchanged.
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjMaxDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measurePrjMinDir -----------------------------------------------------------

    public static float[] measurePrjMinDir(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        final ASysProc proc = env.newProcedure("AImageMeas.measurePrjMinDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        // The floats are read under the same output name, "result", as all the other projection
        // variants.
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDAll -------------------------------------------------------------

    public static float[] measureIntDAll(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The internal-diameter family starts here. It sets the same four arguments as the
        // projection family under different procedure names.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDAll");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDMax -------------------------------------------------------------

    public static float[] measureIntDMax(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // This differs from measureIntDAll only in the name string.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDMax");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDMin -------------------------------------------------------------

    public static float[] measureIntDMin(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // This is the same setup as measureIntDMax, with the name ending in Min.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDMin");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDAvr -------------------------------------------------------------

    public static float[] measureIntDAvr(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The average variant uses the identical argument keys.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDAvr");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDMed -------------------------------------------------------------

    public static float[] measureIntDMed(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The median variant differs only in the procedure name.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDMed");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDOrtho -----------------------------------------------------------

    public static float[] measureIntDOrtho(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The orthogonal variant uses the same four arguments.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDOrtho");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDMaxDir ----------------------------------------------------------

    public static float[] measureIntDMaxDir(ASysEnv env, AImage image, int connectivity,
            int region, int directionsCount) {
        // The name ends in MaxDir, and the arguments and result handling are unchanged.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDMaxDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureIntDMinDir ----------------------------------------------------------

    public static float[] measureIntDMinDir(ASysEnv env, AImage image, int connectivity,
            int region, int directionsCount) {
        // This is the last internal-diameter procedure. It is set up exactly like its siblings.
        final ASysProc proc = env.newProcedure("AImageMeas.measureIntDMinDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDAll -------------------------------------------------------------

    public static float[] measureExtDAll(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The external-diameter family uses the same argument set again, under "ExtD" procedure
        // names.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDAll");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDMax -------------------------------------------------------------

    public static float[] measureExtDMax(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // This differs from measureExtDAll only in the name string.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDMax");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDMin -------------------------------------------------------------

    public static float[] measureExtDMin(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The min variant sets the same keys: image, connectivity, region and directionsCount.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDMin");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDAvr -------------------------------------------------------------

    public static float[] measureExtDAvr(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The average variant is identical in shape.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDAvr");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDMed -------------------------------------------------------------

    public static float[] measureExtDMed(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The median variant differs only in the procedure name.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDMed");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDOrtho -----------------------------------------------------------

    public static float[] measureExtDOrtho(ASysEnv env, AImage image, int connectivity, int region,
            int directionsCount) {
        // The orthogonal variant uses the same argument set.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDOrtho");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDMaxDir ----------------------------------------------------------

    public static float[] measureExtDMaxDir(ASysEnv env, AImage image, int connectivity,
            int region, int directionsCount) {
        // The name ends in MaxDir, and the rest matches the other ExtD procedures.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDMaxDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

//%1 measureExtDMinDir ----------------------------------------------------------

    public static float[] measureExtDMinDir(ASysEnv env, AImage image, int connectivity,
            int region, int directionsCount) {
        // This is the final external-diameter procedure. Like every other method here, it builds,
        // fills and then runs a fresh procedure in one call.
        final ASysProc proc = env.newProcedure("AImageMeas.measureExtDMinDir");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgInt("directionsCount", directionsCount);
        // The result is read as a float array under "result", as for the rest of the float-valued
        // measurements.
        return ASysProcTools.execAndGetFloats(env, proc, "result");
    }

}
