/*
 * Shows an AImage inside a scroll pane at a zoom picked from a fixed list of scales. Each change
 * of image, scale or rendering goes through reinitViewer, which empties the image layer of the
 * layered pane and rebuilds it as a grid of labels at most 400x400 pixels, each with an icon that
 * draws only its own rectangle of the scaled image. viewScale, scaledWidth and scaledHeight are
 * shared by the tiles, the view-center helpers and subclasses, and hold real values only after
 * reinitViewer has run with a non-null image. Static factories build the zoom combo box and
 * buttons, and changeScale and changeRendering keep those controls in step with the view.
 */
package com.dorlavik.component;

import tornetro.lib.AImage;
import tornetro.lib.AImageDrawing;
import tornetro.lib.AQuickLoadableImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/** Component that outputs AQuickLoadableImage (or related interface AImage) */
public class CImage extends JComponent
{
  public static int debugLevel = 0;
     
  static ResourceBundle resCImage =
    ResourceBundle.getBundle("com/dorlavik/component/CImage");

  /** Value of view scale corresponding to each item of VIEW_SCALE_STRINGS */
  public static final double[] VIEW_SCALES = {
    (double)1/100,  (double)1.5/100, (double)2/100,   (double)3/100,
    (double)4/100,  (double)5/100,   (double)6.25/100,(double)1/12,
    (double)12.5/100,(double)1/6,(double)25/100,(double)1/3,
    (double)50/100, (double)2/3,
    (double)100/100, (double)200/100,  (double)300/100, (double)400/100,
    (double)500/100, (double)600/100,  (double)700/100, (double)800/100,
    (double)1200/100,(double)1600/100
  };

  /** Index of the 100% scale in VIEW_SCALES */
  public static final int SCALE_ACTUAL_PIXELS = 14;
  /**
   * One past the last real scale, so it matches the extra "auto" item that createViewScaleComboBox
   * can append after the VIEW_SCALE_STRINGS entries; changeScale turns it into a computed index
   * before indexing VIEW_SCALES.
   */
  public static final int SCALE_AUTO = VIEW_SCALES.length;

  public static final int RENDER_NEAREST_NEIGHBOR = 0;
  public static final int RENDER_SMOOTH = 1;

  /** Numeric string equivalents of VIEW_SCALES array */
  public static final String[] VIEW_SCALE_STRINGS = {
    "1%","1.5%","2%","3%","4%","5%","6.25%","8.3%",
    "12.5%","16.7%","25%","33.3%","50%","66.7%", "100%", "200%", "300%", "400%", "500%", "600%", "700%",
    "800%", "1200%", "1600%"
  };

