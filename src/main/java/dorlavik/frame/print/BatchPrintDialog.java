/*
 * Shows a preview frame for a batch of objects rendered as one FO document, and lets the user
 * print it or save it as PDF. The constructor picks a Mode from whether titles were given, builds
 * the menu and toolbar, adds the viewer, and restores the last paper size and orientation.
 * Changing the format combo triggers GenerateAndRenderDocument, and so does an action event sent
 * to the frame. That method lists rejected items, writes the document into the shared
 * FopDirectory, and has the viewer render it, reading it back through GetReader. On dispose the
 * frame frees its helpers, then stores its bounds and format in the settings file.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASystem;
import tornetro.lib.FopDirectory;
import tornetro.swing.AJFrame;

import com.dorlavik.swing.SwingUtility;
import com.dorlavik.swing.foviewer.FOViewerComponent;
import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.IOutfitHost;
import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.AbstractWritableSettings;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.swing.prefs.IWritableSettings;
import com.dorlavik.swing.prefs.PropertiesSettings;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;
import com.zennovio.ZennovioResources;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import tools.xmlreport.Utility;

public final class BatchPrintDialog extends AJFrame
  implements XmlUtility.IReaderSource, IOutfitHost, ActionListener
{
  private static final String BP  = "batchPrint.";
  private static final String FRAME_BOUNDS_NAME =
     BP + "frameBounds";
  private static final String PAPER_SIZE_NAME =
     BP + Utility.PAPER_SIZE.GetName();
  private static final String PAGE_ORIENTATION_NAME =
     BP + Utility.PAGE_ORIENTATION.GetName();

  private static final Rectangle
    FRAME_BOUNDS_DEFAULT = new Rectangle(20, 20, 500, 400);

  static final ISettings res =
    new BundleSettings("dorlavik.frame.print.resources.BatchPrintDialog");

  /**
   * If the settings file in the main directory cannot be opened, the TRIVIAL settings are used
   * instead, so the class still loads.
   */
  static final IWritableSettings settings; static
  {
    IWritableSettings s;
    try
    { s = new PropertiesSettings(new File(ASystem.mainDirectory(), ".batch-print-settings")); }
    catch (IOException x)
    { s = AbstractWritableSettings.TRIVIAL; }
    settings = s;
  }

  private final FOViewerComponent viewer;
  private final RejectedItemsDialog rejectedDialog =
    new RejectedItemsDialog(this);

  /**
   * Assigned in FormatComboActionListener.BeforeAttach while the toolbar is outfitted; it is null
   * before then.
   */
  private JComboBox format;

  private final List objects, titles, links;
  private final PrintRequestAttributeSet printAttrs;
  private final Mode mode;
  private final IClient client;

  final ASysEnv env;
  final FopDirectory dir;
