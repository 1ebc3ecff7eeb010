/*
 * Shows an image with editable contours drawn over it, which the user adds, moves, reshapes and
 * deletes with the mouse. Each Contour keeps its control points in growable parallel float arrays,
 * in image coordinates. prepareContour derives a centroid, the indices of the extreme points and,
 * for spline types, per-axis spline data over a cumulative chord-length parameter. The component
 * holds a list of contours and the index of the current one; the mouse handlers edit only that
 * contour, re-prepare it, repaint the overlay label and notify the single ValueListener. The
 * overlay icon paints the other contours first and the current one last, with its point and
 * centroid markers.
 */
package com.dorlavik.component;

import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

import com.dorlavik.math.Splines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Adds a transparent JLabel overlay to the CImage layered pane; contour coordinates are image
 * pixels and are multiplied by viewScale when painted, while mouse positions are divided by it.
 */
public class CImageContour extends CImage {

    //**************************************************************
    // EventListener class
    //**************************************************************

    public static interface ValueListener extends EventListener {
        /**
         * Receives the current contour after a mouse press or drag has changed its points and it
         * has been prepared again.
         */
        public void contourChanged(Contour s);
    }

    //**************************************************************
    // Contour class
    //**************************************************************

    public static class Contour {
        /**
         * Only the two spline values get spline data and spline drawing; any other value is drawn
         * and measured as a polyline through the control points.
         */
        public static final int CONTOUR_POLYLINE     = 1;
        public static final int CONTOUR_BESSEL_SPLINE= 2;
        public static final int CONTOUR_BSPLINE      = 3;

        /**
         * POINT_APPEND adds at the end; POINT_INSERT places the point into the nearest segment;
         * any other value makes addPoint store nothing once two points exist.
         */
        public static final int POINT_APPEND = 1;
        public static final int POINT_INSERT = 2;

        public boolean closedLoop     = false;     // True-- closed spline, false-- non-closed
        public int contourType        = CONTOUR_POLYLINE;
        public int addPointPolicy     = POINT_APPEND;

        /**
         * Only the first fcntLen entries are valid and fcntMaxLen is the capacity; addPoint may
         * replace both arrays, so references to the old arrays go stale.
         */
        public float[] fcntX = null, fcntY = null;
        public int fcntLen   = 0, fcntMaxLen = 0;
        /**
         * Rebuilt by prepareContour for spline types and set to null when there are fewer than two
         * points; t holds one cumulative chord length per knot.
         */
        public Splines.SplineCubeInfo infoX = null, infoY = null;
        public float[] t     = null;

        public boolean isEmpty() { return fcntLen == 0; }

        /**
         * Returns the index where the point was stored, or -1 when nothing was stored.
         */
        public int addPoint(float x, float y) {
            int i;
            int ii;

            // Capacity starts at 256 and doubles when full, so a run of appends copies the arrays
            // only a logarithmic number of times.
            if (fcntLen == fcntMaxLen) {
                int newLen = (fcntMaxLen == 0)? 256: fcntMaxLen * 2;
                float[] newX = new float[newLen];
                float[] newY = new float[newLen];
                if (fcntLen > 0) {
                    System.arraycopy(fcntX, 0, newX, 0, fcntLen);
                    System.arraycopy(fcntY, 0, newY, 0, fcntLen);
                }
                fcntX = newX;
                fcntY = newY;
                fcntMaxLen = newLen;
            }

            // With fewer than two points there is no segment to insert into, so even the insert
            // policy appends.
            if (addPointPolicy == POINT_APPEND ||
                    fcntLen < 2) {
                fcntX[fcntLen] = x;
                fcntY[fcntLen++] = y;
            } else
            if (addPointPolicy == POINT_INSERT) {
                float dx, dy, a, b, c, d, norm;
                float mind = Float.MAX_VALUE, p;
                int pos = -1;
                // An open contour of n points has n-1 segments; a closed one also has the segment
                // from the last point back to the first, which the modulo produces.
                int count = closedLoop? fcntLen: fcntLen - 1;
                // Insert into the segment nearest to the point whose projection falls inside it
                for (i = 0; i < count; i++) {
                    ii = (i + 1) % fcntLen;
                    dx = fcntX[ii] - fcntX[i];
                    dy = fcntY[ii] - fcntY[i];
                    // Coincident neighbours form a zero-length segment whose norm would be zero in
                    // the divisions below, so it is skipped.
                    if (Math.abs(dy) < 1.0E-5 &&
                            Math.abs(dx) < 1.0E-5) {
                        continue;
                    }
                    // The segment line is written as a*x+b*y+c=0; d is the perpendicular distance
                    // of the new point and p is its projection measured from point i. Example:
                    // segment (0,0)-(10,0) gives a=0, b=-10, c=0, norm=10; point (4,3) gives d=3
                    // and p=4.
                    a = dy;
                    b = -dx;
                    c = fcntY[i] * dx - fcntX[i] * dy;

                    norm = (float)Math.sqrt(a * a + b * b);
                    d = Math.abs(a * x + b * y + c) / norm;
                    p = ((x - fcntX[i]) * dx + (y - fcntY[i]) * dy) / norm;

                    // A segment qualifies only if the projection falls inside it; a point past
                    // either end of an open contour qualifies for none, and then -1 is returned
                    // with the contour unchanged.
                    if (p >= 0 && p < norm && d < mind) {
                        mind = d;
                        pos = i + 1;
                    }
                }
                if (pos == -1) return pos;
                // Shifts the tail right by one to open slot pos; pos equals fcntLen only for the
                // closing segment of a closed loop, where the point just goes at the end.
                if (pos < fcntLen) {
                    System.arraycopy(fcntX, pos, fcntX, pos + 1, fcntLen - pos);
                    System.arraycopy(fcntY, pos, fcntY, pos + 1, fcntLen - pos);
                }
                fcntX[pos] = x;
                fcntY[pos] = y;
                fcntLen++;
                return pos;
            } else {
                return -1;
            }

            // The append path returns the index of the new last point.
            return fcntLen - 1;
        }

