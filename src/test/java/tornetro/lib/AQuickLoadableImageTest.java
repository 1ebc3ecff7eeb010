// Tests the .aqli image format: encode and decode round trip, and the error paths of loading.
package tornetro.lib;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;

public class AQuickLoadableImageTest {

    /** Writes data as a resource next to this class and loads it by its relative name. */
    private static AQuickLoadableImage load(String name, byte[] data) throws Exception {
        File f = new File(new File(AQuickLoadableImageTest.class.getResource("").toURI()), name);
        Files.write(f.toPath(), data);
        try {
            return new AQuickLoadableImage(AQuickLoadableImageTest.class, name);
        } finally {
            f.delete();
        }
    }

    @Test
    public void roundTripKeepsSizesPixelsAndAlpha() throws Exception {
        BufferedImage argb = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, 0x80FF0000);
        argb.setRGB(2, 1, 0xFF00FF7F);
        AQuickLoadableImage loaded = load("argb.aqli", new AQuickLoadableImage(argb).getData());
        assertEquals(3, loaded.getWidth());
        assertEquals(2, loaded.getHeight());
        BufferedImage im = (BufferedImage)loaded.getImage();
        assertTrue(im.getColorModel().hasAlpha());
        assertEquals(0x80FF0000, im.getRGB(0, 0));
        assertEquals(0xFF00FF7F, im.getRGB(2, 1));
        assertEquals(0, im.getRGB(1, 0));

        BufferedImage rgb = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, 0x123456);
        BufferedImage im2 = (BufferedImage)load("rgb.aqli", new AQuickLoadableImage(rgb).getData()).getImage();
        assertFalse(im2.getColorModel().hasAlpha());
        assertEquals(0xFF123456, im2.getRGB(0, 0));
    }

    @Test
    public void missingOrCorruptResourceFails() throws Exception {
        assertNull(AQuickLoadableImage.getImageAndPrintException(AQuickLoadableImageTest.class, "missing.aqli"));
        assertNull(AQuickLoadableImage.getImageIconAndPrintException(AQuickLoadableImageTest.class, "missing.aqli"));
        byte[] data = new AQuickLoadableImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)).getData();
        try {
            load("short.aqli", java.util.Arrays.copyOf(data, data.length - 1));
            fail("truncated pixels accepted");
        } catch (IOException e) {
        }
        data[0] = 'X';
        try {
            load("magic.aqli", data);
            fail("bad magic number accepted");
        } catch (IOException e) {
        }
    }
}
