/*
 * Adapts two graph kinds to the SVG graphic contexts. A subclass parses a graph document and fixes
 * a target size through Initialize. Generate then hands that size to a string or directory
 * context, whose Paint calls back into the host's Paint with the context's SVGGraphics2D.
 * Initialize must run before Generate, since both Generate methods depend on size.
 */
package tools.xmlreport.substitutions;

import tornetro.lib.ATools;

import com.dorlavik.graph.Graph;
import com.dorlavik.graph.MultiGraph;
import com.dorlavik.text.sgml.xml.fop.LengthPack;

import java.awt.Dimension;
import java.awt.Graphics2D;

abstract public class DorlavikGraphingHost {

/// Fields

    private Dimension size;

/// Constructors

    DorlavikGraphingHost() {}

/// Abstract methods

    abstract void Paint(int width, int height, Graphics2D g);
    abstract int GetGraphHeight();
    abstract int GetGraphWidth();

/// Private methods

    final void Initialize(double packedWidth, double packedHeight) {
        // Packed lengths decode to millipoints, and dividing by 1000 gives points, so 144000
        // millipoints become 144. A result of zero or less falls back to the graph's own width or
        // height.
        int w = ATools.iround(LengthPack.decodeMillipoints(packedWidth)/1000.0);
        int h = ATools.iround(LengthPack.decodeMillipoints(packedHeight)/1000.0);
        size = new Dimension(w <= 0 ? GetGraphWidth() : w, h <= 0 ? GetGraphHeight() : h);
    }

/// Public methods

    public String Generate(boolean isStandalone) throws SubstitutionException {
        assert size != null;
        return new StringGrapher(isStandalone).MakeGraphic(size);
    }

    public String Generate(String imagesDirectory) throws SubstitutionException {
        assert size != null;
        return new DirectoryGrapher(imagesDirectory).MakeGraphic(size);
    }

/// Inner classes

    private final class DirectoryGrapher extends DirectoryGraphicContext {
        /**
         * Passing no file type lets PictureFileType.Instantiate choose JPEG for embedded images.
         */
        DirectoryGrapher(String imagesDirectory) { super(imagesDirectory, null); }
        protected void Paint(int width, int height) throws SubstitutionException {
            // g is the context's SVGGraphics2D, which Initialize assigns before MakeGraphic calls
            // Paint.
            DorlavikGraphingHost.this.Paint(width, height, g);
        }
    }

    private final class StringGrapher extends StringGraphicContext {
        StringGrapher(boolean isStandalone) { setStandaloneMarkup(isStandalone); }
        protected void Paint(int width, int height) throws SubstitutionException {
            DorlavikGraphingHost.this.Paint(width, height, g);
        }
    }

    public static final class MultiGraphHost extends DorlavikGraphingHost {
        private final MultiGraph graph;

        public MultiGraphHost(String document, double packedWidth, double packedHeight)
            throws SubstitutionException.GraphicServerException
        {
            try {
                graph = new MultiGraph(document);
                // Runs after graph is assigned because Initialize may call GetGraphWidth and
                // GetGraphHeight, which read graph. Any failure in parsing or sizing is wrapped in
                // GraphicServerException.
                Initialize(packedWidth, packedHeight);
            } catch(Exception x) { throw new SubstitutionException.GraphicServerException(x); }
        }

        int GetGraphHeight() { return graph.getPrintHeight(); }

        int GetGraphWidth() { return graph.getPrintWidth(); }

        void Paint(int width, int height, Graphics2D g) {
            assert g != null;
            graph.paint(0, 0, width, height, g);
        }
    }

    public static final class GraphHost extends DorlavikGraphingHost {
        private final Graph graph;

        public GraphHost(String document, double packedWidth, double packedHeight)
            throws SubstitutionException.GraphicServerException
        {
            try {
                graph = new Graph(document);
                Initialize(packedWidth, packedHeight);
            } catch(Exception x) { throw new SubstitutionException.GraphicServerException(x); }
        }

        /**
         * Fixed fallback size of 300 by 200, used only when a packed dimension decodes to zero or
         * less.
         */
        int GetGraphHeight() { return 200; }

        int GetGraphWidth() { return 300; }

        void Paint(int width, int height, Graphics2D g) {
            assert g != null;
            graph.paint(0, 0, width, height, g);
        }
    }
}
