/*
 * Captures the editor's text when an action fires, for reading after the dialog closes.
 */
package com.zennovio.applets.web.thumbnail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextTracker implements ActionListener {
    HtmlEditor editor;
    String text;

    public TextTracker(HtmlEditor c) {
        editor = c;
    }

    public void actionPerformed(ActionEvent e) {
        text = editor.getText();
    }

    /**
     * Null until actionPerformed has run.
     */
    public String getText() {
        return text;
    }
}
