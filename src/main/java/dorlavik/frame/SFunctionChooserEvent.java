/*
 * An event carrying the chosen full procedure name, or an empty string for "(none)".
 */
package dorlavik.frame;

import java.util.EventObject;

public class SFunctionChooserEvent extends EventObject {
    public final String functionName;

    public SFunctionChooserEvent(Object source, String functionName) {
        super(source);
        this.functionName = functionName;
    }
}
