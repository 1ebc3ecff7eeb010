package com.dorlavik.swing.outfitter;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * An implementation of this interface should encapsulate some system of components (i.e., a tree of
 * components) entailing a custom set of properties associated thereto.
 *
 */
public interface IOutfittable
{

	/**
	 * Applies a set of attributes to the object implementing this interface.
	 * @param client
	 *          an {@link OutfitContext OutfitContext} instance. This parameter must not be
	 *          <code>null</code>.
	 * @param name
	 *          a name key, retrieved from user-level settings and identifying the
	 *          previously-supplied settings that describe the (class of) object(s) which will be
	 *          created by the call to this method. This string must not be <code>null</code> or
	 *          empty.
	 * @param outfitter
	 *          an <code>IOutfitter</code> instance. This parameter must not be <code>null</code>.
	 * @return The outfitted component.
	 * <p>
	 * <b>Note:</b> an implementation of this method should <b>not</b> add the component to the one
	 * supplied with <i>client</i>. This addition is done after outfitting.
	 */
	JComponent Outfit(OutfitContext client, String name, IOutfitter outfitter);

	/**
	 * Adds a listener to the set of listeners of this <code>IOutfittable</code>. An implementing
	 * class that does not support listeners of this kind may throw an exception.
	 * @param listener
	 *          an interface of the standard JDK listeners set. This parameter must not be
	 *          <code>null</code>.
	 */
	void AddListener(ActionListener listener);

	/**
	 * Adds a listener to the set of listeners of this <code>IOutfittable</code>. An implementing
	 * class that does not support listeners of this kind may throw an exception.
	 * @param listener
	 *          an interface of the standard JDK listeners set. This parameter must not be
	 *          <code>null</code>.
	 */
	void AddListener(ItemListener listener);

	/**
	 * Adds a listener to the set of listeners of this <code>IOutfittable</code>. An implementing
	 * class that does not support listeners of this kind may throw an exception.
	 * @param listener
	 *          an interface of the standard JDK listeners set. This parameter must not be
	 *          <code>null</code>.
	 */
	void AddListener(KeyListener listener);

}
