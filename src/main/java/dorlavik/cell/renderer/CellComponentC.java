/*
 * Cell view panel with the table background and an opaque, header-colored title above a centered
 * icon/text label. On every prepare call its border is replaced by the next of eight precomputed
 * dashed borders. The index is static, so the phase advances across all instances together. Each
 * call shifts the dashes by one phase.
 */
package dorlavik.cell.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

public class CellComponentC
  extends
    javax.swing.JPanel implements SCellComponent {

  
  // Interface SCellComponent

  public Component prepare(String text, String title, String toolTip, Icon icon) {
    jLabel1.setText(text);
    jLabel1.setIcon(icon);
    jLabelTitle.setText(title);
    setToolTipText(toolTip);
    setBorder(border[borderIndex++ % border.length]);
    return this;
  }
  
// Constructor ==============================

  public CellComponentC() {
    super();
    initComponents();
  }

// Generated stuff =========================================

  private void initComponents() {
    jLabel1 = new javax.swing.JLabel();
    jLabelTitle = new javax.swing.JLabel();

    setLayout(new java.awt.BorderLayout());

    setBackground((java.awt.Color)javax.swing.UIManager.getDefaults().get("Table.background"));
    // This border is used only until the first prepare call replaces it.
    setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));


    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    add(jLabel1, java.awt.BorderLayout.CENTER);

    jLabelTitle.setBackground((java.awt.Color)javax.swing.UIManager.getDefaults().get("TableHeader.background"));
    jLabelTitle.setText("jLabelTitle");
    jLabelTitle.setOpaque(true);
    add(jLabelTitle, java.awt.BorderLayout.NORTH);

  }

// member Variables =========================================

  // Eight phases of a black-and-white dashed border, cycled on each prepare call
  private static final Border[] border = new Border[8];

  static {
    Color c1 = new Color(0x000000);
    Color c2 = new Color(0xFFFFFF);
    int[] pnts = new int[8 * 8];
    for (int k = 0; k < 8;  ++k) {
      for (int i = 0; i < pnts.length; ++i) {
        // Pixel i sits at row i/8, column i%8, and i + i/8 equals 9*row + col, so the test reduces
        // to (8 - k + row + col) mod 8 < 4. That gives diagonal stripes four pixels wide, shifted
        // one step per phase. For k=0, pixel (0,0) gives 0 (black) and (0,4) gives 4 (white); for
        // k=1, pixel (0,0) gives 7 (white).
        pnts[i] = 0xFF000000 | (((8 - k + i + (i / 8)) & 7) < 4 ? c1.getRGB() : c2.getRGB());
      }
      BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
      img.setRGB(0, 0, 8, 8, pnts, 0, 8);
      border[k] = BorderFactory.createMatteBorder(1, 1, 1, 1, new ImageIcon(img));
    }
  }

  private static int borderIndex = 0;

  private javax.swing.JLabel jLabelTitle;
  private javax.swing.JLabel jLabel1;
}
