/*
 * Lets the user pick a color by dragging two cursors: a crosshair over a square that shows two of
 * the color's three components, and a triangle beside a strip that shows the third. Mouse events
 * on the inner panel are hit-tested against the cursors. The pointer position is turned into
 * component values in 0..255 and written into the shared CColor. The cursor positions are then
 * recomputed from that color and both labels repaint. Each icon class rebuilds its pixel buffer
 * only when the color differs from the copy it last painted, and registered ValueListeners hear
 * every press and drag step plus a finish event on left-button release.
 */
package com.dorlavik.component;

import tornetro.lib.ATools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel consisting of two Swing <tt>JLabel</tt>s: the square
 * showing a 2-coordinate color space, and a line showing the remaining
 * coordinate. Both use the model of the current color,
 * which can be RGB, HLS or YUV,
 * so user can visually select the color.
 * The line can be horizontal or vertical.
 *
 * <p>There are two types of cursor: the triangle cursor near the colored
 * line and the square cursor around the selected point of the
 * rectangular area.
 * User can move both cursors, using the "drag" mouse mode. The line cursor
 * permits to select the line coordinate of the color, the square cursor
 * permits to select the two other coordinates.
 */
public class CColorChooser
	extends JComponent
{
	// =================================================================================
	// ***                              Constants
	// =================================================================================

	/**
	 * The standard width of the square cursor (around selected point inside rectangle).
	 */
	public static final int SQUARE_CURSOR_WIDTH = 21;

	/**
	 * The standard height of the square cursor (around selected point inside rectangle).
	 */
	public static final int SQUARE_CURSOR_HEIGHT = 21;

	/**
	 * The standard width of the line cursor (triangle pointing to the
	 * selected position in the line).
	 */
	public static final int LINE_CURSOR_WIDTH = 9;


	/**
	 * The standard height of the line cursor (triangle pointing to the
	 * selected position in the line).
	 */
	public static final int LINE_CURSOR_HEIGHT = 9;

	/**
	 * The compulsory distance between the line cursor (triangle)
	 * and the occupied part of the line.
	 */
	public static final int LINE_CURSOR_GAP = 1;

	/**
	 * Values for the lineOrientation argument; they decide whether the strip sits below or beside
	 * the square and which mouse coordinate drives it.
	 */
	public static final int LINE_HORIZONTAL = 1;
	public static final int LINE_VERTICAL = 2;


	// =================================================================================
	// ***                             Settings of this class
	// =================================================================================

	private CColor color = null;


	// =================================================================================
	// ***                                 Listeners
	// =================================================================================

	public static interface ValueListener
		extends EventListener
	{
		/**
		 * The color was changed.
		 * @param	didName the component identifier of this chooser.
		 * @param	color	the changed color.
		 */
		public void colorChanged(int didName, CColor color);

		/**
		 * Changing of the color by the mouse has been finished.
		 * @param	didName the component identifier of this chooser.
		 */
		public void colorChangeFinished(int didName);
	}

	/**
	 * Sets the identifier handed to every ValueListener callback; the color-taking constructor
	 * sets it too.
	 */
	public synchronized void setComponentId(int componentId)
	{
		this.componentId = componentId;
	}

	/**
	 * Copy-on-write: the vector is cloned, edited and swapped, so a fire loop already holding the
	 * old vector keeps walking an unchanged list. Removing a listener that is not registered does
	 * nothing.
	 */
	public synchronized void removeValueListener(ValueListener l)
	{
		if (valueListeners != null && valueListeners.contains(l))
		{
			Vector v = (Vector)valueListeners.clone();
			v.removeElement(l);
			valueListeners = v;
		}
	}

	/**
	 * Also copy-on-write; a listener already present is ignored, so each listener is called once
	 * per event even if added twice.
	 */
	public synchronized void addValueListener(ValueListener l)
	{
		Vector v = valueListeners == null ? new Vector(2) : (Vector) valueListeners.clone();
		if (!v.contains(l))
		{
			v.addElement(l);
			valueListeners = v;
		}
	}

	/**
	 * The field is read once into a local, so a listener that adds or removes listeners during the
	 * loop changes a new vector, not the one being walked. Listeners receive the chooser's own
	 * CColor object, not a copy.
	 */
	private void fireColorChanged()
	{
		if (valueListeners == null) return;
		Vector listeners = valueListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++)
			((ValueListener)listeners.elementAt(i)).colorChanged(componentId, color);
	}

	/**
	 * Same snapshot pattern as fireColorChanged; sent only from the left-button release handler.
	 */
	private void fireChangeFinished()
	{
		if (valueListeners == null) return;
		Vector listeners = valueListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++)
			((ValueListener)listeners.elementAt(i)).colorChangeFinished(componentId);
	}

	/**
	 * Null until the first listener is added; afterwards only ever replaced, never edited in
	 * place, which the fire loops rely on.
	 */
	private transient Vector valueListeners;

	private int componentId = 0;

	// integer YUV -> ARGB conversion, each channel clipped to 0..255
	private int YUVtoRGB(final int Y, final int U, final int V)
	{
		// Each channel adds a scaled chroma term to Y, where (k*x + 64) >> 7 divides by 128 with
		// rounding and the trailing constant cancels the term at the midpoint: Y=128, U=V=128
		// gives R = 128 + 179 - 179, G = 128 - 136 + 136 and B = 128 + 227 - 227, all 128.
		int   R = ATools.median(Y + ((179 * V + 64) >> 7) - 179, 0, 255);
		int   G = ATools.median(Y - ((92 * V + 44 * U + 64) >> 7) + 136, 0, 255);
		int   B = ATools.median(Y + ((227 * U + 64) >> 7) - 227, 0, 255);
		// Alpha is forced opaque and channels are packed as 0xAARRGGBB, the layout TYPE_INT_ARGB
		// images take.
		return 0xff000000 | (R << 16) | (G << 8) | B;
	}

	// =================================================================================
	// ***                   Color squares (painting and moving cursor)
	// =================================================================================

	private Point squareCursor = new Point(0, 0);
	/**
	 * Only one of these is used, chosen by lineOrientation: X for a horizontal strip, Y for a
	 * vertical one. Like squareCursor, they are label pixels that include the border inset.
	 */
	private int lineCursorX = 0;
	private int lineCursorY = 0;
	/**
	 * Captured once in the constructor; every conversion between pixels and values adds or
	 * subtracts them.
	 */
	private Insets sqBorderInsets = null;  // insets for color square
	private Insets lnBorderInsets = null;  // insets for color line

	// color.model: 0 - RGB, 1 - HLS, 2 - YUV
	private boolean setSquareCursorPos()
	{
		float xvalue = Float.NaN;
		float yvalue = Float.NaN;
		// Square axes per model: c1 across and c2 up for RGB, c1 and c3 for HLS, c2 and c3 for
		// YUV; the remaining component belongs to the strip.
		switch (color.model)
		{
			case 0:	xvalue = color.c1; yvalue = color.c2; break;
			case 1:	xvalue = color.c1; yvalue = color.c3; break;
			case 2:
			case 3:	xvalue = color.c2; yvalue = color.c3; break;
		}
		// Spans are size minus one so that value 255 lands on the last pixel rather than one past
		// it.
		int hdiap = colorSquareWidth-1;
		int vdiap = colorSquareHeight-1;
		// Example: a 260-pixel label with 2-pixel etched insets leaves 256 pixels and hdiap 255,
		// so value 128 maps to 128 + 2 = 130. Y is inverted, putting 255 on the top row.
		int pCurX = (int)(xvalue*hdiap/255)   + sqBorderInsets.left;
		int pCurY = vdiap - (int)(yvalue*vdiap/255) + sqBorderInsets.top;
		// Reports whether the cursor actually moved.
		if (squareCursor.x == pCurX && squareCursor.y == pCurY) return false;
		squareCursor.x = pCurX;
		squareCursor.y = pCurY;
		return true;
	}

	/**
	 * Strip component per model: c3 for RGB, c2 for HLS, c1 for YUV. The square's inner width or
	 * height is reused as the span because the line icon is built with that same length.
	 */
	private boolean setLineCursorPos()
	{
		float value = Float.NaN;
		switch (color.model) {
			case 0:	 value = color.c3; break;
			case 1:	 value = color.c2; break;
			case 2:
			case 3: value = color.c1; break;
		}

		switch (lineOrientation) {
			case LINE_HORIZONTAL:
			{
				int hdiap = colorSquareWidth-1;
				int pCurX = (int)(value*hdiap/255)   + lnBorderInsets.left;
				if (lineCursorX == pCurX) return false;
				lineCursorX = pCurX;
				return true;
			}
			case LINE_VERTICAL:
			{
				int vdiap = colorSquareHeight-1;
				// Inverted like the square: 255 at the top, 0 at the bottom.
				int pCurY = vdiap - (int)(value*vdiap/255) + lnBorderInsets.top;
				if (lineCursorY == pCurY) return false;
				lineCursorY = pCurY;
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Inverse of setSquareCursorPos: the mouse point, in panel coordinates, is made relative to
	 * the square's inner corner by subtracting the label location and the inset.
	 */
	private void setSquareColorComp(final int scrX, final int scrY)
	{
		Point pSqr  = jColorSquare.getLocation();
		pSqr.x += sqBorderInsets.left;
		pSqr.y += sqBorderInsets.top;
		int dx = (scrX - pSqr.x);
		int hdiap = colorSquareWidth-1;
		int dy = (scrY - pSqr.y);
		int vdiap = colorSquareHeight-1;
		// Clamped to 0..255, so dragging past an edge pins the component at the limit; with hdiap
		// 255, dx = -10 gives 0 and dx = 300 gives 255.
		float xvalue = ATools.median(dx*255.0f/hdiap, 0.0f, 255.0f);
		// Subtracting from 255 undoes the vertical inversion, so the top row yields 255.
		float yvalue = 255 - ATools.median(dy*255.0f/vdiap, 0.0f, 255.0f);
		switch (color.model) {
			case 0:	 color.c1 = xvalue; color.c2 = yvalue; break;
			case 1:	 color.c1 = xvalue; color.c3 = yvalue; break;
			case 2:	 color.c2 = xvalue; color.c3 = yvalue; break;
		}
	}

	/**
	 * Inverse of setLineColorComp's counterpart setLineCursorPos: only the coordinate along the
	 * strip counts, so moving sideways off a vertical strip changes the value by height alone.
	 */
	private void setLineColorComp(final int scrX, final int scrY)
	{
		float value = Float.NaN;
		switch (lineOrientation) {
			case LINE_HORIZONTAL:
			{
				int pLineX = jColorLine.getLocation().x + lnBorderInsets.left;
				int dx = (scrX - pLineX);
				int hdiap = colorSquareWidth-1;
				value = ATools.median(dx*255.0f/hdiap, 0.0f, 255.0f);
				break;
			}
			case LINE_VERTICAL:
			{
				int pLineY = jColorLine.getLocation().y + lnBorderInsets.top;
				int dy = (scrY - pLineY);
				int vdiap = colorSquareHeight-1;
				value = 255 - ATools.median(dy*255.0f/vdiap, 0.0f, 255.0f);
				break;
			}
			default:
				break;
		}
		switch (color.model) {
			case 0:	 color.c3 = value; break;
			case 1:	 color.c2 = value; break;
			case 2:
			case 3:	 color.c1 = value; break;
		}
	}

	// =================================================================================
	// ***                               Constructor
	// =================================================================================

	/**
	 * Construct the color chooser.
	 * @param	componentId	identifier which will be transmitted to
	 * 				added <tt>ValueListener</tt>s.
	 * @param	color		initial color.
	 * @param	lineOrientation <tt>LINE_HORIZONTAL</tt> or <tt>LINE_VERTICAL</tt>.
	 */

	public CColorChooser(final int componentId, final CColor color, final int lineOrientation)
	{
		// Delegates first so the labels, insets and square size exist before the cursor positions,
		// which read them along with the color, are computed.
		this(lineOrientation);
		this.componentId = componentId;
		this.color = color;
		setSquareCursorPos();
		setLineCursorPos();
	}

	/**
	 * Builds the layout and icons without a color; setColor has to supply one before the cursors
	 * are placed or the icons painted, since both read color.model.
	 */
	public CColorChooser(final int lineOrientation)
	{
		try {

			// Set before jbInit, whose layout switch reads it to place and size the strip.
			this.lineOrientation = lineOrientation;
			jbInit();
			sqBorderInsets = jColorSquare.getBorder().getBorderInsets(null);
			lnBorderInsets = jColorLine.getBorder().getBorderInsets(null);
			Dimension dim = jColorSquare.getPreferredSize();
			// Inner drawing area of the square: preferred 260 minus both insets, e.g. 256 with
			// 2-pixel etched insets.
			colorSquareWidth  = dim.width  - sqBorderInsets.left - sqBorderInsets.right;
			colorSquareHeight = dim.height - sqBorderInsets.top - sqBorderInsets.bottom;

			dim = jColorLine.getPreferredSize();
			jColorSquare.setIcon(new ColorSquareIcon(colorSquareWidth, colorSquareHeight));

			switch (lineOrientation) {
				// A horizontal strip takes the square's inner width and its own label's height; a
				// vertical one takes the square's inner height and its label's width, so strip and
				// square spans match.
				case LINE_HORIZONTAL: jColorLine.setIcon(new ColorLineIcon(colorSquareWidth, dim.height)); break;
				case LINE_VERTICAL:	  jColorLine.setIcon(new ColorLineIcon(dim.width, colorSquareHeight)); break;
			}
			// The panel holding both labels decides the chooser's own preferred size.
			setPreferredSize(panelContainer.getPreferredSize());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	// =================================================================================
	// ***                               Icons
	// =================================================================================

	/**
	 * Class for painting two of three color components in rectangular area.
	 */
	private class ColorSquareIcon   // inner-class icon for painting color square
		implements Icon
	{
		private int width;
		private int height;
		private CColor lastColor = null;
		/**
		 * Image and pixel array are allocated once at the given size and reused on every rebuild.
		 */
		BufferedImage img = null;
		int[] imgRGB = null;

		public ColorSquareIcon(int width, int height)
		{
			this.width = width;
			this.height = height;
			imgRGB = new int[width * height];
			img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}

		/**
		 * Paints the color square (recalculated only when the color changes)
		 * and the square cursor.
		 */
		public synchronized void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Rebuild only when the model or any component differs from the snapshot of the last
			// rebuild; other repaints just redraw the cached image.
			if (lastColor == null
	   ||  lastColor.model != color.model
	   ||  lastColor.c1    != color.c1
	   ||  lastColor.c2    != color.c2
	   ||  lastColor.c3    != color.c3)
			{
				int index = 0;
				int divx = width-1;
				int divy = height-1;
				// Half divisors make the divisions below round: for a 256-pixel side, divx is 255,
				// hw 127, and valj = (xx*255+127)/255 equals xx, running 0 to 255.
				int hw = divx / 2;
				int hh = divy / 2;

				// ---------- paint square into array:
				for (int yy = 0; yy < height; yy++) {
					// Rows are inverted, top row 255 and bottom row 0, matching
					// setSquareCursorPos.
					int vali = 255 - (yy * 255 + hh) / divy;
					for (int xx = 0; xx < width; xx++) {
						int valj = (xx * 255 + hw) / divx;
						switch (color.model)
						{
							// RGB: red across, green down, blue fixed at c3.
							case 0: imgRGB[index] = 0xff000000 | (valj<<16) | (vali<<8) | ((int)color.c3); break;
							// HLS: c1 varies across, c3 down, c2 held fixed, matching the cursor
							// axes.
							case 1: { float[] rgb = CColor.HLStoRGB(valj, color.c2, vali);
														 imgRGB[index] = 0xff000000 | (((int)rgb[0])<<16) | (((int)rgb[1])<<8) | ((int)rgb[2]); } break;
							// YUV: c1 fixed as the first argument, c2 across, c3 down.
							case 2: imgRGB[index] = YUVtoRGB((int)color.c1, valj, vali); break;
						}
						index++;
					}
				}

				// set image into RGB
				img.setRGB(0, 0, width, height, imgRGB, 0, width);
				// A clone is kept because the live CColor is edited in place; comparing against
				// the same object would never see a change.
				lastColor = (CColor)color.clone();
			}

			g.drawImage(img, x, y, null);

			// ---------- paint cursors:
			int hw = SQUARE_CURSOR_WIDTH/2;
			// Crosshair of four 8-pixel arms (hw = hh = 10) leaving a 5-pixel gap around the
			// selected point; white 3-pixel bars go first, then 1-pixel black lines down their
			// centers.
			int hh = SQUARE_CURSOR_HEIGHT/2;

			g.setColor(Color.white);
			// squareCursor is already in label pixels including the inset, so it is not offset by
			// x and y.
			g.fillRect(squareCursor.x-1, squareCursor.y-hh, 3, hh-2);
			g.fillRect(squareCursor.x-1, squareCursor.y+3, 3, SQUARE_CURSOR_HEIGHT-hh-3);
			g.fillRect(squareCursor.x-hw, squareCursor.y-1, hw-2, 3);
			g.fillRect(squareCursor.x+3, squareCursor.y-1, SQUARE_CURSOR_WIDTH-hw-3, 3);

			g.setColor(Color.black);
			g.fillRect(squareCursor.x, squareCursor.y-hh, 1, hh-2);
			g.fillRect(squareCursor.x, squareCursor.y+3, 1, SQUARE_CURSOR_HEIGHT-hh-3);
			g.fillRect(squareCursor.x-hw, squareCursor.y, hw-2, 1);
			g.fillRect(squareCursor.x+3, squareCursor.y, SQUARE_CURSOR_WIDTH-hw-3, 1);
		}

		public int getIconWidth()
		{
			return width;
		}

		public int getIconHeight()
		{
			return height;
		}
	}

	private int lineOrientation = LINE_VERTICAL;  // default...

	/**
	 * Class for painting color line and cursor-triangle near the line.
	 */
	private class ColorLineIcon   // inner-class icon for painting color line
		implements Icon
	{
		/**
		 * Strip sizes stay -1 until the first paint computes them; width and height cover the
		 * whole icon, strip plus triangle area.
		 */
		private int width = -1;
		private int height = -1;
		private int lineWidth = -1;
		private int lineHeight = -1;
		private CColor lastColor = null;
		BufferedImage img = null;
		private int[] pntX = new int[3];
		private int[] pntY = new int[3];

		public ColorLineIcon(int width, int height)
		{	this.width  = width;
			this.height = height;
		}

		/**
		 * Paints the color line (recalculated only when the color changes)
		 * and the triangle cursor.
		 */
		public synchronized void paintIcon(Component c, Graphics g, int x, int y)
		{
			// ----------- Calculate line size
			if (lastColor == null
	   ||  lastColor.model != color.model
	   ||  lastColor.c1    != color.c1
	   ||  lastColor.c2    != color.c2
	   ||  lastColor.c3    != color.c3)
			{
				// Vertical strip width is icon width minus insets, triangle, gap and 2 more
				// pixels: 27 - 4 - 9 - 1 - 2 = 11 for the 27-pixel label from jbInit. The <= 0
				// guard makes this run once.
				if (lineOrientation == LINE_VERTICAL && lineWidth <= 0) {
					lineWidth  = width-lnBorderInsets.left - lnBorderInsets.right
							   - LINE_CURSOR_WIDTH - LINE_CURSOR_GAP - 2;
					lineHeight = height;
				} else
				if (lineOrientation == LINE_HORIZONTAL && lineHeight <= 0) {
					lineWidth   = width;
					lineHeight  = height-lnBorderInsets.top - lnBorderInsets.bottom
							   - LINE_CURSOR_HEIGHT - LINE_CURSOR_GAP - 2;
				}

				// The image is allocated once at the first computed size, while the pixel array
				// below is new on every rebuild.
				if (img == null)
					img = new BufferedImage(lineWidth, lineHeight, BufferedImage.TYPE_INT_ARGB);

				int[] imgRGB = new int[lineWidth * lineHeight];

				switch (lineOrientation)
				{
					case LINE_HORIZONTAL:
						{
						int divx = lineWidth-1;
						int ww = divx/2;
						for (int xx = 0; xx < lineWidth; xx++) {
							// Same rounding as the square, so the left column gets 0 and the right
							// column 255.
							int val = (xx * 255 + ww) / divx;
							int filler=0;
							switch (color.model)
							{
								// The strip varies the component the square holds fixed: blue for
								// RGB, c2 for HLS, the first YUV argument for YUV.
								case 0: filler = 0xff000000 | (((int)color.c1)<<16) | (((int)color.c2)<<8) | val; break;
								case 1: { float[] rgb = CColor.HLStoRGB(color.c1, val, color.c3);
														  filler = 0xff000000 | (((int)rgb[0])<<16) | (((int)rgb[1])<<8) | ((int)rgb[2]); } break;
								case 2: filler = YUVtoRGB(val, (int)color.c2, (int)color.c3); break;
							}
							// A column is one color, so it is filled top to bottom by stepping a
							// full row width through the row-major array.
							int index = xx;
							for (int yy = 0; yy < lineHeight; yy++) {
								imgRGB[index] = filler;
								index += lineWidth;
							}
						}
						}
						break;
					case LINE_VERTICAL:
						{
						int index = 0;
						int divy = lineHeight-1;
						int hh = divy / 2;
						for (int yy = 0; yy < lineHeight; yy++) {
							// Inverted like the square's rows: top 255, bottom 0.
							int val = 255 - (yy * 255 + hh) / divy;
							int filler=0;
							switch (color.model)
							{
								case 0: filler = 0xff000000 | (((int)color.c1)<<16) | (((int)color.c2)<<8) | val; break;
								case 1: { float[] rgb = CColor.HLStoRGB(color.c1, val, color.c3);
														  filler = 0xff000000 | (((int)rgb[0])<<16) | (((int)rgb[1])<<8) | ((int)rgb[2]); } break;
								case 2: filler = YUVtoRGB(val, (int)color.c2, (int)color.c3); break;
							}
							// Each row is one color, written left to right.
							for (int xx = 0; xx < lineWidth; xx++) {
								imgRGB[index] = filler;
								index++;
							}
						}
						}
						break;
				}

				// set image into RGB
				img.setRGB(0, 0, lineWidth, lineHeight, imgRGB, 0, lineWidth);
				lastColor = (CColor)(color.clone());
			}

			g.drawImage(img, x, y, null);

			// ---------- paint cursor:
			switch (lineOrientation)
			{
				case LINE_HORIZONTAL:
					// Horizontal: apex on the cursor column just below the strip, base
					// LINE_CURSOR_HEIGHT-1 = 8 pixels lower spanning plus or minus 4, so the
					// triangle points up at the strip.
					pntX[0] = lineCursorX;
					pntX[1] = lineCursorX - LINE_CURSOR_WIDTH/2;
					pntX[2] = lineCursorX + LINE_CURSOR_WIDTH/2;
					pntY[0] = pntY[1] = pntY[2] = y + lineHeight + LINE_CURSOR_GAP;
					pntY[1] += LINE_CURSOR_HEIGHT-1;
					pntY[2] += LINE_CURSOR_HEIGHT-1;
					break;
				case LINE_VERTICAL:
					// Vertical: apex on the cursor row just right of the strip, base 8 pixels
					// further right spanning plus or minus 4, pointing left at the strip.
					pntY[0] = lineCursorY;
					pntY[1] = lineCursorY - LINE_CURSOR_HEIGHT/2;
					pntY[2] = lineCursorY + LINE_CURSOR_HEIGHT/2;
					pntX[0] = pntX[1] = pntX[2] = x + lineWidth + LINE_CURSOR_GAP;
					pntX[1] += LINE_CURSOR_WIDTH-1;
					pntX[2] += LINE_CURSOR_WIDTH-1;
					break;
			}
			g.setColor(Color.gray);
			g.fillPolygon(pntX, pntY, 3);
			g.setColor(Color.black);
			g.drawPolygon(pntX, pntY, 3);
		}

		public int getIconWidth()
		{
			return width;
		}

		public int getIconHeight()
		{
			return height;
		}
	}

	/**
	 * Inner size of the square, -1 until the constructor subtracts the insets; the strip length
	 * and every value conversion use it.
	 */
	private int colorSquareWidth = -1;
	private int colorSquareHeight = -1;

	// =================================================================================
	// ***                               Generated code
	// =================================================================================

	public CColor getColor() {
		return color;
	}

	/**
	 * The reference is kept, not copied, so later mouse edits write into the caller's CColor.
	 * Cursors are recomputed before the repaint so the icons draw them in the new place.
	 */
	public void setColor(CColor color) {
		this.color = color;
		setSquareCursorPos();
		setLineCursorPos();
		jColorSquare.repaint();
		jColorLine.repaint();
	}

	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel panelContainer = new JPanel();
	JLabel jColorSquare = new JLabel();
	JLabel jColorLine = new JLabel();

	/**
	 * The square label is fixed at 260x260 with an etched border; the strip label is 260 long and
	 * 15 + 2 + 9 + 1 = 27 thick, the extra room holding the triangle.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		panelContainer.setLayout(borderLayout2);
		jColorSquare.setBorder(BorderFactory.createEtchedBorder());
		jColorSquare.setMaximumSize(new Dimension(260, 260));
		jColorSquare.setMinimumSize(new Dimension(260, 260));
		jColorSquare.setPreferredSize(new Dimension(260, 260));
		String sqrConstraints = null;
		Dimension lineDim = null;
		switch (lineOrientation)
		{
			case LINE_HORIZONTAL:
				// Horizontal puts the square on top with the strip in CENTER below; vertical puts
				// the square WEST with the strip to its right.
				sqrConstraints = BorderLayout.NORTH;
				lineDim = new Dimension(260, 15+2+LINE_CURSOR_HEIGHT+LINE_CURSOR_GAP);
				break;
			case LINE_VERTICAL:
				sqrConstraints = BorderLayout.WEST;
				lineDim = new Dimension(15+2+LINE_CURSOR_WIDTH+LINE_CURSOR_GAP, 260);
				break;
		}
		jColorLine.setBorder(BorderFactory.createEtchedBorder());
		jColorLine.setMaximumSize(lineDim);
		jColorLine.setMinimumSize(lineDim);
		jColorLine.setPreferredSize(lineDim);

		borderLayout2.setHgap(3);
		borderLayout2.setVgap(3);
		panelContainer.add(jColorSquare, sqrConstraints);
		panelContainer.add(jColorLine, BorderLayout.CENTER);
		this.add(panelContainer, BorderLayout.WEST);

		// Listeners sit on the container, not the labels, so event coordinates are container
		// pixels; that is why the hit tests and conversions go through label bounds and locations.
		panelContainer.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				containerMouseMoved(e);
			}

			public void mouseDragged(MouseEvent e) {
				containerMouseDragged(e);
			}
		});
		panelContainer.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				containerMousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				containerMouseReleased(e);
			}
		});
	}

	// =================================================================================
	// ***                          Setting mouse modes
	// =================================================================================

	private static final int MODE_FREE         = 0;
	/**
	 * Also indexes mouseCursors below.
	 */
	private static final int MODE_LINE_CURSOR  = 1;
	private static final int MODE_SQUARE_CURSOR = 2;

	/**
	 * Indexed by mouse mode: the default arrow when free, a hand over either cursor.
	 */
	private static final Cursor[] mouseCursors = {
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
	};

	/**
	 * Chosen on hover or press and kept through a drag, so the drag keeps editing the same control
	 * after the pointer leaves it.
	 */
	private int mouseMode = MODE_FREE;

	/**
	 * Only the crosshair is recomputed, but both labels repaint because the strip's colors depend
	 * on the square's two components.
	 */
	private void onChangeSquareColor()
	{
		setSquareCursorPos();
		jColorSquare.repaint();
		jColorLine.repaint();
	}

	/**
	 * The square likewise depends on the strip's component, so it repaints too.
	 */
	private void onChangeLineColor()
	{
		setLineCursorPos();
		jColorSquare.repaint();
		jColorLine.repaint();
	}

	/**
	 * Hover hit test: the strip cursor's band is tried first, then a 21x21 box centered on the
	 * crosshair, each shifted by label bounds into container coordinates. E.g. a vertical strip
	 * with lineCursorY 130 gives a band starting 126 below the label top, 9 pixels tall, across
	 * the whole label width.
	 */
	private void containerMouseMoved(MouseEvent e)
	{
		int msX = e.getX();
		int msY = e.getY();
		mouseMode = MODE_FREE;
		Rectangle rc = jColorLine.getBounds();	// color line icon
		if (lineOrientation == LINE_HORIZONTAL) {
			// Band LINE_CURSOR_WIDTH wide centred on lineCursorX, across the whole line label.
			rc.x += lineCursorX-LINE_CURSOR_WIDTH/2;
			rc.width = LINE_CURSOR_WIDTH;
		} else {
			rc.y += lineCursorY-LINE_CURSOR_HEIGHT/2;
			rc.height = LINE_CURSOR_HEIGHT;
		}
		if (rc.contains(msX, msY)) {
			mouseMode = MODE_LINE_CURSOR;
		}
		else {
			rc = jColorSquare.getBounds();
			rc.x += squareCursor.x-SQUARE_CURSOR_WIDTH/2;
			rc.y += squareCursor.y-SQUARE_CURSOR_HEIGHT/2;
			rc.width = SQUARE_CURSOR_WIDTH;
			rc.height = SQUARE_CURSOR_HEIGHT;
			if (rc.contains(msX, msY)) {
				mouseMode = MODE_SQUARE_CURSOR;
			}
		}
		panelContainer.setCursor(mouseCursors[mouseMode]);
	}

	/**
	 * When the press is not on a cursor, a click inside the strip's inner area or on the square
	 * jumps that control to the pointer, and a click elsewhere returns without firing. In either
	 * mode the value is then taken from the press point and listeners are told.
	 */
	void containerMousePressed(MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1) return;
		if (mouseMode == MODE_FREE)
		{
			// set cursor if it is not set
			Rectangle rc = jColorLine.getBounds();
			// The strip test excludes its border, while the square test below uses the full label
			// bounds.
			rc.x += lnBorderInsets.left;
			rc.width -= lnBorderInsets.left + lnBorderInsets.right;
			rc.y += lnBorderInsets.top;
			rc.height -= lnBorderInsets.top + lnBorderInsets.bottom;
			if (rc.contains(e.getPoint())) {
				mouseMode = MODE_LINE_CURSOR;
			}
			else
			{
				rc = jColorSquare.getBounds();
				if (rc.contains(e.getPoint())) {
					mouseMode = MODE_SQUARE_CURSOR;
				}
			}
			if (mouseMode == MODE_FREE) return;
			panelContainer.setCursor(mouseCursors[mouseMode]);
		}
		switch (mouseMode) {
			case MODE_LINE_CURSOR:
				setLineColorComp(e.getX(), e.getY());
				onChangeLineColor();
				break;
			case MODE_SQUARE_CURSOR:
				setSquareColorComp(e.getX(), e.getY());
				onChangeSquareColor();
				break;
		}
		fireColorChanged();
	}

	/**
	 * Drags only continue the mode chosen at hover or press; values clamp at the edges, so
	 * dragging outside still pins the component at 0 or 255.
	 */
	void containerMouseDragged(MouseEvent e)
	{
		switch (mouseMode) {
			case MODE_FREE:
				return;
			case MODE_LINE_CURSOR:
				setLineColorComp(e.getX(), e.getY());
				onChangeLineColor();
				break;
			case MODE_SQUARE_CURSOR:
				setSquareColorComp(e.getX(), e.getY());
				onChangeSquareColor();
				break;
		}
		fireColorChanged();
	}

	/**
	 * Re-runs the hover test so mode and mouse cursor match the release point, then reports the
	 * end of the change on every left-button release, even one that followed no edit.
	 */
	void containerMouseReleased(MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1) return;
		containerMouseMoved(e);
 		fireChangeFinished();
	}
}
