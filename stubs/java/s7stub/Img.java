package s7stub;

// Stands in for the native S7 core: an image whose pixels live in the core (the natives of
// tornetro.lib.AImage). Modes s1 (values 0 and 1), s8, RGB8 (R, G, B), YUV8 (Y, U, V) and HLS8
// (H in 0..251, L, S), one byte per pixel and component, rows top to bottom.

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;

import tornetro.ARendererBGRA;
import tornetro.ASysException;
import tornetro.lib.AImage;

public class Img extends Obj {
    public final int width, height;
    public final String mode;
    /** One byte per pixel for each component. */
    public final byte[][] data;
    int[] frame;
    boolean hasScale;
    double scale;
    int scaleUnit;
    String title;
    int[] palette;
    String xml = "<image></image>";

    static final String[] UNITS = {
        "undefined", "unit", "pixel", "attometer", "femtometer", "picometer", "angstrom", "nanometer",
        "micrometer", "millimeter", "centimeter", "decimeter", "meter", "decameter", "hectometer",
        "kilometer", "megameter", "gigameter", "terameter", "point", "inch"
    };

    public Img(int width, int height, String mode) {
        if (width < 0 || height < 0 || componentCount(mode) == 0)
            throw new ASysException("AImage.invalidParameters",
                "<width>" + width + "</width><height>" + height + "</height><mode>" + mode + "</mode>");
        this.width = width;
        this.height = height;
        this.mode = mode;
        data = new byte[componentCount(mode)][width * height];
    }

    String className() {
        return "AImage";
    }

    /** The pixels and properties of this image, in another mode. */
    public Img copy(String newMode) {
        Img result = CoreSupport.sized(this, width, height, newMode);
        result.frame = frame == null ? null : frame.clone();
        result.palette = palette == null ? null : palette.clone();
        return result;
    }

    Obj copy() {
        Img result = copy(mode);
        for (int k = 0; k < data.length; k++)
            System.arraycopy(data[k], 0, result.data[k], 0, data[k].length);
        return result;
    }

    String fileExtension() {
        return ".img";
    }

    void flush() {
        ImageFiles.save(this, linkedFile(), null, null);
    }

    public static Img load(File file) {
        return ImageFiles.load(file);
    }

    /** Writes a file: format "png", "jpg", "img700", ... or null for the file's extension. */
    public void save(File file, String format, String formatSpec) {
        ImageFiles.save(this, file, format, formatSpec);
    }

    /** The frame as left, top, width, height, or null. */
    public int[] frame() {
        return frame == null ? null : frame.clone();
    }

    /** The length of a pixel in the scale unit; 1 (pixels) when the scale is missing or undefined. */
    public double pixelSize() {
        return hasScale && scaleUnit != 0 && scale > 0 ? scale : 1;
    }

    public static int componentCount(String mode) {
        if ("s1".equals(mode) || "s8".equals(mode))
            return 1;
        if ("RGB8".equals(mode) || "YUV8".equals(mode) || "HLS8".equals(mode))
            return 3;
        return 0;
    }

    // colour conversion through RGB

    /** The colour of pixel i as 0xRRGGBB. */
    public int rgb(int i) {
        if (mode.equals("s1"))
            return data[0][i] != 0 ? 0xFFFFFF : 0;
        int a = data[0][i] & 0xFF;
        if (mode.equals("s8"))
            return palette != null && a < palette.length ? palette[a] & 0xFFFFFF : a * 0x010101;
        int b = data[1][i] & 0xFF, c = data[2][i] & 0xFF;
        if (mode.equals("RGB8"))
            return a << 16 | b << 8 | c;
        if (mode.equals("YUV8")) {
            double r = a + (c - 128) / 0.713, bl = a + (b - 128) / 0.564;
            double g = (a - 0.299 * r - 0.114 * bl) / 0.587;
            return clamp(r) << 16 | clamp(g) << 8 | clamp(bl);
        }
        return hlsToRgb(a % 252, b, c);
    }

