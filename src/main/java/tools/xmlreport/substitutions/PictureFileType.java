/*
 * Writes a raster image to a JPEG or PNG file, emits XSL-FO markup referring to that file, and
 * supplies the matching Batik image handlers. A caller gets a subtype from Instantiate, calls
 * CreateFile to fix file, then calls a SizeAndSave overload to set size and write the pixels.
 * Finally a GenerateMarkup overload reads both file and size. These two fields are the shared
 * state between the steps.
 */
package tools.xmlreport.substitutions;

import tornetro.lib.AImage;
import tornetro.lib.ATools;

import com.dorlavik.text.FileType;
import com.dorlavik.text.sgml.xml.SimpleElementWriter;
import com.zennovio.plugins.Graphics;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.imageio.ImageIO;

import org.apache.batik.svggen.CachedImageHandlerJPEGEncoder;
import org.apache.batik.svggen.CachedImageHandlerPNGEncoder;
import org.apache.batik.svggen.GenericImageHandler;
import org.apache.batik.svggen.ImageHandler;
import org.apache.batik.svggen.ImageHandlerJPEGEncoder;
import org.apache.batik.svggen.ImageHandlerPNGEncoder;
import org.apache.batik.svggen.SVGGraphics2DIOException;

import tools.xmlreport.Utility;

public abstract class PictureFileType {

/// Fields

    protected File file;
    /**
     * Display size written into the markup, set only by SizeAndSave; it need not equal the saved
     * image's pixel size.
     */
    Dimension size;

/// Abstract methods

    abstract ImageHandler CreateImageHandler(String directory) throws SVGGraphics2DIOException;
    abstract GenericImageHandler CreateGenericImageHandler(String directory) throws SVGGraphics2DIOException;
    abstract FileType GetType();
    abstract void Save(AImage image) throws SubstitutionException;
    abstract void Save(BufferedImage image) throws SubstitutionException;

/// Public methods

    public final void CreateFile(String dir, String name) throws IOException {
        assert dir != null;
        FileType type = GetType();
        // With no name, a temporary file of this type is made in dir. Otherwise the name is
        // resolved against dir and passed through type.decorate.
        file = (name == null)
            ? Utility.makeTempFile(new File(dir), type)
            : type.decorate(new File(dir, name));
    }

    public final void GenerateMarkup(Writer wr) throws IOException {
        assert wr != null && size != null;
        Utility.produceExternalGraphic(wr, file, size);
    }

    public final String GenerateMarkup() {
        StringWriter sw = new StringWriter();
        try {
            GenerateMarkup(sw);
        } catch(IOException x) { }
        return sw.toString();
    }

    public final void GenerateMarkup(final Writer wr, final boolean isQuality) throws IOException {
        assert wr != null && size != null;
        // Inlines an SVG of width by height containing an image element of the same size. The href
        // holds only the file name after "file:", not its directory. isQuality chooses
        // optimizeQuality or optimizeSpeed rendering.
        new SimpleElementWriter(wr, "fo:instream-foreign-object") {
            public void WriteContent() throws IOException {
                new SimpleElementWriter(wr, "svg") {
                    String sw = String.valueOf(size.width);
                    String sh = String.valueOf(size.height);
                    public void WriteAttributes() throws IOException {
                        WritePair("xmlns", "http://www.w3.org/2000/svg");
                        WritePair("width", sw);
                        WritePair("height", sh);
                        WritePair("viewBox", "0 0 " + sw + " " + sh);
                    }
                    public void WriteContent() throws IOException {
                        new SimpleElementWriter(wr, "image") {
                            public void WriteAttributes() throws IOException {
                                WritePair("x", "0");
                                WritePair("y", "0");
                                WritePair("width", sw);
                                WritePair("height", sh);
                                WritePair("xlink:href", "file:" + file.getName());
                                WritePair("style", "image-rendering:optimize"
                                    + (isQuality ? "Quality" : "Speed"));
                            }
                        }.Write();
                    }
                }.Write();
            }
        }.Write();
    }

    public final String GenerateMarkup(boolean isQuality) {
        StringWriter sw = new StringWriter();
        try {
            GenerateMarkup(sw, isQuality);
        } catch(IOException x) { }
        return sw.toString();
    }

    public static PictureFileType Instantiate(String typeName) throws UnknownTypeException {
        // A null name means JPEG. Names are compared as FileType values against the two known
        // types, and any other name raises UnknownTypeException.
        if (typeName == null) typeName = Jpeg.TYPE.getName();
        FileType ft = new FileType(typeName);
        if (Jpeg.TYPE.equals(ft)) return new Jpeg();
        if (Png.TYPE.equals(ft)) return new Png();
        throw new UnknownTypeException(ft);
    }


