/*
 * Provides an argument editor for a numeric argument that has enumerated choices, using an
 * editable combo box listing each enum's display text. Incoming values are matched against enum
 * value strings and shown by their text. getArgValue maps text back and converts it to Byte,
 * Short, Integer, Long, Float or Double by type code 1 to 6, and text starting with "=" becomes a
 * Link. The nested Selector takes numeric arguments with non-null enums.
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dorlavik.cell.Link;

public class ACEnumNumber extends JComponent implements ArgComponent {
  private String name;
  private String defaultValue;
  private String caption;
  private String description;
  private ASysProcInfo.Arg.Enum[] enums;
  private int type;
  private ArgOwner owner;

  JLabel jLabel1 = new JLabel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JComboBox<String> jComboBox1 = new JComboBox<String>();

  /**
   * Fills the combo and selects the default, matching it first against enum values and then
   * against texts. defaultValue is stored as the matching text, or as "" if nothing matches. For
   * example, an enum value "1" with text "One" and default "1" selects index 0 and stores "One".
   * The value loop does not break, so the last match wins.
   */
  public ACEnumNumber(String name, String defaultValue,
					  String caption, String description,
					  ASysProcInfo.Arg.Enum[] enums, int type, boolean critical) {
	this();
	jLabel1.setIcon(AQuickLoadableImage.getImageIconAndPrintException(
		ACEnumNumber.class,
		ACNumber.getIconName(type)
	));

    ArgTools.setCaptionTextToLabel(jLabel1, name, caption, critical);
	if (description!=null)
	  jComboBox1.setToolTipText(description);
	this.name = name;
	this.defaultValue = defaultValue==null?"":defaultValue;
	this.caption = caption;
	this.description = description;
	this.enums = enums;
	this.type = type;

	boolean bFindItem = false;
	for (int i = 0; i < enums.length; i++)
	{
	  jComboBox1.addItem(enums[i].text);
	  if (defaultValue!=null)
		if (defaultValue.equals(enums[i].value))
		{
		  jComboBox1.setSelectedIndex(i);
		  this.defaultValue = enums[i].text;
		  bFindItem = true;
		}
	}

	if (!bFindItem)
	{
	  for (int i = 0; i < enums.length; i++)
		if (defaultValue!=null)
		  if (defaultValue.equals(enums[i].text))
		  {
			jComboBox1.setSelectedIndex(i);
			this.defaultValue = enums[i].text;
			bFindItem = true;
			break;
		  }
	  if (!bFindItem) this.defaultValue = "";
	}
  }

  /**
   * A Link shows as "=name" text in the editable combo. Any other value is compared by its string
   * form with each enum value, so Integer 2 matches "2", and an unmatched value is shown raw. A
   * null value selects the stored default text.
   */
  public void setArgComponentValue(String name, Object value) {
	if (value instanceof Link)
	  jComboBox1.setSelectedItem("=" + value.toString());
	else
	if (value!=null)
	{
      boolean findItem = false;
      for (int i=0; i<enums.length; i++)
      {
		if (enums[i].value.equals(value + ""))
		{
		  jComboBox1.setSelectedItem(enums[i].text);
          findItem = true;
		  break;
		}
	  }
      if (!findItem)
        jComboBox1.setSelectedItem(value.toString());
	}
	else
    {
	  jComboBox1.setSelectedItem(defaultValue);
    }
  }

  public String getArgComponentName() { return name; }
  public String getArgComponentCaption() { return caption; }

  public void bindArgComponent(ArgOwner argOwner) {
	if ( argOwner==null ) return;
	owner = argOwner; // Сохранение ссылки на владелца
	jPanel2.add( owner.newArgLinker(name, this), // Добавление на форму иконки связывания
	BorderLayout.EAST
	);
	ArgTools.setMaxHeight(this);
	Object argValue = owner.getArgValue(name);
	// The name argument is ignored by setArgComponentValue, so null is passed.
	setArgComponentValue(null, argValue);
	owner.fireArgBinded( new dorlavik.arg.ArgEvent(this,
	name, argValue)  ); // Вьюер получает объект, связанный с агументом

    // The listener is added after the initial value is set, so loading does not fire a change.
    jComboBox1.addItemListener(new ItemListener()
	{
	  public void itemStateChanged(ItemEvent e) {
	    owner.fireArgChanged(new ArgEvent(ACEnumNumber.this, name, getArgValue()));
	  }});
	}

	public void apply() {
	  owner.setArgValue(name, getArgValue());
	}

	/**
	 * Type codes 1 to 6 map to Byte through Double. A parse failure throws NumberFormatException,
	 * a subclass of IllegalArgumentException; for example, type 1 with "300" is out of byte range.
	 */
	Number asNumber(String value) throws IllegalArgumentException {
	  switch(type) {
	  case 1: return Byte.valueOf(value);
	  case 2: return Short.valueOf(value);
	  case 3: return Integer.valueOf(value);
	  case 4: return Long.valueOf(value);
	  case 5: return Float.valueOf(value);
	  case 6: return Double.valueOf(value);
	  default:
		throw new IllegalArgumentException(name + "=" + value + " not a number");
	  }
	}

    /**Construct the component*/
    public ACEnumNumber() {
      try {
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
    /**Component initialization*/
    private void jbInit() throws Exception  {
      this.setLayout(gridLayout1);
      add(jPanel2, null);
      add(jPanel1, null);
      jPanel1.setLayout(new BorderLayout());
      jPanel2.setLayout(new BorderLayout());
      // Editable so the user can type a number outside the enum list or an "=link".
      jComboBox1.setEditable(true);
      jLabel1.setPreferredSize(new Dimension(1,1));
      jPanel2.add(jLabel1, BorderLayout.CENTER);
      jPanel1.add(jComboBox1, BorderLayout.CENTER);
    }

  public Object getArgComponentValue(String name) {
	if (this.name.equals(name))
	  return getArgValue();
	return null;
  }

  /**
   * Empty text yields null and "=x" yields Link("x"). Enum text is converted through its value,
   * and other typed text is parsed directly. Any parse failure yields null. With no selection, the
   * concatenation gives "null", which also fails parsing and returns null.
   */
  private Object getArgValue() {
	String text = jComboBox1.getSelectedItem()+"";
      if (text.length() <= 0) {
        return null;
      }
      else if (text.charAt(0)=='=') {
        return new Link(text.substring(1));
      }
      try {
		for (int k=0; k<enums.length; k++)
		  if (text.equals(enums[k].text))
			return asNumber(enums[k].value);
          return asNumber(text);
      }
      catch (Exception ex) {
        return null;
      }
	}

  public static class Selector extends dorlavik.arg.ArgSelector {
	int index;
	int type;
	String name;
	String defaultValue;
	String caption;
	String description;
	String category;
	ASysProcInfo.Arg.Enum[] enums;
      boolean critical;

	public Selector() {}
	Selector(int index, int type) {
	  super();
	  this.comparableValue = 0x01000002;
	  this.comparableOrder = index;
	  this.index = index;
	  this.type = type;
	}

	/**
	 * Adds one Selector for each argument of type 1 to 6 whose enums array is non-null, recording
	 * its type code, and returns the count added.
	 */
	public int selectArgs(ASysProcInfo.Arg[] args, List selectors) {
	  int result = 0;
	  for(int i = 0; i < args.length; i++) {
		int type = ASysType.fromName(args[i].className);
		switch(type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		  if (args[i].enums != null) {
			result++;
			selectors.add(new Selector(i, type));
		  }
		}
	  }
	  return result;
	}

	/**
	 * Returns 0 when another selector has already claimed the argument; otherwise it claims it,
	 * copies its metadata for newComponent and returns 1.
	 */
	public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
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
	  return new ACEnumNumber(name, defaultValue, caption,
							  description, enums, type, critical);
	}
  }
}
