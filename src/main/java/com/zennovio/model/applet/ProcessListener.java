package com.zennovio.model.applet;

import java.util.EventListener;

/**
 * A listener to receive events indicating the process starts/stops.
 * 
 * @see ProcessEvent
 */
public interface ProcessListener extends EventListener {
    /**
     * AppletContext calls both methods in reverse registration order.
     */
    public void started(ProcessEvent e);    
    public void stopped(ProcessEvent e);    
}
