/*
 * Wraps a plain-text JEditorPane in a scroll pane and exposes its text, caret and sizes, so
 * callers work with one component. The static showDialog builds an editor, hands it to an
 * HtmlEditorDialog with a TextTracker as the OK listener, and shows the dialog. It then returns
 * whatever text the tracker captured, which stays null unless the OK listener ran.
 */
package com.zennovio.applets.web.thumbnail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class HtmlEditor extends JComponent {
    private JScrollPane scrollPanel;
    private JEditorPane editorPanel = new JEditorPane();

    /**
     * Loaded during class initialization, so a missing bundle makes the first use of HtmlEditor
     * fail with a MissingResourceException.
     */
    static final ResourceBundle resBundle = ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/HtmlEditor");

    public static String showDialog(Component component, String title, String initialText) throws HeadlessException {
        HtmlEditor pane = new HtmlEditor(initialText);
        TextTracker ok = new TextTracker(pane);
        // Only an OK listener is given and cancel is null, so closing without OK leaves the
        // tracker's text null and that null is returned.
        JDialog dialog = createDialog(component, title, true, pane, ok, null);      
        dialog.addWindowListener(new HtmlEditorDialog.Closer());
        dialog.addComponentListener(new HtmlEditorDialog.DisposeOnClose());
        dialog.show();
        return  ok.getText();
    }

    public static JDialog createDialog(Component c, String title, boolean modal, HtmlEditor editorPane,
				       ActionListener okListener, ActionListener cancelListener)
	throws HeadlessException
    {
	return new HtmlEditorDialog(c, title, modal, editorPane, okListener, cancelListener);
    }

    public HtmlEditor() {
        this("");
    }

    public HtmlEditor(String text) {
        editorPanel.setContentType("text/plain");
        editorPanel.setFont(new Font("Default", Font.PLAIN, 12));
        editorPanel.setText(text);
        // The caret is reset to the start after the text is loaded, so the scroll pane opens on
        // the first line.
        editorPanel.setCaretPosition(0);

        scrollPanel = new JScrollPane(editorPanel);
        scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setMinimumSize(new Dimension(200, 120));
        scrollPanel.setPreferredSize(new Dimension(600, 360));
        scrollPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        setLayout(new BorderLayout());
        add(scrollPanel, BorderLayout.CENTER);
    }

    public String getText() {
        return editorPanel.getText();
    }

    public void setText(String text) {
        editorPanel.setText(text);
    }

    /**
     * All six size accessors delegate to the scroll pane, so layout managers read and set its
     * sizes (200x120 minimum, 600x360 preferred by default) and the component's own size fields
     * are not touched.
     */
    public Dimension getMinimumSize() {
        return scrollPanel.getMinimumSize();
    }

    public Dimension getMaximumSize() {
        return scrollPanel.getMaximumSize();
    }

    public Dimension getPreferredSize() {
        return scrollPanel.getPreferredSize();
    }

    public void setMinimumSize(Dimension d) {
        scrollPanel.setMinimumSize(d);
    }

    public void setMaximumSize(Dimension d) {
        scrollPanel.setMaximumSize(d);
    }

    public void setPreferredSize(Dimension d) {
        scrollPanel.setPreferredSize(d);
    }

    public int getCaretPosition() {
        return editorPanel.getCaretPosition();
    }

    public void setCaretPosition(int pos) {
        editorPanel.setCaretPosition(pos);
    }
}
