/*
 * Shows a fixed-size, non-resizable dialog with a localized HTML page from the classpath in a
 * read-only editor pane and a single OK button. The constructor builds the widgets in
 * initComponents first, because it then loads the page into the editor pane created there. Links
 * in the page show a hand cursor on hover and are handed to Shell.open when clicked. The OK button
 * and the window's close button both end in closeDialog, which hides and disposes the dialog. The
 * static show and main methods create a modal instance and display it.
 */
package dorlavik.frame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import tools.Shell;

public class SAboutDialog extends JDialog
{
    /**
     * Loaded once when the class initializes and used for the title and button text; getBundle
     * throws MissingResourceException if the bundle cannot be found.
     */
    static final ResourceBundle res = ResourceBundle.getBundle("dorlavik.frame.Res");

    public SAboutDialog(Frame parent, boolean modal) {
        super (parent, modal);
        initComponents();
        // The page is looked up from most to least specific name, resolved relative to this
        // class's package: for locale de_CH with an empty variant it tries
        // about/index_de_CH_.html, then about/index_de_CH.html, then about/index_de.html, and
        // finally about/index.html.
        URL url = SAboutDialog.class.getResource("about/index_"
            + Locale.getDefault().getLanguage()
            + "_" + Locale.getDefault().getCountry()
            + "_" + Locale.getDefault().getVariant()
            + ".html");
        if (url == null) {
            url = SAboutDialog.class.getResource("about/index_"
                + Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry()
                + ".html");
        }
        if (url == null) {
            url = SAboutDialog.class.getResource("about/index_"
                + Locale.getDefault().getLanguage()
                + ".html");
        }
        if (url == null) {
            url = SAboutDialog.class.getResource("about/index.html");
        }
        // If reading the page fails, the pane switches to plain text so the exception message is
        // shown as literal text and not parsed as markup.
        jEditorPane1.setContentType("text/html");
        try {
            jEditorPane1.setPage(url);
        } catch (IOException ex) {
            ex.printStackTrace();
            jEditorPane1.setContentType("text/plain");
            jEditorPane1.setText(ex.getLocalizedMessage());
        }
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        // Making OK the root pane's default button lets the Enter key close the dialog.
        getRootPane().setDefaultButton(jButton1);
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();

        setTitle(res.getString("About_ZENNOVIO"));
        setResizable(false);
        // Closing the window from its title bar takes the same path as the OK button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout());

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButton1.setText(res.getString("Ok"));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton1);

        jPanel1.add(jPanel2, BorderLayout.SOUTH);

        jEditorPane1.setEditable(false);
        jEditorPane1.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                jEditorPane1HyperlinkUpdate(evt);
            }
        });

        jScrollPane1.setViewportView(jEditorPane1);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // pack computes a preferred size, but setSize below replaces it with a fixed 468 by 360.
        pack();
    
        // Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize (new Dimension(468, 360));
        // Centers the fixed size on the screen; on a 1920 by 1080 screen the location is (726,
        // 360).
        setLocation ((screenSize.width-468)/2,(screenSize.height-360)/2);
    }

    private void jButton1ActionPerformed (ActionEvent evt)
    {
        closeDialog (null);
    }

    /**
     * Only ENTERED, EXITED and ACTIVATED are acted on; the first two swap the cursor, and a click
     * opens the link's URL in its external string form.
     */
    private void jEditorPane1HyperlinkUpdate (HyperlinkEvent evt)
    {
        HyperlinkEvent.EventType type = evt.getEventType();
        if (type == HyperlinkEvent.EventType.ENTERED) {
            jEditorPane1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (type == HyperlinkEvent.EventType.EXITED) {
            jEditorPane1.setCursor(Cursor.getDefaultCursor());
        } else if (type == HyperlinkEvent.EventType.ACTIVATED) {
            Shell.open(evt.getURL().toExternalForm());
        }
    }

    /** Closes the dialog */
    private void closeDialog (WindowEvent evt)
    {
        // The event argument is ignored, which is why the OK handler can pass null.
        setVisible (false);
        dispose ();
    }
        
    /**
     * Because the dialog is modal, this call blocks until the dialog is closed.
     */
    public static void show(JFrame parent){
        new SAboutDialog(parent, true).show();
    }
    
    public static void main (String args[])
    {
        // Runs the dialog standalone with a new, never-shown frame as its parent.
        new SAboutDialog (new JFrame (), true).show();
    }

    /** Variables declaration - do not modify */
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;
    private JButton jButton1;
    private JPanel jPanel2;
    private JPanel jPanel1;
    /** End of variables declaration */
}
