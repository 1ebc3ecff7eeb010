/*
 * Wraps an image held by native code. Its pixel, frame, scale, title, palette and XML-description
 * accessors are synchronized native methods, and most processing methods forward to AImageTools,
 * AImageArith, AImageMorph, AImageRank, AImageMeas or AImageParticles, usually in one overload
 * without an environment and one that passes an explicit ASysEnv. Construction runs beforeCreate,
 * which may call ATools.gc depending on a static byte counter, then builds, loads or clones a
 * native image and binds it with cutInterface, then runs afterCreate, which adds the new image's
 * bytes to that counter. Conversions to and from java.awt images move pixels as int arrays through
 * writeComponentInt and readComponentInt, one component/shift pair per call. Nested Frame and
 * Scale describe a rectangle and a physical pixel size; Contour holds chain-coded lines built from
 * named-procedure results, and XContour re-expresses one Contour as y steps along x.
 */
package tornetro.lib;

import tornetro.AParameters;
import tornetro.ARendererBGRA;
import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;
import tornetro.s7.S7ConstructorSignature;
import tornetro.s7.S7SysObj;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.ResourceBundle;

/**
 * __IUnknown, __clearedByCutInterface, cutInterface, isAlive and getResourceLocator are used below
 * but not declared in this class, so they are inherited.
 */
