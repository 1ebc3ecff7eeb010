package tools.reports;

import tornetro.APlugin;
import tornetro.lib.AException;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.lib.HtmlPage;

import com.dorlavik.graph.MultiGraph;
import com.zennovio.plugins.Graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * <p>Static functions for templates, which generate HTML fragments
 * and save the necessary image files into the HTML directory.</p>
 */
public class TemplateFunctions extends ATools implements APlugin {
    /**
     * Any debugLevel of 1 or more makes every function here print its timings.
     */
    public static class AlviRexSection {
        public static int debugLevel = 0;
    }

    /**
     * The abstract base lets callers catch every argument or writer error of this class as one
     * type.
     */
    public abstract static class LocalException extends AException {
        public LocalException() {}

        public LocalException(String message) {
            super(message);
        }
    }

    public static class NoHtmlDirectoryArgumentException extends LocalException {
    }

    public static class PngImageWriterNotAvailableException extends LocalException {
    }

    /**
     * Returns the inner content of the &lt;html&gt; element of the given text
     * and, inside it, the inner content of the &lt;body&gt; element, if these elements are present.
     * For <code>null</code> argument, returns an empty string.
     */
    public static String text(String data) throws LocalException {
        // Timing starts before the null check, so the debug output at the end covers only the tag
        // extraction.
        final double m = timemsDouble();
        if (data == null) {
            return "";
        }
        // Only the first <html> tag is used. A <body> tag is searched for only inside it, so text
        // with a <body> but no <html> is returned unchanged.
        AStrings.Tag[] tags = AStrings.Tag.parseTags(data, "html");
        if (tags.length != 0) {
            // A self-closing <html/> has no inner part, so everything after the tag is kept
            // instead.
            data = tags[0].isSingle() ? AStrings.substring(data, tags[0].endIndex)
                    : data.substring(tags[0].startIndexInner, tags[0].endIndexInner);
            tags = AStrings.Tag.parseTags(data, "body");
            if (tags.length != 0) {
                data = tags[0].isSingle() ? AStrings.substring(data, tags[0].endIndex)
                        : data.substring(tags[0].startIndexInner, tags[0].endIndexInner);
            }
        }
        final double m2 = timemsDouble();
        if (AlviRexSection.debugLevel >= 1) {
            println(" **TemplateFunctions** text: " + toS(m2 - m, 2) + "ms making HTML");
        }
        return data;
    }

    /**
     * This method copies the data files of <code>includePage</code> into the directory
     * <code>htmlDirectory</code> and returns the HTML text of this page
     * (processed by {@link #text(String)}).
     *
     * @param htmlDirectory an output directory, where all necessary auxiliary files
     * of the page will be copied.
     * @param includePage a page to copy; if it is <code>null</code>, an empty text ("") is returned.
     * @return the source code of resulting HTML.
     * @throws NoHtmlDirectoryArgumentException if <code>htmlDirectory</code> is <code>null</code>
     * and <code>includePage</code> is not <code>null</code>.
     */
    public static String html(String htmlDirectory, HtmlPage includePage) throws LocalException {
        if (includePage == null) {
            return "";
        }
        if (htmlDirectory == null) {
            throw new NoHtmlDirectoryArgumentException();
        }
        // The data files are copied before the text is produced, so a failed copy throws and no
        // HTML is returned.
        includePage.CopyDataFilesTo(null, new File(htmlDirectory));
        return text(includePage.toString());
    }

