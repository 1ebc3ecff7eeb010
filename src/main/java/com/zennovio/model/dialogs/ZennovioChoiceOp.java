package com.zennovio.model.dialogs;

import com.zennovio.ZennovioResources;
import com.zennovio.util.HeadScreen;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JFrame;

import dorlavik.Application;
import dorlavik.frame.SPanel;

/**
 * One chooser instance serves every open and save dialog, so its selected file and title carry
 * over from one call to the next.
 */
public class ZennovioChoiceOp {
    ///////////////////////////////////////////// Создание

    private static ZennovioChoiceOp instance = null;
    protected ZennovioChoiceOp() {}
    /**
     * Creates the single instance lazily; synchronized so two first callers cannot create two
     * instances.
     */
    public static synchronized ZennovioChoiceOp getInstance() {
        return instance != null ? instance : (instance = new ZennovioChoiceOp());
    }

    ///////////////////////////////////////////////////// Основное поле

    protected File lastZennovio = null;
    protected ZennovioChooser defaultZennovioChooser = new ZennovioChooser();

    public File showOpenDialog(Component parent) {
        return showOpenDialog(parent, null);
    }

    /**
     * Returns null when the user cancels. Preselects the folder last passed to show(), if there
     * was one.
     */
    public File showOpenDialog(Component parent, String dialogTitle) {
        if (lastZennovio != null)
            defaultZennovioChooser.setSelectedFile(lastZennovio);
        if (dialogTitle == null)
            dialogTitle = ZennovioResources.basicBundleGet("ZennovioChooser.openDialogTitle");
        defaultZennovioChooser.setDialogTitle(dialogTitle);
            // - заголовок устанавливается всегда: диалог общий,
            // иначе остался бы заголовок от предыдущего вызова
        if (defaultZennovioChooser.showOpenDialog(parent) != defaultZennovioChooser.APPROVE_OPTION)
            return null;
        return defaultZennovioChooser.getSelectedFile();
    }

    public File showSaveDialog(Component parent) {
        // The cast selects the File overload; a bare null would match both the File and the String
        // versions.
        return showSaveDialog(parent, (File)null);
    }

    public File showSaveDialog(Component parent, File zennovio) {
        return showSaveDialog(parent, zennovio, null);
    }

    public File showSaveDialog(Component parent, String dialogTitle) {
        // Suggests the folder last passed to show().
        return showSaveDialog(parent, lastZennovio, dialogTitle);
    }

    /**
     * A null zennovio leaves the chooser's selection from the previous call as it was.
     */
    public File showSaveDialog(Component parent, File zennovio, String dialogTitle) {
        if (zennovio != null)
            defaultZennovioChooser.setSelectedFile(zennovio);
        if (dialogTitle == null)
            dialogTitle = ZennovioResources.basicBundleGet("ZennovioChooser.saveDialogTitle");
        defaultZennovioChooser.setDialogTitle(dialogTitle);
        if (defaultZennovioChooser.showSaveDialog(parent) != defaultZennovioChooser.APPROVE_OPTION)
            return null;
        return defaultZennovioChooser.getSelectedFile();
    }

    ///////////////////////////////////////////////////////////// ZENNOVIO'ы

    private final Map openedZennovio = Application.panels;

    public JFrame getOpenedZennovio(File zennovio) {
        // Keys are absolute path strings, the same form show() stores. zennovio must not be null.
        return (JFrame)openedZennovio.get(zennovio.getAbsolutePath());
    }

    /**
     * Opens each folder at most once: a frame that is already open is only brought to the front.
     * Returns null for a null zennovio.
     */
    public JFrame show(Component parent, File zennovio) {
        if (zennovio == null)
            return null;
        // от parent сейчас ничего не зависит
        JFrame frame = getOpenedZennovio(zennovio);
        if (frame != null)
            frame.toFront();
        else {
            String localFolder = zennovio.getAbsolutePath();
            frame = new SPanel(localFolder);
            if (((SPanel)frame).packFrame)
                frame.pack();
            else
                frame.validate();
            HeadScreen.showSecondWindow(frame);
            frame.setVisible(true);
            frame.toFront();
            Application.panelHist.add(new File(localFolder));
            // Registered only after the frame is built and shown, so an exception while building
            // it leaves no entry behind.
            openedZennovio.put(localFolder, frame);
        }
        lastZennovio = zennovio;
        return frame;
    }
}
