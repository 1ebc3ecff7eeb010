/*
 * Writes one document's FO content into the summary document at any requested page size. After the
 * base class writes its part, the content is read from an in-memory FO string or from a FOP
 * directory's file, whose data files are copied beside the output, and is then passed through the
 * resizing fragment processor.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.lib.DirectoryObject;
import tornetro.lib.FopDirectory;

import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import tools.xmlreport.Utility;

/**
 * Represents data object with the actual document data (String or FopDirectory).
 *
 **/
class DocumentDataItem extends AbstractDataItem {

    public DocumentDataItem(PrintUtility.ObjectAndKey oak, String title, String link) {
        super(oak, title, link);
    }

    @Override
    protected void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer) {
        super.WriteFragment(env, dir, size, writer);
        Reader reader;
        // Only the key "String-Fo" marks the value as a String; any other key has its value cast
        // to FopDirectory.
        if (objectKey.equals("String-Fo")) {
            reader = new StringReader((String) cellValue);
        } else {
            FopDirectory fopDir = ((FopDirectory) cellValue);
            try {
                reader = Utility.MakeReader(fopDir.getFile());
            } catch (IOException x) {
                throw new ASysException(x);
            }
            fopDir.CopyDataFilesTo(env, dir.getDirectory());
        }
        FragmentProcessor.Mode.RESIZING.Run(reader, writer, size, isLast);
    }

    /**
     * Every size is accepted because the resizing pass rewrites the page dimensions of the
     * document's masters.
     */
    @Override
    boolean SupportsSize(PageSize size) {
        return true;
    }

}
