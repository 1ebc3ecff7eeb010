/*
 * Base for named objects: BeginCreate registers the object in the scope under the given name,
 * while ending, destroying and output do nothing.
 */
package com.dorlavik.text.sgml.xml.minigun.objects;

import java.io.IOException;
import java.io.Writer;

public abstract class AbstractObject implements IObject {
    public void BeginCreate(Scoping sc, String name) {
        sc.Declare(name, this);
    }

    public void EndCreate(Scoping sc) {
    }

    public void Destroy() {
    }

    public void Output(Writer w) throws IOException {
    }

    public Object ToObject() {
        return toString();
    }

}
