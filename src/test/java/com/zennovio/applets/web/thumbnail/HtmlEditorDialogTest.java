// Tests that the HtmlEditor dialog's buttons call their listeners and then hide the dialog.
package com.zennovio.applets.web.thumbnail;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

import dorlavik.frame.PanelFixture;

public class HtmlEditorDialogTest {

    @Test
    public void buttonsCallTheirListenerThenHide() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HtmlEditor editor = new HtmlEditor("<b>x</b>");
            TextTracker ok = new TextTracker(editor);
            JDialog dialog = HtmlEditor.createDialog(null, "t", false, editor, ok, null);
            dialog.setVisible(true);
            editor.setText("edited");
            PanelFixture.button(dialog, "OK").doClick();
            assertEquals("edited", ok.getText());
            assertFalse(dialog.isVisible());

            // Cancel leaves the OK listener alone; a null cancel listener is allowed.
            TextTracker ok2 = new TextTracker(editor);
            JDialog dialog2 = HtmlEditor.createDialog(null, "t", false, editor, ok2, null);
            dialog2.setVisible(true);
            PanelFixture.button(dialog2, "Cancel").doClick();
            assertNull(ok2.getText());
            assertFalse(dialog2.isVisible());

            // Closer hides a dialog when its window is closed.
            dialog2.setVisible(true);
            new HtmlEditorDialog.Closer().windowClosing(new WindowEvent(dialog2, WindowEvent.WINDOW_CLOSING));
            assertFalse(dialog2.isVisible());
        });
    }
}
