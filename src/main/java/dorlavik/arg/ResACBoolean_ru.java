/*
 * Russian variant of the same keys, which ResourceBundle prefers for Russian locales; the values
 * mean no and yes.
 */
package dorlavik.arg;

import java.util.ListResourceBundle;

public class ResACBoolean_ru extends ListResourceBundle
{
  static final Object[][] contents = new String[][]
  {
    {"jCheckBox1_text_false", "нет"},
    {"jCheckBox1_text_true", "да"}
  };
  public Object[][] getContents()
  {
    return contents;
  }
}
