/*
 * A spreadsheet-like Swing table that shows 1-based row numbers in a row header, saves and
 * restores column widths, row heights, anchor cell and scroll position as attribute strings, and
 * moves cells by clipboard and drag-and-drop. On export, the button-1 and button-3 drag
 * recognizers call onStartDND. TableTransferHandler.createTransferable then wraps the selected
 * cells in a TableTransferable that offers panel, text, html, file and image flavors, and
 * exportDone undoes the export state through onEndDND. On import, importData (paste) and
 * TableDropTarget.drop choose a method by flavor, and that method writes cells inside a
 * SysExec.Execable run against the SModel and then calls model.exec. initDND must run after an
 * SModel is installed, because it reads the SConf from it and installs the handler, drop target
 * and listeners. A button-3 drop blocks its exec on sDnDAction until the popup menu picks an
 * action or closes.
 */
package dorlavik.table;

import tornetro.ASysEnv;
import tornetro.ASysObj;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.ATools;
import tornetro.lib.HtmlPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.TypeCast;
import dorlavik.exec.SysExec;
import dorlavik.frame.SConf;

/**
 * Implements SAttributable through getAttributeNames, getAttributeValue and setAttributeValue.
 * tableChanged reuses the same width and height strings to survive model rebuilds.
 */
public class STable extends JTable implements SAttributable
{
  // static values
  
  public static boolean DEBUG = false;
  
  /**
   * One-shot switch: the next importData clears it and, if text is offered, opens the paste-as
   * dialog instead of the normal flavor dispatch. Otherwise that import returns false.
   */
  public boolean pasteAsMode;

  /**
   * Supplies the texts of the three drag-and-drop popup menu items in jbInit.
   */
  static final ResourceBundle resSTable = ResourceBundle.getBundle("dorlavik.table.ResSTable");
  
  /**
   * Evaluated once at class load from the java.version property. When it is true, onStartDND
   * suspends ASystem and onEndDND resumes it.
   */
  static final boolean doSuspendOnDnD = !System.getProperties().getProperty("java.version").startsWith("1.4.1");
  
  /**
   * Read through isLinkChooserMode. While it is true, setLinkChooserMode keeps a timer repainting
   * the anchor cell.
   */
  boolean linkChooserMode;
  /**
   * Created lazily on the first switch into link chooser mode, then stopped and restarted instead
   * of being recreated.
   */
  Timer linkChooserModeTimer;
  /**
   * Start at -1, the value JTable's rowAtPoint and columnAtPoint give when no row or column is
   * hit.
   */
  public int linkChooserSelectedRow = -1;
  public int linkChooserSelectedCol = -1;
  
  /**
   * Assigned in initDND from the model and null before that. Every paste and drop asks it whether
   * the target cell's object or function is protected before writing.
   */
  SConf sConf;

  /**
   * A one-column table used as the row header. Its row count is read from this table's model on
   * every call, and row index i shows the number i+1. configureEnclosingScrollPane installs it,
   * and both setRowHeight overrides mirror heights into it so numbers stay level with their rows.
   */
  private JTable rowHeaderView = new JTable
    ( 
      new AbstractTableModel () 
      {
        
        // ###############################################
        // ### implementation of abstract model methods ###
        // ###############################################
        
        public int getRowCount () { return STable.this.getModel().getRowCount(); } 
        public int getColumnCount () { return 1; }
        // Row index 0 displays 1, index 9 displays 10.
        public Object getValueAt (int rowIndex, int columnIndex) { return new Integer(rowIndex+1); }
        
      }
    )
    {
      
      // ###############################################
      // ################# overriden methods ###########
      // ###############################################
      
      // override dimension
      public Dimension getPreferredScrollableViewportSize() 
      {
        // Keeps the height JTable computes but forces the header strip to 32 pixels wide.
        Dimension old = super.getPreferredScrollableViewportSize();
        return new Dimension(32, old.height);
      }
      
      // override to center values
      public TableCellRenderer getDefaultRenderer(Class columnClass)
      {
        // Every column class gets the one static renderer. The alignment is reset to centered on
        // each request because the renderer object is shared.
        STable.rowHeaderViewDefaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        return STable.rowHeaderViewDefaultTableCellRenderer;
      }  
      
    }; 
  
