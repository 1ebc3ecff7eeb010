/*
 * Shows one array-typed procedure argument as a caption label next to a text field, and reports
 * the field's text to an ArgOwner as a Link. The nested Selector scans a procedure's arguments by
 * type code and creates one selector per match. Each selector then claims its argument in a set
 * shared by the caller and builds the component from the copied fields. bindArgComponent attaches
 * the owner, fills the field and only then starts reporting each edit through fireArgChanged, so
 * apply needs a prior bind with a non-null owner.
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

/**
 * Реализация dorlavik.arg.ArgComponent, специализированная на
 * представлении параметров-массивов.
 *
 * Если первый символ текста есть '=', то остаток текста воспринимается
 * как ссылка на массив.
 */
public class ACArray extends JComponent implements ArgComponent{
    private String name;
    private String defaultValue;
    private String caption;
    private String description;
    private String className;
    private ArgOwner owner;
    JTextField jTextField1 = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    JLabel jLabel1 = new JLabel();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Class object cached on first use by the constructor and used to find icon resources next to
     * this class.
     */
    static Class arrayClass;

    /**
     * The no-arg constructor runs first to build the layout, so the label and field already exist
     * when the icon, caption and tooltip are set here.
     */
    public ACArray(String name, String defaultValue, String caption, String description, String className, boolean critical) {
        this();
        jLabel1.setIcon(new ImageIcon((arrayClass==null?
            (arrayClass=loadClass("dorlavik.arg.ACArray")):arrayClass).
            getResource(getIconName(className))));
        this.name=name;
        // The stored default is never null, so setArgComponentValue can always put it back into
        // the field.
        this.defaultValue = defaultValue==null?"":defaultValue;
        this.caption=caption;
        this.description=description;
        this.className=className;
        ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
        if (description!=null) jTextField1.setToolTipText(description);
        else jTextField1.setToolTipText(className);
        jTextField1.setText(defaultValue);
    }

    /**
     * Type codes 10 to 13 get the integer icon. Any other code, including 14 and 15, which
     * Selector also accepts, gets the float icon.
     */
    private String getIconName(String className) {
        switch (ASysType.fromName(className)) {
            case 10:
            case 11:
            case 12:
            case 13:
                return "ACArrayInt.png";
            default:
                return "ACArrayFloat.png";
        }
    }

    public String getArgComponentName() {
        return name;
    }

    public String getArgComponentCaption() {
        return caption;
    }

    /**
     * Only a Link is shown, prefixed with '='. Any other value, null included, resets the field to
     * the stored default text.
     */
    public void setArgComponentValue(String name, Object value) {
        if (value instanceof Link) {
            jTextField1.setText("="+value.toString());
        } else
            jTextField1.setText(defaultValue);
    }

    public void bindArgComponent(ArgOwner owner) {
        if (owner==null) return;
        this.owner=owner;
        ArgLinkComponent linker=owner.newArgLinker(name, this);
        ArgTools.addArgLinkerShortcutKey(jTextField1, linker);
        jPanel1.add(linker, BorderLayout.EAST);
        Object value=owner.getArgValue(name);
        // The value is shown before the document listener is added, so this first setText reports
        // no change to the owner.
        setArgComponentValue(null, value);
        owner.fireArgBinded(new ArgEvent(
            this, name, value));
        // Insert and remove both go to changedUpdate, so every edit sends the owner the freshly
        // parsed value.
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void changedUpdate(DocumentEvent e) {
                ACArray.this.owner.fireArgChanged(new ArgEvent(
                    ACArray.this, ACArray.this.name, getArgValue()));
            }
        });
    }

    public Object getArgComponentValue(String name) {
        if (this.name.equals(name)) return getArgValue();
        else return null;
    }

    /**
     * Empty text gives null. Otherwise a leading '=' is dropped and the rest becomes a Link, so
     * "=x" and "x" both build a Link from "x".
     */
    private Object getArgValue() {
        String s=jTextField1.getText();
        if (s.length()>0) {
            if (s.charAt(0)=='=') {
                return new Link(s.substring(1));
            } else return new Link(s);
        } else return null;
    }

    public void apply() {
        owner.setArgValue(name, getArgValue());
    }

    /**
     * A failure in jbInit is only printed, so the component can still be created with a partial
     * layout.
     */
    public ACArray() {
        try {
            jbInit();
            ArgTools.setMaxHeight(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        this.setLayout(gridLayout1);
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jLabel1.setPreferredSize(new Dimension(1, 1));
        jPanel1.setLayout(borderLayout1);
        this.add(jPanel1, null);
        jPanel1.add(jLabel1, BorderLayout.CENTER);
        this.add(jTextField1, null);
    }
 
    /**
     * Turns a missing class into NoClassDefFoundError, so the static caching expressions need no
     * checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
    
    public static class Selector extends ArgSelector {
        int index;
        String name;
        String defaultValue;
        String caption;
        String description;
        String className;
        boolean critical;

        public Selector() {}
        /**
         * Records the argument position as comparableOrder and also keeps it in index for the
         * claiming step.
         */
        Selector(int index) {
            this.comparableValue=16777217;
            this.comparableOrder=index;
            this.index=index;
        }

        /**
         * Adds one Selector for each argument whose type code is between 10 and 15 and returns how
         * many it added. For example, codes [10, 3, 15] add selectors for indices 0 and 2 and
         * return 2.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
            int n=0;
            for (int i=0; i<args.length; i++)
            switch (ASysType.fromName(args[i].className)) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    n++;
                    selectors.add(new Selector(i));
            }
            return n;
        }

        /**
         * Returns 0 if another selector already put this argument in the shared set. Otherwise it
         * claims the argument, copies the fields newComponent needs and returns 1.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
            if (selected.contains(args[index])) return 0;
            else {
                selected.add(args[index]);
                name=args[index].name;
                defaultValue=args[index].defaultValue;
                caption=args[index].caption;
                description=args[index].description;
                className=args[index].className;
                critical=args[index].categoryContains("critical");
                return 1;
            }
        }

        /**
         * Relies on the fields copied by a successful selectArgs(args, set). Before that call they
         * are all null or false.
         */
        public JComponent newComponent() {
            return new ACArray(name, defaultValue, caption,
                description, className, critical);
        }
    }

}
