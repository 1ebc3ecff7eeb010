/*
 * Renders string cells holding HTML. prepare1ms refreshes the title and tooltip and, if the cell's
 * modification or the size changed, records them, shows a placeholder icon and returns false.
 * prepare then draws the HTML into a w by h image that replaces the icon.
 */
package dorlavik.cell.renderer;

import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import dorlavik.cell.Cell;
import dorlavik.html.BasicHTML;

/**
 * A table cell renderer for string cells containing HTML code.
 *
 *
 */
public class PCRStringHtml extends CellRenderer {
    public static final URL CR_ICON_URL = (PCRStringHtml.pcrStringHtmlClass == null ? (PCRStringHtml.pcrStringHtmlClass = classForName("dorlavik.cell.renderer.PCRStringHtml")) : PCRStringHtml.pcrStringHtmlClass).getResource("PCRStringHtml.png");
    public static final Icon CR_ICON = new ImageIcon(CR_ICON_URL);

    public PCRStringHtml() {
    }

    public synchronized boolean prepare1ms(final Cell cell, final int w, final int h) {
        assert cell != null;
        // The dispatcher sends only values starting with "<html" here, so a non-String value
        // breaks that contract.
        assert cell.value instanceof String;
        title = cell.getTitle();
        toolTip = CellRenderer.formatToolTip(cell, CR_ICON_URL, title, "html");
        if(modification == cell.modification && this.w == w && this.h == h) return true;
        modification = cell.modification;
        this.w = w;
        this.h = h;
        // The placeholder is set only when no icon exists, so an earlier rendered image stays
        // visible until prepare replaces it.
        if(icon == null) {
            icon = CR_ICON;
        }
        return false;
    }

    public boolean prepare(final Cell cell, final int w, final int h) {
        // The HTML is cut to PCRString.MAX_STRING_LENGTH and passed unwrapped, since it already
        // carries its own html element.
        final Image image = BasicHTML.toImage(w, h, AStrings.substr(ATools.toS(cell.value), 0, PCRString.MAX_STRING_LENGTH), null);

        modification = cell.modification;
        this.w = w;
        this.h = h;
        icon = new ImageIcon(image);
        return true;
    }

    static Class pcrStringHtmlClass;

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
         return Class.forName(className);
        } catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage()); }
    }
}
