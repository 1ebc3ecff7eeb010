package com.dorlavik.text.sgml.xml.minigun;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface ISaxEngine
  {
    static public interface IFacet
      {
        public IState GetState();
        /**
         * Takes a Class, so a facet is matched by the type of its current state, not by a state
         * instance.
         */
        public boolean IsAtState(Class state);
        public void SetEnabled(boolean enabled);
      }
    static public interface IState
      {
        public void Execute() throws SAXException;
      }

    /**
     * get the value of the requested attribute
     */
    public String GetAttribute(String attr);

    /**
     * get the value of the requested attribute, reporting an error when it cannot be obtained
     */
    public String GetAttributeStrict(String attr)
      throws SAXException;

    /**
     * Gives the whole SAX attribute set, for callers that need more than one named lookup.
     */
    public Attributes GetAttributes();
  }
