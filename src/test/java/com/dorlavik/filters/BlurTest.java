package com.dorlavik.filters;

// J15 through the stand-in core: Blur's Gaussian blur, EdgeDetect's Sobel filter, Convolution's
// smoothing and Distorts' wind (which extends, turns and crops through the core) on images the test
// draws; Color's tables and shifts, emboss, a shadow cast by a shifted mask, Prewitt, sharpening.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import com.dorlavik.Convolution;

import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class BlurTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    private static int at(AImage image, int x, int y) {
        return image.getPixel(0, x, y) & 0xFF;
    }

    @Test
    public void blurEdgesSmoothingAndWind() throws Exception {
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
    }

    @Test
    public void coloursDistortsEdgesAndSharpening() throws Exception {
        AImage orange = new AImage(8, 5, "RGB8", "r:200 g:100 b:50");
        AImage pure = Color.puredColors(orange, true);
        assertEquals("200 0 0", at(pure, 1, 1) + " " + (pure.getPixel(1, 1, 1) & 0xFF) + " " + (pure.getPixel(2, 1, 1) & 0xFF));
        // red moves one pixel right, leaving black behind
        AImage shifted = Color.rainbowShift(orange, 1, 0, 0, 0, 0, 0);
        assertEquals(0, at(shifted, 0, 2));
        assertEquals(200, at(shifted, 1, 2));
        // 127.5 (1 + sin((200 / 127.5 - 1) pi)) for red; frequency 0 gives mid grey for blue
        AImage table = Color.madColorificRGB(orange, 1, 0, 1, 0, 0, 0);
        assertEquals(252, at(table, 0, 0));
        assertEquals(128, table.getPixel(2, 0, 0) & 0xFF);

        AImage step = new AImage(8, 5, "s8", "y:0");
        step.fillRect(4, 0, 4, 5, 0, (byte)200);
        // light from the left at 45 degrees: flat 255.9 sin 45, the step 1240 Lz / |(-800, 0, 2040)|
        AImage embossed = Distorts.emboss(step, 0f, 45f, 1f);
        assertEquals(180, at(embossed, 1, 2));
        assertEquals(102, at(embossed, 3, 2));
        // a mask at the right edge shifted by (1, 1) darkens what it newly covers, and nothing wraps round
        AImage mask = new AImage(8, 5, "s1", "y:0");
        mask.fillRect(5, 1, 3, 2, 0, (byte)1);
        AImage shadow = Distorts.shadow(new AImage(8, 5, "RGB8", "r:200 g:200 b:200"), mask, 45, 2, 1, 0.5);
        assertEquals(100, at(shadow, 6, 3));
        assertEquals(200, at(shadow, 5, 3));
        assertEquals(200, at(shadow, 0, 2));

        // the kernel's quarter turn weighs column x + 1 against column x - 1: |3 (0 - 200)| / 3
        AImage prewitt = EdgeDetect.prewittOperator(step, "Y", Convolution.Y_OPERATOR, Convolution.GRADIENT_MODULE, 1f);
        assertEquals("0 200 200 0", at(prewitt, 2, 2) + " " + at(prewitt, 3, 2) + " " + at(prewitt, 4, 2) + " " + at(prewitt, 5, 2));
        AImage sharp = Enhance.sharpen(step, "Y");
        assertEquals("0 255 200", at(sharp, 3, 2) + " " + at(sharp, 4, 2) + " " + at(sharp, 5, 2));
        // on an image narrower than the kernel a flat area stays flat
        assertEquals(100, at(Enhance.Unsharp(new AImage(6, 6, "s8", "y:100"), 1, 1, 0), 2, 2));
    }

    @Test
    public void channelsGreyShadowAndMotionBlurEdges() throws Exception {
        AImage orange = new AImage(8, 5, "RGB8", "r:200 g:100 b:50");
        // no channel: sharpening takes RGB, its documented default, and keeps a flat red
        assertEquals(200, at(Enhance.sharpen(orange, null), 3, 2));
        // an unknown channel filters no component, so all come from the source
        assertEquals(200, at(EdgeDetect.prewittOperator(orange, "", Convolution.X_OPERATOR, Convolution.GRADIENT_MODULE, 1f), 3, 2));
        // a grey image is darkened like a colour one, not inverted
        AImage mask = new AImage(8, 5, "s1", "y:0");
        mask.fillRect(5, 1, 3, 2, 0, (byte)1);
        assertEquals(100, at(Distorts.shadow(new AImage(8, 5, "s8", "y:200"), mask, 45, 2, 1, 0.5), 6, 3));
        // a trail at the left edge takes nothing from the right edge of the row above
        AImage right = new AImage(6, 3, "s8", "y:0");
        right.fillRect(5, 0, 1, 3, 0, (byte)200);
        assertEquals(0, at(Blur.linearMotionBlur(right, 2f, 0f, false), 0, 1));
    }
}
