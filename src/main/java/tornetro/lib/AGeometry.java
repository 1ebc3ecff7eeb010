package tornetro.lib;

/**
 * <p>Some static functions for geometry tasks.</p>
 */


public class AGeometry {

    /**
     * Bilinear interpolation of unsigned 2-dimensional array v[sx*sy].
     * Returns 0 when the point is not strictly inside the array.
     */
    public static double interpolateBilinearU(
        byte[] v, int sx, int sy,
        double x, double y)
    {
        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        // Returns 0 on the outer border as well as outside the array. Excluding ix == sx-1 and iy
        // == sy-1 keeps disp+1 and disp+sx+1 inside v.
        if (ix <= 0 || ix >= sx - 1 || iy <= 0 || iy >= sy - 1) return 0;
        int disp = iy * sx + ix;
        // The & 0xFF reads each byte as 0..255. For example, x = 2.25 weights v[ix] by 0.75 and
        // v[ix+1] by 0.25.
        double v1 = (v[disp] & 0xFF) * (ix + 1 - x) + (v[disp + 1] & 0xFF) * (x - ix);
        disp += sx;
        double v2 = (v[disp] & 0xFF) * (ix + 1 - x) + (v[disp + 1] & 0xFF) * (x - ix);
        return v1 * (iy + 1 - y) + v2 * (y - iy);
    }

