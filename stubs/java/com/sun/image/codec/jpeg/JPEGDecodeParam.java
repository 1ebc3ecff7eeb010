// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: the parameters of a decoded JPEG stream.
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {

    int getWidth();

    int getHeight();

    /** 1 for a full-resolution component, 2 for a chroma component of a colour stream. */
    int getHorizontalSubsampling(int component);

    int getVerticalSubsampling(int component);

    /** Always null in this stand-in: the quantisation tables stay inside javax.imageio. */
    JPEGQTable getQTable(int tableNum);

    int getRestartInterval();

    int getDensityUnit();

    int getXDensity();

    int getYDensity();
}
