/*
 * Adapts an ASysEnv as an environment. Objects declared here are kept in a map, are looked up
 * before the environment's own arguments, and are copied as arguments into every function created.
 */
package com.dorlavik.text.sgml.xml.minigun.bases;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProc;
import tornetro.ASysProcTools;

import com.dorlavik.text.sgml.xml.minigun.IFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract adaptor of tornetro environment.
 *  
 */

public abstract class TornetroEnvironment extends AbstractEnvironment {
    
    // Fields
    private final Map objects = new HashMap();
    protected final ASysEnv env;
    
    // Construction
    
    public TornetroEnvironment(ASysEnv e) {
        assert e != null;
        env = e;
    }
    
    // IEnvironment implementation
    
    public IFunction CreateFunction(String name) { 
    	IFunction f = new TornetroFunction(this, env.newProcedure(name));
    	// Each declared object is passed to the new procedure under its declared name.
    	for (Iterator i = objects.entrySet().iterator(); i.hasNext();) {
    		Map.Entry e = (Map.Entry)i.next();
    		f.SetArgDirect(e.getKey().toString(), e.getValue());
    	}
    	return f; 
    }
        
    public void DeclareObject(String name, Object o) {
    	assert name != null;
    	// Nulls are refused, so a null from the map in GetObject always means "not declared".
    	if (o == null) throw new NullPointerException("Object must exist to be declared");
    	objects.put(name, o);
    }
    
    public Object GetObject(String name) {
    	Object o = objects.get(name);
    	// Undeclared names fall back to the environment's arguments.
    	return o != null ? o : env.getArg(name);
    }

    public Class GetExceptionClass() { return ASysException.class; }
	
    // Aux.  
    
	final String ExecuteTornetroFunction(ASysProc f) {
		// Runs the procedure and returns its "result" output as a string.
		return ASysProcTools.execAndGetString(env, f, "result");
	}
	
}
