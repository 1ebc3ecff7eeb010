/*
 * Shows one string argument as an editable combo box whose list holds the display texts of an enum
 * table, while the value it reports is the matching enum value. The nested Selector first scans a
 * procedure's arguments for string arguments that have enums, then claims one argument in a shared
 * set, copies its fields and builds the component. bindArgComponent must set an owner before apply
 * is used, because it reads the owner's current value, shows it and only then starts reporting
 * edits.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AQuickLoadableImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

// String value - but editable combo-box with list of strings

public class ACEnumStr
    extends JComponent
    implements ArgComponent
{
  private String name;
  private String defaultValue;
  private String caption;
  private String description;
  private ASysProcInfo.Arg.Enum[] enums;

  // required for ArgComponent interface:
  private ArgOwner owner;

  JLabel jLabel1 = new JLabel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JComboBox jComboBox1 = new JComboBox();

  public ACEnumStr(
    String name, String defaultValue,
    String caption, String description,
    ASysProcInfo.Arg.Enum[] enums, boolean critical)
  {
    this();

    ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
    if (description != null) jComboBox1.setToolTipText(description);

    this.name = name;
    // A null default becomes empty here; the loops below replace it with the matched display text,
    // or reset it to empty when nothing matches.
    this.defaultValue = defaultValue == null ? "" : defaultValue;
    this.caption = caption;
    this.description = description;
    this.enums = enums;

    String S = "";
    boolean bFindItem = false;
    for (int i = 0; i < enums.length; i++)
    {
      S = enums[i].text;
      jComboBox1.addItem(S);
      // A match on the enum value wins, and since this loop has no break, the last entry with that
      // value is selected. Example: default "L" with an entry of value "L" and text "Left" selects
      // that row and stores "Left" as the default.
      if (defaultValue != null && defaultValue.equals(enums[i].value))
      {
        jComboBox1.setSelectedIndex(i);
        this.defaultValue = S;
        bFindItem = true;
      }
    }

    // Fallback for a default that is already a display text: it is compared against the texts and
    // the first match is taken.
    if (!bFindItem)
    {
      for (int i = 0; i < enums.length; i++)
      {
        S = enums[i].text;
        if (defaultValue != null && defaultValue.equals(S))
        {
          jComboBox1.setSelectedIndex(i);
          this.defaultValue = S;
          bFindItem = true;
          break;
        }
      }
      if (!bFindItem) this.defaultValue = "";
    }
  }

  public void setArgComponentValue(String name, Object value)
  {
    // A link is shown as '=' plus its text, which getArgValue turns back into a Link; other values
    // show their enum text when they equal an enum value, else their own string, and null restores
    // the default display text.
    if (value instanceof Link) jComboBox1.setSelectedItem("=" + value.toString());
    else if (value != null)
    {
      boolean findItem = false;
      for (int i = 0; i < enums.length; i++)
        if (enums[i].value.equals(value))
        {
          jComboBox1.setSelectedItem(enums[i].text);
          findItem = true;
          break;
        }
      if (!findItem) jComboBox1.setSelectedItem(value.toString());
    }
    else jComboBox1.setSelectedItem(defaultValue);
  }

  // implementation of ArgComponent interface:
  public String getArgComponentName()
  {
    return name;
  }

  public String getArgComponentCaption()
  {
    return caption;
  }

  public void bindArgComponent(ArgOwner argOwner)
  {
    if (argOwner == null) return;
    owner = argOwner;

    jPanel2.add(owner.newArgLinker(name, this), BorderLayout.EAST);
    ArgTools.setMaxHeight(this);

    Object O = owner.getArgValue(name);
    setArgComponentValue(null, O);
    owner.fireArgBinded(new ArgEvent(this, name, O));

    // The listener is attached only after the initial value is shown, so binding itself reports no
    // change through fireArgChanged.
    jComboBox1.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        owner.fireArgChanged(new ArgEvent(ACEnumStr.this, name, getArgValue()));
      }
    });
  }

  public void apply()
  {
    // owner is only set by bindArgComponent, so this needs a prior bind.
    owner.setArgValue(name, getArgValue());
  }

  public ACEnumStr()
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

  private void jbInit()
      throws Exception
  {
    // The default GridLayout places the caption panel and the combo panel side by side in
    // equal-width cells.
    this.setLayout(gridLayout1);
    this.add(jPanel2, null);
    this.add(jPanel1, null);
    jPanel1.setLayout(new BorderLayout());
    jPanel2.setLayout(new BorderLayout());
    jLabel1.setIcon(new ImageIcon(AQuickLoadableImage.
                                  getImageAndPrintException(ACString.class,
        "ACString.aqli")));
    jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    // A 1x1 preferred size keeps the caption from setting the width of its cell.
    jLabel1.setPreferredSize(new Dimension(1, 1));
    jComboBox1.setEditable(true);
    jPanel2.add(jLabel1, BorderLayout.CENTER);
    jPanel1.add(jComboBox1, BorderLayout.CENTER);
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
    // Text starting with '=' names a link, so "=abc" yields a Link built from "abc".
    if (S.charAt(0) == '=')
    {
      return new Link(S.substring(1));
    }
    else
    {
      try
      {
        // A display text maps back to its enum value; edited text matching no entry is returned as
        // typed.
        for (int k = 0; k < enums.length; k++)
          if (S.equals(enums[k].text)) return enums[k].value;
        return S;
      }
      catch (Exception ex)
      {
        return null;
      }
    }
  }

  public static class Selector
      extends ArgSelector
  {
    int index;
    String name;
    String defaultValue;
    String caption;
    String description;
    String category;
    ASysProcInfo.Arg.Enum[] enums;

    boolean critical;

    public Selector()
    {
    }

    Selector(int index)
    {
      comparableValue = 0x1000002;
      comparableOrder = index;
      this.index = index;
    }

    /**
     * Adds one Selector per argument of string type that has an enum table, remembering its
     * position, and returns how many were added.
     */
    public int selectArgs(ASysProcInfo.Arg[] args, List selectors)
    {
      int result = 0;
      for (int i = 0; i < args.length; i++)
      {
        int type = ASysType.fromName(args[i].className);
        if (type == ASysType.STRING && args[i].enums != null)
        {
          result++;
          selectors.add(new ACEnumStr.Selector(i));
        }
      }
      return result;
    }

    public int selectArgs(ASysProcInfo.Arg[] args, Set selected)
    {
      // Each argument is claimed once across all selectors sharing the set; a second claim returns
      // 0 and leaves this selector's fields unset, so newComponent belongs after a return of 1.
      if (selected.contains(args[index])) return 0;
      selected.add(args[index]);
      this.name = args[index].name;
      defaultValue = args[index].defaultValue;
      caption = args[index].caption;
      description = args[index].description;
      enums = args[index].enums;
      critical = args[index].categoryContains("critical");
      return 1;
    }

    public JComponent newComponent()
    {
      return new ACEnumStr(name, defaultValue, caption, description, enums,
                           critical);
    }
  }
}
