/*
 * Draws an AImage into a java.awt Graphics at a given scale, rendering only the visible rectangle
 * of the scaled image into an int pixel buffer that is then turned into a BufferedImage.
 * makeBufferedImage renders straight at the target scale; draw either uses that path or, for
 * unproportional non-smooth upscaling, renders the covered source pixels unscaled and lets
 * drawImage stretch them. draw reuses one growing pixel buffer held by the instance, which is why
 * it is synchronized, and it can print per-stage timings.
 */
package tornetro.lib;

import tornetro.ARendererBGRA;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class AImageDrawing extends ATools {
    public static int debugLevel = 0; // 0 = no debugging; 1 = debugging
    public static AImageDrawing globalInstance = new AImageDrawing();


    public int assumedImageFragmentSize = 1 << 16;
    /**
     * Pixel buffer shared by successive draw calls on this instance; it is only replaced when too
     * small, growing to at least assumedImageFragmentSize (65536) entries.
     */
    private int[] rgbBuff;

    public AImageDrawing() {
    }

    public static BufferedImage makeBufferedImage(AImage image, int scaledWidth, int scaledHeight,
        Rectangle positionInScaledImage, boolean smooth, boolean proportional, int outerColor, byte alpha, int[] buff) {
        int width = image.getWidth();
        int height = image.getHeight();
        int size = positionInScaledImage.width * positionInScaledImage.height;
        if (buff == null) {
            buff = new int[size];
        }
        // Picks the render mode: 2 when not smooth, 1 when smooth and neither dimension shrinks,
        // else 0. For a 100x100 image, smooth with 200x150 gives 1, while smooth with 50x200 gives
        // 0 because the width shrinks.
        int renderKey = !smooth ? 2 :
            scaledWidth >= width && scaledHeight >= height ?
                1 : 0;

        ARendererBGRA.Frame frame = new ARendererBGRA.Frame(positionInScaledImage.x, positionInScaledImage.y,
            positionInScaledImage.width, positionInScaledImage.height);
        if (proportional) {
            image.renderToBGRA(scaledWidth, scaledHeight, frame, outerColor, alpha, renderKey, buff);
        } else {
            image.renderToBGRA_Unprop(scaledWidth, scaledHeight, frame, alpha, renderKey, buff);
        }
        BufferedImage bi = AColorBuffers.rgbToBufferedImage(buff,
            positionInScaledImage.width, positionInScaledImage.height, proportional || alpha != -1);
        return bi;
    }

    /**
     * Synchronized because rgbBuff is shared per instance. A null image or a non-positive scaled
     * size draws nothing, and any exception is swallowed, its stack trace printed only when
     * debugLevel is at least 1.
     */
    public synchronized void draw(Graphics g, int x, int y, AImage image, int scaledWidth, int scaledHeight,
        Rectangle positionInScaledImage, boolean smooth, boolean proportional, int outerColor, double imageAlpha) {
        if (image == null || scaledWidth <= 0 || scaledHeight <= 0) {
            return;
        }
        try {
            long t1, t2, t3, t4;
            // The factor goes through median with bounds 0.0 and 1.0 and is scaled to 0..255; a
            // result of 255 becomes -1 after the byte cast, and that is the value the alpha != -1
            // checks single out.
            byte alpha = (byte) round(median(imageAlpha, 0.0, 1.0) * 255);
            int size = 1;
            int width = image.getWidth();
            int height = image.getHeight();
            if (!proportional && scaledWidth >= width && scaledHeight >= height && !smooth) {
                // render the visible part of the source image unscaled and let Graphics stretch it
                double scaleX = (scaledWidth + 0.0) / width;
                double scaleY = (scaledHeight + 0.0) / height;
                // Maps the visible scaled rectangle back to source pixels, flooring the start and
                // ceiling the end so partly visible pixels are included. With width 100 and
                // scaledWidth 400 (scaleX 4), position x 50 and width 100 give x1 = floor(12.5) =
                // 12 and x2 = ceil(37.5) = 38.
                int x1 = median((int) Math.floor(positionInScaledImage.x / scaleX), 0, width - 1);
                int x2 = median((int) Math.ceil((positionInScaledImage.x + positionInScaledImage.width) / scaleX), 0, width);
                int y1 = median((int) Math.floor(positionInScaledImage.y / scaleY), 0, height - 1);
                int y2 = median((int) Math.ceil((positionInScaledImage.y + positionInScaledImage.height) / scaleY), 0, height);
                size = (x2 - x1) * (y2 - y1);
                if (size == 0) {
                    return;
                }
                t1 = -1;
                if (rgbBuff == null || rgbBuff.length < size) {
                    t1 = timens();
                    rgbBuff = new int[max(size, assumedImageFragmentSize)];
                }
                t2 = timens();
                image.renderToBGRA_Unprop(width, height,
                    new ARendererBGRA.Frame(x1, y1, x2 - x1, y2 - y1),
                    alpha, 0, rgbBuff);

                t3 = timens();
                BufferedImage bi = AColorBuffers.rgbToBufferedImage(
                    rgbBuff, x2 - x1, y2 - y1, alpha != -1);
                t4 = timens();

                if (smooth) {
                    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                }
                Graphics gc = g.create();
                try {
                    gc.clipRect(x, y, positionInScaledImage.width, positionInScaledImage.height);
                    // dx and dy shift scaled-image coordinates to screen coordinates; the clip
                    // trims the stretched edge pixels that extend past the visible rectangle, and
                    // drawing on a created copy keeps that clip off the caller's Graphics.
                    int dx = x - positionInScaledImage.x;
                    int dy = y - positionInScaledImage.y;
                    gc.drawImage(bi, dx + (int) Math.round(x1 * scaleX), dy + (int) Math.round(y1 * scaleY),
                        dx + (int) Math.round(x2 * scaleX), dy + (int) Math.round(y2 * scaleY),
                        0, 0, x2 - x1, y2 - y1, null);
                } finally {
                    gc.dispose();
                }

                if (debugLevel >= 1) {
                    print("* AImageDrawing: java "+(alpha != -1 ? "(alpha) " : ""));
                }
            } else {
                size = positionInScaledImage.width * positionInScaledImage.height;
                if (size == 0) {
                    return;
                }

                t1 = -1;
                if (rgbBuff == null || rgbBuff.length < size) {
                    t1 = timens();
                    rgbBuff = new int[max(size, assumedImageFragmentSize)];
                }
                t2 = timens();

                BufferedImage bi = makeBufferedImage(image,
                    scaledWidth, scaledHeight, positionInScaledImage,
                    smooth, proportional, outerColor,
                    alpha, rgbBuff);
                // The BufferedImage conversion happens inside makeBufferedImage here, so t3 equals
                // t4 and the debug line leaves out the separate "new bi" timing.
                t4 = t3 = timens();
                g.drawImage(bi, x, y, null);
                if (debugLevel >= 1) {
                    print("* AImageDrawing: rendering "+(alpha != -1 ? "(alpha) " : ""));
                }
            }
            long t5 = timens();
            if (debugLevel >= 1) {
                println((t1 == -1 ? "" :
                    toS((t2 - t1) / 1e6, 2) + " new int[] + ") +
                    toS((t3 - t2) / 1e6, 2) + "," + toS((t3 - t2 + 0.0) / size, 1)
                    + " get int[] + " +
                    (t3 == t4 ? "" : (toS((t4 - t3) / 1e6, 2) + "," + toS((t4 - t3 + 0.0) / size, 1))
                        + " new bi + ") +
                    toS((t5 - t4) / 1e6, 2) + "," + toS((t5 - t4 + 0.0) / size, 1)
                    + " drawing (ms,ns/pixel)");
            }
        } catch (Exception e) {
            if (debugLevel >= 1) {
                e.printStackTrace();
            }
        }
    }
}
