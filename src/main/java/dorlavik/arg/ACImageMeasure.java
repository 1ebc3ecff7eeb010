/*
 * Swing argument editor that shows a contour drawn on an image and lets the user bind up to
 * thirteen float-array measurement arguments, each paired with an optional boolean argument, to
 * editor fields. Arguments live in parallel arrays of 27 slots: slot 0 is the string argument
 * handed to ACImageLine, slots 1 to 13 hold the float arguments and slots 14 to 26 the matching
 * booleans. The nested Selector scans a procedure's arguments by category to fill those slots and
 * then builds the component, whose bindArgComponent loads values from the ArgOwner and removes
 * rows for absent arguments. When the contour changes, a background thread paints it onto a
 * scratch image, measures the enabled quantities and posts the first value of each to read-only
 * fields that are shown only in expanded mode.
 */
package dorlavik.arg;

import tornetro.ASysEnv;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

import com.dorlavik.component.CImageContour;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dorlavik.cell.Link;

public class ACImageMeasure extends ACImageLine implements ArgComponent, CImageContour.ValueListener { 
    /**
     * Slot 0 of the name, caption, description and default arrays holds the string argument, which
     * is passed on to ACImageLine rather than edited here.
     */
    private static final int SPARAM_XML = 0;
     
    /**
     * Slots of the float-array measurement arguments; each value minus FPARAM_FIRST is also the
     * row index into the per-row arrays and into the params array built in contourChanged.
     */
    private static final int FPARAM_LENGTH = 1;
    private static final int FPARAM_AREA = 2;
    private static final int FPARAM_PERIMETER = 3;
    private static final int FPARAM_PRJ_MAX = 4;
    private static final int FPARAM_PRJ_MIN = 5;
    private static final int FPARAM_PRJ_ORT = 6;
    private static final int FPARAM_PRJ_AVR = 7;
    private static final int FPARAM_INTD_MAX = 8;
    private static final int FPARAM_INTD_MIN = 9;
    private static final int FPARAM_INTD_AVR = 10;
    private static final int FPARAM_EXTD_MAX = 11;
    private static final int FPARAM_EXTD_MIN = 12;
    private static final int FPARAM_EXTD_AVR = 13;
    
    private static final int FPARAM_FIRST = FPARAM_LENGTH;
    private static final int FPARAM_LAST = FPARAM_EXTD_AVR;
    private static final int FPARAM_COUNT = FPARAM_LAST - FPARAM_FIRST + 1;
    
    /**
     * One string slot plus 13 float and 13 boolean slots gives 27.
     */
    private static final int PARAM_COUNT = SPARAM_XML + 1 + FPARAM_COUNT * 2;
    
    /**
     * Equals 14, so the boolean paired with float slot k sits at k - FPARAM_FIRST + BPARAM_FIRST,
     * which is k + 13; for example area, slot 2, pairs with slot 15.
     */
    private static final int BPARAM_FIRST = SPARAM_XML + 1 + FPARAM_COUNT;

    /**
     * Indexed by FPARAM constant, with entry 0 unused; Selector builds categories from it such as
     * "contour-area-data" and "contour-area-accumulate".
     */
    private static final String FPARAM_PREFIX[] = new String[] {
        "",
        "length",
        "area",
        "perimeter",
        "prj-max",
        "prj-min",
        "prj-ort",
        "prj-avr",
        "int.diam-max",
        "int.diam-min",
        "int.diam-avr",
        "ext.diam-max",
        "ext.diam-min",
        "ext.diam-avr"
    };
     
    /**
     * Parallel arrays of PARAM_COUNT entries in the slot layout above; a null name means the
     * procedure has no argument for that slot.
     */
    private String name[] = null;
    private String caption[] = null;
    private String description[] = null;
    private String defaultValue[] = null;
    private String imageName = null;
    /**
     * Name of the owner argument read for the connectivity passed to the measurements; when it is
     * null, 8 is used.
     */
    private String connName = null;
    
    // Set by jbInit, which ACImageLine's constructor runs before this class's field initializers:
    // these and measParam have none, lest it reset them to null.
    private JPanel paramPanel[];
    private JPanel linkerPanel[];
    private JPanel editorPanel[];
    private JTextField fparamEditor[];
    private JTextField fparamValue[];
    private JCheckBox bparamEditor[];
    
