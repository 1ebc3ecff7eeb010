/*
 * Renders an XML cell that refers to an image file. CreateRenderer supplies an ImageFetcher to
 * BasicCellRenderer. Its RenderContent parses the XML into a TypeCast, and RenderForm then loads
 * the AImage, collects tooltip values from the image and its file, and scales it to the host's w
 * and h via CRAImage.makeImage. RenderForm asserts that RenderContent has already set the
 * TypeCast. Icons come from CRAImage and message strings from the resource bundle.
 */
package dorlavik.cell.renderer;

import tornetro.ASysException;
import tornetro.ASystem;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

import com.dorlavik.text.FileType;

import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;

import dorlavik.cell.TypeCast;
import dorlavik.cell.renderer.fopsvg.BasicCellRenderer;

/**
 * Renderer for the reference to an image.
 *
 *
 */
public final class XCRXImage extends BasicCellRenderer {
    /**
     * Loaded at class initialization; a missing bundle makes the class fail to initialize.
     */
    protected static final ResourceBundle res = ResourceBundle.getBundle("dorlavik.cell.renderer.resources.XCRXImage");

    public XCRXImage() {
    }

    protected URL getIconUrl() { return CRAImage.CR_ICON_URL; }

    protected Icon getDefaultIcon() { return CRAImage.CR_ICON; }

    protected String GetString(String key) {
        return res.getString(key);
    }


    private static final class ImageFetcher implements IRenderer {
        private XCRXImage host;
        private TypeCast typeCast;
        private Object[] tooltipData;

        ImageFetcher(XCRXImage h) {
            host = h;
        }

        public Object[] GetTooltipData() {
            return tooltipData;
        }

        public void RenderContent() {
            typeCast = TypeCast.createFromXml((String)host.value);
            if(null == typeCast) {
                // XML that yields no TypeCast is reported as an ASysException.
                throw new ASysException();
            }
        }

        public Image RenderForm() {
            assert !(null == typeCast);
            AImage aimg = null;
            try {
                // The parent folder may be null for a root path, in which case "/" is shown.
                File f = new File(typeCast.toURI().normalize());
                File g = f.getParentFile();
                aimg = (AImage)typeCast.getObject(ASystem.getEnv());

                // Tooltip values are width, height, file type, size in KB, size in bytes, name and
                // folder. The KB value is length / 1024.0 with one decimal, e.g. 1536 bytes gives
                // 1.5.
                tooltipData = new Object[] {
                    String.valueOf(aimg.getWidth()),
                    String.valueOf(aimg.getHeight()),
                    findImageType(f),
                    ATools.toS(f.length() / 1024.0, 1),
                    String.valueOf(f.length()),
                    f.getName(),
                    (null == g ? "/" : g.getAbsolutePath())
                };
                return CRAImage.makeImage(aimg, host.w, host.h);
            } catch(Exception x) {
                // Any failure while loading or measuring is wrapped in an ASysException.
                throw new ASysException(x);
            } finally {
                // The AImage is disposed on both success and failure, after makeImage has
                // returned.
                if(null != aimg) aimg.dispose();
            }
        }

        /**
         * Rebinds the fetcher to a new host while keeping its TypeCast and tooltip data; needClean
         * is not used.
         */
        public IRenderer Reuse(BasicCellRenderer cr, boolean needClean) {
            host = (XCRXImage)cr;
            return this;
        }
    }

    protected IRenderer CreateRenderer() {
        return new ImageFetcher(this);
    }

    /**
     * Display names for types whose short name differs; any other type keeps its upper-cased name.
     */
    private static Map imageTypeMisnomers = new HashMap();
    static {
        imageTypeMisnomers.put("JPG", "JPEG");
        imageTypeMisnomers.put("TIF", "TIFF");
        imageTypeMisnomers.put("BMP", "Microsoft Bitmap");
    }

    private static String findImageType(File f) {
        assert !(null == f);
        // For example, a type named "jpg" is upper-cased to "JPG" and shown as "JPEG".
        final String s = FileType.create(f).getName().toUpperCase();
        Object o = imageTypeMisnomers.get(s);
        return (null == o ? s : o.toString());
    }
}
