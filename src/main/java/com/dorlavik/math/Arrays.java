/*
 * Dispatches number statistics and concatenation over primitive numeric arrays and boxed numbers,
 * treating a boxed number as a one-element array and null as empty. getArrayElementType and the
 * other dispatchers compare an argument's exact runtime class against Class objects that are
 * loaded on first use through classForName and kept in shared static fields. append widens both
 * operands to the wider element type and then joins them with AArrays.append. length, min, max,
 * sum, percentile, median and standardDeviation each pick the matching primitive overload from
 * AArrays or Percentile and box the result.
 */
package com.dorlavik.math;

import tornetro.APlugin;
import tornetro.lib.AArrays;

import com.dorlavik.Percentile;

/**
 <p>Title: Common utilities for instance-of-Number and arrays of numbers</p>
 <p>Description: Utilities on top of AArrays with the following features:</p>
 <p>1) all methods are usually for arrays, but if the first argument is Number,
 it is considered as an array with one element</p>
 <p>2) null values are correctly processed</p>
 */

public class Arrays implements APlugin {
    /**
     * Cache of Class objects shared by every dispatcher, each null until the first comparison that
     * needs it, then assigned from classForName and reused.
     */
    static Class byteArrayClass, shortArrayClass, intArrayClass, longArrayClass, floatArrayClass,
        doubleArrayClass, byteClass, shortClass, integerClass, longClass, floatClass, doubleClass;


/*
  -1 - null or other than Number or byte[], short[], int[], long[], float[],
       double[]
   0 - byte[]
   1 - short[]
   2 - int[]
   3 - long[]
   4 - float[]
   5 - double[]
   16..21 - Byte, Short, Integer, Long, Float, Double (array code + 16)
 */
  private static int getArrayElementType(Object a)
  {
    if (a == null)
      return -1;
    // Comparison is by exact class with ==, so only these twelve classes match. A boxed code is
    // its array code plus 16, so code & 0xf gives the same width rank for Integer (18) as for
    // int[] (2), and append relies on that.
    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return 0;
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return 1;
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return 2;
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return 3;
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return 4;
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return 5;
//Numbers!
    if (clazz == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte"))) )
      return 16;
    if (clazz == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short"))) )
      return 17;
    if (clazz == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))) )
      return 18;
    if (clazz == (longClass != null ? longClass : (longClass = classForName("java.lang.Long"))) )
      return 19;
    if (clazz == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float"))) )
      return 20;
    if (clazz == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double"))) )
      return 21;
    return -1;
  }

/**Append two objects: b to the end of a.
   Supported objects types: byte[], short[], int[], long[], float[], double[],
   Byte, Short, Integer, Long, Float, Double.
   Both operands are converted to the widest element type of the two.
 */
  public static Object append(Object a, Object b)
  {
    // With both operands null there is nothing to append, so the result is null rather than an
    // empty array.
    if (a == null && b == null)
      return null;
    // With one side null, a boxed value of one of the six types becomes a one-element array of its
    // own type, and a non-Number goes to AArrays.append as is. Any other Number, such as
    // BigInteger, matches no test and reaches the final AArrays.append call.
    if (a == null) {
      if (! (b instanceof Number))
        return AArrays.append(a, b);
      if (b instanceof Byte)
        return new byte[] {((Byte)b).byteValue() };
      if (b instanceof Short)
        return new short[] {((Short)b).shortValue() };
      if (b instanceof Integer)
        return new int[] {((Integer)b).intValue() };
      if (b instanceof Long)
        return new long[] {((Long)b).longValue() };
      if (b instanceof Float)
        return new float[] {((Float)b).floatValue() };
      if (b instanceof Double)
        return new double[] {((Double)b).doubleValue() };
    }
    else if (b == null) {
      if (! (a instanceof Number))
        return AArrays.append(a, b);
      if (a instanceof Byte)
        return new byte[] {((Byte)a).byteValue() };
      if (a instanceof Short)
        return new short[] {((Short)a).shortValue() };
      if (a instanceof Integer)
        return new int[] {((Integer)a).intValue() };
      if (a instanceof Long)
        return new long[] {((Long)a).longValue() };
      if (a instanceof Float)
        return new float[] {((Float)a).floatValue() };
      if (a instanceof Double)
        return new double[] {((Double)a).doubleValue() };
    }
    else {
        int aType = getArrayElementType(a);
        int bType = getArrayElementType(b);
        // A code of -1 masks to 15, which no case handles. If only one operand is unsupported,
        // both therefore reach AArrays.append unchanged.
        int maxType = Math.max(aType & 0xf, bType & 0xf);
        if (aType == -1 && bType == -1)
            return AArrays.append(a, b);
        // A boxed operand is converted even when its rank already equals maxType, because it must
        // become an array. For Integer plus Integer, both have rank 2 and each is wrapped as
        // int[].
        if ((aType & 0xf) != maxType || aType >= 16) {
            switch (maxType) {
                case 0:
                    a = aType >= 16 ? new byte[] {((Number)a).byteValue()} :
                        AArrays.toBytes(a);
                    break;
                case 1:
                    a = aType >= 16 ? new short[] {((Number)a).shortValue()} :
                        AArrays.toShorts(a);
                    break;
                case 2:
                    a = aType >= 16 ? new int[] {((Number)a).intValue()} :
                        AArrays.toInts(a);
                    break;
                case 3:
                    a = aType >= 16 ? new long[] {((Number)a).longValue()} :
                        AArrays.toLongs(a);
                    break;
                case 4:
                    a = aType >= 16 ? new float[] {((Number)a).floatValue()} :
                        AArrays.toFloats(a);
                    break;
                case 5:
                    a = aType >= 16 ? new double[] {((Number)a).doubleValue()} :
                        AArrays.toDoubles(a);
                    break;
            }
        }
        // Applies the same rule to b, so after both blocks two supported operands hold arrays of
        // the same element type.
        if ((bType & 0xf) != maxType || bType >= 16) {
            switch (maxType) {
                case 0:
                    b = bType >= 16 ? new byte[] {((Number)b).byteValue()} :
                        AArrays.toBytes(b);
                    break;
                case 1:
                    b = bType >= 16 ? new short[] {((Number)b).shortValue()} :
                        AArrays.toShorts(b);
                    break;
                case 2:
                    b = bType >= 16 ? new int[] {((Number)b).intValue()} :
                        AArrays.toInts(b);
                    break;
                case 3:
                    b = bType >= 16 ? new long[] {((Number)b).longValue()} :
                        AArrays.toLongs(b);
                    break;
                case 4:
                    b = bType >= 16 ? new float[] {((Number)b).floatValue()} :
                        AArrays.toFloats(b);
                    break;
                case 5:
                    b = bType >= 16 ? new double[] {((Number)b).doubleValue()} :
                        AArrays.toDoubles(b);
                    break;
            }
        }
    }
    return AArrays.append(a, b);
  }

/**
Return the size of data array
*/
  public static int length(Object a)
  {
    // null counts as empty and any Number, including types append does not handle, counts as one
    // element. Everything else that is not one of the six arrays throws IllegalArgumentException.
    if (a == null)
      return 0;
    if (a instanceof Number)
      return 1;

    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return ((byte[])a).length;
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return ((short[])a).length;
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return ((int[])a).length;
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return ((long[])a).length;
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return ((float[])a).length;
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return ((double[])a).length;
    throw new IllegalArgumentException();
  }

  /**
   * A Number is returned as given, whatever its type. An array's minimum comes from the AArrays
   * overload for its element type and is boxed in that same width, so a short[] gives a Short.
   */
  public static Object min(Object a)
  {
    if (a == null)
      return null;
    if (a instanceof Number)
      return a;

    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return new Byte( AArrays.min((byte[])a) );
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return new Short( AArrays.min((short[])a) );
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return new Integer( AArrays.min((int[])a) );
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return new Long( AArrays.min((long[])a) );
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return new Float( AArrays.min((float[])a) );
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return new Double( AArrays.min((double[])a) );
    throw new IllegalArgumentException();
  }

  /**
   * Same dispatch as min, using AArrays.max. Unsupported types throw IllegalArgumentException
   * instead of returning null.
   */
  public static Object max(Object a)
  {
    if (a == null)
      return null;
    if (a instanceof Number)
      return a;
    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return new Byte( AArrays.max((byte[])a) );
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return new Short( AArrays.max((short[])a) );
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return new Integer( AArrays.max((int[])a) );
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return new Long( AArrays.max((long[])a) );
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return new Float( AArrays.max((float[])a) );
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return new Double( AArrays.max((double[])a) );
    throw new IllegalArgumentException();
  }

/** For arrays this method returns Long for all integer types and
    Double for all other types; a Number is returned as is.
 */
  public static Object sum(Object a)
  {
    if (a == null)
      return null;
    // Because a Number is returned unchanged, an Integer input stays an Integer and is not widened
    // to Long as array sums are.
    if (a instanceof Number)
      return a;
    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return new Long( AArrays.sum((byte[])a) );
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return new Long( AArrays.sum((short[])a) );
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return new Long( AArrays.sum((int[])a) );
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return new Long( AArrays.sum((long[])a) );
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return new Double( AArrays.sum((float[])a) );
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return new Double( AArrays.sum((double[])a) );
    throw new IllegalArgumentException();
  }

/** percentile = 0.5 is the same as median
*/
  public static Object percentile(Object a, double percentile)
  {
    // A single Number is returned for any percentile value. Array results are boxed in the array's
    // own element type, as in min.
    if (a == null)
      return null;
    if (a instanceof Number)
      return a;
    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return new Byte( Percentile.percentile((byte[])a, percentile) );
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return new Short( Percentile.percentile((short[])a, percentile) );
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return new Integer( Percentile.percentile((int[])a, percentile) );
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return new Long( Percentile.percentile((long[])a, percentile) );
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return new Float( Percentile.percentile((float[])a, percentile) );
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return new Double( Percentile.percentile((double[])a, percentile) );
    throw new IllegalArgumentException();
  }

  /**
   * Median is the percentile at 0.5, so it shares percentile's handling of null, Number and
   * unsupported types.
   */
  public static Object median(Object a)
  {
    return percentile(a, 0.5);
  }

  /**
   * Sample standard deviation, dividing by n-1, computed in one pass as sqrt((n·Σx² − (Σx)²) /
   * (n(n−1))). For {1, 2, 3}: xsum 6 and x2sum 14 give (42 − 36) / 6 = 1, so the result is 1.
   * Fewer than two values give 0.0 and null gives NaN.
   */
  private static double standardDeviation(double[] a)
  {
    if (a == null)
      return Double.NaN;
    if (a.length < 2)
      return 0.0;
    double xsum = 0.0;
    double x2sum = 0.0;
    double len = a.length;
    for (int k = 0; k < a.length; k++) {
        xsum += a[k];
        x2sum += a[k] * a[k];
    }
    return Math.sqrt((x2sum*len-xsum*xsum)/(len*(len-1.0)));
  }

  /**
   * Same formula, but each byte is read as unsigned through 0xff, so byte -1 counts as 255 and
   * values range over 0..255.
   */
  public static double standardDeviationBU(byte[] a)
  {
    if (a == null)
      return Double.NaN;
    if (a.length < 2)
      return 0.0;
    double xsum = 0.0;
    double x2sum = 0.0;
    double len = a.length;
    for (int k = 0; k < a.length; k++) {
        // The mask is applied before both sums, so the square uses the unsigned value as well.
        int value = 0xff & a[k];
        xsum += value;
        x2sum += (double)value * value;
    }
    return Math.sqrt((x2sum*len-xsum*xsum)/(len*(len-1.0)));
  }

  public static double standardDeviation(Object a)
  {
    if (a == null)
      return Double.NaN;
    if (a instanceof Number)
      return 0.0;
    Class clazz = a.getClass();
    if (clazz == (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))) )
      return standardDeviation(AArrays.toDoubles((byte[])a));
    if (clazz == (shortArrayClass != null ? shortArrayClass : (shortArrayClass = classForName("[S"))) )
      return standardDeviation(AArrays.toDoubles((short[])a));
    if (clazz == (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) )
      return standardDeviation(AArrays.toDoubles((int[])a));
    if (clazz == (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))) )
      return standardDeviation(AArrays.toDoubles((long[])a));
    if (clazz == (floatArrayClass != null ? floatArrayClass : (floatArrayClass = classForName("[F"))) )
      return standardDeviation(AArrays.toDoubles((float[])a));
    if (clazz == (doubleArrayClass != null ? doubleArrayClass : (doubleArrayClass = classForName("[D"))) )
      return standardDeviation((double[])a);
    throw new IllegalArgumentException();
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
   * dispatchers need no throws clause. The names passed in are JVM descriptors such as "[B" for
   * byte[].
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
