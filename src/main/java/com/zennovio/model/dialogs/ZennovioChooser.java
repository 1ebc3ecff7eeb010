/*
 * A file chooser set up for picking ZENNOVIO folders. It starts in the tables subdirectory. Its
 * file view makes ZENNOVIO folders selectable items with their own icon rather than directories to
 * enter, and its filter shows only those folders and enterable directories. Its deleter also
 * accepts ZENNOVIO folders. It refuses to delete while any selected folder is open in
 * ZennovioChoiceOp, and afterwards removes the selected entries from Application.panelHist. The
 * delete button's icon is loaded once and shared by all choosers.
 */
package com.zennovio.model.dialogs;

import tornetro.lib.AFiles;
import tornetro.lib.AQuickLoadableImage;
import tornetro.swing.AJFileChooser;
import tornetro.swing.AJOptionPane;

import com.zennovio.ZennovioResources;
import com.zennovio.util.ZennovioUtilities;

import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.filechooser.FileView;

import dorlavik.Application;

public class ZennovioChooser extends AJFileChooser {
    private static ImageIcon deleteFilesIcon = null;
    private static final String DELETE_FILES_ICON_FILE_NAME = "icons/DeleteFiles.aqli";

    /**
     * Loads the icon lazily under the class lock. If loading throws, the exception is printed and
     * the field stays null, so the next call tries again and callers may receive null.
     */
    public static synchronized ImageIcon getDeleteFilesIcon() {
        if (deleteFilesIcon == null) {
            try {
                deleteFilesIcon = new ImageIcon(AQuickLoadableImage.getImageAndPrintException(
                    com.zennovio.ZennovioResources.class,
                    ZennovioResources.getBasicResourcePath() + DELETE_FILES_ICON_FILE_NAME));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleteFilesIcon;
    }

    /**
     * Field initializers run before the constructor body, so the button already has its icon when
     * the constructor adds it.
     */
    JButton buttonDelete = new JButton(getDeleteFilesIcon());

    public ZennovioChooser() {
        setCurrentDirectory(ZennovioResources.tablesSubdirectory());
        setFileView(new ZennovioFileView());
        setFileFilter(new ZennovioFileFilter());
        setFileSelectionMode(AJFileChooser.FILES_AND_DIRECTORIES);
        setAcceptAllFileFilterUsed(false);
        setApprovingNonExistingFilesEnabled(false);
        setOverwriteWarningEnabled(true);
        setTraversingLinksEnabled(true);
        // Lets ZENNOVIO folders be deleted even where the default deleter would refuse them.
        setDeleter(new DefaultDeleter(this) {
            public boolean canDelete(File f) {
                if (super.canDelete(f))
                    return true;
                // Folders the default deleter refuses are still deletable when they are ZENNOVIO
                // folders.
                return ZennovioUtilities.isZennovio(f);
            }

            public boolean delete(File[] selectedDirsAndFiles) {
                for (int k = 0; k < selectedDirsAndFiles.length; k++) {
                    // The lookup is by absolute path, as ZennovioChoiceOp stores open frames. The
                    // first open folder aborts the whole deletion before anything is deleted.
                    if (ZennovioChoiceOp.getInstance().getOpenedZennovio(selectedDirsAndFiles[k])
                        != null)
                        {
                        AJOptionPane.showMessageDialog(ZennovioChooser.this,
                            MessageFormat.format(ZennovioResources.basicBundleGet(
                                "ZennovioChooser.deletionOpenedZennovioErrorText"),
                                selectedDirsAndFiles[k]),
                            ZennovioResources.basicBundleGet(
                                "ZennovioChooser.deletionOpenedZennovioErrorTitle"),
                            AJOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                boolean result = super.delete(selectedDirsAndFiles);
                // History entries are removed even when super.delete reports failure.
                for (int k = 0; k < selectedDirsAndFiles.length; k++)
                    Application.panelHist.remove(selectedDirsAndFiles[k]);
                return result;
            }
        });
        buttonDelete.setEnabled(false);
        buttonDelete.setToolTipText(ZennovioResources.basicBundleGet(
            "ZennovioChooser.deleteFilesToolTip"));
        buttonDelete.setMargin(new Insets(3, 3, 2, 2));
        addDeleteButton(buttonDelete);
        // Runs last, after the file view, filter, deleter and delete button are set up, because it
        // places buttonDelete among the chooser's buttons.
        tryToCorrectInternalComponents();
    }


    /**
     * Adjusts the chooser's built-in Swing components after construction: default approve button,
     * home button tooltip, extra button placement, and workarounds in the file list.
     */
    protected void tryToCorrectInternalComponents() {
        tryToMakeApproveButtonDefault();
        File home = ZennovioResources.tablesSubdirectory();
        AbstractButton buttonHome = tryToFindAndCorrectHomeButton(home);
        // A null result means no home button was found, so no tooltip is set.
        if (buttonHome != null)
            buttonHome.setToolTipText(home.getName());
        tryToAddButtons(
            new JButton[] {buttonDelete},
            WhereToAddButtons.MIDDLE,
            true, true);
        tryToFindFilesListAndCorrectKeyboardBug();
        tryToAvoidSlowingProblemInLargeDirectories();
    }

    public static class ZennovioFileView extends FileView {
        public ZennovioFileView() {};

        /**
         * FALSE makes the chooser select a ZENNOVIO folder instead of entering it; null leaves the
         * decision to the look and feel.
         */
        public Boolean isTraversable(File f) {
            // Returning FALSE means double-clicking a ZENNOVIO folder selects it instead of
            // opening it as a directory.
            if (ZennovioUtilities.isZennovio(f))
                return Boolean.FALSE;
            else
                return null;
        }

        public String getName(File f) {
            // A null name lets the look and feel choose the display name for special entries.
            if (!AFiles.isUsualFileOrSubdir(f))
                return null;
            return f.getName();
        }

        public String getTypeDescription(File f) {
            if (ZennovioUtilities.isZennovio(f))
                return "ZENNOVIO";
            else
                return null;
        }

        public Icon getIcon(File f) {
            // Non-ZENNOVIO entries get the system icon rather than the look-and-feel default.
            if (ZennovioUtilities.isZennovio(f))
                return ZennovioResources.getZennovioIcon();
            else
                return AFiles.getSystemIcon(f);
        }
    }

    public class ZennovioFileFilter extends SubdirectoryFilter {
        public ZennovioFileFilter() {}

        public boolean acceptSubdirectory(File f) {
            // Only ZENNOVIO folders count as selectable subdirectories for this filter.
            return ZennovioUtilities.isZennovio(f);
        }

        public boolean accept(File f) {
            // Entries that are not usual files or subdirectories are always shown. Others are
            // shown only if they are ZENNOVIO folders or can be entered, and never when the name
            // starts with a dot.
            if (!AFiles.isUsualFileOrSubdir(f))
                return true;
            // The chooser's isTraversable consults the file view set in the constructor. That view
            // returns FALSE for ZENNOVIO folders, so they pass here through the first operand
            // instead.
            return (ZennovioUtilities.isZennovio(f) || ZennovioChooser.this.isTraversable(f))
                && !f.getName().startsWith(".");
        }

        public String getDescription() {
            return ZennovioResources.getZennovioName();
        }
    }
}
