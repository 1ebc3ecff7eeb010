/*
 * Keeps nested name-to-object scopes on a stack. Enter and Leave push and pop a scope, Declare and
 * Delete act on the innermost scope, and Find looks from the innermost scope outward, so an inner
 * declaration hides an outer one of the same name.
 */
package com.dorlavik.text.sgml.xml;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

public class ScopeController {

private final Stack scopes = new Stack();


public void Enter() {
  scopes.push(new HashMap());
}

public void Leave() {
  scopes.pop();
}

protected Map GetTopLevel() {
  return (Map)scopes.peek();
}

public Object Find(String name) {
  assert name != null;
  ListIterator i = scopes.listIterator(scopes.size());
  while (i.hasPrevious()) {
    Object o = ((HashMap)i.previous()).get(name);
    if (o != null) return o;
  }
  return null;
}

public void Declare(String name, Object o) {
  assert name != null && o != null;
  ((HashMap)scopes.peek()).put(name,o);
}

public Object Delete(String name) {
  assert name != null;
  // Only the innermost scope is checked; a name that is declared only further out throws.
  HashMap h = (HashMap)scopes.peek();
  if (h.containsKey(name)) return h.remove(name);
  throw new IllegalArgumentException("Object '" + name + "' is not declared");
}

}
