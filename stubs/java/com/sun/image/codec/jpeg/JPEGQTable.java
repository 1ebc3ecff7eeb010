// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: a quantisation table, only passed around as a type by the callers.
package com.sun.image.codec.jpeg;

public class JPEGQTable {
}
