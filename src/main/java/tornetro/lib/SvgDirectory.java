/*
 * A final directory object whose index file is index.svg. Its constructors create a backing object
 * in the default or given environment, wrap an existing handle, or, when given Lazy, stay unbound
 * until CompleteInitialization.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.s7.S7ConstructorSignature;

public final class SvgDirectory extends DirectoryObject {
    public static final String INDEX_FILE_NAME="index.svg";
    /**
     * Filled in by the first createSvgDirectory call and reused after that.
     */
    static Class svgDirectoryClass;

    /**
     * Wraps an existing handle; the signature argument is never read.
     */
    private SvgDirectory(S7ConstructorSignature signature, int iUnk) {
        super(iUnk);
    }

    public SvgDirectory() {
        super(createSvgDirectory());
    }

    public SvgDirectory(ASysEnv env) {
        super(createSvgDirectory(env));
    }

    public SvgDirectory(Lazy lazy) {
    }

    public static SvgDirectory createSvgDirectory() {
        return createSvgDirectory(ASystem.getEnv());
    }

    public static SvgDirectory createSvgDirectory(ASysEnv env) {
        // Create returns the object produced by the "FileSystemTools.createSvgDirectory"
        // procedure.
        return (SvgDirectory)DirectoryObject.Create(svgDirectoryClass == null
            ? (svgDirectoryClass = loadClass("tornetro.lib.SvgDirectory")) : svgDirectoryClass, env);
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
