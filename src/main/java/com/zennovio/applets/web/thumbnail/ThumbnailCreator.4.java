package com.zennovio.applets.web.thumbnail;
import tornetro.lib.AFiles;
import tornetro.swing.AJFileChooser;
import com.zennovio.ZennovioResources;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import com.zennovio.model.dialogs.ZennovioChooser;
import com.zennovio.util.ZennovioUtilities;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Link;

public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener, CellFocusListener {

    /**
     * Handles OK in the colour dialog for one colour slot: it stores the chosen colour and
     * switches that slot's combo to "custom".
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

        public void actionPerformed(ActionEvent e) {
            Color color = cc.getColor();
            if (color != null) {
                // colors is parameters.style.colors, the same array the renderers and
                // ColorListener read, so the new colour is seen at once. Index 1 is the "custom"
                // entry, because each combo starts with "none" at index 0.
                colors[idx] = color;
                cb.setSelectedIndex(1);
            }
        }
    }

    /**
     * Shared by all six colour buttons. Array index i links button, combo and colors slot, so all
     * three arrays must keep the same order.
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
                    // The predefined map is checked first, so a named colour wins over the stored
                    // custom one; only "none" and "custom" fall through to colors[i].
                    Color color = (Color)mapPredefined.get(cbs[i].getSelectedItem());
                    if (color == null) {
                        color = colors[i];
                    }
                    // White is only the dialog's starting colour when nothing is set. It is never
                    // written back unless the user presses OK.
                    colorChooser.setColor(color != null ? color : Color.WHITE);
                    final JDialog colorDialog = JColorChooser.createDialog(
                            getTopLevelAncestor(),
                            resBundle.getString("dialog_select_color_title"),
                        true, colorChooser,
                        new ColorOKListener(colorChooser, cbs[i], colors,
                        i), (ActionListener) null);
                    // The dialog is modal, so this call blocks until it closes.
                    colorDialog.show();
                    break;
                }
            }
        }
    }

    public void init(AppletContext context) {
        this.context = context;

        // The map is static and shared by all instances. Repeated init calls only replace the same
        // keys, so the map never gains duplicates.
        mapPredefinedColors.put("black", Color.BLACK);
        mapPredefinedColors.put("silver", new Color(0xc0c0c0));
        mapPredefinedColors.put("gray", Color.GRAY);
        mapPredefinedColors.put("white", Color.WHITE);
        mapPredefinedColors.put("maroon", new Color(0x800000));
        mapPredefinedColors.put("red", Color.RED);
        mapPredefinedColors.put("purple", new Color(0x800080));
        mapPredefinedColors.put("fuchsia", new Color(0xff00ff));
        mapPredefinedColors.put("green", Color.GREEN);
        mapPredefinedColors.put("lime", new Color(0x00ff00));
        mapPredefinedColors.put("olive", new Color(0x808000));
        mapPredefinedColors.put("yellow", Color.YELLOW);
        mapPredefinedColors.put("navy", new Color(0x000080));
        mapPredefinedColors.put("blue", Color.BLUE);
        mapPredefinedColors.put("teal", new Color(0x008080));
        mapPredefinedColors.put("aqua", new Color(0x00ffff));

        // parameters must exist before the combo renderers and ColorListener below, which keep a
        // reference to parameters.style.colors.
        parameters = new Parameters(getConfElement(context, "parameters", false));
        styles = new Styles(context.getASysEnv().getEnvString("/local/folder"),
            getConfElement(context, Styles.ELEMENT_NAME, false));

        folderChooser = new AJFileChooser();
        folderChooser.setFileSelectionMode(AJFileChooser.DIRECTORIES_ONLY);
        folderChooser.setApprovingNonExistingFilesEnabled(true);
        folderChooser.setOverwriteWarningEnabled(false);
        folderChooser.setDialogTitle(resBundle.getString("dialog_select_folder_title"));
        folderChooser.setApproveButtonText(resBundle.getString("dialog_select_folder_select"));
        folderChooser.setFileView(new ImagesChooser.ImagesFileView());
        folderChooser.setAcceptAllFileFilterUsed(false);
        folderChooser.setFileFilter(new FileFilter() {

            // This filter decides which entries the folder chooser lists.
            public boolean accept(File f) {
                if (!AFiles.isUsualFileOrSubdir(f)) {
                    // The chooser allows names that do not exist yet, so such an entry must be
                    // accepted here too, or a new folder name could not be approved.
                    return true; // file does not exist: probably, it is a new folder name
                }
                if (ZennovioUtilities.isZennovio(f)) {
                    return false; // do not include in the list a zennovio script
                } else {
                    // Only folders are listed, and names starting with a dot are hidden.
                    return folderChooser.isTraversable(f) && !f.getName().startsWith(".");
                }
            }

            public String getDescription() {
                return "All folders";
            }
        });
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

        imagesChooser = new ImagesChooser(true);
        imagesChooser.setMultiSelectionEnabled(true);

        colorChooser = new JColorChooser();
        // An empty panel replaces the chooser's default preview.
        colorChooser.setPreviewPanel(new JPanel());

        htmlEditor = new HtmlEditor();
        titleEditor = new HtmlEditor();
        descrEditor = new HtmlEditor();

        context.setTitle(resBundle.getString("tab-title"));
        context.setVisibleTabs("");
        context.addProcessListener(this);
        context.addCellFocusListener(this);

        // Commit then update, so controls that depend on these check boxes are refreshed from the
        // new values.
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
                // At least one of width and height must stay checked. Unchecking the last one
                // rechecks it and skips the commit, so parameters never see both off.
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

        // Item 0 is the current style's own name and styles[k] sits at item k + 1. That is why the
        // listener below uses idx - 1, and why picking item 0 does nothing.
        jComboBoxStyle.addItem(parameters.style.sName);
        for (int i = 0; i < styles.styles.length; i++) {
            jComboBoxStyle.addItem((i + 1) + ". " + styles.styles[i].sName);            
        }
        jComboBoxStyle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int idx = jComboBoxStyle.getSelectedIndex();
                if (idx > 0) {
                    int res = JOptionPane.showConfirmDialog(ThumbnailCreator.this.getTopLevelAncestor(),
                        MessageFormat.format(resBundle.getString("dialog_select_style_text"),
                        "\"" + styles.styles[idx - 1].sName + "\""),
                        resBundle.getString("dialog_select_style_title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    if (res == JOptionPane.YES_OPTION) {
                        parameters.style.copyFrom(styles.styles[idx - 1]);
                        // copyFrom also brings the preset's name. It is put back to item 0 so the
                        // current style keeps its own name.
                        parameters.style.sName = (String)jComboBoxStyle.getItemAt(0);
                        parameters.updateGUI(ThumbnailCreator.this);
                    }
                }
            }
        });

        jButtonRun.addActionListener(this);
        jButtonChooseFolder.addActionListener(this);
        jButtonLoadImages.addActionListener(this);
        jButtonHtmlTemplate.addActionListener(this);
        jButtonEditImageDescr.addActionListener(this);
        jButtonEditImageTitle.addActionListener(this);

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

        for (int i = 0; i < 6; i++) {
            jComboBoxColor[i].addItem(resBundle.getString("color_none"));
            jComboBoxColor[i].addItem(resBundle.getString("color_custom"));
            jComboBoxColor[i].setRenderer(
                new ComboBoxRenderer(mapPredefinedColors, parameters.style.colors, i));
        }

        // mapPredefinedColors is a LinkedHashMap, so the names follow the "none" and "custom"
        // entries in the order they were put above. This is why index 1 always means "custom".
        for (Iterator iter = mapPredefinedColors.keySet().iterator(); iter.hasNext();) {
            String text = (String)iter.next();
            for (int i = 0; i < 6; i++) {
                jComboBoxColor[i].addItem(text);
            }
        }
        ColorListener colorListener = new ColorListener(jButtonColor,
            jComboBoxColor, parameters.style.colors, mapPredefinedColors);
        for (int i = 0; i < 6; i++) {
            jButtonColor[i].addActionListener(colorListener);
        }

        class SliderSpinnerListener implements ChangeListener {
            JSlider slider = null;
            JSpinner spinner = null;
            SliderSpinnerListener(JSlider slider, JSpinner spinner) {
                this.slider = slider;
                this.spinner = spinner;
            }
            /**
             * The spinner and slider drive each other. An out-of-range spinner value is clamped
             * first; that fires this listener again with a valid value, and only then is the
             * slider moved. For example, with a slider range 0..100, typing 150 sets the spinner
             * to 100, then the slider to 100.
             */
            public void stateChanged(ChangeEvent e) {
                JComponent c = (JComponent)e.getSource();
                if (c == spinner) {
                    // The spinners must hold Integer values, or this cast throws.
                    int q = ((Integer)spinner.getValue()).intValue();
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

        // Clamps a spinner to [min, max]. Resetting the value fires the listener again, but by
        // then it is in range, so this stops after one step.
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
        // The lower bound is 0, so zero is allowed here and only negative values are pushed back.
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

        jTextFieldImageTitle.getDocument().addDocumentListener(
            new DocumentEditorListener(jButtonImageTitleOK));
        jTextFieldImageDescr.getDocument().addDocumentListener(
            new DocumentEditorListener(jButtonImageDescrOK));

        jButtonImageTitleOK.addActionListener(new ButtonEditOKListener(jButtonImageTitleOK,
            jTextFieldImageTitle));
        jButtonImageDescrOK.addActionListener(new ButtonEditOKListener(jButtonImageDescrOK,
            jTextFieldImageDescr));
        // This runs last, after all items and listeners are in place, so the first fill of the GUI
        // can select combo entries that now exist.
        parameters.updateGUI(this);
    }

    /**
     * Any edit of the text field enables its OK button, so the user can tell there are unsaved
     * changes. ButtonEditOKListener disables it again after saving.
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

    class ButtonEditOKListener implements ActionListener {
        JButton b;
        JTextField tfield;
        ButtonEditOKListener(JButton b, JTextField tfield) {
            this.tfield = tfield;
            this.b = b;
        }
        public void actionPerformed(ActionEvent e) {
            String text = tfield.getText();
            // The text is saved to whatever cell has focus when OK is pressed, not the one that
            // had focus when editing began.
            Link link = context.getFocused();
            // Title versus description is decided only by which OK button this listener was built
            // with.
            if (b == jButtonImageTitleOK) {
                putTitle(context, link, text);
            } else {
                putDescr(context, link, text);
            }
            b.setEnabled(false);
        }
    }

    private static class Styles {
        static final String ELEMENT_NAME = "styles";

        Parameters.Style[] styles = new Parameters.Style[0];

        /**
         * With no styles element, the array stays empty, so the style combo shows only the current
         * style.
         */
        Styles(String path, Element element) {
            if (element == null) {
                return;
            }
            NodeList nl = element.getElementsByTagName("style");
            // The check on nl keeps a missing list from breaking init; it gives an empty array.
            int len = nl == null ? 0 : nl.getLength();
            styles = new Parameters.Style[len];
            for (int i = 0; i < len; i++) {
                styles[i] = new Parameters.Style(path, (Element)nl.item(i));
            }
        }
    }

    /**
     * A null tfield means this editor edits the HTML page template, not a cell's title or
     * description.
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
            if (tfield != null) {
                tfield.setText(text);
                Link link = context.getFocused();
                if (tfield == jTextFieldImageTitle) {
                    putTitle(context, link, text);
                } else {
                    putDescr(context, link, text);
                }
                // The field now matches what was saved, so its OK button is disabled just as in
                // ButtonEditOKListener.
                b.setEnabled(false);
            } else {
                // an empty template is replaced by the default sample template
                parameters.style.sHtmlTemplate = text != null && text.length() > 0 ?
                    text : "<style>\r\n<!--\r\n/* You can additionally customize the page with help of style, for example:\r\nbody  { font-family: Verdana, Arial, Helvetica; }\r\n*/\r\n/* You can additionally customize the thumbnails' table with help of style, for example:\r\ntable.thumbnails { background-color: white; }\r\n*/\r\n/* You can additionally customize the thumbnails with help of style, for example:\r\n*/\r\nimg.thumbnail { border-color: zennovio_thumbnail_creator_img_border_color; }\r\n-->\r\n</style><html>\r\n<head>\r\n<title><!--ThumbnailCreator:PageTitle--></title>\r\n</head>\r\n<body zennovio_thumbnail_creator_body_bgcolor zennovio_thumbnail_creator_body_text zennovio_thumbnail_creator_body_link zennovio_thumbnail_creator_body_vlink zennovio_thumbnail_creator_body_alink>\r\n<center>\r\n<h1><!--ThumbnailCreator:PageTitle--></h1>\r\n<!--ThumbnailCreator:ThumbnailsTable-->\r\n</center>\r\n</body>\r\n</html>";
            }
        }
    }

    private AppletContext context;
    private Styles styles;
    private Parameters parameters;
    private static final ResourceBundle resBundle =
        ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator"); //NOI18N
    private ImagesChooser imagesChooser;
    private AJFileChooser folderChooser;
    private JButton buttonDelete = new JButton(ZennovioChooser.getDeleteFilesIcon());
    private JColorChooser colorChooser;
    private HtmlEditor htmlEditor;
    private HtmlEditor titleEditor;
    private HtmlEditor descrEditor;

    static final Map mapPredefinedColors = new LinkedHashMap();

    JComboBox[] jComboBoxColor = new JComboBox[6];
    JButton[] jButtonColor = new JButton[6];
    private JComboBox jComboBoxColor3;
    private JCheckBox jCheckBoxWidthFront;
    private JSpinner jSpinnerCellWidth;
    private JButton jButtonHtmlTemplate;
    private JComboBox jComboBoxColor4;
    private JSpinner jSpinnerJPGQualityBack;
    private JCheckBox jCheckBoxHeightFront;
    private JButton jButtonEditImageTitle;
    private JComboBox jComboBoxColor1;
    private JButton jButtonColor4;
    private JButton jButtonImageTitleOK;
    private JComboBox jComboBoxColor2;
    private JCheckBox jCheckBoxHeightBack;
    private JSpinner jSpinnerCellSpacing;
    private JComboBox jComboBoxStyle;
    private JSpinner jSpinnerJPGQualityFront;
    private JSpinner jSpinnerHeightBack;
    private JSpinner jSpinnerWidthBack;
    private JCheckBox jCheckBoxBackImages;
    private JButton jButtonEditImageDescr;
    private JCheckBox jCheckBoxResizeBack;
    private JSlider jSliderJPGQualityFront;
    private JTextField jTextFieldImageDescr;
    private JSpinner jSpinnerCellPadding;
    private JCheckBox jCheckBoxCellWidth;
    private JSpinner jSpinnerThumbnailBorderWidth;
    private JButton jButtonChooseFolder;
    private JButton jButtonRun;
    private JButton jButtonImageDescrOK;
    private JSpinner jSpinnerWidthFront;
    private JSpinner jSpinnerBorderWidth;
    private JSlider jSliderJPGQualityBack;
    private JCheckBox jCheckBoxWidthBack;
    private JCheckBox jCheckBoxUseSubFolderBack;
    private JButton jButtonColor5;
    private JTextField jTextFieldImageTitle;
    private JButton jButtonColor6;
    private JSpinner jSpinnerHeightFront;
    private JButton jButtonColor3;
    private JCheckBox jCheckBoxResizeFront;
    private JComboBox jComboBoxColor6;
    private JCheckBox jCheckBoxUseSubFolderFront;
    private JComboBox jComboBoxColor5;
    private JButton jButtonColor1;
    private JButton jButtonColor2;
    private JButton jButtonLoadImages;
}
