package tools;

// J23: a unary template of install/xml-report runs through the stand-in core into XSL-FO (with page
// setup's header and footer, J30), and FOP 0.20.5 renders that FO to a PDF.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.apache.fop.apps.FormattingResults;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.pdf.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;

import com.dorlavik.text.sgml.xml.fop.FopUtility;

import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.s7.CoreFolder;

public class UnaryXmlTemplatesTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void stringTemplateGivesFoThatFopRendersToPdf() throws Exception {
        ASysProc p = tmp.env.newProcedure("tools.UnaryXmlTemplates.String");
        p.setArgString("value", "a < b & c\nsecond line");
        p.setArgInt("fontSize", 9);
        p.setArgString("paperSize", "ISO_A5");
        p.setArgString("pageOrientation", "L");
        p.setArgString("cellName", "Title");
        p.setArgString("linkName", "A1");
        p.setArgString("header", "Head");
        p.setArgString("footer", "Foot");
        String fo = ASysProcTools.execAndGetString(tmp.env, p, "result");
        // the page is sized from paperSize and pageOrientation; the text is escaped
        assertTrue(fo, fo.contains("page-width=\"210.0mm\"") && fo.contains("page-height=\"148.0mm\""));
        assertTrue(fo, fo.contains("a &lt; b &amp; c"));
        // page setup's header and footer go before and after the page's body
        assertTrue(fo, fo.matches("(?s).*xsl-region-before\"><fo:block[^>]*>Head<.*xsl-region-after\"><fo:block[^>]*>Foot<.*xsl-region-body.*"));

        final String source = fo;
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        FormattingResults r = FopUtility.RenderDocument(new FopUtility.AbstractDocumentContext() {
            public Renderer GetRenderer() { return new PDFRenderer(); }
            public OutputStream GetOutputStream() { return pdf; }
            public Reader GetReader() { return new StringReader(source); }
        });
        assertEquals(1, r.getPageCount());
        assertTrue(new String(pdf.toByteArray(), 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}
