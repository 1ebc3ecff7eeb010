/*
 * Extends the library file chooser with image-specific filters, an image icon in the file list, a
 * delete button and an optional thumbnail preview. Filters are built once per instance: an "All
 * images" filter plus one per format for opening, and a smaller subset for saving, swapped in by
 * setDialogType. Preview works across two threads that share the chooser's monitor. The property
 * listener publishes the selected path and notifies. A background PreviewLoader waits for a new
 * path, loads and scales the image into a volatile field, and asks the component to repaint, which
 * reads that field.
 */
package com.zennovio.model.dialogs;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AArrays;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.ATools;
import tornetro.swing.AJFileChooser;

import com.dorlavik.image.Tools;
import com.zennovio.ZennovioResources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * <p>Extended file chooser for common image files.
 * It provides some additional methods and graphical features,
 * oriented to choosing images (for example, displaying in the file list image files with "images" icon,
 * displaying image file contents in an optional preview component,
 * separate list of "Open" and "Save" files filters, and so on).
 *
 */
public class ImagesChooser extends AJFileChooser {
    /**
     * Slot 0 holds the combined "All images" filter; the other slots follow allSettings in order,
     * so this holds 7 entries.
     */
    private final ExtensionFileFilter[] openFilters = new ExtensionFileFilter[1 + allSettings.length];
    /**
     * Derived from openFilters in the constructor.
     */
    private final ExtensionFileFilter[] saveFilters;

    private static final ExtensionFileFilter.Settings[] allSettings = new ExtensionFileFilter.Settings[]{
        new ExtensionFileFilter.Settings(new String[]{"tif", "tiff"}, "TIFF (*.tif, *.tiff)"),
        new ExtensionFileFilter.Settings(new String[]{"jpg", "jpeg"}, "JPEG (*.jpg,*.jpeg)"),
        new ExtensionFileFilter.Settings(new String[]{"gif"}, "GIF (*.gif)"),
        new ExtensionFileFilter.Settings(new String[]{"png"}, "PNG (*.png)"),
        new ExtensionFileFilter.Settings(new String[]{"bmp"}, "Windows Bitmap (*.bmp)"),
        new ExtensionFileFilter.Settings(new String[]{"img"}, "TorneTro Image (*.img)")};

    /**
     * One extension list drawn from every entry in allSettings; it feeds the combined filter and
     * the file-list icon check.
     */
    private static final String[] allImagesExtensions =
        (String[])AArrays.join2d(AArrays.getMainValues(allSettings, new String[0][]));
    private static final ExtensionFileFilter.Settings allImagesSettings =
        new ExtensionFileFilter.Settings(allImagesExtensions, "All images");

    public static class AlviRexSection {
        public static int debugLevel = 0;
        /**
         * 10 × 1024 × 1024 = 10485760 bytes; files larger than this get no preview.
         */
        public static long maximalPreviewFileSize = 10L * 1024 * 1024;
    }

    private class PreviewLoader extends Thread {
        /**
         * Created on the thread that calls startPreviewLoader and installed only while a preview
         * loads, with the previous environment restored in finally.
         */
        private ASysEnv env;

        public PreviewLoader(ASysEnvCreator envCreator) {
            env = envCreator.create();
            if (AlviRexSection.debugLevel >= 2)
                ATools.println(" **ImagesChooser** PreviewLoader started");
        }

        public void run() {
            String lastFileName = null;
            while (true) {
                synchronized (ImagesChooser.this) {
                    try {
                        // Sleeps on the chooser's monitor until the published path differs from
                        // the last one handled. Interrupting the thread during this wait ends it.
                        while (ATools.toS(previewFileName).equals(ATools.toS(lastFileName)))
                            ImagesChooser.this.wait();
                        lastFileName = previewFileName;
                    } catch (InterruptedException e) {
                        if (AlviRexSection.debugLevel >= 2)
                            ATools.println(" **ImagesChooser** PreviewLoader stopped");
                        return;
                    }
                }
                // lastFileName is already updated here, so a file selected while the preview is
                // hidden is not loaded later unless the selection changes again.
                if (imagesPreview == null || !imagesPreview.isShowing())
                    continue;
                ASysEnv save = ASystem.getEnv();
                try {
                    ASystem.setEnv(env);
                    loadPreview(lastFileName);
                    imagesPreview.repaint();
                } finally {
                    ASystem.setEnv(save);
                }
            }
        }
    }