        /**
         * Filled in by prepareContour: the centroid, the centroid marker size and the indices of
         * the extreme points. They stay NaN or -1 until the first call and are read by painting
         * and by the mouse handlers.
         */
        private float wcx = Float.NaN, wcy = Float.NaN, wcsize = Float.NaN;
        private int   leftPnt = -1, rightPnt = -1, topPnt = -1, bottomPnt = -1;

        /**
         * Returns false with fewer than two points or when building the splines fails; otherwise
         * true, including polyline types, which need nothing beyond the points.
         */
        public boolean prepareContour() {
            int i;
            int tLen;
            float[] x;
            float[] y;

            // A single pass sums the centroid and tracks the extremes; the else-if is enough
            // because a value below the current minimum cannot also exceed the current maximum.
            bottomPnt = topPnt = rightPnt = leftPnt = 0;
            wcx = (fcntLen > 0) ? fcntX[0] : 0;
            wcy = (fcntLen > 0) ? fcntY[0] : 0;
            for (i = 1; i < fcntLen; i++) {
                wcx += fcntX[i];
                wcy += fcntY[i];

                if (     fcntX[i] < fcntX[leftPnt]) leftPnt = i;
                else if (fcntX[i] > fcntX[rightPnt]) rightPnt = i;

                if (     fcntY[i] < fcntY[topPnt]) topPnt = i;
                else if (fcntY[i] > fcntY[bottomPnt]) bottomPnt = i;
            }

            if (fcntLen > 0) {
                wcx /= fcntLen;
                wcy /= fcntLen;
                // Size is 3*ln of the bounding width plus height, capped at 30. Example: a 100 by
                // 50 box gives 3*ln(150), about 15. A sum of 1 or less gives 0, and the cap is
                // reached above about 22026.
                wcsize = (float)Math.min(3 * Math.log(Math.max(fcntX[rightPnt] - fcntX[leftPnt] +
                                                               fcntY[bottomPnt] - fcntY[topPnt], 1)), 30);
            }

            // With one point the centroid is still refreshed; with none, wcx and wcy become 0
            // while wcsize keeps its old value.
            if (fcntLen < 2) {
                infoX = infoY = null;
                t = null; return false;
            }

            switch (contourType) {
            case CONTOUR_BSPLINE:
            case CONTOUR_BESSEL_SPLINE:
                // A closed loop repeats the first point at the end so the spline returns to its
                // start. Example: closed points (0,0),(3,4),(3,0) give t = [0, 5, 9, 12].
                tLen = closedLoop ? fcntLen + 1: fcntLen;
                t = new float[tLen];
                x = new float[tLen];
                y = new float[tLen];

                t[0] = 0;
                for (i = 1; i < tLen; i++) {
                    int cur = (i < fcntLen)? i: 0;
                    int prev = (cur > 0)? cur - 1: fcntLen - 1;
                    float diag = (float)Math.sqrt(ATools.sqr(fcntX[cur] - fcntX[prev]) +
                                                  ATools.sqr(fcntY[cur] - fcntY[prev]));
                    t[i] = t[i - 1] + diag;
                }
                System.arraycopy(fcntX, 0, x, 0, fcntLen);
                System.arraycopy(fcntY, 0, y, 0, fcntLen);
                if (closedLoop) {
                    x[tLen - 1] = fcntX[0];
                    y[tLen - 1] = fcntY[0];
                }
                // Any exception from the spline builders is printed and treated as a failure,
                // leaving both axes null.
                try {
                    switch (contourType) {
                    case CONTOUR_BSPLINE:
                        infoX = Splines.BSpline(t, x, closedLoop);
                        infoY = Splines.BSpline(t, y, closedLoop);
                        break;

                    case CONTOUR_BESSEL_SPLINE:
                        infoX = Splines.splineCubeBessel(t, x, closedLoop);
                        infoY = Splines.splineCubeBessel(t, y, closedLoop);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    infoX = infoY = null;
                }
                if (infoX == null || infoY == null) return false;
                break;
            }
            return true;
        }

        /**
         * Even-odd ray test: counts edges crossing the horizontal line through y at or left of x.
         * An edge counts only when its endpoints lie on opposite sides of y, which also keeps the
         * division below from dividing by zero. Example: square (0,0),(10,0),(10,10),(0,10) and
         * point (5,5) cross only the left edge, so the count is 1 and the point is inside.
         */
        private boolean checkPointContour(float x, float y) {
            if (!closedLoop || fcntLen < 3) return false;

            int i, ii;
            int lbcnt = 0;
            float cx;

            for (i = 0; i < fcntLen; i++) {
                ii = (i + 1) % fcntLen;
                if ((fcntY[i] <= y && fcntY[ii] >  y) ||
                    (fcntY[i] >= y && fcntY[ii] <  y)) {

                    if (fcntX[i] <= x && fcntX[ii] <= x) {
                        lbcnt ++;
                    } else
                    if (fcntX[i] > x && fcntX[ii] > x) {
                        ;
                    } else {
                        cx = fcntX[i] +
                             (y - fcntY[i]) * (fcntX[ii] - fcntX[i]) / (fcntY[ii] - fcntY[i]);
                        if (cx <= x) lbcnt ++;
                    }
                }
            }
            return (lbcnt & 1) == 1;
        }

        /**
         * Draws the contour into the image: splines are sampled every 0.5 units of t and polylines
         * visit the points, with a line drawn between successive integer positions. Coordinates
         * past the last column or row are pulled back to it.
         */
        public void paintOnImage(AImage image) {
            int x1 = -1, y1 = -1;
            int x2, y2;
            int i, loopLen;
            float dft;

            int imageWidth  = image.getWidth()-1;
            int imageHeight = image.getHeight()-1;

            if ((contourType == CONTOUR_BESSEL_SPLINE ||
                 contourType == CONTOUR_BSPLINE) &&
                (infoX != null && infoY != null)) {
                dft = .5f;
                for (int k = 0; k < t.length - 1; k++) {
                    for (float ft = t[k]; ft < t[k + 1]; ft += dft) {
                        x2 = ATools.median((int)Math.floor(infoX.f(ft, k)), 0, imageWidth);
                        y2 = ATools.median((int)Math.floor(infoY.f(ft, k)), 0, imageHeight);
                        if (x2 > imageWidth)  x2 = imageWidth;
                        if (y2 > imageHeight) y2 = imageHeight;
                        // x1 and y1 start at -1, so the first sample only sets the previous point;
                        // repeated pixels draw nothing.
                        if (x1 >= 0 && y1 >= 0 && (x1 != x2 || y1 != y2)) {
                            image.drawLine(0, x1, y1, x2, y2, 8, (byte)1);
                        }
                        x1 = x2; y1 = y2;
                    }
                }
            } else {
                loopLen = (closedLoop && fcntLen > 0) ? fcntLen + 1 : fcntLen;
                for (i = 0; i < loopLen; i++) {
                    x2 = (int)Math.floor(fcntX[i % fcntLen]);
                    y2 = (int)Math.floor(fcntY[i % fcntLen]);
                    if (x2 > imageWidth) x2 = imageWidth;
                    if (y2 > imageHeight) y2 = imageHeight;

                    if (x1 >= 0 && y1 >= 0 && (x1 != x2 || y1 != y2)) {
                        image.drawLine(0, x1, y1, x2, y2, 8, (byte)1);
                    }
                    x1 = x2; y1 = y2;
                }
            }
        }

        /**
         * Returns NaN for an empty contour and 0 for a single point. Spline length sums chords
         * between samples held inside clipRect, with the step forced to 0.5 when it is not
         * positive or is NaN, and to at least 0.1. Polyline length ignores precision and clipRect:
         * open (0,0),(3,4),(6,8) gives 10, and closed it gives 20.
         */
        public double getLength(double precision, Rectangle clipRect) {
            if (fcntLen == 0) return Double.NaN;
            if (fcntLen == 1) return 0;

            double result = 0;
            int    i, loopLen;
            double x1, y1, x2, y2;
            double xmin = (clipRect != null)? clipRect.x : -Double.MAX_VALUE,
                   xmax = (clipRect != null)? clipRect.x + clipRect.width : Double.MAX_VALUE,
                   ymin = (clipRect != null)? clipRect.y : -Double.MAX_VALUE,
                   ymax = (clipRect != null)? clipRect.y + clipRect.height : Double.MAX_VALUE;
            double ft;

            if ((contourType == CONTOUR_BESSEL_SPLINE ||
                 contourType == CONTOUR_BSPLINE) &&
                (infoX != null && infoY != null)) {

                if (Double.isNaN(precision) ||
                    precision <= 0) {
                    precision = .5;
                } else
                if (precision < .1) precision = .1;

                x1 = ATools.median(infoX.f(0.0, 0), xmin, xmax);
                y1 = ATools.median(infoY.f(0.0, 0), ymin, ymax);

                // ft carries over from one knot interval to the next; after each interval the
                // chord to the exact knot value is added and ft restarts there, so no end piece is
                // lost.
                for (i = 0, ft = 0; i < t.length - 1; i++) {
                    for (; ft < t[i + 1]; ft += precision) {
                        x2 = ATools.median(infoX.f(ft, i), xmin, xmax);
                        y2 = ATools.median(infoY.f(ft, i), ymin, ymax);
                        result += Math.sqrt(ATools.sqr(x1 - x2) + ATools.sqr(y1 - y2));
                        x1 = x2; y1 = y2;
                    }

                    x2 = ATools.median(infoX.f(t[i + 1], i), xmin, xmax);
                    y2 = ATools.median(infoY.f(t[i + 1], i), ymin, ymax);
                    result += Math.sqrt(ATools.sqr(x1 - x2) + ATools.sqr(y1 - y2));
                    x1 = x2; y1 = y2;
                    ft = t[i + 1];
                }

                // Adds the chord from the last sample back to the start of the first interval.
                if (closedLoop) {
                    x2 = ATools.median(infoX.f(0.0, 0), xmin, xmax);
                    y2 = ATools.median(infoY.f(0.0, 0), ymin, ymax);
                    result += Math.sqrt(ATools.sqr(x1 - x2) + ATools.sqr(y1 - y2));
                }
            } else {
                loopLen = closedLoop ? fcntLen + 1 : fcntLen;
                // The first pass compares point 0 with itself and adds nothing, so x1 and y1 need
                // no special case.
                x1 = (double)fcntX[0]; y1 = (double)fcntY[0];
                for (i = 0; i < loopLen; i++) {
                    x2 = (double)fcntX[i % fcntLen]; y2 = (double)fcntY[i % fcntLen];
                    result += Math.sqrt(ATools.sqr(x1 - x2) + ATools.sqr(y1 - y2));
                    x1 = x2; y1 = y2;
                }
            }
            return result;
        }
    }

