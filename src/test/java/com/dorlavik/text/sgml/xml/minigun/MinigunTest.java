package com.dorlavik.text.sgml.xml.minigun;

// Rules of the minigun template engine: selector cases, injected attributes, and a node-offset
// object resolved against the path of an invoked document.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.minigun.bases.AbstractEnvironment;

public class MinigunTest {
    private static final String MG = "xmlns:mg=\"www.dorlavik.com/xml/minigun\"";

    /** Templates by path, objects by name, output to a string. */
    private static final class Env extends AbstractEnvironment implements IFlavor {
        final Map files = new HashMap();
        final Map objects = new HashMap();
        final StringWriter out = new StringWriter();

        public IFlavor CreateFlavor() { return this; }
        public Reader GetReaderExternal(String name) {
            return new StringReader((String)files.get(Strings.BuildPath(PeekExternalPath(), name)));
        }
        public Object GetObject(String name) { return objects.get(name); }
        public void DeclareObject(String name, Object o) { objects.put(name, o); }
        public Reader GetReader() { return GetReaderExternal("main.xml"); }
        public Writer GetWriter() { return out; }
        public void BeginExecution() { }
        public void EndExecution() { }
        public void ModifyFunction(IFunction f) { }
        public Class GetResultClass() { return String.class; }
    }

    private static String run(Env env) throws Exception {
        new Minigun(env, Arrays.asList(new String[] {"urn:doc"})).Run();
        return env.out.toString().replaceAll(" xmlns(:mg)?=\"[^\"]*\"", "");
    }

    @Test
    public void selectorInjectorAndNodeOffset() throws Exception {
        Env env = new Env();
        env.objects.put("kind", "b");
        env.files.put("./main.xml", "<r xmlns=\"urn:doc\" " + MG + ">"
            // every case that matches is taken ("*" matches any present value); default only if none was
            + "<mg:selector valueref=\"kind\"><mg:case value=\"a\">A</mg:case><mg:case value=\"b\"><x>B</x></mg:case>"
            + "<mg:case value=\"*\">S</mg:case><mg:default>D</mg:default></mg:selector>"
            + "<mg:selector valueref=\"missing\"><mg:case value=\"*\">S</mg:case><mg:default>D</mg:default></mg:selector>"
            // an injector named after an element adds its attributes to that element's start tag
            + "<mg:injector name=\"y\"><mg:attribute name=\"id\" value=\"7\"/></mg:injector><y>Y</y>"
            // an invoked document reads relative to its own directory; node-offset resolves there too
            + "<mg:invoke name=\"urn:doc\" valueof=\"sub/part.xml\"/>"
            + "</r>");
        env.files.put("./sub/part.xml", "<p xmlns=\"urn:doc\" " + MG + ">"
            + "<mg:node-offset name=\"where\" value=\"img\"/><mg:insert valueof=\"where\"/></p>");
        assertEquals("<r><x>B</x>SD<y id=\"7\">Y</y><p>./sub/img</p></r>", run(env));
        assertEquals(".", env.PeekExternalPath());
    }

    @Test
    public void elementMissingItsAttributeLeavesTheRestOfTheDocument() throws Exception {
        Env env = new Env();
        env.files.put("./main.xml", "<r xmlns=\"urn:doc\" " + MG + "><mg:function/><a>after</a><mg:selector/><b>end</b></r>");
        String out = run(env);
        assertTrue(out, out.contains("<a>after</a>") && out.contains("<b>end</b>"));
    }
}
