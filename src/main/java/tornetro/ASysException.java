package tornetro;

import tornetro.lib.AException;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;
import tornetro.lib.RepresentableAsXml;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  Exception carrying a name, a code and an XML description.
 */ 
public class ASysException
	extends java.lang.RuntimeException implements Cloneable, RepresentableAsXml
{
    /**
     * Code used when none is given. toXmlString omits the exception-code tag when the code equals
     * this, so a real code of -1 never appears in the XML.
     */
    public static final int DEFAULT_CODE = -1;
    
    protected String exceptionName;
    protected int exceptionCode = DEFAULT_CODE;
    protected String exceptionXml;

    /**
     * Shallow copy through Object.clone. This class implements Cloneable, so
     * CloneNotSupportedException cannot occur here.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }


        
    public ASysException() {}
        
    public ASysException(String exceptionName) {
        super(exceptionName);
        this.exceptionName = exceptionName;
    }

    /**
     * The message stays null here, and getExceptionName falls back to the class name.
     */
    public ASysException(int exceptionCode) {        
        this.exceptionCode = exceptionCode;
    }
    
    public ASysException(String exceptionName, int exceptionCode) {
        this(exceptionName);
        this.exceptionCode = exceptionCode;
    }
    
    public ASysException(String exceptionName, String exceptionXml) {
        this(exceptionName);
        this.exceptionXml = exceptionXml;
    }    
    
    public ASysException(String exceptionName, int exceptionCode, String exceptionXml) {
        this(exceptionName);
        this.exceptionCode = exceptionCode;
        this.exceptionXml = exceptionXml;
    }    
    
    
    /**
     * Consumes the environment's pending exception: its state is cleared after being copied, so a
     * later call finds it empty.
     */
    public ASysException(ASysEnv env) {
        this(env.getExceptionName(), env.getExceptionCode(), env.getExceptionXml());
        env.clearException();
    }

    private void setFromASysException(ASysException e) {
        exceptionName = e.exceptionName;
        exceptionCode = e.exceptionCode;
        exceptionXml = e.exceptionXml;
    }

    public ASysException(ASysException e) {
        super(e.exceptionName);
        setFromASysException(e);
    } 

    private static String exceptionNameFromAException(AException e) {
        return exceptionNameFromThrowable(e);
    }

    private static String exceptionNameFromThrowable(Throwable e) {
        return ATools.toS(AException.getSuperclasses(e, false), "/");
    }

    private void setFromAException(String exceptionName, int exceptionCode, AException e)
    {
        this.exceptionName = exceptionName;
        this.exceptionCode = exceptionCode;
        // toStringMode is switched to 2 only while the XML is produced, and the finally block
        // restores it even if toXmlString throws.
        final int toStringModeSave = e.toStringMode;
        e.toStringMode = 2;
        try {
            this.exceptionXml = e.toXmlString();
            this.addStackTrace(e);
        } finally {
            e.toStringMode = toStringModeSave;
        }
    }
    
    public ASysException(String exceptionName, int exceptionCode, AException e) {
        super(exceptionName);
        this.setFromAException(exceptionName, exceptionCode, e);
    }
    
    public ASysException(String exceptionName, AException e) {        
        super(exceptionName);
        this.setFromAException(exceptionName, DEFAULT_CODE, e);
    }
    
    public ASysException(AException e) {
        this(exceptionNameFromAException(e), DEFAULT_CODE, e);
    }
    
    /**
     * The message must be chosen before the instance exists, so it is computed inline. A plain
     * Throwable gets a null message.
     */
    public ASysException(Throwable e) {
        super((e instanceof ASysException) ?
            ((ASysException)e).exceptionName :
            ((e instanceof AException) ?
                exceptionNameFromAException((AException)e) :
                null)
        );
        
        if (e instanceof ASysException) {
            this.setFromASysException((ASysException)e);
        } else
        if (e instanceof AException) {
            this.setFromAException(exceptionNameFromAException((AException)e), DEFAULT_CODE, (AException)e);
        } else {
            this.exceptionName = exceptionNameFromThrowable(e);
            this.exceptionXml = AStrings.xmlTag("java-exception-class", e.getClass().getName()) + "\n" +
                AStrings.xmlTag("java-message", e.getMessage());
            this.addStackTrace(e);
        }
    } 

    void addStackTrace(Throwable e) {
        final StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter, true));
        // Appends after any existing XML, adding a line feed only when some XML is already
        // present.
        this.exceptionXml = AStrings.addLFIfNotEmpty(exceptionXml) +
            AStrings.xmlTag("stack-trace", stringWriter.toString());
    }
    
    public String getExceptionName() {
        if (exceptionName != null) {
            return exceptionName;
        } else {
            // Fallback for instances built without a name, for example through ASysException(int).
            return "Java/" + getClass().getName();
        } 
    }
    
    public int getExceptionCode() {
        return exceptionCode;
    }
    
    public String getExceptionXml() {
        return exceptionXml;
    }
    
    public String toString() {
        return super.toString() + "\n" + exceptionXml;
    }
    
    public String toXmlString() {
        return AStrings.chomp(
            AStrings.addLFIfNotEmpty(AStrings.xmlTag("exception-name", getExceptionName())) +
            ((getExceptionCode() == DEFAULT_CODE) ?
                "" :
                AStrings.addLFIfNotEmpty(
                    AStrings.xmlTag("exception-code", getExceptionCode() + ""))) +
            ((getExceptionXml() == null) ? "" : getExceptionXml())
        );
    }
}
