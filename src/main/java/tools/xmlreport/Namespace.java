/*
 * Represents one folder of report templates, cached per key derived from a caller's class name and
 * published under "tools." plus that key. Function names come from XML tag files and from
 * subdirectories carrying a ".type-tag" marker. A call name resolves to a directory first, then to
 * the decorated XML file. GetMetadata runs the header processor, and Execute runs the full Minigun
 * engine, both through an Environment built from the resolved template name and this folder.
 */
package tools.xmlreport;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.minigun.IEnvironment;
import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.Minigun;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public final class Namespace {
	private static final Map cache = new HashMap();
	private final String name;
	private final File file;
	
	
	
	//
	// Lifecycle
	//
	
	private Namespace(File file, String name) {
		this.name = "tools." + name;
		this.file = file; }

	
	
	//
	// External interface
	//
	
	public String GetName() { return name; }
	
	public String[] GetFunctionNames() {
		final List names = new LinkedList();
		// The filter always returns false and serves only to visit each entry, collecting matches
		// into names.
		file.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Entries starting with a dot are ignored.
				if (name.startsWith(".")) return false;
				File f = new File(dir, name);
				if (f.isFile() && Utility.XML_FILE_TYPE.isMember(f)) // regular tag file
					names.add(Utility.XML_FILE_TYPE.undecorate(f).getName());
				else
					if (new File(f, ".type-tag").exists()) // directory tag
						names.add(name);
				return false; } });
		return (String[]) names.toArray(new String[0]); }
	
	public ASysProc CreateFunction(ASysEnv env, String name) {
		return env.newProcedure(this.name + "." + name); }
	
	public ASysProcInfo GetMetadata(ASysEnv env, String callName) {
		return HeaderProcessor.Go(MakeEnvironment(env, callName)); }
	
	public void Execute(ASysEnv env, String callName) throws IOException, SAXException, IFlavor.Exception {
		new Minigun(MakeEnvironment(env, callName), Utility.DOCUMENT_URIS).Run(); }
	
	
	private IEnvironment MakeEnvironment(ASysEnv env, String callName) {
		assert env != null && callName != null;
	    return new Environment(env, MakeTemplateFileName(callName), file); }
	
	private String MakeTemplateFileName(String callName) {
		assert callName != null;
        File f = new File(file, callName);
        // A directory takes precedence over a tag file with the same base name; if neither exists
        // the call fails.
        if (f.exists() && f.isDirectory()) return callName; // name of directory
        f = Utility.XML_FILE_TYPE.decorate(f);
        if (f.exists() && f.isFile()) return f.getName(); // name of tag file
        throw new ASysException("Cannot locate procedure '" + callName + "'"); }
	
	
	private static File GetFile(ASysEnv env, String relativePath) {
		assert relativePath != null;
		// The template root is "xml-report" plus the relative path, placed beside the folder named
		// by this environment string.
		String s = env.getEnvString("/local/lib/folder");
		return new File(new File(s).getParentFile(),
						Strings.BuildPath("xml-report", relativePath)); }
	
	
	/**
	 * Synchronized to guard the shared cache; the first path given for a key wins, and later calls
	 * with another path receive the cached instance.
	 */
	public static synchronized Namespace GetNode(ASysEnv env, Class cls, String path) {
		assert env != null && cls != null && path != null;
		String key = Strings.ExtractFromLast(cls.getName(), ".");
		Namespace n = (Namespace) cache.get(key);
		if (n != null) return n;
		n = new Namespace(GetFile(env, path), key);
		cache.put(key, n);
		return n; }
	}
