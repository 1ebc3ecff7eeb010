/*
 * Swing renderer for an STable that picks a display component per cell state and a CellRenderer
 * per value type. Slow rendering is moved off the event thread. getTableCellRendererComponent
 * reuses the cell's CellRenderer while its modification matches and calls prepare1ms. When that
 * returns false, it queues the cell's Link in renderingList. A background thread drains that list,
 * builds a fresh renderer with prepare at the recorded size, stores it on the cell and schedules a
 * repaint of that cell on the event thread. renderingList is shared between the two threads and
 * guarded by its own monitor.
 */
package dorlavik.cell.renderer;

import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.ASystem;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.table.SModel;
import dorlavik.table.STable;

public class TableCellRenderer implements javax.swing.table.TableCellRenderer {
    final ASysEnv env;
    /**
     * Override maps: rowMap and colMap are keyed by Integer, and rcMap by the Long built in
     * createRCKey.
     */
    final HashMap rowMap = new HashMap();
    final HashMap colMap = new HashMap();
    final HashMap rcMap = new HashMap();

    public TableCellRenderer(final ASysEnv _env) {
        this.env = _env;
    }


    public void putRowColCellComponent(final int row, final int col, final SCellComponent cellComponent) {
        rcMap.put(createRCKey(row, col), cellComponent);
    }

    public SCellComponent getRowColCellComponent(final int row, final int col) {
        return (SCellComponent)rcMap.get(createRCKey(row, col));
    }

    public void putRowCellComponent(final int row, final SCellComponent cellComponent) {
        rowMap.put(new Integer(row), cellComponent);
    }

    public SCellComponent getRowCellComponent(final int row) {
        return (SCellComponent)rowMap.get(new Integer(row));
    }

    public void putColCellComponent(final int col, final SCellComponent cellComponent) {
        colMap.put(new Integer(col), cellComponent);
    }

    public SCellComponent getColCellComponent(final int col) {
        return (SCellComponent)colMap.get(new Integer(col));
    }

    /**
     * Packs row into the high 32 bits and col into the low bits, e.g. row 1, col 2 gives
     * 0x100000002.
     */
    static Object createRCKey(final int row, final int col) { return new Long(((long)row << 32) | col); }

    /**
     * Lookup precedence is the exact cell, then the row, then the column, then the shared default
     * component.
     */
    SCellComponent mapCellComponent(final int row, final int col) {
        SCellComponent result = (SCellComponent)rcMap.get(createRCKey(row, col));
        if(result != null) return result;
        result = (SCellComponent)rowMap.get(new Integer(row));
        if(result != null) return result;
        result = (SCellComponent)colMap.get(new Integer(col));
        if(result != null) return result;
        return CELL_COMPONENT;
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Focus and selection pick fixed components; the per-cell, row and column overrides apply
        // only to unfocused, unselected cells.
        SCellComponent scc = hasFocus? (isSelected? CELL_COMPONENT_FS: CELL_COMPONENT_F):
                             isSelected? CELL_COMPONENT_S: mapCellComponent(row, column);

        // The table and its model must be STable and SModel; other types fail the casts.
        final STable sTable = (STable)table;
        // In link-chooser mode the focused cell gets the chooser component, and the chosen cell is
        // drawn as selected.
        if(sTable.isLinkChooserMode()) {
            if(hasFocus) {
                scc = CELL_COMPONENT_C;
            } else if(sTable.linkChooserSelectedRow == row && sTable.linkChooserSelectedCol == column) {
                scc = CELL_COMPONENT_S;
            }
        }

        final Cell cell = (Cell)value;
        // An empty cell still needs a component, so the chosen one is prepared with all values
        // null.
        if(cell == null) return scc.prepare(null, null, null, null);
        try {
            CellRenderer cellRenderer = cell.cellRenderer;
            // A renderer is rebuilt when missing or stale, detected by its modification differing
            // from the cell's.
            if(cellRenderer == null || cellRenderer.modification != cell.modification) {
                cellRenderer = createCellRenderer(cell);
                assert cellRenderer != null;
            }
            // The usable area leaves a 5-pixel margin and, vertically, the title band. For
            // example, width 100 and row height 40 give w 95 and h 40 - 18 - 5 = 17. Negative
            // results are clamped to 1.
            int w = table.getColumnModel().getColumn(column).getPreferredWidth() - 5;
            int h = table.getRowHeight(row) - TITLE_HEIGHT - 5;
            if(w < 0) w = 1;
            if(h < 0) h = 1;
            final boolean isReady = cellRenderer.prepare1ms(cell, w, h);
            // The renderer is stored before queueing because the rendering thread skips cells
            // without one and reuses its w and h.
            cell.cellRenderer = cellRenderer;
            if(!isReady) {
                // The background thread is created lazily on the first cell that needs deferred
                // rendering.
                if(renderingThread == null) startRenderingThread(((SModel)table.getModel()), (STable) table);

                // Adding and notifying under the list's lock wakes a thread waiting in run with no
                // lost signal.
                synchronized(renderingList) {
                    renderingList.add(new Link(row, column));
                    renderingList.notify();
                }
            }
            return scc.prepare(cellRenderer.getText(), cellRenderer.getTitle(), cellRenderer.getToolTip(), cellRenderer.getIcon());
        } catch(Throwable ex) {
            ex.printStackTrace();
            return scc.prepare(null, ex.getMessage(), null, null);
        }
    }

