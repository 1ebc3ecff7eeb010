package s7stub;

// Stands in for the native S7 core: the named, typed arguments or results of one procedure call.
// Object arrays come as "name.length" and "name[i]"; typed getters convert between number types
// and read either layout.

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

import tornetro.ASysObj;

class Values {
    private final Map<String, String> types = new LinkedHashMap<String, String>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** Stores a value with its type name (ASysType.NAMES, or an object's class name). */
    void put(String name, String type, Object value) {
        types.put(name, type);
        values.put(name, value);
    }

    /** Stores what a wrapper holds: the core object, or a Java-only ASysObj as it is. */
    void putObject(String name, Object wrapper) {
        if (wrapper == null) {
            put(name, "Object", null);
            return;
        }
        Obj o = wrapper instanceof ASysObj && !isS7(wrapper) ? null : Obj.of(wrapper);
        if (o != null)
            put(name, o.className(), o);
        else
            put(name, ((ASysObj)wrapper).getClassName(), wrapper);
    }

    private static boolean isS7(Object wrapper) {
        for (Class c = wrapper.getClass(); c != null; c = c.getSuperclass())
            if (c.getName().equals("tornetro.s7.S7IUnknown"))
                return true;
        return false;
    }

    boolean has(String name) {
        return types.containsKey(name) || lengthOf(name) >= 0;
    }

    /** The stored type name, or null: "name.length" and "name[i]" of a stored array included. */
    String type(String name) {
        String t = types.get(name);
        if (t != null)
            return t;
        if (name.endsWith(".length") && arrayOf(name.substring(0, name.length() - 7)) != null)
            return "Int";
        Object e = element(name);
        if (e != null)
            return typeOf(e);
        return null;
    }

    /** The value under name; for an array stored whole, also its length and its elements. */
    Object get(String name) {
        if (types.containsKey(name))
            return values.get(name);
        if (name.endsWith(".length")) {
            Object a = arrayOf(name.substring(0, name.length() - 7));
            if (a != null)
                return Array.getLength(a);
        }
        return element(name);
    }

    private Object arrayOf(String name) {
        Object v = values.get(name);
        return v != null && v.getClass().isArray() ? v : null;
    }

    private Object element(String name) {
        if (!name.endsWith("]"))
            return null;
        int p = name.lastIndexOf('[');
        if (p < 0)
            return null;
        Object a = arrayOf(name.substring(0, p));
        if (a == null)
            return null;
        try {
            int i = Integer.parseInt(name.substring(p + 1, name.length() - 1));
            return i >= 0 && i < Array.getLength(a) ? Array.get(a, i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String typeOf(Object v) {
        if (v instanceof Byte) return "Byte";
        if (v instanceof Short) return "Short";
        if (v instanceof Integer) return "Int";
        if (v instanceof Long) return "Long";
        if (v instanceof Float) return "Float";
        if (v instanceof Double) return "Double";
        if (v instanceof Boolean) return "Boolean";
        if (v instanceof String) return "String";
        if (v instanceof Obj) return ((Obj)v).className();
        return "Object";
    }

    /** -1 when name is neither an array nor an object-array layout. */
    int lengthOf(String name) {
        Object a = arrayOf(name);
        if (a != null)
            return Array.getLength(a);
        Object n = values.get(name + ".length");
        return n instanceof Number ? ((Number)n).intValue() : -1;
    }

    double number(String name) {
        return toNumber(get(name));
    }

    static double toNumber(Object v) {
        if (v instanceof Number)
            return ((Number)v).doubleValue();
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue() ? 1 : 0;
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String)v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    long integer(String name) {
        Object v = get(name);
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number)v).longValue();
        return (long)toNumber(v);
    }

    boolean bool(String name) {
        Object v = get(name);
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue();
        if (v instanceof String)
            return Boolean.valueOf(((String)v).trim()).booleanValue();
        return toNumber(v) != 0;
    }

    String string(String name) {
        Object v = get(name);
        if (v == null || v instanceof Obj)
            return null;
        if (v instanceof ASysObj)
            return null;
        return v.toString();
    }

    /** The core object, or a Java-only ASysObj, or null. */
    Object object(String name) {
        Object v = get(name);
        return v instanceof Obj || v instanceof ASysObj ? v : null;
    }

    /**
     * An array of the given primitive component type, converted from a stored array of any
     * number type or from the object-array layout; written into data when it is long enough.
     */
    Object array(String name, Class component, Object data) {
        int n = lengthOf(name);
        if (n < 0)
            return null;
        Object a = arrayOf(name);
        Object result = data != null && Array.getLength(data) >= n ? data : Array.newInstance(component, n);
        for (int i = 0; i < n; i++) {
            Object e = a != null ? Array.get(a, i) : get(name + '[' + i + ']');
            double d = toNumber(e);
            if (component == byte.class) Array.setByte(result, i, (byte)d);
            else if (component == short.class) Array.setShort(result, i, (short)d);
            else if (component == int.class) Array.setInt(result, i, (int)d);
            else if (component == long.class) Array.setLong(result, i, e instanceof Long ? ((Long)e).longValue() : (long)d);
            else if (component == float.class) Array.setFloat(result, i, (float)d);
            else Array.setDouble(result, i, d);
        }
        return result;
    }

    /** The names stored, in the order they were set. */
    Iterable<String> names() {
        return types.keySet();
    }
}