    /**
     * env and workImage are assigned only by the measuring thread; workImage is created on its
     * first pass and reused afterwards.
     */
    private ASysEnv env = null;
    private AImage workImage = null;
    /**
     * One flag per row, cleared in bindArgComponent for rows without a float argument so they are
     * neither shown, expanded nor measured.
     */
    private boolean measParam[];
    
    /**
     * Guarded by this object's monitor, shared with repeatOrFinish, so at most one measuring
     * thread runs at a time.
     */
    private boolean threadRuns = false;
    /**
     * Set by the event thread when a contour change arrives while a measurement is running, asking
     * the worker for another pass.
     */
    private volatile boolean needRepeat = false;
    /**
     * Units per pixel applied to the contour length; stays 1 when the image scale has no unit.
     */
    private double imScale = 1.0;
     
    public ACImageMeasure() {}
    
    /**
     * Keeps the whole arrays because the float and boolean slots are looked up by name later; the
     * caller must supply arrays of PARAM_COUNT entries.
     */
    protected void initValue(
        String name[], String caption[], String description[], String defaultValue[],
        String imageName, String connName
    ) {
        super.initValue(name[SPARAM_XML], caption[SPARAM_XML], description[SPARAM_XML], defaultValue[SPARAM_XML], imageName, 2);
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.defaultValue = defaultValue;
        this.imageName = imageName;
        this.connName = connName;
    }
    
    public ACImageMeasure(
        String name[], String caption[], String description[],
        String defaultValue[], String imageName, String connName
    ) {
        // Runs the no-argument constructor, and through ACImageLine's constructor jbInit, so the
        // editor arrays exist before the names are stored.
        this();
        initValue(name, caption, description, defaultValue, imageName, connName);
    }
    
    public String getArgComponentName() {return name == null ? null : name[SPARAM_XML];}
    public String getArgComponentCaption() {return name == null ? null : caption[SPARAM_XML];}

