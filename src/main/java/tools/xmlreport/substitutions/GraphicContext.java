/*
 * Base of a template for drawing into a Batik SVGGraphics2D and producing text. MakeGraphic
 * resolves the size, then calls Initialize to create g, Paint to draw, BuildDocument to size the
 * root element and GetResult to serialize, disposing g afterward. Subclasses choose where the SVG
 * goes, usually through OutputDocument, which needs the root set by BuildDocument. The static
 * helpers build the graphics object and image handlers for a picture file type.
 */
package tools.xmlreport.substitutions;

import tornetro.lib.ATools;

import java.awt.Dimension;
import java.io.IOException;
import java.io.Writer;

import org.apache.batik.svggen.GenericImageHandler;
import org.apache.batik.svggen.ImageHandler;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.Element;

import tools.xmlreport.Utility;

abstract public class GraphicContext {

/// Fields

    private boolean isStandaloneMarkup = true;
    protected SVGGraphics2D g;
    /**
     * Root SVG element, set by BuildDocument and read by OutputDocument.
     */
    protected Element root;

/// Abstract methods

    protected abstract String GetResult() throws SubstitutionException;
    protected abstract void Initialize() throws SubstitutionException;
    protected abstract void Paint(int width, int height) throws SubstitutionException;

/// Public methods

    public final String MakeGraphic(Dimension requested) throws SubstitutionException {
        Dimension imageableArea = Utility.GuessImageableArea();
        // Copied so the caller's Dimension is not changed. A width of zero or less takes the full
        // imageable width, and a height of zero or less takes 75% of the imageable height, e.g.
        // 600 for a height of 800.
        Dimension size = new Dimension(requested);
        if (size.width <= 0) size.width = imageableArea.width;
        if (size.height <= 0) size.height = ATools.iround(0.75*imageableArea.height);
        try {
            Initialize();
            Paint(size.width, size.height);
            BuildDocument(size);
            return GetResult();
        } finally {
            // Initialize assigns g; it is disposed here whenever it was assigned.
            if (g != null) g.dispose();
        }
    }

    public boolean isStandaloneMarkup() { return isStandaloneMarkup; }

    public void setStandaloneMarkup(boolean isStandalone) { isStandaloneMarkup = isStandalone; }

/// Methods for descendants

    private final void BuildDocument(Dimension size) {
        g.setSVGCanvasSize(size);
        root = g.getRoot();
        // The viewBox matches the canvas, so a 300 by 200 canvas gets "0 0 300 200" and user units
        // equal canvas units.
        root.setAttribute("viewBox", new StringBuffer().append("0 0 ")
            .append(size.width).append(" ").append(size.height).toString());
    }

    protected final void OutputDocument(Writer wr) throws SubstitutionException {
        assert wr != null && root != null;
        try {
            // The third argument asks Batik to write styling as CSS. The writer is closed in every
            // case, and a failed close is ignored.
            g.stream(root, wr, true);
        } catch(SVGGraphics2DIOException x) { throw new SvgStreamException(x);
        } finally {
            try { wr.close(); } catch(IOException x) { }
        }
    }

    protected static SVGGraphics2D CreateSvgGraphics(
        ImageHandler imageHandler,
        GenericImageHandler genericImageHandler)
    {
        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(
            Utility.CreateDocumentBuilder().newDocument());
        ctx.setPrecision(3); // Batik 1.5 leaves the first context's number format unset
        // An ImageHandler takes precedence over a GenericImageHandler; with neither, the default
        // context's handlers remain.
        if (imageHandler != null)
            ctx.setImageHandler(imageHandler);
        else if (genericImageHandler != null)
            ctx.setGenericImageHandler(genericImageHandler);
        // The false argument keeps text as SVG text rather than converting it to shapes.
        return new SVGGraphics2D(ctx, false);
    }

    protected static ImageHandler CreateImageHandler(String fileType, String directory)
        throws SubstitutionException
    {
        assert directory != null;
        try {
            return PictureFileType.Instantiate(fileType).CreateImageHandler(directory);
        } catch(SVGGraphics2DIOException x) { throw new ImageHandlerException(x); }
    }

    protected static GenericImageHandler CreateGenericImageHandler(String fileType, String directory)
        throws SubstitutionException
    {
        assert directory != null;
        try {
            return PictureFileType.Instantiate(fileType).CreateGenericImageHandler(directory);
        } catch(SVGGraphics2DIOException x) { throw new ImageHandlerException(x); }
    }

/// Inner classes / types

    private static class SvgException extends SubstitutionException {
        SvgException(SVGGraphics2DIOException x) { super(x); }
    }

    private static final class SvgStreamException extends SvgException {
        SvgStreamException(SVGGraphics2DIOException x) { super(x); }
    }

    private static final class ImageHandlerException extends SvgException {
        ImageHandlerException(SVGGraphics2DIOException x) { super(x); }
    }
}