    /**
     * This function draws the graph, described by the MultiGraph data string,
     * saves it into an image file in <code>htmlDirectory</code> and returns
     * the HTML code of the &lt;IMG&gt; element, referring to this file,
     * possibly with the title and the description.
     *
     * @param htmlDirectory directory, where the generated image file will be saved.
     * @param data the contents of graph in MultiGraph format.
     * If it is <code>null</code>, an empty text ("") is returned instead.
     * @param src the file name, without directory, used for an image,
     * or <code>null</code> value if the unique file name will be automatically generated.
     * @param fileFormat if equal to "jpg", then the image is saved in the JPEG format
     * (on white background), otherwise PNG format is used.
     * @param width the width of image in HTML; 0 means 300.
     * @param height the height of image in HTML; 0 means 200.
     * @param highWidth the real width of the saved image, or <code>null</code>.
     * If it is <code>null</code>, then it is <code>width*highMult</code> (but not less than 8)
     * or, if <code>highMult</code> is also <code>null</code>, equal to <code>width</code>.
     * @param highHeight the real height of the saved image, or <code>null</code>.
     * If it is <code>null</code>, then it is <code>height*highMult</code> (but not less than 8)
     * or, if <code>highMult</code> is also <code>null</code>, equal to <code>height</code>.
     * @param highMult the real image magnification in comparison with sizes
     * in HTML (<code>width</code>, <code>height</code>), or <code>null</code>.
     * @param border the BORDER attribute of &lt;IMG&gt; tag, or <code>null</code>.
     * @param otherAttributes the other attributes of &lt;IMG&gt; tag, or <code>null</code>.
     * @param title the title placed before the image,
     * or <code>null</code> if the title should not be present.
     * @param description the description placed after the image,
     * or <code>null</code> if there should not be any description.
     * @return the HTML code with created image.
     * @throws NoHtmlDirectoryArgumentException if <code>htmlDirectory</code>
     * is <code>null</code>.
     */
    public static String multigraph(String htmlDirectory, String data, String src,
        String fileFormat,
        int width, int height,
        Integer highWidth, Integer highHeight, Double highMult,
        Integer border, String otherAttributes,
        String title, String description)
        throws LocalException, IOException, MalformedURLException, SAXException, ParserConfigurationException
    {
        if (data == null) {
            return "";
        }
        if (htmlDirectory == null) {
            throw new NoHtmlDirectoryArgumentException();
        }

        final double m = timemsDouble();
        // The match is exact and case-sensitive: "JPG", "jpeg" or null all select PNG.
        final boolean asJpeg = fileFormat != null && fileFormat.equals("jpg");

        if (width == 0) {
            width = 300;
        }
        if (height == 0) {
            height = 200;
        }
        // Zero has already become the default size, so this only turns negative sizes into 1. That
        // keeps the scale factors below finite.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        // An explicit highWidth is used as given, without the minimum of 8. For example, width 300
        // with highMult 2.5 gives 750, and width 2 with highMult 0.5 gives 8 instead of 1.
        final int wFull = highWidth != null ? highWidth.intValue() : (
            highMult != null ?
            Math.max(iround(width * highMult.doubleValue()), 8) :
            width);     
        final int hFull = highHeight != null ? highHeight.intValue() : (
            highMult != null ?
            Math.max(iround(height * highMult.doubleValue()), 8) :
            height);

        final MultiGraph graph = new MultiGraph(data);
        final int size = wFull * hFull;

        // An ARGB buffer leaves the background transparent for PNG output.
        final BufferedImage bufferedImage = new BufferedImage(wFull, hFull, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D g = (Graphics2D)bufferedImage.getGraphics();
        // JPEG cannot store alpha, so the background is filled with white first. Otherwise
        // transparent areas would have no defined colour.
        if (asJpeg) {
            g.setBackground(Color.WHITE);
            g.fillRect(0, 0, wFull, hFull);
        }
        // antialiasing is used only when the saved image is not at least twice larger than in HTML
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            wFull >= 2 * width && hFull >= 2 * height ?
                RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
        // The graph is always painted in HTML coordinates (width x height). The scale stretches it
        // onto the larger buffer: 300x200 drawn into 600x400 gives a factor of 2 on both axes.
        g.scale((wFull + 0.0) / width, (hFull + 0.0) / height);
        graph.paint(0, 0, width, height, g);
        g.dispose();

        final double m2 = timemsDouble();        
        
        // createTempFile creates the empty file at once, which reserves a unique name in
        // htmlDirectory before the image is written over it. A given src is used as is and may
        // replace an existing file.
        final File imgFile = src == null ?
            File.createTempFile("rp" + uniqueString() + "_", asJpeg ? ".jpg" : ".png",
                new File(htmlDirectory)) :
            new File(htmlDirectory, src);    
        if (asJpeg) {
            new AImage(bufferedImage).saveToFile(imgFile.getPath(), "jpg",
                "q=100" // maximal quality
            );
        } else {
            // ImageIO.write returns false, rather than throwing, when no PNG writer is installed.
            if (!ImageIO.write(bufferedImage, "png", imgFile)) {
                throw new PngImageWriterNotAvailableException();
            }
        }
        
        final double m3 = timemsDouble();

        final StringBuffer sb = new StringBuffer();
            
        if (title != null && title.length() > 0) {
            sb.append(title + "\n<p>\n");
        }
        // Only the bare file name goes into src, so the HTML must sit in htmlDirectory for the
        // link to resolve.
        sb.append("<img\n src=\"" + imgFile.getName() + "\"\n");
        sb.append(" width=" + width + " height=" + height);
            // the width and height of displayed image only!
        if (border != null) {
            sb.append(" border=" + border.intValue());
        }     
        if (otherAttributes != null) {
            sb.append(" " + otherAttributes);  
        }    
        // The width and height line never ends with a newline, so a trailing newline here can only
        // come from otherAttributes. It is removed before the tag is closed.
        if (sb.charAt(sb.length() - 1) == '\n') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(">"); 
            
        if (description != null && description.length() > 0) {
            sb.append("\n<br>" + description + "\n");
        }
        
        final double m4 = timemsDouble();

        if (AlviRexSection.debugLevel >= 1) {
            println(" **TemplateFunctions** graph: "
                + toS(m2 - m, 2) + "ms drawing, "
                + toS(m3 - m2, 2) + "ms saving image, "
                + toS(m4 - m3, 2) + "ms making HTML");
        }
        return sb.toString();
    }    
    
    /**
     * This method simply calls the {@link #multigraph} method for 
     * all strings in the array <code>data</code>, places all results
     * into a table and returns HTML source code for this table.
     * Elements of <code>data</code>, which are not strings, are skipped.
     * A description may be also defined for each graph item
     * (the corresponding element of <code>description</code> array, if it is a string).
     *
     * <p>The parameters <code>tableCols</code> (1 at least),
     * <code>tableBorder</code> (0 at least) and <code>tableOtherAttributes</code> are used
     * for generating the TABLE tag; <code>null</code> values are ignored.
     * The <code>title</code> is placed before the table.
     * All other parameters are passed to {@link #multigraph},
     * <code>src</code> only when <code>data</code> has one element.</p>
     *
     * @see #multigraph
     */
    public static String multigraphs(String htmlDirectory, Object[] data, String src,
        String fileFormat,
        int width, int height,
        Integer highWidth, Integer highHeight, Double highMult,
        Integer border, String otherAttributes,
        Integer tableCols, Integer tableBorder, String tableOtherAttributes,
        String title, Object[] description)
        throws LocalException, IOException, MalformedURLException, SAXException, ParserConfigurationException
    {
        // An empty array returns "", but a non-empty array with no strings still yields an empty
        // table.
        if (data == null || data.length == 0) {
            return "";
        }
        if (htmlDirectory == null) {
            throw new NoHtmlDirectoryArgumentException();
        }
        
        final StringBuffer sb = new StringBuffer();
        
        if (title != null && title.length() > 0) {
            sb.append(title + "\n");        	
        }
        
        sb.append("<table");
        
        if (tableOtherAttributes != null) {
            sb.append(" " + tableOtherAttributes);
        }     
        if (tableBorder != null) {
            // A negative tableBorder is written as 0.
            sb.append(" border=\"" + Math.max(0, tableBorder.intValue()) + "\"");
        }     
        sb.append(">\n");    
        
        // A null or non-positive tableCols means one graph per row.
        final int colcount = tableCols == null ? 1 : Math.max(1, tableCols.intValue());
        int col = 0;

        for (int i = 0; i < data.length; i++) {
            
            // Elements that are not strings consume no column. Descriptions are still matched by
            // the same index i, so they stay aligned with their data elements.
            if (data[i] instanceof String) {
                
                if (col == 0) {
                    sb.append("<tr>\n");
                }
               
                // Title and description are passed as null so that the per-cell description is
                // appended here, after the <br>, instead of inside the graph HTML.
                sb.append("<td>\n\t" +
                    multigraph(
                        htmlDirectory, (String)data[i], data.length == 1 ? src : null,
                        fileFormat,
                        width, height,
                        highWidth, highHeight, highMult,
                        border, otherAttributes, null, null
                    ) + "<br>" +
                    ((description == null || description.length <= i
                        || description[i] == null || !(description[i] instanceof String)) ? "" : description[i]) +                  
                    "\n");
                sb.append("\n</td>\n");
                
                col++;
                
                if (col == colcount) {
                    col = 0;     
                    sb.append("</tr>\n");
                }
            }
        }
        
        // The last row is padded with empty cells. For example, 5 graphs in 3 columns leave col =
        // 2, so one empty cell is added before </tr>.
        if (col > 0) {
            for (; col < colcount; col++) {
                sb.append("<td></td>\n");
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>\n");

        return sb.toString();
    }

    /**
     * Saves the image into a file in <code>htmlDirectory</code> and returns
     * the HTML code of the &lt;IMG&gt; element, referring to this file,
     * possibly with the title and the description.
     *
     * <p>The sizes of the image in HTML are calculated in the following way:</p>
     * <ol>
     * <li>If both <code>width</code> and <code>height</code> are specified and not zero,
     * they are used.</li>
     * <li>If the <code>width</code> is zero or <code>null</code>, 
     * but the <code>height</code> is positive, the width is adjusted
     * to keep the image proportions.</li>
     * <li>If the <code>height</code> is zero or <code>null</code>,
     * but the <code>width</code> is positive, the height is adjusted in the similar way.</li>
     * <li>If both <code>width</code> and <code>height</code> are zero or <code>null</code>
     * and <code>magnification</code> is positive, both sizes are the image sizes
     * (multiplied by the pixel size, if the image has a measurable scale),
     * multiplied by <code>magnification</code>.</li>
     * <li>Otherwise, the image sizes are used.</li>
     * </ol>
     *
     * <p>If <code>drawScaleLine</code> is <code>true</code> and the image has a measurable scale,
     * the scale is drawn on the saved image, and the HTML height is corrected
     * according to the new image height.</p>
     *
     * @param htmlDirectory directory, where the generated image file will be saved.
     * @param data the image. If it is <code>null</code>, an empty text ("") is returned.
     * @param src the file name, without directory, used for an image,
     * or <code>null</code> value if the unique file name will be automatically generated.
     * @param fileFormat "png" or "bmp"; any other value means "jpg".
     * @param formatSpec the format specification, used when the image is not saved as PNG.
     * @param width the <code>WIDTH</code> attribute for image HTML tag, or <code>null</code>.
     * @param height the <code>HEIGHT</code> attribute for image HTML tag, or <code>null</code>.
     * @param magnification the image magnification, used when both <code>width</code> and 
     * <code>height</code> are not specified.
     * @param drawScaleLine if <code>true</code>, the scale is drawn on the image.
     * @param hspace the <code>HSPACE</code> attribute for image HTML tag; omitted if it is negative or zero.
     * @param vspace the <code>VSPACE</code> attribute for image HTML tag; omitted if it is negative or zero.
     * @param border the <code>BORDER</code> attribute for image HTML tag, or <code>null</code>.
     * @param align the <code>ALIGN</code> attribute for image HTML tag, or <code>null</code>.
     * @param otherAttributes the other attributes of &lt;IMG&gt; tag, or <code>null</code>.
     * @param title the title placed before the image, or <code>null</code>.
     * @param description the description placed after the image, or <code>null</code>.
     * @return the source code of the HTML with image.
     * @throws NoHtmlDirectoryArgumentException if <code>htmlDirectory</code>
     * argument is <code>null</code>.
     */
    public static String image(String htmlDirectory, AImage data, String src, 
        String fileFormat, String formatSpec,
        Integer width, Integer height, Double magnification, Boolean drawScaleLine,
        int hspace, int vspace, Integer border, String align, 
        String otherAttributes,
        String title, String description)
        throws LocalException, IOException, MalformedURLException
    {
        final double m = timemsDouble();
        if (data == null) {
            return "";
        }
        if (htmlDirectory == null) {
            throw new NoHtmlDirectoryArgumentException();
        }
        
        // Any value other than "png" or "bmp", including null, selects JPEG.
        String ff = "jpg";
        if ("png".equals(fileFormat)) {
            ff = "png";
        } else if ("bmp".equals(fileFormat)) {
            ff = "bmp";
        }
        final File imgFile = src == null ? 
            File.createTempFile("rp" + uniqueString() + "_", "." + ff, new File(htmlDirectory)) : 
            new File(htmlDirectory, src);
            
        final int imW = data.getWidth();
        final int imH = data.getHeight();
        // A null size is treated as 0, meaning "not specified".
        int w = width == null ? 0 : width.intValue();
        int h = height == null ? 0 : height.intValue();
        AImage.Scale scale;
        if (w == 0 && h == 0) {
            // A null magnification, or one of 1e-6 or less, falls through to the plain pixel
            // sizes.
            if (magnification != null && magnification > 1e-6) {
                // With a measurable scale, each pixel is counted at its physical size. The result
                // is multiplied by magnification and is at least 1.
                if ((scale = data.getScale()) != null
                    && scale.measurable())
                {
                    final AImage.Scale scaleForWidth = scale;
                    w = Math.max(iround(imW * scale.pixelSize(19) * magnification.doubleValue()), 1);
                    final AImage.Scale scaleForHeight = scale;
                    h = Math.max(iround(imH * scale.pixelSize(19) * magnification.doubleValue()), 1);
                } else {
                    w = Math.max(iround(imW * magnification.doubleValue()), 1);
                    h = Math.max(iround(imH * magnification.doubleValue()), 1);
                }
            } else {
                w = imW;
                h = imH;
            }
        } else if (w == 0 && h > 0) {
            // The width follows the image proportions. For example, an 800x600 image with height
            // 300 gets width 400.
            w = Math.max(iround(h * (imW + 0.0) / imH), 1);
        } else if (h == 0 && w > 0) {
            // For example, an 800x600 image with width 400 gets height 300.
            h = Math.max(iround(w * (imH + 0.0) / imW), 1);
        }
        final AImage image;
        if (drawScaleLine != null && drawScaleLine.booleanValue()
            && (scale = data.getScale()) != null
            && scale.measurable())
        {
            // The ratio is never below 1, so it never asks for enlargement. For a 600-pixel-high
            // image shown at height 150 the ratio is 4.
            final double ratio = Math.max(1.0, (imH + 0.0) / h);
            image = Graphics.drawScale(data, 1.0, ratio);
            // the drawn scale may change the image height
            h = (int)(h * ((image.getHeight() + 0.0) / imH));
        } else { 
            image = data;
        }

        final StringBuffer sb = new StringBuffer();
        
        if (title != null && title.length() > 0) {
            sb.append(title + "\n<p>\n");
        }
        
        sb.append("<img\n src=\"" + imgFile.getName() + "\"\n");
        sb.append(" width=" + w + " height=" + h);
        // The same numbers are repeated as a CSS size in pixels, next to the pixel attributes.
        sb.append(" style=\"width:" + w + "px; height:" + h + "px\"");
        // Zero or negative spacing omits the attribute entirely.
        if (hspace > 0) {
            sb.append(" hspace=" + hspace);
        }
        if (vspace > 0) {
            sb.append(" vspace=" + vspace);
        }
        if (border != null) {
            sb.append(" border=" + border.intValue());
        }     
        if (align != null) {
            sb.append(" align=\"" + align + "\"");
        }     
        if (otherAttributes != null) {
            sb.append(" " + otherAttributes);  
        }    
        // As in multigraph, only otherAttributes can leave a trailing newline here.
        if (sb.charAt(sb.length() - 1) == '\n') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(">"); 
            
        if (description != null && description.length() > 0) {
            sb.append("\n<br>" + description + "\n");
        }
        // The HTML is built before the file is written. The debug line therefore reports HTML time
        // (including size calculation and scale drawing) separately from saving time.
        final double m2 = timemsDouble();

        // PNG goes through ImageIO and ignores formatSpec. JPEG and BMP are written by AImage with
        // formatSpec.
        if (ff.equals("png")) {
            if (!ImageIO.write(image.getBufferedImage(), "png", imgFile)) {
                throw new PngImageWriterNotAvailableException();
            }
        } else {
            image.saveToFile(imgFile.getPath(), ff, formatSpec);
        }
        final double m3 = timemsDouble();
        if (AlviRexSection.debugLevel >= 1) {
            println(" **TemplateFunctions** image: " + toS(m3 - m2, 2) + "ms saving image, "
                + toS(m2 - m, 2) + "ms making HTML");
        }
        return sb.toString();
    }

    /**
     * This method simply calls the {@link #image} method for 
     * all images in the array <code>data</code>, places all results
     * into a table and returns HTML source code for this table.
     * Elements of <code>data</code>, which are not images, are skipped;
     * if there are no images at all, an empty text ("") is returned.
     * A description may be also defined for each image
     * (the corresponding element of <code>description</code> array, if it is a string).
     *
     * <p>The parameters <code>tableCols</code> (1 at least),
     * <code>tableBorder</code> (0 at least) and <code>tableOtherAttributes</code> are used
     * for generating the TABLE tag; <code>null</code> values are ignored.
     * The <code>title</code> is placed before the table.
     * All other parameters are passed to {@link #image},
     * <code>src</code> only when <code>data</code> has one element.</p>
     *
     * @see #image
     */
    public static String images(String htmlDirectory, Object[] data, String src, 
        String fileFormat, String formatSpec,
        Integer width, Integer height, Double magnification, Boolean drawScaleLine,
        int hspace, int vspace, Integer border, String align, 
        String otherAttributes,
        Integer tableCols, Integer tableBorder, String tableOtherAttributes,
        String title, Object[] description)
        throws LocalException, IOException, MalformedURLException
    {
        if (data == null || data.length == 0) {
            return "";
        }
        if (htmlDirectory == null) {
            throw new NoHtmlDirectoryArgumentException();
        }
        
        final StringBuffer sb = new StringBuffer();
        
        if (title != null && title.length() > 0) {
            sb.append(title + "\n");        	
        }
        
        sb.append("<table");
        
        // Unlike multigraphs, the border attribute is written before tableOtherAttributes.
        if (tableBorder != null) {
            sb.append(" border=\"" + Math.max(0, tableBorder.intValue()) + "\"");
        }     
        
        if (tableOtherAttributes != null) {
            sb.append(" " + tableOtherAttributes);
        }     
        
        sb.append(">\n");    
        
        final int colcount = tableCols == null ? 1 : Math.max(1, tableCols.intValue());
        int col = 0;
        int iplaced = 0;
        // Images are placed in order, and non-image elements are skipped without taking a cell.
        // The description index follows data, not the placed count.
        for (int i = 0; i < data.length; i++) {
            
            if (data[i] instanceof AImage) {
                
                if (col == 0) {
                    sb.append("<tr>\n");
                }
               
                sb.append(
                "<td>\n" +
                    image(
                        htmlDirectory, (AImage)data[i], data.length == 1 ? src : null, fileFormat, formatSpec,
                        width, height, magnification, drawScaleLine,
                        hspace, vspace, border, align, otherAttributes,
                        null, null
                    ) + "<br>" +
                    ((description == null || description.length <= i
                        || description[i] == null || !(description[i] instanceof String)) ? "" : description[i]) +                  
                    "\n" +
                "</td>\n"
                );

                col++;
                
                if (col == colcount) {
                    col = 0;     
                    sb.append("</tr>\n");
                }
                
                iplaced++;
            }
        }
        // If nothing was an image, the table header already built is discarded, and no file has
        // been written.
        if (iplaced == 0) {
            return "";
        }
            
        if (col > 0) {
            for (; col < colcount; col++) {
                sb.append("<td></td>\n");
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>\n");

        return sb.toString();
    }
}
