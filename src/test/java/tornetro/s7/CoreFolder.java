package tornetro.s7;

// Shared setup of the tests that run through the stand-in core: a temporary folder that is the local
// folder of an environment made current (and suspendable) for the test's thread; panels run in it.

import java.io.File;

import org.junit.rules.TemporaryFolder;

import dorlavik.table.SModel;
import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AFiles;

public class CoreFolder extends TemporaryFolder {
    public ASysEnv env;

    protected void before() throws Throwable {
        super.before();
        env = env(getRoot());
        ASystem.setEnv(env);
        ASystem.registerSuspendable(Thread.currentThread());
    }

    protected void after() {
        ASystem.unregisterSuspendable(Thread.currentThread());
        ASystem.removeEnv();
        env.dispose();
        super.after();
    }

    /** An environment of the stand-in core whose local folder is the folder. */
    public static ASysEnv env(File folder) {
        String lib = ASystem.getLibraryPath();
        return new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", folder.getPath()});
    }

    /** Writes the cells as the folder's .cells.xml, then loads and runs them in an environment on the folder. */
    public static SModel run(File folder, String cells) throws Exception {
        AFiles.saveFileFromString(new File(folder, ".cells.xml"), "UTF-8", "<?xml version=\"1.0\"?>\n" + cells);
        ASysEnv env = env(folder);
        SModel model = new SModel();
        try {
            model.loadCells(env, null);
            model.exec(env);
        } finally {
            env.dispose();
        }
        return model;
    }

    /** A cell holding the value (its text escaped). */
    public static String obj(String link, String type, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + link + " modification=\"1\"><object class=\"" + type + "\">" + text + "</object></" + link + ">\n";
    }

    /** A cell whose function takes the arguments (XML) and gives it its result. */
    public static String cell(String link, String function, String args) {
        return "<" + link + " modification=\"0\"><function name=\"" + function
            + "\" enabled=\"true\" result=\"result\">" + args + "</function></" + link + ">\n";
    }
}
