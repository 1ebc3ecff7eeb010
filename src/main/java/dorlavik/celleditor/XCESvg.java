/*
 * Supplies the cell value, cast to String, as a Reader through GetReader for the SvgViewer base.
 */
package dorlavik.celleditor;

import java.io.Reader;
import java.io.StringReader;

import dorlavik.celleditor.svg.SvgViewer;

public final class XCESvg extends SvgViewer {
  public Reader GetReader( ) {
    return new StringReader( (String)value );
  }
}
