/*
 * Exposes panel folders as callable procedures. A panel is a directory holding .cells.xml and
 * .function.xml, and the arg and res tags in .function.xml map procedure arguments and results to
 * cells. getProcedures lists the qualifying folders in the functions directory beside the library
 * folder, plus a generic execPanel entry. getProcInfo builds each procedure's description from
 * .function.xml. execProcedure loads the panel's cells, writes argument values into them, runs the
 * model against a scratch folder, and copies the result cells back to the caller.
 */
package tools;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysProcInfo;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AStrings;
import tornetro.s7.S7ExportableAbstract;
import tornetro.s7.S7SysEnv;
import tornetro.s7.S7SysProcInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.table.SModel;

/**
 * Executes panel functions.
 *
 * Features:
 * - every folder in the functions directory containing .cells.xml and .function.xml files is a procedure;
 * - execPanel executes the panel given by the panelName argument.
 */
public class Panel extends S7ExportableAbstract {


    public String[] getProcedures(ASysEnv env) {
        String libFolder = env.getEnvString("/local/lib/folder");
        // Functions live in a "functions" directory that is a sibling of the library folder. A
        // subfolder counts only if it holds both descriptor files and is not named execPanel in
        // any letter case, which keeps it from clashing with the generic entry appended below.
        File[] functions = new File(new File(libFolder).getParentFile(), "functions").listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (!pathname.isDirectory())
                    return false;
                if (pathname.getName().equalsIgnoreCase("execPanel"))
                    return false;
                return new File(pathname, ".cells.xml").exists() && new File(pathname, ".function.xml").exists();
            }
        });
        Arrays.sort(functions, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((File)o1).getName().compareTo(((File)o2).getName());
            }

            public boolean equals(Object obj) {
                return super.equals(obj);
            }
        });
        // One extra slot for execPanel, placed after the sorted names: three panel folders yield
        // four entries, with execPanel at index 3.
        String[] result = new String[functions.length + 1];
        for (int i = 0; i < functions.length; i++)
            result[i] = functions[i].getName();
        result[result.length - 1] = "execPanel";
        return result;
    }

    public void execProcedure(ASysEnv env, String procName) {
        String libFolder = env.getEnvString("/local/lib/folder");
        String panelName = env.getArgString("panelName");
        // Without an explicit panelName, the procedure name itself selects the panel, prefixed
        // with // so that getPanelFolder looks for it inside the functions directory.
        if (panelName == null)
            panelName = "//" + procName;
        File localFolder = new File(env.getEnvString("/local/folder"));
        File panelFolder = getPanelFolder(env, localFolder, panelName);

        AStrings.Tag procInfo = loadProcInfo(panelFolder);
        // The panel must have a .function.xml, because loadProcInfo returns null without it and
        // its tags are read below.
        assert procInfo != null;
        File tempDirectory = null;
        try {
            // Registration happens before the try block, so a failure here is rethrown before any
            // temp folder or model exists. The finally block below undoes the registration.
            ASystem.registerSuspendable(Thread.currentThread());

        } catch (Throwable e) {
            throw new ASysException(e);
        }
        SModel sModel=new SModel();
        try {
            tempDirectory = AFiles.createTempDirectory("execpanel", null);
            // Both environments share the library folder but point /local/folder at different
            // places: tempEnv at a fresh scratch directory used for execution, and panelEnv at the
            // panel folder from which the cells are loaded.
            ASysEnv tempEnv = new S7SysEnv(libFolder,
                new String[] {"/local/lib/folder", libFolder, "/local/folder", tempDirectory.getAbsolutePath()});
            ASysEnv panelEnv = new S7SysEnv(libFolder,
                new String[]{"/local/lib/folder", libFolder, "/local/folder", panelFolder.getAbsolutePath()});
            env.waitForBegin();
            // These options are set before loadCells is called, so they are in place during that
            // load.
            sModel.loadCellsLinkObjectReadOnly=true;
            sModel.loadCellsLinkObjectUnlinkRL=true;
            sModel.loadCells(panelEnv,null);
            AStrings.Tag[]args=procInfo.tags;
            // All argument cells get the same modification stamp, taken once from the model before
            // any of them is written.
            long modification=sModel.getModificationNext();
            for (int i=0; i<args.length; i++)
                if (args[i].name.equals("arg")) {
                    String node = args[i].attr("node");
                    if (node == null)
                        continue;
                    String name = args[i].attr("name");
                    Link link = new Link(node);
                    assert link.isSingle() || link.isRangeOpenRight();
                    Object value = env.getArg(name);
                    // An array argument fills a row. With an open-right range starting at row r,
                    // column c, element j goes to column c+j, so three values land in c, c+1 and
                    // c+2. A single-cell link takes only the first element, and an empty array
                    // leaves the cell untouched.
                    if (value instanceof Object[]) {
                        Object[] values = (Object[]) value;
                        if (link.isRangeOpenRight()) {
                            Link.Link2D ofs = link.get2D();
                            for (int j = 0; j < values.length; j++) {
                                Cell cell=new Cell(values[j]);
                                cell.modification=modification;
                                sModel.putCell(new Link(ofs.row, ofs.col + j),cell);
                            }
                        } else if (link.isSingle()) {
                            if (values.length > 0) {
                                Cell cell=new Cell(values[0]);
                                cell.modification=modification;
                                sModel.putCell(link,cell);
                            }
                        } else
                            assert false;
                    } else {
                        // A scalar value aimed at an open-right range is written only to the
                        // range's low cell.
                        Cell cell=new Cell(value);
                        cell.modification=modification;
                        if (link.isRangeOpenRight())
                            sModel.putCell(link.rangeLoLink(),cell);
                        else
                            sModel.putCell(link,cell);
                    }
                }
            // Called once all argument cells are written and before exec runs against the scratch
            // environment.
            sModel.invalidateResInfo();
            sModel.exec(tempEnv);
            for (int i=0; i<args.length; i++)
                if (args[i].name.equals("res")) {
                    String node = args[i].attr("node");
                    if (node == null)
                        continue;
                    String name = args[i].attr("name");
                    Link link = new Link(node);
                    assert link.isSingle() || link.isRangeOpenRight();
                    if (link.isRangeOpenRight()) {
                        // An open-right result row extends to the model's maximum column: starting
                        // at column 2 with a maximum of 5 gives length 4, covering columns 2 to 5.
                        // A start past the maximum gives a length below 1, and no result is set.
                        Link.Link2D max=sModel.getMaxLink2D();
                        Link.Link2D ofs = link.rangeLoLink().get2D();
                        int length=max.col-ofs.col+1;
                        if (length<1)
                            continue;
                        Object[] res=new Object[length];
                        // Missing or null cells leave null entries, so array positions still line
                        // up with columns.
                        for (int j = 0; j < res.length; j++) {
                            Cell cell = sModel.getCell(new Link(ofs.row, ofs.col + j));
                            if (cell != null && cell.value!=null) {
                                if (cell.value instanceof ASysObj) {
                                    // ASysObj values are cloned through the caller's env before
                                    // being handed back. Other values are passed as they are.
                                    ASysObj o=env.cloneObject((ASysObj)cell.value);
                                    res[j] = o;
                                } else
                                    res[j] = cell.value;
                            }
                        }
                        env.setRes(name,res);
                    } else if (link.isSingle()) {
                        Cell cell=sModel.getCell(link);
                        if (cell!=null && cell.value!=null) {
                            if (cell.value instanceof ASysObj) {
                                ASysObj o = env.cloneObject((ASysObj)cell.value);
                                env.setResObject(name,o);
                            } else
                                env.setRes(name,cell.value);
                        }
                    }
                }
            env.returnResult(true);
        } catch (Throwable e) {
            throw new ASysException(e);
        } finally {
            // Runs on both success and failure. The model is disposed, and the temp directory is
            // deleted or, if that fails, scheduled for deletion at shutdown.
            sModel.dispose();
            if (tempDirectory != null)
                if (!AFiles.deleteRecursive(tempDirectory))
                    AFiles.deleteOnShutdown(tempDirectory);
            ASystem.unregisterSuspendable(Thread.currentThread());
        }
    }

    public ASysProcInfo getProcInfo(ASysEnv env, String procName) {
        ASysProcInfo result;
        String panelName = env.getArgString("panelName");
        File localFolder = new File(env.getEnvString("/local/folder"));
        File panelFolder = null;
        AStrings.Tag procInfo;
        // Plain execPanel without a panelName describes only the panelName argument. With a
        // panelName, it describes that panel's own arguments plus panelName.
        if (panelName == null && procName.equals("execPanel")) {
            procInfo = new AStrings.Tag("procedure",
                addArgPanelName(new AStrings.Tag[0]));
        } else {
            if (panelName == null)
                panelName = "//" + procName;
            panelFolder = getPanelFolder(env, localFolder, panelName);
            procInfo = loadProcInfo(panelFolder);
            if (procName.equals("execPanel"))
                procInfo = new AStrings.Tag("procedure",
                        addArgPanelName(procInfo == null ? new AStrings.Tag[0] : procInfo.tags));
        }
        result = new S7SysProcInfo(procInfo.toString());
        return result;
    }

    /**
     * Copies src into an array one slot longer and appends the panelName argument tag, so two tags
     * in give three out, with panelName last.
     */
    static AStrings.Tag[] addArgPanelName(AStrings.Tag[] src) {
        AStrings.Tag[] result = new AStrings.Tag[src.length + 1];
        for (int i = 0; i < src.length; i++)
            result[i] = src[i];
        result[result.length - 1] =
            AStrings.Tag.parse("<arg name=panelName class=String category=panel />");
        return result;
    }

    /**
     * Names starting with // are looked up under the functions directory beside the library
     * folder, so //sum maps to functions/sum. Other names are used as they are if absolute, and
     * otherwise resolved against the parent of the local folder.
     */
    static File getPanelFolder(ASysEnv env, File localFolder, String panelName) {
        if (panelName.startsWith("//")) {
            File lib = new File(env.getEnvString("/local/lib/folder"));
            File functions = new File(lib.getParentFile(), "functions");
            return new File(functions, panelName.substring(2));
        } else {
            File result = new File(panelName);
            if (result.isAbsolute())
                return result;
            return new File(localFolder.getParentFile(), panelName);
        }
    }

    static AStrings.Tag loadProcInfo(File panelFolder) {
        // Returns null when the descriptor is missing. Otherwise the file is read with the
        // no-exceptions loader and parsed into a tag whose children carry the arg and res entries.
        File functionFile = new File(panelFolder.getAbsoluteFile() + "/.function.xml");
        if (!functionFile.exists())
            return null;
        String function = AFiles.loadFileAsStringNoExceptions(functionFile);
        return AStrings.Tag.parse(function);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
