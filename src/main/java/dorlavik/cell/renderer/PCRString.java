/*
 * Renders string cells in two stages. prepare1ms is a quick pass that keeps short, space-free
 * strings as plain text and returns true. For any other string it records the size and returns
 * false, so that prepare later draws the string as HTML into an image of that size. The cached
 * modification, w and h let repeated calls for an unchanged cell return at once.
 */
package dorlavik.cell.renderer;

import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import dorlavik.cell.Cell;
import dorlavik.html.BasicHTML;

/**
 * A table cell renderer for simple string cells.
 *
 *
 */
public class PCRString extends CellRenderer {
    public static final URL CR_ICON_URL = (PCRString.pcrStringClass == null ? (PCRString.pcrStringClass = classForName("dorlavik.cell.renderer.PCRString")) : PCRString.pcrStringClass).getResource("PCRString.png");
    /**
     * Upper bound on the characters passed on for display or rendering; PCRStringHtml uses the
     * same limit.
     */
    public static final int MAX_STRING_LENGTH = 1048576;

    public PCRString() {
    }

    public synchronized boolean prepare1ms(final Cell cell, final int w, final int h) {
        assert cell != null;
        title = cell.getTitle();
        // Title is refreshed before this check, so a retitled cell still shows its new title even
        // when nothing else is redone.
        if(modification == cell.modification && this.w == w && this.h == h) return true;
        modification = cell.modification;
        toolTip = CellRenderer.formatToolTip(cell, CR_ICON_URL, title, "String");
        // Plain text is only tried while no rendered image exists; once prepare has set an icon, a
        // change goes straight to re-rendering.
        if(icon == null) {
            text = ATools.toSOrNull(cell.value);
            if(text == null) return true;
            text = AStrings.substr(text, 0, MAX_STRING_LENGTH);
            // A string counts as one word when it is under 1000 characters and holds no character
            // at or below a space. "abc" is shown as text, while "a b" or a string with a tab
            // falls through to rendering.
            if(text.length() < 1000) {
                boolean oneWord = true;
                for(int k = 0, len = text.length(); k < len; k++) {
                    if(text.charAt(k) <= ' ') {
                        oneWord = false;
                        break;
                    }
                }
                if(oneWord) return true;
            }
        }
        // Size is stored only on the path that requests rendering, so a later call with the same
        // size can skip the work.
        this.w = w;
        this.h = h;
        return false;
    }

    public boolean prepare(final Cell cell, final int w, final int h) {
        String s = AStrings.substr(ATools.toS(cell.value), 0, MAX_STRING_LENGTH);
        // Text with a line break has its control characters escaped and is wrapped in pre to keep
        // the breaks; other text is inserted as is.
        String html = "<html width=" + w + " height=" + h + "><body>"
            + (s.indexOf("\n") == -1 ? s
            : "<pre>" + AStrings.ctrlsToXml(s) + "</pre>")
            + "</body></html>";

        final Image image = BasicHTML.toImage(w, h, html, null, false);

        modification = cell.modification;
        this.w = w;
        this.h = h;
        // Text is cleared so that the component shows only the rendered icon.
        text = null;
        icon = new ImageIcon(image);
        return true;
    }

    static Class pcrStringClass;

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
         return Class.forName(className);
        } catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage()); }
    }
}
