package com.dorlavik.filters;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageArith;
import tornetro.lib.AImageRank;
import tornetro.lib.AImageTools;

import com.dorlavik.Convolution;
import com.dorlavik.image.Tools;

/**
 * Edges enhancement, detection of edges. <br>
 *
 * @see		tornetro.APlugin
 * @see		tornetro.lib.AImage
 */
public class EdgeDetect implements APlugin {
	/** 0 */
	private static final int HORIZONTAL_SOBEL = 0;
	/** 1 */
	private static final int VERTICAL_SOBEL = 1;
	/** 2 */
	private static final int HORIZONTAL_VERTICAL_SOBEL = 2;

	/**	Enlarges edges.<br>
	 * Sets black background.
	 * @param image			image (if RGB -> image.getComponent, process, image.setComponent)
	 * @param amount		edges coloring
	 * @return			result image
	 */
	public static AImage edge(AImage image, float amount) {
		// scale coefficient
		double scale;
		
		// An amount of 10 gives scale 1. An amount of 40 gives 0.25, so a full 0-to-255 step edge
		// (magnitude 1020) lands at exactly 255.
		scale = 10.0 / amount;
		// Ask for input image dimentions
		int width = image.getWidth(), 
			height = image.getHeight(), 
			size = width * height;
		// Create arrays to store source and result images 
		byte[] src  = new byte[size], dest = new byte[size];
		

		// Ensure that image has recolored to RGB8 color mode (if applicable)
		if (Tools.isImageColor(image) && !image.getColorMode().equals("RGB8"))
			image = AImageTools.recolor(image, "RGB8");
		else if (Tools.isImageBinary(image)) 
			image = image.recolor("s8");
			
		// Ask for image components number
		int cnn = image.getComponentCount();
			
		// The result takes the color mode after recoloring, so binary input yields an s8 result
		// and color input an RGB8 one.
		AImage result = new AImage(width, height, image.getColorMode());
		// For each component fill corresponding color
		for (int cn = 0; cn < cnn; cn++)
		{
			// Get color component
			image.readComponent(src, cn);
			
			// Only interior pixels are computed. The one-pixel border is never written, so it
			// stays 0 from the array's creation. dest is reused across components, but every
			// interior pixel is overwritten on each pass, so no values carry over.
			for (int row = 1; row < height - 1; row ++)
				for (int col = 1; col < width - 1; col ++)
				{
					// In pixCR the first digit is the column offset (0 left, 2 right) and the
					// second is the row offset (0 above, 2 below). The & 255 reads each byte as
					// 0..255.
					int pix00 = (int)src[(row - 1) * width + col - 1 ]& 255, pix10 = (int)src[(row - 1) * width + col]& 255, 
					pix20 = (int)src[(row - 1) * width + col + 1]& 255, pix01 = (int)src[row * width + col - 1 ]& 255, 
					pix11 = (int)src[row * width + col ] & 255, pix21 = (int)src[row * width + col + 1] & 255,
					pix02 = (int)src[(row + 1) * width + col - 1] & 255, pix12 = (int)src[(row + 1) * width + col] & 255,
					pix22 = (int)src[(row + 1) * width + col + 1] & 255;

					// sum1 is the right column minus the left, weighted 1, 2, 1, and sum2 is the
					// bottom row minus the top. Each lies in -1020..1020.
					int sum1 = pix20 - pix00 + 2 * (pix21 - pix01) + pix22 - pix02,
						sum2 = pix02 - pix00 + 2 * (pix12 - pix10) + pix22 - pix20;
					
					// The magnitude can reach about 1442, and values above 255 are clamped below.
					// It is never negative for a positive amount.
					int b = (int)Math.round(scale * (Math.sqrt(sum1 * sum1 + sum2 * sum2)));
					if (b > 255) b = 255;
					dest[row * width + col] = (byte)b;
				}
			result.writeComponent(dest, cn);
		}
		
		return result;
	}

