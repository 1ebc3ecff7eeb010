package com.zennovio.applets.designer.batch;

import tornetro.ASysEnv;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;
import tornetro.swing.AJFileChooser;
import tornetro.swing.AJOptionPane;
import com.dorlavik.image.Tools;
import com.zennovio.ZennovioResources;
import com.zennovio.applets.designer.DesignerTool;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.AppletTools;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import com.zennovio.model.dialogs.ZennovioChooser;
import com.zennovio.util.ZennovioUtilities;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;

/**
 * <p>Image designer.</p>
 *
 * <p>It implements the Applet interface.</p>
 *
 */
public class BatchDesigner extends JPanel implements Applet, ProcessListener, CellFocusListener {
    private AppletContext context;

    private static final ResourceBundle batchDesigner = ResourceBundle.getBundle(
        "com.zennovio.applets.designer.batch.BatchDesigner");

    /**
     * The window for loading images.
     */
    protected ImagesChooser imagesChooser = null;
    protected AJFileChooser folderChooser = null;

    /**
     * Minimum column count kept when loadImages shrinks the table.
     */
    private int pipeLineWrapLen = 5;

    private DesignerTool designerTool;
    private JRadioButton jRadioButtonDraftOriginal;
    private JRadioButton jRadioButtonDraftMedium;
    private JRadioButton jRadioButtonDraftSmall;
    private JTextField jTextFieldSrcCell;
    private JButton jButtonDelete;

    public void done(AppletContext context) {
    }

    private boolean first = true;
    private boolean processRuns = false;
    /**
     * A1 starts the source image row, and A3 receives the draft copy made by the preload "execute"
     * command.
     */
    private Link imageSource = new Link("A1");
    private Link draftImage = new Link("A3");
    private Link firstFuncPos = new Link("B3");
    private Link focusedLink = imageSource;
    private int imageDraftCode = -1;

    public void started(ProcessEvent event) {
        processRuns = true;
        setControlsEnabled(false);
    }

    /**
     * @noinspection UnusedDeclaration
     */
    private static class BGImage {
        public static final int WIDTH = 120;
        public static final int HEIGHT = 120;
        protected static final Font FONT = new Font("Dialog", Font.PLAIN, 14);
        protected static final boolean DEBUG = false;

        /**
         * Text drawn with this context is rotated 45 degrees counter-clockwise about the centre
         * (60, 60) of the 120x120 image, so captions run diagonally.
         */
        protected static Graphics2D getGraphics(BufferedImage image) {
            Graphics2D result = (Graphics2D) image.getGraphics();
            result.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            result.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            result.transform(AffineTransform.getRotateInstance(-Math.PI / 4.0, 60.0, 60.0));
            result.setFont(FONT);
            return result;
        }
    }

    /**
     * Each caption image is drawn once, in the static initializer, and is shared afterwards.
     */
    private static class BGImageRow0 extends BGImage {
        private static final BufferedImage image =
            new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);

