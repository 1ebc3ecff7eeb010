// Stand-in for the commercial Alloy look and feel (com.incors.plaf.alloy), which no registry serves:
// a Metal look and feel under the name "Alloy", written from this project's callers.
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    public AlloyLookAndFeel() {
    }

    /** Installs the given theme (for example a GlassTheme) as the current Metal theme. */
    public AlloyLookAndFeel(MetalTheme theme) {
        setCurrentTheme(theme);
    }

    /** Takes a property such as "alloy.licenseCode"; this stand-in needs no licence and ignores it. */
    public static void setProperty(String key, String value) {
    }

    public String getName() {
        return "Alloy";
    }

    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "Alloy look and feel (stand-in based on Metal)";
    }
}
