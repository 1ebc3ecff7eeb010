package com.dorlavik.swing.foviewer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A very simple interface of persistent key/value pair storage. This interface supports for the
 * simple types: <code>Boolean</code>s, <code>String</code>s as well as <code>Dimension</code>s,
 * <code>Point</code>s, and <code>Rectangle</code>s, though the semantics of each implementing class
 * may lead to complications while parsing the persistent layer.
 * </p>
 * <p>
 * Client classes which use this interface in order to store session-sensitive data should document
 * the possible untrusted nature of their parameters, if any.
 * </p>
 */
public interface IPersistentMap
{

	/**
	 * Retrieves a <code>String</code> value previously associated to the given key or an
	 * implementation-defined default value if no mapping exists.
	 * @param key
	 *          a value identifying the data portion to be retrieved. This parameter must not be
	 *          <code>null</code>.
	 * @param dflt
	 *          an implementation-specific default <code>String</code> to be returned if there is no
	 *          mapping between the given key and a value.
	 * @return A <code>String</code> read from the persistent store; or, if not mapping can be
	 *         found, whatever the implementation uses by default to remedy such situation.
	 */
	String Get(String key, String dflt);

	/**
	 * Retrieves a <code>boolean</code> value previously associated to the given key or an
	 * implementation-defined default value if no mapping exists.
	 * @param key
	 *          a value identifying the data portion to be retrieved. This parameter must not be
	 *          <code>null</code>.
	 * @param dflt
	 *          an implementation-specific default <code>boolean</code> to be returned if there is no
	 *          mapping between the given key and a value.
	 * @return A <code>boolean</code> read from the persistent store; or, if not mapping can be
	 *         found, whatever the implementation uses by default to remedy such situation.
	 */
	boolean Get(String key, boolean dflt);

	/**
	 * Retrieves a <code>Point</code> value previously associated to the given key or an
	 * implementation-defined default value if no mapping exists.
	 * @param key
	 *          a value identifying the data portion to be retrieved. This parameter must not be
	 *          <code>null</code>.
	 * @param dflt
	 *          an implementation-specific default <code>Point</code> to be returned if there is no
	 *          mapping between the given key and a value.
	 * @return A <code>Point</code> read from the persistent store; or, if not mapping can be found,
	 *         whatever the implementation uses by default to remedy such situation.
	 */
	Point Get(String key, Point dflt);

	/**
	 * Retrieves a <code>Dimension</code> value previously associated to the given key or an
	 * implementation-defined default value if no mapping exists.
	 * @param key
	 *          a value identifying the data portion to be retrieved. This parameter must not be
	 *          <code>null</code>.
	 * @param dflt
	 *          an implementation-specific default <code>Dimension</code> to be returned if there is
	 *          no mapping between the given key and a value.
	 * @return A <code>Dimension</code> read from the persistent store; or, if not mapping can be
	 *         found, whatever the implementation uses by default to remedy such situation.
	 */
	Dimension Get(String key, Dimension dflt);

	/**
	 * Retrieves a <code>Rectangle</code> value previously associated to the given key or an
	 * implementation-defined default value if no mapping exists.
	 * @param key
	 *          a value identifying the data portion to be retrieved. This parameter must not be
	 *          <code>null</code>.
	 * @param dflt
	 *          an implementation-specific default <code>Rectangle</code> to be returned if there is
	 *          no mapping between the given key and a value.
	 * @return A <code>Rectangle</code> read from the persistent store; or, if not mapping can be
	 *         found, whatever the implementation uses by default to remedy such situation.
	 */
	Rectangle Get(String key, Rectangle dflt);

	/**
	 * Associates the given key with a value.
	 * @param key
	 *          used as the identifier for the value being stored. This parameter must not be
	 *          <code>null</code>.
	 * @param value
	 *          the <code>String</code> to be associated with the given key. This parameter must not
	 *          be <code>null</code>.
	 */
	void Put(String key, String value);

	/**
	 * Associates the given key with a value.
	 * @param key
	 *          used as the identifier for the value being stored. This parameter must not be
	 *          <code>null</code>.
	 * @param value
	 *          the <code>boolean</code> to be associated with the given key.
	 */
	void Put(String key, boolean value);

	/**
	 * Associates the given key with a value.
	 * @param key
	 *          used as the identifier for the value being stored. This parameter must not be
	 *          <code>null</code>.
	 * @param value
	 *          the <code>Point</code> to be associated with the given key. This parameter must not
	 *          be <code>null</code>.
	 */
	void Put(String key, Point value);

	/**
	 * Associates the given key with a value.
	 * @param key
	 *          used as the identifier for the value being stored. This parameter must not be
	 *          <code>null</code>.
	 * @param value
	 *          the <code>Dimension</code> to be associated with the given key. This parameter must
	 *          not be <code>null</code>.
	 */
	void Put(String key, Dimension value);

	/**
	 * Associates the given key with a value.
	 * @param key
	 *          used as the identifier for the value being stored. This parameter must not be
	 *          <code>null</code>.
	 * @param value
	 *          the <code>Rectangle</code> to be associated with the given key. This parameter must
	 *          not be <code>null</code>.
	 */
	void Put(String key, Rectangle value);

}
