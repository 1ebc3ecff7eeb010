/*
 * Provides an argument editor for a color value: a caption row with a text field and an expand
 * toggle, plus a collapsible lower panel that holds color-model radio buttons and a CColorChooser.
 * The color lives in currentColor, which is updated by typed text, chooser drags and model
 * switches. reflectCurrentColor writes the color back into the text field while processTextChange
 * mutes the document listener, so that write is not parsed again. Values come in through
 * setArgComponentValue, first from bindArgComponent. They go out as a Link when the text starts
 * with "=", and otherwise as the color's XML string. The nested Selector takes string arguments
 * whose first category is "color".
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

import dorlavik.cell.Link;

public class ACColor extends JComponent implements ArgComponent, CColorChooser.ValueListener {
  /**
   * When false, the document listener ignores text edits; it is cleared around each programmatic
   * setText so those writes are not parsed back.
   */
  private boolean processTextChange = true;
  private CColor currentColor = null;
  private ArgOwner owner;
  private CColorChooser colorChooser = null;
  /**
   * Holds the color's string form from before a chooser gesture, or null when no gesture is
   * pending; colorChangeFinished compares against it to decide whether to fire.
   */
  private String lastColor = null;
  String name;
  String caption;
  String description;
  String defaultValue;


  JPanel jPanelTop = new JPanel();
  JPanel jPanelTopLeft = new JPanel();
  JPanel jPanelTopRight = new JPanel();
  JLabel jLabelCaption = new JLabel();
  JToggleButton jToggleButtonExpand = new JToggleButton();
  JTextField jTextField = new JTextField();

  JPanel jPanelBottom = new JPanel();
  JPanel jPanelModel = new JPanel();
  JPanel jPanelModelButtons = new JPanel();
  JRadioButton jRadioButtonRGB = new JRadioButton();
  JRadioButton jRadioButtonHLS = new JRadioButton();
  JRadioButton jRadioButtonYUV = new JRadioButton();
  JPanel jPanelBottom2 = new JPanel();
  ButtonGroup rbGroup = new ButtonGroup();

  private ImageIcon expandIcon = new ImageIcon(
          AQuickLoadableImage.getImageAndPrintException(ACGamma.class,"/dorlavik/images/btnExpand.aqli"));
  private ImageIcon collapseIcon = new ImageIcon(
          AQuickLoadableImage.getImageAndPrintException(ACGamma.class,"/dorlavik/images/btnCollapse.aqli"));

  /**
   * Formats currentColor by its model code: 0 as r/g/b, 1 as h/l/s, 2 as y/u/v, and 3 as y alone,
   * shown under the YUV button. reflectMode also selects the matching radio button. blockMessaging
   * saves the flag, mutes the listener and then restores the saved value, so a caller that had
   * already muted it stays muted.
   */
  private void reflectCurrentColor(boolean reflectMode, boolean blockMessaging)
  {
    if (currentColor==null) return;
    boolean saveProcessing = processTextChange;
    if (blockMessaging)
      processTextChange = false;
    // Any other model code leaves the text as it was, but the caret is still reset.
    switch (currentColor.model)
    {
      case 0:
        jTextField.setText("r:"+ATools.toS(currentColor.c1, 1)+" g:"
                          +ATools.toS(currentColor.c2, 1)+" b:"
                          +ATools.toS(currentColor.c3, 1));
        if (reflectMode) jRadioButtonRGB.setSelected(true);
        break;
      case 1:
        jTextField.setText("h:"+ATools.toS(currentColor.c1, 1)+" l:"
                          +ATools.toS(currentColor.c2, 1)+" s:"
                          +ATools.toS(currentColor.c3, 1));
        if (reflectMode) jRadioButtonHLS.setSelected(true);
        break;
      case 2:
        jTextField.setText("y:"+ATools.toS(currentColor.c1, 1)+" u:"
                          +ATools.toS(currentColor.c2, 1)+" v:"
                          +ATools.toS(currentColor.c3, 1));
        if (reflectMode) jRadioButtonYUV.setSelected(true);
        break;
      case 3:
        jTextField.setText("y:"+ATools.toS(currentColor.c1, 1));
        if (reflectMode) jRadioButtonYUV.setSelected(true);
        break;
    }


    // Moves the caret to the start so a long formatted string shows its beginning in the narrow
    // field.
    jTextField.setCaretPosition(0);
    if (blockMessaging)
      processTextChange = saveProcessing;
  }

  /**
   * Resolves a link through the owner. A String is tried first as an XML color and then with the
   * generic parser; an Integer is read as a packed RGB value. The result is null when there is no
   * owner, for any other type, or when parsing fails.
   */
  private CColor getColorFromLink(Link link)
  {
    if (owner==null) return null;

    Object obj = owner.toObject(link);
    CColor result = null;
    if (obj instanceof String) {
      result = CColor.parseXmlColor((String)obj);
      if (result == null)
        result = CColor.parseColor((String)obj);
    }
    else
    if (obj instanceof Integer)
      result = new CColor(new Color(((Integer) obj).intValue()));
    return result;
  }

  // Методы, имплементирующие интерфейс ArgComponent
  public String getArgComponentName() { return name; }
  public String getArgComponentCaption() { return caption; }

  /**
   * Returns null for any other name. Text such as "=abc" yields Link("abc"). Otherwise the result
   * is the XML string of currentColor, not the raw text, so unparsable typing returns the last
   * good color.
   */
  public Object getArgComponentValue(String name) {
    if ( !name.equals(this.name) ) return null;
    String value = jTextField.getText();
    if (value.startsWith("=")) return new Link(value.substring(1));
    return currentColor!=null ? currentColor.toXmlString() : null;
  }

  /**
   * Sets currentColor from a Link, Integer or String. A null or unparsable value falls back to
   * defaultValue, then to model 0 with all three components 255. The chooser is always synced.
   */
  public void setArgComponentValue(String name, Object value) {
    if (value instanceof Link)
    {
      currentColor = getColorFromLink((Link) value);
      // Mutes the listener so writing the "=link" text does not parse it again.
      processTextChange = false;
      jTextField.setText("=" + value.toString());
      processTextChange = true;
    }
    else
    if (value instanceof Integer)
    {
      currentColor = new CColor(new Color(((Integer) value).intValue()));
    }
    else
    if (value instanceof String) {
      currentColor = CColor.parseXmlColor((String) value);
      if (currentColor==null)
        currentColor = CColor.parseColor((String) value);
    }

    if (currentColor==null && defaultValue!=null)
      currentColor = CColor.parseColor(defaultValue);

    if (currentColor==null)
      currentColor = new CColor(0, 255.0F, 255.0F, 255.0F);


    // For a Link the "=name" text must stay visible, so the resolved color is not reflected into
    // the field.
    if (value instanceof Link == false)
    {
      reflectCurrentColor(true, true);
    }
    colorChooser.setColor(currentColor);
  }

  /**
   * Must run before apply or the expand toggle is used, since both use owner. It adds the linker
   * icon, loads and shows the stored value, and announces the binding. It also registers a
   * callback that re-expands the panel once the owner's UI is ready.
   */
  public void bindArgComponent(ArgOwner argOwner) {
    if (argOwner == null)
      return;

    owner = argOwner; // Сохранение ссылки на владелца
    jPanelTopLeft.add(owner.newArgLinker(name, this), BorderLayout.EAST); // Добавление на форму иконки связывания

    ArgTools.setMaxHeight(this);
    Object argValue = owner.getArgValue(name);
    setArgComponentValue(name, argValue);
    owner.fireArgBinded(new ArgEvent(this,
      name, argValue)); // Вьюер получает объект, связанный с агументом

    owner.addArgOwnerUIReadyListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Element xml = owner.getArgsElement();
        // doClick runs the toggle's action listener, which both re-adds the bottom panel and
        // rewrites the attribute.
        if (XmlTools.getBooleanAttr(xml,"color-expanded",false))
          jToggleButtonExpand.doClick();
      }
    });
  }

  /**
   * Requires a bound owner; it stores the same value getArgComponentValue reports.
   */
  public void apply() {
    owner.setArgValue(name, getArgComponentValue(name));
  }

  private void fireColorChanged()
  {
    if (owner==null) return;
    owner.fireArgChanged(new ArgEvent(ACColor.this, name, getArgComponentValue(name)));
  }

  /**
   * Records the starting color only once per gesture, because later calls see a non-null
   * lastColor. It clones the value so currentColor does not share the chooser's object, and it
   * leaves the radio buttons as they are.
   */
  public void colorChanged(int componentId, CColor value)
  {
    if (lastColor==null)
      lastColor = currentColor!=null ? currentColor.toString() : null;
    currentColor = (CColor)value.clone();
    reflectCurrentColor(false, true);
  }

  /**
   * Fires only if the gesture changed the color. For example, a drag away and back to the same
   * color yields equal strings and no event. If no colorChanged came first, lastColor is null and
   * it fires anyway.
   */
  public void colorChangeFinished(int componentId)
  {
    if (lastColor==null || !lastColor.equals(currentColor.toString()))
      fireColorChanged();
    lastColor = null;
  }
  /**
   * Builds the UI through the default constructor first, so the fields written here exist. If
   * defaultValue parses neither as XML nor generically, the initial color from jbInit is kept.
   */
  public ACColor(String name, String caption, String description, String defaultValue, boolean critical)
  {
    this();
    this.name = name;
    this.caption = caption;
    this.description = description;
    this.defaultValue = defaultValue;
    ArgTools.setCaptionTextToLabel(jLabelCaption, name, caption, critical);
    if (description != null) setToolTipText(description);
    CColor value = CColor.parseXmlColor(defaultValue);
    if (value==null)
      value = CColor.parseColor(defaultValue);
    if (value!=null)
    {
      currentColor = value;
      reflectCurrentColor(true, true);
    }
  }

  /**
   * Exceptions during layout setup are printed and not rethrown, so a partly built component can
   * still be returned.
   */
  public ACColor() {
    try {
      jbInit();
      // Freezes the field's preferred size at what it needs for the initial "rgb" text, so long
      // formatted colors do not widen the row.
      jTextField.setPreferredSize(jTextField.getPreferredSize());
      // The component starts collapsed; the toggle adds jPanelBottom back.
      remove(jPanelBottom);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {

    this.setLayout(new BorderLayout());
    jPanelTop.setLayout(new GridLayout());
    jPanelTopLeft.setLayout(new BorderLayout());
    jPanelTopRight.setLayout(new BorderLayout());
    jPanelBottom.setLayout(new BorderLayout());

    jPanelModel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
    jPanelModelButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
    jPanelBottom2.setLayout(new BorderLayout());

    jLabelCaption.setIcon(new ImageIcon(AQuickLoadableImage.
                     getImageAndPrintException(ACColor.class,
                  "ACColor.aqli")));
    jLabelCaption.setText("color:");

    jRadioButtonRGB.setSelected(true);
    jRadioButtonRGB.setText("RGB");
    jRadioButtonRGB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { changeModel(0); } });

    jRadioButtonHLS.setText("HLS");
    jRadioButtonHLS.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { changeModel(1); } });

    jRadioButtonYUV.setText("YUV");
    jRadioButtonYUV.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { changeModel(2);  } });

    jToggleButtonExpand.setPreferredSize(new Dimension(22, 22));
    jToggleButtonExpand.setIcon(expandIcon);
    jToggleButtonExpand.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { jToggleButtonExpand_actionPerformed(e);  } });

    this.add(jPanelTop, BorderLayout.NORTH);
    this.add(jPanelBottom, BorderLayout.CENTER);
    jPanelTop.add(jPanelTopLeft, null);
    jPanelTopLeft.add(jLabelCaption, BorderLayout.WEST);
    jPanelTop.add(jPanelTopRight, null);
    jPanelTopRight.add(jToggleButtonExpand, BorderLayout.EAST);
    jPanelTopRight.add(jTextField, BorderLayout.CENTER);
    // This placeholder is set before the document listener is attached, so it is never parsed.
    jTextField.setText("rgb");
    jTextField.getDocument().addDocumentListener(new DocumentListener() {
          public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
          public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
          // Insert and remove events both route here. Text starting with "=" is resolved as a link
          // and other text is parsed. The chooser is synced only while expanded. The change is
          // fired even when parsing fails, in which case currentColor keeps its previous value.
          public void changedUpdate(DocumentEvent e)
          {
            if (!processTextChange) return;
            String value = jTextField.getText();
            CColor color = null;
            if (value.startsWith("="))
              color = getColorFromLink(new Link(value.substring(1)));
            else
              color = CColor.parseColor(value);
            if (color!=null)
            {
              currentColor = color;
             if (jToggleButtonExpand.isSelected())
               colorChooser.setColor(currentColor);
            }
            fireColorChanged();
          }
        });
    jPanelBottom.add(jPanelModel, BorderLayout.NORTH);
    jPanelModel.add(jPanelModelButtons, null);
    jPanelModelButtons.add(jRadioButtonRGB, null);
    jPanelModelButtons.add(jRadioButtonHLS, null);
    jPanelModelButtons.add(jRadioButtonYUV, null);

    jPanelBottom.add(jPanelBottom2, BorderLayout.CENTER);

    // Same fallback color that setArgComponentValue and changeModel use.
    currentColor = new CColor(0, 255.0F, 255.0F, 255.0F);
    colorChooser = new CColorChooser(0, currentColor, 1);
    colorChooser.addValueListener(this);
    jPanelBottom2.add(colorChooser, BorderLayout.EAST);
    rbGroup.add(jRadioButtonRGB);
    rbGroup.add(jRadioButtonHLS);
    rbGroup.add(jRadioButtonYUV);
  }

  /**
   * Expects bindArgComponent to have set owner, since the args element is read before any null
   * check. It persists the expanded state as the "color-expanded" attribute, which the UI-ready
   * callback reads, then adds or removes the bottom panel and recomputes the maximum height.
   */
  void jToggleButtonExpand_actionPerformed(ActionEvent e) {
    boolean expanded = jToggleButtonExpand.isSelected();
    if (expanded)
      owner.getArgsElement().setAttribute("color-expanded","true");
    else
      owner.getArgsElement().removeAttribute("color-expanded");

    if (jToggleButtonExpand.isSelected()) {
      jToggleButtonExpand.setIcon(collapseIcon);
      this.add(jPanelBottom, BorderLayout.CENTER);
      ArgTools.setMaxHeight(this);
      if (owner!=null) owner.repaint();
    }
    else {
      jToggleButtonExpand.setIcon(expandIcon);
      this.remove(jPanelBottom);

      ArgTools.setMaxHeight(this);
      if (owner!=null) owner.repaint();
    }
  }

  /**
   * Converts the current color, or the fallback when there is none, into the new model with
   * CColor.recolor. It shows the result without touching the radio buttons, because the user just
   * picked one, then syncs the chooser and notifies the owner.
   */
  private void changeModel(int newModel)
  {
    CColor color = currentColor;
    if (color == null)
      color = new CColor(0, 255.0F, 255.0F, 255.0F);

    currentColor = CColor.recolor(color, newModel);
    reflectCurrentColor(false, true);
    colorChooser.setColor(currentColor);
    fireColorChanged();
  }

  public static class Selector extends ArgSelector {
    int index;
    String name;
    String caption;
    String description;
    String defaultValue;
    boolean critical;

    public Selector() {}

    public Selector(int index) {
      super();
      this.comparableValue = 0x01000010;
      comparableOrder = index;
      this.index = index;
    }

    /**
     * The first pass creates one Selector per argument whose type is STRING and whose first
     * category is "color". Arguments with null or empty categories are skipped, and the number of
     * selectors added is returned.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int result = 0;
      for (int i = 0; i < args.length; i++) {
        if (ASysType.fromName(args[i].className) == ASysType.STRING) {
          String[] ctgs = args[i].category;
          if (ctgs == null || ctgs.length < 1)
            continue;
          if (ctgs[0].equals("color")) {
            selectors.add(new Selector(i));
            result++;
          }
        }
      }
      return result;
    }

    /**
     * The second pass returns 0 if another selector already claimed this argument; otherwise it
     * claims it, copies its metadata for newComponent and returns 1.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      if (selected.contains(args[index]))
        return 0;

      selected.add(args[index]);
      name = args[index].name;
      caption = args[index].caption;
      description = args[index].description;
      defaultValue = args[index].defaultValue;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent() {
      return new ACColor(name, caption, description, defaultValue, critical);
    }
  }
}
