package com.dorlavik.text.sgml.html;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.net.URL;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
    A {@link java.util.Iterator Java Iterator} of a sequence of {@link
    BufferedImage}s which are segments of a rendered HTML page.

    */
public final class HtmlImageIterator implements Iterator {
  // --------------------------------
  // iteration state
  // --------------------------------

  private final HtmlRenderer        renderer;
  private final Dimension           page;   // maximum segment size
  private final int                 bottom; // rendered content height
  private final int                 excessFactor; // supersampling scale
  /**
   * Counted in unscaled pixels. next() adds the unscaled segment height even when the image is
   * excessFactor times larger.
   */
  private int                       y = 0;  // progress height

  // --------------------------------
  // API
  // --------------------------------

  /**
      Constructs a {@code HtmlImageIterator} generating a sequence
      of {@code BufferedImage}s for the specified HTML content string,
      rendered at the given width.
      <p>
      Images may be of height less than the given height, as segments
      are cut at raster lines of uniform color where possible.

      @param baseUrl    a URL associated with the document being rendered, or null
      @param html       the HTML contents, with {@code file:}-path references relative to {@code baseUrl}
      @param idealSize  the size of rendered segments, as fitting into the screen
      @param excess     the supersampling scale factor >= 1 to use
      */
  public HtmlImageIterator(URL baseUrl, String html, Dimension idealSize, int excess) {
    super();
    assert html != null &&
           idealSize != null &&
           idealSize.width > 0 &&
           idealSize.height > 0 &&
           excess > 0;

    page = idealSize;
    excessFactor = excess;
    renderer = new HtmlRenderer(baseUrl);
    renderer.RenderContent(html);
    renderer.HintWidth(idealSize.width);
    // This must follow HintWidth, because the preferred height depends on the width and
    // RenderContent voids an earlier hint.
    bottom   = renderer.getMinimumHeight();
  }

  public boolean hasNext() {
    return y < bottom;
  }

  public Object next() {
    if (y >= bottom)
      throw new NoSuchElementException();

    final ImageMaker  m = new ImageMaker();
    final BufferedImage im = m.MakeImage();
    y += m.GetHeight();
    return im;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
      Renders a segment of interest into a new {@link BufferedImage}
      of size {@code (pageWidth, h)} scaled by {@code excess}, populating
      it with the content starting at line y (the offset carried by this iterator).
    */
  private BufferedImage RenderImage(int h, int excess) {
    assert h > 0 && excess > 0;

    BufferedImage image = new BufferedImage(excess*page.width, excess*h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D    g     = (Graphics2D)image.getGraphics();
    try {
      // Scale comes before translate, so -y is applied in unscaled units and row y lands at the
      // top of the image.
      g.scale(excess, excess);
      g.translate(0,-y);
      renderer.RenderForm(g, page.width, h, y);
    } finally {
      g.dispose();
    }
    return image;
  }

  // --------------------------------
  // private types
  // --------------------------------

  private final class ImageMaker {
    private int height = 100;   // the height presently under consideration

    BufferedImage MakeImage() {
      // Probes at scale 1 with heights 100, 200, 400, ... while below page.height. For a
      // page.height of 700 the probes are 100, 200 and 400, then a full 700-pixel segment if none
      // of them has a uniform row.
      while (height < page.height) {
        if (BreakRaster(RenderImage(height, 1))) {
          return RenderImage(height, excessFactor);
        }
        height *= 2;
      }
      height = page.height;
      return RenderImage(height, excessFactor);
    }

    int                GetHeight()     { return height; }

    private boolean    BreakRaster(BufferedImage image) {
      DataBuffer  buf = image.getData().getDataBuffer();
      // Scans from the bottom so the cut falls at the lowest uniform row, keeping the segment as
      // tall as possible. Setting height to j+1 keeps that row in this segment.
      for (int j = image.getHeight()-1; j >= 0; --j) {
        if (CanBreak(buf, j)) {
          height = j + 1;
          return true;
        }
      }
      return false;
    }

    private boolean   CanBreak(DataBuffer buf, int line) {
      // Assumes one int element per pixel and rows of page.width elements. This holds only for the
      // scale-1 TYPE_INT_ARGB probes.
      int offset = page.width * line;
      int background = buf.getElem(offset);
      for (int i = 1; i < page.width; ++i) {
        if (buf.getElem(offset + i) != background) {
          return false;
        }
      }
      return true;
    }

  }

}
