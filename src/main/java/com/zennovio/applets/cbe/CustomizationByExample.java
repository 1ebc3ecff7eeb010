/*
 * Swing applet panel that fills a grid of table cells with examples of one configured image
 * function. Each cell runs the function on the source image in cell (0,0), with one or two numeric
 * arguments stepped between chosen min and max values. The first stopped process event calls
 * initialize, which builds the argument controls in setDefaultMode from the "function"
 * configuration element and the procedure's argument list. Run writes function names, arguments
 * and titles into cells and executes them on a worker thread. The viewer shows the focused cell's
 * image at a slider-chosen zoom, with an animated selection frame over A1 that the mouse handlers
 * move and resize.
 */
package com.zennovio.applets.cbe;

import tornetro.ASysEnv;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.s7.S7SysProcInfo;

import com.dorlavik.component.CImage;
import com.dorlavik.component.CNumberDiap;
import com.dorlavik.component.CPattern;
import com.dorlavik.component.CSlider;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.ProcessListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Link;

/**
 * Plugs into the host through five interfaces: Applet for init and done, and ProcessListener for
 * the started and stopped events that lock the controls and refresh the viewer. The CNumberDiap
 * and CSlider value listeners serve the range controls and the zoom slider, and CellFocusListener
 * follows the focused cell.
 */
