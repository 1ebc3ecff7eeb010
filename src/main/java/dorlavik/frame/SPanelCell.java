/*
 * Opens a window that edits one cell of the owner panel's table model, sharing that panel's
 * config, model and exec. On the first show it builds the controls, an editor owner that builds
 * the editor toolbars, a table listener and an apply listener. The table listener reloads the
 * editor when the model changes this cell. The apply listener stores applied values in the model
 * and starts execution. While argument events arrive, a short timer and a background thread run
 * the cell's procedure with the edited arguments and show the result without storing it. Closing
 * hides the window and removes the listeners that each show adds; dialog mode swaps the argument
 * and dialog buttons for an OK/Cancel query panel.
 */
package dorlavik.frame;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProc;
import tornetro.ASystem;
import tornetro.lib.ATools;

import com.zennovio.ZennovioResources;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.EventHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.w3c.dom.Element;

import dorlavik.arg.ArgEvent;
import dorlavik.arg.ArgListenerHelper;
import dorlavik.arg.ArgOwner;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cellobject.CellObject;
import dorlavik.cellobject.CellObjectEvent;
import dorlavik.cellobject.CellObjectListener;
import dorlavik.cellobject.CellObjectOwner;
import dorlavik.cellobject.CellObjectTools;
import dorlavik.celleditor.SCellEditor;
import dorlavik.celleditor.SCellEditorEvent;
import dorlavik.celleditor.SCellEditorListener;
import dorlavik.celleditor.SCellEditorOwnerAbstract;
import dorlavik.celleditor.SCellEditorTools;

/**
    The dialog window for cell editing.
 */
public class SPanelCell extends SPanel implements CellObjectOwner {
    /**
     * Source of the shared config, cell window map and exec (copied in the constructor) and of the
     * table and model (copied on first show).
     */
    final SPanel ownerPanel;
    final Link ownerLink;
    /**
     * Its row and col are the coordinates matched against table events and used when firing cell
     * updates.
     */
    final Link.Link2D ownerLink2D;
    final Element domElement;

    /**
     * Replaced whenever the value needs another editor class or the type combo picks another type;
     * set to null on close, so the next show always creates a new one.
     */
    SCellEditor editor;
    /** The object view of the value (title and description of an image or page), in a tab. */
    CellObject cellObject;
    /**
     * Created once, on the first show; it receives the apply events from the toolbar buttons, the
     * object view and the editor.
     */
    SCellEditorOwnerAbstract cellEditorOwner;
    /**
     * Added to the model on each show and removed in onWindowClosing.
     */
    TableModelListener ownerTableModelListener;
    /**
     * The last value read from the model; Reset shows it again, and a preview never overwrites it.
     */
    Object value;
    /**
     * Set true only when setEditorComponentFromValue had to create a new editor.
     */
    boolean isEditorComponentFromValue;
    private boolean isDialog;

    ArgOwner argOwner;
    /**
     * Arguments collected by name from argument events; each new arg owner starts a new list.
     */
    List argList;
    /**
     * Debounce timer, created on the first argument event and restarted on each later one.
     */
    Timer argsTimer;
    /**
     * Non-null while a preview thread runs; read and written only while holding this window's
     * monitor.
     */
    PreviewThread previewThread;

    private JPanel jPanelCellWindowQuery;

    /**
     * Cleared on the first show, which builds the controls; later shows only reload the value.
     */
    private boolean isFirstTime = true;

    /**
     * With no bottom component, it moves the divider far past the end so the top editor fills the
     * pane, sets the last location to 0 and focuses the editor; otherwise it moves the divider to
     * 0.
     */
    Runnable rightSplitDividerLocation = new Runnable() {
        public void run() {
            if (jSplitPane2.getBottomComponent() == null) {
                jSplitPane2.setDividerLocation( 16*1024 );
                jSplitPane2.setLastDividerLocation( 0 );
                editor.requestEditorFocus();
            } else {
                jSplitPane2.setDividerLocation( 0 );
                jSplitPane2.setLastDividerLocation( 16*1024 );
            }
        }
    };