public BatchPrintDialog(
    ASysEnv             e,
    List                o,
    List                t,
    List                l,
    PrintRequestAttributeSet s,
    IClient c)
  {
    super();
    // At least one object is required; the client alone may be null.
    assert e != null && o != null && o.size() != 0 && t != null && l != null && s != null;
    env = e; objects = o; titles = t; links = l; printAttrs = s;
    dir = new FopDirectory(env);
    // An empty title list selects SpecialMode, which also takes over disposing the ASysObj
    // objects.
    mode = t.isEmpty() ? (Mode) new SpecialMode() : new UsualMode();
    // This must be set before initComponents, which reads the title and the page setup flag from
    // the client.
    client = c == null ? new DefaultClient() : c;

  initComponents();
    setBounds(settings.Get(FRAME_BOUNDS_NAME, FRAME_BOUNDS_DEFAULT));

    // Outfitting attaches the toolbar listeners and fills the format combo, so it must run before
    // format is read below.
    new ComponentOutfitter(this).Outfit(
      new OutfitContext(
        this,
        BatchPrintDialog.class,
        toolbar, "BatchPrintDialogToolbar"));

    // The viewer shares the toolbar and settings and uses this frame as its reader source.
    getContentPane().add(viewer =
      new FOViewerComponent(toolbar, this, settings),
      BorderLayout.CENTER);

    // The key is built from the saved size and orientation, with each part falling back to its
    // default when nothing is saved.
    FormatItem key = FormatItem.CreateKey(
      settings.Get(PAPER_SIZE_NAME,
                   Utility.PAPER_SIZE.GetFallback()),
      settings.Get(PAGE_ORIENTATION_NAME,
                   Utility.PAGE_ORIENTATION.GetFallback()));

    try
    {
      DefaultComboBoxModel cbm = (DefaultComboBoxModel) format.getModel();
      int i = cbm.getIndexOf(key);
      // Selection falls through three steps. With no saved match the index is -1, so the key with
      // null parts is tried. If that also gives -1, the first entry is selected.
      if (i != -1)
        format.setSelectedIndex(i);
      else
      {
        i = cbm.getIndexOf(FormatItem.CreateKey(null, null));
        format.setSelectedIndex(i != -1 ? i : 0);
      }
    }
    catch (ClassCastException x)
    { }
    catch (IllegalArgumentException x)
    { throw new Error(x); }

    SwingUtility.CenterComponent(rejectedDialog, this);
  }

  public BatchPrintDialog(ASysEnv e, Object o, PrintRequestAttributeSet s, IClient c)
  { this(e, Arrays.asList(o), Collections.EMPTY_LIST, Collections.EMPTY_LIST, s, c); }

  /**
   * Helpers are freed first. SaveAllSettings runs last because it still reads the frame bounds and
   * the selected format.
   */
  public void dispose()
  {
    super.dispose();
    rejectedDialog.dispose();
    dir.dispose();
    mode.dispose();
    SaveAllSettings();
  }

  public ISettings GetSettings()
  { return res; }

  public Class GetResourceClass()
  {
    return BatchPrintDialog.class;
  }

 /**
  * The viewer calls this to read the document that GenerateAndRenderDocument wrote into the
  * directory.
  */
 public Reader GetReader() throws IOException
 { return dir.CreateReader(); }

  /**
   * Any action sent to the frame itself regenerates and re-renders the document.
   */
  public void actionPerformed(ActionEvent e)
  { GenerateAndRenderDocument(); }

  /**
   * Failures to write are only printed, never thrown, so closing the frame cannot fail at this
   * step.
   */
  static void WriteSettings()
  {
    try
    { settings.Synchronize(); }
    catch (IOException x)
    { x.printStackTrace(); }
  }

  private FormatItem GetFormat()
  { return (FormatItem) format.getSelectedItem(); }

  private void SaveAllSettings()
  {
    // The viewer is disposed here, so the settings are saved after it has been released.
    viewer.Dispose();
    settings.Put(FRAME_BOUNDS_NAME, getBounds());
    PageSize ps = GetFormat().GetPageSize();
    settings.Put(PAPER_SIZE_NAME, ps.GetName());
    settings.Put(PAGE_ORIENTATION_NAME, ps.GetOrientation());
    WriteSettings();
  }

  /**
   * Rejected items are shown before generation, and rendering comes after it. Any exception is
   * printed so the frame stays open.
   */
  private void GenerateAndRenderDocument()
  {
    try
    {
      FormatItem item = GetFormat();
      rejectedDialog.Display(item.GetPageSize(), item.GetRejectedItems());
      item.GenerateDocument(env, dir);
      viewer.Render();
    }
    catch (Exception x)
    { x.printStackTrace(); }
  }

  // With Shift held, the print dialog starts from default attributes
  private void print(ActionEvent e)
  {
    viewer.PrintDocument(
      SwingUtility.HasFlags(e, ActionEvent.SHIFT_MASK) ? null : printAttrs,
      GetFormat().GetPageSize());
  }

private JMenuBar jMenuBar1;
  private JMenu jMenu1;
  private JMenuItem jMenuItem1;
  private JMenuItem jMenuItem2;
  private JMenuItem jMenuItem3;
  private JSeparator jSeparator1;
  private JToolBar toolbar;

  /**
   * Builds the toolbar and a File menu with Save As, Print and Page Setup; Page Setup is enabled
   * only if the client asks for it.
   */
  private void initComponents()
  {
	  toolbar = new JToolBar();
	  jMenuBar1 = new JMenuBar();
	  jMenu1 = new JMenu();
	  jMenuItem1 = new JMenuItem();
	  jSeparator1 = new JSeparator();
	  jMenuItem2 = new JMenuItem();
	  jMenuItem3 = new JMenuItem();

	  setTitle(this.client.getTitle());
	  setIconImage(ZennovioResources.getZennovioIconImage());
	  // Closing the window goes through closeFrame, which hides and then disposes the frame.
	  addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent evt) {
	      closeFrame(evt);
	    }
	  });
	  this.toolbar.setFloatable(false);
	  getContentPane().add(this.toolbar, BorderLayout.NORTH);

	  this.jMenu1.setText(res.Get("menu_file", ""));

	  this.jMenuItem1.setText(res.Get("menu_file_saveas", ""));
	  this.jMenuItem1.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	      jMenuItem1ActionPerformed(evt);
	    }
	  });
	  this.jMenu1.add(this.jMenuItem1);

	  this.jMenu1.add(this.jSeparator1);

	  this.jMenuItem2.setText(res.Get("Print.text", ""));
	  this.jMenuItem2.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	      jMenuItem2ActionPerformed(evt);
	    }
	  });
	  this.jMenu1.add(this.jMenuItem2);

	  this.jMenuItem3.setText(res.Get("menu_file_pagesetup", ""));
	  this.jMenuItem3.setEnabled(this.client.keepPageSetupEnabled());
	  this.jMenuItem3.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	      jMenuItem3ActionPerformed(evt);
	    }
	  });
	  this.jMenu1.add(this.jMenuItem3);

	  this.jMenuBar1.add(this.jMenu1);

	  setJMenuBar(this.jMenuBar1);

	  pack();
	}

