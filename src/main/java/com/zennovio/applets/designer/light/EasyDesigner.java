/*
 * Builds a Swing panel with tabbed toolbars of image operations; each button inserts a function
 * cell into the context's cell table and starts "exec", and a preview pane shows the focused
 * cell's image. The constructor builds the widgets through initComponents, and init must run after
 * it: init fills the tabs from the descriptor arrays, creates the DesignerTool and registers this
 * panel as process and cell-focus listener. Process start and stop events disable and re-enable
 * the buttons, and the first stop also runs startAction. Focus events update focusedLink, which
 * the buttons and refreshImage all act on. imageHash and processChangeEvents keep the preview from
 * redrawing the same image or re-applying its own slider updates.
 */
package com.zennovio.applets.designer.light;

import tornetro.lib.AImage;
import tornetro.lib.AQuickLoadableImage;

import com.dorlavik.component.CImage;
import com.zennovio.applets.designer.DesignerTool;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.AppletTools;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.ProcessListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;

/**
 * Image designer (AImage version): Light version
 */
public class EasyDesigner extends javax.swing.JPanel implements Applet, ProcessListener, CellFocusListener {

    private AppletContext context;
    /**
     * Passed to DesignerTool.setWrapLength in init.
     */
    private static final int pipeLineWrapLen = 5;

    /**
     * The three icons are loaded once, when the class initializes, from resources next to this
     * class. They are shared by all descriptor arrays, and each descriptor picks one to show on
     * its button.
     */
    private static final Icon colorOperation = AQuickLoadableImage.getImageIconAndPrintException(
        EasyDesigner.class, "color.aqli");

    private static final Icon bwOperation = AQuickLoadableImage.getImageIconAndPrintException(
        EasyDesigner.class, "bw.aqli");

    private static final Icon mixedOperation = AQuickLoadableImage.getImageIconAndPrintException(
        EasyDesigner.class, "bw_color.aqli");


    /**
     * Opening and closing font tags that tooltips wrap around key words. Every tooltip starts with
     * <html>, so Swing renders this markup instead of printing it.
     */
    private static final String _to = "<font color=#B00000>";
    private static final String _tc = "</font>";


    /**
     * Each function string is handed unchanged to DesignerTool.insertFunction when its button is
     * clicked. Some are short names such as "AImageTools.getComponent", others full method
     * signatures with parameter types.
     */
    private FuncDescr[] convertDescriptors = {
        new FuncDescr("color component extraction", "AImageTools.getComponent", colorOperation,
            "<html>Extracts some component of a color image (for example" + "<br>" + _to + "intensity" + _tc + ", "
                + _to + "red" + _tc + " or " + _to + "hue" + _tc + ") as a halftone image"),
        new FuncDescr("projection in color space", "AImageTools.getProjection", colorOperation,
            "<html>Generalization of extracting " + _to + "red" + _tc + ", " + _to + "green" + _tc + " and " + _to
                + "blue" + _tc + " components.<br>Allows to extract, for example, " + _to + "yellow" + _tc + " or " + _to
                + "cyan" + _tc + " &quot;component&quot;, or any other color changing<br>from the start color, which is transformed to black pixels in the result halftone image,<br>to the end color, which is transformed to white pixels in the result halftone image"),
        new FuncDescr("threshold segmentation", "AImageTools.toBinary", colorOperation,
            "<html>Flexible tool for conversion of color or halftone images into binary.<br>Based on selecting ranges of the image components (for example " + _to
                + "intensity" + _tc + ")<br>that correspond to white pixels in the result black&amp;white image"),
        new FuncDescr("auto segmentation", "com.dorlavik.image.Phaser.binaryHistBoundGlobalMin(AImage,double,boolean)",
            colorOperation,
            "<html>Easy-to-use version of the threshold segmentation:<br>all ranges are chosen automatically")};

    /**
     * Shown as the first tab, because init adds it first; tab order follows init, not the order of
     * these fields.
     */
    private FuncDescr[] colorTuningDescriptors = {
        new FuncDescr("brightness & contrast", "com.dorlavik.image.Tools.setBrightnessContrast(AImage,String,float,float)", colorOperation,
            "<html>Standard tool for tuning brightness and contrast"),
        new FuncDescr("hue & saturation", "com.dorlavik.image.Tools.setHueSaturation(AImage,float,float,float)", colorOperation,
            "<html>Allows to tune " + _to + "hue" + _tc + ", " + _to + "lightness" + _tc + " and " + _to + "saturation"
                + _tc),
        new FuncDescr("color balance", "com.dorlavik.image.Tools.setColorBalance(AImage,float,float,float)", colorOperation,
            "<html>Allows to tune " + _to + "red" + _tc + ", " + _to + "green" + _tc + " and " + _to + "blue" + _tc
                + " levels"),
        new FuncDescr("gamma", "com.dorlavik.image.Tools.gammaContrast(AImage,String,int,int,int,int,float)", colorOperation,
            "<html>A tool for contrasting any image components (for example," + "<br>" + _to + "intensity" + _tc
                + " or " + _to + "red" + _tc + ", " + _to + "green" + _tc + " and " + _to + "blue" + _tc
                + " simultaneously)"),
        new FuncDescr("essential contrast", "com.dorlavik.image.Tools.essentialContrast(AImage,String,float,float,float)",
            colorOperation, "<html>More simple version of the Gamma-contrasting operation"),
        new FuncDescr("intensity equalization", "com.dorlavik.image.Tools.equalizeIntensity(AImage)", colorOperation,
            "<html>Simple operation for better revealing of all image details")};

