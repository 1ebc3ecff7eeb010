/*
 * Collects attribute pairs and writes them as XML attributes with normalized whitespace; when
 * created under a name that another InjectorObject already holds, it chains to that one and writes
 * those attributes after its own.
 */
package com.dorlavik.text.sgml.xml.minigun.objects;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InjectorObject extends AbstractObject {

    public void BeginCreate(Scoping sc, String name) {
        // Looked up before super.BeginCreate declares this object, so it finds the previous holder
        // of the name rather than this one.
        final IObject o = (IObject)sc.Find(name);
        if (o instanceof InjectorObject) chainTarget = (InjectorObject)o;
        else chainTarget = null;
        super.BeginCreate(sc, name);
    }

    public void Output(Writer w) throws IOException {
        for (Iterator i = attrs.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            XmlUtility.WriteAttribute(w, (String)e.getKey(), Strings.NormalizeWhitespace((String)e.getValue()));
        }
        if (chainTarget != null) chainTarget.Output(w);
    }

    public Object ToObject() {
        final StringWriter sw = new StringWriter();
        try {
            Output(sw);
        }
        catch (IOException x) {
        }
        return sw.toString();
    }

    public final void AddPair(String key, String value) {
        // Empty values are skipped; a null value throws NullPointerException.
        if (value.length() > 0) attrs.put(key, value);
    }
    
    /**
     * Because this is a HashMap, attribute order is unspecified.
     */
    private final Map attrs = new HashMap();
    private InjectorObject chainTarget;
}
