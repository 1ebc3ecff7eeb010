package com.dorlavik.filters;

// J15 through the stand-in core: Blur's Gaussian blur, EdgeDetect's Sobel filter, Convolution's
// smoothing and Distorts' wind (which extends, turns and crops through the core) on images the test
// draws.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlavik.Convolution;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.s7.S7SysEnv;

public class BlurTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int at(AImage image, int x, int y) {
        return image.getPixel(0, x, y) & 0xFF;
    }

    @Test
    public void blurEdgesSmoothingAndWind() throws Exception {
        String lib = ASystem.getLibraryPath();
        ASysEnv env = new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", tmp.getRoot().getPath()});
        ASystem.setEnv(env);
        try {
            // grey 100 with one pixel of 250 at (8, 8)
            AImage dot = new AImage(17, 17, "s8", "y:100");
            dot.setPixel(0, 8, 8, (byte)250);
            AImage blurred = Blur.gaussianBlur(dot, 2f);
            assertEquals(100, at(blurred, 1, 1));
            assertTrue(at(blurred, 8, 8) < 250 && at(blurred, 8, 8) > at(blurred, 7, 8));
            assertEquals(at(blurred, 7, 8), at(blurred, 9, 8));
            assertEquals(at(blurred, 8, 7), at(blurred, 8, 9));
            assertTrue(at(blurred, 7, 8) > 100);

            // black left half, 200 from x = 4: the vertical Sobel filter (style 1) finds the step
            AImage step = new AImage(8, 5, "s8", "y:0");
            step.fillRect(4, 0, 4, 5, 0, (byte)200);
            AImage edges = EdgeDetect.sobel(step, 1, false);
            assertEquals(200, at(edges, 3, 2));
            assertEquals(200, at(edges, 4, 2));
            assertEquals(0, at(edges, 1, 2));
            AImage smooth = Convolution.Smooth(step, "1 1 1; 1 1 1; 1 1 1");
            assertEquals(0, at(smooth, 1, 2));
            assertEquals(67, at(smooth, 3, 2));
            assertEquals(200, at(smooth, 6, 2));

            AImage flat = new AImage(12, 9, "RGB8", "r:255 g:255 b:255");
            AImage wind = Distorts.wind(flat, 30f, (byte)0, 10, 5);
            assertEquals("12x9", wind.getWidth() + "x" + wind.getHeight());
            assertEquals(255, at(wind, 6, 4));
        } finally {
            ASystem.removeEnv();
            env.dispose();
        }
    }
}
