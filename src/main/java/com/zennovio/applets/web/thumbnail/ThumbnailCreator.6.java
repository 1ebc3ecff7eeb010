package com.zennovio.applets.web.thumbnail;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Side panel 350 px wide with a Start button and four tabs: General, Style, Sizes and File Names,
 * followed by a progress row. Controls named "Front" sit under the border titled from the
 * "borderThumbnails" key, and controls named "Back" under the "borderImages" key.
 */
public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener, CellFocusListener
{

    /**
     * Loaded once, with the default locale, when the class is initialised. If the bundle cannot be
     * found, getBundle throws MissingResourceException and class initialisation fails.
     */
    private static final ResourceBundle resBundle =
        ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator");

    private JPanel jPanelNamesBack;
    private JPanel jPanelHtmlTemplate;
    private JPanel jPanelFileNames;
    private JComboBox jComboBoxColor3;
    private JPanel jPanelSizes;
    private JLabel jLabelPrefixBack;
    private JPanel jPanelImageTitle;
    private JPanel jPanelJPGQualityFront;
    private JCheckBox jCheckBoxWidthFront;
    private JTextField jTextFieldDestFolder;
    private JLabel jLabelSizesCommentsFront;
    private JSpinner jSpinnerCellWidth;
    private JLabel jLabelLow1;
    private JPanel jPanelLoadImages;
    private JPanel jPanelImageDescrControls;
    private JButton jButtonHtmlTemplate;
    private JTextField jTextFieldPageTitle;
    private JLabel jLabelFileNamesCommentsUp;
    private JLabel jLabelCellSpacing;
    private JTextField jTextFieldPrefixBack;
    private JComboBox jComboBoxColor4;
    private JSpinner jSpinnerJPGQualityBack;
    private JPanel jPanel7;
    private JCheckBox jCheckBoxHeightFront;
    private JLabel jLabelGenerateBigImages;
    private JButton jButtonEditImageTitle;
    private JComboBox jComboBoxColor1;
    private JButton jButtonColor4;
    private JLabel jLabelColor3;
    private JButton jButtonImageTitleOK;
    private JComboBox jComboBoxColor2;
    private JLabel jLabelPostfixBack;
    private JLabel jLabelHigh1;
    private JLabel jLabelFileNamesComments;
    private JPanel jPanelStyle;
    private JLabel jLabelSizesComment;
    private JPanel jPanelMainPageFileName;
    private JPanel jPanelContent;
    private JCheckBox jCheckBoxHeightBack;
    private JTextField jTextFieldPostfixBack;
    private JPanel jPanelPageTitle;
    private JLabel jLabelLow;
    private JLabel jLabelColor5;
    private JLabel jLabel1;
    private JPanel jPanelImageDescrComments;
    private JSpinner jSpinnerCellSpacing;
    private JComboBox jComboBoxStyle;
    private JPanel jPanelColors;
    private JPanel jPanel3;
    private JSpinner jSpinnerJPGQualityFront;
    private JLabel jLabelBorderWidth;
    private JLabel jLabel2;
    private JSpinner jSpinnerHeightBack;
    private JSpinner jSpinnerWidthBack;
    private JCheckBox jCheckBoxBackImages;
    private JPanel jPanelImageTitleComments;
    private JProgressBar jProgressBarProcess;
    private JLabel jLabelXXX9;
    private JPanel jPanelNamesFront;
    private JPanel jPanel5;
    private JButton jButtonEditImageDescr;
    private JCheckBox jCheckBoxResizeBack;
    private JLabel jLabelPostfixFront;
    private JSlider jSliderJPGQualityFront;
    private JTextField jTextFieldPrefixFront;
    private JTextField jTextFieldImageDescr;
    private JSpinner jSpinnerCellPadding;
    private JTextField jTextFieldPostfixFront;
    private JLabel jLabelColor4;
    private JPanel jPanelJPGQualityBack;
    private JCheckBox jCheckBoxCellWidth;
    private JPanel jPanelJpgQuality;
    private JSpinner jSpinnerThumbnailBorderWidth;
    private JButton jButtonChooseFolder;
    private JPanel jPanelGeneral;
    private JButton jButtonRun;
    private JButton jButtonImageDescrOK;
    private JSpinner jSpinnerWidthFront;
    private JLabel jLabelControlsComments;
    private JLabel jLabelTitle;
    private JLabel jLabelLoadImages;
    private JLabel jLabelJpgQualityComments;
    private JLabel jLabelStyle;
    private JLabel jLabelXXX2;
    private JSpinner jSpinnerBorderWidth;
    private JLabel jLabelXXX7;
    private JLabel jLabelSizesCommentUp;
    private JPanel jPanelSizesComment;
    private JLabel jLabelXXX1;
    private JPanel jPanelSettings;
    private JLabel jLabelXXX8;
    private JSlider jSliderJPGQualityBack;
    private JPanel jPanelFileNamesContent;
    private JCheckBox jCheckBoxCropFront;
    private JLabel jLabelColor6;
    private JCheckBox jCheckBoxWidthBack;
    private JCheckBox jCheckBoxUseSubFolderBack;
    private JLabel jLabelCellImageTitle;
    private JLabel jLabelProgress;
    private JLabel jLabelMainPageFileName;
    private JPanel jPanelSizesBack;
    private JTextField jTextFieldSubFolderFront;
    private JTextField jTextFieldSubFolderBack;
    private JPanel jPanel6;
    private JPanel jPanelImageTitleControls;
    private JLabel jLabelColor2;
    private JButton jButtonColor5;

    /**
     * Builds the whole component tree and its layout. It registers no listeners, sets no spinner,
     * slider or combo box models and adds no combo box items. Every field it assigns stays null
     * until it has run.
     */
    private void initComponents()
    {
        // Every component is constructed before any of them is configured or looked up in the
        // bundle. If a key is absent, getString throws MissingResourceException and the method
        // stops part way through layout. All fields are non-null by then, but the tree is only
        // partly assembled.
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
        jLabelXXX1 = new JLabel();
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
        jLabelXXX2 = new JLabel();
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
        jLabelXXX5 = new JLabel();
        jLabelSizesCommentsFront = new JLabel();
        jPanelSizesBack = new JPanel();
        jSpinnerWidthBack = new JSpinner();
        jCheckBoxWidthBack = new JCheckBox();
        jSpinnerHeightBack = new JSpinner();
        jCheckBoxHeightBack = new JCheckBox();
        jCheckBoxResizeBack = new JCheckBox();
        jLabelXXX6 = new JLabel();
        jPanelSizesComment = new JPanel();
        jLabelSizesComment = new JLabel();
        jLabelXXX3 = new JLabel();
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
        jLabelXXX7 = new JLabel();
        jPanelNamesBack = new JPanel();
        jTextFieldSubFolderBack = new JTextField();
        jCheckBoxUseSubFolderBack = new JCheckBox();
        jLabelPrefixBack = new JLabel();
        jTextFieldPrefixBack = new JTextField();
        jLabelPostfixBack = new JLabel();
        jTextFieldPostfixBack = new JTextField();
        jLabelXXX8 = new JLabel();
        jLabelXXX4 = new JLabel();
        jPanelMainPageFileName = new JPanel();
        jLabelXXX9 = new JLabel();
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

        // The scroll pane goes in the centre; the panel's width is pinned to 350 px by equal
        // minimum and maximum widths, while its height may range from 10 to 2048 px.
        setLayout(new BorderLayout());

        setMaximumSize(new Dimension(350, 2048));
        setMinimumSize(new Dimension(350, 10));
        jScrollPane.setMaximumSize(new Dimension(350, 2048));
        // The scroll pane will not go below 330 px high, so at least that much of the settings
        // stays visible.
        jScrollPane.setMinimumSize(new Dimension(350, 330));
        // The scroll pane is preferred at 350 x 530 and the content at 340 x 526, i.e. 10 px
        // narrower and 4 px shorter. The viewport sizes its view from the view's preferred size.
        // Because the content's preferred size is fixed, taller tab contents do not enlarge the
        // scroll range; scrolling starts only when the viewport is smaller than 340 x 526.
        jScrollPane.setPreferredSize(new Dimension(350, 530));
        // Stacks the title, the Start row, the tabbed settings and the progress row top to bottom
        // in the order of the add calls below.
        jPanelContent.setLayout(new BoxLayout(jPanelContent, BoxLayout.Y_AXIS));

        jPanelContent.setMinimumSize(new Dimension(340, 320));
        jPanelContent.setPreferredSize(new Dimension(340, 526));
        jPanelTitle.setLayout(new BorderLayout());

        // Bold 18 pt title centred across the top row; its text comes from the "title" key.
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

        // Same base name as resBundle, looked up again with the default locale at the time of the
        // call. resBundle was fixed with the default locale at class load. Both give the same
        // texts as long as the default locale has not changed in between.
        jLabelControlsComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelControlsComments"));
        jLabelControlsComments.setMaximumSize(new Dimension(280, 40));
        jPanelControls.add(jLabelControlsComments, BorderLayout.CENTER);

        jPanelControlsButtons.setLayout(new BoxLayout(jPanelControlsButtons, BoxLayout.X_AXIS));

        // Start button at 80 x 27, the same size as the Apply and Load buttons, so the action
        // buttons match.
        jButtonRun.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
        jButtonRun.setText(resBundle.getString("jButtonStart"));
        jButtonRun.setMargin(new Insets(3, 3, 3, 3));
        jButtonRun.setMaximumSize(new Dimension(80, 27));
        jButtonRun.setPreferredSize(new Dimension(80, 27));
        jPanelControlsButtons.add(jButtonRun);

        // Empty 10 x 1 label used as a spacer, keeping a 10 px gap between the Start button and
        // the right edge.
        jLabel2.setMaximumSize(new Dimension(10, 1));
        jLabel2.setMinimumSize(new Dimension(10, 1));
        jLabel2.setPreferredSize(new Dimension(10, 1));
        jPanelControlsButtons.add(jLabel2);

        // The button box sits EAST, so the comment label in the centre takes whatever width
        // remains.
        jPanelControls.add(jPanelControlsButtons, BorderLayout.EAST);

        jPanelContent.add(jPanelControls);

        jPanelSettings.setLayout(new BorderLayout());

        jPanelGeneral.setLayout(new BorderLayout());

        jPanelGeneralContent.setLayout(new GridBagLayout());

        // 5 px vertical gap between the comment label and the slider rows.
        jPanelJpgQuality.setLayout(new BorderLayout(0, 5));

        // A TitledBorder with a null border uses the look-and-feel's default border. Each tab has
        // its own title colour with a matching comment-text colour. General uses (0, 51, 153) with
        // (0, 102, 204), Style (102, 0, 102) with (99, 44, 117), Sizes (80, 53, 0) with (133, 90,
        // 5), and File Names (0, 61, 61) with (0, 102, 102).
        jPanelJpgQuality.setBorder(new TitledBorder(null, resBundle.getString("borderJpgQuality"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        jLabelJpgQualityComments.setForeground(new Color(0, 102, 204));
        jLabelJpgQualityComments.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelJpgQualityComments"));
        jPanelJpgQuality.add(jLabelJpgQualityComments, BorderLayout.NORTH);

        jPanel7.setLayout(new GridBagLayout());

        jPanelJPGQualityFront.setLayout(new GridBagLayout());

        jLabelLow.setHorizontalAlignment(SwingConstants.TRAILING);
        // Fixed text, not read from the slider. It matches only the default JSlider range of 0 to
        // 100. If the slider's minimum or maximum changes, this label and the "100" label must
        // change with it.
        jLabelLow.setText("0");
        jLabelLow.setMaximumSize(new Dimension(22, 16));
        jLabelLow.setMinimumSize(new Dimension(22, 16));
        jLabelLow.setPreferredSize(new Dimension(22, 16));
        // No cell is given here or for the slider below, so GridBagLayout places both by add
        // order. The "100" label is pinned to gridx 2 and the spinner to gridx 3, which only lines
        // up if these two took columns 0 and 1.
        jPanelJPGQualityFront.add(jLabelLow, new GridBagConstraints());

        // With the default 0..100 range, a spacing of 20 paints six ticks: 0, 20, 40, 60, 80 and
        // 100. Tick labels are not painted, so the range shows only through the separate "0" and
        // "100" labels.
        jSliderJPGQualityFront.setMajorTickSpacing(20);
        jSliderJPGQualityFront.setPaintTicks(true);
        jSliderJPGQualityFront.setPreferredSize(new Dimension(100, 32));
        jPanelJPGQualityFront.add(jSliderJPGQualityFront, new GridBagConstraints());

        jLabelHigh.setText("100");
        jLabelHigh.setMaximumSize(new Dimension(22, 16));
        jLabelHigh.setMinimumSize(new Dimension(22, 16));
        jLabelHigh.setPreferredSize(new Dimension(22, 16));
        // A fresh GridBagConstraints is created before every add, so that insets, anchor, fill or
        // gridwidth set for one component never carry over to the next. Reusing one object without
        // resetting it would leak earlier settings into later components.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jPanelJPGQualityFront.add(jLabelHigh, gridBagConstraints);

        // This method sets no model, so the spinner keeps JSpinner's default unbounded integer
        // model starting at 0. Nothing here ties its value to the slider beside it.
        jSpinnerJPGQualityFront.setMaximumSize(new Dimension(48, 20));
        jSpinnerJPGQualityFront.setMinimumSize(new Dimension(48, 20));
        jSpinnerJPGQualityFront.setPreferredSize(new Dimension(48, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // 10 px left inset separates the spinner from the "100" label.
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanelJPGQualityFront.add(jSpinnerJPGQualityFront, gridBagConstraints);

        // In jPanel7 the captions are in column 0 and the slider rows in column 1. Front is row 1
        // and Back is row 2; row 0 is empty.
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
        // Unlike the Front row, this "100" label has no explicit cell and reaches column 2 only
        // through add order. It must stay added between the slider and the spinner, which is
        // pinned to gridx 3.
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

        // Rows in the General tab follow gridy, not add order. Row 0 is image loading, 1 page
        // title, 3 image title and description, 4 JPEG quality, 5 the back-images check box and 6
        // the width strut. Row 2 is empty and takes no height. This panel was added last yet shows
        // first because of gridy 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelGeneralContent.add(jPanelJpgQuality, gridBagConstraints);

        jPanelPageTitle.setLayout(new BoxLayout(jPanelPageTitle, BoxLayout.X_AXIS));

        jPanelPageTitle.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderPageTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        // Initial page title from the "html_page_title" key; the field starts with it until the
        // user edits it.
        jTextFieldPageTitle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("html_page_title"));
        // Preferred 320 px, but it may grow to 328 px in the X-axis box, the width of the inner
        // struts.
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

        jLabelCellImageTitle.setForeground(new Color(0, 102, 204));
        jLabelCellImageTitle.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelCellImageTitle"));
        jLabelCellImageTitle.setMaximumSize(new Dimension(320, 32));
        jLabelCellImageTitle.setMinimumSize(new Dimension(320, 16));
        jLabelCellImageTitle.setPreferredSize(new Dimension(320, 16));
        jPanelImageTitleComments.add(jLabelCellImageTitle, BorderLayout.CENTER);

        jPanelImageTitle.add(jPanelImageTitleComments);

        jPanelImageTitleControls.setLayout(new BoxLayout(jPanelImageTitleControls, BoxLayout.X_AXIS));

        // The title row is 230 + 22 + 80 = 332 px at preferred size: text field, "..." button and
        // Apply button.
        jTextFieldImageTitle.setMaximumSize(new Dimension(230, 22));
        jTextFieldImageTitle.setPreferredSize(new Dimension(230, 22));
        jPanelImageTitleControls.add(jTextFieldImageTitle);

        // Square 22 x 22 "..." button, matching the 22 px height of the text field beside it.
        jButtonEditImageTitle.setText("...");
        jButtonEditImageTitle.setMargin(new Insets(3, 3, 3, 3));
        jButtonEditImageTitle.setMaximumSize(new Dimension(22, 22));
        jButtonEditImageTitle.setMinimumSize(new Dimension(22, 22));
        jButtonEditImageTitle.setPreferredSize(new Dimension(22, 22));
        jPanelImageTitleControls.add(jButtonEditImageTitle);

        // Both Apply buttons take their text from the same "jButtonApply" key.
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

        // The check box takes the centre and its explanation sits below it (SOUTH), so the text
        // always follows the box.
        jCheckBoxBackImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jCheckBoxBackImages"));
        jPanel3.add(jCheckBoxBackImages, BorderLayout.CENTER);

        jLabelGenerateBigImages.setForeground(new Color(0, 102, 204));
        jLabelGenerateBigImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelGenerateBigImages"));
        jPanel3.add(jLabelGenerateBigImages, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // 5 px left inset indents this unbordered row. The unbordered comment rows in the Sizes
        // and File Names tabs use the same indent.
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelGeneralContent.add(jPanel3, gridBagConstraints);

        // Invisible 1 px high strut in its own row. With HORIZONTAL fill, its 340 px minimum and
        // preferred width hold the tab's single column at 340 px. Every other section in the
        // column, which also fills horizontally, then stretches to that width.
        jLabelXXX1.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX1.setMinimumSize(new Dimension(340, 1));
        jLabelXXX1.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelGeneralContent.add(jLabelXXX1, gridBagConstraints);

        jPanelLoadImages.setLayout(new BorderLayout());

        jPanelLoadImages.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderImageLoading"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 51, 153)));
        jLabelLoadImages.setForeground(new Color(0, 102, 204));
        jLabelLoadImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelLoadImages"));
        jPanelLoadImages.add(jLabelLoadImages, BorderLayout.CENTER);

        jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.X_AXIS));

        jButtonLoadImages.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jButtonLoad"));
        // Horizontal margin of 7 instead of the 3 used on the other buttons, giving the Load text
        // more room inside the same 80 px width.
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

        // Tab index follows addTab order: General is 0, Style 1, Sizes 2 and File Names 3,
        // matching the "tab-title0" to "tab-title3" keys. Inserting a tab shifts every later
        // index.
        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title0"), jPanelGeneral);

        jPanelStyle.setLayout(new BorderLayout());

        jPanelStyleContent.setLayout(new GridBagLayout());

        jPanelStyleChoose.setLayout(new BorderLayout());

        jPanelStyleChoose.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderSelectStyle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(102, 0, 102)));
        // Shows up to 9 styles before the list scrolls. The combo box is created empty and this
        // method adds no entries.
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

        // Table-layout grid: the separate-title check box in row 0 spans columns 0 to 4. The
        // labels are in row 1 and the spinners in row 2, in columns 0 to 3. The thumbnail-border
        // label spans columns 3 and 4.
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
        // The table-layout and colour captions are literal text, not bundle entries, so they read
        // the same in every locale.
        jLabelCellPadding.setText("cell-padding:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // 10 px right inset keeps the columns apart; the spinners below use the same inset so each
        // stays under its label.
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

        // Spinners fixed at 48 x 20, the same size as the JPEG quality spinners.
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
        // The colors grid is three groups of three columns, starting at gridx 0, 3 and 6. In each
        // group the label spans all three columns, the combo box spans the first two and the "..."
        // button takes the third. Labels sit in rows 1 and 3, combos and buttons in rows 2 and 4.
        // Moving a group means shifting the gridx of its label, combo and button together.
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

        // Each colour combo shows up to 6 entries before scrolling. All six are created empty and
        // this method adds no entries.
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

        // Invisible strut spanning all 10 columns in row 5. Its 320 px minimum and preferred width
        // keep the colours grid at least that wide, whatever the combo boxes' own widths.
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
        // No gridx or gridy is set, so GridBagLayout places this label relative to the component
        // added just before it, jLabel1. Moving this add call moves the label, and its span of 10
        // columns then covers different cells.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        jPanelColors.add(jLabelColorsComments, gridBagConstraints);

        // Style tab rows: 0 style choice, 1 table layout, 2 colours, 3 HTML template, 4 width
        // strut.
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

        // Same 340 px width strut as in the General tab, holding the Style tab's column width.
        jLabelXXX2.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX2.setMinimumSize(new Dimension(340, 1));
        jLabelXXX2.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelStyleContent.add(jLabelXXX2, gridBagConstraints);

        jPanelStyle.add(jPanelStyleContent, BorderLayout.NORTH);

        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title1"), jPanelStyle);

        jPanelSizes.setLayout(new BorderLayout());

        jPanelSizesContent.setLayout(new GridBagLayout());

        jPanelSizesFront.setLayout(new GridBagLayout());

        jPanelSizesFront.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderThumbnails"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(80, 53, 0)));
        // Size spinners are 64 px wide, wider than the 48 px layout spinners.
        jSpinnerWidthFront.setMaximumSize(new Dimension(64, 20));
        jSpinnerWidthFront.setMinimumSize(new Dimension(64, 20));
        jSpinnerWidthFront.setPreferredSize(new Dimension(64, 20));
        // Front sizes grid: row 1 is the comment, row 2 the check boxes and row 3 the matching
        // spinners, row 4 crop and row 5 the strut. The columns are width in 0, height in 1 and
        // cell width in 2, where the cell-width check box spans 2 columns. A spinner stays under
        // its check box only while both share the same gridx.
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
        // No cell is given, so this check box is placed relative to jCheckBoxHeightFront, added
        // just before it. It spans 5 columns from wherever that lands. Reordering the adds in this
        // panel changes where it appears.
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

        // Strut inside the bordered Thumbnails panel, 328 px wide, 12 px less than the 340 px
        // struts in the tab columns.
        jLabelXXX5.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX5.setMinimumSize(new Dimension(328, 1));
        jLabelXXX5.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesFront.add(jLabelXXX5, gridBagConstraints);

        jLabelSizesCommentsFront.setForeground(new Color(133, 90, 5));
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
        // Back sizes grid: check boxes in row 1 and spinners in row 2, width in column 0 and
        // height in column 1. The strut in row 5 spans 3 columns.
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

        jCheckBoxResizeBack.setText(resBundle.getString("jCheckBoxResizeBack"));
        jCheckBoxResizeBack.setMaximumSize(new Dimension(250, 24));
        jCheckBoxResizeBack.setMinimumSize(new Dimension(250, 24));
        jCheckBoxResizeBack.setPreferredSize(new Dimension(250, 24));
        // No cell is given, so this check box is placed relative to jCheckBoxHeightBack, added
        // just before it, spanning 3 columns. Its position depends on that add order.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelSizesBack.add(jCheckBoxResizeBack, gridBagConstraints);

        jLabelXXX6.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX6.setMinimumSize(new Dimension(328, 1));
        jLabelXXX6.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesBack.add(jLabelXXX6, gridBagConstraints);

        // Sizes tab rows: 0 top comment, 1 thumbnail sizes, 2 image sizes, 3 bottom comment, 4
        // width strut.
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

        // Same 340 px width strut as in the other tabs, holding the Sizes column width.
        jLabelXXX3.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX3.setMinimumSize(new Dimension(340, 1));
        jLabelXXX3.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSizesContent.add(jLabelXXX3, gridBagConstraints);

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

        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title2"), jPanelSizes);

        jPanelFileNames.setLayout(new BorderLayout());

        jPanelFileNamesContent.setLayout(new GridBagLayout());

        jPanelNamesFront.setLayout(new GridBagLayout());

        jPanelNamesFront.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderThumbnails"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jTextFieldSubFolderFront.setMaximumSize(new Dimension(230, 22));
        jTextFieldSubFolderFront.setMinimumSize(new Dimension(230, 22));
        jTextFieldSubFolderFront.setPreferredSize(new Dimension(230, 22));
        // Names grids: column 0 holds the use-subfolder check box and the prefix and postfix
        // labels. Column 1 holds the subfolder, prefix and postfix fields in rows 0, 1 and 2.
        // Fields get a 2 px left inset and labels 5 px. Rows 3 and 4 are empty, and the strut is
        // in row 5.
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

        jLabelXXX7.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX7.setMinimumSize(new Dimension(328, 1));
        jLabelXXX7.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesFront.add(jLabelXXX7, gridBagConstraints);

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

        // 328 px strut for the Images names panel, matching the Thumbnails names panel above.
        jLabelXXX8.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX8.setMinimumSize(new Dimension(328, 1));
        jLabelXXX8.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelNamesBack.add(jLabelXXX8, gridBagConstraints);

        // File Names tab rows: 0 top comment, 1 destination folder, 2 main page file name, 3
        // thumbnail names, 4 image names, 5 width strut, 6 bottom comment.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelFileNamesContent.add(jPanelNamesBack, gridBagConstraints);

        // Same 340 px width strut as in the other tabs, holding the File Names column width.
        jLabelXXX4.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX4.setMinimumSize(new Dimension(340, 1));
        jLabelXXX4.setPreferredSize(new Dimension(340, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelFileNamesContent.add(jLabelXXX4, gridBagConstraints);

        jPanelMainPageFileName.setLayout(new GridBagLayout());

        jPanelMainPageFileName.setBorder(new TitledBorder(null, ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("borderMainPage"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(Font.DIALOG, Font.BOLD, 12), new Color(0, 61, 61)));
        jLabelXXX9.setMaximumSize(new Dimension(32000, 1));
        jLabelXXX9.setMinimumSize(new Dimension(328, 1));
        jLabelXXX9.setPreferredSize(new Dimension(328, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelMainPageFileName.add(jLabelXXX9, gridBagConstraints);

        jLabelMainPageFileName.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelMainPageFileName"));
        jLabelMainPageFileName.setMaximumSize(new Dimension(90, 24));
        jLabelMainPageFileName.setMinimumSize(new Dimension(90, 24));
        jLabelMainPageFileName.setPreferredSize(new Dimension(80, 24));
        // The label and the text field after it both use default constraints. Their cells come
        // from relative placement after the strut in row 1, so these three adds must keep their
        // order.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelMainPageFileName.add(jLabelMainPageFileName, gridBagConstraints);

        // Default main page file name; the field starts with it until the user edits it.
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
        // Passing null clears any set minimum, so getMinimumSize falls back to the computed size.
        // The X-axis BoxLayout may then shrink this field below 306 px when the row is narrow. At
        // preferred size the row is 306 + 22 = 328 px with the "..." button, the same width as the
        // 328 px struts in the bordered panels below.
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

        jTabbedPane.addTab(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("tab-title3"), jPanelFileNames);

        jPanelSettings.add(jTabbedPane, BorderLayout.CENTER);

        jPanelContent.add(jPanelSettings);

        jPanelProgress.setLayout(new BoxLayout(jPanelProgress, BoxLayout.X_AXIS));

        // Progress row: caption first, then the bar, along the X axis. The bar keeps
        // JProgressBar's default range of 0 to 100.
        jLabelProgress.setText(ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator").getString("jLabelProgress"));
        jPanelProgress.add(jLabelProgress);

        jPanelProgress.add(jProgressBarProcess);

        jPanelContent.add(jPanelProgress);

        // The content panel becomes the scroll pane's view, so its fixed preferred size sets the
        // scroll range.
        jScrollPane.setViewportView(jPanelContent);

        add(jScrollPane, BorderLayout.CENTER);

    }

}
