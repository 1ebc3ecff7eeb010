package tornetro;

/**
 * Interface of a procedure or plug-in that can render an image into BGRA pixels.
 */
public interface ARendererBGRA
{
    /**
     * Simple class, bearing starting coordinates of projection and its size.
     */
    public final static class Frame {
        /**
         * Frame is immutable. The constructor stores its four arguments as given, with no sign or
         * range checks, and nothing can change them afterwards.
         */
        public final int left;
        public final int top;
        public final int width;
        public final int height;

        /**
         * Width and height give the size of the area taken from the original image, not the
         * boundX*boundY size of the output array.
         */
        public Frame(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }
    
    /**
     * Values for the renderKey argument of renderToBGRA. That parameter is a byte, so callers cast
     * these ints; all three fit in that range.
     */
    public final static int RENDERKEY_AVERAGE = 0;
    public final static int RENDERKEY_BILINEAR = 1;
    public final static int RENDERKEY_NEAREST_NEIGHBOR = 2;

    /**
     * Variant of {@link #renderToBGRA(int, int, Frame, int, byte, int)}, controlled by
     * <tt>usingFlags</tt> instead of a background color and a render key.
     * @param boundX new X-size of the image
     * @param boundY new Y-size of the image
     * @param justObtained a resource identifier.
     * @return a BGRA-encoded integer array, storing resulting image.
     */
    public int[] renderToBGRA_Unprop(int boundX, int boundY, Frame frameInOriginalImage,
        byte usingFlags, int justObtained);

    /**
     * Variant of {@link #renderToBGRA_Unprop(int, int, Frame, byte, int)}, which stores the result
     * in <tt>dest</tt>.
     * @param boundX new X-size of the image
     * @param boundY new Y-size of the image
     * @param justObtained a resource identifier.
     * @return a BGRA-encoded integer array, storing resulting image.
     */
    public int[] renderToBGRA_Unprop(int boundX, int boundY, Frame frameInOriginalImage,
        byte usingFlags, int justObtained, int[] dest);
    
    /**
     * Synonym for {@link #renderToBGRA(int, int, Frame, int, byte, int, int[]) <tt>renderToBGRA</tt>}
     * with <tt>dest = null</tt>.
     */
    public int[] renderToBGRA(int boundX, int boundY, Frame frameInOriginalImage,
        int backgroundBGRA, byte renderKey, int justObtained);

    /**
     * Renders the area <tt>frameInOriginalImage</tt> of this image into a BGRA integer array
     * of <tt>boundX*boundY</tt> elements.
     *
     * @param boundX new X-size of the image
     * @param boundY new Y-size of the image
     * @param frameInOriginalImage rectangular area of the image to be rendered.
     * @param backgroundBGRA background color in BGRA encoding.
     * @param renderKey one of <tt>RENDERKEY_XXX</tt> constants.
     * @param justObtained a resource identifier.
     * @param dest the array of result BGRA pixels; this array must have size at least <tt>boundX*boundY</tt>.
     * @return the reference to the resulting image.
     */
    public int[] renderToBGRA(int boundX, int boundY, Frame frameInOriginalImage,
        int backgroundBGRA, byte renderKey, int justObtained, int[] dest);
}
