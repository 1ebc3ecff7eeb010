/*
 * Drives a live SPanel window. Each test writes a cells XML into a fresh temporary folder and
 * opens it through PanelFixture. It changes controls only inside PanelFixture.run, on the Swing
 * thread, and then polls with PanelFixture.waitFor, because the chooser, the argument controls and
 * the cell values update after the panel's background runs. The static helpers pick a tree leaf
 * with a synthetic double-click, read a cell's value or procedure name from the panel's model, and
 * type into a named number control. Every test closes its panel in finally, so a failure does not
 * leave windows open for the next test.
 */
package dorlavik.frame;

// J12 window test: give a cell a function through the function chooser, link an argument to a cell
// and type another in its control, apply; preview and apply in the cell window, which the panel's tab
// follows; a report's template arguments; the Library menu and tree; the argument editors that the
// procedures' parameter comments choose by category.

import static org.junit.Assert.assertEquals;
import static tornetro.s7.CoreFolder.cell;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlavik.component.CSlider;

import dorlavik.arg.ACGamma;
import dorlavik.arg.ACImageLine;
import dorlavik.arg.ACImageMeasure;
import dorlavik.arg.ACImageToBit;
import dorlavik.arg.ACNumber;
import dorlavik.arg.ACPattern;
import dorlavik.arg.ACStringFile;
import dorlavik.arg.ArgComponent;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;

