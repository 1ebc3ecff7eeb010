/*
 * Callbacks for value changes, value applies and editor actions, each receiving an
 * SCellEditorEvent with the value.
 */
package dorlavik.celleditor;

import java.util.EventListener;

public interface SCellEditorListener extends EventListener {
  public void valueChanged( SCellEditorEvent e );
  public void valueApply( SCellEditorEvent e );
  public void actionPerformed( SCellEditorEvent e );
}
