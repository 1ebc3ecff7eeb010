package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import dorlavik.cell.Cell;
import dorlavik.cell.renderer.XCRSvg;

/**
* <p>Class providing methods for rendering SVG formatted by Cell SubDiagram.</p>
*
*/
public class Svg implements APlugin {

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to a new image. The presentation is drawn relative to the initial
    * image size.
    *
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param width     the width of the desired image.
    * @param height    the height of the desired image.
    * @return          the newly made image.
    */
    public static AImage toImage(Object svg, int width, int height) {
        // Uses the system environment; otherwise identical to the env overload below.
        return toImage(ASystem.getEnv(), svg, width, height);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to a new image. The presentation is drawn relative to the initial
    * image size.
    *
    * @param env       work environment;
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param width     the width of the desired image.
    * @param height    the height of the desired image.
    * @return          the newly made image.
    */
    public static AImage toImage(
        ASysEnv env,
        Object svg,
        int width,
        int height)
    {
        // Both size-taking overloads share this sequence. The cell gets an XCRSvg renderer and is
        // prepared twice at the target size, and only then is it asked for its icon, so getIcon
        // must stay after both preparation calls.
        Cell cell = new Cell(svg);
        cell.cellRenderer = new XCRSvg();
        cell.cellRenderer.prepare1ms(cell, width, height);
        cell.cellRenderer.prepare(cell, width, height);
        Icon icon = cell.cellRenderer.getIcon();

        // BufferedImage throws IllegalArgumentException when width or height is zero or negative,
        // so the size must be positive. The ABGR type carries an alpha channel, which starts fully
        // transparent.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = (Graphics2D)bufferedImage.getGraphics();
        // These hints only change drawing quality, not the image size or type.
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Fills the whole area with opaque white first, so parts the diagram leaves unpainted come
        // out white instead of transparent.
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        // No component is passed. The icon is painted at the origin and covers the size it was
        // prepared for.
        icon.paintIcon(null, g, 0, 0);

        // Releases the graphics context, so all drawing must be finished before this line.
        g.dispose();
        return new AImage(env, bufferedImage);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image.
    * The presentation is drawn relative to the initial
    * image size.
    *
    * @param svg   diagram in SubDiagram format, usually a String.
    * @param image the image where the renderer's result (SVG) will be put.
    * @return      the image with the rendered diagram.
    */
    public static AImage toImage(Object svg, AImage image) {
        return toImage(ASystem.getEnv(), svg, image);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image.
    * The presentation is drawn relative to the initial
    * image size.
    *
    * @param env   work environment;
    * @param svg   diagram in SubDiagram format, usually a String.
    * @param image the image where the renderer's result (SVG) will be put.
    * @return      the image with the rendered diagram.
    */
    public static AImage toImage(ASysEnv env, Object svg, AImage image) {
        // Uses the whole image and ignores any frame, the same as calling with toFrame false.
        return toImage(env, svg, image, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image (or its frame), resizing it before
    * drawing to the desired image size.
    * Note: existing SVG elements in the image are <u>not</u> changed.
    * Note: you must set-up needed frame in the given <tt>image</tt>
    * (<tt>image.setFrame</tt>) before calling this method, if this frame
    * dimensions differ from whole image dimensions.
    *
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param image     the image where the renderer's result diagram will be put.
    * @param toFrame   if <tt>true</tt>, the renderer's result will be put into frame;
    *                  in other cases, the renderer's result will be put into all image
    *                  (its frame if will be ignored); data outside the frame will be unchanged.
    * @return          the image with the rendered diagram.
    */
    public static AImage toImage(Object svg, AImage image, boolean toFrame) {
        return toImage(ASystem.getEnv(), svg, image, toFrame);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image (or its frame), resizing it before
    * drawing to the desired image size.
    * Note: existing SVG elements in the image are <u>not</u> changed.
    * Note: you must set-up needed frame in the given <tt>image</tt>
    * (<tt>image.setFrame</tt>) before calling this method, if this frame
    * dimensions differ from whole image dimensions.
    *
    * @param env       work environment;
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param image     the image where the renderer's result diagram will be put.
    * @param toFrame   if <tt>true</tt>, the renderer's result will be put into frame;
    *                  in other cases, the renderer's result will be put into all image
    *                  (its frame if will be ignored); data outside the frame will be unchanged.
    * @return          the image with the rendered diagram.
    */
    public static AImage toImage(
        ASysEnv env,
        Object svg,
        AImage image,
        boolean toFrame)
    {
        int x, y, width, height;
        if (toFrame) {
            // The frame must be set on the image beforehand. Example: a frame with left 10, top
            // 20, width 100 and height 50 gives a 100 by 50 diagram painted with its corner at
            // (10, 20).
            AImage.Frame frame = image.getFrame();
            x = frame.left;
            y = frame.top;
            width = frame.width;
            height = frame.height;
        } else {
            x = y = 0;
            width = image.getWidth();
            height = image.getHeight();
        }
        return toImage(env, svg, image, x, y, width, height);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image (or its frame), resizing it before
    * drawing to the desired image size.
    * Note: existing SVG elements in the image are <u>not</u> changed.
    *
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param image     the image where the renderer's result diagram will be put.
    * @param x         x-coordinate of the drawn diagram on the image.
    * @param y         y-coordinate of the drawn diagram on the image.
    * @param width     width of the drawn diagram on the image.
    * @param height    height of the drawn diagram on the image.
    * @return          the image with the rendered diagram.
    */
    public static AImage toImage(
        Object svg,
        AImage image,
        int x, int y, int width, int height)
    {
        return toImage(ASystem.getEnv(), svg, image, x, y, width, height);
    }

    /**
    * Renders the given SVG presentation in the SubDiagram cell
    * to the given image (or its frame), resizing it before
    * drawing to the desired image size.
    * Note: existing SVG elements in the image are <u>not</u> changed.
    *
    * @param env       work environment;
    * @param svg       diagram in SubDiagram format, usually a String.
    * @param image     the image where the renderer's result diagram will be put.
    * @param x         x-coordinate of the drawn diagram on the image.
    * @param y         y-coordinate of the drawn diagram on the image.
    * @param width     width of the drawn diagram on the image.
    * @param height    height of the drawn diagram on the image.
    * @return          the image with the rendered diagram.
    */
    public static AImage toImage(
        ASysEnv env,
        Object svg,
        AImage image,
        int x, int y, int width, int height)
    {
        Cell cell = new Cell(svg);
        cell.cellRenderer = new XCRSvg();
        cell.cellRenderer.prepare1ms(cell, width, height);
        cell.cellRenderer.prepare(cell, width, height);
        Icon icon = cell.cellRenderer.getIcon();

        // Draws on the image's own buffer with no background fill, so pixels the diagram leaves
        // untouched keep their previous values.
        BufferedImage bufferedImage = image.getBufferedImage(env);
        Graphics2D g = (Graphics2D)bufferedImage.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The offset only moves the diagram. Its size was fixed by the preparation calls above, so
        // x and y do not rescale it.
        icon.paintIcon(null, g, x, y);

        g.dispose();
        // The returned image wraps the buffer obtained above.
        return new AImage(env, bufferedImage);
    }
}
