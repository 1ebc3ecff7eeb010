/*
 * Draws text, shapes, gradients, shadowed text and a measuring ruler onto raster images through
 * static methods, each taking an AImage and returning a new AImage around the drawn buffer. Most
 * drawing methods follow one path: take the input's BufferedImage, or a fresh 512×512 ARGB canvas
 * when the input is null, open a Graphics2D, parse colours with CColor.parseXmlColor, convert
 * sizes with getPixelSize, place the item with one of the two getPosition overloads, draw, then
 * dispose the context. Sizes and offsets are given either as percentages of the canvas or as
 * pixels. Placement combines those offsets with left/center/right and top/middle/bottom alignment
 * codes. drawScale works apart from this path: it appends a ruler strip below an image that
 * carries a measurable scale.
 */
package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

import com.dorlavik.component.CColor;
import com.dorlavik.filters.Distorts;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Holds only static members and no instance state, so each call works on the buffer it is given or
 * on one it creates.
 */
public class Graphics implements APlugin {
    /**
     * Unit codes for getPixelSize: PERCENT_SIZE reads a value as a percentage of the canvas
     * dimension and PIXELS_SIZE as a pixel count; any other code yields the fixed size 12.
     */
    private static final int PERCENT_SIZE = 0;
    private static final int PIXELS_SIZE = 1;
    /**
     * Horizontal alignment codes shared by both getPosition overloads; a code outside 0 to 2
     * leaves x at the converted offset.
     */
    private static final int HORIZONTAL_ALIGN_LEFT = 0;
    private static final int HORIZONTAL_ALIGN_CENTER = 1;
    private static final int HORIZONTAL_ALIGN_RIGHT = 2;
    /**
     * Vertical alignment codes; a code outside 0 to 2 leaves y at the converted offset.
     */
    private static final int VERTICAL_ALIGN_TOP = 0;
    private static final int VERTICAL_ALIGN_MIDDLE = 1;
    private static final int VERTICAL_ALIGN_BOTTOM = 2;
    /**
     * Height in pixels of the ruler strip that drawScale appends at magnification 1; larger
     * magnifications multiply it.
     */
    public static final int SCALE_RULER_HEIGHT = 16;


    /**
     * Converts a size to pixels. Percentages are rounded and clamped to 0..maxSize, so 25 on a 512
     * canvas gives 128 and 150 gives 512. Pixel values are only rounded and may be negative or
     * exceed the canvas.
     */
    private static int getPixelSize(float size, int units,int maxSize) {
        switch (units) {
            case PERCENT_SIZE:
                final int buf = Math.round(maxSize*size/100f);
                return Math.max(0, Math.min(buf, maxSize));

            case PIXELS_SIZE:
                return Math.round(size);

        }
        // Reached for any unrecognised unit code, whatever size was passed.
        return 12;
    }

    /**
     * Places a box of the given pixel size: the offset is converted first, then alignment adds to
     * it. Left and top add the margin. Center and middle add half the free space and ignore the
     * margin. Right and bottom put the far edge margin pixels inside the canvas. Example: canvas
     * width 512, box 100, margin 5, offset 0 and right alignment give x = 512 - 100 - 5 = 407.
     */
    private static
        Point getPosition(float dx, float dy, int units, int horizontalAlignment, int verticalAlignment, int maxWidth, int maxHeight, Graphics2D g2D, float width, float height, int marginX, int marginY) {
        int x = getPixelSize(dx, units, maxWidth);
        int y = getPixelSize(dy, units, maxHeight);
        switch (horizontalAlignment) {
            case HORIZONTAL_ALIGN_LEFT:
                x += marginX;
                break;
            case HORIZONTAL_ALIGN_CENTER:
                // The converted offset still applies, so a nonzero dx shifts a centred box away
                // from the centre.
                x += Math.round((maxWidth-width)/2f);
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                // The cast truncates the float sum toward zero rather than rounding it.
                x = (int)(x + (maxWidth-width - marginX));
                break;
        }

        switch (verticalAlignment) {
            case VERTICAL_ALIGN_TOP:
                y += marginY;
                break;
            case VERTICAL_ALIGN_MIDDLE:
                y += Math.round((maxHeight-height)/2f);
                break;
            case VERTICAL_ALIGN_BOTTOM:
                y = (int)(y + (maxHeight-height - marginY));
                break;
        }

        return new Point(x, y);
    }

