/*
 * Reads only the header of a report template to build a procedure's metadata. Go runs a processor
 * over the template, and HeaderLanguage maps header, arg, argref and enum elements to states.
 * Those states append to a shared args list, and enum entries collect in enums until their
 * enclosing arg closes. An argref processes the named file with a nested processor that shares
 * both lists, so its arguments land in order among the others. Closing the top-level header throws
 * NormalTerminationException to stop parsing, and Go treats only that as success.
 */
package tools.xmlreport;

import tornetro.ASysProcInfo;
import tornetro.s7.S7SysProcInfo;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.minigun.IEnvironment;
import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.ISaxEngine;
import com.dorlavik.text.sgml.xml.minigun.bases.AbstractProcessor;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultLanguage;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultState;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

final class HeaderProcessor extends AbstractProcessor {
	private List args;
	private List enums;
    private String enumText;
	
	
	
	//
    // Lifecycle
    //
    
    private HeaderProcessor(IEnvironment env) throws IOException, IFlavor.Exception {
    	super(env);
    	Initialize(null, null); }

    private HeaderProcessor(IEnvironment env, IFlavor flavor, Reader reader, List args, List enums)
    						throws IOException, IFlavor.Exception {
    	super(env, flavor, reader);
    	Initialize(args, enums); }
    
    private void Initialize(List args, List enums) {
        // Nested processors receive the outer lists, so every recursion level writes into the same
        // collections; only the top-level processor creates fresh ones.
        this.args = args == null ? (List) new ArrayList() : args;
        this.enums = enums == null ? (List) new ArrayList() : enums;
        engine.AddLanguage("www.dorlavik.com/tornetro/s7/xmlreport", new HeaderLanguage()); }
	
	
	
	//
	// Supporting methods
	//
	
	private void Recurse(Reader reader) throws SAXException {
    	// A NormalTerminationException from the referenced file ends only that nested run; any
    	// other failure is wrapped so it aborts the outer parse.
    	try { new HeaderProcessor(env, flavor, reader, args, enums).Run(); }
    	catch (NormalTerminationException x) {
    		}
    	catch (Exception x) { throw new SAXException(x); } }
	
	
	public static ASysProcInfo Go(IEnvironment env) {
		List args = null;
		String res = null;
	    try {
	        HeaderProcessor hp = new HeaderProcessor(env);
	        try { hp.Run(); }
	        catch (NormalTerminationException x) {
	        	// args and res are set only on normal termination; any other outcome leaves both
	        	// null for the array builders below.
	        	args = hp.args;
	    	    res = Strings.ExtractFromLast(hp.GetFlavor().GetResultClass().getName(), ".");
	        	}
	        }
	    catch (Exception x) { x.printStackTrace(); }
    	return new S7SysProcInfo(Utility.MakeArgArray(args), Utility.MakeResArray(res));
    	}
	
	
	
    //
	// Internal languages
    //
    
    private final class HeaderLanguage extends DefaultLanguage {
        public ISaxEngine.IState StartElement(String localName) throws SAXException {
        	// Each state is created only in its allowed nesting position; any other element, or a
        	// known one in the wrong place, yields null.
        	if (At(null) && localName.equals("header"))
        		return new HeaderState();
        	if (At(HeaderState.class) && localName.equals("arg"))
        		return new ArgState();
        	if (At(HeaderState.class) && localName.equals("argref"))
        		return new ArgRefState();
        	if (At(ArgState.class) && localName.equals("enum"))
        		return new EnumState();
        	return null; }
        
        public void Text(String text) {
        	// Text inside an enum becomes that enum's label.
        	if (At(EnumState.class)) enumText = text; }
        }
    
    
    
    //
    // Internal states
    //
    
    private final class HeaderState implements ISaxEngine.IState {
    	/**
    	 * The node-offset attribute is pushed for the duration of the header, and Execute pops it
    	 * again, keeping the path stack balanced.
    	 */
    	HeaderState() { env.PushExternalPath(engine.GetAttribute("node-offset")); }
        
        public void Execute() throws SAXException {
        	env.PopExternalPath();
        	if (IsTopLevel()) throw new NormalTerminationException(); }
        }
    
    private final class ArgState implements ISaxEngine.IState {
    	private final String name;
    	private final String className;
    	private final String category;
    	private final String defaultValue;
        private final String caption;
        private final String description;
        
        ArgState() throws SAXException {
        	// name and class are required and fail through the strict getter; the remaining
        	// attributes are optional.
        	name = engine.GetAttributeStrict("name");
        	className = engine.GetAttributeStrict("class");
        	category = engine.GetAttribute("category");
        	defaultValue = engine.GetAttribute("default");
        	caption = engine.GetAttribute("caption");
            description = engine.GetAttribute("description"); }
        
        public void Execute() {
            // Enums gathered from nested enum elements attach to this arg and are then cleared, so
            // the next arg starts with none.
            args.add(new ASysProcInfo.Arg(name, className, category,
            						 Utility.MakeEnumArray(enums),
            						 defaultValue, caption, description));
            enums.clear(); }
        }
    
    private final class ArgRefState extends DefaultState {
        ArgRefState() throws SAXException {
        	try {
	        	// All work happens at construction; the referenced file is fully processed before
	        	// the path is popped and parsing continues.
	        	Recurse(PrepareForRecursion(engine.GetAttributeStrict("name")));
	        	env.PopExternalPath(); }
        	catch (IOException x) { throw new SAXException(x); } }
        }
    
    private final class EnumState implements ISaxEngine.IState {
    	private final String value;
    	
        EnumState() throws SAXException {
        	// Reset so an enum without text gets an empty label instead of the previous enum's
        	// text.
        	enumText = "";
            value = engine.GetAttributeStrict("value"); }
        
        public void Execute() { enums.add(new ASysProcInfo.Arg.Enum(value, enumText)); }
        }
    
    
    
    //
    // Special exceptions
    //
	
    private static final class NormalTerminationException extends SAXException {
    	/**
    	 * Used only as a control-flow signal, so the message is empty.
    	 */
    	NormalTerminationException() { super(""); }
    	}
	}