    public static interface ASysEnvCreator {
        public ASysEnv create();
    }

    public static class ImagesFileView extends ZennovioChooser.ZennovioFileView {

        public Boolean isTraversable(File f) {
            // Null leaves traversability to the chooser UI's default.
            return null;
        }

        public Icon getIcon(File f) {
            // Shows the images icon only for regular files with a known image extension that also
            // pass AFiles.isUsualFileOrSubdir; anything else gets the parent view's icon.
            if (indexOfExtension(f, allImagesExtensions) != -1 && f.isFile() && AFiles.isUsualFileOrSubdir(f))
                return ZennovioResources.getImagesIcon();
            else
                return super.getIcon(f);
        }
    }

    public class ImagesPreview extends JComponent implements PropertyChangeListener {
        public static final int preferredWidth = 120;
        public static final int preferredHeight = 120;
        public static final int hSpace = 10;

        public ImagesPreview() {
            setPreferredSize(new Dimension(preferredWidth, preferredHeight));
            // Registers on the chooser itself, so every selection change reaches propertyChange.
            ImagesChooser.this.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent e) {
            final String prop = e.getPropertyName();
            if (prop.equals(SELECTED_FILE_CHANGED_PROPERTY)) {
                File file = (File)e.getNewValue();
                synchronized (ImagesChooser.this) {
                    // Directories, missing files and oversized files are published as null, which
                    // makes the loader clear the thumbnail.
                    if (file != null && (!file.isFile() || file.length() > AlviRexSection.maximalPreviewFileSize))
                        file = null;
                    previewFileName = file == null ? null : file.getPath();
                    // Wakes the PreviewLoader blocked in wait on the same monitor.
                    ImagesChooser.this.notifyAll();
                }
            }
        }

        public void paintComponent(Graphics g) {
            // Reads the volatile field once, so a concurrent reset to null by the loader cannot
            // hit the paint between the check and the use.
            final ImageIcon thumbnail = previewThumbnail;
            if (thumbnail != null) {
                // Centres the icon but keeps at least hSpace on the left. With width 120 and a
                // 110-wide icon: 60 − 55 = 5, which is clamped to 10.
                final int x = ATools.max(hSpace, this.getWidth() / 2 - thumbnail.getIconWidth() / 2);
                final int y = ATools.max(0, this.getHeight() / 2 - thumbnail.getIconHeight() / 2);
                thumbnail.paintIcon(this, g, x, y);
            }
        }
    }

    private void loadPreview(String fileName) {
        // Cleared first so that a null name or a failed load leaves an empty preview rather than
        // the previous image.
        previewThumbnail = null;
        if (fileName == null)
            return;
        try {
            if (AlviRexSection.debugLevel >= 3)
                ATools.println(" **ImagesChooser** Loading preview image: " + fileName);
            AImage image = Tools.loadImageFromFile(fileName);
            final BufferedImage bi = image.getBufferedImage();
            previewThumbnail = new ImageIcon(bi);
            // Only images wider than 120 − 10 = 110 are scaled. A height of −1 keeps the aspect
            // ratio, so a 440×330 image becomes 110 wide and is shortened by the same factor of 4.
            if (previewThumbnail.getIconWidth() > ImagesPreview.preferredWidth - ImagesPreview.hSpace) {
                Image thumbnailImage = previewThumbnail.getImage();
                previewThumbnail = new ImageIcon(thumbnailImage.getScaledInstance(
                    ImagesPreview.preferredWidth - ImagesPreview.hSpace,
                    -1, Image.SCALE_DEFAULT));
            }
        } catch (Throwable e) {
            ATools.println(" **ImagesChooser** Cannot load preview image: " + e);
        }
    }

