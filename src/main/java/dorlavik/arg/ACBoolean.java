/*
 * Shows one Boolean procedure argument as a checkbox. The checkbox can be swapped for a text field
 * that holds a link reference starting with '='. Pressing '=' on the checkbox switches to the text
 * field, and clearing that field switches back. Values reach the widgets through setArgValue and
 * go back to the owner through getArgValue, either by fireArgChanged or by apply. Two guards
 * control reporting: the inSetArgValue flag mutes the text listener during programmatic writes,
 * and the BINDING_EVENT sentinel mutes the change event while binding. Selector picks arguments
 * whose class name is exactly "Boolean".
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

/**
 * Реализация dorlavik.arg.ArgComponent, специализированная на
 * представлении параметров типа Boolean.
 */
public class ACBoolean extends JComponent implements ArgComponent{
    ResourceBundle resACBoolean = ResourceBundle.getBundle(
        "dorlavik.arg.ResACBoolean");
    private String name;
    private String defaultValue;
    private String caption;
    private String description;
    /**
     * Starts false, which matches jbInit putting the checkbox, not the text field, into jPanel1.
     */
    boolean lastLinkMode;
    /**
     * Set only while setArgValue writes the widgets, so the document listener ignores those
     * writes.
     */
    boolean inSetArgValue;
    /**
     * A sentinel that jCheckBox1_actionPerformed compares by identity, so that the caption refresh
     * during binding fires no change event.
     */
    private static final ActionEvent BINDING_EVENT=new ActionEvent(
        ACBoolean.booleanClass==null?(ACBoolean.booleanClass=loadClass("dorlavik.arg.ACBoolean")):
        ACBoolean.booleanClass, 0, null);
    private ArgOwner owner;
    String FALSE;
    String TRUE;
    JLabel jLabel1 = new JLabel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel1 = new JPanel();
    GridLayout gridLayout2 = new GridLayout();
    JCheckBox jCheckBox1 = new JCheckBox();
    JTextField jTextField1 = new JTextField();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    static Class booleanClass;

    public ACBoolean(String name, String defaultValue, String caption,
        String description, boolean critical) {
        this();
        this.defaultValue=defaultValue==null?"":defaultValue;
        this.caption=caption;
        this.description=description;
        this.name=name;
        ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
        // Uses the raw argument, so null or any text other than "true" (case ignored) leaves the
        // box unselected.
        jCheckBox1.setSelected(Boolean.valueOf(defaultValue));
    }

    public String getArgComponentName() {
        return name;
    }

    public String getArgComponentCaption() {
        return caption;
    }

    /**
     * Keeps exactly one child in jPanel1. A repeated call with the same mode does nothing, and
     * callers repaint the owner themselves.
     */
    void setLinkMode(boolean linkMode) {
        if (lastLinkMode==linkMode) return;
        lastLinkMode=linkMode;        
        jPanel1.removeAll();
        if (linkMode) jPanel1.add(jTextField1, null);
        else jPanel1.add(jCheckBox1, null);
    }

    /**
     * Writes the value into the widgets and repaints. The null event then updates the caption and,
     * because null is not BINDING_EVENT, also fires a change with the new value.
     */
    public void setArgComponentValue(String name, Object value) {
        setArgValue(name, value);
        owner.repaint();
        jCheckBox1_actionPerformed(null);
    }

    public void setArgValue(String name, Object value) {
        inSetArgValue=true;
        try {
            // Starts from the default. A Link switches to link mode. A String selects only when it
            // equals "true" ignoring case, and any other non-null value is cast to Boolean. For
            // example, "TRUE" selects, "yes" unselects, and null with default "true" selects.
            boolean boolValue=Boolean.valueOf(defaultValue);
            String txtValue;
            if (value instanceof Link) {
                txtValue="="+value.toString();
                setLinkMode(true);
            } else {
                txtValue="";
                if (value!=null) {
                    if (value instanceof String) {
                        boolValue=(((String)value).equalsIgnoreCase("true"));
                    } else boolValue=((Boolean)value).booleanValue();
                }
                setLinkMode(false);
            }
            jTextField1.setText(txtValue);
            jCheckBox1.setSelected(boolValue);
        } finally {
            inSetArgValue=false;
        }
    }
    
