/*
 * Adds to the tiled image viewer a two-point line drawn on a label one layer above the image,
 * which the user edits with the mouse. The endpoints are stored in image pixels (lineX, lineY) and
 * copied into screen pixels (scrLine) by resetImageLine whenever they or the scale change, so the
 * line follows zooming. Mouse motion chooses a drag mode by how close the pointer is to an
 * endpoint, a press either starts a new line or grabs an endpoint, and drags move that endpoint
 * and notify the single registered ValueListener. Until both endpoints are set, the coordinates
 * are NaN and nothing is drawn or grabbed.
 */
package com.dorlavik.component;

import tornetro.lib.ATools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JLabel;

/** Component that outputs AQuickLoadableImage (or related interface AImage) with an editable line over it */
public class CImageLine extends CImage
{
  public interface ValueListener extends EventListener
  {
    public void lineChanged(float x1, float y1, float x2, float y2);
  }

  private ValueListener listener = null;

  /**
   * NaN marks an unset endpoint; resetImageLine and the hover logic both skip work while any
   * coordinate is NaN.
   */
  private float[] lineX = {Float.NaN, Float.NaN}, lineY = {Float.NaN, Float.NaN};
  private Point[]  scrLine = {new Point(-1, -1), new Point(-1, -1)};
  private Color   lineOuterColor = Color.red, lineInnerColor = Color.white;

  /**
   * MOUSE_CATCH is the grab distance in screen pixels on each axis; the other values index
   * mouseLockCursors, so they must stay 0, 1 and 2.
   */
  private static final int MOUSE_CATCH   = 4,
                           MOUSE_FREE    = 0,
                           MOUSE_DRAG_LINE_1  = 1,
                           MOUSE_DRAG_LINE_2   = 2;
                           
