package tornetro.lib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base checked exception of the library: a message plus the "info*" fields of subclasses.
 */
public class AException extends Exception {

    /**
     * Format of toString(): 2 gives only the class name and the message (used while the info
     * fields are already given by toXmlString()); any other value also lists the info fields.
     */
    public int toStringMode = 0;

    private String message;

    public AException() {
        super();
    }

    public AException(String message) {
        super(message);
        this.message = message;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    protected void clear() {
        this.message = null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message and every non-static field whose name starts with "info" (declared in this
     * class or a subclass), each as one XML element: infoPackageName gives &lt;info-package-name&gt;.
     */
    public String toXmlString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AStrings.xmlTag("java-exception-class", getClass().getName()));
        if (message != null)
            sb.append('\n').append(AStrings.xmlTag("java-message", message));
        for (Object[] info : infoFields()) {
            String value = ATools.toS(info[1], ", ");
            sb.append('\n').append(AStrings.xmlTag(javaNameToTag((String)info[0]), value));
        }
        return sb.toString();
    }

    public String toString() {
        String result = super.toString();
        if (toStringMode == 2)
            return result;
        StringBuilder sb = new StringBuilder(result);
        for (Object[] info : infoFields())
            sb.append(ATools.lineSeparator).append("  ").append(info[0]).append(" = ")
                .append(ATools.toS(info[1], ", "));
        return sb.toString();
    }

    /**
     * Class names of e from the most general to the most specific. Without includeRoots,
     * java.lang.Object, Throwable, Exception and Error are left out.
     */
    public static String[] getSuperclasses(Throwable e, boolean includeRoots) {
        List<String> result = new ArrayList<String>();
        for (Class c = e.getClass(); c != null; c = c.getSuperclass()) {
            if (includeRoots || !(c == Object.class || c == Throwable.class
                || c == Exception.class || c == Error.class))
                result.add(0, c.getName());
        }
        return result.toArray(new String[0]);
    }

    /**
     * Pairs {name, value} of the info fields with non-null values, superclass fields first.
     */
    private List<Object[]> infoFields() {
        List<Object[]> result = new ArrayList<Object[]>();
        List<Class> classes = new ArrayList<Class>();
        for (Class c = getClass(); c != AException.class; c = c.getSuperclass())
            classes.add(0, c);
        for (Class c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !f.getName().startsWith("info"))
                    continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (value != null)
                        result.add(new Object[] {f.getName(), value});
                } catch (RuntimeException | IllegalAccessException x) {
                    // an inaccessible field is left out
                }
            }
        }
        return result;
    }

    private static String javaNameToTag(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0)
                    sb.append('-');
                sb.append(Character.toLowerCase(c));
            } else
                sb.append(c);
        }
        return sb.toString();
    }
}
