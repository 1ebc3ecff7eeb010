/*
 * Shows an undecorated splash window with an image read from a resource, can swap it for a copy
 * owned by another frame, and finally releases everything. showFirstWindow stores the window in
 * the static firstWindow field, sized to the image and centred, and logs timings. showSecondWindow
 * must come after it: it reuses that image in a non-modal window kept in secondWindows and hides
 * the first. close hides and disposes both kinds and clears the list, so another showFirstWindow
 * is needed before a second window can appear again.
 */
package com.zennovio.util;

import tornetro.lib.AQuickLoadableImage;
import tornetro.lib.ATools;

import com.zennovio.ZennovioResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeadScreen {
    private static final boolean PRELOAD_DATA_BEFORE_PAINTING =
        true;

    private static Dimension HEAD_SCREEN_SIZE = new Dimension(520, 390);
    private static final Color HEAD_SCREEN_COLOR = new Color(0x294DB0);
    private static FirstWindow firstWindow = null;
    private static List secondWindows = new ArrayList();

    private static class FirstWindow extends Dialog {

        QuickImageComponent quickImageComponent;

        FirstWindow(Class clazz, String resourceName, Frame owner)
        {
            super(owner);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int w = HEAD_SCREEN_SIZE.width;
            int h = HEAD_SCREEN_SIZE.height;
            quickImageComponent = new QuickImageComponent(
                clazz, resourceName);
            // Loading here makes the image size known before sizing the window; if loading fails,
            // width and height stay 0 and the window is sized 0 by 0.
            if (PRELOAD_DATA_BEFORE_PAINTING) {
                quickImageComponent.loadData();
                w = quickImageComponent.width;
                h = quickImageComponent.height;
            }
            initWindow(this, w, h);
            add(quickImageComponent);
        }

        /**
         * Calling paint directly skips the background clear that the default update does, so a
         * repaint draws the image without first flashing the background colour.
         */
        public void update(Graphics g) {
            paint(g);
        }
    }

    private static class SecondWindow extends Dialog {

        QuickImageComponent quickImageComponent;

        SecondWindow(Image image, int width, int height, Frame owner)
        {
            super(owner);
            int w = width;
            int h = height;
            initWindow(this, w, h);
            setModal(false);
            add(quickImageComponent = new QuickImageComponent(image, width, height));
        }
    }

    public static void showFirstWindow()
    {
        long t1 = System.currentTimeMillis();
        // The hidden Frame serves as owner and carries the application icon; close disposes it
        // through getOwner.
        Frame frameOwner = new Frame();
        firstWindow = new FirstWindow(HeadScreen.class, "headscreen.aqli", frameOwner);
        long t2 = System.currentTimeMillis();
        firstWindow.toFront();
        firstWindow.setVisible(true);
        long t3 = System.currentTimeMillis();
        ATools.decreaseTimeStart(t3 - t1);
        ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3) + " sec of loading: starting");
        long t4 = ATools.timems();
        firstWindow.repaint();
        long t5 = ATools.timems();
        // A failure to load the icon is only printed to standard output; the splash stays up.
        try {
            frameOwner.setIconImage(ZennovioResources.getZennovioIconImage());
        } catch (Exception e) {
            System.out.println("Cannot load application icon");
            e.printStackTrace(System.out);
        }
        long t6 = ATools.timems();
        ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3) + " sec of loading: head screen showed (" + (t2 - t1) +
            " ms create, " + (t3 - t2) + " ms show, " + (t5 - t4) + " ms paint, " + (t6 - t5) + " ms app.icon)");
    }

    public static void closeFirstWindow()
    {
        if (firstWindow == null)
            return;
        firstWindow.setVisible(false);
    }

    /**
     * Returns silently if showFirstWindow never ran or close already cleared it. The new window is
     * shown while the first is still raised on top, so a splash stays on screen throughout the
     * swap. The first window is only hidden, so firstWindow stays set and each further call adds
     * one more window.
     */
    public static synchronized void showSecondWindow(Frame parent)
    {
        if (firstWindow == null)
            return;
        SecondWindow secondWindow = new SecondWindow(firstWindow.quickImageComponent.image, firstWindow.quickImageComponent.width, firstWindow.quickImageComponent.height, parent);
        secondWindows.add(secondWindow);
        secondWindow.toFront();
        firstWindow.toFront();
        secondWindow.setVisible(true);
        secondWindow.repaint();
        closeFirstWindow();
    }

    /**
     * Only hides; the windows stay in the list and keep their images until close.
     */
    public static void closeSecondWindows()
    {
        for (Iterator it = secondWindows.iterator(); it.hasNext();)
            ((SecondWindow)it.next()).setVisible(false);
    }

    /**
     * Hides and disposes every window, drops image references and requests a GC to free image
     * memory; repeated calls find nothing left to release. Synchronized with showSecondWindow: the
     * last panel's loading thread may close while the start still shows the next panel.
     */
    public static synchronized void close()
    {
        closeFirstWindow();
        closeSecondWindows();
        if (firstWindow != null) {
            // Clearing aqli and image lets the following System.gc reclaim the image memory even
            // if a window object is still referenced.
            firstWindow.quickImageComponent.aqli = null;
            firstWindow.quickImageComponent.image = null;
            firstWindow.dispose();
            firstWindow.getOwner().dispose();
            firstWindow = null;
        }
        for (Iterator it = secondWindows.iterator(); it.hasNext();) {
            SecondWindow secondWindow = (SecondWindow)it.next();
            secondWindow.quickImageComponent.aqli = null;
            secondWindow.quickImageComponent.image = null;
            secondWindow.dispose();
        }
        secondWindows.clear();
        System.gc();
    }



    /**
     * setUndecorated is allowed only while the dialog is not displayable, so this must run in the
     * constructors before showing. A 520x390 window on a 1920x1080 screen goes to (700, 345).
     */
    private static void initWindow(Window window, int width, int height) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        window.setSize(width, height);
        window.setLocation((screenSize.width - width) / 2,
            (screenSize.height - height) / 2);
        if (window instanceof Dialog) {
            ((Dialog)window).setUndecorated(true);
        }
        window.setBackground(HEAD_SCREEN_COLOR);
    }

    private static class QuickImageComponent extends Component {

        Class clazz;
        String resourceName;
        AQuickLoadableImage aqli;
        int width;
        int height;
        Image image;

        QuickImageComponent(Class clazz, String resourceName)
        {
            this.clazz = clazz;
            this.resourceName = resourceName;
        }

        QuickImageComponent(Image image, int width, int height)
        {
            this.image = image;
            this.width = width;
            this.height = height;
        }

        /**
         * While image is null, every call retries, so a failed load is attempted again on each
         * paint. Exceptions are printed and leave image null.
         */
        public synchronized void loadData()
        {
            if (image == null) {
                try {
                    aqli = new AQuickLoadableImage(clazz, resourceName);
                    width = aqli.getWidth();
                    height = aqli.getHeight();
                    image = aqli.getImage();
                } catch (IOException e) {
                    System.out.println("Cannot load head screen from " + resourceName);
                    e.printStackTrace(System.out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g)
        {
            loadData();
            if (image != null) {
                // Scales the width-by-height source image onto the component's current bounds,
                // stretching it if the window and image sizes differ.
                g.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, width, height, null);
            }
        }
    }
}
