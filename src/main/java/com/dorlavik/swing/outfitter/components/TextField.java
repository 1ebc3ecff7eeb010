/*
 * A JTextField that an IOutfitter sets up through the three-argument HelpOutfitting only. Action
 * and key listeners are registered with Swing, while the item-listener overload accepts a listener
 * and drops it.
 */
package com.dorlavik.swing.outfitter.components;

import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.IOutfitter;
import com.dorlavik.swing.outfitter.OutfitContext;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextField extends JTextField implements IOutfittable {
   /** Outfit a text component. */
   public JComponent Outfit(OutfitContext client, String name, IOutfitter o) {
      o.HelpOutfitting(this, name, client);
      return this;
   }
   public void AddListener(ActionListener l) {
      addActionListener(l);
   }
   /**
    * Generic code can hand any listener kind to an IOutfittable, and here an item listener is
    * discarded, so it never fires.
    */
   public void AddListener(ItemListener l) {
      // Item listeners are ignored for text fields.
   }
   public void AddListener(KeyListener l) {
      addKeyListener(l);
   }
}
