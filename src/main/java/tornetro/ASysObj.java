package tornetro;

/**
 * Handle to a linked resource. dispose releases it.
 */
public interface ASysObj {
    
    // Resources

    String getClassName();

    String getResourceLocator();  

    void flushResourceLocator();
    
    void unlinkFromResourceLocator();

    /*
     *  Dispose this resource. 
     */ 
    void dispose();
}
