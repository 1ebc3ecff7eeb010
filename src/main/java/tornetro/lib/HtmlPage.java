/*
 * A directory object whose index file is index.html. Its constructors either create a backing
 * object through DirectoryObject.Create, wrap a given handle, or, when given Lazy, stay unbound
 * until CompleteInitialization.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.s7.S7ConstructorSignature;

public class HtmlPage extends DirectoryObject {
    public static final String INDEX_FILE_NAME="index.html";
    /**
     * Filled in by the first createHtmlPage call and reused after that.
     */
    static Class htmlPageClass;

    /**
     * The signature argument only selects this overload and is never read.
     */
    private HtmlPage(S7ConstructorSignature signature, int iUnk) {
        super(iUnk);
    }

    public HtmlPage() {
        super(createHtmlPage());
    }

    public HtmlPage(ASysEnv env) {
        super(createHtmlPage(env));
    }

    public HtmlPage(Lazy lazy) {
    }

    public static HtmlPage createHtmlPage() {
        return createHtmlPage(ASystem.getEnv());
    }

    public static HtmlPage createHtmlPage(ASysEnv env) {
        // Loads the class by name once, then uses the cached value.
        return (HtmlPage)DirectoryObject.Create(htmlPageClass == null
            ? (htmlPageClass = loadClass("tornetro.lib.HtmlPage")) : htmlPageClass, env);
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
