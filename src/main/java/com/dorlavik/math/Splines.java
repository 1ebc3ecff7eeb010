/*
 * Builds piecewise cubic polynomials through x,y samples and evaluates them. splineCubeBessel
 * takes slopes from neighbouring points and keeps each y as a knot value. BSpline smooths with a
 * sliding window of four y values. Both fill per-segment coefficients that SplineCubeCoefficients
 * evaluates as a cubic in x − x[k], and splineCubeValues samples a subdivided grid from them.
 * Periodic modes require y[0] == y[n-1] and wrap neighbours, and both invalid-input cases are
 * thrown as LocalException subclasses.
 */
package com.dorlavik.math;

import tornetro.AParameters;
import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AException;
import tornetro.lib.ATools;

/**
 <p>Title: Methods for splines</p>
 */

public class Splines extends AArrays implements APlugin {

    public static abstract class LocalException extends AException {}

    public static class XandYArraysSizeMismatchException extends LocalException {
        public XandYArraysSizeMismatchException()
        {
            setMessage("Arrays of X and Y coordinates have different size");
        }
    }

    public static class LastYNotEqualToFirstYException extends LocalException {
        public LastYNotEqualToFirstYException()
        {
            setMessage("Last Y value should be equal to first Y value in periodic spline");
        }
    }

    /**
     * x, c0 and c1 hold n entries, one per knot, while c2 and c3 hold n−1, one per segment. f, df
     * and d2f therefore need k ≤ n−2 and evaluate the segment's Horner form with dx measured from
     * x[k].
     */
    public static class SplineCubeCoefficients implements AParameters {
        public int n;
        public float[] x, c0, c1, c2, c3;

        public double f(double x, int k)
        {
            double dx = x - this.x[k];
            return ((c3[k] * dx + c2[k]) * dx + c1[k]) * dx + c0[k];
        }

        public double df(double x, int k)
        {
            double dx = x - this.x[k];
            return (3 * c3[k] * dx + 2 * c2[k]) * dx + c1[k];
        }

        public double d2f(double x, int k)
        {
            double dx = x - this.x[k];
            return 6 * c3[k] * dx + 2 * c2[k];
        }
    }

    public static class SplineCubeInfo extends SplineCubeCoefficients {
        /**
         * Records whether the coefficients were built in periodic mode.
         */
        public boolean isPeriodic;
    }


/**Calculate values of cubic spline.
 @param n number of internals in each segment of spline;
 if n <= 1, it is considered as n = 1, i.e.
   splineValues.length = functionValues.length
 otherwise:
    splineValues.length == (functionValues.length-1) * n + 1
 @param c spline coefficients.
*/
  public static float[] splineCubeValues(SplineCubeCoefficients c, int n)
  {
    // n below 1 is treated as 1. With c.n = 3 and n = 4 the result has 9 values: four per segment
    // starting at x[k], plus the final knot.
    n = ATools.max(n, 1);
    float[] result = new float[(c.n-1) * n + 1];
    for (int k = 0, ptr = 0; k < c.n-1; k++) {
      double x = c.x[k], dx = (c.x[k+1]-x) / n;
      for (int j = 0; j < n; j++, x += dx)
        result[ptr++] = (float)c.f(x, k);
    }
    // The loop never reaches x[n-1], so the last sample is taken straight from c0[n-1].
    if (c.n > 0)
      result[result.length-1] = c.c0[c.n-1];
    return result;
  }

  public static SplineCubeInfo splineCubeBesselPeriodic(
      double xleft, double dx, float[] y)
      throws LocalException
{
    return splineCubeBessel(xleft, dx, y, true);
}

  public static SplineCubeInfo splineCubeBessel(
      double xleft, double dx, float[] y)
      throws LocalException
  {
    return splineCubeBessel(xleft, dx, y, false);
  }

  public static SplineCubeInfo splineCubeBessel(
      double xleft, double dx, float[] y, boolean periodic)
      throws LocalException
  {
    // Builds equally spaced knots x[k] = xleft + k·dx, computed in double and stored as float.
    float[] x = new float[y.length];
    for (int k = 0; k < y.length; k++)
      x[k] = (float)(xleft + k * dx);
    return splineCubeBessel(x, y, periodic);
  }

  public static SplineCubeInfo splineCubeBesselPeriodic(float[] x, float[] y)
       throws LocalException
  {
    return splineCubeBessel(x, y, true);
  }

  public static SplineCubeInfo splineCubeBessel(float[] x, float[] y)
       throws LocalException
   {
     return splineCubeBessel(x, y, false);
   }


