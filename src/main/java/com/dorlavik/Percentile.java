package com.dorlavik;

import tornetro.APlugin;
import tornetro.lib.AArrays;

/**
 * Класс определения порядковых статистик (процентилей) массивов.
 * Реализован алгоритм быстрой сортировки Хоара без рекурсии,
 * с использованием "медианы трёх". Интервалы не более чем из
 * QSThreshold элементов не разбиваются дальше, а сортируются
 * простыми вставками.
 */
public class Percentile implements APlugin 
  /**
   * Определение порядковой статистики: элемента, который стоял бы на позиции
   * k=ceil(percentile*(a.length-1)) после сортировки массива по возрастанию.
   * Нулевая порядковая статистика - минимум, последняя - максимум.
   * Во время работы функции элементы массива могут переставляться.
   * @param a массив, не обязательно отсортированный
   * @param percentile число из диапазона [0,1]; значения вне диапазона
   * приводятся к его границам
   * @return порядковая статистика; для null или пустого массива - 0
   * (NaN для вещественных типов)
   * */
  {
  /**
   * Intervals with R-L <= QSThreshold, that is at most 9 elements, are left to the final insertion
   * sort.
   */
  private static int QSThreshold = 8;
  public static byte percentile(byte[] a, double percentile)
    {int i, j, L, R, k, LR;
     byte tmp;
     if(a == null || a.length == 0)
       return 0;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     // Example: 10 elements with percentile 0.25 give k = ceil(2.25) = 3, and 0.5 gives ceil(4.5)
     // = 5.
     k = (int)Math.ceil(percentile*(a.length - 1));
     // The minimum and maximum cases return without entering the partitioning loop.
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     // Invariant: either k lies in [L, R] or a[k] already holds its final sorted value. Every pass
     // excludes the pivot position j, so the interval shrinks until it is small enough for
     // insertion sort.
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
        // Median of three: after these swaps a[L] <= a[LR] <= a[R], which also makes a[L] and a[R]
        // sentinels for the scans below.
        LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {
           if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {
              a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
// With the pivot at L+1, the i scan stops at R at the latest because a[R] >= pivot. The j scan
// stops at L+1 at the latest because the pivot is not less than itself. So the scans need no
// bounds checks.
loop:
       for(;;)
         {
          // Both scans stop on elements equal to the pivot. Runs of equal values are therefore
          // swapped and split across both sides instead of all falling to one side.
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          // After a swap, each index moves at least one step past the element just placed.
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        // Placing the pivot at j gives it its final sorted position: everything left of j is <= it
        // and everything right of j is >= it.
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        // When k equals j, a[k] is already final. The loop then continues on the right part, which
        // never touches index k again.
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           if(a[i] >= a[i-1])
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    // a[k] is read after the array has been reordered, and the caller's array keeps that order.
    return a[k];
    }

  /**
   * Same algorithm as the byte overload, for short elements.
   */
  public static short percentile(short[] a, double percentile)
    {int i, j, L, R, k, LR;
     short tmp;
     if(a == null || a.length == 0)
       return 0;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     k = (int)Math.ceil(percentile*(a.length - 1));
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
          LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
loop:
       for(;;)
         {
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           if(a[i] >= a[i-1])
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    return a[k];
    }

  /**
   * Same algorithm as the byte overload, for int elements.
   */
  public static int percentile(int[] a, double percentile)
    {int i, j, L, R, k, LR;
     int tmp;
     if(a == null || a.length == 0)
       return 0;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     k = (int)Math.ceil(percentile*(a.length - 1));
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
        LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
loop:
       for(;;)
         {
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           if(a[i] >= a[i-1])
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    return a[k];
    }

  //long
  public static long percentile(long[] a, double percentile)
    {int i, j, L, R, k, LR;
     long tmp;
     if(a == null || a.length == 0)
       return 0;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     k = (int)Math.ceil(percentile*(a.length - 1));
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
        LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
loop:
       for(;;)
         {
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           if(a[i] >= a[i-1])
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    return a[k];
    }

  /**
   * Same algorithm, but a null or empty array gives NaN instead of 0.
   */
  public static float percentile(float[] a, double percentile)
    {int i, j, L, R, k, LR;
     float tmp;
     if(a == null || a.length == 0)
       return Float.NaN;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     k = (int)Math.ceil(percentile*(a.length - 1));
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
        LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
loop:
       for(;;)
         {
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           // Written as a negated <, so a comparison involving NaN ends the shift instead of
           // moving the element.
           if(!(a[i] < a[i-1]))
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    return a[k];
    }


  /**
   * Same algorithm as the float overload, for double elements.
   */
  public static double percentile(double[] a, double percentile)
    {int i, j, L, R, k, LR;
     double tmp;
     if(a == null || a.length == 0)
       return Double.NaN;
     if(percentile < 0.0)
       percentile = 0.0;
     else if(percentile > 1.0)
       percentile = 1.0;
     k = (int)Math.ceil(percentile*(a.length - 1));
     if(k == 0) //минимум
       return AArrays.min(a);
     if(k == a.length-1) //максимум
       return AArrays.max(a);
     for(L = 0, R = a.length - 1; ; )
       {
        if(R-L <= QSThreshold)
          break;
        LR = (L + R)/2;
        if(a[LR] < a[L])
          {tmp = a[LR];
           a[LR] = a[L];
           a[L] = tmp;
          }
        if(a[R] < a[LR]) //a[R] < a[LR]
          {if((tmp = a[R]) < a[L])
             {a[R] = a[LR];
              a[LR] = a[L];
              a[L] = tmp;
             }
           else
             {a[R] = a[LR];
              a[LR] = tmp;
             }
          }
        /*
            Среди элементов a[L], a[LR], a[R]
            выполняются соотношения a[L] <= a[LR] <= a[R].
            Сдвигаем медиану в [L+1] позицию:
            */
        tmp = a[L+1];
        a[L+1] = a[LR];
        a[LR] = tmp;
         /* разбиение относительно медианы a[L+1]:
          */
        LR = L+1; i = L+2; j = R-1;
loop:
       for(;;)
         {
          while(a[i] < a[LR])
            i++;
          while(a[LR] < a[j])
            j--;
          if(i >= j)
            break loop;
          tmp = a[i];
          a[i] = a[j];
          a[j] = tmp;
          do i++; while(a[i] < a[LR]);
          do j--; while(a[LR] < a[j]);
         }
        tmp = a[j];
        a[j] = a[LR];
        a[LR] = tmp;
        if(k < j)
          R = j-1;
        else
          L = j+1;
       }
     /*
      * Сортируем интервал не более чем из QSThreshold
      * элементов простыми вставками.
      * */
     for(j = L+1; j <= R; j++)
       {
        for(i = j; i > L; i--)
          {
           if(!(a[i] < a[i-1]))
             break;
           tmp = a[i];
           a[i] = a[i-1];
           a[i-1] = tmp;
          }
       }
    return a[k];
    }
  }
