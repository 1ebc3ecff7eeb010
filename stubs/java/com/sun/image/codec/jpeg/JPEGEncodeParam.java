// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: the parameters for writing a JPEG stream.
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam extends JPEGDecodeParam, Cloneable {

    Object clone();

    /** quality is 0..1; forceBaseline is accepted and has no effect here. */
    void setQuality(float quality, boolean forceBaseline);

    void setDensityUnit(int unit);

    void setXDensity(int density);

    void setYDensity(int density);

    /** False writes only the tables (an abbreviated, table-only stream). */
    void setImageInfoValid(boolean valid);

    void setTableInfoValid(boolean valid);

    /** Ignored: javax.imageio picks the tables from the quality. */
    void setQTable(int tableNum, JPEGQTable qTable);

    void setRestartInterval(int interval);
}
