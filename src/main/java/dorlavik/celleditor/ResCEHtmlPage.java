/*
 * Default bundle under the ResCEHtmlPage name, mapping jCheckBoxEditable_text to the label
 * "Editable".
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResCEHtmlPage
  extends ListResourceBundle
{

  static final Object[][] contents = new String[][]
  {
    { "jCheckBoxEditable_text", "Editable"
    }
  };

  public Object[][] getContents()
  {
    return contents;
  }
}
