/*
 * Routes SAX parse events to ILanguage objects registered per namespace URI. Each start tag looks
 * up the entry for its namespace, asks its language for a state and pushes it, and the matching
 * end tag pops and executes that state. Prefix mappings are tracked in nested scopes and reported
 * to the language bound to each URI. Languages should be added with AddLanguage before Run, so
 * that StartDocument reaches them.
 */
package com.dorlavik.text.sgml.xml.minigun;

import com.dorlavik.text.sgml.xml.ScopeController;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultLanguage;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultState;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
    SAX engine using language binding automaton.  
    <P>
        Concrete SAX processors will be called via language automaton. 
**/
		
public class SaxEngine extends DefaultHandler implements ISaxEngine {

	// Fields.  
	private final Reader reader;
	/**
	 * Maps a namespace URI to its LanguageEntry; a URI with no registered language gets the shared
	 * default entry stored on first use.
	 */
	private final Map languages = new HashMap();
	private final ScopeController prefices = new ScopeController();
	/**
	 * Only the latest startElement's attributes are kept; after a child closes, the parent's
	 * attributes are not restored.
	 */
	private Attributes attributes;
	private final LanguageLevels levels = new LanguageLevels();
	/**
	 * Set by the parser and attached to every ContextException, so errors report a line and
	 * column.
	 */
	private Locator loc;
	
	// Construction.  
	public SaxEngine(Reader r) {
		assert r != null;
		reader = r;
	}
	
	// ISaxEngine implementation.  
		
	public String GetAttribute(String name) {
		assert name != null;
		return attributes.getValue(name);
	}
	
	public String GetAttributeStrict(String name) throws SAXException {
		String s = GetAttribute(name);
		if (s != null) return s;
		throw new ContextException("Missing attribute '" + name + "'", loc);
	}
	
	public Attributes GetAttributes() {
		return attributes;
	}
	
	public final void Raise(String msg, Exception cause) throws SAXException {
		// The cause is chained only when one is given.
		throw cause != null ? new ContextException(msg, cause, loc) : new ContextException(msg, loc);
	}
	
	// Driver.  
	public final void Run() throws IOException, SAXException {		
		// This handler receives all events, and the reader is consumed by this single parse.
		XmlUtility.CreateSaxParser().parse(new InputSource(reader), this);
	}
	
	// User interface.  
	public final void AddLanguage(String uri, ILanguage language) {
		assert uri != null && language != null;
		LanguageEntry entry = new LanguageEntry(language);
		languages.put(uri, entry);
		// The language gets its own entry as facet, so it can query its state stack and switch
		// itself on or off.
		language.InitializeFacet(entry);
	}		
	
	// SAX framework implementation.  	
	
	public void setDocumentLocator(Locator locator) {
		loc = locator;
	}
		
	public void startDocument() throws SAXException {
		for (Iterator i = languages.values().iterator(); i.hasNext();)
			((LanguageEntry)(i.next())).GetLanguage().StartDocument();		
		// Outermost prefix scope, closed by the Leave in endDocument.
		prefices.Enter();					
	}
	
	public void startPrefixMapping(String pfx, String uri) {
		prefices.Declare(pfx, uri);
		// An unregistered URI resolves to the default language, which ignores the mapping.
		FetchLanguageEntry(uri).GetLanguage().StartMapping(pfx);
	}	
	
	public void startElement(String uri, String sName, String qName, Attributes a) throws SAXException {
		attributes = a;
		// Each element pushes one language level and one prefix scope, and endElement pops both.
		levels.Enter(uri, sName);
		prefices.Enter();
	}
	
	public void endElement(String uri, String sName, String qName) throws SAXException {
		levels.Leave(sName);
		prefices.Leave();
	}
	
	public void endPrefixMapping(String pfx) {
		// Delete yields the URI the prefix was bound to, which selects the language to notify.
		FetchLanguageEntry(prefices.Delete(pfx).toString()).GetLanguage().EndMapping(pfx);
	}
	
	public void endDocument() throws SAXException {
		for (Iterator i = languages.values().iterator(); i.hasNext();)
			((LanguageEntry)(i.next())).GetLanguage().EndDocument();
		prefices.Leave();
	}
	
