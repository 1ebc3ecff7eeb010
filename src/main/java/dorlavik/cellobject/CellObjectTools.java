/*
 * Chooses which editor component class suits a cell value and creates instances of it with an
 * owner attached. Lookups go through a shared static cache keyed by value type name, object class
 * name or string format name. The cache holds prototype instances that are used only for their
 * class. A class that fails to load is cached as a fallback, so loading is not retried.
 * getCellObject then builds a fresh instance from the chosen class for each call.
 */
package dorlavik.cellobject;

import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.ASystem;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import dorlavik.cell.Cell;

/**
 * Utilities to help to implement cell editors.
 */
public class CellObjectTools
{
    private static final Map editors = new HashMap();

    private static final CellObject pcoNone = new PCONone();
    /**
     * The error, object, number, array and boolean editors all alias the same PCONone instance, so
     * those values get a PCONone.
     */
    private static final CellObject pcoError = pcoNone;

    private static final CellObject pcoString = new PCOString();

    private static final CellObject pcoObject = pcoNone;

    private static final CellObject pcoNumber = pcoNone;
    private static final CellObject pcoArray = pcoNone;
    private static final CellObject pcoBoolean = pcoNone;

    static {
        editors.put("Byte", pcoNumber);
        editors.put("Short", pcoNumber);
        editors.put("Int", pcoNumber);
        editors.put("Long", pcoNumber);
        editors.put("Float", pcoNumber);
        editors.put("Double", pcoNumber);
        editors.put("Boolean", pcoBoolean);
        editors.put("Object", pcoObject);
        editors.put("String", pcoString);
        editors.put("Byte[]", pcoArray);
        editors.put("Short[]", pcoArray);
        editors.put("Int[]", pcoArray);
        editors.put("Long[]", pcoArray);
        editors.put("Float[]", pcoArray);
        editors.put("Double[]", pcoArray);
    }

    /**
     * Type codes whose values are cast to String or ASysObj get content-based lookup. Any other
     * code is looked up by its name in NAMES and yields null if that name has no entry.
     */
    static CellObject fromObject(Object value) {
        CellObject result = null;
        int type = ASysType.fromObject(value);
        switch (type) {
            case 8:
                return fromString((String)value);
            case 9:
                return fromASysObj((ASysObj)value);
            default:
                return (CellObject)editors.get(ASysType.NAMES[type]);
        }
    }

    /**
     * An explicit entry for the class name wins. Otherwise the class is loaded dynamically and
     * cached under the class name.
     */
    static CellObject fromASysObj(ASysObj value) {
        String className = value.getClassName();
        CellObject result = (CellObject)editors.get(className);
        if (result != null)
            return result;
        try {
            // The editor class is named "CO" plus the object's class name in this package. For
            // example, "AImage" loads dorlavik.cellobject.COAImage.
            result = (CellObject)ASystem
                .loadClass("dorlavik.cellobject.CO" + className)
                .newInstance();
            editors.put(className, result);
            return result;
        } catch (Throwable ex) {
            editors.put(className, pcoObject);
            return pcoObject;
        }
    }

    /**
     * Empty strings and strings not starting with '<' use the plain string editor. Others are
     * classified by prefix: "<html" selects the HTML viewer, and "<?xml " selects an XCO class
     * named after the document's XML type.
     */
    static CellObject fromString(String value) {
        if (value.length() == 0)
            return pcoString;
        if (value.charAt(0) != '<')
            return pcoString;
        String className;
        String formatName;
        if (value.startsWith("<html")) {
            className = "dorlavik.cellobject.PCOStringHtml";
            formatName = "String.html";
        } else
        if (value.startsWith("<?xml ")) {
            String xmlType = Cell.getXmlType(value);
            className = "dorlavik.cellobject.XCO" + xmlType;
            formatName = "String.xml." + xmlType;
        } else {
            className = "dorlavik.celleobject.PCOString";
            formatName = "String";
        }
        try {
            CellObject result = (CellObject)editors.get(formatName);
            if (result == null) {
                result = (CellObject)ASystem
                    .loadClass(className)
                    .newInstance();
                editors.put(formatName, result);
            }
            return result;
        } catch (Throwable ex) {
            editors.put(formatName, pcoString);
            return pcoString;
        }
    }

    /**
     * Error values are checked first. A null lookup result falls back to PCONone, so a class is
     * returned for every value that gets past the lookup.
     */
    public static Class getCellObjectClass(Object value) {
        CellObject cellEditor;
        if (value instanceof dorlavik.cell.Error) {
            cellEditor = pcoError;
        } else
            cellEditor = fromObject(value);
        if (cellEditor == null)
            cellEditor = pcoNone;
        return cellEditor.getClass();
    }

    public static CellObject getCellObject(Object value, CellObjectOwner owner) {
        return getCellObject(getCellObjectClass(value), owner);
    }

    /**
     * Needs a public no-argument constructor. On any failure the stack trace is printed and null
     * is returned, so callers must handle null.
     */
    public static CellObject getCellObject(Class clazz, CellObjectOwner owner) {
        CellObject result;
        try {
            result = (CellObject)clazz.newInstance();
            result.setCellObjectOwner(owner);
        } catch (Throwable ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Keeps the preferred height as the maximum while allowing a width of up to 32768. For
     * example, a preferred size of 120x24 becomes a maximum of 32768x24.
     */
    public static void setMaxHeight(JComponent self) {
        Dimension size = self.getPreferredSize();
        size.width = 32768;
        self.setMaximumSize(size);
    }
}