        static {
            Graphics2D g = BGImage.getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            g.drawString("Source images", 20, 65);
            g.drawString("row", 50, 80);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    private static class BGImageRow1 extends BGImage {
        private static final BufferedImage image =
            new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);

        static {
            Graphics2D g = BGImage.getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            g.drawString("Processed images", 0, 65);
            g.drawString("row", 50, 80);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    private static class BGImageRowP extends BGImage {
        private static final BufferedImage image =
            new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);

        static {
            Graphics2D g = BGImage.getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            g.drawString("Design area", 15, 65);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    /**
     * Delete button of the folder chooser.
     */
    private JButton buttonDelete = new JButton(ZennovioChooser.getDeleteFilesIcon());


    private Runnable startAction = new Runnable() {
        public void run() {
            imagesChooser = new ImagesChooser(true);
            imagesChooser.setMultiSelectionEnabled(true);
            imagesChooser.setDialogTitle(batchDesigner.getString("loadImagesDialogTitle"));
            folderChooser = new AJFileChooser();
            folderChooser.setFileSelectionMode(AJFileChooser.DIRECTORIES_ONLY);
            folderChooser.setApprovingNonExistingFilesEnabled(true);
            folderChooser.setOverwriteWarningEnabled(false);
            folderChooser.setDialogTitle(batchDesigner.getString("selectFolderTitle"));
            folderChooser.setApproveButtonText(batchDesigner.getString("selectFolderButton"));
            // "My Pictures" under the user default directory is preferred, with a fallback to the
            // default directory itself. The folder chosen here is also stored in
            // argDefaults[10][1].
            File folder = new File(AFiles.getUserDefaultDirectory(), "My Pictures");
            if (!folder.exists()) {
                folder = AFiles.getUserDefaultDirectory();
            }
            argDefaults[10][1] = folder.toString();
            folderChooser.setSelectedFile(folder);
            folderChooser.setCurrentDirectory(folder);
            folderChooser.setAcceptAllFileFilterUsed(false);
            folderChooser.setFileView(new ImagesChooser.ImagesFileView());
            folderChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    // Hidden names starting with "." and Zennovio folders are rejected, and any
                    // other entry is accepted only if the chooser can traverse it.
                    if (!AFiles.isUsualFileOrSubdir(f)) return true; // accepts all that is not a usual file or subdirectory
                    if (ZennovioUtilities.isZennovio(f)) return false;
                    return folderChooser.isTraversable(f) && !f.getName().startsWith(".");
                }

                public String getDescription() {
                    return "All folders";
                }
            });

            buttonDelete.setEnabled(false);
            buttonDelete.setToolTipText(ZennovioResources.basicBundleGet("ImagesChooser.deleteFilesToolTip"));
            buttonDelete.setMargin(new Insets(3, 3, 2, 2));
            folderChooser.addDeleteButton(buttonDelete);
            folderChooser.setDeleter(new AJFileChooser.DefaultDeleter(folderChooser));

            folderChooser.tryToMakeApproveButtonDefault();
            File home = ZennovioResources.imagesSubdirectory();
            AbstractButton buttonHome = folderChooser.tryToFindAndCorrectHomeButton(home);
            if (buttonHome != null) {
                buttonHome.setToolTipText(home.getName());
            }
            folderChooser.tryToAddButtons(
                new JButton[]{buttonDelete}, AJFileChooser.WhereToAddButtons.MIDDLE, true, true);
            folderChooser.tryToFindFilesListAndCorrectKeyboardBug();
            folderChooser.tryToAvoidSlowingProblemInLargeDirectories();

            // Medium draft size is the initial choice.
            jRadioButtonDraftMedium.setSelected(true);
            focusedLink = context.getFocused();
            getFuncArgsForSetup(focusedLink);

            String startCommand = null;
            String startLink = null;
            // Only the first "action" element of the "preload" configuration is used, and its
            // command runs after AppletTools.preload.
            Element element = context.getConfElement("preload", false);
            NodeList actions = element == null ? null : element.getElementsByTagName("action");
            if (actions != null && actions.getLength() > 0) {
                Element action = (Element) actions.item(0);
                startCommand = action.getAttribute("command");
                startLink = action.getAttribute("link");
            }
            AppletTools.preload(context);
            if (startCommand != null && startLink != null) {
                // "execute" puts a copy of the linked cell, at the currently selected draft size,
                // into the draft cell and starts "exec". "process" hands the link to
                // processImages. Any other command is ignored.
                if ("execute".equalsIgnoreCase(startCommand)) {
                    putDraftImage(
                        context.getASysEnv(),
                        new Link(startLink), draftImage, getImageDrafting(), true);
                    context.startAction("exec");
                } else if ("process".equalsIgnoreCase(startCommand)) {
                    processImages(new Link(startLink));
                }
            }
        }
    };

    /** @noinspection Duplicates*/
    private void swingExecute(Runnable action) {
        if (EventQueue.isDispatchThread()) {
            action.run();
        } else {
            EventQueue.invokeLater(action);
        }
    }

    /**
     * The chooser setup and the preload command run only once, when the first process stops. They
     * run directly on the event thread, or are queued onto it otherwise.
     */
    public void stopped(ProcessEvent event) {
        if (first) {
            swingExecute(startAction);
            first = false;
        }
        processRuns = false;
        // If the source field does not name an image cell, it falls back to the first image in row
        // 0 when there is one.
        if (!designerTool.isImage(new Link(jTextFieldSrcCell.getText()))) {
            Link imLink = findFirstSourceImage();
            if (imLink != null) {
                jTextFieldSrcCell.setText(imLink.toString());
            }
        }
        setControlsEnabled(true);
        swingExecute(new Runnable() {
            public void run() {
                getFuncArgsForSetup(focusedLink);
            }
        });
    }

