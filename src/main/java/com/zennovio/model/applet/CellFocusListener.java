package com.zennovio.model.applet;

import java.util.EventListener;

/**
 * A listener to receive events indicating focusing of table cell.
 *
 * @see CellFocusEvent
 */
public interface CellFocusListener extends EventListener {

    /**
     * Called when the focus in table cell link is changed.
     *
     * @param e the corresponding event
     */
    public void focused(CellFocusEvent e);
}
