/*
 * Supplies the Swing component that shows a cell's text, title, tooltip and icon.
 */
package dorlavik.cell.renderer;

import java.awt.Component;

import javax.swing.Icon;

public interface SCellComponent {
    public Component prepare(String text, String title, String toolTip, Icon icon);
}
