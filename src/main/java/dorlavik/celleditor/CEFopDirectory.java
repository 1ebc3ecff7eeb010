/*
 * Supplies FopViewer with a reader over the FopDirectory held in value, with placeholder text when
 * reading fails.
 */
package dorlavik.celleditor;

import tornetro.lib.FopDirectory;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import dorlavik.celleditor.fop.FopViewer;

public final class CEFopDirectory extends FopViewer {

    public Reader GetReader()
    {
        try
        {
            return ((FopDirectory)value).CreateReader();
        }
        catch(IOException x)
        {
            // On IOException the viewer gets the "no_content_page" text from res instead of an
            // error.
            return new StringReader(res.Get("no_content_page", ""));
        }
    }

}
