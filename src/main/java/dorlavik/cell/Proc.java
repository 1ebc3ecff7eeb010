/*
 * Runs one named procedure within a cell map. Each argument is a constant, an Error, or a Link to
 * cells, and each result is bound to a link where its output is written. exec first runs every
 * procedure that produces a linked argument cell. It records visited procedures in a shared
 * callers set so that cycles stop, and it keeps the newest modification stamp found. Unless the
 * run is forced or marked updated, it skips the call when every existing result cell is at least
 * that new. Otherwise it passes the arguments to an ASysProc created by name, runs it, and writes
 * the results back with the new stamp.
 */
package dorlavik.cell;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysProc;
import tornetro.lib.ATools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class Proc under systems DORLAVIK.cell.
 */

public class Proc implements Serializable {
    public static int debugLevel = 0; // 1 - information about calculation time

    /**
     * A disabled procedure is skipped by exec unless isExecForced is set, and then the cell's
     * current stamp is returned.
     */
    public boolean enabled = true;
    public final String name;
    /**
     * Both flags are one-shot: exec reads and clears them on entry. Either one bypasses the
     * staleness check and gives the results a fresh stamp from getModificationNext.
     */
    public boolean isExecForced;
    public boolean isUpdated;

    /**
     * argList holds Arg elements in the order they are passed; resList holds Res elements.
     */
    public final List argList = new ArrayList();
    public final List resList = new ArrayList();

    public static class Arg implements Serializable {
        public String name;
        /**
         * Either a constant passed as is, a Link whose cell values are read at exec time, or an
         * Error, which is passed as null.
         */
        public Object value;

