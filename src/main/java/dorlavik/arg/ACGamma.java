/*
 * Edits the five gamma-correction arguments of a procedure (input low, input high, output low,
 * output high and the gamma exponent) through text fields, spin buttons and an optional 256×256
 * plot. Selector finds five matching arguments in an argument list and builds the component, and
 * bindArgComponent then ties it to an ArgOwner. Every edit path updates one shared GammaDescriptor
 * and reports ArgEvents to that owner. processTextChange mutes the text-field listeners whenever
 * the code writes text itself. startChange and endChange bracket spin and mouse gestures so that
 * one event fires per property that changed. The plot draws the transfer curve, two draggable end
 * markers and cumulative histograms of a linked image, which a background thread builds.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CSpinButton;
import com.dorlavik.component.CSpinButtonAlloy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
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
 * The descriptor holds the parsed model and the five editor fields hold what the user sees. Text
 * typed by the user flows into the descriptor through document listeners. Spin, mouse and
 * setArgComponentValue change the descriptor first and then rewrite the text with the listeners
 * muted.
 */
public class ACGamma extends JComponent implements ArgComponent, CSpinButton.SpinListener {
  /**
   * Paints a width×height plot in which parameter values 0..255 map linearly onto pixels, with
   * output 255 at the top. The same object also converts between plot pixels and parameter values
   * for the mouse handlers.
   */
  private class CurveIcon implements Icon {
    private int width = -1;
    private int height = -1;

    /**
     * Offsets from the label's border, refreshed on every paintIcon; they stay -1 until the first
     * paint, so coordinate conversions before that are off by one pixel plus the border.
     */
    private int ofsX = -1;
    private int ofsY = -1;

    public CurveIcon(int aWidth, int aHeight) {
      width = aWidth;
      height = aHeight;
    }

    /**
     * Returns null for any value outside 0..255, which also covers the -1 "unset" descriptor
     * values, so no marker or hit test exists for unset ends. Rounds to the nearest pixel: with
     * width 256, paramX 128 gives (128*255+127)/255 = 128.
     */
    public Point getIconPos(int paramX, int paramY) {
      if (paramX < 0 || paramX > 255 || paramY < 0 || paramY > 255) {
        return null;
      }
      return new Point(
          ofsX + (paramX * (width - 1) + 127) / 255,
          ofsY + ((255 - paramY) * (height - 1) + 127) / 255
      );
    }

    /**
     * Inverse of getIconPos: the pixel is first clamped into the plot with ATools.median, so a
     * point dragged outside still yields a value in 0..255. With width 256, a relative x of 300
     * clamps to 255 and maps to 255.
     */
    public Point getParamPos(int iconX, int iconY) {
      int ww = width - 1;
      int hh = height - 1;
      return new Point(
          (ATools.median(iconX - ofsX, 0, ww) * 255 + ww / 2) / ww,
          255 - ((ATools.median(iconY - ofsY, 0, hh) * 255 + hh / 2) / hh)
      );
    }

    /**
     * Draws a 5×5 black outline with a white 3×3 fill centred on the point; a null point draws
     * nothing.
     */
    private void paintMarker(Graphics g, Point p) {
      if (p == null) {
        return;
      }
      g.setColor(Color.black);
      g.drawRect(p.x - 2, p.y - 2, 4, 4);
      g.setColor(Color.white);
      g.fillRect(p.x - 1, p.y - 1, 3, 3);
    }

    /**
     * Plots a 256-entry array whose values run 0..1 as one pixel column per step, joining
     * consecutive columns with line segments so the curve has no gaps.
     */
    private void paintCurve(Graphics g, float[] data, Color color) {
      int ww = width - 1;
      int hh = height - 1;
      g.setColor(color);
      int yy1 = -1, yy2 = -1;
      for (int xx = 0; xx < width; xx++) {
        // Maps column 0..ww onto bin 0..255 with rounding; with width 256 the mapping is one to
        // one, while with width 129 column 64 gives (64*255+64)/128 = 128.
        int index = (xx * 255 + ww / 2) / ww;
        yy2 = Math.round(hh * (1 - data[index]));
        if (xx > 0) {
          g.drawLine(
              ofsX + xx - 1, ofsY + yy1,
              ofsX + xx, ofsY + yy2
          );
        }
        yy1 = yy2;
      }
    }

    /**
     * Reads the border insets here because the icon is painted inside the label's etched border,
     * and the mouse conversions depend on the same offsets.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
      ofsX = jLabelCurveIcon.getBorder().getBorderInsets(null).left;
      ofsY = jLabelCurveIcon.getBorder().getBorderInsets(null).top;
      int ww = width - 1;
      int hh = height - 1;
      g.setColor(Color.gray);

      // Draws seven vertical and seven horizontal grid lines at eighths of the plot, so for a
      // 256-pixel plot the lines fall every 32 pixels.
      float xstep = (float)width / 8;
      float ystep = (float)height / 8;
      int xx, yy;
      for (float fx = xstep; fx < width; fx += xstep) {
        xx = Math.round(fx);
        g.fillRect(ofsX + xx, ofsY, 1, height);
      }
      for (float fy = height - 1 - ystep; fy > 0; fy -= ystep) {
        yy = Math.round(fy);
        g.fillRect(ofsX, ofsY + yy, width, 1);
      }

      ((Graphics2D)g).setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
          );
      // Histograms are skipped while a build is running, because startHist clears isHistReady
      // first. The channel string picks which curves appear: "RGB" shows all three colour curves,
      // and any channel string not tested here shows none.
      if (isHistReady) {
        if (selectedChannel.equals("Y")) {
          paintCurve(g, yhist, curveColor[0]);
        }
        if (selectedChannel.equals("RGB") || selectedChannel.equals("R")) {
          paintCurve(g, rhist, curveColor[1]);
        }
        if (selectedChannel.equals("RGB") || selectedChannel.equals("G")) {
          paintCurve(g, ghist, curveColor[2]);
        }
        if (selectedChannel.equals("RGB") || selectedChannel.equals("B")) {
          paintCurve(g, bhist, curveColor[3]);
        }
        if (selectedChannel.equals("L")) {
          paintCurve(g, lhist, curveColor[4]);
        }
      }
      // The transfer curve is drawn only when all five parameters are set, since getCurve returns
      // null otherwise.
      float[] curve = getCurve(width);
      if (curve != null) {
        g.setColor(Color.black);
        yy = Math.round((1.0f - curve[0]) * hh);
        for (xx = 1; xx < width; xx++) {
          int yy2 = Math.round((1.0f - curve[xx]) * hh);
          g.drawLine(ofsX + xx - 1, ofsY + yy, ofsX + xx, ofsY + yy2);
          yy = yy2;
        }
      }

      // Each end marker is shown only when both of its coordinates are inside 0..255.
      if (descriptor.inputLo >= 0 && descriptor.inputLo <= 255 &&
          descriptor.outputLo >= 0 && descriptor.outputLo <= 255) {
        paintMarker(g, getIconPos(descriptor.inputLo, descriptor.outputLo));
      }
      if (descriptor.inputHi >= 0 && descriptor.inputHi <= 255 &&
          descriptor.outputHi >= 0 && descriptor.outputHi <= 255) {
        paintMarker(g, getIconPos(descriptor.inputHi, descriptor.outputHi));
      }
    }

    public int getIconWidth() {
      return width;
    }

    public int getIconHeight() {
      return height;
    }
  }

  /**
   * Binds the component to a procedure's argument list by category tags. The first selectArgs
   * scans and proposes a Selector holding argument positions, and the second claims those
   * arguments and copies their metadata for newComponent.
   */
  public static class Selector extends ArgSelector {
    private int indexImg;
    private int indexChannel;
    private int indexILo;
    private int indexIHi;
    private int indexOLo;
    private int indexOHi;
    private int indexG;

