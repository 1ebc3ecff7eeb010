/*
 * Models one entry of a batch print job: the object, its key, and the cell and link names it was
 * printed under. Subclasses override the size and coalescence hooks and WriteFragment to emit
 * their part of the document. SetStandardArgs fills the arguments every ASysProc call shares
 * before that call runs. Create hands construction to the dialog's current Mode, and
 * CreateRejectedItem turns an item that cannot be printed into a display line.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.lib.DirectoryObject;

import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.Writer;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;

import tools.xmlreport.Utility;

abstract class AbstractDataItem
{
  private static final String BATCH_MODE_ARG_NAME = "isBatchPrintMode";
  protected final Object cellValue;
  protected final String objectKey;
  protected final String cellName;
  protected final String linkName;
  /**
   * Set only by MarkLast, for the format being generated, and passed as the last flag to every
   * FragmentProcessor run of the item.
   */
  protected boolean isLast = false;
  AbstractDataItem(
    PrintUtility.ObjectAndKey oak,
    String c,
    String l)
  {
    assert oak != null && c != null && l != null;
    cellValue = oak.getObject();
    objectKey = oak.getKey();
    cellName  = c;
    linkName  = l;
  }

  /**
   * Leaves all four fields null, so SetStandardArgs later skips the cell and link arguments for
   * such items.
   */
  protected AbstractDataItem()
  {
    linkName = cellName = objectKey = null; cellValue = null;
  }

  /**
   * The default reports no page sizes; items built from data override this.
   */
  Set CollectSizes()
  {
    return Collections.EMPTY_SET;
  }

  /**
   * The default is false, so an item that does not override this cannot be placed in any size.
   */
  boolean SupportsSize(PageSize ps)
  {
    return false;
  }

  boolean SupportsCoalescence()
  {
    return false;
  }

  /**
   * A no-op by default; only items that can merge onto a shared page record the size.
   */
  void ActivateCoalescenceForSize(PageSize ps)
  { }

  final String GetLinkName()
  { return linkName; }

  final void MarkLast(boolean last)
  { isLast = last; }

  protected
  void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer)
  {
    // The base version only checks preconditions through assertions; overrides call it first and
    // then write their own output.
    assert env != null && dir != null && size != null && writer != null;
  }

  protected final void SetStandardArgs(ASysProc func, PageSize size)
  {
    assert func != null && size != null;
    func.setArgString(Utility.PAPER_SIZE.GetName(),       size.GetName());
    func.setArgString(Utility.PAGE_ORIENTATION.GetName(), size.GetOrientation());
    // Always marks the call as batch mode, whatever the item type.
    func.setArgBoolean(BATCH_MODE_ARG_NAME,               true);
    if (cellName != null)
      func.setArgString(Utility.CELL_NAME.GetName(), cellName);
    if (linkName != null)
      func.setArgString(Utility.LINK_NAME.GetName(), linkName);
    // Header and footer text go out only while the page setup extras flag loads true.
    if (PageSetupDialog.USE_EXTRAS.Load())
    {
      func.setArgString(PageSetupDialog.HEADER.GetName(), PageSetupDialog.HEADER.Load());
      func.setArgString(PageSetupDialog.FOOTER.GetName(), PageSetupDialog.FOOTER.Load());
    }
  }

  final RejectedItem CreateRejectedItem()
  { return new RejectedItem(cellName, linkName); }

  static AbstractDataItem Create(
    BatchPrintDialog.Mode m,
    Object               object,
    String               cell,
    String               link)
  {
    assert m != null;
    // The mode decides the concrete subclass, so one dialog never mixes item kinds from both
    // modes.
    return m.createItem(object, cell, link);
  }

  static final class RejectedItem
  {
    /**
     * Loaded once for the class; the cell name fills placeholder {0} and the link name fills {1}.
     */
    private static final String pattern = BatchPrintDialog.res.Get("rejected_item_pattern", "");
    private final String s;
    RejectedItem(String cell, String link)
    { s = MessageFormat.format(pattern, cell, link); }
    public String toString()
    { return s; }
  }
}
