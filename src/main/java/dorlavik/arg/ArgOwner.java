/*
 * Contract for an object that holds named argument values and serves the argument editing UI. It
 * reads and stores values by name, supplies default links, converts values and links to objects,
 * and exposes the XML elements that describe the arguments. It also creates the link toggle for an
 * argument, sizes and accepts an advanced editor, and keeps listener lists for argument,
 * advanced-editor and UI-ready events.
 */
package dorlavik.arg;

import tornetro.ASysEnv;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.w3c.dom.Element;

import dorlavik.cell.Link;

public interface ArgOwner
{
  public Object getArgValue(String argName);
  public void setArgValue(String argName, Object value);
  public Link getDefaultLink(String argName);
  public Object toObject(Object value);
  public Object toObject(Link value);
  public ASysEnv getEnv(String argName);
  public Element getArgsElement();
  public Element getArgElement(String argName);
  public void addArgListener(ArgListener l);
  public void removeArgListener(ArgListener l);
  public void fireArgBinded(ArgEvent event);
  public void fireArgChanged(ArgEvent event);
  public ArgLinkComponent newArgLinker(String argName, ArgComponent argComponent);

  public Dimension getArgAdvancedEditorPreferredSize();
  public void setArgAdvancedEditor(JComponent argAdvancedEditor);
  public void addArgAdvancedEditorActionListener(ArgAdvancedEditorListener l);
  public void removeArgAdvancedEditorActionListener(ArgAdvancedEditorListener l);

  public void addArgOwnerUIReadyListener(ActionListener l);
  public void removeArgOwnerUIReadyListener(ActionListener l);
  public void fireArgOwnerUIReady(ActionEvent e);
  public void repaint();

}
