// J4: each Select*LF class (loaded as Application.main does for -Ds7.lookAndFeel) installs its look and feel.
package com.zennovio.lookandfeel;

import static org.junit.Assert.*;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.themes.glass.GlassTheme;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import org.junit.Test;

public class LookAndFeelTest {

    /** Loads the class the way Application.main does for -Ds7.lookAndFeel=name. */
    private static Class<?> select(String name) throws Exception {
        Class.forName("com.zennovio.lookandfeel.Select" + name + "LF");
        return UIManager.getLookAndFeel().getClass();
    }

    @Test
    public void eachSelectClassInstallsItsLookAndFeel() throws Exception {
        assertEquals(AlloyLookAndFeel.class, select("Alloy"));
        assertEquals(AlloyLookAndFeel.class, select("AlloyGlass10"));
        assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof GlassTheme);
        assertEquals(MetalLookAndFeel.class, select("Metal"));
        assertEquals(UIManager.getSystemLookAndFeelClassName(), select("System").getName());
    }
}
