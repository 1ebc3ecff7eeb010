package com.dorlavik.text.sgml.html;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.om.SgmlTokenizer;
import com.dorlavik.text.sgml.om.Span;

import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

/**
    A {@link Iterator} view of an HTML document, as a sequence of
    HTML block strings.

    <p>Each block is delivered as a complete HTML string: it starts with
    {@code <html>} and the document HEAD, followed by the start tags of the
    enclosing block elements (the BODY, and any {@code <blockquote>},
    {@code <div>} or {@code <pre>} entered), and ends with the matching
    end tags and {@code </html>}.

    <p>Paragraphs starting with {@code <p>} and whole lists or tables
    are delivered as blocks of their own; blocks containing only
    whitespace are skipped.
  */
public final class HtmlBlockIterator implements Iterator, IHtmlSyntax {
  // --------------------------------
  // iteration state
  // --------------------------------

  /**
      Thrown when the input does not start with {@code <html>}.
    */
  public static class SyntaxException extends Exception {
    public SyntaxException(String msg) {
 super(msg); }
  }

  private final SgmlTokenizer t;      // the input token iterator
  private State               state = new BodylikeState();
    // the current parsing state, or null once the input is exhausted

  private final Context       context = new Context();

  private StringBuffer  head  = new StringBuffer();
    // the (entire) HTML HEAD, set by the constructor
  private StringBuffer        block = new StringBuffer();
    // the current block (or null if the final block has been delivered)
    // set by the iterator

  // --------------------------------
  // API
  // --------------------------------

  public HtmlBlockIterator(SgmlTokenizer st)
   throws SyntaxException
  {
    super();
    assert st != null;

    t = st;
    if (t.IsPast(IHtmlSyntax.START_HTML)) {
      t.SkipWhile(SgmlTokenizer.IS_MEANINGLESS);
      if (t.IsPast(IHtmlSyntax.START_HEAD)) {
        // begin with {@code <head>}
        head.append(IHtmlSyntax.START_HEAD);
        Object  sp;
        // append head spans until (including) </head>
        do {
          // Stops at end of input or right after </head> is appended; a HEAD cut off by the end of
          // input is kept without its end tag.
          if (!t.hasNext())
            break;
          sp = t.next();
          head.append(sp);
        } while (!sp.equals(IHtmlSyntax.END_HEAD));
      }
      // enter the BODY span, using a default one if missing
      t.SkipWhile(SgmlTokenizer.IS_MEANINGLESS);
      // A missing BODY start tag is replaced by the START_BODY constant without consuming a token,
      // so the first block always opens inside a BODY context.
      Object  sp = t.Peek().equals(IHtmlSyntax.START_BODY)? t.next(): IHtmlSyntax.START_BODY;
      context.Enter(sp);

      // prepare the first block
      next();
    } else {
      throw new SyntaxException("<html> expected");
    }
  }

  public HtmlBlockIterator(Reader r)
   throws SyntaxException
  {
    this(new SgmlTokenizer(r));
  }

  public HtmlBlockIterator(String s)
   throws SyntaxException
  {
    this(new SgmlTokenizer(s));
  }

  public boolean hasNext() {
    return block != null;
  }

