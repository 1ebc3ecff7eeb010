/*
 * Measures spatial structure in an image. autoCovariation turns the first component's
 * autocorrelation into a viewable 8-bit image with the zero offset centred. ringAverages reduces
 * an image to a radial profile of mean brightness per distance ring around its centre.
 * getElementSize fits a straight line to a growing prefix of a profile and returns where that line
 * reaches zero.
 */
package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AFourier;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

public class CovariationAnalysis implements APlugin {
    public static AImage autoCovariation(AImage image) {
        int imsx = image.getWidth(), imsy = image.getHeight();
        double[] corr = AFourier.autoCorrelation3ReByte(1, imsy, imsx,
                image.readComponent(0));
        double minc = AArrays.min(corr);
        double maxc = AArrays.max(corr);
        // Stretches the correlation range to 0..255; the floor of 1 keeps a flat correlation from
        // dividing by zero.
        final double norm = 255.0 / Math.max(maxc - minc, 1.0);
        AImage result = AImageTools.createImage(imsx, imsy, "s8", null);
        int index = 0;
        for (int i = 0; i < imsy; i++) {
            for (int k = 0; k < imsx; k++) {
                // shift the zero offset to the image centre
                int x = (k + imsx / 2) % imsx, y = (i + imsy / 2) % imsy;
                result.setPixel(0, x, y, (byte) (int) Math
                        .round((corr[index] - minc) * norm));
                index++;
            }
        }
        return result;
    }

    public static float[] ringAverages(AImage image, float ringThickness) {
        if (image == null)
            return null;
        int imSX = image.getWidth(), imSY = image.getHeight();
        // Half the diagonal is the largest centre distance, so ceil(rHDiag/ringThickness) rings
        // cover every pixel.
        double rHDiag = Math.sqrt(ATools.sqr(imSX) + ATools.sqr(imSY)) * 0.5;
        double rScale = rHDiag / ringThickness;
        int resLen = (int) Math.ceil(rScale);
        float[] result = new float[resLen];
        int[] rArea = new int[resLen];
        int[] rSum = new int[resLen];
        final int xc = imSX / 2, yc = imSY / 2;
        // rScale is reused as the factor turning a distance into a ring index.
        rScale = 1.0 / ringThickness;
        byte[] buff = new byte[imSX];
        AImage.Frame frame = new AImage.Frame(0, 0, imSX, 1);
        for (int y = 0; y < imSY; y++) {
            // Reads one row at a time through a one-row frame, then moves the frame down for the
            // next row.
            image.readComponent(buff, 0, frame);
            ++frame.top;
            for (int x = 0; x < imSX; x++) {
                // Truncating distance times 1/ringThickness gives the ring, e.g. thickness 2 and
                // distance 5 give ring 2; rounding can push the far corner to resLen, so it is
                // clamped into the last ring.
                int idx = (int) (Math.sqrt(ATools.sqr(x - xc)
                        + ATools.sqr(y - yc)) * rScale);
                if (idx >= resLen)
                    idx = resLen - 1;
                rSum[idx] += buff[x] & 0xff;
                ++rArea[idx];
            }
        }
        for (int i = 0; i < resLen; i++) {
            // Rings that received no pixels report 0.
            result[i] = rArea[i] > 0 ? (float) rSum[i] / rArea[i] : 0;
        }
        return result;
    }

    public static float getElementSize(float[] data, float xStep,
                                       float maxDiff) {
        // Least-squares fit of data[k] against x = k*xStep over data[0..i], with running sums
        // extended one point per step; point 0 has x=0, so only ysum starts non-zero.
        double xsum = 0.0, ysum = data[0], x2sum = 0.0, xysum = 0.0;
        double a = Double.NaN, b = Double.NaN;
        for (int i = 1; i < data.length; i++) {
            xsum += i * xStep;
            ysum += data[i];
            x2sum += ATools.sqr(i * xStep);
            xysum += data[i] * i * xStep;
            // n*sum(x^2) - (sum x)^2 is the normal-equation determinant; near zero there is no
            // usable fit yet.
            double dsp = (i + 1) * x2sum - ATools.sqr(xsum);
            if (dsp < 1e-20)
                continue;
            double na = ((i + 1) * xysum - xsum * ysum) / dsp;
            double nb = (ysum * x2sum - xsum * xysum) / dsp;
            dsp = 0.0;
            for (int k = 0; k <= i; k++) {
                dsp += ATools.sqr(na * k * xStep + nb - data[k]);
            }
            dsp = Math.sqrt(dsp / (i + 1));
            // The fit is accepted while the RMS residual stays below maxDiff; the first failure
            // stops the search and keeps the last accepted fit.
            if (dsp < maxDiff) {
                a = na;
                b = nb;
            } else {
                System.out.println("\ngetElementSize stopped at " + i
                        + "-th step");
                break;
            }
        }
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Float.NaN;
        }
        // Returns the x where the fitted line is zero, e.g. data {10,5,0} with xStep 1 fits a=-5,
        // b=10 and gives 2; if no fit was accepted the result is NaN.
        return (float) (-b / a);
    }
}
