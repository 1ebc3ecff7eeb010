/*
 * Returns the SVG as a string: a full document when standalone, otherwise wrapped in
 * fo:instream-foreign-object for inline use.
 */
package tools.xmlreport.substitutions;

import com.dorlavik.text.sgml.xml.DeclarationStrippingWriter;

import java.io.StringWriter;

abstract public class StringGraphicContext extends GraphicContext {

/// Overrides

    protected String GetResult() throws SubstitutionException {
        StringWriter wr = new StringWriter();
        if (isStandaloneMarkup()) {
            OutputDocument(wr);
        } else {
            try {
                // Inside the wrapper the output passes through a DeclarationStrippingWriter. The
                // closing tag is written in finally, even if streaming fails.
                wr.write("<fo:instream-foreign-object>");
                OutputDocument(new DeclarationStrippingWriter(wr));
            } finally {
                wr.write("</fo:instream-foreign-object>");
            }
        }
        return wr.toString();
    }

    protected void Initialize() throws SubstitutionException {
        g = CreateSvgGraphics(null, null);
    }
}
