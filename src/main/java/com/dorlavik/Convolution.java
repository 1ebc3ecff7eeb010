/*
 * Applies square convolution kernels to 8-bit image planes, either as row-major byte arrays or as
 * each component of an AImage. Kernel text is split into entries that must form an odd square;
 * getMatrix falls back from integers to decimals scaled to integers, and the sliding-window
 * intDerive then serves Derive and Smooth, which differ only in offset and scale. IntConvolution
 * and DoubleConvolution run the same window with the kernel sum as divisor, sending 3x3 integer
 * kernels to IntConvolution3x3, while convolutionInt3x3 rotates one 3x3 kernel into up to four
 * directions and merges their responses into one gradient value. Each AImage method writes into a
 * new image of the same size, with borders zero-padded, copied or left zero depending on the
 * method.
 */
package com.dorlavik;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.AStrings;

import com.dorlavik.image.Tools;

/**
 * All members shown are static, so calls share no state beyond their arguments and the work
 * buffers each call allocates.
 */
public class Convolution implements APlugin {

    /**
     * Delimiter characters handed to AStrings.split, so entries may be separated by semicolons,
     * commas or any whitespace, and a matrix may span several lines.
     */
    private static final String MATRIX_SEPARATORS = ";, \t\n\r\f";

    /**
     * Bit flags OR-ed together into the gradientComponents argument of convolutionInt3x3; each set
     * bit adds one rotated response to the merged gradient.
     */
    public static final int X_OPERATOR = 1;
    public static final int Y_OPERATOR = 2;
    public static final int XMY_OPERATOR = 4;
    public static final int XPY_OPERATOR = 8;

    /**
     * Selectors for the gradientStyle switch in convolutionInt3x3; any other value leaves every
     * processed pixel at 0.
     */
    public static final int GRADIENT_HYPOT = 1;
    public static final int GRADIENT_MAX = 2;
    public static final int GRADIENT_MODULE = 3;
    public static final int GRADIENT_SIGNED = 4;

    /**
     * Parses whitespace- or punctuation-separated integers into a square kernel, read row by row,
     * or returns null when the entry count or any entry is unusable.
     */
    private static int[][] getIntMatrix(String matrix) {

        String buf[] = AStrings.split(matrix, MATRIX_SEPARATORS);
        int cnt = buf.length;
        // The side is the truncated square root, so 10 entries give size 3 and fail the next check
        // because 9 differs from 10.
        int size = (int)Math.sqrt(cnt);
        if (size * size != cnt)
            return null;
        // An odd side is needed so the kernel has a single centre cell; a count of zero also fails
        // here.
        if (size % 2 != 1)
            return null;

        int[][] result = new int[size][size];

        try {

            // Entry i * size + k fills row i, column k, so "1 2 3 4 5 6 7 8 9" puts 4 5 6 in the
            // middle row.
            for (int i = 0; i < size; i++)
                for (int k = 0; k < size; k++)
                    result[i][k] = Integer.parseInt(buf[i * size + k]);
        } catch (Exception ex) {
            // Any entry that is not a plain integer, such as "0.5", makes the whole parse fail,
            // which getMatrix uses as its signal to try decimals.
            return null;
        }
        return result;
    }

    /**
     * Same layout and size rules as getIntMatrix, but entries are parsed as doubles, so integers
     * and decimals may be mixed.
     */
    private static double[][] getDoubleMatrix(String matrix) {

        String buf[] = AStrings.split(matrix, MATRIX_SEPARATORS);
        int cnt = buf.length;
        int size = (int)Math.sqrt(cnt);
        if (size * size != cnt)
            return null;
        if (size % 2 != 1)
            return null;

        double[][] result = new double[size][size];

        try {

            for (int i = 0; i < size; i++)
                for (int k = 0; k < size; k++)
                    result[i][k] = Double.parseDouble(buf[i * size + k]);
        } catch (Exception ex) {
            return null;
        }
        return result;
    }