    /** Sets pixel i from 0xRRGGBB. */
    public void setRgb(int i, int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        if (mode.equals("s1"))
            data[0][i] = (byte)(y >= 128 ? 1 : 0);
        else if (mode.equals("s8"))
            data[0][i] = (byte)clamp(y);
        else if (mode.equals("RGB8")) {
            data[0][i] = (byte)r;
            data[1][i] = (byte)g;
            data[2][i] = (byte)b;
        } else if (mode.equals("YUV8")) {
            data[0][i] = (byte)clamp(y);
            data[1][i] = (byte)clamp(128 + (b - y) * 0.564);
            data[2][i] = (byte)clamp(128 + (r - y) * 0.713);
        } else {
            int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            int l = (max + min + 1) / 2;
            int s = 0, h = 0;
            if (max != min) {
                int d = max - min;
                s = clamp(255.0 * d / (max + min <= 255 ? max + min : 510 - max - min));
                double hue = max == r ? (g - b) / (double)d : max == g ? 2 + (b - r) / (double)d : 4 + (r - g) / (double)d;
                h = (int)Math.round(hue * 42);
                h = (h % 252 + 252) % 252;
            }
            data[0][i] = (byte)h;
            data[1][i] = (byte)l;
            data[2][i] = (byte)s;
        }
    }

    private static int hlsToRgb(int h, int l, int s) {
        if (s == 0)
            return l * 0x010101;
        double L = l / 255.0, S = s / 255.0;
        double q = L <= 0.5 ? L * (1 + S) : L + S - L * S, p = 2 * L - q;
        double hue = h / 252.0;
        return clamp(255 * hue(p, q, hue + 1 / 3.0)) << 16 | clamp(255 * hue(p, q, hue)) << 8
            | clamp(255 * hue(p, q, hue - 1 / 3.0));
    }

