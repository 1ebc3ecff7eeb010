// Stand-in for the commercial Alloy look and feel (com.incors.plaf.alloy): a font choice that
// themes such as GlassTheme use.
package com.incors.plaf.alloy.themes;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import javax.swing.plaf.FontUIResource;

public class CustomFontTheme {

    private final FontUIResource font;
    private final FontUIResource smallFont;

    /**
     * Uses the first of fontFamilies that is installed (Dialog when none is), at size for normal
     * text and at smallSize for small text.
     */
    public CustomFontTheme(String[] fontFamilies, int size, int smallSize) {
        String family = Font.DIALOG;
        List<String> installed = Arrays.asList(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        for (String f : fontFamilies) {
            if (installed.contains(f)) {
                family = f;
                break;
            }
        }
        font = new FontUIResource(family, Font.PLAIN, size);
        smallFont = new FontUIResource(family, Font.PLAIN, smallSize);
    }

    public FontUIResource getFont() {
        return font;
    }

    public FontUIResource getSmallFont() {
        return smallFont;
    }
}
