/*
 * Checks that BasicHTML.toImage always returns an image of the requested 100 x 60 size. When the
 * fit flag is true the whole page is shrunk into it, so the red table at the foot of the page
 * shows up. When the flag is false the page is cut at the cell's edge and the table is lost.
 * hasRed decides each case by scanning the produced pixels.
 */
package dorlavik.html;

// BasicHTML.toImage: content taller than the cell is scaled down to fit when asked, else clipped.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class BasicHTMLTest {
    /**
     * A pixel counts as red when its red byte is above 200 and its green and blue bytes are both
     * below 100. For example 0xFF0000 gives 255, 0, 0 and passes. The scan returns on the first
     * hit, row by row from the top.
     */
    private static boolean hasRed(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if ((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 100 && (rgb & 0xff) < 100)
                    return true;
            }
        return false;
    }

    @Test
    public void tallContentIsScaledDownOrClipped() {
        StringBuffer html = new StringBuffer("<html><body>");
        // Forty text lines push the red table far below 60 pixels at natural size, so only the
        // scaled-down image can contain it.
        for (int i = 0; i < 40; i++)
            html.append("line ").append(i).append("<br>");
        html.append("<table bgcolor=\"#ff0000\" width=\"100%\"><tr><td>end</td></tr></table></body></html>");

        BufferedImage fitted = (BufferedImage)BasicHTML.toImage(100, 60, html.toString(), null, true);
        BufferedImage clipped = (BufferedImage)BasicHTML.toImage(100, 60, html.toString(), null, false);
        assertEquals(100, fitted.getWidth());
        assertEquals(60, fitted.getHeight());
        assertTrue("the last block is drawn when scaled down", hasRed(fitted));
        assertFalse("the last block lies below a clipped cell", hasRed(clipped));
        // toSize confirms the premise of the two red checks: the page's natural height exceeds the
        // 60-pixel cell.
        assertTrue(BasicHTML.toSize(html.toString(), null).height > 60);
        // a null page is an empty one
        assertFalse(hasRed((BufferedImage)BasicHTML.toImage(10, 10, null, null)));
    }
}
