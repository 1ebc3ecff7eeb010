package s7stub.core;

// Stands in for the native S7 core: image argument and pixel helpers that its image procedures
// share. Pixel values are 0..255, or 0 and 1 in an s1 image.

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * The component values, in the image's mode, of a colour given as "y:0", "r:255 g:255 b:255" or
     * &lt;color r="255" g="255" b="255"/&gt;: components of one of RGB, YUV or HLS (missing ones
     * are 0, U and V 128); nothing or an empty text is black.
     */
    static byte[] color(Img image, String color) {
        Map<Character, Integer> c = new HashMap<Character, Integer>();
        Matcher m = Pattern.compile("(?<![A-Za-z])([a-z])\\s*[:=]\\s*\"?(\\d+)").matcher(color == null ? "" : color);
        while (m.find())
            c.put(m.group(1).charAt(0), Integer.parseInt(m.group(2)));
        String mode = has(c, "rgb") ? "RGB8" : has(c, "hls") ? "HLS8" : "YUV8";
        if (mode.equals("YUV8") && image.data.length == 1) {
            int y = get(c, 'y', 0);
            return new byte[] {(byte)(image.mode.equals("s1") ? (y != 0 ? 1 : 0) : y)};
        }
        Img one = new Img(1, 1, mode);
        String names = mode.equals("RGB8") ? "rgb" : mode.equals("HLS8") ? "hls" : "yuv";
        for (int k = 0; k < 3; k++)
            one.data[k][0] = (byte)get(c, names.charAt(k), mode.equals("YUV8") && k > 0 ? 128 : 0);
        Img converted = one.recolor(image.mode);
        byte[] result = new byte[converted.data.length];
        for (int k = 0; k < result.length; k++)
            result[k] = converted.data[k][0];
        return result;
    }

    private static boolean has(Map<Character, Integer> c, String keys) {
        for (int i = 0; i < keys.length(); i++)
            if (c.containsKey(keys.charAt(i)))
                return true;
        return false;
    }

    private static int get(Map<Character, Integer> c, char key, int otherwise) {
        Integer v = c.get(key);
        return v == null ? otherwise : Math.max(0, Math.min(255, v.intValue()));
    }

    /** Whether pixel i of a mask is set (any component not 0). */
    static boolean set(Img mask, int i) {
        for (int k = 0; k < mask.data.length; k++)
            if (mask.data[k][i] != 0)
                return true;
        return false;
    }
}
