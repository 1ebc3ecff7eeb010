// Tests of Parser's keys, signatures and comments, and of its syntax errors.
package tornetro.syntax.java;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;

/**
 * Plugin is the compiled twin of the classes declared in SOURCE, so the keys the parser builds
 * from text can be checked against signatures obtained by reflection on Plugin.
 */
public class ParserTest {
    /** The compiled counterpart of SOURCE, whose signatures the parser must match. */
    public static class Plugin {
        public static class Params {
            public int width, height;
            public File file;
        }

        public static void f(int n, String[] names, Params p, Map<String, Integer> m, File... files) {
        }
    }

    /**
     * The text declares ParserTest in this same package so that its nested names match Plugin's;
     * the extra f(int), g() and constructor are there for the overload and constructor checks
     * below.
     */
    static final String SOURCE =
        "package tornetro.syntax.java;\n" +
        "import java.util.Map;\n" +
        "import java.io.*;\n" +
        "import static java.lang.Math.max;\n" +
        "public class ParserTest {\n" +
        "  public static class Plugin {\n" +
        "    public static class Params {\n" +
        "      public int width, height; // caption=Size\n" +
        "      /** The file */\n" +
        "      public File file;\n" +
        "    }\n" +
        "    /**\n" +
        "     * @param n count<br>\n" +
        "     * @param p \u0432\u0441\u0435\n" + // non-ASCII text and HTML come back as written
        "     *   <b>parameters</b>\n" +
        "     */\n" +
        "    public static void f(int n, // caption=N\n" +
        "        String[] names, Params p, Map<String, Integer> m, File... files) {}\n" +
        "    static void f(int n) {}\n" +
        "    static int g() { return 0; }\n" +
        "    Plugin() {}\n" +
        "  }\n" +
        "}\n";

    @Test
    public void testKeysSignaturesAndComments() throws Exception {
        Parser parser = new Parser(SOURCE.toCharArray(), true);
        parser.parse();
        assertEquals("tornetro.syntax.java", parser.currentPackage.internalName);
        // The static import of max does not appear in the result, while the package's own wildcard
        // and java.lang.* are added to the written imports.
        String[] imports = Types.correctImports(parser.getAllImports(), getClass().getClassLoader());
        assertEquals(Arrays.asList("java.util.Map", "tornetro.syntax.java.*", "java.io.*", "java.lang.*"),
            Arrays.asList(imports));

        Map fields = parser.getFieldsMap();
        // width and height share one declaration, so its trailing line comment becomes the comment
        // of both fields.
        assertEquals("caption=Size", ((Parser.FieldSource)fields.get("ParserTest$Plugin$Params.width")).comment);
        assertEquals("caption=Size", ((Parser.FieldSource)fields.get("ParserTest$Plugin$Params.height")).comment);
        assertEquals("The file", ((Parser.FieldSource)fields.get("ParserTest$Plugin$Params.file")).comment);

        // Keys of getMethodsMap(3) join nested classes with '$', keep argument types as written in
        // the source, and write the varargs File... as File[].
        String source = "ParserTest$Plugin.f(int, String[], Params, Map<String, Integer>, File[])";
        Parser.MethodSource f = (Parser.MethodSource)parser.getMethodsMap(3).get(source);
        // The internal name joins the nested classes with dots instead.
        assertEquals("ParserTest.Plugin.f", f.internalName);
        assertEquals("caption=N", f.args[0].comment); // the inline comment wins over @param
        // names has neither an inline comment nor an @param tag.
        assertNull(f.args[1].comment);
        // The continuation line of the @param tag is appended after a newline, with its leading
        // '*' and indentation removed.
        assertEquals("\u0432\u0441\u0435\n<b>parameters</b>", f.args[2].comment);
        // The Plugin() constructor must not be recorded as a member.
        for (Object m : parser.memberSources)
            assertFalse(((Parser.MemberSource)m).internalName.endsWith("<init>"));
        // f is declared twice, so it is overloaded; g is declared once.
        assertEquals(Arrays.asList(false, true), Arrays.asList(
            parser.getNotOverloadedMethodsSet().contains("ParserTest$Plugin.f"),
            parser.getNotOverloadedMethodsSet().contains("ParserTest$Plugin.g")));

        // After expansion, argument types are fully qualified binary names, and getMethodsMap(2)
        // is keyed by the signature that Types.toJavaSignature derives from the reflected Method.
        parser.expandMethodArgumentTypes(getClass().getClassLoader(), imports);
        Method m = Plugin.class.getMethod("f", int.class, String[].class, Plugin.Params.class, Map.class, File[].class);
        assertSame(f, parser.getMethodsMap(2).get("ParserTest$Plugin." + Types.toJavaSignature(m, true)));
        assertEquals("tornetro.syntax.java.ParserTest$Plugin$Params", f.args[2].type);
        // The key from the source text survives as previousSignature, and the old map still finds
        // the same object.
        assertEquals(source, f.previousSignature);
        assertSame(f, parser.getMethodsMap(3).get(source));
    }

    @Test
    public void testSyntaxError() {
        // The parenthesis opened on the second line is never closed.
        Parser parser = new Parser("class A {\n  void f( {}\n}\n", true);
        try {
            parser.parse();
            fail();
        } catch (Parser.SyntaxException e) {
            assertEquals(2, e.getLine());
        }
    }
}
