/*
 * Shows a ZennovioChooser in a modal dialog whose own Open and Cancel buttons replace the
 * chooser's, and keeps the approved file in result. The buttons call approveSelection or
 * cancelSelection on the chooser. The chooser's action events come back to performAction, which
 * sets result and hides the dialog, so show() returns once a choice is made.
 */
package com.zennovio.model.dialogs;

import tornetro.lib.ATools;
import tornetro.swing.AJDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Modal dialog wrapping a ZennovioChooser with its own Open and Cancel buttons. After it closes,
 * result is the chosen file, or null on cancel.
 */
class OpenZennovioDialog extends AJDialog {
    private static ResourceBundle bundle = ResourceBundle.getBundle(
        "com.zennovio.swing.internal.plaf.basic.resources.basic");

    public File result;
    public ZennovioChooser zennovioChooser;

    public OpenZennovioDialog() {
        this((Frame)null, null);
    }
    
    public OpenZennovioDialog(Frame owner, ZennovioChooser zennovioChooser) {
        super(owner, true);
        init(zennovioChooser);
    }

    public OpenZennovioDialog(Dialog owner, ZennovioChooser zennovioChooser) {
        super(owner, true);
        init(zennovioChooser);
    }

    /**
     * Picks the constructor that matches the owner's type, because the superclass takes either a
     * Frame or a Dialog; any other window, or null, gives an ownerless dialog.
     */
    public static OpenZennovioDialog create(Window owner, ZennovioChooser zennovioChooser) {
        if (owner instanceof Frame)
            return new OpenZennovioDialog((Frame)owner, zennovioChooser);
        if (owner instanceof Dialog)
            return new OpenZennovioDialog((Dialog)owner, zennovioChooser);
        return new OpenZennovioDialog((Frame)null, zennovioChooser);
    }

    private void init(ZennovioChooser zennovioChooser) {
        // A missing chooser is replaced by a default one, so zennovioChooser is never null after
        // init.
        if (zennovioChooser == null)
            zennovioChooser = new ZennovioChooser();
        this.zennovioChooser = zennovioChooser;
        setTitle(ATools.bundleGet(bundle, "ZennovioChooser.openDialogTitle"));
        zennovioChooser.setDialogType(0);
        zennovioChooser.setApprovingNonExistingFilesEnabled(false);
        // Hidden because the dialog adds its own Open and Cancel pair at the bottom.
        zennovioChooser.setControlButtonsAreShown(false);
        zennovioChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performAction(e.getActionCommand());
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(zennovioChooser, BorderLayout.CENTER);

        JButton buttonOpen = new JButton(zennovioChooser.getDefaultApproveButtonText());
        buttonOpen.setToolTipText(zennovioChooser.getDefaultApproveButtonToolTipText());
        buttonOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OpenZennovioDialog.this.zennovioChooser.approveSelection();
            }
        });
        JButton buttonCancel = new JButton(zennovioChooser.getDefaultCancelButtonText());
        buttonCancel.setToolTipText(zennovioChooser.getDefaultCancelButtonToolTipText());
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OpenZennovioDialog.this.zennovioChooser.cancelSelection();
            }
        });
        JPanel panelBottomRight = new JPanel(new FlowLayout());
        panelBottomRight.add(buttonOpen);
        panelBottomRight.add(buttonCancel);

        JPanel panelBottom = new JPanel(new BorderLayout());
        panelBottom.add(panelBottomRight, BorderLayout.EAST);
        contentPane.add(panelBottom, BorderLayout.SOUTH);

        // Sizes the dialog to the chooser and button panel before the first showing.
        pack();
    }
    
    /**
     * Clears result before showing, so a value from an earlier showing can't survive a close that
     * goes through neither action.
     */
    public void show() {
        result = null;
        super.show();
    }

    /**
     * Approve stores the chooser's selected file, cancel stores null, and both hide the dialog;
     * any other command is ignored and leaves the dialog open.
     */
    private void performAction(String actionCommand) {
        if (JFileChooser.APPROVE_SELECTION.equals(actionCommand)) {
            result = zennovioChooser.getSelectedFile();
            hide();
        } else if (JFileChooser.CANCEL_SELECTION.equals(actionCommand)) {
            result = null;
            hide();
        }
    }
}