public final class PrintActionListener
    implements ActionListener
  {
    /**
     * Passes the event on so the Shift check in print can see its modifiers.
     */
    public void actionPerformed(ActionEvent e)
    { print(e); }
  }

  public final class FormatComboActionListener
    extends AbstractListener
    implements ActionListener
  {
    public void BeforeAttach(IOutfittable o)
    {
      // The combo box is captured here and filled from the mode and the three lists before the
      // listener is attached.
      format = (JComboBox) o;
      FormatItem.FillComboBox(
        mode, format, objects, titles, links);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Only selection changes regenerate; other combo commands are ignored.
      if (e.getActionCommand().equals("comboBoxChanged"))
        GenerateAndRenderDocument();
    }
  }

/**
 * Strategy that decides which AbstractDataItem subclass each object becomes; dispose releases
 * whatever the mode owns.
 */
abstract class Mode
  {
    abstract AbstractDataItem createItem(
      Object o, String c, String l);

    void dispose()
    { }
  }

  final class UsualMode extends BatchPrintDialog.Mode
  {
    UsualMode()
    { super(); }

    AbstractDataItem createItem(Object o, String c, String l)
    {
      assert o != null && c != null && l != null;
      // Resolves the object and its key through the frame's environment.
      PrintUtility.ObjectAndKey oak = PrintUtility.ObjectAndKey.fromTornetroObject(env, o);
      // Keys with FO nature become DocumentDataItem; all other keys run as TornetroDataItem.
      return PrintUtility.HasFONature(oak.getKey()) ?
      (AbstractDataItem) new DocumentDataItem(oak, c, l) : new TornetroDataItem(env, oak, c, l);
    }
  }

  // Used when no titles are given; owns the printed objects and disposes them
  final class SpecialMode extends BatchPrintDialog.Mode
  {
    SpecialMode()
    { super(); }

    AbstractDataItem createItem(Object o, String c, String l)
    {
      assert o != null && c != null && l != null;
      PrintUtility.ObjectAndKey oak = PrintUtility.ObjectAndKey.fromTornetroObject(env, o);
      // This mode expects only objects whose key has FO nature, and checks it by assertion only.
      assert PrintUtility.HasFONature(oak.getKey());
      return new SpecialDataItem(env, oak);
    }

    void dispose()
    {
      super.dispose();
      // Only elements that are ASysObj are disposed; other objects are left as they are.
      Iterator i = objects.iterator();
      while (i.hasNext())
      {
        Object o = i.next();
        if (o instanceof ASysObj)
          ((ASysObj) o).dispose();
      }
    }
  }

  private final class DefaultClient
    implements IClient
  {
    /**
     * Formats the number of objects into the dialog_title pattern; for example, three objects fill
     * the placeholder with 3.
     */
    public String getTitle()
    { return MessageFormat.format(res.Get("dialog_title", ""), new Integer(objects.size())); }
    public boolean keepPageSetupEnabled()
    { return true; }
  }

  /**
   * Lets a caller supply the frame title and decide whether Page Setup is enabled; with a null
   * client, DefaultClient gives a formatted title and enables it.
   */
  public interface IClient
  {
    String getTitle();
    boolean keepPageSetupEnabled();
  }

  private void jMenuItem3ActionPerformed(ActionEvent evt)
  {
    // The same frame is passed as both arguments to showAbove.
    PageSetupDialog.showAbove(this, this);
  }

  private void jMenuItem2ActionPerformed(ActionEvent evt)
  {
    print(evt);
  }

  private void jMenuItem1ActionPerformed(ActionEvent evt)
  {
    // Saves whatever the viewer currently shows; the document is not regenerated first.
    viewer.saveAsPdf();
  }

  private void closeFrame(WindowEvent evt)
  {
    setVisible(false);
    dispose();
  }
}