    public final void SizeAndSave(BufferedImage image, Dimension d) throws SubstitutionException, IOException {
        assert image != null && d != null;
        size = d;
        Save(image);
    }

    public final void SizeAndSave(AImage image, Dimension d) throws SubstitutionException, IOException {
        assert image != null && d != null;
        size = d;
        Save(image);
    }

    public final void SizeAndSave(AImage image, double magnification) throws SubstitutionException, IOException {
        assert image != null;
        // The size comes from the magnification, but the pixels saved are whatever
        // Graphics.drawScale returns at factors of 1.0.
        size = CalculateDesiredSize(image, magnification);
        Save(Graphics.drawScale(image, 1.0d, 1.0d));
    }

/// Private methods

    private static Dimension CalculateDesiredSize(AImage image, double magnification) {
        assert image != null;
        int w = image.getWidth();
        int h = image.getHeight();
        AImage.Scale scale = image.getScale();
        // A measurable scale adds 16 to the height before magnification.
        if (scale != null && scale.measurable()) h += 16;
        // Example: a 200 by 100 image at magnification 1.5 becomes 300 by 150, and each side stays
        // at least 1. An invalid magnification keeps the original size.
        if (Utility.ScaleValid(magnification)) {
            w = Math.max(ATools.iround(magnification*w), 1);
            h = Math.max(ATools.iround(magnification*h), 1);
        }
        double th = 0.75*Utility.GuessImageableArea().height;
        // Heights above 75% of the imageable height are capped, and the width shrinks in
        // proportion. With a 1000-high area, th is 750, so 400 by 1000 becomes 300 by 750, since
        // 400 - 0.4*250 = 300. The compound assignment truncates the double result to int.
        if (h > th) {
            w -= (double)w/h*(h-th);
            h = ATools.iround(th);
        }
        return new Dimension(w, h);
    }

/// Inner classes

    public static class UnknownTypeException extends SubstitutionException {
        /**
         * The rejected type, as parsed by Instantiate.
         */
        FileType infoType;
        public UnknownTypeException(FileType type) { infoType = type; }
    }

    public static final class Jpeg extends PictureFileType {
        private static final FileType TYPE = new FileType("jpeg");
        FileType GetType() { return TYPE; }
        void Save(BufferedImage bi) throws SubstitutionException {
            try {
                OutputStream os = new FileOutputStream(file);
                JPEGImageEncoder jie = JPEGCodec.createJPEGEncoder(os);
                JPEGEncodeParam jep = jie.getDefaultJPEGEncodeParam(bi);
                // Quality 1.0 is the encoder's maximum. The stream is closed even when encoding
                // fails, and any IOException becomes JpegImageWriteException.
                jep.setQuality(1.0f, false);
                try {
                    jie.encode(bi, jep);
                } finally {
                    try { os.close(); } catch(IOException x) {}
                }
            } catch(IOException x) { throw new SubstitutionException.JpegImageWriteException(x); }
        }

        void Save(AImage image) throws SubstitutionException {
            image.saveToFile(file.getPath(), TYPE.getName(), "q=100");
        }

        ImageHandler CreateImageHandler(String directory) throws SVGGraphics2DIOException {
            return new ImageHandlerJPEGEncoder(directory, null);
        }
        GenericImageHandler CreateGenericImageHandler(String directory) throws SVGGraphics2DIOException {
            // The cached encoder backs the GenericImageHandler that CreateSvgGraphics uses when no
            // plain ImageHandler is given.
            return new CachedImageHandlerJPEGEncoder(directory, null);
        }
    }

    public static final class Png extends PictureFileType {
        private static final FileType TYPE = new FileType("png");
        FileType GetType() { return TYPE; }
        void Save(BufferedImage bi) throws SubstitutionException {
            try {
                // ImageIO.write returns false when no PNG writer is available, and that case is
                // reported as PngImageWriteException without a cause.
                if (!ImageIO.write(bi, TYPE.getName(), file))
                    throw new SubstitutionException.PngImageWriteException();
            } catch(IOException x) { throw new SubstitutionException.PngImageWriteException(x); }
        }
        /**
         * The AImage is converted to a BufferedImage and saved the same way.
         */
        void Save(AImage image) throws SubstitutionException { Save(image.getBufferedImage()); }
        ImageHandler CreateImageHandler(String directory) throws SVGGraphics2DIOException {
            return new ImageHandlerPNGEncoder(directory, null);
        }
        GenericImageHandler CreateGenericImageHandler(String directory) throws SVGGraphics2DIOException {
            return new CachedImageHandlerPNGEncoder(directory, null);
        }
    }
}
