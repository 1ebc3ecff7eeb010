/*
 * Helpers for building argument editors: captions for argument labels, a Box of editor components
 * built from the ArgSelector services found at run time, and a size tweak and key binding for
 * those components. addArgComponents is the main path. Selectors bid for the procedure's
 * arguments, the highest valued claim first, and each selector that claims something contributes
 * one component bound to the owner.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASystem;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;


public class ArgTools
{
  public static int debugLevel = 0;
  public static void setCaptionTextToLabel(JLabel l, String argName,
    String caption, boolean critical)
  {
    // The same text goes to the tooltip. Critical arguments keep the font name and size but switch
    // to bold.
    String captionText = ArgTools.formatArgName(argName, caption);
    l.setText(captionText);
    l.setToolTipText(captionText);
    if (critical)
    {
      Font f = l.getFont();
      l.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
    }
  }
  public static void setCaptionTextToLabel(JLabel l, String argName,
    String caption)
  {
    setCaptionTextToLabel(l, argName, caption, false);
  }
  /**
   * Returns null only when both arguments are null. A missing caption, or one equal to the name,
   * turns the name into words. A caption that is the last dotted segment of the name, as with
   * argName "view.maxSize" and caption "maxSize", turns the caption into words. Any other caption
   * is returned unchanged.
   */
  public static String formatArgName(String argName, String caption)
  {
    if (argName == null && caption == null)
      return null;
    if (caption == null || caption.equals(argName))
      return AStrings.javaNameToWords(argName, " ");
    if (argName != null && argName.endsWith
      (new StringBuffer().append(".").append(caption).toString()))
    {
      return AStrings.javaNameToWords(caption, " ");
    }
    else
      return caption;
  }

  static Class argToolsClass;
  static Class argSelectorClass;


  /**
   * Loads every ArgSelector implementation registered with ServiceLoader and copies them into an
   * array. Each call creates new provider instances.
   */
  private static ArgSelector[] getSelectors()
  {
    return (ArgSelector[])ATools.toA(java.util.ServiceLoader.load(argSelectorClass == null ?
      argSelectorClass = classForName("dorlavik.arg.ArgSelector") : argSelectorClass).iterator(), new ArgSelector[0]);
  }
  /**
   * Holds the classes id that the cached selectors were loaded under.
   */
  private static long lastClassesId = -1;
  private static ArgSelector[] allSelectors;
  public static void addArgComponents(ArgOwner argOwner,
    ASysProcInfo procInfo, Box container)
  {
    // The selector cache is rebuilt under the ArgTools class lock whenever ASystem reports a
    // classes id different from the one the cache was built for.
    synchronized (ArgTools.argToolsClass == null ?
      ArgTools.argToolsClass = classForName("dorlavik.arg.ArgTools") : ArgTools.argToolsClass)
    {
      if (allSelectors == null ||
        ASystem.getClassesId() != lastClassesId)
      {
        allSelectors = getSelectors();
        if (allSelectors == null)
          return;
        lastClassesId = ASystem.getClassesId();
      }
    }
    ASysProcInfo.Arg[] argArray = procInfo.getArgArray();
    if (argArray == null)
      return;

    // In the first pass each selector adds candidates to selectors through its List form. The one
    // selected set is then shared by every selector in the claiming pass.
    ArrayList selectors = new ArrayList();
    HashSet selected = new HashSet();
    for (int i = 0; i < allSelectors.length; i++)
    {
      allSelectors[i].selectArgs(procInfo.getArgArray(), selectors);
    }
    // Best-valued selectors claim arguments first; those left without any are dropped
    Object[] selectorsSorted = selectors.toArray();
    Arrays.sort(selectorsSorted, ArgSelector.ValueComparator);
    // count starts at the number of arguments and drops with each claim. With three arguments,
    // selectors claiming 2 and then 1 bring it to 0, and every lower-valued selector after them is
    // dropped.
    int count = procInfo.getArgArray().length;
    for (int i = 0; i < selectorsSorted.length; i++)
    {
      if (count <= 0)
      {
        selectorsSorted[i] = null;
        continue;
      }
      ArgSelector sel = (ArgSelector)selectorsSorted[i];
      int n = sel.selectArgs(procInfo.getArgArray(), selected);
      if (n <= 0)
        selectorsSorted[i] = null;
      count -= n;
    }
    // Dropped selectors are null and sort last, so the survivors are placed in ascending
    // comparableOrder.
    Arrays.sort(selectorsSorted, ArgSelector.OrderComparator);
    for (int i = 0; i < selectorsSorted.length; i++)
    {
      ArgSelector sel = (ArgSelector)selectorsSorted[i];
      if (sel == null)
        continue;
      // newComponent must return an ArgComponent, because it is cast and bound to the owner right
      // after being added.
      JComponent c = sel.newComponent();
      container.add(c, null);
      ((ArgComponent)c).bindArgComponent(argOwner);
    }
  }

  /**
   * Keeps the preferred height as the maximum but allows a width up to 32768, so a BoxLayout can
   * stretch the component sideways but not vertically.
   */
  public static void setMaxHeight(JComponent c)
  {
    Dimension d = c.getPreferredSize();
    d.width = 32768;
    c.setMaximumSize(d);
  }

  /**
   * Alt+Enter in the component clicks the linker's toggle, as a mouse press would.
   */
  public static void addArgLinkerShortcutKey(JComponent c, final ArgLinkComponent argLinker)
  {
    c.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isAltDown())
            argLinker.doClick();
        }
      });
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
