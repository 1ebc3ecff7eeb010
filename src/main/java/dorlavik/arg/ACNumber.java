/*
 * Builds a Swing editor for one numeric argument: a caption label, a text field with a spin
 * button, an optional slider and an optional length-unit combo. A Behavior subclass picked by the
 * type code (1 to 6, Byte up to Double) parses text through the matching wrapper class's valueOf,
 * clamps spin steps to the bounds and formats the text. Typing, spinning and sliding all end up in
 * the field `value`; the document listener fires a change to the owner on each edit, except during
 * a spin or slide, after which spinFinished fires once if the number changed. Text starting with
 * "=" is a link to another argument and disables the spin button, slider and units. Selector picks
 * numeric arguments and turns their category strings into range, step, slider, digits and length
 * settings, and bindArgComponent must run before apply, spinning or link values, since those use
 * owner.
 */
package dorlavik.arg;

import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import com.dorlavik.component.CSlider;
import com.dorlavik.component.CSpinButton;
import com.dorlavik.component.CSpinButtonAlloy;
import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.IOutfitHost;
import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.fop.LengthPack;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACNumber 
    extends
        JComponent
    implements
        ArgComponent,
        CSpinButton.SpinListener,
        CSlider.ValueListener,
        IOutfitHost
{
    /**
     * Shared resource bundle, handed to the outfitter through GetSettings.
     */
    private static final ISettings res = new BundleSettings("dorlavik.arg.resources.ACNumber");

    private String              name;
    private String              defaultValue;
    private String              caption;
    private String              description;
    private int                 type;
    /**
     * -1 means no slider; the constructor only builds a slider when this is above -1, and
     * IntegralBehavior.initSlider may force it to 0.
     */
    private int                 sliderBehaviour = -1;
    /**
     * -1 prints floating values with toString; 0 or more formats them to that many digits.
     */
    private int                 ndigits = -1;
    /**
     * Unit index that `value` is currently expressed in; it is the source unit when the combo
     * selection changes.
     */
    private int                 lastUnitCode;

    private Behavior            behavior;
    private ArgOwner            owner;
    /**
     * Current parsed number; null when the field is empty, unparsable or holds a link.
     */
    private Number              value = null;
    /**
     * Number at the start of a spin or slide gesture, compared in spinFinished and then reset to
     * null.
     */
    private Number              lastValue = null;
    private JComboBox           unitsCombo = null;

    /**
     * NaN marks an unset bound or step; initMinMax replaces unset bounds with the type's limits.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private double spinDelta = Double.NaN;
    private double sliderStep = Double.NaN;
    private double defValue = Double.NaN;

    private CSlider jSlider = null;
    /**
     * Turned off while spinning or sliding so each intermediate text change does not fire a change
     * event.
     */
    private boolean reflectChanges = true;

    JLabel jLabelCaption = new JLabel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanelEditor = new JPanel();
    JTextField jTextField = new JTextField();
    BorderLayout borderLayout1 = new BorderLayout();
    CSpinButtonAlloy jSpinButton = 
		new CSpinButtonAlloy(0, this);
    JPanel jPanelCaption = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanelMain = new JPanel();
    GridLayout gridLayout2 = new GridLayout();
    JPanel jPanelSlider = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanelUnits = new JPanel();

    static Class aCNumberClass;

    /**
     * The outfitter hands the combo over in BeforeAttach, and that assignment is what switches
     * length mode on.
     */
    public final class UnitsComboActionListener extends AbstractListener implements ActionListener
    {
	public void BeforeAttach(IOutfittable c)
	{
	    unitsCombo = (JComboBox)c;
	}

	public void actionPerformed(ActionEvent e)
	{
	    if(value==null) return;
	    int i = unitsCombo.getSelectedIndex();

	    // Translates the quantity from the old unit to the newly selected one so the amount stays
	    // the same while the shown number changes; lastUnitCode must be updated after this call,
	    // not before, or the source unit would be wrong.
	    SetNumber(new Double(new LengthPack(value.doubleValue(),lastUnitCode).translate(i).getValue()));

	    lastUnitCode = i;
	}
    }

    private final boolean isLengthMode()
    {
	return (unitsCombo!=null);
    }

    private final Number EncodeNumber()
    {
	// In length mode the number and unit index are packed into one double by LengthPack.encode;
	// DecodeNumber reverses it.
	return isLengthMode()? new Double(LengthPack.encode(value.doubleValue(),unitsCombo.getSelectedIndex())) : value;
    }

    private final Number DecodeNumber(Number n)
    {
	if(isLengthMode())
	{
	    LengthPack p = LengthPack.decode(n.doubleValue());

	    // Side effect: selects the decoded unit in the combo and records it as the current unit.
	    unitsCombo.setSelectedIndex(lastUnitCode = p.getCode());

	    return new Double(p.getValue());
	}
	else
	 return n;
    }

    /**
     * Tries Long.decode first, so "0x1F" gives 31 and "010" is read as octal 8; "2.5" fails there
     * and parses as 2.5; anything else gives NaN.
     */
    private static double parseDouble(String str)
    {
	try
	{
	    return Long.decode(str).longValue();
	}
	catch(Exception x) 
	{
	    try
	    {
		return Double.parseDouble(str);
	    }
	    catch(Exception x2)
	    {
		return Double.NaN;
	    }
	}
    }

    /**
     * Codes 1 to 6 map to Byte, Short, Integer, Long, Float, Double; any other code throws Error.
     */
    private Behavior CreateBehaviorInternal(int type)
    {
	switch(type)
	{
	    case 1 :        return new ByteBehavior();
	    case 2 :        return new ShortBehavior();
	    case 3 :        return new IntegerBehavior();
	    case 4 :        return new LongBehavior();
	    case 5 :        return new FloatBehavior();
	    case 6 :        return new DoubleBehavior();
	    default : throw new Error();
	}
    }

    /**
     * BeginInit resolves the wrapper class and must run before AsNumber or getField are used.
     */
    private Behavior CreateBehavior(int type)
    {
	Behavior b = CreateBehaviorInternal(type);
	b.BeginInit();
	return b;
    }

    /**
     * Order matters: this() builds the layout, initMinMax clamps the bounds and initSlider may
     * change sliderBehaviour or spinDelta before the slider is decided; SetData comes after the
     * slider exists so the slider picks up the start value, and the units combo is added last.
     */
    public ACNumber(String name,String defaultValue,String caption,String description,
		    int type,double spinDelta,int ndigits,double minValue,double maxValue,
		    int sliderBehaviour,double sliderStep,boolean lengthMode,boolean critical)
    {
	this();

	this.name = name;
	this.defaultValue = ATools.toS(defaultValue);
	this.caption = caption;
	this.description = description;
	this.type = type;
	this.spinDelta = spinDelta;
	this.ndigits = ndigits;
	this.minValue = minValue;
	this.maxValue = maxValue;
	this.sliderBehaviour = sliderBehaviour;
	this.sliderStep = sliderStep;

	behavior = CreateBehavior(type);

	jLabelCaption.setIcon(AQuickLoadableImage.getImageIconAndPrintException(aCNumberClass==null? (aCNumberClass=classForName("dorlavik.arg.ACNumber")) : aCNumberClass,getIconName(type)));

	behavior.initMinMax();
	behavior.initSlider();

	ArgTools.setCaptionTextToLabel(jLabelCaption,name,caption,critical);

	if(description!=null) jTextField.setToolTipText(description);

	{
	    // An unparsable default becomes 0 here, used only as the slider's start position.
	    if(Double.isNaN(defValue = parseDouble(defaultValue))) defValue = 0;

	    if(!Double.isNaN(minValue) && 
	       !Double.isNaN(maxValue) &&
	       !Double.isNaN(defValue) &&
	       sliderBehaviour>-1)
	    {
		// The step defaults to a tenth of the range, e.g. bounds 0 and 50 give 5.0.
		jSlider = new CSlider(sliderBehaviour,0,(float)minValue,(float)maxValue,(float)defValue,new Float(Double.isNaN(sliderStep)? (maxValue-minValue)*0.1 : sliderStep));

		jSlider.RightMargin = 3;
		jSlider.addValueListener(this);

		jPanelSlider.add(jSlider,BorderLayout.CENTER);
	    }
	    else
	    {
		// Without a slider its panel is dropped and the component's height capped.
		remove(jPanelSlider);

		ArgTools.setMaxHeight(this);
	    }
	}

	SetData(defaultValue);

	if(lengthMode)
	{
	    JPanel p = new JPanel();
	    
	    // Outfitting should set unitsCombo through UnitsComboActionListener.BeforeAttach, since
	    // the combo is added right after.
	    new ComponentOutfitter(this).Outfit(new OutfitContext(this,aCNumberClass==null? (aCNumberClass=classForName("dorlavik.arg.ACNumber")) : aCNumberClass,p,"LengthUnitsPanel"));

	    jPanelUnits.add(unitsCombo,BorderLayout.EAST);
	}
    }

    static String getIconName(int type)
    {
	// ASysType.NAMES is indexed by the same type code.
	return "resources/ACNumber" + ASysType.NAMES[type] + ".aqli";
    }

    public String getArgComponentName()
    {
	return name;
    }

    public String getArgComponentCaption() 
    {
        return caption;
    }

    public ISettings GetSettings()
    {
        return res;
    }

    public Class GetResourceClass()
    {
        return (aCNumberClass==null)? aCNumberClass=classForName("dorlavik.arg.ACNumber") : aCNumberClass;
    }

    private final boolean HaveLink()
    {
	String s = jTextField.getText();
	return (s!=null)&&s.startsWith("=");
    }

    /**
     * While a link is shown all controls are disabled and the slider is left alone; otherwise the
     * slider follows `value`, or 0 when it is null.
     */
    private final void updateVisuals()
    {
	boolean b = !HaveLink();
	if(jSlider!=null)
	{
	    jSlider.setEnabled(b);
	    if(b) jSlider.setSliderValue(value!=null? value.floatValue() : 0.0F);
	}
	if(isLengthMode()) unitsCombo.setEnabled(b);
	jSpinButton.setEnabled(b);
    }

    /**
     * Once bound, setting the text also triggers the document listener, which re-parses it into
     * `value`.
     */
    private final void SetNumber(Number n)
    {
	value = n;
	behavior.SetText(n);
	updateVisuals();
    }

    private final void SetData(String s)
    {
	SetNumber(behavior.AsNumber(s));
    }

    public Object getArgComponentValue(String name)
    {
	return this.name.equals(name)? getArgValue(false) : null;
    }

    /**
     * With mustUpdateValue the text is parsed again first; "=width" gives Link("width"), a null
     * value gives null, and otherwise the number is returned, encoded with its unit in length
     * mode.
     */
    private Object getArgValue(boolean mustUpdateValue)
    {
	String s = jTextField.getText();
	if(mustUpdateValue) value = behavior.AsNumber(s);

	return HaveLink()? 
		new Link(s.substring(1)) : 
	    ((value!=null)? 
		EncodeNumber() : 
		null);
    }

    /**
     * The name is ignored. For a link, the linked object is decoded only so the unit combo matches
     * it, and `value` stays null; null restores the default text; any other object is shown as
     * text with `value` null.
     */
    public void setArgComponentValue(String name,Object o)
    {
	if(o instanceof Link)
	{
	    value = null;
	    jTextField.setText("="+o.toString());
	    Object o2 = owner.toObject((Link)o); 
	    if(o2 instanceof Number) DecodeNumber((Number)o2);
	}
        else
	if(o==null) 
	{
	    SetData(defaultValue);
	}
	else
	if(o instanceof Number)
	{
	    SetNumber(DecodeNumber((Number)o));
	}
        else
	{
	    value = null;
	    jTextField.setText(o.toString());
	}
    }

    /**
     * Parses the text again so an edit not yet seen as a number is still applied.
     */
    public void apply()
    {
	owner.setArgValue(name,getArgValue(true));
    }
    
    /**
     * The linker and the initial value are set before the document listener is attached, so
     * loading the value does not fire a change event.
     */
    public void bindArgComponent(ArgOwner argOwner)
    {
        if(argOwner==null) return;

        owner = argOwner;

	jPanelCaption.add(owner.newArgLinker(name,this),java.awt.BorderLayout.EAST);
	ArgTools.setMaxHeight(this);

        Object o;
        setArgComponentValue(null,o = owner.getArgValue(name));
        owner.fireArgBinded(new ArgEvent(this,name,o));

	jTextField.getDocument().addDocumentListener(new DocumentListener()
	{
	    public void insertUpdate(DocumentEvent e)  { changedUpdate(e); }
	    public void removeUpdate(DocumentEvent e)  { changedUpdate(e); }
	    public void changedUpdate(DocumentEvent e) 
	    { 
		if(reflectChanges) owner.fireArgChanged(new ArgEvent(ACNumber.this,name,getArgValue(true)));
		updateVisuals();
	    }
	});

	jTextField.setInputVerifier(new InputVerifier()
	{   
	    public boolean verify(JComponent input)
	    {
		String s = ((JTextField)input).getText();

		// Accepts empty text, a link or text the type parses; e.g. "300" fails Byte.valueOf, so it
		// beeps and keeps focus in the field.
		boolean result = (s.length()==0) || s.startsWith("=") || (behavior.AsNumber(s)!=null);

		if(!result) getToolkit().beep();

		return result;
	    }
	});
    }

    /**
     * Only builds the layout; any error from it is printed and the component stays half-built.
     */
    public ACNumber()
    {
	try
	{
	    jbInit();
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	}
    }

    /**
     * Zero rows with one column stacks each child as a row (the main panel, then the slider
     * panel); gridLayout2 is left at one row, so the caption and editor sit side by side.
     */
    private void jbInit() throws Exception {
	gridLayout1.setColumns(1);
	gridLayout1.setRows(0);
	this.setLayout(gridLayout1);

	jSpinButton.setPreferredSize(new Dimension(22, jSpinButton.getPreferredSize().height));
	jPanelEditor.setLayout(borderLayout1);
	jLabelCaption.setVerticalAlignment(SwingConstants.TOP);
	jLabelCaption.setPreferredSize(new Dimension(1,1));
	jPanelCaption.setLayout(borderLayout2);
	jPanelSlider.setLayout(borderLayout3);
	jPanelCaption.add(jLabelCaption, BorderLayout.CENTER);
	jPanelUnits.setLayout(new BorderLayout());
	jPanelEditor.add(jTextField, BorderLayout.CENTER);
	jPanelEditor.add(jPanelUnits, BorderLayout.EAST);
	jPanelUnits.add(jSpinButton, BorderLayout.WEST);
	jPanelMain.setLayout(gridLayout2);
	jPanelMain.add(jPanelCaption, null);
	jPanelMain.add(jPanelEditor, null);
	this.add(jPanelMain, null);
	this.add(jPanelSlider, null);
    }

    /**
     * Links are never stepped, and an empty value becomes "0" instead of stepping; focus and
     * selection are restored in finally so the early returns get them too.
     */
    void inc(double delta)
    {
	try
	{
	    if(HaveLink()) return;

	    if(value==null)
	    {
		SetData("0");
		return;
	    }

	    value = behavior.Advance(delta);
	    if(value==null) getToolkit().beep(); else behavior.SetText(value);
	}
	finally
	{
	    jTextField.grabFocus();
	    jTextField.selectAll();
	}
    }

    //-- CSpinButton.SpinListener implementation

    public synchronized void spinIncrement(int spinId)
    {
	// The first event of a gesture records the starting value; change events stay off until
	// spinFinished.
	if(lastValue==null) lastValue = value;
	reflectChanges = false;
	inc(spinDelta);
    }

    public synchronized void spinDecrement(int spinId)
    {
	if(lastValue==null) lastValue = value;
	reflectChanges = false;
	inc(-spinDelta);
    }

    /**
     * Fires one change if the number differs by doubleValue from the starting one, or if there was
     * no starting value; lastValue is cleared even on the early return.
     */
    public void spinFinished(int spinId)
    {
	reflectChanges = true;
	try
	{
	    if(value==null) return;

	    if((lastValue==null)||(lastValue.doubleValue()!=value.doubleValue())) 
		owner.fireArgChanged(new ArgEvent(this,name,getArgValue(false)));
	}
	finally
	{
	    lastValue = null;
	}
    }

    //-- CSlider.ValueListener implementation

    public synchronized void sliderSetValue(int Id,float v)
    {
	if(lastValue==null) lastValue = value;
	reflectChanges = false;
	// The behaviour converts the float; integral types round it, e.g. 3.6 becomes 4.
	behavior.SetValueFromSlider(v);
    }

    public synchronized void slidingFinished(int Id)
    {
	// A slide ends the same way a spin does.
	spinFinished(0);
    }

    private final class DoubleBehavior extends FloatingPointBehavior
    {
	Number Advance(double d)
	{
	    // Median clamps to the bounds, e.g. with bounds 0 and 10, 9.5 plus 1 gives 10.
	    return new Double(Median(value.doubleValue()+d));
	}

	Number interpret(float f)
	{
	    return new Double(f);
	}
    }

    private final class FloatBehavior extends FloatingPointBehavior
    {
	Number Advance(double d)
	{
	    return new Float((float)Median(value.floatValue()+d));
	}

	Number interpret(float f)
	{
	    return new Float(f);
	}
    }

    private final class LongBehavior extends IntegralBehavior
    {
	Number Advance(double d)
	{
	    return new Long((long)Median(value.longValue()+d));
	}

	Number interpret(float f)
	{
	    return new Long(Math.round(f));
	}
    }

    private final class IntegerBehavior extends IntegralBehavior
    {
	Number Advance(double d)
	{
	    // The sum is clamped before the cast, so the result stays within the bounds, which
	    // initMinMax keeps inside the type's range.
	    return new Integer((int)Median(value.intValue()+d));
	}

	Number interpret(float f)
	{
	    return new Integer(Math.round(f));
	}
    }

    private final class ShortBehavior extends IntegralBehavior
    {
	Number Advance(double d)
	{
	    return new Short((short)Median(value.shortValue()+d));
	}

	Number interpret(float f)
	{
	    return new Short((short)Math.round(f));
	}
    }

    private final class ByteBehavior extends IntegralBehavior
    {
	Number Advance(double d)
	{
	    // With unset bounds a Byte at 127 plus 1 gives 128, clamped to 127 before the cast.
	    return new Byte((byte)Median(value.byteValue()+d));
	}

	Number interpret(float f)
	{
	    return new Byte((byte)Math.round(f));
	}
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
	try
	{
	    return Class.forName(className);
	}
	catch(ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class stringClass;

    /**
     * Parameter list of valueOf(String), looked up on each wrapper class.
     */
    private static final Class[] SIGNATURE_STRING = new Class[] {(stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass)};

    private abstract class Behavior
    {
	private String typeName;
	private Class typeClass;
	private Method valueOf;

	abstract Number Advance(double d);
	abstract Number interpret(float f);
	abstract void initSlider();
	abstract double getMinimum();

	private void BeginInit()
	{
	    // Takes the part of the nested class name between "$" and "Behavior", e.g.
	    // "ACNumber$IntegerBehavior" gives "Integer" and so java.lang.Integer; renaming a subclass
	    // breaks this lookup.
	    typeName = Strings.MiddleRight(getClass().getName(),"$","Behavior");

	    try
	    {
		typeClass = Class.forName("java.lang."+typeName);

		valueOf = typeClass.getMethod("valueOf",SIGNATURE_STRING);
	    }
	    catch(Exception x)
	    {
		throw new Error(x);
	    }
	}

	/**
	 * Reads a public static constant of the wrapper class, such as MAX_VALUE.
	 */
	final double getField(String name)
	{
	    try
	    {
		return ((Number)typeClass.getField(name).get(null)).doubleValue();
	    }
	    catch(Exception x)
	    {
		throw new Error(x);
	    }
	}

	final void initMinMax()
	{
	    double min = getMinimum();
	    double max = getField("MAX_VALUE");

	    // Keeps the tighter limit of the bound that was set and the type's limit, e.g. Byte with
	    // range -1000..50 ends up as -128..50.
	    minValue = Double.isNaN(minValue)? min : Math.max(minValue,min);
	    maxValue = Double.isNaN(maxValue)? max : Math.min(maxValue,max);
	}

	final Number AsNumber(String s)
	{
	    try
	    {
		// Empty or malformed text makes valueOf throw NumberFormatException or
		// NullPointerException, which become null; other failures are rethrown as Error.
		return (Number)valueOf.invoke(null,s);
	    }
	    catch(IllegalAccessException x)
	    {
		throw new Error(x);
	    }
	    catch(InvocationTargetException x)
	    {
		Throwable c = x.getCause();
		if(((c instanceof NumberFormatException) ||
		    (c instanceof NullPointerException))) return null;

		throw new Error(x);
	    }
	}

	final double Median(double d)
	{
	    return ATools.median(d,minValue,maxValue);
	}

	final void SetValueFromSlider(float f)
	{
	    assert !HaveLink();
	    SetText(value = interpret(f));
	}

	void SetText(Number n)
	{
	    jTextField.setText((n!=null)? n.toString() : "");
	}
    }

    private abstract class IntegralBehavior extends Behavior
    {
	void initSlider()
	{
	    // A range of at most 510 forces slider behaviour 0, so a slider appears even without a
	    // slider category; unset Byte bounds span 255 and qualify.
	    if((maxValue-minValue)<=510.0)
	    {
		sliderBehaviour = 0;
	    }

	    // Integral types step by 1 unless spinDelta was given.
	    if(Double.isNaN(spinDelta)) spinDelta = 1;
	}

	double getMinimum()
	{
	    return getField("MIN_VALUE");
	}
    }

    private abstract class FloatingPointBehavior extends Behavior
    {
	void initSlider()
	{
	    // Floating types with no spinDelta get no spin button at all.
	    if(Double.isNaN(spinDelta)) jPanelUnits.remove(jSpinButton);
	}

	void SetText(Number n)
	{
	    if(ndigits>=0) 
		jTextField.setText((n!=null)? ATools.toS(n.doubleValue(),ndigits) : "");
	    else
		super.SetText(n);
	}

	double getMinimum()
	{
	    // For Float and Double, MIN_VALUE is the smallest positive value, so the negated MAX_VALUE
	    // is used as the lower limit.
	    return -getField("MAX_VALUE");
	}
    }

    public static class Selector extends ArgSelector
    {
	int index;
	int type;
	int ndigits = -1;
	int sliderBehaviour = -1;
	String name;
	String defaultValue;
	String caption;
	String description;
	boolean critical;
	boolean lengthMode = false;

	double minValue = Double.NaN;
	double maxValue = Double.NaN;
	double spinDelta = Double.NaN;
	double sliderStep = Double.NaN;

	public Selector() {}

	Selector(int index,int type)
	{
	    // Ordering among selectors follows the argument's position.
	    comparableValue   = 16777217;
	    comparableOrder   = index;

	    this.index = index;
	    this.type  = type;
	}

        /**
         * Adds one selector per argument whose type code is 1 to 6 and returns how many were
         * added.
         */
        public int selectArgs(ASysProcInfo.Arg[] args,List selectors)
        {
            int selected = 0;
            
            for(int i=0;i<args.length;i++)
            {
		int type = ASysType.fromName(args[i].className);

		switch(type)
		{
		    case 1 :
		    case 2 :
		    case 3 :
		    case 4 :
		    case 5 :
		    case 6 :
		    {
			selected++;
			selectors.add(new Selector(i,type));
			break;
		    }
		}
            }
            
            return selected;
        }

        public int selectArgs(ASysProcInfo.Arg[] args,Set selected)
	{
	    // An argument already claimed by another selector yields 0 and is left unchanged.
	    if(selected.contains(args[index])) return 0;
	    
            selected.add(args[index]);

	    name = args[index].name;
	    defaultValue = args[index].defaultValue;
	    caption = args[index].caption;
	    description = args[index].description;
	    critical = args[index].categoryContains("critical");

	    String  ctgs[] = args[index].category;

	    for(int i=0;i<ctgs.length;i++)
	    {
		ParseCategory(ctgs[i]);
	    }
	    
	    return 1;
	}
	
	public JComponent newComponent()
	{
	    return new ACNumber(name,defaultValue,caption,description,type,spinDelta,ndigits,minValue,maxValue,sliderBehaviour,sliderStep,lengthMode,critical);
	}

	// Returns a tokenizer positioned after the key token, or null if nothing follows it
	private final static StringTokenizer Tokenize(String name,String category,String d)
	{
	    StringTokenizer t = null;

	    if(category.startsWith(name))
	    {
		// Default separators are "=" and space, so "spinDelta=0.5" splits into "spinDelta" and
		// "0.5".
		t = new StringTokenizer(category,(d==null)? "= " : d);

		if(t.hasMoreTokens()) t.nextToken();

		if(!t.hasMoreTokens()) t = null;
	    }

	    return t;
	}

	static Class cSliderClass;

	/**
	 * "sliderStep" must be tested before "slider", since "sliderStep=2" also starts with "slider".
	 * "range=[0..100]" gives bounds 0 and 100; a range without ".." is ignored.
	 */
	private void ParseCategory(String cat)
	{
	    StringTokenizer t;

	    if((t = Tokenize("range",cat," =[]"))!=null)
	    {
		String range;
		int p;

		if((p=(range=t.nextToken()).indexOf(".."))==-1) return;

		minValue = parseDouble(range.substring(0,p));
		maxValue = parseDouble(range.substring(p+2));
	    }
	    else
	    if((t = Tokenize("spinDelta",cat,null))!=null)
	    {
		spinDelta = parseDouble(t.nextToken());
	    }
	    else
	    if((t = Tokenize("sliderStep",cat,null))!=null)
	    {
		sliderStep = parseDouble(t.nextToken());
	    }
	    else
	    if((t = Tokenize("slider",cat,null))!=null)
	    {
		try 
		{ 
		    // "slider=x" reads the CSlider constant SLIDER_X; unknown names leave the setting
		    // unchanged.
		    sliderBehaviour = ((Integer)(cSliderClass==null? (cSliderClass=classForName("com.dorlavik.component.CSlider")) : cSliderClass).getField("SLIDER_"+t.nextToken().toUpperCase()).get(null)).intValue();
		} 
		catch (Exception x) {}
	    }
	    else
	    if((t = Tokenize("digits",cat,null))!=null)
	    {
		// Integer.decode also accepts hex digits such as "0x2"; a bad value is ignored.
		try { ndigits = Integer.decode((String)t.nextToken()).intValue(); } catch (Exception x) {}
	    }
	    else
	    if(cat.startsWith("length"))
	    {
		lengthMode = true;
	    }
	}
    }
}
