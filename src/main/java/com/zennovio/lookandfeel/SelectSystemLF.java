package com.zennovio.lookandfeel;

import javax.swing.UIManager;

/**
 Sets System look and feel when this class is loaded.
 */
public class SelectSystemLF {

    static {
        try {
            // Installs the platform's native look and feel; failures are printed and otherwise
            // ignored.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
