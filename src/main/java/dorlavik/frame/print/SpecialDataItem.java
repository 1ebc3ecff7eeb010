package dorlavik.frame.print;

import tornetro.ASysEnv;

import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.util.Set;

import tools.SpecialXmlTemplates;

final class SpecialDataItem
  extends DocumentDataItem
{
  private     ASysEnv  env;

  private     Set      pageSizes = null;  // Instances of com.dorlavik.text.sgml.xml.fop.PageSize


  public SpecialDataItem (ASysEnv env, PrintUtility.ObjectAndKey oak)
  {
    super (oak, "", "");
    assert env != null;
    this.env = env;
  }


  // запоминает и возвращает размеры листов, поддерживаемые специальной формой
  Set  CollectSizes ()
  {
    // Caches the result. SupportsSize answers false for every size until this has been called, and
    // for every size when the description could not be fetched.
    return pageSizes = PrintUtility.collectSizes (PrintUtility.FetchProcInfo (env, SpecialXmlTemplates.getNamespaceStatic (env), "SpecialForm"));
  }


  boolean SupportsSize (PageSize ps)
  {
    assert ps != null;

    return pageSizes != null ? pageSizes.contains (ps) : false;
  }
}
