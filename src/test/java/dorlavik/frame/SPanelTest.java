package dorlavik.frame;

// Window test of SPanel and SStatus: open a panel folder, show its status, save it, close it
// (needs a display: run under xvfb-run).

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.ASysException;
import tornetro.lib.AFiles;
import tornetro.lib.ATools;

import dorlavik.Application;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;

public class SPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openSaveClose() throws Exception {
        File folder = tmp.newFolder("panel");
        final SPanel panel = PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"C3\">\n"
            + "  <A1 title=\"t\" modification=\"1\"><object class=\"String\">hello</object></A1>\n</cells>");
        final String key = folder.getAbsolutePath();
        assertEquals("hello", panel.sModel1.getCell(new Link("A1")).value);
        assertTrue(panel.sTable1.isVisible());
        assertTrue(panel.sModel1.objects.equalsProtectedState());

        // Only the panel's own key reaches its status line; the end mark is not shown.
        ATools.setStatus(key, "done\uFFFF");
        ATools.setStatus("elsewhere", "other");
        PanelFixture.run(() -> { });
        assertEquals("done", panel.jLabelStatus.getText());

        // An edit marks the panel modified; Save writes the cell and clears the mark.
        PanelFixture.run(() -> panel.sModel1.putCell(new Link("B2"), new Cell("world")));
        assertFalse(panel.sModel1.objects.equalsProtectedState());
        PanelFixture.run(() -> panel.jMenuItemSaveTable_actionPerformed(null));
        assertTrue(panel.sModel1.objects.equalsProtectedState());
        assertTrue(AFiles.loadFileAsString(new File(folder, ".cells.xml"), "UTF-8").contains("world"));
        assertTrue(new File(folder, ".conf.xml").exists());
        // Cells that cannot be written are reported, not taken as saved.
        File blocked = tmp.newFolder("blocked");
        new File(blocked, ".cells.xml").mkdir();
        try {
            panel.sModel1.saveCells(panel.sysExec.createEnv(), panel.sTable1, false, new HashSet(), blocked);
            fail("no error");
        } catch (ASysException expected) {
        }

        // Closing releases the panel: no longer open, remembered as the last closed one.
        assertTrue(PanelFixture.call(() -> panel.prepareForClosing(false)));
        assertFalse(Application.panels.containsKey(key));
        assertEquals(key, SPanel.lastClosedLocalFolder);
        PanelFixture.run(panel::dispose);
    }

    @Test
    public void confWithCommentBeforeRoot() throws Exception {
        File folder = tmp.newFolder("commented");
        AFiles.saveFileFromString(new File(folder, ".conf.xml"), "UTF-8",
            "<?xml version=\"1.0\"?>\n<!-- edited by hand -->\n<conf><cells><cell name=\"A1\"/></cells></conf>");
        SConf conf = new SConf(folder.getAbsolutePath());
        assertNotNull(conf.getCellElement("A1"));
        assertEquals("panel", conf.getPanelCellWindowElement("A1", true).getParentNode().getNodeName());
    }
}
