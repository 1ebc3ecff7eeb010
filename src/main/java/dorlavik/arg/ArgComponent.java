package dorlavik.arg;

///////////////////////////////////////////////////////////
//             Implementation of arg-methods            //
/////////////////////////////////////////////////////////

public interface ArgComponent {

  public String getArgComponentName();
  
  public String getArgComponentCaption();
  
  /**
   * The implementations here return null for any name other than their own.
   */
  public Object getArgComponentValue(String argName);

  /**
   * Use cases:
   *   1) name == null, value == defaultValue: initial value
   *   2) name == null, value == other value: value was changed by owner
   *   3) name != null, value == null: variable was deleted by owner
   *   4) name != null, value != null: variable was changed by owner
   */
  public void setArgComponentValue(String argName, Object argValue);

  /**
   * The implementations here ignore null, and apply() needs a bound owner.
   */
  public void bindArgComponent(ArgOwner argOwner);

  public void apply();
}
