/*
 * Contract for a cell editor: it is bound to an owner, given a value, read back and asked to take
 * focus.
 */
package dorlavik.celleditor;

public interface SCellEditor {
  public void           setEditorOwner( SCellEditorOwner owner );

  public void           setEditorValue( Object value );
  public Object         getEditorValue( );

  public void           requestEditorFocus( );
}
