/*
 * A JDialog in which every constructor ends by calling init, which attaches the AJFrame listener
 * that adds the dialog to the shared window registry when it opens and removes it when it closes.
 * The two bundleGet methods look up strings through ATools.bundleGet, one from a given bundle and
 * one from this dialog's own bundle field.
 */
package tornetro.swing;

import tornetro.lib.ATools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * <p>Supports ResourceBundle.
 */
public class AJDialog extends JDialog {
    /**
     * Not assigned in this class, so it stays null until a subclass sets it; bundleGet(String)
     * passes it as it is.
     */
    protected ResourceBundle bundle;

    public AJDialog() throws HeadlessException {
        super();
        init();
    }

    public AJDialog(boolean modal) throws HeadlessException {
        // The cast picks the Frame-owner constructor, because a bare null would match both the
        // Frame and Dialog overloads.
        super((Frame) null, modal);
        init();
    }

    public AJDialog(Frame owner) throws HeadlessException {
        super(owner);
        init();
    }

    public AJDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public AJDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public AJDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public AJDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        init();
    }

    public AJDialog(Dialog owner) throws HeadlessException {
        super(owner);
        init();
    }

    public AJDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public AJDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public AJDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public AJDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        init();
    }

    private void init() {
        // the dialog is added to the AJFrame registry when opened and removed when closed
        AJFrame.registerWindowOnOpening(this);
    }

    /**
     * Gets the string <tt>name</tt> from the bundle <tt>b</tt> by {@link ATools#bundleGet}.
     */
    public static String bundleGet(ResourceBundle b, String name) {
        return ATools.bundleGet(b, name);
    }

    /**
     * Gets the string <tt>name</tt> from {@link #bundle} by {@link ATools#bundleGet}.
     */
    public String bundleGet(String name) {
        return ATools.bundleGet(bundle, name);
    }
}
