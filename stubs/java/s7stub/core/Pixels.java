package s7stub.core;

// Stands in for the native S7 core: image argument and pixel helpers that its image procedures
// share. Pixel values are 0..255, or 0 and 1 in an s1 image.

import s7stub.CoreSupport;
import s7stub.Env;
import s7stub.Img;
import tornetro.ASysException;

class Pixels {
    /** The image argument of that name; null is the error AImage.nullImage. */
    static Img image(Env call, String name) {
        return image(call, "AImage", name);
    }

    /** The image argument of that name; null is the error pack + ".nullImage". */
    static Img image(Env call, String pack, String name) {
        Img result = call.image(name);
        if (result == null)
            throw new ASysException(pack + ".nullImage", "<argument>" + name + "</argument>");
        return result;
    }

    /** The largest pixel value: 1 in an s1 image, else 255. */
    static int top(Img image) {
        return image.mode.equals("s1") ? 1 : 255;
    }

    static int get(Img image, int component, int i) {
        return image.data[component][i] & 0xFF;
    }

    /** Stores v cut to 0..top and truncated; NaN is 0. */
    static void put(Img image, int component, int i, double v) {
        int top = top(image);
        image.data[component][i] = (byte)(v != v || v <= 0 ? 0 : v >= top ? top : (int)v);
    }

    static void sameSize(Img a, Img b) {
        if (a.width != b.width || a.height != b.height)
            throw new ASysException("AImage.differentSizes", "<imageA>" + a.width + "x" + a.height
                + "</imageA><imageB>" + b.width + "x" + b.height + "</imageB>");
    }

    /** b in the mode of a (b itself when the mode is the same). */
    static Img like(Img a, Img b) {
        return b.mode.equals(a.mode) ? b : b.recolor(a.mode);
    }

    /** A new blank image of the given size in the mode and with the properties of like. */
    static Img blank(Img like, int width, int height) {
        return CoreSupport.sized(like, width, height, like.mode);
    }

    /** The component values of a colour spec ("y:255", "r:255 g:0 b:0", ...) in the image's mode. */
    static byte[] color(Img image, String color) {
        Img one = new Img(1, 1, image.mode);
        AImageTools.paint(one, color);
        byte[] result = new byte[one.data.length];
        for (int k = 0; k < result.length; k++)
            result[k] = one.data[k][0];
        return result;
    }

    /** Whether pixel i of a mask is set (any component not 0). */
    static boolean set(Img mask, int i) {
        for (int k = 0; k < mask.data.length; k++)
            if (mask.data[k][i] != 0)
                return true;
        return false;
    }
}
