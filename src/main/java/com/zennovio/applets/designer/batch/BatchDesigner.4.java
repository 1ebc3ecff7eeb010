package com.zennovio.applets.designer.batch;

import tornetro.ASysEnv;
import tornetro.swing.AJFileChooser;
import com.zennovio.applets.designer.DesignerTool;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import dorlavik.cell.Link;

public class BatchDesigner extends JPanel implements Applet, ProcessListener, CellFocusListener
{

    private AppletContext context;

    // addition information about functions
    protected AJFileChooser folderChooser = null;

    // the designer tool
    private DesignerTool designerTool;

    // data
    private Link imageSource = new Link("A1");
    private Link draftImage = new Link("A3");

    /**
     * Cell where designerTool places the first inserted function.
     */
    private Link firstFuncPos = new Link("B3");
    /**
     * Focus starts on the image source cell until the first focus event arrives.
     */
    private Link focusedLink = imageSource;
    private boolean focusChanged = false;

    // GUI
    private JButton jButtonSetupApply;
    private JButton jButtonSetupDefault;
    private JSlider jSliderBWt;
    private JLabel jLabelC;
    private JRadioButton jRadioButtonResizePixels;
    private JLabel jLabelJPEGQuality;
    private JLabel jLabelCropRightPerc;
    private JPanel jPanelRotationSlider;
    private JPanel jPanelSelectImage;
    private JRadioButton jRadioButtonVMirror;
    private JTextField jTextFieldResizeHeightPx;
    private JPanel jPanelMirror;
    private ButtonGroup buttonGroupCropUnits;
    private JLabel jLabelGamma;
    private JLabel jLabelSeparator2;
    private JLabel jLabelFileType;
    private JPanel jPanelBC;
    private JLabel jLabelCropTopPerc;
    private JPanel jPanelSetupDeleteButtons;
    private JPanel jPanelEmpty;
    private JButton jButtonProcessAll;
    private JLabel jLabelResizeWidthPx;
    private JRadioButton jRadioButtonBMP;
    private JPanel jPanelRotation;
    private JPanel jPanelSelectors;
    private JPanel jPanelCropMode;
    private JLabel jLabelCropTop;
    private JPanel jPanelResizeMode;
    private JTextField jTextFieldResizeHeight;
    private JPanel jPanelRGB;
    private JRadioButton jRadioButtonResizeFit;
    private JPanel jPanelSaveImage;
    private JLabel jLabelGWt;
    private JSlider jSliderH;
    private JPanel jPanelProcessDescriptors;
    private JLabel jLabelFileNameSuffix;
    private JLabel jLabelResizePadder;
    private JSlider jSliderAngle;
    private JPanel jPanelProcessButtons;
    private JTextField jTextFieldFileNameSuffix;
    private JTextField jTextFieldFolderName;
    private JButton jButtonSharpen;
    private JLabel jLabelB;
    private JTextField jTextFieldBWt;
    private JRadioButton jRadioButtonDraftMedium;
    private JTextField jTextFieldS;
    private JSlider jSliderB;
    private JButton jButtonColorBalance;
    private JPanel jPanelFileNameModifiers;
    private JLabel jLabelHue;
    private JPanel jPanelSetupDescriptors;
    private JRadioButton jRadioButtonDraftSmall;
    private JButton jButtonSaveImage;
    private JPanel jPanelResizeControls_Cards;
    private JLabel jLabelAngle;
    private JButton jButtonHueSaturation;
    private JTextField jTextFieldSrcCell;
    private JButton jButtonSelectPrevImage;
    private JLabel jLabelFolderName;
    private JPanel jPanelProcessControls;
    private JLabel jLabelL;
    private JLabel jLabelLoadDescriptor;
    private JSlider jSliderResizeHeight;
    private JPanel jPanelResize;
    private JLabel jLabelCropLeftPerc;
    private JButton jButtonProcess;
    private JSlider jSliderRWt;
    private JButton jButtonSelectNextImage;
    private JPanel jPanelSetupControls;
    private JPanel jPanelDesigner;
    private JSlider jSliderC;
    private JPanel jPanelHueSaturation;
    private JPanel jPanelFunctionButtons;
    private JTextField jTextFieldRWt;
    private JLabel jLabelResizeWidthPerc;
    private JButton jButtonRotation;
    private JTextField jTextFieldGamma;
    private JButton jButtonRot90;
    private JTextField jTextFieldResizeProp;
    private JLabel jLabelRWt;
    private JPanel jPanelHLS;
    private JButton jButtonSetupReset;
    private JPanel jPanelImageQuality;
    private JPanel jPanelRotationButtons;
    private JPanel jPanelRotationControls;
    private JRadioButton jRadioButtonDraftOriginal;
    private JComboBox jComboBoxFileNameModifier;
    private JTextField jTextFieldCropBottom;
    private JTextField jTextFieldCropRight;
    private JButton jButtonCrop;
    private JTextField jTextFieldH;
    private JButton jButtonDeleteAll;
    private JPanel jPanelCropControls;
    private JPanel jPanelFileType;
    private JLabel jLabelResizeHeightPx;
    private JTextField jTextFieldJPEGQuality;
    private JPanel jPanelResizeControls_PxContainer;
    private JSlider jSliderResizeHeightPx;
    private JRadioButton jRadioButtonResizePercents;
    private JPanel jPanelSetup;
    private JSlider jSliderCropLeft;
    private JSlider jSliderResizeWidth;
    private JLabel jLabelResizeWidth;
    private JLabel jLabelCropBottomPerc;
    private JPanel jPanelLoadImage;
    private JButton jButtonGamma;
    private JLabel jLabelCropCommon;
    private JRadioButton jRadioButtonJPEG;
    private JRadioButton jRadioButtonCropPixels;
    private JLabel jLabelBWt;
    private JSlider jSliderSmoothenAperture;
    private JLabel jLabelSetupDescriptor;
    private JTextField jTextFieldCropTop;
    private JLabel jLabelProcessDescriptor;
    private JLabel jLabelResizePropPerc;
    private JButton jButtonMirror;
    private ButtonGroup buttonGroupFileType;
    private JPanel jPanelControlsBottom;
    private JLabel jLabelResizeHeight;
    private JPanel jPanelSaveControls;
    private JRadioButton jRadioButtonPNG;
    private JLabel jLabelFMPlus;
    private ButtonGroup buttonGroupImageQuality;
    private JSlider jSliderJPEGQuality;
    private JPanel jPanelGammaControl;
    private JButton jButtonSmooth;
    private JSlider jSliderCropRight;
    private JSlider jSliderResizeWidthPx;
    private JTextField jTextFieldResizeWidthPx;
    private JLabel jLabelImageQuality;
    private JPanel jPanelSetupProcess;
    private JPanel jPanelUnknownFunction;
    private JLabel jLabelSelectDescriptor;
    private JPanel jPanelSmoothenControls;
    private JPanel jPanelFNMod1;
    private JRadioButton jRadioButtonHMirror;
    private JSlider jSliderCropCommon;
    private JPanel jPanelCrop;
    private JLabel jLabelCropLeft;
    private JSlider jSliderCropTop;
    private JLabel jLabelSmoothenAperture;
    private JButton jButtonRot270;
    private JButton jButtonSetupCustomize;
    private JButton jButtonSelectImage;
    private JPanel jPanelResizeControls_Percents;
    private JLabel jLabelCropBottom;
    private JSlider jSliderGWt;
    private ButtonGroup buttonGroupMirror;
    private JButton jButtonDelete;
    private JLabel jLabelResizeHeightPerc;
    private JPanel jPanelResizeControls_Pixels;
    private JRadioButton jRadioButtonTIFF;
    private JSlider jSliderCropBottom;
    private JButton jButtonResize;
    private JPanel jPanelMirrorButtons;
    private JPanel jPanelSourceCell;
    private JTextField jTextFieldL;
    private JButton jButtonBrowseFolder;
    private JTextField jTextFieldResizeWidth;
    private JButton jButtonLoadImages;
    private JLabel jLabelS;
    private JLabel jLabelResizeProp;
    private JLabel jLabelCropRight;
    private JTextField jTextFieldCropLeft;
    private JTextField jTextFieldGWt;
    private JSlider jSliderL;
    private JTextField jTextFieldSmoothenAperture;
    private ButtonGroup buttonGroupResizeUnits;
    private JCheckBox jCheckBoxFixedWidth;
    private JButton jButtonBrightnessContrast;
    private JCheckBox jCheckBoxFixedHeight;
    private JRadioButton jRadioButtonCropPercents;
    private JPanel jPanelGamma;

