/*
 * Builds a template picker: a tree on the left lists the template directories found under the
 * templates directory, and an HTML pane on the right shows the selected folder's preview page, or
 * a generated table of its subfolders and templates when it has no preview page. Selecting a tree
 * node loads its preview. Clicking a link in the pane resolves the link against the last shown
 * page, and if the target is a folder's preview index, the matching tree node is selected instead.
 * Create (the button, a double-click or Enter) copies the selected template into a new, uniquely
 * named directory through createZennovio and then notifies the button listeners, which read the
 * copy from getTemplate(). A non-hidden directory holding a .cells.xml file counts as a template;
 * any other non-hidden directory is a folder.
 */
package com.zennovio.model.dialogs;

import tornetro.ASystem;

import com.zennovio.ZennovioResources;
import com.zennovio.util.ZennovioUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tools.Shell;

public class NewZennovioPanel extends JPanel {
    /**
     * Action commands sent to button listeners, so a listener can compare getActionCommand() with
     * these to tell Create from Cancel.
     */
    public static final String BUTTON_ACTION_CREATE = "create";
    public static final String BUTTON_ACTION_CANCEL = "cancel";

    /**
     * Shared panel that getInstance builds on first use; the public constructor can still make
     * separate panels.
     */
    private static NewZennovioPanel instance;

    /**
     * Synchronized so that concurrent first calls build only one shared panel.
     */
    static synchronized NewZennovioPanel getInstance() {
        if (instance != null)
            return instance;
        return instance = new NewZennovioPanel();
    }

    /**
     * Directory made by the last Create. It is reset to null at the start of each Create and stays
     * null when the copy fails.
     */
    private File template;
    private Rectangle ownerBounds;
    /**
     * Page most recently shown by goToPage(File, File); relative links are resolved against it.
     */
    private File lastPage;
    /**
     * Pages shown before lastPage, oldest first; hist_add pushes the previous page onto the end.
     */
    private List histList = new LinkedList();
    /**
     * Number of entries hist_add drops from the end of histList before pushing; nothing in this
     * class assigns it.
     */
    private int histBack;

    File getTemplate() {
        return template;
    }

    JButton getDefaultButton() {
		return jButtonCreate;
	}

    Rectangle getOwnerBounds() {
        return ownerBounds;
    }

    void setOwnerBounds(Rectangle ownerBounds) {
        this.ownerBounds = ownerBounds;
    }

    /**
     * The components must exist before init fills the tree and attaches the selection listener.
     */
    public NewZennovioPanel() {
        initComponents();
        init();
    }

