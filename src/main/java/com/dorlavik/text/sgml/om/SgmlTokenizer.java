/*
 * Turns a character stream into a sequence of Span objects served through the Iterator interface.
 * The constructor primes a one-span lookahead held in span. next hands that span out and parses
 * the following one from the Tokenizer, so Peek can look ahead without consuming anything. Spans
 * given back through Unread sit on a stack and are returned, last pushed first, before any further
 * parsing. IsPast and SkipWhile build on Peek and next to match or skip spans by value or by
 * predicate.
 */
package com.dorlavik.text.sgml.om;

import com.dorlavik.text.Strings;
import com.dorlavik.text.Tokenizer;

import java.io.Reader;
import java.util.NoSuchElementException;
import java.util.Stack;

/*
 * Tokenizes Unicode character streams into SGML tokens.
 * The simplifying assumption we have made here is that, at any point in an
 * SGML stream where a token may be extracted, that token will either be an
 * SGML span (i.e. tag) with no preceding text, or it will be text that extends
 * up to the beginning of an SGML span.
 */
public final class SgmlTokenizer implements java.util.Iterator
{
    public static interface IPredicate { boolean HasElement(Span s); }
    /**
     * True for every span other than a start or end tag, that is text, comments and processing
     * instructions.
     */
    public static final IPredicate IS_UNSTRUCTURED = new IPredicate() {
        public boolean HasElement(Span s) {
            Class c = s.getClass();
            return (!(c.equals(Span.Start.class) || c.equals(Span.End.class)));
        }
    };
    /**
     * Text spans get the negated result of Strings.RangeMoreDiverseThan against the whitespace
     * characters; every other span falls back to IS_UNSTRUCTURED, so a tag ends a skip.
     */
    public static final IPredicate IS_MEANINGLESS = new IPredicate() {
        public boolean HasElement(Span s) {
            Class c = s.getClass();
            return (c.equals(Span.Text.class) ?
                    !Strings.RangeMoreDiverseThan(s.getText(), -1, -1, " \t\n\r\f") :
                        IS_UNSTRUCTURED.HasElement(s));
        }
    };

    public SgmlTokenizer(Tokenizer tk) {
        assert tk != null;
        t = tk;
        // The span field starts as an empty Text, so this call discards it and parses the first
        // real span into the lookahead.
        next();
    }
    public SgmlTokenizer(Reader r) { this(new Tokenizer(r)); }
    public SgmlTokenizer(String s) { this(new Tokenizer(s)); }

    public boolean hasNext() { return span != null || !unread.isEmpty(); }

    public Object next() {
        if (unread.isEmpty()) {
            if (span == null)
                throw new NoSuchElementException();

            Span prevSpan = span;

            try {
                // The character after '<' picks the kind: '?' gives a processing instruction, '!'
                // a comment, '/' an end tag and anything else a start tag.
                if (t.IsPast('<')) {
                    if (t.IsPast('?'))
                        span = new Span.ProcessingInstruction(t);
                    else if (t.IsPast('!')) {
                        if (t.Test(Tokenizer.IS_ALPHABETIC))
                            throw new Error("Unimplemented kind of span");
                        // Both calls must succeed, so only "<!--" gets through and "<!-x" fails.
                        if (!t.IsPast('-') || !t.IsPast('-'))
                            throw new Tokenizer.LexicalException("Unknown span <!...");

                        span = new Span.Comment(t);
                    } else if (t.IsPast('/'))
                        span = new Span.End(t);
                    else
                        span = new Span.Start(t);
                } else {
                    if (t.hasNext())
                        span = new Span.Text(t);
                    else
                        span = null;
                }
            } catch (Tokenizer.LexicalException x) {
                // Iterator.next cannot declare a checked exception, so lexical errors are wrapped.
                throw new RuntimeException(x);
            }

            return prevSpan;
        } else
            return unread.pop();
    }

    public void remove() { throw new UnsupportedOperationException(); }

    public Span Peek() {
        if (span == null && unread.isEmpty())
            throw new IllegalStateException();
        return unread.isEmpty() ? span : (Span)unread.peek();
    }

    /**
     * Matching uses Span.equals, which ignores attributes, so new Span.Start("p") matches any p
     * start tag; the span is consumed only on a match.
     */
    public boolean IsPast(Span s) {
        assert s != null;
        if (Peek().equals(s)) {
            next();
            return true;
        } else
            return false;
    }

    /**
     * Spans come back in reverse order of pushing, so to restore a run, push its last span first.
     */
    public void Unread(Object sp) {
        assert sp != null && sp instanceof Span;
        unread.push(sp);
    }

    public void SkipWhile(IPredicate p) {
        assert p != null;
        while (hasNext() && p.HasElement(Peek()))
            next();
    }

    private final Tokenizer t;
    private final Stack unread = new Stack();

    private Span span = new Span.Text("");
}
