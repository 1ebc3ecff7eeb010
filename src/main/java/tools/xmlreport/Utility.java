/*
 * Helpers for building the report document: reading a directory's tag file, turning argument lists
 * into typed arrays, building file URLs, preparing text lines for markup, sizing the printable
 * area and writing fo:external-graphic elements. Page and margin values come from the nested
 * environment constants; each constant stores only a key and a fallback, and each Get call reads
 * the current tornetro environment again. The static block at the end assigns every constant, so
 * GuessImageableArea and GetPageSize rely on it having run.
 */
package tools.xmlreport;

import tornetro.ASysProcInfo;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import com.dorlavik.swing.prefs.AbstractSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.FileType;
import com.dorlavik.text.Strings;
import com.dorlavik.text.Tokenizer;
import com.dorlavik.text.sgml.xml.SimpleElementWriter;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
* Вспомогательные статические методы, в том числе методы для формирования 
* документа.
*/
public final class Utility extends FopUtility {
    
    public static final String TAG_FILE_NAME = ".type-tag";
    public static final String XML_REPORT_NAMESPACE =
        "www.xmlreport.example/tornetro/s7/xmlreport";
    public static final String DIRECTORY_ARG_NAME = "directory";
    
    // Different environment parameters are declared here. 
    // They are available as Utility.PAPER_SIZE etc.
    public static final EnvString PAPER_SIZE;
    public static final EnvString PAGE_ORIENTATION;
    public static final EnvString CELL_NAME;
    public static final EnvString LINK_NAME;
    
    static final EnvDouble PAGE_WIDTH;
    static final EnvDouble PAGE_HEIGHT;
    static final EnvDouble MARGIN_LEFT;
    static final EnvDouble MARGIN_RIGHT;
    static final EnvDouble MARGIN_TOP;
    static final EnvDouble MARGIN_BOTTOM;

    /**
     * Read-only list of the XSL-FO and SVG namespace URIs; any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public static final List DOCUMENT_URIS =
        Collections.unmodifiableList(Arrays.asList(new String[] {
            "http://www.w3.org/1999/XSL/Format", "http://www.w3.org/2000/svg"}));
    
    // -----------------------------------------------------------------
    // Control package *xmlreport*

    /**
    * Содержимое файла {@link #TAG_FILE_NAME} в каталоге path
    * без завершающего перевода строки.
    *
    * @throws IOException 
    */
    static String ReadTagFile(File path) throws IOException {
        // Precondition: path must be an existing directory. The tag file name is resolved inside
        // it.
        assert path.isDirectory();
        return AStrings.chomp(
            AFiles.loadFileAsString(new File(path, TAG_FILE_NAME)));
    }

    // -----------------------------------------------------------------
    // Tornetro tools

    static ASysProcInfo.Arg[] MakeArgArray(List listOfArgs) {
        // The zero-length typed array makes toArray return an ASysProcInfo.Arg[]. A null list
        // yields that empty array, and an element of another type causes an ArrayStoreException.
        ASysProcInfo.Arg[] result = new ASysProcInfo.Arg[0];
        return listOfArgs == null ? result : (
          (ASysProcInfo.Arg[])listOfArgs.toArray(result));
    }

    static ASysProcInfo.Arg.Enum[] MakeEnumArray(List listOfArgs) {
        // Unlike MakeArgArray, a null list is rejected here, and an empty list yields null rather
        // than an empty array.
        assert listOfArgs != null;
        return listOfArgs.isEmpty() ? null : (
            (ASysProcInfo.Arg.Enum[])listOfArgs.toArray(new ASysProcInfo.Arg.Enum[0]));
    }
    
    static ASysProcInfo.Res[] MakeResArray(String resultType) {
        // Always a single result named "result", whose type defaults to "String" when resultType
        // is null.
        return new ASysProcInfo.Res[] { 
                new ASysProcInfo.Res("result",
                    resultType == null ? "String" : resultType) };
    }
    
    static URL MakeLocalUrl(String basePath) {
        // Null comes back both for a null basePath and for a malformed URL, so callers cannot tell
        // the two cases apart.
        try {
            return basePath == null ? null : new URL(
                "file:" + Strings.BuildPath(basePath, ""));
        } catch (MalformedURLException x) {
            return null;
        }
    }

    static String PrepareForMarkup(String s, String indent, int tabWidth) {
        assert s != null && indent != null && tabWidth >= 0;
        // An empty line becomes the indent alone, so the element that holds the line is not left
        // empty.
        if (s.length() == 0)
            return indent;
        StringWriter sw = new StringWriter(); 
        try {
            // Tabs are expanded and characters escaped before any indent is inserted, so an entity
            // such as "&nbsp;" is not escaped to "&amp;nbsp;".
            XmlUtility.EscapeChars(AStrings.deTab(s, tabWidth,
                ATools.lineSeparator.charAt(0)), sw);
        } catch (IOException x) {
        }
        // The loop alternates between a run of spaces and a run of non-spaces. A line that starts
        // with a non-space gives an empty first run (rl == 0), which appends nothing.
        Tokenizer t = new Tokenizer(sw.toString(), false);
        StringBuffer sb = new StringBuffer();
        while (t.hasNext()) {
            String r = t.ExtractWhile(Tokenizer.IS_SPACE);
            int rl = r.length();
            // Trace with indent "&nbsp;": "  a b" gives run "  " -> "&nbsp; ", then "a", then the
            // single space -> " ", then "b", so the result is "&nbsp; a b".
            if (rl != 1) { // несколько пробелов: indent чередуется с обычным пробелом
                for (int i = 0; i < rl; i++)
                    sb.append(i % 2 == 1 ? " " : indent);
            } else { // одиночный пробел: в начале строки заменяется на indent
                sb.append(sb.length() == 0 ? indent : " ");
            }
            sb.append(t.ExtractWhile(Tokenizer.IS_NOT_SPACE));
        }
        return sb.toString();
    }

    
    
