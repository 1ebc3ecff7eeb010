/*
 * Chooses a cell editor for a value. The value is classified through ASysType, through Error,
 * through the leading characters of a string, or through an ASysObj class name, and each
 * classification yields a prototype editor taken from a shared cache. getCellEditorClass keeps
 * only the prototype's class, and getCellEditor builds a fresh instance of that class and binds it
 * to the owner. Editor classes found by name are loaded on first use; when a load fails, a
 * fallback is cached under that key so the load is not tried again.
 */
package dorlavik.celleditor;

import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.ASystem;

import java.util.HashMap;
import java.util.Map;

import dorlavik.cell.Cell;

public class SCellEditorTools {

  /**
   * Cache keyed by ASysType name, ASysObj class name or string format name such as String.html;
   * the values are prototypes used only for their class.
   */
  private static final Map editors;

  private static final SCellEditor pceNone;
  private static final SCellEditor pceError;
  private static final SCellEditor pceString;
  private static final SCellEditor pceObject;
  private static final SCellEditor pceNumber;
  private static final SCellEditor pceArray;

  static {
    editors = new HashMap( );
    pceNone  = new PCENone( );
    pceError = new PCEError( );
    // All six numeric types share one PCENumber prototype, and all six array types share one
    // PCEArray prototype.
    editors.put( "Byte",     pceNumber      = new PCENumber() );
    editors.put( "Short",    pceNumber );
    editors.put( "Int",      pceNumber );
    editors.put( "Long",     pceNumber );
    editors.put( "Float",    pceNumber );
    editors.put( "Double",   pceNumber );
    editors.put( "Boolean",  new PCEBoolean() );
    editors.put( "Object",   pceObject      = new PCEObject( ) );
    editors.put( "String",   pceString      = new PCEString( ) );
    editors.put( "Byte[]",   pceArray       = new PCEArray( ) );
    editors.put( "Short[]",  pceArray );
    editors.put( "Int[]",    pceArray );
    editors.put( "Long[]",   pceArray );
    editors.put( "Float[]",  pceArray );
    editors.put( "Double[]", pceArray );
  }

  static SCellEditor fromObject( Object value ) {
    SCellEditor result = null;
    int type = ASysType.fromObject( value );
    switch ( type ) {
      // string values
      case 8:  result = fromString( (String)value  );    break;
      // ASysObj values
      case 9:  result = fromASysObj( (ASysObj)value ); break;
      // Returns null when no editor is registered under the type name; getCellEditorClass then
      // falls back to PCENone.
      default: result = (SCellEditor)editors.get( ASysType.NAMES[type] );
    }
    return result;
  }

  /**
   * Checks the cache under the class name first; a class name Foo with no cached entry triggers
   * one reflective load of CEFoo.
   */
  static SCellEditor fromASysObj( ASysObj value ) {
    SCellEditor result = null;
    String className = value.getClassName();
    if ( ( result = (SCellEditor)editors.get( className ) ) != null ) return result;
    try {
      // Class name Foo maps to editor class dorlavik.celleditor.CEFoo.
      Class clazz = ASystem.loadClass( "dorlavik.celleditor.CE" + className );
      result = (SCellEditor)clazz.newInstance();
      editors.put( className, result );
    } catch ( Throwable ex ) {
      ex.printStackTrace( );
      // When loading or instantiating fails, PCEObject is cached under the class name, so that
      // class uses the generic object editor from then on.
      editors.put( className, result = pceObject );
    }
    return result;
  }

  /**
   * Strings that are empty or do not start with '<' go straight to PCEString without touching the
   * cache. Text starting with <html is keyed String.html. Text starting with <?xml is keyed by its
   * XML type, so when Cell.getXmlType returns Svg the result is XCESvg cached under
   * String.xml.Svg. Any other text starting with '<' is keyed String.
   */
  static SCellEditor fromString( String value ) {
    SCellEditor result = null;
    if ( value.length( ) == 0 ) return pceString;
    if ( value.charAt( 0 ) != '<' ) return pceString;
    Class clazz = null;
    String className = null;
    String formatName = null;
    if ( value.startsWith( "<html" ) ) {
      className = "dorlavik.celleditor.PCEStringHtml";
      formatName = "String.html";
    } else if ( value.startsWith( "<?xml " ) )
    {
      String xmlType = Cell.getXmlType( value );
      className = "dorlavik.celleditor.XCE" + xmlType;
      formatName = "String.xml." + xmlType;
    }
    else {
      className = "dorlavik.celleditor.PCEString";
      formatName = "String";
    }
    try {
      if ( ( result = (SCellEditor)editors.get( formatName ) ) == null ) {
        clazz = ASystem.loadClass( className );
        result = (SCellEditor)clazz.newInstance();
        editors.put( formatName, result );
      }
    } catch ( Throwable ex ) {
      ex.printStackTrace( );
      // Caches the PCEString fallback under the format name, so each later value of that format
      // skips the failed load.
      editors.put( formatName, pceString );
      result = pceString;
    }
    return result;
  }

  /**
   * Error values are checked first because they would otherwise be classified by ASysType like any
   * other object; a null from the lookup becomes PCENone, so this method does not return null from
   * that path.
   */
  public static Class getCellEditorClass( Object value ) {
    SCellEditor cellEditor = null;
    if ( value instanceof dorlavik.cell.Error ) {
      cellEditor = pceError;
    } else {
      cellEditor = fromObject( value );
    }
    if ( cellEditor == null ) cellEditor = pceNone;
    return cellEditor.getClass();
  }

  public static SCellEditor getCellEditor( Object value,
                                           SCellEditorOwner owner ) {
    return getCellEditor( getCellEditorClass( value ), owner );
  }

  /**
   * Creates a new editor on each call, so cached prototypes are never handed to an owner; returns
   * null when the class cannot be instantiated through a no-argument constructor or the cast
   * fails.
   */
  public static SCellEditor getCellEditor( Class clazz, SCellEditorOwner owner ) {
    SCellEditor result;
    try {
      result = (SCellEditor)clazz.newInstance();
      result.setEditorOwner( owner );
    } catch ( Throwable ex ) {
      ex.printStackTrace( );
      result = null;
    }
    return result;
  }
}
