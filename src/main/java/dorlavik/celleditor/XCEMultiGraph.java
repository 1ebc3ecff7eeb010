/*
 * A Swing cell editor for a graph held as an XML string. setEditorValue parses the incoming value
 * into a MultiGraph and copies its fields into the toolbar and dialog controls; getEditorValue
 * serialises the graph back. Each control listener writes straight into the graph's public fields
 * and calls jLabel1_componentResized, which renders the graph into an image on the central label
 * and then redraws the bottom slider strip. Mouse handlers on the slider strip let the user drag
 * range boundaries, add or delete ranges from a popup menu and recolour a range. The owner must be
 * set before the first non-null value, and a null value closes the tool and colour dialogs.
 */
package dorlavik.celleditor;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorButton;
import com.dorlavik.component.CColorChooser;
import com.dorlavik.component.CColorDialog;
import com.dorlavik.component.CColorDialog2;
import com.dorlavik.graph.MultiGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements SCellEditor for the owner and CColorDialog2.ValueListener, so the shared colour popup
 * reports picks through colorChanged. The component uses a BorderLayout: the preview label sits in
 * the centre, the owner's toolbar goes in the north once the first value arrives, and the slider
 * strip goes in the south only while the graph asks for it.
 */
public class XCEMultiGraph extends JComponent
	implements SCellEditor, CColorDialog2.ValueListener {
  //--- контекст ресурсной строки
  private static ResourceBundle resBundle = 
    ResourceBundle.getBundle("com.dorlavik.graph.Graph");

  //----------------------------------------------------- Основные режимы
  private static final int MODE_BASE_PARAMS = 0;

  //----------------------------------------------------- Контекст списка цветов
  private static final int COLOR_BACK       = 0;
  /**
   * These indices serve both as the colorMode value set by onExpandColor and as the component id
   * handed to CColorDialog2, and colorChanged switches on them to pick which colour field to
   * update.
   */
  private static final int COLOR_AXIS       = 1;
  private static final int COLOR_AXIS_LEG   = 2;

  //----------------------------------------------------- Ограничения параметров графика
  private static final int GRAPH_FONT_MINVALUE        = 6;
  private static final int GRAPH_FONT_MAXVALUE        = 128;

  /**
   * The digit limits of 0..16 and the small-interval limits of 1..64 below fit within a byte. That
   * matters because the listeners on those spinners parse the value with Byte.parseByte.
   */
  private static final int GRAPH_XDIGITS_MINVALUE     = 0;
  private static final int GRAPH_XDIGITS_MAXVALUE     = 16;

  private static final int GRAPH_YDIGITS_MINVALUE     = 0;
  private static final int GRAPH_YDIGITS_MAXVALUE     = 16;

  private static final int GRAPH_XNSMALL_MINVALUE     = 1;
  private static final int GRAPH_XNSMALL_MAXVALUE     = 64;

  private static final int GRAPH_YNSMALL_MINVALUE     = 1;
  private static final int GRAPH_YNSMALL_MAXVALUE     = 64;

  private static final int GRAPH_LEFTGAP_MINVALUE     = 0;
  /**
   * The gap limits bound spinners whose listeners parse the value with Integer.parseInt into the
   * graph's leftGap, rightGap, topGap and bottomGap.
   */
  private static final int GRAPH_LEFTGAP_MAXVALUE     = 999;

  private static final int GRAPH_RIGHTGAP_MINVALUE    = 0;
  private static final int GRAPH_RIGHTGAP_MAXVALUE    = 999;

  private static final int GRAPH_TOPGAP_MINVALUE      = 0;
  private static final int GRAPH_TOPGAP_MAXVALUE      = 999;

  private static final int GRAPH_BOTTOMGAP_MINVALUE   = 0;
  private static final int GRAPH_BOTTOMGAP_MAXVALUE   = 999;


  //----------------------------------------------------- Текущие параметры графика

  //--- контекст попап-меню на ползунке
  private int                           popupMenuPos    = -1;

  //--- базовые режимы функционирования редактора
  private int                           paramMode        = -1;
  /**
   * Records which of the three colours the shared colour dialog is editing. onExpandColor sets it
   * before the dialog is shown and colorChanged dispatches on it, so while it is still -1 a colour
   * event changes no colour field.
   */
  private int                           colorMode        = -1;


  //--- parameters of the graphic grid
  private boolean                       fillBackground  = false;
  private int                           paramHistCount  = 20;
  /**
   * These defaults are declared above the spinner fields because Java runs field initialisers in
   * textual order, so the SpinnerNumberModels created further down read these values as their
   * starting values. setEditorValue later overwrites the digit, interval and gap fields from the
   * parsed graph.
   */
  private int                           paramYDigits    = 0;
  private int                           paramXDigits    = 0;
  private int                           paramYNSmall    = 1;
  private int                           paramXNSmall    = 1;
  private int                           paramLeftGap    = 30;
  private int                           paramRightGap   = 10;
  private int                           paramTopGap     = 10;
  private int                           paramBottomGap  = 30;
  /**
   * The range and step fields start the text fields in jbInit, for example "1.0" for the maximums.
   * After that they are written only by the input verifiers, not by setEditorValue.
   */
  private double                        paramXMin       = 0.0;
  private double                        paramYMax       = 1.0;
  private double                        paramYMin       = 0.0;
  private double                        paramXMax       = 1.0;
  private double                        paramYStep      = 0.0;
  private double                        paramXStep      = 0.0;

  /**
   * Packed RGB ints as produced by Color.getRGB. They stay 0 until setEditorValue runs, so the
   * colour buttons built below start black. A background cleared in colorChanged leaves -1, which
   * new Color in onExpandColor shows as white.
   */
  private int                           colorBack       ;
  private int                           colorAxis       ;
  private int                           colorAxisLeg    ;

  /**
   * Used only as the starting value of the font-size spinner; the graph's own size is taken from
   * the parsed value.
   */
  private int                           fontSize        = 10;

  /**
   * Must be set through setEditorOwner before the first non-null setEditorValue and before
   * setControlMode, since both call owner methods directly.
   */
  SCellEditorOwner owner;
  //--- собственно графическая сущность
  private MultiGraph                      graph;
  /**
   * The last value that did not parse; getEditorValue gives it back unchanged while graph is null.
   */
  private Object                          unparsedValue;

  /**
   * Makes setEditorValue build and attach the toolbar exactly once, on the first non-null value.
   */
  private boolean                       setValueFirstCall  = true;
  /**
   * Replaced by the owner's toolbar on the first value; setControlMode validates and repaints
   * whichever toolbar is current.
   */
  private JToolBar                      editorToolBar = new JToolBar();
  /**
   * Non-null only while the floating parameter dialog exists. Both the close handler and a null
   * setEditorValue set it back to null, so the next press of the base-parameter button creates the
   * dialog again.
   */
  private JDialog                       editorDialog;
  /**
   * Default dialog size used to place it from the owner frame's size. For a 1024x768 frame the
   * default location is (724, 438). A frame of 300 pixels or less in width, or 330 or less in
   * height, is treated as exactly 300x330, which gives (0, 0).
   */
  private static final int              ED_WIDTH      = 300;
  private static final int              ED_HEIGHT     = 330;


  //******************************************************************************************
  //*
  //*                              Методы интерфейса SCellEditor
  //*
  //******************************************************************************************
  //------------------------------------------------------------------ Хозяин редактора
  public void       setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }
  //------------------------------------------------------------------ getMinimumSize
  public Dimension  getMinimumSize()
  {
    // Reports a fixed 64x64 minimum, whatever the graph or toolbar contains.
    return new Dimension(64, 64);
  }
  //------------------------------------------------------------------ setEditorValue
  public void      setEditorValue(Object value)
  {
    // A null value ends editing. The dialog location is written into the owner's editor element,
    // and the parameter, colour and slider-colour dialogs are hidden and disposed. The parsed
    // graph itself is kept.
    if(value == null)
    {
      if(editorDialog != null)
      {
        // The location is saved before dispose so that setControlMode can restore it from the
        // "tool-dialog-location" attribute when the dialog is next opened.
        if(owner != null)
          XmlTools.setPointAttr(owner.getEditorElement(), "tool-dialog-location", editorDialog.getLocation());
        // Emptying the content pane detaches jPanelControls, so the same panel can be placed in
        // the dialog that setControlMode builds next time.
        editorDialog.getContentPane().removeAll();
        editorDialog.setVisible(false);
        editorDialog.dispose();
        editorDialog = null;
        remove(jLabelSlider);
      }
      if(colorDialog != null)
      {
        colorDialog.getContentPane().removeAll();
        colorDialog.setVisible(false);
        colorDialog.dispose();
        colorDialog = null;
      }
      if(sliderColorDialog != null)
      {
        sliderColorDialog.getContentPane().removeAll();
        sliderColorDialog.setVisible(false);
        sliderColorDialog.dispose();
        sliderColorDialog = null;
      }
    }
    else
    {
      // The first non-null value builds the toolbar from the owner, which is why setEditorOwner
      // has to come first.
      if(setValueFirstCall)
      {
        setValueFirstCall = false;

        //---------------------------------- Строка инструментов
        editorToolBar = owner.newEditorToolBar();
        editorToolBar.setFloatable(false);
        editorToolBar.add(jButtonBaseParam);
        editorToolBar.add(new JToolBar.Separator());
        editorToolBar.add(jComboBoxFonts);
        editorToolBar.add(jSpinnerFontSize);
        editorToolBar.add(jToggleButtonFBold);
        editorToolBar.add(jToggleButtonFItalic);
        editorToolBar.add(new JToolBar.Separator());
        editorToolBar.add(buttonBackColor);
        editorToolBar.add(buttonAxisColor);
        editorToolBar.add(buttonAxisLegColor);

        // The owner's toolbar is placed in this component's north, above the preview label.
        add(editorToolBar, BorderLayout.NORTH);
      }
      try
      {
        // Concatenating with "" turns any value object into its string form, and the MultiGraph
        // constructor parses it. An exception jumps to the catch and skips all of the control
        // updates below.
        graph = new MultiGraph("" + value);

        // The text fields show the graph's range as Java's double text, for example "0.0". The
        // verifiers only read them back when focus leaves a field.
        jTextFieldXMin.setText("" + graph.xMin);
        jTextFieldXMax.setText("" + graph.xMax);
        jTextFieldYMin.setText("" + graph.yMin);
        jTextFieldYMax.setText("" + graph.yMax);
        
        jTextFieldXHeader.setText("" + graph.aXHeader);
        jTextFieldYHeader.setText("" + graph.aYHeader);
        
        jTextFieldXStep.setText("" + graph.aXStep);
        jTextFieldYStep.setText("" + graph.aYStep);

        paramXDigits = graph.aXDigits;
        // When the new number differs from the spinner's current one, setValue fires that
        // spinner's change listener. The listener writes the same number back into the graph and
        // repaints, which leaves the graph unchanged.
        jSpinnerXDigits.setValue(new Integer(paramXDigits));

        paramYDigits = graph.aYDigits;
        jSpinnerYDigits.setValue(new Integer(paramYDigits));

        paramXNSmall = graph.aXNSmall;
        jSpinnerXNSmall.setValue(new Integer(paramXNSmall));

        paramYNSmall = graph.aYNSmall;
        jSpinnerYNSmall.setValue(new Integer(paramYNSmall));

        paramLeftGap = graph.leftGap;
        jSpinnerLeftGap.setValue(new Integer(paramLeftGap));

        paramRightGap = graph.rightGap;
        jSpinnerRightGap.setValue(new Integer(paramRightGap));

        paramTopGap = graph.topGap;
        jSpinnerTopGap.setValue(new Integer(paramTopGap));

        paramBottomGap = graph.bottomGap;
        jSpinnerBottomGap.setValue(new Integer(paramBottomGap));

        // The real fill flag is kept here and not only in the graph, because the preview forces
        // the graph to fill; getEditorValue restores this value before saving.
        fillBackground   = graph.fillBackGround;

        colorBack        = graph.backColor;
        // new Color(int) uses only the red, green and blue bits, so the button always shows an
        // opaque colour even if the stored int carries alpha.
        buttonBackColor.setColor(new Color(colorBack));

        colorAxis        = graph.axisColor;
        buttonAxisColor.setColor(new Color(colorAxis));

        colorAxisLeg     = graph.axisLegColor;
        buttonAxisLegColor.setColor(new Color(colorAxisLeg));

        // A non-editable JComboBox ignores an item it does not contain, so a font missing on this
        // system leaves the old selection showing while graph.fontName keeps the parsed name. A
        // matching item fires the SELECTED listener, which writes the same name back.
        jComboBoxFonts.setSelectedItem("" + graph.fontName);
        jSpinnerFontSize.setValue(new Integer(graph.fontSize));

        // fontStyle is a bit set. A style of 3 (BOLD | ITALIC) selects both toggles, and 0 selects
        // neither.
        jToggleButtonFBold.setSelected((graph.fontStyle & Font.BOLD) != 0);
        jToggleButtonFItalic.setSelected((graph.fontStyle & Font.ITALIC) != 0);
        
        // The strip is added to the south only when the graph draws a bottom slider. Otherwise it
        // is removed, so a strip from a previous value does not linger.
        if(graph.drawBottomSlider == true)
          add(jLabelSlider, BorderLayout.SOUTH);
        else
          remove(jLabelSlider);
      } 
      catch(Exception ex)
      {
        // If parsing fails, graph is cleared and the value kept as it is; every control after the
        // failing step keeps its old contents.
        ex.printStackTrace();
        graph = null;
        unparsedValue = value;
      }      
    }

    // Both branches end with a repaint. It does nothing when parsing failed (graph is null) or
    // when the label has not been laid out yet.
    jLabel1_componentResized(null);
  }
  //------------------------------------------------------------------ getEditorValue
  public Object   getEditorValue()
  {
    // The preview in jLabel1_componentResized forces the graph to fill its background, and to use
    // white when fillBackground is false. These two calls put back the real fill flag and
    // background colour before serialising, so the saved XML never carries the preview-only
    // values. A value that did not parse is given back as it was.
    if(graph == null)
      return unparsedValue;
    // graph.setFillBackGround and graph.setBackColor put back what jLabel1_componentResized
    // overrode, then toXmlString produces the string the owner stores.
    graph.setFillBackGround(fillBackground);
    graph.setBackColor(colorBack);
    return graph.toXmlString();
  }
  //*------------------------------------------------------------------ colorChanged
  public void colorChanged(int componentId, Color color)
  {
    // A null colour means the dialog chose no colour and is stored as -1. Otherwise the packed
    // ARGB int is used; for example, opaque red gives -65536.
    int i = -1;
    if(color != null)
      i = color.getRGB();

    switch(colorMode)
    {
      // A null background only turns fillBackground off and leaves the button and the graph's back
      // colour as they were. A real colour turns filling on and updates both.
      case COLOR_BACK:
        colorBack = i;
        if(color == null)
          fillBackground = false;
        else
        {
          fillBackground = true;
          buttonBackColor.setColor(color);
          graph.setBackColor(i);
        }
        break;

      case COLOR_AXIS:
        colorAxis = i;
        buttonAxisColor.setColor(color);
        graph.setAxisColor(i);
        break;

      case COLOR_AXIS_LEG:
        colorAxisLeg = i;
        buttonAxisLegColor.setColor(color);
        graph.setAxisLegColor(i);
        break;
    }
    jLabel1_componentResized(null);
  }
  //------------------------------------------------------------------ requestEditorFocus
  public void requestEditorFocus()
  {
  }

  //******************************************************************************************
  //*
  //*                                      Компоненты формы
  //*
  //******************************************************************************************
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * The central preview. The graph is drawn into an image set as this label's icon, and its resize
   * listener triggers the redraw.
   */
  JLabel jLabel1 = new JLabel();
  Border border1;
  BorderLayout borderLayout2 = new BorderLayout();
  Border border2;
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  Border border3;
  JPanel jPanel3 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JLabel jLabel2 = new JLabel();
  JTextField jTextFieldYMax = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jTextFieldYMin = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField jTextFieldXMax = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField jTextFieldXMin = new JTextField();
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel jPanel5 = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  Border border4;
  TitledBorder titledBorder1;
  JLabel jLabel6 = new JLabel();
  JTextField jTextFieldYHeader = new JTextField();
  JLabel jLabel7 = new JLabel();
  JTextField jTextFieldXHeader = new JTextField();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel jPanel9 = new JPanel();
  Border border5;
  TitledBorder titledBorder2;
  JPanel jPanel10 = new JPanel();
  BorderLayout borderLayout9 = new BorderLayout();
  GridLayout gridLayout4 = new GridLayout();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  JTextField jTextFieldYStep = new JTextField();
  JLabel jLabel10 = new JLabel();
  JLabel jLabel11 = new JLabel();
  JTextField jTextFieldXStep = new JTextField();

  JPanel jPanel11 = new JPanel();
  BorderLayout borderLayout8 = new BorderLayout();
  JLabel jLabel12 = new JLabel();
  JPanel jPanel12 = new JPanel();
  GridLayout gridLayout5 = new GridLayout();
  JLabel jLabel13 = new JLabel();
  JLabel jLabel14 = new JLabel();
  Border border6;
  /**
   * Holds the scrollable parameter panels. setControlMode swaps it into jPanelControls, which
   * lives in the floating dialog and not in this component.
   */
  JPanel jPanelControls1 = new JPanel();
  BorderLayout borderLayout14 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel17 = new JPanel();
  BorderLayout borderLayout15 = new BorderLayout();
  JPanel jPanel18 = new JPanel();
  BorderLayout borderLayout16 = new BorderLayout();
  Border border7;
  TitledBorder titledBorder3;
  
  JPanel jPanel19 = new JPanel();
  GridLayout gridLayout6 = new GridLayout();
  JLabel jLabel15 = new JLabel();
  JLabel jLabel16 = new JLabel();
  JLabel jLabel17 = new JLabel();
  JLabel jLabel18 = new JLabel();
  GridLayout gridLayout7 = new GridLayout();
  /**
   * Toolbar button that opens the floating parameter dialog through setControlMode.
   */
  JButton jButtonBaseParam = new JButton();
  JPanel jPanelControls = new JPanel();
  Border border8;
  Border border9;
  Border border10;
  Border border11;
  Border border12;
  BorderLayout borderLayout32 = new BorderLayout();
  BorderLayout borderLayout34 = new BorderLayout();
  BorderLayout borderLayout37 = new BorderLayout();
  BorderLayout borderLayout36 = new BorderLayout();
  BorderLayout borderLayout35 = new BorderLayout();
  JComboBox jComboBoxFonts = new JComboBox();
  BorderLayout borderLayout38 = new BorderLayout();
  /**
   * The spinner models start from the field defaults declared above and are bounded by the GRAPH_*
   * limits.
   */
  JSpinner jSpinnerFontSize = new JSpinner(new SpinnerNumberModel(fontSize, GRAPH_FONT_MINVALUE, GRAPH_FONT_MAXVALUE, 1));
  JSpinner jSpinnerXDigits = new JSpinner(new SpinnerNumberModel(paramXDigits, GRAPH_XDIGITS_MINVALUE, GRAPH_XDIGITS_MAXVALUE, 1));
  JSpinner jSpinnerYDigits = new JSpinner(new SpinnerNumberModel(paramYDigits, GRAPH_YDIGITS_MINVALUE, GRAPH_YDIGITS_MAXVALUE, 1));
  JSpinner jSpinnerXNSmall = new JSpinner(new SpinnerNumberModel(paramXNSmall, GRAPH_XNSMALL_MINVALUE, GRAPH_XNSMALL_MAXVALUE, 1));
  JSpinner jSpinnerYNSmall = new JSpinner(new SpinnerNumberModel(paramYNSmall, GRAPH_YNSMALL_MINVALUE, GRAPH_YNSMALL_MAXVALUE, 1));
  JSpinner jSpinnerLeftGap = new JSpinner(new SpinnerNumberModel(paramLeftGap, GRAPH_LEFTGAP_MINVALUE, GRAPH_LEFTGAP_MAXVALUE, 1));
  JSpinner jSpinnerRightGap = new JSpinner(new SpinnerNumberModel(paramRightGap, GRAPH_RIGHTGAP_MINVALUE, GRAPH_RIGHTGAP_MAXVALUE, 1));
  JSpinner jSpinnerTopGap = new JSpinner(new SpinnerNumberModel(paramTopGap, GRAPH_TOPGAP_MINVALUE, GRAPH_TOPGAP_MAXVALUE, 1));
  JSpinner jSpinnerBottomGap = new JSpinner(new SpinnerNumberModel(paramBottomGap, GRAPH_BOTTOMGAP_MINVALUE, GRAPH_BOTTOMGAP_MAXVALUE, 1));
  JToggleButton jToggleButtonFBold = new JToggleButton();
  BorderLayout borderLayout39 = new BorderLayout();
  BorderLayout borderLayout40 = new BorderLayout();
  JToggleButton jToggleButtonFItalic = new JToggleButton();
  /**
   * Created with the still-zero colour fields, so all three colour buttons start black until the
   * first value arrives.
   */
  CColorButton buttonBackColor = new CColorButton(new Color(colorBack));
  CColorButton buttonAxisColor = new CColorButton(new Color(colorAxis));
  CColorButton buttonAxisLegColor = new CColorButton(new Color(colorAxisLeg));
  //------------------------------------------------------------------ Диалог выбора цвета
  CColorDialog2 colorDialog;

  //------------------------------------------------------------------ Ползунок картинки

  JLabel jLabelSlider = new JLabel();
  /**
   * Non-null while the slider range colour dialog exists. Its window-closing handler and a null
   * setEditorValue reset it, so the next double click creates a fresh dialog.
   */
  CColorDialog sliderColorDialog;
  /**
   * The range whose colour the slider colour dialog edits. The dialog's listener reads this field
   * instead of a captured index, so reopening the dialog on another range redirects the existing
   * listener.
   */
  private int sliderColorIndex = -1;
  /**
   * The preview image is sized to the label's bounds, so every resize renders it again at the new
   * size.
   */
  ComponentAdapter onResizeGraph = new ComponentAdapter() {
    public void componentResized(ComponentEvent e) {
      jLabel1_componentResized(e);
    }
  };
  /**
   * Shown on a right click over a slider range. popupMenuPos records which range it refers to.
   */
  JPopupMenu jPopupMenu1 = new JPopupMenu();
  BorderLayout borderLayout6 = new BorderLayout();
  JMenuItem jMenuItem1 = new JMenuItem();
  JMenuItem jMenuItem2 = new JMenuItem();

  public XCEMultiGraph() {
    try {
      // The layout and listeners are built first, then the font list is filled.
      jbInit();
          
      //---------------------------------------------- Получение списка шрифтов в системе и заполнение combobox)
      String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      // Fonts are added before the item listener is registered. Adding the first item to an empty
      // combo box selects it and fires a SELECTED event, and at that point graph does not exist
      // yet.
      for(int i = 0; i < fontList.length; i++)
        jComboBoxFonts.addItem(fontList[i]);

      jComboBoxFonts.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // The DESELECTED event of the same change is ignored, so the
          // graph is updated and redrawn once per new font.
          if(e.getStateChange() == ItemEvent.SELECTED)
          {
            graph.fontName = "" + jComboBoxFonts.getSelectedItem();
            jLabel1_componentResized(null);
          }
        }
      });
      
      //---------------------------------------------- Восстановление размеров полей
      jComboBoxFonts.setMaximumSize(jComboBoxFonts.getPreferredSize());
      jComboBoxFonts.setMinimumSize(jComboBoxFonts.getPreferredSize());
      jSpinnerFontSize.setMaximumSize(jSpinnerFontSize.getPreferredSize());
      jSpinnerFontSize.setMinimumSize(jSpinnerFontSize.getPreferredSize());
      buttonBackColor.setMaximumSize(buttonBackColor.getPreferredSize());
      buttonBackColor.setMinimumSize(buttonBackColor.getPreferredSize());
      buttonAxisColor.setMaximumSize(buttonAxisColor.getPreferredSize());
      buttonAxisColor.setMinimumSize(buttonAxisColor.getPreferredSize());
      buttonAxisLegColor.setMaximumSize(buttonAxisLegColor.getPreferredSize());
      buttonAxisLegColor.setMinimumSize(buttonAxisLegColor.getPreferredSize());
    }
    catch(Exception e) {
      // Any failure during construction is only printed, and the component keeps whatever parts
      // were built before it.
      e.printStackTrace();
    }
  }
  /**
   * Builds every widget and listener: the preview in the centre, the nested parameter panels under
   * jPanelControls1, the slider strip handlers, the popup menu and the text-field verifiers. Most
   * listeners write into graph when they fire, so they rely on setEditorValue having parsed a
   * value first.
   */
  private void jbInit() throws Exception {
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
    border7 = BorderFactory.createEmptyBorder();
    
    titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resBundle.getString("otstup"));

    border8 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    border9 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    border10 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    border11 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    border12 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    setLayout(borderLayout1);
    jLabel1.setBorder(border1);
    jLabel1.setOpaque(true);
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    // Hooks the resize listener to the preview label, not to the whole component, because the
    // image has to match the label's own bounds.
    jLabel1.addComponentListener(onResizeGraph);
    jPanelControls1.setLayout(borderLayout14);
    jPanel17.setLayout(borderLayout15);
    jPanel18.setLayout(borderLayout16);
    jPanel18.setBorder(titledBorder3);
    jPanel19.setLayout(gridLayout6);
    gridLayout6.setColumns(2);
    gridLayout6.setRows(2);
    jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel15.setText(resBundle.getString("left") + ": ");
    jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel16.setText(resBundle.getString("bottom") + ": ");
    jLabel17.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel17.setText(resBundle.getString("top") + ": ");
    jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel18.setText(resBundle.getString("right") + ": ");
    jButtonBaseParam.setPreferredSize(new Dimension(25, 25));
    jButtonBaseParam.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
        {
        setControlMode(MODE_BASE_PARAMS);
        }
      });
    jPanelControls.setLayout(borderLayout32);
    jToggleButtonFBold.setPreferredSize(new Dimension(25, 25));
    jToggleButtonFBold.setIcon(new ImageIcon(XCEMultiGraph.class.getResource("/dorlavik/images/textBold.png")));
    jToggleButtonFBold.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
          // OR sets the flag and AND with its complement clears it. For example, style 3 with bold
          // cleared gives 3 & ~1 = 2, which is italic only.
          if(jToggleButtonFBold.isSelected())
            {
            graph.fontStyle |= Font.BOLD ;
            }
          else
            {
            graph.fontStyle &= ~Font.BOLD;
            }
            jLabel1_componentResized(null);
          }
      });

    jToggleButtonFItalic.setPreferredSize(new Dimension(25, 25));
    jToggleButtonFItalic.setIcon(new ImageIcon(XCEMultiGraph.class.getResource("/dorlavik/images/textItalic.png")));
    jToggleButtonFItalic.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
          if(jToggleButtonFItalic.isSelected())
            {
            graph.fontStyle |= Font.ITALIC ;
            }
          else
            {
            graph.fontStyle &= ~Font.ITALIC;
            }
            jLabel1_componentResized(null);
          }
      });
    jSpinnerFontSize.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e)
        {
        try
          {
          // The spinner value is parsed through its string form. A parse failure is silently
          // ignored, but the preview is still redrawn.
          graph.fontSize = Integer.parseInt("" + jSpinnerFontSize.getValue());
          }
        catch(Exception ex)
          {
          }
        jLabel1_componentResized(null);
        }
      });
    
    // The strip's height is the slider line height, plus the finger size, plus the slider font
    // size, plus a 15 pixel margin. A width of -1 is left to the south slot of the BorderLayout,
    // which stretches the strip across.
    Dimension jLabelSliderDimension = new Dimension(-1, MultiGraph.GRAPH_LINE_SLIDER_HEIGHT + MultiGraph.GRAPH_FINGER_SLIDER_SIZE + MultiGraph.GRAPH_SLIDER_FONT.getSize() + 15);
    jLabelSlider.setPreferredSize(jLabelSliderDimension);
    jLabelSlider.setHorizontalAlignment(SwingConstants.CENTER);
    jLabelSlider.setMinimumSize(jLabelSliderDimension);
    jLabelSlider.setOpaque(true);
    jLabelSlider.setBorder(border1);
    jLabelSlider.setMaximumSize(jLabelSliderDimension);
    jLabelSlider.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {

        // Clicks are ignored until a graph with slider ranges exists.
        if((graph == null) || (graph.sliderDiaps == null))
          return;

        // s2wx maps a screen x to a graph x. The points 4 pixels either side form the hit window
        // for boundaries: a click at x = 100 grabs any boundary between s2wx(96) and s2wx(104).
        double x = graph.s2wx(e.getX());
        double minX = graph.s2wx(e.getX() - 4);
        double maxX = graph.s2wx(e.getX() + 4);
        int y = e.getY();
        // A right click counts only inside the colour band, from bottomSliderLine minus
        // GRAPH_LINE_SLIDER_HEIGHT down to bottomSliderLine, and only within the outermost
        // boundaries.
        if(SwingUtilities.isRightMouseButton(e))
        {
          if((y > graph.bottomSliderLine) || (y < graph.bottomSliderLine - MultiGraph.GRAPH_LINE_SLIDER_HEIGHT))
            return;
          if(graph.sliderDiaps == null)
            return;
          if((x < graph.sliderDiaps[0]) || (x > graph.sliderDiaps[graph.sliderDiaps.length - 1]))
            return;

          // Finds the range that contains x. With boundaries [0, 2, 5] and x = 3, i = 2 matches
          // and popupMenuPos becomes 1. The comparisons are strict, so a click exactly on a
          // boundary selects nothing and no menu appears.
          popupMenuPos = -1;
          for(int i = 1; i < graph.sliderDiaps.length; i++)
            if((x > graph.sliderDiaps[i - 1]) && (x < graph.sliderDiaps[i]))
              popupMenuPos = i - 1;
          if(popupMenuPos != -1)
            jPopupMenu1.show(jLabelSlider, e.getX(), e.getY());
          return;
        }
        // A single click grabs a boundary for dragging, and a double click recolours a range.
        switch(e.getClickCount())
      {
          case 1:
            // Boundaries are grabbed only in the 6 pixel band just below the slider line. If
            // several boundaries fall inside the hit window, the last one in the array wins,
            // because the loop does not stop.
            if((y < graph.bottomSliderLine) || (y > graph.bottomSliderLine + 6))
              break;
            for(int i = 0; i < graph.sliderDiaps.length; i++)
              if((maxX > graph.sliderDiaps[i]) && (minX < graph.sliderDiaps[i]))
              {
                graph.curSliderDiap = i;
                jLabelSlider_repaint();
              }
            break;
        
          case 2:
            // A double click must land in the colour band above the line, and the graph must carry
            // range colours.
            if((y > graph.bottomSliderLine) || (y < graph.bottomSliderLine - MultiGraph.GRAPH_LINE_SLIDER_HEIGHT))
              break;
            if(graph.sliderColors == null)
              break;

            for(int i = 1; i < graph.sliderDiaps.length; i++)
              if((x > graph.sliderDiaps[i - 1]) && (x < graph.sliderDiaps[i]))
              {
                final int index = i - 1; 
                // The index is stored in the field because the listener created only once reads it
                // on every later pick.
                sliderColorIndex = index;
                if(sliderColorDialog == null)
                {
                  // The dialog starts with the range's current colour. Each pick writes the packed
                  // RGB straight into graph.sliderColors and redraws the strip, so the graph
                  // changes while the user is still choosing.
                  sliderColorDialog = new CColorDialog(
                    null,
                    true,
                    false,
                    new CColor(new Color(graph.sliderColors[index])),
                    -1,
                    0f);
                  sliderColorDialog.colorChooser.addValueListener(new CColorChooser.ValueListener() {
                    public void colorChanged(int componentId, CColor value) {
                      graph.sliderColors[sliderColorIndex] = value.getRGBColor().getRGB();
                      jLabelSlider_repaint();
                    }
                    public void colorChangeFinished(int componentId) {
                    }
                  });
                  
                  // The close handler clears the field so the next double click creates the dialog
                  // again instead of reusing a closed one.
                  sliderColorDialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                      sliderColorDialog = null;
                    }
                  });
                  
                  sliderColorDialog.pack();
                  sliderColorDialog.setVisible(true);
                }
                else
                {
                  // An existing dialog is reused: sliderColorIndex, set above, redirects it, and
                  // it is seeded with the new range's colour and shown again if hidden.
                  sliderColorDialog.colorChooser.setColor(new CColor(new Color(graph.sliderColors[index])));
                  if(!sliderColorDialog.isVisible())
                    sliderColorDialog.setVisible(true);
                }
                // Stops after the first matching range, so only one range is retargeted.
                break;
              }
            break;
      }
    } 
      public void mouseReleased(MouseEvent e) {
        if(graph == null)
          return;

        // -1 marks that no boundary is being dragged, which makes later mouseDragged events do
        // nothing.
        graph.curSliderDiap = -1;
        jLabelSlider_repaint();
      }
    });
    jLabelSlider.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
      }
      public void mouseDragged(MouseEvent e) {
        // Dragging only moves the boundary grabbed by the last single click.
        if((graph == null) || (graph.curSliderDiap == -1) || (graph.sliderDiaps == null))
          return;
        int index = graph.curSliderDiap;
        if(index >= graph.sliderDiaps.length)
          return;
        // A boundary cannot come within 2 pixels of its neighbours, which keeps sliderDiaps in
        // ascending order. With neighbours at screen x 50 and 120, it can move from 52 to 118.
        if((index > 0) && (e.getX() < graph.w2sx(graph.sliderDiaps[index - 1]) + 2))
          return;
        if((index < graph.sliderDiaps.length - 1) && (e.getX() > graph.w2sx(graph.sliderDiaps[index + 1]) - 2))
          return;
        // The new position is stored in graph coordinates, so it stays correct when the preview is
        // resized.
        graph.sliderDiaps[index] = graph.s2wx(e.getX());
        jLabelSlider_repaint();
      }
    });
    // Adds a range at the position picked by the right click. popupMenuPos is then reset, so the
    // item does nothing until another right click lands on a range.
    jMenuItem1.setText(resBundle.getString("add_diapason"));
    jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if((graph == null) || (popupMenuPos == -1))
          return;

          graph.addSliderDiap(popupMenuPos);
          jLabelSlider_repaint();
          popupMenuPos = -1;
      }
    });
    // Deletes the range under the right click, and resets popupMenuPos in the same way as the add
    // item.
    jMenuItem2.setText(resBundle.getString("delete_diapason"));
    jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if((graph == null) || (popupMenuPos == -1))
          return;

          graph.deleteSliderDiap(popupMenuPos);
          jLabelSlider_repaint();
          popupMenuPos = -1;
      }
    });
    // The preview fills the centre; the toolbar and slider strip are added around it later by
    // setEditorValue.
    this.add(jLabel1, BorderLayout.CENTER);
    jPanel1.setLayout(borderLayout3);
    border2 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    border3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resBundle.getString("visual_diapason"));
    border4 = BorderFactory.createEmptyBorder();
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resBundle.getString("podpisi"));
    border5 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resBundle.getString("param_razmetki"));
    border6 = BorderFactory.createEmptyBorder(5, 0, 0, 0);
    jPanel2.setLayout(borderLayout4);
    jPanel2.setBorder(border3);
    jPanel3.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    gridLayout1.setRows(2);
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText(resBundle.getString("x_min") + ": ");
    // The range fields start from the default doubles, for example "1.0" and "0.0". setEditorValue
    // replaces them with the parsed graph's values.
    jTextFieldYMax.setText("" + paramYMax);
    jTextFieldYMax.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText(resBundle.getString("y_max") + ": ");
    jTextFieldYMin.setText("" + paramYMin);
    jTextFieldYMin.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldXMax.setText("" + paramXMax);
    jTextFieldXMax.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText(resBundle.getString("x_max") + ": ");
    jTextFieldXMin.setText("" + paramXMin);
    jTextFieldXMin.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText(resBundle.getString("y_min") + ": ");
    jPanel4.setLayout(borderLayout5);
    jPanel5.setLayout(gridLayout2);
    gridLayout2.setRows(2);
    jPanel5.setBorder(titledBorder1);
    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText(resBundle.getString("axis_y") + ": ");
    // The axis header fields start as "y" and "x" until a value is loaded.
    jTextFieldYHeader.setText("y");
    jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel7.setText(resBundle.getString("axis_x") + ": ");
    jTextFieldXHeader.setText("x");
    jPanel8.setLayout(borderLayout7);
    jPanel9.setBorder(titledBorder2);
    jPanel9.setLayout(borderLayout9);
    jPanel10.setLayout(gridLayout4);
    gridLayout4.setColumns(2);
    gridLayout4.setRows(2);
    jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel8.setText(resBundle.getString("step_x") + ": ");
    jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel9.setText(resBundle.getString("y_digits") + ": ");
    jTextFieldYStep.setText("" + paramYStep);
    jTextFieldYStep.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel10.setText(resBundle.getString("step_y") + ": ");
    jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel11.setText(resBundle.getString("x_digits") + ": ");
    jTextFieldXStep.setText("" + paramXStep);
    jTextFieldXStep.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanel11.setLayout(borderLayout8);
    jLabel12.setText(resBundle.getString("intervals"));
    jPanel12.setLayout(gridLayout5);
    gridLayout5.setColumns(2);
    jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel13.setText(resBundle.getString("x_n_small") + ": ");
    jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel14.setText(resBundle.getString("y_n_small") + ": ");
    jPanel11.setBorder(border6);
    jPanel3.add(jLabel2, null);
    jPanel3.add(jTextFieldXMin, null);
    jPanel3.add(jLabel5, null);
    jPanel3.add(jTextFieldXMax, null);
    jPanel3.add(jLabel4, null);
    jPanel3.add(jTextFieldYMin, null);
    jPanel3.add(jLabel3, null);
    jPanel3.add(jTextFieldYMax, null);
    jPanel2.add(jPanel3, BorderLayout.CENTER);
    jPanel1.add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(jPanel5, BorderLayout.NORTH);
    jPanel5.add(jLabel7, null);
    jPanel5.add(jTextFieldXHeader, null);
    jPanel5.add(jLabel6, null);
    jPanel5.add(jTextFieldYHeader, null);
    jPanel4.add(jPanel8, BorderLayout.CENTER);
    jPanel8.add(jPanel9, BorderLayout.NORTH);
    jPanel9.add(jPanel10, BorderLayout.CENTER);
    jPanel10.add(jLabel8, null);
    jPanel10.add(jTextFieldXStep, null);
    jPanel10.add(jLabel11, null);
    jPanel10.add(jSpinnerXDigits, null);
    // The digit count is parsed to a byte; the spinner's limit of 16 keeps it in byte range.
    // Failures are swallowed, and the preview is redrawn either way.
    jSpinnerXDigits.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        try
        {
          graph.aXDigits = Byte.parseByte("" + jSpinnerXDigits.getValue());
        }
        catch(Exception ex)
        {
        }
        jLabel1_componentResized(null);
      }
    });
    jPanel10.add(jLabel10, null);
    jPanel10.add(jTextFieldYStep, null);
    jPanel10.add(jLabel9, null);
    jPanel10.add(jSpinnerYDigits, null);
    jSpinnerYDigits.addChangeListener(new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
        try
          {
          graph.aYDigits = Byte.parseByte("" + jSpinnerYDigits.getValue());
          }
          catch(Exception ex)
          {
          }
        jLabel1_componentResized(null);
        }
      });
    jPanel9.add(jPanel11, BorderLayout.SOUTH);
    jPanel11.add(jLabel12, BorderLayout.WEST);
    jPanel11.add(jPanel12, BorderLayout.SOUTH);
    jPanel12.add(jLabel13, null);
    jPanel12.add(jSpinnerXNSmall, null);
    // Small-interval counts follow the same byte parsing as the digit spinners, and the 1..64
    // spinner limit keeps them in range.
    jSpinnerXNSmall.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
            {
            graph.aXNSmall = Byte.parseByte("" + jSpinnerXNSmall.getValue());
            }
            catch(Exception ex)
        {}
    jLabel1_componentResized(null);
    }
    });
    jPanel12.add(jLabel14, null);
    jPanel12.add(jSpinnerYNSmall, null);
    jSpinnerYNSmall.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
      {
      graph.aYNSmall = Byte.parseByte("" + jSpinnerYNSmall.getValue());
      }
      catch(Exception ex)
      {
      }
    jLabel1_componentResized(null);
    }
    });
    jPanel8.add(jPanel17, BorderLayout.CENTER);
    jPanel17.add(jPanel18, BorderLayout.NORTH);
    jPanel18.add(jPanel19, BorderLayout.NORTH);
    jPanel19.add(jLabel15, null);
    jPanel19.add(jSpinnerLeftGap, null);
    // The four gap spinners each write one graph gap with Integer.parseInt and redraw, so the plot
    // area shifts as soon as a spinner changes.
    jSpinnerLeftGap.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
          {
          graph.leftGap = Integer.parseInt("" + jSpinnerLeftGap.getValue());
          }
          catch(Exception ex)
          {
          }
    jLabel1_componentResized(null);
    }
    });
    jPanel19.add(jLabel18, null);
    jPanel19.add(jSpinnerRightGap, null);
    jSpinnerRightGap.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
      {
      graph.rightGap = Integer.parseInt("" + jSpinnerRightGap.getValue());
      }
      catch(Exception ex)
      {
      }
    
    jLabel1_componentResized(null);
    }
    });
    jPanel19.add(jLabel17, null);
    jPanel19.add(jSpinnerTopGap, null);
    jSpinnerTopGap.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
      {
      graph.topGap = Integer.parseInt("" + jSpinnerTopGap.getValue());
      }
      catch(Exception ex)
      {
      }
    
    jLabel1_componentResized(null);
    }
    });
    jPanel19.add(jLabel16, null);
    jPanel19.add(jSpinnerBottomGap, null);
    jSpinnerBottomGap.addChangeListener(new ChangeListener()
    {
    public void stateChanged(ChangeEvent e)
    {
    try
      {
      graph.bottomGap = Integer.parseInt("" + jSpinnerBottomGap.getValue());
      }
      catch(Exception ex)
      {
      }
    
    jLabel1_componentResized(null);
    }
    });
    jPanel1.add(jPanel2, BorderLayout.NORTH);
    // All the parameter panels go into one scroll pane inside jPanelControls1, so the fixed-size
    // dialog can scroll when they do not fit.
    jPanelControls1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.setBorder(null);
    jScrollPane1.getViewport().add(jPanel1);
    jPopupMenu1.add(jMenuItem1);
    jPopupMenu1.add(jMenuItem2);
    //--------------------- Графика кнопок
    jButtonBaseParam.setIcon(new ImageIcon(XCEMultiGraph.class.getResource("/dorlavik/images/modeBaseParam.png")));
    buttonBackColor.setPreferredSize(new Dimension(24, 24));
    buttonBackColor.setToolTipText(resBundle.getString("background_color"));
    // Each colour button opens the shared colour dialog for its own colour index.
    buttonBackColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandColor(COLOR_BACK);
      }
    }); 
    buttonAxisColor.setPreferredSize(new Dimension(24, 24));
    buttonAxisColor.setToolTipText(resBundle.getString("axis_color"));
    buttonAxisColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandColor(COLOR_AXIS);
      }
    }); 
    buttonAxisLegColor.setPreferredSize(new Dimension(24, 24));
    buttonAxisLegColor.setToolTipText(resBundle.getString("axis_leg_color"));
    buttonAxisLegColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandColor(COLOR_AXIS_LEG);
      }
    }); 
    // The verifier runs when focus leaves the field. A number that parses updates the field's
    // param value and the graph, then redraws and returns true. Anything else beeps and returns
    // false, which keeps focus in the field.
    jTextFieldXMin.setInputVerifier(new InputVerifier() {
        public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramXMin = Double.parseDouble(value);
              graph.xMin = paramXMin;
              // The new minimum is also copied into aXX1 and aYX, so those graph fields follow the
              // x minimum.
              graph.aXX1 = graph.xMin;
              graph.aYX = graph.xMin;
                jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
              {
                getToolkit().beep();
                return false;
            }
        }
    });
    jTextFieldXMax.setInputVerifier(new InputVerifier() {
        public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramXMax = Double.parseDouble(value);
              graph.xMax = paramXMax;
              // Only aXX2 follows the x maximum; nothing else in the graph is touched.
              graph.aXX2 = graph.xMax;
              jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
              {
                getToolkit().beep();
                return false;
            }
        }
    });
    jTextFieldYMin.setInputVerifier(new InputVerifier() {
        public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramYMin = Double.parseDouble(value);
              graph.yMin = paramYMin;
              // The new y minimum is also copied into aYY1 and aXY, mirroring how the x minimum
              // updates aXX1 and aYX.
              graph.aYY1 = graph.yMin;
              graph.aXY = graph.yMin;
                jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
              {
                getToolkit().beep();
                return false;
            }
        }
    });
    jTextFieldYMax.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramYMax = Double.parseDouble(value);
              graph.yMax = paramYMax;
              graph.aYY2 = graph.yMax;
            jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
          {
                getToolkit().beep();
                return false;
            }
        }
    });
    jTextFieldXStep.setInputVerifier(new InputVerifier() {
        public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramXStep = Double.parseDouble(value);
              // The step text must parse as a double. No range check is applied, so the graph
              // receives any value, including 0 or a negative number.
              graph.aXStep = paramXStep;
                jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
          {
                getToolkit().beep();
                return false;
            }
        }
    });
    jTextFieldYStep.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
            String  value = ((JTextField)input).getText();
            try 
            {
              paramYStep = Double.parseDouble(value);
              graph.aYStep = paramYStep;
                jLabel1_componentResized(null);
                return true;
            } catch (Exception ex)
          {
                getToolkit().beep();
                return false;
            }
        }
    });
    // Header fields accept any text, including empty text, so this verifier always returns true
    // after storing the text and redrawing.
    jTextFieldXHeader.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
            graph.aXHeader = ((JTextField)input).getText();
              jLabel1_componentResized(null);
                return true;
        }
    });
    jTextFieldYHeader.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
            graph.aYHeader = ((JTextField)input).getText();
              jLabel1_componentResized(null);
                return true;
        }
    });
  }
  //*--------------------------------------------- Перерисовка ползунка графика
  void jLabelSlider_repaint()
  {
    // The strip is drawn only when the graph uses a bottom slider. It is skipped before layout,
    // while the label still has zero size.
    if((graph != null) && (graph.drawBottomSlider == true))
    {
      Rectangle r = jLabelSlider.getBounds();
      if((r.width < 1) || (r.height < 1))
        return;
      // A fresh ARGB image the size of the label is drawn by scriptSlider at the origin, and it
      // replaces the previous icon.
      BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = (Graphics2D)image.getGraphics();
      graph.scriptSlider(0, 0, r.width, r.height, g, MultiGraph.GRAPH_SLIDER_FONT );
      g.dispose();
      jLabelSlider.setIcon(new ImageIcon(image));
    }
  }  

  //*--------------------------------------------- Перерисовка рабочей плоскости графика
  void jLabel1_componentResized(ComponentEvent e) {
    // Rendering needs a laid-out label and a parsed graph. Without either, the old icon stays.
    Rectangle r = jLabel1.getBounds();
    if((r.width < 1) || (r.height < 1))
      return;
    if(graph == null)
      return;
    
    // The preview always fills, using white when filling is off. getEditorValue restores the real
    // flag and colour before serialising, so this override never reaches the saved value.
    if (!fillBackground) graph.setBackColor(Color.white.getRGB());
    graph.setFillBackGround(true);
    BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D)image.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graph.paint(0, 0, r.width, r.height, g);
    g.dispose();
    jLabel1.setIcon(new ImageIcon(image));
    // The strip is redrawn after every preview render, so it follows every graph change made
    // through the controls.
    jLabelSlider_repaint();
   }


  //*--------------------------------------------- Поведение кнопок-переключателей
  void setControlMode(int mode)
  {
    // The first call creates a non-modal dialog owned by the owner's frame. It is placed at the
    // saved "tool-dialog-location", or by default at the frame's size minus the dialog's default
    // size, which puts it toward the frame's lower right.
    if(editorDialog == null)
    {
      //------------------------------- Создаем панель и помещаем её в диалог
      editorDialog = new JDialog(owner.getOwnerFrame(), false);
      editorDialog.setResizable(false);
      editorDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      editorDialog.getContentPane().setLayout(new BorderLayout(0, 0));
      editorDialog.getContentPane().add(jPanelControls, BorderLayout.CENTER);
      
      Dimension frameSize = owner.getOwnerFrame().getSize();
      if((frameSize == null) || (frameSize.width <= ED_WIDTH) || (frameSize.height <= ED_HEIGHT))
        frameSize = new Dimension(ED_WIDTH, ED_HEIGHT);
      editorDialog.setLocation(XmlTools.getPointAttr(owner.getEditorElement(), "tool-dialog-location", frameSize.width - ED_WIDTH, frameSize.height - ED_HEIGHT));
      // On close, the location is saved into the editor element and the field is cleared, so the
      // next call rebuilds the dialog where the user left it.
      editorDialog.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          if(owner != null)
            XmlTools.setPointAttr(owner.getEditorElement(), "tool-dialog-location", editorDialog.getLocation());
          editorDialog.dispose();
          editorDialog = null;
        }
      });
      editorDialog.setVisible(true);
      editorDialog.pack();
    }

    // Asking for the mode already shown changes nothing. The first call passes this check because
    // paramMode starts at -1.
    if(paramMode == mode)
      return;

    int lastMode = paramMode;
    paramMode = mode;

    // The old mode's panel is removed before the new one is added, so jPanelControls holds one
    // panel at a time. MODE_BASE_PARAMS is the only mode handled.
    switch(lastMode)
    {
      case MODE_BASE_PARAMS :
        jPanelControls.remove(jPanelControls1);
        break;
    }
    switch(paramMode)
    {
      case MODE_BASE_PARAMS :
        jPanelControls.add(jPanelControls1);
        break;
    }
    // The dialog is packed again after the swap so it fits the panel now shown, and the toolbar is
    // revalidated to reflect the change.
    editorDialog.pack();
    editorToolBar.validate();
    editorToolBar.repaint();
    
  }
  private void onExpandColor(int index)
  {
    // colorMode is set before the dialog can report anything, so colorChanged updates the colour
    // that belongs to the button just pressed.
    colorMode = index;
    Color color = null;

    switch(index)
    {
      case  COLOR_BACK:
        color = new Color(colorBack);
        break;

      case COLOR_AXIS:
        color = new Color(colorAxis);
        break;

      case COLOR_AXIS_LEG:
        color = new Color(colorAxisLeg);
        break;
      
    }
    if(colorDialog == null)
    {
      // The dialog is created once and shared by all three buttons, with this editor as its
      // listener. The two flags are true only for the background, and the second one is true only
      // when the background is not filled.
      colorDialog = new CColorDialog2(
        colorMode,
        color, 
        colorMode == COLOR_BACK, 
        colorMode == COLOR_BACK && !fillBackground);
      colorDialog.setUndecorated(true);
      colorDialog.addValueListener(this);
    
      colorDialog.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          colorDialog.dispose();
          colorDialog = null;
        }
      });
    }
    else
    {
      // A reused dialog receives the same flags through setTransparent. setColor is called only
      // when setTransparent returns false, and the dialog is then brought to the front.
      if(!colorDialog.setTransparent(colorMode == COLOR_BACK, colorMode == COLOR_BACK && !fillBackground))
        colorDialog.setColor(color);
      colorDialog.toFront();
    }

    CColorButton b = null;
    switch(index)
    {
      case COLOR_BACK:
        b = buttonBackColor;
        break;

      case COLOR_AXIS:
        b = buttonAxisColor;
        break;

      case COLOR_AXIS_LEG:
        b = buttonAxisLegColor;
        break;
	}

    // The dialog is placed below the pressed button, starting at the button's horizontal centre,
    // and pulled back inside the screen. For a 24x24 button at (900, 40), a 300x200 dialog and a
    // 1024x768 screen: (912, 64) is moved left to x = 724 because 912 + 300 exceeds 1024.
    if(b != null)
    {
      Dimension bDim = b.getSize();
      Dimension dSize = colorDialog.getPreferredSize();
      Dimension screen = this.getToolkit().getScreenSize();
      Point bPos = b.getLocationOnScreen();

      bPos.x += bDim.width / 2;
      bPos.y += bDim.height;
      
      if(bPos.x + dSize.getWidth() > screen.getWidth())
        bPos.x = (int)Math.round(screen.getWidth()) - (int)Math.round(dSize.getWidth());
      if(bPos.y + dSize.getHeight() > screen.getHeight())
        bPos.y = (int)Math.round(screen.getHeight()) - (int)Math.round(dSize.getHeight());
      
      colorDialog.setLocation(bPos);

    }
    // setVisible runs before pack here, in the same order as setControlMode uses for its dialog.
    colorDialog.setVisible(true);
    colorDialog.pack();
    
  }
}
