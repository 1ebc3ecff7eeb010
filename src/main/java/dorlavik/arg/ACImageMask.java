/*
 * Edits a set of points placed on an image shown with a mask and a second, derived mask, and
 * stores those points as an XML string argument, with an optional list of semantic names that can
 * tag each point. The nested Selector finds suitable image, mask and points arguments in a
 * procedure's argument list and creates the component. bindArgComponent must run before the
 * component is usable: it attaches the owner, loads the current XML, listens for changes to the
 * image, mask, connectivity and model arguments, and once the owner UI is ready loads display
 * settings and turns on change events. Expanding the editor pulls the image and mask from the
 * owner, and alpha and color settings are written back as attributes of the owner XML.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorChooser;
import com.dorlavik.component.CImageParticlesSelector;
import com.dorlavik.component.CSlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import dorlavik.cell.Link;

public class ACImageMask
    extends    ACImageEditor
    implements ArgComponent,
               CSlider.ValueListener,
               CColorChooser.ValueListener,
               CImageParticlesSelector.ValueListener
{
    /**
     * Holds the localized label and tooltip texts read by the field initializers and jbInit;
     * ResourceBundle.getString throws if a key is absent, so each key used here must exist in the
     * bundle.
     */
    ResourceBundle resACImageMask = ResourceBundle.getBundle("dorlavik.arg.ACImageMask");

    private String name;
    private String caption;
    private String description;
    private String defaultValue;
    private String imageName;
    private String maskName;
    private String connName;
    private String modelName;
    private boolean hasSemantics = false;
    /**
     * Raw list of semantic names; it stays null unless the full constructor is called with
     * hasSemantics true, and it is filled from the parsed XML, from names typed into the combo box
     * editor, and emptied by the delete-semantics button.
     */
    private java.util.List semantics = null;

    /**
     * Stays false until the owner UI-ready listener has pushed all settings, so pointsChanged and
     * the delete-points button notify the owner only after setup and not while the stored value is
     * being loaded.
     */
    protected boolean fireChange = false;

    /**
     * Display defaults; loadConfiguration replaces them with values from the owner XML, falling
     * back to these when an attribute is missing.
     */
    private float imageAlpha = 1.f;
    /**
     * Index 0 belongs to the mask argument and index 1 to the second mask, which is persisted
     * under the "selection-" attribute names.
     */
    private float[] maskAlpha = {1.f, 1.f};
    private Color imageBgColor = Color.white;
    private Color[] maskColor = {new Color(0x00FF3300), Color.blue};

    /**
     * Slider ids; each is passed to its CSlider and comes back in sliderSetValue and
     * slidingFinished, which switch on it.
     */
    private static final int SLIDER_IMAGE_ALPHA = 0;
    private static final int SLIDER_MASK_0_ALPHA = 1;
    private static final int SLIDER_MASK_1_ALPHA = 2;
    /**
     * Color target ids passed to onExpandColor by the three expand toggles; COLOR_MASK_0 also
     * seeds the shared color chooser.
     */
    private static final int COLOR_IMAGE_BG = 0;
    private static final int COLOR_MASK_0 = 1;
    private static final int COLOR_MASK_1 = 2;

    /**
     * The first icon initializer fills the static acImageMaskClass through loadClass, and later
     * lookups reuse it to resolve the image resources.
     */
    private ImageIcon expandIcon =
        new ImageIcon((acImageMaskClass == null ?
                acImageMaskClass = loadClass("dorlavik.arg.ACImageMask") :
                acImageMaskClass)
                .getResource("/dorlavik/images/btnExpand.png"));
    private ImageIcon collapseIcon =
        new ImageIcon((acImageMaskClass == null ?
                acImageMaskClass = loadClass("dorlavik.arg.ACImageMask") :
                acImageMaskClass)
                .getResource("/dorlavik/images/btnCollapse.png"));

    JPanel jPanelEditorControls = new JPanel();
    JLabel jLabelPointCount = new JLabel(resACImageMask.getString("point_count"));
    JTextField jTextFieldPointCount = new JTextField();
    JButton jButtonDeletePoints = new JButton();

    JPanel jPanelImageControls = new JPanel();
    JLabel jLabelImageAlpha = new JLabel(resACImageMask.getString("image_alpha"));
    /**
     * Each alpha slider spans 0 to 1 and starts at the current field value.
     */
    CSlider sliderImageAlpha =
        new CSlider(0, SLIDER_IMAGE_ALPHA, 0.f, 1.f, imageAlpha, new Float(0.2f));
    JPanel  jPanelImageBgEdge = new JPanel();
    JPanel  jPanelImageBgColor = new JPanel();
    JToggleButton jToggleButtonExpandImgBg = new JToggleButton();

    JPanel jPanelMask0Controls = new JPanel();
    JLabel jLabelMask0Alpha = new JLabel(resACImageMask.getString("mask_0_alpha"));
    CSlider sliderMask0Alpha =
        new CSlider(0, SLIDER_MASK_0_ALPHA, 0.f, 1.f, maskAlpha[0], new Float(0.2f));
    JPanel  jPanelMask0Edge = new JPanel();
    JPanel  jPanelMask0Color = new JPanel();
    JToggleButton jToggleButtonExpandMask0 = new JToggleButton();

    JPanel jPanelMask1Controls = new JPanel();
    JLabel jLabelMask1Alpha = new JLabel(resACImageMask.getString("mask_1_alpha"));
    CSlider sliderMask1Alpha =
        new CSlider(0, SLIDER_MASK_1_ALPHA, 0.f, 1.f, maskAlpha[1], new Float(0.2f));
    JPanel  jPanelMask1Edge = new JPanel();
    JPanel  jPanelMask1Color = new JPanel();
    JToggleButton jToggleButtonExpandMask1 = new JToggleButton();

    /**
     * Gets its label, combo box and delete button only when hasSemantics is true; onExpand adds it
     * to the controls either way, so it is empty otherwise.
     */
    JPanel jPanelSemantics  = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
    JLabel jLabelSemantics  = new JLabel("semantics:");
    JComboBox jComboBoxSemantics = new JComboBox();
    JButton jButtonDeleteSemantics = new JButton();

    JPanel jPanelColorControls = new JPanel();
    /**
     * One chooser serves all three color targets; which one it edits is decided by the selected
     * expand toggle, not by the component id.
     */
    CColorChooser colorChooser = new CColorChooser(COLOR_MASK_0);

    /**
     * Sits at layer 0 of the image's layered pane (see jInit) and is sized to the scaled image, so
     * its background color shows behind the image when the image alpha is below 1.
     */
    JPanel jPanelImgBg = new JPanel();












    /**
     * Copies the connectivity or particle-model argument into the selector; a null value is
     * fetched from the owner, a Link is resolved through the owner, and only Integer values are
     * applied. The second mask is rebuilt only when rebuild is true and the value actually
     * changed; for example if connectivity is 4 and the argument becomes 8, it is rebuilt, while
     * another 4 leaves it alone. A null name, such as a connName never found by the Selector,
     * returns at once.
     */
    private void setParameter(String paramName, Object paramValue, boolean rebuild) {
        if(owner == null ||
           paramName == null ||
           cImage == null)
            return;
        if(paramValue == null) paramValue = owner.getArgValue(paramName);
        if(paramValue == null) return;
        // A name that matches neither argument gives -1 here and newValue also stays -1, so
        // nothing is assigned or rebuilt.
        int lastValue = paramName.equals(connName) ? ((CImageParticlesSelector)cImage).connectivity :
                        (paramName.equals(modelName) ? ((CImageParticlesSelector)cImage).particleModel :
                         -1
                        );
        if(paramValue instanceof Link)
            paramValue = owner.toObject(paramValue);
        if(paramValue instanceof Integer) {
            int newValue = -1;
            if(paramName.equals(connName))
                newValue = ((CImageParticlesSelector)cImage).connectivity = ((Integer)paramValue).intValue();
            else if(paramName.equals(modelName))
                newValue = ((CImageParticlesSelector)cImage).particleModel = ((Integer)paramValue).intValue();

            if(newValue != lastValue && rebuild)
                ((CImageParticlesSelector)cImage).buildSecondMask(true, true);
        }
    }

    /**
     * Builds a space-padded ' name="#…" ' attribute: the alpha byte is masked off before
     * ATools.toSHex formats the RGB part, so Color.blue contributes only 0x0000FF.
     */
    private String colorAttr(String attrName, Color color) {
        return new StringBuffer()
            .append(' ').append(attrName).append("=\"#")
            .append(ATools.toSHex(color.getRGB() & 0x00FFFFFF))
            .append("\" ")
            .toString();
    }

    /**
     * Parses a color written as "#RRGGBB", "0x…" or a decimal number; a leading "#" is turned into
     * "0x" so Long.decode accepts it, and the alpha byte is forced to opaque. For example
     * "#0000FF" becomes "0x0000FF", decodes to 255 and yields opaque blue; empty, null or
     * unparsable text returns defColor.
     */
    private Color getColor(String value, Color defColor) {
        if(value == null || value.length() == 0) return defColor;
        if(value.startsWith("#"))
            value = new StringBuffer()
                .append("0x")
                .append(value.substring(1))
                .toString();
        Color result = null;
        try {result = new Color(Long.decode(value).intValue() | 0xFF000000);} catch(Throwable t) {}
        return result == null ? defColor : result;
    }

    /**
     * Writes an image-points document: a semantics block listing each String entry of the
     * component's list, then one point element per selector point. With pointCount 2, pointXY
     * starting 10,20,30,40 and point semantics [null, "a"], it writes <point x="10" y="20"/> then
     * <point x="30" y="40" semantic="a" />. Names pass through AStrings.ctrlsToXml before being
     * placed in attributes.
     */
    private String getPointsXml() {
        StringBuffer result = new StringBuffer("<?xml version=\"1.0\"?>\n<image-points>\n");

        if(semantics != null && !semantics.isEmpty()) {
            result.append("<semantics>");
            for(int i = 0; i < semantics.size(); i++) {
                Object item = semantics.get(i);
                if(item instanceof String)
                    result.append("\n  <semantic name=\"")
                          .append(AStrings.ctrlsToXml((String)item, true))
                          .append("\" />");
            }
            result.append("\n</semantics>\n");
        }

        result.append("<points>");

        // Coordinates are interleaved x,y pairs and only the first pointCount pairs are read.
        int[] points = ((CImageParticlesSelector)cImage).pointXY;
        int pointCount = ((CImageParticlesSelector)cImage).pointCount;
        java.util.List pntSemantics = ((CImageParticlesSelector)cImage).semantics;
        if(points != null && pointCount > 0)
            for(int i = 0; i < pointCount; i++) {
                result.append("\n  <point x=\"").append(points[i * 2]).append("\" y=\"").append(points[i * 2 + 1]).append("\"");
                // The point semantics list must hold an entry for every point index; an entry that
                // is not a String, such as null, writes the point without a semantic attribute.
                Object semantic = pntSemantics.get(i);
                if(semantic instanceof String) result.append(" semantic=\"")
                                                      .append(AStrings.ctrlsToXml((String)semantic, true))
                                                      .append("\" />");
                else                           result.append("/>");
            }
        result.append("\n</points>\n</image-points>");

        return result.toString();

    }

    /**
     * Reads an image-points document and appends to the current state: semantic names go into the
     * semantics list and each valid point goes to the selector through addPoint, with nothing
     * cleared first. Returns true only when a points element with non-empty text and point
     * children was processed; any exception is swallowed and gives false, while points and names
     * added before it stay in place.
     */
    private boolean assignPointsXml(String xml) {
        boolean result = false;
        try {
            AStrings.Tag[] tags = AStrings.Tag.parseTags(xml, "image-points");
            if(tags == null || tags.length == 0) return result;

            AStrings.Tag[] stags = tags[0].allTags("semantics");
            if(stags != null && stags.length > 0) stags = stags[0].allTags("semantic");
            if(stags != null && stags.length > 0)
                for(int i = 0; i < stags.length; i++) {
                    // Names that are missing or empty are skipped.
                    String name = stags[i].attr("name");
                    if(name != null && name.length() > 0) semantics.add(name);
                }

            AStrings.Tag[] ptags = tags[0].allTags("points");
            if(ptags == null || ptags.length == 0) return result;

            // Returns false when the points element's text is null or empty, before its point
            // children are looked at.
            String points = ptags[0].text;
            if(points == null || points.length() == 0) return result;

            ptags = ptags[0].allTags("point");
            if(ptags == null || ptags.length == 0) return result;

            for(int i = 0; i < ptags.length; i++) {
                int x = -1;
                int y = -1;
                String semantic = null;
                // If x or y is missing or not a number its value stays -1 and the point is dropped
                // below; the semantic is read only after both coordinates parse.
                try {
                    x = Integer.parseInt(ptags[i].attr("x"));
                    y = Integer.parseInt(ptags[i].attr("y"));
                    semantic = ptags[i].attr("semantic");
                } catch(Throwable t) {}
                // Points with a negative coordinate are skipped, so -1 works as the marker for a
                // failed parse.
                if(x >= 0 && y >= 0) ((CImageParticlesSelector)cImage).addPoint(x, y, semantic);
            }
            result = true;
        } catch(Throwable e) {}
        return result;
    }









    // ArgComponent implementation

    public String getArgComponentName() {return name;}
    /**
     * The caption is the one the Selector copied from the points argument.
     */
    public String getArgComponentCaption() {return caption;}

    /**
     * Answers only for this component's own argument name and returns null for any other name.
     */
    public Object getArgComponentValue(String name) {
        return
            this.name.equals(name) ?
                getPointsXml() :
                null;
    }

    /**
     * A Link is resolved through the owner, or becomes null when no owner is bound yet; only
     * String values are parsed, everything else is ignored.
     */
    public void setArgComponentValue(String name, Object value) {
        if(value instanceof Link)
            value = owner != null ?
                    owner.toObject((Link)value) :
                    null;
        if(value instanceof String) assignPointsXml((String)value);
    }

    /**
     * The order matters: the owner is stored and handed to the selector before the current value
     * is loaded, and the bind event is fired before the listeners are added. A null owner leaves
     * the component unbound.
     */
    public void bindArgComponent(ArgOwner argOwner) {
        if(argOwner == null) return;
        owner = argOwner;
        ((CImageParticlesSelector)cImage).setArgOwner(argOwner);
        
        // Loading the value here also fills the semantics list, which the UI-ready listener below
        // copies into the combo box.
        Object argValue = owner.getArgValue(name);
        setArgComponentValue(name, argValue);
        owner.fireArgBinded(new ArgEvent(this, name, argValue));
        
        owner.addArgListener(
            new ArgListenerHelper() {
                 public void argChanged(ArgEvent e) {
                     // Argument changes are ignored while the editor is collapsed; onExpand reads
                     // the image, mask and parameters again on expanding, so nothing missed here
                     // is lost.
                     if(!jToggleButtonExpand.isSelected()) return;
                     for(int i = 0; i < e.args.length; i++) {
                         // Image and mask updates are acted on only when the new value is a Link;
                         // other values for those names are ignored.
                         if(e.args[i].name.equals(imageName) &&
                            e.args[i].value instanceof Link) {
                             setImage(getArgImage(imageName), false);
                             // The background panel is resized so it keeps matching the newly
                             // scaled image.
                             jPanelImgBg.setSize(cImage.scaledWidth, cImage.scaledHeight);
                         }
                         else if(e.args[i].name.equals(maskName) &&
                            e.args[i].value instanceof Link) {
                             ((CImageParticlesSelector)cImage).setMask(0, getArgImage(maskName));
                             ((CImageParticlesSelector)cImage).setMask(1, null);
                             // A new base mask invalidates the second mask, which is cleared above
                             // and rebuilt here only when points exist.
                             if(((CImageParticlesSelector)cImage).pointCount > 0)
                                 ((CImageParticlesSelector)cImage).buildSecondMask(false, true);
                         }
                         else if(e.args[i].name.equals(connName))
                             setParameter(connName, e.args[i].value, true);
                         else if(e.args[i].name.equals(modelName))
                             setParameter(modelName, e.args[i].value, true);
                     }
                 }
        } );

        // Runs once the owner's UI is ready: loads the display settings from the owner XML and
        // pushes them to the swatches, the background panel, the selector and the sliders, so
        // every display of a setting agrees with the stored value.
        owner.addArgOwnerUIReadyListener(
            new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     loadConfiguration(getOwnerXml(), null);
                     CImageParticlesSelector cSelector = (CImageParticlesSelector)cImage;
                     jPanelImgBg.setBackground(imageBgColor);
                     jPanelImageBgColor.setBackground(imageBgColor);
                     jPanelMask0Color.setBackground(maskColor[0]);
                     jPanelMask1Color.setBackground(maskColor[1]);
                     cSelector.setMaskColor(0, maskColor[0], false);
                     cSelector.setMaskColor(1, maskColor[1], false);
                     sliderImageAlpha.setSliderValue(imageAlpha);
                     sliderMask0Alpha.setSliderValue(maskAlpha[0]);
                     sliderMask1Alpha.setSliderValue(maskAlpha[1]);
                     cImage.setImageAlpha(imageAlpha);
                     cSelector.setMaskAlpha(0, maskAlpha[0], false);
                     cSelector.setMaskAlpha(1, maskAlpha[1], false);
                     // The semantics list already holds the names parsed by setArgComponentValue
                     // during binding, so they are copied into the combo box here.
                     if(hasSemantics && semantics != null) {
                         for(int i = 0; i < semantics.size(); i++)
                             jComboBoxSemantics.addItem(semantics.get(i));
                         Dimension dim = jComboBoxSemantics.getPreferredSize();
                         // Gives the combo box a minimum width of 125 pixels so short or missing
                         // names leave room for typing.
                         jComboBoxSemantics.setPreferredSize(new Dimension(Math.max(dim.width, 125), dim.height));
                     }
                     // Set last so none of the setup steps above reaches the owner as a change
                     // event.
                     fireChange = true;
                 }
        } );
    }

    /**
     * Requires bindArgComponent to have run, since owner is dereferenced directly; it writes the
     * XML built by getPointsXml as the argument value.
     */
    public void apply() {
        owner.setArgValue(name, getArgComponentValue(name));
    }


    // CSlider.ValueListener implementation

    public void sliderSetValue(int Id, float value) {
        // Only stores the value while the slider moves; the image and the owner XML are updated in
        // slidingFinished, once sliding ends.
        switch(Id){
            case SLIDER_IMAGE_ALPHA:
                imageAlpha = value; break;
            case SLIDER_MASK_0_ALPHA:
                maskAlpha[0] = value; break;
            case SLIDER_MASK_1_ALPHA:
                maskAlpha[1] = value; break;
        }
    }

    /**
     * Applies the stored alpha and persists it under the attribute name that loadConfiguration
     * reads back; index 0 maps to "mask-alpha" and index 1 to "selection-alpha", so the two
     * methods must stay in step.
     */
    public void slidingFinished(int Id){
        switch(Id){
            case SLIDER_IMAGE_ALPHA:
                cImage.setImageAlpha(imageAlpha);
                XmlTools.setFloatAttr(getOwnerXml(), "image-alpha", imageAlpha);
                break;
            case SLIDER_MASK_0_ALPHA:
                ((CImageParticlesSelector)cImage).setMaskAlpha(0, maskAlpha[0], true);
                XmlTools.setFloatAttr(getOwnerXml(), "mask-alpha", maskAlpha[0]);
                break;
            case SLIDER_MASK_1_ALPHA:
                ((CImageParticlesSelector)cImage).setMaskAlpha(1, maskAlpha[1], true);
                XmlTools.setFloatAttr(getOwnerXml(), "selection-alpha", maskAlpha[1]);
                break;
        }
    }


    // CColorChooser.ValueListener implementation

    public void colorChanged(int componentId, CColor value) {
        // Live preview only: the swatch of the target chosen by the selected toggle shows the new
        // color, while the image itself changes in colorChangeFinished. onExpandColor deselects
        // the other two toggles, so at most one branch can match.
        if(jToggleButtonExpandImgBg.isSelected()) {
            imageBgColor = value.getRGBColor();
            jPanelImageBgColor.setBackground(imageBgColor);
        }
        else if(jToggleButtonExpandMask0.isSelected()) {
            maskColor[0] = value.getRGBColor();
            jPanelMask0Color.setBackground(maskColor[0]);
        }
        else if(jToggleButtonExpandMask1.isSelected()) {
            maskColor[1] = value.getRGBColor();
            jPanelMask1Color.setBackground(maskColor[1]);
        }
    }

    /**
     * Applies the previewed color to the image background or selector mask and writes it to the
     * owner XML under the name loadConfiguration reads.
     */
    public void colorChangeFinished(int componentId) {

        if(jToggleButtonExpandImgBg.isSelected()) {
            jPanelImgBg.setBackground(imageBgColor);
            XmlTools.setColorAttr(getOwnerXml(), "image-background", imageBgColor);
        }
        else if(jToggleButtonExpandMask0.isSelected()) {
            ((CImageParticlesSelector)cImage).setMaskColor(0, maskColor[0], true);
            XmlTools.setColorAttr(getOwnerXml(), "mask-color", maskColor[0]);
        }
        else if(jToggleButtonExpandMask1.isSelected()) {
            ((CImageParticlesSelector)cImage).setMaskColor(1, maskColor[1], true);
            XmlTools.setColorAttr(getOwnerXml(), "selection-color", maskColor[1]);
        }
    }


    // CImageParticlesSelector.ValueListener implementation

    public String getSemantic() {
        // Returns the text currently in the combo box editor, which may be a name typed but not
        // yet confirmed with Enter; null when semantics are disabled.
        return hasSemantics ? jComboBoxSemantics.getEditor().getItem().toString() : null;
    }

    /**
     * Called by the selector; the xy and semantics arguments are not used, the count field is
     * refreshed and the owner gets a fresh XML value once fireChange is on.
     */
    public void pointsChanged(int count, int[] xy, java.util.List semantics) {
        jTextFieldPointCount.setText(""+ count);
        if(owner != null && fireChange) owner.fireArgChanged(new ArgEvent(this, name, getArgComponentValue(name)));
    }







    /**
     * The no-argument constructor builds the widgets first, then the names are stored; a null
     * default value is kept as an empty string.
     */
    public ACImageMask(
            String name, String caption, String description,
            String defaultValue, String imageName, String maskName,
            String connName, String modelName, boolean hasSemantics) {
        this();
        this.name = name;
        this.defaultValue = defaultValue == null ? "" : defaultValue;
        this.caption = caption;
        this.description = description;
        this.imageName = imageName;
        this.maskName = maskName;
        this.connName = connName;
        this.modelName = modelName;
        this.hasSemantics = hasSemantics;
        // Only a component with semantics gets a list and a filled semantics row; without it the
        // list stays null.
        if(hasSemantics) {
            semantics = new ArrayList();
            jPanelSemantics.add(jLabelSemantics,  null);
            jPanelSemantics.add(jComboBoxSemantics, null);
            jPanelSemantics.add(jButtonDeleteSemantics, null);
        }

    }

    /**
     * Builds the widgets in jbInit and then wires the image selector and listeners in jInit; an
     * exception from either is printed and construction continues.
     */
    public ACImageMask() {
        try {
            jbInit();
            jInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void jbInit() {
        // The superclass builds its part of the layout first.
        super.jbInit();

        jPanelEditorControls.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        jPanelEditorControls.add(jLabelPointCount,    null);
        jPanelEditorControls.add(jTextFieldPointCount,    null);
        jPanelEditorControls.add(jButtonDeletePoints,  null);

        jPanelImageControls.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        jPanelImageControls.add(jPanelImageBgEdge,  null);
        jPanelImageControls.add(jToggleButtonExpandImgBg,  null);
        jPanelImageControls.add(jLabelImageAlpha,  null);
        jPanelImageControls.add(sliderImageAlpha, null);

        jPanelMask0Controls.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        jPanelMask0Controls.add(jPanelMask0Edge,  null);
        jPanelMask0Controls.add(jToggleButtonExpandMask0,  null);
        jPanelMask0Controls.add(jLabelMask0Alpha,  null);
        jPanelMask0Controls.add(sliderMask0Alpha, null);

        jPanelMask1Controls.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        jPanelMask1Controls.add(jPanelMask1Edge,  null);
        jPanelMask1Controls.add(jToggleButtonExpandMask1,  null);
        jPanelMask1Controls.add(jLabelMask1Alpha,  null);
        jPanelMask1Controls.add(sliderMask1Alpha, null);

        // Editable so new semantic names can be typed; the editor's action listener below adds
        // them on Enter.
        jComboBoxSemantics.setEditable(true);

        jButtonDeleteSemantics.setMargin(new Insets(0, 2, 0, 2));
        jButtonDeleteSemantics.setIcon(new ImageIcon((acImageMaskClass == null ?
                acImageMaskClass = loadClass("dorlavik.arg.ACImageMask") :
                acImageMaskClass)
                .getResource("/dorlavik/images/btnDeleteAll.png")));
        // Matches the button height to the combo box so the semantics row lines up.
        jButtonDeleteSemantics.setPreferredSize(new Dimension(jButtonDeleteSemantics.getPreferredSize().width, jComboBoxSemantics.getPreferredSize().height));
        // Deletes every semantic name from the list and the combo box; the semantics stored on
        // existing points are left as they are.
        jButtonDeleteSemantics.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 semantics.clear();
                 // Removes items from the last index down so each remaining index stays valid
                 // during the loop.
                 for(int i = jComboBoxSemantics.getItemCount() - 1; i >= 0; i--)
                     jComboBoxSemantics.removeItemAt(i);
             }
         });

        jPanelColorControls.setLayout(new BorderLayout(1, 1));
        jPanelColorControls.add(colorChooser, BorderLayout.EAST);

        jPanelImageBgEdge.setLayout(new BorderLayout(0, 0));
        jPanelImageBgEdge.add(jPanelImageBgColor, BorderLayout.CENTER);

        jPanelMask0Edge.setLayout(new BorderLayout(0, 0));
        jPanelMask0Edge.add(jPanelMask0Color, BorderLayout.CENTER);

        jPanelMask1Edge.setLayout(new BorderLayout(0, 0));
        jPanelMask1Edge.add(jPanelMask1Color, BorderLayout.CENTER);

        // Row height is the label height but at least 25 pixels, and it is shared by labels, text
        // field, sliders and square buttons.
        int prefH = AArrays.max(new int[] {jLabelImageAlpha.getPreferredSize().height, 25});

        jLabelPointCount.setPreferredSize(new Dimension(jLabelPointCount.getPreferredSize().width, prefH));

        jTextFieldPointCount.setColumns(8);
        jTextFieldPointCount.setEditable(false);
        jTextFieldPointCount.setText("0");
        jTextFieldPointCount.setPreferredSize(new Dimension(jTextFieldPointCount.getPreferredSize().width, prefH));

        jButtonDeletePoints.setMargin(new Insets(0, 2, 0, 2));
        jButtonDeletePoints.setIcon(new ImageIcon((acImageMaskClass == null ?
                acImageMaskClass = loadClass("dorlavik.arg.ACImageMask") :
                acImageMaskClass)
                .getResource("/dorlavik/images/btnDeleteAll.png")));
        jButtonDeletePoints.setToolTipText(resACImageMask.getString("btn_remove_all_tt"));
        // Sized to the combo box height rather than prefH, like the semantics delete button.
        jButtonDeletePoints.setPreferredSize(new Dimension(jButtonDeletePoints.getPreferredSize().width, jComboBoxSemantics.getPreferredSize().height));

        Dimension sldDim = new Dimension(128, prefH);
        sliderImageAlpha.setPreferredSize(sldDim);
        sliderMask0Alpha.setPreferredSize(sldDim);
        sliderMask1Alpha.setPreferredSize(sldDim);

        // All three alpha labels get the widest label's width so the sliders in their rows line
        // up.
        Dimension lblDim = new Dimension(AArrays.max(new int[] {
            jLabelImageAlpha.getPreferredSize().width,
            jLabelMask0Alpha.getPreferredSize().width,
            jLabelMask1Alpha.getPreferredSize().width
        } ), prefH);
        jLabelImageAlpha.setPreferredSize(lblDim);
        jLabelMask0Alpha.setPreferredSize(lblDim);
        jLabelMask1Alpha.setPreferredSize(lblDim);
        jLabelImageAlpha.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelMask0Alpha.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelMask1Alpha.setHorizontalAlignment(SwingConstants.RIGHT);

        // Clears all points by resetting the selector's count and point semantics directly,
        // rebuilds the second mask, shows zero and notifies the owner once fireChange is on.
        jButtonDeletePoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CImageParticlesSelector cSelector = (CImageParticlesSelector)cImage;
                cSelector.pointCount = 0;
                if(cSelector.semantics != null) cSelector.semantics.clear();
                cSelector.buildSecondMask(true, true);
                jTextFieldPointCount.setText("0");
                if(owner != null && fireChange) owner.fireArgChanged(new ArgEvent(ACImageMask.this, name, getArgComponentValue(name)));
            }
        });

        // Square size used for the color swatches and their expand toggles.
        Dimension btnDim = new Dimension(prefH, prefH);

        jPanelImageBgEdge.setPreferredSize(btnDim);
        jPanelImageBgEdge.setBorder(BorderFactory.createEtchedBorder());

        jToggleButtonExpandImgBg.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonExpandImgBg.setPreferredSize(btnDim);
        jToggleButtonExpandImgBg.setIcon(expandIcon);
        jToggleButtonExpandImgBg.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 onExpandColor(COLOR_IMAGE_BG);
             }
        });

        jPanelMask0Edge.setPreferredSize(btnDim);
        jPanelMask0Edge.setBorder(BorderFactory.createEtchedBorder());

        jToggleButtonExpandMask0.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonExpandMask0.setPreferredSize(btnDim);
        jToggleButtonExpandMask0.setIcon(expandIcon);
        jToggleButtonExpandMask0.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 onExpandColor(COLOR_MASK_0);
             }
        });

        jPanelMask1Edge.setPreferredSize(btnDim);
        jPanelMask1Edge.setBorder(BorderFactory.createEtchedBorder());

        jToggleButtonExpandMask1.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonExpandMask1.setPreferredSize(btnDim);
        jToggleButtonExpandMask1.setIcon(expandIcon);
        jToggleButtonExpandMask1.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 onExpandColor(COLOR_MASK_1);
             }
        });

        // Enter in the combo editor adds the typed name to both the list and the combo box; empty
        // text is ignored, a name typed twice is added twice, and the text is kept and selected so
        // the next typing replaces it.
        jComboBoxSemantics.getEditor().addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 String semantic = e.getActionCommand();
                 if(semantic.length() == 0) return;
                 semantics.add(semantic);
                 jComboBoxSemantics.addItem(semantic);
                 jComboBoxSemantics.getEditor().setItem(semantic);
                 jComboBoxSemantics.getEditor().selectAll();
             }
        });

    }

    /**
     * Runs after jbInit; the superclass part is set up first, and the image component is then
     * replaced by a particle selector.
     */
    protected void jInit() {

        super.jInit();

        // Every cast of cImage to CImageParticlesSelector in this class depends on this
        // assignment.
        cImage = new CImageParticlesSelector(1, 2, 3);
        // Layer 0 puts the background panel underneath the selector's other layers.
        cImage.jLayeredPane.add(jPanelImgBg, new Integer(0));
        jPanelImgBg.setBackground(imageBgColor);
        ((CImageParticlesSelector)cImage).setMaskColor(0, maskColor[0], false);
        ((CImageParticlesSelector)cImage).setMaskColor(1, maskColor[1], false);
        ((CImageParticlesSelector)cImage).setValueListener(this);

        // The swatches start with the same default colors as the image.
        jPanelImageBgColor.setBackground(imageBgColor);
        jPanelMask0Color.setBackground(maskColor[0]);
        jPanelMask1Color.setBackground(maskColor[1]);

        sliderImageAlpha.LeftMargin = 2;
        sliderImageAlpha.RightMargin = 4;
        // This component receives each slider's values and sorts them by slider id.
        sliderImageAlpha.addValueListener(this);

        sliderMask0Alpha.LeftMargin = 2;
        sliderMask0Alpha.RightMargin = 4;
        sliderMask0Alpha.addValueListener(this);

        sliderMask1Alpha.LeftMargin = 2;
        sliderMask1Alpha.RightMargin = 4;
        sliderMask1Alpha.addValueListener(this);

        colorChooser.addValueListener(this);

        // Recomputes the maximum height after all rows are built.
        ArgTools.setMaxHeight(this);
        
    }


    /**
     * Reads the display settings, keeping the current values for missing attributes; the attribute
     * names match those written by slidingFinished and colorChangeFinished.
     */
    protected void loadConfiguration(Element xml, Dimension imageSize) {
        super.loadConfiguration(xml, imageSize);
        imageAlpha = XmlTools.getFloatAttr(xml, "image-alpha", imageAlpha);
        maskAlpha[0] = XmlTools.getFloatAttr(xml, "mask-alpha", maskAlpha[0]);
        maskAlpha[1] = XmlTools.getFloatAttr(xml, "selection-alpha", maskAlpha[1]);
        imageBgColor = XmlTools.getColorAttr(xml, "image-background", imageBgColor);
        maskColor[0] = XmlTools.getColorAttr(xml, "mask-color", maskColor[0]);
        maskColor[1] = XmlTools.getColorAttr(xml, "selection-color", maskColor[1]);
    }

    /**
     * On expanding it reads the connectivity and model without rebuilding, loads image and mask,
     * rebuilds the second mask only when points exist and adds the control rows; collapsing
     * removes every row, including the color row, and resets the three color toggles.
     */
    protected void onExpand(boolean expanded) {
        if(expanded) {
            CImageParticlesSelector cSelector = (CImageParticlesSelector)cImage;
            setParameter(connName, null, false);
            setParameter(modelName, null, false);
            AImage image = getArgImage(imageName);
            AImage mask = getArgImage(maskName);
            // Without both an image and a mask nothing is shown and the method returns before
            // super.onExpand(true) runs.
            if(image == null || mask == null) return;
            setImage(image, false);
            cSelector.setMask(0, mask);
            jPanelImgBg.setSize(cImage.scaledWidth, cImage.scaledHeight);
            if(cSelector.pointCount > 0)
                cSelector.buildSecondMask(false, false);
            jTextFieldPointCount.setText("" + cSelector.pointCount);
            boxControls.add(jPanelEditorControls,  null);
            boxControls.add(jPanelSemantics, null);
            boxControls.add(jPanelImageControls,  null);
            boxControls.add(jPanelMask0Controls,  null);
            boxControls.add(jPanelMask1Controls,  null);
        }
        else {
            boxControls.remove(jPanelEditorControls);
            boxControls.remove(jPanelSemantics);
            boxControls.remove(jPanelImageControls);
            boxControls.remove(jPanelMask0Controls);
            boxControls.remove(jPanelMask1Controls);
            boxControls.remove(jPanelColorControls);
            jToggleButtonExpandImgBg.setSelected(false);
            jToggleButtonExpandImgBg.setIcon(expandIcon);
            jToggleButtonExpandMask0.setSelected(false);
            jToggleButtonExpandMask0.setIcon(expandIcon);
            jToggleButtonExpandMask1.setSelected(false);
            jToggleButtonExpandMask1.setIcon(expandIcon);
        }
        // The superclass handles its own expand or collapse after these panels are added or
        // removed.
        super.onExpand(expanded);
    }

    protected void onChangeScale(int scaleIndex) {
        super.onChangeScale(scaleIndex);
        // Keeps the background panel matching the image size at the new scale.
        jPanelImgBg.setBounds(0, 0, cImage.scaledWidth, cImage.scaledHeight);
    }

    /**
     * btn[0] is the toggle that was clicked and the other two are its rivals. Selecting a toggle
     * loads its color into the chooser, deselects the rivals and adds the color row only if none
     * of them was open. For example, clicking the mask toggle while the background toggle is open
     * swaps the selection and icons and returns early, because the color row stays in place and no
     * relayout is needed; deselecting removes the row and relayouts.
     */
    private void onExpandColor(int index) {
        Color color = null;
        JToggleButton[] btn = {null, null, null};
        switch(index) {
            case COLOR_IMAGE_BG: {
                btn[0] = jToggleButtonExpandImgBg;
                btn[1] = jToggleButtonExpandMask0;
                btn[2] = jToggleButtonExpandMask1;
                color = imageBgColor; break;
            }
            case COLOR_MASK_0: {
                btn[0] = jToggleButtonExpandMask0;
                btn[1] = jToggleButtonExpandMask1;
                btn[2] = jToggleButtonExpandImgBg;
                color = maskColor[0]; break;
            }
            case COLOR_MASK_1: {
                btn[0] = jToggleButtonExpandMask1;
                btn[1] = jToggleButtonExpandImgBg;
                btn[2] = jToggleButtonExpandMask0;
                color = maskColor[1]; break;
            }
            default: return;
        }
        boolean expand = btn[0].isSelected();
        boolean expanded = btn[1].isSelected() || btn[2].isSelected();
        if(expand) {
            colorChooser.setColor(new CColor(color));
            btn[1].setSelected(false);
            btn[1].setIcon(expandIcon);
            btn[2].setSelected(false);
            btn[2].setIcon(expandIcon);
            if(!expanded) boxControls.add(jPanelColorControls,  null);
        }
        else
            boxControls.remove(jPanelColorControls);
        btn[0].setIcon(expand ? collapseIcon : expandIcon);
        // Layout and repaint are needed only when the color row was added or removed.
        if(expand && expanded) return;
        ArgTools.setMaxHeight(this);
        if(owner != null)
            owner.repaint();
    }

    /**
     * Shared Class object used to look up the image resources; the first instance fills it on
     * demand.
     */
    static Class acImageMaskClass;

    /**
     * Turns a missing class into NoClassDefFoundError so it can be called from field initializers.
     */
    static Class loadClass(String className) {
        try { return Class.forName(className); }
        catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }








    /**
     * Works in two phases: a prototype's selectArgs with a list scans the argument list and adds a
     * configured Selector holding argument indices, then that instance's selectArgs with a set
     * claims the points argument and copies the names, and newComponent builds an ACImageMask from
     * them.
     */
    public static class Selector
        extends ArgSelector
    {
        private int imgIndex = -1;
        private int maskIndex = -1;
        private int connIndex = -1;
        private int modelIndex = -1;
        private int xmlIndex = -1;
        private int semIndex = -1;

        private String name;
        private String caption;
        private String description;
        private String defaultValue;
        private String imageName;
        private String maskName;
        private String connName;
        private String modelName;
        private boolean hasSemantics = false;

        public Selector() {}

        public Selector(int imgIndex, int maskIndex, int connIndex, int modelIndex, int xmlIndex, boolean hasSemantics) {
            super();
            this.comparableValue = 0x01000002;
            // The sort order follows the index of the points argument.
            this.comparableOrder = xmlIndex;
            this.imgIndex = imgIndex;
            this.maskIndex = maskIndex;
            this.connIndex = connIndex;
            this.modelIndex = modelIndex;
            this.xmlIndex = xmlIndex;
            this.hasSemantics = hasSemantics;
        }

        /**
         * Matches arguments by type and category; when several arguments match the same role, the
         * last one wins. Image, mask and points arguments are required, connectivity and particle
         * model are optional, and the semantics argument only sets the hasSemantics flag. Returns
         * 1 when a Selector was added, otherwise 0.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, java.util.List selectors) {
            int imgIdx = -1;
            int maskIdx = -1;
            int connIdx = -1;
            int modelIdx = -1;
            int xmlIdx = -1;
            int semIdx = -1;
            for(int i = 0; i < args.length; i++) {
                int type = ASysType.fromName(args[i].className);
                // Image arguments are recognized by a class name ending in AImage; one argument
                // can fill both the image and the mask role if its categories include both.
                if(args[i].className != null && args[i].className.endsWith("AImage")) {
                    if(args[i].categoryContains("image")) imgIdx = i;
                    if(args[i].categoryContains("mask")) maskIdx = i;
                }
                else if(type == ASysType.INT) {
                    if(args[i].categoryContains("connectivity")) connIdx = i;
                    if(args[i].categoryContains("particle-model")) modelIdx = i;
                }
                else if(type == ASysType.STRING) {
                    if(args[i].categoryContains("image-points")) xmlIdx = i;
                    if(args[i].categoryContains("image-points-semantics")) semIdx = i;
                }
            }
            // A missing connectivity or model index stays -1, and selectArgs with a set then
            // leaves the matching name null.
            if(imgIdx >= 0 && maskIdx >= 0 && xmlIdx >= 0) {
                selectors.add(new Selector(imgIdx, maskIdx, connIdx, modelIdx, xmlIdx, semIdx >= 0));
                return 1;
            }
            return 0;
        }

        /**
         * Claims the points argument in the shared set so no other selector can take it; returns 0
         * when this selector lacks required indices or the argument was already claimed.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
            if(imgIndex >= 0 && maskIndex >= 0 && xmlIndex >= 0 && !selected.contains(args[xmlIndex])) {
                selected.add(args[xmlIndex]);
                name = args[xmlIndex].name;
                caption = args[xmlIndex].caption;
                description = args[xmlIndex].description;
                defaultValue = args[xmlIndex].defaultValue;
                imageName = args[imgIndex].name;
                maskName = args[maskIndex].name;
                if(connIndex >= 0) connName = args[connIndex].name;
                if(modelIndex >= 0) modelName = args[modelIndex].name;
                return 1;
            }
            return 0;
        }

        /**
         * Uses the names copied in the claiming phase, so it must be called after that phase.
         */
        public JComponent newComponent() {
            return new ACImageMask(
                    name, caption, description, defaultValue, imageName, maskName, connName, modelName, hasSemantics);
        }

    }

}
