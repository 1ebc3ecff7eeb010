/*
 * Paints a background into the given rectangle of a Graphics2D.
 */
package dorlavik.cell.renderer;

import java.awt.Graphics2D;

public interface BackgroundPainter {

  public void paint(Graphics2D g, int x, int y, int width, int height);
}
