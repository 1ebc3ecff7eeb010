package dorlavik.cell.renderer;

import java.net.URL;

import dorlavik.cell.Cell;

/**
 * A "default" table cell renderer for the majority of object cells.
 *
 *
 */
public class PCRObject extends CellRenderer {
    /**
     * The class is loaded once and cached, so the icon resource is resolved relative to this
     * class's package.
     */
    public static final URL CR_ICON_URL = (PCRObject.pcrObjectClass == null ? (PCRObject.pcrObjectClass = classForName("dorlavik.cell.renderer.PCRObject")) : PCRObject.pcrObjectClass).getResource("PCRObject.png");

    public PCRObject() {
    }

    /**
     * Always returns true, so no background rendering pass is ever queued. The tooltip names the
     * value's runtime class, or "null" for a null value.
     */
    public boolean prepare1ms(final Cell cell, final int w, final int h) {
        assert cell != null;
        modification = cell.modification;
        text = cell.value == null? null: cell.value.toString();
        title = cell.getTitle();
        toolTip = CellRenderer.formatToolTip(cell, CR_ICON_URL, title, cell.value == null? "null": cell.value.getClass().getName());
        return true;
    }

    static Class pcrObjectClass;

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
         return Class.forName(className);
        } catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage()); }
    }
}
