/*
 * Supplies the default text for the editable checkbox label as a list resource bundle.
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResPCEStringHtml extends ListResourceBundle {
  static final Object[][] contents = new String[][] {
      { "jCheckBoxEditable_text", "Editable"}
  };


  public Object[][] getContents() {
    return ResPCEStringHtml.contents;
  }
}
