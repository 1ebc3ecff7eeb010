/*
 * Models the pieces of an SGML stream and parses each one from a Tokenizer positioned just past
 * its opening markup. All subclasses share the text field. Start and end tags add an optional
 * prefix through StructuralSpan, and start tags and processing instructions keep an attribute map
 * filled by ParseAttributes. Equality and hashing cover class, text, prefix and the leaf flag but
 * not attributes, and tag names compare regardless of case. Each subclass's toString rebuilds
 * markup from the parsed parts.
 */
package com.dorlavik.text.sgml.om;

import com.dorlavik.text.Tokenizer;

public abstract class Span
{
    public String getPrefix() { return ""; }
    public final String getText() { return text; }
    /**
     * Base spans carry no attributes; Start and ProcessingInstruction override this with a map
     * created on first request.
     */
    public java.util.Map getAttributes() { return null; }

    public boolean isLeaf() { return false; }

    //////////////////////////////// Protected
    protected Span() { }
    protected Span(String s)
    {
        assert s != null;
        text = s;
    }

    /**
     * Reads name=value pairs while the next character is a letter. A value may be quoted, a run of
     * unquoted name characters, or absent, which gives "". For example, a="x y" b=c d yields {a=x
     * y, b=c, d=}. A repeated name keeps its last value.
     */
    protected final java.util.Map ParseAttributes(Tokenizer t) throws Tokenizer.LexicalException
    {
        assert t != null;

        java.util.Map m = new java.util.HashMap();

        while (t.Test(Tokenizer.IS_ALPHABETIC)) {
            String name = t.ExtractName(IS_NAME);
            String val;

            if (t.IsPast('='))
                if (t.Test('"') || t.Test('\'')) {
                    // The opening quote is consumed and reused as the terminator, so a
                    // single-quoted value may contain double quotes and vice versa.
                    char c = t.nextChar();
                    val = t.ExtractTo(c);
                    t.Match(c);
                } else
                    val = t.ExtractWhile(IS_NAME);
            else
                val = "";

            m.put(name, val);
            t.SkipSpace();
        }

        return m;
    }

    protected static final Tokenizer.IPredicate IS_NAME = new Tokenizer.IPredicate() {
        public boolean HasElement(char c) {
            return (Tokenizer.IS_ALPHANUMERIC.HasElement(c) || c == '-' ||
                    c == '_');
        }
    };

    //////////////////////////////// Utility
    public static final Start EMPTY_START = new Start("");

    //////////////////////////////// Member data
    protected String text = "";

    //////////////////////////////// Object methods
    protected boolean TextEquals(String s)
    {
        assert s != null;
        return text.equals(s);
    }

    protected int HashText() { return text.hashCode(); }

    /**
     * Folds prefix, text and leaf flag the same way equals compares them; StructuralSpan
     * lowercases text in HashText, so tags that are equal regardless of case hash alike.
     */
    public int hashCode()
    {
        int h = 17;
        h = 37 * h + getPrefix().hashCode();
        h = 37 * h + HashText();
        h = 37 * h + (isLeaf() ? 0 : 1);

        return h;
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        else if (!(o instanceof Span))
            return false;

        Span s = (Span)o;

        // The other span's TextEquals is used, which applies the same rule because the classes
        // must match. Start("P") equals Start("p"), but a parsed <br/> and <br> differ by isLeaf.
        return (getClass().equals(s.getClass()) && s.TextEquals(text) &&
                getPrefix().equals(s.getPrefix()) && isLeaf() == s.isLeaf());
    }

    //////////////////////////////// Inner Classes
    private static abstract class StructuralSpan extends Span
    {
        protected StructuralSpan(String p, String t)
        {
            super(t);
            assert p != null;
            prefix = p;
        }

        protected StructuralSpan(String t) { this(t, ""); }
        protected StructuralSpan() { this("", ""); }

        protected final void ParseName(Tokenizer t)
            throws Tokenizer.LexicalException
        {
            assert t != null;
            // An optional colon splits prefix from name: "xsl:template" gives prefix "xsl" and
            // text "template". Without a colon the prefix keeps its constructor value.
            String s = t.ExtractName(IS_NAME);
            if (t.Test(':')) {
                t.next();
                prefix = s;
                text = t.ExtractName(IS_NAME);
            } else
                text = s;
        }

