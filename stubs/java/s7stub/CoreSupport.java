package s7stub;

// Stands in for the native S7 core: what the procedures in s7stub.core need beyond Env and Img:
// array arguments, whether an argument was given, a new image with another's properties, and a new
// folder object (HtmlPage, ...).

public class CoreSupport {
    /** A null value (what a cell's empty argument sends) is not given. */
    public static boolean has(Env call, String name) {
        return call.args().has(name) && call.args().get(name) != null;
    }

    public static byte[] bytesArg(Env call, String name) {
        return (byte[])call.args().array(name, byte.class, null);
    }

    public static int[] intsArg(Env call, String name) {
        return (int[])call.args().array(name, int.class, null);
    }

    public static double[] doublesArg(Env call, String name) {
        return (double[])call.args().array(name, double.class, null);
    }

    /** A new blank image of the given size and mode with the scale, title, palette and XML of like. */
    public static Img sized(Img like, int width, int height, String mode) {
        Img result = new Img(width, height, mode);
        result.hasScale = like.hasScale;
        result.scale = like.scale;
        result.scaleUnit = like.scaleUnit;
        result.title = like.title;
        result.palette = like.palette == null || !mode.equals(like.mode) ? null : like.palette.clone();
        result.xml = like.xml;
        return result;
    }

    /** A new object of a folder class (HtmlPage, SvgDirectory, FopDirectory) in a new empty folder. */
    public static Obj folder(String className) {
        return new Dir(className, null);
    }
}
