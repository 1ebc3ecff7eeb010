/*
 * Maps the value types that pass to and from ASys procedures onto small integer codes, from NONE
 * (0) to OBJECTS (16), and back. Parallel arrays indexed by code give each type's display name,
 * accessor suffix, Java source name, JVM descriptor and Class. The static block inverts three of
 * the name arrays into hash maps for the fromName, fromJavaName and fromJvmName lookups.
 * fromObject and getClassIndex classify a runtime value or a Class instead, while getTypeIndex
 * accepts primitive and boxed Java names. Class objects are loaded lazily into static cache fields
 * that the JAVA_CLASSES initializer and getClassIndex share.
 */
package tornetro;

import java.util.HashMap;

public final class ASysType {

    /**
     * Type codes double as indexes into every array below, so they must stay contiguous from 0 to
     * MAX_TYPE and in the same order as those arrays.
     */
    public static final int NONE = 0;
    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int INT = 3;
    public static final int LONG = 4;
    public static final int FLOAT = 5;
    public static final int DOUBLE = 6;
    public static final int BOOLEAN = 7;
    public static final int STRING = 8;
    public static final int OBJECT = 9;
    /**
     * Codes 1 to 7 are scalars, 8 and 9 single references, and 10 to 16 arrays; for bytes through
     * doubles each array code is its element code plus 9, e.g. INT 3 and INTS 12.
     */
    public static final int BYTES = 10;
    public static final int SHORTS = 11;
    public static final int INTS = 12;
    public static final int LONGS = 13;
    public static final int FLOATS = 14;
    public static final int DOUBLES = 15;
    public static final int OBJECTS = 16;

    /**
     * Upper bound for the static block loops and the map sizing; a new code after OBJECTS needs
     * this updated together with an entry in each parallel array.
     */
    public static final int MAX_TYPE = OBJECTS;

    /**
     * Display names, looked up by fromName and returned by getClassName; arrays are spelt with
     * brackets, as in Int[].
     */
    public static final String[] NAMES = {
        "(none)",
        "Byte",
        "Short",
        "Int",
        "Long",
        "Float",
        "Double",
        "Boolean",
        "String",
        "Object",
        "Byte[]",
        "Short[]",
        "Int[]",
        "Long[]",
        "Float[]",
        "Double[]",
        "Object[]"
    };

    /**
     * Singular names for codes 1 to 9 and plural ones for 10 to 16, matching the suffixes of the
     * getRes accessors used by ASysProcTools, e.g. INTS gives Ints as in getResInts.
     */
    public static final String[] SET_GET_ARG_NAMES = {
        "(none)",
        "Byte",
        "Short",
        "Int",
        "Long",
        "Float",
        "Double",
        "Boolean",
        "String",
        "Object",
        "Bytes",
        "Shorts",
        "Ints",
        "Longs",
        "Floats",
        "Doubles",
        "Objects"
    };

    /**
     * Java source spellings looked up by fromJavaName; String and Object appear without their
     * package, so the fully qualified java.lang.String is not a key there and yields OBJECT.
     */
    public static final String[] JAVA_NAMES = {
        "(none)",
        "byte",
        "short",
        "int",
        "long",
        "float",
        "double",
        "boolean",
        "String",
        "Object",
        "byte[]",
        "short[]",
        "int[]",
        "long[]",
        "float[]",
        "double[]",
        "Object[]"
    };

    /**
     * Descriptors looked up by fromJvmName; only these exact strings map back, e.g. "J" gives LONG
     * 4 and "[J" gives LONGS 13.
     */
    public static final String[] JVM_NAMES = {
        "(none)",
        "B",
        "S",
        "I",
        "J",
        "F",
        "D",
        "Z",
        "LString;",
        "LObject;",
        "[B",
        "[S",
        "[I",
        "[J",
        "[F",
        "[D",
        "[LObject;"
    };

