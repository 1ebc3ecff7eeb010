package s7stub.core;

// Stands in for the native S7 core: the procedures of its package FileSystemTools, which
// tornetro.lib.DirectoryObject.Create calls as "create" + the class name: each makes a new object of
// that folder class in a new empty temporary folder.

import s7stub.CoreSupport;
import s7stub.Env;
import s7stub.Info;

public class FileSystemTools {
    @Info("-> HtmlPage result")
    public static void createHtmlPage(Env call) {
        call.result(CoreSupport.folder("HtmlPage"));
    }

    @Info("-> SvgDirectory result")
    public static void createSvgDirectory(Env call) {
        call.result(CoreSupport.folder("SvgDirectory"));
    }

    @Info("-> FopDirectory result")
    public static void createFopDirectory(Env call) {
        call.result(CoreSupport.folder("FopDirectory"));
    }
}
