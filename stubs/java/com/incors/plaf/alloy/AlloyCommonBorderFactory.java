// Stand-in for the commercial Alloy look and feel (com.incors.plaf.alloy): the one border factory
// method this project calls, built from Metal colours.
package com.incors.plaf.alloy;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyCommonBorderFactory {

    /** A one-pixel outline in the current theme's dark control colour. */
    public static Border createSmallButtonBorder() {
        return BorderFactory.createLineBorder(MetalLookAndFeel.getControlDarkShadow());
    }
}
