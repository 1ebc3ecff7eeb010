package com.zennovio.applets.designer.batch;
import tornetro.swing.AJFileChooser;
import com.zennovio.applets.designer.DesignerTool;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import java.util.ResourceBundle;
import javax.swing.JPanel;

/**
 * Each supported function is described by one row in four parallel arrays, funcName, funcTitles,
 * argNames and argDefaults, all indexed by the INDEX_ constants below.
 */
public class BatchDesigner extends JPanel implements
    Applet, ProcessListener, CellFocusListener
{
    // resource bundle with the localized texts of this designer
    private static final ResourceBundle batchDesigner =
        ResourceBundle.getBundle("com.zennovio.applets.designer.batch.BatchDesigner");

    // some constants, used as indexes in internal arrays
    private static final int INDEX_CROP = 0;
    /**
     * The indexes run from 0 with no gaps and must follow the row order of all four arrays, so
     * adding or moving a function means changing every array in the same way.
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
    /**
     * The last index is 10, so each of the four arrays holds eleven rows.
     */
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
     * Names follow the parameter order of the signature at the same index in funcName; for
     * example, the crop row has six names for (AImage,int,float,float,float,float).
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
     * Each row has one value per name in argNames, and each wrapper type matches the parameter
     * type in the signature: Integer for int, Float for float, Double for double, Boolean for
     * boolean. For example, the gamma row gives four Integer levels (20, 235, 0, 255) and a Float
     * gamma of 0.75. The image slot is null in every row.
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


    private AppletContext context;

    protected ImagesChooser imagesChooser = null;
    protected AJFileChooser folderChooser = null;

    private int pipeLineWrapLen = 5;
    private boolean processChangeEvents = true;

    private DesignerTool designerTool;
}
