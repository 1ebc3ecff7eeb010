// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: a JPEG stream that ends before its image data does.
package com.sun.image.codec.jpeg;

public class TruncatedFileException extends RuntimeException {

    public TruncatedFileException(String message) {
        super(message);
    }
}