    /**
     * Class for each code, with null at NONE and the ASysObj class at OBJECT. Each reference entry
     * stores its Class in a cache field while the array is built. Because those fields have no
     * initializer of their own, the stored values survive class initialization and getClassIndex
     * reuses them. Giving the cache fields an explicit initializer would reset them after this
     * array is built.
     */
    public static final Class[] JAVA_CLASSES = {
        null,
        byte.class,
        short.class,
        int.class,
        long.class,
        float.class,
        double.class,
        boolean.class,
        ASysType.stringClass == null ? (ASysType.stringClass = classForName("java.lang.String")) : ASysType.stringClass,
        ASysType.aSysObjClass == null ?
        (ASysType.aSysObjClass = classForName("tornetro.ASysObj")) : ASysType.aSysObjClass,
        ASysType.byteArrayClass == null ? (ASysType.byteArrayClass = classForName("[B")) : ASysType.byteArrayClass,
        ASysType.shortArrayClass == null ? (ASysType.shortArrayClass = classForName("[S")) : ASysType.shortArrayClass,
        ASysType.intArrayClass == null ? (ASysType.intArrayClass = classForName("[I")) : ASysType.intArrayClass,
        ASysType.longArrayClass == null ? (ASysType.longArrayClass = classForName("[J")) : ASysType.longArrayClass,
        ASysType.floatArrayClass == null ? (ASysType.floatArrayClass = classForName("[F")) : ASysType.floatArrayClass,
        ASysType.doubleArrayClass == null ? (ASysType.doubleArrayClass = classForName("[D")) : ASysType.doubleArrayClass,
        ASysType.objectArrayClass == null ?
        (ASysType.objectArrayClass = classForName("[Ljava.lang.Object;")) : ASysType.objectArrayClass
    };

    /**
     * Inverse lookups filled in the static block and sized for all MAX_TYPE + 1 codes; they are
     * raw maps from a name to its Integer code.
     */
    private static final HashMap types = new HashMap(MAX_TYPE + 1);
    private static final HashMap javaTypes = new HashMap(MAX_TYPE + 1);
    private static final HashMap jvmTypes = new HashMap(MAX_TYPE + 1);
    /**
     * Maps both primitive names and boxed class names to a single code, so "int" and
     * "java.lang.Integer" both give INT; it has no entry for NONE or OBJECT, and its arrays use
     * the source spelling, as in java.lang.Object[].
     */
    private static final HashMap javaToASysType = new HashMap();

    static {
        // Runs after the arrays above are initialized, because static initializers execute in
        // textual order; each entry maps the name at index i back to i, e.g. NAMES[12], Int[], to
        // 12.
        for (int i = 0; i <= MAX_TYPE; i++)
            types.put(NAMES[i], new Integer(i));
        for (int i = 0; i <= MAX_TYPE; i++)
            javaTypes.put(JAVA_NAMES[i], new Integer(i));
        for (int i = 0; i <= MAX_TYPE; i++)
            jvmTypes.put(JVM_NAMES[i], new Integer(i));

        javaToASysType.put("byte", new Integer(BYTE));
        javaToASysType.put("java.lang.Byte", new Integer(BYTE));
        javaToASysType.put("short", new Integer(SHORT));
        javaToASysType.put("java.lang.Short", new Integer(SHORT));
        javaToASysType.put("int", new Integer(INT));
        javaToASysType.put("java.lang.Integer", new Integer(INT));
        javaToASysType.put("long", new Integer(LONG));
        javaToASysType.put("java.lang.Long", new Integer(LONG));
        javaToASysType.put("float", new Integer(FLOAT));
        javaToASysType.put("java.lang.Float", new Integer(FLOAT));
        javaToASysType.put("double", new Integer(DOUBLE));
        javaToASysType.put("java.lang.Double", new Integer(DOUBLE));
        javaToASysType.put("boolean", new Integer(BOOLEAN));
        javaToASysType.put("java.lang.Boolean", new Integer(BOOLEAN));
        javaToASysType.put("java.lang.String", new Integer(STRING));
        javaToASysType.put("byte[]", new Integer(BYTES));
        javaToASysType.put("short[]", new Integer(SHORTS));
        javaToASysType.put("int[]", new Integer(INTS));
        javaToASysType.put("long[]", new Integer(LONGS));
        javaToASysType.put("float[]", new Integer(FLOATS));
        javaToASysType.put("double[]", new Integer(DOUBLES));
        javaToASysType.put("java.lang.Object[]", new Integer(OBJECTS));
    }