	/**
	 * Support function for <b>sobel</b> operator
	 * @param row		y index
	 * @param col	x index 
	 * @param width	source width
	 * @param bytes	source image
	 * @return unsigned pixel value in given point
	 */
	private static int getPixel(int row, int col, int width, byte[] bytes) {
		
		// The & 255 turns the signed byte into 0..255.
		return (int)bytes[row * width + col] & 255;
	}

	/** 
	 * Edges enhancing.<br/>
	 * Approximates gradient in picture image.
	 * @param image			image
	 * @param style	filter style 
	 * @param keepSign	the flag defines to leave edge sign or set it black
	 * @return result image
	 */
	public static AImage sobel(AImage image, int style, boolean keepSign) {
		boolean 
			do_horizontal = false,
			do_vertical = false;

		// An unknown style returns null before any work is done.
		switch (style) {
			case HORIZONTAL_SOBEL: 
				do_horizontal = true;
				break;

			case VERTICAL_SOBEL:
				do_vertical = true;
				break;

			case HORIZONTAL_VERTICAL_SOBEL:
				do_vertical = true;
				do_horizontal = true;					
				break;

			default:
				return null;
		}
		
		// Ask for input image dimentions
		int width = image.getWidth(), 
			height = image.getHeight(), 
			size = width * height;

		// Create arrays to store source and result images  
		byte[] src = new byte[size], dest = new byte[size];

		// Ensure that image has recolored to RGB8 color mode (if applicable) 
		if (Tools.isImageColor(image) && !image.getColorMode().equals("RGB8"))
			image = AImageTools.recolor(image, "RGB8");
		else if (Tools.isImageBinary(image)) 
			image = image.recolor("s8");

		// Ask for image components number
		int cnn = image.getComponentCount();
		
		AImage result = new AImage(width, height, image.getColorMode());
		
		// For each component fill corresponding color
		for (int cn = 0; cn < cnn; cn++)
		{
			// Get color component
			image.readComponent(src, cn);
			
			for (int row = 1; row < height - 1; row ++)
				for (int col = 1; col < width - 1; col ++)
				{
					// Top row minus bottom row, weighted 1, 2, 1, with range -1020..1020. A
					// disabled direction contributes 0.
					int	hor_gradient = do_horizontal? 
									getPixel(row - 1, col - 1, width, src) +
									2 * getPixel(row - 1, col, width, src) +
									getPixel(row - 1, col + 1, width, src) - 
									(getPixel(row + 1, col - 1, width, src) +
									2 * getPixel(row + 1, col, width, src) +
									getPixel(row + 1, col + 1, width, src))
									: 0;
									
					// Left column minus right column, with the same weights and range.
					int	ver_gradient = do_vertical?
									getPixel(row - 1, col - 1, width, src) +
									2 * getPixel(row, col - 1, width, src) +
									getPixel(row + 1, col - 1, width, src) - 
									(getPixel(row - 1, col + 1, width, src) +
									2 * getPixel(row, col + 1, width, src) +
									getPixel(row + 1, col + 1, width, src))
									: 0;
												
					// With both directions, the magnitude is divided by 5.66, so its maximum of
					// about 1442 maps to 255. With one direction the other gradient is 0. keepSign
					// then maps -1020..1020 to 0..255 around 127 (Math.round(-127.5) is -127);
					// otherwise the absolute value divided by 4 maps 1020 to 255.
					int gradient = do_vertical && do_horizontal ?
									(int)Math.round(Math.sqrt(
											hor_gradient * hor_gradient +
											ver_gradient * ver_gradient) / 5.66)
											: keepSign ? 127 + 
													(int)Math.round((hor_gradient + ver_gradient) / 8.)
													: (int)Math.round(
														Math.abs(hor_gradient + ver_gradient) / 4.);
																																																				
					dest[row * width + col] = (byte) gradient;	
				}
			result.writeComponent(dest, cn);
		}
		
		return result;
	}

