/*
 * Helpers that fill Swing menus: one copies another menu's entries into a menu while keeping their
 * actions, and the other adds help entries read from configuration.
 */
package dorlavik.frame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tools.Shell;

public class SMenuTools
{
    /**
     * Adds copies of from's sub-elements to menu and leaves the originals where they are, since a
     * Swing component belongs to only one parent. The copy comes from serialization, and each
     * copied item is paired by index with its original to take over its action listeners.
     */
    public static void addSumElements(MenuElement from, JMenu menu)
    {
        MenuElement src = (MenuElement)getCopy(from);
        MenuElement[] elements1 = from.getSubElements();
        MenuElement[] elements2 = src.getSubElements();
        for (int i = 0; i < elements2.length; i++)
        {
            Object element = elements2[i];
            if (element instanceof JMenuItem)
                copyListeners((JMenuItem)elements1[i], menu.add((JMenuItem)element));
            else
                menu.add((Component)element);
        }
    }

    /**
     * Adds every action listener of src to dst, then for menus walks both submenu component lists
     * by index and recurses for each item, so the copy must match the original's structure;
     * separators and other non-item components are skipped.
     */
    private static void copyListeners(JMenuItem src, JMenuItem dst)
    {
        ActionListener[] al = src.getActionListeners();
        int i;
        for (i = 0; i < al.length; i++)
            dst.addActionListener(al[i]);
        if (!(src instanceof JMenu))
            return;
        Component[] srcs = ((JMenu)src).getMenuComponents();
        Component[] dsts = ((JMenu)dst).getMenuComponents();
        for (i = 0; i < srcs.length; i++)
        {
            Object srce = srcs[i];
            Object dste = dsts[i];
            if (srce instanceof JMenuItem)
                copyListeners((JMenuItem)srce, (JMenuItem)dste);
        }
    }

    /**
     * Deep copy made by serializing to a byte array and reading it back; any failure is printed
     * and returns null.
     */
    private static Object getCopy(Object value)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Adds one item per help element found anywhere under the conf's helps element, each opening
     * the file named by its src attribute relative to conf.localFolder. Each item is inserted at
     * position 0, so helps A, B, C end up at the top in the order C, B, A. Does nothing without a
     * helps element.
     */
    public static void addHelpElements(final SConf conf, JMenu menu)
    {
        Element helps = conf.getElementByTagName("helps", false);
        if (helps == null)
            return;
        NodeList helpList = helps.getElementsByTagName("help");
        int length = helpList.getLength();

        for (int i = 0; i < length; i++)
        {
            final Element help = (Element)helpList.item(i);
            JMenuItem mi = new JMenuItem(help.getAttribute("name"));
            mi.addActionListener(new ActionListener()
            {
                 public void actionPerformed(ActionEvent e)
                 {
                    Shell.open(new File(conf.localFolder,
                        help.getAttribute("src")).getPath());
                 }
            });
            menu.insert(mi, 0);
        }
    }
}
