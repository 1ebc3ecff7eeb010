package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AImage.Scale;
import tornetro.lib.AImageTools;
import tornetro.lib.AStrings.Tag;
import tornetro.lib.ATools;

import com.dorlavik.component.CImageContour;

import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * User interface for basic measurements and particle contours drawing and measuring.
 */
public class UIMeasure 
	implements APlugin 
{
	/**
	 * The draw policy values are compared as the literals 1 and 2 in drawParticles, so they must
	 * keep these numbers. Any other value combines all contours on one image.
	 */
	public static final int UIMEASURE_DRAWPOLICY_COMBINE  = 0; 
	public static final int UIMEASURE_DRAWPOLICY_SEPARATE = 1;
	public static final int UIMEASURE_DRAWPOLICY_SELECTED = 2;


//// Measure of line, contour or another geometry in calibrated units

	/** Measure line length in image calibrated units */
	public static float measureLineLength(AImage image /* t=image */, String xmlDescr /* t=image-line */) {
		// Only the first image-line tag is used.
		Tag[] tags = Tag.parseTags(xmlDescr, "image-line");
		double x1 = tags[0].doubleAttr("x1");
		double y1 = tags[0].doubleAttr("y1");
		double x2 = tags[0].doubleAttr("x2");
		double y2 = tags[0].doubleAttr("y2");
		Scale scale = image.getScale();
		// Without a calibration, the pixel distance is multiplied by the scale of this default
		// Scale. Points (0,0) and (3,4) give 5 times that scale.
		if(scale == null)
			scale = new Scale(1.0, 2); 
		return (float)(Math.sqrt(ATools.sqr(x1-x2)+ATools.sqr(y1-y2))*scale.scale);
	}

	/** Append line length in image calibrated units into accumulator for this kind of data */
	public static float[] measureLineLengths(AImage image /* t=image */, float[] accumulator, String xmlDescr /* t=image-line */) {
		// Each call returns a new array one element longer than the accumulator.
		return AArrays.append(accumulator, new float[] { measureLineLength(image, xmlDescr) });
	}

////  Функции извлечения и рисования контуров  /////////////////////////////////////////////////////////////

	/**
     * Draw particle contours represented by AStrings xml parameter.
     * In separate mode each contour is painted on its own image, otherwise all are painted on one image.
     */
	public static Object[] drawParticles(AImage image /* t=image */, String xmlDescr /* t=image-spline */, int drawPolicy /* =0; enum[combine]=0; enum[separate]=1; enum[selected]=2 */) {
		if(xmlDescr == null)
			return null;

		// Get the contours tags
		Tag[] tags = Tag.parseTags(xmlDescr, "image-spline");
		if(tags == null || tags.length == 0)
			return null;
		// If the selected attribute is missing or unreadable, it stays -1, and the selected policy
		// then draws nothing.
		int selected = -1; 
		try {
			selected = tags[0].intAttr("selected");
		} catch(Throwable t) {}
		tags = tags[0].tag("contour");
		if(tags == null || tags.length == 0)
			return null;

		// The separate policy makes one image per contour tag; all other policies use a single
		// image.
		AImage[] result = new AImage[drawPolicy == 1 ? tags.length : 1];

		// Create images to paint the contours on them
		int imgWidth  = image.getWidth();
		int imgHeight = image.getHeight();
		for(int i = 0; i < result.length; i++) {                           
		    // The blank images match the source in size, scale and frame.
		    result[i] = AImageTools.createImage(imgWidth, imgHeight, "s1", "y:0");
		    result[i].setScale(image.getScale());
		    result[i].setFrame(image.getFrame());
		}
		
		int cur = 0;
        // Painting and the cur step lie inside the if block. Contours skipped by continue do not
        // advance cur, so in separate mode the images fill in order and any trailing images stay
        // blank.
        for(int i = 0; i < tags.length; i++)
        	if(drawPolicy != 2 || i == selected) {
				CImageContour.Contour c = new CImageContour.Contour();
				c.contourType = tags[i].intAttr("type");
				c.closedLoop = tags[i].booleanAttr("closed");
				Tag[] pnts = tags[i].tag("points");
				if(pnts == null || pnts.length == 0)
					continue;
				String points = pnts[0].text;
				if(points == null || points.length() == 0)
					continue;
				// Points are separated by newline, space, comma or semicolon and read as x,y
				// pairs. An odd token count makes the second nextToken throw
				// NoSuchElementException. Pairs containing NaN are dropped.
				StringTokenizer strTok = new StringTokenizer(points, "\n ,;");
				while (strTok.hasMoreTokens()) {
					String tokx = strTok.nextToken();
					String toky = strTok.nextToken();
					float x = Float.parseFloat(tokx);
					float y = Float.parseFloat(toky);
					if (!Float.isNaN(x) && !Float.isNaN(y))
						c.addPoint(x, y);
				}
				c.prepareContour();

			// Paint the contours on the images
			c.paintOnImage(result[cur]);
			if(drawPolicy == 1)
				cur++;
        }
		
		return result;                                              
	}

	/** Extract the contours <contour> tag from xml description */
	private static Tag[] getContours(String xmlDescr) {
		// Get the contours tags
		if(xmlDescr == null)
			return null;
		Tag[] tags = Tag.parseTags(xmlDescr, "image-spline");
		if(tags == null || tags.length == 0)
			return null;
		return tags[0].tag("contour");
	}

	/** Extract a single contour object from its <contour> tag */
	private static CImageContour.Contour getContour(Tag tag) {
		// Returns null when the contour has no points tag or empty point text, so callers must
		// check for null.
		CImageContour.Contour result = new CImageContour.Contour();
		result.contourType = tag.intAttr("type");
		result.closedLoop = tag.booleanAttr("closed");
		Tag[] pnts = tag.tag("points");
		if(pnts == null || pnts.length == 0)
			return null;
		String points = pnts[0].text;
		if(points == null || points.length() == 0)
			return null;
		StringTokenizer strTok = new StringTokenizer(points, "\n ,;");
		while (strTok.hasMoreTokens()) {
			String tokx = strTok.nextToken();
			String toky = strTok.nextToken();
			float x = Float.parseFloat(tokx);
			float y = Float.parseFloat(toky);
			if (!Float.isNaN(x) && !Float.isNaN(y))
				result.addPoint(x, y);
		}
		result.prepareContour();
		return result;                                              
	}

	/** Get length of particle contours in image calibrated units */
	public static float[] measureContourLengths(AImage image /* t=image */, String xmlDescr /* t=image-spline */, double precision /* =0.5 */) {
		// Get the contours tags
		Tag[] contours = getContours(xmlDescr);
		int partCount = contours == null ? 0 : contours.length;
		float[] result = new float[partCount]; 
		
		// Measure the contour lengths, scaled to calibrated units
		Rectangle clip = new Rectangle(0, 0, image.getWidth(), image.getHeight());
		Scale scale = image.getScale();
		if(scale == null)
			scale = new Scale(1.0, 2); 
		// A contour without points yields NaN, which keeps result[i] aligned with contour i.
		for(int i = 0; i < partCount; i++) {
			CImageContour.Contour c = getContour(contours[i]);
			if(c == null)
				result[i] = Float.NaN;
			else 
				result[i] = (float)(c.getLength(precision, clip)*scale.scale); 
		}

		return result;                                              
	}

	/** Get contour length, area, perimeter and projections of the particles, appended to the given accumulators */
	public static Object[] measureParticles(AImage image /* t=image */, String xmlDescr /* t=image-spline */, 
		boolean accumulateLength /* t=contour-length-accumulate */, float[] length /* t=contour-length-data */, 
		boolean accumulateArea /* t=contour-area-accumulate */, float[] area /* t=contour-area-data */, 
		boolean accumulatePerimeter /* t=contour-perimeter-accumulate */, float[] perimeter /* t=contour-perimeter-data */, 
		boolean accumulateMaxProjection /* t=contour-prj-max-accumulate */, float[] maxProjection /* t=contour-prj-max-data */, 
		boolean accumulateMinProjection /* t=contour-prj-min-accumulate */, float[] minProjection /* t=contour-prj-min-data */, 
		boolean accumulateOrtProjection /* t=contour-prj-ort-accumulate */, float[] ortProjection /* t=contour-prj-ort-data */,
		boolean accumulateAvrProjection /* t=contour-prj-avr-accumulate */, float[] avrProjection /* t=contour-prj-avr-data */,
		int connectivity /* =8; t=connectivity; enum[4]=4; enum[8]=8 */, boolean keepParamOrder)
	{                                                             
		// Prepare
		int allParamCount = 7;
		// paramCount sizes the result when keepParamOrder is false. If no measurement is
		// requested, null is returned.
		int paramCount = 0;
		if(accumulateLength)
			paramCount++;
		if(accumulateArea)
			paramCount++;
		if(accumulatePerimeter)
			paramCount++;
		if(accumulateMaxProjection)
			paramCount++;
		if(accumulateMinProjection)
			paramCount++;
		if(accumulateOrtProjection)
			paramCount++;
		if(accumulateAvrProjection)
			paramCount++;
		if(paramCount == 0)
			return null;

		// Allocate images and get corresponding accumulating arrays
		AImage particle = null;
		Tag[] contours = null;
		// Length is taken from the contour itself; every other measurement needs the contour
		// painted on an image.
		boolean needImage = 
			accumulateArea || 
			accumulatePerimeter || 
			accumulateMaxProjection || 
			accumulateMinProjection || 
			accumulateOrtProjection ||
			accumulateAvrProjection;

		// Get the contours tags
		contours = getContours(xmlDescr);
		int partCount = contours == null ? 0 : contours.length;

		if(needImage) {
			particle = AImageTools.createImage(image.getWidth(), image.getHeight(), "s1", "y:0");
			particle.setScale(image.getScale());
			particle.setFrame(image.getFrame());
		}
		float[] pl = accumulateLength ? new float[partCount] : null;
		float[] pa = accumulateArea ? new float[partCount] : null;
		float[] pp = accumulatePerimeter ? new float[partCount] : null;
		float[] ppmax = accumulateMaxProjection ? new float[partCount] : null;
		float[] ppmin = accumulateMinProjection ? new float[partCount] : null;
		float[] pport = accumulateOrtProjection ? new float[partCount] : null;
		float[] ppavr = accumulateAvrProjection ? new float[partCount] : null;
		
		// Measure each particle
		Rectangle clip = new Rectangle(0, 0, image.getWidth(), image.getHeight());
		for(int i = 0; i < partCount; i++) {
			CImageContour.Contour c = getContour(contours[i]);
			if(c == null) {
				if(accumulateLength)
					pl[i] = Float.NaN;
				if(accumulateArea)
					pa[i] = Float.NaN;
				if(accumulatePerimeter)
					pp[i] = Float.NaN;
				if(accumulateMaxProjection)
					ppmax[i] = Float.NaN;
				if(accumulateMinProjection)
					ppmin[i] = Float.NaN;
				if(accumulateOrtProjection)
					pport[i] = Float.NaN;
				if(accumulateAvrProjection)
					ppavr[i] = Float.NaN;
			}	
			else {
				// A fixed precision of 0.5 is used here.
				if(accumulateLength)
					pl[i] = (float)(c.getLength(0.5, clip) * (image.getScale() == null ? 1.0 : image.getScale().scale));
				if(needImage) {
					// The shared image is cleared before every contour after the first, so each
					// measurement sees exactly one particle. That is why index 0 of each
					// measurement array is taken.
					if(i > 0)
						particle.fill(0, (byte)0);
					c.paintOnImage(particle);
				}
				if(accumulateArea)
					pa[i] = particle.measureAreas(connectivity, 0)[0];
				if(accumulatePerimeter)
					pp[i] = particle.measurePerimeters(connectivity, 0)[0];
				if(accumulateMaxProjection)
					ppmax[i] = particle.measurePrjMax(connectivity, 0, 128)[0];
				if(accumulateMinProjection)
					ppmin[i] = particle.measurePrjMin(connectivity, 0, 128)[0];
				if(accumulateOrtProjection)
					pport[i] = particle.measurePrjOrtho(connectivity, 0, 128)[0];
				if(accumulateAvrProjection)
					ppavr[i] = particle.measurePrjAvr(connectivity, 0, 128)[0];
			}
		}

		// Arrange results
		Object[] result = new Object[keepParamOrder ? allParamCount : paramCount]; 
		int i = 0;
		if(accumulateLength || keepParamOrder)
			result[i++] = AArrays.append(length, pl);
		if(accumulateArea || keepParamOrder)
			result[i++] = AArrays.append(area, pa);
		if(accumulatePerimeter || keepParamOrder)
			result[i++] = AArrays.append(perimeter, pp);
		if(accumulateMaxProjection || keepParamOrder)
			result[i++] = AArrays.append(maxProjection, ppmax);
		if(accumulateMinProjection || keepParamOrder)
			result[i++] = AArrays.append(minProjection, ppmin);
		if(accumulateOrtProjection || keepParamOrder)
			result[i++] = AArrays.append(ortProjection, pport);
		if(accumulateAvrProjection || keepParamOrder)
			result[i++] = AArrays.append(avrProjection, ppavr);

		return result;
	}                                                              

	public static Object[] measureSelectedParticles(AImage image /* t=image */, AImage mask /* t=mask */, int connectivity /* =8; t=connectivity; enum[4]=4; enum[8]=8 */, String xmlDescr /* t=image-points */) {
		return null;
	}                                                              

//// Особые функции рисования контуров //////////////////////////////////////////////////////////

	public static String setImagePoints(AImage image /* t=image */, AImage mask /* t=mask */, int connectivity /* =8; t=connectivity; enum[4]=4; enum[8]=8 */, int particleModel /* =0; t=particle-model; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */, String xmlDescr /* t=image-points */) {
		return xmlDescr;
	}                                                              


}