        public Arg(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Res implements Serializable {
        public String name;
        /**
         * Target where the output of this name is written; exec handles only single links and
         * ranges open on the right.
         */
        public Link link;

        public Res(String name, Link link) {
            this.name = name;
            this.link = link;
        }
    }

    public Proc(String name) {
        this.name = name;
    }

    /**
     * Counts arguments whose value equals link, so a link used by two arguments gives 2.
     */
    public int getArgLinkedToCount(Link link) {
        int result = 0;
        for (Iterator i = argList.iterator(); i.hasNext();) {
            final Arg arg = (Arg) i.next();
            if (link.equals(arg.value)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Linear search by exact name; the first match wins among duplicates, and null is returned
     * when there is none.
     */
    public static Arg getArg(List argList, String name) {
        for (Iterator i = argList.iterator(); i.hasNext();) {
            final Arg arg = (Arg) i.next();
            if (arg.name.equals(name)) {
                return arg;
            }
        }
        return null;
    }

    public Arg getArg(String name) {
        return getArg(argList, name);
    }

    public static Res getRes(List resList, String name) {
        for (Iterator i = resList.iterator(); i.hasNext();) {
            final Res res = (Res) i.next();
            if (res.name.equals(name)) {
                return res;
            }
        }
        return null;
    }

    public Res getRes(String name) {
        return getRes(resList, name);
    }

    /**
     * A single result link matches when its single() text equals link. An open-right range matches
     * when its text is link followed by a colon.
     */
    public Res getResByLink(String link) {
        for (Iterator i = resList.iterator(); i.hasNext();) {
            final Res res = (Res) i.next();
            if (res.link.isSingle()) {
                if (res.link.single().equals(link)) {
                    return res;
                }
            } else if (res.link.isRangeOpenRight()) {
                if (res.link.toString().equals(link + ":")) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * Starts a new empty callers set, so each top-level run detects cycles afresh.
     */
    public long exec(ASysEnv aSys, Link link, CellMap cellMap, Cell cell) {
        final HashSet callers = new HashSet(10);
        return exec(aSys, link, cellMap, cell, callers);
    }

    /**
     * Maps each Res to the procedure's output of that name. When aProc is null, every Res gets
     * defaultRes instead, which is how one Error fills all results after a failure.
     */
    private HashMap getResMap(ASysProc aProc, Object defaultRes) {
        final HashMap result = new HashMap();
        for (Iterator i = resList.iterator(); i.hasNext();) {
            final Res res = (Res) i.next();
            Object value = (aProc!=null ? 
                aProc.getRes(res.name) : defaultRes);
            result.put(res, value);
        }
        return result;
    }

    /**
     * Returns the stamp the results now carry; dependent procedures compare it with their own
     * stamp to decide whether they are stale.
     */
    private long exec(ASysEnv aSys, Link link, CellMap cellMap, Cell cell, HashSet callers) {
        // The flags are copied and cleared before anything else, so a recursive visit or a failure
        // cannot leave them set for the next run.
        final boolean isUpdated = this.isUpdated;
        final boolean isExecForced = this.isExecForced;
        this.isExecForced = false;
        this.isUpdated = false;
        // Returning the unchanged stamp makes dependents see no change.
        if (!enabled && !isExecForced) {
            return cell.modification;
        }
        final String localFolder = aSys.getEnvString("/local/folder");
        double t1 = ATools.timemsDouble(), t2 = t1, t3 = t1, t4 = t1;
        boolean recurse = false;
        // Starts from the cell's own stamp; the argument scan below can only raise it.
        long modificationNew = cell.modification;
        HashMap resMap;
        try {
            ATools.setSystemStatus(localFolder, "Starting " + link + "...");
            // Added before recursing, so a cycle back to this procedure reads its cell's stamp
            // instead of executing again; entries are never removed, so each procedure runs at
            // most once per top-level call.
            callers.add(this);
            for (Iterator i = argList.iterator(); i.hasNext();) {
                final Arg a = (Arg) i.next();
                final Object value = a.value;
                if (value instanceof Link) {
                    final ArrayList/*[ResInfo]*/ resInfoList =
                        cellMap.getResInfo((Link) value);
                    // No procedure writes these cells, so they are plain data and the newest stamp
                    // among them counts.
                    if (resInfoList.size() == 0) {
                        final Cell[] dataCells =
                            cellMap.getCells((Link) value);
                        for (int j = 0; j < dataCells.length; j++) {
                            Cell dataCell = dataCells[j];
                            if (dataCell != null) {
                                if (dataCell.modification
                                        > modificationNew) {
                                    modificationNew = dataCell.modification;
                                }
                            }
                        }
                    } else {
                        for (int j = 0, len = resInfoList.size(); j < len; j++) {
                            final CellMap.ResInfo resInfo =
                                    (CellMap.ResInfo) resInfoList.get(j);
                            final Cell procCell =
                                    cellMap.getCell(resInfo.procLink);
                            assert procCell != null;
                            assert procCell.proc != null;
                            long modificationLink = -1;
                            // A procedure already in callers is not run again; its cell's current
                            // stamp is used instead.
                            if (callers.contains(procCell.proc)) {
                                modificationLink = procCell.modification;
                            } else {
                                modificationLink = procCell.proc.
                                    exec(aSys, resInfo.procLink, cellMap, procCell, callers);
                                // recurse only changes the timing message, which prints the
                                // dependency-check time only when no producer was executed.
                                recurse = true;
                            }
                            // Any dependency newer than this cell makes it stale. modificationNew
                            // takes the newest such dependency's stamp, and it is later written to
                            // the results.
                            if (modificationLink > modificationNew) {
                                modificationNew = modificationLink;
                            }
                        }
                    }
                }
            }
            if (!isExecForced && !isUpdated) {
                // skip execution when all existing result cells are not older than the arguments
                long modificationResMin = Long.MAX_VALUE;
                for (Iterator i = resList.iterator(); i.hasNext();) {
                    final Res res = (Res) i.next();
                    if (res.link.isSingle()) {
                        final Cell resCell = cellMap.getCell(res.link);
                        if (resCell != null && resCell.modification < modificationResMin) {
                            modificationResMin = resCell.modification;
                        }
                    } else if (res.link.isRangeOpenRight()) {
                        final Cell[] resCells = cellMap.getCells(res.link);
                        res.link.get2D();
                        for (int j = 0; j < resCells.length; j++) {
                            final Cell resCell = resCells[j];
                            if (resCell != null && resCell.modification < modificationResMin) {
                                modificationResMin = resCell.modification;
                            }
                        }
                    }
                }
                if (modificationResMin == Long.MAX_VALUE) {
                    return 0;
                }
                // Example: arguments with newest stamp 7 and results with minimum stamp 9 return 9
                // without executing; a minimum of 5 lets execution proceed.
                if (modificationResMin >= modificationNew) {
                    return modificationResMin;
                }
            }
            if (debugLevel >= 1) {
                ATools.println("~~Executing " +
                        link + " (\"" + name + "\" function)...");
            }
            ATools.setSystemStatus(localFolder, "Executing " + link + "...");
            t2 = ATools.timemsDouble();
            // Objects created from XML strings are owned by autoTypeCast and released in the
            // finally block, once the call has produced its results.
            final AutoTypeCast autoTypeCast = new AutoTypeCast();
            final ASysProc aProc = aSys.newProcedure(name);
            try {
                for (Iterator i = argList.iterator(); i.hasNext();) {
                    final Arg a = (Arg) i.next();
                    final String argName = a.name;
                    final Object obj = a.value;
                    if (obj instanceof Link) {
                        final Link argLink = (Link) obj;
                        // A single link passes one value; a missing cell or an Error value becomes
                        // null, so the procedure never receives an error object.
                        if (argLink.isSingle()) {
                            final Cell argCell = cellMap.getCell(argLink);
                            if (argCell == null) {
                                aProc.setArg(argName, null);
                            } else if (argCell.value instanceof Error) {
                                aProc.setArg(argName, null);
                            } else {
                                aProc.setArg(argName,
                                    autoTypeCast.cast(aSys, argCell.value));
                            }
                        } else {
                            // Any other link is passed as an array of cell values in getCells
                            // order, with null for missing and Error cells.
                            final Cell[] cells = cellMap.getCells(argLink);
                            final Object[] values = getObjects(cells);
                            aProc.setArg(argName, values);
                        }
                    } else if (obj instanceof Error) {
                        aProc.setArg(argName, null);
                    } else {
                        aProc.setArg(argName, obj);
                    }
                }
                t3 = ATools.timemsDouble();
                aProc.exec();
                t4 = ATools.timemsDouble();
                // Results are read before the finally block disposes the procedure.
                resMap = getResMap(aProc, null);
            } finally {
                aProc.dispose();
                autoTypeCast.dispose();
            }
        } catch (ASysException ex) {
            ex.printStackTrace();
            resMap = getResMap(null, new Error(ex));
        } catch (Throwable ex) {
            ex.printStackTrace();
            resMap = getResMap(null, new Error(new ASysException(ex)));
        }
        final double t5 = ATools.timemsDouble();
        if (debugLevel >= 1) {
            ATools.println(
                " ..." + link +
                " executed in " + ATools.toS(t5 - t2, 3)
                + " ms (" + ATools.toS(t3 - t2, 3) + " passing args, "
                + ATools.toS(t4 - t3, 3) + " call, "
                + ATools.toS(t5 - t4, 3) + " returning results)"
                + (recurse ? "" : " - checking dependencies " + ATools.toS(t2 - t1, 3) + " ms")
                + "~~");
        }
        // Forced or updated runs always take a fresh stamp, so dependents see the results as newer
        // even when no argument changed.
        if (isUpdated || isExecForced) {
            modificationNew = cellMap.getModificationNext();
        }
        for (Iterator i = resMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final Res res = (Res) entry.getKey();
            Object resValue = entry.getValue();
            if (res.link.isSingle()) {
                // Cells that the configuration marks as protected keep their value and stamp.
                if (cellMap.getSConf() != null &&
                    cellMap.getSConf().isCellObjectProtected(res.link.single()))
                    continue;
                // A single target takes only the first element of an array result, or null for an
                // empty array.
                if (resValue instanceof Object[]) {
                    final Object[] resValueArray = (Object[]) resValue;
                    resValue = resValueArray.length > 0 ? resValueArray[0] : null;
                }
                Cell resCell = cellMap.getCell(res.link);
                // A new cell is titled from the procedure link and result name and added with
                // putCell; an existing cell is changed in place and reported with fireCellUpdated.
                if (resCell == null) {
                    resCell = new Cell(resValue);
                    resCell.setTitle(link.toString() + '.' + res.name);
                    resCell.modification = modificationNew;
                    cellMap.putCell(res.link, resCell);
                } else {
                    resCell.value = resValue;
                    resCell.modification = modificationNew;
                    cellMap.fireCellUpdated(res.link);
                }
                continue;
            } else if (res.link.isRangeOpenRight()) {
                // A result that is not an array is treated as a one-element array.
                Object[] resValueArray = (resValue instanceof Object[])
                        ? (Object[]) resValue : new Object[] {resValue};
                Cell[] resCellArray = cellMap.getCells(res.link);
                final Link.Link2D ofs = res.link.get2D();
                // Writing covers the longer of the new values and the existing range, so old cells
                // beyond the new length are cleared to null; for example, 3 values over 5 old
                // cells write 3 values and 2 nulls.
                final int lim = Math.max(
                        resValueArray.length, resCellArray.length);
                for (int j = 0; j < lim; j++) {
                    // Range cells run along the start row, at column offset j from the range
                    // start.
                    final Link resLink = new Link(ofs.row, ofs.col + j);
                    if (cellMap.getSConf() != null &&
                        cellMap.getSConf().isCellObjectProtected(resLink.single()))
                        continue;
                    
                    final Cell resCell =
                            j < resCellArray.length ? resCellArray[j] : cellMap.getCell(resLink);
                    resValue = j < resValueArray.length ? resValueArray[j] : null;
                    if (resCell == null) {
                        final Cell newCell = new Cell(resValue);
                        newCell.setTitle(link.toString() + '.' + res.name + '[' + j + ']');
                        newCell.modification = modificationNew;
                        cellMap.putCell(resLink, newCell);
                    } else {
                        resCell.value = resValue;
                        resCell.modification = modificationNew;
                        cellMap.fireCellUpdated(resLink);
                    }
                }
            }
        }
        return modificationNew;
    }

    /**
     * Resolves the arguments to plain values the way exec passes them, but without converting XML
     * strings.
     */
    public List getArgs(CellMap cellMap) {
        return unlinkArgs(argList, cellMap);
    }

    /**
     * Missing cells and Error values leave null at their position, so the result always has
     * cells.length entries.
     */
    static Object[] getObjects(Cell[] cells) {
        final Object[] result = new Object[cells.length];
        for (int i = 0; i < cells.length; i++) {
            final Cell cell = cells[i];
            if (cell == null) {
                continue;
            }
            if (cell.value instanceof Error) {
                continue;
            }
            result[i] = cell.value;
        }
        return result;
    }
    
    /**
     * Builds a new Arg list and leaves argList unchanged: links become the referenced cell values,
     * Error becomes null, and other values are kept.
     */
    public static List unlinkArgs(List/*[Arg]*/ argList, CellMap cellMap) {
        final List result = new ArrayList();
        for (Iterator i = argList.iterator(); i.hasNext();) {
            final Arg arg = (Arg) i.next();
            if (arg.value instanceof Link) {
                final Link link = (Link) arg.value;
                if (link.isSingle()) {
                    final Cell cell = cellMap.getCell(link);
                    if (cell == null) {
                        result.add(new Arg(arg.name, null));
                    } else if (cell.value instanceof Error) {
                        result.add(new Arg(arg.name, null));
                    } else {
                        result.add(new Arg(arg.name, cell.value));
                    }
                } else {
                    final Cell[] cells = cellMap.getCells(link);
                    final Object[] values = getObjects(cells);
                    result.add(new Arg(arg.name, values));
                }
            } else if (arg.value instanceof Error) {
                result.add(new Arg(arg.name, null));
            } else {
                result.add(new Arg(arg.name, arg.value));
            }
        }
        return result;
    }

    /**
     * Turns XML strings into objects through TypeCast and records each ASysObj it creates, so
     * dispose can release them after the call.
     */
    private static class AutoTypeCast { // not thread safe
        public Object cast(ASysEnv env, Object value) {
            // Non-strings and strings that are not a registered XML type pass through unchanged; a
            // failed conversion yields null.
            if (!(value instanceof String)) {
                return value;
            }
            final TypeCast typeCast = TypeCast.createFromXml((String) value);
            if (typeCast == null) {
                return value;
            }
            Object result = null;
            try {
                result = typeCast.getObject(env);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            if (result instanceof ASysObj) {
                disposeList.add(result);
            }
            return result;
        }

        public void dispose() {
            for (Iterator i = disposeList.iterator(); i.hasNext();) {
                final ASysObj obj = (ASysObj) i.next();
                // Each object is disposed on its own, so one failure does not stop the others.
                try {
                    obj.dispose();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        private ArrayList disposeList = new ArrayList();
    }




}
