/*
 * Supplies SvgViewer with an XML reader over the file of the SvgDirectory held in value; any
 * IOException goes to the caller.
 */
package dorlavik.celleditor;

import tornetro.lib.SvgDirectory;

import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.IOException;
import java.io.Reader;

import dorlavik.celleditor.svg.SvgViewer;

public final class CESvgDirectory extends SvgViewer {

    public Reader GetReader() throws IOException
    {
        return XmlUtility.MakeReader(((SvgDirectory)value).getFile());
    }
}
