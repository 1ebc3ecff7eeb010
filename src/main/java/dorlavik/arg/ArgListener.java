/*
 * Callbacks that receive an ArgEvent when an argument is bound or changed.
 */
package dorlavik.arg;

import java.util.EventListener;

public interface ArgListener extends EventListener
{
  public void argBinded(ArgEvent event);
  public void argChanged(ArgEvent event);
}
