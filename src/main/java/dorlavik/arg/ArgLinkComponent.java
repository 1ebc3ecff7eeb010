/*
 * A toolbar holding one non-focusable toggle button with a link icon, tied to one named argument
 * of an ArgComponent. Selection state, clicks, action listeners and enabling are passed through to
 * the button, so callers can treat the toolbar as the button. The icons are loaded once per class
 * from image resources that sit beside this class.
 */
package dorlavik.arg;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ArgLinkComponent extends JToolBar
{
  static Insets margin  = new Insets(2, 2, 2, 2);
  static Dimension size = new Dimension(42, 42);
  static Dimension sizeb = new Dimension(32, 32);
  /**
   * The first icon initializer finds linkComponentClass null, looks it up and stores it, and every
   * later initializer reuses it. getResource resolves each image name relative to this class's
   * package.
   */
  static Icon link = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLink.png"));
  static Icon linkR = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLinkR.png"));
  static Icon linkS = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLinkS.png"));
  static Icon linkRS = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLinkR.png"));
  static Icon linkD = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLinkD.png"));
  static Icon linkDS = new ImageIcon(
    (ArgLinkComponent.linkComponentClass == null ?
      linkComponentClass = classForName("dorlavik.arg.ArgLinkComponent") :
      ArgLinkComponent.linkComponentClass).getResource("ArgLinkD.png"));

  public final ArgComponent argComponent;
  public final String argName;
  JToggleButton jToggleButton = new JToggleButton(link);

  public boolean isSelected() { return jToggleButton.isSelected(); }
  public void doClick()
  {
    jToggleButton.doClick();
  }
  public void addActionListener(ActionListener l)
  {
    jToggleButton.addActionListener(l);
  }
  /**
   * Both the toolbar and the button are switched, because disabling a Swing container does not
   * disable its children.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    jToggleButton.setEnabled(enabled);
  }

  /**
   * The argument name and component are fixed for the life of the linker. The toolbar has no
   * border and cannot be dragged out.
   */
  public ArgLinkComponent(String argName, ArgComponent argComponent)
  {
    jToggleButton.setFocusable(false);
    jToggleButton.setMargin(margin);
    setBorder(null);
    setFloatable(false);
    add(jToggleButton);
    this.argName = argName;
    this.argComponent = argComponent;
  }

  /**
   * This field is declared after the icons but has no initializer, so the value the icon
   * initializers assign is not reset when static initialization reaches it.
   */
  static Class linkComponentClass;

  /**
   * A missing class is rethrown as the unchecked NoClassDefFoundError, which lets this lookup be
   * used inside static field initializers.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
