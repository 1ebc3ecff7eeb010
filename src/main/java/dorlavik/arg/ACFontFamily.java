/*
 * Shows one string argument as an editable combo box listing the font family names of the local
 * graphics environment. The nested Selector picks string arguments whose first category is
 * "fontfamily", claims each in a shared set and copies name, caption, description, default and
 * critical flag into the component it builds. Binding to an owner loads the current value into the
 * combo and apply writes the selection back; text with a leading '=' is reported as a Link, any
 * other text as the family name itself.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dorlavik.cell.Link;

public class ACFontFamily
    extends JComponent
    implements ArgComponent

{
  private ArgOwner owner;
  private String name;
  private String caption;
  private String description;
  private String defaultValue;

  public static class Selector
      extends ArgSelector

  {

    int index;
    String name;
    String caption;
    String description;
    String defaultValue;

    boolean critical;

    public Selector()
    {

    }

    public Selector(int index)
    {
      comparableValue = 0x1000002;
      comparableOrder = index;
      this.index = index;
    }

    public int selectArgs(ASysProcInfo.Arg[] args, List selectors)
    {
      int result = 0;
      for (int i = 0; i < args.length; i++)
      {
        if (ASysType.fromName(args[i].className) == ASysType.STRING)
        {
          String[] ctgs = args[i].category;
          // Arguments without categories are skipped, and only the first category is compared.
          if (ctgs == null || ctgs.length < 1) continue;
          if (ctgs[0].equals("fontfamily"))
          {
            selectors.add(new ACFontFamily.Selector(i));
            result++;
          }
        }
      }
      return result;
    }

    public int selectArgs(ASysProcInfo.Arg[] args, Set selected)
    {
      // Returns 0 when another selector already claimed this argument, leaving the fields unset
      // for newComponent.
      if (selected.contains(args[index])) return 0;
      selected.add(args[index]);
      this.name = args[index].name;
      this.caption = args[index].caption;
      this.description = args[index].description;
      this.defaultValue = args[index].defaultValue;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent()
    {
      return new ACFontFamily(name, caption, description, defaultValue,
                              critical);
    }

  }

  public ACFontFamily(String name, String caption, String description,
                      String defaultValue, boolean critical)
  {
    // this() builds the layout before any field is filled.
    this();

    this.name = name;
    this.caption = caption;
    this.description = description;
    this.defaultValue = defaultValue;
    ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
    // The tooltip goes on the whole component rather than on the combo box.
    if (description != null) setToolTipText(description);

    String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getAvailableFontFamilyNames();
    // Adding the first family into an empty combo model also selects it, so some family is shown
    // until a value is set.
    for (int i = 0; i < fontList.length; i++)
    {
      jComboBox1.addItem(fontList[i]);
    }

    jComboBox1.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // owner is null until bindArgComponent, so changes made before binding are not reported.
        if (owner != null)
          owner.fireArgChanged(new ArgEvent(ACFontFamily.this, name,
                                            getArgComponentValue(name)));
      }
    });

    // Minimum and maximum are pinned to the preferred size measured after the font list is loaded.
    jComboBox1.setMaximumSize(jComboBox1.getPreferredSize());
    jComboBox1.setMinimumSize(jComboBox1.getPreferredSize());

  }

  public ACFontFamily()
  {
    try
    {
      jbInit();
    }

    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  public String getArgComponentName()
  {
    return name;
  }

  public String getArgComponentCaption()
  {
    return caption;
  }

  public Object getArgComponentValue(String name)
  {
    if (this.name.equals(name)) return getArgValue();
    else return null;
  }

  private Object getArgValue()
  {
    Object sel = jComboBox1.getSelectedItem();
    if (sel == null) return null;
    String S = "" + sel;
    if (S.length() <= 0) return null;
    if (S.charAt(0) == '=')
    {
      return new Link(S.substring(1));
    }
    else
    {
      return S;
    }
  }

  public void setArgComponentValue(String name, Object value)
  {
    // Null shows the stored default; any other value, even a name not in the font list, goes into
    // the editable combo as its string.
    if (value instanceof Link) jComboBox1.setSelectedItem("=" + value.toString());
    else if (value == null) jComboBox1.setSelectedItem(defaultValue);
    else jComboBox1.setSelectedItem(value.toString());
  }

  public void bindArgComponent(ArgOwner argOwner)
  {
    if (argOwner == null) return;
    owner = argOwner;

    // The owner's linker widget sits to the right of the caption label.
    jPanel2.add(owner.newArgLinker(name, this), BorderLayout.EAST);
    ArgTools.setMaxHeight(this);

    Object O = owner.getArgValue(name);
    setArgComponentValue(null, O);
    // The bind event carries the value read from the owner, fired before the listener below is
    // attached.
    owner.fireArgBinded(new ArgEvent(this, name, O));

    jComboBox1.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        owner.fireArgChanged(new ArgEvent(ACFontFamily.this, name, getArgValue()));
      }
    });
  }

  public void apply()
  {
    owner.setArgValue(name, getArgValue());
  }

  JLabel jLabel1 = new JLabel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JComboBox jComboBox1 = new JComboBox();

  private void jbInit()
      throws Exception
  {
    this.setLayout(gridLayout1);
    this.add(jPanel2, null);
    this.add(jPanel1, null);
    jPanel1.setLayout(new BorderLayout());
    jPanel2.setLayout(new BorderLayout());
    // The icon is looked up as a class resource relative to this package.
    jLabel1.setIcon(new ImageIcon(ACEnumStr.class.getResource("ACString.png")));
    jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    jLabel1.setPreferredSize(new Dimension(1, 1));
    jComboBox1.setEditable(true);
    jPanel2.add(jLabel1, BorderLayout.CENTER);
    jPanel1.add(jComboBox1, BorderLayout.CENTER);
  }

}
