package com.dorlavik.component;

// CColorDialog2 (XCEMultiGraph's colour dialog): it can still be made undecorated after
// construction, its transparent choice reports null, and its close button asks the window to close.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.Test;

import dorlavik.frame.PanelFixture;

public class CColorDialog2Test {
    @Test
    public void transparencyAndClosing() {
        CColorDialog2 d = new CColorDialog2(3, Color.red, true, true);
        try {
            d.setUndecorated(true);
            final List events = new ArrayList();
            d.addValueListener(new CColorDialog2.ValueListener() {
                public void colorChanged(int id, Color c) { events.add(id + ":" + c); }
            });
            final boolean[] closing = {false};
            d.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { closing[0] = true; }
            });

            JCheckBox transparent = PanelFixture.find(d.getContentPane(), JCheckBox.class);
            transparent.doClick();  // off: the chooser's colour
            transparent.doClick();  // on: no colour
            assertEquals("[3:" + Color.red + ", 3:null]", events.toString());

            // transparency offered only when allowed; the caller sets a colour when not transparent
            assertTrue(d.setTransparent(true, true));
            assertFalse(d.setTransparent(false, true));
            assertFalse(transparent.isVisible());

            PanelFixture.find(d.getContentPane(), JButton.class).doClick();
            assertTrue(closing[0]);
        } finally {
            d.dispose();
        }
    }
}
