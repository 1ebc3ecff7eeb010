/*
 * Starts the desktop application and manages its open panels. main applies "-D" lines from an
 * optional configuration file, selects the look and feel, and either runs installation or
 * uninstallation, or shows a head screen and calls init, which redirects logs and creates the
 * panel history, and then the constructor. The constructor sets library debug flags and reopens
 * the panels listed in the tables list, or else the most recent panel from the history. If there
 * is no history, it starts a new panel. Each shown panel calls finishInitialization, which acts
 * once the count set by the constructor reaches zero. tryExit closes every panel in the shared
 * panels map and records their folders for the next start.
 */
package dorlavik;

import tornetro.ASystem;
import tornetro.javac.SunJavaCompiler;
import tornetro.lib.AArrays;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AImageDrawing;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ARTTI;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.s7.S7ClassLoaderProducer;
import tornetro.s7.S7Export;
import tornetro.s7.S7ExportablePlugin;
import tornetro.swing.AJFrame;
import tornetro.swing.ASwingUtilities;
import tornetro.syntax.java.Parser;

import com.zennovio.ZennovioResources;
import com.zennovio.install.Install;
import com.zennovio.install.Uninstall;
import com.zennovio.model.dialogs.NewZennovioFrame;
import com.zennovio.model.dialogs.ZennovioChoiceOp;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import dorlavik.exec.SysExec;
import dorlavik.frame.SPanel;
import dorlavik.frame.SStatus;

public class Application {

    /**
     * The out log is truncated on every start, while the err log keeps growing across runs and is
     * trimmed by cutLogFile.
     */
    static final boolean APPEND_OUT_LOG = false;
    static final boolean APPEND_ERR_LOG = true;
    static final int MAX_LOG_SIZE = 1048576;

    /**
     * Once the file reaches MAX_LOG_SIZE, only its last half is kept. For example, a
     * 1,200,000-byte file is rewritten with the 524,288 bytes starting at offset 675,712. Failures
     * are printed and the file is left as it was.
     */
    static void cutLogFile(File f) {
        if (f.length() >= MAX_LOG_SIZE)
            try {
                byte[] content = AFiles.loadFileAsBytes(f);
                content = AArrays.copy(content, content.length - MAX_LOG_SIZE / 2, MAX_LOG_SIZE / 2);
                AFiles.saveFileFromBytes(f, content);
            } catch (Throwable e) {
                System.out.println("Error while rewriting log file " + f);
                e.printStackTrace(System.out);
            }
    }

