/*
 * Provides a Swing editor for a pattern argument: a caption, a text field that holds either
 * pattern text or a link written with a leading '=', and an expand toggle that shows eight shape
 * toggle buttons and a column of sliders for the current shape's sizes and center. The text field,
 * the shape buttons and the sliders all read and write the one CPattern held in pattern. The
 * processTextChange flag stops text written by the code from being reparsed as user input. Edits
 * reach the bound ArgOwner through fireArgChanged, and bindArgComponent must run before apply. The
 * nested Selector claims string arguments whose first category is "pattern" and builds this
 * component from their metadata.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AQuickLoadableImage;

import com.dorlavik.component.CPattern;
import com.dorlavik.component.CSlider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

/**
 * Implements CSlider.ValueListener so that each slider built in addParam reports drags back here
 * through sliderSetValue and slidingFinished.
 */
public class ACPattern extends JComponent implements ArgComponent,
        CSlider.ValueListener {

    /**
     * Supplies the localized slider labels looked up in setEditors; getBundle throws
     * MissingResourceException when the bundle is absent, which fails construction because this is
     * a field initializer.
     */
    ResourceBundle resACPattern = ResourceBundle.getBundle(
            "dorlavik.arg.ACPattern");

    /**
     * Current parsed pattern, or null when the text does not parse or a link does not resolve to a
     * parsable string; its shape number is used directly as the index into shapeButtons.
     */
    private CPattern pattern = null;
    /**
     * Cleared while the code itself writes to jTextField, so that the document events raised by
     * setText (which can be both a removal and an insertion) do not run onChangePattern, reparse
     * the text or fire a change.
     */
    private boolean processTextChange = true;
    /**
     * Null until bindArgComponent; while null, change notifications and repaints requested through
     * the owner are skipped.
     */
    private ArgOwner owner;
    private String name;
    private String caption;
    private String description;
    private String defaultValue;

    /**
     * Property ids used both as the ids given to each CSlider and as the selectedProperty of
     * changePatternText; PROP_SHAPE has no slider and only selects the shape token.
     */
    private static final int PROP_SHAPE = 0;
    private static final int PROP_WIDTH = 1;
    private static final int PROP_HEIGHT = 2;
    private static final int PROP_HTHICK = 3;
    private static final int PROP_VTHICK = 4;
    private static final int PROP_CENTERX = 5;
    private static final int PROP_CENTERY = 6;

    /**
     * Pattern text captured at the first sliderSetValue of a drag and cleared by slidingFinished;
     * null means no drag is in progress.
     */
    private String lastStr = null;

    JPanel jPanelTop = new JPanel(new GridLayout());
    JPanel jPanelTopLeft = new JPanel(new BorderLayout());
    JLabel jLabelCaption = new JLabel();
    JPanel jPanelTopRight = new JPanel(new BorderLayout());
    JTextField jTextField = new JTextField();
    JToggleButton jToggleButtonExpand = new JToggleButton();
    JPanel jPanelBottom = new JPanel(new BorderLayout());
    JPanel jPanelButtons = new JPanel(new BorderLayout());
    JToggleButton jTBCircle = new JToggleButton();
    JToggleButton jTBRect = new JToggleButton();
    JToggleButton jTBRectSlant = new JToggleButton();
    JToggleButton jTBOctagon = new JToggleButton();
    JToggleButton jTBCircleRing = new JToggleButton();
    JToggleButton jTBRectRing = new JToggleButton();
    JToggleButton jTBRectSlantRing = new JToggleButton();
    JToggleButton jTBOctagonRing = new JToggleButton();
    JPanel jPanelControls = new JPanel(new GridLayout());
    JPanel jPanelControlName = new JPanel(new BorderLayout());
    /**
     * Vertical boxes filled by addParam; boxName holds the labels and boxEditor holds the matching
     * sliders, row for row.
     */
    Box boxName;
    JPanel jPanelControlEditor = new JPanel(new BorderLayout());
    Box boxEditor;
    JPanel jPanelSeparator = new JPanel(new BorderLayout());
    /**
     * Indexed by CPattern.shape, so this order must match the shape numbers handled in setEditors
     * and changePatternText; the toggles are not in a ButtonGroup, so the code clears the previous
     * selection itself.
     */
    private JToggleButton shapeButtons[] = {
            jTBCircle,
            jTBRect,
            jTBRectSlant,
            jTBOctagon,
            jTBCircleRing,
            jTBRectRing,
            jTBRectSlantRing,
            jTBOctagonRing
    };

    /**
     * Field initializers run before the constructor body, so classACGamma is filled here on first
     * use and passed to AQuickLoadableImage together with the image path.
     */
    private ImageIcon expandIcon = new ImageIcon(
            AQuickLoadableImage.getImageAndPrintException(
                    classACGamma == null ? (classACGamma =
                            loadClass("dorlavik.arg.ACGamma")) : classACGamma,
                    "/dorlavik/images/btnExpand.aqli"));
    private ImageIcon collapseIcon = new ImageIcon(
            AQuickLoadableImage.getImageAndPrintException(
                    classACGamma == null ? (classACGamma =
                            loadClass("dorlavik.arg.ACGamma")) : classACGamma,
                    "/dorlavik/images/btnCollapse.aqli"));

    /**
     * Lazily filled class handles passed to AQuickLoadableImage with each image path; loadClass
     * fills them the first time they are needed.
     */
    static Class classACGamma;
    static Class classACPattern;

    /**
     * Writes ptnText into the field without triggering onChangePattern, then selects the value
     * part of the token that the given property occupies, so the user sees which number a slider
     * is changing. The token number counts space-separated words from 1 and depends on the shape,
     * because shapes with more size values push the later tokens further right. Passing -1, or
     * having a shape outside 0 to 7, leaves the text unselected.
     */
    private void changePatternText(String ptnText, int selectedProperty) {
        processTextChange = false;

        jTextField.setText(ptnText);

        processTextChange = true;

        // Without a valid shape there is no token position to compute, so the text is shown but
        // nothing is selected.
        if (pattern == null
                || pattern.shape < 0
                || pattern.shape > 7) {
            return;
        }

        int tok = -1;

        switch (selectedProperty) {
            case PROP_SHAPE:
                tok = 1;
                break;

            case PROP_WIDTH:
                tok = 2;
                break;

            case PROP_HEIGHT:
                tok = 3;
                break;

            case PROP_HTHICK:
                // Shapes 5 and 6 carry a width and a height before the thickness, so the
                // horizontal thickness is token 4; for the other shapes it is taken as token 3.
                tok = pattern.shape == 5
                        || pattern.shape == 6
                        ? 4 : 3;
                break;

            case PROP_VTHICK:
                tok = 5;
                break;

            case PROP_CENTERX:
            case PROP_CENTERY:
                // Base offset is 5 for shapes 5 and 6, 3 for shapes 1, 2, 4 and 7, and 2 for
                // shapes 0 and 3. Example: shape 0 with centerX set gives token 3 for PROP_CENTERX
                // and token 4 for PROP_CENTERY; with centerX NaN, PROP_CENTERY also gets token 3,
                // so the code assumes no x token comes before it.
                switch (pattern.shape) {
                    case 5:
                    case 6:
                        tok = 5;
                        break;

                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        tok = 3;
                        break;

                    case 0:
                    case 3:
                        tok = 2;
                        break;
                }
                tok += selectedProperty != PROP_CENTERX
                        && !Float.isNaN(pattern.centerX) ? 2 : 1;
                break;

            default:
                return;
        }

        // Walks to the tok-th space-separated word; an empty text returns with nothing selected.
        StringTokenizer strTok = new StringTokenizer(ptnText, " ");

        if (!strTok.hasMoreTokens()) {
            return;
        }

        String token = strTok.nextToken();

        for (int i = 1; i < tok; i++) {
            token = strTok.nextToken();
        }

        // The word's position is found by searching the text, and only the part after its first
        // '=' is selected. Example: for the word "w=12" starting at offset 7, add is 1, so the
        // selection runs from 9 to 11 and covers "12"; a word without '=' is selected whole.
        int pos = ptnText.indexOf(token);
        int add = token.indexOf('=');

        int len = token.length();

        if (add >= 0) {
            pos = pos + add + 1;
            len = len - (add + 1);
        }

        jTextField.setCaretPosition(pos);
        jTextField.setSelectionStart(pos);
        jTextField.setSelectionEnd(pos + len);
    }

    /**
     * Reacts to a change of the text or the pattern. For typed input it reparses the field into
     * pattern and moves the shape button selection, then in every case notifies the owner, and for
     * typed input in expanded mode it also rebuilds the sliders. slidingFinished and resetPattern
     * pass false because they have already updated pattern themselves, so only the notification
     * runs for them.
     */
    private void onChangePattern(boolean userInput) {
        // Returns while the code itself is writing the text, so programmatic setText calls neither
        // reparse nor notify.
        if (!processTextChange) return;

        if (userInput) {
            String value = jTextField.getText();

            CPattern ptn = null;

            // A leading '=' marks a link; its resolved value is parsed only when the owner returns
            // a String, so an unbound component or a non-string value leaves ptn null.
            if (value.startsWith("=")) {
                Object obj = owner != null ? owner.toObject(new Link(value.substring(1))) : null;
                if (obj instanceof String)
                    ptn = CPattern.parsePattern((String) obj);
            } else
                ptn = CPattern.parsePattern(value);
            // The selection is moved by hand: the old shape's button is cleared before pattern is
            // replaced, because after that the old index is gone. This only happens while
            // expanded, since the buttons are refreshed on expand anyway.
            if (ptn != null) {
                if (pattern != null && jToggleButtonExpand.isSelected())
                    shapeButtons[pattern.shape].setSelected(false);

                pattern = ptn;

                // check button
                if (jToggleButtonExpand.isSelected())
                    shapeButtons[pattern.shape].setSelected(true);
            } else {
                // uncheck button
                if (pattern != null && jToggleButtonExpand.isSelected())
                    shapeButtons[pattern.shape].setSelected(false);

                // An unparsable text leaves pattern null; getArgComponentValue then returns the
                // raw text and setEditors leaves the slider area empty.
                pattern = null;
            }
        }

        // Fires on every call that passes the guard, including unparsable input, so the owner sees
        // the value after each keystroke.
        if (owner != null) {
            owner.fireArgChanged(
                    new ArgEvent(this, name, getArgComponentValue(name)));
        }

        // Slider and shape-button callers pass false, so their controls are not torn down and
        // recreated here; only typed input, which may change the shape, rebuilds the rows.
        if (jToggleButtonExpand.isSelected() && userInput) {
            setEditors();
            ArgTools.setMaxHeight(this);

            // Focus is read before the repaint and given back afterwards, so typing can continue
            // in the field after the layout changes.
            boolean focused = jTextField.isFocusOwner();

            if (owner != null) {
                owner.repaint();
                if (focused) jTextField.requestFocus();
            }
        }
    }

    /**
     * Builds the UI through the no-argument constructor, then shows defaultValue. A default that
     * does not parse falls back to circlePattern(5f, null, null), so pattern is non-null right
     * after construction.
     */
    public ACPattern(String name,
                     String caption,
                     String description,
                     String defaultValue) {
        this();

        this.name = name;
        this.caption = caption;
        this.description = description;
        this.defaultValue = defaultValue;

        jLabelCaption.setText(ArgTools.formatArgName(
                this.name, this.caption));

        if (description != null) jLabelCaption.setToolTipText(description);

        pattern = CPattern.parsePattern(defaultValue);

        if (pattern == null) pattern = CPattern.circlePattern(5f, null, null);

        // -1 matches no property, so the text is shown without a selection.
        changePatternText(pattern.toString(), -1);
    }

    public String getArgComponentName() {
        return name;
    }

    public String getArgComponentCaption() {
        return caption;
    }

    /**
     * Returns a Link for text starting with '=', the pattern's XML form when the text parsed, and
     * otherwise the raw text, so an invalid entry is still passed on as it was typed.
     */
    public Object getArgComponentValue(String name) {
        String value = jTextField.getText();

        if (value.startsWith("=")) {
            return new Link(value.substring(1));
        } else
            return pattern != null ? pattern.toXmlString() :
                    jTextField.getText();
    }

    /**
     * Shows a value from the owner without firing a change. A Link becomes '=' plus its text and
     * leaves pattern as it was. A String is parsed and shown as re-rendered by toString when it
     * parses, or shown verbatim with pattern null when it does not. Any other value, including
     * null, leaves the field unchanged.
     */
    public void setArgComponentValue(String name, Object value) {
        processTextChange = false;

        if (value instanceof Link) {
            jTextField.setText("=" + value.toString());
        } else if (value instanceof String) {
            pattern = CPattern.parsePattern((String) value);

            if (pattern != null) {
                jTextField.setText(pattern.toString());
            } else
                jTextField.setText((String) value);
        }

        processTextChange = true;
    }

    /**
     * Attaches the component to its owner: it adds the owner's linker control beside the caption,
     * loads the stored value, announces the binding, and restores the expanded state saved under
     * the "pattern-editor" element. A null owner is ignored and the component stays unbound.
     */
    public void bindArgComponent(ArgOwner argOwner) {
        if (argOwner == null) return;

        owner = argOwner;

        jPanelTopLeft.add(owner.newArgLinker(name, this), BorderLayout.EAST);
        ArgTools.setMaxHeight(this);

        // setArgComponentValue keeps processTextChange false, so loading the stored value does not
        // come back as a fireArgChanged; the owner learns of it through fireArgBinded instead.
        Object O = owner.getArgValue(name);

        setArgComponentValue(name, O);
        owner.fireArgBinded(new ArgEvent(this, name, O));

        // Only "true", "yes" or "1" expand; doClick flips the toggle and also runs its action
        // listener, which builds the bottom panel for the value just loaded.
        String expAttr = owner.getArgElement("pattern-editor").getAttribute("expanded");

        if (expAttr.equals("true")
                || expAttr.equals("yes")
                || expAttr.equals("1")) {
            jToggleButtonExpand.doClick();
        }
    }

    /**
     * Writes the current value back to the owner, so owner must already be set by
     * bindArgComponent.
     */
    public void apply() {
        owner.setArgValue(name, getArgComponentValue(name));
    }

    // CSlider.ValueListener methods
    public void sliderSetValue(int Id, float value) {
        // Each slider event writes its value straight into pattern and rewrites the text with that
        // value selected. The snapshot is taken only on the first event of a drag, so
        // slidingFinished can compare the end of the drag with its start.
        if (lastStr == null)
            lastStr = pattern.toString();

        // Ids without a matching field, such as PROP_SHAPE, change nothing but still rewrite the
        // text.
        switch (Id) {
            case PROP_WIDTH:
                pattern.width = value;
                break;

            case PROP_HEIGHT:
                pattern.height = value;
                break;

            case PROP_HTHICK:
                pattern.hThickness = value;
                break;

            case PROP_VTHICK:
                pattern.vThickness = value;
                break;

            case PROP_CENTERX:
                pattern.centerX = value;
                break;

            case PROP_CENTERY:
                pattern.centerY = value;
                break;

            default:
        }


        // changePatternText keeps processTextChange false while it writes, so no change is fired
        // during the drag.
        changePatternText(pattern.toString(), Id);
    }

    /**
     * Fires one change per drag, and only when the text differs from the snapshot, so a drag that
     * ends where it started fires nothing. If no value event came first, lastStr is null and a
     * change fires. lastStr is then cleared so the next drag takes a new snapshot.
     */
    public void slidingFinished(int Id) {
        String newStr = pattern.toString();

        if (!newStr.equals(lastStr))
            onChangePattern(false);

        lastStr = null;
    }


    /**
     * Adds one row: a right-aligned label in boxName and a slider in boxEditor. The two vertical
     * boxes sit side by side in jPanelControls, so the labels line up with their sliders only
     * while every call adds to both boxes.
     */
    private void addParam(String name, int ptnProperty,
            float valMin, float valMax, float value, Float stickStep) {
        JLabel jName = new JLabel();
        jName.setText(name);
        jName.setHorizontalAlignment(SwingConstants.RIGHT);
        jName.setVerticalAlignment(SwingConstants.TOP);

        JPanel jPanelName = new JPanel();
        jPanelName.setLayout(new BorderLayout());
        jPanelName.add(jName, BorderLayout.EAST);

        boxName.add(jPanelName, null);

        // The slider reports back to sliderSetValue and slidingFinished with ptnProperty as its
        // id, which selects the field to change.
        CSlider jSlider = new CSlider(1,
                ptnProperty, valMin, valMax, value, stickStep);
        jSlider.addValueListener(this);

        JPanel jPanelEdit = new JPanel();
        jPanelEdit.setLayout(new BorderLayout());
        jPanelEdit.add(jSlider, BorderLayout.CENTER);

        boxEditor.add(jPanelEdit, null);
    }

    /**
     * Rebuilds the slider rows for the current shape. Shape 0 gets one diameter, 1 and 2 get width
     * and height, 3 gets one size, 4 gets diameter and thickness, 5 and 6 get width, height and
     * both thicknesses, and 7 gets size and thickness; every shape then gets center x and y. When
     * pattern is null both boxes are left empty, and a shape outside 0 to 7 gets only the center
     * rows.
     */
    private void setEditors() {
        boxName.removeAll();
        boxEditor.removeAll();

        if (pattern == null) return;

        // Passed to every slider as its stickStep; size sliders span 1 to 255 and center sliders
        // span -255 to 255.
        Float stickStep = new Float(25.5);

        switch (pattern.shape) {
            case 0:
                addParam(resACPattern.getString("ptn_diameter"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                break;

            case 1:
            case 2:
                addParam(resACPattern.getString("ptn_width"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                addParam(resACPattern.getString("ptn_height"), PROP_HEIGHT,
                        1f, 255f, pattern.height, stickStep);
                break;

            case 3:
                addParam(resACPattern.getString("ptn_size"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                break;

            case 4:
                addParam(resACPattern.getString("ptn_diameter"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                addParam(resACPattern.getString("ptn_thickness"), PROP_HTHICK,
                        1f, 255f, pattern.hThickness, stickStep);
                break;

            case 5:
            case 6:
                addParam(resACPattern.getString("ptn_width"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                addParam(resACPattern.getString("ptn_height"), PROP_HEIGHT,
                        1f, 255f, pattern.height, stickStep);
                addParam(resACPattern.getString("ptn_hthickness"), PROP_HTHICK,
                        1f, 255f, pattern.hThickness, stickStep);
                addParam(resACPattern.getString("ptn_vthickness"), PROP_VTHICK,
                        1f, 255f, pattern.vThickness, stickStep);
                break;

            case 7:
                addParam(resACPattern.getString("ptn_size"), PROP_WIDTH,
                        1f, 255f, pattern.width, stickStep);
                addParam(resACPattern.getString("ptn_thickness"), PROP_HTHICK,
                        1f, 255f, pattern.hThickness, stickStep);
                break;
        }

        // An unset center is stored as NaN and shown as 0 on the slider; moving the slider stores
        // a real value in its place.
        addParam(resACPattern.getString("ptn_center_x"), PROP_CENTERX,
                -255f, 255f, !Float.isNaN(pattern.centerX)
                ? pattern.centerX
                : 0f, stickStep);

        addParam(resACPattern.getString("ptn_center_y"), PROP_CENTERY,
                -255f, 255f, !Float.isNaN(pattern.centerY)
                ? pattern.centerY
                : 0f, stickStep);
    }

    /**
     * Builds the full layout, then removes the bottom panel so the component starts collapsed; the
     * expand toggle adds the panel back. Any exception from jbInit is printed and leaves a partly
     * built component.
     */
    public ACPattern() {
        try {
            jbInit();

            remove(jPanelBottom);

            // Pins the text field's preferred size to its value while the field is still empty, so
            // later text does not widen the layout.
            jTextField.setPreferredSize(jTextField.getPreferredSize());
            ArgTools.setMaxHeight(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the vertical boxes, loads the icons, connects the text field and all nine toggle
     * buttons to their handlers, and assembles the panels: caption and field on top, then the
     * shape toolbar, the label and slider columns and a spacer below.
     */
    private void jbInit() throws Exception {
        setLayout(new BorderLayout());

        boxName = Box.createVerticalBox();
        boxEditor = Box.createVerticalBox();

        jLabelCaption.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "ACPattern.aqli")));
        jLabelCaption.setText("pattern:");
        // Every document event, including those caused by setText, goes to onChangePattern(true);
        // the processTextChange guard is what filters out the edits made by the code.
        jTextField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        onChangePattern(true);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        onChangePattern(true);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        onChangePattern(true);
                    }
                }
        );
        jToggleButtonExpand.setMargin(new Insets(0, 1, 0, 1));
        jToggleButtonExpand.setPreferredSize(new Dimension(22, 22));
        jToggleButtonExpand.setIcon(expandIcon);
        jToggleButtonExpand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jToggleButtonExpand_actionPerformed(e);
            }
        });
        jTBCircle.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnCircle.aqli")));
        jTBCircle.setMargin(new Insets(1, 1, 1, 1));
        jTBCircle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBCircle_actionPerformed(e);
            }
        });
        jTBRect.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnRect.aqli")));
        jTBRect.setMargin(new Insets(1, 1, 1, 1));
        jTBRect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBRect_actionPerformed(e);
            }
        });
        jTBRectSlant.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnRectSlant.aqli")));
        jTBRectSlant.setMargin(new Insets(1, 1, 1, 1));
        jTBRectSlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBRectSlant_actionPerformed(e);
            }
        });
        jTBOctagon.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnOctagon.aqli")));
        jTBOctagon.setMargin(new Insets(1, 1, 1, 1));
        jTBOctagon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBOctagon_actionPerformed(e);
            }
        });
        jTBCircleRing.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnCircleRing.aqli")));
        jTBCircleRing.setMargin(new Insets(1, 1, 1, 1));
        jTBCircleRing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBCircleRing_actionPerformed(e);
            }
        });
        jTBRectRing.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnRectRing.aqli")));
        jTBRectRing.setMargin(new Insets(1, 1, 1, 1));
        jTBRectRing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBRectRing_actionPerformed(e);
            }
        });
        jTBRectSlantRing.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnRectSlantRing.aqli")));
        jTBRectSlantRing.setMargin(new Insets(1, 1, 1, 1));
        jTBRectSlantRing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBRectSlantRing_actionPerformed(e);
            }
        });
        jTBOctagonRing.setIcon(new ImageIcon(
                AQuickLoadableImage.getImageAndPrintException(
                        classACPattern == null ? (classACPattern =
                                loadClass("dorlavik.arg.ACPattern")) : classACPattern,
                        "PtnOctagonRing.aqli")));
        jTBOctagonRing.setMargin(new Insets(1, 1, 1, 1));
        jTBOctagonRing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTBOctagonRing_actionPerformed(e);
            }
        });
        jPanelTopLeft.add(jLabelCaption, BorderLayout.WEST);
        jPanelTopRight.add(jTextField, BorderLayout.CENTER);
        jPanelTopRight.add(jToggleButtonExpand, BorderLayout.EAST);

        // A toolbar that cannot float and has no border shows the eight shape toggles in
        // shapeButtons order.
        JToolBar btnToolBar = new JToolBar();
        btnToolBar.setFloatable(false);
        btnToolBar.setBorderPainted(false);
        btnToolBar.add(jTBCircle);
        btnToolBar.add(jTBRect);
        btnToolBar.add(jTBRectSlant);
        btnToolBar.add(jTBOctagon);
        btnToolBar.add(jTBCircleRing);
        btnToolBar.add(jTBRectRing);
        btnToolBar.add(jTBRectSlantRing);
        btnToolBar.add(jTBOctagonRing);

        jPanelButtons.add(btnToolBar, BorderLayout.EAST);

        JLabel separator = new JLabel();
        separator.setPreferredSize(new Dimension(10, 10));

        jPanelSeparator.add(separator, BorderLayout.CENTER);

        jPanelTop.add(jPanelTopLeft, null);
        jPanelTop.add(jPanelTopRight, null);

        // jPanelBottom is built here but removed again in the constructor until the user expands.
        jPanelBottom.add(jPanelButtons, BorderLayout.NORTH);
        jPanelBottom.add(jPanelControls, BorderLayout.CENTER);
        jPanelBottom.add(jPanelSeparator, BorderLayout.SOUTH);

        add(jPanelTop, BorderLayout.NORTH);
        add(jPanelBottom, BorderLayout.CENTER);

        jPanelControlName.add(boxName, BorderLayout.CENTER);
        jPanelControlEditor.add(boxEditor, BorderLayout.CENTER);

        // A GridLayout made with no arguments puts its components in one row of equal cells, so
        // labels and sliders get two equal columns.
        jPanelControls.add(jPanelControlName, null);
        jPanelControls.add(jPanelControlEditor, null);
    }

    //toggle expand button listener
    void jToggleButtonExpand_actionPerformed(ActionEvent e) {
        // Runs after the click has flipped the toggle, so isSelected gives the new state; that
        // state is saved on the owner's "pattern-editor" element so bindArgComponent can restore
        // it later.
        boolean expanded = jToggleButtonExpand.isSelected();

        if (owner != null) {
            owner.getArgElement("pattern-editor").setAttribute("expanded",
                    expanded + "");
        }

        // Expanding reparses the text because the button selection is not kept up while collapsed.
        // A link that resolves to a non-null value that is not a String leaves pattern unchanged.
        if (expanded) {
            jToggleButtonExpand.setIcon(collapseIcon);

            String value = jTextField.getText();

            if (value.startsWith("=")) {
                Object obj = owner.toObject(new Link(value.substring(1)));

                if (obj == null)
                    pattern = null;
                else if (obj instanceof String)
                    pattern = CPattern.parsePattern((String) obj);
            } else
                pattern = CPattern.parsePattern(value);


            // With no pattern every shape button is cleared; otherwise the current shape's button
            // is selected.
            if (pattern == null) {
                for (int i = 0; i <= 7; i++)
                    shapeButtons[i].setSelected(false);
            } else
                shapeButtons[pattern.shape].setSelected(true);

            add(jPanelBottom, BorderLayout.CENTER);

            setEditors();
            ArgTools.setMaxHeight(this);

            if (owner != null) {
                owner.repaint();
            }
        } else {
            // Collapsing only hides the panel; pattern and the slider rows stay as they are until
            // the next expand rebuilds them.
            jToggleButtonExpand.setIcon(expandIcon);

            remove(jPanelBottom);
            ArgTools.setMaxHeight(this);

            if (owner != null) owner.repaint();

        }
    }

    /**
     * Switches to the pattern built by a shape button handler. Clicking a toggle flips its own
     * state first, so clicking the shape that is already active unselects it; that case selects it
     * again and keeps the current values. Otherwise the old button is cleared, pattern is
     * replaced, the text is rewritten with the shape token selected, one change is fired and the
     * sliders are rebuilt for the new shape.
     */
    private void resetPattern(CPattern ptn) {
        if (pattern != null) {
            if (ptn != null && ptn.shape == pattern.shape) {
                shapeButtons[pattern.shape].setSelected(true);
                return;
            } else
                shapeButtons[pattern.shape].setSelected(false);
        }

        pattern = ptn;

        // changePatternText sets processTextChange back to true, so the onChangePattern(false)
        // that follows passes the guard and fires the change without reparsing.
        changePatternText(pattern.toString(), PROP_SHAPE);
        onChangePattern(false);

        setEditors();
        ArgTools.setMaxHeight(this);

        jPanelControlName.repaint();
        jPanelControlEditor.repaint();

        if (owner != null) owner.repaint();
    }

    /**
     * Carries the current width and center over to the new shape; with no pattern or a width that
     * is not positive the width is 5, and a NaN center is passed as null.
     */
    void jTBCircle_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.circlePattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Height falls back to the width, then to 5. Example: from a circle with width 12 and a height
     * that is not positive, the new rectangle is 12 by 12 with the same center.
     */
    void jTBRect_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.height > 0
                        ? pattern.height
                        : pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Uses the same carry-over and fallback rules as the rectangle handler, passed to
     * rectSlantPattern.
     */
    void jTBRectSlant_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectSlantPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.height > 0
                        ? pattern.height
                        : pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Keeps the width and center in the same way as the circle handler.
     */
    void jTBOctagon_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.octagonPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Thickness comes from hThickness when positive, else 1; width and center carry over as in the
     * circle handler.
     */
    void jTBCircleRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.circleRingPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * vThickness falls back to hThickness and then to 1, just as height falls back to width.
     * Example: from a circle ring with width 20 and hThickness 3, with height and vThickness not
     * positive, the result is 20 by 20 with both thicknesses 3.
     */
    void jTBRectRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectRingPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.height > 0
                        ? pattern.height
                        : pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && pattern.vThickness > 0
                        ? pattern.vThickness
                        : pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Uses the same fallbacks as the rectangle ring handler, passed to rectSlantRingPattern.
     */
    void jTBRectSlantRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectSlantRingPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.height > 0
                        ? pattern.height
                        : pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && pattern.vThickness > 0
                        ? pattern.vThickness
                        : pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Width and hThickness carry over with the same fallbacks as in the circle ring handler.
     */
    void jTBOctagonRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.octagonRingPattern(
                pattern != null && pattern.width > 0
                        ? pattern.width : 5f,
                pattern != null && pattern.hThickness > 0
                        ? pattern.hThickness : 1f,
                pattern != null && !Float.isNaN(pattern.centerX)
                        ? new Float(pattern.centerX) : null,
                pattern != null && !Float.isNaN(pattern.centerY)
                        ? new Float(pattern.centerY) : null));
    }

    /**
     * Wraps Class.forName so the lazy class fields can be filled inside field initializers and
     * expressions; a missing class becomes a NoClassDefFoundError, which is unchecked, carrying
     * the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Picks out the procedure arguments this editor handles and builds one ACPattern for each
     * argument it claims. A Selector made by the first selectArgs records an argument index; the
     * second selectArgs claims that argument and copies its metadata, which newComponent then
     * uses.
     */
    public static class Selector extends ArgSelector {
        int index;
        String name;
        String caption;
        String description;
        String defaultValue;

        public Selector() {
        }

        /**
         * comparableValue and comparableOrder are inherited from ArgSelector; the argument index
         * is used as the order.
         */
        public Selector(int index) {
            comparableValue = 16777218;
            comparableOrder = index;
            this.index = index;
        }

        /**
         * Returns how many arguments qualify: the type named by className must be ASysType.STRING
         * and the first category must be "pattern". Arguments with a null or empty category array
         * are skipped, and each match adds a new Selector for its index to selectors.
         */
        public int selectArgs(ASysProcInfo.Arg args[], List selectors) {
            int result = 0;

            for (int i = 0; i < args.length; i++) {
                int type = ASysType.fromName(args[i].className);

                if (type == ASysType.STRING) {
                    String[] ctgs = args[i].category;

                    if ((ctgs != null)
                            && (ctgs.length >= 1)
                            && (ctgs[0].equals("pattern"))) {
                        selectors.add(new Selector(i));
                        result++;
                    }
                }
            }

            return result;
        }

        /**
         * Claims args[index] unless another selector has already taken it, in which case it
         * returns 0. On success it records the argument in selected, copies its metadata and
         * returns 1; the set decides membership by the Arg objects' own equality.
         */
        public int selectArgs(ASysProcInfo.Arg args[], Set selected) {
            if (selected.contains(args[index])) return 0;

            selected.add(args[index]);

            name = args[index].name;
            caption = args[index].caption;
            description = args[index].description;
            defaultValue = args[index].defaultValue;

            return 1;
        }


        /**
         * Expected to follow a successful claim; before that, the name, caption, description and
         * default fields are still null.
         */
        public JComponent newComponent() {
            return new ACPattern(name, caption, description, defaultValue);
        }
    }
}
