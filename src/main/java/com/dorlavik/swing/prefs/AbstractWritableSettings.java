/*
 * Supplies the typed Put overloads of IWritableSettings. Each one converts its value with the
 * inherited Stringize and passes the text to the single string Put that a subclass implements.
 * Synchronize does nothing unless a subclass overrides it.
 */
package com.dorlavik.swing.prefs;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * This class provides an easily implementable base for IWritableSettings implementations.
 */
public abstract class AbstractWritableSettings extends AbstractSettings implements IWritableSettings {
	/**
	 * TRIVIAL always returns the caller's default from Get and discards every Put, so it stands in
	 * wherever a settings object is required but nothing should be kept.
	 */
	public static final IWritableSettings TRIVIAL = new AbstractWritableSettings() {
		public String Get(String key, String s) { return s; }
		public void Put(String key, String s) {}
	};
	public void Put(String key, boolean v) { Put(key, Stringize(v)); }
	public void Put(String key, int v) { Put(key, Stringize(v)); }
	public void Put(String key, double v) { Put(key, Stringize(v)); }
	/**
	 * The null check runs only when assertions are enabled. The text stored is "x y", which
	 * matches the form the inherited Point getter parses back.
	 */
	public void Put(String key, Point v) { assert v != null; Put(key, Stringize(v)); }
	public void Put(String key, Dimension v) { assert v != null; Put(key, Stringize(v)); }
	public void Put(String key, Rectangle v) { assert v != null; Put(key, Stringize(v)); }
	public void Synchronize() throws IOException {}
}
