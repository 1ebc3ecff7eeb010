/*
 * Puts a CColorChooser with a vertical strip in a non-resizable dialog, optionally adding a
 * labelled alpha slider beneath it, and lets callers reset both through setColor.
 */
package com.dorlavik.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CColorDialog extends JDialog
{
	private JPanel jPanelControls = new JPanel(new BorderLayout(0, 3));

	// CColorDialog MEMBERS
	public CWindowTitleBar titleBar;
	public CColorChooser colorChooser;
	public CSlider alphaSlider;

	public CColorDialog(Frame owner, boolean modal, boolean setAlpha, CColor color, int dialogId, float startAlpha)
	{
		super(owner, modal);
		this.setResizable(false);

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// dialogId becomes the chooser's component id reported to its ValueListeners.
		colorChooser = new CColorChooser(dialogId, color, CColorChooser.LINE_VERTICAL);
		// Minimum, preferred and maximum are pinned to one size so the layout cannot stretch the
		// chooser.
		colorChooser.setPreferredSize(colorChooser.getPreferredSize());
		colorChooser.setMinimumSize(colorChooser.getPreferredSize());
		colorChooser.setMaximumSize(colorChooser.getPreferredSize());

		jPanelControls.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		jPanelControls.add(colorChooser, BorderLayout.NORTH);

		if (setAlpha)
		{	// add slider for color alpha
			alphaSlider = new CSlider(0, dialogId, 0.0f, 1.0f, startAlpha, new Float(0.2f));
			JPanel alphaPanel = new JPanel(new BorderLayout());

			JLabel alphaLabel = new JLabel("color \u03b1");
			// The slider gets the chooser's width minus the label's, so the alpha row lines up
			// with the chooser.
			alphaSlider.setPreferredSize(new Dimension(
				colorChooser.getPreferredSize().width - alphaLabel.getPreferredSize().width,
				alphaLabel.getPreferredSize().height));
			alphaSlider.LeftMargin = 4;
			alphaSlider.RightMargin = 1;

			alphaPanel.add(alphaLabel, BorderLayout.WEST);
			alphaPanel.add(alphaSlider, BorderLayout.CENTER);
			jPanelControls.add(alphaPanel, BorderLayout.CENTER);
		}

		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().add(jPanelControls, BorderLayout.CENTER);
	}

	public void setColor(CColor color, float alpha)
	{
		colorChooser.setColor(color);
		// The slider exists only when the dialog was built with setAlpha.
		if (alphaSlider != null)
		{	alphaSlider.setSliderValue(alpha);
		}
	}
}
