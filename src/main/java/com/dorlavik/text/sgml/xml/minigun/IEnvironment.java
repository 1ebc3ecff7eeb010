package com.dorlavik.text.sgml.xml.minigun;

import java.io.IOException;
import java.io.Reader;

/**
 * Only GetReaderExternal declares IOException; GetReaderInternal returns its Reader with no
 * checked exception.
 */
public interface IEnvironment
  {
    /**
     * Failures in creating a flavor reach callers wrapped in IFlavor.Exception, which only carries
     * a cause.
     */
    public IFlavor CreateFlavor()
        throws IFlavor.Exception;
    public Class GetExceptionClass();
    public Reader GetReaderExternal(String fileName)
        throws IOException;
    public Reader GetReaderInternal(String fileName);
    public void PushExternalPath(String fileName);
    public String PeekExternalPath();
    public String PopExternalPath();

    public IFunction CreateFunction(String facetName);

    /**
     * Get a named object
     * @param name the name of the object
     * @return a reference to the named object.
     */
    public Object GetObject(String name);

    /**
     * Declare a named object.
     * @param name the name of the object
     * @param object the object itself
     */
    public void DeclareObject(String name, Object object);
  }
