// Stand-in for the commercial Alloy look and feel (com.incors.plaf.alloy): the glass theme as a
// Metal Ocean theme with the fonts of a CustomFontTheme.
package com.incors.plaf.alloy.themes.glass;

import com.incors.plaf.alloy.themes.CustomFontTheme;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.OceanTheme;

public class GlassTheme extends OceanTheme {

    private final CustomFontTheme fonts;

    public GlassTheme(CustomFontTheme fonts) {
        this.fonts = fonts;
    }

    public String getName() {
        return "Glass";
    }

    public FontUIResource getControlTextFont() {
        return fonts.getFont();
    }

    public FontUIResource getSystemTextFont() {
        return fonts.getFont();
    }

    public FontUIResource getUserTextFont() {
        return fonts.getFont();
    }

    public FontUIResource getMenuTextFont() {
        return fonts.getFont();
    }

    public FontUIResource getWindowTitleFont() {
        return fonts.getFont();
    }

    public FontUIResource getSubTextFont() {
        return fonts.getSmallFont();
    }
}
