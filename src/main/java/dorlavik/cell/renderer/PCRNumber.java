/*
 * Text-only renderer for number cells: prepare1ms shows the value's toString (null for a null
 * value) and a tooltip labeled "Number", and always returns true. No icon is set, and w and h are
 * left unchanged.
 */
package dorlavik.cell.renderer;

import java.net.URL;

import dorlavik.cell.Cell;

public class PCRNumber extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.PCRNumber")) : classRef).getResource("PCRNumber.png");

  public PCRNumber() {}

  public boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    modification = cell.modification;
    text = cell.value == null ? null : cell.value.toString();
    title = cell.getTitle();
    toolTip = formatToolTip(cell, CR_ICON_URL, title, "Number");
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
