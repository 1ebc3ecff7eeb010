/*
 * Event object carrying only its source, passed to ArgAdvancedEditorListener.closed.
 */
package dorlavik.arg;

import java.util.EventObject;

public class ArgAdvancedEditorEvent extends EventObject {
  public ArgAdvancedEditorEvent(Object source) {
    super(source);
  }
}
