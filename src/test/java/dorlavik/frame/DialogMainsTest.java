// J40: the test mains of the dialogs (Tip of the Day, templates frame and picker, About, Table size,
// Paste Special) open with the texts, page and icon they load from the class path.
package dorlavik.frame;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogMainsTest {

    private interface Main {
        void run(String[] args) throws Exception;
    }

    /** Runs main on its own thread (a modal dialog blocks it), hands the window it opens to check, then closes it. */
    private static void open(Main main, String title, Consumer<Window> check) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                main.run(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        Window window = null;
        for (int i = 0; i < 500 && window == null; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))
                    window = w;
            Thread.sleep(20);
        }
        assertNotNull("no window " + title, window);
        check.accept(window);
        Window shown = window;
        SwingUtilities.invokeAndWait(() -> {
            shown.setVisible(false);
            shown.dispose();
        });
        thread.join(10000);
        assertFalse(title, thread.isAlive());
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> List<T> find(Container c, Class<T> kind, List<T> found) {
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child))
                found.add(kind.cast(child));
            if (child instanceof Container)
                find((Container)child, kind, found);
        }
        return found;
    }

    private static List<String> texts(Window w) {
        List<String> result = new ArrayList<>();
        for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>()))
            result.add(b.getText());
        for (JLabel l : find(w, JLabel.class, new ArrayList<JLabel>()))
            result.add(l.getText());
        return result;
    }

    @Test
    public void dialogMainsOpenWithTheirResources() throws Exception {
        open(com.zennovio.tips.TipOfTheDayDialog::main, "Tip of the Day",
            w -> assertTrue(texts(w).contains("Next Tip")));
        open(com.zennovio.model.dialogs.NewZennovioFrame::main, "ZENNOVIO Templates", w -> {});
        open(SAboutDialog::main, "About ZENNOVIO", w -> {
            assertTrue(texts(w).contains("OK"));
            JEditorPane pane = find(w, JEditorPane.class, new ArrayList<JEditorPane>()).get(0);
            // the page loads in the background
            for (int i = 0; i < 500 && !pane.getText().contains("Image analysis"); i++)
                pause();
            assertTrue(pane.getText(), pane.getText().contains("Image analysis laid out as a spreadsheet"));
        });
        open(dorlavik.table.TableSize::main, "Table Size",
            w -> assertTrue(texts(w).containsAll(java.util.Arrays.asList("Rows:", "Columns:", "OK", "Cancel"))));
        open(dorlavik.table.PasteSpecialDialog::main, "Paste Special", w -> {
            JList<?> types = find(w, JList.class, new ArrayList<JList>()).get(0);
            assertEquals(13, types.getModel().getSize());
            assertEquals("Array of doubles", types.getModel().getElementAt(12).toString());
            assertTrue(texts(w).contains("Pastes the clipboard text as Text."));
        });

        // the template picker prints the chosen template folder, here none (Cancel)
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            open(com.zennovio.model.dialogs.NewZennovioDialog::main, "ZENNOVIO Templates", w -> {
                AbstractButton home = null;
                for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if ("Home".equals(b.getText()))
                        home = b;
                assertNotNull(home.getIcon());
                for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if ("Cancel".equals(b.getText()))
                        SwingUtilities.invokeLater(b::doClick);
                for (int i = 0; i < 500 && w.isShowing(); i++)
                    pause();
                assertFalse(w.isShowing());
            });
        } finally {
            System.setOut(out);
        }
        assertEquals("null", printed.toString().trim());
    }
}
