/*
 * Reads and writes AImage files held in numbered register slots, in a "register" folder under the
 * directory from the "swarm" profile entry. Register number 0 selects the slot named by "current"
 * in register.ini. Slot numbers become zero-padded file names. getRegister returns null on any
 * failure, and setRegister returns the slot it resolved.
 */
package com.dorlavik;

import tornetro.APlugin;
import tornetro.lib.AImage;

import tools.Shell;

public class Dorlavik600 implements APlugin
  {
  private static String getMainPath()
    {
    String res = Shell.getProfileString("swarm", "swarmdir", "");
    if(res == null || res.length() <= 0) return null;
    return res;
    }

  private static String getRegisterPath()
    {
    String path = getMainPath();
    if(path != null) return path + "/register";
    return null;
    }

  private static int getActiveRegister()
    {
    String path = getRegisterPath();
    if(path != null)
      return Shell.getPrivateProfileInt(getRegisterPath() +
        "/register.ini", "common", "current", 0);
    else return -1;
    }

  private static int getRegisterNumber(int register)
    {
    if(register < 0 || register > 999) return -1;
    // A missing directory makes getActiveRegister return -1, and a stored 0 stays 0;
    // getRegisterFileName rejects both.
    if(register == 0) register = getActiveRegister();
    return register;
    }
  
  private static String getRegisterFileName(int register)
    {
    register = getRegisterNumber(register);
    if(register <= 0) return null;
    // Pads to three digits: register 7 gives "imreg007.rg" and 42 gives "imreg042.rg".
    return "imreg" + (register < 10 ? "00" : register < 100 ? "0" : "") +
      register + ".rg";
    }
    
  public static AImage getRegister(int register)
    {
    String path = getRegisterPath();
    AImage res = null;
    String name = getRegisterFileName(register);
    if(path != null && name != null)
      {
      try
        {
        res = new AImage(path + "/" + name);
        }
      catch(Exception ex)
        {
        ex.printStackTrace();
        }
      }
    return res;
    }
    
  public static int setRegister(AImage image, int register)
    {
    String path = getRegisterPath();
    int res = -1;
    if(path != null)
      {
      res = getRegisterNumber(register);
      String name = getRegisterFileName(res);
      if(name != null)
        image.saveToFile(path + "/" + name,
          "img600", "p=no");
      }
    // A result of zero or less means nothing was saved.
    return res;
    }
    
  }
