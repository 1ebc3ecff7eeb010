/*
 * Static wrappers over native functions from the toolsShell library: opening an object through the
 * shell, and reading or writing string, int and double values in the default profile or in a named
 * profile file. Numeric getters pass their default as text to the native string getter and parse
 * whatever text comes back. Numeric writers store String.valueOf of the value, so numbers are kept
 * as text in both directions.
 */
package tools;

import tornetro.APlugin;
import tornetro.lib.AlviRex;

/**
 Static calls for Windows API functions, operated with INI-files etc.
 All methods of this class must not be called for non-Windows platforms.

*/
public class Shell 
   implements AlviRex,APlugin
{
  public static boolean open(String object)
  { return shellExecuteOpen(object); }


  public static String getProfileString(String app, String key, String defVal)
  { return shellGetProfileString(app,key,defVal); }


  /**
   * Parsing happens after the native call, so a stored value that is not an integer throws
   * NumberFormatException instead of yielding the default.
   */
  public static int getProfileInt(String app,String key, int defVal)
  { return Integer.parseInt(shellGetProfileString(
        app,key,String.valueOf(defVal))); }


  /**
   * A default of 2.5 is passed as "2.5", so an absent key parses back to 2.5.
   */
  public static double getProfileDouble(String app,String key, double defVal)
  { return Double.parseDouble(shellGetProfileString(
        app,key,String.valueOf(defVal))); }


  public static boolean writeProfileString(String app, String key, String val)
  { return shellWriteProfileString(app,key,val); }


  public static boolean writeProfileInt(String app,String key, int val)
  { return shellWriteProfileString(app,key,String.valueOf(val)); }


  public static boolean writeProfileDouble(String app,String key, double val)
  { return shellWriteProfileString(app,key,String.valueOf(val)); }



  public static String getPrivateProfileString(String file, String app,
    String key, String defVal)
  { return shellGetPrivateProfileString(file,app,key,defVal); }


  /**
   * Same text round trip as getProfileInt, with the file argument selecting which profile file is
   * read.
   */
  public static int getPrivateProfileInt(String file, String app,
    String key, int defVal)
  { return Integer.parseInt(shellGetPrivateProfileString(
        file, app,key,String.valueOf(defVal))); }


  public static double getPrivateProfileDouble(String file,
    String app,String key, double defVal)
  { return Double.parseDouble(shellGetPrivateProfileString(
        file,app,key,String.valueOf(defVal))); }


  public static boolean writePrivateProfileString(String file,
      String app, String key, String val)
  { return shellWritePrivateProfileString(file,app,key,val); }


  public static boolean writePrivateProfileInt(String file,
      String app,String key, int val)
  { return shellWritePrivateProfileString(file,app,key,String.valueOf(val)); }


  public static boolean writePrivateProfileDouble(String file,
      String app,String key, double val)
  { return shellWritePrivateProfileString(file,app,key,String.valueOf(val)); }


  private native static boolean shellExecuteOpen(String object);
  private native static String shellGetProfileString(String app, String key,
                                              String defVal);
  private native static boolean shellWriteProfileString(String app, String key,
                                              String val);
  private native static String shellGetPrivateProfileString(
    String file, String app, String key, String defVal);
  private native static boolean shellWritePrivateProfileString(
    String file, String app, String key, String val);


  /**
   * The library is loaded once when the class initializes; if it cannot be found, class
   * initialization fails and no method of this class can run.
   */
  static
  {
    System.loadLibrary("toolsShell");
  }

}