    /**
     * Float slots yield a Link built from the field text with one leading '=' removed, so "=x" and
     * "x" give the same Link, and empty text yields null; boolean slots yield the check box state;
     * names matching no slot give null.
     */
    public Object getArgComponentValue(String name) {
        if (name.equals(this.name[SPARAM_XML])) {
            return super.getArgComponentValue(name);
        }
        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            if (name.equals(this.name[i])) {
                String s = fparamEditor[i - FPARAM_FIRST].getText();
                if (s == null || s.length() == 0) return null;
                if (s.charAt(0) == '=') return new Link(s.substring(1));
                return new Link(s);
            } else
            if (name.equals(this.name[i+BPARAM_FIRST-FPARAM_FIRST])) {
                return new Boolean(bparamEditor[i - FPARAM_FIRST].isSelected());
            }
        }
        return null;
    }    
    
    /**
     * A null name goes to ACImageLine. Link values are shown with a leading '=' that
     * getArgComponentValue strips again; a non-Boolean value for a boolean slot falls back to that
     * slot's default string, which Boolean.valueOf reads as true only for "true" in any case.
     */
    public void setArgComponentValue(String name, Object value) {
        if (name == null || name.equals(this.name[SPARAM_XML])) {
            super.setArgComponentValue(name, value);
            return;
        }
        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            if (name.equals(this.name[i])) {
                if (value instanceof Link) {
                    fparamEditor[i - FPARAM_FIRST].setText("=" + value.toString());
                } else fparamEditor[i - FPARAM_FIRST].setText(value != null ? value.toString() : "");
            } else
            if (name.equals(this.name[i+BPARAM_FIRST-FPARAM_FIRST])) {
                if (value instanceof Boolean) {
                    bparamEditor[i - FPARAM_FIRST].setSelected(((Boolean)value).booleanValue());
                } else 
                    bparamEditor[i - FPARAM_FIRST].setSelected(Boolean.valueOf(defaultValue[i+BPARAM_FIRST-FPARAM_FIRST]).booleanValue());
            }
        }
    }   
    
    /**
     * fireChange is off while values are loaded so the document and check box listeners report
     * nothing, and is turned on again only after ACImageLine has bound the string slot.
     */
    public void bindArgComponent(ArgOwner argOwner) {
        if (argOwner == null) return;
        owner = argOwner;
        fireChange = false;
        int paramWidth = -1;

        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            int index = i - FPARAM_FIRST;
            int bIndex = index + BPARAM_FIRST;
            // Rows whose float argument is absent are taken out of the box and stay off for
            // measurement and expansion.
            measParam[index] = name[i] != null; 
            if (!measParam[index]) {
                boxComponents.remove(paramPanel[index]);
                continue;
            }
            setArgComponentValue(name[i], owner.getArgValue(name[i]));
            owner.fireArgBinded(new ArgEvent(this, name[i], getArgComponentValue(name[i])));

            // The check box carries the float argument's label, so the row's caption and its
            // accumulate flag share one control.
            bparamEditor[index].setText(ArgTools.formatArgName(name[i], caption[i]));
            if (name[bIndex] != null) {
                setArgComponentValue(name[bIndex], owner.getArgValue(name[bIndex]));
                owner.fireArgBinded(new ArgEvent(this, name[bIndex], getArgComponentValue(name[bIndex])));
            } else {
                // With no boolean argument the box shows checked, and its action listener keeps it
                // so.
                bparamEditor[index].setSelected(true);
            }
            
            // Widest label among the present rows, applied to every box so the editors line up;
            // when no row is present it stays -1 and sizes are left alone.
            paramWidth = Math.max(paramWidth, bparamEditor[index].getPreferredSize().width);
            
            linkerPanel[index].add(owner.newArgLinker(name[i], this), null);
        }

        if (paramWidth > 0) {
            for (int i = 0; i < bparamEditor.length; i++) {
                 bparamEditor[i].setPreferredSize(new Dimension(paramWidth, bparamEditor[i].getPreferredSize().height));
            }
        }
        
        super.bindArgComponent(argOwner);
        fireChange = true;
    }

    /**
     * Writes the string slot via ACImageLine, then each present float slot and its boolean when
     * that exists, in row order.
     */
    public void apply() {
        super.apply(); 
        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            if (name[i] == null) continue;
            owner.setArgValue(name[i], getArgComponentValue(name[i]));
            String bname = name[i + BPARAM_FIRST - FPARAM_FIRST];
            if (bname != null) owner.setArgValue(bname, getArgComponentValue(bname));
        }
    }    

    //Component initialization
    protected void jbInit() {
        // Builds one row per float slot up front; bindArgComponent later removes the unused ones.
        super.jbInit();
        paramPanel  = new JPanel[FPARAM_COUNT];
        linkerPanel = new JPanel[FPARAM_COUNT];
        editorPanel = new JPanel[FPARAM_COUNT];
        fparamEditor = new JTextField[FPARAM_COUNT];
        fparamValue = new JTextField[FPARAM_COUNT];
        bparamEditor = new JCheckBox[FPARAM_COUNT];
        measParam = new boolean[FPARAM_COUNT];
        // All rows count as present until bindArgComponent knows which names exist.
        Arrays.fill(measParam, true);
        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            final int index = i - FPARAM_FIRST;

            paramPanel[index]  = new JPanel();
            paramPanel[index].setLayout(new BorderLayout());
    
            JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));		  
            
            JLabel iconLabel = new JLabel();
            // Loads the icon as a resource relative to ACNumber, whose Class object is looked up
            // once and cached in acNumberClass.
            iconLabel.setIcon(new ImageIcon(
                (acNumberClass == null? (acNumberClass = classForName("dorlavik.arg.ACNumber")) : acNumberClass).getResource("ACArrayFloat.png")));
            iconLabel.setPreferredSize(new Dimension(iconLabel.getPreferredSize().width + 5, iconLabel.getPreferredSize().height));
            leftPanel.add(iconLabel, null);
            
            // This text, like the editor and value texts below, is a placeholder replaced when
            // values are bound or measured.
            bparamEditor[index] = new JCheckBox("param#" + (i));
            bparamEditor[index].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Without a boolean argument the box cannot be cleared: a click is undone with
                    // fireChange briefly off, and nothing is reported.
                    if (name[index+BPARAM_FIRST] == null) {
                        boolean sf = fireChange;
                        fireChange = false;
                        bparamEditor[index].setSelected(true);
                        fireChange = sf;
                    } else
                    if (owner != null && fireChange) {
                        owner.fireArgChanged(new ArgEvent(ACImageMeasure.this, name[index+BPARAM_FIRST],
                            getArgComponentValue(name[index+BPARAM_FIRST])));
                    }
                }
            });
            leftPanel.add(bparamEditor[index], null);
    
            linkerPanel[index] = new JPanel();		  
            linkerPanel[index].setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));		  
            leftPanel.add(linkerPanel[index], null);
            
            paramPanel[index].add(leftPanel, BorderLayout.WEST);
            
            
            editorPanel[index] = new JPanel();
            editorPanel[index].setLayout(new GridLayout());
    
            fparamEditor[index] = new JTextField();
            fparamEditor[index].setText("editor#" + (i));
            // Every insert or removal reports the row's float slot with its new Link value, but
            // only once the component is bound and not loading.
            fparamEditor[index].getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
                public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
                public void changedUpdate(DocumentEvent e) {
                    if (owner != null && fireChange) {
                        owner.fireArgChanged(new ArgEvent(ACImageMeasure.this, name[index+FPARAM_FIRST],
                            getArgComponentValue(name[index+FPARAM_FIRST])));
                    }
                }
            });
            editorPanel[index].add(fparamEditor[index], null);
            
            // Read-only output field filled by contourChanged; it is attached to the row only
            // while the component is expanded.
            fparamValue[index] = new JTextField();
            fparamValue[index].setEditable(false);
            fparamValue[index].setText("value#" + (i));
            paramPanel[index].add(editorPanel[index], BorderLayout.CENTER);
            boxComponents.add(paramPanel[index], null);
        }
    }    

    /**
     * In expanded mode each present row gains its value field beside the editor, and its linker,
     * if that is a button, is disabled; collapsing reverses both.
     */
    protected void onExpand(boolean expanded) {
        super.onExpand(expanded);
        for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
            if (!measParam[i - FPARAM_FIRST]) continue;
            int index = i - FPARAM_FIRST;
            if (expanded) {
                editorPanel[index].add(fparamValue[index], null);
            } else {
                editorPanel[index].remove(fparamValue[index]);
            }
            if (linkerPanel[index].getComponentCount() > 0) {
                Component c = linkerPanel[index].getComponent(0);
                if (c instanceof AbstractButton) {
                    ((AbstractButton)c).setEnabled(!expanded);
                }
            }
        }
    }
    
    /**
     * Formats only the first element; values above 1000 or below 0.1, zero and negatives included,
     * use ATools.toS with its flag set, so 0.05 takes that branch and 12.5 does not. Null or empty
     * arrays give an empty string, which is what rows that are off show.
     */
    private String ftoS(float[] values) {
        if (values == null || values.length == 0) return "";
        if (values[0] > 1000 || values[0] < 0.1) {
            return ATools.toS(values[0], 3, true);
        } else {
            return ATools.toS(values[0], 3, false);
        }
    }

    /**
     * An empty contour clears the values at once, even when unbound; otherwise measuring needs an
     * owner for the environment and connectivity.
     */
    public void contourChanged(CImageContour.Contour c) {
        super.contourChanged(c); 
        if (c.isEmpty()) {
            for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
                fparamValue[i - FPARAM_FIRST].setText("");
            }
            return;
        }
        
        if (owner == null) return;
        
        // This check-and-set pairs with repeatOrFinish under the same monitor, so a change either
        // joins the running thread's loop or starts a new thread, and none is lost.
        synchronized (this) {
            if (threadRuns) {
                needRepeat = true;
                return;
            }
            threadRuns = true;
        }
        
        new Thread() {
            public void run() {
                // Low priority keeps the measuring thread from competing with the event thread.
                setPriority(MIN_PRIORITY);
                env = owner.getEnv(null);
                do {
                    // Cleared before the contour is read, so a change arriving during this pass
                    // causes one more pass rather than being swallowed.
                    needRepeat = false;
                    CImageContour cImageContour = (CImageContour)cImage;
                    // The scratch image takes the contour image's size and scale on the first
                    // pass; later passes only zero it before painting again.
                    if (workImage == null) {
                        workImage = AImageTools.createImage(env,
                            cImageContour.image.getWidth(), cImageContour.image.getHeight(), "s1", "y:0");
                        AImage.Scale scale = cImageContour.image.getScale();
                        workImage.setScale(scale);
                        // Example: a scale of 0.2 with a nonzero unit turns a contour length of
                        // 100 pixels into 20.
                        imScale = (scale.scaleUnit != 0 ? scale.scale : 1);
                    } else {
                        workImage.fill(0, (byte)0);
                    }
                    CImageContour.Contour c = cImageContour.getContour();
                    c.paintOnImage(workImage);        
            
                    Object objConn = connName == null ? null : owner.getArgValue(connName);
                    // A missing or non-Integer connectivity argument defaults to 8.
                    int connectivity = objConn instanceof Integer ? ((Integer)objConn).intValue() : 8;
                    
                    // Array order equals slot order, so params[i - FPARAM_FIRST] feeds row i; rows
                    // that are off stay null and show empty text.
                    final float[][] params = new float[][] {
                        measParam[FPARAM_LENGTH-FPARAM_FIRST] ? new float[1] : null,
                        measParam[FPARAM_AREA-FPARAM_FIRST] ? workImage.measureAreas(env, connectivity, 0) : null,
                        measParam[FPARAM_PERIMETER-FPARAM_FIRST] ? workImage.measurePerimeters(env, connectivity, 0) : null,
                        measParam[FPARAM_PRJ_MAX-FPARAM_FIRST] ? workImage.measurePrjMax(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_PRJ_MIN-FPARAM_FIRST] ? workImage.measurePrjMin(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_PRJ_ORT-FPARAM_FIRST] ? workImage.measurePrjOrtho(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_PRJ_AVR-FPARAM_FIRST] ? workImage.measurePrjAvr(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_INTD_MAX-FPARAM_FIRST] ? workImage.measureIntDMax(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_INTD_MIN-FPARAM_FIRST] ? workImage.measureIntDMin(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_INTD_AVR-FPARAM_FIRST] ? workImage.measureIntDAvr(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_EXTD_MAX-FPARAM_FIRST] ? workImage.measureExtDMax(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_EXTD_MIN-FPARAM_FIRST] ? workImage.measureExtDMin(env, connectivity, 0, 128) : null,
                        measParam[FPARAM_EXTD_AVR-FPARAM_FIRST] ? workImage.measureExtDAvr(env, connectivity, 0, 128) : null
                    };
                    // Length comes from the contour itself, clipped to the image bounds, rather
                    // than from the painted image, and fills the one-element array reserved above.
                    if (measParam[FPARAM_LENGTH-FPARAM_FIRST]) {
                        params[0][0] = (float)(c.getLength(0.5, 
                            new Rectangle(0, 0, workImage.getWidth(), workImage.getHeight()))
                            * imScale);
                    }
                    
                    try {
                        // invokeAndWait blocks until the fields are updated on the event thread,
                        // so a following pass never overlaps this update; exceptions are printed
                        // and the loop carries on.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (int i = FPARAM_FIRST; i <= FPARAM_LAST; i++) {
                                    fparamValue[i - FPARAM_FIRST].setText(ftoS(params[i - FPARAM_FIRST]));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (repeatOrFinish());
            }
        }.start();
    }

    /**
     * Holds the same monitor as contourChanged: returns true to run another pass, or clears
     * threadRuns so the next change starts a fresh thread.
     */
    private synchronized boolean repeatOrFinish() {
        if (needRepeat) return true;
        threadRuns = false;
        return false;
    }

    static Class acNumberClass = null;

    /**
     * Turns a missing class into an error, since the icon cannot load without it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Used in two phases: a prototype's selectArgs(args, List) finds candidate arguments and adds
     * a configured Selector, whose selectArgs(args, Set) claims them before newComponent builds
     * the editor.
     */
    public static class Selector extends ArgSelector {
        public Selector() {
        }
        private int imgIndex = -1;
        private int connIndex = -1;
        private int[] paramIndex = null;
        private String name[] = null;
        private String caption[] = null;
        private String description[] = null;
        private String defaultValue[] = null;
        private String imageName = null;
        private String connName = null;
        public Selector(int[] paramIndex, int imgIndex, int connIndex) {
            comparableValue = 16777219;
            // Order key is the position of the string argument, which is -1 when none was found.
            comparableOrder = paramIndex[0];
            this.paramIndex = paramIndex;
            this.imgIndex = imgIndex;
            this.connIndex = connIndex;
        }

        /**
         * Sorts each argument by type and category into image, connectivity or a slot; a FLOATS
         * argument with category "contour-perimeter-data" goes to slot 3, a BOOLEAN one with
         * "contour-perimeter-accumulate" to slot 16. A later match overwrites an earlier one for
         * the same slot and is still counted.
         */
        public int selectArgs(ASysProcInfo.Arg args[], List selectors) {
            int imgIndex = -1;
            int connIndex = -1;
            int count = 0;
            int[] paramIndex = new int[PARAM_COUNT];
            Arrays.fill(paramIndex, -1);
            for (int i = 0; i < args.length; i++) {
                if (args[i].className != null && args[i].className.endsWith("AImage")
                    && args[i].categoryContains("image")) {
                    imgIndex = i;
                } else
                if (ASysType.fromName(args[i].className) == ASysType.INT && args[i].categoryContains("connectivity"))
                    connIndex = i; else
                if (ASysType.fromName(args[i].className) == ASysType.STRING && args[i].categoryContains("image-spline")) {
                    paramIndex[SPARAM_XML] = i;
                    count++;
                } else
                if (ASysType.fromName(args[i].className) == ASysType.FLOATS) {
                    for (int k = FPARAM_FIRST; k <= FPARAM_LAST; k++) {
                        if (args[i].categoryContains("contour-" + FPARAM_PREFIX[k] + "-data")) {
                            count++;
                            paramIndex[k] = i;
                            break;
                        }
                    }
                } else
                if (ASysType.fromName(args[i].className) == ASysType.BOOLEAN) {
                    for (int k = FPARAM_FIRST; k <= FPARAM_LAST; k++) {
                        if (args[i].categoryContains("contour-" + FPARAM_PREFIX[k] + "-accumulate")) {
                            count++;
                            paramIndex[k-FPARAM_FIRST+BPARAM_FIRST] = i;
                            break;
                        }
                    }
                }
            }
            // Image and connectivity are not counted, so a selector is added only when more than
            // one slot match was counted.
            if (count > 1) selectors.add(new ACImageMeasure.Selector(paramIndex, imgIndex, connIndex));
            return count;
        }

        /**
         * Claims nothing when no string argument was found or it is already in selected; otherwise
         * copies each found argument's texts into its slot, marks it selected and returns 1 for
         * one component.
         */
        public int selectArgs(ASysProcInfo.Arg[] args, Set selected) {
            if (paramIndex == null || paramIndex[0] < 0) {
                return 0;
            } else
            if (selected.contains(args[paramIndex[0]])) {
                return 0;
            } else {
                name = new String[PARAM_COUNT];
                caption = new String[PARAM_COUNT];
                description = new String[PARAM_COUNT];
                defaultValue = new String[PARAM_COUNT];
                for (int i = 0; i < paramIndex.length; i++) {
                    if (paramIndex[i] >= 0) {
                        int index = paramIndex[i];
                        selected.add(args[index]);
                        name[i] = args[index].name;
                        caption[i] = args[index].caption;
                        description[i] = args[index].description;
                        defaultValue[i] = args[index].defaultValue;
                    }
                }
                imageName = imgIndex >= 0 ? args[imgIndex].name : null;
                connName = connIndex >= 0 ? args[connIndex].name : null;
                return 1;
            }
        }

        /**
         * Valid only after selectArgs(args, Set) has returned 1; before that the arrays are null.
         */
        public JComponent newComponent() {
            return new ACImageMeasure(name, caption, description,
                defaultValue, imageName, connName);
        }
    }
}
