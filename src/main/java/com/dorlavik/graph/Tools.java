/*
 * Static helpers that build graph data from arrays or XML strings and return it as XML, plus one
 * routine that paints the particles of a mask into a copy of an image. Each builder creates a
 * MultiGraph, fills one series through a MultiGraph factory method, and tints the returned
 * SeriesProp with a colour parsed from an XML colour string plus an alpha. It then returns
 * toXmlString. In every builder, any exception is printed and turns into a null result. Overloads
 * that only drop colour and alpha forward COLOR_DEFAULT and COLORALPHA_DEFAULT, and boxed-argument
 * overloads turn null into NaN or -1 before delegating. mergeGraphs joins several XML graphs, and
 * colorParticles uses the slider ranges and colours read from a graph XML to pick a fill colour
 * per particle.
 */
package com.dorlavik.graph;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageMeas;
import tornetro.lib.AImageParticles;

import com.dorlavik.component.CColor;

import java.awt.Color;

/**
 * Every member is static and keeps no state between calls, so the methods need no instance and can
 * be called in any order.
 */
public class Tools implements APlugin {
    
    /**
    * Returns XML representation of the MultiGraph object, merged with all the graphs of the <i>graphs</i> array.
    * All the graphs can be of Point type.
    */
    public static String mergeGraphs (Object[] graphs, String pattern) {
        // A null or empty array returns null without building anything.
        if (graphs != null && graphs.length > 0) {
            MultiGraph g = null;
            boolean patternUsed = false;
            // The pattern is parsed with the second constructor argument true, and patternUsed is
            // set only after that succeeds. A malformed pattern is printed and then ignored, so
            // the merge falls back to bounds taken from the inputs.
            if (pattern != null) {
                try {
                    g = new MultiGraph(pattern, true);
                    patternUsed = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            MultiGraph g2;
            try {
                for (int k = 0; k < graphs.length; k++) {
                    // The per-element try lets one unparsable graph be skipped while the rest are
                    // still merged; elements that are not Strings are passed over silently.
                    try {
                        if (graphs[k] instanceof String) {
                            // Without a usable pattern, the first String element becomes the base
                            // graph, and its bounds start the union.
                            if (g == null)
                                g = new MultiGraph ((String)graphs[k], false);
                            else {
                                g.addGraph ((String)graphs[k]);
                                // Without a pattern, each added graph is parsed a second time only
                                // to read its bounds, and g's box grows to cover it. Example: g
                                // has x 0..10 and the next graph has 5..20, so g ends with x
                                // 0..20.
                                if (!patternUsed) {
                                    g2 = new MultiGraph ((String)graphs[k], false);
                                    g.xMin = Math.min (g.xMin, g2.xMin);
                                    g.xMax = Math.max (g.xMax, g2.xMax);
                                    g.yMin = Math.min (g.yMin, g2.yMin);
                                    g.yMax = Math.max (g.yMax, g2.yMax);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only when no pattern was applied, the axis step, digit and scale-exponent fields
            // carried over from the first input are cleared to NaN or -1, and setDefaults then
            // runs on the merged graph; with a pattern these settings stay as the pattern gave
            // them.
            if (!patternUsed && g != null) {
                g.aYStep = Double.NaN;
                g.aDXScaleExp = Double.NaN;
                g.aXStep = Double.NaN;
                g.aYDigits = -1;
                g.aXDigits = -1;
                g.aYScaleExp = -1;
                g.setDefaults();
            }
            // Null when no element was a String that parsed.
            return (g != null) ? g.toXmlString() : null;
        } else {
            return null;
        }
    }

    /**
     * Black in the XML colour form read by CColor.parseXmlColor, used by every overload that takes
     * no colour.
     */
    public static final String COLOR_DEFAULT = "<?xml version=\"1.0\"?><color r=\"0\" g=\"0\" b=\"0\"/>";
    /**
     * Turned into a 0..255 alpha with rounding: 255 × 0.3 + 0.5 = 77.0, giving alpha 77.
     */
    public static final float COLORALPHA_DEFAULT = 0.3f;

    /**
    * Returns XML representation of the created graph (Function or Chart) of the given data array as the ordinate y-values.
    */
    public static String createGraph (double[] y, double xStarting, double xStep) {
        return createGraph (y, xStarting, xStep, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createGraph (float[] y, float xStarting, float xStep) {
        return createGraph (y, xStarting, xStep, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createGraph (int[] y, int xStarting, int xStep) {
        return createGraph (y, xStarting, xStep, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    /**
     * The series line colour gets the RGB of the parsed colour and an alpha rounded from 0..1 to
     * 0..255. Alpha 1.0 gives 255. An alpha outside 0..1 yields a component Color rejects with
     * IllegalArgumentException, which is caught here and returns null, as does an unparsable
     * colour string.
     */
    public static String createGraph (double[] y, double xStarting, double xStep, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            SeriesProp sp = g.createGraph(y, xStarting, xStep);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            // Graphs set the line colour, while the histogram and chart builders below set the
            // series fill through setGraphColor.
            sp.setGraphLineColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
     * Same steps as the double version; only the MultiGraph.createGraph overload used differs.
     */
    public static String createGraph (float[] y, float xStarting, float xStep, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            SeriesProp sp = g.createGraph(y, xStarting, xStep);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphLineColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
     * Same steps as the double version, with integer start and step.
     */
    public static String createGraph (int[] y, int xStarting, int xStep, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            SeriesProp sp = g.createGraph(y, xStarting, xStep);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphLineColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
    * Returns XML representation of the created histogram of the given data array.
    */
    public static String createHistogram (double[] y, double xmin, double xmax, int nBars) {
        return createHistogram (y, xmin, xmax, nBars, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createHistogram (double[] y, int nBars) {
        // NaN bounds and 0 bars are forwarded unchanged, leaving their handling to
        // MultiGraph.createHistogram.
        return createHistogram (y, Double.NaN, Double.NaN, nBars);
    }

    public static String createHistogram (double[] y) {
        return createHistogram (y, Double.NaN, Double.NaN, 0);
    }

    public static String createHistogram (float[] y, float xmin, float xmax, int nBars) {
        return createHistogram (y, xmin, xmax, nBars, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createHistogram (float[] y, int nBars) {
        return createHistogram (y, Float.NaN, Float.NaN, nBars);
    }

    public static String createHistogram (float[] y) {
        return createHistogram (y, Float.NaN, Float.NaN, 0);
    }

    public static String createHistogram (int[] y, int xmin, int xmax, int nBars) {
        return createHistogram (y, xmin, xmax, nBars, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createHistogram (int[] y, int xmin, int xmax) {
        return createHistogram (y, xmin, xmax, 0);
    }

    public static String createHistogram (int[] y, int nBars) {
        // Integer arrays have no NaN, so 0 and 0 stand for the bounds here.
        return createHistogram (y, 0, 0, nBars);
    }

    public static String createHistogram (int[] y) {
        return createHistogram (y, 0, 0, 0);
    }

    public static String createHistogram (double[] y, double xmin, double xmax, int nBars, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            // The fourth argument is always Double.NaN from this method; nBars, including 0 or -1
            // from the shorter overloads, goes through as given.
            SeriesProp sp = g.createHistogram (y, xmin, xmax, Double.NaN, nBars);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static String createHistogram (double[] y, Double xmin, Double xmax, Integer nBars, String color, float alpha) {
        // A null boxed argument becomes NaN for a bound and -1 for the bar count, which differs
        // from the 0 bars the unboxed short overloads pass.
        return createHistogram (y, xmin != null ? xmin.doubleValue() : Double.NaN, xmax != null ? xmax.doubleValue() : Double.NaN, nBars != null ? nBars.intValue() : -1, color, alpha);
    }

    public static String createHistogram (float[] y, float xmin, float xmax, int nBars, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            // The float bounds widen to double for the shared MultiGraph.createHistogram call.
            SeriesProp sp = g.createHistogram (y, xmin, xmax, Double.NaN, nBars);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static String createHistogram (int[] y, int xmin, int xmax, int nBars, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            // The int path uses a four-argument createHistogram, with no fixed NaN argument.
            SeriesProp sp = g.createHistogram (y, xmin, xmax, nBars);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            // Only this integer histogram sets the x scripts digits, to zero.
            g.setXScriptsDigits (new Integer (0));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
    *  Returns XML representation of the created weighted histogram of the given values of the x-coordinates (values)
    *  and their weights (weights).
    */
    public static String createWeightedHistogram(double[] values, double[] weights, Double xmin, Double xmax, Integer nBars) {
        return createWeightedHistogram(values, weights, xmin, xmax,nBars, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createWeightedHistogram(double[] values, double[] weights) {
        // All three options are left unset, as NaN, NaN and -1 in boxed form, so the boxed
        // overload below unwraps them.
        return createWeightedHistogram(values, weights, new Double(Double.NaN), new Double(Double.NaN), new Integer(-1));
    }

    public static String createWeightedHistogram(double[] values, double[] weights, double xmin, double xmax, int nBars, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            // The fixed Double.NaN sits in the same position as in the double histogram call.
            SeriesProp sp = g.createWeightedHistogram(values, weights, xmin, xmax, Double.NaN,nBars);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor(new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString();
         } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static String createWeightedHistogram(double[] values, double[] weights, Double xmin, Double xmax, Integer nBars, String color, float alpha) {
        // Null boxed arguments map to NaN bounds and -1 bars, the same convention as the boxed
        // createHistogram.
        return createWeightedHistogram (values, weights, xmin != null ? xmin.doubleValue() : Double.NaN, xmax != null ? xmax.doubleValue() : Double.NaN, nBars != null ? nBars.intValue() : -1, color, alpha);
    }

    /**
    * Returns XML representation of the created chart of the given data array as the ordinate y-values.
    */
    public static String createChart (double[] y, double xStarting, double xStep, double yThreshold) {
        return createChart (y, xStarting, xStep, yThreshold, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createChart (double[] y, double xStarting, double xStep) {
        // A NaN threshold is forwarded to MultiGraph.createChart when none is given.
        return createChart (y, xStarting, xStep, Double.NaN, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createChart (int[] y, double xStarting, double xStep, double yThreshold) {
        return createChart (y, xStarting, xStep, yThreshold, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    public static String createChart (int[] y, double xStarting, double xStep) {
        return createChart (y, xStarting, xStep, Double.NaN, COLOR_DEFAULT, COLORALPHA_DEFAULT);
    }

    /**
     * Charts colour the series fill with setGraphColor, like histograms.
     */
    public static String createChart (double[] y, double xStarting, double xStep, double yThreshold, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
            SeriesProp sp = g.createChart(y, xStarting, xStep, yThreshold);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static String createChart (int[] y, double xStarting, double xStep, double yThreshold, String color, float alpha) {
        try {
            MultiGraph g = new MultiGraph ();
			// Integer values go to the int overload of MultiGraph.createChart with double start,
			// step and threshold.
			SeriesProp sp = g.createChart (y, xStarting, xStep, yThreshold);
            Color col = CColor.parseXmlColor (color).getRGBColor ();
            sp.setGraphColor (new Color (col.getRed (), col.getGreen (), col.getBlue (), (int) (255f * alpha + 0.5)));
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
    * Returns String XML representation of the created histogram of the given data array, with the slider drawn.
    * pattern contains pattern xml-string or can be null, if pattern must not be used.
    */
    public static String createDiapHistogram (double[] y, String pattern) {
        try {
            MultiGraph g;
            // A null pattern gives a blank graph. A pattern that fails to parse makes the whole
            // call return null, unlike mergeGraphs, which falls back.
            if (pattern == null) {
                g = new MultiGraph ();
            } else {
                g = new MultiGraph (pattern, true);
            }
            g.createHistogram(y);
            // The slider flag is set after the histogram is filled, and it is part of the returned
            // XML.
            g.setDrawSlider (true);
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    public static String createHistogram (double[] y, Object pattern) {
        try {
            MultiGraph g;
            // Anything other than a String, including null, is treated as no pattern; a literal
            // null argument resolves to this overload, since it cannot match the int nBars one.
            if (pattern == null || !(pattern instanceof String)) {
                g = new MultiGraph ();
            } else {
                g = new MultiGraph ((String)pattern, true);
            }
            g.createHistogram (y);
            return g.toXmlString ();
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
    }

    /**
    * Colorizes the particles, for which distr data are given from the diapazon of MultiGraph.
    * Color of a concrete particle is accordingly to the distr value of the first point of that particle before mask.
    * Output image is ALWAYS in RGB8.
    */
    public static AImage colorParticles (AImage image, AImage mask, double[] distr, String graph) {
        // Both inputs are copied, so the caller's image and mask stay unchanged. The mask copy
        // serves only as scratch for the frame and contour steps.
        AImage result = image.copy();
        AImage bufImage = mask.copy();
        // Converting to RGB8 gives three byte channels, 0 to 2, that the fill loop writes.
        if (!result.getColorMode().equals ("RGB8")) {
            result = result.recolor("RGB8");
        }
        AImage buf;
        MultiGraph g = null;
        try {
            // The graph is parsed with the one-argument constructor. A parse failure returns null
            // before any pixel is written.
            g = new MultiGraph (graph);
        } catch (Exception ex) {
            ex.printStackTrace ();
            return null;
        }
        int[] contour;
        // xy is flat, with one (x, y) pair per particle, so len is half its length. For example,
        // length 6 means 3 particles. distr[i] belongs to particle i, so distr needs at least len
        // entries.
        int[] xy = AImageMeas.getParticlesXYMin (mask, 8, 0);
        Color color;
        int x, y, minX, minY, maxX, maxY, cnt, len = xy.length >>> 1;
        for (int i = 0; i < len; i++) {
            color = null;
            double[] diaps = g.sliderDiaps;
            // Ranges are half-open, diaps[k] ≤ v < diaps[k+1], and the first match wins. With
            // diaps {0, 5, 10}, a value of 5 takes sliderColors[1], while 10 or −1 matches nothing
            // and that particle keeps its original pixels.
            for (int k = 0; k < diaps.length - 1; k++) {
                if ((distr[i] >= diaps[k]) && (distr[i] < diaps[k + 1])) {
                    // Color(int) reads a packed RGB value; any alpha bits are dropped.
                    color = new Color (g.sliderColors[k]);
                    break;
                }
            }
            if (color != null) {
                x = xy[2 * i];
                y = xy[2 * i + 1];
                // buf holds the single particle reached from its starting point; its pixels that
                // equal 1 are the ones painted below.
                buf = AImageParticles.getParticleByPerimeterPoint (mask, x, y, 8, 0);
                // A 3×3 frame is set on the mask copy around the starting point, clamped at zero
                // on the top-left, before contour points are taken from that copy.
                bufImage.setFrame (Math.max (0, x - 1), Math.max (0, y - 1), 3, 3);
                contour = AImageParticles.getContourPoints (bufImage, 8, 1);
                // Min starts at an image size and max at zero, so the first contour point replaces
                // both. An empty contour leaves min above max, and the fill loops then do nothing.
                maxX = 0; maxY = 0;
                minX = bufImage.getWidth();
                minY = buf.getHeight();
                cnt = contour.length >>> 1;
                for (int k = 0; k < cnt; k++) {
                    minX = Math.min (contour[2 * k], minX);
                    minY = Math.min (contour[2 * k + 1], minY);
                    maxX = Math.max (contour[2 * k], maxX);
                    maxY = Math.max (contour[2 * k + 1], maxY);
                }
                for (x = minX; x <= maxX; x++) {
                    for (y = minY; y <= maxY; y++) {
                        if (buf.getPixel (0, x, y) == 1.) {
                            // The byte cast keeps the low 8 bits, so a red of 200 is passed as
                            // −56, with the same bit pattern.
                            result.setPixel (0, x, y, (byte)color.getRed ());
                            result.setPixel (1, x, y, (byte)color.getGreen ());
                            result.setPixel (2, x, y, (byte)color.getBlue ());
                        }
                    }
                }
            }
        }
        // Always the RGB8 copy, with matched particles filled and everything else as converted
        // from the input image.
        return result;
    }

}
