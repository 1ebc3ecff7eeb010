package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 Particle operations on binary images: wrappers for the native procedures "AImageParticles.*".
 Each operation comes with and without an ASysEnv; the arguments go to the procedure
 "AImageParticles.<operation>" under their Java names and the value is read from "result".
 */
public class AImageParticles {

//[getContourPoints]-------------------------------------------------------------

    /**
     (x,y) pairs of the contour pixels of the selected particles.
     */
    public static int[] getContourPoints(AImage image, int connectivity, int region) {
        return getContourPoints(ASystem.getEnv(), image, connectivity, region);
    }

//[textureFilter]----------------------------------------------------------------

    /**
     Keeps the particles with at least areaThreshold pixels.
     */
    public static AImage textureFilter(AImage image, int areaThreshold, int connectivity,
            int region) {
        return textureFilter(ASystem.getEnv(), image, areaThreshold, connectivity, region);
    }

//[granReconstruction]-----------------------------------------------------------

    public static AImage granReconstruction(AImage image, String pattern, double nucleusRatio,
            int connectivity, int region) {
        return granReconstruction(ASystem.getEnv(), image, pattern, nucleusRatio, connectivity,
            region);
    }

//[deleteExtParticles]-----------------------------------------------------------

    /**
     Removes the particles that touch the image border band of width frameOffset.
     */
    public static AImage deleteExtParticles(AImage image, int frameOffset, int connectivity,
            int region) {
        return deleteExtParticles(ASystem.getEnv(), image, frameOffset, connectivity, region);
    }

//[filterParticles]--------------------------------------------------------------

    /**
     Keeps particle i when filter[i] is not 0 (the order of AImageMeas).
     */
    public static AImage filterParticles(AImage image, byte[] filter, int connectivity,
            int region) {
        return filterParticles(ASystem.getEnv(), image, filter, connectivity, region);
    }

//[getParticleByPerimeterPoint]--------------------------------------------------

    /**
     Only the particle containing pixel (x,y).
     */
    public static AImage getParticleByPerimeterPoint(AImage image, int x, int y, int connectivity,
            int region) {
        return getParticleByPerimeterPoint(ASystem.getEnv(), image, x, y, connectivity, region);
    }

//[getParticleByNumber]----------------------------------------------------------

    /**
     Only particle number particleNumber.
     */
    public static AImage getParticleByNumber(AImage image, int particleNumber, int connectivity,
            int region) {
        return getParticleByNumber(ASystem.getEnv(), image, particleNumber, connectivity, region);
    }

//[getSelectedParticles]---------------------------------------------------------

    /**
     All particles containing one of the (x,y) pairs of points.
     */
    public static AImage getSelectedParticles(AImage image, int[] points, int connectivity,
            int particleModel) {
        return getSelectedParticles(ASystem.getEnv(), image, points, connectivity, particleModel);
    }

//[getHulls]---------------------------------------------------------------------

    /**
     Convex hulls of the particles.
     */
    public static Object[] getHulls(AImage image, int connectivity, int region, boolean separate) {
        return getHulls(ASystem.getEnv(), image, connectivity, region, separate);
    }

//%1 getContourPoints -----------------------------------------------------------

    public static int[] getContourPoints(ASysEnv env, AImage image, int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.getContourPoints");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return ASysProcTools.execAndGetInts(env, proc, "result");
    }

//%1 textureFilter --------------------------------------------------------------

    public static AImage textureFilter(ASysEnv env, AImage image, int areaThreshold,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.textureFilter");
        proc.setArgObject("image", image);
        proc.setArgInt("areaThreshold", areaThreshold);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 granReconstruction ---------------------------------------------------------

    public static AImage granReconstruction(ASysEnv env, AImage image, String pattern,
            double nucleusRatio, int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.granReconstruction");
        proc.setArgObject("image", image);
        proc.setArgString("pattern", pattern);
        proc.setArgFloat("nucleusRatio", (float)nucleusRatio);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 deleteExtParticles ---------------------------------------------------------

    public static AImage deleteExtParticles(ASysEnv env, AImage image, int frameOffset,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.deleteExtParticles");
        proc.setArgObject("image", image);
        proc.setArgInt("frameOffset", frameOffset);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 filterParticles ------------------------------------------------------------

    public static AImage filterParticles(ASysEnv env, AImage image, byte[] filter,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.filterParticles");
        proc.setArgObject("image", image);
        proc.setArgBytes("filter", filter);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 getParticleByPerimeterPoint ------------------------------------------------

    public static AImage getParticleByPerimeterPoint(ASysEnv env, AImage image, int x, int y,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.getParticleByPerimeterPoint");
        proc.setArgObject("image", image);
        proc.setArgInt("x", x);
        proc.setArgInt("y", y);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 getParticleByNumber --------------------------------------------------------

    public static AImage getParticleByNumber(ASysEnv env, AImage image, int particleNumber,
            int connectivity, int region) {
        final ASysProc proc = env.newProcedure("AImageParticles.getParticleByNumber");
        proc.setArgObject("image", image);
        proc.setArgInt("particleNumber", particleNumber);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 getSelectedParticles -------------------------------------------------------

    public static AImage getSelectedParticles(ASysEnv env, AImage image, int[] points,
            int connectivity, int particleModel) {
        final ASysProc proc = env.newProcedure("AImageParticles.getSelectedParticles");
        proc.setArgObject("image", image);
        proc.setArgInts("points", points);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("particleModel", particleModel);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

//%1 getHulls -------------------------------------------------------------------

    public static Object[] getHulls(ASysEnv env, AImage image, int connectivity, int region,
            boolean separate) {
        final ASysProc proc = env.newProcedure("AImageParticles.getHulls");
        proc.setArgObject("image", image);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        proc.setArgBoolean("separate", separate);
        return ASysProcTools.execAndGetObjects(env, proc, "result");
    }

}
