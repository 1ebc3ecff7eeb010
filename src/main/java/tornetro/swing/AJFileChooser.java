package tornetro.swing;

// JFileChooser with approval rules, a Delete button with a pluggable deleter, extension filters and
// "try to correct" helpers that adjust the look-and-feel's own buttons and file list.

import tornetro.lib.AArrays;
import tornetro.lib.AFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * <p>Extends the standard javax.swing.JFileChooser by:
 *
 * <ul>
 *  <li>approval rules: approving only files (directories are entered instead), refusing names that
 *   do not exist, confirming before overwriting in a save dialog;
 *  <li>an optional Delete button, which deletes the selected files and folders by a {@link Deleter};
 *  <li>{@link ExtensionFileFilter} and {@link SubdirectoryFilter} (directories chosen as documents);
 *  <li><tt>tryTo...</tt> methods, which find and correct components of the look and feel; they do
 *   nothing when the look and feel has no such component.
 * </ul>
 */
public class AJFileChooser extends JFileChooser {
    private static final int MAX_LISTED_FILES = 10;
    private static final int TOOLBAR_GAP = 5;

    private boolean approvingFilesOnlyEnabled = false;
    private boolean approvingNonExistingFilesEnabled = true;
    private boolean overwriteWarningEnabled = false;
    private boolean traversingLinksEnabled = true;
    private Deleter deleter = null;
    private final List deleteButtons = new ArrayList();
    private boolean approveButtonDefaultRequested = false;

    /**
     * Deletes files and folders chosen in the chooser by its Delete button.
     */
    public interface Deleter {
        /**
         * Whether <tt>f</tt> may be deleted; the Delete button is enabled only if this holds for
         * every selected file.
         */
        boolean canDelete(File f);

        /**
         * Deletes <tt>files</tt> (the user has already confirmed); returns true on success.
         */
        boolean delete(File[] files);
    }

    /**
     * Deletes usual files and whole folder trees, then rescans the chooser's directory.
     */
    public static class DefaultDeleter implements Deleter {
        private final AJFileChooser chooser;

        public DefaultDeleter(AJFileChooser chooser) {
            this.chooser = chooser;
        }

        /**
         * Only existing ordinary files and directories: no drives, roots or virtual folders.
         */
        public boolean canDelete(File f) {
            return AFiles.isUsualFileOrSubdir(f);
        }

        /**
         * Tries every file even after a failure; returns false if any of them is not deleted.
         */
        public boolean delete(File[] files) {
            boolean result = true;
            for (int k = 0; k < files.length; k++) {
                if (!AFiles.deleteRecursive(files[k]))
                    result = false;
            }
            chooser.rescanCurrentDirectory();
            return result;
        }
    }

    /**
     * Places for {@link #tryToAddButtons}. MIDDLE is after the navigation buttons and before the
     * view-mode buttons of the tool bar.
     */
    public enum WhereToAddButtons {
        MIDDLE
    }

    /**
     * A filter that also tells which directories are documents: when one of them is selected,
     * approving chooses it instead of entering it.
     */
    public static abstract class SubdirectoryFilter extends FileFilter {
        public abstract boolean acceptSubdirectory(File dir);
    }

    /**
     * Accepts directories and the files with one of the extensions of its {@link Settings}
     * (case-insensitive).
     */
    public static class ExtensionFileFilter extends FileFilter {
        private final Settings settings;

        public ExtensionFileFilter(Settings settings) {
            this.settings = settings;
        }

        public Settings getSettings() {
            return settings;
        }

        public boolean accept(File f) {
            return f.isDirectory() || indexOfExtension(f, settings.getExtensions()) != -1;
        }

        public String getDescription() {
            return settings.getDescription();
        }

        /**
         * Extensions without the dot, and the description shown in the filter list. The main
         * value (for AArrays.getMainValues) is the extensions array.
         */
        public static class Settings implements AArrays.MainValue {
            private final String[] extensions;
            private final String description;

            public Settings(String[] extensions, String description) {
                this.extensions = extensions;
                this.description = description;
            }

            public String[] getExtensions() {
                return extensions;
            }

            public String getDescription() {
                return description;
            }

            public Object getMainValue() {
                return getExtensions();
            }
        }
    }

    /**
     * Index in <tt>exts</tt> of the extension of <tt>f</tt> (the part after the last dot of the
     * name, compared case-insensitively), or -1.
     */
    public static int indexOfExtension(File f, String[] exts) {
        String name = f.getName();
        int p = name.lastIndexOf('.');
        if (p == -1)
            return -1;
        String ext = name.substring(p + 1);
        for (int k = 0; k < exts.length; k++) {
            if (exts[k].equalsIgnoreCase(ext))
                return k;
        }
        return -1;
    }

