/*
 * Displays a dorlavik.cell.Error in two tabs: the error rendered as HTML, and its raw xml source
 * in a read-only monospaced text area. setEditorValue fills both views and measures the HTML so
 * that getPreferredSize can fit the component to the message. getEditorValue returns the error
 * object itself, since nothing is edited.
 */
package dorlavik.celleditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.html.HTMLDocument;

import dorlavik.html.BasicHTML;

public class PCEError
  extends JComponent
  implements SCellEditor
{
  /**
   * Measured HTML size plus 12 pixels of padding, set only when setEditorValue gets a non-null
   * value.
   */
  Dimension htmlPreferredSize;
  public Dimension getPreferredSize()
  {
    // Falls back to 384 by 288 until a non-null error has been measured, and again whenever the
    // value is null.
    if (value != null && htmlPreferredSize != null)
      return htmlPreferredSize;
    return new Dimension(384, 288);
  }

/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  SCellEditorOwner owner;
  Object value;
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout1 = new BorderLayout();
  JEditorPane jEditorPane1 = new JEditorPane();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JTextArea jTextArea1 = new JTextArea();

  public void setEditorValue(Object value)
  {
    this.value = value;
    // A null value is stored, but the previous error stays on screen.
    if (value == null)
      return;

    String html = ( (dorlavik.cell.Error)value).toHtml();
    htmlPreferredSize = BasicHTML.toSize(html, null);
    // Padding goes on both axes; HTML measured at 300 by 100 yields 312 by 112.
    htmlPreferredSize.width += 12;
    htmlPreferredSize.height += 12;
    jEditorPane1.setText(html);
    try
    {
      HTMLDocument doc = (HTMLDocument)jEditorPane1.getDocument();
      URL url = new URL("file:///ErrorMessages/");
      doc.setBase(url);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // Both views are scrolled back to the top for each new error.
    jEditorPane1.setCaretPosition(0);
    jTextArea1.setText( ( (dorlavik.cell.Error)value).xml);
    jTextArea1.setCaretPosition(0);
  }

  public Object getEditorValue()
  {
    return value;
  }

  public void requestEditorFocus()
  {
    jEditorPane1.requestFocus();
  }

  public PCEError()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    jEditorPane1.setEditable(false);
    jEditorPane1.setText("jEditorPane1");
    jEditorPane1.setContentType("text/html");
    jTextArea1.setFont(new java.awt.Font("Monospaced", 0, 12));
    jTextArea1.setEditable(false);
    jTextArea1.setTabSize(2);
    add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(jScrollPane1, "Error");
    jTabbedPane1.add(jScrollPane2, "Source");
    jScrollPane2.getViewport().add(jTextArea1, null);
    jScrollPane1.getViewport().add(jEditorPane1, null);
  }
}