	/**
	 * Laplace filter.
	 * @param image			image
	 * @param size			size
	 * @param level			level
	 * @return			result image (Laplas)
	 */
	public static AImage laplace(AImage image, float size, float level){
		// A size of 0..1 selects a circle diameter from 3 to 25; size 0.5 gives "circle 14".
		int width = image.getWidth(), 
			height = image.getHeight();
		
		// Preparing boundary values of matrix size
		double 	dMin = 3, dMax = 25;
		
		// Calculating kernel size
		String s = "circle " + Math.round(size * (dMax - dMin) + dMin);
					
		// Ensure that image has recolored to RGB8 color mode (if applicable) 
		if (Tools.isImageColor(image) && !image.getColorMode().equals("RGB8"))
			image = AImageTools.recolor(image, "RGB8");
		else if (Tools.isImageBinary(image)) 
			image = image.recolor("s8");
			
		// Ask for image components number
		int cnn = image.getComponentCount();
		
		AImage result = new AImage(width, height, image.getColorMode());
		
		for (int i = 0; i < cnn; i++) {
			AImage	buf = null;

			// Only 1- or 3-component images are handled; any other count returns null.
			switch (cnn) {
				//  Gray scale palette case
				case 1:
					buf = AImageTools.getComponent(image, "Y8");
					break;
					
				case 3:
					switch (i) {
						// String component 
						case 0: buf = AImageTools.getComponent(image, "R8"); break;
						case 1: buf = AImageTools.getComponent(image, "G8"); break;
						case 2: buf = AImageTools.getComponent(image, "B8"); break;
					}
					break;
					
					default:
					return null;
			}
			// Mean value filtering
			AImage res = AImageRank.stat(buf, s, 0.5, null, 1.);
			
			// Minimum of the absolute differences from erosion and dilation
			res = AImageArith.min(AImageArith.subabs(res, AImageRank.erosion(buf, s, level, null, null)),
				  AImageArith.subabs(res , AImageRank.dilation(buf, s, level, null, null)));
			
			// Traditional scaling with given lower and upper cut-off
			res = AImageTools.essentialContrast(res, 
					"Y8", 1 - level, level, 0, 255, 1.);
			
			// The filtered single-component image is written back as component i of the result.
			result.writeComponent(res.readComponent(0), i);
		}
		
		return result;
	}
	
	/**
	 * Significant Color Contrasting.<br>
	 * Local filter.
	 * @param image	input image
	 * @param size	kernel size
	 * @param level	level
	 * @param contrast	contrast
	 * @return result image
	 * @see		tornetro.lib.AImageTools#localContrast
	 */
	public static AImage colorLocalContrast(AImage image, float size, float level, float contrast){
		// A size of 0..1 selects a circle from 3 to 100; size 0.5 gives round(51.5) = 52.
		int width = image.getWidth(), 
			height = image.getHeight();
		
		// Preparing boundary values of matrix size
		double 	dMin = 3, dMax = 100;
		
		// Calculating kernel size
		String s = "circle " + Math.round(size * (dMax - dMin) + dMin);					
					
		// Ensure that image has recolored to RGB8 color mode (if applicable) 
		if (Tools.isImageColor(image) && !image.getColorMode().equals("RGB8"))
			image = AImageTools.recolor(image, "RGB8");
		else if (Tools.isImageBinary(image)) 
			image = image.recolor("s8");
			
		// Ask for image components number
		int cnn = image.getComponentCount();
		
		AImage result = new AImage(width, height, image.getColorMode());
		
		for (int i = 0; i < cnn; i++) {
			AImage buf = null;
			String comp = null;
			
			// As in laplace, only 1- or 3-component images are handled; any other count returns
			// null.
			switch (cnn) {
				//  Gray scale palette case
				case 1:
					comp = "Y8";
					break;
					
				case 3:
					switch (i) {
						// String component 
						case 0: 
							comp = "R8"; 
							break;
						case 1:
							comp = "G8";
							break;
						case 2: 
							comp = "B8"; 
							break;
					}
					break;
					
					default:
					return null;
			}
	
			// Getting component needs to be modified
			buf = AImageTools.getComponent(image, comp);
			
			// Local contrast
			buf = buf.inverse().localContrast(s, level, contrast, 0, 
																	null, null);
			
			// The component is put back by name, so R8, G8, B8 or Y8 lands in its matching slot.
			result = result.setComponent(buf, comp);
		}
		
		// Each component was inverted before localContrast, so inverting the whole result brings
		// dark and bright back to their input sense.
		return result.inverse();
	}
	
