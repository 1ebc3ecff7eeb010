/*
 * A callable that takes arguments directly or by facet and object identifiers, and executes to a
 * string.
 */
package com.dorlavik.text.sgml.xml.minigun;

public interface IFunction
  {
    public void SetArgDirect(String name, Object value);
    public void SetArgIndirect(String facet_id, String obj_id);
    public String Execute();
  }
