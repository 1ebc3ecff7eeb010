/*
 * Builds a web page of thumbnails from the image cells of a grid. A side panel edits a Parameters
 * tree that is read from and saved to XML configuration elements. Listeners keep the two in step
 * by calling commitFromGUI, which copies widgets into fields, and then updateGUI, which writes
 * fields back and sets which controls are enabled. Run commits, checks the folder and file name,
 * saves, and starts a DoThread on the same Parameters objects. DoThread measures the grid, writes
 * a thumbnail and an optional larger image for each image cell, fills the HTML template with a
 * table and colors, saves the page and opens it. mapPredefinedColors is static and filled by init,
 * and the first process-stop event runs initialize.
 */
package com.zennovio.applets.web.thumbnail;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.swing.AJFileChooser;
import tornetro.swing.ASwingUtilities;

import tools.Shell;

import com.dorlavik.image.Tools;
import com.zennovio.ZennovioResources;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.AppletTools;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import com.zennovio.model.dialogs.ZennovioChooser;
import com.zennovio.util.ZennovioUtilities;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;
import dorlavik.frame.SConf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/*
*  Создание изображений-иконок для публикации таблицы на web-страницах
*/
/**
 * Panel applet that loads image files into grid cells and edits their titles and descriptions. The
 * Run button validates the parameters, saves them and starts a DoThread. As a process and
 * cell-focus listener, it keeps the title and description fields in step with the focused cell.
 *
 * Side panel 350 px wide with a Start button and four tabs: General, Style, Sizes and File Names,
 * followed by a progress row. Controls named "Front" sit under the border titled from the
 * "borderThumbnails" key, and controls named "Back" under the "borderImages" key.
 */
