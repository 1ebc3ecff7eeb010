/*
 * Provides static sharpening and deinterlacing filters for AImage, each returning a new image and
 * leaving the argument unchanged. Sharpen builds a 3x3 kernel string and hands it to
 * Convolution.Smooth, while the other methods work directly on raw bytes. They read one component
 * at a time with readComponent, filter it in byte buffers, and store the output with
 * writeComponent. Unsharp blurs each component with a separable kernel, first along rows into tmp
 * and then along columns into dest, and then pushes the source away from that blur.
 */
package com.dorlavik.filters;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;

import com.dorlavik.Convolution;
import com.dorlavik.image.Tools;

public class Enhance implements APlugin {
	/**
	 * Builds nine space-separated values: the centre is 8*(1-sharpnes) and the other eight are
	 * sharpnes, so they always sum to 8. For example, sharpnes=-1 gives eight "-1.0" entries
	 * around a centre of "16.0".
	 */
	public static  AImage Sharpen(AImage image, int sharpnes)  {
		double num;
		String matrix = "";
		num = sharpnes;
		for(int i=0; i<3; i++) {
			for(int j=0; j<3; j++) {
				if(i == 1 && j == 1)
					num = 8*(1-sharpnes);
				else 
					num = sharpnes;
				matrix += num + " ";
			}
		}
		return (Convolution.Smooth(image, matrix));
	}
   /**
     * Enhance sharpness of image
     * 
     * @param image
     *            Original image
     * @param channel
     *            R, G, B, RGB, L, Y
     * @return resultant image
     */
	public static AImage sharpen(AImage image, String channel /* =RGB; enum[red, green and blue]=RGB; enum[intensity]=Y; enum[lightness]=L; enum[red]=R; enum[green]=G; enum[blue]=B */) {
		// s and d each hold one component plane, and both are reused for every channel in the
		// loop.
		int width = image.getWidth(), height = image.getHeight(), size = width * height;
		int iStart = -1, iEnd = -1;
		byte[] s = new byte[size];
		byte[] d = new byte[size];

		// A null channel becomes empty, so it falls through to the RGB branch and all three
		// components are processed.
		if (channel == null)
			channel = "";

		if (Tools.isImageColor(image)) {
			if (channel.equals("Y")) {
				if (!"YUV8".equals(image.getColorMode()))
					image = image.recolor("YUV8");
				// Intensity is component 0 of YUV8.
				iStart = iEnd = 0;
			} else if (channel.equals("L")) {
				if (!"HLS8".equals(image.getColorMode()))
					image = image.recolor("HLS8");
				// Lightness is component 1 of HLS8.
				iStart = iEnd = 1;
			} else {
				if (!"RGB8".equals(image.getColorMode()))
					image = image.recolor("RGB8");
				// By default components 0 to 2 are processed; R, G or B narrows this to a single
				// index.
				iStart = 0;
				iEnd = 2;
				if (channel.equals("R")) {
					iStart = iEnd = 0;
				} else if (channel.equals("G")) {
					iStart = iEnd = 1;
				} else if (channel.equals("B")) {
					iStart = iEnd = 2;
				}
			}
		} else {
			// Any image that is neither color nor gray is converted to s8 and treated as a single
			// plane.
			if (!Tools.isImageGray(image))
				image = image.recolor("s8");
			iStart = iEnd = 0;
		}

		int pixVal;
		int ofs;
		// The result keeps the converted color mode, not the caller's original mode.
		AImage result = new AImage(width, height, image.getColorMode());
		for (int i = iStart; i <= iEnd; i++) {
			image.readComponent(s, i);
			// The one-pixel frame is skipped, so it keeps d's initial zeros.
			for (int y = 1; y < height - 1; y++)
				for (int x = 1; x < width - 1; x++) {
					ofs = y * width + x;

					// Computes 5*centre minus half the sum of the eight neighbours, using integer
					// division. A flat area of 100 gives 500-400=100 and stays unchanged; a centre
					// of 120 with neighbours of 100 gives 600-400=200.
					pixVal = (5 * (s[ofs] & 0xff) - ((s[ofs - width - 1] & 0xff)
							+ (s[ofs - width] & 0xff) + (s[ofs - width + 1] & 0xff)
							+ (s[ofs - 1] & 0xff) + (s[ofs + 1] & 0xff)
							+ (s[ofs + width - 1] & 0xff)
							+ (s[ofs + width] & 0xff) + (s[ofs + width + 1] & 0xff)) / 2);

					// Clamps the value into 0..255 before narrowing it to a byte.
					d[ofs] = (byte) ((pixVal < 0) ? 0 : (pixVal > 255) ? 255
							: pixVal);
				}
			result.writeComponent(d, i);
		}

		// In three-component images, components outside iStart..iEnd are copied unchanged from the
		// converted source.
		if (result.getComponentCount() == 3) {
			if (iStart > 0) // copy component 0 ?
				result.writeComponent(image.readComponent(0), 0);

			// Component 1 is outside the range when only 0 or only 2 was processed; for L (1..1),
			// components 0 and 2 are copied instead.
			if (iStart > 1 || iEnd < 1) // copy component 1 ?
				result.writeComponent(image.readComponent(1), 1);

			if (iEnd < 2) // copy component 2 ?
				result.writeComponent(image.readComponent(2), 2);
		}

		return result;
	}

