/*
 * Draws and drives a horizontal two-handle range slider. value[0] is the low handle and value[1]
 * the high one, and each is clamped to its own valMin/valMax while the track spans valMin[0] to
 * valMax[1]. Presses and drags turn the pointer x into a value through setDiapPos, which picks a
 * handle, keeps the minDelta gap and notifies ValueListeners; a button release sends
 * numberDiapFinished. paintComponent maps values back to pixels with getDiapPos, using the width
 * cached by setBounds.
 */
package com.dorlavik.component;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;

public class CNumberDiap extends JComponent {
	public int LeftMargin = 9;
	public int RightMargin = 9;
	public int TopMargin = 10;
	public int InternalHeight = 1;
	public int CursorWidth = 8;
	public int CursorHeight = 8;
	public int preferredHeight = -1;
	public int stickMarginTop = 1;
	public int stickMarginBottom = 5;
	public int stickHeight = 2;
	public int stickLargeHeight = 4;
	public Color stickColor = Color.darkGray;
	public boolean drawStick = false;
	private int width;
	private int height;
	/**
	 * Passed unchanged to every listener call, so one listener can tell several sliders apart.
	 */
	private int numberDiapId;
	private float []value = new float[2];
	private float []valMin = new float[2];
	private float []valMax = new float[2];
	private float stickStep = 0;
	private float minDiap;
	private float maxDiap;
	/**
	 * Smallest gap value[1] - value[0] kept while dragging; setNumberDiapValue does not enforce
	 * it.
	 */
	private float minDelta = 0;
	/**
	 * Copy-on-write list: add and remove swap in a cloned Vector, so a fire loop keeps iterating
	 * the snapshot it read even if listeners change meanwhile.
	 */
	private transient Vector valueListeners;