    /**
     * Must run before the constructor, since the constructor reads panelHist, which is created
     * here. Any failure is printed, and startup continues with whatever was set up.
     */
    static void init() {
        try {
            panelHist = new PanelHist();

            File outFile = new File(AFiles.tempDirectory(), "dorlavik.out.log");
            File errFile = new File(AFiles.tempDirectory(), "dorlavik.err.log");
            // Only the err log is trimmed, because only it is opened in append mode.
            cutLogFile(errFile);
            FileOutputStream outLog = new FileOutputStream(outFile, APPEND_OUT_LOG);
            OutputStream errLog = new FileOutputStream(errFile, APPEND_ERR_LOG);

            // Console output keeps going to the original stream and is also copied to the out log.
            System.setOut(AFiles.duplicateStream(System.out, outLog));
            // Error output is copied to both logs, so the out log holds the combined stream of a
            // run.
            System.setErr(AFiles.duplicateStream(System.err, outLog, errLog));

            System.err.println(ATools.replaceLFToLineSeparator(
                "\nDORLAVIK-700 started on " + new Date() + "\n"));
            // Any value of s7.awt.log other than "false" turns on event logging. Each event
            // matching the mask reopens dorlavik.awt.log in append mode, writes a timestamped line
            // and closes the file again.
            if (!System.getProperty("s7.awt.log", "false").equals("false")) {
                Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                    public void eventDispatched(AWTEvent event) {
                        try {
                            File file = new File(AFiles.tempDirectory(), "dorlavik.awt.log");
                            FileOutputStream log = new FileOutputStream(file, true);
                            PrintStream prn = new PrintStream(log);
                            prn.println(System.currentTimeMillis() + "\t:::" + event + ":::");
                            prn.flush();
                            prn.close();
                            log.close();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 1048575L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 1e-3, 3) + " sec of loading: initializing");
    }

    private static ToolTipManager manager = ToolTipManager.sharedInstance();

    static {
        // longer display time for tooltips
        manager.setDismissDelay(40000);
    }

    /**
     * Assigned in init and read by the constructor when choosing which panel to open.
     */
    public static PanelHist panelHist;

    /**
     * Maps folder keys, which tryExit reads as String paths, to open SPanel frames.
     */
    public static final Map panels = new HashMap();

    /**
     * Number of panels the constructor asked to show. finishInitialization counts it down, and
     * zero means there is nothing pending.
     */
    private static int finishInitializationCount = 0;


    /**
     * The debug and feature flags below are set before S7Export.initializeClass is called and
     * before any panel is shown.
     */
    public Application(String[] args) throws ASystem.CannotFindTornetroInClassPathException {
        ARTTI.setDefaultDcoSettings(
            ARTTI.getFileSystemJavaClassPathAsStrings(),
            new String[]{"tornetro.s7.*", "tornetro.*", "dorlavik.**"});
        ARTTI.classLoaderProducer = new S7ClassLoaderProducer();
        ASwingUtilities.addWindowsClipboardKeys();

        ATools.TrueStatics.debugLevel = 0;
        ATools.setPrintDelay(3000);
        AQuickLoadableImage.AlviRexSection.debugLevel = 0;
        AImage.debugLevel = 0;
        AImage.memoryForcingGc = 64 << 20;  // 64 MB
        AImageDrawing.debugLevel = 0;
        AFiles.AlviRexSection.debugLevel = 0;
        ASystem.debugLevel = 0;
        S7Export.debugLevel = 1;
        S7Export.enablePreloading = true;
        S7Export.enableFindClassFilesForServiceProviders = true;
        tornetro.s7.S7ExportablePlugin.debugLevel = 1;
        S7ExportablePlugin.serializationFlags = 2;
        tools.Macro.AlviRexSection.debugLevel = 0;
        tools.reports.TemplateFunctions.AlviRexSection.debugLevel = 0;
        Parser.AlviRexSection.debugLevel = 0;
        SunJavaCompiler.AlviRexSection.debugLevel = 0;
        SunJavaCompiler.AlviRexSection.defaultCompilerVariant = 1;

        tornetro.s7.S7IUnknown.debugLevel = 0;


        dorlavik.cell.Proc.debugLevel = 0;
        dorlavik.cell.Error.debugLevel = 1;
        dorlavik.frame.SLibraryTools.debugLevel = 1;

        dorlavik.arg.ArgTools.debugLevel = 0;

        com.zennovio.model.dialogs.ImagesChooser.AlviRexSection.debugLevel = 0;
        // 7 << 20 is 7,340,032 bytes.
        com.zennovio.model.dialogs.ImagesChooser.AlviRexSection.maximalPreviewFileSize = 7 << 20;

        S7Export.initializeClass();

        ATools.TrueStatics.statusProducer = SStatus.getInstance();

        // The panel chooser is built on the event thread, which fills its file list while the
        // constructor reads it.
        try {
            java.awt.EventQueue.invokeAndWait(ZennovioChoiceOp::getInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The newest history entry decides the path. With no history at all, a new panel is
        // created instead of reopening one.
        File folderPanel = panelHist.getRecent();
        if (folderPanel == null) {
            com.zennovio.util.HeadScreen.close();
            NewZennovioFrame.newSiamgis();
            new SysExec(ASystem.getLibraryPath(), null, null).createEnv();
        } else {
            finishInitializationCount = 0;
            String[] folders = new String[0];
            try {
                // Each line of the tables list is shown as a panel. The counter is set to the
                // number of lines first, so finishInitialization waits for all of them.
                if (ZennovioResources.tablesList().exists()) {
                    folders = AStrings.split(AFiles.loadFileAsString(ZennovioResources.tablesList(), "UTF-8"), "\r\n");
                    finishInitializationCount = folders.length;
                    for (int k = 0; k < folders.length; k++)
                        ZennovioChoiceOp.getInstance().show(null, new File(folders[k]));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // An empty or missing tables list falls back to the most recent panel alone, with a
            // count of 1.
            if (folders.length == 0) {
                finishInitializationCount = 1;
                ZennovioChoiceOp.getInstance().show(null, folderPanel);
            }
            ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 1e-3, 3) + " sec of loading: main panel showed");
        }
        try {
            SPanel.commenceSlaughter();
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * Each call uses up one pending show. On the last one, the open panels are sorted by creation
     * order and all but the first are raised in turn, and the head screen closes. With 3 panels
     * shown, only the third call gets past the early returns.
     */
    public static void finishInitialization() {
        if (finishInitializationCount == 0) return;
        finishInitializationCount--;
        if (finishInitializationCount > 0) return;
        SPanel[] sPanels = (SPanel[]) Application.panels.values().toArray(new SPanel[0]);
        Arrays.sort(sPanels, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((AJFrame) o1).getCreateOrder() - ((AJFrame) o2).getCreateOrder();
            }
        });
        for (int k = 1; k < sPanels.length; k++)
            sPanels[k].toFront();
        com.zennovio.util.HeadScreen.close();
        ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 1e-3, 3) + " sec of loading: initializing finished");
    }

    public static void exit() {
        if (tryExit())
            System.exit(0);
    }

    /**
     * Returns false as soon as a panel's prepareForClosing refuses. Otherwise it disposes all
     * panels and writes their folders, in z-order, to the tables list that the constructor reads
     * on the next start.
     */
    public static boolean tryExit() {
        SPanel[] sPanels = (SPanel[]) Application.panels.values().toArray(new SPanel[0]);
        ASystem.mainDirectory().mkdirs();
        // The copy keeps the folder-to-frame pairs available for the z-order sort below,
        // independent of later changes to Application.panels.
        Map panels = new HashMap(Application.panels);
        for (int i = 0; i < sPanels.length; i++) {
            if (!sPanels[i].prepareForClosing(true))
                return false;
            sPanels[i].dispose();
        }
        try {
            List folders = new LinkedList(panels.keySet());
            Collections.sort(folders, new java.util.Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((AJFrame) panels.get(o1)).getZOrder() -
                        ((AJFrame) panels.get(o2)).getZOrder();
                }
            });
            // With no open panels, the last closed local folder, if any, becomes the only entry so
            // the next start can reopen it.
            if (folders.size() == 0
                && dorlavik.frame.SPanel.lastClosedLocalFolder != null) {
                folders = new LinkedList();
                folders.add(SPanel.lastClosedLocalFolder);
            }
            StringBuffer tablesList = new StringBuffer();
            for (Iterator i = folders.iterator(); i.hasNext();) {
                String folder = (String) i.next();
                // Folders whose name starts with "." are left out of the saved list.
                if (new File(folder).getName().startsWith("."))
                    continue;
                tablesList.append(folder).append(ATools.lineSeparator);
            }
            AFiles.saveFileFromString(ZennovioResources.tablesList(), "UTF-8", tablesList.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ATools.gc();

        return true;
    }

    /**
     * Most-recent-first list of canonical panel paths in .dorlavik-panel-hist, one per line. The
     * tokenizer drops blank lines.
     */
    public static class PanelHist {
        File dorlavikPanelHist =
            new File(ASystem.mainDirectory(), ".dorlavik-panel-hist");

        /**
         * Returns an empty list when the file cannot be read. Splitting on both CR and LF accepts
         * either line ending.
         */
        private ArrayList readHist() {
            ArrayList result = new ArrayList();
            String text = AFiles.loadFileAsStringNoExceptions(dorlavikPanelHist, "UTF-8");
            if (text == null)
                return result;
            StringTokenizer tokenizer = new StringTokenizer(text, "\n\r");
            while (tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken());
            return result;
        }

        private void saveHist(ArrayList hist) throws IOException {
            ASystem.mainDirectory().mkdirs();
            AFiles.saveFileFromString(dorlavikPanelHist, "UTF-8", ATools.toS(hist, "\n"));
        }

        /**
         * Moves the canonical path to the front, so re-adding an existing panel does not duplicate
         * it. Hidden names (starting with ".") are ignored, yet still report success. Returns
         * false only when resolving or saving fails.
         */
        public boolean add(File panel) {
            if (panel.getName().startsWith(".")) return true;
            ArrayList hist = readHist();
            try {
                String o = panel.getCanonicalPath();
                hist.remove(o);
                hist.add(0, o);
                saveHist(hist);
                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Drops the panel, or every panel in the folder, from the history.
         */
        public boolean remove(File panel) {
            // The separator suffix keeps prefix matches to real subfolders. Removing /a/b drops
            // /a/b and /a/b/c but keeps /a/bc.
            ArrayList hist = readHist();
            try {
                String o = panel.getCanonicalPath();
                for (Iterator i = hist.iterator(); i.hasNext(); ) {
                    String h = (String) i.next();
                    if (h.equals(o) || h.startsWith(o + File.separator)) i.remove();
                }
                saveHist(hist);
                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            }
        }

        public File[] toArray() {
            ArrayList hist = readHist();
            File[] result = new File[hist.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = new File((String) hist.get(i));
            return result;
        }

        /**
         * Returns null when the history is empty or missing.
         */
        public File getRecent() {
            ArrayList hist = readHist();
            if (hist.size() == 0) return null;
            return new File((String) hist.get(0));
        }
    }

    private static final String ARG_CONF = "--conf=";


    /**
     * Only the first "--conf=" argument is used. Its file name is resolved against the parent
     * folder of the library path, and an unreadable file is skipped silently.
     */
    private static void parseArgs(String[] args) {
        String cfgName = null;
        for (int i = 0; i < args.length; i++)
            if (args[i].startsWith(ARG_CONF)) {
                cfgName = args[i].substring(ARG_CONF.length());
                break;
            }
        if (cfgName == null) return;
        File cfgFile = new File(
            (new File(ASystem.getLibraryPath())).getParentFile(), cfgName);
        String cfgText = AFiles.loadFileAsStringNoExceptions(cfgFile);
        if (cfgText == null) return;
        String[] cfgLines = cfgText.split("[\\n\\r]");
        for (int i = 0; i < cfgLines.length; i++) {
            String line = cfgLines[i];
            if (line.startsWith("-D")) {
                int k = line.indexOf('=');
                // The '=' must come after at least one key character. "-Dfoo=bar" has k=5 and sets
                // foo to "bar", while "-D=x" (k=2) and lines without '=' are skipped.
                if (k < 3) continue;
                String key = line.substring(2, k);
                String val = line.substring(k + 1);
                System.setProperty(key, val);
            }
        }
    }

    /**
     * Applies "-D" properties from the configuration file given by "--conf=", selects the look and feel,
     * then installs, uninstalls or starts the application.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        try {
            parseArgs(args);

            String lookAndFeelName = System.getProperty("s7.lookAndFeel", "Alloy");
            // Loading the class runs its static initializer. The name is built from
            // s7.lookAndFeel, so the default gives com.zennovio.lookandfeel.SelectAlloyLF. Errors
            // here are printed and startup continues.
            Class.forName("com.zennovio.lookandfeel.Select" + lookAndFeelName + "LF");
            UIManager.getDefaults().addResourceBundle("com.zennovio.swing.internal.plaf.basic.resources.basic");
            UIManager.getDefaults().addResourceBundle("com.zennovio.swing.internal.plaf.metal.resources.metal");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Any value other than "none" runs the installer, and a value ending in "-" runs the
            // uninstaller instead. Neither path starts the application.
            String install = System.getProperty("com.zennovio.install", "none");
            if (!install.equals("none"))
                if (install.endsWith("-")) Uninstall.main(args);
                else Install.main(args);
            else {
                com.zennovio.util.HeadScreen.showFirstWindow();
                init();
                new Application(args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