    //**************************************************************
    // main class
    //**************************************************************

    private ValueListener listener = null;
    /**
     * Index 0 colours non-current contours and index 1 the current one.
     */
    public Color[] splineColor = {
        new Color(255, 0, 255),
        Color.blue
    };

    public Color pntMarkerColor     = Color.red;
    public Color wcMarkerColor      = Color.black;
    public int   pntMarkerSize      = 5;

    /**
     * Holds Contour objects; the methods here never leave it empty, so currentCnt can always be
     * used with elementAt.
     */
    protected Vector  contours       = new Vector();
    protected int     currentCnt     = 0;

    public int getCurrentCnt() { return currentCnt; }

    //**************************************************************
    // class ImageContourIcon
    //**************************************************************

    private class ImageContourIcon implements Icon {

        public ImageContourIcon() {
        }

        public int getIconWidth() {
            return scaledWidth;
        }

        public int getIconHeight() {
            return scaledHeight;
        }

        /**
         * The stepping, closing and marker logic here follows paintOnImage and prepareContour, but
         * on screen coordinates bounded to the scaled size.
         */
        private void paintContour(Graphics g, int index) {
            Contour c = (Contour)contours.elementAt(index);
            int i, x1, y1, x2, y2;
            int size;
            float ft, dft;

            if (c == null) return;

            g.setColor(splineColor[(index == currentCnt) ? 1: 0]);
            ((Graphics2D)g).setRenderingHint
                (RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_ON);

            x1 = y1 = -1;
            if ((c.contourType == Contour.CONTOUR_BESSEL_SPLINE ||
                    c.contourType == Contour.CONTOUR_BSPLINE) &&
                    (c.infoX != null && c.infoY != null)) {
                // Dividing by viewScale keeps each step at about half a screen pixel of chord
                // length at any zoom.
                dft = (float)(.5 / viewScale);
                for (int k = 0; k < c.t.length - 1; k++) {
                    for (ft = c.t[k]; ft < c.t[k + 1]; ft += dft) {
                        x2 = ATools.median((int)(c.infoX.f(ft, k) * viewScale), 0, scaledWidth - 1);
                        y2 = ATools.median((int)(c.infoY.f(ft, k) * viewScale), 0, scaledHeight - 1);
                        if (x1 >= 0 && y1 >= 0 && (x1 != x2 || y1 != y2)) {
                            g.drawLine(x1, y1, x2, y2);
                        }
                        x1 = x2; y1 = y2;
                    }
                }
            } else {
                for (i = 0; i < c.fcntLen; i++) {
                    x2 = (int)(Math.floor(c.fcntX[i] * viewScale));
                    y2 = (int)(Math.floor(c.fcntY[i] * viewScale));

                    if (x1 >= 0 && y1 >= 0 && (x1 != x2 || y1 != y2)) {
                        g.drawLine(x1, y1, x2, y2);
                    }
                    x1 = x2; y1 = y2;
                }
                // Closes a polyline loop; x1 and y1 already hold the last point.
                if (c.fcntLen > 1 && c.closedLoop) {
                    x2 = (int)(Math.floor(c.fcntX[0] * viewScale));
                    y2 = (int)(Math.floor(c.fcntY[0] * viewScale));
                    g.drawLine(x1, y1, x2, y2);
                }
            }

            // Only the current contour gets the centroid marker and point markers.
            if (index != currentCnt) return;

            if (c.fcntLen > 1) {
                x1 = (int)Math.floor(c.wcx * viewScale);
                y1 = (int)Math.floor(c.wcy * viewScale);
                // The centroid marker appears only when wcsize exceeds 5, which needs a bounding
                // width plus height above about 5.3.
                size = (int)c.wcsize;
                if (size > 5) {
                    g.setColor(Color.red);
                    g.drawOval(x1-size/2, y1-size/2, size, size);
                    g.setColor(Color.blue);
                    g.fillRect(x1-size/2, y1, size, 1);
                    g.fillRect(x1, y1-size/2, 1, size);
                }
            }

            g.setColor(pntMarkerColor);
            for (i = 0; i < c.fcntLen; i++) {
                x1 = (int)Math.floor(c.fcntX[i] * viewScale);
                y1 = (int)Math.floor(c.fcntY[i] * viewScale);

                // The first and last points get markers 4 pixels larger so the ends of an open
                // contour stand out.
                size = (i > 0 && i < c.fcntLen - 1)? pntMarkerSize: pntMarkerSize + 4;
                g.fillRect(x1-size/2, y1, size, 1);
                g.fillRect(x1, y1-size/2, 1, size);
                g.fillRect(x1-1, y1-1, 3, 3);
            }
        }

