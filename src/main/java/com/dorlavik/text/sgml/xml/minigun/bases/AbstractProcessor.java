package com.dorlavik.text.sgml.xml.minigun.bases;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.minigun.IEnvironment;
import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.SaxEngine;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.SAXException;

/**
 
   Abstact SAX engine driver. Uses SAX engine
   and accesses app-level environment object via IEnvironment/IFlavor
   interfaces.
 
*/
public abstract class AbstractProcessor {
	
	// Fields.  
    protected final SaxEngine engine;
	protected final IFlavor flavor;
	protected final IEnvironment env;
	/**
	 * Null until SetWriter is called.
	 */
	private Writer writer;
	private final boolean isTopLevel;
	
	// Construction
	
	/**
	 * The standard concrete class constructor.
	 * 
	 * Creates SAX engine. 
	 * 
	 * @param e an environment object.
	 * @throws IOException in case if the Reader object cannot be obtained
	 */
	public AbstractProcessor(IEnvironment e) throws IOException, IFlavor.Exception {
		assert e != null;
		isTopLevel = true;
		env = e;
		flavor = env.CreateFlavor();
		// A top-level processor reads from the flavor's reader; spawned ones get their reader from
		// the caller.
		engine = new SaxEngine(flavor.GetReader());
	}
		
	/**
	 * The constructor for recursively spawned processors.
	 * 
	 * Creates SAX engine. 
	 * 
	 * @param e an environment object.	
	 * @param f a flavor object
	 * @param reader a reader to be used as a basis for the engine
	 */
	protected AbstractProcessor(IEnvironment e, IFlavor f, Reader reader) {
		assert e != null && f != null && reader != null;
		isTopLevel = false;
		env = e;
		// A spawned processor shares the parent's flavor instead of creating a new one.
		flavor = f;
		engine = new SaxEngine(reader);
	}
	
	// Driver
	
	/**
	 * Starts the processor.
	 * 
	 * @throws IOException in case of any I/O error 
	 * @throws SAXException in case of any XML error
	 */
	public final void Run() throws IOException, SAXException { engine.Run(); }
	
	// Services
	
	/**
	 * Returns the connected flavor object.
	 *  
	 */
	public final IFlavor GetFlavor() { return flavor; }
	
	/**
	 * Returns true if it is a top level processor, i.e.
	 * it was not spawned recursively from some parent processor.
	 *  
	 */
	public final boolean IsTopLevel() { return isTopLevel; }
	
	/**
	  * Returns the connected writer.
	  * 
	  */	
	public final Writer GetWriter() { return writer; }
	
	/**
	 * Sets the writer. Designed primarily for recursively spawned processors
	 * to write to the stream of the parent.
	 *  
	 */	
	public final void SetWriter(Writer w) { writer = w; }
		
	/**
	 * Prepares environment for recursive processor spawning.
	 *  
	 * @param path path with a file name to use in the reading
	 * @throws IOException in case of any I/O error
	 */
	protected final Reader PrepareForRecursion(String path) throws IOException {
		// When the path holds no "/" separator, s equals the whole path and no directory is
		// appended. The pushed base then equals the current one.
		String s = Strings.ExtractToLast(path, "/");
		// Leaves one extra entry on the environment's path stack, which has to be popped once the
		// spawned processor finishes.
		env.PushExternalPath(Strings.BuildPath(env.PeekExternalPath(), s.length() != path.length() ? s : ""));
		// Only the file-name part is opened, relative to the base just pushed.
		return env.GetReaderExternal(Strings.ExtractFromLast(path, "/"));
	}

}
