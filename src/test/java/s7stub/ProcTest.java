/*
 * Drives the core's procedure handling from three sides. A panel chains ATools calls across cells,
 * and a parse failure is stored in its cell as an Error while the other cells still get values.
 * The environment answers package, procedure and argument queries for core and Java packages. A
 * cell compiles and runs Java macro source, with ARTTI's class-loading settings swapped in for
 * that run and put back afterwards.
 */
package s7stub;

// J10, J13 and J24 through the stand-in core: a panel's cells call Java procedures in a chain (the failing
// one holds an Error); packages, procedures and their arguments are listed for core and Java ones;
// a Java macro in a cell.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Error;
import dorlavik.cell.Link;
import dorlavik.table.SModel;
import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProcTools;
import tornetro.lib.ARTTI;
import tornetro.s7.CoreFolder;
import tornetro.s7.S7ClassLoaderProducer;
import tornetro.s7.S7SysProcInfo;

public class ProcTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void panelCellsRunJavaProceduresAndAFailureBecomesAnError() throws Exception {
        // B1 = 3^2 = 9, and C1 = 9^0.5 = 3 because it links to B1. D1 and E1 parse the strings
        // held in A2 and A3.
        SModel model = CoreFolder.run(tmp.getRoot(), "<cells version=\"2.0-std\" max=\"E3\">\n"
            + CoreFolder.obj("A1", "Double", 3.0) + CoreFolder.obj("A2", "String", "a1") + CoreFolder.obj("A3", "String", "AA")
            + CoreFolder.cell("B1", "tornetro.lib.ATools.pow",
                "<arg name=\"a\" class=\"Double\" link=\"A1\"/><arg name=\"b\" class=\"Double\">2.0</arg>")
            + CoreFolder.cell("C1", "tornetro.lib.ATools.pow",
                "<arg name=\"a\" class=\"Double\" link=\"B1\"/><arg name=\"b\" class=\"Double\">0.5</arg>")
            + CoreFolder.cell("D1", "tornetro.lib.ATools.parseLongAbc", "<arg name=\"s\" class=\"String\" link=\"A2\"/>")
            + CoreFolder.cell("E1", "tornetro.lib.ATools.parseLongAbc", "<arg name=\"s\" class=\"String\" link=\"A3\"/>")
            + "</cells>");
        assertEquals(9.0, model.getCell(new Link("B1")).value);
        assertEquals(3.0, model.getCell(new Link("C1")).value);
        assertEquals(26L, model.getCell(new Link("E1")).value);
        // The failing parse does not abort the run: D1's value is an Error whose xml names the
        // Java exception.
        Object failed = model.getCell(new Link("D1")).value;
        assertTrue(String.valueOf(failed), failed instanceof Error);
        assertTrue(((Error)failed).xml, ((Error)failed).xml.contains("NumberFormatException"));
    }

    /** J13: the function chooser's questions, for a core package and a Java one. */
    @Test
    public void packagesProceduresAndTheirInfoAreAnsweredForCoreAndJavaPackages() {
        ASysEnv env = tmp.env;
        // The package list is one comma-separated string. $getPackages returns the same string,
        // while $getProcedures returns procedure names separated by newlines.
        String packages = env.getEnvString("/local/packages");
        assertTrue(packages, Arrays.asList(packages.split(",")).containsAll(
            Arrays.asList("AImageTools", "FileSystemTools", "tornetro.lib.ATools", "tools.Shell")));
        assertEquals(packages, ASysProcTools.execAndGetString(env, env.newProcedure("$getPackages"), "result"));
        String procedures = ASysProcTools.execAndGetString(env, env.newProcedure("AImageTools.$getProcedures"), "result");
        assertTrue(procedures, Arrays.asList(procedures.split("\n")).contains("recolor"));
        // Argument and result metadata come back both for a core procedure and for a Java static
        // method; for the Java one the second argument of pow is named b.
        S7SysProcInfo core = new S7SysProcInfo(env, "AImageTools.recolor", null);
        assertEquals("image", core.getArgArray()[0].name);
        assertEquals("AImage", core.getArgArray()[0].className);
        assertEquals("String", core.getArgArray()[1].className);
        assertEquals("AImage", core.getResArray()[0].className);
        S7SysProcInfo java = new S7SysProcInfo(env, "tornetro.lib.ATools.pow", null);
        assertEquals("b", java.getArgArray()[1].name);
        // The unknown name surfaces as an ASysException named System.ProcNotImplemented.
        try {
            env.newProcedure("AImageTools.noSuchProcedure").exec();
            fail();
        } catch (ASysException e) {
            assertEquals("System.ProcNotImplemented", e.getExceptionName());
        }
    }

    /** J24: a Java macro in a cell is compiled and run. */
    @Test
    public void aJavaMacroInACellIsCompiledAndRun() throws Exception {
        // The macro class extends AArrays. Its field x receives the cell argument x from A1 (1.5),
        // and exec returns "x=" followed by sqr(x), which the assertion expects to be 2.25.
        String source = "package macro;\nimport tornetro.lib.*;\npublic class Macro_B1 extends AArrays {\n"
            + "    double x;\n    String exec() throws Exception {\n        return \"x=\" + sqr(x);\n    }\n}\n";
        String cells = "<cells version=\"2.0-std\">\n" + CoreFolder.obj("A1", "Double", 1.5)
            + CoreFolder.cell("B1", "tools.Macro.execJava", "<arg name=\"javaSourceCode\" class=\"String\">" + source
                + "</arg><arg name=\"x\" class=\"Double\" link=\"A1\"/>")
            + "</cells>";
        SModel model;
        // macros load from the panel folder through the class loaders the application sets up
        ARTTI.ClassLoaderProducer producer = ARTTI.classLoaderProducer;
        // The current producer and DCO settings are saved first so the finally block can put them
        // back whether or not the run fails.
        String[] classPath = ARTTI.getDefaultDcoClassPath(), ignored = ARTTI.getDefaultDcoIgnored();
        ARTTI.setDefaultDcoSettings(ARTTI.getFileSystemJavaClassPathAsStrings(),
            new String[] {"tornetro.s7.*", "tornetro.*", "dorlavik.**"});
        ARTTI.classLoaderProducer = new S7ClassLoaderProducer();
        try {
            model = CoreFolder.run(tmp.getRoot(), cells);
        } finally {
            ARTTI.classLoaderProducer = producer;
            ARTTI.setDefaultDcoSettings(classPath, ignored);
            // Classes loaded under the temporary settings are invalidated so that later tests load
            // classes afresh.
            ARTTI.invalidateClasses();
        }
        assertEquals("x=2.25", model.getCell(new Link("B1")).value);
    }
}