    /**
     * Guarded by the chooser's monitor; written by the property listener and read by
     * PreviewLoader.
     */
    private String previewFileName;
    /**
     * Volatile because it is written on the loader thread and read during painting.
     */
    private volatile ImageIcon previewThumbnail;
    private ImagesPreview imagesPreview;
    JButton buttonDelete;
    private Thread previewLoader;


    public ImagesChooser() {
        this(false);
    }

    public ImagesChooser(boolean preview) {
        openFilters[0] = new ExtensionFileFilter(allImagesSettings);
        for (int k = 1; k < openFilters.length; k++)
            openFilters[k] = new ExtensionFileFilter(allSettings[k - 1]);
        // Drops the combined filter and every filter whose first extension is a substring of
        // "gif|tga|pnm|". Of the six formats only GIF matches, so save offers TIFF, JPEG, PNG, BMP
        // and IMG.
        saveFilters = (ExtensionFileFilter[])AArrays.delete(openFilters, new AArrays.Matcher() {
            public boolean matches(Object o) {
                return o == openFilters[0] || "gif|tga|pnm|".indexOf(((ExtensionFileFilter)o).getSettings().getExtensions()[0]) != -1;
            }
        });
        // Must exist before tryToCorrectInternalComponents, which places this button among the
        // chooser's controls.
        buttonDelete = new JButton(ZennovioChooser.getDeleteFilesIcon());

        setCurrentDirectory(ZennovioResources.imagesSubdirectory());
        setFileView(new ImagesFileView());
        setFileSelectionMode(FILES_AND_DIRECTORIES);
        setApprovingFilesOnlyEnabled(true);
        if (preview)
            setAccessory(imagesPreview = new ImagesPreview());
        setAcceptAllFileFilterUsed(false);
        setApprovingNonExistingFilesEnabled(false);
        setOverwriteWarningEnabled(true);
        setTraversingLinksEnabled(true);

        // Starts disabled because nothing is selected yet.
        buttonDelete.setEnabled(false);
        buttonDelete.setToolTipText(ZennovioResources.basicBundleGet("ImagesChooser.deleteFilesToolTip"));
        buttonDelete.setMargin(new Insets(3, 3, 2, 2));
        addDeleteButton(buttonDelete);
        setDeleter(new DefaultDeleter(this));

        tryToCorrectInternalComponents();
    }

    /**
     * Synchronized on the same monitor PreviewLoader waits on. An interrupt that arrives while the
     * old loader is busy loading still stops it at its next wait.
     */
    public synchronized void startPreviewLoader(ASysEnvCreator envCreator) {
        if (imagesPreview == null)
            return;
        if (previewLoader != null)
            previewLoader.interrupt();
        previewLoader = new PreviewLoader(envCreator);
        previewLoader.start();
    }

    protected void tryToCorrectInternalComponents() {
        tryToMakeApproveButtonDefault();
        File home = ZennovioResources.imagesSubdirectory();
        AbstractButton buttonHome = tryToFindAndCorrectHomeButton(home);
        if (buttonHome != null)
            buttonHome.setToolTipText(home.getName());
        tryToAddButtons(
            new JButton[]{buttonDelete}, WhereToAddButtons.MIDDLE,
            true, true);
        tryToFindFilesListAndCorrectKeyboardBug();
        tryToAvoidSlowingProblemInLargeDirectories();
    }

    public void setDialogType(int dialogType) {
        // Open and save dialogs show different filter lists; other dialog types keep whatever
        // filters are current.
        if (dialogType == OPEN_DIALOG)
            setFileFilters(openFilters);
        else if (dialogType == SAVE_DIALOG)
            setFileFilters(saveFilters);
        super.setDialogType(dialogType);
    }

}
