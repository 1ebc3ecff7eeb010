/*
 * Hosts the applets that a panel's configuration names and implements their AppletContext over
 * that panel. The static create runs once per panel: it builds one host per applet element, adds
 * each to panel.applets, and gives each a tab. The static focused, save and done then reach every
 * host in that list. done calls each applet's done and then empties the list. The instance methods
 * read and write the panel's model (sModel1), table (sTable1) and table renderer for the applet.
 * Commands from startAction run on their own thread, but their work is queued on panel.sysExec.
 */
package dorlavik.frame;

// The host of one applet that a panel's .conf.xml names (<applet class="...">): its tab in the
// panel window and its AppletContext over the panel's cells, table and configuration.

import tornetro.ASysEnv;

import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.SaveEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.renderer.BackgroundPainter;
import dorlavik.cell.renderer.CellComponent;
import dorlavik.cell.renderer.SCellComponent;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.exec.SysExec;
import dorlavik.table.SModel;

/**
 * One instance per applet. Every host of a panel shares the same ownTabs and ownTitles arrays,
 * taken before any applet tab exists.
 */
class SPanelApplets extends AppletContext {
    final SPanel panel;
    final Element element;
    final Applet applet;
    /** The panel's own tabs (function, library) that visibleTabs shows or hides, with their titles. */
    private final Component[] ownTabs;
    private final String[] ownTitles;
    /**
     * Only setStateChanged sets this, to true; isStateChanged also reports unsaved changes in the
     * model's objects.
     */
    private boolean stateChanged;