    /**
     * One shared component per display state, reused for every cell rendered in that state.
     */
    static final SCellComponent CELL_COMPONENT = new CellComponent();
    static final SCellComponent CELL_COMPONENT_F = new CellComponentF();
    static final SCellComponent CELL_COMPONENT_S = new CellComponentS();
    static final SCellComponent CELL_COMPONENT_FS = new CellComponentFS();
    static final SCellComponent CELL_COMPONENT_C = new CellComponentC();

    /**
     * Pixels reserved for the title band when computing the render height.
     */
    static final int TITLE_HEIGHT = 18;

    ArrayList renderingList;
    RenderingThread renderingThread;

    /**
     * Synchronized so that only one thread is created. The caller blocks until the thread has
     * reached its waiting loop, so the first queued Link is not added before the thread exists.
     */
    synchronized void startRenderingThread(final SModel sModel, final STable sTable) {
        if(renderingThread == null) {
            renderingList = new ArrayList();
            renderingThread = new RenderingThread();
            renderingThread.sModel = sModel;
            renderingThread.sTable = sTable;
            renderingThread.setPriority(Thread.MIN_PRIORITY);
            renderingThread.start();
            // Checking isReady and waiting under the thread's monitor, which the thread also holds
            // when setting isReady, avoids missing its notify.
            synchronized(renderingThread) {
             if(!renderingThread.isReady) try {
                renderingThread.wait();
             } catch(Throwable ex) {
                 // If the wait fails, the field is cleared so a later call tries to start the
                 // thread again.
                 renderingThread = null;
             }
            }
        }
    }


    /**
     * Chooses a renderer from the ASysType code of the value. Codes 1-6 map to PCRNumber, 7 to
     * PCRBoolean, 8 to string dispatch, 9 to ASysObj dispatch and 10-15 to PCRNumbers. Classes are
     * looked up by name and cached in the static fields below.
     */
    static CellRenderer createCellRenderer(final Cell cell) {
        final int type = ASysType.fromObject(cell.value);
        try {
         switch(type) {
             case 1:
             case 2:
             case 3:
             case 4:
             case 5:
             case 6:
                 return (CellRenderer)(pcrNumberClass == null? (pcrNumberClass = classForName("dorlavik.cell.renderer.PCRNumber")): pcrNumberClass).newInstance();
             case 7:
                 return (CellRenderer)(pcrBooleanClass == null? (pcrBooleanClass = classForName("dorlavik.cell.renderer.PCRBoolean")): pcrBooleanClass).newInstance();
             case 8:
                 return fromString((String)cell.value);
             case 9:
                 return fromASysObj((ASysObj)cell.value);
             case 10:
             case 11:
             case 12:
             case 13:
             case 14:
             case 15:
                 return (CellRenderer)(pcrNumbersClass == null? (pcrNumbersClass = classForName("dorlavik.cell.renderer.PCRNumbers")): pcrNumbersClass).newInstance();
             default:
             {
                 // Values that match no listed code get PCRError if they are dorlavik.cell.Error, and
                 // PCRObject otherwise.
                 if(cell.value instanceof dorlavik.cell.Error) {
                     return (CellRenderer)(pcrErrorClass == null? (pcrErrorClass = classForName("dorlavik.cell.renderer.PCRError")): pcrErrorClass).newInstance();
                 }
                 return (CellRenderer)(pcrObjectClass == null? (pcrObjectClass = classForName("dorlavik.cell.renderer.PCRObject")): pcrObjectClass).newInstance();
             }
         }
        } catch(Throwable ex) { ex.printStackTrace(); }
        // Reached only after a failure has been printed; callers get null instead of an exception.
        return null;
    }

    static Class pcrNumberClass;
    static Class pcrBooleanClass;
    static Class pcrNumbersClass;
    static Class pcrErrorClass;
    static Class pcrObjectClass;
    static Class pcrStringClass;
    static Class pcrStringHtmlClass;

