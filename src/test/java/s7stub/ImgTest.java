/*
 * Writes a small PNG and runs a panel through CoreFolder.run whose cells load it, recolor it to
 * YUV8 and back to RGB8, and extract its green plane. It then checks those values and the
 * save/load round trips through AImageTools. The second test works on AImage directly:
 * per-component pixel access, line drawing, frame reads, BGRA rendering with letterboxing, and
 * linking an object to a file in the panel folder.
 */
package s7stub;

// J14 through the stand-in core: an image file the test makes loads into a cell, cells convert it
// between modes, and what is saved reads back equal; the core image's pixel rules and file links.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Link;
import dorlavik.table.SModel;
import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.s7.CoreFolder;

public class ImgTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    /**
     * Builds a literal String argument element for a cell function.
     */
    private static String arg(String name, String value) {
        return "<arg name=\"" + name + "\" class=\"String\">" + value + "</arg>";
    }

    /**
     * Builds an AImage argument element that takes its value from another cell named by link.
     */
    private static String link(String name, String link) {
        return "<arg name=\"" + name + "\" class=\"AImage\" link=\"" + link + "\"/>";
    }

    @Test
    public void imageLoadsIntoACellConvertsAndSavesReadingBackEqual() throws Exception {
        File panel = tmp.getRoot();
        BufferedImage bi = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[20];
        for (int i = 0; i < rgb.length; i++)
            bi.setRGB(i % 5, i / 5, rgb[i] = (i % 5) * 50 << 16 | (i / 5) * 60 << 8 | i * 12);
        File in = new File(panel, "in.png");
        ImageIO.write(bi, "png", in);
        // Cells depend in a chain. B1 loads the path held in A1; C1 and D1 convert B1 in turn; E1
        // reads B1 directly.
        SModel model = CoreFolder.run(panel, "<cells version=\"2.0-std\">\n"
            + CoreFolder.obj("A1", "String", in.getPath())
            + CoreFolder.cell("B1", "com.dorlavik.image.Tools.loadFromFile", "<arg name=\"fileName\" class=\"String\" link=\"A1\"/>")
            + CoreFolder.cell("C1", "AImageTools.recolor", link("image", "B1") + arg("mode", "YUV8"))
            + CoreFolder.cell("D1", "AImageTools.recolor", link("image", "C1") + arg("mode", "RGB8"))
            + CoreFolder.cell("E1", "AImageTools.getComponent", link("image", "B1") + arg("component", "G8"))
            + "</cells>");
        ASysEnv env = tmp.env;
        AImage loaded = (AImage)model.getCell(new Link("B1")).value;
        AImage yuv = (AImage)model.getCell(new Link("C1")).value;
        AImage back = (AImage)model.getCell(new Link("D1")).value;
        AImage green = (AImage)model.getCell(new Link("E1")).value;
        assertArrayEquals(rgb, loaded.readRGB());
        assertEquals("YUV8", yuv.getColorMode());
        int[] again = back.readRGB();
        // The trip through YUV8 rounds values, so each of the three 8-bit channels may drift by at
        // most 2 from the original.
        for (int i = 0; i < rgb.length; i++)
            for (int shift = 0; shift < 24; shift += 8)
                assertTrue(i + ": " + Integer.toHexString(again[i]),
                    Math.abs((again[i] >> shift & 255) - (rgb[i] >> shift & 255)) <= 2);
        assertEquals("s8", green.getColorMode());
        // The extracted component is the single-plane mode s8, whose plane 0 holds each pixel's
        // green byte in row order.
        for (int i = 0; i < rgb.length; i++)
            assertEquals(rgb[i] >> 8 & 255, green.readComponent(0)[i] & 255);

        File bmp = new File(panel, "back.bmp"), png = new File(panel, "green.png");
        // The BMP of the RGB image reloads exactly equal to the converted pixels. The PNG of the
        // s8 image reloads still in s8 with identical bytes.
        AImageTools.saveToFile(env, back, bmp.getPath(), "bmp", "");
        AImageTools.saveToFile(env, green, png.getPath(), "png", "");
        assertArrayEquals(again, AImageTools.loadFromFile(env, bmp.getPath()).readRGB());
        AImage greenAgain = AImageTools.loadFromFile(env, png.getPath());
        assertEquals("s8", greenAgain.getColorMode());
        assertArrayEquals(green.readComponent(0), greenAgain.readComponent(0));
    }

    @Test
    public void pixelsTakeTheComponentIndexFirstAndObjectsLinkToFiles() throws Exception {
        File panel = tmp.getRoot();
        ASysEnv env = tmp.env;
        // A 4 x 2 RGB8 image is filled with r 10, g 20, b 30. setPixel and getPixel take the
        // component first, then x and y, so only component 2 at (3, 1) becomes 99 and component 1
        // there stays 20.
        AImage image = AImageTools.createImage(env, 4, 2, "RGB8", "r:10 g:20 b:30");
        image.setPixel(2, 3, 1, (byte)99);
        assertEquals(99, image.getPixel(2, 3, 1));
        assertEquals(20, image.getPixel(1, 3, 1));
        // After drawLine, the frame read of component 0 holds 200 in its first row, where the line
        // passed, and the fill value 10 in its second row.
        image.drawLine(0, 0, 0, 3, 0, 8, (byte)200);
        assertArrayEquals(new byte[] {(byte)200, (byte)200, 10, 10},
            image.readComponent(null, 0, new AImage.Frame(2, 0, 2, 2)));
        // In the one-bit mode s1, a fill of y:255 reads back as 1.
        AImage bits = AImageTools.createImage(env, 2, 2, "s1", "y:255");
        assertEquals(1, bits.getPixel(0, 1, 1));
        // fitted into 4 x 4 with proportions kept: rows 0 and 3 are the background
        int[] bgra = image.renderToBGRA(4, 4, null, 0x12345678, (byte)-1, 2);
        // Index 4 is the first pixel of row 1, the image's row 0. Its component 0 was set to 200
        // by the line, with g 20, b 30 and full alpha.
        assertEquals(0x12345678, bgra[0]);
        assertEquals(0xFF000000 | 200 << 16 | 20 << 8 | 30, bgra[4]);

        // The clone is linked to storage. The locator it gets starts with file: and points into
        // the panel folder.
        AImage copy = (AImage)env.cloneObject(image);
        AImage linked = (AImage)env.linkObject(copy, false);
        File file = new File(linked.getResourceLocator().substring("file:".length()));
        assertEquals(panel, file.getParentFile());
        // Linking by class name and an existing locator loads the pixels back. Unlinking then
        // drops the file: locator.
        AImage reloaded = (AImage)env.linkObject("AImage", linked.getResourceLocator(), true);
        assertArrayEquals(image.readRGB(), reloaded.readRGB());
        reloaded.unlinkFromResourceLocator();
        assertTrue(reloaded.getResourceLocator(), !reloaded.getResourceLocator().startsWith("file:"));
        // A missing file is reported as an ASysException named AImage.cannotReadFile rather than
        // as a null image.
        try {
            AImageTools.loadFromFile(env, new File(panel, "missing.png").getPath());
            fail();
        } catch (ASysException e) {
            assertEquals("AImage.cannotReadFile", e.getExceptionName());
        }
    }
}
