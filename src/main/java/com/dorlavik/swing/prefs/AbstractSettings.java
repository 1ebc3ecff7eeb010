package com.dorlavik.swing.prefs;

import com.dorlavik.text.Tokenizer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractSettings implements ISettings {
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the	attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	public boolean Get(final String key, final boolean v) {
		try {
			return Boolean.valueOf(Get(key, Stringize(v))).booleanValue();
		} catch (Exception x) {
			return v;
		}
	}
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the	attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	public int Get(final String key, final int v) {
		try {
			return Integer.parseInt(Get(key, Stringize(v)));
		} catch (Exception x) {
			return v;
		}
	}
	/**
	 * Get the value of the attribute with the given name, returning <code>v</code> if the	attribute does not exist.
	 * @return The attribute or <code>v</code> otherwise.
	 */
	public double Get(final String key, final double v) {
		try {
			return Double.parseDouble(Get(key, Stringize(v)));
		} catch (Exception x) {
			return v;
		}
	}
	/**
	 * Get the attribute of the given entry as a Point, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	public Point Get(final String key, final Point v) {
		try {
			final Tokenizer t = new Tokenizer(Get(key, Stringize(v)));
			return new Point(Integer.parseInt(t.ExtractNumber(10)), Integer.parseInt(t.ExtractNumber(10)));
		} catch (Exception x) {
			return v;
		}
	}
	/**
	 * Get the attribute of the given entry as a Dimension, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	public Dimension Get(final String key, final Dimension v) {
		try {
			final Tokenizer t = new Tokenizer(Get(key, Stringize(v)));
			return new Dimension(Integer.parseInt(t.ExtractNumber(10)), Integer.parseInt(t.ExtractNumber(10)));
		} catch (Exception x) {
			return v;
		}
	}
	/**
	 * Get the attribute of the given entry as a Rectangle, returning <code>v</code>
	 * if the value does not exist or cannot be parsed.
	 */
	public Rectangle Get(final String key, final Rectangle v) {
		try {
			final Tokenizer t = new Tokenizer(Get(key, Stringize(v)));
			return new Rectangle(Integer.parseInt(t.ExtractNumber(10)), Integer.parseInt(t.ExtractNumber(10)),
									Integer.parseInt(t.ExtractNumber(10)), Integer.parseInt(t.ExtractNumber(10)));
		} catch (Exception x) {
			return v;
		}
	}
	protected String Stringize(final boolean v) {
		return String.valueOf(v);
	}
	protected String Stringize(final int v) {
		return String.valueOf(v);
	}
	protected String Stringize(final double v) {
		return String.valueOf(v);
	}
	/** Convert the given <code>Point</code> to a <code>String</code> form, this method returns an empty string for a null argument. */
	protected String Stringize(final Point v) {
		return (v == null) ? "" : (v.x + " " + v.y);
	}
	/** Convert the given <code>Dimension</code> to a <code>String</code> form, this method returns an empty string for a null argument. */
	protected String Stringize(final Dimension v) {
		return (v == null) ? "" : (v.width + " " + v.height);
	}
	/** Convert the given <code>Rectangle</code> to a <code>String</code> form, this method returns an empty string for a null argument. */
	protected String Stringize(final Rectangle v) {
		return (v == null) ? "" : (v.x + " " + v.y + " " + v.width + " " + v.height);
	}
}