    public Selector(
        int indexImg, int indexChannel,
        int indexILo, int indexIHi, int indexOLo, int indexOHi, int indexG) {
      comparableValue = 16777218;
      // The gamma argument's position is used as the ordering key for this selector.
      comparableOrder = indexG;
      this.indexImg = indexImg;
      this.indexChannel = indexChannel;
      this.indexILo = indexILo;
      this.indexIHi = indexIHi;
      this.indexOLo = indexOLo;
      this.indexOHi = indexOHi;
      this.indexG = indexG;
    }

    /**
     * Records the last position seen for each role. The image and channel arguments are optional
     * and stay -1 when absent. A selector is added only when all five typed gamma parameters
     * exist, and it scores 5; otherwise the score is 0.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int result = 0;

      int idxImg = -1, idxCh = -1;
      int idxILo = -1, idxIHi = -1, idxOLo = -1, idxOHi = -1, idxG = -1;

      for (int i = 0; i < args.length; i++) {
        int type = ASysType.fromName(args[i].className);
        // An argument tagged both image and channel counts only as the image, because of the
        // else-if. The gamma-parameter tests run independently of it.
        if (args[i].categoryContains("image") && type == ASysType.OBJECT) {
          idxImg = i;
        } else if (args[i].categoryContains("channel") &&
            type == ASysType.STRING) {
          idxCh = i;
        }
        if (args[i].categoryContains("gammaParameter")) {
          if (args[i].categoryContains("input-lo") &&
              type == ASysType.INT) {
            idxILo = i;
          } else if (args[i].categoryContains("input-hi")
                     && type == ASysType.INT) {
            idxIHi = i;
          } else if (args[i].categoryContains("output-lo")
                     && type == ASysType.INT) {
            idxOLo = i;
          } else if (args[i].categoryContains("output-hi")
                     && type == ASysType.INT) {
            idxOHi = i;
          } else if (args[i].categoryContains("gamma")
                     && type == ASysType.FLOAT) {
            idxG = i;
          }
        }
      }

      if (idxILo >= 0 && idxIHi >= 0 && idxOLo >= 0 && idxOHi >= 0
          && idxG >= 0) {
        selectors.add(new Selector(
            idxImg, idxCh, idxILo, idxIHi, idxOLo, idxOHi, idxG));
        result += 5;
      }
      return result;
    }

    /**
     * Slots follow the PROP_* order (0 input low … 4 gamma), which is the order the component
     * indexes them in.
     */
    private String[] name = new String[5];
    private String[] caption = new String[5];
    private String[] description = new String[5];
    private String[] defaultValue = new String[5];
    private String imageName;
    private String channelName;

    private void addArg(ASysProcInfo.Arg arg, int index) {
      name[index] = arg.name;
      caption[index] = arg.caption;
      description[index] = arg.description;
      defaultValue[index] = arg.defaultValue;
    }

    /**
     * Claims the five arguments all or nothing. If another selector already took any one of them,
     * this one takes none and returns 0, so no argument is edited by two components.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      if (selected.contains(args[indexILo]) ||
          selected.contains(args[indexIHi]) ||
          selected.contains(args[indexOLo]) ||
          selected.contains(args[indexOHi]) ||
          selected.contains(args[indexG])) {
        return 0;
      }
      addArg(args[indexILo], 0);
      selected.add(args[indexILo]);
      addArg(args[indexIHi], 1);
      selected.add(args[indexIHi]);
      addArg(args[indexOLo], 2);
      selected.add(args[indexOLo]);
      addArg(args[indexOHi], 3);
      selected.add(args[indexOHi]);
      addArg(args[indexG], 4);
      selected.add(args[indexG]);
      // The image and channel are not claimed, only remembered by name, so another component can
      // still edit them while this one reads their values for the plot.
      imageName = indexImg >= 0 ? args[indexImg].name : null;
      channelName = indexChannel >= 0 ? args[indexChannel].name : null;
      return 5;
    }

    public Selector() {
    }

    /**
     * Call after the Set-based selectArgs, which fills the arrays passed here.
     */
    public JComponent newComponent() {
      return new ACGamma(
          name, caption, description, defaultValue, imageName,
          channelName);
    }
  }

  /**
   * Value model for the five parameters, where -1 or NaN means unset. The PROP_* constants select
   * fields in getProperty and setProperty.
   */
  public class GammaDescriptor {
    public int inputLo = -1;
    public int inputHi = -1;
    public int outputLo = -1;
    public int outputHi = -1;
    public float gamma = Float.NaN;

    public GammaDescriptor() {
    }

