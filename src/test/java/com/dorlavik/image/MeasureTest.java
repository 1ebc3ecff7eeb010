package com.dorlavik.image;

// J18 through the stand-in core: Measure's areas, perimeters, projections, diameters, shape
// factors, intensities and summary table on a binary and a grey image the test draws, and the
// region rules.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.s7.S7SysEnv;

public class MeasureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ASysEnv env;
    private AImage binary;

    private static final int DATA = Measure.RESULT_DATA;

    @Before
    public void setUp() throws Exception {
        String lib = ASystem.getLibraryPath();
        env = new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", tmp.getRoot().getPath()});
        ASystem.setEnv(env);
        // in raster order: a 20x6 bar, a diagonal pair of pixels, a 4x4 square; pixels of 0.5 mm
        binary = new AImage(40, 30, "s1", "y:0");
        binary.fillRect(2, 2, 20, 6, 0, (byte)1);
        binary.setPixel(0, 10, 20, (byte)1);
        binary.setPixel(0, 11, 21, (byte)1);
        binary.fillRect(30, 20, 4, 4, 0, (byte)1);
        binary.setScale(0.5, AImage.Scale.MILLI_METER);
    }

    @After
    public void tearDown() {
        ASystem.removeEnv();
        env.dispose();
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
}
