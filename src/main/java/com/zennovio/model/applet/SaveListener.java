package com.zennovio.model.applet;

import java.util.EventListener;

/**
 * A listener to receive events before and after saving a document.
 *
 * @see SaveEvent
 */
public interface SaveListener extends EventListener {

    /**
     * beforeSave and afterSave receive SaveEvents and are called in reverse registration order.
     */
    public void beforeSave(SaveEvent e);

    public void afterSave(SaveEvent e);
}