    /**
     * Returns an integer kernel, trying an exact integer parse first and otherwise converting a
     * decimal kernel by a common factor.
     */
    private static int[][] getMatrix(String matrix) {

        int[][] result = getIntMatrix(matrix);

        if (result == null) {

            double[][] dMatr = getDoubleMatrix(matrix);
            if (dMatr == null)
                return null;
            int size = dMatr.length;
            // Decimal kernels larger than 16x16 are rejected; integer kernels skip this limit
            // because they return before this branch.
            if (size > 16)
                return null;
            double dMax = 0;

            for (int i = 0; i < size; i++)
                for (int k = 0; k < size; k++) {
                    dMax = Math.max(dMax, Math.abs(dMatr[i][k]));
                }
            // Scales so the largest absolute entry becomes 32768 and casts truncate toward zero;
            // for a kernel of 0.0625, 0.125 and 0.25 entries the factor is 131072, giving 8192,
            // 16384 and 32768, so ratios are kept while the sum grows.
            double scale = 0x8000 / dMax;
            result = new int[size][size];
            for (int i = 0; i < size; i++)
                for (int k = 0; k < size; k++)
                    result[i][k]  = (int)(dMatr[i][k] * scale);

            return result;
        } else
            return result;
    }

    /**
     * Convolves one plane of width * height unsigned bytes with a square kernel, returning values
     * already clamped to 0..255, computed as center + round(scale * weighted sum).
     */
    private static int[] intDerive(byte[] X, int[][] matr, int center, double scale, int width, int height) {

        int b, i, k, size, buf[][], result[];


        size = matr.length;
        // Kernel cell (row, col) covers pixel (i + row - mCenter, k + col - mCenter), so the
        // kernel is applied without flipping.
        int mCenter = (size - 1) / 2;
        buf = new int[size][size];
        // Sized from X rather than width * height, so X is expected to hold exactly one plane.
        result = new int[X.length];

        for (i = 0; i < height; i++) {
            int row, col;

            // At the start of each output row the columns left of the centre lie before pixel
            // column 0 and are zero padding.
            for (row = 0; row < size; row++)
                for (col = 0; col < mCenter; col++)
                    buf[row][col] = 0;
            // The centre and right columns load pixel columns 0 onwards; rows above the top or
            // below the bottom stay zero, so border pixels see zero-valued neighbours.
            for (row = 0; row < size; row++)
                for (col = mCenter; col < size; col++)
                    if ((i + row - mCenter < height) && (i + row >= mCenter) && (width >= col))
                        buf[row][col] = X[ (i + row - mCenter) * width + col - mCenter] & 0xFF;
                    else
                        buf[row][col] = 0;
            // The window slides right one pixel per output, so only one new column is read per
            // step instead of size * size pixels.
            for (k = 0; k < width; k++) {
                b = 0;
                for (row = 0; row < size; row++)
                    for (col = 0; col < size; col++)
                        b += matr[row][col] * buf[row][col];
                // With center 128 and scale 0.5, a weighted sum of -40 becomes 128 + round(-20) =
                // 108.
                b = center + (int)Math.round(scale * (double)b);
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;
                result[i * width + k] = b;

                // After the last pixel of a row no shift is needed, because the window is rebuilt
                // at the top of the next row.
                if (k < width - 1) {
                    for (row = 0; row < size; row++)
                        for (col = 0; col < size - 1; col++)
                            buf[row][col] = buf[row][col + 1];
                    for (row = 0; row < size; row++) {
                        // The new right column holds pixel column k + mCenter + 1, the right edge
                        // of the window for pixel k + 1; past the image's right side it is zero.
                        if ((i + row - mCenter < height) && (i + row >= mCenter) && (width > k + mCenter + 1)) {
                            buf[row][size - 1] = X[ (i + row - mCenter) * width + k + mCenter + 1] & 0xFF;
                        } else
                            buf[row][size - 1] = 0;

                    }
                }
            }
        }
        return result;
    }

