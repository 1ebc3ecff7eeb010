/*
 * Reads a cells XML document through SAX callbacks into an SModel, using the element depth held in
 * cnt to tell elements apart: depth 1 is the root with version, size and table attributes, depth 2
 * a cell named by its link, depth 3 its object or function, and depth 4 a function's arg or res.
 * startElement creates the Cell and its Proc parts. characters gathers inline text into one shared
 * buffer while tag is OBJECT or ARG. endElement turns that text into values and stores each
 * finished cell with putCell. Values kept outside the XML are read from files named directory +
 * "/.cells" + a postfix built from the cell link and argument name. Read failures become
 * dorlavik.cell.Error values, and exceptions in the callbacks are printed so parsing goes on.
 */
package dorlavik.table;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.ASystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;

class CellsLoader extends DefaultHandler {
    SModel cells;

    CellsLoader(SModel cells,
            SAttributable sAttributable, File directory, ASysEnv sys) {
        super();
        this.cells = cells;
        this.sAttributable = sAttributable;
        this.directory = directory;
        this.sys = sys;
    }
    /**
     * cnt is the current element depth. startElement raises it first and endElement lowers it
     * last, so both callbacks see the same depth for one element. tag says which kind of element
     * at that depth the text and end events belong to.
     */
    int tag = NONE, cnt = 0;
    
    /**
     * link and cell are the depth-2 element being built. argValue, argName and className carry a
     * depth-3 object or a depth-4 arg from its start event to its end event.
     */
    Link link;
    Cell cell;
    Object argValue;
    String argName;
    String className;
    
    static final int NONE = 0;
    static final int CELL = 1;
    static final int OBJECT = 2;
    static final int FUNCTION = 3;
    static final int ARG = 4;
    static final int RES = 5;

    /**
     * Collects the characters of one object or arg; it is cleared when such an element starts and
     * after it ends.
     */
    StringBuffer stringBuffer = new StringBuffer();
    final SAttributable sAttributable;
    private final File directory;
    private final ASysEnv sys;
    
