package dorlavik.frame;

// J28 window test: Table › Table size shows the panel's size, clamps what is typed to 1..10000 and
// resizes the table; the size is saved as the max cell of .cells.xml.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AFiles;

import dorlavik.table.TableSize;

public class TableSizeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tableSize() throws Exception {
        File folder = tmp.newFolder("size");
        SPanel panel = PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"C2\">"
            + "<A1 modification=\"1\"><object class=\"String\">x</object></A1></cells>");
        try {
            PanelFixture.menu(panel, SPanel.res.getString("Table_size"));
            TableSize dialog = PanelFixture.window(TableSize.class, null);
            // The column spinner comes first in the form, the row spinner third.
            java.awt.Container form = PanelFixture.find(dialog, JSpinner.class).getParent();
            JSpinner cols = (JSpinner)form.getComponent(0), rows = (JSpinner)form.getComponent(2);
            PanelFixture.run(() -> {
                assertEquals(2, rows.getValue());
                assertEquals(3, cols.getValue());
                rows.setValue(0);
                cols.setValue(12);
                PanelFixture.button(dialog, "OK").doClick();
            });
            PanelFixture.waitFor("the new size", () -> panel.sTable1.getColumnCount() == 12);
            assertEquals(1, panel.sTable1.getRowCount());
            PanelFixture.run(() -> panel.jMenuItemSaveTable_actionPerformed(null));
            assertTrue(AFiles.loadFileAsString(new File(folder, ".cells.xml"), "UTF-8").contains("max=\"L1\""));
        } finally {
            PanelFixture.close(panel);
        }
    }
}
