package com.zennovio.util;

import javax.swing.event.EventListenerList;

/**
 * Singleton that forwards end-of-session queries from native code to registered Java listeners.
 */
class EndSession {

    private static EndSession instance;

    /**
     * The first call creates the instance, which starts the native listener thread when the
     * library loaded.
     */
    public static synchronized EndSession getInstance() {
        if (instance == null)
            instance = new EndSession();
        return instance;
    }

    private EventListenerList listenerList = null;

    /**
     * Adds an <code>EndSessionListener</code> to the singleton.
     *
     * @param listener the <code>EndSessionListener</code> to be added
     */
    public synchronized void addEndSessionListener(EndSessionListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // The listener class is resolved by name once and cached; a missing class throws
        // NoClassDefFoundError.
        listenerList.add(endSessionListenerClass == null ?
                (endSessionListenerClass = classForName("com.zennovio.util.EndSessionListener")) :
                endSessionListenerClass, listener);
    }

    /**
     * Removes an <code>EndSessionListener</code> from the singleton.
     *
     * @param listener the <code>EndSessionListener</code> to be removed
     */
    public synchronized void removeEndSessionListener(EndSessionListener listener) {
        // Must follow at least one add, since listenerList stays null until the first listener is
        // added.
        listenerList.remove(endSessionListenerClass == null ?
                (endSessionListenerClass = classForName("com.zennovio.util.EndSessionListener")) :
                endSessionListenerClass, listener);
    }

    /**
     * Redispatches a queryEndSession method from our singleton to all registered
     * EndSessionListener listeners.
     *
     * @param event end session event
     */
    private void fireEndSessionListenerQueryEndSession(EndSessionEvent event) {
        if (listenerList == null)
            return;

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (endSessionListenerClass == null ?
                    (endSessionListenerClass = classForName("com.zennovio.util.EndSessionListener")) :
                    endSessionListenerClass)) {
                ((EndSessionListener) listeners[i + 1]).queryEndSession(event);
            }
        }
    }

    /**
     * Stays false when the native library is missing; then no thread starts and listeners are
     * never queried.
     */
    private static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("EndSessionListener");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError ex) {
        }
    }

    private EndSession() {
        if (libraryLoaded)
            new Thread(new Runnable() {
                public void run() {
                    nativeEndSessionListener();
                }
            }).start();
    }

    // Called from the native library
    private static boolean isEndSessionEnabled() {
        EndSessionEvent event = new EndSessionEvent();
        getInstance().fireEndSessionListenerQueryEndSession(event);
        return event.isEndSessionEnabled();
    }

    private static native void nativeEndSessionListener();

    static Class endSessionListenerClass;

    /**
     * Wraps the checked exception in an Error so the lookup can be used inside an expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