    private void insertFunction(Link link, int index)
    {
        // Cleared first, so it stays false unless this call ends up moving the focus.
        focusChanged = false;
        designerTool.expandTable();
        
        // if draft image is not present in table, we must insert it automatically
        if (!designerTool.isImage(draftImage)) {
            Link imLink = imageSource;
            if (!designerTool.isImage(imLink) && focusedLink.get2D().row == 0) {
                imLink = focusedLink;
            }
            if (!designerTool.isImage(imLink)) {
                imLink = findFirstSourceImage();
            }
            if (designerTool.isImage(imLink)) {
                putDraftImage(context.getASysEnv(), imLink, draftImage, getImageDrafting(), true);
            }
        }
        
        link = designerTool.insertFunction(link, firstFuncPos, draftImage, funcName[index],
            funcTitles[index], argDefaults[index]);
        
        // Index 10 is the save function. It takes its folder from the chooser and its "midText"
        // from the imageSource file name.
        if (index == 10) {
            context.putFuncArgAt(link, "folder", folderChooser.getSelectedFile().toString());
            context.putFuncArgAt(link, "midText", getImageFileName(imageSource));
        }
        
        // Computed before setFocused, so it records whether focus actually moved to the new
        // function.
        focusChanged = !context.getFocused().equals(link);        
        context.setFocused(link);
        context.startAction("exec");
    }

