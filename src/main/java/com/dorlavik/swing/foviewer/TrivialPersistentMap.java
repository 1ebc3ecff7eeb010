package com.dorlavik.swing.foviewer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An abstract <code>IPersistentMap</code> implementation whose <code>Get()</code> overloads all
 * return the same default value they were supplied with (e.g. <code>Get(String, String)</code>
 * returns its <i>dflt</i> parameter); the <code>Put()</code> methods have void implementation and
 * do nothing. Classes deriving from this may conveniently override only part of the methods of the
 * base interface and get an inexpensive, trivial implementation for the redundancy.
 * @see IPersistentMap
 */
public abstract class TrivialPersistentMap implements IPersistentMap
{

	/**
	 * The key is ignored and dflt is returned unchanged, including null.
	 */
	public String Get(final String key, final String dflt)
	{
		return dflt;
	}

	public boolean Get(final String key, final boolean dflt)
	{
		return dflt;
	}

	public Point Get(final String key, final Point dflt)
	{
		return dflt;
	}

	public Dimension Get(final String key, final Dimension dflt)
	{
		return dflt;
	}

	public Rectangle Get(final String key, final Rectangle dflt)
	{
		return dflt;
	}

	/**
	 * Every Put discards its value, so a later Get still returns only the supplied default.
	 */
	public void Put(final String key, final String value)
	{}

	public void Put(final String key, final boolean value)
	{}

	public void Put(final String key, final Point value)
	{}

	public void Put(final String key, final Dimension value)
	{}

	public void Put(final String key, final Rectangle value)
	{}

}
