package com.zennovio.util;

/**
 * This class, together with EndSessionListener,
 * is used to implement a call-back from native code
 * to handle the end session event.
 */
public final class EndSessionEvent {
    /**
     * Starts true; a later listener cannot re-enable a session end that an earlier listener
     * vetoed.
     */
    private boolean endSessionEnabled = true;

    /** Whether ending the session is allowed. */
    public boolean isEndSessionEnabled() {
        return endSessionEnabled;
    }

    /**
     * Sets whether ending the session is allowed; once disabled, it stays disabled.
     */
    public void setEndSessionEnabled(boolean value) {
        if (endSessionEnabled)
            endSessionEnabled = value;
    }
}
