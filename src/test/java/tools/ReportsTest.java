/*
 * Covers the report-template path. makeHtml fills the default template's include blocks from
 * procedure arguments and returns an HtmlPage; its file is read back and then drawn by CRHtmlPage
 * into a 120 x 90 icon. makeHtmlString returns filled text directly, and TemplateFunctions.images
 * must give each image a distinct file even when one name is supplied.
 */
package tools;

// J22: tools.Reports fills an HTML template's includes from its declared arguments through the
// stand-in core into an HtmlPage, which CRHtmlPage draws into a cell.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Cell;
import dorlavik.cell.renderer.CRHtmlPage;
import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.HtmlPage;
import tornetro.s7.CoreFolder;
import tools.reports.TemplateFunctions;

public class ReportsTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void templateIncludesBecomeAnHtmlPageThatDrawsIntoACell() throws Exception {
        ASysEnv env = tmp.env;
        ASysProc p = env.newProcedure("tools.Reports.makeHtml");
        // The default template declares text1 and text2, which are set here by name.
        p.setArgString("htmlTemplate", Reports.AlviRexSection.defaultTemplate);
        p.setArgString("text1", "<html><body><b>alpha</b></body></html>");
        p.setArgString("text2", "gamma");
        p.exec();
        HtmlPage page = (HtmlPage)p.getResObject("result");
        String html = AFiles.loadFileAsString(page.getFile());
        // an include gets the body of an HTML argument; the literal value goes in as it is
        assertTrue(html, html.contains("<h3>1st section</h3>\n    <b>alpha</b>\n") && html.contains("gamma")
            && html.contains("Some text") && !html.contains("HtmlTemplate"));

        CRHtmlPage renderer = new CRHtmlPage();
        assertTrue(renderer.prepare(new Cell(page), 120, 90));
        BufferedImage image = (BufferedImage)((ImageIcon)renderer.getIcon()).getImage();
        // The scan stops at the first pixel whose blue byte is below 128, taken as dark text on a
        // light page.
        boolean dark = false;
        for (int y = 0; y < 90 && !dark; y++)
            for (int x = 0; x < 120 && !dark; x++)
                dark = (image.getRGB(x, y) & 0xff) < 128;
        assertTrue("no text drawn", dark);
    }

    @Test
    public void anIncludeBeforeTheHeadIsFilledInTextOrder() throws Exception {
        ASysProc p = tmp.env.newProcedure("tools.Reports.makeHtmlString");
        // The include comes before the head block. The include is replaced by the value of t; the
        // head block declaring t is removed, which leaves the blank line before <p>3</p>.
        p.setArgString("htmlTemplate", "<p>1</p>\n<!--HtmlTemplateInclude\n<function name=\"text\">"
            + "<arg name=\"data\" valueref=\"t\"/></function>-->\n<p>2</p>\n"
            + "<!--HtmlTemplateHead\n<arg name=\"t\" class=\"String\"/>-->\n<p>3</p>");
        p.setArgString("t", "alpha");
        p.exec();
        assertEquals("<p>1</p>\nalpha\n<p>2</p>\n\n<p>3</p>", p.getResString("result"));
    }

    @Test
    public void imagesGivenOneFileNameKeepEachImageInItsOwnFile() throws Exception {
        File dir = tmp.newFolder("html");
        AImage image = new AImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        // Both images get the same file name a.png; the remaining arguments are null or 0.
        String html = TemplateFunctions.images(dir.getPath(), new Object[] {image, image.copy()}, "a.png",
            "png", null, null, null, null, null, 0, 0, null, null, null, null, null, null, null, null);
        // Each src attribute is captured in turn. Two different values show the second image was
        // not written over the first.
        Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        String first = m.group(1);
        assertTrue(html, m.find());
        assertNotEquals(first, m.group(1));
    }
}
