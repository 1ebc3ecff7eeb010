/*
 * Text-only renderer for array cells: prepare1ms labels the value with an element type name and
 * its length, reuses that text as the tooltip's object info, and always returns true.
 */
package dorlavik.cell.renderer;

import tornetro.ASysType;

import java.lang.reflect.Array;
import java.net.URL;

import dorlavik.cell.Cell;

public class PCRNumbers extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.PCRNumbers")) : classRef).getResource("PCRNumbers.png");

  public PCRNumbers() {}

  public boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    modification = cell.modification;
    StringBuffer buff = new StringBuffer();
    // Codes 10 to 15 select Byte through Double; any other code gives "Array". For example, a
    // five-element value whose code is 12 becomes "Int[5]".
    switch (ASysType.fromObject(cell.value)) {
      case 10:
        buff.append("Byte");
        break;
      case 11:
        buff.append("Short");
        break;
      case 12:
        buff.append("Int");
        break;
      case 13:
        buff.append("Long");
        break;
      case 14:
        buff.append("Float");
        break;
      case 15:
        buff.append("Double");
        break;
      default:
        buff.append("Array");
        break;
    }
    // Array.getLength throws IllegalArgumentException unless the value is an array, and
    // NullPointerException for null.
    buff.append('[').append(Array.getLength(cell.value)).append(']');
    text = buff.toString();
    title = cell.getTitle();
    toolTip = formatToolTip(cell, CR_ICON_URL, title, text);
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
