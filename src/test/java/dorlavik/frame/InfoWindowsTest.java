/*
 * Checks the splash windows and the Help menu's windows against a live, empty panel. splashes
 * counts the showing HeadScreen windows, optionally only those owned by a given class, and the
 * test steps the splash through show, move and close, waiting for each count. Menu clicks are
 * posted to the Swing thread, so each window is then found by polling over all windows rather than
 * being returned by the click.
 */
package dorlavik.frame;

// J37 window test: the splash screen shows at start and over the opened panel until it closes; Help ›
// About shows the about page, Help › Help contents the help tree and its pages, Help › Memory the heap.

import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlavik.component.CHelpPanel;
import com.zennovio.util.HeadScreen;

public class InfoWindowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The showing splash windows (HeadScreen's first or second window). */
    static int splashes(Class<?> owner) {
        // Only showing HeadScreen inner-class windows wider than 100 pixels count; a null owner
        // class counts them whatever their owner.
        int count = 0;
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w.isShowing() && w.getClass().getName().startsWith("com.zennovio.util.HeadScreen$")
                && w.getWidth() > 100 && (owner == null || owner.isInstance(w.getOwner())))
                count++;
        return count;
    }

    @Test
    public void splashAboutHelpMemory() throws Exception {
        // The splash shows at start, moves over the opened panel, and closes when the panels are loaded.
        PanelFixture.run(HeadScreen::showFirstWindow);
        PanelFixture.waitFor("the splash", () -> splashes(null) == 1);
        SPanel panel = PanelFixture.open(tmp.newFolder("info"), "<cells version=\"2.0-std\" max=\"B2\"></cells>");
        try {
            PanelFixture.run(() -> HeadScreen.showSecondWindow(panel));
            // Both counts being 1 means the one splash left is the one owned by the panel.
            PanelFixture.waitFor("the splash over the panel", () -> splashes(SPanel.class) == 1 && splashes(null) == 1);
            PanelFixture.run(HeadScreen::close);
            PanelFixture.waitFor("no splash", () -> splashes(null) == 0);

            PanelFixture.menu(panel, SPanel.res.getString("About"));
            SAboutDialog about = PanelFixture.window(SAboutDialog.class, null);
            JEditorPane page = PanelFixture.find(about, JEditorPane.class);
            // A document longer than 20 characters shows that the page has loaded.
            PanelFixture.waitFor("the about page", () -> page.getDocument().getLength() > 20);
            PanelFixture.run(() -> PanelFixture.button(about, "OK").doClick());
            PanelFixture.waitFor("About to close", () -> !about.isShowing());

            PanelFixture.menu(panel, SPanel.res.getString("Help_contents"));
            JTree[] tree = new JTree[1];
            // The help window is recognised by its CHelpPanel, and its tree must list at least one
            // row.
            PanelFixture.waitFor("the help tree", () -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w.isShowing() && PanelFixture.find(w, CHelpPanel.class) != null)
                        return (tree[0] = PanelFixture.find(w, JTree.class)).getRowCount() > 0;
                return false;
            });
            JEditorPane help = PanelFixture.find(tree[0].getTopLevelAncestor(), JEditorPane.class);
            PanelFixture.run(() -> tree[0].setSelectionRow(0));
            // Selecting the first row must load the page whose address ends in panels.html.
            PanelFixture.waitFor("the chosen help page", () -> help.getPage() != null
                && help.getPage().toString().endsWith("panels.html"));

            PanelFixture.menu(panel, SPanel.res.getString("Memory"));
            PanelFixture.waitFor("the heap shown in bytes", () -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && PanelFixture.find((JDialog)w, SMemory.class) != null) {
                        JProgressBar used = PanelFixture.find((JDialog)w, JProgressBar.class);
                        // The bar's text must hold only digits and spaces, and some of the bar
                        // must be filled.
                        return used.getString().trim().matches("[0-9 ]+") && used.getPercentComplete() > 0;
                    }
                return false;
            });
        } finally {
            // close disposes every other showing window too, so the help and memory windows go
            // with the panel.
            PanelFixture.close(panel);
        }
    }
}
