/*
 * A pair of stacked up/down buttons that send increment or decrement callbacks, tagged with
 * spinId, to SpinListener subscribers, repeating every 100 ms while the left button is held down
 * over the pressed button. Mouse movement updates a hover state through testFreeMousePosition. A
 * press turns the hovered button into a pressed state, fires once and starts the timer; release
 * stops the timer, returns to quiet and sends spinFinished. setBounds builds the button rectangles
 * from the border insets that assignBorder set in the constructor, and paintComponent draws the
 * fills, arrows and two-line separator from the current state. Subclasses restyle it by overriding
 * assignBorder and drawButton or by replacing the colour arrays.
 */
package com.dorlavik.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

//=============================================================================================
/**
    Пара кнопок "больше/меньше".
    - пока кнопка удерживается, событие повторяется по таймеру.
    - источник событий определяется по spinId.
*/

public class CSpinButton extends JComponent {
    public interface SpinListener extends EventListener {
        public void spinIncrement(int spinId);
        public void spinDecrement(int spinId);
        public void spinFinished(int spinId);
    }
    
    /**
     * Values of spinState: each button has hover, pressed and leaved states, and leaved keeps a
     * press alive while the pointer is off the pressed button.
     */
    protected static final int STATE_QUIET = 0;
    protected static final int STATE_INC_HOVER = 1;
    protected static final int STATE_INC_PRESSED = 2;
    protected static final int STATE_INC_LEAVED = 3; // кнопка нажата, но курсор ушел с кнопки.
    protected static final int STATE_DEC_HOVER = 4;
    protected static final int STATE_DEC_PRESSED = 5;
    protected static final int STATE_DEC_LEAVED = 6;
    /**
     * button records which rectangle the pointer was last over, and that decides what a press
     * starts.
     */
    protected static final int BUTTON_NONE = 0;
    protected static final int BUTTON_INC = 1;
    protected static final int BUTTON_DEC = 2;
    protected static final int BUTTON_DIST = 2; // расстояние между кнопками.
    protected static final int MARK_HEIGHT = 4;
    protected static final int MARK_UP = 1;
    protected static final int MARK_DOWN = 2;
        
    protected Insets borderInsets;
    /**
     * The fill and arrow colour arrays are indexed by drawing state (0 idle, 1 hover, 2 pressed);
     * distColor holds the separator's dark and light shades.
     */
    protected Color  btnFill[] =   {Color.lightGray,  Color.lightGray, Color.gray},
                    markColor[] = {Color.darkGray, Color.darkGray, Color.lightGray},
                    distColor[] = {Color.gray, Color.white};
    private transient Vector spinListeners;
    
    /**
     * width and height stay -1 until the first setBounds.
     */
    private int spinId = -1, width = -1, height = -1,
                            spinState = STATE_QUIET, button = BUTTON_NONE; // внутреннее состояние.
    private javax.swing.Timer jTimer = null;
    /**
     * The button areas are null until setBounds runs, and hit tests treat null as no button.
     */
    private Rectangle incR = null, decR = null;
    
    /**
     * Called from the constructor before any setBounds, because setBounds reads borderInsets to
     * lay out the buttons.
     */
    protected void assignBorder() {
        Border border = BorderFactory.createEtchedBorder();
        borderInsets = border.getBorderInsets(null);
        setBorder(border);
    }
        
    public CSpinButton(int spinId, SpinListener listener) {
        this();
        this.spinId = spinId;
        // The listener is added after the no-arg constructor has set up the border, timer and
        // mouse handlers.
        this.addSpinListener(listener);
    }

    //---------------------------------------------------
    
    public CSpinButton() {
        assignBorder();

        // автоповтор, пока кнопка нажата.
        jTimer = new javax.swing.Timer(100,
          new ActionListener() {
            // Each tick goes through fireChangeEvent, which sends nothing unless a button is
            // pressed, so ticks while the pointer is off the button are silent and events resume
            // when it returns.
            public void actionPerformed(ActionEvent e) {
                // подать сигнал наверх...
                fireChangeEvent();
            }
        });
            
        this.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                testFreeMousePosition(e.getPoint());
            }

            public void mouseExited(MouseEvent e) {
                int lastState = spinState;

                // Leaving the component drops to quiet even during a press, so later timer ticks
                // send nothing until release stops the timer.
                button = BUTTON_NONE;
                spinState = STATE_QUIET;
                if(spinState != lastState)
                    repaint();
            }

