/*
 * Displays an HtmlPage's file in a read-only HTML pane, with a Browse button that passes the file
 * path to Shell.open and a print handler registered with the owner. The first non-null
 * setEditorValue builds the layout, registers the print listener and installs the owner's toolbar.
 * After that, every non-null value reloads the page from its file. A null value unregisters the
 * print listener and leaves the pane as it was. Printing reads the file again and renders it
 * separately through Prn, cut into pages.
 */
package dorlavik.celleditor;

import tornetro.lib.AFiles;
import tornetro.lib.HtmlPage;
import tornetro.swing.ASwingUtilities;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.Document;
import javax.swing.text.View;

import dorlavik.html.BasicHTML;

import tools.Shell;

public class CEHtmlPage
  extends JComponent
  implements SCellEditor
{
  ResourceBundle resCEHtmlPage = ResourceBundle.getBundle(
    "dorlavik.celleditor.ResCEHtmlPage");

  SCellEditorOwner owner;
  /**
   * Setup waits for the first non-null value because jbInit's toolbar and the print listener both
   * need the owner, and the class has no constructor doing it.
   */
  boolean isFirstTime = true;
  /**
   * Expected to hold an HtmlPage; the casts in refresh, browse, print and getEditorValue throw for
   * any other type.
   */
  Object value;
  /**
   * Kept so the same listener instance can be removed when the value is set to null.
   */
  ActionListener printActionListener;

  /**
   * Dummy stream description shared by all instances, created once on the first refresh.
   */
  static URL NULL_URL;

/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  public void setEditorValue(Object value)
  {
    this.value = value;
    if (this.value == null)
    {
      owner.removeSystemActionListener("print", printActionListener);
      return;
    }

    if (isFirstTime)
    {
      try
      {
        isFirstTime = false;
        jbInit();

        owner.addSystemActionListener("print",
          printActionListener = new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              PrinterJob printerJob = PrinterJob.getPrinterJob();
              PrintRequestAttributeSet attrSet =
                owner.getPrintRequestAttributeSet();
              if (ASwingUtilities.showModalPrintDialog(printerJob, attrSet))
              {
                // The printed content comes from the page's file, not from what the pane currently
                // shows.
                printerJob.setPrintable(
                  new Prn(((HtmlPage)CEHtmlPage.this.value).getFile()));
                try
                {
                  printerJob.print(attrSet);
                  // The owner learns the outcome: "print" after a finished job, "print-cancel" if
                  // printing throws or the dialog is dismissed.
                  owner.fireActionPerformed(
                    new SCellEditorEvent(CEHtmlPage.this,
                      "print"));
                }
                catch (PrinterException ex)
                {
                  ex.printStackTrace();
                  owner.fireActionPerformed(
                    new SCellEditorEvent(CEHtmlPage.this,
                      "print-cancel"));
                }
              }
              else
              {
                owner.fireActionPerformed(
                  new SCellEditorEvent(CEHtmlPage.this,
                    "print-cancel"));
              }
            }
          });
        JToolBar ownerToolBar = owner.newEditorToolBar();
        ownerToolBar.add(jButtonBrowse);
        add(ownerToolBar, BorderLayout.NORTH);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    refreshHtmlPage();
  }

  /**
   * Writes the pane's current text back to the page's file, when the pane is editable, before
   * returning the value.
   */
  public Object getEditorValue()
  {
    if (jEditorPane1.isEditable())
      AFiles.saveFileFromStringNoExceptions(
        ((HtmlPage)value).getFile(), jEditorPane1.getText());
    return value;
  }

  public void requestEditorFocus()
  {
    jEditorPane1.requestFocus();
  }

  BorderLayout borderLayout = new BorderLayout();
  JEditorPane jEditorPane1 = new JEditorPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton jButtonBrowse = new JButton();

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout);
    jEditorPane1.setEditable(false);
    jEditorPane1.setContentType("text/html");
    jButtonBrowse.setText("Browse...");
    jButtonBrowse.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonBrowse_actionPerformed(e);
      }
    });
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jEditorPane1, null);
  }

  void refreshHtmlPage()
  {
    try
    {
      // Lazy creation is guarded by a lock on the class object, which classForName loads once and
      // caches in cachedCEHtmlPageClass.
      if (NULL_URL == null)
        synchronized (cachedCEHtmlPageClass == null
          ? cachedCEHtmlPageClass = classForName(
            "dorlavik.celleditor.CEHtmlPage")
          : cachedCEHtmlPageClass)
        {
          NULL_URL = new URL("file://");
        }
      // JEditorPane.setPage does not reload when the new URL equals the document's stream
      // description, so resetting it to NULL_URL makes every refresh read the file again.
      jEditorPane1.getDocument().putProperty(Document.StreamDescriptionProperty,
        NULL_URL);
      jEditorPane1.setPage(((HtmlPage)value).getFile().toURL());
    }
    catch (Exception ex)
    {
      // Any load failure leaves an empty pane instead of propagating.
      jEditorPane1.setText("");
    }
    jEditorPane1.setCaretPosition(0);
    Document doc = jEditorPane1.getDocument();
    // Guarantees the document has a title property, empty when the page supplied none.
    if (doc.getProperty("title") == null)
      doc.putProperty("title", "");
  }

  void jButtonBrowse_actionPerformed(ActionEvent e)
  {
    Shell.open( ((HtmlPage)value).getFile().toString() );
  }

  /**
   * Printable that lays the file's HTML out as one tall view and prints it in slices of the page's
   * imageable height.
   */
  class Prn
    implements Printable
  {

    View view;
    int cnt;

    Prn(File file)
    {
      String text = null;
      URL url;
      try
      {
        text = AFiles.loadFileAsString(file);
        url = file.toURL();
      }
      catch (Exception ex)
      {
        // If loading fails the URL is null, and text also stays null when the file itself could
        // not be read.
        url = null;
      }
      JComponent jComponent = new JComponent()
      {
      };
      // The file URL is stored as the "html.base" client property of a throwaway component that
      // createHTMLView receives along with the text.
      jComponent.putClientProperty("html.base", url);
      view = BasicHTML.createHTMLView(jComponent, text);
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
      throws PrinterException
    {
      int h = (int)pageFormat.getImageableHeight();
      // Page n starts n imageable heights down; with h = 700, page 2 covers y 1400 to 2100, and a
      // page whose y0 reaches the view's preferred height does not exist.
      int y0 = h * pageIndex;

      if (y0 >= view.getPreferredSpan(View.Y_AXIS))
        return Printable.NO_SUCH_PAGE;

      // The view is sized to the imageable area only on the first call, so text wraps to the paper
      // width and later pages reuse that layout.
      if (cnt++ == 0)
        view.setSize(
          (float)pageFormat.getImageableWidth(),
          (float)pageFormat.getImageableHeight());

      Shape shape = new Rectangle(
        (int)pageFormat.getImageableX(),
        (int)pageFormat.getImageableY(),
        (int)pageFormat.getImageableWidth(),
        (int)pageFormat.getImageableHeight());

      Graphics2D g2 = (Graphics2D)graphics;
      // Clips to the imageable area in page coordinates, then shifts the content up by y0 so only
      // this page's slice falls inside the clip.
      g2.clip(shape);
      g2.translate(0, -y0);
      view.paint(graphics, shape);
      return Printable.PAGE_EXISTS;
    }

  }

  /**
   * Class object used only as the lock when NULL_URL is created.
   */
  static Class cachedCEHtmlPageClass;
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class surfaces as NoClassDefFoundError carrying the original message.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
