package com.dorlavik.text.sgml.xml.minigun.bases;

import com.dorlavik.text.sgml.xml.minigun.ILanguage;
import com.dorlavik.text.sgml.xml.minigun.ISaxEngine;

import org.xml.sax.SAXException;

/**
 * The default implementation of ILanguage.
 *  
 */

public class DefaultLanguage implements ILanguage {
	
    // Fields
	
	// ISaxEngine interface to retrieve current feature data. 
	protected ISaxEngine.IFacet facet;
	    
	// Current prefix.  
	private String prefix = "";
	
	// Default.  
	private boolean isEnabled = true;
	
	// Number of concurrently running mappings.  
	private int nMappings = 0;
	
    // Constructor
        
    public DefaultLanguage() {
        
    }
    
    // Init interface
        
    public void InitializeFacet(ISaxEngine.IFacet f) {
        // Null until the engine registers this language with AddLanguage.
        facet = f;
    }
        
    // ILanguage Implementation.  
    
    public void StartDocument() throws SAXException {
    }
    
    public void Text(String s) throws SAXException {
    }
    
    public void EndElement(String name) throws SAXException {
    }
        
    public void EndDocument() throws SAXException {
    }
    
    public void SetEnabled(boolean enabled) {
    	isEnabled = enabled;
    }
    
    public boolean IsEnabled() { return isEnabled; }
    
    public void StartMapping(String pfx) {    	
    	// With nested mappings only the first prefix is kept. For example, mapping "a" then "b"
    	// keeps "a" until both mappings end.
    	if (0 == nMappings++) prefix = pfx;
    }
	
    public void EndMapping(String pfx) {    	
    	// The prefix resets to "" only when the last open mapping ends.
    	if (0 == --nMappings) prefix = "";
    }
    
    public ISaxEngine.IState StartElement(String name) throws SAXException {
        // A null state is replaced by DefaultState.INSTANCE in the engine.
        return null;
    }
    
    // Aux
    
    // Shortcut for checking current state.
    protected final boolean At(Class type) { return facet.IsAtState(type); }
    
    // Reads current prefix.  
    protected final String GetPrefix() { return prefix; }
    
    // Prepends prefix as needed.  	    	
    protected final String Qualify(String sName) { return prefix.length() > 0 ? (prefix + ":" + sName) : sName; } 	
    
}
