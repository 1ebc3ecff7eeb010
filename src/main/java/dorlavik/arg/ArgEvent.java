/*
 * Event carrying one or more argument name and value pairs from a source; the three-argument
 * constructor wraps a single pair in a one-element array.
 */
package dorlavik.arg;

import java.util.EventObject;

public class ArgEvent extends EventObject {
  public static class Arg {
    public final String name;
    public final Object value;
    public Arg(String name, Object value) {
      this.name = name;
      this.value = value;
    }
  }

  public final ArgEvent.Arg[] args;

  /**
   * Stores the caller's array itself, not a copy, so later changes to that array show through
   * args.
   */
  public ArgEvent(Object source, ArgEvent.Arg[] args) {
    super(source);
    this.args = args;
  }
  
  public ArgEvent(Object source, String name, Object value) {
    super(source);
    this.args = new Arg[] {new Arg(name, value)};
  }
}
