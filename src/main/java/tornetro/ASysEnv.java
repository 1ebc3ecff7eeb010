package tornetro;

/**
 * Environment seen by a running procedure. It reads named arguments, writes named results and
 * keeps an exception state, which ASysException(ASysEnv) reads and then clears.
 */
public interface ASysEnv
{
    /**
     *  Special exception, thrown from method {@link #waitForBegin()}.
     */
    public class WaitForBeginExit extends ASysException {}
    /**
     *  Special exception for {@link #waitForBegin()}.
     */    
    public class WaitForBeginFailed extends ASysException {}    

    /**
     *  Creates a system procedure for the given resource locator.
     */
    ASysProc newProcedure(String resourceLocator);

    // Getting/setting arguments

    Object  getArgForType(String argName, int typeCode, boolean mustBePresent);
    /**
     * Typed readers for named arguments. Each array reader also has an overload that takes a
     * caller-supplied destArray.
     */
    Object  getArg(String      argName);
    byte    getArgByte(String      argName);
    short   getArgShort(String     argName);
    int     getArgInt(String       argName);
    long    getArgLong(String      argName);
    float   getArgFloat(String     argName);
    double  getArgDouble(String    argName);
    boolean getArgBoolean(String   argName);
    String  getArgString(String    argName);
    ASysObj getArgObject(String    argName);
    byte[]    getArgBytes(String      argName);
    byte[]    getArgBytes(String      argName, byte[] destArray);
    short[]   getArgShorts(String     argName);
    short[]   getArgShorts(String     argName, short[] destArray);
    int[]     getArgInts(String       argName);
    int[]     getArgInts(String       argName, int[] destArray);
    long[]    getArgLongs(String      argName);
    long[]    getArgLongs(String      argName, long[] destArray);
    float[]   getArgFloats(String     argName);
    float[]   getArgFloats(String     argName, float[] destArray);
    double[]  getArgDoubles(String    argName);
    double[]  getArgDoubles(String    argName, double[] destArray);
    Object[]  getArgObjects(String    argName);
    String    getArgType(String      argName);
 
    /**
     * setResForType takes an int type code, as getArgForType does; each typed setter below fixes
     * the type through its parameter.
     */
    void setResForType(String res, Object newValue, int type);
    void setRes(String res, Object newValue);
    void setResByte(String res, byte newValue);
    void setResShort(String res, short newValue);
    void setResInt(String res, int newValue);
    void setResLong(String res, long newValue);
    void setResFloat(String res, float newValue);
    void setResDouble(String res, double newValue);
    void setResBoolean(String res, boolean newValue);
    void setResString(String res, String newValue);
    void setResObject(String res, ASysObj newValue);
    void setResBytes(String res, byte[] newValue);
    void setResShorts(String res, short[] newValue);
    void setResInts(String res, int[] newValue);
    void setResLongs(String res, long[]    newValue);
    void setResFloats(String res, float[] newValue);
    void setResDoubles(String res, double[] newValue);    
    void setResObjects(String res, Object[] newValue);    
    
    // Service methods
    
    void waitForBegin() throws WaitForBeginExit, WaitForBeginFailed;
    /**
     * The flag marks whether the result is returned as an error.
     */
    void returnResult(boolean error);
    String getEnvString(String paramName);

    // Exceptions

    void setException(String exceptionName, int exceptionCode);
    /**
     * ASysException(ASysEnv) copies name, code and XML through these getters and then calls
     * clearException, so a pending exception is consumed once.
     */
    void clearException();
    String getExceptionName();
    int    getExceptionCode();
    void addExceptionField(String fieldName, String fieldValue);
    void addExceptionXml(String xml);
    String getExceptionXml();    

    // Objects

    ASysObj cloneObject(ASysObj baseObj);

    /**
     * The String overload below links by locator parts instead of an existing object; readOnly has
     * the same role in both.
     */
    ASysObj linkObject(ASysObj baseObj, boolean readOnly);    

    /**
     *  Link to resource with given locator (resource type, path and fragment).
     */
    ASysObj linkObject(String locatorPrefix, String locatorSuffix, boolean readOnly);
    
    /**
     *  Dispose this resource.
     */ 
    void dispose();
}