	public CNumberDiap(int numberDiapId,
			float valMin1, float valMax1, float val1, float valMin2, float valMax2, float val2,
			Float stickStep,
			Float minDelta
			) {
		if(stickStep != null) this.stickStep = stickStep;
		// With no positive step, the tick band's margins and height are zeroed, so
		// getPreferredSize and the vertical centering in paintComponent reserve no room for it.
		if(this.stickStep <= 0) {
			stickHeight = 0;
			stickMarginBottom = 0;
			stickMarginTop = 0;
		}
		value[0] = val1;
		valMin[0] = valMin1;
		valMax[0] = valMax1;
		value[1] = val2;
		valMin[1] = valMin2;
		valMax[1] = valMax2;
		// Both value-to-pixel conversions and setDiapPos scale by maxDiap - minDiap.
		minDiap = valMin[0];
		maxDiap = valMax[1];
		if(minDelta != null) this.minDelta = minDelta;
		this.numberDiapId = numberDiapId;
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); }
			public void mouseExited(MouseEvent e) {setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }
			public void mousePressed(MouseEvent e) {
				if(!isEnabled()) return; 
				if(e.getButton() != 1) return; 
				setDiapPos(e.getX(), false);
				repaint();
			}
			public void mouseReleased(MouseEvent e) {
				if(!isEnabled()) return; 
				if(e.getButton() != 1) return; 
				fireNumberDiapFinished();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if(!isEnabled()) return; 
				setDiapPos(e.getX(), true);
				repaint();
			}
		});
	}


	public Dimension getPreferredSize() {
		return new Dimension(64,
				preferredHeight > 0 ? 
				preferredHeight : 
				TopMargin + InternalHeight + 2 +
				CursorHeight + (drawStick ? (stickMarginTop + stickHeight + stickMarginBottom) : 0));
	}

	 /**
	  * The cached width and height are the only size source for painting and position math, and
	  * they stay 0 until a layout sets the bounds.
	  */
	 public void setBounds(int x, int y, int width, int height) {
		 this.width = width;
		 this.height = height;
		 super.setBounds(x, y, width, height);
	}

	 /**
	  * Handle chosen by the last press; drags keep moving it even if the pointer passes the other
	  * handle.
	  */
	 private int diapIndex = -1;
	 /**
	  * Picks the nearer handle on a press (ties go to the high one) and maps x linearly onto the
	  * track. Example: width 120, margins 9, track 0..100 gives a 99 px span starting at x 10, so
	  * x 59 maps to 49/99 ≈ 0.495, about 49.5. Only the moved index is reported to listeners, even
	  * when the other value was pushed.
	  */
	 private void setDiapPos(int pos, boolean dragged) {
		 final int xmin = LeftMargin + 1;
		 int dx1 = Math.abs(getDiapPos(0) - pos);
		 int dx2 = Math.abs(getDiapPos(1) - pos);
		 int index;
		 if(dragged && diapIndex != -1) {
			 index = diapIndex;
		 } else {
			 if(dx1 < dx2) {
				 index = 0;
			 } else {
				 index = 1;
			 }
			 diapIndex = index;
		 }
		 float xpos = (float)(pos - xmin)/(width - LeftMargin - RightMargin - 3);
		 value[index] = minDiap + (maxDiap - minDiap) * xpos;
		 if(value[index] < valMin[index]) value[index] = valMin[index]; else 
					if(value[index] > valMax[index]) value[index] = valMax[index]; 
		 float delta = value[1] - value[0];
		 if(delta < minDelta) {
			 switch(index) {
			 // Moving the low handle pushes the high one up, and if that passes valMax[1] both pin
			 // against it. Example: minDelta 5, valMax[1] 100, low at 98 gives high 103, so high
			 // becomes 100 and low 95.
			 case 0:
				 value[1] = value[0] + minDelta;
				if(value[1] > valMax[1]) {
					value[1] = valMax[1];
					value[0] = valMax[1] - minDelta;
				}
				break;
			 case 1:
				 value[0] = value[1] - minDelta;
				if(value[0] < valMin[0]) {
					value[0] = valMin[0];
					value[1] = valMin[0] + minDelta;
				}
				break;
			 }
		 }
		 fireSetValue(index);
	 }

	/**
	 * Float overload used for ticks, without clamping; an int argument such as getDiapPos(0)
	 * resolves to the index overload instead.
	 */
	private int getDiapPos(float val) {
		float fpos = (val - minDiap)/(maxDiap - minDiap);
		return LeftMargin + 1 + (int)(fpos * (width - LeftMargin - RightMargin - 3));
	}

	 /**
	  * Clamping here lets a value set out of range by setNumberDiapValue still draw on the track.
	  */
	 private int getDiapPos(int index) {
		 float val = value[index];
		 if(val < valMin[index]) val = valMin[index]; else 
					if(val > valMax[index]) val = valMax[index]; 
		 float fpos = (val - minDiap)/(maxDiap - minDiap);
		 return LeftMargin + 1 + (int)(fpos * (width - LeftMargin - RightMargin - 3));
	 }

	 private int []pntX = new int[3];
	 private int []pntY = new int[3];

	 protected void paintComponent(Graphics g) {
		int xx = LeftMargin;

		int stickH = stickMarginTop + stickHeight + stickMarginBottom;
		int yy = (TopMargin + height - stickH - InternalHeight - CursorHeight - 2)/2;

		int dx = width - LeftMargin - RightMargin - 1;
		boolean enabled = isEnabled();
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);       
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);	 
		g2d.setColor(enabled ? Color.darkGray : Color.gray);
		g2d.fillRect(xx, yy, dx, 1);
		g2d.fillRect(xx, yy, 1, InternalHeight + 2);
		g2d.setColor(enabled ? Color.white : Color.gray);
		g2d.fillRect(xx + 1, yy + InternalHeight + 1, dx, 1);
		g2d.fillRect(xx + dx, yy, 1, InternalHeight + 2);

		yy += InternalHeight + 2;

		int posLo = getDiapPos(0);
		// Low cursor is a right triangle with its vertical edge on posLo, reaching CursorWidth-1
		// px left; the high cursor mirrors it to the right of posHi.
		pntX[0] = posLo - CursorWidth + 1;
		pntX[1] = posLo;
		pntX[2] = posLo;
		pntY[0] = pntY[2] = yy + CursorHeight + 1;
		pntY[1] = yy + 2;

		g2d.setColor(enabled ? new Color(0, 0, 128) : Color.lightGray);
		g2d.fillPolygon(pntX, pntY, 3);
		g2d.setColor(enabled ? new Color(0, 0, 128) : Color.darkGray);
		g2d.drawPolygon(pntX, pntY, 3);

		int posHi = getDiapPos(1);
		pntX[0] = posHi + CursorWidth - 1;
		pntX[1] = posHi;
		pntX[2] = posHi;
		pntY[0] = pntY[1] = yy + CursorHeight + 1;
		pntY[2] = yy + 2;

		g2d.setColor(enabled ? Color.lightGray : new Color(228,228,228));
		g2d.fillPolygon(pntX, pntY, 3);
		g2d.setColor(enabled ? new Color(0, 0, 128) : Color.darkGray);
		g2d.drawPolygon(pntX, pntY, 3);

		g2d.setColor(enabled ? new Color(0, 0, 128) : Color.lightGray);
		g2d.drawLine(posLo, yy, posHi, yy);
		g2d.drawLine(posLo, yy + 1, posHi, yy + 1);

		if(drawStick && stickStep > 0) {
			g2d.setColor(stickColor);
			yy += CursorHeight + stickMarginTop;

			// The first tick is minDiap truncated to a multiple of stickStep, stepped up once if
			// below minDiap. Example: minDiap 2.5 with step 1 gives 2, then 3; -2.5 truncates
			// toward zero to -2, which is kept. Ticks at 0, minDiap and maxDiap are drawn tall.
			float fx = ((int)(minDiap / stickStep)) * stickStep;
			if(fx + 1e-5 <= minDiap) fx += stickStep;
			do {
				int h = Math.abs(fx) <= 1e-5 || Math.abs(fx - (float)minDiap) <= 1e-5 || Math.abs((float)maxDiap - fx) <= 1e-5?
						stickLargeHeight : stickHeight;
				g2d.fillRect(getDiapPos(fx), yy, 1, h);
				fx += stickStep; 
			} while(fx <= maxDiap + 1e-5);
		}
	}

	/**
	 * Stores the value directly, with no clamping, minDelta check or listener call; indexes other
	 * than 0 and 1 are ignored.
	 */
	public void setNumberDiapValue(float newValue, int index) {
		if(index != 0 && index != 1) return;
		value[index] = newValue;
		repaint();
	}

	public float getNumberDiapValue(int index) {
		if(index != 0 && index != 1) return Float.NaN;
		return value[index];
	}

	public interface ValueListener extends EventListener {
		void numberDiapSetValue (int componentId, float newValue, int index); 
		void numberDiapFinished (int componentId); 
	}

	public synchronized void setComponentId(int componentId) {
		this.numberDiapId = componentId;
	}

	public synchronized void removeValueListener(ValueListener l) {
		if (valueListeners != null && valueListeners.contains(l)) {
			Vector v = (Vector) valueListeners.clone();
			v.removeElement(l);
			valueListeners = v;
		}
	}

	public synchronized void addValueListener(ValueListener l) {
		Vector v = (valueListeners == null) ? new Vector(2) : (Vector) valueListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			valueListeners = v;
		}
	}

	private void fireSetValue(int index) {
		if (valueListeners == null) return;
		Vector listeners = valueListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) ((ValueListener) listeners.elementAt(i)).numberDiapSetValue(numberDiapId,value[index], index);
	}

	private void fireNumberDiapFinished() {
		if (valueListeners == null) return;
		Vector listeners = valueListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			((ValueListener) listeners.elementAt(i)).numberDiapFinished(numberDiapId);
		}
	}
}
