/*
 * Builds and runs the window of one panel folder, with a function tab on the left, the cell table
 * and a status line on the right, and a toolbar and menus above. The constructor reads the
 * configuration and creates the model and table. It then queues the cell load, a first full
 * execution and the choice of a current cell on the panel's SysExec worker. Later executions from
 * the toolbar, the menus and Apply go through the same queue, so they run one after another.
 * Choosing a cell makes a new PanelArgOwner current, fetches its procedure description on a
 * separate thread, and adds the argument controls on the Swing thread only if that owner is still
 * current. Saving marks the model's object state as protected, and closing compares against that
 * state to decide whether to ask about saving.
 */
package dorlavik.frame;

// The panel window: one per panel folder, with its cell table, function tab, menus and status line.

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;
import tornetro.s7.S7SysProcInfo;
import tornetro.swing.AJFrame;
import tornetro.swing.AJOptionPane;

import com.zennovio.ZennovioResources;
import com.zennovio.model.dialogs.NewZennovioDialog;
import com.zennovio.model.dialogs.ZennovioChoiceOp;
import com.zennovio.model.dialogs.ZennovioHelp;
import com.zennovio.util.ZennovioUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.w3c.dom.Element;

import dorlavik.Application;
import dorlavik.arg.ArgComponent;
import dorlavik.arg.ArgEvent;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.arg.ArgListenerHelper;
import dorlavik.arg.ArgOwner;
import dorlavik.arg.ArgOwnerAbstract;
import dorlavik.arg.ArgTools;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.celleditor.SCellEditorOwnerAbstract;
import dorlavik.exec.SysExec;
import dorlavik.frame.print.BatchPrintDialog;
import dorlavik.frame.print.PageSetupDialog;
import dorlavik.table.SModel;
import dorlavik.table.STable;
import dorlavik.table.TableSize;

/**
 * The main window of a panel folder. A cell window (SPanelCell) reuses its components, function
 * tab, print and apply code through the hooks getLink(), getLinkArray(), getPanelElement(),
 * argOwner_getArgsElement(), hasFunction() and getStatusKey(); isPanel is false there, and the
 * panel-only parts (table, loading, most menus) are left out.
 */
public class SPanel extends AJFrame {
    /**
     * Shared by every panel and cell window; jbInit also stores it in the inherited bundle field.
     */
    static ResourceBundle res = ResourceBundle.getBundle("dorlavik.frame.Res");

    /** The folder of the panel closed last; saved as the startup table when none is open. */
    public static String lastClosedLocalFolder;

    /** True when no saved bounds were applied, so the caller must pack(). */
    public boolean packFrame;
    /**
     * jbInit, jInit, onChangeCell and newArgLinker branch on it. When it is false they leave out
     * the table, the panel-only buttons and menus, and link choosing.
     */
    boolean isPanel = true;
    /** Closing this panel when no other is open ends the program. */
    boolean exitOnCloseLast = true;
    /**
     * Set once by prepareForClosing. It makes every later call return true at once, and it lets
     * the Yes branch of the save question detect that Save As has already closed this panel.
     */
    private boolean isClosed;

    /**
     * The folder path is also this panel's status key and its key in Application.panels, which
     * prepareForClosing removes.
     */
    String localFolder;
    /**
     * Stays null when the constructor fails to read the configuration; the error is only printed
     * and construction goes on.
     */
    SConf sConf;
    /** Open cell windows: link string to SPanelCell. */
    Map cellWindowMap;
    /** The hosts of the applets the configuration names (SPanelApplets). */
    List applets = new ArrayList();
    /**
     * The single worker queue of this panel: the load, every execution and the final release of
     * the model's objects all run on it in order.
     */
    SysExec sysExec;
    SModel sModel1;
    STable sTable1;

    /** The argument owner of the cell the function tab shows. */
    private volatile PanelArgOwner funcArgOwner;
    /** The link toggle whose argument takes the next cell chosen in the table. */
    private ArgLinkComponent activeLinker;

    JPanel jPanelNorth = new JPanel(new BorderLayout());
    JToolBar jToolBar1 = new JToolBar();
    JButton jButtonNew = new JButton();
    JButton jButtonOpen = new JButton();
    JButton jButtonSave = new JButton();
    JButton jButtonPrint = new JButton();
    JButton jButtonCopy = new JButton();
    JButton jButtonPaste = new JButton();
    JButton jButtonExecute = new JButton();
    /**
     * The left side holds the tabs, the right side the table and status line. Its divider location
     * is saved and restored together with the window bounds.
     */
    JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JPanel jPanelLeft = new JPanel(new BorderLayout());
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelFunction = new JPanel(new BorderLayout());
    JPanel jPanelFunctionName = new JPanel(new BorderLayout());
    JLabel jLabelFunction = new JLabel();
    JTextField jTextFieldFunction = new JTextField();
    JButton jButtonFunction = new JButton("...");
    JScrollPane jScrollPaneArgs = new JScrollPane();
    /**
     * Holds the argument controls of the current cell. onChangeCell empties it, and onBeforeExec
     * applies every ArgComponent that is a direct child of it.
     */
    Box boxFunctionArgsContainer = Box.createVerticalBox();
    Box boxFunctionSouth = Box.createVerticalBox();
    JPanel jPanelFunctionArgsControls = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton jButtonApply = new JButton();
    JButton jButtonReset = new JButton();
    JCheckBox jCheckBoxPreview = new JCheckBox();
    JProgressBar jProgressBarPreview = new JProgressBar();
    JPanel jPanelDialogButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton jButtonDialogApply = new JButton();
    JButton jButtonDialogReset = new JButton();
    JPanel jPanelRight = new JPanel(new BorderLayout());
    /**
     * The top holds the table and the bottom the advanced argument editor. onChangeCell clears the
     * bottom, and setArgAdvancedEditor fills it.
     */
    JSplitPane jSplitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JScrollPane jScrollPaneTable = new JScrollPane();
    JPanel jPanelRightBottom = new JPanel(new BorderLayout());
    JPanel jPanelStatus = new JPanel(new BorderLayout(8, 0));
    JLabel jLabelSystemStatus = new JLabel(" ");
    JLabel jLabelStatus = new JLabel(" ");
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenu jMenuEdit = new JMenu();
    JMenu jMenuTable = new JMenu();
    JMenu jMenuFunction = new JMenu();
    JMenu jMenuLibrary = new JMenu();
    JMenu jMenuHelp = new JMenu();
    /**
     * These three items are fields, unlike the other menu items, so loadImages can give them icons
     * later.
     */
    JMenuItem jMenuItemCopy = new JMenuItem();
    JMenuItem jMenuItemExecute = new JMenuItem();
    JMenuItem jMenuItemPrint = new JMenuItem();

