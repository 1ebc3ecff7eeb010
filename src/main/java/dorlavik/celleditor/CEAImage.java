/*
 * Edits an AImage value inside a cell editor. The image is shown in a CImage viewer, and the user
 * can scroll it, set a crop frame, derive a physical scale by drawing a measuring line, paint or
 * erase on an ARGB overlay, and place text or shapes. setEditorValue loads an image, or, given any
 * other value, closes the dialogs and empties the viewer. The mouse handlers on the viewer's
 * layered pane dispatch on editorMode and on mouseLockMode to move frames, line ends and brushes.
 * getEditorValue returns a clone with the frame, the overlay, the scale and any pending text or
 * shape merged in. setEditorMode swaps the per-mode labels, toolbar parts and tool dialog;
 * settings are stored as attributes of the owner's editor XML element, and preset scales live in
 * .image-scales.xml in the main directory; setEditorOwner must be called before the first
 * setEditorValue.
 */
package dorlavik.celleditor;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AArrays;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATimer;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorButton;
import com.dorlavik.component.CColorChooser;
import com.dorlavik.component.CColorDialog;
import com.dorlavik.component.CImage;
import com.dorlavik.component.CSlider;
import com.dorlavik.component.CSpinButton;
import com.dorlavik.component.CSpinButtonAlloy;
import com.dorlavik.component.CWindowTitleBar;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

/**
 * Besides being the editor component, the class receives callbacks from its spin buttons, the
 * alpha slider, the colour chooser and a window title bar. Each callback switches on the id it is
 * given, so a new control of one of these kinds needs a new id constant and a new case.
 */
