package tornetro.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * String helpers (splitting, clamped substrings, XML escaping) and <tt>Tag</tt>, a lenient XML/HTML
 * element parser that keeps the offsets of every element in the parsed string.
 */
public class AStrings {

    /**
     * A result of the <tt>find...</tt> methods: the found text and the index of the quote or
     * substring that ends it.
     */
    public static class NextInfo {
        public String value;
        public int index;

        NextInfo(String value, int index) {
            this.value = value;
            this.index = index;
        }
    }

    /**
     * An attribute of a <tt>Tag</tt>. The value has its entities decoded; an attribute written
     * without a value (<tt>&lt;td nowrap&gt;</tt>) has the value "".
     */
    public static class Attr {
        public String name;
        public String value;
    }

    /**
     * An element parsed from a string, or built to be written by <tt>toString</tt>.
     *
     * <p>The parser accepts sloppy markup: unquoted or missing attribute values, stray end tags
     * (skipped), a '&lt;' that starts no tag (kept as text) and an element without its end tag.
     * Such an element is empty and its content belongs to the enclosing element (as with HTML
     * &lt;p&gt;); only an outermost element without an end tag runs to the end of the string.
     * HTML void elements (&lt;br&gt;, &lt;img&gt;, &lt;meta&gt;, ...) never have content.
     * <tt>&lt;?...?&gt;</tt>, <tt>&lt;!...&gt;</tt> and comments are skipped. End tags are
     * matched ignoring case; the name lookups (<tt>tag</tt>, <tt>parseTags</tt>, ...) compare
     * names exactly.
     *
     * <p>Offsets: <tt>startIndex</tt> is the '&lt;' of the start tag and <tt>endIndex</tt> is
     * just after the element. The content lies between <tt>startIndexInner</tt> and
     * <tt>endIndexInner</tt>; a self-closing element has both at <tt>endIndex</tt>.
     *
     * <p><tt>text</tt> is the content: the raw source when the element has child elements, the
     * entity-decoded text otherwise. <tt>parse(s, from)</tt> at a comment <tt>&lt;!--Name ...--&gt;</tt>
     * gives a tag named "!--Name" whose text is the raw rest of the comment.
     */
    public static class Tag {
        public String name;
        public Attr[] attrs = new Attr[0];
        public Tag[] tags = new Tag[0];
        public String text = "";
        public int startIndex, endIndex, startIndexInner, endIndexInner;
        private boolean single;
        private boolean comment;

        private Tag() {
        }

        public Tag(String name, Tag[] children) {
            this.name = name;
            this.tags = children;
        }

        public Tag(String name, String text) {
            this.name = name;
            this.text = text;
        }

        /**
         * The first element of s, skipping any text, <tt>&lt;?xml ...?&gt;</tt> and comments
         * before it; null if there is none or s is null.
         */
        public static Tag parse(String s) {
            return parse(s, 0);
        }

        /**
         * The first element at or after from. A comment that starts exactly at from is
         * returned itself (it always ends, at the latest, at the end of s).
         */
        public static Tag parse(String s, int from) {
            if (s == null)
                return null;
            if (s.startsWith("<!--", from))
                return parseComment(s, from);
            List found = new ArrayList();
            parseContent(s, from, found, true);
            return found.isEmpty() ? null : (Tag)found.get(0);
        }

        /** The top-level elements of s that are named name; never null. */
        public static Tag[] parseTags(String s, String name) {
            List top = new ArrayList();
            parseContent(s, 0, top, false);
            List result = new ArrayList();
            for (int i = 0; i < top.size(); i++)
                if (name.equals(((Tag)top.get(i)).name))
                    result.add(top.get(i));
            return (Tag[])result.toArray(new Tag[0]);
        }

        /** The elements of s at any depth that are named name, in source order; never null. */
        public static Tag[] parseAllTags(String s, String name) {
            List top = new ArrayList();
            parseContent(s, 0, top, false);
            List result = new ArrayList();
            for (int i = 0; i < top.size(); i++)
                collect((Tag)top.get(i), name, true, result);
            return (Tag[])result.toArray(new Tag[0]);
        }

        /** The direct children named exactly name; never null. */
        public Tag[] tag(String name) {
            List result = new ArrayList();
            for (int i = 0; i < tags.length; i++)
                if (name.equals(tags[i].name))
                    result.add(tags[i]);
            return (Tag[])result.toArray(new Tag[0]);
        }

        /** The descendants named name, in source order; never null. */
        public Tag[] allTags(String name) {
            List result = new ArrayList();
            collect(this, name, false, result);
            return (Tag[])result.toArray(new Tag[0]);
        }

