/*
 * A modal dialog asking for a table's row and column counts with two spinners. inputSize is the
 * entry point: it creates the dialog, loads the given size, attaches a listener that keeps both
 * spinners within 1 to 10000, and then blocks in show. The block ends when OK, Cancel, Enter,
 * Escape or the close button hides the dialog. okPressed then decides whether a new Size read from
 * the spinners or the original value is returned.
 */
package dorlavik.table;

import tornetro.swing.AJDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TableSize extends AJDialog 
{
    private static final ResourceBundle res = ResourceBundle.getBundle("dorlavik.table.TableSize");

    /**
     * An immutable pair of row and column counts, taken and returned by inputSize.
     */
    public static final class Size
    {
        public final int row;
        public final int col;

        public Size(int row, int col) {
            this.row = row;
            this.col = col;
        }
    }

    /**
     * Set only by OK, so Cancel, Escape and closing the window leave it false, and inputSize then
     * returns its input.
     */
    boolean okPressed;

    /**
     * Keeps a spinner's integer value within [min, max], where null means that side has no bound.
     * One instance serves both spinners, because it takes the spinner from the event.
     */
    static class SpinnerChangeListenerImpl implements ChangeListener
    {
        Integer min = null;
        Integer max = null;

        public SpinnerChangeListenerImpl(Integer min, Integer max)
        {
            this.min = min;
            this.max = max;
        }

        public void stateChanged(ChangeEvent e)
        {
            JSpinner sp = (JSpinner)e.getSource();
            int val = ((Integer)sp.getValue()).intValue();
            // For example, entering 0 with min 1 sets the value to 1. That setValue fires
            // stateChanged again, and since the value is now in range the second call changes
            // nothing.
            if (min != null && val < min.intValue()) {
                sp.setValue(min);
            }
            if (max != null && val > max.intValue()) {
                sp.setValue(max);
            }
        }
    }

    public static Size inputSize(Frame parent, Size value)
    {
        TableSize dialog = new TableSize(parent, true);
        // The starting values are set before the clamping listener is attached, so a starting size
        // out of range is shown as given until a spinner changes.
        dialog.jSpinnerRowCount.setValue(new Integer(value.row));
        dialog.jSpinnerColCount.setValue(new Integer(value.col));
        SpinnerChangeListenerImpl spcl = new SpinnerChangeListenerImpl(new Integer(1), new Integer(10000));
        dialog.jSpinnerRowCount.addChangeListener(spcl);
        dialog.jSpinnerColCount.addChangeListener(spcl);
        dialog.pack();
        // show blocks because the dialog is modal, and it returns once a handler hides the dialog.
        dialog.show();
        dialog.dispose();
        // The spinner values can still be read after dispose because they live in the spinner
        // models.
        if (!dialog.okPressed) return value;
        return new Size(
            ((Integer)dialog.jSpinnerRowCount.getValue()).intValue(), 
            ((Integer)dialog.jSpinnerColCount.getValue()).intValue());
    }

    /**
     * Private, so instances are created only by inputSize and main.
     */
    private TableSize(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        getRootPane().setDefaultButton(jButtonOk);
    }	

    private void initComponents()
    {
        jPanel1 = new JPanel();
        jSpinnerColCount = new JSpinner();
        jLabelColCount = new JLabel();
        jSpinnerRowCount = new JSpinner();
        jLabelRowCount = new JLabel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();
        final ResourceBundle bundle = ResourceBundle.getBundle("dorlavik/table/TableSize");
        // closeDialog also disposes explicitly.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("title"));
        setResizable(false);
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });
        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBorder(new TitledBorder(bundle.getString("jPanel_text")));
        // Fixed preferred sizes for the panel and the spinners set the size that pack produces.
        jPanel1.setPreferredSize(new Dimension(212, 96));
        jSpinnerColCount.setPreferredSize(new Dimension(64, 20));
        jSpinnerColCount.addKeyListener(new KeyAdapter() 
        {
            public void keyReleased(KeyEvent evt)
            {
                jSpinnerColCountKeyReleased(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The spinner fills its cell and sits right of its label.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jSpinnerColCount, gridBagConstraints);
        jLabelColCount.setText(bundle.getString("jLabelColCount_text"));
        jLabelColCount.setToolTipText("null");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabelColCount, gridBagConstraints);
        jSpinnerRowCount.setPreferredSize(new Dimension(64, 20));
        // The row spinner reuses the column spinner's key handler.
        jSpinnerRowCount.addKeyListener(new KeyAdapter() 
        {
            public void keyReleased(KeyEvent evt)
            {
                jSpinnerColCountKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jSpinnerRowCount, gridBagConstraints);
        jLabelRowCount.setText(bundle.getString("jLabelRowCount_text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabelRowCount, gridBagConstraints);
        getContentPane().add(jPanel1, "Center");
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel3.setLayout(new GridLayout(1, 0));
        jButtonOk.setText(bundle.getString("jButtonOk_text"));
        jButtonOk.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                { 
                    jButtonOkActionPerformed(evt);
                }
            });
        jPanel3.add(jButtonOk);
        jButtonCancel.setText(bundle.getString("jButtonCancel_text"));
        jButtonCancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    TableSize.this.jButtonCancelActionPerformed(evt);
                }
            });
        jPanel3.add(jButtonCancel);
        jPanel2.add(jPanel3);
        getContentPane().add(jPanel2, "South");
        pack();
        // Centres the packed dialog on the screen. For example, a 300×150 dialog on a 1920×1080
        // screen lands at (810, 465).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * Shared by both spinners despite its name: Enter clicks OK and Escape clicks Cancel, so
     * either spinner can end the dialog from the keyboard.
     */
    private void jSpinnerColCountKeyReleased(KeyEvent evt)
    {
        switch (evt.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            jButtonOk.doClick();
            break;
        case KeyEvent.VK_ESCAPE:
            jButtonCancel.doClick();
            break;
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) 
    {
        // Only hides; inputSize then disposes the dialog and returns the original value, because
        // okPressed is still false.
        hide();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) 
    {
        // The flag must be set before hiding, because hiding releases the blocked show in
        // inputSize, which reads the flag next.
        okPressed = true;
        hide();
    }

    private void closeDialog(WindowEvent evt)
    {
        // Runs on window closing; okPressed stays false, so inputSize returns the original size.
        setVisible(false);
        dispose();
    }

    public static void main(String args[])
    {
        // Shows the dialog alone with default spinner values and no clamping listener.
        new TableSize(new JFrame(), true).show();
    }

    private JButton jButtonCancel;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JSpinner jSpinnerColCount;
    private JLabel jLabelColCount;
    private JLabel jLabelRowCount;
    private JButton jButtonOk;
    private JPanel jPanel1;
    private JSpinner jSpinnerRowCount;
}
