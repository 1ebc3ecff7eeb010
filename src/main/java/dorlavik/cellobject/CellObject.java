package dorlavik.cellobject;

/**
 * JComponent implementing this interface may be used as an cell editor/viewer.
 */
public interface CellObject
{
    /**
     * Mark this cell editor with owner. The cell editor should remember
     * who owns it to send events.
     *
     * @param owner2 the owner of the cell editor.
     */
    public void setCellObjectOwner(CellObjectOwner owner2);

    /**
     * Set the value into cell editor.
     *
     * @param value the value.
     */
    public void setCellObjectValue(Object value);

    /**
     * Take the value from the cell editor. If the value was changed
     * tell about this to the owner by owner.fireValueChanged(...);
     *
     * @return the value.
     */
    public Object getCellObjectValue();
}
