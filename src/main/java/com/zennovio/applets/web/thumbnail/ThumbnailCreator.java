package com.zennovio.applets.web.thumbnail;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.swing.AJFileChooser;
import tornetro.swing.ASwingUtilities;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import com.zennovio.model.dialogs.ZennovioChooser;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import dorlavik.frame.SConf;

public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener, CellFocusListener {

    private JTextField jTextFieldDestFolder;
    private JTextField jTextFieldPageTitle;
    private JSpinner jSpinnerCellSpacing;
    private JSpinner jSpinnerCellPadding;
    private JSpinner jSpinnerThumbnailBorderWidth;
    private JSpinner jSpinnerBorderWidth;
    private JCheckBox jCheckBoxSeparateTitle;
    private JTextField jTextFieldMainPageFileName;

    private AppletContext context;
    private Thread actionThread;


    private Styles styles;
    private Parameters parameters;
    private static final ResourceBundle resBundle = ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator");
    private ImagesChooser imagesChooser;
    private AJFileChooser folderChooser;
    private JButton buttonDelete = new JButton(ZennovioChooser.getDeleteFilesIcon());    
    
    private JColorChooser colorChooser;    
    private HtmlEditor htmlEditor;
    private HtmlEditor titleEditor;
    private HtmlEditor descrEditor;
 
    private int iObjectsInTableCount;
        // leading zeros that pad a hex color string of the given length to 6 digits
        private static final String[] XXXXXX = {"000000", "00000", "0000", "000", "00", "0", "", "", "", "", "", "", "", ""};
        /**
         * Maps color names to Color values. Insertion order decides which name wins when two names
         * share one color.
         */
        static final Map mapPredefinedColors = new LinkedHashMap();
    static final int COLOR_COMBOBOX_COUNT = 6;
    JComboBox[] jComboBoxColor = new JComboBox[COLOR_COMBOBOX_COUNT];
    JButton[] jButtonColor = new JButton[COLOR_COMBOBOX_COUNT];
    
    
    
    /**
     * Linear reverse lookup. Returns the first key in iteration order whose value equals color, or
     * dflt if there is none.
     */
    private static Object getKeyColor(Map map, Color color, Object dflt) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            if (color.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return dflt;
    }    
    
    private static void setComponentEnabled(Component component, boolean enabled, boolean includeSubcomponents) {
        // A null component is ignored.
        if (component == null) return;
        component.setEnabled(enabled);
        if (includeSubcomponents) {
            // When includeSubcomponents is set, every nested component is changed as well as the
            // top one.
            Component[] components = ASwingUtilities.getComponentsRecursive(component);
            for (int i = components.length; i > 0;) {
                components[--i].setEnabled(enabled);
            }
        }
    }

    private static Integer getAttributeInt(Element element, String attrName, Integer defValue) {
        Integer res;
        try {
            // A missing attribute reads as an empty string in DOM, which fails to parse and yields
            // defValue.
            res = new Integer(element.getAttribute(attrName));
        } catch (NumberFormatException ex) {
            res = defValue;
        }
        return res;
    }

    private static boolean setAttributeInt(Element element, String attrName, Integer value) {
        // Returns whether the attribute was written. A null value removes it, so a later read
        // returns the caller's default.
        if (value == null) {
            element.removeAttribute(attrName);
            return false;
        }
        element.setAttribute(attrName, value.toString());
        return true;
    }

    private static Boolean getAttributeBoolean(Element element, String attrName, Boolean defValue) {
        String s = element.getAttribute(attrName);
        if (s != null) {
            // Matching is case-sensitive. Anything other than these four words returns defValue.
            if ("true".equals(s) || "yes".equals(s)) return Boolean.TRUE;
            if ("false".equals(s) || "no".equals(s)) return Boolean.FALSE;
        }
        return defValue;
    }

    private static boolean setAttributeBoolean(Element element, String attrName, Boolean value) {
        if (value == null) {
            element.removeAttribute(attrName);
            return false;
        }
        // Booleans are always written as "yes"/"no", which the reader accepts.
        element.setAttribute(attrName, value.booleanValue() ? "yes" : "no");
        return true;
    }

    private static String getAttributeString(Element element, String attrName, String defValue) {
        String s = element.getAttribute(attrName);
        if (s == null || s.length() == 0) {
            return defValue;
        }
        return s;
    }

    private static boolean setAttributeString(Element element, String attrName, String value) {
        // An empty value is treated like null, so it cannot round-trip as an empty string.
        if (value == null || value.length() == 0) {
            element.removeAttribute(attrName);
            return false;
        }
        element.setAttribute(attrName, value);
        return true;
    }

    private static Color getAttributeColor(Element element, String attrName, Color defValue, Map mapPredefined) {
        // An unparsable hex value or an unknown name gives defValue.
        Color c = colorFromHtmlColor(getAttributeString(element, attrName, ""), mapPredefined);
        return c == null ? defValue : c;
    }
    
    private static boolean setAttributeColor(Element element, String attrName, Color value, Map mapPredefined) {        
        return setAttributeString(element, attrName, colorToHtmlColor(value, mapPredefined));
    }

    private static String colorToHtmlColor(Color c, Map mapPredefined) {
        if (c == null) {
            return "";
        }
        // A color that equals a predefined entry is written by its name rather than as hex, so it
        // reads back through the same map.
        String s = (String)getKeyColor(mapPredefined, c, null);
        if (s != null) return s; 
        // The mask drops the alpha byte. Without it, an opaque color would give eight hex digits
        // and lose its leading-zero padding.
        s = Integer.toHexString(c.getRGB() & 0xFFFFFF);
        // Pads the hex digits to exactly six. Example: Color(0x00FF00) gives "ff00", four digits,
        // so XXXXXX[4] = "00" is prefixed and the result is "#00ff00".
        return "#"+(XXXXXX[s.length()])+s;        
    }
        
    private static Color colorFromHtmlColor(String sc, Map mapPredefined) {
        if (sc == null) return null;
        // Only the RGB bits are used, and the resulting Color is always opaque.
        if (sc.startsWith("#")) { // other format: #7F7F7F
            sc = sc.substring(1);
            try {
                return new Color(Integer.parseInt(sc, 16));
            } catch (NumberFormatException ex) {
                return null;
            }
        } else {
            // Any string without "#" is looked up as a predefined name. An unknown name yields
            // null.
            return (Color)mapPredefined.get(sc);
        }
    }
    
    StringBuffer replaceAll(StringBuffer sbPage, String sFind, String sTo) {
        int iLen = sFind == null ? 0 : sFind.length();
        int iLen1 = sTo == null ? 0 : sTo.length();
        // An empty search string would match at every position, so the buffer is returned
        // unchanged.
        if (iLen == 0) {
            return sbPage;
        }
        // Scanning resumes after the inserted text, so a replacement that contains sFind is not
        // matched again. Without this the loop would never end.
        for (int p = 0; (p = sbPage.indexOf(sFind, p)) >= 0; p += iLen1) {
            sbPage.replace(p, p + iLen, sTo);
        }
        return sbPage;
    }
    
    
    /**
     * An existing folder keeps its subfolders unless removeRecursively is set; then they are
     * emptied and deleted. A missing folder is created one level only, so its parent must already
     * exist.
     */
    private static void mkDir(File fDir, boolean removeFiles, boolean removeRecursively) {
        if (fDir.exists()) {
            if (removeFiles) {
                File[] flist = fDir.listFiles();
                // listFiles returns null when the folder cannot be listed, which counts as empty.
                for (int i = flist == null ? 0 : flist.length; i > 0;) {
                    final File f = flist[--i];
                    if (f.isDirectory()) {
                        if (removeRecursively) {
                            mkDir(f, removeFiles, removeRecursively);
                            f.delete();
                        }
                    } else {
                        f.delete();
                    }
                }
            }
        } else {
            fDir.mkdir();
        }
    }
    
    
    /**
     * A fixed set of instances. Compare them by identity.
     */
    private static class FileFormat {
        public static final FileFormat BMP = new FileFormat("bmp");
        public static final FileFormat JPG = new FileFormat("jpg");
        public static final FileFormat PNG = new FileFormat("png");      
        private String name;
        private FileFormat(String name) {
            this.name = name;
        }
        /**
         * Matches lower-case names exactly. Anything else returns defValue.
         */
        public static FileFormat getInstanceOf(String s, FileFormat defValue) {
            if (BMP.name.equals(s)) return BMP;
            if (JPG.name.equals(s)) return JPG;
            if (PNG.name.equals(s)) return PNG;
            return defValue;
        }
        public String toString() {
            return name;
        }
    }
    
    
    private static class Styles {
        static final String ELEMENT_NAME = "styles";
        Parameters.Style[] styles = new Parameters.Style[0];
        Styles(String filePath, Element element) {
            // A null element leaves an empty array, not null.
            if (element == null) {
                return;
            }
            // getElementsByTagName matches style elements at any depth, in document order.
            NodeList nl = element.getElementsByTagName(Parameters.Style.ELEMENT_NAME);
            int n = nl == null ? 0 : nl.getLength();
            styles = new Parameters.Style[n];
            for (int i = 0; i < n; i++) {
                styles[i] = new Parameters.Style(filePath, (Element)nl.item(i));
            }
        }        
    }    

    private static class Parameters {
        static final String ELEMENT_NAME = "parameters";
        static final String DEFAULT_FILENAME = "index.html";
        /**
         * The default destination is a "thumbnails" folder under ASystem.mainDirectory().
         */
        String sDestFolder = (ASystem.mainDirectory().getAbsolutePath() + File.separatorChar) + "thumbnails";
        String sFileName = DEFAULT_FILENAME;
        String sFileNameEncoded;
        String sPageTitle = resBundle.getString("html_page_title");
        Style style;
        FrontImages frontImages;
        BackImages backImages;
        // if you add variables/elements here, remember to edit the commitFromGUI()/updateGUI()/save() functions below!          
        Parameters(Element element) {
            if (element == null) {
                style = new Style(null, null);
                // Without an element, sFileNameEncoded stays null until commitFromGUI runs.
                frontImages= new FrontImages(null);
                backImages = new BackImages(null);
                return;
            } // if element == null 
            
            sDestFolder = getAttributeString(element, "destinationFolder", sDestFolder);
            sFileName = getAttributeString(element, "pageFileName", sFileName);
            try {
                // UTF-8 is always supported by the Java platform, so this catch is not expected to
                // run.
                sFileNameEncoded = URLEncoder.encode(sFileName, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }            
            sPageTitle = getAttributeString(element, "pageTitle", sPageTitle);
            
            // Missing child elements are not created on load; their objects start with defaults.
            style = new Style(null, SConf.getElementByTagName(element, Style.ELEMENT_NAME, false));           
            frontImages= new FrontImages(SConf.getElementByTagName(element, "frontImages", false));
            backImages = new BackImages(SConf.getElementByTagName(element, "backImages", false));        
            
        } // constructor
        
        void save(Element element) {
            setAttributeString(element, "destinationFolder", sDestFolder);
            setAttributeString(element, "pageFileName", sFileName);
            setAttributeString(element, "pageTitle", sPageTitle);
            
            // Saving creates any missing child elements, so a later load finds them.
            style.save(SConf.getElementByTagName(element, Style.ELEMENT_NAME, true));            
            frontImages.save(SConf.getElementByTagName(element, "frontImages", true));
            backImages.save(SConf.getElementByTagName(element, "backImages", true));       
        }
        
        void commitFromGUI(ThumbnailCreator panel) {
            sDestFolder = panel.jTextFieldDestFolder.getText();
            // Empty strings are not stored; save removes those attributes, and the next load
            // restores the defaults.
            if (sDestFolder == null) {
                sDestFolder = "";
            }
            sFileName = panel.jTextFieldMainPageFileName.getText();
            if (sFileName == null) {
                sFileName = "";
            }
            try {
                sFileNameEncoded = URLEncoder.encode(sFileName, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }            
            sPageTitle = panel.jTextFieldPageTitle.getText();
            if (sPageTitle == null) {
                sPageTitle = "";
            }
            style.commitFromGUI(panel);
            frontImages.commitFromGUI(panel);
            backImages.commitFromGUI(panel);
        }
        
        void updateGUI(final ThumbnailCreator panel) {
            panel.jTextFieldDestFolder.setText(sDestFolder);
            panel.jTextFieldMainPageFileName.setText(sFileName);
            panel.jTextFieldPageTitle.setText(sPageTitle);
            
            style.updateGUI(panel);            
            frontImages.updateGUI(panel);
            backImages.updateGUI(panel);
        }
        
        private static class Style {
            static final String ELEMENT_NAME = "style";
            static final Color COLOR_IMG_BORDER = Color.white;
            static final String HTMLTEMPLATE_BODY = "zennovio_thumbnail_creator_body";            
            static final String HTMLTEMPLATE_BODYBGCOLOR = HTMLTEMPLATE_BODY + "_bgcolor";
            static final String HTMLTEMPLATE_BODYTEXT = HTMLTEMPLATE_BODY + "_text";
            static final String HTMLTEMPLATE_BODYLINK = HTMLTEMPLATE_BODY + "_link";
            static final String HTMLTEMPLATE_BODYVLINK = HTMLTEMPLATE_BODY + "_vlink";
            static final String HTMLTEMPLATE_BODYALINK = HTMLTEMPLATE_BODY + "_alink";
            static final String HTMLTEMPLATE_IMGBORDERCOLOR = "zennovio_thumbnail_creator_img_border_color";
            static final String HTMLTEMPLATE_STYLE_TABLE = "thumbnails";
            static final String HTMLTEMPLATE_STYLE_THUMBNAIL = "thumbnail";
            /**
             * Marker tokens that a template must contain for the title and the thumbnails table to
             * have a place in the page.
             */
            static final String HTMLTEMPLATE_PAGETITLE = "<!--ThumbnailCreator:PageTitle-->";
            static final String HTMLTEMPLATE_THUMBNAILSTABLE = "<!--ThumbnailCreator:ThumbnailsTable-->";
            static final String DEFAULT_HTMLTEMPLATE =
                "<style>\r\n" +
                "<!--\r\n" +
                "/* You can additionally customize the page with help of style, for example:\r\n" +
                "body  { font-family: Verdana, Arial, Helvetica; }\r\n" +
                "*/\r\n" +
                "/* You can additionally customize the thumbnails' table with help of style, for example:\r\n" +
                "table." + HTMLTEMPLATE_STYLE_TABLE + " { background-color: white; }\r\n" +
                "*/\r\n" +
                "/* You can additionally customize the thumbnails with help of style, for example:\r\n" +
                "*/\r\n" +
                "img." + HTMLTEMPLATE_STYLE_THUMBNAIL + " { border-color: " + HTMLTEMPLATE_IMGBORDERCOLOR + "; }\r\n" +
                "-->\r\n" +
                "</style><html>\r\n" +
                "<head>\r\n" +
                "<title>" + HTMLTEMPLATE_PAGETITLE + "</title>\r\n" +
                "</head>\r\n" +
                "<body " + HTMLTEMPLATE_BODYBGCOLOR + " " + HTMLTEMPLATE_BODYTEXT + " " + HTMLTEMPLATE_BODYLINK + " " + HTMLTEMPLATE_BODYVLINK + " " + HTMLTEMPLATE_BODYALINK + ">\r\n" +
                "<center>\r\n" +
                "<h1>" + HTMLTEMPLATE_PAGETITLE + "</h1>\r\n" +
                HTMLTEMPLATE_THUMBNAILSTABLE + "\r\n" +
                "</center>\r\n" +
                "</body>\r\n" +
                "</html>"; 
            String sHtmlTemplate = DEFAULT_HTMLTEMPLATE;

            // if you add variables/elements here, remember to edit the commitFromGUI()/updateGUI()/save() functions below!    
            String sName = resBundle.getString("current_style");
            Boolean bSeparate = Boolean.TRUE;
            Integer iCellSpacing = new Integer(0);
            Integer iCellPadding = new Integer(10);
            Integer iBorder = new Integer(4);
            Integer iTBorder = new Integer(0);
            Color[] colors = {null, null, null, null, null, null};

            void copyFrom(Style obj) {
                this.sHtmlTemplate = obj.sHtmlTemplate;
                this.bSeparate = obj.bSeparate;
                this.iCellSpacing = obj.iCellSpacing;
                this.iCellPadding = obj.iCellPadding;
                this.iBorder = obj.iBorder;
                this.iTBorder = obj.iTBorder;
                // The elements are copied, so the two styles do not share one colors array. The
                // name is not copied.
                for (int i = 0; i < colors.length; i++) {
                    this.colors[i] = obj.colors[i];
                }
            }
          
            Style(String filePath, Element element) {
                if (element == null) {
                    return;
                } // if element == null 

                sName = getAttributeString(element, "name", sName);
                bSeparate = getAttributeBoolean(element, "separateTitle", bSeparate);
                iCellSpacing = getAttributeInt(element, "cellSpacing", iCellSpacing);
                iCellPadding = getAttributeInt(element, "cellPadding", iCellPadding);
                iBorder = getAttributeInt(element, "borderWidth", iBorder);
                iTBorder = getAttributeInt(element, "thumbnailBorderWidth", iTBorder);
                colors[0] = getAttributeColor(element, "bodyBgColor", colors[0], mapPredefinedColors);
                colors[1] = getAttributeColor(element, "tableBgColor", colors[1], mapPredefinedColors);
                colors[2] = getAttributeColor(element, "textColor", colors[2], mapPredefinedColors);
                colors[3] = getAttributeColor(element, "linkColor", colors[3], mapPredefinedColors);
                colors[4] = getAttributeColor(element, "vlinkColor", colors[4], mapPredefinedColors);
                colors[5] = getAttributeColor(element, "alinkColor", colors[5], mapPredefinedColors);

                Element el = SConf.getElementByTagName(element, "html-template", false);
                if (el != null) {
                    String src = el.getAttribute("external");
                    if (src != null && src.length() > 0 && filePath != null) {
                        // The external template path is resolved against filePath, which must be
                        // given for the attribute to be used.
                        File f = new File(filePath + File.separatorChar + src);
                        try {
                            sHtmlTemplate = AFiles.loadFileAsString(f);
                        } catch (IOException ex) {
                            // A failed load falls through to DEFAULT_HTMLTEMPLATE below, never to
                            // an empty page.
                            sHtmlTemplate = null;
                            ex.printStackTrace();
                        }
                    } else {
                        NodeList nl = el.getChildNodes();
                        // Only a plain text node as the first child is taken as the template. Any
                        // other content leaves the current template in place.
                        if (nl != null && nl.getLength() > 0 && nl.item(0).getNodeType() == Node.TEXT_NODE) {
                            sHtmlTemplate = ((Text)nl.item(0)).getData().trim();
                        }
                    }
                    
                }
                // Both an unreadable file and an empty inline template end up with the default.
                if (sHtmlTemplate == null || sHtmlTemplate.length() == 0) {
                    sHtmlTemplate = DEFAULT_HTMLTEMPLATE;
                }
            } // constructor
           
            void save(Element element) {               
                setAttributeString(element, "name", sName);
                setAttributeBoolean(element, "separateTitle", bSeparate);
                setAttributeInt(element, "cellSpacing", iCellSpacing);
                setAttributeInt(element, "cellPadding", iCellPadding);
                setAttributeInt(element, "borderWidth", iBorder);
                setAttributeInt(element, "thumbnailBorderWidth", iTBorder);
                setAttributeColor(element, "bodyBgColor", colors[0], mapPredefinedColors);
                setAttributeColor(element, "tableBgColor", colors[1], mapPredefinedColors);
                setAttributeColor(element, "textColor", colors[2], mapPredefinedColors);
                setAttributeColor(element, "linkColor", colors[3], mapPredefinedColors);
                setAttributeColor(element, "vlinkColor", colors[4], mapPredefinedColors);
                setAttributeColor(element, "alinkColor", colors[5], mapPredefinedColors);

                Element el = SConf.getElementByTagName(element, "html-template", true);
                // A template loaded from an external file is saved inline from now on. The
                // attribute is removed so a later load does not read the file again.
                setAttributeString(el, "external", null);
                try {                   
                    NodeList nl = el.getChildNodes();
                    // the node list is live, so children are removed from the end
                    for (int i = nl.getLength() - 1; i >= 0; i--) {
                       el.removeChild(nl.item(i));
                    }
                    el.appendChild(el.getOwnerDocument().createTextNode(sHtmlTemplate));
                } catch (DOMException e) {
                    e.printStackTrace();
                }               
             
            }
            
            void commitFromGUI(ThumbnailCreator panel) {
                bSeparate = panel.jCheckBoxSeparateTitle.isSelected();
                // The spinners must hold Integer values, or these casts fail.
                iCellSpacing = (Integer)panel.jSpinnerCellSpacing.getValue(); 
                iCellPadding = (Integer)panel.jSpinnerCellPadding.getValue();              
                iBorder = (Integer)panel.jSpinnerBorderWidth.getValue();
                iTBorder = (Integer)panel.jSpinnerThumbnailBorderWidth.getValue();
                // Combo box i edits colors[i]. The indices follow the attribute order in the
                // constructor: 0 body background, 1 table background, 2 text, 3 link, 4 vlink, 5
                // alink. COLOR_COMBOBOX_COUNT must equal colors.length.
                for (int i = 0; i < COLOR_COMBOBOX_COUNT; i++) {
                    if (resBundle.getString("color_none").equals(panel.jComboBoxColor[i].getSelectedItem())) {
                        colors[i] = null;
                    } else {
                        // An item that is neither "none" nor a predefined name leaves the previous
                        // color unchanged.
                        Color color = (Color)mapPredefinedColors.get(panel.jComboBoxColor[i].getSelectedItem());
                        if (color != null) {
                            colors[i] = color;
                        }
                    }
                }
            }
            
            void updateGUI(ThumbnailCreator panel) {
                panel.jCheckBoxSeparateTitle.setSelected(bSeparate);
                panel.jSpinnerCellSpacing.setValue(iCellSpacing);
                panel.jSpinnerCellPadding.setValue(iCellPadding);
                for (int i = 0; i < COLOR_COMBOBOX_COUNT; i++) {
                    panel.jComboBoxColor[i].setSelectedItem(
                        colors[i] == null ? resBundle.getString("color_none") : getKeyColor(mapPredefinedColors, colors[i], panel.jComboBoxColor[i].getItemAt(1)));
                }  
                panel.jSpinnerBorderWidth.setValue(iBorder);
                panel.jSpinnerThumbnailBorderWidth.setValue(iTBorder);
            }
        } // inner class Style           
    } // inner class Parameters
}
