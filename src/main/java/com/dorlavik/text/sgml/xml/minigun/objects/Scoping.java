/*
 * Scope of named IObjects that also tracks the current output writer on a stack, which
 * StreamObject pushes and pops around its creation. Leaving a scope first destroys each object at
 * its top level. Name lookups fall back to IObject.DEFAULT, and Output writes an XML comment for
 * an unknown name.
 */
package com.dorlavik.text.sgml.xml.minigun.objects;

import com.dorlavik.text.sgml.xml.ScopeController;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Stack;

public final class Scoping extends ScopeController {

    public void Leave() {
        for (Iterator i = GetTopLevel().values().iterator(); i.hasNext();) {
            ((IObject)i.next()).Destroy();
        }
        super.Leave();
    }

    public Writer GetWriter() {
        return writer;
    }

    public void SetWriter(Writer w) {
        SaveWriter(w);
    }

    public void Output(String name) throws IOException {
        final IObject o  = (IObject)Find(name);
        if (o != null) o.Output(writer); else CommentMissingObject("Minigun", name);
    }

    public IObject FindObjectSafe(String name) {
        final IObject o = (IObject)Find(name);
        return o != null ? o : IObject.DEFAULT;
    }

    public Object MakeObject(String value) {
        assert value != null;
        return FindObjectSafe(value).ToObject();
    }

    public String MakeString(String value) {
        return MakeObject(value).toString();
    }

    public void CommentMissingObject(String org, String n) throws IOException {
        // For example, org "Minigun" and n "x" write <!-- Minigun Object 'x' is not defined -->.
        writer.write("<!-- "); writer.write(org); writer.write(" Object '"); writer.write(n); writer.write("' is not defined -->");
    }

    void SaveWriter(Writer w) {
        final Stack writers = this.writers;
        writer = w;
        writers.push(writer);
    }

    void RestoreWriter() {

        final Stack writers = this.writers;
        if (writers.empty()) throw new RuntimeException("Improperly paired calls");
        writers.pop();
        // Peeking after popping the only writer throws EmptyStackException, so a base writer must
        // stay below the pushed ones.
        writer = (Writer)writers.peek();
    }

    private final Stack writers = new Stack();
    private Writer writer;
}
