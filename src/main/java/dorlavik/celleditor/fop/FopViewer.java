/*
 * Serves as an abstract cell editor that shows formatted content in an FOViewerComponent placed
 * below the inherited toolbar. BeginEdit creates the viewer from the toolbar, this object and
 * settings built from the editor element. Each Edit re-renders the viewer, Print delegates to it,
 * and EndEdit disposes it before unhooking the print listener.
 */
package dorlavik.celleditor.fop;

import com.dorlavik.swing.foviewer.FOViewerComponent;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.swing.prefs.XmlSettings;
import com.dorlavik.text.sgml.xml.XmlUtility;

import java.awt.BorderLayout;

import javax.print.attribute.PrintRequestAttributeSet;

public abstract class FopViewer
  extends AbstractCellEditor
  implements
  XmlUtility.IReaderSource {

  public ISettings GetSettings() {
    return res;
  }

  public Class GetResourceClass() {
    // Looks the class up on first use and caches it in fopViewerClass.
    return fopViewerClass == null ?
      fopViewerClass = classForName(
        "dorlavik.celleditor.fop.FopViewer") : fopViewerClass;
  }

  public void requestEditorFocus(){
   viewer.RequestFocus();
  }

  protected void Edit() {
    viewer.Render();
  }

  protected boolean Print(PrintRequestAttributeSet printRequestAttributeSet) {
    return viewer.PrintDocument(printRequestAttributeSet, null);
  }

  protected void BeginEdit() {
    // super.BeginEdit must run first because it creates the toolbar the viewer is given.
    super.BeginEdit();
    add(viewer = new FOViewerComponent(toolbar, this, new XmlSettings(
      element)), BorderLayout.CENTER);
  }

  protected void EndEdit() {
    viewer.Dispose();
    super.EndEdit();
  }

  private FOViewerComponent viewer;
  final protected static ISettings res =
    new BundleSettings("dorlavik.celleditor.fop.resources.FopViewer");
  static Class fopViewerClass;

  /**
   * Rethrows a missing class as an unchecked NoClassDefFoundError carrying the same message.
   */
  static Class classForName(java.lang.String className) {
    try {
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }
}