    /**
     * Places text. Unlike the box overload, it measures the string with the context's current font
     * and applies no margins. It returns a baseline point for drawString rather than a top-left
     * corner.
     */
    private static
        Point getPosition(float dx, float dy, int units, int horizontalAlignment, int verticalAlignment, int maxWidth, int maxHeight, Graphics2D g2D, String text) {
        int x = getPixelSize(dx, units, maxWidth);
        int y = getPixelSize(dy, units, maxHeight);
        final Font font = g2D.getFont();
        // The caller must set the font before this call, since the bounds come from g2D.getFont().
        Rectangle2D tr = font.getStringBounds(text, g2D.getFontRenderContext());

        switch (horizontalAlignment) {
            case HORIZONTAL_ALIGN_LEFT: break;
            case HORIZONTAL_ALIGN_CENTER:
                x += (int)Math.round((maxWidth-tr.getWidth())/2f);
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                x = (int)(x + (maxWidth-tr.getWidth()));
                break;
        }

        switch (verticalAlignment) {
            case VERTICAL_ALIGN_TOP:
                // String bounds have a negative y equal to the ascent above the baseline, so
                // subtracting it moves the baseline down until the glyph tops sit at the offset.
                y = (int)(y - tr.getY()); break;
            case VERTICAL_ALIGN_MIDDLE:
                // Centres the bounds vertically, then shifts from the top edge to the baseline as
                // in the top case. Example: canvas 512 and bounds of height 40 with y -30 give 236
                // + 30 = 266.
                y = (int)(y + ((int)Math.round((maxHeight-tr.getHeight())/2f) - tr.getY()));
                break;
            case VERTICAL_ALIGN_BOTTOM:
                // Puts the bottom of the bounds on the canvas edge: with canvas 512, height 40 and
                // y -30, the baseline lands at 502.
                y = (int)(y + (maxHeight-tr.getHeight() - tr.getY()));
                break;
        }
        return new Point(x, y);
    }