    /**
     * Creates, shows in a tab and initialises each applet the panel's configuration names, then
     * runs it a first "exec", whose end the applets take as the end of loading.
     */
    static void create(SPanel panel) {
        JTabbedPane tabs = panel.jTabbedPane1;
        // Snapshot of the tabs before any applet is added, so it holds only the panel's own tabs
        // for showOwnTabs to reorder.
        Component[] ownTabs = new Component[tabs.getTabCount()];
        String[] ownTitles = new String[ownTabs.length];
        for (int i = 0; i < ownTabs.length; i++) {
            ownTabs[i] = tabs.getComponentAt(i);
            ownTitles[i] = tabs.getTitleAt(i);
        }
        // Only direct children of the root element are read, and only those named "applet", in
        // document order.
        for (Node n = panel.sConf.document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"applet".equals(n.getNodeName()))
                continue;
            try {
                // The class needs a no-argument constructor and must also be a Component, or the
                // casts below throw. Any such error reaches the catch and skips only this applet.
                Applet applet = (Applet)Class.forName(((Element)n).getAttribute("class")).newInstance();
                SPanelApplets host = new SPanelApplets(panel, (Element)n, applet, ownTabs, ownTitles);
                // The host is listed and its tab added before init. If init throws, both stay in
                // place.
                panel.applets.add(host);
                tabs.addTab(host.getTitle(), (Component)applet);
                tabs.setSelectedComponent((Component)applet);
                applet.init(host);
                // Without saved bounds the applet gets the width it asks for.
                if (panel.packFrame)
                    panel.jSplitPane1.setDividerLocation(Math.max(panel.jSplitPane1.getDividerLocation(),
                        ((Component)applet).getPreferredSize().width + 16));
                // Returns at once, so the next applet is created while this exec is still queued
                // or running.
                host.startAction("exec");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each host gets its own CellFocusEvent for the same link.
     */
    static void focused(SPanel panel, Link link) {
        for (Iterator i = panel.applets.iterator(); i.hasNext(); )
            ((SPanelApplets)i.next()).fireCellFocusListenerFocused(new CellFocusEvent(link));
    }

    /** A save into another folder than the panel's own is a save-as from the panel's folder. */
    static void save(SPanel panel, File folder, boolean before) {
        // Compares absolute paths, not canonical ones. Example: localFolder "/p" and folder "/q"
        // give saveAs true and an event carrying "/p" as the old folder.
        boolean saveAs = !folder.getAbsoluteFile().equals(new File(panel.localFolder).getAbsoluteFile());
        // One event object is shared by every host, before or after the save.
        SaveEvent e = new SaveEvent(folder, saveAs ? new File(panel.localFolder) : null, saveAs);
        for (Iterator i = panel.applets.iterator(); i.hasNext(); ) {
            SPanelApplets host = (SPanelApplets)i.next();
            if (before)
                host.fireSaveListenerBeforeSave(e);
            else
                host.fireSaveListenerAfterSave(e);
        }
    }

    static void done(SPanel panel) {
        for (Iterator i = panel.applets.iterator(); i.hasNext(); ) {
            SPanelApplets host = (SPanelApplets)i.next();
            // Each applet is told in list order; the list is cleared only after all of them
            // return.
            host.applet.done(host);
        }
        panel.applets.clear();
    }

    private SPanelApplets(SPanel panel, Element element, Applet applet, Component[] ownTabs, String[] ownTitles) {
        this.panel = panel;
        this.element = element;
        this.applet = applet;
        this.ownTabs = ownTabs;
        this.ownTitles = ownTitles;
        // Any property change refreshes the applet's tab title, icon and tooltip. Only
        // "visibleTabs" also rearranges the panel's own tabs.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                JTabbedPane tabs = SPanelApplets.this.panel.jTabbedPane1;
                if ("visibleTabs".equals(e.getPropertyName()))
                    showOwnTabs(getVisibleTabs());
                int index = tabs.indexOfComponent((Component)SPanelApplets.this.applet);
                // The applet's tab is not in the pane (for example, it was removed), so there is
                // nothing to update.
                if (index < 0)
                    return;
                tabs.setTitleAt(index, getTitle());
                tabs.setIconAt(index, getIcon());
                tabs.setToolTipTextAt(index, getToolTip());
            }
        });
    }

    /** Leaves in the panel's own tabs those the comma-separated list names, in their order. */
    private void showOwnTabs(String visibleTabs) {
        // Example: " function , library " trims to "function , library" and splits to ["function",
        // "library"]. Null or blank gives [""], which matches neither name, so every own tab is
        // hidden.
        List names = Arrays.asList((visibleTabs == null ? "" : visibleTabs).trim().split("\\s*,\\s*"));
        JTabbedPane tabs = panel.jTabbedPane1;
        int index = 0;
        for (int i = 0; i < ownTabs.length; i++) {
            // Each own tab is removed, and the named ones are put back at consecutive indexes from
            // 0. The shown own tabs therefore keep their original order in front of the applet
            // tabs.
            tabs.remove(ownTabs[i]);
            // Any own tab other than jPanelFunction counts as "library".
            if (names.contains(ownTabs[i] == panel.jPanelFunction ? "function" : "library"))
                tabs.insertTab(ownTitles[i], null, ownTabs[i], null, index++);
        }
        // Removing tabs can move the selection, so the applet's tab is selected again.
        tabs.setSelectedComponent((Component)applet);
    }

    // ------------------------------------------------------------------ actions

    /**
     * Runs the comma-separated commands in turn on a new thread, which it returns: exec [link],
     * query link (the cell window as a dialog, until it closes), delete link, copy from to.
     */
    public Thread startAction(final String command) {
        // The ProcessEvents carry this thread, which is also what the caller gets back.
        Thread thread = new Thread("SPanel action " + command) {
            public void run() {
                fireProcessListenerStarted(new ProcessEvent(this));
                try {
                    // Example: "exec A1,, query B2" splits to "exec A1", "" and " query B2". The
                    // empty piece splits to [""] and is skipped.
                    String[] commands = command.split(",");
                    for (int i = 0; i < commands.length; i++) {
                        String[] words = commands[i].trim().split("\\s+");
                        if (words[0].length() > 0)
                            runCommand(words);
                    }
                } catch (Throwable ex) {
                    // An exception ends the remaining commands. The finally block still sends the
                    // stopped event.
                    ex.printStackTrace();
                } finally {
                    fireProcessListenerStopped(new ProcessEvent(this));
                }
            }
        };
        thread.start();
        return thread;
    }

    private void runCommand(final String[] words) throws Exception {
        // With no second word, link is null and is passed on as it is.
        final Link link = words.length > 1 ? new Link(words[1]) : null;
        if ("query".equals(words[0])) {
            final SPanelCell[] window = new SPanelCell[1];
            // The cell window is opened on the Swing thread. This worker then polls its visibility
            // every 100 ms, so the action waits until the user closes it.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    panel.openCellWindow(link);
                    window[0] = (SPanelCell)panel.cellWindowMap.get(link.single());
                    window[0].setIsDialog(true);
                }
            });
            while (window[0].isVisible())
                Thread.sleep(100);
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    window[0].setIsDialog(false);
                }
            });
            return;
        }
        // Each of exec, delete and copy only queues work on sysExec; the latch below waits for it.
        if ("exec".equals(words[0]))
            panel.sysExec.startExec(link);
        else if ("delete".equals(words[0]) || "copy".equals(words[0]))
            panel.sysExec.startExec(new SysExec.Execable() {
                public void exec(SModel model) {
                    if ("delete".equals(words[0])) {
                        model.removeResLinkedTo(link);
                        model.putCell(link, null);
                        model.invalidateResInfo();
                    } else {
                        // copy needs a third word as its target. An existing target cell is
                        // overwritten in place; otherwise a new one is made.
                        Link to = new Link(words[2]);
                        Cell cell = model.getCell(to);
                        if (cell == null)
                            cell = new Cell();
                        cell.assignValue(panel.sysExec.createEnv(), model.getCell(link));
                        // The copied cell is stamped as the newest modification, like store does.
                        cell.modification = model.getModificationNext();
                        model.putCell(to, cell);
                    }
                }
            });
        else
            throw new IllegalArgumentException("Unknown applet command " + words[0]);
        // The executions run in turn, so this one ends after the command, even one that failed.
        final CountDownLatch latch = new CountDownLatch(1);
        // Queued after the command's work, this marker runs only once that work has finished, so
        // await returns after it.
        panel.sysExec.startExec(new SysExec.Execable() {
            public void exec(SModel model) {
                latch.countDown();
            }
        });
        latch.await();
    }

    public ASysEnv getASysEnv() {
        return panel.sysExec.createEnv();
    }

    public boolean isStateChanged() {
        // True after setStateChanged, or whenever the model's objects differ from their protected
        // state.
        return stateChanged || !panel.sModel1.objects.equalsProtectedState();
    }

    public void setStateChanged() {
        stateChanged = true;
    }

    public Element getConfElement(String localID, boolean create) {
        return SConf.getElementByTagName(element, localID, create);
    }

    public Element removeConfElement(Element el) {
        // Detaches the element from whatever parent it has and returns it.
        return (Element)el.getParentNode().removeChild(el);
    }

    // ------------------------------------------------------------------ cells

    public Object getValueAt(Link link) {
        Cell cell = panel.sModel1.getCell(link);
        return cell == null ? null : cell.value;
    }

    public Object[] getValuesAt(Link link) {
        // One entry per cell the model gives for the link; a missing cell gives null.
        Cell[] cells = panel.sModel1.getCells(link);
        Object[] result = new Object[cells.length];
        for (int i = 0; i < cells.length; i++)
            result[i] = cells[i] == null ? null : cells[i].value;
        return result;
    }

    public void putValueAt(Link link, Object value) {
        // The existing cell or a fresh one; store decides whether it is kept.
        Cell cell = cell(link);
        cell.value = value;
        store(link, cell);
    }

    public String getTitleAt(Link link) {
        Cell cell = panel.sModel1.getCell(link);
        return cell == null ? null : cell.getTitle();
    }

    public void putTitleAt(Link link, String title) {
        Cell cell = cell(link);
        cell.setTitle(title);
        store(link, cell);
    }

    public String getFuncNameAt(Link link) {
        Cell cell = panel.sModel1.getCell(link);
        return cell == null || cell.proc == null ? null : cell.proc.name;
    }

    /** A new function sends its "result" to the cell; null removes the cell's function. */
    public void putFuncNameAt(Link link, String funcName) {
        Cell cell = cell(link);
        // Setting the current function again does nothing. A null name always reaches setFunction,
        // whether or not the cell has a function.
        if (cell.proc != null && cell.proc.name.equals(funcName))
            return;
        SPanel.setFunction(panel.sModel1, link, cell, funcName);
        store(link, cell);
    }

    public Object getFuncArgAt(Link link, String key) {
        Cell cell = panel.sModel1.getCell(link);
        Proc.Arg arg = cell == null || cell.proc == null ? null : cell.proc.getArg(key);
        return arg == null ? null : arg.value;
    }

    public void putFuncArgAt(Link link, String key, Object value) {
        Cell cell = panel.sModel1.getCell(link);
        // Without a cell or a function there is nothing to set an argument on, so the call is
        // ignored silently.
        if (cell == null || cell.proc == null)
            return;
        Proc.Arg arg = cell.proc.getArg(key);
        if (arg != null)
            arg.value = value;
        else
            cell.proc.argList.add(new Proc.Arg(key, value));
        // Marks the function as changed and drops the model's result info so that it is worked out
        // again.
        cell.proc.isUpdated = true;
        panel.sModel1.invalidateResInfo();
        store(link, cell);
    }

    private Cell cell(Link link) {
        Cell cell = panel.sModel1.getCell(link);
        return cell == null ? new Cell() : cell;
    }

    /** A changed cell is newer than all others; one left with nothing is removed. */
    private void store(Link link, Cell cell) {
        cell.modification = panel.sModel1.getModificationNext();
        // Example: value null, proc null and title "" give isEmpty true, so putCell(link, null)
        // removes the cell.
        boolean isEmpty = cell.value == null && cell.proc == null
            && (cell.getTitle() == null || cell.getTitle().length() == 0);
        panel.sModel1.putCell(link, isEmpty ? null : cell);
    }

    public Link getFocused() {
        return panel.getLink();
    }

    public void setFocused(Link link) {
        Link.Link2D link2D = link.get2D();
        // Selects the single cell at the link's row and column (neither toggle nor extend).
        panel.sTable1.changeSelection(link2D.row, link2D.col, false, false);
    }

    public void setFocused(Link link, boolean valueTypeAsFocused, boolean startEditing) {
        // valueTypeAsFocused and startEditing are ignored.
        setFocused(link);
    }

    // ------------------------------------------------------------------ rows and columns

    public int getRowHeight(int rowIndex) {
        return panel.sTable1.getRowHeight(rowIndex);
    }

    public void setRowHeight(int rowIndex, int height) {
        panel.sTable1.setRowHeight(rowIndex, height);
    }

    public int getColWidth(int colIndex) {
        TableColumnModel columns = panel.sTable1.getColumnModel();
        // A column index past the column model gives 0, and setColWidth ignores it.
        return colIndex < columns.getColumnCount() ? columns.getColumn(colIndex).getPreferredWidth() : 0;
    }

    public void setColWidth(int colIndex, int width) {
        TableColumnModel columns = panel.sTable1.getColumnModel();
        if (colIndex < columns.getColumnCount())
            columns.getColumn(colIndex).setPreferredWidth(width);
    }

    public int getRowCount() {
        return panel.sModel1.getRowCount();
    }

    public void setRowCount(int rowCount) {
        panel.sModel1.setRowCount(rowCount);
    }

    public int getColCount() {
        return panel.sModel1.getColumnCount();
    }

    public void setColCount(int colCount) {
        panel.sModel1.setColumnCount(colCount);
    }

    public void setRowColor(int rowIndex, Color color) {
        // Row settings use the row component (col -1), column settings the column component (row
        // -1).
        component(rowIndex, -1).setBackground(color);
    }

    public void setColColor(int colIndex, Color color) {
        component(-1, colIndex).setBackground(color);
    }

    public void setCellColor(int rowIndex, int colIndex, Color color) {
        component(rowIndex, colIndex).setBackground(color);
    }

    public void setRowBackgroundPainter(int rowIndex, BackgroundPainter bgPainter) {
        component(rowIndex, -1).setBackgroundPainter(bgPainter);
    }

    public void setColBackgroundPainter(int colIndex, BackgroundPainter bgPainter) {
        component(-1, colIndex).setBackgroundPainter(bgPainter);
    }

    public void setCellBackgroundPainter(int rowIndex, int colIndex, BackgroundPainter bgPainter) {
        component(rowIndex, colIndex).setBackgroundPainter(bgPainter);
    }

    /** The renderer's component of a row (col -1), a column (row -1) or a cell, made on first use. */
    private CellComponent component(int row, int col) {
        TableCellRenderer renderer = (TableCellRenderer)panel.sTable1.getDefaultRenderer(Object.class);
        // The row is tested first, so (-1, -1) is treated as column -1.
        SCellComponent result = row < 0 ? renderer.getColCellComponent(col)
            : col < 0 ? renderer.getRowCellComponent(row) : renderer.getRowColCellComponent(row, col);
        if (result == null) {
            result = new CellComponent();
            if (row < 0)
                renderer.putColCellComponent(col, result);
            else if (col < 0)
                renderer.putRowCellComponent(row, result);
            else
                renderer.putRowColCellComponent(row, col, result);
        }
        // repaint only schedules a paint, so the background or painter the caller sets after this
        // returns is what gets drawn.
        panel.sTable1.repaint();
        // The renderer can hold any SCellComponent, but this cast requires a CellComponent.
        return (CellComponent)result;
    }
}
