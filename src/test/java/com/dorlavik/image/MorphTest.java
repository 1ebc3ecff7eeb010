package com.dorlavik.image;

// J16 through the stand-in core: Morph's dilation, erosion, opening, closing, skeletons, gradient
// and median filter on a binary and a grey image the test draws; the high and low gradients and
// bounds, the fixed 3x3 filters, the rank cut, local contrast, toggle, rank opening and closing and
// subgranulometry; Phaser's threshold at the histogram's least crossed level.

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
    public void gradientsBoundsFixedFiltersAndRankOperations() throws Exception {
        // a 10x10 square of 200 on 50: the larger gradient is 150 on its inner (36) and outer (44)
        // rings; a ramp of 10 a column: the smaller is 10 but in the first and last columns
        AImage square = new AImage(20, 20, "s8", "y:50");
        square.fillRect(5, 5, 10, 10, 0, (byte)200);
        AImage ramp = new AImage(20, 20, "s8", "y:0");
        for (int x = 0; x < 20; x++)
            ramp.fillRect(x, 0, 1, 20, 0, (byte)(10 * x));
        assertEquals(80, count(Morph.gradientHigh(square, "rect 3 3", 1f, 0f, 0f, null, null), 150));
        assertEquals(360, count(Morph.gradientLow(ramp, "rect 3 3", 1f, 0f, 0f, null, null), 10));
        // a bound image (one that limits nothing) takes the rank form
        AImage black = new AImage(20, 20, "s8", "y:0");
        assertEquals(360, count(Morph.gradientLow(ramp, "rect 3 3", 1f, 0f, 0f, black, null), 10));
        // at level 0.5 (medians) only the square's corners keep a gradient
        assertEquals(4, count(Morph.gradientHigh(square, "rect 3 3", 0.5f, 0f, 0f, null, null), 150));
        // bounds: the gradient above round((1 - level) * 255)
        assertEquals(80, count(Morph.boundHigh(square, "rect 3 3", 0.8f, 0f, 0f), 1));
        assertEquals(360, count(Morph.boundLow(ramp, "rect 3 3", 0.98f, 0f, 0f), 1));

        // a point of 70 on 50: the filters at the point and at its diagonal neighbour
        AImage point = new AImage(11, 11, "s8", "y:50");
        point.setPixel(0, 5, 5, (byte)70);
        AImage[] filtered = {Morph.loFilter1(point), Morph.loFilter2(point), Morph.loFilter3(point),
            Morph.hiFilter1(point), Morph.hiFilter2(point), Morph.hiFilter3(point), Morph.streapFilter(point, 3, 3)};
        String atPoint = "", atDiagonal = "";
        for (AImage f : filtered) {
            atPoint += (f.getPixel(0, 5, 5) & 0xFF) + " ";
            atDiagonal += (f.getPixel(0, 6, 6) & 0xFF) + " ";
        }
        assertEquals("52 54 55 230 150 150 110 ", atPoint);
        assertEquals("52 52 51 30 50 70 130 ", atDiagonal);
        // edge pixels are repeated: (0 + 0 + 10) * 3 / 9
        assertEquals(3, Morph.loFilter1(ramp).getPixel(0, 0, 0));

        // cut at the maximum clipped to 100; rankCut between the minimum and the median is the median
        assertEquals(144, count(Morph.cut(square, "rect 3 3", 1f, null, new AImage(20, 20, "s8", "y:100")), 100));
        assertEquals(96, count(Morph.rankCut(square, "rect 3 3", 1f, 0f, 0.5f), 200));
        // m + 2 (f - m) with m the median; with only 70 in band, m is 0 where no neighbour is 70
        assertEquals(90, Morph.localContrast(point, "rect 3 3", 0.5f, 2f, false, null, null).getPixel(0, 5, 5));
        AImage band = new AImage(11, 11, "s8", "y:70");
        assertEquals(100, Morph.localContrast(point, "rect 3 3", 0.5f, 2f, false, band, band).getPixel(0, 0, 0));
        // columns 0, 40, 100: the 40 is nearer the erosion
        AImage steps = new AImage(10, 10, "s8", "y:0");
        steps.fillRect(5, 0, 1, 10, 0, (byte)40);
        steps.fillRect(6, 0, 4, 10, 0, (byte)100);
        assertEquals(60, count(Morph.rankIncDec(steps, "rect 3 3", 1f, null, null), 0));
        // a line one pixel wide stays through the rank opening (and, dark, the rank closing) at 0.25
        AImage line = new AImage(10, 10, "s8", "y:50");
        line.fillRect(0, 5, 10, 1, 0, (byte)200);
        assertEquals(10, count(Morph.rankOpen(line, "rect 3 3", 0.25f, null, null), 200));
        assertEquals(10, count(Morph.rankClose(line.inverse(), "rect 3 3", 0.25f, null, null), 55));
        // openings by 3x3 taken n times keep the square up to n = 4; the background, the minimum,
        // is capped at 255
        AImage sizes = Morph.subgranulometry(square, "rect 3 3", false);
        assertEquals("100 300", count(sizes, 4) + " " + count(sizes, 255));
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
