/*
 * Base IEnvironment that keeps a stack of external paths for nested reads. Reader and
 * exception-class methods throw UnsupportedOperationException, while object and function hooks
 * return null or do nothing, leaving real behaviour to subclasses.
 */
package com.dorlavik.text.sgml.xml.minigun.bases;

import com.dorlavik.text.sgml.xml.minigun.IEnvironment;
import com.dorlavik.text.sgml.xml.minigun.IFunction;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

/**
 * Default abstract implementation of IEnvironment.
 *  
 */

public abstract class AbstractEnvironment implements IEnvironment {
    
    // Fields
    
    // Basic external path designate.
    private final Stack offsets = new Stack();
    
    // IEnvironment implementation
    
    public Reader GetReaderExternal(String fileName) throws IOException {
        throw new UnsupportedOperationException();
    }
    
    public Reader GetReaderInternal(String fileName) {
	    throw new UnsupportedOperationException();
    }
    
    public void PushExternalPath(String path) {
    	// A null path repeats the current top, so every push still pairs with one pop.
    	offsets.push(path != null ? path : PeekExternalPath());
    }
    
    public String PeekExternalPath() { 
    	// With nothing pushed, the current directory "." is used.
    	return offsets.empty() ? "." : (String)(offsets.peek()); 
    }
    
    public String PopExternalPath() { 
    	// More pops than pushes is rejected instead of leaking EmptyStackException.
    	if (offsets.empty()) throw new IllegalStateException("Improper pairing of calls");
    	return (String)(offsets.pop());
    }

	public Class GetExceptionClass() {
		throw new UnsupportedOperationException();
	}
	
	public Object GetObject(String name) {
		return null;
	}
    
    public void DeclareObject(String name, Object o) {
    }
    
    public IFunction CreateFunction(String name) {
    	return null;
    }
    
}
