/*
 * A horizontal slider that maps a float value in [valMin, valMax] to a thumb position, either
 * linearly or through a square-root curve, and can draw a row of tick marks under the groove. A
 * mouse press or drag turns the x coordinate back into a value in setSliderPos, which stores it
 * and notifies ValueListener subscribers with the slider id. A left-button release sends
 * slidingFinished. Painting and both coordinate mappings read the width and height cached by
 * setBounds, so they are zero until the component is laid out. Listeners live in a copy-on-write
 * Vector, so each notification loop runs over a stable snapshot.
 */
package com.dorlavik.component;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;

//=============================================================================================
/**
    Слайдер с линейной или параболической шкалой и необязательной разметкой.
    Об изменении значения и окончании перетаскивания сообщает подписчикам ValueListener.
*/

public class CSlider  extends JComponent {

    /**
     * Values for behaviour: only 1 gets its own branch in getSliderPos and setSliderPos, and every
     * other value takes the linear branch.
     */
    public static final int SLIDER_LINEAR = 0;
    public static final int SLIDER_PARABOLIC = 1;
    public static final int SLIDER_EXPONENTIAL = 2;

    // предпочтительная высота, если preferredHeight не задана:
    //        CursorHeight + stickMarginTop + stickHeight + stickMarginBottom
    public int LeftMargin = 5, RightMargin = 5, InternalHeight = 1,
                 CursorWidth = 5, CursorHeight = 10, preferredHeight = -1,
                 stickMarginTop = 1 , stickMarginBottom = 5,
                 stickHeight = 2, stickLargeHeight = 4;
    public Color stickColor = Color.darkGray;
    /**
     * width and height are cached by setBounds, behaviour selects the mapping, and sliderId is
     * passed to every listener callback.
     */
    private int width, height, behaviour, sliderId;
    /**
     * stickStep stays -1 unless a step is passed in, and any step not above zero turns tick
     * drawing off.
     */
    private float value, valMin, valMax, stickStep = -1;
    private transient Vector valueListeners; // подписчики ValueListener
    
    //-------------------------------------------------------------------------------------
    /** настраивает обработчики, задает все основные параметры. */
    
