/*
 * Supplies the cell value, cast to String, as a Reader through GetReader for the FopViewer base.
 */
package dorlavik.celleditor;

import java.io.Reader;
import java.io.StringReader;

import dorlavik.celleditor.fop.FopViewer;

public final class XCEFo extends FopViewer {
  public Reader GetReader( ) {
    return new StringReader( (String)value );
  }
}