	/** convolution kernel */
	private static final int[] prewittKernel = {1, 0, -1, 1, 0, -1, 1, 0, -1};
	/** convolution kernel */
	private static final int[] sobelKernel = {1, 0, -1, 2, 0, -2, 1, 0, -1};
	/** convolution kernel */
	private static final int[] freiChenKernel = {985, 0, -985, 1393, 0, -1393, 985, 0, -985};
	/** convolution kernel */
	private static final int[] robinsonKernel = {-1, 1, 1, -1, -2, 1, -1, 1, 1};
	/** convolution kernel */
	private static final int[] kirschKernel = {-5, 3, 3, -5, 0, 3, -5, 3, 3};
	/** convolution kernel */
	private static final int[] laplace4Kernel = {0, 1, 0, 1, -4, 1, 0, 1, 0};
	/** convolution kernels */
	private static final int[][] laplace8Kernels = {
		{1, 1, 1, 1, -8, 1, 1, 1, 1},
		{2, -1, 2, -1, -4, -1, 2, -1, 2},
		{-1, 3, -1, 3, -8, 3, -1, 3, -1}};
	/** convolution kernel */
	private static final int[] lineDetectorKernel = {-1, 2, -1, -1, 2, -1, -1, 2, -1};
		

	/** 
	 * Prewitt edge detector.
	 */
	public static AImage prewittOperator(AImage image, String channel,
		int gradientComponents, int gradientStyle, float scale) {
		// All detectors share Convolution.convolutionInt3x3 and differ only in the 3x3 kernel
		// passed.
		return Convolution.convolutionInt3x3(image, channel, prewittKernel,
			gradientComponents, gradientStyle, scale);
	}

	/** 
	 * Sobel edge detector. 
	 */
	public static AImage sobelOperator(AImage image, String channel,
		int gradientComponents, int gradientStyle, float scale) {
		return Convolution.convolutionInt3x3(image, channel, sobelKernel,
			gradientComponents, gradientStyle, scale);
	}

	/** 
	 * Frei & Chen edge detector.
	 */
	public static AImage freiChenOperator(AImage image, String channel,
		int gradientComponents, int gradientStyle, float scale) {
		return Convolution.convolutionInt3x3(image, channel, freiChenKernel,
			gradientComponents, gradientStyle, scale);
	}

	/**
	 * Robinson edge detector.
	 */
	public static AImage robinsonOperator(AImage image, String channel, 
		int gradientComponents, int gradientStyle, float scale)
	{
		return Convolution.convolutionInt3x3(image, channel, robinsonKernel, 
			gradientComponents, gradientStyle, scale);
	}

	/**
	 * Kirsch edge detector.
	 */
	public static AImage kirschOperator(AImage image, String channel,
		int gradientComponents, int gradientStyle, float scale)
	{
		return Convolution.convolutionInt3x3(image, channel, kirschKernel, 
			gradientComponents, gradientStyle, scale);
	}

	/** Discrete (digitized) Laplacian. */
	public static AImage discreteLaplacian(AImage image, String channel,
		int gradientComponents, int gradientStyle, int kernel, float scale)
	{
		// A kernel of 1 selects the 4-neighbour kernel, and 2 to 4 select laplace8Kernels[0..2].
		// Any other value indexes outside the array and throws. A kernel of 2 forces one gradient
		// component.
		return Convolution.convolutionInt3x3(image, channel,
			kernel == 1 ? laplace4Kernel : laplace8Kernels[kernel - 2],
			kernel == 2 ? 1 : gradientComponents, gradientStyle, scale);
	}

	/** 
	 * Line detector.
	 */
	public static AImage lineDetector(AImage image, String channel,
		int gradientComponents, int gradientStyle, float scale)
	{
		return Convolution.convolutionInt3x3(image, channel, lineDetectorKernel, 
			gradientComponents, gradientStyle, scale);
	}
}