    private static double hue(double p, double q, double t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1 / 6.0) return p + (q - p) * 6 * t;
        if (t < 1 / 2.0) return q;
        if (t < 2 / 3.0) return p + (q - p) * (2 / 3.0 - t) * 6;
        return p;
    }

    static int clamp(double v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : (int)Math.round(v);
    }

    /** This image in another mode (a copy when the mode is the same). */
    public Img recolor(String newMode) {
        if (newMode.equals(mode))
            return (Img)copy();
        Img result = copy(newMode);
        result.palette = null;
        int n = width * height;
        if (mode.equals("s1") && newMode.equals("s8"))
            for (int i = 0; i < n; i++)
                result.data[0][i] = (byte)(data[0][i] != 0 ? 255 : 0);
        else if (mode.equals("s8") && newMode.equals("s1") && palette == null)
            for (int i = 0; i < n; i++)
                result.data[0][i] = (byte)((data[0][i] & 0xFF) >= 128 ? 1 : 0);
        else
            for (int i = 0; i < n; i++)
                result.setRgb(i, rgb(i));
        return result;
    }

    /** The mode that holds a named component ("R8" is in RGB8), or null. */
    public static String modeOf(String component) {
        if (component == null || component.length() != 2 || component.charAt(1) != '8')
            return null;
        switch (component.charAt(0)) {
            case 'R': case 'G': case 'B': return "RGB8";
            case 'Y': case 'U': case 'V': return "YUV8";
            case 'H': case 'L': case 'S': return "HLS8";
        }
        return null;
    }

    /** The index of a named component in its mode: R, Y, H are 0; G, U, L are 1; B, V, S are 2. */
    public static int indexOf(String component) {
        return "RYH".indexOf(component.charAt(0)) >= 0 ? 0 : "GUL".indexOf(component.charAt(0)) >= 0 ? 1 : 2;
    }

    /** One named component as an s8 image; Y8 of an s8 image is the image itself. */
    public Img component(String component) {
        String m = modeOf(component);
        if (m == null)
            throw new ASysException("AImage.invalidComponent", "<component>" + component + "</component>");
        Img source = component.equals("Y8") && (mode.equals("s8") || mode.equals("s1"))
            ? recolor("s8") : recolor(m);
        int k = source.mode.equals("s8") ? 0 : indexOf(component);
        Img result = copy("s8");
        result.palette = null;
        System.arraycopy(source.data[k], 0, result.data[0], 0, width * height);
        return result;
    }

    // the natives of AImage

    static Img img(Object self) {
        return (Img)of(self);
    }

    public static int getWidth(Object self) {
        return img(self).width;
    }

    public static int getHeight(Object self) {
        return img(self).height;
    }

    public static int getBitDepth(Object self) {
        return img(self).mode.equals("s1") ? 1 : 8;
    }

    public static int getComponentCount(Object self) {
        return img(self).data.length;
    }

    public static String getColorMode(Object self) {
        return img(self).mode;
    }

    public static Object getFrame(Object self) {
        int[] f = img(self).frame;
        // No frame stored reads as an empty one (CEAImage, CRAImage and Measure test width/height 0).
        return f == null ? new AImage.Frame(0, 0, 0, 0) : new AImage.Frame(f[0], f[1], f[2], f[3]);
    }

    public static void setFrame(Object self, Object frame) {
        AImage.Frame f = (AImage.Frame)frame;
        img(self).frame = f == null ? null : new int[] {f.left, f.top, f.width, f.height};
    }

    public static void setFrame(Object self, int left, int top, int width, int height) {
        img(self).frame = new int[] {left, top, width, height};
    }

    public static Object getScale(Object self) {
        Img i = img(self);
        // No scale stored reads as an undefined one (CRAImage, Measure and UIMeasure read it).
        return i.hasScale ? new AImage.Scale(i.scale, i.scaleUnit) : new AImage.Scale(1.0, AImage.Scale.UNDEFINED);
    }

    public static void setScale(Object self, Object scale) {
        AImage.Scale s = (AImage.Scale)scale;
        if (s == null)
            img(self).hasScale = false;
        else
            setScale(self, s.scale, s.scaleUnit);
    }

    public static void setScale(Object self, double scale, int scaleUnit) {
        Img i = img(self);
        i.hasScale = true;
        i.scale = scale;
        i.scaleUnit = scaleUnit;
    }

    public static String scaleUnitToStringEn(int scaleUnit) {
        return scaleUnit >= 0 && scaleUnit < UNITS.length ? UNITS[scaleUnit] : UNITS[0];
    }

    public static String getTitle(Object self) {
        return img(self).title;
    }

    public static void setTitle(Object self, String title) {
        img(self).title = title;
    }

    public static int[] getPalette(Object self) {
        int[] p = img(self).palette;
        return p == null ? null : p.clone();
    }

    public static void setPalette(Object self, int[] palette) {
        img(self).palette = palette == null ? null : palette.clone();
    }

    public static boolean hasPalette(Object self) {
        return img(self).palette != null;
    }

    public static void removePalette(Object self) {
        img(self).palette = null;
    }

    public static String getXmlDescription(Object self) {
        return img(self).xml;
    }

    public static void setXmlDescription(Object self, String xml) {
        img(self).xml = xml == null || xml.trim().length() == 0 ? "<image></image>" : xml;
    }

    public static int getComponentSize(Object self) {
        Img i = img(self);
        return i.width * i.height;
    }

    public static int getComponentSize(Object self, Object frame) {
        AImage.Frame f = (AImage.Frame)frame;
        return f == null ? getComponentSize(self) : f.width * f.height;
    }

    /** The rectangle of a frame argument (the whole image when null), checked against the image. */
    private int[] rect(Object frame) {
        AImage.Frame f = (AImage.Frame)frame;
        int[] r = f == null ? new int[] {0, 0, width, height} : new int[] {f.left, f.top, f.width, f.height};
        if (r[0] < 0 || r[1] < 0 || r[2] < 0 || r[3] < 0 || r[0] + r[2] > width || r[1] + r[3] > height)
            throw new ASysException("AImage.invalidFrame",
                "<frame>" + r[0] + ", " + r[1] + ", " + r[2] + ", " + r[3] + "</frame>");
        return r;
    }

    private byte[] comp(int index) {
        if (index < 0 || index >= data.length)
            throw new ASysException("AImage.invalidComponentIndex", "<index>" + index + "</index>");
        return data[index];
    }

    public static byte[] readComponent(Object self, byte[] buffer, int index) {
        return readComponent(self, buffer, index, null);
    }

    public static byte[] readComponent(Object self, byte[] buffer, int index, Object frame) {
        Img i = img(self);
        int[] r = i.rect(frame);
        byte[] c = i.comp(index);
        if (buffer == null || buffer.length < r[2] * r[3])
            buffer = new byte[r[2] * r[3]];
        for (int y = 0; y < r[3]; y++)
            System.arraycopy(c, (r[1] + y) * i.width + r[0], buffer, y * r[2], r[2]);
        return buffer;
    }

    public static void writeComponent(Object self, byte[] component, int index) {
        writeComponent(self, component, index, null);
    }

    public static void writeComponent(Object self, byte[] component, int index, Object frame) {
        Img i = img(self);
        int[] r = i.rect(frame);
        byte[] c = i.comp(index);
        for (int y = 0; y < r[3]; y++)
            System.arraycopy(component, y * r[2], c, (r[1] + y) * i.width + r[0], r[2]);
        if (i.mode.equals("s1"))
            for (int k = 0; k < c.length; k++)
                c[k] = (byte)(c[k] != 0 ? 1 : 0);
    }

    public static int[] readComponentInt(Object self, int[] buffer, int component, int shift) {
        return readComponentInt(self, buffer, component, shift, null);
    }

    /** Puts the component into byte number shift of each int (shift 2 is bits 16..23). */
    public static int[] readComponentInt(Object self, int[] buffer, int component, int shift, Object frame) {
        Img i = img(self);
        int[] r = i.rect(frame);
        byte[] c = i.comp(i.data.length == 1 ? 0 : component);
        if (buffer == null || buffer.length < r[2] * r[3])
            buffer = new int[r[2] * r[3]];
        int bits = shift * 8;
        int mul = i.mode.equals("s1") ? 255 : 1;
        for (int y = 0; y < r[3]; y++)
            for (int x = 0; x < r[2]; x++) {
                int k = y * r[2] + x;
                int v = (c[(r[1] + y) * i.width + r[0] + x] & 0xFF) * mul;
                buffer[k] = buffer[k] & ~(0xFF << bits) | v << bits;
            }
        return buffer;
    }

    public static void writeComponentInt(Object self, int[] buffer, int component, int shift) {
        writeComponentInt(self, buffer, component, shift, null);
    }

    public static void writeComponentInt(Object self, int[] buffer, int component, int shift, Object frame) {
        Img i = img(self);
        int[] r = i.rect(frame);
        byte[] c = i.comp(component);
        int bits = shift * 8;
        boolean s1 = i.mode.equals("s1");
        for (int y = 0; y < r[3]; y++)
            for (int x = 0; x < r[2]; x++) {
                int v = buffer[y * r[2] + x] >> bits & 0xFF;
                c[(r[1] + y) * i.width + r[0] + x] = (byte)(s1 ? (v >= 128 ? 1 : 0) : v);
            }
    }

    private boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** Callers pass the component index first: getPixel(index, x, y). */
    public static byte getPixel(Object self, int index, int x, int y) {
        Img i = img(self);
        if (!i.inside(x, y))
            throw new ASysException("AImage.invalidPixel", "<x>" + x + "</x><y>" + y + "</y>");
        return i.comp(index)[y * i.width + x];
    }

    /** setPixel(index, x, y, value); pixels outside the image are left alone. */
    public static void setPixel(Object self, int index, int x, int y, byte value) {
        Img i = img(self);
        if (i.inside(x, y))
            i.comp(index)[y * i.width + x] = i.mode.equals("s1") ? (byte)(value != 0 ? 1 : 0) : value;
    }

    /** drawLine(index, x1, y1, x2, y2, connectivity, value): a 4- or 8-connected line. */
    public static void drawLine(Object self, int index, int x1, int y1, int x2, int y2, int connectivity, byte value) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx - dy, x = x1, y = y1;
        while (true) {
            setPixel(self, index, x, y, value);
            if (x == x2 && y == y2)
                break;
            int e2 = 2 * err;
            if (connectivity == 4) {
                if (e2 > -dy && (e2 >= dx || dx >= dy) && x != x2) { err -= dy; x += sx; }
                else { err += dx; y += sy; }
            } else {
                if (e2 > -dy) { err -= dy; x += sx; }
                if (e2 < dx) { err += dx; y += sy; }
            }
        }
    }

    /** The line nx*x + ny*y = d across the image. */
    public static void drawParametricLine(Object self, int index, double nx, double ny, double d,
        int connectivity, byte value)
    {
        Img i = img(self);
        if (Math.abs(ny) >= Math.abs(nx)) {
            if (ny == 0)
                return;
            drawLine(self, index, 0, (int)Math.round(d / ny), i.width - 1,
                (int)Math.round((d - nx * (i.width - 1)) / ny), connectivity, value);
        } else
            drawLine(self, index, (int)Math.round(d / nx), 0,
                (int)Math.round((d - ny * (i.height - 1)) / nx), i.height - 1, connectivity, value);
    }

    public static void fillRect(Object self, int x, int y, int width, int height, int index, byte value) {
        for (int yy = y; yy < y + height; yy++)
            for (int xx = x; xx < x + width; xx++)
                setPixel(self, index, xx, yy, value);
    }

    public static void fill(Object self, int index, byte value) {
        Img i = img(self);
        java.util.Arrays.fill(i.comp(index), i.mode.equals("s1") ? (byte)(value != 0 ? 1 : 0) : value);
    }

    /** Pixel by pixel with image B of the same sizes and component count, clamped to 0..255. */
    private static void combine(Object self, Object imageB, int op) {
        Img a = img(self), b = img(imageB);
        if (a.width != b.width || a.height != b.height || a.data.length != b.data.length)
            throw new ASysException("AImage.differentSizes", "<image>" + a.width + "x" + a.height
                + "</image><imageB>" + b.width + "x" + b.height + "</imageB>");
        int max = a.mode.equals("s1") ? 1 : 255;
        for (int k = 0; k < a.data.length; k++)
            for (int i = 0; i < a.data[k].length; i++) {
                int u = a.data[k][i] & 0xFF, v = b.data[k][i] & 0xFF;
                int r = op == 0 ? Math.min(u, v) : op == 1 ? Math.max(u, v) : op == 2 ? u - v : op == 3 ? u + v : u ^ v;
                a.data[k][i] = (byte)Math.max(0, Math.min(max, r));
            }
    }

    public static void __min(Object self, Object imageB) {
        combine(self, imageB, 0);
    }

    public static void __max(Object self, Object imageB) {
        combine(self, imageB, 1);
    }

    public static void __sub(Object self, Object imageB) {
        combine(self, imageB, 2);
    }

    public static void __add(Object self, Object imageB) {
        combine(self, imageB, 3);
    }

    public static void __xor(Object self, Object imageB) {
        combine(self, imageB, 4);
    }

    /** The whole image for width or height 0, else the given part, as an image on the clipboard. */
    public static void copyToClipboard(Object self, int left, int top, int width, int height) {
        Img i = img(self);
        if (width <= 0 || height <= 0) {
            left = top = 0;
            width = i.width;
            height = i.height;
        }
        final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (i.inside(left + x, top + y))
                    bi.setRGB(x, y, i.rgb((top + y) * i.width + left + x));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);
                return bi;
            }
        }, null);
    }

    public static int[] renderToBGRA(Object self, int width, int height, Object frame, int background,
        byte alpha, int renderKey)
    {
        return renderToBGRA(self, width, height, frame, background, alpha, renderKey, null);
    }

    /**
     * The image fitted into width x height with its proportions kept and centred, background
     * around it; the frame (in those scaled coordinates) is the part returned, row by row, as
     * 0xAARRGGBB ints.
     */
    public static int[] renderToBGRA(Object self, int width, int height, Object frame, int background,
        byte alpha, int renderKey, int[] buffer)
    {
        Img i = img(self);
        double k = Math.min(width / (double)Math.max(i.width, 1), height / (double)Math.max(i.height, 1));
        int w = (int)Math.round(i.width * k), h = (int)Math.round(i.height * k);
        return i.render(width, height, (width - w) / 2, (height - h) / 2, w, h, frame, background, alpha, buffer);
    }

    public static int[] renderToBGRA_Unprop(Object self, int width, int height, Object frame, byte alpha,
        int renderKey)
    {
        return renderToBGRA_Unprop(self, width, height, frame, alpha, renderKey, null);
    }

    /** The image stretched to width x height; the frame is the part returned. */
    public static int[] renderToBGRA_Unprop(Object self, int width, int height, Object frame, byte alpha,
        int renderKey, int[] buffer)
    {
        return img(self).render(width, height, 0, 0, width, height, frame, 0, alpha, buffer);
    }

    /** Nearest-neighbour rendering of the image placed at (x0, y0) with sizes w x h. */
    private int[] render(int width, int height, int x0, int y0, int w, int h, Object frame, int background,
        byte alpha, int[] buffer)
    {
        ARendererBGRA.Frame f = (ARendererBGRA.Frame)frame;
        int fl = f == null ? 0 : f.left, ft = f == null ? 0 : f.top;
        int fw = f == null ? width : f.width, fh = f == null ? height : f.height;
        if (buffer == null || buffer.length < fw * fh)
            buffer = new int[fw * fh];
        int a = (alpha & 0xFF) << 24;
        for (int y = 0; y < fh; y++)
            for (int x = 0; x < fw; x++) {
                int sx = fl + x - x0, sy = ft + y - y0;
                if (sx < 0 || sy < 0 || sx >= w || sy >= h || this.width == 0 || this.height == 0)
                    buffer[y * fw + x] = background;
                else
                    buffer[y * fw + x] = a | rgb((int)((long)sy * this.height / h) * this.width
                        + (int)((long)sx * this.width / w));
            }
        return buffer;
    }
}
