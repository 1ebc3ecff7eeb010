// Tests AQuickSerializator: a file round trip of every value kind including nulls, and corrupt data.
package tornetro.lib;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class AQuickSerializatorTest {

    @Test
    public void fileRoundTripKeepsValuesAndNulls() throws Exception {
        AQuickSerializator w = new AQuickSerializator();
        w.writeBoolean(true);
        w.writeInt(-1);
        w.writeInt(Integer.MIN_VALUE);
        w.writeLong(Long.MIN_VALUE + 12345);
        w.writeLong(-2);
        w.writeString(null);
        w.writeString("");
        w.writeString("a\u0000\uFFFF\u4E2D\uD83D\uDE00");
        w.writeStrings(null);
        w.writeStrings(new String[] {"x", null});
        w.writeStrings2d(new String[][] {{"p"}, null, {}});
        w.writeBoolean(false);
        File f = File.createTempFile("aqs", ".aqs");
        try {
            w.save(f);
            AQuickSerializator r = new AQuickSerializator(f);
            assertTrue(r.readBoolean());
            assertEquals(-1, r.readInt());
            assertEquals(Integer.MIN_VALUE, r.readInt());
            assertEquals(Long.MIN_VALUE + 12345, r.readLong());
            assertEquals(-2, r.readLong());
            assertNull(r.readString());
            assertEquals("", r.readString());
            assertEquals("a\u0000\uFFFF\u4E2D\uD83D\uDE00", r.readString());
            assertNull(r.readStrings());
            assertArrayEquals(new String[] {"x", null}, r.readStrings());
            assertArrayEquals(new String[][] {{"p"}, null, {}}, r.readStrings2d());
            assertFalse(r.readBoolean());
        } finally {
            f.delete();
        }
    }

    @Test
    public void corruptDataThrowsRuntimeException() {
        // A string length beyond the data, an int cut short, a boolean char that is not 0 or 1.
        char[][] cases = {{0, 0, 1000, 'a'}, {0, 0}, {5}};
        for (char[] data : cases) {
            try {
                AQuickSerializator r = new AQuickSerializator(data);
                if (data.length == 1)
                    r.readBoolean();
                else
                    r.readString();
                fail("accepted " + java.util.Arrays.toString(data));
            } catch (RuntimeException e) {
            }
        }
    }
}
