/*
 * English texts for the false and true states of the boolean checkbox, looked up by key through
 * ResourceBundle.
 */
package dorlavik.arg;

import java.util.ListResourceBundle;

public class ResACBoolean extends ListResourceBundle
{
  static final Object[][] contents = new String[][]
  {
    {"jCheckBox1_text_false", "false"},
    {"jCheckBox1_text_true", "true"}
  };
  public Object[][] getContents()
  {
    return contents;
  }
}
