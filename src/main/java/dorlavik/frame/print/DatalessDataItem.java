/*
 * Stands for an entry with no data: WriteFragment loads the "no data" page named in the dialog
 * resources and runs it through the RESIZING processor for the requested size.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.lib.DirectoryObject;

import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.IOException;
import java.io.Writer;

final class DatalessDataItem extends AbstractDataItem
{
  public DatalessDataItem()
  { }

  protected void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer)
  {
    assert env != null && dir != null && size != null && writer != null;
    // If the resource cannot be read, the error is printed and nothing is written for this item.
    try
    {
      FragmentProcessor.Mode.RESIZING.Run(
        XmlUtility.MakeReader(
          BatchPrintDialog.class.getResource(
          BatchPrintDialog.res.Get("no_data_page_path", ""))),
        writer, size, isLast);
    }
    catch (IOException x)
    { x.printStackTrace(); }
  }
}
