/*
 * Captures everything written through the scope between BeginCreate and EndCreate into its own
 * buffer, then outputs that text with whitespace normalized.
 */
package com.dorlavik.text.sgml.xml.minigun.objects;

import com.dorlavik.text.Strings;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public final class StreamObject extends AbstractObject {
    public void BeginCreate(Scoping sc, String name) {
        // The writer is redirected before the object is declared, so EndCreate must follow to
        // restore the outer writer.
        sc.SaveWriter(sw);
        super.BeginCreate(sc, name);
    }

    public void EndCreate(Scoping sc) {
        sc.RestoreWriter();
    }

    public void Output(Writer w) throws IOException {
        w.write(toString());
    }

    public final String toString() { return Strings.NormalizeWhitespace(sw.toString()); }

    private final StringWriter sw = new StringWriter();
}
