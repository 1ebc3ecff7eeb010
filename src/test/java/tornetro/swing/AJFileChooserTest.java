package tornetro.swing;

// Tests of the AJFileChooser rules: extension filtering, deleting by the Delete button's deleter, approval.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tornetro.lib.AArrays;

public class AJFileChooserTest {
    static { System.setProperty("java.awt.headless", "true"); }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extensionFilterAcceptsDirectoriesAndListedExtensionsOnly() throws Exception {
        AJFileChooser.ExtensionFileFilter.Settings settings =
            new AJFileChooser.ExtensionFileFilter.Settings(new String[]{"tif", "tiff"}, "TIFF");
        AJFileChooser.ExtensionFileFilter filter = new AJFileChooser.ExtensionFileFilter(settings);
        assertTrue(filter.accept(tmp.newFile("a.TIF")));
        assertTrue(filter.accept(tmp.newFile("b.x.tiff")));
        assertTrue(filter.accept(tmp.newFolder("dir.png")));
        assertFalse(filter.accept(tmp.newFile("c.tif.png")));
        assertFalse(filter.accept(tmp.newFile("tif")));
        assertEquals(1, AJFileChooser.indexOfExtension(new File("x.Tiff"), settings.getExtensions()));
        assertArrayEquals(new String[][]{{"tif", "tiff"}},
            AArrays.getMainValues(new Object[]{settings}, new String[0][]));
    }

    @Test
    public void deleteButtonFollowsDeleterAndDefaultDeleterRemovesTrees() throws Exception {
        File dir = tmp.newFolder("tree");
        new File(dir, "sub").mkdir();
        assertTrue(new File(dir, "sub/f.txt").createNewFile());
        File file = tmp.newFile("g.txt");
        AJFileChooser chooser = new AJFileChooser();
        chooser.setFileSelectionMode(AJFileChooser.FILES_AND_DIRECTORIES);
        JButton button = new JButton();
        chooser.addDeleteButton(button);
        chooser.setSelectedFile(dir);
        assertFalse(button.isEnabled()); // no deleter yet
        AJFileChooser.DefaultDeleter deleter = new AJFileChooser.DefaultDeleter(chooser);
        chooser.setDeleter(deleter);
        assertTrue(button.isEnabled());
        chooser.setSelectedFile(new File(tmp.getRoot(), "missing"));
        assertFalse(button.isEnabled());
        assertTrue(deleter.delete(new File[]{dir, file}));
        assertFalse(dir.exists());
        assertFalse(file.exists());
    }

    @Test
    public void approvingEntersDirectoriesUnlessTheyAreDocuments() throws Exception {
        // on the Swing thread: the chooser's file list is updated there while a directory loads
        final Exception[] failure = new Exception[1];
        final AssertionError[] error = new AssertionError[1];
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    approving();
                } catch (Exception e) {
                    failure[0] = e;
                } catch (AssertionError e) {
                    error[0] = e;
                }
            }
        });
        if (failure[0] != null) throw failure[0];
        if (error[0] != null) throw error[0];
    }

    private void approving() throws Exception {
        File dir = tmp.newFolder("folder");
        File doc = tmp.newFolder("doc.panel");
        File file = tmp.newFile("h.tif");
        AJFileChooser chooser = new AJFileChooser();
        final List approved = new ArrayList();
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                approved.add(e.getActionCommand());
            }
        });
        chooser.setFileSelectionMode(AJFileChooser.FILES_AND_DIRECTORIES);
        chooser.setApprovingFilesOnlyEnabled(true);
        chooser.setSelectedFile(dir);
        chooser.approveSelection();
        assertEquals(dir.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        assertTrue(approved.isEmpty());
        chooser.setSelectedFile(file);
        chooser.approveSelection();
        assertEquals(1, approved.size());

        chooser.setFileFilter(new AJFileChooser.SubdirectoryFilter() {
            public boolean acceptSubdirectory(File d) {
                return d.getName().endsWith(".panel");
            }
            public boolean accept(File f) {
                return true;
            }
            public String getDescription() {
                return "panels";
            }
        });
        chooser.setSelectedFile(doc);
        chooser.approveSelection();
        assertEquals(2, approved.size());
        assertEquals(doc, chooser.getSelectedFile());
    }
}
