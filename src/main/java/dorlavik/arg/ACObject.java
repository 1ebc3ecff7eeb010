/*
 * Shows one procedure argument whose class name maps to type code 9 as a labelled text field
 * holding a link. The nested Selector first scans an argument array and queues one Selector per
 * matching position. Each queued Selector then claims its argument from a shared set and copies
 * that argument's metadata, so newComponent can build the field. bindArgComponent must run before
 * apply or value reads, because it stores the owner, attaches the owner's linker, loads the
 * current value and starts reporting each edit through fireArgChanged.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACObject extends JComponent implements ArgComponent {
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
        /**
         * Records the argument's array position both as the index later used by selectArgs(args,
         * selected) and as comparableOrder.
         */
        Selector(int index) {
            this.comparableValue = 16777217;
            this.comparableOrder = index;
            this.index = index;
        }
        /**
         * Returns the match count; for example, if ASysType.fromName gives codes 9, 4 and 9 for
         * three arguments, Selectors for indexes 0 and 2 are added and 2 is returned.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
            int result = 0;
            for (int i = 0; i < args.length; i++) {
                if (9 == ASysType.fromName(args[i].className)) {
                    result++;
                    selectors.add(new Selector(i));
                }
            }
            return result;
        }
        /**
         * Expects the same args array that was scanned earlier, since index refers to it. A return
         * of 0 means another selector already claimed this Arg, so no Arg gets two components from
         * one shared set.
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
            return new ACObject(name, defaultValue, caption, description, className, critical);
        }
    }

    private String name;
    private String defaultValue;
    private String caption;
    private String description;
    private String className;
    private ArgOwner owner;
    JLabel jLabel1 = new JLabel();
    JTextField jTextField1 = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();

    public ACObject(String name, String defaultValue, String caption,
        String description, String className, boolean critical)
    {
        this();
        // The icon depends only on the class name, so it is set before the other fields.
        jLabel1.setIcon(getIconFromClassName(className));
        this.name = name;
        // A null default becomes "" so the equals check in setArgComponentValue cannot fail on it.
        this.defaultValue = defaultValue != null ? defaultValue : "";
        this.caption = caption;
        this.description = description;
        this.className = className;
        ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
        // setText replaces whatever text the label had, so the label shows the formatted name and
        // caption.
        jLabel1.setText(ArgTools.formatArgName(name, caption));
        if (description != null) {
            jTextField1.setToolTipText(description);
        } else {
            // Without a description, the class name serves as the tooltip.
            jTextField1.setToolTipText(className);
        }
    }

    /**
     * Looks for "ACObject" + className + ".png" beside this class; for example, className "Foo"
     * gives "ACObjectFoo.png". A missing resource makes getResource return null and new ImageIcon
     * throw, which is caught and falls back to the generic "ACObject.png".
     */
    private Icon getIconFromClassName(String className) {
        Icon result = null;
        try {
            result = new ImageIcon(classForName("dorlavik.arg.ACObject").getResource(
                "ACObject" + className + ".png"));
        } catch (Throwable ex) {
            result = new ImageIcon(classForName("dorlavik.arg.ACObject").getResource("ACObject.png"));
        }
        return result;
    }

    public String getArgComponentName() {
        return this.name;       
    }
    public String getArgComponentCaption() {
        return this.caption;       
    }

    /**
     * The name parameter is ignored. A Link is shown as "=" plus its text. Any other value fills
     * the field only when the default is the literal "default", and then owner must already be
     * set; in every other case the text is left as it was.
     */
    public void setArgComponentValue(String name, Object value) {
        if (value instanceof Link) {
            jTextField1.setText("=" + value.toString());
        } else {
            if (this.defaultValue.equals("default")) {
                jTextField1.setText("=" + owner.getDefaultLink(className));
            }
        }
    }
    public void bindArgComponent(ArgOwner owner) {
        if (owner == null) {
            return;
        }
        // The owner is stored first because setArgComponentValue may call owner.getDefaultLink.
        this.owner = owner;
        ArgLinkComponent argLinker = owner.newArgLinker(name, this);
        ArgTools.addArgLinkerShortcutKey(jTextField1, argLinker);
        jPanel1.add(argLinker, BorderLayout.EAST);
        ArgTools.setMaxHeight(this);
        Object argValue = owner.getArgValue(name);
        setArgComponentValue(null, argValue);
        owner.fireArgBinded(new ArgEvent(this, name, argValue));
        // The listener is added after the initial value is loaded and the bind event fired, so
        // loading that value does not also raise a change event.
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  {changedUpdate(e);}
            public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
            public void changedUpdate(DocumentEvent e)  {
                owner.fireArgChanged(new ArgEvent(ACObject.this, name, getArgValue()));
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
     * A leading '=' is optional: "=abc" and "abc" both give Link("abc"), and an empty field gives
     * null.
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
    /**
     * Writes the current field content back to the owner; it needs bindArgComponent to have set
     * the owner.
     */
    public void apply() {
        owner.setArgValue(name, getArgValue());
    }
    
    public ACObject() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Lays out two grid cells: the left panel holds the label, and the linker is added to its east
     * side on binding; the text field fills the right cell.
     */
    private void jbInit() throws Exception{
        this.setLayout(gridLayout1);
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        // GridLayout sizes cells from the largest preferred size, so a 1x1 preference keeps a long
        // caption from widening the component.
        jLabel1.setPreferredSize(new Dimension(1, 1));
        jPanel1.setLayout(borderLayout1);
        this.add(jPanel1, null);
        jPanel1.add(jLabel1, BorderLayout.CENTER);
        this.add(jTextField1, null);
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked error so resource lookups can
     * call this without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
