/*
 * Writes one element as '<', tag, attributes, '>', content, '</', tag, '>' and a newline.
 * Subclasses fill in the tag, attribute and content hooks, and each hook defaults to writing
 * nothing.
 */
package com.dorlavik.text.sgml.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;

public abstract class ElementWriter  {

protected Writer wr;

public ElementWriter() {
  this(null);
}

public ElementWriter(Writer w) {
  wr = w;
}

public final Writer GetWriter() {
  return wr;
}

protected void WriteTag() throws IOException {
}

protected void WriteAttributes() throws IOException {
}

protected void WriteContent() throws IOException {
}

/**
 * The finally blocks make '>' and the end tag appear even if a hook throws, before the exception
 * propagates. WriteTag runs twice, so it must give the same name both times.
 */
public final void Write() throws IOException {
  assert wr != null;
  try {
    try {
      wr.write('<');
      WriteTag();
      WriteAttributes();
    }
    finally {
      wr.write('>');
    }
    WriteContent();
  }
  finally {
    wr.write("</");
    WriteTag();
    wr.write(">\n");
  }
}

/**
 * A null w keeps the current writer; otherwise w is used for this call and the previous writer is
 * restored afterwards.
 */
public final void Write(Writer w) throws IOException {
  Writer wrSave = wr;
  try {
    if (w != null) wr = w;
    Write();
  }
  finally {
    if (w != null) wr = wrSave;
  }
}

protected final void WritePair(String n, String v) throws IOException {
  XmlUtility.WriteAttribute(wr, n, v);
}

protected final void WritePair(Attr a) throws IOException {
  WritePair(a.getName(), a.getValue());
}

}
