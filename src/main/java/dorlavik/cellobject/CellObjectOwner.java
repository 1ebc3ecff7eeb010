package dorlavik.cellobject;

/**
 * Interface to implement for the cell editors.
 *
 * <p>A cell may register a CellObjectListener that wants to be notified
 * when this owner sends its events.
 */
public interface CellObjectOwner
{
    public void addCellObjectListener(CellObjectListener l);
    public void removeCellObjectListener(CellObjectListener l);
    /**
     * COAImage calls this once for every document edit, before the edit is copied into its value.
     */
    public void fireValueChanged(CellObjectEvent e);
    public void fireValueApply(CellObjectEvent e);
}
