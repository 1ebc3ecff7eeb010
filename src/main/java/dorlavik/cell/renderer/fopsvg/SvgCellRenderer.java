/*
 * Renders an SVG document, read from the subclass's reader, into a cell thumbnail with Batik.
 * BatikClient parses the document and builds its graphics tree in RenderContent, and keeps the
 * document, the tree and its size. RenderForm paints that tree scaled into the cell's current
 * width and height, so a resize alone only repaints. The stored size fills the full tooltip.
 */
package dorlavik.cell.renderer.fopsvg;

import tornetro.ASysException;

import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.ViewBox;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.fop.svg.SVGUserAgent;
import org.w3c.dom.svg.SVGDocument;

public abstract class SvgCellRenderer extends BasicCellRenderer implements XmlUtility.IReaderSource {
    protected static final ResourceBundle res = ResourceBundle.getBundle(
            "dorlavik.cell.renderer.fopsvg.resources.SvgCellRenderer");

    private static final URL ICON_URL = SvgCellRenderer.class.getResource(
            "resources/SvgDocument.png");
    private static final Icon ICON = new ImageIcon(ICON_URL);

    protected SvgCellRenderer() {
    }

    protected URL getIconUrl()      { return ICON_URL; }
    protected Icon getDefaultIcon() { return ICON; }

    protected String GetString(String key) { return res.getString(key); }

    protected IRenderer CreateRenderer() { return new BatikClient(this); }

    private static final class BatikClient implements BasicCellRenderer.IRenderer {
        private SVGDocument doc;
        private GraphicsNode root;
        private SvgCellRenderer host;
        /**
         * Starts at 0x0, so the tooltip has numbers even before any build succeeds.
         */
        private Dimension2D size = new Dimension();

        BatikClient(SvgCellRenderer cr) {
            host = cr;
        }


        public void RenderContent() {
            try {
                // host is the reader source, and a read failure becomes ASysException so that
                // prepare shows the error icon.
                doc = FopUtility.ParseSvg(host);
            } catch (IOException x) {
                throw new ASysException(x);
            }
            // The user agent gets an identity transform and the logger from FopUtility. The bridge
            // context then turns the SVG elements into paintable nodes.
            SVGUserAgent ua = new SVGUserAgent(new AffineTransform());
            GVTBuilder builder = new GVTBuilder();
            BridgeContext ctx = new BridgeContext(ua);
            ua.setLogger(FopUtility.GetDorlavikLogger());
            // Any exception from building the tree is wrapped, so prepare can catch it as
            // ASysException.
            try {
                root = builder.build(ctx, doc);
                root.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                size = ctx.getDocumentSize();
            } catch (Exception x) {
                throw new ASysException(x);
            }
        }
        public Image RenderForm() {
            Image image = new BufferedImage(Math.max(1, host.w), Math.max(1, host.h), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D)image.getGraphics();
            // Maps the root element's viewBox and preserveAspectRatio onto the cell's w by h, so
            // the drawing fits the cell whatever its own size.
            AffineTransform t = ViewBox.getPreserveAspectRatioTransform(
                    doc.getDocumentElement(), host.w, host.h);
            g.transform(t);
            try {
                // Paint errors are wrapped as well. The finally disposes g after the image has
                // been chosen as the result.
                root.paint(g);
                return image;
            } catch (Exception e) {
                throw new ASysException(e);
            } finally {
                g.dispose();
            }
        }

        public BasicCellRenderer.IRenderer Reuse(BasicCellRenderer cr, boolean needClean) {
            host = (SvgCellRenderer)cr;
            // prepare passes true only right before a fresh RenderContent, which refills these
            // fields. With false, the existing tree is repainted at the new size.
            if (needClean) {
                doc = null;
                root = null;
                size = new Dimension();
            }
            return this; 
        }

        /**
         * Gives three arguments for the full tooltip pattern: the document width, its height and
         * an empty string.
         */
        public Object[] GetTooltipData() {
            return new Object[] {
                new Double(size.getWidth()),
                new Double(size.getHeight()),
                ""
            };
        }
    }
}
