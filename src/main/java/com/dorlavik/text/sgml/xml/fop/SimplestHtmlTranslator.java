/*
 * Reads HTML-like markup through an SgmlTokenizer and writes XSL-FO to a Writer, with the whole
 * output wrapped in one fo:block. Tags with a prefix are treated as XML and copied through.
 * Unprefixed b, i and u become fo:inline elements with font attributes, and br and p become
 * breaks. Other unprefixed tags are logged and dropped. Text is escaped. Every opened span is
 * pushed on a stack in Levels and written closed when its element ends. A break closes and reopens
 * every span on that stack.
 */
package com.dorlavik.text.sgml.xml.fop;

import tornetro.ASysException;

import com.dorlavik.text.sgml.html.IHtmlSyntax;
import com.dorlavik.text.sgml.om.SgmlTokenizer;
import com.dorlavik.text.sgml.om.Span;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

final class
SimplestHtmlTranslator
{
	private static final Map
	simplestSpans = new HashMap();

	private static final Span.Start
	FO_BLOCK = new Span.Start(FopUtility.FO_PREFIX, "block");

	/**
	 * This is a per-instance block that carries the padding-top used before each paragraph. Only
	 * the normal Levels writes it.
	 */
	private final Span.Start
	paddedBlock = new Span.Start(FopUtility.FO_PREFIX, "block");

	static
	{
		Span.Start
			bold = new Span.Start(FopUtility.FO_PREFIX, "inline"),
			italic = new Span.Start(FopUtility.FO_PREFIX, "inline"),
			underline = new Span.Start(FopUtility.FO_PREFIX, "inline");

		bold.getAttributes().put("font-weight", "bold"); // fixme: factor
		italic.getAttributes().put("font-style", "italic");
		underline.getAttributes().put("text-decoration", "underline");

		simplestSpans.put(IHtmlSyntax.START_B, bold);
		simplestSpans.put(IHtmlSyntax.START_I, italic);
		simplestSpans.put(IHtmlSyntax.START_U, underline);
	}

	private final SgmlTokenizer t;
	private final Writer sink;
	private final Levels levels;

	SimplestHtmlTranslator(Reader in, Writer out, boolean breakless, String pad)
	{
		assert in != null && out != null;

		t = new SgmlTokenizer(in);
		sink = out;

		if (breakless)
			levels = new BreaklessLevels();
		else {
			levels = new Levels();

			if (pad == null)
			{
				FopUtility.GetDorlavikLogger().warn("(SimplestHtmlTranslator) pad == null, assuming 15pt");
				pad = "15pt";
			}

			paddedBlock.getAttributes().put("padding-top", pad);
		}
	}

	void
	Run()
		throws IOException
	{
		// The input normally never contains this root block's end span, so tokens are consumed
		// until the input ends, and then Leave writes the closing tag.
		XmlElement(FO_BLOCK);
	}

	private void
	XmlElement(Span.Start node)
		throws IOException
	{
		if (node.isLeaf())
			sink.write(node.toString());
		else
			try {
				// A PairingException means an unmatched XML end tag turned up inside HTML spans.
				// That tag has been consumed, every span down to this element has been closed by
				// the finally blocks, and parsing continues in the parent.
				CommonElement(levels.Enter(node), true);
			} catch (PairingException x) { }
	}

	private void
	HtmlElement(Span.Start tag)
		throws IOException, PairingException
	{
		if  (tag.equals(IHtmlSyntax.START_BR))
			levels.GenerateBreak(false);
		else
		if  (tag.equals(IHtmlSyntax.START_P))
			levels.GenerateBreak(true);
		else
		{
			Object fo = simplestSpans.get(tag);
			if (fo == null)
				Ignore("unknown", tag);
			else {
				levels.Enter((Span.Start) fo);
				// The loop ends when this HTML tag's end span is found. An unmatched prefixed end
				// tag instead unwinds to the nearest XML element.
				CommonElement(tag.MakeEndSpan(), false);
			}
		}
	}

	private void
	CommonElement(Span.End end, boolean isXml)
		throws IOException, PairingException
	{
		try {
			while (t.hasNext())
			{
				Span sp = (Span) t.next();
				Class c = sp.getClass();

				if (c.equals(Span.Start.class))
					if (IsXmlStructural(sp))
						XmlElement((Span.Start) sp);
					else
						HtmlElement((Span.Start) sp);
				else
				if (c.equals(Span.End.class))
					if (sp.equals(end))
						return;
					else
						if (IsXmlStructural(sp))
							if (isXml)
								throw new ASysException("Unexpected " + sp);
							else
								throw new PairingException();
						else
							Ignore(isXml ? "spurious" : "erroneous", sp);
				else
				if (c.equals(Span.Text.class))
					FopUtility.EscapeChars(sp.toString(), sink);
				else Ignore("meaningless in " + (isXml ? "XML" : "HTML"), sp);
			}
		} finally { levels.Leave(); }
	}

	private void
	Ignore(String what, Span sp)
	{
		FopUtility.GetDebugLogger().warn(
			"(SimplestHtmlTranslator) Span '" + sp + "' ignored as " + what
		);
	}

	private boolean
	IsXmlStructural(Span sp)
	{
		assert sp instanceof Span.Start || sp instanceof Span.End;
		return sp.getPrefix().length() > 0;
	}

	private static final class
	PairingException
		extends Exception
	{
	}

	private class
	Levels
	{
		private final Stack spans = new Stack();

		/**
		 * Decides whether the tags of the span are written to the sink.
		 */

		boolean
		ConfirmSpan(Span.Start s)
		{
			return true;
		}

		/**
		 * Writes span onto the sink (if confirmed), returns corresponding
		 * close span.
		 */

		final Span.End
		Enter(Span.Start span)
			throws IOException
		{
			SpanPair sp = new SpanPair(span);
			spans.push(sp);

			if (ConfirmSpan(span))
				sink.write(span.toString());
			return sp.right;
		}

		final void
		Leave()
			throws IOException
		{
			SpanPair sp = (SpanPair) spans.pop();
			if (ConfirmSpan(sp.left))
				sink.write(sp.right.toString());
		}

		/**
		 * Closes all open spans and reopens them.
		 * <code>boolean isParagraph</code> causes padding before starting a
		 * new paragraph.
		 */

		void
		GenerateBreak(boolean isParagraph)
			throws IOException
		{
			// This walks from the innermost span outward, writing end tags, and then reopens spans
			// outermost first. For a paragraph, the outermost span is the root block, so it is
			// replaced by paddedBlock. For example, with the stack [block, bold], a p tag writes
			// the bold end tag, the block end tag, the padded block start tag and then the bold
			// start tag.
			for (ListIterator i = spans.listIterator(spans.size());;)
			{
				if (!i.hasPrevious())
				{
					if (isParagraph)
					{
						i.next();
						sink.write(paddedBlock.toString());
					}
					while (i.hasNext()) sink.write(((SpanPair) i.next()).left.toString());
					break;
				}
				sink.write(((SpanPair) i.previous()).right.toString());
			}
		}

	}

	private final class
	BreaklessLevels
		extends Levels
	{
		boolean
		ConfirmSpan(Span.Start s)
		{
			// The identity comparison suppresses only the root FO_BLOCK. An fo:block taken from
			// the input is still written.
			return s != FO_BLOCK;
		}

		void
		GenerateBreak(boolean isParagraph)
		{

		}

	}

	private static final class
	SpanPair
	{
		final Span.Start left;
		final Span.End right;

		SpanPair(Span.Start sp)
		{
			assert sp != null;
			left = sp;
			right = sp.MakeEndSpan();
		}

	}

}
