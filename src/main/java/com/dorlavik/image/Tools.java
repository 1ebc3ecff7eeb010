/*
 * Static image utilities exposed as a plugin. They load and save files through either the tornetro
 * library (AImageTools) or javax ImageIO, chosen by extension or format; apply tone and color
 * changes built as 256-entry lookup tables; mirror images, filter pores and particles, and combine
 * images arithmetically; and manage arrays of images and numbered output file names. Relative
 * paths are resolved under the environment string "/local/folder", both in localFile and in
 * smartSaveImage. Most adjustment methods branch on the color mode: "s1" images come back as
 * copies, "s8" images are processed directly, and other modes are recolored so that only the
 * selected component is rewritten. All saving funnels into the four-argument saveToFile, which
 * checks the format before choosing a writer.
 */
package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASystem;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AImageArith;
import tornetro.lib.AImageRank;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Tools implements APlugin {
	
	/**
	 * Channel selectors are compared with equals in the adjustment methods. Any value that matches
	 * none of them, including the empty string, falls into the single-channel branch and edits
	 * red.
	 */
	public static final String COLOR_CHANNEL_Y = "Y";
	public static final String COLOR_CHANNEL_RGB = "RGB";
	public static final String COLOR_CHANNEL_R = "R";
	public static final String COLOR_CHANNEL_G = "G";
	public static final String COLOR_CHANNEL_B = "B";
	public static final String COLOR_CHANNEL_L = "L";
	
	/**
	 * Used by mirror. For any other value, a color or gray image comes back as an unaltered copy,
	 * and a binary image comes back as the freshly created image with no pixels set from the
	 * source.
	 */
	public static final int MIRROR_HORIZONTAL = 0;
	public static final int MIRROR_VERTICAL = 1;
    public static final String[] FILE_TYPES = {"img","png","bmp","jpg","jpeg","gif","tif","tiff"};
	/**
	 * crop and resize only test whether the unit equals 0 (pixels). Every other value is treated
	 * as percents.
	 */
	public static final int PARAM_UNIT_PIXELS = 0;
	public static final int PARAM_UNIT_PERCENTS = 1;
	/**
	 * When smartSaveImage receives this modify code, it inserts a zero-padded four-digit sequence
	 * number into the file name.
	 */
	public static final int MODIFYCODE_INSERT_NUMBER = 2;
	
	public static abstract class LocalException extends AException {
	}
	
	/**
	 * Carries the rejected format string. It is thrown by the four-argument saveToFile before any
	 * null check, so it fires even when the image is null.
	 */
	public static class UnknownFormatException extends LocalException {
		public String infoFormat;
		
		UnknownFormatException(String format) {
			this.infoFormat = format;
		}
	}

	//обертка
	public static AImage loadFromFile(String fileName /* t=fileName jpg png bmp gif tif img */) throws IOException {
		// Delegates to the one-argument loader, which picks up the global environment from
		// ASystem.getEnv().
		return loadImageFromFile(fileName);
	}
	
	public static AImage loadImageFromFile(String fileName) throws IOException {
		return loadImageFromFile(ASystem.getEnv(), fileName);
	}
	
	/**
	 * Returns null for a null name, and also when no reader is chosen or ImageIO cannot decode the
	 * file. I/O failures propagate as IOException.
	 */
	public static AImage loadImageFromFile(ASysEnv env, String fileName) throws IOException {
		if (fileName == null) {
			return null;
		}
		// Relative names are resolved under the environment's base folder. The extension test
		// below still uses the raw name.
		File file = localFile(env, fileName);
		AImage result = null;
		// The reader is chosen from the file name's extension, ignoring case. A name matching
		// neither pattern, such as "photo.webp", yields NONE: no case runs and null is returned
		// without the file being opened.
		switch (ImgIOLib.forRead(fileName)) {
			case ImgIOLib.ZENNOVIO:
				// The tornetro loader takes a path string, so the resolved File is converted to
				// its canonical path.
				result = AImageTools.loadFromFile(env, file.getCanonicalPath());
				break;
			case ImgIOLib.IMAGEIO:
				// ImageIO.read returns null when no registered reader understands the data. That
				// leaves result null instead of wrapping an empty buffer.
				BufferedImage buff = ImageIO.read(file);
				if (buff != null) {
					result = new AImage(env, buff);
				}
				break;
		}
		return result;
	}
	
	// последний параметр не используется
	public static void saveToFile(AImage image, String fileName, String format, String saveParameters) throws Exception {
		saveToFile(image, fileName, format);
	}

	//обертка
	public static void saveToFile(AImage image, String fileName) throws Exception {
		// The format is the text after the last dot, in lower case; a name without a dot yields
		// the whole name. "img" becomes "img700" because the writer pattern does not accept plain img.
		String format = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		if ("img".equals(format)) {
			format = "img700";
		}
		saveToFile(image, fileName, format);
	}

	/**
	 * Accepts exactly eight format strings, compared case-sensitively. Each accepted value also
	 * matches one of the ImgIOLib write patterns, so for validated formats the default branch of
	 * the switch below is not reached.
	 */
	public static String saveToFile(AImage image, String fileName, String format, int jpegQuality) throws Exception {
		if (!"bmp".equals(format) && !"jpg".equals(format) && !"jpeg".equals(format) && !"png".equals(format)
			&& !"tif".equals(format) && !"tiff".equals(format)
			&& !"img700".equals(format) && !"img600".equals(format))
		{
			throw new UnknownFormatException(format);
		}
		// A null image or name writes nothing and returns null. The format has already been
		// checked at this point.
		if (image == null || fileName == null) {
			return null;
		}
		ASysEnv env = ASystem.getEnv();
		File file = localFile(env, fileName);
		// The canonical path is returned to the caller on success. For the tornetro writer, it is
		// also the path actually used.
		String result = file.getCanonicalPath();
		// Only "png" goes to ImageIO. img700, img600, bmp, jpg, jpeg, tif and tiff go to the
		// tornetro writer.
		switch (ImgIOLib.forWrite(format)) {
			case ImgIOLib.ZENNOVIO:
				AImageTools.saveToFile(image, result, format,
					"p=\"yes\" q=\"" + Integer.toString(ATools.median(jpegQuality, 1, 100)) + "\"");
				break;
			case ImgIOLib.IMAGEIO:
				BufferedImage buff = image.getBufferedImage();
				ImageIO.write(buff, format, file);
				break;
			default:
				throw new InternalError("invalid format");
		}
		return result;
	}

	//обертка
	public static String saveToFile(AImage image, String fileName, String format) throws Exception {
		// Default JPEG quality used by all the shorter save overloads.
		return saveToFile(image, fileName, format, 100);
	}
	
	//утилита, определяет поддерживаемые форматы файлов
	private static class ImgIOLib {
		/**
		 * Writer and reader codes returned by forRead and forWrite. NONE means no library handles
		 * the name or format.
		 */
		public static final int NONE = 0;
		public static final int ZENNOVIO = 1;
		public static final int IMAGEIO = 2;

		/**
		 * Tests the whole file name against extension patterns, ignoring case. For example,
		 * "A.JPG" gives ZENNOVIO and "scan.png" gives IMAGEIO. The tornetro pattern is tested
		 * first.
		 */
		public static int forRead(String fileName) {
			if (ZENNOVIO_EXT_READ.matcher(fileName).matches()) {
				return ZENNOVIO;
			}
			if (IMAGEIO_EXT_READ.matcher(fileName).matches()) {
				return IMAGEIO;
			}
			return NONE;
		}

		/**
		 * Unlike forRead, this takes a bare format string and requires an exact match, so "png"
		 * matches but "x.png" does not.
		 */
		public static int forWrite(String format) {
			if (ZENNOVIO_EXT_WRITE.matcher(format).matches()) {
				return ZENNOVIO;
			}
			if (IMAGEIO_EXT_WRITE.matcher(format).matches()) {
				return IMAGEIO;
			}
			return NONE;
		}

		/**
		 * "tiff?" accepts both tif and tiff. gif and img appear in the read list, while the write
		 * list has img700 and img600 instead of img and omits gif.
		 */
		private static final Pattern ZENNOVIO_EXT_READ =
			Pattern.compile(".*\\.(img|bmp|jpg|jpeg|gif|tiff?)$", Pattern.CASE_INSENSITIVE);
		private static final Pattern IMAGEIO_EXT_READ =
			Pattern.compile(".*\\.(png)$", Pattern.CASE_INSENSITIVE);

		private static final Pattern ZENNOVIO_EXT_WRITE =
			Pattern.compile("^(img700|img600|bmp|jpg|jpeg|tiff?)$", Pattern.CASE_INSENSITIVE);
		private static final Pattern IMAGEIO_EXT_WRITE =
			Pattern.compile("^(png)$", Pattern.CASE_INSENSITIVE);

	}

	// относительные пути отсчитываются от папки /local/folder
	private static File localFile(ASysEnv env, String fileName) {
		// Absolute paths are used unchanged. A relative name such as "out/a.png" becomes
		// "out/a.png" under the folder given by the "/local/folder" environment string.
		File result = new File(fileName);
		if (result.isAbsolute()) {
			return result;
		}
		result = new File(new File(env.getEnvString("/local/folder")), fileName);
		return result;
	}
	
	/**
	 * Null-safe copy: null in gives null out, so callers need no check.
	 */
	public static AImage copyImage(AImage image) {
		if (image == null) {
			return null;
		}
		return image.copy();
	}
	
	/**
	 * Only the exact mode string "s1" counts here. Every other mode, including "s8", returns
	 * false.
	 */
	public static boolean isImageBinary(AImage image) {
		return image.getColorMode().equals("s1");
	}
		
	public static boolean isImageGray(AImage image) {
		return image.getColorMode().equals("s8");
	}

	/**
	 * True for every mode other than "s1" and "s8", so unknown or unusual modes are handled by the
	 * recolor-based color branches of the methods below.
	 */
	public static boolean isImageColor(AImage image) {
		return !image.getColorMode().equals("s1") &&
			!image.getColorMode().equals("s8");
	}
	
	/**
	 * Always returns a new image or null. A null mask yields a plain copy, so the caller never
	 * receives the input object itself.
	 */
	public static AImage applyMask(AImage image, AImage mask, String color, float alpha) {
		if (image == null) {
			return null;
		}
		if (mask == null) {
			return image.copy();
		}		
	    return AImageTools.applyMask(image, mask, color, alpha);
	}

	// boundType 0 - внутренняя граница, иначе внешняя
	public static AImage applyMaskContour(AImage image, AImage mask, int boundType, String pattern /* =circle d=5; t=pattern */, String color, float alpha) {
		if (image == null) {
			return null;
		}
		if (mask == null) {
			return image.copy();
		}		
	    // Before painting, the mask is replaced by mask.boundInt or mask.boundExt with the given
	    // pattern and the value 1. Every nonzero boundType takes boundExt.
	    return AImageTools.applyMask(image,
			boundType == 0 ? mask.boundInt(pattern, 1) : mask.boundExt(pattern, 1), color, alpha);
	}

	public static AImage applyMaskOfBounds(AImage image, AImage mask,
		int boundType, int thickness, String color, float alpha)
	{
		if (image == null) {
			return null;
		}
		if (mask == null) {
			return image.copy();
		}		
		// The thickness becomes an odd circle size, 2t+1. For example, thickness 2 gives the
		// pattern "circle 5".
		String pattern = "circle " + (thickness * 2 + 1);
	    return AImageTools.applyMask(image,
			boundType == 0 ? mask.boundInt(pattern, 1) : mask.boundExt(pattern, 1), color, alpha);
	}

	public static AImage setBrightnessContrast(AImage image, String channels /* =RGB; enum[red, green and blue]=RGB; enum[intensity]=Y; enum[lightness]=L; enum[red]=R; enum[green]=G; enum[blue]=B */, float brightness /* =0.3 */, float contrast /* =0.0 */) {
	    // Brightness is a fraction of the full 0..255 range. For example, 0.3 gives an offset of
	    // Math.round(76.5) = 77.
	    int addTerm = Math.round(brightness * 255);
		byte[] table = new byte[256];
		// Contrast maps to an angle between 0 and pi/2. Contrast 0 gives pi/4, a tangent of 1 and
		// a slope of 1 (1^0.6), so the table becomes a pure shift. Contrast -1 gives angle 0 and a
		// slope of 0, which flattens everything to 128.
		double angle = (Math.PI * 0.25) * (1 + contrast);
		// Near contrast 1 the tangent grows without bound, so above 0.99 a fixed huge slope is
		// used. Each level then lands on one of the two ends of the range.
		double tan = (contrast > 0.99F) ? 1.0e10 : Math.pow(Math.sin(angle) / Math.cos(angle), 0.6);
		for (int k = 0; k < 256; k++) {
			// Levels are centered on 128, offset, scaled, limited by ATools.median to -128..127,
			// and shifted back. For example, with contrast 0 and brightness 0.3, k = 100 gives
			// (100 - 128 + 77) * 1 = 49, and 49 + 128 = 177.
			table[k] = (byte) (ATools.median((k - 128 + addTerm) * tan, -128.0, 127.0) + 128);
		}
		AImage result = null;
		// Makes the equals tests below safe. An empty or unrecognized selector ends in the
		// red-only branch.
		if (channels == null) {
			channels = "";
		}
		// For color input, the result keeps the recolored mode (YUV8, HLS8 or RGB8), not the
		// input's mode. Each branch filters one extracted component and writes it back at that
		// mode's index.
		if (isImageColor(image)) {
			if (channels.equals(COLOR_CHANNEL_Y)) {
				result = image.recolor("YUV8");
				result.writeComponent(result.getComponent("Y8")
					.filterByTable(table).readComponent(0), 0);
			} else if (channels.equals(COLOR_CHANNEL_L)) {
				result = image.recolor("HLS8");
				result.writeComponent(result.getComponent("L8")
					.filterByTable(table).readComponent(0), 1);
			} else {
				result = image.recolor("RGB8");
				if (channels.equals(COLOR_CHANNEL_RGB)) {
					result.writeComponent(result.getComponent("R8")
						.filterByTable(table).readComponent(0), 0);
					result.writeComponent(result.getComponent("G8")
						.filterByTable(table).readComponent(0), 1);
					result.writeComponent(result.getComponent("B8")
						.filterByTable(table).readComponent(0), 2);
				} else {
					String strComp = "R8";
					int iComp = 0;
				 	if (channels.equals(COLOR_CHANNEL_G)) {
						strComp = "G8";
						iComp = 1;
					} else if (channels.equals(COLOR_CHANNEL_B)) {
						strComp = "B8";
						iComp = 2;
					}
					result.writeComponent(result.getComponent(strComp)
						.filterByTable(table).readComponent(0), iComp);
				}
			}
		} else if (isImageGray(image)) {
			// Gray images are filtered as a whole. The remaining case ("s1") is returned as an
			// unchanged copy.
			result = image.filterByTable(table);
		} else {
			result = image.copy();
		}
		return result;
	}

	public static AImage gammaContrast(AImage image /* t=image */,
		String channels /* =RGB; t=channel; enum[red, green and blue]=RGB; enum[intensity]=Y; enum[lightness]=L; enum[red]=R; enum[green]=G; enum[blue]=B */, int inputLo /* =20; t=gammaParameter,input-lo */, int inputHi /* =235; t=gammaParameter,input-hi */, int outputLo /* =0; t=gammaParameter,output-lo */, int outputHi /* =255; t=gammaParameter,output-hi */, float gamma /* =0.75; t=gammaParameter,gamma */)
	{
		byte[] table = new byte[256];
		// An empty or inverted input range (hi <= lo) collapses the whole table to outputLo.
		int din = (inputHi - inputLo);
		if (din <= 0) {
			for (int k = 0; k < 256; k++) {
				table[k] = (byte) ATools.median(outputLo, 0, 255);
			}
		} else {
			int dout = outputHi - outputLo;
			float mul = 1.0F / din;
			for (int k = 0; k < 256; k++) {
				// Levels at or below inputLo map to outputLo, and levels at or above inputHi map
				// to outputHi. In between, the value is outputLo + dout * ((k - lo) / din)^gamma,
				// computed as exp(gamma * log(...)). With the defaults 20/235/0/255/0.75, k = 128
				// gives 255 * 0.5023^0.75 ≈ 152.
				if (k <= inputLo) {
					table[k] = (byte) ATools.median(outputLo, 0, 255);
				} else if (k >= inputHi) {
					table[k] = (byte) ATools.median(outputHi, 0, 255);
				} else {
					table[k] = (byte) ATools.median(
						outputLo + Math.round(dout * Math.exp(gamma * Math.log((k - inputLo) * mul))), 0L, 255L);
				}
			}
		}
		AImage result = null;
		// Same channel dispatch as setBrightnessContrast. Here channels is dereferenced without a
		// null substitute, so it must be non-null.
		if (isImageColor(image)) {
			if (channels.equals(COLOR_CHANNEL_Y)) {
				result = image.recolor("YUV8");
				result.writeComponent(result.getComponent("Y8")
					.filterByTable(table).readComponent(0), 0);
			} else if (channels.equals(COLOR_CHANNEL_L)) {
				result = image.recolor("HLS8");
				result.writeComponent(result.getComponent("L8")
					.filterByTable(table).readComponent(0), 1);
			} else {
				result = image.recolor("RGB8");
				if (channels.equals(COLOR_CHANNEL_RGB)) {
					result.writeComponent(result.getComponent("R8")
						.filterByTable(table).readComponent(0), 0);
					result.writeComponent(result.getComponent("G8")
						.filterByTable(table).readComponent(0), 1);
					result.writeComponent(result.getComponent("B8")
						.filterByTable(table).readComponent(0), 2);
				} else {
					String strComp = "R8";
					int iComp = 0;
				 	if (channels.equals(COLOR_CHANNEL_G)) {
						strComp = "G8";
						iComp = 1;
					} else if (channels.equals(COLOR_CHANNEL_B)) {
						strComp = "B8";
						iComp = 2;
					}
					result.writeComponent(result.getComponent(strComp)
						.filterByTable(table).readComponent(0), iComp);
				}
			}
		} else if (isImageGray(image)) {
			result = image.filterByTable(table);
		} else {
			result = image.copy();
		}
		return result;
	}

	/**
	 * Non-color images are copied unchanged. Color images are always returned in HLS8 mode, even
	 * when all three amounts are below their thresholds.
	 */
	public static AImage setHueSaturation(AImage image, float hue /* =0.2 */, float saturation /* =0.0 */, float lightness /* =0.0 */) {
		if (!isImageColor(image)) {
			return image.copy();
		}
		AImage hls = image.recolor("HLS8");
		byte[] table = new byte[256];
		// A shift smaller than half of one hue step is skipped. The table is reused by each later
		// step, and each step rewrites all 256 entries before applying it.
		if (Math.abs(hue) > 1.0F / 252) {
		    // Hue moves around a 252-step circle, and ±1 moves it half the circle. For example,
		    // 0.2 gives 25, so k = 240 maps to 265 % 252 = 13. A value of -0.2 gives -25 + 252 =
		    // 227, which is the same as shifting backwards.
		    int addTerm = Math.round(hue * 126);
			if (addTerm < 0) {
				addTerm += 252;
			}
			for (int k = 0; k < 252; k++) {
				table[k] = (byte) ((k + addTerm) % 252);
			}
			// Levels 252..255 lie outside the hue circle and map to themselves, so the wraparound
			// never touches them.
			table[252] = (byte)252;
			table[253] = (byte)253;
			table[254] = (byte)254;
			table[255] = (byte)255;
			AImage himg = hls.getComponent("H8").filterByTable(table);
			hls.writeComponent(himg.readComponent(0), 0);
		}
		// Works like the brightness offset, applied to component 1 (L8). The 1/510 threshold skips
		// changes smaller than half a level.
		if (Math.abs(lightness) > 1.0F / 510) {
		    int addTerm = Math.round(lightness * 255);
			for (int k = 0; k < 256; k++) {
				table[k] = (byte) ATools.median(k + addTerm, 0, 255);
			}
			AImage limg = hls.getComponent("L8").filterByTable(table);
			hls.writeComponent(limg.readComponent(0), 1);
		}
		// Saturation scales S by the same tangent-based slope as contrast, without centering. For
		// example, 0.5 gives tan(3pi/8)^0.6 ≈ 1.697, so S = 100 becomes 170.
		if (Math.abs(saturation) > 1.0F / 510) {
			double angle = (Math.PI * 0.25) * (1 + saturation);
			double tan = (saturation > 0.99F) ? 1.0e+10 : Math.pow(Math.sin(angle) / Math.cos(angle), 0.6);
			for (int k = 0; k < 256; k++) {
				table[k] = (byte) ATools.median(Math.round(k * tan), 0L, 255L);
			}
			hls.writeComponent(hls.getComponent("S8")
				.filterByTable(table).readComponent(0), 2);
			return hls;
		}
		return hls;
	}

	/**
	 * Each RGB component is multiplied by 1 + weight. For example, a red weight of 0.4 multiplies
	 * R by 1.4 and 0 leaves a channel as is. The result is always in RGB8 mode.
	 */
	public static AImage setColorBalance(AImage image, float redWeight /* =0.4 */, float greenWeight /* =0.2 */, float blueWeight /* =0.0 */) {
		AImage rgb = image.recolor("RGB8");
		rgb.writeComponent(rgb.getComponent("R8").mul(1 + redWeight).readComponent(0), 0);
		rgb.writeComponent(rgb.getComponent("G8").mul(1 + greenWeight).readComponent(0), 1);
		rgb.writeComponent(rgb.getComponent("B8").mul(1 + blueWeight).readComponent(0), 2);
		return rgb;
	}

	public static AImage essentialContrast(AImage image,
		String channels /* =RGB; enum[red, green and blue]=RGB; enum[intensity]=Y; enum[lightness]=L; enum[red]=R; enum[green]=G; enum[blue]=B */, float lowPercentile /* =0.01 */, float highPercentile /* =0.99 */, float gamma /* =1 */)
	{
		AImage result = null;
		// Null becomes empty and so selects the red-only branch. Every component is stretched with
		// the mode argument "Y8", the given percentiles and gamma, and an output range of 0..255.
		if (channels == null) {
			channels = "";
		}
		if (isImageColor(image)) {
			if (channels.equals(COLOR_CHANNEL_Y)) {
				result = image.recolor("YUV8");
				result.writeComponent(result.getComponent("Y8")
					.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
					.readComponent(0), 0);
			} else if (channels.equals(COLOR_CHANNEL_L)) {
				result = image.recolor("HLS8");
				result.writeComponent(result.getComponent("L8")
					.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
					.readComponent(0), 1);
			} else {
				result = image.recolor("RGB8");
				if (channels.equals(COLOR_CHANNEL_RGB)) {
					result.writeComponent(result.getComponent("R8")
						.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
						.readComponent(0), 0);
					result.writeComponent(result.getComponent("G8")
						.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
						.readComponent(0), 1);
					result.writeComponent(result.getComponent("B8")
						.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
						.readComponent(0), 2);
				} else {
					String strComp = "R8";
					int iComp = 0;
				 	if (channels.equals(COLOR_CHANNEL_G)) {
						strComp = "G8";
						iComp = 1;
					} else if (channels.equals(COLOR_CHANNEL_B)) {
						strComp = "B8";
						iComp = 2;
					}
					result.writeComponent(result.getComponent(strComp)
						.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma)
						.readComponent(0), iComp);
				}
			}
		} else if (isImageGray(image)) {
			result = image.essentialContrast("Y8", lowPercentile, highPercentile, 0, 255, gamma);
		} else {
			result = image.copy();
		}
		return result;
	}

	public static AImage mirror(AImage image, int mirrorStyle /* =0; enum[horizontal]=0; enum[vertical]=1 */) {
		AImage result = null;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Color and gray images are copied and then edited in place one row at a time per
		// component, using one-row frames whose top is moved.
		if (isImageColor(image) || isImageGray(image)) {
			result = image.copy();
			AImage.Frame frame = new AImage.Frame(0, 0, imageWidth, 1);
			byte[] buff = new byte[imageWidth];
			switch (mirrorStyle) {
				case MIRROR_HORIZONTAL:
                    // Each row is reversed by swapping pairs up to width / 2. With width 5, pairs
                    // 0↔4 and 1↔3 swap and pixel 2 stays put.
                    int width05 = imageWidth / 2;
					for (int comp = 0; comp < result.getComponentCount(); comp++) {
						frame.top = 0;
						for (int y = 0; y < imageHeight; y++) {
							result.readComponent(buff, comp, frame);
							for (int x = 0; x < width05; x++) {
								byte temp = buff[x];
								buff[x] = buff[imageWidth - x - 1];
								buff[imageWidth - x - 1] = temp;
							}
							result.writeComponent(buff, comp, frame);
							frame.top++;
						}
					}
					break;
				case MIRROR_VERTICAL:
					// Row y swaps with row h - 1 - y for y < h / 2. With height 5, rows 0↔4 and
					// 1↔3 swap and row 2 stays.
					int height05 = imageHeight / 2;
					AImage.Frame frame2 = new AImage.Frame(0, imageHeight - 1, imageWidth, 1);
					byte[] buff2 = new byte[imageWidth];
					for (int comp = 0; comp < result.getComponentCount(); comp++) {
						// Both frames are reset for each component, because the previous
						// component's loop left them at the middle.
						frame.top = 0;
						frame2.top = imageHeight - 1;
						for (int y = 0; y < height05; y++) {
							result.readComponent(buff, comp, frame);
							result.readComponent(buff2, comp, frame2);
						    result.writeComponent(buff2, comp, frame);
						    result.writeComponent(buff, comp, frame2);
							frame.top++;
							frame2.top--;
						}
					}
					break;
			}
		} else if (isImageBinary(image)) {
			// Binary images are rebuilt pixel by pixel. Each target pixel reads from its mirrored
			// position, and only nonzero values are written; the others keep the value the image
			// was created with.
			result = AImageTools.createImage(imageWidth, imageHeight, "s1", "y:0");
			switch (mirrorStyle) {
				case MIRROR_HORIZONTAL:
					for (int y = 0; y < imageHeight; y++) {
						for (int x = 0, xx = imageWidth - 1; x < imageWidth; x++, xx--) {
							byte v = image.getPixel(0, xx, y);
							if (v != 0) {
								result.setPixel(0, x, y, v);
							}
						}
					}
					break;
				case MIRROR_VERTICAL:
					for (int y = 0, yy = imageHeight - 1; y < imageHeight; y++, yy--) {
						for (int x = 0; x < imageWidth; x++) {
							byte v = image.getPixel(0, x, yy);
							if (v != 0) {
								result.setPixel(0, x, y, v);
							}
						}
					}
					break;
			}
		}
		return result;
	}

	public static AImage equalizeIntensity(AImage image) {
		AImage result = null;
		// This overload always equalizes luminance (Y of YUV8) for color images. The result is in
		// YUV8 mode.
		if (isImageColor(image)) {
			result = image.recolor("YUV8");
			result.writeComponent(result.getComponent("Y8")
				.equalizeIntensity().readComponent(0), 0);
		} else if (isImageGray(image)) {
			result = image.equalizeIntensity();
		} else {
			result = image.copy();
		}
		return result;
	}

	/**
	 * Same channel dispatch and null handling as essentialContrast, using equalizeIntensity on the
	 * chosen component.
	 */
	public static AImage equalizeIntensity(AImage image, String channels) {
		AImage result = null;
		if (channels == null) {
			channels = "";
		}
		if (isImageColor(image)) {
			if (channels.equals(COLOR_CHANNEL_Y)) {
				result = image.recolor("YUV8");
				result.writeComponent(result.getComponent("Y8")
					.equalizeIntensity().readComponent(0), 0);
			} else if (channels.equals(COLOR_CHANNEL_L)) {
				result = image.recolor("HLS8");
				result.writeComponent(result.getComponent("L8")
					.equalizeIntensity().readComponent(0), 1);
			} else {
				result = image.recolor("RGB8");
				if (channels.equals(COLOR_CHANNEL_RGB)) {
					result.writeComponent(result.getComponent("R8")
						.equalizeIntensity().readComponent(0), 0);
					result.writeComponent(result.getComponent("G8")
						.equalizeIntensity().readComponent(0), 1);
					result.writeComponent(result.getComponent("B8")
						.equalizeIntensity().readComponent(0), 2);
				} else {
					String strComp = "R8";
					int iComp = 0;
				 	if (channels.equals(COLOR_CHANNEL_G)) {
						strComp = "G8";
						iComp = 1;
					} else if (channels.equals(COLOR_CHANNEL_B)) {
						strComp = "B8";
						iComp = 2;
					}
					result.writeComponent(result.getComponent(strComp)
						.equalizeIntensity().readComponent(0), iComp);
				}
			}
		} else if (isImageGray(image)) {
			result = image.equalizeIntensity();
		} else {
			result = image.copy();
		}
		return result;
	}

	public static AImage rotate(AImage image, double angle /* =90 */, boolean retainSizes /* =false */, String backgroundColor /* =r:255 g:255 b:255; t=color */) {
		return AImageTools.rotate(image, angle, retainSizes, backgroundColor);
	}

	public static AImage fillPores(AImage image, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int fillStep /* =8 */) {
		// The copy keeps the input mode. RGB8 fills all three components, HLS8 only L (index 1)
		// and YUV8 only Y (index 0). Any other color mode comes back as a plain copy.
		if (isImageColor(image)) {
			AImage result = image.copy();
			if (image.getColorMode().equals("RGB8")) {
				result.writeComponent(result.getComponent("R8")
					.fillPores(connectivity, fillStep).readComponent(0), 0);
				result.writeComponent(result.getComponent("G8")
					.fillPores(connectivity, fillStep).readComponent(0), 1);
				result.writeComponent(result.getComponent("B8")
					.fillPores(connectivity, fillStep).readComponent(0), 2);
			} else if (image.getColorMode().equals("HLS8")) {
				result.writeComponent(result.getComponent("L8")
					.fillPores(connectivity, fillStep).readComponent(0), 1);
			} else if (image.getColorMode().equals("YUV8")) {
				result.writeComponent(result.getComponent("Y8")
					.fillPores(connectivity, fillStep).readComponent(0), 0);
			}
			return result;
		} else {
			// Gray and binary images are filled directly, with no component handling.
			return image.fillPores(connectivity, fillStep);
		}
	}

	public static AImage fillSmallPores(AImage image, int maxPoreArea /* =50 */, int fillStep /* =8 */, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int region /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */) {
	    if (isImageBinary(image)) {
		    // image1 holds only the pixels that fillPores with step 1 added to the input. Those
		    // pixels are filtered with maxPoreArea, differenced with subabs against image1, and
		    // merged into the input with max.
		    AImage image1 = image.fillPores(connectivity, 1).sub(image);
		    return image.max(image1.textureFilter(maxPoreArea, connectivity, region).subabs(image1));
		} else if (isImageGray(image)) {
		    // Gray: image1 is the per-pixel gain from filling. toBinary(1, 256) marks where the
		    // gain is nonzero, textureFilter selects regions by area, and only the gain inside
		    // that mask is added back.
		    AImage image1 = image.fillPores(connectivity, fillStep).sub(image);
		    AImage image2 = image1.toBinary(1, 256).textureFilter(maxPoreArea, connectivity, region);
		    return image.add(image1.applyMask(image2, "y:0", 1.0));
		} else {
			// Color input is processed in YUV8. Because model is fixed to "YUV8", comps is just
			// {"Y8"}, only luminance is filtered, it is written to index 0, and the result is
			// returned in YUV8 mode.
			AImage source = image.recolor("YUV8");
			AImage image1 = source.fillPores(connectivity, fillStep);
			String model = "YUV8";
			boolean rgb = model.equals("RGB8");
			boolean hls = model.equals("HLS8");
			String[] comps = new String[rgb ? 3 : 1];
			if (rgb) {
				comps[0] = "R8";
				comps[1] = "G8";
				comps[2] = "B8";
			} else if (hls) {
				comps[0] = "L8";
			} else {
				comps[0] = "Y8";
			}
		    for (int i = 0; i < comps.length; i++) {
		    	AImage image2 = source.getComponent(comps[i]);
				AImage image3 = image1.getComponent(comps[i]).sub(image2);
			    AImage image4 = image3.toBinary(1, 256).textureFilter(maxPoreArea, connectivity, region);
				image1.writeComponent(image2.add(image3.applyMask(image4, "y:0", 1.0))
					.readComponent(0), i == 0 && hls ? 1 : i);
		    }
		    return image1;
		}
	}
	
	public static AImage removeSmallParticles(AImage image, int minParticleArea /* =50 */, int fillStep /* =8 */, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int region /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */) {		
		AImage res;
		if (isImageBinary(image)) {
			res = image.textureFilter(minParticleArea, connectivity, region);
		} else {
			// Non-binary images are inverted so that particles become pores. They are then treated
			// by fillSmallPores with minParticleArea as the area limit, and inverted back.
			res = fillSmallPores(image.inverse(), minParticleArea, fillStep, connectivity, region).inverse();
		}
		return res;
	}
	
	public static AImage setScaleUnit(AImage image, int scaleUnit) throws AException {		
		AImage.Scale scale = image.getScale();
		// An unchanged unit gives a plain copy. Otherwise the scale value is multiplied by the
		// ratio of the old unit's length in meters to the new one's, so the same physical size is
		// expressed in the new unit.
		if (scale.scaleUnit == scaleUnit) {
			return image.copy();
		} else if (scale.measurable()) {
			scale.scale *= AImage.Scale.unitLengthInMeters[scale.scaleUnit]
				/ AImage.Scale.unitLengthInMeters[scaleUnit];
			scale.scaleUnit = scaleUnit;
			AImage result = image.copy();
			result.setScale(scale);
			return result;
		} else {
			// Images whose scale reports not measurable cannot be converted, and this exception is
			// raised.
			throw new AException("Image has no metric scale");
		}
	}

	public static AImage setScaleToMicrons(AImage image) throws AException {		
		return setScaleUnit(image, 8);
	}


	// пустое изображение того же размера и цветовой модели
	public static AImage emptyImage(AImage image) {
		return image.copy().subabs(image);
	}

	public static AImage applyHorizontalLines(AImage image, int step) {
		// The lines are drawn at "y:255" on an image of the same size and mode, then combined with
		// the input by min. The input therefore keeps its values along the lines and takes the
		// other image's values elsewhere.
		return emptyImage(image).drawLines(0.0, 1.0, step, 8, "y:255").min(image);
	}

	public static AImage applyVerticalLines(AImage image, int step) {
		return emptyImage(image).drawLines(1.0, 0.0, step, 8, "y:255").min(image);
	}
	
	public static AImage imageDifference(AImage image1, AImage image2)
	{
		// Both inputs must be non-null. For single-component images, the one with the smaller bit
		// depth is recolored to the other's mode before subabs.
		if (image1.getComponentCount() == 1 && image2.getComponentCount() == 1) {
			if (image1.getBitDepth() == image2.getBitDepth()) {
				return image1.subabs(image2);
			} else if (image1.getBitDepth() > image2.getBitDepth()) {
				return image1.subabs(image2.recolor(image1.getColorMode()));
			} else {
				return image1.recolor(image2.getColorMode()).subabs(image2);
			}
		} else {
			// хотя бы одно изображение цветное
			AImage rgb1 = image1.getColorMode().equals("RGB8")
				? image1 : image1.recolor("RGB8");
			AImage rgb2 = image2.getColorMode().equals("RGB8")
				? image2.copy() : image2.recolor("RGB8");
			String[] comp = {"R8", "G8", "B8"};
			for (int i = 0; i < comp.length; i++) {
				rgb2.writeComponent(rgb2
					.getComponent(comp[i]).subabs(rgb1.getComponent(comp[i])).readComponent(0), i);
			}
			return rgb2;
		}		
	}
	
	public static AImage imageSum(AImage image1, AImage image2) {
		// Either input may be null; if one is, the other is copied. The non-null path mirrors
		// imageDifference, using sum instead of subabs.
		if ((image1 == null) && (image2 == null)) {
			return null;
		} else if (image1 == null) {
			return image2.copy();
		} else if (image2 == null) {
			return image1.copy();
		} else {
			// оба изображения заданы
			if (image1.getComponentCount() == 1 && image2.getComponentCount() == 1) {
				if (image1.getBitDepth() == image2.getBitDepth()) {
					return image1.sum(image2);
				} else if (image1.getBitDepth() > image2.getBitDepth()) {
					return image1.sum(image2.recolor(image1.getColorMode()));
				} else {
					return image1.recolor(image2.getColorMode()).sum(image2);
				}
			} else {
				// хотя бы одно изображение цветное
				AImage rgb1 = image1.getColorMode().equals("RGB8")
					? image1 : image1.recolor("RGB8");
				AImage rgb2 = image2.getColorMode().equals("RGB8")
					? image2.copy() : image2.recolor("RGB8");
				String[] comp = {"R8", "G8", "B8"};
				for (int i = 0; i < comp.length; i++) {
					rgb2.writeComponent(rgb2
						.getComponent(comp[i]).sum(rgb1.getComponent(comp[i])).readComponent(0), i);
				}
				return rgb2;
			}			
		}
	}
	
	// заглушка 1x1 для пустых позиций в массиве изображений
	public static AImage imagePlaceholder() {
		// A 1x1 RGB8 image with color "r:255 g:255 b:255" and scale 1.0 with unit code 8.
		// accumulateImage treats any 1x1 AImage as a free slot, so a real 1x1 image in the array
		// is also overwritten.
		AImage image = AImageTools.createImage(1, 1, "RGB8", "r:255 g:255 b:255");
		image.setScale(1.0, 8);
		return image;
	}
	
	/**
	 * ASysObj entries are cloned through the environment, and any other object is shared by
	 * reference. dest must be at least as long as src.
	 */
	private static void cloneObjects(ASysEnv env, Object[] src, Object[] dest) {
		for (int i = 0; i < src.length; i++) {
			if (src[i] instanceof ASysObj) {
				dest[i] = env.cloneObject((ASysObj) src[i]);
			} else {
				dest[i] = src[i];
			}
		}
	}

	// кладет копию изображения на место первой заглушки или добавляет в конец
	public static Object[] accumulateImage(Object[] images, AImage image, int minLength) {
		ASysEnv env = ASystem.getEnv();
		// A shorter array is replaced by one of minLength, with its existing entries cloned into
		// it. A null array with minLength <= 0 stays null.
		if (minLength > 0) {
			if (images == null || images.length < minLength) {
				if (images == null) {
					images = new Object[minLength];
				} else {
					Object[] newImages = new Object[minLength];				
					cloneObjects(env, images, newImages);
					images = newImages;
				}
			}
		}
		// Empty slots become placeholders, which the search below recognizes by their 1x1 size.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				if (images[i] == null) {
					images[i] = imagePlaceholder();
				}
			}
		}
		
		// With no image to add, the possibly grown and filled array is returned. Past this point
		// the array must be non-null, so a null array requires minLength > 0.
		if (image == null) {
			return images;
		}
		int pos = -1;
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null || (images[i] instanceof AImage
				&& ((AImage) images[i]).getWidth() == 1
				&& ((AImage) images[i]).getHeight() == 1))
			{
				pos = i;
				break;
			}
		}
		// The image is cloned into the first free slot. Otherwise a new array one longer is built,
		// every existing entry is cloned into it, and the image clone is appended. For example,
		// two real images and minLength 0 give length 3, with the new image at index 2.
		if (pos >= 0) {
			images[pos] = env.cloneObject(image);
		} else {		
			Object[] newImages = new Object[images.length + 1];			
			cloneObjects(env, images, newImages);
			newImages[images.length] = env.cloneObject(image);
			images = newImages;
		}
		return images;
	}
	
	public static AImage maskOfDifference(AImage imageA, AImage imageB)
	{		
		if (imageA == null || imageB== null)
			return null;
			
		// Binary differences are returned as is, and gray ones are marked wherever the difference
		// is nonzero via toBinary(1, 256). Color differences are binarized with the fixed
		// per-channel ranges below and inverted.
		AImage img = AImageArith.subabs(imageA, imageB);
		if (img.getColorMode().equals("s1"))
			return img;
		if (img.getColorMode().equals("s8"))
			return img.toBinary(1, 256);
		// иначе цветное изображение
		return img.toBinary(0, 256, 0, 256, 0, 256, 0, 1, 0, 1, 0, 1, 0, 256, 0, 256, 0, 256)
			.inverse();
	}
	
	public static AImage copyWithinMask(AImage imageA, AImage imageB, AImage imageMask, int x, int y)
	{
		int asx = imageA.getWidth();
		int asy = imageA.getHeight();
		int bsx = imageB.getWidth();
		int bsy = imageB.getHeight();
		// The fresh images ib and im have A's size. copyRegion places the B content (recolored to
		// A's mode) and the mask into them using x and y with A's size, and composeByMask then
		// chooses between that content and A by the placed mask.
		AImage ib = new AImage(asx, asy, imageA.getColorMode());
		AImage im = new AImage(asx, asy, imageMask.getColorMode());
		AImage irb = AImageTools.copyRegion(ib, imageB.recolor(imageA.getColorMode()), x, y, 0, 0, asx, asy);
		AImage irm = AImageTools.copyRegion(im, imageMask, x, y, 0, 0, asx, asy);
		return AImageArith.composeByMask(irb, imageA, irm);	
	}
	
	//неэффективно, без особой нужды не использовать
	public static boolean areImagesDiffer(AImage image1, AImage image2) {
		// Identical references, including two nulls, count as equal. Exactly one null, or a
		// different size, counts as different without any pixel work.
		if (image1 == image2) {
			return false;
		}
		if (image1 == null || image2 == null) {
			return true;
		}
		if (image1.getWidth() != image2.getWidth()
			|| image1.getHeight() != image2.getHeight())
		{
			return true;
		}		
		// Pixel content is compared by building the full difference mask and counting its
		// particles with connectivity 8. Any particle means the images differ.
		return maskOfDifference(image1, image2).countParticles(8, 0) > 0;
	}

	public static AImage postInputProcessing(AImage image, double pixelRatio, boolean discardColors, 
		boolean cropCenterRegion, double portionOfCenterRegion, boolean resize, int width, int height, int proportional) 
	{
		if (image == null)
			return null;
		AImage res = null;		
		
    	// When colors are discarded the work continues in "s8"; otherwise on a copy, so the input
    	// is never modified.
    	if (discardColors && !image.getColorMode().equals("s8"))
    		res = image.recolor("s8");
		else
			res = image.copy();
			
		int cwidth = res.getWidth();
		int cheight = res.getHeight();
		
		// A centered crop keeps the given fraction of each side, rounded. For example, 640x480
		// with 0.5 becomes 320x240 starting at (160, 120). Fractions of 1.0 or more skip the crop.
		if (cropCenterRegion && portionOfCenterRegion < 1.0) {
			cwidth = (int)(cwidth * portionOfCenterRegion + 0.5);
			cheight = (int)(cheight * portionOfCenterRegion + 0.5);
			res = res.crop((res.getWidth() - cwidth) / 2, (res.getHeight() - cheight) / 2, cwidth, cheight);
		}
				
		// The height is divided by pixelRatio to correct non-square pixels. For example, ratio 2
		// turns height 240 into 120, and ratio 1 leaves it unchanged with no resize.
		int nheight = (int) (1.0 * cheight / pixelRatio + 0.5);
		if (cheight != nheight) {
			cheight = nheight;
			res = res.resize(cwidth, cheight, 0, 0);
		}
		
		// The final resize uses the caller's proportional flag and runs only when the size differs
		// from the current one.
		if (resize && (cwidth != width || cheight != height)) {
			res = res.resize(width, height, proportional, 0);
		}
		
		return res;
	}	
	
	public static AImage switchImage2(AImage image0, AImage image1, int whatImage)
	{
		// Returns a copy of the selected input, or null when that input is null or the index is
		// out of range.
		switch (whatImage) {
			case 0:
				return image0 == null ? null : image0.copy();
			case 1:
				return image1 == null ? null : image1.copy();
		}
		return null;
	}

	public static AImage switchImage3(AImage image0, AImage image1, AImage image2, int whatImage)
	{
		switch (whatImage) {
			case 0:
				return image0 == null ? null : image0.copy();
			case 1:
				return image1 == null ? null : image1.copy();
			case 2:
				return image2 == null ? null : image2.copy();
		}
		return null;
	}

	public static void saveJpgTornetro(AImage image, String fileName, float quality) {
		// The quality is a fraction scaled to a percentage and truncated; for example, 0.5 gives
		// q="50". The path goes straight to the tornetro writer, without localFile resolution or
		// format checks.
		Integer q = new Integer((int)(quality * 100));
		AImageTools.saveToFile(image, fileName, "jpg", "q=\"" + q.toString() + "\"");		
	}

	public static void saveBmpTornetro(AImage image, String fileName) {		
		AImageTools.saveToFile(image, fileName, "bmp", "");
	}

	public static AImage equalizeBackground(AImage image, float percentile, String pattern /* =circle d=5; t=pattern */) {
		if (image == null) {
			return null;
		} else if ("s1".equals(image.getColorMode())) {
			return image.copy();
		}
		boolean gray = "s8".equals(image.getColorMode());
		AImage yuv = gray ? image.copy() : image.recolor("YUV8");
		AImage y = yuv.getComponent("Y8");
		// p is the inverted percentile rank statistic of Y over the pattern neighborhood, an
		// estimate of the background turned upside down.
		AImage p = AImageRank.stat(y, pattern, percentile, null, 0.0).inverse();
		int[] distr = p.getIntensityDistribution("Y8");
		// The lowest level that occurs in p is found. Subtracting it makes p start at 0; for
		// example, levels 40..90 become 0..50, so only the variation above that minimum is added
		// to Y.
		int ilo = -1;
		for (int i = 0; i < distr.length; i++) {
			if (distr[i] > 0) {
				ilo = i;
				break;
			}
		}
		y = y.sum(p.addConst(-ilo));
		return gray ? y : yuv.setComponent(y, "Y8");
	}

	public static AImage draftImage(ASysEnv env, AImage image, int draftCode) {
		// Codes 0, 1 and 2 select a full copy, a third of the width or 100 pixels wide. Any other
		// code returns null, so callers must check. This overload passes env to copy and resize.
		switch (draftCode) {				
			case 0:
				// не нужны черновики, работаем как обычно
				return image.copy(env);
			case 1:
				// черновик в треть ширины
				return image.resize(env, image.getWidth() / 3, 0, 1, 0);
			case 2:
				// черновик шириной 100 точек
				return image.resize(env, 100, 0, 1, 0);
			default:
				return null;
		}		
	}

	/**
	 * Same codes as the env overload, using the image's default environment calls.
	 */
	public static AImage draftImage(AImage image, int draftCode) {
		switch (draftCode) {				
			case 0:
				// не нужны черновики, работаем как обычно
				return image.copy();
			case 1:
				// черновик в треть ширины
				return image.resize(image.getWidth() / 3, 0, 1, 0);
			case 2:
				// черновик шириной 100 точек
				return image.resize(100, 0, 1, 0);
			default:
				return null;
		}
	}

	// unit 0 - пиксели, иначе проценты
	public static AImage crop(AImage image, int unit /* =1; enum[pixels]=0; enum[percents]=1 */, float left /* =5 */, float right /* =5 */, float top /* =5 */, float bottom /* =5 */) {
		int imWidth = image.getWidth();
		int imHeight = image.getHeight();
		// Percents are taken from the matching side. For example, with a 1000x800 image and 5 on
		// every side, left = 50, top = 40, width = 1000 - 50 - 50 = 900 and height = 800 - 40 - 40
		// = 720. The offsets are capped at size - 1 and the extents kept at least 1.
		int cleft = Math.min(unit == 0 ? Math.round(left) : Math.round(left * 0.01f * imWidth), imWidth - 1);
		int ctop = Math.min(unit == 0 ? Math.round(top) : Math.round(top * 0.01f * imHeight), imHeight - 1);
		int cwidth = Math.max(imWidth - cleft - (unit == 0 ? Math.round(right) : Math.round(right * 0.01f * imWidth)), 1);
		int cheight = Math.max(imHeight - ctop - (unit == 0 ? Math.round(bottom) : Math.round(bottom * 0.01f * imHeight)), 1);
		return AImageTools.crop(image, cleft, ctop, cwidth, cheight);
	}

	// unit 0 - пиксели, иначе проценты
	public static AImage resize(AImage image, int unit /* =1; enum[pixels]=0; enum[percents]=1 */, float width /* =50 */, boolean fixedWidth /* =false */, float height /* =50 */, boolean fixedHeight /* =false */) {
		int imWidth = image.getWidth();
		int imHeight = image.getHeight();	
		// Targets are kept at least 1 pixel. For example, 50 percent of 1000x800 gives 500x400.
		int rWidth = Math.max(Math.round(unit == 0 ? width : imWidth * width * 0.01f), 1);
		int rHeight = Math.max(Math.round(unit == 0 ? height : imHeight * height * 0.01f), 1);
		if (!fixedWidth && !fixedHeight) {
			// With neither side fixed, an image already within the target box is only copied, so
			// small images are never enlarged.
			if (imWidth <= rWidth && imHeight <= rHeight) {
				return image.copy();
			} else if (rWidth * imHeight < rHeight * imWidth) {
				fixedWidth = true;
			} else {
				fixedHeight = true;
			}
		}
		// The mode is 0 when both sides are fixed, 1 when only the width is fixed and 2 when only
		// the height is fixed. The last argument is 0 when shrinking in both directions and 1
		// otherwise.
		return AImageTools.resize(image, rWidth, rHeight,
			fixedWidth && fixedHeight ? 0 :
			fixedWidth ? 1 : 2,
			(rWidth <= imWidth && rHeight <= imHeight)
			? 0 : 1);
	}
	
	public static String smartSaveImage(
		AImage image,
		String folder, String prefix,  String midText,
		int modifyCode, String suffix,
		String format,
		int jpegQuality)
	throws Exception {
	    int index = 0;
	    File ffolder = null;
	    // A null folder means the base folder itself, and a relative folder is placed under it.
	    if (folder == null) {
	    	ffolder = new File(ASystem.getEnv().getEnvString("/local/folder"));
	    } else {
	    	ffolder = new File(folder);
	        if (!ffolder.isAbsolute()) {
	    	    ffolder = new File(new File(ASystem.getEnv().getEnvString("/local/folder")), folder);
	        }
	    }
	    // A missing folder is created and numbering starts at 0. The directory is scanned for
	    // numbers only if it already existed.
	    if (!ffolder.exists()) {
	        ffolder.mkdirs();
	    } else {
	    	if (modifyCode == MODIFYCODE_INSERT_NUMBER) {
	    		// следующий номер после наибольшего из имеющихся файлов
	    		File[] files = AFiles.getFiles(ffolder);
	    		if (files != null && files.length > 0) {
	    			for (int i = 0; i < files.length; i++) {
	    				// Four characters right after the prefix are read as a number. Names that
	    				// are too short or not numeric are skipped by the empty catch. For
	    				// example, with prefix "scan_" and files scan_0007 and scan_0012, the
	    				// index becomes 13.
	    				int bIndex = (prefix == null) ? 0 : prefix.length();
	    				int eIndex = bIndex + 4; 
	    				try {
	    					int n = Integer.parseInt(files[i].getName().substring(bIndex, eIndex));
	    					index = Math.max(index, n + 1);
	    				} catch (Throwable ex) {
	    				}
	    			}
	    		}
	    	}
	    }
	    String cfolder = ffolder.toString();
	    StringBuffer fileName = new StringBuffer(cfolder);
	    // A separator is added when the folder has no trailing slash.
	    if (!cfolder.endsWith("\\") && !cfolder.endsWith("/")) {
	    	fileName.append(File.separatorChar);
	    }
	    if (prefix != null) {
	    	fileName.append(prefix);
	    }
	    if (midText != null) {
	    	fileName.append(midText);
	    }
	    if (modifyCode == MODIFYCODE_INSERT_NUMBER) {
	    	fileName.append(ATools.leftPad(Integer.toString(index), 4, '0'));
	    }
	    if (suffix != null) {
	    	fileName.append(suffix);
	    }
	    // A dot is added only when the assembled name does not already end with one, which lets a
	    // suffix supply its own dot.
	    if (fileName.charAt(fileName.length() - 1) != '.') {
	    	fileName.append('.');
	    }
	    // img700 and img600 get the extension "img" and tiff gets "tif"; other formats are used
	    // verbatim. Format validation happens in saveToFile, after the folder may already have
	    // been created.
	    fileName.append(("img700".equals(format) || "img600".equals(format)) ? "img" : ("tiff".equals(format) ? "tif" : format));
	    saveToFile(image, fileName.toString(), format, jpegQuality);
	    // The caller receives a small XML fragment whose uri attribute is the file's URI, not the
	    // path returned by saveToFile.
	    return "<?xml version=\"1.0\"?><x-image uri=\"" + new File(fileName.toString()).toURI() + "\"/>";
	}
	
}
