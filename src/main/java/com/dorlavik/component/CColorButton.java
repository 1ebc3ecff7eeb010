/*
 * A push button whose icon is a solid swatch of a settable color, sized to the button's preferred
 * size minus its insets. The inner ColorIcon draws the look and feel's "Spinner.border" (or a
 * one-pixel black line) and fills the area inside it; setColor stores the new color and repaints
 * the button.
 */
package com.dorlavik.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CColorButton extends JButton
{
    private ColorIcon icon;

    public CColorButton(Color color)
    {
        super();
        setMargin(new Insets(2, 2, 2, 2));
        icon = new ColorIcon(this, color);
        setIcon(icon);
    }

    public void setColor(Color color)
    {
        icon.setColor(color);
    }

    private class ColorIcon implements Icon
    {
        private Color color;
        private JButton owner;

        public ColorIcon(JButton owner, Color color)
        {
            this.owner = owner;
            this.color = color;
        }

        public void setColor(Color color)
        {
            this.color = color;
            // repaint resolves to the enclosing CColorButton, since ColorIcon is an inner class
            // and has no repaint of its own.
            repaint();
        }

        public int getIconWidth()
        {
            Insets insets = owner.getInsets();
            return owner.getPreferredSize().width - insets.left - insets.right;
        }

        public int getIconHeight()
        {
            Insets insets = owner.getInsets();
            return owner.getPreferredSize().height - insets.top - insets.bottom;
        }

        public synchronized void paintIcon(Component c, Graphics g, int x, int y)
        {
            // A null color paints nothing, not even the border.
            if (color == null) return;
            Insets insets = owner.getInsets();
            Border border = UIManager.getBorder("Spinner.border");
            if (border == null) border = BorderFactory.createLineBorder(Color.black, 1);
            Insets bInsets = border.getBorderInsets(null);
            if (bInsets == null) bInsets = new Insets(0, 0, 0, 0);

            // The x and y passed in are ignored: the border is drawn at the owner's top-left
            // insets and the fill sits inside the border's own insets.
            border.paintBorder(c, g, insets.left, insets.top, getIconWidth(), getIconHeight());
            g.setColor(color);
            g.fillRect(insets.left + bInsets.left, insets.top + bInsets.top,
                       getIconWidth() - bInsets.left - bInsets.right,
                       getIconHeight() - bInsets.top - bInsets.bottom);
        }
    }

}
