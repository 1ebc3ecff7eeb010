package com.dorlavik.swing.prefs;

import org.w3c.dom.Element;

/**
 * Backing store* for an ISettings implementation using the standard org.w3c.dom API.
 *
 * *Probably not the proper use of the term!
 */
public final class XmlSettings extends AbstractWritableSettings {
	private final Element element;
	public XmlSettings(final Element e) {
		assert e != null;
		element = e;
	}
	public String Get(final String key, final String s) {
		try {
			// getAttribute yields "" for a missing attribute, so fall back to the default explicitly
			return element.hasAttribute(key) ? element.getAttribute(key) : s;
		} catch (Exception x) {
			return s;
		}
	}
	public void Put(final String key, final String s) {
		element.setAttribute(key, s);
	}
}
