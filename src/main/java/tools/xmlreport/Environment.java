/*
 * Resolves template and referenced file names against a base folder plus whatever external path
 * the base environment currently reports. Because of this, the flavor's template and external
 * readers both follow the path pushed at the moment of the call.
 */
package tools.xmlreport;

import tornetro.ASysEnv;

import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.bases.TornetroEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

class Environment extends TornetroEnvironment {
	private final String fileName;
	protected final File node;
	
	
	
	//
	// Lifecycle
	//
	
	public Environment(ASysEnv env, String fileName, File node) {
		super(env);
		assert fileName != null && node != null;
		this.fileName = fileName;
		this.node = node; }

	
	
    //
    // IEnvironment
    //

    public IFlavor CreateFlavor() throws IFlavor.Exception {
    	return AbstractFlavor.Create(env, GetFile(fileName)); }
    
	public Reader GetReaderExternal(String fileName) throws IOException {
		return Utility.MakeReader(GetFile(fileName)); }
	
	
	
    //
    // Supporting methods
    //

	private File GetFile(String s) {
		// For example, node "/x", a PeekExternalPath value of "sub" and s "a.xml" give
		// "/x/sub/a.xml".
		return new File(new File(node, this.PeekExternalPath()), s); }
	
	}
