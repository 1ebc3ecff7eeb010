package tornetro.swing;

import tornetro.lib.ATools;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFrame;

/**
 * <p>Supports ResourceBundle.
 * </p>
 *
 * <p>This class also provides static registry for all instances
 * of java.awt.Window class (more concretely, its subclasses, such as
 * javax.swing.JFrame or javax.swing.JDialog).
 *
 * <p>Instances of this class also support current z-order (recently used).
 */
public class AJFrame extends JFrame {

    public ResourceBundle bundle;
    /**
     * A plain HashSet without synchronization. It is changed from the window listeners below, and
     * it keeps a window referenced until that window is closed.
     */
    private static Set registeredWindows = new HashSet();

    private static int zOrderCount = 0; // number of activations of frames
    private static int createOrderCount = 0; // number of created frames
    /**
     * A new frame starts level with the most recently activated frame until it is activated
     * itself.
     */
    private int zOrder = zOrderCount; // updated on every activation of this frame
    /**
     * The first frame created gets 1.
     */
    private int createOrder = ++createOrderCount; // order of creating this frame

    /**
     * Adds <tt>window</tt> to registry of windows of this class.
     * If <tt>window</tt> already exists in this registry, does nothing.
     */
    public static boolean addWindowToRegistry(Window window) {
        return registeredWindows.add(window);
    }

    /**
     * Removes <tt>window</tt> from registry of windows of this class.
     * If <tt>window</tt> does not exist in this registry,
     * does nothing and returns false.
     */
    public static boolean removeWindowFromRegistry(Window window) {
        return registeredWindows.remove(window);
    }

    /**
     * Returns new copy of registry of windows of this class.
     */
    public static Set getWindowsInRegistry() {
        // Returns a copy, so callers can iterate it while windows open or close.
        return new HashSet(registeredWindows);
    }

    /**
     * Adds a window listener to <tt>window</tt>,
     * which will add <tt>window</tt> to registry of windows
     * of this class when <tt>window</tt> will be opened
     * and remove it when <tt>window</tt> will be closed.
     */
    public static void registerWindowOnOpening(Window window) {
        window.addWindowListener(new RegisterWindowOnOpening(window));
    }

    /**
     * Finds all registered windows together with all windows owned by them,
     * directly or indirectly.
     */
    public static Set findAllWindows() {
        Set result = new HashSet();
        for (Iterator iter = registeredWindows.iterator(); iter.hasNext();) {
            Window window = (Window)iter.next();
            // Adds each registered window together with the windows it owns.
            List list = tornetro.swing.ASwingUtilities.getWindowsRecursive(window, new ArrayList());
            result.addAll(list);
        }
        return result;
    }

    /**
     * Finds all windows returned by {@link #findAllWindows()},
     * which are dialogs, currently showing and modal.
     */
    public static Set findVisibleModalDialogs() {
        Set windows = findAllWindows();
        Set result = new HashSet();
        for (Iterator iter = windows.iterator(); iter.hasNext();) {
            Window window = (Window)iter.next();
            if (window instanceof Dialog && window.isShowing()) {
                if (((Dialog)window).isModal())
                    result.add(window);
            }
        }
        return result;
    }


    /**
     * Finds a visible modal dialog, which is not a (perhaps, indirect) owner
     * of any other visible modal dialog. If there is more
     * than one such dialog, any of them can be returned.
     * If there is no such dialog, null is returned.
     */
    public static Dialog findTopModalDialog() {
        Set windows = findVisibleModalDialogs();
        Set result = new HashSet(windows);
        // Removes every direct and indirect owner of each modal dialog, so that only dialogs
        // owning no other visible modal dialog remain.
        for (Iterator iter = windows.iterator(); iter.hasNext();) {
            Window window = (Window)iter.next();
            for (window = window.getOwner(); window != null; window = window.getOwner())
                    result.remove(window);
        }
        // Chosen in HashSet iteration order when several remain.
        return result.isEmpty() ? null : (Dialog)result.iterator().next();
    }

    /**
     * Finds the dialog returned by {@link #findTopModalDialog()} and calls
     * <tt>toFront()</tt> for it, if it is not null.
     */
    public static Dialog activateTopModalDialog() {
        Dialog result = findTopModalDialog();
        if (result != null)
            result.toFront();
        return result;
    }


    public AJFrame() throws HeadlessException {
        super();
        init();
    }

    public AJFrame(GraphicsConfiguration gc) {
        super(gc);
        init();
    }

    public AJFrame(String title) throws HeadlessException {
        super(title);
        init();
    }

    public AJFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        init();
    }

    private void init() {
        // registers this frame on opening and updates its z-order on activation
        addWindowListener(new RegisterWindowOnOpening(this) {
        // Activating any AJFrame brings the top modal dialog to the front, so a modal dialog does
        // not stay hidden behind the frame.
        public void windowActivated(WindowEvent e) {
          // A static counter shared by all frames, so a larger value means a later activation
          // across every frame.
          ++zOrderCount; // new z-order
          zOrder = zOrderCount;
          AJFrame.activateTopModalDialog();
        }
      });
    }

    /**
     * Returns ordered number (recently used semantics):
     * a more recently activated frame has a greater number.
     */
    public int getZOrder() {
        return zOrder;
    }

    /**
     * Returns ordered number of creation.
     */
    public int getCreateOrder() {
        return createOrder;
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


    /**
     * Simple class, which registers a window in the registry of AJFrame
     * when it is opened and removes it when it is closed.
     */
    public static class RegisterWindowOnOpening extends WindowAdapter {
        private Window window;

        public RegisterWindowOnOpening(Window window) {
            this.window = window;
        }

        public void windowOpened(WindowEvent e) {
            addWindowToRegistry(window);
        }

        /**
         * windowClosed comes after dispose(). A window that is only hidden stays in the registry.
         */
        public void windowClosed(WindowEvent e) {
            removeWindowFromRegistry(window);
        }
    }


}
