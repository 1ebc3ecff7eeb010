/*
 * Services that a host gives a cell editor: the parent frame, toolbars and a tool pane, an XML
 * element, named environments and print attributes. Editors register ActionListeners under command
 * strings and trigger them through fireSystemAction. The three fire methods pass editor events on
 * to the host's own SCellEditorListeners.
 */
package dorlavik.celleditor;

import tornetro.ASysEnv;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.w3c.dom.Element;

public interface SCellEditorOwner {

  public Frame          getOwnerFrame( );
  public JToolBar       getEditorToolBar( );
  public JToolBar       newEditorToolBar( );
  public JTabbedPane    getEditorToolPane( );
  public Element        getEditorElement( );
  public ASysEnv        getEnv( String name );
  public PrintRequestAttributeSet getPrintRequestAttributeSet();

  public void           addSystemActionListener( String command, ActionListener listener );
  public void           removeSystemActionListener( String command, ActionListener listener );
  /**
   * In SCellEditorOwnerAbstract the result is the number of listeners called, and 0 when none are
   * registered for the command.
   */
  public int            fireSystemAction( String command, ActionEvent e );

  public void           revalidateEditorToolBar();

  public void           fireValueChanged( SCellEditorEvent e );
  public void           fireValueApply( SCellEditorEvent e );
  public void           fireActionPerformed( SCellEditorEvent e );
}
