package tools.xmlreport;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.ATools;
import tornetro.lib.HtmlPage;

import com.dorlavik.text.LineIterator;
import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.html.HtmlBlockIterator;
import com.dorlavik.text.sgml.html.HtmlImageIterator;
import com.dorlavik.text.sgml.html.HtmlRenderer;
import com.dorlavik.text.sgml.xml.SimpleElementWriter;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Iterator;

import tools.xmlreport.substitutions.ArrayPrinter;
import tools.xmlreport.substitutions.PictureFileType;
import tools.xmlreport.substitutions.DorlavikGraphingHost;
import tools.xmlreport.substitutions.StringGraphicContext;
import tools.xmlreport.substitutions.SubstitutionException;
import tools.xmlreport.substitutions.Unbanger;

/**
<p>Содержит статические методы-"подстановки" задания <b>xmlreport</b>.
При ошибочных аргументах методы возвращают XML-комментарий с описанием проблемы.</p>
*/
public final class Substitutions implements APlugin
{
    // -----------------------------------------------------------------
    // Gensym facility

    /**
     * Возвращает уникальное в пределах запуска программы имя вида
     * "gensym_0", "gensym_1", "gensym_2", ...
     *
     * @return имя
     */
    public static String gensym() {
        // The counter starts at -1 and is incremented before use, so the first name is "gensym_0".
        // It is static, so names stay unique for the whole run.
        gensymCount++;
        return "gensym_" + gensymCount;
    }

    private static long gensymCount = -1;

    // -----------------------------------------------------------------
    // Page parameters

    /**
     * @return ширина текущего формата страницы
     */
    public static String getPageWidth() {
        // Width and height come from the named paper size and orientation, not from the pageWidth
        // and pageHeight environment values that GuessImageableArea uses.
        return String.valueOf(Utility.GetPageSize().GetWidth());
    }

    /**
     * @return высота текущего формата страницы
     */
    public static String getPageHeight() {
        return String.valueOf(Utility.GetPageSize().GetHeight());
    }

    /**
     * Возвращает наименование размера страницы:
     * часть шаблона <code>pageFormat</code> до последней точки.
     *
     * @param pageFormat шаблон, "xxx.yyy"
     * @return наименование размера страницы
     */
    public static String getPaperSize(String pageFormat) {
        // For "xxx.yyy" this gives "xxx".
        return Strings.ExtractToLast(pageFormat, ".");
    }

    /**
     *
     * Возвращает ориентацию страницы: часть шаблона <code>pageFormat</code>
     * после последней точки, а при её отсутствии - ориентацию по умолчанию.
     *
     * @param pageFormat шаблон, "xxx.yyy"
     * @return ориентация страницы
     */
    public static String getPageOrientation(String pageFormat) {
        // If pageFormat has no dot, the extracted part is the whole string. Equal lengths are
        // taken to mean that case, and the default orientation is returned. For "xxx.yyy" the
        // result is "yyy".
        String result = Strings.ExtractFromLast(pageFormat, ".");
        return pageFormat.length() == result.length() ?
                PageSize.DEFAULT.GetOrientation() : result;
    }

    // -----------------------------------------------------------------
    // Simple textual blocks

    /**
     * Возвращает str, заменяя все недопустимые в XML
     * символы соответствующими сущностями (<code>&amp;lt;</code> и т.п.).
     *
     * @param str строка
     * @return преобразованная строка
     */
    public static String text(String str) {
        // A null argument gives an XML comment instead of an exception, as in the other
        // substitutions here.
        if (str == null)
            return ReportNullArg("text","str");

        StringWriter sw = new StringWriter();
        try {
            // Output goes to an in-memory writer. An IOException leaves whatever was written
            // before it.
            Utility.EscapeChars(str, sw);
        } catch (IOException x) {
        }
        return sw.toString();
    }

