/*
 * Wraps one shared ImagesChooser with preview enabled behind a process-wide singleton, so every
 * open or save request reuses the same chooser and its state. Each request applies an optional
 * preselected file and a title, starts the chooser's preview thread, then runs the modal dialog.
 * The result is the selected file, or null when the user does not approve.
 */
package com.zennovio.model.dialogs;

import com.zennovio.ZennovioResources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * <p>This class is a quick organizer of choosing image files
 * through the special chooser.
 *
 */
public class ImagesChoiceOp {
    /**
     * Created eagerly at class load, so getInstance never returns null; the constructor is
     * protected so subclasses can supply their own instance.
     */
    private static ImagesChoiceOp instance = new ImagesChoiceOp();

    public static ImagesChoiceOp getInstance() {
        return instance;
    }

    protected ImagesChoiceOp() {
    }

    /**
     * Only read here: when non-null it is preselected in the chooser before each dialog.
     */
    protected File lastImage = null;
    /**
     * The true argument gives the chooser a preview accessory; without it startPreviewLoader does
     * nothing.
     */
    protected ImagesChooser defaultImagesChooser = new ImagesChooser(true);

    public File showOpenDialog(Component parent, ImagesChooser.ASysEnvCreator envCreator) {
        return showOpenDialog(parent, envCreator, null);
    }

    public File showOpenDialog(Component parent, ImagesChooser.ASysEnvCreator envCreator, String dialogTitle) {
        if (lastImage != null)
            defaultImagesChooser.setSelectedFile(lastImage);
        // A null title falls back to a localized default from the resource bundle.
        if (dialogTitle == null)
            dialogTitle = ZennovioResources.basicBundleGet("ImagesChooser.openDialogTitle");
        defaultImagesChooser.setDialogTitle(dialogTitle);
        // The loader must be running before the modal dialog blocks, because it loads previews
        // while the user moves through files.
        defaultImagesChooser.startPreviewLoader(envCreator);
        // Any result other than approve, such as cancel or an error, yields null.
        if (defaultImagesChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;
        return defaultImagesChooser.getSelectedFile();
    }

    public File showSaveDialog(Component parent, ImagesChooser.ASysEnvCreator envCreator) {
        return showSaveDialog(parent, envCreator, null);
    }

    public File showSaveDialog(Component parent, ImagesChooser.ASysEnvCreator envCreator, String dialogTitle) {
        if (lastImage != null)
            defaultImagesChooser.setSelectedFile(lastImage);
        if (dialogTitle == null)
            dialogTitle = ZennovioResources.basicBundleGet("ImagesChooser.saveDialogTitle");
        defaultImagesChooser.setDialogTitle(dialogTitle);
        defaultImagesChooser.startPreviewLoader(envCreator);
        if (defaultImagesChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;
        return defaultImagesChooser.getSelectedFile();
    }
}
