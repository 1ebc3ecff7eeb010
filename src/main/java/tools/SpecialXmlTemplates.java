/*
 * Report plugin that supplies the special-templates namespace by passing this class and that name
 * to Namespace.GetNode. The class object is loaded by name on first use and cached in a static
 * field; the instance method just delegates to the static lookup.
 */
package tools;

import tornetro.ASysEnv;

import tools.xmlreport.Namespace;

/**
* Xml-report plugin with the namespace <tt>special-templates</tt>.
*/
public final class SpecialXmlTemplates extends AbstractXmlReportPlugin
{
  public static Namespace getNamespaceStatic(ASysEnv env)
  {
    return Namespace.GetNode(env,
        templatesClass!=null ? templatesClass :
        (templatesClass=loadClass("tools.SpecialXmlTemplates")),
        "special-templates");
  }

  Namespace GetNamespace(ASysEnv env)
  {
    return getNamespaceStatic(env);
  }

  static Class templatesClass = null;

  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an unchecked error carrying the original message, so callers need
      // no checked-exception handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
