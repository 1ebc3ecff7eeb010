package s7stub.core;

// Stands in for the native S7 core: what its image procedures share. Patterns (structuring
// elements) in the three spellings callers write, the neighbourhood minimum and maximum over one,
// one component as ints.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import s7stub.Img;
import tornetro.ASysException;

final class Patterns {
    static final String[] SHAPES = {
        "circle", "rect", "rectslant", "octagon", "ring", "rect_ring", "rectslant_ring", "octagon_ring"
    };

    /** A pattern: the offsets (dx[i], dy[i]) of its pixels from its origin. */
    static final class Pattern {
        final int[] dx, dy;
        /** The larger side of the box the shape was drawn in. */
        final int size;

        Pattern(int[] dx, int[] dy, int size) {
            this.dx = dx;
            this.dy = dy;
            this.size = size;
        }
    }

    private Patterns() {
    }

    /**
     * A pattern from "circle 5" (bare numbers fill the sizes in the order d or w, h, thickness,
     * vertical thickness), "circle d=5" (keys as CPattern writes and reads them; ':', '=' and space
     * separate) or CPattern's XML &lt;pattern shape="circle" diameter="5"&gt;. Its box is d x d
     * (w x h for rectangles) with the origin in the middle pixel, one pixel right and down of the
     * middle for an even size; center-x/-y (xc, yc) move the origin by that many pixels. A circle
     * holds the pixels within 0.5*d - 0.2 of the box centre; a ring is its shape without the same
     * shape smaller by twice the thickness; rectslant is a w x h rectangle turned by 45 degrees.
     */
    static Pattern parse(String text) {
        Map<String, Double> v = new HashMap<String, Double>();
        String shape;
        String t = text == null ? "" : text.trim();
        if (t.startsWith("<")) {
            Matcher m = java.util.regex.Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"").matcher(t);
            shape = null;
            while (m.find())
                if (m.group(1).equals("shape"))
                    shape = m.group(2);
                else
                    put(v, m.group(1), m.group(2), text);
        } else {
            String[] tokens = t.split("[\\s:=]+");
            shape = tokens[0];
            String[] order = {"w", "h", "ht", "vt"};
            // circles, octagons and their rings have no height: their second number is the thickness
            boolean noHeight = !shape.toLowerCase().startsWith("rect");
            int next = 0;
            for (int i = 1; i < tokens.length; i++)
                if (Character.isLetter(tokens[i].charAt(0)) && i + 1 < tokens.length)
                    put(v, tokens[i], tokens[++i], text);
                else if (next < order.length) {
                    put(v, order[next++], tokens[i], text);
                    if (next == 1 && noHeight)
                        next = 2;
                }
        }
        int s = -1;
        for (int i = 0; i < SHAPES.length; i++)
            if (SHAPES[i].equalsIgnoreCase(shape))
                s = i;
        boolean rect = s == 1 || s == 2 || s == 5 || s == 6, ring = s >= 4;
        double w = get(v, "w"), h = rect ? get(v, "h") : w;
        double ht = ring ? get(v, "ht") : 0, vt = s == 5 || s == 6 ? get(v, "vt") : ht;
        if (s < 0 || !(w > 0 && h > 0 && ht >= 0 && vt >= 0 && (!ring || ht > 0 && vt > 0)))
            throw new ASysException("AImage.invalidPattern", "<pattern>" + escape(text) + "</pattern>");
        int base = s % 4;
        int bw = (int)Math.round(w), bh = (int)Math.round(h);
        if (base == 2)
            bw = bh = 2 * (int)Math.floor(((w - 1) / 2 + (h - 1) / 2) / Math.sqrt(2) + 1e-9) + 1;
        double cx = (bw - 1) / 2.0, cy = (bh - 1) / 2.0;
        int ox = (bw - 1) / 2 + (int)Math.round(v.containsKey("xc") ? v.get("xc") : 0);
        int oy = (bh - 1) / 2 + (int)Math.round(v.containsKey("yc") ? v.get("yc") : 0);
        List<int[]> points = new ArrayList<int[]>();
        for (int j = 0; j < bh; j++)
            for (int i = 0; i < bw; i++)
                if (inside(base, i - cx, j - cy, w, h) && !(ring && inside(base, i - cx, j - cy, w - 2 * ht, h - 2 * vt)))
                    points.add(new int[] {i - ox, j - oy});
        int[] dx = new int[points.size()], dy = new int[points.size()];
        for (int i = 0; i < dx.length; i++) {
            dx[i] = points.get(i)[0];
            dy[i] = points.get(i)[1];
        }
        return new Pattern(dx, dy, Math.max(bw, bh));
    }

    /** Whether (u, v) from the box centre is in the filled shape of sizes w, h. */
    private static boolean inside(int base, double u, double v, double w, double h) {
        double e = 1e-9;
        if (w <= 0 || h <= 0)
            return false;
        switch (base) {
            case 0: {
                double r = 0.5 * w - 0.2;
                return u * u + v * v <= r * r + e;
            }
            case 1:
                return Math.abs(u) <= (w - 1) / 2 + e && Math.abs(v) <= (h - 1) / 2 + e;
            case 2:
                return Math.abs(u + v) / Math.sqrt(2) <= (w - 1) / 2 + e
                    && Math.abs(v - u) / Math.sqrt(2) <= (h - 1) / 2 + e;
            default: {
                double r = (w - 1) / 2;
                return Math.abs(u) <= r + e && Math.abs(v) <= r + e && Math.abs(u) + Math.abs(v) <= r * Math.sqrt(2) + e;
            }
        }
    }

    /** Stores a key's value under its short name (w, h, ht, vt, xc, yc); unknown keys are left out. */
    private static void put(Map<String, Double> v, String key, String value, String text) {
        String k = key.toLowerCase();
        String name = k.matches("d|diameter|w|width|size") ? "w" : k.matches("h|height") ? "h"
            : k.matches("t|thickness|ht|thickness-x") ? "ht" : k.matches("vt|thickness-y") ? "vt"
            : k.matches("xc|center-x") ? "xc" : k.matches("yc|center-y") ? "yc" : null;
        if (name == null)
            return;
        try {
            v.put(name, Double.parseDouble(value));
        } catch (NumberFormatException e) {
            throw new ASysException("AImage.invalidPattern", "<pattern>" + escape(text) + "</pattern>");
        }
    }

    private static double get(Map<String, Double> v, String name) {
        Double d = v.get(name);
        return d == null ? Double.NaN : d.doubleValue();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // neighbourhoods

    /**
     * The maximum (or minimum) of f over the pattern at each pixel: over f(x + sign*b), sign -1
     * for a dilation (the pattern reflected) and +1 for an erosion. Pixels outside the image take
     * no part; where none is inside, the pixel keeps its value.
     */
    static int[] extremum(int[] f, int width, int height, Pattern b, int sign, boolean max) {
        int[] result = new int[f.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int r = -1;
                for (int i = 0; i < b.dx.length; i++) {
                    int xx = x + sign * b.dx[i], yy = y + sign * b.dy[i];
                    if (xx >= 0 && yy >= 0 && xx < width && yy < height) {
                        int value = f[yy * width + xx];
                        if (r < 0 || (max ? value > r : value < r))
                            r = value;
                    }
                }
                result[y * width + x] = r < 0 ? f[y * width + x] : r;
            }
        return result;
    }

    // images

    /** Component k as values 0..255 (0 and 1 for s1). */
    static int[] plane(Img image, int k) {
        int[] result = new int[image.width * image.height];
        for (int i = 0; i < result.length; i++)
            result[i] = image.data[k][i] & 0xFF;
        return result;
    }

    /** Writes component k, values clamped to 0..255 (0..1 for s1). */
    static void put(Img image, int k, int[] values) {
        int max = Pixels.top(image);
        for (int i = 0; i < values.length; i++)
            image.data[k][i] = (byte)Math.max(0, Math.min(max, values[i]));
    }

    /** The procedure exists, but no caller shows what it computes. */
    static ASysException notShown(String pack, String proc) {
        return new ASysException("System.ProcNotImplemented",
            "<package>" + pack + "</package>\n<procedure>" + proc + "</procedure>");
    }
}