    /**
     * Loads "dorlavik.cell.renderer.CR" followed by the class name. For example, "AImage" gives
     * dorlavik.cell.renderer.CRAImage. Any failure falls back to PCRObject.
     */
    static CellRenderer fromASysObj(final ASysObj value) throws InstantiationException, IllegalAccessException {
        final String className = value.getClassName();
        try {
            return (CellRenderer)ASystem.loadClass("dorlavik.cell.renderer.CR" + className).newInstance();
        } catch(Throwable ex) {
            return (CellRenderer)(pcrObjectClass == null? (pcrObjectClass = classForName("dorlavik.cell.renderer.PCRObject")): pcrObjectClass).newInstance();
        }
    }

    /**
     * An empty string, or one not starting with '<', gets PCRString, and "<html" gets
     * PCRStringHtml. "<?xml " loads "XCR" plus the XML type, e.g. a type "Svg" loads XCRSvg. If
     * loading fails, it falls through to PCRString.
     */
    static CellRenderer fromString(final String value) throws InstantiationException, IllegalAccessException {
        if(value.length() == 0) return (CellRenderer)(pcrStringClass == null? (pcrStringClass = classForName("dorlavik.cell.renderer.PCRString")): pcrStringClass).newInstance();
        if(value.charAt(0) != '<') return (CellRenderer)(pcrStringClass == null? (pcrStringClass = classForName("dorlavik.cell.renderer.PCRString")): pcrStringClass).newInstance();
        if(value.startsWith("<html")) return (CellRenderer)(pcrStringHtmlClass == null? (pcrStringHtmlClass = classForName("dorlavik.cell.renderer.PCRStringHtml")): pcrStringHtmlClass).newInstance();
        if(value.startsWith("<?xml ")) {
            final String xmlType = Cell.getXmlType(value);
            try {
                return (CellRenderer)ASystem.loadClass("dorlavik.cell.renderer.XCR" + xmlType).newInstance();
            }catch(Throwable ex)
            {
            }
        }
        return (CellRenderer)(pcrStringClass == null? (pcrStringClass = classForName("dorlavik.cell.renderer.PCRString")): pcrStringClass).newInstance();
    }

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
         return Class.forName(className);
        } catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage()); }
    }


    /**
     * Inner thread that shares the outer renderingList and env with the Swing side.
     */
    class RenderingThread extends Thread {
        /**
         * Handshake flag read by startRenderingThread; set once, on the first pass through run.
         */
        boolean isReady;
        SModel sModel;
        STable sTable;

        /**
         * Drains the queue until it is empty or the thread is interrupted. Each Link is removed
         * under the lock, but the slow rendering runs outside it so the event thread can keep
         * queueing.
         */
        void rendering() throws InterruptedException {
            for(;;) {
                ASystem.waitIfSuspended();
                final Link link;
                synchronized(renderingList) {
                    if(renderingList.size() == 0) break;
                    link = (Link)renderingList.get(0);
                    renderingList.remove(0);
                }
                Cell cell = sModel.getCell(link);
                if(cell != null) {
                    final CellRenderer cellRendererOld = cell.cellRenderer;
                    // Cells whose renderer was cleared are skipped. Otherwise a new renderer is
                    // prepared at the size the old one recorded in prepare1ms, then swapped in.
                    if(cellRendererOld != null) {
                        final CellRenderer cellRenderer = createCellRenderer(cell);
                        cellRenderer.prepare(cell, cellRendererOld.w, cellRendererOld.h);
                        cell.cellRenderer = cellRenderer;

                        // Row and column are taken now, and the repaint is posted to the event
                        // thread because Swing components must be touched there.
                        final Link.Link2D link2D = link.get2D();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                final Rectangle r = sTable.getCellRect(link2D.row, link2D.col, true);
                                sTable.repaint(r);
                            }
                        });
                    }
                }

                if(isInterrupted()) break;
            }
            System.out.println();
        }

        public void run() {
            // Gives this thread the same environment as the renderer's creator.
            ASystem.setEnv(env);
            boolean doWait = true;
            for(;;) {
                try {
                 // Readiness is signalled while holding renderingList, so a Link queued by the
                 // starter is either seen by the size check or wakes the wait.
                 if(doWait) synchronized(renderingList) {
                     if(!isReady) synchronized(RenderingThread.this) {
                         isReady = true;
                         RenderingThread.this.notify();
                     }
                     if(renderingList.size() == 0) renderingList.wait();
                 }
                 ASystem.registerSuspendable(this);
                 try {
                  rendering();
                 } finally {
                     ASystem.unregisterSuspendable(this);
                 }
                 doWait = true;
                } catch(InterruptedException ex) {
                   break;
                } catch(Throwable ex) {
                   ex.printStackTrace();
                   // After an unexpected error the next pass skips the wait and drains any
                   // remaining Links at once.
                   doWait = false;
                }
                // An interrupt ends the thread, either via InterruptedException or through this
                // check.
                if(isInterrupted()) break;
            }

        }
    }
}