    /**
     * Field-by-field copy, used by startChange to snapshot values before a gesture.
     */
    public Object clone() {
      GammaDescriptor result = new GammaDescriptor();
      result.inputLo = inputLo;
      result.inputHi = inputHi;
      result.outputLo = outputLo;
      result.outputHi = outputHi;
      result.gamma = gamma;
      return result;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is called only where the argument's
     * static type is GammaDescriptor. Integers must match exactly, while gammas match within
     * 0.001, and NaN matches only NaN.
     */
    public boolean equals(GammaDescriptor descr) {
      if (descr == null) {
        return false;
      }
      boolean gammas = (Float.isNaN(gamma) == Float.isNaN(descr.gamma));
      if (!Float.isNaN(gamma)) {
        gammas = (Math.abs(gamma - descr.gamma) < 0.001f);
      }
      return (inputLo == descr.inputLo) &&
          (inputHi == descr.inputHi) &&
          (outputLo == descr.outputLo) &&
          (outputHi == descr.outputHi) &&
          gammas;
    }

    /**
     * Returns boxed values, so endChange can compare snapshots with equals. Float.equals treats
     * two NaNs as equal. An unknown id gives null.
     */
    public Number getProperty(int prop) {
      switch (prop) {
        case PROP_INPUT_LO:
          return new Integer(inputLo);
        case PROP_INPUT_HI:
          return new Integer(inputHi);
        case PROP_OUTPUT_LO:
          return new Integer(outputLo);
        case PROP_OUTPUT_HI:
          return new Integer(outputHi);
        case PROP_GAMMA:
          return new Float(gamma);
        default:
          return null;
      }
    }

    /**
     * Stores values as given, without clamping to 0..255; a null value or an unknown id leaves
     * everything unchanged.
     */
    public void setProperty(int prop, Number value) {
      if (value == null) {
        return;
      }
      switch (prop) {
        case PROP_INPUT_LO:
          inputLo = value.intValue();
          break;
        case PROP_INPUT_HI:
          inputHi = value.intValue();
          break;
        case PROP_OUTPUT_LO:
          outputLo = value.intValue();
          break;
        case PROP_OUTPUT_HI:
          outputHi = value.intValue();
          break;
        case PROP_GAMMA:
          gamma = value.floatValue();
          break;
      }
    }

    /**
     * Parses typed text. Integer.decode is tried first and also supplies the gamma when it
     * succeeds, so "300" sets gamma to 300.0. Otherwise Float.parseFloat is tried, so "1.5" gives
     * gamma 1.5.
     */
    public void setProperty(int prop, String value) {
      if (value == null) {
        return;
      }
      int ivalue = -1;
      float fvalue = Float.NaN;
      try {
        ivalue = Integer.decode(value).intValue();
      } catch (Throwable e) {
      }
      // A decoded -1 is treated like a failed decode, so "-1" falls through to parseFloat and
      // yields gamma -1.0.
      if (ivalue != -1) {
        fvalue = (float)ivalue;
      } else {
        try {
          fvalue = Float.parseFloat(value);
        } catch (Throwable e) {
        }
      }

      // Integer properties are clamped to 0..255, and text that does not parse (ivalue -1) becomes
      // 0, not unset. For example "abc" sets inputHi to 0, and "999" sets it to 255.
      if (ivalue < 0) {
        ivalue = 0;
      } else if (ivalue > 255) {
        ivalue = 255;
      }

      switch (prop) {
        case PROP_INPUT_LO:
          inputLo = ivalue;
          break;
        case PROP_INPUT_HI:
          inputHi = ivalue;
          break;
        case PROP_OUTPUT_LO:
          outputLo = ivalue;
          break;
        case PROP_OUTPUT_HI:
          outputHi = ivalue;
          break;
        case PROP_GAMMA:
          gamma = fvalue;
          break;
      }
    }

  }

  /**
   * Single live model shared by the text listeners, the spin handlers, the mouse handlers, the
   * painter and getArgComponentValue.
   */
  private GammaDescriptor descriptor = new GammaDescriptor();
  private ArgOwner owner;

  /**
   * Indexes into the name, caption, description, defaultValue and editor arrays, and doubles as
   * spin-button ids. Every index below PROP_LAST is an integer property and PROP_LAST is the float
   * gamma.
   */
  private static final int PROP_INPUT_LO = 0;
  private static final int PROP_INPUT_HI = 1;
  private static final int PROP_OUTPUT_LO = 2;
  private static final int PROP_OUTPUT_HI = 3;
  private static final int PROP_GAMMA = 4;

  private static final int PROP_FIRST = PROP_INPUT_LO;
  private static final int PROP_LAST = PROP_GAMMA;

  private static final float MIN_GAMMA = 0.1f;
  private static final float MAX_GAMMA = 10.f;

  private String[] name = new String[] {null, null, null, null, null};
  private String[] caption = new String[] {null, null, null, null, null};
  private String[] description = new String[] {
                                 null, null, null, null, null};
  private String[] defaultValue = new String[] {
                                  null, null, null, null, null};

  private String imageName = null;
  private String channelName = null;

  /**
   * Filled by the argument constructor; the no-argument constructor leaves these null.
   */
  private JTextField[] editor = new JTextField[] {null, null, null, null, null};

  /**
   * When false, the document listeners ignore text changes, so that text written by the code is
   * not parsed back or reported twice.
   */
  private boolean processTextChange = true;

  /**
   * isBuildingHist stops a second background build from starting, and isHistReady tells paintIcon
   * the arrays are complete.
   */
  private boolean isBuildingHist = false;
  private boolean isHistReady = false;
  private String selectedChannel = "";

  /**
   * Cumulative fractions: entry i is the share of pixels with intensity ≤ i, so values rise from
   * near 0 to 1.
   */
  private float[] yhist = new float[256];
  private float[] rhist = new float[256];
  private float[] ghist = new float[256];
  private float[] bhist = new float[256];
  private float[] lhist = new float[256];

  /**
   * Snapshot taken at the start of a spin or mouse gesture; null when no gesture is open.
   */
  private GammaDescriptor lastDescr = null;

  // histogram curve colors: Y, R, G, B, L
  private Color[] curveColor = new Color[] {
      Color.darkGray, Color.red, new Color(0, 192, 0), Color.blue,
      Color.darkGray};