            public void mousePressed(MouseEvent e) {
                if(e.getButton() != e.BUTTON1) return;
                    switch(button) {
                    // The press acts on the button set by the last hover test, and a press outside
                    // both rectangles does nothing.
                    case BUTTON_NONE:
                        return;
                    case BUTTON_INC:
                        spinState = STATE_INC_PRESSED;
                        break;
                    case BUTTON_DEC:
                        spinState = STATE_DEC_PRESSED;
                        break;
                    }
                repaint();

                // One event fires at once and the timer repeats it after that.
                fireChangeEvent();
                // Makes the first repeat come one full delay after the immediate event, the same
                // gap as between later repeats.
                jTimer.setInitialDelay(jTimer.getDelay()); // обязательно!
                jTimer.start();
            }

            public void mouseReleased(MouseEvent e) {
               if(e.getButton() != e.BUTTON1) return;
                jTimer.stop();
                // The state is set to quiet first because fireChangeFinished sends only from a
                // quiet or hover state, so spinFinished goes out on every left release.
                spinState = STATE_QUIET;
                fireChangeFinished();
                // Testing the position again restores the hover highlight if the pointer is still
                // over a button.
                testFreeMousePosition(e.getPoint());
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                testFreeMousePosition(e.getPoint());
            }
            // при нажатой кнопке отслеживаем уход курсора с нее и возврат.
            public void mouseDragged(MouseEvent e) {
                Rectangle br = null;
                int lastState;
                // Only a press in progress is tracked, and br is the rectangle of the pressed
                // button, not of whatever is under the pointer.
                if(spinState == STATE_INC_PRESSED || spinState == STATE_INC_LEAVED) br = incR;
                else if(spinState == STATE_DEC_PRESSED || spinState == STATE_DEC_LEAVED) br = decR;
                if(br == null) return;
                lastState = spinState;
                if(br.contains(e.getPoint())) {
                    if(spinState == STATE_INC_LEAVED) spinState = STATE_INC_PRESSED;
                    else if(spinState == STATE_DEC_LEAVED) spinState = STATE_DEC_PRESSED;
                } else {
                    if(spinState == STATE_INC_PRESSED) spinState = STATE_INC_LEAVED;
                    else if(spinState == STATE_DEC_PRESSED) spinState = STATE_DEC_LEAVED;
                }
                if(lastState != spinState) repaint();
            }
        });
    }

    //-------------------------------------------------------------------------------------
    /** не меньше 16x17. */
    
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Any measured size narrower than 16 or lower than 17 is replaced as a whole by 16 by 17.
        if (dim == null || dim.width < 16 || dim.height < 17)
            dim = new Dimension(16, 17);
        return dim;
    }

    //---------------------------------------------------
    
    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        super.setBounds(x, y, width, height);
        // области кнопок внутри рамки, между ними полоса в 2 пикселя.
        int intHeight = height-borderInsets.top-borderInsets.bottom;
        // The inner height minus the 2-pixel separator is split so the odd pixel goes to the lower
        // button: if the border takes 4 of 17 pixels, intHeight 13 gives an upper height of 5 and
        // a lower height of 6 starting 7 pixels below the inner top.
        incR = new Rectangle(borderInsets.left, borderInsets.top,
            width-borderInsets.left-borderInsets.right, (intHeight-2)/2);
        decR = new Rectangle(incR.x, incR.y+incR.height+2,
            incR.width, intHeight-2-incR.height);
    }

    //---------------------------------------------------

    protected void drawButton(Graphics g, Rectangle r, int state, int mark) {
        // The arrow is MARK_HEIGHT rows of one-pixel lines centred on the rectangle's middle
        // column.
        int y = MARK_HEIGHT, x0, y0;
        if(r == null) return;
        
        g.setColor(btnFill[state]);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(markColor[state]);
        // Centres the arrow vertically; for the down arrow the extra pixel before halving moves it
        // one pixel lower when r.height is odd.
        y0 = r.y + ((mark == MARK_UP ? r.height : r.height+1) - MARK_HEIGHT) / 2;
        x0 = r.x + (r.width) / 2; // (дробное после деления не учтется)
        
        if(mark == MARK_UP) {
            // Row y is 2y+1 pixels wide, so the rows grow from 1 to 7 pixels going down and the
            // triangle points up.
            for(; y-- > 0; ) g.fillRect(x0 - y, y0 + y, y*2+1, 1);
        } else if(mark == MARK_DOWN) {
            // Here row y is (3-y)*2+1 pixels wide and starts at x0-3+y, so the rows shrink from 7
            // to 1 going down, still centred on x0, and the triangle points down.
            for(; y-- > 0; ) g.fillRect(x0-MARK_HEIGHT + y+1, y0+y, (MARK_HEIGHT-y-1)*2+1, 1);
        }
    }

    protected void paintComponent(Graphics g) {
        // The leaved states draw with index 0, so a pressed button looks idle while the pointer is
        // off it.
        drawButton(g, incR, spinState == STATE_INC_HOVER ? 1 :
            (spinState == STATE_INC_PRESSED ? 2 : 0), MARK_UP);
        drawButton(g, decR, spinState == STATE_DEC_HOVER ? 1 :
            (spinState == STATE_DEC_PRESSED ? 2 : 0), MARK_DOWN);
        // разделительная полоса между кнопками.
        g.setColor(distColor[spinState == STATE_INC_PRESSED ? 1 : 0]);
         // The separator's two lines swap shades for a pressed look: the upper line is light only
         // while the up button is pressed, and the lower line is dark only while the down button
         // is pressed.
         g.fillRect(borderInsets.left, incR.y + incR.height,
            width-borderInsets.left-borderInsets.right, 1);
        g.setColor(distColor[spinState == STATE_DEC_PRESSED ? 0 : 1]);
        g.fillRect(borderInsets.left, incR.y + incR.height + 1,
            width-borderInsets.left-borderInsets.right, 1);
    }

    //-------------------------------------------------------------------------------------
    
    public synchronized void removeSpinListener(SpinListener l) {
        // The Vector is replaced by a modified clone and never edited in place, so a notification
        // loop that holds the old one keeps a stable list.
        if (spinListeners == null || !spinListeners.contains(l)) return;
        Vector v = (Vector) spinListeners.clone();
        v.removeElement(l);
        spinListeners = v;
    }

    public synchronized void addSpinListener(SpinListener l) {
        Vector v = spinListeners == null ? new Vector(2) : (Vector) spinListeners.clone();
        // A listener that is already present is not added twice.
        if (!v.contains(l)) {
            v.addElement(l);
            spinListeners = v;
        }
    }

    /** уведомляет всех подписчиков. */
    
    private void fireChangeEvent() {
        if (spinListeners == null) return;
        // Calls outside the pressed states are ignored; the timer relies on this to stay silent
        // while the pointer is off the button.
        if(spinState != STATE_INC_PRESSED && spinState != STATE_DEC_PRESSED)
            return;
        Vector listeners = spinListeners;
        int count = listeners.size();
        for(int i = 0; i < count; i++) {
            if(spinState == STATE_INC_PRESSED)
                ((SpinListener)listeners.elementAt(i)).spinIncrement(spinId);
            else ((SpinListener)listeners.elementAt(i)).spinDecrement(spinId);
        }
    }

    //.

    private void fireChangeFinished() {
        if (spinListeners == null) return;
        if(spinState != STATE_QUIET && spinState != STATE_INC_HOVER && spinState != STATE_DEC_HOVER)
            return;
        Vector listeners = spinListeners;
        int count = listeners.size();
        for(int i = 0; i < count; i++) {
            ((SpinListener)listeners.elementAt(i)).spinFinished(spinId);
        }
    }

    //-------------------------------------------------------------------------------------
    
    private void testFreeMousePosition(Point pos) {
        // Derives both button and spinState from the position alone, and repaints only when the
        // state changes rather than on every move.
        int lastState = spinState;
        
        if(incR != null && incR.contains(pos)) {
            button = BUTTON_INC;
        } else if(decR != null && decR.contains(pos))
            button = BUTTON_DEC;
         else
            button = BUTTON_NONE;

        if(button == BUTTON_INC) spinState = STATE_INC_HOVER;
         else if(button == BUTTON_DEC) spinState = STATE_DEC_HOVER;
         else spinState = STATE_QUIET;

        if(spinState != lastState)
            repaint();
    }
    //-------------------------------------------------------------------------------------
    
}
