/*
 * Edits one String argument in a single text field beside its caption label, and keeps the owning
 * ArgOwner told of the value. The nested Selector finds String arguments and builds the component
 * from the one it claims. bindArgComponent then attaches the owner, loads the stored value and
 * starts reporting edits. Text starting with "=" denotes a Link, and a doubled "==" escapes a
 * literal leading "="; setArgComponentValue and getArgValue apply this scheme in opposite
 * directions.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.lib.AQuickLoadableImage;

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

public class ACString extends JComponent implements ArgComponent {

  /**
   * Works in two passes. The List overload creates one selector per String argument and records
   * only its position. The Set overload later claims that argument and copies its details for
   * newComponent, so newComponent must come after a successful claim.
   */
  public static class Selector extends ArgSelector {
    int index;
    String name;
    String defaultValue;
    String caption;
    String description;
    ASysProcInfo.Arg.Enum[] enums;
    boolean critical;
    
    public Selector() {
    }
    
    Selector(int index) {
      // Every selector of this class gets the same comparableValue, and comparableOrder takes the
      // argument position.
      comparableValue = 0x01000001;
      comparableOrder = index;
      this.index = index;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int result = 0;
      for (int i = 0; i < args.length; i++) {
        // Matches on the exact class name, so every String argument qualifies, including ones
        // other selectors also match; the Set pass decides which selector gets it.
        if (args[i].className.equals("String")) {
          result++;
          selectors.add(new Selector(i));
        }
      }
      return result;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      // Returns 0 when another selector has already claimed this argument, leaving all fields
      // unset; otherwise it records the claim first and returns 1.
      if (selected.contains(args[index]))
        return 0;
      selected.add(args[index]);
      name = args[index].name;
      defaultValue = args[index].defaultValue;
      caption = args[index].caption;
      description = args[index].description;
      enums = args[index].enums;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent() {
      return new ACString(name, defaultValue, caption, description, enums, critical);
    }
  }

  public ACString(String name, String defaultValue, String caption,
                  String description, ASysProcInfo.Arg.Enum[] enums, boolean critical) 
  {
    this();
    this.name = name;
    // A null default becomes empty text, which setArgComponentValue shows when the owner has no
    // value.
    this.defaultValue = defaultValue == null ? "" : defaultValue;
    this.caption = caption;
    this.description = description;
    this.enums = enums;
    ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
    if (description != null) {
      jTextField1.setToolTipText(description);
    }
    jTextField1.setText(defaultValue);
  }
  
  //////////////////////////////////////////////////////////// Common staff

  private String name;
  private String defaultValue;
  private String caption;
  private String description;
  private ASysProcInfo.Arg.Enum[] enums;
  private ArgOwner owner;
  
  public String getArgComponentName() {
    return name;
  }
  
  public String getArgComponentCaption() {
    return caption;
  }
  
  /**
   * Use cases:
   *   1) name == null, value is defaultValue: initial value
   *   2) name == null, value is other value: value was changed by owner
   *   3) name == variable name, value is null: variable was deleted by owner
   *   4) name == variable name, value is non-null: variable was changed by owner
   */
  public void setArgComponentValue(String name, Object value) {
    // The name parameter is not consulted. Example: a Link shows as "=" plus its text, a null
    // value shows the default, and the String "=x" shows as "==x" so it is not read back as a
    // link.
    String text;
    if (value instanceof Link) {
      text = "=" + value.toString();
    } else if (value == null) {
      text = defaultValue;
    } else {
      text = value.toString();
      if (text.startsWith("="))
        text = "=" + text;
    }
    jTextField1.setText(text);
  }

  public void bindArgComponent(ArgOwner argOwner) {
    if (argOwner == null)
      return;
    // The owner must be stored before the listener below is added, because the listener reports
    // through it.
    owner = argOwner;
    ArgLinkComponent argLinker = owner.newArgLinker(name, this);
    ArgTools.addArgLinkerShortcutKey(jTextField1, argLinker);
    jPanel1.add(argLinker, BorderLayout.EAST);  
    
    ArgTools.setMaxHeight(this); //no such as preferred size!
  
    // The current value is loaded before the document listener is attached, so this initial fill
    // does not fire fireArgChanged; later calls of setArgComponentValue do.
    Object value = owner.getArgValue(name);
    setArgComponentValue(null, value);
    owner.fireArgBinded(new ArgEvent(this, name, value));
    
    jTextField1.getDocument().addDocumentListener(
      new DocumentListener() {
        // Every insert or removal reports the whole current value, so each keystroke, and each
        // setText, notifies the owner.
        public void insertUpdate(DocumentEvent e) {changedUpdate(e);}
        public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
        public void changedUpdate(DocumentEvent e) {
          owner.fireArgChanged(new ArgEvent(ACString.this, name, getArgValue()));
        }
      }
    );
  }

  public Object getArgComponentValue(String name) {
    if (this.name.equals(name))
      return getArgValue();
    else
      return null;
  }
  
  private Object getArgValue() {
    // Example: "abc" gives "abc", "=abc" gives Link("abc"), "==abc" gives the String "=abc", and
    // empty text gives null.
    String text = jTextField1.getText();
    if (text.length() > 0) {
      if (text.charAt(0) == '=')
        if (text.startsWith("==")) {
          return text.substring(1);
        } else {
          return new Link(text.substring(1));
        }
      else
        return text;
    } else {
      return null;
    }
  }
  
  public void apply() {
    // Requires a prior bindArgComponent with a non-null owner.
    owner.setArgValue(name, getArgValue());
  }


  //////////////////////////////////////////////////////////// Specific staff

  JLabel jLabel1 = new JLabel();
  JTextField jTextField1 = new JTextField();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  public ACString() {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    setLayout(gridLayout1);
    // A 1x1 preferred size keeps the field's text length from setting the grid cell width, so the
    // label side sets it instead.
    jTextField1.setPreferredSize(new Dimension(1, 1));
    jLabel1.setIcon(new ImageIcon(AQuickLoadableImage.getImageAndPrintException(
        ACString.class, "ACString.aqli")));
    jLabel1.setText(" ");
    // Freezes the preferred size as measured with the icon and a single space, so caption text set
    // later does not change it.
    jLabel1.setPreferredSize(jLabel1.getPreferredSize());
    jLabel1.setVerticalAlignment(SwingConstants.TOP);
    jPanel1.setLayout(borderLayout1);
    add(jPanel1, null);
    jPanel1.add(jLabel1, BorderLayout.CENTER);
    add(jTextField1, null);
  }
}
