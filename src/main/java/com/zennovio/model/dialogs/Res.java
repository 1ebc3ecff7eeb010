/*
 * Loads icons stored as res/<name>.aqli next to this class through AQuickLoadableImage, caching
 * the Class object in resClass after the first lookup; for example, getIcon("home") reads
 * res/home.aqli.
 */
package com.zennovio.model.dialogs;

import tornetro.lib.AQuickLoadableImage;

import javax.swing.Icon;

/**
 * <p>Loader for resources.</p>
 */

class Res {
    private Res() {}

    static Icon getIcon(String iconName) {
        return AQuickLoadableImage.getImageIconAndPrintException(
            resClass == null ? (resClass = classForName("com.zennovio.model.dialogs.Res")) :
                resClass,
            "res/" + iconName + ".aqli");
    }

    static Class resClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
