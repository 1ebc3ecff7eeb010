/*
 * A popup window owned by a frame shows a tree of packages and their procedures. The list of
 * packages comes from an environment string, and each package is asked for its procedures by
 * running its $getProcedures procedure. Enter on a selected leaf, or a click on the selected leaf,
 * sends its full "pack.proc" name to registered listeners and hides the window. Escape or loss of
 * focus hides it without a choice. After layout changes the window resizes itself to the tree,
 * within screen bounds. The listener Vector is copied on each change, so firing walks a stable
 * snapshot.
 */
package dorlavik.frame;

import tornetro.ASysEnv;
import tornetro.ASysProcTools;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class SFunctionChooser extends JWindow {
    JPanel jPanel1 = new JPanel();
    Border border1;
    JScrollPane jScrollPane1 = new JScrollPane();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Shared by jTree1 and loadTree. loadTree clears and refills this same node, so a tree built
     * on it sees each reload.
     */
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Dorlavik 700");
    DefaultTreeCellRenderer defaultTreeCellRenderer1 = new DefaultTreeCellRenderer();
    JTree jTree1 = new JTree(root);
    Border border3;
    ASysEnv env;
    /**
     * Replaced by a modified copy, never changed in place, so fireFunctionNameAssigned can iterate
     * it without holding the lock.
     */
    private transient Vector SFunctionChooserListeners;

    /**
     * jbInit wires the components before loadTree fills root, and the resize comes last. Any
     * exception is printed and the window is still constructed.
     */
    public SFunctionChooser(Frame frame, ASysEnv env) {
        super(frame);
        this.env = env;
        try {
            jbInit();
            loadTree();
            jTree1_ancestorResized(null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds no components and leaves env null, so loadTree and reloadTree need the other
     * constructor.
     */
    public SFunctionChooser() {
    }

    void jbInit() throws Exception {
        border1 = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.lightGray, Color.white, Color.darkGray, Color.lightGray);

        border3 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        jPanel1.setBorder(border1);
        jPanel1.setLayout(borderLayout1);

        jScrollPane1.setDoubleBuffered(true);
        jTree1.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
            public void ancestorResized(HierarchyEvent e) {
                jTree1_ancestorResized(e);
            }
        });
        jTree1.setBorder(border3);
        jTree1.setCellRenderer(defaultTreeCellRenderer1);
        // A single click expands or collapses a package node.
        jTree1.setToggleClickCount(1);
        jTree1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                jTree1_keyPressed(e);
            }
        });
        jTree1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jTree1_mouseClicked(e);
            }
        });
        jTree1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                jTree1_focusLost(e);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                this_windowOpened(e);
            }
        });

        defaultTreeCellRenderer1.setText("defaultTreeCellRenderer1");
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(defaultTreeCellRenderer1, BorderLayout.NORTH);
        jScrollPane1.getViewport().add(jTree1, null);
    }

    /**
     * Posted with invokeLater so the tree's size is read after the pending layout. Width is capped
     * at 350 and at the room right of the window. Height is the tree height plus 7, capped at the
     * room below minus 64. Example: screen 1024x768, window at (900,100), tree 300 high gives
     * width min(350,124)=124 and height min(307,604)=307.
     */
    void jTree1_ancestorResized(HierarchyEvent e) {
        // The Thread is only used as a Runnable and is never started; its run executes on the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                Dimension s = jTree1.getSize();
                Dimension ss = getToolkit().getScreenSize();
                Point l = getLocation();
                s.width = Math.min(350, ss.width - l.x);
                s.height = Math.min(s.height + 7, ss.height - l.y - 64);
                setSize(s);
                validate();
            }
        });
    }

    /**
     * Taking focus here makes key presses reach the tree and lets focus loss dismiss the window.
     * Selecting row 0 gives Enter a starting point.
     */
    void this_windowOpened(WindowEvent e) {
        jTree1.grabFocus();
        jTree1_ancestorResized(null);
        if(jTree1.getSelectionCount()==0) {
            jTree1.setSelectionRow(0);
        }
    }

    /**
     * Clicking anywhere outside the tree therefore closes the popup without a choice.
     */
    void jTree1_focusLost(FocusEvent e) {
        hide();
    }


    /**
     * With a mouse event, it acts only if the click lands on the node that is already selected.
     * With null (Enter), it uses the selection directly. Only leaves fire, and package nodes never
     * are leaves, because loadTree adds only packages that have procedures.
     */
    void applyProc(MouseEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
        if(node == null) {
            return; // nothing selected
        }
        if(e!=null)
        {
            TreePath dragPath = jTree1.getPathForLocation(e.getX(), e.getY());
            if (dragPath == null) {
                return; // click without item

            } else
            {
                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) dragPath.getLastPathComponent();
                if (!node.equals(targetNode)) {
                    return;  // outside selection

                }
            }
        }
        if(node.isLeaf()) {
            Object userObject = node.getUserObject();
            // The "(none)" leaf holds a plain String, so choosing it sends an empty name.
            String functionName = userObject instanceof ProcNode ? ((ProcNode)userObject).getFullProcName() : "";
            fireFunctionNameAssigned(new SFunctionChooserEvent(this, functionName));
            hide();
        }
    }

    void jTree1_mouseClicked(MouseEvent e) {
        // Every click has a count of at least 1, so a single click on the selected leaf applies
        // it.
        if(e.getClickCount() > 0) {
            applyProc(e);
        }
    }

    void jTree1_keyPressed(KeyEvent e) {
        switch(e.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
                applyProc(null);
                break;
            case KeyEvent.VK_ESCAPE:
                // Escape hides the window without notifying listeners.
                hide();        
        }
    }

    /**
     * User object of each procedure leaf. The tree shows only proc, and the full name joins both
     * parts: pack "util" with proc "log" gives "util.log".
     */
    static class ProcNode
    {
        private final String pack;
        private final String proc;

        ProcNode(String pack, String proc)
        {
            this.pack = pack;
            this.proc = proc;
        }

        public String toString()
        {
            return proc;
        }

        public String getFullProcName()
        {
            return pack + "." + proc;
        }
    }

    /**
     * Refills root, builds a new JTree on it and runs jbInit again to attach it to the scroll
     * pane. The elapsed time is printed.
     */
    public void reloadTree() {
        long t1 = ATools.timems();
        loadTree();
        try {
            jTree1 = new JTree(root);
            jbInit();
            jTree1_ancestorResized(null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        long t2 = ATools.timems();
        System.out.println("Rebuilding tree: "+(t2-t1)+" ms");
    }

    /**
     * The comma-separated package list is sorted case-insensitively. "(none)" is always the first
     * child. A package whose query throws is printed and skipped.
     */
    void loadTree()
    {
        String[] packs = AStrings.split(env.getEnvString("/local/packages"), ",");
        Arrays.sort(packs, new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        root.removeAllChildren();
        root.add(new DefaultMutableTreeNode("(none)"));
        for(int i = 0; i < packs.length; i++) {
            String pack = packs[i];
            String procedures;
            try {
                procedures = ASysProcTools.execAndGetString(env,
                        env.newProcedure(pack + ".$getProcedures"),
                        "result");
            } catch(Exception ex) {
                ex.printStackTrace();
                continue;
            }

            // procedures are separated by line breaks, or by commas when the list is a single plain line
            StringTokenizer procsTokenizer = new StringTokenizer(procedures,
                    procedures.indexOf("\n") == -1 && procedures.indexOf("(") == -1 ? "," : "\n");
            // A package gets a node only if its result has at least one token. Example: "a,b"
            // splits into a and b, while "f(x,y)" contains "(", so it is split on newlines and
            // stays whole.
            if(procsTokenizer.countTokens() != 0) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(pack);
                root.add(node);
                while(procsTokenizer.hasMoreTokens()) {
                    String proc = procsTokenizer.nextToken();
                    node.add(new DefaultMutableTreeNode(new ProcNode(pack, proc)));
                }
            }
        }
        // Expands the root row so the package nodes are visible at once.
        jTree1.expandRow(0);
    }

    public synchronized void removeSFunctionChooserListener(SFunctionChooserListener l) {
        // Removing a listener that is not registered changes nothing.
        if(SFunctionChooserListeners != null && SFunctionChooserListeners.contains(l)) {
            Vector v = (Vector)SFunctionChooserListeners.clone();
            v.removeElement(l);
            SFunctionChooserListeners = v;
        }
    }

    public synchronized void addSFunctionChooserListener(SFunctionChooserListener l) {
        // Duplicates are ignored. The field is assigned only when the copy actually grew.
        Vector v = SFunctionChooserListeners == null ? new Vector(2) : (Vector)SFunctionChooserListeners.clone();
        if(!v.contains(l)) {
            v.addElement(l);
            SFunctionChooserListeners = v;
        }
    }


    /**
     * The field is read once, so listeners added or removed during dispatch do not affect this
     * pass.
     */
    protected void fireFunctionNameAssigned(SFunctionChooserEvent e) {
        if(SFunctionChooserListeners != null) {
            Vector listeners = SFunctionChooserListeners;
            int count = listeners.size();
            for(int i = 0; i < count; i++) {
                ((SFunctionChooserListener)listeners.elementAt(i)).functionNameAssigned(e);
            }
        } 
        else {
            return;
        }
    }


}