        /**
         * Returns "<" or "</" plus the qualified name without the closing '>', so callers can
         * append attributes first.
         */
        protected final StringBuffer GenerateName(boolean isEnd)
        {
            StringBuffer sb = new StringBuffer("<");

            if (isEnd)
                sb.append('/');
            if (prefix.length() > 0)
                sb.append(prefix).append(':');
            sb.append(text);

            return sb;
        }

        public String getPrefix() { return prefix; }

        protected int HashText() { return text.toLowerCase().hashCode(); }
        protected boolean TextEquals(String s)
        {
            return getText().equalsIgnoreCase(s);
        }

        protected String prefix;
    }

    public final static class Text extends Span
    {
        /**
         * Takes everything up to the next '<', which SgmlTokenizer then reads as the start of a
         * tag.
         */
        Text(Tokenizer t) { super(t.ExtractTo('<')); }
        public Text(String s) { super(s); }
        public String toString() { return text; }
    }

    public final static class End extends StructuralSpan
    {
        public End(String p, String t) { super(p, t); }
        public End(String t) { super("", t); }
        End(Tokenizer t) throws Tokenizer.LexicalException
        {
            ParseName(t);
            t.Match('>', false);
        }
        public String toString()
        { return (text.length() == 0 ? "" : GenerateName(true).append(">").toString()); }
    }

    public final static class Start extends StructuralSpan
    {
        public Start(String p, String t, java.util.Map m)
        {
            super(p, t);
            attrs = m;
        }
        public Start(String p, String t) { this(p, t, null); }
        public Start(String t) { this("", t, null); }
        Start(Tokenizer t) throws Tokenizer.LexicalException
        {
            ParseName(t);

            // Attributes are parsed only when something other than '>' or '/' follows the name, so
            // attrs stays null for <p> and <br/>.
            if (!t.Test('>') && !t.Test('/'))
                attrs = ParseAttributes(t);

            // A '/' before '>' marks a self-closing tag such as <br/>.
            isLeaf = t.IsPast('/');
            t.Match('>', false);
        }

        public java.util.Map getAttributes()
        {
            // Once created here, the map is non-null and toString iterates it.
            if (attrs == null)
                attrs = new java.util.HashMap();
            return attrs;
        }
        public boolean isLeaf() { return isLeaf; }

        /**
         * Builds the closing tag, equal to one parsed from </prefix:name> under equals.
         */
        public final End MakeEndSpan() { return new End(prefix, text); }

        public String toString()
        {
            if (text.length() == 0)
                return "";
            StringBuffer sb = GenerateName(false);
            if (attrs != null) {
                for (java.util.Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
                    java.util.Map.Entry e = (java.util.Map.Entry)i.next();
                    // Every value is written double-quoted, whatever quoting the input used, in
                    // the map's iteration order.
                    sb.append(" ").append(e.getKey()).append("=\"").append(
                        e.getValue()).append("\"");
                }
            }
            return sb.append(isLeaf ? "/" : "").append(">").toString();
        }

        private java.util.Map attrs = null;
        private boolean isLeaf = false;
    }

    public final static class ProcessingInstruction extends Span
    {
        ProcessingInstruction(Tokenizer t) throws Tokenizer.LexicalException
        {
            assert t != null;
            text = t.ExtractName(IS_NAME);

            // Attributes follow the target name unless the '?' of '?>' comes straight after it.
            if (!t.Test('?'))
                attrs = ParseAttributes(t);

            t.Match('?');
            t.Match('>', false);
        }

        public java.util.Map getAttributes()
        {
            if (attrs == null)
                attrs = new java.util.HashMap();
            return attrs;
        }

        public String toString()
        { return new StringBuffer().append("<?").append(text).append("?>").toString(); }

        private java.util.Map attrs = null;
    }

    public final static class Comment extends Span
    {
        Comment(Tokenizer t)
        {
            assert t != null;
            StringBuffer sb = new StringBuffer();
            // Each pass reads to a dash and consumes it. A second dash plus '>' ends the comment;
            // otherwise the consumed dashes go back into the text. For example, a-b--c--> gives
            // the text a-b--c. If input runs out first, the loop stops with what was read.
            while (t.hasNext()) {
                sb.append(t.ExtractTo('-'));
                t.IsPast('-');
                if (t.IsPast('-')) {
                    if (t.IsPast('>'))
                        break;
                    else
                        sb.append("--");
                } else
                    sb.append('-');
            }

            text = sb.toString();
        }

        public String toString()
        { return new StringBuffer().append("<!--").append(text).append("-->").toString(); }
    }
}