    public void focused(CellFocusEvent event) {
        // Links are compared by their text form, so refocusing the same cell triggers no refresh.
        if (focusedLink.toString().equals(event.getLink().toString())) {
            return;
        }
        focusedLink = event.getLink();
        swingExecute(new Runnable() { public void run() {
            // Only an image cell in row 0 replaces the source field. Delete is enabled only on
            // function cells.
            if (focusedLink.get2D().row == 0 && designerTool.isImage(focusedLink)) {
                jTextFieldSrcCell.setText(focusedLink.toString());
            }
            jButtonDelete.setEnabled(designerTool.isFuncCell(focusedLink));
            setImageSelectorsEnabled(true);
            setFunctionButtonsEnabled(true);
            getFuncArgsForSetup(focusedLink);
        }});
    }

    /**
     * Returns -1 for a null, empty or unknown name, otherwise the position of the name in
     * funcName.
     */
    private int getFuncIndex(String func) {
        if (func != null && func.length() > 0) {
            for (int i = 0; i < funcName.length; i++) {
                if (funcName[i].equals(func)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the row-0 link of the first cell that holds either an AImage or an XML string whose
     * TypeCast class is AImage. Returns null if the row is absent, empty or has no such cell.
     */
    private Link findFirstSourceImage() {
        Object[] images = context.getValuesAt(new Link("A1:"));
        if (images == null || images.length == 0) {
            return null;
        }
        for (int i = 0; i < images.length; i++) {
            if (images[i] instanceof AImage) {
                return new Link(0, i);
            } else if (images[i] instanceof String) {
                TypeCast cast = TypeCast.createFromXml((String) images[i]);
                if (cast != null && "AImage".equals(cast.getClassName())) {
                    return new Link(0, i);
                }
            }
        }
        return null;
    }

    private static final String[] putImages3Options = new String[] {
        batchDesigner.getString("putImagesLastCell"),
        batchDesigner.getString("putImagesFirstCell"),
        batchDesigner.getString("putImagesSelectedCell"),
        batchDesigner.getString("putImagesCancel")
    };

    private static final String[] putImages2Options = new String[] {
        batchDesigner.getString("putImagesLastCell"),
        batchDesigner.getString("putImagesFirstCell"),
        batchDesigner.getString("putImagesCancel")
    };

    private void loadImages() {
        imagesChooser.startPreviewLoader(new ImagesChooser.ASysEnvCreator() {
            public ASysEnv create() {
                return context.getASysEnv();
            }
        });

        if (imagesChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File[] files = imagesChooser.getSelectedFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // After a multiple selection, only the first file stays selected for the next time the
        // dialog opens.
        if (files.length > 1) {
            imagesChooser.setSelectedFile(files[0]);
            imagesChooser.setSelectedFiles(new File[]{files[0]});
        }

        // Row 0, from A1 onward, holds the source images. startIndex starts at the row length and
        // drops by one for every null cell, so it ends up as the count of non-null cells. For
        // example, 4 values with one null give 3.
        Object[] values = context.getValuesAt(new Link("A1:"));
        int startIndex = values != null ? values.length : 0;
        if (values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i] == null) {
                    startIndex--;
                }
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        // A single plain string in A1 that is not an XML image reference counts as an empty row,
        // so new images are written from column 0 over it.
        if (startIndex == 1 && values[0] instanceof String && !((String) values[0]).startsWith("<?xml")) {
            startIndex = 0;
        }
        if (startIndex > 0) {
            int scol = focusedLink.get2D().col;
            // The "selected cell" choice is offered only when focus is in row 0 at a column from 1
            // to startIndex-1. Column 0 would be the same as "first cell".
            boolean incSelected = focusedLink.get2D().row == 0 && scol > 0 && scol < startIndex;
            String[] options = new String[incSelected ? 4 : 3];
            options[0] = batchDesigner.getString("putImagesLastCell") +
                " (" + new Link(0, startIndex) + ')';
            options[1] = batchDesigner.getString("putImagesFirstCell");
            if (incSelected) {
                options[2] = batchDesigner.getString("putImagesSelectedCell") +
                    " (" + focusedLink.toString() + ')';
            }
            // Cancel is always the last option. Index 0 means last cell, 1 means first cell, and 2
            // means the selected cell only when four options exist. With three options, index 2 is
            // Cancel.
            options[options.length - 1] = batchDesigner.getString("putImagesCancel");

            int option = AJOptionPane.showOptionDialog(getTopLevelAncestor(),
                batchDesigner.getString("putImagesQuery"),
                batchDesigner.getString("putImagesQueryTitle"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
            if (option == options.length - 1) {
                return;
            }
            // Any other result, including 0, leaves startIndex unchanged, so images are appended
            // after the existing ones.
            if (option == 1) {
                startIndex = 0;
            } else if (option == 2) {
                startIndex = scol;
            }
        }
        // Each file becomes an XML image reference holding its URI, with the file name as the cell
        // title, in consecutive row-0 columns starting at startIndex.
        for (int i = 0; i < files.length; i++) {
            Link link = new Link(0, i + startIndex);
            context.putValueAt(link, "<?xml version=\"1.0\"?>" +
                "<x-image uri=\"" + files[i].toURI() + "\"/>");
            context.putTitleAt(link, files[i].getName());
        }
        // The column count grows to fit the loaded images. Otherwise it may shrink, but never
        // below the loaded end, pipeLineWrapLen, or the rightmost function column plus one. For
        // example, with start 0, 2 files, wrap length 5 and rightmost function column 3, the count
        // becomes max(2, max(5, 4)) = 5, and only when it is currently larger.
        if (startIndex + files.length > context.getColCount()) {
            context.setColCount(startIndex + files.length);
        } else {
            final int cols = Math.max(
                startIndex + files.length, Math.max(pipeLineWrapLen, designerTool.getRightmostFuncCol() + 1));
            if (cols < context.getColCount()) {
                context.setColCount(cols);
            }
        }
        setImageSelectorsEnabled(true);
        setFunctionButtonsEnabled(true);
    }

    /**
     * Returns the base name without extension. It starts from the cell title, or "image" when
     * there is none. An XML reference replaces this with its URI file name, and if parsing fails
     * the title-based name is kept.
     */
    private String getImageFileName(Link link) {
        String title = context.getTitleAt(link);
        String result = AStrings.beforeLastSubstring(title != null ? title : "image", ".");
        Object value = context.getValueAt(link);
        if (value instanceof String) {
            try {
                TypeCast cast = TypeCast.createFromXml((String) value);
                File file = new File(cast.getDocument().getDocumentElement().getAttribute("uri"));
                result = AStrings.beforeLastSubstring(file.getName(), ".");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * An XML reference is loaded into an AImage first. If loading fails, or the value is not an
     * image, false is returned and dest is left untouched.
     */
    private boolean putDraftImage(
        ASysEnv env, Link src, Link dest, int draftCode, boolean putTitle)
    {
        Object image = context.getValueAt(src);
        boolean fromXml = false;
        if (image instanceof String) {
            TypeCast cast =
                TypeCast.createFromXml((String) image);
            if (cast != null && "AImage".equals(cast.getClassName())) {
                try {
                    image = cast.getObject(env);
                    fromXml = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    image = null;
                }
            }
        }
        boolean result = image instanceof AImage;
        if (result) {
            // Original size of a loaded reference is stored as loaded. Every other case, including
            // an in-memory AImage at size 0, goes through Tools.draftImage.
            context.putValueAt(dest, draftCode == 0 && fromXml
                ? image
                : Tools.draftImage(env, (AImage) image, draftCode));
            if (putTitle) {
                context.putTitleAt(dest, draftCode == 0
                    ? "original size"
                    : draftCode == 1 ? "compressed copy" : "draft copy");
            }
        }
        return result;
    }

    /**
     * Maps the radio buttons to draft codes: 0 original, 2 small, 1 medium. Medium is also used
     * when none is selected.
     */
    private int getImageDrafting() {
        if (jRadioButtonDraftOriginal.isSelected()) {
            return 0;
        } else if (jRadioButtonDraftSmall.isSelected()) {
            return 2;
        } else {
            return 1;
        }
    }

    private boolean focusChanged = false;
    private JPanel jPanelSetupButtons;
    private JTextField jTextFieldCropCommon;
    private JTextField jTextFieldC;
    private JTextField jTextFieldB;
    private JTextField jTextFieldFileNamePrefix;
    private JLabel jLabelCropCommonPerc;
    private JButton jButtonSetupApply;
    private JButton jButtonSetupDefault;
    private JPanel jPanelContent;
    private JSlider jSliderS;
    private JSlider jSliderGamma;
    private JLabel jLabelSeparator3;
    private JLabel jLabelFileNamePrefix;
    private JPanel jPanelSetupButtonsRight;
    private JPanel jPanelBrightnessContrast;
    private JTextField jTextFieldAngle;
    private JPanel jPanelSmoothen;
    private JPanel jPanelColorBalance;
    private JLabel jLabelUnknownFunction;
    private JSlider jSliderResizeProp;
    private JButton jButtonRot180;
}