  /**
   * Maps an argument name to its PROP index by searching the names supplied by the Selector;
   * returns -1 for null or unknown names.
   */
  private int findArgIndex(String argName) {
    if (argName == null) {
      return -1;
    }
    for (int i = PROP_FIRST; i <= PROP_LAST; i++) {
      if (argName.equals(name[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Passing null re-reads the channel argument from the owner. Any non-String value, or a missing
   * one, gives "", which draws no histogram.
   */
  private void setChannel(Object channel) {
    if (channel == null) {
      channel = owner.getArgValue(channelName);
    }
    if (channel != null && channel instanceof String) {
      selectedChannel = channel.toString();
    } else {
      selectedChannel = "";
    }
  }

  /**
   * Starts building the histograms on a background thread and repaints when done. A null link
   * means "read the image argument from the owner", and that value must be a Link. The method does
   * nothing when no owner is bound or when a build is already running.
   */
  private synchronized void startHist(Object link) {
    if (owner == null) {
      return;
    }
    if (isBuildingHist) {
      return;
    }
    if (link == null) {
      link = owner.getArgValue(imageName);
      if (link == null || !(link instanceof Link)) {
        return;
      }
    }
    // The flags are set before the object is resolved, and the building flag is cleared again if
    // it is not an AImage, so a failed lookup does not block later builds.
    isBuildingHist = true;
    isHistReady = false;
    Object obj = owner.toObject(link);
    if (!(obj instanceof AImage)) {
      isBuildingHist = false;
      return;
    }
    final AImage aimg = (AImage)obj;
    // Runs at minimum priority so the scan does not compete with the UI; it writes the shared
    // histogram arrays directly.
    Thread thr = new Thread() {
      public void run() {
        setPriority(Thread.MIN_PRIORITY);

        int[] yd = null, rd = null, gd = null, bd = null, ld = null;
        // Each channel's 256-bin count comes from AImageTools, using an environment fetched from
        // the owner under this thread's name.
        try {
          yd = AImageTools.getIntensityDistribution(
              owner.getEnv(Thread.currentThread().getName()), aimg, "Y8");
          rd = AImageTools.getIntensityDistribution(
              owner.getEnv(Thread.currentThread().getName()), aimg, "R8");
          gd = AImageTools.getIntensityDistribution(
              owner.getEnv(Thread.currentThread().getName()), aimg, "G8");
          bd = AImageTools.getIntensityDistribution(
              owner.getEnv(Thread.currentThread().getName()), aimg, "B8");
          ld = AImageTools.getIntensityDistribution(
              owner.getEnv(Thread.currentThread().getName()), aimg, "L8");
        } catch (Throwable e) {
          // On any failure all five names point at one zeroed array, so every histogram comes out
          // flat at 0 instead of holding partial data.
          ld = bd = gd = rd = yd = new int[256];
          Arrays.fill(rd, 0);
        }
        int ysum = 0, rsum = 0, gsum = 0, bsum = 0, lsum = 0;
        // Turns counts into fractions of width×height. For a 100×100 image, scale is 0.0001, so
        // 5000 pixels at or below level 10 give hist[10] = 0.5.
        float scale = 1.0f / aimg.getWidth() / aimg.getHeight();
        for (int i = 0; i < 256; i++) {
          ysum += yd[i]; rsum += rd[i]; gsum += gd[i]; bsum += bd[i];
          lsum += ld[i];
          yhist[i] = ysum * scale; rhist[i] = rsum * scale;
          ghist[i] = gsum * scale; bhist[i] = bsum * scale;
          lhist[i] = lsum * scale;
        }
        // Marks the data ready before the repaint is queued, so the repaint draws the new
        // histograms.
        isBuildingHist = false;
        isHistReady = true;
        try {
          // invokeAndWait runs the repaint on the Swing event thread; errors from it are ignored.
          SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                  jLabelCurveIcon.repaint();
                }
              });
        } catch (Throwable e) {
        }
      }
    };
    thr.start();
  }

  //--- ArgComponent impl
  public String getArgComponentName() {
    // The component is named and captioned after its first slot, the input-low argument.
    return name[PROP_FIRST];
  }

  public String getArgComponentCaption() {
    return caption[PROP_FIRST];
  }

  public Object getArgComponentValue(String name) {
    // Text starting with "=" is returned as a Link to the rest of the text. Otherwise the value
    // comes from the descriptor, and an unset property returns null.
    int prop = findArgIndex(name);
    if (prop == -1) {
      return null;
    }
    String value = editor[prop].getText();
    if (value.startsWith("=")) {
      return new Link(value.substring(1));
    }

    switch (prop) {
      case PROP_INPUT_LO:
        if (descriptor.inputLo > -1) {
          return new Integer(descriptor.inputLo);
        }
        break;
      case PROP_INPUT_HI:
        if (descriptor.inputHi > -1) {
          return new Integer(descriptor.inputHi);
        }
        break;
      case PROP_OUTPUT_LO:
        if (descriptor.outputLo > -1) {
          return new Integer(descriptor.outputLo);
        }
        break;
      case PROP_OUTPUT_HI:
        if (descriptor.outputHi > -1) {
          return new Integer(descriptor.outputHi);
        }
        break;
      case PROP_GAMMA:
        if (!Float.isNaN(descriptor.gamma)) {
          return new Float(descriptor.gamma);
        }
        break;
    }
    return null;
  }

  /**
   * Shows a value pushed from outside with the listeners muted, so no change event echoes back. A
   * Link is resolved through the owner and stored only if it yields a Number, while the field
   * shows "=" plus the link. A Number is stored and shown directly. Any other value, including
   * null, changes nothing.
   */
  public void setArgComponentValue(String name, Object value) {
    int prop = findArgIndex(name);
    if (prop == -1) {
      return;
    }
    processTextChange = false;
    if (value instanceof dorlavik.cell.Link) {
      Object obj = null;
      if (owner != null) {
        obj = owner.toObject((Link)value);
      }
      if (obj instanceof Number) {
        descriptor.setProperty(prop, (Number)obj);
      }
      editor[prop].setText("=" + value.toString());
    } else if (value instanceof Number) {
      descriptor.setProperty(prop, (Number)value);
      // The four integer properties show whole numbers, and gamma is formatted with ATools.toS.
      if (prop < PROP_LAST) {
        editor[prop].setText("" + ((Number)value).intValue());
      } else {
        editor[prop].setText(ATools.toS(((Number)value).floatValue(), 2));
      }
    }
    processTextChange = true;
  }

  /**
   * Connects to the owner. For each property it reports the binding, adds the owner's linker
   * widget beside the label and loads the current value. A null owner is ignored and leaves the
   * component unbound.
   */
  public void bindArgComponent(ArgOwner argOwner) {
    if (argOwner == null) {
      return;
    }
    owner = argOwner;
    for (int i = PROP_FIRST; i <= PROP_LAST; i++) {
      Object argValue = owner.getArgValue(name[i]);
      owner.fireArgBinded(new ArgEvent(this, name[i], argValue));

      JPanel namePanel = null;
      switch (i) {
        case PROP_INPUT_LO:
          namePanel = jPanel_ILo_Name;
          break;
        case PROP_INPUT_HI:
          namePanel = jPanel_IHi_Name;
          break;
        case PROP_OUTPUT_LO:
          namePanel = jPanel_OLo_Name;
          break;
        case PROP_OUTPUT_HI:
          namePanel = jPanel_OHi_Name;
          break;
        case PROP_GAMMA:
          namePanel = jPanel_Gamma_Name;
          break;
      }
      if (namePanel != null) {
        namePanel.add(owner.newArgLinker(name[i], this), BorderLayout.EAST);
      }
      setArgComponentValue(name[i], argValue);
    }
    ArgTools.setMaxHeight(this);

    // Reacts only while the plot is expanded. A new image Link restarts the histogram build.
    // Otherwise a channel String only repaints, because the histogram arrays already hold all five
    // channels.
    owner.addArgListener(new ArgListenerHelper() {
          public void argChanged(ArgEvent e) {
            if (!jToggleButtonExpand.isSelected()) {
              return;
            }
            Object imgLink = null;
            String channel = null;
            for (int i = 0; i < e.args.length; i++) {
              if (e.args[i].value instanceof Link &&
                  e.args[i].name.equals(imageName)) {
                imgLink = e.args[i].value;
              } else if (e.args[i].value instanceof String &&
                         e.args[i].name.equals(channelName)) {
                channel = (String)e.args[i].value;
              }
            }
            if (imgLink != null) {
              startHist(imgLink);
            } else if (channel != null) {
              setChannel(channel);
              jLabelCurveIcon.repaint();
            }
          }
        });
    // Once the owner's UI is ready, the saved expanded state is restored. Clicking the toggle runs
    // its full handler, which also loads the channel and starts the histogram.
    owner.addArgOwnerUIReadyListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Element xml = owner.getArgsElement();
            if (XmlTools.getBooleanAttr(xml, "gamma-expanded", false)) {
              jToggleButtonExpand.doClick();
            }
          }
        });
  }

