/*
 * Serializes a DOM element and its subtree through the ElementWriter hooks. It writes the tag name
 * and the attributes in the attribute map's order, then the children. Element children are written
 * recursively and text is escaped, while other node types such as comments are skipped.
 */
package com.dorlavik.text.sgml.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RepeatingElementWriter extends ElementWriter {

private final Element element;

public RepeatingElementWriter(Writer w, Element element) {
  super(w);
  this.element = element;
}

/**
 * Override to change how child elements are written; children take wr as it is at call time, so
 * Write(Writer) also redirects the whole subtree.
 */
protected ElementWriter CreateElementWriter(Element element) {
  return new RepeatingElementWriter(wr, element);
}

protected void WriteTag() throws IOException {
  wr.write(element.getTagName());
}

protected void WriteAttributes() throws IOException {
  if (! element.hasAttributes()) return;
  NamedNodeMap attrs = element.getAttributes();
  int n = attrs.getLength();
  for (int i = 0; i < n; ++i) WritePair((Attr)attrs.item(i));
}

protected void WriteContent() throws IOException {
  if (! element.hasChildNodes()) return;
  Node child = element.getFirstChild();
  while (child != null) {
    switch (child.getNodeType()) {
    case Node.ELEMENT_NODE:
      CreateElementWriter((Element)child).Write();
      break;
    case Node.TEXT_NODE:
      XmlUtility.EscapeChars(child.getNodeValue(), wr);
      break;
    default:
      break;
    }
    child = child.getNextSibling();
  }
}

}