    /**
     * In FILES_AND_DIRECTORIES mode, approving a selected directory enters it instead (unless the
     * current filter is a {@link SubdirectoryFilter} accepting it as a document).
     */
    public void setApprovingFilesOnlyEnabled(boolean enabled) {
        approvingFilesOnlyEnabled = enabled;
    }

    /**
     * If false, a name that does not exist cannot be approved, except in a save dialog.
     */
    public void setApprovingNonExistingFilesEnabled(boolean enabled) {
        approvingNonExistingFilesEnabled = enabled;
    }

    /**
     * If true, a save dialog asks before approving a name that already exists.
     */
    public void setOverwriteWarningEnabled(boolean enabled) {
        overwriteWarningEnabled = enabled;
    }

    /**
     * If false, links (for example Windows shortcuts) are never entered like directories.
     */
    public void setTraversingLinksEnabled(boolean enabled) {
        traversingLinksEnabled = enabled;
    }

    public boolean isTraversable(File f) {
        if (!traversingLinksEnabled && f != null && getFileSystemView().isLink(f))
            return false;
        return super.isTraversable(f);
    }

    /**
     * Replaces all choosable filters by <tt>filters</tt> (the accept-all filter stays if it is
     * used) and selects the first of them.
     */
    public void setFileFilters(FileFilter[] filters) {
        resetChoosableFileFilters();
        for (int k = 0; k < filters.length; k++)
            addChoosableFileFilter(filters[k]);
        if (filters.length > 0)
            setFileFilter(filters[0]);
    }

    public void setDeleter(Deleter deleter) {
        this.deleter = deleter;
        updateDeleteButtons();
    }

