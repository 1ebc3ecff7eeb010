/*
 * A CSpinButton variant that takes its border and colours from the UIManager under the Alloy look
 * and feel, and outlines a button while it is hovered or pressed. The base constructor calls the
 * overridden assignBorder, so the delegating SpinBorder is in place before any layout. Only the
 * two-argument constructor also replaces the fill, arrow and separator colours.
 */
package com.dorlavik.component;

import com.incors.plaf.alloy.AlloyCommonBorderFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.border.Border;

//=============================================================================================
/**
    CSpinButton в оформлении Alloy: рамка и цвета берутся из UIManager.
*/
public class CSpinButtonAlloy  extends CSpinButton {
    /**
     * Passes painting and insets through to the Spinner.border that UIManager returns when this
     * border is constructed.
     */
    public static class SpinBorder   implements Border {
        private Border border = null;

        public SpinBorder() {
            border = UIManager.getBorder("Spinner.border");
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            border.paintBorder(c, g, x, y, width, height);
        }

        public Insets getBorderInsets(Component c) {
            return border.getBorderInsets(null);
        }

        public boolean isBorderOpaque() {
            return true;
        }
    }
        

    protected void assignBorder() {
        Border border = new SpinBorder();
        // The insets must be set here because the base setBounds reads them to lay out the
        // buttons.
        borderInsets = border.getBorderInsets(null);
        setBorder(border);
    }

    public CSpinButtonAlloy() {
    }
    
    //-------------------------------------------------------------------------------------
    
    private Color btnFocusColor = null;

    public CSpinButtonAlloy(int spinId, CSpinButton.SpinListener listener) {
        super(spinId, listener);
    
        // These writes change this instance's own colour arrays, after the base constructor has
        // already run.
        btnFill[0] = btnFill[1] = UIManager.getColor("Button.background");
        btnFill[2] = new Color(207, 211, 216);
        markColor[2] = markColor[1] = markColor[0] = 
        distColor[0] = distColor[1] = new Color(80, 82, 96);

        btnFocusColor = UIManager.getColor("Button.rolloverIndicator");
        
    }

    //-------------------------------------------------------------------------------------
    
    protected void drawButton(Graphics g, Rectangle r, int state, int mark) {
        super.drawButton(g, r, state, mark);
        
        // A state above 0 means hover or pressed; idle buttons get no outline, and the Alloy
        // small-button border is the fallback when no rollover colour is defined.
        if(state > 0) {
            if(btnFocusColor != null) {
                g.setColor(btnFocusColor);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            } else {
                Border border = AlloyCommonBorderFactory.createSmallButtonBorder();
                if(border != null) border.paintBorder(this, g, r.x, r.y, r.width, r.height);
            }
        }
    }
}
