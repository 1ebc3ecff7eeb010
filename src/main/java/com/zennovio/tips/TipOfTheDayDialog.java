/*
 * Builds a dialog with a read-only editor pane in a scroll pane filling the centre. Along the
 * bottom it places a Show Tips on StartUp check box, with Next Tip and Close buttons to its right.
 * Closing it through the window frame hides and disposes it, and main opens it modally over a new
 * frame that is never shown.
 */
package com.zennovio.tips;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public	class TipOfTheDayDialog extends JDialog
{
	public	TipOfTheDayDialog(Frame parent, boolean modal)
    {
		super(parent, modal);
		initComponents();
	}

	private	void	initComponents()
    {//GEN-BEGIN:initComponents
		jScrollPane1 = new JScrollPane();
		jEditorPane1 = new JEditorPane();
		jPanel1 = new JPanel();
		jCheckBox1 = new JCheckBox();
		jPanel2 = new JPanel();
		jButton1 = new JButton();
		jButton2 = new JButton();
		setTitle("Tip of the Day");
		addWindowListener(new WindowAdapter()
            {
			public	void	windowClosing(WindowEvent evt)
            {
				closeDialog(evt);
			}
		});

		jEditorPane1.setEditable(false);
		jScrollPane1.setViewportView(jEditorPane1);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		jPanel1.setLayout(new BorderLayout());

		jPanel1.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
		jCheckBox1.setMnemonic('S');
		jCheckBox1.setText("Show Tips on StartUp");
		jPanel1.add(jCheckBox1, BorderLayout.CENTER);

		// A no-argument GridLayout puts the components in one row of equal cells, so both buttons
		// get the same width.
		jPanel2.setLayout(new GridLayout());

		jButton1.setMnemonic('N');
		jButton1.setText("Next Tip");
		jPanel2.add(jButton1);

		jButton2.setMnemonic('C');
		jButton2.setText("Close");
		jPanel2.add(jButton2);

		jPanel1.add(jPanel2, BorderLayout.EAST);

		getContentPane().add(jPanel1, BorderLayout.SOUTH);

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// This replaces the packed size with a fixed 400x300. The centring repeats those constants
		// instead of reading getSize, so both must change together; on a 1280x1024 screen the
		// dialog lands at (440, 362).
		setSize(new Dimension(400, 300));
		setLocation((screenSize.width - 400) / 2, (screenSize.height - 300) / 2);
	}//GEN-END:initComponents

	/** Closes the dialog */
	private	void	closeDialog(WindowEvent evt)
    {//GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JEditorPane jEditorPane1;
	private JButton jButton2;
	private JScrollPane jScrollPane1;
	private JButton jButton1;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JCheckBox jCheckBox1;
	// End of variables declaration//GEN-END:variables

	public	static	void	main(String args[])
    {
		// A modal show blocks main until the dialog closes.
		new TipOfTheDayDialog(new JFrame(), true).show();
	}
}