    /**
     * Makes <tt>button</tt> delete the selection: it is enabled only while the deleter allows
     * deleting every selected file, and a click asks for confirmation before deleting.
     */
    public void addDeleteButton(JButton button) {
        deleteButtons.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelection();
            }
        });
        if (deleteButtons.size() == 1) {
            addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String name = e.getPropertyName();
                    if (SELECTED_FILE_CHANGED_PROPERTY.equals(name)
                        || SELECTED_FILES_CHANGED_PROPERTY.equals(name))
                        updateDeleteButtons();
                }
            });
        }
        updateDeleteButtons();
    }

    private void updateDeleteButtons() {
        boolean enabled = canDeleteSelection(getSelection());
        for (int k = 0; k < deleteButtons.size(); k++)
            ((JButton)deleteButtons.get(k)).setEnabled(enabled);
    }

    private boolean canDeleteSelection(File[] files) {
        if (deleter == null || files.length == 0)
            return false;
        for (int k = 0; k < files.length; k++) {
            if (!deleter.canDelete(files[k]))
                return false;
        }
        return true;
    }

    private void deleteSelection() {
        File[] files = getSelection();
        if (!canDeleteSelection(files))
            return;
        StringBuffer message = new StringBuffer(
            "Delete the following files and folders with all their contents?\n");
        for (int k = 0; k < files.length && k < MAX_LISTED_FILES; k++)
            message.append("\n").append(files[k].getPath());
        if (files.length > MAX_LISTED_FILES)
            message.append("\n... (" + (files.length - MAX_LISTED_FILES) + " more)");
        if (AJOptionPane.showConfirmDialog(this, message.toString(), "Delete",
            AJOptionPane.YES_NO_OPTION, AJOptionPane.WARNING_MESSAGE) != AJOptionPane.YES_OPTION)
            return;
        if (deleter.delete(files))
            clearSelection();
        updateDeleteButtons();
    }

    /**
     * The selected files in multi-selection mode, otherwise the selected file; empty when nothing
     * is selected.
     */
    private File[] getSelection() {
        if (isMultiSelectionEnabled()) {
            File[] files = getSelectedFiles();
            if (files.length > 0)
                return files;
        }
        File f = getSelectedFile();
        return f == null ? new File[0] : new File[]{f};
    }

    private void clearSelection() {
        if (isMultiSelectionEnabled())
            setSelectedFiles(null);
        setSelectedFile(null);
    }

    /**
     * Whether approving may choose the directory <tt>dir</tt>; otherwise approving enters it.
     */
    private boolean isApprovableDirectory(File dir) {
        FileFilter filter = getFileFilter();
        if (filter instanceof SubdirectoryFilter)
            return ((SubdirectoryFilter)filter).acceptSubdirectory(dir) || !isTraversable(dir);
        if (!isTraversable(dir))
            return true;
        switch (getFileSelectionMode()) {
            case FILES_ONLY:
                return false;
            case FILES_AND_DIRECTORIES:
                return !approvingFilesOnlyEnabled;
            default:
                return true;
        }
    }

    /**
     * Applies the approval rules to the selection: a selected directory that cannot be approved is
     * entered, a missing name is refused (see {@link #setApprovingNonExistingFilesEnabled}), and
     * overwriting is confirmed (see {@link #setOverwriteWarningEnabled}); then approves.
     */
    public void approveSelection() {
        File[] files = getSelection();
        if (files.length == 0)
            return;
        for (int k = 0; k < files.length; k++) {
            if (files[k].isDirectory() && !isApprovableDirectory(files[k])) {
                if (files.length == 1) {
                    clearSelection();
                    setCurrentDirectory(files[0]);
                }
                return;
            }
        }
        if (getDialogType() != SAVE_DIALOG && !approvingNonExistingFilesEnabled) {
            for (int k = 0; k < files.length; k++) {
                if (!files[k].exists()) {
                    AJOptionPane.showMessageDialog(this, "File not found:\n" + files[k].getPath(),
                        getUI().getDialogTitle(this), AJOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        if (getDialogType() == SAVE_DIALOG && overwriteWarningEnabled && files[0].exists()) {
            if (AJOptionPane.showConfirmDialog(this,
                files[0].getPath() + "\nalready exists. Do you want to replace it?",
                getUI().getDialogTitle(this), AJOptionPane.YES_NO_OPTION,
                AJOptionPane.WARNING_MESSAGE) != AJOptionPane.YES_OPTION)
                return;
        }
        super.approveSelection();
    }

    public String getDefaultApproveButtonText() {
        return UIManager.getString(getDialogType() == SAVE_DIALOG ?
            "FileChooser.saveButtonText" : "FileChooser.openButtonText", getLocale());
    }

    public String getDefaultApproveButtonToolTipText() {
        return UIManager.getString(getDialogType() == SAVE_DIALOG ?
            "FileChooser.saveButtonToolTipText" : "FileChooser.openButtonToolTipText", getLocale());
    }

    public String getDefaultCancelButtonText() {
        return UIManager.getString("FileChooser.cancelButtonText", getLocale());
    }

    public String getDefaultCancelButtonToolTipText() {
        return UIManager.getString("FileChooser.cancelButtonToolTipText", getLocale());
    }

    /**
     * Whenever the chooser is shown, makes its approve button (if shown) the default button of
     * the root pane, so Enter approves.
     */
    public void tryToMakeApproveButtonDefault() {
        if (approveButtonDefaultRequested)
            return;
        approveButtonDefaultRequested = true;
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
                    makeApproveButtonDefault();
            }
        });
        if (isShowing())
            makeApproveButtonDefault();
    }

    private void makeApproveButtonDefault() {
        JRootPane rootPane = getRootPane();
        AbstractButton approve = findApproveButton();
        if (rootPane != null && approve instanceof JButton && getControlButtonsAreShown())
            rootPane.setDefaultButton((JButton)approve);
    }

    /**
     * The approve button of the look and feel: the button calling the UI's approve action, or else
     * the button with the UI's approve text.
     */
    private AbstractButton findApproveButton() {
        FileChooserUI ui = getUI();
        Object action = ui instanceof BasicFileChooserUI ?
            ((BasicFileChooserUI)ui).getApproveSelectionAction() : null;
        String text = ui.getApproveButtonText(this);
        Component[] all = ASwingUtilities.getComponentsRecursive(this);
        for (int k = 0; k < all.length; k++) {
            if (all[k] instanceof JButton
                && AArrays.indexOf(((JButton)all[k]).getActionListeners(), action) != -1)
                return (JButton)all[k];
        }
        for (int k = 0; k < all.length; k++) {
            if (all[k] instanceof JButton && text != null && text.equals(((JButton)all[k]).getText()))
                return (JButton)all[k];
        }
        return null;
    }

    /**
     * The tool bar button of the look and feel with the given icon or tool tip, or null.
     */
    private AbstractButton findToolButton(String iconKey, String toolTipKey) {
        Icon icon = UIManager.getIcon(iconKey);
        String toolTip = UIManager.getString(toolTipKey, getLocale());
        Component[] all = ASwingUtilities.getComponentsRecursive(this);
        for (int k = 0; k < all.length; k++) {
            if (!(all[k] instanceof AbstractButton))
                continue;
            AbstractButton b = (AbstractButton)all[k];
            if ((icon != null && b.getIcon() == icon)
                || (toolTip != null && toolTip.equals(b.getToolTipText())))
                return b;
        }
        return null;
    }

    /**
     * Finds the "Home" button of the look and feel and makes it go to <tt>home</tt> instead of the
     * user's home directory. Returns the button, or null if it is not found.
     */
    public AbstractButton tryToFindAndCorrectHomeButton(final File home) {
        AbstractButton b = findToolButton("FileChooser.homeFolderIcon", "FileChooser.homeFolderToolTipText");
        if (b == null)
            return null;
        ActionListener[] listeners = b.getActionListeners();
        for (int k = 0; k < listeners.length; k++)
            b.removeActionListener(listeners[k]);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentDirectory(home);
            }
        });
        return b;
    }

    /**
     * Inserts <tt>buttons</tt> into the tool bar of the look and feel (the container of its "Up"
     * or "Home" button) at <tt>where</tt>, with a small gap before and/or after each button.
     * Does nothing if there is no such tool bar.
     */
    public void tryToAddButtons(JButton[] buttons, WhereToAddButtons where,
        boolean gapBefore, boolean gapAfter)
    {
        AbstractButton known = findToolButton("FileChooser.upFolderIcon", "FileChooser.upFolderToolTipText");
        if (known == null)
            known = findToolButton("FileChooser.homeFolderIcon", "FileChooser.homeFolderToolTipText");
        if (known == null || known.getParent() == null)
            return;
        Container toolBar = known.getParent();
        // MIDDLE: before the first view-mode toggle button, or at the end if there is none
        int index = toolBar.getComponentCount();
        for (int k = 0; k < toolBar.getComponentCount(); k++) {
            if (toolBar.getComponent(k) instanceof JToggleButton) {
                index = k;
                break;
            }
        }
        for (int k = 0; k < buttons.length; k++) {
            if (gapBefore)
                toolBar.add(Box.createRigidArea(new Dimension(TOOLBAR_GAP, 0)), index++);
            toolBar.add(buttons[k], index++);
            if (gapAfter)
                toolBar.add(Box.createRigidArea(new Dimension(TOOLBAR_GAP, 0)), index++);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Finds the file list and corrects its type-ahead: typed letters select the next file whose
     * displayed name (not its full path) starts with them.
     */
    public void tryToFindFilesListAndCorrectKeyboardBug() {
        final JList list = findFilesList(this);
        if (list == null)
            return;
        list.addKeyListener(new KeyAdapter() {
            private String prefix = "";
            private long lastTime = 0;

            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (e.isControlDown() || e.isAltDown() || e.isMetaDown()
                    || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c))
                    return;
                Object timeFactor = UIManager.get("List.timeFactor");
                long delay = timeFactor instanceof Number ? ((Number)timeFactor).longValue() : 1000L;
                prefix = e.getWhen() - lastTime < delay ? prefix + c : String.valueOf(c);
                lastTime = e.getWhen();
                selectNextMatch(list, prefix);
            }
        });
    }

    /**
     * Keeps the lead item if its name already matches <tt>prefix</tt> (the list's own type-ahead
     * may have found it); otherwise selects the next matching item, wrapping around.
     */
    private void selectNextMatch(JList list, String prefix) {
        ListModel model = list.getModel();
        int size = model.getSize();
        int lead = list.getLeadSelectionIndex();
        if (lead >= 0 && lead < size && nameStartsWith(model.getElementAt(lead), prefix))
            return;
        for (int k = 1; k <= size; k++) {
            int i = (lead + k) % size;
            if (i < 0)
                i += size;
            if (nameStartsWith(model.getElementAt(i), prefix)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                return;
            }
        }
    }

    private boolean nameStartsWith(Object element, String prefix) {
        if (!(element instanceof File))
            return false;
        String name = getName((File)element);
        return name != null && name.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The first JList among the descendants of <tt>c</tt> that is not part of a combo box.
     */
    private static JList findFilesList(Component c) {
        if (c instanceof JList)
            return (JList)c;
        if (!(c instanceof Container) || c instanceof JComboBox)
            return null;
        Component[] children = ((Container)c).getComponents();
        for (int k = 0; k < children.length; k++) {
            JList list = findFilesList(children[k]);
            if (list != null)
                return list;
        }
        return null;
    }

    /**
     * Stops the look and feel from using shell folders (Windows shell objects), whose per-file
     * work (icons, types, sorting) makes large directories very slow.
     */
    public void tryToAvoidSlowingProblemInLargeDirectories() {
        putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
    }
}
