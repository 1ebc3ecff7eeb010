/*
 * Installs the Alloy look and feel with a glass theme built on a custom font list as the Swing
 * look and feel, once, when this class is loaded; any failure is printed and otherwise ignored.
 */
package com.zennovio.lookandfeel;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.themes.CustomFontTheme;
import com.incors.plaf.alloy.themes.glass.GlassTheme;

import javax.swing.UIManager;

public class SelectAlloyGlass10LF {

    static {
        try {
            AlloyLookAndFeel.setProperty("alloy.licenseCode", "ALLOY_LICENSE_CODE_PLACEHOLDER");

            CustomFontTheme fontTheme = new CustomFontTheme(
                new String[]{"Arial", "Verdana", "Helvetica"}, 10, 9);
                            
            GlassTheme theme = new GlassTheme(fontTheme);
            AlloyLookAndFeel lnf = new AlloyLookAndFeel(theme);            
            
            // Components created before this call keep their earlier UI delegates.
            UIManager.setLookAndFeel(lnf);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
