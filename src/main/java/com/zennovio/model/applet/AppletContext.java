package com.zennovio.model.applet;

import tornetro.ASysEnv;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

import dorlavik.cell.Link;
import dorlavik.cell.renderer.BackgroundPainter;

/**
 <p>The context of an applet: access to the cells, rows and columns
 of the document, its configuration elements, and the icon, title,
 tool tip and visible tabs properties.
 */
public abstract class AppletContext {

    public abstract Thread startAction(String command);

    public abstract ASysEnv getASysEnv();

    /**
     * setStateChanged takes no argument, so through this class the state can only be marked as
     * changed.
     */
    public abstract boolean isStateChanged();

    public abstract void setStateChanged();


// Configuration methods:

/**
    Returns the configuration element with the given identifier.
    @param localID the identifier of the configuration element.
 */
    public abstract Element getConfElement(String localID, boolean create);

/**
    Removes the given configuration element from its owner.
    @param el the element that should be removed.
 */
    public abstract Element removeConfElement(Element el);


// Cell access methods:

    public abstract Object getValueAt(Link link);

    public abstract Object[] getValuesAt(Link link);

    public abstract void putValueAt(Link link, Object value);
    
    public abstract String getTitleAt(Link link);
    
    public abstract void putTitleAt(Link link, String title);
    
    public abstract String getFuncNameAt(Link link);
    
    public abstract void putFuncNameAt(Link link, String funcName);
    
    public abstract Object getFuncArgAt(Link link, String key);
    
    public abstract void putFuncArgAt(Link link, String key, Object value);

    /**
    If currently focused cell belongs to this applet instance, then returns it;
    else returns <tt>null</tt>
     */
    public abstract Link getFocused();

    /**
    Sets focus as if it was set interactively by the cursor.
    
    @param link the link that should become focused and selected.
     */
    public abstract void setFocused(Link link);

    public abstract void setFocused(Link link, boolean valueTypeAsFocused, boolean startEditing);


// Rows/columns access methods
    
    public abstract int getRowHeight(int rowIndex);
    
    public abstract void setRowHeight(int rowIndex, int height);
    
    public abstract int getColWidth(int colIndex);
    
    public abstract void setColWidth(int colIndex, int width);
    
    public abstract int getRowCount();
    
    public abstract void setRowCount(int rowCount);
    
    public abstract int getColCount();
    
    public abstract void setColCount(int colCount);
    
    public abstract void setRowColor(int rowIndex, Color color);
    
    public abstract void setColColor(int colIndex, Color color);
    
    public abstract void setCellColor(int rowIndex, int colIndex, Color color);
    
    public abstract void setRowBackgroundPainter(int rowIndex, BackgroundPainter bgPainter);
    
    public abstract void setColBackgroundPainter(int colIndex, BackgroundPainter bgPainter);
    
    public abstract void setCellBackgroundPainter(int rowIndex, int colIndex, BackgroundPainter bgPainter);


// Listeners related methods:
    public synchronized void addProcessListener(ProcessListener listener) {
        // The shared list is created lazily under the instance lock; the remove and fire methods
        // return early while it is still null.
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // The listener class is resolved by name once and cached in a static field.
        // EventListenerList matches entries by class identity, so add, remove and fire must all
        // use this same Class object.
        listenerList.add(processListenerClass == null ? processListenerClass = loadClass("com.zennovio.model.applet.ProcessListener") : processListenerClass, listener);
    }

    public synchronized void removeProcessListener(ProcessListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(processListenerClass == null ? processListenerClass = loadClass("com.zennovio.model.applet.ProcessListener") : processListenerClass, listener);
    }

    /**
     * Not synchronized: the loop only reads the array returned by getListenerList, and
     * EventListenerList replaces that array on add or remove.
     */
    protected void fireProcessListenerStarted(ProcessEvent e) {
        if (listenerList == null) {
            return;
        }
        // The array holds class and listener pairs, so the loop steps by two from the last pair.
        // Listeners added later are notified first.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Process, focus and save listeners share one list, so this identity check selects
            // only process listeners.
            if (listeners[i] == (processListenerClass == null ? processListenerClass = loadClass("com.zennovio.model.applet.ProcessListener") : processListenerClass)) {
                ((ProcessListener) listeners[i + 1]).started(e);
            }
        }
    }

    protected void fireProcessListenerStopped(ProcessEvent e) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Same filtering and reverse order as started, so a listener sees stopped in the same
            // order as started.
            if (listeners[i] == (processListenerClass == null ? processListenerClass = loadClass("com.zennovio.model.applet.ProcessListener") : processListenerClass)) {
                ((ProcessListener) listeners[i + 1]).stopped(e);
            }
        }
    }

