package com.dorlavik.swing.prefs;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Interface which writable settings objects should implement and extend.
 */
public interface IWritableSettings extends ISettings {
	void Put(String key, String s);
	void Put(String key, boolean v);
	void Put(String key, int v);
	void Put(String key, double v);
	void Put(String key, Point v);
	void Put(String key, Dimension v);
	void Put(String key, Rectangle v);
	/** Write settings to some backing store. */
	void Synchronize() throws IOException;
}
