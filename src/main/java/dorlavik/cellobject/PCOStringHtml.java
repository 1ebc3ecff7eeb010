package dorlavik.cellobject;

/**
 * Default viewer for HTML strings values.
 *
 * This cell editor has to be extended by various specialized viewer/editor.
 */
public class PCOStringHtml extends javax.swing.JComponent implements CellObject
{
    CellObjectOwner owner;
    Object value;

    public void setCellObjectOwner(CellObjectOwner owner) {
        this.owner = owner;
    }
    public void setCellObjectValue(Object value) {
        // Stores the HTML string as given. It is returned unchanged and no change events are
        // fired.
        this.value = value;
    }
    public Object getCellObjectValue() {
        return value;
    }
}
