/*
 * Callback interface with one method, closed, which receives an ArgAdvancedEditorEvent.
 */
package dorlavik.arg;

public interface ArgAdvancedEditorListener {
  public void closed(ArgAdvancedEditorEvent event);
}
