/*
 * Wraps an HtmlEditor in a dialog owned by the window that holds the given component, with OK and
 * Cancel right-aligned below the editor. Each button runs its optional listener first and hides
 * the dialog afterwards, so a listener still sees the dialog up and can read the editor. Two
 * serializable adapters are nested here: one hides a window when it is closed, the other disposes
 * a window once it is hidden. The constructor attaches neither of them.
 */
package com.zennovio.applets.web.thumbnail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The dialog of HtmlEditor.createDialog: the editor with OK and Cancel buttons below it.
 * Each button calls its listener (if any) and then hides the dialog.
 */
class HtmlEditorDialog extends JDialog {

    HtmlEditorDialog(Component c, String title, boolean modal, HtmlEditor editorPane,
                     final ActionListener okListener, final ActionListener cancelListener)
        throws HeadlessException
    {
        // The owner is c itself when c is a Window, otherwise its window ancestor, and null when c
        // is null. Modal means application-modal, which blocks the application's other windows
        // while the dialog is shown.
        super(c instanceof Window ? (Window)c : c == null ? null : SwingUtilities.getWindowAncestor(c),
            title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        // Both captions come from HtmlEditor's resource bundle under the keys ok and cancel.
        JButton okButton = new JButton(HtmlEditor.resBundle.getString("ok"));
        JButton cancelButton = new JButton(HtmlEditor.resBundle.getString("cancel"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (okListener != null)
                    okListener.actionPerformed(e);
                // Hiding comes after the listener, so if the listener throws, setVisible(false) is
                // never reached and the dialog stays visible.
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cancelListener != null)
                    cancelListener.actionPerformed(e);
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editorPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack() sizes the dialog to the editor plus the button row before placement;
        // setLocationRelativeTo(null) centres it on the screen.
        pack();
        setLocationRelativeTo(c);
    }

    /**
     * Hides the dialog when its window is closed.
     */
    static class Closer extends WindowAdapter implements Serializable {
        public void windowClosing(WindowEvent e) {
            // Only hides, so the same dialog can be shown again with setVisible(true).
            e.getWindow().setVisible(false);
        }
    }

    /**
     * Disposes the dialog once it is hidden.
     */
    static class DisposeOnClose extends ComponentAdapter implements Serializable {
        /**
         * Precondition: attach this adapter only to a Window, because the event's component is
         * cast to one.
         */
        public void componentHidden(ComponentEvent e) {
            ((Window)e.getComponent()).dispose();
        }
    }
}
