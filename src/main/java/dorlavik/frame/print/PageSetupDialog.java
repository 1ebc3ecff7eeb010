/*
 * Shows a modal dialog where the user switches page headers and footers on or off and edits their
 * text, keeping those three values and the dialog position in BatchPrintDialog.settings.
 * ConfigObject derives two keys from one name: one for the stored setting and one for a default in
 * BatchPrintDialog.res, which the ConfigBoolean and ConfigString loaders consult in that order.
 * The constructor builds the components and then fills them from storage. OK puts the values and
 * the location back before Quit flushes settings through BatchPrintDialog.WriteSettings and
 * notifies the optional listener. Cancel, Escape and closing the window also end in Quit, but
 * without storing the edited fields.
 */
package dorlavik.frame.print;

import tornetro.swing.ASwingUtilities;

import com.dorlavik.swing.SwingUtility;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class PageSetupDialog extends JDialog
{
  static final class ConfigBoolean
    extends ConfigObject
  {
    ConfigBoolean (String name)
    {
      super (name);
    }


    boolean  Load ()
    {
      // The stored value wins; the resource default is used only when nothing is stored, and false
      // only when neither exists.
      return BatchPrintDialog.settings.Get (key, BatchPrintDialog.res.Get (defaultKey, false));
    }

    void     Save (boolean f)
    {
      BatchPrintDialog.settings.Put (key, f);
    }
  }


  static final class ConfigString
    extends ConfigObject
  {
    ConfigString (String name)
    {
      super (name);
    }


    String   Load ()
    {
      // Same lookup order as ConfigBoolean.Load, with an empty string as the last resort.
      return BatchPrintDialog.settings.Get (key, BatchPrintDialog.res.Get (defaultKey, ""));
    }

    void     Save (String s)
    {
      BatchPrintDialog.settings.Put (key, s);
    }
  }


  static class ConfigObject
  {
    protected final String  name;    // словесное название объекта
    protected final String  key;     // ключ для справочника настроек
    protected final String  defaultKey;  // ключ для файла ресурсов с умолч. значением


    ConfigObject (String name)
    {
      // For the name "header" the key becomes "pageSetup.header" and defaultKey becomes
      // "header.default".
      key = new StringBuffer ("pageSetup.").append (name).toString ();
      defaultKey = new StringBuffer (name).append (".default").toString ();
      this.name = name;
    }


    final String GetName ()
    {
      return name;
    }
  }


  private static final class ActionKeyPressedAdapter
    extends KeyAdapter
  {
    private final JButton c;


    public ActionKeyPressedAdapter (JButton c)
    {
      this.c = c;
    }


    /**
     * Escape clicks the wrapped button; the constructor wraps the cancel button, so Escape acts
     * like pressing Cancel.
     */
    public void  keyPressed (KeyEvent e)
    {
      if (e.getKeyCode () == KeyEvent.VK_ESCAPE)
        c.doClick ();
    }
  }


  /**
   * Key of the stored dialog position; it is written only when OK is pressed.
   */
  private static final String LOCATION_NAME = "pageSetup.location";

  /**
   * Shared static instances whose storage keys are pageSetup.useHeaderAndFooter, pageSetup.header
   * and pageSetup.footer.
   */
  static final ConfigBoolean USE_EXTRAS = new ConfigBoolean ("useHeaderAndFooter");
  static final ConfigString HEADER = new ConfigString ("header");
  static final ConfigString FOOTER = new ConfigString ("footer");

  /**
   * Title and label texts for this dialog only; setting defaults come from BatchPrintDialog.res
   * instead.
   */
  private static final ISettings  res = new BundleSettings ("dorlavik.frame.print.resources.PageSetupDialog");


  /** Слушатель кнопки ok */
  private final ActionListener  client;


  /**
   * Показать над заданным фреймом диалог настройки колонтитулов страниц
   */
  public static void  showAbove (Frame f)
  {
    showAbove (f, null);
  }


  /**
   * Показать над заданным фреймом диалог настройки колонтитулов страниц
   *
   * @param f родительский фрейм для диалога
   * @param al слушатель акта завершения диалога по кнопке ok
   */
  public static void  showAbove (Frame f, ActionListener al)
  {
    assert f != null;

    JDialog  psd = new PageSetupDialog (f, al);

    // The dialog is modal, so show blocks until Quit hides it.
    psd.show ();
    psd.toFront ();
  }


  /** Создать диалоговое окно настройки колонтитулов страниц */
  public PageSetupDialog (Frame parent, ActionListener al)
  {
    super (parent, true);  // модальное
    client = al;
    // Must run first: it creates every component used by the following lines and packs the dialog
    // before its location is chosen.
    initComponents ();

    // Uses the stored position when one exists, otherwise a position centred on the parent.
    setLocation (BatchPrintDialog.settings.Get (LOCATION_NAME, SwingUtility.FindCenteredLocation (this, parent)));
    getRootPane ().setDefaultButton (ok);

    // Added after initComponents so the listener reaches every component already in the dialog.
    ASwingUtilities.addKeyListenerRecursive (this, new ActionKeyPressedAdapter (cancel));

    header.setText (HEADER.Load ());
    footer.setText (FOOTER.Load ());

    // Needed because the checkbox was set from storage before its item listener was attached, so
    // no event has yet enabled or disabled the fields.
    EnableHeaderAndFooter (useExtras.isSelected ());
  }


  /**
   * Settings are written on every close, including cancel; the listener runs only for OK, so the
   * null event from closing the window never reaches it.
   */
  private void  Quit (boolean isAffirmative, ActionEvent e)
  {
    setVisible (false);
    dispose ();

    BatchPrintDialog.WriteSettings ();

    if (client != null && isAffirmative)
      client.actionPerformed (e);
  }


  // первый компонент панели - сам флажок, его не трогаем
  private void  EnableHeaderAndFooter (boolean f)
  {
    // Relies on the add order in initComponents: index 0 is the checkbox, and indexes 1 to 4 are
    // the two labels and the two text fields.
    int  n = extras.getComponentCount ();

    for (int i = 1; i < n; i++)
      extras.getComponent (i).setEnabled (f);
  }


  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents ()
  {
    extras = new JPanel ();
    useExtras = new JCheckBox ();
    jLabel1 = new JLabel ();
    header = new JTextField ();
    jLabel2 = new JLabel ();
    footer = new JTextField ();
    jPanel2 = new JPanel ();
    jPanel3 = new JPanel ();
    ok = new JButton ();
    cancel = new JButton ();

    setTitle (res.Get ("title", ""));
    setResizable (false);
    addWindowListener (new WindowAdapter ()
    {
      public void windowClosing (WindowEvent evt)
      {
        formWindowClosing (evt);
      }
    });

    // Five rows, one for each component added below.
    extras.setLayout (new GridLayout (5, 1));

    extras.setBorder (new TitledBorder (res.Get ("headers_and_footers", "")));
    extras.setMinimumSize (new Dimension (103, 130));
    extras.setPreferredSize (new Dimension (350, 134));
    // Selected before the listener is attached, so this does not call EnableHeaderAndFooter.
    useExtras.setSelected (USE_EXTRAS.Load ());
    useExtras.setText (res.Get ("use_header_and_footer", ""));
    useExtras.addItemListener (new ItemListener ()
    {
      public void itemStateChanged (ItemEvent evt)
      {
        useExtrasItemStateChanged (evt);
      }
    });

    extras.add (useExtras);

    jLabel1.setText (res.Get ("header", ""));
    extras.add (jLabel1);

    extras.add (header);

    jLabel2.setText (res.Get ("footer", ""));
    extras.add (jLabel2);

    extras.add (footer);

    getContentPane ().add (extras, BorderLayout.CENTER);

    jPanel2.setLayout (new BorderLayout ());

    jPanel2.setBorder (new EmptyBorder (new Insets (5, 5, 5, 5)));
    // Two equal cells with a 5-pixel gap hold OK and Cancel at the right edge of the bottom panel.
    jPanel3.setLayout (new GridLayout (1, 2, 5, 0));

    ok.setText ("OK");
    ok.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent evt)
      {
        okActionPerformed (evt);
      }
    });

    jPanel3.add (ok);

    cancel.setText (res.Get ("cancel", ""));
    cancel.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent evt)
      {
        cancelActionPerformed (evt);
      }
    });

    jPanel3.add (cancel);

    jPanel2.add (jPanel3, BorderLayout.EAST);

    getContentPane ().add (jPanel2, BorderLayout.SOUTH);

    pack ();
  }


  private void  useExtrasItemStateChanged (ItemEvent evt)
  {
    EnableHeaderAndFooter (useExtras.isSelected ());
  }


  private void  cancelActionPerformed (ActionEvent evt)
  {
    Quit (false, evt);
  }

  private void  okActionPerformed (ActionEvent evt)
  {
    // The values must be put before Quit, which writes the settings out.
    USE_EXTRAS.Save (useExtras.isSelected ());
    HEADER.Save (header.getText ());
    FOOTER.Save (footer.getText ());

    // The position is remembered only on OK.
    BatchPrintDialog.settings.Put (LOCATION_NAME, getLocation ());

    Quit (true, evt);
  }


  /** Закрыть и пометить для сбора мусора диалоговое окно */
  private void  formWindowClosing (WindowEvent evt)
  {
    // Closing the window counts as cancel, and there is no action event to pass on.
    Quit (false, null);
  }


  private JButton cancel;
  private JTextField footer;
  private JTextField header;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JCheckBox useExtras;
  private JPanel extras;
  private JButton ok;
}
