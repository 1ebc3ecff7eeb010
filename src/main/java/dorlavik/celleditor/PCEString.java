/*
 * Edits a String cell in a monospaced text area, with a toolbar check box that turns line wrapping
 * on and off. The first non-null setEditorValue asks the owner for a toolbar and places the check
 * box on it, so setEditorOwner must come before any value. getEditorValue returns the area's
 * current text, not the stored value, so the owner receives the user's edits.
 */
package dorlavik.celleditor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PCEString
  extends JComponent
  implements SCellEditor
{
  ResourceBundle resPCEString = ResourceBundle.getBundle(
    "dorlavik.celleditor.ResPCEString");

/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  SCellEditorOwner owner;
  Object value;
  boolean isFirstTime = true;

  public void setEditorValue(Object value)
  {
    // Null is ignored entirely: the previous text and value stay.
    if (value == null)
      return;
    // The toolbar is built once, on the first real value, because it needs the owner.
    if (isFirstTime)
    {
      isFirstTime = false;
      JToolBar ownerToolBar = owner.newEditorToolBar();
      ownerToolBar.add(jCheckBoxWordWrap);
      add(ownerToolBar, BorderLayout.NORTH);
    }
    this.value = value;
    if (this.value != null)
    {
      // The value must be a String or the cast throws; resetting the caret shows the start of the
      // text.
      jTextArea1.setText( (String)this.value);
      jTextArea1.setCaretPosition(0);
    }
    else
      jTextArea1.setText("");
  }

  public Object getEditorValue()
  {
    return jTextArea1.getText();
  }

  public void requestEditorFocus()
  {
    jTextArea1.requestFocus();
  }

  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea jTextArea1 = new JTextArea();
  JCheckBox jCheckBoxWordWrap = new JCheckBox();
  BorderLayout borderLayout1 = new BorderLayout();

  public PCEString()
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
    jTextArea1.setFont(new java.awt.Font("Monospaced", 0, 12));
    jTextArea1.setTabSize(2);
    // Word-boundary wrapping only takes effect once the check box turns line wrap on.
    jTextArea1.setWrapStyleWord(true);
    jCheckBoxWordWrap.setHorizontalAlignment(SwingConstants.CENTER);
    jCheckBoxWordWrap.setText(resPCEString.getString("jCheckBoxWordWrap_text"));
    jCheckBoxWordWrap.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxWordWrap_actionPerformed(e);
      }
    });
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTextArea1, null);
  }

  void jCheckBoxWordWrap_actionPerformed(ActionEvent e)
  {
    jTextArea1.setLineWrap(jCheckBoxWordWrap.isSelected());
  }
}
