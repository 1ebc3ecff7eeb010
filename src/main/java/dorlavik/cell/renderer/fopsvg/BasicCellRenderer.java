/*
 * Drives a cell's preview in two stages. prepare1ms refreshes the title and tooltip cheaply and
 * reports whether the cell's modification and size are unchanged. prepare does the costly work
 * through an IRenderer from the subclass: RenderContent reads the cell value, then RenderForm
 * draws it at the current size. A failure in either stage swaps in the error icon, and subclasses
 * supply the renderer, the strings and the icons.
 */
package dorlavik.cell.renderer.fopsvg;

import tornetro.ASysException;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;
import dorlavik.cell.renderer.CellRenderer;

public abstract class BasicCellRenderer extends CellRenderer {
    private static final ImageIcon ERROR_ICON = new ImageIcon(
            BasicCellRenderer.class.getResource("resources/error_icon.png"));

    /**
     * Set by markBroken and never cleared in this class, so once it is set prepare1ms keeps
     * choosing the error tooltip.
     */
    private boolean isBroken = false;

    protected IRenderer renderer = null;
    protected Object value = null;

    protected abstract String GetString(String key);

    protected abstract URL getIconUrl();

    protected abstract Icon getDefaultIcon();

    protected BasicCellRenderer() {
    }

    protected abstract IRenderer CreateRenderer();

    public synchronized boolean prepare1ms(Cell cell, int width, int height) {
        assert cell != null;
        title = cell.getTitle();
        // Picks the quick tooltip until prepare has made a renderer, and after that fills the full
        // pattern with the renderer's own tooltip data.
        toolTip = CellRenderer.formatToolTip(cell, getIconUrl(), title,
                isBroken ? GetString("error_tooltip") :
                renderer == null ? GetString("quick_tooltip") :
                MessageFormat.format(GetString("full_tooltip"), renderer.GetTooltipData()));

        // True means nothing changed since the last call, so the current icon stands. False stores
        // the new state and shows the default icon until prepare runs.
        if (modification == cell.modification && w == width && h == height)
            return true;
        modification = cell.modification;
        w = width;
        h = height;
        if (icon == null)
            icon = getDefaultIcon();
        return false;
    }

    public boolean prepare(Cell cell, int width, int height) {
        modification = cell.modification;
        w = width;
        h = height;


        BasicCellRenderer old = (BasicCellRenderer)cell.cellRenderer;
        // The cell's previous renderer holds the parsed content. It is parsed again only if that
        // renderer's modification differs or it never built a renderer; otherwise its content is
        // reused and only redrawn.
        if (old.modification != modification || old.renderer == null) {
            renderer = old.renderer == null ? CreateRenderer() : old.renderer.Reuse(this, true);
            // Exposes the cell value to RenderContent for this call only, and the finally clears
            // it even when rendering fails.
            value = cell.value;
            try {
                renderer.RenderContent();
            } catch (ASysException x) {
                markBroken();
                return false;
            } finally {
                value = null;
            }
        } else
            renderer = old.renderer.Reuse(this, false);

        try {
            icon = new ImageIcon(renderer.RenderForm());
            return true;
        } catch (ASysException x) {
            markBroken();
            return false;
        }
    }

    private void markBroken() {
        icon = ERROR_ICON;
        isBroken = true;
    }

    public interface IRenderer {
        void RenderContent();
        Image RenderForm();
        IRenderer Reuse(BasicCellRenderer cr, boolean needClean);
        Object[] GetTooltipData();
    }

    /**
     * Formats a resource pattern with width and height as arguments 0 and 1 and the extras from 2
     * on. For example, w=120, h=80 and extras {"A"} give args [120, 80, "A"]. Null extras count as
     * none.
     */
    protected String LoadSimpleDocument(String key, Object[] extras) {
        if (extras == null) extras = new Object[0];
        final Object[] args = new Object[2 + extras.length];
        args[0] = new Integer(w);
        args[1] = new Integer(h);
        System.arraycopy(extras, 0, args, 2, extras.length);
        return MessageFormat.format(GetString(key), args);
    }
}
