package com.dorlavik.swing.prefs;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Interface for the settings object.
 * <p>
 * All persistent values are stored as character strings.
 */
public interface ISettings {
	/**
	 * Get the value of the specified setting or return <code>s</code>.
	 */
	String Get(final String key, final String s);
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the
	 * attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	boolean Get(final String key, final boolean v);
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the
	 * attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	int Get(final String key, final int v);
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the
	 * attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	double Get(final String key, final double v);
	/**
	 * Get the attribute of the given entry as a Point, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	Point Get(final String key, final Point v);
	/**
	 * Get the attribute of the given entry as a Dimension, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	Dimension Get(final String key, final Dimension v);
	/**
	 * Get the attribute of the given entry as a Rectangle, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	Rectangle Get(final String key, final Rectangle v);
}
