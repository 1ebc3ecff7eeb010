/*
 * Renders an XSL-FO document, read from the subclass's reader, into a cell thumbnail that shows as
 * many pages in a row as fit. FopAwtClient lays out the document through FopUtility with itself as
 * the FOP AWT renderer and keeps the page count for the tooltip. To draw, Direction compares the
 * cell with the first page's imageable area. It picks a row along the cell's relatively longer
 * side and a scale that fits one page across the other side, then prints pages one after another
 * with a divider between them.
 */
package dorlavik.cell.renderer.fopsvg;

import tornetro.ASysException;

import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.fop.apps.FOPException;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.awt.AWTRenderer;

import dorlavik.cell.renderer.CellRenderer;

public abstract class FopCellRenderer extends BasicCellRenderer implements XmlUtility.IReaderSource {
    protected static final ResourceBundle res = ResourceBundle.getBundle(
            "dorlavik.cell.renderer.fopsvg.resources.FopCellRenderer");

    private static final URL ICON_URL = FopCellRenderer.class.getResource(
            "resources/FODocument.png");
    private static final Icon ICON = new ImageIcon(ICON_URL);

    protected FopCellRenderer() {
    }

    protected URL getIconUrl()      { return ICON_URL; }
    protected Icon getDefaultIcon() { return ICON; }

    protected String GetString(String key) { return res.getString(key); }

    protected IRenderer CreateRenderer() { return new FopAwtClient(this); }

    /**
     * One instance can serve successive renderers of a cell. Reuse only rebinds host, and the page
     * list is reset each time FOP starts rendering.
     */
    private static final class FopAwtClient extends AWTRenderer implements BasicCellRenderer.IRenderer {
        private FopCellRenderer host;
        private int nPages;

        FopAwtClient(FopCellRenderer cr) {
            super(new FopUtility.DummyTranslator());
            host = cr;
        }

        private final class DocumentContext extends FopUtility.AbstractDocumentContext {
            public Reader GetReader() throws IOException { return host.GetReader(); }

            /**
             * A FOP error is not recovered. It surfaces as ASysException, which prepare turns into
             * the error icon.
             */
            public Reader GetEmergencyReader(FOPException x) {
                throw new ASysException(x);
            }

            public Renderer GetRenderer() { return FopAwtClient.this; }

            /**
             * Drops pages left from an earlier layout, so a reused client does not pile them up.
             */
            public void StartRendering() {
                pageList.clear();
            }
        }
        private final DocumentContext context = new DocumentContext();

        public IRenderer Reuse(BasicCellRenderer cr, boolean needClean) { host = (FopCellRenderer)cr; return this; }

        public void RenderContent() {
            try {
                // nPages feeds the full tooltip. An IOException resets it to 0 before rethrowing.
                nPages = FopUtility.RenderDocument(context).getPageCount();
            } catch (IOException x) {
                nPages = 0;
                throw new ASysException(x);
            }
        }
        public Image RenderForm() {
            // Clamped to at least 1x1, because BufferedImage rejects zero or negative sizes.
            // Direction still uses the host's raw w and h.
            BufferedImage image = new BufferedImage(Math.max(1, host.w), Math.max(1, host.h), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D)image.getGraphics();
            // The format of page 0 decides the orientation and scale for every page drawn.
            Direction dir = Direction.Create(host, getPageFormat(0));
            double scale = dir.GetPercentScale();
            // The scale is a percentage, as GetPercentScale returns it.
            setScaleFactor(scale);
            transform(g, scale, 0);
            dir.RenderPagesAndDispose(this, g);
            return image;
        }
        public Object[] GetTooltipData() { return new Object[] { new Integer(nPages) }; }
    }

    /** Lays the pages out in a row along the longer side of the cell, as many as fit. */
    private static abstract class Direction {
        private final double scale;
        private final int nPages;
        protected PageFormat format;

        protected Direction(double pageRatio, double sc) {
            // pageRatio is the larger fit ratio and sc the smaller, so scaling by sc fits one page
            // across the cell's tight side, and pageRatio/sc pages fit along the other. Example: a
            // 300x100 cell and a 100x100 imageable area give hScale 3 and vScale 1, so 3 pages at
            // 100 percent.
            nPages = (int)Math.floor(pageRatio / sc);
            scale = 100 * sc;
        }

        final void RenderPagesAndDispose(Pageable pg, Graphics2D g) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            try {
                // Draws no more pages than the document has or than fit, so a short document
                // leaves the rest of the cell blank.
                final int n = Math.min(pg.getNumberOfPages(), nPages);
                for (int i = 0; i < n; ++i) {
                    // Passes a null PageFormat. Each page draws at the origin that Translate has
                    // moved g to.
                    pg.getPrintable(i).print(g, null, i);
                    Translate(g);
                }
            } catch (PrinterException x) {
                // Wraps a PrinterException in an Error, and the finally still disposes g.
                throw new Error(x);
            } finally {
                g.dispose();
            }
        }

        final double GetPercentScale() { return scale; }

        static Direction Create(CellRenderer cr, PageFormat pf) {
            assert cr != null && pf != null;
            double hScale = (double)cr.w / pf.getImageableWidth();
            double vScale = (double)cr.h / pf.getImageableHeight();
            Direction d;
            // When the cell is relatively wider than a page, pages run left to right scaled to the
            // cell height. Otherwise they stack top to bottom scaled to its width.
            if (hScale >= vScale)
                d = new Direction(hScale, vScale) {
                    protected void Translate(Graphics2D g) {
                        // Steps by the full page width, not the imageable width, and draws a
                        // divider one unit left of the next page.
                        g.translate(format.getWidth(), 0);
                        g.setColor(Color.black);
                        g.drawLine(-1, 0, -1, (int)format.getHeight());
                    }
                };
            else
                d = new Direction(vScale, hScale) {
                    protected void Translate(Graphics2D g) {
                        g.translate(0, format.getHeight());
                        g.setColor(Color.black);
                        g.drawLine(0, -1, (int)format.getWidth(), -1);
                    }
                };

            // Assigned after construction. Translate reads it only while pages are drawn, which
            // happens later.
            d.format = pf;
            return d;
        }

        protected abstract void Translate(Graphics2D g);
    }
}
