/*
 * Chooses and implements the output flavor for a report template. Create returns a DirectoryFlavor
 * when the template path is a directory and a StringFlavor otherwise. Both flavors share a
 * bracket: BeginExecution waits on the environment before any work, and EndExecution reports a
 * true result after each subclass has stored its "result". The directory flavor builds a
 * DirectoryObject from the tag file, reads that object's index file, and writes to the object's
 * file. The string flavor reads the template file itself and collects its output as text.
 */
package tools.xmlreport;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.lib.DirectoryObject;

import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.IFunction;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

abstract class AbstractFlavor implements IFlavor {
	protected final File file;
	protected final ASysEnv env;
	
	
	
	//
	// Lifecycle
	//
	
	protected AbstractFlavor(ASysEnv e, File f) {
		env = e;
		file = f; }
	
	
	
	//
	// Factory
	//
	
	static IFlavor Create(ASysEnv env, File f) throws IFlavor.Exception {
		assert env != null && f != null;
		// A directory path yields the directory flavor; any other path, including one that does
		// not exist, yields the string flavor.
		return f.isDirectory() ? (IFlavor) new DirectoryFlavor(env, f)
							   : (IFlavor) new StringFlavor(env, f); }
	
	
	
 	//
 	// IFlavor
 	//
	
	public void BeginExecution() { env.waitForBegin(); }
	
	/**
	 * Subclasses store their result before calling this, so the true status is reported only after
	 * "result" is set.
	 */
	public void EndExecution() { env.returnResult(true); }
	
	public void ModifyFunction(IFunction f) {
		// Mute
		}
	
	
	
	//
	// Directory flavor
	//
	
	private static final class DirectoryFlavor extends AbstractFlavor {
		/**
		 * Created in the constructor, so GetReader and GetResultClass work before BeginExecution;
		 * pw stays null until BeginExecution.
		 */
		private DirectoryObject dir;
		private PrintWriter pw;
		
		//
		// Lifecycle
		//
		
		private DirectoryFlavor(ASysEnv e, File f) throws IFlavor.Exception {
			super(e, f);
			try {
				// The tag file's content is appended to "tornetro.lib." to name the class. That
				// class must extend DirectoryObject and have a constructor taking
				// DirectoryObject.Lazy. Any failure is rethrown as IFlavor.Exception.
				dir = (DirectoryObject) Class.forName("tornetro.lib." + Utility.ReadTagFile(f))
											 .getConstructor(new Class[] { DirectoryObject.Lazy.class })
											 .newInstance(new Object[] { DirectoryObject.Lazy.OBJECT }); }
			catch (java.lang.Exception x) { throw new IFlavor.Exception(x); } }
		
		
		
	 	//
	 	// IFlavor
	 	//
		
		public void BeginExecution() {
			super.BeginExecution();
			// Runs after the superclass wait so the object is completed only once execution has
			// begun; the writer depends on its file.
			dir.CompleteInitialization(env);
			try { pw = Utility.MakePrintWriter(dir.getFile()); }
			catch (IOException x) { throw new ASysException(x); } }
		
		public void EndExecution() {
			// Closing flushes the written output before the object is published as the result.
			pw.close();
			env.setResObject("result", dir);
			super.EndExecution(); }
		
		public Reader GetReader() throws IOException {
			return Utility.MakeReader(new File(file, dir.getIndexFileName())); }
		
		public Writer GetWriter() { return pw; }
		
		public Class GetResultClass() { return dir.getClass(); }
		
		public void ModifyFunction(IFunction f) {
			super.ModifyFunction(f);
			// Each function receives the object's directory as its "directory" argument.
			f.SetArgDirect("directory", dir.getDirectory().toString()); }
		}
	
	
	
	//
	// String flavor
	//
	
	private static final class StringFlavor extends AbstractFlavor {
		/**
		 * Null until BeginExecution, so GetWriter returns null before then.
		 */
		private StringWriter sw;
		
		private StringFlavor(ASysEnv env, File f) {
			super(env, f); }
		
		public Reader GetReader() throws IOException {
			return Utility.MakeReader(file); }
		
		public Writer GetWriter() { return sw; }
		
		public Class GetResultClass() { return String.class; }
		
		public void BeginExecution() {
			super.BeginExecution();
			sw = Utility.MakeStringWriter(); }
		
		public void EndExecution() {
			// The collected text must be read before the superclass reports completion.
			env.setResString("result", sw.toString());
			super.EndExecution(); }
		}
	}
