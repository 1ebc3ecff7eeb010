/*
 * Renders an error cell with the class icon and a tooltip built from the error's name. prepare1ms
 * refreshes title and tooltip, and stores the stamp and size when they change. It installs the
 * class icon once and returns true in both branches, so it never reports a stale icon.
 */
package dorlavik.cell.renderer;

import tornetro.lib.AStrings;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;

public class PCRError extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.PCRError")) : classRef).getResource("PCRError.png");

  public static final Icon CR_ICON = new ImageIcon(CR_ICON_URL);

  String errorText;

  public synchronized boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    assert cell.value instanceof dorlavik.cell.Error;
    title = cell.getTitle();
    toolTip = formatToolTip(cell, CR_ICON_URL, title, getErrorText((dorlavik.cell.Error)cell.value));
    if (modification == cell.modification && this.w == w && this.h == h) {
      return true;
    }
    modification = cell.modification;
    this.w = w;
    this.h = h;
    if (icon == null) {
      icon = CR_ICON;
    }
    return true;
  }
  
  /**
   * Computed on first use and then kept for this renderer's lifetime: it is the part of error.name
   * after its last "/". Later calls return the stored text whatever error is passed.
   */
  String getErrorText(dorlavik.cell.Error error) {
    if (errorText == null) {
      errorText = AStrings.afterLastSubstring(error.name, "/");
    }
    return errorText;
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
