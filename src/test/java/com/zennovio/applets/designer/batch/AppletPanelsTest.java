// Tests that the merged applet classes build their panels: every bundle key and icon they read exists.
package com.zennovio.applets.designer.batch;

import static org.junit.Assert.*;

import com.zennovio.applets.web.thumbnail.ThumbnailCreator;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class AppletPanelsTest {

    @Test
    public void batchDesignerAndThumbnailCreatorBuildTheirComponents() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            BatchDesigner bd = new BatchDesigner();
            assertTrue(bd.getComponentCount() > 0);
            ThumbnailCreator tc = new ThumbnailCreator();
            assertTrue(tc.getComponentCount() > 0);
        });
    }
}
