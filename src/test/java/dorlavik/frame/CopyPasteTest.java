/*
 * Drives one panel through the Edit menu and through drops onto its table, checking the cell model
 * after each step. Selection and menu actions run on the event thread via the fixture. Results are
 * awaited by polling until a cell appears, then letting the panel go idle before values are
 * compared. Drops call the table's DropTarget directly with a DropTargetDropEvent whose transfer
 * methods are overridden, so no real drag is needed. The second test pastes text with CRLF line
 * ends into one cell.
 */
package dorlavik.frame;

// J27 window test: Edit › Copy and Paste copy cells with their functions and computed images, Paste
// special pastes the clipboard text as a typed value, and an image file dropped on a cell becomes an
// image cell, which Save keeps.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AImage;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.table.PasteSpecialDialog;
import dorlavik.table.STable;

public class CopyPasteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns null where the model has no cell, which the waits use as the sign that a paste or
     * drop has not landed yet.
     */
    static Cell cell(SPanel panel, String link) {
        return panel.sModel1.getCell(new Link(link));
    }

    /** Drops the transferable on the cell as the system's drag and drop does (copy, left button). */
    static void drop(SPanel panel, int row, int col, Transferable t) {
        DropTarget target = panel.sTable1.getDropTarget();
        java.awt.Rectangle r = panel.sTable1.getCellRect(row, col, true);
        // The point is two pixels inside the cell rectangle so it resolves to that cell. Copy is
        // both the drop action and the source's allowed actions.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(r.x + 2, r.y + 2),
            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            // Answers come from the given transferable, and accept, reject and complete do
            // nothing, since no real drag source stands behind the event.
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return t.isDataFlavorSupported(flavor);
            }
            public Transferable getTransferable() {
                return t;
            }
            public void acceptDrop(int dropAction) {
            }
            public void rejectDrop() {
            }
            public void dropComplete(boolean success) {
            }
        });
    }

    @Test
    public void copyPasteSpecialDrop() throws Exception {
        File folder = tmp.newFolder("copy");
        // A 30 by 20 grey image, zero everywhere except pixel (0,0) set to 40. D2 applies the
        // inverse function to it.
        BufferedImage grey = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_GRAY);
        grey.getRaster().setSample(0, 0, 0, 40);
        ImageIO.write(grey, "png", new File(folder, "grey.png"));
        // A one-element array, so the finally block closes whichever panel is current after the
        // reopen near the end.
        SPanel[] opened = {PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"D4\">"
            + "<A1 modification=\"1\"><object class=\"Double\">3.0</object></A1>"
            + RecalculateTest.pow("B1", "A1")
            + "<C2 modification=\"1\"><object class=\"AImage\" src=\"grey.png\"/></C2>"
            + "<D2 modification=\"0\"><function name=\"com.dorlavik.image.Arith.inverse\" enabled=\"true\">"
            + "<arg name=\"image\" class=\"AImage\" link=\"C2\"/><res name=\"result\" link=\"D2\"/></function></D2>"
            + "</cells>")};
        SPanel panel = opened[0];
        try {
            // Copy A1:B1 and paste at A3: the clipboard carries the values.
            PanelFixture.run(() -> {
                panel.sTable1.changeSelection(0, 0, false, false);
                // The second call has extend set to true, so the selection runs from A1 to B1.
                panel.sTable1.changeSelection(0, 1, false, true);
            });
            PanelFixture.menu(panel, SPanel.res.getString("Copy"));
            PanelFixture.run(() -> PanelFixture.select(panel, "A3"));
            PanelFixture.menu(panel, SPanel.res.getString("Paste"));
            PanelFixture.waitFor("the pasted cells", () -> cell(panel, "B3") != null);
            PanelFixture.idle(panel);
            assertEquals(3.0, cell(panel, "A3").value);
            // B1 computes 9.0 from A1's 3.0. A plain Paste brings values only, so B3 gets no
            // function.
            assertEquals(9.0, cell(panel, "B3").value);
            assertEquals(null, cell(panel, "B3").proc);

            // Dragging the same cells to A4 with the right button and choosing "Copy all" in the
            // drop menu copies them with their functions.
            Transferable copied = panel.getToolkit().getSystemClipboard().getContents(null);
            // Every read of the clipboard data marks any STable.Panel it yields with isButton3,
            // which makes the drop ask through its menu.
            PanelFixture.run(() -> drop(panel, 3, 0, new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return copied.getTransferDataFlavors();
                }
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return copied.isDataFlavorSupported(flavor);
                }
                public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException,
                    java.io.IOException {
                    Object data = copied.getTransferData(flavor);
                    if (data instanceof STable.Panel)
                        ((STable.Panel)data).isButton3 = true;
                    return data;
                }
            }));
            // The drop waits on its worker thread for the menu's choice; a user chooses after that.
            PanelFixture.waitFor("the drop waiting for the menu", () -> {
                // The search looks for a WAITING thread with an STable$TableDropTarget frame on
                // its stack. Only after that is the menu item clicked, so the choice cannot come
                // before the drop waits for it.
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                    if (e.getKey().getState() == Thread.State.WAITING)
                        for (StackTraceElement frame : e.getValue())
                            if (frame.getClassName().startsWith("dorlavik.table.STable$TableDropTarget"))
                                return true;
                return false;
            });
            PanelFixture.waitFor("the drop menu", () -> {
                // Searches every window for a showing "Copy all" item and clicks it inside the
                // wait, returning true once it has.
                for (java.awt.Window w : java.awt.Window.getWindows())
                    for (JMenuItem item : PanelFixture.findAll(w, JMenuItem.class))
                        if (item.isShowing() && item.getText().equals("Copy all")) {
                            item.doClick();
                            return true;
                        }
                return false;
            });
            PanelFixture.waitFor("the dropped cells", () -> cell(panel, "B4") != null);
            PanelFixture.idle(panel);
            assertEquals(3.0, cell(panel, "A4").value);
            // Unlike the plain Paste, B4 keeps its function, named by its full path, and holds 9.0
            // again.
            assertEquals("tornetro.lib.ATools.pow", cell(panel, "B4").proc.name);
            assertEquals(9.0, cell(panel, "B4").value);

            // An image the panel computed (in memory, in no file) is copied as well.
            PanelFixture.run(() -> PanelFixture.select(panel, "D2"));
            PanelFixture.menu(panel, SPanel.res.getString("Copy"));
            PanelFixture.run(() -> PanelFixture.select(panel, "D3"));
            PanelFixture.menu(panel, SPanel.res.getString("Paste"));
            PanelFixture.waitFor("the pasted image", () -> cell(panel, "D3") != null);
            AImage inverted = (AImage)cell(panel, "D3").value;
            assertEquals(30, inverted.getWidth());
            // The pasted copy keeps the computed pixel: 255 - 40 = 215 at (0,0) of the inverted
            // image.
            assertEquals(215, inverted.getBufferedImage(panel.sysExec.createEnv()).getRaster().getSample(0, 0, 0));

            // Paste special: clipboard text as an array of doubles.
            PanelFixture.run(() -> {
                panel.getToolkit().getSystemClipboard().setContents(new StringSelection("1\n2.5\n4"), null);
                PanelFixture.select(panel, "D1");
            });
            PanelFixture.menu(panel, SPanel.res.getString("Paste_special"));
            PasteSpecialDialog dialog = PanelFixture.window(PasteSpecialDialog.class, null);
            PanelFixture.run(() -> {
                // The list entry at index 12 is selected and OK pressed; the check below expects a
                // double array parsed from the three lines.
                PanelFixture.find(dialog, JList.class).setSelectedIndex(12);
                PanelFixture.button(dialog, "OK").doClick();
            });
            PanelFixture.waitFor("the pasted array", () -> cell(panel, "D1") != null);
            assertArrayEquals(new double[] {1, 2.5, 4}, (double[])cell(panel, "D1").value, 0);

            // An image file dropped on C4 becomes an image cell.
            File png = tmp.newFile("drop.png");
            // A 20 by 10 PNG, so a width of 20 identifies it after the drop and again after
            // reopening.
            ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
            PanelFixture.run(() -> drop(panel, 3, 2, new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    // Only the file-list flavour is offered, and its list holds the single PNG.
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }
                public Object getTransferData(DataFlavor flavor) {
                    return Collections.singletonList(png);
                }
            }));
            PanelFixture.waitFor("the dropped image", () -> cell(panel, "C4") != null);
            PanelFixture.idle(panel);
            Object image = cell(panel, "C4").value;
            assertTrue(String.valueOf(image), image instanceof AImage && ((AImage)image).getWidth() == 20);

            // Saved and opened again, the panel has the image back.
            PanelFixture.menu(panel, SPanel.res.getString("Save_table"));
            // Save is awaited by .conf.xml appearing in the panel folder. The folder is then
            // reopened with no cells XML given, so the saved file is what loads.
            PanelFixture.waitFor("the saved panel", () -> new File(folder, ".conf.xml").exists());
            PanelFixture.close(panel);
            opened[0] = PanelFixture.open(folder, null);
            image = cell(opened[0], "C4").value;
            assertTrue(String.valueOf(image), image instanceof AImage && ((AImage)image).getWidth() == 20);
        } finally {
            // Closes the reopened panel if the test got that far, otherwise the first one.
            PanelFixture.close(opened[0]);
        }
    }

    @Test
    public void pasteSpecialArrayFromCrLfLines() throws Exception {
        SPanel panel = PanelFixture.open(tmp.newFolder("crlf"), "<cells version=\"2.0-std\" max=\"B2\"></cells>");
        try {
            PanelFixture.run(() -> {
                // Lines ending in CRLF must give the same array as the LF-separated text in the
                // first test.
                panel.getToolkit().getSystemClipboard().setContents(new StringSelection("1\r\n2.5\r\n4"), null);
                PanelFixture.select(panel, "A1");
            });
            PanelFixture.menu(panel, SPanel.res.getString("Paste_special"));
            PasteSpecialDialog dialog = PanelFixture.window(PasteSpecialDialog.class, null);
            PanelFixture.run(() -> {
                PanelFixture.find(dialog, JList.class).setSelectedIndex(12);
                // later, so that an error message (modal) cannot block the test
                javax.swing.SwingUtilities.invokeLater(PanelFixture.button(dialog, "OK")::doClick);
            });
            PanelFixture.waitFor("the pasted array", () -> cell(panel, "A1") != null);
            assertArrayEquals(new double[] {1, 2.5, 4}, (double[])cell(panel, "A1").value, 0);
        } finally {
            PanelFixture.close(panel);
        }
    }
}