    private FuncDescr[] effectsDescriptors = {
        new FuncDescr("sharpening", "com.dorlavik.filters.Enhance.sharpen(AImage,String)", colorOperation,
            "<html>Makes all details on an image sharper"),
        new FuncDescr("smoothening", "com.dorlavik.image.Morph.mean(AImage,String,AImage,AImage)", mixedOperation,
            "<html>Smoothens all little details on an image. Can be used for removing additive noise"),
        new FuncDescr("wind", "com.dorlavik.filters.Distorts.wind(AImage,float,byte,int,int)", colorOperation,
            "<html>An interesting effect changing objects' shape: try and see"),
        new FuncDescr("blast", "com.dorlavik.filters.Distorts.blast(AImage,float,byte,int,int)", colorOperation,
            "<html>An interesting effect changing objects' shape: try and see"),
        new FuncDescr("emboss", "com.dorlavik.filters.Distorts.emboss(AImage,float,float,float)", colorOperation,
            "<html>An interesting effect changing objects' shape: try and see"),
    };

    private FuncDescr[] colorEffectsDescriptors = {
        new FuncDescr("mad colorific",
            "com.dorlavik.filters.Color.madColorific(AImage,byte,double,byte,double,byte,double)", colorOperation,
            "<html>An interesting effect changing pixels' colors: try and see"),
        new FuncDescr("mad colorific RGB",
            "com.dorlavik.filters.Color.madColorificRGB(AImage,double,double,double,double,double,double)", colorOperation,
            "<html>An interesting effect changing pixels' colors: try and see"),
        new FuncDescr("mad colorific HLS",
            "com.dorlavik.filters.Color.madColorificHLS(AImage,double,double,double,double,double,double)", colorOperation,
            "<html>An interesting effect changing pixels' colors: try and see"),
        new FuncDescr("pured colors", "com.dorlavik.filters.Color.puredColors(AImage,boolean)", colorOperation,
            "<html>An interesting effect changing pixels' colors: try and see"),
        new FuncDescr("rainbow shift", "com.dorlavik.filters.Color.rainbowShift(AImage,int,int,int,int,int,int)", colorOperation,
            "<html>Independent shift of the " + _to + "red" + _tc + ", " + _to + "green" + _tc + " and " + _to + "blue" + _tc
                + " color image components")};

    private FuncDescr[] blurDescriptors = {
        new FuncDescr("random blur", "com.dorlavik.filters.Blur.randomBlur(AImage,float,int,int)", colorOperation,
            "<html>Blurs randomly selected pixels in an image"),
        new FuncDescr("gaussian blur", "com.dorlavik.filters.Blur.gaussianBlur(AImage,float)", colorOperation,
            "<html>Standard tool for blurring an image"),
        new FuncDescr("linear blur", "com.dorlavik.filters.Blur.linearMotionBlur(AImage,float,float,boolean)", colorOperation,
            "<html>Blurring an image in some direction"),
        new FuncDescr("rotation blur", "com.dorlavik.filters.Blur.rotationBlur(AImage,float)", colorOperation,
            "<html>Blurring an image by circumference around the image center"),
        new FuncDescr("radial blur", "com.dorlavik.filters.Blur.radialMotionBlur(AImage,int)", colorOperation,
            "<html>Blurring an image by rays outgoing from the image center")
    };

    private FuncDescr[] transformDescriptors = {
        new FuncDescr("crop", "com.dorlavik.image.Tools.crop(AImage,int,float,float,float,float)", mixedOperation,
            "<html>Cuts image borders (pixels or percents)"),
        new FuncDescr("transpose", "AImageTools.transp", mixedOperation, "<html>Transposition of an image"),
        new FuncDescr("mirror", "com.dorlavik.image.Tools.mirror(AImage,int)", mixedOperation,
            "<html>Mirror reflection of an image (horizontal or vertical)"),
        new FuncDescr("shift", "AImageTools.shift", mixedOperation, "<html>Cyclic shifting of an image along X and Y axes"),
        new FuncDescr("resizing", "com.dorlavik.image.Tools.resize(AImage,int,float,boolean,float,boolean)", mixedOperation,
            "<html>Image contraction/expansion to the specified size." + "<br>"
                + "Possible modes: proportional to fit the rectangle with specified size,<br>proportional to provide the required width or height,<br>unproportional to provide both required width and height"),
        new FuncDescr("rotation", "com.dorlavik.image.Tools.rotate(AImage,double,boolean,String)", mixedOperation,
            "<html>Rotating an image on any angle")
    };

