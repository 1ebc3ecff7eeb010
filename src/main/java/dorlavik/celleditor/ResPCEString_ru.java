/*
 * Russian-locale text for the word-wrap checkbox label, served through ListResourceBundle key
 * lookup.
 */
package dorlavik.celleditor;

import java.util.ListResourceBundle;

public class ResPCEString_ru extends ListResourceBundle {
  static final Object[][] contents = new String[][] {
      {"jCheckBoxWordWrap_text", "Переносить по словам"}
  };


  public Object[][] getContents() {
    return contents;
  }
}
