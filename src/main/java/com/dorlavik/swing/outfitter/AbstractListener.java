/*
 * Supplies no-op attach callbacks so that subclasses override only the ones they need.
 */
package com.dorlavik.swing.outfitter;

public abstract class AbstractListener implements IListener
{

	public void BeforeAttach(final IOutfittable o)
	{}

	public void AfterAttach(final IOutfittable o)
	{}

}
