package dorlavik.table;

import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Starts a drag when the mouse moves past the drag threshold with a button held on a component that has
 * a TransferHandler. Subclasses tell which button they serve (isDragPossibleEx) and prepare the export
 * (beforeExportAsDrag).
 */
class BasicDragGestureRecognizer implements MouseListener, MouseMotionListener
{
  private MouseEvent dndArmedEvent = null;

  private static int getMotionThreshold()
  {
    return java.awt.dnd.DragSource.getDragThreshold();
  }

  /** Maps the modifiers to a drop action among the source actions, or NONE when this recognizer does not serve the button. */
  protected int mapDragOperationFromModifiers(MouseEvent e)
  {
    if ( isDragPossibleEx(e) )
      return TransferHandler.NONE;
    JComponent c = getComponent(e);
    TransferHandler th = c.getTransferHandler();
    int sourceActions = th.getSourceActions(c);
    int mods = e.getModifiersEx();
    boolean ctrl = (mods & InputEvent.CTRL_DOWN_MASK) != 0;
    boolean shift = (mods & InputEvent.SHIFT_DOWN_MASK) != 0;
    int action;
    if ( ctrl && shift )
      action = DnDConstants.ACTION_LINK;
    else if ( ctrl )
      action = DnDConstants.ACTION_COPY;
    else if ( shift )
      action = DnDConstants.ACTION_MOVE;
    else if ( (sourceActions & DnDConstants.ACTION_MOVE) != 0 )
      action = DnDConstants.ACTION_MOVE;
    else if ( (sourceActions & DnDConstants.ACTION_COPY) != 0 )
      action = DnDConstants.ACTION_COPY;
    else
      action = DnDConstants.ACTION_LINK;
    return action & sourceActions;
  }

  /** True when the button this recognizer serves is NOT held. */
  protected boolean isDragPossibleEx(MouseEvent e)
  {
    return (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK;
  }

  /** Called just before the export starts. */
  protected void beforeExportAsDrag()
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
    dndArmedEvent = null;
    if ( isDragPossible(e) && mapDragOperationFromModifiers(e) != TransferHandler.NONE )
    {
      dndArmedEvent = e;
      e.consume();
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    dndArmedEvent = null;
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseDragged(MouseEvent e)
  {
    if ( dndArmedEvent != null )
    {
      e.consume();
      int action = mapDragOperationFromModifiers(e);
      if ( action == TransferHandler.NONE )
        return;
      int dx = Math.abs(e.getX() - dndArmedEvent.getX());
      int dy = Math.abs(e.getY() - dndArmedEvent.getY());
      if ( (dx > getMotionThreshold()) || (dy > getMotionThreshold()) )
      {
        JComponent c = getComponent(e);
        TransferHandler th = c.getTransferHandler();
        beforeExportAsDrag();
        th.exportAsDrag(c, dndArmedEvent, action);
        dndArmedEvent = null;
      }
    }
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  /** True when the component of the event can export data. */
  protected boolean isDragPossible(MouseEvent e)
  {
    JComponent c = getComponent(e);
    return (c == null) ? true : (c.getTransferHandler() != null);
  }

  protected JComponent getComponent(MouseEvent e)
  {
    Object src = e.getSource();
    if ( src instanceof JComponent )
      return (JComponent)src;
    return null;
  }
}
