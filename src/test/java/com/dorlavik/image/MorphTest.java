package com.dorlavik.image;

// J16 through the stand-in core: Morph's dilation, erosion, opening, closing, skeletons, gradient
// and median filter on a binary and a grey image the test draws; Phaser's threshold at the
// histogram's least crossed level.

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class MorphTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    /** How many pixels of the image have the value. */
    private static int count(AImage image, int value) {
        int n = 0;
        for (byte b : image.readComponent(0))
            n += (b & 0xFF) == value ? 1 : 0;
        return n;
    }

    @Test
    public void morphologyOfABinaryAndAGreyImage() throws Exception {
        // an 8x8 square (64 pixels) and a 14x3 bar (42 pixels)
        AImage binary = new AImage(24, 24, "s1", "y:0");
        binary.fillRect(2, 2, 8, 8, 0, (byte)1);
        binary.fillRect(4, 15, 14, 3, 0, (byte)1);
        assertEquals(100 + 16 * 5, count(Morph.dilation(binary, "rect 3 3", 1f, null, null), 1));
        assertEquals(36 + 12, count(Morph.erosion(binary, "rect w=3 h=3", 1f, null, null), 1));
        assertEquals(64, count(Morph.open(binary, "rect 5 5", 1f, null, null), 1));
        assertEquals(64 - 36 + 42 - 12, count(Morph.gradientInt(binary, "rect 3 3", 1f, 0f, 0f, null, null), 1));
        // the bar thins to its middle row, ends kept; the topological skeleton keeps one pixel a particle
        AImage skeleton = Morph.conSkeleton(binary);
        for (int x = 4; x < 18; x++)
            assertEquals("x " + x, "010",
                "" + skeleton.getPixel(0, x, 15) + skeleton.getPixel(0, x, 16) + skeleton.getPixel(0, x, 17));
        assertEquals(2, count(Morph.topoSkeleton(binary), 1));

        // grey 50 with a 6x6 square of 200, one bright pixel of 250 and one dark pit of 0
        AImage grey = new AImage(24, 24, "s8", "y:50");
        grey.fillRect(2, 2, 6, 6, 0, (byte)200);
        grey.setPixel(0, 15, 4, (byte)250);
        grey.setPixel(0, 15, 15, (byte)0);
        assertEquals(5, count(Morph.dilation(grey, "circle 3", 1f, null, null), 250));
        assertEquals(5, count(Morph.dilation(grey, "circle d=3", 1f, null, null), 250));
        AImage eroded = Morph.erosion(grey, "<pattern type=\"2D\" shape=\"circle\" diameter=\"3\"></pattern>", 1f, null, null);
        assertEquals(16, count(eroded, 200));
        assertEquals(0, count(eroded, 250));
        AImage closed = Morph.close(grey, "rect 3 3", 1f, null, null);
        assertEquals(0, count(closed, 0));
        assertEquals(1, count(closed, 250));
        // the median drops the lone pixels and the square's corners
        AImage median = Morph.medianFilter(grey, "rect 3 3");
        assertEquals(32, count(median, 200));
        assertEquals(24 * 24 - 32, count(median, 50));
        // a rank dilation at level 0.5 is the same median
        assertEquals(32, count(Morph.dilation(grey, "rect 3 3", 0.5f, null, null), 200));
        // a bounded mean takes only neighbours within 40..60; inside the square there are none (0)
        AImage bounded = Morph.mean(grey, "rect 3 3", new AImage(24, 24, "s8", "y:40"), new AImage(24, 24, "s8", "y:60"));
        assertEquals(16, count(bounded, 0));
        assertEquals(24 * 24 - 16, count(bounded, 50));
    }

    @Test
    public void phaserThresholdsWhereFewNeighbourPairsCross() throws Exception {
        // 50 with a 4x4 square of 200: its 16 neighbour pairs cross every level 50..199
        AImage square = new AImage(10, 10, "s8", "y:50");
        square.fillRect(3, 3, 4, 4, 0, (byte)200);
        int[] bound = Phaser.histBound(square);
        assertEquals("0 16 16 0", bound[49] + " " + bound[50] + " " + bound[199] + " " + bound[200]);
        assertEquals(16, count(Phaser.binaryHistBoundGlobalMin(square, 1, false), 1));
        assertEquals(84, count(Phaser.binaryHistBoundGlobalMin(square, 1, true), 1));
        // 64 of 50, 32 of 120, 4 of 200: levels 50..119 are crossed by 24 pairs with 36 % of the
        // pixels on their smaller side, 120..199 by 8 with 4 %, and 24 / 0.36 < 8 / 0.04
        AImage rings = new AImage(10, 10, "s8", "y:50");
        rings.fillRect(2, 2, 6, 6, 0, (byte)120);
        rings.fillRect(4, 4, 2, 2, 0, (byte)200);
        assertEquals(50, Phaser.histGlobalMin(rings.getIntensityDistribution("Y8"), Phaser.histBound(rings), 0));
        assertEquals(36, count(Phaser.binaryHistBoundGlobalMin(rings, 1, false), 1));
    }
}
