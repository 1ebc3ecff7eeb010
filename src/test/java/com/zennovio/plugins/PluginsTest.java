/*
 * Runs plugin functions as procedures of the core environment that the CoreFolder rule provides,
 * each looked up by its full method signature, given named arguments and read back through its
 * result value. The tests check regular-expression text results, images that the Graphics and Svg
 * helpers draw when no image is passed in, and the HTML report that Utils writes after scanning a
 * panel folder's cell file.
 */
package com.zennovio.plugins;

// J21: the drawing, text, SVG and XML helper plugins run as cell functions through the stand-in
// core, and their results are checked.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import tornetro.ASysProc;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.s7.CoreFolder;

public class PluginsTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    /**
     * args alternates name and value, so its length must be even or args[i + 1] runs past the end;
     * a value may be null, as the image arguments below are.
     */
    private Object call(String name, Object[] args) {
        ASysProc p = tmp.env.newProcedure(name);
        for (int i = 0; i < args.length; i += 2)
            p.setArg((String)args[i], args[i + 1]);
        p.exec();
        return p.getRes("result");
    }

    @Test
    public void helpersComputeTextImagesAndReports() throws Exception {
        // Text: regular expressions on a string
        assertEquals("a#b#c#", call("com.zennovio.plugins.Text.replaceAll(Object, String, String, boolean, boolean)",
            new Object[] {"input", "a1b22c333", "findWhat", "[0-9]+", "replaceWith", "#", "matchCase", Boolean.TRUE, "multiline", Boolean.FALSE}));
        // Matching ignores case here, so Y(\d)(\d) finds y33 in x22y33, and group 2 is the final
        // 3.
        assertEquals("3", call("com.zennovio.plugins.Text.find(Object, String, int, boolean, boolean, boolean)",
            new Object[] {"input", "x22y33", "findWhat", "Y(\\d)(\\d)", "groupIndex", Integer.valueOf(2), "matchCase", Boolean.FALSE,
                "multiline", Boolean.FALSE, "dotall", Boolean.FALSE}));

        // Graphics: a red disc of half the size, centred on a new 512 x 512 image
        AImage disc = (AImage)call("com.zennovio.plugins.Graphics.fillOval(AImage, String, float, float, float, float, int, int, int)",
            new Object[] {"image", null, "color", "<color r=\"255\" g=\"0\" b=\"0\"/>", "x", Float.valueOf(0), "y", Float.valueOf(0),
                "width", Float.valueOf(50), "height", Float.valueOf(50), "units", Integer.valueOf(0),
                "horizontalAlignment", Integer.valueOf(1), "verticalAlignment", Integer.valueOf(1)});
        // The disc is half of 512, so its diameter is 256 about (256, 256); (130, 130) lies inside
        // its bounding square 128..384 but about 178 pixels from the centre, beyond the radius
        // 128, so it holds no red.
        BufferedImage b = disc.getBufferedImage();
        assertEquals(0xffff0000, b.getRGB(256, 256));
        assertEquals(0, b.getRGB(130, 130) & 0xff0000); // outside the disc

        // Svg: an SVG document drawn into an image of the given size
        String svg = "<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
            + "<rect x=\"0\" y=\"0\" width=\"20\" height=\"30\" style=\"fill:rgb(0,0,255)\"/></svg>";
        BufferedImage s = ((AImage)call("com.zennovio.plugins.Svg.toImage(Object, int, int)",
            new Object[] {"svg", svg, "width", Integer.valueOf(40), "height", Integer.valueOf(30)})).getBufferedImage();
        // The rectangle covers only x 0 to 19, so (10, 15) is blue and (30, 15), outside it, must
        // read as opaque white.
        assertEquals(40, s.getWidth());
        assertEquals(0xff0000ff, s.getRGB(10, 15));
        assertEquals(0xffffffff, s.getRGB(30, 15));

        // Utils: the functions of a panel are listed, and an argument the procedure lacks is reported
        File panel = tmp.newFolder("panel");
        // The cell file holds one function in cell B1 that is given only the argument a, and the
        // report must name the function with its cell and also mention argument b.
        AFiles.saveFileFromString(new File(panel, ".cells.xml"), "UTF-8", "<?xml version=\"1.0\"?>\n<cells version=\"2.0-std\">"
            + "<B1><function name=\"tornetro.lib.ATools.pow\"><arg name=\"a\" class=\"Double\">2.0</arg>"
            + "<res name=\"result\" link=\"B1\"/></function></B1></cells>");
        File out = new File(tmp.getRoot(), "functions.html");
        call("com.zennovio.plugins.Utils.scanFunctionName(String, String)",
            new Object[] {"baseFolder", panel.getPath(), "outFile", out.getPath()});
        String html = AFiles.loadFileAsString(out);
        assertTrue(html, html.contains("tornetro.lib.ATools.pow, cell: B1") && html.contains("argument b"));
    }

    @Test
    public void intensityOnlyColourDrawsGrey() {
        AImage disc = (AImage)call("com.zennovio.plugins.Graphics.fillOval(AImage, String, float, float, float, float, int, int, int)",
            new Object[] {"image", null, "color", "<color y=\"200\"/>", "x", Float.valueOf(0), "y", Float.valueOf(0),
                "width", Float.valueOf(50), "height", Float.valueOf(50), "units", Integer.valueOf(0),
                "horizontalAlignment", Integer.valueOf(1), "verticalAlignment", Integer.valueOf(1)});
        // An intensity y of 200 must come out as 0xc8, which is 200, in each of red, green and
        // blue, and fully opaque.
        assertEquals(0xffc8c8c8, disc.getBufferedImage().getRGB(256, 256));
    }

    @Test
    public void scaledStringIsCentredByItsOwnFont() throws Exception {
        // A font 20 percent of 512 high, centred: the text is measured in that font, so it sits
        // around x 256.
        BufferedImage b = ((AImage)call("com.zennovio.plugins.Graphics.drawScaleString(AImage, String, String, String, float, float, float, int, int, int, double, double)",
            new Object[] {"image", null, "text", "MMMM", "color", "<color r=\"255\" g=\"0\" b=\"0\"/>", "fontFamily", "Dialog",
                "fontSize", Float.valueOf(20), "x", Float.valueOf(0), "y", Float.valueOf(0), "units", Integer.valueOf(0),
                "horizontalAlignment", Integer.valueOf(1), "verticalAlignment", Integer.valueOf(1),
                "scaleX", Double.valueOf(1), "scaleY", Double.valueOf(1)})).getBufferedImage();
        // left starts past the last column and right at -1, so right > 0 afterwards shows that red
        // was found; only exactly pure red counts, so blended edge pixels are left out of the
        // span.
        int left = b.getWidth(), right = -1;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if ((b.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        // The midpoint of the leftmost and rightmost red columns, taken by integer division, must
        // lie within 20 pixels of the centre column 256.
        assertTrue(left + ".." + right, right > 0 && Math.abs((left + right) / 2 - 256) < 20);
    }
}