  /**
   * Writes all five values back to the owner, so bindArgComponent must have run first.
   */
  public void apply() {
    for (int i = PROP_FIRST; i <= PROP_LAST; i++) {
      owner.setArgValue(name[i], getArgComponentValue(name[i]));
    }
  }

  /**
   * Reads the live text rather than the descriptor. A link is resolved and used if it gives a
   * Number. Anything unparsable falls back to 0 for the low ends, 255 for the high ends and 1.0
   * for gamma.
   */
  private Number getArgValue(int propId) {
    String value = editor[propId].getText();
    if (value.startsWith("=")) {
      Object obj = null;
      if (owner != null) {
        obj = owner.toObject(new Link(value.substring(1)));
      }
      if (obj instanceof Number) {
        return (Number)obj;
      }
    }

    switch (propId) {
      case PROP_INPUT_LO:
      case PROP_INPUT_HI:
      case PROP_OUTPUT_LO:
      case PROP_OUTPUT_HI:
        // For example, an empty input-high field yields 255, and "=x" resolving to no Number also
        // ends here and yields the default.
        int ivalue = (propId == PROP_INPUT_LO || propId == PROP_OUTPUT_LO)?
            0 : 255;
        try {
          ivalue = Integer.decode(value).intValue();
        } catch (Throwable e) {
        }
        return new Integer(ivalue);
      case PROP_GAMMA:
        float fvalue = 1.f;
        try {
          fvalue = Float.parseFloat(value);
        } catch (Throwable e) {
        }
        return new Float(fvalue);
      default:
        return null;
    }
  }

  /**
   * One spin step. An unset property is first initialised instead of stepped, then integers are
   * clamped to 0..255 and gamma is kept at or above 0. The editor text is rewritten afterwards,
   * and the plot is repainted if it is shown.
   */
  private void changeArg(int propId, int intInc, float fltInc) {
    switch (propId) {
      case PROP_INPUT_LO:
        // The first click on an unset input low sets 0 regardless of direction. The other three
        // integer properties start at 255.
        if (descriptor.inputLo == -1) {
          descriptor.inputLo = 0;
        } else {
          descriptor.inputLo += intInc;
        }
        descriptor.inputLo = ATools.median(descriptor.inputLo, 0, 255);
        break;
      case PROP_INPUT_HI:
        if (descriptor.inputHi == -1) {
          descriptor.inputHi = 255;
        } else {
          descriptor.inputHi += intInc;
        }
        descriptor.inputHi = ATools.median(descriptor.inputHi, 0, 255);
        break;
      case PROP_OUTPUT_LO:
        if (descriptor.outputLo == -1) {
          descriptor.outputLo = 255;
        } else {
          descriptor.outputLo += intInc;
        }
        descriptor.outputLo = ATools.median(descriptor.outputLo, 0, 255);
        break;
      case PROP_OUTPUT_HI:
        if (descriptor.outputHi == -1) {
          descriptor.outputHi = 255;
        } else {
          descriptor.outputHi += intInc;
        }
        descriptor.outputHi = ATools.median(descriptor.outputHi, 0, 255);
        break;
      case PROP_GAMMA:
        if (Float.isNaN(descriptor.gamma)) {
          descriptor.gamma = 1.f;
        } else {
          descriptor.gamma += fltInc;
        }
        // Only a lower bound is applied: with gamma 0.05, a -0.1 step gives -0.05, which becomes
        // 0.
        descriptor.gamma = Math.max(descriptor.gamma, 0.f);
        break;
    }
    // Integers show as plain numbers and gamma through ATools.toS. The text listener is muted here
    // by startChange, so this write is not parsed back.
    if (propId < PROP_LAST) {
      editor[propId].setText(descriptor.getProperty(propId).toString());
    } else {
      editor[propId].setText(ATools.toS(
          descriptor.getProperty(propId).floatValue(), 2));
    }
    if (jToggleButtonExpand.isSelected()) {
      jLabelCurveIcon.repaint();
    }
  }

  /**
   * Keeps the first snapshot of a gesture; later calls during the same spin or drag reuse it, so
   * endChange compares against the values from before the gesture began.
   */
  private synchronized void startChange() {
    if (lastDescr == null) {
      lastDescr = (GammaDescriptor)descriptor.clone();
    }
    processTextChange = false;
  }

  /**
   * Closes a gesture. When nothing differs from the snapshot, no events fire and the snapshot
   * stays, still equal to the current values. Otherwise one ArgEvent fires per changed property,
   * or for every property when there was no snapshot, and the snapshot is cleared.
   */
  private void endChange() {
    processTextChange = true;
    if (descriptor.equals(lastDescr)) {
      return;
    }

    if (owner != null) {
      for (int i = PROP_FIRST; i <= PROP_LAST; i++) {
        if (lastDescr == null ||
            !descriptor.getProperty(i).equals(lastDescr.getProperty(i))) {
          owner.fireArgChanged(new ArgEvent(this, name[i],
              getArgComponentValue(name[i])));
        }
      }
    }
    lastDescr = null;
  }

  //--- SpinListener impl
  public void spinIncrement(int spinId) {
    // Spin ids are PROP constants. Integers step by 1 and gamma by 0.1, and events are held until
    // spinFinished.
    startChange();
    changeArg(spinId, 1, 0.1f);
  }

  public void spinDecrement(int spinId) {
    startChange();
    changeArg(spinId, -1, -0.1f);
  }

  /**
   * Fires the change events collected since the spin started.
   */
  public void spinFinished(int spinId) { endChange(); }
  //--- end of SpinListener impl

