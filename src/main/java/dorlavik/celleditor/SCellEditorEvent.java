/*
 * Event that carries an editor value along with its source; the value cannot change after
 * construction.
 */
package dorlavik.celleditor;

import java.util.EventObject;

public class SCellEditorEvent extends EventObject {
  public final Object value;

  public SCellEditorEvent( Object source, Object value  ) {
    super(source);
    this.value = value;
  }
}
