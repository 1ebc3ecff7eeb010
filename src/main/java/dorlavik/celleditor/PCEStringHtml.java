/*
 * Shows an HTML string rendered in an editor pane, read-only by default, with a toolbar check box
 * that makes it editable and a print handler. The first non-null value runs jbInit, registers the
 * print listener with the owner and adds the owner's toolbar. A null value unregisters that
 * listener and leaves the pane unchanged. getEditorValue returns the pane's current text, which
 * JEditorPane regenerates from its document, so its form can differ from the string passed in.
 * getPreferredSize and printing use the stored string, not the edited text.
 */
package dorlavik.celleditor;

import tornetro.swing.ASwingUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import java.util.ResourceBundle;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.View;

import dorlavik.html.BasicHTML;

public class PCEStringHtml
  extends JComponent
  implements SCellEditor
{
  ResourceBundle resPCEStringHtml = ResourceBundle.getBundle(
    "dorlavik.celleditor.ResPCEStringHtml");

  public Dimension getPreferredSize()
  {
    if (value == null)
      return new Dimension(384, 288);
    // The size is the measured HTML plus 12 pixels each way, so 200 by 50 becomes 212 by 62; value
    // must be a String.
    Dimension result = BasicHTML.toSize( (String)value, null);
    result.width += 12;
    result.height += 12;
    return result;
  }

/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  SCellEditorOwner owner;
  boolean isFirstTime = true;
  Object value;
  /**
   * Kept so the same listener instance can be removed when the value is set to null.
   */
  ActionListener printActionListener;

  public void setEditorValue(Object value)
  {
    this.value = value;
    if (this.value == null)
    {
      owner.removeSystemActionListener("print", printActionListener);
      return;
    }
    // One-time setup waits for the first real value, because the toolbar and the print listener
    // need the owner.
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
              // Prints the stored value, which Prn lays out apart from the pane, so unsaved edits
              // in the pane are not printed.
              printerJob.setPrintable(
                new Prn(PCEStringHtml.this.value.toString()));
              try
              {
                printerJob.print(attrSet);
                // The owner learns the outcome: "print" after a finished job, "print-cancel" if
                // printing throws or the dialog is dismissed.
                owner.fireActionPerformed(
                  new SCellEditorEvent(PCEStringHtml.this,
                    "print"));
              }
              catch (PrinterException ex)
              {
                ex.printStackTrace();
                owner.fireActionPerformed(
                  new SCellEditorEvent(PCEStringHtml.this,
                    "print-cancel"));
              }
            }
            else
            {
              owner.fireActionPerformed(new SCellEditorEvent(PCEStringHtml.this,
                "print-cancel"));
            }
          }
        });

        JToolBar ownerToolBar = owner.newEditorToolBar();
        ownerToolBar.add(jCheckBoxEditable);
        add(ownerToolBar, BorderLayout.NORTH);

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    jEditorPane1.setText( (String)value);
    jEditorPane1.setCaretPosition(0);
  }

  public Object getEditorValue()
  {
    return jEditorPane1.getText();
  }

  public void requestEditorFocus()
  {
    jEditorPane1.requestFocus();
  }

  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JEditorPane jEditorPane1 = new JEditorPane();
  JCheckBox jCheckBoxEditable = new JCheckBox();

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    jEditorPane1.setEditable(false);
    jEditorPane1.setContentType("text/html");
    jCheckBoxEditable.setHorizontalAlignment(SwingConstants.CENTER);
    jCheckBoxEditable.setText(resPCEStringHtml.getString("jCheckBoxEditable_text"));
    jCheckBoxEditable.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxEditable_actionPerformed(e);
      }
    });
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jEditorPane1, null);
  }

  void jCheckBoxEditable_actionPerformed(ActionEvent e)
  {
    // The pane's own text is set back into it, rebuilding the document from the current content,
    // and the caret returns to the top.
    jEditorPane1.setEditable(jCheckBoxEditable.isSelected());
    jEditorPane1.setText(jEditorPane1.getText());
    jEditorPane1.setCaretPosition(0);
  }

  /**
   * Printable that lays the HTML out as one tall view and prints it in slices of the page's
   * imageable height.
   */
  class Prn
    implements Printable
  {

    View view;
    int cnt;

    Prn(String text)
    {
      view = BasicHTML.createHTMLView(new JComponent()
        {}, text);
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
      // this page's slice shows inside the clip.
      g2.clip(shape);
      g2.translate(0, -y0);
      view.paint(graphics, shape);
      return Printable.PAGE_EXISTS;
    }

  }

}