  private float[] getCurve(int width) {
    // Samples the transfer curve at width points across inputs 0..1. Outputs are fractions of 255,
    // and null is returned when any parameter is unset.
    if (descriptor.inputLo == -1 || descriptor.inputHi == -1
        || descriptor.outputLo == -1 || descriptor.outputHi == -1
        || Float.isNaN(descriptor.gamma)) {
      return null;
    }
    float xmin = descriptor.inputLo / 255.f;
    float xmax = descriptor.inputHi / 255.f;
    float ymin = descriptor.outputLo / 255.f;
    float ymax = descriptor.outputHi / 255.f;
    float[] result = new float[width];
    // An empty or reversed input range gives a flat zero curve and avoids dividing by xmax - xmin.
    if (descriptor.inputLo >= descriptor.inputHi) {
      java.util.Arrays.fill(result, 0.f);
      return result;
    }
    float dy = ymax - ymin;
    float xscale = 1.f / (width - 1);
    for (int i = 0; i < width; i++) {
      float x = i * xscale;
      if (x <= xmin) {
        result[i] = ymin;
      } else if (x >= xmax) {
        result[i] = ymax;
      } else {
        // Between the input ends, the output is ymin + dy·t^gamma with t = (x - xmin)/(xmax -
        // xmin), using exp(gamma·ln t). With inputs 0..255, outputs 0..255 and gamma 2, t = 0.5
        // gives 0.25. A negative dy, when output low exceeds output high, flips the curve
        // downward.
        result[i] = ymin + (float)(
            dy * Math.exp(descriptor.gamma * Math.log((x - xmin) /
              (xmax - xmin))));
      }
    }
    return result;
  }

  /**
   * Half-size in pixels of the square around each marker that counts as a hit.
   */
  private static final int MOUSE_CATCH = 4;

  private static final int MODE_FREE = 0;
  private static final int MODE_CURSOR_LO = 1;
  private static final int MODE_CURSOR_HI = 2;
  private static final int MODE_GAMMA = 3;

  /**
   * Indexed by the MODE_* value, so the order must match the constants.
   */
  private static final Cursor[] mouseCursors = new Cursor[] {
      Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
      Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
      Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
      Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
      };

  private int mouseMode = MODE_FREE;