  /**
   * A static renderer shared by every row header. It copies the foreground, background and font of
   * the rendering table's column header, and uses the look-and-feel header cell border, so the
   * numbers look like column headings.
   */
  static DefaultTableCellRenderer rowHeaderViewDefaultTableCellRenderer = new DefaultTableCellRenderer()
  {
    
    // override to use font and colors of regular headers
    public Component getTableCellRendererComponent
      ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      // With no table or no header, the colors and font from the previous call stay in effect.
      if ( table != null )
      {      
        JTableHeader header = table.getTableHeader();        
        if ( header != null ) 
        {      
          setForeground ( header.getForeground() );      
          setBackground ( header.getBackground() );      
          setFont ( header.getFont () );
        }
      }
      // A null value renders as an empty label rather than the text "null".
      setText ( (value == null) ? "" : value.toString() );    
      setBorder ( UIManager.getBorder("TableHeader.cellBorder") );    
      return this;  
    }
    
  }; 
  
  /**
   * Starts at 120 pixels. -1 means no default: getAttributeValue then leaves it out of the width
   * string, and setAttributeValue leaves columns without an explicit width untouched.
   */
  private int defaultCellWidth = 120;
  
  // attributes
  
  private static final String ATTR_WIDTH = "width";
  private static final String ATTR_HEIGHT = "height";
  private static final String ATTR_ANCHOR = "anchor";
  private static final String ATTR_SCROLL = "scroll";
  
  /**
   * getAttributeNames hands out this array itself, so its order is the order callers see.
   */
  private static final String[] ATTRS = new String[] { ATTR_WIDTH, ATTR_HEIGHT, ATTR_ANCHOR, ATTR_SCROLL };
  
  /**
   * Set by the first width attribute applied. If it is still false when setAttributeValue gets a
   * null name, defaultCellWidth is applied to all columns before the table is shown.
   */
  protected boolean isDefaultWidthAssigned;
  
  // #########################
  // ### D N D   P A R T S ###
  // #########################
  
  // nested classes
  
  class B3DragGestureRecognizer extends BasicDragGestureRecognizer
  {
    
    protected boolean isDragPossibleEx(MouseEvent e)
    {
      // Masks the extended modifiers. For a plain button-1 drag the button-3 bit is clear, so the
      // test yields true; with button 3 down it yields false.
      int mods = e.getModifiersEx();
      return (mods & InputEvent.BUTTON3_DOWN_MASK) != InputEvent.BUTTON3_DOWN_MASK;
    }
    
    protected void beforeExportAsDrag() 
    { 
      // Must be set before the panel is built. exportDone clears it again, so a later button-1
      // export is not mistaken for a button-3 one.
      b3DragGestureRecognizerIsButton3 = true;
      STable.this.onStartDND();
    }
    
    /**
     * A drag may start only if the superclass allows it, initDND has enabled DnD, and the press
     * lies on a cell that is already selected. Pressing on an unselected cell, or outside the grid
     * where row or column is -1, returns false and leaves ordinary selection behaviour in charge.
     */
    protected boolean isDragPossible(MouseEvent e)
    {
      if ( super.isDragPossible(e) )
      {
        JTable table = (JTable)getComponent(e);
        if ( isDNDEnabled )
        {
          Point p = e.getPoint();
          int row = table.rowAtPoint(p);
          int column = table.columnAtPoint(p);
          if ( column != -1 && row != -1 )
            if ( table.isCellSelected(row, column) )
              return true;
        }
      }
      return false;
    }
    
  } // class B3DragGestureRecognizer
  
  /**
   * Same gesture test as the button-3 recognizer but keyed to button 1. It does not set the
   * button-3 flag, so drops from it paste objects directly without the menu.
   */
  class B1DragGestureRecognizer extends BasicDragGestureRecognizer
  {
    
    /**
     * True unless button 1 is fully held in the extended modifiers.
     */
    protected boolean isDragPossibleEx(MouseEvent e)
    {
      int mods = e.getModifiersEx();
      return (mods & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK;
    }
    
    protected void beforeExportAsDrag() 
    { 
      // Freezes the selection snapshot and, when configured, suspends ASystem before the export
      // begins.
      STable.this.onStartDND();
    }
    
    /**
     * Requires DnD enabled and the pressed cell to be part of the current selection, as in the
     * button-3 recognizer.
     */
    protected boolean isDragPossible(MouseEvent e)
    {
      if ( super.isDragPossible(e) )
      {
        JTable table = (JTable)getComponent(e);
        if ( isDNDEnabled )
        {
          Point p = e.getPoint();
          int row = table.rowAtPoint(p);
          int column = table.columnAtPoint(p);
          if ( column != -1 && row != -1 )
            if ( table.isCellSelected(row, column) )
              return true;
        }
      }
      return false;
    }
    
  } // class B1DragGestureRecognizer
  
  /**
   * Drives both clipboard and drag export and import for the table. env, dndRoot, dndFiles and
   * dndImage are per-export scratch state created lazily while flavors are requested and released
   * in exportDone. saveDisableForcingGc keeps the value of AImage.disableForcingGc from before
   * createTransferable changed it.
   */
  class TableTransferHandler extends TransferHandler
  {
    
    ASysEnv env;    
    /**
     * Its directory is the folder where getPanelAsFileList writes exported cells as files.
     */
    HtmlPage dndRoot;
    /**
     * Maps link.single() to the file written for that cell, so repeated file-flavor requests
     * during one export reuse the same files.
     */
    Map dndFiles;
    /**
     * Caches the first exported image so getFirstImage converts it only once per export.
     */
    Image dndImage;
    boolean saveDisableForcingGc;

    /**
     * A snapshot of the exported cell links plus the anchor row and column. The offered flavors
     * are recomputed from the current cell contents on every request by building a new TestLinks.
     */
    class TableTransferable implements Transferable
    {
          
      /**
       * Cells are looked up through this model each time data is requested, so later edits to a
       * cell show up in what is delivered.
       */
      final SModel model;
      final List links;
      final int row;
      final int col;
      
      TableTransferable(SModel model, List links, int row, int col)
      {
        this.model = model;
        this.links = links;
        this.row = row;
        this.col = col;
      }
      
      // ###########################
      // ### Transferable - API  ###
      // ###########################
      
      private class TestLinks
      {
        /**
         * Scans the links while holding the list's monitor. count counts cells with a typed value
         * or a procedure; the flags say which flavors the contents can feed.
         */
        int count;
        boolean hasText, hasHtml, hasImage, hasFile;

        TestLinks()
        {
          synchronized ( links )
          {
            for ( Iterator i = links.iterator(); i.hasNext (); )
            {
              Link link = (Link)i.next();
              dorlavik.cell.Cell cell = model.getCell(link);
              int type = ASysType.fromObject(cell.value);
              // A cell whose value has no type but which carries a procedure still counts, so a
              // panel can carry procedures alone.
              if ( type != ASysType.NONE || cell.proc != null ) ++ count;
              switch ( type )
              {

                case 1 :
                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                hasText = true;
                break;

                // String
                case 8 :
                hasFile = true;
                hasText = true;
                // The check for html is case-sensitive here, so only values starting with
                // lower-case "<html" enable the html flavor.
                if ( ((String)cell.value).startsWith("<html") ) hasHtml = true;
                break;

                // ASysObj
                case 9 :
                // Of objects, only HtmlPage and AImage values can be written out as files. AImage
                // also enables the image flavor.
                if ( cell.value instanceof HtmlPage ) hasFile = true;
                if ( cell.value instanceof AImage ) 
                {
                  hasFile = true;
                  hasImage = true;
                }
                break;

                case 10 :
                case 11 :
                case 12 :
                case 13 :
                case 14 :
                case 15 :
                hasText = true;
                break;
              }
            }
            // lastMousePressed is null whenever no mouse press is in progress. The file flavor is
            // then withheld, so temporary files are only offered for exports started with the
            // mouse.
            if ( lastMousePressed == null ) hasFile = false;
            if ( STable.DEBUG )
              System.out.println("TestLinks " + count + (hasText ? " hasText" : " ") + (hasHtml ? " hasHtml" : " ") + (hasFile ? " hasFile" : " ") + (hasImage ? " hasImage" : " "));
          }
        }
      }

      /**
       * Counts the flavors first and then fills an exactly sized array in the fixed order panel,
       * text, html, file, image. Example: a single "<html>…" string cell exported by mouse gives
       * count 1 plus text, html and file, so the result is [panel, text, html, file].
       */
      public DataFlavor[] getTransferDataFlavors()
      {
        TestLinks test = new TestLinks();
        int k = 0;
        if ( test.count > 0 ) ++k;
        if ( test.hasText ) ++k;
        if ( test.hasHtml ) ++k;
        if ( test.hasFile ) ++k;
        if ( test.hasImage ) ++k;
        DataFlavor[] result = new DataFlavor[k];
        k = 0;
        if ( test.count > 0 ) result[k++] = panelDataFlavor;
        if ( test.hasText ) result[k++] = textDataFlavor;
        if ( test.hasHtml ) result[k++] = htmlDataFlavor;
        if ( test.hasFile ) result[k++] = fileDataFlavor;
        if ( test.hasImage ) result[k++] = imageDataFlavor;
        return result;
      }

      /**
       * Rebuilds the full flavor list on each query, so each check scans every exported cell.
       */
      public boolean isDataFlavorSupported(DataFlavor flavor)
      { 
        DataFlavor[] flavors = getTransferDataFlavors();
        for ( int i = 0; i < flavors.length; ++ i )
          if ( flavors[i].equals(flavor) ) return true;
        return false;
      } 

      // ###########################
      // ### transferable cells  ###
      // ###########################

      Panel getPanel()
      {
        // A new serializable Panel is built for each request. Its row and col are the export
        // anchor, which receivers subtract from each cell's link to place it relative to the drop
        // or paste point.
        Panel result = new Panel();
        result.isButton3 = b3DragGestureRecognizerIsButton3;
        result.row = row;
        result.col = col;
        result.localFolder = sysExec.localFolder;
        synchronized ( links )
        {
          for ( Iterator i = links.iterator(); i.hasNext (); )
          {
            Link link = (Link)i.next();
            dorlavik.cell.Cell cell = (dorlavik.cell.Cell)model.getCell(link);
            int type = ASysType.fromObject(cell.value);
            // Uses the same validity test as TestLinks, so the panel holds exactly as many cells
            // as TestLinks.count reported.
            if ( type != ASysType.NONE || cell.proc != null )
            {
              Panel.Cell panelCell = new Panel.Cell(); 
              panelCell.link = link;
              panelCell.title = cell.getTitle();
              panelCell.proc = cell.proc;
              switch ( type )
              {
                // ASysObj
                case 9 :
                // Objects are sent as class name plus resource locator string rather than as live
                // objects. pastePanel and dropPanel recreate them with env.linkObject.
                ASysObj aSysObj = (ASysObj)cell.value;
                panelCell.className = aSysObj.getClassName();
                panelCell.value = aSysObj.getResourceLocator();
                break;

                case 1 :
                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                case 8 :
                case 10 :
                case 11 :
                case 12 :
                case 13 :
                case 14 :
                case 15 :
                // Values of the other types travel unchanged. Their class name comes from
                // ASysType.NAMES, so the receiver's ASysType.fromName sees them as non-object
                // entries.
                panelCell.className = ASysType.NAMES[type];
                panelCell.value = cell.value;
                break;
              } // switch type
              result.cells.add(panelCell);
            } // if valid
          } // for all links
        } // syncronized links
        return result;
      } // getPanel

      // ###########
      // ### f (*.*)
      // ###########

      List getPanelAsFileList()
      {
        // Turns exportable cells into files inside dndRoot's directory and returns them in link
        // order. Values of types other than the two handled in the switch below are skipped. A
        // file already recorded in dndFiles for the link is added again without being rewritten.
        List result = new ArrayList();
        synchronized ( links )
        {
          for ( Iterator i = links.iterator(); i.hasNext (); )
          {
            Link link = (Link)i.next();
            dorlavik.cell.Cell cell = (dorlavik.cell.Cell)model.getCell(link);
            int type = ASysType.fromObject(cell.value);
            // The environment, temporary page and file map are created on first use and live until
            // exportDone.
            if ( env == null ) env = sysExec.createEnv();
            if ( dndRoot == null ) dndRoot = new HtmlPage(env);  
            if ( dndFiles == null ) dndFiles = new HashMap();
            File file = (File)dndFiles.get(link.single());
            if ( file == null )
            {
              String name = cell.getTitle();
              String ext = "";
              switch ( type )
              {
                // String
                case 8 :
                String content = (String)cell.value;
                // An XML string that TypeCast can parse names a file through its URI, and that
                // file is delivered directly. If parsing yields nothing or the URI conversion
                // throws, the text is written to a new .xml file instead.
                if ( content.startsWith("<?xml") )
                {
                  TypeCast typeCast = TypeCast.createFromXml(content);
                  ext = ".xml";
                  if ( typeCast != null ) 
                    try
                    {
                      file = new File(typeCast.toURI());
                    }
                    catch ( Throwable ex )
                    {
                      ex.printStackTrace();
                    }
                }  
                else if ( content.length() >= 5 && content.substring(0,5).toLowerCase().equals("<html") ) ext = ".htm";
                else ext = ".txt";
                break;
              
                // ASysObj
                case 9 :
                // Images are saved as .jpg. HtmlPage values get no extension because the page
                // directory itself is moved into place.
                if ( cell.value instanceof AImage ) ext = ".jpg";
                break;

                default :
                continue;
              }                    
              if ( file == null )
              {
                // A blank title falls back to the link text and the value's class name. Otherwise
                // characters that file systems reject become spaces: a title "a/b:c" yields "a b
                // c".
                if ( name == null || name.length() == 0 )
                  name = link.toString() + ' ' + cell.value.getClass().getName(); // minimal uniqueness
                else name = name.replaceAll("[<>\\\\/\":;?*]", " ");
                File root = dndRoot.getDirectory();
                file = new File(root, name + ext);
                // Picks a free name by numbering. If "Chart.jpg" exists, "Chart 1.jpg" is tried,
                // then "Chart 2.jpg", and so on.
                int n = 1;
                while ( file.exists() )
                  file = new File(root, name + ' ' + (n++) + ext);              
                // create file
                if ( cell.value instanceof HtmlPage )
                {
                  // The page is cloned and unlinked so that its directory can be renamed to the
                  // target file without touching the cell's own page. The clone is disposed after
                  // the move.
                  HtmlPage tmp = (HtmlPage)env.cloneObject((ASysObj)cell.value);
                  tmp.unlinkFromResourceLocator();
                  tmp.getDirectory().renameTo(file);
                  tmp.dispose();
                }  
                else if ( cell.value instanceof AImage )
                {
                  AImage tmp = (AImage)cell.value;              
                  // Writes the image in jpg format to the chosen path.
                  tmp.saveToFile(env, file.getAbsolutePath(), "jpg", null);
                }  
                else if ( type == ASysType.STRING )
                {
                  // Strings are written as UTF8 text, with failures suppressed by the helper.
                  AFiles.saveFileFromStringNoExceptions(file, "UTF8", cell.value.toString());
                }  
                // The file is remembered under the link so later requests during the same export
                // reuse it.
                dndFiles.put(link.single(), file);
              }  
            }  
            result.add(file);
          }
        } 
        return result;
      }  
      
      // #########################
      // ### get first text (*.*)
      // #########################
      
      String getFirstText(String key)
      {
        // Returns the text of the first cell whose text starts with key, or of the first cell with
        // any text when key is null. If none matches it returns "". Example: with key "<html",
        // links [object, "<html>x"]: the object gives "className@locator", which does not match,
        // so "<html>x" is returned.
        synchronized ( links )
        {
          for ( Iterator i = links.iterator(); i.hasNext (); )
          {
            Link link = (Link)i.next();
            dorlavik.cell.Cell cell = (dorlavik.cell.Cell)model.getCell(link);
            int type = ASysType.fromObject(cell.value);
            String value;
            switch ( type )
            {
              // ASysObj
              case 9 :
              ASysObj aSysObj = (ASysObj)cell.value;
              // Objects are shown as class name, '@', and resource locator.
              value = aSysObj.getClassName() + '@' + aSysObj.getResourceLocator();
              break;
              
              case 10 :
              case 11 :
              case 12 :
              case 13 :
              case 14 :
              case 15 :
              // These types are turned into text by ATools.toS with a newline as separator.
              value = ATools.toS(cell.value, "\n");
              break;

              case 1 :
              case 2 :
              case 3 :
              case 4 :
              case 5 :
              case 6 :
              case 7 :
              case 8 :
              value = cell.value.toString();
              break;
              
              default :
              continue;
            }
            if ( key == null ) return value;
            if ( value.startsWith(key) ) return value;
          }
          return "";
        }  
      }  
      
      // ##########################
      // ### get first image (*.*)
      // ##########################
      
      Image getFirstImage()
      {
        // Converts the first AImage among the exported cells into an Image using a new
        // environment. The result is cached in dndImage until exportDone. It returns null when no
        // exported cell holds an AImage.
        synchronized ( links )
        {
          for ( Iterator i = links.iterator(); i.hasNext (); )
          {
            Link link = (Link)i.next();
            dorlavik.cell.Cell cell = (dorlavik.cell.Cell)model.getCell(link);
            int type = ASysType.fromObject(cell.value);
            if ( type != ASysType.OBJECT ) continue;
            if ( cell.value instanceof AImage )
            {
              if ( dndImage != null ) return dndImage;
              AImage value = (AImage)cell.value;
              return dndImage = value.getBufferedImage(sysExec.createEnv());
            }
          }
          return null;
        }
      }  
      
      // #############################
      // ### get Transferable Data ###    
      // #############################

      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
      {
        // Dispatches on the requested flavor. The html flavor returns the first text starting with
        // "<html", plain text returns the first text of any cell, file returns the written file
        // list, and an unknown flavor throws UnsupportedFlavorException.
        Object result = null;
        if ( panelDataFlavor.equals(flavor) )
        {
          result = getPanel();      
        }  
        else if ( htmlDataFlavor.equals(flavor) )
        {      
          result = getFirstText("<html");
        }  
        else if ( textDataFlavor.equals(flavor) )
        {      
          result = getFirstText(null);
        }  
        else if ( fileDataFlavor.equals(flavor) )
        {      
          result = getPanelAsFileList();
        }  
        else if ( imageDataFlavor.equals(flavor) )
        {      
          result = getFirstImage();
        }  
        else throw new UnsupportedFlavorException(flavor); 
        return result;
      } 
      
    } // class TableTransferable
    
    // ########################
    // ### export from table ###
    // ########################
    
    protected Transferable createTransferable(JComponent c)
    {
      // The anchor is the cell under the pressed mouse point during a mouse export, and otherwise
      // the row and column selection anchors. Only selected cells that exist in the model become
      // links.
      JTable table = (JTable)c;
      int rowAnchor, colAnchor;
      if ( lastMousePressed == null )
      {
        rowAnchor = selectionModel.getAnchorSelectionIndex();
        colAnchor = columnModel.getSelectionModel().getAnchorSelectionIndex();
      }        
      else
      {
        rowAnchor = table.rowAtPoint(lastMousePressed);
        colAnchor = table.columnAtPoint(lastMousePressed);
      }  

      int rows[] = table.getSelectedRows();
      int cols[] = table.getSelectedColumns();
      
      // When row selection is turned off, every row counts as selected. Example: column-only
      // selection on a 3-row table yields rows {0, 1, 2}.
      if ( !table.getRowSelectionAllowed() )
      {
        int rowCount = table.getRowCount();
        rows = new int[rowCount];
        for ( int counter = 0; counter < rowCount; counter++ )
          rows[counter] = counter;
      }
      
      if ( !table.getColumnSelectionAllowed() )
      {
        int colCount = table.getColumnCount();
        cols = new int[colCount];
        for ( int counter = 0; counter < colCount; counter++ )
          cols[counter] = counter;
      }
      
      SModel model = (SModel)table.getModel();
      List links = new ArrayList();
      // Forms every selected row and column pair. Positions with no cell in the model are skipped.
      for ( int row = 0; row < rows.length; row++ )
        for ( int col = 0; col < cols.length; col++ )
        {
          Link link = new Link(rows[row], cols[col]);
          if ( ((SModel)model).hasCell(link) ) links.add(link);
        }
      
      // Returning null when nothing is exportable cancels the export before the gc flag below is
      // touched.
      if ( links.isEmpty() ) return null;
      
      // Saves the current AImage.disableForcingGc and turns it on for the export. exportDone
      // restores the saved value.
      saveDisableForcingGc = AImage.disableForcingGc;
      AImage.disableForcingGc = true; 
      
      return new TableTransferable(model, links, rowAnchor, colAnchor);

    } // createTransferable
    
    // ##############################
    // ### import to table - panel
    // ##############################
    
    void pastePanel(Transferable t, int row, int col)
    {
      // Handles a panel from the clipboard. Object entries are recreated from their locators in a
      // new environment, and then an Execable writes each cell at the same offset from the paste
      // anchor as it had from the source anchor.
      Panel panel;
      try 
      {
        panel = (Panel)t.getTransferData(panelDataFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return;
      }

      ASysEnv env = sysExec.createEnv();

      // link objects
      Panel.Cell[] cells = (Panel.Cell[])panel.cells.toArray(new Panel.Cell[panel.cells.size()]);
      // Each recreated object is unlinked from its locator. The finally block in the Execable
      // disposes these temporaries after every target has received its own clone.
      for ( int i = 0; i < cells.length; ++ i )
      {
        if ( ASysType.fromName(cells[i].className) == ASysType.OBJECT )
        {
          String className = cells[i].className;
          String value = (String)cells[i].value;
          ASysObj tmp = env.linkObject(className, value, true);
          tmp.unlinkFromResourceLocator();
          cells[i].value = tmp;
        } // if object
      } // for all cells 

      // main paste action
      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          try
          {
            // Clipboard pastes use COPY_OBJECT, so values and titles are written and the target
            // cells' procedures are left as they are.
            int action = SDnDAction.COPY_OBJECT;
            if ( action == SDnDAction.NONE ) return;

            boolean isCopyFunction = 
              (action & SDnDAction.COPY_FUNCTION) == SDnDAction.COPY_FUNCTION;
            boolean isCopyObject = 
              (action & SDnDAction.COPY_OBJECT) == SDnDAction.COPY_OBJECT;

            // One modification stamp is shared by every cell written in this paste.
            long modification = model.getModificationNext();  
            // modification
            for ( int cellIndex = 0; cellIndex < cells.length; ++ cellIndex )
            {
              Link link = cells[cellIndex].link;
              Link.Link2D link2D = link.get2D();
              // Offset placement: source anchor (2,3), cell link (4,5) and paste anchor (10,0)
              // give the target (12,2). Results with a negative row or column are skipped.
              int putRow = row + (link2D.row - panel.row);
              int putCol = col + (link2D.col - panel.col);
              if ( putRow >= 0 && putCol >= 0 )
              {
                Link putLink = new Link(putRow, putCol);

                // get or create cell
                dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);

                // check config
                boolean isObjProtected = sConf.isCellObjectProtected(putLink.single());
                boolean isFuncProtected = sConf.isCellFunctionProtected(putLink.single());
                // A target that protects both its object and its function is left out entirely.
                // One that protects only one of them still gets the other part.
                if ( isObjProtected && isFuncProtected ) continue;

                // update cell                             
                boolean isNewCell = (putCell == null);
                if ( isNewCell ) putCell = new dorlavik.cell.Cell();

                // update title
                if ( putCell.proc == null || (cells[cellIndex].proc != null && isCopyFunction) )
                  putCell.setTitle(cells[cellIndex].title);

                // update value ?
                if ( isCopyObject && !isObjProtected )
                {
                  // Objects are cloned for each target, so the shared temporaries can be disposed
                  // afterwards without affecting the pasted cells.
                  putCell.value = 
                    cells[cellIndex].value instanceof ASysObj
                    ? env.cloneObject((ASysObj)cells[cellIndex].value)
                    : cells[cellIndex].value;
                }

                // update proc ?
                if ( isCopyFunction && !isFuncProtected )
                {
                  Proc proc = cells[cellIndex].proc;
                  if ( proc == null )
                    putCell.proc = null;
                  else
                  {
                    // The new procedure keeps the source's name, enabled flag and arguments.
                    // Resource links to the target are removed first, and a "result" resource is
                    // rebound to the target cell itself.
                    model.removeResLinkedTo(putLink);
                    Proc putProc = new Proc(proc.name);
                    putProc.enabled = proc.enabled;
                    putProc.argList.addAll(proc.argList);
                    if ( proc.getRes("result") != null )
                      putProc.resList.add(new Proc.Res("result",putLink));
                    putCell.proc = putProc;
                  }
                }

                // update modification
                putCell.modification = modification;

                // mark as updated
                if ( putCell.proc != null && 
                     putCell.proc.getArgLinkedToCount(putLink) > 0 )
                  putCell.proc.isUpdated = true;

                // finish
                if ( isNewCell ) model.putCell(putLink, putCell);
                else model.fireCellUpdated(putLink);  
              } // if valid link
            } // for all cells

            // The resource information is invalidated before exec so that the procedure links
            // rewritten above are taken into account.
            model.invalidateResInfo();
            model.exec(env);
          }
          finally
          {
            // Runs even if writing fails, so the temporary linked objects are always released.
            for ( int i = 0; i < cells.length; ++ i )
              if ( cells[i].value instanceof ASysObj )
                ((ASysObj)cells[i].value).dispose();              
          }
        }
      });

    } // pastePanel
    
    // ##############################
    // ### import to table - files
    // ##############################
    
    void pasteFiles(Transferable t, int row, int col)
    {
      // Loads each file as an AImage into successive columns of the anchor row. A file that fails
      // to load or hits an object-protected cell is skipped without advancing the column offset k.
      // For example, with anchor column 2, if the second of three files fails to load, the first
      // goes to column 2 and the third to column 3.
      List filesList = null;
      try 
      {
        filesList = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return;
      }

      ASysEnv env = sysExec.createEnv();

      File[] files = (File[])filesList.toArray(new File[filesList.size()]);

      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          // All cells written by this paste share one modification stamp.
          long modification = model.getModificationNext();  
          int k = 0;
          for ( int i = 0; i < files.length; ++ i )
          {
            int putRow = row;
            int putCol = col + k;
            if ( putRow >= 0 && putCol >= 0 )
            {
              Link putLink = new Link(putRow, putCol);

              // check config
              if ( sConf.isCellObjectProtected(putLink.single()) ) continue;

              AImage image = null;
              try 
              {
                image = new AImage(env, files[i].getAbsolutePath());
              } 
              catch ( Throwable t ) 
              {
                continue;
              }

              k++;
              // get or create cell
              dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);

              // A new cell takes the image's title, or the file name when that title is empty.
              if ( putCell == null )
              {
                putCell = new dorlavik.cell.Cell();
                putCell.value = image;
                putCell.setTitle(image.getTitle());
                if ( putCell.getTitle() == null || putCell.getTitle().length() == 0 )
                  putCell.setTitle(files[i].getName());
                // update modification
                putCell.modification = modification;
                model.putCell(putLink, putCell);
              }  
              else
              {
                // update value
                putCell.value = image;
                // update modification
                putCell.modification = modification;
                // mark as updated
                if ( putCell.proc != null && 
                     putCell.proc.getArgLinkedToCount(putLink) > 0 )
                  putCell.proc.isUpdated = true;
                model.fireCellUpdated(putLink);
              }  
            }  
          }  
          // Recomputes the model once after all files have been placed.
          model.exec(env);
        }
      });

    } // pasteFiles
    
    // ##############################
    // ### import to table - image
    // ##############################
    
    void pasteImage(Transferable t, int row, int col)
    {
      // Writes a single pasted image into the anchor cell. If that cell's object is protected the
      // paste is dropped before any Execable is started.
      Image image = null;
      try 
      {
        image = (Image)t.getTransferData(imageDataFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return;
      }
      
      final Link putLink = new Link(row, col);
      
      if ( sConf.isCellObjectProtected(putLink.single()) ) return;
      
      ASysEnv env = sysExec.createEnv();      
      // The AWT image is wrapped as an AImage on the calling thread and then handed to the
      // Execable.
      final AImage aImage = new AImage(env, image);

      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          long modification = model.getModificationNext();
          dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);
          if ( putCell == null )
          {
            putCell = new dorlavik.cell.Cell();
            putCell.value = aImage;
            putCell.setTitle(aImage.getTitle());
            // A new cell without an image title is titled with the object's class name.
            if ( putCell.getTitle() == null || putCell.getTitle().length() == 0 )
              putCell.setTitle(aImage.getClassName());
            // update modification
            putCell.modification = modification;
            model.putCell(putLink, putCell);
          }  
          else
          {
            // update value
            putCell.value = aImage;
            // update modification
            putCell.modification = modification;
            // mark as updated
            if ( putCell.proc != null && 
                 putCell.proc.getArgLinkedToCount(putLink) > 0 )
              putCell.proc.isUpdated = true;            
            model.fireCellUpdated(putLink);
          }  
          model.exec(env);
        }
      });

    } // pasteImage
    
    // #############################
    // ### import to table - text as
    // #############################

    boolean pasteTextAs(JComponent comp, Transferable t, int row, int col)
    {
      // Pastes text through PasteSpecialDialog. The dialog turns pasteInfo.text into
      // pasteInfo.result and sets pasteAs, which becomes the title of a new cell. The method
      // returns false if the text cannot be read, no result is produced, or the anchor's object is
      // protected.
      PasteSpecialDialog.PasteInfo pasteInfo = new PasteSpecialDialog.PasteInfo();
      try 
      {
        pasteInfo.text = (String)t.getTransferData(textDataFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return false;
      }
      
      PasteSpecialDialog pasteSpecialDialog = new PasteSpecialDialog
        ((Frame)SwingUtilities.getWindowAncestor(comp), true, pasteInfo);
      pasteSpecialDialog.show();
      // A null result means the dialog produced no value, so nothing is written and the import
      // reports failure.
      if ( pasteInfo.result == null ) return false;
      final Object value = pasteInfo.result;
      final String title = pasteInfo.pasteAs;
      
      final Link putLink = new Link(row, col);      
      // The protection check comes after the dialog, so a protected anchor still shows the dialog
      // before the paste is refused.
      if ( sConf.isCellObjectProtected(putLink.single()) ) return false;
      
      final ASysEnv env = sysExec.createEnv();      
      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          long modification = model.getModificationNext();
          dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);
          if ( putCell == null )
          {
            putCell = new dorlavik.cell.Cell();
            putCell.value = value;
            putCell.setTitle(title);              
            // update modification
            putCell.modification = modification;
            model.putCell(putLink, putCell);
          }
          else
          {
            // update value
            putCell.value = value;
            // update modification
            putCell.modification = modification;
            // mark as updated
            if ( putCell.proc != null && 
                 putCell.proc.getArgLinkedToCount(putLink) > 0 )
              putCell.proc.isUpdated = true;
            model.fireCellUpdated(putLink);
          }
          model.exec(env);
        }
      });
      
      return true;

    } // pasteTextAs
    
    // #############################
    // ### import to table - text
    // #############################
    
    void pasteText(Transferable t, int row, int col)
    {
      // Pastes plain text into the anchor cell. A new cell is titled "String", while an existing
      // cell keeps its title and procedure.
      String text = null;
      try 
      {
        text = (String)t.getTransferData(textDataFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return;
      }
      
      final String value = text;
      final Link putLink = new Link(row, col);
      
      // An object-protected anchor ignores the paste before an environment is created.
      if ( sConf.isCellObjectProtected(putLink.single()) ) return;
      
      ASysEnv env = sysExec.createEnv();      
      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          long modification = model.getModificationNext();
          dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);
          if ( putCell == null )
          {
            putCell = new dorlavik.cell.Cell();
            putCell.value = value;
            putCell.setTitle("String");              
            // update modification
            putCell.modification = modification;
            model.putCell(putLink, putCell);
          }  
          else
          {
            // update value
            putCell.value = value;
            // update modification
            putCell.modification = modification;
            // mark as updated
            if ( putCell.proc != null && 
                 putCell.proc.getArgLinkedToCount(putLink) > 0 )
              putCell.proc.isUpdated = true;
            model.fireCellUpdated(putLink);
          }  
          model.exec(env);

        }
      });

    } // pasteText
    
    // ##########################
    // ### import to table     ###    
    // ##########################

    public boolean importData(JComponent comp, Transferable t)
    {
      // Paste targets the selection anchor, not the mouse position. Flavors are tried in the order
      // panel, image, file, text, so a transfer from another STable that offers both panel and
      // text is pasted as a panel.
      int rowAnchor = selectionModel.getAnchorSelectionIndex();
      int colAnchor = columnModel.getSelectionModel().getAnchorSelectionIndex();
            
      if ( pasteAsMode )
      {
        // The paste-as mode is cleared before the flavor check, so it lasts for one import whether
        // or not it succeeds.
        pasteAsMode = false;
        if ( t.isDataFlavorSupported(textDataFlavor) )
          return pasteTextAs(comp, t, rowAnchor, colAnchor);
        else 
          return false;
      }
      if ( t.isDataFlavorSupported(panelDataFlavor) )
      {  
        pastePanel(t, rowAnchor, colAnchor);
        return true;
      }  
      if ( t.isDataFlavorSupported(imageDataFlavor) )
      {  
        pasteImage(t, rowAnchor, colAnchor);
        return true;
      }  
      if ( t.isDataFlavorSupported(fileDataFlavor) )
      {  
        pasteFiles(t, rowAnchor, colAnchor);
        return true;
      }  
      if ( t.isDataFlavorSupported(textDataFlavor) )
      {  
        pasteText(t, rowAnchor, colAnchor);
        return true;
      }  
      return false;
    } // importData
    
    /**
     * Only COPY is offered, so exported cells are never removed from this table.
     */
    public int getSourceActions(JComponent c)
    {
      return COPY;
    }

    /**
     * Restores the gc flag saved in createTransferable, ends the selection freeze and ASystem
     * suspension, and clears the button-3 mark. It then releases the per-export scratch state.
     */
    protected void exportDone(JComponent source, Transferable data, int action)
    {
      AImage.disableForcingGc = saveDisableForcingGc;
      onEndDND();
      b3DragGestureRecognizerIsButton3 = false;
      // delete sub directory
      if ( dndRoot != null )
      {
        final File dir = dndRoot.getDirectory();
        // The temporary directory is deleted when the JVM exits, and also by a one-shot Swing
        // timer after 120000 ms (two minutes). Files handed out through the file flavor therefore
        // stay readable for that long after the export ends.
        AFiles.deleteOnShutdown(dir);
        javax.swing.Timer timer = new javax.swing.Timer(120000, new ActionListener() {
          public void actionPerformed(ActionEvent event)
          {
            AFiles.deleteRecursive(dir);
          }
        });    
        timer.setRepeats(false);
        timer.start();
        // The page is unlinked and disposed, and the field is cleared, so the next export creates
        // a fresh temporary root.
        dndRoot.unlinkFromResourceLocator();
        dndRoot.dispose();
        dndRoot = null;
      }  
      // Clearing the map and cached image makes the next export write new files and convert the
      // image again.
      if ( dndFiles != null ) { dndFiles.clear(); dndFiles = null; };
      dndImage = null;
    } // exportDone
    
  } // class TableTransferHandler

  // #######################
  // ### nested classes  ###
  // #######################

  public static class Panel implements Serializable
  {
    /**
     * Row and column of the source anchor. Receivers subtract them from each cell's link to get
     * its offset.
     */
    public int row;
    public int col;
    /**
     * True only for exports started by the button-3 recognizer. dropPanel then asks through the
     * popup menu which parts to copy.
     */
    public boolean isButton3;
    public File localFolder; // SysExec.localFolder
    /**
     * Holds Panel.Cell entries. Object values travel as locator strings with their class name.
     */
    public List cells = new ArrayList();
    
    /**
     * Serializable carrier for one cell: its source link, class name, value, title and procedure.
     */
    public static class Cell implements Serializable
    {
      public Link link;
      public String className;
      public Object value;
      public String title;
      public Proc proc;
    }
    
  }  
  
  /**
   * Handles drops onto the table. drop stores the target table and the cell under the drop point
   * in table, row and col, and dropPanel and dropFiles read them. The Execable bodies read row and
   * col when they run, not when the drop happens.
   */
  class TableDropTarget extends DropTargetAdapter
  {
    
    int row, col;
    STable table;
      
    /**
     * Rejects a drop whose panel cannot be read. Otherwise it accepts copy actions as COPY,
     * recreates object entries, completes the drop, and for button-3 exports shows the choice menu
     * at the drop point. The Execable then writes cells at their offsets from the drop cell, as
     * pastePanel does.
     */
    void dropPanel(DropTargetDropEvent dtde)
    {
      Panel panel = toPanel(dtde);
      if ( null == panel )
      {
        dtde.rejectDrop();
        return;
      }
      final boolean isMenuMode;
      int dropAction = dtde.getDropAction();
      switch ( dropAction )
      {
      // Any action other than COPY or COPY_OR_MOVE is rejected. Both accepted ones are narrowed to
      // COPY.
      default :
        dropAction = DnDConstants.ACTION_NONE;
        dtde.rejectDrop();
        return;

      case DnDConstants.ACTION_COPY:
      case DnDConstants.ACTION_COPY_OR_MOVE:
        dropAction = DnDConstants.ACTION_COPY;

      } // switch dropAction
      dtde.acceptDrop(dropAction);

      // 2. paste
      ASysEnv env = sysExec.createEnv();

      final Panel.Cell[] cells = (Panel.Cell[])panel.cells.toArray(new Panel.Cell[panel.cells.size()]);
      for ( int i = 0; i < cells.length; ++ i )
        if ( ASysType.fromName(cells[i].className) == ASysType.OBJECT )
        {
          String className = cells[i].className;
          String value = (String)cells[i].value;
          ASysObj tmp = env.linkObject(className, value, true);
          tmp.unlinkFromResourceLocator();
          cells[i].value = tmp;
        }

      // The drop is completed before the menu is shown and before the Execable runs, so the
      // source's drag ends without waiting for the user's choice.
      dtde.dropComplete(true);
      isMenuMode = panel.isButton3;
      if ( isMenuMode )
      {
        // The action is reset to NONE before showing the menu, so the waiting Execable can tell
        // "not chosen yet" from a choice.
        sDnDAction.action = SDnDAction.NONE;
        Point p = dtde.getLocation();
        jPopupMenuDnD.show(STable.this, p.x, p.y);
      }

      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          try
          {          
            int action;
            // For a button-3 drop the Execable blocks on sDnDAction unless a choice already
            // arrived. A menu item sets the action and notifies; closing or cancelling the menu
            // notifies with NONE, which ends the drop without changes, and so does an
            // interruption.
            if ( isMenuMode )
              synchronized ( sDnDAction )
              {
                try 
                { 
                  if ( sDnDAction.action == SDnDAction.NONE )
                    sDnDAction.wait();
                  action = sDnDAction.action;
                } 
                catch ( InterruptedException ex ) 
                { 
                  action = SDnDAction.NONE; 
                }
              }
            else
              action = SDnDAction.COPY_OBJECT;
            if ( action == SDnDAction.NONE ) return;

            // The action bits are tested separately. COPY_OBJECT_AND_FUNCTION (0x03) sets both
            // flags, while COPY_FUNCTION (0x02) copies procedures but not values.
            boolean isCopyFunction = 
              (action & SDnDAction.COPY_FUNCTION) == SDnDAction.COPY_FUNCTION;
            boolean isCopyObject = 
              (action & SDnDAction.COPY_OBJECT) == SDnDAction.COPY_OBJECT;

            long modification = model.getModificationNext();  
            // modification
            for ( int cellIndex = 0; cellIndex < cells.length; ++ cellIndex )
            {
              Link link = cells[cellIndex].link;
              Link.Link2D link2D = link.get2D();
              // Offset placement as in pastePanel. A drop outside the grid gives row or col -1,
              // and the negative-position check then skips the affected cells.
              int putRow = row + (link2D.row - panel.row);
              int putCol = col + (link2D.col - panel.col);
              if ( putRow >= 0 && putCol >= 0 )
              {
                Link putLink = new Link(putRow, putCol);

                // get or create cell
                dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);

                // check config
                boolean isObjProtected = sConf.isCellObjectProtected(putLink.single());
                boolean isFuncProtected = sConf.isCellFunctionProtected(putLink.single());
                if ( isObjProtected && isFuncProtected ) continue;

                // update cell                             
                boolean isNewCell = (putCell == null);
                if ( isNewCell ) putCell = new dorlavik.cell.Cell();

                // update title
                if ( putCell.proc == null || (cells[cellIndex].proc != null && isCopyFunction) )
                  putCell.setTitle(cells[cellIndex].title);

                // update value ?
                if ( isCopyObject && !isObjProtected )
                {
                  putCell.value = 
                    cells[cellIndex].value instanceof ASysObj
                    ? env.cloneObject((ASysObj)cells[cellIndex].value)
                    : cells[cellIndex].value;
                }

                // update proc ?
                if ( isCopyFunction && !isFuncProtected )
                {
                  Proc proc = cells[cellIndex].proc;
                  if ( proc == null )
                    putCell.proc = null;
                  else
                  {
                    model.removeResLinkedTo(putLink);
                    Proc putProc = new Proc(proc.name);
                    putProc.enabled = proc.enabled;
                    putProc.argList.addAll(proc.argList);
                    if ( proc.getRes("result") != null )
                      putProc.resList.add(new Proc.Res("result",putLink));
                    putCell.proc = putProc;
                    // Unlike clipboard pastes, a procedure copied by drop is flagged as updated
                    // right away, so exec recomputes it.
                    putCell.proc.isUpdated = true;
                  }
                }

                // update modification
                putCell.modification = modification;

                // mark as updated
                if ( putCell.proc != null && 
                     putCell.proc.getArgLinkedToCount(putLink) > 0 )
                  putCell.proc.isUpdated = true;

                // finish
                if ( isNewCell ) model.putCell(putLink, putCell);
                else model.fireCellUpdated(putLink);  
              } // if valid link
            } // for all cells

            model.invalidateResInfo();
            model.exec(env);
          }
          finally
          {
            // The temporary linked objects are disposed whether or not writing succeeded.
            for ( int i = 0; i < cells.length; ++ i )
              if ( cells[i].value instanceof ASysObj )
                ((ASysObj)cells[i].value).dispose();              
          }
        }
      });

    } // dropPanel  
    
    // ##########################
    // ### get panel (*.*)
    // ##########################

    Panel toPanel(DropTargetDropEvent dtde)
    {
      // Any failure while reading the panel is printed and turned into null, which dropPanel
      // answers by rejecting the drop.
      Panel result;
      try 
      {
        result = (Panel)dtde.getTransferable().getTransferData(panelDataFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        result = null;
      }
      return result;
    }

    /**
     * Accepts copy, move, copy-or-move and link drops, keeping the action as given, and rejects
     * any other. The model is widened so each file can get its own column. The Execable then
     * stores either a loaded AImage or, for link drops, an XML reference to the file.
     */
    void dropFiles(DropTargetDropEvent dtde)
    {
      int dropAction = dtde.getDropAction();
      switch ( dropAction )
      {
      default :
        dtde.rejectDrop();
        return;

      // These cases fall through to the end of the switch with dropAction unchanged.
      case DnDConstants.ACTION_COPY:
      case DnDConstants.ACTION_MOVE:
      case DnDConstants.ACTION_COPY_OR_MOVE:
      case DnDConstants.ACTION_LINK:
      } // switch dropAction
      dtde.acceptDrop(dropAction);

      // 2. paste
      List filesList = null;
      try 
      {
        filesList = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
      }
      catch ( Exception ex ) 
      {
        ex.printStackTrace();
        return;
      }

      ASysEnv env = sysExec.createEnv();

      final File[] files = (File[])filesList.toArray(new File[filesList.size()]);

      // Grows the model's column count to fit one column per file. Example: drop column 5, three
      // files, six model columns gives setColumnCount(8).
      int colCount = col + files.length;
      if ( colCount > STable.this.getModel().getColumnCount() )
        ((SModel)STable.this.getModel()).setColumnCount(colCount);
      dtde.dropComplete(true);
      sysExec.startExec(new SysExec.Execable() {
        public void exec(SModel model)
        {
          long modification = model.getModificationNext();  
          int k = 0;
          for ( int i = 0; i < files.length; ++ i )
          {
            int putRow = row;
            int putCol = col + k;
            if ( putRow >= 0 && putCol >= 0 )
            {
              Link putLink = new Link(putRow, putCol);

              // check config
              if ( sConf.isCellObjectProtected(putLink.single()) ) continue;

              Object image = null;
              String title = null;
              try 
              {
                // The canonical file is used, so link references carry the resolved path.
                File file = files[i].getCanonicalFile();
                switch ( dropAction )
                {
                  default :
                  continue;
                    
                  case DnDConstants.ACTION_LINK :
                  // In link mode the cell holds XML text pointing at the file's URI instead of the
                  // image itself. title stays null, so the new cell is titled with the file name.
                  image = 
                    new StringBuffer().append("<?xml version=\"1.0\"?>")
                    .append("<x-image uri=\"").append(file.toURI()).append("\"/>").toString();
                  break;
                  
                  case DnDConstants.ACTION_COPY :
                  case DnDConstants.ACTION_MOVE :
                  case DnDConstants.ACTION_COPY_OR_MOVE :
                  image = new AImage(env, file.getAbsolutePath());
                  title = ((AImage)image).getTitle();
                  break;               
                }  
              } 
              catch ( Throwable t ) 
              {
                // A file that cannot be read or loaded is reported and skipped without taking a
                // column.
                t.printStackTrace();
                continue;
              }

              k++;
              // get or create cell
              dorlavik.cell.Cell putCell = (dorlavik.cell.Cell)model.getCell(putLink);

              if ( putCell == null )
              {
                putCell = new dorlavik.cell.Cell();
                putCell.value = image;
                putCell.setTitle(title);
                if ( putCell.getTitle() == null || putCell.getTitle().length() == 0 )
                  putCell.setTitle(files[i].getName());
                // update modification
                putCell.modification = modification;
                model.putCell(putLink, putCell);
              }  
              else
              {
                // update value
                putCell.value = image;
                // update modification
                putCell.modification = modification;
                // mark as updated
                if ( putCell.proc != null && 
                     putCell.proc.getArgLinkedToCount(putLink) > 0 )
                  putCell.proc.isUpdated = true;
                model.fireCellUpdated(putLink);
              }  
            }  
          }  
          model.exec(env);
        }
      });
    }

    // # # # # # # # # # # # # # # # # #
    // DropTargetListener implementation    
    // # # # # # # # # # # # # # # # # #
    
    public void dragOver(final DropTargetDragEvent dtde)
    {
      // Rejects everything while DnD is disabled. Panels are accepted only for copy actions and
      // shown as COPY. File lists are accepted for copy and move, shown as COPY with a status tip
      // about link mode, and for link. Any other content is rejected.
      if ( !isDNDEnabled ) { dtde.rejectDrag(); return; }
      if ( dtde.isDataFlavorSupported(panelDataFlavor) )
      {        
        int action = dtde.getDropAction ();
        switch ( action )
        {
        default :
          dtde.rejectDrag();
          return;

        case DnDConstants.ACTION_COPY:
        case DnDConstants.ACTION_COPY_OR_MOVE:
          action = DnDConstants.ACTION_COPY;
        }  
        dtde.acceptDrag(action);
      } 
      else if ( dtde.isDataFlavorSupported(fileDataFlavor) )
      {
        int action = dtde.getDropAction();
        switch ( action )
        {
        case DnDConstants.ACTION_COPY:
        case DnDConstants.ACTION_MOVE:
        case DnDConstants.ACTION_COPY_OR_MOVE:
          action = DnDConstants.ACTION_COPY;
          // The copy and move cases fall through into the LINK case's break after showing the tip,
          // so all four reach acceptDrag.
          ATools.setStatus
            ( sysExec.localFolder.getAbsolutePath()
            , "<html>&nbsp<b>Drag And Drop Tip:</b> Press and hold Ctrl+Shift to switch to link mode."
            );
        case DnDConstants.ACTION_LINK:
          break;
        default :
          dtde.rejectDrag();
          return;
        }
        dtde.acceptDrag(action);
      } 
      else
        dtde.rejectDrag();

    } // dragOver
    
    public void dropActionChanged(final DropTargetDragEvent e)
    {
      // Called when the user has modified the drop gesture.
      int dropAction = e.getDropAction();
      // Any changed action is accepted here. The filtering in dragOver applies again on its next
      // call.
      e.acceptDrag(dropAction);    
    } // dropActionChanged
    
    public void drop(final DropTargetDropEvent dtde)
    {
      // The target table and cell come from the drop location. Outside the grid, rowAtPoint and
      // columnAtPoint give -1.
      table = (STable)((DropTarget)dtde.getSource()).getComponent();
      row = table.rowAtPoint(dtde.getLocation());
      col = table.columnAtPoint(dtde.getLocation());
      if ( dtde.isDataFlavorSupported(panelDataFlavor) )
        dropPanel(dtde);
      else if ( dtde.isDataFlavorSupported(fileDataFlavor) )
        dropFiles(dtde);
      else
        dtde.rejectDrop();
    } // drop

  }// TableDropTarget

  // ###############################
  // ### D N D   F I E L D S  ###
  // ###############################
  
  static
  {
    // panelDataFlavor carries Panel objects within the JVM, and htmlDataFlavor carries html as a
    // String. If either constructor throws, the error is printed and that flavor stays null.
    try
    {
      panelDataFlavor = new DataFlavor(Panel.class, "ZENNOVIO cells");
      htmlDataFlavor = new DataFlavor("text/html;class=java.lang.String");
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }

  /**
   * Builds the table hidden. setAttributeValue with a null name later shows it and gives it focus.
   */
  public STable()
  {
    setAutoscrolls(true);
    setVisible(false);    
    // init rowHeaderView
    rowHeaderView.setRequestFocusEnabled(false);
    rowHeaderView.setShowGrid(false);
    rowHeaderView.setRowMargin(0);
    rowHeaderView.setEnabled(false);

    // init row size
    RowHeaderMouseListeners rowHeaderMouseListeners = new RowHeaderMouseListeners();
    rowHeaderView.addMouseMotionListener(rowHeaderMouseListeners);
    rowHeaderView.addMouseListener(rowHeaderMouseListeners);
    try 
    {
      // jbInit builds the drag-and-drop popup menu. A failure is printed and construction
      // continues.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }
  
  /**
   * Lets the user resize rows by dragging a boundary in the row header. A press near a boundary
   * records the row and its original rectangle, dragging sets that row's height from the mouse
   * delta, and release ends the resize.
   */
  class RowHeaderMouseListeners extends MouseAdapter implements MouseMotionListener
  {
    
    // ################
    // ### resizing ###
    // ################
    
    Point point0, point;
    int row0, row;
    Rectangle rectangle0, rectangle;
    
    /**
     * Decides whether the point lies within 5 pixels of a row boundary and stores the row to
     * resize in row0. Example: a 16-pixel row starting at y=60. At y=63 (d=3) the row above is
     * chosen; at y=72 (16-12=4) this row is chosen; at y=66 no resize starts.
     */
    boolean testPoint(MouseEvent e)
    {
      point0 = e.getPoint();
      row0 = rowHeaderView.rowAtPoint(point0);
      rectangle0 = rowHeaderView.getCellRect(row0,0,true);
      int d = point0.y - rectangle0.y;
      if ( d <= 5 ) 
      { 
        // The top edge of the first row has no row above it, so no resize starts there.
        if ( --row0 < 0 ) return false;
        rectangle0 = rowHeaderView.getCellRect(row0,0,true); 
        return true; 
      }
      if ( rectangle0.height - d > 5 ) return false;
      return true;  
    }

    public void mouseDragged(MouseEvent e)
    {
      if ( point == null ) return;
      Point p = e.getPoint();
      // The new height is the original height plus the vertical drag distance, and at least 1.
      // Example: 16 pixels dragged down 10 gives 26.
      int h = rectangle.height;
      h += p.y - point.y;
      if ( h < 1 ) h = 1;
      // Goes through the override below, so the table and the row header change together.
      setRowHeight(row, h);
    }

    public void mouseMoved(MouseEvent e)
    { 
      Component comp = (Component)e.getSource();
      // The cursor is set on the header's parent so the resize cursor appears while hovering over
      // a boundary.
      comp.getParent().setCursor(Cursor.getPredefinedCursor(testPoint(e) ? Cursor.N_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e)
    { 
      if ( testPoint(e) )
      {
        point = point0;
        row = row0;
        rectangle = rectangle0;
      }
      else
      {
        point = null;
        row = -1;
        rectangle = null;
      } 
    }
    
    /**
     * Clearing point makes later drags do nothing until a new press starts on a boundary.
     */
    public void mouseReleased(MouseEvent e) { point = null; }
    
  } // class RowHeaderMouseListeners
  
  public boolean isLinkChooserMode()
  {
    return linkChooserMode;
  }  
    
  /**
   * Synchronized so that turning the mode on or off cannot create two timers.
   */
  public synchronized void setLinkChooserMode(boolean value)
  {
    this.linkChooserMode = value;
    if ( value )
    {
      if ( linkChooserModeTimer == null )
        linkChooserModeTimer = new javax.swing.Timer(200, new ActionListener()
        {
          final AbstractTableModel model = (AbstractTableModel)STable.this.getModel();
          public void actionPerformed(ActionEvent event)
          {            
            // Repaints only the current anchor cell's rectangle every 200 ms while link chooser
            // mode is on.
            int rowAnchor = selectionModel.getAnchorSelectionIndex();
            int colAnchor = columnModel.getSelectionModel().getAnchorSelectionIndex();
            Rectangle r = STable.this.getCellRect(rowAnchor, colAnchor, true);
            STable.this.repaint(r);
            
          }
        });
      linkChooserModeTimer.start();
    }  
    else if ( linkChooserModeTimer != null )
      linkChooserModeTimer.stop();
  }

  // # # # # # # # # # # # # # # # # # # # # #
  // * * '          ATTRIBUTABLE              ' * *
  // # # # # # # # # # # # # # # # # # # # # #     
  
  /**
   * Gets all the attribute names
   * @return array of the names
   *    
   */
  public String[] getAttributeNames () 
  {
    // Returns the shared array, so changes made by a caller would affect every table.
    return ATTRS;
  }  

  /**
   * Gets the value attribute
   * @param  name the name of the attribute
   * @return the value of the attribute  
   *    
   */  
  public String getAttributeValue (String name)
  {
    // Width format: the default width, then "header:width" for each column whose preferred width
    // differs from it, joined by commas. Example: default 120 with column "B" at 80 gives
    // "120,B:80". With a default of -1, only the column entries are listed.
    if ( name.equals(ATTR_WIDTH) ) 
    {
      StringBuffer stringBuffer = new StringBuffer();
      if ( defaultCellWidth != -1 ) stringBuffer.append(defaultCellWidth);
      Enumeration columns = getColumnModel().getColumns();
      while ( columns.hasMoreElements() ) 
      {
        TableColumn column = (TableColumn)columns.nextElement();
        int width = column.getPreferredWidth();
        if ( width != defaultCellWidth ) 
        {
          if ( stringBuffer.length() > 0 ) stringBuffer.append(',');
          stringBuffer.append(column.getHeaderValue().toString()).append(':').append(width);
        }
      }
      return stringBuffer.toString();
    } 
    else if ( name.equals(ATTR_HEIGHT) ) 
    {
      // Height format: the uniform row height, then "row:height" with 1-based row numbers for rows
      // that differ. Example: uniform 16 with row index 2 at 30 gives "16,3:30".
      StringBuffer stringBuffer = new StringBuffer();
      int rowCount = getRowCount();
      int defaultRowHeight = getRowHeight();
      stringBuffer.append(defaultRowHeight);
      for( int i = 0; i < rowCount; ++ i ) 
      {
        int height = getRowHeight(i);
        if ( height > 0 && height != defaultRowHeight ) 
          stringBuffer.append(',').append(i+1).append(':').append(height);
      }
      return stringBuffer.toString();
    }
    else if ( name.equals(ATTR_ANCHOR) ) 
    {
      int rowAnchor = selectionModel.getAnchorSelectionIndex();
      int colAnchor = columnModel.getSelectionModel().getAnchorSelectionIndex();
      Link link = new Link(rowAnchor, colAnchor);
      // The anchor is stored as the text of a Link built from the row and column selection
      // anchors.
      return link.toString();
    }
    else if ( name.equals(ATTR_SCROLL) ) 
    {
      // Expects the table to sit directly in a JViewport, and stores the view position as "x,y".
      JViewport jViewport = (JViewport)this.getParent();
      Point viewPosition = jViewport.getViewPosition();
      return new StringBuffer().append(viewPosition.x).append(",").append(viewPosition.y).toString();
    }
    return null;
  }  

  /**
   * Sets the value attribute
   * @param  name the name of the attribute
   * @param  value the value of the attribute
   *    
   */  
  public void setAttributeValue (String name, String value)
  {
    // A null name is the signal to finish set-up: it applies the default width if no width
    // attribute was given, then shows and focuses the table. value is ignored in that case.
    if ( name == null ) 
    {
      if ( !isDefaultWidthAssigned ) setAttributeValue(ATTR_WIDTH, "" + defaultCellWidth);
      setVisible(true);
      grabFocus();
    } 
    else if ( name.equals(ATTR_WIDTH) )  
    {
      // Tokens without a colon set the default width, and "header:width" tokens set single
      // columns. Example: "120,B:80" gives column B 80 and every other column 120. A malformed
      // number throws NumberFormatException out of this method.
      isDefaultWidthAssigned = true;
      HashMap cellsWidthMap = new HashMap();
      StringTokenizer tokenizer = new StringTokenizer(value, ",");
      while( tokenizer.hasMoreTokens() ) 
      {
        String token = tokenizer.nextToken();
        int index = token.indexOf(':');
        if ( index == -1 ) 
        {
          defaultCellWidth = Integer.parseInt(token);
        } 
        else 
        {
          // column
          cellsWidthMap.put(token.substring(0, index), new Integer(token.substring(index+1)));
        }
      }
      Enumeration columns = getColumnModel().getColumns();
      while ( columns.hasMoreElements() ) 
      {
        TableColumn column = (TableColumn)columns.nextElement();
        // Columns are matched by their header value, so a saved width follows the header text, not
        // the column position.
        String key = (String)column.getHeaderValue();
        Integer widthObject = (Integer)cellsWidthMap.get(key);
        if ( widthObject != null ) column.setPreferredWidth(widthObject.intValue());
        else if ( defaultCellWidth != -1 ) column.setPreferredWidth(defaultCellWidth);
      }
    } 
    else if ( name.equals(ATTR_HEIGHT) ) 
    {
      StringTokenizer tokenizer = new StringTokenizer(value, ",");
      while( tokenizer.hasMoreTokens() ) 
      {
        String token = tokenizer.nextToken();
        int index = token.indexOf(':');
        try  
        {
          // The uniform height should come first: JTable's setRowHeight(int) discards earlier
          // per-row heights. "16,3:30" sets all rows to 16, then row index 2 to 30. Bad tokens,
          // and heights JTable rejects, are skipped.
          if ( index == -1 ) setRowHeight(Integer.parseInt(token));
          else setRowHeight(Integer.parseInt(token.substring(0,index))-1,Integer.parseInt(token.substring(index+1)));
        }
        catch (NumberFormatException ex) {}
        catch (IllegalArgumentException ex) {}
      }
    } 
    else if ( name.equals(ATTR_ANCHOR) )  
    {
      // An anchor text that yields no 2D position is ignored.
      Link.Link2D anchor = new Link(value).get2D();
      if ( anchor != null ) 
      {
        selectionModel.setAnchorSelectionIndex(anchor.row);
        columnModel.getSelectionModel().setAnchorSelectionIndex(anchor.col); 
        // Both selection models are narrowed to the single anchor cell.
        setRowSelectionInterval(anchor.row,anchor.row);
        setColumnSelectionInterval(anchor.col,anchor.col);
      } 
    } 
    else if ( name.equals(ATTR_SCROLL) ) 
    {
      // Text without a comma is ignored. Non-numeric parts throw NumberFormatException.
      int index = value.indexOf(',');
      if ( index != -1 ) 
      {
        Point viewPosition = new Point(Integer.parseInt(value.substring(0,index)), Integer.parseInt(value.substring(index+1)));
        JViewport jViewport = (JViewport)this.getParent();
        jViewport.setViewPosition(viewPosition);
      }
    }
  }
  
  // # # # # # # # # # # # # # # # # # # # #
  // *   '             JTABLE              '   *
  // # # # # # # # # # # # # # # # # # # # #     
  
  public void tableChanged(final TableModelEvent e)
  {
    // A null event or a first row of -1 means the table is rebuilt from the model, which resets
    // column widths and row heights. They are captured as attribute strings before the rebuild and
    // reapplied after it.
    boolean isRebuild = (e == null) || (e.getFirstRow() == -1);
    String width = null, height = null;
    if ( isRebuild ) 
    {
      width = getAttributeValue(ATTR_WIDTH);
      height = getAttributeValue(ATTR_HEIGHT);
    }        
    super.tableChanged(e);
    if ( isRebuild ) 
    {
      setAttributeValue(ATTR_WIDTH, width);
      setAttributeValue(ATTR_HEIGHT, height);
    }
  }

  /**
   * Installs the row number table as the row header whenever the table is placed in a
   * JScrollPane's viewport.
   */
  protected void configureEnclosingScrollPane()
  {
    super.configureEnclosingScrollPane();

    Container p = getParent();
    if ( p instanceof JViewport )
    {
      Container gp = p.getParent();
      if ( gp instanceof JScrollPane )
      {
        JScrollPane scrollPane = (JScrollPane)gp;
        scrollPane.setRowHeaderView(rowHeaderView);
      }
    }
  }

  /**
   * Overwrites every column's width, including columns with custom widths, without marking the
   * default as assigned.
   */
  public void setDefaultCellWidth(int value) 
  {
    this.defaultCellWidth = value;
    Enumeration columns = getColumnModel().getColumns();
    while ( columns.hasMoreElements() ) 
    {
      TableColumn column = (TableColumn)columns.nextElement();
      column.setPreferredWidth(defaultCellWidth);
    }
  }
  
  public void setRowHeight(int row, int rowHeight)
  {
    super.setRowHeight(row, rowHeight);
    // The null check is needed because this can be called from the JTable superclass constructor,
    // before rowHeaderView has been assigned.
    if ( rowHeaderView != null ) rowHeaderView.setRowHeight(row, rowHeight);
  }
  
  public void setRowHeight(int rowHeight)
  {
    super.setRowHeight(rowHeight);
    if ( rowHeaderView != null ) rowHeaderView.setRowHeight(rowHeight);
  }

  /**
   * The listener is registered on both the row and the column selection models, so moving between
   * columns in the same row is also reported.
   */
  public void addSelectionListener(ListSelectionListener x)
  {
    getSelectionModel().addListSelectionListener(x);
    getColumnModel().getSelectionModel().addListSelectionListener(x);    
  }
  
  public void removeSelectionListener(ListSelectionListener x)
  {
    getSelectionModel().removeListSelectionListener(x);
    getColumnModel().getSelectionModel().removeListSelectionListener(x);    
  }

  // # # # # # # # # # # # # # # # # # # # # #
  // *   'SHARED DND METHODS AND FIELDS'     *
  // # # # # # # # # # # # # # # # # # # # # #     
  
  SysExec sysExec;
  /**
   * Set on mouse press and cleared on release and in onEndDND. While set, it supplies the export
   * anchor and allows the file flavor.
   */
  Point lastMousePressed;
  /**
   * Set only by the button-3 recognizer and cleared in exportDone.
   */
  boolean b3DragGestureRecognizerIsButton3;
  /**
   * Set by initDND. The drag recognizers and dragOver refuse to act while it is false.
   */
  public boolean isDNDEnabled;
  
  static DataFlavor panelDataFlavor;
  static DataFlavor htmlDataFlavor;
  static DataFlavor textDataFlavor = DataFlavor.stringFlavor;
  static DataFlavor fileDataFlavor = DataFlavor.javaFileListFlavor;  
  static DataFlavor imageDataFlavor = DataFlavor.imageFlavor;

  // # # # # # # # # # # # # # # # # # # # # # # # 
  // *    'INIT DND'                            *
  // # # # # # # # # # # # # # # # # # # # # # # # 
  
  // initialize DND and AWT - dependences
  public void initDND(SysExec aSysExec)
  {
    // Installs the transfer handler, then reads the SConf from the model, which must already be an
    // SModel. It also attaches a drop target whose component is set by setDropTarget.
    setTransferHandler(new TableTransferHandler());

    sysExec = aSysExec;
    sConf = ((SModel)getModel()).getSConf();
    setDropTarget(new DropTarget(null, new TableDropTarget()));

    // 0. save location of the mouse pointer
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        lastMousePressed = e.getPoint();
      }
      public void mouseReleased(MouseEvent e)
      {
        lastMousePressed = null;
      }
    });

    // 1. switch off old mouse listeners
    
    MouseListener[] mouseListeners = getMouseListeners();
    // Every listener present now, including the press tracker just added, is removed and later
    // re-added. This puts the two drag recognizers ahead of them in registration order.
    MouseMotionListener[] mouseMotionListeners = getMouseMotionListeners();
    for ( int i = 0; i < mouseListeners.length; ++ i )
      removeMouseListener(mouseListeners[i]);
    for ( int i = 0; i < mouseMotionListeners.length; ++ i )
      removeMouseMotionListener(mouseMotionListeners[i]);

    // 2. switch on own drag gesture listeners
    
    B1DragGestureRecognizer b1DragGestureRecognizer = new B1DragGestureRecognizer();    
    B3DragGestureRecognizer b3DragGestureRecognizer = new B3DragGestureRecognizer();    
    addMouseListener(b1DragGestureRecognizer);
    addMouseMotionListener(b1DragGestureRecognizer);
    addMouseListener(b3DragGestureRecognizer);
    addMouseMotionListener(b3DragGestureRecognizer);

    // 9. finishing
    
    for ( int i = 0; i < mouseListeners.length; ++ i )
      addMouseListener(mouseListeners[i]);
    for ( int i = 0; i < mouseMotionListeners.length; ++ i )
      addMouseMotionListener(mouseMotionListeners[i]);

    // DnD is enabled only after every listener is in place.
    isDNDEnabled = true;
    
  } // initDND

  // D N D   P R I V A T E   F I E L D S   &   C O N S T S
  
  SDnDAction sDnDAction = new SDnDAction();
  
  /**
   * Shared between the popup menu handlers on the event thread and the waiting Execable in
   * dropPanel. action holds bit flags, and NONE means no choice has been made yet. All reads and
   * writes are synchronized on the instance.
   */
  static class SDnDAction
  {
    // NONE == MENU
    static final int NONE = 0x00;
    static final int COPY_OBJECT = 0x01;
    static final int COPY_FUNCTION = 0x02;
    /**
     * 0x03 sets both the object and the function bit.
     */
    static final int COPY_OBJECT_AND_FUNCTION = 0x03;
    
    int action = NONE;    
  }  
  
  /**
   * While true, the two selection queries below answer from the snapshot taken in onStartDND. The
   * selection drawn during a drag therefore stays as it was when the drag started.
   */
  public boolean isDNDExportMode;
  
  protected ListSelectionModel columnSelectionModelDND;
  protected ListSelectionModel selectionModelDND;
  
  public boolean isRowSelected(int row)
  {
    // During an export the cloned snapshot decides selection, otherwise the live model does.
    return isDNDExportMode ? selectionModelDND.isSelectedIndex(row) : selectionModel.isSelectedIndex(row);    
  }  
  
  public boolean isColumnSelected(int column)
  {
    return isDNDExportMode ? columnSelectionModelDND.isSelectedIndex(column) : columnModel.getSelectionModel().isSelectedIndex(column);    
  }
  
  /**
   * Snapshots both selection models by cloning, which requires DefaultListSelectionModel
   * instances. A failure is printed. It then enters export mode and, if configured, suspends
   * ASystem, ignoring an interruption.
   */
  void onStartDND()
  {
    try
    {
      columnSelectionModelDND = (ListSelectionModel)
        ((DefaultListSelectionModel)columnModel.getSelectionModel()).clone();
      selectionModelDND = (ListSelectionModel)
        ((DefaultListSelectionModel)selectionModel).clone();
    }  
    catch ( Throwable ex )
    {
      ex.printStackTrace();
    }
    isDNDExportMode = true;
    if ( doSuspendOnDnD )
      try { ASystem.suspend(); } catch ( InterruptedException ex ) { /* nop */ }
  }
  
  void onEndDND()
  {
    // Undoes onStartDND: resumes ASystem, drops the snapshots, leaves export mode and repaints so
    // the live selection is drawn again.
    if ( doSuspendOnDnD )
      ASystem.resume();
    lastMousePressed = null;    
    columnSelectionModelDND = null;
    selectionModelDND = null;
    isDNDExportMode = false;
    repaint();
  }
  
  // # # # # # # # # # # # # # # # # # # # # # # #
  // * * *    'DND EXPORT - POPUP MENU'        * * *
  // # # # # # # # # # # # # # # # # # # # # # # #     
  
  JPopupMenu jPopupMenuDnD = new JPopupMenu();
  /**
   * The three popup entries choose COPY_OBJECT, COPY_FUNCTION or COPY_OBJECT_AND_FUNCTION for a
   * button-3 drop.
   */
  JMenuItem jMenuItemCopyObjects = new JMenuItem();
  JMenuItem jMenuItemCopyFunctions = new JMenuItem();
  JMenuItem jMenuItemAll = new JMenuItem();

  /**
   * Builds the button-3 drop menu. Texts come from the resource bundle, and each item stores its
   * action in sDnDAction and wakes the waiting drop. Closing or cancelling the menu wakes the drop
   * only if nothing was chosen, so the drop then ends without changes.
   */
  private void jbInit() throws Exception
  {
    jMenuItemCopyObjects.setFont(new java.awt.Font("Dialog", 0, 12));
    jMenuItemCopyObjects.setText(resSTable.getString("jMenuItemCopyObjects_text"));
    jMenuItemCopyObjects.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCopyObjects_actionPerformed(e);
      }
    });
    jMenuItemCopyFunctions.setFont(new java.awt.Font("Dialog", 0, 12));
    jMenuItemCopyFunctions.setText(resSTable.getString("jMenuItemCopyFunctions_text"));
    jMenuItemCopyFunctions.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCopyFunctions_actionPerformed(e);
      }
    });
    jMenuItemAll.setFont(new java.awt.Font("Dialog", 0, 12));
    jMenuItemAll.setText(resSTable.getString("jMenuItemAll_text"));
    jMenuItemAll.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAll_actionPerformed(e);
      }
    });

    jPopupMenuDnD.addPopupMenuListener(new javax.swing.event.PopupMenuListener()
    {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
      }
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        jPopupMenuDnD_popupMenuWillBecomeInvisible(e);
      }
      public void popupMenuCanceled(PopupMenuEvent e)
      {
        jPopupMenuDnD_popupMenuCanceled(e);
      }
    });

    jPopupMenuDnD.add(jMenuItemCopyObjects);
    jPopupMenuDnD.add(jMenuItemCopyFunctions);
    jPopupMenuDnD.add(jMenuItemAll);
    
  }

  void jMenuItemCopyObjects_actionPerformed(ActionEvent e)
  {
    synchronized ( sDnDAction )
    {
      // Setting the action under the monitor before notify lets the waiting Execable read the
      // choice as soon as it wakes.
      sDnDAction.action = SDnDAction.COPY_OBJECT;
      sDnDAction.notify();
    }  
  }

  void jMenuItemCopyFunctions_actionPerformed(ActionEvent e)
  {
    synchronized ( sDnDAction )
    {
      sDnDAction.action = SDnDAction.COPY_FUNCTION;
      sDnDAction.notify();
    }  
  }

  void jMenuItemAll_actionPerformed(ActionEvent e)
  {
    synchronized ( sDnDAction )
    {
      sDnDAction.action = SDnDAction.COPY_OBJECT_AND_FUNCTION;
      sDnDAction.notify();
    }  
  }

  void jPopupMenuDnD_popupMenuCanceled(PopupMenuEvent e)
  {
    synchronized ( sDnDAction ) 
    {
      // Waking with the action still NONE makes the waiting drop return without writing cells.
      if ( sDnDAction.action == SDnDAction.NONE )
        sDnDAction.notify();      
    }
  }

  void jPopupMenuDnD_popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    // Deferred with invokeLater, so that a menu item chosen in the same event cycle can store its
    // action first. If the action is still NONE afterwards, the waiting drop is woken with no
    // choice.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        synchronized ( sDnDAction ) 
        {
          if ( sDnDAction.action == SDnDAction.NONE )
            sDnDAction.notify();      
        }
      }
    });
  }

}