    /**
     * Оформляет str как HTML-документ с заданным выравниванием (для многострочного
     * текста или при textAlign == null выравнивание всегда левое) и выводит его
     * через {@link #htmlAsVectorImages}. Непустые строки выводятся с сохранением
     * пробелов (табуляция шириной 8), пустые строки превращаются в <code>&lt;p&gt;</code>.
     *
     * @param str строка
     * @param textAlign значение CSS-свойства <code>text-align</code>
     * @return результат {@link #htmlAsVectorImages}
     */
    public static String textAsHtml(String str, String textAlign) {
        if (str == null)
            return ReportNullArg("textAsHtml","str");

        // Alignment other than left applies only to single-line text. Any newline forces left
        // alignment.
        if (textAlign == null || str.lastIndexOf("\n") != -1)
            textAlign = "left";
        StringBuffer sb = new StringBuffer(
            "<html><body ");
        sb.append("style='text-align : ").append(textAlign).append("'>");

        LineIterator i = new LineIterator(str);
        while (i.hasNext()) {
            String s = i.next().toString();
            // Lines holding anything besides spaces and tabs keep their spacing. Blank or
            // whitespace-only lines become paragraph breaks.
            if (Strings.RangeMoreDiverseThan(s, -1, -1, " \t"))
                sb.append(Utility.PrepareForMarkup(s, "&nbsp;", 8)).append("<br>");
            else
                sb.append("<p>");
        }
        sb.append("</body></html>");
        try {
            // No base path is given, so the renderer gets a null base URL.
            return
                htmlAsVectorImages(null, sb.toString());
        } catch (SubstitutionException x) {
            // A rendering failure is reported as an argument problem instead of being thrown.
            return ReportArgProblem("textAsHtml","str","invalid as HTML");
        }
    }

    /**
     * Выводит str в формате XSL-FO как блок <code>fo:block</code> моноширинным шрифтом,
     * каждая строка - во вложенном <code>fo:block</code>; пробелы сохраняются
     * с помощью неразрывных пробелов, табуляция раскрывается с шириной 4.
     * Указание fontSize=0 означает, что размер шрифта не задаётся.
     *
     * @param str произвольная строка
     * @param fontSize кегль шрифта в пунктах
     * @return строка в формате XSL-FO
     */
    public static String textOnFop(final String str, final int fontSize) {
        if (str == null)
            return ReportNullArg("textOnFop","str");
        // Zero is allowed and means no font-size attribute is written. Only negative sizes are
        // rejected.
        if (fontSize < 0)
            return ReportArgLessThanZero("textOnFop","fontSize");
        
        StringWriter sw = new StringWriter();
        try {
            new SimpleElementWriter(sw, "fo:block") {
                public void WriteAttributes() throws IOException {
                    WritePair("font-family", "monospace");
                    if (fontSize != 0)
                        WritePair("font-size", "" + fontSize + "pt");
                }

                public void WriteContent() throws IOException {
                    LineIterator i = new LineIterator(str);
                    while (i.hasNext()) {
                        wr.write("<fo:block>");
                        // The numeric reference for a non-breaking space is used because XML,
                        // unlike HTML, predefines no &nbsp; entity. Tabs expand to width 4 here
                        // and to width 8 in textAsHtml.
                        wr.write(Utility.PrepareForMarkup(i.next().toString(), "&#xa0;", 4));
                        wr.write("</fo:block>\n");
                    }
                }
            }.Write();
        } catch (IOException x) {
        }
        return sw.toString();
    }

    /**
     * Преобразует простейший HTML-код из строки str в код XSL-FO.
     *
     * @param str код на HTML
     * @param breakless передаётся преобразователю HTML в XSL-FO
     * @param paragraphPadding отступ параграфа, передаётся преобразователю
     * @return код на XSL-FO
     */
    public static String simplestHtmlOnFop(String str, boolean breakless, String paragraphPadding) {
        if (str == null)
            return ReportNullArg("simplestHtmlOnFop","str");

        StringWriter sw = new StringWriter();
        try {
            Utility.SimplestHtmlToFOStream(
                new StringReader(str), sw, breakless, paragraphPadding);
        } catch (IOException x) {
        } 
        return sw.toString();
    }

    // -----------------------------------------------------------------
    // Script extensions

    /**
     * Распаковывает последовательности, закодированные с помощью символа <b>!</b>.
     *
     * @param str упакованное значение
     * @return распакованное значение
     */
    public static String unbang(String str) {
        if (str == null)
            return ReportNullArg("unbang","str");
        return Unbanger.Parse(str);
    }

    /**
     * Удаляет из строки объявления <code>&lt;?xml&gt;</code> и <code>&lt;!DOCTYPE&gt;</code>.
     *
     * @param str произвольная строка
     * @return строка, не содержащая <code>&lt;?xml&gt;</code> и <code>&lt;!DOCTYPE&gt;</code>
     */
    public static String markupFromString(String str) {
        return str == null ?
            ReportNullArg("markupFromString", "str") :
            XmlUtility.StripDeclarations(str);
    }

