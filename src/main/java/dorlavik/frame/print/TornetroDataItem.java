/*
 * Prints one object through the ASysProc call named by its key. The constructor fetches the
 * procedure info. CollectSizes derives the supported page sizes from that info, and
 * SupportsCoalescence checks the key against a fixed set. WriteFragment builds and runs the call,
 * then writes its result through a CoalescentOutput or StandaloneOutput. The choice depends on
 * whether coalescence was activated for that size.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysObj;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;
import tornetro.lib.DirectoryObject;
import tornetro.lib.FopDirectory;

import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import tools.UnaryXmlTemplates;
import tools.xmlreport.Utility;

final class TornetroDataItem extends AbstractDataItem
{
  // Object keys whose output may be merged with other items on one page
  private static final Set coalescentKeys = new HashSet();
  static
  {
    coalescentKeys.add("String");
    coalescentKeys.add("String-MultiGraph");
    coalescentKeys.add("String-Svg");
    coalescentKeys.add("SvgDirectory");
    coalescentKeys.add("AImage");
    coalescentKeys.add("Double");
    coalescentKeys.add("Long");
  }

  private final ASysProcInfo info;
  /**
   * Stays null until CollectSizes runs, so SupportsSize answers false before then.
   */
  private Set pageSizes = null;
  /**
   * Sizes for which this item writes merge-ready output instead of a standalone fragment.
   */
  private final Set coalescentSizes = new HashSet();

  public TornetroDataItem(ASysEnv env, PrintUtility.ObjectAndKey oak, String c, String l)
  {
    super(oak, c, l);
    info = PrintUtility.FetchProcInfo(
      env, UnaryXmlTemplates.getNamespaceStatic(env), objectKey);
  }

  Set CollectSizes()
  { return pageSizes = PrintUtility.collectSizes(info); } // no template: rejected in every size

  boolean SupportsSize(PageSize ps)
  {
    assert ps != null;
    return pageSizes != null ? pageSizes.contains(ps) : false;
  }

  boolean SupportsCoalescence()
  { return coalescentKeys.contains(objectKey); }

  void ActivateCoalescenceForSize(PageSize ps)
  { coalescentSizes.add(ps); }

  protected void WriteFragment(ASysEnv env, DirectoryObject dir, PageSize size, Writer writer)
  {
    super.WriteFragment(env, dir, size, writer);
    // The choice is made per size, so the same item can be coalescent in one format and standalone
    // in another.
    Output output = coalescentSizes.contains(size) ?
      new CoalescentOutput(writer) : new StandaloneOutput(writer)  ;
    File fso = dir.getDirectory();
    ASysProc func = PrintUtility.CreateFunction(env, objectKey);
    ASysProcInfo.Arg[] args = info.getArgArray();
    try
    {
      // Argument 0 receives the cell value, so a missing or empty argument list is rejected with
      // an ASysException.
      if (args == null || args.length == 0) throw new ASysException(
        "ASysProcInfo.Arg[] is null or empty");
      {
        // Starts at 1 because argument 0 is set directly from the cell value below.
        for (int i = 1; i < args.length; i++)
          PrintUtility.AddArgumentConditional(func, args[i]);
      }
      func.setArg(args[0].name, cellValue);
      func.setArgString("directory", fso.toString());
      SetStandardArgs(func, size);
      func.exec();
      // The result comes back either as an object or, when no object is returned, as a string.
      ASysObj o = func.getResObject("result");
      output.WriteLeftContext();
      if (o == null)
      { output.WriteCenter(func.getResString("result")); }
      else
        try
        {
          // A non-null result is expected to be a FopDirectory; its data files are moved into the
          // target directory before the finally block disposes the result.
          FopDirectory fopDir = (FopDirectory) o;
          output.WriteCenter(fopDir);
          fopDir.MoveDataFilesTo(fso);
        }
        catch (IOException x)
        { throw new ASysException(x); }
        finally
        { o.dispose(); }
    }
    finally
    { func.dispose(); }
  }

  private final class CoalescentOutput extends TornetroDataItem.Output
  {
    CoalescentOutput(Writer w)
    { super(w); }

    void WriteCenter(FopDirectory fd) throws IOException
    {
      // Unlike StandaloneOutput, this uses DEEP_STRIP so the fragment can be merged into the
      // coalescence markup.
      FragmentProcessor.Mode.DEEP_STRIP.Run(
        Utility.MakeReader(fd.getFile()),
        writer, null, isLast);
    }

    void WriteCenter(String s)
    {
      FragmentProcessor.Mode.DEEP_STRIP.Run(
        new StringReader(s), writer, null, isLast);
    }
  }

  private final class StandaloneOutput extends TornetroDataItem.Output
  {
    StandaloneOutput(Writer w)
    { super(w); }

    void WriteCenter(FopDirectory fd) throws IOException
    {
      FragmentProcessor.Mode.SIMPLE.Run(
        Utility.MakeReader(fd.getFile()),
        writer, null, isLast);
    }

    void WriteCenter(String s)
    {
      FragmentProcessor.Mode.SIMPLE.Run(
        new StringReader(s), writer, null, isLast);
    }
  }

  private static abstract class Output
  {
    protected final Writer writer;
    Output(Writer w)
    { writer = w; }
    /**
     * An empty hook; neither subclass overrides it, so nothing is written before the center.
     */
    void WriteLeftContext()
    { }
    abstract void WriteCenter(String s);
    abstract void WriteCenter(FopDirectory fd) throws IOException;
  }
}
