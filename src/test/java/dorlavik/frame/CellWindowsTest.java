package dorlavik.frame;

// J11 window test: double-clicking a cell opens its cell window, high enough to show the value, with
// the editor of the value's type (number, text, HTML, array, image, graph, FO, SVG, error) and the
// object view of it; text or a title edited there is applied to the cell.

import static org.junit.Assert.assertEquals;
import static tornetro.s7.CoreFolder.obj;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AFiles;
import tornetro.lib.AImage;

import com.dorlavik.graph.Graph;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cellobject.COAImage;

public class CellWindowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the cell's window as a double-click does and returns its editor's class name. */
    static String open(SPanel panel, String link) throws Exception {
        Link.Link2D at = new Link(link).get2D();
        PanelFixture.run(() -> {
            panel.sTable1.changeSelection(at.row, at.col, false, false);
            java.awt.Rectangle r = panel.sTable1.getCellRect(at.row, at.col, true);
            panel.sTable1.dispatchEvent(new java.awt.event.MouseEvent(panel.sTable1,
                java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false,
                java.awt.event.MouseEvent.BUTTON1));
        });
        SPanelCell window = PanelFixture.window(SPanelCell.class, link + " ");
        return PanelFixture.call(() -> window.editor.getClass().getSimpleName());
    }

    @Test
    public void editorPerType() throws Exception {
        File folder = tmp.newFolder("types");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "pic.png"));
        SPanel panel = PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"E2\">"
            + obj("A1", "Double", "2.5") + obj("B1", "String", "plain text")
            + obj("C1", "String", "<html><body><b>bold</b></body></html>")
            + "<A2 modification=\"1\"><object class=\"AImage\" src=\"pic.png\"/></A2>"
            + obj("B2", "String", com.dorlavik.graph.Tools.createGraph(new double[] {1, 4, 9}, 0, 1))
            + obj("C2", "String", "<?xml version=\"1.0\"?><fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
                + "<fo:layout-master-set><fo:simple-page-master master-name=\"p\"><fo:region-body/>"
                + "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"p\">"
                + "<fo:flow flow-name=\"xsl-region-body\"><fo:block>FO text</fo:block></fo:flow>"
                + "</fo:page-sequence></fo:root>")
            + obj("D2", "String", "<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"60\" "
                + "height=\"40\"><circle cx=\"30\" cy=\"20\" r=\"15\" fill=\"red\"/></svg>")
            + "<E2 modification=\"0\"><function name=\"tornetro.lib.ATools.noSuchProcedure\" enabled=\"true\">"
            + "<arg name=\"a\" class=\"Double\" link=\"A1\"/><res name=\"result\" link=\"E2\"/></function></E2>"
            + "</cells>");
        try {
            PanelFixture.run(() -> panel.sModel1.putCell(new Link("D1"), new Cell(new double[] {1, 2, 3})));
            assertEquals("PCENumber", open(panel, "A1"));
            assertEquals("PCEStringHtml", open(panel, "C1"));
            assertEquals("PCEArray", open(panel, "D1"));
            assertEquals("CEAImage", open(panel, "A2"));
            // The Object tab shows the image's title; one typed there goes to the cell with Apply.
            SPanelCell image = PanelFixture.window(SPanelCell.class, "A2 ");
            PanelFixture.run(() -> {
                PanelFixture.find(PanelFixture.find(image.jTabbedPane1, COAImage.class), JTextField.class).setText("Sample");
                PanelFixture.button(image.getContentPane(), SPanel.res.getString("jButtonApply_toolTipText"), "").doClick();
            });
            PanelFixture.waitFor("the applied title",
                () -> "Sample".equals(((AImage)panel.sModel1.getCell(new Link("A2")).value).getTitle()));
            assertEquals("XCEMultiGraph", open(panel, "B2"));
            // The window opens high enough to show the graph.
            SPanelCell graph = PanelFixture.window(SPanelCell.class, "B2 ");
            PanelFixture.waitFor("a graph window that shows the graph", () -> ((java.awt.Component)graph.editor).getHeight() > 200);
            assertEquals("XCEFo", open(panel, "C2"));
            assertEquals("XCESvg", open(panel, "D2"));
            assertEquals("PCEError", open(panel, "E2"));

            // Text typed in the window goes to the cell with the window's Apply.
            assertEquals("PCEString", open(panel, "B1"));
            SPanelCell window = PanelFixture.window(SPanelCell.class, "B1 ");
            PanelFixture.run(() -> {
                PanelFixture.find(window, JTextArea.class).setText("edited text");
                // The toolbar's Apply (an icon; the function tab's Apply has a text).
                PanelFixture.button(window.getContentPane(), SPanel.res.getString("jButtonApply_toolTipText"), "").doClick();
            });
            PanelFixture.waitFor("the applied text", () -> "edited text".equals(panel.sModel1.getCell(new Link("B1")).value));
        } finally {
            PanelFixture.close(panel);
        }
    }

    @Test
    public void htmlPageWindowLeavesThePageFile() throws Exception {
        File folder = tmp.newFolder("page");
        File file = new File(folder, "page/index.html");
        file.getParentFile().mkdir();
        AFiles.saveFileFromString(file, "UTF-8", "<html><body><p>Page text</p></body></html>");
        SPanel panel = PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"A1\">"
            + "<A1 modification=\"1\"><object class=\"HtmlPage\" src=\"page\"/></A1></cells>");
        try {
            assertEquals("CEHtmlPage", open(panel, "A1"));
            SPanelCell window = PanelFixture.window(SPanelCell.class, "A1 ");
            // Apply reads the editor's value; the page, shown read-only, stays as it was.
            PanelFixture.run(() -> window.editor.getEditorValue());
            assertEquals("<html><body><p>Page text</p></body></html>", AFiles.loadFileAsString(file));
        } finally {
            PanelFixture.close(panel);
        }
    }

    @Test
    public void graphWindowTakesTheCellsNewGraph() throws Exception {
        Graph graph = new Graph();
        graph.createGraph(new double[] {1, 4, 9}, 0, 1);
        String first = graph.toXmlString();
        graph.createGraph(new double[] {100, 400, 900}, 0, 1);
        SPanel panel = PanelFixture.open(tmp.newFolder("graph"), "<cells version=\"2.0-std\" max=\"A1\">"
            + obj("A1", "String", first) + "</cells>");
        try {
            assertEquals("XCEGraph", open(panel, "A1"));
            SPanelCell window = PanelFixture.window(SPanelCell.class, "A1 ");
            // The cell gets a new graph while its window is open; the editor shows and gives that one.
            PanelFixture.run(() -> panel.sModel1.putCell(new Link("A1"), new Cell(graph.toXmlString())));
            assertEquals(graph.yMax, new Graph(PanelFixture.<String>call(() -> (String)window.editor.getEditorValue())).yMax, 0);
            // A value that does not parse is given back as it was, by either graph editor.
            for (String cut : new String[] {"<?xml version=\"1.0\"?><graph x-min=\"0\">", "<?xml version=\"1.0\"?><MultiGraph x-min=\"0\">"}) {
                PanelFixture.run(() -> panel.sModel1.putCell(new Link("A1"), new Cell(cut)));
                assertEquals(cut, PanelFixture.call(() -> window.editor.getEditorValue()));
            }
        } finally {
            PanelFixture.close(panel);
        }
    }
}
