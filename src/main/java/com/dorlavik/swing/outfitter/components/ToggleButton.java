/*
 * A JToggleButton that an IOutfitter sets up by name. Outfit calls the two-argument HelpOutfitting
 * and then the three-argument one. The AddListener overloads forward action, item and key
 * listeners to the matching Swing methods.
 */
package com.dorlavik.swing.outfitter.components;

import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.IOutfitter;
import com.dorlavik.swing.outfitter.OutfitContext;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class ToggleButton extends JToggleButton implements IOutfittable {
   public JComponent Outfit(OutfitContext client, String name, IOutfitter o) {
      o.HelpOutfitting(this, name);
      o.HelpOutfitting(this, name, client);
      // The button itself is returned as the outfitted component.
      return this;
   }
   public void AddListener(ActionListener l) {
      addActionListener(l);
   }
   public void AddListener(ItemListener l) {
      addItemListener(l);
   }
   public void AddListener(KeyListener l) {
      addKeyListener(l);
   }
}
