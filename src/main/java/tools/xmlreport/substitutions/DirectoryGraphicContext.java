/*
 * Graphic context that streams the SVG into a new temporary file under a given directory and
 * returns markup that refers to that file. Raster images embedded in the drawing are stored in the
 * same directory.
 */
package tools.xmlreport.substitutions;

import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import tools.xmlreport.Utility;

public abstract class DirectoryGraphicContext extends GraphicContext {

/// Fields

    private final File dir;
    private final String type;

/// Constructors

    protected DirectoryGraphicContext(String directory, String fileType) {
        assert directory != null;
        dir = new File(directory);
        type = fileType;
    }

/// Overrides

    protected String GetResult() throws SubstitutionException {
        StringWriter sw = new StringWriter();
        File file;
        Writer writer;
        try {
            // A failure to create or open the file becomes UnexpectedIOException. After that, the
            // markup goes to sw and the SVG document goes to the file, which OutputDocument
            // closes.
            file = Utility.makeTempFile(dir, Utility.SVG_FILE_TYPE);
            writer = XmlUtility.MakeBufferedWriter(file);
        } catch(IOException x) { throw new SubstitutionException.UnexpectedIOException(x); }
        try {
            Utility.produceExternalGraphic(sw, file, null);
        } catch(IOException x) { }
        OutputDocument(writer);
        return sw.toString();
    }

    protected void Initialize() throws SubstitutionException {
        // A null type falls back to JPEG in PictureFileType.Instantiate.
        g = CreateSvgGraphics(
            null,
            CreateGenericImageHandler(type, dir.getPath()));
    }
}
