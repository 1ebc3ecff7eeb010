package com.dorlavik.image;

// J14 through the stand-in core: Tools' crop, resize, rotate, mirror, brightness/contrast and masks
// on a grey and a colour image the test draws.

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.s7.S7SysEnv;

public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String size(AImage image) {
        return image.getWidth() + "x" + image.getHeight() + " " + image.getColorMode();
    }

    @Test
    public void geometryLevelsAndMasks() throws Exception {
        String lib = ASystem.getLibraryPath();
        ASysEnv env = new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", tmp.getRoot().getPath()});
        ASystem.setEnv(env);
        try {
            // grey 10 with a 3x2 block of 200 at (2, 1)
            AImage grey = new AImage(8, 6, "s8", "y:10");
            grey.fillRect(2, 1, 3, 2, 0, (byte)200);

            AImage cropped = Tools.crop(grey, 0, 2, 1, 1, 3);
            assertEquals("5x2 s8", size(cropped));
            assertEquals(200, cropped.getPixel(0, 0, 0) & 0xFF);
            // halving averages each 2x2 block: (2..3, 0..1) holds two 10s and two 200s
            AImage half = Tools.resize(grey, 1, 50, true, 50, true);
            assertEquals("4x3 s8", size(half));
            assertEquals(105, half.getPixel(0, 1, 0) & 0xFF);
            // a quarter turn counterclockwise: (x, y) goes to (y, 7 - x)
            AImage turned = Tools.rotate(grey, 90, false, "y:0");
            assertEquals("6x8 s8", size(turned));
            assertEquals(200, turned.getPixel(0, 1, 5) & 0xFF);
            assertEquals(10, turned.getPixel(0, 1, 6) & 0xFF);
            assertEquals(0, Tools.rotate(grey, 45, true, "y:0").getPixel(0, 0, 0));
            assertEquals(200, Tools.mirror(grey, Tools.MIRROR_HORIZONTAL).getPixel(0, 5, 1) & 0xFF);
            AImage brighter = Tools.setBrightnessContrast(grey, "Y", 0.1f, 0f);
            assertEquals(36, brighter.getPixel(0, 0, 0) & 0xFF);
            assertEquals(226, brighter.getPixel(0, 2, 1) & 0xFF);

            // the mask of what changed, then half of white laid over it
            AImage changed = grey.copy();
            changed.setPixel(0, 7, 5, (byte)11);
            AImage mask = Tools.maskOfDifference(grey, changed);
            assertEquals("8x6 s1", size(mask));
            assertEquals(1, mask.getPixel(0, 7, 5));
            assertEquals(0, mask.getPixel(0, 6, 5));
            AImage masked = Tools.applyMask(grey, mask, "y:255", 0.5f);
            assertEquals(133, masked.getPixel(0, 7, 5) & 0xFF);
            assertEquals(10, masked.getPixel(0, 6, 5) & 0xFF);

            AImage colour = new AImage(4, 4, "RGB8", "r:0 g:0 b:255");
            AImage red = colour.copy();
            red.setPixel(0, 1, 2, (byte)255);
            AImage colourMask = Tools.maskOfDifference(colour, red);
            assertEquals(1, colourMask.getPixel(0, 1, 2));
            assertEquals(0, colourMask.getPixel(0, 2, 2));
            AImage painted = Tools.applyMask(colour, colourMask, "r:0 g:255 b:0", 1f);
            assertEquals(255, painted.getPixel(1, 1, 2) & 0xFF);
            assertEquals(0, painted.getPixel(2, 1, 2) & 0xFF);
            assertEquals(255, painted.getPixel(2, 2, 2) & 0xFF);
        } finally {
            ASystem.removeEnv();
            env.dispose();
        }
    }
}
