/*
 * Russian-locale text for the same editable checkbox key, picked by ResourceBundle lookup when the
 * locale is Russian.
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResPCEStringHtml_ru extends ListResourceBundle {
  static final Object[][] contents = new String[][] {
      {"jCheckBoxEditable_text", "Редактируемость"}
  };


  public Object[][] getContents() {
    return ResPCEStringHtml_ru.contents;
  }
}