public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener, CellFocusListener {

    /**
     * Host grid passed to init. All cell values, titles, sizes, focus and configuration elements
     * are reached through it, so every method that touches cells needs init to have run first.
     */
    private AppletContext context;
    private Thread actionThread;


    /**
     * Presets parsed in init from the styles configuration element. The style combo box shows the
     * current style as item 0 and these after it, so combo index i maps to styles.styles[i - 1].
     */
    private Styles styles;
    /**
     * Working settings shared by the panel and each DoThread. The thread holds these same objects,
     * not copies, and Run saves them to the parameters configuration element before a run starts.
     */
    private Parameters parameters;
    /**
     * Loaded once when the class is initialised. A missing bundle throws MissingResourceException at
     * that point.
     *
     * Loaded once and shared by all instances. Every dialog text and title below comes from this
     * bundle.
     *
     * Loaded once, with the default locale, when the class is initialised. If the bundle cannot be
     * found, getBundle throws MissingResourceException and class initialisation fails.
     */
    private static final ResourceBundle resBundle =
        ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator"); //NOI18N
    /**
     * Image file dialog for the load button, built in init with multi-selection on. Its preview
     * loader gets the context's environment each time the dialog opens.
     */
    private ImagesChooser imagesChooser;
    /**
     * Directory-only dialog for the destination folder. It approves names of folders that do not
     * exist yet, and DoThread creates the chosen folder with mkDir.
     */
    private AJFileChooser folderChooser;
    /**
     * Delete button placed in folderChooser together with a DefaultDeleter. It starts disabled,
     * and its tooltip comes from the shared basic bundle rather than from resBundle.
     */
    private JButton buttonDelete = new JButton(ZennovioChooser.getDeleteFilesIcon());    
    
    /**
     * One chooser shared by all six color buttons. init replaces its preview panel with an empty
     * panel, and ColorListener sets its color before each dialog is shown.
     */
    private JColorChooser colorChooser;    
    /**
     * Editors for the page template, a cell title and a cell description. Each is reused for every
     * dialog, and its text and caret are reset before each show.
     */
    private HtmlEditor htmlEditor;
    private HtmlEditor titleEditor;
    private HtmlEditor descrEditor;
 
    private int iObjectsInTableCount;
        // leading zeros that pad a hex color string of the given length to 6 digits
        private static final String[] ZERO_PADDING = {"000000", "00000", "0000", "000", "00", "0", "", "", "", "", "", "", "", ""};
        /**
         * Name-to-color table filled in init. The LinkedHashMap order is both the order of the
         * names in the color combo boxes and the order getKeyColor scans. The map is static, so
         * all instances share it, and colorFromHtmlColor resolves names through it.
         */
        static final Map mapPredefinedColors = new LinkedHashMap();
    /**
     * One combo box and one picker button for each entry of Style.colors, by index: body
     * background, table background, text, link, visited link and active link.
     */
    static final int COLOR_COMBOBOX_COUNT = 6;
    /**
     * Filled in init from the six designer fields so the color code can loop by index. Item 0 is
     * the "none" text, item 1 the "custom" text, and the predefined names follow.
     */
    JComboBox[] jComboBoxColor = new JComboBox[COLOR_COMBOBOX_COUNT];
    /**
     * Picker buttons at the same indices as jComboBoxColor. ColorListener finds the index of the
     * button that fired by comparing the event source with each entry.
     */
    JButton[] jButtonColor = new JButton[COLOR_COMBOBOX_COUNT];
    
    
    
    /**
     * Reverse lookup by linear scan: it returns the first key whose value equals color.
     * Color.equals compares the packed ARGB value, so alpha must match too. For example, opaque
     * 0xc0c0c0 gives "silver", while an unlisted color gives dflt.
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
    
    /**
     * Sets the enabled flag on component and, when includeSubcomponents is true, on each component
     * ASwingUtilities.getComponentsRecursive returns for it. A null component is ignored.
     */
    private static void setComponentEnabled(Component component, boolean enabled, boolean includeSubcomponents) {
        if (component == null) return;
        component.setEnabled(enabled);
        if (includeSubcomponents) {
            Component[] components = ASwingUtilities.getComponentsRecursive(component);
            // Walks the array from its end. Each element is set on its own, so the order does not
            // change the result.
            for (int i = components.length; i > 0;) {
                components[--i].setEnabled(enabled);
            }
        }
    }

    /**
     * Parses the attribute as a decimal Integer. In DOM an absent attribute reads as an empty
     * string, which fails to parse, so defValue is returned; text such as "12px" also gives
     * defValue.
     */
    private static Integer getAttributeInt(Element element, String attrName, Integer defValue) {
        Integer res;
        try {
            res = new Integer(element.getAttribute(attrName));
        } catch (NumberFormatException ex) {
            res = defValue;
        }
        return res;
    }

    /**
     * Writes value as decimal text, while null removes the attribute. The return value tells
     * whether the attribute now exists; the callers in this class ignore it.
     */
    private static boolean setAttributeInt(Element element, String attrName, Integer value) {
        if (value == null) {
            element.removeAttribute(attrName);
            return false;
        }
        element.setAttribute(attrName, value.toString());
        return true;
    }

    /**
     * Accepts "true" or "yes" and "false" or "no", case-sensitive. Anything else, including an
     * absent attribute, gives defValue, so "Yes" returns the default.
     */
    private static Boolean getAttributeBoolean(Element element, String attrName, Boolean defValue) {
        String s = element.getAttribute(attrName);
        if (s != null) {
            if ("true".equals(s) || "yes".equals(s)) return Boolean.TRUE;
            if ("false".equals(s) || "no".equals(s)) return Boolean.FALSE;
        }
        return defValue;
    }

    /**
     * Always writes the yes/no form, which getAttributeBoolean reads back; null removes the
     * attribute.
     */
    private static boolean setAttributeBoolean(Element element, String attrName, Boolean value) {
        if (value == null) {
            element.removeAttribute(attrName);
            return false;
        }
        element.setAttribute(attrName, value.booleanValue() ? "yes" : "no");
        return true;
    }

    /**
     * Treats an absent attribute and an empty one alike, so an empty stored value can never
     * replace the default.
     */
    private static String getAttributeString(Element element, String attrName, String defValue) {
        String s = element.getAttribute(attrName);
        if (s == null || s.length() == 0) {
            return defValue;
        }
        return s;
    }

    /**
     * Mirror of getAttributeString: an empty value removes the attribute. A field saved as ""
     * therefore reloads as its declared default. For example, a cleared thumbnail subfolder comes
     * back as "thumbs".
     */
    private static boolean setAttributeString(Element element, String attrName, String value) {
        if (value == null || value.length() == 0) {
            element.removeAttribute(attrName);
            return false;
        }
        element.setAttribute(attrName, value);
        return true;
    }

    /**
     * Reads "#rrggbb" or a name from mapPredefined. An absent, unknown or unparsable value gives
     * defValue.
     */
    private static Color getAttributeColor(Element element, String attrName, Color defValue, Map mapPredefined) {
        Color c = colorFromHtmlColor(getAttributeString(element, attrName, ""), mapPredefined);
        return c == null ? defValue : c;
    }
    
    /**
     * A null color becomes "" in colorToHtmlColor, and setAttributeString turns "" into removing
     * the attribute.
     */
    private static boolean setAttributeColor(Element element, String attrName, Color value, Map mapPredefined) {        
        return setAttributeString(element, attrName, colorToHtmlColor(value, mapPredefined));
    }

    /**
     * Prefers a predefined name when the color matches one exactly, otherwise writes "#" and six
     * lower-case hex digits. Null gives "", which the callers treat as no value.
     */
    private static String colorToHtmlColor(Color c, Map mapPredefined) {
        if (c == null) {
            return "";
        }
        String s = (String)getKeyColor(mapPredefined, c, null);
        if (s != null) return s; 
        // The mask clears the alpha byte. Without it, getRGB of an opaque color is negative and
        // toHexString would give eight digits.
        s = Integer.toHexString(c.getRGB() & 0xFFFFFF);
        // Pads the hex digits to exactly six. Example: Color(0x00FF00) gives "ff00", four digits,
        // so ZERO_PADDING[4] = "00" is prefixed and the result is "#00ff00".
        return "#"+(ZERO_PADDING[s.length()])+s;        
    }
        
    /**
     * Inverse of colorToHtmlColor. A value starting with "#" is parsed as base 16, and anything
     * else is looked up by name, so "" or an unknown name gives null.
     */
    private static Color colorFromHtmlColor(String sc, Map mapPredefined) {
        if (sc == null) return null;
        if (sc.startsWith("#")) { // other format: #7F7F7F
            sc = sc.substring(1);
            try {
                // Color(int) uses only the low 24 bits and makes the color opaque, so "#7F7F7F"
                // gives 127,127,127. A bare "#" leaves an empty string, which throws and yields
                // null.
                return new Color(Integer.parseInt(sc, 16));
            } catch (NumberFormatException ex) {
                return null;
            }
        } else {
            return (Color)mapPredefined.get(sc);
        }
    }
    
    /**
     * Replaces every occurrence of sFind in place and returns the same buffer. The search resumes
     * just past the inserted text, so the replacement itself is never rescanned. Replacing "a"
     * with "aa" in "aa" gives "aaaa" and stops. A null or empty sFind leaves the buffer unchanged.
     */
    StringBuffer replaceAll(StringBuffer sbPage, String sFind, String sTo) {
        int iLen = sFind == null ? 0 : sFind.length();
        int iLen1 = sTo == null ? 0 : sTo.length();
        if (iLen == 0) {
            return sbPage;
        }
        for (int p = 0; (p = sbPage.indexOf(sFind, p)) >= 0; p += iLen1) {
            sbPage.replace(p, p + iLen, sTo);
        }
        return sbPage;
    }
    
    
    /**
     * Creates fDir when it is missing. File.mkdir creates one level only, so the parent must
     * exist. When fDir exists and removeFiles is set, its plain files are deleted; subfolders are
     * emptied and deleted only with removeRecursively. Every caller in this class passes false
     * twice, so here it only creates folders.
     */
    private static void mkDir(File fDir, boolean removeFiles, boolean removeRecursively) {
        if (fDir.exists()) {
            if (removeFiles) {
                File[] flist = fDir.listFiles();
                // listFiles returns null when the path is not a readable directory. The null check
                // turns that case into zero iterations.
                for (int i = flist == null ? 0 : flist.length; i > 0;) {
                    final File f = flist[--i];
                    if (f.isDirectory()) {
                        if (removeRecursively) {
                            // The subfolder is emptied first because File.delete removes only
                            // empty directories.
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
     *
     * Fixed set of three formats with a private constructor, so instances can be compared with == as
     * save does.
     */
    private static class FileFormat {
        public static final FileFormat BMP = new FileFormat("bmp");
        public static final FileFormat JPG = new FileFormat("jpg");
        public static final FileFormat PNG = new FileFormat("png");      
        /**
         * Lower-case extension. It serves as the stored fileFormat value, the file suffix and the
         * format argument of saveToFile.
         */
        private String name;
        private FileFormat(String name) {
            this.name = name;
        }
        /**
         * Matches lower-case names exactly. Anything else returns defValue.
         *
         * Matching is exact and case-sensitive. For example, "png" gives PNG, but "PNG", "", null or
         * an unknown name give dflt. Null is accepted because the constant's name is the receiver of
         * equals.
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
    
    
    /**
     * Preset styles from every style element under the given element. With no element the array
     * stays empty. filePath is the folder against which an external html-template file of a preset
     * is resolved.
     */
    private static class Styles {
        static final String ELEMENT_NAME = "styles";
        Parameters.Style[] styles = new Parameters.Style[0];
        Styles(String filePath, Element element) {
            if (element == null) {
                return;
            }
            // getElementsByTagName searches all descendants, not only direct children, and returns
            // them in document order, which becomes the numbering in the style combo box.
            NodeList nl = element.getElementsByTagName(Parameters.Style.ELEMENT_NAME);
            int n = nl == null ? 0 : nl.getLength();
            styles = new Parameters.Style[n];
            for (int i = 0; i < n; i++) {
                styles[i] = new Parameters.Style(filePath, (Element)nl.item(i));
            }
        }        
    }    

    /**
     * Settings of one run: page-level fields here, plus Style for table and colors, FrontImages
     * for thumbnails and BackImages for the linked larger images. Each group has a constructor
     * that reads an XML element, save that writes it, commitFromGUI that reads widgets, and
     * updateGUI that writes widgets and sets which controls are enabled.
     */
    private static class Parameters {
        static final String ELEMENT_NAME = "parameters";
        static final String DEFAULT_FILENAME = "index.html";
        /**
         * The default output folder is a thumbnails folder inside ASystem.mainDirectory(); a
         * stored destinationFolder attribute overrides it.
         */
        String sDestFolder = (ASystem.mainDirectory().getAbsolutePath() + File.separatorChar) + "thumbnails";
        String sFileName = DEFAULT_FILENAME;
        String sFileNameEncoded;
        /**
         * Replaces every PageTitle marker of the template. The default template holds two of them,
         * one in title and one in h1.
         */
        String sPageTitle = resBundle.getString("html_page_title");
        Style style;
        FrontImages frontImages;
        BackImages backImages;
        // if you add variables/elements here, remember to edit the commitFromGUI()/updateGUI()/save() functions below!          
        Parameters(Element element) {
            // Without an element, every field keeps its declared default and each group is built
            // from its own defaults.
            if (element == null) {
                style = new Style(null, null);
                frontImages= new FrontImages(null);
                backImages = new BackImages(null);
                return;
            } // if element == null 
            
            sDestFolder = getAttributeString(element, "destinationFolder", sDestFolder);
            sFileName = getAttributeString(element, "pageFileName", sFileName);
            // The platform always supports UTF-8, so this catch is not expected to run. If it did,
            // the encoded name would keep its earlier value.
            try {
                sFileNameEncoded = URLEncoder.encode(sFileName, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }            
            sPageTitle = getAttributeString(element, "pageTitle", sPageTitle);
            
            // Style gets a null file path here. An html-template element with an external
            // attribute is therefore not read from a file for the current style, and its inline
            // text is used instead.
            style = new Style(null, SConf.getElementByTagName(element, Style.ELEMENT_NAME, false));           
            // When a lookup yields null, that group keeps its defaults, because each constructor
            // returns early on a null element.
            frontImages= new FrontImages(SConf.getElementByTagName(element, "frontImages", false));
            backImages = new BackImages(SConf.getElementByTagName(element, "backImages", false));        
            
        } // constructor
        
        /**
         * Writes the page fields as attributes, and each group into the child element returned by
         * the lookup with the third argument true.
         */
        void save(Element element) {
            setAttributeString(element, "destinationFolder", sDestFolder);
            setAttributeString(element, "pageFileName", sFileName);
            setAttributeString(element, "pageTitle", sPageTitle);
            
            style.save(SConf.getElementByTagName(element, Style.ELEMENT_NAME, true));            
            frontImages.save(SConf.getElementByTagName(element, "frontImages", true));
            backImages.save(SConf.getElementByTagName(element, "backImages", true));       
        }
        
        /**
         * Copies panel widgets into the fields, turning a null text into "" so later length checks
         * work. Run relies on this: it commits first, then rejects an empty folder or file name.
         */
        void commitFromGUI(ThumbnailCreator panel) {
            sDestFolder = panel.jTextFieldDestFolder.getText();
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
        
        /**
         * Inverse of commitFromGUI. The GUI listeners call commit and then this, so a toggled
         * checkbox at once enables or disables the controls that depend on it.
         */
        void updateGUI(final ThumbnailCreator panel) {
            panel.jTextFieldDestFolder.setText(sDestFolder);
            panel.jTextFieldMainPageFileName.setText(sFileName);
            panel.jTextFieldPageTitle.setText(sPageTitle);
            
            style.updateGUI(panel);            
            frontImages.updateGUI(panel);
            backImages.updateGUI(panel);
        }
        
        /**
         * Table layout, six optional colors and the HTML template. The HTMLTEMPLATE constants are
         * the markers that DoThread.run replaces in the template text.
         */
        private static class Style {
            static final String ELEMENT_NAME = "style";
            /**
             * Last fallback for the thumbnail border color when neither the table nor the body
             * background is set. Color.white maps back to the predefined name "white".
             */
            static final Color COLOR_IMG_BORDER = Color.white;
            static final String HTMLTEMPLATE_BODY = "zennovio_thumbnail_creator_body";            
            /**
             * Each body marker expands to a whole attribute such as bgcolor=#336699, or to nothing
             * when that color is unset. That is why the markers sit bare inside the body tag.
             */
            static final String HTMLTEMPLATE_BODYBGCOLOR = HTMLTEMPLATE_BODY + "_bgcolor";
            static final String HTMLTEMPLATE_BODYTEXT = HTMLTEMPLATE_BODY + "_text";
            static final String HTMLTEMPLATE_BODYLINK = HTMLTEMPLATE_BODY + "_link";
            static final String HTMLTEMPLATE_BODYVLINK = HTMLTEMPLATE_BODY + "_vlink";
            static final String HTMLTEMPLATE_BODYALINK = HTMLTEMPLATE_BODY + "_alink";
            /**
             * Replaced by a bare color value inside the CSS rule for img.thumbnail.
             */
            static final String HTMLTEMPLATE_IMGBORDERCOLOR = "zennovio_thumbnail_creator_img_border_color";
            /**
             * Class names written on the table and on each img tag by DoThread.run, matching the
             * selectors in the default template.
             */
            static final String HTMLTEMPLATE_STYLE_TABLE = "thumbnails";
            static final String HTMLTEMPLATE_STYLE_THUMBNAIL = "thumbnail";
            /**
             * These markers are HTML comments, so a browser shows nothing for one left unreplaced.
             */
            static final String HTMLTEMPLATE_PAGETITLE = "<!--ThumbnailCreator:PageTitle-->";
            static final String HTMLTEMPLATE_THUMBNAILSTABLE = "<!--ThumbnailCreator:ThumbnailsTable-->";
            /**
             * Default page: a style block with commented CSS examples and the img border rule,
             * then the document with the title marker twice, the five body markers and the table
             * marker. The run writes a UTF-8 meta tag in front of it.
             */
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
            /**
             * Non-empty after construction because the constructor falls back to
             * DEFAULT_HTMLTEMPLATE. The template editor's OK handler also stores a copy of the
             * same text when the edit is empty.
             */
            String sHtmlTemplate = DEFAULT_HTMLTEMPLATE;

            // if you add variables/elements here, remember to edit the commitFromGUI()/updateGUI()/save() functions below!    
            String sName = resBundle.getString("current_style");
            /**
             * True gives titles a row of their own above each image row and descriptions a row
             * below it. False stacks title, image and description inside one cell.
             */
            Boolean bSeparate = Boolean.TRUE;
            /**
             * Table cellspacing, cellpadding and border, and the border of each thumbnail img. The
             * GUI spinners clamp each of these at zero or above.
             */
            Integer iCellSpacing = new Integer(0);
            Integer iCellPadding = new Integer(10);
            Integer iBorder = new Integer(4);
            Integer iTBorder = new Integer(0);
            /**
             * Colors by combo index; null leaves that attribute out of the page. The renderers and
             * ColorListener made in init hold this very array, so it is updated in place, as
             * copyFrom and the constructor do.
             */
            Color[] colors = {null, null, null, null, null, null};

            /**
             * Copies a preset into this style except sName. Colors are copied one by one so the
             * shared array keeps its identity. Integer and String values are shared, and both
             * types are immutable.
             */
            void copyFrom(Style obj) {
                this.sHtmlTemplate = obj.sHtmlTemplate;
                this.bSeparate = obj.bSeparate;
                this.iCellSpacing = obj.iCellSpacing;
                this.iCellPadding = obj.iCellPadding;
                this.iBorder = obj.iBorder;
                this.iTBorder = obj.iTBorder;
                for (int i = 0; i < colors.length; i++) {
                    this.colors[i] = obj.colors[i];
                }
            }
          
            /**
             * filePath is the folder for an external template file, and a null element keeps all
             * defaults. init fills mapPredefinedColors before any Style is built, so color names
             * in the attributes resolve.
             */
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

                // The template comes from the external file when both the attribute and filePath
                // are given. Otherwise it comes from the first child when that child is a text
                // node, trimmed.
                Element el = SConf.getElementByTagName(element, "html-template", false);
                if (el != null) {
                    String src = el.getAttribute("external");
                    // getAttribute returns "" for a missing attribute, so the length test is the
                    // check that matters.
                    if (src != null && src.length() > 0 && filePath != null) {
                        File f = new File(filePath + File.separatorChar + src);
                        try {
                            sHtmlTemplate = AFiles.loadFileAsString(f);
                        } catch (IOException ex) {
                            // A failed read clears the template, and the check below then puts
                            // back the default.
                            sHtmlTemplate = null;
                            ex.printStackTrace();
                        }
                    } else {
                        NodeList nl = el.getChildNodes();
                        // Only a leading plain text node counts. A CDATA section or a comment
                        // before the text is a different node type and leaves the template
                        // unchanged.
                        if (nl != null && nl.getLength() > 0 && nl.item(0).getNodeType() == Node.TEXT_NODE) {
                            sHtmlTemplate = ((Text)nl.item(0)).getData().trim();
                        }
                    }
                    
                }
                // Covers a missing element, a failed file read and a blank text alike.
                if (sHtmlTemplate == null || sHtmlTemplate.length() == 0) {
                    sHtmlTemplate = DEFAULT_HTMLTEMPLATE;
                }
            } // constructor
           
            /**
             * Saves the same attributes the constructor reads. It then rewrites the html-template
             * element so it holds only the current template as inline text, removing external so a
             * later load reads that text.
             */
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
                setAttributeString(el, "external", null);
                try {                   
                    NodeList nl = el.getChildNodes();
                    // the node list is live, so children are removed from the end
                    for (int i = nl.getLength() - 1; i >= 0; i--) {
                       el.removeChild(nl.item(i));
                    }
                    // A single text node is exactly what the constructor reads back as the first
                    // child.
                    el.appendChild(el.getOwnerDocument().createTextNode(sHtmlTemplate));
                } catch (DOMException e) {
                    e.printStackTrace();
                }               
             
            }
            
            /**
             * Reads the layout spinners and maps each color selection back into colors. The "none"
             * text clears the entry, and a predefined name sets its color. The "custom" text
             * matches no name, so the entry keeps the color the picker stored.
             */
            void commitFromGUI(ThumbnailCreator panel) {
                bSeparate = panel.jCheckBoxSeparateTitle.isSelected();
                // The casts rely on each spinner holding Integer values. A default JSpinner has an
                // integer SpinnerNumberModel.
                iCellSpacing = (Integer)panel.jSpinnerCellSpacing.getValue(); 
                iCellPadding = (Integer)panel.jSpinnerCellPadding.getValue();              
                iBorder = (Integer)panel.jSpinnerBorderWidth.getValue();
                iTBorder = (Integer)panel.jSpinnerThumbnailBorderWidth.getValue();
                for (int i = 0; i < COLOR_COMBOBOX_COUNT; i++) {
                    // Compared with the bundle text because the combo items are plain strings.
                    if (resBundle.getString("color_none").equals(panel.jComboBoxColor[i].getSelectedItem())) {
                        colors[i] = null;
                    } else {
                        Color color = (Color)mapPredefinedColors.get(panel.jComboBoxColor[i].getSelectedItem());
                        if (color != null) {
                            colors[i] = color;
                        }
                    }
                }
            }
            
            /**
             * Selects "none" for an unset color and the matching name for a predefined one. Any
             * other color selects item 1, the "custom" entry, whose swatch the renderer draws from
             * colors.
             */
            void updateGUI(ThumbnailCreator panel) {
                panel.jCheckBoxSeparateTitle.setSelected(bSeparate);
                panel.jSpinnerCellSpacing.setValue(iCellSpacing);
                panel.jSpinnerCellPadding.setValue(iCellPadding);
                for (int i = 0; i < COLOR_COMBOBOX_COUNT; i++) {
                    // setSelectedItem fires the combo's action listeners, and none are added to
                    // the color combos, so this has no side effects.
                    panel.jComboBoxColor[i].setSelectedItem(
                        colors[i] == null ? resBundle.getString("color_none") : getKeyColor(mapPredefinedColors, colors[i], panel.jComboBoxColor[i].getItemAt(1)));
                }  
                panel.jSpinnerBorderWidth.setValue(iBorder);
                panel.jSpinnerThumbnailBorderWidth.setValue(iTBorder);
            }
        } // inner class Style           


    /**
     * Thumbnail settings. Sizes come from the grid cell or from fixed width and height, with an
     * optional centered crop when both are fixed. File names are prefix, cell name, postfix and
     * extension, in an optional subfolder.
     */
    private static class FrontImages {
      static final String ELEMENT_NAME = "frontImages";

      /**
       * True fits each image into its grid cell, keeping the aspect ratio. False uses iWidth and
       * iHeight, with 0 for a side whose box is off.
       */
      Boolean bUseCellSize = Boolean.TRUE;
      Boolean bUseWidth = Boolean.TRUE;
      Integer iWidth = new Integer(120);
      Boolean bUseHeight = Boolean.TRUE;
      Integer iHeight = new Integer(120);
      /**
       * When set, the cells of the first table row written get a width attribute of iCellWidth.
       */
      Boolean bUseCellWidth = Boolean.FALSE;
      Integer iCellWidth = new Integer(200);
      /**
       * Applies only when fixed width and height are both enabled. It trims the image to the
       * target aspect ratio before resizing.
       */
      Boolean bCrop = Boolean.TRUE;
      /**
       * When set, the resized thumbnail is passed through drawScale before it is saved.
       */
      Boolean bDrawScale = Boolean.TRUE;

      /**
       * The subfolder is used only when this is set and the name is non-empty; DoThread creates it
       * if missing.
       */
      Boolean bUseSubFolder = Boolean.TRUE;
      String sSubFolder = "thumbs";
      String sPrefix = "tn_";
      String sPostfix = "";
      /**
       * URL-encoded forms used in the page links. They are set only when read from XML or
       * committed from the GUI. Run always commits before starting a thread, so DoThread finds
       * them set.
       */
      String sSubFolderEncoded, sPrefixEncoded, sPostfixEncoded;

      /**
       * Thumbnail format. The quality child element is saved only when it is JPG.
       */
      FileFormat ff = FileFormat.JPG;
      /**
       * Quality written to saveToFile as "q=" followed by the number. It is bounded by the
       * slider's 0 to 100 range through SliderSpinnerListener.
       */
      Integer iJpqQuality = new Integer(85);

      FrontImages(Element element) {
        if (element == null) {
          return;
        }
        bUseCellSize = getAttributeBoolean(element, "useCellSize", bUseCellSize);
        bUseWidth = getAttributeBoolean(element, "useWidth", bUseWidth);
        iWidth = getAttributeInt(element, "width", iWidth);
        bUseHeight = getAttributeBoolean(element, "useHeight", bUseHeight);
        iHeight = getAttributeInt(element, "height", iHeight);
        bUseCellWidth = getAttributeBoolean(element, "useCellWidth", bUseCellWidth);
        iCellWidth = getAttributeInt(element, "cellWidth", iCellWidth);
        bCrop = getAttributeBoolean(element, "crop", bCrop);
        bDrawScale = getAttributeBoolean(element, "drawScale", bDrawScale);
        bUseSubFolder = getAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        sSubFolder = getAttributeString(element, "subFolder", sSubFolder);
        sPrefix = getAttributeString(element, "namePrefix", sPrefix);
        sPostfix = getAttributeString(element, "namePostfix", sPostfix);
        // URLEncoder encodes a space as "+", which the tag builder later rewrites to %20.
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        // An absent or unknown fileFormat keeps the current format, JPG by default.
        ff = FileFormat.getInstanceOf(getAttributeString(element, "fileFormat", ""), ff);
        // Quality is stored on a child element named after the JPG format, not on this element.
        Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), false);
        if (elJpg != null) {
          iJpqQuality = getAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      /**
       * Writes the attributes the constructor reads. The jpg child is created or updated only when
       * the format is JPG; for other formats an existing one is left as it is.
       */
      void save(Element element) {
        setAttributeBoolean(element, "useCellSize", bUseCellSize);
        setAttributeBoolean(element, "useWidth", bUseWidth);
        setAttributeInt(element, "width", iWidth);
        setAttributeBoolean(element, "useHeight", bUseHeight);
        setAttributeInt(element, "height", iHeight);
        setAttributeBoolean(element, "useCellWidth", bUseCellWidth);
        setAttributeInt(element, "cellWidth", iCellWidth);
        setAttributeBoolean(element, "crop", bCrop);
        setAttributeBoolean(element, "drawScale", bDrawScale);
        setAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        setAttributeString(element, "subFolder", sSubFolder);
        setAttributeString(element, "namePrefix", sPrefix);
        setAttributeString(element, "namePostfix", sPostfix);
        setAttributeString(element, "fileFormat", ff.toString());
        // Identity comparison works because FileFormat has only its three constants.
        if (ff == FileFormat.JPG) {
          Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), true);
          setAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      /**
       * Copies widgets into fields and recomputes the encoded names. bDrawScale and ff have no
       * widget here and keep their values.
       */
      void commitFromGUI(ThumbnailCreator panel) {
        bUseCellSize = panel.jCheckBoxResizeFront.isSelected();
        bUseWidth = panel.jCheckBoxWidthFront.isSelected();
        iWidth = (Integer) panel.jSpinnerWidthFront.getValue();
        bUseHeight = panel.jCheckBoxHeightFront.isSelected();
        iHeight = (Integer) panel.jSpinnerHeightFront.getValue();
        bUseCellWidth = panel.jCheckBoxCellWidth.isSelected();
        iCellWidth = (Integer) panel.jSpinnerCellWidth.getValue();
        bCrop = panel.jCheckBoxCropFront.isSelected();
        bUseSubFolder = panel.jCheckBoxUseSubFolderFront.isSelected();
        sSubFolder = panel.jTextFieldSubFolderFront.getText();
        if (sSubFolder == null) {
          sSubFolder = "";
        }
        sPrefix = panel.jTextFieldPrefixFront.getText();
        if (sPrefix == null) {
          sPrefix = "";
        }
        sPostfix = panel.jTextFieldPostfixFront.getText();
        if (sPostfix == null) {
          sPostfix = "";
        }
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        // Read from the slider; SliderSpinnerListener keeps the spinner equal to it.
        iJpqQuality = new Integer(panel.jSliderJPGQualityFront.getValue());
      }

      /**
       * Enablement rules: the width and height boxes only when cell size is off, and each spinner
       * only when its box is also on. Crop is enabled only with both fixed sizes, and the
       * cell-width spinner and the subfolder field follow their own boxes.
       */
      void updateGUI(ThumbnailCreator panel) {
        panel.jCheckBoxResizeFront.setSelected(bUseCellSize);
        panel.jCheckBoxWidthFront.setSelected(bUseWidth);
        panel.jCheckBoxWidthFront.setEnabled(!bUseCellSize);
        panel.jCheckBoxHeightFront.setSelected(bUseHeight);
        panel.jCheckBoxHeightFront.setEnabled(!bUseCellSize);
        panel.jSpinnerWidthFront.setValue(iWidth);
        panel.jSpinnerWidthFront.setEnabled(!bUseCellSize && bUseWidth);
        panel.jSpinnerHeightFront.setValue(iHeight);
        panel.jSpinnerHeightFront.setEnabled(!bUseCellSize && bUseHeight);
        panel.jCheckBoxCellWidth.setSelected(bUseCellWidth);
        panel.jSpinnerCellWidth.setValue(iCellWidth);
        panel.jSpinnerCellWidth.setEnabled(bUseCellWidth);
        panel.jCheckBoxCropFront.setSelected(bCrop);
        // Crop needs a target aspect ratio, which exists only when both width and height are
        // fixed.
        panel.jCheckBoxCropFront.setEnabled(!bUseCellSize && bUseWidth && bUseHeight);
        panel.jCheckBoxUseSubFolderFront.setSelected(bUseSubFolder);
        panel.jTextFieldSubFolderFront.setText(sSubFolder);
        panel.jTextFieldSubFolderFront.setEnabled(bUseSubFolder);
        panel.jTextFieldPrefixFront.setText(sPrefix);
        panel.jTextFieldPostfixFront.setText(sPostfix);
        // Both controls receive the value. The first setValue fires SliderSpinnerListener, which
        // then finds the two already equal.
        panel.jSliderJPGQualityFront.setValue(iJpqQuality);
        panel.jSpinnerJPGQualityFront.setValue(iJpqQuality);
      }
    }

    /**
     * Settings for the larger linked images, written only when bUseBackImages is set. With
     * bUseOriginalSize the loaded image is saved unchanged. Otherwise it is resized to the enabled
     * width and height, 0 for a disabled side, and never cropped.
     */
    private static class BackImages {
      static final String ELEMENT_NAME = "backImages";

      Boolean bUseBackImages = Boolean.TRUE;
      /**
       * Read from and written to the attribute "useOriginalSizes".
       */
      Boolean bUseOriginalSize = Boolean.TRUE;
      Boolean bUseWidth = Boolean.TRUE;
      Integer iWidth = new Integer(800);
      /**
       * Off by default, so a fresh configuration limits only the width, to 800.
       */
      Boolean bUseHeight = Boolean.FALSE;
      Integer iHeight = new Integer(600);
      Boolean bDrawScale = Boolean.TRUE;

      Boolean bUseSubFolder = Boolean.TRUE;
      String sSubFolder = "images";
      String sPrefix = "im_";
      String sPostfix = "";
      String sSubFolderEncoded, sPrefixEncoded, sPostfixEncoded;

      FileFormat ff = FileFormat.JPG;
      /**
       * Default quality for large images, lower than the thumbnails' 85.
       */
      Integer iJpqQuality = new Integer(60);

      BackImages(Element element) {
        if (element == null) {
          return;
        }
        // Same reading pattern as FrontImages: each attribute falls back to the field's current
        // default.
        bUseBackImages = getAttributeBoolean(element, "useBackImages", bUseBackImages);
        bUseOriginalSize = getAttributeBoolean(element, "useOriginalSizes", bUseOriginalSize);
        bUseWidth = getAttributeBoolean(element, "useWidth", bUseWidth);
        iWidth = getAttributeInt(element, "width", iWidth);
        bUseHeight = getAttributeBoolean(element, "useHeight", bUseHeight);
        iHeight = getAttributeInt(element, "height", iHeight);
        bDrawScale = getAttributeBoolean(element, "drawScale", bDrawScale);
        bUseSubFolder = getAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        sSubFolder = getAttributeString(element, "subFolder", sSubFolder);
        sPrefix = getAttributeString(element, "namePrefix", sPrefix);
        sPostfix = getAttributeString(element, "namePostfix", sPostfix);
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        ff = FileFormat.getInstanceOf(getAttributeString(element, "fileFormat", ""), ff);
        Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), false);
        if (elJpg != null) {
          iJpqQuality = getAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      /**
       * Writes what the constructor reads. The jpg child is written only for the JPG format.
       */
      void save(Element element) {
        setAttributeBoolean(element, "useBackImages", bUseBackImages);
        setAttributeBoolean(element, "useOriginalSizes", bUseOriginalSize);
        setAttributeBoolean(element, "useWidth", bUseWidth);
        setAttributeInt(element, "width", iWidth);
        setAttributeBoolean(element, "useHeight", bUseHeight);
        setAttributeInt(element, "height", iHeight);
        setAttributeBoolean(element, "drawScale", bDrawScale);
        setAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        setAttributeString(element, "subFolder", sSubFolder);
        setAttributeString(element, "namePrefix", sPrefix);
        setAttributeString(element, "namePostfix", sPostfix);
        setAttributeString(element, "fileFormat", ff.toString());
        if (ff == FileFormat.JPG) {
          Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), true);
          setAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      /**
       * As in FrontImages: text fields become non-null strings, encoded names are refreshed, and
       * bDrawScale and ff keep their values.
       */
      void commitFromGUI(ThumbnailCreator panel) {
        bUseBackImages = panel.jCheckBoxBackImages.isSelected();
        bUseOriginalSize = panel.jCheckBoxResizeBack.isSelected();
        bUseWidth = panel.jCheckBoxWidthBack.isSelected();
        iWidth = (Integer) panel.jSpinnerWidthBack.getValue();
        bUseHeight = panel.jCheckBoxHeightBack.isSelected();
        iHeight = (Integer) panel.jSpinnerHeightBack.getValue();
        bUseSubFolder = panel.jCheckBoxUseSubFolderBack.isSelected();
        sSubFolder = panel.jTextFieldSubFolderBack.getText();
        if (sSubFolder == null) {
          sSubFolder = "";
        }
        sPrefix = panel.jTextFieldPrefixBack.getText();
        if (sPrefix == null) {
          sPrefix = "";
        }
        sPostfix = panel.jTextFieldPostfixBack.getText();
        if (sPostfix == null) {
          sPostfix = "";
        }
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        iJpqQuality = new Integer(panel.jSliderJPGQualityBack.getValue());
      }

      /**
       * Same pattern as FrontImages, keyed on bUseOriginalSize instead of the cell-size box.
       */
      void updateGUI(ThumbnailCreator panel) {
        panel.jCheckBoxBackImages.setSelected(bUseBackImages);
        panel.jCheckBoxResizeBack.setSelected(bUseOriginalSize);
        panel.jCheckBoxWidthBack.setSelected(bUseWidth);
        panel.jCheckBoxWidthBack.setEnabled(!bUseOriginalSize);
        panel.jCheckBoxHeightBack.setSelected(bUseHeight);
        panel.jCheckBoxHeightBack.setEnabled(!bUseOriginalSize);
        panel.jSpinnerWidthBack.setValue(iWidth);
        panel.jSpinnerWidthBack.setEnabled(!bUseOriginalSize && bUseWidth);
        panel.jSpinnerHeightBack.setValue(iHeight);
        panel.jSpinnerHeightBack.setEnabled(!bUseOriginalSize && bUseHeight);
        panel.jCheckBoxUseSubFolderBack.setSelected(bUseSubFolder);
        panel.jTextFieldSubFolderBack.setText(sSubFolder);
        panel.jTextFieldSubFolderBack.setEnabled(bUseSubFolder);
        panel.jTextFieldPrefixBack.setText(sPrefix);
        panel.jTextFieldPostfixBack.setText(sPostfix);
        panel.jSliderJPGQualityBack.setValue(iJpqQuality);
        panel.jSpinnerJPGQualityBack.setValue(iJpqQuality);
        // The back quality panel and its label are enabled only while large images are generated.
        // setComponentEnabled also reaches the slider and spinner inside the panel.
        setComponentEnabled(panel.jPanelJPGQualityBack, bUseBackImages, true);
        panel.jLabelJPGQualityBack.setEnabled(bUseBackImages);
      }
    }
    } // inner class Parameters

  /**
   * Runs action on the event dispatch thread and waits for it: directly when already on that
   * thread, otherwise with invokeAndWait. Any exception from invokeAndWait, including a wrapped
   * one thrown by action, is printed and the method returns normally.
   */
  private void swingExecute(Runnable action) {
    if (EventQueue.isDispatchThread()) {
      action.run();
    } else {
      try {
        EventQueue.invokeAndWait(action);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * A cell counts as an image when it holds an AImage, or a String that TypeCast.createFromXml
   * parses into a cast whose class name is "AImage".
   */
  private static boolean isImage(AppletContext context, Link link) {
    Object value = context.getValueAt(link);
    boolean result = value instanceof AImage;
    // A String is never an AImage, so for strings this test alone decides the result.
    if (value instanceof String) {
      TypeCast cast = TypeCast.createFromXml((String) value);
      result = cast != null && "AImage".equals(cast.getClassName());
    }
    return result;
  }

  /**
   * Returns the AImage in the cell, or builds one from a serialized string with cast.getObject in
   * the context's environment. Other values and any failure give null. String cells are converted
   * again on each call.
   */
  private static AImage getImage(AppletContext context, Link link) {
    Object value = context.getValueAt(link);
    if (value instanceof AImage) {
      return (AImage) value;
    }
    AImage image = null;
    if (value instanceof String) {
      TypeCast cast = TypeCast.createFromXml((String) value);
      if (cast != null && "AImage".equals(cast.getClassName())) {
        try {
          // getObject may throw any exception; it is printed and the cell is treated as holding no
          // image.
          image = (AImage) cast.getObject(context.getASysEnv());
        } catch (Exception ex) {
          ex.printStackTrace();
          image = null;
        }
      }
    }
    return image;
  }

  private static String getTitle(AppletContext context, Link link) {
    return context.getTitleAt(link);
  }

  private static void putTitle(AppletContext context, Link link, String val) {
    context.putTitleAt(link, val);
  }

  /**
   * The description is the image's "description" property. Cells without an image give "".
   */
  private static String getDescr(AppletContext context, Link link) {
    AImage image = getImage(context, link);
    if (image == null) {
      return "";
    }
    return image.getProperty("description");
  }

  /**
   * Sets the property on the object getImage returns. Cells without an image are left as they are.
   */
  private static void putDescr(AppletContext context, Link link, String val) {
    AImage image = getImage(context, link);
    if (image == null) {
      return;
    }
    image.setProperty("description", val);
  }

  /**
   * Shows the cell's name in both labels through MessageFormat patterns from the bundle. It
   * enables the editing controls only for image cells, loads the cell's title and description, and
   * leaves both apply buttons disabled.
   */
  private void updateTitleAndDescrFields(Link link) {
    jLabelCellImageTitle.setText(MessageFormat.format(
        resBundle.getString("jLabelCellImageTitle"),
        link.toString()));
    jLabelCellImageDescr.setText(MessageFormat.format(
        resBundle.getString("jLabelCellImageDescr"),
        link.toString()));
    // Title and description editing applies to image cells only; other cells show their texts
    // disabled.
    boolean isImage = isImage(context, link);
    jLabelCellImageTitle.setEnabled(isImage);
    jLabelCellImageDescr.setEnabled(isImage);
    jTextFieldImageTitle.setEnabled(isImage);
    jTextFieldImageDescr.setEnabled(isImage);
    jButtonEditImageTitle.setEnabled(isImage);
    jButtonEditImageDescr.setEnabled(isImage);
    jTextFieldImageTitle.setText(getTitle(context, link));
    jTextFieldImageDescr.setText(getDescr(context, link));
    // Must follow the setText calls: each one fires document events, and DocumentEditorListener
    // answers them by enabling these buttons.
    jButtonImageTitleOK.setEnabled(false);
    jButtonImageDescrOK.setEnabled(false);
  }

    /**
     * One generation run. The constructor runs on the thread that creates it, the event thread
     * when started by Run, and reads the grid into arrays. run then writes the files on the new
     * thread.
     */
    private class DoThread extends Thread {

        /**
         * Bounding box of non-empty cells: rows reaches the last row holding any value, and cols
         * the rightmost column holding one. An empty grid gives 0 by 0, and run then writes an
         * empty table.
         */
        int rows, cols;
        /**
         * Count of non-null cells of any type; run uses it as the progress bar maximum.
         */
        int cnt;
        /**
         * Target size of each image and the pixels to trim from each side, horizontally in cropH
         * and vertically in cropV. A crop of zero means no trimming.
         */
        int [][] height;
        int [][] width;
        int [][] cropH;
        int [][] cropV;
        /**
         * Environment from the context, used to crop, resize and save images. run installs it for
         * this thread with ASystem.setEnv.
         */
        ASysEnv env;
        /**
         * AImage for image cells, null for all others. Only non-null entries get files written.
         */
        Object [][] data;
        /**
         * Null for cells without an image. For image cells, empty text is replaced by "&nbsp;" and
         * a leading "<html>" marker is removed.
         */
        String [][] title;
        String [][] descr;
        /**
         * Pixels taken from the row height for a cell whose title is not null, leaving the
         * remaining height for the image.
         */
        int rowTitleHeight = 20;
        /**
         * The panel's own objects, not copies. The constructor may still change subfolder names in
         * them.
         */
        Parameters parameters;
        Parameters.Style style;
        Parameters.FrontImages frontImages;
        Parameters.BackImages backImages;

        File fDestFolder;

        /**
         * Collects everything run needs before the thread starts: grid bounds, per-cell data and
         * sizes, and the output folders.
         */
        DoThread() {
            this.parameters = ThumbnailCreator.this.parameters;
            this.style = parameters.style;
            this.frontImages = parameters.frontImages;
            this.backImages = parameters.backImages;
            env = context.getASysEnv();
            int icols = context.getColCount();
            int irows = context.getRowCount();
            int maxcol = -1, maxrow = -1, i, j;
            // First pass: counts non-null cells and finds the last used row and column. With
            // values only at (0,2) and (3,0), rows is 4, cols is 3 and cnt is 2.
            for (i = 0; i < irows; i++) {
                boolean isEmptyRow = true;
                for (j = 0; j < icols; j++) {
                    Object value = context.getValueAt(new Link(i, j));
                    if (value != null) {
                        cnt++;
                        if (maxcol < j) {
                            maxcol = j;
                        }
                        isEmptyRow = false;
                    }
                }
                if (!isEmptyRow) {
                    maxrow = i;
                }
            }
            // Converts the last used indices into counts; -1 gives 0.
            rows = maxrow + 1;
            cols = maxcol + 1;

            // resize is true for fixed sizes. A side counts only when its box is on and its value
            // is set.
            boolean resize = !frontImages.bUseCellSize;
            boolean useHeight = frontImages.bUseHeight && frontImages.iHeight != null;
            boolean useWidth = frontImages.bUseWidth && frontImages.iWidth != null;
            boolean crop = frontImages.bCrop;
            height = new int [rows][cols];
            width = new int [rows][cols];
            cropH = new int [rows][cols];
            cropV = new int [rows][cols];
            data = new Object [rows][cols];
            title = new String [rows][cols];
            descr = new String [rows][cols];
            // Second pass, over the bounding box only: reads each image cell's data, texts and
            // target size.
            for (i = 0; i < rows; i++)
                for (j = 0; j < cols; j++) {
                    Link link = new Link(i, j);
                    // Only image cells get a title and description. Other cells keep null and are
                    // written as "&nbsp;" later.
                    if (isImage(context, link)) {
                        // getImage already catches conversion errors; this catch also covers the
                        // context call.
                        try {
                            data[i][j] = getImage(context, link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        title[i][j] = getTitle(context, link);
                        // An empty text becomes "&nbsp;" so the table cell keeps its height. A
                        // leading "<html>" marker is removed so the rest is written into the page
                        // as HTML.
                        if (title[i][j] == null || title[i][j].length() == 0)
                            title[i][j] = "&nbsp;";
                        if (title[i][j].startsWith("<html>"))
                            title[i][j] = title[i][j].substring("<html>".length());

                        // Descriptions get the same "&nbsp;" and "<html>" handling as titles.
                        descr[i][j] = getDescr(context, link);
                        if (descr[i][j] == null || descr[i][j].length() == 0)
                            descr[i][j] = "&nbsp;";
                        if (descr[i][j] != null && descr[i][j].startsWith("<html>"))
                            descr[i][j] = descr[i][j].substring("<html>".length());

                        // Cell-size mode starts from the column width and the row height less the
                        // title strip. Fixed mode overwrites both below.
                        width[i][j] = context.getColWidth(j);
                        height[i][j] = context.getRowHeight(i) - (context.getTitleAt(link) == null ? 0 : rowTitleHeight);
                        // A cell whose conversion failed holds null here and keeps the cell size,
                        // but run writes no image for it.
                        if (data[i][j] instanceof AImage) {
                            int iw = ((AImage) data[i][j]).getWidth();
                            int ih = ((AImage) data[i][j]).getHeight();
                            // Aspect ratio as width over height, in floating point so that integer
                            // division does not truncate it.
                            double ratio = (iw + 0.0) / ih;
                            // Fixed sizes take the configured values, with 0 for a side whose box
                            // is off.
                            if (resize) {
                                width[i][j] = useWidth ? frontImages.iWidth.intValue() : 0;
                                height[i][j] = useHeight ? frontImages.iHeight.intValue() : 0;
                                // Crop trims the image to the target ratio before resizing. A
                                // 400x200 image (ratio 2.0) with a 120x120 target (ratio2 1.0)
                                // gets cropH = (400 - 200) / 2 = 100, leaving 200x200.
                                if (crop && useWidth && useHeight) {
                                    double ratio2 = (width[i][j] + 0.0) / height[i][j];
                                    // A wider image loses width on both sides, and a taller one
                                    // loses height. A 200x400 image with the same 120x120 target
                                    // gets cropV = (400 - 200) / 2 = 100.
                                    if (ratio > ratio2)
                                        cropH[i][j] = (int) ((iw - ratio2 * ih) / 2);
                                    else
                                        cropV[i][j] = (int) ((ih - iw / ratio2) / 2);
                                }
                            } else {
                                // Fits the image inside the cell, keeping its ratio: the limiting
                                // side stays and the other is scaled and rounded half up. A 120x80
                                // cell with a 400x200 image: 2.0 > 1.5, so the height becomes
                                // (int)(60 + 0.5) = 60, giving 120x60.
                                if (ratio > ((width[i][j] + 0.0) / height[i][j]))
                                    height[i][j] = (int) (width[i][j] / ratio + 0.5);
                                else
                                    width[i][j] = (int) (ratio * height[i][j] + 0.5);
                            }
                        }
                    }
                }

            // An empty destination falls back to a thumbnails folder under the environment's
            // /local/folder. Run rejects an empty folder, so starting from Run always uses the
            // configured one.
            String sHtmlDirectory = parameters.sDestFolder != null && parameters.sDestFolder.length() > 0 ?
                parameters.sDestFolder :
                env.getEnvString("/local/folder")
                    + File.separatorChar
                    + "thumbnails";
            fDestFolder = new File(sHtmlDirectory);
            // Both flags are false, so existing files are kept and only a missing last path level
            // is created.
            mkDir(fDestFolder, false, false);

            // The subfolder is created only when it is enabled and named. Otherwise a null name
            // becomes "", because saveImagesAndReturnTag reads its length.
            if (frontImages.bUseSubFolder && frontImages.sSubFolder != null &&
                    frontImages.sSubFolder.length() > 0) {
                File fSubFolder = new File(sHtmlDirectory + File.separatorChar + frontImages.sSubFolder);
                mkDir(fSubFolder, false, false);
            } else {
                if (frontImages.sSubFolder == null)
                    frontImages.sSubFolder = "";
            }

            // Same handling for the large images' subfolder.
            if (backImages.bUseSubFolder && backImages.sSubFolder != null &&
                    backImages.sSubFolder.length() > 0) {
                File fSubFolder = new File(sHtmlDirectory + File.separatorChar + backImages.sSubFolder);
                mkDir(fSubFolder, false, false);
            } else {
                if (backImages.sSubFolder == null)
                    backImages.sSubFolder = "";
            }
        }

        /**
         * Writes the thumbnail of cell (i, j) and, when enabled, its large image, and returns the
         * HTML for the cell. The result is an img tag, wrapped in a link when there is a large
         * image. On an exception the stack trace is printed and the tag text built so far is
         * returned, possibly empty.
         */
        private String saveImagesAndReturnTag(final int i, final int j, int number) {
            final StringBuffer tag = new StringBuffer();
            String name = new Link(i, j).toString();
            // A subfolder applies only when enabled and non-empty; the constructor made sure
            // neither name is null.
            boolean bUseSubFolderFront = frontImages.bUseSubFolder && frontImages.sSubFolder.length() > 0;
            boolean bUseSubFolderBack = backImages.bUseSubFolder && backImages.sSubFolder.length() > 0;
            // This path is relative to fDestFolder and uses "/". It serves as the src in the page;
            // stfnFile holds the same path with the unencoded names for the saved file.
            String stfn = (bUseSubFolderFront ? frontImages.sSubFolderEncoded + "/" : "") +
                (frontImages.sPrefixEncoded + name + frontImages.sPostfixEncoded + "." + frontImages.ff.toString());
            String stfnFile = (bUseSubFolderFront ? frontImages.sSubFolder + File.separatorChar : "") +
                (frontImages.sPrefix + name + frontImages.sPostfix + "." + frontImages.ff.toString());
            try {
                // tmp keeps the unmodified source image, which the large image is made from.
                AImage tmp = (AImage) data[i][j];
                AImage saveim = tmp;
                int iw = saveim.getWidth();
                int ih = saveim.getHeight();
                // Keeps the centered region. For cropH 100 on a 400x200 image, the region starts
                // at x 100 and is 400 - 2 * 100 = 200 wide.
                if (cropH[i][j] > 0 || cropV[i][j] > 0) {
                    saveim = AImageTools.crop(env, saveim, cropH[i][j], cropV[i][j],
                        iw - 2 * cropH[i][j], ih - 2 * cropV[i][j]);
                }
                saveim = AImageTools.resize(env, saveim, width[i][j], height[i][j], 0, 0);
                // Scale drawing applies to the already resized thumbnail.
                if (parameters.frontImages.bDrawScale) {
                    saveim = com.zennovio.plugins.Graphics.drawScale(saveim, 1.0, 1.0);
                }
                // The "q=" option is passed for every format.
                AImageTools.saveToFile(env, saveim, fDestFolder.toString() + File.separatorChar + stfnFile,
                    frontImages.ff.toString(), "q=" + frontImages.iJpqQuality);

                // The large image is written before the thumbnail's img tag so its link can open
                // around the img.
                if (backImages.bUseBackImages) {
                    String sifn = (bUseSubFolderBack ? backImages.sSubFolderEncoded + "/" : "") +
                        backImages.sPrefixEncoded + name + backImages.sPostfixEncoded + "." + backImages.ff.toString();
                    String sifnFile = (bUseSubFolderBack ? backImages.sSubFolder + File.separatorChar : "") +
                        backImages.sPrefix + name + backImages.sPostfix + "." + backImages.ff.toString();
                    // When both relative names are equal, for example with the same subfolder,
                    // prefix, postfix and format, the large image gets "f" after the cell name so
                    // it does not overwrite the thumbnail. For instance, tn_<name>.jpg becomes
                    // tn_<name>f.jpg.
                    if (sifn.equals(stfn)) {
                        sifn = (bUseSubFolderBack ? backImages.sSubFolderEncoded + "/" : "") +
                            backImages.sPrefixEncoded + name + "f" + backImages.sPostfixEncoded + "." + backImages.ff.toString();
                        sifnFile = (bUseSubFolderBack ? backImages.sSubFolder + File.separatorChar : "") +
                            backImages.sPrefix + name + "f" + backImages.sPostfix + "." + backImages.ff.toString();
                    }
                    AImage saveback;
                    // Original size saves the uncropped source as it was loaded.
                    if (backImages.bUseOriginalSize) {
                        saveback = tmp;
                    } else {
                        // 0 is passed for a side whose box is off.
                        saveback = AImageTools.resize(env, tmp,
                            backImages.bUseWidth.booleanValue() ? backImages.iWidth.intValue() : 0,
                            backImages.bUseHeight.booleanValue() ? backImages.iHeight.intValue() : 0,
                            0, 0);
                    }
                    if (parameters.backImages.bDrawScale) {
                        saveback = com.zennovio.plugins.Graphics.drawScale(saveback, 1.0, 1.0);
                    }
                    AImageTools.saveToFile(env, saveback, fDestFolder.toString() + File.separatorChar + sifnFile,
                        backImages.ff.toString(), "q=" + backImages.iJpqQuality);
                    // URLEncoder writes a space as "+", so spaces are rewritten to %20 for the
                    // link path. A literal "+" in a name is already encoded as %2B and is not
                    // affected.
                    tag.append("<a href=\"" + sifn.replace("+", "%20") + "\">");
                }
                // The class name matches the img.thumbnail rule of the default template.
                tag.append("<img class=\"" + "thumbnail" + "\"");
                if (backImages.bUseBackImages) {
                    // The alt text is added only when the thumbnail links to a large image.
                    tag.append(" alt=\"[" + resBundle.getString("html_img_alt") + "]\"");
                }
                // width and height are read from the image actually saved, after crop, resize and
                // drawScale. The border comes from the style's thumbnail border width.
                tag.append(" src=\"" + stfn.replace("+", "%20") +
                    "\" border=" + style.iTBorder + " width=" + saveim.getWidth() +
                    " height=" + saveim.getHeight() + ">");
                if (backImages.bUseBackImages)
                    tag.append("</a>\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tag.toString();
        }

        /**
         * Disables the controls and waits for that, installs env for this thread, and sets the
         * progress range. It then builds the table, fills the template, saves and opens the page,
         * and last re-enables the controls, which also refreshes them from parameters.
         */
        public void run() {
            try {
                // invokeAndWait makes sure the controls are disabled before any file work starts.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        setControlsEnabled(false);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Makes env the environment for this thread's image operations.
            ASystem.setEnv(this, env);
            // Progress updates are queued with invokeLater and do not make this thread wait.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    jProgressBarProcess.setMinimum(0);
                    jProgressBarProcess.setMaximum(cnt);
                }
            });

            int number = 0;
            // Table header with an optional background color and the style's border, spacing and
            // padding.
            StringBuffer sbTable = new StringBuffer("<table class=\"" + "thumbnails" + "\"");
            // bgcolor is written only when the table background is set.
            if (style.colors[1] != null)
                sbTable.append(" bgcolor=" + colorToHtmlColor(style.colors[1], mapPredefinedColors));
            sbTable.append(" border=" + parameters.style.iBorder);
            sbTable.append(" cellspacing=" + parameters.style.iCellSpacing);
            sbTable.append(" cellpadding=" + parameters.style.iCellPadding);
            sbTable.append(">\r\n");
            // Turns true after the first row is written, so cell widths appear only on cells of
            // the first table row.
            boolean bWidthAdded = false;
            for (int i = 0; i < rows; i++) {
                // Separate mode: a row of titles above the image row.
                if (style.bSeparate) {
                    sbTable.append("<tr>\r\n");
                    for (int j = 0; j < cols; j++) {
                        sbTable.append("<td align=center");
                        // Width goes on the title cells here; setting the flag after this row
                        // keeps it off the image row below.
                        if (frontImages.bUseCellWidth && !bWidthAdded)
                            sbTable.append(" width=" + frontImages.iCellWidth);
                        sbTable.append(">");
                        sbTable.append(title[i][j] == null ? "&nbsp;" : title[i][j]);
                        sbTable.append("</td>\r\n");
                    }
                    sbTable.append("</tr>\r\n");
                    // The first title row carried the widths, so the image row that follows gets
                    // none.
                    bWidthAdded = true;
                }
                // Image row, written in both modes.
                sbTable.append("<tr>\r\n");
                for (int j = 0; j < cols; j++) {
                    sbTable.append("<td align=center");
                    if (frontImages.bUseCellWidth && !bWidthAdded)
                        sbTable.append(" width=" + frontImages.iCellWidth);
                    sbTable.append(">\r\n");
                    // Combined mode: title, line break, image, line break, description, all in one
                    // cell.
                    if (!parameters.style.bSeparate) {
                        sbTable.append(title[i][j] == null ? "&nbsp;" : title[i][j]);
                        sbTable.append("<br>\r\n");
                    }
                    // Only cells with an AImage produce files and advance the progress bar.
                    if (data[i][j] instanceof AImage) {
                        number++;
                        sbTable.append(saveImagesAndReturnTag(i, j, number));
                        // Copied into a final local because the Runnable must capture a value that
                        // does not change, and number keeps growing.
                        final int iProgressBarPosition = number;
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                jProgressBarProcess.setValue(iProgressBarPosition);
                            }
                        });

                    } else {
                        // Cells without an image keep an empty cell in the table.
                        sbTable.append("&nbsp;");
                    }
                    if (!parameters.style.bSeparate) {
                        sbTable.append("<br>\r\n");
                        sbTable.append(descr[i][j] == null ? "&nbsp;" : descr[i][j]);
                    }
                    sbTable.append("</td>\r\n");
                }
                sbTable.append("</tr>\r\n");
                // Separate mode: a row of descriptions below the image row.
                if (style.bSeparate) {
                    sbTable.append("<tr>\r\n");
                    for (int j = 0; j < cols; j++) {
                        sbTable.append("<td align=center>");
                        sbTable.append(descr[i][j] == null ? "&nbsp;" : descr[i][j]);
                        sbTable.append("</td>\r\n");
                    }
                    sbTable.append("</tr>\r\n");
                }
                // Also set in combined mode, where it stops the widths after the first image row.
                bWidthAdded = true;
            }
            sbTable.append("</table>\r\n");

            try {
                // The meta tag is written before the template, outside its html element, and
                // declares the UTF-8 charset the file is saved in.
                StringBuffer sbPage = new StringBuffer(
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r");
                sbPage.append(style.sHtmlTemplate);
                // replaceAll does not rescan what it inserts, but each later call scans the whole
                // page. A title containing a later marker would therefore be replaced by that
                // later call.
                replaceAll(sbPage, "<!--ThumbnailCreator:PageTitle-->", parameters.sPageTitle);
                // Border color: empty when large images are linked, otherwise the table
                // background, then the body background, then white. With no table color and body
                // silver the rule gets "silver"; with neither it gets "white".
                replaceAll(sbPage,
                        "zennovio_thumbnail_creator_img_border_color",
                        parameters.backImages.bUseBackImages ? "" :
                                (parameters.style.colors[1] != null ? colorToHtmlColor(parameters.style.colors[1], mapPredefinedColors)
                                        : (parameters.style.colors[0] != null ? colorToHtmlColor(parameters.style.colors[0], mapPredefinedColors)
                                        : colorToHtmlColor(Parameters.Style.COLOR_IMG_BORDER, mapPredefinedColors)))
                );
                // Each body marker becomes a full attribute, or nothing when that color is unset,
                // which leaves only spaces in the body tag.
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_bgcolor", parameters.style.colors[0] != null ?
                        "bgcolor=" + colorToHtmlColor(parameters.style.colors[0], mapPredefinedColors) :
                        "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_text", parameters.style.colors[2] != null ?
                    "text=" + colorToHtmlColor(parameters.style.colors[2], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_link", parameters.style.colors[3] != null ?
                    "link=" + colorToHtmlColor(parameters.style.colors[3], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_vlink", parameters.style.colors[4] != null ?
                    "vlink=" + colorToHtmlColor(parameters.style.colors[4], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_alink", parameters.style.colors[5] != null ?
                    "alink=" + colorToHtmlColor(parameters.style.colors[5], mapPredefinedColors) :
                    "");
                // The table goes in last, so marker text typed into a cell title or description is
                // left as typed.
                replaceAll(sbPage, "<!--ThumbnailCreator:ThumbnailsTable-->", sbTable.toString());
                // Saved as UTF-8 under the destination folder; the name comes from the page file
                // name setting.
                File fPage = new File(fDestFolder, parameters.sFileName);
                try {
                    AFiles.saveFileFromString(new File(fDestFolder, parameters.sFileName), "UTF-8", sbPage.toString());
                    // The page is opened only when it was saved.
                    Shell.open(fPage.getAbsolutePath());
                } catch (final IOException e) {
                    e.printStackTrace();
                    // e is final so the queued Runnable can show its text in the error dialog.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(getTopLevelAncestor(), e.toString(),
                                resBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // invokeAndWait so the controls and values are back before the thread ends.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        setControlsEnabled(true);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns every component under this panel on or off, then gives the progress row the opposite
     * state and resets its value to 0.
     */
    private void setControlsEnabled(boolean enabled) {
        // A blanket setting that overrides the dependent states computed by updateGUI.
        setComponentEnabled(this, enabled, true);
        jProgressBarProcess.setValue(0);
        jProgressBarProcess.setEnabled(!enabled);
        jLabelProgress.setEnabled(!enabled);
        if (enabled) {
            // Re-applies the dependent disabled states, for example the size spinners while cell
            // size is selected, after the blanket enable.
            parameters.updateGUI(this);
        }
    }

    /**
     * Runs once, on the event thread, when the first process-stop event arrives: it calls
     * AppletTools.preload with the context, then enables the controls.
     */
    private void initialize() {
        AppletTools.preload(context);
        setControlsEnabled(true);
    }

    /**
     * Result slot for the Runnable in getConfElement, which cannot return a value itself.
     */
    private Element elParameters = null;
    
    /**
     * Fetches a configuration element on the event thread and waits, then returns it through
     * elParameters. createIfNotExists is passed on unchanged; init passes false and Run passes
     * true before saving.
     */
    private Element getConfElement(final AppletContext context, final String name,
            final boolean createIfNotExists) {
        Runnable action = new Runnable() {
            public void run() {
                elParameters = context.getConfElement(name, createIfNotExists);
            }
        };
        // Waits whether called on the event thread or on another one.
        swingExecute(action);
        return elParameters;
    }

    /**
     * Color swatch for the combo boxes: a filled rectangle with a black outline.
     */
    public class ColorIcon implements Icon {

        private int width;
        private int height;
        private Color color;

        public ColorIcon(int width, int height, Color color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        /**
         * Fills, then outlines the same four points, so the black edge stays visible even for
         * white.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            int[] xPoints = {1, width+1, width+1, 1};
            int[] yPoints = {1, 1, height+1, height+1};
            g.setColor(color);
            g.fillPolygon(xPoints, yPoints, xPoints.length);
            g.setColor(Color.BLACK);
            g.drawPolygon(xPoints, yPoints, xPoints.length);
        }
    }


    /**
     * Draws each color item as a swatch and its text. A predefined name shows its own color. Any
     * other item, the "custom" text, shows colors[idx], the color last stored for this box, and
     * the "none" text gets no icon.
     */
    class ComboBoxRenderer extends JLabel
            implements ListCellRenderer {

        Map mapPredefined;
        Color[] colors;
        int idx;

        /**
         * colors is the live Style.colors array, so swatches follow later picks without a new
         * renderer.
         */
        public ComboBoxRenderer(Map mapPredefined, Color[] colors, int idx) {
            this.mapPredefined = mapPredefined;
            this.colors = colors;
            this.idx = idx;
            setOpaque(true);
            setHorizontalAlignment(LEADING);
            setVerticalAlignment(CENTER);
        }

        /*
         * Sets up the label with the color icon and the text
         * corresponding to the value and returns it.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // Uses the list's own selection colors so the popup matches the look and feel.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // The name lookup fails for "none" and "custom", which fall back to the stored color.
            Color color = (Color) mapPredefined.get(value);
            if (color == null)
                color = colors[idx];
            // Square swatch as high as the list font's point size.
            int size = list.getFont().getSize();
            // The "none" entry shows text only.
            setIcon(resBundle.getString("color_none").equals(value) ? null : new ColorIcon(size, size, color));
            setText((String) value);
            setFont(list.getFont());
            return this;
        }
    }


    /**
     * OK handler of the color dialog. It stores the chosen color at idx and selects item 1, the
     * "custom" entry. The combo then shows the new swatch, and commitFromGUI keeps this color
     * instead of replacing it.
     */
    class ColorOKListener implements ActionListener {
        JColorChooser cc = null;
        JComboBox cb = null;
        Color[] colors = null;
        int idx = -1;
        ColorOKListener(JColorChooser colorChooser, JComboBox cb, Color[] colors, int idx) {
            cc = colorChooser;
            this.cb = cb;
            this.colors = colors;
            this.idx = idx;
        }

        /**
         * A null color leaves both the array and the combo as they were.
         */
        public void actionPerformed(ActionEvent e) {
            Color color = cc.getColor();
            if (color != null) {
                colors[idx] = color;
                // Index 1 is the "custom" entry that init adds second to every color combo.
                cb.setSelectedIndex(1);
            }
        }
    }

    /**
     * One listener for all six picker buttons. It finds the button that fired, loads the shared
     * chooser with that combo's current color, and shows a modal dialog whose OK handler writes
     * back to the same index.
     */
    class ColorListener implements ActionListener {
        JButton[] buttons = null;
        JComboBox[] cbs = null;
        Color[] colors = null;
        Map mapPredefined = null;
        ColorListener(JButton[] buttons, JComboBox[] cbs, Color[] colors, Map mapPredefined) {
            this.buttons = buttons;
            this.cbs = cbs;
            this.colors = colors;
            this.mapPredefined = mapPredefined;
        }
        public void actionPerformed(ActionEvent e) {
            for (int i = cbs.length - 1; i >= 0; i--) {
                if (e.getSource() == buttons[i]) {
                    // The chooser starts from a predefined name's color, or from the stored custom
                    // color for "custom" and "none".
                    Color color = (Color)mapPredefined.get(cbs[i].getSelectedItem());
                    if (color == null) {
                        color = colors[i];
                    }
                    // With no color at all the chooser starts on white.
                    colorChooser.setColor(color != null ? color : Color.WHITE);
                    // Modal, with no cancel handler, so cancelling changes nothing.
                    final JDialog colorDialog = JColorChooser.createDialog(
                            getTopLevelAncestor(),
                            resBundle.getString("dialog_select_color_title"),
                        true, colorChooser,
                        new ColorOKListener(colorChooser, cbs[i], colors,
                        i), (ActionListener) null);
                    // show on a modal dialog returns only after the dialog closes.
                    colorDialog.show();
                    // Each event has one source, so the scan stops at the match.
                    break;
                }
            }
        }
    }

    /**
     * Wires the panel to the context in a fixed order: colors map, Parameters and Styles, dialogs,
     * registration as a listener, widget listeners, combo items, and last the widget values. The
     * combo boxes need their items before updateGUI can select entries by text.
     */
    public void init(AppletContext context) {
        this.context = context;

        // Filled before Parameters and Styles are read so color names in the configuration
        // resolve. Putting an existing key again keeps its LinkedHashMap position.
        mapPredefinedColors.put("black", Color.BLACK);
        mapPredefinedColors.put("silver", new Color(0xc0c0c0));
        mapPredefinedColors.put("gray", Color.GRAY);
        mapPredefinedColors.put("white", Color.WHITE);
        mapPredefinedColors.put("maroon", new Color(0x800000));
        mapPredefinedColors.put("red", Color.RED);
        mapPredefinedColors.put("purple", new Color(0x800080));
        mapPredefinedColors.put("fuchsia", new Color(0xff00ff));
        mapPredefinedColors.put("green", new Color(0x008000));
        mapPredefinedColors.put("lime", new Color(0x00ff00));
        mapPredefinedColors.put("olive", new Color(0x808000));
        mapPredefinedColors.put("yellow", Color.YELLOW);
        mapPredefinedColors.put("navy", new Color(0x000080));
        mapPredefinedColors.put("blue", Color.BLUE);
        mapPredefinedColors.put("teal", new Color(0x008080));
        mapPredefinedColors.put("aqua", new Color(0x00ffff));

        // Reads the saved settings; a missing element gives the defaults.
        parameters = new Parameters(getConfElement(context, "parameters", false));
        // Preset styles resolve external template files against the environment's /local/folder.
        styles = new Styles(context.getASysEnv().getEnvString("/local/folder"),
            getConfElement(context, Styles.ELEMENT_NAME, false));

        folderChooser = new AJFileChooser();
        folderChooser.setFileSelectionMode(AJFileChooser.DIRECTORIES_ONLY);
        // Lets the user approve a typed name of a folder that does not exist yet.
        folderChooser.setApprovingNonExistingFilesEnabled(true);
        // No overwrite warning, since choosing an existing folder is the normal case.
        folderChooser.setOverwriteWarningEnabled(false);
        folderChooser.setDialogTitle(resBundle.getString("dialog_select_folder_title"));
        folderChooser.setApproveButtonText(resBundle.getString("dialog_select_folder_select"));
        folderChooser.setFileView(new ImagesChooser.ImagesFileView());
        folderChooser.setAcceptAllFileFilterUsed(false);
        // Lists folders only. A path that is not an existing file or folder is accepted, so a
        // newly typed name passes.
        folderChooser.setFileFilter(new FileFilter() {

            public boolean accept(File f) {
                if (!AFiles.isUsualFileOrSubdir(f)) {
                    return true; // file does not exist: probably, it is a new folder name
                }
                if (ZennovioUtilities.isZennovio(f)) {
                    return false; // do not include in the list a zennovio script
                } else {
                    // Only folders the chooser can enter and whose name does not start with a dot
                    // are listed; plain files are left out.
                    return folderChooser.isTraversable(f) && !f.getName().startsWith(".");
                }
            }

            public String getDescription() {
                return "All folders";
            }
        });
        // Starts disabled; the chooser's deleter handles deletion once it is attached.
        buttonDelete.setEnabled(false);
        buttonDelete.setToolTipText(ZennovioResources.basicBundleGet("ImagesChooser.deleteFilesToolTip"));
        buttonDelete.setMargin(new Insets(3, 3, 2, 2));
        folderChooser.addDeleteButton(buttonDelete);
        folderChooser.setDeleter(new AJFileChooser.DefaultDeleter(folderChooser));
        folderChooser.tryToMakeApproveButtonDefault();
        folderChooser.tryToAddButtons(new javax.swing.JButton[]{buttonDelete},
            AJFileChooser.WhereToAddButtons.MIDDLE, true, true);
        folderChooser.tryToFindFilesListAndCorrectKeyboardBug();
        folderChooser.tryToAvoidSlowingProblemInLargeDirectories();

        // Image dialog used by the load button; more than one file can be picked at once.
        imagesChooser = new ImagesChooser(true);
        imagesChooser.setMultiSelectionEnabled(true);

        // One chooser shared by all color buttons.
        colorChooser = new JColorChooser();
        // An empty panel replaces the default preview.
        colorChooser.setPreviewPanel(new JPanel());

        // Each editor keeps its own size and text between dialogs.
        htmlEditor = new HtmlEditor();
        titleEditor = new HtmlEditor();
        descrEditor = new HtmlEditor();

        context.setTitle(resBundle.getString("tab-title"));
        context.setVisibleTabs("");
        // From here on the context calls focused and stopped on this panel; the first stopped call
        // runs initialize.
        context.addProcessListener(this);
        context.addCellFocusListener(this);

        // Commits, then updates, so a toggled box is stored and the controls that depend on it are
        // re-enabled or disabled in one step.
        class StateChanged implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                parameters.commitFromGUI(ThumbnailCreator.this);
                parameters.updateGUI(ThumbnailCreator.this);
            }
        }
        StateChanged stateChanged = new StateChanged();
        jCheckBoxResizeFront.addActionListener(stateChanged);
        jCheckBoxCellWidth.addActionListener(stateChanged);
        jCheckBoxUseSubFolderFront.addActionListener(stateChanged);
        jCheckBoxBackImages.addActionListener(stateChanged);
        jCheckBoxResizeBack.addActionListener(stateChanged);
        jCheckBoxUseSubFolderBack.addActionListener(stateChanged);

        // Keeps at least one box of a width and height pair checked. Unchecking the last one
        // checks it again and skips the commit. For example, with width off and height on,
        // clicking height turns height back on.
        class SizeStateChanged implements ActionListener {
            JCheckBox cb1 = null;
            JCheckBox cb2 = null;
            SizeStateChanged(JCheckBox cb1, JCheckBox cb2) {
                this.cb1 = cb1;
                this.cb2 = cb2;
            }
            public void actionPerformed(ActionEvent e) {
                JCheckBox c1 = (JCheckBox)e.getSource();
                JCheckBox c2 = c1 == cb1 ? cb2 : cb1;
                // setSelected does not fire action events, so re-checking does not call this
                // listener again.
                if (!c1.isSelected() && !c2.isSelected()) {
                    c1.setSelected(true);
                } else {
                    parameters.commitFromGUI(ThumbnailCreator.this);
                    parameters.updateGUI(ThumbnailCreator.this);
                }
            }
        }
        SizeStateChanged sizesStateListener1 = new SizeStateChanged(jCheckBoxWidthFront,
            jCheckBoxHeightFront);
        SizeStateChanged sizesStateListener2 = new SizeStateChanged(jCheckBoxWidthBack,
            jCheckBoxHeightBack);
        jCheckBoxWidthFront.addActionListener(sizesStateListener1);
        jCheckBoxHeightFront.addActionListener(sizesStateListener1);
        jCheckBoxWidthBack.addActionListener(sizesStateListener2);
        jCheckBoxHeightBack.addActionListener(sizesStateListener2);

        // Item 0 is the current style's name, and presets follow as "1. name", "2. name", so index
        // i maps to styles.styles[i - 1].
        jComboBoxStyle.addItem(parameters.style.sName);
        for (int i = 0; i < styles.styles.length; i++) {
            jComboBoxStyle.addItem((i + 1) + ". " + styles.styles[i].sName);            
        }
        // Choosing a preset asks for confirmation and then copies its layout, colors and template
        // into the current style. Choosing item 0 does nothing.
        jComboBoxStyle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int idx = jComboBoxStyle.getSelectedIndex();
                // Index 0 is the current style itself, so there is nothing to copy.
                if (idx > 0) {
                    int res = JOptionPane.showConfirmDialog(ThumbnailCreator.this.getTopLevelAncestor(),
                        MessageFormat.format(resBundle.getString("dialog_select_style_text"),
                        "\"" + styles.styles[idx - 1].sName + "\""),
                        resBundle.getString("dialog_select_style_title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    if (res == JOptionPane.YES_OPTION) {
                        // Commit first so edits not covered by the preset survive the updateGUI
                        // below.
                        parameters.commitFromGUI(ThumbnailCreator.this);
                        // Copies into the existing style object, keeping the colors array the
                        // renderers hold.
                        parameters.style.copyFrom(styles.styles[idx - 1]);
                        // The current style keeps the name shown as item 0.
                        parameters.style.sName = (String)jComboBoxStyle.getItemAt(0);
                        parameters.updateGUI(ThumbnailCreator.this);
                    }
                }
            }
        });

        // actionPerformed of this panel tells these six buttons apart by event source.
        jButtonRun.addActionListener(this);
        jButtonChooseFolder.addActionListener(this);
        jButtonLoadImages.addActionListener(this);
        jButtonHtmlTemplate.addActionListener(this);
        jButtonEditImageDescr.addActionListener(this);
        jButtonEditImageTitle.addActionListener(this);

        // Index order here must match Style.colors: body background, table background, text, link,
        // visited link, active link.
        jComboBoxColor[0] = jComboBoxColor1;
        jComboBoxColor[1] = jComboBoxColor2;
        jComboBoxColor[2] = jComboBoxColor3;
        jComboBoxColor[3] = jComboBoxColor4;
        jComboBoxColor[4] = jComboBoxColor5;
        jComboBoxColor[5] = jComboBoxColor6;

        jButtonColor[0] = jButtonColor1;
        jButtonColor[1] = jButtonColor2;
        jButtonColor[2] = jButtonColor3;
        jButtonColor[3] = jButtonColor4;
        jButtonColor[4] = jButtonColor5;
        jButtonColor[5] = jButtonColor6;

        // Items 0 and 1 must be "none" and "custom" in that order: updateGUI falls back to item 1
        // for custom colors, and ColorOKListener selects index 1.
        for (int i = 0; i < 6; i++) {
            jComboBoxColor[i].addItem(resBundle.getString("color_none"));
            jComboBoxColor[i].addItem(resBundle.getString("color_custom"));
            jComboBoxColor[i].setRenderer(
                new ComboBoxRenderer(mapPredefinedColors, parameters.style.colors, i));
        }

        // Predefined names follow in map order, the same in all six boxes.
        for (Iterator iter = mapPredefinedColors.keySet().iterator(); iter.hasNext();) {
            String text = (String)iter.next();
            for (int i = 0; i < 6; i++) {
                jComboBoxColor[i].addItem(text);
            }
        }
        // Holds the live colors array, so picks go straight into parameters.style.
        ColorListener colorListener = new ColorListener(jButtonColor,
            jComboBoxColor, parameters.style.colors, mapPredefinedColors);
        for (int i = 0; i < 6; i++) {
            jButtonColor[i].addActionListener(colorListener);
        }

        // Keeps a quality slider and its spinner equal. A spinner value outside the slider range
        // is set back to the nearest bound, which fires this listener again and then moves the
        // slider. Typing 150 with a 0 to 100 slider sets the spinner to 100, and the second event
        // sets the slider to 100.
        class SliderSpinnerListener implements ChangeListener {
            JSlider slider = null;
            JSpinner spinner = null;
            SliderSpinnerListener(JSlider slider, JSpinner spinner) {
                this.slider = slider;
                this.spinner = spinner;
            }
            public void stateChanged(ChangeEvent e) {
                JComponent c = (JComponent)e.getSource();
                if (c == spinner) {
                    int q = ((Integer)spinner.getValue()).intValue();
                    // An in-range value is copied straight to the slider.
                    if (q >= slider.getMinimum() && q <= slider.getMaximum()) {
                        slider.setValue(q);
                    } else {
                        if (q < slider.getMinimum()) {
                            spinner.setValue(new Integer(slider.getMinimum()));
                        }
                        if (q > slider.getMaximum()) {
                            spinner.setValue(new Integer(slider.getMaximum()));
                        }
                    }
                } else {
                    // Any slider change is copied into the spinner.
                    spinner.setValue(new Integer(slider.getValue()));
                }
            }
        }
        SliderSpinnerListener slspListener1 = new SliderSpinnerListener(
            jSliderJPGQualityFront, jSpinnerJPGQualityFront);
        SliderSpinnerListener slspListener2 = new SliderSpinnerListener(
            jSliderJPGQualityBack, jSpinnerJPGQualityBack);
        jSliderJPGQualityFront.addChangeListener(slspListener1);
        jSpinnerJPGQualityFront.addChangeListener(slspListener1);
        jSliderJPGQualityBack.addChangeListener(slspListener2);
        jSpinnerJPGQualityBack.addChangeListener(slspListener2);

        // Clamps a spinner into the range min to max by setting it back. That fires one more
        // event, which passes.
        class BoundedIntSpinnerListener implements ChangeListener {
            int min = 0, max = 0;
            BoundedIntSpinnerListener(int min, int max) {
                this.min = min;
                this.max = max;
            }
            public void stateChanged(ChangeEvent e) {
                JSpinner spinner = (JSpinner)e.getSource();
                int v = ((Integer)spinner.getValue()).intValue();
                if (v < min) {
                    spinner.setValue(new Integer(min));
                } else if (v > max) {
                    spinner.setValue(new Integer(max));
                }
            }
        }
        // Only the lower bound matters here: negative sizes, widths, padding, spacing and borders
        // become 0.
        BoundedIntSpinnerListener positiveSpinner = new BoundedIntSpinnerListener(0, Integer.MAX_VALUE);
        jSpinnerWidthFront.addChangeListener(positiveSpinner);
        jSpinnerHeightFront.addChangeListener(positiveSpinner);
        jSpinnerWidthBack.addChangeListener(positiveSpinner);
        jSpinnerHeightBack.addChangeListener(positiveSpinner);
        jSpinnerCellWidth.addChangeListener(positiveSpinner);
        jSpinnerCellPadding.addChangeListener(positiveSpinner);
        jSpinnerCellSpacing.addChangeListener(positiveSpinner);
        jSpinnerBorderWidth.addChangeListener(positiveSpinner);
        jSpinnerThumbnailBorderWidth.addChangeListener(positiveSpinner);

        // Any edit of the title or description text enables its apply button.
        jTextFieldImageTitle.getDocument().addDocumentListener(
            new DocumentEditorListener(jButtonImageTitleOK));
        jTextFieldImageDescr.getDocument().addDocumentListener(
            new DocumentEditorListener(jButtonImageDescrOK));

        // Apply writes the field to the focused cell and disables the button again.
        jButtonImageTitleOK.addActionListener(new ButtonEditOKListener(jButtonImageTitleOK,
            jTextFieldImageTitle));
        jButtonImageDescrOK.addActionListener(new ButtonEditOKListener(jButtonImageDescrOK,
            jTextFieldImageDescr));
        // Last, so the combo items exist and the listeners are attached when the widgets get their
        // values.
        parameters.updateGUI(this);
    }

    /**
     * Enables the given button on any document change, including a programmatic setText. Code that
     * loads text disables the button afterwards.
     */
    class DocumentEditorListener implements DocumentListener {
        JButton b;
        DocumentEditorListener(JButton b) {
            this.b = b;
        }
        public void changedUpdate(DocumentEvent e) {
            b.setEnabled(true);
        }
        public void insertUpdate(DocumentEvent e) {
            b.setEnabled(true);
        }
        public void removeUpdate(DocumentEvent e) {
            b.setEnabled(true);
        }
    }

    /**
     * Writes the field text to the currently focused cell, as its title for the title button and
     * as its image description otherwise. It then disables the button until the next edit.
     */
    class ButtonEditOKListener implements ActionListener {
        JButton b;
        JTextField tfield;
        ButtonEditOKListener(JButton b, JTextField tfield) {
            this.tfield = tfield;
            this.b = b;
        }
        public void actionPerformed(ActionEvent e) {
            String text = tfield.getText();
            // Uses the focus at click time; focused refreshes the fields whenever the focus moves.
            Link link = context.getFocused();
            if (b == jButtonImageTitleOK) {
                putTitle(context, link, text);
            } else {
                putDescr(context, link, text);
            }
            b.setEnabled(false);
        }
    }

    /**
     * OK handler of the three editor dialogs. With a field, the text goes into the field and into
     * the focused cell. Without one it is the template editor, and the text becomes the current
     * style's template.
     */
    class EditorOKListener implements ActionListener {
        HtmlEditor editor;
        JTextField tfield;
        JButton b;
        EditorOKListener(HtmlEditor editor, JTextField tfield, JButton b) {
            this.editor = editor;
            this.tfield = tfield;
            this.b = b;
        }

        public void actionPerformed(ActionEvent e) {
            String text = editor.getText();
            // tfield is null only for the template editor.
            if (tfield != null) {
                tfield.setText(text);
                Link link = context.getFocused();
                if (tfield == jTextFieldImageTitle) {
                    putTitle(context, link, text);
                } else {
                    putDescr(context, link, text);
                }
                // The setText above fired document events that enabled this button, so it is
                // disabled here after the cell is written.
                b.setEnabled(false);
            } else {
                // an empty template is replaced by the default sample template
                parameters.style.sHtmlTemplate = text != null && text.length() > 0 ?
                    text : "<style>\r\n<!--\r\n/* You can additionally customize the page with help of style, for example:\r\nbody  { font-family: Verdana, Arial, Helvetica; }\r\n*/\r\n/* You can additionally customize the thumbnails' table with help of style, for example:\r\ntable.thumbnails { background-color: white; }\r\n*/\r\n/* You can additionally customize the thumbnails with help of style, for example:\r\n*/\r\nimg.thumbnail { border-color: zennovio_thumbnail_creator_img_border_color; }\r\n-->\r\n</style><html>\r\n<head>\r\n<title><!--ThumbnailCreator:PageTitle--></title>\r\n</head>\r\n<body zennovio_thumbnail_creator_body_bgcolor zennovio_thumbnail_creator_body_text zennovio_thumbnail_creator_body_link zennovio_thumbnail_creator_body_vlink zennovio_thumbnail_creator_body_alink>\r\n<center>\r\n<h1><!--ThumbnailCreator:PageTitle--></h1>\r\n<!--ThumbnailCreator:ThumbnailsTable-->\r\n</center>\r\n</body>\r\n</html>";
            }
        }
    }

    /**
     * Handles the six buttons registered in init, identified by event source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonRun) {
            // Commit first so the checks and the save see what is on screen.
            parameters.commitFromGUI(this);
            // An empty folder blocks the run, shows an error and moves the focus to the folder
            // field's button.
            if (parameters.sDestFolder == null || parameters.sDestFolder.length() == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(),
                             resBundle.getString("dialog_select_folder_warning"),
                             resBundle.getString("Error"),
                             JOptionPane.ERROR_MESSAGE);
                        // Index 3 is jPanelFileNames, the fourth tab added, which holds the folder
                        // and file name fields.
                        jTabbedPane.setSelectedIndex(3);
                        jButtonChooseFolder.requestFocus();
                    }
                });
            } else
            if (parameters.sFileName == null || parameters.sFileName.length() == 0) {
                // An empty page file name blocks the run in the same way and focuses the name
                // field.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(),
                            resBundle.getString("dialog_select_filename_warning"),
                            resBundle.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                        jTabbedPane.setSelectedIndex(3);
                        jTextFieldMainPageFileName.requestFocus();
                    }
                });
            } else {
                // Settings are saved into the configuration element before generation starts.
                parameters.save(getConfElement(context, "parameters", true));
                // The DoThread constructor runs here, on the event thread, reading the grid and
                // creating folders before the thread starts.
                new DoThread().start();
            }
        } else if (e.getSource() == jButtonChooseFolder) {
            // Starts from the typed folder or, when the field is empty, from the stored one, and
            // browses its parent.
            String s = jTextFieldDestFolder.getText();
            if (s == null || s.length() == 0) s = parameters.sDestFolder;
            File folder = new File(s);
            folderChooser.setSelectedFile(folder);
            // The parent may be null for a root or a bare name; the chooser is given it as it is.
            folderChooser.setCurrentDirectory(folder.getParentFile());
            if (folderChooser.showOpenDialog(getTopLevelAncestor()) ==
                AJFileChooser.APPROVE_OPTION)
            {
                // Commit first so other unsaved edits survive the updateGUI that rewrites every
                // widget.
                parameters.commitFromGUI(this);
                parameters.sDestFolder = folderChooser.getSelectedFile().getAbsolutePath();
                parameters.updateGUI(this);
            }
        } else if (e.getSource() == jButtonLoadImages) {
            // The preview loader gets the context's environment through a creator.
            imagesChooser.startPreviewLoader(new ImagesChooser.ASysEnvCreator() {
                public ASysEnv create() {
                    return context.getASysEnv();
                }
            });
            // Cancel or close leaves the grid unchanged.
            if (imagesChooser.showOpenDialog(getTopLevelAncestor()) !=
                ImagesChooser.APPROVE_OPTION) return;
            File[] files = imagesChooser.getSelectedFiles();
            // No selection means nothing to load.
            if (files == null || files.length == 0) return;
            // leave only the first file selected in the chooser
            if (files.length > 1) {
                imagesChooser.setSelectedFile(files[0]);
                imagesChooser.setSelectedFiles(new File[]{files[0]});
            }
            int colCount = context.getColCount();
            int rowCount = context.getRowCount();
            // Files go into cells row by row, starting at the focused cell and wrapping at the
            // last column.
            Link.Link2D link2D = context.getFocused().get2D();
            // Linear index of the focused cell. With 4 columns and focus at row 1, column 2,
            // starti is 6, so three files land in (1,2), (1,3) and (2,0).
            final int starti = link2D.col + link2D.row * colCount;
            final int len = files.length;
            int cnt = 0; // counts only successfully loaded images
            for (int i = 0; i < len; i++) {
                // A file that fails to load takes no cell: cnt grows only on success, so the next
                // file goes to the same position.
                Link link = new Link((starti + cnt) / colCount, (starti + cnt) % colCount);
                try {
                    final AImage image = Tools.loadImageFromFile(
                        context.getASysEnv(), files[i].getAbsolutePath());
                    context.putValueAt(link, image);
                    context.putTitleAt(link, files[i].getName());
                    cnt++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Grows the grid when the last filled cell lies past the last row. In the example the
            // last index is 8, which is row 2, so a 2-row grid becomes 3 rows.
            if (len > 0 && rowCount <= (starti + cnt - 1) / colCount)
                context.setRowCount((starti + cnt - 1) / colCount + 1);
        } else if (e.getSource() == jButtonHtmlTemplate) {
            // The editor starts from the current style's template.
            htmlEditor.setText(parameters.style.sHtmlTemplate);
            // Caret at the start so the dialog opens at the top of the text.
            htmlEditor.setCaretPosition(0);
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_html_template_title"),
                true,
                htmlEditor,
                new EditorOKListener(htmlEditor, null, null),
                null);
            editorDialog.show();
        } else if (e.getSource() == jButtonEditImageTitle) {
            titleEditor.setText(jTextFieldImageTitle.getText());
            titleEditor.setCaretPosition(0);
            // Preferred size is set to the editor's minimum before the dialog is created.
            titleEditor.setPreferredSize(titleEditor.getMinimumSize());
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_edit_title_title"),
                true,
                titleEditor,
                new EditorOKListener(titleEditor, jTextFieldImageTitle, jButtonImageTitleOK),
                null);
            editorDialog.show();
        } else if (e.getSource() == jButtonEditImageDescr) {
            descrEditor.setText(jTextFieldImageDescr.getText());
            descrEditor.setCaretPosition(0);
            descrEditor.setPreferredSize(descrEditor.getMinimumSize());
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_edit_descr_title"),
                true,
                descrEditor,
                new EditorOKListener(descrEditor, jTextFieldImageDescr, jButtonImageDescrOK),
                null);
            editorDialog.show();
        }
    }

    /**
     * Focus callback. swingExecute runs the field update on the event thread whichever thread
     * delivers the event.
     */
    public void focused(CellFocusEvent event) {
        final Link link = event.getLink();
        // Waits for the update, so the fields show the new cell when this returns.
        swingExecute(new Runnable() {
            public void run() {
                updateTitleAndDescrFields(link);
            }
        });
    }

    public void done(AppletContext appletContext) {
    }

    public void started(ProcessEvent event) {
    }

    /**
     * Process-stop callback. The first call runs initialize, and each call refreshes the fields
     * for the focused cell.
     */
    public void stopped(ProcessEvent event) {
        // first is read and cleared only here.
        if (first)  {
            first = false;
            swingExecute(new Runnable() {
                public void run() {
                    initialize();
                }
            });
        }
        // Re-reads the focused cell because the process may have changed its value or title.
        swingExecute(new Runnable() {
            public void run() {
                updateTitleAndDescrFields(context.getFocused());
            }
        });
    }

    /**
     * True until the first stopped call has run initialize.
     */
    private boolean first = true;

    /**
     * Builds the widgets only; data, listeners and combo items wait for init, which needs the
     * context.
     */
    public ThumbnailCreator() {
        initComponents();
    }

    /**
     * Creates and lays out components only. Values such as the page title and the file name set
     * here are overwritten later by Parameters.updateGUI.
     */
    private void initComponents()
    {
        jScrollPane = new JScrollPane();
        jPanelContent = new JPanel();
        jPanelTitle = new JPanel();
        jLabelTitle = new JLabel();
        jPanelControls = new JPanel();
        jLabelControlsComments = new JLabel();
        jPanelControlsButtons = new JPanel();
        jButtonRun = new JButton();
        jLabel2 = new JLabel();
        jPanelSettings = new JPanel();
        jTabbedPane = new JTabbedPane();
        jPanelGeneral = new JPanel();
        jPanelGeneralContent = new JPanel();
        jPanelJpgQuality = new JPanel();
        jLabelJpgQualityComments = new JLabel();
        jPanel7 = new JPanel();
        jPanelJPGQualityFront = new JPanel();
        jLabelLow = new JLabel();
        jSliderJPGQualityFront = new JSlider();
        jLabelHigh = new JLabel();
        jSpinnerJPGQualityFront = new JSpinner();
        jLabelJPGQualityFront = new JLabel();
        jPanelJPGQualityBack = new JPanel();
        jLabelLow1 = new JLabel();
        jSliderJPGQualityBack = new JSlider();
        jLabelHigh1 = new JLabel();
        jSpinnerJPGQualityBack = new JSpinner();
        jLabelJPGQualityBack = new JLabel();
        jPanelPageTitle = new JPanel();
        jTextFieldPageTitle = new JTextField();
        jPanelImageTitle = new JPanel();
        jPanelImageTitleComments = new JPanel();
        jLabelCellImageTitle = new JLabel();
        jPanelImageTitleControls = new JPanel();
        jTextFieldImageTitle = new JTextField();
        jButtonEditImageTitle = new JButton();
        jButtonImageTitleOK = new JButton();
        jPanelImageDescrComments = new JPanel();
        jLabelCellImageDescr = new JLabel();
        jPanelImageDescrControls = new JPanel();
        jTextFieldImageDescr = new JTextField();
        jButtonEditImageDescr = new JButton();
        jButtonImageDescrOK = new JButton();
        jPanel3 = new JPanel();
        jCheckBoxBackImages = new JCheckBox();
        jLabelGenerateBigImages = new JLabel();
        jLabelGeneralWidthStrut = new JLabel();
        jPanelLoadImages = new JPanel();
        jLabelLoadImages = new JLabel();
        jPanel5 = new JPanel();
        jButtonLoadImages = new JButton();
        jPanelStyle = new JPanel();
        jPanelStyleContent = new JPanel();
        jPanelStyleChoose = new JPanel();
        jComboBoxStyle = new JComboBox<>();
        jLabelStyle = new JLabel();
        jPanelLayout = new JPanel();
        jCheckBoxSeparateTitle = new JCheckBox();
        jLabelCellPadding = new JLabel();
        jLabelCellSpacing = new JLabel();
        jLabelBorderWidth = new JLabel();
        jSpinnerCellPadding = new JSpinner();
        jSpinnerCellSpacing = new JSpinner();
        jSpinnerBorderWidth = new JSpinner();
        jLabelThumbnailBorderWidth = new JLabel();
        jSpinnerThumbnailBorderWidth = new JSpinner();
        jPanelColors = new JPanel();
        jLabelColor1 = new JLabel();
        jComboBoxColor1 = new JComboBox<>();
        jButtonColor1 = new JButton();
        jLabelColor2 = new JLabel();
        jComboBoxColor2 = new JComboBox<>();
        jButtonColor2 = new JButton();
        jLabelColor3 = new JLabel();
        jComboBoxColor3 = new JComboBox<>();
        jButtonColor3 = new JButton();
        jLabelColor4 = new JLabel();
        jComboBoxColor4 = new JComboBox<>();
        jButtonColor4 = new JButton();
        jLabelColor5 = new JLabel();
        jComboBoxColor5 = new JComboBox<>();
        jButtonColor5 = new JButton();
        jLabelColor6 = new JLabel();
        jComboBoxColor6 = new JComboBox<>();
        jButtonColor6 = new JButton();
        jLabel1 = new JLabel();
        jLabelColorsComments = new JLabel();
        jPanelHtmlTemplate = new JPanel();
        jLabelHtmlTemplate = new JLabel();
        jPanel6 = new JPanel();
        jButtonHtmlTemplate = new JButton();
        jLabelStyleWidthStrut = new JLabel();
        jPanelSizes = new JPanel();
        jPanelSizesContent = new JPanel();
        jPanelSizesFront = new JPanel();
        jSpinnerWidthFront = new JSpinner();
        jCheckBoxWidthFront = new JCheckBox();
        jSpinnerHeightFront = new JSpinner();
        jCheckBoxHeightFront = new JCheckBox();
        jCheckBoxResizeFront = new JCheckBox();
        jCheckBoxCropFront = new JCheckBox();
        jCheckBoxCellWidth = new JCheckBox();
        jSpinnerCellWidth = new JSpinner();
        jLabelSizesFrontWidthStrut = new JLabel();
        jLabelSizesCommentsFront = new JLabel();
        jPanelSizesBack = new JPanel();
        jSpinnerWidthBack = new JSpinner();
        jCheckBoxWidthBack = new JCheckBox();
        jSpinnerHeightBack = new JSpinner();
        jCheckBoxHeightBack = new JCheckBox();
        jCheckBoxResizeBack = new JCheckBox();
        jLabelSizesBackWidthStrut = new JLabel();
        jPanelSizesComment = new JPanel();
        jLabelSizesComment = new JLabel();
        jLabelSizesContentWidthStrut = new JLabel();
        jPanelSizesComment1 = new JPanel();
        jLabelSizesCommentUp = new JLabel();
        jPanelFileNames = new JPanel();
        jPanelFileNamesContent = new JPanel();
        jPanelNamesFront = new JPanel();
        jTextFieldSubFolderFront = new JTextField();
        jCheckBoxUseSubFolderFront = new JCheckBox();
        jLabelPrefixFront = new JLabel();
        jTextFieldPrefixFront = new JTextField();
        jLabelPostfixFront = new JLabel();
        jTextFieldPostfixFront = new JTextField();
        jLabelNamesFrontWidthStrut = new JLabel();
        jPanelNamesBack = new JPanel();
        jTextFieldSubFolderBack = new JTextField();
        jCheckBoxUseSubFolderBack = new JCheckBox();
        jLabelPrefixBack = new JLabel();
        jTextFieldPrefixBack = new JTextField();
        jLabelPostfixBack = new JLabel();
        jTextFieldPostfixBack = new JTextField();
        jLabelNamesBackWidthStrut = new JLabel();
        jLabelFileNamesContentWidthStrut = new JLabel();
        jPanelMainPageFileName = new JPanel();
        jLabelMainPageFileNameWidthStrut = new JLabel();
        jLabelMainPageFileName = new JLabel();
        jTextFieldMainPageFileName = new JTextField();
        jPanelFolder = new JPanel();
        jTextFieldDestFolder = new JTextField();
        jButtonChooseFolder = new JButton();
        jPanelFileNamesComments = new JPanel();
        jLabelFileNamesComments = new JLabel();
        jPanelFileNamesCommentsUp = new JPanel();
        jLabelFileNamesCommentsUp = new JLabel();
        jPanelProgress = new JPanel();
        jLabelProgress = new JLabel();
        jProgressBarProcess = new JProgressBar();

        // The scroll pane fills the panel's center.
        setLayout(new BorderLayout());

        // Width is held at 350 between the minimum and maximum; height may grow up to 2048.
        setMaximumSize(new Dimension(350, 2048));
        setMinimumSize(new Dimension(350, 10));
        jScrollPane.setMaximumSize(new Dimension(350, 2048));
        jScrollPane.setMinimumSize(new Dimension(350, 330));
        jScrollPane.setPreferredSize(new Dimension(350, 530));
        // Stacks title, Start row, tabs and progress row from top to bottom.
        jPanelContent.setLayout(new BoxLayout(jPanelContent, BoxLayout.Y_AXIS));

        jPanelContent.setMinimumSize(new Dimension(340, 320));
        jPanelContent.setPreferredSize(new Dimension(340, 526));
        jPanelTitle.setLayout(new BorderLayout());

        jLabelTitle.setFont(new Font(Font.DIALOG, Font.BOLD, 18));
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTitle.setText(resBundle.getString("title"));
        jLabelTitle.setMaximumSize(new Dimension(162, 32));
        jLabelTitle.setPreferredSize(new Dimension(162, 32));
        jLabelTitle.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelTitle.setVerticalTextPosition(SwingConstants.TOP);
        jPanelTitle.add(jLabelTitle, BorderLayout.CENTER);

        jPanelContent.add(jPanelTitle);

        jPanelControls.setLayout(new BorderLayout());

        // ResourceBundle.getBundle caches bundles, so this lookup gives the same texts as
        // resBundle.
        jLabelControlsComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelControlsComments"));
        jLabelControlsComments.setMaximumSize(new Dimension(280, 40));
        jPanelControls.add(jLabelControlsComments, BorderLayout.CENTER);

        jPanelControlsButtons.setLayout(new BoxLayout(jPanelControlsButtons, BoxLayout.X_AXIS));

        jButtonRun.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
        jButtonRun.setText(resBundle.getString("jButtonStart"));
        jButtonRun.setMargin(new Insets(3, 3, 3, 3));
        jButtonRun.setMaximumSize(new Dimension(80, 27));
        jButtonRun.setPreferredSize(new Dimension(80, 27));
        jPanelControlsButtons.add(jButtonRun);

        jLabel2.setMaximumSize(new Dimension(10, 1));
        jLabel2.setMinimumSize(new Dimension(10, 1));
        jLabel2.setPreferredSize(new Dimension(10, 1));
        jPanelControlsButtons.add(jLabel2);

        jPanelControls.add(jPanelControlsButtons, BorderLayout.EAST);

        jPanelContent.add(jPanelControls);

        jPanelSettings.setLayout(new BorderLayout());

        jPanelGeneral.setLayout(new BorderLayout());

        jPanelGeneralContent.setLayout(new GridBagLayout());

        jPanelJpgQuality.setLayout(new BorderLayout(0, 5));

        jPanelJpgQuality.setBorder(new TitledBorder(null, resBundle.getString("borderJpgQuality"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        jLabelJpgQualityComments.setForeground(new Color(0, 102, 204));
        jLabelJpgQualityComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelJpgQualityComments"));
        jPanelJpgQuality.add(jLabelJpgQualityComments, BorderLayout.NORTH);

        jPanel7.setLayout(new GridBagLayout());

        jPanelJPGQualityFront.setLayout(new GridBagLayout());

        // Range labels for the slider, whose default range is 0 to 100.
        jLabelLow.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLow.setText("0");
        jLabelLow.setMaximumSize(new Dimension(22, 16));
        jLabelLow.setMinimumSize(new Dimension(22, 16));
        jLabelLow.setPreferredSize(new Dimension(22, 16));
        jPanelJPGQualityFront.add(jLabelLow, new GridBagConstraints());

        // Ticks every 20 across the slider's default range.
        jSliderJPGQualityFront.setMajorTickSpacing(20);
        jSliderJPGQualityFront.setPaintTicks(true);
        jSliderJPGQualityFront.setPreferredSize(new Dimension(100, 32));
        jPanelJPGQualityFront.add(jSliderJPGQualityFront, new GridBagConstraints());

        jLabelHigh.setText("100");
        jLabelHigh.setMaximumSize(new Dimension(22, 16));
        jLabelHigh.setMinimumSize(new Dimension(22, 16));
        jLabelHigh.setPreferredSize(new Dimension(22, 16));
        // One constraints object is created and filled for each component that follows;
        // GridBagLayout copies it when the component is added.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jPanelJPGQualityFront.add(jLabelHigh, gridBagConstraints);

        jSpinnerJPGQualityFront.setMaximumSize(new Dimension(48, 20));
        jSpinnerJPGQualityFront.setMinimumSize(new Dimension(48, 20));
        jSpinnerJPGQualityFront.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanelJPGQualityFront.add(jSpinnerJPGQualityFront, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel7.add(jPanelJPGQualityFront, gridBagConstraints);

        jLabelJPGQualityFront.setForeground(new Color(0, 102, 204));
        jLabelJPGQualityFront.setText(resBundle.getString("jLabelJPGQualityFront"));
        jLabelJPGQualityFront.setHorizontalTextPosition(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel7.add(jLabelJPGQualityFront, gridBagConstraints);

        jPanelJPGQualityBack.setLayout(new GridBagLayout());

        jLabelLow1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLow1.setText("0");
        jLabelLow1.setMaximumSize(new Dimension(22, 16));
        jLabelLow1.setMinimumSize(new Dimension(22, 16));
        jLabelLow1.setPreferredSize(new Dimension(22, 16));
        jPanelJPGQualityBack.add(jLabelLow1, new GridBagConstraints());

        jSliderJPGQualityBack.setMajorTickSpacing(20);
        jSliderJPGQualityBack.setPaintTicks(true);
        jSliderJPGQualityBack.setPreferredSize(new Dimension(100, 32));
        jPanelJPGQualityBack.add(jSliderJPGQualityBack, new GridBagConstraints());

        jLabelHigh1.setText("100");
        jLabelHigh1.setMaximumSize(new Dimension(22, 16));
        jLabelHigh1.setMinimumSize(new Dimension(22, 16));
        jLabelHigh1.setPreferredSize(new Dimension(22, 16));
        jPanelJPGQualityBack.add(jLabelHigh1, new GridBagConstraints());

        jSpinnerJPGQualityBack.setMaximumSize(new Dimension(48, 20));
        jSpinnerJPGQualityBack.setMinimumSize(new Dimension(48, 20));
        jSpinnerJPGQualityBack.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanelJPGQualityBack.add(jSpinnerJPGQualityBack, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel7.add(jPanelJPGQualityBack, gridBagConstraints);

        jLabelJPGQualityBack.setForeground(new Color(0, 102, 204));
        jLabelJPGQualityBack.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelJPGQualityBack.setText(resBundle.getString("jLabelJPGQualityBack"));
        jLabelJPGQualityBack.setHorizontalTextPosition(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel7.add(jLabelJPGQualityBack, gridBagConstraints);

        jPanelJpgQuality.add(jPanel7, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // General tab rows by gridy: 0 loading images, 1 page title, 3 cell title and description,
        // 4 JPG quality, 5 large images box, 6 width strut.
        jPanelGeneralContent.add(jPanelJpgQuality, gridBagConstraints);

        jPanelPageTitle.setLayout(new BoxLayout(jPanelPageTitle, BoxLayout.X_AXIS));

        jPanelPageTitle.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderPageTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        // Initial text only; updateGUI replaces it with the stored page title.
        jTextFieldPageTitle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("html_page_title"));
        jTextFieldPageTitle.setMaximumSize(new Dimension(328, 22));
        jTextFieldPageTitle.setPreferredSize(new Dimension(320, 22));
        jPanelPageTitle.add(jTextFieldPageTitle);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelGeneralContent.add(jPanelPageTitle, gridBagConstraints);

        jPanelImageTitle.setLayout(new BoxLayout(jPanelImageTitle, BoxLayout.Y_AXIS));

        jPanelImageTitle.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderImageTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        jPanelImageTitleComments.setLayout(new BorderLayout(5, 0));

        // The label text is a MessageFormat pattern filled with the cell name on each focus
        // change.
        jLabelCellImageTitle.setForeground(new Color(0, 102, 204));
        jLabelCellImageTitle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelCellImageTitle"));
        jLabelCellImageTitle.setMaximumSize(new Dimension(320, 32));
        jLabelCellImageTitle.setMinimumSize(new Dimension(320, 16));
        jLabelCellImageTitle.setPreferredSize(new Dimension(320, 16));
        jPanelImageTitleComments.add(jLabelCellImageTitle, BorderLayout.CENTER);

        jPanelImageTitle.add(jPanelImageTitleComments);

        jPanelImageTitleControls.setLayout(new BoxLayout(jPanelImageTitleControls, BoxLayout.X_AXIS));

        jTextFieldImageTitle.setMaximumSize(new Dimension(230, 22));
        jTextFieldImageTitle.setPreferredSize(new Dimension(230, 22));
        jPanelImageTitleControls.add(jTextFieldImageTitle);

        jButtonEditImageTitle.setText("...");
        jButtonEditImageTitle.setMargin(new Insets(3, 3, 3, 3));
        jButtonEditImageTitle.setMaximumSize(new Dimension(22, 22));
        jButtonEditImageTitle.setMinimumSize(new Dimension(22, 22));
        jButtonEditImageTitle.setPreferredSize(new Dimension(22, 22));
        jPanelImageTitleControls.add(jButtonEditImageTitle);

        // Apply buttons start enabled here; updateTitleAndDescrFields disables them once a cell is
        // shown.
        jButtonImageTitleOK.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jButtonApply"));
        jButtonImageTitleOK.setMargin(new Insets(3, 3, 3, 3));
        jButtonImageTitleOK.setMaximumSize(new Dimension(80, 27));
        jButtonImageTitleOK.setPreferredSize(new Dimension(80, 27));
        jPanelImageTitleControls.add(jButtonImageTitleOK);

        jPanelImageTitle.add(jPanelImageTitleControls);

        jPanelImageDescrComments.setLayout(new BorderLayout(5, 0));

        jLabelCellImageDescr.setForeground(new Color(0, 102, 204));
        jLabelCellImageDescr.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelCellImageDescr"));
        jLabelCellImageDescr.setMaximumSize(new Dimension(320, 32));
        jLabelCellImageDescr.setMinimumSize(new Dimension(320, 16));
        jLabelCellImageDescr.setPreferredSize(new Dimension(320, 16));
        jPanelImageDescrComments.add(jLabelCellImageDescr, BorderLayout.CENTER);

        jPanelImageTitle.add(jPanelImageDescrComments);

        jPanelImageDescrControls.setLayout(new BoxLayout(jPanelImageDescrControls, BoxLayout.X_AXIS));

        jTextFieldImageDescr.setMaximumSize(new Dimension(230, 22));
        jTextFieldImageDescr.setPreferredSize(new Dimension(230, 22));
        jPanelImageDescrControls.add(jTextFieldImageDescr);

        jButtonEditImageDescr.setText("...");
        jButtonEditImageDescr.setMargin(new Insets(3, 3, 3, 3));
        jButtonEditImageDescr.setMaximumSize(new Dimension(22, 22));
        jButtonEditImageDescr.setMinimumSize(new Dimension(22, 22));
        jButtonEditImageDescr.setPreferredSize(new Dimension(22, 22));
        jPanelImageDescrControls.add(jButtonEditImageDescr);

        jButtonImageDescrOK.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jButtonApply"));
        jButtonImageDescrOK.setMargin(new Insets(3, 3, 3, 3));
        jButtonImageDescrOK.setMaximumSize(new Dimension(80, 27));
        jButtonImageDescrOK.setPreferredSize(new Dimension(80, 27));
        jPanelImageDescrControls.add(jButtonImageDescrOK);

        jPanelImageTitle.add(jPanelImageDescrControls);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelGeneralContent.add(jPanelImageTitle, gridBagConstraints);

        jPanel3.setLayout(new BorderLayout());

        // Toggling this box runs StateChanged, which enables or disables the back quality
        // controls.
        jCheckBoxBackImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jCheckBoxBackImages"));
        jPanel3.add(jCheckBoxBackImages, BorderLayout.CENTER);

        jLabelGenerateBigImages.setForeground(new Color(0, 102, 204));
        jLabelGenerateBigImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelGenerateBigImages"));
        jPanel3.add(jLabelGenerateBigImages, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelGeneralContent.add(jPanel3, gridBagConstraints);

        // One-pixel label that sets the content width to at least 340 and lets it stretch across.
        jLabelGeneralWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelGeneralWidthStrut.setMinimumSize(new Dimension(340, 1));
        jLabelGeneralWidthStrut.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelGeneralContent.add(jLabelGeneralWidthStrut, gridBagConstraints);

        jPanelLoadImages.setLayout(new BorderLayout());

        jPanelLoadImages.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderImageLoading"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        jLabelLoadImages.setForeground(new Color(0, 102, 204));
        jLabelLoadImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelLoadImages"));
        jPanelLoadImages.add(jLabelLoadImages, BorderLayout.CENTER);

        jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.X_AXIS));

        jButtonLoadImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jButtonLoad"));
        jButtonLoadImages.setMargin(new Insets(3, 7, 3, 7));
        jButtonLoadImages.setMaximumSize(new Dimension(80, 27));
        jButtonLoadImages.setPreferredSize(new Dimension(80, 27));
        jPanel5.add(jButtonLoadImages);

        jPanelLoadImages.add(jPanel5, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelGeneralContent.add(jPanelLoadImages, gridBagConstraints);

        jPanelGeneral.add(jPanelGeneralContent, BorderLayout.NORTH);

        // Tab 0.
        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title0"), jPanelGeneral);

        jPanelStyle.setLayout(new BorderLayout());

        jPanelStyleContent.setLayout(new GridBagLayout());

        jPanelStyleChoose.setLayout(new BorderLayout());

        jPanelStyleChoose.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderSelectStyle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(102, 0, 102)));
        // Shows up to nine entries before scrolling.
        jComboBoxStyle.setMaximumRowCount(9);
        jComboBoxStyle.setMaximumSize(new Dimension(328, 24));
        jComboBoxStyle.setMinimumSize(new Dimension(220, 24));
        jComboBoxStyle.setPreferredSize(new Dimension(220, 24));
        jPanelStyleChoose.add(jComboBoxStyle, BorderLayout.CENTER);

        jLabelStyle.setForeground(new Color(99, 44, 117));
        jLabelStyle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelStyle"));
        jPanelStyleChoose.add(jLabelStyle, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelStyleContent.add(jPanelStyleChoose, gridBagConstraints);

        jPanelLayout.setLayout(new GridBagLayout());

        // Layout box: separate-title check across five columns, labels in row 1 and spinners in
        // row 2.
        jPanelLayout.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderTableLayout"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(102, 0, 102)));
        jCheckBoxSeparateTitle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jCheckBoxSeparateTitle"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelLayout.add(jCheckBoxSeparateTitle, gridBagConstraints);

        jLabelCellPadding.setForeground(new Color(99, 44, 117));
        jLabelCellPadding.setText("cell-padding:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jLabelCellPadding, gridBagConstraints);

        jLabelCellSpacing.setForeground(new Color(99, 44, 117));
        jLabelCellSpacing.setText("cell-spacing:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jLabelCellSpacing, gridBagConstraints);

        jLabelBorderWidth.setForeground(new Color(99, 44, 117));
        jLabelBorderWidth.setText("border:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jLabelBorderWidth, gridBagConstraints);

        jSpinnerCellPadding.setMaximumSize(new Dimension(48, 20));
        jSpinnerCellPadding.setMinimumSize(new Dimension(48, 20));
        jSpinnerCellPadding.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jSpinnerCellPadding, gridBagConstraints);

        jSpinnerCellSpacing.setMaximumSize(new Dimension(48, 20));
        jSpinnerCellSpacing.setMinimumSize(new Dimension(48, 20));
        jSpinnerCellSpacing.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jSpinnerCellSpacing, gridBagConstraints);

        jSpinnerBorderWidth.setMaximumSize(new Dimension(48, 20));
        jSpinnerBorderWidth.setMinimumSize(new Dimension(48, 20));
        jSpinnerBorderWidth.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jSpinnerBorderWidth, gridBagConstraints);

        jLabelThumbnailBorderWidth.setForeground(new Color(99, 44, 117));
        jLabelThumbnailBorderWidth.setText("thumbnail border:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        jPanelLayout.add(jLabelThumbnailBorderWidth, gridBagConstraints);

        jSpinnerThumbnailBorderWidth.setMaximumSize(new Dimension(48, 20));
        jSpinnerThumbnailBorderWidth.setMinimumSize(new Dimension(48, 20));
        jSpinnerThumbnailBorderWidth.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanelLayout.add(jSpinnerThumbnailBorderWidth, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelStyleContent.add(jPanelLayout, gridBagConstraints);

        jPanelColors.setLayout(new GridBagLayout());

        jPanelColors.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderColors"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(102, 0, 102)));
        jLabelColor1.setForeground(new Color(99, 44, 117));
        jLabelColor1.setText("body bg:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor1, gridBagConstraints);

        // Color grid: labels in rows 1 and 3, combos and buttons in rows 2 and 4, three per row.
        // Each combo spans two columns and its button takes the third.
        jComboBoxColor1.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor1, gridBagConstraints);

        jButtonColor1.setText("...");
        jButtonColor1.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor1.setMaximumSize(new Dimension(20, 20));
        jButtonColor1.setMinimumSize(new Dimension(20, 20));
        jButtonColor1.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor1, gridBagConstraints);

        jLabelColor2.setForeground(new Color(99, 44, 117));
        jLabelColor2.setText("table bg:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor2, gridBagConstraints);

        jComboBoxColor2.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor2, gridBagConstraints);

        jButtonColor2.setText("...");
        jButtonColor2.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor2.setMaximumSize(new Dimension(20, 20));
        jButtonColor2.setMinimumSize(new Dimension(20, 20));
        jButtonColor2.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor2, gridBagConstraints);

        jLabelColor3.setForeground(new Color(99, 44, 117));
        jLabelColor3.setText("text:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor3, gridBagConstraints);

        jComboBoxColor3.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor3, gridBagConstraints);

        jButtonColor3.setText("...");
        jButtonColor3.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor3.setMaximumSize(new Dimension(20, 20));
        jButtonColor3.setMinimumSize(new Dimension(20, 20));
        jButtonColor3.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor3, gridBagConstraints);

        jLabelColor4.setForeground(new Color(99, 44, 117));
        jLabelColor4.setText("link:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor4, gridBagConstraints);

        jComboBoxColor4.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor4, gridBagConstraints);

        jButtonColor4.setText("...");
        jButtonColor4.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor4.setMaximumSize(new Dimension(20, 20));
        jButtonColor4.setMinimumSize(new Dimension(20, 20));
        jButtonColor4.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor4, gridBagConstraints);

        jLabelColor5.setForeground(new Color(99, 44, 117));
        jLabelColor5.setText("vlink:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor5, gridBagConstraints);

        jComboBoxColor5.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor5, gridBagConstraints);

        jButtonColor5.setText("...");
        jButtonColor5.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor5.setMaximumSize(new Dimension(20, 20));
        jButtonColor5.setMinimumSize(new Dimension(20, 20));
        jButtonColor5.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor5, gridBagConstraints);

        jLabelColor6.setForeground(new Color(99, 44, 117));
        jLabelColor6.setText("alink:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jLabelColor6, gridBagConstraints);

        jComboBoxColor6.setMaximumRowCount(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jComboBoxColor6, gridBagConstraints);

        jButtonColor6.setText("...");
        jButtonColor6.setMargin(new Insets(3, 3, 3, 3));
        jButtonColor6.setMaximumSize(new Dimension(20, 20));
        jButtonColor6.setMinimumSize(new Dimension(20, 20));
        jButtonColor6.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelColors.add(jButtonColor6, gridBagConstraints);

        // One-pixel strut across ten columns that sets the color grid to at least 320 wide.
        jLabel1.setMaximumSize(new Dimension(2700, 1));
        jLabel1.setMinimumSize(new Dimension(320, 1));
        jLabel1.setPreferredSize(new Dimension(320, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelColors.add(jLabel1, gridBagConstraints);

        jLabelColorsComments.setForeground(new Color(99, 44, 117));
        jLabelColorsComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelColorsComments"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        jPanelColors.add(jLabelColorsComments, gridBagConstraints);

        // Style tab rows: 0 preset choice, 1 layout, 2 colors, 3 template button, 4 width strut.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelStyleContent.add(jPanelColors, gridBagConstraints);

        jPanelHtmlTemplate.setLayout(new BorderLayout());

        jPanelHtmlTemplate.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderHtmlTemplate"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(102, 0, 102)));
        jLabelHtmlTemplate.setForeground(new Color(99, 44, 117));
        jLabelHtmlTemplate.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelHtmlTemplate"));
        jPanelHtmlTemplate.add(jLabelHtmlTemplate, BorderLayout.CENTER);

        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.X_AXIS));

        jButtonHtmlTemplate.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jButtonHtmlTemplate"));
        jButtonHtmlTemplate.setMargin(new Insets(3, 3, 3, 3));
        jPanel6.add(jButtonHtmlTemplate);

        jPanelHtmlTemplate.add(jPanel6, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelStyleContent.add(jPanelHtmlTemplate, gridBagConstraints);

        jLabelStyleWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelStyleWidthStrut.setMinimumSize(new Dimension(340, 1));
        jLabelStyleWidthStrut.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelStyleContent.add(jLabelStyleWidthStrut, gridBagConstraints);

        jPanelStyle.add(jPanelStyleContent, BorderLayout.NORTH);

        // Tab 1.
        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title1"), jPanelStyle);

        jPanelSizes.setLayout(new BorderLayout());

        jPanelSizesContent.setLayout(new GridBagLayout());

        jPanelSizesFront.setLayout(new GridBagLayout());

        // Thumbnail sizes: cell-size box at the top, then width, height and cell-width boxes with
        // their spinners, then crop.
        jPanelSizesFront.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderThumbnails"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(80, 53, 0)));
        jSpinnerWidthFront.setMaximumSize(new Dimension(64, 20));
        jSpinnerWidthFront.setMinimumSize(new Dimension(64, 20));
        jSpinnerWidthFront.setPreferredSize(new Dimension(64, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        jPanelSizesFront.add(jSpinnerWidthFront, gridBagConstraints);

        jCheckBoxWidthFront.setText(resBundle.getString("jCheckBoxWidth"));
        jCheckBoxWidthFront.setMaximumSize(new Dimension(64, 24));
        jCheckBoxWidthFront.setMinimumSize(new Dimension(64, 24));
        jCheckBoxWidthFront.setPreferredSize(new Dimension(64, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jCheckBoxWidthFront, gridBagConstraints);

        jSpinnerHeightFront.setMaximumSize(new Dimension(64, 20));
        jSpinnerHeightFront.setMinimumSize(new Dimension(64, 20));
        jSpinnerHeightFront.setPreferredSize(new Dimension(64, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        jPanelSizesFront.add(jSpinnerHeightFront, gridBagConstraints);

        jCheckBoxHeightFront.setText(resBundle.getString("jCheckBoxHeight"));
        jCheckBoxHeightFront.setMaximumSize(new Dimension(64, 24));
        jCheckBoxHeightFront.setMinimumSize(new Dimension(64, 24));
        jCheckBoxHeightFront.setPreferredSize(new Dimension(64, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jCheckBoxHeightFront, gridBagConstraints);

        jCheckBoxResizeFront.setText(resBundle.getString("jCheckBoxResizeFront"));
        jCheckBoxResizeFront.setMaximumSize(new Dimension(250, 24));
        jCheckBoxResizeFront.setMinimumSize(new Dimension(250, 24));
        jCheckBoxResizeFront.setPreferredSize(new Dimension(250, 24));
        // Default constraints place this box first in the grid, above the comment row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelSizesFront.add(jCheckBoxResizeFront, gridBagConstraints);

        jCheckBoxCropFront.setText(resBundle.getString("jCheckBoxCropFront"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jCheckBoxCropFront, gridBagConstraints);

        jCheckBoxCellWidth.setText(resBundle.getString("jCheckBoxCellWidth"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jCheckBoxCellWidth, gridBagConstraints);

        jSpinnerCellWidth.setMaximumSize(new Dimension(64, 20));
        jSpinnerCellWidth.setMinimumSize(new Dimension(64, 20));
        jSpinnerCellWidth.setPreferredSize(new Dimension(64, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        jPanelSizesFront.add(jSpinnerCellWidth, gridBagConstraints);

        jLabelSizesFrontWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelSizesFrontWidthStrut.setMinimumSize(new Dimension(328, 1));
        jLabelSizesFrontWidthStrut.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jLabelSizesFrontWidthStrut, gridBagConstraints);

        jLabelSizesCommentsFront.setForeground(new Color(133, 90, 5));
        // Each sizes comment text comes from its own bundle key.
        jLabelSizesCommentsFront.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelSizesCommentsFront1"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        jPanelSizesFront.add(jLabelSizesCommentsFront, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesContent.add(jPanelSizesFront, gridBagConstraints);

        jPanelSizesBack.setLayout(new GridBagLayout());

        jPanelSizesBack.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderImages"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(80, 53, 0)));
        jSpinnerWidthBack.setMaximumSize(new Dimension(64, 20));
        jSpinnerWidthBack.setMinimumSize(new Dimension(64, 20));
        jSpinnerWidthBack.setPreferredSize(new Dimension(64, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        jPanelSizesBack.add(jSpinnerWidthBack, gridBagConstraints);

        jCheckBoxWidthBack.setText(resBundle.getString("jCheckBoxWidth"));
        jCheckBoxWidthBack.setMaximumSize(new Dimension(64, 24));
        jCheckBoxWidthBack.setMinimumSize(new Dimension(64, 24));
        jCheckBoxWidthBack.setPreferredSize(new Dimension(64, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesBack.add(jCheckBoxWidthBack, gridBagConstraints);

        jSpinnerHeightBack.setMaximumSize(new Dimension(64, 20));
        jSpinnerHeightBack.setMinimumSize(new Dimension(64, 20));
        jSpinnerHeightBack.setPreferredSize(new Dimension(64, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        jPanelSizesBack.add(jSpinnerHeightBack, gridBagConstraints);

        jCheckBoxHeightBack.setText(resBundle.getString("jCheckBoxHeight"));
        jCheckBoxHeightBack.setMaximumSize(new Dimension(64, 24));
        jCheckBoxHeightBack.setMinimumSize(new Dimension(64, 24));
        jCheckBoxHeightBack.setPreferredSize(new Dimension(64, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesBack.add(jCheckBoxHeightBack, gridBagConstraints);

        // Its selected state is read into bUseOriginalSize.
        jCheckBoxResizeBack.setText(resBundle.getString("jCheckBoxResizeBack"));
        jCheckBoxResizeBack.setMaximumSize(new Dimension(250, 24));
        jCheckBoxResizeBack.setMinimumSize(new Dimension(250, 24));
        jCheckBoxResizeBack.setPreferredSize(new Dimension(250, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelSizesBack.add(jCheckBoxResizeBack, gridBagConstraints);

        jLabelSizesBackWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelSizesBackWidthStrut.setMinimumSize(new Dimension(328, 1));
        jLabelSizesBackWidthStrut.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesBack.add(jLabelSizesBackWidthStrut, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelSizesContent.add(jPanelSizesBack, gridBagConstraints);

        jPanelSizesComment.setLayout(new BorderLayout());

        jLabelSizesComment.setForeground(new Color(133, 90, 5));
        jLabelSizesComment.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelSizesComment"));
        jPanelSizesComment.add(jLabelSizesComment, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelSizesContent.add(jPanelSizesComment, gridBagConstraints);

        jLabelSizesContentWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelSizesContentWidthStrut.setMinimumSize(new Dimension(340, 1));
        jLabelSizesContentWidthStrut.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesContent.add(jLabelSizesContentWidthStrut, gridBagConstraints);

        jPanelSizesComment1.setLayout(new BorderLayout());

        jLabelSizesCommentUp.setForeground(new Color(133, 90, 5));
        jLabelSizesCommentUp.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelSizesCommentUp"));
        jPanelSizesComment1.add(jLabelSizesCommentUp, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 3, 0);
        jPanelSizesContent.add(jPanelSizesComment1, gridBagConstraints);

        jPanelSizes.add(jPanelSizesContent, BorderLayout.NORTH);

        // Tab 2.
        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title2"), jPanelSizes);

        jPanelFileNames.setLayout(new BorderLayout());

        jPanelFileNamesContent.setLayout(new GridBagLayout());

        jPanelNamesFront.setLayout(new GridBagLayout());

        // Subfolder, prefix and postfix for thumbnails; the cell name goes between prefix and
        // postfix.
        jPanelNamesFront.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderThumbnails"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jTextFieldSubFolderFront.setMaximumSize(new Dimension(230, 22));
        jTextFieldSubFolderFront.setMinimumSize(new Dimension(230, 22));
        jTextFieldSubFolderFront.setPreferredSize(new Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesFront.add(jTextFieldSubFolderFront, gridBagConstraints);

        jCheckBoxUseSubFolderFront.setText(resBundle.getString("jCheckBoxUseSubFolder"));
        jCheckBoxUseSubFolderFront.setMaximumSize(new Dimension(90, 24));
        jCheckBoxUseSubFolderFront.setMinimumSize(new Dimension(90, 24));
        jCheckBoxUseSubFolderFront.setPreferredSize(new Dimension(90, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesFront.add(jCheckBoxUseSubFolderFront, gridBagConstraints);

        jLabelPrefixFront.setText(resBundle.getString("jLabelPrefix"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelNamesFront.add(jLabelPrefixFront, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesFront.add(jTextFieldPrefixFront, gridBagConstraints);

        jLabelPostfixFront.setText(resBundle.getString("jLabelPostfix"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelNamesFront.add(jLabelPostfixFront, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesFront.add(jTextFieldPostfixFront, gridBagConstraints);

        jLabelNamesFrontWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelNamesFrontWidthStrut.setMinimumSize(new Dimension(328, 1));
        jLabelNamesFrontWidthStrut.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesFront.add(jLabelNamesFrontWidthStrut, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelFileNamesContent.add(jPanelNamesFront, gridBagConstraints);

        jPanelNamesBack.setLayout(new GridBagLayout());

        jPanelNamesBack.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderImages"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jTextFieldSubFolderBack.setMaximumSize(new Dimension(230, 22));
        jTextFieldSubFolderBack.setMinimumSize(new Dimension(230, 22));
        jTextFieldSubFolderBack.setPreferredSize(new Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesBack.add(jTextFieldSubFolderBack, gridBagConstraints);

        jCheckBoxUseSubFolderBack.setText(resBundle.getString("jCheckBoxUseSubFolder"));
        jCheckBoxUseSubFolderBack.setMaximumSize(new Dimension(90, 24));
        jCheckBoxUseSubFolderBack.setMinimumSize(new Dimension(90, 24));
        jCheckBoxUseSubFolderBack.setPreferredSize(new Dimension(90, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesBack.add(jCheckBoxUseSubFolderBack, gridBagConstraints);

        jLabelPrefixBack.setText(resBundle.getString("jLabelPrefix"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelNamesBack.add(jLabelPrefixBack, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesBack.add(jTextFieldPrefixBack, gridBagConstraints);

        jLabelPostfixBack.setText(resBundle.getString("jLabelPostfix"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelNamesBack.add(jLabelPostfixBack, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelNamesBack.add(jTextFieldPostfixBack, gridBagConstraints);

        jLabelNamesBackWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelNamesBackWidthStrut.setMinimumSize(new Dimension(328, 1));
        jLabelNamesBackWidthStrut.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesBack.add(jLabelNamesBackWidthStrut, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelFileNamesContent.add(jPanelNamesBack, gridBagConstraints);

        jLabelFileNamesContentWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelFileNamesContentWidthStrut.setMinimumSize(new Dimension(340, 1));
        jLabelFileNamesContentWidthStrut.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelFileNamesContent.add(jLabelFileNamesContentWidthStrut, gridBagConstraints);

        jPanelMainPageFileName.setLayout(new GridBagLayout());

        jPanelMainPageFileName.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderMainPage"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jLabelMainPageFileNameWidthStrut.setMaximumSize(new Dimension(32000, 1));
        jLabelMainPageFileNameWidthStrut.setMinimumSize(new Dimension(328, 1));
        jLabelMainPageFileNameWidthStrut.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelMainPageFileName.add(jLabelMainPageFileNameWidthStrut, gridBagConstraints);

        jLabelMainPageFileName.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelMainPageFileName"));
        jLabelMainPageFileName.setMaximumSize(new Dimension(90, 24));
        jLabelMainPageFileName.setMinimumSize(new Dimension(90, 24));
        jLabelMainPageFileName.setPreferredSize(new Dimension(80, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelMainPageFileName.add(jLabelMainPageFileName, gridBagConstraints);

        // Matches Parameters.DEFAULT_FILENAME; updateGUI replaces it with the stored name.
        jTextFieldMainPageFileName.setText("index.html");
        jTextFieldMainPageFileName.setMaximumSize(new Dimension(230, 22));
        jTextFieldMainPageFileName.setMinimumSize(new Dimension(230, 22));
        jTextFieldMainPageFileName.setPreferredSize(new Dimension(230, 22));
        jPanelMainPageFileName.add(jTextFieldMainPageFileName, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelFileNamesContent.add(jPanelMainPageFileName, gridBagConstraints);

        jPanelFolder.setLayout(new BoxLayout(jPanelFolder, BoxLayout.X_AXIS));

        jPanelFolder.setBorder(new TitledBorder(null, resBundle.getString("borderDestinationFolder"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jTextFieldDestFolder.setMaximumSize(new Dimension(306, 22));
        // null makes the minimum size be computed by the UI again.
        jTextFieldDestFolder.setMinimumSize(null);
        jTextFieldDestFolder.setPreferredSize(new Dimension(306, 22));
        jPanelFolder.add(jTextFieldDestFolder);

        jButtonChooseFolder.setText("...");
        jButtonChooseFolder.setMargin(new Insets(3, 3, 3, 3));
        jButtonChooseFolder.setMaximumSize(new Dimension(22, 22));
        jButtonChooseFolder.setMinimumSize(new Dimension(22, 22));
        jButtonChooseFolder.setPreferredSize(new Dimension(22, 22));
        jPanelFolder.add(jButtonChooseFolder);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelFileNamesContent.add(jPanelFolder, gridBagConstraints);

        jPanelFileNamesComments.setLayout(new BorderLayout());

        jLabelFileNamesComments.setForeground(new Color(0, 102, 102));
        jLabelFileNamesComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelFileNamesComments"));
        jPanelFileNamesComments.add(jLabelFileNamesComments, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelFileNamesContent.add(jPanelFileNamesComments, gridBagConstraints);

        jPanelFileNamesCommentsUp.setLayout(new BorderLayout());

        jLabelFileNamesCommentsUp.setForeground(new Color(0, 102, 102));
        jLabelFileNamesCommentsUp.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelFileNamesCommentsUp"));
        jPanelFileNamesCommentsUp.add(jLabelFileNamesCommentsUp, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 3, 0);
        jPanelFileNamesContent.add(jPanelFileNamesCommentsUp, gridBagConstraints);

        jPanelFileNames.add(jPanelFileNamesContent, BorderLayout.NORTH);

        // Tab 3, the one Run switches to when the folder or file name is missing.
        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title3"), jPanelFileNames);

        jPanelSettings.add(jTabbedPane, BorderLayout.CENTER);

        jPanelContent.add(jPanelSettings);

        jPanelProgress.setLayout(new BoxLayout(jPanelProgress, BoxLayout.X_AXIS));

        // The progress row is enabled only while a run is going, through setControlsEnabled.
        jLabelProgress.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelProgress"));
        jPanelProgress.add(jLabelProgress);

        jPanelProgress.add(jProgressBarProcess);

        jPanelContent.add(jPanelProgress);

        // The whole content scrolls when the panel is shorter than its preferred height.
        jScrollPane.setViewportView(jPanelContent);

        // Added after the content is complete.
        add(jScrollPane, BorderLayout.CENTER);

    }



    /**
     * Widgets read by commitFromGUI and written by updateGUI. They are created in initComponents,
     * and the listeners registered in init hold these same instances.
     */
    private JTextField jTextFieldDestFolder;
    private JTextField jTextFieldPageTitle;
    private JSpinner jSpinnerCellSpacing;
    private JSpinner jSpinnerCellPadding;
    private JSpinner jSpinnerThumbnailBorderWidth;
    private JSpinner jSpinnerBorderWidth;
    private JCheckBox jCheckBoxSeparateTitle;
    private JTextField jTextFieldMainPageFileName;

  private JCheckBox jCheckBoxWidthFront;
  private JSpinner jSpinnerCellWidth;
  private JTextField jTextFieldPrefixBack;
  private JSpinner jSpinnerJPGQualityBack;
  private JCheckBox jCheckBoxHeightFront;
  private JButton jButtonEditImageTitle;
  private JButton jButtonImageTitleOK;
  private JCheckBox jCheckBoxHeightBack;
  private JTextField jTextFieldPostfixBack;
  private JSpinner jSpinnerJPGQualityFront;
  private JSpinner jSpinnerHeightBack;
  private JSpinner jSpinnerWidthBack;
  private JCheckBox jCheckBoxBackImages;
  private JButton jButtonEditImageDescr;
  private JCheckBox jCheckBoxResizeBack;
  private JSlider jSliderJPGQualityFront;
  private JTextField jTextFieldPrefixFront;
  private JTextField jTextFieldImageDescr;
  private JTextField jTextFieldPostfixFront;
  /**
   * Enabled and disabled as a whole by BackImages.updateGUI together with everything inside it.
   */
  private JPanel jPanelJPGQualityBack;
  private JCheckBox jCheckBoxCellWidth;
  private JButton jButtonImageDescrOK;
  private JSpinner jSpinnerWidthFront;
  private JSlider jSliderJPGQualityBack;
  private JCheckBox jCheckBoxCropFront;
  private JCheckBox jCheckBoxWidthBack;
  private JCheckBox jCheckBoxUseSubFolderBack;

  private JLabel jLabelCellImageTitle;
  private JTextField jTextFieldSubFolderFront;
  private JTextField jTextFieldSubFolderBack;
  private JTextField jTextFieldImageTitle;
  private JLabel jLabelCellImageDescr;
  private JSpinner jSpinnerHeightFront;
  private JCheckBox jCheckBoxResizeFront;
  private JCheckBox jCheckBoxUseSubFolderFront;
  private JLabel jLabelJPGQualityBack;

    /**
     * Its maximum is set per run from DoThread.cnt, and it is reset to 0 whenever the controls
     * change state.
     */
    private JProgressBar jProgressBarProcess;
    private JLabel jLabelProgress;
    private JComboBox jComboBoxColor3;
    private JButton jButtonHtmlTemplate;
    private JComboBox jComboBoxColor4;
    private JComboBox jComboBoxColor1;
    private JButton jButtonColor4;
    private JComboBox jComboBoxColor2;
    /**
     * Item 0 holds the current style's name and later items the numbered presets.
     */
    private JComboBox jComboBoxStyle;
    private JButton jButtonChooseFolder;
    private JButton jButtonRun;
    private JButton jButtonColor5;
    private JButton jButtonColor6;
    private JButton jButtonColor3;
    private JComboBox jComboBoxColor6;
    private JComboBox jComboBoxColor5;
    private JButton jButtonColor1;
    private JButton jButtonColor2;
    private JButton jButtonLoadImages;
    private JPanel jPanelNamesBack;
    private JPanel jPanelHtmlTemplate;
    private JPanel jPanelFileNames;
    private JPanel jPanelSizes;
    private JLabel jLabelPrefixBack;
    private JPanel jPanelImageTitle;
    private JPanel jPanelJPGQualityFront;
    private JLabel jLabelSizesCommentsFront;
    private JLabel jLabelLow1;
    private JPanel jPanelLoadImages;
    private JPanel jPanelImageDescrControls;
    private JLabel jLabelFileNamesCommentsUp;
    private JLabel jLabelCellSpacing;
    private JPanel jPanel7;
    private JLabel jLabelGenerateBigImages;
    private JLabel jLabelColor3;
    private JLabel jLabelPostfixBack;
    private JLabel jLabelHigh1;
    private JLabel jLabelFileNamesComments;
    private JPanel jPanelStyle;
    private JLabel jLabelSizesComment;
    private JPanel jPanelMainPageFileName;
    private JPanel jPanelContent;
    private JPanel jPanelPageTitle;
    private JLabel jLabelLow;
    private JLabel jLabelColor5;
    private JLabel jLabel1;
    private JPanel jPanelImageDescrComments;
    private JPanel jPanelColors;
    private JPanel jPanel3;
    private JLabel jLabelBorderWidth;
    private JLabel jLabel2;
    private JPanel jPanelImageTitleComments;
    private JLabel jLabelMainPageFileNameWidthStrut;
    private JPanel jPanelNamesFront;
    private JPanel jPanel5;
    private JLabel jLabelPostfixFront;
    private JLabel jLabelColor4;
    private JPanel jPanelJpgQuality;
    private JPanel jPanelGeneral;
    private JLabel jLabelControlsComments;
    private JLabel jLabelTitle;
    private JLabel jLabelLoadImages;
    private JLabel jLabelJpgQualityComments;
    private JLabel jLabelStyle;
    private JLabel jLabelStyleWidthStrut;
    private JLabel jLabelNamesFrontWidthStrut;
    private JLabel jLabelSizesCommentUp;
    private JPanel jPanelSizesComment;
    private JLabel jLabelGeneralWidthStrut;
    private JPanel jPanelSettings;
    private JLabel jLabelNamesBackWidthStrut;
    private JPanel jPanelFileNamesContent;
    private JLabel jLabelColor6;
    private JLabel jLabelMainPageFileName;
    private JPanel jPanelSizesBack;
    private JPanel jPanel6;
    private JPanel jPanelImageTitleControls;
    private JLabel jLabelColor2;
    private JPanel jPanelProgress;
    private JPanel jPanelLayout;
    private JLabel jLabelHtmlTemplate;
    private JPanel jPanelSizesComment1;
    private JPanel jPanelSizesFront;
    private JPanel jPanelStyleContent;
    /**
     * Tabs in addTab order: jPanelGeneral, jPanelStyle, jPanelSizes and jPanelFileNames at indices
     * 0 to 3.
     */
    private JTabbedPane jTabbedPane;
    private JPanel jPanelSizesContent;
    private JLabel jLabelThumbnailBorderWidth;
    private JLabel jLabelJPGQualityFront;
    private JLabel jLabelColorsComments;
    private JLabel jLabelPrefixFront;
    private JPanel jPanelControls;
    private JLabel jLabelSizesContentWidthStrut;
    private JPanel jPanelFolder;
    private JLabel jLabelHigh;
    private JLabel jLabelSizesBackWidthStrut;
    private JPanel jPanelStyleChoose;
    private JLabel jLabelSizesFrontWidthStrut;
    private JPanel jPanelControlsButtons;
    private JLabel jLabelColor1;
    private JPanel jPanelFileNamesComments;
    private JPanel jPanelGeneralContent;
    private JLabel jLabelFileNamesContentWidthStrut;
    private JLabel jLabelCellPadding;
    private JPanel jPanelTitle;
    /**
     * Holds jPanelContent as its viewport view.
     */
    private JScrollPane jScrollPane;
    private JPanel jPanelFileNamesCommentsUp;
}
