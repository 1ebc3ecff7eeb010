package com.dorlavik.image;

// J19 through the stand-in core: FourierTransforms' forward and back transform of an image the test
// draws returns the image (in a new one of power-of-two sizes), and a correlation peaks at the shift;
// FourierTransforms' and FourierImage's log image of an array goes back to the array.

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class FourierTransformsTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void forwardAndBackTransformReturnsTheImage() throws Exception {
        AImage image = new AImage(6, 3, "s8", "y:0");
        int sum = 0;
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 6; x++) {
                image.setPixel(0, x, y, (byte)(x * 40 + y * 7));
                sum += x * 40 + y * 7;
            }
        // processing 2 copies the 6x3 image into the corner of a new 8x4 one
        FourierTransforms.FTResults ft = FourierTransforms.ft(image, 2);
        assertEquals(8, ft.sx);
        assertEquals(4, ft.sy);
        // frequency zero sits at the centre (4, 2) and is the sum of the pixels
        assertEquals(sum, ft.speqModulus[2 * 8 + 4], 1e-6);
        AImage back = FourierTransforms.bt(ft.speqModulus, ft.speqPhase, 8, 4);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                assertEquals(x + ", " + y, x < 6 && y < 3 ? x * 40 + y * 7 : 0, back.getPixel(0, x, y) & 0xFF);

        // the same image moved 1 right and 1 down (within the padding) correlates best at shift (1, 1)
        AImage a = FourierTransforms.image2fimage(image, 2);
        AImage moved = a.shift(1, 1);
        FourierTransforms.ArrayDouble2D c = FourierTransforms.correlation(moved, a, 2);
        int best = 0;
        for (int i = 1; i < c.darr.length; i++)
            if (c.darr[i] > c.darr[best])
                best = i;
        assertEquals(1 * 8 + 1, best);
    }

    @Test
    public void logImageOfAnArrayGoesBackToTheArray() throws Exception {
        // the largest value maps to level 255, 1000 to level 153; both come back within a level's step
        double[] darr = {0, 10, 1000, 100000};
        FourierTransforms.LogDArrResults log = FourierTransforms.darrLog2Image(darr, 4, 1);
        com.dorlavik.FourierImage.LogDArrResults log2 = com.dorlavik.FourierImage.darrLog2Image(darr, 4, 1);
        double[][] backs = {FourierTransforms.imageExp2Darr(log.image, log.scaleFactor),
            com.dorlavik.FourierImage.imageExp2Darr(log2.image, log2.scaleFactor)};
        for (double[] back : backs)
            for (int k = 0; k < darr.length; k++)
                assertEquals(darr[k], back[k], darr[k] * 0.05 + 0.1);
    }
}
