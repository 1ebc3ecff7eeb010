/*
 * Holds one cell's value together with its title, renderer, processor reference and a free-form
 * property map. It also copies values between cells and extracts a type name from XML text. A
 * title can be locked by setting it with the protected flag; after that, setTitle calls no longer
 * change it, while the constructors write the title directly. assignValue copies another cell's
 * value according to the type code ASysType reports, and the static getXmlType needs no instance.
 */
package dorlavik.cell;

import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASysType;

import java.lang.reflect.Array;
import java.util.HashMap;

import dorlavik.cell.renderer.CellRenderer;

public class Cell {
  public Object value;
  public long modification;
  public CellRenderer cellRenderer;
  private String title;
  private boolean titleProtected;
  public Proc proc;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    setTitle(title, false);
  }

  /**
   * The check reads the current lock, so a call passing true sets the title and locks it in one
   * step; later calls, including ones passing false, are ignored.
   */
  public void setTitle(String title, boolean titleProtected) {
    if (!this.titleProtected) {
      this.title = title;
      this.titleProtected = titleProtected;
    }
  }

  public boolean isTitleProtected() {
    return titleProtected;
  }

  public final HashMap properties = new HashMap();

  public Cell() {}

  /**
   * The default title is the ASysType name for the value's type code, looked up by index in NAMES.
   */
  public Cell(Object value) {
    this.value = value;
    this.title = ASysType.NAMES[ASysType.fromObject(value)];
  }

  public Cell(Object value, String title) {
    this.value = value;
    this.title = title;
  }

  /**
   * Returns an empty string rather than null when there is no processor or it has no name.
   */
  public String getProcName() {
    if (this.proc == null) {
      return "";
    }
    if (this.proc.name == null) {
      return "";
    }
    return this.proc.name;
  }

  /**
   * A null source clears the value. Otherwise type codes 1 to 8 share the same object, code 9 gets
   * a copy from the environment's cloneObject, and codes 10 to 15 get a new primitive array of the
   * same length filled by System.arraycopy. Any code not listed leaves this.value unchanged.
   */
  public void assignValue(ASysEnv aSys, Cell from) {
    if (from == null) {
      this.value = null;
    } else {
      int len;
      switch (ASysType.fromObject(from.value)) {
        case 0:
          this.value = null;
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          this.value = from.value;
          break;
        case 9:
          this.value = aSys.cloneObject((ASysObj) from.value);
          break;
        case 10:
          len = Array.getLength(from.value);
          this.value = new byte[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
        case 11:
          len = Array.getLength(from.value);
          this.value = new short[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
        case 12:
          len = Array.getLength(from.value);
          this.value = new int[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
        case 13:
          len = Array.getLength(from.value);
          this.value = new long[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
        case 14:
          len = Array.getLength(from.value);
          this.value = new float[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
        case 15:
          len = Array.getLength(from.value);
          this.value = new double[len];
          System.arraycopy(from.value, 0, this.value, 0, len);
          break;
      }
    }
  }

  /**
   * Looks only at the first 512 characters and returns either the DOCTYPE name or the first
   * element name with its first letter uppercased. A dashed element name becomes camel case, so
   * "<my-doc>" gives "MyDoc": len2 is 6 with one dash, giving a 5-character result. Text with no
   * such tag returns an empty string.
   */
  public static String getXmlType(String xml) {
    int len = xml.length(), Limit = 512;
    if (len > Limit) {
      len = Limit;
    }
    int i = 0, ofs = 0;
    int len2 = 0, dashCount = 0;
    char[] ch = new char[len];
    xml.getChars(0, ch.length, ch, 0);
    len--; // will be index of ch[len] in the following "for"
    // Scanning starts at index 6 and stops one before the last kept index, so ch[i + 1] always
    // stays in bounds.
    for (i = 6; i < len; i++) {
      if (ch[i] == '<') {
        if (ch[i + 1] == '!') {
          if (xml.startsWith("DOCTYPE ", i + 2)) {
            ofs = i + 10;
            while (ofs < len && !Character.isLetter(ch[ofs])) {
              ofs++;
            }
            len2 = 1;
            while (ofs + len2 + 1 < len && Character.isLetterOrDigit(ch[ofs + len2])) {
              len2++;
            }
            break;
          }
        } else if (Character.isLetter(ch[i + 1])) {
          ofs = i + 1;
          len2 = 1;
          while (ofs + len2 <= len) {
            char ch1 = ch[ofs + len2];
            if (Character.isLetterOrDigit(ch1)) {
              // nothing to do
            } else if (ch1 == '-') {
              dashCount++;
            } else {
              break;
            }
            len2++;
          }
          while (ofs + len2 + 1 < len && Character.isLetterOrDigit(ch[ofs + len2])) {
            len2++;
          }
          break;
        }
      }
    }
    if (len2 > 0) {
      // find type name
      if (dashCount == 0) {
        ch[ofs] = Character.toUpperCase(ch[ofs]);
        return new String(ch, ofs, len2);
      } else {
        char[] ch1 = new char[len2 - dashCount];
        boolean upperCase = true;
        for (i = 0; i < ch1.length; ofs++) {
          char cc = ch[ofs];
          if (cc == '-') {
            upperCase = true;
          } else if (upperCase) {
            ch1[i++] = Character.toUpperCase(cc);
            upperCase = false;
          } else {
            ch1[i++] = cc;
          }
        }
        return new String(ch1);
      }
    } else {
      return "";
    }
  }
}
