package com.zennovio.model.applet;

import java.io.File;

/**
 * An event describing the saving of a document.
 * 
 * @see SaveListener
 */
public class SaveEvent {

    private final File saveDir;
    private final File tempDir;
    private final boolean saveAs;

    /**
     * Creates SaveEvent instance.
     * 
     * @param saveDir the directory to save to
     * @param tempDir the temporary directory
     * @param saveAs whether the document is saved under a new location
     */
    public SaveEvent(File saveDir, File tempDir, boolean saveAs) {
        this.saveDir = saveDir;
        this.tempDir = tempDir;
        this.saveAs = saveAs;
    }
    
    public File getSaveDir() {
        return saveDir;
    }

    public File getTempDir() {
        // The temporary directory is meaningful only for save-as. With assertions enabled, calling
        // this for a plain save throws AssertionError; with them disabled, it returns the stored
        // value anyway.
        assert saveAs;
        return tempDir;
    }

    public boolean isSaveAs() {
        return saveAs;
    }

    static Class saveEventClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
