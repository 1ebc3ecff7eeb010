package com.dorlavik.swing.outfitter;

import com.dorlavik.swing.prefs.ISettings;

import javax.swing.AbstractButton;

/**
 * Describes a simple system for outfitting components, that is, creating dialog or GUI components
 * dynamically and adding them to a container. The outfitter can be described in brief as a system
 * for lazy initialization of components with a predetermined set of attributes and group
 * management of such components.
 *
 */
public interface IOutfitter 
{

	/**
	 * Suffixes appended to a component name to form its settings keys, e.g. "Open" + TEXT gives
	 * "Open.text".
	 */
	final class Attributes
	{

		public static final String CLASS = ".class";
		public static final String TEXT = ".text";
		public static final String TOOLTIP = ".tooltip";
		public static final String ICON = ".icon";
		public static final String SELECTED = ".selected";
		public static final String SELECTED_INDEX = ".selectedIndex";
		public static final String EDITABLE = ".editable";
		/**
		 * Value is a list of listener interface names. When absent, only ActionListener is used.
		 */
		public static final String LISTENERS = ".listeners";
		public static final String ITEMS = ".items";
		public static final String MINIMUM_SIZE = ".minimumSize";
		public static final String MAXIMUM_SIZE = ".maximumSize";
		public static final String PREFERRED_SIZE = ".preferredSize";

	}

	/**
	 * A term equal to this inserts a separator from the container's public Separator class instead
	 * of a component built from settings.
	 */
	static final String SEPARATOR_TERM = "|";

	/**
	 * Returns the settings dictionary that was supplied with this outfitter.
	 * @return An {@link com.dorlavik.swing.prefs.ISettings ISettings} instance. This method may not
	 *         return <code>null</code>.
	 */
	ISettings GetSettings();

	/**
	 * Sets up the text, selection state and icon of a button from the settings.
	 * @param b
	 *          the component to setup. This parameter must not be <code>null</code>.
	 * @param name
	 *          the string identifier of the <code>ISetting</code> variable that will be used to
	 *          customize the component by setting some key/value pairs (e.g. text). This string must
	 *          not be <code>null</code> or empty.
	 */
	void HelpOutfitting(AbstractButton b, String name);

	/**
	 * Attaches the listeners named in the settings to a component and applies its tooltip and
	 * size settings. Each listener is an inner class of the client's class, named after the
	 * component name followed by the listener interface name.
	 * @param component
	 *          the component to setup. This parameter must not be <code>null</code>.
	 * @param name
	 *          the string identifier of the <code>ISetting</code> variable that will be used to
	 *          customize the component by setting some key/value pairs (e.g. text). This string must
	 *          not be <code>null</code> or empty.
	 * @param client
	 *          an {@link OutfitContext OutfitContext} instance. This parameter must not be
	 *          <code>null</code>.
	 */
	void HelpOutfitting(IOutfittable component, String name, OutfitContext client);

}