    /**
     * Returns NONE for null, the code for a known display name, and OBJECT for any other name, so
     * fromName("Int[]") is 12 and an unknown class name is 9; a misspelt built-in name therefore
     * also becomes OBJECT.
     */
    public static final int fromName(String typeName) {
        if (typeName == null)
            return NONE;
        Integer j = (Integer)types.get(typeName);
        if (j == null)
            return OBJECT; // any other name denotes an ASysObj class
        return j.intValue();
    }

    /**
     * Same three-way rule over JAVA_NAMES, e.g. "long[]" gives 13, and "(none)" gives NONE because
     * it is itself a key.
     */
    public static final int fromJavaName(String javaTypeName) {
        if (javaTypeName == null)
            return NONE;
        Integer j = (Integer)javaTypes.get(javaTypeName);
        if (j == null)
            return OBJECT; // any other name denotes an ASysObj class
        return j.intValue();
    }

    /**
     * Same rule over JVM_NAMES; a descriptor such as "Ljava/lang/String;" is not a key and comes
     * back as OBJECT.
     */
    public static final int fromJvmName(String jvmTypeName) {
        if (jvmTypeName == null)
            return NONE;
        Integer j = (Integer)jvmTypes.get(jvmTypeName);
        if (j == null)
            return OBJECT; // any other name denotes an ASysObj class
        return j.intValue();
    }

    /**
     * Classifies a runtime value by instanceof, testing String and ASysObj first and boxed scalars
     * before arrays. Object[] is tested last and matches any reference array, so a String[] gives
     * OBJECTS 16. Values of any other type, such as a Character, give NONE, the same as null.
     */
    public static final int fromObject(Object value) {
        if (value == null)
            return NONE;
        if (value instanceof String)
            return STRING;
        if (value instanceof ASysObj)
            return OBJECT;
        if (value instanceof Byte)
            return BYTE;
        if (value instanceof Short)
            return SHORT;
        if (value instanceof Integer)
            return INT;
        if (value instanceof Long)
            return LONG;
        if (value instanceof Float)
            return FLOAT;
        if (value instanceof Double)
            return DOUBLE;
        if (value instanceof Boolean)
            return BOOLEAN;
        if (value instanceof byte[])
            return BYTES;
        if (value instanceof short[])
            return SHORTS;
        if (value instanceof int[])
            return INTS;
        if (value instanceof long[])
            return LONGS;
        if (value instanceof float[])
            return FLOATS;
        if (value instanceof double[])
            return DOUBLES;
        if (value instanceof Object[])
            return OBJECTS;
        return NONE;
    }

    /**
     * Returns null for both null and unclassified values, the object's own class name for an
     * ASysObj, and otherwise the display name, e.g. new int[3] gives Int[]; the cast is valid
     * because fromObject returns OBJECT only for ASysObj instances.
     */
    public static final String getClassName(Object value) {
        final int type = fromObject(value);
        switch (type) {
            case NONE: return null;
            case OBJECT: return ((ASysObj)value).getClassName();
            default: return NAMES[type];
        }
    }

    /**
     * Unlike fromJavaName, an unknown name yields NONE rather than OBJECT, and OBJECT is never
     * returned because javaToASysType has no entry for it; "java.lang.Double" gives DOUBLE 6,
     * while "Object" gives NONE.
     */
    public static int getTypeIndex(String type) {
        if (type == null)
            return NONE;
        Integer t = (Integer)javaToASysType.get(type);
        if (t == null)
            return NONE;
        return t.intValue();
    }