public class CEAImage extends JComponent implements SCellEditor, CSpinButton.SpinListener, CSlider.ValueListener,
    CColorChooser.ValueListener, CWindowTitleBar.WindowListener {

    /**
     * Static bundle of tooltip and label texts, looked up by key in jbInit and in the add-scale
     * handler. If the bundle is missing, class initialisation fails, so the editor cannot be
     * created without it.
     */
    private static ResourceBundle resCEAImage = ResourceBundle.getBundle("dorlavik/celleditor/CEAImage");

    /* * * * * * * * * * *
     *   Common fields   *
     * * * * * * * * * * */

    private CImage cImage;

    // true if the image frame was edited
    private boolean frameChanged=false;

    /* * * * * * * * * * * * * * * * *
     *   AImage metrics & rendering  *
     * * * * * * * * * * * * * * * * */

    // view scale & render style
    private int viewScale=14,
                lastScale=-1;
    private boolean renderSmooth=false;

    // transparency - used for overlay images
    private float imageAlpha=1.0f;

    // frame border icons
    private static Icon editFrameIcons[]={
         AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/editFrame.aqli"),
        AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/editFrameAct.aqli")},
      restrictFrameIcons[]={
         AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/frameFree.aqli"),
        AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/frameRestricted.aqli")};
    // image scale fields
    private double imageScale=1.0;
    /**
     * presetScales[i] and presetScaleUnits[i] describe item i+1 of jComboBoxPresetScales, whose
     * item 0 is a blank entry. Every conversion between list index and array index therefore adds
     * or subtracts one. Both arrays are null while no preset exists.
     */
    private double presetScales[]=null;
    /**
     * imageScaleUnits holds unit codes in the same order as the items of jScaleUnitList.
     * addScaleUnit inserts into both at the same index, and retrieveScale picks the unit through
     * the list's selected index, so the two must stay in step. imageScaleUnit is the unit of the
     * current image's scale.
     */
    private int presetScaleUnits[]=null, imageScaleUnits[]={
        2, 7, 8, 9, 10, 20, 12
    }, imageScaleUnit=2;
    /**
     * Formats the physical line length shown in jScaleEditor with three decimals. resetImageLine
     * replaces a locale comma with a dot so that Double.parseDouble in retrieveScale can read the
     * text back.
     */
    private DecimalFormat scaleFmt=new DecimalFormat("0.000");
    // edit frame of the image
    private Rectangle imageFrame=new Rectangle(0,0,0,0), textFrame=new Rectangle(0,0,0,0),
        shapeFrame=new Rectangle(0,0,0,0);
    // scale line position [0;imageSize]
    private float scrollP[]={Float.NaN,Float.NaN}, imgLineP1[]={Float.NaN,Float.NaN},
        imgLineP2[]={Float.NaN,Float.NaN};
    /**
     * The two ends of the measuring line in screen pixels of the zoomed view. resetImageLine
     * recomputes them from imgLineP1/imgLineP2 and keeps them inside the scaled image; mouseMoved
     * and mousePressed hit-test against these points.
     */
    private Point scrLine[]={new Point(-1,-1),new Point(-1,-1)};

    /* * * * * * * * *
     *   Controls    *
     * * * * * * * * */

    // frame border decoration
    private JLabel frameLabel=new JLabel(),
        lineLabel=new JLabel(),
        drawLabel=new JLabel(),
        textLabel=new JLabel(),
        shapeLabel=new JLabel();
    // 8 animated resize frame borders
    private Border frameBorders[]=new Border[8];
    /**
     * frameColor1 and frameColor2 alternate in the dash tiles built by initBorders. The two
     * scale-line colours paint the outline and the centre of the measuring line.
     */
    private Color frameColor1=Color.black,
        frameColor2=Color.white,
        scaleLineOuterColor=Color.blue,
        scaleLineInnerColor=Color.white;

    // editor modes
    private static final int MODE_SCROLL=0,
        MODE_EDIT_FRAME=1,
        MODE_EDIT_SCALE=2,
        MODE_PAINT=3,
        MODE_ERASE=4,
        MODE_TEXT=5,
        MODE_SHAPE=6;

    /**
     * Indexed by the MODE_* constants. setEditorMode opens the floating tool dialog for modes
     * marked true and closes it for the others, so a new mode needs an entry at its constant's
     * index.
     */
    private static final boolean MODE_HAS_DIALOG[]={
        false,  // scroll
        false,  // edit frame
        true,   // edit scale
        false,  // paint
        false,  // erase
        true,   // text
        false   // shape
    };

    /**
     * Names stored in the "editor-mode" attribute, indexed by MODE_* constant. loadConfiguration
     * maps a stored name back to a mode by its position here, so reordering the array changes how
     * saved settings are read.
     */
    private static final String STR_MODE[]={
          "view",
        "edit-frame",
        "edit-scale",
        "paint",
        "erase",
        "put-text",
        "put-shape"
    };

    // brush shapes
    private static final int BRUSH_CIRCLE=0,
        BRUSH_SQUARE=1,
        BRUSH_TEST=2;
    // spin button ids
    private static final int SPIN_BRUSH_SIZE=0,
        SPIN_FONT_SIZE=1,
        SPIN_SHAPE_BORDER=2;
    // slider ids
    private static final int SLIDER_ALPHA=0;
    // window ids
    private static final int WINDOW_EDITOR_TOOLBAR=0;
    /**
     * colorEdited can be COLOR_FOREGROUND or COLOR_BACKGROUND. That's how we can determine which color is
     * edited at the moment, without messing with registering/unregistering ValueListeners all the time.
     *
     */
    // editor colors
    private static final int COLOR_FOREGROUND=0,
        COLOR_BACKGROUND=1;
    // color chooser
    private CColorChooser clrChooser;

    // editor state
    private int editorMode=-1, editorBrush=-1, editorBrushSize=15, editorFontSize=12, shapeBorderThick=1,
        colorEdited=-1;
    // color and transparency - used for overlay images
    private Color foreColor=Color.red, backColor=Color.black;
    /**
     * Opacity from 0 to 1 for paint, text and shape colours, applied as alpha =
     * round(paintAlpha*255); for example 0.5 gives 128.
     */
    private float paintAlpha=1.0f;

    // first-level overlay image
    private BufferedImage overlayImage=null;

    // mouse actions & cursors
    private static final int MOUSE_CATCH=4,         // catch radius for the edit frame mode
        MOUSE_FREE=0,                               // standard arrow cursor
        MOUSE_RESIZE_FRAME_NW=1,                    // northwest-corner frame tracking
        MOUSE_RESIZE_FRAME_N=2,                     // north edge
        MOUSE_RESIZE_FRAME_NE=3,
        MOUSE_RESIZE_FRAME_E=4,
        MOUSE_RESIZE_FRAME_SE=5,
        MOUSE_RESIZE_FRAME_S=6,
        MOUSE_RESIZE_FRAME_SW=7,
        MOUSE_RESIZE_FRAME_W=8,
        MOUSE_MOVE_FRAME=9,                         // drag exactly over the frame to move it
        MOUSE_DRAG_FRAME_FROM=10,                   // drag it out of the frame to create new one
        MOUSE_DRAG_LINE_1=11,
        MOUSE_DRAG_LINE_2=12,
        MOUSE_PAINT_BRUSH_FC=13,
        MOUSE_PAINT_BRUSH_BC=14,
        MOUSE_CLEAR_BRUSH=15,
        MOUSE_SCROLL=16;                            // push-to-move

    /**
     * Cursor for each MOUSE_* code, indexed directly by mouseLockMode. The order must follow the
     * numeric values 0 to 16 of those constants.
     */
    private static final Cursor mouseLockCursors[]={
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
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    };

    // current mouse actions
    private int mouseLockMode=MOUSE_FREE, lockOffsX, lockOffsY;
    /**
     * pDragFrom is the drag anchor: in image pixels while creating a frame or painting, in screen
     * coordinates in scroll mode. pScrollValues keeps the scroll-bar values captured at the press,
     * so a scroll drag adds its offset to a start that does not change.
     */
    private Point pDragFrom=new Point(), pScrollValues;

    /**
     * Suppresses view scale callbacks while the view scale controls are updated by the code.
     *
     */
    private boolean processViewScaling=true;
    // process text change filter for the editor settings UI (user's brush, shape border, etc)
    private boolean processTextChange=true;
    // used to prevent scale changes from text field and image line unlike scale list and scale unit list
    private boolean shapeColorsInverted=false,
        processScaleChanges=false;
    // graphical constants
    private int LINE_STICK=20;

    // animation timer for the frame borders
    Timer
        frameTimer=new Timer(100,new ActionListener(){
            // Phase of the border animation. Each 100 ms tick advances it through 0..7 and gives
            // the active label the matching one of the eight shifted borders, which makes the
            // dashes appear to move.
            int state=0;
            public void actionPerformed(ActionEvent e){
                state=(state+1)%frameBorders.length;
                // Only the frame and text labels animate; in other modes the tick advances the
                // phase without changing anything visible.
                switch(editorMode){
                    case MODE_EDIT_FRAME:
                        frameLabel.setBorder(frameBorders[state]);
                        break;
                    case MODE_TEXT:
                        textLabel.setBorder(frameBorders[state]);
                        break;
                    default:break;
                }
            }
        });

    /**
     * Supplies the XML settings element, the toolbar, the owner frame and the environment used to
     * clone images. Several callbacks check it for null, but setEditorValue, getEditorValue and
     * the dialog code call it directly.
     */
    private SCellEditorOwner owner;

    // true when the preset scale list must be saved
    private boolean scaleListChanged=false, resetTextColor=false, setValueFirstCall=true,
        scaleAutomatic=true;

    /* * * * * * * * *
     *      UI       *
     * * * * * * * * */

    // client insets
    private Insets frameInsets;

    // editor toolbar and dialog
    private JToolBar
        editorToolBar=new JToolBar();
    /**
     * Tool dialog for the modes marked in MODE_HAS_DIALOG. setEditorMode creates it on demand, and
     * every disposal sets it back to null, so null means the dialog is not shown.
     */
    private JDialog
        editorDialog;
    /**
     * Nominal dialog size. setEditorMode uses it to place a new dialog toward the bottom-right of
     * the owner frame, and as the fallback frame size when the frame is not larger.
     */
    private static final int
        ED_WIDTH=300,
        ED_HEIGHT=330;
    
    // dynamically updated menu items and other controls
    ButtonGroup
        modeButtonGroup=new ButtonGroup(),
        brushButtonGroup=new ButtonGroup(),
        thAlignButtonGroup=new ButtonGroup(),
        tvAlignButtonGroup=new ButtonGroup(),
        shapeButtonGroup=new ButtonGroup(),
        shapeFillButtonGroup=new ButtonGroup(),
        measureButtonGroup=new ButtonGroup();
    // editor controls
    JPanel
        jPanelControls=new JPanel(new BorderLayout());
    JComboBox
        jComboBoxViewScale=CImage.createViewScaleComboBox(true);
    JButton
        jButtonIncScale=CImage.createIncViewScaleButton(),
        jButtonDecScale=CImage.createDecViewScaleButton();
    JToggleButton
        jToggleButtonRenderStyle=CImage.createRenderButton(),
        jToggleButtonModeScroll=new JToggleButton(),
        jToggleButtonModeFrame=new JToggleButton(),
        jToggleButtonModeScale=new JToggleButton(),
        jToggleButtonModePaint=new JToggleButton(),
        jToggleButtonModeErase=new JToggleButton(),
        jToggleButtonModeText=new JToggleButton(),
        jToggleButtonModeShape=new JToggleButton();
    CColorButton
        buttonForecolor=new CColorButton(foreColor),
        buttonBackcolor=new CColorButton(backColor);

    CColorDialog colorDialog;

    // edit frame tools
    JToggleButton
        jToggleButtonRestrictFrame=new JToggleButton();
    JButton
        jButtonCopyToClipboard=new JButton();
    /**
     * Frame-mode extras, appended to the editor toolbar while MODE_EDIT_FRAME is active and
     * removed when that mode ends.
     */
    Component frameComponents[]={
            jToggleButtonRestrictFrame,
            jButtonCopyToClipboard
    };

    // ...scale tools (complex)
    JPanel
        jPanelControlsScale=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0)),
        jPanelControlsScale1=new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    Box
        boxControlsScale;
    JTextField
        jScaleEditor=new JTextField();
    JComboBox
        jScaleUnitList=new JComboBox<String>();
    JPanel
        jPanelControlsScale2=new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    JTextField
        jTextFieldScaleName=new JTextField();
    JButton
        jButtonAddScaleToList=new JButton();
    JPanel
        jPanelControlsScale3=new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    JLabel
        jLabelPresetScales=new JLabel();
    JComboBox
        jComboBoxPresetScales=new JComboBox<String>();
    JButton
        jButtonDeleteScale=new JButton();
    JPanel
        jPanelControlsScale4=new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    JLabel
        jLabelDefaultScale=new JLabel();
    JTextField
        jTextFieldDefaultScaleName=new JTextField();
    JButton
        jButtonClearDefaultScale=new JButton();
    JPanel
        jPanelControlsScale5=new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    JButton
        jButtonCurrentScaleDefault=new JButton();

    // ...paint tools
    JToggleButton
        jToggleButtonBrushCircle=new JToggleButton(),
        jToggleButtonBrushSquare=new JToggleButton(),
        jToggleButtonBrushTest=new JToggleButton();
    JTextField
        jTextFieldBrushSize=new JTextField();
    CSpinButtonAlloy
        spinBS=new CSpinButtonAlloy(SPIN_BRUSH_SIZE,this);
    /**
     * Appended to the toolbar in paint and erase modes; labelSeparator supplies gaps between the
     * groups.
     */
    Component paintComponents[]={
        jToggleButtonBrushCircle,
        jToggleButtonBrushSquare,
        jToggleButtonBrushTest,
        labelSeparator(),
        jTextFieldBrushSize,
        spinBS
    };
    
    // ...text tools
    JPanel
        jPanelControlsText=new JPanel(new BorderLayout(0,3));
    JToolBar
        toolbarTextParameters=new JToolBar();
    JComboBox
        jComboBoxFonts=new JComboBox<String>();
    JTextField
        jTextFieldFontSize=new JTextField();
    JToggleButton
        jToggleButtonFBold=new JToggleButton(),
        jToggleButtonFItalic=new JToggleButton(),
        jToggleButtonTHLeft=new JToggleButton(),
        jToggleButtonTHCenter=new JToggleButton(),
        jToggleButtonTHRight=new JToggleButton(),
        jToggleButtonTVTop=new JToggleButton(),
        jToggleButtonTVCenter=new JToggleButton(),
        jToggleButtonTVBottom=new JToggleButton();
    JTextArea
        jTextArea=new JTextArea();

    // ...shape tools
    JToggleButton
        jToggleButtonShapeRect=new JToggleButton(),
        jToggleButtonShapeRoundRect=new JToggleButton(),
        jToggleButtonShapeEllipse=new JToggleButton(),
        jToggleButtonShapeOut=new JToggleButton(),
        jToggleButtonShapeInOut=new JToggleButton(),
        jToggleButtonShapeIn=new JToggleButton();
    JTextField
        jTextFieldBorderThick=new JTextField();
    CSpinButtonAlloy
        spinBT=new CSpinButtonAlloy(SPIN_SHAPE_BORDER,this);
    /**
     * Shape-mode extras: shape form, fill style, then border thickness with its spinner.
     */
    Component shapeComponents[]={
        jToggleButtonShapeRect,
        jToggleButtonShapeRoundRect,
        jToggleButtonShapeEllipse,
        labelSeparator(),
        jToggleButtonShapeOut,
        jToggleButtonShapeInOut,
        jToggleButtonShapeIn,
        labelSeparator(),
        jTextFieldBorderThick,
        spinBT
    };


    // CSpinButtonAlloy callbacks
    public void spinIncrement(int spinId){
        // Each branch raises the value by one with no upper bound. It writes the new value to the
        // matching field while processTextChange is false, so that field's document listener does
        // not parse and store it a second time. It then focuses and selects the field so that
        // typing replaces the number; the value is persisted in spinFinished.
        JTextField editor=null;
        switch(spinId){
            case SPIN_BRUSH_SIZE:
                editorBrushSize++;
                processTextChange=false;
                jTextFieldBrushSize.setText(editorBrushSize+"");
                processTextChange=true;
                editor=jTextFieldBrushSize;
                break;
            case SPIN_FONT_SIZE:
                editorFontSize++;
                processTextChange=false;
                jTextFieldFontSize.setText(editorFontSize+"");
                processTextChange=true;
                editor=jTextFieldFontSize;
                break;
            case SPIN_SHAPE_BORDER:
                shapeBorderThick++;
                processTextChange=false;
                jTextFieldBorderThick.setText(shapeBorderThick+"");
                processTextChange=true;
                editor=jTextFieldBorderThick;
                break;
        }
        if(editor!=null){
            editor.grabFocus();
            editor.selectAll();
        }
    }
    public void spinDecrement(int spinId){
        JTextField editor=null;
        switch(spinId){
            case SPIN_BRUSH_SIZE:
                // Decrements stop at 1, so spinning never yields a zero or negative size. The
                // field is focused even when the value does not change.
                if(editorBrushSize>1){
                    editorBrushSize--;
                    processTextChange=false;
                    jTextFieldBrushSize.setText(editorBrushSize+"");
                    processTextChange=true;
                }
                editor=jTextFieldBrushSize;
                break;
            case SPIN_FONT_SIZE:
                if(editorFontSize>1){
                    editorFontSize--;
                    processTextChange=false;
                    jTextFieldFontSize.setText(editorFontSize+"");
                    processTextChange=true;
                }
                editor=jTextFieldFontSize;
                break;
            case SPIN_SHAPE_BORDER:
                if(shapeBorderThick>1){
                    shapeBorderThick--;
                    processTextChange=false;
                    jTextFieldBorderThick.setText(shapeBorderThick+"");
                    processTextChange=true;
                }
                editor=jTextFieldBorderThick;
                break;
        }
        if(editor!=null){
            editor.grabFocus();
            editor.selectAll();
        }
    }
    /**
     * Called when spinning ends. Stores the final value as an attribute of the owner's settings
     * element, then refreshes the preview that depends on it: font size re-renders the text label
     * through updateFont, and border thickness repaints the shape label.
     */
    public void spinFinished(int spinId){
        switch(spinId){
            case SPIN_BRUSH_SIZE:
                if(owner!=null)
                    XmlTools.setIntAttr(owner.getEditorElement(),"brush-size",editorBrushSize);
                break;
            case SPIN_FONT_SIZE:
                updateFont(false);
                if(owner!=null)
                    XmlTools.setIntAttr(owner.getEditorElement(),"font-size",editorFontSize);
                break;
            case SPIN_SHAPE_BORDER:
                if(owner!=null)
                    XmlTools.setIntAttr(owner.getEditorElement(),"border-thick",shapeBorderThick);
                shapeLabel.repaint();
                break;
        }
    }
    // CSlider CColorChooser callbacks
    public void sliderSetValue(int sliderId,float value){
        // Only records the alpha while the slider moves; persisting and repainting wait for
        // slidingFinished.
        switch(sliderId){
            case 1:
            case SLIDER_ALPHA:
                paintAlpha=value;
                break;
        }
    }
    /**
     * Saves paint-alpha, then repaints the label of the active mode (overlay, text or shape) so
     * the preview uses the new alpha. Strokes already in the overlay keep the alpha they were
     * painted with.
     */
    public void slidingFinished(int sliderId){
        switch(sliderId){
            case 1:
            case SLIDER_ALPHA:
                if(owner!=null)
                    XmlTools.setFloatAttr(owner.getEditorElement(),"paint-alpha",paintAlpha);
                switch(editorMode){
                    case MODE_PAINT:
                        drawLabel.repaint();
                        break;
                    case MODE_TEXT:
                        textLabel.repaint();
                        break;
                    case MODE_SHAPE:
                        shapeLabel.repaint();
                        break;
                }
                break;
        }
    }
    // CColorChooser callbacks
    public void colorChanged(int componentId,CColor value){
        // colorEdited, set by onExpandColor before the shared dialog is shown or retargeted,
        // decides which of the two colours the chooser edits. One listener therefore serves both
        // colour buttons; the componentId argument is not consulted.
        switch(colorEdited){
            case COLOR_FOREGROUND:
                foreColor=value.getRGBColor();
                buttonForecolor.setColor(foreColor);
                break;
            case COLOR_BACKGROUND:
                backColor=value.getRGBColor();
                buttonBackcolor.setColor(backColor);
                break;
        }
    }
    /**
     * Persists the edited colour only when the change is finished, then repaints the text or shape
     * preview; paint strokes already in the overlay keep their colour.
     */
    public void colorChangeFinished(int componentId){
        if(owner!=null)
            switch(colorEdited){
                case COLOR_FOREGROUND:
                    XmlTools.setColorAttr(owner.getEditorElement(),"fore-color",foreColor);
                    break;
                case COLOR_BACKGROUND:
                    XmlTools.setColorAttr(owner.getEditorElement(),"back-color",backColor);
                    break;
            }
        switch(editorMode){
            case MODE_TEXT:
                textLabel.repaint();
                break;
            case MODE_SHAPE:
                shapeLabel.repaint();
                break;
        }
    }
    
    // CWindowTitleBar callbacks
    public void windowMoved(int windowId){
        // Remembers where the tool dialog was moved, so setEditorMode can reopen it at that spot.
        switch(windowId){
            case WINDOW_EDITOR_TOOLBAR:
                if(owner!=null)
                    XmlTools.setPointAttr(owner.getEditorElement(),"tool-dialog-location",editorDialog.getLocation());
                break;
        }
    }

    /**
     * Splits text at '\n' into one more string than there are line breaks: "a\nb" gives ["a","b"],
     * "a\n" gives ["a",""], and "" gives [""]. The first loop only counts breaks to size the
     * array; the second loop copies each piece.
     */
    private String[] parseText(String text){
        int p1,p2,count;
        // count lines
        p1=0;
        // Each '\n' found raises count and moves p1 past it; the loop stops at the first search
        // that finds none.
        for(count=0;;count++)
            if((p2=text.indexOf('\n',p1))==-1)break;
            else p1=p2+1;
        String[] strings=new String[count+1];
        // p2 is -1 for the last piece, so substring(p1) takes the remainder. The loop is bounded
        // by the array length, not by the search.
        for(p1=0,count=0;count<strings.length;p1=p2+1)
            strings[count++]=(p2=text.indexOf('\n',p1))==-1 ? text.substring(p1) : text.substring(p1,p2);
        return strings;
    }

    /**
     * Draws text lines onto the graphics. r gives the target area size, scale is the view scale or null.
     *
     */
    private void putTextOnGraphics(Graphics2D g,String text,Rectangle r,Double scale){
        // Empty text draws nothing. An empty line inside longer text still takes up one line of
        // height.
        if(text.length()==0)return;

        Color clr=new Color(foreColor.getRed(),foreColor.getGreen(),foreColor.getBlue(),Math.round(paintAlpha*255));
        // Font family comes from the list and bold/italic from the toggles; the size is
        // editorFontSize in image pixels.
        Font font=new Font((String)jComboBoxFonts.getSelectedItem(),
            (jToggleButtonFBold.isSelected() ? Font.BOLD : Font.PLAIN) |
            (jToggleButtonFItalic.isSelected() ? Font.ITALIC : Font.PLAIN),editorFontSize);
        // For the on-screen preview the font is scaled by the view factor, so the glyphs line up
        // with the zoomed image. applyTextShape and getEditorValue pass null and draw at image
        // size.
        if(scale!=null){
            AffineTransform at=new AffineTransform();
            at.scale(scale,scale);
            font=font.deriveFont(at);
        }
        g.setColor(clr);
        g.setFont(font);

        String[] strings=parseText(text);

        // Each line gets a rectangle stacked below the previous one, starting at y=0. After the
        // loop, y is the total height of all lines.
        Rectangle rects[]=new Rectangle[strings.length];
        int yshift=0,
            y=0,
            w=0;
        int chw,chh;

        for(int i=0;i<strings.length;i++){
            Rectangle2D tr=font.getStringBounds(strings[i],g.getFontRenderContext());
            chw=(int)Math.round(tr.getWidth());
            chh=(int)Math.round(tr.getHeight());
            // The first line's bounds start at a negative y, above the baseline. Subtracting
            // yshift when drawing moves every baseline down by that amount, so the top of the
            // block sits at its rectangle; a getY of -12 puts the first baseline at 12.
            if(i==0)
                yshift=(int)Math.round(tr.getY());
            rects[i]=new Rectangle(0,y,chw,chh);
            w=Math.max(w,rects[i].width);
            y+=rects[i].height;
        }
        if(jToggleButtonTHCenter.isSelected()){
            for(int i=0;i<rects.length;i++)
                rects[i].x=(r.width-rects[i].width)/2;
        }else if(jToggleButtonTHRight.isSelected()){
            for(int i=0;i<rects.length;i++)
                rects[i].x=r.width-rects[i].width;
        }

        // Vertical alignment shifts the whole block by the spare height. For an area 50 high
        // holding lines totalling 30, centre adds 10 and bottom adds 20; top keeps the block at 0.
        if(jToggleButtonTVCenter.isSelected()){
            for(int i=0;i<rects.length;i++)
                rects[i].y+=(r.height-y)/2;
        }else if(jToggleButtonTVBottom.isSelected()){
            for(int i=0;i<rects.length;i++)
                rects[i].y+=r.height-y;
        }

        for(int i=0;i<strings.length;i++)
            g.drawString(strings[i],rects[i].x,rects[i].y-yshift);
    }

    /**
     * Draws the selected shape into a rectangle of the given size; pixelSize is the size of one image pixel
     * on the graphics.
     *
     */
    private void putShapeOnGraphics(Graphics2D g2d,Dimension dim,double pixelSize){
        // Normally the border uses the foreground colour and the inside the background colour. A
        // shape started with a button other than the first swaps them through shapeColorsInverted.
        // Both colours carry paintAlpha.
        Color   clrIn=shapeColorsInverted ? new Color(foreColor.getRed(),foreColor.getGreen(),foreColor.getBlue(),
                        Math.round(paintAlpha*255)) :
                        new Color(backColor.getRed(),backColor.getGreen(),backColor.getBlue(),Math.round(paintAlpha*255)),
                clrOut=shapeColorsInverted ? new Color(backColor.getRed(),backColor.getGreen(),backColor.getBlue(),
                        Math.round(paintAlpha*255)) :
                        new Color(foreColor.getRed(),foreColor.getGreen(),foreColor.getBlue(),Math.round(paintAlpha*255));
        // pixSize is the width of one image pixel on the target, rounded and at least 1; bThick is
        // the border in target pixels, also at least 1. At view factor 3 with border 2, pixSize is
        // 3 and bThick is 6; at 1:1 they are 1 and 2.
        int     pixSize=Math.max((int)Math.round(pixelSize),1),
                bThick=Math.max((int)Math.round(shapeBorderThick*pixelSize),1);

        // rectangles, and shapes too small to be rounded
        if(jToggleButtonShapeRect.isSelected() || (dim.width<3 || dim.height<3)){
            // This branch also takes any shape less than 3 pixels wide or high, where rounding has
            // no room.
            if(jToggleButtonShapeIn.isSelected()){
                g2d.setColor(clrIn);
                g2d.fillRect(0,0,dim.width,dim.height);
            }else{
                g2d.setColor(clrOut);
                // enough to draw borders
                if(dim.width>bThick*2 && dim.height>bThick*2){
                    // The strips do not overlap: the top spans the full width, the sides start
                    // below it, and the bottom runs between the sides. The inner fill starts
                    // inside them, so no pixel is painted twice, which matters because the colours
                    // may be translucent. A border too thick for the size falls to a single solid
                    // fill.
                    g2d.fillRect(0,0,dim.width,bThick); // top line
                    g2d.fillRect(0,bThick,bThick,dim.height-bThick); // left
                    g2d.fillRect(dim.width-bThick,bThick,bThick,dim.height-bThick); // right
                    g2d.fillRect(bThick,dim.height-bThick,dim.width-bThick*2,bThick); // bottom, without corners
                    // inner region
                    if(jToggleButtonShapeInOut.isSelected()){
                        g2d.setColor(clrIn);
                        g2d.fillRect(bThick,bThick,dim.width-bThick*2,dim.height-bThick*2);
                    }
                }else{
                    // fill it all
                    g2d.fillRect(0,0,dim.width,dim.height);
                }
            }
        }else if(jToggleButtonShapeRoundRect.isSelected()){
            // Corner half-sizes are border+9 image pixels scaled by pixelSize, capped at half the
            // frame side and divided by pixSize, so rows and arc x are counted in pixSize steps;
            // the inner arcs are the outer ones shrunk by the border. With ratio =
            // (w/h)^2 each row's arc x is w - sqrt(w^2 - ratio*y^2); a height under 0.01 sets
            // ratio to 0 to avoid dividing by zero.
            float
                    arcHWOut=(float)(Math.min((shapeBorderThick+9)*pixelSize,dim.width/2)/pixSize),
                    arcHHOut=(float)(Math.min((shapeBorderThick+9)*pixelSize,dim.height/2)/pixSize),
                    arcHWIn=(float)Math.max(arcHWOut-shapeBorderThick*pixelSize/pixSize,0),
                    arcHHIn=(float)Math.max(arcHHOut-shapeBorderThick*pixelSize/pixSize,0),
                    termOut=arcHWOut*arcHWOut,
                    termIn=arcHWIn*arcHWIn,
                    ratioOut=arcHHOut<0.01 ? 0 : (arcHWOut*arcHWOut)/(arcHHOut*arcHHOut),
                    ratioIn=arcHHIn<0.01 ? 0 : (arcHWIn*arcHWIn)/(arcHHIn*arcHHIn);
            // shapeMode 1 is fill only, 2 is border only, 3 is border with a filled inside. xx
            // carries the previous row's outer x so the inner edge can be pulled out to meet it.
            int     x1,x2,y1,y2,y,xx=Math.round(arcHWOut),
                    shapeMode=jToggleButtonShapeIn.isSelected() ? 1 : jToggleButtonShapeOut.isSelected() ? 2 : 3;

            if(shapeMode==1)g2d.setColor(clrIn);
            else if(shapeMode==2)g2d.setColor(clrOut);
            // Only the top arc rows are computed, one image pixel per step. Each row is mirrored
            // to the bottom through y2 and to the right side through dim.width minus x.
            for(y=0;y<arcHHOut;y++){
                // yc is the row centre relative to the arc centre; an arc half-height of 10 and
                // y=0 give -9.5.
                float yc=y-arcHHOut+0.5f;
                // Outer arc offset from the left edge: arcHWOut - sqrt(arcHWOut^2 - ratio*yc^2).
                // With half sizes 10 and 10 (ratio 1) and yc = -9.5, this is 10 - 3.12, truncated
                // to 6.
                x1=(int)(arcHWOut-Math.sqrt(termOut-ratioOut*yc*yc));
                // The inner arc offset is computed only for rows below the top border. A value of
                // -1 marks rows lying entirely within the border, which are drawn solid.
                x2=y>=shapeBorderThick*pixelSize/pixSize ? (int)(arcHWOut-Math.sqrt(termIn-ratioIn*yc*yc))
                        : -1;
                // keep the border continuous along the roundings
                if(x2>=0 && (x2<xx || (shapeBorderThick==1 && xx>x1)))
                    x2=xx;
                else if(x2>=0 && x1==x2)
                    x2=x1+1;
                // Saves this row's outer x for the next row's continuity check, before it is
                // converted to target pixels.
                xx=x1;
                x1*=pixSize;
                x2*=pixSize;
                y1=y*pixSize;
                y2=dim.height-y1-pixSize;
                // Solid rows, for the fill-only shape or for rows within the top border, span
                // between the two outer arc points.
                if(shapeMode==1 || x2<0){
                    if(shapeMode==3)
                        g2d.setColor(clrOut);
                    g2d.fillRect(x1,y1,dim.width-x1*2,pixSize); // top row
                    g2d.fillRect(x1,y2,dim.width-x1*2,pixSize); // bottom row
                }else{
                    if(shapeMode==3)
                        g2d.setColor(clrOut);
                    // corner 1
                    g2d.fillRect(x1,y1,x2-x1,pixSize);
                    // corner 2
                    g2d.fillRect(dim.width-x2,y1,x2-x1,pixSize);
                    // corner 3
                    g2d.fillRect(x1,y2,x2-x1,pixSize);
                    // corner 4
                    g2d.fillRect(dim.width-x2,y2,x2-x1,pixSize);
                    if(shapeMode==3){
                        // inside
                        g2d.setColor(clrIn);
                        // corner 1-2
                        g2d.fillRect(x2,y1,dim.width-x2*2,pixSize);
                        // corner 3-4
                        g2d.fillRect(x2,y2,dim.width-x2*2,pixSize);
                    }
                }
            }
            // y now holds the number of rows drawn, converted to target pixels. The straight
            // middle band between the top and bottom arcs starts there and is height - 2y tall.
            y=y*pixSize;
            // full fill
            if(shapeMode==1){
                g2d.fillRect(0,y,dim.width,dim.height-y*2);
            }else{
                // With a border, the middle band gets only its two side strips, plus the inner
                // fill when shapeMode is 3. A shape whose arcs already cover its height gets no
                // band.
                if(dim.height>y*2){
                    g2d.setColor(clrOut);
                    g2d.fillRect(0,y,bThick,dim.height-y*2);
                    g2d.fillRect(dim.width-bThick,y,bThick,dim.height-y*2);
                    if(shapeMode==3){
                        g2d.setColor(clrIn);
                        g2d.fillRect(bThick,y,dim.width-bThick*2,dim.height-y*2);
                    }
                }
            }
        }else{
            // For the ellipse the arcs are half of the whole frame, so the row loop covers the
            // full top half and no middle band is needed. The border is measured as bThick target
            // pixels divided by pixSize.
            float
                    arcHWOut=(float)((dim.width*0.5f)/pixSize),
                    arcHHOut=(float)((dim.height*0.5f)/pixSize),
                    arcHWIn=(float)Math.max(arcHWOut-bThick/pixSize,0),
                    arcHHIn=(float)Math.max(arcHHOut-bThick/pixSize,0),
                    termOut=arcHWOut*arcHWOut,
                    termIn=arcHWIn*arcHWIn,
                    ratioOut=arcHHOut<0.01 ? 0 : (arcHWOut*arcHWOut)/(arcHHOut*arcHHOut),
                    ratioIn=arcHHIn<0.01 ? 0 : (arcHWIn*arcHWIn)/(arcHHIn*arcHHIn);
            int     x1,x2,y1,y2,xx=Math.round(arcHWOut),
                    shapeMode=jToggleButtonShapeIn.isSelected() ? 1 : jToggleButtonShapeOut.isSelected() ? 2 : 3;

            if(shapeMode==1)g2d.setColor(clrIn);
            else if(shapeMode==2)g2d.setColor(clrOut);
            // Same row scheme as the rounded rectangle, but the arc offsets are rounded instead of
            // truncated.
            for(int y=0;y<arcHHOut;y++){
                float yc=y-arcHHOut+0.5f;
                // A 20x20 frame at 1:1 gives half axes of 10. The top row (yc -9.5) gives round(10
                // - 3.12) = 7, so it spans x 7 to 12.
                x1=(int)Math.round(arcHWOut-Math.sqrt(termOut-ratioOut*yc*yc));
                x2=y>=bThick/pixSize ? (int)Math.round(arcHWOut-Math.sqrt(termIn-ratioIn*yc*yc))
                        : -1;
                // keep the border continuous along the roundings
                if(x2>=0 && (x2<xx || (shapeBorderThick==1 && xx>x1)))
                    x2=xx;
                else if(x2>=0 && x1==x2)
                    x2=x1+1;

                xx=x1;
                x1*=pixSize;
                x2*=pixSize;
                y1=y*pixSize;
                y2=dim.height-y1-pixSize;
                if(shapeMode==1 || x2<0){
                    if(shapeMode==3)
                        g2d.setColor(clrOut);
                    g2d.fillRect(x1,y1,dim.width-x1*2,pixSize); // top row
                    // For an odd height, the last loop row is the middle row, where y2 equals y1.
                    // It is drawn once, since a second pass would deepen a translucent colour.
                    if(y2>y1)
                        g2d.fillRect(x1,y2,dim.width-x1*2,pixSize); // bottom row
                }else{
                    if(shapeMode==3)
                        g2d.setColor(clrOut);
                    // corner 1, left line
                    g2d.fillRect(x1,y1,x2-x1,pixSize);
                    // corner 2, right line
                    g2d.fillRect(dim.width-x2,y1,x2-x1,pixSize);
                    // skip if half - overlapping
                    if(y2>y1){
                        g2d.fillRect(x1,y2,x2-x1,pixSize);  // corner 3
                        g2d.fillRect(dim.width-x2,y2,x2-x1,pixSize); // corner 4
                    }
                    // inside
                    if(shapeMode==3){
                        g2d.setColor(clrIn);
                        // corner 1-2
                        g2d.fillRect(x2,y1,dim.width-x2*2,pixSize);
                        // corner 3-4
                        if(y2>y1)
                            g2d.fillRect(x2,y2,dim.width-x2*2,pixSize);
                    }
                }
            }
        }
    }

    /**
     * Draws the current text or shape into the overlay image.
     *
     */
    private void applyTextShape(int mode){
        // Commits the text or shape preview into the overlay image at image resolution. Called
        // when leaving text or shape mode and when a new text or shape frame is started.
        Rectangle frame=mode==MODE_TEXT ? textFrame : shapeFrame;
        // nothing to apply for an empty frame
        if(frame.width==0 || frame.height==0)return;

        // Rendered into a transparent ARGB image the size of the frame in image pixels (scale
        // null, pixel size 1), matching what getEditorValue blends.
        BufferedImage tmp=new BufferedImage(frame.width,frame.height,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d=(Graphics2D)tmp.getGraphics();
        if(mode==MODE_TEXT){
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            putTextOnGraphics(g2d,jTextArea.getText(),new Rectangle(0,0,textFrame.width,textFrame.height),null);
        }else
            putShapeOnGraphics(g2d,new Dimension(shapeFrame.width,shapeFrame.height),1D);
        g2d.dispose();

        // The overlay is created at full image size the first time something is applied or
        // painted.
        if(overlayImage==null)
            overlayImage=new BufferedImage(cImage.imageWidth,cImage.imageHeight,BufferedImage.TYPE_INT_ARGB);
        g2d=(Graphics2D)overlayImage.getGraphics();

        // Pasted at the frame position; any part of the frame outside the image falls outside the
        // overlay's bounds and is not drawn.
        g2d.drawImage(tmp,frame.x,frame.y,null);
        g2d.dispose();
    }

    /** Contour points buffer. */
    private float[]     cntX=null,cntY=null;
    private int         cntLen=0,cntMaxLen=0;

    /**
     * Appends a point to the contour buffer, doubling the buffer when it is full.
     *
     */
    private void addPoint(float x,float y){
        // Growable contour buffer: capacity starts at 256 and doubles when full, copying the
        // cntLen points already stored. cntLen counts the valid points.
        if(cntLen==cntMaxLen){
            int newLen=cntMaxLen==0 ? 256 : cntMaxLen*2;
            float newX[]=new float[newLen],
                newY[]=new float[newLen];
            if(cntLen>0){
                System.arraycopy(cntX,0,newX,0,cntLen);
                System.arraycopy(cntY,0,newY,0,cntLen);
            }
            cntX=newX; cntY=newY;
            cntMaxLen=newLen;
        }
        cntX[cntLen]=x;
        cntY[cntLen++]=y;
    }

    /**
     * Converts screen coordinates into image coordinates using the current view scale.
     *
     */
    private void getScreenCoords(int x,int y,float point[]){
        // use the pixel center
        point[0]=ATools.median((float)((x+0.5) / CImage.VIEW_SCALES[viewScale]),0,cImage.imageWidth);
        // Takes the centre of the screen pixel and keeps the float result between 0 and the image
        // size, the median of value and bounds acting as a clamp. At view factor 4, screen x 10
        // gives 10.5/4 = 2.625.
        point[1]=ATools.median((float)((y+0.5) / CImage.VIEW_SCALES[viewScale]),0,cImage.imageHeight);
    }

    /**
     * Rounds to the nearest image pixel: at view factor 4, screen x 10 gives 2.5, rounded to 3.
     * With cutByImage the result is kept within 0..size-1, so it addresses an existing pixel.
     */
    private Point screenToImage(int x,int y,boolean cutByImage){
        Point result=new Point((int)Math.round( x / CImage.VIEW_SCALES[viewScale]),
                (int)Math.round( y / CImage.VIEW_SCALES[viewScale] ));
        if(cutByImage){
            result.x=ATools.median(result.x,0,cImage.imageWidth-1);
            result.y=ATools.median(result.y,0,cImage.imageHeight-1);
        }
        return result;
    }

    /**
     * Places the label over the given image frame at the current view scale.
     * If cutByImage is set, the label is cut by the scaled image bounds.
     *
     */
    private void resetFrame(Rectangle frame,JLabel label,boolean cutByImage){
        // x2 and y2 are the last screen pixels covered (inclusive), so the label covers whole
        // zoomed pixels. Frame x 2 and width 3 at factor 4 give x1 = 8, x2 = 19 and a label 12
        // wide.
        int x1=(int)Math.round( frame.x * CImage.VIEW_SCALES[viewScale] ),
            y1=(int)Math.round( frame.y * CImage.VIEW_SCALES[viewScale] ),
            x2=(int)Math.round( (frame.x+frame.width) * CImage.VIEW_SCALES[viewScale] )-1,
            y2=(int)Math.round( (frame.y+frame.height) * CImage.VIEW_SCALES[viewScale] )-1;
        if(cutByImage){
            x1=ATools.median(x1,0,cImage.scaledWidth-1);
            y1=ATools.median(y1,0,cImage.scaledHeight-1);
            x2=ATools.median(x2,0,cImage.scaledWidth-1);
            y2=ATools.median(y2,0,cImage.scaledHeight-1);
        }
        // A frame of width 0 gives x2 = x1 - 1 and so a zero-width label, which the mouse and icon
        // code treat as no frame.
        label.setBounds(x1,y1,x2-x1+1,y2-y1+1);
    }

    /**
     * Nothing to draw until both line ends are set; the fields start as NaN.
     */
    private void resetImageLine(){
        if(Float.isNaN(imgLineP1[0]) ||
            Float.isNaN(imgLineP1[1]) ||
            Float.isNaN(imgLineP2[0]) ||
            Float.isNaN(imgLineP2[1]))return;

        scrLine[0].x=ATools.median((int)Math.round( imgLineP1[0] * CImage.VIEW_SCALES[viewScale] ),0,cImage.scaledWidth-1);
        scrLine[0].y=ATools.median((int)Math.round( imgLineP1[1] * CImage.VIEW_SCALES[viewScale] ),0,cImage.scaledHeight-1);
        scrLine[1].x=ATools.median((int)Math.round( imgLineP2[0] * CImage.VIEW_SCALES[viewScale] ),0,cImage.scaledWidth-1);
        scrLine[1].y=ATools.median((int)Math.round( imgLineP2[1] * CImage.VIEW_SCALES[viewScale] ),0,cImage.scaledHeight-1);

        float   dx=Math.abs(imgLineP1[0]-imgLineP2[0]),
                dy=Math.abs(imgLineP1[1]-imgLineP2[1]);
        // The text shows the line's physical length: its length in image pixels times imageScale,
        // the physical units per pixel. A 200-pixel line at 0.25 shows 50.000.
        double len=Math.sqrt(dx*dx + dy*dy)*imageScale;
        // Writing the field fires its document listener. Turning processScaleChanges off keeps
        // that listener from matching presets against a value the code itself wrote; the earlier
        // flag value is then restored rather than forced on.
        boolean saveProc=processScaleChanges;
        processScaleChanges=false;
        jScaleEditor.setText(scaleFmt.format(len).replace(',','.'));
        processScaleChanges=saveProc;
    }

    /**
     * Blends an ARGB image onto the RGB components of the image at the given position.
     * @param alphaMultiplier - overlay alpha aka transparency. If 0.0, the overlay image will be invisible,
     * and if 1.0 - overlay pixels are blended with their own alpha only.
     * @param clearOverlay - if true, the overlay image is cleared afterwards.
     *
     */
    private void insertOverlayImage(AImage image,BufferedImage bufferedImage,Point leftTop,float alphaMultiplier,boolean clearOverlay){
        // Skips the work when there is no overlay, or when the multiplier is so small that
        // round(255*multiplier) is 0 for every alpha.
        if(bufferedImage==null || alphaMultiplier<1/512f)return;
        Rectangle
                imrc=new Rectangle(0,0,image.getWidth(),image.getHeight()),
                brc=new Rectangle(leftTop.x,leftTop.y,bufferedImage.getWidth(),bufferedImage.getHeight());
        // Only the part of the overlay that overlaps the image is blended; brc is the overlay
        // placed at leftTop.
        if(!imrc.intersects(brc))return;
        Rectangle rc=imrc.intersection(brc);

        // BufferedImage.getData returns a copy of the raster, so clearing buff below does not
        // reach the overlay until setData writes it back.
        Raster r=bufferedImage.getData();
        DataBuffer buff=r.getDataBuffer();

        int
            maskAlpha[]=new int[256],
            imageAlpha[]=new int[256];
        // Per-alpha lookup tables with 8-bit fixed-point weights: maskAlpha[a] =
        // round(a*multiplier) and imageAlpha[a] = 256 - maskAlpha[a]. At multiplier 1 and alpha
        // 128 a channel becomes (old*128 + new*128) >> 8, an even mix; at alpha 255 it becomes
        // (old*1 + new*255) >> 8.
        for(int k=0;k<256;k++){
            maskAlpha[k]=Math.round(k*alphaMultiplier);
            imageAlpha[k]=256-maskAlpha[k];
        }

        // allow 64k byte per array
        int size=Math.min(65536,rc.width*rc.height),
            elem,
            alpha,
            bIndex,
            imIndex;
        byte[]
            rbuff=new byte[size],
            gbuff=new byte[size],
            bbuff=new byte[size];
        // Image components are read and written in horizontal strips sized to the 64 KB buffers. A
        // 300x500 overlap gives 65536/300 = 218 rows per strip, and count rounds 500/218 up to 3
        // strips of 218, 218 and 64 rows.
        AImage.Frame frame=new AImage.Frame(rc.x,rc.y,rc.width,size/rc.width);
        int count=rc.height/frame.height;
        if(count*frame.height<rc.height)count++;
        for(int c=0;c<count;c++){
            image.readComponent(rbuff,0,frame);
            image.readComponent(gbuff,1,frame);
            image.readComponent(bbuff,2,frame);

            imIndex=0;
            for(int y=0;y<frame.height;y++){
                // Index of the strip row's first pixel in the overlay's int buffer, relative to
                // where the overlay is placed. The buffer is read as packed ARGB ints, which
                // matches the TYPE_INT_ARGB images the callers pass.
                bIndex=(frame.top+y-leftTop.y)*brc.width
                    +frame.left-leftTop.x;
                for(int x=0;x<frame.width;x++){
                    elem=buff.getElem(bIndex);
                    alpha=(elem>>24)&255;

                    // Transparent overlay pixels leave the image bytes untouched; imIndex and
                    // bIndex still advance together.
                    if(alpha==0 || maskAlpha[alpha]==0){
                        imIndex++;
                        bIndex++;
                        continue;
                    }

                    // Each channel is mixed as (image*imageAlpha + overlay*maskAlpha) >> 8; bytes
                    // are masked with 255 so they are read unsigned.
                    rbuff[imIndex]=(byte)((((rbuff[imIndex]&255)*imageAlpha[alpha])+
                        (((elem>>16)&255)*maskAlpha[alpha]))>>8);
                    gbuff[imIndex]=(byte)((((gbuff[imIndex]&255)*imageAlpha[alpha])+
                        (((elem>>8)&255)*maskAlpha[alpha]))>>8);
                    bbuff[imIndex]=(byte)((((bbuff[imIndex]&255)*imageAlpha[alpha])+
                        ((elem&255)*maskAlpha[alpha]))>>8);

                    imIndex++;
                    bIndex++;
                }
            }

            image.writeComponent(rbuff,0,frame);
            image.writeComponent(gbuff,1,frame);
            image.writeComponent(bbuff,2,frame);

            // Moves to the next strip and trims the last one so it ends at the bottom edge of the
            // overlap.
            frame.top+=frame.height;
            if(frame.top+frame.height>rc.y+rc.height)
                frame.height=rc.y+rc.height-frame.top;
        }
        if(clearOverlay){
            elem=buff.getSize();
            for(int i=0;i<elem;i++)buff.setElem(i,0);
            // Writes the zeroed copy into overlayImage. getEditorValue, the caller passing true,
            // hands in overlayImage itself, so painted strokes are consumed once they are merged.
            overlayImage.setData(r);
        }
    }

    /**
     * Builds eight shifted 8x8 dash patterns used to animate frame borders.
     *
     */
    private void initBorders(){
        // Builds eight 8x8 tiles. Pixel index i has row i/8 and column i%8, so (8-k+i+i/8)&7
        // equals (row+column-k) mod 8; this gives diagonal bands four pixels wide that shift by
        // one for each k. For k=0, row 0 has columns 0-3 in frameColor1 and columns 4-7 in
        // frameColor2.
        int pnts[]=new int[8*8];
        for(int k=0;k<8;k++){
            for(int i=0;i<8*8;i++)
                pnts[i]=(((8-k+i+i/8)&7)<4 ? frameColor1.getRGB() : frameColor2.getRGB()) | 0xFF000000;
            BufferedImage img=new BufferedImage(8,8,BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0,0,8,8,pnts,0,8);
            // Each tile becomes a one-pixel matte border; frameTimer cycles through the eight.
            frameBorders[k]=BorderFactory.createMatteBorder(1,1,1,1,new ImageIcon(img));
        }
    }


    public void setEditorOwner(SCellEditorOwner owner){
        this.owner=owner;
    }

    /**
     * Adds a unit code only if it is between 1 and 20 and not already present. Units without a
     * length in metres (NaN) are kept at the front and the others in increasing length. The
     * list-box item is inserted at the same index, so list and array stay aligned.
     */
    private void addScaleUnit(int scaleUnit){
        if(scaleUnit<=0 || scaleUnit>20)return;
        if(AArrays.indexOf(imageScaleUnits,scaleUnit)>=0)return;
        double ml=AImage.Scale.unitLengthInMeters[scaleUnit];
        int newScaleUnits[]=new int[imageScaleUnits.length+1];
        // find position for new item
        int index=0;
        // A unit without a length goes after the leading run of length-less units.
        if(Double.isNaN(ml)){
            // after the units without length
            for(;index<imageScaleUnits.length;){
                if(!Double.isNaN(AImage.Scale.unitLengthInMeters[imageScaleUnits[index]]))
                    break;
                index++;
            }
        }else{
            // before the first unit not shorter than the new one
            for(;index<imageScaleUnits.length;){
                // A unit with a length goes before the first unit whose length is not shorter than
                // its own, so with equal lengths the new unit comes first.
                if(!Double.isNaN(AImage.Scale.unitLengthInMeters[imageScaleUnits[index]]) &&
                        AImage.Scale.unitLengthInMeters[imageScaleUnits[index]]>=ml)
                    break;
                index++;
            }
        }
        // copy
        if(imageScaleUnits!=null)
            System.arraycopy(imageScaleUnits,0,newScaleUnits,0,index);
        newScaleUnits[index]=scaleUnit;
        if(imageScaleUnits!=null)
            System.arraycopy(imageScaleUnits,index,newScaleUnits,index+1,
                imageScaleUnits.length-index);
        imageScaleUnits=newScaleUnits;
        // fix jScaleUnitList control
        jScaleUnitList.insertItemAt(AImage.Scale.toString(scaleUnit),index);
    }

    /**
     * Reads the preset scale list from the main directory.
     * Fully rebuilds the list from the configuration file.
     *
     */
    private void getPresetScales(){
        // Disables the scale-list listeners for the whole rebuild. The finally block turns them
        // back on for every return path, including the early exits for a missing or empty file.
        processScaleChanges=false;
        try{
            presetScales=null;
            presetScaleUnits=null;
            jComboBoxPresetScales.removeAllItems();
            // The blank first item means no preset and keeps list index equal to array index + 1.
            jComboBoxPresetScales.addItem("");

            // read the scale list configuration
            File scaleList=new File(ASystem.mainDirectory(),".image-scales.xml");
            // A file that cannot be loaded is treated as holding no presets.
            String text=AFiles.loadFileAsStringNoExceptions(scaleList,"UTF-8");
            if(text==null)return;
            // retrieve the <scale-list/> tag
            AStrings.Tag[] tags=AStrings.Tag.parseTags(text,"scale-list");
            if(tags==null || tags.length==0)return;
            String
                    defaultScale=tags[0].attr("default");
            // save default scale ID in a string
            jTextFieldDefaultScaleName.setText(defaultScale);
            // enabled/disabled button to delete it
            jButtonClearDefaultScale.setEnabled(defaultScale!=null && defaultScale.length()>0);

            tags=tags[0].tag("scale");
            if(tags==null || tags.length==0)return;

            double scale;
            int unit;
            String name;
            HashMap<String,Integer> units=new HashMap<String,Integer>();
            // Maps the English unit names for codes 2..20 back to codes. An entry whose unit is
            // not in the map makes the unboxing of null throw, and the catch below skips that
            // entry. Entries without a name are skipped too.
            for(int i=2;i<=20;i++)units.put(AImage.scaleUnitToStringEn(i),new Integer(i));
            for(int i=0;i<tags.length;i++){
                try{
                    scale=tags[i].doubleAttr("value");
                    unit=units.get(tags[i].attr("unit"));
                    name=tags[i].attr("name");
                    if(name==null || name.length()==0)continue;
                    // restore
                    addScaleUnit(unit);
                    // Loaded units are also added to the unit list, so each preset's unit can be
                    // selected.
                    presetScales=AArrays.append(presetScales,new double[]{scale});
                    presetScaleUnits=AArrays.append(presetScaleUnits,new int[]{unit});
                    jComboBoxPresetScales.addItem(name);
                }catch(Throwable t){
                }
            }
        }finally{
            processScaleChanges=true;
        }
    }

    /**
     * Rewrites the .image-scales.xml file in the main directory.
     *
     */
    private void savePresetScales(){
        // With no presets in memory, the file is left as it is.
        if(presetScales==null || presetScaleUnits==null)return;
        StringBuffer result=new StringBuffer("<?xml version=\"1.0\"?><scale-list");
        String defScale=jTextFieldDefaultScaleName.getText();
        if(defScale!=null && defScale.length()>0)
            result.append(" default=\""+AStrings.ctrlsToXml(defScale, true)+'"');
        result.append('>');
        // List item i+1 holds the name of preset i. The names and the default name pass through
        // AStrings.ctrlsToXml before going into attributes.
        for(int i=0;i<presetScales.length;i++){
            // all numbers are in English
            result.append("\n  <scale name=\""+
                    AStrings.ctrlsToXml(jComboBoxPresetScales.getItemAt(i+1).toString(), true)+
                    "\" value=\""+ATools.toS(presetScales[i],10,true)+
                    "\" unit=\""+AImage.scaleUnitToStringEn(presetScaleUnits[i])+"\" />"
            );
        }
        result.append("\n</scale-list>");

        try{
            // Write failures are printed and otherwise ignored; the list in memory is unchanged.
            AFiles.saveFileFromString(new File(ASystem.mainDirectory(),".image-scales.xml"),"UTF-8",
                    result.toString());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves an AImage.Scale from the line length and the entered physical length.
     *
     */
    private AImage.Scale retrieveScale(){
        // The scale is the physical length typed in jScaleEditor divided by the line's length in
        // image pixels. A 200-pixel line with 50 entered gives 0.25 units per pixel, in the unit
        // selected in jScaleUnitList.
        float   dx=Math.abs(imgLineP1[0]-imgLineP2[0]),
                dy=Math.abs(imgLineP1[1]-imgLineP2[1]);
        double lineLen=Math.sqrt(dx*dx+dy*dy);
        // Returns null for a line shorter than 0.00001 pixels, or for a length that is missing,
        // unparsable or negative.
        if(lineLen<0.00001)return null;
        double phLen=Double.NaN;
        try{
            phLen=Double.parseDouble(jScaleEditor.getText());
        }catch(Exception ex){}
        if(Double.isNaN(phLen) || phLen<0)return null;
        return new AImage.Scale(phLen/lineLen,imageScaleUnits[jScaleUnitList.getSelectedIndex()]);
    }

    /**
     * Returns the index of the preset scale with the same unit that differs from the given one
     * by less than 0.1%, or -1.
     *
     */
    private int findClosestScale(AImage.Scale scale){
        // A match needs the same unit and |1 - preset/scale| under 0.001; preset 0.25 against
        // 0.2502 differs by about 0.0008 and matches. Among several matches the closest wins, and
        // ties keep the first.
        if(presetScales==null || presetScaleUnits==null)return -1;
        if(scale==null || scale.scale<0)return -1;
        double mindiff=Double.MAX_VALUE;
        int result=-1;
        for(int i=0;i<presetScales.length;i++)
            if(scale.scaleUnit==presetScaleUnits[i]){
                double diff=Math.abs(1-presetScales[i]/scale.scale);
                if(diff<0.001 && diff<mindiff){
                    mindiff=diff;
                    result=i;
                }
            }
        return result;
    }

    /**
     * Moves the editor elements according to the current view scale.
     *
     */
    private void reinitViewer(){
        // Re-derives each overlay's screen position from image coordinates. This is needed after a
        // zoom change or a new image, because labels are placed in screen pixels. The frame label
        // is cut to the image only when restriction is on.
        resetFrame(imageFrame,frameLabel,jToggleButtonRestrictFrame.isSelected());
        resetFrame(textFrame,textLabel,false);
        resetFrame(shapeFrame,shapeLabel,false);
        resetImageLine();
        lineLabel.setBounds(0,0,cImage.scaledWidth,cImage.scaledHeight);
        drawLabel.setBounds(0,0,cImage.scaledWidth,cImage.scaledHeight);
        lastScale=viewScale;
    }

    private void loadConfiguration(Element xml){
        // Restores the saved mode, showing its dialog if it needs one and selecting its button;
        // the attribute itself is not rewritten. A missing or unknown name falls back to scroll
        // mode.
        String mode=xml.getAttribute("editor-mode");
        boolean modeSet=false;
        for(int i=0;i<STR_MODE.length;i++){
            if(STR_MODE[i].equals(mode)){
                setEditorMode(i,true,false,true);
                modeSet=true;
                break;
            }
        }
        // scroll used by default
        if(!modeSet)
            setEditorMode(MODE_SCROLL,true,false,true);
        // paint/text
        paintAlpha=XmlTools.getFloatAttr(xml,"paint-alpha",paintAlpha);
        // paint
        editorBrushSize=XmlTools.getIntAttr(xml,"brush-size",editorBrushSize);
        // shape
        shapeBorderThick=XmlTools.getIntAttr(xml,"border-thick",shapeBorderThick);
        // Missing attributes keep the current values as defaults. Syncing the number fields below
        // fires their document listeners, which store the same values back as attributes.
        foreColor=XmlTools.getColorAttr(xml,"fore-color",foreColor);
        backColor=XmlTools.getColorAttr(xml,"back-color",backColor);
        // apply
        jTextFieldBrushSize.setText(Integer.toString(editorBrushSize));
        jTextFieldBorderThick.setText(Integer.toString(shapeBorderThick));
        buttonForecolor.setColor(foreColor);
        buttonBackcolor.setColor(backColor);
    }
    /**
     * A blank label sized from the look and feel's toolbar separator size, used as a gap inside
     * toolbars.
     */
    private JLabel labelSeparator(){
        JLabel result=new JLabel("");
        result.setMinimumSize((Dimension)UIManager.get("ToolBar.separatorSize"));
        result.setMaximumSize(result.getMinimumSize());
        result.setPreferredSize(result.getMinimumSize());
        return result;
    }

    /**
     * Returns "0x" followed by the object's identity hash in hex.
     */
    private static String hashId(Object o){
        return "0x"+Integer.toHexString(System.identityHashCode(o));
    }

    public void setEditorValue(Object value){
        // Any value other than an image ends the edit. Dialog positions are saved at once, the
        // dialogs are disposed later on the event thread, the viewer is emptied, the border timer
        // stops, and a changed preset list is written to disk.
        if(!(value instanceof AImage)){
            if(editorDialog!=null){
                if(owner!=null)
                    XmlTools.setPointAttr(owner.getEditorElement(),"tool-dialog-location"
                            ,editorDialog.getLocation());
                // Disposal is queued with invokeLater, so the dialog field is cleared only after
                // the current event has finished.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        editorDialog.getContentPane().removeAll();
                        editorDialog.setVisible(false);
                        editorDialog.dispose();
                        editorDialog=null;
                    }
                });
            }
            if(colorDialog!=null){
                if(owner!=null)
                    XmlTools.setPointAttr(owner.getEditorElement(),"color-dialog-location"
                            ,colorDialog.getLocation());
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        colorDialog.getContentPane().removeAll();
                        colorDialog.setVisible(false);
                        colorDialog.dispose();
                        colorDialog=null;
                    }
                });
            }
            // reset the viewer
            cImage.setImage(null,1,0);
            // Removing every layer drops the overlay and mode labels; the next setEditorValue adds
            // them back.
            cImage.jLayeredPane.removeAll();
            frameTimer.stop();
            if(scaleListChanged)
                savePresetScales();
            return;
        }
        // One-time setup on the first image: presets are loaded, the toolbar is taken from the
        // owner and filled with the zoom and mode controls, and frameInsets records the margins
        // reserved around the viewer when the automatic zoom is chosen.
        if(setValueFirstCall){
            // setup list
            getPresetScales();
            editorToolBar=owner.newEditorToolBar();
            editorToolBar.setFloatable(false);
            editorToolBar.add(jComboBoxViewScale);
            editorToolBar.add(jButtonIncScale);
            editorToolBar.add(jButtonDecScale);
            editorToolBar.add(jToggleButtonRenderStyle);
            editorToolBar.addSeparator();
            editorToolBar.add(jToggleButtonModeScroll);
            editorToolBar.add(jToggleButtonModeFrame);
            editorToolBar.add(jToggleButtonModeScale);
            editorToolBar.add(jToggleButtonModePaint);
            editorToolBar.add(jToggleButtonModeErase);
            editorToolBar.add(jToggleButtonModeText);
            editorToolBar.add(jToggleButtonModeShape);
            editorToolBar.addSeparator();
            editorToolBar.add(buttonForecolor);
            editorToolBar.add(buttonBackcolor);
            editorToolBar.addSeparator();
            add(editorToolBar,BorderLayout.NORTH);
            // client insets
            frameInsets=new Insets(78,294,32,7);
        }
        if(scaleAutomatic){
            // choose the zoom to fit the image onto the screen
            AImage img=(AImage)value;
            Dimension dim=getToolkit().getScreenSize();
            if(dim!=null && dim.width>0 && dim.height>0){
                dim.width-=frameInsets.left+frameInsets.right;
                dim.height-=frameInsets.top+frameInsets.bottom;
                // Computes the zoom that would fit the image into the screen minus the insets. For
                // 1200x800 of free space and a 2400x1000 image, min(0.5, 0.8) gives 0.5. The loop
                // picks the highest index from 14 down to 1 whose VIEW_SCALES value does not
                // exceed that; if none qualifies, index 14 stays.
                float reqScale=Math.min((float)dim.width/img.getWidth(),(float)dim.height/img.getHeight());
                viewScale=14;
                for(int i=14;i>0;i--)
                    if(reqScale>=CImage.VIEW_SCALES[i]){
                        viewScale=i;
                        break;
                    }

                // Without this guard, the combo's listener would call onChangeScale for this
                // selection made by the code.
                boolean spvs=processViewScaling;
                processViewScaling=false;
                jComboBoxViewScale.setSelectedIndex(viewScale);
                processViewScaling=spvs;
            }
        }
        cImage.jLayeredPane.removeAll();
        // Loads the image at the chosen zoom and rendering; from here on cImage.image is used
        // instead of value.
        cImage.setImage((AImage)value,CImage.VIEW_SCALES[viewScale],jToggleButtonRenderStyle.isSelected() ? 1 : 0);
        AImage.Scale scale=cImage.image.getScale();

        // A valid stored scale (non-negative, unit not 0) becomes the current scale, and its unit
        // is added to and selected in the unit list. Otherwise the previous scale is kept.
        if(scale!=null && scale.scale>=0 && scale.scaleUnit!=0){
            imageScale=scale.scale;
            imageScaleUnit=scale.scaleUnit;
            addScaleUnit(imageScaleUnit);
            jScaleUnitList.setSelectedIndex(AArrays.indexOf(imageScaleUnits,imageScaleUnit));
        }

        // Selects the matching preset, if any, without triggering the preset listener; with no
        // match the previous selection is left.
        int index=findClosestScale(scale);
        if(index>=0){
            processScaleChanges=false;
            jComboBoxPresetScales.setSelectedIndex(index+1);
            processScaleChanges=true;
        }

        // initial scale line in the middle of the image
        imgLineP1[0]=cImage.imageWidth/4f;
        // The default measuring line runs horizontally from a quarter to three quarters of the
        // width at mid height; a 400x300 image gives (100,150) to (300,150).
        imgLineP2[0]=cImage.imageWidth/4f*3;
        imgLineP1[1]=imgLineP2[1]=cImage.imageHeight/2f;
        resetImageLine();

        // create decor & overlay labels
        lineLabel.setIcon(new ImageScaleLineIcon());

        drawLabel.setOpaque(false);
        drawLabel.setIcon(new OverlayImageIcon());

        textLabel.setOpaque(false);
        textLabel.setIcon(new OverlayTextIcon());

        shapeLabel.setOpaque(false);
        shapeLabel.setIcon(new OverlayShapeIcon());

        // Strokes painted on the previous image are dropped; the overlay is re-created when
        // needed.
        if(overlayImage!=null){
            // drop the overlay of the previous image
            overlayImage=null;
        }
        // Layer 1 holds the painted overlay above the image; mode labels go to layer 2 above it.
        cImage.jLayeredPane.add(drawLabel,new Integer(1));

        // Without a stored frame, the centre third of the image is used; 300x300 gives
        // (100,100,100,100).
        AImage.Frame frm=cImage.image.getFrame();
        if(frm.width==0 || frm.height==0)
            frm=new AImage.Frame(cImage.image.getWidth()/3,cImage.image.getHeight()/3,
                    cImage.image.getWidth()/3,cImage.image.getHeight()/3);
        imageFrame.setBounds(frm.left,frm.top,frm.width,frm.height);
        textFrame.setBounds(frm.left,frm.top,frm.width,frm.height);

        // The font size defaults to a ninth of the frame width, so 90 pixels gives 10 and a frame
        // under 9 pixels gives 0.
        editorFontSize=textFrame.width/9;
        processTextChange=false;
        jTextFieldFontSize.setText(editorFontSize+"");
        processTextChange=true;

        frameChanged=false;

        // On the first call, the saved configuration picks the mode and setEditorMode adds that
        // mode's label. Later calls keep the current mode, so the label dropped by removeAll above
        // is added back here.
        if(setValueFirstCall){
            setValueFirstCall=false;
            loadConfiguration(owner.getEditorElement());
        }else{
            // update editor
            switch(editorMode){
                case MODE_EDIT_FRAME:
                    cImage.jLayeredPane.add(frameLabel,new Integer(2));
                    break;
                case MODE_EDIT_SCALE:
                    cImage.jLayeredPane.add(lineLabel,new Integer(2));
                    break;
                case MODE_TEXT:
                    cImage.jLayeredPane.add(textLabel,new Integer(2));
                    break;
                case MODE_SHAPE:
                    cImage.jLayeredPane.add(shapeLabel,new Integer(2));
                    break;
            }
        }
        // Positions all labels for the new image and zoom.
        reinitViewer();
    }

    /**
     * Returns a clone of the viewed image with the editor's changes merged in. On the editor side,
     * the overlay is emptied and a pending text or shape is discarded.
     */
    public Object getEditorValue(){
        if(cImage.image==null)return null;
        ASysEnv env=owner.getEnv(ATimer.timems()+"");
        AImage result;
        result=(AImage)env.cloneObject(cImage.image);
        // ensure the image is framed
        if(frameChanged || editorMode==MODE_EDIT_FRAME){
            Rectangle ir=imageFrame.intersection(new Rectangle(0,0,cImage.imageWidth,cImage.imageHeight));
            if(ir.width>0 &&  ir.height>0)
                result.setFrame(ir.x,ir.y,ir.width,ir.height);
            else
                result.removeFrame();
        }
        // ensure the overlay image is pasted
        if(overlayImage!=null){
            // the overlay is blended into RGB components
            if(!"RGB8".equals(result.getColorMode()))
                result=(AImage)result.recolor(env,"RGB8");
            // insertOverlayImage writes components 0..2, so a non-RGB8 image is converted first.
            // clearOverlay true empties the overlay, so strokes are committed once and the repaint
            // shows the emptied layer.
            insertOverlayImage(result,overlayImage,new Point(0,0),1,true);
            drawLabel.repaint();
        }
        switch(editorMode){
            // The scale from the measuring line is applied only when the value is taken in scale
            // mode, and only if retrieveScale accepts the input. This case then falls through to
            // the shared break.
            case MODE_EDIT_SCALE:
                // apply scale result
                AImage.Scale scale=retrieveScale();
                if(scale!=null)
                    result.setScale(scale.scale,scale.scaleUnit);
            case MODE_PAINT:
            case MODE_ERASE:
                break;
            // A pending text or shape is blended straight into the result rather than through the
            // overlay, and is then cleared from the editor.
            case MODE_TEXT:
            case MODE_SHAPE:
                // apply current text or shape and discard it
                Rectangle frame=editorMode==MODE_TEXT ? textFrame : shapeFrame;
                if(frame.width!=0 && frame.height!=0){
                    BufferedImage tmp=new BufferedImage(frame.width,frame.height,BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d=(Graphics2D)tmp.getGraphics();
                    if(editorMode==MODE_TEXT){
                        putTextOnGraphics(g2d,jTextArea.getText(),new Rectangle(0,0,textFrame.width,textFrame.height),null);
                    }else
                        putShapeOnGraphics(g2d,new Dimension(shapeFrame.width,shapeFrame.height),1D);
                    // Full strength and no clearing, since tmp is a temporary image.
                    insertOverlayImage(result,tmp,new Point(frame.x,frame.y),1f,false);
                    g2d.dispose();
                }
                if(editorMode==MODE_TEXT){
                    // clear text
                    jTextArea.setText(null);
                    textLabel.repaint();
                }else{
                    shapeFrame.setBounds(0,0,0,0);
                    shapeLabel.setBounds(0,0,0,0);
                    shapeLabel.repaint();
                }
        }
        result.flushResourceLocator();
        return result;
    }


    public void requestEditorFocus(){
    }

    /**
     * Builds the controls in jbInit, then the borders and the unit list, enters scroll mode,
     * equalises control sizes and wires the text and shape callbacks. Exceptions are printed, not
     * thrown, and scale processing is switched on at the end either way.
     */
    public CEAImage(){
        try{
            jbInit();
            frameLabel.setOpaque(false);
            frameLabel.setBorder(frameBorders[0]);
            // A negative size keeps the label hidden until a mode positions it.
            frameLabel.setBounds(0,0,-1,-1);
            lineLabel.setOpaque(false);
            lineLabel.setBounds(0,0,-1,-1);
            jToggleButtonModeFrame.setIcon(editFrameIcons[0]);
            initBorders();
            // set imageScaleUnits
            for(int i=0;i<imageScaleUnits.length;i++)
                jScaleUnitList.addItem(AImage.Scale.toString(imageScaleUnits[i]));
            // Starting from mode -1, this runs the initialisation branch, which detaches every
            // mode panel and toolbar extra, and then sets the scroll cursor. The dialog, XML and
            // button steps are skipped because no owner is known yet.
            setEditorMode(MODE_SCROLL,false,false,false);
            
            // image scale management
            // fix preferred sizes of some controls to make them look proportional
            int
                    maxW=AArrays.max(new int[]{
                        jScaleEditor.getPreferredSize().width,
                        jTextFieldScaleName.getPreferredSize().width,
                        jLabelPresetScales.getPreferredSize().width,
                        jLabelDefaultScale.getPreferredSize().width}),
                    maxH=Math.max(jScaleEditor.getPreferredSize().height,jScaleUnitList.getPreferredSize().height);
            // The four left-column controls of the scale panel share the widest preferred width
            // and the taller of the editor and unit-list heights, so the rows line up.
            Dimension dim=new Dimension(maxW,maxH);
            jScaleEditor.setPreferredSize(dim);
            jTextFieldScaleName.setPreferredSize(dim);
            jLabelPresetScales.setPreferredSize(dim);
            jLabelDefaultScale.setPreferredSize(dim);

            maxW=AArrays.max(new int[]{
                    jButtonAddScaleToList.getPreferredSize().width,
                    jComboBoxPresetScales.getPreferredSize().width,
                    jTextFieldDefaultScaleName.getPreferredSize().width+1});
            dim=new Dimension(maxW,maxH);
            jButtonAddScaleToList.setPreferredSize(dim);
            jComboBoxPresetScales.setPreferredSize(dim);
            jTextFieldDefaultScaleName.setPreferredSize(dim);

            maxW=Math.max(Math.max(jButtonDeleteScale.getPreferredSize().width,
                jButtonClearDefaultScale.getPreferredSize().width),maxH);
            // The two delete buttons are made square with side maxH.
            dim=new Dimension(maxH,maxH);
            jButtonDeleteScale.setPreferredSize(dim);
            jButtonClearDefaultScale.setPreferredSize(dim);
            // The set-default button spans the editor width, the add button width and the panel's
            // horizontal gap.
            jButtonCurrentScaleDefault.setPreferredSize(new Dimension((int)(jScaleEditor.getPreferredSize().width)+
                            jButtonAddScaleToList.getPreferredSize().width+
                            ((FlowLayout)jPanelControlsScale4.getLayout()).getHgap(),
                    maxH));

            // fill with fonts
            String[] fontList=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            // select the "default" font if there is one
            int index=-1;
            // All installed font families are offered. A family named "default" in any case is
            // preselected; otherwise the first family is.
            for(int i=0;i<fontList.length;i++){
                jComboBoxFonts.addItem(fontList[i]);
                if(index==-1 && "default".equalsIgnoreCase(fontList[i]))
                    index=i;
            }
            jComboBoxFonts.setSelectedIndex(Math.max(index,0));
            jComboBoxFonts.setMinimumSize(jComboBoxFonts.getPreferredSize());
            jComboBoxFonts.setMaximumSize(jComboBoxFonts.getMinimumSize());

            jTextFieldFontSize.setText(Integer.toString(editorFontSize));
            updateFont(true);
            // turn on text callbacks
            ActionListener
                    textParamChange1=new ActionListener(){
                        // Family and style changes also refresh the text area's font; alignment
                        // changes only repaint the preview.
                        public void actionPerformed(ActionEvent e){
                            updateFont(true);
                        }
                    },
                    textParamChange2=new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            updateFont(false);
                        }
                    };
            jToggleButtonFBold.addActionListener(textParamChange1);
            jToggleButtonFItalic.addActionListener(textParamChange1);
            jComboBoxFonts.addActionListener(textParamChange1);
            jToggleButtonTHLeft.addActionListener(textParamChange2);
            jToggleButtonTHCenter.addActionListener(textParamChange2);
            jToggleButtonTHRight.addActionListener(textParamChange2);
            jToggleButtonTVTop.addActionListener(textParamChange2);
            jToggleButtonTVCenter.addActionListener(textParamChange2);
            jToggleButtonTVBottom.addActionListener(textParamChange2);

            // turn on shape callback
            ActionListener
                    shapeParamChange=new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            shapeLabel.repaint();
                        }
                    };
            jToggleButtonShapeRect.addActionListener(shapeParamChange);
            jToggleButtonShapeRoundRect.addActionListener(shapeParamChange);
            jToggleButtonShapeEllipse.addActionListener(shapeParamChange);
            jToggleButtonShapeOut.addActionListener(shapeParamChange);
            jToggleButtonShapeInOut.addActionListener(shapeParamChange);
            jToggleButtonShapeIn.addActionListener(shapeParamChange);
            jTextFieldBorderThick.setText(Integer.toString(shapeBorderThick));

            // fix undersized buttons
            jTextFieldBorderThick.setPreferredSize(
                new Dimension(jTextFieldBorderThick.getPreferredSize().width,
                    jToggleButtonShapeRect.getPreferredSize().height));
            textLabel.setBorder(frameBorders[0]);
        }catch(Exception e){
            e.printStackTrace();}
        // Runs even if setup failed, so the scale listeners are active once construction ends.
        processScaleChanges=true;
    }
    private void jbInit() throws Exception {
        cImage=new CImage();
        // Mouse events on the viewer's layered pane go to the four handlers below, which dispatch
        // on editorMode.
        cImage.jLayeredPane.addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent e){
                jLayeredPane_mouseMoved(e);
            }
            public void mouseDragged(MouseEvent e){
                jLayeredPane_mouseDragged(e);
            }
        });
        cImage.jLayeredPane.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e){
                jLayeredPane_mousePressed(e);
            }
            public void mouseReleased(MouseEvent e){
                jLayeredPane_mouseReleased(e);
            }
        });

        // build interface
        this.setLayout(new BorderLayout());
        add(cImage,BorderLayout.CENTER);
        // set callbacks
        jComboBoxViewScale.setMinimumSize(jComboBoxViewScale.getPreferredSize());
        jComboBoxViewScale.setMaximumSize(jComboBoxViewScale.getPreferredSize());
        // Ignored while the code itself changes the selection, that is, while processViewScaling
        // is false.
        jComboBoxViewScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(processViewScaling)
                    onChangeScale(jComboBoxViewScale.getSelectedIndex());
            }
        });
        jButtonIncScale.setMargin(new Insets(1,1,1,1));
        // Moves one step up or down the zoom list; onChangeScale drops negative and unchanged
        // indexes.
        jButtonIncScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onChangeScale(jComboBoxViewScale.getSelectedIndex()+1);
            }
        });
        jButtonDecScale.setMargin(new Insets(1,1,1,1));
        jButtonDecScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onChangeScale(jComboBoxViewScale.getSelectedIndex()-1);
            }
        });
        jToggleButtonRenderStyle.setMargin(new Insets(1,1,1,1));
        jToggleButtonRenderStyle.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onChangeRendering(jToggleButtonRenderStyle.isSelected() ? 1 : 0);
            }
        });
        jToggleButtonModeScroll.setToolTipText(resCEAImage.getString("editor_mode_scroll"));
        jToggleButtonModeScroll.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeScroll.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/modeScroll.aqli"));
        jToggleButtonModeScroll.setSelected(true);
        // Mode buttons switch with dialog handling and persistence; the button group has already
        // selected the clicked button.
        jToggleButtonModeScroll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_SCROLL,true,true,false);
            }
        });
        jToggleButtonModeFrame.setToolTipText(resCEAImage.getString("editor_mode_frame"));
        jToggleButtonModeFrame.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeFrame.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_EDIT_FRAME,true,true,false);
            }
        });
        jToggleButtonModeScale.setToolTipText(resCEAImage.getString("editor_mode_scale"));
        jToggleButtonModeScale.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/editScale.aqli"));
        jToggleButtonModeScale.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_EDIT_SCALE,true,true,false);
            }
        });
        jToggleButtonModePaint.setToolTipText(resCEAImage.getString("editor_mode_paint"));
        jToggleButtonModePaint.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/modePaint.aqli"));
        jToggleButtonModePaint.setMargin(new Insets(1,1,1,1));
        jToggleButtonModePaint.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_PAINT,true,true,false);
            }
        });
        jToggleButtonModeErase.setToolTipText(resCEAImage.getString("editor_mode_erase"));
        jToggleButtonModeErase.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/modeErase.aqli"));
        jToggleButtonModeErase.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeErase.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_ERASE,true,true,false);
            }
        });
        jToggleButtonModeText.setToolTipText(resCEAImage.getString("editor_mode_text"));
        jToggleButtonModeText.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/modeText.aqli"));
        jToggleButtonModeText.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeText.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_TEXT,true,true,false);
            }
        });
        jToggleButtonModeShape.setToolTipText(resCEAImage.getString("editor_mode_shape"));
        jToggleButtonModeShape.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/modeShape.aqli"));
        jToggleButtonModeShape.setMargin(new Insets(1,1,1,1));
        jToggleButtonModeShape.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorMode(MODE_SHAPE,true,true,false);
            }
        });
        // color buttons
        buttonForecolor.setToolTipText(resCEAImage.getString("color_forecolor"));
        buttonForecolor.setPreferredSize(new Dimension(24,24));
        // Opens the colour dialog for the foreground colour, or retargets the open one.
        buttonForecolor.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onExpandColor(COLOR_FOREGROUND);
            }
        });
        buttonBackcolor.setToolTipText(resCEAImage.getString("color_backcolor"));
        buttonBackcolor.setPreferredSize(new Dimension(24,24));
        buttonBackcolor.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onExpandColor(COLOR_BACKGROUND);
            }
        });
        // settings panel
        jPanelControls.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
        jToggleButtonRestrictFrame.setToolTipText(resCEAImage.getString("edit_frame_restrict"));
        jToggleButtonRestrictFrame.setIcon(restrictFrameIcons[0]);
        jToggleButtonRestrictFrame.setPressedIcon(restrictFrameIcons[1]);
        jToggleButtonRestrictFrame.setMargin(new Insets(1,1,1,1));
        // Turning restriction on pulls the frame inside the image: the origin moves to at least 0
        // and the size is cut at the image edge, so (-10,5,50,50) on a 100x100 image becomes
        // (0,5,50,50). A frame entirely outside the image becomes empty.
        jToggleButtonRestrictFrame.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                boolean restricted=jToggleButtonRestrictFrame.isSelected();

                if(restricted){
                    if(imageFrame.intersects(new Rectangle(0,0,cImage.imageWidth,cImage.imageHeight))){
                        imageFrame.x=Math.max(imageFrame.x,0);
                        imageFrame.y=Math.max(imageFrame.y,0);
                        imageFrame.width=Math.min(imageFrame.width,cImage.imageWidth-imageFrame.x);
                        imageFrame.height=Math.min(imageFrame.height,cImage.imageHeight-imageFrame.y);                     
                    }else{
                        imageFrame.y=imageFrame.x=imageFrame.width=imageFrame.height=0;
                    }
                    resetFrame(imageFrame,frameLabel,true);
                }

                // Swaps the normal and pressed icons so the button shows the current state.
                jToggleButtonRestrictFrame.setIcon(restrictFrameIcons[restricted ? 1 : 0]);
                jToggleButtonRestrictFrame.setPressedIcon(restrictFrameIcons[restricted ? 0 : 1]);
            }
        });
        // copy to clipboard button
        jButtonCopyToClipboard.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/frame/copy.aqli"));

        jButtonCopyToClipboard.setMargin(new Insets(1,1,1,1));
        jButtonCopyToClipboard.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(cImage.image==null)return;

                AImage image=cImage.image;
                // Strokes are merged into a clone or an RGB8 recoloured copy, and the overlay
                // itself is not cleared.
                if(overlayImage!=null){
                    // make a copy and apply overlay
                    ASysEnv env=owner.getEnv(ATimer.timems()+"");
                    if("RGB8".equals(image.getColorMode()))
                        image=(AImage)env.cloneObject(image);
                    else
                        image=(AImage)image.recolor(env,"RGB8");
                    insertOverlayImage(image,overlayImage,new Point(0,0),1,false);
                }
                // With no frame the whole-image call passes zeros; otherwise only the frame region
                // is copied.
                if(imageFrame.width==0 || imageFrame.height==0)
                    image.copyToClipboard(0,0,0,0);
                else
                    image.copyToClipboard(imageFrame.x,imageFrame.y,imageFrame.width,imageFrame.height);
            }
        });

        // configure scale panels
        jPanelControlsScale1.add(jScaleEditor,null);
        jPanelControlsScale1.add(jScaleUnitList,null);
        jPanelControlsScale2.add(jTextFieldScaleName,null);
        jPanelControlsScale2.add(jButtonAddScaleToList,null);
        jPanelControlsScale3.add(jLabelPresetScales,null);
        jPanelControlsScale3.add(jComboBoxPresetScales,null);
        jPanelControlsScale3.add(jButtonDeleteScale,null);
        jPanelControlsScale4.add(jLabelDefaultScale,null);
        jPanelControlsScale4.add(jTextFieldDefaultScaleName,null);
        jPanelControlsScale4.add(jButtonClearDefaultScale,null);
        jPanelControlsScale5.add(jButtonCurrentScaleDefault,null);
        boxControlsScale=Box.createVerticalBox();
        boxControlsScale.add(jPanelControlsScale1,null);
        boxControlsScale.add(jPanelControlsScale2,null);
        boxControlsScale.add(jPanelControlsScale3,null);
        boxControlsScale.add(jPanelControlsScale4,null);
        boxControlsScale.add(jPanelControlsScale5,null);
        jPanelControlsScale.add(boxControlsScale,null);

        // the scale callbacks are turned on at the end of the constructor
        jScaleUnitList.addActionListener(new ActionListener(){
            // Changing the unit re-checks which preset matches the current line and length; the
            // preset selection is changed without triggering its listener.
            public void actionPerformed(ActionEvent e){
                if(!processScaleChanges)return;
                int index=findClosestScale(retrieveScale());
                processScaleChanges=false;
                jComboBoxPresetScales.setSelectedIndex(index+1);
                processScaleChanges=true;
            }
        });
        jScaleEditor.setColumns(10);
        // Each edit of the length field selects the matching preset, or the blank item when none
        // matches (-1 + 1 = 0).
        jScaleEditor.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                if(!processScaleChanges)return;
                int index=findClosestScale(retrieveScale());
                processScaleChanges=false;
                jComboBoxPresetScales.setSelectedIndex(index+1);
                processScaleChanges=true;
            }
        });
        jScaleEditor.addInputMethodListener(null);
        jLabelPresetScales.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPresetScales.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabelPresetScales.setText(resCEAImage.getString("preset_scales"));
        jButtonAddScaleToList.setMargin(new Insets(2,2,2,2));
        jButtonAddScaleToList.setText(resCEAImage.getString("add_scale"));
        // Choosing a preset sets imageScale and selects its unit without triggering the unit
        // listener. resetImageLine then rewrites the length field as line length times the new
        // scale, so the field shows the current line measured in the preset.
        jComboBoxPresetScales.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(!processScaleChanges || presetScales==null || presetScaleUnits==null)return;
                // choose scale
                int index=jComboBoxPresetScales.getSelectedIndex();
                // The blank item selects nothing.
                if(index==0)return;

                imageScale=presetScales[index-1];
                processScaleChanges=false;
                jScaleUnitList.setSelectedIndex(AArrays.indexOf(imageScaleUnits,presetScaleUnits[index-1]));
                processScaleChanges=true;

                resetImageLine();
            }
        });
        // Adds or updates a named preset from the current line and length; if the scale cannot be
        // computed, nothing changes.
        jButtonAddScaleToList.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String name=jTextFieldScaleName.getText();
                // An empty name puts a red warning into the field. The listener below turns the
                // text black on the first edit and removes itself.
                if(name==null || name.length()==0){
                    // show a warning until the name is edited
                    jTextFieldScaleName.setForeground(Color.red);
                    jTextFieldScaleName.setText(resCEAImage.getString("empty_scale_name"));
                    jTextFieldScaleName.getDocument().addDocumentListener(new DocumentListener(){
                        public void insertUpdate(DocumentEvent e){
                            changedUpdate(e);
                        }
                        public void removeUpdate(DocumentEvent e){
                            changedUpdate(e);
                        }
                        public void changedUpdate(DocumentEvent e){
                            jTextFieldScaleName.setForeground(Color.black);
                            jTextFieldScaleName.getDocument().removeDocumentListener(this);
                        }
                    });
                    return;
                }
                AImage.Scale scale=retrieveScale();
                if(scale==null)return;
                // find already existing name
                int index=-1;
                // Names are compared exactly with the list items from index 1. A match overwrites
                // that preset instead of adding a duplicate.
                for(int i=1;i<jComboBoxPresetScales.getItemCount();i++)
                    if(name.equals(jComboBoxPresetScales.getItemAt(i))){
                        index=i;
                        break;
                    }
                // add a new preset or update the existing one
                if(index==-1){
                    presetScales=AArrays.append(presetScales,new double[]{scale.scale});
                    presetScaleUnits=AArrays.append(presetScaleUnits,new int[]{scale.scaleUnit});
                    jComboBoxPresetScales.addItem(jTextFieldScaleName.getText());
                    index=jComboBoxPresetScales.getItemCount()-1;
                }else{
                    presetScales[index-1]=scale.scale;
                    presetScaleUnits[index-1]=scale.scaleUnit;
                }
                // update values
                processScaleChanges=false;
                jComboBoxPresetScales.setSelectedIndex(index);
                processScaleChanges=true;
                // Marks the list for saving; setEditorValue writes it when the editor is given a
                // value that is not an image.
                scaleListChanged=true;
            }
        });
        jButtonDeleteScale.setMargin(new Insets(0,0,0,0));
        jButtonDeleteScale.setToolTipText(resCEAImage.getString("tt_remove_scale"));
        jButtonDeleteScale.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/btnDelete.aqli"));
        jButtonDeleteScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Converts to an array index (list index - 1); the blank item gives -1 and is
                // ignored.
                int index=jComboBoxPresetScales.getSelectedIndex()-1;
                if(index==-1)return;
                presetScales=(double[])AArrays.delete(presetScales,index);
                presetScaleUnits=(int[])AArrays.delete(presetScaleUnits,index);
                processScaleChanges=false;
                jComboBoxPresetScales.removeItemAt(index+1);
                // update index
                index=findClosestScale(retrieveScale());
                // After removal, the selection moves to the preset matching the current line, or
                // to the blank item.
                jComboBoxPresetScales.setSelectedIndex(index+1);
                // reenable callbacks
                processScaleChanges=true;
                scaleListChanged=true;
            }
        });
        jLabelDefaultScale.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelDefaultScale.setText(resCEAImage.getString("default_scale"));
        jTextFieldDefaultScaleName.setColumns(19);
        jTextFieldDefaultScaleName.setEditable(false);
        jButtonClearDefaultScale.setMargin(new Insets(0,0,0,0));
        jButtonClearDefaultScale.setToolTipText(resCEAImage.getString("tt_default_clear"));
        jButtonClearDefaultScale.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/btnDelete.aqli"));
        // Clearing only empties the field; the file changes when the list is saved.
        jButtonClearDefaultScale.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                jTextFieldDefaultScaleName.setText("");
                scaleListChanged=true;
                jButtonClearDefaultScale.setEnabled(false);
            }
        });
        jButtonCurrentScaleDefault.setMargin(new Insets(2,2,2,2));
        jButtonCurrentScaleDefault.setText(resCEAImage.getString("default_set"));
        jButtonCurrentScaleDefault.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                int index=jComboBoxPresetScales.getSelectedIndex();
                // The default is stored by name, and only a real preset, not the blank item, can
                // become the default.
                if(index>0){
                    jTextFieldDefaultScaleName.setText((String)jComboBoxPresetScales.getItemAt(index));
                    scaleListChanged=true;
                    jButtonClearDefaultScale.setEnabled(true);
                }
            }
        });

        // create paint panel
        jToggleButtonBrushCircle.setToolTipText(resCEAImage.getString("brush_shape_circle"));
        jToggleButtonBrushCircle.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/brushCircle.aqli"));
        jToggleButtonBrushCircle.setMargin(new Insets(1,1,1,1));
        // The brush buttons set editorBrush, which putBrushOnImage reads for each stamp.
        jToggleButtonBrushCircle.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorBrush(BRUSH_CIRCLE);
            }
        });
        jToggleButtonBrushSquare.setToolTipText(resCEAImage.getString("brush_shape_square"));
        jToggleButtonBrushSquare.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/brushSquare.aqli"));
        jToggleButtonBrushSquare.setMargin(new Insets(1,1,1,1));
        jToggleButtonBrushSquare.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorBrush(BRUSH_SQUARE);
            }
        });
        jToggleButtonBrushTest.setToolTipText(resCEAImage.getString("brush_shape_slash"));
        jToggleButtonBrushTest.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/brush3.aqli"));
        jToggleButtonBrushTest.setMargin(new Insets(1,1,1,1));
        jToggleButtonBrushTest.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setEditorBrush(BRUSH_TEST);
            }
        });
        jTextFieldBrushSize.setColumns(3);
        jTextFieldBrushSize.setMinimumSize(jTextFieldBrushSize.getPreferredSize());
        jTextFieldBrushSize.setMaximumSize(jTextFieldBrushSize.getPreferredSize());
        jTextFieldBrushSize.setText(Integer.toString(editorBrushSize));
        jTextFieldBrushSize.setToolTipText(resCEAImage.getString("brush_size"));
        // Typed brush size: text that does not parse, or a negative number, is ignored and the
        // previous size kept; 0 is accepted. Valid values are persisted at once.
        jTextFieldBrushSize.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                if(!processTextChange)return;
                int thick=-1;
                try{
                    thick=Integer.parseInt(jTextFieldBrushSize.getText());
                }catch(Throwable t){
                }
                if(thick>-1){
                    editorBrushSize=thick;
                    if(owner!=null)
                        XmlTools.setIntAttr(owner.getEditorElement(),"brush-size",editorBrushSize);
                }
            }
        });
        // default state for the following panel
        jToggleButtonBrushCircle.setSelected(true);
        setEditorBrush(BRUSH_CIRCLE);
        spinBS.setMinimumSize(new Dimension(17,jTextFieldBrushSize.getPreferredSize().height));
        spinBS.setMaximumSize(spinBS.getMinimumSize());

        // configure text panel
        jComboBoxFonts.setToolTipText(resCEAImage.getString("font_list"));
        jTextFieldFontSize.setToolTipText(resCEAImage.getString("font_size"));
        jTextFieldFontSize.setColumns(3);
        jTextFieldFontSize.setMinimumSize(new Dimension(jTextFieldFontSize.getPreferredSize().width,
            jComboBoxFonts.getPreferredSize().height));
        jTextFieldFontSize.setMaximumSize(jTextFieldFontSize.getMinimumSize());
        // Typed font size, parsed by the same rules. The text preview repaints at once;
        // persistence happens through spinFinished.
        jTextFieldFontSize.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                if(!processTextChange)return;
                int size=-1;
                try{
                    size=Integer.parseInt(jTextFieldFontSize.getText());
                }catch(Throwable t){
                }
                if(size>-1){
                    editorFontSize=size;
                    updateFont(false);
                }
            }
        });
        jToggleButtonFBold.setToolTipText(resCEAImage.getString("font_style_bold"));
        jToggleButtonFBold.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textBold.aqli"));
        jToggleButtonFBold.setMargin(new Insets(2,2,2,2));
        jToggleButtonFItalic.setToolTipText(resCEAImage.getString("font_style_italic"));
        jToggleButtonFItalic.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textItalic.aqli"));
        jToggleButtonFItalic.setMargin(new Insets(2,2,2,2));
        jTextArea.setToolTipText(resCEAImage.getString("text_area"));
        jTextArea.setBorder(BorderFactory.createEtchedBorder());
        jTextArea.setRows(1);
        // The dialog is repacked as text is typed, so the text area grows with its content.
        jTextArea.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                if(editorDialog!=null){
                    editorDialog.pack();
                    editorDialog.repaint();
                }
            }
        });
        // Font-size spinner, placed only in the text toolbar; its callbacks arrive with
        // SPIN_FONT_SIZE.
        CSpinButtonAlloy spinFS=new CSpinButtonAlloy(SPIN_FONT_SIZE,this);
        spinFS.setMinimumSize(new Dimension(17,jComboBoxFonts.getPreferredSize().height));
        spinFS.setMaximumSize(spinFS.getMinimumSize());
        jToggleButtonTHLeft.setToolTipText(resCEAImage.getString("text_halign_left"));
        jToggleButtonTHLeft.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textHAlignLeft.aqli"));
        jToggleButtonTHLeft.setMargin(new Insets(2,2,2,2));
        jToggleButtonTHCenter.setToolTipText(resCEAImage.getString("text_halign_center"));
        jToggleButtonTHCenter.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textHAlignCenter.aqli"));
        jToggleButtonTHCenter.setMargin(new Insets(2,2,2,2));
        jToggleButtonTHRight.setToolTipText(resCEAImage.getString("text_halign_right"));
        jToggleButtonTHRight.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textHAlignRight.aqli"));
        jToggleButtonTHRight.setMargin(new Insets(2,2,2,2));
        jToggleButtonTVTop.setToolTipText(resCEAImage.getString("text_valign_top"));
        jToggleButtonTVTop.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textVAlignTop.aqli"));
        jToggleButtonTVTop.setMargin(new Insets(2,2,2,2));
        jToggleButtonTVCenter.setToolTipText(resCEAImage.getString("text_valign_center"));
        jToggleButtonTVCenter.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textVAlignCenter.aqli"));
        jToggleButtonTVCenter.setMargin(new Insets(2,2,2,2));
        jToggleButtonTVBottom.setToolTipText(resCEAImage.getString("text_valign_bottom"));
        jToggleButtonTVBottom.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/textVAlignBottom.aqli"));
        jToggleButtonTVBottom.setMargin(new Insets(2,2,2,2));
        // Text starts centred in both directions.
        jToggleButtonTHCenter.setSelected(true);
        jToggleButtonTVCenter.setSelected(true);
        // add to panel
        toolbarTextParameters.setFloatable(false);
        toolbarTextParameters.add(jComboBoxFonts);
        toolbarTextParameters.add(labelSeparator());
        toolbarTextParameters.add(jTextFieldFontSize);
        toolbarTextParameters.add(spinFS);
        toolbarTextParameters.add(labelSeparator());
        toolbarTextParameters.add(jToggleButtonFBold);
        toolbarTextParameters.add(jToggleButtonFItalic);
        toolbarTextParameters.add(labelSeparator());
        toolbarTextParameters.add(jToggleButtonTHLeft);
        toolbarTextParameters.add(jToggleButtonTHCenter);
        toolbarTextParameters.add(jToggleButtonTHRight);
        toolbarTextParameters.add(labelSeparator());
        toolbarTextParameters.add(jToggleButtonTVTop);
        toolbarTextParameters.add(jToggleButtonTVCenter);
        toolbarTextParameters.add(jToggleButtonTVBottom);
        jPanelControlsText.add(toolbarTextParameters,BorderLayout.NORTH);
        jPanelControlsText.add(jTextArea,BorderLayout.CENTER);

        jToggleButtonShapeRect.setToolTipText(resCEAImage.getString("shape_rect"));
        jToggleButtonShapeRect.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeRect.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeRect.aqli"));
        jToggleButtonShapeRect.setSelected(true);
        jToggleButtonShapeRoundRect.setToolTipText(resCEAImage.getString("shape_round_rect"));
        jToggleButtonShapeRoundRect.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeRoundRect.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeRoundRect.aqli"));
        jToggleButtonShapeEllipse.setToolTipText(resCEAImage.getString("shape_ellipse"));
        jToggleButtonShapeEllipse.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeEllipse.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeEllipse.aqli"));
        jToggleButtonShapeOut.setToolTipText(resCEAImage.getString("shape_style_border"));
        jToggleButtonShapeOut.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeOut.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeContour.aqli"));
        jToggleButtonShapeInOut.setToolTipText(resCEAImage.getString("shape_style_border_inward"));
        jToggleButtonShapeInOut.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeInOut.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeFilledContour.aqli"));
        // A rectangle with a border and a filled inside is the starting shape setting.
        jToggleButtonShapeInOut.setSelected(true);
        jToggleButtonShapeIn.setToolTipText(resCEAImage.getString("shape_style_inward"));
        jToggleButtonShapeIn.setMargin(new Insets(1,1,1,1));
        jToggleButtonShapeIn.setIcon(AQuickLoadableImage.getImageIconAndPrintException(CEAImage.class,"/dorlavik/images/shapeFill.aqli"));
        jTextFieldBorderThick.setToolTipText(resCEAImage.getString("shape_border_thickness"));
        jTextFieldBorderThick.setColumns(3);
        jTextFieldBorderThick.setMinimumSize(jTextFieldBorderThick.getPreferredSize());
        jTextFieldBorderThick.setMaximumSize(jTextFieldBorderThick.getPreferredSize());
        // Typed border thickness, with the same rules as the brush size plus an immediate repaint
        // of the shape preview.
        jTextFieldBorderThick.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e){
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e){
                if(!processTextChange)return;
                int thick=-1;
                try{
                    thick=Integer.parseInt(jTextFieldBorderThick.getText());
                }catch(Throwable t){
                }
                if(thick>-1){
                    shapeBorderThick=thick;
                    if(owner!=null)
                        XmlTools.setIntAttr(owner.getEditorElement(),"border-thick",shapeBorderThick);
                    shapeLabel.repaint();
                }
            }
        });
        spinBT.setMinimumSize(new Dimension(17,jTextFieldBorderThick.getPreferredSize().height));
        spinBT.setMaximumSize(spinBT.getMinimumSize());

        // create button groups
        modeButtonGroup.add(jToggleButtonModeScroll);
        // The groups make each set of toggles mutually exclusive; the drawing code tests
        // isSelected on the individual buttons.
        modeButtonGroup.add(jToggleButtonModeFrame);
        modeButtonGroup.add(jToggleButtonModeScale);
        modeButtonGroup.add(jToggleButtonModePaint);
        modeButtonGroup.add(jToggleButtonModeErase);
        modeButtonGroup.add(jToggleButtonModeText);
        modeButtonGroup.add(jToggleButtonModeShape);

        // brush group
        brushButtonGroup.add(jToggleButtonBrushCircle);
        brushButtonGroup.add(jToggleButtonBrushSquare);
        brushButtonGroup.add(jToggleButtonBrushTest);

        // text alignment groups (horizontal and vertical)
        thAlignButtonGroup.add(jToggleButtonTHLeft);
        thAlignButtonGroup.add(jToggleButtonTHCenter);
        thAlignButtonGroup.add(jToggleButtonTHRight);
        tvAlignButtonGroup.add(jToggleButtonTVTop);
        tvAlignButtonGroup.add(jToggleButtonTVCenter);
        tvAlignButtonGroup.add(jToggleButtonTVBottom);
        
        // shape groups (2) - form and fill style
        shapeButtonGroup.add(jToggleButtonShapeRect);
        shapeButtonGroup.add(jToggleButtonShapeRoundRect);
        shapeButtonGroup.add(jToggleButtonShapeEllipse);
        // border, border with filling, filling only
        shapeFillButtonGroup.add(jToggleButtonShapeOut);
        shapeFillButtonGroup.add(jToggleButtonShapeInOut);
        shapeFillButtonGroup.add(jToggleButtonShapeIn);
    }
    /**
     * Draws the points in cntX/cntY as a connected polyline, scaled from image to screen pixels;
     * the icon covers the whole scaled image.
     */
    private class ImageContourIcon implements Icon{
        public ImageContourIcon(){
        }
        public int getIconWidth(){
            return cImage.scaledWidth;
        }
        public int getIconHeight(){
            return cImage.scaledHeight;
        }

        public synchronized void paintIcon(Component c,Graphics g,int x,int y){
            if(cntLen==0)return;
            int x1=(int)Math.round( cntX[0]*CImage.VIEW_SCALES[viewScale] ),
                    y1=(int)Math.round( cntY[0]*CImage.VIEW_SCALES[viewScale] );
            for(int i=1;i<cntLen;i++){
                if(cntLen>0){
                    int x2=(int)Math.round( cntX[i]*CImage.VIEW_SCALES[viewScale] ),
                            y2=(int)Math.round( cntY[i]*CImage.VIEW_SCALES[viewScale] );
                    g.drawLine(x1,y1,x2,y2);
                    x1=x2; y1=y2;
                }
            }
        }
    }

    /**
     * Icon for the measuring line, painted in lineLabel, which covers the whole scaled image, so
     * scrLine coordinates are used as they are.
     */
    private class ImageScaleLineIcon implements Icon{
        public ImageScaleLineIcon(){
        }
        public int getIconWidth(){
            return Math.abs(scrLine[0].x-scrLine[1].x)+3;
        }
        public int getIconHeight(){
            return Math.abs(scrLine[0].y-scrLine[1].y)+3;
        }

        public synchronized void paintIcon(Component c,Graphics g,int x,int y){
            // Paints only in scale mode.
            if(editorMode!=MODE_EDIT_SCALE)return;
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            int x1=scrLine[0].x,
                    y1=scrLine[0].y,
                    x2=scrLine[1].x,
                    y2=scrLine[1].y;
            // Eight copies offset by one pixel in each direction form a three-pixel outline; the
            // inner colour is drawn last along the centre.
            g.setColor(scaleLineOuterColor);
            g.drawLine(x1-1,y1-1,x2-1,y2-1);
            g.drawLine(x1-1,y1,x2-1,y2);
            g.drawLine(x1-1,y1+1,x2-1,y2+1);
            g.drawLine(x1,y1-1,x2,y2-1);
            g.drawLine(x1,y1+1,x2,y2+1);
            g.drawLine(x1+1,y1-1,x2+1,y2-1);
            g.drawLine(x1+1,y1,x2+1,y2);
            g.drawLine(x1+1,y1+1,x2+1,y2+1);

            // End ticks are skipped for a zero-length line, where len would be 0.
            if(!(x1==x2 && y1==y2)){
                int     dx=x1-x2,
                        dy=y1-y2,
                        x11,y11,x12,y12,x21,y21,x22,y22;
                double len=Math.sqrt(dx*dx+dy*dy);
                // dx swapped with dy to draw the ends perpendicular to the line
                x11=(int)(x1-LINE_STICK*dy/len); y11=(int)(y1+LINE_STICK*dx/len);
                // Ticks are perpendicular to the line and reach LINE_STICK pixels to each side.
                // For (0,0) to (100,0), dx is -100, dy is 0 and len is 100, so the first tick runs
                // from (0,-20) to (0,20).
                x12=(int)(x1+LINE_STICK*dy/len); y12=(int)(y1-LINE_STICK*dx/len);
                x21=(int)(x2-LINE_STICK*dy/len); y21=(int)(y2+LINE_STICK*dx/len);
                x22=(int)(x2+LINE_STICK*dy/len); y22=(int)(y2-LINE_STICK*dx/len);

                g.drawLine(x11,y11,x12,y12);
                g.drawLine(x21,y21,x22,y22);
            }
            g.setColor(scaleLineInnerColor);
            g.drawLine(x1,y1,x2,y2);
        }
    }
    /**
     * Draws the live text preview inside textLabel at the current zoom, using the label bounds as
     * the alignment area.
     */
    private class OverlayTextIcon implements Icon{
        public OverlayTextIcon(){
        }
        public int getIconWidth(){
            return textLabel.getBounds().width;
        }
        public int getIconHeight(){
            return textLabel.getBounds().height;
        }

        public synchronized void paintIcon(Component c,Graphics g,int x,int y){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            putTextOnGraphics((Graphics2D)g,jTextArea.getText(),textLabel.getBounds(),new Double(CImage.VIEW_SCALES[viewScale]));
        }
    }
    /**
     * Draws the live shape preview inside shapeLabel. One image pixel spans the view factor on
     * screen, so borders and arcs follow the zoom.
     */
    private class OverlayShapeIcon implements Icon{
        public OverlayShapeIcon(){
        }
        public int getIconWidth(){
            return shapeLabel.getBounds().width;
        }
        public int getIconHeight(){
            return shapeLabel.getBounds().height;
        }

        public synchronized void paintIcon(Component c,Graphics g,int x,int y){
            Rectangle rc=shapeLabel.getBounds();
            if(rc.width==0 || rc.height==0)return;
            putShapeOnGraphics((Graphics2D)g,new Dimension(getIconWidth(),getIconHeight()),
                    CImage.VIEW_SCALES[viewScale]);
            // draw four marks
            if(jToggleButtonShapeEllipse.isSelected() && rc.width>31 && rc.height>31){
                // Ellipses larger than 31 pixels get four black 4-pixel marks at the frame
                // corners, where the ellipse itself does not reach.
                g.setColor(Color.black);
                int markSize=4;
                g.fillRect(0,0,markSize,markSize);
                g.fillRect(0,rc.height-markSize,markSize,markSize);
                g.fillRect(rc.width-markSize,0,markSize,markSize);
                g.fillRect(rc.width-markSize,rc.height-markSize,markSize,markSize);
            }
        }
    }
    /**
     * Shows the painted overlay stretched to the zoomed image size, or drawn directly when the
     * view is not zoomed.
     */
    private class OverlayImageIcon implements Icon{
        public OverlayImageIcon(){
        }
        public int getIconWidth(){
            return cImage.scaledWidth;
        }
        public int getIconHeight(){
            return cImage.scaledHeight;
        }

        public synchronized void paintIcon(Component c,Graphics g,int x,int y){
            if(overlayImage==null)return;
            if(cImage.scaledWidth==cImage.imageWidth && cImage.scaledHeight==cImage.imageHeight)
                g.drawImage(overlayImage,0,0,null);
            else{
                Graphics2D g2d=(Graphics2D)g;
                AffineTransform at=new AffineTransform();
                at.scale((double)cImage.scaledWidth/cImage.imageWidth,
                        (double)cImage.scaledHeight/cImage.imageHeight);
                g2d.drawImage(overlayImage,at,null);
            }
        }
    }
    /**
     * Switches the zoom through CImage, persists it as the "scale" attribute (removed for the
     * automatic entry) and repositions the overlays.
     */
    private void onChangeScale(int scaleIndex){
        if(scaleIndex<0 || scaleIndex==viewScale)return;
        // avoid cycles
        boolean spvs=processViewScaling;
        // Keeps the combo updates made by changeScale from re-entering through the combo listener.
        processViewScaling=false;
        boolean changed=cImage.changeScale(scaleIndex,jComboBoxViewScale,jButtonIncScale,jButtonDecScale,jToggleButtonRenderStyle);
        processViewScaling=spvs;

        if(!changed)return;

        // update settings
        if(owner!=null){
            if(scaleIndex==CImage.SCALE_AUTO)
                owner.getEditorElement().removeAttribute("scale");
            else
                owner.getEditorElement().setAttribute("scale",
                    CImage.VIEW_SCALE_STRINGS[scaleIndex]);
        }

        // viewScale is taken from the combo's selection after changeScale, not from the argument;
        // scaleAutomatic records whether the automatic entry was requested.
        viewScale=jComboBoxViewScale.getSelectedIndex();
        scaleAutomatic=scaleIndex==CImage.SCALE_AUTO;

        // correct coordinates of controls
        reinitViewer();

    }

    /**
     * Switches between nearest and smooth rendering and persists the choice as "rendering".
     */
    private void onChangeRendering(int renderKey){
        cImage.changeRendering(renderKey,jToggleButtonRenderStyle);

        // update settings
        if(owner!=null)
            owner.getEditorElement().setAttribute("rendering",
                renderKey==1 ? "smooth" : "nearest");
    }
    /**
     * Shows the colour dialog for the given colour, creating it once. Later calls retarget the
     * open dialog to the requested colour and bring it to the front.
     */
    private void onExpandColor(int index){
        colorEdited=index;
        if(colorDialog==null){
            // create a dialog
            colorDialog=new CColorDialog((Frame)SwingUtilities.getWindowAncestor(CEAImage.this),
                false,
                true,
                new CColor(colorEdited==COLOR_FOREGROUND ? foreColor : backColor),index,paintAlpha);
            colorDialog.colorChooser.addValueListener(this);
            colorDialog.alphaSlider.addValueListener(this);
            // Closing saves the dialog's position and clears the field, so the next call creates a
            // new dialog.
            colorDialog.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    if(owner!=null)
                        XmlTools.setPointAttr(owner.getEditorElement(),"color-dialog-location",
                            colorDialog.getLocation());
                    colorDialog.dispose();
                    colorDialog=null;
                }
            });
            // put it nearby the originating button          
            Dimension
                    bDim=(colorEdited==COLOR_FOREGROUND ? buttonForecolor : buttonBackcolor).getSize(),
                    dSize=colorDialog.getPreferredSize(),
                    screen=getToolkit().getScreenSize();
            Point
                    bPos=(colorEdited==COLOR_FOREGROUND ? buttonForecolor : buttonBackcolor).getLocationOnScreen(),
                    dlgPos;
            // default position is the button center
            bPos.x+=bDim.width/2;
            // The default position is the button centre, and a saved position overrides it. Either
            // is then kept within the screen so the whole dialog is visible.
            bPos.y+=bDim.height/2;
            dlgPos=XmlTools.getPointAttr(owner.getEditorElement(),"color-dialog-location",
                    bPos.x,bPos.y);
            // make sure it fits into screen
            dlgPos.x=ATools.median(dlgPos.x,0,screen.width-dSize.width);
            dlgPos.y=ATools.median(dlgPos.y,0,screen.height-dSize.height);

            colorDialog.setLocation(dlgPos);
            colorDialog.setVisible(true);
            colorDialog.pack();
        }else{
            colorDialog.colorChooser.setColor(new CColor(colorEdited==COLOR_FOREGROUND ? foreColor : backColor));
            colorDialog.colorChooser.setComponentId(index);
            colorDialog.alphaSlider.setSliderValue(paintAlpha);
            colorDialog.alphaSlider.setComponentId(index);
            colorDialog.toFront();
        }
    }

    /**
     *
     * Switches the editor to the given mode and sets up the mode-dependent interface. Modes are enumerated
     * in MODE_* constants, with order corresponding to buttons order in modeButtonGroup.
     * @param updateDialog - if true, shows or closes the tool dialog as the mode requires.
     * @param setXmlAttr - set up the editor-mode value to XML settings.
     * @param selectButton - if true, selects the toolbar button of the mode.
     *
     */
    private void setEditorMode(int mode,boolean updateDialog,boolean setXmlAttr,boolean selectButton){
        // Dialog handling comes first: a mode needing a dialog opens one if none is shown, and any
        // other mode closes the dialog after saving its position.
        if(updateDialog)
            // if mode has to have a dialog
            if(MODE_HAS_DIALOG[mode]){
                // if the dialog is not yet shown
                if(editorDialog==null){
                    // The dialog is non-modal and hosts jPanelControls, into which the mode panels
                    // are swapped below.
                    editorDialog=new JDialog(owner.getOwnerFrame(),false /*modal*/);
                    editorDialog.setResizable(false);
                    // create borderLayout and add everything into it
                    editorDialog.getContentPane().setLayout(new BorderLayout(0,0));
                    editorDialog.getContentPane().add(jPanelControls,BorderLayout.CENTER);
                    Dimension frameSize=owner.getOwnerFrame().getSize();
                    if(frameSize==null || frameSize.width<=ED_WIDTH || frameSize.height<=ED_HEIGHT)
                        frameSize=new Dimension(ED_WIDTH,ED_HEIGHT);
                    // By default the dialog sits ED_WIDTH and ED_HEIGHT in from the owner frame's
                    // size: a 1000x800 frame gives (700,470), and a frame not larger than the
                    // dialog gives (0,0). A saved location overrides this.
                    editorDialog.setLocation(XmlTools.getPointAttr(owner.getEditorElement(),"tool-dialog-location",
                        frameSize.width-ED_WIDTH,frameSize.height-ED_HEIGHT));
                    editorDialog.addWindowListener(new WindowAdapter(){
                        public void windowClosing(WindowEvent e){
                            if(owner!=null)
                                XmlTools.setPointAttr(owner.getEditorElement(),"tool-dialog-location",
                                    editorDialog.getLocation());
                            editorDialog.getContentPane().removeAll();
                            editorDialog.setVisible(false);
                            editorDialog.dispose();
                            editorDialog=null;
                        }
                    });
                    editorDialog.pack();
                    editorDialog.setVisible(true);
                    switch(mode){
                    case MODE_TEXT:
                        // set focus on the text area
                        jPanelControls.setRequestFocusEnabled(true);
                        jPanelControlsText.setRequestFocusEnabled(true);
                        jTextArea.requestFocus();
                        break;
                    }
                }
            }else if(editorDialog!=null){    // mode does not require a dialog
                if(owner!=null)
                    XmlTools.setPointAttr(owner.getEditorElement(),"tool-dialog-location",
                        editorDialog.getLocation());
                // close the dialog
                editorDialog.getContentPane().removeAll();
                editorDialog.setVisible(false);
                editorDialog.dispose();
                editorDialog=null;
            }
        // update XML attribute
        if(owner!=null && setXmlAttr)
            owner.getEditorElement().setAttribute("editor-mode",STR_MODE[mode]);
        // update buttons
        if(selectButton)
            switch(mode){
                case MODE_SCROLL:
                    jToggleButtonModeScroll.setSelected(true);
                    break;
                case MODE_EDIT_FRAME:
                    jToggleButtonModeFrame.setSelected(true);
                    break;
                case MODE_EDIT_SCALE:
                    jToggleButtonModeScale.setSelected(true);
                    break;
                case MODE_PAINT:
                    jToggleButtonModePaint.setSelected(true);
                    break;
                case MODE_ERASE:
                    jToggleButtonModeErase.setSelected(true);
                    break;
                case MODE_TEXT:
                    jToggleButtonModeText.setSelected(true);
                    break;
                case MODE_SHAPE:
                    jToggleButtonModeShape.setSelected(true);
            }
        // nothing more to do if the mode is unchanged
        if(editorMode==mode)return;
        // The dialog, XML and button steps above run even when the mode is unchanged; only the
        // layer and toolbar swap below is skipped in that case.
        int lastMode=editorMode;
        editorMode=mode;
        // clear up the previous state
        switch(lastMode){
            // -1 is the state before any mode is set. All mode-dependent panels and toolbar parts
            // are detached so each mode can add its own.
            case -1: // initialization
                jPanelControls.remove(jPanelControlsScale);
                jPanelControls.remove(jPanelControlsText);
                for(int i=0;i<frameComponents.length;i++)
                    editorToolBar.remove(frameComponents[i]);
                for(int i=0;i<paintComponents.length;i++)
                    editorToolBar.remove(paintComponents[i]);
                for(int i=0;i<shapeComponents.length;i++)
                    editorToolBar.remove(shapeComponents[i]);
                break;
            case MODE_SCROLL:
                break;
            case MODE_EDIT_FRAME:
                // Leaving frame mode stops the animation and restores the inactive icon.
                frameTimer.stop();
                cImage.jLayeredPane.remove(frameLabel);
                jToggleButtonModeFrame.setIcon(editFrameIcons[0]);
                for(int i=0;i<frameComponents.length;i++)
                    editorToolBar.remove(frameComponents[i]);
                break;
            case MODE_EDIT_SCALE:
                cImage.jLayeredPane.remove(lineLabel);
                jPanelControls.remove(jPanelControlsScale);
                break;
            case MODE_PAINT:
            case MODE_ERASE:
                for(int i=0;i<paintComponents.length;i++)
                    editorToolBar.remove(paintComponents[i]);
                break;
            case MODE_TEXT:
                // Leaving text or shape mode commits the current preview into the overlay before
                // its label and frame are discarded.
                applyTextShape(lastMode);
                cImage.jLayeredPane.remove(textLabel);
                jPanelControls.remove(jPanelControlsText);
                // clear text and update state
                jTextArea.setText(null);
                frameTimer.stop();
                break;
            case MODE_SHAPE:
                applyTextShape(lastMode);
                cImage.jLayeredPane.remove(shapeLabel);
                shapeFrame.setBounds(0,0,0,0);
                shapeLabel.setBounds(0,0,0,0);
                for(int i=0;i<shapeComponents.length;i++)
                    editorToolBar.remove(shapeComponents[i]);
        }
        // initialize editor
        switch(editorMode){
            // Scroll mode sets MOUSE_SCROLL as its lock mode, and mouseMoved leaves it unchanged
            // in this mode.
            case MODE_SCROLL:
                mouseLockMode=MOUSE_SCROLL;
                cImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
                break;
            case MODE_EDIT_FRAME:
                for(int i=0;i<frameComponents.length;i++)
                    editorToolBar.add(frameComponents[i]);
                cImage.jLayeredPane.add(frameLabel,new Integer(2));
                jToggleButtonModeFrame.setIcon(editFrameIcons[1]);
                // Entering frame mode without a frame creates one over the centre third of the
                // image.
                if(imageFrame.width==0 || imageFrame.height==0)
                    imageFrame.setBounds(cImage.imageWidth/3,cImage.imageHeight/3,
                            cImage.imageWidth/3,cImage.imageHeight/3);
                resetFrame(imageFrame,frameLabel,jToggleButtonRestrictFrame.isSelected());
                frameTimer.start();
                break;
            case MODE_EDIT_SCALE:
                cImage.jLayeredPane.add(lineLabel,new Integer(2));
                jPanelControls.add(jPanelControlsScale,BorderLayout.NORTH);
                resetImageLine();
                lineLabel.repaint();
                break;
            case MODE_PAINT:
            case MODE_ERASE:
                // Painting needs an overlay to draw on. Erase mode does not create one, and its
                // handlers skip erasing while there is none.
                if(editorMode==MODE_PAINT && overlayImage==null)
                    overlayImage=new BufferedImage(cImage.imageWidth,cImage.imageHeight,BufferedImage.TYPE_INT_ARGB);
                for(int i=0;i<paintComponents.length;i++)
                    editorToolBar.add(paintComponents[i]);
                break;
            case MODE_TEXT:
                // The default text frame is a third of the image, at least 32 pixels each way, and
                // centred; a 60x90 image gives 32x32 at (14,29).
                if(textFrame.width==0 || textFrame.height==0){
                    textFrame.width=Math.max(cImage.imageWidth/3,32);
                    textFrame.height=Math.max(cImage.imageHeight/3,32);
                    textFrame.x=(cImage.imageWidth-textFrame.width)/2;
                    textFrame.y=(cImage.imageHeight-textFrame.height)/2;
                }
                resetFrame(textFrame,textLabel,false);
                cImage.jLayeredPane.add(textLabel,new Integer(2));
                jPanelControls.add(jPanelControlsText,BorderLayout.NORTH);
                if(editorDialog!=null)
                    jTextArea.requestFocus();
                frameTimer.start();
                break;
            case MODE_SHAPE:
                shapeLabel.setBounds(0,0,0,0);
                cImage.jLayeredPane.add(shapeLabel,new Integer(2));
                for(int i=0;i<shapeComponents.length;i++)
                    editorToolBar.add(shapeComponents[i]);
        }
        cImage.jLayeredPane.repaint();
        // Resizes the dialog to fit the panel just swapped in.
        if(editorDialog!=null && MODE_HAS_DIALOG[editorMode])editorDialog.pack();
        editorToolBar.validate();
        editorToolBar.repaint();
    }

    private void setEditorBrush(int brush){
        editorBrush=brush;
    }

    /**
     *
     * Puts a brush onto the overlay image.
     * @param x - coordinate of the brush center
     * @param y - coordinate of the brush center
     * @param hbr - half of the brush size.
     *
     */
    private void putBrushOnImage(Graphics g,Color colorPaint,int x,int y,int hbr){
        // Stamps one brush with its top-left at the centre minus hbr. For an even size the brush
        // reaches one pixel further right and down: size 4 at x 10 covers 8..11.
        switch(editorBrush){
            case BRUSH_CIRCLE:
                // fill with color
                if(colorPaint!=null){
                    g.setColor(colorPaint);
                    g.fillOval(x-hbr,y-hbr,editorBrushSize,editorBrushSize);
                }
                break;
            case BRUSH_SQUARE:
                if(colorPaint!=null){
                    g.setColor(colorPaint);
                    g.fillRect(x-hbr,y-hbr,editorBrushSize,editorBrushSize);
                }
                break;
            // Diagonal brush: pixels with |i-j| <= 3 take the colour. lineOnImage draws with the
            // Src composite, so the rest of bm would overwrite the overlay. Those pixels are
            // therefore filled from the overlay's existing non-transparent pixels, and transparent
            // ones stay transparent.
            case BRUSH_TEST:
                if(colorPaint!=null && editorBrushSize>0){
                    BufferedImage bm=new BufferedImage(editorBrushSize,editorBrushSize,BufferedImage.TYPE_4BYTE_ABGR);
                    for(int i=0;i<editorBrushSize;i++)
                        for(int j=0;j<editorBrushSize;j++)
                            // paint the diagonal line
                            if(Math.abs(i-j)<=3)
                                bm.setRGB(i,j,colorPaint.getRGB());
                            else if(i+x-hbr>=0 && j+y-hbr>=0 && i+x-hbr<overlayImage.getWidth() &&
                                    j+y-hbr<overlayImage.getHeight() &&
                                    (overlayImage.getRGB(i+x-hbr,j+y-hbr)>>24)!=0)  // keep existing overlay pixels
                                bm.setRGB(i,j,overlayImage.getRGB(i+x-hbr,j+y-hbr));
                    g.drawImage(bm,x-hbr,y-hbr,null);
                }
        }
    }

    /**
     *
     * Plots a line connecting 2 points, given in image coords, on the overlay image bitmap, using
     * current brush.
     * @param clearOnly - if true, this is actually clearing (erasing), so no need in color.
     *
     */
    private void lineOnImage(int x1,int y1,int x2,int y2,Color color,boolean clearOnly){
        // Draws a stroke from (x1,y1) to (x2,y2) in image pixels by stamping the brush at every
        // step along the longer axis.
        ATimer.timems();
        int     dx,dy,incX,incY;
        float   xStep,yStep;    // slopes
        int     xx,yy;
        dx=Math.abs(x2-x1);
        dy=Math.abs(y2-y1);
        int hbr=editorBrushSize/2;
        if(overlayImage==null)
            overlayImage=new BufferedImage(cImage.imageWidth,cImage.imageHeight,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g=(Graphics2D)overlayImage.getGraphics();
        try{
            // Erasing uses a fully transparent colour. The Src composite replaces pixels instead
            // of blending them, so transparent stamps clear the overlay and translucent stamps do
            // not build up where consecutive stamps overlap.
            Color colorPaint=clearOnly ? new Color(0,0,0,0) :
                new Color(color.getRed(),color.getGreen(),color.getBlue(),Math.round(paintAlpha*255));
            g.setComposite(AlphaComposite.Src);
            g.getComposite();
            // put first brush
            putBrushOnImage(g,colorPaint,x1,y1,hbr);
            // A click without movement leaves the single stamp; the finally block still disposes
            // the graphics.
            if(dx==0 && dy==0)return;            
            // determine major axis
            incX=x2>=x1 ? 1 : -1;
            incY=y2>=y1 ? 1 : -1;
            xx=x1; yy=y1;
            float fx=x1,fy=y1;
            // step along the major axis
            if(dx>dy){
                // For (0,0) to (4,2), dx 4 exceeds dy 2, so x steps by 1 and y by 0.5. After
                // rounding the stamps land at (1,1), (2,1), (3,2) and (4,2), after the first at
                // (0,0).
                yStep=(float)(y2-y1)/dx;
                for(int x=1;x<=dx;x++){
                    xx+=incX;
                    fy+=yStep;
                    putBrushOnImage(g,colorPaint,xx,Math.round(fy),hbr);
                }
            }else{
                // Steep lines step along y, and so do lines where dx equals dy.
                xStep=(float)(x2-x1)/dy;
                for(int y=1;y<=dy;y++){
                    yy+=incY;
                    fx+=xStep;
                    putBrushOnImage(g,colorPaint,Math.round(fx),yy,hbr);
                }
            }
        }finally{
            g.dispose();
        }
    }
    /**
     * The text area mirrors family and style at a constant size of 12, independent of
     * editorFontSize; the preview label is repainted in both cases.
     */
    private void updateFont(boolean updateTextArea){
        if(updateTextArea){
            jTextArea.setFont(new Font((String)jComboBoxFonts.getSelectedItem(),
                (jToggleButtonFBold.isSelected() ? Font.BOLD : Font.PLAIN) |
                (jToggleButtonFItalic.isSelected() ? Font.ITALIC : Font.PLAIN),12));
            jTextArea.repaint();
            if(editorDialog!=null)editorDialog.pack();
        }
        textLabel.repaint();
    }
    /**
     * Hit-tests the mouse against the active mode's overlay and sets mouseLockMode, which
     * mousePressed uses to decide between creating, moving and resizing. The finally block sets
     * the matching cursor on every path.
     */
    void jLayeredPane_mouseMoved(MouseEvent e){
        try{
            int     msX=e.getX(), 
                    msY=e.getY();
            switch(editorMode){
                case MODE_EDIT_FRAME:
                case MODE_TEXT:
                case MODE_SHAPE:
                    JLabel label=editorMode==MODE_EDIT_FRAME ? frameLabel : editorMode==MODE_TEXT ? textLabel : shapeLabel;
                    Rectangle rc=label.getBounds(),
                        rcTest=new Rectangle();
                    // empty borders
                    if(rc.width==0 || rc.height==0){
                        // A zero-size label cannot be grabbed, so the next press starts a new
                        // frame.
                        mouseLockMode=MOUSE_FREE;
                        return;
                    }

                    // coordinates for corner test regions
                    int 
                            ww1=Math.min(rc.width/2,MOUSE_CATCH),
                            ww2=Math.min(rc.width-ww1,MOUSE_CATCH),
                            hh1=Math.min(rc.height/2,MOUSE_CATCH),
                            hh2=Math.min(rc.height-hh1,MOUSE_CATCH),
                            x1=Math.max(rc.x-MOUSE_CATCH,Integer.MIN_VALUE),
                            x2=Math.min(rc.x+ww1,Integer.MAX_VALUE),
                            x3=Math.min(rc.x+rc.width-ww2,Integer.MAX_VALUE)-1,
                            x4=Math.min(rc.x+rc.width+MOUSE_CATCH,Integer.MAX_VALUE)-1,
                            y1=Math.max(rc.y-MOUSE_CATCH,Integer.MIN_VALUE),
                            y2=Math.min(rc.y+hh1,Integer.MAX_VALUE),
                            y3=Math.min(rc.y+rc.height-hh2,Integer.MAX_VALUE)-1,
                            y4=Math.min(rc.y+rc.height+MOUSE_CATCH,Integer.MAX_VALUE)-1;
                    // outside the catch area
                    rcTest.x=x1;
                    // Hit areas reach MOUSE_CATCH pixels to both sides of each edge. For bounds
                    // (100,100,50,40), x1..x4 are 96, 104, 145, 153 and y1..y4 are 96, 104, 135,
                    // 143; outside x 96..153 and y 96..143 the mouse is free.
                    rcTest.y=y1;
                    rcTest.width=Math.min(rc.x+rc.width+MOUSE_CATCH,Integer.MAX_VALUE)-rcTest.x;
                    rcTest.height=Math.min(rc.y+rc.height+MOUSE_CATCH,Integer.MAX_VALUE)-rcTest.y;
                    if(!rcTest.contains(msX,msY)){
                        mouseLockMode=MOUSE_FREE;
                        return;
                    }

                    // left
                    if(rc.height>10){
                        // Edge areas lie between the corner areas and are tested only when the
                        // side exceeds 10 pixels, so a smaller frame offers just corners and move.
                        // In the example the left edge area covers x 96..104 and y 105..134.
                        rcTest.x=x1;
                        rcTest.width=x2-x1+1;
                        rcTest.y=y2+1;
                        rcTest.height=y3-y2-1;
                        if(rcTest.contains(msX,msY)){
                            mouseLockMode=MOUSE_RESIZE_FRAME_W;
                            return;
                        }
                    }
                    // top-left
                    rcTest.x=x1;
                    rcTest.width=x2-x1+1;
                    rcTest.y=y1;
                    rcTest.height=y2-y1+1;
                    if(rcTest.contains(msX,msY)){
                        mouseLockMode=MOUSE_RESIZE_FRAME_NW;
                        return;
                    }
                    // top if big enough
                    if(rc.width>10){
                        rcTest.x=x2+1;
                        rcTest.width=x3-x2-1;
                        rcTest.y=y1;
                        rcTest.height=y2-y1+1;
                        if(rcTest.contains(msX,msY)){
                            mouseLockMode=MOUSE_RESIZE_FRAME_N;
                            return;
                        }
                    }
                    // top-right
                    rcTest.x=x3;
                    rcTest.width=x4-x3+1;
                    rcTest.y=y1;
                    rcTest.height=y2-y1+1;
                    if(rcTest.contains(msX,msY)){
                        mouseLockMode=MOUSE_RESIZE_FRAME_NE;
                        return;
                    }
                    // right
                    if(rc.height>10){
                        rcTest.x=x3;
                        rcTest.width=x4-x3+1;
                        rcTest.y=y2+1;
                        rcTest.height=y3-y2-1;
                        if(rcTest.contains(msX,msY)){
                            mouseLockMode=MOUSE_RESIZE_FRAME_E;
                            return;
                        }
                    }
                    // bottom-right
                    rcTest.x=x3;
                    rcTest.width=x4-x3+1;
                    rcTest.y=y3;
                    rcTest.height=y4-y3+1;
                    if(rcTest.contains(msX,msY)){
                        mouseLockMode=MOUSE_RESIZE_FRAME_SE;
                        return;
                    }
                    // bottom
                    if(rc.width>10){
                        rcTest.x=x2+1;
                        rcTest.width=x3-x2-1;
                        rcTest.y=y3;
                        rcTest.height=y4-y3+1;
                        if(rcTest.contains(msX,msY)){
                            mouseLockMode=MOUSE_RESIZE_FRAME_S;
                            return;
                        }
                    }
                    // bottom-left
                    rcTest.x=x1;
                    rcTest.width=x2-x1+1;
                    rcTest.y=y3;
                    rcTest.height=y4-y3+1;
                    if(rcTest.contains(msX,msY)){
                        mouseLockMode=MOUSE_RESIZE_FRAME_SW;
                        return;
                    }
                    // inside the frame
                    mouseLockMode=MOUSE_MOVE_FRAME;
                    // Anything in the catch area that is not on an edge or a corner moves the
                    // frame.
                    return;
                case MODE_EDIT_SCALE:
                    // check for line edges
                    if(Math.abs(msX-scrLine[0].x)<=MOUSE_CATCH &&
                        Math.abs(msY-scrLine[0].y)<=MOUSE_CATCH){
                        // An end of the measuring line is grabbed within MOUSE_CATCH pixels on
                        // both axes; the first end wins when both are within reach.
                        mouseLockMode=MOUSE_DRAG_LINE_1;
                        return;
                    }
                    if(Math.abs(msX-scrLine[1].x)<=MOUSE_CATCH &&
                        Math.abs(msY-scrLine[1].y)<=MOUSE_CATCH){
                        mouseLockMode=MOUSE_DRAG_LINE_2;
                        return;
                    }
                    mouseLockMode=MOUSE_FREE;
                    return;
                case MODE_SCROLL:
                    return;
                case MODE_ERASE:
                    mouseLockMode=MOUSE_CLEAR_BRUSH;
                    return;
                case MODE_PAINT:
                    mouseLockMode=MOUSE_PAINT_BRUSH_FC;
                    return;
            }
        }finally{
            cImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
        }
    }
    /**
     * Converts a layered-pane point to screen coordinates. Scrolling moves the pane under the
     * mouse, so pane-relative positions shift during a scroll drag, while screen positions stay
     * put.
     */
    private Point lpPointToScreen(Point value){
        Point result = cImage.jLayeredPane.getLocationOnScreen();
        result.x+=value.x;
        result.y+=value.y;
        return result;
    }
    void jLayeredPane_mousePressed(MouseEvent e){
        switch(editorMode){
            case MODE_EDIT_FRAME:
                // stop if restricted
                if(jToggleButtonRestrictFrame.isSelected() && (e.getX()<0 || e.getX()>=cImage.scaledWidth ||
                    e.getY()<0 || e.getY()>=cImage.scaledHeight))return;
            // Frame mode falls through to the shared text/shape handling after the restriction
            // check above, which ignores presses outside the scaled image.
            case MODE_TEXT:
            case MODE_SHAPE:
                // The border animation pauses during the drag and restarts on release.
                frameTimer.stop();
                JLabel label=editorMode==MODE_EDIT_FRAME ? frameLabel : editorMode==MODE_TEXT ? textLabel : shapeLabel;
                Rectangle frame=editorMode==MODE_EDIT_FRAME ? imageFrame : editorMode==MODE_TEXT ? textFrame : shapeFrame;
                if(mouseLockMode==MOUSE_FREE){
                    // A press on free space in text or shape mode first commits the previous text
                    // or shape into the overlay.
                    if(editorMode==MODE_TEXT || editorMode==MODE_SHAPE){
                        // apply shape onto image
                        applyTextShape(editorMode);
                        // clear up
                        if(editorMode==MODE_TEXT)
                            jTextArea.setText(null);
                    }
                    // start a new frame
                    pDragFrom=screenToImage(e.getX(),e.getY(),false);
                    // The new frame starts empty at the pressed image pixel and grows in
                    // mouseDragged from pDragFrom.
                    frame.setBounds(pDragFrom.x,pDragFrom.y,0,0);
                    if(editorMode==MODE_EDIT_FRAME)
                        frameChanged=true;
                    resetFrame(frame,label,editorMode==MODE_EDIT_FRAME && jToggleButtonRestrictFrame.isSelected());
                    mouseLockMode=MOUSE_DRAG_FRAME_FROM;
                    lockOffsY=lockOffsX=0;

                    // Shapes started with a button other than the first swap border and fill
                    // colours.
                    shapeColorsInverted=e.getButton()!=MouseEvent.BUTTON1;
                }else{
                    // For grabs, the lock offset is the distance from the mouse to the grabbed
                    // edge's own pixel, so the edge follows the mouse without jumping; pressing 2
                    // pixels right of a left edge gives lockOffsX 2. Right and bottom edges use
                    // their last pixel, x+width-1.
                    Rectangle rc=label.getBounds();
                    switch(mouseLockMode){
                        case MOUSE_MOVE_FRAME:
                            lockOffsX=e.getX()-rc.x;
                            lockOffsY=e.getY()-rc.y;
                            break;
                        case MOUSE_RESIZE_FRAME_E:
                            lockOffsX=e.getX()-rc.x-rc.width+1;
                            break;
                        case MOUSE_RESIZE_FRAME_W:
                            lockOffsX=e.getX()-rc.x;
                            break;
                        case MOUSE_RESIZE_FRAME_N:
                            lockOffsY=e.getY()-rc.y;
                            break;
                        case MOUSE_RESIZE_FRAME_S:
                            lockOffsY=e.getY()-rc.y-rc.height+1;
                            break;
                        case MOUSE_RESIZE_FRAME_NW:
                            lockOffsX=e.getX()-rc.x;
                            lockOffsY=e.getY()-rc.y;
                            break;
                        case MOUSE_RESIZE_FRAME_SE:
                            lockOffsX=e.getX()-rc.x-rc.width+1;
                            lockOffsY=e.getY()-rc.y-rc.height+1;
                            break;
                        case MOUSE_RESIZE_FRAME_NE:
                            lockOffsX=e.getX()-rc.x-rc.width+1;
                            lockOffsY=e.getY()-rc.y;
                            break;
                        case MOUSE_RESIZE_FRAME_SW:
                            lockOffsX=e.getX()-rc.x;
                            lockOffsY=e.getY()-rc.y-rc.height+1;
                            break;
                    }
                }
            break;
            case MODE_EDIT_SCALE:
                switch(mouseLockMode){
                    case MOUSE_FREE: // start a new line at a free place
                        // A press away from both ends starts a new line with both ends at the
                        // press point, then drags the second end.
                        getScreenCoords(e.getX(),e.getY(),imgLineP1);
                        System.arraycopy(imgLineP1,0,imgLineP2,0,2);
                        lockOffsX=lockOffsY=0;
                        resetImageLine();
                        lineLabel.repaint();
                        // the second end follows the mouse
                        mouseLockMode=MOUSE_DRAG_LINE_2;
                        cImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
                        break;
                    case MOUSE_DRAG_LINE_1:
                        lockOffsX=e.getX()-scrLine[0].x;
                        lockOffsY=e.getY()-scrLine[0].y;
                        break;
                    case MOUSE_DRAG_LINE_2:
                        lockOffsX=e.getX()-scrLine[1].x;
                        lockOffsY=e.getY()-scrLine[1].y;
                        break;
                }
                break;
            case MODE_PAINT:
            case MODE_ERASE:
                // Paint uses the foreground colour with the first button and the background colour
                // with any other; erase mode clears.
                mouseLockMode=editorMode==MODE_ERASE ? MOUSE_CLEAR_BRUSH : e.getButton()==MouseEvent.BUTTON1 ?
                    MOUSE_PAINT_BRUSH_FC : MOUSE_PAINT_BRUSH_BC;
                pDragFrom=screenToImage(e.getX(),e.getY(),true);
                // The press stamps once. Erasing is skipped when no overlay exists, since there is
                // nothing to clear.
                if(editorMode!=MODE_ERASE || overlayImage!=null)
                    lineOnImage(pDragFrom.x,pDragFrom.y,pDragFrom.x,pDragFrom.y,
                        mouseLockMode==MOUSE_PAINT_BRUSH_FC ? foreColor : backColor,mouseLockMode==MOUSE_CLEAR_BRUSH);
                drawLabel.repaint(); // update
                lockOffsX=lockOffsY=0;                
                break;
            case MODE_SCROLL:
                // A scroll drag records the starting scroll positions and the press point on
                // screen.
                pScrollValues=new Point(
                    cImage.jScrollPane.getHorizontalScrollBar().getValue(),
                    cImage.jScrollPane.getVerticalScrollBar().getValue()
                );
                pDragFrom=lpPointToScreen(e.getPoint());
                lockOffsY=lockOffsX=0;
                break;
        }
    }

    /**
     * Moves a horizontal edge to newY while row fixedY stays put; crossing fixedY flips to the
     * other edge's lock mode. With fixedY 50, newY 60 gives S with y 50 and height 11, and newY 40
     * gives N with y 40 and height 11; both rows are included.
     */
    private void processNSEvent(int newY,int fixedY,Rectangle frame){
        if(newY<=fixedY){
            mouseLockMode=MOUSE_RESIZE_FRAME_N;
            frame.setBounds(frame.x,newY,frame.width,fixedY-newY+1);
        }else{
            mouseLockMode=MOUSE_RESIZE_FRAME_S;
            frame.setBounds(frame.x,fixedY,frame.width,newY-fixedY+1);
        }
    }
    /**
     * Same as processNSEvent, for the left and right edges.
     */
    private void processWEEvent(int newX,int fixedX,Rectangle frame){
        if(newX<=fixedX){
            mouseLockMode=MOUSE_RESIZE_FRAME_W;
            frame.setBounds(newX,frame.y,fixedX-newX+1,frame.height);
        }else{
            mouseLockMode=MOUSE_RESIZE_FRAME_E;
            frame.setBounds(fixedX,frame.y,newX-fixedX+1,frame.height);
        }
    }
    /**
     * Corner drag with the opposite corner held in place; the lock mode follows the quadrant of
     * newX/newY relative to that corner.
     */
    private void processCornerEvent(int newX,int newY,int fixedX,int fixedY,Rectangle frame){
        if(newY<=fixedY){
            if(newX<=fixedX){
                mouseLockMode=MOUSE_RESIZE_FRAME_NW;
                frame.setBounds(newX,newY,fixedX-newX+1,fixedY-newY+1);
            }else{
                mouseLockMode=MOUSE_RESIZE_FRAME_NE;
                frame.setBounds(fixedX,newY,newX-fixedX+1,fixedY-newY+1);
            }
        }else{
            if(newX<=fixedX){
                mouseLockMode=MOUSE_RESIZE_FRAME_SW;
                frame.setBounds(newX,fixedY,fixedX-newX+1,newY-fixedY+1);
            }else{
                mouseLockMode=MOUSE_RESIZE_FRAME_SE;
                frame.setBounds(fixedX,fixedY,newX-fixedX+1,newY-fixedY+1);
            }
        }
    }
    void jLayeredPane_mouseDragged(MouseEvent e){
        // Mouse position minus the lock offset, in image pixels. It is clamped to the image only
        // for restricted frame editing and for the measuring line.
        Point newPos=screenToImage(
            e.getX()-lockOffsX,
            e.getY()-lockOffsY,
            // crop only in edit frame mode
            editorMode==MODE_EDIT_FRAME && jToggleButtonRestrictFrame.isSelected() ||
            // crop in scale mode in any case
            editorMode==MODE_EDIT_SCALE
        );
        // Saved so that a lock-mode flip by the resize helpers can be detected below, which needs
        // a new cursor.
        int lastMode=mouseLockMode;
        Rectangle frame=editorMode==MODE_EDIT_FRAME ? imageFrame : editorMode==MODE_TEXT ? textFrame : shapeFrame;
        switch(lastMode){
            case MOUSE_MOVE_FRAME:
                // reject movements over canvas borders
                if(editorMode==MODE_EDIT_FRAME && jToggleButtonRestrictFrame.isSelected()){
                    // With restriction on, the moved frame cannot pass the right and bottom edges;
                    // the left and top are held by the clamp in screenToImage.
                    frame.x=Math.min(newPos.x,cImage.imageWidth-frame.width);
                    frame.y=Math.min(newPos.y,cImage.imageHeight-frame.height);
                }else{
                    frame.x=newPos.x;
                    frame.y=newPos.y;
                }
                break;
            case MOUSE_DRAG_FRAME_FROM:
                int minX=Math.min(newPos.x,pDragFrom.x),
                    maxX=Math.max(newPos.x,pDragFrom.x),
                    minY=Math.min(newPos.y,pDragFrom.y),
                    maxY=Math.max(newPos.y,pDragFrom.y);
                // The new frame spans the anchor and the mouse pixel, both included; anchor 10 and
                // mouse 7 give x 7 and width 4.
                frame.setBounds(minX,minY,maxX-minX+1,maxY-minY+1);
                break;
            case MOUSE_RESIZE_FRAME_N:
                // The opposite edge stays put; dragging the top keeps the last row, y+height-1.
                processNSEvent(newPos.y,frame.y+frame.height-1,frame);
                break;
            case MOUSE_RESIZE_FRAME_S:
                processNSEvent(newPos.y,frame.y,frame);
                break;
            case MOUSE_RESIZE_FRAME_W:
                processWEEvent(newPos.x,frame.x+frame.width-1,frame);
                break;
            case MOUSE_RESIZE_FRAME_E:
                processWEEvent(newPos.x,frame.x,frame);
                break;
            case MOUSE_RESIZE_FRAME_NE:
                processCornerEvent(newPos.x,newPos.y,frame.x,frame.y+frame.height-1,frame);
                break;
            case MOUSE_RESIZE_FRAME_NW:
                processCornerEvent(newPos.x,newPos.y,frame.x+frame.width-1,frame.y+frame.height-1,frame);
                break;
            case MOUSE_RESIZE_FRAME_SE:
                processCornerEvent(newPos.x,newPos.y,frame.x,frame.y,frame);
                break;
            case MOUSE_RESIZE_FRAME_SW:
                processCornerEvent(newPos.x,newPos.y,frame.x+frame.width-1,frame.y,frame);
                break;
            case MOUSE_DRAG_LINE_1:
                // Line ends use float pixel centres and are clamped to the image.
                getScreenCoords(e.getX()-lockOffsX,e.getY()-lockOffsY,imgLineP1);
                break;
            case MOUSE_DRAG_LINE_2:
                getScreenCoords(e.getX()-lockOffsX,e.getY()-lockOffsY,imgLineP2);
                break;
            case MOUSE_SCROLL:
                Point pNew = lpPointToScreen(e.getPoint());
                // The view moves opposite to the mouse: dragging 30 pixels right scrolls 30 pixels
                // left from the values saved at the press.
                int dx=pDragFrom.x-pNew.x;
                int dy=pDragFrom.y-pNew.y;
                cImage.jScrollPane.getHorizontalScrollBar().setValue(pScrollValues.x+dx);
                cImage.jScrollPane.getVerticalScrollBar().setValue(pScrollValues.y+dy);
                break;
        }
        switch(editorMode){
            case MODE_EDIT_FRAME:
                resetFrame(imageFrame,frameLabel,jToggleButtonRestrictFrame.isSelected());
                cImage.jScrollPane.getHorizontalScrollBar().repaint();
                cImage.jScrollPane.getVerticalScrollBar().repaint();
                // Any drag in frame mode counts as an edit, so getEditorValue stores the frame.
                frameChanged=true;
                break;
            case MODE_EDIT_SCALE:
                resetImageLine();
                lineLabel.repaint();
                break;
            case MODE_PAINT:
            case MODE_ERASE:
                // Painting draws the segment from the last position to the current one; the anchor
                // then moves to the current position.
                if(editorMode==MODE_PAINT)  // draw line
                    switch(mouseLockMode){
                        case MOUSE_PAINT_BRUSH_FC:
                            lineOnImage(pDragFrom.x,pDragFrom.y,newPos.x,newPos.y,foreColor,false);
                            break;
                        case MOUSE_PAINT_BRUSH_BC:
                            lineOnImage(pDragFrom.x,pDragFrom.y,newPos.x,newPos.y,backColor,false);
                            break;
                    }
                else if(overlayImage!=null) // nothing to erase without an overlay
                    lineOnImage(pDragFrom.x,pDragFrom.y,newPos.x,newPos.y,null,true); // no color, just clear

                pDragFrom.x=newPos.x; pDragFrom.y=newPos.y;
                drawLabel.repaint();
                break;
            case MODE_TEXT:
                resetFrame(textFrame,textLabel,false);
                break;
            case MODE_SHAPE:
                resetFrame(shapeFrame,shapeLabel,false);
                break;
        }
        // The resize helpers may have flipped the lock mode, which needs a different cursor.
        if(lastMode!=mouseLockMode)
            cImage.jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
    }
    /**
     * Restarts the border animation and refreshes the hover state through mouseMoved.
     */
    void jLayeredPane_mouseReleased(MouseEvent e){
        switch(editorMode){
            case MODE_TEXT:
                // A click in text mode without a drag leaves an empty frame. It is replaced by one
                // five font sizes wide and one font size high at the click, with the size taken as
                // at least 8; size 12 gives 60x12.
                if(textFrame.getWidth()==0.0 && textFrame.getHeight()==0.0){
                    int fsize=Math.max(editorFontSize, 8);
                    textFrame.setSize(fsize*5, fsize);
                    resetFrame(textFrame,textLabel,false);
                }
            // Text mode falls through to restart the animation, as frame and shape modes do.
            case MODE_EDIT_FRAME:
            case MODE_SHAPE:
                frameTimer.start();
                break;
        }
        jLayeredPane_mouseMoved(e);
    }
}
