/*
 * Holds a sheet of cells keyed by link string and serves them to a Swing JTable, whose size is a
 * row and column count kept apart from the cells. putCell keeps cellMap and the per-row column
 * index in step and notifies the table. The maps of where function results land are rebuilt lazily
 * once invalidateResInfo marks them stale. exec runs every cell's function in key order, one run
 * at a time across threads, and tells exec listeners when a run starts and ends. loadCells reads
 * .cells.xml from the /local/folder directory through CellsLoader, and saveCells writes it back
 * with large or unusual values in companion .cells$ files.
 */
package dorlavik.table;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.swing.AJOptionPane;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

import dorlavik.cell.Cell;
import dorlavik.cell.CellMap;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.frame.SConf;

public class SModel extends AbstractTableModel implements CellMap {
    public static final int debugLevel = 0;

    /**
     * false makes exec do nothing and stops a running exec loop before its next cell.
     */
    public boolean enabled = true;
    public String version;   // cells version!!! - not table version

    /**
     * cellRowMap is kept only by putCell and lets getCells find a row's last used column. The two
     * result maps and resInfoValid are filled only by rebuildResInfoMaps, which getResInfo runs
     * whenever resInfoValid is false.
     */
    protected HashMap cellMap = new HashMap();
    // link string -> Cell
    protected HashMap cellRowMap = new HashMap();
    // row Integer -> TreeSet of column Integer
    protected HashMap resInfoMap = new HashMap();
    // single link string -> CellMap.ResInfo
    protected HashMap resInfoRowMap = new HashMap();
    // row Integer -> CellMap.ResInfo
    protected boolean resInfoValid;

    /**
     * Holds the default locale as language, language_country and language_country_variant, each a
     * prefix of the next; CellsLoader.loadTitle matches locale names against them. With an empty
     * variant the last entry ends in an underscore.
     */
    protected static final String[] LOCALE = new String[3];
      static {
            java.util.Locale locale = java.util.Locale.getDefault();
            String ll = locale.getLanguage();
            String lc = locale.getCountry();
            String lv = locale.getVariant();
            LOCALE[0] = ll;
            LOCALE[1] = ll + "_" + lc;
            LOCALE[2] = ll + "_" + lc + "_" + lv;
      }

    public Cell getCell(Link link) {
        if (link == null)
            return null;
        assert link.isSingle() : link;
        // Looks up by the single link's text; an absent cell gives null.
        return (Cell)cellMap.get(link.single());
    }

    private static Cell[] CELLS_EMPTY = new Cell[0];    
    
    /**
     * A single link gives a one-element array that may hold null. An open-right range gives that
     * row's cells from its column up to the row's last used column, with null wherever no cell is
     * stored. For row 3 with used columns 1, 4 and 7 and a range from column 2, the length is 7 -
     * 2 + 1 = 6, and the entries for columns 2, 3, 5 and 6 are null. A start right of the last
     * column gives an empty array.
     */
    public Cell[] getCells(Link link) {
        if (link == null)
            return CELLS_EMPTY;
        assert link.isSingle() || link.isRangeOpenRight() : link;
        if (link.isSingle()) {
            return new Cell[] {(Cell)cellMap.get(link.single())};
        } else
        if (link.isRangeOpenRight()) {
            Link.Link2D ofs = link.get2D();
            Integer row = new Integer(ofs.row);
            TreeSet set = (TreeSet)cellRowMap.get(row);
            if (set == null)
                return CELLS_EMPTY;
            if (set.size() == 0)
                return CELLS_EMPTY;
            Integer lastCol = (Integer)set.last();
            if (lastCol == null)
                return CELLS_EMPTY;
            int resultLength = lastCol.intValue() - ofs.col + 1;
            if (resultLength < 1)
                return CELLS_EMPTY;
            Cell[] result = new Cell[resultLength];
            for (int i = 0; i < result.length; i++)
                result[i] = (Cell)cellMap.get(
                    new Link(ofs.row, ofs.col + i).toString());
            return result;
        } else
        throw new InternalError("Invalid link [" + link + "]");
    }

    /**
     * A null cell removes the link from both maps; otherwise the cell is stored and its column
     * added to the row's sorted set, created on first use. Removal can leave an empty set, which
     * getCells treats as no cells. Either way the table is told the cell changed, and the result
     * maps are left as they are.
     */
    public void putCell(Link link, Cell cell) {
        if (link == null)
            return;
        assert link.isSingle() : link;
        Link.Link2D link2D = link.get2D();
        Integer row = new Integer(link2D.row);
        if (cell == null) {
            cellMap.remove(link.single());
            TreeSet set = (TreeSet)cellRowMap.get(row);
            if (set != null)
                set.remove(new Integer(link2D.col));
        } else {
            cellMap.put(link.single(), cell);
            TreeSet set = (TreeSet)cellRowMap.get(row);
            if (set == null) {
                set = new TreeSet();
                set.add(new Integer(link2D.col));
                cellRowMap.put(row, set);
            } else
                set.add(new Integer(link2D.col));
        }
        fireCellUpdated(link);
    }

