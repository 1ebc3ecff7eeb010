/*
 * Holds the argument and result descriptions of a stored procedure as arrays of Arg and Res,
 * filled in one of four ways: from given arrays, read back from an AQuickSerializator in the order
 * write emits them, parsed from an XML string, or fetched by calling the package's $getProcInfo
 * and parsing its "result". Both parsing constructors feed a SAX reader into the inner
 * ProcInfoLoader, which collects Vectors that become the arrays afterwards. toString writes XML of
 * the same shape the loader reads.
 */
package tornetro.s7;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;
import tornetro.ASysProcTools;
import tornetro.lib.AQuickSerializator;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Standard implementation of {@link ASysProcInfo}.</p>
 *
 * <p>This class allows to obtain info about the procedure: names of arguments, etc.
 * through calling special service method {@code "<PACKAGE>.$getProcInfo"}.
 * This method is called with the argument {@code $procedure} and must return the XML description
 * in its {@code result}.</p>
 */
public class S7SysProcInfo extends ASysProcInfo implements Serializable {
    public S7SysProcInfo(Arg[] argArray, Res[] resArray) {
        this.argArray = argArray;
        this.resArray = resArray;
    }

    /**
     * The extra argument records a failure met while getting the description; the other public
     * constructors here, apart from the procedure-calling one, leave it unset.
     */
    public S7SysProcInfo(Arg[] argArray, Res[] resArray, Throwable exceptionWhileGettingInfo) {
        this.argArray = argArray;
        this.resArray = resArray;
        this.exceptionWhileGettingInfo = exceptionWhileGettingInfo;
    }

    public S7SysProcInfo(AQuickSerializator aqs) {
        // Reads back what write produced: a count, then that many elements. A count of -1 means a
        // null array, and the loop then runs zero times.
        int len = aqs.readInt();
        argArray = (len == -1 ? null : new Arg[len]);
        for (int k = 0; k < len; k++)
            argArray[k] = new Arg(aqs);

        len = aqs.readInt();
        resArray = (len == -1 ? null : new Res[len]);
        for (int k = 0; k < len; k++)
            resArray[k] = new Res(aqs);
    }

    /**
     * Each array is written as its length followed by its elements, or as -1 when null.
     * exceptionWhileGettingInfo is not written, so a copy read back has no failure cause.
     */
    public void write(AQuickSerializator aqs) {
        if (argArray != null) {
            aqs.writeInt(argArray.length);
            for (int k = 0; k < argArray.length; k++)
                argArray[k].write(aqs);
        } else
            aqs.writeInt(-1);

        if (resArray != null) {
            aqs.writeInt(resArray.length);
            for (int k = 0; k < resArray.length; k++)
                resArray[k].write(aqs);
        } else
            aqs.writeInt(-1);
    }

