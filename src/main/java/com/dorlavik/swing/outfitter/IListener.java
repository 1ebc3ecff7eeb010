/*
 * Hooks that run before and after the outfitter registers this listener on a component.
 */
package com.dorlavik.swing.outfitter;

public interface IListener
{

	void BeforeAttach(IOutfittable o);
	void AfterAttach(IOutfittable o);

}