	public void characters(char[] chars, int start, int length) throws SAXException {
		// Text goes to the language of the innermost open element.
		levels.Peek().Text(new String(chars, start, length));
	}		
		
	// Aux.  
	private LanguageEntry FetchLanguageEntry(String uri) {
		LanguageEntry le = (LanguageEntry)(languages.get(uri));
		// All unknown URIs share this one entry, and therefore one state stack.
		if (le == null) languages.put(uri, le = LanguageEntry.GetDefaultEntry());
		return le;
	}

	// Inner classes
	
	public static class ContextException extends SAXParseException {
		
		// Fields
		private String tagName;
		
		// Construction
		ContextException(String message, Exception cause, Locator locator) { super(message, locator, cause); }
		ContextException(String message, Locator locator) { super(message, locator); }
		
		// Services
		public void setTagName(String name) { tagName = name; }
		
		// SAXParseException overrides
		public String toString() {
			// For example, with tag name set this appends " in element 'item' at (3, 7)".
			return super.toString() + (tagName != null ? " in element '" + tagName + "'" : "") + " at (" + getLineNumber() + ", " + getColumnNumber() + ")";
		}
		
	}

	/**
	 * Holds one entry per open element, so Leave always reaches the entry that Enter pushed for
	 * that element, even when nested elements share a language.
	 */
	private final class LanguageLevels {
	
		// Fields
		
		// A stack that holds all currently active language states, grouped as hierarchy.  
		private final Stack langLevels = new Stack();
		
		// Services
		
		// Enters the whole var.  
		void Enter(String uri, String tag) throws SAXException {
			LanguageEntry le = FetchLanguageEntry(uri); 
			le.Enter(tag);
			langLevels.push(le);
		}
		
		// Leave the whole var.  
		void Leave(String tag) throws SAXException { 
			((LanguageEntry)(langLevels.pop())).Leave(tag); 
		}
		
		// Returns top level language from closest variable.  
		ILanguage Peek() { return ((LanguageEntry)(langLevels.peek())).GetLanguage(); }
		
	}

	/**
	 * Pairs a language with its stack of element states and serves as that language's facet.
	 */
	private static final class LanguageEntry implements ISaxEngine.IFacet {
	
		// Fields
		
		// Default (no-op) entry.		
		private static final LanguageEntry defaultEntry = new LanguageEntry(new DefaultLanguage());
		
		// The language connected to this entry.  
		private final ILanguage lang;
		
		// A stack that holds current features as hierarchy.  
		private final Stack states = new Stack();
		
		// Construction
		LanguageEntry(ILanguage language) { lang = language; }
		
		// Services
		
		// Full contract of language framework.  
		ILanguage GetLanguage() { return lang.IsEnabled() ? lang : defaultEntry.lang; }
		
		// Enters the current feature when tag changes.
		void Enter(String tag) throws SAXException { 
			// A null state from the language is replaced by DefaultState, so Leave can always pop
			// and execute.
			states.push(DefaultState.Normalize(GetLanguage().StartElement(tag))); 
		}
		
		// Leave the current feature upon change of the corresponding tag.  
		void Leave(String tag) throws SAXException { 
			// The language sees EndElement before the state it created for that element runs.
			GetLanguage().EndElement(tag);
			((ISaxEngine.IState)(states.pop())).Execute(); 
		}
				
		// IFacet implementation
		
		public boolean IsAtState(Class type) {
			// A null type asks whether no state is open; otherwise the class must match exactly,
			// so subclasses do not count.
			return states.empty() ? type == null : states.peek().getClass().equals(type); 
		}
		
		public ISaxEngine.IState GetState() {	return (ISaxEngine.IState)(states.peek()); }
		
		/**
		 * While disabled, GetLanguage returns the default language, so callbacks do nothing, yet
		 * states are still pushed and popped.
		 */
		public void SetEnabled(boolean enabled) { lang.SetEnabled(enabled); }
		
		// Aux.  
		
		static LanguageEntry GetDefaultEntry() { return defaultEntry; }
		
	}

}
