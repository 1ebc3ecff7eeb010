package tornetro.lib;

// Tests of ATools number/text formatting, column-letter parsing and AException class names.

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class AToolsTest {

    @Test
    public void toSFixedDigitsIsLocaleIndependent() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("3.14", ATools.toS(3.14159, 2));
            assertEquals("2.68", ATools.toS(2.675, 2));
            assertEquals("0.00", ATools.toS(-0.001, 2));
            assertEquals("12", ATools.toS(12.4f, 0));
            assertEquals("5.000", ATools.toS(5L, 3));
            assertEquals("NaN", ATools.toS(Double.NaN, 2));
            assertEquals("1.250E-3", ATools.toS(0.00125, 3, true));
            assertEquals("2E5", ATools.toS(200000.0, 0, true));
            assertEquals("1.00E1", ATools.toS(9.999, 2, true));
            assertEquals("7.5", ATools.toS(7.5, 1, false));
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals(1.2345678e-9, Double.parseDouble(ATools.toS(1.2345678e-9, 10, true)), 0);
    }

    @Test
    public void toSJoinsArraysAndCollections() {
        assertEquals("1,2,3", ATools.toS(new int[] {1, 2, 3}, ","));
        assertEquals("a /  / b", ATools.toS(Arrays.asList("a", null, "b"), " / "));
        assertEquals("x", ATools.toS("x", ","));
        assertEquals("", ATools.toS((Object)null, ","));
        assertEquals("com.foo.", ATools.toS(new String[] {"com", "foo"}, ".", true));
        assertEquals("", ATools.toS(new String[0], ".", true));
        assertEquals("-67 108 864", ATools.toSSpaced(-67108864));
        assertEquals("100", ATools.toSSpaced(100));
    }

    @Test
    public void parseLongAbcIsBijectiveBase26() {
        assertEquals(0, ATools.parseLongAbc("A"));
        assertEquals(25, ATools.parseLongAbc("Z"));
        assertEquals(26, ATools.parseLongAbc("AA"));
        assertEquals(27, ATools.parseLongAbc("AB"));
        assertEquals(701, ATools.parseLongAbc("ZZ"));
        assertEquals(702, ATools.parseLongAbc("AAA"));
        for (String bad : new String[] {"", "A1", "a", "ZZZZZZZZZZZZZZZ"}) {
            try {
                ATools.parseLongAbc(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    static class BaseException extends AException {}

    static class DetailedException extends BaseException {
        public String infoFunctionName = "f<1>";
    }

    @Test
    public void exceptionNamesGoFromGeneralToSpecificAndInfoIsXml() {
        DetailedException e = new DetailedException();
        assertArrayEquals(new String[] {AException.class.getName(), BaseException.class.getName(),
            DetailedException.class.getName()}, AException.getSuperclasses(e, false));
        assertEquals("java.lang.RuntimeException/java.lang.IllegalStateException",
            ATools.toS(AException.getSuperclasses(new IllegalStateException(), false), "/"));
        assertTrue(e.toXmlString().contains("<info-function-name>f&lt;1&gt;</info-function-name>"));
    }
}
