/*
 * Keeps one non-modal help dialog for the application. The dialog is built lazily on the first
 * show and placed at the top right of the screen. A later show for a different owner frame
 * disposes the dialog and rebuilds it around the same help panel, keeping its size and position.
 * Calls must run on the event dispatch thread.
 */
package com.zennovio.model.dialogs;

import tornetro.swing.AJDialog;

import com.dorlavik.component.CHelpPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;

public class ZennovioHelp {
    ///////////////////////////////////////////// Создание

    private static ZennovioHelp instance = new ZennovioHelp();
    private ZennovioHelp() {}
    public static ZennovioHelp getInstance() {
        return instance;
    }

    ///////////////////////////////////////////////////// Основное поле

    private static ZennovioHelpDialog zennovioHelpDialog = null;

    public void show(Frame owner) {
        assert EventQueue.isDispatchThread();
        if (zennovioHelpDialog == null) {
            zennovioHelpDialog = new ZennovioHelpDialog(owner);
            zennovioHelpDialog.pack();
            Dimension screenSize = zennovioHelpDialog.getToolkit().getScreenSize();
            Dimension frameSize = zennovioHelpDialog.getSize();
            // Right-aligns the dialog 20 pixels from the top; for example, a 1920-pixel screen and
            // a 400-pixel dialog give x = 1520.
            zennovioHelpDialog.setLocation(screenSize.width - frameSize.width, 20);
        } else if (zennovioHelpDialog.getOwner() != null && !zennovioHelpDialog.getOwner().equals(owner)) {
            Component helpPanel = zennovioHelpDialog.getContentPane().getComponent(0);
            Dimension frameSize = zennovioHelpDialog.getSize();
            Point frameLocation = zennovioHelpDialog.getLocation();
            zennovioHelpDialog.dispose();
            zennovioHelpDialog = new ZennovioHelpDialog(owner, helpPanel);
            zennovioHelpDialog.pack();
            zennovioHelpDialog.setBounds(frameLocation.x, frameLocation.y, frameSize.width, frameSize.height);
        }
        zennovioHelpDialog.show();
        zennovioHelpDialog.toFront();
    }

    private class ZennovioHelpDialog extends AJDialog {
        ZennovioHelpDialog(Frame owner) {
            this(owner, null);
        }

        ZennovioHelpDialog(Frame owner, Component helpPanel) {
            super(owner, false);
            // A null panel means first creation, so a new help panel is made.
            getContentPane().add(helpPanel != null ? helpPanel : new CHelpPanel());
            setTitle("Help");
        }
    }
}
