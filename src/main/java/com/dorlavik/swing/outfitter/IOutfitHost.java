package com.dorlavik.swing.outfitter;

import com.dorlavik.swing.prefs.ISettings;

/**
 * This interface represents a host which uses the IOutfitter system. The host supplies instances
 * implementing this interface with a settings dictionary and the class to use as the root for
 * locating resources, such as images.
 * @see IOutfitter
 */
public interface IOutfitHost
{

	/**
	 * Returns the settings dictionary supplied by this host.
	 * @return An {@link com.dorlavik.swing.prefs.ISettings ISettings} instance.
	 */
	ISettings GetSettings();

	/**
	 * Returns the class used by this object as the root for locating resources, such as images.
	 * @return A <code>Class</code> object. This method may not return <code>null</code>.
	 */
	Class GetResourceClass();

}
