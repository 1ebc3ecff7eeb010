package tornetro;

/**
 * Procedure handle returned by ASysEnv.newProcedure. It takes named arguments in, gives named
 * results out and runs through exec.
 */
public interface ASysProc
{
    /**
     * Only the untyped setArg declares ASysException. The typed setters declare nothing, but the
     * exception is unchecked either way.
     */
    void setArg(String argName, Object newValue)
        throws ASysException;
    void setArgByte(String argName, byte newValue);
    void setArgShort(String argName, short newValue);
    void setArgInt(String argName, int newValue);
    void setArgLong(String argName, long newValue);
    void setArgFloat(String argName, float newValue);
    void setArgDouble(String argName, double newValue);
    void setArgBoolean(String argName, boolean newValue);
    void setArgString(String argName, String newValue);
    void setArgObject(String argName, ASysObj newValue);
    void setArgBytes(String argName, byte[] newValue);
    void setArgShorts(String argName, short[] newValue);
    void setArgInts(String argName, int[] newValue);
    void setArgLongs(String argName, long[]    newValue);
    void setArgFloats(String argName, float[] newValue);
    void setArgDoubles(String argName, double[] newValue);
    void setArgObjects(String argName, Object[] newValue);    
    
    Object  getRes(String      resName);
    byte    getResByte(String      resName);
    short   getResShort(String     resName);
    int     getResInt(String       resName);
    long    getResLong(String      resName);
    float   getResFloat(String     resName);
    double  getResDouble(String    resName);
    boolean getResBoolean(String   resName);
    String  getResString(String    resName);
    ASysObj getResObject(String  resName);
    /**
     * Array getters come in pairs; the destArray form takes an array supplied by the caller.
     */
    byte[]    getResBytes(String      resName);
    byte[]    getResBytes(String      resName, byte[] destArray);
    short[]   getResShorts(String     resName);
    short[]   getResShorts(String     resName, short[] destArray);
    int[]     getResInts(String       resName);
    int[]     getResInts(String       resName, int[] destArray);
    long[]    getResLongs(String      resName);
    long[]    getResLongs(String      resName, long[] destArray);
    float[]   getResFloats(String     resName);
    float[]   getResFloats(String     resName, float[] destArray);
    double[]  getResDoubles(String    resName);
    double[]  getResDoubles(String    resName, double[] destArray);
    Object[]  getResObjects(String    resName);
    String    getResType(String      resName);
    
    void setEnvString(String paramName, String newValue);
    
    /**
     *  Executes this procedure.
     */
    void exec() throws ASysException;
    void exit();
    /**
     * execFirst and execNext declare the same unchecked ASysException as exec.
     */
    void execFirst() throws ASysException;
    void execNext() throws ASysException;
    boolean isDone();

    /**
     *  Dispose this resource.
     */ 
    void dispose();
}