    /**
     * Sets the title from the cell's title attribute first. If a configuration exists and its
     * title element for this link is marked protected="true" with a value, that value replaces it,
     * or the first locale child's value does when that locale name starts with the default
     * language. Either way the title is then set with the second argument true.
     */
    void loadTitle(String title) {
        cell.setTitle(title);
        if (cells.sConf == null)
            return;
        Element cellElement = cells.sConf.getCellElement(link.toString(), false);
        if (cellElement == null)
            return;
        Element titleElement = null;
        // Only the first child element named title is used.
        for (Node i = cellElement.getFirstChild(); i != null; i = i.getNextSibling())
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)i;
                if ("title".equals(e.getNodeName())) {
                    titleElement = e;
                    break;
                }
            }
        if (titleElement == null)
            return;
        if (!titleElement.getAttribute("protected").equals("true"))
            return;
        if (!titleElement.hasAttribute("value"))
            return;
        String res = titleElement.getAttribute("value");
        for (Node i = titleElement.getFirstChild(); i != null; i = i.getNextSibling())
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)i;
                if ("locale".equals(e.getNodeName())) {
                    String localeName = e.getAttribute("name");
                    // The loop keeps assigning while the name matches each longer prefix and
                    // breaks at the first miss, so a match at LOCALE[0] is enough. A name "en_US"
                    // against {"en", "en_US", "en_US_"} matches twice, then stops.
                    for (int l = 0; l < SModel.LOCALE.length; l++) {
                        String lxx = SModel.LOCALE[l];
                        if (localeName.startsWith(lxx))
                            res = e.getAttribute("value");
                        else
                            break;
                    }
                    // Only the first locale child is looked at, whether or not its name matched.
                    break;
                }
            }
        cell.setTitle(res, true);
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             final Attributes attributes)
        throws SAXException
    {
        try {
        // Each callback may block here while the system is suspended, before it touches parser
        // state.
        ASystem.waitIfSuspended();
        cnt++;
        switch (cnt) {
          case 1:
            tag = NONE;
            // A missing or empty version is read as "2.0-std", the only version SModel.testVersion
            // accepts.
            cells.version = attributes.getValue("version");
            if (cells.version == null || cells.version.length() == 0)
                cells.version = "2.0-std";
            // max holds the last row and column, so the table size is one more in each. A max at
            // row 14, column 14 gives 15 rows and 15 columns, which is what saveCells writes for a
            // default 15 by 15 table.
            final Link.Link2D maxLink2D
                = new Link(attributes.getValue("max")).get2D();
            if (sAttributable != null) {
                // Size and attributes are applied on the Swing event thread, and invokeAndWait
                // holds parsing until they are set. Only attribute names that sAttributable lists
                // are copied from the root. The last call with two nulls is the same one
                // SModel.loadCells makes when no file exists.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (maxLink2D != null)
                            cells.setRowColCount(maxLink2D.row + 1, maxLink2D.col + 1);
                        String[] names = sAttributable.getAttributeNames();
                        for (int i = 0; i < names.length; i++) {
                            String name = names[i];
                            String value = attributes.getValue(name);
                            if (value != null)
                                sAttributable.setAttributeValue(name, value);
                        }
                        sAttributable.setAttributeValue(null, null);
                    }
                });
            }
            break;
          case 2:
            tag = CELL;
            // The element name itself is the link. A cell already in the model is reused, so a
            // value it already holds is kept (see the object case).
            link = new Link(qName);
            cell = cells.getCell(link);
            if (cell == null)
                cell = new Cell();
            loadTitle(attributes.getValue("title"));
            // modificationNext is raised to one past the largest modification read, so numbers
            // handed out later stay above every loaded one. With modifications 5 and 41 it becomes
            // 42, and the next getModificationNext returns 43. A missing or non-numeric attribute
            // gives 0.
            try {
                cell.modification
                    = Long.parseLong(attributes.getValue("modification"));
                long newModificationNext = cell.modification + 1L;
                if (cells.modificationNext < newModificationNext)
                    cells.modificationNext = newModificationNext;
            } catch (NumberFormatException ex) {
                cell.modification = 0L;
            }
            break;
          case 3:
            if ("object".equals(qName))
                tag = OBJECT;
            else
            if ("function".equals(qName))
                tag = FUNCTION;
            else
                tag = NONE;
            switch (tag) {
              case OBJECT:
                // When the cell already holds a value, the object element sets nothing, and
                // endElement then keeps that value too.
                if (cell.value != null)
                    break;
                stringBuffer.setLength(0);
                className = attributes.getValue("class");
                String src = attributes.getValue("src");
                // src names a file in the cells directory that the system links as an object. The
                // model's two load flags decide whether it is read-only and whether it is unlinked
                // from its resource locator.
                if (src != null) {
                    File srcFile = new File(
                        directory.getAbsolutePath() + "/" + src);
                    cell.value = sys.linkObject(className,
                        "file:" + srcFile.getAbsolutePath(),
                        cells.loadCellsLinkObjectReadOnly);
                    if (cells.loadCellsLinkObjectUnlinkRL)
                        ((ASysObj)cell.value).unlinkFromResourceLocator();
                } else {
                    // className must be set before this call, since getExternalValue chooses its
                    // reader by it.
                    String external = attributes.getValue("external");
                    if (external != null) {
                        cell.value = getExternalValue(external, "$"
                            + link.single());
                    }
                }
                break;
              case FUNCTION:
                cell.proc = new Proc(attributes.getValue("name"));
                
                // A missing enabled attribute gives false. A result attribute adds a result that
                // points back at this cell itself.
                cell.proc.enabled = Boolean.valueOf(
                    attributes.getValue("enabled"));
                
                String resultName = attributes.getValue("result");
                if (resultName != null)
                    cell.proc.resList
                        .add(new Proc.Res(resultName, link));
                break;
            }
            break;
          case 4:
            // An arg gets its value from a link attribute, or from an external file with postfix
            // "$" + link + "$" + name. If it has neither, its text is converted at its end event.
            if ("arg".equals(qName)) {
                tag = ARG;
                stringBuffer.setLength(0);
                argName = attributes.getValue("name");
                className = attributes.getValue("class");
                String link = attributes.getValue("link");
                if (link != null) {
                    argValue = new Link(link);
                } else {
                    String external = attributes.getValue("external");
                    if (external != null) {
                        argValue = getExternalValue(external,
                            "$" + this.link
                            + "$" + argName);
                    }
                }
            } else
            if ("res".equals(qName)) {
                // A res adds a function result aimed at the cell or range named by its link
                // attribute.
                tag = RES;
                stringBuffer.setLength(0);
                String resName = attributes.getValue("name");
                String resLink = attributes.getValue("link");
                cell.proc.resList
                    .add(new Proc.Res(resName, new Link(resLink)));
            } else
                tag = NONE;
            break;
          // Deeper elements are ignored, and their text is not collected.
          default:
            tag = NONE;
            break;
        } // switch (cnt)
        } catch (Exception ex) {
            // Printing instead of rethrowing lets one bad element leave the rest of the document
            // to be read.
            ex.printStackTrace();
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        try {
        ASystem.waitIfSuspended();
        switch (cnt) {
          case 1:
            tag = NONE;
            break;
          case 2:
            // Stores the finished cell, which also fires a table update for its position.
            cells.putCell(link, cell);
            tag = NONE;
            break;
          case 3:
            switch (tag) {
              case OBJECT:
                // An object with no value from src or external gets its collected text, converted
                // by className.
                if (cell.value == null)
                    cell.value = getInternalValue();
                stringBuffer.setLength(0);
                break;
              case FUNCTION:
                break;
            }
            // Back at cell level, so text between the cell's children is not collected.
            tag = CELL;
            break;
          case 4:
            switch (tag) {
              case ARG:
                // An arg with neither link nor external gets its text value. argValue is cleared
                // afterwards so the next arg starts empty.
                if (argValue == null)
                    argValue = getInternalValue();
                cell.proc.argList.add(
                    new Proc.Arg(argName, argValue));
                argValue = null;
                stringBuffer.setLength(0);
                break;
            }
            tag = FUNCTION;
            break;
          default:
            tag = NONE;
            break;
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The depth is lowered outside the try, so a failed end event still keeps cnt in step with
        // the nesting.
        cnt--;
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        try {
        ASystem.waitIfSuspended();
        // Text of one element may arrive in several calls, hence appending; only object and arg
        // text is kept.
        switch (tag) {
          case OBJECT:
          case ARG:
            stringBuffer.append(ch, start, length);
            break;
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // type codes of ASysType: 10..15 - byte, short, int, long, float, double arrays
    Object getArrayFromCSV(final int type, final String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        int count = tokenizer.countTokens();
        Object result;
        switch (type) {
          case 10:
            result = new byte[count];
            break;
          case 11:
            result = new short[count];
            break;
          case 12:
            result = new int[count];
            break;
          case 13:
            result = new long[count];
            break;
          case 14:
            result = new float[count];
            break;
          case 15:
            result = new double[count];
            break;
          default:
            return null;
        }
        for (int i = 0;tokenizer.hasMoreTokens(); i++)
        {
            String token = tokenizer.nextToken().trim();
            switch (type) {
              case 10:
                Array.setByte(result, i, Byte.parseByte(token));
                break;
              case 11:
                Array.setShort(result, i, Short.parseShort(token));
                break;
              case 12:
                Array.setInt(result, i, Integer.parseInt(token));
                break;
              case 13:
                Array.setLong(result, i, Long.parseLong(token));
                break;
              case 14:
                Array.setFloat(result, i, Float.parseFloat(token));
                break;
              case 15:
                Array.setDouble(result, i, Double.parseDouble(token));
                break;
            }
            
        }
        return result;        
    }

    /**
     * Converts the collected text by the type code of className. Codes 1 to 7 go through the Byte,
     * Short, Integer, Long, Float, Double and Boolean string constructors, 8 returns the text
     * itself, 10 to 15 are read as comma lists, and any other code gives null. Text that does not
     * parse throws; the callbacks print it, the object keeps no value and the arg is not added.
     */
    Object getInternalValue() {
        String value = stringBuffer.toString();
        int type = ASysType.fromName(className);
        switch (type) {
          case 1:
            return new Byte(value);
          case 2:
            return new Short(value);
          case 3:
            return new Integer(value);
          case 4:
            return new Long(value);
          case 5:
            return new Float(value);
          case 6:
            return new Double(value);
          case 7:
            return new Boolean(value);
          case 8:
            return value;
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
            return getArrayFromCSV(type, value);
        }
        return null;        
    }
    
    /**
     * Maps the whole file read-only and copies it into an array sized by the typed view's
     * capacity, so the element count is the file's bytes divided by the element size. A 4096-byte
     * file read as type 12 gives int[1024]. The view uses the buffer's default byte order, as
     * saveCells does when writing. A file that cannot be mapped or copied gives a
     * dorlavik.cell.Error naming it.
     */
    Object getArrayFromBIN(final int type, final String postfix) {
        Object result = null;
        SModel.Maper maper;
        try {
            maper
                = cells.new Maper(directory + "/.cells" + postfix);
        } catch (Exception ex) {
            return new dorlavik.cell.Error(
                new ASysException(
                    "CellTools." + ex.getClass().getName(),
                    -1,
                    "< file>" + directory + "/.cells" + postfix + "< /file>"));
        }            
        try {
            switch (type) {
              case 10: {
                result = new byte[maper.mbb.capacity()];
                maper.mbb.get((byte[])result);
                break;
              }
              case 11: {
                ShortBuffer buff = maper.mbb.asShortBuffer();
                result = new short[buff.capacity()];
                buff.get((short[])result);
                break;
              }
              case 12: {
                IntBuffer buff = maper.mbb.asIntBuffer();
                result = new int[buff.capacity()];
                buff.get((int[])result);
                break;
              }
              case 13: {
                LongBuffer buff = maper.mbb.asLongBuffer();
                result = new long[buff.capacity()];
                buff.get((long[])result);
                break;
              }
              case 14: {
                FloatBuffer buff = maper.mbb.asFloatBuffer();
                result = new float[buff.capacity()];
                buff.get((float[])result);
                break;
              }
              case 15: {
                DoubleBuffer buff = maper.mbb.asDoubleBuffer();
                result = new double[buff.capacity()];
                buff.get((double[])result);
                break;
              }
              default:
                return null;
            }
        } catch (Exception ex) {
            result = new dorlavik.cell.Error(
                new ASysException(
                    "CellTools." + ex.getClass().getName(),
                    -1,
                    "< file>" + directory + "/.cells" + postfix + "< /file>"));
        }
        // After a copy the channel and file are closed; a failure here is only printed and the
        // array is still returned.
        try {
            maper.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads all of directory/.cells + postfix as text in the named charset; available() only
     * presizes the buffer. The stream is closed in finally even when decoding fails. An unknown
     * charset name throws UnsupportedEncodingException.
     */
    StringBuffer readExternalChars(final String charsetName, String postfix)
            throws IOException, FileNotFoundException,
            UnsupportedEncodingException
    {
            FileInputStream fis = new FileInputStream(
                        directory + "/.cells" + postfix);
            try {
            InputStreamReader isr =
                new InputStreamReader(
                    fis,
                        charsetName);
            StringBuffer result = new StringBuffer();
            result.ensureCapacity(fis.available());
            char[] buff = new char[1024];
            for (;;) {
                int len = isr.read(buff);
                if (len == -1)
                    break;
                result.append(buff, 0, len);
            }
            isr.close();
            return result;
            } finally {
                fis.close();
            }
    }
    
    /**
     * Chooses the reader by className's type code. Text (8) is read with external as the charset
     * name, which saveCells writes as UTF-8. Arrays (10 to 15) are read as mapped binary for "bin"
     * or as a UTF-8 comma list for "csv". Read failures come back as a dorlavik.cell.Error holding
     * the file name; other types or other external words give null.
     */
    Object getExternalValue(final String external, final String postfix) {
        int type = ASysType.fromName(className);
        switch (type) {
          case 8:
            try {
                return new String(readExternalChars(external, postfix));
            } catch (Exception ex) {
                return new dorlavik.cell.Error(
                    new ASysException(
                        "CellTools." + ex.getClass().getName(),
                        -1,
                        "< file>" + directory + "/.cells" + postfix + "< /file>"));
            }
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
            if ("bin".equals(external))
                return getArrayFromBIN(type, postfix);
            else
            if ("csv".equals(external)) {
                try {
                    return getArrayFromCSV(type,
                        new String(readExternalChars("UTF-8", postfix)));
                } catch (Exception ex) {
                    return new dorlavik.cell.Error(
                     new ASysException(
                      "CellTools." + ex.getClass().getName(), -1,
                      "< file>" + directory + "/.cells" + postfix + "< /file>"));
                }
            }
            break;
        }
        return null;
    }
}
