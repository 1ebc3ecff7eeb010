/*
 * Adds drag-to-scroll to a component shown in a scroll pane. A left-button press saves both scroll
 * bar values and the press point in screen coordinates. Each drag then sets the bars to the saved
 * values plus the distance the pointer has moved, and the release ends the drag. Screen
 * coordinates are used because scrolling moves the component itself, so a point relative to it
 * would shift under the pointer.
 */
package com.dorlavik.swing;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.EventHandler;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class PanCapability {
       
    final private static Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    final private static Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
       
    final private JComponent scrollHost; 
    final private JScrollPane pane; 
          
    /**
     * Press point in screen coordinates; null whenever no left-button drag is under way, which
     * makes drag events do nothing.
     */
    private Point origin; 
    final private Point scrollbars = new Point();
    
    public PanCapability(JComponent component, JScrollPane scrollPane)
    {
        assert component != null && scrollPane != null;
        
        scrollHost = component;
        pane = scrollPane;
        
        scrollHost.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    scrollHost.setCursor(HAND_CURSOR);
                    scrollbars.x = pane.getHorizontalScrollBar().getValue();
                    scrollbars.y = pane.getVerticalScrollBar().getValue();
                    SwingUtilities.convertPointToScreen(origin = new Point(e.getPoint()), scrollHost);
                }
            }
             
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    scrollHost.setCursor(DEFAULT_CURSOR);
                    origin = null;
                }
            }
        });
        
        // mouseDragged(e) is forwarded to onMouseDragged(e.getPoint())
        scrollHost.addMouseMotionListener((MouseMotionListener)
                    EventHandler.create(MouseMotionListener.class, this, "onMouseDragged", "point", "mouseDragged"));
    }
        
    /**
     * Public so the EventHandler proxy can call it by reflection. It converts the given point to
     * screen space in place.
     */
    public final void onMouseDragged(Point point) {        
        if (origin == null) return;        
        SwingUtilities.convertPointToScreen(point, scrollHost);        
        // Example: pressed at (300, 200) with the bars at (50, 80), then dragged to (280, 230),
        // gives dx 20 and dy -30. The bars go to 70 and 50, so the content follows the pointer.
        int dx = origin.x - point.x, dy = origin.y - point.y;        
        pane.getHorizontalScrollBar().setValue(scrollbars.x + dx);
        pane.getVerticalScrollBar().setValue(scrollbars.y + dy);
    }
}
