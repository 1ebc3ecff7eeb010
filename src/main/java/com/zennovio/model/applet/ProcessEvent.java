package com.zennovio.model.applet;

/**
 * An event started/stopped process executing.
 * 
 * @see ProcessListener
 */
public class ProcessEvent {

    /**
     * The thread running the process that started or stopped, fixed at construction.
     */
    private final Thread thread;

    /**
     * Creates ProcessEvent instance.
     * 
     * @param thread the process thread
     */
    public ProcessEvent(Thread thread) {
        this.thread = thread;
    }
    
    public Thread getThread() {
        return thread;
    }
}
