/*
 * Shows a modal Swing dialog for picking a panel from a file-system tree that loads on demand; a
 * panel is any directory that holds a .cells.xml file. loadTreeRoot builds the top level from the
 * file-system roots and walks down to a default directory, and each later expansion re-reads a
 * folder's subdirectories in jTree1_treeWillExpand. Selecting a node fills the HTML preview, the
 * directory combo box and the name field. OK, Enter or a double click resolve the name into result
 * and hide the dialog, while Cancel or Escape leave result null. The static counter bumped by
 * invalidateTree makes every instance rebuild its tree on its next show, and the static
 * deletePanels, checkDir and isPanel work without a dialog instance.
 */
package dorlavik.frame;

import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.swing.AJDialog;
import tornetro.swing.AJOptionPane;
import tornetro.swing.ASwingUtilities;

import com.zennovio.ZennovioResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import dorlavik.Application;

import sun.awt.shell.ShellFolder;

public class SOpenPanelDialog extends AJDialog {
    /**
     * Set by onSelectPanel and cleared by show and Cancel, so the caller reads it after the modal
     * show returns; null means nothing was chosen.
     */
    public File result;
    /**
     * Directory of the selected node, or null when nothing is selected; the Delete button acts on
     * it.
     */
    File currentDir = null;
    FileSystemView fileSystemView;

    /**
     * True only while loadTreeRoot expands rows, so jTree1_treeWillExpand records the row of
     * defaultDirectory only during that walk.
     */
    boolean isRootExpand;
    File defaultDirectory;
    int defaultRow;

    DefaultTreeModel treeModel;
    /**
     * JEditorPane.setPage does not reload when the URL equals the document's "stream" property, so
     * this placeholder URL is stored there first to force a fresh load of the preview page; it is
     * null if the URL cannot be built.
     */
    URL getNullUrl() {
        try {
            return new URL("file://");
        }
        catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Called on every selection change and from show. A Folder node loads its .preview/index.html
     * into the editor pane or clears the pane, and the OK button is enabled only for a Panel,
     * although typing in the name field enables it again.
     */
    void onTreeSelectionChanged() {
        currentDir = null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        if (node == null)
            return;
        Object userObject = node.getUserObject();
        File dir = null;
        if (userObject instanceof Folder) {
            currentDir = dir = ((Folder)userObject).name;
            File page = new File(dir, ".preview/index.html");
            // Without this reset, reselecting a folder whose preview URL matches the one already
            // shown would keep the old content.
            jEditorPane1.getDocument().putProperty("stream", getNullUrl());
            if (page.exists()) {
                try {
                    jEditorPane1.setPage(page.toURL());
                }
                catch (Exception ex) {
                    // A failed page load shows the exception text in the pane rather than
                    // propagating.
                    jEditorPane1.setText(ex.toString());
                }

            } else {
                jEditorPane1.setText("");
            }
        }
        boolean isPanel = userObject instanceof Panel;
        if (isPanel) {
            String name = dir.getName();
            jTextFieldPanelName.setText(name);
            // For a panel, the name field gets the panel directory and the combo box shows its
            // parent, matching what getDirectory returns.
            setComboBoxDirectoryText(dir.getParentFile());
        } else {
            jTextFieldPanelName.setText("");
            setComboBoxDirectoryText(dir);
        }
        jButtonOk.setEnabled(isPanel);
        jButtonDelete.setEnabled(dir != null &&
            AFiles.isUsualFileOrSubdir(dir));
    }

    /**
     * Replaces the whole combo box model with a one-item model, so the box only displays the
     * directory and offers no other choices. Real file-system paths are shown in full, and virtual
     * folders such as shell roots by their display name.
     */
    void setComboBoxDirectoryText(File directory) {
        String text;
        {
            if (directory == null)
                text = "";
            else
                text = fileSystemView.isFileSystem(directory) ?
                    directory.getAbsolutePath() :
                    fileSystemView.getSystemDisplayName(directory);
        }

        DefaultComboBoxModel jComboBoxDirectoryModel =
            new DefaultComboBoxModel(new Object[] {text});
        jComboBoxDirectory.setModel(jComboBoxDirectoryModel);
    }

    /**
     * Mirrors the combo box text: for a Panel node it returns the parent directory, for a Folder
     * node the folder itself, and null when nothing is selected.
     */
    File getDirectory() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        if (node == null) {
            return null;
        }
        Folder folder = (Folder)node.getUserObject();
        return folder instanceof Panel ? folder.name.getParentFile():
            folder.name;
    }

