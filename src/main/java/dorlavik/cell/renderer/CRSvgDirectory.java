/*
 * Feeds the SVG renderer a reader over the SvgDirectory value's file, made by XmlUtility; an
 * IOException passes to the caller.
 */
package dorlavik.cell.renderer;

import tornetro.lib.SvgDirectory;

import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.IOException;
import java.io.Reader;

import dorlavik.cell.renderer.fopsvg.SvgCellRenderer;

public final class CRSvgDirectory extends SvgCellRenderer {

  public Reader GetReader() throws IOException {
    return XmlUtility.MakeReader(((SvgDirectory)value).getFile());
  }

}