    public static String scalarDouble(double arg, int nDigits) {
        if (nDigits < 0)
            return ReportArgLessThanZero("scalarDouble","nDigits");

        // NaN and infinities get fixed text before formatting, so their result does not depend on
        // ATools.toS.
        return Double.isNaN(arg) ? "NaN" : (
            Double.isInfinite(arg) ? (arg > 0.0 ? "+Inf" : "-Inf") :
            ATools.toS(arg, nDigits));
    }

    public static String scalarLong(long arg, int radix) {
        // Long.toString falls back to base 10 for a radix above 36, so such a radix is not
        // rejected; the value is printed in decimal.
        if (radix < 2)
            return ReportArgProblem("scalarLong", "radix", "is less than 2");

        return Long.toString(arg, radix);
    }

    // -----------------------------------------------------------------
    // Graphical operations

    /**
     * Сохраняет изображение в файл типа type в каталоге directory и возвращает
     * разметку для ссылки на него.
     *
     * Если width и height оба равны 0, изображение масштабируется с коэффициентом
     * magnification; иначе оно вписывается в заданные размеры по той стороне,
     * которая требует меньшего масштаба.
     *
     * @param directory каталог для файла
     * @param image изображение
     * @param fileName имя файла
     * @param type тип файла
     * @param magnification коэффициент масштабирования (1.0 = 100%)
     * @param width ограничение ширины
     * @param height ограничение высоты
     * @return разметка для сохранённого изображения
     */
    public static String imageOnFop(
        String directory, AImage image, final String fileName,
        final String type, double magnification,
        final int width, final int height) throws SubstitutionException, IOException
    {
        // A missing directory is thrown as an error, while a null image is only reported as an XML
        // comment.
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (image == null)
            return ReportNullArg("imageOnFop","image");

        PictureFileType ft = PictureFileType.Instantiate(type);
        // The order is create the file, size and save, then generate markup. Every image method
        // here keeps this order.
        ft.CreateFile(directory, fileName);
        if (width != 0 || height != 0) {
            double hScale = ((double)width) / image.getWidth();
            double vScale = ((double)height) / image.getHeight();
            // The image is fitted by the tighter limit: that side is fixed and the other is passed
            // as 0. For example, a 400x200 image in 200x200 gives hScale 0.5 and vScale 1.0, so
            // width 200 is fixed.
            if (width == 0 || (height != 0 && hScale >= vScale))
                ft.SizeAndSave(image, new Dimension(0, height));
            else
                ft.SizeAndSave(image, new Dimension(width, 0));
        } else
            ft.SizeAndSave(image, magnification);
        return ft.GenerateMarkup();
    }

    /**
     * Сохраняет изображение, масштабированное с коэффициентом magnification,
     * в файл типа type в каталоге directory и возвращает разметку для ссылки на него.
     *
     * @param directory каталог для файла
     * @param image изображение
     * @param fileName имя файла
     * @param type тип файла
     * @param magnification коэффициент масштабирования (1.0 = 100%)
     * @param isQuality передаётся генератору разметки
     * @return разметка для сохранённого изображения
     */
    public static String imageOnSvg(
        String directory, AImage image, final String fileName,
        final String type, double magnification,
        final boolean isQuality) throws SubstitutionException, IOException
    {
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (image == null)
            return ReportNullArg("imageOnSvg", "image");

        PictureFileType ft = PictureFileType.Instantiate(type);
        ft.CreateFile(directory, fileName);
        ft.SizeAndSave(image, magnification);
        return ft.GenerateMarkup(isQuality);
    }

    /**
     * Строит изображение по разметке в формате MultiGraph.
     *
     * @param markup описание графика
     * @param width ширина картинки
     * @param height высота картинки
     * @param isStandalone создавать ли самостоятельную разметку
     * @return разметка изображения
     */
    public static String graphicOnMultiGraph(String markup, double width, double height, boolean isStandalone)
        throws SubstitutionException
    {
        if (markup == null)
            return ReportNullArg("graphicOnMultiGraph", "markup");

        return new DorlavikGraphingHost.MultiGraphHost(markup, width, height).Generate(isStandalone);
    }

