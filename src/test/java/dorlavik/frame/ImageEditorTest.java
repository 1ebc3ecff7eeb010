/*
 * Checks editing of an image cell through its cell window, using synthetic mouse input. A one-cell
 * panel holds a black 100 x 80 image. drag picks a mode by its toolbar toggle and sends press,
 * drag and release events to the editor's layered pane. apply presses the window's Apply and waits
 * until the cell holds a new image object, and red counts the reddish pixels of the result. All
 * steps share one window and one cell, so each red count builds on the image the step before
 * applied, and the asserts compare against those earlier counts.
 */
package dorlavik.frame;

// J31 window test: in an image cell's window (CEAImage) the user sets a frame, paints, writes text,
// draws a shape and sets the scale with the mouse; each Apply stores the edited image in the cell.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AImage;

import dorlavik.cell.Link;

public class ImageEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void mouse(Component c, int id, int x, int y) {
        // The button mask is set on every event except the release, so moves between press and
        // release are seen as a held button 1.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0
            : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Chooses the editor mode by its toolbar toggle and drags the mouse over the image. */
    static void drag(SPanelCell window, String mode, int x1, int y1, int x2, int y2) throws Exception {
        PanelFixture.run(() -> {
            Component editor = (Component)window.editor;
            // The mode toggles sit in the window's editor toolbar.
            for (AbstractButton b : PanelFixture.findAll(window.getContentPane(), AbstractButton.class))
                if (mode.equals(b.getToolTipText()) && !b.isSelected())
                    b.doClick();
            JLayeredPane image = PanelFixture.find((java.awt.Container)editor, JLayeredPane.class);
            // A move, a press, one drag to the midpoint, one to the end, and a release; for 10,10
            // to 39,29 the midpoint is 24,19.
            mouse(image, MouseEvent.MOUSE_MOVED, x1, y1);
            mouse(image, MouseEvent.MOUSE_PRESSED, x1, y1);
            mouse(image, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
            mouse(image, MouseEvent.MOUSE_DRAGGED, x2, y2);
            mouse(image, MouseEvent.MOUSE_RELEASED, x2, y2);
        });
    }

    /** Applies the window's value and returns the cell's new image. */
    static AImage apply(SPanel panel, SPanelCell window) throws Exception {
        // The old value is kept so that the wait can compare by identity; an Apply that stores no
        // new object times out.
        Object old = panel.sModel1.getCell(new Link("A1")).value;
        // Apply is found by its resource tooltip together with an empty text.
        PanelFixture.run(() -> PanelFixture.button(window.getContentPane(),
            SPanel.res.getString("jButtonApply_toolTipText"), "").doClick());
        PanelFixture.waitFor("the applied image", () -> panel.sModel1.getCell(new Link("A1")).value != old);
        PanelFixture.idle(panel);
        return (AImage)panel.sModel1.getCell(new Link("A1")).value;
    }

    static int red(AImage image) {
        BufferedImage b = image.getBufferedImage();
        // Counts pixels whose red is above 128 and green below 100, with blue ignored; pure red
        // 0xFF0000 counts, while white fails on green and black on red.
        int count = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if ((b.getRGB(x, y) >> 16 & 255) > 128 && (b.getRGB(x, y) >> 8 & 255) < 100)
                    count++;
        return count;
    }

    @Test
    public void frameScalePaintTextShape() throws Exception {
        File folder = tmp.newFolder("image");
        // A new TYPE_INT_RGB image is all zero, so it starts black and red counts 0 on it.
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "pic.png"));
        SPanel panel = PanelFixture.open(folder, "<cells version=\"2.0-std\" max=\"B2\">"
            + "<A1 modification=\"1\"><object class=\"AImage\" src=\"pic.png\"/></A1></cells>");
        try {
            PanelFixture.run(() -> panel.openCellWindow(new Link("A1")));
            SPanelCell window = PanelFixture.window(SPanelCell.class, "A1 ");

            // The drag spans 29 by 19 pixels, so the applied frame must be wider and taller than
            // 10.
            drag(window, "Frame", 10, 10, 39, 29);
            AImage.Frame frame = apply(panel, window).getFrame();
            assertTrue(frame.toString(), frame.width > 10 && frame.height > 10);

            drag(window, "Paint", 50, 40, 80, 40);
            int painted = red(apply(panel, window));
            assertTrue("painted " + painted, painted > 20);

            drag(window, "Text", 2, 45, 98, 78);
            // The text is typed in the text mode's tool dialog.
            String textTip = java.util.ResourceBundle.getBundle("dorlavik/celleditor/CEAImage").getString("text_area");
            // The tool dialog is a separate window, so all windows are searched; the text area is
            // recognised by its resource tooltip.
            PanelFixture.waitFor("the text field", () -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    for (JTextArea text : PanelFixture.findAll(w, JTextArea.class))
                        if (text.isShowing() && textTip.equals(text.getToolTipText())) {
                            text.setText("Hello");
                            return true;
                        }
                return false;
            });
            int written = red(apply(panel, window));
            assertTrue("written " + written, written > painted);

            drag(window, "Shape", 60, 5, 90, 25);
            int drawn = red(apply(panel, window));
            assertTrue("drawn " + drawn, drawn > written);

            // A 30 x 40 line (50 pixels) said to be 25 units long gives 0.5 units per pixel.
            drag(window, "Scale", 0, 0, 30, 40);
            PanelFixture.run(() -> {
                try {
                    // jScaleEditor is a private field of the editor, so it is reached by
                    // reflection to type the length.
                    java.lang.reflect.Field f = window.editor.getClass().getDeclaredField("jScaleEditor");
                    f.setAccessible(true);
                    ((JTextField)f.get(window.editor)).setText("25");
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            // The tolerance of 0.02 allows for rounding in the measured line length.
            assertEquals(0.5, apply(panel, window).getScale().scale, 0.02);
        } finally {
            PanelFixture.close(panel);
        }
    }
}
