/*
 * Partial owner that keeps two listener registries. The first maps command strings to
 * ActionListeners and is guarded by the object lock for add, remove and fire. The second holds
 * SCellEditorListeners as a copy-on-write Vector: writers swap in a changed clone under the lock,
 * and the unsynchronized fire methods iterate whatever snapshot they read.
 */
package dorlavik.celleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public abstract class SCellEditorOwnerAbstract implements SCellEditorOwner {

  /**
   * Created lazily by the first add; maps each command to an ArrayList of listeners, and a key is
   * removed once its list becomes empty.
   */
  private transient HashMap systemActionListener;
  /**
   * Never changed in place once published; each change replaces the reference with a modified
   * clone.
   */
  private transient Vector  cellEditorListeners;

  /**
   * A null listener is ignored, and a listener already registered for the same command is not
   * added twice, although it may be registered under several commands.
   */
  public synchronized void addSystemActionListener( String command, ActionListener listener ) {
    if ( listener == null ) return;
    if ( systemActionListener == null ) systemActionListener = new HashMap( );
    ArrayList list = (ArrayList)systemActionListener.get( command );
    if ( list == null ) {
      systemActionListener.put( command, list = new ArrayList( ) );
    } else {
      if ( list.contains( listener ) ) return;
    }
    list.add( listener );
  }

  public synchronized void removeSystemActionListener( String command, ActionListener listener ) {
    if ( listener == null ) return;
    if ( systemActionListener == null ) return;
    ArrayList list = (ArrayList)systemActionListener.get( command );
    if ( list == null ) return;
    list.remove( listener );
    // Dropping the empty list lets fireSystemAction return 0 through the null-list path.
    if ( list.size() == 0 ) systemActionListener.remove( command );
  }

  /**
   * Listeners run while the lock is held, in registration order; the count is read before the
   * loop, so a listener that adds another for the same command does not see it called this round.
   */
  public synchronized int fireSystemAction( String command, ActionEvent e ) {
    if ( systemActionListener == null ) return 0;
    ArrayList list = (ArrayList)systemActionListener.get( command );
    if ( list == null ) return 0;
    int size = list.size( );
    for ( int i = 0; i < size; i++ ) {
      ( (ActionListener)list.get( i ) ).actionPerformed( e );
    }
    return size;
  }

  public synchronized void addCellEditorListener( SCellEditorListener l ) {
    // Cloning instead of adding in place keeps any snapshot a fire method is already iterating
    // unchanged; the first add starts from a Vector of capacity 2.
    Vector v = cellEditorListeners == null ? new Vector( 2 ) : (Vector) cellEditorListeners.clone( );
    if ( !v.contains( l ) ) {
      v.addElement( l );
      // The reference is replaced only when something was actually added, so a duplicate add
      // leaves the current snapshot in place.
      cellEditorListeners = v;
    }
  }

  public synchronized void removeCellEditorListener( SCellEditorListener l ) {
    Vector v = cellEditorListeners;
    if ( ( v != null ) && ( v.contains( l ) ) ) {
      // Copy-on-write again: the old Vector stays intact for any fire loop still reading it.
      v = (Vector) v.clone( );
      v.removeElement( l );
      cellEditorListeners = v;
    }
  }

  /**
   * Not synchronized: it reads the reference once and iterates that snapshot, so listeners added
   * or removed during delivery take effect only from the next fire.
   */
  public void fireValueChanged( SCellEditorEvent e ) {
    Vector listeners = cellEditorListeners;
    if ( listeners != null ) {
      int  count = listeners.size( );
      for ( int i = 0; i < count; i++ ) {
        ( (SCellEditorListener) listeners.elementAt( i ) ).valueChanged( e );
      }
    }
  }

  public void fireValueApply( SCellEditorEvent e ) {
    Vector listeners = cellEditorListeners;
    if ( listeners != null ) {
      int  count = listeners.size( );
      for ( int i = 0; i < count; i++ ) {
        ( (SCellEditorListener) listeners.elementAt( i ) ).valueApply( e );
      }
    }
  }

  public void fireActionPerformed( SCellEditorEvent e ) {
    Vector listeners = cellEditorListeners;
    if ( listeners != null ) {
      int  count = listeners.size( );
      for ( int i = 0; i < count; i++ ) {
        ( (SCellEditorListener) listeners.elementAt( i ) ).actionPerformed( e );
      }
    }
  }

  /**
   * Static, so every owner instance returns and shares one mutable attribute set.
   */
  public static final HashPrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet ( );

  public PrintRequestAttributeSet getPrintRequestAttributeSet() {
    return printRequestAttributeSet;
  }
}
