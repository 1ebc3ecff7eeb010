/*
 * Default bundle for PCEString, supplying the "Word wrap" check box label that its jbInit reads.
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResPCEString
  extends ListResourceBundle
{

  static final Object[][] contents = new String[][]
  {
    { "jCheckBoxWordWrap_text", "Word wrap"
    }
  };

  public Object[][] getContents()
  {
    return contents;
  }
}
