/*
 * Settings held in a java.util.Properties table loaded from a file when the object is built. Get
 * and Put touch only the in-memory table, and the file changes only when Synchronize rewrites it
 * whole.
 */
package com.dorlavik.swing.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings backed by a properties file, which is loaded by the constructor.
 */
public final class PropertiesSettings extends AbstractWritableSettings {
	private final File file;
	private final Properties properties = new Properties();
	public PropertiesSettings(final File f) throws IOException {
		assert f != null;
		if (! f.exists()) {
			// Creating the file first lets the FileInputStream below open it, so a first run
			// starts with no entries instead of failing with FileNotFoundException.
			f.createNewFile(); // Start with an empty file if none exists yet
		}
		file = f;
		final FileInputStream is = new FileInputStream(f);
		try {
			properties.load(is);
		} finally {
			is.close();
		}
	}
	public String Get(String key, String s) {
		return properties.getProperty(key, s);
	}
	public void Put(String key, String s) {
		properties.setProperty(key, s);
	}
   public void Synchronize() throws IOException {
   	OutputStream os = null;
   	try {
   		// Assigning os inside the call lets the finally block close whatever stream was opened. A
   		// failure to store reaches the caller, but a failure to close is ignored.
   		properties.store(os = new FileOutputStream(file), null);
   	} finally {
   		if (os != null) {
   			try {
   				os.close();
   			} catch (IOException x) {
   			}
   		}
   	}
   }
}
