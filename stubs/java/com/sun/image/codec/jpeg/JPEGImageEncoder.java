// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: writes images as JPEG (see JPEGCodec).
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;

public interface JPEGImageEncoder {

    JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi);

    /** Uses the parameters given to JPEGCodec, or the defaults for bi. */
    void encode(BufferedImage bi) throws IOException, ImageFormatException;

    void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException, ImageFormatException;

    /** Writes a raster of 1 (grey) or 3 (RGB) bands. */
    void encode(Raster ras) throws IOException, ImageFormatException;
}
