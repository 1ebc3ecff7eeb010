/*
 * Builds a help browser panel with a toolbar, a contents tree on the left and a read-only HTML
 * pane on the right of a split pane. At construction the tree is built from the classpath resource
 * /help/contents.xml, with each XML element becoming a tree node whose text and file attributes
 * give its label and page, and the root's page is shown first. Pages reached by selecting a tree
 * node or activating a non-web link are pushed onto a bounded history array. The back and forward
 * buttons, and Backspace or Shift+Backspace in the pane, walk through that history. The hide/show
 * button removes or restores the tree and shifts and resizes the owning window by the divider
 * width.
 */
package com.dorlavik.component;

import tornetro.lib.AQuickLoadableImage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tools.Shell;

public class CHelpPanel extends JPanel {
    /**
     * Capacity of the history array; once it is full, the oldest entry is dropped by shifting
     * every entry down one slot.
     */
    private static final int maxHistories = 16;
    /**
     * Navigation history of this panel as URL strings: entries 0..curMaxHistories are valid and
     * historyIndex marks the page being shown.
     */
    private final String[] histories = new String[maxHistories];
    /**
     * -1 means no page has been pushed yet; back works while this is above 0 and forward works
     * while it is below curMaxHistories.
     */
    private int historyIndex = -1;
    /**
     * Index of the newest valid history entry; every push sets it equal to historyIndex, which
     * discards any forward entries.
     */
    private int curMaxHistories = -1;

    /**
     * Width of the left pane saved when it is hidden; it is reused to widen the window and place
     * the divider when the pane is shown again.
     */
    private int dividerLocation;

