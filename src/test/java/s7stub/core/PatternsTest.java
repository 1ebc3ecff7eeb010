package s7stub.core;

// The stand-in core's patterns in their three spellings.

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import tornetro.ASysException;

public class PatternsTest {
    @Test
    public void theThreeSpellingsGiveTheSameShapes() {
        Patterns.Pattern a = Patterns.parse("circle 5");
        Patterns.Pattern b = Patterns.parse("circle d=5");
        Patterns.Pattern c = Patterns.parse("<?xml version=\"1.0\"?><pattern type=\"2D\" shape=\"circle\" diameter=\"5\"></pattern>");
        assertEquals(21, a.dx.length);
        assertArrayEquals(a.dx, b.dx);
        assertArrayEquals(a.dy, c.dy);
        assertEquals(16, Patterns.parse("ring 5 1").dx.length);
        assertEquals(16, Patterns.parse("<pattern shape=\"ring\" diameter=\"5\" thickness=\"1\"></pattern>").dx.length);
        // rect W H; an even size reaches one pixel further right; xc moves the origin right
        Patterns.Pattern r = Patterns.parse("rect 4 3");
        assertEquals(12, r.dx.length);
        assertEquals(-1, r.dx[0]);
        assertEquals(2, r.dx[11]);
        assertEquals(1, r.dy[11]);
        assertEquals(-2, Patterns.parse("rect w=4 h=3 xc=1").dx[0]);
        for (String bad : new String[] {"circle", "blob 3", "rect w=4"})
            try {
                Patterns.parse(bad);
                fail(bad);
            } catch (ASysException e) {
                assertEquals("AImage.invalidPattern", e.getExceptionName());
            }
    }
}