	/**
	 * UnsharpMask is used to sharpen images
	 * 
	 */
	public static AImage Unsharp(AImage image, double radius, double amount,
			int threshold) {
		int n_cmatrix, cmatrix_middle, col, row, i, j;
		double std_dev, sum, scale, base_x;
		double[] cmatrix;

		// For example, radius 1 gives std_dev 2, and ceil(3.5)=4 makes n_cmatrix 9 with a middle
		// of 4.
		std_dev = Math.abs(radius) + 1.0;
		n_cmatrix = 2 * (int) (Math.ceil(std_dev * 2.0 - 0.5)) + 1;
		if (n_cmatrix <= 0) {
			n_cmatrix = 1;
		}
		cmatrix_middle = n_cmatrix / 2;
		cmatrix = new double[n_cmatrix];

		int matrix_midpoint = cmatrix_middle + 1;

		// Only the right half of the kernel is computed here; the left half is mirrored from it
		// below.
		for (i = matrix_midpoint; i < n_cmatrix; i++) {
			// For n_cmatrix 9 and i 5, base_x is 0.5, which is the left edge of that tap's unit
			// cell.
			base_x = i - Math.floor(n_cmatrix / 2) - 0.5;
			sum = 0.0;
			// Takes 50 samples at steps of 0.02 across the cell, dropping any beyond 2*std_dev,
			// and averages them to approximate the Gaussian's area over one pixel.
			for (j = 1; j <= 50; j++) {
				if (base_x + 0.02 * j <= std_dev * 2.0) {
					sum += Math.exp(-(base_x + 0.02 * j) * (base_x + 0.02 * j)
							/ (2.0 * std_dev * std_dev));
				}
			}
			cmatrix[i] = sum / 50.0;
		}

		// Mirrors the right half onto the left so the kernel is symmetric.
		for (i = 0; i <= n_cmatrix / 2; i++) {
			cmatrix[i] = cmatrix[n_cmatrix - 1 - i];
		}

		sum = 0.0;
		// The centre cell is sampled at 51 points from -0.5 to 0.5.
		for (j = 0; j <= 50; j++) {
			sum += Math.exp(-(-0.5 + 0.02 * j) * (-0.5 + 0.02 * j)
					/ (2.0 * std_dev * std_dev));
		}

		cmatrix[cmatrix_middle] = sum / 51.0;
		sum = 0.0;
		// Normalises the weights to sum to 1, which lets interior pixels skip dividing by scale.
		for (i = 0; i < n_cmatrix; i++) {
			sum += cmatrix[i];
		}
		for (i = 0; i < n_cmatrix; i++) {
			cmatrix[i] /= sum;
		}

		int w = image.getWidth(), h = image.getHeight(), s = w * h, n_channels = image
				.getComponentCount();
		byte[] src = new byte[s], tmp = new byte[s], dest = new byte[s];
		AImage result;
		// Three-component images are converted to RGB8, so every channel is filtered in RGB.
		if ((n_channels == 3) && !image.getColorMode().equals("RGB8")) {
			image = AImageTools.recolor(image, "RGB8");
		}
		result = new AImage(w, h, image.getColorMode());

		for (i = 0; i < n_channels; i++) {
			image.readComponent(src, i);

			/*
			 * horizontal direction
			 */
			for (row = 0; row < h; row++) {
				/* source: src, destination: tmp, counter: column counter */
				if (n_cmatrix > w) {
					/* sum the weights first, and then divide */
					for (col = 0; col < w; col++) {
						/* go each pixel in row */
						scale = 0.0;
						// When the kernel is wider than the row, scale sums only the weights whose
						// taps land inside the row.
						for (j = 0; j < w; j++) {
							if ((j + cmatrix_middle - col >= 0)
									&& ((j + cmatrix_middle
											- col < n_cmatrix))) {
								scale += cmatrix[j + cmatrix_middle - col];
							}
						}
						sum = 0.0;
						for (j = 0; j < w; j++) {
							if ((j >= col - cmatrix_middle)
									&& (j <= col + cmatrix_middle)) { /* add */
								sum += (src[row * w + j] & 0xff)
										* cmatrix[j + cmatrix_middle - col];
							}
							// This is rewritten on every j, so the write after the last j holds
							// the full sum.
							tmp[row * w + col] = (byte) Math.round(sum / scale);
						}
					}
				} else {
					/* (n_cmatrix <= w) */
					/* begining == edge case */
					for (col = 0; col < cmatrix_middle; col++) {
						// Near the left edge, only taps inside the row are used and the result is
						// renormalised by their weight. With middle 4 and col 0, taps 4..8 cover
						// pixels 0..4.
						scale = 0.0;
						for (j = cmatrix_middle - col; j < n_cmatrix; j++) {
							scale += cmatrix[j];
						}
						sum = 0.0;
						for (j = cmatrix_middle - col; j < n_cmatrix; j++) {
							sum += (src[row * w + col + j - cmatrix_middle] & 0xff)
									* cmatrix[j];
						}
						tmp[row * w + col] = (byte) (Math.round(sum / scale));
					}
					/* middle == non-edge case */
					for (col = cmatrix_middle; col < w - cmatrix_middle; col++) {
						// Interior pixels use every tap, and the weights already sum to 1.
						sum = 0.0;
						for (j = 0; j < n_cmatrix; j++) {
							sum += (src[row * w + col + j - cmatrix_middle] & 0xff)
									* cmatrix[j];
						}
						tmp[row * w + col] = (byte) (Math.round(sum));
					}
					/* end == edge case */
					for (col = w - cmatrix_middle; col < w; col++) {
						// On the right edge the last tap lands on pixel w-1; for w=100 and col=99,
						// taps 0..4 cover pixels 95..99.
						scale = 0.0;
						for (j = 0; j < w - col + cmatrix_middle; j++) {
							scale += cmatrix[j];
						}
						sum = 0.0;
						for (j = 0; j < w - col + cmatrix_middle; j++) {
							sum += (src[row * w + col + j - cmatrix_middle] & 0xff)
									* cmatrix[j];
						}
						tmp[row * w + col] = (byte) (Math.round(sum / scale));
					}
				}
			}

			/*
			 * vertical direction
			 */
			for (col = 0; col < w; col++) {
				/* source: tmp, destination: dest, counter: row counter */
				if (n_cmatrix > h) {
					/* sum the weights first, and then divide */
					for (row = 0; row < h; row++) {
						/* go each pixel in column */
						scale = 0.0;
						// Same as the horizontal pass, but it reads tmp down the column and writes
						// into dest.
						for (j = 0; j < h; j++) {
							if ((j + cmatrix_middle - row >= 0)
									&& ((j + cmatrix_middle
											- row < n_cmatrix))) {
								scale += cmatrix[j + cmatrix_middle - row];
							}
						}
						sum = 0.0;
						for (j = 0; j < h; j++) {
							if ((j >= row - cmatrix_middle)
									&& (j <= row + cmatrix_middle)) { /* add */
								sum += (tmp[j * w + col] & 0xff)
										* cmatrix[j + cmatrix_middle - row];
							}
							dest[row * w + col] = (byte) Math.round(sum / scale);
						}
					}
				} else {
					/* (n_cmatrix <= h) */
					/* begining == edge case */
					for (row = 0; row < cmatrix_middle; row++) {
						// Top-edge rows are renormalised by the weights of taps inside the column.
						scale = 0.0;
						for (j = cmatrix_middle - row; j < n_cmatrix; j++) {
							scale += cmatrix[j];
						}
						sum = 0.0;
						for (j = cmatrix_middle - row; j < n_cmatrix; j++) {
							sum += (tmp[(row + j - cmatrix_middle) * w + col] & 0xff)
									* cmatrix[j];
						}
						dest[row * w + col] = (byte) (Math.round(sum / scale));
					}
					/* middle == non-edge case */
					for (row = cmatrix_middle; row < h - cmatrix_middle; row++) {
						// Interior rows use the full normalised kernel.
						sum = 0.0;
						for (j = 0; j < n_cmatrix; j++) {
							sum += (tmp[(row + j - cmatrix_middle) * w + col] & 0xff)
									* cmatrix[j];
						}
						dest[row * w + col] = (byte) (Math.round(sum));
					}
					/* end == edge case */
					for (row = h - cmatrix_middle; row < h; row++) {
						// Bottom-edge taps stop at row h-1.
						scale = 0.0;
						for (j = 0; j < h - row + cmatrix_middle; j++) {
							scale += cmatrix[j];
						}
						sum = 0.0;
						for (j = 0; j < h - row + cmatrix_middle; j++) {
							sum += (tmp[(row + j - cmatrix_middle) * w + col] & 0xff)
									* cmatrix[j];
						}
						dest[row * w + col] = (byte) (Math.round(sum / scale));
					}
				}
			}

			/* mask against the source */
			for (row = 0; row < h; row++) {
				int tmp2, value;
				for (col = 0; col < w; col++) {
					// value is the detail, meaning the source minus its blur.
					value = (src[row * w + col] & 0xff)
							- (dest[row * w + col] & 0xff);
					// Small detail is ignored: with threshold 10, a value of 4 gives 8<10 and
					// becomes 0.
					tmp2 = ((Math.abs(2 * value)) < threshold ? 0 : value);
					// Adds amount times the detail to the source, then clamps to 0..255.
					value = (int) ((src[row * w + col] & 0xff) + (amount * tmp2));
					if (value < 0) {
						dest[row * w + col] = 0;
					} else if (value > 255) {
						dest[row * w + col] = (byte) (-1 & 0xff);
					} else {
						dest[row * w + col] = (byte) value;
					}
				}
			}
			result.writeComponent(dest, i);
		}
		return result;
	}

