/*
 * Listener bookkeeping for ArgOwner implementations, with three separate lists: argument events,
 * advanced-editor close events and UI-ready actions. Each list is copy-on-write. Add and remove
 * run under the object's lock, clone the current Vector, change the copy and then swap the field.
 * A fire method that has already read the field therefore walks an unchanged snapshot, even if
 * listeners are added or removed meanwhile. Lists stay null until the first add, and firing on a
 * null list does nothing.
 */
package dorlavik.arg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public abstract class ArgOwnerAbstract implements ArgOwner
{
  /**
   * These fields are transient, so listener lists are not serialized with the owner and are null
   * again after deserialization.
   */
  private transient Vector argListeners;
  private transient Vector advancedEditorListeners;
  private transient Vector argOwnerUIReadyListeners;

  public synchronized void removeArgListener(ArgListener l)
  {
    // Removing a listener that was never added leaves the existing Vector in place.
    if (argListeners == null || !argListeners.contains(l))
      return;
    Vector v = (Vector) argListeners.clone();
    v.removeElement(l);
    argListeners = v;
  }
  public synchronized void addArgListener(ArgListener l)
  {
    // A duplicate add is ignored: the copy is discarded and the field keeps the old Vector.
    Vector v = argListeners == null ? new Vector(2) :
                                   (Vector) argListeners.clone();
    if (!v.contains(l))
    {
      v.addElement(l);
      argListeners = v;
    }
  }

  public void fireArgChanged(ArgEvent e)
  {
    if (argListeners == null)
      return;
    // The field is read once into a local, which pins the snapshot. Listeners are then called
    // without the lock, in the order they were added.
    Vector listeners = argListeners;
    int count = listeners.size();
    for (int i = 0; i < count; i++)
      ((ArgListener)listeners.elementAt(i)).argChanged(e);
  }
  public void fireArgBinded(ArgEvent e)
  {
    if (argListeners == null)
      return;
    Vector listeners = argListeners;
    int count = listeners.size();
    for (int i = 0; i < count; i++)
      ((ArgListener)listeners.elementAt(i)).argBinded(e);
  }

  public synchronized void removeArgAdvancedEditorActionListener(ArgAdvancedEditorListener l)
  {
    if (advancedEditorListeners == null || !advancedEditorListeners.contains(l))
      return;
    Vector v = (Vector) advancedEditorListeners.clone();
    v.removeElement(l);
    advancedEditorListeners = v;
  }
  public synchronized void addArgAdvancedEditorActionListener(ArgAdvancedEditorListener l)
  {
    Vector v = advancedEditorListeners == null ? new Vector(2) :
                                    (Vector) advancedEditorListeners.clone();
    if (!v.contains(l))
    {
      v.addElement(l);
      advancedEditorListeners = v;
    }
  }
  public void fireArgAdvancedEditorClosed(ArgAdvancedEditorEvent e)
  {
    if (advancedEditorListeners == null)
      return;
    Vector listeners = advancedEditorListeners;
    int count = listeners.size();
    for (int i = 0; i < count; i++)
      ((ArgAdvancedEditorListener)listeners.elementAt(i)).closed(e);
  }

  public synchronized void addArgOwnerUIReadyListener(ActionListener l)
  {
    Vector v = argOwnerUIReadyListeners == null ? new Vector(2) :
                                             (Vector) argOwnerUIReadyListeners.clone();
    if (!v.contains(l))
    {
      v.addElement(l);
      argOwnerUIReadyListeners = v;
    }
  }
  public synchronized void removeArgOwnerUIReadyListener(ActionListener l)
  {
    if (argOwnerUIReadyListeners == null || !argOwnerUIReadyListeners.contains(l))
      return;
    Vector v = (Vector) argOwnerUIReadyListeners.clone();
    v.removeElement(l);
    argOwnerUIReadyListeners = v;
  }
  /**
   * Unlike the other fire methods, this one holds the owner's lock while notifying. Add and remove
   * calls from other threads wait until every listener has run.
   */
  public synchronized void fireArgOwnerUIReady(ActionEvent e)
  {
    if (argOwnerUIReadyListeners == null)
      return;
    Vector listeners = argOwnerUIReadyListeners;
    int count = listeners.size();
    for (int i = 0; i < count; i++)
      ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
  }



}
