/*
 * A directory object whose index file is index.fo. Its constructors can create a backing object,
 * wrap a given handle, or stay unbound. CreateReader first puts the directory's URL into the
 * static FOP configuration under "baseDir", then opens a reader over index.fo.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.s7.S7ConstructorSignature;

import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;

import org.apache.fop.configuration.Configuration;

public class FopDirectory extends DirectoryObject {
    public static final String INDEX_FILE_NAME="index.fo";
    /**
     * Filled in by the first createFopDirectory call and reused after that.
     */
    static Class fopDirectoryClass;

    /**
     * Wraps an existing handle; the signature argument only selects this overload and is never
     * read.
     */
    private FopDirectory(S7ConstructorSignature signature, int iUnk) {
        super(iUnk);
    }

    public FopDirectory() {
        // Creates a backing object in the default environment and takes over its interface.
        super(createFopDirectory());
    }

    public FopDirectory(ASysEnv env) {
        super(createFopDirectory(env));
    }

    /**
     * Stays unbound until CompleteInitialization is called.
     */
    public FopDirectory(Lazy lazy) {
    }

    public static FopDirectory createFopDirectory() {
        return createFopDirectory(ASystem.getEnv());
    }

    public static FopDirectory createFopDirectory(ASysEnv env) {
        return (FopDirectory)DirectoryObject.Create(fopDirectoryClass == null
            ? (fopDirectoryClass = loadClass("tornetro.lib.FopDirectory")) : fopDirectoryClass, env);
    }

    public Reader CreateReader() throws IOException
    {
        try {
            // Configuration.put is static, so the baseDir from the most recent call applies to
            // every FopDirectory.
            Configuration.put("baseDir", getDirectory().toURL().toExternalForm());
        } catch (MalformedURLException ex) {
            // A malformed URL is rethrown as an unchecked Error.
            throw new Error(ex);
        }
        return XmlUtility.MakeReader(getFile());
    }

    public String getIndexFileName() {
        return INDEX_FILE_NAME;
    }

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