	/**
	 * Eliminate stripes from image either odd or even numbered stripes
	 * 
	 */
	public static AImage Deinterlace(AImage image, int deinterlaceValue) {
		int w = image.getWidth(), h = image.getHeight(), s = w * h, n_channels = image
				.getComponentCount();
		byte[] src = new byte[s], dest = new byte[s];
		AImage result;
		// Three-component images are converted to RGB8 first.
		if ((n_channels == 3) && !image.getColorMode().equals("RGB8")) {
			image = AImageTools.recolor(image, "RGB8");
		}
		result = new AImage(w, h, image.getColorMode());
		for (int i = 0; i < n_channels; i++) {
			image.readComponent(src, i);
			/*
			 * eliminate rows
			 */
			for (int row = 0; row < h; row++) {
				// A row is replaced only when its parity differs from deinterlaceValue and it has
				// rows both above and below. With 0, odd inner rows are replaced; neighbours of
				// 100 and 201 give (301)>>1 = 150, because + binds before >>.
				for (int col = 0; col < w; col++) {
					// replace rows of the other parity by the mean of their neighbours
					if (((row % 2) != deinterlaceValue)
							&& ((row - 1) >= 0 && (row + 1) < h))
						dest[row * w + col] = (byte) ((src[(row - 1) * w + col] & 0xff) + (src[(row + 1)
								* w + col] & 0xff) >> 1);
					else
						dest[row * w + col] = src[row * w + col];
				}
			}
			result.writeComponent(dest, i);
		}
		return result;
	}

}
