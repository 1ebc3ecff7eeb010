/*
 * Empty ArgListener methods, so subclasses override only the event they need.
 */
package dorlavik.arg;

public abstract class ArgListenerHelper implements ArgListener
{
  public void argBinded(ArgEvent event) {}
  public void argChanged(ArgEvent event) {}
}
