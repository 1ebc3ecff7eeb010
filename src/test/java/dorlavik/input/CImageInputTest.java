// J41: CImageInput.input acquires through the device stand-in (library S7Input -> s7stub.ImageInput):
// the image of a file data source lands in the local folder; an unknown source gives nothing.
package dorlavik.input;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CImageInputTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void inputBringsTheSourceImageIntoTheLocalFolder() throws Exception {
        BufferedImage shot = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        shot.setRGB(2, 1, 0x123456);
        File source = new File(tmp.newFolder("device"), "shot.png");
        ImageIO.write(shot, "png", source);
        File local = tmp.newFolder("panel");

        String result = CImageInput.input(null, source.getPath(), local.getPath(), "S7InputWindow", "");
        assertEquals(new File(local, "shot.png").getPath(), result);
        BufferedImage got = ImageIO.read(new File(result));
        assertEquals(4, got.getWidth());
        assertEquals(0x123456, got.getRGB(2, 1) & 0xFFFFFF);

        assertNull(CImageInput.input(null, new File(tmp.getRoot(), "none").getPath(), local.getPath(), "S7InputWindow", ""));
    }
}
