/*
 * A thin strip that lets the user drag the window containing it. A left press records the window
 * and the grab point inside the strip, each drag moves the window by the pointer's offset from
 * that point, and release reports windowMoved with the stored id to a single listener. The locked
 * flag ties the three handlers together, so drags without a prior left press are ignored.
 */
package com.dorlavik.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//=============================================================================================
/**
    <pre>
    Полоса-"шапка" для перетаскивания окна.
    - за нее мышью перемещается окно-владелец.
    - по окончании перетаскивания слушателю посылается windowMoved с номером окна.
    </pre>
*/
public class CWindowTitleBar  extends JComponent {
    public interface WindowListener extends EventListener {
        public void windowMoved(int windowId);
    }

    private int windowId;
    private WindowListener listener;
    private Window dlg; // перемещаемое окно.
    /**
     * The grab point, in the strip's own coordinates.
     */
    private int lockX, lockY;
    
    //---------------------------------------------------
    
    public CWindowTitleBar(int windowId, WindowListener listener) {
        this.windowId = windowId;
        this.listener = listener;
        setDefaults();

        addMouseListener(new MouseAdapter() {
           public void mousePressed(MouseEvent e) {
              wtbMousePressed(e);
           }
           public void mouseReleased(MouseEvent e) {
              wtbMouseReleased(e);
           }
       });

         addMouseMotionListener(new MouseMotionAdapter() {
           public void mouseDragged(MouseEvent e) {
             wtbMouseDragged(e);
           }
         });

    }

    //-------------------------------------------------------------------------------------

    protected void paintComponent(Graphics g) {
        Dimension dim = getSize();

        // A dark line along the top and both sides but none at the bottom, with the interior
        // filled in the background colour.
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, dim.width, 1);
        g.fillRect(0, 1, 1, dim.height-1);
        g.fillRect(dim.width-1, 1, 1, dim.height-1);
        g.setColor(getBackground());
        g.fillRect(1, 1, dim.width-2, dim.height - 1);
    }

    //---------------------------------------------------

    private void setDefaults() {
        setOpaque(true);
        // Gives the strip a preferred height of 8 pixels.
        setPreferredSize(new Dimension(1, 8));
    
        setBackground(UIManager.getColor("ToolBar.dockingForeground"));
    }

    //-------------------------------------------------------------------------------------
    /** перетаскивание начинается только нажатием левой кнопки на компоненте. */
    
    private boolean locked = false;
    private void wtbMousePressed(MouseEvent e) {
        if(e.getButton() != e.BUTTON1) return;
        // The window is looked up on each press, so the strip moves whatever window holds it at
        // that moment.
        dlg = SwingUtilities.getWindowAncestor(this);
        lockX = e.getX();
        lockY = e.getY();

        locked = true;
    }

    private void wtbMouseReleased(MouseEvent e) {
        // windowMoved is sent once per gesture, on release of any mouse button while locked, even
        // if the pointer never moved.
        if(locked) {
            if(listener != null)
                listener.windowMoved(windowId);
        }
        locked = false;
    }

    private void wtbMouseDragged(MouseEvent e) {
        if(!locked) return;
        // сдвигаем окно на смещение курсора относительно точки захвата.
        int dx = e.getX() - lockX;
        int dy = e.getY() - lockY;
        Point pos;

        pos = dlg.getLocation();
        pos.x += dx;
        pos.y += dy;
        dlg.setLocation(pos);
    }

    //-------------------------------------------------------------------------------------
         
}
