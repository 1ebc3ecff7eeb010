package tornetro.swing;

// JOptionPane under the library's own name; the static dialog methods are inherited.

import javax.swing.JOptionPane;

/**
 * <p>The standard javax.swing.JOptionPane; callers use its inherited static
 * showMessageDialog, showConfirmDialog, showInputDialog and showOptionDialog.
 */
public class AJOptionPane extends JOptionPane {
}