    public static String graphicOnMultiGraphInDirectory(
        String directory, String markup, double width, double height)
        throws SubstitutionException
    {
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (markup == null)
            return ReportNullArg("graphicOnMultiGraphInDirectory", "markup");

        return new DorlavikGraphingHost.MultiGraphHost(markup, width, height).Generate(directory);
    }

    /**
     * То же, что <code>graphicOnMultiGraph</code>, но для разметки в формате простого графика.
     * @param markup описание графика
     * @param width ширина картинки
     * @param height высота картинки
     * @param isStandalone создавать ли самостоятельную разметку
     * @return разметка изображения
     */
    public static String graphicOnGraph(String markup, double width, double height, boolean isStandalone)
        throws SubstitutionException
    {
        if (markup == null)
            return ReportNullArg("graphicOnGraph", "markup");

        return new DorlavikGraphingHost.GraphHost(markup, width, height).Generate(isStandalone);
    }

    public static String graphicOnGraphInDirectory(
        String directory, String markup, double width, double height)
        throws SubstitutionException
    {
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (markup == null)
            return ReportNullArg("graphicOnGraphInDirectory", "markup");

        return new DorlavikGraphingHost.GraphHost(markup, width, height).Generate(directory);
    }

    // -----------------------------------------------------------------
    // Arrays printing

    /**
     * Выводит элементы массива с помощью {@link ArrayPrinter}, форматируя каждое
     * число с nDigits знаками после десятичной точки.
     *
     * @param args массив чисел
     * @param nDigits число знаков после десятичной точки
     * @param color1 первый цвет для ArrayPrinter
     * @param color2 второй цвет для ArrayPrinter
     * @return строка-представление массива
     */
    public static String arrayOfDouble(
            final double[] args,
            final int nDigits,
            String color1,
            String color2)
    {
        if (args == null)
            return ReportNullArg("arrayOfDouble", "args");
        if (nDigits < 0)
            return ReportArgLessThanZero("arrayOfDouble", "nDigits");

        // nDigits 3 builds "0.000", so 2.5 prints as "2.500". nDigits 0 builds "0", which rounds
        // to an integer.
        String format = "0";
        if (nDigits > 0) {
            format += ".";
            for (int i = nDigits; i > 0; i--)
                format += "0";
        }
        final DecimalFormat fmt = new DecimalFormat(format);
        return new ArrayPrinter(color1, color2, args.length, new ArrayPrinter.IFeedback  ()
            {
                public void WriteElement(int i, Writer w) throws IOException {
                    // DecimalFormat uses the default locale's decimal separator, which may be a
                    // comma. It is turned into a dot so the output does not depend on the locale.
                    w.write(fmt.format(args[i]).replace(',','.'));
                }
            }).toString();
    }
    
    public static String arrayOfLong(
            final long[] args,
            final int radix,
            String color1,
            String color2)
    {
        if (args == null)
            return ReportNullArg("arrayOfLong", "args");
        if (radix < 2)
            return ReportArgProblem("arrayOfLong", "radix", "is less than 2");

        return new ArrayPrinter(color1, color2, args.length, new ArrayPrinter.IFeedback  ()
            {
                public void WriteElement(int i, Writer w) throws IOException {
                    w.write(Long.toString(args[i], radix));
                }
            }).toString();
    }

    // -----------------------------------------------------------------
    // Images manipulation

    /**
     * Разбивает HTML-код на блоки, отрисовывает каждый блок непустой высоты
     * по ширине печатной области страницы в векторное изображение и
     * помещает его в отдельный <code>fo:block</code>.
     *
     * @param path базовый путь для ссылок из HTML, null допустим
     * @param html исходный текст
     * @return соответствующий код на XSL-FO
     */
    public static String htmlAsVectorImages(String path, String html) throws SubstitutionException
    {
        if (html == null)
            return ReportNullArg("htmlAsVectorImages", "html");

        final StringWriter sw = new StringWriter();
        try {
            // Every block is drawn at the width of the page's printable area. Only the height
            // comes from the renderer.
            final Dimension imageableArea = Utility.GuessImageableArea();

            final HtmlRenderer r = new HtmlRenderer(Utility.MakeLocalUrl(path));
            Iterator i = new HtmlBlockIterator(html);
            while (i.hasNext()) {
                r.RenderContent((String)i.next());
                // The width hint is given after the content is set and before the height is read,
                // so the height is measured for that width.
                r.HintWidth(imageableArea.width);
                final int height = r.getMinimumHeight();
                // Blocks of zero or negative height produce no fo:block at all.
                if (height <= 0)
                    continue;
                new SimpleElementWriter(sw, "fo:block") {
                    public void WriteContent() throws IOException {
                        try {
                            wr.write(new StringGraphicContext() {
                                {
                                    // The image is embedded inside fo:block, so it is not written
                                    // as standalone markup.
                                    setStandaloneMarkup(false);
                                }

                                protected void Paint(int w, int h) {
                                    r.RenderForm((Graphics2D)g, w, h, 0);
                                }
                            }.MakeGraphic(new Dimension(imageableArea.width, height)));
                        } catch (SubstitutionException x) {
                            // the error text goes into the output in place of the image
                            wr.write(x.toString());
                        }
                    }
                }.Write();
            }
        } catch (Exception x) {
            // Any other failure ends the loop. Its stack trace is printed, and the blocks written
            // so far are returned.
            x.printStackTrace();
        }
        return sw.toString();
    }