    public static Dimension GuessImageableArea() {
        // Width and height are page size minus both margins, passed as "mm" to UnitsToMillipoints
        // and divided by 1000, then rounded to ints. For example, a 210 width less the two default
        // 20 margins leaves 170 to convert.
        return new Dimension(
            ATools.iround(
                UnitsToMillipoints(PAGE_WIDTH.Get() - MARGIN_LEFT.Get() -
                   MARGIN_RIGHT.Get(),
                   "mm") / 1000.0),
            ATools.iround(
                UnitsToMillipoints(PAGE_HEIGHT.Get() - MARGIN_TOP.Get() -
                   MARGIN_BOTTOM.Get(),
                   "mm") / 1000.0));
    }

    /**
     * Built from the environment on every call, so a change to paperSize or pageOrientation takes
     * effect on the next call.
     */
    static PageSize GetPageSize() {
        return PageSize.Create(PAPER_SIZE.Get(), PAGE_ORIENTATION.Get()); 
    }

    public static boolean ScaleValid(double scale) {
        // Zero, negative values and anything up to 1e-6 are all treated as invalid.
        return scale > 1e-6; // 0.0001%
    }
    
    public static File makeTempFile(File root, FileType type) throws IOException {
        // The name starts with "xmlreport" and ends with type.toString(). A null root means the
        // system temporary directory.
        return File.createTempFile("xmlreport", type.toString(), root);
    }

    // -----------------------------------------------------------------
    // FOP tools

    public static void produceExternalGraphic(Writer res, final File path, final Dimension size)
        throws IOException
    {
        assert res != null && path != null;
        
        // src holds only the file name, so the image must sit where the FO document's relative
        // references resolve. Width and height are written in points, and both are omitted when
        // size is null.
        new SimpleElementWriter(res, "fo:external-graphic") {
            public void WriteAttributes() throws IOException {
                WritePair("src", "file:" + path.getName());
                if (size != null) {
                    WritePair("width", String.valueOf(size.width) + "pt");
                    WritePair("height", String.valueOf(size.height) + "pt");
                }
            }
        }.Write();
    }

    // -----------------------------------------------------------------
    // Environment constants
    
    public static abstract class EnvConstant {

        /** Read-only view of the global *tornetro* environment */
        protected static final ISettings aEnv = new AbstractSettings() {
            public String Get(String key, String defaultValue) {
                String result = ASystem.getEnv().getArgString(key);
                return result != null ? result : defaultValue;
            }
            public double Get(String key, double numberFallback) {
                Object result = ASystem.getEnv().getArg(key);
                // A stored value that is not a Double throws ClassCastException; an absent key
                // yields numberFallback.
                return result != null ? ((Double)result).doubleValue() : numberFallback;
            }
        };

        /**
         * The environment key this constant reads.
         */
        protected final String name;

        EnvConstant(String keyName) {
            name = keyName;
        }
        
        public final String GetName() {
            return name;
        }
    }
   

    public static final class EnvString extends EnvConstant {

        /**
         * Returned by Get when the environment has no value for the key.
         */
        private final String fallback;
       
        EnvString(String keyName, String fallb) {
            super(keyName);
            fallback = fallb;
        }

        public String Get() {
            return aEnv.Get(name, fallback);
        }
        
        public String GetFallback() {
            return fallback;
        }
    }
    
    static final class EnvDouble extends EnvConstant {
    
        private final double fallback;
    
        EnvDouble(String keyName, double fallb) {
            super(keyName);
            fallback = fallb;
        }
    
        public double Get() {
            return aEnv.Get(name, fallback);
        }
    
        public double GetFallback() {
            return fallback;
        }
    }
    
    static {
        // Environment parameters

        PAPER_SIZE = new EnvString("paperSize", PageSize.DEFAULT.GetName());
        // All constants are final and assigned only here. Each holds just a key and a fallback,
        // with no value cached.
        PAGE_ORIENTATION =
            new EnvString("pageOrientation", PageSize.DEFAULT.GetOrientation());
        CELL_NAME = new EnvString("cellName", "");
        LINK_NAME = new EnvString("linkName", "");

        PAGE_WIDTH = new EnvDouble("pageWidth", PageSize.DEFAULT.GetWidth());
        PAGE_HEIGHT = new EnvDouble("pageHeight", PageSize.DEFAULT.GetHeight());
        // Margin fallbacks are subtracted from the page size in GuessImageableArea and converted
        // with the "mm" unit there.
        MARGIN_LEFT = new EnvDouble("marginLeft", 20.0);
        MARGIN_RIGHT = new EnvDouble("marginRight", 20.0);
        MARGIN_TOP = new EnvDouble("marginTop", 20.0);
        MARGIN_BOTTOM = new EnvDouble("marginBottom", 20.0);
    }    
}
