/*
 * Displays an SVG document in a Batik JSVGCanvas as a cell editor, with a status bar and toolbar
 * buttons for stop and zoom. BeginEdit builds the canvas, the status bar and the toolbar, in that
 * order. Each Edit parses the document through FopUtility.ParseSvg, with this object as source,
 * and hands it to the canvas. The canvas reports loading, tree building and rendering to the
 * listener methods here, which switch the cursor, the stop button and the status text. Print turns
 * print attributes into transcoding hints, mirrors them into a page format, and prints through a
 * PrintTranscoder.
 */
package dorlavik.celleditor.svg;

import tornetro.swing.ASwingUtilities;

import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ActionMap;
import javax.swing.JButton;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.GVTTreeRendererListener;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderListener;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderListener;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.print.PrintTranscoder;

import dorlavik.celleditor.fop.AbstractCellEditor;

/**
 * The <tt>SvgViewer</tt> class is an implementation of a cell editor for
 * editing cells containing SVG data using Batik DOM SVG viewer.
 *
 */
public abstract class SvgViewer
    extends AbstractCellEditor
    implements
    XmlUtility.IReaderSource,
    SVGDocumentLoaderListener,
    GVTTreeBuilderListener,
    GVTTreeRendererListener {

  public ISettings GetSettings() {
    return res;
  }

  public Class GetResourceClass() {
    // Caches the class in svgViewerClass, the same field InitToolbar fills.
    return svgViewerClass == null ?
        svgViewerClass = classForName(
        "dorlavik.celleditor.svg.SvgViewer") : svgViewerClass;
  }

  public void requestEditorFocus() {
    canvas.requestFocusInWindow();
  }

  protected void BeginEdit() {
    super.BeginEdit();
    InitForm();
  }

  protected void Edit() {
    try {
      // A parse failure is logged and leaves the canvas showing whatever document it had before.
      canvas.setSVGDocument(FopUtility.ParseSvg(this));
    }
    catch (IOException ex) {
      FopUtility.GetDorlavikLogger().error("(SvgViewer) Error parsing SVG");
    }
  }

  protected boolean Print(final PrintRequestAttributeSet ps) {
    assert ps != null;
    final PrinterJob pj = PrinterJob.getPrinterJob();
    // A cancelled dialog returns false, which the base class reports as a print cancel.
    if (!ASwingUtilities.showModalPrintDialog(pj, ps))
      return false;
    PrintTranscoder pt = new PrintTranscoder();
    PageFormat pf = pj.defaultPage();
    pt.addTranscodingHint(PrintTranscoder.KEY_XML_PARSER_CLASSNAME,
                          FopUtility.SAX_ADAPTER_NAME);
    // Hints are filled first and then copied into the page format, so the transcoder and the
    // printer job use the same page size, margins and orientation.
    TranslatePrintAttributesToHints(ps, pt);
    TranslateHintsToPageFormat(pt.getTranscodingHints(), pf);
    pf = pj.validatePage(pf);
    // The transcoder is given the canvas's current document and is then set as the job's Printable
    // with the validated page format.
    pt.transcode(new TranscoderInput(canvas.getSVGDocument()), null);
    pj.setPrintable(pt, pf);
    try {
      pj.print(ps);
    }
    catch (PrinterException x) {
      // Printer errors are only traced, so the method still returns true after a failed print.
      x.printStackTrace();
    }
    return true;
  }

  /**
   * Converts media size, printable area and orientation into transcoder hints, at 72 points per
   * inch.
   */
  private static void TranslatePrintAttributesToHints(
      final PrintRequestAttributeSet ps,
      final PrintTranscoder pt) {
    assert ps != null && pt != null;
    float w;
    float h;
    Attribute p;

    // Margins are set only when a media size name is present, since the right and bottom margins
    // need its width and height.
    if ((p = ps.get(mediaSizeNameClass == null ? mediaSizeNameClass =
        classForName(
            "javax.print.attribute.standard.MediaSizeName") : mediaSizeNameClass)) != null) {
      MediaSize ms = MediaSize.getMediaSizeForName( (MediaSizeName) p);
      pt.addTranscodingHint(PrintTranscoder.KEY_PAGE_WIDTH,
                            new Float(72f * (w = ms.getX(MediaSize.INCH))));
      pt.addTranscodingHint(PrintTranscoder.KEY_PAGE_HEIGHT,
                            new Float(72f * (h = ms.getY(MediaSize.INCH))));
      MediaPrintableArea mpa = (MediaPrintableArea) ps.get(
          mediaPrintableAreaClass == null ?
                                      mediaPrintableAreaClass =
                                      classForName(
          "javax.print.attribute.standard.MediaPrintableArea") :
                                      mediaPrintableAreaClass);
      if (mpa != null) {
        float ml;
        float mt;
        pt.addTranscodingHint(PrintTranscoder.KEY_MARGIN_LEFT,
                              new Float(72f * (ml = mpa.getX(MediaSize.INCH))));
        pt.addTranscodingHint(PrintTranscoder.KEY_MARGIN_TOP,
                              new Float(72f * (mt = mpa.getY(MediaSize.INCH))));
        // Right margin is page width minus printable width minus left margin. For 8.5 in paper
        // with an area at x 1 in and 6.5 in wide, this gives 1 in, or 72 points.
        pt.addTranscodingHint(PrintTranscoder.KEY_MARGIN_RIGHT,
                              new Float(72f *
            (w - mpa.getWidth(MediaSize.INCH) - ml)));
        pt.addTranscodingHint(PrintTranscoder.KEY_MARGIN_BOTTOM,
                              new Float(72f *
            (h - mpa.getHeight(MediaSize.INCH) - mt)));
      }
    }
    if ((p = ps.get(orientationRequestedClass == null ?
                    orientationRequestedClass =
                    classForName(
        "javax.print.attribute.standard.OrientationRequested") :
                    orientationRequestedClass)) != null) {
      // Any orientation other than the two landscape kinds, such as reverse portrait, maps to
      // portrait.
      Object orientation = "portrait";
      if (OrientationRequested.LANDSCAPE.equals(p))
        orientation = "landscape";
      else if (OrientationRequested.REVERSE_LANDSCAPE.equals(p))
        orientation = "reverseLandscape";
      pt.addTranscodingHint(PrintTranscoder.KEY_PAGE_ORIENTATION, orientation);
    }
  }

  /**
   * Applies page size, margin and orientation hints to the default page; a missing hint leaves
   * that value unchanged.
   */
  private static void TranslateHintsToPageFormat(final TranscodingHints hints,
                                                 final PageFormat pf) {
    assert hints != null && pf != null;
    final Paper p = pf.getPaper();
    Float pageWidth = (Float) hints.get(PrintTranscoder.KEY_PAGE_WIDTH);
    Float pageHeight = (Float) hints.get(PrintTranscoder.KEY_PAGE_HEIGHT);
    if (pageWidth != null)
      p.setSize(pageWidth.floatValue(), p.getHeight());
    if (pageHeight != null)
      p.setSize(p.getWidth(), pageHeight.floatValue());
    // The imageable area starts at the left and top margins and shrinks by both margins on each
    // axis. A 612-point page with 72-point side margins gives x 72 and width 468.
    float x = 0f;
    float y = 0f;
    float w = (float) p.getWidth();
    float h = (float) p.getHeight();
    Float leftMargin = (Float) hints.get(PrintTranscoder.KEY_MARGIN_LEFT);
    Float topMargin = (Float) hints.get(PrintTranscoder.KEY_MARGIN_TOP);
    Float rightMargin = (Float) hints.get(PrintTranscoder.KEY_MARGIN_RIGHT);
    Float bottomMargin = (Float) hints.get(PrintTranscoder.KEY_MARGIN_BOTTOM);
    if (leftMargin != null) {
      x = leftMargin.floatValue();
      w -= leftMargin.floatValue();
    }
    if (topMargin != null) {
      y = topMargin.floatValue();
      h -= topMargin.floatValue();
    }
    if (rightMargin != null)
      w -= rightMargin.floatValue();
    if (bottomMargin != null)
      h -= bottomMargin.floatValue();
    p.setImageableArea(x, y, w, h);
    String orientation = (String) hints.get(PrintTranscoder.
                                            KEY_PAGE_ORIENTATION);
    // Matching ignores case, and an unknown or missing orientation leaves the page's orientation
    // as it was.
    if ("portrait".equalsIgnoreCase(orientation))
      pf.setOrientation(PageFormat.PORTRAIT);
    else if ("landscape".equalsIgnoreCase(orientation))
      pf.setOrientation(PageFormat.LANDSCAPE);
    else if ("reverseLandscape".equalsIgnoreCase(orientation))
      pf.setOrientation(PageFormat.REVERSE_LANDSCAPE);
    // Needed because getPaper returns a copy, so the edits above take effect only once the paper
    // is set back.
    pf.setPaper(p);
  }

  /**
   * A non-null key shows its resource text as a temporary message that reverts after five seconds;
   * null clears the main message. In both cases the cursor returns to default and stop is
   * disabled.
   */
  private void ResetUI(String key) {
    if (key != null)
      statusBar.SetMessage(res.Get(key, ""));
    else
      statusBar.SetMainMessage("");
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    stop.setEnabled(false);
  }

  /**
   * Stop stays enabled through loading, building and rendering until the stop action, a cancel, a
   * failure or a finished render disables it.
   */
  public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
    stop.setEnabled(true);
    statusBar.SetMainMessage(res.Get("Message.documentLoad", ""));
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
  }

  public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
  }

  public void documentLoadingCancelled(SVGDocumentLoaderEvent e) {
    ResetUI("Message.documentCancelled");
  }

  public void documentLoadingFailed(SVGDocumentLoaderEvent e) {
    ResetUI("Message.documentFailed");
  }

  public void gvtBuildStarted(GVTTreeBuilderEvent e) {
    stop.setEnabled(true);
    statusBar.SetMainMessage(res.Get("Message.treeBuild", ""));
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
  }

  public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
  }

  public void gvtBuildCancelled(GVTTreeBuilderEvent e) {
    ResetUI("Message.treeCancelled");
  }

  public void gvtBuildFailed(GVTTreeBuilderEvent e) {
    ResetUI("Message.treeFailed");
  }

  public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
    canvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
  }

  public void gvtRenderingStarted(GVTTreeRendererEvent e) {
    statusBar.SetMainMessage(res.Get("Message.treeRendering", ""));
    stop.setEnabled(true);
  }

  public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
    // The reset clears the main message first, and the done text then replaces it.
    ResetUI(null);
    statusBar.SetMainMessage(res.Get("Message.done", ""));
  }

  public void gvtRenderingCancelled(GVTTreeRendererEvent e) {
    ResetUI(null);
  }

  public void gvtRenderingFailed(GVTTreeRendererEvent e) {
    ResetUI(null);
  }

  private JSVGCanvas CreateCanvas() {
    return new JSVGCanvas() {

      // screen is set before the initializer block below uses it, because field initializers and
      // instance blocks run in textual order.
      private Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

      {
        setMaximumSize(screen);
        setDoubleBufferedRendering(true);
        addSVGDocumentLoaderListener(SvgViewer.this);
        addGVTTreeBuilderListener(SvgViewer.this);
        addGVTTreeRendererListener(SvgViewer.this);
        // The pointer position is mapped back through the inverse rendering transform into
        // document coordinates. Without a document, a transform or an inverse, the raw pixel
        // values are shown.
        addMouseMotionListener(new MouseMotionAdapter() {
          public void mouseMoved(MouseEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (svgDocument != null) {
              try {
                AffineTransform at = getRenderingTransform();
                if (at != null) {
                  at = at.createInverse();
                  Point2D p = at.transform(new Point2D.Float(x, y), null);
                  x = (float) p.getX();
                  y = (float) p.getY();
                }
              }
              catch (NoninvertibleTransformException ex) {}
            }
            statusBar.SetXPosition(x);
            statusBar.SetYPosition(y);
          }
        });
        // Leaving the canvas or resizing it replaces the pointer coordinates with the visible
        // width and height.
        addMouseListener(new MouseAdapter() {
          public void mouseExited(MouseEvent e) {
            UpdateStatusBar();
          }
        });
        addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
            UpdateStatusBar();
          }
        });
      }

      // Caps the preferred size at the screen size in each dimension.
      public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();
        if (s.width > screen.width)
          s.width = screen.width;
        if (s.height > screen.height)
          s.height = screen.height;
        return s;
      }

      // Maps the canvas corners through the inverse transform and shows their distance as width
      // and height. At a uniform zoom of 2, a 400 by 300 canvas reads 200 by 150.
      private void UpdateStatusBar() {
        Dimension d = getSize();
        if (svgDocument != null) {
          try {
            AffineTransform at = getRenderingTransform();

            if (at != null) {
              at = at.createInverse();
              Point2D o = at.transform(new Point2D.Float(0, 0), null);
              Point2D p = at.transform(new Point2D.Float(d.width, d.height),
                                       null);
              d.setSize(Math.abs(p.getX() - o.getX()),
                        Math.abs(p.getY() - o.getY()));
            }
          }
          catch (NoninvertibleTransformException x) {}
        }
        statusBar.SetWidth(d.width);
        statusBar.SetHeight(d.height);
      }
    };
  }

  private void InitForm() {
    add(canvas = CreateCanvas(), BorderLayout.CENTER);
    // The zoom listeners below forward to the canvas's own ZoomOut and ZoomIn actions, taken from
    // its action map.
    ActionMap m = canvas.getActionMap();
    zoomOut = m.get("ZoomOut");
    zoomIn = m.get("ZoomIn");
    // The status bar is created here, before any document is set, because the canvas listeners and
    // mouse handlers write to it.
    add(statusBar = new StatusBar(res), BorderLayout.SOUTH);
    InitToolbar();
  }

  private void InitToolbar() {
    // Passes this viewer, its class, the inherited toolbar and the name "SvgViewerToolbar" to the
    // outfitter.
    new ComponentOutfitter(this).Outfit(new OutfitContext(this,
        svgViewerClass == null ?
        svgViewerClass = classForName(
        "dorlavik.celleditor.svg.SvgViewer") : svgViewerClass, toolbar,
                                                  "SvgViewerToolbar"));
  }

  /**
   * Rethrows a missing class as an unchecked NoClassDefFoundError carrying the same message.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }

  private JSVGCanvas canvas;
  final protected static ISettings res =
      new BundleSettings("dorlavik.celleditor.svg.resources.SvgViewer");

  /**
   * Class objects looked up through classForName on first use and kept for later calls.
   */
  static Class svgViewerClass,
      mediaSizeNameClass,
      mediaPrintableAreaClass,
      orientationRequestedClass;

  public final class StopActionListener
      extends AbstractListener
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Stops the canvas's current processing and disables the button at once.
      canvas.stopProcessing();
      stop.setEnabled(false);
    }

    public void BeforeAttach(IOutfittable o) {
      // Takes the outfitted component as the stop button; stop stays null until this runs.
      stop = (JButton) o;
    }
  }

  public final class ZoomOutActionListener
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      zoomOut.actionPerformed(e);
    }
  }

  public final class ZoomInActionListener
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      zoomIn.actionPerformed(e);
    }
  }

  /**
   * Enabled while the canvas is working, and disabled by ResetUI and the stop action.
   */
  private JButton stop;
  private StatusBar statusBar;
  private ActionListener zoomOut,
      zoomIn;
}