  private static final Cursor[] mouseLockCursors =
  { Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)};

  private int 	mouseLockMode = MOUSE_FREE,
              	lockOffsX,
              	lockOffsY;
  /**
   * Half-length in screen pixels of the cross marks drawn at each end of the line.
   */
  private int   LINE_STICK    = 20;

  /**
   * Rescales the stored endpoints by viewScale into screen pixels kept within the scaled image,
   * then repaints the line label. Example: lineX 150 at viewScale 2 gives screen x 300.
   */
  private void resetImageLine()
  {
    if (Float.isNaN(lineX[0]) || Float.isNaN(lineX[1]) ||
        Float.isNaN(lineY[0]) || Float.isNaN(lineY[1]))
          return;

    scrLine[0].x = ATools.median((int)Math.round(lineX[0] * viewScale), 0, scaledWidth - 1);
    scrLine[0].y = ATools.median((int)Math.round(lineY[0] * viewScale), 0, scaledHeight - 1);
    scrLine[1].x = ATools.median((int)Math.round(lineX[1] * viewScale), 0, scaledWidth - 1);
    scrLine[1].y = ATools.median((int)Math.round(lineY[1] * viewScale), 0, scaledHeight - 1);
    lineLabel.repaint();
  }

  /**
   * Inverse of resetImageLine for one endpoint: divides by viewScale and keeps the result within
   * 0..imageWidth and 0..imageHeight. Example: x 300 at viewScale 2 gives 150.
   */
  private void screenToImage(int x, int y, int pointIndex)
  {
    lineX[pointIndex] = ATools.median((float)(x / viewScale), 0, imageWidth);
    lineY[pointIndex] = ATools.median((float)(y / viewScale), 0, imageHeight);
  }

  private class ImageLineIcon implements Icon
  {
    public ImageLineIcon()
    {}

    public int getIconWidth()
    { return scaledWidth; }

    public int getIconHeight()
    { return scaledHeight; }

    /**
     * Draws a shifted red outline around the line, cross marks at each end and then a thin white
     * line over the middle, all in screen pixels from scrLine.
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
    	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      	int x1 = scrLine[0].x, y1 = scrLine[0].y, x2 = scrLine[1].x, y2 = scrLine[1].y;
        g.setColor(lineOuterColor);

      	// толстая обводка линии:
      	g.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
      	g.drawLine(x1 - 1, y1, x2 - 1, y2);
      	g.drawLine(x1 - 1, y1 + 1, x2 - 1, y2 + 1);
      	g.drawLine(x1, y1 - 1, x2, y2 - 1);
      	g.drawLine(x1, y1 + 1, x2, y2 + 1);
      	g.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
      	g.drawLine(x1 + 1, y1, x2 + 1, y2);
      	g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);

      	// поперечные черты на концах:
      	if ((x1 != x2) || (y1 != y2)) {
      	  // The unit perpendicular is (-dy, dx) / len, so each mark reaches LINE_STICK pixels on
      	  // both sides of its endpoint; the enclosing check keeps len from being 0.
      	  int dx = x1 - x2, dy = y1 - y2;
      	  double len = Math.sqrt(dx * dx + dy * dy);
      	  int x11 = (int)(x1 - LINE_STICK * dy / len);
      	  int y11 = (int)(y1 + LINE_STICK * dx / len);
      	  int x12 = (int)(x1 + LINE_STICK * dy / len);
      	  int y12 = (int)(y1 - LINE_STICK * dx / len);
      	  int x21 = (int)(x2 - LINE_STICK * dy / len);
      	  int y21 = (int)(y2 + LINE_STICK * dx / len);
      	  int x22 = (int)(x2 + LINE_STICK * dy / len);
      	  int y22 = (int)(y2 - LINE_STICK * dx / len);

      	  g.drawLine(x11, y11, x12, y12);
      	  g.drawLine(x21, y21, x22, y22);
      	}

      	// прокинем тонкую белую линию с середины:
        g.setColor(lineInnerColor);
      	g.drawLine(x1, y1, x2, y2);
    }
  }

  JLabel lineLabel = new JLabel();

  public CImageLine()
  {
    // Layer 1 puts the line above the default image layer 0, which is the layer reinitViewer
    // clears.
    jLayeredPane.add(lineLabel, new Integer(1));

    jLayeredPane.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        CImageLine.this.jLayeredPane_mouseMoved(e);
      }public void mouseDragged(MouseEvent e) {
        CImageLine.this.jLayeredPane_mouseDragged(e);
      }
    });

    jLayeredPane.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        CImageLine.this.jLayeredPane_mousePressed(e);
      }
  /**
  * invoked when a mouse button has been released on a component.
  * @param e MouseEvent
  */
      public void mouseReleased(MouseEvent e) {
        CImageLine.this.jLayeredPane_mouseReleased(e);
      }

    });
    lineLabel.setOpaque(false);
    // Negative bounds keep the label empty until reinitViewer sizes it to the scaled image.
    lineLabel.setBounds(0,0, -1, -1);
    lineLabel.setIcon(new ImageLineIcon());
  }

  /**
   * The superclass rebuilds tiles and scaled sizes first, so the screen endpoints and label bounds
   * here use the new scale.
   */
  protected void reinitViewer()
  {
    super.reinitViewer();
    resetImageLine();
    lineLabel.setBounds(0, 0, scaledWidth, scaledHeight);
  }

  public void setValueListener(ValueListener listener)
  { this.listener = listener; }

  private void fireLineChanged()
  {
    if (listener != null)
      listener.lineChanged(lineX[0], lineY[0], lineX[1], lineY[1]);
  }

  /**
   * Sets the drag mode and cursor from the pointer position; endpoint 1 is checked first, so it
   * wins when both ends lie within the grab distance.
   */
  private void jLayeredPane_mouseMoved(MouseEvent e)
  {
    if (Float.isNaN(lineX[0]) || Float.isNaN(lineX[1]) ||
        Float.isNaN(lineY[0]) || Float.isNaN(lineY[1]))
      mouseLockMode = MOUSE_FREE;
    else if (Math.abs(e.getX() - scrLine[0].x) <= MOUSE_CATCH && Math.abs(e.getY() - scrLine[0].y) <= MOUSE_CATCH)
      mouseLockMode = MOUSE_DRAG_LINE_1;
    else if (Math.abs(e.getX() - scrLine[1].x) <= MOUSE_CATCH && Math.abs(e.getY() - scrLine[1].y) <= MOUSE_CATCH)
      mouseLockMode = MOUSE_DRAG_LINE_2;
    else mouseLockMode = MOUSE_FREE;

    jLayeredPane.setCursor( mouseLockCursors[mouseLockMode] );
  }

  private void jLayeredPane_mousePressed(MouseEvent e)
  {
    // Clicking away from the endpoints starts a new zero-length line at the click and switches to
    // dragging endpoint 2, so a press-and-drag stretches the new line from that point.
    switch (mouseLockMode) { case MOUSE_FREE:
    	                       screenToImage(e.getX(), e.getY(), 0);
        		               screenToImage(e.getX(), e.getY(), 1);
        		               lockOffsX = lockOffsY = 0;
        		               resetImageLine();
        		               mouseLockMode = MOUSE_DRAG_LINE_2;
      		                   jLayeredPane.setCursor( mouseLockCursors[mouseLockMode] );
      		                   fireLineChanged();
      		                   break;
                           case MOUSE_DRAG_LINE_1:
        	                                       // The offset from the grabbed endpoint is kept so
        	                                       // dragging moves the endpoint by the pointer's
        	                                       // motion instead of jumping it under the pointer.
        	                                       lockOffsX = e.getX() - scrLine[0].x;
        	                                       lockOffsY = e.getY() - scrLine[0].y;
                                                   break;
      	                   case MOUSE_DRAG_LINE_2:
        		                                       lockOffsX = e.getX() - scrLine[1].x;
        		                                       lockOffsY = e.getY() - scrLine[1].y;
                                                   break;
                         default:
                        }
  }

  /**
   * Moves only the endpoint chosen at press time; in free mode the drag is ignored and no change
   * is reported.
   */
  private void jLayeredPane_mouseDragged(MouseEvent e)
  {
    switch (mouseLockMode) { case MOUSE_DRAG_LINE_1: screenToImage(e.getX() - lockOffsX, e.getY() - lockOffsY, 0);
                                                     break;
	                         case MOUSE_DRAG_LINE_2: screenToImage(e.getX() - lockOffsX, e.getY() - lockOffsY, 1);
	                                                 break;
	                         default: return;
      	                   }

    resetImageLine();
    fireLineChanged();
  }

  /**
   * Re-runs the hover test so the mode and cursor match where the button was let go.
   */
  private void jLayeredPane_mouseReleased(MouseEvent e)
  { jLayeredPane_mouseMoved(e); }

  /**
   * Returns a new array of x1, y1, x2, y2 in image pixels; values are NaN while the line is unset.
   */
  public float[] getPointCoords()
  { float[] result = new float[4];
    result[0] = lineX[0];
	  result[1] = lineY[0];
	  result[2] = lineX[1];
	  result[3] = lineY[1];
	  return result;
  }

  /**
   * Keeps each coordinate within the image size and repositions the line, but does not notify the
   * listener.
   */
  public void setPointCoords(float x1, float y1, float x2, float y2)
  {
    lineX[0] = ATools.median(x1, 0, imageWidth);
    lineX[1] = ATools.median(x2, 0, imageWidth);
    lineY[0] = ATools.median(y1, 0, imageHeight);
    lineY[1] = ATools.median(y2, 0, imageHeight);
    resetImageLine();
  }
}
