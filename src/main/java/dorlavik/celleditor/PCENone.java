/*
 * Editor that only stores and returns its value; it has no display, and focus requests do nothing.
 */
package dorlavik.celleditor;

import javax.swing.JComponent;

public class PCENone
  extends JComponent
  implements SCellEditor
{
/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  SCellEditorOwner owner;
  Object value;

  public void setEditorValue(Object value)
  {
    this.value = value;
  }

  public Object getEditorValue()
  {
    return value;
  }

  public void requestEditorFocus()
  {
  }
}
