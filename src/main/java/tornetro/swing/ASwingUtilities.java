package tornetro.swing;

// Static Swing helpers: print dialog, recursive listeners and component/window walks, clipboard keys.

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class ASwingUtilities {

    /**
     * Shows the print dialog of <tt>job</tt>, which is modal, and returns true if the user
     * confirms it. With null <tt>attrs</tt> the dialog without attributes is used.
     */
    public static boolean showModalPrintDialog(PrinterJob job, PrintRequestAttributeSet attrs) {
        if (attrs == null)
            return job.printDialog();
        return job.printDialog(attrs);
    }

    /**
     * Adds <tt>listener</tt> to <tt>c</tt> and to all its descendants.
     */
    public static void addKeyListenerRecursive(Component c, KeyListener listener) {
        c.addKeyListener(listener);
        Component[] all = getComponentsRecursive(c);
        for (int k = 0; k < all.length; k++)
            all[k].addKeyListener(listener);
    }

    /**
     * Binds ctrl-INSERT to copy, shift-INSERT to paste and shift-DELETE to cut in the default
     * keymap, which all text components share.
     */
    public static void addWindowsClipboardKeys() {
        Keymap keymap = JTextComponent.getKeymap(JTextComponent.DEFAULT_KEYMAP);
        if (keymap == null)
            return;
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK),
            new DefaultEditorKit.CopyAction());
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK),
            new DefaultEditorKit.PasteAction());
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK),
            new DefaultEditorKit.CutAction());
    }

    /**
     * Adds <tt>w</tt> and, recursively, all windows owned by it to <tt>acc</tt>; returns <tt>acc</tt>.
     */
    public static List getWindowsRecursive(Window w, List acc) {
        acc.add(w);
        Window[] owned = w.getOwnedWindows();
        for (int k = 0; k < owned.length; k++)
            getWindowsRecursive(owned[k], acc);
        return acc;
    }

    /**
     * Returns all descendants of <tt>c</tt> (not <tt>c</tt> itself), parents before children.
     */
    public static Component[] getComponentsRecursive(Component c) {
        List result = new ArrayList();
        addDescendants(c, result);
        return (Component[])result.toArray(new Component[result.size()]);
    }

    private static void addDescendants(Component c, List acc) {
        if (!(c instanceof Container))
            return;
        Component[] children = ((Container)c).getComponents();
        for (int k = 0; k < children.length; k++) {
            acc.add(children[k]);
            addDescendants(children[k], acc);
        }
    }
}
