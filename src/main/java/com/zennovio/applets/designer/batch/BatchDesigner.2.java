package com.zennovio.applets.designer.batch;
import tornetro.lib.ATools;
import tornetro.swing.AJFileChooser;
import com.zennovio.applets.designer.DesignerTool;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;
import dorlavik.cell.renderer.BackgroundPainter;

public class BatchDesigner extends JPanel implements Applet, ProcessListener, CellFocusListener {
    private AppletContext context;
    /**
     * The bundle is loaded once per class. A missing "selectFolderButton" key makes getString
     * throw.
     */
    private static final ResourceBundle batchDesigner =
        ResourceBundle.getBundle("com.zennovio.applets.designer.batch.BatchDesigner");
    protected AJFileChooser folderChooser = null;

    private int pipeLineWrapLen = 5;
    
    /**
     * Code that sets controls itself clears this flag so that listeners gated on it ignore the
     * resulting events.
     */
    private boolean processChangeEvents = true;

    private DesignerTool designerTool;

    /**
     * Source images live in row 0 and the draft copy is kept in A3.
     */
    private Link imageSource = new Link("A1");
    private Link draftImage = new Link("A3");

    // initial value = imageSource (reference)
    private Link focusedLink = imageSource;

    /**
     * The label image is drawn once, when the class loads, and shared by every paint call. Its
     * alpha type leaves everything outside the text transparent, so the row color shows through.
     */
    private static class BGImageRow0 extends BGImage {
        private static final BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_4BYTE_ABGR);
        static {
            Graphics2D g = getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            // Text positions are chosen to fit inside the 120x120 image.
            g.drawString("Source images", 20, 65);
            g.drawString("row", 50, 80);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    private static class BGImageRow1 extends BGImage {
        private static final BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_4BYTE_ABGR);
        static {
            Graphics2D g = getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            g.drawString("Processed images", 0, 65);
            g.drawString("row", 50, 80);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    private boolean focusChanged = false;
    private JButton jButtonSetupApply;
    private JButton jButtonSetupDefault;
    private JTextField jTextFieldC;
    private JSlider jSliderS;
    private JSlider jSliderGamma;
    private JTextField jTextFieldCropCommon;
    private JTextField jTextFieldAngle;
    private JSlider jSliderResizeProp;
    private JTextField jTextFieldB;
    private JSlider jSliderBWt;
    private JRadioButton jRadioButtonResizePixels;
    private JTextField jTextFieldResizeHeightPx;
    private JButton jButtonProcessAll;
    private JRadioButton jRadioButtonBMP;
    private JTextField jTextFieldResizeHeight;
    private JRadioButton jRadioButtonResizeFit;
    private JSlider jSliderH;
    private JSlider jSliderAngle;
    private JTextField jTextFieldFolderName;
    private JButton jButtonSharpen;
    private JTextField jTextFieldBWt;
    private JTextField jTextFieldS;
    private JSlider jSliderB;
    private JButton jButtonColorBalance;
    private JButton jButtonSaveImage;
    private JButton jButtonHueSaturation;
    private JTextField jTextFieldSrcCell;
    private JButton jButtonSelectPrevImage;
    private JSlider jSliderResizeHeight;
    private JButton jButtonProcess;
    private JSlider jSliderRWt;
    private JButton jButtonSelectNextImage;
    private JSlider jSliderC;
    private JTextField jTextFieldRWt;
    private JButton jButtonRotation;
    private JTextField jTextFieldGamma;
    private JTextField jTextFieldResizeProp;
    private JButton jButtonSetupReset;
    private JTextField jTextFieldCropBottom;
    private JTextField jTextFieldCropRight;
    private JButton jButtonCrop;
    private JTextField jTextFieldH;
    private JButton jButtonDeleteAll;
    private JTextField jTextFieldJPEGQuality;
    private JSlider jSliderResizeHeightPx;
    private JRadioButton jRadioButtonResizePercents;
    private JSlider jSliderCropLeft;
    private JSlider jSliderResizeWidth;
    private JButton jButtonGamma;
    private JRadioButton jRadioButtonJPEG;
    private JRadioButton jRadioButtonCropPixels;
    private JSlider jSliderSmoothenAperture;
    private JTextField jTextFieldCropTop;
    private JButton jButtonMirror;
    private JRadioButton jRadioButtonPNG;
    private JSlider jSliderJPEGQuality;
    private JButton jButtonSmooth;
    private JSlider jSliderCropRight;
    private JSlider jSliderResizeWidthPx;
    private JTextField jTextFieldResizeWidthPx;
    private JSlider jSliderCropCommon;
    private JSlider jSliderCropTop;
    private JButton jButtonSetupCustomize;
    private JButton jButtonSelectImage;
    private JSlider jSliderGWt;
    private JButton jButtonDelete;
    private JRadioButton jRadioButtonTIFF;
    private JSlider jSliderCropBottom;
    private JButton jButtonResize;
    private JTextField jTextFieldL;
    private JButton jButtonBrowseFolder;
    private JTextField jTextFieldResizeWidth;
    private JButton jButtonLoadImages;
    private JTextField jTextFieldCropLeft;
    private JTextField jTextFieldGWt;
    private JSlider jSliderL;
    private JTextField jTextFieldSmoothenAperture;
    private JCheckBox jCheckBoxFixedWidth;
    private JButton jButtonBrightnessContrast;
    private JCheckBox jCheckBoxFixedHeight;
    private JRadioButton jRadioButtonCropPercents;

    /**
     * All j* controls must already exist when init runs, because listeners are attached to them
     * without null checks.
     */
    public void init(AppletContext appletContext) {
        context = appletContext;
        designerTool = new DesignerTool(appletContext);
        // The wrap length comes from pipeLineWrapLen, 5 by default.
        designerTool.setWrapLength(pipeLineWrapLen);
        context.setTitle("Batch Designer");
        context.setVisibleTabs("function");

        // This panel listens for process and focus events for as long as the context keeps it.
        context.addProcessListener(this);
        context.addCellFocusListener(this);

        context.setRowColor(0, new Color(255, 249, 237));
        context.setRowColor(1, new Color(228, 255, 228));
        context.setRowBackgroundPainter(1, new BackgroundPainter() {
            public void paint(Graphics2D g, int x, int y, int width, int height) {
                // Subtracting 60, half the 120-pixel image, centers it in the cell: a width of 200
                // draws from x + 40.
                g.drawImage(BGImageRow1.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
            }
        });
        context.setRowBackgroundPainter(0, new BackgroundPainter() {
            public void paint(Graphics2D g, int x, int y, int width, int height) {
                g.drawImage(BGImageRow0.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
            }
        });

        // Rows 2 to 12 (11 rows) share one color and painter.
        for (int i = 2; i < 13; i++) {
            context.setRowColor(i, new Color(233, 244, 255));
            context.setRowBackgroundPainter(i, new BackgroundPainter() {
                public void paint(Graphics2D g, int x, int y, int width, int height) {
                    g.drawImage(BGImageRowP.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
                }
            });
        }

        jButtonLoadImages.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadImages();
            }
        });
        jButtonSelectImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		Link imageSrc = new Link(jTextFieldSrcCell.getText());
		// Only cells in row 0, the source images row, are accepted as a source. Other input leaves
		// imageSource unchanged.
		if (imageSrc == null || imageSrc.get2D().row != 0)
		    return;
                imageSource = imageSrc;
		// The chosen source is copied into the draft cell (A3) before anything runs.
		putDraftImage(context.getASysEnv(),
		    imageSource, draftImage, getImageDrafting(), true);
                // With no function yet, only controls are enabled. Otherwise exec reruns the
                // pipeline on the new source.
                if (designerTool.getFirstFuncLink() == null) {
                    setImageSelectorsEnabled(true);
                    setFunctionButtonsEnabled(true);
                } else {
                    context.startAction("exec");
                }
            }
        });
        jButtonSelectPrevImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// Prev and next move imageSource and the text field only. The draft is not rebuilt until
		// Select is pressed.
		Link prevLink = designerTool.prevImageLinkInRow(imageSource);
		if (prevLink == null)
		    return;
		imageSource = prevLink;
		jTextFieldSrcCell.setText(imageSource.toString());
		setImageSelectorsEnabled(true);
            }
        });
        jButtonSelectNextImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		Link nextLink = designerTool.nextImageLinkInRow(imageSource);
		if (nextLink == null)
		    return;
		imageSource = nextLink;
		jTextFieldSrcCell.setText(imageSource.toString());
		setImageSelectorsEnabled(true);
            }
        });
        jButtonProcessAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// Same as Process, but uses the fixed link "A1:" instead of the cell typed in the field.
		processImages(new Link("A1:"));
            }
        });
        jButtonProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		processImages(new Link(jTextFieldSrcCell.getText()));
            }
        });
        jButtonCrop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Indexes 0 to 10 select the function. The same index addresses argNames and
                // argDefaults. Setup is reloaded here only while focusChanged is still false after
                // the insertion.
                insertFunction(focusedLink, 0);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonResize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 1);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonRotation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 2);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonMirror.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 3);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonBrightnessContrast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 4);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonGamma.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 5);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonHueSaturation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 6);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonColorBalance.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 7);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonSmooth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 8);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonSharpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 9);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });

        jButtonSaveImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save first asks for a folder. If the dialog is cancelled, no function is
                // inserted. folderChooser starts null, so it must exist before Save or Browse is
                // pressed.
                if (folderChooser.showDialog(BatchDesigner.this,
                    batchDesigner.getString("selectFolderButton"))
                    != JFileChooser.APPROVE_OPTION)
                    return;
                insertFunction(focusedLink, 10);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
        	// Function cells go through deleteFunction. Other cells have their value and title
        	// cleared, but the draft cell is cleared only once no function remains.
        	if (designerTool.isFuncCell(focusedLink)) {
                    deleteFunction(focusedLink);
                } else if (!focusedLink.equals(draftImage)
                    || designerTool.getLastFuncLink() == null)
                {
                    context.putValueAt(focusedLink, null);
                    context.putTitleAt(focusedLink, null);
                }
                // Reload setup from the real focused cell, because the deleted cell may no longer
                // hold a function.
                getFuncArgsForSetup(context.getFocused());
            }
        });
        jButtonDeleteAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After everything is deleted, the function and process buttons are enabled again.
                deleteAllFunctions();
                getFuncArgsForSetup(context.getFocused());
                setFunctionButtonsEnabled(true);
		setProcessButtonsEnabled(true);
            }
        });

        jButtonSetupApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing is executed when putSetupFuncArgs rejects the entered values.
                if (putSetupFuncArgs(focusedLink))
                    context.startAction("exec " + focusedLink);
            }
        });
        jButtonSetupReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFuncArgsForSetup(focusedLink);
            }
        });
        jButtonSetupDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An unknown or absent function name gives a negative index, and nothing is reset.
                int index = getFuncIndex(context.getFuncNameAt(focusedLink));
                if (index < 0)
                    return;
                // Every argument returns to its default except "image" and, for the save function
                // (index 10), "folder". This keeps the input link and the chosen folder.
                for (int i = 0; i < argNames[index].length; i++) {
                    if (!"image".equals(argNames[index][i])
                        && (index != 10 || !"folder".equals(argNames[index][i])))
                        context.putFuncArgAt(focusedLink,
                            argNames[index][i], argDefaults[index][i]);
                }
                getFuncArgsForSetup(focusedLink);
            }
        });
        jButtonSetupCustomize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The stored values are used by query on the focused cell, followed by exec.
                if (putSetupFuncArgs(focusedLink))
                    context.startAction("query " + focusedLink.toString() + ", exec");
            }
        });

	jRadioButtonCropPixels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// Unit code 0 is pixels and 1 is percents, matching the two radio buttons.
		assignCropUnits(0, false, true);
            }
	});
	jRadioButtonCropPercents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		assignCropUnits(1, false, true);
            }
	});
	jSliderCropLeft.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                // Crop sliders count in tenths: 255 shows "25.5" in percent mode and
                // Math.round(25.5) = "26" in pixel mode.
                float cleft = 0.1f * jSliderCropLeft.getValue();
                jTextFieldCropLeft.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(cleft, 1) : Integer.toString(Math.round(cleft)));
                // In percent mode left + right may not exceed 1000 tenths (100%), so the opposite
                // slider is pulled back. Its own listener then refreshes its text, and the reverse
                // check already holds.
                if (jRadioButtonCropPercents.isSelected()
                    && jSliderCropRight.getValue() > 1000 - jSliderCropLeft.getValue())
                {
                    jSliderCropRight.setValue(1000 - jSliderCropLeft.getValue());
                }
            }
        });
	jTextFieldCropLeft.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // The first argument of onChangeParam is the function index that the matching
                // button passes to insertFunction (0 crop, 1 resize, 2 rotation, 5 gamma, 8
                // smooth, 10 save). The second selects the parameter.
                onChangeParam(0, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 0);
            }
        });
	jSliderCropRight.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                float cright = 0.1f * jSliderCropRight.getValue();
                jTextFieldCropRight.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(cright, 1) : Integer.toString(Math.round(cright)));
                if (jRadioButtonCropPercents.isSelected()
                    && jSliderCropLeft.getValue() > 1000 - jSliderCropRight.getValue())
                {
                    jSliderCropLeft.setValue(1000 - jSliderCropRight.getValue());
                }
            }
        });
	jTextFieldCropRight.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(0, 1);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 1);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 1);
            }
        });
	jSliderCropTop.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                float ctop = 0.1f * jSliderCropTop.getValue();
                jTextFieldCropTop.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(ctop, 1) : Integer.toString(Math.round(ctop)));
                if (jRadioButtonCropPercents.isSelected()
                    && jSliderCropBottom.getValue() > 1000 - jSliderCropTop.getValue())
                {
                    jSliderCropBottom.setValue(1000 - jSliderCropTop.getValue());
                }
            }
        });
	jTextFieldCropTop.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(0, 2);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 2);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 2);
            }
        });
	jSliderCropBottom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                float cbottom = 0.1f * jSliderCropBottom.getValue();
                jTextFieldCropBottom.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(cbottom, 1) : Integer.toString(Math.round(cbottom)));
                if (jRadioButtonCropPercents.isSelected()
                    && jSliderCropTop.getValue() > 1000 - jSliderCropBottom.getValue())
                {
                    jSliderCropTop.setValue(1000 - jSliderCropBottom.getValue());
                }
            }
        });
	jTextFieldCropBottom.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(0, 3);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 3);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 3);
            }
        });
	jSliderCropCommon.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                float crop = 0.1f * jSliderCropCommon.getValue();
                jTextFieldCropCommon.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(crop, 1) : Integer.toString(Math.round(crop)));
		// Each setValue fires that side's listener, which refreshes its text field and, in percent
		// mode, applies the pair cap of 1000 tenths.
		jSliderCropLeft.setValue(jSliderCropCommon.getValue());
		jSliderCropRight.setValue(jSliderCropCommon.getValue());
		jSliderCropTop.setValue(jSliderCropCommon.getValue());
		jSliderCropBottom.setValue(jSliderCropCommon.getValue());
            }
        });
	jTextFieldCropCommon.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(0, 4);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 4);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 4);
            }
        });

	jRadioButtonResizePercents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// Radio and checkbox handlers do nothing while processChangeEvents is false, so setting
		// these controls from code does not reassign the resize controls.
		if (processChangeEvents)
                    assignResizeControls(1, false, true, false);
            }
	});
	jRadioButtonResizePixels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    assignResizeControls(0, false, true, false);
                    // Pixel mode needs at least one fixed dimension; width is chosen when neither
                    // is checked.
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedWidth.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});
	jRadioButtonResizeFit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    assignResizeControls(0, false, true, true);
                    enableResizeControls();
                }
            }
	});
	jCheckBoxFixedWidth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    // Unchecking the last fixed dimension checks the other one, so at least one
                    // always stays checked.
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedHeight.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});
	jCheckBoxFixedHeight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    // The same rule applies from the height side: width is checked when both would
                    // be off.
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedWidth.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});

	// Clearing the flag stops the width and height slider listeners from rewriting their fields
	// while the proportional value is copied to them. Mapping is quadratic: slider 50 gives
	// round(100 * 0.5²) = 25, slider 100 gives 100, slider 141 gives 199.
	jSliderResizeProp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    processChangeEvents = false;
                    // slider position maps to percents quadratically
                    String value = Integer.toString(Math.round(100f
                        * ATools.sqr(0.01f * jSliderResizeProp.getValue())));
                    // The same unformatted string goes to all three fields because the width and
                    // height listeners are silenced here.
                    jTextFieldResizeProp.setText(value);
		    jSliderResizeWidth.setValue(jSliderResizeProp.getValue());
		    jTextFieldResizeWidth.setText(value);
		    jSliderResizeHeight.setValue(jSliderResizeProp.getValue());
		    jTextFieldResizeHeight.setText(value);
		    processChangeEvents = true;
                }
            }
        });
	jTextFieldResizeProp.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(1, 2);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(1, 2);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(1, 2);
            }
        });
	jSliderResizeWidth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    // Same quadratic mapping as the proportional slider, with no decimals: slider
                    // 70 gives 49.
                    jTextFieldResizeWidth.setText(ATools.toS(100f
                        * ATools.sqr(0.01f * jSliderResizeWidth.getValue()), 0));
                }
            }
        });
	jTextFieldResizeWidth.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
        });
	jSliderResizeHeight.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldResizeHeight.setText(ATools.toS(100f
                        * ATools.sqr(0.01f * jSliderResizeHeight.getValue()), 0));
                }
            }
        });
	jTextFieldResizeHeight.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
        });

	// The flag is cleared during setText so listeners gated on it skip the echo. The finally
	// restores it even if setText throws.
	jSliderResizeWidthPx.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			// Pixel sizes snap to multiples of 5: slider 123 gives round(24.6) * 5 = 125.
			jTextFieldResizeWidthPx.setText(Integer.toString(
			    Math.round(jSliderResizeWidthPx.getValue() * 0.2f) * 5));
		    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	jTextFieldResizeWidthPx.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(1, 0);
            }
        });
	jSliderResizeHeightPx.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			jTextFieldResizeHeightPx.setText(Integer.toString(
			    Math.round(jSliderResizeHeightPx.getValue() * 0.2f) * 5));
                    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	jTextFieldResizeHeightPx.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(1, 1);
            }
        });

	jSliderAngle.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			jTextFieldAngle.setText(Integer.toString(
			    jSliderAngle.getValue()));
                    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	jTextFieldAngle.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(2, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(2, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(2, 0);
            }
        });

	// H, S, L, B, C and the channel weights show slider / 100 with two decimals, so 125 shows
	// "1.25". The flag is not cleared here, and no document listener is registered on these
	// fields.
	jSliderH.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldH.setText(ATools.toS(
                        0.01f * jSliderH.getValue(), 2));
                }
            }
        });
	jSliderS.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldS.setText(ATools.toS(
                        0.01f * jSliderS.getValue(), 2));
                }
            }
        });
	jSliderL.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldL.setText(ATools.toS(
                        0.01f * jSliderL.getValue(), 2));
                }
            }
        });

	jSliderB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldB.setText(ATools.toS(
                        0.01f * jSliderB.getValue(), 2));
                }
            }
        });
	jSliderC.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldC.setText(ATools.toS(
                        0.01f * jSliderC.getValue(), 2));
                }
            }
        });

	jSliderRWt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldRWt.setText(ATools.toS(
                        0.01f * jSliderRWt.getValue(), 2));
                }
            }
        });
	jSliderGWt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldGWt.setText(ATools.toS(
                        0.01f * jSliderGWt.getValue(), 2));
                }
            }
        });
	jSliderBWt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    jTextFieldBWt.setText(ATools.toS(
                        0.01f * jSliderBWt.getValue(), 2));
                }
            }
        });

	// Gamma is logarithmic, 10^(v * 0.05): slider 0 gives 1.00, 6 gives 2.00, 20 gives 10.00 and
	// -20 gives 0.10.
	jSliderGamma.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			jTextFieldGamma.setText(ATools.toS(
			    Math.pow(10.0, jSliderGamma.getValue() * 0.05), 2));
                    } finally {
                        processChangeEvents = true;
                    }
                }
            }
        });
	jTextFieldGamma.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(5, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(5, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(5, 0);
            }
        });

	jSliderSmoothenAperture.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			jTextFieldSmoothenAperture.setText(Integer.toString(
			    jSliderSmoothenAperture.getValue()));
                    } finally{
                        processChangeEvents = true;
                    }
                }
            }
        });
        jTextFieldSmoothenAperture.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(8, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(8, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(8, 0);
            }
        });

	// Each radio button stores the file extension used for saving.
	jRadioButtonJPEG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                assignFileFormat("jpg");
            }
        });
	jRadioButtonPNG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                assignFileFormat("png");
            }
        });
	jRadioButtonBMP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                assignFileFormat("bmp");
            }
        });
	jRadioButtonTIFF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                assignFileFormat("tif");
            }
        });

	jSliderJPEGQuality.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			// Quality never goes below 1, so slider 0 still shows "1".
			jTextFieldJPEGQuality.setText(Integer.toString(
			    Math.max(jSliderJPEGQuality.getValue(), 1)));
                    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	jTextFieldJPEGQuality.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(10, 7);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(10, 7);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(10, 7);
            }
        });

        jButtonBrowseFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog opens at the folder currently typed. Only an approved choice writes
                // back to the field, so cancelling leaves it unchanged.
                File folder = new File(jTextFieldFolderName.getText());
                folderChooser.setSelectedFile(folder);
                folderChooser.setCurrentDirectory(folder);
                if (folderChooser.showDialog(BatchDesigner.this,
                    batchDesigner.getString("selectFolderButton"))
                    == JFileChooser.APPROVE_OPTION)
                    jTextFieldFolderName.setText(folderChooser.getSelectedFile().toString());
            }
        });
    }
}