    /**
     * Shared narrow margin for the toolbar buttons built by newJButton.
     */
    private static final Insets defaultJButtonMargin = new Insets( 1, 1, 1, 1 );
    
    /**
     * Prints a trace line when the collector finalizes the window.
     */
    protected void finalize() throws Throwable {
        System.out.println( "SPanelCell.finalize()" );
        super.finalize();
    }

    /**
     * Builds no controls yet; enabling window events lets processWindowEvent see the close
     * request.
     */
    SPanelCell( SPanel ownerPanel, Link ownerLink, Element domElement ) {
        setIconImage( ZennovioResources.getZennovioIconImage() );
        this.isPanel = false;
        this.ownerPanel = ownerPanel;
        this.ownerLink = ownerLink;
        this.ownerLink2D = ownerLink.get2D();
        this.domElement = domElement;
        this.sConf = ownerPanel.sConf;
        this.cellWindowMap = ownerPanel.cellWindowMap;
        this.sysExec = ownerPanel.sysExec;
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    }
    
    /**
     * Status messages go under the owner panel's key, so they show with that panel's status.
     */
    public String getStatusKey() {
        return ownerPanel.localFolder;
    }    

    /**
     * True only when the model holds a cell for this link and that cell has a procedure.
     */
    boolean hasFunction() {
        Cell cell = sModel1.getCell( ownerLink );
        if (cell == null)
            return false;
        
        return cell.proc != null;
    }
    
    /**
     * Keeps the current editor when it already has the class this value needs. Otherwise it clears
     * the old editor's value and creates a new one. It never sets the value itself; callers call
     * setEditorValue next.
     */
    void setEditorComponentFromValue( Object value ) {
        isEditorComponentFromValue = false;
        Class editorClass = SCellEditorTools.getCellEditorClass( value );
        if (editor == null || editor.getClass() != editorClass) {
            if (editor != null)
                editor.setEditorValue( null );
            isEditorComponentFromValue = true;
            editor = SCellEditorTools.getCellEditor( editorClass,
                cellEditorOwner );
        }
    }
    
    /**
     * Shows the object view of the value in the tab of the last one (a new tab the first time).
     */
    void setCellObjectFromValue( Object value ) {
        // The previous view is kept only to find its tab; the new view takes that tab, so the pane
        // holds at most one object tab.
        Component old = (Component) cellObject;
        cellObject = CellObjectTools.getCellObject( value, this );
        cellObject.setCellObjectValue( value );
        int index = jTabbedPane1.indexOfComponent( old );
        if (index >= 0)
            jTabbedPane1.setComponentAt( index, (Component) cellObject );
        else
            jTabbedPane1.addTab( res.getString( "object" ), (Component) cellObject );
    }

    boolean isDialog() {
        return isDialog;
    }
    