public class AImage extends S7SysObj
    implements AlviRex, ARendererBGRA
{

    /**
     * Verbosity of the diagnostic prints: 1 or more reports forced collections, 2 or more reports
     * each creation, duplication or load, and 3 or more reports finalization.
     */
    public static int debugLevel = 0;

    /**
     * usedMemory must exceed this byte count before beforeCreate forces ATools.gc(1.0); 32L << 20
     * is 33,554,432. It is public and mutable, so a change affects every later construction.
     */
    public static long memoryForcingGc = 32L << 20; // 32 Mbytes
    /**
     * When true, beforeCreate makes neither ATools.gc call, and usedMemory keeps growing because
     * its only reset sits inside the skipped branch.
     */
    public static boolean disableForcingGc = false;

    /**
     * Loaded during class initialization, so a missing bundle makes getBundle throw
     * MissingResourceException and the class fails to initialize. colorModeToString,
     * colorComponentToString and Scale.scaleUnitToString read their keys from it.
     */
    static ResourceBundle resBundle = ResourceBundle.getBundle("tornetro.lib.ResAImage");

    /**
     * No Java statement in this class assigns these; toString prints them in hex next to
     * __IUnknown.
     */
    private int __I7Image, __I7Renderer;

    /**
     * Called at the start of each image-creating constructor. Example: if images totalling 48 MiB
     * were counted since the last reset, 48 MiB is more than 32 MiB, so this call forces
     * ATools.gc(1.0) and zeroes the counter. Below the limit, ATools.gc is called with 0.03
     * instead.
     */
    private static void beforeCreate()
    {
        if (!disableForcingGc) {
            if (usedMemory > memoryForcingGc) {
                if (debugLevel >= 1)
                    ATools.println(" **AImage** Enforcing GC");
                ATools.gc(1.0);
                // This is the only place the counter is reset and nothing here subtracts from it,
                // so it measures bytes created since the last forced collection, not bytes still
                // alive.
                usedMemory = 0L;
            } else
                ATools.gc(0.03);
        }
    }

    /**
     * Must run after the native image is bound, because totalBytes asks the native side for this
     * image's component size and count. Example: a component size of 307,200 bytes and 3
     * components add 921,600 to usedMemory.
     */
    private void afterCreate()
    {
        usedMemory += totalBytes();
    }

    /**
     * Aliases of the BufferedImage constants. The int[] constructor tests only for TYPE_INT_BGR,
     * so any other value, this TYPE_INT_RGB included, takes the other channel pairing.
     */
    public static final int
        TYPE_INT_RGB = BufferedImage.TYPE_INT_RGB,
        TYPE_INT_BGR = BufferedImage.TYPE_INT_BGR;

    /**
     * Mode names passed to the constructors and to recolor. The depth constructor builds "s" +
     * depth, so depths 1 and 8 produce COLOR_MODE_SINGLE1 and COLOR_MODE_SINGLE8.
     */
    public static final String
        COLOR_MODE_SINGLE1 = "s1",
        COLOR_MODE_SINGLE8 = "s8",
        COLOR_MODE_RGB8 = "RGB8",
        COLOR_MODE_YUV8 = "YUV8",
        COLOR_MODE_HLS8 = "HLS8";

    /**
     * Component names. getY compares the colour mode with the literal "Y8", which is the same text
     * as COLOR_COMPONENT_Y, and then requests that component.
     */
    public static final String
        COLOR_COMPONENT_Y = "Y8",
        COLOR_COMPONENT_U = "U8",
        COLOR_COMPONENT_V = "V8",
        COLOR_COMPONENT_R = "R8",
        COLOR_COMPONENT_G = "G8",
        COLOR_COMPONENT_B = "B8",
        COLOR_COMPONENT_H = "H8",
        COLOR_COMPONENT_L = "L8",
        COLOR_COMPONENT_S = "S8";

    /**
     * A timeout of 0 makes MediaTracker wait with no time limit, so this overload blocks until
     * loading stops.
     */
    public static void completeAwtImage(Image i)
    {
        completeAwtImage(i, 0L);
    }

    /**
     * The boolean from waitForAll and any load error are not inspected, so this method returns the
     * same way whether loading finished, failed or timed out.
     */
    public static void completeAwtImage(Image i, long ms)
    {
        // MediaTracker needs a Component, and an empty anonymous subclass serves as one.
        MediaTracker mediaTracker = new MediaTracker(new Component() {});
        mediaTracker.addImage(i, 0);
        try {
            mediaTracker.waitForAll(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns at once, so the caller can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
        }
    }

    public static int[] awtImageToRgb(Image i)
    {
        // getWidth(null) and getHeight(null) return -1 while the size is still unknown. The check
        // below turns that into a NullPointerException, so images that load asynchronously should
        // go through completeAwtImage first. A width or height of 0 passes the check and yields an
        // empty array.
        int sx = i.getWidth(null);
        int sy = i.getHeight(null);
        if (sx < 0 || sy < 0)
            throw new NullPointerException("Image not ready");
        // One int per pixel in the default ARGB model, row-major with scan size sx and offset 0,
        // so pixel (x, y) is at y * sx + x. In a 4-wide image, (1, 2) is index 9.
        int[] rgb = new int[sx * sy];
        PixelGrabber pixelGrabber = new PixelGrabber(
            i, 0, 0, sx, sy, rgb, 0, sx);
        try {
            // The boolean result of grabPixels is not checked. Pixels that were not delivered,
            // because of an abort, an error or an interrupt, stay 0 in the returned array.
            pixelGrabber.grabPixels();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return rgb;
    }

    /**
     * BufferedImage.getRGB, except that a grey image's levels are kept: getRGB would convert them
     * out of the image's linear grey colour space (50 becomes 122).
     */
    private static int[] bufferedImageToRgb(BufferedImage bi)
    {
        int sx = bi.getWidth(), sy = bi.getHeight();
        // Any colour space that is not grey goes straight through getRGB.
        if (bi.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_GRAY)
            return bi.getRGB(0, 0, sx, sy, null, 0, sx);
        // Raw samples of band 0, one per pixel, row-major like getRGB's output.
        int[] rgb = bi.getRaster().getSamples(0, 0, sx, sy, 0, (int[])null);
        // The largest sample value for the band's bit size: 255 for 8 bits and 65535 for 16 bits.
        int max = (1 << bi.getColorModel().getComponentSize(0)) - 1;
        for (int k = 0; k < rgb.length; k++)
            rgb[k] = rgb[k] * 255 / max * 0x010101;
        return rgb;
    }

    /**
     * Wraps a native object given by its __IUnknown value; the signature argument only selects
     * this overload. beforeCreate and afterCreate still run, so the wrapped image's bytes are
     * added to usedMemory although this constructor creates no image.
     */
    private AImage(S7ConstructorSignature signature, int __IUnknown)
    {
        this.__IUnknown = __IUnknown;
        beforeCreate();
        afterCreate();
        if (debugLevel >= 2)
            ATools.println(" **AImage** Creating " + this);
    }

// Prefered constructors

    public AImage(int width, int height,
        String mode, String modeSpec)
    {
        // Uses the global environment from ASystem.getEnv() and leaves the work to the overload
        // that takes an ASysEnv. Every constructor without an env parameter follows this pattern.
        this(ASystem.getEnv(), width, height, mode, modeSpec);
    }

    public AImage(ASysEnv env,
        int width, int height, String mode, String modeSpec)
    {
        // The order matters. beforeCreate runs before AImageTools.createImage, so any forced
        // collection happens before the allocation. cutInterface runs before afterCreate, so
        // totalBytes measures the image that has just been bound.
        beforeCreate();
        AImage aImage = AImageTools.createImage(
            env, width, height, mode, modeSpec);
        // Binds this object to the image that createImage returned, so the native getters called
        // on this afterwards, such as totalBytes and getWidth, refer to it.
        cutInterface(aImage);
        afterCreate();
        if (debugLevel >= 2)
            ATools.println(" **AImage** New " + this);
    }

    public AImage(int width, int height, String mode)
    {
        this(ASystem.getEnv(), width, height, mode);
    }

    public AImage(ASysEnv env, int width, int height, String mode)
    {
        // modeSpec defaults to the empty string.
        this(env, width, height, mode, "");
    }

    public AImage(String fileName)
    {
        this(ASystem.getEnv(), fileName);
    }

    public AImage(ASysEnv env, String fileName)
    {
        beforeCreate();
        // Same sequence as the creating constructor, with AImageTools.loadFromFile supplying the
        // image.
        AImage aImage = AImageTools.loadFromFile(env, fileName);
        cutInterface(aImage);
        afterCreate();
        if (debugLevel >= 2)
            ATools.println(" **AImage** Loading " + this + " from " + fileName);
    }

    public AImage(ASysEnv env, AImage aImage)
    {
        // Rejected before beforeCreate, so a null argument neither triggers a collection nor
        // changes usedMemory.
        if (aImage == null)
            throw new NullPointerException();
        beforeCreate();
        // The duplicate comes from env.cloneObject and is cast to AImage. A result of any other
        // type would throw ClassCastException before anything is counted.
        AImage aImageNew = (AImage)env.cloneObject(aImage);
        cutInterface(aImageNew);
        afterCreate();
        if (debugLevel >= 2)
            ATools.println(" **AImage** Duplicating " + this);
    }

    public AImage(AImage aImage)
    {
        this(ASystem.getEnv(), aImage);
    }

    /**
     * Static factories that only call the matching constructor. The two-size forms default to
     * COLOR_MODE_SINGLE8, makeBit uses COLOR_MODE_SINGLE1 and makeRGB uses COLOR_MODE_RGB8.
     */
    public static AImage make(int width, int height, String mode, String modeSpec)
    {
        return new AImage(width, height, mode, modeSpec);
    }

    public static AImage make(ASysEnv env,
        int width, int height, String mode, String modeSpec)
    {
        return new AImage(env, width, height, mode, modeSpec);
    }

    public static AImage make(int width, int height, String mode)
    {
        return new AImage(width, height, mode);
    }

    public static AImage make(ASysEnv env, int width, int height, String mode)
    {
        return new AImage(env, width, height, mode);
    }

    public static AImage make(int width, int height)
    {
        return new AImage(width, height, COLOR_MODE_SINGLE8);
    }

    public static AImage make(ASysEnv env, int width, int height)
    {
        return new AImage(env, width, height, COLOR_MODE_SINGLE8);
    }

    public static AImage makeBit(int width, int height)
    {
        return new AImage(width, height, COLOR_MODE_SINGLE1);
    }

    public static AImage makeBit(ASysEnv env, int width, int height)
    {
        return new AImage(env, width, height, COLOR_MODE_SINGLE1);
    }

    public static AImage makeRGB(int width, int height)
    {
        return new AImage(width, height, COLOR_MODE_RGB8);
    }

    public static AImage makeRGB(ASysEnv env, int width, int height)
    {
        return new AImage(env, width, height, COLOR_MODE_RGB8);
    }

// Creating images from arrays

    public AImage(int width, int height,
        String mode, byte[] component0, byte[] component1, byte[] component2)
    {
        this(ASystem.getEnv(), width, height, mode,
            component0, component1, component2);
    }

    public AImage(ASysEnv env, int width, int height,
        String mode, byte[] component0, byte[] component1, byte[] component2)
    {
        // Creates an empty image of the given mode first, then fills components 0, 1 and 2 in that
        // order, one array per writeComponent call.
        this(env, width, height, mode);
        writeComponent(component0, 0);
        writeComponent(component1, 1);
        writeComponent(component2, 2);
    }

    public AImage(int width, int height, byte[] component0, byte[] component1, byte[] component2) {
        this(ASystem.getEnv(), width, height, component0, component1, component2);
    }

    public AImage(ASysEnv env, int width, int height,
        byte[] component0, byte[] component1, byte[] component2)
    {
        // Three arrays with no mode are taken as components 0, 1 and 2 of COLOR_MODE_RGB8.
        this(env, width, height, COLOR_MODE_RGB8,
            component0, component1, component2);
    }

    public AImage(int width, int height, int depth, byte[] component) {
        this(ASystem.getEnv(), width, height, depth, component);
    }

    public AImage(ASysEnv env, int width, int height, int depth, byte[] component)
    {
        // Builds the mode name from depth: 8 gives "s8" and 1 gives "s1". Other depths produce
        // names that none of the constants here define. The single array then becomes component 0.
        this(env, width, height, "s" + depth);
        writeComponent(component, 0);
    }

    public AImage(int width, int height, byte[] component) {
        this(ASystem.getEnv(), width, height, component);
    }

    public AImage(ASysEnv env, int width, int height, byte[] component)
    {
        // A lone byte array means depth 8, which is COLOR_MODE_SINGLE8.
        this(env, width, height, 8, component);
    }


    public AImage(int width, int height, int imageType, int[] buffRGBorBGR) {
        this(ASystem.getEnv(), width, height, imageType, buffRGBorBGR);
    }

    public AImage(ASysEnv env, int width, int height, int imageType, int[] buffRGBorBGR)
    {
        this(env, width, height, COLOR_MODE_RGB8);
        // TYPE_INT_BGR writes the (component, shift) pairs (2,0), (1,1) and (0,2), the same pairs
        // that readRGB and writeRGB use. Any other imageType writes (0,0), (1,1) and (2,2), the
        // pairs of readBGR and writeBGR.
        writeComponentInt(buffRGBorBGR, (imageType == TYPE_INT_BGR ? 2 : 0), 0);
        writeComponentInt(buffRGBorBGR, 1, 1);
        writeComponentInt(buffRGBorBGR, (imageType == TYPE_INT_BGR ? 0 : 2), 2);
    }

    public AImage(int width, int height, int[] buffRGB) {
        this(ASystem.getEnv(), width, height, buffRGB);
    }

    public AImage(ASysEnv env, int width, int height, int[] buffRGB)
    {
        // With no type given, the buffer takes the TYPE_INT_RGB route, which uses the (0,0),
        // (1,1), (2,2) pairs.
        this(env, width, height, TYPE_INT_RGB, buffRGB);
    }

    public AImage(BufferedImage bi) {
        this(ASystem.getEnv(), bi);
    }

    /**
     * bufferedImageToRgb returns default-model ARGB ints, row by row, with a scan size equal to
     * the width. They take the TYPE_INT_BGR path, which uses the same pairs as writeRGB.
     */
    public AImage(ASysEnv env, BufferedImage bi)
    {

        // bi.getWidth, bi.getHeight and bufferedImageToRgb are all evaluated before the delegated
        // constructor starts, so an exception while converting pixels occurs before any native
        // image is created.
        this(env, bi.getWidth(),
            bi.getHeight(), BufferedImage.TYPE_INT_BGR, bufferedImageToRgb(bi));
    }

    public AImage(Image i) {
        this(ASystem.getEnv(), i);
    }

    public AImage(ASysEnv env, Image i)
    {
        // The arguments are evaluated left to right before delegation. An image whose size is
        // still -1 makes awtImageToRgb throw NullPointerException before any native image exists.
        // awtImageToRgb also yields default ARGB ints, which is why TYPE_INT_BGR is used here as
        // in the BufferedImage constructor.
        this(env, i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_BGR, awtImageToRgb(i));
    }

// Getting buffered image

    public BufferedImage getBufferedImage() {
        // The global environment is used only for the recolor step, when one is needed.
        return getBufferedImage(ASystem.getEnv());
    }

    public BufferedImage getBufferedImage(ASysEnv env)
    {
        int sx = getWidth();
        int sy = getHeight();
        // An RGB8 image is read directly. Any other mode is first converted by recolor into a new
        // RGB8 image, and sx and sy are taken from this image before the conversion.
        AImage source = getColorMode().equals(COLOR_MODE_RGB8) ?
            this :
            recolor(env, COLOR_MODE_RGB8);
        // readRGB on the RGB8 source gives one int per pixel, which AColorBuffers turns into a
        // BufferedImage of size sx by sy.
        return AColorBuffers.rgbToBufferedImage(source.readRGB(), sx, sy, false);
    }

// Common constants and auxiliary functions

    public static String colorModeToString(String colorMode)
    {
        // The key is the prefix plus the mode, for example "AImage_colorMode_RGB8". An unknown
        // mode makes ResourceBundle.getString throw MissingResourceException.
        return resBundle.getString("AImage_colorMode_" + colorMode);
    }

    public static String colorComponentToString(String colorComponent)
    {
        // Same lookup with component keys, for example "AImage_colorComponent_Y8".
        return resBundle.getString("AImage_colorComponent_" + colorComponent);
    }

    /**
     * Plain mutable rectangle passed to the native frame methods and to the framed read and write
     * overloads. size() tells readRGB and readBGR how many ints to allocate. Example: Frame(10,
     * 20, 30, 40) has size 1200 and prints as "10, 20, 30, 40".
     */
    public static class Frame {

        public int left, top, width, height;

        public Frame(int left, int top, int width, int height)
        {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public int size()
        {
            return width * height;
        }

        public String toString()
        {
            return left + ", " + top + ", " + width + ", " + height;
        }
    }

    /**
     * Holds a pixel size as a value plus a unit code. The codes ATTO_METER through INCH have a
     * length in metres in unitLengthInMeters and can be converted; UNDEFINED, UNIT and PIXEL
     * cannot.
     */
    public static class Scale {

        public double scale;
        public int scaleUnit;

        public static String scaleUnitToString(int scaleUnit)
        {
            // Looks up "AImage_scaleUnit_" followed by the English name that the native
            // scaleUnitToStringEn returns for the code.
            return resBundle.getString(
                "AImage_scaleUnit_" + AImage.scaleUnitToStringEn(scaleUnit));
        }

        /**
         * The codes are indexes into unitLengthInMeters, so both lists must keep the same order.
         * measurable(int) relies on ATTO_METER through INCH forming the contiguous range 3..20.
         */
        public static final int
            UNDEFINED = 0,
            UNIT = 1,
            PIXEL = 2,
            ATTO_METER = 3,
            FEMTO_METER = 4,
            PICO_METER = 5,
            ANGSTREM = 6,
            NANO_METER = 7,
            MICRO_METER = 8,
            MILLI_METER = 9,
            CENTI_METER = 10,
            DECI_METER = 11,
            METER = 12,
            DECA_METER = 13,
            HECTO_METER = 14,
            KILO_METER = 15,
            MEGA_METER = 16,
            GIGA_METER = 17,
            TERA_METER = 18,
            POINT = 19,
            INCH = 20;

        /**
         * Indexes 0 to 2 are NaN, so any arithmetic through UNDEFINED, UNIT or PIXEL yields NaN.
         * POINT is 2.54 / 7200 m, about 3.528e-4 m or 1/72 inch, and INCH is 0.0254 m.
         */
        public static final double[] unitLengthInMeters = {
            Double.NaN,
            Double.NaN,
            Double.NaN,
            1e-18, // ATTO_METER
            1e-15, // FEMTO_METER
            1e-12, // PICO_METER
            1e-10, // ANGSTREM
            1e-9, // NANO_METER
            1e-6, // MICRO_METER
            1e-3, // MILLI_METER
            1e-2, // CENTI_METER
            1e-1, // DECI_METER
            1.0, // METER
            1e+1, // DECA_METER
            1e+2, // HECTO_METER
            1e+3, // KILO_METER
            1e+6, // MEGA_METER
            1e+9, // GIGA_METER
            1e+12, // TERA_METER
            1d / (72 * 100) * 2.54, // POINT
            2.54 / 100 //  INCH
        };

        public Scale(double scale, int scaleUnit)
        {
            this.scale = scale;
            this.scaleUnit = scaleUnit;
        }

        public static String toString(double scale, int scaleUnit)
        {
            // new Double(scale).toString() gives the same text as Double.toString, for example
            // "2.5" followed by a space and the localized unit name.
            return new Double(scale).toString() + " " + scaleUnitToString(scaleUnit);
        }

        public static String toString(int scaleUnit)
        {
            return scaleUnitToString(scaleUnit);
        }

        public String toString()
        {
            return toString(scale, scaleUnit);
        }

        public static boolean measurable(int unit)
        {
            // True only for the codes 3 through 20.
            return unit >= ATTO_METER && unit <= INCH;
        }

        public boolean measurable()
        {
            // An object is measurable only if its scale is positive and not NaN and its unit can
            // be converted. A scale of 0 or below fails.
            return !Double.isNaN(scale) && scale > 0.0 && measurable(scaleUnit);
        }

        public double pixelSize()
        {
            return scale;
        }

        public double pixelSize(int unit)
        {
            // Asking for the current unit returns the stored scale even when it is not measurable,
            // so 1.0 PIXEL asked in PIXEL gives 1.0.
            if (unit == scaleUnit)
                return scale;
            if (!measurable())
                return Double.NaN;
            if (!measurable(unit))
                return Double.NaN;
            // Converts through metres. Example: 2.0 MILLI_METER asked in MICRO_METER gives 2.0 *
            // 1e-3 / 1e-6 = 2000.
            return scale * unitLengthInMeters[scaleUnit] / unitLengthInMeters[unit];
        }

        public int changeScaleUnit(int scaleUnit)
        {
            // Converts in place only when the units differ and both can be converted; the scale
            // value itself is not checked here. Example: 1.0 INCH changed to MILLI_METER becomes
            // 0.0254 / 0.001 = 25.4. The unit returned tells the caller whether the change
            // happened.
            if (this.scaleUnit != scaleUnit && measurable(this.scaleUnit) && measurable(scaleUnit)) {
                scale *= unitLengthInMeters[this.scaleUnit] / unitLengthInMeters[scaleUnit];
                this.scaleUnit = scaleUnit;
            }
            return this.scaleUnit;
        }
    }

    public void setScaleValue(double value)
    {
        // Reads, edits and writes back the whole Scale. If getScale returns null, this throws
        // NullPointerException, unlike changeScaleUnit below, which replaces null.
        Scale scale = getScale();
        scale.scale = value;
        setScale(scale);
    }

    public void setScaleUnit(int scaleUnit)
    {
        // Changes the unit code only and leaves the value as it is. changeScaleUnit keeps the same
        // physical size instead.
        Scale scale = getScale();
        scale.scaleUnit = scaleUnit;
        setScale(scale);
    }

    public int changeScaleUnit(int scaleUnit)
    {
        Scale scale = getScale();
        // A missing or UNDEFINED scale is replaced by 1.0 PIXEL first. PIXEL cannot be converted,
        // so in that case 1.0 PIXEL is stored and PIXEL is returned, whatever unit was requested.
        if (scale == null || scale.scaleUnit == Scale.UNDEFINED)
            scale = new Scale(1.0, Scale.PIXEL);
        scale.changeScaleUnit(scaleUnit);
        // Written back even when the unit did not change.
        setScale(scale);
        return scale.scaleUnit;
    }

// Easy obtaining basic properties

    public synchronized native int getWidth();

    /**
     * The native getters are synchronized on this image, so each waits for any other synchronized
     * call on the same AImage to finish.
     */
    public synchronized native int getHeight();

    public synchronized native int getBitDepth();

    public synchronized native int getComponentCount();

    public synchronized native String getColorMode();

    public int sx()
    {
        return getWidth();
    }

    public int sy()
    {
        return getHeight();
    }

    public int depth()
    {
        return getBitDepth();
    }

    /**
     * The pixel count that the unframed readRGB and readBGR use to size their buffers; the int
     * product wraps beyond 2^31 - 1 pixels.
     */
    public int size()
    {
        return sx() * sy();
    }

    /**
     * Bytes of one component times the number of components. afterCreate adds this to usedMemory
     * and toString reports it.
     */
    public int totalBytes()
    {
        return getComponentSize() * getComponentCount();
    }

    /**
     * sizes() compares the current width and height against these two values.
     */
    private int lastSx = 0, lastSy = 0;
    /**
     * Built once during field initialization from the two zero values above. sizes() may hand this
     * same object to several callers.
     */
    private ATools.Sizes lastSizes = new ATools.Sizes(lastSx, lastSy);

// Warning! do not modify the result!

    public ATools.Sizes sizes()
    {
        // Returns lastSizes when the current width and height equal lastSx and lastSy. Otherwise
        // it builds a new Sizes and stores it in lastSizes. The returned object can be one that
        // earlier callers also hold, which is why it must not be modified.
        int sx = sx();
        int sy = sy();
        if (sx == lastSx && sy == lastSy)
            return lastSizes;
        else
            return lastSizes = new ATools.Sizes(sx, sy);
    }

// Manipulating frames

    public synchronized native Frame getFrame();

    public synchronized native void setFrame(Frame frame);

    public synchronized native void setFrame(int left, int top, int width, int height);

    /**
     * Removal is expressed as setFrame(null); there is no separate native removal call.
     */
    public synchronized void removeFrame()
    {
        setFrame(null);
    }

// Manipulating scale

    public synchronized native Scale getScale();

    public synchronized native void setScale(Scale scale);

    public synchronized native void setScale(double scale, int scaleUnit);

    /**
     * static synchronized takes the lock on the class object, not on an instance.
     */
    public static synchronized native String scaleUnitToStringEn(int scaleUnit);

    public synchronized void removeScale()
    {
        // Like removeFrame, removal is expressed as a null passed to the setter.
        setScale(null);
    }

// Manipulating title

    public synchronized native String getTitle();

    public synchronized native void setTitle(String title);

// Manipulating palettes

    public synchronized native int[] getPalette();

    public synchronized native void setPalette(int[] palette);

    public synchronized native boolean hasPalette();

    public synchronized native void removePalette();

// Manipulating XML description

    public String getProperty(String name)
    {
        AStrings.Tag xml = AStrings.Tag.parse(getXmlDescription());
        // Collects every tag with this name. Their texts are joined with '\n' in the order tag
        // returns them, so texts "x" and "y" give "x\ny"; no match gives "".
        AStrings.Tag[] tags = xml.tag(name);
        String result = "";
        for (int i = 0; i < tags.length; i++) {
            if (result.length() > 0)
                result += '\n';
            result += tags[i].text;
        }
        return result;
    }

    public void setProperty(String name, String value)
    {
        // A null name leaves the description unchanged.
        if (name == null)
            return;
        AStrings.Tag xml = AStrings.Tag.parse(getXmlDescription());

        AStrings.Tag[] tags = xml.tags;
        int nameCnt = xml.tag(name).length;
        // Room for every existing tag, minus those with this name, plus one. Tags a, b, a, c with
        // name a give 4 - 2 + 1 = 3. The size relies on xml.tag(name) counting exactly the entries
        // of xml.tags whose name equals name.
        AStrings.Tag[] tagsNew = new AStrings.Tag[tags.length - nameCnt + 1];

        AStrings.Tag tagNew = new AStrings.Tag(name, value);
        int k = 0;
        // The new tag takes the slot of the first matching tag, later matches are dropped, and all
        // other tags keep their order, so a, b, a, c becomes new-a, b, c. tagNew is set to null
        // after use so that it is placed only once.
        for (int i = 0; i < tags.length; i++) {
            if (name.equals(tags[i].name)) {
                if (tagNew != null) {
                    tagsNew[k++] = tagNew;
                    tagNew = null;
                }
            } else
                tagsNew[k++] = tags[i];
        }
        // With no matching tag at all, the new tag is appended last.
        if (tagNew != null)
            tagsNew[k++] = tagNew;

        xml.tags = tagsNew;
        // Serializes the edited tree and replaces the whole description with it.
        setXmlDescription(xml.toString());
    }

// Methods, common for all modes

    public synchronized native String getXmlDescription();

    public synchronized native void setXmlDescription(String xmlDescription);

    public synchronized native int getComponentSize();

    public synchronized native int getComponentSize(Frame frame);

    public byte[] readComponent(int index)
    {
        return readComponent(null, index);
    }

    public byte[] readComponent(int index, Frame frame)
    {
        return readComponent(null, index, frame);
    }

    public synchronized native byte[] readComponent(byte[] buffer, int index);

    public synchronized native byte[] readComponent(byte[] buffer, int index, Frame frame);

    public synchronized native void writeComponent(byte[] component, int index);

    public synchronized native void writeComponent(byte[] component, int index, Frame frame);

    public synchronized native byte getPixel(int x, int y, int index);

    public synchronized native void setPixel(int x, int y, int index, byte value);

    public synchronized native void drawLine(int x1, int y1, int x2, int y2,
        int connectivity, int index, byte value);

    public synchronized native void drawParametricLine(int index,
        double nx, double ny, double d, int connectivity, byte extremalValue);

    public synchronized native void fillRect(int x, int y, int width, int height,
        int index, byte value);

    public synchronized native void fill(int index, byte value);

// Low-level operations

    public synchronized native void __min(AImage imageB);

    /**
     * These methods return nothing, so their effect can appear only in the images themselves. min,
     * max, sub and sum further down return an AImage from AImageArith instead.
     */
    public synchronized native void __max(AImage imageB);

    public synchronized native void __sub(AImage imageB);


    public synchronized native void __add(AImage imageB);

    public synchronized native void __xor(AImage imageB);

// RGB-image low-level operations

    public synchronized native int[] readComponentInt(int[] buffer,
        int component, int shift);

    public synchronized native int[] readComponentInt(int[] buffer,
        int component, int shift, Frame frame);

    public synchronized native void writeComponentInt(int[] buffer,
        int component, int shift);

    public synchronized native void writeComponentInt(int[] buffer,
        int component, int shift, Frame frame);

    public synchronized native void copyToClipboard(int left, int top, int width, int height);

    public int[] readRGB()
    {
        // The (int[]) cast selects readRGB(int[]) over readRGB(Frame); a bare null would be
        // ambiguous between the two.
        return readRGB((int[])null);
    }

    public int[] readRGB(Frame frame)
    {
        // With a null buffer, the framed overload allocates frame.size() ints, so frame must not
        // be null.
        return readRGB(null, frame);
    }

    public int[] readRGB(int[] intArray)
    {
        // A caller-supplied array is used as it is; a null one is sized to size(), one int per
        // pixel.
        if (intArray == null)
            intArray = new int[size()];
        // Three native calls fill the same array with the pairs (2,0), (1,1) and (0,2). The method
        // itself is not synchronized, so another thread can call into this image between these
        // calls.
        readComponentInt(intArray, 2, 0);
        readComponentInt(intArray, 1, 1);
        readComponentInt(intArray, 0, 2);
        return intArray;
    }

    public int[] readRGB(int[] intArray, Frame frame)
    {
        if (intArray == null)
            intArray = new int[frame.size()];
        readComponentInt(intArray, 2, 0, frame);
        readComponentInt(intArray, 1, 1, frame);
        readComponentInt(intArray, 0, 2, frame);
        return intArray;
    }

    public void writeRGB(int[] intArray)
    {
        // Uses the same pairs as readRGB, so an array produced by readRGB can be passed back here.
        writeComponentInt(intArray, 2, 0);
        writeComponentInt(intArray, 1, 1);
        writeComponentInt(intArray, 0, 2);
    }

    public void writeRGB(int[] intArray, Frame frame)
    {
        writeComponentInt(intArray, 2, 0, frame);
        writeComponentInt(intArray, 1, 1, frame);
        writeComponentInt(intArray, 0, 2, frame);
    }

    public int[] readBGR()
    {
        // Same cast reason as readRGB(): it resolves the overload for a null buffer.
        return readBGR((int[])null);
    }

    public int[] readBGR(Frame frame)
    {
        return readBGR(null, frame);
    }

    public int[] readBGR(int[] intArray)
    {
        if (intArray == null)
            intArray = new int[size()];
        // The identity pairs (0,0), (1,1), (2,2) reverse the component order used by readRGB. The
        // int[] constructor uses them for any type other than TYPE_INT_BGR.
        readComponentInt(intArray, 0, 0);
        readComponentInt(intArray, 1, 1);
        readComponentInt(intArray, 2, 2);
        return intArray;
    }

    public int[] readBGR(int[] intArray, Frame frame)
    {
        if (intArray == null)
            intArray = new int[frame.size()];
        readComponentInt(intArray, 0, 0, frame);
        readComponentInt(intArray, 1, 1, frame);
        readComponentInt(intArray, 2, 2, frame);
        return intArray;
    }

    public void writeBGR(int[] intArray)
    {
        // Uses the same pairs as readBGR.
        writeComponentInt(intArray, 0, 0);
        writeComponentInt(intArray, 1, 1);
        writeComponentInt(intArray, 2, 2);
    }

    public void writeBGR(int[] intArray, Frame frame)
    {
        writeComponentInt(intArray, 0, 0, frame);
        writeComponentInt(intArray, 1, 1, frame);
        writeComponentInt(intArray, 2, 2, frame);
    }

// ARenderer methods

    public synchronized native int[] renderToBGRA(int width, int height,
        ARendererBGRA.Frame frame, int layer, byte alphaFill, int mode);

    /**
     * Native rendering for the ARendererBGRA interface. The overloads with proposedBuffBGRA
     * receive an array from the caller, and the _Unprop overloads take no layer argument.
     */
    public synchronized native int[] renderToBGRA(int width, int height,
        ARendererBGRA.Frame frame, int layer, byte alphaFill, int mode, int[] proposedBuffBGRA);

    public synchronized native int[] renderToBGRA_Unprop(int width, int height,
        ARendererBGRA.Frame frame, byte alphaFill, int mode);

    public synchronized native int[] renderToBGRA_Unprop(int width, int height,
        ARendererBGRA.Frame frame, byte alphaFill, int mode, int[] proposedBuffBGRA);

    protected synchronized void finalize()
    {
        try {
            // Prints only at debugLevel 3 or more. The finally block makes super.finalize run even
            // if printing throws.
            if (debugLevel >= 3)
                System.out.println(" **AImage** Finalizing " + this);
        } finally {
            super.finalize();
        }
    }

    public String toString()
    {
        // The prefix shows __IUnknown, __I7Image and __I7Renderer in hex between brackets.
        String s = super.toString() +
            " [" + Integer.toHexString(__IUnknown) + "|" +
            Integer.toHexString(__I7Image)  + "|" +
            Integer.toHexString(__I7Renderer) +
            "]";
        // A cleared or disposed object returns here, before any native getter is called on it.
        if (__clearedByCutInterface) {
            return s + " (cleared by cutInterface)";
        }
        if (!isAlive()) {
            return s + " (disposed)";
        }
        int w = getWidth();
        int h = getHeight();
        int d = getBitDepth();
        int n = getComponentCount();
        int m = totalBytes();
        // A single component drops the "n*" prefix. Example: 3 components of 640x480 at depth 8
        // with 921,600 bytes print "3*640x480x8" and 921600 bytes, followed by 0.87890625 Mb
        // formatted by ATools.toS with 4, then the resource locator.
        return s + " " + (n == 1 ? "" : (n + "*")) + w + "x" + h + "x" + d + " (" + m + " bytes = " +
            ATools.toS(m / 1024.0 / 1024.0, 4) + " Mb)" + " [" +
            getResourceLocator() + "]";
    }

    public void saveToFile(String fileName, String format, String formatSpec) {
        // From here to assembleImage, each method forwards to the AImageTools static of the same
        // name with this as the image and without an environment. The overloads from
        // saveToFile(ASysEnv, ...) onward pass env ahead of this.
        AImageTools.saveToFile(this, fileName, format, formatSpec);
    }

    public int[] getIntensityDistribution(String component) {
        return AImageTools.getIntensityDistribution(this, component);
    }

    public AImage toBinary(int y_lo, int y_hi, int u_lo, int u_hi, int v_lo, int v_hi, int r_lo, int r_hi, int g_lo, int g_hi, int b_lo, int b_hi, int h_lo, int h_hi, int l_lo, int l_hi, int s_lo, int s_hi) {
        // Eighteen thresholds, a lo/hi pair for each of Y, U, V, R, G, B, H, L and S, forwarded in
        // that order. The two-argument toBinary near the end sets only the Y pair.
        return AImageTools.toBinary(this, y_lo, y_hi, u_lo, u_hi, v_lo, v_hi, r_lo, r_hi, g_lo, g_hi, b_lo, b_hi, h_lo, h_hi, l_lo, l_hi, s_lo, s_hi);
    }

    public AImage getComponent(String component) {
        return AImageTools.getComponent(this, component);
    }

    public AImage getProjection(String startColor, String endColor, boolean autoNormalize) {
        return AImageTools.getProjection(this, startColor, endColor, autoNormalize);
    }

    public AImage recolor(String mode) {
        return AImageTools.recolor(this, mode);
    }

    public AImage copy() {
        return AImageTools.copy(this);
    }

    public AImage inverse() {
        return AImageTools.inverse(this);
    }

    public AImage crop(int left, int top, int width, int height) {
        return AImageTools.crop(this, left, top, width, height);
    }

    public AImage shift(int xshift, int yshift) {
        return AImageTools.shift(this, xshift, yshift);
    }

    public AImage transp() {
        return AImageTools.transp(this);
    }

    public AImage resize(int width, int height, int proportional, int resampling) {
        // resize(ATools.Sizes) calls this overload with proportional 0 and resampling 1.
        return AImageTools.resize(this, width, height, proportional, resampling);
    }

    public AImage rotateOld(double angle, boolean retainSizes, String defaultColor) {
        return AImageTools.rotateOld(this, angle, retainSizes, defaultColor);
    }

    public AImage rotate(double angle, boolean retainSizes, String defaultColor) {
        return AImageTools.rotate(this, angle, retainSizes, defaultColor);
    }

    public AImage extend(int width, int height) {
        return AImageTools.extend(this, width, height);
    }

    public AImage contrast(String component) {
        return AImageTools.contrast(this, component);
    }

    public AImage contrastEx(String component, int inputLow, int inputHigh, int outputLow, int outputHigh, double gamma) {
        return AImageTools.contrastEx(this, component, inputLow, inputHigh, outputLow, outputHigh, gamma);
    }

    public AImage essentialContrast(String component, double lowPercentile, double highPercentile, int outputLow, int outputHigh, double gamma) {
        return AImageTools.essentialContrast(this, component, lowPercentile, highPercentile, outputLow, outputHigh, gamma);
    }

    public AImage filterByTable(byte[] table) {
        // inc and dec build a 256-entry table and pass it here.
        return AImageTools.filterByTable(this, table);
    }

    public AImage filterComponentByTable(String component, byte[] table) {
        return AImageTools.filterComponentByTable(this, component, table);
    }

    public AImage equalizeIntensity() {
        return AImageTools.equalizeIntensity(this);
    }

    public AImage fillPores(int connectivity, int fillStep) {
        return AImageTools.fillPores(this, connectivity, fillStep);
    }

    public AImage fillRect(int x, int y, int width, int height, String color) {
        return AImageTools.fillRect(this, x, y, width, height, color);
    }

    public AImage drawLine(double nx, double ny, double d, int connectivity, String color) {
        return AImageTools.drawLine(this, nx, ny, d, connectivity, color);
    }

    public AImage drawLineSegment(int x1, int y1, int x2, int y2, int connectivity, String color) {
        return AImageTools.drawLineSegment(this, x1, y1, x2, y2, connectivity, color);
    }

    public AImage drawLines(double nx, double ny, double step, int connectivity, String color) {
        return AImageTools.drawLines(this, nx, ny, step, connectivity, color);
    }

    public AImage setComponent(AImage imageComponent, String component) {
        return AImageTools.setComponent(this, imageComponent, component);
    }

    public AImage applyMask(AImage mask, String color, double alpha) {
        return AImageTools.applyMask(this, mask, color, alpha);
    }

    public AImage copyRegion(AImage imageB, int leftA, int topA, int leftB, int topB, int widthB, int heightB) {
        return AImageTools.copyRegion(this, imageB, leftA, topA, leftB, topB, widthB, heightB);
    }

    public AImage assembleImage(AImage imageComponent2, AImage imageComponent3, String mode) {
        return AImageTools.assembleImage(this, imageComponent2, imageComponent3, mode);
    }

    public void saveToFile(ASysEnv env, String fileName, String format, String formatSpec) {
        AImageTools.saveToFile(env, this, fileName, format, formatSpec);
    }

    public int[] getIntensityDistribution(ASysEnv env, String component) {
        return AImageTools.getIntensityDistribution(env, this, component);
    }

    public AImage toBinary(ASysEnv env, int y_lo, int y_hi, int u_lo, int u_hi, int v_lo, int v_hi, int r_lo, int r_hi, int g_lo, int g_hi, int b_lo, int b_hi, int h_lo, int h_hi, int l_lo, int l_hi, int s_lo, int s_hi) {
        return AImageTools.toBinary(env, this, y_lo, y_hi, u_lo, u_hi, v_lo, v_hi, r_lo, r_hi, g_lo, g_hi, b_lo, b_hi, h_lo, h_hi, l_lo, l_hi, s_lo, s_hi);
    }

    public AImage getComponent(ASysEnv env, String component) {
        return AImageTools.getComponent(env, this, component);
    }

    public AImage getProjection(ASysEnv env, String startColor, String endColor, boolean autoNormalize) {
        return AImageTools.getProjection(env, this, startColor, endColor, autoNormalize);
    }

    public AImage recolor(ASysEnv env, String mode) {
        // getBufferedImage calls this overload for images that are not RGB8.
        return AImageTools.recolor(env, this, mode);
    }

    public AImage copy(ASysEnv env) {
        return AImageTools.copy(env, this);
    }

    public AImage inverse(ASysEnv env) {
        return AImageTools.inverse(env, this);
    }

    public AImage crop(ASysEnv env, int left, int top, int width, int height) {
        return AImageTools.crop(env, this, left, top, width, height);
    }

    public AImage shift(ASysEnv env, int xshift, int yshift) {
        return AImageTools.shift(env, this, xshift, yshift);
    }

    public AImage transp(ASysEnv env) {
        return AImageTools.transp(env, this);
    }

    public AImage resize(ASysEnv env, int width, int height, int proportional, int resampling) {
        return AImageTools.resize(env, this, width, height, proportional, resampling);
    }

    public AImage rotateOld(ASysEnv env, double angle, boolean retainSizes, String defaultColor) {
        return AImageTools.rotateOld(env, this, angle, retainSizes, defaultColor);
    }

    public AImage rotate(ASysEnv env, double angle, boolean retainSizes, String defaultColor) {
        return AImageTools.rotate(env, this, angle, retainSizes, defaultColor);
    }

    public AImage extend(ASysEnv env, int width, int height) {
        return AImageTools.extend(env, this, width, height);
    }

    public AImage contrast(ASysEnv env, String component) {
        return AImageTools.contrast(env, this, component);
    }

    public AImage contrastEx(ASysEnv env, String component, int inputLow, int inputHigh, int outputLow, int outputHigh, double gamma) {
        return AImageTools.contrastEx(env, this, component, inputLow, inputHigh, outputLow, outputHigh, gamma);
    }

    public AImage essentialContrast(ASysEnv env, String component, double lowPercentile, double highPercentile, int outputLow, int outputHigh, double gamma) {
        return AImageTools.essentialContrast(env, this, component, lowPercentile, highPercentile, outputLow, outputHigh, gamma);
    }

    public AImage filterByTable(ASysEnv env, byte[] table) {
        return AImageTools.filterByTable(env, this, table);
    }

    public AImage filterComponentByTable(ASysEnv env, String component, byte[] table) {
        return AImageTools.filterComponentByTable(env, this, component, table);
    }

    public AImage equalizeIntensity(ASysEnv env) {
        return AImageTools.equalizeIntensity(env, this);
    }

    public AImage fillPores(ASysEnv env, int connectivity, int fillStep) {
        return AImageTools.fillPores(env, this, connectivity, fillStep);
    }

    public AImage fillRect(ASysEnv env, int x, int y, int width, int height, String color) {
        return AImageTools.fillRect(env, this, x, y, width, height, color);
    }

    public AImage drawLine(ASysEnv env, double nx, double ny, double d, int connectivity, String color) {
        return AImageTools.drawLine(env, this, nx, ny, d, connectivity, color);
    }

    public AImage drawLineSegment(ASysEnv env, int x1, int y1, int x2, int y2, int connectivity, String color) {
        return AImageTools.drawLineSegment(env, this, x1, y1, x2, y2, connectivity, color);
    }

    public AImage drawLines(ASysEnv env, double nx, double ny, double step, int connectivity, String color) {
        return AImageTools.drawLines(env, this, nx, ny, step, connectivity, color);
    }

    public AImage setComponent(ASysEnv env, AImage imageComponent, String component) {
        return AImageTools.setComponent(env, this, imageComponent, component);
    }

    public AImage applyMask(ASysEnv env, AImage mask, String color, double alpha) {
        return AImageTools.applyMask(env, this, mask, color, alpha);
    }

    public AImage copyRegion(ASysEnv env, AImage imageB, int leftA, int topA, int leftB, int topB, int widthB, int heightB) {
        return AImageTools.copyRegion(env, this, imageB, leftA, topA, leftB, topB, widthB, heightB);
    }

    public AImage assembleImage(ASysEnv env, AImage imageComponent2, AImage imageComponent3, String mode) {
        return AImageTools.assembleImage(env, this, imageComponent2, imageComponent3, mode);
    }

    public AImage addConst(int term) {
        // AImageArith group: each method returns the AImage that AImageArith produces from this
        // and the arguments. add, mul(double) and div(double) near the end are shorter forms of
        // sum, mulByConst and mulByConst with the reciprocal.
        return AImageArith.addConst(this, term);
    }

    public AImage mulByConst(double multiplier) {
        return AImageArith.mulByConst(this, multiplier);
    }

    public AImage power(double exponent) {
        return AImageArith.power(this, exponent);
    }

    public AImage exponent() {
        return AImageArith.exponent(this);
    }

    public AImage logarithm() {
        return AImageArith.logarithm(this);
    }

    public AImage min(AImage imageB) {
        return AImageArith.min(this, imageB);
    }

    public AImage max(AImage imageB) {
        return AImageArith.max(this, imageB);
    }

    public AImage sum(AImage imageB) {
        return AImageArith.sum(this, imageB);
    }

    public AImage sub(AImage imageB) {
        return AImageArith.sub(this, imageB);
    }

    public AImage subabs(AImage imageB) {
        return AImageArith.subabs(this, imageB);
    }

    public AImage linear(AImage imageB, int a, int b, int c, int d, boolean abs) {
        return AImageArith.linear(this, imageB, a, b, c, d, abs);
    }

    public AImage mul(AImage imageB, int div) {
        return AImageArith.mul(this, imageB, div);
    }

    public AImage div(AImage imageB, int a, int c, int d, int _0div0) {
        return AImageArith.div(this, imageB, a, c, d, _0div0);
    }

    public AImage geomMean(AImage imageB) {
        return AImageArith.geomMean(this, imageB);
    }

    public AImage composeByMask(AImage imageB, AImage imageMask) {
        return AImageArith.composeByMask(this, imageB, imageMask);
    }

    public AImage addConst(ASysEnv env, int term) {
        // The ASysEnv versions of the arithmetic methods pass env ahead of this.
        return AImageArith.addConst(env, this, term);
    }

    public AImage mulByConst(ASysEnv env, double multiplier) {
        return AImageArith.mulByConst(env, this, multiplier);
    }

    public AImage power(ASysEnv env, double exponent) {
        return AImageArith.power(env, this, exponent);
    }

    public AImage exponent(ASysEnv env) {
        return AImageArith.exponent(env, this);
    }

    public AImage logarithm(ASysEnv env) {
        return AImageArith.logarithm(env, this);
    }

    public AImage min(ASysEnv env, AImage imageB) {
        return AImageArith.min(env, this, imageB);
    }

    public AImage max(ASysEnv env, AImage imageB) {
        return AImageArith.max(env, this, imageB);
    }

    public AImage sum(ASysEnv env, AImage imageB) {
        return AImageArith.sum(env, this, imageB);
    }

    public AImage sub(ASysEnv env, AImage imageB) {
        return AImageArith.sub(env, this, imageB);
    }

    public AImage subabs(ASysEnv env, AImage imageB) {
        return AImageArith.subabs(env, this, imageB);
    }

    public AImage linear(ASysEnv env, AImage imageB, int a, int b, int c, int d, boolean abs) {
        return AImageArith.linear(env, this, imageB, a, b, c, d, abs);
    }

    public AImage mul(ASysEnv env, AImage imageB, int div) {
        return AImageArith.mul(env, this, imageB, div);
    }

    public AImage div(ASysEnv env, AImage imageB, int a, int c, int d, int _0div0) {
        return AImageArith.div(env, this, imageB, a, c, d, _0div0);
    }

    public AImage geomMean(ASysEnv env, AImage imageB) {
        return AImageArith.geomMean(env, this, imageB);
    }

    public AImage composeByMask(ASysEnv env, AImage imageB, AImage imageMask) {
        return AImageArith.composeByMask(env, this, imageB, imageMask);
    }

    public AImage dilation(String pattern) {
        // AImageMorph group. Most methods take a pattern string and forward it unchanged, and the
        // filters without a pattern pass only this.
        return AImageMorph.dilation(this, pattern);
    }

    public AImage erosion(String pattern) {
        return AImageMorph.erosion(this, pattern);
    }

    public AImage open(String pattern) {
        return AImageMorph.open(this, pattern);
    }

    public AImage close(String pattern) {
        return AImageMorph.close(this, pattern);
    }

    public AImage dilationRel(String pattern) {
        return AImageMorph.dilationRel(this, pattern);
    }

    public AImage erosionRel(String pattern) {
        return AImageMorph.erosionRel(this, pattern);
    }

    public AImage erosionCon() {
        return AImageMorph.erosionCon(this);
    }

    public AImage erosionTopo() {
        return AImageMorph.erosionTopo(this);
    }

    public AImage skeleton() {
        return AImageMorph.skeleton(this);
    }

    public AImage skeletonTopo() {
        return AImageMorph.skeletonTopo(this);
    }

    public AImage aglomeration(String pattern) {
        return AImageMorph.aglomeration(this, pattern);
    }

    public AImage deaglomeration(String pattern) {
        return AImageMorph.deaglomeration(this, pattern);
    }

    public AImage gradientInt(String pattern) {
        return AImageMorph.gradientInt(this, pattern);
    }

    public AImage gradientExt(String pattern) {
        return AImageMorph.gradientExt(this, pattern);
    }

    public AImage gradientHigh(String pattern) {
        return AImageMorph.gradientHigh(this, pattern);
    }

    public AImage gradientLow(String pattern) {
        return AImageMorph.gradientLow(this, pattern);
    }

    public AImage gradientBeucher(String pattern) {
        return AImageMorph.gradientBeucher(this, pattern);
    }

    public AImage boundInt(String pattern, int parameter) {
        return AImageMorph.boundInt(this, pattern, parameter);
    }

    public AImage boundExt(String pattern, int parameter) {
        return AImageMorph.boundExt(this, pattern, parameter);
    }

    public AImage boundHigh(String pattern, int parameter) {
        return AImageMorph.boundHigh(this, pattern, parameter);
    }

    public AImage boundLow(String pattern, int parameter) {
        return AImageMorph.boundLow(this, pattern, parameter);
    }

    public AImage boundBeucher(String pattern, int parameter) {
        return AImageMorph.boundBeucher(this, pattern, parameter);
    }

    public AImage peak(String pattern) {
        return AImageMorph.peak(this, pattern);
    }

    public AImage crater(String pattern) {
        return AImageMorph.crater(this, pattern);
    }

    public AImage ridge(String pattern) {
        return AImageMorph.ridge(this, pattern);
    }

    public AImage valley(String pattern) {
        return AImageMorph.valley(this, pattern);
    }

    public AImage sweep(String pattern) {
        return AImageMorph.sweep(this, pattern);
    }

    public AImage fill(String pattern) {
        return AImageMorph.fill(this, pattern);
    }

    public AImage equalization(String pattern) {
        return AImageMorph.equalization(this, pattern);
    }

    public AImage smooth(String pattern) {
        return AImageMorph.smooth(this, pattern);
    }

    public AImage lofilter1() {
        return AImageMorph.lofilter1(this);
    }

    public AImage lofilter2() {
        return AImageMorph.lofilter2(this);
    }

    public AImage lofilter3() {
        return AImageMorph.lofilter3(this);
    }

    public AImage hifilter1() {
        return AImageMorph.hifilter1(this);
    }

    public AImage hifilter2() {
        return AImageMorph.hifilter2(this);
    }

    public AImage hifilter3() {
        return AImageMorph.hifilter3(this);
    }

    public AImage arithLaplace(String pattern) {
        return AImageMorph.arithLaplace(this, pattern);
    }

    public AImage morphLaplace(String pattern) {
        return AImageMorph.morphLaplace(this, pattern);
    }

    public AImage streapFilter(String pattern) {
        return AImageMorph.streapFilter(this, pattern);
    }

    public AImage subgranulometry(String pattern) {
        return AImageMorph.subgranulometry(this, pattern);
    }

    public AImage granulometry(String pattern, int parameter) {
        return AImageMorph.granulometry(this, pattern, parameter);
    }

    public AImage dilation(ASysEnv env, String pattern) {
        // The ASysEnv versions of the morphology methods, in the same order as above.
        return AImageMorph.dilation(env, this, pattern);
    }

    public AImage erosion(ASysEnv env, String pattern) {
        return AImageMorph.erosion(env, this, pattern);
    }

    public AImage open(ASysEnv env, String pattern) {
        return AImageMorph.open(env, this, pattern);
    }

    public AImage close(ASysEnv env, String pattern) {
        return AImageMorph.close(env, this, pattern);
    }

    public AImage dilationRel(ASysEnv env, String pattern) {
        return AImageMorph.dilationRel(env, this, pattern);
    }

    public AImage erosionRel(ASysEnv env, String pattern) {
        return AImageMorph.erosionRel(env, this, pattern);
    }

    public AImage erosionCon(ASysEnv env) {
        return AImageMorph.erosionCon(env, this);
    }

    public AImage erosionTopo(ASysEnv env) {
        return AImageMorph.erosionTopo(env, this);
    }

    public AImage skeleton(ASysEnv env) {
        return AImageMorph.skeleton(env, this);
    }

    public AImage skeletonTopo(ASysEnv env) {
        return AImageMorph.skeletonTopo(env, this);
    }

    public AImage aglomeration(ASysEnv env, String pattern) {
        return AImageMorph.aglomeration(env, this, pattern);
    }

    public AImage deaglomeration(ASysEnv env, String pattern) {
        return AImageMorph.deaglomeration(env, this, pattern);
    }

    public AImage gradientInt(ASysEnv env, String pattern) {
        return AImageMorph.gradientInt(env, this, pattern);
    }

    public AImage gradientExt(ASysEnv env, String pattern) {
        return AImageMorph.gradientExt(env, this, pattern);
    }

    public AImage gradientHigh(ASysEnv env, String pattern) {
        return AImageMorph.gradientHigh(env, this, pattern);
    }

    public AImage gradientLow(ASysEnv env, String pattern) {
        return AImageMorph.gradientLow(env, this, pattern);
    }

    public AImage gradientBeucher(ASysEnv env, String pattern) {
        return AImageMorph.gradientBeucher(env, this, pattern);
    }

    public AImage boundInt(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.boundInt(env, this, pattern, parameter);
    }

    public AImage boundExt(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.boundExt(env, this, pattern, parameter);
    }

    public AImage boundHigh(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.boundHigh(env, this, pattern, parameter);
    }

    public AImage boundLow(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.boundLow(env, this, pattern, parameter);
    }

    public AImage boundBeucher(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.boundBeucher(env, this, pattern, parameter);
    }

    public AImage peak(ASysEnv env, String pattern) {
        return AImageMorph.peak(env, this, pattern);
    }

    public AImage crater(ASysEnv env, String pattern) {
        return AImageMorph.crater(env, this, pattern);
    }

    public AImage ridge(ASysEnv env, String pattern) {
        return AImageMorph.ridge(env, this, pattern);
    }

    public AImage valley(ASysEnv env, String pattern) {
        return AImageMorph.valley(env, this, pattern);
    }

    public AImage sweep(ASysEnv env, String pattern) {
        return AImageMorph.sweep(env, this, pattern);
    }

    public AImage fill(ASysEnv env, String pattern) {
        return AImageMorph.fill(env, this, pattern);
    }

    public AImage equalization(ASysEnv env, String pattern) {
        return AImageMorph.equalization(env, this, pattern);
    }

    public AImage smooth(ASysEnv env, String pattern) {
        return AImageMorph.smooth(env, this, pattern);
    }

    public AImage lofilter1(ASysEnv env) {
        return AImageMorph.lofilter1(env, this);
    }

    public AImage lofilter2(ASysEnv env) {
        return AImageMorph.lofilter2(env, this);
    }

    public AImage lofilter3(ASysEnv env) {
        return AImageMorph.lofilter3(env, this);
    }

    public AImage hifilter1(ASysEnv env) {
        return AImageMorph.hifilter1(env, this);
    }

    public AImage hifilter2(ASysEnv env) {
        return AImageMorph.hifilter2(env, this);
    }

    public AImage hifilter3(ASysEnv env) {
        return AImageMorph.hifilter3(env, this);
    }

    public AImage arithLaplace(ASysEnv env, String pattern) {
        return AImageMorph.arithLaplace(env, this, pattern);
    }

    public AImage morphLaplace(ASysEnv env, String pattern) {
        return AImageMorph.morphLaplace(env, this, pattern);
    }

    public AImage streapFilter(ASysEnv env, String pattern) {
        return AImageMorph.streapFilter(env, this, pattern);
    }

    public AImage subgranulometry(ASysEnv env, String pattern) {
        return AImageMorph.subgranulometry(env, this, pattern);
    }

    public AImage granulometry(ASysEnv env, String pattern, int parameter) {
        return AImageMorph.granulometry(env, this, pattern, parameter);
    }

    public AImage stat(String pattern, double percentile, AImage imageB, double multiplier) {
        // AImageRank group. These dilation, erosion, open, close and gradient overloads differ
        // from the AImageMorph ones by the level and imageL/imageH arguments, so the compiler
        // picks the rank version whenever those arguments are present.
        return AImageRank.stat(this, pattern, percentile, imageB, multiplier);
    }

    public AImage rank(String pattern, AImage imageB, double multiplier) {
        return AImageRank.rank(this, pattern, imageB, multiplier);
    }

    public AImage mean(String pattern, int defaultIntensity, AImage imageL, AImage imageH) {
        return AImageRank.mean(this, pattern, defaultIntensity, imageL, imageH);
    }

    public AImage dilation(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.dilation(this, pattern, level, imageL, imageH);
    }

    public AImage erosion(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.erosion(this, pattern, level, imageL, imageH);
    }

    public AImage close(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.close(this, pattern, level, imageL, imageH);
    }

    public AImage open(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.open(this, pattern, level, imageL, imageH);
    }

    public AImage cut(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.cut(this, pattern, level, imageL, imageH);
    }

    public AImage localContrast(String pattern, double level, double contrast, int defaultIntensity, AImage imageL, AImage imageH) {
        return AImageRank.localContrast(this, pattern, level, contrast, defaultIntensity, imageL, imageH);
    }

    public AImage gradientInt(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientInt(this, pattern, level, imageL, imageH);
    }

    public AImage gradientExt(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientExt(this, pattern, level, imageL, imageH);
    }

    public AImage gradientHigh(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientHigh(this, pattern, level, imageL, imageH);
    }

    public AImage gradientLow(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientLow(this, pattern, level, imageL, imageH);
    }

    public AImage gradientBeucher(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientBeucher(this, pattern, level, imageL, imageH);
    }

    public AImage rankIncDec(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.rankIncDec(this, pattern, level, imageL, imageH);
    }

    public AImage closeRank(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.closeRank(this, pattern, level, imageL, imageH);
    }

    public AImage openRank(String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.openRank(this, pattern, level, imageL, imageH);
    }

    public AImage stat(ASysEnv env, String pattern, double percentile, AImage imageB, double multiplier) {
        // The ASysEnv versions of the rank methods.
        return AImageRank.stat(env, this, pattern, percentile, imageB, multiplier);
    }

    public AImage rank(ASysEnv env, String pattern, AImage imageB, double multiplier) {
        return AImageRank.rank(env, this, pattern, imageB, multiplier);
    }

    public AImage mean(ASysEnv env, String pattern, int defaultIntensity, AImage imageL, AImage imageH) {
        return AImageRank.mean(env, this, pattern, defaultIntensity, imageL, imageH);
    }

    public AImage dilation(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.dilation(env, this, pattern, level, imageL, imageH);
    }

    public AImage erosion(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.erosion(env, this, pattern, level, imageL, imageH);
    }

    public AImage close(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.close(env, this, pattern, level, imageL, imageH);
    }

    public AImage open(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.open(env, this, pattern, level, imageL, imageH);
    }

    public AImage cut(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.cut(env, this, pattern, level, imageL, imageH);
    }

    public AImage localContrast(ASysEnv env, String pattern, double level, double contrast, int defaultIntensity, AImage imageL, AImage imageH) {
        return AImageRank.localContrast(env, this, pattern, level, contrast, defaultIntensity, imageL, imageH);
    }

    public AImage gradientInt(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientInt(env, this, pattern, level, imageL, imageH);
    }

    public AImage gradientExt(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientExt(env, this, pattern, level, imageL, imageH);
    }

    public AImage gradientHigh(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientHigh(env, this, pattern, level, imageL, imageH);
    }

    public AImage gradientLow(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientLow(env, this, pattern, level, imageL, imageH);
    }

    public AImage gradientBeucher(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.gradientBeucher(env, this, pattern, level, imageL, imageH);
    }

    public AImage rankIncDec(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.rankIncDec(env, this, pattern, level, imageL, imageH);
    }

    public AImage closeRank(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.closeRank(env, this, pattern, level, imageL, imageH);
    }

    public AImage openRank(ASysEnv env, String pattern, double level, AImage imageL, AImage imageH) {
        return AImageRank.openRank(env, this, pattern, level, imageL, imageH);
    }

    public int countParticles(int connectivity, int region) {
        // AImageMeas group, returning counts or measurement arrays; connectivity, region and
        // directionsCount are passed through unchanged.
        return AImageMeas.countParticles(this, connectivity, region);
    }

    public int[] countNeighbours(AImage neighbours, int connectivity, int region) {
        return AImageMeas.countNeighbours(this, neighbours, connectivity, region);
    }

    public int[] intensityDistributions(AImage mask, String component, int connectivity, int region) {
        return AImageMeas.intensityDistributions(this, mask, component, connectivity, region);
    }

    public double measureFraction(int region) {
        return AImageMeas.measureFraction(this, region);
    }

    public int[] getParticlesRect(int connectivity, int region) {
        return AImageMeas.getParticlesRect(this, connectivity, region);
    }

    public int[] getParticlesXYMin(int connectivity, int region) {
        return AImageMeas.getParticlesXYMin(this, connectivity, region);
    }

    public float[] measureWeightCenters(int connectivity, int region) {
        return AImageMeas.measureWeightCenters(this, connectivity, region);
    }

    public float[] measureAreas(int connectivity, int region) {
        return AImageMeas.measureAreas(this, connectivity, region);
    }

    public float[] measurePerimeters(int connectivity, int region) {
        return AImageMeas.measurePerimeters(this, connectivity, region);
    }

    public float[] measureMeshSizes(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureMeshSizes(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjDir(double directionAngle, int connectivity, int region) {
        return AImageMeas.measurePrjDir(this, directionAngle, connectivity, region);
    }

    public float[] measurePrjAll(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjAll(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMax(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMax(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMin(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMin(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjAvr(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjAvr(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMed(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMed(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjOrtho(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjOrtho(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMaxDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMaxDir(this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMinDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMinDir(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDAll(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDAll(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMax(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMax(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMin(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMin(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDAvr(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDAvr(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMed(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMed(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDOrtho(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDOrtho(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMaxDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMaxDir(this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMinDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMinDir(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDAll(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDAll(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMax(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMax(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMin(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMin(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDAvr(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDAvr(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMed(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMed(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDOrtho(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDOrtho(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMaxDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMaxDir(this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMinDir(int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMinDir(this, connectivity, region, directionsCount);
    }

    public int countParticles(ASysEnv env, int connectivity, int region) {
        // The ASysEnv versions of the measurement methods.
        return AImageMeas.countParticles(env, this, connectivity, region);
    }

    public int[] countNeighbours(ASysEnv env, AImage neighbours, int connectivity, int region) {
        return AImageMeas.countNeighbours(env, this, neighbours, connectivity, region);
    }

    public int[] intensityDistributions(ASysEnv env, AImage mask, String component, int connectivity, int region) {
        return AImageMeas.intensityDistributions(env, this, mask, component, connectivity, region);
    }

    public double measureFraction(ASysEnv env, int region) {
        return AImageMeas.measureFraction(env, this, region);
    }

    public int[] getParticlesRect(ASysEnv env, int connectivity, int region) {
        return AImageMeas.getParticlesRect(env, this, connectivity, region);
    }

    public int[] getParticlesXYMin(ASysEnv env, int connectivity, int region) {
        return AImageMeas.getParticlesXYMin(env, this, connectivity, region);
    }

    public float[] measureWeightCenters(ASysEnv env, int connectivity, int region) {
        return AImageMeas.measureWeightCenters(env, this, connectivity, region);
    }

    public float[] measureAreas(ASysEnv env, int connectivity, int region) {
        return AImageMeas.measureAreas(env, this, connectivity, region);
    }

    public float[] measurePerimeters(ASysEnv env, int connectivity, int region) {
        return AImageMeas.measurePerimeters(env, this, connectivity, region);
    }

    public float[] measureMeshSizes(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureMeshSizes(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjDir(ASysEnv env, double directionAngle, int connectivity, int region) {
        return AImageMeas.measurePrjDir(env, this, directionAngle, connectivity, region);
    }

    public float[] measurePrjAll(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjAll(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMax(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMax(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMin(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMin(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjAvr(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjAvr(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMed(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMed(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjOrtho(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjOrtho(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMaxDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMaxDir(env, this, connectivity, region, directionsCount);
    }

    public float[] measurePrjMinDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measurePrjMinDir(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDAll(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDAll(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMax(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMax(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMin(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMin(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDAvr(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDAvr(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMed(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMed(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDOrtho(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDOrtho(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMaxDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMaxDir(env, this, connectivity, region, directionsCount);
    }

    public float[] measureIntDMinDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureIntDMinDir(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDAll(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDAll(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMax(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMax(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMin(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMin(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDAvr(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDAvr(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMed(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMed(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDOrtho(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDOrtho(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMaxDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMaxDir(env, this, connectivity, region, directionsCount);
    }

    public float[] measureExtDMinDir(ASysEnv env, int connectivity, int region, int directionsCount) {
        return AImageMeas.measureExtDMinDir(env, this, connectivity, region, directionsCount);
    }

    public int[] getContourPoints(int connectivity, int region) {
        // AImageParticles group: contour points, particle filters and selections, and hulls
        // returned as Object[].
        return AImageParticles.getContourPoints(this, connectivity, region);
    }

    public AImage textureFilter(int areaThreshold, int connectivity, int region) {
        return AImageParticles.textureFilter(this, areaThreshold, connectivity, region);
    }

    public AImage granReconstruction(String pattern, double nucleusRatio, int connectivity, int region) {
        return AImageParticles.granReconstruction(this, pattern, nucleusRatio, connectivity, region);
    }

    public AImage deleteExtParticles(int frameOffset, int connectivity, int region) {
        return AImageParticles.deleteExtParticles(this, frameOffset, connectivity, region);
    }

    public AImage filterParticles(byte[] filter, int connectivity, int region) {
        return AImageParticles.filterParticles(this, filter, connectivity, region);
    }

    public AImage getParticleByPerimeterPoint(int x, int y, int connectivity, int region) {
        return AImageParticles.getParticleByPerimeterPoint(this, x, y, connectivity, region);
    }

    public AImage getParticleByNumber(int particleNumber, int connectivity, int region) {
        return AImageParticles.getParticleByNumber(this, particleNumber, connectivity, region);
    }

    public AImage getSelectedParticles(int[] points, int connectivity, int particleModel) {
        return AImageParticles.getSelectedParticles(this, points, connectivity, particleModel);
    }

    public Object[] getHulls(int connectivity, int region, boolean separate) {
        return AImageParticles.getHulls(this, connectivity, region, separate);
    }

    public int[] getContourPoints(ASysEnv env, int connectivity, int region) {
        // The ASysEnv versions of the particle methods.
        return AImageParticles.getContourPoints(env, this, connectivity, region);
    }

    public AImage textureFilter(ASysEnv env, int areaThreshold, int connectivity, int region) {
        return AImageParticles.textureFilter(env, this, areaThreshold, connectivity, region);
    }

    public AImage granReconstruction(ASysEnv env, String pattern, double nucleusRatio, int connectivity, int region) {
        return AImageParticles.granReconstruction(env, this, pattern, nucleusRatio, connectivity, region);
    }

    public AImage deleteExtParticles(ASysEnv env, int frameOffset, int connectivity, int region) {
        return AImageParticles.deleteExtParticles(env, this, frameOffset, connectivity, region);
    }

    public AImage filterParticles(ASysEnv env, byte[] filter, int connectivity, int region) {
        return AImageParticles.filterParticles(env, this, filter, connectivity, region);
    }

    public AImage getParticleByPerimeterPoint(ASysEnv env, int x, int y, int connectivity, int region) {
        return AImageParticles.getParticleByPerimeterPoint(env, this, x, y, connectivity, region);
    }

    public AImage getParticleByNumber(ASysEnv env, int particleNumber, int connectivity, int region) {
        return AImageParticles.getParticleByNumber(env, this, particleNumber, connectivity, region);
    }

    public AImage getSelectedParticles(ASysEnv env, int[] points, int connectivity, int particleModel) {
        return AImageParticles.getSelectedParticles(env, this, points, connectivity, particleModel);
    }

    public Object[] getHulls(ASysEnv env, int connectivity, int region, boolean separate) {
        return AImageParticles.getHulls(env, this, connectivity, region, separate);
    }

    public AImage toBinary(int y_lo, int y_hi) {
        ASysEnv env = ASystem.getEnv();
        // Looks up the procedure by name in the global environment, sets only image, y_lo and
        // y_hi, executes it, and casts its "result" object to AImage. The other sixteen thresholds
        // of the long overload are not set here.
        ASysProc proc = env.newProcedure("AImageTools.toBinary");
        proc.setArgObject("image", this);
        proc.setArgInt("y_lo", y_lo);
        proc.setArgInt("y_hi", y_hi);
        return (AImage)ASysProcTools.execAndGetObject(env, proc, "result");
    }

    public AImage getY()
    {
        // A colour mode equal to "Y8" returns this same object, not a copy, so changes to the
        // result also change this image. Otherwise getComponent returns a new image.
        if ("Y8".equals(getColorMode()))
            return this;
        else
            return getComponent("Y8");
    }

    public AImage getY(ATools.Sizes requiredSizes)
    {
        // Resizes before extracting, so the resize works on every component. When the sizes
        // already match, resize returns this.
        AImage result = resize(requiredSizes);
        return result.getY();
    }

    public byte[] getBytes()
    {
        // Component 0, read through readComponent(null, 0).
        return readComponent(0);
    }

    public AImage resize(ATools.Sizes newSizes) {
        ATools.Sizes sizes = sizes();
        // Equal sizes, as judged by ATools.Sizes.equals, return this itself. Otherwise the image
        // is resized with the fixed arguments proportional 0 and resampling 1.
        AImage result = sizes.equals(newSizes) ? this :
            resize(newSizes.sx(), newSizes.sy(), 0, 1);
        return result;
    }

    public AImage add(AImage b) {
        return sum(b);
    }

    public AImage add(int v) {
        return addConst(v);
    }

    public AImage mul(double multiplier) {
        return mulByConst(multiplier);
    }

    public AImage div(double divider) {
        // Division is done as multiplication by the reciprocal, so divider 4 becomes
        // mulByConst(0.25) and divider 0 passes Infinity.
        return mulByConst(1.0/divider);
    }

    public AImage inc(int v) {
        byte[] table = new byte[256];
        for (int k = 0; k < table.length; k++)
            table[k] = (byte)(k + v);
        return filterByTable(table);
    }

    public AImage dec(int v) {
        // Implemented as an increment by -v through the same table.
        return inc(-v);
    }

    /**
     * A chain-coded line: a start point and one direction code per unit step, walked by
     * getEndPoint, getWeightCenter, invert and XContour.
     */
    public static class Contour {

        /**
         * Each code is a distinct byte, and DIR_NONE is 0. In every walk here, L and R change x by
         * -1 and +1, D and U change y by -1 and +1, and diagonals combine both. DIR_NONE and
         * unknown codes move nothing.
         */
        public static final byte
            DIR_NONE = 0,
            DIR_L = 1,
            DIR_R = 4,
            DIR_D = 2,
            DIR_U = 8,
            DIR_DL = 16,
            DIR_DR = 32,
            DIR_UL = 64,
            DIR_UR = -127;

        public int xStart = 0;
        public int yStart = 0;
        /**
         * Null means no steps; every method below treats it like an empty array.
         */
        public byte[] directions;

        public Contour()
        {
            xStart = 0;
            directions = null;
        }

        public Contour(int cntDirs)
        {
            xStart = 0;
            // A count of zero or less leaves directions null rather than creating an empty array.
            directions = cntDirs > 0 ? new byte[cntDirs] : null;
        }

        public int[] getStartPoint()
        {
            // Returns a new two-element {x, y} array on each call.
            return new int[] {xStart, yStart};
        }

        public int[] getEndPoint()
        {
            // Replays every step from the start. Example: from (5, 5), the steps R, R, U end at
            // (7, 6).
            int x = xStart, y = yStart;
            int len = directions == null ? 0 : directions.length;
            for (int k = 0; k < len; k++) {
                switch (directions[k]) {
                    case DIR_UR: x++; y++; break;
                    case DIR_L: x--; break;
                    case DIR_D: y--; break;
                    case DIR_R: x++; break;
                    case DIR_U: y++; break;
                    case DIR_DL: x--; y--; break;
                    case DIR_DR: x++; y--; break;
                    case DIR_UL: x--; y++; break;
                }
            }
            return new int[] {x, y};
        }

        public float[] getWeightCenter()
        {
            int x = 0, y = 0;
            int len = directions == null ? 0 : directions.length;
            for (int k = 0; k < len; k++) {
                switch (directions[k]) {
                    // Averages the start point and the point after each step except the last. Step
                    // k moves all later points, and len - k - 1 of the averaged points come after
                    // it, so its offset is weighted by that count. Example: start (0, 0) with R, U
                    // gives x = 1 and y = 0, hence (0.5, 0), the mean of (0, 0) and (1, 0).
                    case DIR_UR: x += len - k - 1; y += len - k - 1; break;
                    case DIR_L: x -= len - k - 1; break;
                    case DIR_D: y -= len - k - 1; break;
                    case DIR_R: x += len - k - 1; break;
                    case DIR_U: y += len - k - 1; break;
                    case DIR_DL: x -= len - k - 1; y -= len - k - 1; break;
                    case DIR_DR: x += len - k - 1; y -= len - k - 1; break;
                    case DIR_UL: x -= len - k - 1; y += len - k - 1; break;
                }
            }
            // With no steps, len is 0 and both coordinates become NaN from 0 / 0.
            return new float[] {xStart + (float)x / len, yStart + (float)y / len};
        }

        public void invert()
        {
            int len = directions == null ? 0 : directions.length;
            if (len <= 0)
                return;
            byte[] newDirections = new byte[len];
            for (int k = 0; k < len; k++) {
                switch (directions[k]) {
                    // Reverses the path in place. Each step moves the start along it, so the new
                    // start is the old end, and the opposite code goes to the mirrored index.
                    // Example: start (0, 0) with R, U becomes start (1, 1) with D, L, which walks
                    // back to (0, 0). An unknown code moves nothing and leaves 0 in its mirrored
                    // slot.
                    case DIR_UR: xStart++; yStart++; newDirections[len - 1 - k] = DIR_DL; break;
                    case DIR_L: xStart--; newDirections[len - 1 - k] = DIR_R; break;
                    case DIR_D: yStart--; newDirections[len - 1 - k] = DIR_U; break;
                    case DIR_R: xStart++; newDirections[len - 1 - k] = DIR_L; break;
                    case DIR_U: yStart++; newDirections[len - 1 - k] = DIR_D; break;
                    case DIR_DL: xStart--; yStart--; newDirections[len - 1 - k] = DIR_UR; break;
                    case DIR_DR: xStart++; yStart--; newDirections[len - 1 - k] = DIR_UL; break;
                    case DIR_UL: xStart--; yStart++; newDirections[len - 1 - k] = DIR_DR; break;
                }
            }
            directions = newDirections;
        }
    }

    public Contour[] getLinesContours(int connectivity, int region) {
        ASysEnv env = ASystem.getEnv();
        ASysProc proc = env.newProcedure("AImageParticles.getLinesContours");
        proc.setArgObject("image", this);
        proc.setArgInt("connectivity", connectivity);
        proc.setArgInt("region", region);
        // Executes the named procedure through the global environment, then reads three result
        // arrays from it.
        proc.exec();
        // startPoints holds one x, y pair per contour, lengthes holds each contour's step count,
        // and directions holds all the steps back to back.
        int[] startPoints = proc.getResInts("startPoints");
        int[] lengthes = proc.getResInts("lengthes");
        byte[] directions = proc.getResBytes("directions");

        int len = 0;
        if (lengthes != null)
            len = lengthes.length;

        Contour res[] = null;

        // A null or empty lengthes array makes the method return null, not an empty array, so
        // callers must check for null.
        if (len > 0) {
            res = new Contour[len];
            int ofs = 0;
            for (int k = 0; k < len; k++) {
                res[k] = new Contour();
                res[k].xStart = startPoints[2 * k];
                res[k].yStart = startPoints[2 * k + 1];
                // Contour k takes lengthes[k] bytes starting at the running offset. With lengthes
                // 3 and 2, it takes bytes 0-2 and then 3-4.
                res[k].directions = AArrays.copy(directions, ofs, lengthes[k]);
                ofs += lengthes[k];
            }
            return res;
        }

        return res;
    }

    /**
     * Re-expresses a Contour as a start point, an x direction dx of +1 or -1, and a y change for
     * each column along x, with yPreferred deciding which vertical moves are followed.
     */
    public static class XContour {

        /**
         * XDIR_* select the x direction, and YPREFERRED_* select whether downward (MIN) or upward
         * (MAX) vertical moves are followed. Both pairs reuse the values 1 and 2.
         */
        public static final byte
            XDIR_MINUS = 1,
            XDIR_PLUS = 2,
            YPREFERRED_MIN = 1,
            YPREFERRED_MAX = 2;

        public int xStart;
        public int yStart;
        public int dx;
        public int[] dy;

        public XContour(Contour contour, byte xDir, byte yPreferred)
        {
            // A null contour leaves every field at its default: start 0, 0, dx 0 and dy null.
            if (contour == null)
                return;
            this.xStart = contour.xStart;
            this.yStart = contour.yStart;
            int len = contour.directions == null ? 0 : contour.directions.length;
            // With no steps, the start is copied while dx stays 0 and dy stays null.
            if (len <= 0)
                return;
            // Any xDir other than XDIR_MINUS gives dx = 1.
            this.dx = (xDir == XDIR_MINUS ? -1 : 1);
            this.dy = new int[len];
            int x = xStart, y = yStart;
            int xPrev = x, yPrev = y;
            int j = 0;
            for (int k = 0; k < len; k++) {
                // Uses the same step walk as Contour.getEndPoint.
                switch (contour.directions[k]) {
                    case Contour.DIR_UR: x++; y++; break;
                    case Contour.DIR_L: x--; break;
                    case Contour.DIR_D: y--; break;
                    case Contour.DIR_R: x++; break;
                    case Contour.DIR_U: y++; break;
                    case Contour.DIR_DL: x--; y--; break;
                    case Contour.DIR_DR: x++; y--; break;
                    case Contour.DIR_UL: x--; y++; break;
                }
                if (xPrev == x) {
                    // A vertical step counts only when it goes the preferred way, down for MIN and
                    // up for MAX. Before any column has been recorded, it moves yStart itself.
                    if ((yPreferred == YPREFERRED_MIN && yPrev > y) ||
                        (yPreferred == YPREFERRED_MAX && yPrev < y))
                    {
                        if (j == 0)
                            yStart = y;
                        else {
                            dy[j] = y - yPrev;
                        }
                        yPrev = y;
                    }
                    continue;
                }
                // A step along xDir closes a column: dy[j] records the y change since the last
                // recorded point, and the cursor advances to this point.
                if ((xPrev < x && xDir == XDIR_PLUS) || (xPrev > x && xDir == XDIR_MINUS)) {
                    dy[j++] = y - yPrev;
                    xPrev = x;
                    yPrev = y;
                } else if ((yPreferred == YPREFERRED_MIN && yPrev > y) ||
                           (yPreferred == YPREFERRED_MAX && yPrev < y))
                {
                    // A step against xDir that moves y the preferred way merges into the previous
                    // column and lowers j, when a column exists.
                    if (j > 0) {
                        dy[j-1] += y - yPrev - dy[j];
                        j--;
                    }
                }
            }
            // When fewer than len - 1 columns were recorded, dy is cut to its first j + 1 entries.
            if (j < len - 1) {
                dy = AArrays.copy(dy, 0, j + 1);
            }
        }

        public void crop(int xmin, int xmax) // auto min, max
        {
            if (dy == null)
                return;
            if (xmin > xmax) {
                int tmp = xmin; xmin = xmax; xmax = tmp;
            }
            // A start outside [xmin, xmax] discards the whole line by setting dy to null, even if
            // later columns would fall inside the range.
            if ((xStart < xmin && xStart < xmax) ||
                (xStart > xmin && xStart > xmax))
            {
                dy = null;
                return;
            }
            int x = xStart, y = yStart;
            int len = dy.length;
            // A line that already runs exactly from one bound to the other is kept as it is.
            if ((dx == 1 && xStart == xmin && xStart + len == xmax) ||
                (dx == -1 && xStart == xmax && xStart - len == xmin))
                return;
            int k;
            for (k = 0; k < len && (dx > 0 ? x < xmin : x > xmax); k++) {
                if (dx > 0) x++; else x--;
                y += dy[k];
            }
            xStart = x;
            yStart = y;
            // Keeps at most the columns that fit before the far bound. Example: dx = 1, xStart =
            // 10, 8 entries and range 5..15. The start is inside, so k stays 0 and min(8, 15 - 10)
            // = 5 entries remain.
            dy = AArrays.copy(dy, k, Math.min(len - k, dx > 0 ? xmax - x : x - xmin));
        }
    }

    /**
     * Holds the two int arrays from the getLinesEnds procedure in package-private fields.
     */
    public static class LinesEndsResults implements AParameters {

        int[] endsCount;
        int[] endsPoint;

        public LinesEndsResults (AImage image)
        {
            // The procedure runs once, inside the constructor, against the global environment.
            ASysEnv env = ASystem.getEnv();
            ASysProc proc = env.newProcedure("AImageParticles.getLinesEnds");
            proc.setArgObject("image", image);
            proc.exec();

            endsCount = proc.getResInts("endsCount");
            endsPoint = proc.getResInts("endsPoint");
        }
    }

    public LinesEndsResults getLinesEnds()
    {
        // Each call constructs a new result, so the procedure runs again every time.
        return new LinesEndsResults(this);
    }

    static {
        // Runs once during class initialization, after resBundle has been loaded. A failed load
        // throws UnsatisfiedLinkError out of class initialization, and the native methods cannot
        // be used until the library is loaded.
        System.loadLibrary("S7AImage");
    }

    /**
     * Declared last, but static initialization finishes before any constructor can run, so it
     * starts at 0. It counts the bytes that afterCreate added since the last forced collection.
     */
    private static long usedMemory = 0L;
}
