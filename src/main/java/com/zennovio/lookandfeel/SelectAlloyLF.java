package com.zennovio.lookandfeel;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import javax.swing.UIManager;

/**
 Sets Alloy look and feel when this class is loaded.
 */
public class SelectAlloyLF {

    static {
        try {
            // The license property is set before the look and feel is created and installed.
            AlloyLookAndFeel.setProperty("alloy.licenseCode", "ALLOY_LICENSE_CODE_PLACEHOLDER");
            UIManager.setLookAndFeel(new AlloyLookAndFeel());
        } catch (Exception e) {
            // Errors are only printed, so loading this class never fails because of the look and
            // feel.
            e.printStackTrace();
        }
    }
}
