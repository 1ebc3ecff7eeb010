/*
 * Each test copies a named template from the templates folder into a dot-prefixed folder under a
 * temporary root and opens it as a panel that must host exactly one applet. It then drives that
 * applet's private Swing controls, reached by reflection on their field names, and reads results
 * back from the panel's cell model by link. Actions on the host run on threads the tests join.
 * Clicks and file choices go to the event thread through the fixture's run and waitFor helpers.
 * The panel field links open and tearDown, which closes whatever panel the last open set.
 */
package dorlavik.frame;

// Window tests of the applets a panel hosts (jobs J29, J32-J36): each opens a copy of the applet's
// template, as File › New does, and drives the applet (run under xvfb-run).

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dorlavik.frame.PanelFixture.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AImage;

import com.zennovio.model.dialogs.NewZennovioPanel;
import com.zennovio.util.ZennovioUtilities;

import dorlavik.cell.Link;

public class AppletsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by open; JUnit makes a fresh instance per test, so a test that fails before open
     * leaves it null and tearDown closes nothing.
     */
    private SPanel panel;

    @After
    public void tearDown() throws Exception {
        if (panel != null)
            close(panel);
    }

    /** A copy of the template opened as a panel, its applet initialised. */
    private SPanelApplets open(String template) throws Exception {
        // The copy lands in a folder named after the template with a leading dot, for example
        // "Designer" becomes ".Designer" under the temporary root.
        File folder = new File(tmp.getRoot(), "." + template);
        ZennovioUtilities.copyZennovio(new File(NewZennovioPanel.getTemplatesDir(), template), folder);
        panel = PanelFixture.open(folder, null);
        // Each template used here must host exactly one applet, and the cast below assumes that
        // one is an SPanelApplets.
        assertEquals(1, panel.applets.size());
        SPanelApplets host = (SPanelApplets)panel.applets.get(0);
        // Runs after the applet's first action, whose end starts the applet's own initialisation.
        host.startAction("exec").join();
        // idle is called only once the action thread has ended, so every test starts from a host
        // whose first action is finished.
        idle(panel);
        return host;
    }

    /**
     * Writes a JPEG gradient: red grows with x, green with y, and blue stays at 100, so the
     * picture is not one colour. In a 40-wide image, x = 20 gives red 20*255/40 = 127 by integer
     * division. Swapping width and height lets tests check orientation.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = new File(tmp.getRoot(), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, new Color(x * 255 / width, y * 255 / height, 100).getRGB());
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. A wrong name
     * throws NoSuchFieldException and fails the test.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns null both for a missing cell and for a cell with no value, which is what the waits
     * poll on until the applet fills the cell.
     */
    private Object value(String link) {
        dorlavik.cell.Cell cell = panel.sModel1.getCell(new Link(link));
        return cell == null ? null : cell.value;
    }

    /** Clicks the button once the applet has enabled it (after a process it runs). */
    private static void click(Object button) throws Exception {
        AbstractButton b = (AbstractButton)button;
        // The button's text serves as the description of what is awaited. doClick then runs on the
        // event thread through run.
        waitFor(b.getText() + " enabled", b::isEnabled);
        run(b::doClick);
    }

    /** Clicks the button (later, as its dialog is modal) and chooses the files in the file chooser. */
    private static void choose(AbstractButton button, File... files) throws Exception {
        waitFor(button.getText() + " enabled", button::isEnabled);
        EventQueue.invokeLater(button::doClick);
        // The modal dialog opened by the click is looked up afterwards, and the chooser inside it
        // is driven on the event thread.
        JDialog dialog = window(JDialog.class, null);
        run(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            // A single file goes through setSelectedFile, so a folder can be passed to a save
            // chooser. Several go through setSelectedFiles. approveSelection then closes the
            // dialog as OK would.
            if (files.length == 1)
                chooser.setSelectedFile(files[0]);
            else
                chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    @Test
    public void j29LoadImagesIntoCells() throws Exception {
        SPanelApplets host = open("Batch Designer");
        // visibleTabs "function": the library tab is hidden.
        run(() -> assertEquals(2, panel.jTabbedPane1.getTabCount()));
        // Two images of swapped aspect are loaded. The wait is on B1, the second image's cell,
        // after which A1's string must name the first file and B1's title the second.
        choose((AbstractButton)field(host.applet, "jButtonLoadImages"),
            image("one.jpg", 40, 30), image("two.jpg", 30, 40));
        waitFor("the images in row 1", () -> value("B1") != null);
        assertTrue(((String)value("A1")).contains("one.jpg"));
        assertEquals("two.jpg", host.getTitleAt(new Link("B1")));
    }

    @Test
    public void j32HostingAndCommands() throws Exception {
        SPanelApplets host = open("Designer");
        run(() -> {
            assertEquals("Designer", panel.jTabbedPane1.getTitleAt(panel.jTabbedPane1.getSelectedIndex()));
            assertEquals(3, panel.jTabbedPane1.getTabCount());
        });
        // The preload put the sample image in A1 and, being delete="yes", left the configuration.
        waitFor("the preloaded image", () -> value("A1") instanceof AImage);
        assertNull(host.getConfElement("preload", false));
        // A one-element array lets the listener lambda store the link it receives, since a lambda
        // cannot assign a local variable.
        Link[] focused = new Link[1];
        host.addCellFocusListener(e -> focused[0] = e.getLink());
        run(() -> host.setFocused(new Link("B2")));
        waitFor("the focus event", () -> new Link("B2").equals(focused[0]));
        // startAction returns the thread running the action string, so join makes the C1 check
        // happen only after both copy and exec have run.
        host.startAction("copy A1 C1, exec").join();
        assertTrue(value("C1") instanceof AImage);
        host.startAction("delete C1").join();
        assertNull(panel.sModel1.getCell(new Link("C1")));
        // query opens the cell window as a dialog; the action ends when it is closed.
        Thread query = host.startAction("query A1");
        SPanelCell window = window(SPanelCell.class, "A1");
        waitFor("dialog mode", window::isDialog);
        // The query thread stays alive while the cell window is open in dialog mode. Closing the
        // window through onWindowClosing must let it end within TIMEOUT.
        assertTrue(query.isAlive());
        run(window::onWindowClosing);
        query.join(TIMEOUT);
        assertFalse(query.isAlive());
    }

    @Test
    public void j33BatchDesigner() throws Exception {
        SPanelApplets host = open("Batch Designer");
        Object applet = host.applet;
        choose((AbstractButton)field(applet, "jButtonLoadImages"),
            image("a.jpg", 60, 40), image("b.jpg", 40, 60));
        waitFor("the images", () -> value("B1") != null);
        // Each step waits for its cell before the next click: select fills A3 with a draft, mirror
        // fills B3, and saving into the out folder fills C3. Process all then writes the results.
        click(field(applet, "jButtonSelectImage"));
        waitFor("the draft", () -> value("A3") instanceof AImage);
        click(field(applet, "jButtonMirror"));
        waitFor("the mirrored draft", () -> value("B3") instanceof AImage);
        File out = tmp.newFolder("out");
        choose((AbstractButton)field(applet, "jButtonSaveImage"), out);
        waitFor("the saved draft", () -> value("C3") != null);
        click(field(applet, "jButtonProcessAll"));
        // The chain ends in "save image", so row 2 gets the names of the files written.
        waitFor("the processed images", () -> value("A2") != null && value("B2") != null);
        // Two images in give two files out. The file whose name contains "b" came from b.jpg, 40
        // by 60, so it must stay taller than wide.
        assertEquals(2, out.list().length);
        BufferedImage b = ImageIO.read(out.listFiles((dir, name) -> name.contains("b"))[0]);
        assertTrue(b.getWidth() < b.getHeight());
    }

    /** The image's width and its pixels. */
    private static int[] pixels(AImage image, SPanelApplets host) {
        // The pixels are packed row by row, with the width appended in one last slot, so
        // Arrays.equals compares size as well as content. A 2×1 image gives {p00, p10, 2}.
        BufferedImage b = image.getBufferedImage(host.getASysEnv());
        int[] rgb = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
        int[] result = Arrays.copyOf(rgb, rgb.length + 1);
        result[rgb.length] = b.getWidth();
        return result;
    }

    @Test
    public void j34EasyDesigner() throws Exception {
        SPanelApplets host = open("Designer");
        waitFor("the preloaded image", () -> value("A1") instanceof AImage);
        // Each operation on a plain click after A1 (then deleted): an image other than A1's and not
        // of one colour, or a measurement's graph or table.
        int[] source = pixels((AImage)value("A1"), host);
        // Every button of every toolbar in the applet is tried in turn, so a button added to a
        // toolbar is covered without changing the loop.
        for (JToolBar bar : findAll((Container)host.applet, JToolBar.class))
            for (AbstractButton b : findAll(bar, AbstractButton.class)) {
                run(() -> host.setFocused(new Link("A1")));
                // The applet's own focusedLink field must report A1 before the click, so the
                // operation acts on the source image.
                waitFor("the focus", () -> new Link("A1").equals(field(host.applet, "focusedLink")));
                click(b);
                waitFor(b.getText(), () -> value("A2") != null);
                Object v = value("A2");
                int[] p = v instanceof AImage ? pixels((AImage)v, host) : null;
                // The distinct-colour count leaves out the trailing width slot. A non-image result
                // passes only if it is a String.
                assertTrue(b.getText() + ": " + v, p != null ? !Arrays.equals(source, p)
                    && Arrays.stream(p, 0, p.length - 1).distinct().count() > 1 : v instanceof String);
                // Deleting A2 before the next button makes the next wait on A2 see that button's
                // result, not the previous one.
                click(field(host.applet, "jButtonDelete"));
                waitFor("the deletion", () -> value("A2") == null);
            }
        // These two buttons are found by text on the panel, outside the toolbars. The second's
        // result is awaited in B2, as A2 then holds the first.
        click(button(panel, "brightness & contrast"));
        waitFor("the operation in A2", () -> value("A2") instanceof AImage);
        assertTrue(host.getFuncNameAt(new Link("A2")).contains("setBrightnessContrast"));
        click(button(panel, "hue & saturation"));
        waitFor("the operation in B2", () -> value("B2") instanceof AImage);
    }

    @Test
    public void j35ThumbnailCreator() throws Exception {
        SPanelApplets host = open("Thumbnail Creator");
        choose((AbstractButton)field(host.applet, "jButtonLoadImages"),
            image("p1.jpg", 200, 150), image("p2.jpg", 150, 200));
        waitFor("the images", () -> value("B1") instanceof AImage);
        File out = new File(tmp.getRoot(), "gallery");
        JTextField destination = (JTextField)field(host.applet, "jTextFieldDestFolder");
        // The destination folder does not exist yet; the test only waits for index.html to appear
        // in it.
        run(() -> destination.setText(out.getPath()));
        click(field(host.applet, "jButtonRun"));
        waitFor("the gallery page", () -> new File(out, "index.html").exists());
        String[] files = out.list();
        // At least three entries are required, for the page plus output for the two images. The
        // failure message lists the names found.
        assertTrue(String.join(",", files), files.length >= 3);
    }

    @Test
    public void j35ThumbnailsInASubfolderWithASpace() throws Exception {
        SPanelApplets host = open("Thumbnail Creator");
        choose((AbstractButton)field(host.applet, "jButtonLoadImages"),
            image("p1.jpg", 200, 150), image("p2.jpg", 150, 200));
        waitFor("the images", () -> value("B1") instanceof AImage);
        File out = new File(tmp.getRoot(), "gallery");
        JTextField destination = (JTextField)field(host.applet, "jTextFieldDestFolder");
        AbstractButton useSubFolder = (AbstractButton)field(host.applet, "jCheckBoxUseSubFolderFront");
        JTextField subFolder = (JTextField)field(host.applet, "jTextFieldSubFolderFront");
        // The destination and the front subfolder settings are set together in one event-thread
        // task, before Run is clicked.
        run(() -> {
            destination.setText(out.getPath());
            useSubFolder.setSelected(true);
            subFolder.setText("small pictures");
        });
        click(field(host.applet, "jButtonRun"));
        waitFor("the gallery page", () -> new File(out, "index.html").exists());
        // The thumbnails are saved in the folder as named, and the page links them URL-encoded.
        String[] thumbs = new File(out, "small pictures").list();
        assertEquals(2, thumbs.length);
        String page = tornetro.lib.AFiles.loadFileAsString(new File(out, "index.html"), "UTF-8");
        // thumbs[0] is whichever name list returned first. The space in "small pictures" must
        // appear as %20 in the src attribute.
        assertTrue(page, page.contains("src=\"small%20pictures/" + thumbs[0] + "\""));
    }

    @Test
    public void j36CustomizationByExample() throws Exception {
        SPanelApplets host = open("Customization by Example");
        waitFor("the arguments", () -> "Place Image Here!".equals(host.getTitleAt(new Link("A1"))));
        // Apply is clicked only after the applet has titled A1 with its placeholder text.
        click(field(host.applet, "jButtonApply"));
        waitFor("the examples", () -> value("C4") instanceof AImage);
        assertTrue(value("A1") instanceof AImage);
        assertTrue(host.getTitleAt(new Link("C4")), host.getTitleAt(new Link("C4")).contains("contrast"));
        // After Apply, A2's function must carry a brightness argument.
        assertNotNull(host.getFuncArgAt(new Link("A2"), "brightness"));
    }
}
