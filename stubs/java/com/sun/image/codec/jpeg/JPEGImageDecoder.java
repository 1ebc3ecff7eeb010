// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: reads a JPEG stream (see JPEGCodec).
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;

public interface JPEGImageDecoder {

    /** The parameters of the last decoded stream, or those given to JPEGCodec before that. */
    JPEGDecodeParam getJPEGDecodeParam();

    BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException;

    /** The samples as stored in the stream, without colour conversion. */
    Raster decodeAsRaster() throws IOException, ImageFormatException;
}
