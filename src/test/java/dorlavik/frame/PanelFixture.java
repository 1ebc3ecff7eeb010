package dorlavik.frame;

// Shared helpers of the panel window tests: open a panel folder in a real SPanel window, run code on
// the Swing thread, wait for conditions, find components and windows (run under xvfb-run). The public
// ones serve the window tests of other packages too.

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import tornetro.lib.AFiles;
import tornetro.lib.ATools;

import dorlavik.Application;

public class PanelFixture {
    static final long TIMEOUT = 30000;

    /** Writes .cells.xml (if given) into the folder and opens it as the user does: shown, loaded, run. */
    static SPanel open(File folder, String cellsXml) throws Exception {
        ATools.TrueStatics.statusProducer = SStatus.getInstance();
        if (cellsXml != null)
            AFiles.saveFileFromString(new File(folder, ".cells.xml"), "UTF-8",
                "<?xml version=\"1.0\"?>\n" + cellsXml);
        final String key = folder.getAbsolutePath();
        final SPanel panel = call(() -> {
            SPanel p = new SPanel(key);
            p.exitOnCloseLast = false;
            if (p.packFrame)
                p.setSize(900, 600);
            p.setVisible(true);
            return p;
        });
        Application.panels.put(key, panel);
        idle(panel);
        return panel;
    }

    /** Waits for the panel's executions and the Swing events they posted. */
    static void idle(SPanel panel) throws Exception {
        panel.sysExec.waitForIdle();
        EventQueue.invokeAndWait(() -> { });
        panel.sysExec.waitForIdle();
        EventQueue.invokeAndWait(() -> { });
    }

    static void close(SPanel panel) throws Exception {
        for (Window w : Window.getWindows())
            if (w != panel && w.isShowing())
                run(w::dispose);
        run(() -> {
            panel.prepareForClosing(false);
            panel.dispose();
        });
    }

    public static void run(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static <T> T call(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        return (T)result[0];
    }

    /** Polls the condition on the Swing thread until it holds; fails after the timeout. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!Boolean.TRUE.equals(call(condition))) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    /** The first showing window of the class (or a subclass) whose title contains the text. */
    public static <T extends Window> T window(Class<T> type, String title) throws Exception {
        Window[] found = new Window[1];
        waitFor(type.getSimpleName() + " " + title, () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && (title == null || title(w).contains(title))) {
                    found[0] = w;
                    return true;
                }
            return false;
        });
        return type.cast(found[0]);
    }

    private static String title(Window w) {
        if (w instanceof java.awt.Frame)
            return String.valueOf(((java.awt.Frame)w).getTitle());
        if (w instanceof java.awt.Dialog)
            return String.valueOf(((java.awt.Dialog)w).getTitle());
        return "";
    }

    /** The first component of the class under the container (depth first), or null. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container)child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The button under the container with the tooltip and the text. */
    static javax.swing.AbstractButton button(Container c, String toolTip, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.AbstractButton) {
                javax.swing.AbstractButton b = (javax.swing.AbstractButton)child;
                if (toolTip.equals(b.getToolTipText()) && text.equals(String.valueOf(b.getText())))
                    return b;
            }
            if (child instanceof Container) {
                javax.swing.AbstractButton b = button((Container)child, toolTip, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** The button (any AbstractButton) under the container whose text or tooltip is the text. */
    public static javax.swing.AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.AbstractButton) {
                javax.swing.AbstractButton b = (javax.swing.AbstractButton)child;
                if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
                    return b;
            }
            if (child instanceof Container) {
                javax.swing.AbstractButton b = button((Container)child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Clicks the menu item of the window's menu bar with the text (the resource text), as a user does. */
    static void menu(javax.swing.JFrame frame, String text) throws Exception {
        javax.swing.JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            javax.swing.JMenuItem item = menuItem(bar.getMenu(i), text);
            if (item != null) {
                // Later: a modal dialog it opens must not block the test.
                EventQueue.invokeLater(item::doClick);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static javax.swing.JMenuItem menuItem(javax.swing.JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof javax.swing.JMenu) {
                javax.swing.JMenuItem item = menuItem((javax.swing.JMenu)c, text);
                if (item != null)
                    return item;
            } else if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem)c).getText()))
                return (javax.swing.JMenuItem)c;
        }
        return null;
    }

    /** Every component of the class under the container, depth first. */
    public static <T> java.util.List<T> findAll(Container c, Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                result.add(type.cast(child));
            if (child instanceof Container)
                result.addAll(findAll((Container)child, type));
        }
        return result;
    }

    /** Selects the table cell as a user's click does (on the Swing thread). */
    static void select(SPanel panel, String link) {
        dorlavik.cell.Link.Link2D at = new dorlavik.cell.Link(link).get2D();
        panel.sTable1.changeSelection(at.row, at.col, false, false);
    }
}
