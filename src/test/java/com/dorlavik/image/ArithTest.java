package com.dorlavik.image;

// J17 through the stand-in core: Arith's formula and table formula, the core's image arithmetic
// that AImage and Tools call, and Tools.copyWithinMask, on images the test draws.

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.s7.S7SysEnv;

public class ArithTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int at(AImage image, int x, int y) {
        return image.getPixel(0, x, y) & 0xFF;
    }

    @Test
    public void formulasAndImageArithmetic() throws Exception {
        String lib = ASystem.getLibraryPath();
        ASysEnv env = new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", tmp.getRoot().getPath()});
        ASystem.setEnv(env);
        try {
            AImage a = new AImage(4, 2, "s8", "y:200");
            a.setPixel(0, 0, 0, (byte)0);
            // b is half as wide, so formula resizes it to a's size first
            AImage b = new AImage(2, 1, "s8", "y:100");
            AImage f = Arith.formula(a, b, null, null, null, "(a + b) / 2");
            assertEquals("4x2", f.getWidth() + "x" + f.getHeight());
            assertEquals(50, at(f, 0, 0));
            assertEquals(150, at(f, 3, 1));
            assertEquals(55, at(Arith.filterByFormula(a, "255 - i"), 1, 0));

            AImage c = new AImage(4, 2, "s8", "y:100");
            assertEquals(255, at(a.sum(c), 1, 0));
            assertEquals(0, at(c.sub(a), 1, 0));
            assertEquals(100, at(c.subabs(a), 0, 0));
            // (1 a + 2 c + 0) / 4 and (a + 0) / (c - 100) with 0/0 as 7
            assertEquals(100, at(a.linear(c, 1, 2, 0, 4, false), 1, 0));
            assertEquals(7, at(a.div(c, 1, 0, -100, 7), 0, 0));
            assertEquals(255, at(a.div(c, 1, 0, -100, 7), 1, 0));
            assertEquals(78, at(a.mul(c, 255), 1, 0));
            assertEquals(141, at(a.geomMean(c), 1, 0));
            assertEquals(60, at(a.addConst(-140), 1, 0));

            // c's 2x1 corner laid into a at (1, 1) where the mask is set
            AImage mask = new AImage(2, 1, "s1", "y:0");
            mask.setPixel(0, 0, 0, (byte)1);
            AImage laid = Tools.copyWithinMask(a, new AImage(2, 1, "s8", "y:100"), mask, 1, 1);
            assertEquals(100, at(laid, 1, 1));
            assertEquals(200, at(laid, 2, 1));
            assertEquals(200, at(laid, 0, 1));
        } finally {
            ASystem.removeEnv();
            env.dispose();
        }
    }
}
