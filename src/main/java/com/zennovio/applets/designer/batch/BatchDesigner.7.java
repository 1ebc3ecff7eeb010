package com.zennovio.applets.designer.batch;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Swing panel for the batch designer. From top to bottom it holds a load-images strip, the
 * designer (image selection and function buttons), a customization area whose controls change by
 * card, and the processing buttons.
 */
public class BatchDesigner extends JPanel
        implements Applet, ProcessListener, CellFocusListener
{
    /**
     * The bundle is loaded once, when the class initialises, for the default locale at that
     * moment; changing the default locale later does not reload it. If the bundle cannot be found,
     * class initialisation fails. Every getString below throws MissingResourceException if its key
     * is absent.
     */
    private static final ResourceBundle batchDesigner = ResourceBundle.getBundle("com.zennovio.applets.designer.batch.BatchDesigner");
    /**
     * None of these fields has an initializer; each is null until initComponents creates it.
     */
    private JLabel jLabelCropCommonPerc;
    private JLabel jLabelSeparator3;
    private JButton jButtonSetupApply;
    private JButton jButtonSetupDefault;
    private JPanel jPanelSetupButtons;
    private JTextField jTextFieldC;
    private JLabel jLabelFileNamePrefix;
    private JSlider jSliderS;
    private JTextField jTextFieldFileNamePrefix;
    private JPanel jPanelBrightnessContrast;
    private JLabel jLabelUnknownFunction;
    private JPanel jPanelSetupButtonsRight;
    private JSlider jSliderGamma;
    private JPanel jPanelSmoothen;
    private JPanel jPanelColorBalance;
    private JTextField jTextFieldCropCommon;
    private JTextField jTextFieldAngle;
    private JSlider jSliderResizeProp;
    private JTextField jTextFieldB;
    private JPanel jPanelContent;
    private JButton jButtonRot180;
    private JSlider jSliderBWt;
    private JLabel jLabelC;
    private JRadioButton jRadioButtonResizePixels;
    private JLabel jLabelJPEGQuality;
    private JLabel jLabelCropRightPerc;
    private JPanel jPanelRotationSlider;
    private JPanel jPanelSelectImage;
    private JRadioButton jRadioButtonVMirror;
    private JTextField jTextFieldResizeHeightPx;
    private JPanel jPanelMirror;
    private ButtonGroup buttonGroupCropUnits;
    private JLabel jLabelGamma;
    private JLabel jLabelSeparator2;
    private JLabel jLabelFileType;
    private JPanel jPanelBC;
    private JLabel jLabelCropTopPerc;
    private JPanel jPanelSetupDeleteButtons;
    private JPanel jPanelEmpty;
    private JButton jButtonProcessAll;
    private JLabel jLabelResizeWidthPx;
    private JRadioButton jRadioButtonBMP;
    private JPanel jPanelRotation;
    private JPanel jPanelSelectors;
    private JPanel jPanelCropMode;
    private JLabel jLabelCropTop;
    private JPanel jPanelResizeMode;
    private JTextField jTextFieldResizeHeight;
    private JPanel jPanelRGB;
    private JRadioButton jRadioButtonResizeFit;
    private JPanel jPanelSaveImage;
    private JLabel jLabelGWt;
    private JSlider jSliderH;
    private JPanel jPanelProcessDescriptors;
    private JLabel jLabelFileNameSuffix;
    private JLabel jLabelResizePadder;
    private JSlider jSliderAngle;
    private JPanel jPanelProcessButtons;
    private JTextField jTextFieldFileNameSuffix;
    private JTextField jTextFieldFolderName;
    private JButton jButtonSharpen;
    private JLabel jLabelB;
    private JTextField jTextFieldBWt;
    private JRadioButton jRadioButtonDraftMedium;
    private JTextField jTextFieldS;
    private JSlider jSliderB;
    private JButton jButtonColorBalance;
    private JPanel jPanelFileNameModifiers;
    private JLabel jLabelHue;
    private JPanel jPanelSetupDescriptors;
    private JRadioButton jRadioButtonDraftSmall;
    private JButton jButtonSaveImage;
    private JPanel jPanelResizeControls_Cards;
    private JLabel jLabelAngle;
    private JButton jButtonHueSaturation;
    private JTextField jTextFieldSrcCell;
    private JButton jButtonSelectPrevImage;
    private JLabel jLabelFolderName;
    private JPanel jPanelProcessControls;
    private JLabel jLabelL;
    private JLabel jLabelLoadDescriptor;
    private JSlider jSliderResizeHeight;
    private JPanel jPanelResize;
    private JLabel jLabelCropLeftPerc;
    private JButton jButtonProcess;
    private JSlider jSliderRWt;
    private JButton jButtonSelectNextImage;
    private JPanel jPanelSetupControls;
    private JPanel jPanelDesigner;
    private JSlider jSliderC;
    private JPanel jPanelHueSaturation;
    private JPanel jPanelFunctionButtons;
    private JTextField jTextFieldRWt;
    private JLabel jLabelResizeWidthPerc;
    private JButton jButtonRotation;
    private JTextField jTextFieldGamma;
    private JButton jButtonRot90;
    private JTextField jTextFieldResizeProp;
    private JLabel jLabelRWt;
    private JPanel jPanelHLS;
    private JButton jButtonSetupReset;
    private JPanel jPanelImageQuality;
    private JPanel jPanelRotationButtons;
    private JPanel jPanelRotationControls;
    private JRadioButton jRadioButtonDraftOriginal;
    private JComboBox jComboBoxFileNameModifier;
    private JTextField jTextFieldCropBottom;
    private JTextField jTextFieldCropRight;
    private JButton jButtonCrop;
    private JTextField jTextFieldH;
    private JButton jButtonDeleteAll;

    /**
     * Builds the whole component tree. Every component is constructed first, then configured and
     * added. Add order matters wherever a GridLayout or FlowLayout places children by order, and
     * where a CardLayout shows its first card. A second call would replace every field with new
     * components, each carrying only the listeners added here.
     */
    private void initComponents()
    {
        // Each ButtonGroup keeps at most one of its radio buttons selected. None is selected
        // anywhere in this method, so every group starts with no choice made.
        buttonGroupMirror = new ButtonGroup();
        buttonGroupImageQuality = new ButtonGroup();
        buttonGroupFileType = new ButtonGroup();
        buttonGroupCropUnits = new ButtonGroup();
        buttonGroupResizeUnits = new ButtonGroup();
        jPanelLoadImage = new JPanel();
        jButtonLoadImages = new JButton();
        jLabelLoadDescriptor = new JLabel();
        jPanelContent = new JPanel();
        jPanelDesigner = new JPanel();
        jPanelSelectors = new JPanel();
        jPanelSelectImage = new JPanel();
        jLabelSelectDescriptor = new JLabel();
        jPanelSourceCell = new JPanel();
        jButtonSelectImage = new JButton();
        jTextFieldSrcCell = new JTextField();
        jButtonSelectPrevImage = new JButton();
        jButtonSelectNextImage = new JButton();
        jLabelImageQuality = new JLabel();
        jPanelImageQuality = new JPanel();
        jRadioButtonDraftOriginal = new JRadioButton();
        jRadioButtonDraftMedium = new JRadioButton();
        jRadioButtonDraftSmall = new JRadioButton();
        jPanelFunctionButtons = new JPanel();
        jButtonCrop = new JButton();
        jButtonResize = new JButton();
        jButtonRotation = new JButton();
        jButtonMirror = new JButton();
        jButtonBrightnessContrast = new JButton();
        jButtonGamma = new JButton();
        jButtonColorBalance = new JButton();
        jButtonHueSaturation = new JButton();
        jButtonSmooth = new JButton();
        jButtonSharpen = new JButton();
        jButtonSaveImage = new JButton();
        jPanelSetupDeleteButtons = new JPanel();
        jButtonDelete = new JButton();
        jButtonDeleteAll = new JButton();
        jPanelSetupProcess = new JPanel();
        jPanelSetup = new JPanel();
        jPanelSetupDescriptors = new JPanel();
        jLabelSetupDescriptor = new JLabel();
        jLabelSeparator2 = new JLabel();
        jPanelSetupControls = new JPanel();
        jPanelEmpty = new JPanel();
        jPanelRotation = new JPanel();
        jPanelRotationButtons = new JPanel();
        jButtonRot90 = new JButton();
        jButtonRot180 = new JButton();
        jButtonRot270 = new JButton();
        jPanelRotationControls = new JPanel();
        jPanelRotationSlider = new JPanel();
        jLabelAngle = new JLabel();
        jSliderAngle = new JSlider();
        jTextFieldAngle = new JTextField();
        jPanelHueSaturation = new JPanel();
        jPanelHLS = new JPanel();
        jLabelHue = new JLabel();
        jSliderH = new JSlider();
        jLabelL = new JLabel();
        jSliderL = new JSlider();
        jLabelS = new JLabel();
        jSliderS = new JSlider();
        jTextFieldH = new JTextField();
        jTextFieldS = new JTextField();
        jTextFieldL = new JTextField();
        jPanelBrightnessContrast = new JPanel();
        jPanelBC = new JPanel();
        jLabelB = new JLabel();
        jSliderB = new JSlider();
        jLabelC = new JLabel();
        jSliderC = new JSlider();
        jTextFieldB = new JTextField();
        jTextFieldC = new JTextField();
        jPanelColorBalance = new JPanel();
        jPanelRGB = new JPanel();
        jLabelRWt = new JLabel();
        jSliderRWt = new JSlider();
        jLabelGWt = new JLabel();
        jSliderGWt = new JSlider();
        jLabelBWt = new JLabel();
        jSliderBWt = new JSlider();
        jTextFieldRWt = new JTextField();
        jTextFieldGWt = new JTextField();
        jTextFieldBWt = new JTextField();
        jPanelMirror = new JPanel();
        jPanelMirrorButtons = new JPanel();
        jRadioButtonHMirror = new JRadioButton();
        jRadioButtonVMirror = new JRadioButton();
        jPanelGamma = new JPanel();
        jPanelGammaControl = new JPanel();
        jLabelGamma = new JLabel();
        jSliderGamma = new JSlider();
        jTextFieldGamma = new JTextField();
        jPanelSaveImage = new JPanel();
        jPanelSaveControls = new JPanel();
        jLabelFolderName = new JLabel();
        jTextFieldFolderName = new JTextField();
        jLabelJPEGQuality = new JLabel();
        jSliderJPEGQuality = new JSlider();
        jTextFieldJPEGQuality = new JTextField();
        jButtonBrowseFolder = new JButton();
        jLabelFileType = new JLabel();
        jPanelFileType = new JPanel();
        jRadioButtonJPEG = new JRadioButton();
        jRadioButtonPNG = new JRadioButton();
        jRadioButtonBMP = new JRadioButton();
        jRadioButtonTIFF = new JRadioButton();
        jPanelFileNameModifiers = new JPanel();
        jTextFieldFileNamePrefix = new JTextField();
        jPanelFNMod1 = new JPanel();
        jLabelFMPlus = new JLabel();
        jComboBoxFileNameModifier = new JComboBox<>();
        jLabelFileNameSuffix = new JLabel();
        jLabelFileNamePrefix = new JLabel();
        jTextFieldFileNameSuffix = new JTextField();
        jPanelCrop = new JPanel();
        jPanelCropControls = new JPanel();
        jLabelCropLeft = new JLabel();
        jSliderCropLeft = new JSlider();
        jLabelCropRight = new JLabel();
        jSliderCropRight = new JSlider();
        jLabelCropTop = new JLabel();
        jSliderCropTop = new JSlider();
        jLabelCropBottom = new JLabel();
        jSliderCropBottom = new JSlider();
        jLabelCropCommon = new JLabel();
        jSliderCropCommon = new JSlider();
        jTextFieldCropLeft = new JTextField();
        jTextFieldCropRight = new JTextField();
        jTextFieldCropTop = new JTextField();
        jTextFieldCropBottom = new JTextField();
        jTextFieldCropCommon = new JTextField();
        jLabelCropLeftPerc = new JLabel();
        jLabelCropRightPerc = new JLabel();
        jLabelCropTopPerc = new JLabel();
        jLabelCropBottomPerc = new JLabel();
        jLabelCropCommonPerc = new JLabel();
        jPanelCropMode = new JPanel();
        jRadioButtonCropPercents = new JRadioButton();
        jRadioButtonCropPixels = new JRadioButton();
        jPanelResize = new JPanel();
        jPanelResizeMode = new JPanel();
        jRadioButtonResizePercents = new JRadioButton();
        jRadioButtonResizePixels = new JRadioButton();
        jRadioButtonResizeFit = new JRadioButton();
        jPanelResizeControls_Cards = new JPanel();
        jPanelResizeControls_Percents = new JPanel();
        jLabelResizeProp = new JLabel();
        jSliderResizeProp = new JSlider();
        jTextFieldResizeProp = new JTextField();
        jLabelResizeWidth = new JLabel();
        jSliderResizeWidth = new JSlider();
        jTextFieldResizeWidth = new JTextField();
        jLabelResizePropPerc = new JLabel();
        jLabelResizeWidthPerc = new JLabel();
        jLabelResizeHeight = new JLabel();
        jSliderResizeHeight = new JSlider();
        jTextFieldResizeHeight = new JTextField();
        jLabelResizeHeightPerc = new JLabel();
        jPanelResizeControls_PxContainer = new JPanel();
        jPanelResizeControls_Pixels = new JPanel();
        jLabelResizeWidthPx = new JLabel();
        jTextFieldResizeWidthPx = new JTextField();
        jLabelResizeHeightPx = new JLabel();
        jTextFieldResizeHeightPx = new JTextField();
        jCheckBoxFixedWidth = new JCheckBox();
        jCheckBoxFixedHeight = new JCheckBox();
        jSliderResizeWidthPx = new JSlider();
        jSliderResizeHeightPx = new JSlider();
        jLabelResizePadder = new JLabel();
        jPanelSmoothen = new JPanel();
        jPanelSmoothenControls = new JPanel();
        jLabelSmoothenAperture = new JLabel();
        jSliderSmoothenAperture = new JSlider();
        jTextFieldSmoothenAperture = new JTextField();
        jPanelUnknownFunction = new JPanel();
        jLabelUnknownFunction = new JLabel();
        jPanelSetupButtons = new JPanel();
        jPanelSetupButtonsRight = new JPanel();
        jButtonSetupReset = new JButton();
        jButtonSetupDefault = new JButton();
        jButtonSetupApply = new JButton();
        jButtonSetupCustomize = new JButton();
        jPanelControlsBottom = new JPanel();
        jPanelProcessControls = new JPanel();
        jPanelProcessDescriptors = new JPanel();
        jLabelProcessDescriptor = new JLabel();
        jLabelSeparator3 = new JLabel();
        jPanelProcessButtons = new JPanel();
        jButtonProcessAll = new JButton();
        jButtonProcess = new JButton();

        // JPanel starts with a FlowLayout, which ignores the NORTH and CENTER constraints used
        // below, so the BorderLayout has to be set before those adds.
        setLayout(new BorderLayout());

        // Minimum and preferred sizes are equal, so a layout manager that honours minimum sizes
        // will not squeeze the panel below 375x572.
        setMinimumSize(new Dimension(375, 572));
        setPreferredSize(new Dimension(375, 572));
        jPanelLoadImage.setLayout(new BorderLayout());

        // A null border lets TitledBorder use the look and feel's default line. Font style 1 is
        // Font.BOLD. Each section uses one colour for its title and its buttons: load 153,102,0;
        // designer 29,86,143; customization 136,89,152; processing 200,98,39. Change a title
        // colour together with its buttons.
        jPanelLoadImage.setBorder(new TitledBorder(null, batchDesigner.getString("titleLoadImages"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(153, 102, 0)));
        // In the NORTH slot of a BorderLayout only the 55-pixel height decides the strip's size;
        // the width is stretched to the parent's.
        jPanelLoadImage.setMinimumSize(new Dimension(290, 55));
        jPanelLoadImage.setPreferredSize(new Dimension(290, 55));
        jButtonLoadImages.setFont(new Font("Dialog", 1, 12));
        jButtonLoadImages.setForeground(new Color(153, 102, 0));
        jButtonLoadImages.setText(batchDesigner.getString("loadImagesButton"));
        jButtonLoadImages.setMargin(new Insets(3, 7, 3, 7));
        jPanelLoadImage.add(jButtonLoadImages, BorderLayout.EAST);

        jLabelLoadDescriptor.setText(batchDesigner.getString("loadImages"));
        jPanelLoadImage.add(jLabelLoadDescriptor, BorderLayout.WEST);

        add(jPanelLoadImage, BorderLayout.NORTH);

        jPanelContent.setLayout(new BorderLayout());

        jPanelDesigner.setLayout(new BorderLayout());

        jPanelDesigner.setBorder(new TitledBorder(null, batchDesigner.getString("titleDesigner"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(29, 86, 143)));
        jPanelSelectors.setLayout(new BorderLayout());

        // This is two rows by two columns with a 3-pixel gap between the columns. With the panel's
        // preferred size of 359x52, each cell comes out 178 wide ((359 - 3) / 2) and 26 high (52 /
        // 2), whatever the children ask for. That height matches the 26-pixel controls in the
        // source-cell row. Cells fill row by row in add order: select label, source-cell controls,
        // quality label, quality buttons.
        jPanelSelectImage.setLayout(new GridLayout(2, 2, 3, 0));

        jPanelSelectImage.setPreferredSize(new Dimension(359, 52));
        jLabelSelectDescriptor.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSelectDescriptor.setText(batchDesigner.getString("selectImage"));
        jLabelSelectDescriptor.setMinimumSize(new Dimension(150, 16));
        jLabelSelectDescriptor.setPreferredSize(new Dimension(150, 16));
        jPanelSelectImage.add(jLabelSelectDescriptor);

        // Left-aligned with zero gaps, so the select button, the cell field and the two 16-pixel
        // arrow buttons sit flush against each other.
        jPanelSourceCell.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jButtonSelectImage.setFont(new Font("Dialog", 1, 12));
        jButtonSelectImage.setText(batchDesigner.getString("selectImageButton"));
        jButtonSelectImage.setMargin(new Insets(3, 7, 3, 7));
        jPanelSourceCell.add(jButtonSelectImage);

        // Not editable, so only code changes the cell name; the user can still select and copy it.
        // It starts as A1.
        jTextFieldSrcCell.setEditable(false);
        jTextFieldSrcCell.setFont(new Font("Dialog", 1, 12));
        jTextFieldSrcCell.setForeground(new Color(29, 86, 143));
        jTextFieldSrcCell.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldSrcCell.setText("A1");
        jTextFieldSrcCell.setMargin(new Insets(2, 0, 2, 0));
        // Maximum, minimum and preferred are all 33x26, so the field keeps that size in any
        // layout. FlowLayout sizes it by the preferred value.
        jTextFieldSrcCell.setMaximumSize(new Dimension(33, 26));
        jTextFieldSrcCell.setMinimumSize(new Dimension(33, 26));
        jTextFieldSrcCell.setPreferredSize(new Dimension(33, 26));
        jPanelSourceCell.add(jTextFieldSrcCell);

        // getResource looks for "prev.png" in this class's package. If the file is not packaged,
        // the URL is null and the ImageIcon constructor throws, so the whole panel fails to build.
        // The same applies to "next.png".
        jButtonSelectPrevImage.setIcon(new ImageIcon(getClass().getResource("prev.png")));
        jButtonSelectPrevImage.setMargin(new Insets(0, 0, 0, 0));
        jButtonSelectPrevImage.setMaximumSize(new Dimension(16, 26));
        jButtonSelectPrevImage.setMinimumSize(new Dimension(16, 26));
        jButtonSelectPrevImage.setPreferredSize(new Dimension(16, 26));
        jPanelSourceCell.add(jButtonSelectPrevImage);

        jButtonSelectNextImage.setIcon(new ImageIcon(getClass().getResource("next.png")));
        jButtonSelectNextImage.setMargin(new Insets(0, 0, 0, 0));
        jButtonSelectNextImage.setMaximumSize(new Dimension(16, 26));
        jButtonSelectNextImage.setMinimumSize(new Dimension(16, 26));
        jButtonSelectNextImage.setPreferredSize(new Dimension(16, 26));
        jPanelSourceCell.add(jButtonSelectNextImage);

        jPanelSelectImage.add(jPanelSourceCell);

        jLabelImageQuality.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelImageQuality.setText(batchDesigner.getString("selectImageQuality"));
        jLabelImageQuality.setPreferredSize(new Dimension(154, 16));
        jPanelSelectImage.add(jLabelImageQuality);

        jPanelImageQuality.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jRadioButtonDraftOriginal.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftOriginal.setText(batchDesigner.getString("imageQualityOriginal"));
        jRadioButtonDraftOriginal.setToolTipText(batchDesigner.getString("imageQualityOriginalToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftOriginal);
        jRadioButtonDraftOriginal.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftOriginal);

        jRadioButtonDraftMedium.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftMedium.setText(batchDesigner.getString("imageQualityMedium"));
        jRadioButtonDraftMedium.setToolTipText(batchDesigner.getString("imageQualityMediumToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftMedium);
        jRadioButtonDraftMedium.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftMedium);

        jRadioButtonDraftSmall.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftSmall.setText(batchDesigner.getString("imageQualityDraft"));
        jRadioButtonDraftSmall.setToolTipText(batchDesigner.getString("imageQualityDraftToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftSmall);
        jRadioButtonDraftSmall.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftSmall);

        jPanelSelectImage.add(jPanelImageQuality);

        jPanelSelectors.add(jPanelSelectImage, BorderLayout.NORTH);

        jPanelDesigner.add(jPanelSelectors, BorderLayout.CENTER);

        // Zero rows means any number of rows in two columns. Eleven function buttons plus the
        // delete-button panel make twelve cells, which fill six rows left to right: Crop|Resize,
        // Rotation|Mirror, Brightness/Contrast|Gamma, Color balance|Hue/Saturation,
        // Smooth|Sharpen, Save|delete buttons. Inserting a button shifts every later one into the
        // next cell.
        jPanelFunctionButtons.setLayout(new GridLayout(0, 2));

        jButtonCrop.setFont(new Font("Dialog", 1, 12));
        jButtonCrop.setForeground(new Color(29, 86, 143));
        jButtonCrop.setText(batchDesigner.getString("buttonCrop"));
        jButtonCrop.setToolTipText(batchDesigner.getString("tooltipCrop"));
        jButtonCrop.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonCrop.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonCrop);

        jButtonResize.setFont(new Font("Dialog", 1, 12));
        jButtonResize.setForeground(new Color(29, 86, 143));
        jButtonResize.setText(batchDesigner.getString("buttonResize"));
        jButtonResize.setToolTipText(batchDesigner.getString("tooltipResize"));
        jButtonResize.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonResize.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonResize);

        jButtonRotation.setFont(new Font("Dialog", 1, 12));
        jButtonRotation.setForeground(new Color(29, 86, 143));
        jButtonRotation.setText(batchDesigner.getString("buttonRotation"));
        jButtonRotation.setToolTipText(batchDesigner.getString("tooltipRotation"));
        jButtonRotation.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonRotation.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonRotation);

        jButtonMirror.setFont(new Font("Dialog", 1, 12));
        jButtonMirror.setForeground(new Color(29, 86, 143));
        jButtonMirror.setText(batchDesigner.getString("buttonMirror"));
        jButtonMirror.setToolTipText(batchDesigner.getString("tooltipMirror"));
        jButtonMirror.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonMirror.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonMirror);

        jButtonBrightnessContrast.setFont(new Font("Dialog", 1, 12));
        jButtonBrightnessContrast.setForeground(new Color(29, 86, 143));
        jButtonBrightnessContrast.setText(batchDesigner.getString("buttonBrightnessContrast"));
        jButtonBrightnessContrast.setToolTipText(batchDesigner.getString("tooltipBrightnessContrast"));
        jButtonBrightnessContrast.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonBrightnessContrast.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonBrightnessContrast);

        jButtonGamma.setFont(new Font("Dialog", 1, 12));
        jButtonGamma.setForeground(new Color(29, 86, 143));
        jButtonGamma.setText(batchDesigner.getString("buttonGamma"));
        jButtonGamma.setToolTipText(batchDesigner.getString("tooltipGamma"));
        jButtonGamma.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonGamma.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonGamma);

        jButtonColorBalance.setFont(new Font("Dialog", 1, 12));
        jButtonColorBalance.setForeground(new Color(29, 86, 143));
        jButtonColorBalance.setText(batchDesigner.getString("buttonColorBalance"));
        jButtonColorBalance.setToolTipText(batchDesigner.getString("tooltipColorBalance"));
        jButtonColorBalance.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonColorBalance.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonColorBalance);

        jButtonHueSaturation.setFont(new Font("Dialog", 1, 12));
        jButtonHueSaturation.setForeground(new Color(29, 86, 143));
        jButtonHueSaturation.setText(batchDesigner.getString("buttonHueSaturation"));
        jButtonHueSaturation.setToolTipText(batchDesigner.getString("tooltipHueSaturation"));
        jButtonHueSaturation.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonHueSaturation.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonHueSaturation);

        jButtonSmooth.setFont(new Font("Dialog", 1, 12));
        jButtonSmooth.setForeground(new Color(29, 86, 143));
        jButtonSmooth.setText(batchDesigner.getString("buttonSmoothen"));
        jButtonSmooth.setToolTipText(batchDesigner.getString("tooltipSmoothen"));
        jButtonSmooth.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSmooth.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSmooth);

        jButtonSharpen.setFont(new Font("Dialog", 1, 12));
        jButtonSharpen.setForeground(new Color(29, 86, 143));
        jButtonSharpen.setText(batchDesigner.getString("buttonSharpen"));
        jButtonSharpen.setToolTipText(batchDesigner.getString("tooltipSharpen"));
        jButtonSharpen.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSharpen.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSharpen);

        jButtonSaveImage.setFont(new Font("Dialog", 1, 12));
        jButtonSaveImage.setForeground(new Color(29, 86, 143));
        jButtonSaveImage.setText(batchDesigner.getString("buttonSaveImage"));
        jButtonSaveImage.setToolTipText(batchDesigner.getString("tooltipSaveImage"));
        jButtonSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveImage.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSaveImage);

        jPanelSetupDeleteButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        jButtonDelete.setFont(new Font("Dialog", 1, 12));
        jButtonDelete.setText(batchDesigner.getString("buttonDelete"));
        jButtonDelete.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupDeleteButtons.add(jButtonDelete);

        jButtonDeleteAll.setFont(new Font("Dialog", 1, 12));
        jButtonDeleteAll.setText(batchDesigner.getString("buttonDeleteAll"));
        jButtonDeleteAll.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupDeleteButtons.add(jButtonDeleteAll);

        jPanelFunctionButtons.add(jPanelSetupDeleteButtons);

        jPanelDesigner.add(jPanelFunctionButtons, BorderLayout.SOUTH);

        jPanelContent.add(jPanelDesigner, BorderLayout.NORTH);

        jPanelSetupProcess.setLayout(new BorderLayout());

        jPanelSetup.setLayout(new BorderLayout());

        jPanelSetup.setBorder(new TitledBorder(null, batchDesigner.getString("titleCustomization"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(136, 89, 152)));
        // The setup section is pinned to 300x165. In the NORTH of jPanelSetupProcess only the 165
        // height is used.
        jPanelSetup.setMinimumSize(new Dimension(300, 165));
        jPanelSetup.setPreferredSize(new Dimension(300, 165));
        jPanelSetupDescriptors.setLayout(new BorderLayout());

        jLabelSetupDescriptor.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSetupDescriptor.setText(batchDesigner.getString("setupDescriptor"));
        jPanelSetupDescriptors.add(jLabelSetupDescriptor, BorderLayout.NORTH);

        jLabelSeparator2.setPreferredSize(new Dimension(10, 5));
        jPanelSetupDescriptors.add(jLabelSeparator2, BorderLayout.CENTER);

        jPanelSetup.add(jPanelSetupDescriptors, BorderLayout.NORTH);

        // Card names are the keys CardLayout.show needs: empty, rotation, hue_saturation,
        // brightness_contrast, color_balance, mirror, gamma, save_image, crop, resize, smoothen,
        // unknown. A name passed to show that matches no card leaves the current card showing. The
        // first card added is visible at start, so "empty" has to stay first.
        jPanelSetupControls.setLayout(new CardLayout());

        jPanelSetupControls.setMinimumSize(new Dimension(283, 112));
        // An explicit preferred size replaces CardLayout's own figure, which would be the size of
        // the largest card. So 200 is asked for whichever card is biggest. jPanelSetup itself is
        // pinned to 165 high, so this centre slot gets only what is left after the descriptor row
        // and the button row.
        jPanelSetupControls.setPreferredSize(new Dimension(10, 200));
        jPanelSetupControls.add(jPanelEmpty, "empty");

        jPanelRotation.setLayout(new BorderLayout());

        jPanelRotationButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        jButtonRot90.setText("90°");
        // Each rotation preset forwards to a private handler that only sets jSliderAngle.
        jButtonRot90.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot90ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot90);

        jButtonRot180.setText("180°");
        jButtonRot180.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot180ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot180);

        // This button is labelled -90° and sets -90, not 270. The slider tops out at 180 and its
        // model clamps anything larger, so setValue(270) would land on 180.
        jButtonRot270.setText("-90°");
        jButtonRot270.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot270ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot270);

        // Every setup card puts its control grid in the NORTH slot of a BorderLayout. A
        // GridBagLayout centres its contents in spare space; NORTH keeps them at the top of the
        // card at their preferred height.
        jPanelRotation.add(jPanelRotationButtons, BorderLayout.NORTH);

        jPanelRotationControls.setLayout(new BorderLayout());

        jPanelRotationSlider.setLayout(new GridBagLayout());

        jLabelAngle.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelAngle.setText(batchDesigner.getString("parameterAngle"));
        jLabelAngle.setPreferredSize(new Dimension(60, 16));
        jLabelAngle.setHorizontalTextPosition(SwingConstants.RIGHT);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRotationSlider.add(jLabelAngle, gridBagConstraints);

        // The range -180..180 with major ticks every 90 draws five long ticks (-180, -90, 0, 90,
        // 180), and minor ticks every 45 add four more between them. Only ticks are painted, no
        // labels. Nothing in this method joins the slider to jTextFieldAngle; the two agree at
        // start only because both are set to 90.
        jSliderAngle.setMajorTickSpacing(90);
        jSliderAngle.setMaximum(180);
        jSliderAngle.setMinimum(-180);
        jSliderAngle.setMinorTickSpacing(45);
        jSliderAngle.setPaintTicks(true);
        jSliderAngle.setValue(90);
        jSliderAngle.setPreferredSize(new Dimension(255, 32));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelRotationSlider.add(jSliderAngle, gridBagConstraints);

        jTextFieldAngle.setColumns(4);
        jTextFieldAngle.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldAngle.setText("90");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRotationSlider.add(jTextFieldAngle, gridBagConstraints);

        jPanelRotationControls.add(jPanelRotationSlider, BorderLayout.NORTH);

        jPanelRotation.add(jPanelRotationControls, BorderLayout.CENTER);

        jPanelSetupControls.add(jPanelRotation, "rotation");

        jPanelHueSaturation.setLayout(new BorderLayout());

        jPanelHLS.setLayout(new GridBagLayout());

        jLabelHue.setText(batchDesigner.getString("parameterHue"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelHue, gridBagConstraints);

        // JSlider starts at 0..100 with value 50. After setMinimum(-100) the value stays at 50, so
        // setValue(0) is what puts the knob at the centre of the new -100..100 range.
        jSliderH.setMinimum(-100);
        jSliderH.setValue(0);
        jSliderH.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderH, gridBagConstraints);

        jLabelL.setText(batchDesigner.getString("parameterLightness"));
        // Rows are fixed by gridy, not by add order. Hue is row 0, saturation row 1 and lightness
        // row 2, so the panel reads hue, saturation, lightness from top to bottom, even though
        // lightness is added before saturation.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelL, gridBagConstraints);

        jSliderL.setMinimum(-100);
        jSliderL.setValue(0);
        jSliderL.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderL, gridBagConstraints);

        jLabelS.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelS.setText(batchDesigner.getString("parameterSaturation"));
        jLabelS.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelS, gridBagConstraints);

        jSliderS.setMinimum(-100);
        jSliderS.setValue(0);
        jSliderS.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderS, gridBagConstraints);

        // The H, S, L, B, C and colour-weight value fields are read-only, so only code can change
        // what they show. The angle, gamma, smoothen, crop, resize, folder and file-name fields
        // stay editable.
        jTextFieldH.setColumns(4);
        jTextFieldH.setEditable(false);
        jTextFieldH.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldH.setText("-0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldH, gridBagConstraints);

        jTextFieldS.setColumns(4);
        jTextFieldS.setEditable(false);
        jTextFieldS.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldS.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldS, gridBagConstraints);

        jTextFieldL.setColumns(4);
        jTextFieldL.setEditable(false);
        jTextFieldL.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldL.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldL, gridBagConstraints);

        jPanelHueSaturation.add(jPanelHLS, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelHueSaturation, "hue_saturation");

        jPanelBrightnessContrast.setLayout(new BorderLayout());

        jPanelBC.setLayout(new GridBagLayout());

        jLabelB.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelB.setText(batchDesigner.getString("parameterBrightness"));
        jLabelB.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelBC.add(jLabelB, gridBagConstraints);

        jSliderB.setMinimum(-100);
        jSliderB.setValue(0);
        jSliderB.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelBC.add(jSliderB, gridBagConstraints);

        jLabelC.setText(batchDesigner.getString("parameterContrast"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelBC.add(jLabelC, gridBagConstraints);

        jSliderC.setMinimum(-100);
        jSliderC.setValue(0);
        jSliderC.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelBC.add(jSliderC, gridBagConstraints);

        jTextFieldB.setColumns(4);
        jTextFieldB.setEditable(false);
        jTextFieldB.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldB.setText("0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelBC.add(jTextFieldB, gridBagConstraints);

        jTextFieldC.setColumns(4);
        jTextFieldC.setEditable(false);
        jTextFieldC.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldC.setText("0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelBC.add(jTextFieldC, gridBagConstraints);

        jPanelBrightnessContrast.add(jPanelBC, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelBrightnessContrast, "brightness_contrast");

        jPanelColorBalance.setLayout(new BorderLayout());

        jPanelRGB.setLayout(new GridBagLayout());

        jLabelRWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelRWt.setText(batchDesigner.getString("parameterRed"));
        jLabelRWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelRWt, gridBagConstraints);

        jSliderRWt.setMinimum(-100);
        jSliderRWt.setValue(0);
        jSliderRWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderRWt, gridBagConstraints);

        jLabelGWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelGWt.setText(batchDesigner.getString("parameterGreen"));
        jLabelGWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelGWt, gridBagConstraints);

        jSliderGWt.setMinimum(-100);
        jSliderGWt.setValue(0);
        jSliderGWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderGWt, gridBagConstraints);

        jLabelBWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelBWt.setText(batchDesigner.getString("parameterBlue"));
        jLabelBWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelBWt, gridBagConstraints);

        jSliderBWt.setMinimum(-100);
        jSliderBWt.setValue(0);
        jSliderBWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderBWt, gridBagConstraints);

        jTextFieldRWt.setColumns(4);
        jTextFieldRWt.setEditable(false);
        jTextFieldRWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldRWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldRWt, gridBagConstraints);

        jTextFieldGWt.setColumns(4);
        jTextFieldGWt.setEditable(false);
        jTextFieldGWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldGWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldGWt, gridBagConstraints);

        jTextFieldBWt.setColumns(4);
        jTextFieldBWt.setEditable(false);
        jTextFieldBWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldBWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldBWt, gridBagConstraints);

        jPanelColorBalance.add(jPanelRGB, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelColorBalance, "color_balance");

        jPanelMirror.setLayout(new BorderLayout());

        jPanelMirrorButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        jRadioButtonHMirror.setText(batchDesigner.getString("parameterHorizontal"));
        buttonGroupMirror.add(jRadioButtonHMirror);
        jPanelMirrorButtons.add(jRadioButtonHMirror);

        jRadioButtonVMirror.setText(batchDesigner.getString("parameterVertical"));
        buttonGroupMirror.add(jRadioButtonVMirror);
        jPanelMirrorButtons.add(jRadioButtonVMirror);

        jPanelMirror.add(jPanelMirrorButtons, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelMirror, "mirror");

        jPanelGamma.setLayout(new BorderLayout());

        jPanelGammaControl.setLayout(new GridBagLayout());

        jLabelGamma.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelGamma.setText(batchDesigner.getString("parameterGamma"));
        jLabelGamma.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelGammaControl.add(jLabelGamma, gridBagConstraints);

        // Lowering the maximum to 20 first clamps the default value 50 down to 20, and
        // setMinimum(-20) leaves it there. So setValue(0) is still needed to start at the centre.
        // Range -20..20 gives 41 positions.
        jSliderGamma.setMaximum(20);
        jSliderGamma.setMinimum(-20);
        jSliderGamma.setValue(0);
        jSliderGamma.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelGammaControl.add(jSliderGamma, gridBagConstraints);

        jTextFieldGamma.setColumns(4);
        jTextFieldGamma.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldGamma.setText("1.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelGammaControl.add(jTextFieldGamma, gridBagConstraints);

        jPanelGamma.add(jPanelGammaControl, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelGamma, "gamma");

        jPanelSaveImage.setLayout(new BorderLayout());

        jPanelSaveControls.setLayout(new GridBagLayout());

        jLabelFolderName.setText(batchDesigner.getString("parameterFolder"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        jPanelSaveControls.add(jLabelFolderName, gridBagConstraints);

        // With Java escapes removed, the field shows c:\tmp\1, a Windows-style path.
        jTextFieldFolderName.setText("c:\\tmp\\1");
        jTextFieldFolderName.setMinimumSize(new Dimension(230, 22));
        jTextFieldFolderName.setPreferredSize(new Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelSaveControls.add(jTextFieldFolderName, gridBagConstraints);

        jLabelJPEGQuality.setText(batchDesigner.getString("parameterJPEGQuality"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelSaveControls.add(jLabelJPEGQuality, gridBagConstraints);

        // The slider keeps the default range 0..100 and starts at 75.
        jSliderJPEGQuality.setValue(75);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelSaveControls.add(jSliderJPEGQuality, gridBagConstraints);

        jTextFieldJPEGQuality.setColumns(4);
        jTextFieldJPEGQuality.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldJPEGQuality.setText("100");
        jTextFieldJPEGQuality.setMinimumSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelSaveControls.add(jTextFieldJPEGQuality, gridBagConstraints);

        jButtonBrowseFolder.setText(batchDesigner.getString("buttonBrowseFolder"));
        jButtonBrowseFolder.setMargin(new Insets(1, 8, 1, 8));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelSaveControls.add(jButtonBrowseFolder, gridBagConstraints);

        // This label has no gridx or gridy, so it goes into row 0, which the explicit rows 1 to 3
        // leave free. Top to bottom, the save grid reads: file type, folder, file name, JPEG
        // quality.
        jLabelFileType.setText(batchDesigner.getString("parameterFileType"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanelSaveControls.add(jLabelFileType, gridBagConstraints);

        jPanelFileType.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

        jRadioButtonJPEG.setText("JPEG");
        buttonGroupFileType.add(jRadioButtonJPEG);
        jRadioButtonJPEG.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonJPEG);

        jRadioButtonPNG.setText("PNG");
        buttonGroupFileType.add(jRadioButtonPNG);
        jRadioButtonPNG.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonPNG);

        jRadioButtonBMP.setText("BMP");
        buttonGroupFileType.add(jRadioButtonBMP);
        jRadioButtonBMP.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonBMP);

        jRadioButtonTIFF.setText("TIFF");
        buttonGroupFileType.add(jRadioButtonTIFF);
        jRadioButtonTIFF.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonTIFF);

        gridBagConstraints = new GridBagConstraints();
        // REMAINDER makes the file-type buttons take the rest of row 0, across both the text
        // column and the button column.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelSaveControls.add(jPanelFileType, gridBagConstraints);

        jPanelFileNameModifiers.setLayout(new BorderLayout());

        jTextFieldFileNamePrefix.setText("image");
        jTextFieldFileNamePrefix.setToolTipText("file name prefix");
        jTextFieldFileNamePrefix.setPreferredSize(new Dimension(60, 22));
        jPanelFileNameModifiers.add(jTextFieldFileNamePrefix, BorderLayout.WEST);

        jPanelFNMod1.setLayout(new BorderLayout());

        jLabelFMPlus.setText("+");
        jPanelFNMod1.add(jLabelFMPlus, BorderLayout.WEST);

        // DefaultComboBoxModel selects its first element, so "original file name" is chosen at
        // start. Indexes are 0, 1, 2 in the order listed, and anything reading the selected index
        // depends on that order.
        jComboBoxFileNameModifier.setModel(new DefaultComboBoxModel<>(new String[] {
            "original file name", "cell name", "4-digit number" }));
        jComboBoxFileNameModifier.setToolTipText("file name midtext");
        jPanelFNMod1.add(jComboBoxFileNameModifier, BorderLayout.CENTER);

        jPanelFileNameModifiers.add(jPanelFNMod1, BorderLayout.CENTER);

        jLabelFileNameSuffix.setText(batchDesigner.getString("parameterFileNameSuffix"));
        jLabelFileNameSuffix.setPreferredSize(new Dimension(38, 16));
        jPanelFileNameModifiers.add(jLabelFileNameSuffix, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelSaveControls.add(jPanelFileNameModifiers, gridBagConstraints);

        jLabelFileNamePrefix.setText(batchDesigner.getString("parameterFileName"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanelSaveControls.add(jLabelFileNamePrefix, gridBagConstraints);

        jTextFieldFileNameSuffix.setColumns(6);
        jTextFieldFileNameSuffix.setText("_processed");
        jTextFieldFileNameSuffix.setToolTipText("file name suffix");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelSaveControls.add(jTextFieldFileNameSuffix, gridBagConstraints);

        jPanelSaveImage.add(jPanelSaveControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelSaveImage, "save_image");

        jPanelCrop.setLayout(new BorderLayout());

        jPanelCropControls.setLayout(new GridBagLayout());

        // Crop grid columns: 0 label, 1 slider, 2 value, 3 % for left and right; columns 4 to 7 do
        // the same for top and bottom. Row 1 holds left and top, row 2 right and bottom, row 3 the
        // common slider.
        jLabelCropLeft.setText(batchDesigner.getString("parameterCropLeft"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropLeft, gridBagConstraints);

        // Each edge slider runs 0..1000, starting at 0. jSliderCropCommon runs only to 500, half
        // that.
        jSliderCropLeft.setMaximum(1000);
        jSliderCropLeft.setValue(0);
        jSliderCropLeft.setMinimumSize(new Dimension(100, 21));
        jSliderCropLeft.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropLeft, gridBagConstraints);

        jLabelCropRight.setText(batchDesigner.getString("parameterCropRight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropRight, gridBagConstraints);

        jSliderCropRight.setMaximum(1000);
        jSliderCropRight.setValue(0);
        jSliderCropRight.setMinimumSize(new Dimension(100, 21));
        jSliderCropRight.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropRight, gridBagConstraints);

        jLabelCropTop.setText(batchDesigner.getString("parameterCropTop"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropTop, gridBagConstraints);

        jSliderCropTop.setMaximum(1000);
        jSliderCropTop.setValue(0);
        jSliderCropTop.setMinimumSize(new Dimension(100, 21));
        jSliderCropTop.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropTop, gridBagConstraints);

        jLabelCropBottom.setText(batchDesigner.getString("parameterCropBottom"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The 5-pixel left inset widens column 4, which sets the top/bottom group apart from the
        // left/right % signs.
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelCropControls.add(jLabelCropBottom, gridBagConstraints);

        jSliderCropBottom.setMaximum(1000);
        jSliderCropBottom.setValue(0);
        jSliderCropBottom.setMinimumSize(new Dimension(100, 21));
        jSliderCropBottom.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropBottom, gridBagConstraints);

        jLabelCropCommon.setText(batchDesigner.getString("parameterCropAll"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelCropControls.add(jLabelCropCommon, gridBagConstraints);

        jSliderCropCommon.setMaximum(500);
        jSliderCropCommon.setValue(0);
        jSliderCropCommon.setMinimumSize(new Dimension(200, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Spanning columns 1 through 5 makes the common slider as wide as the left slider, its
        // value, its % sign, the top label and the top slider together. Its value field then lands
        // in column 6, under the top and bottom values.
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropCommon, gridBagConstraints);

        jTextFieldCropLeft.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropLeft.setText("0.0");
        jTextFieldCropLeft.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropLeft.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropLeft, gridBagConstraints);

        jTextFieldCropRight.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropRight.setText("0.0");
        jTextFieldCropRight.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropRight.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropRight, gridBagConstraints);

        jTextFieldCropTop.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropTop.setText("0.0");
        jTextFieldCropTop.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropTop.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropTop, gridBagConstraints);

        jTextFieldCropBottom.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropBottom.setText("0.0");
        jTextFieldCropBottom.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropBottom.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropBottom, gridBagConstraints);

        jTextFieldCropCommon.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropCommon.setText("0.0");
        jTextFieldCropCommon.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropCommon.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropCommon, gridBagConstraints);

        jLabelCropLeftPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropLeftPerc, gridBagConstraints);

        jLabelCropRightPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropRightPerc, gridBagConstraints);

        jLabelCropTopPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropTopPerc, gridBagConstraints);

        jLabelCropBottomPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropBottomPerc, gridBagConstraints);

        jLabelCropCommonPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropCommonPerc, gridBagConstraints);

        jPanelCropMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jRadioButtonCropPercents.setText(batchDesigner.getString("parameterCropMode_Percents"));
        buttonGroupCropUnits.add(jRadioButtonCropPercents);
        jRadioButtonCropPercents.setMargin(new Insets(0, 3, 0, 3));
        jPanelCropMode.add(jRadioButtonCropPercents);

        jRadioButtonCropPixels.setText(batchDesigner.getString("parameterCropMode_Pixels"));
        buttonGroupCropUnits.add(jRadioButtonCropPixels);
        jRadioButtonCropPixels.setMargin(new Insets(0, 3, 0, 3));
        jPanelCropMode.add(jRadioButtonCropPixels);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Added last, but with REMAINDER and no row set it lands in row 0, so the percent/pixel
        // choice sits above the sliders.
        jPanelCropControls.add(jPanelCropMode, gridBagConstraints);

        jPanelCrop.add(jPanelCropControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelCrop, "crop");

        jPanelResize.setLayout(new BorderLayout());

        jPanelResizeMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // These labels reuse the crop mode's bundle keys, so editing those strings changes both
        // panels.
        jRadioButtonResizePercents.setText(batchDesigner.getString("parameterCropMode_Percents"));
        buttonGroupResizeUnits.add(jRadioButtonResizePercents);
        jRadioButtonResizePercents.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizePercents);

        jRadioButtonResizePixels.setText(batchDesigner.getString("parameterCropMode_Pixels"));
        buttonGroupResizeUnits.add(jRadioButtonResizePixels);
        jRadioButtonResizePixels.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizePixels);

        jRadioButtonResizeFit.setText(batchDesigner.getString("parameterResizeMode_FitToRect"));
        buttonGroupResizeUnits.add(jRadioButtonResizeFit);
        jRadioButtonResizeFit.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizeFit);

        jPanelResize.add(jPanelResizeMode, BorderLayout.NORTH);

        // Cards here are "resize_percents", added first and so shown at start, and
        // "resize_pixels"; show must use these exact names.
        jPanelResizeControls_Cards.setLayout(new CardLayout());

        jPanelResizeControls_Percents.setLayout(new GridBagLayout());

        jLabelResizeProp.setText(batchDesigner.getString("parameterResizeProp"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeProp, gridBagConstraints);

        // Range is 0..200 with the knob at 100, matching the "100" in the text field beside it.
        // The minimum stays at the default 0.
        jSliderResizeProp.setMaximum(200);
        jSliderResizeProp.setValue(100);
        jSliderResizeProp.setMinimumSize(new Dimension(240, 21));
        jSliderResizeProp.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeProp, gridBagConstraints);

        jTextFieldResizeProp.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeProp.setText("100");
        jTextFieldResizeProp.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeProp.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeProp, gridBagConstraints);

        jLabelResizeWidth.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeWidth.setText(batchDesigner.getString("parameterResizeWidth"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeWidth, gridBagConstraints);

        jSliderResizeWidth.setMaximum(200);
        jSliderResizeWidth.setValue(100);
        jSliderResizeWidth.setMinimumSize(new Dimension(240, 21));
        jSliderResizeWidth.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeWidth, gridBagConstraints);

        jTextFieldResizeWidth.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeWidth.setText("100");
        jTextFieldResizeWidth.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeWidth.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeWidth, gridBagConstraints);

        jLabelResizePropPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        jPanelResizeControls_Percents.add(jLabelResizePropPerc, gridBagConstraints);

        jLabelResizeWidthPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        jPanelResizeControls_Percents.add(jLabelResizeWidthPerc, gridBagConstraints);

        jLabelResizeHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeHeight.setText(batchDesigner.getString("parameterResizeHeight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeHeight, gridBagConstraints);

        jSliderResizeHeight.setMaximum(200);
        jSliderResizeHeight.setValue(100);
        jSliderResizeHeight.setMinimumSize(new Dimension(240, 21));
        jSliderResizeHeight.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeHeight, gridBagConstraints);

        jTextFieldResizeHeight.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeHeight.setText("100");
        jTextFieldResizeHeight.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeHeight.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeHeight, gridBagConstraints);

        jLabelResizeHeightPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        jPanelResizeControls_Percents.add(jLabelResizeHeightPerc, gridBagConstraints);

        jPanelResizeControls_Cards.add(jPanelResizeControls_Percents, "resize_percents");

        // The pixel grid sits in NORTH for the same reason: it stays at the top of the card
        // instead of being centred in the card's extra height.
        jPanelResizeControls_PxContainer.setLayout(new BorderLayout());

        jPanelResizeControls_Pixels.setLayout(new GridBagLayout());

        jLabelResizeWidthPx.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeWidthPx.setText(batchDesigner.getString("parameterResizeWidth"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Pixels.add(jLabelResizeWidthPx, gridBagConstraints);

        jTextFieldResizeWidthPx.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeWidthPx.setText("100");
        jTextFieldResizeWidthPx.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeWidthPx.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Pixels.add(jTextFieldResizeWidthPx, gridBagConstraints);

        jLabelResizeHeightPx.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeHeightPx.setText(batchDesigner.getString("parameterResizeHeight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Pixels.add(jLabelResizeHeightPx, gridBagConstraints);

        jTextFieldResizeHeightPx.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeHeightPx.setText("100");
        jTextFieldResizeHeightPx.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeHeightPx.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Pixels.add(jTextFieldResizeHeightPx, gridBagConstraints);

        jCheckBoxFixedWidth.setText(batchDesigner.getString("parameterResizeFixedWidth"));
        jCheckBoxFixedWidth.setMargin(new Insets(0, 3, 0, 3));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelResizeControls_Pixels.add(jCheckBoxFixedWidth, gridBagConstraints);

        jCheckBoxFixedHeight.setText(batchDesigner.getString("parameterResizeFixedHeight"));
        jCheckBoxFixedHeight.setMargin(new Insets(0, 3, 0, 3));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelResizeControls_Pixels.add(jCheckBoxFixedHeight, gridBagConstraints);

        // Raising the minimum to 100 pushes the default value 50 up to 100 before setValue(800)
        // moves it. The slider can never report less than 100 or more than 1000.
        jSliderResizeWidthPx.setMaximum(1000);
        jSliderResizeWidthPx.setMinimum(100);
        jSliderResizeWidthPx.setValue(800);
        jSliderResizeWidthPx.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanelResizeControls_Pixels.add(jSliderResizeWidthPx, gridBagConstraints);

        jSliderResizeHeightPx.setMaximum(1000);
        jSliderResizeHeightPx.setMinimum(100);
        jSliderResizeHeightPx.setValue(800);
        jSliderResizeHeightPx.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanelResizeControls_Pixels.add(jSliderResizeHeightPx, gridBagConstraints);

        // jLabelResizePadder has no text; it only occupies cell (3,2), below the two check boxes.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        jPanelResizeControls_Pixels.add(jLabelResizePadder, gridBagConstraints);

        jPanelResizeControls_PxContainer.add(jPanelResizeControls_Pixels, BorderLayout.NORTH);

        jPanelResizeControls_Cards.add(jPanelResizeControls_PxContainer, "resize_pixels");

        jPanelResize.add(jPanelResizeControls_Cards, BorderLayout.CENTER);

        jPanelSetupControls.add(jPanelResize, "resize");

        jPanelSmoothen.setLayout(new BorderLayout());

        jPanelSmoothenControls.setLayout(new GridBagLayout());

        jLabelSmoothenAperture.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSmoothenAperture.setText(batchDesigner.getString("parameterSmoothenAperture"));
        jLabelSmoothenAperture.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelSmoothenControls.add(jLabelSmoothenAperture, gridBagConstraints);

        // The same clamping applies here: the default 50 drops to 25 at setMaximum, stays there
        // through setMinimum(1), then setValue(5) moves it. The minimum of 1 keeps the aperture
        // from reaching 0.
        jSliderSmoothenAperture.setMaximum(25);
        jSliderSmoothenAperture.setMinimum(1);
        jSliderSmoothenAperture.setValue(5);
        jSliderSmoothenAperture.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelSmoothenControls.add(jSliderSmoothenAperture, gridBagConstraints);

        jTextFieldSmoothenAperture.setColumns(4);
        jTextFieldSmoothenAperture.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldSmoothenAperture.setText("5");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelSmoothenControls.add(jTextFieldSmoothenAperture, gridBagConstraints);

        jPanelSmoothen.add(jPanelSmoothenControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelSmoothen, "smoothen");

        jPanelUnknownFunction.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));

        jLabelUnknownFunction.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelUnknownFunction.setText(batchDesigner.getString("setupDescriptorUnknown"));
        jPanelUnknownFunction.add(jLabelUnknownFunction);

        jPanelSetupControls.add(jPanelUnknownFunction, "unknown");

        jPanelSetup.add(jPanelSetupControls, BorderLayout.CENTER);

        jPanelSetupButtons.setLayout(new BorderLayout());

        // Placed in the EAST slot of jPanelSetupButtons. The buttons inside flow left to right:
        // Reset, Default, Apply.
        jPanelSetupButtonsRight.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jButtonSetupReset.setFont(new Font("Dialog", 1, 12));
        jButtonSetupReset.setForeground(new Color(136, 89, 152));
        jButtonSetupReset.setText(batchDesigner.getString("buttonSetupReset"));
        jButtonSetupReset.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupReset);

        jButtonSetupDefault.setFont(new Font("Dialog", 1, 12));
        jButtonSetupDefault.setForeground(new Color(136, 89, 152));
        jButtonSetupDefault.setText(batchDesigner.getString("buttonSetupDefault"));
        jButtonSetupDefault.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupDefault);

        jButtonSetupApply.setFont(new Font("Dialog", 1, 12));
        jButtonSetupApply.setForeground(new Color(136, 89, 152));
        jButtonSetupApply.setText(batchDesigner.getString("buttonSetupApply"));
        jButtonSetupApply.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupApply);

        jPanelSetupButtons.add(jPanelSetupButtonsRight, BorderLayout.EAST);

        jButtonSetupCustomize.setFont(new Font("Dialog", 1, 12));
        jButtonSetupCustomize.setForeground(new Color(136, 89, 152));
        jButtonSetupCustomize.setText(batchDesigner.getString("buttonSetupAdvanced"));
        jButtonSetupCustomize.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtons.add(jButtonSetupCustomize, BorderLayout.WEST);

        jPanelSetup.add(jPanelSetupButtons, BorderLayout.SOUTH);

        jPanelSetupProcess.add(jPanelSetup, BorderLayout.NORTH);

        jPanelControlsBottom.setLayout(new BorderLayout());

        jPanelProcessControls.setLayout(new BorderLayout());

        jPanelProcessControls.setBorder(new TitledBorder(null, batchDesigner.getString("titleProcessing"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(200, 98, 39)));
        jPanelProcessDescriptors.setLayout(new BorderLayout());

        jLabelProcessDescriptor.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelProcessDescriptor.setText(batchDesigner.getString("processDescriptor"));
        jPanelProcessDescriptors.add(jLabelProcessDescriptor, BorderLayout.NORTH);

        jLabelSeparator3.setPreferredSize(new Dimension(10, 5));
        jPanelProcessDescriptors.add(jLabelSeparator3, BorderLayout.CENTER);

        jPanelProcessControls.add(jPanelProcessDescriptors, BorderLayout.CENTER);

        // One row with any number of equal-width columns: Process All, then Process Selected.
        jPanelProcessButtons.setLayout(new GridLayout(1, 0));

        jButtonProcessAll.setFont(new Font("Dialog", 1, 12));
        jButtonProcessAll.setForeground(new Color(200, 98, 39));
        jButtonProcessAll.setText(batchDesigner.getString("buttonProcessAll"));
        jButtonProcessAll.setMargin(new Insets(3, 8, 3, 8));
        jPanelProcessButtons.add(jButtonProcessAll);

        jButtonProcess.setFont(new Font("Dialog", 1, 12));
        jButtonProcess.setForeground(new Color(200, 98, 39));
        jButtonProcess.setText(batchDesigner.getString("buttonProcessSelected"));
        jButtonProcess.setMargin(new Insets(3, 7, 3, 7));
        jPanelProcessButtons.add(jButtonProcess);

        jPanelProcessControls.add(jPanelProcessButtons, BorderLayout.SOUTH);

        // In NORTH this panel keeps its preferred height; nothing is added to the CENTER of
        // jPanelControlsBottom.
        jPanelControlsBottom.add(jPanelProcessControls, BorderLayout.NORTH);

        jPanelSetupProcess.add(jPanelControlsBottom, BorderLayout.CENTER);

        jPanelContent.add(jPanelSetupProcess, BorderLayout.CENTER);

        add(jPanelContent, BorderLayout.CENTER);
    }

    /**
     * This only moves the slider; any change listener on jSliderAngle sees the new value. If the
     * slider already reads -90, the model is unchanged and no ChangeEvent is fired.
     */
    private void jButtonRot270ActionPerformed(ActionEvent evt)
    {
        jSliderAngle.setValue(-90);
    }

    private void jButtonRot180ActionPerformed(ActionEvent evt)
    {
        // 180 is the slider's maximum. -180 gives the same turn but is a different value, and none
        // of the preset buttons produces it.
        jSliderAngle.setValue(180);
    }

    private void jButtonRot90ActionPerformed(ActionEvent evt)
    {
        // 90 is the slider's starting value, so pressing this before any other change fires no
        // ChangeEvent.
        jSliderAngle.setValue(90);
    }

}