    /**
     * A bare frame for SPanelCell, which builds its UI in show().
     */
    SPanel() {
    }

    /**
     * Builds the panel of the folder and starts loading its cells in the background: the load,
     * the first execution and Application.finishInitialization() run in turn on the panel's
     * SysExec worker.
     */
    public SPanel(String localFolder) {
        this.localFolder = localFolder;
        cellWindowMap = new HashMap();
        // If the configuration cannot be read, the exception is printed and sConf stays null.
        try {
            sConf = new SConf(localFolder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sModel1 = new SModel();
        sModel1.setSConf(sConf);
        sTable1 = new STable();
        sTable1.setModel(sModel1);
        // SysExec is given this model, and every Execable queued on it receives that same model in
        // exec.
        sysExec = new SysExec(ASystem.getLibraryPath(), localFolder, sModel1);
        setIconImage(ZennovioResources.getZennovioIconImage());
        setTitle(new File(localFolder).getName());
        try {
            // jbInit must run before jInit. jInit counts the Help items that jbInit added in order
            // to place its separator, and it adds a tab after the function tab.
            jbInit();
            jInit();
            // packFrame becomes true when there are no saved bounds or when setup threw, which
            // tells the caller to pack().
            packFrame = !loadConfPanelBounds(getPanelElement());
        } catch (Exception ex) {
            ex.printStackTrace();
            packFrame = true;
        }
        // Registers this frame for status messages; prepareForClosing removes the registration.
        SStatus.getInstance().addStatusListener(this);
        // This is the first Execable queued for the panel, so it starts the worker. Anything
        // queued later, such as Execute, waits until the load and the first run are done.
        sysExec.startExec(new SysExec.Execable() {
            public void exec(SModel model) {
                Thread thread = Thread.currentThread();
                try {
                    // CellsLoader asks ASystem whether to wait; only registered threads may ask.
                    ASystem.registerSuspendable(thread);
                    try {
                        // A failure while loading icons is only printed, so the cells are still
                        // loaded.
                        loadImages();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // If loading throws, the error is printed and the panel is still executed with
                    // whatever was loaded.
                    model.loadCells(sysExec.createEnv(), sTable1);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    // Unregistering sits in finally, so the thread is always removed even when
                    // loading throws.
                    ASystem.unregisterSuspendable(thread);
                }
                // This call is outside the try. If it throws, this Execable ends (SysExec prints
                // the error), and neither protect nor the Swing-thread step runs.
                model.exec(sysExec.createEnv());
                // Results brought up to date by the first run are not the user's changes.
                model.objects.protect();
                // Selection and the function tab are touched only on the Swing thread, and only
                // after the cells exist.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A table always has a current cell (and a saved anchor that parses).
                        if (sTable1.getSelectionModel().getAnchorSelectionIndex() < 0)
                            sTable1.changeSelection(0, 0, false, false);
                        // Shows the function of whichever cell is now current.
                        onChangeCell(getLink());
                        Application.finishInitialization();
                    }
                });
            }
        });
        // Runs right away on the calling thread, while the load is still queued or running on the
        // worker.
        SPanelApplets.create(this);
    }

