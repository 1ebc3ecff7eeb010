/*
 * Declares a flavor that supplies readers and writers, offers hooks around execution, can adjust
 * functions and reports its result class.
 */
package com.dorlavik.text.sgml.xml.minigun;

import com.dorlavik.text.sgml.xml.XmlUtility;

public interface IFlavor extends XmlUtility.IReaderSource, XmlUtility.IWriterSource
  {
    /**
     * A checked exception that only wraps an underlying cause.
     */
    static public class Exception extends java.lang.Exception { public Exception(Throwable le) { super(le); } }

    public void BeginExecution();
    public void EndExecution();
    public void ModifyFunction(IFunction function);
    public Class GetResultClass();
  }
