/*
 * Filter writer that passes each character through XmlUtility.EscapeChar, so markup and non-ASCII
 * characters reach the sink as references.
 */
package com.dorlavik.text.sgml.xml;

import com.dorlavik.text.AbstractFilterWriter;

import java.io.IOException;
import java.io.Writer;

public final class EscapingWriter extends AbstractFilterWriter {

public EscapingWriter(Writer w) {
  super(w);
}

protected void InternalWrite(char[] cbuf, int off, int len) throws IOException {
  final int eoBuf = off + len;
  for (int n = off; n < eoBuf; ++n) {
    XmlUtility.EscapeChar(cbuf[n], sink);
  }
}

}
