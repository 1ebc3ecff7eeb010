/*
 * Runs the shared NewZennovioPanel inside a modal dialog and returns the template it yields, or
 * null. The dialog's position comes from bounds the panel remembered from earlier use, or is
 * centred on screen the first time. After the modal show returns, the panel's bounds are saved and
 * the panel and its listener are detached so the same panel can be placed in a later window.
 */
package com.zennovio.model.dialogs;

import tornetro.swing.AJDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class NewZennovioDialog extends AJDialog {

    public static File getNewSiamgis(Frame parent) {
        // A one-element array lets the anonymous listener hand the result back; it stays null
        // unless "create" fires.
        final File[] result = new File[1];
        final NewZennovioPanel panel = NewZennovioPanel.getInstance();
        final NewZennovioDialog dialog = new NewZennovioDialog(parent, true);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        Rectangle ownerBounds = panel.getOwnerBounds();
        if (ownerBounds == null) {
            dialog.pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dialogSize = dialog.getSize();
            // Centres on screen. For a 1920×1080 screen and a 400×300 dialog: ((1920−400)/2,
            // (1080−300)/2) = (760, 390).
            dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);
        } else {
            dialog.setBounds(ownerBounds);
        }
        dialog.getRootPane().setDefaultButton(panel.getDefaultButton());
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String actionCommand = evt.getActionCommand();
                if ("create".equals(actionCommand)) {
                    result[0] = panel.getTemplate();
                    dialog.hide();
                } else if ("cancel".equals(actionCommand)) {
                    result[0] = null;
                    dialog.hide();
                }
            }
        };
        panel.addButtonListener(buttonListener);
        // Modal, so this blocks until a button handler hides the dialog.
        dialog.show();
        // Saves the final bounds so the next dialog or frame built on this panel opens in the same
        // place.
        panel.setOwnerBounds(dialog.getBounds());
        dialog.getContentPane().remove(panel);
        panel.removeButtonListener(buttonListener);
        // Disposed later on the event thread, so a caller off that thread never waits on it.
        EventQueue.invokeLater(dialog::dispose);
        return result[0];
    }

    private NewZennovioDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        this.setTitle("ZENNOVIO Templates");
    }

    public static void main(String[] args) {
        System.out.println(getNewSiamgis(new Frame()));
    }
}
