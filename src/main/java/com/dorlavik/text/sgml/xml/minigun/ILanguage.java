package com.dorlavik.text.sgml.xml.minigun;

import org.xml.sax.SAXException;

/**
 * Every callback except the namespace mapping and enable methods may throw SAXException.
 */
public interface ILanguage
  {
    // Dispatch the start of a tag
    public ISaxEngine.IState StartElement(String name)
      throws SAXException;

    // Dispatch the end of a tag  (accompanies the state from StartElement)
    public void EndElement(String name)
      throws SAXException;

    public void Text(String text)
      throws SAXException;

    public void StartDocument()
      throws SAXException;

    public void EndDocument()
      throws SAXException;

    /**
     * Begin the mapping of a namespace prefix.
     *
     * @param prefix the prefix of the namespace to initialize
     */
    public void StartMapping(String prefix);

    /**
     * End the mapping of a namespace prefix.
     *
     * @param prefix the prefix of the namespace to terminate
     */
    public void EndMapping(String prefix);



    public void InitializeFacet(ISaxEngine.IFacet facet);
    /**
     * A language has its own enabled flag, separate from the one each facet has.
     */
    public void SetEnabled(boolean enabled);
    public boolean IsEnabled();
  }
