/*
 * Shows a modal dialog that collects a registration code, name and company, and offers evaluation,
 * purchase, license and quit actions. A document listener re-runs Install.testKey on every edit of
 * the code field and enables Continue only while it passes. Continue stores the key through
 * Install.storeKey and hides the dialog, which releases the blocking show in enterProductKey.
 * enterProductKey builds the dialog, switches between the evaluation panel and the not-evaluated
 * notice from the days left, and returns the Continue button's enabled state once the dialog
 * closes.
 */
package com.zennovio.install;

import tornetro.ASystem;
import tornetro.swing.AJDialog;

import com.zennovio.ZennovioResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tools.Shell;

/**
 * <p>Dialog requesting for the product key and personal information
 * about the user. </p>
 */
public class ProductKeyDialog extends AJDialog {
    /**
     * Set by enterProductKey after construction; when null, the purchase URL is the purchase URI
     * with nothing appended.
     */
    private ProductWebQuery webQuery;

    /**
     * Builds the components first, because the listener, default button and centering all use
     * fields that initComponents creates.
     */
    public ProductKeyDialog(Frame owner) throws HeadlessException {
        super(owner);
        initComponents();
        jTextFieldKey.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            // Insert and remove events both delegate here, so each edit re-tests the whole text,
            // not just the changed part.
            public void changedUpdate(DocumentEvent e) {
                jButtonContinueCode.setEnabled(Install.testKey(jTextFieldKey.getText()));
            }
        });
        // Enter pressed in any field triggers Continue, but only while the key check has enabled
        // it.
        getRootPane().setDefaultButton(jButtonContinueCode);
        Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        Dimension screenSize = getToolkit().getScreenSize();
        // pack must come before getSize, or the size is 0x0 and the dialog's corner, not its
        // middle, lands at the screen centre.
        pack();
        Dimension size = getSize();
        // Centres within the screen minus its insets: on a 1920x1080 screen with a 40-pixel bottom
        // inset and a 600x500 dialog, x = (1920-600)/2 = 660 and y = (1080-500-40)/2 = 270.
        setLocation((screenSize.width - size.width - screenInsets.left - screenInsets.right) / 2,
            (screenSize.height - size.height - screenInsets.top - screenInsets.bottom) / 2);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every component is created before any is configured, so setLabelFor and the listeners
        // can refer to fields that are laid out later.
        buttonGroup1 = new ButtonGroup();
        jPanelTop = new JPanel();
        jLabel1 = new JLabel();
        jPanelCenter = new JPanel();
        jLabel3 = new JLabel();
        jTextFieldName = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldCompany = new JTextField();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        jTextFieldKey = new JTextField();
        jLabel7 = new JLabel();
        jButtonContinueCode = new JButton();
        jPanelEval = new JPanel();
        jLabel9 = new JLabel();
        jPanel3 = new JPanel();
        jButtonViewLA = new JButton();
        jButtonContinueEval = new JButton();
        jLabel10 = new JLabel();
        jLabel8 = new JLabel();
        jPanel5 = new JPanel();
        jButtonPurchase = new JButton();
        jButtonQuit = new JButton();
        jLabelNotEval = new JLabel();

        setTitle("ZENNOVIO");
        setResizable(false);
        jPanelTop.setLayout(new FlowLayout(FlowLayout.LEFT, 23, 9));

        jLabel1.setText("<html><b> THANK YOU FOR USING ZENNOVIO!</b>");
        jPanelTop.add(jLabel1);

        getContentPane().add(jPanelTop, BorderLayout.NORTH);

        // Grid rows: 0 is the intro text, 1 to 3 are label/field pairs with the field in column 3,
        // 4 holds Continue, and 5 to 8 hold the purchase and evaluation text and buttons.
        jPanelCenter.setLayout(new GridBagLayout());

        jPanelCenter.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
        // Together with setLabelFor, Alt+N moves focus to the name field; the C and R labels work
        // the same way.
        jLabel3.setDisplayedMnemonic('N');
        jLabel3.setLabelFor(jTextFieldName);
        jLabel3.setText(" Your full name");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        // Spanning columns 1 and 2 lets these labels line up with the registration row, which uses
        // column 2 for the red required marker.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanelCenter.add(jLabel3, gridBagConstraints1);

        jTextFieldName.setColumns(30);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanelCenter.add(jTextFieldName, gridBagConstraints1);

        jLabel4.setDisplayedMnemonic('C');
        jLabel4.setLabelFor(jTextFieldCompany);
        jLabel4.setText(" Your company");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanelCenter.add(jLabel4, gridBagConstraints1);

        jTextFieldCompany.setColumns(30);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanelCenter.add(jTextFieldCompany, gridBagConstraints1);

        jLabel2.setDisplayedMnemonic('R');
        jLabel2.setLabelFor(jTextFieldKey);
        jLabel2.setText("Registration Сode");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanelCenter.add(jLabel2, gridBagConstraints1);

        jLabel5.setForeground(Color.red);
        jLabel5.setText(" [required]");
        jLabel5.setToolTipText("Required Field");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        jPanelCenter.add(jLabel5, gridBagConstraints1);

        jTextFieldKey.setColumns(30);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanelCenter.add(jTextFieldKey, gridBagConstraints1);

        jLabel7.setText(
            "<html><b>If you have purchased ZENNOVIO and received the Registration Code,</b><br>\n"
                + "please fill out the following fields and click the Continue button.");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so this label spans every column
        // up to the end of row 0.
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanelCenter.add(jLabel7, gridBagConstraints1);

        jButtonContinueCode.setText("Continue");
        // Starts disabled because the listener fires only on edits, so an untouched, empty field
        // never enables Continue.
        jButtonContinueCode.setEnabled(false);
        jButtonContinueCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonContinueCodeActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanelCenter.add(jButtonContinueCode, gridBagConstraints1);

        // Groups the evaluation notice and its two buttons so enterProductKey can show or hide
        // them as one unit.
        jPanelEval.setLayout(new BorderLayout());

        jLabel9.setText(
            "<html>you are licensed to use ZENNOVIO on a temporary basis (30 days maximum)<br>\n"
                + "for evaluation purposes only.");
        jPanelEval.add(jLabel9, BorderLayout.NORTH);

        jButtonViewLA.setText("View License Agreement");
        jButtonViewLA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonViewLAActionPerformed(evt);
            }
        });

        jPanel3.add(jButtonViewLA);

        jButtonContinueEval.setText("Continue evaluation (XXX days left)");
        jButtonContinueEval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonContinueEvalActionPerformed(evt);
            }
        });

        jPanel3.add(jButtonContinueEval);

        jPanelEval.add(jPanel3, BorderLayout.CENTER);

        jLabel10.setText("<html>If this program is to be used for purposes other than evaluation, it should be purchased.");
        jPanelEval.add(jLabel10, BorderLayout.SOUTH);

        // Added before the row 5 label; gridy, not the order of add calls, decides the vertical
        // position.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanelCenter.add(jPanelEval, gridBagConstraints1);

        jLabel8.setText("<html><b>If you have not purchased ZENNOVIO yet,</b>");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanelCenter.add(jLabel8, gridBagConstraints1);

        jButtonPurchase.setText("Purchase ZENNOVIO and obtain Registration Code");
        jButtonPurchase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPurchaseActionPerformed(evt);
            }
        });

        jPanel5.add(jButtonPurchase);

        jButtonQuit.setText("Quit");
        jButtonQuit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonQuitActionPerformed(evt);
            }
        });

        jPanel5.add(jButtonQuit);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 0;
        jPanelCenter.add(jPanel5, gridBagConstraints1);

        // Row 7 holds the alternative to the evaluation panel; enterProductKey makes exactly one
        // of the two visible.
        jLabelNotEval.setText("<html>you should purchase it. After purchasing, you shall receive an unique Registration Code.");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanelCenter.add(jLabelNotEval, gridBagConstraints1);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void jButtonQuitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonQuitActionPerformed
        // Ends the whole JVM, so enterProductKey never returns and the caller gets no result.
        System.exit(0);
    }//GEN-LAST:event_jButtonQuitActionPerformed

    private void jButtonPurchaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPurchaseActionPerformed
        // For example, a purchase URI ending in "?" plus a query "id=5" gives "...?id=5"; the two
        // strings are joined with no separator.
        String url = ZennovioResources.getPurchaseUri() + (webQuery == null ? "" : webQuery.getWebQuery());
        System.out.println(url);
        Shell.open(url);
    }//GEN-LAST:event_jButtonPurchaseActionPerformed

    private void jButtonContinueEvalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonContinueEvalActionPerformed
        // Hiding the modal dialog ends the blocking show in enterProductKey, which then returns
        // the Continue button's state, not which button closed the dialog.
        hide();
    }//GEN-LAST:event_jButtonContinueEvalActionPerformed

    private void jButtonViewLAActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonViewLAActionPerformed
        try {
            // Resolves license.txt in the parent of the library path; a library path of
            // /opt/app/lib gives /opt/app/license.txt. getCanonicalPath can throw IOException,
            // which is printed, and then nothing is opened.
            String licenseFile = new File(new File(ASystem.getLibraryPath()).getParentFile(), "license.txt").
                getCanonicalPath();
            System.out.println("open " + licenseFile);
            Shell.open(licenseFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonViewLAActionPerformed

    private void jButtonContinueCodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonContinueCodeActionPerformed
        // Checks the key again before storing; if either check or storeKey fails, the dialog stays
        // open so the user can correct the input.
        String key = jTextFieldKey.getText();
        if (!Install.testKey(key)) {
            return;
        }
        if (!Install.storeKey(key, jTextFieldName.getText(), jTextFieldCompany.getText())) {
            return;
        }
        hide();
    }//GEN-LAST:event_jButtonContinueCodeActionPerformed

    /**
     * Worked cases: 9 days shows the evaluation panel with "Continue Evaluation (9 days left)"; 0
     * or -1 hides it, shows the purchase notice and disables the evaluation button.
     */
    public static boolean enterProductKey(Frame owner, int trialDeysLeft, ProductWebQuery webQuery) {
        final ProductKeyDialog productKeyDialog = new ProductKeyDialog(owner);
        productKeyDialog.webQuery = webQuery;
        productKeyDialog.jPanelEval.setVisible(trialDeysLeft >= 1);
        productKeyDialog.jLabelNotEval.setVisible(trialDeysLeft < 1);
        productKeyDialog.jButtonContinueEval.setEnabled(trialDeysLeft >= 1);
        // Negative counts are clamped to 0 in the text, although such counts also hide the panel
        // that contains this button.
        productKeyDialog.jButtonContinueEval.setText("Continue Evaluation (" + (trialDeysLeft >= 0 ? trialDeysLeft : 0)
            + " days left)");
        productKeyDialog.setModal(true);
        // Blocks until the dialog is hidden, because modality is set before show.
        productKeyDialog.show();
        // True means the code field's text last passed Install.testKey, even if the dialog was
        // closed with Continue evaluation.
        return productKeyDialog.jButtonContinueCode.isEnabled();
    }

    public static void main(String[] args) {
        // Shows the trial layout with 9 days, then the expired layout with -1, one dialog after
        // the other.
        enterProductKey(null, 9, null);
        enterProductKey(null, -1, null);
        System.exit(0);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    /**
     * Its enabled state doubles as the dialog's result in enterProductKey.
     */
    private JButton jButtonContinueCode;
    private JButton jButtonContinueEval;
    private JButton jButtonPurchase;
    private JButton jButtonQuit;
    private JButton jButtonViewLA;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel10;
    /**
     * Toggled against jPanelEval so that only one of the two shows for a given day count.
     */
    private JLabel jLabelNotEval;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JPanel jPanelCenter;
    private JPanel jPanelEval;
    private JPanel jPanelTop;
    private JTextField jTextFieldCompany;
    private JTextField jTextFieldKey;
    private JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables
}