    public S7SysProcInfo(String procInfoXml)
    {
        // Errors, such as a failure to configure the SAX factory, are not Exceptions, so they pass
        // the inner catch and end up wrapped here as a RuntimeException.
        try {
            ProcInfoLoader procInfoLoader = new ProcInfoLoader();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser saxParser = spf.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                disableExternalEntities(xmlReader);
                xmlReader.setContentHandler(procInfoLoader);
                xmlReader.parse(new InputSource(new StringReader(procInfoXml)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw Vector is converted with a typed zero-length array, so the result really is
            // an Arg[].
            argArray = (Arg[])procInfoLoader.args.toArray(new Arg[0]);
            resArray = (Res[])procInfoLoader.ress.toArray(new Res[0]);
        } catch (Throwable e) {
            throw new RuntimeException("Cannot load XML parser (" + e + "). Please check Java classpath");
        }
    }

    /**
     * Asks "<package>.$getProcInfo" for the description of the procedure. The inner catch takes
     * any Throwable, so a failed call, a null name or bad XML gets printed, is kept as the failure
     * cause and leaves empty arrays.
     */
    public S7SysProcInfo(ASysEnv sys, String procName, ProcArgConfigurable conf)
    {
        try {
            ProcInfoLoader procInfoLoader = new ProcInfoLoader();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();

                // index of the last '.' before the first character that cannot be part of a name
                int index = 0;
                // Example: "pkg.sub.proc(x)" stops the scan at '(' with index 7, giving pack
                // "pkg.sub" and proc "proc(x)"; characters at or above 0x80 count as name
                // characters.
                int len = procName.length();
                for (int j = 0; j < len; j++) {
                    char ch = procName.charAt(j);
                    if ((ch < 0x80 && (ch < '0' || ch > '9') && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && ch != '_' && ch != '$' && ch != '.'))
                        break;
                    if (ch == '.')
                        index = j;
                }
                String pack = procName.substring(0, index);
                String proc = procName.substring(index + 1);

                // The service procedure lives in the same package part and gets the procedure part
                // as $procedure; conf may adjust the call before that argument is set and the call
                // runs.
                ASysProc aSysProc = sys.newProcedure(pack + "." + "$getProcInfo");
                if (conf != null)
                    conf.configure(aSysProc);
                aSysProc.setArgString("$procedure", proc);
                String parameters = ASysProcTools.execAndGetString(sys, aSysProc, "result");
                SAXParser saxParser = spf.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                disableExternalEntities(xmlReader);
                xmlReader.setContentHandler(procInfoLoader);
                xmlReader.parse(new InputSource(new StringReader(parameters)));
            } catch (Throwable e) {
                e.printStackTrace();
                exceptionWhileGettingInfo = e;
            }
            argArray = (Arg[])procInfoLoader.args.toArray(new Arg[0]);
            resArray = (Res[])procInfoLoader.ress.toArray(new Res[0]);
        } catch (Throwable e) {
            throw new RuntimeException("Cannot load XML parser (" + e + "). Please check Java classpath");
        }
    }

    /**
     * Turns off external general entities, external parameter entities and external DTD loading
     * before parsing; each feature is set separately, so one the parser does not know skips only
     * itself.
     */
    private static void disableExternalEntities(XMLReader xmlReader) {
        setFeatureIfSupported(xmlReader, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(xmlReader, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    private static void setFeatureIfSupported(XMLReader xmlReader, String name, boolean value) {
        try {
            xmlReader.setFeature(name, value);
        } catch (SAXException e) {
            // the parser does not know this feature: parsing goes on without it
        }
    }

    /**
     * Lets the caller prepare the generated $getProcInfo call before it is executed.
     */
    public static interface ProcArgConfigurable {
        void configure(ASysProc proc);
    }

    /**
     * Writes each arg with its attributes, category joined by commas, and nested enum elements
     * when it has enums, otherwise self-closed; then each res with name and class.
     */
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<?xml version=\"1.0\"?>\n");
        stringBuffer.append("<procedure>\n");
        for (int i = 0; i < argArray.length; i++) {
            Arg arg = argArray[i];
            stringBuffer.append("  <arg")
                    .append(AStrings.xmlAttr("name", arg.name))
                    .append(AStrings.xmlAttr("class", arg.className))
                    .append(AStrings.xmlAttr("category", ATools.toS(arg.category, ",")))
                    .append(AStrings.xmlAttr("default", arg.defaultValue))
                    .append(AStrings.xmlAttr("caption", arg.caption))
                    .append(AStrings.xmlAttr("description", arg.description));
            Arg.Enum[] enums = arg.enums;
            Arg.Enum e;
            if (enums != null) {
                stringBuffer.append(">\n");
                for (int j = 0; j < enums.length; j++) {
                    e = enums[j];
                    stringBuffer.append("    <enum").append(AStrings.xmlAttr("value", e.value));
                    if (e.text != null)
                        stringBuffer.append('>').append(AStrings.ctrlsToXml(e.text)).append("</enum>\n");
                    else
                        stringBuffer.append("/>\n");
                }
                stringBuffer.append("</arg>\n");
            } else
                stringBuffer.append("/>\n");
        }
        for (int i = 0; i < resArray.length; i++) {
            Res res = resArray[i];
            stringBuffer.append("  <res")
                    .append(AStrings.xmlAttr("name", res.name))
                    .append(AStrings.xmlAttr("class", res.className))
                    .append("/>\n");
        }
        stringBuffer.append("</procedure>");

        return stringBuffer.toString();
    }

    /**
     * SAX handler driven by element depth: cnt is the depth of the element being opened or closed,
     * and tag says which kind of element at that depth is being read.
     */
    class ProcInfoLoader extends DefaultHandler {
        final Vector args = new Vector();
        final Vector ress = new Vector();
        static final int NONE = 0, ARG = 1, RES = 2, ENUM = 3;

        int tag = NONE, cnt = 0;

        /**
         * Attributes of the arg now open, kept until its end tag, where they become one Arg
         * together with any enums collected in between.
         */
        String _name, _className, _category, _default, _caption, _description;
        Vector _enums;

        String _enum_value;

        /**
         * Text of the enum now open; cleared at each enum start and read at its end.
         */
        StringBuffer stringBuffer = new StringBuffer();

        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes)
                throws SAXException
        {
            cnt++;
            // Example: in <procedure><arg name="a"><enum value="1">One</enum></arg><res
            // name="r"/></procedure>, the root is depth 1 and its name is never checked, arg and
            // res are depth 2, and enum is depth 3.
            switch (cnt) {
                case 1:
                    tag = NONE;
                    break;
                case 2:
                    tag = NONE;
                    if (qName.equals("arg")) {
                        tag = ARG;
                    } else if (qName.equals("res")) {
                        tag = RES;
                    } else {
                        break;
                    }
                    _name = attributes.getValue("name");
                    _className = attributes.getValue("class");
                    if (tag == RES) {
                        // A res is added as soon as it opens, so anything inside it is ignored.
                        ress.add(new S7SysProcInfo.Res(_name, _className));
                        break;
                    }
                    _category = attributes.getValue("category");
                    _default = attributes.getValue("default");
                    _caption = attributes.getValue("caption");
                    _description = attributes.getValue("description");
                    break;
                case 3:
                    // An enum counts only directly inside an arg; elements at depth 3 under a res
                    // or an unknown element are skipped.
                    if (tag != ARG)
                        break;
                    tag = NONE;
                    if (qName.equals("enum")) {
                        tag = ENUM;
                        _enum_value = attributes.getValue("value");
                        stringBuffer.setLength(0);
                    }
                    break;
                // Elements deeper than 3 reset tag, so their text is never collected.
                default:
                    tag = NONE;
            }
        }


        public void endElement(String uri, String localName, String qName)
                throws SAXException
        {
            switch (cnt) {
                case 1:
                    tag = NONE;
                    break;
                case 2:
                    // The arg is added only while tag is still ARG; with no enums it gets a null
                    // enum array, which toString writes as a self-closed element.
                    if (tag == ARG) {
                        if (_enums == null)
                            args.add(new S7SysProcInfo.Arg(_name, _className,
                                    _category, null, _default, _caption, _description));
                        else
                            args.add(new S7SysProcInfo.Arg(_name, _className,
                                    _category,
                                    (S7SysProcInfo.Arg.Enum[])_enums.toArray(new S7SysProcInfo.Arg.Enum[0]),
                                    _default, _caption, _description));
                    }
                    // Cleared after every depth-2 element so the next arg starts with no enums.
                    _enums = null;
                    tag = NONE;
                    break;
                case 3:
                    if (tag != ENUM) {
                        tag = NONE;
                        break;
                    }
                    S7SysProcInfo.Arg.Enum e = new S7SysProcInfo.Arg.Enum(_enum_value,
                            stringBuffer.toString());
                    if (_enums == null)
                        _enums = new Vector();
                    _enums.add(e);
                    // Returning to ARG lets later enum siblings be read and the closing arg tag be
                    // recognised.
                    tag = ARG;
                    break;
                default:
                    tag = NONE;
            }
            // Decremented only after the switch, so each case above sees the depth of the element
            // being closed.
            cnt--;
        }


        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            // Only text inside an enum is kept; other text, such as whitespace between elements,
            // is dropped. A parser may split one text run over several calls, hence the append.
            switch (tag) {
                case ENUM:
                    stringBuffer.append(ch, start, length);
                    break;
            }
        }

    }

}