    /**
     * Converts the clamped int plane from intDerive to bytes, where values 128..255 are stored as
     * negative bytes and read back with & 0xFF.
     */
    private static byte[] Derive(byte[] X, int[][] matr, int center, double scale, int width, int height) {

        int buf[];

        buf = intDerive(X, matr, center, scale, width, height);

        int len = buf.length;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++)
            result[i] = (byte)(buf[i] < 0 ? 0 : (buf[i] > 255 ? 255 : buf[i]));
        return result;
    }


    /**
     * Public byte-array form that parses the kernel text first and returns null when the text is
     * not a valid odd square matrix.
     */
    public static byte[] Derive(byte[] X, String matrix, int center, double scale, int width, int height) {

        int buf[];

        buf = intDerive(X, matrix, center, scale, width, height);
        if (buf == null)
            return null;

        int len = buf.length;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++)
            result[i] = (byte)(buf[i] < 0 ? 0 : (buf[i] > 255 ? 255 : buf[i]));
        return result;
    }

    /**
     * Applies Derive to every component of the image with the same kernel, offset and scale, and
     * returns null if the kernel text is rejected.
     */
    public static AImage Derive(AImage image, String matrix, int center, double scale) {
        int cn;
        int width, height, cnn;
        byte dst[], src[];

        width = image.getWidth();
        height = image.getHeight();
        cnn = image.getComponentCount();
        // Three-component images that are not already RGB8 are converted first, so the result
        // comes back in RGB8 rather than the input mode.
        if ((cnn == 3) && !image.getColorMode().equals("RGB8"))
            image = AImageTools.recolor(image, "RGB8");
        AImage result = new AImage(width, height, image.getColorMode());
        // One read buffer serves all components, since each plane is fully consumed by Derive
        // before the next readComponent call.
        src = new byte[width * height];
        for (cn = 0; cn < cnn; cn++) {
            dst = Derive(image.readComponent(src, cn), matrix, center, scale, width, height);
            if (dst == null)
                return null;
            else
                result.writeComponent(dst, cn);
        }
        return result;
    }


    /**
     * Wraps kernel parsing and the window pass so that a bad kernel or any runtime failure, such
     * as X shorter than width * height, prints a stack trace and yields null.
     */
    public static int[] intDerive(byte[] X, String matrix, int center, double scale, int width, int height) {

        try {
            int[][] matr = getMatrix(matrix);
            if (matr == null)
                throw new Exception("Matrix format not implemented");
            return intDerive(X, matr, center, scale, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Smooths one plane by dividing the weighted sum by the sum of the kernel entries, so a kernel
     * of 1 2 1 / 2 4 2 / 1 2 1 divides by 16 and keeps flat areas unchanged.
     */
    public static byte[] Smooth(byte[] X, String matrix, int width, int height) {

        try {
            int[][] matr = getMatrix(matrix);
            if (matr == null)
                throw new Exception("Matrix format not implemented");
            // For decimal kernels this sums the scaled integers, so the 32768-based factor cancels
            // and only the truncation error remains.
            int norm = 0;
            int size = matr.length;
            for (int i = 0; i < size; i++)
                for (int k = 0; k < size; k++)
                    norm += matr[i][k];
            // A kernel whose entries sum to zero cannot be used as a divisor, so such
            // edge-detecting kernels are refused here and must go through Derive.
            if (norm == 0)
                throw new Exception("Matrix format not implemented");
            return Derive(X, matr, 0, 1. / norm, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Per-component form of Smooth with the same RGB8 conversion as Derive, returning null as soon
     * as any component fails.
     */
    public static AImage Smooth(AImage image, String matrix) {
        int cn;
        int width, height, cnn;
        byte dst[], src[];

        width = image.getWidth();
        height = image.getHeight();
        cnn = image.getComponentCount();
        if ((cnn == 3) && !image.getColorMode().equals("RGB8"))
            image = AImageTools.recolor(image, "RGB8");
        AImage result = new AImage(width, height, image.getColorMode());
        src = new byte[width * height];
        for (cn = 0; cn < cnn; cn++) {
            dst = Smooth(image.readComponent(src, cn), matrix, width, height);
            if (dst == null)
                return null;
            else
                result.writeComponent(dst, cn);
        }
        return result;
    }


    /**
     * Convolves each component with the decimal kernel in double precision and divides by the
     * kernel sum, so fractional weights are kept without scaling to integers.
     */
    private static AImage DoubleConvolution(AImage image, String matrix) {
        int b, buf[][], r, col;
        int size;
        int i, k;
        int center;
        double norm, buffer;
        int width, height;

        width = image.getWidth();
        height = image.getHeight();
        AImage result = null;

        try {
            int cn, cnn;
            byte src[], dest[];
            double[][] dMatr = getDoubleMatrix(matrix);
            if (dMatr == null)
                throw new Exception("Matrix format not implemented");

            size = dMatr.length;
            center = (size - 1) / 2;

            norm = 0;
            for (i = 0; i < size; i++)
                for (k = 0; k < size; k++)
                    norm += dMatr[i][k];

            // A zero-sum kernel is applied undivided, so its responses are only clamped to 0..255
            // instead of being refused as in Smooth.
            if (norm == 0)
                norm = 1;

            buf = new int[size][size];

            src = new byte[width * height];
            dest = new byte[width * height];

            cnn = image.getComponentCount();
            if ((cnn == 3) && !image.getColorMode().equals("RGB8"))
                image = AImageTools.recolor(image, "RGB8");
            result = new AImage(width, height, image.getColorMode());

            for (cn = 0; cn < cnn; cn++) {
                image.readComponent(src, cn);
                // Same sliding-window pass and zero padding as intDerive, but accumulated in
                // doubles.
                for (i = 0; i < height; i++) {
                    for (r = 0; r < size; r++)
                        for (col = 0; col < center; col++)
                            buf[r][col] = 0;

                    for (r = 0; r < size; r++)
                        for (col = center; col < size; col++)
                            if ((i + r - center < height) && (i + r >= center) && (width >= col))
                                buf[r][col] = src[ (i + r - center) * width + col - center] & 0xFF;
                            else
                                buf[r][col] = 0;

                    for (k = 0; k < width; k++) {
                        buffer = 0;


                        for (r = 0; r < size; r++)
                            for (col = 0; col < size; col++)
                                buffer += dMatr[r][col] * buf[r][col];
                        // Rounds to nearest after dividing, so a sum of 382.5 over norm 3 gives
                        // 128.
                        b = (int)Math.round(buffer / norm);

                        if (b < 0)
                            b = 0;
                        else if (b > 255)
                            b = 255;

                        dest[i * width + k] = (byte)b;

                        if (k < width - 1) {
                            for (r = 0; r < size; r++)
                                for (col = 0; col < size - 1; col++)
                                    buf[r][col] = buf[r][col + 1];
                            for (r = 0; r < size; r++) {
                                if ((i + r - center < height) && (i + r >= center) && (width > k + center + 1)) {
                                    buf[r][size - 1] = src[ (i + r - center) * width + k + center + 1] & 0xFF;
                                } else
                                    buf[r][size - 1] = 0;

                            }
                        }
                    }
                }
                // dest is reused for each component; every pixel is rewritten per pass, so nothing
                // leaks from the previous component.
                result.writeComponent(dest, cn);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Fast path for a 3x3 integer kernel indexed [row][col] with row 0 above the pixel; the outer
     * ring of pixels is copied unchanged rather than convolved.
     */
    public static AImage IntConvolution3x3(AImage image, int matrix[][], int norm) {
        int cnn = image.getComponentCount();
        int width = image.getWidth();
        int height = image.getHeight();
        AImage result = null;
        if ((cnn == 3) && !image.getColorMode().equals("RGB8"))
            image = AImageTools.recolor(image, "RGB8");
        result = new AImage(width, height, image.getColorMode());

        int size = width * height;
        byte[] src = new byte[size];
        byte[] dst = new byte[size];

        int cr, nr, pr, col;
        int y2 = height - 1;
        int x2 = width - 1;
        // Offset of the last row, whose bytes are copied unchanged together with the first row.
        int pos = y2 * width;

        for (int cn = 0; cn < cnn; cn++) {
            image.readComponent(src, cn);

            for (col = 0; col < width; col++) {
                dst[col] = src[col];
                dst[pos + col] = src[pos + col];
            }

            // Only interior rows and columns are convolved, so images narrower or shorter than 3
            // pixels keep all their source values.
            for (int row = 1; row < y2; row++) {
                pr = (row - 1) * width;
                cr = row * width;
                nr = (row + 1) * width;
                // The first and last pixel of each interior row are copied so the border matches
                // the source.
                dst[cr] = src[cr];
                dst[cr + x2] = src[cr + x2];
                for (col = 1; col < x2; col++) {
                    int b = matrix[0][0] * (src[pr + col - 1] & 0xFF) + matrix[0][1] * (src[pr + col] & 0xFF) +
                            matrix[0][2] * (src[pr + col + 1] & 0xFF) + matrix[1][0] * (src[cr + col - 1] & 0xFF) +
                            matrix[1][1] * (src[cr + col] & 0xFF) + matrix[1][2] * (src[cr + col + 1] & 0xFF) +
                            matrix[2][0] * (src[nr + col - 1] & 0xFF) + matrix[2][1] * (src[nr + col] & 0xFF) +
                            matrix[2][2] * (src[nr + col + 1] & 0xFF);
                    // b / norm is integer division that truncates toward zero before rounding, so
                    // -7 / 2 gives -3, which is then clamped to 0.
                    b = Math.round(b / norm);
                    if (b < 0)
                        b = 0;
                    else if (b > 255)
                        b = 255;
                    dst[cr + col] = (byte)b;
                }
            }
            result.writeComponent(dst, cn);
        }
        return result;
    }

    /**
     * Convolves each component with an integer-only kernel divided by its sum; a decimal entry
     * makes the whole call return null instead of being scaled.
     */
    public static AImage IntConvolution(AImage image, String matrix) {

        int b, buf[][];
        int size;
        int i, k;
        int center;
        int norm;
        int width, height;

        width = image.getWidth();
        height = image.getHeight();
        AImage result = null;

        try {
            int cn, cnn;
            byte src[], dest[];
            int[][] iMatr = getIntMatrix(matrix);
            if (iMatr == null)
                throw new Exception("Matrix format not implemented");

            size = iMatr.length;
            center = (size - 1) / 2;

            norm = 0;
            for (i = 0; i < size; i++)
                for (k = 0; k < size; k++)
                    norm += iMatr[i][k];

            // As in DoubleConvolution, a zero-sum kernel is applied with divisor 1.
            if (norm == 0)
                norm = 1;

            // 3x3 kernels are delegated, so their borders keep source values, while larger kernels
            // below use zero padding at the edges.
            if (size == 3)
                return IntConvolution3x3(image, iMatr, norm);

            buf = new int[size][size];

            src = new byte[width * height];
            dest = new byte[width * height];

            cnn = image.getComponentCount();
            if ((cnn == 3) && !image.getColorMode().equals("RGB8"))
                image = AImageTools.recolor(image, "RGB8");
            result = new AImage(width, height, image.getColorMode());

            for (cn = 0; cn < cnn; cn++) {
                image.readComponent(src, cn);
                for (i = 0; i < height; i++) {
                    int row, col;

                    for (row = 0; row < size; row++)
                        for (col = 0; col < center; col++)
                            buf[row][col] = 0;
                    for (row = 0; row < size; row++)
                        for (col = center; col < size; col++)
                            if ((i + row - center < height) && (i + row >= center) && (width >= col))
                                buf[row][col] = src[ (i + row - center) * width + col - center] & 0xFF;
                            else
                                buf[row][col] = 0;

                    for (k = 0; k < width; k++) {
                        b = 0;

                        for (row = 0; row < size; row++)
                            for (col = 0; col < size; col++)
                                b += iMatr[row][col] * buf[row][col];
                        // Integer division truncates toward zero here too, so the Math.round call
                        // cannot change the quotient.
                        b = Math.round(b / norm);

                        if (b < 0)
                            b = 0;
                        else if (b > 255)
                            b = 255;

                        dest[i * width + k] = (byte)b;

                        if (k < width - 1) {
                            for (row = 0; row < size; row++)
                                for (col = 0; col < size - 1; col++)
                                    buf[row][col] = buf[row][col + 1];
                            for (row = 0; row < size; row++) {
                                if ((i + row - center < height) && (i + row >= center) && (width > k + center + 1)) {
                                    buf[row][size - 1] = src[ (i + row - center) * width + k + center + 1] & 0xFF;
                                } else
                                    buf[row][size - 1] = 0;

                            }
                        }
                    }
                }
                result.writeComponent(dest, cn);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one unsigned pixel from a row-major plane; no bounds are checked, so callers stay one
     * pixel inside the image.
     */
    private static int getPixel(int row, int col, int width, byte[] bytes) {
        return bytes[row * width + col] &0xff;
    }

    /**
     * Computes a directional 3x3 response per interior pixel of the selected channel and merges
     * the enabled directions by gradientStyle, normalising by the sum of the kernel's positive
     * entries.
     */
    public static AImage convolutionInt3x3(AImage image, String channel, int[] kernel, int gradientComponents,
                                           int gradientStyle, float scale)
    {
        boolean doX = (gradientComponents & X_OPERATOR) != 0;
        boolean doY = (gradientComponents & Y_OPERATOR) != 0;
        boolean doXMY = (gradientComponents & XMY_OPERATOR) != 0;
        boolean doXPY = (gradientComponents & XPY_OPERATOR) != 0;
        // ksum is the sum of positive weights, which is 4 for the Sobel-style kernel -1 -2 -1 0 0
        // 0 1 2 1.
        int ksum = 0;
        int kmsum = 0;
        int gnum = 0;
        for (int i = 0; i < 9; i++)
        {
            if( kernel[i] > 0 )
                ksum += kernel[i];
            kmsum += Math.abs( kernel[i] );
        }

        // gnum counts the enabled directions and divides the responses in the averaging styles.
        if (doX)
            gnum++;
        if (doY)
            gnum++;
        if (doXMY)
            gnum++;
        if (doXPY)
            gnum++;

        int width = image.getWidth();
        int height = image.getHeight();
        int size = width * height;

        int compFirst = -1;
        int compLast = -1;
        byte src[] = new byte[size];
        byte dest[] = new byte[size];

        // A null channel is treated as an empty name, which on a colour image matches none of the
        // names below.
        if (channel == null)
            channel = "";

        // Y works on the luma component of YUV8 and L on the lightness component of HLS8; every
        // other name forces RGB8.
        if (Tools.isImageColor(image)) {
            if( channel.equals("Y") )
            {
                if (!"YUV8".equals(image.getColorMode()))
                    image = image.recolor("YUV8");
                compFirst = compLast = 0;
            }
            else if( channel.equals("L") )
            {
                if (!"HLS8".equals(image.getColorMode()))
                    image = image.recolor("HLS8");
                compFirst = compLast = 1;
            }
            else {
                if (!"RGB8".equals(image.getColorMode()))
                    image = image.recolor("RGB8");
                // An unknown channel name leaves compFirst at -1, so the component loop below does
                // nothing.
                if( channel.equals("RGB") ) {
                    compFirst = 0;
                    compLast = 2;
                }
                else if( channel.equals("R") )
                    compFirst = compLast = 0;
                else if( channel.equals("G") )
                    compFirst = compLast = 1;
                else if( channel.equals("B") )
                    compFirst = compLast = 2;
            }
        } else {
            // Non-colour images that are not already grayscale are converted to s8 and their
            // single component is used.
            if (!Tools.isImageGray(image))
                image = image.recolor("s8");
            compFirst = compLast = 0;
        }

        // The result takes the converted mode, so a Y or L request returns a YUV8 or HLS8 image.
        AImage result = new AImage(width, height, image.getColorMode());

        // Holds the enabled responses in the order X, Y, X+Y, X-Y, packed from index 0 so the
        // merge loops only read gnum entries.
        int[] g = new int[4];
        // compFirst of -1 fails cn >= 0 and stops the loop at once; otherwise each selected
        // component is processed in turn.
        for (int cn = compFirst; cn >= 0 && cn <= compLast; cn++) {
            image.readComponent(src, cn);
            // Border rows and columns are never written, so they stay 0 from the array allocation
            // for every component.
            for (int y = 1; y < height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    int curG = 0;
                    // kernel[(dx + 1) * 3 + (dy + 1)] weights the pixel at offset (dx, dy), so the
                    // kernel is read one image column at a time; the Sobel example gives right
                    // minus left.
                    if (doX) {
                        g[curG++] =
              getPixel(y - 1, x - 1, width, src) * kernel[0] + getPixel(y, x - 1, width, src) * kernel[1] +
              getPixel(y + 1, x - 1, width, src) * kernel[2] +
              getPixel(y - 1, x, width, src) * kernel[3] + getPixel(y, x, width, src) * kernel[4] +
              getPixel(y + 1, x, width, src) * kernel[5] +
              getPixel(y - 1, x + 1, width, src) * kernel[6] + getPixel(y, x + 1, width, src) * kernel[7] +
              getPixel(y + 1, x + 1, width, src) * kernel[8];
                    }

                    // Same kernel turned a quarter turn: kernel[(dy + 1) * 3 + (1 - dx)], so the
                    // Sobel example gives the row below minus the row above.
                    if (doY)
                    {
                        g[curG++] =
              getPixel(y - 1, x - 1, width, src) * kernel[2] + getPixel(y, x - 1, width, src) * kernel[5] +
              getPixel(y + 1, x - 1, width, src) * kernel[8] +
              getPixel(y - 1, x, width, src) * kernel[1] + getPixel(y, x, width, src) * kernel[4] +
              getPixel(y + 1, x, width, src) * kernel[7] +
              getPixel(y - 1, x + 1, width, src) * kernel[0] + getPixel(y, x + 1, width, src) * kernel[3] +
              getPixel(y + 1, x + 1, width, src) * kernel[6];
                    }

                    // Kernel turned an eighth turn, so the Sobel example weighs the lower-right
                    // corner +2 and the upper-left -2, responding along x + y.
                    if (doXPY)
                    {
                        g[curG++] =
              getPixel(y - 1, x - 1, width, src) * kernel[1] + getPixel(y, x - 1, width, src) * kernel[2] +
              getPixel(y + 1, x - 1, width, src) * kernel[5] +
              getPixel(y - 1, x, width, src) * kernel[0] + getPixel(y, x, width, src) * kernel[4] +
              getPixel(y + 1, x, width, src) * kernel[8] +
              getPixel(y - 1, x + 1, width, src) * kernel[3] + getPixel(y, x + 1, width, src) * kernel[6] +
              getPixel(y + 1, x + 1, width, src) * kernel[7];
                    }

                    // Turned the other way, so the Sobel example weighs the upper-right corner +2
                    // and the lower-left -2, responding along x - y.
                    if (doXMY)
                    {
                        g[curG++] =
              getPixel(y - 1, x - 1, width, src) * kernel[3] + getPixel(y, x - 1, width, src) * kernel[0] +
              getPixel(y + 1, x - 1, width, src) * kernel[1] +
              getPixel(y - 1, x, width, src) * kernel[6] + getPixel(y, x, width, src) * kernel[4] +
              getPixel(y + 1, x, width, src) * kernel[2] +
              getPixel(y - 1, x + 1, width, src) * kernel[7] + getPixel(y, x + 1, width, src) * kernel[8] +
              getPixel(y + 1, x + 1, width, src) * kernel[5];
                    }

                    float gradient;
                    int pixValue = 0;
                    int i;
                    switch (gradientStyle)
                    {
                    // Root mean square of the responses: with X 400, Y 300, ksum 4 and scale 1,
                    // sqrt((160000 + 90000) / 2) is about 353.6, giving 88.
                    case GRADIENT_HYPOT:
                        gradient = 0.0f;
                        for (i = 0; i < gnum; i++)
                        {
                            gradient += (float)g[i] * g[i];
                        }
                        pixValue = (int)Math.round(scale * Math.sqrt(gradient / gnum) / ksum);
                        break;
                    // Takes the largest signed response, not the largest absolute one, so strong
                    // negative edges become 0 after clamping.
                    case GRADIENT_MAX:
                        pixValue = g[0];
                        for (i = 1; i < gnum; i++)
                        {
                            pixValue = Math.max(pixValue, g[i]);
                        }
                        pixValue = Math.round(pixValue * scale / ksum);
                        break;
                    // Mean absolute response; with X -400, Y 300 and ksum 4 this gives 700 * scale
                    // / 8, or 88 at scale 1.
                    case GRADIENT_MODULE:
                        for (i = 0; i < gnum; i++)
                        {
                            pixValue += Math.abs(g[i]);
                        }
                        pixValue = Math.round(pixValue * scale / (ksum * gnum));
                        break;
                    // Mean signed response added to mid-grey 127, so opposite edges fall below and
                    // above the middle value.
                    case GRADIENT_SIGNED:
                        for (i = 0; i < gnum; i++)
                        {
                            pixValue += g[i];
                        }
                        pixValue = 127 + Math.round(scale * pixValue / (ksum * gnum));
                        break;
                    }


                    //Присваеваем индексы, обратно переводя их к строкам и стобцам,и устанавливаем значения картинки
                    dest[y * width + x] = (byte)( (pixValue < 0) ? 0
                                                  : ( (pixValue > 255) ? 255 : pixValue));
                }
            }
            // The same dest array is reused, so its zero borders and values from all interior
            // pixels are rewritten for each component.
            result.writeComponent(dest, cn);
        }

        // For three-component results, components that were not processed are copied from the
        // converted image; with an unknown channel name all three are copied, returning an
        // unchanged RGB8 copy.
        if (result.getComponentCount() == 3) {
            // copy the channels that were not processed from the source image
            if (compFirst != 0)
                result.writeComponent(image.readComponent(0), 0);
            // Component 1 is copied unless it lies inside compFirst..compLast, so an R request
            // copies components 1 and 2 and a Y request copies 1 and 2 as well.
            if (compFirst > 1 || compLast < 1)
                result.writeComponent(image.readComponent(1), 1);

            if (compLast < 2)
                result.writeComponent(image.readComponent(2), 2);
        }
        // The result holds filtered planes for the selected components and source values for the
        // others, while single-component results contain only the filtered plane.
        return result;

    }
}
