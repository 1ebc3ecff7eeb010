/*
 * Shared helpers for reading and writing XML text. Parser, builder and transformer factories are
 * created once, configured in the static block, and used only inside synchronized methods.
 * Character escaping underlies attribute writing, EscapingWriter and ThrowableToString, while
 * StripDeclarations runs a string through DeclarationStrippingWriter. The file helpers read and
 * write UTF-8, and the writers that start a document put XML_DECLARATION first.
 */
package com.dorlavik.text.sgml.xml;

import com.dorlavik.text.FileType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.Attributes;

public class XmlUtility {


 public static final String CHARSET_NAME = "UTF-8";


public final static String XML = "<?xml";
/**
 * Declares UTF-8 to match CHARSET_NAME, which the file readers and writers here use.
 */
public final static String XML_DECLARATION = XML + " version=\"1.0\" encoding=\"UTF-8\"?>";

public static final String DOCTYPE = "<!DOCTYPE";
public static final FileType XML_FILE_TYPE = new FileType("xml");


public interface IWriterSource {
  abstract Writer GetWriter() throws IOException;
}

public interface IReaderSource {
  abstract Reader GetReader() throws IOException;
}

/**
 * Accept returns true for an attribute that should be written.
 */
public interface IAttributeFilter {
  abstract boolean Accept(String name, String value);
}

/**
 * Appends extra attributes to a start tag after the filtered SAX attributes.
 */
public interface IAttributeProducer {
  abstract void WriteAttributes(Writer wr) throws IOException;
}


/**
 * Writes only a start tag from SAX data: '<', the qualified name, the attributes that pass the
 * filter, any producer attributes, then '>'. No end tag is written, and the tag is never
 * self-closed.
 */
public final static class StartTagWriter {

  private final String qName;
  private final Writer writer;
  private final Attributes attrs;
  private final IAttributeProducer feedback;
  private final IAttributeFilter filter;

  public StartTagWriter(
    String qName, Attributes attrs,
    Writer writer,
    IAttributeFilter filter,
    IAttributeProducer feedback
  ) {
    assert qName != null && writer != null && attrs != null && filter != null;
    this.qName = qName;
    this.writer = writer;
    this.attrs = attrs;
    this.feedback = feedback;
    this.filter = filter;
  }

  public void Write() throws IOException {
    writer.write('<');
    writer.write(qName);
    WriteAttributes(writer, attrs, filter);
    if (feedback != null) feedback.WriteAttributes(writer);
    writer.write('>');
  }

}


private final static SAXParserFactory spf = SAXParserFactory.newInstance();
private final static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
private final static TransformerFactory tf = TransformerFactory.newInstance();

private final static Map unescapes = new HashMap();


static {
  // Each feature is set in its own try, so a parser that lacks the feature does not stop class
  // loading. The namespace-prefixes feature makes xmlns attributes appear in the SAX Attributes.
  spf.setNamespaceAware(true);
  { try { spf.setFeature("http://xml.org/sax/features/namespace-prefixes",true); } catch (Exception x) {} }
  // do not resolve external entities
  { try { spf.setFeature("http://xml.org/sax/features/external-general-entities",false); } catch (Exception x) {} }
  { try { spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false); } catch (Exception x) {} }
  dbf.setNamespaceAware(true);
  { try { dbf.setFeature("http://xml.org/sax/features/external-general-entities",false); } catch (Exception x) {} }
  { try { dbf.setFeature("http://xml.org/sax/features/external-parameter-entities",false); } catch (Exception x) {} }
  // The five predefined entity names, mapped to their characters for UnescapeChars.
  unescapes.put("amp",new Character('&'));
  unescapes.put("lt",new Character('<'));
  unescapes.put("gt",new Character('>'));
  unescapes.put("quot",new Character('"'));
  unescapes.put("apos",new Character('\''));
}

/**
 * Protected, so outside the package only a subclass can create an instance.
 */
protected XmlUtility() {
}


/**
 * Factory failures are wrapped in Error, so callers have no checked exception to handle.
 */
public static synchronized SAXParser CreateSaxParser() {
  try { return spf.newSAXParser(); } catch (Exception x) { throw new Error(x); }
}


public static synchronized DocumentBuilder CreateDocumentBuilder() {
  try { return dbf.newDocumentBuilder(); } catch (Exception x) { throw new Error(x); }
}


public static synchronized Transformer createTransformer(Source xsl) throws TransformerConfigurationException {
  return tf.newTransformer(xsl);
}


/**
 * "&#x41;" and "&#65;" both give 'A', and "&amp;" gives '&'. Only the five predefined names are
 * known, and they are case-sensitive.
 */
public static void UnescapeChars(CharSequence s, Writer w) throws IOException {
  assert s != null && w != null;
  loop: for (int i = 0, n = s.length(); i < n; ++i) {
    char c = s.charAt(i);
    if (c == '&') {
      // Collects the characters after '&' up to the first ';' as the reference name.
      StringBuffer sb = new StringBuffer();
      for (int j = i + 1; j < n; ++j) {
        char d = s.charAt(j);
        if (d == ';') {
          // A name shorter than two characters, as in "&;" or "&#;", is never treated as a
          // reference.
          if (sb.length() >= 2) {
            if (sb.charAt(0) == '#') {
              // numeric reference: &#NNN; or &#xHHH;
              try {
                // "#x41" parses "41" as hex to 65, and "#65" parses "65" as decimal. An uppercase
                // "#X41" fails as decimal; that NumberFormatException, or an out-of-range code
                // point from toChars, is caught and the text stays literal.
                w.write(Character.toChars(sb.charAt(1) == 'x' ? Integer.parseInt(sb.substring(2),16) : Integer.parseInt(sb.substring(1))));
                i = j;
              }
              catch (IllegalArgumentException x) {
              }
            }
            else {
              Object o = unescapes.get(sb.toString());
              if (o != null) {
                w.write(((Character)o).charValue());
                i = j;
              }
            }
          }
          // If nothing matched, only '&' is written here and the name characters are read again as
          // plain text, so "&foo;" comes out unchanged.
          if (i != j) w.write(c);
          continue loop;
        }
        sb.append(d);
      }
      // No ';' before the end: the '&' is kept and the rest is copied as it is.
      w.write(c);
    }
    else {
      w.write(c);
    }
  }
}