  public static SplineCubeInfo splineCubeBessel(float[] x, float[] y, boolean periodic)
       throws LocalException
  {
    if (x.length != y.length)
      throw new XandYArraysSizeMismatchException();
    int n = x.length;
    SplineCubeInfo result = new SplineCubeInfo();
    if (n == 0)
      return result;
    if (periodic && y[0] != y[n-1])
      throw new LastYNotEqualToFirstYException();
    result.n = n;
    result.isPeriodic = periodic;
    result.x = AArrays.copy(x);
    result.c0 = AArrays.copy(y);
    result.c1 = new float[n];
    result.c2 = new float[n-1];
    result.c3 = new float[n-1];
    // A single point keeps its copied x and y, a zero slope from the new array, and empty c2 and
    // c3 arrays.
    if (n <= 1)
      return result;
    // The periodic start slope skips y[n-1], which duplicates y[0], and treats y[n-2] as the point
    // before y[0]. Without periodicity, one-sided differences are used at both ends. Interior
    // slopes are central differences.
    result.c1[0] = periodic ?
        (y[1]-y[n-2])/(x[1]-x[0]+x[n-1]-x[n-2]) :
        (y[1]-y[0])/(x[1]-x[0]);
    for (int k = 1; k < n-1; k++)
      result.c1[k] = (y[k+1]-y[k-1])/(x[k+1]-x[k-1]);
    result.c1[n-1] = periodic ? result.c1[0]:
        (y[n-1]-y[n-2])/(x[n-1]-x[n-2]);
    // Each segment is the Hermite cubic that passes through y[k] and y[k+1] with slopes c1[k] and
    // c1[k+1]. For x = {0,1,2} and y = {0,1,4}, the slopes are {1,2,3}; segment 0 gets c2 = −1 and
    // c3 = 1, so f(1) = 0 + 1 − 1 + 1 = 1.
    for (int k = 0; k < n-1; k++) {
      double dx = x[k+1]-x[k];
      double divDf1 = (y[k+1]-y[k])/dx;
      double divDf3 = result.c1[k]+result.c1[k+1]-2*divDf1;
      result.c2[k] = (float)((divDf1-result.c1[k]-divDf3)/dx);
      result.c3[k] = (float)(divDf3/dx/dx);
    }
    return result;
  }


  public static SplineCubeInfo BSpline(float[] x, float[] y, boolean periodic) throws LocalException
  {
    if (x.length != y.length)
      throw new XandYArraysSizeMismatchException();
    int n = x.length;
    SplineCubeInfo result = new SplineCubeInfo();
    if (n == 0)
      return result;
    if (periodic && y[0] != y[n-1])
      throw new LastYNotEqualToFirstYException();
    result.n = n;
    result.isPeriodic = periodic;
    result.x = AArrays.copy(x);
    result.c0 = new float[n];
    result.c1 = new float[n];
    result.c2 = new float[n-1];
    result.c3 = new float[n-1];
    if (n <= 1)
      return result;
    // y1 is a point before the start. Without periodicity it simplifies to 2·y[0] − y[1], a linear
    // extrapolation; with periodicity it wraps to y[n-2]. y4 is extrapolated or wrapped in the
    // same way when n is 2.
    float y1 = periodic ? y[n-2] :
              y[0] + (y[1]-y[0])/(x[1]-x[0])*(x[0]-x[1]);
    float y2 = y[0];
    float y3 = y[1];
    float y4 = n > 2 ? y[2] : (periodic ? y[1] : 2*y[1]-y[0]);
    // Coefficients come from the four-value window y1..y4. c0 is the smoothed value (y1 + 4·y2 +
    // y3) / 6 rather than y2, so the window 0, 6, 0 gives 4. The window then shifts by one.
    for (int k = 0; k < n-1; k++) {
      float dx = x[k+1]-x[k];
      result.c3[k] = ((y2-y3)*0.5F + (y4-y1)/6.0F) / dx/dx/dx;
      result.c2[k] = ((y1+y3)*0.5F - y2) / dx/dx;
      result.c1[k] = (y3-y1)*0.5F/dx;
      result.c0[k] = (y1+4.0F*y2+y3)/6.0F;
      y1 = y2;
      y2 = y3;
      y3 = y4;
      // Periodic lookups wrap modulo n−1 because y[n-1] repeats y[0]. Past the end, non-periodic
      // lookups extrapolate 2·y[n-1] − y[n-2].
      y4 = periodic ? y[(k+3) % (n-1)] :
                      (k+3 < n ? y[k+3] : 2*y[n-1]-y[n-2]);
    }
    // The last knot value is the raw y[n-1] when not periodic and equals segment 0's start when
    // periodic; splineCubeValues uses it as the final sample.
    result.c0[n-1] = periodic ? result.c0[0] : y[n-1];
    result.c1[n-1] = periodic ? result.c1[0] :
        (y[n-1]-y[n-2]) / (x[n-1]-x[n-2]);
    return result;
  }
}
