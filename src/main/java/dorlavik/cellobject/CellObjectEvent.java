package dorlavik.cellobject;

/**
 * Event object to publish when cell editor value was changed.
 */
public class CellObjectEvent extends java.util.EventObject
{
    public final Object value;

    /**
     * The value is null here; only the source identifies the editor that changed.
     */
    public CellObjectEvent(Object source) {
        super(source);
        this.value = null;
    }
    public CellObjectEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }
}
