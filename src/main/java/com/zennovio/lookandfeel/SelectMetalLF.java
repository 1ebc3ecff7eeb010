/*
 * Installs Swing's Metal look and feel when this class is loaded, printing and ignoring any
 * failure.
 */
package com.zennovio.lookandfeel;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class SelectMetalLF {
    static {
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