    /**
     * Toolbar icons shared by all instances and loaded once when the class initializes.
     */
    private static final Icon hideIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CHelpPanel.class, "CHelpPanel_Hide.aqli"));
    private static final Icon showIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CHelpPanel.class, "CHelpPanel_Show.aqli"));
    private static final Icon backIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CHelpPanel.class, "CHelpPanel_Back.aqli"));
    private static final Icon forwardIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CHelpPanel.class, "CHelpPanel_Forward.aqli"));

    public CHelpPanel() {
        initComponents();

        // The hide icon is set because the contents pane starts out shown.
        jButtonHideShow.setIcon(hideIcon);
        jButtonForward.setIcon(forwardIcon);
        jButtonBack.setIcon(backIcon);

        // Must run after initComponents because it sets the model on jTree and may load the first
        // page into jEditorPane.
        loadHelpTree();

        jEditorPane.grabFocus();
    }

    /**
     * Depth-first copy of the XML element tree: every child element, in document order, becomes a
     * child tree node wrapping a HelpNode. Text, comment and other non-element children are
     * skipped.
     */
    private void scanXMLTree(Element e, DefaultMutableTreeNode treeNode) {
        final NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element newE = (Element) node;
                final DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new HelpNode(newE));
                treeNode.add(newTreeNode);
                scanXMLTree(newE, newTreeNode);
            }
        }
    }

    /**
     * If parsing or building the tree fails, the model is cleared and the method returns before
     * the renderer and selection listener are installed. A failure that only affects loading the
     * root page is printed and ignored.
     */
    private void loadHelpTree() {
        try {
            try {
                final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                final DocumentBuilder db = dbf.newDocumentBuilder();
                // getResource returns null when the file is absent, so openStream then throws a
                // NullPointerException that the inner catch handles like a parse error.
                URL url = CHelpPanel.class.getResource("/help/contents.xml");

                final Document xml = db.parse(url.openStream());
                final Element xmlRoot = xml.getDocumentElement();

                final DefaultMutableTreeNode root = new DefaultMutableTreeNode(new HelpNode(xmlRoot));
                scanXMLTree(xmlRoot, root);

                final DefaultTreeModel tree = new DefaultTreeModel(root);
                jTree.setModel(tree);

                try {
                    url = ((HelpNode)root.getUserObject()).getURL();
                    if (url != null) {
                        jEditorPane.setPage(url);
                        // Seeds the history with the root page so that back can later return to
                        // it; the back button stays disabled until a second page is pushed.
                        historyIndex = 0;
                        histories[historyIndex] = url.toString();
                        curMaxHistories = historyIndex;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                jTree.setModel(null);
                return;
            }

            final DefaultTreeCellRenderer treeCellRenderer
                    = new DefaultTreeCellRenderer();
            treeCellRenderer.setClosedIcon(AQuickLoadableImage.getImageIconAndPrintException(
                CHelpPanel.class, "CHelpPanel_Book.aqli"));
            treeCellRenderer.setOpenIcon(AQuickLoadableImage.getImageIconAndPrintException(
                CHelpPanel.class, "CHelpPanel_Openbook.aqli"));
            treeCellRenderer.setLeafIcon(AQuickLoadableImage.getImageIconAndPrintException(
                CHelpPanel.class, "CHelpPanel_Doc.aqli"));
            jTree.setCellRenderer(treeCellRenderer);
            // Only the root's children appear as top-level entries; the root's own page was
            // already loaded above.
            jTree.setRootVisible(false);

            jTree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    final DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                            jTree.getLastSelectedPathComponent();
                    if (node == null)
                        return;

                    final Object userObject = node.getUserObject();
                    // The cast holds because loadHelpTree and scanXMLTree create only HelpNode
                    // user objects.
                    final HelpNode helpNode = (HelpNode)userObject;
                    try {
                        final URL url = helpNode.getURL();
                        // Nodes without a file attribute, or whose resource is missing, only
                        // expand or collapse, and the page stays unchanged.
                        if (url == null)
                            return;
                        jEditorPane.setPage(url);
                        // Selecting the page that is already current pushes no duplicate history
                        // entry.
                        if (historyIndex > -1 && historyIndex < maxHistories
                                && url.toString().equals(histories[historyIndex]))
                            return;
                        // Push: advance the index. At capacity, for example when index 15 becomes
                        // 16, it is pulled back to 15 and entries 1..15 slide down to 0..14,
                        // dropping the oldest page before the new URL is written to slot 15.
                        historyIndex++;
                        if (historyIndex >= maxHistories) {
                            historyIndex = maxHistories-1;
                            for (int i = 0; i < historyIndex; i++)
                                histories[i] = histories[i+1];
                        }
                        histories[historyIndex] = url.toString();
                        // Truncates forward history: entries past the new current page can no
                        // longer be reached, so forward is disabled.
                        curMaxHistories = historyIndex;
                        jButtonBack.setEnabled(historyIndex > 0);
                        jButtonForward.setEnabled(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jToolBar1 = new JToolBar();
        jButtonHideShow = new JButton();
        jButtonBack = new JButton();
        jButtonForward = new JButton();
        jSplitPane = new JSplitPane();
        jTabbedPane = new JTabbedPane();
        jScrollPaneTree = new JScrollPane();
        jTree = new JTree();
        jScrollPaneEditor = new JScrollPane();
        jEditorPane = new JEditorPane();

        setLayout(new BorderLayout());

        jButtonHideShow.setToolTipText("Hide");
        jButtonHideShow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHideShowActionPerformed(evt);
            }
        });

        jToolBar1.add(jButtonHideShow);

        jButtonBack.setToolTipText("back");
        // Back and forward start disabled, and navigation enables them once history allows.
        jButtonBack.setEnabled(false);
        jButtonBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBackActionPerformed(evt);
            }
        });

        jToolBar1.add(jButtonBack);

        jButtonForward.setToolTipText("forward");
        jButtonForward.setEnabled(false);
        jButtonForward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonForwardActionPerformed(evt);
            }
        });

        jToolBar1.add(jButtonForward);

        add(jToolBar1, BorderLayout.NORTH);

        jScrollPaneTree.setViewportView(jTree);

        jTabbedPane.addTab("Contents", jScrollPaneTree);

        jSplitPane.setLeftComponent(jTabbedPane);

        jScrollPaneEditor.setPreferredSize(new java.awt.Dimension(340, 340));
        // The pane must be non-editable for the HTML kit to report link clicks as hyperlink
        // events.
        jEditorPane.setEditable(false);
        jEditorPane.setContentType("text/html");
        jEditorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                jEditorPaneHyperlinkUpdate(evt);
            }
        });

        jEditorPane.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jEditorPaneKeyPressed(evt);
            }
        });

        jScrollPaneEditor.setViewportView(jEditorPane);

        jSplitPane.setRightComponent(jScrollPaneEditor);

        add(jSplitPane, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Backspace steps back through history and Shift+Backspace steps forward; other keys are
     * ignored. The handlers get a null event, which they never read.
     */
    private void jEditorPaneKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jEditorPaneKeyPressed
        if (evt.getKeyCode() != evt.VK_BACK_SPACE)
            return;
        if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0)
            jButtonForwardActionPerformed(null);
        else
            jButtonBackActionPerformed(null);
    }//GEN-LAST:event_jEditorPaneKeyPressed

    /**
     * Whether the split pane's left side is empty is the hidden/shown state. Hiding saves the
     * divider position, moves the window's left edge right by that many pixels, narrows it by the
     * same amount and removes the tree. Showing reverses this: with a divider at 200, a window at
     * x=100 with width 800 becomes x=300 with width 600, and then returns to x=100 with width 800.
     */
    private void jButtonHideShowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHideShowActionPerformed
        final Window owner = SwingUtilities.getWindowAncestor(this);
        if (jSplitPane.getLeftComponent() == null) {
            // show
            jButtonHideShow.setIcon(hideIcon);
            jButtonHideShow.setToolTipText("hide");
            jSplitPane.setLeftComponent(jTabbedPane);
            if (owner != null) {
                // show
                owner.setBounds(
                    owner.getLocation().x - dividerLocation,
                    owner.getLocation().y,
                    owner.getWidth()+dividerLocation,
                    owner.getHeight());
                owner.validate();
            }
            // Done after the window has been widened, so the tree gets back the width it had
            // before it was hidden.
            jSplitPane.setDividerLocation(dividerLocation);
        } else {
            // hide
            dividerLocation = jSplitPane.getDividerLocation();
            if (owner != null) {
                owner.setBounds(
                    owner.getLocation().x + dividerLocation,
                    owner.getLocation().y,
                    owner.getWidth()-dividerLocation,
                    owner.getHeight());
            }
            jSplitPane.setLeftComponent(null);
            jButtonHideShow.setIcon(showIcon);
            jButtonHideShow.setToolTipText("show");
        }
        if (owner != null)
            owner.validate();
    }//GEN-LAST:event_jButtonHideShowActionPerformed

    /**
     * Shows a hand cursor over a link and restores the default cursor on exit or click. Activated
     * http and https links go to Shell.open instead of the pane. Any other link is loaded here and
     * pushed onto history like a tree selection, but without the check for a repeat of the current
     * page.
     */
    private void jEditorPaneHyperlinkUpdate(HyperlinkEvent evt) {//GEN-FIRST:event_jEditorPaneHyperlinkUpdate
        final HyperlinkEvent.EventType eventType = evt.getEventType();
        if (eventType == HyperlinkEvent.EventType.ENTERED) {
            jEditorPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (eventType == HyperlinkEvent.EventType.EXITED) {
            jEditorPane.setCursor(Cursor.getDefaultCursor());
        } else if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
            jEditorPane.setCursor(Cursor.getDefaultCursor());
            final URL url = evt.getURL();
            final String protocol = url.getProtocol();
            if (protocol.equals("http") || protocol.equals("https")) {
                Shell.open("" + url);
            } else {
                try {
                    jEditorPane.setPage(url);
                    // The push happens only after setPage succeeds, so a link that fails to load
                    // leaves the history unchanged.
                    historyIndex++;
                    if (historyIndex >= maxHistories) {
                        historyIndex = maxHistories - 1;
                        for (int i = 0; i < historyIndex; i++)
                            histories[i] = histories[i+1];
                    }
                    histories[historyIndex] = url.toString();
                    curMaxHistories = historyIndex;
                    jButtonBack.setEnabled(historyIndex > 0);
                    jButtonForward.setEnabled(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }//GEN-LAST:event_jEditorPaneHyperlinkUpdate

    /**
     * Loads the next entry and advances the index only after setPage succeeds, so a page that
     * fails to load leaves the position unchanged. Back is enabled because the page just left is
     * now behind.
     */
    private void jButtonForwardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonForwardActionPerformed
        // Also reached through Shift+Backspace when there is nothing ahead, for example index 3
        // with curMaxHistories 3; then it only disables the button.
        if (historyIndex >= curMaxHistories) {
            jButtonForward.setEnabled(false);
            return;
        }
        if (histories[historyIndex+1] == null)
            return;
        try {
            jEditorPane.setPage(new URL(histories[historyIndex+1]));
            historyIndex++;
            jButtonBack.setEnabled(true);
            if (historyIndex == curMaxHistories)
                jButtonForward.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonForwardActionPerformed

    /**
     * Loads the previous entry and steps the index down only after setPage succeeds. Reaching
     * entry 0 disables back, and forward is enabled because the page just left is now ahead. With
     * historyIndex below 1, as when Backspace is pressed on the first page, it only disables the
     * button.
     */
    private void jButtonBackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonBackActionPerformed
        if (historyIndex < 1) {
            jButtonBack.setEnabled(false);
            return;
        }
        if (histories[historyIndex-1] == null)
            return;
        try {
            jEditorPane.setPage(new URL(histories[historyIndex-1]));
            historyIndex--;
            jButtonForward.setEnabled(true);
            if (historyIndex == 0) {
                jButtonBack.setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonBackActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private JButton jButtonBack;
    private JButton jButtonForward;
    private JButton jButtonHideShow;
    private JEditorPane jEditorPane;
    private JSplitPane jSplitPane;
    private JScrollPane jScrollPaneEditor;
    private JScrollPane jScrollPaneTree;
    private JTabbedPane jTabbedPane;
    private JToolBar jToolBar1;
    private JTree jTree;
    // End of variables declaration//GEN-END:variables





    private static class HelpNode {
        /**
         * Label shown in the tree through toString, taken from the element's text attribute.
         */
        private final String text;
        private final String file;

        HelpNode(Element e) {
            text = e.getAttribute("text");
            // DOM getAttribute returns an empty string, not null, for a missing attribute, and
            // getURL treats that as no page.
            file = e.getAttribute("file");
        }

        public String toString() {
            return text;
        }

        public String getFile() {
            return file;
        }

        /**
         * Resolves file against the /help/ classpath folder: the part before any '#' is looked up
         * as a resource, and the fragment, if present, is appended to the resulting URL. For
         * example, "intro.html#setup" looks up /help/intro.html and returns its URL plus "#setup".
         * Returns null when file is empty or the resource is absent. URI.create throws for a
         * malformed file, and every caller catches that.
         */
        public URL getURL() {
            if (file == null || file.length() == 0)
                return null;
            final URI uri = URI.create("/help/" + file);
            final String ref = uri.getFragment();
            final String path = uri.getPath();
            // The leading slash makes the lookup absolute, so using HelpNode's class finds the
            // same resource that CHelpPanel's class would.
            final URL url = getClass().getResource(path);
            if (url == null)
                return null;
            try {
                if (ref == null || ref.length() <= 0)
                    return url;
                return new URL(url.toString() + "#" + ref);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }
}
