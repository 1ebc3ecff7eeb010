/*
 * A JCheckBoxMenuItem that an IOutfitter sets up by name. Outfit passes it to the two-argument
 * HelpOutfitting and then to the three-argument one, and the AddListener overloads forward each
 * listener kind to Swing's own registration.
 */
package com.dorlavik.swing.outfitter.components;

import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.IOutfitter;
import com.dorlavik.swing.outfitter.OutfitContext;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

public class CheckBoxMenuItem extends JCheckBoxMenuItem implements IOutfittable {
   public JComponent Outfit(OutfitContext client, String name, IOutfitter o) {
      o.HelpOutfitting(this, name);
      o.HelpOutfitting(this, name, client);
      // The item itself is returned, so the caller can add it straight to a menu.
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
