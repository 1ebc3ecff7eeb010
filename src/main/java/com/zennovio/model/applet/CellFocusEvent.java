package com.zennovio.model.applet;

import dorlavik.cell.Link;

/**
 * Holds the link of the newly focused cell, fixed at construction.
 */
public class CellFocusEvent {
    private final Link link;

    /**
    Creates CellFocusEvent instance.

    @param link the focused link
     */
    public CellFocusEvent(Link link) {
        this.link = link;
    }

    public Link getLink() {
        return link;
    }
}
