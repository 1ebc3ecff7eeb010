/*
 * Builds a chain of image functions in an applet table and then runs it over a row of source
 * images. Row 0 holds source images as XML image references, cell A3 gets a draft copy of the
 * chosen source, and each function cell is inserted through DesignerTool with B3 as the chain
 * start, taking its arguments from this panel's customization cards. Button handlers insert or
 * delete function cells and start "exec" actions on the context. Focus and process events from the
 * context refill the card controls through getFuncArgsForSetup, and putSetupFuncArgs writes them
 * back into the focused cell. processImages runs the chain once per source image on a worker
 * thread and copies the last function's result into row 1, while the shared processChangeEvents
 * flag stops programmatic control updates from being echoed between sliders and text fields.
 */
package com.zennovio.applets.designer.batch;

import tornetro.ASysEnv;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.swing.AJFileChooser;
import tornetro.swing.AJOptionPane;

import com.dorlavik.component.CPattern;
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

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;
import dorlavik.cell.renderer.BackgroundPainter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each supported function is described by one row in four parallel arrays, funcName, funcTitles,
 * argNames and argDefaults, all indexed by the INDEX_ constants below.
 *
 * <p>Image designer.</p>
 *
 * <p>It implements the Applet interface.</p>
 *
 *
 * Settings panel whose sliders and text fields mirror each other. The processChangeEvents flag
 * stops the programmatic updates on one side from being echoed back to the other.
 *
 * Swing panel for the batch designer. From top to bottom it holds a load-images strip, the
 * designer (image selection and function buttons), a customization area whose controls change by
 * card, and the processing buttons.
 */
public class BatchDesigner extends JPanel implements Applet, ProcessListener, CellFocusListener {

    // resource bundle with the localized texts of this designer
    /**
     * The bundle is loaded once per class. A missing "selectFolderButton" key makes getString
     * throw.
     *
     * The bundle is loaded once, when the class initialises, for the default locale at that
     * moment; changing the default locale later does not reload it. If the bundle cannot be found,
     * class initialisation fails. Every getString below throws MissingResourceException if its key
     * is absent.
     */
    private static final ResourceBundle batchDesigner =
        ResourceBundle.getBundle("com.zennovio.applets.designer.batch.BatchDesigner");

    // some constants, used as indexes in internal arrays
    private static final int INDEX_CROP = 0;
    /**
     * The literal numbers in the button handlers and in the switch statements below follow this
     * same numbering, so the row order of funcName, funcTitles, argNames and argDefaults must not
     * change without updating every one of those places.
     */
    private static final int INDEX_RESIZE = 1;
    private static final int INDEX_ROTATE = 2;
    private static final int INDEX_MIRROR = 3;
    private static final int INDEX_BRIGHTNESS_CONTRAST = 4;
    private static final int INDEX_GAMMA_CONTRAST = 5;
    private static final int INDEX_HUE_SATURATION = 6;
    private static final int INDEX_COLOR_BALANCE = 7;
    private static final int INDEX_SMOOTH = 8;
    private static final int INDEX_SHARPEN = 9;
    private static final int INDEX_SAVE_IMAGE = 10;

    // full names of corresponding functions
    private String[] funcName = new String[] {
        "com.dorlavik.image.Tools.crop(AImage,int,float,float,float,float)",
        "com.dorlavik.image.Tools.resize(AImage,int,float,boolean,float,boolean)",
        "com.dorlavik.image.Tools.rotate(AImage,double,boolean,String)",
        "com.dorlavik.image.Tools.mirror(AImage,int)",
        "com.dorlavik.image.Tools.setBrightnessContrast(AImage,String,float,float)",
        "com.dorlavik.image.Tools.gammaContrast(AImage,String,int,int,int,int,float)",
        "com.dorlavik.image.Tools.setHueSaturation(AImage,float,float,float)",
        "com.dorlavik.image.Tools.setColorBalance(AImage,float,float,float)",
        "com.dorlavik.image.Morph.mean(AImage,String,AImage,AImage)",
        "com.dorlavik.filters.Enhance.sharpen(AImage,String)",
        "com.dorlavik.image.Tools.smartSaveImage(AImage,String,String,String,int,String,String,int)"
    };
    // localized titles of corresponding functions
    private String[] funcTitles = new String[] {
        batchDesigner.getString("funcTitleCrop"),
        batchDesigner.getString("funcTitleResize"),
        batchDesigner.getString("funcTitleRotation"),
        batchDesigner.getString("funcTitleMirror"),
        batchDesigner.getString("funcTitleBrightnessContrast"),
        batchDesigner.getString("funcTitleGamma"),
        batchDesigner.getString("funcTitleHueSaturation"),
        batchDesigner.getString("funcTitleColorBalance"),
        batchDesigner.getString("funcTitleSmoothening"),
        batchDesigner.getString("funcTitleSharpening"),
        batchDesigner.getString("funcTitleSaveImage")
    };

    /**
     * Argument names for each function, in the order of the parameters in the matching funcName
     * signature, so argNames[f][i] and argDefaults[f][i] describe the same argument. The Default
     * button skips the "image" slot, and for save image also "folder"; the getArg helpers look up
     * stored arguments by these names.
     */
    private String[][] argNames = new String[][] {
        // crop
        { "image", "unit", "left", "right", "top", "bottom"
        },
        // resize
        { "image", "unit", "width", "fixedWidth", "height", "fixedHeight"
        },
        // rotate
        { "image", "angle", "retainSizes", "backgroundColor"
        },
        // mirror
        { "image", "mirrorStyle"
        },
        // brightness, contrast
        { "image", "channels", "brightness", "contrast"
        },
        // gamma contrast
        { "image", "channels", "inputLo", "inputHi", "outputLo", "outputHi", "gamma"
        },
        // hue, saturation
        { "image", "hue", "saturation", "lightness"
        },
        // color balance
        { "image", "redWeight", "greenWeight", "blueWeight"
        },
        // smooth
        { "image", "pattern", "imageL", "imageH"
        },
        // sharpen
        { "image", "channel"
        },
        // save image
        { "image", "folder", "prefix", "midText", "modifyCode", "suffix", "format", "jpegQuality"
        }
    };

    /**
     * Default values per function, one entry per name in argNames. A null in slot 0 leaves the
     * image argument to the chain. argDefaults[10][1], the save folder, is null here and gets
     * filled by startAction from the user's folder. The getArg helpers also fall back to these
     * entries whenever a stored argument is missing or has the wrong type, and unit 1 for crop and
     * resize means percents and 0 means pixels.
     */
    private Object[][] argDefaults = new Object[][] {
        // crop
        { null, new Integer(1),
            new Float(5.0f), new Float(5.0f), new Float(5.0f), new Float(5.0f)
        },
        // resize
        { null, new Integer(1),
            new Float(100.0f), new Boolean(false), new Float(100.0f), new Boolean(false)
        },
        // rotate
        { null, new Double(90.0), new Boolean(false), "r:255 g:255 b:255"
        },
        // mirror
        { null, new Integer(0)
        },
        // brightness, contrast
        { null, "RGB", new Float(0.3f), new Float(0.0f)
        },
        // gamma contrast
        { null, "RGB", new Integer(20), new Integer(235), new Integer(0), new Integer(255), new Float(0.75f)
        },
        // hue, saturation
        { null, new Float(0.2f), new Float(0.0f), new Float(0.0f)
        },
        // color balance
        { null, new Float(0.4f), new Float(0.2f), new Float(0.0f)
        },
        // smooth
        { null, "circle d=5", null, null
        },
        // sharpen
        { null, "RGB"
        },
        // save image
        { null, null, null, null, new Integer(0), "_processed", "jpg", new Integer(75)
        }
    };


    /**
     * Set by init and used for every table read and write, action start and focus change, so no
     * member that touches it may run before init.
     */
    private AppletContext context;

    /**
     * The window for loading images.
     */
    protected ImagesChooser imagesChooser = null;
    // addition information about functions
    protected AJFileChooser folderChooser = null;

    /**
     * Handed to the designer tool as its wrap length, and also the lower bound on the column count
     * that loadImages keeps when it trims the table.
     */
    private int pipeLineWrapLen = 5;
    /**
     * Guard shared by every slider, radio, check box and text-field listener. While it is false
     * they return without writing anything, so code that sets several controls at once clears it
     * first and restores it afterwards, often in a finally block so an exception cannot leave the
     * controls unlinked.
     */
    private boolean processChangeEvents = true;

    // the designer tool
    private DesignerTool designerTool;

    /**
     * Source images live in row 0 and the draft copy is kept in A3.
     *
     * A1 starts the source image row, and A3 receives the draft copy made by the preload "execute"
     * command.
     */
    // data
    private Link imageSource = new Link("A1");
    /**
     * The delete handler keeps this cell while the designer tool still reports a last function,
     * and deleteAllFunctions clears it explicitly together with the function cells.
     */
    private Link draftImage = new Link("A3");

    // initial value = imageSource (reference)
    private Link focusedLink = imageSource;

    /**
     * Each caption image is drawn once, in the static initializer, and is shared afterwards.
     *
     * The label image is drawn once, when the class loads, and shared by every paint call. Its
     * alpha type leaves everything outside the text transparent, so the row color shows through.
     */
    private static class BGImageRow0 extends BGImage {
        /**
         * 120 by 120 pixels with an alpha channel; WIDTH and HEIGHT come from BGImage, and the row
         * painters rely on that size when they center the caption.
         */
        private static final BufferedImage image =
            new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);

        static {
            // The returned graphics are already rotated by -π/4 about (60, 60) with a 14-point
            // font, so the coordinates below are in the rotated space and the caption runs
            // diagonally across the image.
            Graphics2D g = BGImage.getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            // Two drawString calls give a two-line caption; the second line is drawn 15 pixels
            // lower and further right so it sits centered under the first.
            g.drawString("Source images", 20, 65);
            g.drawString("row", 50, 80);
            // Releases the graphics context only; the pixels already drawn stay in the shared
            // image.
            g.dispose();
        }

