/*
 * Walks a folder tree for .cells.xml files and compares every function element's arg children with
 * the argument list the procedure info reports, collecting the problems as an HTML report that
 * scanFunctionName writes to a file. scanFolder recurses and returns a StringBuffer fragment that
 * its caller appends, so nesting of the HTML lists follows the recursion. Separately,
 * produceHtmlUsingXslt applies an XSLT stylesheet to an XML file, with accessFile checking both
 * paths first and HTML naming the output file derived from the source.
 */
package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.ASysEnv;
import tornetro.ASysProcInfo;
import tornetro.ASystem;
import tornetro.lib.AException;
import tornetro.s7.S7SysProcInfo;

import com.dorlavik.text.FileType;
import com.dorlavik.text.sgml.xml.XmlUtility;

import convertors.Tools;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class
 * <p/>
 * Contains Utility methods for XML processing
 */
public class Utils implements APlugin {
    /**
     * Passed the source file by produceHtmlUsingXslt to get the File that receives the
     * transformation result.
     */
    private static final FileType HTML = new FileType("html");

    // Recursively checks the function arguments in .cells.xml files against the procedure info
    // and builds an HTML report of the problems found.
    private static StringBuffer scanFolder(String path) {
        StringBuffer result = new StringBuffer();
        ASysEnv env = ASystem.getEnv();
        System.out.println(path);
        // Each recursive call has its own try, so an exception in one subfolder only adds a FATAL
        // ERROR line to that subfolder's fragment and the parent loop goes on with the next entry.
        try {
            // A builder is created on every call, even for folders that are only searched and
            // never parsed.
            DocumentBuilder db = XmlUtility.CreateDocumentBuilder();
            // Paths are joined with the platform separator. A folder holding .cells.xml is analysed and its
            // subfolders are not visited, while a folder without one is searched recursively.
            String fileName = path + File.separator + ".cells.xml";
            File f = new File(fileName);
            if (!f.exists()) {
                // File.list returns null when the path is not a readable directory; the length
                // access then throws and the catch below reports it as a FATAL ERROR.
                String[] folderList = new File(path).list();
                System.out.println(folderList.length);
                for (int i = 0; i < folderList.length; i++) {
                    File folder = new File(path + File.separator + folderList[i]);
                    if (folder.isDirectory()) {
                        result.append(scanFolder(path + File.separator + folderList[i]));
                    }
                }
            } else {
                // Opens the list for this file; every function's entries go inside it and it is
                // closed after the loop.
                result.append("Analysing file: " + fileName + "<ul>");
                Document xml = db.parse(f);
                NodeList fList = xml.getElementsByTagName("function");
                for (int i = 0; i < fList.getLength(); i++) {
                    Element func = (Element) fList.item(i);
                    // The cell name is the tag of the element directly enclosing the function,
                    // which the cast requires to be an element.
                    String cellName = ((Element) func.getParentNode()).getTagName();
                    String procName = func.getAttribute("name");
                    // errPrefix is appended only when the first problem of this function is found
                    // and is then emptied, so the header appears at most once; an empty errPrefix
                    // later means an open li must be closed.
                    String errPrefix = "<li>Analysing procedure " + procName + ", cell: " + cellName;
                    // Functions calling these two procedures are not checked at all.
                    if (!procName.equals("tools.Macro.execJava") && !procName.equals("tools.Reports.makeHtml")) {
                        ASysProcInfo.Arg[] args = null;
                        try {
                            // A lookup failure or a null argument array is reported as one closed
                            // list item, and args stays null so both comparison passes are
                            // skipped.
                            S7SysProcInfo procInfo = new S7SysProcInfo(env, Tools.getProcedureName(procName), null);
                            args = procInfo.getArgArray();
                            if (args == null) {
                                throw new Exception("no arguments");
                            }
                        } catch (Exception e) {
                            result.append(errPrefix);
                            errPrefix = "";
                            result.append("<br><font color=\"red\">ERROR:</font> ").append(e.toString()).append(", cell: ").append(cellName).append("</li>");
                        }
                        if (args != null) {
                            // This collects arg elements at any depth below the function, not only
                            // its direct children.
                            NodeList aList = func.getElementsByTagName("arg");
                            boolean findError = false;
                            // First pass: every arg in the XML must name a procedure argument and,
                            // unless marked external, must carry a usable value.
                            for (int k = 0; k < aList.getLength(); k++) {
                                boolean findArg = false;
                                Element arg = (Element) aList.item(k);
                                String argName = arg.getAttribute("name");
                                for (int j = 0; j < args.length; j++) {
                                    if (args[j].name.equals(argName)) {
                                        findArg = true;
                                        if (!arg.hasAttribute("external")) {
                                            // Image and Object arguments cannot be given as
                                            // literal text, so for them only a link attribute is
                                            // accepted.
                                            if (args[j].className.endsWith("AImage") || args[j].className.equals("Object")) {
                                                if (!arg.hasAttribute("link")) {
                                                    // findError opens one nested list per function on
                                                    // its first problem; the list is closed after both
                                                    // passes.
                                                    if (!findError) {
                                                        result.append(errPrefix);
                                                        errPrefix = "";
                                                        result.append("<ul>");
                                                        findError = true;
                                                    }
                                                    result.append(errPrefix);
                                                    errPrefix = "";
                                                    result.append("<li><font color=\"red\">ERROR:</font> argument ").append(argName).append(" should be linked</li>");
                                                }
                                            } else
                                            if (!(arg.getFirstChild() != null && arg.getFirstChild().getNodeType() == Node.TEXT_NODE)) {
                                                if (!arg.hasAttribute("link")) {
                                                    if (!findError) {
                                                        result.append(errPrefix);
                                                        errPrefix = "";
                                                        result.append("<ul>");
                                                        findError = true;
                                                    }
                                                    result.append(errPrefix);
                                                    errPrefix = "";
                                                    result.append("<li><font color=\"red\">ERROR:</font> argument ").append(argName).append(" does not contain link or value</li>");
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                if (!findArg) {
                                    if (!findError) {
                                        result.append(errPrefix);
                                        errPrefix = "";
                                        result.append("<ul>");
                                        findError = true;
                                    }
                                    result.append(errPrefix);
                                    errPrefix = "";
                                    result.append("<li><font color=\"red\">ERROR:</font> argument ").append(argName).append(" <font color=\"blue\">not found in procedure info</font></li>");
                                }
                            }
                            // Second pass, skipped for this procedure: every argument the
                            // procedure declares must appear as an arg in the function, with
                            // imageL and imageH exempt.
                            if (!procName.equals("AImageTools.toBinary")) {
                                for (int j = 0; j < args.length; j++) {
                                    boolean findArg = false;
                                    for (int k = 0; k < aList.getLength(); k++) {
                                        Element arg = (Element) aList.item(k);
                                        String argName = arg.getAttribute("name");
                                        if (argName.equals(args[j].name)) {
                                            findArg = true;
                                            break;
                                        }
                                    }
                                    if (!findArg) {
                                        if (args[j].name.equals("imageL") || args[j].name.equals("imageH")) {
                                            findArg = true;
                                        }
                                    }
                                    if (!findArg) {
                                        if (!findError) {
                                            result.append(errPrefix);
                                            errPrefix = "";
                                            result.append("<ul>");
                                            findError = true;
                                        }
                                        result.append(errPrefix);
                                        errPrefix = "";
                                        result.append("<li><font color=\"red\">ERROR:</font> argument ").append(args[j].name).append(" <font color=\"green\">not found in function</font></li>");

                                    }
                                }
                            }
                            // Example: with one missing argument the buffer gets the header li, an
                            // opening ul, the error item, then this closing ul and the closing li;
                            // a function with no problems adds nothing.
                            if (findError) {
                                result.append(errPrefix);
                                errPrefix = "";
                                result.append("</ul>");
                            }
                            if (errPrefix.length() == 0) {
                                result.append("</li>");
                            }

                        }
                    }
                }
                result.append("</ul>");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result.append("<font color=\"red\">FATAL ERROR:</font> ").append(ex.toString());
            result.append("</ul>");
        }
        return result;
    }

    /**
     * Wraps the fragment in an html body and writes it with the platform default encoding; a write
     * failure is only printed, and OK is returned in every case.
     */
    public static String scanFunctionName(String baseFolder, String outFile) {
        System.out.println(baseFolder);
        StringBuffer result = new StringBuffer();
        result.append("<html><body>\n");
        result.append(scanFolder(baseFolder));
        result.append("</body></html>\n");
        try {
            FileOutputStream f = new FileOutputStream(outFile);
            try {
                f.write(result.toString().getBytes());
            } finally {
                f.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "OK";
    }


    /**
     * Both paths must name existing regular files; a TransformerException is rethrown as
     * AException carrying only its message.
     */
    public static void produceHtmlUsingXslt(String sourcePath, String xslPath) throws AException {
        File f = accessFile(sourcePath);
        try {
            XmlUtility.createTransformer(new StreamSource(accessFile(xslPath)))
                .transform(new StreamSource(f), new StreamResult(HTML.transform(f)));
        } catch (TransformerException x) {
            throw new AException(x.getMessage());
        }
    }

    /**
     * Rejects a null path and any path that does not exist or is a directory, so callers always
     * get an existing regular file.
     */
    private static File accessFile(String path) throws AException {
        if (path == null)
            throw new AException("File path is null");
        File f = new File(path);
        if (!f.exists() || !f.isFile())
            throw new AException(new StringBuffer().append("Bad file name: ").append(path).toString());
        return f;
    }
    
}
