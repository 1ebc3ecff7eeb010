package tornetro.swing;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * <p>
 * Contains the standard javax.swing.JTextArea, extended only by:
 *
 * <ul>
 *  <li><code>undoText</code> field;
 *  <li>loadKeymap(...) call, to support Undo/Redo operations
 *   in javax.swing.JTextArea;
 *  <li><code>getActions()</code>: adds getUndoText().undoActions to list.
 * </ul>
 */

public class AJTextArea extends JTextArea {
    /**
     * The initializer runs after the superclass constructor has finished. Until then the field is
     * null.
     */
    protected AUndoText undoText = new AUndoText(getDocument());

    public AJTextArea() {
        super();
        JTextComponent.loadKeymap(getKeymap(), getUndoText().undoBindings, undoText.undoActions);
    }

    public AUndoText getUndoText() {
        return undoText;
    }

    public Action[] getActions() {
        // Handles calls made before undoText is assigned, for example from the superclass
        // constructor. In that case only the standard actions are returned.
        if (undoText == null)
            return super.getActions();
        else
            return TextAction.augmentList(super.getActions(), undoText.undoActions);
    }

}
