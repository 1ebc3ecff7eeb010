/*
 * Shows one procedure argument whose class name maps to type code 16 as a labelled text field that
 * starts with the argument's default text and holds a link. The nested Selector finds the matching
 * positions, claims each argument from a shared set, and copies its metadata for newComponent.
 * Binding to an ArgOwner attaches the linker, loads the stored value and reports each later edit.
 * Single links are written with a trailing ':', and reading the field always yields a Link or
 * null.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACObjects extends JComponent implements ArgComponent {
    public static class Selector extends ArgSelector {
        int index;
        String name;
        String defaultValue;
        String caption;
        String description;
        String className;
        boolean critical;
        public Selector() {
        }
        Selector(int index) {
            this.comparableValue = 16777217;
            this.comparableOrder = index;
            this.index = index;
        }
        /**
         * The switch has one case, so an argument counts only when its type code is 16; each match
         * adds a Selector for its position, and the count of matches is returned.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
            int result = 0;
            for (int i = 0; i < args.length; i++) {
                switch (ASysType.fromName(args[i].className)) { 
                case 16:
                    result++;
                    selectors.add(new Selector(i));
                    break;
                }
            }
            return result;
        }
        /**
         * Returns 1 after claiming args[index] and copying its fields, or 0 when that Arg is
         * already in the shared set.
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
            className = args[index].className;
            critical = args[index].categoryContains("critical");
            return 1;
        }
        public JComponent newComponent() {
            return new ACObjects(name, defaultValue, caption, description, className, critical);
        }
    }

    private String name;
    private String defaultValue;
    private String caption;
    private String description;
    private String className;
    private ArgOwner owner;

    public ACObjects(String name, String defaultValue, String caption,
        String description, String className, boolean critical)
    {
        // The icon is set by jbInit through this(), so this constructor sets only the caption, the
        // tooltip and the text.
        this();
        this.name = name;
        this.defaultValue = defaultValue != null ? defaultValue : "";
        this.caption = caption;
        this.description = description;
        this.className = className;
        ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
        if (description != null) {
            jTextField1.setToolTipText(description);
        } else {
            // The class name serves as the tooltip when there is no description.
            jTextField1.setToolTipText(className);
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
     * For a Link that reports isSingle and prints as "a", the field shows "=a:"; for other links
     * it shows "=a". Any value that is not a Link restores the default text, which is never null
     * after construction.
     */
    public void setArgComponentValue(String name, Object value) {
        if (value instanceof Link) {
            Link link = (Link) value;
            if (link.isSingle()) {
                jTextField1.setText("=" + value.toString() + ':');
            } else {
                jTextField1.setText("=" + value.toString());
            }
        } else {
            jTextField1.setText(defaultValue);
        }
    }

    public void bindArgComponent(ArgOwner owner) {
        if (owner == null) {
            return;
        }
        // The owner is stored before loading the value, so apply and the change listener can use
        // it afterward.
        this.owner = owner;
        ArgLinkComponent argLinker = owner.newArgLinker(name, this);
        ArgTools.addArgLinkerShortcutKey(jTextField1, argLinker);
        jPanel1.add(argLinker, BorderLayout.EAST);
        ArgTools.setMaxHeight(this);
        Object argValue = owner.getArgValue(name);
        setArgComponentValue(null, argValue);
        owner.fireArgBinded(new ArgEvent(this, name, argValue));
        // The listener is registered after the first setArgComponentValue, so the initial fill
        // does not raise fireArgChanged.
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  {changedUpdate(e);}
            public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
            public void changedUpdate(DocumentEvent e)  {
                owner.fireArgChanged(new ArgEvent(ACObjects.this, name, getArgValue()));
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
     * Strips one leading '=', and any trailing ':' stays in the link text; for example, "=a:"
     * gives Link("a:"), "a" gives Link("a"), and an empty field gives null.
     */
    private Object getArgValue() {
        String text = jTextField1.getText();
        if (text.length() > 0) {
            if (text.charAt(0) == '=') {
                return new Link(text.substring(1));
            } else {
                return new Link(text);
            }
        } else {
            return null;
        }
    }
    public void apply() {
        owner.setArgValue(name, getArgValue());
    }
    
    /**
     * These initializers run before any constructor body, so the components exist when jbInit uses
     * them, even though they are declared after the methods.
     */
    JTextField jTextField1 = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    JLabel jLabel1 = new JLabel();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();

    public ACObjects() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception{
        this.setLayout(gridLayout1);
        // The icon is resolved through ACBoolean's class. Both classes live in dorlavik.arg, so the
        // name resolves in the same resource folder.
        jLabel1.setIcon(new ImageIcon(classForName("dorlavik.arg.ACBoolean").getResource("ACObject[].png")));
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jLabel1.setPreferredSize(new Dimension(1, 1));
        jPanel1.setLayout(borderLayout1);
        this.add(jPanel1, null);
        jPanel1.add(jLabel1, BorderLayout.CENTER);
        this.add(jTextField1, null);
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so callers need not handle a checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