  /**
   * Indexed by the RENDER_ constants, so the icon order must match RENDER_NEAREST_NEIGHBOR = 0 and
   * RENDER_SMOOTH = 1.
   */
  public static final Icon[] renderIcons = {
      new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CImage.class, "renderNearest.aqli")),
      new ImageIcon(AQuickLoadableImage.getImageAndPrintException(CImage.class, "renderSmooth.aqli"))
  };

  public static final Icon incScaleIcon = new ImageIcon(
    AQuickLoadableImage.getImageAndPrintException(CImage.class, "incViewScale.aqli")
    );

  public static final Icon decScaleIcon = new ImageIcon(
    AQuickLoadableImage.getImageAndPrintException(CImage.class, "decViewScale.aqli")
    );

  public int imageLayer = 0;
  public AImage image;
  public JLayeredPane jLayeredPane = new JLayeredPane();
  public JScrollPane   jScrollPane = new JScrollPane();
  public double        viewScale = 1.0;
  /**
   * Both pairs stay -1 until reinitViewer runs with an image; the scaled pair is the image size
   * times viewScale, never below 1.
   */
  public int           imageWidth = -1, imageHeight = -1;
  public int           scaledWidth = -1, scaledHeight = -1;

  /**
   * Removes every component placed in the given layer, leaving labels in other layers (such as a
   * subclass overlay) in place.
   */
  public void clearLayer(int layerNumber)
  {
    Component[] list = jLayeredPane.getComponentsInLayer(layerNumber);

    if (list != null && list.length > 0)
      for (int i = 0; i < list.length; i++)
        jLayeredPane.remove(list[i]);
  }

  protected static final boolean minimizeMemUsage = false;

  protected static final int IMAGE_TILE_WIDTH = 400;
  protected static final int IMAGE_TILE_HEIGHT = 400;
  protected float          imageAlpha = 1;
  /**
   * Tile grid built by reinitViewer; the arrays are replaced on every rebuild and the tile icons
   * read them for their size.
   */
  protected int            colCount = -1, rowCount = -1;
  protected int[]          colWidths, rowHeights;
  protected Map            imageTiles;

  /**
   * Rebuilds the tile grid for the current image and viewScale; with a null image it only clears
   * the old tiles and leaves the sizes and grid as they were. Example: scaledWidth 1000 gives
   * x_rest 200 and three columns of 400, 400 and 200; scaledWidth 800 gives x_rest 0 and two full
   * columns of 400.
   */
  protected void reinitViewer()
  {
    clearLayer(imageLayer);

    if (image == null)
      return;

    imageWidth = image.getWidth();
    imageHeight = image.getHeight();
    // Rounding can reach 0 at small scales, for example a 40-pixel image at 1% gives 0.4; the max
    // keeps at least one pixel so the grid always has one tile.
    scaledWidth = Math.max((int)Math.round(imageWidth * viewScale), 1);
    scaledHeight = Math.max((int)Math.round(imageHeight * viewScale), 1);
    imageTiles = new HashMap();

    int x_rest = scaledWidth % IMAGE_TILE_WIDTH;
    int y_rest = scaledHeight % IMAGE_TILE_HEIGHT;

    colCount = (scaledWidth / IMAGE_TILE_WIDTH + (x_rest > 0 ? 1 : 0));
    rowCount = (scaledHeight / IMAGE_TILE_HEIGHT + (y_rest > 0 ? 1 : 0));
    colWidths = new int[colCount];
    rowHeights = new int[rowCount];

    for (int c = 0; c < colCount; c++)
      colWidths[c] = c < colCount - 1 ? IMAGE_TILE_WIDTH : (x_rest > 0 ? x_rest : IMAGE_TILE_WIDTH);

    // one label per tile, each painting its own part of the scaled image
    for (int r = 0, imgX, imgY = 0; r < rowCount; r++)
    {
      rowHeights[r] = r < rowCount - 1 ? IMAGE_TILE_HEIGHT : (y_rest > 0 ? y_rest : IMAGE_TILE_HEIGHT);
      imgX = 0;

      for (int c = 0; c < colCount; c++)
      {
        JLabel label = new JLabel();
        label.setBounds(imgX, imgY, colWidths[c], rowHeights[r]);
        label.setIcon(new ImageTileIcon(c, r));
        // Wrapped as an Integer because JLayeredPane reads the constraint object as the layer
        // number.
        jLayeredPane.add(label, new Integer(imageLayer));
        imgX += colWidths[c];
      } // for c
      imgY += rowHeights[r];
    } // for r
    // The viewport is emptied and the pane added again so it picks up the new preferred size and
    // the scroll bars match the new scaled size.
    jScrollPane.getViewport().removeAll();
    jLayeredPane.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
    jScrollPane.getViewport().add(jLayeredPane, null);
  }

  public CImage()
  {
    jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
    jScrollPane.getHorizontalScrollBar().setUnitIncrement(16);
    // borderLayout1 is a field initializer, so it is already set when this constructor body runs.
    this.setLayout(borderLayout1);
    this.add(jScrollPane, BorderLayout.CENTER);
  }

  public CImage(int layerNumber)
  {
    this();
    // Changing the layer here, after the no-arg constructor, is enough because tiles are only
    // created later by reinitViewer.
    this.imageLayer = layerNumber;
  }

  BorderLayout borderLayout1 = new BorderLayout();

  public void setImage(final AImage image, double scale, int rendering)
  {
    this.image = image;

    // A NaN, zero or negative scale keeps the previous viewScale, so callers can change only the
    // image.
    if (!Double.isNaN(scale) && scale > 0)
      viewScale = scale;

    renderSmooth = rendering == RENDER_SMOOTH;

    reinitViewer();
  }

  /**
   * Unlike setImage, the scale is used as given, so the caller must pass a positive value.
   */
  public void setImageScale(double scale)
  {
    viewScale = scale;
    reinitViewer();
  }

  /**
   * Only repaints: each tile icon reads imageAlpha when it paints, so no rebuild is needed.
   */
  public void setImageAlpha(float alpha)
  {
    imageAlpha = alpha;
    jLayeredPane.repaint();
  }

  private boolean renderSmooth = false;

  public int getImageRendering()
  { return renderSmooth ? RENDER_SMOOTH : RENDER_NEAREST_NEIGHBOR; }

  public void setImageRendering(int rendering)
  {
    renderSmooth = rendering == RENDER_SMOOTH;
    reinitViewer();
  }

  /**
   * Adds the scroll pane border insets to the scaled image size so the whole image fits without
   * scroll bars; before any image is set the scaled size is still -1.
   */
  public Dimension getPreferredSize()
  {
    Insets insets = jScrollPane.getBorder().getBorderInsets(jLayeredPane);

    return new Dimension(scaledWidth + insets.left + insets.right, scaledHeight + insets.top + insets.bottom);
  }

  public static class DPoint
  {
    public double x;
    public double y;

    public DPoint()
    { x = y = Double.NaN; }

    public DPoint(double x, double y)
    { this.x = x; this.y = y; }
  }

  /**
   * Picks the largest listed scale, up to 100%, at which the whole image fits into preferredSize;
   * it returns -1 only when neither a size nor an image is available. A null or non-positive
   * preferred size falls back to the screen size. Example: a 4000x3000 image in 800x600 gives
   * reqScale 0.2; indices 14 down to 10 (0.25) are too large, so index 9 (1/6) is returned.
   */
  public synchronized int getAutoScaleIndex(Dimension imageSize, Dimension preferredSize)
  {
    if (imageSize == null && image == null)
      return -1;

    if (imageSize == null)
      imageSize = new Dimension(image.getWidth(), image.getHeight());

    if (preferredSize == null || preferredSize.width <= 0 || preferredSize.height <= 0)
      preferredSize = getToolkit().getScreenSize();

    float reqScale = Math.min((float)preferredSize.width / imageSize.width,
                              (float)preferredSize.height / imageSize.height);
    int result = 0;

    // Starting at SCALE_ACTUAL_PIXELS means auto-fit never enlarges past 100%; the loop stops
    // above index 0, so 0 is the answer whenever even 1.5% is too large.
    for (int i = SCALE_ACTUAL_PIXELS; i > 0; i--)
      if (reqScale >= VIEW_SCALES[i])
      {
        result = i;
        break;
      }

    return result;
  }

  /**
   * Returns the middle of the visible area in unscaled image pixels; when the image is smaller
   * than the viewport the image's own middle is used. Example: view x 200, width 400, scaledWidth
   * 2000, viewScale 2 gives (200 + 200) / 2 = 200.
   */
  public DPoint getViewCenter()
  {
    Rectangle vrc = jScrollPane.getViewport().getViewRect();

    return new DPoint((vrc.x + Math.min(vrc.width, scaledWidth) * 0.5) / viewScale,
                      (vrc.y + Math.min(vrc.height, scaledHeight) * 0.5) / viewScale);
  }

  public void setViewCenter(DPoint pos)
  {
    {
     JScrollBar hbar = jScrollPane.getHorizontalScrollBar(),
                vbar = jScrollPane.getVerticalScrollBar();

     Rectangle vrc = jScrollPane.getViewport().getViewRect();
     // The viewport plus any visible scroll bars is the full space the scroll pane has; if the
     // scaled image fits in it there is nothing to scroll and the method does nothing.
     Rectangle frc = new Rectangle(vrc.x, vrc.y, vrc.width     + (vbar.isVisible() ? vbar.getPreferredSize().width : 0),
                                                 vrc.height    + (hbar.isVisible() ? hbar.getPreferredSize().height : 0));

     if (scaledWidth > frc.width || scaledHeight > frc.height)
     {
       boolean heightCorrected = false;

       // predict the viewport size after the scroll bars appear or disappear
       if (scaledWidth > vrc.width && !hbar.isVisible())
       {
         vrc.height -= hbar.getPreferredSize().height;
         heightCorrected = true;
       }
       else if (scaledWidth <= vrc.width && hbar.isVisible())
       {
         vrc.height += hbar.getPreferredSize().height;
         heightCorrected = true;
       }

       if (scaledHeight > vrc.height && !vbar.isVisible())
       {
         vrc.width -= vbar.getPreferredSize().width;

         if (scaledWidth > vrc.width && !hbar.isVisible() && !heightCorrected)
           vrc.height -= jScrollPane.getHorizontalScrollBar().getPreferredSize().height;
       }

       System.out.println("viewport=" + vrc.x + "," + vrc.y + " - " + vrc.width + "x" + vrc.height);

       // Puts the point at the middle of the predicted viewport, with the left and top edges held
       // at 0 or more. Example: pos.x 500, viewScale 2, viewport width 600 gives 1000 - 300 = 700.
       int xpos = Math.max((int)Math.round(pos.x * viewScale - vrc.width * 0.5), 0);
       int ypos = Math.max((int)Math.round(pos.y * viewScale - vrc.height * 0.5), 0);

       System.out.println("Setting scrolls to " + xpos + "," + ypos);
       jScrollPane.getViewport().scrollRectToVisible(new Rectangle(xpos, ypos, vrc.width, vrc.height));
       System.out.println("Scrolls are set to " + jScrollPane.getHorizontalScrollBar().getValue() + "," +
                          jScrollPane.getVerticalScrollBar().getValue());
     }
    }
  }

  /**
   * Applies a zoom index and updates whichever controls are given; SCALE_AUTO is first replaced by
   * the fit-to-component index, falling back to 100% when getAutoScaleIndex returns -1. The render
   * toggle is disabled at 100%, and the combo is set to the resolved index, not the "auto" item.
   * Returns false and changes nothing for an index outside 0..SCALE_AUTO.
   */
  public boolean changeScale(int scaleIndex, JComboBox scaleCombo, JButton incScaleBtn,
                                          JButton decScaleBtn, JToggleButton renderBtn)
  {
    {
      if (scaleIndex >= 0 && scaleIndex <= SCALE_AUTO)
      {
        if (scaleIndex == SCALE_AUTO)
        {
          int index = getAutoScaleIndex(null, getSize());
          scaleIndex = index >= 0 ? index : CImage.SCALE_ACTUAL_PIXELS;
        }

        if (scaleCombo != null)
          scaleCombo.setSelectedIndex(scaleIndex);

        if (incScaleBtn != null)
          incScaleBtn.setEnabled(scaleIndex < VIEW_SCALES.length - 1);

        if (decScaleBtn != null)
          decScaleBtn.setEnabled(scaleIndex > 0);

        if (renderBtn != null)
          renderBtn.setEnabled(scaleIndex != CImage.SCALE_ACTUAL_PIXELS);

        setImageScale(VIEW_SCALES[scaleIndex]);
        return true;
      }
      else
        return false;
    }
  }

  /**
   * The normal icon shows the requested mode and the pressed icon the other one; any value other
   * than RENDER_SMOOTH is treated as nearest neighbour.
   */
  public void changeRendering(int rendering, JToggleButton renderBtn)
  {
    if (renderBtn != null)
    {
      renderBtn.setIcon(renderIcons[rendering == RENDER_SMOOTH ? RENDER_SMOOTH : RENDER_NEAREST_NEIGHBOR]);
      renderBtn.setPressedIcon(renderIcons[rendering == RENDER_SMOOTH ? RENDER_NEAREST_NEIGHBOR : RENDER_SMOOTH]);
    }

    setImageRendering(rendering);
  }

  public static JComboBox createViewScaleComboBox(boolean addAutoScale)
  {
    JComboBox result = new JComboBox(VIEW_SCALE_STRINGS);

    if (addAutoScale)
      result.addItem( resCImage.getString("view_scale_auto") );

    result.setToolTipText(resCImage.getString("set_view_scale"));
    // Index 14 is SCALE_ACTUAL_PIXELS, so the box starts at 100%.
    result.setSelectedIndex(14);
    // Fixing minimum and maximum to the preferred size keeps the combo from being stretched or
    // shrunk by toolbar layouts.
    result.setMaximumSize(result.getPreferredSize());
    result.setMinimumSize(result.getPreferredSize());
    return result;
  }

  public static JButton createIncViewScaleButton()
  {
    JButton result = new JButton(incScaleIcon);
    result.setToolTipText(resCImage.getString("inc_view_scale"));
    return result;
  }

  public static JButton createDecViewScaleButton()
  {
    JButton result = new JButton(decScaleIcon);
    result.setToolTipText(resCImage.getString("dec_view_scale"));
    return result;
  }

  public static JToggleButton createRenderButton()
  {
    JToggleButton result = new JToggleButton();
    result.setToolTipText(resCImage.getString("render_style"));
    result.setIcon(renderIcons[RENDER_NEAREST_NEIGHBOR]);
    result.setPressedIcon(renderIcons[RENDER_SMOOTH]);
    return result;
  }

  /**
   * One tile of the grid; its size comes from the shared column and row arrays, so it is valid
   * only for the grid it was created in.
   */
  private class ImageTileIcon implements Icon
  {
    private int col, row;
    private byte alpha;

    public ImageTileIcon(int col, int row)
    {
      this.col = col;
      this.row = row;
    }

    public int getIconWidth()
    { return colWidths[col]; }

    public int getIconHeight()
    { return rowHeights[row]; }

    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
      // The source rectangle is in scaled-image coordinates, since tile offsets are multiples of
      // the tile size within the scaledWidth x scaledHeight image.
      AImageDrawing.globalInstance.draw(g, x, y, image, scaledWidth, scaledHeight,
        new Rectangle(col * IMAGE_TILE_WIDTH, row * IMAGE_TILE_HEIGHT, colWidths[col], rowHeights[row]),
        renderSmooth, false, -1, imageAlpha);
    }
  }
}