public class FunctionArgsTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so panels never share a
     * .cells.xml.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Double-clicks the first leaf of the tree whose user object passes the test. */
    static void choose(JTree tree, java.util.function.Predicate<Object> test) throws Exception {
        // Polls because the tree may still be filling; the leaves are walked depth first from the
        // root, and the first one that passes the test is taken.
        PanelFixture.waitFor("the tree's entry", () -> {
            Enumeration<?> e = ((DefaultMutableTreeNode)tree.getModel().getRoot()).depthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
                if (node.isLeaf() && test.test(node.getUserObject())) {
                    TreePath path = new TreePath(node.getPath());
                    tree.setSelectionPath(path);
                    // Scrolling first expands the path, so that getPathBounds returns the row's
                    // bounds.
                    tree.scrollPathToVisible(path);
                    java.awt.Rectangle r = tree.getPathBounds(path);
                    // A synthetic MOUSE_CLICKED with click count 2 and button 1, two pixels inside
                    // the row, is dispatched straight to the tree, so no real mouse is needed.
                    tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Returns null when the model has no cell at the link, otherwise the cell's current value.
     */
    static Object value(SPanel panel, String link) {
        Cell cell = panel.sModel1.getCell(new Link(link));
        return cell == null ? null : cell.value;
    }

    /**
     * Returns null when the cell is missing or holds no procedure.
     */
    static String procName(SPanel panel, String link) {
        Cell cell = panel.sModel1.getCell(new Link(link));
        return cell == null || cell.proc == null ? null : cell.proc.name;
    }

    /** Types the text into the number control of the argument. */
    static void type(java.awt.Container box, String arg, String text) {
        // Every ACNumber with the argument's name gets the text, and a name with no control is
        // silently ignored; callers run this on the Swing thread.
        for (ACNumber c : PanelFixture.findAll(box, ACNumber.class))
            if (c.getArgComponentName().equals(arg))
                PanelFixture.find(c, JTextField.class).setText(text);
    }

    @Test
    public void chooseLinkApplyPreviewLibrary() throws Exception {
        // A1 holds 3 and B1 holds 4; D1 is a report whose template declares a greeting argument
        // and includes it through the text function. The template is escaped for the XML attribute
        // text with & first, since escaping it later would turn &lt; into &amp;lt;.
        SPanel panel = PanelFixture.open(tmp.newFolder("func"), "<cells version=\"2.0-std\" max=\"D3\">"
            + "<A1 modification=\"1\"><object class=\"Double\">3.0</object></A1>"
            + "<B1 modification=\"1\"><object class=\"Double\">4.0</object></B1>"
            + "<D1 modification=\"0\"><function name=\"tools.Reports.makeHtmlString\" enabled=\"true\">"
            + "<arg name=\"htmlTemplate\" class=\"String\">" + ("<html><body><!--HtmlTemplateHead <arg name=\"greeting\" "
                + "class=\"String\"/>--><!--HtmlTemplateInclude <function name=\"text\"><arg name=\"data\" "
                + "valueref=\"greeting\"/></function>--></body></html>").replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
            + "</arg><res name=\"result\" link=\"D1\"/></function></D1></cells>");
        try {
            // The "..." chooser lists the packages' procedures; Enter gives the cell the chosen one.
            PanelFixture.run(() -> PanelFixture.select(panel, "C1"));
            PanelFixture.run(panel.jButtonFunction::doClick);
            SFunctionChooser chooser = PanelFixture.window(SFunctionChooser.class, null);
            // Chooses the leaf whose full procedure name starts with the pow procedure of ATools.
            choose(chooser.jTree1, o -> o instanceof SFunctionChooser.ProcNode
                && ((SFunctionChooser.ProcNode)o).getFullProcName().startsWith("tornetro.lib.ATools.pow"));
            // Two number controls appear, one for each of pow's arguments a and b.
            PanelFixture.waitFor("the argument controls",
                () -> PanelFixture.findAll(panel.boxFunctionArgsContainer, ACNumber.class).size() == 2);
            // Waits for the assignment's background run before the arguments are edited.
            PanelFixture.idle(panel);

            // Argument a is linked to A1 by its link toggle and a click on A1; b is typed.
            PanelFixture.run(() -> {
                // The toggle of a is clicked before A1 is selected and again after it, so the
                // selection happens while the toggle is pressed.
                for (ArgLinkComponent linker : PanelFixture.findAll(panel.boxFunctionArgsContainer, ArgLinkComponent.class))
                    if (linker.argName.equals("a"))
                        linker.doClick();
            });
            PanelFixture.run(() -> PanelFixture.select(panel, "A1"));
            PanelFixture.run(() -> {
                for (ArgLinkComponent linker : PanelFixture.findAll(panel.boxFunctionArgsContainer, ArgLinkComponent.class))
                    if (linker.argName.equals("a"))
                        linker.doClick();
                type(panel.boxFunctionArgsContainer, "b", "2");
            });
            // Apply is only enabled once the edits are registered, so the test polls for it before
            // clicking.
            PanelFixture.waitFor("Apply enabled", panel.jButtonApply::isEnabled);
            PanelFixture.run(panel.jButtonApply::doClick);
            PanelFixture.idle(panel);
            // With a linked to A1 (3) and b typed as 2, pow gives 3 to the power 2, which is 9.
            assertEquals(9.0, value(panel, "C1"));

            // Preview in the cell window shows the result of the edited arguments without storing it.
            PanelFixture.run(() -> panel.openCellWindow(new Link("C1")));
            // The trailing space keeps a title for C10 or a similar cell from matching.
            SPanelCell window = PanelFixture.window(SPanelCell.class, "C1 ");
            PanelFixture.waitFor("the window's controls",
                () -> PanelFixture.findAll(window.boxFunctionArgsContainer, ACNumber.class).size() == 2);
            PanelFixture.run(() -> {
                type(window.boxFunctionArgsContainer, "b", "3");
                window.jCheckBoxPreview.doClick();
            });
            // With b at 3 in the window, the preview shows 3 to the power 3, which is 27.
            PanelFixture.waitFor("the preview", () -> Double.valueOf(27).equals(window.editor.getEditorValue()));
            // The cell still holds 9, because a preview is not stored.
            assertEquals(9.0, value(panel, "C1"));
            // Applied there, the new argument shows in the panel's tab too.
            PanelFixture.run(window.jButtonApply::doClick);
            // The panel's own number control for b has to show 3 once the window applies.
            PanelFixture.waitFor("the panel's tab with the applied argument", () -> {
                for (ACNumber c : PanelFixture.findAll(panel.boxFunctionArgsContainer, ACNumber.class))
                    if (c.getArgComponentName().equals("b"))
                        return Double.parseDouble(PanelFixture.find(c, JTextField.class).getText()) == 3;
                return false;
            });
            assertEquals(27.0, value(panel, "C1"));
            // Closes the window the same way its close event does.
            PanelFixture.run(window::onWindowClosing);

            // The tab of a report cell shows the arguments its template declares.
            PanelFixture.run(() -> PanelFixture.select(panel, "D1"));
            // D1's template declares greeting, so an argument control with that name must appear.
            PanelFixture.waitFor("the template's argument", () -> {
                for (ArgComponent c : PanelFixture.findAll(panel.boxFunctionArgsContainer, ArgComponent.class))
                    if (c.getArgComponentName().equals("greeting"))
                        return true;
                return false;
            });

            // The Library menu and the library tab give a cell the function of an entry.
            PanelFixture.run(() -> PanelFixture.select(panel, "C2"));
            // The menu click is posted to the Swing thread, so the assigned procedure is polled
            // for.
            PanelFixture.menu(panel, "Hypotenuse");
            PanelFixture.waitFor("the menu's function", () -> "tools.Panel.Hypotenuse".equals(procName(panel, "C2")));
            PanelFixture.run(() -> PanelFixture.select(panel, "C3"));
            // Tab index 1 is the library tab, and its tree is searched inside that tab only.
            PanelFixture.run(() -> panel.jTabbedPane1.setSelectedIndex(1));
            JTree library = PanelFixture.find((java.awt.Container)panel.jTabbedPane1.getComponentAt(1), JTree.class);
            choose(library, o -> o instanceof SLibraryTools.Function
                && ((SLibraryTools.Function)o).function.equals("com.zennovio.plugins.Creators.createDouble"));
            PanelFixture.waitFor("the tree's function",
                () -> "com.zennovio.plugins.Creators.createDouble".equals(procName(panel, "C3")));
        } finally {
            PanelFixture.close(panel);
        }
    }

    @Test
    public void editorsByCategory() throws Exception {
        File png = tmp.newFile("in.png");
        // A black 40 x 30 PNG gives A1's file loader a real file to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Every other cell links its image argument to A1's loaded image.
        String image = "<arg name=\"image\" class=\"AImage\" link=\"A1\"/>";
        SPanel panel = PanelFixture.open(tmp.newFolder("editors"), "<cells version=\"2.0-std\" max=\"F1\">"
            + cell("A1", "com.dorlavik.image.Tools.loadFromFile", "<arg name=\"fileName\" class=\"String\">" + png + "</arg>")
            + cell("B1", "com.dorlavik.image.UIMeasure.measureLineLength", image)
            + cell("C1", "com.dorlavik.image.UIMeasure.measureParticles", image)
            + cell("D1", "com.dorlavik.image.Morph.open", image)
            + cell("E1", "com.dorlavik.image.Tools.gammaContrast", image)
            + cell("F1", "AImageTools.toBinary", image) + "</cells>");
        try {
            // Pairs each cell with the argument editor class its procedure must produce.
            Object[][] editors = {{"A1", ACStringFile.class}, {"B1", ACImageLine.class}, {"C1", ACImageMeasure.class},
                {"D1", ACPattern.class}, {"E1", ACGamma.class}, {"F1", ACImageToBit.class}};
            for (Object[] e : editors) {
                // The loop variable is effectively final, so the lambdas can capture it.
                PanelFixture.run(() -> PanelFixture.select(panel, (String)e[0]));
                PanelFixture.waitFor(e[0] + "'s " + e[1],
                    () -> PanelFixture.find(panel.boxFunctionArgsContainer, (Class<?>)e[1]) != null);
            }
        } finally {
            PanelFixture.close(panel);
        }
    }

    @Test
    public void patternEditorOffersEveryShape() throws Exception {
        SPanel panel = PanelFixture.open(tmp.newFolder("pattern"), "<cells version=\"2.0-std\" max=\"A1\">"
            + cell("A1", "com.dorlavik.image.Morph.open", "<arg name=\"image\" class=\"AImage\"/>") + "</cells>");
        try {
            PanelFixture.run(() -> PanelFixture.select(panel, "A1"));
            PanelFixture.waitFor("the pattern editor",
                () -> PanelFixture.find(panel.boxFunctionArgsContainer, ACPattern.class) != null);
            // Index 0 counts shape buttons and index 1 the selected ones; an array lets the lambda
            // write them.
            int[] shapes = new int[2];
            PanelFixture.run(() -> {
                ACPattern pattern = PanelFixture.find(panel.boxFunctionArgsContainer, ACPattern.class);
                JTextField text = PanelFixture.find(pattern, JTextField.class);
                // The expand toggle sits beside the pattern's text field; expanded, the shape buttons show.
                PanelFixture.find(text.getParent(), JToggleButton.class).doClick();
                // Its sliders ask for their own height, not for the size they have not been given yet.
                java.util.List<CSlider> sliders = PanelFixture.findAll(pattern, CSlider.class);
                // Each of the three sliders must report the sum of its cursor height, stick
                // margins and stick height as its preferred height.
                assertEquals(3, sliders.size());
                for (CSlider s : sliders)
                    assertEquals(s.CursorHeight + s.stickMarginTop + s.stickHeight + s.stickMarginBottom, s.getPreferredSize().height);
                // A pasted "slant" turns the rectangle into a slanted one: one shape stays selected.
                text.setText("rect w=5 h=5");
                try {
                    // Inserting at offset 4 turns "rect w=5 h=5" into "rectslant w=5 h=5" in one
                    // document edit, the way a paste does.
                    text.getDocument().insertString(4, "slant", null);
                } catch (javax.swing.text.BadLocationException e) {
                    throw new AssertionError(e);
                }
                // ArgLinkComponent is itself a toolbar, so it is skipped; every component of the
                // other toolbars is cast to a toggle and counted.
                for (JToolBar bar : PanelFixture.findAll(pattern, JToolBar.class))
                    if (!(bar instanceof ArgLinkComponent))
                        for (java.awt.Component b : bar.getComponents()) {
                            shapes[0]++;
                            if (((JToggleButton)b).isSelected())
                                shapes[1]++;
                        }
            });
            // Eight shape buttons, of which exactly one stays selected after the edit.
            assertEquals(8, shapes[0]);
            assertEquals(1, shapes[1]);
        } finally {
            PanelFixture.close(panel);
        }
    }
}
