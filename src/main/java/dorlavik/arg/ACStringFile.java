/*
 * Edits a String argument that holds a file name, using a caption label on one half and, on the
 * other, a text field with a "..." button that opens a file chooser. Its Selector takes only
 * String arguments with a category starting with "fileName" and keeps that category text. That
 * text later drives the chooser's filters and dialog type. Binding, value display, edit reporting
 * and the "=" link escaping follow the same flow as ACString.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACStringFile extends JPanel implements ArgComponent {

  /**
   * Selectors here share comparableValue with those of ACStringText. Each one keeps the category
   * text found in the List pass, since the Set pass does not look it up again.
   */
  public static class Selector extends ArgSelector {
    int index;
    String name;
    String caption;
    String description;
    String fileNameParams;
    boolean critical;
    
    public Selector() {
    }

    Selector(int index, String fileNameParams) {
      comparableValue = 0x01000002;
      comparableOrder = index;
      this.index = index;
      this.fileNameParams = fileNameParams;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
      int result = 0;
      for (int i = 0; i < args.length; i++) {
        ASysProcInfo.Arg arg = args[i];
        if (arg.className.equals("String")) {
          // Null means no category starts with "fileName", and the argument is skipped.
          String fileNameParams = arg.categoryStartsWith("fileName");
          if (fileNameParams != null) {
            result++;
            selectors.add(new Selector(i, fileNameParams));
          }
        }
      }
      return result;
    }
    
    public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
      // Claims the argument unless another selector already has it; returns 1 only on a successful
      // claim.
      if (selected.contains(args[index]))
        return 0;
      selected.add(args[index]);
      name = args[index].name;
      caption = args[index].caption;
      description = args[index].description;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent() {
      return new ACStringFile(name, fileNameParams, caption, description, critical);
    }
  }

  public ACStringFile(String name, String fileNameParams, String caption,
                      String description, boolean critical) 
  {
    this();
    this.name = name;
    this.fileNameParams = fileNameParams;
    this.caption = caption;
    this.description = description;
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
  private String fileNameParams;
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
    jTextField1.setText(text);
    // Moves the caret to the start so a long path shows its beginning rather than its end.
    jTextField1.setCaretPosition(0);
  }

  public void bindArgComponent(ArgOwner argOwner) {
    if (argOwner == null)
      return;
    owner = argOwner;
    ArgLinkComponent argLinker = owner.newArgLinker(name, this);
    ArgTools.addArgLinkerShortcutKey(jTextField1, argLinker);
    jPanel1.add(argLinker, BorderLayout.EAST);  
    // Freezes the field's current preferred size so later long paths do not widen the layout.
    jTextField1.setPreferredSize(jTextField1.getPreferredSize());
    ArgTools.setMaxHeight(this); //no such as preferred size!
    // Reads the stored value before the listener is attached, so this first fill raises no change
    // event.
    Object value = owner.getArgValue(name);
    setArgComponentValue(null, value);
    owner.fireArgBinded(new ArgEvent(this, name, value));
    jTextField1.getDocument().addDocumentListener(
      new DocumentListener() {
        // Each insert or removal, including text set by the file chooser, reports the full current
        // value.
        public void insertUpdate(DocumentEvent e) {changedUpdate(e);}
        public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
        public void changedUpdate(DocumentEvent e) {
          owner.fireArgChanged(new ArgEvent(ACStringFile.this, name, getArgValue()));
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
  
  /**
   * Empty text reads as null; a leading "=" starts a Link, and "==" yields a literal String with
   * one "=" removed.
   */
  private Object getArgValue() {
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

  public ACStringFile() {
    initComponents();
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    jPanel2 = new JPanel();
    jTextField1 = new JTextField();
    jButton1 = new JButton();

    // GridLayout(1, 0) puts the label panel and the field panel in one row at equal widths.
    setLayout(new GridLayout(1, 0));

    jPanel1.setLayout(new BorderLayout());

    jPanel1.add(jLabel1, BorderLayout.CENTER);

    add(jPanel1);

    jPanel2.setLayout(new BorderLayout());

    jPanel2.add(jTextField1, BorderLayout.CENTER);

    jButton1.setText("...");
    jButton1.setMargin(new Insets(2, 4, 2, 4));
    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jPanel2.add(jButton1, BorderLayout.EAST);

    add(jPanel2);

  }//GEN-END:initComponents

  /**
   * Directories always pass so the user can navigate. Files pass when the name ends with "." plus
   * ext, compared case-sensitively; for example, ext "txt" accepts "a.txt" but not "a.TXT".
   */
  private static class FileFilter extends javax.swing.filechooser.FileFilter {
    String ext;
    FileFilter(String ext) {this.ext = ext;}
    public boolean accept(File f) {
      if (f.isDirectory())
        return true;
      else
        return f.toString().endsWith("." + ext);
    }
    public String getDescription() {
      return ext + " files";
    }
  }

  private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
    // Starts the chooser from the path currently in the field.
    JFileChooser jFileChooser = new JFileChooser(jTextField1.getText());
    // Splits the category text on single whitespace characters. Tokens from the last down to index
    // 1 each add a filter, and token 0 adds none. At least two tokens are required because index 1
    // is read below.
    String[] fileNameParams = this.fileNameParams.split("\\s");
    for (int i = fileNameParams.length - 1; i > 0; i--)
      jFileChooser.addChoosableFileFilter(new FileFilter(fileNameParams[i]));
    // Token 1 picks open or save; any other value leaves the chooser's default dialog type.
    String typeOfDialog = fileNameParams[1];
    if (typeOfDialog.equals("fileName-open"))
      jFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    else
    if (typeOfDialog.equals("fileName-save"))
      jFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    jFileChooser.setDialogTitle("Select file name");
    jFileChooser.setApproveButtonText("Select");
    // Null button text uses the approve text set just above. An approved choice writes the full
    // path into the field, which fires the document listener.
    if (jFileChooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION)
      jTextField1.setText(jFileChooser.getSelectedFile().toString());
  }//GEN-LAST:event_jButton1ActionPerformed

  private javax.swing.JLabel jLabel1;
  private javax.swing.JButton jButton1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JTextField jTextField1;

  // End of variables declaration//GEN-END:variables

}
