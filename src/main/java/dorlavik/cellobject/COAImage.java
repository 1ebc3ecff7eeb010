/*
 * Shows an AImage's read-only summary and lets the user edit its title and its HTML description.
 * setCellObjectValue fills the widgets, and document listeners on both text fields count each edit
 * in the modification counter and notify the owner. getCellObjectValue copies the edits back into
 * the image only when that counter is non-zero. Listeners are detached whenever the code itself
 * replaces text or content type, so that loading or mode switching is not counted as a user edit.
 */
package dorlavik.cellobject;

import tornetro.lib.AImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Keymap;
import javax.swing.text.StyledEditorKit;

public class COAImage
    extends JComponent
    implements CellObject
{
    /**
     * Supplies the HTML summary pattern and every label and button text.
     */
    ResourceBundle res = ResourceBundle.getBundle("dorlavik.cellobject.Res");

    CellObjectOwner owner;
    Object value;
    /**
     * Edit counter: non-zero means the title or description changed since the last load or
     * read-back. Both setCellObjectValue and getCellObjectValue reset it to 0.
     */
    long modification;

    public void setCellObjectOwner(CellObjectOwner owner) {
        this.owner = owner;
    }
    /**
     * Listeners are detached before the widgets are filled, so the setText calls below do not
     * count as edits or fire events. A null value returns early with the listeners still detached,
     * so nothing is counted until a non-null value is set.
     */
    public void setCellObjectValue(Object value) {
        this.value = value;
        modification = 0;
        removeChangeListeners();
        if (value == null)
            return;
        AImage image = (AImage)value;
        // The summary pattern receives five arguments in order: color mode, width, height, frame
        // and scale. The two dimensions are boxed because format takes objects.
        String html = MessageFormat.format(res.getString("COAImage_html"),
                                           image.getColorMode(),
                                           new Integer(image.getWidth()),
                                           new Integer(image.getHeight()),
                                           image.getFrame().toString(),
                                           image.getScale().toString());
        jLabel1.setText(html);
        jTextFieldTitle.setText(image.getTitle());
        String description = image.getProperty("description");
        if (description.length() == 0)
            description = "<p>";
        jEditorPaneDescription.setText(description);
        // Puts the caret at the start so a long description opens scrolled to its top.
        jEditorPaneDescription.setCaretPosition(0);
        addChangeListeners();
    }
    /**
     * The image is mutated in place rather than copied. With no edits it is returned as loaded.
     * Otherwise the current title and description text are written back first.
     */
    public Object getCellObjectValue() {
        if (modification == 0)
            return value;
        AImage image = (AImage)value;
        image.setTitle(jTextFieldTitle.getText());
        image.setProperty("description", jEditorPaneDescription.getText());
        modification = 0;
        return value;
    }

    /**
     * One shared listener, created on first use, is attached to both documents, so it can later be
     * removed from each by the same reference.
     */
    DocumentListener changeListener;

    synchronized void addChangeListeners() {
        if (changeListener == null) {
            changeListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }
                public void removeUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }
                public void changedUpdate(DocumentEvent e) {
                    ++modification;
                    // The owner must already be set before any edit arrives, because each change
                    // reports straight to it.
                    owner.fireValueChanged(new CellObjectEvent(COAImage.this));
                }
            };
        }
        jTextFieldTitle.getDocument().addDocumentListener(changeListener);
        jEditorPaneDescription.getDocument().addDocumentListener(changeListener);
    }

    synchronized void removeChangeListeners() {
        jTextFieldTitle.getDocument().removeDocumentListener(changeListener);
        jEditorPaneDescription.getDocument().removeDocumentListener(changeListener);
    }

    public COAImage() {
        try {
            jbInit();

            Action boldAction = new StyledEditorKit.BoldAction();
            Action italicAction = new StyledEditorKit.ItalicAction();
            Action underlineAction = new StyledEditorKit.UnderlineAction();

            jButtonB.addActionListener(boldAction);
            jButtonI.addActionListener(italicAction);
            jButtonU.addActionListener(underlineAction);

            Keymap keymap = jEditorPaneDescription.getKeymap();
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke("control B"), boldAction);
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke("control I"), italicAction);
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke("control U"), underlineAction);

            // A right click (button 3) opens the popup holding the plain/HTML mode switch at the
            // pointer position.
            jEditorPaneDescription.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3)
                        jPopupMenu1.show(jEditorPaneDescription, e.getX(), e.getY());
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JLabel jLabel4 = new JLabel();
    JTextField jTextFieldTitle = new JTextField();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel5 = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();

    BorderLayout borderLayout4 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JLabel jLabel1 = new JLabel();
    JEditorPane jEditorPaneDescription = new JEditorPane();
    JButton jButtonB = new JButton();
    JButton jButtonI = new JButton();
    JButton jButtonU = new JButton();
    JPanel jPanel1 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel5 = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    JPopupMenu jPopupMenu1 = new JPopupMenu();
    JMenuItem jMenuItemMode = new JMenuItem();

    /**
     * Lays out the summary label at the top. Below it sit the title label and field, then the
     * description header with the B/I/U button row, then the scrollable HTML description editor.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jPanel2.setLayout(borderLayout2);
        jLabel4.setText(res.getString("COAImage_Title"));
        jPanel3.setLayout(borderLayout4);

        jPanel4.setLayout(borderLayout3);
        jLabel5.setRequestFocusEnabled(false);
        jLabel5.setText(res.getString("COAImage_Description_"));
        jEditorPaneDescription.setContentType("text/html");
        jButtonB.setPreferredSize(new Dimension(23, 23));
        // The style buttons refuse focus, so clicking them leaves focus in the description editor,
        // where the styling actions apply.
        jButtonB.setRequestFocusEnabled(false);
        jButtonB.setMargin(new Insets(0, 0, 0, 0));
        jButtonB.setText(res.getString("COAImage_ButtonB"));
        jButtonI.setRequestFocusEnabled(false);
        jButtonI.setMargin(new Insets(0, 0, 0, 0));
        jButtonI.setText(res.getString("COAImage_ButtonI"));
        jButtonU.setRequestFocusEnabled(false);
        jButtonU.setMargin(new Insets(0, 0, 0, 0));
        jButtonU.setText(res.getString("COAImage_ButtonU"));
        jPanel1.setLayout(gridLayout1);
        jPanel5.setLayout(borderLayout5);
        jPanel5.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));
        jMenuItemMode.setText(res.getString("COAImage_Mode"));
        jMenuItemMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemMode_actionPerformed(e);
            }
        });
        this.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel3, BorderLayout.NORTH);
        jPanel3.add(jLabel4, BorderLayout.NORTH);
        jPanel3.add(jTextFieldTitle, BorderLayout.CENTER);
        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel4.add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.add(jButtonB, null);
        jPanel1.add(jButtonI, null);
        jPanel1.add(jButtonU, null);
        jPanel4.add(jPanel5, BorderLayout.NORTH);
        jPanel5.add(jLabel5, BorderLayout.WEST);
        jPanel5.add(jPanel1, BorderLayout.EAST);
        jScrollPane1.getViewport().add(jEditorPaneDescription, null);
        this.add(jLabel1, BorderLayout.NORTH);
        jPopupMenu1.add(jMenuItemMode);
    }


    /**
     * Toggles the description between rendered HTML and raw text while keeping its content. Going
     * from HTML to plain shows the markup as editable text, and going back re-parses it. Changing
     * the content type installs a new editor kit and document, so listeners are detached first and
     * attached to the new document afterwards, and the reload is not counted as an edit.
     */
    void jMenuItemMode_actionPerformed(ActionEvent e) {
        removeChangeListeners();
        if (jEditorPaneDescription.getContentType().equals("text/html")) {
            String text = jEditorPaneDescription.getText();
            jEditorPaneDescription.setContentType("text/plain");
            jEditorPaneDescription.setText(text);
        }
        else if (jEditorPaneDescription.getContentType().equals("text/plain")) {
            String text = jEditorPaneDescription.getText();
            jEditorPaneDescription.setContentType("text/html");
            jEditorPaneDescription.setText(text);
        }
        addChangeListeners();
    }
}
