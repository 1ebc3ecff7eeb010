/*
 * Settings kept as a HashMap of strings, deserialized from a file in the constructor and written
 * back whole by Synchronize. Get and Put work only on the map between those two points.
 */
package com.dorlavik.swing.prefs;

import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class SerializationSettings extends AbstractWritableSettings {
	private final File settingsFile;
	private final Map data;
	public SerializationSettings(final File f) {
		assert f != null;
		settingsFile = f;

		Map tmpData;
		FileInputStream in = null;
		try {
			in = new FileInputStream(settingsFile);
			// A missing file, a corrupt stream or an object that is not a HashMap all land in the
			// catch below. Each is logged as a warning and replaced with an empty map, so a first
			// run does not fail.
			tmpData = (HashMap) new ObjectInputStream(in).readObject();
		} catch (Exception x) {
			FopUtility.GetDorlavikLogger().warn("(SerializationPersistentMap) Cannot read settings file: " + x.getMessage());
			tmpData = new HashMap();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException x) {}
			}
		}
		data = tmpData;
	}
	public String Get(final String key, final String s) {
		// The String cast holds for entries added by Put, which only ever stores strings. A null
		// lookup falls back to s.
		final String value = (String) data.get(key);
		return (value == null) ? s : value;
	}
	public void Put(String key, String s) {
		data.put(key, s);
	}
	public void Synchronize() throws IOException {
		ObjectOutputStream os = null;
		try {
			// The stream truncates the file on opening, so a failure during writeObject can leave
			// the old settings lost.
			os = new ObjectOutputStream(new FileOutputStream(settingsFile));
			os.writeObject(data);
			// Closing inside the try lets a failure while flushing reach the caller. The finally
			// block closes the stream on the path where writeObject throws.
			os.close();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException x) {}
			}
		}
	}
}
