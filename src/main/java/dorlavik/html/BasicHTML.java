package dorlavik.html;

// The JDK's BasicHTML plus helpers that lay out an HTML string off screen: to an image of a given
// size (cell renderers) and to its preferred size (cell editors).

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.text.View;

public class BasicHTML extends javax.swing.plaf.basic.BasicHTML {

    /**
     * The HTML page laid out at w x h; larger content is scaled down to fit.
     */
    public static Image toImage(int w, int h, String html, URL base) {
        return toImage(w, h, html, base, true);
    }

    /**
     * A white w x h image of the HTML laid out at width w. With scaleDown, content that needs more
     * room (a wider minimum width, or more height at that width) is laid out larger and drawn
     * scaled down to fit (page thumbnails); otherwise what does not fit is clipped.
     */
    public static Image toImage(int w, int h, String html, URL base, boolean scaleDown) {
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            View view = makeView(html, base);
            int vw = w, vh = h;
            if (scaleDown) {
                // the narrowest width the content allows, then its height at that width
                view.setSize(w, h);
                int pw = Math.max(w, (int)Math.ceil(view.getMinimumSpan(View.X_AXIS)));
                view.setSize(pw, h);
                int ph = (int)Math.ceil(view.getPreferredSpan(View.Y_AXIS));
                double scale = Math.min((double)w / pw, (double)h / Math.max(ph, 1));
                if (scale < 1.0) {
                    vw = (int)Math.ceil(w / scale);
                    vh = (int)Math.ceil(h / scale);
                    g.scale(scale, scale);
                }
            }
            view.setSize(vw, vh);
            // The view paints only what lies inside the clip, so set one
            g.setClip(0, 0, vw, vh);
            view.paint(g, new java.awt.Rectangle(0, 0, vw, vh));
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Preferred width and height of the HTML.
     */
    public static Dimension toSize(String html, URL base) {
        View view = makeView(html, base);
        return new Dimension((int)Math.ceil(view.getPreferredSpan(View.X_AXIS)),
                             (int)Math.ceil(view.getPreferredSpan(View.Y_AXIS)));
    }

    private static View makeView(String html, URL base) {
        JComponent c = new JComponent() {};
        c.putClientProperty(documentBaseKey, base);
        return createHTMLView(c, html != null ? html : "");
    }
}
