/*
 * Fills document cells from the applet's "preload" configuration element and returns how many were
 * filled. Each "image" child names a target cell, a title and a URI. The cell gets either an
 * inline x-image reference or an image loaded from the file. Relative URIs resolve against the
 * parent directory of the library path.
 */
package com.zennovio.model.applet;

import tornetro.ASystem;
import tornetro.lib.AImage;

import com.dorlavik.image.Tools;

import java.io.File;
import java.net.URI;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Link;

public class AppletTools {
    public static int preload(AppletContext context) {
        Element element = context.getConfElement("preload", false);
        int iLoadedCells = 0;
        if (element == null) {
            return iLoadedCells;
        }
        URI uriRoot = null;
        // If the root cannot be computed it stays null, so a relative URI then fails inside its
        // own entry's try block and only that entry is skipped.
        try {
            uriRoot = new File(ASystem.getLibraryPath()).getParentFile().getCanonicalFile().toURI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        NodeList nl = element.getElementsByTagName("image");
        int len = nl == null ? 0 : nl.getLength();
        for (int i = 0; i < len; i++) {
            Element elCell = (Element)nl.item(i);
            try {
                Link link = new Link(elCell.getAttribute("link"));
                String sTitle = elCell.getAttribute("title");
                String sUri = elCell.getAttribute("uri");
                boolean loadAsLink = "true".equalsIgnoreCase(elCell.getAttribute("x-image"));

                URI uri = URI.create(sUri);
                if (!uri.isAbsolute()) {
                    uri = uriRoot.resolve(sUri);
                }
                if (loadAsLink) {
                    context.putValueAt(link, "<?xml version=\"1.0\"?><x-image uri=\"" + uri + "\"/>");
                } else {
                    AImage img = Tools.loadImageFromFile(context.getASysEnv(), new File(uri).getAbsolutePath());
                    context.putValueAt(link, img);
                }
                context.putTitleAt(link, sTitle);
                // Only entries that finish without throwing are counted, and a failed entry keeps
                // any cell value already written.
                iLoadedCells++;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Removal happens only after every entry is processed, and only when the delete attribute
        // is exactly "yes".
        if ("yes".equals(element.getAttribute("delete"))) {
            context.removeConfElement(element);
        }
        return iLoadedCells;
    }
}
