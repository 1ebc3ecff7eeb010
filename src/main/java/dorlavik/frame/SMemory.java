/*
 * Shows Java heap usage as a small toolbar with two progress bars, used and total memory, plus a
 * button that requests garbage collection. The constructor builds the widgets, scales both bars
 * against the runtime's maximum heap and starts a Swing timer that refreshes values, labels and
 * tooltips every 200 ms. showWindow wraps one such toolbar in a borderless dialog.
 */
package dorlavik.frame;

import tornetro.ASystem;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class SMemory extends JToolBar
{
    public static void showWindow(Frame owner)
    {
        JDialog dlg = new JDialog(owner);
        dlg.setUndecorated(true);
        dlg.getContentPane().add(new SMemory(), null);
        dlg.pack();
        dlg.show();
    }

    public SMemory()
    {
        initComponents();
        final Runtime rt = Runtime.getRuntime();
        // Values are divided by 1024 because the bars take int values, and heap sizes in bytes can
        // exceed the int range.
        totalMemory.setMaximum((int) (rt.maxMemory() / 1024));
        usedMemory.setMaximum((int) (rt.maxMemory() / 1024));
        final String mms = ATools.toSSpaced(rt.maxMemory());
        new Timer(200, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Skips the refresh while the system reports itself suspended; the timer keeps
                // firing.
                if (ASystem.isSuspended())
                    return;

                long tm = rt.totalMemory();
                // Used memory is the part of the currently reserved heap that is not free.
                long um = tm - rt.freeMemory();
                totalMemory.setValue((int) (tm / 1024));
                usedMemory.setValue((int) (um / 1024));
                String tms = ATools.toSSpaced(tm);
                String ums = ATools.toSSpaced(um);
                int tml = tms.length();
                int uml = ums.length();
                // Pads the shorter label with leading spaces to the longer one's length, so in the
                // monospaced font both numbers line up on the right; a 9-character label next to
                // an 11-character one gets 2 spaces.
                if (tml > uml)
                {
                    ums = AStrings.dup(' ', tml - uml) + ums;
                } else if (uml > tml)
                {
                    tms = AStrings.dup(' ', uml - tml) + tms;
                }
                totalMemory.setString(tms);
                usedMemory.setString(ums);
                // These tooltips replace the fixed ones set in initComponents from the first tick
                // on.
                usedMemory.setToolTipText("Used Java memory: " + ums +
                    " bytes (maximum " + mms + " bytes)");
                totalMemory.setToolTipText("Total Java memory: " + tms +
                    " bytes (maximum " + mms + " bytes)");
            }
        }).start();
    }
    private JPanel jPanel1;
    private JProgressBar usedMemory;
    private JProgressBar totalMemory;
    private JButton jButtonGc;

    /**
     * Lays out a fixed 256 by 26 toolbar: a one-column grid stacking the used bar above the total
     * bar, followed by the gc button.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        usedMemory = new JProgressBar();
        totalMemory = new JProgressBar();
        jButtonGc = new JButton();
        setMaximumSize(new Dimension(256, 26));
        setPreferredSize(new Dimension(256, 26));
        jPanel1.setLayout(new GridLayout(0, 1));
        usedMemory.setFont(new Font("Monospaced", Font.PLAIN, 11));
        usedMemory.setToolTipText("used memory");
        usedMemory.setStringPainted(true);
        jPanel1.add(usedMemory);
        totalMemory.setFont(new Font("Monospaced", Font.PLAIN, 11));
        totalMemory.setToolTipText("total memory");
        totalMemory.setStringPainted(true);
        jPanel1.add(totalMemory);
        add(jPanel1);
        jButtonGc.setText("gc");
        jButtonGc.setToolTipText("Frees all unused memory (Java \"garbage collection\")\n");
        // Not focusable, so clicking it does not take keyboard focus from other components.
        jButtonGc.setFocusable(false);
        jButtonGc.setMargin(new Insets(5, 6, 5, 6));
        jButtonGc.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonGcActionPerformed(evt);
            }


        });

        add(jButtonGc);
    }

    private void jButtonGcActionPerformed(ActionEvent evt)
    {
        ATools.gc(true, true);
    }
}