    /**
     * Draws one line of text in the parsed colour with a plain font of the given family. In
     * percent units the font size is a share of the canvas height, and the same unit code governs
     * the offsets.
     */
    public static AImage drawString(final AImage image,
        String text, String color, String fontFamily, float fontSize,
        float x, float y, int units,
        int horizontalAlignment, int verticalAlignment)
    {
        BufferedImage buf;
        // With no input image, a fresh 512×512 fully transparent ARGB canvas is drawn on instead.
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints
                .VALUE_RENDER_QUALITY);
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints
                .VALUE_TEXT_ANTIALIAS_ON);

        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());

        // The font must be set before getPosition, which measures the text with it.
        g2D.setFont(new Font(fontFamily, Font.PLAIN, getPixelSize(fontSize, units, buf.getHeight())));
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, text);
        g2D.drawString(text, p.x, p.y);
        // Disposing releases the context; the drawn pixels stay in buf, which the returned AImage
        // wraps.
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Outlines a rectangle whose size and offsets share one unit code; box placement uses a
     * 5-pixel margin.
     */
    public static AImage drawRect(final AImage image, String color, float x, float y, float width, float height, int units,
                                  int horizontalAlignment, int verticalAlignment){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        // As with AWT outlines, the stroke covers w+1 by h+1 pixels.
        g2D.drawRect(p.x, p.y, w, h);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Uses the same placement as drawRect; raised chooses whether the AWT 3D border looks lifted
     * or sunken.
     */
    public static AImage draw3DRect(final AImage image, String color, float x, float y, float width, float height, int units,
                                    int horizontalAlignment, int verticalAlignment, boolean raised) {
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.draw3DRect(p.x, p.y, w, h, raised);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Clears a placed rectangle instead of drawing in a given colour. It uses the context's
     * background colour, which this method does not set.
     */
    public static AImage clearRect(final AImage image, float x, float y, float width, float height, int units,
                                   int horizontalAlignment, int verticalAlignment){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.clearRect(p.x, p.y, w, h);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Strokes an arc of the ellipse fitted into the placed box. startAngle and arcAngle are in
     * degrees, as AWT drawArc takes them, with positive values running counterclockwise.
     */
    public static AImage drawArc(final AImage image, String color, float x, float y, float width, float height, int units,
                                 int horizontalAlignment, int verticalAlignment, int startAngle, int arcAngle){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        // Antialiasing is switched on for curved shapes here and in the fill, round-rect, oval and
        // polygon methods, but not for drawRect, draw3DRect or clearRect.
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.drawArc(p.x, p.y, w, h, startAngle, arcAngle);
        g2D.dispose();
        return new AImage(buf);
    }

    /**
     * Fills the pie-shaped sector that drawArc would outline, using the same box placement and
     * angles.
     */
    public static AImage fillArc(final AImage image, String color, float x, float y, float width, float height, int units,
                                 int horizontalAlignment, int verticalAlignment, int startAngle, int arcAngle){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.fillArc(p.x, p.y, w, h, startAngle, arcAngle);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Outlines a rounded rectangle. arcWidth and arcHeight are plain pixel diameters of the corner
     * arcs and are not converted by the unit code.
     */
    public static AImage drawRoundRect(final AImage image, String color, float x, float y, float width, float height, int units,
                                       int horizontalAlignment, int verticalAlignment, int arcWidth, int arcHeight){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.drawRoundRect(p.x, p.y, w, h, arcWidth, arcHeight);       
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Filled counterpart of drawRoundRect, with identical placement and corner arcs.
     */
    public static AImage fillRoundRect(final AImage image, String color, float x, float y, float width, float height, int units,
                                       int horizontalAlignment, int verticalAlignment, int arcWidth, int arcHeight){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.fillRoundRect(p.x, p.y, w, h, arcWidth, arcHeight);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Outlines the ellipse inscribed in the placed box.
     */
    public static AImage drawOval(final AImage image, String color, float x, float y, float width, float height, int units,
                                  int horizontalAlignment, int verticalAlignment){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.drawOval(p.x, p.y, w, h);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Fills the ellipse inscribed in the placed box.
     */
    public static AImage fillOval(final AImage image, String color, float x, float y, float width, float height, int units,
                                  int horizontalAlignment, int verticalAlignment){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.fillOval(p.x, p.y, w, h);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Copies the placed w×h region within the same image, moving it by dx and dy. The shift is
     * always in pixels, whatever the unit code.
     */
    public static AImage copyArea(final AImage image, float x, float y, float width, float height, int units, int horizontalAlignment, int verticalAlignment, int dx, int dy){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 5, 5);
        g2D.copyArea(p.x, p.y, w, h, dx, dy);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Outlines a closed polygon from raw pixel coordinates, with no unit conversion or alignment.
     */
    public static AImage drawPoligon(final AImage image, String color, int[] xPoints, int[] yPoints){
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Only as many vertices as the shorter array holds are used, so unmatched trailing
        // coordinates are ignored.
        g2D.drawPolygon(xPoints, yPoints, Math.min(xPoints.length, yPoints.length));
        g2D.dispose();
        return new AImage(buf);
    }

    /**
     * Fills the placed box with a two-colour linear gradient that starts at the box's top-left
     * corner; type picks the end point. Margins are zero, so edge alignment puts the box flush
     * against the canvas.
     */
    public static AImage drawGradient(final AImage image, float x1, float y1,  String color1, float width, float height,
                                      String color2, int units, int horizontalAlignment, int verticalAlignment,
                                      int type) {
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final int w = getPixelSize(width, units, buf.getWidth());
        final int h = getPixelSize(height, units, buf.getHeight());
        final Point p = getPosition(x1, y1, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, w, h, 0, 0);

        int x2 = p.x;
        int y2 = p.y;
        
        // Case 0 falls through into case 1, adding both w and h for a diagonal to the bottom-right
        // corner. Case 1 ends at the bottom-left for a vertical gradient and case 2 at the
        // top-right for a horizontal one. Other values leave the end point on the start point.
        switch (type) {
            case 0:
                x2 += w;
            case 1:
                y2 += h;
                break;
            case 2:
                x2 += w;
                break;
        }

        g2D.setPaint(new GradientPaint(p.x, p.y, CColor.parseXmlColor(color1).getRGBColor(),
                x2, y2, CColor.parseXmlColor(color2).getRGBColor()));
        g2D.fillRect(p.x, p.y, w, h);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Draws text with a font stretched by scaleX and scaleY; a scale of 2 by 1 doubles glyph width
     * at the same height.
     */
    public static AImage drawScaleString(final AImage image, String text, String color, String fontFamily, float fontSize,
                                    float x, float y, int units,
                                    int horizontalAlignment, int verticalAlignment, double scaleX, double scaleY) {
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        Font testFont = new Font(fontFamily, Font.PLAIN, getPixelSize(fontSize, units, buf.getHeight()));
        final AffineTransform at = new AffineTransform();
        // setToScale replaces the identity with a pure scale, so the derived font carries no other
        // transform.
        at.setToScale(scaleX, scaleY);
        testFont = testFont.deriveFont(at);

        g2D.setFont(testFont);
        // Positioning happens after the font is derived and set, so getPosition measures with the
        // transformed font.
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, text);
        g2D.drawString(text, p.x, p.y);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Draws text with a font rotated by angle degrees, converted to radians for AffineTransform.
     * The string is placed from the derived font's bounds.
     */
    public static AImage drawRotateString(final AImage image, String text, String color, String fontFamily, float fontSize,
                                    float x, float y, int units,
                                    int horizontalAlignment, int verticalAlignment, double angle) {
        BufferedImage buf;
        if (image == null) {
            buf = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        } else  {
            buf = image.getBufferedImage();
        }        
        final Graphics2D g2D = (Graphics2D)buf.getGraphics();
        final CColor c = CColor.parseXmlColor(color);
        g2D.setColor(c.getRGBColor());
        Font testFont = new Font(fontFamily, Font.PLAIN, getPixelSize(fontSize, units, buf.getHeight()));
        final AffineTransform at = new AffineTransform();
        at.setToRotation(Math.toRadians(angle));
        testFont = testFont.deriveFont(at);
        g2D.setFont(testFont);
        final Point p = getPosition(x, y, units, horizontalAlignment, verticalAlignment, buf.getWidth(), buf.getHeight(), g2D, text);
        g2D.drawString(text, p.x, p.y);
        g2D.dispose();
        return new AImage(buf);
    }


    /**
     * Draws text with a drop shadow. A mask of the text is built on a separate image of the
     * input's size, then the text is drawn on the input itself. Both go to Distorts.shadow with
     * the angle, size, blur and alfa parameters. The input must be non-null, because its
     * dimensions are read before any drawing.
     */
    public static AImage drawShadowString(final AImage image, String text, String color, String fontFamily, float fontSize,
                                    float x, float y, int units,
                                    int horizontalAlignment, int verticalAlignment, double angle, double size,
                                    int blur, double alfa) {
        final int h = image.getHeight();
        final int w = image.getWidth();
        final CColor c = CColor.parseXmlColor(color);
        // Colours are compared by packed ARGB value, so only exact opaque white counts as white.
        boolean isWhite = c.getRGBColor().getRGB() == Color.white.getRGB();
        AImage buf;
        // the mask background is the opposite of the text colour
        if (isWhite) {
            buf = new AImage(w, h, "RGB8", "y:0");
        } else {
            buf = new AImage(w, h, "RGB8", "y:255");
        }
        // The mask text uses the same arguments and canvas size as the final text, so its pixels
        // line up with the text drawn on the input.
        buf = drawString(buf, text, color, fontFamily, fontSize, x, y, units, horizontalAlignment, verticalAlignment);
        if (isWhite) {
            // The mask is converted with AImageTools.toBinary. White text uses a different first
            // range than other colours, matching the background chosen above.
            buf = AImageTools.toBinary(buf, 255,256,0,256,0,256,0,256,0,256,0,256,0,256,0,256,0,256);

        } else {
            buf = AImageTools.toBinary(buf, 0,255,0,256,0,256,0,256,0,256,0,256,0,256,0,256,0,256);
        }
        // The input image is drawn on only here, after the mask is complete.
        return Distorts.shadow(drawString(
                image, text, color, fontFamily, fontSize, x, y, units, horizontalAlignment, verticalAlignment), buf, angle, size, blur, alfa);
    }


    /**
     * Base font for the ruler label; drawScale scales its size by magnScaleHeight.
     */
    private static Font def_font = new Font("Default", Font.PLAIN, 12);
    /**
     * Alternating fills for ruler segments: even-indexed segments use COLOR_EVEN and odd-indexed
     * ones COLOR_ODD.
     */
    private static Color COLOR_ODD = new Color(128,128,128);
    private static Color COLOR_EVEN = new Color(255,255,255);

    // nearest power of ten not less than |a|, keeping the sign
    private static double top10(double a) {
        // Walks powers of ten from 1.0 up or down; NaN is returned as is.
        if (Double.isNaN(a))
            return a;
        final boolean sign = a < 0.0;
        if (sign) a = -a;
        // Magnitudes below the smallest float or above the largest float are pinned to fixed
        // limits with the sign restored, which keeps the loop bounded.
        if (a < Float.MIN_VALUE)
            return sign ? -1e-45 : 1e-45;
        if (a > Float.MAX_VALUE)
            return sign ? -1E38 : 1E38;
        // Above 1, the loop multiplies by 10 until the power reaches a, so 350 gives 1000. At or
        // below 1, it divides by 10 until the power drops under a and then steps back once, so
        // 0.03 gives 0.1 and 1.0 gives 1.0.
        boolean log = a > 1.0;
        double result = 1.0;
        int count = 0;
        final int MAX_CALLS = 5000;
        while (true) {
            if (log) {
                result *= 10.0;
                if (result < a)
                    count++;
                else
                    return sign ? -result : result;
            } else {
                result *= 0.1;
                if (result < a) {
                    result *= 10.0;
                    return sign ? -result : result;
                } else
                    count++;
            }
            // Guards against a loop that never meets its exit condition; count tracks the steps
            // taken.
            if (count >= MAX_CALLS)
                throw new InternalError("drawScale: infinite step");
        }
    }

    /**
     * Integer a*b/c rounded to nearest by adding half the divisor first: cpuScale(500, 98, 100) =
     * (49000 + 50) / 100 = 490. The product a*b must fit in an int.
     */
    private static int cpuScale(int a, int b, int c) {
        return (a * b + c / 2) / c; // rounding
    }

    /**
     * Strict greater-than with a 1e-5 tolerance, so values within the tolerance do not count as
     * larger.
     */
    private static boolean rcmp(double r1, double r2) {
        return r1 > r2 + 1E-5;
    }

    /**
     * Equality within 1e-5, used to recognise interval values computed in floating point.
     */
    private static boolean requ(double r1, double r2) {
        return Math.abs(r1 - r2) < 1E-5;
    }


    /**
     * Returns a copy of the image with a ruler strip appended below it, or the input itself when
     * it has no measurable scale. magnScaleValue multiplies the per-pixel scale. magnScaleHeight
     * multiplies the strip height, font size and line thickness.
     */
    public static AImage drawScale(final AImage image, double magnScaleValue, double magnScaleHeight)
    {
        final AImage.Scale scale = image.getScale();
        if (scale == null || !scale.measurable()) {
            return image;
        }

        final int imgHeight = image.getHeight();
        final int imgWidth = image.getWidth();


        // Clamped to at least 1 so the strip is never shorter than SCALE_RULER_HEIGHT and the
        // ruler lines are at least one pixel thick.
        if (magnScaleHeight < 1.0)
            magnScaleHeight = 1.0;

        final int hScale = (int)Math.round(magnScaleHeight*SCALE_RULER_HEIGHT);

        final String sScaleUnit = AImage.Scale.scaleUnitToString(scale.scaleUnit);
        // The new canvas keeps the input width and adds hScale rows; the input is copied unchanged
        // at the top.
        final BufferedImage result = new BufferedImage(
            image.getWidth(), imgHeight + hScale, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2D = (Graphics2D)result.getGraphics();
        final FontRenderContext frc = g2D.getFontRenderContext();

        g2D.drawImage(image.getBufferedImage(), 0, 0, null);


        // The ruler font uses def_font's face and style at 12 × magnScaleHeight, rounded.
        final Font font = new Font(def_font.getFontName(), def_font.getStyle(), (int)Math.round(magnScaleHeight * def_font.getSize()));
        g2D.setFont(font);
        final Rectangle2D trScaleUnit = font.getStringBounds(sScaleUnit, frc);
        final int wScaleUnit = (int)Math.round(trScaleUnit.getWidth());
        // Usable ruler length in pixels: 98 percent of the width, less room for the unit text and
        // the wider of two sample number labels. This keeps the value label on the right clear of
        // the bars. Example: width 500 gives 490; with unit text 15 wide and a label 45 wide, sx
        // is 430.
        final int sx = cpuScale(imgWidth, 98, 100) - wScaleUnit
            - Math.max(
                (int)Math.round(font.getStringBounds("9.9E-99 ", frc).getWidth()),
                (int)Math.round(font.getStringBounds("0.9999 ", frc).getWidth()));
        final double dScale = scale.scale * magnScaleValue;
        // The interval is the power of ten at or above one tenth of the ruler's measured length.
        // Example: sx 430 and dScale 0.5 give top10(429 × 0.1 × 0.5) = top10(21.45) = 100.
        final double intrv = top10((sx - 1) * 0.1 * dScale);
        byte tMode = 1;
        byte digits = 0;
        // Intervals strictly between 0.001 and 10000 use the plain label format (tMode 0): two
        // decimals for 0.01, one for 0.1 and none otherwise. Anything else keeps tMode 1.
        if (rcmp(intrv, 0.001) && rcmp(10000.0, intrv)) {
            if (requ(intrv, 0.01))
                digits = 2;
            else if (requ(intrv, 0.1))
                digits = 1;
            tMode = 0;
        }
        // Pixels per interval: 100 / 0.5 = 200 in the running example.
        final double intpx = intrv / dScale;
        // The segment count comes from ATools.median applied to the number of whole intervals in
        // sx (430 / 200 = 2 here) and the bounds 1 and 9.
        final int intnum = ATools.median((int)(sx / intpx), 1, 9);
        // Full ruler length in pixels, intnum × intpx; two segments of 200 give 400.
        final int ssx = (int)Math.round(intnum * intpx);
        g2D.setColor(Color.white);

        // Paints the strip white before the bars, covering the transparent rows of the new canvas.
        g2D.fillRect(0, imgHeight, imgWidth, hScale);

        // The ruler starts one percent in from the left edge; a width of 500 gives cpuScale(500,
        // 1, 100) = 5.
        final int xx1 = cpuScale(imgWidth, 1, 100);
        int x1 = xx1;
        int x2 = xx1 + ssx;
        // Rows for the tick tops, the bar's upper edge and its lower edge; with hScale 16 they sit
        // 5, 8 and 11 rows below the image.
        final int y1 = imgHeight + hScale / 3;
        final int y2 = imgHeight + hScale / 2;
        final int y3 = imgHeight + cpuScale(hScale,2,3);
        g2D.setColor(Color.black);
        // Black line along the top of the bar band, magnScaleHeight thick, spanning the full ruler
        // length.
        g2D.fillRect(x1, y2 - (int)Math.round(magnScaleHeight), (x2 - x1), (int)Math.round(magnScaleHeight));

        // The bottom line extends by one line thickness to join the closing tick drawn at x2.
        g2D.fillRect(x1, y3, (x2 - x1 + (int)Math.round(magnScaleHeight)), (int)Math.round(magnScaleHeight));

        // cross black
        g2D.fillRect(x2, y1, (int)Math.round(magnScaleHeight), y3 - y1);

        // x accumulates interval widths as a double, and each segment end is rounded from it, so
        // rounding errors do not build up across segments.
        double x = 0.0;
        for (int k = 0; k < intnum; k++) {
            // high black
            g2D.setColor(Color.black);
            // At thickness 1 a line is also drawn for each tick; the fillRect below draws the tick
            // at every thickness.
            if (magnScaleHeight <= 1.0) g2D.drawLine(x1, y1, x1, y3);

            g2D.fillRect(x1, y1, (int)Math.round(magnScaleHeight), y3 - y1);

            // filling the part of a ruler
            x += intpx;
            x2 = xx1 + (int)Math.round(x);
            g2D.setColor((k % 2 == 1) ? COLOR_ODD : COLOR_EVEN);
            // The segment fill starts after the tick's width so it does not paint over the tick.
            x1 += (int)Math.round(magnScaleHeight);
            g2D.fillRect(x1, y2, x2 - x1, y3 - y2);
            // The next tick starts where this segment ended.
            x1 = x2;
        }
        // The label shows the total length intnum × intrv (200 in the example), formatted by tMode
        // and digits, followed by the unit text.
        String st = (tMode == 0) ?
            ATools.toS(intnum * intrv, digits) :
            ATools.toS(intnum * intrv, digits, true);
        st = st + ' ' + sScaleUnit;
        g2D.setColor(Color.black);
        final Rectangle2D tr = font.getStringBounds(st, frc);
        // Right-aligned one percent from the right edge and centred vertically in the strip;
        // subtracting the bounds' negative y turns the top position into a baseline.
        g2D.drawString(st, imgWidth - cpuScale(imgWidth, 1, 100) - (int)Math.round(tr.getWidth()),
            imgHeight + (int)Math.round((hScale - tr.getHeight()) / 2.0 - tr.getY()));

        g2D.dispose();
        final AImage buf = new AImage(result);
        // The appended strip leaves the stored scale unchanged; the result reuses the input's
        // scale object.
        buf.setScale(scale);
        return buf;

    }



}