    void jbInit() throws Exception {
        // DO_NOTHING_ON_CLOSE leaves closing to onWindowClosing. That method may veto on Cancel,
        // and it disposes the frame itself.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onWindowClosing();
            }
        });
        bundle = res;

        // A button and its menu item share one listener.
        ActionListener newTable = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemNewTable_actionPerformed(e);
            }
        };
        ActionListener openTable = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemOpenTable_actionPerformed(e);
            }
        };
        ActionListener saveTable = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemSaveTable_actionPerformed(e);
            }
        };
        ActionListener print = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPrint_actionPerformed(e);
            }
        };
        ActionListener copy = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // tableAction hands the table's own TransferHandler copy action to the table, so
                // the toolbar and menu copy work like the table's own copy.
                tableAction(TransferHandler.getCopyAction());
            }
        };
        ActionListener paste = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableAction(TransferHandler.getPasteAction());
            }
        };
        ActionListener execute = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemExecute_actionPerformed(e);
            }
        };
        ActionListener chooseFunction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonFunction_actionPerformed(e);
            }
        };
        jToolBar1.setFloatable(false);
        newButton(jButtonNew, "New_table", newTable);
        newButton(jButtonOpen, "Open_table", openTable);
        newButton(jButtonSave, "Save_table", saveTable);
        newButton(jButtonPrint, "Print", print);
        newButton(jButtonCopy, "Copy", copy);
        newButton(jButtonPaste, "Paste", paste);
        newButton(jButtonExecute, "Execute", execute);
        jToolBar1.add(jButtonNew);
        jToolBar1.add(jButtonOpen);
        jToolBar1.add(jButtonSave);
        jToolBar1.addSeparator();
        jToolBar1.add(jButtonPrint);
        // When isPanel is false, only New, Open, Save and Print reach the toolbar.
        if (isPanel) {
            jToolBar1.add(jButtonCopy);
            jToolBar1.add(jButtonPaste);
            jToolBar1.addSeparator();
            jToolBar1.add(jButtonExecute);
        }
        jPanelNorth.add(jToolBar1, BorderLayout.CENTER);

        jMenuFile.setText(res.getString("File"));
        // addMenuItem adds Ctrl to letter keys and uses function keys alone: Ctrl+N here, plain F9
        // for Execute and plain F1 for Help.
        addMenuItem(jMenuFile, new JMenuItem(), "New_table", KeyEvent.VK_N, newTable);
        addMenuItem(jMenuFile, new JMenuItem(), "Open_table", KeyEvent.VK_O, openTable);
        addMenuItem(jMenuFile, new JMenuItem(), "Save_table", KeyEvent.VK_S, saveTable);
        addMenuItem(jMenuFile, new JMenuItem(), "Save_table_as", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemSaveTableAs_actionPerformed(e);
            }
        });
        jMenuFile.addSeparator();
        addMenuItem(jMenuFile, new JMenuItem(), "Page_setup", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PageSetupDialog.showAbove(SPanel.this);
            }
        });
        addMenuItem(jMenuFile, jMenuItemPrint, "Print", KeyEvent.VK_P, print);
        jMenuFile.addSeparator();
        // Close goes the same way as the window's close box, including the save question and the
        // possible exit.
        addMenuItem(jMenuFile, new JMenuItem(), "Close", KeyEvent.VK_W, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onWindowClosing();
            }
        });
        addMenuItem(jMenuFile, new JMenuItem(), "Exit", KeyEvent.VK_Q, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Application.exit();
            }
        });
        jMenuBar1.add(jMenuFile);

        if (isPanel) {
            jMenuEdit.setText(res.getString("Edit"));
            addMenuItem(jMenuEdit, jMenuItemCopy, "Copy", 0, copy);
            addMenuItem(jMenuEdit, new JMenuItem(), "Paste", 0, paste);
            addMenuItem(jMenuEdit, new JMenuItem(), "Paste_special", 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // STable clears the flag when it takes the paste.
                    sTable1.pasteAsMode = true;
                    tableAction(TransferHandler.getPasteAction());
                }
            });
            jMenuBar1.add(jMenuEdit);

            jMenuTable.setText(res.getString("Table"));
            addMenuItem(jMenuTable, new JMenuItem(), "Table_size", 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog opens on the current row and column counts, and whatever size it
                    // returns is applied directly.
                    TableSize.Size size = TableSize.inputSize(SPanel.this, new TableSize.Size(
                        sModel1.getRowCount(), sModel1.getColumnCount()));
                    sModel1.setRowColCount(size.row, size.col);
                }
            });
            jMenuTable.addSeparator();
            addMenuItem(jMenuTable, jMenuItemExecute, "Execute", KeyEvent.VK_F9, execute);
            addMenuItem(jMenuTable, new JMenuItem(), "Execute_cell", 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only a cell that has a procedure is executed alone; for any other cell the
                    // command does nothing.
                    if (!hasFunction())
                        return;
                    // The status is set before queuing, so the label shows Starting... even while
                    // an earlier execution is still running.
                    ATools.setSystemStatus(getStatusKey(), "Starting...");
                    sysExec.startExec(getLink());
                }
            });
            addMenuItem(jMenuTable, new JMenuItem(), "Open_cell_window", 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openCellWindow(getLink());
                }
            });
            jMenuBar1.add(jMenuTable);

            jMenuFunction.setText(res.getString("Function"));
            addMenuItem(jMenuFunction, new JMenuItem(), "Choose_function", 0, chooseFunction);
            jMenuBar1.add(jMenuFunction);

            jMenuLibrary.setText(res.getString("Library"));
            jMenuBar1.add(jMenuLibrary);
        }

        jMenuHelp.setText(res.getString("Help"));
        addMenuItem(jMenuHelp, new JMenuItem(), "Help_contents", KeyEvent.VK_F1, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ZennovioHelp.getInstance().show(SPanel.this);
            }
        });
        addMenuItem(jMenuHelp, new JMenuItem(), "Memory", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SMemory.showWindow(SPanel.this);
            }
        });
        jMenuHelp.addSeparator();
        addMenuItem(jMenuHelp, new JMenuItem(), "About", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SAboutDialog.show(SPanel.this);
            }
        });
        jMenuBar1.add(jMenuHelp);
        setJMenuBar(jMenuBar1);

        jLabelFunction.setText(res.getString("Function_"));
        // Read-only: the function changes only through the ... button, the Choose function menu or
        // the library.
        jTextFieldFunction.setEditable(false);
        jButtonFunction.setMargin(new java.awt.Insets(1, 4, 1, 4));
        jButtonFunction.setToolTipText(res.getString("Choose_function"));
        jButtonFunction.addActionListener(chooseFunction);
        // Disabled when isPanel is false, so a cell window shows the function but cannot change
        // it.
        jButtonFunction.setEnabled(isPanel);
        jPanelFunctionName.add(jLabelFunction, BorderLayout.WEST);
        jPanelFunctionName.add(jTextFieldFunction, BorderLayout.CENTER);
        jPanelFunctionName.add(jButtonFunction, BorderLayout.EAST);

        jButtonApply.setText(res.getString("Apply"));
        jButtonApply.setToolTipText(res.getString("jButtonApply_toolTipText"));
        // Starts disabled. The argChanged listener added in onNewArgOwner enables it, and
        // onChangeCell and onBeforeExec disable it again.
        jButtonApply.setEnabled(false);
        jButtonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBeforeExec();
            }
        });
        jButtonReset.setText(res.getString("Reset"));
        jButtonReset.setToolTipText(res.getString("jButtonReset_toolTipText"));
        jButtonReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reset rebuilds the tab from the cell's procedure as it now stands in the model.
                // Before any owner exists, it uses the selected cell.
                PanelArgOwner owner = funcArgOwner;
                onChangeCell(owner != null ? owner.link : getLink());
            }
        });
        jCheckBoxPreview.setText(res.getString("Preview"));
        // Preview belongs to cell windows; the panel shows its results in the table.
        jCheckBoxPreview.setVisible(!isPanel);
        jCheckBoxPreview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxPreview_actionPerformed(e);
            }
        });
        // A small fixed size keeps the bar in line with the buttons of the flow row.
        jProgressBarPreview.setPreferredSize(new Dimension(40, 12));
        jProgressBarPreview.setVisible(!isPanel);
        jPanelFunctionArgsControls.add(jButtonApply);
        jPanelFunctionArgsControls.add(jButtonReset);
        jPanelFunctionArgsControls.add(jCheckBoxPreview);
        jPanelFunctionArgsControls.add(jProgressBarPreview);
        boxFunctionSouth.add(jPanelFunctionArgsControls, null);

        jScrollPaneArgs.getViewport().add(boxFunctionArgsContainer, null);
        jPanelFunction.add(jPanelFunctionName, BorderLayout.NORTH);
        jPanelFunction.add(jScrollPaneArgs, BorderLayout.CENTER);
        jPanelFunction.add(boxFunctionSouth, BorderLayout.SOUTH);
        jTabbedPane1.addTab(res.getString("function"), jPanelFunction);
        jPanelLeft.add(jTabbedPane1, BorderLayout.CENTER);

        // Shown only by a cell window, which puts the panel at jPanelLeft's SOUTH.
        jButtonDialogApply.setText(res.getString("Apply"));
        jButtonDialogApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonDialogApply_actionPerformed(e);
            }
        });
        jButtonDialogReset.setText(res.getString("Reset"));
        jButtonDialogReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonDialogReset_actionPerformed(e);
            }
        });
        jPanelDialogButtons.add(jButtonDialogApply);
        jPanelDialogButtons.add(jButtonDialogReset);

        // The bottom starts empty. A resize weight of 1.0 gives all extra height to the table.
        jSplitPane2.setOneTouchExpandable(true);
        jSplitPane2.setResizeWeight(1.0);
        jSplitPane2.setBottomComponent(null);
        if (isPanel) {
            // The table must sit in a viewport: STable reads its "scroll" attribute from it.
            jScrollPaneTable.getViewport().add(sTable1, null);
            jSplitPane2.setTopComponent(jScrollPaneTable);
        }
        jPanelStatus.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        jPanelStatus.add(jLabelSystemStatus, BorderLayout.WEST);
        jPanelStatus.add(jLabelStatus, BorderLayout.CENTER);
        jPanelRightBottom.add(jPanelStatus, BorderLayout.CENTER);
        jPanelRight.add(jSplitPane2, BorderLayout.CENTER);
        jPanelRight.add(jPanelRightBottom, BorderLayout.SOUTH);

        jSplitPane1.setLeftComponent(jPanelLeft);
        jSplitPane1.setRightComponent(jPanelRight);
        // Default width of the left side; loadConfPanelBounds may replace it with the saved
        // divider.
        jSplitPane1.setDividerLocation(260);
        getContentPane().add(jPanelNorth, BorderLayout.NORTH);
        getContentPane().add(jSplitPane1, BorderLayout.CENTER);
    }

    /**
     * Wires the table, its renderer, drag and drop and the library; only in the panel window (a
     * cell window gets the owner's table after this runs).
     */
    void jInit() throws Exception {
        // A cell window stops here, because everything below wires the table and the library.
        if (!isPanel)
            return;
        sTable1.setCellSelectionEnabled(true);
        sTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The renderer gets its own environment; createEnv builds a new one on each call.
        sTable1.setDefaultRenderer(Object.class, new TableCellRenderer(sysExec.createEnv()));
        sTable1.initDND(sysExec);
        sTable1.addSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events, such as those during a drag, are skipped; only the final
                // selection counts.
                if (e.getValueIsAdjusting())
                    return;
                // Row and column selection report a move one after the other; the cell is read
                // once both have changed, and the tab is rebuilt only for another cell.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Link link = getLink();
                        PanelArgOwner owner = funcArgOwner;
                        // In link chooser mode, a selected cell becomes the value of the argument
                        // being linked, and the tab does not move to that cell.
                        if (sTable1.isLinkChooserMode())
                            chooseLink(link);
                        else if (owner == null || !link.equals(owner.link)) {
                            onChangeCell(link);
                            // Applets are told about the new cell only when the tab really
                            // changed.
                            SPanelApplets.focused(SPanel.this, link);
                        }
                    }
                });
            }
        });
        // A cell window or a calculation may change the shown cell: the tab shows it anew.
        sModel1.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                PanelArgOwner owner = funcArgOwner;
                // at is the row and column of the cell the tab shows. For example, an event for
                // rows 2 to 5 with ALL_COLUMNS reloads a tab that shows row 3, while an event for
                // column 0 only does not reload a tab at column 1.
                Link.Link2D at = owner == null ? null : owner.link.get2D();
                if (at != null && at.row >= e.getFirstRow() && at.row <= e.getLastRow()
                    && (e.getColumn() == TableModelEvent.ALL_COLUMNS || e.getColumn() == at.col))
                    onChangeCell(owner.link);
            }
        });
        sTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double left-click opens the cell window, except while a link is being chosen.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)
                    && !sTable1.isLinkChooserMode())
                    openCellWindow(getLink());
            }
        });

        // One listener serves both the Library menu and the library tree tab; either one assigns
        // the picked function to the current cell.
        SLibraryTools.Listener libraryListener = new SLibraryTools.Listener() {
            public void functionAssigned(SLibraryTools.Function function) {
                assignFunction(function.function);
            }
        };
        SLibraryTools.addToMenu(jMenuLibrary, SLibraryTools.getLibraryFromFile(), libraryListener);
        // The tree gets an environment of its own, separate from those used by executions.
        jTabbedPane1.addTab(res.getString("library"), new JScrollPane(
            SLibraryTools.createTree(sysExec.createEnv(), libraryListener, false)));
        // The panel's own help pages go on top, above a separator.
        int count = jMenuHelp.getItemCount();
        SMenuTools.addHelpElements(sConf, jMenuHelp);
        // The separator index is the number of items added. For example, with 4 fixed items and 2
        // pages added there are 6 items, so the separator goes in at index 2, after the pages;
        // when no page is added, no separator is added.
        if (jMenuHelp.getItemCount() > count)
            jMenuHelp.insertSeparator(jMenuHelp.getItemCount() - count);
    }

    private void newButton(JButton button, String textRes, ActionListener l) {
        button.setText(res.getString(textRes));
        // The tooltip repeats the caption. Because the button is not focusable, a click leaves
        // keyboard focus in the table.
        button.setToolTipText(res.getString(textRes));
        button.setFocusable(false);
        button.addActionListener(l);
    }

    private void addMenuItem(JMenu menu, JMenuItem item, String textRes, int key,
        ActionListener l)
    {
        item.setText(res.getString(textRes));
        // F1 to F12 are consecutive key codes and get no modifier, any other nonzero key gets
        // Ctrl, and 0 gives no accelerator. For example, VK_F9 gives F9 and VK_S gives Ctrl+S.
        if (key >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F12)
            item.setAccelerator(KeyStroke.getKeyStroke(key, 0));
        else if (key != 0)
            item.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        item.addActionListener(l);
        menu.add(item);
    }

    /**
     * Loads the icons in the background; touches no model, which a cell window shares.
     */
    void loadImages() {
        // The icons are read on the worker thread; only setting them on the buttons and menu items
        // goes to the Swing thread.
        final ImageIcon copy = AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "copy.aqli");
        final ImageIcon execute = AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "execute.aqli");
        final ImageIcon print = new ImageIcon(SPanel.class.getResource("print/resources/print_button.png"));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jButtonCopy.setIcon(copy);
                jMenuItemCopy.setIcon(copy);
                jButtonExecute.setIcon(execute);
                jMenuItemExecute.setIcon(execute);
                jButtonPrint.setIcon(print);
                jMenuItemPrint.setIcon(print);
            }
        });
    }

    private void tableAction(javax.swing.Action action) {
        // TransferHandler's shared actions act on the component that is the event's source, so the
        // table must be the source.
        action.actionPerformed(new ActionEvent(sTable1, ActionEvent.ACTION_PERFORMED,
            (String)action.getValue(javax.swing.Action.NAME)));
    }

    // ------------------------------------------------------------------ hooks of SPanelCell

    public String getStatusKey() {
        // The folder path is the key under which ATools stores this panel's status, and its last
        // part names the folder in cell titles.
        return localFolder;
    }

    /**
     * Shows a status pair from SStatus (on the Swing thread). A closed message ends in \uFFFF.
     */
    void showStatus(String status, String systemStatus) {
        // An empty text becomes a space so the label keeps its height.
        jLabelSystemStatus.setText(systemStatus.length() == 0 ? " " : systemStatus);
        status = status.replace("\uFFFF", "");
        jLabelStatus.setText(status.length() == 0 ? " " : status);
    }

    Link getLink() {
        return SModel.getLink(sTable1);
    }

    Link[] getLinkArray() {
        return SModel.getLinkArray(sTable1);
    }

    Element getPanelElement() {
        return sConf.getElementByTagName("panel", true);
    }

    boolean hasFunction() {
        // False both for an empty cell and for a cell that holds only a value.
        Cell cell = sModel1.getCell(getLink());
        return cell != null && cell.proc != null;
    }

    Element argOwner_getArgsElement(String link) {
        return SConf.getElementByTagName(sConf.getCellElement(link, true), "args", true);
    }

    /**
     * These three handlers do nothing in the panel window, where the preview and dialog buttons
     * are hidden or never added.
     */
    void jCheckBoxPreview_actionPerformed(ActionEvent e) {
    }

    void jButtonDialogApply_actionPerformed(ActionEvent e) {
    }

    void jButtonDialogReset_actionPerformed(ActionEvent e) {
    }

    String getTitleFromLink(Link link, Cell cell) {
        String title = cell == null ? null : cell.getTitle();
        // For a link L with title T in the folder .../q, the result is L - T - q; an empty or
        // missing title drops its middle part.
        return link + (title == null || title.length() == 0 ? "" : " - " + title)
            + " - " + new File(getStatusKey()).getName();
    }

    /**
     * Applies the saved window bounds and divider of the element; false when it holds none.
     */
    boolean loadConfPanelBounds(Element element) throws Exception {
        // A width attribute is the sign of saved bounds. x, y and height must then parse as well,
        // or NumberFormatException reaches the constructor's catch, which sets packFrame.
        if (element == null || element.getAttribute("width").length() == 0)
            return false;
        setBounds(Integer.parseInt(element.getAttribute("x")), Integer.parseInt(element.getAttribute("y")),
            Integer.parseInt(element.getAttribute("width")), Integer.parseInt(element.getAttribute("height")));
        // The divider is optional; without it the default of 260 stays.
        if (element.getAttribute("divider").length() > 0)
            jSplitPane1.setDividerLocation(Integer.parseInt(element.getAttribute("divider")));
        return true;
    }

    void saveConfPanelBounds(Element element) {
        Rectangle r = getBounds();
        element.setAttribute("x", "" + r.x);
        element.setAttribute("y", "" + r.y);
        element.setAttribute("width", "" + r.width);
        element.setAttribute("height", "" + r.height);
        // Writes the values as decimal strings, the form loadConfPanelBounds parses back; the file
        // on disk changes only when sConf.save runs.
        element.setAttribute("divider", "" + jSplitPane1.getDividerLocation());
    }

    // ------------------------------------------------------------------ function tab

    /**
     * Shows the function of the cell and, if it has one, starts building its argument controls:
     * the procedure description comes from a background thread, then onNewArgOwner.
     */
    void onChangeCell(Link link) {
        final PanelArgOwner owner = new PanelArgOwner(link);
        // The new owner becomes current first. A description still being fetched for the previous
        // cell then fails the funcArgOwner check and is dropped.
        funcArgOwner = owner;
        // A link choice still pending belongs to the previous cell's arguments, so it is
        // cancelled.
        if (activeLinker != null) {
            activeLinker = null;
            sTable1.setLinkChooserMode(false);
        }
        boxFunctionArgsContainer.removeAll();
        boxFunctionArgsContainer.revalidate();
        boxFunctionArgsContainer.repaint();
        if (isPanel)
            jSplitPane2.setBottomComponent(null);
        jButtonApply.setEnabled(false);
        Cell cell = sModel1.getCell(link);
        jTextFieldFunction.setText(cell == null ? "" : cell.getProcName());
        // Cells without a procedure stop here, leaving an empty argument box under the name.
        if (cell == null || cell.proc == null)
            return;
        final Proc proc = cell.proc;
        // The description is built on a new thread, neither on the Swing thread nor in the SysExec
        // queue, so neither one waits for it.
        new Thread("SPanel args " + link) {
            public void run() {
                owner.procInfo = new S7SysProcInfo(sysExec.createEnv(), proc.name,
                    new S7SysProcInfo.ProcArgConfigurable() {
                        // Some procedures describe themselves by their constant arguments:
                        // tools.Panel by its panelName, tools.Reports by its htmlTemplate.
                        public void configure(ASysProc aProc) {
                            for (Iterator i = proc.argList.iterator(); i.hasNext(); ) {
                                Proc.Arg arg = (Proc.Arg)i.next();
                                // Arguments whose value is a Link are skipped; only constant
                                // values are set on the procedure used for the description.
                                if (!(arg.value instanceof Link))
                                    aProc.setArg(arg.name, arg.value);
                            }
                        }
                    });
                // Checked here and again on the Swing thread, because another cell can be chosen
                // between the two checks.
                if (funcArgOwner == owner)
                    onNewArgOwner(owner);
            }
        }.start();
    }

    /**
     * Called off the Swing thread: builds the argument controls there and waits for them.
     */
    void onNewArgOwner(final ArgOwner argOwner) {
        try {
            // invokeAndWait holds this thread until the controls exist. Called from the Swing
            // thread itself, it throws an Error, so this method must not run there.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    final PanelArgOwner owner = (PanelArgOwner)argOwner;
                    // Dropped if another cell was chosen meanwhile.
                    if (funcArgOwner != owner)
                        return;
                    ArgTools.addArgComponents(owner, owner.procInfo, boxFunctionArgsContainer);
                    boxFunctionArgsContainer.revalidate();
                    boxFunctionArgsContainer.repaint();
                    // Any argument change enables Apply.
                    owner.addArgListener(new ArgListenerHelper() {
                        public void argChanged(ArgEvent e) {
                            jButtonApply.setEnabled(true);
                        }
                    });
                    // Lets the owner's listeners know that its controls are in place.
                    owner.fireArgOwnerUIReady(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, "ready"));
                }
            });
        } catch (Exception ex) {
            // An interruption, or an exception thrown while building the controls, is only
            // printed; the tab then stays partly built.
            ex.printStackTrace();
        }
    }

    /**
     * Writes the edited arguments into the cell's procedure and executes the panel with that cell
     * forced.
     */
    void onBeforeExec() {
        PanelArgOwner owner = funcArgOwner;
        // Uses the cell being edited, not the selected one, which can differ while a link is being
        // chosen.
        Link link = owner != null ? owner.link : getLink();
        Cell cell = sModel1.getCell(link);
        if (cell == null || cell.proc == null)
            return;
        Component[] components = boxFunctionArgsContainer.getComponents();
        // Each apply() runs in the order the controls were added to the box.
        for (int i = 0; i < components.length; i++)
            if (components[i] instanceof ArgComponent)
                ((ArgComponent)components[i]).apply();
        cell.proc.isUpdated = true;
        // The procedure is marked updated and the cell gets a fresh modification number before the
        // run is queued.
        cell.modification = sModel1.getModificationNext();
        jButtonApply.setEnabled(false);
        ATools.setStatus(getStatusKey(), "");
        ATools.setSystemStatus(getStatusKey(), "Starting...");
        // A non-null link makes SysExec's worker call model.exec(env, link) for this cell.
        sysExec.startExec(link);
    }

    void jButtonFunction_actionPerformed(ActionEvent e) {
        jTabbedPane1.setSelectedComponent(jPanelFunction);
        SFunctionChooser chooser = new SFunctionChooser(this, sysExec.createEnv());
        chooser.addSFunctionChooserListener(new SFunctionChooserListener() {
            public void functionNameAssigned(SFunctionChooserEvent e) {
                assignFunction(e.functionName);
            }
        });
        // Places the chooser just below the button in screen coordinates; getLocationOnScreen
        // needs the button to be showing.
        Point p = jButtonFunction.getLocationOnScreen();
        chooser.setLocation(p.x, p.y + jButtonFunction.getHeight());
        chooser.setVisible(true);
    }

    /**
     * Gives the current cell a new procedure whose "result" goes to the cell; "" removes it.
     */
    void assignFunction(String name) {
        Link link = getLink();
        // A protected function cannot be changed: the user hears a beep and nothing else happens.
        if (sConf.isCellFunctionProtected(link.single())) {
            getToolkit().beep();
            return;
        }
        Cell cell = sModel1.getCell(link);
        if (cell == null) {
            // For an empty cell an empty name changes nothing; a real name gets a new Cell.
            if (name.length() == 0)
                return;
            cell = new Cell();
        }
        // An empty name becomes null, which setFunction treats as removal.
        setFunction(sModel1, link, cell, name.length() == 0 ? null : name);
        cell.modification = sModel1.getModificationNext();
        sModel1.putCell(link, cell);
        onChangeCell(link);
        ATools.setSystemStatus(getStatusKey(), "Starting...");
        // The whole panel is queued for execution, not only this cell.
        sysExec.startExec((Link)null);
    }

    /**
     * Gives the cell a new procedure whose "result" goes to the cell; a null name removes it.
     */
    static void setFunction(SModel model, Link link, Cell cell, String name) {
        // Results linked to this cell are removed first, and the new procedure then adds its own
        // result, named result, for the cell.
        model.removeResLinkedTo(link);
        cell.proc = null;
        if (name != null) {
            cell.proc = new Proc(name);
            cell.proc.resList.add(new Proc.Res("result", link));
            cell.proc.isUpdated = true;
        }
        // Runs in both cases, after removal as well as after assignment.
        model.invalidateResInfo();
    }

    /**
     * In link chooser mode the chosen cell becomes the value of the active link argument.
     */
    private void chooseLink(Link link) {
        Link.Link2D link2D = link.get2D();
        // The chosen cell is stored on the table for its highlight, even when no linker is active.
        sTable1.linkChooserSelectedRow = link2D.row;
        sTable1.linkChooserSelectedCol = link2D.col;
        sTable1.repaint();
        PanelArgOwner owner = funcArgOwner;
        if (activeLinker == null || owner == null)
            return;
        activeLinker.argComponent.setArgComponentValue(activeLinker.argName, link);
        // Firing the change through the owner reaches the listener from onNewArgOwner, which
        // enables Apply.
        owner.fireArgChanged(new ArgEvent(activeLinker.argComponent, activeLinker.argName, link));
    }

    private void onLinkerToggled(ArgLinkComponent linker) {
        if (linker.isSelected()) {
            ArgLinkComponent old = activeLinker;
            // activeLinker is cleared before the old linker is clicked off. The nested
            // onLinkerToggled then finds activeLinker different from old, so it neither ends
            // chooser mode nor moves the selection.
            activeLinker = null;
            if (old != null && old.isSelected())
                old.doClick();
            activeLinker = linker;
            sTable1.setLinkChooserMode(true);
        } else if (activeLinker == linker) {
            // Turning off the active linker ends chooser mode and clears the chosen-cell
            // highlight.
            activeLinker = null;
            sTable1.setLinkChooserMode(false);
            sTable1.linkChooserSelectedRow = -1;
            sTable1.linkChooserSelectedCol = -1;
            // Back to the edited cell; the selection listener sees the same link and keeps the tab.
            Link.Link2D link2D = funcArgOwner.link.get2D();
            sTable1.changeSelection(link2D.row, link2D.col, false, false);
        }
    }

    /**
     * The arguments of one cell's procedure, as the argument controls see them.
     */
    class PanelArgOwner extends ArgOwnerAbstract {
        final Link link;
        /**
         * Written by the argument thread in onChangeCell, and read on the Swing thread after
         * invokeAndWait.
         */
        ASysProcInfo procInfo;
        /** key = env name, value = ASysEnv. */
        private Map envs;

        PanelArgOwner(Link link) {
            this.link = link;
        }

        private Proc getProc() {
            // Looked up in the model on each call, so it follows whatever cell is stored at the
            // link now.
            Cell cell = sModel1.getCell(link);
            return cell == null ? null : cell.proc;
        }

        public Object getArgValue(String argName) {
            Proc proc = getProc();
            Proc.Arg arg = proc == null ? null : proc.getArg(argName);
            // Null both for a cell without a procedure and for a name not in its argument list.
            return arg == null ? null : arg.value;
        }

        /**
         * Writes directly into the model's procedure: a known name is overwritten, an unknown one
         * is appended, and without a procedure nothing is stored.
         */
        public void setArgValue(String argName, Object value) {
            Proc proc = getProc();
            if (proc == null)
                return;
            Proc.Arg arg = proc.getArg(argName);
            if (arg != null)
                arg.value = value;
            else
                proc.argList.add(new Proc.Arg(argName, value));
        }

        /**
         * The nearest cell before this one whose value is of the class; null if there is none.
         */
        public Link getDefaultLink(String className) {
            Link result = null;
            Link.Link2D here = link.get2D();
            // The scan goes row by row, left to right, and stops before this cell, keeping the
            // last match. At row 2, column 1, it checks rows 0 and 1 completely, then (2,0), so
            // the match nearest before this cell wins.
            for (int row = 0; row <= here.row; row++)
                for (int col = 0; col < sModel1.getColumnCount(); col++) {
                    // break ends only the column loop; it is reached only on the last row, so the
                    // row loop ends next.
                    if (row == here.row && col >= here.col)
                        break;
                    Cell cell = sModel1.getCell(new Link(row, col));
                    if (cell != null && cell.value != null
                        && className.equals(ASysType.getClassName(cell.value)))
                        result = new Link(row, col);
                }
            return result;
        }

        public Object toObject(Object value) {
            return value instanceof Link ? toObject((Link)value) : value;
        }

        public Object toObject(Link value) {
            // The link is wrapped in a one-argument list so that Proc.unlinkArgs resolves it from
            // the model as it would a procedure argument.
            List args = Proc.unlinkArgs(Collections.singletonList(new Proc.Arg("", value)), sModel1);
            return ((Proc.Arg)args.get(0)).value;
        }

        public synchronized ASysEnv getEnv(String argName) {
            // A null name gives a new environment on each call. A named argument gets one
            // environment, made on first use and kept for the life of this owner.
            if (argName == null)
                return sysExec.createEnv();
            if (envs == null)
                envs = new HashMap();
            ASysEnv result = (ASysEnv)envs.get(argName);
            if (result == null)
                envs.put(argName, result = sysExec.createEnv());
            return result;
        }

        public Element getArgsElement() {
            return argOwner_getArgsElement(link.single());
        }

        public Element getArgElement(String argName) {
            return SConf.getElementByTagName(getArgsElement(), argName, true);
        }

        public ArgLinkComponent newArgLinker(String argName, ArgComponent argComponent) {
            final ArgLinkComponent linker = new ArgLinkComponent(argName, argComponent);
            // Linking is disabled in a cell window and for arguments that the configuration
            // protects.
            linker.setEnabled(isPanel && !sConf.isCellFunctionArgProtected(link.single(), argName));
            linker.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onLinkerToggled(linker);
                }
            });
            return linker;
        }

        public Dimension getArgAdvancedEditorPreferredSize() {
            // Full width and half the height of the right split, matching the 0.5 divider that
            // setArgAdvancedEditor sets.
            return new Dimension(jSplitPane2.getWidth(), jSplitPane2.getHeight() / 2);
        }

        public void setArgAdvancedEditor(JComponent argAdvancedEditor) {
            jSplitPane2.setBottomComponent(argAdvancedEditor);
            // A null editor clears the bottom and leaves the divider where it is.
            if (argAdvancedEditor != null)
                jSplitPane2.setDividerLocation(0.5);
        }

        public void repaint() {
            boxFunctionArgsContainer.revalidate();
            boxFunctionArgsContainer.repaint();
        }
    }

    // ------------------------------------------------------------------ commands

    void jMenuItemExecute_actionPerformed(ActionEvent e) {
        ATools.setStatus(getStatusKey(), "");
        ATools.setSystemStatus(getStatusKey(), "Starting...");
        // A null link queues the whole panel.
        sysExec.startExec((Link)null);
    }

    void openCellWindow(Link link) {
        // One window per cell, keyed by link.single(). A window is made once and reused after it
        // is hidden, until the panel closes.
        SPanelCell window = (SPanelCell)cellWindowMap.get(link.single());
        if (window == null) {
            window = new SPanelCell(this, link, sConf.getPanelCellWindowElement(link.single(), true));
            cellWindowMap.put(link.single(), window);
        }
        // A visible window is brought to the front; a new or hidden one is shown.
        if (window.isVisible())
            window.toFront();
        else
            window.show();
    }

    void jMenuItemNewTable_actionPerformed(ActionEvent e) {
        File folder = NewZennovioDialog.getNewSiamgis(this);
        // A null folder means no new table was made, so nothing opens.
        if (folder != null)
            ZennovioChoiceOp.getInstance().show(this, folder);
    }

    void jMenuItemOpenTable_actionPerformed(ActionEvent e) {
        SOpenPanelDialog dialog = new SOpenPanelDialog();
        dialog.setLocationRelativeTo(this);
        dialog.show();
        // result is read right after show() returns; null means nothing was chosen.
        if (dialog.result != null)
            ZennovioChoiceOp.getInstance().show(this, dialog.result);
    }

    /**
     * Prints the non-empty values of the selected cells.
     */
    void jButtonPrint_actionPerformed(ActionEvent e) {
        Link[] links = getLinkArray();
        List values = new ArrayList(), titles = new ArrayList(), linkNames = new ArrayList();
        for (int i = 0; i < links.length; i++) {
            Cell cell = sModel1.getCell(links[i]);
            // Empty cells, cells without a value and error values are skipped. A missing title
            // becomes "", so the three lists stay aligned by index.
            if (cell == null || cell.value == null || cell.value instanceof dorlavik.cell.Error)
                continue;
            values.add(cell.value);
            titles.add(cell.getTitle() == null ? "" : cell.getTitle());
            linkNames.add(links[i].toString());
        }
        if (values.isEmpty())
            return;
        // Uses the print attribute set shared by all cell editor owners, so print settings carry
        // over between panels.
        new BatchPrintDialog(sysExec.createEnv(), values, titles, linkNames,
            SCellEditorOwnerAbstract.printRequestAttributeSet, null).setVisible(true);
    }

    /**
     * A new table (hidden ".name" folder) has no place of its own yet, so it is saved with Save As.
     */
    void jMenuItemSaveTable_actionPerformed(ActionEvent e) {
        // For example, a folder named .t1 goes to Save As, while a folder named t1 is saved in
        // place.
        if (new File(localFolder).getName().startsWith("."))
            jMenuItemSaveTableAs_actionPerformed(e);
        else
            saveTo(new File(localFolder));
    }

    /**
     * Saves into another folder, copying the object files the cells refer to, and reopens the
     * panel from there; a hidden new table is deleted afterwards.
     */
    void jMenuItemSaveTableAs_actionPerformed(ActionEvent e) {
        File from = new File(localFolder);
        boolean isHidden = from.getName().startsWith(".");
        File target = ZennovioChoiceOp.getInstance().showSaveDialog(this,
            isHidden ? new File(from.getParentFile(), from.getName().substring(1)) : from);
        if (target == null)
            return;
        // Choosing the current folder again is a plain save, with no copying and no reopening.
        if (target.getAbsoluteFile().equals(from.getAbsoluteFile())) {
            saveTo(from);
            return;
        }
        Set resourceLocatorSet = saveTo(target);
        // saveTo has already shown the error, so only the copying is skipped.
        if (resourceLocatorSet == null)
            return;
        try {
            // Copies each object file or folder the cells named, under the same relative name in
            // the target.
            for (Iterator i = resourceLocatorSet.iterator(); i.hasNext(); ) {
                String name = (String)i.next();
                File source = new File(from, name), dest = new File(target, name);
                if (source.isDirectory())
                    ZennovioUtilities.copyDir(source, dest);
                else
                    AFiles.copyFile(source, dest);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            AJOptionPane.showMessageDialog(this, ex.toString(), res.getString("Save_table"),
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        SOpenPanelDialog.invalidateTree();
        // This panel must not end the program when it closes, because the reopened panel takes its
        // place.
        exitOnCloseLast = false;
        ZennovioChoiceOp.getInstance().show(this, target);
        // No save question is asked, since everything was just saved. The hidden source folder is
        // deleted only if this panel actually closed.
        if (prepareForClosing(false)) {
            dispose();
            if (isHidden)
                AFiles.deleteRecursive(from);
        }
    }

    /**
     * Writes the cells and the configuration into the folder; returns the names of the object
     * files the cells refer to, or null on failure.
     */
    private Set saveTo(File folder) {
        try {
            // The bounds of the panel and of every cell window go into the configuration first, so
            // that sConf.save writes them.
            saveConfPanelBounds(getPanelElement());
            for (Iterator i = cellWindowMap.values().iterator(); i.hasNext(); ) {
                SPanelCell window = (SPanelCell)i.next();
                window.saveConfPanelBounds(window.getPanelElement());
            }
            Set resourceLocatorSet = new HashSet();
            // The applets are saved twice, once before the cells with true and once after the
            // configuration with false.
            SPanelApplets.save(this, folder, true);
            sModel1.saveCells(sysExec.createEnv(), sTable1, false, resourceLocatorSet, folder);
            sConf.save(folder);
            // Records the saved state as protected; prepareForClosing asks about saving only when
            // the object state differs from it.
            sModel1.objects.protect();
            SPanelApplets.save(this, folder, false);
            return resourceLocatorSet;
        } catch (Exception ex) {
            ex.printStackTrace();
            AJOptionPane.showMessageDialog(this, ex.toString(), res.getString("Save_table"),
                JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    // ------------------------------------------------------------------ closing

    public void onWindowClosing() {
        if (!prepareForClosing(true))
            return;
        dispose();
        // The program exits only if no panel is left open and exitOnCloseLast still holds; Save As
        // clears it.
        if (exitOnCloseLast && Application.panels.isEmpty())
            Application.exit();
    }

    /**
     * Asks to save a modified panel if <tt>ask</tt> (false vetoes closing on Cancel), then closes
     * the cell windows, stops the calculations, releases the objects once the executor is idle,
     * and removes the panel from Application.panels. A second call does nothing.
     */
    public boolean prepareForClosing(boolean ask) {
        if (isClosed)
            return true;
        // No question is asked when the object state equals the state protected at load or at the
        // last save.
        if (ask && !sModel1.objects.equalsProtectedState()) {
            toFront();
            int answer = AJOptionPane.showConfirmDialog(this,
                res.getString("Save_changes"), getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel, or closing the question box, vetoes closing.
            if (answer != JOptionPane.YES_OPTION && answer != JOptionPane.NO_OPTION)
                return false;
            if (answer == JOptionPane.YES_OPTION) {
                jMenuItemSaveTable_actionPerformed(null);
                // Save As of a new table reopens it elsewhere and has closed this panel.
                if (isClosed)
                    return true;
                // The save failed or was cancelled, so the state is still unprotected and closing
                // is vetoed.
                if (!sModel1.objects.equalsProtectedState())
                    return false;
            }
        }
        // From here on the panel closes; setting the flag first makes nested calls return at once.
        isClosed = true;
        SPanelApplets.done(this);
        // Iterates over a copy, so the loop does not depend on the map staying unchanged while
        // windows close.
        for (Iterator i = new ArrayList(cellWindowMap.values()).iterator(); i.hasNext(); ) {
            SPanelCell window = (SPanelCell)i.next();
            if (window.isVisible())
                window.onWindowClosing();
            window.dispose();
        }
        cellWindowMap.clear();
        SStatus.getInstance().removeStatusListener(this);
        // Stops a running execution before its next cell.
        sModel1.enabled = false;
        // The release is queued behind any pending executions on the worker that owns the model,
        // so it never overlaps a run.
        sysExec.startExec(new SysExec.Execable() {
            public void exec(SModel model) {
                model.objects.unlink();
                model.objects.dispose();
                model.dispose();
            }
        });
        // The Swing thread must not wait: executions call back into it.
        if (!EventQueue.isDispatchThread())
            sysExec.waitForIdle();
        // Off the Swing thread, this is reached only after the release has run. On the Swing
        // thread, the release may still be pending when the panel is removed.
        Application.panels.remove(localFolder);
        // Read as the startup table when no panel is left open.
        lastClosedLocalFolder = localFolder;
        return true;
    }

    /**
     * Deletes, in the background, the hidden folders of new tables ("." names in the tables
     * folder) that no open panel uses: they are left by tables never saved, and nothing opens
     * them again.
     */
    public static void commenceSlaughter() {
        File[] files = ZennovioResources.tablesSubdirectory().listFiles();
        // null when the tables folder cannot be listed.
        if (files == null)
            return;
        final List orphans = new ArrayList();
        // A folder is an orphan only if its name starts with a dot, it is a panel, and no open
        // panel uses its absolute path.
        for (int i = 0; i < files.length; i++)
            if (files[i].getName().startsWith(".") && SOpenPanelDialog.isPanel(files[i])
                && !Application.panels.containsKey(files[i].getAbsolutePath()))
                orphans.add(files[i]);
        if (orphans.isEmpty())
            return;
        // Deletion runs on a low-priority daemon thread, so the caller does not wait, and an exit
        // of the program may stop it partway.
        Thread thread = new Thread("SPanel.commenceSlaughter") {
            public void run() {
                for (Iterator i = orphans.iterator(); i.hasNext(); ) {
                    File folder = (File)i.next();
                    ATools.println("Deleting unused new table " + folder);
                    AFiles.deleteRecursive(folder);
                }
            }
        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }
}
