package tornetro;

/**
 * Empty marker interface; it declares nothing for implementors to provide.
 */
public interface APlugin
{

}
