/*
 * Shows, in a modal dialog, a message naming a page size together with a list of items, but only
 * when the list is non-empty and the user has not ticked the don't-show box. One instance can be
 * displayed many times: OK, Escape and closing the window only hide it, so the checkbox state
 * lasts as long as the instance. Display fills the message and list and opens the dialog on a new
 * low-priority thread, so its caller carries on while the modal dialog is up.
 */
package dorlavik.frame.print;

import tornetro.swing.ASwingUtilities;

import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Необычный диалог - процедура, решающая, показывать ли и что показывать
 */
final class RejectedItemsDialog
  extends JDialog
{
  /**
   * Title, labels and message pattern; each lookup falls back to an empty string.
   */
  private static final ISettings  res = new BundleSettings ("dorlavik.frame.print.resources.RejectedItemsDialog");


  /**
   * Escape clicks the given button, which here is OK, so Escape only hides the dialog.
   */
  private static final class ActionKeyPressedAdapter
    extends KeyAdapter
  {
    private final JButton  b;


    public ActionKeyPressedAdapter (JButton b)
    {
      this.b = b;
    }


    public void  keyPressed (KeyEvent e)
    {
      if (e.getKeyCode () == KeyEvent.VK_ESCAPE)
        b.doClick ();
    }
  }


  /** Создать диалоговое окно */
  public RejectedItemsDialog (Frame parent)
  {
    super (parent, true);  // модальное
    initComponents ();

    getRootPane ().setDefaultButton (okButton);

    ASwingUtilities.addKeyListenerRecursive (this, new ActionKeyPressedAdapter (okButton));
  }


  /**
   * Показать сообщение, если список не пуст и если это не запрещено
   */
  void  Display (final PageSize ps, final List ls)
  {
    assert ps != null && ls != null;

    // Nothing is shown for an empty list, or once the user has ticked the box during an earlier
    // display.
    if (!ls.isEmpty () && !dontShowToggle.isSelected ())
      {
        // A modal setVisible blocks until the dialog is hidden, so running it on a separate thread
        // lets Display return at once.
        new Thread ()
          {
            {
              setPriority (MIN_PRIORITY);
            }

            public void  run ()
            {
              // The resource pattern receives the page size's display name as argument 0.
              blahBlah.setText (MessageFormat.format (res.Get ("rejected_items_blah_blah", ""), ps.MakeDisplayableName ()));
              // The list receives an array snapshot of ls, so later changes to ls are not shown.
              list.setListData (ls.toArray ());

              RejectedItemsDialog.this.setVisible (true);
            }
          }.start ();
      }
  }


  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents ()
  {
    jPanel1 = new JPanel ();
    dontShowToggle = new JCheckBox ();
    okButton = new JButton ();
    jPanel2 = new JPanel ();
    jScrollPane1 = new JScrollPane ();
    list = new JList ();
    jPanel3 = new JPanel ();
    blahBlah = new JLabel ();
    jPanel4 = new JPanel ();
    jPanel5 = new JPanel ();

    setTitle (res.Get ("rejected_items_title", ""));
    setModal (true);
    addWindowListener (new WindowAdapter ()
    {
      public void windowClosing (WindowEvent evt)
      {
        closeDialog (evt);
      }
    });

    // Bottom strip: the checkbox fills the width and OK sits at the right.
    jPanel1.setLayout (new BorderLayout ());

    jPanel1.setBorder (new EmptyBorder (new Insets (5, 5, 5, 5)));
    dontShowToggle.setText (res.Get ("dont_show_toggle", ""));
    jPanel1.add (dontShowToggle, BorderLayout.CENTER);

    okButton.setText ("OK");
    okButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent evt)
      {
        okButtonActionPerformed (evt);
      }
    });

    jPanel1.add (okButton, BorderLayout.EAST);

    getContentPane ().add (jPanel1, BorderLayout.SOUTH);

    jPanel2.setLayout (new BorderLayout ());

    jPanel2.setBorder (new TitledBorder (res.Get ("rejected_items_inner_title", "")));
    jScrollPane1.setMinimumSize (new Dimension (150, 50));
    jScrollPane1.setPreferredSize (new Dimension (500, 200));
    jScrollPane1.setViewportView (list);

    jPanel2.add (jScrollPane1, BorderLayout.CENTER);

    jPanel3.setLayout (new BorderLayout ());

    // Standard information icon from the look and feel, 10 pixels from the message text.
    blahBlah.setIcon (UIManager.getIcon ("OptionPane.informationIcon"));
    blahBlah.setBorder (new EmptyBorder (new Insets (1, 6, 1, 6)));
    blahBlah.setIconTextGap (10);
    jPanel3.add (blahBlah, BorderLayout.CENTER);

    jPanel3.add (jPanel4, BorderLayout.NORTH);

    jPanel3.add (jPanel5, BorderLayout.SOUTH);

    jPanel2.add (jPanel3, BorderLayout.SOUTH);

    getContentPane ().add (jPanel2, BorderLayout.CENTER);

    pack ();
  }


  /**
   * Hides without disposing, so Display can show the same instance again.
   */
  private void  okButtonActionPerformed (ActionEvent evt)
  {
    setVisible (false);
  }


  /** Закрыть диалоговое окно */
  private void  closeDialog (WindowEvent evt)
  {
    setVisible (false);
  }


  private JLabel blahBlah;
  private JCheckBox dontShowToggle;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JScrollPane jScrollPane1;
  private JList list;
  private JButton okButton;
}
