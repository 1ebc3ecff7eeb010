/*
 * Lays out a read-only, transparent HTML area in the center with OK and Cancel buttons stacked in
 * one column on the east side. The buttons are public fields so the enclosing code can attach its
 * own listeners. loadHtml fills the area from a locale-specific file in a given folder, falling
 * back to less specific names, and blanks the area when no file exists or loading fails.
 */
package dorlavik.frame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SCellWindowQueryPanel extends JPanel
{
    /**
     * link is used as a file name prefix inside localFolder: for folder /data, link help and
     * locale fr_FR with an empty variant it tries help_fr_FR_.html, help_fr_FR.html, help_fr.html
     * and help.html in /data, and uses the first one that exists.
     */
    void loadHtml (String localFolder, String link) {
        Locale locale = Locale.getDefault();
        File file = new File (new File (localFolder), link + "_"
            + locale.getLanguage() + "_" + locale.getCountry() + "_"
            + locale.getVariant() + ".html");
        if (!file.exists()) {
            file = new File (new File (localFolder), link + "_"
                + locale.getLanguage() + "_" + locale.getCountry() + ".html");
        }
        if (!file.exists()) {
            file = new File (new File (localFolder), link + "_"
                + locale.getLanguage() + ".html");
        }
        if (!file.exists()) {
            file = new File (new File (localFolder), link + ".html");
        }
        if (file.exists()) {
            try {
                jEditorPane1.setPage(file.toURL());
            } catch (Exception ex) {
                // Any load failure clears the area so that the previously shown page does not stay
                // visible.
                jEditorPane1.setText("");
                ex.printStackTrace();
            }
        } else {
            jEditorPane1.setText("");
        }
    }
    /**
     * Supplies the button labels.
     */
    static ResourceBundle properties = ResourceBundle.getBundle("dorlavik.frame.properties");
    /** Creates new form SCellWindowQueryPanel */
    public SCellWindowQueryPanel() {
        initComponents ();
    }

    /** Initializes the form. */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();

        setLayout(new java.awt.BorderLayout());

        // Zero rows and one column lets any number of buttons stack vertically at equal sizes.
        jPanel2.setLayout(new GridLayout(0, 1));

        jButtonOk.setText(properties.getString("Ok"));
        jPanel2.add(jButtonOk);

        jButtonCancel.setText(properties.getString("Cancel"));
        jPanel2.add(jButtonCancel);

        // jPanel1 keeps its default FlowLayout, so the button column stays at its preferred height
        // instead of being stretched over the whole east side.
        jPanel1.add(jPanel2);

        add(jPanel1, java.awt.BorderLayout.EAST);

        // With no border and no opaque background, the text blends into the surrounding panel.
        jScrollPane1.setBorder(null);
        jEditorPane1.setEditable(false);
        jEditorPane1.setContentType("text/html");
        jEditorPane1.setOpaque(false);
        jScrollPane1.setViewportView(jEditorPane1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    public JButton jButtonOk;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    public JButton jButtonCancel;
    private JEditorPane jEditorPane1;
    // End of variables declaration//GEN-END:variables
}