    public Iterator getLinkValueIterator() {
        // Iterates the live key set, so adding or removing cells while iterating makes HashMap's
        // iterator fail.
        return cellMap.keySet().iterator();
    }

    public synchronized void invalidateResInfo() {
        resInfoValid = false;
    }

    /**
     * Answers from the maps as they stand, without rebuilding. A single link is covered by its own
     * result entry, or by a row result whose function sits at or left of its column; an open-right
     * range only by a row result for its row. rebuildResInfoMaps uses it in an assert to catch
     * overlapping results while the maps are still filling.
     */
    public boolean isResInfoContains(Link link) {
        Link.Link2D link2D = link.get2D();
        Integer row = new Integer(link2D.row);
        if (link.isSingle()) {
            if (resInfoMap.containsKey(link.single()))
                return true;
            ResInfo resInfo = (ResInfo)resInfoRowMap.get(row);
            if (resInfo == null)
                return false;
            return link2D.col >= resInfo.procLink.get2D().col;
        } else
        if (link.isRangeOpenRight()) {
            return resInfoRowMap.containsKey(row);
        } else
        throw new InternalError("Invalid link [" + link + "]");
    }
    
    /**
     * Walks every cell with a function and records each of its results under the result's target,
     * keeping the function's link and the result name. Single targets are keyed by link text and
     * open-right ranges by row. A later result on the same target or row replaces the earlier one,
     * which the assert reports when assertions are on.
     */
    protected void rebuildResInfoMaps() {
        resInfoMap.clear();
        resInfoRowMap.clear();
        Iterator ie = cellMap.entrySet().iterator();
        while (ie.hasNext()) {
            Map.Entry e = (Map.Entry)ie.next();
            String link = (String)e.getKey();
            assert new Link(link).isSingle() : link;
            Cell cell = (Cell)e.getValue();
            if (cell == null)
                continue;
            if (cell.proc == null)
                continue;
            Iterator i = cell.proc.resList.iterator();
            while (i.hasNext()) {
                Proc.Res res = (Proc.Res)i.next();
                ResInfo resInfo = new ResInfo();
                resInfo.resultName = res.name;
                resInfo.procLink = new Link(link);
                assert !isResInfoContains(res.link) : link + ' ' + res.link;
                if (res.link.isSingle()) {
                    resInfoMap.put(res.link.single(), resInfo);
                } else
                if (res.link.isRangeOpenRight()) {
                    Integer row = new Integer(
                        res.link.get2D().row);
                    resInfoRowMap.put(row, resInfo);
                } else
                throw new InternalError("Invalid link [" + link + "]");
            }
        }

        resInfoValid = true;
    }

