/*
 * Type-name helpers shared by Parser and S7ExportablePlugin: import lists, method signatures from
 * reflection in Parser's format, classes from JVM names.
 */
package tornetro.syntax.java;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Types {
    private Types() {
    }

    /**
     * The imports in lookup order: single-type imports, then on-demand ones (".*"), each in their
     * order, then "java.lang.*"; duplicates dropped. <tt>cl</tt> is not needed for that.
     */
    public static String[] correctImports(String[] imports, ClassLoader cl) {
        Set<String> result = new LinkedHashSet<String>();
        for (String imp : imports) {
            if (!imp.endsWith(".*"))
                result.add(imp);
        }
        for (String imp : imports) {
            if (imp.endsWith(".*"))
                result.add(imp);
        }
        result.add("java.lang.*");
        return result.toArray(new String[0]);
    }

    /**
     * "name(T1, T2)". With <tt>qualifiedNames</tt> each type is its binary name ("a.b.C$D") with
     * "[]" per dimension, as Parser spells expanded types; otherwise the simple name.
     */
    public static String toJavaSignature(Method m, boolean qualifiedNames) {
        StringBuilder sb = new StringBuilder(m.getName()).append('(');
        Class<?>[] types = m.getParameterTypes();
        for (int k = 0; k < types.length; k++) {
            Class<?> c = types[k];
            String dims = "";
            for (; c.isArray(); c = c.getComponentType())
                dims += "[]";
            sb.append(k > 0 ? ", " : "").append(qualifiedNames ? c.getName() : c.getSimpleName()).append(dims);
        }
        return sb.append(')').toString();
    }

    /** The primitive types and void by name. */
    static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();
    static {
        Class<?>[] primitives = {boolean.class, byte.class, char.class, short.class, int.class,
            long.class, float.class, double.class, void.class};
        for (Class<?> c : primitives)
            PRIMITIVES.put(c.getName(), c);
    }

    /** The class of a <tt>Class.getName()</tt> result: "int", "[I", "[Ljava.lang.String;", "a.b.C$D". */
    public static Class<?> forJvmName(String name, ClassLoader cl) throws ClassNotFoundException {
        Class<?> c = PRIMITIVES.get(name);
        return c != null ? c : Class.forName(name, false, cl);
    }
}