    private FuncDescr[] noiseRemovalDescriptors = {
        new FuncDescr("median filter", "com.dorlavik.image.Morph.medianFilter(AImage,String)", colorOperation,
            "<html>Standard median filter: removes all details less than the given pattern." + "<br>"
                + "Can be used for removing impulse noise"),
        new FuncDescr("opening", "com.dorlavik.image.Morph.open(AImage,String,float,AImage,AImage)", mixedOperation,
            "<html>Removes all bright details less than the given pattern"),
        new FuncDescr("closing", "com.dorlavik.image.Morph.close(AImage,String,float,AImage,AImage)", mixedOperation,
            "<html>Removes all dark details less than the given pattern"),
        new FuncDescr("positive noise sweeping", "com.dorlavik.image.Morph.sweep(AImage,String)", mixedOperation,
            "<html>Removes all bright particles than can completely fit on the given pattern"),
        new FuncDescr("negative noise filling", "com.dorlavik.image.Morph.fill(AImage,String)", mixedOperation,
            "<html>Removes all dark particles (pores in bright objects) than can completely fit on the given pattern"),
        new FuncDescr("pores filling", "com.dorlavik.image.Tools.fillPores(AImage,int,int)", mixedOperation,
            "<html>Removes all closed pores (of any sizes) in bright objects"),
        new FuncDescr("small particles removal", "com.dorlavik.image.Tools.removeSmallParticles(AImage,int,int,int,int)",
            mixedOperation,
            "<html>Removes all isolated bright particles with areas less than the given value"),
        new FuncDescr("small pores filling", "com.dorlavik.image.Tools.fillSmallPores(AImage,int,int,int,int)",
            mixedOperation,
            "<html>Removes all closed pores in bright objects with areas less than the given value")
    };

    /**
     * The skeleton entries use the bw icon, matching their tooltips, which say they are usually
     * applied to binary images.
     */
    private FuncDescr[] structureDescriptors = {
        new FuncDescr("local contrast",
            "com.dorlavik.image.Morph.localContrast(AImage,String,float,float,boolean,AImage,AImage)", colorOperation,
            "<html>Contrasts an image locally within the given aperture." + "<br>"
                + "Allows to detect little variations of brightness in the areas that look solid"),
        new FuncDescr("peaks detection", "com.dorlavik.image.Morph.peak(AImage,String)", mixedOperation,
            "<html>Detects peaks on an image - bright particels less than the given pattern." + "<br>"
                + "Usually produces a very dark image; use the essential contrast operation after this one"),
        new FuncDescr("craters detection", "com.dorlavik.image.Morph.crater(AImage,String)", mixedOperation,
            "<html>Detects craters on an image - dark pores less than the given pattern." + "<br>"
                + "Usually produces a very dark image; use the essential contrast operation after this one"),
        new FuncDescr("ridges detection", "com.dorlavik.image.Morph.ridge(AImage,String)", mixedOperation,
            "<html>Detects ridges on an image - bright elongated objects less wide than the given pattern." + "<br>"
                + "Usually produces a very dark image; use the essential contrast operation after this one"),
        new FuncDescr("valleys detection", "com.dorlavik.image.Morph.valley(AImage,String)", mixedOperation,
            "<html>Detects valleys on an image - dark elongated objects less wide than the given pattern." + "<br>"
                + "Usually produces a very dark image; use the essential contrast operation after this one"),
        new FuncDescr("high gradient", "com.dorlavik.image.Morph.gradientHigh(AImage,String,float,float,float,AImage,AImage)",
            colorOperation, "<html>A special form of bounds detection: try and see"),
        new FuncDescr("low gradient", "com.dorlavik.image.Morph.gradientLow(AImage,String,float,float,float,AImage,AImage)",
            colorOperation, "<html>A special form of bounds detection: try and see"),
        new FuncDescr("internal bounds", "com.dorlavik.image.Morph.boundInt(AImage,String,float,float,float)",
            mixedOperation, "<html>Detects internal bounds of bright objects"),
        new FuncDescr("external bounds", "com.dorlavik.image.Morph.boundExt(AImage,String,float,float,float)", mixedOperation,
            "<html>Detects external bounds of bright objects"),
        new FuncDescr("skeletonizing", "com.dorlavik.image.Morph.conSkeleton(AImage)", bwOperation,
            "<html>Builds thin &quot;skeleton&quot;. Usually applied to binary images"),
        new FuncDescr("topological skeletonizing", "com.dorlavik.image.Morph.topoSkeleton(AImage)", bwOperation,
            "<html>Builds thin closed &quot;skeleton&quot; without the &quot;tails&quot;. Usually applied to binary images")
    };