        /** The value of the attribute, or null if the tag has no such attribute. */
        public String attr(String name) {
            for (int i = 0; i < attrs.length; i++)
                if (name.equals(attrs[i].name))
                    return attrs[i].value;
            return null;
        }

        /** Throws NumberFormatException if the attribute is missing or not an integer. */
        public int intAttr(String name) {
            String value = attr(name);
            if (value == null)
                throw new NumberFormatException("No attribute " + name);
            return Integer.parseInt(value.trim());
        }

        /** Throws NumberFormatException if the attribute is missing or not a number. */
        public double doubleAttr(String name) {
            String value = attr(name);
            if (value == null)
                throw new NumberFormatException("No attribute " + name);
            return Double.parseDouble(value.trim());
        }

        /** "true" or "false" in any case; anything else, or no attribute, throws. */
        public boolean booleanAttr(String name) {
            String value = attr(name);
            if (value != null && value.trim().equalsIgnoreCase("true"))
                return true;
            if (value != null && value.trim().equalsIgnoreCase("false"))
                return false;
            throw new IllegalArgumentException("Attribute " + name + " is not boolean: " + value);
        }

        /** True for a self-closing element (<tt>&lt;html/&gt;</tt>), which has no inner part. */
        public boolean isSingle() {
            return single;
        }

        /**
         * XML built from name, attrs and tags (one child a line), or, without children, from
         * the escaped text; no text gives a self-closing element. Attributes with a null value
         * are left out.
         */
        public String toString() {
            if (comment)
                return "<" + name + text + "-->";
            StringBuffer sb = new StringBuffer("<").append(name);
            for (int i = 0; i < attrs.length; i++)
                sb.append(xmlAttr(attrs[i].name, attrs[i].value));
            if (tags.length > 0) {
                sb.append('>');
                for (int i = 0; i < tags.length; i++)
                    sb.append('\n').append(tags[i]);
                sb.append('\n');
            } else if (text == null || text.length() == 0)
                return sb.append("/>").toString();
            else
                sb.append('>').append(ctrlsToXml(text));
            return sb.append("</").append(name).append('>').toString();
        }

        /** Adds tag (with self) and its descendants named name in source order, without recursion. */
        private static void collect(Tag tag, String name, boolean self, List result) {
            List pending = new ArrayList();
            if (self)
                pending.add(tag);
            else
                for (int i = tag.tags.length - 1; i >= 0; i--)
                    pending.add(tag.tags[i]);
            while (!pending.isEmpty()) {
                Tag t = (Tag)pending.remove(pending.size() - 1);
                if (name.equals(t.name))
                    result.add(t);
                for (int i = t.tags.length - 1; i >= 0; i--)
                    pending.add(t.tags[i]);
            }
        }

        /**
         * Parses the content of s from p and adds its top-level elements to top. With firstOnly,
         * stops after the first one. The elements are built without recursion, so deep or
         * sloppy documents cannot overflow the stack.
         */
        private static void parseContent(String s, int p, List top, boolean firstOnly) {
            int len = s.length();
            List open = new ArrayList();
            List openChildren = new ArrayList();
            while (true) {
                int lt = s.indexOf('<', p);
                if (lt < 0 || lt + 1 >= len) {
                    // The outermost element without an end tag runs to the end of s.
                    close(s, open, openChildren, 0, len, len);
                    return;
                }
                char c = s.charAt(lt + 1);
                if (c == '/') {
                    String name = readName(s, lt + 2);
                    int i = open.size() - 1;
                    while (i >= 0 && !name.equalsIgnoreCase(((Tag)open.get(i)).name))
                        i--;
                    p = lt + 2;
                    if (i < 0)
                        continue;
                    int gt = s.indexOf('>', lt);
                    p = gt < 0 ? len : gt + 1;
                    close(s, open, openChildren, i, lt, p);
                    if (firstOnly && open.isEmpty())
                        return;
                } else if (s.startsWith("!--", lt + 1)) {
                    int end = s.indexOf("-->", lt + 4);
                    p = end < 0 ? len : end + 3;
                } else if (c == '!' || c == '?') {
                    int end = s.indexOf('>', lt);
                    p = end < 0 ? len : end + 1;
                } else {
                    Tag tag = parseStartTag(s, lt);
                    if (tag == null) {
                        p = lt + 1;
                        continue;
                    }
                    (open.isEmpty() ? top : (List)openChildren.get(open.size() - 1)).add(tag);
                    p = tag.startIndexInner;
                    if (!tag.single && !VOID_HTML.contains(tag.name.toLowerCase())) {
                        open.add(tag);
                        openChildren.add(new ArrayList());
                    } else if (firstOnly && open.isEmpty())
                        return;
                }
            }
        }

