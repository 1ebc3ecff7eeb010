package com.dorlavik.image;

// J16 through the stand-in core: Particles keeps particles by area, by a measure in another scale
// unit and by connectivity and region, on a binary image the test draws.

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class ParticlesTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    private static int count(AImage image) {
        int n = 0;
        for (byte b : image.readComponent(0))
            n += b != 0 ? 1 : 0;
        return n;
    }

    @Test
    public void particlesAreKeptByAreaScaleUnitConnectivityAndRegion() throws Exception {
        // a 20x6 bar (120 pixels), a diagonal pair, a 4x4 square (16); pixels of 0.5 mm
        AImage image = new AImage(40, 30, "s1", "y:0");
        image.fillRect(2, 2, 20, 6, 0, (byte)1);
        image.setPixel(0, 10, 20, (byte)1);
        image.setPixel(0, 11, 21, (byte)1);
        image.fillRect(30, 20, 4, 4, 0, (byte)1);
        image.setScale(0.5, AImage.Scale.MILLI_METER);

        AImage largest = Particles.getLargestParticle(image, 8, 0);
        assertEquals(120, count(largest));
        assertEquals(1, largest.getPixel(0, 2, 2));
        // in sq cm the areas are 0.3, 0.005 and 0.04; the caller's image keeps its unit
        assertEquals(136, count(Particles.filterByAreaValue(image, Particles.RELATION_GREATER_THAN, 0.01f,
            AImage.Scale.CENTI_METER, 8, 0)));
        assertEquals(AImage.Scale.MILLI_METER, image.getScale().scaleUnit);
        // with connectivity 4 the diagonal pair is two particles of one pixel each
        assertEquals(2, count(Particles.filterByAreaValue(image, Particles.RELATION_LESS_THAN_OR_EQUAL_TO, 0.25f,
            AImage.Scale.MILLI_METER, 4, 0)));
        assertEquals(0, count(Particles.filterByAreaValue(image, Particles.RELATION_LESS_THAN_OR_EQUAL_TO, 0.25f,
            AImage.Scale.MILLI_METER, 8, 0)));
        // with a frame about the square, region 2 leaves only it to choose from
        image.setFrame(25, 15, 15, 15);
        AImage inFrame = Particles.getLargestParticle(image, 8, 2);
        assertEquals(16, count(inFrame));
        assertEquals(1, inFrame.getPixel(0, 30, 20));
    }
}