    private void deleteFunction(Link link)
    {
        if (designerTool.deleteFunction(link, draftImage)) {
            context.startAction("exec");
        } else {
            jButtonDelete.setEnabled(designerTool.isFuncCell(focusedLink));
            setProcessButtonsEnabled(true);
        }
    }

    private void deleteAllFunctions() {
        int colCount = context.getColCount();
        int rowCount = context.getRowCount();
        // Scans bottom-up and stops above row 2, so rows 0 and 1 (sources and processed results)
        // are never cleared. The draft image cell is cleared along with the function cells.
        for (int row = rowCount - 1; row > 1; row--) {
            for (int col = colCount - 1; col >= 0; col--) {
                Link link = new Link(row, col);
                if (link.equals(draftImage) || designerTool.isFuncCell(link)) {
                    context.putFuncNameAt(link, null);
                    context.putTitleAt(link, null);
                    context.putValueAt(link, null);
                }
            }
        }
    }

    private void processImages(Link link)
    {
        // A link whose text ends with ":" selects a whole range, so every value in it is
        // processed; any other link yields a single value. Either way, values[i] belongs to column
        // startIndex + i.
        final Object[] values = link.toString().endsWith(":") ? context.getValuesAt(link) :
            new Object[] {context.getValueAt(link)};
        // Worked example: startIndex 2 and i = 3 read the source at row 0, column 5 and write the
        // result to row 1, column 5.
        final int startIndex = link.get2D().col;  
        final Link resLink = designerTool.getLastFuncLink();
        // Nothing to do without input values or without a last function to copy the result from;
        // controls stay enabled in that case.
        if (values == null || values.length == 0 || resLink == null) {
            return;
        }

        setControlsEnabled(false);
        // Pending setup edits are stored on the focused function before the chain is read, so the
        // batch runs with them.
        putSetupFuncArgs(focusedLink);
        
        // Walks the function chain from first to last, recording each save function (index 10) and
        // its "modifyCode". A missing or non-numeric code counts as 0.
        Link funcLink = designerTool.getFirstFuncLink();
        final ArrayList saveFuncs = new ArrayList();
        final ArrayList mCodes = new ArrayList();
        for (;;) {
            final int index = getFuncIndex(context.getFuncNameAt(funcLink));
            if (index == 10) {
                saveFuncs.add(funcLink);
                Object mCode = context.getFuncArgAt(funcLink, "modifyCode");
                final int modifierCode = mCode instanceof Number ? ((Number) mCode).intValue() : 0;
                mCodes.add(new Integer(modifierCode));
            }
            if (funcLink.equals(resLink)) {
                break;
            }
            funcLink = designerTool.getNextFuncLink(funcLink);
        }

        // Runs off the event thread so the UI stays responsive while every image goes through the
        // whole chain.
        Thread thread = new Thread() {
            public void run() {
                try {
                    final ASysEnv env = context.getASysEnv();
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null) {
                            final Link srcLink = new Link(0, startIndex + i);
                            final Link trgLink = new Link(1, startIndex + i);
                            
                            // Each source is drafted with drafting 0, regardless of the draft size
                            // chosen in the UI.
                            putDraftImage(env, srcLink, draftImage, 0, false);
                            
                            for (int k = 0; k < saveFuncs.size(); k++) {
                                final Link link = (Link)saveFuncs.get(k);
                                final int modifierCode = ((Integer)mCodes.get(k)).intValue();
                                // Code 0 puts the source file name into "midText", code 1 puts the
                                // source cell name, and codes 2 and above leave "midText"
                                // unchanged. The edit runs on the event thread, and invokeAndWait
                                // makes it finish before "exec" starts.
                                if (modifierCode < 2) {
                                    SwingUtilities.invokeAndWait(new Runnable() {
                                        public void run() {
                                            if (modifierCode == 0) {
                                                context.putFuncArgAt(link, "midText", getImageFileName(srcLink));
                                            } else if (modifierCode == 1) {
                                                context.putFuncArgAt(link, "midText", srcLink.toString());
                                            }
                                        }
                                    });
                                }
                            }
                            
                            // join() waits until this image has been executed and copied into its
                            // target cell. Without it, the next iteration would overwrite the
                            // draft image while it is still in use.
                            context.startAction("exec, copy " + resLink + " " + trgLink).join();
                            context.putTitleAt(trgLink, "processed " + context.getTitleAt(srcLink));
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            setControlsEnabled(true);
                        }
                    });
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void setControlsEnabled(final boolean enable)
    {
        // Radio buttons are first set to enable. setImageSelectorsEnabled then narrows them to
        // enableSel, so the later call decides.
        swingExecute(new Runnable() {
            public void run() {
                boolean srcExists = findFirstSourceImage() != null;
                
                jButtonLoadImages.setEnabled(enable);

                jRadioButtonDraftOriginal.setEnabled(enable);
				jRadioButtonDraftMedium.setEnabled(enable);
				jRadioButtonDraftSmall.setEnabled(enable);
                
                setImageSelectorsEnabled(enable);
                setFunctionButtonsEnabled(enable);
                setSetupButtonsEnabled(enable, enable);
                setProcessButtonsEnabled(enable);
            }
        });
    }
    
    private void setImageSelectorsEnabled(boolean enable)
    {
        Link imgLink = new Link(jTextFieldSrcCell.getText());
        // Selection controls work only while the text field names a cell that holds an image.
        boolean enableSel = enable && designerTool.isImage(imgLink); 
    
        jButtonSelectImage.setEnabled(enableSel);
        jTextFieldSrcCell.setEnabled(enableSel);

        jRadioButtonDraftOriginal.setEnabled(enableSel);
        jRadioButtonDraftMedium.setEnabled(enableSel);
        jRadioButtonDraftSmall.setEnabled(enableSel);
        
        jButtonSelectPrevImage.setEnabled(enable && designerTool.prevImageLinkInRow(imgLink) != null);
        jButtonSelectNextImage.setEnabled(enable && designerTool.nextImageLinkInRow(imgLink) != null);
    }
    
    private void setFunctionButtonsEnabled(boolean enable)
    {
        // Functions can be added only when at least one source image exists.
        if (enable) {
            enable = findFirstSourceImage() != null;
        }

        jButtonCrop.setEnabled(enable);
        jButtonResize.setEnabled(enable);
        jButtonRotation.setEnabled(enable);
        jButtonMirror.setEnabled(enable);
        jButtonBrightnessContrast.setEnabled(enable);
        jButtonGamma.setEnabled(enable);
        jButtonColorBalance.setEnabled(enable);
        jButtonHueSaturation.setEnabled(enable);
        jButtonSmooth.setEnabled(enable);
        jButtonSharpen.setEnabled(enable);
        jButtonSaveImage.setEnabled(enable);

        jButtonDelete.setEnabled(enable && designerTool.isFuncCell(focusedLink));
        jButtonDeleteAll.setEnabled(enable && designerTool.getFirstFuncLink() != null);
    }

    private void setSetupButtonsEnabled(boolean enable, boolean enableCustomize)
    {
        // Customize follows its own flag and the focused cell only. The other three buttons
        // additionally require a function index in 0..8 or 10, so index 9 gets no setup buttons.
        jButtonSetupCustomize.setEnabled(enableCustomize && designerTool.isFuncCell(focusedLink));
        if (enable) {
            final int index = getFuncIndex(context.getFuncNameAt(focusedLink));
            enable = index == 0 || index == 1 || index == 2 || index == 3 ||
                index == 4 || index == 5 || index == 7 || index == 6 || index == 8 || index == 10; 
        }
        jButtonSetupReset.setEnabled(enable);
        jButtonSetupDefault.setEnabled(enable);
        jButtonSetupApply.setEnabled(enable);
    }

    private void setProcessButtonsEnabled(boolean enable)
    {
        if (enable) {
            // Processing needs both a function chain and a source image.
            enable = designerTool.getFirstFuncLink() != null && findFirstSourceImage() != null;
        }
        jButtonProcess.setEnabled(enable);
        jButtonProcessAll.setEnabled(enable);
    }

    private boolean getArgBoolean(Link link, int funcIndex, int argIndex, boolean defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        // A stored value of the wrong type is replaced by the default. A String default counts as
        // true only when it equals "true", ignoring case. Any other type falls back to defValue.
        if (value == null || !(value instanceof Boolean)) {
            value = argDefaults[funcIndex][argIndex];
        }
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : 
            value instanceof String ? ((String)value).equalsIgnoreCase("true") : defValue;
    }

    private int getArgInt(Link link, int funcIndex, int argIndex, int defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        // A non-numeric stored value falls back to the default, then to defValue. intValue
        // truncates, so 2.7 becomes 2.
        if (value == null || !(value instanceof Number)) {
            value = argDefaults[funcIndex][argIndex];
        }
        return value instanceof Number ? ((Number)value).intValue() : defValue;
    }

    private float getArgFloat(Link link, int funcIndex, int argIndex, float defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        // Same fallback order as getArgInt, keeping the fraction.
        if (value == null || !(value instanceof Number)) {
            value = argDefaults[funcIndex][argIndex];
        }
        return value instanceof Number ? ((Number)value).floatValue() : defValue;
    }
    
}
