package com.dorlavik.component;

// Owner-less, non-modal colour dialog over CColorChooser with an optional "transparent" choice;
// meant to be undecorated, so it has its own drag bar and close button.

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class CColorDialog2 extends JDialog
{
	public interface ValueListener extends EventListener
	{
		/**
		 * @param color the chosen colour, or null for "transparent"
		 */
		void colorChanged(int componentId, Color color);
	}

	private final int componentId;
	private final Vector valueListeners = new Vector(2);
	private final CColorChooser colorChooser;
	private final JCheckBox transparentBox = new JCheckBox("transparent");

	/**
	 * Neither packs nor shows the dialog, so the caller may still make it undecorated.
	 */
	public CColorDialog2(int componentId, Color color, boolean transparencyAllowed, boolean transparent)
	{
		super((Frame) null, false);
		this.componentId = componentId;
		this.setResizable(false);

		colorChooser = new CColorChooser(componentId, new CColor(color != null ? color : Color.white),
			CColorChooser.LINE_VERTICAL);
		colorChooser.addValueListener(new CColorChooser.ValueListener()
		{
			public void colorChanged(int id, CColor c)
			{
				// Picking a colour ends the transparent state
				transparentBox.setSelected(false);
				fireColorChanged(c.getRGBColor());
			}

			public void colorChangeFinished(int id)
			{
			}
		});

		transparentBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireColorChanged(transparentBox.isSelected() ? null : colorChooser.getColor().getRGBColor());
			}
		});
		setTransparent(transparencyAllowed, transparent);

		JButton closeButton = new JButton("\u00d7");
		closeButton.setMargin(new Insets(0, 2, 0, 2));
		closeButton.setFocusable(false);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispatchEvent(new WindowEvent(CColorDialog2.this, WindowEvent.WINDOW_CLOSING));
			}
		});

		JPanel top = new JPanel(new BorderLayout());
		top.add(new CWindowTitleBar(componentId, null), BorderLayout.CENTER);
		top.add(closeButton, BorderLayout.EAST);

		JPanel controls = new JPanel(new BorderLayout(0, 3));
		controls.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		controls.add(colorChooser, BorderLayout.CENTER);
		controls.add(transparentBox, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(controls, BorderLayout.CENTER);
	}

	public synchronized void addValueListener(ValueListener l)
	{
		if (!valueListeners.contains(l))
			valueListeners.addElement(l);
	}

	/**
	 * Shows the transparent choice only when allowed, and selects it when transparent.
	 * @return true if the dialog is now in the transparent state
	 */
	public boolean setTransparent(boolean transparencyAllowed, boolean transparent)
	{
		transparentBox.setVisible(transparencyAllowed);
		transparentBox.setSelected(transparencyAllowed && transparent);
		return transparentBox.isSelected();
	}

	public void setColor(Color color)
	{
		colorChooser.setColor(new CColor(color));
	}

	private void fireColorChanged(Color color)
	{
		Vector listeners;
		synchronized (this)
		{
			listeners = (Vector) valueListeners.clone();
		}
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((ValueListener) i.next()).colorChanged(componentId, color);
	}
}
