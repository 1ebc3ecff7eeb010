/*
 * Renders a list of entries as consecutive fo:block elements with alternating background colors,
 * all written into one StringWriter during construction, which toString then returns. The index
 * field i is shared between the constructor loop and the anonymous writer, and the caller's
 * IFeedback writes each entry's body.
 */
package tools.xmlreport.substitutions;

import com.dorlavik.text.sgml.xml.ElementWriter;
import com.dorlavik.text.sgml.xml.SimpleElementWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public final class ArrayPrinter {

/// Fields

    private final String color1;
    private final String color2;
    private int i = 0;
    private IFeedback feedback;
    private final StringWriter sw = new StringWriter();
    // Writes one "fo:block" per element, alternating the two background colors
    private final ElementWriter ew = new SimpleElementWriter(sw, "fo:block") {
        // Starts true, so entry 0 gets color1, entry 1 color2, and so on.
        boolean isEven = true;
        public void WriteAttributes() throws IOException {
            WritePair("font-family", "monospace");
            WritePair("background-color", isEven ? color1 : color2);
            isEven = !isEven;
        }
        public void WriteContent() throws IOException {
            sw.write("[");
            sw.write(String.valueOf(i));
            sw.write("] ");
            feedback.WriteElement(i, sw);
        }
    };
/// Public methods

    public ArrayPrinter(String c1, String c2, int length, IFeedback fb) {
        assert fb != null;
        feedback = fb;
        color1 = MakeSafeColor(c1);
        color2 = MakeSafeColor(c2);
        try {
            // ew.Write runs in the update clause before ++i, so entry 0 is written with i == 0,
            // and a length of 0 or less writes nothing. The colors must be set before this loop
            // because WriteAttributes reads them.
            for (; i < length; ew.Write(), ++i)
                ;
        } catch(IOException x) { }
    }

    public String toString() { return sw.toString(); }

/// Private methods

    private static String MakeSafeColor(String color) {
        return (color == null || color.length() == 0)
            ? "white" : color;
    }

/// Inner types

    public interface IFeedback {
        void WriteElement(int index, Writer wr) throws IOException;
    }
}
