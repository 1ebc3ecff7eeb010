/*
 * Cell view panel with a title label on top and an icon/text label centered; prepare fills both
 * and returns the panel itself. An optional BackgroundPainter draws over the look-and-feel
 * background of the whole panel. Swing paints the labels afterwards, so they appear on top. The
 * panel uses the table background and a one-pixel empty border, so its content area matches that
 * of the line-bordered variants.
 */
package dorlavik.cell.renderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class CellComponent
  extends
    javax.swing.JPanel implements SCellComponent {

 /**
  * Null disables the extra painting; a new painter takes effect on the next paint.
  */
 public void setBackgroundPainter(BackgroundPainter backgroundPainter) {
    this.backgroundPainter = backgroundPainter;
  }

  public BackgroundPainter getBackgroundPainter() {
    return backgroundPainter;
  }
  
  // Interface SCellComponent

  public Component prepare(String text, String title, String toolTip, Icon icon) {
    jLabel1.setText(text);
    jLabel1.setIcon(icon);
    jLabelTitle.setText(title);
    setToolTipText(toolTip);
    return this;
  }
  
// Constructor ==============================

  public CellComponent() {
    super();
    initComponents();
  }

// JComponent methods  ==============================

  protected void paintComponent(Graphics g) {
    if (ui != null) {
      // Works on a copy of g, so transform, clip or color changes by the UI delegate or the
      // painter don't leak into the border and child painting Swing later does with g; the copy is
      // disposed in finally.
      Graphics2D scratchGraphics = (Graphics2D)g.create();
      try {
        ui.update(scratchGraphics, this);
        if (backgroundPainter != null) {
          backgroundPainter.paint(scratchGraphics, 0, 0, getWidth(), getHeight());
        }
      } finally {
        scratchGraphics.dispose();

      }
    }
  }

// Generated stuff =========================================

  private void initComponents() {
    jLabel1 = new javax.swing.JLabel();
    jLabelTitle = new javax.swing.JLabel();

    setLayout(new java.awt.BorderLayout());

    setBackground((java.awt.Color)javax.swing.UIManager.getDefaults().get("Table.background"));
    setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
    setToolTipText("<html>\u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430<br><b>\u0422\u0415\u0421\u0422</b>");

    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    add(jLabel1, java.awt.BorderLayout.CENTER);

    jLabelTitle.setBackground((java.awt.Color)javax.swing.UIManager.getDefaults().get("TableHeader.background"));
    jLabelTitle.setText("jLabelTitle");
    // JLabels are non-opaque by default, so without this the header color would not show.
    jLabelTitle.setOpaque(true);
    add(jLabelTitle, java.awt.BorderLayout.NORTH);

  }

// member Variables =========================================
  private BackgroundPainter backgroundPainter;

  private javax.swing.JLabel jLabelTitle;
  private javax.swing.JLabel jLabel1;
}
