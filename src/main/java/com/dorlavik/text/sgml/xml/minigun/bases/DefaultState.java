/*
 * No-op state; Normalize turns null into the shared INSTANCE, so callers always have a state to
 * execute.
 */
package com.dorlavik.text.sgml.xml.minigun.bases;

import com.dorlavik.text.sgml.xml.minigun.ISaxEngine;

import org.xml.sax.SAXException;

/**
 
   A dummy state. 
*/
public class DefaultState implements ISaxEngine.IState {
    
    public static final ISaxEngine.IState INSTANCE = new DefaultState(); 

    public DefaultState() { }
    
    public void Execute() throws SAXException { }
    
    public static ISaxEngine.IState Normalize(ISaxEngine.IState state) { return state != null ? state : INSTANCE; }

}
