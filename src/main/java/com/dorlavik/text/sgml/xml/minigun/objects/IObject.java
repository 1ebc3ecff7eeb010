/*
 * Lifecycle of a scoped object: BeginCreate and EndCreate bracket its creation, Output writes it
 * and ToObject gives its value.
 */
package com.dorlavik.text.sgml.xml.minigun.objects;

import java.io.IOException;
import java.io.Writer;

public interface IObject {

    void BeginCreate(Scoping sc, String name);

    void EndCreate(Scoping sc);

    void Destroy();

    void Output(Writer w) throws IOException;

    Object ToObject();    

    /**
     * Returned by Scoping.FindObjectSafe for unknown names; it does nothing and yields an empty
     * string.
     */
    IObject DEFAULT = new IObject() {
        public void BeginCreate(Scoping sc, String name) {
        }
        public void EndCreate(Scoping sc) {
        }
        public void Destroy() {
        }
        public void Output(Writer w) {
        }
        public Object ToObject() {
            return "";
        }        
    };
}
