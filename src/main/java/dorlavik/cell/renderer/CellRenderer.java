package dorlavik.cell.renderer;

import java.net.URL;

import javax.swing.Icon;

import dorlavik.cell.Cell;

/**
 * Base for per-value renderers. The fields under "Temporary status" record which modification and
 * size the current icon was prepared for.
 */
public abstract class CellRenderer {

// Temporary status:

  public long modification;
  public int w;
  public int h;

// Results:

  protected Icon icon;
  protected String text;
  protected String title;
  protected String toolTip;

// Visible results:
  public static boolean showTollTipsTitle       = true;
  public static boolean showTollTipsObjectInfo  = true;
  public static boolean showTollTipsLinkedCells = false;
  public static boolean showTollTipsDebugInfo   = false;

// Constructor
  
  public CellRenderer() {}
  
// Prepare methods:

  /**
  * Creates icon, which looks similar to the object.
  * Don't forget to initialize modification, w and h!
  */
  public boolean prepare(Cell cell, int w, int h) {
    return true;
  }

  /**
  * Prepares data to SCellComponent: text, title, icon, and so on.
  * Don't forget to initialize modification, w and h!
  */
  public boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    modification = cell.modification;
    this.w = w;
    this.h = h;
    title = cell.getTitle();
    toolTip = cell.getTitle();
    return true;
  }

// Getter methods:
  public Icon getIcon() {
    return icon;
  }
  String getText() {
    return text;
  }
  String getTitle() {
    return title;
  }
  String getToolTip() {
    return toolTip;
  }
  
// Auxiliary methods

  public static String formatToolTip(Cell cell, URL icon, String title, String html) {
    if (!showTollTipsTitle)
      return null;
    StringBuffer result = new StringBuffer("<html>");
    if (title == null)
      title= "";
    if (html == null)
      html= "";
    result.append("<table border=0 cellspacing=0");

    // Titles over 32 characters get a fixed 256-pixel table width so they wrap.
    if (title.length() > 32) {
      result.append(" width=256");
    }
    // The URL is written as text; a null URL appears as "null".
    result.append("><tr><td><img src=\"").append(icon).append("\">");
    
    result.append("</td><td>");
    result.append(title).append("</td></tr></table>");
    if (showTollTipsObjectInfo) {
      result.append(html);
    }
    if (showTollTipsDebugInfo) {
      result.append("<table border=0>");
      result.append("<tr><td>modification</td><td><b>").append(cell.modification).append("</b></td></tr>");
      result.append("</table>");
    }

    return result.toString();
  }

  static Class classRef;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
