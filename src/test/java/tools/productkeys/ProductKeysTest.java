// J39: PrivateKeys.main makes a new key pair and ProductKey.main issues serial keys from it; the
// keys open with the new public exponent and are refused by the product's own check.
package tools.productkeys;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductKeysTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String[] run(boolean privateKeys, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            if (privateKeys)
                PrivateKeys.main(args);
            else
                ProductKey.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString("UTF-8").trim().split("\\s+");
    }

    @Test
    public void newKeyPairIssuesSerialKeysThatOpenWithItsPublicExponentOnly() throws Exception {
        // P Q P1Q1 N D E after the header line of six words
        String[] p = run(true, "64", "20");
        assertEquals(12, p.length);
        BigInteger pq = new BigInteger(p[6], 36).multiply(new BigInteger(p[7], 36));
        BigInteger n = new BigInteger(p[9], 36), d = new BigInteger(p[10], 36);
        BigInteger e = new BigInteger(p[11], 36).mod(new BigInteger(p[8], 36));
        assertEquals(n, pq);
        assertEquals(BigInteger.ONE, d.multiply(e).mod(new BigInteger(p[8], 36)));

        File keysFile = tmp.newFile("private.keys");
        Files.write(keysFile.toPath(), (p[9] + " " + p[10]).getBytes(StandardCharsets.UTF_8));
        File outDir = tmp.newFolder("keys");
        String[] keys = run(false, "1", "1001", keysFile.getPath(), outDir.getPath());
        assertEquals(1001, keys.length);
        for (int k = 1; k <= 1001; k += 500) {
            String key = keys[k - 1];
            assertTrue(key, key.matches("[0-9a-z]{5}(-[0-9a-z]{5}){5}"));
            assertEquals(BigInteger.valueOf(k), new BigInteger(key.replace("-", ""), 36).modPow(e, n));
            assertFalse(com.zennovio.registration.RegistrationForm.testKey(key));
        }
        // the first block of 1000 keys also goes to its own file
        String[] block = new String(Files.readAllBytes(new File(outDir, "0000001-1000.keys").toPath()),
            StandardCharsets.UTF_8).trim().split("\n");
        assertEquals(1000, block.length);
        assertEquals(keys[999], block[999]);
        assertEquals(1, outDir.list().length);

        // a private-keys file without exactly two numbers is refused
        Files.write(keysFile.toPath(), p[9].getBytes(StandardCharsets.UTF_8));
        try {
            run(false, "1", "1", keysFile.getPath());
            fail();
        } catch (tornetro.lib.AException expected) {
        }
    }
}
