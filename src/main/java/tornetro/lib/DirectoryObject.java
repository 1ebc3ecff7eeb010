/*
 * Models an object whose contents live in one directory: a single index file, named by each
 * subclass, plus any number of data files. The directory path comes from the resource locator with
 * its first five characters dropped, and the index file is found inside that path. New backing
 * objects come from Create, which runs a procedure named after the subclass. An object built
 * unbound is attached later by CompleteInitialization. Data files can be moved or copied to
 * another directory.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASysProcTools;
import tornetro.ASystem;
import tornetro.s7.S7SysObj;

import com.dorlavik.text.Strings;

import java.io.File;

public abstract class DirectoryObject extends S7SysObj implements AlviRex {
    static Class directoryObjectClass;

    /**
     * Binds this object directly to an existing interface handle.
     */
    protected DirectoryObject(int iUnk) {
        super();
        this.__IUnknown=iUnk;
    }

    /**
     * Takes over the interface of a newly created object through cutInterface, which is how the
     * subclasses' public constructors bind.
     */
    protected DirectoryObject(DirectoryObject o) {
        super();
        cutInterface(o);
    }

    /**
     * Builds an unbound object; CompleteInitialization binds it later.
     */
    protected DirectoryObject() {
    }

    public final File getDirectory() {
        assert isAlive();
        return new File(getResourceLocator().substring(5)); // skip the locator's 5-character prefix
    }

    public final File getFile() {
        assert isAlive();
        // The index file is the directory path joined with getIndexFileName, for example
        // ".../index.html" for HtmlPage.
        return new File(Strings.BuildPath(getResourceLocator().substring(5), getIndexFileName())); // skip the locator's 5-character prefix
    }

    public String toString() {
        // Returns the index file's text, loaded without throwing exceptions.
        return AFiles.loadFileAsStringNoExceptions(getFile());
    }

    public abstract String getIndexFileName();

    public static ASysObj Create(Class objectClass,ASysEnv env)
    {
        // Procedure name is built from the simple class name, e.g. tornetro.lib.HtmlPage gives
        // "FileSystemTools.createHtmlPage"; the object is read from its "result" output.
        return ASysProcTools.execAndGetObject(env,env.newProcedure("FileSystemTools.create"+Strings.ExtractFromLast(objectClass.getName(),".")),"result");
    } 

    public final void CompleteInitialization(ASysEnv env) {
        // Refuses an object that is already alive, so an existing binding is never replaced.
        if (isAlive()) throw new IllegalStateException();
        // getClass gives the concrete subclass, so its own create procedure runs.
        cutInterface((DirectoryObject)Create(getClass(),env));
    }

    public final boolean MoveDataFilesTo(File destDir) {
        assert isAlive() && destDir !=null;
        // Nothing is moved when destDir is missing or is not a directory.
        if (!destDir.exists() || !destDir.isDirectory())
            return false;
        File[] files=getDirectory().listFiles();
        for (int i=0;i<files.length;i++) {
            File file=files[i];
            // Any name ending in the index file name stays behind, e.g. "index.html" and also
            // "old-index.html".
            if (!file.getName().endsWith(getIndexFileName())) {
                // Stops at the first failed rename; files already moved stay in destDir.
                if (!file.renameTo(new File(destDir,file.getName())))
                    return false;
                
            }
        }
        return true;
    }

    public final boolean CopyDataFilesTo(ASysEnv env,File destDir) {
        assert isAlive();
        if (env==null) 
            env=ASystem.getEnv();
        // Moves the files of a clone made by env rather than those of this object; the clone is
        // disposed in finally, even if the move throws.
        ASysObj d=env.cloneObject(this);
        try {
            return ((DirectoryObject)d).MoveDataFilesTo(destDir);
        } finally {
            d.dispose();
        }
    }

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an unchecked error and keeps its message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Its single instance, OBJECT, selects the subclass constructors that skip creation, leaving
     * the object for CompleteInitialization.
     */
    public static final class Lazy{
        public static final Lazy OBJECT=new Lazy();

        private Lazy() { // prohibit external instantiations
        }
    }
}
