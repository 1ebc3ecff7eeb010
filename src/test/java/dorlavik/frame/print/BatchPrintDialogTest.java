/*
 * Tests the batch print path at three levels: a full BatchPrintDialog built over four cell values,
 * checked through the generated FO file, the rejected-items list and a PDF rendered by FOP, and
 * then FragmentProcessor's two modes, FormatItem's marking of the last item, and XmlUtility's
 * escaping. The CoreFolder rule provides the environment that the dialog and FopDirectory need.
 * The dialog test relies on its constructor choosing a format and writing the document before any
 * user action.
 */
package dorlavik.frame.print;

// J30: BatchPrintDialog turns chosen cells into one XSL-FO document through the unary templates
// (two coalescent cells share a page, an array gets its own), and FOP renders it to a PDF; a value
// no template prints is left out and listed by RejectedItemsDialog.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JList;

import org.apache.fop.apps.FormattingResults;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.pdf.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;

import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import dorlavik.frame.PanelFixture;

import tornetro.ASysEnv;
import tornetro.lib.AFiles;
import tornetro.lib.DirectoryObject;
import tornetro.lib.FopDirectory;
import tornetro.s7.CoreFolder;

public class BatchPrintDialogTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void cellsBecomeOneFoDocumentThatRendersToPdf() throws Exception {
        // Values, titles and links are parallel lists matched by index, so the fourth entry is
        // reported as "Note (D1)".
        final BatchPrintDialog d = new BatchPrintDialog(tmp.env,
            Arrays.asList(new Object[] {"first cell", Double.valueOf(2.5), new long[] {7, 8, 9}, "<?xml version=\"1.0\"?><note/>"}),
            Arrays.asList(new Object[] {"Text", "Number", "Array", "Note"}), Arrays.asList(new Object[] {"A1", "B1", "C1", "D1"}),
            new HashPrintRequestAttributeSet(), null);
        try {
            // choosing a format in the constructor generated the document
            String fo = AFiles.loadFileAsString(d.dir.getFile());
            // 2.5 is printed with six decimals, and "[2] 9" is index 2 of the array {7, 8, 9}.
            assertTrue(fo, fo.contains("first cell") && fo.contains("2.500000") && fo.contains("[2] 9"));
            // the String and the Double were put on one page, titled with both links
            assertTrue(fo, fo.contains("A1, B1") && !fo.contains("note"));
            JList rejected = PanelFixture.find(PanelFixture.window(RejectedItemsDialog.class, null), JList.class);
            assertEquals("Note (D1)", rejected.getModel().getElementAt(0).toString());
            final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            // Renders the same FO text that the dialog generated, through its reader, into memory
            // with FOP's PDF renderer.
            FormattingResults r = FopUtility.RenderDocument(new FopUtility.AbstractDocumentContext() {
                public Renderer GetRenderer() { return new PDFRenderer(); }
                public OutputStream GetOutputStream() { return pdf; }
                public Reader GetReader() throws IOException { return d.GetReader(); }
            });
            // Two pages: one shared by the String and the Double, and one for the array; the
            // rejected note adds none.
            assertEquals(2, r.getPageCount());
            // The first five bytes are decoded as single-byte text to check for the PDF header.
            assertTrue(new String(pdf.toByteArray(), 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        } finally {
            d.dispose();
        }
    }

    @Test
    public void fragmentsKeepTheTextFlowAndSequenceMasters() {
        String fo = "<?xml version=\"1.0\"?><fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
            + "<fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master>"
            + "<fo:page-sequence-master master-name=\"seq\"><fo:repeatable-page-master-reference master-reference=\"p\"/>"
            + "</fo:page-sequence-master></fo:layout-master-set><fo:page-sequence master-reference=\"seq\">"
            + "<fo:flow flow-name=\"xsl-region-body\"><fo:block>flow</fo:block></fo:flow></fo:page-sequence></fo:root>";
        StringWriter stripped = new StringWriter(), simple = new StringWriter();
        // DEEP_STRIP keeps only the contents of the flow, dropping the root, the masters and the
        // page sequence.
        FragmentProcessor.Mode.DEEP_STRIP.Run(new StringReader(fo), stripped, null, false);
        assertEquals("<fo:block>flow</fo:block>", stripped.toString());
        // the sequence master keeps its name and points at the renamed page master
        FragmentProcessor.Mode.SIMPLE.Run(new StringReader(fo), simple, null, false);
        assertTrue(simple.toString(), simple.toString().contains("<fo:page-sequence master-reference=\"seq\">")
            && !simple.toString().contains("master-reference=\"p\""));
    }

    @Test
    public void onlyTheLastItemOfTheChosenFormatEndsTheDocument() {
        final StringBuilder seen = new StringBuilder();
        class Item extends AbstractDataItem {
            protected void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer) {
                seen.append(isLast ? "last " : "more ");
            }
        }
        AbstractDataItem shared = new Item();
        // The item is last in one format and followed by another in the next.
        new FormatItem(PageSize.DEFAULT, new ArrayList(Arrays.asList(shared)), new ArrayList());
        FopDirectory dir = new FopDirectory(tmp.env);
        try {
            new FormatItem(PageSize.DEFAULT, new ArrayList(Arrays.asList(shared, new Item())), new ArrayList())
                .GenerateDocument(tmp.env, dir);
        } finally {
            // The directory is disposed even when generation throws.
            dir.dispose();
        }
        assertEquals("more last ", seen.toString());
    }

    @Test
    public void textOutsideTheBasicPlaneStaysWellFormed() throws Exception {
        StringWriter sw = new StringWriter();
        // U+1F600 is a surrogate pair; the escaped text must still parse as XML and read back as
        // the same two chars.
        XmlUtility.EscapeChars("x\uD83D\uDE00y", sw);
        org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new org.xml.sax.InputSource(new StringReader("<a>" + sw + "</a>")));
        assertEquals("x\uD83D\uDE00y", d.getDocumentElement().getTextContent());
    }
}