public class CustomizationByExample extends JPanel implements
        Applet,
        ProcessListener,
        CNumberDiap.ValueListener,
        CSlider.ValueListener,
        CellFocusListener {
    /**
     * Host table supplied by init; nearly every handler reads or writes cells through it, so init
     * must run before any event arrives.
     */
    private AppletContext context;
    /**
     * Thread returned by context.startAction inside executeAction. started and stopped compare a
     * process event's thread with it, so there only other processes toggle the controls;
     * executeAction locks and unlocks them itself.
     */
    private Thread actionThread;
    /**
     * Zoom slider position 0..6, turned into a view scale by getImageScale; the start value 3
     * means 100% and matches the "100%" label set in initComponents.
     */
    private int curSliderVal = 3;

    private String procName;
    /**
     * True when the function element has draftmode="disabled"; setDefaultMode then hides the draft
     * controls and setControlsEnabled stops touching them.
     */
    private boolean disabledDraftMode = false;
    /**
     * The per-argument arrays below are allocated in setDefaultMode with one slot per <arg>
     * element of the function configuration and share that index, so slot i of each array
     * describes the same argument.
     */
    private String[] argNames;
    private String[] captionNames;
    /**
     * Default value of each numeric argument, from the arg's defaultvalue attribute or else the
     * procedure default; for a pattern argument it is the parsed pattern's width.
     */
    private double[] values;
    private double[] minValues;
    private double[] maxValues;
    private double[] stepValues;
    /**
     * Hard limits for each argument, NaN until setDefaultMode fills them from a range category or
     * the minvalue/maxvalue attributes; the min/max spinner listeners clamp against them.
     */
    private double[] argMinValue;
    private double[] argMaxValue;
    /**
     * Spinner increment per argument; NaN means no spinDelta category was given, and
     * setDefaultMode then substitutes 1 for integer types or 0.1 for floating types.
     */
    private double[] argSpinDelta;
    /**
     * Smallest gap the min/max spinner listeners keep between an argument's min and max, taken
     * from the step attribute, 0.1 until then.
     */
    private double[] argStepDelta;
    /**
     * Decimal places for spinner editors from a digits category or attribute; Integer.MAX_VALUE
     * means none was given, and the default number editor is kept.
     */
    private int[] argDigits;
    /**
     * Checkbox per numeric argument, null for enum and boolean ones; a checked box makes that
     * argument vary across the grid, and jCheckBoxArgArgActionPerformed keeps one or two of them
     * checked.
     */
    private JCheckBox[] aCheckBoxArg;
    /**
     * Single value the argument takes in every cell while its checkbox is cleared.
     */
    private JSpinner[] aSpinnerArg;
    /**
     * Lower and upper end of the varied range; their models keep min below max, and the change
     * listeners restore that after any edit.
     */
    private JSpinner[] aSpinnerMinArg;
    private JSpinner[] aSpinnerMaxArg;
    /**
     * Number of rows or columns produced for a varying argument, limited to 2..25 by its model.
     */
    private JSpinner[] aSpinnerCount;
    private JPanel[] aPanelArgDiap;
    private JPanel[] aPanelArg;
    /**
     * Text entry for the fixed value, used only where no spinner exists for the argument.
     */
    private JTextField[] aTextFieldArg;
    /**
     * Combo box per enum argument; at the same index enumValues maps the shown text to the enum
     * value written into the cells.
     */
    private JComboBox[] enumParameters;
    private JCheckBox[] booleanArgs;
    private Hashtable[] enumValues;
    private JLabel[] aLabelCount;
    private JLabel[] aLabelArg;
    private JLabel[] aLabelMinArg;
    private JLabel[] aLabelMaxArg;
    private CNumberDiap[] aNumDiap;
    /**
     * ASysType code of each argument, deciding between Integer and Double spinner values; pattern
     * arguments are recorded as INT.
     */
    private int[] types;
    /**
     * Argument name to string value for arguments written unchanged into every cell: explicit
     * <defarg> entries plus procedure defaults not covered by an <arg> control.
     */
    private Hashtable defValues = new Hashtable();
    /**
     * Current pattern template whose shape the shape buttons edit and Run copies; null until a
     * pattern argument's default is parsed, in which case Run uses circles.
     */
    private CPattern pattern = null;
    /**
     * One slot per pattern shape code 0..7, matching the switch statements that build patterns;
     * setDefaultMode fills only slots 0, 1, 2 and 5.
     */
    private JToggleButton[] shapeButtons;
    private int lastActiveArg = -1;
    private static Icon[] editFrameIcons = {
        AQuickLoadableImage.getImageIconAndPrintException(CustomizationByExample.class, "/dorlavik/images/editFrame.aqli"),
        AQuickLoadableImage.getImageIconAndPrintException(CustomizationByExample.class, "/dorlavik/images/editFrameAct.aqli")
    };
    private static Icon[] restrictFrameIcons = {
        AQuickLoadableImage.getImageIconAndPrintException(CustomizationByExample.class, "/dorlavik/images/frameFree.aqli"),
        AQuickLoadableImage.getImageIconAndPrintException(CustomizationByExample.class, "/dorlavik/images/frameRestricted.aqli")
    };
    /**
     * Set by the Default button when A1 is not focused; focused() then recenters the selection
     * frame the next time A1 gains focus with frame mode on.
     */
    boolean doResetFrame = false;
    /**
     * True until the first process stop, which triggers initialize to build the argument controls.
     */
    private boolean first = true;
    /**
     * Both spinner listeners are kept in fields so the change handlers can detach them while
     * correcting the paired spinner and reattach them afterwards, avoiding a loop of change
     * events.
     */
    private ChangeListener minArgChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
            jSpinnerMinArgStateChanged(evt);
        }
    };
    private ChangeListener maxArgChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
            jSpinnerMaxArgStateChanged(evt);
        }
    };

    /**
     * Gate checked by onChangePattern before it reacts.
     */
    private boolean processTextChange = true;

    private static final int PROP_SHAPE = 0;
    private static final int PROP_WIDTH = 1;
    private static final int PROP_HEIGHT = 2;
    private static final int PROP_HTHICK = 3;
    private static final int PROP_VTHICK = 4;
    private static final int PROP_CENTERX = 5;
    private static final int PROP_CENTERY = 6;

    /**
     * String form of the last focused cell; focused() ignores events for the same cell, so the
     * frame and image are not rebuilt for them.
     */
    private String currentLink;

    /**
     * Animates the selection frame: every 100 ms the next of the eight precomputed borders is
     * shown, so the stripes appear to crawl along the edge; state cycles 0..7, with 7 wrapping to
     * 0.
     */
    Timer frameTimer = new Timer(100, new ActionListener() {
        int state = 0;

        public void actionPerformed(ActionEvent e) {
            state = (state + 1) % frameBorders.length;
            frameLabel.setBorder(frameBorders[state]);
        }
    });

    /**
     * Transparent label put on layer 2 of the image's layered pane; only its border is painted,
     * and its bounds are the frame in view pixels, recomputed from imageFrame by resetFrame.
     */
    private javax.swing.JLabel frameLabel = new javax.swing.JLabel();
    /**
     * Eight one-pixel matte borders, each the stripe tile from initBorders shifted by one pixel.
     */
    private Border[] frameBorders = new Border[8];
    private Color frameColor1 = Color.black;
    private Color frameColor2 = Color.white;
    /**
     * Selection frame in source-image pixels, independent of zoom; a width of 0 is the signal used
     * across the class to recenter the frame at the next opportunity.
     */
    private Rectangle imageFrame = new Rectangle(0, 0, 0, 0);
    /**
     * Draft checkbox state saved when frame mode turns draft off, restored when frame mode is
     * turned off again.
     */
    private boolean lastDraftMode = true;
    /**
     * Size in image pixels of a newly centered frame.
     */
    private final static int FRAME_WIDTH = 113;
    private final static int FRAME_HEIGHT = 85;

    /**
     * Pixel band around and inside the frame edges that counts as grabbing an edge or corner.
     */
    private final static int MOUSE_CATCH = 4;
    /**
     * Mouse modes; each value indexes mouseLockCursors, and the eight resize modes run clockwise
     * from the north-west corner.
     */
    private final static int MOUSE_FREE = 0;
    private final static int MOUSE_RESIZE_FRAME_NW = 1;
    private final static int MOUSE_RESIZE_FRAME_N = 2;
    private final static int MOUSE_RESIZE_FRAME_NE = 3;
    private final static int MOUSE_RESIZE_FRAME_E = 4;
    private final static int MOUSE_RESIZE_FRAME_SE = 5;
    private final static int MOUSE_RESIZE_FRAME_S = 6;
    private final static int MOUSE_RESIZE_FRAME_SW = 7;
    private final static int MOUSE_RESIZE_FRAME_W = 8;
    private final static int MOUSE_MOVE_FRAME = 9;
    private final static int MOUSE_DRAG_FRAME_FROM = 10;
    private final static int MOUSE_DRAG_LINE_1 = 11;
    private final static int MOUSE_DRAG_LINE_2 = 12;

    /**
     * Cursor per mouse mode in the order of the constants above: resize arrows for edges and
     * corners, a move cursor inside the frame, the default cursor while free or drawing a new
     * frame.
     */
    private final static Cursor[] mouseLockCursors = {
        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
            Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    };

    /**
     * Set by the hover hit-test in jLayeredPane_mouseMoved, read by press and drag, and switched
     * by the process*Event helpers when a drag flips the frame over its fixed edge.
     */
    private int mouseLockMode = MOUSE_FREE;
    /**
     * Image-pixel anchor of a new frame being drawn from a free click.
     */
    private Point pDragFrom = new Point();
    private boolean frameChanged = false;
    /**
     * Distance in view pixels between the press point and the grabbed edge or corner; drag
     * subtracts it so the edge stays where it was grabbed instead of jumping under the cursor.
     */
    private int lockOffsX, lockOffsY;

    /**
     * Creates new form CustomizationByExample
     */
    public CustomizationByExample() {
        // Must run first: it creates the buttons and panels configured below.
        initComponents();
        jButtonApply.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CustomizationByExample.class, "/dorlavik/frame/execute.aqli"));

        // The image viewer is built here; its layered pane receives the frame label and the mouse
        // listeners below.
        jImage = new CImage();
        // Borders must exist before frameLabel takes frameBorders[0], which is null until
        // initBorders fills the array.
        initBorders();
        frameLabel.setOpaque(false);
        frameLabel.setBorder(frameBorders[0]);
        // A press either starts a new frame or grabs the hovered edge; release does nothing, so
        // the mode stays until the next mouse move re-runs the hit-test.
        jImage.jLayeredPane.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        jLayeredPane_mousePressed(e);
                    }

                    public void mouseReleased(MouseEvent e) {
                    }
                }
        );
        jImage.jLayeredPane.addMouseMotionListener(
                new MouseMotionAdapter() {
                    public void mouseMoved(MouseEvent e) {
                        jLayeredPane_mouseMoved(e);
                    }

                    public void mouseDragged(MouseEvent e) {
                        jLayeredPane_mouseDragged(e);
                    }
                }
        );

        jPanelImagePreview.add(jImage, BorderLayout.CENTER);
        // The slider reports back through sliderSetValue and slidingFinished, the
        // CSlider.ValueListener methods of this class.
        jSlider = new CSlider(0, 0, 0f, 6f, 3f, new Float(1f));

        jSlider.addValueListener(this);
        jSlider.setToolTipText("<html>Choose the scale for viewing an image in the current cell.<br>"
                             + "This scale doesn't effect the size of the draft image");
        jPanelScale.add(jSlider, BorderLayout.CENTER);
        // Applied recursively so the spinner's inner editor and arrow buttons show the same tip.
        setToolTipTextRecursive(jSpinnerSizeDraftImage,
                "<html>The side length (in pixels) of the square that an initial image is compressed to fit into "
                + "(draft mode only).<br>The draft mode provides very fast calculations with the quality enough to view "
                + "images in the table cells.<br>To recalculate an image in the current cell without compression, "
                + "use &quot;Real image&quot; button");
        // Makes the titles of the two titled borders from initComponents bold; the casts rely on
        // those borders being TitledBorder instances.
        TitledBorder border = (TitledBorder) jPanelCust.getBorder();
        Font font = border.getTitleFont();
        border.setTitleFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        border = (TitledBorder) jPanelMain.getBorder();
        font = border.getTitleFont();
        border.setTitleFont(new Font(font.getName(), Font.BOLD, font.getSize()));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanelDefaultButton = new JPanel();
        jButtonSetDefault = new JButton();
        jPanelTop = new JPanel();
        jPanelTitle = new JPanel();
        jLabelTitle = new JLabel();
        jPanel4 = new JPanel();
        jButtonApply = new JButton();
        jPanelCust = new JPanel();
        jPanelParams = new JPanel();
        jPanelMain = new JPanel();
        jPanelControl = new JPanel();
        jPanelControlTop = new JPanel();
        jPanelDraftMode = new JPanel();
        jCheckBoxDraftMode = new JCheckBox();
        jPanelSizeDraftImage = new JPanel();
        jSpinnerSizeDraftImage = new JSpinner();
        jCheckBoxModeFrame = new JCheckBox();
        jPanelImagePreview = new JPanel();
        jPanelMainScale = new JPanel();
        jLabel2 = new JLabel();
        jPanelScale = new JPanel();
        jPanel5 = new JPanel();
        jPanel2 = new JPanel();
        jLabelScale = new JLabel();
        jButtonRealImage = new JButton();

        // This row holding the Default button is appended to jPanelParams after the argument rows
        // by setDefaultMode.
        jPanelDefaultButton.setLayout(new BorderLayout());

        jButtonSetDefault.setText("Default");
        jButtonSetDefault.setToolTipText("<html>Restores default values of all settings above");
        jButtonSetDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetDefaultActionPerformed(evt);
            }
        });

        jPanelDefaultButton.add(jButtonSetDefault, BorderLayout.EAST);

        setLayout(new BorderLayout());

        jPanelTop.setLayout(new BoxLayout(jPanelTop, BoxLayout.Y_AXIS));

        jPanelTitle.setLayout(new BorderLayout());

        jPanelTitle.setBorder(new EmptyBorder(new java.awt.Insets(7, 0, 0, 0)));
        jPanelTitle.add(jLabelTitle, BorderLayout.CENTER);

        jPanel4.setLayout(new GridLayout(1, 0));

        jButtonApply.setForeground(new java.awt.Color(0, 0, 128));
        jButtonApply.setText("Run");
        jButtonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonApplyActionPerformed(evt);
            }
        });

        jPanel4.add(jButtonApply);

        jPanelTitle.add(jPanel4, BorderLayout.EAST);

        jPanelTop.add(jPanelTitle);

        jPanelCust.setLayout(new BorderLayout());

        jPanelCust.setBorder(new TitledBorder("CUSTOMIZATION"));
        // Left empty here; setDefaultMode fills it with one row per configured argument.
        jPanelParams.setLayout(new BoxLayout(jPanelParams, BoxLayout.Y_AXIS));

        jPanelCust.add(jPanelParams, BorderLayout.CENTER);

        jPanelTop.add(jPanelCust);

        add(jPanelTop, BorderLayout.NORTH);

        jPanelMain.setLayout(new BorderLayout());

        jPanelMain.setBorder(new TitledBorder("VIEWER"));
        jPanelControl.setLayout(new BorderLayout());

        jPanelControlTop.setLayout(new BorderLayout());


        jPanelDraftMode.setLayout(new BorderLayout());

        // Draft mode starts on; setDefaultMode may switch it off when it enables frame mode or
        // when the configuration disables drafts.
        jCheckBoxDraftMode.setSelected(true);
        jCheckBoxDraftMode.setText("Draft mode (px)");
        jCheckBoxDraftMode.setToolTipText("<html>If set, an initial image is compressed to fit the square with the specified side length (in pixels).<br>\nThe draft mode provides very fast calculations with the quality enough to view images in the table cells.<br>\nTo recalculate an image in the current cell without compression, use &quot;Real image&quot; button\n");
        jCheckBoxDraftMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDraftModeActionPerformed(evt);
            }
        });

        jPanelDraftMode.add(jCheckBoxDraftMode, BorderLayout.WEST);

        jPanelSizeDraftImage.setLayout(new BorderLayout());

        jPanelSizeDraftImage.setBorder(new EmptyBorder(new java.awt.Insets(2, 0, 0, 5)));
        // Draft side length in pixels: 100 to 1000 in steps of 100.
        jSpinnerSizeDraftImage.setModel(new SpinnerNumberModel(100, 100, 1000, 100));

        jPanelSizeDraftImage.add(jSpinnerSizeDraftImage, BorderLayout.NORTH);

        jPanelDraftMode.add(jPanelSizeDraftImage, BorderLayout.CENTER);

        jPanelControlTop.add(jPanelDraftMode, BorderLayout.WEST);

        jCheckBoxModeFrame.setText("Process selected area");
        jCheckBoxModeFrame.setToolTipText("<html>If set, then only the selected rectangle of the source image is processed instead of the full image.<br>\nSelecting the processed rectangle is possible only when A1 cell is active\n");
        jCheckBoxModeFrame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxModeFrameActionPerformed(evt);
            }
        });

        jPanelControlTop.add(jCheckBoxModeFrame, BorderLayout.EAST);

        jPanelControl.add(jPanelControlTop, BorderLayout.NORTH);

        jPanelMain.add(jPanelControl, BorderLayout.NORTH);

        jPanelImagePreview.setLayout(new BorderLayout());

        jPanelMainScale.setLayout(new BorderLayout());

        jLabel2.setText("Scale");
        jLabel2.setToolTipText("<html>Choose the scale for viewing an image in the current cell.<br>\nThis scale doesn't effect the size of the draft image\n");
        jPanelMainScale.add(jLabel2, BorderLayout.WEST);

        jPanelScale.setLayout(new BorderLayout());

        jPanelMainScale.add(jPanelScale, BorderLayout.CENTER);

        jPanel5.setLayout(new BorderLayout());

        jPanel2.setLayout(new BorderLayout());

        jPanel2.setBorder(new EmptyBorder(new java.awt.Insets(3, 1, 0, 15)));
        jLabelScale.setText("100%");
        jLabelScale.setMaximumSize(new Dimension(40, 16));
        jLabelScale.setMinimumSize(new Dimension(40, 16));
        jLabelScale.setPreferredSize(new Dimension(40, 16));
        jPanel2.add(jLabelScale, BorderLayout.CENTER);

        jPanel5.add(jPanel2, BorderLayout.WEST);

        jButtonRealImage.setText("Real image");
        jButtonRealImage.setToolTipText("<html>Recalculates an image in the current cell without compression");
        jButtonRealImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRealImageActionPerformed(evt);
            }
        });

        jPanel5.add(jButtonRealImage, BorderLayout.EAST);

        jPanelMainScale.add(jPanel5, BorderLayout.EAST);

        jPanelImagePreview.add(jPanelMainScale, BorderLayout.NORTH);

        jPanelMain.add(jPanelImagePreview, BorderLayout.CENTER);

        add(jPanelMain, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Turns frame mode on or off. Turning it on clears draft mode, because Run treats draft
     * compression and frame cropping as alternatives with draft taking precedence, and shows the
     * frame only when A1 is focused and holds an image. Turning it off restores the saved draft
     * state. Other methods call it with a null event to re-show the frame after the image changes,
     * so evt is never read.
     */
    private void jCheckBoxModeFrameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxModeFrameActionPerformed
        if (jCheckBoxModeFrame.isSelected()) {
            // The timer already runs when the frame is on screen, as when this is called again
            // after a new image; the old label is removed before being re-added below, and the
            // saved draft state is kept.
            if (frameTimer.isRunning()) {
                frameTimer.stop();
                jImage.jLayeredPane.remove(frameLabel);
                jImage.repaint();
            } else {
                // First activation: remember the draft state before it is cleared below.
                lastDraftMode = jCheckBoxDraftMode.isSelected();
            }
            // Only when the draft box is usable and was on: clearing it makes Run crop to the
            // frame rather than compress.
            if (jCheckBoxDraftMode.isEnabled() && lastDraftMode) {
                jCheckBoxDraftMode.setSelected(false);
                jSpinnerSizeDraftImage.setEnabled(false);
            }
            Link link = context.getFocused();

            if (link.toString().equals("A1") && context.getValueAt(link) instanceof AImage) {
                // A zero-size frame is centered on the visible part of the image. Example at scale
                // 1 with a 400 px wide view over a 1000 px image: the view is narrower, so x = 400
                // / 2 - 113 / 2 = 200 - 56 = 144.
                if (imageFrame.width == 0 || imageFrame.height == 0) {
                    Rectangle rc = jImage.getBounds();
                    double viewScale = getImageScale();
                    imageFrame.setBounds((rc.width < jImage.scaledWidth ? ATools.iround(rc.width / viewScale) : jImage.imageWidth) / 2 - FRAME_WIDTH / 2,
                            (rc.height < jImage.scaledHeight ? ATools.iround(rc.height / viewScale) : jImage.imageHeight) / 2 - FRAME_HEIGHT / 2,
                            FRAME_WIDTH, FRAME_HEIGHT);
                }
                // Layer 2 keeps the frame label above the image in the layered pane.
                jImage.jLayeredPane.add(frameLabel, new Integer(2));
                resetFrame(imageFrame, frameLabel, true);
                frameTimer.start();
            }
        } else {
            // Restores the draft state saved when frame mode was turned on.
            if (jCheckBoxDraftMode.isEnabled()) {
                jCheckBoxDraftMode.setSelected(lastDraftMode);
                jSpinnerSizeDraftImage.setEnabled(lastDraftMode);
            }
            frameTimer.stop();
            jImage.jLayeredPane.remove(frameLabel);
            jImage.repaint();
        }
    }//GEN-LAST:event_jCheckBoxModeFrameActionPerformed

    /**
     * Draft and frame modes exclude each other: enabling draft hides the frame and clears frame
     * mode. setSelected does not fire the frame box's action listener, so the frame is removed
     * here directly.
     */
    private void jCheckBoxDraftModeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDraftModeActionPerformed
        jSpinnerSizeDraftImage.setEnabled(jCheckBoxDraftMode.isSelected());
        if (jCheckBoxDraftMode.isSelected()) {
            frameTimer.stop();
            jImage.jLayeredPane.remove(frameLabel);
            jImage.repaint();
            if (jCheckBoxModeFrame.isSelected())
                jCheckBoxModeFrame.setSelected(false);
        }
    }//GEN-LAST:event_jCheckBoxDraftModeActionPerformed

    /**
     * Rebuilds every argument control from the configuration. The frame can only be recentered
     * while A1's image is displayed, so with another cell focused it is zeroed and doResetFrame
     * defers recentering to focused().
     */
    private void jButtonSetDefaultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetDefaultActionPerformed
        Link link = context.getFocused();
        if (link == null || !link.toString().equals("A1")) {
            imageFrame.width = 0;
            doResetFrame = true;
        }
        setDefaultMode();
    }//GEN-LAST:event_jButtonSetDefaultActionPerformed

    /**
     * Recalculates the focused cell from the full-size source image. Run points grid cells at the
     * reduced working image in cell (0,1) and divides pattern sizes by the reduction factor, so
     * this handler points the cell's image argument back to (0,0), restores the unreduced pattern
     * size and executes only that cell.
     */
    private void jButtonRealImageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRealImageActionPerformed

        Link link = context.getFocused();
        java.lang.Object o = context.getValueAt(link);
        int index1 = -1;
        int index2 = -1;
        // Finds the first two checked arguments, the ones Run varied: index1 down rows, index2
        // across columns, or index1 alone through all cells.
        for (int i = 0; i < aCheckBoxArg.length; i++) {
            if (aCheckBoxArg[i] != null && aCheckBoxArg[i].isSelected()) {
                if (index1 != -1) {
                    index2 = i;
                    break;
                }
                index1 = i;
            }
        }
        if (o instanceof AImage) {
            // Repoints the cell at the unreduced source image.
            context.putFuncArgAt(link, "image", new Link(0, 0));
            for (int i = 0; i < argNames.length; i++) {
                if (argNames[i].equals("pattern")) {
                    CPattern pattern1 = CPattern.parsePattern("" + context.getFuncArgAt(link, "pattern"));
                    if (pattern1 != null) {
                        float size;
                        if (aCheckBoxArg[i].isSelected()) {
                            double max = Double.parseDouble("" + aSpinnerMaxArg[i].getValue());
                            double min = Double.parseDouble("" + aSpinnerMinArg[i].getValue());
                            int count = Integer.parseInt("" + aSpinnerCount[i].getValue());

                            // Recomputes the pattern size this cell received in Run, before Run's
                            // division by the draft factor.
                            if (i == index1) {
                                if (index2 == -1) {
                                    // Single varying pattern: Run walked it row by row over count
                                    // x count cells. Example: min 1, max 16, count 4, cell row 2
                                    // column 1 gives (1 * 4 + 1) * 15 / 15 = 5, so size 6.
                                    size = (float) min + (float) ((link.get2D().row - 1) * count + link.get2D().col) * (float) (max - min) / (count * count - 1);
                                } else {
                                    // Pattern varies down rows. Example: min 2, max 8, count 4,
                                    // row 3 gives 2 + 2 * 6 / 3 = 6.
                                    size = (float) min + ((float) (link.get2D().row - 1)) * (float) (max - min) / (count - 1);
                                }
                            } else {
                                // Pattern varies across columns; column 0 gives min and column
                                // count - 1 gives max.
                                size = (float) min + ((float) link.get2D().col) * (float) (max - min) / (count - 1);
                            }
                        } else {
                            size = (float) Double.parseDouble("" + aSpinnerArg[i].getValue());
                        }
                        // Shape codes match Run: 0 circle, 1 rectangle, 2 slanted rectangle, 3
                        // octagon, 4 to 7 the ring forms of the same shapes.
                        switch (pattern1.shape) {
                            case 0:
                                pattern1 = CPattern.circlePattern(size, null, null);
                                break;
                            case 1:
                                pattern1 = CPattern.rectPattern(size, size, null, null);
                                break;
                            case 2:
                                pattern1 = CPattern.rectSlantPattern(size, size, null, null);
                                break;
                            case 3:
                                pattern1 = CPattern.octagonPattern(size, null, null);
                                break;
                            case 4:
                                // Ring shapes have a minimum size of 3 so that the thickness size
                                // / 3 is at least 1.
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.circleRingPattern(size, size / 3f, null, null);
                                break;
                            case 5:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.rectRingPattern(size, size, size / 3f, size / 3f, null, null);
                                break;
                            case 6:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.rectSlantRingPattern(size, size, size / 3f, size / 3f, null, null);
                                break;
                            case 7:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.octagonRingPattern(size, size / 3f, null, null);
                                break;
                            // Unknown shape: pattern1 becomes null and the cell keeps its pattern
                            // argument.
                            default:
                                pattern1 = null;
                                break;
                        }
                        if (pattern1 != null) {
                            context.putFuncArgAt(link, "pattern", pattern1.toXmlString());
                        }
                    }
                }
            }
            // Only this cell is executed; no other cell is deleted or rebuilt.
            executeAction("exec " + link.toString(), true);
        }
        // Disabled whether or not the cell held an image; setControlsEnabled re-evaluates it after
        // the run.
        jButtonRealImage.setEnabled(false);
    }//GEN-LAST:event_jButtonRealImageActionPerformed

    /**
     * Builds and runs the example grid. It makes sure a source image exists in (0,0), loading a
     * configured or fallback demo image if not, sizes the table, queues deletion of cells outside
     * the grid, and prepares the working image in (0,1): the same image, a draft-compressed copy
     * or a crop to the frame. It then fills rows 1..rowCount with the function, defaults, fixed
     * and varying arguments and a title, and sends all deletions and the final exec as one action
     * string.
     */
    private void jButtonApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonApplyActionPerformed
        Link focusedLink = context.getFocused();
        Link imageLink = new Link(0, 0);
        // With another cell focused, focus passes to (0,0) and straight back before the run.
        if (focusedLink == null || !focusedLink.toString().equals("A1")) {
            context.setFocused(imageLink);
            context.setFocused(focusedLink);
        }

        java.lang.Object obj = context.getValueAt(imageLink);
        // The demo file lives under templates/.images next to the parent directory of the library
        // path; the configuration's image element may name it, otherwise a fixed file name is
        // used.
        if (!(obj instanceof AImage)) { // no image - try to put demo image
            String tmp = new File(ASystem.getLibraryPath()).getParent();
            Element eIMG = context.getConfElement("image", true);
            File fImage;
            if (eIMG != null && eIMG.getAttribute("name") != null && eIMG.getAttribute("name").length() > 0) {
                fImage = new File(tmp, "templates/.images/" + eIMG.getAttribute("name"));
            } else {
                fImage = new File(tmp, "templates/.images/cbe008.jpg");
            }
            if (fImage.exists()) {
                AImage image = null;
                try {
                    image = AImageTools.loadFromFile(context.getASysEnv(), fImage.getCanonicalPath());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (image != null) {
                    context.putValueAt(imageLink, image);
                    context.putTitleAt(imageLink, "Demo image");
                    context.setFocused(imageLink);
                    jImage.setImage(image, getImageScale(), 0);
                    imageFrame.width = 0;
                    if (jCheckBoxModeFrame.isSelected()) {
                        // The toggle recenters the frame on the new image, its width having just
                        // been zeroed, but may overwrite lastDraftMode, so the saved draft state
                        // is put back afterwards.
                        boolean oldLastDraftMode = lastDraftMode;
                        jCheckBoxModeFrameActionPerformed(null);
                        lastDraftMode = oldLastDraftMode;
                    }
                    jImage.repaint();
                } else {
                    context.putTitleAt(imageLink, "Place Image Here!");
                }
            } else {
                context.putTitleAt(imageLink, "Place Image Here!");
            }
        }
        // Still no source image: nothing can be run.
        if (!(context.getValueAt(imageLink) instanceof AImage))
            return;

        ASysEnv env = context.getASysEnv();

        // With one checked argument the grid is count x count and that argument steps through
        // every cell row by row; with two, the lower-indexed one varies down rows and the other
        // across columns.
        int index1 = -1;
        int index2 = -1;
        for (int i = 0; i < aCheckBoxArg.length; i++) {
            if (aCheckBoxArg[i] != null && aCheckBoxArg[i].isSelected()) {
                if (index1 != -1) {
                    index2 = i;
                    break;
                }
                index1 = i;
            }
        }

        // With a single varying argument its count, min and max serve for both rows and columns.
        int rowCount = (Integer) aSpinnerCount[index1].getValue();
        int colCount;
        if (index2 != -1)
            colCount = (Integer) aSpinnerCount[index2].getValue();
        else
            colCount = rowCount;

        float rowMin = (float) Double.parseDouble("" + aSpinnerMinArg[index1].getValue());
        float colMin;
        if (index2 != -1)
            colMin = (float) Double.parseDouble("" + aSpinnerMinArg[index2].getValue());
        else
            colMin = rowMin;

        float rowMax = (float) Double.parseDouble("" + aSpinnerMaxArg[index1].getValue());
        float colMax;
        if (index2 != -1)
            colMax = (float) Double.parseDouble("" + aSpinnerMaxArg[index2].getValue());
        else
            colMax = rowMax;

        // Per-row and per-column increments that make the last row or column reach max. Example:
        // min 0, max 1, count 5 gives 0.25, producing 0, 0.25, 0.5, 0.75 and 1.
        float rowStep = (rowMax - rowMin) / (rowCount - 1);
        float colStep = (colMax - colMin) / (colCount - 1);
        float step = 0f;
        if (index2 == -1) {
            // Single argument: one increment per cell so the last of count x count cells reaches
            // max. Example: min 0, max 15, count 4 gives 15 / 15 = 1, so the cells hold 0 to 15.
            step = (rowMax - rowMin) / (colCount * rowCount - 1);
        }
        float rowValue = rowMin;
        String action = "";
        // The table only grows here; row 0 stays reserved for the source and working images, so
        // rowCount + 1 rows are needed.
        if (context.getColCount() < colCount) {
            context.setColCount(colCount);
        }
        if (context.getRowCount() < rowCount + 1) {
            context.setRowCount(rowCount + 1);
        }
        // Cells right of the grid, in grid rows and the row just below, are queued for deletion;
        // each entry ends with ", " so "exec" can be appended later.
        for (int row = 1; row <= rowCount + 1; row++) {
            for (int col = colCount; col < context.getColCount(); col++) {
                Link link = new Link(row, col);
                if (context.getValueAt(link) != null) {
                    action += "delete " + link.toString() + ", ";
                }
            }
        }

        // Every cell from row rowCount + 1 down is queued for deletion too, so leftovers from a
        // larger earlier grid disappear.
        for (int row = rowCount + 1; row < context.getRowCount(); row++) {
            for (int col = 0; col < context.getColCount(); col++) {
                Link link = new Link(row, col);
                if (context.getValueAt(link) != null) {
                    action += "delete " + link.toString() + ", ";
                }
            }
        }

        // Image arguments in the grid area are cleared before being reassigned to the working
        // image below.
        for (int row = 1; row <= rowCount + 1; row++) {
            for (int col = 0; col < colCount; col++) {
                Link link = new Link(row, col);
                if (context.getFuncArgAt(link, "image") != null) {
                    context.putFuncArgAt(link, "image", null);
                }
            }
        }

        double delta = 1.0;
        java.lang.Object o = context.getValueAt(imageLink);
        AImage image = (AImage) o;
        {

            // The working image goes to cell (0,1), and each grid cell reads its image argument
            // from there.
            imageLink = new Link(0, 1);
            // Neither draft nor frame mode: the source image object itself is placed in (0,1) with
            // the source cell's title.
            if (!jCheckBoxDraftMode.isSelected() && !jCheckBoxModeFrame.isSelected()) {
                context.putValueAt(imageLink, image);
                context.putTitleAt(imageLink, context.getTitleAt(new Link(0, 0)));
            } else {
                AImage inputImage = null;
                if (o instanceof AImage) {
                    // Draft compression takes precedence over cropping when both boxes are set.
                    if (jCheckBoxDraftMode.isSelected()) {
                        int maxSize = Math.max(image.getWidth(),
                                image.getHeight());
                        int newSize = ((Integer) jSpinnerSizeDraftImage.getValue()).intValue();
                        if (maxSize > newSize) {
                            // delta is the reduction factor later used to shrink pattern sizes.
                            // Example: a 2000 x 1500 image with draft size 500 gives delta 4 and a
                            // 500 x 375 working image.
                            delta = (double) maxSize / (double) newSize;
                            inputImage = image.resize(env,
                                    ATools.iround(image.getWidth() / delta),
                                    ATools.iround(image.getHeight() / delta), 0, 0);
                            context.putTitleAt(imageLink, "Compress image");
                        } else {
                            // Already no larger than the draft size: draft mode is switched off
                            // and the source is used unreduced, leaving delta at 1.
                            jCheckBoxDraftMode.setSelected(false);
                            context.putValueAt(imageLink, image);
                            context.putTitleAt(imageLink, context.getTitleAt(new Link(0, 0)));
                        }
                    } else {
                        // The crop uses the frame label's view bounds divided by the view scale.
                        // Example at scale 2: a label at (100, 50) sized 226 x 170 crops (50, 25,
                        // 113, 85).
                        Rectangle frame = frameLabel.getBounds();
                        double viewScale = getImageScale();
                        try {
                            inputImage = image.crop(env, ATools.iround(frame.x / viewScale),
                                    ATools.iround(frame.y / viewScale),
                                    ATools.iround(frame.width / viewScale),
                                    ATools.iround(frame.height / viewScale));
                            context.putTitleAt(imageLink, "Crop image");
                        } catch (Exception ex) {
                            // If cropping throws, the whole image is copied and frame mode is
                            // cleared, so the run still proceeds.
                            inputImage = image.copy(env);
                            jCheckBoxModeFrame.setSelected(false);
                        }
                    }
                    if (inputImage != null) {
                        imageLink = new Link(0, 1);
                        context.putValueAt(imageLink, inputImage);
                    }
                }
            }
        }
        // value walks all cells in the single-argument case; colMin equals rowMin there, so it
        // starts at the range minimum.
        float value = colMin;
        for (int row = 1; row <= rowCount; row++) {
            float colValue = colMin;
            for (int col = 0; col < colCount; col++) {
                Link link = new Link(row, col);
                // Each grid cell gets the function name first, then the shared defaults, then the
                // image link, then the varied and fixed arguments, later writes replacing earlier
                // values of the same name.
                context.putFuncNameAt(link, procName);

                Enumeration e = defValues.keys();
                while (e.hasMoreElements()) {
                    String key = "" + e.nextElement();
                    context.putFuncArgAt(link, key, "" + defValues.get(key));
                }

                // Points at the working image cell, not the source.
                context.putFuncArgAt(link, "image", imageLink);

                CPattern pattern1 = null;
                // Pattern arguments get a generated pattern instead of a number; its size comes
                // from whichever value the pattern follows, divided by the draft factor so the
                // pattern keeps its proportion to the compressed image.
                if (argNames[index1].equals("pattern") || index2 != -1 && argNames[index2].equals("pattern")) {
                    float size;
                    if (index2 == -1) {
                        size = value / (float) delta;
                    } else {
                        if (argNames[index1].equals("pattern")) {
                            size = rowValue / (float) delta;
                        } else {
                            size = colValue / (float) delta;
                        }
                    }
                    // Sizes below 1 pixel are raised to 1.
                    if (size < 1f) {
                        size = 1f;
                    }

                    // Without a template the pattern varies as a circle.
                    if (pattern == null) {
                        pattern1 = CPattern.circlePattern(size, null, null);
                    } else {
                        switch (pattern.shape) {
                            case 0:
                                pattern1 = CPattern.circlePattern(size, null, null);
                                break;
                            case 1:
                                pattern1 = CPattern.rectPattern(size, size, null, null);
                                break;
                            case 2:
                                pattern1 = CPattern.rectSlantPattern(size, size, null, null);
                                break;
                            case 3:
                                pattern1 = CPattern.octagonPattern(size, null, null);
                                break;
                            case 4:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.circleRingPattern(size, size / 3f, null, null);
                                break;
                            case 5:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.rectRingPattern(size, size, size / 3f, size / 3f, null, null);
                                break;
                            case 6:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.rectSlantRingPattern(size, size, size / 3f, size / 3f, null, null);
                                break;
                            case 7:
                                if (size < 3f) {
                                    size = 3f;
                                }
                                pattern1 = CPattern.octagonRingPattern(size, size / 3f, null, null);
                                break;
                            default:
                                pattern1 = CPattern.circlePattern(size, null, null);
                                break;
                        }
                    }
                    // When the pattern is the row argument only the pattern is written here;
                    // otherwise the row argument gets its number and the pattern follows the
                    // column value.
                    if (argNames[index1].equals("pattern")) {
                        context.putFuncArgAt(link, "pattern", pattern1.toXmlString());
                    } else {
                        context.putFuncArgAt(link, argNames[index1], new Float(rowValue));
                        context.putFuncArgAt(link, "pattern", pattern1.toXmlString());
                    }
                } else {
                    if (index2 == -1) {
                        context.putFuncArgAt(link, argNames[index1], new Float(value));
                    } else {
                        context.putFuncArgAt(link, argNames[index1], new Float(rowValue));
                    }
                }

                // A numeric column argument is written here; a column pattern was handled above.
                if (index2 != -1 && !argNames[index2].equals("pattern")) {
                    context.putFuncArgAt(link, argNames[index2],
                            new Float(colValue));
                }

                // Unchecked numeric arguments get their fixed value in every cell; arguments
                // without a checkbox, the enums and booleans, get their control's value.
                for (int k = 0; k < aCheckBoxArg.length; k++) {
                    if (aCheckBoxArg[k] != null) {
                        if (!aCheckBoxArg[k].isSelected()) {
                            if (argNames[k].equals("pattern")) {
                                // A fixed pattern is rebuilt at the spinner size divided by the
                                // draft factor.
                                pattern1 = pattern != null ? CPattern.parsePattern(pattern.toXmlString()) : CPattern.circlePattern(5f, null, null);
                                float size = (float) Double.parseDouble("" + aSpinnerArg[k].getValue());
                                size /= (float) delta;
                                if (size < 1) {
                                    size = 1;
                                }
                                // without a configured pattern the default branch gives a circle
                                switch (pattern != null ? pattern.shape : -1) {
                                    case 0:
                                        pattern1 = CPattern.circlePattern(size, null, null);
                                        break;
                                    case 1:
                                        pattern1 = CPattern.rectPattern(size, size, null, null);
                                        break;
                                    case 2:
                                        pattern1 = CPattern.rectSlantPattern(size, size, null, null);
                                        break;
                                    case 3:
                                        pattern1 = CPattern.octagonPattern(size, null, null);
                                        break;
                                    case 4:
                                        if (size < 3f) {
                                            size = 3f;
                                        }
                                        pattern1 = CPattern.circleRingPattern(size, size / 3f, null, null);
                                        break;
                                    case 5:
                                        if (size < 3f) {
                                            size = 3f;
                                        }
                                        pattern1 = CPattern.rectRingPattern(size, size, size / 3f, size / 3f, null, null);
                                        break;
                                    case 6:
                                        if (size < 3f) {
                                            size = 3f;
                                        }
                                        pattern1 = CPattern.rectSlantRingPattern(size, size, size / 3f, size / 3f, null, null);
                                        break;
                                    case 7:
                                        if (size < 3f) {
                                            size = 3f;
                                        }
                                        pattern1 = CPattern.octagonRingPattern(size, size / 3f, null, null);
                                        break;
                                    default:
                                        pattern1 = CPattern.circlePattern(size, null, null);
                                        break;
                                }
                                context.putFuncArgAt(link, "pattern", pattern1.toXmlString());
                                // Cleared so that a fixed pattern does not enter the cell title
                                // below.
                                pattern1 = null;
                            } else if (aSpinnerArg[k] != null) {
                                context.putFuncArgAt(link, argNames[k],
                                        new Float(Double.parseDouble("" + aSpinnerArg[k].getValue())));
                            } else {
                                context.putFuncArgAt(link, argNames[k],
                                        new Float(aTextFieldArg[k].getText()));
                            }
                        }
                    } else {
                        // The shown enum text is replaced by its value when the map has it;
                        // otherwise the text itself is written.
                        if (enumParameters[k] != null) {
                            String s = enumParameters[k].getSelectedItem().toString();
                            if (enumValues[k].containsKey(s)) {
                                s = "" + enumValues[k].get(s);
                            }
                            context.putFuncArgAt(link, argNames[k], s);
                        } else {
                            // Only boolean arguments with a checkbox get a value here; other types
                            // without controls are left alone.
                            if (types[k] == ASysType.BOOLEAN && booleanArgs[k] != null) {
                                context.putFuncArgAt(link, argNames[k], new Boolean(booleanArgs[k].isSelected()));
                            }
                        }
                    }
                }

                // Titles name the varied arguments with their values: two decimals for numbers,
                // none for pattern sizes, which also show the shape name. Example with two numeric
                // arguments: "sigma=0.50; radius=3.00".
                if (pattern1 != null) {
                    if (argNames[index1].equals("pattern")) {
                        context.putTitleAt(link,
                                "pattern=" + CPattern.patternShapes[pattern1.shape] + " "
                                + (index2 != -1 ? ATools.toS(rowValue, 0) : ATools.toS(value, 0))
                                + (index2 != -1 ? "; " + argNames[index2] + "=" + ATools.toS(colValue, 2) : ""));
                    } else {
                        context.putTitleAt(link,
                                argNames[index1] + "="
                                + (index2 != -1 ? ATools.toS(rowValue, 2) : ATools.toS(value, 2))
                                + "; pattern=" + CPattern.patternShapes[pattern1.shape] + " "
                                + ATools.toS(colValue, 0));
                    }
                } else {

                    context.putTitleAt(link,
                            argNames[index1] + "="
                            + (index2 != -1 ? ATools.toS(rowValue, 2) : ATools.toS(value, 2))
                            + (index2 != -1 ? "; " + argNames[index2] + "=" + ATools.toS(colValue, 2) : ""));
                }
                // colValue restarts at each row; value keeps running across rows in the
                // single-argument case, while rowValue only advances when there are two.
                colValue += colStep;
                if (index2 == -1) {
                    value += step;
                }
            }
            if (index2 != -1) {
                rowValue += rowStep;
            }
        }
        // A length above 2 means at least one "delete ..., " entry was queued, which then precedes
        // exec in one action.
        if (action.length() > 2) {
            executeAction(action + "exec", true);
        } else {
            executeAction("exec", true);
        }

    }//GEN-LAST:event_jButtonApplyActionPerformed

    /**
     * Nothing is released; the listeners added in init stay registered.
     */
    public void done(AppletContext appletContext) {
    }

    // implementation of Applet
    public void init(AppletContext appletContext) {
        context = appletContext;
        context.setTitle("Customization by example");
        context.setVisibleTabs("function");
        // The first stopped event from these listeners builds the argument controls.
        context.addProcessListener(this);
        context.addCellFocusListener(this);
    }

    // implementation of ProcessListener
    public void started(ProcessEvent event) {
        // Controls are locked while a process not started by executeAction runs.
        if (event.getThread() != actionThread) {
            setControlsEnabled(false);
        }
    }

    /**
     * Called when a process ends. The first call builds the controls through initialize; later
     * calls refresh the viewer on the event thread with the focused cell's result and keep the
     * frame attached to A1. Controls are unlocked again unless the process came from
     * executeAction, which unlocks them itself.
     */
    public void stopped(ProcessEvent event) {
        if (first) {
            initialize();
            first = false;
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Link link = context.getFocused();
                    java.lang.Object o = context.getValueAt(link);
                    if (o instanceof AImage) {
                        AImage image = (AImage) o;
                        jImage.setImage(image, getImageScale(), 0);
                    } else {
                        jImage.setImage(null, 0, 0);
                        jImage.jLayeredPane.setPreferredSize(new Dimension(0, 0));
                    }
                    if (link.toString().equals("A1")) {
                        if (o instanceof AImage) {
                            // Frame mode on but not yet shown (timer stopped): zero the frame so
                            // the toggle recenters it, keeping the saved draft state across the
                            // call.
                            if (!frameTimer.isRunning() && jCheckBoxModeFrame.isSelected()) {
                                imageFrame.width = 0;
                                boolean oldLastDraftMode = lastDraftMode;
                                jCheckBoxModeFrameActionPerformed(null);
                                lastDraftMode = oldLastDraftMode;
                            } else {
                                // Frame already shown: only re-fit the label to the possibly
                                // changed image size.
                                resetFrame(imageFrame, frameLabel, true);
                            }
                        } else {
                            // A1 lost its image: take the frame off the viewer.
                            if (frameTimer.isRunning()) {
                                frameTimer.stop();
                                jImage.jLayeredPane.remove(frameLabel);
                            }
                        }
                    }
                    jImage.repaint();
                }
            });

        }
        if (event.getThread() != actionThread) {
            setControlsEnabled(true);
        }
    }

    /**
     * Slider positions 0 to 6 map to 25%, 33%, 50%, 100%, 200%, 300% and 400%; any other value
     * gives 1.
     */
    private double getImageScale() {
        switch (curSliderVal) {
            case 0:
                return 0.25;
            case 1:
                return 1.0 / 3.0;
            case 2:
                return 0.5;
            case 3:
                return 1.0;
            case 4:
                return 2.0;
            case 5:
                return 3.0;
            case 6:
                return 4.0;
        }
        return 1;
    }

    /**
     * Icon per ASysType code; code 6 and any code not listed fall to the double icon.
     */
    private static String getIconName(int type) {
        switch (type) {
            case 1:
                return "ACNumberByte.aqli";
            case 2:
                return "ACNumberShort.aqli";
            case 3:
                return "ACNumberInt.aqli";
            case 4:
                return "ACNumberLong.aqli";
            case 5:
                return "ACNumberFloat.aqli";
            case 7:
                return "ACBoolean.aqli";
            case 8:
                return "ACString.aqli";
            default:
                return "ACNumberDouble.aqli";
        }
    }

    /**
     * Sets the tip on p and every JComponent below it; a null p is ignored and a null s clears the
     * tips.
     */
    private void setToolTipTextRecursive(JComponent p, String s) {
        if (p == null)
            return;

        p.setToolTipText(s);
        for (int i = 0; i < p.getComponentCount(); i++) {
            Component c = p.getComponent(i);
            if (c instanceof JComponent) {
                setToolTipTextRecursive((JComponent) c, s);
            }
        }
    }

    /**
     * Rebuilds the argument panel from scratch. It reads the function element and the procedure's
     * argument metadata, then creates per argument either a numeric row (vary checkbox,
     * fixed-value spinner, min/max spinners, range control, count spinner), an enum combo box or a
     * boolean checkbox. It then gathers shared defaults, checks the last two numeric arguments,
     * and turns frame mode on or recenters the frame. Called from initialize and the Default
     * button.
     */
    private void setDefaultMode() {
        // Old rows go first so a repeated call from the Default button does not stack duplicates.
        if (jPanelParams.getComponentCount() > 0) {
            for (int i = jPanelParams.getComponentCount() - 1; i >= 0; i--)
                jPanelParams.remove(i);
        }
        // A fresh map, so defaults from an earlier build do not leak into cells.
        defValues = new Hashtable();
        org.w3c.dom.Element func = context.getConfElement("function", true);
        procName = func.getAttribute("name");
        disabledDraftMode = func.getAttribute("draftmode") != null && func.getAttribute("draftmode").equals("disabled");
        if (disabledDraftMode) {
            jCheckBoxDraftMode.setEnabled(false);
            jCheckBoxDraftMode.setSelected(false);
            jSpinnerSizeDraftImage.setEnabled(false);
            jPanelDraftMode.setVisible(false);
        }
        jLabelTitle.setText("<html><font font size=\"+1\" color=\"navy\">" + func.getAttribute("title") + "</font></html>");
        ASysEnv env = context.getASysEnv();
        // Procedure metadata supplies each argument's type, enum list, categories, caption and
        // default.
        S7SysProcInfo procInfo = new S7SysProcInfo(env, procName, null);
        ASysProcInfo.Arg[] pArgs = procInfo.getArgArray();
        NodeList args = func.getElementsByTagName("arg");
        int countArgs = args.getLength();
        argNames = new String[countArgs];
        captionNames = new String[countArgs];
        values = new double[countArgs];
        minValues = new double[countArgs];
        maxValues = new double[countArgs];
        stepValues = new double[countArgs];
        aCheckBoxArg = new JCheckBox[countArgs];
        aSpinnerArg = new JSpinner[countArgs];
        aSpinnerMinArg = new JSpinner[countArgs];
        types = new int[countArgs];
        aSpinnerMaxArg = new JSpinner[countArgs];
        aSpinnerCount = new JSpinner[countArgs];
        aPanelArgDiap = new JPanel[countArgs];
        aPanelArg = new JPanel[countArgs];
        aTextFieldArg = new JTextField[countArgs];
        argMinValue = new double[countArgs];
        // NaN marks limits not yet known; the range category or the minvalue/maxvalue attributes
        // fill them later.
        Arrays.fill(argMinValue, Double.NaN);
        argMaxValue = new double[countArgs];
        Arrays.fill(argMaxValue, Double.NaN);
        argSpinDelta = new double[countArgs];
        Arrays.fill(argSpinDelta, Double.NaN);
        argStepDelta = new double[countArgs];
        // Gap kept between min and max until a step attribute replaces it.
        Arrays.fill(argStepDelta, 0.1);
        argDigits = new int[countArgs];
        Arrays.fill(argDigits, Integer.MAX_VALUE);
        enumParameters = new JComboBox[countArgs];
        booleanArgs = new JCheckBox[countArgs];
        enumValues = new Hashtable[countArgs];
        aLabelCount = new JLabel[countArgs];
        aLabelArg = new JLabel[countArgs];
        aLabelMinArg = new JLabel[countArgs];
        aLabelMaxArg = new JLabel[countArgs];
        aNumDiap = new CNumberDiap[countArgs];
        for (int i = 0; i < countArgs; i++) {
            org.w3c.dom.Element arg = (org.w3c.dom.Element) args.item(i);
            // Fallbacks kept when an attribute is absent or does not parse; the exception is
            // printed and the loop continues.
            double minValue = -1;
            double maxValue = 1;
            double step = 0.1;
            double value = 0;
            String argName = arg.getAttribute("name");
            argNames[i] = argName;
            ASysProcInfo.Arg fArg = null;
            // The <arg> element is matched to the procedure argument of the same name.
            for (int k = 0; k < pArgs.length; k++) {
                if (pArgs[k].name.equals(argName)) {
                    fArg = pArgs[k];
                    break;
                }
            }

            ASysProcInfo.Arg.Enum[] enums = fArg.enums;
            String[] ctgs = fArg.category;
            JSpinner jSpinnerArg = null;
            int type = ASysType.fromName(fArg.className);
            types[i] = type;
            // Only numeric arguments read limits, step and a default; enums and booleans skip
            // this.
            if (enums == null && type != ASysType.BOOLEAN) {
                try {
                    minValue = Double.parseDouble(arg.getAttribute("minvalue"));
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
                try {
                    maxValue = Double.parseDouble(arg.getAttribute("maxvalue"));
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
                try {
                    step = Double.parseDouble(arg.getAttribute("step"));
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }

                // A defaultvalue attribute in the configuration overrides the procedure's default.
                String defValue = arg.getAttribute("defaultvalue");
                if (defValue == null || defValue.length() == 0) {
                    defValue = fArg.defaultValue;
                }

                if (defValue != null && defValue.length() > 0) {
                    // For a pattern argument, whose first category is "pattern", the default is
                    // parsed as a pattern, becoming a 5-pixel circle if parsing fails, and its
                    // width becomes the numeric default.
                    if (ctgs != null && ctgs.length > 0 && ctgs[0].equals("pattern")) {
                        pattern = CPattern.parsePattern(defValue);
                        if (pattern == null) {
                            pattern = CPattern.circlePattern(5f, null, null);
                        }
                        values[i] = pattern.width;
                    } else {
                        try {
                            values[i] = Double.parseDouble(defValue);
                        } catch (Exception ex) {
                            values[i] = 0;
                            System.out.println(ex.toString());
                        }
                    }
                }
            }

            // Pattern arguments get an extra row of shape toggle buttons above the normal row, and
            // an integer fixed-size spinner built from the limits just read.
            if (ctgs != null && ctgs.length > 0 && ctgs[0].equals("pattern")) {
                shapeButtons = new JToggleButton[8];

                JPanel jPanelArg1 = new JPanel();
                jPanelArg1.setLayout(new GridLayout(1, 2));

                JPanel jPanelLeftArg1 = new JPanel();
                jPanelLeftArg1.setLayout(new BorderLayout());

                JLabel jLabelIconArg1 = new JLabel();
                jPanelLeftArg1.add(jLabelIconArg1, BorderLayout.CENTER);

                JPanel jPanelLeft1 = new JPanel();
                jPanelLeft1.setLayout(new BorderLayout());

                jPanelLeft1.add(jPanelLeftArg1, BorderLayout.CENTER);
                jPanelArg1.add(jPanelLeft1);

                JToggleButton jTBCircle = new JToggleButton();
                jTBCircle.setSelected(true);
                jTBCircle.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnCircle.aqli")));
                jTBCircle.setMargin(new Insets(1, 1, 1, 1));
                jTBCircle.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBCircle_actionPerformed(e);
                    }
                });
                shapeButtons[0] = jTBCircle;

                JToggleButton jTBRect = new JToggleButton();
                jTBRect.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnRect.aqli")));
                jTBRect.setMargin(new Insets(1, 1, 1, 1));
                jTBRect.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBRect_actionPerformed(e);
                    }
                });
                shapeButtons[1] = jTBRect;

                JToggleButton jTBRectSlant = new JToggleButton();
                jTBRectSlant.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnRectSlant.aqli")));
                jTBRectSlant.setMargin(new Insets(1, 1, 1, 1));
                jTBRectSlant.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBRectSlant_actionPerformed(e);
                    }
                });
                shapeButtons[2] = jTBRectSlant;

                JToggleButton jTBOctagon = new JToggleButton();
                jTBOctagon.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnOctagon.aqli")));
                jTBOctagon.setMargin(new Insets(1, 1, 1, 1));
                jTBOctagon.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBOctagon_actionPerformed(e);
                    }
                });
                jTBOctagon.setEnabled(false);

                JToggleButton jTBCircleRing = new JToggleButton();
                jTBCircleRing.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnCircleRing.aqli")));
                jTBCircleRing.setMargin(new Insets(1, 1, 1, 1));
                jTBCircleRing.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBCircleRing_actionPerformed(e);
                    }
                });
                jTBCircleRing.setEnabled(false);

                JToggleButton jTBRectRing = new JToggleButton();
                jTBRectRing.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnRectRing.aqli")));
                jTBRectRing.setMargin(new Insets(1, 1, 1, 1));
                jTBRectRing.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBRectRing_actionPerformed(e);
                    }
                });
                shapeButtons[5] = jTBRectRing;

                JToggleButton jTBRectSlantRing = new JToggleButton();
                jTBRectSlantRing.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnRectSlantRing.aqli")));
                jTBRectSlantRing.setMargin(new Insets(1, 1, 1, 1));
                jTBRectSlantRing.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBRectSlantRing_actionPerformed(e);
                    }
                });
                jTBRectSlantRing.setEnabled(false);

                JToggleButton jTBOctagonRing = new JToggleButton();
                jTBOctagonRing.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "PtnOctagonRing.aqli")));
                jTBOctagonRing.setMargin(new Insets(1, 1, 1, 1));
                jTBOctagonRing.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jTBOctagonRing_actionPerformed(e);
                    }
                });
                jTBOctagonRing.setEnabled(false);

                JToolBar btnToolBar = new JToolBar();
                btnToolBar.setFloatable(false);
                btnToolBar.setBorderPainted(false);
                // Only filled slots are added, so the octagon, circle-ring, slanted-ring and
                // octagon-ring buttons built above are not placed in the toolbar.
                for (int k = 0; k < shapeButtons.length; k++) {
                    if (shapeButtons[k] != null)
                        btnToolBar.add(shapeButtons[k]);
                }

                jPanelArg1.add(btnToolBar);
                jLabelIconArg1.setText("pattern type");
                jLabelIconArg1.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "ACPattern.aqli")));

                jPanelParams.add(jPanelArg1);

                jSpinnerArg = new JSpinner();
                argMinValue[i] = minValue;
                argMaxValue[i] = maxValue;
                argStepDelta[i] = step;
                argSpinDelta[i] = 1;
                // Integer model: default and limits are truncated, so a default of 7.9 becomes 7.
                jSpinnerArg.setModel(new SpinnerNumberModel((int) values[i],
                        (int) argMinValue[i],
                        (int) argMaxValue[i], argSpinDelta[i]));
                aSpinnerArg[i] = jSpinnerArg;
            }

            // Normal row: a two-column grid with the icon and checkbox or caption on the left, and
            // the range controls, combo box or boolean checkbox on the right.
            JPanel jPanelArg = new JPanel();
            aPanelArg[i] = jPanelArg;
            jPanelArg.setLayout(new GridLayout(1, 2));

            JPanel jPanelLeftArg = new JPanel();
            jPanelLeftArg.setLayout(new BorderLayout());

            JLabel jLabelIconArg = new JLabel();
            if (ctgs != null && ctgs.length > 0 && ctgs[0].equals("pattern")) {
                jLabelIconArg.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, "ACPattern.aqli")));
            } else {
                jLabelIconArg.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CustomizationByExample.class, getIconName(types[i]))));
            }
            jPanelLeftArg.add(jLabelIconArg, BorderLayout.WEST);

            JPanel jPanelLeft = new JPanel();
            jPanelLeft.setLayout(new BorderLayout());

            jPanelLeft.add(jPanelLeftArg, BorderLayout.NORTH);
            jPanelArg.add(jPanelLeft);

            // Numeric arguments get the vary checkbox and the full set of range controls.
            if (enums == null && type != ASysType.BOOLEAN) {
                JCheckBox jCheckBoxArg = new JCheckBox();
                captionNames[i] = AStrings.javaNameToWords(fArg.caption == null ? fArg.name : fArg.caption, " ");
                jCheckBoxArg.setText(captionNames[i]);
                aCheckBoxArg[i] = jCheckBoxArg;
                jPanelLeftArg.add(jCheckBoxArg, BorderLayout.CENTER);
                // Categories refine limits and formatting. Tokenizing on space, '=', '[' and ']',
                // a category "range=[0..255]" yields "range" then "0..255", split at ".." into 0
                // and 255; "spinDelta=0.5" and "digits=2" yield 0.5 and 2.
                for (int k = 0; k < ctgs.length; k++) {
                    if (ctgs[k].startsWith("range")) {
                        StringTokenizer strTok = new StringTokenizer(ctgs[k], " =[]");
                        if (strTok.hasMoreTokens())
                            strTok.nextToken();
                        if (strTok.hasMoreTokens()) {
                            String range = strTok.nextToken();
                            int p = range.indexOf("..");
                            if (p != -1) {
                                argMinValue[i] = parseDouble(range.substring(0, p));
                                argMaxValue[i] = parseDouble(range.substring(p + 2));
                                if (!Double.isNaN(argMinValue[i]) && !Double.isNaN(argMaxValue[i])) {
                                    // A fresh spinner marks that the category supplied usable
                                    // limits; otherwise the code below falls back to the attribute
                                    // limits.
                                    jSpinnerArg = new JSpinner();
                                }
                            }
                        }
                    } else if (ctgs[k].startsWith("spinDelta")) {
                        StringTokenizer strTok = new StringTokenizer(ctgs[k], "= ");
                        if (strTok.hasMoreTokens())
                            strTok.nextToken();
                        if (strTok.hasMoreTokens()) {
                            argSpinDelta[i] = parseDouble(strTok.nextToken());
                        }
                    } else if (ctgs[k].startsWith("digits")) {
                        StringTokenizer strTok = new StringTokenizer(ctgs[k], "= ");
                        if (strTok.hasMoreTokens())
                            strTok.nextToken();
                        if (strTok.hasMoreTokens()) {
                            try {
                                argDigits[i] = Integer.decode(strTok.nextToken()).intValue();
                            } catch (Throwable e) {
                            }
                        }
                    }
                }

                // No usable range category: the minvalue/maxvalue attribute limits apply.
                if (jSpinnerArg == null) {
                    argMinValue[i] = minValue;
                    argMaxValue[i] = maxValue;
                    jSpinnerArg = new JSpinner();
                }

                jSpinnerArg.setToolTipText("<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[i]
                        + " argument of the function is equal to this value in all cells");
                // Codes 1 to 4 get an integer model with spin step 1 unless configured, codes 5
                // and 6 a double model with 0.1; other codes, pattern arguments among them, keep
                // the model they already have.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        argSpinDelta[i] = Double.isNaN(argSpinDelta[i]) ? 1 : argSpinDelta[i];
                        argStepDelta[i] = step;
                        jSpinnerArg.setModel(new SpinnerNumberModel((int) values[i], (int) argMinValue[i],
                                (int) argMaxValue[i], argSpinDelta[i]));
                        break;
                    case 5:
                    case 6:
                        argSpinDelta[i] = Double.isNaN(argSpinDelta[i]) ? 0.1 : argSpinDelta[i];
                        argStepDelta[i] = step;
                        jSpinnerArg.setModel(new SpinnerNumberModel(values[i],
                                argMinValue[i], argMaxValue[i], argSpinDelta[i]));
                    default:
                }
                aSpinnerArg[i] = jSpinnerArg;

                JPanel jPanelArgDiap = new JPanel();
                aPanelArgDiap[i] = jPanelArgDiap;
                jPanelArgDiap.setLayout(new BorderLayout());

                JPanel jPanel1 = new JPanel();
                jPanel1.setLayout(new BorderLayout());

                JPanel jPanel3 = new JPanel();
                jPanel3.setLayout(new GridLayout());

                JPanel jPanelMinArg = new JPanel();
                jPanelMinArg.setLayout(new BorderLayout());

                JSpinner jSpinnerMinArg = new JSpinner();
                jSpinnerMinArg.addChangeListener(minArgChangeListener);
                aSpinnerMinArg[i] = jSpinnerMinArg;

                JLabel jLabelMinArg = new JLabel();
                jLabelMinArg.setHorizontalAlignment(SwingConstants.CENTER);
                jLabelMinArg.setText("min");

                jPanelMinArg.add(jSpinnerMinArg, BorderLayout.CENTER);
                jPanelMinArg.add(jLabelMinArg, BorderLayout.NORTH);
                aLabelMinArg[i] = jLabelMinArg;

                JPanel jPanelMaxArg = new JPanel();
                jPanelMaxArg.setLayout(new BorderLayout());

                JSpinner jSpinnerMaxArg = new JSpinner();
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        argSpinDelta[i] = Double.isNaN(argSpinDelta[i]) ? 1 : argSpinDelta[i];
                        // The min spinner stops one step below max and the max spinner one step
                        // above min, so the two cannot meet. Example: min 0, max 10, step 1 gives
                        // a min range 0..9 and a max range 1..10.
                        jSpinnerMinArg.setModel(new SpinnerNumberModel((int) minValue, (int) minValue,
                                (int) maxValue - (int) step, (int) argSpinDelta[i]));
                        jSpinnerMaxArg.setModel(new SpinnerNumberModel((int) maxValue, (int) minValue + step,
                                (int) maxValue, (int) argSpinDelta[i]));
                        break;

                    case 5:
                    case 6:
                        argSpinDelta[i] = Double.isNaN(argSpinDelta[i]) ? 0.1 : argSpinDelta[i];
                        jSpinnerMinArg.setModel(new SpinnerNumberModel(minValue,
                                minValue, maxValue - step, argSpinDelta[i]));
                        jSpinnerMaxArg.setModel(new SpinnerNumberModel(maxValue,
                                minValue + step, maxValue, argSpinDelta[i]));
                        // Without a digits category the digits attribute is tried.
                        if (argDigits[i] == Integer.MAX_VALUE) {
                            try {
                                argDigits[i] = Integer.parseInt(arg.getAttribute("digits"));
                            } catch (Exception ex) {
                            }
                        }
                        // Format with that many decimals: 2 gives "#0.00" and 0 gives "#0".
                        if (argDigits[i] != Integer.MAX_VALUE) {
                            String s = "#0.";
                            if (argDigits[i] != 0) {
                                for (int k = 0; k < argDigits[i]; k++) {
                                    s += "0";
                                }
                            } else {
                                s = "#0";
                            }
                            JSpinner.NumberEditor editor = new JSpinner.NumberEditor(jSpinnerMinArg, s);
                            jSpinnerMinArg.setEditor(editor);
                            editor = new JSpinner.NumberEditor(jSpinnerMaxArg, s);
                            jSpinnerMaxArg.setEditor(editor);
                        }
                        break;
                    // Other types: pattern arguments get integer min/max models and are recorded
                    // as INT from here on; any remaining type leaves the loop body through
                    // continue, so its row is never added to the panel.
                    default:
                        if (ctgs != null && ctgs.length > 0 && ctgs[0].equals("pattern")) {
                            jSpinnerMinArg.setModel(new SpinnerNumberModel((int) minValue, (int) minValue,
                                    (int) maxValue - (int) step, 1));
                            jSpinnerMaxArg.setModel(new SpinnerNumberModel((int) maxValue, (int) minValue + step,
                                    (int) maxValue, (double) 1));
                            types[i] = ASysType.INT;
                            break;
                        } else
                            continue;
                }
                jSpinnerMaxArg.addChangeListener(maxArgChangeListener);
                aSpinnerMaxArg[i] = jSpinnerMaxArg;
                JLabel jLabelMaxArg = new JLabel();
                jLabelMaxArg.setHorizontalAlignment(SwingConstants.CENTER);
                jLabelMaxArg.setText("max");

                jPanelMaxArg.add(jSpinnerMaxArg, BorderLayout.CENTER);
                jPanelMaxArg.add(jLabelMaxArg, BorderLayout.NORTH);
                aLabelMaxArg[i] = jLabelMaxArg;


                jPanel3.add(jPanelMinArg);
                jPanel3.add(jPanelMaxArg);
                jPanel1.add(jPanel3, BorderLayout.CENTER);
                // Range control with id i, built from the same min, max and step numbers as the
                // two spinners; it reports back through numberDiapSetValue and numberDiapFinished.
                CNumberDiap jNumDiap = new CNumberDiap(i, (float) minValue, (float) maxValue - (float) step, (float) minValue, (float) minValue + (float) step, (float) maxValue, (float) maxValue, new Float((float) step), new Float((float) step));
                jNumDiap.addValueListener(this);
                aNumDiap[i] = jNumDiap;
                // Optional defmin and defmax attributes preset both the range control and the
                // matching spinner; a missing or bad value throws and is skipped.
                try {
                    float fValue = Float.parseFloat(arg.getAttribute("defmin"));
                    if (!Float.isNaN(fValue)) {
                        jNumDiap.setNumberDiapValue(fValue, 0);
                        numberDiapSetValue(i, fValue, 0);
                    }
                } catch (Exception ex) {
                }

                try {
                    float fValue = Float.parseFloat(arg.getAttribute("defmax"));
                    if (!Float.isNaN(fValue)) {
                        jNumDiap.setNumberDiapValue(fValue, 1);
                        numberDiapSetValue(i, fValue, 1);
                    }
                } catch (Exception ex) {
                }

                jPanel1.add(jNumDiap, BorderLayout.SOUTH);

                JPanel jPanel2 = new JPanel();
                jPanel2.setLayout(new BorderLayout());
                JPanel jPanelCount = new JPanel();
                jPanelCount.setLayout(new BorderLayout());

                JSpinner jSpinnerCount = new JSpinner();
                aSpinnerCount[i] = jSpinnerCount;
                // Grid count from the count attribute, 4 when absent, bounded to 2..25.
                int count = 4;
                try {
                    count = Integer.parseInt(arg.getAttribute("count"));
                } catch (Exception ex) {
                }
                jSpinnerCount.setModel(new SpinnerNumberModel(count, 2, 25, 1));

                JLabel jLabelCount = new JLabel();
                jLabelCount.setHorizontalAlignment(SwingConstants.CENTER);
                jLabelCount.setText(" ");
                aLabelCount[i] = jLabelCount;

                jPanelCount.add(jSpinnerCount, BorderLayout.CENTER);
                jPanelCount.add(jLabelCount, BorderLayout.NORTH);

                jPanel2.add(jPanelCount, BorderLayout.NORTH);

                jPanelArgDiap.add(jPanel1, BorderLayout.CENTER);
                jPanelArgDiap.add(jPanel2, BorderLayout.EAST);

                JLabel jLabel1 = new JLabel();
                // The "value" caption over the fixed-value spinner appears only when there is more
                // than one argument.
                if (countArgs > 1) {
                    jLabel1.setText("value");
                } else {
                    jLabel1.setText(" ");
                }
                aLabelArg[i] = jLabel1;
                jLabel1.setHorizontalAlignment(SwingConstants.CENTER);

                JPanel jPanelBuf = new JPanel();
                jPanelBuf.setLayout(new BorderLayout());

                JPanel jPanelBuf1 = new JPanel();
                jPanelBuf1.setLayout(new BorderLayout());

                jPanelLeftArg.add(jPanelBuf, BorderLayout.EAST);

                jPanelBuf1.add(jLabel1, BorderLayout.NORTH);

                jPanelBuf.add(jPanelBuf1, BorderLayout.NORTH);

                jPanelArg.add(jPanelArgDiap);

                if (ctgs != null && ctgs.length > 0 && ctgs[0].equals("pattern")) {
                    aCheckBoxArg[i].setText("pattern size");
                }

                // The fixed-value control is only added with two or more arguments; with one, that
                // argument always varies.
                if (countArgs >= 2) {
                    if (jSpinnerArg != null) {
                        if (argDigits[i] != Integer.MAX_VALUE) {
                            String s = "#0.";
                            if (argDigits[i] != 0) {
                                for (int k = 0; k < argDigits[i]; k++) {
                                    s += "0";
                                }
                            } else {
                                s = "#0";
                            }
                            JSpinner.NumberEditor editor = new JSpinner.NumberEditor(jSpinnerArg, s);
                            jSpinnerArg.setEditor(editor);
                        }
                        jPanelBuf1.add(jSpinnerArg, BorderLayout.SOUTH);
                    } else {
                        JTextField jTextFieldArg = new JTextField(fArg.defaultValue);
                        jPanelBuf1.add(jTextFieldArg, BorderLayout.SOUTH);
                        aTextFieldArg[i] = jTextFieldArg;
                    }
                }

            } else {
                // Enum and boolean arguments show their caption on the icon label and have no vary
                // checkbox.
                jLabelIconArg.setText(AStrings.javaNameToWords(fArg.caption, " "));
                if (enums != null) {
                    @SuppressWarnings("unchecked")
                    JComboBox jComboBox1 = new JComboBox();
                    enumValues[i] = new Hashtable();
                    String defValue = arg.getAttribute("defaultvalue");
                    for (int k = 0; k < enums.length; k++) {
                        jComboBox1.addItem(enums[k].text);
                        enumValues[i].put(enums[k].text, enums[k].value);
                        // Preselects the item whose value equals the configured default.
                        if (defValue != null && enums[k].value.equals(defValue)) {
                            jComboBox1.setSelectedIndex(k);
                        }
                        Font oldFont = jComboBox1.getFont();
                        jComboBox1.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
                        enumParameters[i] = jComboBox1;
                    }
                    jPanelArg.add(jComboBox1);
                } else {
                    JCheckBox jCheckBox1 = new JCheckBox();
                    Font oldFont = jCheckBox1.getFont();
                    jCheckBox1.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
                    // The checkbox labels itself "true" or "false" to show its state.
                    jCheckBox1.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            JCheckBox jCheckBox = (JCheckBox) evt.getSource();
                            jCheckBox.setText(jCheckBox.isSelected() ? "true" : "false");
                        }
                    });

                    jCheckBox1.setSelected(fArg.defaultValue != null && fArg.defaultValue.equals("true"));
                    jCheckBox1.setText(jCheckBox1.isSelected() ? "true" : "false");
                    booleanArgs[i] = jCheckBox1;
                    jPanelArg.add(jCheckBox1);
                }
            }
            jPanelParams.add(jPanelArg);
        }
        // The Default button row comes after all argument rows.
        jPanelParams.add(jPanelDefaultButton);

        // Explicit <defarg> name/value pairs are written into every cell.
        NodeList defArgs = func.getElementsByTagName("defarg");
        for (int i = 0; i < defArgs.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) defArgs.item(i);
            defValues.put(e.getAttribute("name"), e.getAttribute("value"));
        }

        // Procedure arguments with a default that have no <arg> control, no <defarg> entry and are
        // not the image argument also go into every cell with that default.
        for (int i = 0; i < pArgs.length; i++) {
            String argName = pArgs[i].name;
            if (defValues.containsKey(argName) || argName.equals("image") || pArgs[i].defaultValue == null) {
                continue;
            }

            boolean findArg = false;
            for (int k = 0; k < argNames.length; k++) {
                if (argNames[k].equals(argName)) {
                    findArg = true;
                    break;
                }
            }

            if (findArg) {
                continue;
            }

            defValues.put(argName, pArgs[i].defaultValue);
        }

        // Initial selection, walking from the last argument back: the last numeric argument gets
        // "count"; a second one becomes the row argument and turns the last into the column
        // argument; all earlier ones start unchecked with their fixed value enabled. Example with
        // numeric arguments 0, 2 and 3: 3 and 2 are checked, 2 labelled rows and 3 cols, 0 fixed.
        int index = 0;
        int index1 = -1;
        for (int k = countArgs - 1; k >= 0; k--) {
            if (aCheckBoxArg[k] != null) {
                index++;
                aCheckBoxArg[k].setSelected(index <= 2);
                // setArgEnabled(k, true) means fixed mode, used from the third numeric argument
                // on.
                setArgEnabled(k, (index > 2));
                if (aLabelCount[k] != null) {
                    if (index == 1) { //last
                        aLabelCount[k].setText("count");
                        setToolTipTextRecursive(aSpinnerCount[k],
                                "<html>Number of required rows and columns. Larger values provide more examples of arguments' settings");
                        aLabelCount[k].setToolTipText(
                                "<html>Number of required rows and columns. Larger values provide more examples of arguments' settings");
                        setToolTipTextRecursive(aSpinnerArg[k],
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        aLabelArg[k].setToolTipText(
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        setToolTipTextRecursive(aSpinnerMinArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving right along rows"
                                + " and down along columns this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aSpinnerMaxArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving right along rows"
                                + " and down along columns this argument is increased from the min value to the max value");
                        // Remembered so the next numeric argument found can relabel this one as
                        // the column argument.
                        index1 = k;
                    } else if (index == 2) {
                        // A second numeric argument exists: the one found first, with the higher
                        // index, becomes the column argument and this one the row argument.
                        aLabelCount[index1].setText("cols");
                        aLabelCount[index1].setToolTipText(
                                "<html>Number of required columns. Larger values provide more examples of arguments' settings");
                        setToolTipTextRecursive(aSpinnerArg[index1],
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[index1] + " argument of the function is equal to this value in all cells");
                        aLabelArg[index1].setToolTipText(
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[index1] + " argument of the function is equal to this value in all cells");
                        setToolTipTextRecursive(aSpinnerCount[index1],
                                "<html>Number of required columns. Larger values provide more examples of arguments' settings");
                        setToolTipTextRecursive(aSpinnerMinArg[index1],
                                "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aSpinnerMaxArg[index1],
                                "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aLabelMinArg[index1],
                                "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aLabelMaxArg[index1],
                                "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                                + " this argument is increased from the min value to the max value");
                        aNumDiap[index1].setToolTipText(
                                "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                                + " this argument is increased from the min value to the max value");
                        aLabelCount[k].setText("rows");
                        aLabelCount[k].setToolTipText(
                                "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                        setToolTipTextRecursive(aSpinnerArg[k],
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        aLabelArg[k].setToolTipText(
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        setToolTipTextRecursive(aSpinnerCount[k],
                                "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                        setToolTipTextRecursive(aSpinnerMinArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aSpinnerMaxArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aLabelMinArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                                + " this argument is increased from the min value to the max value");
                        setToolTipTextRecursive(aLabelMaxArg[k],
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                                + " this argument is increased from the min value to the max value");
                        aNumDiap[k].setToolTipText(
                                "<html>If the checkbox on the left is set, the " + captionNames[k] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                                + " this argument is increased from the min value to the max value");
                    } else {
                        aLabelCount[k].setToolTipText(null);
                        setToolTipTextRecursive(aSpinnerArg[k],
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        aLabelArg[k].setToolTipText(
                                "<html>If the checkbox on the left is cleared,<br>"
                                + "the " + captionNames[k] + " argument of the function is equal to this value in all cells");
                        setToolTipTextRecursive(aSpinnerCount[k], null);
                        setToolTipTextRecursive(aSpinnerMinArg[k], null);
                        setToolTipTextRecursive(aSpinnerMaxArg[k], null);
                        setToolTipTextRecursive(aLabelMinArg[k], null);
                        setToolTipTextRecursive(aLabelMaxArg[k], null);
                        aNumDiap[k].setToolTipText(null);
                    }
                }
                // Role logic runs on user clicks from here on; the initial states above were set
                // directly.
                aCheckBoxArg[k].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jCheckBoxArgArgActionPerformed(evt);
                    }
                });
            } else {
                setArgEnabled(k, false);
            }
        }
        // Requires the panel to sit inside a container, where the new rows are laid out.
        getParent().validate();
        // First build, frame box still clear: frame mode is switched on; with a source image the
        // frame is centered and shown, without one draft mode is turned off as the toggle would
        // do.
        if (!jCheckBoxModeFrame.isSelected()) {
            Link link = new Link(0, 0);
            java.lang.Object o = context.getValueAt(link);
            jCheckBoxModeFrame.setSelected(true);
            imageFrame.width = 0;
            if (o instanceof AImage) {
                jCheckBoxModeFrameActionPerformed(null);
            } else {
                jCheckBoxDraftMode.setSelected(false);
                jSpinnerSizeDraftImage.setEnabled(false);
            }
        } else if (context.getFocused().toString().equals("A1")) {
            // Frame mode already on and A1 focused: the frame is recentered at the default size.
            Rectangle rc = jImage.getBounds();
            double viewScale = getImageScale();
            imageFrame.setBounds((rc.width < jImage.scaledWidth ? ATools.iround(rc.width / viewScale) : jImage.imageWidth) / 2 - FRAME_WIDTH / 2,
                    (rc.height < jImage.scaledHeight ? ATools.iround(rc.height / viewScale) : jImage.imageHeight) / 2 - FRAME_HEIGHT / 2,
                    FRAME_WIDTH, FRAME_HEIGHT);
            resetFrame(imageFrame, frameLabel, true);
            jImage.repaint();
        }
    }

    /**
     * With userInput true, reparses the pattern from the first text field and selects its shape
     * button; resetPattern passes false, which returns without further effect.
     */
    private void onChangePattern(boolean userInput) {
        if (!processTextChange)
            return;
        if (userInput) {
            String value = aTextFieldArg[0].getText();
            pattern = CPattern.parsePattern(value);
            if (pattern != null) {
                shapeButtons[pattern.shape].setSelected(true);
            }
        }
    }

    /**
     * Switches the template to ptn unless it has the current shape. Clicking the active shape's
     * toggle deselects it, so it is reselected and the current pattern with its sizes is kept.
     * Otherwise the old shape's button is cleared; Swing has already selected the clicked one.
     */
    private void resetPattern(CPattern ptn) {
        if (pattern != null) {
            if (ptn != null && ptn.shape == pattern.shape) {
                shapeButtons[pattern.shape].setSelected(true);
                return;
            }
            shapeButtons[pattern.shape].setSelected(false);
        }
        pattern = ptn;
        onChangePattern(false);
    }

    /**
     * Like each shape handler: reuses the current width when positive, else 5, and the center
     * coordinates when not NaN.
     */
    void jTBOctagon_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.octagonPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBCircleRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.circleRingPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBRectRing_actionPerformed(ActionEvent e) {
        // Height falls back to width and vertical to horizontal thickness, then to 5 and 1.
        // Example: a circle of width 7 whose thickness is 0 becomes a 7 x 7 rectangle ring of
        // thickness 1.
        resetPattern(CPattern.rectRingPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.height > 0f) ? pattern.height : (pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && pattern.vThickness > 0f) ? pattern.vThickness : (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBRectSlantRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectSlantRingPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.height > 0f) ? pattern.height : (pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && pattern.vThickness > 0f) ? pattern.vThickness : (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBOctagonRing_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.octagonRingPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.hThickness > 0f) ? pattern.hThickness : 1f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBRectSlant_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectSlantPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.height > 0f) ? pattern.height : (pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    void jTBRect_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.rectPattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && pattern.height > 0f) ? pattern.height : (pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    private void jTBCircle_actionPerformed(ActionEvent e) {
        resetPattern(CPattern.circlePattern((pattern != null && pattern.width > 0f) ? pattern.width : 5f,
                (pattern != null && !Float.isNaN(pattern.centerX)) ? new Float(pattern.centerX) : null,
                (pattern != null && !Float.isNaN(pattern.centerY)) ? new Float(pattern.centerY) : null));
    }

    /**
     * Deferred to the event thread: focuses the source cell (0,0), titles it "Image" or asks for
     * an image, shows it, and only then builds the controls.
     */
    private void initialize() {

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Link link = new Link(0, 0);
                context.setFocused(link);
                java.lang.Object o = context.getValueAt(link);
                if (o instanceof AImage) {
                    context.putTitleAt(link, "Image");
                    AImage image = (AImage) o;
                    jImage.setImage(image, getImageScale(), 0);
                } else {
                    context.putTitleAt(link, "Place Image Here!");
                }
                setDefaultMode();
            }
        });
    }

    /**
     * enabled true puts argument index in fixed mode: the fixed-value control is active, the min,
     * max and count controls inactive, and the checkbox plain. false is varying mode with the
     * opposite states and a bold navy checkbox. Null entries, as for enum and boolean arguments,
     * are skipped.
     */
    private void setArgEnabled(int index, boolean enabled) {
        if (aSpinnerArg[index] != null) {
            aSpinnerArg[index].setEnabled(enabled);
        } else if (aTextFieldArg[index] != null) {
            aTextFieldArg[index].setEnabled(enabled);
        }

        if (aSpinnerMaxArg[index] != null) {
            aSpinnerMaxArg[index].setEnabled(!enabled);
        }

        if (aSpinnerMinArg[index] != null) {
            aSpinnerMinArg[index].setEnabled(!enabled);
        }

        if (aSpinnerCount[index] != null) {
            aSpinnerCount[index].setEnabled(!enabled);
        }

        if (aNumDiap[index] != null) {
            aNumDiap[index].setEnabled(!enabled);
        }

        if (aCheckBoxArg[index] != null) {
            java.awt.Font oldFont = aCheckBoxArg[index].getFont();
            java.awt.Font font;
            if (enabled) {
                font = new java.awt.Font(oldFont.getName(), java.awt.Font.PLAIN, oldFont.getSize());
                aCheckBoxArg[index].setForeground(null);
            } else {
                font = new java.awt.Font(oldFont.getName(), java.awt.Font.BOLD, oldFont.getSize());
                aCheckBoxArg[index].setForeground(new java.awt.Color(0, 0, 128));
            }
            aCheckBoxArg[index].setFont(font);
        }

        // Labels follow the same split: the "value" caption is bold in fixed mode, the min, max
        // and count captions bold navy in varying mode.
        java.awt.Font oldFont;
        if (enabled) {
            if (aLabelArg[index] != null) {
                oldFont = aLabelArg[index].getFont();
                aLabelArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.BOLD, oldFont.getSize()));
                aLabelArg[index].setEnabled(true);
            }
            if (aLabelCount[index] != null) {
                oldFont = aLabelCount[index].getFont();
                aLabelCount[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.PLAIN, oldFont.getSize()));
                aLabelCount[index].setEnabled(false);
                aLabelCount[index].setForeground(null);
            }
            if (aLabelMaxArg[index] != null) {
                oldFont = aLabelMaxArg[index].getFont();
                aLabelMaxArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.PLAIN, oldFont.getSize()));
                aLabelMaxArg[index].setEnabled(false);
                aLabelMaxArg[index].setForeground(null);
            }
            if (aLabelMinArg[index] != null) {
                oldFont = aLabelMinArg[index].getFont();
                aLabelMinArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.PLAIN, oldFont.getSize()));
                aLabelMinArg[index].setEnabled(false);
                aLabelMinArg[index].setForeground(null);
            }
        } else {
            if (aLabelArg[index] != null) {
                oldFont = aLabelArg[index].getFont();
                aLabelArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.PLAIN, oldFont.getSize()));
                aLabelArg[index].setEnabled(false);
            }
            if (aLabelCount[index] != null) {
                oldFont = aLabelCount[index].getFont();
                aLabelCount[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.BOLD, oldFont.getSize()));
                aLabelCount[index].setEnabled(true);
                aLabelCount[index].setForeground(new java.awt.Color(0, 0, 128));
            }
            if (aLabelMaxArg[index] != null) {
                oldFont = aLabelMaxArg[index].getFont();
                aLabelMaxArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.BOLD, oldFont.getSize()));
                aLabelMaxArg[index].setEnabled(true);
                aLabelMaxArg[index].setForeground(new java.awt.Color(0, 0, 128));
            }
            if (aLabelMinArg[index] != null) {
                oldFont = aLabelMinArg[index].getFont();
                aLabelMinArg[index].setFont(
                        new java.awt.Font(oldFont.getName(), java.awt.Font.BOLD, oldFont.getSize()));
                aLabelMinArg[index].setEnabled(true);
                aLabelMinArg[index].setForeground(new java.awt.Color(0, 0, 128));
            }
        }
    }

    /**
     * Keeps an argument's min below its max by at least argStepDelta after the min spinner
     * changes, then mirrors both values into the range control. The spinner is found by identity
     * in aSpinnerMinArg.
     */
    private void jSpinnerMinArgStateChanged(ChangeEvent evt) {
        JSpinner jSpinner = (JSpinner) evt.getSource();
        int index = -1;

        for (int i = 0; i < aSpinnerMinArg.length; i++) {
            if (aSpinnerMinArg[i] != null && aSpinnerMinArg[i].equals(jSpinner)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        double minValue = Double.parseDouble("" + jSpinner.getValue());
        double maxValue = Double.parseDouble("" + aSpinnerMaxArg[index].getValue());
        // Too close: push max up by one step. Example: max 5, step 1, min raised to 5 gives max 6.
        if (minValue >= maxValue - argStepDelta[index]) {
            maxValue = minValue + argStepDelta[index];
            // Past the limit: max sits on the limit and min drops to limit - step - spinDelta.
            // Example: limit 10, step 1, spin 1, min raised to 10 gives max 10 and min 8.
            if (maxValue > argMaxValue[index]) {
                maxValue = argMaxValue[index];
                minValue = argMaxValue[index] - argStepDelta[index] - argSpinDelta[index];
            }
            Object o1, o2;
            if (types[index] == ASysType.BYTE || types[index] == ASysType.SHORT
                    || types[index] == ASysType.INT || types[index] == ASysType.LONG) {
                o1 = new Integer((int) minValue);
                o2 = new Integer((int) maxValue);
            } else {
                o1 = new Double(minValue);
                o2 = new Double(maxValue);
            }

            // Listeners are detached during the correction so setting one spinner does not
            // re-enter these handlers; finally reattaches them even if setValue throws.
            jSpinner.removeChangeListener(minArgChangeListener);
            aSpinnerMaxArg[index].removeChangeListener(maxArgChangeListener);
            try {
                jSpinner.setValue(o1);
                aSpinnerMaxArg[index].setValue(o2);
            } finally {
                jSpinner.addChangeListener(minArgChangeListener);
                aSpinnerMaxArg[index].addChangeListener(maxArgChangeListener);
            }
        }

        // The range control only moves when it differs by at least half a unit of the last shown
        // decimal. digits 0 is treated as 1, giving a threshold of 0.05; with no digits
        // configured, 10 to the power Integer.MAX_VALUE is infinite, the threshold is 0 and any
        // difference updates it.
        float minDiapValue = aNumDiap[index].getNumberDiapValue(0);
        float maxDiapValue = aNumDiap[index].getNumberDiapValue(1);
        int digits = argDigits[index] == 0 ? 1 : argDigits[index];
        double delta = 1 / Math.pow(10f, digits);
        if (Math.abs(minValue - minDiapValue) >= (float) delta / 2f) {
            aNumDiap[index].setNumberDiapValue((float) minValue, 0);
        }
        if (Math.abs(maxValue - maxDiapValue) >= (float) delta / 2f) {
            aNumDiap[index].setNumberDiapValue((float) maxValue, 1);
        }
    }

    /**
     * Mirror of the min handler for the max spinner: after a change it moves min down to keep the
     * gap, clamped to the lower limit, then updates the range control.
     */
    private void jSpinnerMaxArgStateChanged(ChangeEvent evt) {
        JSpinner jSpinner = (JSpinner) evt.getSource();
        int index = -1;

        for (int i = 0; i < aSpinnerMaxArg.length; i++) {
            if (aSpinnerMaxArg[i] != null && aSpinnerMaxArg[i].equals(jSpinner)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        double minValue = Double.parseDouble("" + aSpinnerMinArg[index].getValue());
        double maxValue = Double.parseDouble("" + jSpinner.getValue());
        // The 0.00001 tolerance lets a gap that floating rounding makes marginally larger than one
        // step still count as too close.
        if (minValue >= maxValue - argStepDelta[index] - 0.00001) {
            // Min drops to max - step - spinDelta, or to the lower limit with max one step above
            // it. Example: lower limit 0, step 1, spin 1, max lowered to 1 gives min -1, so min
            // becomes 0 and max 1.
            minValue = maxValue - argStepDelta[index] - argSpinDelta[index];
            System.out.println(minValue + "; " + argMinValue[index]);
            if (minValue < argMinValue[index]) {
                minValue = argMinValue[index];
                maxValue = argMinValue[index] + argStepDelta[index];
            }
            Object o1, o2;
            if (types[index] == ASysType.BYTE || types[index] == ASysType.SHORT
                    || types[index] == ASysType.INT || types[index] == ASysType.LONG) {
                o1 = new Integer((int) minValue);
                o2 = new Integer((int) maxValue);
            } else {
                o1 = new Double(minValue);
                o2 = new Double(maxValue);
            }
            jSpinner.removeChangeListener(maxArgChangeListener);
            aSpinnerMinArg[index].removeChangeListener(minArgChangeListener);
            try {
                jSpinner.setValue(o2);
                aSpinnerMinArg[index].setValue(o1);
            } finally {
                aSpinnerMinArg[index].addChangeListener(minArgChangeListener);
                jSpinner.addChangeListener(maxArgChangeListener);
            }
        }

        float minDiapValue = aNumDiap[index].getNumberDiapValue(0);
        float maxDiapValue = aNumDiap[index].getNumberDiapValue(1);
        int digits = argDigits[index] == 0 ? 1 : argDigits[index];
        double delta = 1 / Math.pow(10f, digits);
        if (Math.abs(minValue - minDiapValue) >= (float) delta / 2f) {
            aNumDiap[index].setNumberDiapValue((float) minValue, 0);
        }

        if (Math.abs(maxValue - maxDiapValue) >= (float) delta / 2f) {
            aNumDiap[index].setNumberDiapValue((float) maxValue, 1);
        }
    }

    /**
     * Keeps one or two arguments checked and relabels their roles. Clearing the only checked box
     * re-checks it. With one checked it varies through all cells ("count"); with two, the lower
     * index is the row argument and the higher the column argument. A third check drops another so
     * the clicked one stays: the third in index order when the click was elsewhere, otherwise the
     * second.
     */
    private void jCheckBoxArgArgActionPerformed(ActionEvent evt) {
        JCheckBox jCheckBox = (JCheckBox) evt.getSource();
        int index = -1;
        for (int i = 0; i < aCheckBoxArg.length; i++) {
            if (aCheckBoxArg[i] != null && aCheckBoxArg[i].equals(jCheckBox)) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        int index1 = -1;
        int index2 = -1;
        int index3 = -1;
        for (int i = 0; i < aCheckBoxArg.length; i++) {
            if (aCheckBoxArg[i] != null && aCheckBoxArg[i].isSelected()) {
                if (index1 == -1) {
                    index1 = i;
                } else if (index2 == -1) {
                    index2 = i;
                } else {
                    index3 = i;
                    break;
                }
            }
        }
        if (index1 == -1) {
            jCheckBox.setSelected(true);
            return;
        }
        // All role labels and range tooltips are cleared before the current roles are written
        // again.
        for (int k = 0; k < aLabelCount.length; k++) {
            if (aLabelCount[k] != null) {
                aLabelCount[k].setText(" ");
            }
            setToolTipTextRecursive(aSpinnerCount[k], null);
            setToolTipTextRecursive(aSpinnerMinArg[k], null);
            setToolTipTextRecursive(aSpinnerMaxArg[k], null);
            setToolTipTextRecursive(aLabelMinArg[k], null);
            setToolTipTextRecursive(aLabelMaxArg[k], null);
            if (aNumDiap[k] != null) {
                aNumDiap[k].setToolTipText(null);
            }
        }

        System.out.println("index2=" + index2);
        // One checked argument: the clicked box was just cleared, so its argument switches to
        // fixed mode.
        if (index2 == -1) {
            if (aLabelCount[index1] != null) {
                aLabelCount[index1].setText("count");
            }
            setToolTipTextRecursive(aSpinnerArg[index1],
                    "<html>If the checkbox on the left is cleared,<br>"
                    + "the " + captionNames[index1]
                    + " argument of the function is equal to this value in all cells");
            if (aLabelArg[index1] != null) {
                aLabelArg[index1].setToolTipText(
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index1]
                        + " argument of the function is equal to this value in all cells");
            }
            setToolTipTextRecursive(aSpinnerMinArg[index1],
                    "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along rows"
                    + " and down along columns this argument is increased from the min value to the max value");
            setToolTipTextRecursive(aSpinnerMaxArg[index1],
                    "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving right along rows"
                    + " and down along columns this argument is increased from the min value to the max value");
            setToolTipTextRecursive(aSpinnerCount[index1],
                    "<html>Number of required rows and columns. Larger values provide more examples of arguments' settings");
            lastActiveArg = index;
            setArgEnabled(index, true);
        } else if (index3 == -1) {
            // Two checked: the clicked box was just set, so its argument switches to varying mode.
            lastActiveArg = index;
            setArgEnabled(index, false);
            if (aLabelCount[index1] != null) {
                aLabelCount[index1].setText("rows");
            }
            if (aLabelCount[index1] != null) {
                aLabelCount[index1].setToolTipText(
                        "<html>Number of required rows. Larger values provide more examples of arguments' settings");
            }
            setToolTipTextRecursive(aSpinnerArg[index1],
                    "<html>If the checkbox on the left is cleared,<br>"
                    + "the " + captionNames[index1]
                    + " argument of the function is equal to this value in all cells");
            if (aLabelArg[index1] != null) {
                aLabelArg[index1].setToolTipText(
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index1]
                        + " argument of the function is equal to this value in all cells");
            }
            setToolTipTextRecursive(aSpinnerCount[index1],
                    "<html>Number of required rows. Larger values provide more examples of arguments' settings");
            setToolTipTextRecursive(aSpinnerMinArg[index1],
                    "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                    + " this argument is increased from the min value to the max value");
            setToolTipTextRecursive(aSpinnerMaxArg[index1],
                    "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                    + " this argument is increased from the min value to the max value");
            if (aNumDiap[index1] != null) {
                aNumDiap[index1].setToolTipText(
                        "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
            }
            if (aLabelCount[index2] != null) {
                aLabelCount[index2].setText("cols");
            }
            if (aLabelCount[index2] != null) {
                aLabelCount[index2].setToolTipText(
                        "<html>Number of required columns. Larger values provide more examples of arguments' settings");
            }
            setToolTipTextRecursive(aSpinnerArg[index2],
                    "<html>If the checkbox on the left is cleared,<br>"
                    + "the " + captionNames[index2]
                    + " argument of the function is equal to this value in all cells");
            if (aLabelArg[index2] != null) {
                aLabelArg[index2].setToolTipText(
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index2]
                        + " argument of the function is equal to this value in all cells");
            }
            setToolTipTextRecursive(aSpinnerCount[index2],
                    "<html>Number of required columns. Larger values provide more examples of arguments' settings");
            setToolTipTextRecursive(aSpinnerMinArg[index2],
                    "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                    + " this argument is increased from the min value to the max value");
            setToolTipTextRecursive(aSpinnerMaxArg[index2],
                    "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                    + " this argument is increased from the min value to the max value");
            if (aNumDiap[index2] != null) {
                aNumDiap[index2].setToolTipText(
                        "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                        + " this argument is increased from the min value to the max value");
            }
        } else {
            // Three checked: the clicked argument varies and one other drops back to fixed mode.
            setArgEnabled(index, false);
            // Clicked box is not the third in index order: the third is unchecked, leaving index1
            // as rows and index2 as columns.
            if (index3 != index) {
                aCheckBoxArg[index3].setSelected(false);
                setArgEnabled(index3, true);
                if (aLabelCount[index1] != null) {
                    aLabelCount[index1].setText("rows");
                }
                if (aLabelCount[index1] != null) {
                    aLabelCount[index1].setToolTipText(
                            "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                }
                setToolTipTextRecursive(aSpinnerArg[index1],
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index1]
                        + " argument of the function is equal to this value in all cells");
                if (aLabelArg[index1] != null) {
                    aLabelArg[index1].setToolTipText(
                            "<html>If the checkbox on the left is cleared,<br>"
                            + "the " + captionNames[index1]
                            + " argument of the function is equal to this value in all cells");
                }
                setToolTipTextRecursive(aSpinnerCount[index1],
                        "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                setToolTipTextRecursive(aSpinnerMinArg[index1],
                        "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                setToolTipTextRecursive(aSpinnerMaxArg[index1],
                        "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                if (aNumDiap[index1] != null) {
                    aNumDiap[index1].setToolTipText(
                            "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                            + " this argument is increased from the min value to the max value");
                }

                if (aLabelCount[index2] != null) {
                    aLabelCount[index2].setText("cols");
                }
                if (aLabelCount[index2] != null) {
                    aLabelCount[index2].setToolTipText(
                            "<html>Number of required cols. Larger values provide more examples of arguments' settings");
                }
                setToolTipTextRecursive(aSpinnerArg[index2],
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index2]
                        + " argument of the function is equal to this value in all cells");
                if (aLabelArg[index2] != null) {
                    aLabelArg[index2].setToolTipText(
                            "<html>If the checkbox on the left is cleared,<br>"
                            + "the " + captionNames[index2]
                            + " argument of the function is equal to this value in all cells");
                }
                setToolTipTextRecursive(aSpinnerCount[index2],
                        "<html>Number of required columns. Larger values provide more examples of arguments' settings");
                setToolTipTextRecursive(aSpinnerMinArg[index2],
                        "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                        + " this argument is increased from the min value to the max value");
                setToolTipTextRecursive(aSpinnerMaxArg[index2],
                        "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                        + " this argument is increased from the min value to the max value");
                if (aNumDiap[index2] != null) {
                    aNumDiap[index2].setToolTipText(
                            "<html>If the checkbox on the left is set, the " + captionNames[index2] + " argument of the function changes from one cell to another.<br>Namely, while moving right along the row"
                            + " this argument is increased from the min value to the max value");
                }

            } else if (index2 != index) {
                // Clicked box is the third: the second is unchecked, leaving index1 as rows and
                // index3 as columns.
                aCheckBoxArg[index2].setSelected(false);
                setArgEnabled(index2, true);
                if (aLabelCount[index1] != null) {
                    aLabelCount[index1].setText("rows");
                }
                if (aLabelCount[index1] != null) {
                    aLabelCount[index1].setToolTipText(
                            "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                }
                setToolTipTextRecursive(aSpinnerArg[index2],
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index1]
                        + " argument of the function is equal to this value in all cells");
                if (aLabelArg[index2] != null) {
                    aLabelArg[index2].setToolTipText(
                            "<html>If the checkbox on the left is cleared,<br>"
                            + "the " + captionNames[index1]
                            + " argument of the function is equal to this value in all cells");
                }
                setToolTipTextRecursive(aSpinnerCount[index1],
                        "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                setToolTipTextRecursive(aSpinnerMinArg[index1],
                        "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                setToolTipTextRecursive(aSpinnerMaxArg[index1],
                        "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                if (aNumDiap[index1] != null) {
                    aNumDiap[index1].setToolTipText(
                            "<html>If the checkbox on the left is set, the " + captionNames[index1] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                            + " this argument is increased from the min value to the max value");
                }

                if (aLabelCount[index3] != null) {
                    aLabelCount[index3].setText("cols");
                }
                if (aLabelCount[index3] != null) {
                    aLabelCount[index3].setToolTipText(
                            "<html>Number of required cols. Larger values provide more examples of arguments' settings");
                }
                setToolTipTextRecursive(aSpinnerArg[index3],
                        "<html>If the checkbox on the left is cleared,<br>"
                        + "the " + captionNames[index3]
                        + " argument of the function is equal to this value in all cells");
                if (aLabelArg[index3] != null) {
                    aLabelArg[index3].setToolTipText(
                            "<html>If the checkbox on the left is cleared,<br>"
                            + "the " + captionNames[index3]
                            + " argument of the function is equal to this value in all cells");
                }
                setToolTipTextRecursive(aSpinnerCount[index3],
                        "<html>Number of required rows. Larger values provide more examples of arguments' settings");
                setToolTipTextRecursive(aSpinnerMinArg[index3],
                        "<html>If the checkbox on the left is set, the " + captionNames[index3] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                setToolTipTextRecursive(aSpinnerMaxArg[index3],
                        "<html>If the checkbox on the left is set, the " + captionNames[index3] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                        + " this argument is increased from the min value to the max value");
                if (aNumDiap[index3] != null) {
                    aNumDiap[index3].setToolTipText(
                            "<html>If the checkbox on the left is set, the " + captionNames[index3] + " argument of the function changes from one cell to another.<br>Namely, while moving down along the column"
                            + " this argument is increased from the min value to the max value");
                }
            }
        }
        // Repaints the surrounding container after fonts and labels changed.
        getParent().repaint();
    }

    /**
     * Parses integers in Long.decode syntax first, so "0x1F" gives 31 and a leading zero means
     * octal, "010" giving 8; then falls back to Double.parseDouble, and returns NaN when neither
     * works.
     */
    private static double parseDouble(String s) {
        double v = Double.NaN;
        try {
            v = Long.decode(s).longValue();
        } catch (Throwable e) {
        }
        if (Double.isNaN(v)) {
            try {
                v = Double.parseDouble(s);
            } catch (Throwable e) {
            }
        }
        return v;
    }

    /**
     * Locks or unlocks the action buttons and mode boxes; the draft spinner is only enabled with
     * draft mode on, and nothing draft-related is touched when the configuration disabled drafts.
     */
    private void setControlsEnabled(boolean enabled) {
        jButtonSetDefault.setEnabled(enabled);
        jButtonApply.setEnabled(enabled);
        jCheckBoxModeFrame.setEnabled(enabled);
        if (!disabledDraftMode) {
            jCheckBoxDraftMode.setEnabled(enabled);
            if (jCheckBoxDraftMode.isSelected()) {
                jSpinnerSizeDraftImage.setEnabled(enabled);
            } else {
                jSpinnerSizeDraftImage.setEnabled(false);
            }
        }
        if (enabled) {
            // Real image is decided later on the event thread: only for a focused image outside
            // cell (0,1), with a source image present, and when the focused image is below 90% of
            // the source in width or height. Example: source 2000 x 1500 and cell 500 x 375 give
            // 0.25, so it is enabled.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Link link = context.getFocused();
                    java.lang.Object o = context.getValueAt(link);
                    if (o instanceof AImage) {
                        AImage image = (AImage) o;
                        Object base = context.getValueAt(new Link(0, 0));
                        AImage baseImage = base instanceof AImage ? (AImage) base : null;
                        jButtonRealImage.setEnabled(baseImage != null && (link.get2D().row > 0 || link.get2D().col != 1)
                                && !((double) image.getWidth() / baseImage.getWidth() > 0.9 && (double) image.getHeight() / baseImage.getHeight() > 0.9));
                    } else {
                        jButtonRealImage.setEnabled(false);
                    }
                }
            });
        } else {
            jButtonRealImage.setEnabled(false);
        }
    }

    /**
     * Runs an action string on a worker thread so the event thread is not blocked; the worker
     * waits for the context's action thread to end, then unlocks the controls on the event thread,
     * waiting through invokeAndWait until that is done.
     */
    private void executeAction(final String action, final boolean disableControls) {
        if (disableControls) setControlsEnabled(false);
        Thread thread = new Thread() {
            public void run() {
                try {
                    actionThread = context.startAction(action);
                    actionThread.join();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                if (disableControls) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                setControlsEnabled(true);
                            }
                        });
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Called when the range control is released: it is snapped back to the spinners' values, which
     * the spinner models and gap rules may have adjusted.
     */
    public void numberDiapFinished(int Id) {
        aNumDiap[Id].setNumberDiapValue((float) Double.parseDouble(
                "" + aSpinnerMinArg[Id].getValue()), 0);
        aNumDiap[Id].setNumberDiapValue((float) Double.parseDouble(
                "" + aSpinnerMaxArg[Id].getValue()), 1);
    }

    /**
     * Forwards a range-control move to the min spinner (index 0) or max spinner (index 1); integer
     * types truncate, so 3.7 becomes 3. The spinner's change listener then enforces the min/max
     * gap.
     */
    public void numberDiapSetValue(int Id, float value, int index) {
        Object o;
        if (types[Id] == ASysType.BYTE || types[Id] == ASysType.SHORT
                || types[Id] == ASysType.INT || types[Id] == ASysType.LONG) {
            o = new Integer((int) value);
        } else {
            o = new Float((float) value);
        }
        switch (index) {
            case 0:
                aSpinnerMinArg[Id].setValue(o);
                break;
            case 1:
                aSpinnerMaxArg[Id].setValue(o);
                break;
            default:
        }
    }

    /**
     * Shows the cell's image in the viewer. Real image follows the rule in setControlsEnabled, but
     * is only changed while the Default button is enabled, which setControlsEnabled clears while a
     * process holds the controls.
     */
    private void setFocusedImage(Link link) {
        java.lang.Object o = context.getValueAt(link);
        if (o instanceof AImage) {
            AImage image = (AImage) o;
            Object base = context.getValueAt(new Link(0, 0));
            AImage baseImage = base instanceof AImage ? (AImage) base : null;
            if (baseImage == null) {
                jButtonRealImage.setEnabled(false);
            } else
            if (jButtonSetDefault.isEnabled()) {
                jButtonRealImage.setEnabled((link.get2D().row > 0 || link.get2D().col != 1)
                        && !((double) image.getWidth() / baseImage.getWidth() > 0.9 && (double) image.getHeight() / baseImage.getHeight() > 0.9));
            }
            jImage.setImage(image, getImageScale(), 0);
        } else {
            jImage.setImage(null, 0, 0);
            jImage.jLayeredPane.setPreferredSize(new Dimension(0, 0));
            jButtonRealImage.setEnabled(false);
        }
        jImage.repaint();
    }

    /**
     * Reacts only to a change of focused cell; showing its image first updates the scaled size
     * that frame centering reads.
     */
    public void focused(CellFocusEvent event) {
        Link link = event.getLink();
        if (currentLink == null || !currentLink.equals(link.toString())) {
            currentLink = link.toString();
            setFocusedImage(link);
            System.out.println(currentLink);
            if (currentLink.equals("A1")) {
                if (jCheckBoxModeFrame.isSelected() && context.getValueAt(link) instanceof AImage) {
                    // Recentering requested earlier by the Default button, done now that A1's
                    // image is displayed.
                    if (doResetFrame && (imageFrame.width == 0 || imageFrame.height == 0)) {
                        Rectangle rc = jImage.getBounds();
                        double viewScale = getImageScale();
                        imageFrame.setBounds((rc.width < jImage.scaledWidth ? ATools.iround(rc.width / viewScale) : jImage.imageWidth) / 2 - FRAME_WIDTH / 2,
                                (rc.height < jImage.scaledHeight ? ATools.iround(rc.height / viewScale) : jImage.imageHeight) / 2 - FRAME_HEIGHT / 2,
                                FRAME_WIDTH, FRAME_HEIGHT);
                        doResetFrame = false;
                    }
                    jImage.jLayeredPane.add(frameLabel, new Integer(2));
                    resetFrame(imageFrame, frameLabel, true);
                    frameTimer.start();
                }
            } else if (frameTimer.isRunning()) {
                // Leaving A1 takes the frame off the viewer.
                frameTimer.stop();
                jImage.jLayeredPane.remove(frameLabel);
                jImage.repaint();
            }
        }
    }

    /**
     * Snaps a continuous slider value to the nearest position 0..6, ties going up. Example: 2.4
     * gives candidates 2 and 3 at distances 0.4 and 0.6, so 2; 2.5 gives 3; -0.3 gives a lower
     * candidate of -1 and is clamped to 0. The label, image scale and frame bounds follow; the
     * frame is kept in image pixels, so only its view bounds change.
     */
    public void sliderSetValue(int Id, float value) {
        int minValue = Math.round(value - 0.5f);
        int maxValue = Math.round(value + 0.5f);
        int newSliderVal;
        if (minValue < 0) {
            newSliderVal = 0;
        } else if (maxValue > 6) {
            newSliderVal = 6;
        } else {
            float dx1 = value - minValue;
            float dx2 = maxValue - value;
            if (dx1 < dx2) {
                newSliderVal = minValue;
            } else {
                newSliderVal = maxValue;
            }
        }
        // Nothing changes when the snapped position is the same.
        if (curSliderVal == newSliderVal) return;
        curSliderVal = newSliderVal;
        switch (curSliderVal) {
            case 0:
                jLabelScale.setText("25%");
                break;
            case 1:
                jLabelScale.setText("33%");
                break;
            case 2:
                jLabelScale.setText("50%");
                break;
            case 3:
                jLabelScale.setText("100%");
                break;
            case 4:
                jLabelScale.setText("200%");
                break;
            case 5:
                jLabelScale.setText("300%");
                break;
            case 6:
                jLabelScale.setText("400%");
                break;
            default:
        }
        jImage.setImageScale(getImageScale());
        resetFrame(imageFrame, frameLabel, true);
    }

    /**
     * On release the knob is set to the snapped integer position.
     */
    public void slidingFinished(int Id) {
        jSlider.setSliderValue(curSliderVal);
    }

    /**
     * Builds eight 8 x 8 tiles of diagonal black and white stripes four pixels wide. Pixel i sits
     * at row i / 8, column i % 8, and i + i / 8 equals 9 * row + column, so after & 7 the colour
     * depends on (row + column + 8 - k) mod 8. Each k shifts the stripes by one pixel, which the
     * timer plays in turn. Example for k = 0, row 0: columns 0-3 black, 4-7 white.
     */
    private void initBorders() {
        int[] pnts = new int[64];
        for (int k = 0; k < 8; k++) {
            for (int i = 0; i < 64; i++) {
                pnts[i] = (((8 - k + i
                        + (i / 8)) & 7) < 4
                        ? frameColor1.getRGB()
                        : frameColor2.getRGB()) | 0xFF000000;
            }
            java.awt.image.BufferedImage img =
                    new java.awt.image.BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0, 0, 8, 8, pnts, 0, 8);
            // A one-pixel matte border tiles the icon along all four edges.
            frameBorders[k] = BorderFactory.createMatteBorder(1, 1, 1, 1, new ImageIcon(img));
        }
    }

    /**
     * Maps the image-pixel frame to view pixels on the label. With cutByImage the corners are
     * clamped into the scaled image, the median of a value and its two bounds. If clamping made
     * the frame narrower than its scaled size, it is extended from the clamped side. Example at
     * scale 2, frame x = -10, width 113: x1 clamps from -20 to 0 and x2 is 205, so width 206 is
     * below 226 and x2 becomes 225, kept within the image.
     */
    private void resetFrame(Rectangle frame, javax.swing.JLabel label, boolean cutByImage) {
        double viewScale = getImageScale();
        int x1 = (int) Math.round(frame.x * viewScale);
        int y1 = (int) Math.round(frame.y * viewScale);
        int x2 = (int) Math.round((frame.x + frame.width) * viewScale) - 1;
        int y2 = (int) Math.round((frame.y + frame.height) * viewScale) - 1;
        if (cutByImage) {
            x1 = ATools.median(x1, 0, jImage.scaledWidth - 1);
            y1 = ATools.median(y1, 0, jImage.scaledHeight - 1);
            x2 = ATools.median(x2, 0, jImage.scaledWidth - 1);
            y2 = ATools.median(y2, 0, jImage.scaledHeight - 1);
        }
        if (x2 - x1 + 1 < viewScale * frame.width) {
            if (x1 == 0) {
                x2 = ATools.median(ATools.iround(viewScale * frame.width) - 1, 0, jImage.scaledWidth - 1);
            } else {
                x1 = ATools.median(x2 - ATools.iround(viewScale * frame.width) - 1, 0, jImage.scaledWidth - 1);
            }
        }
        if (y2 - y1 + 1 < viewScale * frame.height) {
            if (y1 == 0) {
                y2 = ATools.median(ATools.iround(viewScale * frame.height) - 1, 0, jImage.scaledHeight - 1);
            } else {
                y1 = ATools.median(y2 - ATools.iround(viewScale * frame.height) - 1, 0, jImage.scaledHeight - 1);
            }
        }
        label.setBounds(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * Hover hit-test deciding what a press will do. Zones reach MOUSE_CATCH pixels outside the
     * label and up to that many inside. Order: west edge, NW, north, NE, east, SE, south, SW, then
     * move inside; edges are only tested when that side exceeds 10 pixels. Outside the band the
     * mode is free, and finally sets the cursor on every exit. Example: label at (100, 100) sized
     * 200 x 150 gives x bounds 96, 104, 295, 303, so (98, 150) is the west edge.
     */
    void jLayeredPane_mouseMoved(MouseEvent e) {
        try {
            int msX = e.getX();
            int msY = e.getY();
            if (!jCheckBoxModeFrame.isSelected()) {
                return;
            }
            Rectangle rc = frameLabel.getBounds();
            Rectangle rcTest = new Rectangle();
            if (rc.width == 0 || rc.height == 0) {
                mouseLockMode = MOUSE_FREE;
                return;
            }
            // Inner grab depth is at most MOUSE_CATCH and at most half the frame, so opposite
            // edges never overlap.
            final int ww1 = Math.min(rc.width / 2, MOUSE_CATCH);
            final int ww2 = Math.min(rc.width - ww1, MOUSE_CATCH);
            final int hh1 = Math.min(rc.height / 2, MOUSE_CATCH);
            final int hh2 = Math.min(rc.height - hh1, MOUSE_CATCH);

            final int x1 = Math.max(rc.x - MOUSE_CATCH, Integer.MIN_VALUE);
            final int x2 = Math.min(rc.x + ww1, Integer.MAX_VALUE);
            final int x3 = Math.min(rc.x + rc.width - ww2, Integer.MAX_VALUE) - 1;
            final int x4 = Math.min(rc.x + rc.width + MOUSE_CATCH, Integer.MAX_VALUE) - 1;

            final int y1 = Math.max(rc.y - MOUSE_CATCH, Integer.MIN_VALUE);
            final int y2 = Math.min(rc.y + hh1, Integer.MAX_VALUE);
            final int y3 = Math.min(rc.y + rc.height - hh2, Integer.MAX_VALUE) - 1;
            final int y4 = Math.min(rc.y + rc.height + MOUSE_CATCH, Integer.MAX_VALUE) - 1;

            rcTest.x = x1;
            rcTest.y = y1;
            rcTest.width = Math.min(rc.x + rc.width + MOUSE_CATCH, Integer.MAX_VALUE) - rcTest.x;
            rcTest.height = Math.min(rc.y + rc.height + MOUSE_CATCH, Integer.MAX_VALUE) - rcTest.y;

            if (!rcTest.contains(msX, msY)) {
                mouseLockMode = MOUSE_FREE;
                return;
            }

            if (rc.height > 10) {
                rcTest.x = x1;
                rcTest.width = x2 - x1 + 1;
                rcTest.y = y2 + 1;
                rcTest.height = y3 - y2 - 1;
                if (rcTest.contains(msX, msY)) {
                    mouseLockMode = MOUSE_RESIZE_FRAME_W;
                    return;
                }
            }

            rcTest.x = x1;
            rcTest.width = x2 - x1 + 1;
            rcTest.y = y1;
            rcTest.height = y2 - y1 + 1;
            if (rcTest.contains(msX, msY)) {
                mouseLockMode = MOUSE_RESIZE_FRAME_NW;
                return;
            }
            if (rc.width > 10) {
                rcTest.x = x2 + 1;
                rcTest.width = x3 - x2 - 1;
                rcTest.y = y1;
                rcTest.height = y2 - y1 + 1;
                if (rcTest.contains(msX, msY)) {
                    mouseLockMode = MOUSE_RESIZE_FRAME_N;
                    return;
                }
            }
            rcTest.x = x3;
            rcTest.width = x4 - x3 + 1;
            rcTest.y = y1;
            rcTest.height = y2 - y1 + 1;
            if (rcTest.contains(msX, msY)) {
                mouseLockMode = MOUSE_RESIZE_FRAME_NE;
                return;
            }
            if (rc.height > 10) {
                rcTest.x = x3;
                rcTest.width = x4 - x3 + 1;
                rcTest.y = y2 + 1;
                rcTest.height = y3 - y2 - 1;
                if (rcTest.contains(msX, msY)) {
                    mouseLockMode = MOUSE_RESIZE_FRAME_E;
                    return;
                }
            }
            rcTest.x = x3;
            rcTest.width = x4 - x3 + 1;
            rcTest.y = y3;
            rcTest.height = y4 - y3 + 1;
            if (rcTest.contains(msX, msY)) {
                mouseLockMode = MOUSE_RESIZE_FRAME_SE;
                return;
            }
            if (rc.width > 10) {
                rcTest.x = x2 + 1;
                rcTest.width = x3 - x2 - 1;
                rcTest.y = y3;
                rcTest.height = y4 - y3 + 1;
                if (rcTest.contains(msX, msY)) {
                    mouseLockMode = MOUSE_RESIZE_FRAME_S;
                    return;
                }
            }
            rcTest.x = x1;
            rcTest.width = x2 - x1 + 1;
            rcTest.y = y3;
            rcTest.height = y4 - y3 + 1;
            if (rcTest.contains(msX, msY)) {
                mouseLockMode = MOUSE_RESIZE_FRAME_SW;
                return;
            }
            // Inside the frame but on no edge: dragging moves it.
            mouseLockMode = MOUSE_MOVE_FRAME;
        } finally {
            jImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
        }
    }

    /**
     * View to image pixels: divides by the scale and rounds, optionally clamped into the image.
     * Example at scale 0.5: x 101 becomes 202.
     */
    private Point screenToImage(int x, int y, boolean cutByImage) {
        Point result = new Point(
                (int) Math.round(x / getImageScale()),
                (int) Math.round(y / getImageScale()));
        if (cutByImage) {
            result.x = ATools.median(result.x, 0, jImage.imageWidth - 1);
            result.y = ATools.median(result.y, 0, jImage.imageHeight - 1);
        }
        return result;
    }

    /**
     * Moves one horizontal edge while the opposite edge fixedY stays. Dragging across it flips the
     * frame and switches the mode between N and S so the drag continues. Example: fixedY 50, newY
     * 80 gives S mode, y 50, height 31.
     */
    private void processNSEvent(final int newY, final int fixedY, Rectangle frame) {
        if (newY <= fixedY) {
            mouseLockMode = MOUSE_RESIZE_FRAME_N;
            frame.setBounds(frame.x, newY,
                    frame.width, fixedY - newY + 1);
        } else {
            mouseLockMode = MOUSE_RESIZE_FRAME_S;
            frame.setBounds(frame.x, fixedY,
                    frame.width, newY - fixedY + 1);
        }
    }

    /**
     * Same as processNSEvent for vertical edges, switching between W and E.
     */
    private void processWEEvent(final int newX, final int fixedX, Rectangle frame) {
        if (newX <= fixedX) {
            mouseLockMode = MOUSE_RESIZE_FRAME_W;
            frame.setBounds(newX, frame.y,
                    fixedX - newX + 1, frame.height);
        } else {
            mouseLockMode = MOUSE_RESIZE_FRAME_E;
            frame.setBounds(fixedX, frame.y,
                    newX - fixedX + 1, frame.height);
        }
    }

    /**
     * Corner version: the fixed corner is the opposite one, and the mode becomes whichever corner
     * the cursor now forms with it.
     */
    private void processCornerEvent(final int newX, final int newY,
            final int fixedX, final int fixedY, Rectangle frame) {
        if (newY <= fixedY) {
            if (newX <= fixedX) {
                mouseLockMode = MOUSE_RESIZE_FRAME_NW;
                frame.setBounds(newX, newY,
                        fixedX - newX + 1, fixedY - newY + 1);
            } else {
                mouseLockMode = MOUSE_RESIZE_FRAME_NE;
                frame.setBounds(fixedX, newY,
                        newX - fixedX + 1, fixedY - newY + 1);
            }
        } else {
            if (newX <= fixedX) {
                mouseLockMode = MOUSE_RESIZE_FRAME_SW;
                frame.setBounds(newX, fixedY,
                        fixedX - newX + 1, newY - fixedY + 1);
            } else {
                mouseLockMode = MOUSE_RESIZE_FRAME_SE;
                frame.setBounds(fixedX, fixedY,
                        newX - fixedX + 1, newY - fixedY + 1);
            }
        }
    }

    /**
     * Applies a drag to imageFrame in image pixels according to the current mode, then re-lays the
     * label. The grab offset from mousePressed is removed first and the position is clamped into
     * the image, so the frame cannot start left of or above the image.
     */
    void jLayeredPane_mouseDragged(MouseEvent e) {
        if (!jCheckBoxModeFrame.isSelected())
            return;

        final Point newPos = screenToImage(e.getX() - lockOffsX, e.getY() - lockOffsY, true);

        final int lastMode = mouseLockMode;
        switch (lastMode) {
            case MOUSE_RESIZE_FRAME_NW:
                // The fixed corner or edge passed is the opposite one, inclusive, hence the width
                // - 1 and height - 1.
                processCornerEvent(newPos.x, newPos.y,
                        imageFrame.x + imageFrame.width - 1,
                        imageFrame.y + imageFrame.height - 1,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_N:
                processNSEvent(newPos.y, imageFrame.y + imageFrame.height - 1,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_NE:
                processCornerEvent(newPos.x, newPos.y,
                        imageFrame.x, imageFrame.y + imageFrame.height - 1,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_E:
                processWEEvent(newPos.x, imageFrame.x,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_SE:
                processCornerEvent(newPos.x, newPos.y,
                        imageFrame.x, imageFrame.y,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_S:
                processNSEvent(newPos.y, imageFrame.y,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_SW:
                processCornerEvent(newPos.x, newPos.y,
                        imageFrame.x + imageFrame.width - 1, imageFrame.y,
                        imageFrame);
                break;
            case MOUSE_RESIZE_FRAME_W:
                processWEEvent(newPos.x, imageFrame.x + imageFrame.width - 1,
                        imageFrame);
                break;
            case MOUSE_MOVE_FRAME:
                // Moves keep the frame inside the right and bottom edges. Example: image 640 wide,
                // frame 113 wide, cursor at 600 gives x = 527.
                imageFrame.x = Math.min(newPos.x, jImage.imageWidth - imageFrame.width);
                imageFrame.y = Math.min(newPos.y, jImage.imageHeight - imageFrame.height);
                break;
            case MOUSE_DRAG_FRAME_FROM:
                // Drawing a new frame: the rectangle spans the anchor and the cursor inclusive,
                // whichever direction the drag goes.
                final int minX = Math.min(newPos.x, pDragFrom.x);
                final int maxX = Math.max(newPos.x, pDragFrom.x);
                final int minY = Math.min(newPos.y, pDragFrom.y);
                final int maxY = Math.max(newPos.y, pDragFrom.y);
                imageFrame.setBounds(minX, minY, maxX - minX + 1, maxY - minY + 1);
                break;
            case MOUSE_DRAG_LINE_1:
                break;
        }
        resetFrame(imageFrame, frameLabel, true);
        jImage.jScrollPane.getHorizontalScrollBar().repaint();
        jImage.jScrollPane.getVerticalScrollBar().repaint();
        frameChanged = true;
        // The cursor only changes when a flip switched the mode.
        if (lastMode != mouseLockMode)
            jImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
    }

    /**
     * Starts a frame operation. In free mode, outside the frame, a new zero-size frame is anchored
     * at the press point and drawing begins. Over an edge or corner, the offset from the press
     * point to that edge is stored so later drags keep it under the same spot of the cursor.
     */
    void jLayeredPane_mousePressed(MouseEvent e) {
        if (!jCheckBoxModeFrame.isSelected())
            return;
        if (mouseLockMode == MOUSE_FREE) {
            pDragFrom = screenToImage(e.getX(), e.getY(), false);
            imageFrame.setBounds(pDragFrom.x, pDragFrom.y, 0, 0);
            frameChanged = true;
            resetFrame(imageFrame, frameLabel, true);
            mouseLockMode = MOUSE_DRAG_FRAME_FROM;
            lockOffsY = 0;
            lockOffsX = 0;
        } else {
            java.awt.Rectangle rc = frameLabel.getBounds();
            switch (mouseLockMode) {
                case MOUSE_RESIZE_FRAME_NW:
                    lockOffsX = e.getX() - rc.x;
                    lockOffsY = e.getY() - rc.y;
                    break;
                case MOUSE_RESIZE_FRAME_N:
                    lockOffsY = e.getY() - rc.y;
                    break;
                case MOUSE_RESIZE_FRAME_NE:
                    // Offsets to the right or bottom edge use its last pixel column or row.
                    // Example: label x 100, width 200, press at 301 gives 301 - 100 - 200 + 1 = 2.
                    lockOffsX = e.getX() - rc.x - rc.width + 1;
                    lockOffsY = e.getY() - rc.y;
                    break;
                case MOUSE_RESIZE_FRAME_E:
                    lockOffsX = e.getX() - rc.x - rc.width + 1;
                    break;
                case MOUSE_RESIZE_FRAME_SE:
                    lockOffsX = e.getX() - rc.x - rc.width + 1;
                    lockOffsY = e.getY() - rc.y - rc.height + 1;
                    break;
                case MOUSE_RESIZE_FRAME_S:
                    lockOffsY = e.getY() - rc.y - rc.height + 1;
                    break;
                case MOUSE_RESIZE_FRAME_SW:
                    lockOffsX = e.getX() - rc.x;
                    lockOffsY = e.getY() - rc.y - rc.height + 1;
                    break;
                case MOUSE_RESIZE_FRAME_W:
                    lockOffsX = e.getX() - rc.x;
                    break;
                case MOUSE_MOVE_FRAME:
                    lockOffsX = e.getX() - rc.x;
                    lockOffsY = e.getY() - rc.y;
                    break;
                case MOUSE_DRAG_LINE_1:
                    break;
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private CImage jImage;
    /**
     * Created in the constructor rather than initComponents, like jImage.
     */
    private CSlider jSlider;
    private JLabel jLabelTitle;
    private JPanel jPanelScale;
    private JPanel jPanelDraftMode;
    private JPanel jPanel4;
    private JLabel jLabel2;
    private JPanel jPanelMain;
    private JPanel jPanelCust;
    private JPanel jPanelMainScale;
    private JPanel jPanelDefaultButton;
    private JPanel jPanelParams;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JButton jButtonRealImage;
    private JPanel jPanelControlTop;
    private JCheckBox jCheckBoxDraftMode;
    private JPanel jPanelSizeDraftImage;
    private JPanel jPanelControl;
    private JCheckBox jCheckBoxModeFrame;
    private JPanel jPanelImagePreview;
    private JLabel jLabelScale;
    private JSpinner jSpinnerSizeDraftImage;
    private JPanel jPanelTitle;
    private JPanel jPanelTop;
    private JButton jButtonSetDefault;
    private JButton jButtonApply;
    // End of variables declaration//GEN-END:variables

}
