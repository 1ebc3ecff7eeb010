/*
 * Wraps an ASysProc; arguments are set either directly or by name from environment objects, and
 * execution runs through the owning environment.
 */
package com.dorlavik.text.sgml.xml.minigun.bases;

import tornetro.ASysException;
import tornetro.ASysProc;

import com.dorlavik.text.sgml.xml.minigun.IFunction;

/**
 * Adaptor for Tornetro functions.
 *  
 */

public class TornetroFunction implements IFunction {
    
    // Fields
    private final TornetroEnvironment env;
    private final ASysProc func;
    
    // Construction
    public TornetroFunction(TornetroEnvironment e, ASysProc f) {
        assert e != null && f != null;
        env = e;
        func = f;
    }
    
    // IFunction implementation
    public String Execute() { 
		return env.ExecuteTornetroFunction(func); 
	}
	
    public void SetArgDirect(String name, Object value) { 
    	assert name != null && value != null;
	    try {
	        func.setArg(name, value);
	    } catch (Exception x) {
	    	// Any exception from setArg is rewrapped as ASysException.
	    	throw new ASysException(x);
	    }
    }
        
    public void SetArgIndirect(String name, String ref) { 
    	assert name != null && ref != null;
    	// The reference resolves through GetObject: declared objects first, then environment
    	// arguments.
    	func.setArg(name, env.GetObject(ref)); 
    }

}
