/*
 * Base for pluggable selectors, each of which claims some of a procedure's arguments and builds
 * one editor component for them. comparableValue decides which selector picks first, and
 * comparableOrder decides where its component is placed.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public abstract class ArgSelector
{
  /**
   * Sorts by descending comparableValue: values 5 and 3 give 3 - 5 = -2, so the selector valued 5
   * comes first.
   */
  public static final Comparator ValueComparator = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      return ((ArgSelector)o2).comparableValue - ((ArgSelector)o1).comparableValue;
    }
    public boolean equals(Object obj)
    {
      return obj.getClass().equals(getClass());
    }
  };
  /**
   * Sorts by ascending comparableOrder and places null entries after every selector, so rejected
   * slots can be nulled out before sorting.
   */
  public static final Comparator OrderComparator = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      if (o1 == null)
        return o2 == null ? 0 : Integer.MAX_VALUE;
      if (o2 == null)
        return Integer.MIN_VALUE;

      return ((ArgSelector)o1).comparableOrder - ((ArgSelector)o2).comparableOrder;
    }
    public boolean equals(Object obj)
    {
      return obj.getClass().equals(getClass());
    }
  };

  public int comparableValue;
  public int comparableOrder;
  /**
   * ArgTools relies on two things: the List form must add ArgSelector instances to the list, and
   * the Set form must return how many arguments it claimed.
   */
  public abstract int selectArgs(ASysProcInfo.Arg[] argArray, List selectedArgNames);
  public abstract int selectArgs(ASysProcInfo.Arg[] argArray, Set selectedArgNames);
  public abstract JComponent newComponent();
}