    /**
     * Does nothing when the mode is unchanged. The query panel is cleared on both paths, so
     * leaving dialog mode removes it and restores the argument controls and dialog buttons.
     */
    void setIsDialog( boolean isDialog ) {
        if (this.isDialog == isDialog)
            return;
        this.isDialog = isDialog;

        jPanelCellWindowQuery.removeAll();
        if (isDialog) {
            boxFunctionSouth.remove( jPanelFunctionArgsControls );
            jPanelLeft.remove( jPanelDialogButtons );
            SCellWindowQueryPanel sCellWindowQueryPanel =
                new SCellWindowQueryPanel();
            // The query panel's OK and Cancel reuse the dialog buttons' handlers, so both paths
            // behave the same.
            sCellWindowQueryPanel.jButtonOk.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonDialogApply.doClick();
                    }
                } );
            sCellWindowQueryPanel.jButtonCancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonDialogReset.doClick();
                    }
                } );
            // Fixes the preferred size to its current value before the HTML is loaded.
            sCellWindowQueryPanel.setPreferredSize(
                sCellWindowQueryPanel.getPreferredSize() );
            sCellWindowQueryPanel.loadHtml( ownerPanel.localFolder,
                ownerLink.single() );            
            jPanelCellWindowQuery.add( sCellWindowQueryPanel, null );

            // Relayouts after the panels were moved.
            validate();
        } else {
            boxFunctionSouth.add( jPanelFunctionArgsControls, null );
            jPanelLeft.add( jPanelDialogButtons, BorderLayout.SOUTH );

            validate();
        }
    }
    
    /**
     * The checkbox update runs on the event thread, and this call waits for it. Preview is enabled
     * only if the cell has a procedure, and it starts unchecked.
     */
    void onNewArgOwner( ArgOwner argOwner ) {
        try {
            EventQueue.invokeAndWait( new Runnable() {
                public void run() {
		  final Cell cell = sModel1.getCell( ownerLink );
                  jCheckBoxPreview.setEnabled( cell != null && cell.proc != null );
                  jCheckBoxPreview.setSelected( false );
                }
            } );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onNewArgOwner( argOwner );
        this.argOwner = argOwner;
        this.argList = new ArrayList();
        // Merges each event by name: a known name gets the new value, and an unknown name is
        // appended.
        argOwner.addArgListener( new ArgListenerHelper() {
            public void argChanged( ArgEvent e ) {
                for (int i = 0; i < e.args.length; i++) {
                    Proc.Arg arg = Proc.getArg( argList, e.args[i].name );
                    if (arg != null)
                        arg.value = e.args[i].value;
                    else
                        argList.add( new Proc.Arg( e.args[i].name,
                            e.args[i].value ) );
                }
                // A running preview thread is handed the new list directly. The check is under the
                // same monitor as PreviewThread.repeat, so a list handed over here is never lost
                // while the thread is exiting.
                synchronized (SPanelCell.this) {
                    if (previewThread != null) {
                        previewThread.putArgs( argList );
                        return;
                    }
                }
                // Otherwise the one-shot 100 ms timer is restarted, so a burst of events less than
                // 100 ms apart leads to a single preview call.
                if (argsTimer == null) {
                    argsTimer = new Timer( 100, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            preview();
                        }
                    } );
                    argsTimer.setRepeats( false );
                }
                argsTimer.restart();               
            }
        } );
        
        // In dialog mode, preview is switched on through the checkbox, which also runs its action
        // handler.
        if (isDialog() && !jCheckBoxPreview.isSelected())
            jCheckBoxPreview.doClick();
    }
    
    /**
     * The link is not used; the element is always the args child of this window's own element.
     */
    Element argOwner_getArgsElement( String link ) {
        return SConf.getElementByTagName( domElement, "args", true );
    }

    /**
     * Does nothing unless preview is checked. It starts a thread if none runs and hands it a copy
     * of the arguments, under the monitor that PreviewThread.repeat also takes.
     */
    void preview() {
        if (!jCheckBoxPreview.isSelected())
            return;
        synchronized (this) {
            if (previewThread == null) {
                (previewThread = new PreviewThread()).start();
            }
            previewThread.putArgs( argList );
        }
    }
    
    /**
     * Unchecking puts the stored model value back in place of the last preview result.
     */
    void jCheckBoxPreview_actionPerformed(ActionEvent e) {
        super.jCheckBoxPreview_actionPerformed(e);
        if (jCheckBoxPreview.isSelected())
            preview();
        else {
            setEditorComponentFromValue( value );
            editor.setEditorValue( value );
            ATools.gc();
            setEditorAsRightComponent();
        }

    }
    
    /**
     * Gives the choices for the editor-type combo, which is only offered for strings. For example,
     * "<html><body>" gives html and text, an XML prolog gives the XML type and text, and any other
     * value gives null, so no combo is shown.
     */
    String[] getClassNameItems( Object value ) {
        if (!(value instanceof String))
            return null;
        String valueSt = (String) value;

        if (valueSt.startsWith( "<html" ))
            return new String[] { "html", "text" };

        if (valueSt.startsWith( "<?xml " ))
            return new String[] { Cell.getXmlType(valueSt), "text" };
            
        return null;
    }

    /**
     * Sets the editor only when it differs from the current one; after close, editor is null and
     * the pane is emptied.
     */
    void setEditorAsRightComponent() {
        if (jSplitPane2.getTopComponent() == editor)
            return;
        jSplitPane2.setTopComponent( (Component) editor );
    }   

    Element getPanelElement() {
        return domElement;
    }

    /**
     * On every show, the title, value, editor and object view are read fresh from the model and
     * listeners are registered again.
     */
    public void show() {
        try {
          // Captured because isFirstTime is cleared before the activation listener runs.
          final boolean isFirstTimeShow = isFirstTime;
          if (isFirstTime) {
              isFirstTime = false;
              jbInit();
              jInit();
              sTable1 = ownerPanel.sTable1;
              sModel1 = ownerPanel.sModel1;
              // Disabled until an arg owner reports whether the cell has a procedure.
              jCheckBoxPreview.setEnabled( false );
              jPanelLeft.add( jPanelDialogButtons, BorderLayout.SOUTH );
              this.jPanelCellWindowQuery = new JPanel( new GridLayout() );
              jPanelRightBottom.add( jPanelCellWindowQuery, BorderLayout.SOUTH );
              cellEditorOwner = new SCellEditorOwnerAbstract() {
                  // True while newEditorToolBar runs, so the combo's own selection during
                  // construction does not swap the editor.
                  boolean inNewEditorToolBar;
                  // Remembers the user's type choice, so a rebuilt toolbar's combo shows it again.
                  Object selectedEditorType;

                  // key = env name, value = ASysEnv.
                  Map envs;

                    public Frame getOwnerFrame() {
                        return SPanelCell.this;
                    }

                    // Returns a new empty toolbar on each call.
                    public JToolBar getEditorToolBar() {
                        return new JToolBar();
                    }
                     
                    // The three buttons call applyValue, resetValue and printValue by name through
                    // newJButton; the type combo follows only for strings that getClassNameItems
                    // accepts.
                    public JToolBar newEditorToolBar() {
                      inNewEditorToolBar = true;
                      try {
                        JToolBar result = new JToolBar();

                        result.setFloatable( false );

                        result.add( newJButton( "toolbar-store.png", "applyValue",
                            null, "jButtonApply_toolTipText" ) );

                        result.add( newJButton( "toolbar-reset.png", "resetValue",
                            null, "jButtonReset_toolTipText" ) );

                        result.addSeparator();
                        // The icon path is resolved relative to this class's package.
                        result.add( newJButton( "print/resources/" + 
                            "print_button.png", "printValue", null,
                            "jButtonPrint_toolTipText" ) );

                        addClassComboBox(result);

                        result.addSeparator();
                        return result;
                      }
                      finally {
                        inNewEditorToolBar = false;
                      }
                    }
                      
                    private void addClassComboBox(JToolBar result) {
                        String[] items = getClassNameItems( value );
                        if (items == null)
                            return;
                        JComboBox jComboBox = new JComboBox();
                        jComboBox.addActionListener( new java.awt.event.
                            ActionListener() {
                          public void actionPerformed( ActionEvent e ) {
                            if (inNewEditorToolBar) return;
                            // Switching type keeps the editor's current value: for text, the
                            // editor is chosen as for an empty string; otherwise, as for the value
                            // itself. The new editor then receives that value.
                            JComboBox jComboBox = (JComboBox)e.getSource();
                            Object v = editor.getEditorValue();
                            selectedEditorType = jComboBox.getSelectedItem();
                            Object a = "text".equals(selectedEditorType) ? ""
                                : v;
                            editor.setEditorValue( null );
                            editor = SCellEditorTools.getCellEditor( a,
                                cellEditorOwner );
                            editor.setEditorValue( v );
                            setEditorAsRightComponent();
                          }
                        } );
                        jComboBox.setModel(new DefaultComboBoxModel( items ) );
                        if (selectedEditorType!=null)
                          jComboBox.setSelectedItem(selectedEditorType);

                        // Capping the width at the preferred width keeps the toolbar from
                        // stretching the combo.
                        Dimension size = jComboBox.getPreferredSize();
                        size.height = jComboBox.getMaximumSize().height;
                        jComboBox.setMaximumSize(size);

                        result.add( jComboBox );
                    }
                    
                    // The same tabbed pane also holds the object view's tab.
                    public JTabbedPane getEditorToolPane() {
                        return jTabbedPane1;
                    }
                    
                    public void revalidateEditorToolBar() {
                        jPanelNorth.revalidate();
                    }
        
                    public Element getEditorElement() {
                        return SConf.getElementByTagName( domElement, "editor", true );
                    }
                    
                    // A null name gets a new environment on each call; a named environment is
                    // created once and then returned from the cache. The method is synchronized,
                    // so concurrent callers share one environment per name.
                    public synchronized ASysEnv getEnv(String name) {
                      if (name == null)
                        return sysExec.createEnv(); // - not for cache
                      if (this.envs == null)
                        this.envs = new HashMap();
                      ASysEnv result = (ASysEnv)this.envs.get(name);
                      if (result != null)
                        return result;
                      result = sysExec.createEnv();
                      this.envs.put(name, result);
                      return result;
                    }
                };

                // Hidden windows ignore events, which happens after close. For example, an
                // all-columns update of rows 3 to 5 reloads a cell on row 4, while a single-column
                // event for another column is skipped.
                ownerTableModelListener = new TableModelListener() {
                    public void tableChanged( TableModelEvent e ) {
                        if (!isVisible()) {
                            return;
                        }
                        int col = e.getColumn();
                        if (col != TableModelEvent.ALL_COLUMNS) {
                            if (ownerLink2D.col != col)
                                return;
                        }
                        
                        if (ownerLink2D.row < e.getFirstRow())
                            return;
                        if (ownerLink2D.row > e.getLastRow())
                            return;

                        Cell cell = sModel1.getCell( ownerLink );
                        // Reloads from the model, so the editor, the object view and the Reset
                        // value all match the stored cell.
                        value = cell == null ? null : cell.value;
                        setEditorComponentFromValue( value );
                        editor.setEditorValue( value );
                        setCellObjectFromValue( value );
                        ATools.gc();
                        setEditorAsRightComponent();
                    }
                }; 

                cellEditorOwner.addCellEditorListener( new SCellEditorListener() { 
                    public void valueApply( final SCellEditorEvent e ) {
                        Cell cell = sModel1.getCell( ownerLink );
                        // A missing cell gets a new Cell object here, stored in the model when it
                        // gets a value. The exec start is followed by an update event for this cell.
                        if (cell == null) {
                            cell = new Cell();
                            // Applying null to an empty cell adds no cell to the model.
                            if (e.value != null)
                                sModel1.putCell( ownerLink, cell );
                        }
                        cell.value = e.value;
                        // Takes the model's next modification number before execution starts.
                        cell.modification = sModel1.getModificationNext();
                        ATools.setStatus( getStatusKey(), "" );
                        ATools.setSystemStatus( getStatusKey(), "Starting..." );
                        sysExec.startExec( (Link)null );
                        // The update event reaches ownerTableModelListener, which reloads the
                        // editor with the stored value.
                        sModel1.fireTableCellUpdated(
                            ownerLink2D.row, ownerLink2D.col );
                    }

                    public void valueChanged( SCellEditorEvent e ) {
                    }
                    
                    public void actionPerformed( SCellEditorEvent e ) {
                    }
                } );
                // Packs on first activation only when no saved bounds could be loaded.
                packFrame = !loadConfPanelBounds( domElement );
                // Images load off the event thread; the thread is registered as suspendable while
                // it runs.
                new Thread() {
                    public void run() {
                        try {
                            ASystem.registerSuspendable( this );
                            loadImages();                            
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        } finally {
                            ASystem.unregisterSuspendable( this );
                        }
                    }
                }.start();
            }
              
            Cell cell = sModel1.getCell( ownerLink );

            String title = getTitleFromLink( ownerLink, cell );

            value = cell == null ? null : cell.value;

            setEditorComponentFromValue( value );

            editor.setEditorValue( value );
            setCellObjectFromValue( value );
            setEditorAsRightComponent();  
            setTitle( title );
            
            // Runs once: the listener removes itself on the first activation after this show.
            addWindowListener( new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    removeWindowListener( this );
                    onChangeCell( ownerLink );
                    rightSplitDividerLocation.run();
                    // On the first show, the divider is set again after pending events, once the
                    // new controls are laid out.
                    if (isFirstTimeShow)
                      SwingUtilities.invokeLater( rightSplitDividerLocation );
                    if (packFrame) {
                        // For example, a packed 600x300 window on a 1920x1080 screen becomes
                        // 960x540, centred on the owner panel.
                        pack();
                        // Packed, a window is only as high as its controls: it gets at least
                        // half the screen, so that a graph or an image shows.
                        Dimension screen = getToolkit().getScreenSize();
                        setSize( Math.max( getWidth(), screen.width / 2 ),
                            Math.max( getHeight(), screen.height / 2 ) );
                        setLocationRelativeTo( ownerPanel );
                    }
                    packFrame = false;
                }
            } );

            // Paired with the removals in onWindowClosing.
            SStatus.getInstance().addStatusListener( this );
              
            sModel1.addTableModelListener( ownerTableModelListener );

            super.show();

          } catch (Exception ex) {
              ex.printStackTrace();
          }
    }
    
    /**
     * Overrides window closing processor.
     * 
     * @param e window event to handle
     */
    protected void processWindowEvent(WindowEvent e) {

      // A close request only runs onWindowClosing, which hides the window, and is not passed to
      // the superclass; all other window events are.
      switch(e.getID()) {
        case WindowEvent.WINDOW_CLOSING:
          try {
            onWindowClosing();
          } catch (Throwable t) {
            t.printStackTrace();
          }
          break;

        default:
          super.processWindowEvent(e);
      }

    }


    /**
     * Undoes what show registered and drops the value and editor, so the next show rebuilds the
     * editor from the model. The argument controls are emptied and a collection is scheduled.
     */
    public void onWindowClosing() {
        hide();
        
        SStatus.getInstance().removeStatusListener( this );
          
        if (argOwner != null)
            argOwner.setArgAdvancedEditor( null );
              
        sModel1.removeTableModelListener( ownerTableModelListener );
          
        value = null;
        if (editor != null) {
            editor.setEditorValue( null );
            editor = null;
            setEditorAsRightComponent();
        }
        
        boxFunctionArgsContainer.removeAll();
        
        ATools.sheduleGc( 300 );
    }
    
    Link getLink() {
        return ownerLink;
    }
    
    Link[] getLinkArray() {
        return new Link[] { ownerLink };
    }
    
    /**
     * The class objects are looked up once and cached in the static fields. EventHandler builds a
     * listener that calls the method of this window named by action, so that method must be public
     * for the reflective call.
     */
    private JButton newJButton( String icon, String action,
        String textRes, String toolTipTextRes )
    {
        JButton result = new JButton(
            new ImageIcon(
                (sPanelCellClass == null ? 
                    (sPanelCellClass = classForName("dorlavik.frame.SPanelCell")) :
                    sPanelCellClass).getResource( icon ) ) );
        if (textRes != null)
            result.setText( SPanel.res.getString( textRes ) );
        if (toolTipTextRes != null)
            result.setToolTipText(SPanel.res.getString( toolTipTextRes ) );
        result.setMargin( defaultJButtonMargin );
        result.addActionListener( (ActionListener) EventHandler.create(
            actionListenerClass == null ? 
                (actionListenerClass = classForName("java.awt.event.ActionListener")) :
                actionListenerClass,
            this, action ) );
        return result;    
    }
    private static Class sPanelCellClass;
    private static Class actionListenerClass;
    
    /**
     * Discards unapplied edits by showing the stored value again and rebuilding the object view.
     */
    public void resetValue() {
        editor.setEditorValue( value );
        setCellObjectFromValue( value );
        ATools.gc();
    }

    public void applyValue() {
        assert !sConf.isCellObjectProtected( ownerLink.single() );
        // The object view's edits (title, description) go into the value first: the editor's
        // value is made from it.
        cellObject.getCellObjectValue();
        // Goes to the valueApply listener set up in show, which stores the value and starts
        // execution.
        cellEditorOwner.fireValueApply( new SCellEditorEvent( editor, editor.getEditorValue() ) );
    }    

    // CellObjectOwner of the object view: its edits are applied by the window's Apply.

    public void addCellObjectListener( CellObjectListener l ) {
    }

    public void removeCellObjectListener( CellObjectListener l ) {
    }

    /**
     * Object view changes are not forwarded; only its apply reaches the model.
     */
    public void fireValueChanged( CellObjectEvent e ) {
    }

    /**
     * Stores the value in the cell, as the editor's Apply does.
     */
    public void fireValueApply( CellObjectEvent e ) {
        // Uses the same valueApply path as the toolbar's Apply, with the object view's value.
        cellEditorOwner.fireValueApply( new SCellEditorEvent( editor, e.value ) );
    }

    /**
        Lets the editor print the value; if no listener handles it,
        falls back to the panel printing.
     */
    public void  printValue() {
      if (cellEditorOwner.fireSystemAction( "print", null ) == 0) {
          super.jButtonPrint_actionPerformed( null );
      }
    }
    
    /**
     * In dialog mode, a cell without a procedure gets the editor value stored directly. A cell
     * with a procedure runs onBeforeExec only while Apply is enabled. In both cases the window
     * then closes. Outside dialog mode, this is a plain Apply.
     */
    void jButtonDialogApply_actionPerformed( ActionEvent e) {
        if (isDialog) {
            final Cell cell = sModel1.getCell( ownerLink );
            if (cell.proc == null) {
                cell.value = editor.getEditorValue();
                cell.modification = sModel1.getModificationNext();
                sysExec.startExec( (Link)null );
                sModel1.fireTableCellUpdated(
                    ownerLink2D.row, ownerLink2D.col );
            } else if (jButtonApply.isEnabled()) {
                onBeforeExec();
            }
            onWindowClosing();
        } else {
            applyValue();
        }
    }
    
    /**
     * In dialog mode, Cancel closes without storing; otherwise it reloads the stored value.
     */
    void jButtonDialogReset_actionPerformed( ActionEvent e) {
        if (isDialog) {
            onWindowClosing();
        } else {
            resetValue();
        }
    }    
    
    /**
     * The table belongs to the owner panel, so saving is delegated to it.
     */
    void jMenuItemSaveTableAs_actionPerformed(ActionEvent e) {
      ownerPanel.jMenuItemSaveTableAs_actionPerformed(e);
    }

    void jMenuItemSaveTable_actionPerformed(ActionEvent e) {
      ownerPanel.jMenuItemSaveTable_actionPerformed(e);
    }
  
    /**
     * Turns the checked lookup failure into an error, so the cached-class expressions need no try.
     */
    static Class classForName( String className ) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    /**
     * Runs previews until no arguments are pending. Only the latest list handed over between runs
     * is used, and earlier ones are overwritten.
     */
    class PreviewThread extends Thread {        
        List argList;
        List newArgList;
        boolean isPreviewSelected;

        /**
         * When nothing is pending, it clears previewThread under the monitor, so the next preview
         * call starts a new thread; otherwise it moves the pending list into argList.
         */
        boolean repeat() {
            synchronized (SPanelCell.this) {
                if (newArgList == null) {
                    previewThread = null;
                    return false;
                }
                argList = newArgList;
                newArgList = null;
                return true;
            }
        }
 
        public void putArgs( List newArgList ) {
            // A copy, so later changes to the window's list do not reach a running preview.
            this.newArgList = new ArrayList( newArgList );
        }
        
        /**
         * Reads the checkbox on the event thread and sets the progress bar to match. If that call
         * fails, preview counts as off.
         */
        boolean setPreviewProgressBarVisible( final boolean value ) {
            try {
                SwingUtilities.invokeAndWait( new Runnable() {
                     public void run() {
                         isPreviewSelected = jCheckBoxPreview.isSelected();
                         if (value)
                           jProgressBarPreview.setIndeterminate( isPreviewSelected );
                         else
                           jProgressBarPreview.setIndeterminate( false );
                     }
                 } );                  
              } catch (Exception ex) {
                  isPreviewSelected = false;
              }
         return isPreviewSelected;
        }
        
        public void run() {
            // One environment serves every run of this thread.
            ASysEnv env = sysExec.createEnv();
            setPreviewProgressBarVisible( true );
            try {
                while (repeat()) {
                    Object result;
                    try {
                        // isPreviewSelected is read only when the thread starts, so a thread
                        // started while unchecked drains its pending lists without running.
                        if (!isPreviewSelected)
                            continue;
                            
                        final Cell cell = sModel1.getCell( ownerLink );
                        // The procedure's arguments are copied, then overridden by name from the
                        // pending list, with unknown names appended. For example, a=1, b=2 with
                        // pending b=5, c=7 gives a=1, b=5, c=7.
                        List argList = new ArrayList( cell.proc.argList.size() );
                        for (Iterator i = cell.proc.argList.iterator(); i.hasNext(); ) {
                            Proc.Arg arg = (Proc.Arg)i.next();
                            argList.add( new Proc.Arg( arg.name, arg.value ) );
                        }
                        for (Iterator i = this.argList.iterator(); i.hasNext(); ) {
                            Proc.Arg argThis = (Proc.Arg)i.next();
                            Proc.Arg argProc = Proc.getArg( argList, argThis.name );
                            if (argProc != null)
                                argProc.value = argThis.value;
                            else 
                                argList.add( argThis );                                    
                        }
                        argList = Proc.unlinkArgs( argList, sModel1 );
                        ASysProc aProc = env.newProcedure( cell.proc.name );
                        try {
                            for (Iterator iterator = argList.iterator(); iterator.hasNext(); ) {
                                Proc.Arg arg = (Proc.Arg)iterator.next();
                                aProc.setArg( arg.name, arg.value );
                            }
                            aProc.exec();
                            // Only the result bound to this cell's link is shown. An array result
                            // shows its first element, so {x, y} shows x and an empty array shows
                            // null.
                            Proc.Res res = cell.proc.getResByLink( ownerLink.single() );
                            result = res != null ? aProc.getRes( res.name ) : null;
                            if (result instanceof Object[])
                                result = ((Object[])result).length > 0 ? ((Object[])result)[0] : null;
                        } finally {
                            // Disposed even when exec throws.
                            aProc.dispose();
                        }
                    } catch (ASysException ex) {
                        // A system error is shown as an Error value; any other failure, including
                        // a missing cell or procedure, shows null.
                        result = new dorlavik.cell.Error( ex );
                    } catch (Throwable ex) {
                        result = null;
                        ex.printStackTrace();
                    }
                    try {
                        final Object value = result;
                        // Waits for the event thread, so results show in order. A result is
                        // dropped if preview was unchecked in the meantime.
                        SwingUtilities.invokeAndWait( new Runnable() {
                            public void run() {
                                if (jCheckBoxPreview.isSelected()) {
                                    setEditorComponentFromValue( value );
                                    editor.setEditorValue( value );
                                    ATools.gc();
                                    setEditorAsRightComponent();
                                }
                            }
                        } );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }                  
                }
            } finally {
                // Resets the progress bar when the loop ends or fails.
                setPreviewProgressBarVisible( false );                    
            }
        }
    }
}
