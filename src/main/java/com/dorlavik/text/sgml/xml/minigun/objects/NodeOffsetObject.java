package com.dorlavik.text.sgml.xml.minigun.objects;

// Minigun object of <node-offset name="..." value="..."/>: the node path "value" taken relative to
// the environment's external path current when the element is read.

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.minigun.IEnvironment;

import java.io.IOException;
import java.io.Writer;

public final class NodeOffsetObject extends AbstractObject {
    public NodeOffsetObject(IEnvironment env, String value) {
        path = Strings.BuildPath(env.PeekExternalPath(), value);
    }

    public void Output(Writer w) throws IOException {
        w.write(path);
    }

    public Object ToObject() {
        return path;
    }

    private final String path;
}