// Property change support	
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // propertyChangeSupport is created with the instance, so it is never null here.
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
// Icon, title, toolTip and visibleTabs properties support

    /**
     * Returns an optional icon for this applet context.
     * @return an optional icon for this applet context
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets an optional icon for this applet context
     * and fires the "icon" property change.
     * @param icon an optional icon for this applet context
     */
    public void setIcon(Icon icon) {
        Icon oldIcon = this.icon;
        this.icon = icon;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        propertyChangeSupport.firePropertyChange("icon", oldIcon, icon);
    }

    /**
     * Returns the title for this applet context.
     * @return the title for this applet context
     */
    public String getTitle() {
        // Starts as "ZENNOVIO Applet" until setTitle is called.
        return title;
    }

    /**
     * Sets the title for this applet context
     * and fires the "title" property change.
     * @param title the title for this applet context
     */
    public void setTitle(String title) {
        String oldTitle = this.title;
        this.title = title;
        propertyChangeSupport.firePropertyChange("title", oldTitle, title);
    }

    /**
     * Returns an optional tool tip text for this applet context.
     * @return an optional tool tip text for this applet context
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * Sets an optional tool tip text for this applet context
     * and fires the "toolTip" property change.
     * @param toolTip an optional tool tip text for this applet context
     */
    public void setToolTip(String toolTip) {
        String oldToolTip = this.toolTip;
        this.toolTip = toolTip;
        propertyChangeSupport.firePropertyChange("toolTip", oldToolTip, toolTip);
    }

    /**
    Returns the visible tabs specification of this applet context.
     */
    public String getVisibleTabs() {
        return visibleTabs;
    }

    /**
     * Fires "visibleTabs" with the old and new values; as with the other setters, an equal
     * non-null value fires nothing.
     */
    public void setVisibleTabs(String visibleTabs) {
        String oldVisibleTabs = this.visibleTabs;
        this.visibleTabs = visibleTabs;
        propertyChangeSupport.firePropertyChange("visibleTabs", oldVisibleTabs, visibleTabs);
    }

// Other Listeners related methods:
    public synchronized void addCellFocusListener(CellFocusListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // Focus listeners are stored in the same list as process and save listeners, keyed by
        // their own cached class.
        listenerList.add(cellFocusListenerClass == null ? cellFocusListenerClass = loadClass("com.zennovio.model.applet.CellFocusListener") : cellFocusListenerClass, listener);
    }

    public synchronized void removeCellFocusListener(CellFocusListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(cellFocusListenerClass == null ? cellFocusListenerClass = loadClass("com.zennovio.model.applet.CellFocusListener") : cellFocusListenerClass, listener);
    }

    protected void fireCellFocusListenerFocused(CellFocusEvent e) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only focus-listener entries are called, in reverse registration order.
            if (listeners[i] == (cellFocusListenerClass == null ? cellFocusListenerClass = loadClass("com.zennovio.model.applet.CellFocusListener") : cellFocusListenerClass)) {
                ((CellFocusListener) listeners[i + 1]).focused(e);
            }
        }
    }

    public synchronized void addSaveListener(SaveListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        // Save listeners share the list as well; the cached class keeps add, remove and fire
        // consistent.
        listenerList.add(saveListenerClass == null ? saveListenerClass = loadClass("com.zennovio.model.applet.SaveListener") : saveListenerClass, listener);
    }

    public synchronized void removeSaveListener(SaveListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(saveListenerClass == null ? saveListenerClass = loadClass("com.zennovio.model.applet.SaveListener") : saveListenerClass, listener);
    }

    protected void fireSaveListenerBeforeSave(SaveEvent e) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Each save listener gets beforeSave in reverse registration order.
            if (listeners[i] == (saveListenerClass == null ? saveListenerClass = loadClass("com.zennovio.model.applet.SaveListener") : saveListenerClass)) {
                ((SaveListener) listeners[i + 1]).beforeSave(e);
            }
        }
    }

    protected void fireSaveListenerAfterSave(SaveEvent e) {
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // afterSave uses the same reverse order as beforeSave.
            if (listeners[i] == (saveListenerClass == null ? saveListenerClass = loadClass("com.zennovio.model.applet.SaveListener") : saveListenerClass)) {
                ((SaveListener) listeners[i + 1]).afterSave(e);
            }
        }
    }
    // Internal fields
    private EventListenerList listenerList = null;
    private Icon icon;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String title = "ZENNOVIO Applet";
    private String toolTip;
    private String visibleTabs;
    // Lazily loaded listener classes
    static Class processListenerClass;
    static Class cellFocusListenerClass;
    static Class saveListenerClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so callers handle no checked
     * exception. The names passed in are classes of this package, so a failure means the class
     * path is broken.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
