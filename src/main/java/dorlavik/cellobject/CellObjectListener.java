package dorlavik.cellobject;

/**
 * Listener for events produced by the cell editors.
 */
public interface CellObjectListener extends java.util.EventListener
{
    /**
     * The value of the cell editor was changed.
     *
     * @param e the event object.
     */
    public void valueChanged(CellObjectEvent e);

    /**
     * Pressed apply button. The owner should use the passed value;
     * The cell editor itself is no foxused.
     *
     * @param e the cell editor event.
     */
    public void valueApply(CellObjectEvent e);
}
