// J38: RegistrationForm.main and the product-key dialog run, and the key check stays in force: an
// invalid code is refused and no licence file is written.
package com.zennovio.install;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zennovio.registration.RegistrationForm;

import dorlavik.frame.PanelFixture;

/**
 * Both tests drive real Swing windows and end by checking that no licence file was written; each
 * test gets its own user.home under the temporary folder.
 */
public class RegistrationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String home;

    /**
     * The real home is saved here and put back in restoreHome, which JUnit runs even when a test
     * fails, so later tests see the real home again.
     */
    @Before
    public void setHome() {
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    private static Window window(Class<?> kind, String title) throws Exception {
        Window[] found = new Window[1];
        // Polls through PanelFixture.waitFor until a showing window of the given class has the
        // title; a Frame's title and a Dialog's title come from different getters, and if several
        // windows match, the last one scanned wins.
        PanelFixture.waitFor("window " + title, () -> {
            for (Window w : Window.getWindows())
                if (kind.isInstance(w) && w.isShowing()
                    && title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))
                    found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    private static AbstractButton button(Container c, String text) {
        // Matches on a prefix and returns the first hit in findAll's order, so "Continue" can also
        // match "Continue Evaluation"; when nothing matches, the test fails.
        for (AbstractButton b : PanelFixture.findAll(c, AbstractButton.class))
            if (b.getText().startsWith(text))
                return b;
        throw new AssertionError("no button " + text);
    }

    private File licences() {
        return new File(tmp.getRoot(), ".zennovio");
    }

    @Test
    public void registrationFormRefusesAnInvalidCode() throws Exception {
        RegistrationForm.main(new String[0]);
        Window form = window(Frame.class, "ZENNOVIO Registration");
        List<JTextField> fields = PanelFixture.findAll(form, JTextField.class);
        assertEquals(3, fields.size());
        PanelFixture.run(() -> {
            fields.get(0).setText("Ann Example");
            fields.get(2).setText("abcde-12345-fghij-67890-klmno-pqrst");
        });
        AbstractButton ok = button(form, "Ok");
        // invokeLater returns at once, so this thread goes on to wait for the warning while the
        // click runs on the event thread.
        SwingUtilities.invokeLater(ok::doClick);
        Window warning = window(Dialog.class, "ZENNOVIO Registration");
        JOptionPane pane = PanelFixture.find(warning, JOptionPane.class);
        assertEquals("Invalid registration code.", pane.getMessage());
        PanelFixture.run(warning::dispose);
        PanelFixture.run(form::dispose);
        // Passes when the licence folder is missing or empty.
        assertFalse(licences().exists() && licences().list().length > 0);
    }

    @Test
    public void productKeyDialogKeepsContinueOffForAnInvalidKey() throws Exception {
        // enterProductKey runs on its own thread because it returns only once the dialog closes; 9
        // is the number of trial days shown on the evaluate button, and get() later waits for the
        // result.
        FutureTask<Boolean> trial = new FutureTask<>(() -> ProductKeyDialog.enterProductKey(null, 9, null));
        new Thread(trial).start();
        Window dialog = window(Dialog.class, "ZENNOVIO");
        AbstractButton cont = button((Container)dialog, "Continue");
        // Checks that the prefix search found the plain Continue button and not Continue
        // Evaluation.
        assertEquals("Continue", cont.getText());
        List<JTextField> fields = PanelFixture.findAll(dialog, JTextField.class);
        PanelFixture.run(() -> fields.get(2).setText("abcde-12345-fghij-67890-klmno-pqrst"));
        // With an invalid key in the third field, Continue must stay disabled.
        assertFalse(cont.isEnabled());
        AbstractButton evaluate = button((Container)dialog, "Continue Evaluation");
        assertEquals("Continue Evaluation (9 days left)", evaluate.getText());
        PanelFixture.run(evaluate::doClick);
        assertFalse(trial.get());

        // with the trial over only the purchase hint is left
        FutureTask<Boolean> expired = new FutureTask<>(() -> ProductKeyDialog.enterProductKey(null, -1, null));
        new Thread(expired).start();
        Window over = window(Dialog.class, "ZENNOVIO");
        // With -1 days the evaluate button is present but not showing, and a showing label must
        // carry the purchase hint.
        assertFalse(button((Container)over, "Continue Evaluation").isShowing());
        boolean hint = false;
        for (JLabel l : PanelFixture.findAll(over, JLabel.class))
            hint |= l.isShowing() && l.getText().contains("you should purchase it");
        assertTrue(hint);
        // Hiding the dialog ends the call, which must then return false.
        PanelFixture.run(() -> over.setVisible(false));
        assertFalse(expired.get());
        assertFalse(licences().exists() && licences().list().length > 0);
    }
}
