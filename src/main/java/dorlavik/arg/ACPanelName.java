/*
 * Edits String arguments in the "panel" category as text that holds either a plain name or a link.
 * Next to the field is a "…" button that opens a popup. The popup lists folders from
 * Application.panelHist that contain ".function.xml", plus a Browse item, and picking an entry
 * puts its name, relative to a folder derived from the owner's environment, into the field. Text
 * is read back with '=' as the link marker and "==" as an escape for plain strings that begin with
 * '='. setArgComponentValue applies the same escaping in reverse, so a stored string starting with
 * '=' survives a round trip through the field.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;

import com.zennovio.model.dialogs.ZennovioChoiceOp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.Application;
import dorlavik.cell.Link;

public class ACPanelName extends JComponent implements ArgComponent {
    public static class Selector extends ArgSelector {
        int index;
        String name;
        String defaultValue;
        String caption;
        String description;
        public Selector() {
        }
        Selector(int index) {
            // Sets a comparableValue one higher than the object selectors use; the argument's
            // position goes into comparableOrder.
            this.comparableValue = 16777218;
            this.comparableOrder = index;
            this.index = index;
        }
        public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
            int result = 0;
            for (int i = 0; i < args.length; i++) {
                ASysProcInfo.Arg arg = args[i];
                // An argument must satisfy both tests: its class name is exactly "String", and its
                // category includes "panel".
                if (arg.className.equals("String") && arg.categoryContains("panel")) {
                    result++;
                    selectors.add(new Selector(i));
                }
            }
            return result;
        }
        /**
         * Claims args[index] in the shared set and copies the fields that newComponent needs; it
         * returns 0 when the Arg was already claimed.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
            if (selected.contains(args[index])) {
                return 0;
            }
            selected.add(args[index]);
            name = args[index].name;
            defaultValue = args[index].defaultValue;
            caption = args[index].caption;
            description = args[index].description;
            return 1;
        }
        public JComponent newComponent() {
            return new ACPanelName(name, defaultValue, caption, description);
        }
    }

    private String name;
    private String defaultValue;
    private String caption;
    private String description;
    private ArgOwner owner;

    public ACPanelName(String name, String defaultValue, String caption,
        String description)
    {
        this();
        this.name = name;
        this.defaultValue = defaultValue != null ? defaultValue : "";
        this.caption = caption;
        this.description = description;
        // Uses the overload without a critical flag, and unlike the object editors there is no
        // tooltip fallback when the description is null.
        ArgTools.setCaptionTextToLabel(jLabel1, name, caption);
        if (description != null) {
            jTextField1.setToolTipText(description);
        }
        jTextField1.setText(defaultValue);
    }

    public String getArgComponentName() {
        return this.name;       
    }
    public String getArgComponentCaption() {
        return this.caption;
    }

    /**
     * A Link shows as "=x". A null value restores the default. A plain string starting with '='
     * gets a second '=', so "=5" is shown as "==5", which getArgValue reads back as "=5".
     */
    public void setArgComponentValue(String name, Object value) {
        String text;
        if (value instanceof Link) {
            text = "=" + value.toString();
        } else if (value == null) {
            text = defaultValue;
        } else {
            text = value.toString();
            if (text.startsWith("=")) {
                text = "=" + text;
            }
        }
        jTextField1.setText(text);
    }
    public void bindArgComponent(ArgOwner owner) {
        if (owner == null) {
            return;
        }
        // The owner is stored first because apply, the change listener and getRelPanelName all
        // call it.
        this.owner = owner;
        ArgLinkComponent argLinker = owner.newArgLinker(name, this);
        ArgTools.addArgLinkerShortcutKey(jTextField1, argLinker);
        jPanel1.add(argLinker, BorderLayout.EAST);
        ArgTools.setMaxHeight(this);
        Object argValue = owner.getArgValue(name);
        setArgComponentValue(null, argValue);
        owner.fireArgBinded(new ArgEvent(this, name, argValue));
        // Registered after the initial value is shown, so only user edits and menu choices raise
        // fireArgChanged.
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  {changedUpdate(e);}
            public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
            public void changedUpdate(DocumentEvent e)  {
                owner.fireArgChanged(new ArgEvent(ACPanelName.this, name, getArgValue()));
            }
        });
    }

    public Object getArgComponentValue(String name) {
        if (this.name.equals(name)) {
            return getArgValue();
        }
        return null;
    }
    /**
     * Examples of how text is read: "" gives null, "abc" gives "abc", "=abc" gives Link("abc"),
     * and "==abc" gives the string "=abc".
     */
    private Object getArgValue() {
        String text = jTextField1.getText();
        if (text.length() > 0) {
            if (text.charAt(0) == '=') {
                // a leading "==" stands for a plain string starting with '='
                if (text.startsWith("==")) {
                    return text.substring(1);
                } else {
                    return new Link(text.substring(1));
                }
            } else {
                return text;
            }
        } else {
            return null;
        }
    }
    public void apply() {
        owner.setArgValue(name, getArgValue());
    }
    
    JLabel jLabel1 = new JLabel();
    JTextField jTextField1 = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();

    public ACPanelName() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception{
        this.setLayout(gridLayout1);
        jTextField1.setPreferredSize(new Dimension(1, 1));
        // The icon is loaded from ACString's resources.
        jLabel1.setIcon(new ImageIcon(classForName("dorlavik.arg.ACString").getResource("ACString.png")));
        jLabel1.setPreferredSize(new Dimension(1, 1));
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jPanel1.setLayout(borderLayout1);
        jPanel2.setLayout(borderLayout2);
        // Small margins keep the ellipsis button narrow beside the field.
        jButtonShowMenu.setMargin(new Insets(0, 2, 0, 2));
        jButtonShowMenu.setText("\u2026");
        jButtonShowMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonShowMenu_actionPerformed(e);
            }
        });
        this.add(jPanel1, null);
        jPanel1.add(jLabel1, BorderLayout.CENTER);
        this.add(jPanel2, null);
        jPanel2.add(jTextField1, BorderLayout.CENTER);
        jPanel2.add(jButtonShowMenu, BorderLayout.EAST);
    }

    /**
     * Declared after jbInit but initialized before any constructor body runs, so jbInit can lay
     * them out.
     */
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton jButtonShowMenu = new JButton();

    /**
     * Does nothing when the dialog returns null. Otherwise the chosen folder is added to the
     * history so later popups can list it, and setting the text fires the change listener.
     */
    public void browsePanel() {
        File panel = ZennovioChoiceOp.getInstance().showOpenDialog(this, "Choose function");
        if (panel == null) {
            return;
        }
        Application.panelHist.add(panel);
        jTextField1.setText(getRelPanelName(panel));
    }

    String parentFolder;
    /**
     * Computes parentFolder once and caches it; it is the canonical parent of the owner's
     * "/local/folder" value plus a separator, so the prefix test matches whole directory names
     * only. For example, a local folder /w/proj gives "/w/", and panel /w/lib/p then becomes
     * "lib/p". If any step throws, including a call on a null owner, the trace is printed and
     * parentFolder stays null. In that case the next call tries again, and this call returns the
     * full path.
     */
    synchronized String getRelPanelName(File panel) {
        if (parentFolder == null) {
            try {
                parentFolder = ("" + new File(
                    owner.getEnv("ACPanelName.jButtonShowMenu_actionPerformed "
                    + System.currentTimeMillis()).getEnvString("/local/folder")).
                    getParentFile().getCanonicalPath()) + File.separatorChar;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String folder;
        try {
            folder = panel.getCanonicalPath();
        } catch (Exception ex) {
            // Falls back to the absolute path when canonicalization throws.
            folder = panel.getAbsolutePath();
        }
        if (parentFolder != null && folder.startsWith(parentFolder)) {
            folder = folder.substring(parentFolder.length());
            // On Windows the relative path is given forward slashes, so the stored text does not
            // depend on the platform.
            if (File.separatorChar == '\\') {
                folder = folder.replace('\\', '/');
            }
            return folder;
        }
        return folder;
    }
    
    /**
     * Builds a new popup on each click, listing only history folders that contain a
     * ".function.xml" file.
     */
    void jButtonShowMenu_actionPerformed(ActionEvent e) {
        JPopupMenu jPopupMenu = new JPopupMenu();
        File[] panels = Application.panelHist.toArray();
        for (int i = 0; i < panels.length; i++) {
            if (!new File(panels[i], ".function.xml").exists()) {
                continue;
            }
            JMenuItem jMenuItem = new JMenuItem(getRelPanelName(panels[i]));
            // The item's label is its relative name, and EventHandler copies the event source's
            // "text" into the field's "text", so choosing the item puts that name into the field.
            jMenuItem.addActionListener(
                (java.awt.event.ActionListener)EventHandler.create(
                    classForName("java.awt.event.ActionListener"),
                    jTextField1, "text", "source.text"));
            jPopupMenu.add(jMenuItem);
        }
        jPopupMenu.addSeparator();
        JMenuItem jMenuItemBrowse = new JMenuItem("Browse\u2026");
        // browsePanel is looked up reflectively by name, so renaming it would break this item
        // without a compile error.
        jMenuItemBrowse.addActionListener(
            (java.awt.event.ActionListener)EventHandler.create(
                classForName("java.awt.event.ActionListener"),
                this, "browsePanel"));
        jPopupMenu.add(jMenuItemBrowse);
        // The popup opens at offset 10,10 from the button's corner.
        jPopupMenu.show(jButtonShowMenu, 10, 10);
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError for use in field setup and
     * EventHandler calls.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
