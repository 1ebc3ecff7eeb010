package dorlavik.table;

/**
 * Exposes string attributes by name; getAttributNames lists the names.
 */
public interface SAttributable
{
    String[] getAttributNames();
    String getAttributValue(String name);
    void setAttributValue(String name, String value);
}
