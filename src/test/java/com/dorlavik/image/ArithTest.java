package com.dorlavik.image;

// J17 through the stand-in core: Arith's formula and table formula, the core's image arithmetic
// that AImage and Tools call, and Tools.copyWithinMask, on images the test draws; math.Arrays,
// Percentile, Splines and CovariationAnalysis.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import com.dorlavik.Percentile;
import com.dorlavik.math.Arrays;
import com.dorlavik.math.Splines;

import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class ArithTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    private static int at(AImage image, int x, int y) {
        return image.getPixel(0, x, y) & 0xFF;
    }

    @Test
    public void formulasAndImageArithmetic() throws Exception {
        AImage a = new AImage(4, 2, "s8", "y:200");
        a.setPixel(0, 0, 0, (byte)0);
        // b is half as wide, so formula resizes it to a's size first
        AImage b = new AImage(2, 1, "s8", "y:100");
        AImage f = Arith.formula(a, b, null, null, null, "(a + b) / 2");
        assertEquals("4x2", f.getWidth() + "x" + f.getHeight());
        assertEquals(50, at(f, 0, 0));
        assertEquals(150, at(f, 3, 1));
        assertEquals(55, at(Arith.filterByFormula(a, "255 - i"), 1, 0));

        AImage c = new AImage(4, 2, "s8", "y:100");
        assertEquals(255, at(a.sum(c), 1, 0));
        assertEquals(0, at(c.sub(a), 1, 0));
        assertEquals(100, at(c.subabs(a), 0, 0));
        // (1 a + 2 c + 0) / 4 and (a + 0) / (c - 100) with 0/0 as 7
        assertEquals(100, at(a.linear(c, 1, 2, 0, 4, false), 1, 0));
        assertEquals(7, at(a.div(c, 1, 0, -100, 7), 0, 0));
        assertEquals(255, at(a.div(c, 1, 0, -100, 7), 1, 0));
        assertEquals(78, at(a.mul(c, 255), 1, 0));
        assertEquals(141, at(a.geomMean(c), 1, 0));
        assertEquals(141, at(Arith.geomMean(a, c), 1, 0));
        assertEquals(60, at(a.addConst(-140), 1, 0));

        // c's 2x1 corner laid into a at (1, 1) where the mask is set
        AImage mask = new AImage(2, 1, "s1", "y:0");
        mask.setPixel(0, 0, 0, (byte)1);
        AImage laid = Tools.copyWithinMask(a, new AImage(2, 1, "s8", "y:100"), mask, 1, 1);
        assertEquals(100, at(laid, 1, 1));
        assertEquals(200, at(laid, 2, 1));
        assertEquals(200, at(laid, 0, 1));
    }

    @Test
    public void arraysPercentilesSplinesAndCovariation() throws Exception {
        // a Number joins an array as one element of the wider type; sums of integers are Long
        assertArrayEquals(new float[] {1f, 2f, 2.5f}, (float[])Arrays.append(new int[] {1, 2}, 2.5f), 0f);
        assertEquals(7L, Arrays.sum(new byte[] {3, -1, 5}));
        assertEquals(1.0, Arrays.standardDeviation(new int[] {1, 2, 3}), 1e-12);
        assertEquals(Math.sqrt(2), Arrays.standardDeviationBU(new byte[] {(byte)255, (byte)253}), 1e-12);
        // the element at ceil(p (n - 1)) of the sorted array, past the insertion-sort size
        java.util.Random random = new java.util.Random(1);
        for (int n = 1; n < 40; n += 3) {
            double[] values = new double[n];
            for (int i = 0; i < n; i++)
                values[i] = random.nextInt(7);
            double[] sorted = values.clone();
            java.util.Arrays.sort(sorted);
            assertEquals(sorted[(int)Math.ceil(0.3 * (n - 1))], Percentile.percentile(values, 0.3), 0);
        }
        assertEquals(3, Arrays.median(new int[] {5, 1, 4, 2, 3}));

        // Bessel: slopes from the neighbours' secant, so x^2 comes back exactly between the knots
        Splines.SplineCubeInfo bessel = Splines.splineCubeBessel(0, 1, new float[] {0, 1, 4, 9, 16});
        assertArrayEquals(new float[] {1, 2, 4, 6, 7}, bessel.c1, 1e-6f);
        assertEquals(2.25, Splines.splineCubeValues(bessel, 2)[3], 1e-6);
        // B-spline: knots smoothed to (y[k-1] + 4 y[k] + y[k+1]) / 6, the first one against 2 y[0] - y[1]
        Splines.SplineCubeInfo b = Splines.BSpline(new float[] {10, 11, 12, 13}, new float[] {0, 1, 4, 9}, false);
        assertArrayEquals(new float[] {0f, 4f / 3, 13f / 3, 9f}, b.c0, 1e-5f);

        // stripes two pixels apart correlate fully at even shifts, not at odd ones
        AImage stripes = new AImage(8, 8, "s8", "y:0");
        stripes.fillRect(0, 0, 1, 8, 0, (byte)200);
        stripes.fillRect(2, 0, 1, 8, 0, (byte)200);
        stripes.fillRect(4, 0, 1, 8, 0, (byte)200);
        stripes.fillRect(6, 0, 1, 8, 0, (byte)200);
        AImage covariation = CovariationAnalysis.autoCovariation(stripes);
        assertEquals(255, at(covariation, 4, 3));
        assertEquals(0, at(covariation, 5, 3));
        // rings about (5, 5): the centre pixel, then the 8 pixels 1 to 2 away (three of them 100)
        AImage dot = new AImage(10, 10, "s8", "y:0");
        dot.fillRect(4, 4, 2, 2, 0, (byte)100);
        float[] rings = CovariationAnalysis.ringAverages(dot, 1f);
        assertEquals(100f, rings[0], 0f);
        assertEquals(37.5f, rings[1], 0f);
    }
}
