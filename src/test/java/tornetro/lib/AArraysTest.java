// Tests the AArrays rules callers rely on: lengths not end indexes, kept runtime types, unsigned bytes.
package tornetro.lib;

import static org.junit.Assert.*;

import org.junit.Test;

public class AArraysTest {

    @Test
    public void nonObviousRules() {
        // copy takes a length; byte min/max are signed, toDoubles(byte[]) too.
        assertArrayEquals(new int[] {2, 3}, AArrays.copy(new int[] {1, 2, 3, 4}, 1, 2));
        assertEquals(-1, AArrays.max(new byte[] {-1, -2}));
        assertArrayEquals(new double[] {-1}, AArrays.toDoubles(new byte[] {-1}), 0);

        // append, delete and join2d keep the runtime element type; a null operand gives the other.
        Object ab = AArrays.append(new String[] {"a"}, new String[] {"b"});
        assertArrayEquals(new String[] {"a", "b"}, (String[])ab);
        int[] one = {7};
        assertSame(one, AArrays.append(null, one));
        assertArrayEquals(new int[] {1, 3}, (int[])AArrays.delete(new int[] {1, 2, 3}, 1));
        Object[] kept = AArrays.delete(new String[] {"x", "yy", "z"}, new AArrays.Matcher() {
            public boolean matches(Object o) {
                return ((String)o).length() > 1;
            }
        });
        assertArrayEquals(new String[] {"x", "z"}, (String[])kept);
        AArrays.MainValue[] items = new AArrays.MainValue[2];
        for (int k = 0; k < 2; k++) {
            final String[] v = k == 0 ? new String[] {"tif", "tiff"} : new String[] {"png"};
            items[k] = new AArrays.MainValue() {
                public Object getMainValue() {
                    return v;
                }
            };
        }
        String[] joined = (String[])AArrays.join2d(AArrays.getMainValues(items, new String[0][]));
        assertArrayEquals(new String[] {"tif", "tiff", "png"}, joined);

        // addu/subu saturate at 0..255, minu/maxu compare unsigned; only a[aOfs..aOfs+len) changes.
        byte[] a = {(byte)200, 10, (byte)200, 5};
        AArrays.addu(a, 0, new byte[] {9, 100, 0, 0}, 1, 3);
        assertArrayEquals(new byte[] {(byte)255, 10, (byte)200, 5}, a);
        AArrays.subu(a, 0, new byte[] {(byte)250, 20}, 0, 2);
        assertArrayEquals(new byte[] {5, 0, (byte)200, 5}, a);
        AArrays.maxu(a, 2, new byte[] {100, (byte)150}, 0, 2);
        assertArrayEquals(new byte[] {5, 0, (byte)200, (byte)150}, a);
        AArrays.minu(a, 0, new byte[] {(byte)255, 1, 1, 1}, 0, 4);
        assertArrayEquals(new byte[] {5, 0, 1, 1}, a);
    }
}
