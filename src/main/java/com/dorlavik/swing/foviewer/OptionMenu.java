/*
 * Builds a popup menu of three check-box options (render quality, antialiasing and text
 * antialiasing) from settings through ComponentOutfitter, and forwards each toggle to every
 * registered SemanticListener. The outfitter finds the public inner listener classes by name and
 * instantiates them. Each one's BeforeAttach stores the created check box in a field, so
 * SaveSettings and LoadSettings need the constructor to have outfitted all three items. Saved
 * states are read back with true as the default.
 */
package com.dorlavik.swing.foviewer;

import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.IWritableSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

final class OptionMenu extends JPopupMenu
{

	private static final String OPTION_RENDER_QUALITY = "renderQuality";
	private static final String OPTION_ANTIALIAS = "antialias";
	private static final String OPTION_ANTIALIAS_TEXT = "antialiasText";

	private final FOViewerComponent host;

	private JCheckBoxMenuItem renderQuality;
	private JCheckBoxMenuItem antialias;
	private JCheckBoxMenuItem antialiasText;

	/**
	 * Being a set, it ignores a listener added twice, and notification order is not defined.
	 */
	private final Set listeners = new HashSet();

	public OptionMenu(final FOViewerComponent fv)
	{
		assert fv != null;
		host = fv;
		// This menu is both the instance passed to listener constructors and the container that
		// receives the items; OptionMenu is the settings key whose value lists them.
		new ComponentOutfitter(host).Outfit(new OutfitContext(this,
			optionMenuClass == null ? (optionMenuClass = loadClass("com.dorlavik.swing.foviewer.OptionMenu")) : optionMenuClass, this,
			"OptionMenu"));
	}

	void AddSemanticListener(final SemanticListener sl)
	{
		assert sl != null;
		listeners.add(sl);
	}

	void SaveSettings(final IWritableSettings settings)
	{
		settings.Put(OPTION_RENDER_QUALITY, renderQuality.isSelected());
		settings.Put(OPTION_ANTIALIAS, antialias.isSelected());
		settings.Put(OPTION_ANTIALIAS_TEXT, antialiasText.isSelected());
	}

	void LoadSettings(final IWritableSettings settings)
	{
		// setSelected fires an ItemEvent only when the state changes, so loading notifies
		// listeners, and a FopAwtClient listener redraws the page once for each option that
		// differs.
		renderQuality.setSelected(settings.Get(OPTION_RENDER_QUALITY, true));
		antialias.setSelected(settings.Get(OPTION_ANTIALIAS, true));
		antialiasText.setSelected(settings.Get(OPTION_ANTIALIAS_TEXT, true));
	}

	private interface INotifier
	{
		void Notify(SemanticListener sl);
	}

	private void ForEachListener(final INotifier n)
	{
		final Iterator i = listeners.iterator();
		while (i.hasNext()) {
			n.Notify((SemanticListener) i.next());
		}
	}

	/**
	 * The name must be the item's settings term followed by ItemListener, and the class must stay
	 * public, because ComponentOutfitter looks it up by that name and calls its public constructor
	 * with this menu as the enclosing instance.
	 */
	public final class RenderQualityItemListener extends AbstractListener
		implements ItemListener
	{
		public void BeforeAttach(final IOutfittable o)
		{
			renderQuality = (JCheckBoxMenuItem) o;
		}
		public void itemStateChanged(final ItemEvent e)
		{
			ForEachListener(new INotifier() {
				public void Notify(final SemanticListener sl)
				{
					sl.RenderQualityChanged(renderQuality.isSelected());
				}
			});
		}
	}

	public final class AntialiasItemListener extends AbstractListener
		implements ItemListener
	{
		public void BeforeAttach(final IOutfittable o)
		{
			antialias = (JCheckBoxMenuItem) o;
		}
		public void itemStateChanged(final ItemEvent e)
		{
			ForEachListener(new INotifier() {
				public void Notify(final SemanticListener sl)
				{
					sl.AntialiasChanged(antialias.isSelected());
				}
			});
		}
	}

	public final class TextAntialiasItemListener extends AbstractListener
		implements ItemListener
	{
		public void BeforeAttach(final IOutfittable o)
		{
			antialiasText = (JCheckBoxMenuItem) o;
		}
		public void itemStateChanged(final ItemEvent e)
		{
			ForEachListener(new INotifier() {
				public void Notify(final SemanticListener sl)
				{
					sl.TextAntialiasChanged(antialiasText.isSelected());
				}
			});
		}
	}

	interface SemanticListener
	{
		void RenderQualityChanged(boolean enabled);
		void AntialiasChanged(boolean enabled);
		void TextAntialiasChanged(boolean enabled);
	}

	static Class optionMenuClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