        /**
         * Returns the shared instance itself, so anything drawn onto it would appear in every
         * later paint of that row.
         */
        public static Image getImage() {
            return image;
        }
    }

    /**
     * Same pattern as BGImageRow0, for row 1, where processImages writes each processed image.
     */
    private static class BGImageRow1 extends BGImage {
        private static final BufferedImage image =
            new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);

        static {
            Graphics2D g = BGImage.getGraphics(image);
            g.setColor(Color.LIGHT_GRAY);
            // Starts at x 0 instead of 20 because this first line is longer than the row-0
            // caption.
            g.drawString("Processed images", 0, 65);
            g.drawString("row", 50, 80);
            g.dispose();
        }

        public static Image getImage() {
            return image;
        }
    }

    /**
     * Set by insertFunction: true when the inserted cell was not already the context's focused
     * cell. The function button handlers refill the card themselves only when it is false, that is
     * when focus stayed on the same cell.
     */
    private boolean focusChanged = false;

    /**
     * Called with the context before any other member that needs it. It creates the designer tool,
     * colors and decorates the rows, and attaches every listener. Choosers and the preload step
     * are deferred to startAction, which runs on the first stopped event, so folderChooser and
     * imagesChooser stay null until then.
     */
    public void init(AppletContext appletContext) {
        context = appletContext;
        designerTool = new DesignerTool(appletContext);
        // The wrap length is shared with loadImages, which uses the same value as the minimum
        // column count it keeps.
        designerTool.setWrapLength(pipeLineWrapLen);
        context.setTitle("Batch Designer");
        // Only the "function" tab is requested as visible for this designer.
        context.setVisibleTabs("function");

        // Registering here is what makes the context call started, stopped and focused below.
        context.addProcessListener(this);
        context.addCellFocusListener(this);

        // Rows 0 and 1 get their own colors and captions; rows 2 to 12 share the design-area look
        // set in the loop further down.
        context.setRowColor(0, new Color(255, 249, 237));
        context.setRowColor(1, new Color(228, 255, 228));
        context.setRowBackgroundPainter(1, new BackgroundPainter() {
            public void paint(Graphics2D g, int x, int y, int width, int height) {
                // Centers the 120-pixel caption in the cell: for a 200 by 160 cell at (0, 0) the
                // image is drawn at (200/2 - 60, 160/2 - 60) = (40, 20).
                g.drawImage(BGImageRow1.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
            }
        });
        context.setRowBackgroundPainter(0, new BackgroundPainter() {
            public void paint(Graphics2D g, int x, int y, int width, int height) {
                g.drawImage(BGImageRow0.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
            }
        });

        // Rows 2 through 12, eleven rows, share one color and the "Design area" caption; any rows
        // beyond 12 get neither.
        for (int i = 2; i < 13; i++) {
            context.setRowColor(i, new Color(233, 244, 255));
            context.setRowBackgroundPainter(i, new BackgroundPainter() {
                public void paint(Graphics2D g, int x, int y, int width, int height) {
                    g.drawImage(BGImageRowP.getImage(), x + width / 2 - 60, y + height / 2 - 60, null);
                }
            });
        }

        // Opens the image chooser; the choser itself is built in startAction, so this button
        // relies on the first process stop having happened.
        jButtonLoadImages.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadImages();
            }
        });
        // Takes the cell named in the source field, accepts it only in row 0, copies it to the
        // draft cell at the chosen drafting quality, and then either enables selectors and
        // function buttons when no chain exists yet or re-executes the chain so it works on the
        // new draft.
        jButtonSelectImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		Link imageSrc = new Link(jTextFieldSrcCell.getText());
		if (imageSrc == null || imageSrc.get2D().row != 0)
		    return;
                imageSource = imageSrc;
		// The title is written as well, so the draft cell shows whether it is full size,
		// compressed or draft.
		putDraftImage(context.getASysEnv(),
		    imageSource, draftImage, getImageDrafting(), true);
                // Without a first function there is nothing to execute, so only the button states
                // are refreshed.
                if (designerTool.getFirstFuncLink() == null) {
                    setImageSelectorsEnabled(true);
                    setFunctionButtonsEnabled(true);
                } else {
                    context.startAction("exec");
                }
            }
        });
        // Steps the source one image to the left along row 0. Only the remembered source and the
        // field change; the draft is not replaced until Select is pressed.
        jButtonSelectPrevImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// Null means there is no earlier image in the row, and the click does nothing.
		Link prevLink = designerTool.prevImageLinkInRow(imageSource);
		if (prevLink == null)
		    return;
		// Updating the field is what setImageSelectorsEnabled reads right after to decide which
		// buttons stay enabled.
		imageSource = prevLink;
		jTextFieldSrcCell.setText(imageSource.toString());
		setImageSelectorsEnabled(true);
            }
        });
        // Mirror of the previous-image handler, stepping one image to the right.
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
        // The trailing colon makes processImages read every value of the row from A1 onward
        // instead of one cell.
        jButtonProcessAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// With "A1:" value i of the row is processed into row 1 at column i.
		processImages(new Link("A1:"));
            }
        });
        // A plain cell name without a colon processes just that one image.
        jButtonProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		processImages(new Link(jTextFieldSrcCell.getText()));
            }
        });
        // Each function button inserts its own row of the arrays at the focused cell; the number
        // passed must match funcName's order, 0 for crop. insertFunction focuses the new cell and
        // executes the chain.
        jButtonCrop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 0);
                // When focus moved to a new cell the card is left to the focus handling; when it
                // stayed, the card is refilled here from the context's focused cell.
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Same as the crop button for row 1, resize.
        jButtonResize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 1);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 2, rotate.
        jButtonRotation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 2);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 3, mirror.
        jButtonMirror.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 3);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 4, brightness and contrast.
        jButtonBrightnessContrast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 4);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 5, gamma contrast.
        jButtonGamma.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 5);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 6, hue and saturation.
        jButtonHueSaturation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 6);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 7, color balance.
        jButtonColorBalance.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 7);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 8, the smoothing function.
        jButtonSmooth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 8);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // Row 9, sharpen, which has no card of its own, so the card shows nothing to edit for it.
        jButtonSharpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunction(focusedLink, 9);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });

        // The folder must be chosen before the cell exists, because insertFunction stores
        // folderChooser's selected file as the folder argument; cancelling the dialog leaves the
        // chain unchanged.
        jButtonSaveImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (folderChooser.showDialog(BatchDesigner.this,
                    batchDesigner.getString("selectFolderButton"))
                    != JFileChooser.APPROVE_OPTION)
                    return;
                // Row 10, save image.
                insertFunction(focusedLink, 10);
                if (!focusChanged) {
                    getFuncArgsForSetup(context.getFocused());
                }
            }
        });
        // A function cell is removed through deleteFunction. Any other focused cell has its value
        // and title cleared, except the draft cell while the designer tool still reports a last
        // function.
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
        	// isFuncCell decides between removing a chain step and clearing a plain cell.
        	if (designerTool.isFuncCell(focusedLink)) {
                    deleteFunction(focusedLink);
                } else if (!focusedLink.equals(draftImage)
                    || designerTool.getLastFuncLink() == null)
                {
                    // Value and title are cleared together so no title is left on an empty cell.
                    context.putValueAt(focusedLink, null);
                    context.putTitleAt(focusedLink, null);
                }
                // Reads the focus from the context rather than focusedLink, so the card matches
                // whatever cell the context now reports.
                getFuncArgsForSetup(context.getFocused());
            }
        });
        // Clears every function cell and the draft, then refreshes the card and the button states;
        // setFunctionButtonsEnabled and setProcessButtonsEnabled re-check their own conditions, so
        // passing true does not force them on.
        jButtonDeleteAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // No exec is started, since the chain no longer exists.
                deleteAllFunctions();
                getFuncArgsForSetup(context.getFocused());
                setFunctionButtonsEnabled(true);
		setProcessButtonsEnabled(true);
            }
        });

        // Writes the card into the focused cell's arguments and re-executes from that cell, but
        // only when putSetupFuncArgs knew the function and returned true.
        jButtonSetupApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action text is "exec " followed by the cell name, for example "exec C3".
                if (putSetupFuncArgs(focusedLink))
                    context.startAction("exec " + focusedLink);
            }
        });
        // Reloads the card from the arguments stored in the focused cell, discarding any edits not
        // applied yet.
        jButtonSetupReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFuncArgsForSetup(focusedLink);
            }
        });
        // Restores argDefaults into the focused function's stored arguments, then reloads the
        // card. An unknown function name gives index -1 and the click is ignored.
        jButtonSetupDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index comes from the stored function name, so it works for any cell that
                // holds one of the eleven names.
                int index = getFuncIndex(context.getFuncNameAt(focusedLink));
                if (index < 0)
                    return;
                // Every argument except "image" is reset, and for save image (index 10) the chosen
                // folder is kept too.
                for (int i = 0; i < argNames[index].length; i++) {
                    if (!"image".equals(argNames[index][i])
                        && (index != 10 || !"folder".equals(argNames[index][i])))
                        context.putFuncArgAt(focusedLink,
                            argNames[index][i], argDefaults[index][i]);
                }
                getFuncArgsForSetup(focusedLink);
            }
        });
        // Stores the card values, then starts a "query" on the focused cell followed by "exec";
        // nothing starts if the function is unknown.
        jButtonSetupCustomize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (putSetupFuncArgs(focusedLink))
                    context.startAction("query " + focusedLink.toString() + ", exec");
            }
        });

	// Switching units converts the values shown to the new unit using the source image size
	// (needAutoCrop true). changeButton is false because the click has already selected the radio.
	jRadioButtonCropPixels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		assignCropUnits(0, false, true);
            }
	});
	// Same conversion toward percents, unit 1.
	jRadioButtonCropPercents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		assignCropUnits(1, false, true);
            }
	});
	// Crop sliders hold tenths from 0 to 1000. Slider 255 shows 25.5 in percent mode, or 26 in
	// pixel mode after Math.round.
	jSliderCropLeft.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                // The text change fires the field's document listener, which calls onChangeParam;
                // it only moves this same slider to the value it already has.
                float cleft = 0.1f * jSliderCropLeft.getValue();
                jTextFieldCropLeft.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(cleft, 1) : Integer.toString(Math.round(cleft)));
                // In percent mode left plus right may not exceed 100%: moving left to 700 caps
                // right at 300. Setting right fires its own listener, which updates its field and
                // finds no cap needed, since 700 is not above 1000 - 300.
                if (jRadioButtonCropPercents.isSelected()
                    && jSliderCropRight.getValue() > 1000 - jSliderCropLeft.getValue())
                {
                    jSliderCropRight.setValue(1000 - jSliderCropLeft.getValue());
                }
            }
        });
	// Any edit of the left field goes through onChangeParam(0, 0), which parses it and moves the
	// left slider; all three document events are handled alike.
	jTextFieldCropLeft.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChangeParam(0, 0);
            }
            public void removeUpdate(DocumentEvent e) {
                onChangeParam(0, 0);
            }
            public void changedUpdate(DocumentEvent e) {
                onChangeParam(0, 0);
            }
        });
	// Same as the left slider for right, capping left in percent mode so the pair never passes
	// 1000 tenths.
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
	// Same for top, capping bottom in percent mode.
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
	// Same for bottom, capping top in percent mode.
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
	// The common slider sets all four side sliders to its own value; each side listener then
	// rewrites its own field and applies its percent cap.
	jSliderCropCommon.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!processChangeEvents) {
                    return;
                }
                float crop = 0.1f * jSliderCropCommon.getValue();
                jTextFieldCropCommon.setText((jRadioButtonCropPercents.isSelected()) ?
                    ATools.toS(crop, 1) : Integer.toString(Math.round(crop)));
		// In percent mode with the common slider at its 500 maximum, each pair sums to exactly
		// 1000, so no cap is triggered.
		jSliderCropLeft.setValue(jSliderCropCommon.getValue());
		jSliderCropRight.setValue(jSliderCropCommon.getValue());
		jSliderCropTop.setValue(jSliderCropCommon.getValue());
		jSliderCropBottom.setValue(jSliderCropCommon.getValue());
            }
        });
	// onChangeParam(0, 4) copies a typed common value into all four sides at once.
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

	// Converts pixel values to percents of the source image and shows the percent card;
	// changeButton is false because the click already chose the radio.
	jRadioButtonResizePercents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents)
                    assignResizeControls(1, false, true, false);
            }
	});
	// Pixel mode needs at least one fixed side, so width becomes fixed when neither box is
	// checked; enableResizeControls then enables only the fixed sides' sliders and fields.
	jRadioButtonResizePixels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    assignResizeControls(0, false, true, false);
                    // Both boxes unchecked is the state getFuncArgsForSetup reads back as fit
                    // mode, so it is not allowed in pixel mode.
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedWidth.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});
	// Fit mode uses the pixel card with the fixed-side boxes hidden (fitRect true);
	// enableResizeControls enables both sides because pixel mode is no longer selected.
	jRadioButtonResizeFit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    assignResizeControls(0, false, true, true);
                    enableResizeControls();
                }
            }
	});
	// Unchecking the last checked box checks the other one, so in pixel mode at least one side is
	// always fixed.
	jCheckBoxFixedWidth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    // Example: with only width checked, unchecking width turns height on.
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedHeight.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});
	// Mirror rule for the height box: unchecking it when width is already off turns width on.
	jCheckBoxFixedHeight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
		if (processChangeEvents) {
                    if (!jCheckBoxFixedWidth.isSelected() && !jCheckBoxFixedHeight.isSelected()) {
                        jCheckBoxFixedWidth.setSelected(true);
                    }
                    enableResizeControls();
                }
            }
	});

	// The proportional slider s shows 100·(s/100)² percent, so 0 to 200 spans 0 to 400% with 100
	// in the middle; s = 50 shows 25. Width and height follow it, and the guard is cleared
	// meanwhile so their listeners and the fields' document listeners do not recompute anything.
	jSliderResizeProp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    processChangeEvents = false;
                    // slider position maps to percents quadratically
                    String value = Integer.toString(Math.round(100f
                        * ATools.sqr(0.01f * jSliderResizeProp.getValue())));
                    jTextFieldResizeProp.setText(value);
		    jSliderResizeWidth.setValue(jSliderResizeProp.getValue());
		    jTextFieldResizeWidth.setText(value);
		    jSliderResizeHeight.setValue(jSliderResizeProp.getValue());
		    jTextFieldResizeHeight.setText(value);
		    processChangeEvents = true;
                }
            }
        });
	// Typing a proportional percent goes through onChangeParam(1, 2), which moves all three
	// percent sliders and copies the value to width and height.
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
	// Same square scale as the proportional slider for width only; slider 141 gives 100·1.41² =
	// 198.81 before ATools.toS formats it with no decimals.
	jSliderResizeWidth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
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
	// Height counterpart of the width percent slider.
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

	// Snaps the shown pixel width to a multiple of 5: slider 803 gives round(160.6)·5 = 805. The
	// guard is cleared during setText so the field's listener does not push the snapped value back
	// onto the slider.
	jSliderResizeWidthPx.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			// Because of the snapping, the field can differ from the slider by up to 2 pixels.
			jTextFieldResizeWidthPx.setText(Integer.toString(
			    Math.round(jSliderResizeWidthPx.getValue() * 0.2f) * 5));
		    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	// Typed pixel widths go through onChangeParam(1, 0), which reads the pixel field whenever the
	// percent radio is not selected.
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
	// Height counterpart of the pixel-width slider, with the same rounding to a multiple of 5.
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

	// The angle slider runs from -180 to 180 degrees and its field shows the whole number of
	// degrees.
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
	// Typed angles are rounded and moved onto the slider by onChangeParam(2, 0).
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

	// Hue slider from -100 to 100, shown as -1.00 to 1.00. Its field is not editable, so there is
	// no document listener; the same holds for the other hue, brightness and color-balance fields.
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

	// Brightness slider in hundredths; putSetupFuncArgs reads the slider rather than the field.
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

	// Color weights also use hundredths, so slider -40 stores -0.40 on Apply.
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

	// The gamma slider g, from -20 to 20, shows 10^(g/20): -20 gives 0.10, 0 gives 1.00 and 20
	// gives 10.00. onChangeParam(5, 0) inverts this with 20·log10.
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
	// Typed gamma values are mapped back to the slider by onChangeParam(5, 0); putSetupFuncArgs
	// stores the typed value itself.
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

	// Aperture slider from 1 to 25, shown as a whole number.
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

	// The format radios only enable or disable the quality controls; the chosen format reaches the
	// cell through putSetupFuncArgs on Apply.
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

	// Shows at least 1 even at slider 0, the same minimum that putSetupFuncArgs stores.
	jSliderJPEGQuality.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (processChangeEvents) {
                    try {
                        processChangeEvents = false;
			jTextFieldJPEGQuality.setText(Integer.toString(
			    Math.max(jSliderJPEGQuality.getValue(), 1)));
                    } finally{
                        processChangeEvents = true;
		    }
                }
            }
        });
	// Typed quality values are rounded and moved onto the slider by onChangeParam(10, 7).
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

        // Opens the folder chooser at the folder typed in the field. The field changes only when
        // the dialog is approved, and the cell only on Apply.
        jButtonBrowseFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A field holding a path that does not exist is still passed on; the chooser was
                // set up to approve non-existing entries.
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

    /**
     * No cleanup happens here; nothing set up in init is undone.
     */
    public void done(AppletContext context) {
    }

    /**
     * True until the first stopped event, when the deferred startAction runs and this flag is
     * cleared.
     */
    private boolean first = true;
    /**
     * Set by started and cleared by stopped, so it is true while a context process runs.
     */
    private boolean processRuns = false;
    /**
     * Passed to the designer tool on every insert as the position where the function chain begins.
     */
    private Link firstFuncPos = new Link("B3");
    private int imageDraftCode = -1;

    /**
     * Disables every control while a context process runs; stopped re-enables them.
     */
    public void started(ProcessEvent event) {
        processRuns = true;
        setControlsEnabled(false);
    }

    /**
     * @noinspection UnusedDeclaration
     */
    private static class BGImage {
        /**
         * The 120-pixel size matches the 60-pixel offsets used by the row painters and the
         * rotation center in getGraphics.
         */
        public static final int WIDTH = 120;
        public static final int HEIGHT = 120;
        /**
         * Shared by every caption image, all drawn in the same 14-point plain font.
         */
        protected static final Font FONT = new Font("Dialog", Font.PLAIN, 14);
        protected static final boolean DEBUG = false;

        /**
         * Returns graphics for a caption image with quality and antialiasing hints, a -π/4
         * rotation about the center (60, 60) and the shared font; callers dispose it after
         * drawing.
         */
        protected static Graphics2D getGraphics(BufferedImage image) {
            Graphics2D result = (Graphics2D) image.getGraphics();
            result.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            result.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The rotation is applied once to the returned context, so every drawString call
            // afterwards lands on the diagonal.
            result.transform(AffineTransform.getRotateInstance(-Math.PI / 4.0, 60.0, 60.0));
            result.setFont(FONT);
            return result;
        }
    }

    /**
     * Caption image for the design rows 2 to 12, drawn once and shared by all eleven painters.
     */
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


    /**
     * Deferred setup, run once on the Swing thread after the first process stops. It builds both
     * choosers, sets the default save folder, fills the card for the focused cell, preloads the
     * table, and then runs the first preload action if one is configured.
     */
    private Runnable startAction = new Runnable() {
        public void run() {
            // The images chooser allows several files at once; loadImages narrows its selection
            // back to one after use.
            imagesChooser = new ImagesChooser(true);
            imagesChooser.setMultiSelectionEnabled(true);
            imagesChooser.setDialogTitle(batchDesigner.getString("loadImagesDialogTitle"));
            // The folder chooser accepts directories only, and non-existing ones may be approved
            // without an overwrite warning.
            folderChooser = new AJFileChooser();
            folderChooser.setFileSelectionMode(AJFileChooser.DIRECTORIES_ONLY);
            folderChooser.setApprovingNonExistingFilesEnabled(true);
            folderChooser.setOverwriteWarningEnabled(false);
            folderChooser.setDialogTitle(batchDesigner.getString("selectFolderTitle"));
            folderChooser.setApproveButtonText(batchDesigner.getString("selectFolderButton"));
            // The default folder is "My Pictures" under the user's default directory when it
            // exists, otherwise that directory itself.
            File folder = new File(AFiles.getUserDefaultDirectory(), "My Pictures");
            if (!folder.exists()) {
                folder = AFiles.getUserDefaultDirectory();
            }
            // Storing the folder in argDefaults makes it the fallback for the Default button and
            // for getFuncArgsForSetup when a save cell has no folder.
            argDefaults[10][1] = folder.toString();
            folderChooser.setSelectedFile(folder);
            folderChooser.setCurrentDirectory(folder);
            folderChooser.setAcceptAllFileFilterUsed(false);
            folderChooser.setFileView(new ImagesChooser.ImagesFileView());
            // With the accept-all filter turned off, this filter is the only one the chooser
            // offers.
            folderChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    // Hidden names starting with "." and Zennovio folders are rejected, and any
                    // other entry is accepted only if the chooser can traverse it.
                    if (!AFiles.isUsualFileOrSubdir(f)) return true; // accepts all that is not a usual file or subdirectory
                    if (ZennovioUtilities.isZennovio(f)) return false;
                    return folderChooser.isTraversable(f) && !f.getName().startsWith(".");
                }

                // The text shown for this filter in the chooser's filter list.
                public String getDescription() {
                    return "All folders";
                }
            });

            // The delete button starts disabled and gets its tooltip from the shared resources
            // before it is added to the chooser.
            buttonDelete.setEnabled(false);
            buttonDelete.setToolTipText(ZennovioResources.basicBundleGet("ImagesChooser.deleteFilesToolTip"));
            buttonDelete.setMargin(new Insets(3, 3, 2, 2));
            // The deleter is bound to the same chooser that shows the button.
            folderChooser.addDeleteButton(buttonDelete);
            folderChooser.setDeleter(new AJFileChooser.DefaultDeleter(folderChooser));

            // The tryTo calls adjust the chooser's own widgets; the home button lookup may return
            // null, which is checked before its tooltip is set.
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

            // Medium drafting is the starting choice, so getImageDrafting returns 1 until the user
            // picks another quality.
            jRadioButtonDraftMedium.setSelected(true);
            // Syncs focusedLink with the context before the card is filled, because focus events
            // may not have arrived yet.
            focusedLink = context.getFocused();
            getFuncArgsForSetup(focusedLink);

            String startCommand = null;
            String startLink = null;
            // Only the first "action" element under the "preload" configuration element is read;
            // its command and link attributes choose what runs after AppletTools.preload.
            Element element = context.getConfElement("preload", false);
            NodeList actions = element == null ? null : element.getElementsByTagName("action");
            if (actions != null && actions.getLength() > 0) {
                Element action = (Element) actions.item(0);
                startCommand = action.getAttribute("command");
                startLink = action.getAttribute("link");
            }
            // Preloading happens before the start command, so the command sees the preloaded
            // table.
            AppletTools.preload(context);
            // "execute", in any case, copies the given cell to the draft and runs the chain;
            // "process" runs the batch from that link, so a link ending in a colon processes a
            // whole row. Other commands do nothing.
            if (startCommand != null && startLink != null) {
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
        // Runs the action at once when already on the event dispatch thread, otherwise queues it
        // there; in that case callers return before it has run.
        if (EventQueue.isDispatchThread()) {
            action.run();
        } else {
            EventQueue.invokeLater(action);
        }
    }

    /**
     * Runs when a context process ends. On the first stop only, it runs the deferred setup; then,
     * if the source field no longer names an image, it moves the field to the first image in row
     * 0, re-enables controls and refreshes the card on the Swing thread.
     */
    public void stopped(ProcessEvent event) {
        // Setting first to false after queuing keeps startAction from being scheduled twice.
        if (first) {
            swingExecute(startAction);
            first = false;
        }
        processRuns = false;
        // The field can name an empty cell after images were deleted or the table was reloaded.
        if (!designerTool.isImage(new Link(jTextFieldSrcCell.getText()))) {
            Link imLink = findFirstSourceImage();
            if (imLink != null) {
                jTextFieldSrcCell.setText(imLink.toString());
            }
        }
        setControlsEnabled(true);
        // The card refresh is queued after setControlsEnabled's own queued work, so it sees the
        // controls enabled.
        swingExecute(new Runnable() {
            public void run() {
                getFuncArgsForSetup(focusedLink);
            }
        });
    }

    /**
     * Follows the context's focus: a row-0 image becomes the source field's value, the delete
     * button is enabled only on function cells, and the card shows the new cell's function.
     */
    public void focused(CellFocusEvent event) {
        // Events for the cell already focused are ignored by comparing the cell names as text.
        if (focusedLink.toString().equals(event.getLink().toString())) {
            return;
        }
        focusedLink = event.getLink();
        swingExecute(new Runnable() { public void run() {
            // Only row 0 holds source images, so focusing another row leaves the source field as
            // it is.
            if (focusedLink.get2D().row == 0 && designerTool.isImage(focusedLink)) {
                jTextFieldSrcCell.setText(focusedLink.toString());
            }
            // setFunctionButtonsEnabled right after sets the delete button again under the same
            // condition, plus the need for an image in row 0.
            jButtonDelete.setEnabled(designerTool.isFuncCell(focusedLink));
            setImageSelectorsEnabled(true);
            setFunctionButtonsEnabled(true);
            getFuncArgsForSetup(focusedLink);
        }});
    }

    /**
     * Maps a stored function name to its row in the arrays by exact string match, so a signature
     * that differs in any character gives -1, as do null and empty names.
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
     * Scans row 0 from A1 and returns the first cell holding an AImage, or an XML string whose
     * TypeCast class name is "AImage". Returns null when there is none, which keeps function and
     * process buttons disabled.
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
                // Strings that do not parse to a TypeCast, or parse to another class, are skipped
                // rather than ending the search.
                TypeCast cast = TypeCast.createFromXml((String) images[i]);
                if (cast != null && "AImage".equals(cast.getClassName())) {
                    return new Link(0, i);
                }
            }
        }
        return null;
    }

    /**
     * Looked up once, when the class loads; a missing key makes getString throw and class
     * initialisation fail. loadImages builds its own option labels.
     */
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

    /**
     * Lets the user pick image files and writes each as an XML image reference, with the file name
     * as title, into consecutive row-0 cells. When row 0 already has images the user chooses where
     * they start, and the column count is then grown or trimmed.
     */
    private void loadImages() {
        // The preview loader is given a creator that hands out the context's environment.
        imagesChooser.startPreviewLoader(new ImagesChooser.ASysEnvCreator() {
            public ASysEnv create() {
                return context.getASysEnv();
            }
        });

        // Returns without changes if the dialog is not approved.
        if (imagesChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File[] files = imagesChooser.getSelectedFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // With several files chosen, the chooser's selection is narrowed to the first one, so the
        // next dialog opens with a single file selected.
        if (files.length > 1) {
            imagesChooser.setSelectedFile(files[0]);
            imagesChooser.setSelectedFiles(new File[]{files[0]});
        }

        // Row 0, from A1 onward, holds the source images. startIndex starts at the row length and
        // drops by one for every trailing null cell, so it ends up just after the last non-null
        // cell. For example, 4 values with only the last one null give 3.
        Object[] values = context.getValuesAt(new Link("A1:"));
        int startIndex = values != null ? values.length : 0;
        if (values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i] == null) {
                    startIndex--;
                } else {
                    break;
                }
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        // A single leftover string that is not an XML image reference counts as an empty row, so
        // new images overwrite it from column 0.
        if (startIndex == 1 && values[0] instanceof String && !((String) values[0]).startsWith("<?xml")) {
            startIndex = 0;
        }
        // The placement question is asked only when row 0 already holds values; an empty row is
        // simply filled from column 0.
        if (startIndex > 0) {
            int scol = focusedLink.get2D().col;
            // The selected-cell choice is offered only when focus is in row 0 strictly between
            // column 0 and the insertion point: with startIndex 4, focus at column 2 adds it,
            // focus at column 0 or 4 does not.
            boolean incSelected = focusedLink.get2D().row == 0 && scol > 0 && scol < startIndex;
            String[] options = new String[incSelected ? 4 : 3];
            options[0] = batchDesigner.getString("putImagesLastCell") +
                " (" + new Link(0, startIndex) + ')';
            options[1] = batchDesigner.getString("putImagesFirstCell");
            if (incSelected) {
                options[2] = batchDesigner.getString("putImagesSelectedCell") +
                    " (" + focusedLink.toString() + ')';
            }
            // Cancel is always the last option, at index 2 or 3 depending on whether the
            // selected-cell choice exists.
            options[options.length - 1] = batchDesigner.getString("putImagesCancel");

            // The first option, appending after the last filled cell, is the default.
            int option = AJOptionPane.showOptionDialog(getTopLevelAncestor(),
                batchDesigner.getString("putImagesQuery"),
                batchDesigner.getString("putImagesQueryTitle"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
            // A negative result, as when the dialog is closed, is handled like Cancel.
            if (option < 0 || option == options.length - 1) {
                return;
            }
            // Option 1 restarts at column 0 and overwrites existing images. Option 2 exists only
            // when the selected-cell choice was offered, since otherwise index 2 is Cancel; option
            // 0 keeps startIndex.
            if (option == 1) {
                startIndex = 0;
            } else if (option == 2) {
                startIndex = scol;
            }
        }
        // Files go into consecutive columns: three files at startIndex 2 fill columns 2, 3 and 4,
        // replacing whatever those cells held.
        for (int i = 0; i < files.length; i++) {
            Link link = new Link(0, i + startIndex);
            // The value is an XML document with the file URI in the uri attribute, the same form
            // getImageFileName and the TypeCast checks read back.
            context.putValueAt(link, "<?xml version=\"1.0\"?>" +
                "<x-image uri=\"" + files[i].toURI() + "\"/>");
            context.putTitleAt(link, files[i].getName());
        }
        // The table grows when the images reach past the last column; otherwise it may only
        // shrink.
        if (startIndex + files.length > context.getColCount()) {
            context.setColCount(startIndex + files.length);
        } else {
            // The kept width is the largest of the image span, the wrap length and one past the
            // rightmost function column: with 3 images, wrap 5, rightmost function at column 6 and
            // 10 columns, cols = max(3, max(5, 7)) = 7 and the count drops to 7.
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
     * Builds the base file name used as save midText: the cell title, or "image" when untitled,
     * trimmed at the last "." by AStrings.beforeLastSubstring. If the value is an XML reference,
     * the name from its uri attribute replaces it.
     */
    private String getImageFileName(Link link) {
        String title = context.getTitleAt(link);
        // The title-based name is computed first, so it remains the result when the XML branch
        // fails.
        String result = AStrings.beforeLastSubstring(title != null ? title : "image", ".");
        Object value = context.getValueAt(link);
        if (value instanceof String) {
            try {
                TypeCast cast = TypeCast.createFromXml((String) value);
                // The uri is decoded through URI.getPath, so escaped characters such as %20 become
                // plain ones before the name is taken.
                File file = new File(new URI(cast.getDocument().getDocumentElement().getAttribute("uri")).getPath());
                result = AStrings.beforeLastSubstring(file.getName(), ".");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies the image at src into dest at draft level draftCode and returns whether src held an
     * image. An XML reference is loaded through its TypeCast with env; a load failure is printed
     * and treated as no image, and then nothing is written.
     */
    private boolean putDraftImage(
        ASysEnv env, Link src, Link dest, int draftCode, boolean putTitle)
    {
        Object image = context.getValueAt(src);
        boolean fromXml = false;
        // Only strings whose TypeCast class is "AImage" are loaded; any other value keeps its type
        // and fails the instanceof check below.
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
        // Both a loaded XML image and an AImage already stored in the cell count.
        boolean result = image instanceof AImage;
        if (result) {
            // Code 0 stores an image loaded from XML as is; an AImage that was already in the cell
            // still goes through Tools.draftImage, even at code 0.
            context.putValueAt(dest, draftCode == 0 && fromXml
                ? image
                : Tools.draftImage(env, (AImage) image, draftCode));
            if (putTitle) {
                // Titles follow the code: 0 "original size", 1 "compressed copy", any other value
                // "draft copy".
                context.putTitleAt(dest, draftCode == 0
                    ? "original size"
                    : draftCode == 1 ? "compressed copy" : "draft copy");
            }
        }
        return result;
    }

    /**
     * Maps the quality radios to putDraftImage's draft codes: original 0, small 2, and medium or
     * no selection 1.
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

    /**
     * Makes sure a draft image exists, inserts funcName[index] at link through the designer tool
     * with B3 as chain start and A3 as draft, focuses the result and executes the chain.
     */
    private void insertFunction(Link link, int index)
    {
        focusChanged = false;
        // The table is expanded before insertion, through the designer tool.
        designerTool.expandTable();
        
        // if draft image is not present in table, we must insert it automatically
        if (!designerTool.isImage(draftImage)) {
            // The draft source is tried in order: the remembered imageSource, the focused cell if
            // it is in row 0, and the first image found in row 0; if none is an image, no draft is
            // written.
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
        
        // link is replaced by the cell the designer tool reports, and that cell is the one filled,
        // focused and executed below.
        link = designerTool.insertFunction(link, firstFuncPos, draftImage, funcName[index],
            funcTitles[index], argDefaults[index]);
        
        // Save image gets the folder chosen just before in the Save handler and, as midText, the
        // base file name of the current source image.
        if (index == 10) {
            context.putFuncArgAt(link, "folder", folderChooser.getSelectedFile().toString());
            context.putFuncArgAt(link, "midText", getImageFileName(imageSource));
        }
        
        // Compared before setFocused, so the calling button handler knows whether focus actually
        // moved.
        focusChanged = !context.getFocused().equals(link);        
        context.setFocused(link);
        // Runs the whole chain so the new function's result appears at once.
        context.startAction("exec");
    }

    /**
     * Asks the designer tool to delete the function at link; when it reports a deletion the chain
     * is re-executed, otherwise only delete and process button states are refreshed.
     */
    private void deleteFunction(Link link)
    {
        if (designerTool.deleteFunction(link, draftImage)) {
            context.startAction("exec");
        } else {
            jButtonDelete.setEnabled(designerTool.isFuncCell(focusedLink));
            setProcessButtonsEnabled(true);
        }
    }

    /**
     * Clears name, title and value of the draft cell and every function cell from the bottom-right
     * cell up to row 2. Rows 0 and 1, the source and processed images, are never touched, and
     * nothing is executed afterwards.
     */
    private void deleteAllFunctions() {
        int colCount = context.getColCount();
        int rowCount = context.getRowCount();
        // Walking backwards visits every cell of rows 2 and up exactly once, using the row and
        // column counts read before the loop.
        for (int row = rowCount - 1; row > 1; row--) {
            for (int col = colCount - 1; col >= 0; col--) {
                Link link = new Link(row, col);
                // The draft cell is cleared even though it is not a function cell.
                if (link.equals(draftImage) || designerTool.isFuncCell(link)) {
                    context.putFuncNameAt(link, null);
                    context.putTitleAt(link, null);
                    context.putValueAt(link, null);
                }
            }
        }
    }

    /**
     * Collects the save-image cells of the chain on the calling thread, then runs the chain once
     * per non-null source value on a worker thread, writing each result into row 1 at the same
     * column.
     */
    private void processImages(Link link)
    {
        // A link ending in ":" yields the row's values from that cell onward; any other link
        // yields a one-element array with that cell's value.
        final Object[] values = link.toString().endsWith(":") ? context.getValuesAt(link) :
            new Object[] {context.getValueAt(link)};
        // Source and target cells are built in rows 0 and 1 at this column plus the value index,
        // so for "A1:" value i lands in column i.
        final int startIndex = link.get2D().col;  
        // No last function means no chain, and nothing is processed.
        final Link resLink = designerTool.getLastFuncLink();
        if (values == null || values.length == 0 || resLink == null) {
            return;
        }

        // Controls stay disabled until the worker re-enables them, even if it fails.
        setControlsEnabled(false);
        // Pending edits in the card are stored first so the run uses them; an unknown focused cell
        // is left unchanged.
        putSetupFuncArgs(focusedLink);
        
        // The walk starts at the first function and stops at resLink, the last one.
        Link funcLink = designerTool.getFirstFuncLink();
        final ArrayList saveFuncs = new ArrayList();
        final ArrayList mCodes = new ArrayList();
        // The loop ends only when funcLink equals resLink, so getNextFuncLink must eventually
        // reach the last function.
        for (;;) {
            final int index = getFuncIndex(context.getFuncNameAt(funcLink));
            // Remembers each save-image cell with its modifyCode, read now on the calling thread;
            // a value that is not a Number counts as 0.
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

        // The worker uses only the final snapshots taken above: values, startIndex, resLink and
        // the two lists.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // One environment is fetched for the whole run and reused for every image.
                    final ASysEnv env = context.getASysEnv();
                    for (int i = 0; i < values.length; i++) {
                        // Null cells are skipped, so gaps in row 0 leave gaps in row 1.
                        if (values[i] != null) {
                            final Link srcLink = new Link(0, startIndex + i);
                            final Link trgLink = new Link(1, startIndex + i);
                            
                            // Every run starts from the full-size source, code 0, and leaves the
                            // draft title unchanged.
                            putDraftImage(env, srcLink, draftImage, 0, false);
                            
                            for (int k = 0; k < saveFuncs.size(); k++) {
                                final Link link = (Link)saveFuncs.get(k);
                                final int modifierCode = ((Integer)mCodes.get(k)).intValue();
                                // Codes 0 and 1 rewrite midText for each image, with the source
                                // file's base name or the source cell name; any other code, such
                                // as 2, keeps the stored midText.
                                if (modifierCode < 2) {
                                    // The cell is written on the Swing thread and the worker waits
                                    // for it, so the write is done before the chain runs.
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
                            
                            // Executes the chain, copies the last function's result into row 1 at
                            // the source column, and waits through join before moving to the next
                            // image.
                            context.startAction("exec, copy " + resLink + " " + trgLink).join();
                            // The processed cell is titled after its source, for example
                            // "processed beach.jpg".
                            context.putTitleAt(trgLink, "processed " + context.getTitleAt(srcLink));
                        }
                    }
                } catch (Throwable ex) {
                    // Any exception ends the loop for the remaining images but still reaches the
                    // re-enable step below.
                    ex.printStackTrace();
                }
                
                // Controls are re-enabled on the Swing thread, and the worker waits until that is
                // done.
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

    /**
     * Runs on the Swing thread. Passing true does not force everything on: each helper re-checks
     * its own conditions, such as an image in row 0 or a focused function cell.
     */
    private void setControlsEnabled(final boolean enable)
    {
        swingExecute(new Runnable() {
            public void run() {
                boolean srcExists = findFirstSourceImage() != null;
                
                jButtonLoadImages.setEnabled(enable);

                // The draft radios are set here and then again by setImageSelectorsEnabled, whose
                // value is the one that stays.
                jRadioButtonDraftOriginal.setEnabled(enable);
				jRadioButtonDraftMedium.setEnabled(enable);
				jRadioButtonDraftSmall.setEnabled(enable);
                
                // Order matters only for those radios; the other helpers touch separate controls.
                setImageSelectorsEnabled(enable);
                setFunctionButtonsEnabled(enable);
                setSetupButtonsEnabled(enable, enable);
                setProcessButtonsEnabled(enable);
            }
        });
    }
    
    /**
     * Select, the source field and the draft radios need the field to name an image; previous and
     * next need a neighbouring image in row 0.
     */
    private void setImageSelectorsEnabled(boolean enable)
    {
        // The field text is parsed each time, so these states follow the field, not imageSource.
        Link imgLink = new Link(jTextFieldSrcCell.getText());
        boolean enableSel = enable && designerTool.isImage(imgLink); 
    
        jButtonSelectImage.setEnabled(enableSel);
        jTextFieldSrcCell.setEnabled(enableSel);

        jRadioButtonDraftOriginal.setEnabled(enableSel);
        jRadioButtonDraftMedium.setEnabled(enableSel);
        jRadioButtonDraftSmall.setEnabled(enableSel);
        
        // Checked against the field's cell, so the arrows stay consistent with what the field
        // shows.
        jButtonSelectPrevImage.setEnabled(enable && designerTool.prevImageLinkInRow(imgLink) != null);
        jButtonSelectNextImage.setEnabled(enable && designerTool.nextImageLinkInRow(imgLink) != null);
    }
    
    /**
     * Enabling requires at least one image in row 0. Delete also needs a focused function cell,
     * and delete all a first function link.
     */
    private void setFunctionButtonsEnabled(boolean enable)
    {
        // The image check runs only when enabling, so disabling never scans row 0.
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

        // The same condition the focus handler uses, combined with the image check above.
        jButtonDelete.setEnabled(enable && designerTool.isFuncCell(focusedLink));
        jButtonDeleteAll.setEnabled(enable && designerTool.getFirstFuncLink() != null);
    }

    /**
     * Customize depends only on enableCustomize and a focused function cell. Reset, Default and
     * Apply need a function with its own card: index 9, sharpen, and unknown names leave them
     * disabled.
     */
    private void setSetupButtonsEnabled(boolean enable, boolean enableCustomize)
    {
        jButtonSetupCustomize.setEnabled(enableCustomize && designerTool.isFuncCell(focusedLink));
        // The index check runs only when enabling; disabling turns all three off directly.
        if (enable) {
            final int index = getFuncIndex(context.getFuncNameAt(focusedLink));
            enable = index == 0 || index == 1 || index == 2 || index == 3 ||
                index == 4 || index == 5 || index == 7 || index == 6 || index == 8 || index == 10; 
        }
        jButtonSetupReset.setEnabled(enable);
        jButtonSetupDefault.setEnabled(enable);
        jButtonSetupApply.setEnabled(enable);
    }

    /**
     * Processing needs both a chain and at least one source image.
     */
    private void setProcessButtonsEnabled(boolean enable)
    {
        // Both checks run only when enabling.
        if (enable) {
            enable = designerTool.getFirstFuncLink() != null && findFirstSourceImage() != null;
        }
        jButtonProcess.setEnabled(enable);
        jButtonProcessAll.setEnabled(enable);
    }

    /**
     * Reads a stored Boolean argument. A missing or non-Boolean value falls back to argDefaults,
     * where a String default counts as true only when it equals "true" ignoring case; anything
     * else yields defValue.
     */
    private boolean getArgBoolean(Link link, int funcIndex, int argIndex, boolean defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        if (value == null || !(value instanceof Boolean)) {
            value = argDefaults[funcIndex][argIndex];
        }
        // The String branch only ever sees a default, because a stored String has already been
        // replaced by it.
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : 
            value instanceof String ? ((String)value).equalsIgnoreCase("true") : defValue;
    }

    /**
     * Reads a stored number as int; a stored Float 12.7 becomes 12, since intValue truncates.
     * Non-numbers fall back to argDefaults, then to defValue.
     */
    private int getArgInt(Link link, int funcIndex, int argIndex, int defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        if (value == null || !(value instanceof Number)) {
            value = argDefaults[funcIndex][argIndex];
        }
        return value instanceof Number ? ((Number)value).intValue() : defValue;
    }

    /**
     * Same fallback as getArgInt, returning a float.
     */
    private float getArgFloat(Link link, int funcIndex, int argIndex, float defValue) {
        Object value = context.getFuncArgAt(link, argNames[funcIndex][argIndex]);
        if (value == null || !(value instanceof Number)) {
            value = argDefaults[funcIndex][argIndex];
        }
        return value instanceof Number ? ((Number)value).floatValue() : defValue;
    }

    /**
     * The first parameter is the function cell being read. Non-String values, null included, fall
     * back to the default row, then to defaultValue.
     */
    private String getArgString(Link imageSource, int ind, int arg, String defaultValue) {
        Object v = context.getFuncArgAt(imageSource, argNames[ind][arg]);
        if (!(v instanceof String)) {
            v = argDefaults[ind][arg];
        }
        return v instanceof String ? (String) v : defaultValue;
    }
    
    /**
     * Parses s; on failure, null included, the stack trace is printed and NaN or 0 is returned, as
     * chosen by NaNAllowed. "1e2" parses as 100.
     */
    private float getFloatValue(String s, boolean NaNAllowed) {
        float v = NaNAllowed ? Float.NaN : 0.0f;
        try {
            v = Float.parseFloat(s);
        } catch (Throwable e) {
			e.printStackTrace();
        }
        return v;
    }
    
    /**
     * Reads the text field behind parameter par of function ind. Ids without a case leave s null,
     * which then yields the failure value of getFloatValue: NaN when allowed, else 0.
     */
    private float getParam(int ind, int par, boolean NaNAllowed) {
        String s = null;
        switch (ind) {
            case 0:
                switch (par) {
                    case 0: s = jTextFieldCropLeft.getText(); break;
                    case 1: s = jTextFieldCropRight.getText(); break;
                    case 2: s = jTextFieldCropTop.getText(); break;
                    case 3: s = jTextFieldCropBottom.getText(); break;
                    case 4: s = jTextFieldCropCommon.getText(); break;
                }
                break;
            case 1:
                switch (par) {
                    // Resize width and height read the percent field or the pixel field, depending
                    // on the percent radio.
                    case 0: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeWidth.getText() : jTextFieldResizeWidthPx.getText(); break;
                    case 1: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeHeight.getText() : jTextFieldResizeHeightPx.getText(); break;
                    // The proportional value exists only in percent mode; in pixel mode s stays
                    // null.
                    case 2: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeProp.getText() : null; break;
                }
                break;
            case 2:
                s = jTextFieldAngle.getText();
                break;
            case 5:
                s = jTextFieldGamma.getText();
                break;
            case 8:
                s = jTextFieldSmoothenAperture.getText();
                break;
            case 10:
                switch (par) {
                    case 7: s = jTextFieldJPEGQuality.getText(); break;
                }
                break;
        }
        return getFloatValue(s, NaNAllowed);
    }
    
    /**
     * Switches the crop labels and slider range to unitType and, with needAutoCrop, converts the
     * four side values using the source image size. The fields are read in the old unit and
     * written in the new one.
     */
    private void assignCropUnits(int unitType, boolean changeButton, boolean needAutoCrop) {
		// The previous guard value is restored in the finally block, so nested callers keep their
		// own setting.
		final boolean save = processChangeEvents;
		try {
			processChangeEvents = false;

			String caption = "";
			if (unitType == 1) {
				if (changeButton) {
					jRadioButtonCropPercents.setSelected(true);
				}
				caption = "%";
			} else {
				if (changeButton) {
					jRadioButtonCropPixels.setSelected(true);
				}
			}
			// In percent mode the common slider tops out at 500, that is 50%; in pixel mode at
			// 1000.
			jSliderCropCommon.setMaximum(unitType == 1 ? 500 : 1000);
			jLabelCropLeftPerc.setText(caption);
			// Every unit label gets the same fixed size, so the layout does not shift when the "%"
			// text is removed.
			jLabelCropLeftPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropRightPerc.setText(caption);
			jLabelCropRightPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropTopPerc.setText(caption);
			jLabelCropTopPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropBottomPerc.setText(caption);
			jLabelCropBottomPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropCommonPerc.setText(caption);
			jLabelCropCommonPerc.setPreferredSize(new Dimension(11, 16));

			// Only needAutoCrop reads the image, so getFuncArgsForSetup, which passes false, shows
			// stored values without conversion.
			Object imgData = needAutoCrop ? context.getValueAt(imageSource) : null;
			if (imgData instanceof String) {
				TypeCast cast = TypeCast.createFromXml((String) imgData);
				if (cast != null && "AImage".equals(cast.getClassName())) {
					try {
						imgData = cast.getObject(context.getASysEnv());
					} catch (Throwable e) {
						e.printStackTrace();
						imgData = null;
					}
				}
			}
			// With no image at the source cell, only labels and ranges change and the numbers stay
			// as typed.
			if (imgData instanceof AImage) {
				int imgWidth = ((AImage) imgData).getWidth();
				int imgHeight = ((AImage) imgData).getHeight();
				float l = getParam(0, 0, false);
				float r = getParam(0, 1, false);
				float t = getParam(0, 2, false);
				float b = getParam(0, 3, false);
				switch (unitType) {
					case 0: {
						// Percent to pixels: 10% of a 640-wide image gives round(64.0) = 64, shown
						// as 64 with slider 640.
						int cl = Math.round(imgWidth * l * 0.01f);
						int cr = Math.round(imgWidth * r * 0.01f);
						int ct = Math.round(imgHeight * t * 0.01f);
						int cb = Math.round(imgHeight * b * 0.01f);
						// The common value is an integer mean: sides 10, 10, 5 and 6 give 31 / 4 =
						// 7.
						int cc = (cl + cr + ct + cb) / 4;

						jSliderCropLeft.setValue(cl * 10);
						jTextFieldCropLeft.setText("" + cl);
						jSliderCropRight.setValue(cr * 10);
						jTextFieldCropRight.setText("" + cr);
						jSliderCropTop.setValue(ct * 10);
						jTextFieldCropTop.setText("" + ct);
						jSliderCropBottom.setValue(cb * 10);
						jTextFieldCropBottom.setText("" + cb);
						jSliderCropCommon.setValue(cc * 10);
						jTextFieldCropCommon.setText("" + cc);
						break;
					}
					case 1: {
						// Pixels to percent: 64 pixels of a 640-wide image gives 10.0, shown as
						// 10.0 with slider 100.
						l *= 100.0f / imgWidth;
						r *= 100.0f / imgWidth;
						t *= 100.0f / imgHeight;
						b *= 100.0f / imgHeight;
						// The common value here is a float mean of the four converted sides.
						float cc = (l + r + t + b) / 4.0f;
						jSliderCropLeft.setValue(Math.round(l * 10.0f));
						jTextFieldCropLeft.setText(ATools.toS(l, 1));
						jSliderCropRight.setValue(Math.round(r * 10.0f));
						jTextFieldCropRight.setText(ATools.toS(r, 1));
						jSliderCropTop.setValue(Math.round(t * 10.0f));
						jTextFieldCropTop.setText(ATools.toS(t, 1));
						jSliderCropBottom.setValue(Math.round(b * 10.0f));
						jTextFieldCropBottom.setText(ATools.toS(b, 1));
						jSliderCropCommon.setValue(Math.round(cc * 10.0f));
						jTextFieldCropCommon.setText(ATools.toS(cc, 1));
						break;
					}
					default: {
						break;
					}
				}
			}
		} finally {
			// Restores the guard even if loading the image or reading the fields threw.
			processChangeEvents = save;
		}
    }

    /**
     * Called from text-field listeners: it parses the edited text and moves the matching slider,
     * with the guard cleared so the slider's listener does not rewrite the text being typed.
     * Unparsable text, such as a lone "-", leaves everything as it is.
     */
    private void onChangeParam(int ind, int par) {
        if (!processChangeEvents) {
            return;
        }
        float fv = getParam(ind, par, true);
        if (Float.isNaN(fv)) {
            return;
        }
        // From here on the slider listeners stay silent until the guard is set back.
        processChangeEvents = false;
        int iv = -1;
        switch (ind) {
            case 0:
                // Crop sliders hold tenths: typing 12.5 sets 125.
                iv = Math.round(fv * 10.0f);
                switch (par) {
                    case 4:
                        // All four side fields are rewritten with the formatted value; the common
                        // field itself keeps the text as typed.
                        String s = jRadioButtonCropPercents.isSelected() ? ATools.toS(fv, 1) : Integer.toString(Math.round(fv));
                        jSliderCropLeft.setValue(iv);
                        jTextFieldCropLeft.setText(s);
                        jSliderCropRight.setValue(iv);
                        jTextFieldCropRight.setText(s);
                        jSliderCropTop.setValue(iv);
                        jTextFieldCropTop.setText(s);
                        jSliderCropBottom.setValue(iv);
                        jTextFieldCropBottom.setText(s);
                        jSliderCropCommon.setValue(iv);
                        break;
                    case 0:
                        jSliderCropLeft.setValue(iv);
                        break;
                    case 1:
                        jSliderCropRight.setValue(iv);
                        break;
                    case 2:
                        jSliderCropTop.setValue(iv);
                        break;
                    case 3:
                        jSliderCropBottom.setValue(iv);
                        break;
                }
                // The guard is restored before the percent caps, so the capped slider's own
                // listener updates its field.
                processChangeEvents = true;
                if (jRadioButtonCropPercents.isSelected()) {
                    switch (par) {
                        case 0:
                            if (jSliderCropRight.getValue() > 1000 - jSliderCropLeft.getValue()) {
                                jSliderCropRight.setValue(1000 - jSliderCropLeft.getValue());
                            }
                            break;
                        case 1:
                            if (jSliderCropLeft.getValue() > 1000 - jSliderCropRight.getValue()) {
                                jSliderCropLeft.setValue(1000 - jSliderCropRight.getValue());
                            }
                            break;
                        case 2:
                            if (jSliderCropBottom.getValue() > 1000 - jSliderCropTop.getValue()) {
                                jSliderCropBottom.setValue(1000 - jSliderCropTop.getValue());
                            }
                            break;
                        case 3:
                            if (jSliderCropTop.getValue() > 1000 - jSliderCropBottom.getValue()) {
                                jSliderCropTop.setValue(1000 - jSliderCropBottom.getValue());
                            }
                            break;
                    }
                }
                break;
            case 1:
                // Percents go onto the square-root slider scale: 400% gives 100·√4 = 200 and 25%
                // gives 50.
                if (jRadioButtonResizePercents.isSelected()) {
                    iv = Math.round(fv);
                    // percent sliders use a square-root scale
                    int sv = (int) Math.round(100.0 * Math.sqrt(fv * 0.01));
                    switch (par) {
                        case 0:
                            jSliderResizeWidth.setValue(sv);
                            break;
                        case 1:
                            jSliderResizeHeight.setValue(sv);
                            break;
                        case 2:
                            jSliderResizeWidth.setValue(sv);
                            jTextFieldResizeWidth.setText(Integer.toString(iv));
                            jSliderResizeHeight.setValue(sv);
                            jTextFieldResizeHeight.setText(Integer.toString(iv));
                            jSliderResizeProp.setValue(sv);
                            break;
                    }
                } else {
                    // In pixel mode the rounded number goes straight to the slider, which keeps it
                    // within its 100 to 1000 range.
                    switch (par) {
                        case 0:
                            jSliderResizeWidthPx.setValue(Math.round(fv));
                            break;
                        case 1:
                            jSliderResizeHeightPx.setValue(Math.round(fv));
                            break;
                    }
                }
                break;
            case 2:
                // The angle slider is clamped to its -180 to 180 range in the same way.
                jSliderAngle.setValue(Math.round(fv));
                break;
            case 5:
                // Inverse of the gamma display: 2.0 gives round(20·0.301) = 6.
                jSliderGamma.setValue((int) Math.round(20.0 * Math.log(fv) / Math.log(10.0)));
                break;
            case 8:
                jSliderSmoothenAperture.setValue(Math.round(fv));
                break;
            case 10:
                switch (par) {
                    case 7:
                        jSliderJPEGQuality.setValue(Math.round(fv));
                        break;
                }
                break;
        }
        // Set back after every branch, including functions with no slider work.
        processChangeEvents = true;
    }

    /**
     * Selects the mode radio when changeButton is set, converts between percent and pixel fields
     * when needAutoResize and a source image exist, and shows the percent or pixel card; fit mode
     * uses the pixel card with the fixed boxes hidden.
     */
    private void assignResizeControls(int unitType, boolean changeButton, boolean needAutoResize, boolean fitRect) {
		// Restored in the finally block, as in assignCropUnits.
		final boolean save = processChangeEvents;
		try {
			processChangeEvents = false;
			String caption = "";
			if (changeButton) {
				if (unitType == 1) {
					jRadioButtonResizePercents.setSelected(true);
				} else if (fitRect) {
					jRadioButtonResizeFit.setSelected(true);
				} else {
					jRadioButtonResizePixels.setSelected(true);
				}
			}
			// Only needAutoResize loads the image; getFuncArgsForSetup passes false and fills the
			// fields itself.
			Object imgData = needAutoResize ? context.getValueAt(imageSource) : null;
			if (imgData instanceof String) {
				TypeCast cast = TypeCast.createFromXml((String) imgData);
				if (cast != null && "AImage".equals(cast.getClassName())) {
					try {
						imgData = cast.getObject(context.getASysEnv());
					} catch (Throwable e) {
						e.printStackTrace();
						imgData = null;
					}
				}
			}
			if (imgData instanceof AImage) {
				int imgWidth = ((AImage) imgData).getWidth();
				int imgHeight = ((AImage) imgData).getHeight();
				float rw = Float.NaN;
				float rh = Float.NaN;
				switch (unitType) {
					case 0: {
						rw = getFloatValue(jTextFieldResizeWidth.getText(), false);
						rh = getFloatValue(jTextFieldResizeHeight.getText(), false);
						// Percent to pixels: 50% of a 1024-wide image gives 512.
						int rwi = Math.round(imgWidth * rw * 0.01f);
						int rhi = Math.round(imgHeight * rh * 0.01f);
						jSliderResizeWidthPx.setValue(rwi);
						jTextFieldResizeWidthPx.setText("" + rwi);
						jSliderResizeHeightPx.setValue(rhi);
						jTextFieldResizeHeightPx.setText("" + rhi);
						break;

					}
					case 1: {
						// Pixels to percent: 512 of a 1024-wide image gives 50.
						rw = getFloatValue(jTextFieldResizeWidthPx.getText(), false) * 100.0f / imgWidth;
						rh = getFloatValue(jTextFieldResizeHeightPx.getText(), false) * 100.0f / imgHeight;
						// The proportional value is the mean of the width and height percents: 50
						// and 75 give 62.5, shown as 63 after Math.round.
						float rp = (rw + rh) / 2.0f;
						jSliderResizeWidth.setValue((int) Math.round(100.0 * Math.sqrt(rw * 0.01)));
						jTextFieldResizeWidth.setText(Integer.toString(Math.round(rw)));
						jSliderResizeHeight.setValue((int) Math.round(100.0 * Math.sqrt(rh * 0.01)));
						jTextFieldResizeHeight.setText(Integer.toString(Math.round(rh)));
						jSliderResizeProp.setValue((int) Math.round(100.0 * Math.sqrt(rp * 0.01)));
						jTextFieldResizeProp.setText(Integer.toString(Math.round(rp)));
						break;
					}
				}
			}
			// Any unit other than 1, fit mode included, shows the pixel card.
			String cardName = null;
			if (unitType == 1) {
				cardName = "resize_percents";
			} else {
				cardName = "resize_pixels";
			}
			// Outside fit mode the padder label takes the wider check box's width, with height 1,
			// as its fixed size.
			if (!fitRect) {
				Dimension d = new Dimension(Math.max(jCheckBoxFixedWidth.getSize().width,
						jCheckBoxFixedHeight.getSize().width), 1);
				jLabelResizePadder.setPreferredSize(d);
				jLabelResizePadder.setMinimumSize(d);
				jLabelResizePadder.setMaximumSize(d);
			}
			// Fit mode hides both boxes, so the user cannot fix either side there.
			jCheckBoxFixedWidth.setVisible(!fitRect);
			jCheckBoxFixedHeight.setVisible(!fitRect);

			((CardLayout) jPanelResizeControls_Cards.getLayout()).show(jPanelResizeControls_Cards, cardName);
		} finally {
			processChangeEvents = save;
		}
    }

    /**
     * In pixel mode each side is editable only when its fixed box is checked; in fit and percent
     * modes both sides are enabled.
     */
    private void enableResizeControls() {
        boolean enable = jRadioButtonResizePixels.isSelected() ? jCheckBoxFixedWidth.isSelected() : true;
        jSliderResizeWidthPx.setEnabled(enable);
        jTextFieldResizeWidthPx.setEnabled(enable);
        enable = jRadioButtonResizePixels.isSelected() ? jCheckBoxFixedHeight.isSelected() : true;
        jSliderResizeHeightPx.setEnabled(enable);
        jTextFieldResizeHeightPx.setEnabled(enable);
    }

    /**
     * Only "jpg" or "jpeg", in any case, enable the quality controls; any other value disables
     * them.
     */
    private void assignFileFormat(String value) {
        boolean enable = "jpg".equalsIgnoreCase(value) || "jpeg".equalsIgnoreCase(value);
		jLabelJPEGQuality.setEnabled(enable);
		jSliderJPEGQuality.setEnabled(enable);
		jTextFieldJPEGQuality.setEnabled(enable);
    }

    /**
     * Fills the customization card from the arguments stored at link and shows the matching card:
     * "empty" for no function, "unknown" for a name outside funcName. The guard is cleared so
     * filling controls changes no cell, and the finally block always shows a card, updates the
     * setup buttons and sets the guard back.
     */
    private void getFuncArgsForSetup(Link link)
    {
        String card = "empty";
        String name = context.getFuncNameAt(link);
        int index = getFuncIndex(name);
        Border border = jPanelSetup.getBorder();
        // For a known function the title adds its upper-cased title and the cell name; otherwise
        // it shows the plain customization title.
        if (border instanceof TitledBorder)
        {
            ((TitledBorder)border).setTitle(index == -1 ?
                batchDesigner.getString("titleCustomization") :
                (batchDesigner.getString("titleCustomization") + "  " + funcTitles[index].toUpperCase() + " [" + link + ']'));
                jPanelSetup.repaint();
        }
        Object value = null;
        String svalue = null;
        float fvalue = Float.NaN;
        float fsum = 0.0f;
        int ivalue = -1, fround = -1;
        // Cleared before the switch; the finally block restores it whatever happens inside.
        processChangeEvents = false;
        try
        {
            switch (index)
            {
                case 0: // crop
                    // The crop unit, 1 for percents, is also the number of decimals passed to
                    // ATools.toS, so pixels show 0 decimals and percents show 1.
                    ivalue = getArgInt(link, 0, 1, 0);
                    assignCropUnits(ivalue, true, false);
                    for (int i = 2; i < 6; i++)
                    {
                        // Stored side values are scaled to the slider's tenths: 5.0 becomes 50.
                        fvalue = getArgFloat(link, 0, i, 0.0f) * 10.0f; // *10 - parts in 1000
                        switch (i - 2)
                        {
                         case 0:
                             jSliderCropLeft.setValue(Math.round(fvalue));
                             jTextFieldCropLeft.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 1:
                             jSliderCropRight.setValue(Math.round(fvalue));
                             jTextFieldCropRight.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 2:
                             jSliderCropTop.setValue(Math.round(fvalue));
                             jTextFieldCropTop.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         case 3:
                             jSliderCropBottom.setValue(Math.round(fvalue));
                             jTextFieldCropBottom.setText(ATools.toS(fvalue * 0.1, ivalue));
                             break;
                         default: break;
                        }
                        fsum += fvalue;
                    }
                    // The common control shows the mean of the four sides in tenths: 50, 50, 30
                    // and 70 give 50.
                    fvalue = fsum / 4.0f;
                    jSliderCropCommon.setValue(Math.round(fvalue));
                    jTextFieldCropCommon.setText(ATools.toS(fvalue * 0.1, ivalue));
                    card = "crop";
                    break;

                case 1: // resize
                    // Fit mode is assumed when neither fixed flag is stored. Missing sizes default
                    // to 100 in percent mode and 640 in pixel mode.
                    ivalue = getArgInt(link, 1, 1, 0);
                    boolean fixedWidth = getArgBoolean(link, 1, 3, false);
                    boolean fixedHeight = getArgBoolean(link, 1, 5, false);
                    // needAutoResize is false, so the stored numbers are shown as they are,
                    // without conversion.
                    assignResizeControls(ivalue, true, false, !fixedWidth && !fixedHeight);
                    for (int i = 2; i < 5; i += 2)
                    {
                        // The loop visits i = 2 for width and i = 4 for height, the two size slots
                        // of the resize row.
                        fvalue = getArgFloat(link, 1, i, ivalue == 1 ? 100.0f : 640.0f);
                        fsum += fvalue;

                        switch (ivalue)
                        {
                         case 0:
                             fround = Math.round(fvalue);
                             switch (i)
                             {
                              case 2:
                                  jSliderResizeWidthPx.setValue(fround);
                                  jTextFieldResizeWidthPx.setText(Integer.toString(fround));
                                  break;
                              case 4:
                                  jSliderResizeHeightPx.setValue(fround);
                                  jTextFieldResizeHeightPx.setText(Integer.toString(fround));
                                  break;
                              default: break;
                             }
                             break;
                         case 1:
                             fround = Math.round(fvalue);
                             // percent sliders use a square-root scale
                             int fslider = (int)Math.round(100.0 * Math.sqrt(fvalue * 0.01));
                             switch (i)
                             {
                              case 2:
                                  jSliderResizeWidth.setValue(fslider);
                                  jTextFieldResizeWidth.setText(Integer.toString(fround));
                                  break;
                              case 4:
                                  jSliderResizeHeight.setValue(fslider);
                                  jTextFieldResizeHeight.setText(Integer.toString(fround));
                                  break;
                             }
                             break;
                        }
                    }
                    // The boxes are set after the card switch, so fit mode's hidden boxes still
                    // hold the stored flags.
                    jCheckBoxFixedWidth.setSelected(fixedWidth);
                    jCheckBoxFixedHeight.setSelected(fixedHeight);
                    // The proportional control shows the mean of width and height: 80 and 120 give
                    // 100, slider 100.
                    if (ivalue == 1)
                    {
                        int fslider = (int)Math.round(100.0 * Math.sqrt(fsum / 2.0f * 0.01));
                        jSliderResizeProp.setValue(fslider);
                        jTextFieldResizeProp.setText(Integer.toString(Math.round(fsum / 2.0f)));
                    }
                    card = "resize";
                    break;

                case 2: // rotation
                    // Missing angles default to 0, and the slider and field show the rounded
                    // value.
                    fvalue = getArgFloat(link, 2, 1, 0.0f);// in degrees
                    ivalue = Math.round(fvalue);
                    jSliderAngle.setValue(ivalue);
                    jTextFieldAngle.setText(Integer.toString(ivalue));
                    card = "rotation";
                    break;

                case 3: // mirror
                    // mirrorStyle 0 selects horizontal; any other value selects vertical.
                    ivalue = getArgInt(link, 3, 1, 0);
                    jRadioButtonHMirror.setSelected(ivalue == 0);
                    jRadioButtonVMirror.setSelected(ivalue != 0);
                    card = "mirror";
                    break;

                case 4: // brightness / contrast
                    // Brightness and contrast sliders hold hundredths: 0.3 becomes 30.
                    fvalue = getArgFloat(link, 4, 2, 0.0f);
                    jSliderB.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldB.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 4, 3, 0.0f);
                    jSliderC.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldC.setText(ATools.toS(fvalue, 2));
                    card = "brightness_contrast";
                    break;

                case 5: // gamma
                    // Gamma 0.75 gives log10 = -0.125, slider round(-2.5) = -2, while the field
                    // still shows 0.75.
                    fvalue = getArgFloat(link, 5, 6, 1.0f);
                    fvalue = (float)(Math.log(fvalue) / Math.log(10.0)); // slider value = 20 * log_10 (gamma)
                    jSliderGamma.setValue(Math.round(fvalue * 20.0f));
                    jTextFieldGamma.setText(ATools.toS(Math.pow(10.0, fvalue), 2));
                    card = "gamma";
                    break;

                case 6: // hue / saturation
                    // Hue, saturation and lightness use the same hundredths scale: 0.2 becomes
                    // slider 20.
                    fvalue = getArgFloat(link, 6, 1, 0.0f); // hue
                    jSliderH.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldH.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 6, 2, 0.0f); // saturation
                    jSliderS.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldS.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 6, 3, 0.0f); // lightness
                    jSliderL.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldL.setText(ATools.toS(fvalue, 2));
                    card = "hue_saturation";
                    break;
                case 7: // color balance
                    // Color weights follow the same scale; the default row gives red 40, green 20
                    // and blue 0.
                    fvalue = getArgFloat(link, 7, 1, 0.0f); // red weight
                    jSliderRWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldRWt.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 7, 2, 0.0f); // green weight
                    jSliderGWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldGWt.setText(ATools.toS(fvalue, 2));
                    fvalue = getArgFloat(link, 7, 3, 0.0f); // blue weight
                    jSliderBWt.setValue(Math.round(fvalue * 100.0f));
                    jTextFieldBWt.setText(ATools.toS(fvalue, 2));
                    card = "color_balance";
                    break;

                case 8: // smoothen
                    // A pattern that does not parse falls back to a circle of size 5.
                    svalue = getArgString(link, 8, 1, "circle d=5");
                    CPattern ptn = CPattern.parsePattern(svalue);
                    if (ptn == null) ptn = CPattern.circlePattern(5.0f, null, null);
                    // Shape code 0 takes the pattern width, shapes 1, 2 and 5 take the mean of
                    // width and height, and other codes keep the earlier fvalue.
                    switch(ptn.shape)
                    {
                     case 0:
                         fvalue = ptn.width;
                         break;
                     case 1:
                     case 2:
                     case 5:
                         fvalue = (ptn.width + ptn.height) / 2.0f;
                         break;
                     default:
                         break;
                    }
                    ivalue = Math.round(fvalue);
                    jSliderSmoothenAperture.setValue(ivalue);
                    jTextFieldSmoothenAperture.setText(Integer.toString(ivalue));
                    card = "smoothen";
                    break;

                case 10: // save image
                    // The folder falls back to the default found at startup when none is stored.
                    value = context.getFuncArgAt(link, "folder");
                    if (value == null ||!(value instanceof String))
                        value = argDefaults[10][1];
                    jTextFieldFolderName.setText((String)value);

                    value = context.getFuncArgAt(link, "prefix");
                    jTextFieldFileNamePrefix.setText(value != null ? (String)value : "");

                    // modifyCode falls back to the default 0 when it is missing or not a number.
                    value = context.getFuncArgAt(link, "modifyCode");
                    if (value == null ||!(value instanceof Number))
                        value = argDefaults[10][4];
                    // The stored code is the combo index: 0 original file name, 1 cell name, 2
                    // 4-digit number.
                    jComboBoxFileNameModifier.setSelectedIndex(((Number)value).intValue());

                    value = context.getFuncArgAt(link, "suffix");
                    jTextFieldFileNameSuffix.setText(value != null ? (String)value : "");

                    // The format falls back to "jpg" when missing or not a String.
                    value = context.getFuncArgAt(link, "format");
                    System.out.println("format=" + value);
                    if (value == null ||!(value instanceof String))
                        value = argDefaults[10][6];
                    svalue = (String)value;
                    // "bmp", "png" and "tiff" select their radios, ignoring case; anything else
                    // selects JPEG.
                    if ("bmp".equalsIgnoreCase(svalue))
                        jRadioButtonBMP.setSelected(true);
                    else if ("png".equalsIgnoreCase(svalue))
                        jRadioButtonPNG.setSelected(true);
                    else if ("tiff".equalsIgnoreCase(svalue))
                        jRadioButtonTIFF.setSelected(true);
                    else
                        jRadioButtonJPEG.setSelected(true);
                    // The quality controls follow the stored format, not the radio chosen above.
                    assignFileFormat(svalue);

                    // Quality goes through ATools.median with the bounds 1 and 100, so a stored 0
                    // shows as 1 and 150 as 100.
                    ivalue = ATools.median(getArgInt(link, 10, 7, 75), 1, 100);
                    jSliderJPEGQuality.setValue(ivalue);
                    jTextFieldJPEGQuality.setText(Integer.toString(ivalue));

                    card = "save_image";
                    break;



                default:
                    // A stored name that matches no row shows the "unknown" card; an empty cell
                    // keeps "empty".
                    if (name != null && name.length() > 0)
                        card = "unknown";
                    break;
            }
        } finally
        {
            ((CardLayout)jPanelSetupControls.getLayout()).show(jPanelSetupControls, card);
            // Reset, Default and Apply are considered only for a real card; customize is still
            // allowed on any function cell.
            setSetupButtonsEnabled(!"empty".equals(card) && !"unknown".equals(card), true);
            processChangeEvents = true;
        }
    }

    /**
     * Writes the card's controls into the arguments of the function at link. Returns true for
     * every known function, sharpen included although it has no card, and false for unknown or
     * empty cells, so callers skip the exec.
     */
    private boolean putSetupFuncArgs(Link link)
    {
        boolean result = false;
        // The function is looked up from the cell itself, so the card must already match that
        // cell.
        int index = getFuncIndex(context.getFuncNameAt(link));
        switch (index)
        {
            case 0: // crop
                // The unit is stored first so the side values below are read in the same unit.
                context.putFuncArgAt(link, "unit", new Integer(
                    jRadioButtonCropPercents.isSelected() ? 1 : 0));
                // Sides are taken from the fields with NaN disallowed, so an unparsable field
                // stores 0.
                context.putFuncArgAt(link, "left", new Float(getParam(0, 0, false)));
                context.putFuncArgAt(link, "right", new Float(getParam(0, 1, false)));
                context.putFuncArgAt(link, "top", new Float(getParam(0, 2, false)));
                context.putFuncArgAt(link, "bottom", new Float(getParam(0, 3, false)));
                result = true;
                break;

            case 1: // resize
                context.putFuncArgAt(link, "unit", new Integer(
                    jRadioButtonResizePercents.isSelected() ? 1 : 0));
                // Width and height come from the percent or pixel fields, chosen by the percent
                // radio.
                context.putFuncArgAt(link, "width", new Float(getParam(1, 0, false)));
                context.putFuncArgAt(link, "height", new Float(getParam(1, 1, false)));
                // The fixed flags are true only in pixel mode, so percent and fit modes store both
                // as false.
                context.putFuncArgAt(link, "fixedWidth", new Boolean(
                    jRadioButtonResizePixels.isSelected() && jCheckBoxFixedWidth.isSelected()));
                context.putFuncArgAt(link, "fixedHeight", new Boolean(
                    jRadioButtonResizePixels.isSelected() && jCheckBoxFixedHeight.isSelected()));
                result = true;
                break;

            case 2: // rotation
                context.putFuncArgAt(link, "angle", new Float(getParam(2, 0, false)));
                result = true;
                break;

            case 3: // mirror
                // Horizontal stores 0 and vertical 1, the same values getFuncArgsForSetup reads
                // back.
                context.putFuncArgAt(link, "mirrorStyle", new Integer(jRadioButtonHMirror.isSelected() ? 0 : 1));
                result = true;
                break;

            case 4: // brightness / contrast
                // Brightness and contrast come from the sliders, not the fields: slider 30 stores
                // 0.30.
                context.putFuncArgAt(link, "brightness", new Float(0.01f * jSliderB.getValue()));
                context.putFuncArgAt(link, "contrast", new Float(0.01f * jSliderC.getValue()));
                result = true;
                break;

            case 5: // gamma
                // Gamma is stored from the typed field, so a value between slider steps is kept.
                context.putFuncArgAt(link, "gamma", new Float(getParam(5, 0, false)));
                result = true;
                break;

            case 6: // hue / saturation
                // The three values are stored in hundredths of their slider positions.
                context.putFuncArgAt(link, "hue", new Float(0.01f * jSliderH.getValue()));
                context.putFuncArgAt(link, "saturation", new Float(0.01f * jSliderS.getValue()));
                context.putFuncArgAt(link, "lightness", new Float(0.01f * jSliderL.getValue()));
                result = true;
                break;
            case 7: // color balance
                context.putFuncArgAt(link, "redWeight", new Float(0.01f * jSliderRWt.getValue()));
                context.putFuncArgAt(link, "greenWeight", new Float(0.01f * jSliderGWt.getValue()));
                context.putFuncArgAt(link, "blueWeight", new Float(0.01f * jSliderBWt.getValue()));
                result = true;
                break;

            case 8: // smoothen
                // A circle pattern of the typed aperture is stored, so any other pattern shape
                // loaded into the card is replaced by a circle.
                context.putFuncArgAt(link, "pattern",
                    CPattern.circlePattern(getParam(8, 0, false), null, null).toString());
                result = true;
                break;

            // Sharpen has no settings here, but true lets Apply and Customize continue.
            case 9:
                result = true;
                break;

            case 10: // save image
                // The combo index doubles as the stored modifyCode and decides midText below.
                int modifyCode = jComboBoxFileNameModifier.getSelectedIndex();
                context.putFuncArgAt(link, "folder", jTextFieldFolderName.getText());
                context.putFuncArgAt(link, "prefix", jTextFieldFileNamePrefix.getText());
                context.putFuncArgAt(link, "modifyCode", new Integer(modifyCode));
                context.putFuncArgAt(link, "suffix", jTextFieldFileNameSuffix.getText());
                // PNG, BMP and TIFF radios give their names; otherwise "jpg" is stored.
                String format = jRadioButtonPNG.isSelected() ? "png" :
                    jRadioButtonBMP.isSelected() ? "bmp" :
                    jRadioButtonTIFF.isSelected() ? "tiff" : "jpg";
                context.putFuncArgAt(link, "format", format);
                // Quality is stored as at least 1, even when the slider is at 0.
                context.putFuncArgAt(link, "jpegQuality", new Integer(Math.max(jSliderJPEGQuality.getValue(), 1)));
                // midText is taken from the current source image: its base file name for code 0,
                // its cell name for code 1, and null for code 2.
                context.putFuncArgAt(link, "midText",
                    modifyCode == 0 ? getImageFileName(imageSource) :
                    modifyCode == 1 ? imageSource.toString() : null);
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Builds all widgets and shows the empty card; no listener is attached until init.
     */
    public BatchDesigner()
    {
        initComponents();
        ((CardLayout)jPanelSetupControls.getLayout()).show(jPanelSetupControls, "empty");
    }

    /**
     * Creates and lays out every widget. Listeners are attached later in init, except for the
     * three rotation preset buttons, which are wired here.
     */
    private void initComponents()
    {
        buttonGroupMirror = new ButtonGroup();
        buttonGroupImageQuality = new ButtonGroup();
        buttonGroupFileType = new ButtonGroup();
        buttonGroupCropUnits = new ButtonGroup();
        buttonGroupResizeUnits = new ButtonGroup();
        jPanelLoadImage = new JPanel();
        jButtonLoadImages = new JButton();
        jLabelLoadDescriptor = new JLabel();
        jPanelContent = new JPanel();
        jPanelDesigner = new JPanel();
        jPanelSelectors = new JPanel();
        jPanelSelectImage = new JPanel();
        jLabelSelectDescriptor = new JLabel();
        jPanelSourceCell = new JPanel();
        jButtonSelectImage = new JButton();
        jTextFieldSrcCell = new JTextField();
        jButtonSelectPrevImage = new JButton();
        jButtonSelectNextImage = new JButton();
        jLabelImageQuality = new JLabel();
        jPanelImageQuality = new JPanel();
        jRadioButtonDraftOriginal = new JRadioButton();
        jRadioButtonDraftMedium = new JRadioButton();
        jRadioButtonDraftSmall = new JRadioButton();
        jPanelFunctionButtons = new JPanel();
        jButtonCrop = new JButton();
        jButtonResize = new JButton();
        jButtonRotation = new JButton();
        jButtonMirror = new JButton();
        jButtonBrightnessContrast = new JButton();
        jButtonGamma = new JButton();
        jButtonColorBalance = new JButton();
        jButtonHueSaturation = new JButton();
        jButtonSmooth = new JButton();
        jButtonSharpen = new JButton();
        jButtonSaveImage = new JButton();
        jPanelSetupDeleteButtons = new JPanel();
        jButtonDelete = new JButton();
        jButtonDeleteAll = new JButton();
        jPanelSetupProcess = new JPanel();
        jPanelSetup = new JPanel();
        jPanelSetupDescriptors = new JPanel();
        jLabelSetupDescriptor = new JLabel();
        jLabelSeparator2 = new JLabel();
        jPanelSetupControls = new JPanel();
        jPanelEmpty = new JPanel();
        jPanelRotation = new JPanel();
        jPanelRotationButtons = new JPanel();
        jButtonRot90 = new JButton();
        jButtonRot180 = new JButton();
        jButtonRot270 = new JButton();
        jPanelRotationControls = new JPanel();
        jPanelRotationSlider = new JPanel();
        jLabelAngle = new JLabel();
        jSliderAngle = new JSlider();
        jTextFieldAngle = new JTextField();
        jPanelHueSaturation = new JPanel();
        jPanelHLS = new JPanel();
        jLabelHue = new JLabel();
        jSliderH = new JSlider();
        jLabelL = new JLabel();
        jSliderL = new JSlider();
        jLabelS = new JLabel();
        jSliderS = new JSlider();
        jTextFieldH = new JTextField();
        jTextFieldS = new JTextField();
        jTextFieldL = new JTextField();
        jPanelBrightnessContrast = new JPanel();
        jPanelBC = new JPanel();
        jLabelB = new JLabel();
        jSliderB = new JSlider();
        jLabelC = new JLabel();
        jSliderC = new JSlider();
        jTextFieldB = new JTextField();
        jTextFieldC = new JTextField();
        jPanelColorBalance = new JPanel();
        jPanelRGB = new JPanel();
        jLabelRWt = new JLabel();
        jSliderRWt = new JSlider();
        jLabelGWt = new JLabel();
        jSliderGWt = new JSlider();
        jLabelBWt = new JLabel();
        jSliderBWt = new JSlider();
        jTextFieldRWt = new JTextField();
        jTextFieldGWt = new JTextField();
        jTextFieldBWt = new JTextField();
        jPanelMirror = new JPanel();
        jPanelMirrorButtons = new JPanel();
        jRadioButtonHMirror = new JRadioButton();
        jRadioButtonVMirror = new JRadioButton();
        jPanelGamma = new JPanel();
        jPanelGammaControl = new JPanel();
        jLabelGamma = new JLabel();
        jSliderGamma = new JSlider();
        jTextFieldGamma = new JTextField();
        jPanelSaveImage = new JPanel();
        jPanelSaveControls = new JPanel();
        jLabelFolderName = new JLabel();
        jTextFieldFolderName = new JTextField();
        jLabelJPEGQuality = new JLabel();
        jSliderJPEGQuality = new JSlider();
        jTextFieldJPEGQuality = new JTextField();
        jButtonBrowseFolder = new JButton();
        jLabelFileType = new JLabel();
        jPanelFileType = new JPanel();
        jRadioButtonJPEG = new JRadioButton();
        jRadioButtonPNG = new JRadioButton();
        jRadioButtonBMP = new JRadioButton();
        jRadioButtonTIFF = new JRadioButton();
        jPanelFileNameModifiers = new JPanel();
        jTextFieldFileNamePrefix = new JTextField();
        jPanelFNMod1 = new JPanel();
        jLabelFMPlus = new JLabel();
        jComboBoxFileNameModifier = new JComboBox<>();
        jLabelFileNameSuffix = new JLabel();
        jLabelFileNamePrefix = new JLabel();
        jTextFieldFileNameSuffix = new JTextField();
        jPanelCrop = new JPanel();
        jPanelCropControls = new JPanel();
        jLabelCropLeft = new JLabel();
        jSliderCropLeft = new JSlider();
        jLabelCropRight = new JLabel();
        jSliderCropRight = new JSlider();
        jLabelCropTop = new JLabel();
        jSliderCropTop = new JSlider();
        jLabelCropBottom = new JLabel();
        jSliderCropBottom = new JSlider();
        jLabelCropCommon = new JLabel();
        jSliderCropCommon = new JSlider();
        jTextFieldCropLeft = new JTextField();
        jTextFieldCropRight = new JTextField();
        jTextFieldCropTop = new JTextField();
        jTextFieldCropBottom = new JTextField();
        jTextFieldCropCommon = new JTextField();
        jLabelCropLeftPerc = new JLabel();
        jLabelCropRightPerc = new JLabel();
        jLabelCropTopPerc = new JLabel();
        jLabelCropBottomPerc = new JLabel();
        jLabelCropCommonPerc = new JLabel();
        jPanelCropMode = new JPanel();
        jRadioButtonCropPercents = new JRadioButton();
        jRadioButtonCropPixels = new JRadioButton();
        jPanelResize = new JPanel();
        jPanelResizeMode = new JPanel();
        jRadioButtonResizePercents = new JRadioButton();
        jRadioButtonResizePixels = new JRadioButton();
        jRadioButtonResizeFit = new JRadioButton();
        jPanelResizeControls_Cards = new JPanel();
        jPanelResizeControls_Percents = new JPanel();
        jLabelResizeProp = new JLabel();
        jSliderResizeProp = new JSlider();
        jTextFieldResizeProp = new JTextField();
        jLabelResizeWidth = new JLabel();
        jSliderResizeWidth = new JSlider();
        jTextFieldResizeWidth = new JTextField();
        jLabelResizePropPerc = new JLabel();
        jLabelResizeWidthPerc = new JLabel();
        jLabelResizeHeight = new JLabel();
        jSliderResizeHeight = new JSlider();
        jTextFieldResizeHeight = new JTextField();
        jLabelResizeHeightPerc = new JLabel();
        jPanelResizeControls_PxContainer = new JPanel();
        jPanelResizeControls_Pixels = new JPanel();
        jLabelResizeWidthPx = new JLabel();
        jTextFieldResizeWidthPx = new JTextField();
        jLabelResizeHeightPx = new JLabel();
        jTextFieldResizeHeightPx = new JTextField();
        jCheckBoxFixedWidth = new JCheckBox();
        jCheckBoxFixedHeight = new JCheckBox();
        jSliderResizeWidthPx = new JSlider();
        jSliderResizeHeightPx = new JSlider();
        jLabelResizePadder = new JLabel();
        jPanelSmoothen = new JPanel();
        jPanelSmoothenControls = new JPanel();
        jLabelSmoothenAperture = new JLabel();
        jSliderSmoothenAperture = new JSlider();
        jTextFieldSmoothenAperture = new JTextField();
        jPanelUnknownFunction = new JPanel();
        jLabelUnknownFunction = new JLabel();
        jPanelSetupButtons = new JPanel();
        jPanelSetupButtonsRight = new JPanel();
        jButtonSetupReset = new JButton();
        jButtonSetupDefault = new JButton();
        jButtonSetupApply = new JButton();
        jButtonSetupCustomize = new JButton();
        jPanelControlsBottom = new JPanel();
        jPanelProcessControls = new JPanel();
        jPanelProcessDescriptors = new JPanel();
        jLabelProcessDescriptor = new JLabel();
        jLabelSeparator3 = new JLabel();
        jPanelProcessButtons = new JPanel();
        jButtonProcessAll = new JButton();
        jButtonProcess = new JButton();

        // The panel is stacked with BorderLayout: load strip at the top, content in the center.
        setLayout(new BorderLayout());

        // Minimum and preferred size are the same 375 by 572 pixels.
        setMinimumSize(new Dimension(375, 572));
        setPreferredSize(new Dimension(375, 572));
        jPanelLoadImage.setLayout(new BorderLayout());

        // Titled borders take their text from the bundle and use a bold 12-point font, each in its
        // own color.
        jPanelLoadImage.setBorder(new TitledBorder(null, batchDesigner.getString("titleLoadImages"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(153, 102, 0)));
        jPanelLoadImage.setMinimumSize(new Dimension(290, 55));
        jPanelLoadImage.setPreferredSize(new Dimension(290, 55));
        jButtonLoadImages.setFont(new Font("Dialog", 1, 12));
        jButtonLoadImages.setForeground(new Color(153, 102, 0));
        jButtonLoadImages.setText(batchDesigner.getString("loadImagesButton"));
        jButtonLoadImages.setMargin(new Insets(3, 7, 3, 7));
        jPanelLoadImage.add(jButtonLoadImages, BorderLayout.EAST);

        jLabelLoadDescriptor.setText(batchDesigner.getString("loadImages"));
        jPanelLoadImage.add(jLabelLoadDescriptor, BorderLayout.WEST);

        add(jPanelLoadImage, BorderLayout.NORTH);

        jPanelContent.setLayout(new BorderLayout());

        jPanelDesigner.setLayout(new BorderLayout());

        jPanelDesigner.setBorder(new TitledBorder(null, batchDesigner.getString("titleDesigner"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(29, 86, 143)));
        jPanelSelectors.setLayout(new BorderLayout());

        // Two rows by two columns: a label and control pair for the source cell, and one for the
        // drafting quality.
        jPanelSelectImage.setLayout(new GridLayout(2, 2, 3, 0));

        jPanelSelectImage.setPreferredSize(new Dimension(359, 52));
        jLabelSelectDescriptor.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSelectDescriptor.setText(batchDesigner.getString("selectImage"));
        jLabelSelectDescriptor.setMinimumSize(new Dimension(150, 16));
        jLabelSelectDescriptor.setPreferredSize(new Dimension(150, 16));
        jPanelSelectImage.add(jLabelSelectDescriptor);

        jPanelSourceCell.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jButtonSelectImage.setFont(new Font("Dialog", 1, 12));
        jButtonSelectImage.setText(batchDesigner.getString("selectImageButton"));
        jButtonSelectImage.setMargin(new Insets(3, 7, 3, 7));
        jPanelSourceCell.add(jButtonSelectImage);

        // Read-only: only focus changes, the arrow buttons and stopped change it. It starts at
        // "A1".
        jTextFieldSrcCell.setEditable(false);
        jTextFieldSrcCell.setFont(new Font("Dialog", 1, 12));
        jTextFieldSrcCell.setForeground(new Color(29, 86, 143));
        jTextFieldSrcCell.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldSrcCell.setText("A1");
        jTextFieldSrcCell.setMargin(new Insets(2, 0, 2, 0));
        jTextFieldSrcCell.setMaximumSize(new Dimension(33, 26));
        jTextFieldSrcCell.setMinimumSize(new Dimension(33, 26));
        jTextFieldSrcCell.setPreferredSize(new Dimension(33, 26));
        jPanelSourceCell.add(jTextFieldSrcCell);

        // Icons load from resources relative to this class's package.
        jButtonSelectPrevImage.setIcon(new ImageIcon(getClass().getResource("prev.png")));
        jButtonSelectPrevImage.setMargin(new Insets(0, 0, 0, 0));
        jButtonSelectPrevImage.setMaximumSize(new Dimension(16, 26));
        jButtonSelectPrevImage.setMinimumSize(new Dimension(16, 26));
        jButtonSelectPrevImage.setPreferredSize(new Dimension(16, 26));
        jPanelSourceCell.add(jButtonSelectPrevImage);

        jButtonSelectNextImage.setIcon(new ImageIcon(getClass().getResource("next.png")));
        jButtonSelectNextImage.setMargin(new Insets(0, 0, 0, 0));
        jButtonSelectNextImage.setMaximumSize(new Dimension(16, 26));
        jButtonSelectNextImage.setMinimumSize(new Dimension(16, 26));
        jButtonSelectNextImage.setPreferredSize(new Dimension(16, 26));
        jPanelSourceCell.add(jButtonSelectNextImage);

        jPanelSelectImage.add(jPanelSourceCell);

        jLabelImageQuality.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelImageQuality.setText(batchDesigner.getString("selectImageQuality"));
        jLabelImageQuality.setPreferredSize(new Dimension(154, 16));
        jPanelSelectImage.add(jLabelImageQuality);

        jPanelImageQuality.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // The three drafting radios share one button group, so exactly one can be on after
        // startAction selects medium.
        jRadioButtonDraftOriginal.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftOriginal.setText(batchDesigner.getString("imageQualityOriginal"));
        jRadioButtonDraftOriginal.setToolTipText(batchDesigner.getString("imageQualityOriginalToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftOriginal);
        jRadioButtonDraftOriginal.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftOriginal);

        jRadioButtonDraftMedium.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftMedium.setText(batchDesigner.getString("imageQualityMedium"));
        jRadioButtonDraftMedium.setToolTipText(batchDesigner.getString("imageQualityMediumToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftMedium);
        jRadioButtonDraftMedium.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftMedium);

        jRadioButtonDraftSmall.setFont(new Font("Dialog", 1, 12));
        jRadioButtonDraftSmall.setText(batchDesigner.getString("imageQualityDraft"));
        jRadioButtonDraftSmall.setToolTipText(batchDesigner.getString("imageQualityDraftToolTip"));
        buttonGroupImageQuality.add(jRadioButtonDraftSmall);
        jRadioButtonDraftSmall.setMargin(new Insets(3, 0, 3, 0));
        jPanelImageQuality.add(jRadioButtonDraftSmall);

        jPanelSelectImage.add(jPanelImageQuality);

        jPanelSelectors.add(jPanelSelectImage, BorderLayout.NORTH);

        jPanelDesigner.add(jPanelSelectors, BorderLayout.CENTER);

        // Two columns and as many rows as needed: the eleven function buttons plus the delete
        // panel fill six rows.
        jPanelFunctionButtons.setLayout(new GridLayout(0, 2));

        jButtonCrop.setFont(new Font("Dialog", 1, 12));
        jButtonCrop.setForeground(new Color(29, 86, 143));
        jButtonCrop.setText(batchDesigner.getString("buttonCrop"));
        jButtonCrop.setToolTipText(batchDesigner.getString("tooltipCrop"));
        jButtonCrop.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonCrop.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonCrop);

        jButtonResize.setFont(new Font("Dialog", 1, 12));
        jButtonResize.setForeground(new Color(29, 86, 143));
        jButtonResize.setText(batchDesigner.getString("buttonResize"));
        jButtonResize.setToolTipText(batchDesigner.getString("tooltipResize"));
        jButtonResize.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonResize.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonResize);

        jButtonRotation.setFont(new Font("Dialog", 1, 12));
        jButtonRotation.setForeground(new Color(29, 86, 143));
        jButtonRotation.setText(batchDesigner.getString("buttonRotation"));
        jButtonRotation.setToolTipText(batchDesigner.getString("tooltipRotation"));
        jButtonRotation.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonRotation.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonRotation);

        jButtonMirror.setFont(new Font("Dialog", 1, 12));
        jButtonMirror.setForeground(new Color(29, 86, 143));
        jButtonMirror.setText(batchDesigner.getString("buttonMirror"));
        jButtonMirror.setToolTipText(batchDesigner.getString("tooltipMirror"));
        jButtonMirror.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonMirror.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonMirror);

        jButtonBrightnessContrast.setFont(new Font("Dialog", 1, 12));
        jButtonBrightnessContrast.setForeground(new Color(29, 86, 143));
        jButtonBrightnessContrast.setText(batchDesigner.getString("buttonBrightnessContrast"));
        jButtonBrightnessContrast.setToolTipText(batchDesigner.getString("tooltipBrightnessContrast"));
        jButtonBrightnessContrast.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonBrightnessContrast.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonBrightnessContrast);

        jButtonGamma.setFont(new Font("Dialog", 1, 12));
        jButtonGamma.setForeground(new Color(29, 86, 143));
        jButtonGamma.setText(batchDesigner.getString("buttonGamma"));
        jButtonGamma.setToolTipText(batchDesigner.getString("tooltipGamma"));
        jButtonGamma.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonGamma.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonGamma);

        jButtonColorBalance.setFont(new Font("Dialog", 1, 12));
        jButtonColorBalance.setForeground(new Color(29, 86, 143));
        jButtonColorBalance.setText(batchDesigner.getString("buttonColorBalance"));
        jButtonColorBalance.setToolTipText(batchDesigner.getString("tooltipColorBalance"));
        jButtonColorBalance.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonColorBalance.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonColorBalance);

        jButtonHueSaturation.setFont(new Font("Dialog", 1, 12));
        jButtonHueSaturation.setForeground(new Color(29, 86, 143));
        jButtonHueSaturation.setText(batchDesigner.getString("buttonHueSaturation"));
        jButtonHueSaturation.setToolTipText(batchDesigner.getString("tooltipHueSaturation"));
        jButtonHueSaturation.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonHueSaturation.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonHueSaturation);

        jButtonSmooth.setFont(new Font("Dialog", 1, 12));
        jButtonSmooth.setForeground(new Color(29, 86, 143));
        jButtonSmooth.setText(batchDesigner.getString("buttonSmoothen"));
        jButtonSmooth.setToolTipText(batchDesigner.getString("tooltipSmoothen"));
        jButtonSmooth.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSmooth.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSmooth);

        jButtonSharpen.setFont(new Font("Dialog", 1, 12));
        jButtonSharpen.setForeground(new Color(29, 86, 143));
        jButtonSharpen.setText(batchDesigner.getString("buttonSharpen"));
        jButtonSharpen.setToolTipText(batchDesigner.getString("tooltipSharpen"));
        jButtonSharpen.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSharpen.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSharpen);

        jButtonSaveImage.setFont(new Font("Dialog", 1, 12));
        jButtonSaveImage.setForeground(new Color(29, 86, 143));
        jButtonSaveImage.setText(batchDesigner.getString("buttonSaveImage"));
        jButtonSaveImage.setToolTipText(batchDesigner.getString("tooltipSaveImage"));
        jButtonSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveImage.setMargin(new Insets(3, 7, 3, 7));
        jPanelFunctionButtons.add(jButtonSaveImage);

        // Delete and delete-all sit right-aligned in the last grid cell.
        jPanelSetupDeleteButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        jButtonDelete.setFont(new Font("Dialog", 1, 12));
        jButtonDelete.setText(batchDesigner.getString("buttonDelete"));
        jButtonDelete.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupDeleteButtons.add(jButtonDelete);

        jButtonDeleteAll.setFont(new Font("Dialog", 1, 12));
        jButtonDeleteAll.setText(batchDesigner.getString("buttonDeleteAll"));
        jButtonDeleteAll.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupDeleteButtons.add(jButtonDeleteAll);

        jPanelFunctionButtons.add(jPanelSetupDeleteButtons);

        jPanelDesigner.add(jPanelFunctionButtons, BorderLayout.SOUTH);

        jPanelContent.add(jPanelDesigner, BorderLayout.NORTH);

        jPanelSetupProcess.setLayout(new BorderLayout());

        jPanelSetup.setLayout(new BorderLayout());

        // Its TitledBorder is the one getFuncArgsForSetup retitles for each function.
        jPanelSetup.setBorder(new TitledBorder(null, batchDesigner.getString("titleCustomization"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(136, 89, 152)));
        jPanelSetup.setMinimumSize(new Dimension(300, 165));
        jPanelSetup.setPreferredSize(new Dimension(300, 165));
        jPanelSetupDescriptors.setLayout(new BorderLayout());

        jLabelSetupDescriptor.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSetupDescriptor.setText(batchDesigner.getString("setupDescriptor"));
        jPanelSetupDescriptors.add(jLabelSetupDescriptor, BorderLayout.NORTH);

        jLabelSeparator2.setPreferredSize(new Dimension(10, 5));
        jPanelSetupDescriptors.add(jLabelSeparator2, BorderLayout.CENTER);

        jPanelSetup.add(jPanelSetupDescriptors, BorderLayout.NORTH);

        // Cards are named empty, rotation, hue_saturation, brightness_contrast, color_balance,
        // mirror, gamma, save_image, crop, resize, smoothen and unknown, and getFuncArgsForSetup
        // shows them by exactly these names.
        jPanelSetupControls.setLayout(new CardLayout());

        jPanelSetupControls.setMinimumSize(new Dimension(283, 112));
        // The minimum size keeps room for the largest card, while the preferred height of 200 lets
        // the area stretch.
        jPanelSetupControls.setPreferredSize(new Dimension(10, 200));
        jPanelSetupControls.add(jPanelEmpty, "empty");

        jPanelRotation.setLayout(new BorderLayout());

        jPanelRotationButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        jButtonRot90.setText("90°");
        // Presets only move the angle slider; its listener updates the field, and the cell changes
        // on Apply.
        jButtonRot90.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot90ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot90);

        jButtonRot180.setText("180°");
        jButtonRot180.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot180ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot180);

        jButtonRot270.setText("-90°");
        jButtonRot270.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRot270ActionPerformed(evt);
            }
        });

        jPanelRotationButtons.add(jButtonRot270);

        jPanelRotation.add(jPanelRotationButtons, BorderLayout.NORTH);

        jPanelRotationControls.setLayout(new BorderLayout());

        jPanelRotationSlider.setLayout(new GridBagLayout());

        jLabelAngle.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelAngle.setText(batchDesigner.getString("parameterAngle"));
        jLabelAngle.setPreferredSize(new Dimension(60, 16));
        jLabelAngle.setHorizontalTextPosition(SwingConstants.RIGHT);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRotationSlider.add(jLabelAngle, gridBagConstraints);

        // -180 to 180 degrees, with ticks every 45 and major ticks every 90.
        jSliderAngle.setMajorTickSpacing(90);
        jSliderAngle.setMaximum(180);
        jSliderAngle.setMinimum(-180);
        jSliderAngle.setMinorTickSpacing(45);
        jSliderAngle.setPaintTicks(true);
        jSliderAngle.setValue(90);
        jSliderAngle.setPreferredSize(new Dimension(255, 32));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelRotationSlider.add(jSliderAngle, gridBagConstraints);

        // The angle field is editable; its document listener maps typed values back to the slider.
        jTextFieldAngle.setColumns(4);
        jTextFieldAngle.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldAngle.setText("90");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRotationSlider.add(jTextFieldAngle, gridBagConstraints);

        jPanelRotationControls.add(jPanelRotationSlider, BorderLayout.NORTH);

        jPanelRotation.add(jPanelRotationControls, BorderLayout.CENTER);

        jPanelSetupControls.add(jPanelRotation, "rotation");

        jPanelHueSaturation.setLayout(new BorderLayout());

        jPanelHLS.setLayout(new GridBagLayout());

        jLabelHue.setText(batchDesigner.getString("parameterHue"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelHue, gridBagConstraints);

        // Hue, saturation and lightness sliders run from -100 to 100, read as -1.00 to 1.00.
        jSliderH.setMinimum(-100);
        jSliderH.setValue(0);
        jSliderH.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderH, gridBagConstraints);

        jLabelL.setText(batchDesigner.getString("parameterLightness"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelL, gridBagConstraints);

        jSliderL.setMinimum(-100);
        jSliderL.setValue(0);
        jSliderL.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderL, gridBagConstraints);

        jLabelS.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelS.setText(batchDesigner.getString("parameterSaturation"));
        jLabelS.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelHLS.add(jLabelS, gridBagConstraints);

        jSliderS.setMinimum(-100);
        jSliderS.setValue(0);
        jSliderS.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelHLS.add(jSliderS, gridBagConstraints);

        jTextFieldH.setColumns(4);
        // These fields only display the slider value and cannot be typed into.
        jTextFieldH.setEditable(false);
        jTextFieldH.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldH.setText("-0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldH, gridBagConstraints);

        jTextFieldS.setColumns(4);
        jTextFieldS.setEditable(false);
        jTextFieldS.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldS.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldS, gridBagConstraints);

        jTextFieldL.setColumns(4);
        jTextFieldL.setEditable(false);
        jTextFieldL.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldL.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelHLS.add(jTextFieldL, gridBagConstraints);

        jPanelHueSaturation.add(jPanelHLS, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelHueSaturation, "hue_saturation");

        jPanelBrightnessContrast.setLayout(new BorderLayout());

        jPanelBC.setLayout(new GridBagLayout());

        jLabelB.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelB.setText(batchDesigner.getString("parameterBrightness"));
        jLabelB.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelBC.add(jLabelB, gridBagConstraints);

        jSliderB.setMinimum(-100);
        jSliderB.setValue(0);
        jSliderB.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelBC.add(jSliderB, gridBagConstraints);

        jLabelC.setText(batchDesigner.getString("parameterContrast"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelBC.add(jLabelC, gridBagConstraints);

        jSliderC.setMinimum(-100);
        jSliderC.setValue(0);
        jSliderC.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelBC.add(jSliderC, gridBagConstraints);

        jTextFieldB.setColumns(4);
        jTextFieldB.setEditable(false);
        jTextFieldB.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldB.setText("0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelBC.add(jTextFieldB, gridBagConstraints);

        jTextFieldC.setColumns(4);
        jTextFieldC.setEditable(false);
        jTextFieldC.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldC.setText("0.02");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelBC.add(jTextFieldC, gridBagConstraints);

        jPanelBrightnessContrast.add(jPanelBC, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelBrightnessContrast, "brightness_contrast");

        jPanelColorBalance.setLayout(new BorderLayout());

        jPanelRGB.setLayout(new GridBagLayout());

        jLabelRWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelRWt.setText(batchDesigner.getString("parameterRed"));
        jLabelRWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelRWt, gridBagConstraints);

        jSliderRWt.setMinimum(-100);
        jSliderRWt.setValue(0);
        jSliderRWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderRWt, gridBagConstraints);

        jLabelGWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelGWt.setText(batchDesigner.getString("parameterGreen"));
        jLabelGWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelGWt, gridBagConstraints);

        jSliderGWt.setMinimum(-100);
        jSliderGWt.setValue(0);
        jSliderGWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderGWt, gridBagConstraints);

        jLabelBWt.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelBWt.setText(batchDesigner.getString("parameterBlue"));
        jLabelBWt.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelRGB.add(jLabelBWt, gridBagConstraints);

        jSliderBWt.setMinimum(-100);
        jSliderBWt.setValue(0);
        jSliderBWt.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelRGB.add(jSliderBWt, gridBagConstraints);

        jTextFieldRWt.setColumns(4);
        jTextFieldRWt.setEditable(false);
        jTextFieldRWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldRWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldRWt, gridBagConstraints);

        jTextFieldGWt.setColumns(4);
        jTextFieldGWt.setEditable(false);
        jTextFieldGWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldGWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldGWt, gridBagConstraints);

        jTextFieldBWt.setColumns(4);
        jTextFieldBWt.setEditable(false);
        jTextFieldBWt.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldBWt.setText("0.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelRGB.add(jTextFieldBWt, gridBagConstraints);

        jPanelColorBalance.add(jPanelRGB, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelColorBalance, "color_balance");

        jPanelMirror.setLayout(new BorderLayout());

        jPanelMirrorButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        jRadioButtonHMirror.setText(batchDesigner.getString("parameterHorizontal"));
        buttonGroupMirror.add(jRadioButtonHMirror);
        jPanelMirrorButtons.add(jRadioButtonHMirror);

        jRadioButtonVMirror.setText(batchDesigner.getString("parameterVertical"));
        buttonGroupMirror.add(jRadioButtonVMirror);
        jPanelMirrorButtons.add(jRadioButtonVMirror);

        jPanelMirror.add(jPanelMirrorButtons, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelMirror, "mirror");

        jPanelGamma.setLayout(new BorderLayout());

        jPanelGammaControl.setLayout(new GridBagLayout());

        jLabelGamma.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelGamma.setText(batchDesigner.getString("parameterGamma"));
        jLabelGamma.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelGammaControl.add(jLabelGamma, gridBagConstraints);

        // -20 to 20, which covers gamma 0.10 to 10.00 on the log scale the listeners use.
        jSliderGamma.setMaximum(20);
        jSliderGamma.setMinimum(-20);
        jSliderGamma.setValue(0);
        jSliderGamma.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelGammaControl.add(jSliderGamma, gridBagConstraints);

        jTextFieldGamma.setColumns(4);
        jTextFieldGamma.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldGamma.setText("1.00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelGammaControl.add(jTextFieldGamma, gridBagConstraints);

        jPanelGamma.add(jPanelGammaControl, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelGamma, "gamma");

        jPanelSaveImage.setLayout(new BorderLayout());

        jPanelSaveControls.setLayout(new GridBagLayout());

        jLabelFolderName.setText(batchDesigner.getString("parameterFolder"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        jPanelSaveControls.add(jLabelFolderName, gridBagConstraints);

        jTextFieldFolderName.setText("c:\\tmp\\1");
        jTextFieldFolderName.setMinimumSize(new Dimension(230, 22));
        jTextFieldFolderName.setPreferredSize(new Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelSaveControls.add(jTextFieldFolderName, gridBagConstraints);

        jLabelJPEGQuality.setText(batchDesigner.getString("parameterJPEGQuality"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelSaveControls.add(jLabelJPEGQuality, gridBagConstraints);

        // Starts at 75, the same as the default jpegQuality in argDefaults.
        jSliderJPEGQuality.setValue(75);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelSaveControls.add(jSliderJPEGQuality, gridBagConstraints);

        jTextFieldJPEGQuality.setColumns(4);
        jTextFieldJPEGQuality.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldJPEGQuality.setText("100");
        jTextFieldJPEGQuality.setMinimumSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelSaveControls.add(jTextFieldJPEGQuality, gridBagConstraints);

        jButtonBrowseFolder.setText(batchDesigner.getString("buttonBrowseFolder"));
        jButtonBrowseFolder.setMargin(new Insets(1, 8, 1, 8));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelSaveControls.add(jButtonBrowseFolder, gridBagConstraints);

        jLabelFileType.setText(batchDesigner.getString("parameterFileType"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanelSaveControls.add(jLabelFileType, gridBagConstraints);

        jPanelFileType.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

        jRadioButtonJPEG.setText("JPEG");
        buttonGroupFileType.add(jRadioButtonJPEG);
        jRadioButtonJPEG.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonJPEG);

        jRadioButtonPNG.setText("PNG");
        buttonGroupFileType.add(jRadioButtonPNG);
        jRadioButtonPNG.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonPNG);

        jRadioButtonBMP.setText("BMP");
        buttonGroupFileType.add(jRadioButtonBMP);
        jRadioButtonBMP.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonBMP);

        jRadioButtonTIFF.setText("TIFF");
        buttonGroupFileType.add(jRadioButtonTIFF);
        jRadioButtonTIFF.setMargin(new Insets(0, 0, 0, 0));
        jPanelFileType.add(jRadioButtonTIFF);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelSaveControls.add(jPanelFileType, gridBagConstraints);

        jPanelFileNameModifiers.setLayout(new BorderLayout());

        jTextFieldFileNamePrefix.setText("image");
        jTextFieldFileNamePrefix.setToolTipText("file name prefix");
        jTextFieldFileNamePrefix.setPreferredSize(new Dimension(60, 22));
        jPanelFileNameModifiers.add(jTextFieldFileNamePrefix, BorderLayout.WEST);

        jPanelFNMod1.setLayout(new BorderLayout());

        jLabelFMPlus.setText("+");
        jPanelFNMod1.add(jLabelFMPlus, BorderLayout.WEST);

        // The entry order is the modifyCode stored by putSetupFuncArgs and handled by
        // processImages, so entries must not be reordered.
        jComboBoxFileNameModifier.setModel(new DefaultComboBoxModel<>(new String[] {
            "original file name", "cell name", "4-digit number" }));
        jComboBoxFileNameModifier.setToolTipText("file name midtext");
        jPanelFNMod1.add(jComboBoxFileNameModifier, BorderLayout.CENTER);

        jPanelFileNameModifiers.add(jPanelFNMod1, BorderLayout.CENTER);

        jLabelFileNameSuffix.setText(batchDesigner.getString("parameterFileNameSuffix"));
        jLabelFileNameSuffix.setPreferredSize(new Dimension(38, 16));
        jPanelFileNameModifiers.add(jLabelFileNameSuffix, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        jPanelSaveControls.add(jPanelFileNameModifiers, gridBagConstraints);

        jLabelFileNamePrefix.setText(batchDesigner.getString("parameterFileName"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanelSaveControls.add(jLabelFileNamePrefix, gridBagConstraints);

        jTextFieldFileNameSuffix.setColumns(6);
        jTextFieldFileNameSuffix.setText("_processed");
        jTextFieldFileNameSuffix.setToolTipText("file name suffix");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelSaveControls.add(jTextFieldFileNameSuffix, gridBagConstraints);

        jPanelSaveImage.add(jPanelSaveControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelSaveImage, "save_image");

        jPanelCrop.setLayout(new BorderLayout());

        jPanelCropControls.setLayout(new GridBagLayout());

        jLabelCropLeft.setText(batchDesigner.getString("parameterCropLeft"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropLeft, gridBagConstraints);

        // Side sliders hold tenths, up to 1000, which is 100% in percent mode or 100 pixels in
        // pixel mode.
        jSliderCropLeft.setMaximum(1000);
        jSliderCropLeft.setValue(0);
        jSliderCropLeft.setMinimumSize(new Dimension(100, 21));
        jSliderCropLeft.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropLeft, gridBagConstraints);

        jLabelCropRight.setText(batchDesigner.getString("parameterCropRight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropRight, gridBagConstraints);

        jSliderCropRight.setMaximum(1000);
        jSliderCropRight.setValue(0);
        jSliderCropRight.setMinimumSize(new Dimension(100, 21));
        jSliderCropRight.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropRight, gridBagConstraints);

        jLabelCropTop.setText(batchDesigner.getString("parameterCropTop"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelCropControls.add(jLabelCropTop, gridBagConstraints);

        jSliderCropTop.setMaximum(1000);
        jSliderCropTop.setValue(0);
        jSliderCropTop.setMinimumSize(new Dimension(100, 21));
        jSliderCropTop.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropTop, gridBagConstraints);

        jLabelCropBottom.setText(batchDesigner.getString("parameterCropBottom"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelCropControls.add(jLabelCropBottom, gridBagConstraints);

        jSliderCropBottom.setMaximum(1000);
        jSliderCropBottom.setValue(0);
        jSliderCropBottom.setMinimumSize(new Dimension(100, 21));
        jSliderCropBottom.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropBottom, gridBagConstraints);

        jLabelCropCommon.setText(batchDesigner.getString("parameterCropAll"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelCropControls.add(jLabelCropCommon, gridBagConstraints);

        // Starts at 500; assignCropUnits switches it between 500 and 1000 with the unit.
        jSliderCropCommon.setMaximum(500);
        jSliderCropCommon.setValue(0);
        jSliderCropCommon.setMinimumSize(new Dimension(200, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelCropControls.add(jSliderCropCommon, gridBagConstraints);

        jTextFieldCropLeft.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropLeft.setText("0.0");
        jTextFieldCropLeft.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropLeft.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropLeft, gridBagConstraints);

        jTextFieldCropRight.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropRight.setText("0.0");
        jTextFieldCropRight.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropRight.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropRight, gridBagConstraints);

        jTextFieldCropTop.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropTop.setText("0.0");
        jTextFieldCropTop.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropTop.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropTop, gridBagConstraints);

        jTextFieldCropBottom.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropBottom.setText("0.0");
        jTextFieldCropBottom.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropBottom.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropBottom, gridBagConstraints);

        jTextFieldCropCommon.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCropCommon.setText("0.0");
        jTextFieldCropCommon.setMinimumSize(new Dimension(35, 22));
        jTextFieldCropCommon.setPreferredSize(new Dimension(35, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelCropControls.add(jTextFieldCropCommon, gridBagConstraints);

        jLabelCropLeftPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropLeftPerc, gridBagConstraints);

        jLabelCropRightPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropRightPerc, gridBagConstraints);

        jLabelCropTopPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropTopPerc, gridBagConstraints);

        jLabelCropBottomPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropBottomPerc, gridBagConstraints);

        jLabelCropCommonPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelCropControls.add(jLabelCropCommonPerc, gridBagConstraints);

        jPanelCropMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Crop and resize reuse the same bundle keys for their percent and pixel radio labels.
        jRadioButtonCropPercents.setText(batchDesigner.getString("parameterCropMode_Percents"));
        buttonGroupCropUnits.add(jRadioButtonCropPercents);
        jRadioButtonCropPercents.setMargin(new Insets(0, 3, 0, 3));
        jPanelCropMode.add(jRadioButtonCropPercents);

        jRadioButtonCropPixels.setText(batchDesigner.getString("parameterCropMode_Pixels"));
        buttonGroupCropUnits.add(jRadioButtonCropPixels);
        jRadioButtonCropPixels.setMargin(new Insets(0, 3, 0, 3));
        jPanelCropMode.add(jRadioButtonCropPixels);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelCropControls.add(jPanelCropMode, gridBagConstraints);

        jPanelCrop.add(jPanelCropControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelCrop, "crop");

        jPanelResize.setLayout(new BorderLayout());

        jPanelResizeMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jRadioButtonResizePercents.setText(batchDesigner.getString("parameterCropMode_Percents"));
        buttonGroupResizeUnits.add(jRadioButtonResizePercents);
        jRadioButtonResizePercents.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizePercents);

        jRadioButtonResizePixels.setText(batchDesigner.getString("parameterCropMode_Pixels"));
        buttonGroupResizeUnits.add(jRadioButtonResizePixels);
        jRadioButtonResizePixels.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizePixels);

        // The third resize mode has its own label key.
        jRadioButtonResizeFit.setText(batchDesigner.getString("parameterResizeMode_FitToRect"));
        buttonGroupResizeUnits.add(jRadioButtonResizeFit);
        jRadioButtonResizeFit.setMargin(new Insets(0, 3, 0, 3));
        jPanelResizeMode.add(jRadioButtonResizeFit);

        jPanelResize.add(jPanelResizeMode, BorderLayout.NORTH);

        // Holds the cards "resize_percents" and "resize_pixels", chosen by assignResizeControls.
        jPanelResizeControls_Cards.setLayout(new CardLayout());

        jPanelResizeControls_Percents.setLayout(new GridBagLayout());

        jLabelResizeProp.setText(batchDesigner.getString("parameterResizeProp"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeProp, gridBagConstraints);

        // 0 to 200 on the square scale, with 100 meaning 100%.
        jSliderResizeProp.setMaximum(200);
        jSliderResizeProp.setValue(100);
        jSliderResizeProp.setMinimumSize(new Dimension(240, 21));
        jSliderResizeProp.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeProp, gridBagConstraints);

        jTextFieldResizeProp.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeProp.setText("100");
        jTextFieldResizeProp.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeProp.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeProp, gridBagConstraints);

        jLabelResizeWidth.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeWidth.setText(batchDesigner.getString("parameterResizeWidth"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeWidth, gridBagConstraints);

        jSliderResizeWidth.setMaximum(200);
        jSliderResizeWidth.setValue(100);
        jSliderResizeWidth.setMinimumSize(new Dimension(240, 21));
        jSliderResizeWidth.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeWidth, gridBagConstraints);

        jTextFieldResizeWidth.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeWidth.setText("100");
        jTextFieldResizeWidth.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeWidth.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeWidth, gridBagConstraints);

        jLabelResizePropPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        jPanelResizeControls_Percents.add(jLabelResizePropPerc, gridBagConstraints);

        jLabelResizeWidthPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        jPanelResizeControls_Percents.add(jLabelResizeWidthPerc, gridBagConstraints);

        jLabelResizeHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeHeight.setText(batchDesigner.getString("parameterResizeHeight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Percents.add(jLabelResizeHeight, gridBagConstraints);

        jSliderResizeHeight.setMaximum(200);
        jSliderResizeHeight.setValue(100);
        jSliderResizeHeight.setMinimumSize(new Dimension(240, 21));
        jSliderResizeHeight.setPreferredSize(new Dimension(240, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelResizeControls_Percents.add(jSliderResizeHeight, gridBagConstraints);

        jTextFieldResizeHeight.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeHeight.setText("100");
        jTextFieldResizeHeight.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeHeight.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Percents.add(jTextFieldResizeHeight, gridBagConstraints);

        jLabelResizeHeightPerc.setText("%");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        jPanelResizeControls_Percents.add(jLabelResizeHeightPerc, gridBagConstraints);

        jPanelResizeControls_Cards.add(jPanelResizeControls_Percents, "resize_percents");

        jPanelResizeControls_PxContainer.setLayout(new BorderLayout());

        jPanelResizeControls_Pixels.setLayout(new GridBagLayout());

        jLabelResizeWidthPx.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeWidthPx.setText(batchDesigner.getString("parameterResizeWidth"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Pixels.add(jLabelResizeWidthPx, gridBagConstraints);

        jTextFieldResizeWidthPx.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeWidthPx.setText("100");
        jTextFieldResizeWidthPx.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeWidthPx.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Pixels.add(jTextFieldResizeWidthPx, gridBagConstraints);

        jLabelResizeHeightPx.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelResizeHeightPx.setText(batchDesigner.getString("parameterResizeHeight"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelResizeControls_Pixels.add(jLabelResizeHeightPx, gridBagConstraints);

        jTextFieldResizeHeightPx.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldResizeHeightPx.setText("100");
        jTextFieldResizeHeightPx.setMinimumSize(new Dimension(44, 22));
        jTextFieldResizeHeightPx.setPreferredSize(new Dimension(44, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelResizeControls_Pixels.add(jTextFieldResizeHeightPx, gridBagConstraints);

        // The fixed-side boxes are hidden in fit mode, and in pixel mode at least one stays
        // checked.
        jCheckBoxFixedWidth.setText(batchDesigner.getString("parameterResizeFixedWidth"));
        jCheckBoxFixedWidth.setMargin(new Insets(0, 3, 0, 3));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelResizeControls_Pixels.add(jCheckBoxFixedWidth, gridBagConstraints);

        jCheckBoxFixedHeight.setText(batchDesigner.getString("parameterResizeFixedHeight"));
        jCheckBoxFixedHeight.setMargin(new Insets(0, 3, 0, 3));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelResizeControls_Pixels.add(jCheckBoxFixedHeight, gridBagConstraints);

        // Pixel sliders run from 100 to 1000, and their listeners show values snapped to multiples
        // of 5.
        jSliderResizeWidthPx.setMaximum(1000);
        jSliderResizeWidthPx.setMinimum(100);
        jSliderResizeWidthPx.setValue(800);
        jSliderResizeWidthPx.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanelResizeControls_Pixels.add(jSliderResizeWidthPx, gridBagConstraints);

        jSliderResizeHeightPx.setMaximum(1000);
        jSliderResizeHeightPx.setMinimum(100);
        jSliderResizeHeightPx.setValue(800);
        jSliderResizeHeightPx.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanelResizeControls_Pixels.add(jSliderResizeHeightPx, gridBagConstraints);

        // The padder label, sized by assignResizeControls, sits under the check box column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        jPanelResizeControls_Pixels.add(jLabelResizePadder, gridBagConstraints);

        jPanelResizeControls_PxContainer.add(jPanelResizeControls_Pixels, BorderLayout.NORTH);

        jPanelResizeControls_Cards.add(jPanelResizeControls_PxContainer, "resize_pixels");

        jPanelResize.add(jPanelResizeControls_Cards, BorderLayout.CENTER);

        jPanelSetupControls.add(jPanelResize, "resize");

        jPanelSmoothen.setLayout(new BorderLayout());

        jPanelSmoothenControls.setLayout(new GridBagLayout());

        jLabelSmoothenAperture.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSmoothenAperture.setText(batchDesigner.getString("parameterSmoothenAperture"));
        jLabelSmoothenAperture.setPreferredSize(new Dimension(60, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jPanelSmoothenControls.add(jLabelSmoothenAperture, gridBagConstraints);

        // 1 to 25, starting at 5 like the default "circle d=5" pattern.
        jSliderSmoothenAperture.setMaximum(25);
        jSliderSmoothenAperture.setMinimum(1);
        jSliderSmoothenAperture.setValue(5);
        jSliderSmoothenAperture.setPreferredSize(new Dimension(255, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        jPanelSmoothenControls.add(jSliderSmoothenAperture, gridBagConstraints);

        jTextFieldSmoothenAperture.setColumns(4);
        jTextFieldSmoothenAperture.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldSmoothenAperture.setText("5");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        jPanelSmoothenControls.add(jTextFieldSmoothenAperture, gridBagConstraints);

        jPanelSmoothen.add(jPanelSmoothenControls, BorderLayout.NORTH);

        jPanelSetupControls.add(jPanelSmoothen, "smoothen");

        // Card shown for a function name outside funcName.
        jPanelUnknownFunction.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));

        jLabelUnknownFunction.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelUnknownFunction.setText(batchDesigner.getString("setupDescriptorUnknown"));
        jPanelUnknownFunction.add(jLabelUnknownFunction);

        jPanelSetupControls.add(jPanelUnknownFunction, "unknown");

        jPanelSetup.add(jPanelSetupControls, BorderLayout.CENTER);

        jPanelSetupButtons.setLayout(new BorderLayout());

        jPanelSetupButtonsRight.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Reset, Default and Apply sit right-aligned; Customize sits alone on the left.
        jButtonSetupReset.setFont(new Font("Dialog", 1, 12));
        jButtonSetupReset.setForeground(new Color(136, 89, 152));
        jButtonSetupReset.setText(batchDesigner.getString("buttonSetupReset"));
        jButtonSetupReset.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupReset);

        jButtonSetupDefault.setFont(new Font("Dialog", 1, 12));
        jButtonSetupDefault.setForeground(new Color(136, 89, 152));
        jButtonSetupDefault.setText(batchDesigner.getString("buttonSetupDefault"));
        jButtonSetupDefault.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupDefault);

        jButtonSetupApply.setFont(new Font("Dialog", 1, 12));
        jButtonSetupApply.setForeground(new Color(136, 89, 152));
        jButtonSetupApply.setText(batchDesigner.getString("buttonSetupApply"));
        jButtonSetupApply.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtonsRight.add(jButtonSetupApply);

        jPanelSetupButtons.add(jPanelSetupButtonsRight, BorderLayout.EAST);

        // The customize button uses the "buttonSetupAdvanced" bundle text.
        jButtonSetupCustomize.setFont(new Font("Dialog", 1, 12));
        jButtonSetupCustomize.setForeground(new Color(136, 89, 152));
        jButtonSetupCustomize.setText(batchDesigner.getString("buttonSetupAdvanced"));
        jButtonSetupCustomize.setMargin(new Insets(3, 7, 3, 7));
        jPanelSetupButtons.add(jButtonSetupCustomize, BorderLayout.WEST);

        jPanelSetup.add(jPanelSetupButtons, BorderLayout.SOUTH);

        jPanelSetupProcess.add(jPanelSetup, BorderLayout.NORTH);

        jPanelControlsBottom.setLayout(new BorderLayout());

        jPanelProcessControls.setLayout(new BorderLayout());

        jPanelProcessControls.setBorder(new TitledBorder(null, batchDesigner.getString("titleProcessing"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", 1, 12),
                new Color(200, 98, 39)));
        jPanelProcessDescriptors.setLayout(new BorderLayout());

        jLabelProcessDescriptor.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelProcessDescriptor.setText(batchDesigner.getString("processDescriptor"));
        jPanelProcessDescriptors.add(jLabelProcessDescriptor, BorderLayout.NORTH);

        jLabelSeparator3.setPreferredSize(new Dimension(10, 5));
        jPanelProcessDescriptors.add(jLabelSeparator3, BorderLayout.CENTER);

        jPanelProcessControls.add(jPanelProcessDescriptors, BorderLayout.CENTER);

        // One row, so process-all and process-selected share the width equally.
        jPanelProcessButtons.setLayout(new GridLayout(1, 0));

        jButtonProcessAll.setFont(new Font("Dialog", 1, 12));
        jButtonProcessAll.setForeground(new Color(200, 98, 39));
        jButtonProcessAll.setText(batchDesigner.getString("buttonProcessAll"));
        jButtonProcessAll.setMargin(new Insets(3, 8, 3, 8));
        jPanelProcessButtons.add(jButtonProcessAll);

        jButtonProcess.setFont(new Font("Dialog", 1, 12));
        jButtonProcess.setForeground(new Color(200, 98, 39));
        jButtonProcess.setText(batchDesigner.getString("buttonProcessSelected"));
        jButtonProcess.setMargin(new Insets(3, 7, 3, 7));
        jPanelProcessButtons.add(jButtonProcess);

        jPanelProcessControls.add(jPanelProcessButtons, BorderLayout.SOUTH);

        jPanelControlsBottom.add(jPanelProcessControls, BorderLayout.NORTH);

        jPanelSetupProcess.add(jPanelControlsBottom, BorderLayout.CENTER);

        jPanelContent.add(jPanelSetupProcess, BorderLayout.CENTER);

        add(jPanelContent, BorderLayout.CENTER);
    }

    /**
     * Each preset sets the angle slider, whose listener updates the field; a preset equal to the
     * current value fires nothing.
     */
    private void jButtonRot270ActionPerformed(ActionEvent evt)
    {
        jSliderAngle.setValue(-90);
    }

    private void jButtonRot180ActionPerformed(ActionEvent evt)
    {
        jSliderAngle.setValue(180);
    }

    private void jButtonRot90ActionPerformed(ActionEvent evt)
    {
        jSliderAngle.setValue(90);
    }

    // GUI
    private JButton jButtonSetupApply;
    /**
     * Widget fields, all assigned by initComponents from the constructor, which must run before
     * init attaches listeners to them.
     */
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
    private JRadioButton jRadioButtonDraftOriginal;
    private JRadioButton jRadioButtonDraftMedium;
    private JRadioButton jRadioButtonDraftSmall;
    private JPanel jPanelSetupButtons;
    private JTextField jTextFieldFileNamePrefix;
    private JLabel jLabelCropCommonPerc;
    private JPanel jPanelContent;
    private JLabel jLabelSeparator3;
    private JLabel jLabelFileNamePrefix;
    private JPanel jPanelSetupButtonsRight;
    private JPanel jPanelBrightnessContrast;
    private JPanel jPanelSmoothen;
    private JPanel jPanelColorBalance;
    private JLabel jLabelUnknownFunction;
    private JButton jButtonRot180;
    private JLabel jLabelC;
    private JLabel jLabelJPEGQuality;
    private JLabel jLabelCropRightPerc;
    private JPanel jPanelRotationSlider;
    private JPanel jPanelSelectImage;
    private JRadioButton jRadioButtonVMirror;
    private JPanel jPanelMirror;
    private ButtonGroup buttonGroupCropUnits;
    private JLabel jLabelGamma;
    private JLabel jLabelSeparator2;
    private JLabel jLabelFileType;
    private JPanel jPanelBC;
    private JLabel jLabelCropTopPerc;
    private JPanel jPanelSetupDeleteButtons;
    private JPanel jPanelEmpty;
    private JLabel jLabelResizeWidthPx;
    private JPanel jPanelRotation;
    private JPanel jPanelSelectors;
    private JPanel jPanelCropMode;
    private JLabel jLabelCropTop;
    private JPanel jPanelResizeMode;
    private JPanel jPanelRGB;
    private JPanel jPanelSaveImage;
    private JLabel jLabelGWt;
    private JPanel jPanelProcessDescriptors;
    private JLabel jLabelFileNameSuffix;
    private JLabel jLabelResizePadder;
    private JPanel jPanelProcessButtons;
    private JTextField jTextFieldFileNameSuffix;
    private JLabel jLabelB;
    private JPanel jPanelFileNameModifiers;
    private JLabel jLabelHue;
    private JPanel jPanelSetupDescriptors;
    private JPanel jPanelResizeControls_Cards;
    private JLabel jLabelAngle;
    private JLabel jLabelFolderName;
    private JPanel jPanelProcessControls;
    private JLabel jLabelL;
    private JLabel jLabelLoadDescriptor;
    private JPanel jPanelResize;
    private JLabel jLabelCropLeftPerc;
    private JPanel jPanelSetupControls;
    private JPanel jPanelDesigner;
    private JPanel jPanelHueSaturation;
    private JPanel jPanelFunctionButtons;
    private JLabel jLabelResizeWidthPerc;
    private JButton jButtonRot90;
    private JLabel jLabelRWt;
    private JPanel jPanelHLS;
    private JPanel jPanelImageQuality;
    private JPanel jPanelRotationButtons;
    private JPanel jPanelRotationControls;
    private JComboBox jComboBoxFileNameModifier;
    private JPanel jPanelCropControls;
    private JPanel jPanelFileType;
    private JLabel jLabelResizeHeightPx;
    private JPanel jPanelResizeControls_PxContainer;
    private JPanel jPanelSetup;
    private JLabel jLabelResizeWidth;
    private JLabel jLabelCropBottomPerc;
    private JPanel jPanelLoadImage;
    private JLabel jLabelCropCommon;
    private JLabel jLabelBWt;
    private JLabel jLabelSetupDescriptor;
    private JLabel jLabelProcessDescriptor;
    private JLabel jLabelResizePropPerc;
    private ButtonGroup buttonGroupFileType;
    private JPanel jPanelControlsBottom;
    private JLabel jLabelResizeHeight;
    private JPanel jPanelSaveControls;
    private JLabel jLabelFMPlus;
    private ButtonGroup buttonGroupImageQuality;
    private JPanel jPanelGammaControl;
    private JLabel jLabelImageQuality;
    private JPanel jPanelSetupProcess;
    private JPanel jPanelUnknownFunction;
    private JLabel jLabelSelectDescriptor;
    private JPanel jPanelSmoothenControls;
    private JPanel jPanelFNMod1;
    private JRadioButton jRadioButtonHMirror;
    private JPanel jPanelCrop;
    private JLabel jLabelCropLeft;
    private JLabel jLabelSmoothenAperture;
    private JButton jButtonRot270;
    private JPanel jPanelResizeControls_Percents;
    private JLabel jLabelCropBottom;
    private ButtonGroup buttonGroupMirror;
    private JLabel jLabelResizeHeightPerc;
    private JPanel jPanelResizeControls_Pixels;
    private JPanel jPanelMirrorButtons;
    private JPanel jPanelSourceCell;
    private JLabel jLabelS;
    private JLabel jLabelResizeProp;
    private JLabel jLabelCropRight;
    private ButtonGroup buttonGroupResizeUnits;
    private JPanel jPanelGamma;
}
