// J26: the cell functions of tools.ArrayInFile and tools.S3D, run from a panel through the
// stand-in core on files the test writes.
package tools;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Link;
import dorlavik.table.SModel;
import tornetro.s7.CoreFolder;

public class FileHelpersTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    private static String arg(String name, String cls, Object value) {
        return "<arg name=\"" + name + "\" class=\"" + cls + "\">" + value + "</arg>";
    }

    /** An argument linked to the cell of row 2 that holds a file name (newer than the function cells). */
    private static String fileArg(String link) {
        return "<arg name=\"fileName\" class=\"String\" link=\"" + link + "\"/>";
    }

    @Test
    public void arraysInMappedFilesAndSphereFilesAsCellFunctions() throws Exception {
        File ints = tmp.newFile("in.ints");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(ints))) {
            out.writeInt(7);
            out.writeInt(-300000);
            out.writeShort(1); // a tail shorter than an int is left out
        }
        File spheres = tmp.newFile("data.s3d");
        Files.write(spheres.toPath(), ("[s3d]\nsphere=1;2;3,5;4;5\nnote=x\nsphere=6;7;8;9;10;11\nsphere=1;2\n")
            .getBytes(StandardCharsets.ISO_8859_1));
        File copy = new File(tmp.getRoot(), "copy.ints"), bytes = new File(tmp.getRoot(), "out.bytes");

        SModel model = CoreFolder.run(tmp.newFolder("panel"), "<cells version=\"2.0-std\" max=\"E2\">\n"
            + CoreFolder.obj("A2", "String", ints) + CoreFolder.obj("B2", "String", copy)
            + CoreFolder.obj("C2", "String", bytes) + CoreFolder.obj("D2", "String", spheres)
            + CoreFolder.cell("A1", "tools.ArrayInFile.readAsInts", fileArg("A2"))
            + CoreFolder.cell("B1", "tools.ArrayInFile.writeFromInts", fileArg("B2")
                + "<arg name=\"data\" class=\"Int[]\" link=\"A1\"/>")
            + CoreFolder.cell("C1", "tools.ArrayInFile.writeFromBytes", fileArg("C2") + arg("data", "Byte[]", "1,-2,3"))
            + CoreFolder.cell("D1", "tools.S3D.loadFromFileValues", fileArg("D2") + arg("np", "Int", 2))
            + CoreFolder.cell("E1", "tools.S3D.loadFromFileValues", fileArg("D2") + arg("np", "Int", 5))
            + "</cells>");
        assertArrayEquals(new int[] {7, -300000}, (int[])model.getCell(new Link("A1")).value);
        assertArrayEquals(ByteBuffer.allocate(8).putInt(7).putInt(-300000).array(),
            Files.readAllBytes(copy.toPath()));
        assertArrayEquals(new byte[] {1, -2, 3}, Files.readAllBytes(bytes.toPath()));
        // field 2 (the radius) of each sphere line; a short line leaves its missing fields 0
        assertArrayEquals(new double[] {3.5, 8, 0}, (double[])model.getCell(new Link("D1")).value, 0);
        // only fields 0..4 exist
        Object e1 = model.getCell(new Link("E1")).value;
        assertTrue(String.valueOf(e1), e1 instanceof dorlavik.cell.Error
            && ((dorlavik.cell.Error)e1).xml.contains("IndexOutOfBoundsException"));
    }
}
