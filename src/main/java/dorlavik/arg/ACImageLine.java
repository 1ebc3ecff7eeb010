/*
 * Edits either one straight segment or a set of contours drawn over an image taken from another
 * argument, and keeps the result as an XML string in the argument's value. The nested Selector
 * scans a procedure's arguments and pairs each string argument in category "image-line" or
 * "image-spline" with the nearest image argument before it. bindArgComponent parses the owner's
 * current value into the line coordinates or the contour list. Once the owner's UI is ready, it
 * loads the image, its scale and the stored defaults, and registers this object as the drawing
 * component's value listener. After that, edits made in the drawing component or with the toolbar
 * buttons refresh the read-only fields and, while fireChange is true, send the current XML to the
 * owner.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CImageContour;
import com.dorlavik.component.CImageLine;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.w3c.dom.Element;

public class ACImageLine extends ACImageEditor implements ArgComponent,
   CImageLine.ValueListener, CImageContour.ValueListener
{
  /**
   * Supplies every label and tooltip text set in jbInit.
   */
  private ResourceBundle resACImageLine = ResourceBundle.getBundle("dorlavik.arg.ACImageLine");

  /**
   * Mode codes for initValue; a value other than LINE or CONTOUR matches no case there, so cImage
   * is not replaced.
   */
  protected static final int COMPONENT_UNDEFINED = 0;
  protected static final int COMPONENT_LINE      = 1;
  protected static final int COMPONENT_CONTOUR   = 2;

  /**
   * Stays NaN until the UI-ready listener copies the image scale, or 1.0 when there is none, so
   * any length computed before that is NaN.
   */
  private double pixelLength = Double.NaN;
  private String name;  // имя аргумента, указанное в его описании
  private String caption;
  private String description;
  private String defaultValue;
  private String imageName;  // имя аргумента, содержащего изображение, для которого строится контур
  /**
   * Kept false while binding and set true at the end of the UI-ready listener, so setting up the
   * initial value does not report changes to the owner.
   */
  protected boolean fireChange = false;
  /**
   * Holds the segment parsed from the stored value until the image exists; any NaN here makes the
   * UI-ready listener substitute a default segment.
   */
  private float lineX1 = Float.NaN, lineY1 = Float.NaN, lineX2 = Float.NaN, lineY2 = Float.NaN;


  // если fireChange==false, то повторно ArgChanged не генерируем
  public void lineChanged(float x1, float y1, float x2, float y2) {
    // Euclidean length in pixels times the scale, e.g. (10,0)-(13,4) gives 5 pixels, and with
    // pixelLength 0.5 the field shows 2.5.
    double len = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * pixelLength;
    jTextField.setText(ATools.toS(len, 3));
    if (owner != null && fireChange)
      owner.fireArgChanged(new ArgEvent(this, name, getArgComponentValue(name)));
  }

  // если fireChange==false, то повторно ArgChanged не генерируем
  public void contourChanged(CImageContour.Contour c) {
    // Syncs the point count and the closed toggle with the contour; fireChange is saved, cleared
    // around the toggle update and then restored.
    jTextFieldPointCount.setText(Integer.toString(c.fcntLen));
    if (c.closedLoop != jToggleButtonClosedContour.isSelected()) {
      boolean sf = fireChange;
      fireChange = false;
      jToggleButtonClosedContour.setSelected(c.closedLoop);
      // The normal icon shows the current state and the pressed icon the opposite one, so clicking
      // previews the state being switched to.
      jToggleButtonClosedContour.setIcon(contourClosedIcons[c.closedLoop ? 1: 0]);
      jToggleButtonClosedContour.setPressedIcon(contourClosedIcons[c.closedLoop ? 0: 1]);
      fireChange = sf;
    }
    if (owner != null && fireChange)
      owner.fireArgChanged(new ArgEvent(this, name, getArgComponentValue(name)));
  }

  /**
   * Shows the 1-based position, e.g. getCurrentCnt 0 with 3 contours gives "1 / 3"; without a
   * drawing component it shows "1 / 1".
   */
  private void contourIndexChanged() {
    int count = 1;
    int current = 1;
    if (cImage != null) {
      count = ((CImageContour)cImage).getContourCount();
      current = ((CImageContour)cImage).getCurrentCnt() + 1;
    }
    jTextFieldCurContour.setText(Integer.toString(current) + " / " + Integer.toString(count));
  }

  /**
   * Stores the argument's descriptive fields and creates the drawing component for the chosen
   * mode; a null default becomes an empty string.
   */
  protected void initValue(String name, String caption, String description,
     String defaultValue, String imageName, int component)
  {
    this.name = name;
    this.defaultValue = (defaultValue == null) ? "": defaultValue;
    this.caption = caption;
    this.description = description;
    this.imageName = imageName;
    switch (component) {
      case COMPONENT_LINE:
        cImage = new CImageLine();
        break;

      case COMPONENT_CONTOUR:
        cImage = new CImageContour();
        break;
    }
  }

  /**
   * this() builds all Swing controls first, and only then does initValue replace cImage with the
   * line or contour component.
   */
  public ACImageLine(String name, String caption, String description,
     String defaultValue, String imageName, int component)
  {
    this();
    initValue(name, caption, description, defaultValue, imageName, component);
  }

  /**
   * On the first expansion the image is fetched from the image argument; if none is found the
   * method returns before the superclass sees the expansion and before any panel is added.
   */
  protected void onExpand(boolean expanded) {
    if (expanded && cImage.image == null) {
      AImage image = getArgImage(imageName);
      if (image == null)
        return;
      setImage(image, false);
    }
    super.onExpand(expanded);

    if (expanded) {
      // Only the panels of the current mode are added, while collapsing removes all four, since
      // removing a panel that was never added is harmless.
      if (cImage instanceof CImageLine)
        boxControls.add(jPanelLineInfo, null);
      else
        if (cImage instanceof CImageContour) {
          boxControls.add(jPanelContourControls1, null);
          boxControls.add(jPanelContourControls2, null);
          boxControls.add(jPanelContourControls3, null);
        }
    } else {
      boxControls.remove(jPanelLineInfo);
      boxControls.remove(jPanelContourControls1);
      boxControls.remove(jPanelContourControls2);
      boxControls.remove(jPanelContourControls3);
    }

    // The containers above boxControls may be invalid already, and then its add or remove does not
    // reach the sizes their layouts keep; each is invalidated so the new height is laid out.
    for (java.awt.Container c = boxControls; c != null; c = c.getParent())
      c.invalidate();
    // The maximum height is recalculated because the number of control rows has just changed.
    ArgTools.setMaxHeight(this);
    revalidate();
    if (owner != null)
      owner.repaint();
  }

  /**
   * Builds e.g. <?xml version="1.0"?><image-line x1="100.0" y1="150.0" x2="300.0" y2="150.0" />
   * from the component's four point coordinates.
   */
  private String getLineDescription() {
    float[] coords = ((CImageLine)cImage).getPointCoords();
    return "<?xml version=\"1.0\"?><image-line x1=\"" +
       coords[0] + "\" y1=\"" + coords[1] + "\" x2=\"" + coords[2] + "\" y2=\"" + coords[3] +
       "\" />";
  }

  /**
   * Parses only the first image-line tag into lineX1..lineY2; the coordinates reach the drawing
   * component later in the UI-ready listener. An exception returns false, but coordinates read
   * before it stay assigned.
   */
  private boolean setLineDescription(String descr) {
    boolean result = false;
    try {
      AStrings.Tag[] tags = AStrings.Tag.parseTags(descr, "image-line");
      if (tags == null || tags.length == 0)
        return false;
      lineX1 = (float)tags[0].doubleAttr("x1");
      lineY1 = (float)tags[0].doubleAttr("y1");
      lineX2 = (float)tags[0].doubleAttr("x2");
      lineY2 = (float)tags[0].doubleAttr("y2");
      result = true;
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * The selected attribute is the current index among all contours, counting those skipped below
   * because they are null or empty.
   */
  private String getSplineDescription() {
    CImageContour cImageContour = (CImageContour)cImage;
    StringBuffer result = new StringBuffer("<?xml version=\"1.0\"?><image-spline selected=\"" +
       Integer.toString(cImageContour.getCurrentCnt()) + "\">");
    for (int i = 0; i < cImageContour.getContourCount(); i++) {
      CImageContour.Contour c = cImageContour.getContour(i);
      if (c == null || c.isEmpty())
        continue;
      // Each contour becomes a contour element carrying type, closed and add-policy attributes,
      // followed by one "x y" pair per line inside points.
      result.append("\n<contour type=\"" + c.contourType + "\" closed=\"" + c.closedLoop + 
         "\" add-policy=\"" + c.addPointPolicy + "\"><points>");
      for (int k = 0; k < c.fcntLen; k++)
        result.append("\n" + c.fcntX[k] + " " + c.fcntY[k]);
      result.append("\n</points></contour>");
    }
    result.append("\n</image-spline>");
    return result.toString();
  }

  /**
   * Appends the parsed contours to those already in the component without clearing them first; any
   * exception outside the per-attribute handlers makes the result false.
   */
  private boolean setSplineDescription(String descr) {
    CImageContour cImageContour = (CImageContour)cImage;
    boolean result = false;
    try {
      AStrings.Tag[] tags = AStrings.Tag.parseTags(descr, "image-spline");
      if (tags == null || tags.length == 0)
        return false;
      int selected = -1;
      // A missing or malformed selected attribute leaves -1, so no contour is selected at the end.
      try { selected = tags[0].intAttr("selected"); } catch (Throwable t) {}

      tags = tags[0].tag("contour");
      // An image-spline tag without contours counts as a valid, empty value.
      if (tags == null || tags.length == 0)
        return true;
      for (int i = 0; i < tags.length; i++) {
        CImageContour.Contour c = cImageContour.getContour(cImageContour.addContour());
        // Points are added while the policy is 1, and the stored add-policy is applied only after
        // the last point; attributes that fail to parse keep the contour's defaults.
        c.addPointPolicy = 1;
        int addPointPolicy = 1;
        try { c.contourType = tags[i].intAttr("type"); } catch (Throwable t) {}
        try { c.closedLoop = tags[i].booleanAttr("closed"); } catch (Throwable t) {}
        try { addPointPolicy = tags[i].intAttr("add-policy"); } catch (Throwable t) {}

        AStrings.Tag[] pnts = tags[i].tag("points");
        if (pnts == null || pnts.length == 0)
          continue;
        String points = pnts[0].text;
        if (points == null || points.length() == 0)
          continue;

        // Tokens are split on newlines, spaces, commas and semicolons and taken two at a time as x
        // and y. With an odd count the last y token is null, parsing throws, and that point is
        // skipped after the trace is printed.
        java.util.StringTokenizer strTok = new java.util.StringTokenizer(points, "\n ,;");
        while (strTok.hasMoreTokens()) {
          String tokx = strTok.nextToken();
          String toky = strTok.hasMoreTokens() ? strTok.nextToken(): null;
          float x = Float.NaN, y = Float.NaN;
          try {
            x = Float.parseFloat(tokx);
            y = Float.parseFloat(toky);
          } catch (Throwable t) {
            t.printStackTrace();
          }
          if (!Float.isNaN(x) && !Float.isNaN(y))
            c.addPoint(x, y);
        } // while
        c.addPointPolicy = addPointPolicy;
      } // for

      // Selection happens after all contours are added so the stored index refers to the full
      // list.
      if (selected > -1)
        cImageContour.selectContour(selected);
      result = true;
    } catch (Throwable e) {
    }
    return result;
  }

  public String getArgComponentName() {
    return name;
  }

  public String getArgComponentCaption() {
    return caption;
  }

  /**
   * Returns the XML for the current mode only when the requested name is this argument's name; any
   * other name gives null.
   */
  public Object getArgComponentValue(String name) {
    if (this.name.equals(name)) {
      if (cImage instanceof CImageLine)
        return getLineDescription();

      else
        if (cImage instanceof CImageContour)
          return getSplineDescription();
    }
    return null;
  }

  /**
   * The name parameter is ignored; a link is first resolved through the owner, and anything that
   * is not a string is dropped without changing the component.
   */
  public void setArgComponentValue(String name, Object value) {
    if (value instanceof dorlavik.cell.Link)
      value = (owner != null) ? owner.toObject(value): null;

    if (value instanceof String) {
      if (cImage instanceof CImageLine)
        setLineDescription((String)value);

      else
        if (cImage instanceof CImageContour)
          setSplineDescription((String)value);
    }
  }

  /**
   * Binding has two stages: the value is parsed immediately, but the image, the scale and the
   * listener setup wait for the owner's UI-ready event.
   */
  public void bindArgComponent(ArgOwner owner) {
    if (owner == null)
      return;
    this.owner = owner;
    Object O = this.owner.getArgValue(name);
    // Passing null as the name is fine because setArgComponentValue does not use it.
    setArgComponentValue(null, O);
    this.owner.fireArgBinded(new ArgEvent(this, name, O));

    owner.addArgOwnerUIReadyListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        AImage image = getArgImage(imageName);
        AImage.Scale scale = null;
        if (image != null) {
          setImage(image, false);
          scale = image.getScale();
        }
        // Without an image scale the length is shown in pixels times 1.0, with unit code 2 for the
        // units label.
        if (scale == null)
          scale = new AImage.Scale(1.0, 2);

        pixelLength = scale.scale;
        pixelLength = scale.scale;
        jLabelUnits.setText(AImage.Scale.toString(scale.scaleUnit));
        if (image != null) {
          // Stored defaults are applied with the image size known; they only matter when no
          // contours were loaded from the value.
          loadConfiguration(ACImageLine.this.getOwnerXml(), new Dimension(image.getWidth(), image.getHeight()));
          if (cImage instanceof CImageLine) {
            // Default segment is horizontal through the middle, from a quarter to three quarters
            // of the width, e.g. 400x300 gives (100,150)-(300,150).
            if (Float.isNaN(lineX1) || Float.isNaN(lineY1) || Float.isNaN(lineX2) || Float.isNaN(lineY2)) {
              lineX1 = image.getWidth() * .25f;
              lineX2 = image.getWidth() * .75f;
              lineY1 = lineY2 = image.getHeight() * .5f;
            }
            ((CImageLine)cImage).setPointCoords(lineX1, lineY1, lineX2, lineY2);
            // Called while fireChange is still false and before the listener is registered, so
            // this only fills the length field.
            lineChanged(lineX1, lineY1, lineX2, lineY2);
            ((CImageLine)cImage).setValueListener(ACImageLine.this);
          } else if (cImage instanceof CImageContour) {
            CImageContour cImageContour = (CImageContour)cImage;
            refreshContourBtnState();
            refreshSelectBtnState();
            // Contours are prepared and shown only when the value supplied some; otherwise the
            // fields keep their initial text.
            if (cImageContour.getContourCount() > 0) {
              cImageContour.prepareContours();
              contourChanged(cImageContour.getContour());
            }
            cImageContour.setValueListener(ACImageLine.this);
          }
        }
        // Both flags are set last, so everything done during setup above happens without change
        // notifications.
        processScaleChange = true;
        fireChange = true;
      }
    });
  }

  /**
   * Requires a prior bindArgComponent with a non-null owner, since owner is dereferenced here.
   */
  public void apply() {
    owner.setArgValue(name, getArgComponentValue(name));
  }

  /**
   * Defaults from the XML apply only to the contour mode and only when no contour was loaded from
   * the value. Changing the combo box selection here also runs its action listener, which passes
   * the type on to the drawing component.
   */
  protected void loadConfiguration(Element xml, Dimension imageSize) {
    super.loadConfiguration(xml, imageSize);
    if (xml == null)
      return;
    if (cImage instanceof CImageContour) {
      CImageContour cImageContour = (CImageContour)cImage;
      if (cImageContour.getContourCount() == 0) {
        // атрибут хранит тип контура (индекс в списке + 1)
        jComboBoxContourType.setSelectedIndex(
           XmlTools.getIntAttr(xml, "default-contour-type", jComboBoxContourType.getSelectedIndex() + 1) - 1);
        jToggleButtonClosedContour.setSelected(
           XmlTools.getBooleanAttr(xml, "default-contour-closed", jToggleButtonClosedContour.isSelected()));
        // Only the exact value "insert" selects the policy toggle; a missing attribute or any
        // other value leaves it unselected (append).
        jToggleButtonContourPolicy.setSelected("insert".equals(xml.getAttribute("default-contour-policy")));
      }
    }
  }

  /**
   * Copies the current contour's type, closed flag and add policy into the controls, changing each
   * one only where it differs, then updates the position field.
   */
  private void refreshContourBtnState() {
    CImageContour cImageContour = (CImageContour)cImage;
    CImageContour.Contour c = cImageContour.getContour();
    if (c.contourType != jComboBoxContourType.getSelectedIndex() + 1)
      jComboBoxContourType.setSelectedIndex(c.contourType - 1);
    boolean select = c.closedLoop;

    if (select != jToggleButtonClosedContour.isSelected()) {
      jToggleButtonClosedContour.setSelected(select);
      jToggleButtonClosedContour.setIcon(contourClosedIcons[select ? 1: 0]);
      jToggleButtonClosedContour.setPressedIcon(contourClosedIcons[select ? 0: 1]);
    }

    // Add policy 2 is shown as the selected (insert) state of the policy toggle; any other value
    // shows as unselected.
    select = c.addPointPolicy == 2;
   if (select != jToggleButtonContourPolicy.isSelected()) {
      jToggleButtonContourPolicy.setSelected(select);
      jToggleButtonContourPolicy.setIcon(contourPolicyIcons[select ? 1: 0]);
      jToggleButtonContourPolicy.setPressedIcon(contourPolicyIcons[select ? 0: 1]);
    }
    contourIndexChanged();
  }

  /**
   * E.g. current 0 of 3 disables first and previous and enables next and last; with a single
   * contour all four are disabled.
   */
  private void refreshSelectBtnState() {
    CImageContour cImageContour = (CImageContour)cImage;
    int currentCnt = cImageContour.getCurrentCnt();
    jButtonGotoFirst.setEnabled(currentCnt > 0);
    jButtonGotoPrev.setEnabled(currentCnt > 0);
    jButtonGotoNext.setEnabled(currentCnt < cImageContour.getContourCount() - 1);
    jButtonGotoLast.setEnabled(currentCnt < cImageContour.getContourCount() - 1);
  }

  /**
   * The navigation buttons pass -4, -3, -2 and -1 for first, previous, next and last, and the
   * index returned replaces them. When -1 comes back nothing is refreshed; otherwise the contour
   * is shown without notifying the owner, and fireChange is then set to true rather than restored.
   */
  private void selectContour(int index) {
    if (cImage instanceof CImageContour) {
      CImageContour cImageContour = (CImageContour)cImage;
      index = cImageContour.selectContour(index);
      if (index == -1)
        return;
      fireChange = false;
      contourChanged(cImageContour.getContour(index));
      fireChange = true;
      refreshContourBtnState();
      refreshSelectBtnState();
    }
  }

  public static class Selector extends ArgSelector {
    private int imgIndex;
    private int lineIndex = -1;
    private int contourIndex = -1;
    private String name;
    private String caption;
    private String description;
    private String defaultValue;
    private String imageName;

    public Selector() {
    }

    /**
     * comparableOrder is the position of the line or contour argument, since the unused index is
     * -1.
     */
    public Selector(int imgIndex, int lineIndex, int contourIndex) {
      comparableValue = 16777218;
      comparableOrder = Math.max(lineIndex, contourIndex);
      this.imgIndex = imgIndex;
      this.lineIndex = lineIndex;
      this.contourIndex = contourIndex;
    }

    /**
     * Walks the arguments in order, remembering the last image argument seen; e.g. [image,
     * image-line string, image-spline string] adds Selector(0,1,-1) and Selector(0,-1,2) and
     * returns 2. A line or spline argument placed before any image gets image index -1.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, java.util.List selectors) {
      int imgIdx = -1;
      int result = 0;
      for (int i = 0; i < args.length; i++) {
        if (args[i].className != null && args[i].className.endsWith("AImage") &&
           args[i].categoryContains("image"))
        {
          imgIdx = i;
        } else
        if (ASysType.fromName(args[i].className) == ASysType.STRING && args[i].categoryContains("image-line")) {
          selectors.add(new Selector(imgIdx, i, -1));
          result++;
        } else
        if (ASysType.fromName(args[i].className) == ASysType.STRING && args[i].categoryContains("image-spline")) {
          selectors.add(new Selector(imgIdx, -1, i));
          result++;
        }
      }
      return result;
    }

    /**
     * Claims this selector's argument unless another selector already took it, copying its name,
     * caption, description and default, plus the image argument's name when one was paired.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      int paramIndex = Math.max(lineIndex, contourIndex);
      if (paramIndex < 0)
        return 0;
      if (selected.contains(args[paramIndex]))
        return 0;
      selected.add(args[paramIndex]);
      this.name = args[paramIndex].name;
      this.caption = args[paramIndex].caption;
      this.description = args[paramIndex].description;
      this.defaultValue = args[paramIndex].defaultValue;
      this.imageName = (imgIndex >= 0) ? args[imgIndex].name: null;
      return 1;
    }

    /**
     * A selector made for a line argument gives the line mode; every other one gives the contour
     * mode.
     */
    public JComponent newComponent() {
      return new ACImageLine(name, caption, description, defaultValue, imageName,
         lineIndex >= 0 ? COMPONENT_LINE: COMPONENT_CONTOUR);
    }
  }




















  /**
   * Index 0 is the open state and index 1 the closed state, matching the toggle's false and true
   * selection.
   */
  private static final Icon[] contourClosedIcons = new Icon[] {
    new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/contourOpen.png")),
    new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/contourClosed.png"))
  };
  /**
   * Index 0 is append (policy 1) and index 1 insert (policy 2), matching the policy toggle's
   * selection.
   */
  private static final Icon[] contourPolicyIcons = new Icon[] {
    new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/contourAppend.png")),
    new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/contourInsert.png"))
  };
  /**
   * Row shown in line mode: caption, the read-only length field and the units label.
   */
  JPanel jPanelLineInfo = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
  JLabel jLabelLength = new JLabel();
  JTextField jTextField = new JTextField();
  JLabel jLabelUnits = new JLabel();

  JPanel jPanelContourControls1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
  JLabel jLabelPointCount = new JLabel();
  JTextField jTextFieldPointCount = new JTextField();
  JLabel jLabelContourCount = new JLabel();
  JTextField jTextFieldCurContour = new JTextField();

  JPanel jPanelContourControls2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
  JLabel jLabelContourType = new JLabel();
  JComboBox jComboBoxContourType = new JComboBox();
  JPanel jPanelContourControls3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
  JButton jButtonAddContour = new JButton();
  JButton jButtonDeleteContour = new JButton();
  JButton jButtonDeleteAll = new JButton();
  JButton jButtonGotoFirst = new JButton();
  JButton jButtonGotoPrev = new JButton();
  JButton jButtonGotoNext = new JButton();
  JButton jButtonGotoLast = new JButton();
  JToggleButton jToggleButtonClosedContour = new JToggleButton();
  JToggleButton jToggleButtonContourPolicy = new JToggleButton();

  /**
   * Exceptions during setup are only printed, leaving whatever controls were built so far; this
   * constructor does not choose a mode, which initValue does.
   */
  public ACImageLine() {
    try {
      jbInit();
      jInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The superclass builds its controls first; the labels and tooltips here come from the resource
   * bundle.
   */
  protected void jbInit() {
    super.jbInit();
    jLabelLength.setText(resACImageLine.getString("line_length"));
    jTextField.setEditable(false);
    jTextField.setColumns(9);
    jLabelContourCount.setText(resACImageLine.getString("current_contour"));
    jTextFieldCurContour.setEditable(false);
    jTextFieldCurContour.setColumns(6);
    jLabelPointCount.setText(resACImageLine.getString("pnt_number"));
    jTextFieldPointCount.setEditable(false);
    jTextFieldPointCount.setColumns(6);

    jLabelContourType.setText(resACImageLine.getString("contour_type"));
    // The order of these items defines the contour types: index 0, 1, 2 map to types 1, 2, 3.
    jComboBoxContourType.addItem(resACImageLine.getString("contour_type_polyline"));
    jComboBoxContourType.addItem(resACImageLine.getString("contour_type_bessel"));
    jComboBoxContourType.addItem(resACImageLine.getString("contour_type_bspline"));
    jComboBoxContourType.setToolTipText(resACImageLine.getString("contour_type_tt"));
    // Fixes the preferred size at the width needed for the longest item name.
    jComboBoxContourType.setPreferredSize(jComboBoxContourType.getPreferredSize());
    jComboBoxContourType.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Applies the new type to the current contour, notifies the owner, refreshes the fields
        // and saves the type as the default for new editors.
        if (cImage instanceof CImageContour) {
          int ctype = jComboBoxContourType.getSelectedIndex() + 1;
          CImageContour cImageContour = (CImageContour)cImage;
          cImageContour.setContourType(ctype);
          cImageContour.prepareContour();
          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
          contourChanged(cImageContour.getContour());

          Element xml = (owner != null) ? owner.getArgsElement(): null;
          if (xml != null)
            XmlTools.setIntAttr(xml, "default-contour-type", ctype);
        }
      }
    });

    jToggleButtonClosedContour.setMargin(new Insets(1, 1, 1, 1));
    jToggleButtonClosedContour.setToolTipText(resACImageLine.getString("contour_closed"));
    jToggleButtonContourPolicy.setMargin(new Insets(1, 1, 1, 1));
    jToggleButtonContourPolicy.setToolTipText(resACImageLine.getString("contour_policy"));

    jButtonAddContour.setMargin(new Insets(3, 3, 3, 3));
    jButtonAddContour.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/btnNew.png")));
    jButtonAddContour.setToolTipText(resACImageLine.getString("contour_new"));
    jButtonDeleteContour.setMargin(new Insets(3, 3, 3, 3));
    jButtonDeleteContour.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/btnDelete.png")));
    jButtonDeleteContour.setToolTipText(resACImageLine.getString("contour_delete"));
    jButtonDeleteAll.setMargin(new Insets(3, 3, 3, 3));
    jButtonDeleteAll.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/btnDeleteAll.png")));
    jButtonDeleteAll.setToolTipText(resACImageLine.getString("contour_delete_all"));
    jButtonGotoFirst.setMargin(new Insets(3, 3, 3, 3));
    jButtonGotoFirst.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/gotoFirst.png")));
    jButtonGotoPrev.setMargin(new Insets(3, 3, 3, 3));
    jButtonGotoPrev.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/gotoPrev.png")));
    jButtonGotoNext.setMargin(new Insets(3, 3, 3, 3));
    jButtonGotoNext.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/gotoNext.png")));
    jButtonGotoLast.setMargin(new Insets(3, 3, 3, 3));
    jButtonGotoLast.setIcon(new ImageIcon(ACImageLine.class.getResource("/dorlavik/images/gotoLast.png")));

    jButtonGotoFirst.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // The negative codes are resolved by the contour component into the actual target index.
        selectContour(-4);
      }
    });
    jButtonGotoPrev.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        selectContour(-3);
      }
    });
    jButtonGotoNext.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        selectContour(-2);
      }
    });
    jButtonGotoLast.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        selectContour(-1);
      }
    });

    jPanelLineInfo.add(jLabelLength, null);
    jPanelLineInfo.add(jTextField, null);
    jPanelLineInfo.add(jLabelUnits, null);

    jPanelContourControls1.add(jLabelContourCount, null);
    jPanelContourControls1.add(jTextFieldCurContour, null);
    jPanelContourControls1.add(jLabelPointCount, null);
    jPanelContourControls1.add(jTextFieldPointCount, null);

    jPanelContourControls2.add(jLabelContourType, null);
    jPanelContourControls2.add(jComboBoxContourType, null);
    jPanelContourControls2.add(jToggleButtonClosedContour, null);
    jPanelContourControls2.add(jToggleButtonContourPolicy, null);

    jPanelContourControls3.add(jButtonAddContour, null);
    jPanelContourControls3.add(jButtonDeleteContour, null);
    jPanelContourControls3.add(jButtonDeleteAll, null);
    jPanelContourControls3.add(jButtonGotoFirst, null);
    jPanelContourControls3.add(jButtonGotoPrev, null);
    jPanelContourControls3.add(jButtonGotoNext, null);
    jPanelContourControls3.add(jButtonGotoLast, null);

    // Applies the closed flag to the current contour and saves it as "default-contour-closed" for
    // loadConfiguration.
    jToggleButtonClosedContour.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (cImage instanceof CImageContour) {
          boolean pressed = jToggleButtonClosedContour.isSelected();
          CImageContour cImageContour = (CImageContour)cImage;
          cImageContour.setClosedLoop(pressed);
          cImageContour.prepareContour();

          jToggleButtonClosedContour.setIcon(contourClosedIcons[pressed ? 1: 0]);
          jToggleButtonClosedContour.setPressedIcon(contourClosedIcons[pressed ? 0: 1]);

          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
          contourChanged(cImageContour.getContour());

          Element xml = (owner != null) ? owner.getArgsElement(): null;
          if (xml != null)
            XmlTools.setBooleanAttr(xml, "default-contour-closed", pressed);
        }
      }
    });

    jToggleButtonContourPolicy.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (cImage instanceof CImageContour) {
          boolean pressed = jToggleButtonContourPolicy.isSelected();
          CImageContour cImageContour = (CImageContour)cImage;
          // Pressed means policy 2 (insert), released means 1 (append); the default is saved as
          // "insert" or "append", the values loadConfiguration reads.
          cImageContour.setContourPolicy(pressed ? 2: 1);

          jToggleButtonContourPolicy.setIcon(contourPolicyIcons[pressed ? 1: 0]);
          jToggleButtonContourPolicy.setPressedIcon(contourPolicyIcons[pressed ? 0: 1]);
          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
          Element xml = (owner != null) ? owner.getArgsElement(): null;
          if (xml != null)
            xml.setAttribute("default-contour-policy", pressed ? "insert": "append");
        }
      }
    });

    // A new contour takes the selected type and closed state but always starts with policy 1, so
    // the refresh below leaves the policy toggle unselected.
    jButtonAddContour.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (cImage instanceof CImageContour) {
          CImageContour cImageContour = (CImageContour)cImage;
          CImageContour.Contour c = cImageContour.getContour(cImageContour.addContour());
          c.contourType = jComboBoxContourType.getSelectedIndex() + 1;
          c.closedLoop = jToggleButtonClosedContour.isSelected();
          c.addPointPolicy = 1;

          refreshContourBtnState();
          refreshSelectBtnState();
          jTextFieldPointCount.setText("0");
          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
        }
      }
    });

    // Removes the current contour, then resyncs the controls with whichever contour is now
    // current.
    jButtonDeleteContour.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (cImage instanceof CImageContour) {
          ((CImageContour)cImage).removeContour();
          refreshContourBtnState();
          refreshSelectBtnState();
          jTextFieldPointCount.setText("0");
          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
        }
      }
    });

    // After removing everything a current contour is still expected, and it is set up from the
    // controls, including the policy toggle. The type and toggle controls are not refreshed here.
    jButtonDeleteAll.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (cImage instanceof CImageContour) {
          CImageContour cImageContour = (CImageContour)cImage;

          cImageContour.removeAllContours();
          CImageContour.Contour c = cImageContour.getContour();
          c.contourType = jComboBoxContourType.getSelectedIndex() + 1;
          c.closedLoop = jToggleButtonClosedContour.isSelected();
          c.addPointPolicy = jToggleButtonContourPolicy.isSelected() ?
             2:
             1;

          jTextFieldPointCount.setText("0");
          refreshSelectBtnState();
          if (owner != null && fireChange)
            owner.fireArgChanged(new ArgEvent(ACImageLine.this, name, getArgComponentValue(name)));
        }
      }
    });

  }

  protected void jInit() {
    super.jInit();
    jToggleButtonClosedContour.setIcon(contourClosedIcons[0]);
    jToggleButtonClosedContour.setPressedIcon(contourClosedIcons[1]);
    jToggleButtonContourPolicy.setIcon(contourPolicyIcons[0]);
    jToggleButtonContourPolicy.setPressedIcon(contourPolicyIcons[1]);

    // All navigation and add/delete buttons become squares as wide as the widest of them, e.g.
    // widths 24 and 26 give 26x26; delete-all keeps its own width and takes only that height.
    int btnW = AArrays.max(new int[] {
       jButtonAddContour.getPreferredSize().width,
       jButtonDeleteContour.getPreferredSize().width,
       jButtonGotoFirst.getPreferredSize().width,
       jButtonGotoPrev.getPreferredSize().width,
       jButtonGotoNext.getPreferredSize().width,
       jButtonGotoLast.getPreferredSize().width
    });
    Dimension btnDim = new Dimension(btnW, btnW);
    jButtonAddContour.setPreferredSize(btnDim);
    jButtonDeleteContour.setPreferredSize(btnDim);
    jButtonDeleteAll.setPreferredSize(new Dimension(
       jButtonDeleteAll.getPreferredSize().width, btnDim.height));
    jButtonGotoFirst.setPreferredSize(btnDim);
    jButtonGotoPrev.setPreferredSize(btnDim);
    jButtonGotoNext.setPreferredSize(btnDim);
    jButtonGotoLast.setPreferredSize(btnDim);

    // Called after the preferred sizes change so the maximum height matches the resized controls.
    ArgTools.setMaxHeight(this);
  }
}
