/*
 * Text-only renderer for boolean cells: prepare1ms shows the value's toString (null for a null
 * value) and a tooltip labeled "Boolean", and always returns true. It sets no icon and leaves w
 * and h as they were.
 */
package dorlavik.cell.renderer;

import java.net.URL;

import dorlavik.cell.Cell;

public class PCRBoolean extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.PCRBoolean")) : classRef).getResource("PCRBoolean.png");

  public PCRBoolean() {}

  public boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    modification = cell.modification;
    text = cell.value == null ? null : cell.value.toString();
    title = cell.getTitle();
    toolTip = formatToolTip(cell, CR_ICON_URL, title, "Boolean");
    return true;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
