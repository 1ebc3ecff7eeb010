/*
 * Renders an AImage cell value as a picture drawn at the requested size, with an HTML tooltip
 * describing the image. prepare1ms is the cheap pass: it rebuilds title and tooltip on every call,
 * then returns true if the cell's modification stamp and the requested size match the cached ones.
 * Otherwise it stores them, falls back to the class icon when no icon exists yet, and returns
 * false. prepare is the costly pass: it draws the image at w by h and replaces the icon.
 */
package dorlavik.cell.renderer;

import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.lib.AImageDrawing;
import tornetro.lib.ATools;

import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;

public class CRAImage extends CellRenderer {

  static Class classRef;
  public static final URL CR_ICON_URL =
    (classRef == null ? (classRef = loadClass("dorlavik.cell.renderer.CRAImage")) : classRef).getResource("CRAImage.png");
  public static final Icon CR_ICON = new ImageIcon(CR_ICON_URL);
  public static final ResourceBundle res =
    ResourceBundle.getBundle("dorlavik.cell.renderer.CRAImageRes");

  public synchronized boolean prepare1ms(Cell cell, int w, int h) {
    assert cell != null;
    assert cell.value instanceof AImage;
    AImage aImage = (AImage)cell.value;
    title = cell.getTitle();
    // The bundle key is "html_pro" when the professional system kind is current, otherwise "html".
    toolTip = formatToolTip(cell, CR_ICON_URL, title,
      MessageFormat.format(
        ATools.bundleGet(res, "html" + (ASystem.Kind.PROFESSIONAL.isCurrent() ? "_pro" : "")),
        composeTooltipData(aImage)));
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

  /**
   * Unlike prepare1ms, this does no cache check; it always redraws and returns true.
   */
  public boolean prepare(Cell cell, int w, int h) {
    modification = cell.modification;
    this.w = w;
    this.h = h;
    icon = new ImageIcon(makeImage((AImage)cell.value, w, h));
    return true;
  }

  /**
   * Supplies seven values for the tooltip pattern's {0} to {6}. A title that ATools.toS turns into
   * an empty string gives an empty {0}; any other title is quoted with &quot; and followed by a
   * line break. {4} is whole kilobytes by integer division, so 3000 bytes gives 2.
   */
  static Object[] composeTooltipData(AImage image) {
    String imageTitle = ATools.toS(image.getTitle());
    return new Object[] {
      (imageTitle.length() == 0 ?
        "" :
        "&quot;" + imageTitle + "&quot;<br>"),             // {0}
      ATools.bundleGet(res, image.getColorMode()),         // {1}
      String.valueOf(image.getWidth()),                    // {2}
      String.valueOf(image.getHeight()),                   // {3}
      new Integer(image.totalBytes() / 1024),              // {4}
      image.getFrame().toString(),                         // {5}
      image.getScale().toString(),                         // {6}
    };
  }

  static Image makeImage(AImage image, int w, int h) {
    return AImageDrawing.makeBufferedImage(image,
      w, h, new Rectangle(0, 0, w, h), true, true, 0, (byte)0xFF, null);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
