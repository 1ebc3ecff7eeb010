/*
 * Feeds the cell value, cast to String, to SvgCellRenderer as a StringReader for drawing SVG.
 */
package dorlavik.cell.renderer;

import java.io.Reader;
import java.io.StringReader;

import dorlavik.cell.renderer.fopsvg.SvgCellRenderer;

/**
 * Renderer for SVG icons.
 *
 *
 */
public final class XCRSvg extends SvgCellRenderer {

    public XCRSvg() {
    }

    public Reader GetReader() {
        return new StringReader((String)value);
    }
}
