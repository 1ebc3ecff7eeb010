package dorlavik.frame;

// The program's status line store: a message and a system status for each panel key.

import tornetro.lib.ATools;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Keeps, per key (a panel folder), the last message and the last system status set through
 * ATools, and shows them in every panel and cell window whose getStatusKey() is that key. The
 * setters are called from execution threads, so the windows are told on the Swing thread.
 */
public class SStatus implements ATools.StatusProducer {
    private static final SStatus instance = new SStatus();

    private final Map statuses = new HashMap();
    private final Map systemStatuses = new HashMap();
    private transient Vector statusListeners;

    public static SStatus getInstance() {
        return instance;
    }

    public void setStatus(String key, String text) {
        synchronized (this) {
            statuses.put(key, text);
        }
        fireStatusChanged(key, null);
    }

    public void setSystemStatus(String key, String text) {
        synchronized (this) {
            systemStatuses.put(key, text);
        }
        fireStatusChanged(key, null);
    }

    /**
     * Never null: "" when no message was set for the key.
     */
    public synchronized String getStatus(String key) {
        String result = (String)statuses.get(key);
        return result == null ? "" : result;
    }

    private synchronized String getSystemStatus(String key) {
        String result = (String)systemStatuses.get(key);
        return result == null ? "" : result;
    }

    /**
     * The new listener is shown the current values of its key at once.
     */
    public synchronized void addStatusListener(SPanel l) {
        Vector v = statusListeners == null ? new Vector(2) : (Vector)statusListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            statusListeners = v;
        }
        fireStatusChanged(l.getStatusKey(), l);
    }

    public synchronized void removeStatusListener(SPanel l) {
        if (statusListeners != null && statusListeners.contains(l)) {
            Vector v = (Vector)statusListeners.clone();
            v.removeElement(l);
            statusListeners = v;
        }
    }

    /**
     * Tells the listeners of the key (only <tt>only</tt> if it is not null). The values are read
     * when the Swing thread runs, so a burst of changes shows its latest state.
     */
    private void fireStatusChanged(final String key, final SPanel only) {
        final Vector listeners = statusListeners;
        if (listeners == null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    SPanel l = (SPanel)listeners.elementAt(i);
                    String lKey = l.getStatusKey();
                    if ((only == null || only == l)
                        && (key == null ? lKey == null : key.equals(lKey)))
                        l.showStatus(getStatus(key), getSystemStatus(key));
                }
            }
        });
    }
}
