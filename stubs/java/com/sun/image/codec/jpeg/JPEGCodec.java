// Stand-in for the JPEG codec com.sun.image.codec.jpeg that old JDKs shipped and Batik 1.5 still
// calls: creates encoders and decoders that work through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new Encoder(dest, null);
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest, JPEGEncodeParam param) {
        return new Encoder(dest, param);
    }

    public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
        return new Decoder(src, null);
    }

    /** param is kept for getJPEGDecodeParam; tables of abbreviated streams are not carried over. */
    public static JPEGImageDecoder createJPEGDecoder(InputStream src, JPEGDecodeParam param) {
        return new Decoder(src, param);
    }

    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
        return new Param(bi.getWidth(), bi.getHeight(), bi.getRaster().getNumBands());
    }

    /** colorID is not needed: the number of bands decides between grey and colour. */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(Raster ras, int colorID) {
        return new Param(ras.getWidth(), ras.getHeight(), ras.getNumBands());
    }

    /** The parameters as a plain bean; javax.imageio uses only the quality and the two valid flags. */
    private static final class Param implements JPEGEncodeParam {
        int width;
        int height;
        int bands;
        float quality = 0.75f;
        /**
         * The density and restart interval are only stored, never handed to the writer, so unlike
         * the Sun codec they do not reach the written stream.
         */
        int densityUnit;
        int xDensity = 1;
        int yDensity = 1;
        int restartInterval;
        boolean imageInfoValid = true;
        boolean tableInfoValid = true;

        Param(int width, int height, int bands) {
            this.width = width;
            this.height = height;
            this.bands = bands;
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e);
            }
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getHorizontalSubsampling(int component) { return component == 0 || bands < 3 ? 1 : 2; }
        public int getVerticalSubsampling(int component) { return component == 0 || bands < 3 ? 1 : 2; }
        public JPEGQTable getQTable(int tableNum) { return null; }
        public int getRestartInterval() { return restartInterval; }
        public int getDensityUnit() { return densityUnit; }
        public int getXDensity() { return xDensity; }
        public int getYDensity() { return yDensity; }

        public void setQuality(float quality, boolean forceBaseline) { this.quality = quality; }
        public void setDensityUnit(int unit) { densityUnit = unit; }
        public void setXDensity(int density) { xDensity = density; }
        public void setYDensity(int density) { yDensity = density; }
        public void setImageInfoValid(boolean valid) { imageInfoValid = valid; }
        /**
         * encode reads only imageInfoValid, so unlike the Sun codec, where false leaves the tables
         * out of the stream, this flag changes nothing.
         */
        public void setTableInfoValid(boolean valid) { tableInfoValid = valid; }
        public void setQTable(int tableNum, JPEGQTable qTable) { }
        public void setRestartInterval(int interval) { restartInterval = interval; }
    }

    private static final class Encoder implements JPEGImageEncoder {
        private final OutputStream out;
        private final JPEGEncodeParam param;

        Encoder(OutputStream out, JPEGEncodeParam param) {
            this.out = out;
            this.param = param;
        }

        public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
            return JPEGCodec.getDefaultJPEGEncodeParam(bi);
        }

        public void encode(BufferedImage bi) throws IOException {
            encode(bi, param != null ? param : getDefaultJPEGEncodeParam(bi));
        }

        public void encode(Raster ras) throws IOException {
            int w = ras.getWidth(), h = ras.getHeight(), bands = ras.getNumBands();
            if (bands != 1 && bands != 3)
                throw new ImageFormatException("cannot write a raster of " + bands + " bands as JPEG");
            BufferedImage bi = new BufferedImage(w, h,
                bands == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
            WritableRaster dst = bi.getRaster();
            int[] row = new int[w];
            for (int b = 0; b < bands; b++)
                for (int y = 0; y < h; y++)
                    dst.setSamples(0, y, w, 1, b, ras.getSamples(ras.getMinX(), ras.getMinY() + y, w, 1, b, row));
            encode(bi, param != null ? param : JPEGCodec.getDefaultJPEGEncodeParam(ras, 0));
        }

        public void encode(BufferedImage bi, JPEGEncodeParam p) throws IOException {
            Param jp = (Param) p;
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            try {
                writer.setOutput(ios);
                if (!jp.imageInfoValid) {
                    // A table-only stream: SOI, the default tables, EOI.
                    writer.prepareWriteSequence(writer.getDefaultStreamMetadata(null));
                    writer.endWriteSequence();
                } else {
                    ImageWriteParam wp = writer.getDefaultWriteParam();
                    wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    wp.setCompressionQuality(Math.max(0f, Math.min(1f, jp.quality)));
                    writer.write(null, new IIOImage(withoutAlpha(bi), null, null), wp);
                }
            } finally {
                writer.dispose();
                ios.close(); // flushes; leaves the caller's stream open
            }
        }

        /** The JPEG writer of javax.imageio rejects alpha, so such images are copied to plain RGB. */
        private static BufferedImage withoutAlpha(BufferedImage bi) {
            // The Sun codec wrote an alpha channel as a fourth JPEG component; this stub drops
            // alpha.
            if (!bi.getColorModel().hasAlpha())
                return bi;
            int w = bi.getWidth(), h = bi.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            rgb.setRGB(0, 0, w, h, bi.getRGB(0, 0, w, h, null, 0, w), 0, w);
            return rgb;
        }
    }

    private static final class Decoder implements JPEGImageDecoder {
        private final InputStream in;
        private JPEGDecodeParam param;

        Decoder(InputStream in, JPEGDecodeParam param) {
            this.in = in;
            this.param = param;
        }

        public JPEGDecodeParam getJPEGDecodeParam() {
            return param;
        }

        public BufferedImage decodeAsBufferedImage() throws IOException {
            return (BufferedImage) decode(false);
        }

        public Raster decodeAsRaster() throws IOException {
            return (Raster) decode(true);
        }

        /** Reads the stream; a truncated one gives TruncatedFileException, a bad one ImageFormatException. */
        private Object decode(boolean asRaster) throws IOException {
            ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
            ImageInputStream iis = ImageIO.createImageInputStream(in);
            final String[] truncated = new String[1];
            try {
                reader.setInput(iis, true, true);
                reader.addIIOReadWarningListener((source, warning) -> {
                    if (warning.startsWith("Truncated"))
                        truncated[0] = warning;
                });
                Object result;
                Raster ras;
                try {
                    if (asRaster) {
                        ras = reader.readRaster(0, null);
                        result = ras;
                    } else {
                        BufferedImage bi = reader.read(0);
                        ras = bi.getRaster();
                        result = bi;
                    }
                } catch (IIOException | IndexOutOfBoundsException e) {
                    if (truncated[0] != null)
                        throw new TruncatedFileException(truncated[0]);
                    throw new ImageFormatException(String.valueOf(e.getMessage()));
                }
                if (truncated[0] != null)
                    throw new TruncatedFileException(truncated[0]);
                param = new Param(ras.getWidth(), ras.getHeight(), ras.getNumBands());
                return result;
            } finally {
                reader.dispose();
                iis.close(); // leaves the caller's stream open
            }
        }
    }
}
