package com.dorlavik.text.sgml.html;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.text.View;

import dorlavik.html.BasicHTML;

/**
    Rendering of HTML texts into Graphics2D objects.

    */
public final class HtmlRenderer {
  /**
   * This component is never displayed. It only carries the base-URL client property into
   * createHTMLView.
   */
  private final JComponent  dummyComponent = new JComponent() {};
  private View              view;

  // --------------------------------
  // API
  // --------------------------------

  /**
      Constructs an {@code HtmlRenderer} to be able to render documents with {@code file:}-references
      relative to {@code baseUrl}.

      @param baseUrl  a URL associated with the document being rendered, or {@code null}
    */
  public HtmlRenderer(URL baseUrl) {
    dummyComponent.putClientProperty("html.base", baseUrl);
  }

  // --------------------------------
  // public API
  // --------------------------------

  /**
      Determines the preferred width of the content installed by {@link #RenderContent}.
    */
  public final int getMinimumWidth() {
    assert view != null;
    // Calling this before RenderContent fails the assertion, or throws a NullPointerException when
    // assertions are off.
    return Math.round(view.getPreferredSpan(View.X_AXIS));
  }

  /**
      Determines the preferred height of the content installed by {@link #RenderContent},
      at the width set by {@link #HintWidth}.
    */
  public int getMinimumHeight() {
    assert view != null;
    return Math.round(view.getPreferredSpan(View.Y_AXIS));
  }

  /**
      Installs the given (fragment of an) HTML document for rendering.
      Note that the effect of {@link #HintWidth} becomes void then.

      @param  htmlString  a (fragment of an) arbitrary HTML document
    */
  public final void  RenderContent(String htmlString) {
    assert htmlString != null;

    view = BasicHTML.createHTMLView(dummyComponent, htmlString);
  }

  /**
      Renders the currently installed HTML content into the given
      {@link Graphics2D#setClip clip}ped area.

      <p>
      To render a new page at a given width, call
         {@code RenderContent(pageContent); HintWidth(width);}
      first.

      @param  g       a {@code Graphics2D} drawing context
      @param  width   the width of the rendered strip
      @param  height  the height of the desirably rendered strip
      @param  yBias   the minimum y coordinate of the viewable strip to be selected
    */
  public final void  RenderForm(Graphics2D g, int width, int height, int yBias) {
    assert g != null && width > 0 && height > 0 && yBias >= 0;

    int   y = yBias + height;
    g.setClip(0, yBias, width, y);
    // The view gets an allocation from 0 down to the bottom of the strip, so it keeps the layout
    // of the whole document. With yBias 200 and height 100 the allocation is 300 high. The
    // caller's translate moves the strip to the top of the image.
    view.paint(g, new Rectangle(0, 0, width, y));
  }

  /**
      Hints the renderer to achieve the given {@code width}.

      @param width    maximum width preferred (or needed), see {@link #getMinimumWidth getMinimumWidth()}
      */
  public final void  HintWidth(int width) {
    assert view != null && width > 0;
    // The first setSize, with a near-unbounded height, makes the view lay out at this width. The
    // second sets the height to the preferred span at that width.
    view.setSize(width, (float)1E9);
    view.setSize(width, view.getPreferredSpan(View.Y_AXIS));
  }
}
