package com.zennovio.util;

import java.util.EventListener;

/**
 * This interface, together with EndSessionEvent,
 * is used to implement a call-back from native code
 * to handle the end session event.
 */
public interface EndSessionListener extends EventListener {
    /**
     * Called when the session is about to end; the listener may disallow it via the event.
     * @param event event
     */
    public void queryEndSession(EndSessionEvent event);
}
