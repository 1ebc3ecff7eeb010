/*
 * Edits a multi-line String argument in a monospaced text area placed under a caption row, which
 * holds a toggle button for showing or hiding the area. Its Selector takes String arguments whose
 * category starts with "text" and reads the row count from the rest of that category. On binding,
 * the visible state is read from the "editor-visible" attribute of the owner's arg element. Each
 * toggle writes that attribute back, so the state persists with the owner's data. Values, edits
 * and "=" link escaping work as in ACString.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACStringText extends JComponent implements ArgComponent {

  public static class Selector extends ArgSelector {
    int index;
    String name;
    String defaultValue;
    int rows;
    String caption;
    String description;
    ASysProcInfo.Arg.Enum[] enums;
    boolean critical;
    
    public Selector() {
    }
    
    Selector(int index) {
      // Uses the same comparableValue as the selectors of ACStringFile.
      comparableValue = 0x01000002;
      comparableOrder = index;
      this.index = index;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int result = 0;
      for (int i = 0; i < args.length; i++) {
        ASysProcInfo.Arg arg = args[i];
        if (arg.className.equals("String")) {
          // Null means no category starts with "text". The category text itself is not stored, so
          // the Set pass looks it up again.
          String text = arg.categoryStartsWith("text");
          if (text != null) {
            result++;
            selectors.add(new Selector(i));
          }
        }
      }
      return result;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      if (selected.contains(args[index]))
        return 0;
      selected.add(args[index]);
      name = args[index].name;
      defaultValue = args[index].defaultValue;
      try {
        // Rows come from the category text after its first four characters: "text12" gives 12,
        // while "text" leaves an empty string that fails to parse and falls back to 5. This relies
        // on the lookup being non-null, as it was when this selector was created.
        rows = Integer.parseInt(args[index].categoryStartsWith("text").substring(4));
      } catch (NumberFormatException ex) {
        rows = 5;
      }
      caption = args[index].caption;
      description = args[index].description;
      enums = args[index].enums;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent() {
      return new ACStringText(name, defaultValue, rows, caption, description, enums, critical);
    }
  }

  public ACStringText(String name, String defaultValue, int rows, String caption,
                      String description, ASysProcInfo.Arg.Enum[] enums, boolean critical) 
  {
    this();
    this.name = name;
    this.defaultValue = defaultValue == null ? "" : defaultValue;
    // Rows are set before the scroll pane's preferred size is frozen, so the frozen height matches
    // that row count.
    this.jTextArea1.setRows(rows);
    this.jScrollPane1.setPreferredSize(this.jScrollPane1.getPreferredSize());
    this.caption = caption;
    this.description = description;
    this.enums = enums;
    ArgTools.setCaptionTextToLabel(jLabel1, name, caption);
    if (description != null) {
      jTextArea1.setToolTipText(description);
    }
    jTextArea1.setText(defaultValue);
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
    jTextArea1.setText(text);
    // Unlike ACString, the caret returns to the start, so the first lines show after a value is
    // set.
    jTextArea1.setCaretPosition(0);
  }
  
  public void bindArgComponent(ArgOwner argOwner) {
    if (argOwner == null)
      return;
    owner = argOwner;
    ArgLinkComponent argLinker = owner.newArgLinker(name, this);
    ArgTools.addArgLinkerShortcutKey(jTextArea1, argLinker);
    jPanel1.add(argLinker, BorderLayout.EAST);  
    
    // Caps the height while the scroll pane is still in place; setEditorVisible below then clears
    // or reapplies the cap to match the stored state.
    ArgTools.setMaxHeight(this); //no such as preferred size!
  
    Object value = owner.getArgValue(name);
    // The owner's element for this argument must exist. Only the exact attribute text "true" shows
    // the area, and anything else hides it.
    boolean editorVisible = owner.getArgElement(name).getAttribute("editor-visible").equals("true");
    setEditorVisible(editorVisible);
    // setSelected fires no action event, so the toggle handler does not run and nothing is written
    // back during binding.
    jToggleButtonEditorVisible.setSelected(editorVisible);
    setArgComponentValue(null, value);
    owner.fireArgBinded(new ArgEvent(this, name, value));
    
    // The listener is added after the initial value is loaded, so loading raises no change event.
    jTextArea1.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {changedUpdate(e);}
        public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
        public void changedUpdate(DocumentEvent e) {
          owner.fireArgChanged(new ArgEvent(ACStringText.this, name, getArgValue()));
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
    // Example: "=abc" yields Link("abc"), "==abc" yields the String "=abc", and empty text yields
    // null.
    String text = jTextArea1.getText();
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

  BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JTextArea jTextArea1 = new JTextArea();
  JScrollPane jScrollPane1 = new JScrollPane();
  TitledBorder titledBorder1;
  JPanel jPanel2 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JToggleButton jToggleButtonEditorVisible = new JToggleButton();
  
  /**
   * Use setEditorVisible() in preference to setVisible()!
   */
  private void setEditorVisible(boolean value) {
    // Showing adds the scroll pane back in the centre and clears the maximum size so the component
    // can grow. Hiding removes the pane and caps the height again through ArgTools.setMaxHeight.
    if (value) {
      add(jScrollPane1, BorderLayout.CENTER);
      setMaximumSize(null);
    } else {
      remove(jScrollPane1);
      ArgTools.setMaxHeight(this);
    }
  }

  public ACStringText() {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    this.setLayout(borderLayout1);
    jLabel1.setIcon(new ImageIcon(ACString.class.getResource("ACStringText.png")));
    // A 1x1 preferred size keeps the label's caption text from setting the width of its grid cell.
    jLabel1.setPreferredSize(new Dimension(1, 1));
    jLabel1.setVerticalAlignment(SwingConstants.TOP);
    // A monospaced font with tab size 2 keeps columns aligned in the edited text.
    jTextArea1.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
    jTextArea1.setTabSize(2);
    jPanel2.setLayout(gridLayout1);
    jPanel1.setLayout(borderLayout2);
    jPanel3.setLayout(borderLayout3);
    jToggleButtonEditorVisible.setDisabledIcon(new ImageIcon(ACStringText.class.getResource("ACStringTextMoreD.png")));
    jToggleButtonEditorVisible.setIcon(new ImageIcon(ACStringText.class.getResource("ACStringTextMore.png")));
    jToggleButtonEditorVisible.setMargin(new Insets(0, 2, 0, 2));
    jToggleButtonEditorVisible.setRolloverIcon(new ImageIcon(ACStringText.class.getResource("ACStringTextMoreR.png")));
    jToggleButtonEditorVisible.setSelectedIcon(new ImageIcon(ACStringText.class.getResource("ACStringTextMoreS.png")));
    jToggleButtonEditorVisible.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jToggleButtonEditorVisible_actionPerformed(e);
      }
    });
    // The caption row sits on top as a one-row grid with the label panel and the toggle panel side
    // by side, and the text area's scroll pane fills the centre.
    add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jPanel1, null);
    jPanel1.add(jLabel1, BorderLayout.CENTER);
    jPanel2.add(jPanel3, null);
    jPanel3.add(jToggleButtonEditorVisible, BorderLayout.EAST);
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTextArea1, null);
  }

  void jToggleButtonEditorVisible_actionPerformed(ActionEvent e) {
    boolean editorVisible = jToggleButtonEditorVisible.isSelected();
    // Requires a bound owner. The owner is repainted after the layout change, and the new state is
    // stored as "true" or "false" in the "editor-visible" attribute of its element, which
    // bindArgComponent reads back.
    setEditorVisible(editorVisible);
    owner.repaint();
    owner.getArgElement(name).setAttribute("editor-visible", editorVisible ? "true" : "false");
  }

}
