package tornetro.lib;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.swing.ImageIcon;

/**
 * An image in the quick-loadable ".aqli" format, which needs no image decoder: the installer
 * converts the PNG and JPEG resources into it, and windows load their icons from it.
 *
 * <p>Format (big-endian): the magic bytes "AQLI", an int of flags (bit 0: the image has alpha),
 * the width and the height as ints, then width * height ints of 0xAARRGGBB pixels, row by row.
 */
public class AQuickLoadableImage {
    public static class AlviRexSection {
        public static int debugLevel = 0;
    }

    private static final int MAGIC = 0x41514C49; // "AQLI"
    private static final int FLAG_ALPHA = 1;
    private static final int HEADER_LENGTH = 16;

    private final byte[] data;
    private final BufferedImage image;

    /**
     * Encodes the image.
     */
    public AQuickLoadableImage(BufferedImage bi) {
        int w = bi.getWidth(), h = bi.getHeight();
        image = bi;
        int[] pixels = bi.getRGB(0, 0, w, h, null, 0, w);
        ByteBuffer bb = ByteBuffer.allocate(HEADER_LENGTH + 4 * pixels.length);
        bb.putInt(MAGIC).putInt(bi.getColorModel().hasAlpha() ? FLAG_ALPHA : 0).putInt(w).putInt(h);
        bb.asIntBuffer().put(pixels);
        data = bb.array();
    }

    /**
     * Decodes the resource <tt>resourceName</tt> of class <tt>c</tt> (relative to its package,
     * or absolute when it starts with "/").
     */
    public AQuickLoadableImage(Class c, String resourceName) throws IOException {
        long t1 = ATools.timems();
        InputStream is = c.getResourceAsStream(resourceName);
        if (is == null)
            throw new FileNotFoundException("Resource " + resourceName + " not found near " + c.getName());
        data = AFiles.loadStreamAsBytes(is, true);
        if (data.length < HEADER_LENGTH)
            throw new IOException("Not an .aqli image (too short): " + resourceName);
        ByteBuffer bb = ByteBuffer.wrap(data);
        int magic = bb.getInt(), flags = bb.getInt(), w = bb.getInt(), h = bb.getInt();
        if (magic != MAGIC)
            throw new IOException("Not an .aqli image (bad magic number): " + resourceName);
        if (w <= 0 || h <= 0 || (long)w * h * 4 != data.length - HEADER_LENGTH)
            throw new IOException("Corrupt .aqli image " + resourceName + ": " + w + "x" + h +
                " does not match " + data.length + " bytes");
        image = new BufferedImage(w, h, (flags & FLAG_ALPHA) != 0 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        bb.asIntBuffer().get(pixels);
        // setDataElements copies the ints as they are and, unlike taking the raster's array,
        // leaves the image eligible for accelerated drawing.
        image.getRaster().setDataElements(0, 0, w, h, pixels);
        if (AlviRexSection.debugLevel >= 1)
            ATools.println("Loading " + resourceName + " (" + w + "x" + h + "): " + (ATools.timems() - t1) + " ms");
    }

    /**
     * The encoded bytes.
     */
    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public Image getImage() {
        return image;
    }

    /**
     * Loads the image; on failure prints the stack trace and returns null.
     */
    public static Image getImageAndPrintException(Class c, String resourceName) {
        try {
            return new AQuickLoadableImage(c, resourceName).getImage();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as {@link #getImageAndPrintException(Class, String)}, as an icon.
     */
    public static ImageIcon getImageIconAndPrintException(Class c, String resourceName) {
        Image image = getImageAndPrintException(c, resourceName);
        return image == null ? null : new ImageIcon(image);
    }
}