    /**
     * Walks the codes in order, each level comparing clazz by identity with the primitive class
     * and, for scalars, with the wrapper class, and returns as soon as one matches. Integer.class
     * fails the byte and short tests and returns INT at the third level. A null clazz, or any
     * class not listed, including ASysObj, falls through to NONE. Wrapper and array classes are
     * loaded into the static caches on first use.
     */
    public static int getClassIndex(Class clazz) {
        if (clazz != byte.class && clazz != (byteClass == null
            ? (byteClass = classForName("java.lang.Byte")) : byteClass)
        ) {
            if (clazz != short.class && clazz != (shortClass == null
                ? (shortClass = classForName("java.lang.Short")) : shortClass)
            ) {
                if (clazz != int.class && clazz != (integerClass == null
                    ? (integerClass = classForName("java.lang.Integer")) : integerClass)
                ) {
                    if (clazz != long.class && clazz != (longClass == null
                        ? (longClass = classForName("java.lang.Long")) : longClass)
                    ) {
                        if (clazz != float.class && clazz != (floatClass == null
                            ? (floatClass = classForName("java.lang.Float")) : floatClass)
                        ) {
                            if (clazz != double.class && clazz != (doubleClass == null
                                ? (doubleClass = classForName("java.lang.Double")) : doubleClass)
                            ) {
                                if (clazz != boolean.class && clazz != (booleanClass == null
                                    ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
                                ) {
                                    // From here on no primitive class is compared, since String
                                    // and the array types have no primitive counterpart.
                                    if (clazz != (stringClass == null
                                        ? (stringClass = classForName("java.lang.String")) : stringClass)
                                    ) {
                                        if (clazz != (byteArrayClass == null
                                            ? (byteArrayClass = classForName("[B")) : byteArrayClass)
                                        ) {
                                            if (clazz != (shortArrayClass == null
                                                ? (shortArrayClass = classForName("[S")) : shortArrayClass)
                                            ) {
                                                if (clazz != (intArrayClass == null
                                                    ? (intArrayClass = classForName("[I")) : intArrayClass)
                                                ) {
                                                    if (clazz != (longArrayClass == null
                                                        ? (longArrayClass = classForName("[J")) : longArrayClass)
                                                    ) {
                                                        if (clazz != (floatArrayClass == null
                                                            ? (floatArrayClass = classForName("[F")) : floatArrayClass)
                                                        ) {
                                                            if (clazz != (doubleArrayClass == null
                                                                ? (doubleArrayClass = classForName("[D")) : doubleArrayClass)
                                                            ) {
                                                                // The last level tests identity with Object[]
                                                                // itself, so OBJECTS is returned only for exactly
                                                                // that class and not for String[], unlike
                                                                // fromObject.
                                                                if (clazz == (objectArrayClass == null ?
                                                                    (objectArrayClass = classForName("[Ljava.lang.Object;"))
                                                                    : objectArrayClass
                                                                )) {
                                                                    return OBJECTS;
                                                                }
                                                                return NONE;
                                                            }
                                                            return DOUBLES;
                                                        }
                                                        return FLOATS;
                                                    }
                                                    return LONGS;
                                                }
                                                return INTS;
                                            }
                                            return SHORTS;
                                        }
                                        return BYTES;
                                    }
                                    return STRING;
                                }
                                return BOOLEAN;
                            }
                            return DOUBLE;
                        }
                        return FLOAT;
                    }
                    return LONG;
                }
                return INT;
            }
            return SHORT;
        }
        return BYTE;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, keeping its message,
     * so the lazy loads can sit inside field initializers and expressions without a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Caches filled by the JAVA_CLASSES initializer and read by getClassIndex; a null value means
     * the class is not loaded yet, and the next access loads it.
     */
    static Class stringClass;
    static Class aSysObjClass;
    static Class byteArrayClass;
    static Class shortArrayClass;
    static Class intArrayClass;
    static Class longArrayClass;
    static Class floatArrayClass;
    static Class doubleArrayClass;
    static Class objectArrayClass;


    /**
     * Wrapper class caches used only by getClassIndex, each filled by the first call that reaches
     * its level.
     */
    static Class byteClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    static Class booleanClass;

}
