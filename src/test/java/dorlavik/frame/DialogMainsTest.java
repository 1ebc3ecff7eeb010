// J40: the test mains of the dialogs (Tip of the Day, templates frame and picker, About, Table size,
// Paste Special) open with the texts, page and icon they load from the class path.
package dorlavik.frame;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogMainsTest {

    /**
     * Matches a static main that throws checked exceptions, so each dialog's main can be passed as
     * a method reference.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    /**
     * Runs on the test thread against the found window, and may throw, so assertions and waits
     * need no wrapping.
     */
    private interface Check {
        void accept(Window w) throws Exception;
    }

    /** Runs main on its own thread (a modal dialog blocks it), hands the window it opens to check, then closes it. */
    private static void open(Main main, String title, Check check) throws Exception {
        // A checked exception from main is rethrown unchecked and ends only this thread; the test
        // then sees it as the window never appearing or the thread staying alive.
        Thread thread = new Thread(() -> {
            try {
                main.run(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        Window[] window = new Window[1];
        // Titles must match exactly, unlike PanelFixture.window, which only needs the title to
        // contain the text; among several matching windows the last one listed is kept.
        PanelFixture.waitFor("window " + title, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))
                    window[0] = w;
            return window[0] != null;
        });
        check.accept(window[0]);
        // Hiding and disposing on the Swing thread lets a modal show return, so main can finish
        // before the join below.
        PanelFixture.run(() -> {
            window[0].setVisible(false);
            window[0].dispose();
        });
        // Waits at most ten seconds; a main still running after that fails the test under the
        // dialog's title.
        thread.join(10000);
        assertFalse(title, thread.isAlive());
    }

    /**
     * Collects button texts first and label texts after them, each depth first; a null text goes
     * into the list as null.
     */
    private static List<String> texts(Window w) {
        List<String> result = new ArrayList<>();
        for (AbstractButton b : PanelFixture.findAll(w, AbstractButton.class))
            result.add(b.getText());
        for (JLabel l : PanelFixture.findAll(w, JLabel.class))
            result.add(l.getText());
        return result;
    }

    @Test
    public void dialogMainsOpenWithTheirResources() throws Exception {
        open(com.zennovio.tips.TipOfTheDayDialog::main, "Tip of the Day",
            w -> assertTrue(texts(w).contains("Next Tip")));
        // This frame has the same title as the picker opened later; open disposes it here, and the
        // title search only takes showing windows, so the picker's search cannot find it.
        open(com.zennovio.model.dialogs.NewZennovioFrame::main, "ZENNOVIO Templates", w -> {});
        open(SAboutDialog::main, "About ZENNOVIO", w -> {
            assertTrue(texts(w).contains("OK"));
            JEditorPane pane = PanelFixture.find(w, JEditorPane.class);
            // the page loads in the background
            PanelFixture.waitFor("the about page", () -> pane.getText().contains("Image analysis"));
            assertTrue(pane.getText(), pane.getText().contains("Image analysis laid out as a spreadsheet"));
        });
        open(dorlavik.table.TableSize::main, "Table Size",
            w -> assertTrue(texts(w).containsAll(java.util.Arrays.asList("Rows:", "Columns:", "OK", "Cancel"))));
        open(dorlavik.table.PasteSpecialDialog::main, "Paste Special", w -> {
            JList<?> types = PanelFixture.find(w, JList.class);
            // Thirteen types, so the last one is at index 12.
            assertEquals(13, types.getModel().getSize());
            assertEquals("Array of doubles", types.getModel().getElementAt(12).toString());
            assertTrue(texts(w).contains("Pastes the clipboard text as Text."));
        });

        // the template picker prints the chosen template folder, here none (Cancel)
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With autoflush, each println reaches the buffer at once, before the check after open
        // reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            open(com.zennovio.model.dialogs.NewZennovioDialog::main, "ZENNOVIO Templates", w -> {
                AbstractButton home = null;
                for (AbstractButton b : PanelFixture.findAll(w, AbstractButton.class))
                    if ("Home".equals(b.getText()))
                        home = b;
                assertNotNull(home.getIcon());
                for (AbstractButton b : PanelFixture.findAll(w, AbstractButton.class))
                    if ("Cancel".equals(b.getText()))
                        SwingUtilities.invokeLater(b::doClick);
                PanelFixture.waitFor("the picker to close", () -> !w.isShowing());
                assertFalse(w.isShowing());
            });
        } finally {
            // Restored in finally, so a failed assertion still leaves later output going to the
            // console.
            System.setOut(out);
        }
        // trim drops the line end of println, and a null folder prints as the text null.
        assertEquals("null", printed.toString().trim());
    }
}
