package com.dorlavik.image;

// J18 through the stand-in core: Measure's areas, perimeters, projections, diameters, shape
// factors, intensities and summary table on a binary and a grey image the test draws, and the
// region rules; UIMeasure's lines and drawn contours; Compare's template and reports.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.zennovio.plugins.Compare;

import tornetro.lib.AException;
import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class MeasureTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();
    private AImage binary;

    private static final int DATA = Measure.RESULT_DATA;

    @Before
    public void setUp() throws Exception {
        // in raster order: a 20x6 bar, a diagonal pair of pixels, a 4x4 square; pixels of 0.5 mm
        binary = new AImage(40, 30, "s1", "y:0");
        binary.fillRect(2, 2, 20, 6, 0, (byte)1);
        binary.setPixel(0, 10, 20, (byte)1);
        binary.setPixel(0, 11, 21, (byte)1);
        binary.fillRect(30, 20, 4, 4, 0, (byte)1);
        binary.setScale(0.5, AImage.Scale.MILLI_METER);
    }

    private static float[] floats(Object o) {
        return (float[])o;
    }

    @Test
    public void measurementsOfABinaryAndAGreyImage() {
        assertArrayEquals(new float[] {30f, 0.5f, 4f}, floats(Measure.measureAreas(binary, 8, 0, DATA)), 1e-4f);
        assertEquals(4, floats(Measure.measureAreas(binary, 4, 0, DATA)).length);
        // contours through boundary pixel centres: 2*(19+5), there and back along a diagonal, 2*(3+3)
        assertArrayEquals(new float[] {24f, (float)Math.sqrt(2), 6f},
            floats(Measure.measurePerimeters(binary, 8, 0, DATA)), 1e-4f);
        // Feret: the bar is 6 across, 20.88 at most (its diagonal), (20+6)*2/pi on average
        float[] min = floats(Measure.measureProjections(binary, Measure.STATISTICS_MINIMUM, 8, 0, DATA));
        float[] max = floats(Measure.measureProjections(binary, Measure.STATISTICS_MAXIMUM, 8, 0, DATA));
        float[] avr = floats(Measure.measureProjections(binary, Measure.STATISTICS_AVERAGE, 8, 0, DATA));
        assertEquals(3f, min[0], 1e-4f);
        assertEquals(Math.sqrt(20 * 20 + 6 * 6) / 2, max[0], 0.01);
        assertEquals(26 * 2 / Math.PI / 2, avr[0], 0.01);
        assertEquals(4 * Math.sqrt(2) / 2, max[2], 1e-4);
        // mesh sizes: the bar passes turned by 45 degrees, (20 + 6) / sqrt 2; the pair upright
        assertArrayEquals(new float[] {(float)(26 / Math.sqrt(2) / 2), 1f, 2f},
            floats(Measure.measureMeshSizes(binary, 8, 0, DATA)), 1e-4f);
        // shape factors: the square is as long across its longest projection as along it
        assertEquals(1f, floats(Measure.measureShapeFactor(binary, 2, 8, 0, DATA))[2], 1e-4f);
        assertEquals(2 * Math.sqrt(Math.PI * 4) / 6, floats(Measure.measureShapeFactor(binary, 0, 8, 0, DATA))[2], 1e-4);
        assertEquals(4 * 30 / (Math.PI * avr[0] * avr[0]), floats(Measure.measureShapeFactor(binary, 1, 8, 0, DATA))[0], 1e-4);
        assertEquals(Math.PI * avr[0] / 24, floats(Measure.measureShapeFactor(binary, 3, 8, 0, DATA))[0], 1e-4);

        // diameters: across a square ring 10 pixels wide with walls of one pixel, internal chords
        // stop at the hole and external ones do not; for the convex bar both are its width
        AImage ring = new AImage(20, 20, "s1", "y:0");
        ring.fillRect(2, 2, 10, 10, 0, (byte)1);
        ring.fillRect(3, 3, 8, 8, 0, (byte)0);
        ring.setScale(0.5, AImage.Scale.MILLI_METER);
        assertEquals(5f, floats(Measure.measureDiameters(ring, 1, Measure.STATISTICS_MINIMUM, 8, 0, DATA))[0], 0.05f);
        float internal = floats(Measure.measureDiameters(ring, 0, Measure.STATISTICS_MINIMUM, 8, 0, DATA))[0];
        assertTrue("" + internal, internal < 2f);
        assertEquals(5f, floats(Measure.measureDiameters(ring, 0, Measure.STATISTICS_MAXIMUM, 8, 0, DATA))[0], 0.05f);
        assertEquals(3f, floats(Measure.measureDiameters(binary, 0, Measure.STATISTICS_MINIMUM, 8, 0, DATA))[0], 0.01f);
        assertEquals(3f, floats(Measure.measureDiameters(binary, 1, Measure.STATISTICS_MINIMUM, 8, 0, DATA))[0], 0.01f);

        // intensities: the bar is 100 in its top half and 150 in its bottom half, the square 200, the rest 10
        AImage grey = new AImage(40, 30, "s8", "y:10");
        grey.fillRect(2, 2, 20, 3, 0, (byte)100);
        grey.fillRect(2, 5, 20, 3, 0, (byte)150);
        grey.fillRect(30, 20, 4, 4, 0, (byte)200);
        assertArrayEquals(new int[] {100, 10, 200}, (int[])Measure.measureIntensities(grey, binary, "Y8", 0.5f, 8, 0, DATA));
        assertArrayEquals(new int[] {150, 10, 200}, (int[])Measure.measureIntensities(grey, binary, "Y8", 0.75f, 8, 0, DATA));

        String table = Measure.globalParameters(binary, 8, 0);
        assertTrue(table, table.startsWith("<html><table"));
        assertTrue(table, table.contains("<tr><td>Number of particles</td><td align=\"right\">3</td></tr>"));
        assertTrue(table, table.contains("<td>Fraction, %</td><td align=\"right\">11.5</td>"));
    }

    @Test
    public void regionOneTakesParticlesMeetingTheFrameTwoThoseInsideIt() {
        binary.setFrame(0, 0, 10, 10);
        assertArrayEquals(new float[] {30f}, floats(Measure.measureAreas(binary, 8, 1, DATA)), 1e-4f);
        assertEquals(0, floats(Measure.measureAreas(binary, 8, 2, DATA)).length);
        // the fraction is the frame's for regions 1 and 2, the image's for 0
        assertEquals(48 / 100.0, Measure.measureFraction(binary, 1), 1e-9);
        assertEquals(138 / 1200.0, Measure.measureFraction(binary, 0), 1e-9);
        binary.setFrame(0, 0, 30, 25);
        assertArrayEquals(new float[] {30f, 0.5f}, floats(Measure.measureAreas(binary, 8, 2, DATA)), 1e-4f);
    }

    @Test
    public void drawnContoursAndCompareReports() throws Exception {
        AImage image = new AImage(20, 20, "s8", "y:0");
        image.setScale(0.5, AImage.Scale.MILLI_METER);
        assertEquals(2.5f, UIMeasure.measureLineLength(image, "<image-line x1=\"0\" y1=\"0\" x2=\"3\" y2=\"4\"/>"), 1e-6f);
        // a closed 10x6 pixel rectangle, an open 7 pixel line (the one selected), a contour without points
        String xml = "<image-spline selected=\"1\">"
            + "<contour type=\"1\" closed=\"true\"><points>2,2 11,2 11,7 2,7</points></contour>"
            + "<contour type=\"1\" closed=\"false\"><points>1,15 7,15</points></contour>"
            + "<contour type=\"1\" closed=\"true\"><points></points></contour></image-spline>";
        Object[] separate = UIMeasure.drawParticles(image, xml, UIMeasure.UIMEASURE_DRAWPOLICY_SEPARATE);
        assertEquals(3, separate.length);
        assertEquals(28f, floats(Measure.measureAreas((AImage)separate[0], 8, 0, DATA))[0] * 4, 1e-4f);
        Object[] selected = UIMeasure.drawParticles(image, xml, UIMeasure.UIMEASURE_DRAWPOLICY_SELECTED);
        assertArrayEquals(new float[] {1.75f}, floats(Measure.measureAreas((AImage)selected[0], 8, 0, DATA)), 1e-4f);
        assertArrayEquals(new float[] {14f, 3f, Float.NaN}, UIMeasure.measureContourLengths(image, xml, 0.5), 1e-4f);
        // lengths in scale units like the areas, appended to what the accumulators held
        Object[] measured = UIMeasure.measureParticles(image, xml, true, new float[] {1f}, true, null,
            false, null, false, null, true, null, false, null, false, null, 8, false);
        assertArrayEquals(new float[] {1f, 14f, 3f, Float.NaN}, floats(measured[0]), 1e-4f);
        assertArrayEquals(new float[] {7f, 1.75f, Float.NaN}, floats(measured[1]), 1e-4f);
        assertArrayEquals(new float[] {3f, 0.5f, Float.NaN}, floats(measured[2]), 1e-4f);

        // the template keeps its scale unless one is given, and carries the names as properties
        AImage template = new AImage(4, 3, "s8", "y:7");
        template.setScale(2, AImage.Scale.MICRO_METER);
        Tools.saveToFile(template, tmp.getRoot().getPath() + "/t.img");
        AImage loaded = Compare.setTemplate("grain", "t.img", tmp.getRoot().getPath(), "classes", "meaning", 0.0, 0);
        assertEquals("2.0 8 grain classes", loaded.getScale().scale + " " + loaded.getScale().scaleUnit + " "
            + loaded.getProperty("ratioScaleName") + " " + loaded.getProperty("className"));
        assertEquals(3.0, Compare.setTemplate("grain", "t.img", tmp.getRoot().getPath() + "/", "c", "s", 3.0,
            AImage.Scale.MILLI_METER).getScale().scale, 0);
        // shares of the class total; rows of 0 and the empty semantics part are left out
        String report = Compare.buildReport("Grain", "a\nb\nc", new int[] {3, 1, 0}, "x", new int[] {0});
        assertTrue(report, report.contains("<td>a</td>\n      <td align=\"right\">3</td>\n      <td align=\"right\">75.0</td>"));
        assertTrue(report, report.contains("<td align=\"right\">25.0</td>") && !report.contains("<td>c</td>")
            && !report.contains("x"));
        try {
            Compare.buildReport("Grain", "a\nb", new int[] {3, 1, 0}, "x", new int[] {1});
            fail();
        } catch (AException e) {
            assertEquals("Illegal input parameters", e.getMessage());
        }
        String main = Compare.mainReport("All", new Object[] {report, null});
        assertTrue(main, main.startsWith("<html>\n<body>\n<h2>All</h2>\n") && main.indexOf("<html>", 1) < 0
            && main.contains("<h4>Grain</h4>"));
    }
}
