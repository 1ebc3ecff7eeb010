/*
 * A callback receiving the name picked in SFunctionChooser's tree.
 */
package dorlavik.frame;

import java.util.EventListener;

public interface SFunctionChooserListener extends EventListener {
    void functionNameAssigned(SFunctionChooserEvent e);
}
