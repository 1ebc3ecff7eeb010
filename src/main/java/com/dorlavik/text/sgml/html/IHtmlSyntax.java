/*
 * Shared tag spans, each built from the name of a Swing HTML.Tag, so that tokens can be matched
 * against them with equals and re-emitted when an HTML document is split into blocks.
 */
package com.dorlavik.text.sgml.html;

import com.dorlavik.text.sgml.om.Span;

import javax.swing.text.html.HTML;

/**
   HTML tag spans used when splitting HTML documents.
 */
public interface IHtmlSyntax {
  /**
   * These skeleton spans come in start and end pairs, because the block iterator frames every
   * delivered block with the html start and end tags.
   */
  Span    START_HTML  = new Span.Start(HTML.Tag.HTML.toString());
  Span    END_HTML    = new Span.End(HTML.Tag.HTML.toString());
  Span    START_HEAD  = new Span.Start(HTML.Tag.HEAD.toString());
  Span    END_HEAD    = new Span.End(HTML.Tag.HEAD.toString());
  Span    START_BODY  = new Span.Start(HTML.Tag.BODY.toString());
  Span    END_BODY    = new Span.End(HTML.Tag.BODY.toString());

  /**
   * Only start spans are listed here; where a matching end is needed, the iterator derives it with
   * MakeEndSpan or builds a Span.End from the same tag text.
   */
  Span    START_B           = new Span.Start(HTML.Tag.B.toString());
  Span    START_BLOCKQUOTE  = new Span.Start(HTML.Tag.BLOCKQUOTE.toString());
  Span    START_BR          = new Span.Start(HTML.Tag.BR.toString());
  Span    START_DIR         = new Span.Start(HTML.Tag.DIR.toString());
  Span    START_DIV         = new Span.Start(HTML.Tag.DIV.toString());
  Span    START_DL          = new Span.Start(HTML.Tag.DL.toString());
  Span    START_I           = new Span.Start(HTML.Tag.I.toString());
  Span    START_OL          = new Span.Start(HTML.Tag.OL.toString());
  Span    START_P           = new Span.Start(HTML.Tag.P.toString());
  Span    START_PRE         = new Span.Start(HTML.Tag.PRE.toString());
  Span    START_TABLE       = new Span.Start(HTML.Tag.TABLE.toString());
  Span    START_U           = new Span.Start(HTML.Tag.U.toString());
  Span    START_UL          = new Span.Start(HTML.Tag.UL.toString());
}