    /**
     * Копирует файлы данных страницы в каталог directory и выводит страницу
     * через {@link #htmlAsVectorImages}.
     */
    public static String htmlPageAsVectorImages(String directory, HtmlPage html)
        throws SubstitutionException, IOException
    {
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (html == null)
            return ReportNullArg("htmlPageAsVectorImages", "html");

        // Data files are copied before rendering, so references resolve against directory, which
        // is also passed as the base path.
        html.CopyDataFilesTo(null, new File(directory));

        return htmlAsVectorImages(directory, html.toString());
    }

    /**
     * Копирует файлы данных страницы в каталог directory, отрисовывает страницу
     * в растровые изображения, сохраняет каждое в JPEG-файл в этом каталоге
     * и выводит ссылки на них в отдельных блоках <code>fo:block</code>.
     *
     * @param directory каталог для файлов изображений
     * @param html исходная страница
     * @param excess передаётся итератору изображений; высота каждого изображения делится на него
     * @return соответствующий код на XSL-FO
     */
    public static String htmlPageAsRasterImages(String directory, HtmlPage html, int excess)
        throws SubstitutionException, IOException
    {
        if (directory == null)
            throw new SubstitutionException.NoFopDirectoryException();
        if (html == null)
            return ReportNullArg("htmlPageAsRasterImages", "html");
        if (excess <= 0)
            return ReportArgLessThanOrEqualsZero("htmlPageAsRasterImages", "excess");

        html.CopyDataFilesTo(null, new File(directory));

        final Dimension imageableArea = Utility.GuessImageableArea();
        final PictureFileType ft = PictureFileType.Instantiate("jpeg");
        final StringWriter sw = new StringWriter();
        final Iterator i =
            new HtmlImageIterator(Utility.MakeLocalUrl(directory), html.toString(), imageableArea, excess);
        // excess must not be 0, because the height is divided by it in integer arithmetic and Java
        // throws ArithmeticException. For example, height 1200 with excess 2 is saved at height
        // 600.
        while (i.hasNext()) {
            BufferedImage image = (BufferedImage) i.next();
            // A single ft serves all images. CreateFile is called for each image before it is
            // saved.
            ft.CreateFile(directory, null);
            ft.SizeAndSave( // ширина на fop-странице ВСЕГДА как на полной странице
                image, new Dimension(imageableArea.width, image.getHeight() / excess));
            new SimpleElementWriter(sw, "fo:block") {
                public void WriteContent() throws IOException {
                    ft.GenerateMarkup(wr);
                }
            }.Write();
        }
        return sw.toString();
    }

    // -----------------------------------------------------------------
    // Service functions

    private static String ReportNullArg(String procedure, String argument)
    {
        return ReportArgProblem(procedure, argument, "is null");
    }

    private static String ReportArgLessThanZero(String procedure, String argument)
    {

        return ReportArgProblem(procedure, argument, "is less than 0");
    }

    private static String ReportArgLessThanOrEqualsZero(String procedure, String argument)
    {

        return ReportArgProblem(procedure, argument, "is less than or is equal to 0");
    }

    private static String ReportArgProblem(String procedure, String argument, String explanation)
    {
        assert procedure != null && argument != null && explanation != null;
        // Example result: <!-- Substitutions.text() argument 'str' is null-->. The explanation
        // must not contain "--", which XML forbids inside a comment.
        return "<!-- Substitutions." + procedure + "() argument '" + argument + "' " + explanation + "-->";
    }
}
