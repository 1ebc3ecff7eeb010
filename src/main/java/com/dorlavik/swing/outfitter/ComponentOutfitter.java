/*
 * Creates Swing components from settings and adds them to a client container. Outfit reads the
 * terms stored under the client's name. Each term is either the separator mark, which yields the
 * container's own Separator class, or a name whose .class setting picks a type from a fixed table.
 * The new component receives this outfitter so that it can call HelpOutfitting, which applies
 * text, selection, icon, tooltip and sizes and attaches listeners found by reflection as inner
 * classes of the client's class.
 */
package com.dorlavik.swing.outfitter;

import tornetro.lib.AQuickLoadableImage;

import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.FileType;
import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ComponentOutfitter implements IOutfitter
{

	private static final FileType AQLI = new FileType("aqli");

	private final ISettings settings;

	private final Class root;

	static Class buttonClass;
	static Class toggleButtonClass;
	static Class textFieldClass;
	static Class comboBoxClass;
	static Class menuItemClass;
	static Class checkBoxMenuItemClass;
	static Class actionListenerClass;
	static Class itemListenerClass;
	static Class keyListenerClass;

	private static final Map classes = new HashMap();
	static {
		classes.put("BUTTON", buttonClass == null ? (buttonClass = loadClass("com.dorlavik.swing.outfitter.components.Button")) : buttonClass);
		classes.put("TOGGLEBUTTON", toggleButtonClass == null ? (toggleButtonClass = loadClass("com.dorlavik.swing.outfitter.components.ToggleButton")) : toggleButtonClass);
		classes.put("TEXTFIELD", textFieldClass == null ? (textFieldClass = loadClass("com.dorlavik.swing.outfitter.components.TextField")) : textFieldClass);
		classes.put("COMBOBOX", comboBoxClass == null ? (comboBoxClass = loadClass("com.dorlavik.swing.outfitter.components.ComboBox")) : comboBoxClass);
		classes.put("MENUITEM", menuItemClass == null ? (menuItemClass = loadClass("com.dorlavik.swing.outfitter.components.MenuItem")) : menuItemClass);
		classes.put("CHECKMENUITEM", checkBoxMenuItemClass == null ? (checkBoxMenuItemClass = loadClass("com.dorlavik.swing.outfitter.components.CheckBoxMenuItem")) : checkBoxMenuItemClass);
	}

	public ComponentOutfitter(final IOutfitHost host)
	{
		assert host != null;
		settings = host.GetSettings();
		root = host.GetResourceClass();
	}

	public void Outfit(final OutfitContext client)
	{
		assert client != null;
		// An absent entry yields an empty string and no components. StringTokenizer splits on
		// spaces, tabs and line breaks, so "Open Save | Quit" gives three components with a
		// separator before the third.
		final StringTokenizer t = new StringTokenizer(settings.Get(client.GetName(), ""));
		while (t.hasMoreTokens()) {
			ProcessTerm(client, t.nextToken());
		}
	}

	private JComponent CreateSeparator(final JComponent host)
	{
		assert host != null;
		// getClasses returns public member classes, inherited ones included, so a JPopupMenu
		// yields JPopupMenu.Separator; a container without one ends in an Error.
		final Class[] classes = host.getClass().getClasses();
		for (int i = 0; i < classes.length; ++i) {
			if (classes[i].getName().endsWith("$Separator")) {
				try {
					return (JComponent) classes[i].newInstance();
				} catch (Exception x) {
					throw new Error(x);
				}
			}
		}
		throw new Error(new StringBuffer().append("Class '").append(host.getClass()).append("' does not define ")
				.append("a 'Separator' class.").toString());
	}

	private void ProcessTerm(final OutfitContext client, final String term)
	{
		final JComponent host = client.GetComponent();
		JComponent c;
		if (IOutfitter.SEPARATOR_TERM.equals(term)) {
			c = CreateSeparator(host);
		} else {
			final IOutfittable o = CreateComponent(settings.Get(new StringBuffer().append(term).append(Attributes.CLASS).toString(), ""));
			c = (JComponent) o;
			// BeginOutfitting runs before the component is configured and EndOutfitting after it,
			// and the add below happens only after both.
			client.BeginOutfitting(c, term);
			o.Outfit(client, term, this);
			client.EndOutfitting(c, term);
		}
		client.GetComponent().add(c);
	}

	private static IOutfittable CreateComponent(final String classID)
	{
		assert classID != null;
		// An unknown ID (the empty one included) or a failed instantiation ends in
		// InvalidClassException carrying the ID.
		final Object o = classes.get(classID);
		if (o != null) {
			try {
				return (IOutfittable) ((Class) o).newInstance();
			} catch (Exception x) {}
		}
		throw new InvalidClassException(classID);
	}

	private ImageIcon loadAqli(final String path)
	{
		return AQuickLoadableImage.getImageIconAndPrintException(root, path);
	}

	private ImageIcon loadIcon(final String path)
	{
		// A path that AQLI accepts is loaded as such; otherwise the AQLI-transformed path is tried
		// first, and the plain resource under the root class is used when that yields null.
		if (AQLI.isMember(path)) {
			return loadAqli(path);
		}
		final ImageIcon icon = loadAqli(AQLI.transform(path));
		return (icon != null) ? icon : new ImageIcon(root.getResource(path));
	}

	public void HelpOutfitting(final AbstractButton b,
		final String name)
	{
		b.setText(settings.Get(new StringBuffer().append(name).append(Attributes.TEXT).toString(), ""));
		b.setSelected(settings.Get(new StringBuffer().append(name).append(Attributes.SELECTED).toString(), false));

		// Any failure while loading the icon is swallowed, and a button that still has no text
		// shows its settings name instead.
		try {
			final String s = settings.Get(new StringBuffer().append(name).append(Attributes.ICON).toString(), "");
			if (s.length() > 0) {
				b.setIcon(loadIcon(s));
			}
		} catch (Exception x) {
			if (b.getText().length() == 0) {
				b.setText(name);
			}
		}

		// Buttons with no text get a narrow margin of one pixel at left and right.
		if (b.getText().length() == 0) {
			b.setMargin(new Insets(0, 1, 0, 1));
		}
	}

	public void HelpOutfitting(final IOutfittable component, final String name, final OutfitContext client)
	{
		final Iterator i = new ListenerCreator(name, client);
		// next returns null when a listener cannot be built, and Assign on null throws the
		// NullPointerException caught below, so that listener is skipped and the rest still
		// attach.
		while (i.hasNext()) {
			try {
				((ListenerAssigner) i.next()).Assign(component);
			} catch (NullPointerException x) {
				// the listener could not be created
			}
		}
		final JComponent c = (JComponent) component;
		// With no setting, the null default leaves the tooltip off and lets Swing compute each
		// size.
		c.setToolTipText(settings.Get(new StringBuffer().append(name).append(Attributes.TOOLTIP).toString(), (String) null));
		c.setMinimumSize(settings.Get(new StringBuffer().append(name).append(Attributes.MINIMUM_SIZE).toString(), (Dimension) null));
		c.setMaximumSize(settings.Get(new StringBuffer().append(name).append(Attributes.MAXIMUM_SIZE).toString(), (Dimension) null));
		c.setPreferredSize(settings.Get(new StringBuffer().append(name).append(Attributes.PREFERRED_SIZE).toString(), (Dimension) null));
	}

	public ISettings GetSettings()
	{
		return settings;
	}

	private final class ListenerCreator implements Iterator
	{

		private final Class cl;
		private final Object o;
		private final Iterator i;
		private final String name;

		ListenerCreator(final String n, final OutfitContext client)
		{
			// With no .listeners setting the component gets one ActionListener.
			final String s = settings.Get(new StringBuffer().append(n).append(Attributes.LISTENERS).toString(), ActionListener.class.getName());
			name = n;
			cl = client.GetClass();
			o = client.GetInstance();
			i = Strings.Split(s, null).iterator();
		}

		public boolean hasNext()
		{
			return i.hasNext();
		}
		public Object next()
		{
			final String className = (String) i.next();
			final String postfix = Strings.ExtractFromLast(className, ".");
			try {
				final ListenerAssigner la = ListenerAssigner.Create(className);
				// The class looked up is an inner class of the client's class named term plus the
				// simple interface name, e.g. OptionMenu$RenderQualityItemListener for term
				// RenderQuality and java.awt.event.ItemListener. Its public constructor taking the
				// client class receives the client instance, which for a non-static inner class is
				// the enclosing instance.
				la.SetListener(Class.forName(new StringBuffer().append(cl.getName()).append("$").append(name).append(postfix).toString())
						.getConstructor(new Class[]{cl}).newInstance(new Object[]{o}));
				return la;
			} catch (Exception x) {
				// Every failure is logged and turned into a null result. This includes a listener
				// type with no assigner, where Create returns null and SetListener throws.
				FopUtility.GetDorlavikLogger().error(new StringBuffer().append("(ComponentOutfitter) Unable to create listener for '").append(className)
						.append("' because ").append(x.getMessage()).toString());
			}
			return null;
		}
		public void remove() {}

	}

	private abstract static class ListenerAssigner
	{

		/**
		 * Only ActionListener, ItemListener and KeyListener have assigners; each anonymous
		 * subclass casts the stored listener to its interface.
		 */
		private static final Map assignerClasses = new HashMap();
		static {
			assignerClasses.put(actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass, new ListenerAssigner() {
				void AssignListener(final IOutfittable o)
				{
					o.AddListener((ActionListener) listener);
				}
			}.getClass());
			assignerClasses.put(itemListenerClass == null ? (itemListenerClass = loadClass("java.awt.event.ItemListener")) : itemListenerClass, new ListenerAssigner() {
				void AssignListener(final IOutfittable o)
				{
					o.AddListener((ItemListener) listener);
				}
			}.getClass());
			assignerClasses.put(keyListenerClass == null ? (keyListenerClass = loadClass("java.awt.event.KeyListener")) : keyListenerClass, new ListenerAssigner() {
				void AssignListener(final IOutfittable o)
				{
					o.AddListener((KeyListener) listener);
				}
			}.getClass());
		}

		private IListener Prologue(final IOutfittable o)
		{
			// Listeners that are not IListener get no callbacks; the catch covers the cast and the
			// BeforeAttach call alike.
			try {
				final IListener l = ((IListener) listener);
				l.BeforeAttach(o);
				return l;
			} catch (ClassCastException x) {}
			return null;
		}

		private void Epilogue(final IListener l, final IOutfittable o)
		{
			if (l != null) {
				l.AfterAttach(o);
			}
		}

		protected Object listener;

		/**
		 * Needs SetListener first. BeforeAttach runs before registration, which lets a listener
		 * such as OptionMenu's capture the component. AfterAttach runs in finally, so it fires
		 * even when registration throws.
		 */
		final void Assign(final IOutfittable o)
		{
			assert o != null;
			final IListener l = Prologue(o);
			try {
				AssignListener(o);
			} finally {
				if (l != null) {
					Epilogue(l, o);
				}
			}
		}
		final void SetListener(final Object l)
		{
			listener = l;
		}
		abstract void AssignListener(IOutfittable o);

		static ListenerAssigner Create(final String className)
		{
			assert className != null;
			try {
				return (ListenerAssigner) ((Class) assignerClasses.get(Class.forName(className))).newInstance();
			} catch (Exception x) {}
			return null;
		}

	}

	public static class InvalidClassException extends RuntimeException
	{
		InvalidClassException(String s) {
			super(s);
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
