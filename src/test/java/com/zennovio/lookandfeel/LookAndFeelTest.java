// Tests that each Select*LF class installs its look and feel, and the JPEG codec stand-in.
package com.zennovio.lookandfeel;

import static org.junit.Assert.*;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.themes.glass.GlassTheme;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.image.codec.jpeg.TruncatedFileException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import org.junit.Test;

public class LookAndFeelTest {

    /** Loads the class the way Application.main does for -Ds7.lookAndFeel=name. */
    private static Class<?> select(String name) throws Exception {
        Class.forName("com.zennovio.lookandfeel.Select" + name + "LF");
        return UIManager.getLookAndFeel().getClass();
    }

    @Test
    public void eachSelectClassInstallsItsLookAndFeel() throws Exception {
        assertEquals(AlloyLookAndFeel.class, select("Alloy"));
        assertEquals(AlloyLookAndFeel.class, select("AlloyGlass10"));
        assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof GlassTheme);
        assertEquals(MetalLookAndFeel.class, select("Metal"));
        assertEquals(UIManager.getSystemLookAndFeelClassName(), select("System").getName());
    }

    @Test
    public void jpegRoundTripDropsAlphaAndTruncationIsReported() throws Exception {
        BufferedImage argb = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 32; x++)
                argb.setRGB(x, y, 0x80C04020);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(argb);
        param.setQuality(1.0f, false);
        encoder.encode(argb, param);

        byte[] jpeg = out.toByteArray();
        BufferedImage back = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(jpeg)).decodeAsBufferedImage();
        assertEquals(32, back.getWidth());
        assertEquals(16, back.getHeight());
        int rgb = back.getRGB(10, 8);
        assertEquals(0xC0, (rgb >> 16) & 0xFF, 3);
        assertEquals(0x40, (rgb >> 8) & 0xFF, 3);
        assertEquals(0x20, rgb & 0xFF, 3);

        try {
            JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(Arrays.copyOf(jpeg, jpeg.length / 2)))
                .decodeAsBufferedImage();
            fail("a truncated stream must not decode silently");
        } catch (TruncatedFileException expected) {
        }
    }
}
