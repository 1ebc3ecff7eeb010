/*
 * Shows the shared NewZennovioPanel in a standalone frame, placed at the panel's remembered bounds
 * or centred on first use. "create" passes the chosen template to ZennovioChoiceOp, saves the
 * frame bounds, and releases the panel and its listener before disposing the frame. "cancel" and
 * closing the window both end the whole process.
 */
package com.zennovio.model.dialogs;

import com.zennovio.ZennovioResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class NewZennovioFrame extends JFrame {

    public static void newSiamgis() {
        final NewZennovioPanel panel = NewZennovioPanel.getInstance();
        final NewZennovioFrame frame = new NewZennovioFrame();
        frame.setIconImage(ZennovioResources.getZennovioIconImage());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        Rectangle ownerBounds = panel.getOwnerBounds();
        if (ownerBounds == null) {
            frame.pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = frame.getSize();
            frame.setLocation((screenSize.width-frameSize.width)/2,(screenSize.height-frameSize.height)/2);
        } else {
            frame.setBounds(ownerBounds);
        }
        frame.getRootPane().setDefaultButton(panel.getDefaultButton());
        panel.addButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String actionCommand = evt.getActionCommand();
                if ("create".equals(actionCommand)) {
                    // Runs before the frame is hidden and released; the panel's state is read for
                    // the template at this point.
                    ZennovioChoiceOp.getInstance().show(null, panel.getTemplate());
                    panel.setOwnerBounds(frame.getBounds());
                    frame.setVisible(false);
                    frame.getContentPane().remove(panel);
                    frame.dispose();
                    // Removes this same listener, so a later window that reuses the panel does not
                    // trigger this frame's actions.
                    panel.removeButtonListener(this);
                } else if ("cancel".equals(actionCommand)) {
                    System.exit(0);
                }
            }
        });
        frame.show();
    }

    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
            // Handled before the superclass sees the event, so closing the window exits the JVM
            // instead of applying the DISPOSE_ON_CLOSE set in initComponents.
            case WindowEvent.WINDOW_CLOSING:
                System.exit(0);
                break;
            default:
                super.processWindowEvent(e);
        }
    }

    public NewZennovioFrame() {
        initComponents();
    }

    private void initComponents() {
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setTitle("ZENNOVIO Templates");
    }

    public static void main(String[] args) {
        // Shows an empty frame, without the panel that newSiamgis adds.
        new NewZennovioFrame().show();
    }
}