        /**
         * Paints the current contour last so it lies on top; the x and y offsets are not used
         * because the label is placed at the origin.
         */
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            int i;

            for (i = 0; i < contours.size(); i++) {
                if (i == currentCnt) continue;
                paintContour(g, i);
            }
            paintContour(g, currentCnt);
        }
    }

    //**************************************************************
    // Structure Helper Functions
    //**************************************************************

    private void fireSplineChanged() {
        // Sends the current contour, which is the only one the mouse handlers edit.
        if (listener != null) listener.contourChanged(
            (Contour)contours.elementAt(currentCnt));
    }

    //**************************************************************
    // Coordinates conversion
    //**************************************************************

    private float[] screenToImage(int x, int y) {
        // Divides by viewScale and bounds the result by the image size. Example: viewScale 2 maps
        // screen (101, 40) to (50.5, 20).
        float[] result = new float[2];
        result[0] = ATools.median((float)(x / viewScale), 0, imageWidth);
        result[1] = ATools.median((float)(y / viewScale), 0, imageHeight);
        return result;
    }

    //**************************************************************
    // Painting
    //**************************************************************

    protected void reinitViewer() {
        // Keeps the overlay the same size as the scaled image so painting and mouse coordinates
        // line up.
        super.reinitViewer();
        contourLabel.setBounds(0, 0, scaledWidth, scaledHeight);
    }

