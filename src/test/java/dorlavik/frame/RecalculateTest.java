package dorlavik.frame;

// J10 window test: a panel recalculates its cells in dependency order (also over an open range of a
// row), after an edit through Execute, and an erroring cell holds an Error shown as HTML through
// /ErrorMessages/*.xsl.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;

public class RecalculateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String pow(String cell, String source) {
        return "<" + cell + " modification=\"0\"><function name=\"tornetro.lib.ATools.pow\" enabled=\"true\">"
            + "<arg name=\"a\" class=\"Double\" link=\"" + source + "\"/><arg name=\"b\" class=\"Double\">2.0</arg>"
            + "<res name=\"result\" link=\"" + cell + "\"/></function></" + cell + ">";
    }

    @Test
    public void dependencyOrderAndErrors() throws Exception {
        // A1 needs B1, which needs C1: link order is the reverse of the order they can run in.
        SPanel panel = PanelFixture.open(tmp.newFolder("calc"), "<cells version=\"2.0-std\" max=\"D3\">"
            + pow("A1", "B1") + pow("B1", "C1")
            + "<C1 modification=\"1\"><object class=\"Double\">3.0</object></C1>"
            + "<A2 modification=\"0\"><function name=\"tornetro.lib.ATools.noSuchProcedure\" enabled=\"true\">"
            + "<arg name=\"a\" class=\"Double\" link=\"C1\"/><res name=\"result\" link=\"A2\"/></function></A2>"
            // A3 joins the row from B3 on: both B3 and C3 must run before it.
            + "<A3 modification=\"0\"><function name=\"tornetro.lib.ATools.toS(Object[], String, boolean)\" "
            + "enabled=\"true\"><arg name=\"a\" class=\"Object[]\" link=\"B3:\"/><arg name=\"sep\" class=\"String\">;</arg>"
            + "<arg name=\"sepAfterEach\" class=\"Boolean\">false</arg><res name=\"result\" link=\"A3\"/></function></A3>"
            + pow("B3", "C1") + pow("C3", "B1") + "</cells>");
        try {
            assertEquals(81.0, panel.sModel1.getCell(new Link("A1")).value);
            assertEquals(9.0, panel.sModel1.getCell(new Link("B1")).value);
            assertEquals("9.0;81.0", panel.sModel1.getCell(new Link("A3")).value);

            // An edit of C1 and Execute bring the whole chain up to date.
            PanelFixture.run(() -> {
                Cell c1 = new Cell(2.0);
                c1.modification = panel.sModel1.getModificationNext();
                panel.sModel1.putCell(new Link("C1"), c1);
                panel.jButtonExecute.doClick();
            });
            PanelFixture.idle(panel);
            assertEquals(16.0, panel.sModel1.getCell(new Link("A1")).value);
            assertEquals("4.0;16.0", panel.sModel1.getCell(new Link("A3")).value);
            PanelFixture.waitFor("the time taken in the status line",
                () -> panel.jLabelStatus.getText().startsWith("Calculations performed in"));

            Object error = panel.sModel1.getCell(new Link("A2")).value;
            assertTrue(String.valueOf(error), error instanceof dorlavik.cell.Error);
            String html = ((dorlavik.cell.Error)error).toHtml();
            // The stylesheet turned the <exception> XML into a page naming the procedure.
            assertTrue(html, html.contains("noSuchProcedure") && !html.contains("<exception"));
        } finally {
            PanelFixture.close(panel);
        }
    }

    @Test
    public void resultOlderThanAnyInputIsRecalculated() throws Exception {
        // E1 (stamp 5) is older than A2 (6), though newer than B2 (3), the last cell of D1's range.
        SPanel panel = PanelFixture.open(tmp.newFolder("stale"), "<cells version=\"2.0-std\" max=\"E2\">"
            + "<A2 modification=\"6\"><object class=\"Double\">3.0</object></A2>"
            + "<B2 modification=\"3\"><object class=\"Double\">4.0</object></B2>"
            + "<D1 modification=\"0\"><function name=\"tornetro.lib.ATools.toS(Object[], String, boolean)\" "
            + "enabled=\"true\"><arg name=\"a\" class=\"Object[]\" link=\"A2:\"/><arg name=\"sep\" class=\"String\">;</arg>"
            + "<arg name=\"sepAfterEach\" class=\"Boolean\">false</arg><res name=\"result\" link=\"E1\"/></function></D1>"
            + "<E1 modification=\"5\"><object class=\"String\">stale</object></E1></cells>");
        try {
            assertEquals("3.0;4.0", panel.sModel1.getCell(new Link("E1")).value);
        } finally {
            PanelFixture.close(panel);
        }
    }
}
