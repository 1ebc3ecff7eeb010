package com.dorlavik.text.sgml.xml;

// Element writer with a fixed tag name; subclasses supply the attributes and the content.

import java.io.IOException;
import java.io.Writer;

public class SimpleElementWriter extends ElementWriter {

private final String tagName;

public SimpleElementWriter(Writer w, String tagName) {
  super(w);
  this.tagName = tagName;
}

protected void WriteTag() throws IOException {
  wr.write(tagName);
}

}
