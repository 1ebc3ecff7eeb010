/*
 * Draws a cell value as a MultiGraph chart. prepare1ms refreshes the title and tooltip and returns
 * true while the modification and size are unchanged. Otherwise it records them, shows a
 * placeholder icon and returns false. prepare parses String.valueOf of the value into a
 * MultiGraph, sets narrow gaps and axis options, and paints it into an ARGB image used as the
 * icon.
 */
package dorlavik.cell.renderer;

import com.dorlavik.graph.MultiGraph;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;

public class XCRMultiGraph extends CellRenderer
{
  public static final URL CR_ICON_URL = (XCRMultiGraph.xcrMultiGraphClass == null ? (XCRMultiGraph.xcrMultiGraphClass = classForName("dorlavik.cell.renderer.XCRMultiGraph")) : XCRMultiGraph.xcrMultiGraphClass).getResource("XCRMultiGraph.png");
  public static final Icon CR_ICON = new ImageIcon(CR_ICON_URL);

  public XCRMultiGraph(){}

  public synchronized boolean prepare1ms(final Cell cell, final int w, final int h)
  {
    assert cell != null;
    title = cell.getTitle();
    toolTip = CellRenderer.formatToolTip(cell, CR_ICON_URL, title, "Graph");
    if(modification == cell.modification && this.w == w && this.h == h) return true;
    modification = cell.modification;

    this.w = w;
    this.h = h;
    if(icon == null) {
        icon = CR_ICON;
    }

    return false;
  }

  public boolean prepare(final Cell cell, final int w, final int h)
  {
    // Modification and size are recorded before parsing, so a graph that fails to parse is not
    // retried while the cell and size stay the same.
    modification = cell.modification;
    this.w = w;
    this.h = h;

    MultiGraph graph;
    try
    {
        graph = new MultiGraph(String.valueOf(cell.value));
    }
    catch(Exception e)
    {
       e.printStackTrace();
       // Parse failure leaves the icon unchanged.
       return(false);
    }
    graph.setLeftGap(5);
    graph.setRightGap(1);
    graph.setTopGap(1);
    graph.setBottomGap(5);
    graph.setAxisLegFont(null, null, new Integer(5));
    graph.setXAxisSticks(new Integer(1), new Integer(0));
    graph.setYAxisSticks(new Integer(1), new Integer(0));

    // BufferedImage rejects non-positive sizes, so each dimension is raised to at least 1.
    BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) image.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graph.paint(0, 0, image.getWidth(), image.getHeight(), g);
    // Releases the Graphics2D once painting is done, since the image keeps the pixels.
    g.dispose();

    icon = new ImageIcon(image);
    return(true);
  }

  static Class xcrMultiGraphClass;

  // Loads a class by name, reporting a missing class as NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage()); }
  }
}
