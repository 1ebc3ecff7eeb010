/*
 * Renders an HtmlPage cell value as a picture of its HTML, using the same two passes as CRAImage.
 * prepare1ms refreshes title and tooltip and returns true only when the cached modification stamp
 * and size still match. When they don't match, it installs the class icon as a placeholder and
 * returns false. prepare renders the page at w by h through BasicHTML and replaces the icon.
 */
package dorlavik.cell.renderer;

import tornetro.lib.AFiles;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.lib.HtmlPage;

import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;
import dorlavik.html.BasicHTML;

public class CRHtmlPage extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.CRHtmlPage")) : classRef).getResource("CRHtmlPage.png");
  public static final Icon CR_ICON = new ImageIcon(CR_ICON_URL);

  public synchronized boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    assert cell.value instanceof HtmlPage;
    title = cell.getTitle();
    toolTip = formatToolTip(cell, CR_ICON_URL, title, "html");
    if (modification == cell.modification && this.w == w && this.h == h) {
      return true;
    }
    modification = cell.modification;
    this.w = w;
    this.h = h;
    if (icon == null) {
      icon = CR_ICON;
    }
    return false;
  }

  public boolean prepare(Cell cell, int w, int h) {
    modification = cell.modification;
    this.w = w;
    this.h = h;
    icon = new ImageIcon(toImage(w, h, (HtmlPage)cell.value));
    return true;
  }

  /**
   * If reading the file or making its URL throws, the picture instead lists the parent directory
   * with control characters escaped and each newline turned into <br>. For example, entries a.html
   * and b.png give "HtmlPage files(2):" followed by the two names on separate lines, and a null
   * URL is passed.
   */
  Image toImage(int w, int h, HtmlPage htmlPage) {
    String html;
    URL url;
    File htmlFile = htmlPage.getFile();
    try {
      html = AFiles.loadFileAsString(htmlFile);
      url = htmlFile.toURL();
    } catch (Exception ex) {
      String[] list = htmlFile.getParentFile().list();
      html = new StringBuffer().append("<html><b>HtmlPage files(")
        .append(list == null ? 0 : list.length)
        .append("):</b><hr>\n")
        .append(AStrings.ctrlsToXml(ATools.toS(list, "\n")).replace("\n", "<br>\n")).toString();
      url = null;
    }
    return BasicHTML.toImage(w, h, html, url);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
