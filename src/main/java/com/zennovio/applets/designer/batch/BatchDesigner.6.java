package com.zennovio.applets.designer.batch;
import tornetro.lib.ATools;

import com.dorlavik.component.CPattern;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.awt.CardLayout;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import dorlavik.cell.Link;

public class BatchDesigner extends javax.swing.JPanel
    implements Applet, ProcessListener, CellFocusListener
{
    static private final ResourceBundle batchDesigner = ResourceBundle.getBundle("com.zennovio.applets.designer.batch.BatchDesigner");
    private AppletContext context;
    private boolean processChangeEvents = true;
    /**
     * Source cell used to build midText when a save-image step is stored.
     */
    private Link imageSource = new Link("A1");

    /**
     * Loads the arguments of the function at link into the setup controls and shows the matching
     * card. Missing arguments fall back to the defaults passed to the getArg helpers.
     */
    private void getFuncArgsForSetup(Link link)
    {
        String card = "empty";
        String name = context.getFuncNameAt(link);
        int index = getFuncIndex(name);
        Border border = jPanelSetup.getBorder();
        // The title is only changed when the border is a TitledBorder. An unknown function (index
        // -1) shows the bare title without a name or link.
        if (border instanceof TitledBorder)
        {
            ((TitledBorder)border).setTitle(index == -1 ?
                batchDesigner.getString("titleCustomization") :
                (batchDesigner.getString("titleCustomization") + "  " + funcTitles[index].toUpperCase() + " [" + link + ']'));
                jPanelSetup.repaint();
        }
        Object value = null;
        String svalue = null;
        float fvalue = Float.NaN;
        float fsum = 0.0f;
        int ivalue = -1, fround = -1;
        // Listener callbacks presumably check this flag, so the programmatic setValue/setText
        // calls below are not taken as user edits. The finally block restores it even if reading
        // an argument throws.
        processChangeEvents = false;
        try
        {
            switch (index)
            {
                case 0: // crop
                    ivalue = getArgInt(link, 0, 1, 0);
                    assignCropUnits(ivalue, true, false);
                    // Arguments 2..5 are left, right, top and bottom in that order, so i - 2
                    // selects the side.
                    for (int i = 2; i < 6; i++)
                    {
                        // Crop sliders hold tenths of the stored value (parts in 1000). A stored
                        // 12.5 gives slider 125, and the text shows fvalue * 0.1 = 12.5 again.
                        fvalue = getArgFloat(link, 0, i, 0.0f) * 10.0f; // *10 - parts in 1000
                        switch (i - 2)
                        {
                         case 0:
                             jSliderCropLeft.setValue(Math.round(fvalue));
                             jTextFieldCropLeft.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 1:
                             jSliderCropRight.setValue(Math.round(fvalue));
                             jTextFieldCropRight.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 2:
                             jSliderCropTop.setValue(Math.round(fvalue));
                             jTextFieldCropTop.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 3:
                             jSliderCropBottom.setValue(Math.round(fvalue));
                             jTextFieldCropBottom.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         default: break;
                        }
                        fsum += fvalue;
                    }
                    // The common crop slider shows the mean of the four sides. Slider values 100,
                    // 200, 300 and 400 give 250.
                    fvalue = fsum / 4.0f;
                    jSliderCropCommon.setValue(Math.round(fvalue));
                    jTextFieldCropCommon.setText(ATools.toS(fvalue * 0.1, ivalue));
                    card = "crop";
                    break;

                case 1: // resize
                    ivalue = getArgInt(link, 1, 1, 0);
                    boolean fixedWidth = getArgBoolean(link, 1, 3, false);
                    boolean fixedHeight = getArgBoolean(link, 1, 5, false);
                    assignResizeControls(ivalue, true, false, !fixedWidth && !fixedHeight);
                    // Only arguments 2 (width) and 4 (height) are read here. Arguments 3 and 5 are
                    // the fixed flags read above.
                    for (int i = 2; i < 5; i += 2)
                    {
                        // The default depends on the unit: 100 in percent mode (unit 1), 640 in
                        // pixel mode.
                        fvalue = getArgFloat(link, 1, i, ivalue == 1 ? 100.0f : 640.0f);
                        fsum += fvalue;

                        switch (ivalue)
                        {
                         case 0:
                             fround = Math.round(fvalue);
                             switch (i)
                             {
                              case 2:
                                  jSliderResizeWidthPx.setValue(fround);
                                  jTextFieldResizeWidthPx.setText(Integer.toString(fround));
                                  break;
                              case 4:
                                  jSliderResizeHeightPx.setValue(fround);
                                  jTextFieldResizeHeightPx.setText(Integer.toString(fround));
                                  break;
                              default: break;
                             }
                             break;
                         case 1:
                             fround = Math.round(fvalue);
                             // percent sliders use a square-root scale
                             int fslider = (int)Math.round(100.0 * Math.sqrt(fvalue * 0.01));
                             switch (i)
                             {
                              case 2:
                                  jSliderResizeWidth.setValue(fslider);
                                  jTextFieldResizeWidth.setText(Integer.toString(fround));
                                  break;
                              case 4:
                                  jSliderResizeHeight.setValue(fslider);
                                  jTextFieldResizeHeight.setText(Integer.toString(fround));
                                  break;
                             }
                             break;
                        }
                    }
                    jCheckBoxFixedWidth.setSelected(fixedWidth);
                    jCheckBoxFixedHeight.setSelected(fixedHeight);
                    if (ivalue == 1)
                    {
                        // The proportional slider uses the same square-root scale on the mean of
                        // width and height. 50% and 200% give a mean of 125 and a slider value of
                        // 112.
                        int fslider = (int)Math.round(100.0 * Math.sqrt(fsum / 2.0f * 0.01));
                        jSliderResizeProp.setValue(fslider);
                        jTextFieldCropCommon.setText(Integer.toString(Math.round(fsum / 2.0f)));
                    }
                    card = "resize";
                    break;

                case 2: // rotation
                    fvalue = getArgFloat(link, 2, 1, 0.0f);// in degrees
                    ivalue = Math.round(fvalue);
                    jSliderAngle.setValue(ivalue);
                    jTextFieldAngle.setText(Integer.toString(ivalue));
                    card = "rotation";
                    break;

                case 3: // mirror
                    ivalue = getArgInt(link, 3, 1, 0);
                    jRadioButtonHMirror.setSelected(ivalue == 0);
                    jRadioButtonVMirror.setSelected(ivalue != 0);
                    card = "mirror";
                    break;

                case 4: // brightness / contrast
                    fvalue = getArgFloat(link, 4, 2, 0.0f);
                    // Brightness, contrast, hue, saturation, lightness and weight sliders hold
                    // hundredths. 0.35 becomes 35, and putSetupFuncArgs multiplies by 0.01 to get
                    // the value back.
                    jSliderB.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldB.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 4, 3, 0.0f);
                    jSliderC.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldC.setText(ATools.toS(fvalue, 2));
                    card = "brightness_contrast";
                    break;

                case 5: // gamma
                    fvalue = getArgFloat(link, 5, 6, 1.0f);
                    // The slider holds 20 * log10(gamma). Gamma 1 gives 0, 10 gives 20 and 0.1
                    // gives -20. The text shows 10^fvalue, which gives the stored gamma back.
                    fvalue = (float)(Math.log(fvalue) / Math.log(10.0)); // slider value = 20 * log_10 (gamma)
                    jSliderGamma.setValue(Math.round(fvalue * 20.0f));
                    jTextFieldGamma.setText(ATools.toS(Math.pow(10.0, fvalue), 2));
                    card = "gamma";
                    break;

                case 6: // hue / saturation
                    fvalue = getArgFloat(link, 6, 1, 0.0f); // hue
                    jSliderH.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldH.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 6, 2, 0.0f); // saturation
                    jSliderS.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldS.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 6, 3, 0.0f); // lightness
                    jSliderL.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldL.setText(ATools.toS(fvalue, 2));
                    card = "hue_saturation";
                    break;
                case 7: // color balance
                    fvalue = getArgFloat(link, 7, 1, 0.0f); // red weight
                    jSliderRWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldRWt.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 7, 2, 0.0f); // green weight
                    jSliderGWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldGWt.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 7, 3, 0.0f); // blue weight
                    jSliderBWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldBWt.setText(ATools.toS(fvalue, 2));
                    card = "color_balance";
                    break;

                case 8: // smoothen
                    svalue = getArgString(link, 8, 1, "circle d=5");
                    CPattern ptn = CPattern.parsePattern(svalue);
                    // A pattern string that cannot be parsed falls back to a circle of diameter 5,
                    // the same as the default string.
                    if (ptn == null) ptn = CPattern.circlePattern(5.0f, null, null);
                    switch(ptn.shape)
                    {
                     case 0:
                         fvalue = ptn.width;
                         break;
                     case 1:
                     case 2:
                     case 5:
                         // Shapes 1, 2 and 5 use the mean of width and height. A 4 x 6 pattern
                         // gives an aperture of 5.
                         fvalue = (ptn.width + ptn.height) / 2.0f;
                         break;
                     // For any other shape fvalue stays NaN, and Math.round(NaN) is 0, so the
                     // aperture slider is set to 0.
                     default:
                         break;
                    }
                    ivalue = Math.round(fvalue);
                    jSliderSmoothenAperture.setValue(ivalue);
                    jTextFieldSmoothenAperture.setText(Integer.toString(ivalue));
                    card = "smoothen";
                    break;

                case 10: // save image
                    value = context.getFuncArgAt(link, "folder");
                    // A missing or non-string folder is replaced by the table default.
                    if (value == null ||!(value instanceof String))
                        value = argDefaults[10][1];
                    jTextFieldFolderName.setText((String)value);

                    value = context.getFuncArgAt(link, "prefix");
                    jTextFieldFileNamePrefix.setText(value != null ? (String)value : "");

                    value = context.getFuncArgAt(link, "modifyCode");
                    if (value == null ||!(value instanceof Number))
                        value = argDefaults[10][4];
                    // modifyCode is used directly as the combo box index, the same index that
                    // putSetupFuncArgs writes back.
                    jComboBoxFileNameModifier.setSelectedIndex(((Number)value).intValue());

                    value = context.getFuncArgAt(link, "suffix");
                    jTextFieldFileNameSuffix.setText(value != null ? (String)value : "");

                    value = context.getFuncArgAt(link, "format");
                    System.out.println("format=" + value);
                    if (value == null ||!(value instanceof String))
                        value = argDefaults[10][6];
                    svalue = (String)value;
                    // The format match ignores case. Any value that is not bmp, png or tiff,
                    // including "jpg", selects JPEG.
                    if ("bmp".equalsIgnoreCase(svalue))
                        jRadioButtonBMP.setSelected(true);
                    else if ("png".equalsIgnoreCase(svalue))
                        jRadioButtonPNG.setSelected(true);
                    else if ("tiff".equalsIgnoreCase(svalue))
                        jRadioButtonTIFF.setSelected(true);
                    else
                        jRadioButtonJPEG.setSelected(true);
                    assignFileFormat(svalue);

                    // Taking the median of the stored quality, 1 and 100 keeps the value within
                    // 1..100.
                    ivalue = ATools.median(getArgInt(link, 10, 7, 75), 1, 100);
                    jSliderJPEGQuality.setValue(ivalue);
                    jTextFieldJPEGQuality.setText(Integer.toString(ivalue));

                    card = "save_image";
                    break;



                default:
                    if (name != null && name.length() > 0)
                        card = "unknown";
                    break;
            }
        } finally
        {
            ((CardLayout)jPanelSetupControls.getLayout()).show(jPanelSetupControls, card);
            // Setup buttons stay disabled for the "empty" and "unknown" cards, because there are
            // no controls whose values could be stored.
            setSetupButtonsEnabled(!"empty".equals(card) && !"unknown".equals(card), true);
            processChangeEvents = true;
        }
    }

    /**
     * Writes the visible controls back as named arguments of the function at link. Returns true
     * only for indices 0..10. For 9 nothing is written, and any other index leaves the cell
     * untouched.
     */
    private boolean putSetupFuncArgs(Link link)
    {
        boolean result = false;
        int index = getFuncIndex(context.getFuncNameAt(link));
        switch (index)
        {
            case 0: // crop
                context.putFuncArgAt(link, "unit", new Integer(
                    jRadioButtonCropPercents.isSelected() ? 1 : 0));
                context.putFuncArgAt(link, "left", new Float(getParam(0, 0, false)));
                context.putFuncArgAt(link, "right", new Float(getParam(0, 1, false)));
                context.putFuncArgAt(link, "top", new Float(getParam(0, 2, false)));
                context.putFuncArgAt(link, "bottom", new Float(getParam(0, 3, false)));
                result = true;
                break;

            case 1: // resize
                context.putFuncArgAt(link, "unit", new Integer(
                    jRadioButtonResizePercents.isSelected() ? 1 : 0));
                context.putFuncArgAt(link, "width", new Float(getParam(1, 0, false)));
                context.putFuncArgAt(link, "height", new Float(getParam(1, 1, false)));
                // Fixed width and height are stored as true only in pixel mode. Percent mode
                // always stores false for both.
                context.putFuncArgAt(link, "fixedWidth", new Boolean(
                    jRadioButtonResizePixels.isSelected() && jCheckBoxFixedWidth.isSelected()));
                context.putFuncArgAt(link, "fixedHeight", new Boolean(
                    jRadioButtonResizePixels.isSelected() && jCheckBoxFixedHeight.isSelected()));
                result = true;
                break;

            case 2: // rotation
                context.putFuncArgAt(link, "angle", new Float(getParam(2, 0, false)));
                result = true;
                break;

            case 3: // mirror
                context.putFuncArgAt(link, "mirrorStyle", new Integer(jRadioButtonHMirror.isSelected() ? 0 : 1));
                result = true;
                break;

            case 4: // brightness / contrast
                context.putFuncArgAt(link, "brightness", new Float(0.01f * jSliderB.getValue()));
                context.putFuncArgAt(link, "contrast", new Float(0.01f * jSliderC.getValue()));
                result = true;
                break;

            case 5: // gamma
                context.putFuncArgAt(link, "gamma", new Float(getParam(5, 0, false)));
                result = true;
                break;

            case 6: // hue / saturation
                context.putFuncArgAt(link, "hue", new Float(0.01f * jSliderH.getValue()));
                context.putFuncArgAt(link, "saturation", new Float(0.01f * jSliderS.getValue()));
                context.putFuncArgAt(link, "lightness", new Float(0.01f * jSliderL.getValue()));
                result = true;
                break;
            case 7: // color balance
                context.putFuncArgAt(link, "redWeight", new Float(0.01f * jSliderRWt.getValue()));
                context.putFuncArgAt(link, "greenWeight", new Float(0.01f * jSliderGWt.getValue()));
                context.putFuncArgAt(link, "blueWeight", new Float(0.01f * jSliderBWt.getValue()));
                result = true;
                break;

            case 8: // smoothen
                context.putFuncArgAt(link, "pattern",
                    CPattern.circlePattern(getParam(8, 0, false), null, null).toString());
                result = true;
                break;

            case 9:
                result = true;
                break;

            case 10: // save image
                int modifyCode = jComboBoxFileNameModifier.getSelectedIndex();
                context.putFuncArgAt(link, "folder", jTextFieldFolderName.getText());
                context.putFuncArgAt(link, "prefix", jTextFieldFileNamePrefix.getText());
                context.putFuncArgAt(link, "modifyCode", new Integer(modifyCode));
                context.putFuncArgAt(link, "suffix", jTextFieldFileNameSuffix.getText());
                String format = jRadioButtonPNG.isSelected() ? "png" :
                    jRadioButtonBMP.isSelected() ? "bmp" :
                    jRadioButtonTIFF.isSelected() ? "tiff" : "jpg";
                context.putFuncArgAt(link, "format", format);
                // Quality is stored as at least 1, even if the slider reads lower.
                context.putFuncArgAt(link, "jpegQuality", new Integer(Math.max(jSliderJPEGQuality.getValue(), 1)));
                // midText is the image file name of imageSource for code 0, the link text for code
                // 1, and null otherwise.
                context.putFuncArgAt(link, "midText",
                    modifyCode == 0 ? getImageFileName(imageSource) :
                    modifyCode == 1 ? imageSource.toString() : null);
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * The "empty" card is shown until a cell with a function is focused.
     */
    public BatchDesigner()
    {
        initComponents();
        ((CardLayout)jPanelSetupControls.getLayout()).show(jPanelSetupControls, "empty");
    }

    private JRadioButton jRadioButtonBMP;
    private JSlider jSliderB;
    private JTextField jTextFieldAngle;
    private JSlider jSliderRWt;
    private JSlider jSliderCropCommon;
    private JCheckBox jCheckBoxFixedWidth;
    private JSlider jSliderGWt;
    private JRadioButton jRadioButtonPNG;
    private JTextField jTextFieldS;
    private JTextField jTextFieldResizeWidthPx;
    private JRadioButton jRadioButtonTIFF;
    private JSlider jSliderAngle;
    private JTextField jTextFieldResizeHeight;
    private JTextField jTextFieldCropTop;
    private JTextField jTextFieldRWt;
    private JSlider jSliderCropRight;
    private JSlider jSliderCropLeft;
    private JTextField jTextFieldH;
    private JSlider jSliderResizeWidthPx;
    private JSlider jSliderBWt;
    private JSlider jSliderResizeWidth;
    private JTextField jTextFieldCropLeft;
    private JSlider jSliderResizeHeightPx;
    private JRadioButton jRadioButtonCropPercents;
    private JTextField jTextFieldResizeHeightPx;
    private JComboBox jComboBoxFileNameModifier;
    private JTextField jTextFieldResizeWidth;
    private JCheckBox jCheckBoxFixedHeight;
    private JSlider jSliderSmoothenAperture;
    private JSlider jSliderGamma;
    private JTextField jTextFieldJPEGQuality;
    private JTextField jTextFieldCropRight;
    private JRadioButton jRadioButtonHMirror;
    private JSlider jSliderResizeProp;
    private JTextField jTextFieldB;
    private JTextField jTextFieldBWt;
    private JTextField jTextFieldFileNameSuffix;
    private JRadioButton jRadioButtonResizePixels;
    private JSlider jSliderCropTop;
    private JTextField jTextFieldC;
    private JSlider jSliderC;
    private JSlider jSliderResizeHeight;
    private JRadioButton jRadioButtonVMirror;
    private JPanel jPanelSetupControls;
    private JSlider jSliderCropBottom;
    private JTextField jTextFieldL;
    private JSlider jSliderL;
    private JTextField jTextFieldSmoothenAperture;
    private JTextField jTextFieldCropBottom;
    private JPanel jPanelSetup;
    private JTextField jTextFieldGWt;
    private JTextField jTextFieldGamma;
    private JSlider jSliderS;
    private JSlider jSliderJPEGQuality;
    private JTextField jTextFieldCropCommon;
    private JTextField jTextFieldFolderName;
    private JRadioButton jRadioButtonResizePercents;
    private JSlider jSliderH;
    private JTextField jTextFieldFileNamePrefix;
    private JRadioButton jRadioButtonJPEG;

}