    /**
     * An absolute name is used as typed; a relative one is resolved against getDirectory, and with
     * no selection the dialog stays open. For example "sales" typed while a panel under /data is
     * selected gives /data/sales.
     */
    void onSelectPanel() {
        String panelName = jTextFieldPanelName.getText();
        if (panelName.length() == 0) {
            return;
        }
        result = new File(panelName);
        if (!result.isAbsolute()) {
            File parent = getDirectory();
            if (parent == null) {
                return;
            }
            result = new File(parent, panelName);
        }
        // Hiding the modal dialog makes the pending show call return to its caller.
        hide();
    }

    /**
     * Tree user object for a directory; the default tree renderer labels the node with toString,
     * which gives the system display name.
     */
    class Folder {
        final File name;
        Folder(File name) {
            this.name = name;
        }
        public String toString() {
            return fileSystemView.getSystemDisplayName(name);
        }
    }

    /**
     * Marks a directory that isPanel accepts; its node is made a leaf when it is created.
     */
    class Panel extends Folder {
        Panel(File name) {
            super(name);
        }
    }

    /**
     * Shared by all instances and starting above treeIsObsoleteLocal's initial 0; an instance
     * whose local copy differs rebuilds its tree in show.
     */
    static long treeIsObsolete = 1;

    public static void invalidateTree() {
        treeIsObsolete++;
    }
    long treeIsObsoleteLocal = 0;

    /**
     * Rebuilds the tree from the file-system roots, skipping floppy drives, then expands toward
     * the user default directory, the main directory and its tables subdirectory, and selects the
     * last one found.
     */
    void loadTreeRoot() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        fileSystemView = FileSystemView.getFileSystemView();
        File[] roots = fileSystemView.getRoots();
        for (int i = 0; i < roots.length; i++) {
            if (fileSystemView.isFloppyDrive(roots[i])) {
                continue;
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                new Folder(roots[i]));
            root.add(node);
        }
        // The true argument makes the model ask each node whether it allows children, so folders
        // show as expandable before their contents are read and panels show as leaves.
        jTree1.setModel(treeModel = new DefaultTreeModel(root, true));

