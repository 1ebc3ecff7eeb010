/*
 * Russian variant of ResCEHtmlPage, which ResourceBundle picks for ru locales, giving the same key
 * a Russian label.
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResCEHtmlPage_ru
  extends ListResourceBundle
{

  static final Object[][] contents = new String[][]
  {
    { "jCheckBoxEditable_text", "Редактируемость"
    }
  };

  public Object[][] getContents()
  {
    return contents;
  }
}
