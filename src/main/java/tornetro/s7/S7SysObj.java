package tornetro.s7;

import tornetro.ASysObj;

/**
<p>The S7SysObj class is abstraction of some data processed
  by the S7 library.
*/
public class S7SysObj extends S7IUnknown implements ASysObj {
    /**
     * These natives read the object behind the inherited __IUnknown handle.
     */
    public native String getClassName();
    public native String getResourceLocator();

    public native void flushResourceLocator();
    public native void unlinkFromResourceLocator();
}