        /** HTML elements that never have content or an end tag. */
        private static final List VOID_HTML = java.util.Arrays.asList(new String[] {"area", "base", "br",
            "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"});

        /**
         * Ends the open element at index i: its content ends at innerEnd and the element at end.
         * The elements opened inside it lack their end tags: they become empty, and their content
         * goes to the element at i, in source order.
         */
        private static void close(String s, List open, List openChildren, int i, int innerEnd, int end) {
            if (open.isEmpty())
                return;
            List children = (List)openChildren.get(i);
            for (int k = i + 1; k < open.size(); k++) {
                Tag tag = (Tag)open.get(k);
                tag.endIndex = tag.endIndexInner = tag.startIndexInner;
                children.addAll((List)openChildren.get(k));
            }
            Tag tag = (Tag)open.get(i);
            open.subList(i, open.size()).clear();
            openChildren.subList(i, openChildren.size()).clear();
            tag.tags = (Tag[])children.toArray(new Tag[0]);
            tag.endIndexInner = innerEnd;
            tag.endIndex = end;
            String inner = s.substring(tag.startIndexInner, innerEnd);
            tag.text = children.isEmpty() ? decodeEntities(inner) : inner;
        }

        /**
         * The start tag that begins at lt, with its attributes; startIndexInner is set after it.
         * null if no well-formed start tag is there.
         */
        private static Tag parseStartTag(String s, int lt) {
            int len = s.length();
            String name = readName(s, lt + 1);
            if (name.length() == 0 || !Character.isLetter(name.charAt(0)) && name.charAt(0) != '_')
                return null;
            Tag tag = new Tag();
            tag.name = name;
            tag.startIndex = lt;
            List attrs = new ArrayList();
            int p = lt + 1 + name.length();
            while (true) {
                while (p < len && s.charAt(p) <= ' ')
                    p++;
                if (p >= len)
                    return null;
                char c = s.charAt(p);
                if (c == '>') {
                    p++;
                    break;
                }
                if (c == '/') {
                    p++;
                    if (p < len && s.charAt(p) == '>') {
                        tag.single = true;
                        p++;
                        break;
                    }
                    continue;
                }
                int nameEnd = p;
                while (nameEnd < len && (c = s.charAt(nameEnd)) > ' ' && c != '=' && c != '>' && c != '/')
                    nameEnd++;
                Attr attr = new Attr();
                attr.name = s.substring(p, nameEnd);
                attr.value = "";
                p = nameEnd;
                while (p < len && s.charAt(p) <= ' ')
                    p++;
                if (p < len && s.charAt(p) == '=') {
                    p++;
                    while (p < len && s.charAt(p) <= ' ')
                        p++;
                    if (p < len && ((c = s.charAt(p)) == '"' || c == '\'')) {
                        int q = s.indexOf(c, p + 1);
                        if (q < 0)
                            return null;
                        attr.value = decodeEntities(s.substring(p + 1, q));
                        p = q + 1;
                    } else {
                        int q = p;
                        while (q < len && (c = s.charAt(q)) > ' ' && c != '>'
                                && !(c == '/' && q + 1 < len && s.charAt(q + 1) == '>'))
                            q++;
                        attr.value = decodeEntities(s.substring(p, q));
                        p = q;
                    }
                }
                if (attr.name.length() > 0)
                    attrs.add(attr);
            }
            tag.attrs = (Attr[])attrs.toArray(new Attr[0]);
            tag.startIndexInner = tag.endIndexInner = tag.endIndex = p;
            return tag;
        }

        private static Tag parseComment(String s, int lt) {
            int len = s.length();
            Tag tag = new Tag();
            tag.comment = true;
            tag.startIndex = lt;
            int p = lt + 4;
            while (p < len && s.charAt(p) > ' ' && !s.startsWith("-->", p))
                p++;
            tag.name = "!--" + s.substring(lt + 4, p);
            int end = s.indexOf("-->", p);
            tag.startIndexInner = p;
            tag.endIndexInner = end < 0 ? len : end;
            tag.endIndex = end < 0 ? len : end + 3;
            tag.text = s.substring(p, tag.endIndexInner);
            return tag;
        }