    /**
     * Class intended for finding the segment of a line lying inside
     * the rectangle (-xx, -yy; xx, -yy; xx, yy; -xx, yy),
     * centered at the start of coordinates.<br>
     * The line is defined by the slope angle fi of its perpendicular
     * from the start of coordinates and by the distance n
     * from the start of coordinates to the line.
     */
    public static class LineRectangleIntersectionPoints
        extends ATools
    {

        /**
         * Distance between two intersection points.
         */
        public double l;
        /**
         * Step vector along the line between successive points:
         * its length equals <code>step</code>, and it is directed
         * from the start intersection point into the rectangle.
         * @see #p
         */
        public double dx, dy;
        /**
         * Number of points along the segment: (int)(l / step).
         */
        public int count = 0;
        /**
         * Points along the segment, p[2*count] (x, y pairs),
         * starting from the start intersection point with the step (dx, dy).<br>
         * Is calculated only if <code>calculatePoints</code> is true.
         * @see #dx
         * @see #dy
         */
        public float[] p;

        /**
         * Constructor initializes all fields, including <code>p</code>.
         *
         * @param fi slope angle of the perpendicular from the start of coordinates
         *           to the line (degrees).
         * @param n  distance from the start of coordinates to the line.
         * @param xx half-width of the rectangle.
         * @param yy half-height of the rectangle.
         * @param step distance between successive points along the line.
         * @param epsilon tolerance of comparisons.
         * @see #dx
         * @see #dy
         */
        public LineRectangleIntersectionPoints(
            double fi, double n,
            double xx, double yy,
            double step, double epsilon)
        {
            this(fi, n, xx, yy, step, epsilon, true);
        }

        /**
         * Constructor initializes all fields.
         *
         * @param fi slope angle of the perpendicular from the start of coordinates
         *           to the line (degrees).
         * @param n  distance from the start of coordinates to the line.
         * @param xx half-width of the rectangle.
         * @param yy half-height of the rectangle.
         * @param step distance between successive points along the line.
         * @param epsilon tolerance of comparisons.
         * @param calculatePoints whether the <code>p</code> array should be calculated.
         */
        public LineRectangleIntersectionPoints(
            double fi, double n,
            double xx, double yy,
            double step, double epsilon,
            boolean calculatePoints)
        {
            double ex, ey, x, y, n1, n2, n3, n4;
            int k;
            // With a degenerate size or step, the fields keep their defaults: l = 0, count = 0 and
            // p = null.
            if (xx <= epsilon || yy <= epsilon || step <= epsilon) return;
            // fi is in degrees. (ex, ey) is the unit normal of the line, and (dx, dy) is that
            // normal turned a quarter, so its length is step.
            ex = ATools.cos(fi * 3.141592653589793 / 180);
            ey = ATools.sin(fi * 3.141592653589793 / 180);
            boolean failCalculated = false;
            dx = step * ey;
            dy = -step * ex;
            x = 0; y = 0;
            // projections of the rectangle corners onto the line normal
            n1 = -xx * ex - yy * ey;
            n2 = xx * ex - yy * ey;
            n3 = xx * ex + yy * ey;
            n4 = -xx * ex + yy * ey;
            // The line crosses a side when n lies between the projections of that side's two
            // corners. If fewer than two sides match, the constructor returns with count = 0.
            if (between(n, n1, n2, epsilon)) // top side
            {
                if (between(n, n2, n3, epsilon)) // right side
                {
                    // Adjacent sides cut off a corner triangle. The segment is the hypotenuse:
                    // |d|/|ex*ey|, since ex^2 + ey^2 = 1. For example, fi = 45 gives ex*ey = 0.5,
                    // so l = 2|n - n2|.
                    l = abs((n - n2) / (ex * ey));
                } else if (between(n, n3, n4, epsilon)) // bottom side
                {
                    // For opposite sides, l = 2yy/|ex|. At fi = 0 this is 2yy, with the start at
                    // (n, -yy). The step is flipped so that dy >= 0, pointing from y = -yy inward.
                    l = abs(2 * yy / ex);
                    x = (n + yy * ey) / ex;
                    y = -yy;
                    if (dy < 0) {
                        dx = -dx;
                        dy = -dy;
                    }
                    // failCalculated means the start point and direction are already fixed, so the
                    // general branch below is skipped.
                    failCalculated = true;
                } else if (between(n, n4, n1, epsilon)) // left side
                {
                    l = abs((n - n1) / (ex * ey));
                } else return;
            } else if (between(n, n2, n3, epsilon)) // right side
            {
                if (between(n, n3, n4, epsilon)) // bottom side
                {
                    l = abs((n - n3) / (ex * ey));
                } else if (between(n, n4, n1, epsilon)) // left side
                {
                    l = abs(2 * xx / ey);
                    x = -xx;
                    y = (n + xx * ex) / ey;
                    if (dx < 0) {
                        dx = -dx;
                        dy = -dy;
                    }
                    failCalculated = true;
                } else return;
            } else if (between(n, n3, n4, epsilon)) // bottom side
            {
                if (between(n, n4, n1, epsilon)) // left side
                {
                    l = abs((n - n4) / (ex * ey));
                } else return;
            } else return;
            if (!failCalculated) {
                // Starts at whichever crossing with y = -yy or y = yy has the smaller |x|; a tie
                // goes to y = yy.
                if (abs(ex) >= abs(ey)) // (start from top or bottom side)
                {
                    x = (n + yy * ey) / ex;
                    y = -yy;
                    if (abs(x) >= abs((n - yy * ey) / ex)) {
                        x = (n - yy * ey) / ex;
                        y = yy;
                    }
                    // Flips the step so it points from the start side toward the other side.
                    if (dy * y > 0) {
                        dx = -dx;
                        dy = -dy;
                    }
                } else // (start from left or right side)
                {
                    // The same choice made along x = -xx and x = xx: the crossing with the smaller
                    // |y| wins, and a tie goes to x = xx.
                    y = (n + xx * ex) / ey;
                    x = -xx;
                    if (abs(y) >= abs((n - xx * ex) / ey)) {
                        y = (n - xx * ex) / ey;
                        x = xx;
                    }
                    if (dx * x > 0) {
                        dx = -dx;
                        dy = -dy;
                    }
                }
            }
            // Truncates, so the far end is usually left out. For example, l = 10 and step = 3 give
            // points at distances 0, 3 and 6.
            count = (int) (l / step);
            if (count <= 0) {
                return;
            }
            // count and l remain valid even when p is not built.
            if (!calculatePoints) {
                return;
            }
            p = new float[2 * count];
            // k advances twice per pass, once for x and once for y.
            for (k = 0; k < 2 * count; ) {
                p[k++] = (float) x;
                p[k++] = (float) y;
                x += dx;
                y += dy;
            }
        }
    }

}
