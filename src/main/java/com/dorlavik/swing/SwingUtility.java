/*
 * Static Swing helpers: a save dialog driven by text from settings, placing a component centered
 * over another, and a test of action-event modifier bits. SaveAs reads all its texts from keys
 * that start with "SaveAs" followed by the file type's string form. It returns null whenever the
 * user backs out.
 */
package com.dorlavik.swing;

import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.text.FileType;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public final class SwingUtility {

    private SwingUtility() { }

    /**
     * Returns the chosen absolute file, passed through type.decorate when the type does not accept
     * it. It returns null if the dialog is cancelled or the user declines to overwrite an existing
     * file. The confirm message is a MessageFormat pattern whose {0} receives the file.
     */
    public static File
        SaveAs(final FileType type, Component owner, final ISettings settings)
    {
        assert type != null && owner != null && settings != null;

        final String prefix = new StringBuffer("SaveAs").append(type).toString();
        final JFileChooser fc = new JFileChooser(); 
        fc.setDialogTitle(settings.Get(prefix + ".title", ""));
        fc.setFileFilter(
            new FileFilter() {
                public boolean accept (File f) {
                    // Directories stay visible so the user can still navigate between folders.
                    return (f.isDirectory()) || type.isMember(f);
                }
                public String getDescription() {
                    return settings.Get(prefix + ".filterName", "");
                }
            });
        if (fc.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return null;	// user abandoned file choosing
        }

        File f = fc.getSelectedFile().getAbsoluteFile();
        if (!type.isMember(f)) f = type.decorate(f); 

        if (f.exists() && JOptionPane.showConfirmDialog(
                owner, 
                MessageFormat.format(settings.Get(prefix + ".confirmMessage", ""), f),
                settings.Get(prefix + ".confirmTitle", ""),
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;	// user abandoned file choosing
        }

        return f;
   }
    
   /**
    * owner.getLocation is relative to the owner's parent, so the result fits a component placed in
    * that same space. Example: owner at (100, 50), size 800x600, component 200x100 gives
    * (100+400-100, 50+300-50) = (400, 300). Odd sizes round down through integer division.
    */
   public static Point FindCenteredLocation(Component component, Component owner) {
        assert component != null && owner != null;
        Point point = owner.getLocation();
        return new Point(
                point.x + owner.getWidth()/2 - component.getWidth()/2,
                point.y + owner.getHeight()/2 - component.getHeight()/2); 
   }
    
   public static void CenterComponent(Component component, Component owner) {
        assert component != null && owner != null;
        component.setLocation(FindCenteredLocation(component, owner));
    }
        
    /**
     * True when any one of the given bits is set, not all of them. For example,
     * CTRL_MASK|SHIFT_MASK matches an event with only Shift held.
     */
    public static boolean HasFlags(final ActionEvent e, int flags) {
	    assert e != null;
	    return (e.getModifiers() & flags) != 0;
	}
}
