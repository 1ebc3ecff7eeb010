package tornetro.lib;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conversion of packed 0xAARRGGBB pixel buffers (as rendered by AImage) to Java images.
 */
public class AColorBuffers {

    /**
     * Copies the first w*h pixels of pix (the buffer may be longer and is reused by callers) into
     * a new TYPE_INT_ARGB image when alpha is true, else TYPE_INT_RGB (the top byte is ignored).
     */
    public static BufferedImage rgbToBufferedImage(int[] pix, int w, int h, boolean alpha) {
        BufferedImage result = new BufferedImage(w, h,
            alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int[] data = ((DataBufferInt)result.getRaster().getDataBuffer()).getData();
        System.arraycopy(pix, 0, data, 0, w * h);
        return result;
    }
}