    //**************************************************************
    // class constructor
    //**************************************************************

    JLabel contourLabel = new JLabel();

    /**
     * Negative so they cannot clash with real indices passed to selectContour.
     */
    public final static int SELECT_FIRST    = -4;
    public final static int SELECT_PREVIOUS = -3;
    public final static int SELECT_NEXT     = -2;
    public final static int SELECT_LAST     = -1;

    /**
     * Starts with one empty current contour, puts the overlay on layer 1 of the pane and routes
     * the pane's mouse events to the handlers below.
     */
    public CImageContour() {
        super();
        contours.add(new Contour());
        currentCnt = 0;

        jLayeredPane.add(contourLabel, new Integer(1));
        jLayeredPane.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                jLayeredPane_mouseMoved(e);
            }
            public void mouseDragged(MouseEvent e) {
                jLayeredPane_mouseDragged(e);
            }
        });

        jLayeredPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                jLayeredPane_mousePressed(e);
            }
            public void mouseReleased(MouseEvent e) {
                jLayeredPane_mouseReleased(e);
            }
        });

        contourLabel.setOpaque(false);
        // The negative size stays in place until reinitViewer sets real bounds.
        contourLabel.setBounds(0, 0, -1, -1);
        contourLabel.setIcon(new ImageContourIcon());
    }

    //**************************************************************
    // class interface
    //**************************************************************

    public void setValueListener(ValueListener listener) {
        this.listener = listener;
    }

    public int getContourCount()          { return contours.size(); }
    public Contour getContour()           { return (Contour)contours.elementAt(currentCnt); }
    public Contour getContour(int index)  { return (Contour)contours.elementAt(index); }

    /**
     * Reuses the first empty contour, or appends a new one when there is none, makes it current
     * and returns its index.
     */
    public int addContour() {
        int i;
        Contour c;

        currentCnt = -1;
        for (i = 0; i < contours.size(); i++) {
            c = (Contour)contours.elementAt(i);
            if (c.isEmpty()) { currentCnt = i; break; }
        }

        if (currentCnt == -1) {
            contours.add(new Contour());
            currentCnt = contours.size() - 1;
        }

        contourLabel.repaint();
        return currentCnt;
    }

    /**
     * Appends the contour as given without preparing it, so spline data and markers appear only
     * after prepareContour.
     */
    public int addContour(Contour c) {
        contours.add(c);
        currentCnt = contours.size() - 1;

        contourLabel.repaint();
        return currentCnt;
    }

    public void clearContour() {
        this.clearContour(currentCnt);
    }

    /**
     * Resets the length but keeps the arrays and capacity; centroid values go back to NaN, which
     * turns off the centroid marker and the move-contour hit test.
     */
    public void clearContour(int index) {
        Contour c = (Contour)contours.elementAt(index);
        c.fcntLen = 0;
        c.infoX = c.infoY = null;
        c.wcx = c.wcy = c.wcsize = Float.NaN;
        contourLabel.repaint();
    }

    public void removeContour() {
        this.removeContour(currentCnt);
    }

    /**
     * With one contour left it is cleared, not removed. currentCnt is pulled back only when it
     * runs past the end, so removing an earlier contour leaves it naming the one that followed.
     */
    public void removeContour(int index) {
        if (contours.size() == 1) clearContour(index);
        else contours.remove(index);

        if (currentCnt >= contours.size()) currentCnt = contours.size() - 1;
        contourLabel.repaint();
    }

    public void removeAllContours() {
        contours.removeAllElements();
        contours.add(new Contour());

        currentCnt = 0;
        contourLabel.repaint();
    }

    /**
     * Returns the new index, or -1 when nothing changed. Example: SELECT_PREVIOUS at index 0 fails
     * its own test, matches no other branch and returns -1 without a repaint.
     */
    public int selectContour(int index) {
        if (index == SELECT_FIRST)          currentCnt = 0;
        else if (index == SELECT_PREVIOUS && currentCnt> 0)
                                            currentCnt--;
        else if (index == SELECT_NEXT &&
                 currentCnt < contours.size() - 1)
                                            currentCnt++;
        else if (index == SELECT_LAST)      currentCnt = contours.size() - 1;
        else if (index >= 0 && index < contours.size())
                                            currentCnt = index;
        else return -1;

        contourLabel.repaint();
        return currentCnt;
    }

    public void setContourType(int value) {
        this.setContourType(currentCnt, value);
    }

    /**
     * Like the other setters, this neither prepares nor repaints; the caller must call
     * prepareContour for the change to show.
     */
    public void setContourType(int index, int value) {
        Contour c = (Contour)contours.elementAt(index);
        if (c != null) c.contourType = value;
    }

    public void setContourPolicy(int value) {
        this.setContourPolicy(currentCnt, value);
    }

    public void setContourPolicy(int index, int value) {
        Contour c = (Contour)contours.elementAt(index);
        if (c != null) {
            c.addPointPolicy = value;
        }
    }

    public void setClosedLoop(boolean value) {
        this.setClosedLoop(currentCnt, value);
    }

    public void setClosedLoop(int index, boolean value) {
        Contour c = (Contour)contours.elementAt(index);
        if (c != null) c.closedLoop = value;
    }

    public void prepareContour() {
        this.prepareContour(currentCnt);
    }

    public void prepareContour(int index) {
        Contour c = (Contour)contours.elementAt(index);

        if (c.prepareContour()) contourLabel.repaint();
    }

    /**
     * Prepares every contour and repaints once if any succeeded.
     */
    public void prepareContours() {
        int i;
        Contour c;
        boolean repaint = false;
        for (i = 0; i < contours.size(); i++) {
            c = (Contour)contours.elementAt(i);
            repaint |= c.prepareContour();
        }

        if (repaint) contourLabel.repaint();
    }

    //**************************************************************
    // Events handlers
    //**************************************************************

    private   final static int MOUSE_CATCH      = 4;

    /**
     * These values index mouseLockCursors, so the order of both must match.
     */
    private   final static int MOUSE_FREE       = 0;
    private   final static int MOUSE_LOCK_POINT = 1;
    private   final static int MOUSE_MOVE_CONTOUR = 2;

    private static final Cursor mouseLockCursors[] = {
        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)
    };

    /**
     * Shared hover and drag state: mouseMoved sets the mode, the locked point and the move anchor,
     * and the press and drag handlers act on them.
     */
    private int mouseLockMode  = MOUSE_FREE;
    private int mouseLockPoint = -1;
    private boolean  mouseLeftBtnPressed = false;
    private float     lockX, lockY;

    /**
     * Hit test on the current contour: any point within MOUSE_CATCH screen pixels on both axes
     * locks the nearest such point. Failing that, a pointer within wcsize/viewScale of the
     * centroid selects moving the whole contour and records the anchor.
     */
    private void jLayeredPane_mouseMoved(MouseEvent e) {
        Contour c = (Contour)contours.elementAt(currentCnt);
        if (c == null) return;

        float  mind2 = Float.MAX_VALUE, d2;
        float[] ms;
        float   dx, dy;
        int     i;

        mouseLockMode = MOUSE_FREE;

        ms = screenToImage(e.getX(), e.getY());

        for (i = 0; i < c.fcntLen; i++) {
            dx = Math.abs(ms[0] - c.fcntX[i]);
            dy = Math.abs(ms[1] - c.fcntY[i]);
            d2 = ATools.sqr(dx) + ATools.sqr(dy);

            if (dx <= MOUSE_CATCH / viewScale &&
                dy <= MOUSE_CATCH / viewScale) {
                mouseLockMode = MOUSE_LOCK_POINT;
                if (d2 < mind2) {
                    mind2 = d2;
                    mouseLockPoint = i;
                }
            }
        }

        if (mouseLockMode == MOUSE_FREE) {
            dx = Math.abs(ms[0] - c.wcx);
            dy = Math.abs(ms[1] - c.wcy);
            if (dx <= c.wcsize / viewScale &&
                dy <= c.wcsize / viewScale) {
                mouseLockMode = MOUSE_MOVE_CONTOUR;
                lockX = ms[0];
                lockY = ms[1];
            }
        }

        jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
    }

    // Add or delete points of contours

    private void jLayeredPane_mousePressed(MouseEvent e) {
        Contour c = (Contour)contours.elementAt(currentCnt);
        if (c == null) return;

        boolean rebuildSpline = false;

        // Left button: in free mode it adds a point and locks it. On the first point of an open
        // appending contour it closes the loop; on any other locked point it moves that point to
        // the pointer. Right button deletes the locked point.
        mouseLeftBtnPressed = e.getButton() == MouseEvent.BUTTON1;
        if (mouseLeftBtnPressed) {
            float[]   ms = screenToImage(e.getX(), e.getY());

            switch (mouseLockMode) {
            case MOUSE_FREE:
                mouseLockPoint = c.addPoint(ms[0], ms[1]);
                if (mouseLockPoint >= 0) {
                    mouseLockMode = MOUSE_LOCK_POINT;
                    jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
                    rebuildSpline = true;
                }
                break;
            case MOUSE_LOCK_POINT:
                if (mouseLockPoint == 0 &&
                    c.addPointPolicy == Contour.POINT_APPEND &&
                    !c.closedLoop) {
                    rebuildSpline = true;
                    c.closedLoop = true;
                } else {
                    // A rebuild is needed only if the point moved by more than half a screen pixel
                    // on an axis.
                    rebuildSpline = Math.abs(c.fcntX[mouseLockPoint] - ms[0]) > .5 / viewScale ||
                                    Math.abs(c.fcntY[mouseLockPoint] - ms[1]) > .5 / viewScale;
                    c.fcntX[mouseLockPoint] = ms[0];
                    c.fcntY[mouseLockPoint] = ms[1];
                }
                break;
            }
        }
        else if (e.getButton() == MouseEvent.BUTTON3) {
            if (mouseLockMode == MOUSE_LOCK_POINT) {
                // Shifts the points after the deleted one left by one; the last point needs no
                // shift.
                if (mouseLockPoint < c.fcntLen - 1) {
                    System.arraycopy(c.fcntX, mouseLockPoint + 1, c.fcntX, mouseLockPoint,
                                     c.fcntLen - mouseLockPoint - 1);
                    System.arraycopy(c.fcntY, mouseLockPoint + 1, c.fcntY, mouseLockPoint,
                                     c.fcntLen - mouseLockPoint - 1);
                }
                c.fcntLen--;
                rebuildSpline = true;
            }
        }

        // Derived data is refreshed before the repaint and the listener call, so both see the
        // edited contour.
        if (rebuildSpline) {
            c.prepareContour();
            contourLabel.repaint();

            fireSplineChanged();
        }
    }

    // Move points of contours or the whole contour

    private void jLayeredPane_mouseDragged(MouseEvent e) {
        Contour c = (Contour)contours.elementAt(currentCnt);
        if (c == null) return;

        // Drags only act when the press that began them was the left button.
        if (!mouseLeftBtnPressed) return;

        boolean rebuildContour = false;
        float  dx, dy;
        int    i;

        float[] ms = screenToImage(e.getX(), e.getY());

        switch (mouseLockMode) {
        case MOUSE_FREE:
            break;

        case MOUSE_LOCK_POINT:
            rebuildContour = Math.abs(c.fcntX[mouseLockPoint] - ms[0]) > .5 / viewScale ||
                             Math.abs(c.fcntY[mouseLockPoint] - ms[1]) > .5 / viewScale;
            if (rebuildContour) {
                c.fcntX[mouseLockPoint] = ms[0];
                c.fcntY[mouseLockPoint] = ms[1];
                c.prepareContour();
            }
            break;

        case MOUSE_MOVE_CONTOUR:
            // The offset since the anchor is bounded so the extreme points stay within 0 and the
            // image size. Example: leftmost x 2, rightmost 95, imageWidth 100 and a move of +10
            // bound dx between -2 and 5, so 5.
            dx = ATools.median(ms[0] - lockX,
                               -c.fcntX[c.leftPnt],
                               imageWidth - c.fcntX[c.rightPnt]);
            dy = ATools.median(ms[1] - lockY,
                               -c.fcntY[c.topPnt],
                               imageHeight - c.fcntY[c.bottomPnt]);
            rebuildContour = Math.abs(dx) > .5 / viewScale ||
                             Math.abs(dy) > .5 / viewScale;

            if (rebuildContour) {
                for (i = 0; i < c.fcntLen; i++) {
                    c.fcntX[i] += dx;
                    c.fcntY[i] += dy;
                }
                c.wcx     += dx;
                c.wcy     += dy;
                // Moving the anchor by the applied offset makes the next drag event measure only
                // new movement.
                lockX += dx;
                lockY += dy;

                // The spline data are shifted in place, not rebuilt; t needs no change because
                // translation keeps every chord length.
                if (c.contourType == Contour.CONTOUR_BESSEL_SPLINE &&
                    c.infoX != null && c.infoY != null) {
                    c.infoX.c0 = AArrays.copy(c.fcntX);
                    c.infoY.c0 = AArrays.copy(c.fcntY);
                } else
                if (c.contourType == Contour.CONTOUR_BSPLINE &&
                    c.infoX != null && c.infoY != null) {
                    for (i = 0; i < c.infoX.c0.length; i++) {
                        c.infoX.c0[i] += dx;
                        c.infoY.c0[i] += dy;
                    }
                }
            }
            break;
        }

        if (rebuildContour) {
            contourLabel.repaint();
            fireSplineChanged();
        }
    }

    /**
     * Repeats the hover test so the mode and cursor match where the pointer ends up.
     */
    private void jLayeredPane_mouseReleased(MouseEvent e) {
        jLayeredPane_mouseMoved(e);
    }
}
