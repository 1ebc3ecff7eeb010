package tornetro.lib;

import static org.junit.Assert.*;

import org.junit.Test;

import tornetro.lib.AStrings.Tag;

/** Tests of AStrings: splitting, clamped substrings and the lenient Tag parser. */
public class AStringsTest {

    @Test
    public void splitsOnCharacterSetsAndClampsSubstrings() {
        assertArrayEquals(new String[] {"a", "b", "c"}, AStrings.split("a\r\n\r\nb\nc\n", "\r\n"));
        assertArrayEquals(new String[] {"x", "y"}, AStrings.split(" x \t y "));
        assertEquals("a.b.X  ", AStrings.beforeLastSubstring("a.b.X  # old", "#"));
        assertEquals("no comment", AStrings.beforeLastSubstring("no comment", "#"));
        assertEquals("a/b/C.", AStrings.untilLastSubstring("a/b/C.class", "."));
        assertEquals("C", AStrings.afterLastSubstring("a.b.C", "."));
        assertEquals("abc", AStrings.substr("abc", 0, 10));
        assertEquals("", AStrings.substring("abc", 5));
        assertEquals("a\n", AStrings.chomp("a\n\r\n"));
    }

    @Test
    public void parsesWellFormedXmlWithOffsets() {
        String s = "<?xml version=\"1.0\"?>\n<cells super='base &amp; co'><a>x &lt; 1</a><b/><a>2</a></cells>";
        Tag cells = Tag.parse(s);
        assertEquals("cells", cells.name);
        assertEquals("base & co", cells.attr("super"));
        assertNull(cells.attr("none"));
        assertEquals(3, cells.tags.length);
        assertEquals(2, cells.tag("a").length);
        assertEquals("x < 1", cells.tags[0].text);
        assertTrue(cells.tags[1].isSingle());
        assertEquals(s.indexOf("<a>"), cells.tags[0].startIndex);
        assertEquals("<a>x &lt; 1</a><b/><a>2</a>", s.substring(cells.startIndexInner, cells.endIndexInner));
        assertEquals(s.length(), cells.endIndex);
        Tag again = Tag.parse(cells.toString());
        assertEquals("base & co", again.attr("super"));
        assertEquals("x < 1", again.tags[0].text);
        assertEquals(0, Tag.parseTags(s, "a").length);
        assertEquals(2, Tag.parseAllTags(s, "a").length);
    }

    @Test
    public void parsesSloppyMarkup() {
        Tag arg = Tag.parse("<arg name=panelName class=String category=panel />");
        assertEquals("panelName", arg.attr("name"));
        assertEquals("panel", arg.attr("category"));
        // An unclosed <p> ends empty, its content going to the element that is closed; a stray
        // end tag and a '<' that starts no tag are skipped.
        String html = "<html><body>1 < 2<p>a<p>b</i></body></html> tail";
        Tag body = Tag.parseTags(html, "html")[0].tag("body")[0];
        assertEquals(2, body.tag("p").length);
        assertEquals("", body.tags[0].text);
        assertEquals(" tail", html.substring(Tag.parseTags(html, "html")[0].endIndex));
        String c = "x <!--HtmlTemplateHead <arg name=a/> --> y";
        Tag comment = Tag.parse(c, c.indexOf("<!--"));
        assertEquals("!--HtmlTemplateHead", comment.name);
        assertEquals(" y", c.substring(comment.endIndex));
        assertEquals("a", Tag.parseAllTags(comment.text, "arg")[0].attr("name"));
        assertNull(Tag.parse("no markup"));
        assertEquals(0, Tag.parseTags("no markup", "a").length);
        try {
            arg.intAttr("missing");
            fail();
        } catch (NumberFormatException e) {
        }
    }
}
