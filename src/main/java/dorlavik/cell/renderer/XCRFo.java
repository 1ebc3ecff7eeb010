/*
 * Feeds the cell value, cast to String, to FopCellRenderer as a StringReader.
 */
package dorlavik.cell.renderer;

import java.io.Reader;
import java.io.StringReader;

import dorlavik.cell.renderer.fopsvg.FopCellRenderer;

public final class XCRFo extends FopCellRenderer {

    public XCRFo() {
    }

    public Reader GetReader() {
        return new StringReader((String)value);
    }
}
