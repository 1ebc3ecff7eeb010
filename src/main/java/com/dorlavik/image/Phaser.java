/*
 * Turns an image's luminance into a binary phase image. histBound counts, for each level, the
 * horizontal and vertical neighbour pairs whose two values straddle it; histGlobalMin picks the
 * level where that count is lowest relative to how evenly the luminance histogram splits;
 * binaryHistBoundGlobalMin chains both and binarizes above that level.
 */
package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

/**
 * Contains some routine for phase identification.
 */
public class Phaser extends ATools
	implements APlugin 
{

    /**
     * Histogram of pixel combinations along x and y directions.
     */
	public static int[] histBound(AImage image) {
		byte[] pixels = image.getY().readComponent(0);
		int sx = image.sx();
		int sy = image.sy();

		int[] histxmin = new int[256];
		int[] histxmax = new int[256];
		int[] histymin = new int[256];
		int[] histymax = new int[256];
		int[] result = new int[256];

		int disp = 0;
		// Stopping one short of the last row and column keeps the right and below reads in bounds;
		// the extra disp++ skips each row's last pixel.
		for(int y = 0; y < sy-1; y++) {
			for(int x = 0; x < sx-1; x++) {
				int pixel = pixels[disp] & 0xff;
				int right = pixels[disp+1] & 0xff;
				int below = pixels[disp+sx] & 0xff;
				if(pixel < right) {
				    histxmin[pixel]++;
				    histxmax[right]++;
				} else {
				    histxmin[right]++;
				    histxmax[pixel]++;
				}
				if(pixel < below) {
				    histymin[pixel]++;
				    histymax[below]++;
				} else {
				    histymin[below]++;
				    histymax[pixel]++;
				}
				disp++;
			}
			disp++;
		}
		int accmin = 0;
		int accmax = 0;
		for(int k = 0; k < 256; k++) {
		    accmin += histxmin[k]+histymin[k];
			accmax += histxmax[k]+histymax[k];
			// The difference counts pairs with min <= k < max; a pair (10,20) adds to k = 10..19.
			result[k] = accmin-accmax;
		}
		return result;
	}

    /**
     * Global minimum of single normalized histogram hist1, according to the gradient enhanced hist2.
     */
	public static int histGlobalMin(int[] hist1, int[] hist2, double gamma) {
		if(gamma == 0)
			gamma = 1;
		// Stays 128 when no level leaves pixels on both sides.
		int kmin = 128;
		double min = Float.MAX_VALUE;
		int sum = (int)AArrays.sum(hist1);
		int acc = 0;
		for(int k = 0; k < 256; k++) {
			acc += hist1[k];
			int minacc = min(acc, sum-acc);
			if(minacc > 0) {
				// A smaller side is penalized; fraction 0.5 with gamma 1 doubles the count.
				double v = hist2[k]/pow((0.+minacc)/sum, gamma);
				if(v < min) {
					min = v;
					kmin = k;
				}
			}
		}
		return kmin;
	}

    /**
     * Convert color image to binary (for phase detection).
     */
	public static AImage binaryHistBoundGlobalMin(AImage image, double gamma /* =1 */, boolean inverse /* =false */) {
		image = inverse ? image.getY().inverse() : image.getY();
		int[] hist1 = image.getIntensityDistribution("Y8");
		int[] hist2 = histBound(image);
		int threshold = histGlobalMin(hist1, hist2, gamma);
		return image.toBinary(threshold+1, 256);
	}	
	
}
