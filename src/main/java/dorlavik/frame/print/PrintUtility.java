/*
 * Gathers static helpers for the print code: pairing values from the tornetro environment with a
 * type key, looking up procedure descriptions, and building page sizes from paper and orientation
 * arguments. ObjectAndKey.fromTornetroObject folds numeric types into Long or Double keys and
 * hands strings to EffectiveClasses.MakeTuple, which reads the text to choose an XML, HTML or
 * plain string key. FetchProcInfo yields a description or null; collectSizes turns that
 * description into every size and orientation pair, and AddArgumentConditional copies argument
 * defaults into a procedure call.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.s7.S7Export;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.util.HashSet;
import java.util.Set;

import dorlavik.cell.Cell;
import dorlavik.cell.TypeCast;

import tools.UnaryXmlTemplates;
import tools.xmlreport.Namespace;
import tools.xmlreport.Utility;

final class PrintUtility
{
  /**
   * Calls the inherited getExportable; any failure in the lookup is printed and reported as null.
   */
  private static final class OpenExport
    extends S7Export
  {
    static ASysProcInfo  GetProcInfo (ASysEnv env, Namespace   n, String exportName)
    {
      assert env != null && n != null && exportName != null;

      try
        {
          return getExportable (env, n.GetName ()).getProcInfo (env, exportName);
        }
      catch (Exception x)
        {
          x.printStackTrace ();

          return null;
        }
    }
  }


  final static class ObjectAndKey
  {
    /**
     * Integer type names fold to Long and floating type names to Double, so each numeric family
     * shares one key.
     */
    private static final Set  integerPrefices = new HashSet ();
    private static final Set  floatPrefices = new HashSet ();

    static
      {
        integerPrefices.add ("Byte");
        integerPrefices.add ("Short");
        integerPrefices.add ("Int");
        integerPrefices.add ("Long");

        floatPrefices.add ("Float");
        floatPrefices.add ("Double");
      }


    private final Object  object;
    private final String  key;


    private ObjectAndKey (Object object, String key)
    {
      this.object = object;
      this.key = key;
    }


    Object  getObject ()
    {
      return object;
    }

    String  getKey ()
    {
      return key;
    }


    static ObjectAndKey  fromTornetroObject (ASysEnv env, Object d)
    {
      assert d != null;

      String className = ASysType.getClassName (d);

      // Values whose type the environment cannot name are rejected.
      if (className == null)
        throw new IllegalArgumentException ();

      // Strings are classified by their content rather than by their type.
      if ("String".equals (className))
        {
          return EffectiveClasses.MakeTuple (env, d);
        }

      String  base = Strings.ExtractToLast (className, "[]");

      if (integerPrefices.contains (base))
        base = "Long";
      else if (floatPrefices.contains (base))
        base = "Double";

      // The plural suffix depends on the Java object, not on the name: if the extracted base is
      // "Int", the key is "Long", or "Longs" when the value is a Java array.
      return new ObjectAndKey (d, d.getClass ().isArray () ? new StringBuffer (base).append ("s").toString () : base);
    }
  }


  static final class EffectiveClasses
  {
    /**
     * XML root types kept as strings; their key is NAMESPACE plus the type, so "Fo" gives
     * "String-Fo", equal to FO.
     */
    private static final Set  xmlTypes = new HashSet ();

    static
      {
        xmlTypes.add ("MultiGraph");
        xmlTypes.add ("Graph");
        xmlTypes.add ("Svg");
        xmlTypes.add ("Fo");
      }


    static final String  NAMESPACE = "String-";
    static final String  FO = "String-Fo";
    static final String  HTML = "String-Html";


    static ObjectAndKey  MakeTuple (ASysEnv env, Object d)
    {
      String  key = null;
      Object  object = d;
      String  s = d.toString ();

      // Only a case-sensitive "<?xml" prefix marks XML, while the HTML test below ignores case.
      if (s.startsWith ("<?xml"))
        {
          String  t = Cell.getXmlType (s);

          if (xmlTypes.contains (t))
            key = new StringBuffer (NAMESPACE).append (t).toString ();
          else
            {
              // Other XML is tried as a serialized typed value; on success both the key and the
              // object come from it.
              TypeCast  tc = TypeCast.createFromXml (s);

              if (tc != null)
                {
                  try
                    {
                      key = tc.getClassName ();
                      object = tc.getObject (env);
                    }
                  catch (Exception x)
                    {
                      // When conversion fails the key falls back to plain string, and object keeps
                      // the original value because its assignment never completed.
                      key = "String";
                    }
                }
              else
                key = s;
            }
        }
      else if (Strings.StartsWithIgnoreCase (s, "<html"))
        key = HTML;
      else
        key = "String";

      return new ObjectAndKey (object, key);
    }
  }


  private PrintUtility ()
  {
  }


  static  boolean  HasFONature (String type)
  {
    assert type != null;

    // The first literal is the same text as EffectiveClasses.FO.
    return "String-Fo".equals (type) ||
      "FopDirectory".equals (type);
  }


  // при ошибке получения описания возвращает null
  static ASysProcInfo  FetchProcInfo (ASysEnv env, Namespace n, String typeName)
  {
    // Form-object types must not be looked up as procedures.
    assert !HasFONature (typeName);

    return OpenExport.GetProcInfo (env, n, typeName);
  }


  // метод никогда не возвращает нуль
  private static ASysProcInfo.Arg.Enum[]  FetchInfoEnums (ASysProcInfo info, Utility.EnvString  e)
  {
    assert info != null && e != null;

    return FetchEnums (GetInfoArg (info, e.GetName ()), e.GetFallback ());
  }


  private static ASysProcInfo.Arg  GetInfoArg (ASysProcInfo info, String name)
  {
    assert info != null && name != null;

    return info.getArgArray ()[info.getArgIndex (name)];
  }


  // метод никогда не возвращает нуль
  private static ASysProcInfo.Arg.Enum[]  FetchEnums (ASysProcInfo.Arg arg, String fallback)
  {
    assert arg != null;

    // With no enumeration, the argument offers one choice, its default or else the fallback, with
    // an empty label.
    return arg.enums != null ? arg.enums : new ASysProcInfo.Arg.Enum[] {
      new ASysProcInfo.Arg.Enum (arg.defaultValue != null ? arg.defaultValue : fallback, "")
    };
  }


  static void  AddArgumentConditional (ASysProc func, ASysProcInfo.Arg  arg)
  {
    assert func != null && arg != null;

    // Paper size and orientation are skipped even when they have defaults; every other argument
    // with a default receives it.
    if (arg.defaultValue != null &&
        !Utility.PAPER_SIZE.GetName ().equals (arg.name) &&
        !Utility.PAGE_ORIENTATION.GetName ().equals (arg.name))
      {
        try
          {
            // The default text becomes an instance of the Java class named by the argument type; a
            // failure is printed and leaves the argument unset.
            func.setArg (arg.name, Strings.CreateInstance (ClassNameTornetroToJava (arg.className), arg.defaultValue));
          }
        catch (Exception x)
          {
            x.printStackTrace ();
          }
      }
  }


  private static String  ClassNameTornetroToJava (String name)
  {
    assert name != null;

    // Only Int is renamed; every other name passes through unchanged.
    return "Int".equals (name) ? "Integer" : name;
  }


  static ASysProc  CreateFunction (ASysEnv env, String fName)
  {
    return UnaryXmlTemplates.getNamespaceStatic (env).CreateFunction (env, fName);
  }


  // все сочетания размеров бумаги и ориентаций страницы
  static  Set  collectSizes (ASysProcInfo info)
  {
    // A null info, which FetchProcInfo gives when it fails, offers no size. For example, 3 sizes
    // and 2 orientations give 6 PageSize combinations.
    if (info == null)
      return new HashSet ();
    // When an argument lists no enumeration, its default or the fallback becomes the single
    // choice, so that axis still yields one value.
    ASysProcInfo.Arg.Enum []  sizes = FetchInfoEnums (info, Utility.PAPER_SIZE);
    ASysProcInfo.Arg.Enum [] orientations = FetchInfoEnums (info, Utility.PAGE_ORIENTATION);

    Set  pageSizes = new HashSet ();

    // Orientation is the outer loop; the HashSet keeps one copy of any combinations that PageSize
    // treats as equal.
    for (int i = 0; i < orientations.length; i++)
      for (int j = 0; j < sizes.length; j++)
        {
          PageSize  ps = PageSize.Create (sizes[j].value, orientations[i].value);

          pageSizes.add (ps);
        }

    return pageSizes;
  }
}