/**
 * Tab, LF and CR pass unchanged. Other control characters, U+FFFE and U+FFFF become a space.
 * Characters above 0x7f become hex references, so 'é' (0xe9) gives "&#xe9;". Surrogate halves pass
 * unchanged, since a reference to half a pair is not allowed in XML; the pair is written to the
 * UTF-8 output as one character.
 */
public static void EscapeChar(char c, Writer w) throws IOException {
  assert w != null;
  switch (c) {
  case 0x09:
  case 0x0a:
  case 0x0d:
    w.write(c);
    break;
  case '<':
    w.write("&lt;");
    break;
  case '>':
    w.write("&gt;");
    break;
  case '&':
    w.write("&amp;");
    break;
  // Both quote kinds are escaped so that the result can sit in single- or double-quoted attribute
  // values.
  case '\'':
    w.write("&apos;");
    break;
  case '"':
    w.write("&quot;");
    break;
  default:
    // 0x7f passes raw; the hex digits from toHexString are lowercase and unpadded.
    if (c >= 0x20 && c < 0xfffe) {
      if (c > 0x7f && !Character.isSurrogate(c)) {
        w.write("&#x");
        w.write(Integer.toHexString(c));
        w.write(';');
      }
      else {
        w.write(c);
      }
    }
    else {
      w.write(' ');
    }
  }
}

public static void EscapeChars(String s, Writer w) throws IOException {
  assert s != null && w != null;
  new EscapingWriter(w).write(s);
}

public static void EscapeChars(char cbuf[], int off, int len, Writer w) throws IOException {
  new EscapingWriter(w).write(cbuf,off,len);
}

/**
 * Writes a leading space and a double-quoted, escaped value. For example, n="a", v="x<y" gives
 * a="x&lt;y".
 */
public static void WriteAttribute(Writer w, String n, String v) throws IOException {
  assert w != null && n != null && v != null;
  w.write(' ');
  w.write(n);
  w.write('=');
  w.write('"');
  XmlUtility.EscapeChars(v,w);
  w.write('"');
}

/**
 * Uses each attribute's qualified name; a null filter writes every attribute.
 */
public static void WriteAttributes(Writer w, Attributes a, IAttributeFilter filter) throws IOException {
  assert w != null && a != null;
  for (int i = 0, n = a.getLength(); i < n; ++i) {
    String name = a.getQName(i);
    String value = a.getValue(i);
    if (filter == null || filter.Accept(name,value)) WriteAttribute(w, name, value);
  }
}

public static void WriteAttributes(Writer w, Attributes a) throws IOException {
  WriteAttributes(w, a, null);
}


public static String StripDeclarations(String s) {
  if (s == null) throw new IllegalArgumentException("s is null");
  StringWriter sw = new StringWriter();
  // The writer is closed in finally before sw is read, so that a declaration name still being
  // matched at the end can be written out. An IOException becomes an Error.
  Writer w = new DeclarationStrippingWriter(sw);
  try {
    w.write(s);
  }
  catch (IOException x) {
    throw new Error(x);
  }
  finally {
    try { w.close(); } catch (IOException x) {}
  }
  return sw.toString();
}

/**
 * Encodes as UTF-8 and writes no declaration; the caller closes the returned writer.
 */
public static Writer MakeBufferedWriter(File f) throws IOException {
  assert f != null;
  return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), CHARSET_NAME));
}

/**
 * The declaration is written without a newline; MakePrintWriter ends it with the line separator.
 */
public static StringWriter MakeStringWriter() {
  StringWriter sw = new StringWriter();
  sw.write(XML_DECLARATION);
  return sw;
}

public static PrintWriter MakePrintWriter(File f) throws IOException {
  assert f != null;
  PrintWriter pw = new PrintWriter(MakeBufferedWriter(f));
  pw.println(XML_DECLARATION);
  return pw;
}

public static Reader MakeReader(File f) throws IOException {
  assert f != null;

  return new BufferedReader(new InputStreamReader(new FileInputStream(f), CHARSET_NAME));
}

/**
 * Only the URL path is used. '+' becomes "%2B" first because URLDecoder decodes '+' as a space, so
 * "/a+b%20c.xml" opens "/a+b c.xml".
 */
public static Reader MakeReader(URL url) throws IOException {
  assert url != null;
  return MakeReader(new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), CHARSET_NAME)));
}

public static String ThrowableToString(Throwable t, boolean verbose, String format) {
  assert t != null;
  StringWriter sw = new StringWriter();
  // Output goes through EscapingWriter so the text can be placed in XML content; a non-null format
  // receives it as argument {0}.
  PrintWriter pw = new PrintWriter(new EscapingWriter(sw));
  if (verbose) t.printStackTrace(pw); else pw.print(t);
  return format == null ? sw.toString() : MessageFormat.format(format, sw);
}
}
