/*
 * Converts cell text that begins with an XML declaration into an object. createFromXml looks up a
 * prototype by the type that Cell.getXmlType reads, clones it, and gives the clone the text. The
 * only registered type, XImage, yields a TCAImage that parses the XML when asked, reads the root
 * element's uri attribute, and loads the file there through the image Tools.
 */
package dorlavik.cell;

import tornetro.ASysEnv;

import com.dorlavik.image.Tools;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Class TypeCast under systems DORLAVIK.cell.<br>
 * Represents an object stored as XML.
 * The {@link #getDocument()} method parses the XML only once and keeps
 * the resulting Document in a private variable.
 *
 * <p>{@link #createFromXml(String)} returns a clone of the sample instance
 * registered for the XML type.
 */
public abstract class TypeCast {
    private String xml;
    private Document document;

    /**
     * Built on the first lookup under the class lock and not changed afterwards.
     */
    private static HashMap xmlTypeCastMap;

    public static TypeCast createFromXml(String xml) {
        // Text without the declaration returns null, so ordinary strings are never parsed.
        if (!xml.startsWith("<?xml")) {
            return null;
        }
        TypeCast result = getXmlTypeCast(Cell.getXmlType(xml));
        if (result == null) {
            return null;
        }
        try {
            // Cloning keeps the registered prototype free of the per-call xml and parsed document.
            result = (TypeCast)result.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
        result.xml = xml;

        return result;
    }

    public abstract String getClassName();

    /**
     * Creates the object described by the XML.
     */
    public abstract Object getObject(ASysEnv env) throws Exception;

    public abstract URI toURI();

    public Document getDocument() {
        if (document != null) {
            return document;
        }
        // A failed parse stores null, so the next call tries to parse again.
        return document = parseXml();
    }

    private static class TCAImage 
        extends TypeCast implements Cloneable
    {
        public TCAImage() {
        }

        public String getClassName() {
            return "AImage";
        }

        public Object getObject(ASysEnv env) throws Exception {
            final URI uri = toURI();
            // new File(URI) accepts only absolute file URIs; any other form throws, and
            // AutoTypeCast turns that into a null argument.
            final File file = new File(uri);
            return Tools.loadImageFromFile(env, file.getAbsolutePath());
        }

        public URI toURI() {
            return URI.create(getDocument().getDocumentElement().getAttribute("uri"));
        }

        public String toString() {
            return toURI().toString();
        }
    }

    /**
     * Only the key XImage resolves; any other type returns null.
     */
    private static synchronized TCAImage getXmlTypeCast(String xmlType) {
        if (xmlTypeCastMap != null) {
            return (TCAImage)xmlTypeCastMap.get(xmlType);
        }
        xmlTypeCastMap = new HashMap();
        xmlTypeCastMap.put("XImage", new TCAImage());
        return (TCAImage)xmlTypeCastMap.get(xmlType);
    }

    private Document parseXml() {
        try {
            final DocumentBuilderFactory builderFactory =
                    DocumentBuilderFactory.newInstance();
            // no external entities or DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder builder =
                builderFactory.newDocumentBuilder();
            // Parse errors are printed and give a null document.
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