    /**
     * Binding runs in a fixed order: store the owner, add the linker, load the value, set the
     * caption without an event, announce the binding, and only then listen to the text field.
     */
    public void bindArgComponent(ArgOwner owner) {
        if (owner==null) return;
        this.owner=owner;        
        ArgLinkComponent linker=owner.newArgLinker(name, this);
        ArgTools.addArgLinkerShortcutKey(jTextField1, linker);
        ArgTools.addArgLinkerShortcutKey(jCheckBox1, linker);
        jPanel2.add(linker, BorderLayout.EAST);
        ArgTools.setMaxHeight(this);
        Object value=owner.getArgValue(name);
        setArgValue(null, value);
        jCheckBox1_actionPerformed(BINDING_EVENT);
        owner.fireArgBinded(new ArgEvent(
            this, name, value));
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e) {
                // Skips edits made by setArgValue. Without this check, its setText would report a
                // change and could switch modes in the middle of a write.
                if (inSetArgValue) return;
                // Emptying the text returns to checkbox mode and focuses it. The change is still
                // reported, and getArgValue then returns the checkbox state.
                if (e.getDocument().getLength()==0) {
                    setLinkMode(false);
                    ACBoolean.this.owner.repaint();
                    jCheckBox1.requestFocus();
                }
                ACBoolean.this.owner.fireArgChanged(new ArgEvent(
                    ACBoolean.this, ACBoolean.this.name, getArgValue()));
            }
        });

    }

    public Object getArgComponentValue(String name) {
        if (this.name.equals(name)) return getArgValue();
        else return null;
    }

    /**
     * Text starting with '=' gives a Link to the rest, other non-empty text gives null, and empty
     * text gives the checkbox state. For example, "x" yields null.
     */
    private Object getArgValue() {
        String s=jTextField1.getText();
        if (s.length()>0) {
            if (s.charAt(0)=='=') {
                return new Link(s.substring(1));
            } else return null;
        } else return new Boolean(jCheckBox1.isSelected());
    }

    public void apply() {
        owner.setArgValue(name, getArgValue());
    }

    /**
     * The bundle strings are read after jbInit. If a key is missing, the exception is only printed
     * and TRUE and FALSE stay null.
     */
    public ACBoolean() {
        try {
            jbInit();
            FALSE=resACBoolean.getString("jCheckBox1_text_false");
            TRUE=resACBoolean.getString("jCheckBox1_text_true");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        this.setLayout(gridLayout1);
        jPanel1.setLayout(gridLayout2);
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBox1_actionPerformed(e);
            }
        });
        jCheckBox1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                jCheckBox1_keyPressed(e);
            }
        });
        jLabel1.setIcon(new ImageIcon((booleanClass==null?
            (booleanClass=loadClass("dorlavik.arg.ACBoolean")):booleanClass).
            getResource("ACBoolean.png")));
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jLabel1.setPreferredSize(new Dimension(1, 1));
        jPanel2.setLayout(borderLayout1);
        this.add(jPanel2, null);
        jPanel2.add(jLabel1, BorderLayout.CENTER);
        this.add(jPanel1, null);
        jPanel1.add(jCheckBox1, null);
    }

    /**
     * Sets the caption from the selection. Unless the event is BINDING_EVENT it also notifies the
     * owner, so the owner must already be bound.
     */
    void jCheckBox1_actionPerformed(ActionEvent e) {
        jCheckBox1.setText(jCheckBox1.isSelected()?TRUE:FALSE);
        if (e!=BINDING_EVENT) owner.fireArgChanged(new ArgEvent(
            ACBoolean.this, name, getArgValue()));
    }

    void jCheckBox1_keyPressed(KeyEvent e) {
        // Only the '=' character is handled, and every other key is left to the checkbox.
        if (e.getKeyChar()!='=') return;
        // Нажатие '=' переключает компонент в режим ввода ссылки

        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                jTextField1.setText("=");
                jTextField1.select(1, 1);
                setLinkMode(true);
                owner.repaint();
                jTextField1.requestFocus();
            }
        });
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    /**
     * Works like the array Selector: it lists candidates, then claims one argument in the shared
     * set and builds an ACBoolean from the copied fields.
     */
    public static class Selector extends ArgSelector {
        int index;
        String name;
        String defaultValue;
        String caption;
        String description;
        boolean critical;

        public Selector() {}
        Selector(int index) {
            this.comparableValue=16777217;
            this.comparableOrder=index;
            this.index=index;
        }

        public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
            int n=0;
            for (int i=0; i<args.length; i++)
            if (args[i].className.equals("Boolean")) {
                n++;
                selectors.add(new Selector(i));
            }
            return n;
        }

        /**
         * Returns 0 when the argument is already claimed. Otherwise it adds the argument to the
         * shared set, copies its fields and returns 1.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
            if (selected.contains(args[index])) return 0;
            else {
                selected.add(args[index]);
                name=args[index].name;
                defaultValue=args[index].defaultValue;
                caption=args[index].caption;
                description=args[index].description;
                critical=args[index].categoryContains("critical");
                return 1;
            }
        }

        public JComponent newComponent() {
            return new ACBoolean(name, defaultValue, caption,
                description, critical);
        }
    }

}
