/*
 * Image cell editor. Its value is XML that TypeCast parses into an object, and the loaded AImage
 * is shown in a CImage view with panning. BeginEdit builds the view and its toolbar, Edit loads
 * and shows the image, and EndEdit clears the view and disposes the image, so these calls are
 * expected in that order. A browse action opens the file behind the cell's URI with the system
 * shell.
 */
package dorlavik.celleditor;

import tornetro.lib.AImage;
import tornetro.lib.ATimer;

import com.dorlavik.component.CImage;
import com.dorlavik.swing.PanCapability;
import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import dorlavik.cell.TypeCast;
import dorlavik.celleditor.fop.AbstractCellEditor;

import tools.Shell;

public final class XCEXImage extends AbstractCellEditor {
  /**
   * Static, so all instances share one settings object loaded from the bundle named after this
   * class.
   */
  private static final ISettings res = new BundleSettings( XCEXImage.class.getName( ) );
  private final CImage view = new CImage( );
  private PanCapability panCapability;
  private AImage image;

  public XCEXImage( ) {
    super( );
  }

  /**
   * The view has to be added and outfitted after the base class has set up the editor and its
   * toolbar; PanCapability is created last because it attaches to the view's layered pane and
   * scroll pane.
   */
  protected void BeginEdit( ) {
    super.BeginEdit( );
    unhookPrint( );
    add( view, BorderLayout.CENTER );
    new ComponentOutfitter( this )
    .Outfit( new OutfitContext( this, GetResourceClass( ), toolbar, "XCEImageToolbar" ) );
    panCapability = new PanCapability( view.jLayeredPane, view.jScrollPane );
  }

  protected void EndEdit( ) {
    // Clear the image from the view before it is disposed.
    view.setImage( null, 1.0, 0 );
    if ( image != null ) {
      image.dispose( );
      // Clearing the field means a repeated EndEdit does not dispose the same image twice.
      image = null;
    }
    super.EndEdit( );
  }

  /**
   * The environment name is the current time in milliseconds. The field is set only after setImage
   * succeeds, so when loading fails the exception is printed and the field keeps its earlier
   * value.
   */
  protected void Edit( ) {
    TypeCast tc = this.getTypeCast( );
    try {
      AImage loaded = (AImage)tc.getObject( owner.getEnv( String.valueOf( ATimer.timems( ) ) ) );
      view.setImage( loaded, 1.0, 0 );
      image = loaded;
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  public ISettings GetSettings( ) {
    return res;
  }

  /**
   * Resolves the class once and caches it in a static field shared by all instances.
   */
  public Class GetResourceClass( ) {
    return resourceClass == null ? ( resourceClass = classForName( "dorlavik.celleditor.XCEXImage" ) )
        : resourceClass;
  }

  public void requestEditorFocus( ) {
    view.requestFocus( );
  }

  /**
   * Parses the value's XML text again on each call, so it reflects the current value.
   */
  private TypeCast getTypeCast( ) {
    dorlavik.cell.TypeCast tc = TypeCast.createFromXml( value.toString( ) );
    assert ( tc != null );
    return tc;
  }

  /**
   * Resolves the TypeCast URI to a canonical file path and asks the system shell to open it; an
   * IOException is printed, and other exceptions propagate.
   */
  public final class BrowseButtonActionListener extends AbstractListener implements ActionListener {
    public void actionPerformed( ActionEvent e ) {
      try {
        Shell.open( (new File( getTypeCast( ).toURI( ) ) ).getCanonicalPath( ) );
      } catch ( IOException x ) {
        x.printStackTrace( );
      }
    }

  }

  static Class resourceClass;
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers such
   * as GetResourceClass need no throws clause.
   */
  static Class classForName( String className) {
    try {
      return Class.forName( className);
    } catch ( ClassNotFoundException e) {
      throw new NoClassDefFoundError( e.getMessage( ) );
    }
  }
}
