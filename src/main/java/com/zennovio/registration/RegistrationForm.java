/*
 * Shows a fixed-size window that asks for a name, a company and a registration code, and writes an
 * accepted code to a license file. Pressing Ok, or Enter through the default button, runs the
 * handler. It checks the code with testKey, saves it with storeKey into the file that getLicFile
 * picks, and then ends the JVM. A rejected code or a failed write shows a dialog and leaves the
 * form open for another try. Closing the window ends the JVM without writing anything.
 */
package com.zennovio.registration;

import tornetro.lib.AQuickLoadableImage;
import tornetro.swing.ASwingUtilities;

import com.zennovio.util.ZennovioUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * ZENNOVIO Registration Form.
 */
public class RegistrationForm extends JFrame {
    public RegistrationForm() {
        initComponents();
        // This must come after initComponents, because jButtonOk only exists once that method has
        // built it; Enter in any field then fires the same handler as clicking Ok.
        getRootPane().setDefaultButton(jButtonOk);
    }

    private void initComponents() {
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jTextFieldName = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldCompany = new JTextField();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        jTextFieldKey = new JTextField();
        jButtonOk = new JButton();
        jLabel7 = new JLabel();
        jLabel1 = new JLabel();
        // FlowLayout keeps jPanel2 at its preferred size instead of stretching it, so pack
        // together with setResizable(false) fixes the window to its contents.
        getContentPane().setLayout(new FlowLayout());

        setTitle("ZENNOVIO Registration");
        setIconImage(AQuickLoadableImage.getImageAndPrintException(getClass(), "icon.aqli"));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel2.setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());

        // jPanel1 grid: labels start in column 1, the red required marker sits in column 2 of row
        // 3, the text fields fill column 3, and row 0 holds the instruction. The name and company
        // labels therefore span two columns to line up with the code row's label plus marker.
        jLabel3.setDisplayedMnemonic('N');
        jLabel3.setLabelFor(jTextFieldName);
        jLabel3.setText(" Your full name");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel1.add(jLabel3, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jTextFieldName, gridBagConstraints1);

        jLabel4.setDisplayedMnemonic('C');
        jLabel4.setLabelFor(jTextFieldCompany);
        jLabel4.setText(" Your company");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel1.add(jLabel4, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jTextFieldCompany, gridBagConstraints1);

        jLabel2.setDisplayedMnemonic('R');
        jLabel2.setLabelFor(jTextFieldKey);
        jLabel2.setText("Registration \u0421ode");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel1.add(jLabel2, gridBagConstraints1);

        jLabel5.setForeground(Color.red);
        jLabel5.setText(" [required]");
        jLabel5.setToolTipText("Required Field");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanel1.add(jLabel5, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jTextFieldKey, gridBagConstraints1);

        jButtonOk.setMnemonic('O');
        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        // The 9-pixel top inset separates the button from the last field, and EAST pushes it to
        // the right edge of column 3.
        gridBagConstraints1.insets = new Insets(9, 0, 0, 0);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel1.add(jButtonOk, gridBagConstraints1);

        jLabel7.setText("Please fill out the following fields and click the Ok button.");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(9, 0, 9, 0);
        jPanel1.add(jLabel7, gridBagConstraints1);

        jPanel2.add(jPanel1, BorderLayout.CENTER);

        // Style 1 is Font.BOLD, so the heading in the NORTH region is bold 14-point Dialog.
        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("THANK YOU FOR USING ZENNOVIO!");
        jPanel2.add(jLabel1, BorderLayout.NORTH);

        getContentPane().add(jPanel2);

        // pack must run first so that getSize returns the laid-out size; the window is then
        // centred, so a 400x200 window on a 1920x1080 screen lands at (760, 440).
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2,
            (screenSize.height - dialogSize.height) / 2);
    }

    private JLabel jLabel4;
    private JTextField jTextFieldName;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JTextField jTextFieldCompany;
    private JButton jButtonOk;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JTextField jTextFieldKey;
    private JLabel jLabel5;

    /**
     * Only the last directory level is created and the mkdir result is not checked, so a failure
     * surfaces later when the file is opened for writing. Key "12345" maps to
     * <user.home>/.zennovio/12345.lic.
     */
    public static File getLicFile(String key) {
        File userHome = new File(System.getProperty("user.home"));
        File zennovioDir = new File(userHome, ".zennovio");
        if (!zennovioDir.exists())
            zennovioDir.mkdir();
        final File result = new File(zennovioDir, key + ".lic");
        return result;
    }

    /**
     * Writes a properties file with the typed name and company, plus the current user name and
     * home directory, then marks it read-only. An IOException from opening or storing reaches the
     * caller; the Ok handler turns it into an error dialog.
     */
    public static void storeKey(String key, String name, String company) throws IOException {
        final File licFile = getLicFile(key);
        final Properties licProp = new Properties();
        licProp.setProperty("Name", name);
        licProp.setProperty("Company", company);
        // These two come from JVM system properties rather than the form, so they record the
        // account that ran the registration.
        licProp.setProperty("user.name", System.getProperty("user.name"));
        licProp.setProperty("user.home", System.getProperty("user.home"));
        final FileOutputStream fos = new FileOutputStream(licFile);
        licProp.store(fos, "ZENNOVIO License Key File");
        fos.close();
        licFile.setReadOnly();
    }

    /**
     * Accepts a key only when getZennovioNumber returns 2 through 999999 inclusive: a result of 1
     * or 1000000 is rejected, while 2 passes. Any Throwable from that call is caught and reported
     * as an invalid key instead of reaching the caller.
     */
    public static boolean testKey(String key) {
        try {
            int num = ZennovioUtilities.getZennovioNumber(key);
            return num > 1 && num < 1000000;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Validation comes before storing, so a rejected code writes no file and creates no directory.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        String key = jTextFieldKey.getText();
        // An empty field becomes "0", so getZennovioNumber never receives an empty string.
        if (key == null || key.length() == 0) {
            key = "0";
        }
        if (!testKey(key)) {
            JOptionPane.showMessageDialog(this,
                "Invalid registration code.", "ZENNOVIO Registration", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Name and company are saved as typed, even when empty; only the code is checked.
            storeKey(key, jTextFieldName.getText(), jTextFieldCompany.getText());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                ex.getLocalizedMessage(), "ZENNOVIO Registration", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after the file was written; this ends the whole JVM, not just the window.
        System.exit(0);
    }//GEN-LAST:event_jButtonOkActionPerformed

    /**
     * Exit the Application
     */
    private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Ends the JVM with no license file written, whatever was typed.
        System.exit(0);
    }//GEN-LAST:event_exitForm

    /**
     * Main entry point.
     */
    public static void main(String args[]) {
        // Any Throwable from these setup steps is printed and the form still opens in whatever
        // look and feel is in effect; steps after the failing one are skipped.
        try {
            ASwingUtilities.addWindowsClipboardKeys();
            // Class.forName initialises the named class, so this line acts only through that
            // class's static initialisation; the returned Class is discarded.
            Class.forName("com.zennovio.lookandfeel.SelectAlloyLF");
            UIManager.getDefaults().addResourceBundle(
               "com.zennovio.swing.internal.plaf.basic.resources.basic");
            UIManager.getDefaults().addResourceBundle(
               "com.zennovio.swing.internal.plaf.metal.resources.metal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        new RegistrationForm().show();
    }
}