        try {
            isRootExpand = true;
            defaultRow = 0;
            defaultDirectory = AFiles.getUserDefaultDirectory();
            // Expanding a row calls jTree1_treeWillExpand, which adds the child's row offset to
            // defaultRow when it inserts the searched directory. For example, the default
            // directory at child index 2 of row 0 gives defaultRow 3; if the main directory is
            // child 1 of that, it becomes 5.
            jTree1.expandRow(0);
            // expanding rows accumulates in defaultRow the row of each found default directory
            if (defaultRow > 0) {
                defaultDirectory = ASystem.mainDirectory();
                jTree1.expandRow(defaultRow);
                defaultDirectory = ZennovioResources.tablesSubdirectory();
                jTree1.expandRow(defaultRow);
                jTree1.expandRow(defaultRow);
                jTree1.setSelectionRow(defaultRow);
            }
        } finally {
            isRootExpand = false;
            // Recording the counter here marks the tree as current, including after the
            // constructor's first load.
            treeIsObsoleteLocal = treeIsObsolete;
        }
    }

    public void show() {
        result = null;

        if (getTitle() == null || getTitle().length() == 0) {
            setTitle(bundleGet("Open_table"));
        }

        jTree1.requestFocus();
        // Syncs the preview, fields and buttons with whatever selection is left from the previous
        // use, since the name field may have been edited.
        onTreeSelectionChanged();

        if (treeIsObsolete != treeIsObsoleteLocal) {
            loadTreeRoot();
        }

        // The dialog is set modal in jbInit, so this returns only after hide is called.
        super.show();
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JTree jTree1 = new JTree();
    JScrollPane jScrollPane1 = new JScrollPane();
    JEditorPane jEditorPane1 = new JEditorPane();
    JPanel jPanel1 = new JPanel();
    JTextField jTextFieldPanelName = new JTextField();
    JButton jButtonCancel = new JButton();
    BorderLayout borderLayout4 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    Box box2;
    JComboBox jComboBoxDirectory = new JComboBox();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel5 = new JPanel();
    JButton jButtonOk = new JButton();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel1 = new JLabel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton jButtonDelete = new JButton();
    GridLayout gridLayout2 = new GridLayout();
    JButton jButtonMkDir = new JButton();

    /**
     * Negative codes returned by checkDir; any positive value is a count of panels.
     */
    static final int DIR_CONTAINS_OPENED_PANELS = -1;
    static final int DIR_CONTAINS_NON_PANEL_FILES = -2;
    /**
     * Never returned by checkDir; it only tags the case where the panel being deleted is open.
     */
    static final int DIR_CONTAINS_OPENED_ONE_PANEL = -100; // only for util method deletePanels

    public SOpenPanelDialog() {
        bundle = ResourceBundle.getBundle("dorlavik.frame.Res");
        try {
            jbInit();
            jTree1.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            // Enter on the tree behaves like the OK button.
                            onSelectPanel();
                            break;
                    }
                }
            });
            jTree1.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 1)
                        onSelectPanel();
                }
            });

            jTree1.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        onTreeSelectionChanged();
                    }
                }
            );
            jTextFieldPanelName.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    public void changedUpdate(DocumentEvent e) {
                        // Typing a name enables OK even when the selected node is not a panel,
                        // since onSelectPanel then joins the name to the selected directory.
                        jButtonOk.setEnabled(jTextFieldPanelName.getText().length() > 0);
                    }
                }
            );
            // Escape pressed in any child component cancels the dialog.
            ASwingUtilities.addKeyListenerRecursive(this, new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_ESCAPE:
                            jButtonCancel_actionPerformed(null);
                            break;                        
                    }
                }
            });
            // Builds the initial tree and syncs treeIsObsoleteLocal, so the first show does not
            // reload it again.
            loadTreeRoot();
            pack();
        }
        catch (Exception e) {
            // A failure during construction is only printed; the dialog may then be partly built.
            e.printStackTrace();
        }
    }

