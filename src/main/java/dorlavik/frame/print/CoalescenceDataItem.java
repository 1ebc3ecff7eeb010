/*
 * Merges several items that share one page size into a single fragment. Append flags each member
 * as coalescent for that size. WriteFragment then writes every member into a buffer and passes the
 * combined markup and the joined link names to the "coalescence" function. That function's result
 * is run through the SIMPLE processor into the real writer.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.lib.ATools;
import tornetro.lib.DirectoryObject;

import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tools.xmlreport.Utility;

final class CoalescenceDataItem extends AbstractDataItem
{
  /**
   * Members in Append order, which is also the order in which their fragments are written.
   */
  private final List items = new ArrayList();
  private final PageSize pageSize;
  public CoalescenceDataItem(PageSize ps)
  {
    assert ps != null;
    pageSize = ps;
  }

  void Append(AbstractDataItem item)
  {
    assert item != null;
    // Flagging the member makes its WriteFragment use the coalescent output when it writes at this
    // size.
    item.ActivateCoalescenceForSize(pageSize);
    items.add(item);
  }

  protected void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer)
  {
    super.WriteFragment(env, dir, size, writer);
    StringWriter sw = new StringWriter();
    // Link names are collected in member order and joined with ", ", so members linked a and b
    // give "a, b".
    List links = new LinkedList();
    Iterator i = items.iterator();
    while (i.hasNext())
    {
      AbstractDataItem item = (AbstractDataItem) i.next();
      links.add(item.GetLinkName());
      // A member may be last in another format; here only this item ends the document.
      item.MarkLast(false);
      item.WriteFragment(env, dir, size, sw);
    }

    ASysProc func = PrintUtility.CreateFunction(env, "coalescence");
    // Runs before the overrides below, so the joined links and the cell_set label replace the link
    // and cell names set here.
    SetStandardArgs(func, size);
    func.setArgString("markup", sw.toString());
    func.setArgString(Utility.LINK_NAME.GetName(), ATools.toS(links, ", "));
    func.setArgString(Utility.CELL_NAME.GetName(), BatchPrintDialog.res.Get("cell_set", ""));
    // Only the combined output carries this item's last flag.
    FragmentProcessor.Mode.SIMPLE.Run(
      new StringReader(ASysProcTools.execAndGetString(env, func, "result")),
      writer, null, isLast);
  }
}
