/*
 * Turns an ASysException into an XML error document and renders it as HTML through an XSL
 * stylesheet loaded as a classpath resource. The constructor builds the name from the exception
 * name plus its code and strips '$' segments to get exName. It then wraps the exception's XML in
 * an <exception> element carrying that name. transform looks up a stylesheet by exName with locale
 * fallback and progressively shorter names, optionally removes stack traces, applies the
 * stylesheet if one is found, and then rewrites <s-pre> blocks and whitespace.
 */
package dorlavik.cell;

import tornetro.ASysException;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class Error {
  public static int debugLevel = 0;
  public final String name;
  public final String xml;
  public final String exName;
  public static final Locale locale = Locale.getDefault();
  public static final String xslRoot = "/ErrorMessages/";
  protected static TransformerFactory transformerFactory;


  private String getExceptionName() {
    // in every "/"-separated part, removes the text between the first and the second '$'
    // ("some.class$2$subclass" becomes "some.class$subclass")
    String result = "";
    String[] s = AStrings.split(name, "/");
    for (int i = 0; i < s.length; i++) {
      int index1 = -1, index2 = -1;
      for (int k = 0; k < s[i].length(); k++) {
        if (s[i].charAt(k) == '$') {
          if (index1 == -1) {
            index1 = k;
          } else if (index2 == -1) {
            index2 = k;
          } else {
            break;
          }
        }
      }
      // Only a pair of '$' signs triggers removal; a part with a single '$' is kept as it is.
      if ((index1 > -1) && (index2 > 0)) {
        s[i] = s[i].substring(0, index1 + 1) + s[i].substring(index2 + 1, s[i].length());
      }
      if (i > 0) {
        result += "/";
      }
      result += s[i];
    }
    return result;
  }

  public Error(ASysException ex) {
    final int code = ex.getExceptionCode();
    // A code of -1 adds no suffix; otherwise code 3 on "a/b" gives "a/b.3".
    name = ex.getExceptionName() + (code == -1 ? "" : "." + code);
    exName = getExceptionName();
    xml = "<?xml version=\"1.0\"?>\n<exception" + AStrings.xmlAttr("name", exName) + ">\n"
        + ex.getExceptionXml() + "\n</exception>";
  }

  public String toString() {
    return "Error:\n" + exName + '\n' + xml;
  }

  public String toHtml() {
    return transform(true);
  }

  public String toHtml(boolean stackTraceIncluded) {
    return transform(stackTraceIncluded);
  }

  private URL getXslFile(String name, Locale locale) {
    // With locale de_DE and name "x" this is "/ErrorMessages/x.de_DE.xsl"; a null locale drops the
    // locale part.
    final String resourceName = xslRoot + name + (locale == null ? "" : "." + locale) + ".xsl";
    URL result = Error.class.getResource(resourceName);
    if (debugLevel >= 2) {
      ATools.println(getClass().getName() + ": " + resourceName + " -> " + result);
    }
    return result;
  }

  /**
   * Tries the default locale, then its language alone, then English, then no locale, returning the
   * first resource that exists or null.
   */
  private URL getXslFile(String name) {
    URL result = getXslFile(name, locale);
    if (result != null) return result;
    result = getXslFile(name, new Locale(locale.getLanguage()));
    if (result != null) return result;
    result = getXslFile(name, Locale.ENGLISH);
    if (result != null) return result;
    result = getXslFile(name, null);
    if (result != null) return result;
    return null;
  }


  private String transform(boolean stackTraceIncluded) {
    URL fileXsl = null;
    try {
      fileXsl = getXslFile(exName);
      if (fileXsl == null) {
        String name = exName;
        // For exName "a/b.c" the lookups are "a/b.c", "a/b", "a" and finally the empty name. Dot
        // suffixes are removed before each slash part, and the empty name ends the search even
        // when it finds nothing.
        while (fileXsl == null) {
          while (fileXsl == null) {
            int i = name.lastIndexOf('.');
            if (i == -1) {
              break;
            }
            name = name.substring(0, i);
            fileXsl = getXslFile(name);
          }
          if (fileXsl != null) {
            break;
          }
          int i = name.lastIndexOf('/');
          if (i == -1) {
            fileXsl = getXslFile("");
            break;
          }
          name = name.substring(0, i);
          fileXsl = getXslFile(name);
        }
      }
      String s = xml;
      if (!stackTraceIncluded) {
        // The lazy, DOTALL pattern removes each stack-trace element separately, even when it spans
        // lines.
        s = AStrings.replaceAll(s, "<stack\\-trace>.*?</stack\\-trace>", "", Pattern.DOTALL);
      }
      if (fileXsl != null) { // file name exists
        // Creation is guarded by the class lock so that all instances share one factory, created
        // on first use.
        synchronized (Error.class) { // Class -对象锁
          if (transformerFactory == null) {
            transformerFactory = TransformerFactory.newInstance();
          }
        }
        Transformer transformer = transformerFactory.newTransformer(
                new StreamSource(fileXsl.toExternalForm()));
        StringWriter result = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(s)),
                new StreamResult(result));
        s = result.toString();
        if (debugLevel >= 1) {
          ATools.flushPrinting();
          System.out.println("Error message for " + name + " found in " + fileXsl);
        }
      }
      int index = 0;
      for (int p1 = s.indexOf("<s-pre>"); p1 > 0; p1 = s.indexOf("<s-pre>", index)) {
        index = s.indexOf("</s-pre>", p1 + 7);
        // A missing closing tag gives -1, which ends the rewriting.
        if (index < p1) {
          break;
        }
        String s2 = s.substring(p1 + 7, index);
        s = s.substring(0, p1) + "<p>" + AStrings.htmlPreformat(s2, true) + "</p>" + s.substring(
                index + 8);
      }
      // Unless the output contains a preformatted-text tag, every whitespace character, newlines
      // included, becomes a plain space.
      if (!AStrings.find(s, "<(PRE|SAMP|LISTING|CODE|PLAINTEXT)\\b",
              Pattern.CASE_INSENSITIVE | Pattern.DOTALL)) {
        s = AStrings.replaceAll(s, "\\s", " ", Pattern.DOTALL);
      }
      return s;
    } catch (TransformerException e) {
      e.printStackTrace();
      return "<html><code><font color=red>" + (e.getMessageAndLocation()
              + (fileXsl == null ? "" : "\nXSL-file: " + fileXsl)).replaceAll("&", "&amp;")
              .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>")
              + "\n</font></code><hr>\n<code>" + xml.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
              .replaceAll(">", "&gt;").replaceAll("\n", "<br>") + "</code>";
    }
  }
}