    private void init() {
        File templates = getTemplatesDir();
        try {
            // Made canonical because selectOnTree compares canonical files with equals against
            // this root Folder's file.
            templates = templates.getCanonicalFile();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        // The hidden root holds one templates node. With the root not shown, that node is row 0,
        // which expandRow, selectOnTree and setSelectionRow rely on.
        DefaultMutableTreeNode hiddenRoot = new DefaultMutableTreeNode("0");
        DefaultMutableTreeNode templatesNode = 
            new DefaultMutableTreeNode(new Folder(templates, "templates"));
        loadTemplatesNode(templatesNode, templates);
        hiddenRoot.add(templatesNode);
        jTree1.setRootVisible(false);
        // With asksAllowsChildren set to true, template nodes (built with allowsChildren false)
        // draw as leaves, and folder nodes draw as expandable.
        jTree1.setModel(new DefaultTreeModel(hiddenRoot, true));
        jTree1.expandRow(0);
        jTree1.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                onTreeSelectionChanged();
            }
        });
        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Runs after the listener is attached, so this first selection fires
        // onTreeSelectionChanged, which loads the templates preview and sets the Create button.
        jTree1.setSelectionRow(0);
    }

    private void onTreeSelectionChanged() {
        // Template extends Folder, so both kinds of node show their .preview/index.html page or a
        // generated listing, but only a Template enables Create.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        Object userObject = node == null ? null : node.getUserObject();
        if (userObject instanceof Folder) {
            Folder folder = (Folder)userObject;
            goToPage(new File(folder.name, ".preview/index.html"), folder.name);
        }
        jButtonCreate.setEnabled(userObject instanceof Template);
    }
    
    /**
     * Drops histBack entries from the end, then pushes the previous page and makes this page
     * current. The first call only sets lastPage, because there is no previous page yet.
     */
    private void hist_add(File page) {
        for (int i = 0; i < histBack && histList.size() > 0; i++)
          histList.remove(histList.size() - 1);
        if (lastPage != null)
          histList.add(lastPage);
        lastPage = page;
    }

    /**
     * Shows the preview page if it exists; otherwise, when a folder is given, it renders that
     * folder's listing. If neither applies, setPage is tried anyway and any failure becomes the
     * pane text. The page is recorded even when it was missing, so later relative links still
     * resolve against its location.
     */
    private void goToPage(File page, File folder) {
        // Runs first so that setPage treats the next URL as a new page even when it matches the
        // page already shown.
        clearDocBaseUrl();
        if (!page.exists() && folder != null) {
            jEditorPane1.setContentType("text/html");
            jEditorPane1.setText(getFolderHtml(folder));
            jEditorPane1.setCaretPosition(0);
        } else
            try {
                jEditorPane1.setPage(page.toURL());
            } catch (IOException ex) {
                jEditorPane1.setText(ex.toString());
            }
        hist_add(page);
    }

    /**
     * Handles a link href from the pane. An absolute URI (one with a scheme) goes to Shell.open. A
     * relative one is resolved against lastPage. If the target maps to a tree node, selecting that
     * node loads it through the selection listener. Otherwise the page is shown here directly and
     * Create is disabled, since the tree selection no longer matches the page.
     */
    private void goToPage(String ref) {
        if (ref == null)
            throw new NullPointerException();
        try {
            URI baseUri = lastPage.toURI();
            if (URI.create(ref).isAbsolute()) {
                Shell.open(ref);
                return;
            }
            // Example: lastPage /t/templates/.preview/index.html with href
            // ../Basic/.preview/index.html resolves to /t/templates/Basic/.preview/index.html.
            File page = new File(baseUri.resolve(ref));
            File folder = getPageFolder(page);
            if (folder == null || !selectOnTree(folder)) {
                goToPage(page, folder);
                jButtonCreate.setEnabled(false);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the canonical owning folder only for a path ending in .preview/index.html; for
     * example, /t/templates/Basic/.preview/index.html gives /t/templates/Basic. Any other page
     * gives null.
     */
    private File getPageFolder(File page) throws IOException {
        if (!"index.html".equals(page.getName()))
            return null;
        File parent = page.getParentFile().getCanonicalFile();
        if (parent == null)
            return null;
        if (!".preview".equals(parent.getName()))
            return null;
        return parent.getParentFile().getCanonicalFile();
    }

    /**
     * Walks up from the canonical folder, collecting each ancestor, until it reaches the root file
     * of row 0, then walks back down, matching child nodes by file. It returns false when the
     * folder lies outside the root, or when a level has no matching node (such as a folder without
     * templates, which loadTemplatesNode never adds), so that the caller shows the page itself.
     */
    private boolean selectOnTree(File folder) {
        try {
            folder = folder.getCanonicalFile();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        // Files from the folder up to just below the root, nearest first; they are read backwards
        // to descend from the root.
        ArrayList files = new ArrayList();
        DefaultMutableTreeNode hiddenRoot = 
            (DefaultMutableTreeNode)jTree1.getModel().getRoot();
        DefaultMutableTreeNode currentNode = 
            (DefaultMutableTreeNode)jTree1.getPathForRow(0).getLastPathComponent();
        Folder rootFolder = ((Folder)currentNode.getUserObject());
        for (File i = folder; i != null; i = i.getParentFile()) {
            if (i.equals(rootFolder.name)) {
                ArrayList path = new ArrayList();
                path.add(hiddenRoot);
                path.add(currentNode);
                for (int k = files.size() - 1; k >= 0; k--) {
                    File file = (File)files.get(k);
                    int pathSize = path.size();
                    int childCount = jTree1.getModel().getChildCount(currentNode);
                    for (int c = 0; c < childCount; c++) {
                        DefaultMutableTreeNode child = 
                            (DefaultMutableTreeNode)jTree1.getModel().getChild(currentNode, c);
                        Folder childFolder = (Folder)child.getUserObject();
                        if (file.equals(childFolder.name)) {
                            path.add(child);
                            currentNode = child;
                            break;
                        }
                    }
                    // No child matched at this level, so the folder is not in the tree.
                    if (path.size() == pathSize)
                        return false;
                }
                // When folder equals the root, files is empty and the path is just the hidden root
                // and the templates node; Home depends on this.
                TreePath treePath = new TreePath(path.toArray());
                // A change of selection fires onTreeSelectionChanged, which loads the page;
                // reselecting the same path fires nothing.
                jTree1.setSelectionPath(treePath);
                jTree1.scrollPathToVisible(treePath);
                return true;
            } else
                try {
                    files.add(i.getCanonicalFile());
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
        }
        return false;
    }

    /**
     * Looks for .preview/.template.png or .preview/.folder.png in the folder, falls back to the
     * same icon in the templates directory, and gives an empty string when that is missing too.
     * Recursion stops because the fallback call passes the templates directory itself.
     */
    private static String getFolderImgTag(File folder, boolean asTemplate) {
        File result = 
            new File(folder, ".preview/" + (asTemplate ? ".template.png" : ".folder.png"));
        if (result.exists())
            return "<img border=\"0\" src=\"" + result.toURI().toASCIIString() + "\">";
        result = getTemplatesDir();
        if (result.equals(folder))
            return "";
        return getFolderImgTag(result, asTemplate);
    }

    private static StringBuffer getFolderTdTag(File folder, boolean asTemplate) {
        StringBuffer result = new StringBuffer();
        String name = folder.getName();
        URI href;
        try {
            // The relative href is resolved by goToPage(String) against the folder's preview page.
            // This URI constructor percent-encodes illegal characters, so a name like My Template
            // becomes ../My%20Template/.preview/index.html.
            href = new URI(null, null, "../" + name + "/.preview/index.html", null);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        String linkStart = "<a href=\"" + href + "\">";
        String linkEnd = "</a>";
        result.append("<td valign=\"top\" align=\"center\" width=\"48\">")
            .append(linkStart).append(getFolderImgTag(folder, asTemplate)).append(linkEnd)
            .append("</td><td valign=\"top\" align=\"left\" width=\"164\"><font size=-2><br></font>")
            .append("<font size=-1>")
            .append(linkStart).append(name).append(linkEnd)
            .append("</font></td>\n");
        return result;
    }

    /**
     * Builds the listing shown when a folder has no preview page: a heading only when the folder
     * is itself a template, then subfolders followed by templates, two cells per row. count
     * carries across both loops, so three subfolders and one template give two full rows.
     */
    private static String getFolderHtml(File folder) {
        StringBuffer result =
            new StringBuffer("<html><body>");
        if (new File(folder, ".cells.xml").exists())
            result.append("<h2>").append(folder.getName()).append("</h2>");
        result.append("<table cellpadding=\"2\" cellspacing=\"2\" border=\"0\">");
        int count = 0;
        File[] dirs = folder.listFiles(IsDir);
        if (dirs != null)
            for (int i = 0; i < dirs.length; i++) {
                if (count % 2 == 0) {
                    if (count > 0)
                        result.append("</tr>\n");
                    result.append("<tr>");
                }
                result.append(getFolderTdTag(dirs[i], false));
                count++;
            }
        File[] tmps = folder.listFiles(IsTemplate);
        if (tmps != null)
            for (int i = 0; i < tmps.length; i++) {
                if (count % 2 == 0) {
                    if (count > 0)
                        result.append("</tr>\n");
                    result.append("<tr>");
                }
                result.append(getFolderTdTag(tmps[i], true));
                count++;
            }
        result.append("</tr></table></body></html>");
        return result.toString();
    }

    private void clearDocBaseUrl() {
      try {
          // "stream" is the Document property that JEditorPane reads as the current page URL; the
          // exception is ignored because this fixed URL parses.
          jEditorPane1.getDocument().putProperty("stream", new URL("file://"));
      } catch (MalformedURLException ex) {
      }
    }

    /**
     * Cached on first call as the templates directory inside the parent of the library path; for
     * example, a library path /app/lib gives /app/templates. The result is not canonical, which is
     * why init canonicalizes it.
     */
    public static File getTemplatesDir() {
        synchronized (NewZennovioPanel.class) {
            return templatesDir == null ?
              (templatesDir = new File(
                  new File(ASystem.getLibraryPath()).getParentFile(), "templates")) :
                  templatesDir;
        }
    }


    /**
     * Copies a template directory to a new hidden directory under the tables subdirectory and
     * returns it, or returns null when copying fails. template is either a file: URI (as passed by
     * Create) or a name under the templates directory; null means the s7.default property, which
     * defaults to Empty.
     */
    public static File createZennovio(String template) {
        if (template == null)
            template = System.getProperty("s7.default", "Empty");
        File src = template.startsWith("file:") ?
            new File(URI.create(template)) :
                new File(getTemplatesDir(), template);
        template = src.getName();
        File result = null;
        // Tries "." plus the name, then adds " 1", " 2", and so on, until neither that hidden
        // directory nor a same-named entry without the dot in the main directory exists; for
        // example, with .Basic taken, the result is .Basic 1.
        for (int i = 0; result == null; i++) {
            String name = i == 0 ? template : template + " " + i;
            File newResult = new File(ZennovioResources.tablesSubdirectory(), "." + name);
            if (!newResult.exists() && !new File(ASystem.mainDirectory(), name).exists())
                result = newResult;
        }
        try {
            ZennovioUtilities.copyZennovio(src, result);
        } catch (IOException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Recursively adds folder nodes and template leaves under root and returns the number of
     * templates beneath dir. A folder node is added only when its subtree holds at least one
     * template, so empty branches never appear. Subfolders are added before templates, each group
     * in listFiles order.
     */
    int loadTemplatesNode(DefaultMutableTreeNode root, File dir) {
        int result = 0;
        if (dir == null)
            return result;
        File[] dirs = dir.listFiles(IsDir);
        if (dirs == null)
            return result;
        for (int i = 0; i < dirs.length; i++) {
            DefaultMutableTreeNode node =
                new DefaultMutableTreeNode(new Folder(dirs[i]), true);
            int childCount = loadTemplatesNode(node, dirs[i]);
            if (childCount > 0)
                root.add(node);
            result += childCount;
        }
        dirs = dir.listFiles(IsTemplate);
        for (int i = 0; i < dirs.length; i++) {
            DefaultMutableTreeNode node =
                new DefaultMutableTreeNode(new Template(dirs[i]), false);
            root.add(node);
            result++;
        }
        return result;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jButtonCreate = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonHome = new javax.swing.JButton();
        setLayout(new java.awt.BorderLayout());
        // 2 is FlowLayout.RIGHT, which keeps the button pair at the right edge.
        jPanel1.setLayout(new java.awt.FlowLayout(2));
        // One row with any number of columns gives both buttons equal width.
        jPanel2.setLayout(new java.awt.GridLayout(1, 0));
        jButtonCreate.setMnemonic('R');
        jButtonCreate.setText("Create");
        jButtonCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonCreate);
        jButtonCancel.setMnemonic('C');
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonCancel);
        jPanel1.add(jPanel2);
        add(jPanel1, java.awt.BorderLayout.SOUTH);
        jTree1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTree1KeyPressed(evt);
            }
        });
        jTree1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTree1MouseClicked(evt);
            }
        });
        jTree1.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
            public void treeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
            }
            public void treeExpanded(javax.swing.event.TreeExpansionEvent evt) {
                jTree1TreeExpanded(evt);
            }
        });
        jScrollPane1.setViewportView(jTree1);
        jSplitPane1.setLeftComponent(jScrollPane1);
        jPanel3.setLayout(new java.awt.BorderLayout());
        jScrollPane2.setPreferredSize(new java.awt.Dimension(480, 440));
        jEditorPane1.setEditable(false);
        jEditorPane1.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                jEditorPane1HyperlinkUpdate(evt);
            }
        });
        jEditorPane1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jEditorPane1KeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(jEditorPane1);
        jPanel3.add(jScrollPane2, java.awt.BorderLayout.CENTER);
        // Loads res/home.aqli next to Res.
        jButtonHome.setIcon(Res.getIcon("home"));
        jButtonHome.setText("Home");
        jButtonHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHomeActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonHome);
        jPanel3.add(jToolBar1, java.awt.BorderLayout.NORTH);
        jSplitPane1.setRightComponent(jPanel3);
        add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

    private void jButtonHomeActionPerformed(ActionEvent evt) {
        // Clearing first makes reselecting the templates node a real change, so the listener
        // reloads its page even when it was already selected.
        jTree1.clearSelection();
        selectOnTree(getTemplatesDir());
    }

    private void jTree1MouseClicked(MouseEvent evt) {
        // double-click creates from the selected template
        if (evt.getClickCount() > 1)
            jButtonCreateActionPerformed(null);
    }

    private void jTree1KeyPressed(KeyEvent evt) {
        // Enter is consumed, then Create runs; Create does nothing unless a template leaf is
        // selected.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER :
                evt.consume();
                jButtonCreateActionPerformed(null);
                break;
        }
    }

    private void jEditorPane1KeyPressed(KeyEvent evt) {
        // Enter in the preview pane also creates from the tree's current selection.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER :
                evt.consume();
                jButtonCreateActionPerformed(null);
                break;
        }
    }

    private void jTree1TreeExpanded(TreeExpansionEvent evt) {//GEN-FIRST:event_jTree1TreeExpanded

    }//GEN-LAST:event_jTree1TreeExpanded

    private void jEditorPane1HyperlinkUpdate(HyperlinkEvent evt) {//GEN-FIRST:event_jEditorPane1HyperlinkUpdate
        // Only clicks navigate. getDescription gives the raw href, which goToPage(String) resolves
        // itself, because generated listings have no document base.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            goToPage(evt.getDescription());
        }
    }//GEN-LAST:event_jEditorPane1HyperlinkUpdate

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Only notifies listeners; closing the panel is up to them.
        fireButtonListenerActionPerformed(
            new ActionEvent(this, 0, BUTTON_ACTION_CANCEL));
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonCreateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCreateActionPerformed
        template = null;
        DefaultMutableTreeNode node = 
            (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        // Returns without notifying when no template leaf is selected; the earlier reset still
        // leaves getTemplate() null.
        if (node == null || !node.isLeaf())
            return;
        Object userObject = node.getUserObject();
        if (!(userObject instanceof Template))
            return;
        Template template = ((Template)userObject);
        // Passing a URI string makes createZennovio use the "file:" branch.
        this.template = createZennovio(template.name.toURI().toString());
        // Fired even when createZennovio returned null, so listeners should check getTemplate().
        fireButtonListenerActionPerformed(
            new ActionEvent(this, 0, BUTTON_ACTION_CREATE));
    }//GEN-LAST:event_jButtonCreateActionPerformed

    /**
     * Creates the listener list on first use; the ActionListener class used as the entry key is
     * looked up once and cached.
     */
    public synchronized void addButtonListener(ActionListener listener) {
        if (listenerList == null)
            listenerList = new javax.swing.event.EventListenerList();
        listenerList.add(
            actionListenerClass == null ? (actionListenerClass =
                classForName("java.awt.event.ActionListener")) :
                    actionListenerClass, listener);
    }

    public synchronized void removeButtonListener(ActionListener listener) {
        listenerList.remove(
            actionListenerClass == null ? (actionListenerClass =
                classForName("java.awt.event.ActionListener")) :
                    actionListenerClass, listener);
    }

    /**
     * EventListenerList stores alternating class and listener entries, so stepping by 2 from the
     * end visits the newest listener first. With two listeners, the array has four entries, and
     * indices 2 and then 0 are checked.
     */
    private void fireButtonListenerActionPerformed(ActionEvent event) {
        if (listenerList == null)
            return;
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == 
                    (actionListenerClass == null ? (actionListenerClass = 
                        classForName("java.awt.event.ActionListener")) :
                            actionListenerClass))
                ((ActionListener)listeners[i + 1]).actionPerformed(event);
    }

    /**
     * Holds the same data as Folder; the type alone marks a node as a template that Create
     * accepts.
     */
    static class Template extends Folder {
        Template(File name) {
            super(name);
        }
    }

    /**
     * Tree user object. name is the directory; string, when given, replaces the directory name as
     * the label, as for the templates root.
     */
    static class Folder {
        final String string;
        final File name;

        Folder(File name) {
            this.name = name;
            this.string = null;
        }

        Folder(File name, String string) {
            this.name = name;
            this.string = string;
        }

        public String toString() {
            return string == null ? name.getName() : string;
        }

    }

    /**
     * Accepts directories whose names don't start with "." and that lack .cells.xml. IsTemplate
     * accepts those that have it, so the two filters split every such directory.
     */
    static FileFilter IsDir = new FileFilter() {
        public boolean accept(File pathname) {
            if (!pathname.isDirectory())
                return false;
            if (pathname.getName().startsWith("."))
                return false;
            return !new File(pathname, ".cells.xml").exists();
        }
    };

    static FileFilter IsTemplate = new FileFilter() {
        public boolean accept(File pathname) {
            if (!pathname.isDirectory())
                return false;
            if (pathname.getName().startsWith("."))
                return false;
            return new File(pathname, ".cells.xml").exists();
        }
    };

    /**
     * Cache filled by getTemplatesDir under the class lock.
     */
    private static File templatesDir;

    private JEditorPane jEditorPane1;
    private JButton jButtonCancel;
    private JScrollPane jScrollPane1;
    private JPanel jPanel3;
    private JSplitPane jSplitPane1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    private JButton jButtonCreate;
    private JToolBar jToolBar1;
    private JPanel jPanel1;
    private JButton jButtonHome;
    private JTree jTree1;
    private EventListenerList listenerList = null;
    static Class actionListenerClass;

    /**
     * Turns a missing class into NoClassDefFoundError so that callers need no checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
