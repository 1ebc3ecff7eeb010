// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: a stream or image the codec cannot handle.
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

    public ImageFormatException(String message) {
        super(message);
    }
}
