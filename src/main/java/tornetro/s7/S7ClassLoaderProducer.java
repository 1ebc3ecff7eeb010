/*
 * Builds a DynamicClassOverloader for each loader id: a null id uses the default class path, and
 * any other id appends additionalClassPath to the file-system Java class path.
 */
package tornetro.s7;

import tornetro.ASystem;
import tornetro.lib.AArrays;
import tornetro.lib.ARTTI;

import java.io.File;

public class S7ClassLoaderProducer implements ARTTI.ClassLoaderProducer {

    /**
     * For id "/w" this returns "/w", "/w/classes" and "/w/src", joined with the platform
     * separator.
     */
    public static String[] additionalClassPath(Object loaderId) {
        return new String[]{
            loaderId.toString(),
            new File(loaderId.toString(), "classes").getPath(),
            new File(loaderId.toString(), "src").getPath()
        };
    }

    public ClassLoader createClassLoader(Object loaderId) throws ASystem.CannotFindTornetroInClassPathException {
        return new ARTTI.DynamicClassOverloader(
            loaderId == null ?
                ARTTI.getDefaultDcoClassPath() :
                (String[]) AArrays.append(ARTTI.getFileSystemJavaClassPathAsStrings(), additionalClassPath(loaderId)),
            ARTTI.getDefaultDcoIgnored(), loaderId);
    }
}
