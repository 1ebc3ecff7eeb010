/*
 * Lets the user choose, for each of the nine components named Y8 to S8, a lower and an upper
 * intensity bound, and previews over the bound image the binary mask those bounds produce. Values
 * come in from the owner through setArgComponentValue and the argChanged listener, and from the
 * user through text fields, spin buttons, histogram drags and the image colour picker. They go
 * back out through fireArgChanged and apply. Costly work (reloading the image, building
 * histograms, running toBinary) is merged into event bits and run on a single background thread,
 * which hands UI updates back through invokeAndWait. bindArgComponent must run first, because
 * onChangeParam does nothing while owner is null.
 */
package dorlavik.arg;

import tornetro.ASysEnv;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorButton;
import com.dorlavik.component.CColorChooser;
import com.dorlavik.component.CColorDialog;
import com.dorlavik.component.CImageMask;
import com.dorlavik.component.CSlider;
import com.dorlavik.component.CSpinButton;
import com.dorlavik.component.CSpinButtonAlloy;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

import dorlavik.cell.Link;

/**
 * Keeps one lower/upper pair per component, indexed 0 to 8 in the order of COMPONENT_NAME. A lower
 * bound lies in 0..0xFF and an upper bound in 0..0x100, so a pair such as 50/51 selects the single
 * value 50. When lower is greater than upper, paintIcon draws the selection wrapped around both
 * ends.
 */
public class ACImageToBit extends ACImageEditor implements ArgComponent, CSlider.ValueListener, CColorChooser.ValueListener, CSpinButton.SpinListener {
  /**
   * Supplies the check box labels, looked up by the entries of COMPONENT_NAME.
   */
  ResourceBundle resACImageToBit = ResourceBundle.getBundle("dorlavik.arg.ACImageToBit");
  private static final int COMPONENT_Y = 0;
  private static final int COMPONENT_U = 1;
  private static final int COMPONENT_V = 2;
  private static final int COMPONENT_R = 3;
  private static final int COMPONENT_G = 4;
  private static final int COMPONENT_B = 5;
  private static final int COMPONENT_H = 6;
  private static final int COMPONENT_L = 7;
  private static final int COMPONENT_S = 8;
  private static final int COMPONENT_FIRST = 0;
  private static final int COMPONENT_LAST = 8;
  /**
   * Ids passed between spin buttons, text listeners and setDiapValue hold a component index in the
   * low four bits plus COMPONENT_LO or COMPONENT_HI. For example, the upper bound of G is 4 |
   * 0x20000 = 0x20004, and masking it with COMPONENT_MASK gives back 4.
   */
  private static final int COMPONENT_MASK = 0xF;
  private static final int COMPONENT_LO = 0x0010000;
  private static final int COMPONENT_HI = 0x0020000;
  /**
   * The same strings serve as resource keys, as the component argument of getIntensityDistribution
   * and as the category names that strCompIndex recognises.
   */
  private static final String[] COMPONENT_NAME = new String[]{"Y8", "U8", "V8", "R8", "G8", "B8", "H8", "L8", "S8"};
  // Color model of each component: 0 = RGB8, 1 = HLS8, 2 = YUV8
  private static final int[] COMPONENT_MODE = new int[]{2, 2, 2, 0, 0, 0, 1, 1, 1};
  private static final int EVENT_HISTOGRAM_Y = 1;
  private static final int EVENT_HISTOGRAM_U = 2;
  private static final int EVENT_HISTOGRAM_V = 4;
  private static final int EVENT_HISTOGRAM_R = 8;
  private static final int EVENT_HISTOGRAM_G = 0x10;
  private static final int EVENT_HISTOGRAM_B = 0x20;
  private static final int EVENT_HISTOGRAM_H = 0x40;
  private static final int EVENT_HISTOGRAM_L = 0x80;
  private static final int EVENT_HISTOGRAM_S = 0x100;
  /**
   * Nine histogram bits, one per component in index order; EVENT_HISTOGRAM covers all of them.
   * EVENT_IMAGE makes the worker reload the image from imageLink instead of reusing the displayed
   * one, and EVENT_MASK makes it recompute the binary mask.
   */
  private static final int EVENT_HISTOGRAM = 0x1FF;
  private static final int EVENT_IMAGE = 0x1000;
  private static final int EVENT_MASK = 0x2000;
  private static final int[] HISTOGRAM_EVENT = new int[]{EVENT_HISTOGRAM_Y, EVENT_HISTOGRAM_U, EVENT_HISTOGRAM_V, EVENT_HISTOGRAM_R, EVENT_HISTOGRAM_G, EVENT_HISTOGRAM_B, EVENT_HISTOGRAM_H, EVENT_HISTOGRAM_L, EVENT_HISTOGRAM_S};
  /**
   * Geometry of a histogram row: a 256 by 64 plot with a 1-pixel frame, 8-pixel cursor margins on
   * both sides, and a 2-pixel selection bar plus an 8-pixel cursor strip underneath. The icon
   * therefore measures 274 by 76.
   */
  private static final int HISTOGRAM_WIDTH = 256;
  private static final int HISTOGRAM_HEIGHT = 64;
  private static final int SELECTION_BAR_HEIGHT = 2;
  private static final int CURSOR_WIDTH = 8;
  private static final int CURSOR_HEIGHT = 8;
  /**
   * Parallel arrays indexed by component. A null name means that bound has no argument, and a
   * component whose two names are both null has its row removed in bindArgComponent.
   */
  private String nameLo[], nameHi[], captionLo[], captionHi[], descriptionLo[], descriptionHi[];
  private int defaultValueLo[], defaultValueHi[];
  /**
   * The last accepted numeric bounds. The textLo and textHi arrays hold the raw editor text
   * instead, which may be a "=link" or unparsable; in that case the numeric value keeps its
   * previous content.
   */
  private int valueLo[], valueHi[];
  private boolean compUsed[];
  private String textLo[], textHi[];
  /**
   * The most recent intensity distribution computed for each component; null until its histogram
   * is first built.
   */
  private int compDistr[][] = new int[][]{null, null, null, null, null, null, null, null, null};
  /**
   * The image argument's value as a string. HistogramIcon compares it with the link it was built
   * from, to tell when a histogram no longer matches the image.
   */
  private String imageName, imageLink;
  private JPanel[] compPanel, linkerPanelLo, linkerPanelHi, compPanelBottom;
  private JLabel[] histLabel;
  private HistogramIcon[] histIcon;
  private JCheckBox[] useCheckBox;
  private JToggleButton[] expandButton;
  private JTextField[] editorLo, editorHi;
  /**
   * While false, onTextChange ignores document events, so text the code writes itself does not
   * count as user input. It stays false until bindArgComponent has loaded the values.
   */
  protected boolean fireChange = false;
  /**
   * Names this component is currently broadcasting. The owner listener skips them so the component
   * does not re-apply its own change.
   */
  protected Set lockedParam;