  public Object next() {
    if (block == null)
      throw new NoSuchElementException();
    // The block returned is the one built by the previous call. The constructor's call builds the
    // first block and discards this initial empty string.
    String  prevBlock = block.toString();
    // A null state means the block being returned is the last one; clearing block makes hasNext()
    // false.
    if (state == null) {
      block = null;
    } else
      while (true) {
        block = new StringBuffer();
        block.append(IHtmlSyntax.START_HTML).append(head);

        context.OutputLeft(block);
        // i and j bound only the content the state adds, so the whitespace test ignores the HTML,
        // HEAD and context tags around it.
        int i = block.length();
        int j;
        // This local shadows the tokenizer field t for the rest of the method.
        Transition  t     = null;
        try {
          t = state.Transition();
        } finally {
          j = block.length();
          // This must run before Commence, which pushes or pops the context. The block has to
          // close with the end tags of the context it was opened in.
          context.OutputRight(block);
          block.append(IHtmlSyntax.END_HTML);

          if (t != null)
            t.Commence();
        }

        // A whitespace-only block is rebuilt from the next state. At end of input the loop stops
        // whatever the content.
        if (state == null ||
            BlockContainsNonSpaces(i, j))
          break;
      }

    return prevBlock;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  private boolean BlockContainsNonSpaces(int start, int end) {
    return Strings.RangeMoreDiverseThan(block, start, end, " \t\n\r\f");
  }


  // --------------------------------
  // iteration control
  // --------------------------------

  /**
      An iteration control.

      @see HtmlBlockIterator#State
    */
  class Transition {
    private final State  newState;

    Transition(State s) {
      newState = s;
    }

    void Commence() {
      state = newState;
    }
  }

  final class UpwardTransition extends Transition {
                         UpwardTransition(State s)   {
 super(s); }
    void                 Commence()        {
 super.Commence(); context.Leave(); }
  }

  final class DownwardTransition extends Transition {
    private final Object span;
             DownwardTransition(State s, Object sp) {
 super(s); span = sp; }
      void   Commence()        {
 super.Commence(); context.Enter(span); }
  }

  /**
      The control state (abstract) of this HTML iterator,
      indicating the type of the subsequently occurring block
      (if any).
    */
  private abstract static class State {
    protected static final Set  bodylikeStarts = new HashSet();
    protected static final Set  structureStarts = new HashSet();

    static {
      bodylikeStarts.add(IHtmlSyntax.START_BLOCKQUOTE);
      bodylikeStarts.add(IHtmlSyntax.START_DIV);
      bodylikeStarts.add(IHtmlSyntax.START_PRE);

      structureStarts.add(IHtmlSyntax.START_DIR);
      structureStarts.add(IHtmlSyntax.START_DL);
      structureStarts.add(IHtmlSyntax.START_OL);
      structureStarts.add(IHtmlSyntax.START_TABLE);
      structureStarts.add(IHtmlSyntax.START_UL);
    }

    abstract Transition Transition();
  }

  private final class BodylikeState extends State {
    Transition  Transition() {
      // Only a leading <p> stays in the block. Any later <p> is pushed back and ends the block, so
      // each block holds at most one paragraph start.
      if (t.Peek().equals(IHtmlSyntax.START_P))
        block.append(t.next());      // transfer <p>
      while (t.hasNext()) {
        Object  o = t.next();
        if (o.equals(IHtmlSyntax.START_P)) {
          t.Unread(o);
          return new Transition(this);
        } else
        if (o.equals(END_BODY))
          return new Transition(null);
        else
        if (bodylikeStarts.contains(o)) {
          // The BLOCKQUOTE, DIV or PRE start tag is not appended here. After Commence, OutputLeft
          // writes it at the front of every following block until its end tag is read.
          return new DownwardTransition(this, o);
        } else
        if (context.MustLeave(o)) {
          // The end tag of the innermost entered element closes the block. OutputRight writes it
          // instead of it being appended, and Commence pops it.
          return new UpwardTransition(this);
        } else
        if (structureStarts.contains(o)) {
          // Pushed back so that StructuralState.Transition reads it again as its first token.
          t.Unread(o);
          return new Transition(new StructuralState((Span)o));
        } else
          block.append(o);
      }
      // Input that ends without </body> still ends the iteration.
      return new Transition(null);
    }
  }

  private final class StructuralState extends State {
    private final Span  start;    // a nested start of the same element
    private final Span  end;

    StructuralState(Span sp) {
      super();
      assert sp != null;

      String  s = sp.getText();
      start = new Span.Start(s);
      end   = new Span.End(s);
    }

    Transition  Transition() {
      // Consumes the start tag that BodylikeState pushed back.
      block.append(t.next());  // emit start element, recursing on children
      ParseBlock();
      return new Transition(new BodylikeState());
    }

    /**
        Appends the spans following the {@link #start} span of this
        state until the matching {@link #end} span has been reached.
        For nested spans of the same type, calls itself recursively.

        <p><b>Role</b>. Will be parsing either a list or a {@code Table},
        with no {@code <p>} elements to handle.
      */
    private final void     ParseBlock() {
      while (t.hasNext()) {
        Object  sp = t.next();
        block.append(sp);
        // A nested start of the same element recurses, so its end tag does not end this one. For
        // <ul><li><ul>…</ul></ul>, the inner </ul> ends the recursive call and the outer one ends
        // this call.
        if (sp.equals(start)) {
          ParseBlock();
        } else
        if (sp.equals(end))
          break;
      }
    }
  }


  private static final class Context {
    /** The stack of entered span starts, output in order before each block. */
    private final Stack   starts = new Stack();
    /** The matching span ends, output in reverse order after each block. */
    private final Stack   ends   = new Stack();

    /** Installed by entering a BODY or other start. */
    void  Enter(Object sp) {
      assert sp != null &&
             sp.getClass() == Span.Start.class;
      starts.push(sp);
      ends.push(((Span.Start)sp).MakeEndSpan());
    }

    void  Leave() {
      starts.pop();
      ends.pop();
    }

    boolean MustLeave(Object sp) {
      assert sp != null;
      return ends.peek().equals(sp);
    }

    void  OutputLeft(StringBuffer sb) {
      assert sb != null;
      // Stack iterates from the bottom, so the stack [<body>, <div>] writes "<body><div>".
      for (Iterator i = starts.iterator(); i.hasNext(); ) {
        sb.append(i.next());
      }
    }

    void  OutputRight(StringBuffer sb) {
      assert sb != null;
      // Walks from the top down, so the same stack writes "</div></body>", innermost first.
      for (ListIterator i = ends.listIterator(ends.size()); i.hasPrevious(); ) {
        sb.append(i.previous());
      }
    }
  }
}
