/*
 * Runs each panel job end to end by preparing panel folders and session files under a fresh home
 * folder, then launching this same class in a child JVM with a scenario name. In the child, main()
 * starts the program and drive() works its windows for that scenario, reporting what it sees on
 * lines prefixed "RESULT ". start() collects those lines and requires the child to exit with
 * status 0, after which each test checks the returned lines and the files left behind. The parent
 * and child share nothing but the home folder, the system properties passed on the command line
 * and the output file.
 */
package dorlavik.frame;

// The panel jobs as a user runs them (J1, J5-J9): each test starts the program (Application.main) in a
// child JVM with a fresh user folder; main() below drives its windows there; the test checks the files.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zennovio.model.dialogs.ZennovioChoiceOp;

import dorlavik.Application;
import dorlavik.cell.Link;

public class PanelJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * home becomes the child's user.home, and work is the folder under it where panels and session
     * files go; the tests assume the child's ASystem.mainDirectory() resolves to this same folder.
     * lib is forwarded to the child as s7.library.path.
     */
    private File home, work, lib;

    @Before
    public void setUp() throws Exception {
        // A new folder per test means the child starts with no session files unless the test
        // writes them.
        home = tmp.newFolder("home");
        work = new File(home, "My Workbench");
        // The test JVM must be given s7.library.path, since it is passed on unchanged;
        // newMergesTheSuperTemplate replaces it before calling start().
        lib = new File(System.getProperty("s7.library.path"));
    }

    private static void write(File file, String text) throws Exception {
        // Creates parent folders so that nested names such as "Folder/C" or "templates/Base" can
        // be written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A saved panel of the user folder whose A1 holds the number, followed by the other cells. */
    private File panel(String name, double a1, String... cells) throws Exception {
        // Concatenating the double gives Java's text form, so panel("A", 1) stores A1 as 1.0 and
        // panel("B", 2.5) stores 2.5; the extra cells are joined with newlines before the closing
        // tag.
        File folder = new File(work, name);
        write(new File(folder, ".cells.xml"), "<?xml version=\"1.0\"?>\n<cells version=\"2.0-std\" max=\"O15\">\n"
            + "<A1 modification=\"1\"><object class=\"Double\">" + a1 + "</object></A1>\n"
            + String.join("\n", cells) + "</cells>");
        return folder;
    }

    /** Panels the last session left open (its history and tables list). */
    private void session(File... open) throws Exception {
        // One canonical path per line, in argument order; both the history and the tables list get
        // the same text.
        StringBuilder list = new StringBuilder();
        for (File f : open)
            list.append(f.getCanonicalPath()).append('\n');
        write(new File(work, ".dorlavik-panel-hist"), list.toString());
        write(new File(work, ".dorlavik-tables"), list.toString());
    }

    /** Runs the scenario in a child JVM started as dorlavik.sh does; it must end normally. Returns its "RESULT" lines. */
    private List<String> start(String scenario, String... args) throws Exception {
        // The child uses the same java binary and classpath, with its temp folder under tmp so its
        // files are removed along with the test's. The transformer factory defaults to the JDK's
        // built-in XSLTC class unless the test JVM sets one.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
            "-Djavax.xml.transform.TransformerFactory=" + System.getProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl"),
            "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.io.tmpdir=" + tmp.getRoot(),
            "-Ds7.lookAndFeel=Metal", "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Ds7.library.path=" + lib, PanelJobsTest.class.getName(), scenario));
        cmd.addAll(Arrays.asList(args));
        // stdout and stderr are merged into one file per scenario, so every failure message can
        // quote the child's full output.
        File out = new File(tmp.getRoot(), scenario + ".out");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // The child's own watchdog fires after 120 seconds and prints a RESULT line, so this
        // 150-second wait is only a backstop for a child that cannot even halt.
        if (!p.waitFor(150, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(scenario + " did not end:\n" + read(out));
        }
        List<String> result = new ArrayList<>();
        // "RESULT " is 7 characters, so substring(7) leaves just the reported text; trim drops a
        // trailing carriage return or spaces.
        for (String line : read(out).split("\n"))
            if (line.startsWith("RESULT "))
                result.add(line.substring(7).trim());
        // The exit code is checked only after the output has been read: exit 0 means drive()
        // returned, 2 means it threw, and 3 means the watchdog halted it.
        assertEquals(scenario + ":\n" + read(out), 0, p.exitValue());
        return result;
    }

    @Test
    public void firstRunPicksATemplateLaterRunsReopenTheSession() throws Exception {
        // With no session files, the child shows the template picker and creates work/.Empty from
        // the Empty template.
        List<String> first = start("first");
        assertEquals(Arrays.asList(new File(work, ".Empty").getAbsolutePath()), first);
        assertTrue(read(new File(work, ".Empty/.cells.xml")).contains("version=\"2.0-std\""));

        File a = panel("A", 1), b = panel("B", 2);
        // The session lists B before A, yet A comes first in the expected result because panels()
        // in the child sorts by folder path.
        session(b, a);
        List<String> later = start("reopen", "2");
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), later);
    }

    @Test
    public void exitRemembersTheOpenPanels() throws Exception {
        File a = panel("A", 1), b = panel("B", 2);
        session(a);
        // Only A is reopened from the session; the child opens B itself and then exits, so the
        // tables list must end up naming both.
        start("exit", "B");
        // Splitting on optional whitespace followed by a newline tolerates carriage returns or
        // trailing spaces in the saved list.
        List<String> tables = Arrays.asList(read(new File(work, ".dorlavik-tables")).trim().split("\\s*\n"));
        assertEquals(2, tables.size());
        assertTrue(tables.containsAll(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())));
    }

    @Test
    public void newMergesTheSuperTemplate() throws Exception {
        File install = tmp.newFolder("install");
        // The templates are written at install/templates next to the new lib folder, and the test
        // relies on the child finding them there.
        lib = new File(install, "lib");
        write(new File(install, "templates/Base/.cells.xml"), "<?xml version=\"1.0\"?>\n"
            + "<cells version=\"2.0-std\" max=\"O15\" width=\"80\">\n<A1><object class=\"Int\">1</object></A1>\n</cells>");
        write(new File(install, "templates/Base/notes.txt"), "from Base");
        write(new File(install, "templates/Derived/.cells.xml"), "<?xml version=\"1.0\"?>\n"
            + "<cells super=\"Base\" width=\"150\">\n<B1><object class=\"Int\">2</object></B1>\n</cells>");
        session(panel("A", 1));
        List<String> result = start("new", "Derived");
        File created = new File(work, ".Derived");
        // A1=1 can only come from Base and B1=2 only from Derived, so the result proves that the
        // super template was merged; width 150 from Derived must replace Base's 80.
        assertEquals(Arrays.asList(created.getAbsolutePath(), "A1=1 B1=2"), result);
        String cells = read(new File(created, ".cells.xml"));
        assertTrue(cells, cells.contains("width=\"150\"") && !cells.contains("width=\"80\""));
        assertTrue(new File(created, "notes.txt").exists());
    }

    @Test
    public void openShowsTheChosenPanel() throws Exception {
        session(panel("A", 1));
        // B exists only on disk and is not in the session, so it can appear only through the Open
        // dialog; its A1 of 2.5 is reported as "2.5".
        panel("B", 2.5);
        assertEquals(Arrays.asList(new File(work, "B").getAbsolutePath() + " A1=2.5"), start("open", "B"));
    }

    @Test
    public void saveAndSaveAsWriteTheCellsAndTheConfiguration() throws Exception {
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        // A 3000-character string in B1 is expected to be saved outside .cells.xml, in a .cells$B1
        // file marked external="UTF-8".
        File a = panel("A", 1, "<B1><object class=\"String\">" + new String(text) + "</object></B1>");
        session(a);
        start("save", "A copy");
        // Both the original panel and the one written by Save as must contain the cells, the
        // external value and a configuration file.
        for (File f : new File[] {a, new File(work, "A copy")}) {
            String cells = read(new File(f, ".cells.xml"));
            assertTrue(cells, cells.contains("<A1") && cells.contains("1.0") && cells.contains("external=\"UTF-8\""));
            assertEquals(3000, read(new File(f, ".cells$B1")).length());
            assertTrue(read(new File(f, ".conf.xml")).contains("<conf"));
        }
    }

    @Test
    public void deleteRemovesOnlyWhatMayGo() throws Exception {
        File a = panel("A", 1), b = panel("B", 2);
        // Folder holds the panel C plus a plain file, so deleting Folder must not remove it and C
        // must stay.
        File c = panel("Folder/C", 3);
        write(new File(work, "Folder/notes.txt"), "not a panel");
        session(a);
        // B was opened before: the deleted panel leaves the history too.
        write(new File(work, ".dorlavik-panel-hist"), a.getCanonicalPath() + "\n" + b.getCanonicalPath() + "\n");
        start("delete");
        assertFalse(b.exists());
        assertEquals(a.getCanonicalPath(), read(new File(work, ".dorlavik-panel-hist")).trim());
        assertTrue(new File(a, ".cells.xml").exists());
        assertTrue(new File(c, ".cells.xml").exists());
    }

    // ------------------------------------------------------------------ the child JVM

    private static final ResourceBundle res = ResourceBundle.getBundle("dorlavik.frame.Res");

    public static void main(String[] args) {
        // The daemon watchdog cannot keep the JVM alive; if the scenario hangs for 120 seconds it
        // prints a RESULT line and halts with status 3, skipping shutdown hooks.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(120000);
            } catch (InterruptedException e) {
            }
            System.out.println("RESULT timed out");
            Runtime.getRuntime().halt(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        try {
            Application.main(new String[0]);
            drive(args);
            // Exit is explicit because the program's open windows would otherwise keep the JVM
            // running.
            System.exit(0);
        } catch (Throwable e) {
            // The trace goes to stdout, which the parent redirects into the output file that its
            // assertion message quotes.
            e.printStackTrace(System.out);
            System.exit(2);
        }
    }

    private static void result(String text) {
        // The flush matters because Runtime.halt in the watchdog does not flush buffered output.
        System.out.println("RESULT " + text);
        System.out.flush();
    }

    private static SPanel[] panels(int count) throws Exception {
        // Waits for exactly count open panels, then sorts them by folder path string so the
        // reported order does not depend on the map's order, for example A before B.
        PanelFixture.waitFor(count + " panels", () -> Application.panels.size() == count);
        SPanel[] result = (SPanel[])Application.panels.values().toArray(new SPanel[0]);
        Arrays.sort(result, (x, y) -> x.localFolder.compareTo(y.localFolder));
        for (SPanel p : result)
            PanelFixture.idle(p);
        return result;
    }

    private static SPanel panel(String name) throws Exception {
        // Panels are keyed by absolute folder path, which is why callers pass getAbsolutePath().
        PanelFixture.waitFor("panel " + name, () -> Application.panels.containsKey(name));
        SPanel p = (SPanel)Application.panels.get(name);
        PanelFixture.idle(p);
        return p;
    }

    private static String a1(SPanel p) throws Exception {
        // String.valueOf turns the Double 2.5 into "2.5" and a missing value into "null".
        return String.valueOf(p.sModel1.getCell(new Link("A1")).value);
    }

    /** Selects the tree node reached from the (hidden) root through nodes of these texts, expanding each. */
    private static void select(JTree tree, String... names) throws Exception {
        // The path is held in a one-element array so the retried lambda can extend it; each name
        // is matched against a child's toString(), and the search is retried until that child
        // appears under the expanded parent.
        TreePath[] path = {new TreePath(tree.getModel().getRoot())};
        for (String name : names)
            PanelFixture.waitFor("tree node " + name, () -> {
                tree.expandPath(path[0]);
                Object parent = path[0].getLastPathComponent();
                for (int i = 0; i < tree.getModel().getChildCount(parent); i++)
                    if (name.equals(tree.getModel().getChild(parent, i).toString())) {
                        path[0] = path[0].pathByAddingChild(tree.getModel().getChild(parent, i));
                        return true;
                    }
                return false;
            });
        PanelFixture.run(() -> tree.setSelectionPath(path[0]));
    }

    /** Selects the folder in the file tree of the open dialog, from the file system root down. */
    private static void select(SOpenPanelDialog dialog, File folder) throws Exception {
        LinkedList<String> names = new LinkedList<>();
        // Walks up from the canonical folder and prepends each name, so the list runs from the
        // file system root down; the root itself, having no parent, is named by its system display
        // name as the tree shows it.
        for (File f = folder.getCanonicalFile(); f != null; f = f.getParentFile())
            names.addFirst(f.getParentFile() == null ? FileSystemView.getFileSystemView().getSystemDisplayName(f) : f.getName());
        select(dialog.jTree1, names.toArray(new String[0]));
    }

    /** Answers the message or question box now showing with the option (JOptionPane.YES_OPTION or OK_OPTION). */
    private static void answer(int option) throws Exception {
        // Setting the JOptionPane's value closes the dialog that holds it; waiting until it is
        // hidden stops the next call from finding the same box again.
        JOptionPane box = showing(JOptionPane.class);
        PanelFixture.run(() -> box.setValue(option));
        PanelFixture.waitFor("the box to close", () -> !box.isShowing());
    }

    /** Waits for a showing dialog holding a component of the class; returns that component. */
    private static <T> T showing(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        // Scans every showing JDialog on each retry; the match is stored in found[0] inside the
        // condition so it can be returned after the wait.
        PanelFixture.waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && (found[0] = PanelFixture.find((JDialog)w, type)) != null)
                    return true;
            return false;
        });
        return type.cast(found[0]);
    }

    private static void drive(String[] args) throws Exception {
        String scenario = args[0];
        // The child reads its folder from the program itself rather than from the parent's field.
        File work = tornetro.ASystem.mainDirectory();
        if (scenario.equals("first")) {
            // On a first run the template picker is a top-level JFrame, whereas under Table › New
            // it is a JDialog.
            JFrame picker = PanelFixture.window(JFrame.class, "Templates");
            select(PanelFixture.find(picker, JTree.class), "templates", "Empty");
            PanelFixture.run(PanelFixture.button(picker, "Create")::doClick);
            result(panels(1)[0].localFolder);
        } else if (scenario.equals("reopen")) {
            for (SPanel p : panels(Integer.parseInt(args[1])))
                result(p.localFolder);
        } else if (scenario.equals("exit")) {
            panels(1);
            // Opens work/B as a second panel; the two-panel wait below confirms it before Exit is
            // chosen.
            PanelFixture.run(() -> ZennovioChoiceOp.getInstance().show(null, new File(work, args[1])));
            PanelFixture.menu(panels(2)[0], res.getString("Exit"));
            // Exit is expected to end the JVM with status 0; if it is still running after 60
            // seconds, the AssertionError turns into exit 2.
            Thread.sleep(60000);
            throw new AssertionError("Exit did not end the program");
        } else if (scenario.equals("new")) {
            PanelFixture.menu(panels(1)[0], res.getString("New_table"));
            JDialog picker = PanelFixture.window(JDialog.class, "Templates");
            select(PanelFixture.find(picker, JTree.class), "templates", args[1]);
            PanelFixture.run(PanelFixture.button(picker, "Create")::doClick);
            // The new panel's folder is the template name with a leading dot, as in work/.Derived.
            SPanel created = panel(new File(work, "." + args[1]).getAbsolutePath());
            result(created.localFolder);
            result("A1=" + a1(created) + " B1=" + created.sModel1.getCell(new Link("B1")).value);
        } else if (scenario.equals("open")) {
            PanelFixture.menu(panels(1)[0], res.getString("Open_table"));
            SOpenPanelDialog dialog = PanelFixture.window(SOpenPanelDialog.class, null);
            select(dialog, new File(work, args[1]));
            PanelFixture.run(dialog.jButtonOk::doClick);
            SPanel opened = panel(new File(work, args[1]).getAbsolutePath());
            result(opened.localFolder + " A1=" + a1(opened));
        } else if (scenario.equals("save")) {
            SPanel p = panels(1)[0];
            PanelFixture.menu(p, res.getString("Save_table"));
            // Save as starts only once .conf.xml exists, so it never runs during the first save.
            PanelFixture.waitFor("saved", () -> new File(p.localFolder, ".conf.xml").exists());
            PanelFixture.menu(p, res.getString("Save_table_as"));
            JFileChooser chooser = showing(JFileChooser.class);
            PanelFixture.run(() -> {
                chooser.setSelectedFile(new File(work, args[1]));
                chooser.approveSelection();
            });
            // Waiting for a panel keyed by the copy's path shows that Save as finished and opened
            // the copy.
            panel(new File(work, args[1]).getAbsolutePath());
        } else if (scenario.equals("delete")) {
            PanelFixture.menu(panels(1)[0], res.getString("Open_table"));
            SOpenPanelDialog dialog = PanelFixture.window(SOpenPanelDialog.class, null);
            // A closed panel goes after a yes; the only open one and a folder holding other files stay.
            String[] names = {"B", "A", "Folder"};
            int[] answers = {JOptionPane.YES_OPTION, JOptionPane.OK_OPTION, JOptionPane.OK_OPTION};
            for (int i = 0; i < names.length; i++) {
                select(dialog, new File(work, names[i]));
                // The click is queued without waiting because it brings up a modal box, which
                // stays open until answer() below closes it from this thread.
                java.awt.EventQueue.invokeLater(dialog.jButtonDelete::doClick);
                answer(answers[i]);
            }
            // Cancel closes the dialog; drive() then returns and main exits with status 0, leaving
            // the parent to check the files.
            PanelFixture.run(dialog.jButtonCancel::doClick);
        }
    }
}
