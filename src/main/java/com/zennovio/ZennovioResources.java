package com.zennovio;

import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import java.awt.Image;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Utility methods related to Zennovio.
 *
 * <p/>Contains some methods, related to paths to the resources
 * with settings for Zennovio.
 */
public class ZennovioResources {
    private static final String URI_KEY_HOME = "home";
    private static final String URI_KEY_UPDATES = "updates";
    private static final String URI_KEY_SUPPORT = "support";
    private static final String URI_KEY_PURCHASE = "purchase";

    /**
     * Both caches are guarded by the class lock, because every accessor is static synchronized.
     */
    private static ResourceBundle uris = null;
    private static HashMap urisDefault = null;

    private static synchronized URI getUri(String key) {
        // If the bundle is missing, uris stays null and loading is retried on every call.
        if (uris == null) { // first call
            try {
                uris = ResourceBundle.getBundle("com.zennovio.uris");
            }
            catch (MissingResourceException ex) {
            }
        }
        if (uris != null) {
            String result = null;
            try {
                result = uris.getString(key);
            }
            catch (MissingResourceException ex) {
            }
            // A key absent from the bundle falls through to the built-in defaults.
            if (result != null) return URI.create(result);
        }
        // The defaults are built once, on the first lookup that needs them.
        if (urisDefault == null) {
            urisDefault = new HashMap();
            urisDefault.put(URI_KEY_HOME, URI.create("http://products.example/main20"));
            urisDefault.put(URI_KEY_UPDATES, URI.create("http://products.example/updates20"));
            urisDefault.put(URI_KEY_SUPPORT, URI.create("http://products.example/support20"));
            urisDefault.put(URI_KEY_PURCHASE, URI.create("http://products.example/purchase20"));
        }
        // An unknown key yields null.
        return (URI)urisDefault.get(key);
    }

    public static synchronized URI getHomeUri() {
        return getUri(URI_KEY_HOME);
    }

    public static synchronized URI getUpdatesUri() {
        return getUri(URI_KEY_UPDATES);
    }
    
    public static synchronized URI getSupportUri() {
        return getUri(URI_KEY_SUPPORT);
    }

    public static synchronized URI getPurchaseUri() {
        return getUri(URI_KEY_PURCHASE);
    }

    private static final String ZENNOVIO_NAME = "ZENNOVIO";

    /**
     * Returns name of the ZENNOVIO resources (word "ZENNOVIO" in uppercase).
     */
    public static String getZennovioName() {
        return ZENNOVIO_NAME;
    }

    /**
     * Can be overridden by a system property, which is read once when the class initializes.
     */
    private static final String ZENNOVIO_ICON_FILE_NAME =
        System.getProperty("com.zennovio.ZennovioResources.ZennovioIcon",
            "simagisicon.aqli");
    private static Image zennovioIconImage = null;
    private static ImageIcon zennovioIcon = null;

    /**
     * Returns standard ZENNOVIO icon (as Image).
     *
     * <p>By default the file "simagisicon.aqli" must present in this directory
     * (usually &quot;com.zennovio&quot;).
     */
    public static synchronized Image getZennovioIconImage() {
        if (zennovioIconImage == null) {
            // Loaded once and cached. The Class object is resolved on first use and shared with
            // getImagesIconImage.
            zennovioIconImage = AQuickLoadableImage.getImageAndPrintException(
                zennovioResourcesClass == null ? (zennovioResourcesClass =
                    classForName("com.zennovio.ZennovioResources")) : zennovioResourcesClass,
                ZENNOVIO_ICON_FILE_NAME);
        }
        return zennovioIconImage;
    }

    /**
     * Returns standard ZENNOVIO icon.
     *
     * <p>By default the file "simagisicon.aqli" must present in this directory
     * (usually &quot;com.zennovio&quot;).
     */
    public static synchronized ImageIcon getZennovioIcon() {
        if (zennovioIcon == null) {
            zennovioIcon = new ImageIcon(getZennovioIconImage());
        }
        return zennovioIcon;
    }

    private static final String IMAGES_ICON_FILE_NAME =
        "/dorlavik/cell/renderer/CRAImage.aqli";
    private static Image imagesIconImage = null;
    private static ImageIcon imagesIcon = null;

    /**
     * Returns standard ZENNOVIO icon for images table (as Image).
     *
     * <p>The resource "/dorlavik/cell/renderer/CRAImage.aqli" must present.
     */
    public static synchronized Image getImagesIconImage() {
        if (imagesIconImage == null) {
            imagesIconImage = AQuickLoadableImage.getImageAndPrintException(
                zennovioResourcesClass == null ? (zennovioResourcesClass =
                    classForName("com.zennovio.ZennovioResources")) : zennovioResourcesClass,
                IMAGES_ICON_FILE_NAME);
        }
        return imagesIconImage;
    }

    /**
     * Returns standard ZENNOVIO icon for images table.
     *
     * <p>The resource "/dorlavik/cell/renderer/CRAImage.aqli" must present.
     */
    public static synchronized ImageIcon getImagesIcon() {
        if (imagesIcon == null) {
            imagesIcon = new ImageIcon(getImagesIconImage());
        }
        return imagesIcon;
    }

    /**
     * Returns path to the resources common for the Look and Feels.
     * This path is equal to "/" plus the basic resource package name
     * with dots replaced by slashes,
     * i.e. "/com/zennovio/swing/internal/plaf/basic/resources/".
     */
    public static String getBasicResourcePath() {
        // Turns "com.zennovio.swing.internal.plaf.basic.resources." into
        // "/com/zennovio/swing/internal/plaf/basic/resources/". The trailing dot becomes the
        // trailing slash.
        return "/" + basicResourcePath.replace('.', '/');
    }

    /**
     * The trailing dot is required so that appending "basic" forms the full bundle name.
     */
    private static final String basicResourcePath =
        "com.zennovio.swing.internal.plaf.basic.resources.";

    /**
     * Loaded during class initialization. A missing bundle throws here and makes the whole class
     * unusable.
     */
    private static final ResourceBundle basicBundle =
        ResourceBundle.getBundle(basicResourcePath + "basic");

    /**
     * Returns string from the resource bundle "basic" for the standard
     * Zennovio Look and Feel.
     *
     * @see #getBasicResourcePath()
     */
    public static String basicBundleGet(String name) {
        return ATools.bundleGet(basicBundle, name);
    }

    /**
     * Returns the system directory for tables of Zennovio
     * (the main application directory).
     */
    public static File tablesSubdirectory() {
        return ASystem.mainDirectory();
    }

    /**
     * Returns the system directory for images from tables of Zennovio
     * (the standard system "My Pictures" directory).    
     */
    public static File imagesSubdirectory() {
        return AFiles.getMyPicturesFolder();
    }

    /**
     * Returns the system hidden file with the list of tables in ZENNOVIO
     * (".dorlavik-tables" file in the main application directory).
     */
    public static File tablesList() {
        return new File(ASystem.mainDirectory(), ".dorlavik-tables");
    }

    /**
     * Set lazily by the icon getters while they hold the class lock.
     */
    static Class zennovioResourcesClass;

    /**
     * The class looked up is normally this one, so failure is treated as a linkage error rather
     * than a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
