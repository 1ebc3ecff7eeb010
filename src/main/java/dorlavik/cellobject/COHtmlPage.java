/*
 * Browses the files under an HtmlPage's directory without editing them. setCellObjectValue builds
 * a tree of that directory, recursing into subfolders. Selecting a node shows an HTML panel below
 * it with the entry's kind, its size for files, its path relative to the page directory and, for
 * image files, a preview. The value is handed back unchanged, and a non-HtmlPage value clears it
 * without touching the tree.
 */
package dorlavik.cellobject;

import tornetro.lib.AStrings;
import tornetro.lib.HtmlPage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Cell editor for HTML pages.
 */
public class COHtmlPage extends javax.swing.JComponent implements CellObject
{
    CellObjectOwner owner;
    Object value;

    public void setCellObjectOwner(CellObjectOwner owner2)
    {
        this.owner = owner2;
    }

    public void setCellObjectValue(Object value)
    {
        if (value instanceof HtmlPage) {
            this.value = value;
            refreshTree();
        } else
            this.value = null;
    }

    public Object getCellObjectValue()
    {
        return value;
    }

    /**
     * Restart the content from the current value.
     */
    private void refreshTree()
    {
        // After the new model is set, the tree's preferred height covers all its rows. The divider
        // is placed 15 pixels below that so the tree shows in full above the detail pane, and old
        // details are cleared.
        jTree1.setModel(getFilesTreeModel((HtmlPage)value));
        jSplitPane1.setDividerLocation(jTree1.getPreferredSize().height+15);
        jEditorPane1.setText("");
    }

    private TreeModel getFilesTreeModel(HtmlPage htmlPage) {
        // The root carries a String label, not a TreeFile; the selection handler tells the root
        // apart by that.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Html Page files");
        TreeFile.addFolder(root, htmlPage.getDirectory());
        return new DefaultTreeModel(root);
    }

    static class TreeFile
    {
        final File file;

        TreeFile(File file) {
            this.file = file;
        }

        public String toString() {
            return file.getName();
        }

        /**
         * Depth-first: each entry is added as a child before its own subfolder is walked, in the
         * order listFiles returns them.
         */
        static void addFolder(DefaultMutableTreeNode root, File file) {
            File[] files = file.listFiles();
            // unreadable or missing directory
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++) {
                DefaultMutableTreeNode node
                    = new DefaultMutableTreeNode(new TreeFile(files[i]));
                root.add(node);
                if (files[i].isDirectory())
                    addFolder(node, files[i]);
            }
        }

        /**
         * Builds a '/'-joined path by walking up from file to root and prepending each escaped
         * name. For example, root /p and file /p/img/a.png give "a.png" and then "img/a.png". A
         * file equal to root gives an empty result. A path outside root, by string prefix, yields
         * a red ERROR marker.
         */
        static StringBuffer getRelFileName(File root, File file) {
            if (!file.getAbsolutePath().startsWith(root.getAbsolutePath()))
                return new StringBuffer("<font color=red>ERROR</font>");
            StringBuffer result = new StringBuffer();
            while (!root.equals(file)) {
                if (result.length() > 0)
                    result.insert(0, '/');
                result.insert(0, AStrings.ctrlsToXml(file.getName()));
                file = file.getParentFile();
            }
            return result;
        }

        /**
         * Case-insensitive match on the whole name. "Logo.PNG" matches, while "a.png.bak" does
         * not, since the extension must end the name.
         */
        static Pattern isImagePattern = Pattern.compile(".*\\.(png|jpg|jpeg|gif)$",
                Pattern.CASE_INSENSITIVE);

        static boolean isImage(File file)
        {
            Matcher m = isImagePattern.matcher(file.getName());
            return m.matches();
        }
    }

    // Variables declaration - do not modify
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JEditorPane jEditorPane1;
    private JTree jTree1;
    // End of variables declaration

    public COHtmlPage() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();

        setLayout(new java.awt.BorderLayout());

        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(jTree1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jEditorPane1.setEditable(false);
        jEditorPane1.setContentType("text/html");
        jScrollPane2.setViewportView(jEditorPane1);

        jSplitPane1.setRightComponent(jScrollPane2);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_jTree1ValueChanged
        // A cleared selection has no lead path and leaves the detail pane as it is.
        if (evt.getNewLeadSelectionPath() == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getNewLeadSelectionPath().getLastPathComponent();
        if (node == null)
            return;
        StringBuffer html = new StringBuffer("<html>");
        if (node.getUserObject() instanceof String) {
            html.append("<B>HtmlPage files</B>");
        } else {
            File root = ((HtmlPage)value).getDirectory();
            File file = ((TreeFile)node.getUserObject()).file;
            if (file.isDirectory())
                html.append("<B>Directory</B><br>").append(TreeFile.getRelFileName(root, file));
            else {
                html.append("<B>File</B>")
                    .append(' ')
                    .append(file.length())
                    .append(" bytes")
                    .append("<br>")
                    .append(TreeFile.getRelFileName(root, file));
                if (TreeFile.isImage(file)) {
                    try {
                        // The preview embeds the file's URL. If building the URL fails, the image
                        // tag is skipped and the text details still show.
                        html.append("<br><hr><img src=\"")
                            .append(file.toURL().toString())
                            .append("\">");
                    } catch (Exception ex) {
                    }
                }
            }
        }
        jEditorPane1.setText(html.toString());
        // Scrolls the detail pane back to its top for each new selection.
        jEditorPane1.setCaretPosition(0);
    }//GEN-LAST:event_jTree1ValueChanged
}
