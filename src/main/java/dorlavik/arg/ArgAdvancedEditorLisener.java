package dorlavik.arg;

public interface ArgAdvancedEditorLisener {
  /**
   * Receives an ArgAdvancedEditorEvent on close.
   */
  public void closed(ArgAdvancedEditorEvent event);
}
