package convertors;

// Maps a procedure name read from a .cells.xml file to the current procedure name. No procedure
// has been renamed, so names pass through unchanged.

public class Tools {
    public static String getProcedureName(String cellsXmlFunctionName) {
        return cellsXmlFunctionName;
    }
}
