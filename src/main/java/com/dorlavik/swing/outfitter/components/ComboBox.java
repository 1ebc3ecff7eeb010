/*
 * A JComboBox filled from settings: Outfit reads items, the starting selection and the editable
 * flag from keys derived from the component name, and hands the outfitter the client context in
 * between. The AddListener overloads forward to Swing's registration methods.
 */
package com.dorlavik.swing.outfitter.components;

import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.IOutfitter;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.ISettings;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBox extends JComboBox implements IOutfittable {
   public JComponent Outfit(OutfitContext client, String name, IOutfitter o) {
      ISettings s = o.GetSettings();
      StringTokenizer t;
      // The ".items" value is split on whitespace, so "red green blue" adds three items. A missing
      // key yields "", which adds none, and an item cannot itself contain a space.
      for (t = new StringTokenizer(s.Get(name + ".items", "")); t.hasMoreTokens();) {
         addItem(t.nextToken());
      }
      // The guard skips selection on an empty list, where even index 0 is out of range for
      // setSelectedIndex.
      if (getItemCount() > 0) {
         setSelectedIndex(s.Get(name + ".selectedIndex", 0));
      }
      o.HelpOutfitting(this, name, client);
      // The editable flag is read after HelpOutfitting, with false as the default.
      setEditable(s.Get(name + ".editable", false));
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
