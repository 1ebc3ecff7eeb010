/*
 * Lays out a formatted document with FOP's AWT renderer and shows the current page in the host
 * viewer, applying the rendering hints chosen in the option menu. RenderDocument lays out the
 * whole document on a low-priority thread while holding this object's lock. RenderPage later draws
 * the current page to an image on the Swing event thread, retrying after an OutOfMemoryError. Each
 * hint change updates the shared hints map and redraws at once, and renderPage merges those hints
 * into the graphics before each page is drawn.
 */
package com.dorlavik.swing.foviewer;

import tornetro.lib.ATools;

import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.fop.layout.Page;
import org.apache.fop.render.awt.AWTRenderer;

final class FopAwtClient extends AWTRenderer implements OptionMenu.SemanticListener
{

	private final RenderingHints hints = new RenderingHints(null);
	
	private final FOViewerComponent host;

	FopAwtClient(final FOViewerComponent fv)
	{
		super(new FopUtility.DummyTranslator());
		host = fv;
	}

	void RenderDocument()
	{
		new Thread() {
			{
				setPriority(MIN_PRIORITY);
			}
			public void run()
			{
				synchronized (FopAwtClient.this) {
					// Clearing the inherited page list first keeps pages from an earlier layout
					// out of the new one, and the lock serialises overlapping calls to
					// RenderDocument.
					pageList.clear();
					try {
						FopUtility.RenderDocument(host.GetDocumentContext());
					} catch (IOException x) {
						x.printStackTrace();
						// The error is shown through invokeLater because this code runs on the
						// worker thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								host.ShowRenderError("GeneralRenderError");
							}
						});
					}
				}
			}
		}.start();
	}

	public void renderPage(final Page page)
	{
		graphics.addRenderingHints(hints);
		super.renderPage(page);
	}

	private Image RenderCurrentPage()
	{
		render(getPageNumber());

		final BufferedImage image = getLastRenderedPage();
		if (image == null) {
			return null;
		}

		final Graphics g = image.getGraphics();
		try {
			g.setColor(Color.black);
			// Subtracting one keeps the right and bottom edges inside the image; a 600 by 800
			// image gets a border from (0,0) to (599,799).
			g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
			return image;
		} finally {
			g.dispose();
		}
	}

	private class ShowPageImage implements Runnable
	{
		public void run()
		{
			Image img = null;
			boolean isFirst = true;

			if (getScaleFactor() >= 150.0) {
				ATools.gc(true);
			}

			// At a scale of 1.0 or less nothing is rendered or shown. After the first
			// OutOfMemoryError the page is retried at the same scale; each later one zooms out
			// once and retries, until a render succeeds or the scale reaches 1.0.
			while (getScaleFactor() > 1.0) {
				try {
					img = RenderCurrentPage();
				} catch (OutOfMemoryError x) {
					// first failure: report and retry; later failures: zoom out and retry
					ATools.gc(true);
					if (isFirst) {
						isFirst = false;
						host.ShowRenderError("OutOfMemoryRenderError");
						continue;
					}
					host.ZoomPage(false);
					continue;
				} catch (Exception x) {
					host.ShowRenderError("GeneralRenderError");
					break;
				}
				break;
			}

			if (img != null) {
				host.DisplayPage(img);
			}
		}
	}
	void RenderPage()
	{
		final ShowPageImage viewer = new ShowPageImage();
		if (SwingUtilities.isEventDispatchThread()) {
			viewer.run();
		} else {
			SwingUtilities.invokeLater(viewer);
		}
	}

	public void AntialiasChanged(final boolean enabled)
	{
		Hint(enabled, RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON,
			RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void TextAntialiasChanged(final boolean enabled)
	{
		Hint(enabled, RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
			RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	public void RenderQualityChanged(final boolean enabled)
	{
		Hint(enabled, RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY,
			RenderingHints.VALUE_RENDER_SPEED);
	}

	private void Hint(final boolean enabled, final RenderingHints.Key key,
		final Object onValue, final Object offValue)
	{
		hints.put(key, enabled ? onValue : offValue);
		RenderPage();
	}

}
