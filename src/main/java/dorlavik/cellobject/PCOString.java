package dorlavik.cellobject;

/**
 * Default cell editor for string values.
 *
 * This cell editor has to be extended by various specialized viewer/editor
 * like text editor.
 */
public class PCOString extends javax.swing.JComponent implements CellObject
{
    CellObjectOwner owner;
    Object value;

    public void setCellObjectOwner(CellObjectOwner owner) {
        this.owner = owner;
    }
    public void setCellObjectValue(Object value) {
        // Stores the string as given. getCellObjectValue returns it unchanged and never notifies
        // the owner.
        this.value = value;
    }
    public Object getCellObjectValue() {
        return value;
    }
}
