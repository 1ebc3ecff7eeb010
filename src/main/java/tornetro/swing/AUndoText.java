package tornetro.swing;

// Undo/redo support for a text document: an UndoManager with its actions and key bindings.

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * <p>Records the undoable edits of a document and provides "undo" and "redo" actions
 * together with the key bindings ctrl-Z and ctrl-Y for them.
 */
public class AUndoText {
    private static final String UNDO_ACTION_NAME = "undo";
    private static final String REDO_ACTION_NAME = "redo";

    private final UndoManager undoManager = new UndoManager();

    /**
     * The undo and redo actions; their Action.NAME values are the names used in {@link #undoBindings}.
     */
    public Action[] undoActions = new Action[]{
        new AbstractAction(UNDO_ACTION_NAME) {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (undoManager.canUndo())
                        undoManager.undo();
                } catch (CannotUndoException ex) {
                    // nothing left that can be undone
                }
            }
        },
        new AbstractAction(REDO_ACTION_NAME) {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (undoManager.canRedo())
                        undoManager.redo();
                } catch (CannotRedoException ex) {
                    // nothing left that can be redone
                }
            }
        }};

    /**
     * For JTextComponent.loadKeymap(keymap, undoBindings, undoActions).
     */
    public JTextComponent.KeyBinding[] undoBindings = new JTextComponent.KeyBinding[]{
        new JTextComponent.KeyBinding(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), UNDO_ACTION_NAME),
        new JTextComponent.KeyBinding(
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), REDO_ACTION_NAME)};

    public AUndoText(Document document) {
        document.addUndoableEditListener(undoManager);
    }
}
