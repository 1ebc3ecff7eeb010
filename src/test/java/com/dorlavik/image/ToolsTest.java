package com.dorlavik.image;

// J14 through the stand-in core: Tools' crop, resize, rotate, mirror, brightness/contrast and masks
// on a grey and a colour image the test draws; Creators' formula images, Dorlavik600's register
// files, numbered saves, a grey png's levels, gamma, hue, colour balance, pores and small particles.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import com.dorlavik.Dorlavik600;
import com.zennovio.plugins.Creators;

import tools.Shell;
import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class ToolsTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    private static String size(AImage image) {
        return image.getWidth() + "x" + image.getHeight() + " " + image.getColorMode();
    }

    @Test
    public void geometryLevelsAndMasks() throws Exception {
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
    }

    private static String rgb(AImage image, int x, int y) {
        return (image.getPixel(0, x, y) & 0xFF) + " " + (image.getPixel(1, x, y) & 0xFF) + " " + (image.getPixel(2, x, y) & 0xFF);
    }

    @Test
    public void creatorsRegistersAndColourEditing() throws Exception {
        String home = System.getProperty("user.home");
        // the profile (~/.win.ini) that names the register folder is the test's own
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            AImage grey = Creators.createGrayImage(4, 3, "x * 10 + y");
            assertEquals(21, grey.getPixel(0, 2, 1) & 0xFF);
            // a blank channel takes white's component
            assertEquals("30 255 2", rgb(Creators.createColorImage(4, 3, "RGB8", "x * 10", "", "y"), 3, 2));
            assertArrayEquals(new int[] {0, 1, 4, 9}, Creators.createIntArrayFormula(4, "i * i"));

            // no swarm folder in the profile: no register; register 0 is register.ini's current one
            assertNull(Dorlavik600.getRegister(1));
            File register = tmp.newFolder("swarm", "register");
            Shell.writeProfileString("swarm", "swarmdir", register.getParent());
            assertEquals(7, Dorlavik600.setRegister(grey, 7));
            assertTrue(new File(register, "imreg007.rg").isFile());
            Shell.writePrivateProfileString(new File(register, "register.ini").getPath(), "common", "current", "7");
            assertEquals(21, Dorlavik600.getRegister(0).getPixel(0, 2, 1) & 0xFF);

            // numbered saves go into the folder and continue after its highest number
            String shots = new File(tmp.getRoot(), "shots").getPath();
            Tools.smartSaveImage(grey, shots, "im", null, Tools.MODIFYCODE_INSERT_NUMBER, null, "png", 90);
            Tools.smartSaveImage(grey, shots, "im", null, Tools.MODIFYCODE_INSERT_NUMBER, null, "png", 90);
            assertEquals("[im0000.png, im0001.png]", new java.util.TreeSet<>(java.util.Arrays.asList(new File(shots).list())).toString());
            // a grey png comes in with its levels as they are
            java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(2, 1, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            png.getRaster().setSamples(0, 0, 2, 1, 0, new int[] {50, 250});
            javax.imageio.ImageIO.write(png, "png", new File(shots, "grey.png"));
            AImage loaded = Tools.loadFromFile(new File(shots, "grey.png").getPath());
            assertEquals("50 50 50", rgb(loaded, 0, 0));
            assertEquals("250 250 250", rgb(loaded, 1, 0));

            // gamma 2 over 0..255: 200 -> (200/255)^2 255
            assertEquals(157, Tools.gammaContrast(new AImage(1, 1, "s8", "y:200"), "Y", 0, 255, 0, 255, 2f).getPixel(0, 0, 0) & 0xFF);
            AImage orange = new AImage(1, 1, "RGB8", "r:200 g:100 b:50");
            // a hue turn of half the circle takes 20 degrees to 110; balance halves red, doubles green
            assertEquals("75 200 50", rgb(Tools.setHueSaturation(orange, 0.5f, 0f, 0f).recolor("RGB8"), 0, 0));
            assertEquals("100 200 50", rgb(Tools.setColorBalance(orange, -0.5f, 1f, 0f), 0, 0));

            // a ring's pore is filled; a lone pixel goes, the ring stays
            AImage ring = new AImage(9, 9, "s1", "y:0");
            ring.fillRect(1, 1, 5, 5, 0, (byte)1);
            ring.setPixel(0, 3, 3, (byte)0);
            assertEquals(1, Tools.fillPores(ring, 8, 1).getPixel(0, 3, 3));
            ring.setPixel(0, 8, 8, (byte)1);
            AImage cleaned = Tools.removeSmallParticles(ring, 2, 1, 8, 0);
            assertEquals(0, cleaned.getPixel(0, 8, 8));
            assertEquals(1, cleaned.getPixel(0, 1, 1));
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
