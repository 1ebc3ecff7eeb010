package dorlavik.cellobject;

/**
 * Default cell editor for objects.
 *
 * This cell editor has to be extended by various specialized viewer/editor
 * like text editor.
 */
public class PCONone extends javax.swing.JComponent implements CellObject
{
    CellObjectOwner owner;
    Object value;

    public void setCellObjectOwner(CellObjectOwner owner) {
        this.owner = owner;
    }
    /**
     * Stores the value as given and shows nothing. The value is returned unchanged and no events
     * are ever fired.
     */
    public void setCellObjectValue(Object value) {
        this.value = value;
    }
    public Object getCellObjectValue() {
        return value;
    }
}
