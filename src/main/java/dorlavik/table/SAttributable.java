package dorlavik.table;

/**
 * Exposes string attributes by name; getAttributeNames lists the names.
 */
public interface SAttributable
{
    String[] getAttributeNames();
    String getAttributeValue(String name);
    void setAttributeValue(String name, String value);
}