    private FuncDescr[] arithmeticDescriptors = {
        new FuncDescr("inversion", "AImageTools.inverse", mixedOperation, "<html>Standard inversion operation"),
        new FuncDescr("add constant", "AImageArith.addConst", colorOperation,
            "<html>Increases/decreases the brightness of an image"),
        new FuncDescr("multiply by constant", "AImageArith.mulByConst", colorOperation,
            "<html>Multiplies image pixel intensities by a constant"),
        new FuncDescr("raising to a power", "AImageArith.power", colorOperation,
            "<html>Raises the image pixel intensities to a constant power"),
        new FuncDescr("exponent", "AImageArith.exponent", colorOperation,
            "<html>Exponentiates the image pixel intensities"),
        new FuncDescr("logarithm", "AImageArith.logarithm", colorOperation,
            "<html>Calculates natural logarithm for the image pixel intensities")
    };

    /**
     * The null entry makes init put a separator between the measuring buttons and the two
     * segmentation buttons. Those two repeat the conversion tab's functions, with tooltips
     * explaining that the measurements need a binary image.
     */
    private FuncDescr[] measureDescriptors = {
        new FuncDescr("intensity of color component", "com.dorlavik.image.Measure.intensityDistribution(AImage,String,Float,int)", colorOperation,
            "<html>Calculates distribution histogram for a halftone image or for a component of a color image" + "<br>"
                + "(for example, " + _to + "intensity" + _tc + ", " + _to + "red" + _tc + " or " + _to + "hue" + _tc + " component)"),
        new FuncDescr("global parameters", "com.dorlavik.image.Measure.globalParameters(AImage,int,int)", bwOperation,
            "<html>Measures global parameters (such as the number of particles) and returns an HTML table with the results."
                + "<br>Applicable to binary images only! Use the segmentation operation before this one"),
        new FuncDescr("particles' areas", "com.dorlavik.image.Measure.measureAreas(AImage,int,int,int)", bwOperation,
            "<html>Calculates distribution histogram for particle areas."
                + "<br>Applicable to binary images only! Use the segmentation operation before this one"),
        new FuncDescr("particles' perimeters", "com.dorlavik.image.Measure.measurePerimeters(AImage,int,int,int)", bwOperation,
            "<html>Calculates distribution histogram for particle perimeters."
                + "<br>Applicable to binary images only! Use the segmentation operation before this one"),
        null,
        new FuncDescr("threshold segmentation", "AImageTools.toBinary", colorOperation,
            "<html>Flexible tool for conversion of color or halftone images into binary.<br>Based on selecting ranges of the image components (for example "
            + _to + "intensity" + _tc + ")<br>that correspond to white pixels in the result black&amp;white image<br><br>"
            + "Measuring global parameters, particles' areas and perimeters requires a binary image.<br>Use this operation to transform color or halftone image into binary."),
        new FuncDescr("auto segmentation", "com.dorlavik.image.Phaser.binaryHistBoundGlobalMin(AImage,double,boolean)", colorOperation,
            "<html>Easy-to-use version of the threshold segmentation:<br>all ranges are chosen automatically<br><br>"
            + "Measuring global parameters, particles' areas and perimeters requires a binary image.<br>Use this operation to transform color or halftone image into binary.")
    };

    // tab titles alternating with the function descriptors of each tab
    private ArrayList descriptors = new ArrayList();

    /**
     * True until the first process stop; stopped uses it to post startAction once.
     */
    private boolean firstRun = true;
    /**
     * Set by insertFunction to whether the inserted cell differs from the cell that was focused
     * before the insertion.
     */
    private boolean focusChanged = false;
    /**
     * Cleared while refreshImage moves the slider itself, so the slider listener does not re-apply
     * the rounded slider value as the image scale.
     */
    private boolean processChangeEvents = true;

    /**
     * Passed to DesignerTool as the image source when functions are inserted or deleted.
     */
    private final Link imageSource = new Link("A1");
    /**
     * Passed to DesignerTool.insertFunction as the first function position.
     */
    private final Link firstFuncPos = new Link("A2");

    /**
     * Cell currently focused in the context; null until the first focus event or startAction sets
     * it. The buttons, setControlsEnabled and refreshImage all read it when they run.
     */
    private Link focusedLink = null;

    /**
     * Preview viewer, added to the preview panel by init; refreshImage swaps its image and scale.
     */
    private CImage cImage = new CImage();

    /**
     * Created in init. It decides which cells are function cells and carries out insertion and
     * deletion.
     */
    private DesignerTool designerTool;

