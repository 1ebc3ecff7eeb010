/*
 * Cell view panel with the table's normal background and a one-pixel black line border; the
 * icon/text label is centered and the title label sits on top. prepare fills both labels and the
 * tooltip and returns the panel. The title label stays non-opaque, so it shows the panel
 * background rather than a header color.
 */
package dorlavik.cell.renderer;

import java.awt.Component;

import javax.swing.Icon;

public class CellComponentF
  extends
    javax.swing.JPanel implements SCellComponent {

  
  // Interface SCellComponent

 public Component prepare(String text, String title, String toolTip, Icon icon) {
    jLabel1.setText(text);
    jLabel1.setIcon(icon);
    jLabelTitle.setText(title);
    setToolTipText(toolTip);
    return this;
  }
  
// Constructor ==============================

  public CellComponentF() {
    super();
    initComponents();
  }

// Generated stuff =========================================

  private void initComponents() {
    jLabel1 = new javax.swing.JLabel();
    jLabelTitle = new javax.swing.JLabel();

    setLayout(new java.awt.BorderLayout());

    setBackground((java.awt.Color)javax.swing.UIManager.getDefaults().get("Table.background"));
    setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
    
    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    add(jLabel1, java.awt.BorderLayout.CENTER);

    // Placeholder text that prepare overwrites.
    jLabelTitle.setText("jLabelTitle");
    add(jLabelTitle, java.awt.BorderLayout.NORTH);
  }

// member Variables =========================================
    
  private javax.swing.JLabel jLabelTitle;
  private javax.swing.JLabel jLabel1;
}