    public CSlider(int behaviour, int sliderId, float valMin, float valMax, float startValue, Float stickStep) {
        this.behaviour = behaviour;
        this.sliderId = sliderId;
        this.valMin = valMin;
        this.valMax = valMax;
        value = startValue;
        if(stickStep != null)  this.stickStep = stickStep.floatValue();
        // Without ticks the tick area takes no height, so the default preferred height is just
        // CursorHeight and painting centres the thumb and groove in the full height.
        if(this.stickStep <= 0) stickHeight = stickMarginBottom = stickMarginTop = 0;
        
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // A left press jumps the thumb straight to the pointer and notifies listeners through
            // setSliderPos; presses while disabled are ignored.
            public void mousePressed(MouseEvent e) {
                if(!isEnabled()) return;
                if(e.getButton() == e.BUTTON1) {
                    setSliderPos(e.getX());
                    repaint();
                }
            }

            // Release only ends the gesture for listeners, since the value was already sent on
            // press and on each drag step.
            public void mouseReleased(MouseEvent e) {
                if(!isEnabled()) return;
                if(e.getButton() == e.BUTTON1) {
                    fireSlidingFinished();
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if(!isEnabled()) return;
                // высчитать положение.
                setSliderPos(e.getX());
                repaint();
            }
        });
    }

    //-------------------------------------------------------------------------------------
    
    public Dimension getPreferredSize() {
        // With the default fields the computed size is 64 by 18 when ticks are on (10+1+2+5) and
        // 64 by 10 when they are off.
        Dimension dim = super.getPreferredSize();
        // The computed default is used unless a preferred size was set.
        if (!isPreferredSizeSet())
            dim = new Dimension(64, preferredHeight > 0 ? preferredHeight : (CursorHeight + stickMarginTop + stickHeight + stickMarginBottom));
        return dim;
    }

    //---------------------------------------------------
    
    public void setBounds(int x, int y, int width, int height) {
        // Cached here because paintComponent, getSliderPos and setSliderPos read these fields
        // rather than asking the component for its size.
        this.width = width;
        this.height = height;
        super.setBounds(x, y, width, height);
    }

    //---------------------------------------------------
    
    protected void paintComponent(Graphics g) {

        int xx = LeftMargin, yy /* пока относительное смещение для внутренней прорези.*/ ;
        // The groove is centred in the space above the tick area: with height 18, a tick area of 8
        // and InternalHeight 1, yy = (18-8-1-2)/2 = 3.
        yy = ((height /* внешний размер */ - (stickMarginTop + stickHeight + stickMarginBottom)) - InternalHeight - 2) / 2;
        int dx = width - LeftMargin - RightMargin - 1;
        boolean enabled = isEnabled();
        // Dark top and left edges with light bottom and right edges give the groove a sunken look;
        // when disabled, all of it is drawn gray.
        g.setColor(enabled ? Color.darkGray : Color.gray);
        g.fillRect(xx, yy, dx, 1);
        g.fillRect(xx, yy, 1, InternalHeight + 2);
        g.setColor(enabled ? Color.white : Color.gray);
        g.fillRect(xx + 1, yy + InternalHeight + 1, dx, 1);
        g.fillRect(xx + dx, yy, 1, InternalHeight + 2);

        // рисуем ползун. его высота - фиксированная, а вот положение как раз зависит от преобразования значения.
        xx = getSliderPos(value) - CursorWidth / 2;
        // The thumb is centred in the same area, so with height 18 it starts at (18-8-10)/2 = 0;
        // its edges are light at top-left and dark at bottom-right, which makes it look raised.
        yy = (height - (stickMarginTop + stickHeight + stickMarginBottom) - CursorHeight) / 2;
        g.setColor(enabled ? Color.white : Color.gray);
        g.fillRect(xx, yy, CursorWidth - 1, 1);
        g.fillRect(xx, yy, 1, CursorHeight - 1);
        g.setColor(enabled ? Color.darkGray : Color.gray);
        g.fillRect(xx + 1, yy + CursorHeight - 1, CursorWidth - 1, 1);
        g.fillRect(xx + CursorWidth - 1, yy + 1, 1, CursorHeight - 1);
        g.setColor(Color.lightGray);
        g.fillRect(xx + 1, yy + 1, CursorWidth - 2, CursorHeight - 2);
        
        // рисуем разметку.
        if(stickStep <= 0) return;
        g.setColor(stickColor);
        int h; yy += CursorHeight + stickMarginTop;
        // The first tick is the first multiple of stickStep not below valMin: valMin 2.5 with step
        // 1 gives (int)2.5 = 2, which is below 2.5 and moves up to 3, while valMin -2.5 gives -2
        // directly because the cast truncates toward zero.
        float fx = ((int)(valMin / stickStep)) * stickStep;
        if(fx < valMin) fx += stickStep;
        // As a do-while loop it always draws at least one tick, and fx grows by repeated float
        // addition, so whether the last tick is drawn depends on the accumulated rounding compared
        // with valMax.
        do {
            // у нуля и у краев шкалы риска длиннее.
            h = (Math.abs(fx) < 0.00001) || (Math.abs(fx - valMin) < 0.00001)
                || (Math.abs(valMax - fx) < 0.00001) ? stickLargeHeight : stickHeight;
            // Ticks are placed through getSliderPos, so on a parabolic scale their spacing follows
            // the same square-root curve as the thumb.
            g.fillRect(getSliderPos(fx), yy, 1, h);
            fx += stickStep;
        } while(fx <= valMax);
    }

    //-------------------------------------------------------------------------------------
    /** переводит значение в экранную координату ползунка. */
    
    private int getSliderPos(float val) {
        // Values outside the range pin to the ends, so the thumb stays inside the groove even
        // though setSliderValue stores values unchecked.
        float fpos = 0;
        if(val < valMin) fpos = 0.f;
        else if (val > valMax) fpos = 1.f;
        else switch(behaviour) {
        // When the range spans zero, zero sits at the centre and each half takes its own square
        // root: with valMin -100, the value -25 lands at 0.5 - 0.5*sqrt(0.25) = 0.25.
        case 1: // PARABOLIC
            // диапазон не проходит через 0.
            if((valMin >= 0) == (valMax >= 0)) {
                // The square root stretches the low end: on the range 0..100 the value 25 sits at
                // fraction sqrt(0.25) = 0.5, the middle.
                fpos = (float)Math.sqrt((val - valMin) / (valMax - valMin));
                break;
            }
            // проходит через 0.
            if(val < 0)
                fpos = 0.5f - (float)(Math.sqrt(val / valMin) * 0.5);
            else
                fpos = 0.5f + (float)(Math.sqrt(val / valMax) * 0.5);
            break;
        default:
            // линейная шкала.
            fpos = (val - valMin) / (valMax - valMin);
        }
        
        // The usable span is the width minus both margins minus 3 pixels; with width 64 and
        // margins of 5 it is 51, so fraction 0.5 gives x = 6 + 25 = 31.
        return LeftMargin+1  + (int)(fpos * (width - LeftMargin - RightMargin - 3));
    }

    /** переводит экранную координату в значение и уведомляет подписчиков. */

    private void setSliderPos(int pos) {
        // xmin and xmax are the pixels getSliderPos yields for fractions 0 and 1 (6 and 57 at
        // width 64), so the two mappings invert each other up to integer rounding.
        int xmin = LeftMargin+1;
        int xmax = width - RightMargin - 2;
        if(pos < xmin) value = valMin;
        else if (pos > xmax) value = valMax;
        else {
            float xpos = (float)(pos - xmin) / (width - LeftMargin - RightMargin - 3);
            switch(behaviour) {
            // In the zero-crossing case each half squares twice its distance from the centre, so
            // xpos 0.25 with valMin -100 gives -100 * 0.0625 * 4 = -25, matching getSliderPos.
            case 1: // PARABOLIC
                // диапазон не проходит через 0.
                if((valMin >= 0) == (valMax >= 0)) {
                    // Squaring undoes the square root in getSliderPos: pixel fraction 0.5 on the
                    // range 0..100 gives 25.
                    value = valMin + (valMax - valMin) * xpos * xpos;
                    break;
                }
                // проходит через 0.
                if(xpos < 0.5f)
                    value = valMin * (0.5f - xpos) * (0.5f - xpos) * 4;
                else
                    value = valMax * (xpos - 0.5f) * (xpos - 0.5f) * 4;
                break;
            default:
                value = valMin + (valMax - valMin) * xpos;
            }
        }
        // вызвать прослушивателей...
        fireSetValue();
    }
    
    //-------------------------------------------------------------------------------------
    
    public void setSliderValue(float newValue) {
        // Sets the value without notifying listeners and without clamping; out-of-range values are
        // only pinned when drawn.
        value = newValue;
        repaint();
    }

    //---------------------------------------------------
    
    public synchronized void setComponentId(int componentId) {
        // Only later callbacks carry the new id; listeners are not told of the change itself.
        sliderId = componentId;
    }

    //-------------------------------------------------------------------------------------
    /** списочный интерфейс.  */

    public interface ValueListener extends EventListener {
        /**
         * Called on every press and drag step, even when the value has not changed; dragging past
         * an end, for example, repeats the end value.
         */
        public void sliderSetValue(int compId, float value);
        public void slidingFinished(int compId);
    }

    //---------------------------------------------------

    public synchronized void removeValueListener(ValueListener l) {
        // Removal and addition replace the Vector with a modified clone instead of editing it, so
        // a fire loop that already holds the old reference is unaffected.
        if (valueListeners == null || !valueListeners.contains(l)) return;
        Vector v = (Vector) valueListeners.clone();
        v.removeElement(l);
        valueListeners = v;
    }

    public synchronized void addValueListener(ValueListener l) {
        Vector v = valueListeners == null ? new Vector(2) : (Vector) valueListeners.clone();
        // A listener that is already present is not added again, so each one gets a single
        // callback per event.
        if (!v.contains(l)) {
            v.addElement(l);
            valueListeners = v;
        }
    }

    /** уведомляет всех подписчиков. */
    
    private void fireSetValue() {
        if (valueListeners == null) return;
        // Reads the reference once and iterates that snapshot, so a listener that adds or removes
        // listeners during its callback changes only later notifications.
        Vector listeners = valueListeners;
        int count = listeners.size();
        for(int i = 0; i < count; i++) {
            ((ValueListener)listeners.elementAt(i)).sliderSetValue(sliderId, value);
        }
    }

    //.

    private void fireSlidingFinished() {
        if (valueListeners == null) return;
        Vector listeners = valueListeners;
        int count = listeners.size();
        for(int i = 0; i < count; i++) {
            ((ValueListener)listeners.elementAt(i)).slidingFinished(sliderId);
        }
    }

    //-------------------------------------------------------------------------------------

}
