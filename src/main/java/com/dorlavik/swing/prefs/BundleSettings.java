/*
 * Read-only settings looked up in a ResourceBundle resolved from the given base name. A missing
 * key yields the caller's default, which the inherited typed getters then parse.
 */
package com.dorlavik.swing.prefs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BundleSettings extends AbstractSettings {
	private final ResourceBundle bundle;
	public BundleSettings(String path) {
		bundle = ResourceBundle.getBundle(path);
	}
	public String Get(final String key, final String s) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException x) {
			return s;
		}
	}
	public final ResourceBundle GetBundle() { return bundle; }
}
