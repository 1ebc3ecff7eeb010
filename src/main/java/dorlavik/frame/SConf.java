/*
 * Holds an XML configuration document read from .conf.xml in a local folder, or an empty conf root
 * when that file is absent or fails to parse, and writes it out again with save. Static helpers
 * find or append direct child elements of a node, and the instance methods apply them under the
 * document's root. Lookups of cells, library functions, cell functions and cell objects go through
 * HashMaps built lazily on first use while holding the object's lock. Only the cell map is updated
 * when elements are added later; each other map reflects the document as it stood when that map
 * was first built.
 */
package dorlavik.frame;

import tornetro.lib.ATools;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.templates.OutputProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SConf {
    File localFolder;
    File confFile;
    Document document;
    
    /**
     * A parse error in an existing file is printed and swallowed, leaving the empty document;
     * errors from creating the parser or from the fallback parse are passed to the caller.
     */
    public SConf(String localFolder) throws SAXException, IOException, ParserConfigurationException {
        this.localFolder = new File(localFolder);
        confFile = new File(this.localFolder, ".conf.xml");
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // external entities are not resolved while reading the configuration
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
// Each such line logs a progress step with an elapsed-time value scaled by 0.001 and formatted to
// three decimals.
ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3) + " sec of loading: SConf DocumentBuilderFactory.newInstance()");
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3) + " sec of loading: SConf builderFactory.newDocumentBuilder()");

        if(confFile.exists())
            try {
                document = builder.parse(confFile);
ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3) + " sec of loading: SConf builder.parse(this.confFile)");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // document is still null here either when the file does not exist or when its parse
        // failed.
        if (document == null)
            document = builder.parse(new InputSource (
                new StringReader("<?xml version=\"1.0\"?>\n<conf></conf>")));
    }

    /**
     * Writes to saveDir, which need not be the folder the file was loaded from, replacing any
     * existing .conf.xml there and indenting nested elements by two spaces.
     */
    public void save(File saveDir) throws TransformerConfigurationException, TransformerException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputProperties.S_KEY_INDENT_AMOUNT, "2");
        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(new File (saveDir, ".conf.xml"));
        transformer.transform(source, result);
    }
    
    /**
     * Only direct children are examined, and text and comment nodes are skipped; the first
     * matching element in document order is returned, or null if none exists.
     */
    public static Element getElementByTagName(Node root, String name) {
        for (Node i = root.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE
                && i.getNodeName().equals(name)) return (Element)i;
        }
        return null;
    }

    /**
     * A created element is appended as the last child of root, so a later call with the same name
     * finds it.
     */
    public static Element getElementByTagName(Node root, String name, boolean createIfNotExists) {
        Element result = getElementByTagName(root, name);
        if (result != null) return result;
        if (createIfNotExists) {
            result = root.getOwnerDocument().createElement(name);
            root.appendChild(result);
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Only direct children of the root are searched, and nothing is ever created.
     */
    public Element getElementByTagName(String name) {
        // The search starts at the document's root element.
        return getElementByTagName(document.getDocumentElement(), name, false);
    }

    public Element getElementByTagName(String name, boolean createIfNotExists) {
        return getElementByTagName(document.getDocumentElement(), name, createIfNotExists);
    }
    /**
     * Always appends a new element, even when one with the same name already exists.
     */
    public static Element addElementByTagName(Node root, String name) {
        Element result;
        root.appendChild(result = root.getOwnerDocument().createElement(name));
        return result;
    }
    private HashMap cellMap;
    /**
     * Keys are the name attributes of the cell elements that are direct children of the first
     * cells element; with duplicate names the later element wins. If there is no cells element the
     * map stays empty but non-null, so the document is not scanned again.
     */
    private synchronized void loadCellMap() {
        if (cellMap != null) return;
        cellMap = new HashMap();
        Element cells = getElementByTagName("cells");
        if (cells == null) return;
        for (Node i = cells.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                Element cell = (Element)i;
                if ("cell".equals(cell.getNodeName()))
                    cellMap.put(cell.getAttribute("name"), cell);
            }
        }
    }
    /**
     * Returns the existing entry if there is one; otherwise it creates cells under the root if
     * needed, appends a cell with the given name and records it in the map.
     */
    private synchronized Element addToCellMap(String name) {
        if (cellMap == null) loadCellMap();
        Element result = (Element)cellMap.get(name);
        if (result != null) return result;
        Element cells = getElementByTagName("cells", true);
        result = addElementByTagName(cells, "cell");
        result.setAttribute("name", name);
        cellMap.put(name, result);
        return result;
    }
    public Element getCellElement(String link) {
        return getCellElement(link, false);
    }
    /**
     * The map is read under the lock, and the add runs as a separate locked step; addToCellMap
     * checks the map again, so two threads adding the same name get a single element.
     */
    public Element getCellElement(String link, boolean createIfNotExists) {
        Element result;
        synchronized (this) {
            if (cellMap == null) loadCellMap();
            result = (Element)this.cellMap.get(link);
        }
        if (result == null && createIfNotExists) result = addToCellMap(link);
        return result;
    }
    private HashMap libraryFunctionMap;
    /**
     * getElementsByTagName finds function elements at any depth below library, in document order;
     * each is keyed by its parent's function attribute, not by its own, and a later duplicate key
     * overwrites an earlier one.
     */
    private synchronized void loadLibraryFunctionMap() {
        if (libraryFunctionMap != null) return;
        libraryFunctionMap = new HashMap();
        Element library = getElementByTagName("library");
        if (library == null) return;
        NodeList functionList = library.getElementsByTagName("function");
        int length = functionList.getLength();
        for (int i = 0; i < length; i++)
        {
            Element function = (Element)functionList.item(i);
            if (function.getParentNode().getNodeType() == Node.ELEMENT_NODE)
            {
                String functionName = ((Element)function.getParentNode()).getAttribute("function");
                libraryFunctionMap.put(functionName, function);
            }
        }
    }
    /**
     * After the map is built under the lock, the read itself happens outside it.
     */
    public Element getLibraryFunctionElement(String functionName) {
        synchronized (this) {
            if (libraryFunctionMap == null) loadLibraryFunctionMap();
        }
        return (Element)libraryFunctionMap.get(functionName);
    }
    public Element getPanelCellWindowElement(String link) {
        return getPanelCellWindowElement(link, false);
    }
    /**
     * The panel children are scanned on every call with no cache; with createIfNotExists, both a
     * missing panel and a missing cell-window with this name are appended.
     */
    public Element getPanelCellWindowElement(String link, boolean createIfNotExists) {
        Element panel = getElementByTagName("panel", createIfNotExists);
        if (panel == null) return null;
        for (Node i = panel.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE && i.getNodeName().equals("cell-window"))
                if (((Element)i).getAttribute("name").equals(link)) return (Element)i;
        }
        if (!createIfNotExists) return null;
        Element result = addElementByTagName(panel, "cell-window");
        result.setAttribute("name", link);
        return result;
    }
    private HashMap cellFunctionMap;
    /**
     * Creates a cells element under the root if none exists, so even a lookup can change the
     * document. Each function found at any depth is keyed by its immediate parent's name, so a
     * function inside a cell named A1 is stored under A1.
     */
    private synchronized void loadCellFunctionMap() {
        if (cellFunctionMap != null) return;
        cellFunctionMap = new HashMap();
        Element cells = getElementByTagName("cells", true);
        NodeList functionList = cells.getElementsByTagName("function");
        int length = functionList.getLength();
        for (int i = 0; i < length; i++) {
            Element function = (Element)functionList.item(i);
            if (function.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
                String link = ((Element)function.getParentNode()).getAttribute("name");
                cellFunctionMap.put(link, function);
            }
        }
    }
    public Element getCellFunctionElement(String link) {
        synchronized (this) {
            if (cellFunctionMap == null) loadCellFunctionMap();
        }
        return (Element)cellFunctionMap.get(link);
    }
    /**
     * Only the exact, case-sensitive value true counts as protected; a missing function element
     * means not protected.
     */
    public boolean isCellFunctionProtected(String link) {
        Element e = getCellFunctionElement(link);
        if (e == null) return false;
        return e.getAttribute("protected").equals("true");
    }
    /**
     * An argument counts as protected only when its function is protected and the first direct arg
     * child with a matching name also has protected set to true; with no matching arg the result
     * is false.
     */
    public boolean isCellFunctionArgProtected(String link, String argName) {
        Element e = getCellFunctionElement(link);
        if (e == null) return false;
        if (!e.getAttribute("protected").equals("true")) return false;
        for (Node i = e.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE && "arg".equals(((Element)i).getNodeName())
                && ((Element)i).getAttribute("name").equals(argName)) {
                return ((Element)i).getAttribute("protected").equals("true");
            }
        }
        return false;
    }
    private HashMap cellObjectMap;
    /**
     * Built like the cell function map: any object element below cells, created if missing, is
     * keyed by its immediate parent's name.
     */
    private synchronized void loadCellObjectMap() {
        if (cellObjectMap != null) return;
        cellObjectMap = new HashMap();
        Element cells = getElementByTagName("cells", true);
        NodeList objectList = cells.getElementsByTagName("object");
        int length = objectList.getLength();
        for (int i = 0; i < length; i++) {
            Element object = (Element)objectList.item(i);
            if (object.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
                String link = ((Element)object.getParentNode()).getAttribute("name");
                cellObjectMap.put(link, object);
            }
        }
    }
    public Element getCellObjectElement(String link) {
        synchronized (this) {
            if (cellObjectMap == null) loadCellObjectMap();
        }
        return (Element)cellObjectMap.get(link);
    }
    /**
     * Same rule as for functions: only a protected attribute of exactly true on the object element
     * counts.
     */
    public boolean isCellObjectProtected(String link) {
        Element e = getCellObjectElement(link);
        if (e == null) return false;
        return e.getAttribute("protected").equals("true");
    }
}