//Component initialization
    private void jbInit() throws Exception {
        box2 = Box.createVerticalBox();
        jSplitPane1.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
        getContentPane().setLayout(borderLayout1);
        jSplitPane1.setDividerLocation(256);
        jEditorPane1.setPreferredSize(new Dimension(512, 384));
        jEditorPane1.setEditable(false);
        jEditorPane1.setContentType("text/html");
        jPanel1.setLayout(borderLayout2);
        jPanel1.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        jButtonCancel.setText(bundleGet("Cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jComboBoxDirectory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jComboBoxDirectory_actionPerformed(e);
            }
        });
        jPanel5.setLayout(borderLayout4);
        jPanel5.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
        jButtonOk.setText(bundleGet("Ok"));
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOk_actionPerformed(e);
            }
        });
        jPanel4.setLayout(borderLayout3);
        jPanel4.setBorder(BorderFactory.createEmptyBorder(2, 0, 4, 0));
        jLabel2.setText(bundleGet("Directory_"));
        jLabel1.setText(bundleGet("Table_name_"));
        jPanel2.setLayout(gridLayout1);
        jTree1.setRootVisible(false);
        jTree1.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
                jTree1_treeWillExpand(e);
            }

            public void treeWillCollapse(TreeExpansionEvent e) {}
        });
        setModal(true);
        jPanel3.setLayout(gridLayout2);
        jButtonDelete.setEnabled(false);
        jButtonDelete.setText(bundleGet("Delete_table"));
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonDelete_actionPerformed(e);
            }
        });
        jButtonMkDir.setText(bundleGet("New_directory"));
        jButtonMkDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonMkDir_actionPerformed(e);
            }
        });
        jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
        jSplitPane1.add(jScrollPane2, JSplitPane.RIGHT);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel2.add(jButtonOk, null);
        jPanel2.add(jButtonCancel, null);
        jPanel1.add(box2, BorderLayout.NORTH);
        jPanel1.add(jPanel2, BorderLayout.EAST);
        jPanel5.add(jLabel2, BorderLayout.WEST);
        jPanel5.add(jComboBoxDirectory, BorderLayout.CENTER);
        box2.add(jPanel5, null);
        box2.add(jPanel4, null);
        jPanel4.add(jLabel1, BorderLayout.WEST);
        jPanel4.add(jTextFieldPanelName, BorderLayout.CENTER);
        jPanel1.add(jPanel3, BorderLayout.WEST);
        jPanel3.add(jButtonMkDir, null);
        jPanel3.add(jButtonDelete, null);
        jScrollPane2.getViewport().add(jEditorPane1, null);
        jScrollPane1.getViewport().add(jTree1, null);
        getContentPane().add(jSplitPane1, BorderLayout.CENTER);
    }

    void jComboBoxDirectory_actionPerformed(ActionEvent e) {

    }

    void jButtonMkDir_actionPerformed(ActionEvent e) {
        // Uses the file chooser's localized default folder names so the suggested name matches the
        // platform look and feel.
        String newFolderString = UIManager.getString("FileChooser.other.newFolder");
        String newFolderNextString = UIManager.getString("FileChooser.other.newFolder.subsequent");
        File parent = getDirectory();
        if (parent == null)
            return;
        File newFolder = null;
        {
            // find a default folder name that does not exist yet
            newFolder = new File(parent, newFolderString);
            int i = 1;
            // Tries the plain name, then the numbered pattern with 1 to 99; if all of them exist,
            // the last tried name is still offered.
            for (;newFolder.exists() && i < 100; i++)
                newFolder = new File(parent, MessageFormat.format(newFolderNextString, new Object[]
                    {new Integer(i)}));
        }
        Object answer = AJOptionPane.showInputDialog(this,
            bundleGet("New_directory_name"),
            bundleGet("New_directory_name_title"),
            JOptionPane.QUESTION_MESSAGE, null, null, newFolder.getName());
        String in = answer == null ? null : String.valueOf(answer);
        if (in == null || in.length() == 0)
            return;
        newFolder = new File(parent, in);
        // The name the user entered replaces the suggestion, and mkdirs also creates any missing
        // intermediate directories.
        newFolder.mkdirs();
        {
            TreePath path = jTree1.getLeadSelectionPath();
            if (path == null) {
                return;
            }

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (node == null) {
                return;
            }
            Folder folder = (Folder)node.getUserObject();

            // A panel node is a leaf, so the refresh has to happen on its parent folder.
            if (folder instanceof Panel) {
                path = path.getParentPath();
            }

            // re-expanding reloads the children of the directory
            jTree1.collapsePath(path);
            jTree1.expandPath(path);
        }
    }

    void jButtonDelete_actionPerformed(ActionEvent e) {
        // After a successful deletion the whole tree is rebuilt from the roots, which also
        // collapses it back to the default directory.
        if (deletePanels(currentDir, this, bundle))
            loadTreeRoot();
    }

    void jButtonOk_actionPerformed(ActionEvent e) {
        onSelectPanel();
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        result = null;
        hide();
    }


    /**
     * Clears and reloads a node's children on every expansion, so disk changes show up when a
     * folder is reopened. Hidden files are skipped by getFiles, and non-traversable entries and
     * shell links are also skipped.
     */
    void jTree1_treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
        DefaultMutableTreeNode node = null;
        try {
            TreePath path = e.getPath();
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
            node.removeAllChildren();
            Folder folder = (Folder)node.getUserObject();

            File[] dirs = fileSystemView.getFiles(folder.name, true);
            int panelCount = 0;
            for (int i = 0; i  < dirs.length; i++) {
                File dir = dirs[i];
                if (!fileSystemView.isTraversable(dir)) {
                    continue;
                }
                if (dir instanceof ShellFolder && ((ShellFolder)dir).isLink()) {
                    continue;
                }
                boolean isPanel = isPanel(dir);
                DefaultMutableTreeNode nodeNew;
                nodeNew = new DefaultMutableTreeNode(isPanel ? new Panel(dir) :
                    new Folder(dir));
                // panels go after all ordinary folders
                if (isPanel) {
                    panelCount++;
                    nodeNew.setAllowsChildren(false);
                    node.insert(nodeNew, node.getChildCount());
                } else {
                    int row = node.getChildCount() - panelCount;
                    node.insert(nodeNew, row);

                    if (isRootExpand) {
                        if (dir.equals(defaultDirectory))
                            defaultRow += row + 1;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any error, including a bad cast or an I/O problem, vetoes the expansion, so the node
            // stays collapsed, with its children already removed.
            throw new ExpandVetoException(e, ex.toString());
        }
        if (node != null) {
          // Children were changed directly on the nodes, so the model must notify the tree.
          treeModel.nodeStructureChanged(node);
        }
    }


    /**
     * Walks a directory tree and returns the number of panels in it, or a negative code. Stops at
     * the first panel that is open in Application.panels, keyed by absolute path (-1), or at the
     * first regular file or unreadable listing (-2). The returned code depends on listing order. A
     * directory holding two closed panels and an empty subfolder returns 2, and a tree of empty
     * folders returns 0.
     */
    static int checkDir(File dir) {
        // A panel is counted as one and is not searched further, so files inside it do not produce
        // -2.
        if (isPanel(dir)) {
            if (Application.panels.containsKey(dir.getAbsolutePath())) {
                return DIR_CONTAINS_OPENED_PANELS;
            } else {
                return 1;
            }
        }
        File[] list = dir.listFiles();
        if (list == null)
            return DIR_CONTAINS_NON_PANEL_FILES;
        int count = 0;

        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                int check = checkDir(list[i]);
                if (check < 0)
                    return check;
                count += check;
            } else if (list[i].isFile()) {
                return DIR_CONTAINS_NON_PANEL_FILES;
            }
        }
        return count;   
    }

    /**
     * Returns true only after the directory was deleted. An open panel is closed after
     * confirmation, unless it is the last open one. Directories containing open panels or other
     * files are refused with a warning, a positive count is confirmed with %i replaced by the
     * count, and a result of 0 deletes without asking.
     */
    public static boolean deletePanels(final File dir, Component parentComponent, ResourceBundle bundle) {
        if (dir == null)
            return false;
        String key = null;
        SPanel sPanel = null;
        int check = 0;
        if (isPanel(dir)) {
            sPanel = (SPanel)Application.panels.get(dir.getAbsolutePath());
            if (sPanel != null) {
                check = DIR_CONTAINS_OPENED_ONE_PANEL;
            } else {
                key = "Confirm_delete_one_panel";
                check = 1;
            }
        } else {
            check = checkDir(dir);
            if (check == DIR_CONTAINS_OPENED_PANELS) {
                key = "Warning_some_panels_are_opened";
            } else if (check == DIR_CONTAINS_NON_PANEL_FILES) {
                key = "Warning_dir_contains_non_panel_files";
            } else if (check > 0) {
                key = "Confirm_delete_several_panels";
            }
        }


        if (check == DIR_CONTAINS_OPENED_ONE_PANEL) {
            // Closing the only open panel is refused.
            if (Application.panels.size() <= 1) {
                AJOptionPane.showMessageDialog(parentComponent,
                    ATools.bundleGet(bundle, "Warning_last_panel_is_opened"),
                    ATools.bundleGet(bundle, "Warning_last_panel_is_opened_title"),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (AJOptionPane.showConfirmDialog(parentComponent,
                ATools.bundleGet(bundle, "Confirm_panel_is_opened"),
                ATools.bundleGet(bundle, "Confirm_panel_is_opened_title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                // Set before closing so that hiding this panel does not exit the application as
                // closing the last panel might.
                sPanel.exitOnCloseLast = false;
                sPanel.prepareForClosing(true);
                sPanel.hide();
            } else {
                return false;
            }
        } else if (check < 0) {
            AJOptionPane.showMessageDialog(parentComponent,
                ATools.bundleGet(bundle, key),
                ATools.bundleGet(bundle, key + "_title"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (check > 0) {
            if (AJOptionPane.showConfirmDialog(parentComponent,
                AStrings.replace(ATools.bundleGet(bundle, key),
                "%i", check + ""),
                ATools.bundleGet(bundle, key + "_title"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                {
                return false;
            }
        }
        // Reached after confirmation, or directly when check is 0 because no branch above applies.
        AFiles.deleteRecursive(dir);
        Application.panelHist.remove(dir);
        return true;
    }

    /**
     * A panel is a directory that passes AFiles.isUsualFileOrSubdir and contains a .cells.xml
     * file.
     */
    public static boolean isPanel(File pathname) {
        if (!AFiles.isUsualFileOrSubdir(pathname))
            return false;
        if (!pathname.isDirectory())
            return false;
        return new File(pathname, ".cells.xml").exists();
    }
}