    /**
     * Must be called after the constructor, because it fills widgets built by initComponents. Any
     * Throwable while building tabs or wiring the preview is printed and swallowed. The delete,
     * delete-all and advanced handlers after the try block are still attached in that case.
     */
    public void init(AppletContext appletContext) {
        descriptors.add("color tuning");
        descriptors.add(colorTuningDescriptors);
        descriptors.add("color effects");
        descriptors.add(colorEffectsDescriptors);
        descriptors.add("transform");
        descriptors.add(transformDescriptors);
        descriptors.add("effects");
        descriptors.add(effectsDescriptors);
        descriptors.add("blurring");
        descriptors.add(blurDescriptors);
        descriptors.add("noise removal");
        descriptors.add(noiseRemovalDescriptors);
        descriptors.add("structure");
        descriptors.add(structureDescriptors);
        descriptors.add("conversion");
        descriptors.add(convertDescriptors);
        descriptors.add("arithmetics");
        descriptors.add(arithmeticDescriptors);
        descriptors.add("measure");
        descriptors.add(measureDescriptors);

        this.context = appletContext;

        designerTool = new DesignerTool(appletContext);
        designerTool.setWrapLength(pipeLineWrapLen);

        context.setTitle("Designer");
        context.setVisibleTabs("function,library");
        context.addProcessListener(this);
        context.addCellFocusListener(this);

        int i = 0;
        try {
            // descriptors holds pairs, so pair i sits at indices 2i and 2i+1. With the ten pairs
            // added above, i runs from 0 to 9; an unpaired trailing entry would be ignored.
            for (; i < (descriptors.size() / 2); i++) {

                final Object tabTitle = descriptors.get(i * 2);
                final Object tabFuncs = descriptors.get(i * 2 + 1);

                // A pair with the wrong types is skipped silently and yields no tab.
                if ((tabTitle instanceof String) && (tabFuncs instanceof FuncDescr[])) {

                    JPanel tabPanel = new JPanel(new BorderLayout());
                    JToolBar tabToolbar = new JToolBar(SwingConstants.VERTICAL);
                    JToolBar tabToolbar2 = new JToolBar(SwingConstants.VERTICAL);
                    tabToolbar.setFloatable(false);
                    tabToolbar2.setFloatable(false);

                    FuncDescr[] descr = (FuncDescr[]) tabFuncs;
                    boolean separate = false;
                    for (int k = 0; k < descr.length; k++) {

                        // Null entries, and entries lacking a caption or function, become
                        // separators instead of buttons.
                        if ((descr[k] != null) && (descr[k].caption != null) && (descr[k].function != null)) {
                            String title = descr[k].caption;
                            final String function = descr[k].function;
                            JButton jButton = new JButton(title);
                            jButton.setFont(new Font("Dialog", Font.BOLD, 12));
                            jButton.setMargin(new Insets(3, 7, 3, 7));
                            jButton.setHorizontalAlignment(SwingConstants.LEFT);
                            // The maximum size keeps each button in the vertical toolbar at most
                            // 220 by 26 pixels rather than stretching it.
                            jButton.setMaximumSize(new Dimension(220, 26));
                            if (descr[k].icon != null)
                                jButton.setIcon(descr[k].icon);

                            if (descr[k].toolTip != null)
                                jButton.setToolTipText(descr[k].toolTip);

                            // The handler reads focusedLink at click time, so the function is
                            // inserted relative to whichever cell is focused then, not when the
                            // button was built.
                            jButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    insertFunction(focusedLink, function, title);
                                }
                            });
                            tabToolbar.add(jButton);
                        } else {
                            tabToolbar.add(new JSeparator());
                        }
                    }

                    tabPanel.add(tabToolbar, BorderLayout.NORTH);
                    tabPanel.add(tabToolbar2, BorderLayout.CENTER);
                    // Each title is wrapped in an HTML paragraph with 2-pixel top and bottom
                    // margins, which pads the left-placed tabs.
                    jTabbedPane.addTab(
                        "<html><p style=\"margin-top:2; margin-bottom:2\">" + ((String) tabTitle) + "</p></html>",
                        tabPanel);
                }
            }

            // The viewer goes in the preview panel's centre, below the row holding the activate
            // checkbox and scale slider.
            jPanelPreview.add(cImage, BorderLayout.CENTER);
            // The slider stays disabled until refreshImage shows an image.
            jSliderImageScale.setEnabled(false);
            // Toggling activate refreshes the preview. When it is unchecked, refreshImage treats
            // the cell value as null and clears the view.
            jCheckBoxActivate.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    refreshImage(focusedLink);
                }
            });
            jSliderImageScale.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                    // Skips changes made by refreshImage itself while it syncs the slider to a
                    // computed scale.
                    if (!processChangeEvents)
                        return;
                    // Slider values map to scale by hundredths, e.g. value 40 gives scale 0.4. The
                    // minimum of 1 set in initComponents keeps the scale above zero.
                    cImage.setImageScale(0.01 * jSliderImageScale.getValue());
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Deletion acts only on a function cell, the same rule that setControlsEnabled
                // uses to enable this button.
                if (designerTool.isFuncCell(focusedLink)) {
                    deleteFunction(focusedLink);
                    // When deleteFunction started an exec, the resulting started and stopped
                    // events manage the buttons; otherwise they are re-enabled here.
                    if (!recalculatedOnDelete)
                        setControlsEnabled(true);
                }
            }
        });

        jButtonDeleteAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // deleteAllFunctions starts no exec, so the buttons are re-enabled directly.
                // Delete all then disables itself, because getFirstFuncLink no longer finds a
                // function.
                deleteAllFunctions();
                setControlsEnabled(true);
            }
        });

        jButtonCustomize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends "query ", the link's string form and ", exec" as one command for the
                // focused function cell.
                if (designerTool.isFuncCell(focusedLink))
                    context.startAction("query " + focusedLink.toString() + ", exec");
            }
        });
    }

    /**
     * Does nothing; the listeners added in init stay registered.
     */
    public void done(AppletContext appletContext) {
    }

    /**
     * Posted once, after the first process stop. It records the focused cell and reads the start
     * command from the "preload" configuration element. It then preloads the context and, if that
     * command is "execute", starts an exec.
     */
    private Runnable startAction = new Runnable() {
        public void run() {
            focusedLink = context.getFocused();
            String startCommand = null;
            Element element = context.getConfElement("preload", false);
            // A missing preload element gives a null list, leaving startCommand null, so no exec
            // is started.
            NodeList list = element != null ? element.getElementsByTagName("action") : null;
            if (list != null && list.getLength() > 0) {
                // Only the first action element is read, and only its command attribute.
                startCommand = ((Element) list.item(0)).getAttribute("command");
            }

            // Preload runs whatever the command is. Exec follows only when the command equals
            // "execute", ignoring case; a null command simply fails the comparison.
            AppletTools.preload(context);
            if ("execute".equalsIgnoreCase(startCommand)) {
                context.startAction("exec");
            }
        }
    };

    /**
     * Disables all three buttons while a process runs, so they cannot change cells mid-run.
     */
    public void started(ProcessEvent event) {
        setControlsEnabled(false);
    }

    public void stopped(ProcessEvent event) {
        // startAction is posted only on the first stop. firstRun is cleared right after, so later
        // stops do not repeat the preload.
        if (firstRun) {
            swingExecute(startAction);
            firstRun = false;
        }
        // Re-enabled buttons still follow the function-cell rules in setControlsEnabled.
        setControlsEnabled(true);
        // The preview follows the finished process only while activate is checked.
        if (jCheckBoxActivate.isSelected())
            refreshImage(focusedLink);
    }

    public void focused(CellFocusEvent event) {
        // A repeated focus on the same cell is ignored, so the preview is not reloaded and the
        // buttons are not touched.
        if (focusedLink != null && focusedLink.equals(event.getLink())) {
            return;
        }
        focusedLink = event.getLink();
        setControlsEnabled(true);
        if (jCheckBoxActivate.isSelected())
            refreshImage(focusedLink);
    }

    /**
     * Runs the action at once on the event dispatch thread; from any other thread it queues the
     * action there and returns without waiting.
     */
    private void swingExecute(Runnable action) {
        if (java.awt.EventQueue.isDispatchThread()) {
            action.run();
        } else {
            java.awt.EventQueue.invokeLater(action);
        }
    }

    /**
     * Goes through swingExecute, so the buttons are changed on the event dispatch thread whichever
     * thread calls this.
     */
    private void setControlsEnabled(final boolean enable) {
        swingExecute(new Runnable() {
            public void run() {
                // focusedLink is read when the runnable executes, which may be later than the call
                // if it was queued.
                boolean enableOnFunc = enable && designerTool.isFuncCell(focusedLink);
                jButtonDelete.setEnabled(enableOnFunc);
                jButtonCustomize.setEnabled(enableOnFunc);
                // Delete all needs only some function cell to exist, not a focused one.
                jButtonDeleteAll.setEnabled(enable && designerTool.getFirstFuncLink() != null);
            }
        });
    }

    /**
     * Resource locator of the image last shown. refreshImage compares against it to skip redrawing
     * the same image, which also keeps the user's slider zoom.
     */
    private String imageHash = null;

    /**
     * Shows the cell's value in the viewer if it is, or decodes to, an AImage, and returns true;
     * otherwise it clears the viewer and returns false. The value is fetched only while activate
     * is checked; a null value clears the view.
     */
    private boolean refreshImage(Link link) {
        Object value = jCheckBoxActivate.isSelected() ? context.getValueAt(link) : null;
        if (value instanceof String) {
            // String values may be XML type casts. Only a cast whose class name is "AImage" is
            // turned into an object; other strings fall through to the clearing branch.
            TypeCast cast = TypeCast.createFromXml((String) value);
            if (cast != null && "AImage".equals(cast.getClassName())) {
                try {
                    // Conversion uses the context's system environment. A failure is printed and
                    // treated as no image.
                    value = cast.getObject(context.getASysEnv());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    value = null;
                }
            }
        }
        if (value instanceof AImage) {
            AImage image = (AImage) value;
            String hash = image.getResourceLocator();
            // The same locator as last time means the same image, so the viewer and slider are
            // left as they are.
            if (imageHash != null && imageHash.equals(hash))
                return true;
            imageHash = hash;  // new image!

            Dimension dim = cImage.jScrollPane.getViewport().getExtentSize();
            // Fits the image in the viewport without enlarging it. A 300x200 viewport with a
            // 600x800 image gives min(0.5, 0.25) = 0.25. A 100x100 image gives min(3, 2) = 2,
            // capped to 1.0.
            double viewScale = Math.min(Math.min((double) dim.width / image.getWidth(),
                (double) dim.height / image.getHeight()), 1.0);
            // Keeps the viewer's current rendering mode and changes only the image and scale.
            cImage.setImage((AImage) value, viewScale, cImage.getImageRendering());
            jSliderImageScale.setEnabled(true);
            // The slider is set with events suppressed, because the rounded value, e.g. 25 for
            // 0.25, would otherwise be written back as the scale.
            processChangeEvents = false;
            jSliderImageScale.setValue((int) Math.round(100.0 * viewScale));
            processChangeEvents = true;
            return true;
        } else {
            // Forgetting the hash makes the next image redraw even if its locator matches the one
            // shown before.
            imageHash = null; // image closed
            jSliderImageScale.setEnabled(false);
            // Clears the image, keeping the viewer's current scale and rendering. The zero
            // preferred size leaves the empty view taking no space.
            cImage.setImage(null, cImage.viewScale, cImage.getImageRendering());
            cImage.jLayeredPane.setPreferredSize(new Dimension(0, 0));
            cImage.repaint();
            return false;
        }
    }


    /**
     * Result of the last DesignerTool.deleteFunction; the delete button's handler reads it to
     * decide whether to re-enable the buttons itself.
     */
    private boolean recalculatedOnDelete = false;

    /**
     * Inserts the function through DesignerTool, focuses the cell it returns, then starts exec.
     * started and stopped then manage the buttons and preview.
     */
    private void insertFunction(Link link, String function, String title) {
        focusChanged = false;
        designerTool.expandTable();
        link = designerTool.insertFunction(link, firstFuncPos, imageSource, function, title, null);
        // Compared before setFocused, since afterwards the focused cell would always equal the new
        // link.
        focusChanged = !context.getFocused().equals(link);
        context.setFocused(link);
        context.startAction("exec");
    }

    private void deleteFunction(Link link) {
        // DesignerTool reports whether the deletion needs a recalculation. If it does, exec is
        // started; otherwise only the preview is refreshed.
        recalculatedOnDelete = designerTool.deleteFunction(link, imageSource);
        if (recalculatedOnDelete) {
            context.startAction("exec");
        } else if (jCheckBoxActivate.isSelected())
            refreshImage(link);
    }

    /**
     * Clears every function cell in the table directly through the context, without DesignerTool's
     * delete and without starting exec.
     */
    private void deleteAllFunctions() {
        int colCount = context.getColCount();
        int rowCount = context.getRowCount();
        // Walks all cells from the last row and column back to the first.
        for (int row = rowCount - 1; row >= 0; row--) {
            for (int col = colCount - 1; col >= 0; col--) {
                Link link = new Link(row, col);
                if (designerTool.isFuncCell(link)) {
                    // Name, title and value are all cleared, so the cell no longer counts as
                    // holding a function.
                    context.putFuncNameAt(link, null);
                    context.putTitleAt(link, null);
                    context.putValueAt(link, null);
                }
            }
        }
        // Refreshes for focusedLink, whose value may just have been cleared, which then empties
        // the preview.
        if (jCheckBoxActivate.isSelected())
            refreshImage(focusedLink);
    }

    /**
     * Builds only the widgets; init must be called afterwards to fill tabs and attach listeners.
     */
    public EasyDesigner() {
        initComponents();
    }

    /**
     * All created and laid out in initComponents; init then adds tabs, the viewer and listeners to
     * them.
     */
    private JButton jButtonCustomize;
    private JButton jButtonDeleteAll;
    private JPanel jPanelPreview;
    private JLabel jLabelTopPadder;
    private JTabbedPane jTabbedPane;
    private JSlider jSliderImageScale;
    private JPanel jPanelViewer;
    private JPanel jPanelControls;
    private JPanel jPanelControlButtons;
    private JPanel jPanelTabs;
    private JCheckBox jCheckBoxActivate;
    private JPanel jPanelPreviewControls;
    private JButton jButtonDelete;

    /**
     * The tabs go north and the controls centre. Within the controls, the row of three buttons is
     * north and the preview panel centre; the preview panel holds the checkbox and slider row
     * above the viewer area.
     */
    private void initComponents() {
        jPanelTabs = new JPanel();
        jTabbedPane = new JTabbedPane();
        jLabelTopPadder = new JLabel();
        jPanelControls = new JPanel();
        jPanelControlButtons = new JPanel();
        jButtonDelete = new JButton();
        jButtonDeleteAll = new JButton();
        jButtonCustomize = new JButton();
        jPanelPreview = new JPanel();
        jPanelPreviewControls = new JPanel();
        jCheckBoxActivate = new JCheckBox();
        jSliderImageScale = new JSlider();
        jPanelViewer = new JPanel();

        setLayout(new BorderLayout());

        setMinimumSize(new Dimension(315, 350));
        setPreferredSize(new Dimension(315, 350));
        jPanelTabs.setLayout(new BorderLayout());

        jTabbedPane.setForeground(new Color(29, 86, 143));
        // Tabs are placed on the left, so each tab's vertical toolbar of buttons sits beside the
        // tab titles.
        jTabbedPane.setTabPlacement(SwingConstants.LEFT);
        jTabbedPane.setFocusable(false);
        jTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
        jPanelTabs.add(jTabbedPane, BorderLayout.CENTER);

        jLabelTopPadder.setPreferredSize(new Dimension(0, 10));
        jPanelTabs.add(jLabelTopPadder, BorderLayout.NORTH);

        add(jPanelTabs, BorderLayout.NORTH);

        jPanelControls.setLayout(new BorderLayout());

        jPanelControlButtons.setLayout(new GridLayout(1, 0));

        jButtonDelete.setFont(new Font("Dialog", Font.BOLD, 12));
        jButtonDelete.setText("delete");
        jButtonDelete.setMargin(new Insets(3, 7, 3, 7));
        jPanelControlButtons.add(jButtonDelete);

        jButtonDeleteAll.setFont(new Font("Dialog", Font.BOLD, 12));
        jButtonDeleteAll.setText("delete all");
        jButtonDeleteAll.setMargin(new Insets(3, 7, 3, 7));
        jPanelControlButtons.add(jButtonDeleteAll);

        jButtonCustomize.setFont(new Font("Dialog", Font.BOLD, 12));
        jButtonCustomize.setText("advanced\u2026");
        jButtonCustomize.setMargin(new Insets(3, 7, 3, 7));
        jPanelControlButtons.add(jButtonCustomize);

        jPanelControls.add(jPanelControlButtons, BorderLayout.NORTH);

        jPanelPreview.setLayout(new BorderLayout());
        jPanelPreview.setBorder(new TitledBorder(null, "VIEW IMAGE", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(29, 86, 143)));
        jPanelPreviewControls.setLayout(new BorderLayout());

        jCheckBoxActivate.setFont(new Font("Dialog", Font.BOLD, 12));
        jCheckBoxActivate.setForeground(new Color(29, 86, 143));
        jCheckBoxActivate.setText("activate");
        jCheckBoxActivate.setMargin(new Insets(0, 0, 0, 0));
        jPanelPreviewControls.add(jCheckBoxActivate, BorderLayout.WEST);

        // A minimum of 1 keeps the slider-driven scale at 0.01 or more.
        jSliderImageScale.setMinimum(1);
        jPanelPreviewControls.add(jSliderImageScale, BorderLayout.CENTER);

        jPanelPreview.add(jPanelPreviewControls, BorderLayout.NORTH);

        jPanelViewer.setLayout(new BorderLayout());
        jPanelPreview.add(jPanelViewer, BorderLayout.CENTER);

        jPanelControls.add(jPanelPreview, BorderLayout.CENTER);

        add(jPanelControls, BorderLayout.CENTER);
    }

    /**
     * Describes one button: its caption, the function string passed to DesignerTool, an optional
     * HTML tooltip and an optional icon. An entry with a null caption or function is drawn as a
     * separator instead of a button.
     */
    private class FuncDescr {
        String caption;
        String function;
        String toolTip;
        Icon icon;

        /**
         * Leaves all fields null; such an entry is drawn as a separator.
         */
        public FuncDescr() {

        }

        public FuncDescr(String caption, String function, Icon icon) {
            this.caption = caption;
            this.function = function;
            this.icon = icon;
        }

        /**
         * Adds the tooltip on top of the three-argument constructor; a null tooltip leaves the
         * button without one.
         */
        public FuncDescr(String caption, String function, Icon icon, String toolTip) {
            this(caption, function, icon);
            this.toolTip = toolTip;
        }
    }
}