  /**
   * Builds the UI first, then applies the Selector's metadata, wires the editors and loads the
   * default strings through the String parser. No owner is bound yet, so the listener fired by
   * setText only re-parses and sends no event.
   */
  public ACGamma(String[] name, String[] caption, String[] description,
      String[] defaultValue, final String imageName, String channelName) {
    this();
    this.name = name;
    this.caption = caption;
    this.description = description;
    this.defaultValue = defaultValue;
    this.imageName = imageName;
    this.channelName = channelName;

    jLabel_ILo_Name.setText(ArgTools.formatArgName(name[PROP_INPUT_LO],
        caption[PROP_INPUT_LO]));
    jLabel_IHi_Name.setText(ArgTools.formatArgName(name[PROP_INPUT_HI],
        caption[PROP_INPUT_HI]));
    jLabel_OLo_Name.setText(ArgTools.formatArgName(name[PROP_OUTPUT_LO],
        caption[PROP_OUTPUT_LO]));
    jLabel_OHi_Name.setText(ArgTools.formatArgName(name[PROP_OUTPUT_HI],
        caption[PROP_OUTPUT_HI]));
    jLabel_Gamma_Name.setText(ArgTools.formatArgName(name[PROP_GAMMA],
        caption[PROP_GAMMA]));

    editor[PROP_INPUT_LO] = jTextField_ILo;
    editor[PROP_INPUT_HI] = jTextField_IHi;
    editor[PROP_OUTPUT_LO] = jTextField_OLo;
    editor[PROP_OUTPUT_HI] = jTextField_OHi;
    editor[PROP_GAMMA] = jTextField_Gamma;

    for (int i = PROP_FIRST; i <= PROP_LAST; i++) {
      descriptor.setProperty(i, defaultValue[i]);
      editor[i].setText(defaultValue[i]);

      final String argName = name[i];
      // Each editor parses its own text into the descriptor on every insert or remove. When bound,
      // it reports the change with the value read back through getArgComponentValue, so text
      // starting with "=" is reported as a Link.
      editor[i].getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
              if (!processTextChange) {
                return;
              }
              int prop = findArgIndex(argName);
              if (prop == -1) {
                return;
              }
              descriptor.setProperty(prop, editor[prop].getText());
              if (owner != null) {
                owner.fireArgChanged(new ArgEvent(ACGamma.this, argName,
                    getArgComponentValue(argName)));
              }
              if (jToggleButtonExpand.isSelected()) {
                jLabelCurveIcon.repaint();
              }
            }
          });
    }
  }

  /**
   * These field initialisers run before any constructor body, so jbInit can already use the icons.
   */
  private ImageIcon byteIcon = AQuickLoadableImage.getImageIconAndPrintException(
      ACGamma.class, "resources/ACNumberByte.aqli");

  private ImageIcon expandIcon = AQuickLoadableImage.getImageIconAndPrintException(
      ACGamma.class, "/dorlavik/images/btnExpand.aqli");
  private ImageIcon collapseIcon = AQuickLoadableImage.getImageIconAndPrintException(
      ACGamma.class, "/dorlavik/images/btnCollapse.aqli");

  /**
   * Lays out the widgets and attaches four spin buttons whose ids are the PROP constants of the
   * integer properties. Gamma gets no spin button. Layout errors are printed and construction
   * continues.
   */
  public ACGamma() {
    try {
      jbInit();

      Dimension spinDim = new Dimension(21, 17);

      CSpinButtonAlloy spinILo = new CSpinButtonAlloy(PROP_INPUT_LO, this);
      CSpinButtonAlloy spinIHi = new CSpinButtonAlloy(PROP_INPUT_HI, this);
      CSpinButtonAlloy spinOLo = new CSpinButtonAlloy(PROP_OUTPUT_LO, this);
      CSpinButtonAlloy spinOHi = new CSpinButtonAlloy(PROP_OUTPUT_HI, this);

      spinILo.setPreferredSize(spinDim);
      jPanel_ILo_Editor.add(spinILo, BorderLayout.EAST);

      spinIHi.setPreferredSize(spinDim);
      jPanel_IHi_Editor.add(spinIHi, BorderLayout.EAST);

      spinOLo.setPreferredSize(spinDim);
      jPanel_OLo_Editor.add(spinOLo, BorderLayout.EAST);

      spinOHi.setPreferredSize(spinDim);
      jPanel_OHi_Editor.add(spinOHi, BorderLayout.EAST);
      
      // Starts collapsed: the plot panel is added by jbInit and removed here, then re-added by the
      // toggle.
      remove(jPanelBottom);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Layouts and widgets are package fields created before jbInit runs; jbInit assembles them.
   */
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  BorderLayout borderLayout4 = new BorderLayout();
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout borderLayout6 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();
  BorderLayout borderLayout8 = new BorderLayout();
  BorderLayout borderLayout9 = new BorderLayout();
  BorderLayout borderLayout10 = new BorderLayout();
  BorderLayout borderLayout11 = new BorderLayout();
  BorderLayout borderLayout12 = new BorderLayout();
  BorderLayout borderLayout13 = new BorderLayout();
  BorderLayout borderLayout14 = new BorderLayout();

  JPanel jPanelTop = new JPanel();
  JPanel jPanelBottom = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanelName = new JPanel();
  JPanel jPanelEditor = new JPanel();
  Box boxName;
  Box boxEditor;

  JPanel jPanel_ILo_Name = new JPanel();
  JLabel jLabel_ILo_Name = new JLabel();
  JPanel jPanel_IHi_Name = new JPanel();
  JLabel jLabel_IHi_Name = new JLabel();
  JPanel jPanel_OLo_Name = new JPanel();
  JLabel jLabel_OLo_Name = new JLabel();
  JPanel jPanel_OHi_Name = new JPanel();
  JLabel jLabel_OHi_Name = new JLabel();
  JPanel jPanel_Gamma_Name = new JPanel();
  JLabel jLabel_Gamma_Name = new JLabel();

  JPanel jPanel_ILo_Editor = new JPanel();
  JTextField jTextField_ILo = new JTextField();
  JPanel jPanel_IHi_Editor = new JPanel();
  JTextField jTextField_IHi = new JTextField();
  JPanel jPanel_OLo_Editor = new JPanel();
  JTextField jTextField_OLo = new JTextField();
  JPanel jPanel_OHi_Editor = new JPanel();
  JTextField jTextField_OHi = new JTextField();
  JPanel jPanel_Gamma_Editor = new JPanel();
  JTextField jTextField_Gamma = new JTextField();
  JToggleButton jToggleButtonExpand = new JToggleButton();
  JLabel jLabelCurveIcon = new JLabel();

  /**
   * Forms two columns, names on the left and editors on the right, in a one-row grid. The gamma
   * row also carries the expand toggle, and the plot label holds a 256×256 CurveIcon with mouse
   * handlers.
   */
  private void jbInit() throws Exception {
    boxName = Box.createVerticalBox();
    boxEditor = Box.createVerticalBox();

    this.setLayout(borderLayout1);
    jPanelTop.setLayout(gridLayout1);
    jPanelBottom.setLayout(borderLayout2);
    jPanelName.setLayout(borderLayout3);
    jPanelEditor.setLayout(borderLayout4);
    jToggleButtonExpand.setPreferredSize(new Dimension(22, 22));
    jToggleButtonExpand.setIcon(expandIcon);
    jToggleButtonExpand.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jToggleButtonExpand_actionPerformed(e);
          }
        });
    jLabelCurveIcon.setBorder(BorderFactory.createEtchedBorder());
    jLabelCurveIcon.setIconTextGap(0);
    this.add(jPanelTop, BorderLayout.NORTH);
    jPanelTop.add(jPanelName, null);
    this.add(jPanelBottom, BorderLayout.CENTER);
    jPanelBottom.add(jLabelCurveIcon, BorderLayout.EAST);
    jPanelTop.add(jPanelEditor, null);
    jPanelName.add(boxName, BorderLayout.CENTER);
    jPanelEditor.add(boxEditor, BorderLayout.CENTER);
    jPanel_ILo_Name.setLayout(borderLayout5);
    jLabel_ILo_Name.setText("input low");
    jLabel_ILo_Name.setIcon(byteIcon);
    jPanel_ILo_Name.add(jLabel_ILo_Name, BorderLayout.CENTER);
    boxName.add(jPanel_ILo_Name, null);
    jPanel_IHi_Name.setLayout(borderLayout6);
    jLabel_IHi_Name.setText("input high");
    jLabel_IHi_Name.setIcon(byteIcon);
    jPanel_IHi_Name.add(jLabel_IHi_Name, BorderLayout.CENTER);
    boxName.add(jPanel_IHi_Name, null);
    jPanel_OLo_Name.setLayout(borderLayout7);
    jLabel_OLo_Name.setText("output low");
    jLabel_OLo_Name.setIcon(byteIcon);
    jPanel_OLo_Name.add(jLabel_OLo_Name, BorderLayout.CENTER);
    boxName.add(jPanel_OLo_Name, null);
    jPanel_OHi_Name.setLayout(borderLayout8);
    jLabel_OHi_Name.setText("output high");
    jLabel_OHi_Name.setIcon(byteIcon);
    jPanel_OHi_Name.add(jLabel_OHi_Name, BorderLayout.CENTER);
    boxName.add(jPanel_OHi_Name, null);
    jPanel_Gamma_Name.setLayout(borderLayout9);
    jLabel_Gamma_Name.setText("gamma");
    jLabel_Gamma_Name.setIcon(
        AQuickLoadableImage.getImageIconAndPrintException(ACGamma.class,
          "resources/ACNumberFloat.aqli"));
    jPanel_Gamma_Name.add(jLabel_Gamma_Name, BorderLayout.CENTER);
    boxName.add(jPanel_Gamma_Name, null);
    jPanel_ILo_Editor.setLayout(borderLayout10);
    jPanel_ILo_Editor.add(jTextField_ILo, BorderLayout.CENTER);
    boxEditor.add(jPanel_ILo_Editor, null);
    jPanel_IHi_Editor.setLayout(borderLayout11);
    jPanel_IHi_Editor.add(jTextField_IHi, BorderLayout.CENTER);
    boxEditor.add(jPanel_IHi_Editor, null);
    jPanel_OLo_Editor.setLayout(borderLayout12);
    jPanel_OLo_Editor.add(jTextField_OLo, BorderLayout.CENTER);
    boxEditor.add(jPanel_OLo_Editor, null);
    jPanel_OHi_Editor.setLayout(borderLayout13);
    jPanel_OHi_Editor.add(jTextField_OHi, BorderLayout.CENTER);
    boxEditor.add(jPanel_OHi_Editor, null);
    jPanel_Gamma_Editor.setLayout(borderLayout14);
    jPanel_Gamma_Editor.add(jTextField_Gamma, BorderLayout.CENTER);
    jPanel_Gamma_Editor.add(jToggleButtonExpand, BorderLayout.EAST);
    boxEditor.add(jPanel_Gamma_Editor, null);
    jLabelCurveIcon.setIcon(new CurveIcon(256, 256));
    jLabelCurveIcon.setOpaque(false);
    jLabelCurveIcon.addMouseListener(new java.awt.event.MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            jLabelCurveIcon_mousePressed(e);
          }
          public void mouseReleased(MouseEvent e) {
            jLabelCurveIcon_mouseReleased(e);
          }
        });
    jLabelCurveIcon.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
          public void mouseMoved(MouseEvent e) {
            jLabelCurveIcon_mouseMoved(e);
          }
          public void mouseDragged(MouseEvent e) {
            jLabelCurveIcon_mouseDragged(e);
          }
        });
  }
  /**
   * Needs a bound owner, because the expanded state is saved in the owner's argument XML.
   * Expanding reloads the channel and histogram before the plot panel is shown, and the height
   * limit is recomputed in both directions.
   */
  void jToggleButtonExpand_actionPerformed(ActionEvent e) {
    boolean expanded = jToggleButtonExpand.isSelected();
    if (expanded) {
      owner.getArgsElement().setAttribute("gamma-expanded", "true");
    } else {
      owner.getArgsElement().removeAttribute("gamma-expanded");
    }
    if (expanded) {
      jToggleButtonExpand.setIcon(collapseIcon);
      setChannel(null);
      startHist(null);
      this.add(jPanelBottom, BorderLayout.CENTER);
    } else {
      jToggleButtonExpand.setIcon(expandIcon);
      this.remove(jPanelBottom);
    }
    ArgTools.setMaxHeight(this);
    if (owner != null) {
      owner.repaint();
    }
  }

  /**
   * Sets gamma so that the curve passes through the clicked point. It solves y = x^g, giving g =
   * ln y / ln x, and reads the range from the editor text through getArgValue. Points outside the
   * plot, an empty or reversed input range, or equal outputs are ignored.
   */
  private void calcGamma(Point pos) {
    Rectangle rc = jLabelCurveIcon.getBounds();
    Insets insets = jLabelCurveIcon.getBorder().getBorderInsets(
        jLabelCurveIcon);
    // Replaces the bounds origin with the insets, which gives the plot area in label coordinates
    // to match the mouse event.
    rc.x = insets.left;
    rc.width -= insets.left + insets.right;
    rc.y = insets.top;
    rc.height -= insets.top + insets.bottom;
    if (!rc.contains(pos)) {
      return;
    }
    Number inLo = getArgValue(PROP_INPUT_LO);
    Number inHi = getArgValue(PROP_INPUT_HI);
    Number outLo = getArgValue(PROP_OUTPUT_LO);
    Number outHi = getArgValue(PROP_OUTPUT_HI);
    if (inLo == null || inHi == null || outLo == null || outHi == null ||
        inLo.intValue() >= inHi.intValue() ||
        outLo.intValue() == outHi.intValue()) {
      return;
    }
    float xmin = inLo.intValue() / 255.f;
    float xmax = inHi.intValue() / 255.f;
    float ymin = outLo.intValue() / 255.f;
    float ymax = outHi.intValue() / 255.f;

    // Converts the pixel to 0..1 plot units and then to 0..1 within the set ranges; for a
    // 256-pixel plot with full ranges, pixel (64, 128) gives x ≈ 0.25 and y ≈ 0.5, so gamma ≈ 0.5.
    float rx = (float)(pos.x - rc.x) / (rc.width - 1);
    float ry = 1.0f - (float)(pos.y - rc.y) / (rc.height - 1);
    float x = (rx - xmin) / (xmax - xmin);
    float y = (ry - ymin) / (ymax - ymin);
    // Keeps both logarithms finite and non-zero. The 0.01 floor on x avoids huge gammas near the
    // left edge, and points outside the curve's box are ignored.
    if (x <= 0.01f || x >= 1.f || y <= 0.f || y >= 1.f) {
      return;
    }
    // Writes the descriptor directly, because the editor text set next is not parsed while a
    // gesture has the listeners muted.
    descriptor.gamma = (float)(Math.log(y) / Math.log(x));
    editor[PROP_GAMMA].setText(ATools.toS(descriptor.gamma, 2));
  }

  /**
   * Chooses the drag mode by hover. The low marker wins when both markers are within reach, and
   * the cursor is switched to match.
   */
  private void jLabelCurveIcon_mouseMoved(MouseEvent e) {
    mouseMode = MODE_FREE;
    CurveIcon icon = (CurveIcon)jLabelCurveIcon.getIcon();
    Point pnt = icon.getIconPos(descriptor.inputLo, descriptor.outputLo);
    if (pnt != null && Math.abs(pnt.x - e.getX()) <= MOUSE_CATCH &&
        Math.abs(pnt.y - e.getY()) <= MOUSE_CATCH) {
      mouseMode = MODE_CURSOR_LO;
    } else {
      pnt = icon.getIconPos(descriptor.inputHi, descriptor.outputHi);
      if (pnt != null && Math.abs(pnt.x - e.getX()) <= MOUSE_CATCH &&
          Math.abs(pnt.y - e.getY()) <= MOUSE_CATCH) {
        mouseMode = MODE_CURSOR_HI;
      }
    }
    jLabelCurveIcon.setCursor(mouseCursors[mouseMode]);

  }
  /**
   * Only the left button starts a gesture. It snapshots the values, makes a press away from the
   * markers a gamma drag, and applies the press point at once.
   */
  private void jLabelCurveIcon_mousePressed(MouseEvent e) {
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    startChange();
    if (mouseMode == MODE_FREE) {
      mouseMode = MODE_GAMMA;
    }
    jLabelCurveIcon_mouseDragged(e);
  }
  /**
   * Fires the change events for the gesture and then re-evaluates hover, which also resets the
   * mode left over from the drag.
   */
  private void jLabelCurveIcon_mouseReleased(MouseEvent e) {
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    endChange();
    jLabelCurveIcon_mouseMoved(e);
  }
  /**
   * Dragging a marker moves one input and one output together. A gamma drag re-solves gamma, and
   * in free mode nothing changes or repaints.
   */
  private void jLabelCurveIcon_mouseDragged(MouseEvent e) {
    switch (mouseMode) {
      case MODE_CURSOR_LO:
      case MODE_CURSOR_HI:
        CurveIcon icon = (CurveIcon)jLabelCurveIcon.getIcon();
        Point p = icon.getParamPos(e.getX(), e.getY());
        if (p == null) {
          return;
        }
        int prop1 = -1, prop2 = -1;
        if (mouseMode == MODE_CURSOR_LO) {
          prop1 = PROP_INPUT_LO;
          prop2 = PROP_OUTPUT_LO;
        } else {
          prop1 = PROP_INPUT_HI;
          prop2 = PROP_OUTPUT_HI;
        }
        // getParamPos already clamped these values to 0..255, so the unclamped Number setter is
        // enough here.
        descriptor.setProperty(prop1, new Integer(p.x));
        editor[prop1].setText("" + p.x);
        descriptor.setProperty(prop2, new Integer(p.y));
        editor[prop2].setText("" + p.y);
        break;
      case MODE_GAMMA:
        calcGamma(e.getPoint());
        break;
      default:
        return;
    }
    jLabelCurveIcon.repaint();
  }
}