  /**
   * Alpha and colour of mask layers 0 and 1, saved in the owner XML and read back by
   * loadConfiguration.
   */
  private float maskAlpha[] = new float[]{1.0f, 1.0f};
  private Color maskColor[] = new Color[]{new Color(0xff, 0x33, 0x00), new Color(0x80, 0xa7, 0xd2)};
  private static final int MASK_COLOR_0 = 0, MASK_COLOR_1 = 1;
  /**
   * Selects which mask layer the shared colour dialog edits. At -1 (before any mask button is
   * pressed) the slider and colour callbacks do nothing.
   */
  private int editingColor = -1;
  private static ImageIcon expandIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(ACImageToBit.class, "/dorlavik/images/btnExpand.aqli"));
  private static ImageIcon collapseIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(ACImageToBit.class, "/dorlavik/images/btnCollapse.aqli"));

  JToggleButton jToggleButtonPicker = new JToggleButton();
  CColorButton mask0Button = new CColorButton(maskColor[0]);
  CColorButton mask1Button = new CColorButton(maskColor[1]);
  CColorDialog colorDialog;
  /**
   * Guarded by this object's lock. threadEventMask collects pending event bits, threadRuns marks a
   * live worker, and needRepeat tells that worker to do another pass.
   */
  private boolean threadRuns = false;
  private boolean needRepeat = false;
  private int threadEventMask = 0;

  /**
   * Snapshot taken when picker mode starts, so that leaving the mode can tell whether any bound or
   * check box changed.
   */
  private boolean[] saveUse;
  private int[] saveLo;
  private int[] saveHi;

  private Cursor saveCursor;

  private static final int MOUSE_CATCH = 4;
  private static final int MOUSE_FREE = 0;
  private static final int MOUSE_DRAG_LO = 1;
  private static final int MOUSE_DRAG_HI = 2;
  private static final int MOUSE_PICK = 3;
  private static final Cursor[] mouseLockCursors = new Cursor[]{
    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
    Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
    Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)};
  /**
   * One of the MOUSE_* modes; the first four index mouseLockCursors, so the cursor follows the
   * mode.
   */
  private int mouseLockMode = MOUSE_FREE;

  /**
   * Bounds at mouse press, compared on release to decide which argument names to broadcast.
   */
  private int changeStartLo, changeStartHi;


  /**
   * Maps a category string to a component index, or returns -1 if it is not one of the nine names;
   * the match is case sensitive.
   */
  private static int strCompIndex(String comp) {
    if ("Y8".equals(comp)) {
      return COMPONENT_Y;
    } else if ("U8".equals(comp)) {
      return COMPONENT_U;
    } else if ("V8".equals(comp)) {
      return COMPONENT_V;
    } else if ("R8".equals(comp)) {
      return COMPONENT_R;
    } else if ("G8".equals(comp)) {
      return COMPONENT_G;
    } else if ("B8".equals(comp)) {
      return COMPONENT_B;
    } else if ("H8".equals(comp)) {
      return COMPONENT_H;
    } else if ("L8".equals(comp)) {
      return COMPONENT_L;
    } else if ("S8".equals(comp)) {
      return COMPONENT_S;
    }
    return -1;
  }

  /**
   * Parses text into values[index] only if it lies in 0..maxValue, and returns whether it did so.
   * On empty, null, unparsable or out-of-range input, the array is left untouched.
   */
  private static boolean assignIntValue(String value, int[] values, int index, int maxValue) {
    if ((value != null) && (value.length() != 0)) {
      int i = -1;
      boolean result = false;
      try {
        // Integer.decode also accepts hex and octal, so "0x1F" gives 31 and "010" gives 8.
        i = Integer.decode(value).intValue();
        result = true;
      } catch (Throwable t) {
      }
      if (!result) {
        try {
          // Fallback for decimals, truncated toward zero: "12.7" stores 12.
          i = (int)Double.parseDouble(value);
          result = true;
        } catch (Throwable t) {
        }
      }
      if (result) {
        // With maxValue 0xFF, "0x100" parses to 256 and is rejected.
        result = (i >= 0) && (i <= maxValue);
        if (result) {
          values[index] = i;
        }
      }
      return result;
    }
    return false;
  }

  /**
   * Resolves a link through the owner and stores the result when it is a Byte, an in-range Number
   * or a parsable String. Any other object returns false and leaves the value unchanged.
   */
  private boolean getValueFromLink(Object link, int[] values, int index, int maxValue) {
    Object obj = owner.toObject(link);
    boolean result = false;
    if (obj instanceof Byte) {
      // Bytes are read as unsigned, so -1 becomes 255 and no range check is needed.
      values[index] = ((Byte)obj).intValue() & 0xFF;
      result = true;
    } else
    if (obj instanceof Number) {
      Number n = (Number)obj;
      // The range is checked on the double value, and intValue then truncates, so 12.9 is stored
      // as 12.
      result = (n.doubleValue() >= 0) && (n.doubleValue() <= maxValue);
      if (result) {
        values[index] = n.intValue();
      }
    } else
    if (obj instanceof String) {
      result = assignIntValue((String)obj, values, index, maxValue);
    }
    return result;
  }

  /**
   * Turns an argument name into a combined id (index plus the LO or HI flag). When several names
   * match, the first in component order wins, with the lower name checked before the upper; an
   * unknown or null name gives -1.
   */
  private int paramName2Comp(String paramName) {
    if (paramName == null) {
      return -1;
    }
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      if (paramName.equals(nameLo[i])) {
        return i | COMPONENT_LO;
      } else
      if (paramName.equals(nameHi[i])) {
        return i | COMPONENT_HI;
      }
    }
    return -1;
  }

  /**
   * Refreshes imageLink from the owner's current value of the image argument; it does nothing
   * until both the owner and imageName exist.
   */
  private void getImageLink() {
    if ((owner != null) && (imageName != null)) {
      Object link = owner.getArgValue(imageName);
      imageLink = (link == null) ? null : link.toString();
    }
  }

  /**
   * Returns false whenever the first string is null, even if both are null. A missing link
   * therefore always counts as changed.
   */
  private static boolean stringsEqual(String s1, String s2) {
    return (s1 == null) ? false : s1.equals(s2);
  }

  /**
   * this() runs first, so the UI arrays exist before the names are assigned. The arrays are stored
   * as given, so the Selector that passes them keeps sharing them.
   */
  public ACImageToBit(String[] nameLo, int[] defaultValueLo, String[] captionLo, String[] descriptionLo,
    String[] nameHi, int[] defaultValueHi, String[] captionHi, String[] descriptionHi,
    boolean[] compUsed, String imageName) {
    this();

    this.nameLo = nameLo;
    this.nameHi = nameHi;

    this.defaultValueLo = defaultValueLo;
    this.defaultValueHi = defaultValueHi;

    this.captionLo = captionLo;
    this.captionHi = captionHi;

    this.descriptionLo = descriptionLo;
    this.descriptionHi = descriptionHi;

    this.compUsed = compUsed;
    this.imageName = imageName;

    int num = COMPONENT_LAST + 1;
    this.valueLo = new int[num];
    this.textLo = new String[num];
    this.valueHi = new int[num];
    this.textHi = new String[num];
    // Each bound starts from its default, with matching editor text, until bindArgComponent loads
    // the owner's values.
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      this.valueLo[i] = defaultValueLo[i];
      this.textLo[i] = Integer.toString(this.valueLo[i]);
      this.valueHi[i] = defaultValueHi[i];
      this.textHi[i] = Integer.toString(this.valueHi[i]);
    }

    this.lockedParam = new HashSet();
  }

  /**
   * Return a name of the component, suitable for providing as a value of attribute "name".
   */
  public String getArgComponentName() {
    // Uses the first component that has a lower-bound name. If none has one, it falls back to
    // nameLo[0], which may be null.
    for (int i = COMPONENT_FIRST; i <= COMPONENT_LAST; i++) {
      if (this.nameLo[i] != null) {
        return this.nameLo[i];
      }
    }
    return this.nameLo[COMPONENT_FIRST];
  }

  /**
   * Return a caption of the component.
   */
  public String getArgComponentCaption() {
    // Returns the caption paired with the same first named lower bound that getArgComponentName
    // picks.
    for (int i = COMPONENT_FIRST; i <= COMPONENT_LAST; i++) {
      if (this.nameLo[i] != null) {
        return this.captionLo[i];
      }
    }
    return this.captionLo[COMPONENT_FIRST];
  }

  /**
   * Returns null for an unknown name, an unchecked component or empty text. It returns a Link for
   * text starting with "=", and otherwise the stored number, which is the last accepted value even
   * when the text was later edited into something unparsable.
   */
  public Object getArgComponentValue(String name) {
    int index = paramName2Comp(name);
    if (index == -1) {
      return null;
    }

    boolean loValue = (index & COMPONENT_LO) == COMPONENT_LO;
    index &= COMPONENT_MASK;

    if (!useCheckBox[index].isSelected()) {
      return null;
    }

    String s = (loValue ? editorLo : editorHi)[index].getText();
    if (s.length() == 0) {
      return null;
    } else
    if (s.startsWith("=")) {
      return new Link(s.substring(1));
    }
    return new Integer((loValue ? valueLo : valueHi)[index]);
  }

  /**
   * Loads one bound from the owner. A Link is resolved for its number and shown as "=" plus the
   * link; any other non-null value is parsed from its string form. Ranges are 0..0xFF for lower
   * bounds and 0..0x100 for upper ones.
   */
  public void setArgComponentValue(String name, Object value) {
    int index = paramName2Comp(name);
    if (index == -1) {
      return;
    }

    boolean loValue = (index & COMPONENT_LO) == COMPONENT_LO;
    index &= COMPONENT_MASK;

    try {
      if (value instanceof Link) {
        getValueFromLink(value, loValue ? valueLo : valueHi, index, loValue ? 0xFF : 0x100);
        (loValue ? textLo : textHi)[index] = "=" + value.toString();
        (loValue ? editorLo : editorHi)[index].setText((loValue ? textLo : textHi)[index]);
      } else
      if (value != null) {
        String s = value.toString();
        // A rejected value still replaces the text, so the editor shows what the owner holds while
        // the numeric bound keeps its old value.
        assignIntValue(s, loValue ? valueLo : valueHi, index, loValue ? 0xFF : 0x100);
        (loValue ? textLo : textHi)[index] = s;
        (loValue ? editorLo : editorHi)[index].setText(s);
      }
    } finally {
      // Runs in finally, so the check box reflects whether the value is null even if the update
      // throws; a null value only unchecks the component.
      useCheckBox[index].setSelected(value != null);
    }
  }

  /**
   * Loads every bound from the owner and adds linker widgets, then listens for changes to the
   * image and bound arguments. fireChange stays false throughout, so the text updates here are not
   * taken as user edits.
   */
  public void bindArgComponent(ArgOwner argOwner) {
    owner = argOwner;
    fireChange = false;

    for (int i = 0; i <= COMPONENT_LAST; i++) {
      // Components with neither a lower nor an upper argument lose their row in the panel.
      if ((nameLo[i] == null) && (nameHi[i] == null)) {
        boxComponentsTop.remove(compPanel[i]);
      } else {
        Object lo = owner.getArgValue(nameLo[i]);
        Object hi = owner.getArgValue(nameHi[i]);
        setArgComponentValue(nameLo[i], lo);
        setArgComponentValue(nameHi[i], hi);
        owner.fireArgBinded(new ArgEvent(this, nameLo[i], getArgComponentValue(nameLo[i])));
        owner.fireArgBinded(new ArgEvent(this, nameHi[i], getArgComponentValue(nameHi[i])));
        linkerPanelLo[i].add(owner.newArgLinker(nameLo[i], this), null);
        linkerPanelHi[i].add(owner.newArgLinker(nameHi[i], this), null);
        // When the owner has no value for either bound but the Selector found valid defaults for
        // both, the component is switched on and its defaults are broadcast.
        if ((lo == null) && (hi == null) && compUsed[i]) {
          useCheckBox[i].setSelected(true);
          editorLo[i].setText(textLo[i]);
          fireArgChanged(nameLo[i]);
          editorHi[i].setText(textHi[i]);
          fireArgChanged(nameHi[i]);
        }
      }
    }
    getImageLink();

    owner.addArgListener(new ArgListenerHelper() {
      public void argChanged(ArgEvent e) {
        int evMask = 0;
        for (int i = 0; i < e.args.length; i++) {
          // A new image value makes the stored histograms and mask stale. The worker reloads the
          // image only when the editor view is expanded or an image is already shown, and rebuilds
          // the histogram of each expanded row.
          if (e.args[i].name.equals(imageName)) {
            if (e.args[i].value != null) {
              imageLink = e.args[i].value.toString();
              if (jToggleButtonExpand.isSelected()) {
                evMask |= EVENT_IMAGE | EVENT_MASK;
              } else if (cImage.image != null) {
                evMask |= EVENT_IMAGE;
              }
              for (int k = 0; k <= COMPONENT_LAST; k++) {
                if (expandButton[k].isSelected()) {
                  evMask |= HISTOGRAM_EVENT[k];
                }
              }
            }
          } else
          if (!lockedParam.contains(e.args[i].name)) {
            int idx = paramName2Comp(e.args[i].name);
            if (idx >= 0) {
              setArgComponentValue(e.args[i].name, e.args[i].value);
              // Bound changes from outside only matter for the mask preview, which is visible only
              // while the view is expanded.
              if (jToggleButtonExpand.isSelected()) {
                evMask |= EVENT_MASK;
              }
            }
          }
        }
        if (evMask != 0) {
          onChangeParam(evMask, true);
        }
      }
    });

    fireChange = true;

    // Configuration is loaded once the owner's UI is ready, using the current image size if an
    // image is available.
    owner.addArgOwnerUIReadyListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        AImage image = getArgImage(imageName);
        loadConfiguration(getOwnerXml(), image != null ?
          new Dimension(image.getWidth(), image.getHeight()) : null);
        ArgTools.setMaxHeight(ACImageToBit.this);
      }
    });
  }

  /**
   * Writes every named bound back to the owner using the same null/Link/Integer rules as
   * getArgComponentValue.
   */
  public void apply() {
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      if (nameLo[i] != null) {
        owner.setArgValue(nameLo[i], getArgComponentValue(nameLo[i]));
      }
      if (nameHi[i] != null) {
        owner.setArgValue(nameHi[i], getArgComponentValue(nameHi[i]));
      }
    }
  }

  /**
   * Called repeatedly while the alpha slider moves, and only records the value. The mask layer is
   * updated once, in slidingFinished.
   */
  public void sliderSetValue(int Id, float value) {
    switch (editingColor) {
      case MASK_COLOR_0: {
        maskAlpha[0] = value;
        break;
      }
      case MASK_COLOR_1: {
        maskAlpha[1] = value;
        break;
      }
    }
  }

  /**
   * Applies the stored alpha to the mask layer being edited and saves it under the attribute
   * loadConfiguration reads for that layer.
   */
  public void slidingFinished(int Id) {
    switch (editingColor) {
      case MASK_COLOR_0: {
        ((CImageMask)cImage).setMaskAlpha(0, maskAlpha[0], true);
        XmlTools.setFloatAttr(getOwnerXml(), "alpha-1", maskAlpha[0]);
        break;
      }
      case MASK_COLOR_1: {
        ((CImageMask)cImage).setMaskAlpha(1, maskAlpha[1], true);
        XmlTools.setFloatAttr(getOwnerXml(), "alpha-0", maskAlpha[1]);
        break;
      }
    }
  }

  /**
   * Live colour updates reach only the toolbar button; the mask image changes in
   * colorChangeFinished.
   */
  public void colorChanged(int componentId, CColor value) {
    switch (editingColor) {
      case MASK_COLOR_0: {
        maskColor[0] = value.getRGBColor();
        mask0Button.setColor(maskColor[0]);
        break;
      }
      case MASK_COLOR_1: {
        maskColor[1] = value.getRGBColor();
        mask1Button.setColor(maskColor[1]);
        break;
      }
    }
  }

  /**
   * Applies the chosen colour to the mask layer and saves it under the attribute loadConfiguration
   * reads for that layer.
   */
  public void colorChangeFinished(int componentId) {
    switch (editingColor) {
      case MASK_COLOR_0: {
        ((CImageMask)cImage).setMaskColor(0, maskColor[0], true);
        XmlTools.setColorAttr(getOwnerXml(), "mask-1", maskColor[0]);
        break;
      }
      case MASK_COLOR_1: {
        ((CImageMask)cImage).setMaskColor(1, maskColor[1], true);
        XmlTools.setColorAttr(getOwnerXml(), "mask-0", maskColor[1]);
        break;
      }
    }
  }


  /**
   * Locks the name only for the duration of the broadcast. clear() empties the whole set, so
   * nothing stays locked afterwards, even if the owner throws.
   */
  private void fireArgChanged(String name) {
    lockedParam.add(name);
    try {
      owner.fireArgChanged(new ArgEvent(this, name, getArgComponentValue(name)));
    } finally {
      lockedParam.clear();
    }
  }

  /**
   * Locks all non-null names before the first event goes out, so listeners triggered by the first
   * name do not write back into the second. Null entries, used by histLabelMouseReleased for an
   * unchanged bound, are skipped.
   */
  private void fireArgsChanged(String[] names) {
    for (int i = 0; i < names.length; i++) {
      if (names[i] != null) {
        lockedParam.add(names[i]);
      }
    }
    try {
      for (int i = 0; i < names.length; i++) {
        if (names[i] != null) {
          owner.fireArgChanged(new ArgEvent(this, names[i], getArgComponentValue(names[i])));
        }
      }
    } finally {
      lockedParam.clear();
    }
  }

  /**
   * Copies the stored text of one bound into its editor with fireChange off, so the write is not
   * taken as a user edit.
   */
  private void showDiapValue(int index) {
    boolean loValue = (index & COMPONENT_LO) == COMPONENT_LO;
    boolean hiValue = (index & COMPONENT_HI) == COMPONENT_HI;

    if (!loValue && !hiValue) {
      return;
    }

    index &= COMPONENT_MASK;
    boolean sf = fireChange;
    fireChange = false;
    (loValue ? editorLo : editorHi)[index].setText((loValue ? textLo : textHi)[index]);
    fireChange = sf;
  }

  /**
   * Stores a new bound for a combined id, updates the editor text, optionally repaints the
   * histogram and broadcasts the change. With setToDiap false, an out-of-range value is ignored.
   * With setToDiap true, it is passed through ATools.median against the bound's limits before
   * being stored. Returns whether the stored value changed.
   */
  private boolean setDiapValue(int index, int value, boolean setToDiap, boolean forceSetText, boolean repaint, boolean fireArgChange) {
    boolean loValue = (index & COMPONENT_LO) == COMPONENT_LO;
    boolean hiValue = (index & COMPONENT_HI) == COMPONENT_HI;

    if (!loValue && !hiValue) {
      return false;
    }

    boolean changed = false;
    index &= COMPONENT_MASK;
    if (loValue && (setToDiap || (value >= 0) && (value <= 0xFF))) {
      value = ATools.median(value, 0, 0xFF);
      if (value != valueLo[index]) {
        valueLo[index] = value;
        textLo[index] = Integer.toString(value);
        changed = true;
      }
    } else
    if (hiValue && (setToDiap || (value >= 0) && (value <= 0x100))) {
      // The upper bound allows 0x100 so that a range can include 255: lower 200 with upper 256
      // covers 200 through 255.
      value = ATools.median(value, 0, 0x100);
      if (value != valueHi[index]) {
        valueHi[index] = value;
        textHi[index] = Integer.toString(value);
        changed = true;
      }
    }

    // forceSetText still refreshes the editor when the value is equal, for example when a
    // component was just switched on and its editor was empty.
    if (!changed && !forceSetText) {
      return false;
    }

    // fireChange is turned off so that onTextChange does not parse and broadcast the same value a
    // second time.
    boolean sf = fireChange;
    fireChange = false;
    (loValue ? editorLo : editorHi)[index].setText((loValue ? textLo : textHi)[index]);
    fireChange = sf;

    if (repaint && expandButton[index].isSelected()) {
      histLabel[index].repaint();
    }

    if (changed && fireArgChange) {
      fireArgChanged((loValue ? nameLo : nameHi)[index]);
    }
    return changed;
  }

  /**
   * Steps one bound from a spin button. If the component was off, it is switched on, the partner
   * bound's text is restored, and the value is passed through median and forced into the editor.
   * If the component was already on, a step out of range is simply dropped; for example, a lower
   * bound at 255 does not move on an increment.
   */
  private void incDecValue(int spinId, int increment) {
    int index = spinId & COMPONENT_MASK;
    boolean loValue = (spinId & COMPONENT_LO) == COMPONENT_LO;
    boolean use = useCheckBox[index].isSelected();

    if (!use) {
      useCheckBox[index].setSelected(true);
      showDiapValue(index | (loValue ? COMPONENT_HI : COMPONENT_LO));
    }
    setDiapValue(spinId, (loValue ? valueLo : valueHi)[index] + increment, !use, !use, true, true);

    JTextField editor = (loValue ? editorLo : editorHi)[index];
    // Focus and selection move to the stepped editor so the user can type over the value.
    editor.grabFocus();
    editor.selectAll();
  }

  public void spinIncrement(int spinId) {
    incDecValue(spinId, 1);
  }

  public void spinDecrement(int spinId) {
    incDecValue(spinId, -1);
  }

  /**
   * The mask is recomputed once, when spinning stops, rather than after every step.
   */
  public void spinFinished(int spinId) {
    onChangeParam(EVENT_MASK, true);
  }


  /**
   * Handles a user edit. The text is always kept, but the number is updated only when it parses or
   * resolves as a "=link" within range. Typing into an unchecked component switches it on and
   * restores the other bound's text.
   */
  private void onTextChange(int index) {
    if (!fireChange) {
      return;
    }
    boolean loValue = (index & COMPONENT_LO) == COMPONENT_LO;
    boolean hiValue = (index & COMPONENT_HI) == COMPONENT_HI;
    boolean use = useCheckBox[index & COMPONENT_MASK].isSelected();
    if (!loValue && !hiValue) {
      return;
    }
    index &= COMPONENT_MASK;
    String s = (loValue ? editorLo : editorHi)[index].getText();
    (loValue ? textLo : textHi)[index] = s;
    boolean assign = s.startsWith("=") ?
      getValueFromLink(new Link(s.substring(1)), loValue ? valueLo : valueHi, index, loValue ? 0xFF : 0x100) :
      assignIntValue(s, loValue ? valueLo : valueHi, index, loValue ? 0xFF : 0x100);
    if (!use) {
      useCheckBox[index & COMPONENT_MASK].setSelected(true);
      showDiapValue(index | (loValue ? COMPONENT_HI : COMPONENT_LO));
    }
    // A change is broadcast when the value was accepted or the component was just switched on; the
    // mask is recomputed only for an accepted value.
    if (assign || !use) {
      if (expandButton[index].isSelected()) {
        histLabel[index].repaint();
      }
      fireArgChanged((loValue ? nameLo : nameHi)[index]);
      if (assign) {
        onChangeParam(EVENT_MASK, true);
      }
    }
  }


  /**
   * Adds the picker toggle and the two mask colour buttons to the toolbar inherited from the
   * superclass.
   */
  protected void jbInit() {
    super.jbInit();

    this.jToggleButtonPicker.setMargin(new Insets(2, 2, 2, 2));
    this.jToggleButtonPicker.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(ACImageToBit.class, "/dorlavik/images/colorPicker.aqli")));
    this.jToggleButtonPicker.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setPickMode(jToggleButtonPicker.isSelected());
      }
    });

    this.mask0Button.setPreferredSize(new Dimension(24, 24));
    this.mask1Button.setPreferredSize(new Dimension(24, 24));
    editorToolBar.add(this.jToggleButtonPicker);
    editorToolBar.addSeparator();
    editorToolBar.add(this.mask0Button);
    editorToolBar.add(this.mask1Button);
    this.mask0Button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandColor(MASK_COLOR_0);
      }
    });
    this.mask1Button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandColor(MASK_COLOR_1);
      }
    });
  }

  /**
   * Builds one row per component: check box, a linker panel, an editor and a spin button for each
   * bound, and an expand button. Each row also gets a collapsible histogram panel. It then
   * replaces cImage with a CImageMask and hooks its mouse events for picker mode.
   */
  protected void jInit() {
    super.jInit();

    // Component initialization
    int num = COMPONENT_LAST + 1;
    this.compPanel = new JPanel[num];
    this.compPanelBottom = new JPanel[num];
    this.linkerPanelLo = new JPanel[num];
    this.linkerPanelHi = new JPanel[num];
    this.histIcon = new HistogramIcon[num];
    this.histLabel = new JLabel[num];
    this.useCheckBox = new JCheckBox[num];
    this.expandButton = new JToggleButton[num];
    this.editorLo = new JTextField[num];
    this.editorHi = new JTextField[num];

    // maxLW gathers the widest check box label so that every row can use the same width after the
    // loop.
    int maxLW = -1;
    int maxLH = 22;
    Dimension spinDim = new Dimension(16, maxLH);
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      final int index = i;

      JPanel compPanelTop = new JPanel(new BorderLayout(1, 1));
      JPanel compPanelTopLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
      JPanel compPanelTopRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
      compPanelTop.add(compPanelTopLeft, BorderLayout.WEST);
      compPanelTop.add(compPanelTopRight, BorderLayout.EAST);
      JLabel iconLabel = new JLabel(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(ACImageToBit.class, "ACColorComponent.aqli")));
      compPanelTopLeft.add(iconLabel, null);
      this.useCheckBox[i] = new JCheckBox(resACImageToBit.getString(COMPONENT_NAME[i]));
      this.useCheckBox[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Toggling a component clears or restores both editor texts without going through
          // onTextChange, then broadcasts both names together and refreshes the mask.
          boolean sf = fireChange;
          boolean showText = useCheckBox[index].isSelected();
          fireChange = false;
          editorLo[index].setText(showText ? textLo[index] : "");
          editorHi[index].setText(showText ? textHi[index] : "");
          fireChange = sf;
          if (expandButton[index].isSelected()) {
            histLabel[index].repaint();
          }
          fireArgsChanged(new String[]{nameLo[index], nameHi[index]});
          onChangeParam(EVENT_MASK, true);
        }});
      compPanelTopLeft.add(this.useCheckBox[i], null);
      maxLW = Math.max(maxLW, this.useCheckBox[i].getPreferredSize().width);

      this.linkerPanelLo[i] = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      compPanelTopRight.add(this.linkerPanelLo[i], null);
      JPanel panelSpinnerLo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      this.editorLo[i] = new JTextField();
      this.editorLo[i].setColumns(3);
      this.editorLo[i].getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
        public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
        public void changedUpdate(DocumentEvent e) {
          onTextChange(index | COMPONENT_LO);
        }
      });

      // The spin id carries the component index and bound flag, which spinIncrement and
      // spinDecrement pass on to incDecValue.
      CSpinButtonAlloy spinLo = new CSpinButtonAlloy(i | COMPONENT_LO, this);
      spinLo.setPreferredSize(spinDim);
      panelSpinnerLo.add(this.editorLo[i], null);
      panelSpinnerLo.add(spinLo, null);
      compPanelTopRight.add(panelSpinnerLo, null);
      this.linkerPanelHi[i] = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      compPanelTopRight.add(this.linkerPanelHi[i], null);
      JPanel panelSpinnerHi = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      this.editorHi[i] = new JTextField();
      this.editorHi[i].setColumns(3);
      this.editorHi[i].getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
        public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
        public void changedUpdate(DocumentEvent e) {
          onTextChange(index | COMPONENT_HI);
        }
      });
      panelSpinnerHi.add(this.editorHi[i], null);
      CSpinButtonAlloy spinHi = new CSpinButtonAlloy(i | COMPONENT_HI, this);
      spinHi.setPreferredSize(spinDim);
      panelSpinnerHi.add(spinHi, null);
      compPanelTopRight.add(panelSpinnerHi, null);
      this.expandButton[i] = new JToggleButton(expandIcon);
      this.expandButton[i].setMargin(new Insets(0, 0, 0, 0));
      this.expandButton[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Shows or hides the histogram panel and records its state in the owner's args element,
          // where loadConfiguration reads it back.
          Element xml = (owner != null) ? owner.getArgsElement() : null;
          boolean expanded = expandButton[index].isSelected();
          expandButton[index].setIcon(expanded ? collapseIcon : expandIcon);
          if (expanded) {
            compPanel[index].add(compPanelBottom[index], BorderLayout.CENTER);
            // A histogram is computed only if none exists yet or it was built for a different
            // image link.
            if ((histIcon[index].img == null) || !stringsEqual(imageLink, histIcon[index].imageLink)) {
              onChangeParam(HISTOGRAM_EVENT[index], false);
            }
            if (xml != null) {
              xml.setAttribute("histogram-" + index + "-expanded", "true");
            }
          } else {
            compPanel[index].remove(compPanelBottom[index]);
            if (xml != null) {
              xml.removeAttribute("histogram-" + index + "-expanded");
            }
          }
          ArgTools.setMaxHeight(ACImageToBit.this);
          if (owner != null) {
            owner.repaint();
          }
        }});
      compPanelTopRight.add(this.expandButton[i], null);

      compPanel[i] = new JPanel(new BorderLayout(0, 0));
      compPanel[i].add(compPanelTop, BorderLayout.NORTH);
      compPanelBottom[i] = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
      histIcon[i] = new HistogramIcon(CURSOR_WIDTH + 1 + HISTOGRAM_WIDTH + 1 + CURSOR_WIDTH, 1 + HISTOGRAM_HEIGHT + 1 + SELECTION_BAR_HEIGHT + CURSOR_HEIGHT, i);
      histLabel[i] = new JLabel(histIcon[i]);
      histLabel[i].addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          histLabelMousePressed(e, index);
        }
        public void mouseReleased(MouseEvent e) {
          histLabelMouseReleased(e, index);
        }
      });
      histLabel[i].addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
          histLabelMouseMoved(e, index);
        }
        public void mouseDragged(MouseEvent e) {
          histLabelMouseDragged(e, index);
        }
      });
      compPanelBottom[i].add(histLabel[i], null);

      // Adds an etched separator under rows 2 and 5, which splits the nine rows into groups of
      // three; no separator follows the last row.
      if ((i > 0) && (i < COMPONENT_LAST) && (i % 3 == 2)) {
        JLabel sepLabel = new JLabel();
        sepLabel.setBorder(BorderFactory.createEtchedBorder());
        compPanel[i].add(sepLabel, BorderLayout.SOUTH);
      }
      boxComponentsTop.add(compPanel[i], null);
    }
    // Every row receives the same check box, button and editor sizes, all 22 pixels high, so the
    // columns line up.
    Dimension cbDim = new Dimension(maxLW, maxLH);
    Dimension btnDim = new Dimension(maxLH, maxLH);
    Dimension edDim = new Dimension(this.editorLo[0].getPreferredSize().width, maxLH);
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      this.useCheckBox[i].setPreferredSize(cbDim);
      this.expandButton[i].setPreferredSize(btnDim);
      this.editorLo[i].setPreferredSize(edDim);
      this.editorHi[i].setPreferredSize(edDim);
    }

    cImage = new CImageMask(1, 2, 3);
    ((CImageMask)cImage).setMaskColor(0, maskColor[0], false);
    ((CImageMask)cImage).setMaskColor(1, maskColor[1], false);
    cImage.jLayeredPane.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        jLayeredPane_mouseMoved(e);
      }
      public void mouseDragged(MouseEvent e) {
        jLayeredPane_mouseDragged(e);
      }
    });
    cImage.jLayeredPane.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        jLayeredPane_mousePressed(e);
      }
      public void mouseReleased(MouseEvent e) {
        jLayeredPane_mouseReleased(e);
      }
    });
    ArgTools.setMaxHeight(this);
  }

  /**
   * Called by the worker at the end of each pass. It returns false when new events arrived during
   * the pass, so the loop runs again. Otherwise it clears threadRuns under the same lock that
   * onChangeParam uses, so a later request starts a new thread.
   */
  private synchronized boolean stopThread() {
    if (needRepeat) {
      return false;
    }
    threadRuns = false;
    return true;
  }

  /**
   * Merges the event bits into threadEventMask and starts a worker only if none is running;
   * otherwise it just sets needRepeat. A burst of calls therefore gives at most one extra pass,
   * which handles the combined bits.
   */
  private void onChangeParam(final int eventMask, final boolean checkMaskEvent) {
    if ((owner == null) || (eventMask == 0)) {
      return;
    }
    // A request for just the mask, with checkMaskEvent set, is dropped while the view is collapsed
    // or picker mode is on, because no mask preview is shown then.
    if ((eventMask == EVENT_MASK) && checkMaskEvent && (!jToggleButtonExpand.isSelected() || jToggleButtonPicker.isSelected())) {
      return;
    }
    synchronized (this) {
      threadEventMask |= eventMask;
      if (threadRuns) {
        needRepeat = true;
        return;
      }
      threadRuns = true;
    }
    new Thread() {
      public void run() {
        ASysEnv env = owner.getEnv(null);
        do {
          int evMask;
          // The pending bits are taken and cleared under the lock. Events arriving after this
          // point go into the next pass.
          synchronized (ACImageToBit.this) {
            needRepeat = false;
            evMask = threadEventMask;
            threadEventMask = 0;
          }

          AImage image = null;
          // EVENT_IMAGE means the displayed image is out of date, so it is reloaded from imageLink
          // rather than reused.
          if ((evMask & EVENT_IMAGE) == 0) {
            image = cImage.image;
          }
          if (image == null) {
            image = getArgImageFromLink(imageLink);
          }
          // In a do-while, continue jumps to the stopThread check, so a missing image ends the
          // pass without stopping the thread from repeating.
          if (image == null) {
            continue;
          }

          if ((evMask & EVENT_IMAGE) == EVENT_IMAGE) {
            final AImage img = image;
            // When the mask will be recomputed in the same pass, setImage is told not to repaint,
            // since the mask update repaints afterwards.
            final boolean repaint = (evMask & EVENT_MASK) == 0;
            try {
              SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                setImage(img, repaint);
              }});
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          if ((evMask & EVENT_HISTOGRAM) != 0) {
            for (int comp = 0; comp <= COMPONENT_LAST; comp++) {
              if ((evMask & HISTOGRAM_EVENT[comp]) != 0) {
                compDistr[comp] = image.getIntensityDistribution(env, COMPONENT_NAME[comp]);
                histIcon[comp].buildHistogram(imageLink, compDistr[comp]);
                final int index = comp;
                try {
                  SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                    histLabel[index].repaint();
                  }});
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }
            }
          }
          // The check is made again on the worker, because the view or picker may have changed
          // since the request was queued.
          if (jToggleButtonExpand.isSelected() && !jToggleButtonPicker.isSelected() && ((evMask & EVENT_MASK) != 0)) {
            int[] lo = new int[COMPONENT_LAST + 1];
            int[] hi = new int[lo.length];
            // Components that are switched off are passed as 0 to 0x100, the widest range this
            // class uses for a bound pair.
            for (int comp = 0; comp <= COMPONENT_LAST; comp++) {
              if (useCheckBox[comp].isSelected()) {
                lo[comp] = valueLo[comp];
                hi[comp] = valueHi[comp];
              } else {
                lo[comp] = 0;
                hi[comp] = 0x100;
              }
            }
            // Lower and upper bounds are passed in component order, Y through S.
            final AImage mask = image.toBinary(env, lo[0], hi[0], lo[1], hi[1], lo[2], hi[2], lo[3], hi[3], lo[4], hi[4],
              lo[5], hi[5], lo[6], hi[6], lo[7], hi[7], lo[8], hi[8]);
            // The inverse is computed here too, so that the two mask layers are set together on
            // the event thread.
            final AImage invMask = mask.inverse(env);
            try {
              SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                ((CImageMask)cImage).setMasks(mask, invMask);
                cImage.jLayeredPane.repaint();
              }});
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        } while (!stopThread());
      }
    }.start();
  }

  /**
   * Default constructor
   */
  public ACImageToBit() {
    // jbInit must run before jInit, which relies on the superclass parts that jbInit sets up; any
    // exception is printed and the half-built component is kept.
    try {
      jbInit();
      jInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Restores the mask alpha, mask colours and expanded histogram rows from the owner XML saved by
   * the handlers above. Missing attributes keep the current values.
   */
  protected void loadConfiguration(Element xml, Dimension imageSize) {
    super.loadConfiguration(xml, imageSize);

    if (xml == null) {
      return;
    }

    this.maskAlpha[0] = XmlTools.getFloatAttr(xml, "alpha-1", this.maskAlpha[0]);
    ((CImageMask)cImage).setMaskAlpha(0, this.maskAlpha[0], true);
    this.maskAlpha[1] = XmlTools.getFloatAttr(xml, "alpha-0", this.maskAlpha[1]);
    ((CImageMask)cImage).setMaskAlpha(1, this.maskAlpha[1], true);
    this.maskColor[0] = XmlTools.getColorAttr(xml, "mask-1", this.maskColor[0]);
    this.maskColor[1] = XmlTools.getColorAttr(xml, "mask-0", this.maskColor[1]);
    this.mask0Button.setColor(this.maskColor[0]);
    this.mask1Button.setColor(this.maskColor[1]);
    ((CImageMask)cImage).setMaskColor(0, this.maskColor[0], false);
    ((CImageMask)cImage).setMaskColor(1, this.maskColor[1], false);

    // doClick goes through the expand handler, so restoring a row also queues its histogram and
    // re-records the attribute.
    for (int i = 0; i <= COMPONENT_LAST; i++) {
      if (XmlTools.getBooleanAttr(xml, "histogram-" + i + "-expanded", false)) {
        this.expandButton[i].doClick();
      }
    }
  }

  /**
   * On the first expand without a displayed image, this loads the image and queues a mask
   * computation unless picker mode is on. Collapsing closes the colour dialog.
   */
  protected void onExpand(boolean expanded) {
    if (expanded) {
      if (cImage.image == null) {
        AImage image = getArgImage(imageName);
        if (image == null) {
          return;
        }
        setImage(image, false);
        if (!jToggleButtonPicker.isSelected()) {
          onChangeParam(EVENT_MASK, false);
        }
      }
    } else {
      if (colorDialog != null) {
        colorDialog.dispose();
        colorDialog = null;
      }
    }
    super.onExpand(expanded);
  }

  /**
   * Opens the non-modal colour dialog for one mask layer, or reuses it by loading that layer's
   * colour and alpha. editingColor decides which layer the dialog callbacks update.
   */
  private void onExpandColor(int index) {
    editingColor = index;
    if (colorDialog == null) {
      colorDialog = new CColorDialog((Frame)SwingUtilities.getWindowAncestor(this), false, true, new CColor(maskColor[index]), index, maskAlpha[index]);
      colorDialog.colorChooser.addValueListener(this);
      colorDialog.alphaSlider.addValueListener(this);
      // On close, the dialog position is saved relative to the image view, so it reopens in the
      // same place relative to the view even if the window has moved.
      colorDialog.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          if (cImage != null) {
            Point imgPos = cImage.getLocationOnScreen();
            Point dlgPos = colorDialog.getLocationOnScreen();
            dlgPos.x -= imgPos.x;
            dlgPos.y -= imgPos.y;
            XmlTools.setPointAttr(getOwnerXml(), "color-dialog-location", dlgPos);
          }
          colorDialog = null;
        }});

      Dimension bDim = ((index == MASK_COLOR_0) ? mask0Button : mask1Button).getSize();
      Dimension dSize = colorDialog.getPreferredSize();
      Dimension screen = getToolkit().getScreenSize();

      Point bPos = ((index == MASK_COLOR_0) ? mask0Button : mask1Button).getLocationOnScreen();
      Point imgPos = cImage.getLocationOnScreen();
      bPos.x += bDim.width / 2; bPos.y += bDim.height / 2;
      // Without a saved position, the dialog's default point is the centre of the pressed button,
      // expressed relative to the image view.
      Point dlgPos = XmlTools.getPointAttr(getOwnerXml(), "color-dialog-location", bPos.x - imgPos.x, bPos.y - imgPos.y);
      // The screen position goes through median against 0 and the screen size minus the dialog
      // size, with the aim of keeping the whole dialog on screen.
      dlgPos.x = ATools.median(dlgPos.x + imgPos.x, 0, screen.width - dSize.width);
      dlgPos.y = ATools.median(dlgPos.y + imgPos.y, 0, screen.height - dSize.height);
      colorDialog.setLocation(dlgPos);
      colorDialog.setVisible(true);
      colorDialog.pack();
    } else {
      colorDialog.colorChooser.setColor(new CColor(maskColor[index]));
      colorDialog.alphaSlider.setSliderValue(maskAlpha[index]);
      if (!colorDialog.isVisible()) {
        colorDialog.setVisible(true);
      }
      colorDialog.toFront();
    }
  }

  /**
   * Turning picker mode on closes the colour dialog, expands the view, snapshots all bounds and
   * check boxes, and hides both mask layers by setting their alpha to 0. Turning it off restores
   * the alphas and recomputes the mask only if the snapshot differs.
   */
  private synchronized void setPickMode(boolean set) {
    if (set) {
      if (colorDialog != null) {
        colorDialog.dispose();
        colorDialog = null;
      }
      if (!jToggleButtonExpand.isSelected()) {
        jToggleButtonExpand.doClick();
      }

      // The snapshot arrays are created once and reused on later entries.
      int num = COMPONENT_LAST + 1;
      if (this.saveUse == null) {
        this.saveUse = new boolean[num];
      }
      if (this.saveLo == null) {
        this.saveLo = new int[num];
      }
      System.arraycopy(this.valueLo, 0, this.saveLo, 0, num);
      if (this.saveHi == null) {
        this.saveHi = new int[num];
      }
      System.arraycopy(this.valueHi, 0, this.saveHi, 0, num);
      for (int i = 0; i <= COMPONENT_LAST; i++) {
        this.saveUse[i] = this.useCheckBox[i].isSelected();
      }

      this.saveCursor = cImage.jLayeredPane.getCursor();
    }
    mask0Button.setEnabled(!set);
    mask1Button.setEnabled(!set);
    ((CImageMask)cImage).setMaskAlpha(0, set ? 0.0f : maskAlpha[0], true);
    ((CImageMask)cImage).setMaskAlpha(1, set ? 0.0f : maskAlpha[1], true);
    if (!set) {
      boolean anyChange = false;
      // The loop stops at the first component whose check box or bounds differ from the snapshot.
      for (int i = 0; i <= COMPONENT_LAST; i++) {
        anyChange = (saveUse[i] != useCheckBox[i].isSelected()) ||
          (saveLo[i] != valueLo[i]) || (saveHi[i] != valueHi[i]);
        if (anyChange) {
          break;
        }
      }
      if (anyChange) {
        onChangeParam(EVENT_MASK, true);
      }
    }
    // Picker mode shows a hand cursor. Leaving it restores the saved cursor, or the default one if
    // none was saved.
    cImage.jLayeredPane.setCursor(set ? mouseLockCursors[MOUSE_PICK] : (saveCursor != null ? saveCursor : mouseLockCursors[MOUSE_FREE]));
  }

  /**
   * Chooses which cursor a drag would move, and shows the matching cursor. Each hit box is 12
   * pixels wide. With lower 100 the lower box covers x 100 to 111; with upper 102 the upper box
   * covers x 106 to 117.
   */
  private void histLabelMouseMoved(MouseEvent e, int index) {
    if (!useCheckBox[index].isSelected()) {
      return;
    }

    Rectangle rlo = new Rectangle(valueLo[index], 1, CURSOR_WIDTH + 4, HISTOGRAM_HEIGHT + SELECTION_BAR_HEIGHT + CURSOR_HEIGHT + 1);
    Rectangle rhi = new Rectangle(CURSOR_WIDTH + valueHi[index] - 4, 1, CURSOR_WIDTH + 4, HISTOGRAM_HEIGHT + SELECTION_BAR_HEIGHT + CURSOR_HEIGHT + 1);
    boolean mlo = rlo.contains(e.getX(), e.getY());
    boolean mhi = rhi.contains(e.getX(), e.getY());
    if (!(mlo || mhi)) {
      mouseLockMode = MOUSE_FREE;
    } else
    if (mlo && !mhi) {
      mouseLockMode = MOUSE_DRAG_LO;
    } else
    if (!mlo && mhi) {
      mouseLockMode = MOUSE_DRAG_HI;
    } else {
      // When both boxes contain the point, the nearer bound wins and a tie goes to the upper. With
      // 100/102 and x = 109, xx is 101, both distances are 1, and the upper bound is chosen.
      int xx = e.getX() - CURSOR_WIDTH;
      if (Math.abs(xx - valueLo[index]) < Math.abs(xx - valueHi[index])) {
        mouseLockMode = MOUSE_DRAG_LO;
      } else {
        mouseLockMode = MOUSE_DRAG_HI;
      }
    }
    histLabel[index].setCursor(mouseLockCursors[mouseLockMode]);
  }

  /**
   * Records the starting bounds for histLabelMouseReleased and moves a bound to the pressed column
   * without broadcasting. Pressing on an unchecked component switches it on.
   */
  private void histLabelMousePressed(MouseEvent e, int index) {
    boolean use = useCheckBox[index].isSelected();
    if (!use) {
      useCheckBox[index].setSelected(true);
    }
    changeStartLo = valueLo[index];
    changeStartHi = valueHi[index];
    int xx = e.getX() - CURSOR_WIDTH;
    int lastMode = mouseLockMode;
    switch (mouseLockMode) {
      // A press away from both cursors starts a new one-value range and then drags its upper end.
      // For example, x = 58 gives xx = 50, lower 50 and upper 51.
      case MOUSE_FREE: {
        setDiapValue(index | COMPONENT_LO, xx, true, !use, false, false);
        setDiapValue(index | COMPONENT_HI, xx + 1, true, !use, true, false);
        mouseLockMode = MOUSE_DRAG_HI;
        break;
      }
      case MOUSE_DRAG_LO: {
        setDiapValue(index | COMPONENT_LO, xx, true, !use, true, false);
        break;
      }
      case MOUSE_DRAG_HI: {
        setDiapValue(index | COMPONENT_HI, xx, true, !use, true, false);
        break;
      }
    }
    if (mouseLockMode != lastMode) {
      histLabel[index].setCursor(mouseLockCursors[mouseLockMode]);
    }
  }

  /**
   * Moves the bound picked at press time, passing it through median and repainting, but defers the
   * broadcast until release.
   */
  private void histLabelMouseDragged(MouseEvent e, int index) {
    if (!useCheckBox[index].isSelected()) {
      return;
    }
    int xx = e.getX() - CURSOR_WIDTH;
    switch (mouseLockMode) {
      case MOUSE_DRAG_LO: {
        setDiapValue(index | COMPONENT_LO, xx, true, false, true, false);
        break;
      }
      case MOUSE_DRAG_HI: {
        setDiapValue(index | COMPONENT_HI, xx, true, false, true, false);
        break;
      }
    }
  }

  /**
   * Broadcasts only the bounds that differ from their values at press time, together in one
   * fireArgsChanged call, and then refreshes the mask.
   */
  private void histLabelMouseReleased(MouseEvent e, int index) {
    if (!useCheckBox[index].isSelected()) {
      return;
    }
    if ((valueLo[index] != changeStartLo) || (valueHi[index] != changeStartHi)) {
      String[] names = new String[]{null, null};
      if (valueLo[index] != changeStartLo) {
        names[0] = nameLo[index];
      }
      if (valueHi[index] != changeStartHi) {
        names[1] = nameHi[index];
      }
      fireArgsChanged(names);
      onChangeParam(EVENT_MASK, true);
    }
  }


  private void jLayeredPane_mouseMoved(MouseEvent e) {
    if (!jToggleButtonPicker.isSelected()) {
      return;
    }
  }

  private void jLayeredPane_mouseDragged(MouseEvent e) {
    if (!jToggleButtonPicker.isSelected()) {
      return;
    }
  }

  /**
   * In picker mode, widens the range of each enabled component just enough to include the clicked
   * pixel. View coordinates are divided by viewScale to get image pixels, and clicks outside the
   * image are ignored.
   */
  private void jLayeredPane_mousePressed(MouseEvent e) {
    if ((!jToggleButtonPicker.isSelected()) || (cImage.image == null)) {
      return;
    }
    int x = (int)(e.getX() / cImage.viewScale);
    int y = (int)(e.getY() / cImage.viewScale);
    if ((x < 0) || (x >= cImage.image.getWidth()) || (y < 0) || (y >= cImage.image.getHeight())) {
      return;
    }
    String strMode = cImage.image.getColorMode();
    if ((strMode == null) || (strMode.length() == 0)) {
      return;
    }
    // Images with an unrecognised or empty colour mode are ignored.
    int mode =
      strMode.equals("RGB8") ? 0 :
      strMode.equals("HLS8") ? 1 :
      strMode.equals("YUV8") ? 2 :
      strMode.equals("s1") ? 3 : -1;
    if (mode == -1) {
      return;
    }
    int cCount = cImage.image.getComponentCount();
    int valc0 = cImage.image.getPixel(0, x, y) & 0xFF;
    // Components the image does not have are passed to CColor as -1.
    int valc1 = (cCount > 1) ? cImage.image.getPixel(1, x, y) & 0xFF : -1;
    int valc2 = (cCount > 2) ? cImage.image.getPixel(2, x, y) & 0xFF : -1;
    CColor imgClr = new CColor(mode, valc0, valc1, valc2);
    CColor clr = (CColor)imgClr.clone();

    for (int i = 0; i <= COMPONENT_LAST; i++) {
      if (useCheckBox[i].isSelected()) {
        // The colour is converted only when the next component belongs to a different model than
        // the one held in clr, so each group of three usually converts once.
        if (COMPONENT_MODE[i] != clr.model) {
          clr = CColor.recolor(imgClr, COMPONENT_MODE[i]);
        }
        // Within a group, index modulo 3 selects the first, second or third channel.
        int cidx = i % 3;
        int val = ATools.median(Math.round(cidx == 0 ? clr.c1 : (cidx == 1 ? clr.c2 : clr.c3)), 0, 0xFF);
        boolean change = false;
        // An empty range becomes the one-value range val..val+1.
        if (valueLo[i] == valueHi[i]) {
          setDiapValue(i | COMPONENT_LO, val, false, false, false, true);
          setDiapValue(i | COMPONENT_HI, val + 1, false, false, true, true);
        } else
        if (valueLo[i] < valueHi[i]) {
          // A normal range moves only the side the value lies beyond; a value already inside
          // leaves it unchanged.
          if (val < valueLo[i]) {
            setDiapValue(i | COMPONENT_LO, val, false, false, true, true);
          } else
          if (val >= valueHi[i]) {
            setDiapValue(i | COMPONENT_HI, val + 1, false, false, true, true);
          }
        } else {
          // A wrapped range excludes values from upper to lower-1, and only the nearer end is
          // moved. With lower 200, upper 50 and val 100, the distances are 100 and 50, so the
          // upper bound becomes 101.
          if ((val < valueLo[i]) && (val >= valueHi[i])) {
            if (valueLo[i] - val < val - valueHi[i]) {
              setDiapValue(i | COMPONENT_LO, val, false, false, true, true);
            } else {
              setDiapValue(i | COMPONENT_HI, val + 1, false, false, true, true);
            }
          }
        }
      }
    }
  }

  private void jLayeredPane_mouseReleased(MouseEvent e) {
    if (!jToggleButtonPicker.isSelected()) {
      return;
    }
  }




  /**
   * Draws one component's histogram row: a cached plot image built off the event thread by
   * buildHistogram, with the frame, the selected range and two triangular cursors painted live
   * from the current bounds.
   */
  private class HistogramIcon implements Icon {
    private String imageLink;
    private int width, height;
    private int index;
    private BufferedImage img = null;
    private int[] pntX = new int[3], pntY = new int[3];

    public HistogramIcon(int width, int height, int componentIndex) {
      this.width = width;
      this.height = height;
      this.index = componentIndex;
    }

    public int getIconWidth() {
      return width;
    }

    public int getIconHeight() {
      return height;
    }

    /**
     * Scales the 256-bin distribution into the 64-pixel plot, tints each column by the component,
     * and outlines the top of the curve in black. It is synchronized because the worker thread
     * rebuilds the image while the icon may be painted.
     */
    public synchronized void buildHistogram(String imageLink, int[] distr) {
      final int[] cHist = new int[256];
      if (distr != null) {
        // The tallest bin reaches 63 pixels. If the largest count is 1260, the scale is 0.05, so a
        // bin of 630 gives round(31.5) = 32; an all-zero distribution uses a divisor of 1.
        float scale = (HISTOGRAM_HEIGHT - 1f) / Math.max(AArrays.max(distr), 1);
        for (int i = 0; i < 256; i++) {
          cHist[i] = Math.round(distr[i] * scale);
        }
      } else {
        Arrays.fill(cHist, 0);
      }
      if (img == null) {
        img = new BufferedImage(HISTOGRAM_WIDTH, HISTOGRAM_HEIGHT, BufferedImage.TYPE_INT_ARGB);
      }
      Graphics2D gr = (Graphics2D)img.getGraphics();
      // Src compositing lets the transparent fill clear the old plot instead of blending over it.
      gr.setComposite(AlphaComposite.Src);
      gr.setColor(new Color(0, 0, 0, 0));
      gr.fillRect(0, 0, HISTOGRAM_WIDTH, HISTOGRAM_HEIGHT);
      for (int i = 0; i < 256; i++) {
        switch (index) {
          case COMPONENT_U: {
            // U and V use one fixed colour built in model 2; the other components shade by bin
            // index, and Y and L fall to the grey default.
            gr.setColor(new CColor(2, 0f, 255f, 0f).getRGBColor());
            break;
          }
          case COMPONENT_V: {
            gr.setColor(new CColor(2, 0f, 0f, 255f).getRGBColor());
            break;
          }
          case COMPONENT_R: {
            gr.setColor(new Color(i, 0, 0));
            break;
          }
          case COMPONENT_G: {
            gr.setColor(new Color(0, i, 0));
            break;
          }
          case COMPONENT_B: {
            gr.setColor(new Color(0, 0, i));
            break;
          }
          case COMPONENT_H: {
            gr.setColor(new Color(Color.HSBtoRGB(i / 255f, 1, 1)));
            break;
          }
          case COMPONENT_S: {
            gr.setColor(new Color(0x80 + i / 2, 0x80 + i / 2, 0x80 + i / 2));
            break;
          }
          default: {
            gr.setColor(new Color(i, i, i));
            break;
          }
        }
        int yy = HISTOGRAM_HEIGHT - cHist[i];
        if (cHist[i] > 0) {
          gr.fillRect(i, yy, 1, cHist[i]);
        }
        gr.setColor(Color.black);
        // Where a neighbouring bin is at least as tall, the black line runs from just above the
        // taller neighbour down to this bar, which joins steps into a continuous outline. A strict
        // local peak gets a single pixel on top.
        if (((i < 255) && (cHist[i] <= cHist[i + 1])) || ((i > 0) && (cHist[i] <= cHist[i - 1]))) {
          int hmax = cHist[i];
          if (i < 255) {
            hmax = Math.max(hmax, cHist[i + 1]);
          }
          if (i > 0) {
            hmax = Math.max(hmax, cHist[i - 1]);
          }
          int y2 = HISTOGRAM_HEIGHT - hmax - 1;
          gr.fillRect(i, y2, 1, yy - y2);
        } else {
          gr.fillRect(i, yy - 1, 1, 1);
        }
      }
      gr.dispose();
      // Recording the link marks the plot as matching that image, which the expand handler checks.
      this.imageLink = imageLink;
    }

    /**
     * Paints a gray and white frame, then for an enabled component shades the selected columns and
     * draws the cursors, and finally draws the cached plot over the shading. The origin arguments
     * are not used; everything is drawn at fixed offsets.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
      int xx = CURSOR_WIDTH - 1;
      g.setColor(Color.gray);
      g.fillRect(xx, 0, HISTOGRAM_WIDTH + 1, 1);
      g.fillRect(xx, 1, 1, HISTOGRAM_HEIGHT);
      g.setColor(Color.white);
      g.fillRect(xx, 1 + HISTOGRAM_HEIGHT, HISTOGRAM_WIDTH + 2, 1);
      g.fillRect(xx + HISTOGRAM_WIDTH + 1, 0, 1, 1 + HISTOGRAM_HEIGHT);

      if (useCheckBox[index].isSelected()) {
        xx++;
        int yy =  1 + HISTOGRAM_HEIGHT + 1;
        // A normal range shades lower..upper-1; an empty range shades nothing but still shows both
        // cursors.
        if (valueLo[index] < valueHi[index]) {
          g.setColor(new Color(0x9c, 0x9c, 0x9c));
          g.fillRect(xx + valueLo[index], 1, valueHi[index] - valueLo[index], HISTOGRAM_HEIGHT);
          g.setColor(Color.darkGray);
          g.fillRect(xx + valueLo[index], yy, valueHi[index] - valueLo[index], SELECTION_BAR_HEIGHT);
        } else
        if (valueLo[index] > valueHi[index]) {
          // A wrapped range shades from lower to the right edge, then from 0 to upper-1 if upper
          // is above 0. Lower 200 and upper 40 shade 56 columns and then 40.
          g.setColor(new Color(0x9c, 0x9c, 0x9c));
          g.fillRect(xx + valueLo[index], 1, HISTOGRAM_WIDTH - valueLo[index], HISTOGRAM_HEIGHT);
          g.setColor(Color.darkGray);
          g.fillRect(xx + valueLo[index], yy, HISTOGRAM_WIDTH - valueLo[index], SELECTION_BAR_HEIGHT);
          if (valueHi[index] > 0) {
            g.setColor(new Color(0x9c, 0x9c, 0x9c));
            g.fillRect(xx, 1, valueHi[index], HISTOGRAM_HEIGHT);
            g.setColor(Color.darkGray);
            g.fillRect(xx, yy, valueHi[index], SELECTION_BAR_HEIGHT);
          }
        }
        yy += SELECTION_BAR_HEIGHT;
        // The lower cursor is a dark triangle ending at the lower bound's column and pointing
        // left; the upper one is a light triangle starting at the upper bound's column and
        // pointing right.
        pntX[0] = xx + valueLo[index] - CURSOR_WIDTH + 1; pntX[1] = pntX[2] = xx + valueLo[index];
        pntY[0] = pntY[2] = yy + CURSOR_HEIGHT - 1; pntY[1] = yy;
        g.setColor(Color.darkGray);
        g.fillPolygon(pntX, pntY, 3);
        g.setColor(Color.black);
        g.drawPolygon(pntX, pntY, 3);
        pntX[0] = xx + valueHi[index] + CURSOR_WIDTH - 1; pntX[1] = pntX[2] = xx + valueHi[index];
        pntY[0] = pntY[1] = yy + CURSOR_HEIGHT - 1; pntY[2] = yy;
        g.setColor(Color.lightGray);
        g.fillPolygon(pntX, pntY, 3);
        g.setColor(Color.black);
        g.drawPolygon(pntX, pntY, 3);
      }
      if (img != null) {
        g.drawImage(img, CURSOR_WIDTH, 1, null);
      }
    }
  }




  /**
   * Matches procedure arguments to this editor by category and builds the component. The first
   * selectArgs scans and scores; the instance it adds holds the argument indices that the second
   * selectArgs uses to claim arguments and fill in names, captions and defaults.
   */
  public static class Selector extends ArgSelector {
    int[] indexLo, indexHi;

    public Selector() {
    }

    int defaultValueLo[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    int defaultValueHi[] = new int[]{0x100, 0x100, 0x100, 0x100, 0x100, 0x100, 0x100, 0x100, 0x100};
    String nameLo[] = new String[]{null, null, null, null, null, null, null, null, null};
    String nameHi[] = new String[]{null, null, null, null, null, null, null, null, null};
    String captionLo[] = new String[]{null, null, null, null, null, null, null, null, null};
    String captionHi[] = new String[]{null, null, null, null, null, null, null, null, null};
    String descriptionLo[] = new String[]{null, null, null, null, null, null, null, null, null};
    String descriptionHi[] = new String[]{null, null, null, null, null, null, null, null, null};
    boolean compUsed[] = new boolean[]{false, false, false, false, false, false, false, false, false};
    int imgIndex; String imageName;

    Selector(int[] indexLo, int[] indexHi, int imgIndex) {
      this.comparableValue = 33554434;
      // The ordering value is the highest argument index this selector uses.
      this.comparableOrder = Math.max(AArrays.max(indexLo), AArrays.max(indexHi));
      this.indexLo = indexLo;
      this.indexHi = indexHi;
      this.imgIndex = imgIndex;
    }

    /**
     * Finds the image argument and the integer bounds, and adds a selector scoring 2 for each
     * component whose lower and upper bounds were both found. A component with only one bound is
     * left out; when several arguments name the same component and side, the last one is used.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int[] indexLo = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
      int[] indexHi = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
      int imgIndex = -1;
      boolean isMin = true;
      for (int i = 0; i < args.length; i++) {
        int type = ASysType.fromName(args[i].className);
        // The image argument is the one whose class name ends with AImage and whose categories
        // include image; a later match replaces an earlier one.
        if ((args[i].className != null) && args[i].className.endsWith("AImage") && args[i].categoryContains("image")) {
          imgIndex = i;
        } else
        if (type == ASysType.INT) {
          // Integer arguments without intensity-min or intensity-max are skipped. The component
          // comes from the first category that strCompIndex recognises.
          if (args[i].categoryContains("intensity-min")) {
            isMin = true;
          } else
          if (args[i].categoryContains("intensity-max")) {
            isMin = false;
          } else {
            continue;
          }
          int index = -1;
          String ctgs[] = args[i].category;
          for (int k = 0; k < ctgs.length; k++) {
            index = strCompIndex(ctgs[k]);
            if (index > -1) {
              break;
            }
          }
          if (index >= 0) {
            if (isMin) {
              indexLo[index] = i;
            } else {
              indexHi[index] = i;
            }
          }
        }
      }
      int result = 0;
      for (int i = 0; i <= COMPONENT_LAST; i++) {
        if ((indexLo[i] >= 0) && (indexHi[i] >= 0)) {
          result += 2;
        }
      }

      if (result > 0) {
        selectors.add(new Selector(indexLo, indexHi, imgIndex));
      }
      return result;
    }

    /**
     * Claims both arguments of every complete pair, but claims nothing and returns 0 if any of
     * them is already claimed, so two editors never share a bound.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, java.util.Set selected) {
      for (int i = 0; i <= COMPONENT_LAST; i++) {
        if ((indexLo[i] >= 0) && (indexHi[i] >= 0) && (selected.contains(args[indexLo[i]]) || selected.contains(args[indexHi[i]]))) {
          return 0;
        }
      }

      int result = 0;
      for (int i = 0; i <= COMPONENT_LAST; i++) {
        if ((indexLo[i] >= 0) && (indexHi[i] >= 0)) {
          selected.add(args[indexLo[i]]); selected.add(args[indexHi[i]]);
          result += 2;
          nameLo[i] = args[indexLo[i]].name;
          nameHi[i] = args[indexHi[i]].name;

          captionLo[i] = args[indexLo[i]].caption;
          captionHi[i] = args[indexHi[i]].caption;

          descriptionLo[i] = args[indexLo[i]].description;
          descriptionHi[i] = args[indexHi[i]].description;

          // A component starts enabled only if both defaults parse within range (0..255 and
          // 0..256). The && skips parsing the upper default when the lower one fails.
          compUsed[i] = assignIntValue(args[indexLo[i]].defaultValue, defaultValueLo, i, 255) &&
            assignIntValue(args[indexHi[i]].defaultValue, defaultValueHi, i, 256);
        }
      }
      if (imgIndex >= 0) {
        imageName = args[imgIndex].name;
      }
      return result;
    }

    /**
     * Passes this selector's arrays directly, so the component shares the names and defaults
     * gathered in selectArgs.
     */
    public JComponent newComponent() {
      return new ACImageToBit(nameLo, defaultValueLo, captionLo, descriptionLo,
        nameHi, defaultValueHi, captionHi, descriptionHi, compUsed, imageName);
    }
  }

}
