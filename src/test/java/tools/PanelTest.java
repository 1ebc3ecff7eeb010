// J25: panels used as functions through the stand-in core: the install root's
// functions/Hypotenuse as tools.Panel.Hypotenuse, and execPanel on a panel named by a relative path.
package tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Link;
import dorlavik.table.SModel;
import tornetro.s7.CoreFolder;

public class PanelTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    /**
     * Writes text as UTF-8, replacing any earlier contents.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void functionPanelsRunWithTheCallersArguments() throws Exception {
        // a function panel beside the calling one: x goes to A1, x^3 comes back from B1
        File cube = tmp.newFolder("cube");
        // The function panel's A1 holds a placeholder 2.0 that the caller's x replaces, and B1
        // raises A1 to the power 3.
        write(new File(cube, ".cells.xml"), "<?xml version=\"1.0\"?>\n<cells version=\"2.0-std\" max=\"B1\">\n"
            + CoreFolder.obj("A1", "Double", 2.0) + CoreFolder.cell("B1", "tornetro.lib.ATools.pow",
                "<arg name=\"a\" class=\"Double\" link=\"A1\"/><arg name=\"b\" class=\"Double\">3.0</arg>")
            + "</cells>");
        // The descriptor maps argument x to node A1 and result y to node B1, so callers pass and
        // receive values by those names.
        write(new File(cube, ".function.xml"),
            "<procedure><arg name=\"x\" class=\"Double\" node=\"A1\"/><res name=\"y\" class=\"Double\" node=\"B1\"/></procedure>");

        // C1 calls Hypotenuse with a = 6, b = 8. D1 runs cube, found by its relative name beside
        // the calling panel folder, with x = 6.
        SModel model = CoreFolder.run(tmp.newFolder("panel"), "<cells version=\"2.0-std\" max=\"D2\">\n"
            + CoreFolder.obj("A1", "Double", 6.0) + CoreFolder.obj("B1", "Double", 8.0)
            + "  <C1 modification=\"0\"><function name=\"tools.Panel.Hypotenuse\" enabled=\"true\">"
            + "<arg name=\"a\" class=\"Double\" link=\"A1\"/><arg name=\"b\" class=\"Double\" link=\"B1\"/>"
            + "<res name=\"c\" link=\"C1\"/></function></C1>\n"
            + "  <D1 modification=\"0\"><function name=\"tools.Panel.execPanel\" enabled=\"true\">"
            + "<arg name=\"panelName\" class=\"String\">cube</arg><arg name=\"x\" class=\"Double\" link=\"A1\"/>"
            + "<res name=\"y\" link=\"D1\"/></function></D1>\n"
            + "</cells>");
        // sqrt(6*6 + 8*8) = 10, and 6^3 = 216.
        assertEquals(10.0, model.getCell(new Link("C1")).value);
        assertEquals(216.0, model.getCell(new Link("D1")).value);
        // the function panels themselves stay as they were
        assertTrue(new String(Files.readAllBytes(new File(cube, ".cells.xml").toPath()), StandardCharsets.UTF_8)
            .contains("<A1 modification=\"1\"><object class=\"Double\">2.0</object>"));
        // The function folder still holds only its two files, so the run saved nothing into it.
        assertEquals(2, cube.list().length);
    }

    @Test
    public void anOpenRangeResultIsReadFromItsStartColumn() throws Exception {
        // x goes to A1; the result range B1: gives back B1 (x^2) and C1 (x^3)
        File row = tmp.newFolder("row");
        // Here B1 = A1^2 and C1 = A1^3, both from the same input cell.
        write(new File(row, ".cells.xml"), "<?xml version=\"1.0\"?>\n<cells version=\"2.0-std\" max=\"C1\">\n"
            + CoreFolder.obj("A1", "Double", 2.0)
            + CoreFolder.cell("B1", "tornetro.lib.ATools.pow",
                "<arg name=\"a\" class=\"Double\" link=\"A1\"/><arg name=\"b\" class=\"Double\">2.0</arg>")
            + CoreFolder.cell("C1", "tornetro.lib.ATools.pow",
                "<arg name=\"a\" class=\"Double\" link=\"A1\"/><arg name=\"b\" class=\"Double\">3.0</arg>")
            + "</cells>");
        // The result node B1: is open-ended. With class Object[] it collects values starting at
        // column B.
        write(new File(row, ".function.xml"),
            "<procedure><arg name=\"x\" class=\"Double\" node=\"A1\"/><res name=\"y\" class=\"Object[]\" node=\"B1:\"/></procedure>");

        // The caller's result link B1: spreads the returned array into B1 and onward. With x = 3
        // that gives 9 in B1 and 27 in C1.
        SModel model = CoreFolder.run(tmp.newFolder("panel"), "<cells version=\"2.0-std\" max=\"C1\">\n"
            + CoreFolder.obj("A1", "Double", 3.0)
            + "  <B1 modification=\"0\"><function name=\"tools.Panel.execPanel\" enabled=\"true\">"
            + "<arg name=\"panelName\" class=\"String\">row</arg><arg name=\"x\" class=\"Double\" link=\"A1\"/>"
            + "<res name=\"y\" link=\"B1:\"/></function></B1>\n"
            + "</cells>");
        assertEquals(9.0, model.getCell(new Link("B1")).value);
        assertEquals(27.0, model.getCell(new Link("C1")).value);
    }
}