        private static String readName(String s, int p) {
            int q = p;
            char c;
            while (q < s.length() && (c = s.charAt(q)) > ' ' && c != '>' && c != '/' && c != '=' && c != '<')
                q++;
            return s.substring(p, q);
        }
    }

    /** <tt>' '+name+"=\""+escaped value+'"'</tt>, or "" when value is null. */
    public static String xmlAttr(String name, String value) {
        if (value == null)
            return "";
        return " " + name + "=\"" + ctrlsToXml(value, true) + '"';
    }

    /** <tt>&lt;name&gt;escaped value&lt;/name&gt;</tt>, or "" when value is null. */
    public static String xmlTag(String name, String value) {
        if (value == null)
            return "";
        return "<" + name + ">" + ctrlsToXml(value) + "</" + name + ">";
    }

    /** Splits at any of the characters of delims; empty parts are dropped (StringTokenizer). */
    public static String[] split(String s, String delims) {
        StringTokenizer tokenizer = new StringTokenizer(s, delims);
        String[] result = new String[tokenizer.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = tokenizer.nextToken();
        return result;
    }

    /** Splits at whitespace. */
    public static String[] split(String s) {
        return split(s, " \t\n\r\f");
    }

    /** The text before the last sub, or s if sub does not occur. */
    public static String beforeLastSubstring(String s, String sub) {
        int i = s.lastIndexOf(sub);
        return i < 0 ? s : s.substring(0, i);
    }

    /** The text up to and including the last sub, or s if sub does not occur. */
    public static String untilLastSubstring(String s, String sub) {
        int i = s.lastIndexOf(sub);
        return i < 0 ? s : s.substring(0, i + sub.length());
    }

    /** The text after the last sub, or s if sub does not occur. */
    public static String afterLastSubstring(String s, String sub) {
        int i = s.lastIndexOf(sub);
        return i < 0 ? s : s.substring(i + sub.length());
    }

    /** Replaces the last n characters by newEnd. */
    public static String changeEnd(String s, int n, String newEnd) {
        return s.substring(0, s.length() - n) + newEnd;
    }

    /** At most len characters from begin; both are clamped to the string, so it never throws. */
    public static String substr(String s, int begin, int len) {
        begin = Math.max(0, Math.min(begin, s.length()));
        return s.substring(begin, begin + Math.max(0, Math.min(len, s.length() - begin)));
    }

    /** The text from begin; "" when begin is past the end. */
    public static String substring(String s, int begin) {
        return s.substring(Math.max(0, Math.min(begin, s.length())));
    }

    /** Removes one trailing line break: "\r\n", "\n" or "\r". */
    public static String chomp(String s) {
        if (s.endsWith("\r\n"))
            return s.substring(0, s.length() - 2);
        if (s.endsWith("\n") || s.endsWith("\r"))
            return s.substring(0, s.length() - 1);
        return s;
    }

    /** "" for null or "", otherwise s followed by "\n". */
    public static String addLFIfNotEmpty(String s) {
        return s == null || s.length() == 0 ? "" : s + "\n";
    }

    /** Removes the leading whitespace (characters up to ' '). */
    public static String leftTrim(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) <= ' ')
            i++;
        return s.substring(i);
    }

    /** n copies of c. */
    public static String dup(char c, int n) {
        char[] result = new char[Math.max(n, 0)];
        java.util.Arrays.fill(result, c);
        return new String(result);
    }

    /** Replaces every occurrence of the literal what. */
    public static String replace(String s, String what, String by) {
        return s.replace(what, by);
    }

    public static String replaceAll(String s, String regex, String repl, int flags) {
        return Pattern.compile(regex, flags).matcher(s).replaceAll(repl);
    }

    public static boolean find(String s, String regex, int flags) {
        return Pattern.compile(regex, flags).matcher(s).find();
    }

    /** Escapes XML content: &amp; &lt; &gt;, and control characters except \n and \t as &amp;#n;. */
    public static String ctrlsToXml(String s) {
        return ctrlsToXml(s, false);
    }

    /**
     * As ctrlsToXml(s); with attr also escapes '"' and \n and \t, so the text survives as an
     * attribute value.
     */
    public static String ctrlsToXml(String s, boolean attr) {
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c == '"' && attr)
                sb.append("&quot;");
            else if (c < ' ' && (attr || c != '\n' && c != '\t'))
                sb.append("&#").append((int)c).append(';');
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * HTML that keeps the layout of plain text: tabs expanded to 8 columns, spaces as &amp;nbsp;
     * and line breaks as &lt;br&gt;; with escape the text is first escaped by ctrlsToXml.
     */
    public static String htmlPreformat(String s, boolean escape) {
        s = deTab(s.replace("\r\n", "\n").replace('\r', '\n'), 8, '\n');
        if (escape)
            s = ctrlsToXml(s);
        return s.replace(" ", "&nbsp;").replace("\n", "<br>");
    }

    /** Expands tabs to the next multiple of tabWidth; the column restarts after lineSep. */
    public static String deTab(String s, int tabWidth, char lineSep) {
        if (tabWidth <= 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        int col = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\t') {
                do {
                    sb.append(' ');
                    col++;
                } while (col % tabWidth != 0);
            } else {
                sb.append(c);
                col = c == lineSep ? 0 : col + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Splits an identifier into words at '.', '_' and camel-case humps ("maxRGBValue" gives
     * "Max RGB Value" with sep " "); the first letter is made upper case, the rest is kept.
     */
    public static String javaNameToWords(String name, String sep) {
        StringBuffer sb = new StringBuffer();
        boolean newWord = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.' || c == '_' || c <= ' ') {
                newWord = true;
                continue;
            }
            if (Character.isUpperCase(c) && i > 0) {
                char prev = name.charAt(i - 1);
                if (Character.isLowerCase(prev) || Character.isDigit(prev)
                        || Character.isUpperCase(prev) && i + 1 < name.length()
                           && Character.isLowerCase(name.charAt(i + 1)))
                    newWord = true;
            }
            if (newWord && sb.length() > 0)
                sb.append(sep);
            newWord = false;
            sb.append(sb.length() == 0 ? Character.toUpperCase(c) : c);
        }
        return sb.toString();
    }

    /** Writes every character above 0x7F as \\uXXXX; backslashes already there are kept. */
    public static String encodeUnicodeEscapesSingle(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80)
                sb.append(c);
            else {
                String hex = Integer.toHexString(c);
                sb.append("\\u0000", 0, 6 - hex.length()).append(hex);
            }
        }
        return sb.toString();
    }

    /** s followed by sep, unless s is null or empty ("") or already ends with sep. */
    public static String appendSeparator(String s, String sep) {
        if (s == null || s.length() == 0)
            return "";
        return s.endsWith(sep) ? s : s + sep;
    }

    /**
     * If s[pos] is a quote (' or "), the text up to the next equal quote and the position of
     * that quote; otherwise, or without the closing quote, null.
     */
    public static NextInfo findNextQuote(String s, int pos) {
        if (pos >= s.length())
            return null;
        char c = s.charAt(pos);
        if (c != '"' && c != '\'')
            return null;
        int end = s.indexOf(c, pos + 1);
        return end < 0 ? null : new NextInfo(s.substring(pos + 1, end), end);
    }

    /**
     * The first sub at or after from, and the text before it. When the text at from is quoted,
     * the quoted part is skipped before searching, and the value is the text inside the quotes.
     * null if sub (or the closing quote) is not found.
     */
    public static NextInfo findSubstringIgnoringQuotedStart(String s, String sub, int from) {
        NextInfo quoted = findNextQuote(s, from);
        if (quoted == null && from < s.length() && (s.charAt(from) == '"' || s.charAt(from) == '\''))
            return null;
        int index = s.indexOf(sub, quoted == null ? from : quoted.index + 1);
        if (index < 0)
            return null;
        return new NextInfo(quoted == null ? s.substring(from, index) : quoted.value, index);
    }

    private static String decodeEntities(String s) {
        int amp = s.indexOf('&');
        if (amp < 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        int p = 0;
        while (amp >= 0) {
            sb.append(s, p, amp);
            int semi = s.indexOf(';', amp);
            String entity = semi < 0 || semi - amp > 10 ? "" : s.substring(amp + 1, semi);
            String value = null;
            if (entity.equals("amp"))
                value = "&";
            else if (entity.equals("lt"))
                value = "<";
            else if (entity.equals("gt"))
                value = ">";
            else if (entity.equals("quot"))
                value = "\"";
            else if (entity.equals("apos"))
                value = "'";
            else if (entity.startsWith("#"))
                try {
                    value = String.valueOf(Character.toChars(entity.startsWith("#x") || entity.startsWith("#X")
                            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1))));
                } catch (RuntimeException e) {
                    // not a character reference: kept as written
                }
            if (value == null) {
                sb.append('&');
                p = amp + 1;
            } else {
                sb.append(value);
                p = semi + 1;
            }
            amp = s.indexOf('&', p);
        }
        return sb.append(s, p, s.length()).toString();
    }
}
