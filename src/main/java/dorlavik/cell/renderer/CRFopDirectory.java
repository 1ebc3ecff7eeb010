/*
 * Supplies the FOP renderer with the document for a FopDirectory value. GetReader prefers the
 * directory's own reader. If creating that reader throws IOException, it falls back to a generated
 * page listing the directory's entries, filled into the default_directory_page template.
 */
package dorlavik.cell.renderer;

import tornetro.lib.AStrings;
import tornetro.lib.FopDirectory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import dorlavik.cell.renderer.fopsvg.FopCellRenderer;

public final class CRFopDirectory extends FopCellRenderer {

  static Class classRef;

  public Reader GetReader() {
    try {
      return ((FopDirectory)value).CreateReader();
    } catch (IOException x) {}
    return new StringReader(MakeDefaultPage(((FopDirectory)value).getDirectory()));
  }



  /**
   * The FilenameFilter serves only as a per-entry callback: accept counts each name, appends it
   * XML-escaped as a 14pt fo:block, and returns true. The template receives {entry count, block
   * markup}; with no entries it gets 0 and an empty buffer.
   */
  private final String MakeDefaultPage(final File dir) {
    assert dir != null;
    final class FileList {
      private StringBuffer sb = new StringBuffer();
      private int nFiles = 0;
      FileList() {
        dir.list(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            ++nFiles;
            sb.append("<fo:block font-size=\"14pt\">").append(AStrings.ctrlsToXml(name)).append("</fo:block>");
            return true;
          }
        });
      }
      Object[] MakeArray() {
        return new Object[] {new Integer(nFiles), sb};
      }
    }
    return LoadSimpleDocument("default_directory_page", new FileList().MakeArray());
  }



  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
