package com.dorlavik.swing.outfitter;

import javax.swing.JComponent;

/**
 * Carries what outfitting needs: the instance handed to listener constructors, the class in which
 * listener inner classes are looked up, the container that receives components, and the settings
 * name that lists its terms.
 */
public class OutfitContext
{

	private Object instance;
	private Class cl;
	private JComponent component;
	private String name;

	public OutfitContext(final Object instance, final Class cl, final JComponent component, final String name)
	{
		// All four arguments are required. The check runs only when assertions are enabled.
		assert instance != null && cl != null && component != null && name != null;
		this.instance = instance;
		this.cl = cl;
		this.component = component;
		this.name = name;
	}

	public final Object GetInstance()
	{
		return instance;
	}

	public final Class GetClass()
	{
		return cl;
	}

	public final JComponent GetComponent()
	{
		return component;
	}

	public final String GetName()
	{
		return name;
	}

	/**
	 * Notifies this <code>OutfitContext</code> that, by means of a new member component, it is about
	 * to manage a set of components which are being outfitted. This notification is issued before
	 * any processing takes place on <i>c</i> and before <i>c</i> was added to any container.
	 * @param c
	 *          the component whose outfitting has commenced.
	 * @param name
	 *          an opaque string identifying <i>c</i>'s role within its loose group context.
	 */
	public void BeginOutfitting(final JComponent c, final String name)
	{}

	/**
	 * Notifies this <code>OutfitContext</code> that the outfitting process had just been applied
	 * to a new member component.
	 * @param c
	 *          the component whose outfitting has just completed.
	 * @param name
	 *          an opaque string identifying <i>c</i>'s role within its loose group context.
	 * @see #BeginOutfitting(JComponent, String)
	 */
	public void EndOutfitting(final JComponent c, final String name)
	{}

}
