package s7stub;

// Stands in for the native S7 core's library S7Input (the natives of dorlavik.input.CImageInput):
// there is no acquisition device; a data source naming an image file acts as one, whose image is
// copied into the local folder (the path of the copy is returned); any other source gives nothing
// (null), and no window is activated. Like a device, it answers only once the caller's wait dialog
// is up: the caller hides that dialog when the input returns, and a hide before its show would
// leave it open.

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageInput {

    public static String externalInput(String dataSource, String localFolder, String parameters) {
        waitForWaitDialog();
        File source = dataSource == null ? null : new File(dataSource);
        if (source == null || !source.isFile() || localFolder == null)
            return null;
        File target = new File(localFolder, source.getName());
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return target.getPath();
    }

    private static void waitForWaitDialog() {
        try {
            for (int i = 0; i < 250 && !waitDialogShowing(); i++)
                Thread.sleep(20);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean waitDialogShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && "CImageInput.input".equals(((Dialog)w).getTitle()))
                return true;
        return false;
    }

    public static void activateWindow(String wndClass) {
    }
}