    /**
     * Rebuilds the result maps first if they were invalidated. For an open-right range, returns
     * the row result, then, unless the range starts at or right of that proc's column, also adds
     * single results of that row at or right of the start column.
     */
    public synchronized ArrayList getResInfo(Link link) {
        assert link.isSingle() || link.isRangeOpenRight() : link;
        if (!resInfoValid)
            rebuildResInfoMaps();
        if (link.isSingle()) {
            ArrayList result = new ArrayList(1);
            ResInfo resInfo = (ResInfo)resInfoMap.get(link.single());
            if (resInfo != null) {
                result.add(resInfo);
                return result;
            } else {
                Link.Link2D link2D = link.get2D();
                Integer row = new Integer(link2D.row);
                resInfo = (ResInfo)resInfoRowMap.get(row);
                if (resInfo == null)
                    return result;
                // A single link without its own entry is covered by a row result only at or right
                // of the function's column.
                if (link2D.col >=
                    resInfo.procLink.get2D().col)
                    result.add(resInfo);
                return result;
            }
        } else
        if (link.isRangeOpenRight()) {
            Link.Link2D link2D = link.get2D();
            Integer row = new Integer(link2D.row);
            ArrayList result = new ArrayList(1);
            ResInfo resInfo = (ResInfo)resInfoRowMap.get(row);
            if (resInfo != null) {
                result.add(resInfo);
                // A range starting at or right of the row result's function column is fully
                // covered by that one result.
                if (link2D.col >=
                    resInfo.procLink.get2D().col)
                    return result;
            }
            
            // Otherwise, results of the same row found in resInfoMap are added as well: single
            // links at or right of the range start, other keys at or left of it.
            Iterator i = resInfoMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry)i.next();
                Link resInfoLink = new Link((String)e.getKey());
                Link.Link2D resInfoLink2D = resInfoLink.get2D();
                if (resInfoLink2D.row == link2D.row)
                    if (resInfoLink.isSingle()) {
                        if (link2D.col <=
                            resInfoLink2D.col)
                            result.add(e.getValue());
                    } else {
                        if (link2D.col >= resInfoLink2D.col)
                            result.add(e.getValue());
                    }
            }
            return result;
        } else
        throw new InternalError("Invalid link [" + link + "]");
    }

    public SConf getSConf() {
        return sConf;
    }

    public void setSConf(SConf sConf) {
        this.sConf = sConf;
    }

    /**
     * Each function result covering the link, as getResInfo finds them, is removed from its
     * function's result list by name. The maps are then marked stale, so the next lookup no longer
     * sees those results.
     */
    public void removeResLinkedTo(Link link) {
        assert link.isSingle() : link;
        ArrayList list = getResInfo(link);
        int length = list.size();
        for (int i = 0; i < length; i++) {
            ResInfo resInfo = (ResInfo)list.get(i);
            Cell resCell = getCell(resInfo.procLink);
            Proc.Res res = resCell.proc.getRes(resInfo.resultName);
            resCell.proc.resList.remove(res);
        }
        invalidateResInfo();
    }

    public boolean hasCell(Link link) {
        if (link == null)
            return false;
        assert link.isSingle();
        return cellMap.keySet().contains(link.single());
    }

    public static Link getLink(JTable jTable) {
        // Uses the anchor, the point where the latest selection started, of both the row and the
        // column selection models.
        int rowAnchor = jTable.getSelectionModel().getAnchorSelectionIndex();
        int colAnchor = jTable.getColumnModel().getSelectionModel().
                getAnchorSelectionIndex();
        return new Link(rowAnchor, colAnchor);
    }
    /**
     * Builds the row-major cross product of the selected rows and columns. Rows {2, 5} and columns
     * {1, 3} give links at (2,1), (2,3), (5,1), (5,3), each stored at r * 2 + c.
     */
    public static Link[] getLinkArray(JTable jTable) {
        int[] rows = jTable.getSelectedRows();
        int[] cols = jTable.getSelectedColumns();
        Link[] result = new Link[rows.length * cols.length];
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < cols.length; c++)
                result[r * cols.length + c] = new Link(rows[r], cols[c]);
        return result;
    }

    public Cell getCell(JTable jTable) {
        return getCell(getLink(jTable));
    }

    /**
     * Pre-increments, so each call returns one more than the highest number handed out or loaded
     * so far.
     */
    public long getModificationNext() {
        return ++modificationNext;
    }

    /**
     * Table events are fired on the Swing event thread. From any other thread the caller waits in
     * invokeAndWait until listeners have run, and an exception there is printed.
     */
    public void fireCellUpdated(final Link link) {
        final Link.Link2D link2D = link.get2D();
        if (EventQueue.isDispatchThread()) {
            fireTableCellUpdated(link2D.row, link2D.col);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        fireTableCellUpdated(link2D.row, link2D.col);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Waits until no other exec is running, then claims the run and tells the listeners. An
     * interrupt while waiting gives false without claiming, so exec returns without running.
     */
    private boolean execBegin() {
        synchronized(execMonitor) {
          while (isInExec) {
            try {
              execMonitor.wait();
            } catch (InterruptedException ex) {
              ex.printStackTrace();
              return false;
            }
          }
          isInExec = true;
        }
        fireExecBegin();
        return true;
    }
    
    /**
     * Releases the run and wakes every thread waiting in execBegin before telling the listeners.
     * exec calls it in finally after a successful execBegin.
     */
    private void execEnd() {
        synchronized(execMonitor) {
          isInExec = false;
          execMonitor.notifyAll();
        }
        fireExecEnd();
    }
    
    private final transient Object execMonitor = new Object();
    private transient boolean isInExec;
    private transient Vector execListeners;
    
    /**
     * The listener list is copied on each change and the field replaced, so the fire methods can
     * walk the Vector they read without locking. A listener already present is not added twice.
     */
    public synchronized void addExecListener(ExecListener l) {
      Vector v = execListeners == null
        ? new Vector(2): (Vector)execListeners.clone();
      if (!v.contains(l)) {
        v.addElement(l);
        execListeners = v;
      }
    }
    
    /**
     * Removes an exec listener by replacing the list with a copy that lacks it.
     */
    public synchronized void removeArgListener(ExecListener l) {
      if (execListeners != null && execListeners.contains(l)) {
        Vector v = (Vector)execListeners.clone();
        v.removeElement(l);
        execListeners = v;
      }
    }
    
    private void fireExecBegin() {
      if (execListeners != null) {
        Vector listeners = execListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++)
          ((ExecListener)listeners.elementAt(i)).execBegin(this);
      }
    }
    
    private void fireExecEnd() {
      if (execListeners != null) {
        Vector listeners = execListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++)
          ((ExecListener)listeners.elementAt(i)).execEnd(this);
      }
    }

    /**
     * Only "2.0-std" passes. Any other version, null included, shows an error dialog on the event
     * thread and returns false without waiting for the dialog: the dialog is shown at once when
     * already on that thread, and queued otherwise.
     */
    public boolean testVersion() {
        if ("2.0-std".equals(version))
            return true;
        Runnable action = new Runnable() {
            public void run() {
                AJOptionPane.showMessageDialog(
                    null,  "Invalid Table Version", //  message 
                    "ZENNOVIO",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        };
        if (EventQueue.isDispatchThread())
            action.run();
        else
            EventQueue.invokeLater(action);
        return false;
    }
    
    /**
     * Returns 0 when the version check fails or execBegin is interrupted, otherwise
     * modificationNext. Each cell function runs once, in the string order of the link keys, over
     * an entry array taken before the loop, so cells added during the run are not visited. Any
     * Throwable is printed, and execEnd runs in every case.
     */
    public long exec(ASysEnv sys) {
        if (!testVersion())
            return 0L;
        if (!execBegin())
            return 0L;
        try {
        
            if (enabled) {
                String localFolder = sys.getEnvString("/local/folder");
                double t1 = ATools.timesecDouble();
                Map.Entry[] entrys
                    = (Map.Entry[])cellMap.entrySet().toArray(
                        new Map.Entry[0]);
                Arrays.sort(entrys, cellMapEntryComparator);
                for (int i = 0; i < entrys.length && enabled; i++) {
                    Map.Entry e = entrys[i];
                    Cell cell = (Cell)e.getValue();
                    if (cell == null)
                        continue;
                    if (cell.proc == null)
                        continue;
                    Link link = new Link((String)e.getKey());
                    cell.proc.exec(sys, link, this, cell);
                }
                ATools.sheduleGc(4000L);
                double t2 = ATools.timesecDouble();
                ATools.setSystemStatus(localFolder, "Finished");
                String s1 = ATools.getStatus(localFolder);
                s1 = (s1.length() == 0 || s1.endsWith("\uFFFF"))
                    ? "C" : s1 + " - c";
                ATools.setStatus(localFolder,
                    s1 + "alculations performed in "
                        + ATools.toS(t2 - t1, 5) + " s\uFFFF");
            }
            
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            execEnd();
        }
        return modificationNext;
    }
    
    /**
     * Marks the link's function as forced and then runs the whole sheet through exec(env), not
     * only this cell. A disabled model, a missing cell or a cell without a function gives 0.
     */
    public long exec(ASysEnv env, Link link) {
        if (!enabled)
            return 0L;
        Cell cell = getCell(link);
        if (cell == null)
            return 0L;
        if (cell.proc == null)
            return 0L;
        cell.proc.isExecForced = true;
        exec(env);
        if (cell.proc.isExecForced) {
        }
        return modificationNext;
    }
    
    /**
     * The row and column counts shown by the table start at 15 and do not follow which cells
     * exist; CellsLoader sets them from the root's max attribute.
     */
    private int minRowCount = 15;

    public void setRowCount(int value) {
        setRowColCount(value, minColCount);
    }

    public int getRowCount()
    {
        return minRowCount;
    }
    
    private int minColCount = 15;
    public int getColumnCount() {
        return minColCount;
    }

    public void setColumnCount(int value) {
        setRowColCount(minRowCount, value);
    }
    
    /**
     * Fires a structure change only when the size actually changes.
     */
    public void setRowColCount(int row, int col) {
        if (minRowCount == row && minColCount == col)
            return;
        minRowCount = row;
        minColCount = col;
        fireTableStructureChanged();
    }
    
    /**
     * Takes the largest row and the largest column over all keys separately, so the result can
     * name an empty position; an empty map gives (0, 0). saveCells visits every position up to it.
     */
    public Link.Link2D getMaxLink2D() {
        int row = 0, col = 0;
        Iterator i = cellMap.keySet().iterator();
        while (i.hasNext()) {
            Link.Link2D link2D = new Link((String)i.next()).get2D();
            if (row < link2D.row)
                row = link2D.row;
            if (col < link2D.col)
                col = link2D.col;
        }
        return new Link.Link2D(row, col);
    }
    
    /**
     * The table receives Cell objects or null, and no cell can be edited in place.
     */
    public Object getValueAt(int row, int column) {
        return getCell(new Link(row, column));
    } 
    
    public boolean isCellEditable (int rowIndex, int columnIndex)
    {
        return false;
    }
    
    /**
     * Raised by CellsLoader while reading and by getModificationNext; exec returns it.
     */
    long modificationNext;
    SConf sConf; // may be null
    
    public final Objects objects = new Objects();
    
    /**
     * Keeps a snapshot, taken by protect, of the ASysObj values in the cells, together with a
     * state string of every cell. Callers can later unlink or dispose those objects and check
     * whether the cells changed since the snapshot. protectedObjects is null until protect runs,
     * so unlink and dispose need protect called first.
     */
    public final class Objects {
        private Objects() {}
        private String state = "";
        
        public String toString() {
            return state;
        }
        
        /**
         * Replaces the earlier snapshot rather than adding to it. An object held in several cells
         * is kept once, since a set is used.
         */
        public void protect() {
            Set newProtectedObjects = new HashSet();
            Map.Entry[] entrys = getEntrys();
            for (int i = 0; i < entrys.length; i++){
                Map.Entry e = entrys[i];
                Cell cell = (Cell)e.getValue();
                if (cell != null && cell.value instanceof ASysObj)
                    newProtectedObjects.add(cell.value);
            }
            protectedObjects = newProtectedObjects;
            String newState = evalState(entrys);
            state = newState;
        }

        /**
         * Acts on the objects of the last protect, not on the cells' current values.
         */
        public void unlink() {
            Iterator i = protectedObjects.iterator();
            while (i.hasNext()) {
                ASysObj o = (ASysObj)i.next();
                o.unlinkFromResourceLocator();
            }
        }
        
        public void dispose() {
            Iterator i = protectedObjects.iterator();
            while (i.hasNext()) {
                ASysObj o = (ASysObj)i.next();
                o.dispose();
            }
            // Emptying the set makes a second dispose do nothing.
            protectedObjects.clear();
        }
        
        /**
         * Before any protect the stored state is empty and never matches, since evalState always
         * starts with "state:".
         */
        public boolean equalsProtectedState() {
            return evalState(getEntrys()).equals(state);
        }
        
        /**
         * Writes one line per entry in key order: the key, a colon and the modification. A cell
         * with a function adds a space, the function name, and '*' if the function is marked
         * updated or a space if not. So a cell with modification 7 and an updated function named
         * sum adds "\nkey:7 sum*".
         */
        private String evalState(Map.Entry[] entrys) {
            StringBuffer result = new StringBuffer("state:");
            for (int i = 0; i < entrys.length; i++){
                Map.Entry e = entrys[i];
                result.append('\n').append(e.getKey()).append(':');
                Cell cell = (Cell)e.getValue();
                if (cell != null) {
                    result.append(cell.modification);
                    if (cell.proc != null) {
                        result.append(' ').append(cell.proc.name)
                            .append(cell.proc.isUpdated ? '*' : ' ');
                    }
                }
            }
            return result.toString();
        }
        
        private Map.Entry[] getEntrys() {
            Map.Entry[] result = (Map.Entry[])cellMap.entrySet().
                toArray(new Map.Entry[cellMap.entrySet().size()]);
            // Sorting by key keeps the state string independent of HashMap order.
            Arrays.sort(result, cellMapEntryComparator);
            return result;            
        }
        
        private Set /* of ASysObj*/ protectedObjects;
    }    

    /**
     * Read by CellsLoader for objects given by src: the first links them read-only, the second
     * unlinks them from their resource locator after linking.
     */
    public boolean loadCellsLinkObjectReadOnly = false;
    public boolean loadCellsLinkObjectUnlinkRL = false;
    
    /**
     * Orders cellMap entries by plain String comparison of their link keys, giving exec and
     * Objects a stable order.
     */
    protected static final Comparator cellMapEntryComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            Map.Entry e1 = (Map.Entry)o1;
            Map.Entry e2 = (Map.Entry)o2;
            return ((String)e1.getKey()).compareTo((String)e2.getKey());
        }

        public boolean equals(Object obj) {
            return obj == this;
        }
    };

    /**
     * Opens a file and maps all of it into memory. A positive length first resizes the file, which
     * is how binary arrays are written at a known size. If mapping fails the file is closed before
     * the exception passes on. dispose closes the channel and the file; the mapped buffer itself
     * stays until it is garbage collected.
     */
    class  Maper {
        final RandomAccessFile raf;
        final FileChannel fc;
        final MappedByteBuffer mbb;
        Maper(String fileName) throws IOException {
            this(fileName, "r", FileChannel.MapMode.READ_ONLY, 0);
        }
        Maper(File file) throws IOException {
            this(file, "r", FileChannel.MapMode.READ_ONLY, 0);
        }
        Maper(String fileName, String fileMode,
            FileChannel.MapMode mapMode, int length)
            throws IOException
        {
            this(new File(fileName), fileMode, mapMode, length);
        }
        Maper(File file, String fileMode,
            FileChannel.MapMode mapMode, int length)
            throws IOException
        {
            raf = new RandomAccessFile(file, fileMode);
            try {
                if (length > 0)
                    raf.setLength(length);
                fc = raf.getChannel();
                mbb = fc.map(mapMode, 0, raf.length());
            } catch (IOException ex) {
                raf.close();
                throw ex;
            }
        }
        
        void dispose() throws IOException {
            fc.close();
            raf.close();
        }
    }
    
    /**
     * Reads /local/folder/.cells.xml into this model. Without that file the folder is created if
     * needed, sAttributable gets two nulls, and nothing else changes. External entities are
     * switched off before parsing; a parser lacking those features only prints the error. The
     * result maps are marked stale only after a full parse. Parse errors are printed, and cells
     * stored before the error stay in the model.
     */
    public void loadCells(ASysEnv sys, final SAttributable sAttributable) {
        File directory
            = new File(sys.getEnvString("/local/folder"));
        File cellsXmlFile
            = new File(directory.getAbsolutePath() + "/.cells.xml");

        if (!cellsXmlFile.exists()) {
            System.out.println("file \""
                + cellsXmlFile.getAbsolutePath()
                + "\" not found");
            if (!directory.exists()) {
                System.out.println("creating directory \""
                    + directory.getAbsolutePath() + '"');
                directory.mkdirs();
            }
            sAttributable.setAttributeValue(null, null);
            return;
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // .cells.xml needs no external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(
                new CellsLoader(this, sAttributable, directory, sys));
            xmlReader.parse(cellsXmlFile.getAbsolutePath());
            invalidateResInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the model into directory as .cells.xml plus .cells$ companion files, after deleting
     * every existing .cells.xml and .cells$ file there. Objects are written by reference only when
     * their file sits directly in /local/folder, which may differ from directory. Their file names
     * are added to resourceLocatorSet when one is given.
     */
    public void saveCells(ASysEnv sys,
            final SAttributable sAttributable, boolean dispose,
            Set resourceLocatorSet, final File directory) {
        final File envDirectory
            = new File(sys.getEnvString("/local/folder"));

        // Renders the cell fetched by link at construction as XML; the no-argument form only
        // serves the root attributes.
        class Formater {
            final Link link;
            final Cell cell;
            Formater() {
                link = null;
                cell = null;
            }
            Formater(final Link link) {
                this.link = link;
                cell = getCell(link);
            }

            /**
             * Writes every attribute sAttributable names, each on its own line, into the root
             * element.
             */
            StringBuffer getCellsAttributes() {
                StringBuffer stringBuffer = new StringBuffer();
                String[] names = sAttributable.getAttributeNames();
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    stringBuffer.append("\n ").append(
                        AStrings.xmlAttr(name,
                            sAttributable.getAttributeValue(name)));
                }
                return stringBuffer;
            }

            /**
             * getAttr decides whether a value goes inline as text or into an external file, and
             * returns the matching external attribute. getText, hasExternal and saveToExternal use
             * that decision, so getAttr must run first. Subclasses supply the postfix of the file
             * .cells + postfix in directory.
             */
            abstract class ValueXml {
                private String text;
                private File externalFile;
                final Object value;
                ValueXml(Object value) {
                    this.value = value;
                }

                /**
                 * Text may go inline only when every char below 0x20 is a newline, tab or carriage
                 * return and no char is 0xFFFE or higher. So "a\tb" passes and "a\bb" fails.
                 */
                boolean isXmlText(final String text) {
                    char[] cc = text.toCharArray();
                    for (int i = 0; i < cc.length; i++) {
                        char c = cc[i];
                        if (c < 0x20) {
                            switch(c) {
                                case '\n':
                                case '\t':
                                case '\r':
                                    break;
                                case '\f':
                                case '\b':
                                case 0x7F:
                                default:
                                    return false;
                            }
                        } else
                        if (c >= 0xFFFE) {
                            return false;
                        }
                    }
                    return true;
                }

                abstract protected String getExternalPostfix();

                // type codes of ASysType: 0 - void, 8 - text, 10..15 - primitive arrays
                StringBuffer getAttr() {
                    StringBuffer attr = new StringBuffer();
                    int type = ASysType.fromObject(value);
                    switch (type) {
                        case 8: {
                            String s = (String)value;
                            if (s.length() > 2048 || !isXmlText(s)) {
                                attr.append(AStrings.xmlAttr("external", "UTF-8"));
                                externalFile = new File(
                                    directory.getAbsoluteFile() + "/.cells"
                                    + getExternalPostfix());
                            } else {
                                text = s;
                            }
                            break;
                        }
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        {
                            int length = Array.getLength(value);
                            if (length > 128) {
                                if (length > 256)
                                    attr.append(AStrings.xmlAttr("external", "bin"));
                                else
                                    attr.append(AStrings.xmlAttr("external", "csv"));
                                externalFile = new File(
                                    directory.getAbsoluteFile() + "/.cells"
                                    + getExternalPostfix());
                            } else {
                                text = getCSV(type, length, value);
                            }
                            break;
                        }
                        case 0:
                            break;
                        default:
                            text = value.toString();
                            break;
                    }
                    return attr;
                }
                
                /**
                 * Joins elements with commas and no spaces, the form CellsLoader.getArrayFromCSV
                 * reads back: {1, 2, 3} gives "1,2,3".
                 */
                String getCSV(int type, int length, Object value) {
                    StringBuffer csv = new StringBuffer();
                    for (int j = 0; j < length; j++) {
                        if (j > 0)
                            csv.append(',');
                        switch (type) {
                            case 10:
                                csv.append(Array.getByte(value, j));
                                break;
                            case 11:
                                csv.append(Array.getShort(value, j));
                                break;
                            case 12:
                                csv.append(Array.getInt(value, j));
                                break;
                            case 13:
                                csv.append(Array.getLong(value, j));
                                break;
                            case 14:
                                csv.append(Array.getFloat(value, j));
                                break;
                            case 15:
                                csv.append(Array.getDouble(value, j));
                                break;
                        }
                    }
                    return csv.toString();
                }
                
                boolean hasExternal() {
                    return externalFile != null;
                }
                
                String getText() {
                    // External and void values have no text and give an empty string; other text
                    // has its control characters converted by AStrings.ctrlsToXml.
                    if (text == null) {
                        return "";
                    }
                    return AStrings.ctrlsToXml(text);
                }
                
                /**
                 * Writes externalFile: text as UTF-8, and arrays over 256 elements by mapping the
                 * file at length times element size and putting the array through a typed view, so
                 * a double[300] makes a 2400-byte file. Shorter arrays become a UTF-8 comma list.
                 * Errors are printed, and the file may then be missing or partial.
                 */
                void saveToExternal() {
                    try {
                        int type = ASysType.fromObject(value);
                        switch (type) {
                          case 8: {
                            OutputStreamWriter osw
                                = new OutputStreamWriter(
                                    new FileOutputStream(externalFile),
                                    "UTF-8");
                            try {
                                osw.write(value.toString());
                            } finally {
                                osw.close();
                            }
                            break;
                          }

                          case 10:
                          case 11:
                          case 12:
                          case 13:
                          case 14:
                          case 15:
                          {
                            int length = Array.getLength(value);
                            if (length > 256) {
                                int size = 0;
                                switch(type) {
                                  case 10:
                                    size = length;
                                    break;
                                  case 11:
                                    size = length * 2;
                                    break;
                                  case 12:
                                    size = length * 4;
                                    break;
                                  case 13:
                                    size = length * 8;
                                    break;
                                  case 14:
                                    size = length * 4;
                                    break;
                                  case 15:
                                    size = length * 8;
                                    break;
                                }
                                Maper maper = null;
                                try {
                                    maper = new Maper(
                                        externalFile, "rw",
                                        FileChannel.MapMode.READ_WRITE, size);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                                try {
                                    switch (type) {
                                      case 10:
                                        maper.mbb.put((byte[])value);
                                        break;
                                      case 11:
                                        maper.mbb.asShortBuffer().put((short[])value);
                                        break;
                                      case 12:
                                        maper.mbb.asIntBuffer().put((int[])value);
                                        break;
                                      case 13:
                                        maper.mbb.asLongBuffer().put((long[])value);
                                        break;
                                      case 14:
                                        maper.mbb.asFloatBuffer().put((float[])value);
                                        break;
                                      case 15:
                                        maper.mbb.asDoubleBuffer().put((double[])value);
                                        break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                try {
                                    maper.dispose();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                OutputStreamWriter oswArray
                                    = new OutputStreamWriter(
                                        new FileOutputStream(externalFile),
                                        "UTF-8");
                                try {
                                    oswArray.write(getCSV(type, length, value));
                                } finally {
                                    oswArray.close();
                                }
                            }
                            break;
                          }
                          
                          case 0:
                            break;
                          default:
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }                        
                }
            }
            
            class ValueXmlArg extends ValueXml {
                final String name;
                ValueXmlArg(final String name, Object value) {
                    super(value);
                    this.name = name;
                }
                protected String getExternalPostfix() {
                    // Each argument of a cell gets its own file, told apart by its name.
                    return "$" + link + "$" + name;
                }
            }
            
            class ValueXmlObj extends ValueXml {
                ValueXmlObj(Object value) {
                    super(value);
                }
                protected String getExternalPostfix() {
                    // A cell's object file is named by the link alone.
                    return "$" + link;
                }
            }
            
            /**
             * Null and dorlavik.cell.Error values are not written. An ASysObj is saved only as a
             * src file name, and only when its resource locator is an absolute file: path to an
             * existing file or directory directly inside /local/folder; otherwise nothing is
             * written for it. Other values go inline as text or, when getAttr chose a file, are
             * written to that file.
             */
            StringBuffer getObjectXml(Object value) {
                final StringBuffer stringBuffer = new StringBuffer();
                if (value == null)
                    return stringBuffer;
                if (value instanceof dorlavik.cell.Error)
                    return stringBuffer;

                String src = null;
                if (value instanceof ASysObj) {
                    ASysObj aSysObj = (ASysObj)value;
                    // An object not yet in a file directly in the /local/folder directory (pasted,
                    // dropped, edited in its window, computed) is linked there, which writes it.
                    if (!envDirectory.equals(new File(aSysObj.getResourceLocator()
                            .replaceFirst("^file:", "")).getParentFile()))
                        sys.linkObject(aSysObj, false).dispose();
                    String resourceLocator
                        = aSysObj.getResourceLocator();

                    if (!resourceLocator.startsWith("file:"))
                        return stringBuffer;

                    final File resourceLocatorFile= new File(
                        resourceLocator.substring("file:".length()));
                    if (!resourceLocatorFile.isAbsolute())
                        return stringBuffer;

                    if (!(resourceLocatorFile.isFile()
                            || resourceLocatorFile.isDirectory()))
                        return stringBuffer;
                    File resourceLocatorDirectory
                        = resourceLocatorFile.getParentFile();
                    if (!envDirectory.equals(resourceLocatorDirectory))
                        return stringBuffer;
                    src = resourceLocatorFile.getName();
                    if (resourceLocatorSet != null)
                        resourceLocatorSet.add(src);
                }
                
                ValueXml valueXml = new ValueXmlObj(value);
                stringBuffer.append("\n      <object")
                  .append(AStrings.xmlAttr("class", ASysType.getClassName(value)))
                  .append(valueXml.getAttr());
                // Only inline values get an element body; an external file or a src reference
                // gives an empty element.
                if (!valueXml.hasExternal() && src == null) {
                    stringBuffer.append('>')
                      .append(valueXml.getText())
                      .append("</object>");
                } else {
                    valueXml.saveToExternal();
                    stringBuffer.append(AStrings.xmlAttr("src", src))
                      .append("/>");
                }
              
                return stringBuffer;
            }
            
            /**
             * A Link argument is saved as a link attribute on an empty element, which CellsLoader
             * reads back as a Link. Other values follow the same inline-or-file choice as objects,
             * and null arguments are left out.
             */
            StringBuffer getFunctionArgXml(final String name, Object value) {
                StringBuffer stringBuffer = new StringBuffer();
                if (value == null)
                    return stringBuffer;
                String link = null;
                if (value instanceof Link)
                    link = value.toString();
                ValueXml valueXml = new ValueXmlArg(name, value);
                stringBuffer.append("\n        <arg")
                  .append(AStrings.xmlAttr("name", name))
                  .append(AStrings.xmlAttr("class", ASysType.getClassName(value)))
                  .append(valueXml.getAttr());
                if (!valueXml.hasExternal() && link == null) {
                    // argument is not a link!
                    stringBuffer.append('>')
                      .append(valueXml.getText())
                      .append("</arg>");
                } else {
                    valueXml.saveToExternal();
                    stringBuffer.append(AStrings.xmlAttr("link", link))
                      .append("/>");
                }
                return stringBuffer;
            }
            
            /**
             * Arguments come before results, each in list order; the enabled attribute is read
             * from the current cell's function.
             */
            StringBuffer getFunctionXml(Proc proc) {
                StringBuffer stringBuffer = new StringBuffer();
                if (proc == null)
                    return stringBuffer;
                stringBuffer.append("\n      <function")
                  .append(AStrings.xmlAttr("name", proc.name))
                  .append(AStrings.xmlAttr("enabled", ""+cell.proc.enabled))
                  .append('>');
                for (Iterator i = proc.argList.iterator(); i.hasNext(); ) {
                    Proc.Arg arg = (Proc.Arg)i.next();
                    stringBuffer.append(getFunctionArgXml(arg.name, arg.value));
                }
                for (Iterator i = proc.resList.iterator(); i.hasNext(); ) {
                    Proc.Res res = (Proc.Res)i.next();
                    stringBuffer.append("\n        <res")
                      .append(AStrings.xmlAttr("name", res.name))
                      .append(AStrings.xmlAttr("link", res.link.toString()))
                      .append("/>");
                }
                stringBuffer.append("</function>");
                return stringBuffer;
            }
            
            /**
             * The element name is the link text, which CellsLoader parses back as the link, and
             * the function is written before the object. A position without a cell produces
             * nothing.
             */
            StringBuffer getCellXml() {
                StringBuffer stringBuffer = new StringBuffer();
                if (cell == null)
                    return stringBuffer;
                stringBuffer.append("  <").append(link)
                  .append(AStrings.xmlAttr("title", cell.getTitle()))
                  .append(AStrings.xmlAttr("modification", ""+cell.modification))
                  .append('>')
                  .append(getFunctionXml(cell.proc))
                  .append(getObjectXml(cell.value))
                  .append("</").append(link).append(">\n");
                return stringBuffer;
            }
        }

        // Every old .cells.xml and .cells$ file is deleted first, so files of values that no
        // longer exist do not remain. A failure later leaves the directory without them.
        directory.mkdirs();
        File[] cellsFiles = directory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile()
                    && (pathname.getName().equals(".cells.xml")
                    || pathname.getName().startsWith(".cells$"));
            }
        });
        if (cellsFiles != null)
            for (int i = 0; i < cellsFiles.length; i++)
                cellsFiles[i].delete();

        Formater formater = new Formater();

        StringBuffer stringBuffer = new StringBuffer();

        // max is the last row and column, one less than the counts; CellsLoader adds the one back.
        stringBuffer.append(
            "<?xml version=\"1.0\"?>\n")
          .append("<cells")
          .append(AStrings.xmlAttr("version", version))
          .append(AStrings.xmlAttr("max",
            new Link(minRowCount - 1, minColCount - 1).toString()))
          .append(formater.getCellsAttributes())
          .append(">\n");
        Link.Link2D size = getMaxLink2D();

        // Every position in the bounding box of the stored links is visited row by row, so the XML
        // lists cells by row, then column.
        for (int row = 0; row <= size.row; row++)
            for (int col = 0; col <= size.col; col++)
                stringBuffer.append(
                    new Formater(new Link(row, col)).getCellXml());
        
        stringBuffer.append("</cells>");

        try {
            OutputStreamWriter osw =
                new OutputStreamWriter(
                    new FileOutputStream(directory.getAbsoluteFile()
                        + "/.cells.xml"),
                    "UTF-8");
            try {
                osw.write(stringBuffer.toString());
            } finally {
                osw.close();
            }
        } catch (Exception ex) {
            // The old files are gone already, so the caller must learn that the new ones were not
            // written.
            throw new ASysException(ex);
        }
    }

    public void dispose() {
        // Only the cells are cleared: cellRowMap and the result maps keep their entries, and no
        // table event is fired.
        cellMap.clear();
    }
}
