package com.zennovio.applets.web.thumbnail;

import tornetro.ASysEnv;
import tornetro.ASystem;
import tornetro.lib.AFiles;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.AppletTools;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import org.w3c.dom.Element;

import dorlavik.cell.Link;

import tools.Shell;

/*
*  Создание изображений-иконок для публикации таблицы на web-страницах
*/
public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener,
    CellFocusListener {


    private AppletContext context;

    /**
     * Worker that writes one thumbnail, an optional back image per image cell, and an HTML page
     * holding the table. All grid data is copied in the constructor, so run() reads only these
     * arrays.
     */
    private class DoThread extends Thread {

        int rows, cols;
        int cnt;
        int [][] height;
        int [][] width;
        int [][] cropH;
        int [][] cropV;
        ASysEnv env;
        Object [][] data;
        String [][] title;
        String [][] descr;
        int rowTitleHeight = 20;
        Parameters parameters;
        Parameters.Style style;
        Parameters.FrontImages frontImages;
        Parameters.BackImages backImages;

        File fDestFolder;

        DoThread() {
            this.parameters = ThumbnailCreator.this.parameters;
            this.style = parameters.style;
            this.frontImages = parameters.frontImages;
            this.backImages = parameters.backImages;
            env = context.getASysEnv();
            int icols = context.getColCount();
            int irows = context.getRowCount();
            int maxcol = -1, maxrow = -1, i, j;
            // Finds the bounding box of non-null cells. rows and cols are the last used index + 1,
            // so an all-empty grid gives 0x0. cnt counts every non-null cell and becomes the
            // progress maximum.
            for (i = 0; i < irows; i++) {
                boolean isEmptyRow = true;
                for (j = 0; j < icols; j++) {
                    Object value = context.getValueAt(new Link(i, j));
                    if (value != null) {
                        cnt++;
                        if (maxcol < j) {
                            maxcol = j;
                        }
                        isEmptyRow = false;
                    }
                }
                if (!isEmptyRow) {
                    maxrow = i;
                }
            }
            rows = maxrow + 1;
            cols = maxcol + 1;

            // With resize set, the thumbnail size comes from the frontImages settings instead of
            // the cell size. A side that is not set is passed as 0.
            boolean resize = !frontImages.bUseCellSize;
            boolean useHeight = frontImages.bUseHeight && frontImages.iHeight != null;
            boolean useWidth = frontImages.bUseWidth && frontImages.iWidth != null;
            boolean crop = frontImages.bCrop;
            height = new int [rows][cols];
            width = new int [rows][cols];
            cropH = new int [rows][cols];
            cropV = new int [rows][cols];
            data = new Object [rows][cols];
            title = new String [rows][cols];
            descr = new String [rows][cols];
            for (i = 0; i < rows; i++)
                for (j = 0; j < cols; j++) {
                    Link link = new Link(i, j);
                    // Only image cells get a title and description. Other cells keep null and are
                    // written as "&nbsp;" later.
                    if (isImage(context, link)) {
                        try {
                            data[i][j] = getImage(context, link);
                        } catch (Exception e) {
                            // If loading fails, data stays null, so the cell is written without an
                            // image, but its title and description are still set.
                            e.printStackTrace();
                        }
                        title[i][j] = getTitle(context, link);
                        // An empty text becomes "&nbsp;" so the table cell keeps its height. A
                        // leading "<html>" marker is removed so the rest is written into the page
                        // as HTML.
                        if (title[i][j] == null || title[i][j].length() == 0)
                            title[i][j] = "&nbsp;";
                        if (title[i][j].startsWith("<html>"))
                            title[i][j] = title[i][j].substring("<html>".length());

                        descr[i][j] = getDescr(context, link);
                        if (descr[i][j] == null || descr[i][j].length() == 0)
                            descr[i][j] = "&nbsp;";
                        if (descr[i][j] != null && descr[i][j].startsWith("<html>"))
                            descr[i][j] = descr[i][j].substring("<html>".length());

                        width[i][j] = context.getColWidth(j);
                        // When the cell has a title, rowTitleHeight (20) is taken from the row
                        // height.
                        height[i][j] = context.getRowHeight(i) - (context.getTitleAt(link) == null ? 0 : rowTitleHeight);
                        if (data[i][j] instanceof AImage) {
                            int iw = ((AImage) data[i][j]).getWidth();
                            int ih = ((AImage) data[i][j]).getHeight();
                            double ratio = (iw + 0.0) / ih;
                            if (resize) {
                                width[i][j] = useWidth ? frontImages.iWidth.intValue() : 0;
                                height[i][j] = useHeight ? frontImages.iHeight.intValue() : 0;
                                if (crop && useWidth && useHeight) {
                                    // Crop trims the longer side so the image matches the target
                                    // aspect before resizing. Example: a 400x200 image (ratio 2.0)
                                    // with a 100x100 target (ratio 1.0) gives cropH = (400 -
                                    // 1.0*200)/2 = 100 on each side, leaving a centered 200x200
                                    // area.
                                    double ratio2 = (width[i][j] + 0.0) / height[i][j];
                                    if (ratio > ratio2)
                                        cropH[i][j] = (int) ((iw - ratio2 * ih) / 2);
                                    else
                                        cropV[i][j] = (int) ((ih - iw / ratio2) / 2);
                                }
                            } else {
                                // Fits the image inside the cell while keeping its aspect ratio,
                                // rounding with +0.5. Example: a 200x150 cell (ratio 1.33) and a
                                // 400x200 image (ratio 2.0) keep width 200 and set height to 100.
                                if (ratio > ((width[i][j] + 0.0) / height[i][j]))
                                    height[i][j] = (int) (width[i][j] / ratio + 0.5);
                                else
                                    width[i][j] = (int) (ratio * height[i][j] + 0.5);
                            }
                        }
                    }
                }

            // When no destination is given, the pages go into a "thumbnails" folder under the
            // environment's "/local/folder".
            String sHtmlDirectory = parameters.sDestFolder != null && parameters.sDestFolder.length() > 0 ?
                parameters.sDestFolder :
                env.getEnvString("/local/folder")
                    + File.separatorChar
                    + "thumbnails";
            fDestFolder = new File(sHtmlDirectory);
            mkDir(fDestFolder, false, false);

            if (frontImages.bUseSubFolder && frontImages.sSubFolder != null &&
                    frontImages.sSubFolder.length() > 0) {
                File fSubFolder = new File(sHtmlDirectory + File.separatorChar + frontImages.sSubFolder);
                mkDir(fSubFolder, false, false);
            } else {
                // Null is replaced by an empty string so that the sSubFolder.length() calls in
                // saveImagesAndReturnTag cannot meet a null.
                if (frontImages.sSubFolder == null)
                    frontImages.sSubFolder = "";
            }

            if (backImages.bUseSubFolder && backImages.sSubFolder != null &&
                    backImages.sSubFolder.length() > 0) {
                File fSubFolder = new File(sHtmlDirectory + File.separatorChar + backImages.sSubFolder);
                mkDir(fSubFolder, false, false);
            } else {
                if (backImages.sSubFolder == null)
                    backImages.sSubFolder = "";
            }
        }

        private String saveImagesAndReturnTag(final int i, final int j, int number) {
            final StringBuffer tag = new StringBuffer();
            String name = new Link(i, j).toString();
            boolean bUseSubFolderFront = frontImages.bUseSubFolder && frontImages.sSubFolder.length() > 0;
            boolean bUseSubFolderBack = backImages.bUseSubFolder && backImages.sSubFolder.length() > 0;
            // This path is relative to fDestFolder and uses "/". It serves both as the saved file
            // name and as the src in the page.
            String stfn = (bUseSubFolderFront ? frontImages.sSubFolderEncoded + "/" : "") +
                (frontImages.sPrefixEncoded + name + frontImages.sPostfixEncoded + "." + frontImages.ff.toString());
            try {
                AImage tmp = (AImage) data[i][j];
                AImage saveim = tmp;
                int iw = saveim.getWidth();
                int ih = saveim.getHeight();
                // Cropping is symmetric. The kept area starts at the offsets and is reduced by
                // twice each offset.
                if (cropH[i][j] > 0 || cropV[i][j] > 0) {
                    saveim = AImageTools.crop(env, saveim, cropH[i][j], cropV[i][j],
                        iw - 2 * cropH[i][j], ih - 2 * cropV[i][j]);
                }
                saveim = AImageTools.resize(env, saveim, width[i][j], height[i][j], 0, 0);
                if (parameters.frontImages.bDrawScale) {
                    saveim = com.zennovio.plugins.Graphics.drawScale(saveim, 1.0, 1.0);
                }
                AImageTools.saveToFile(env, saveim, fDestFolder.toString() + File.separatorChar + stfn,
                    frontImages.ff.toString(), "q=" + frontImages.iJpqQuality);

                if (backImages.bUseBackImages) {
                    String sifn = (bUseSubFolderBack ? backImages.sSubFolderEncoded + "/" : "") +
                        backImages.sPrefixEncoded + name + backImages.sPostfixEncoded + "." + backImages.ff.toString();
                    // When the back image name equals the thumbnail name, an "f" is inserted
                    // before the postfix so the back image does not overwrite the thumbnail file.
                    if (sifn.equals(stfn)) {
                        sifn = (bUseSubFolderBack ? backImages.sSubFolderEncoded + "/" : "") +
                            backImages.sPrefixEncoded + name + "f" + backImages.sPostfixEncoded + "." + backImages.ff.toString();
                    }
                    AImage saveback;
                    // The back image is always made from the uncropped source, never from the
                    // thumbnail.
                    if (backImages.bUseOriginalSize) {
                        saveback = tmp;
                    } else {
                        saveback = AImageTools.resize(env, tmp,
                            backImages.bUseWidth.booleanValue() ? backImages.iWidth.intValue() : 0,
                            backImages.bUseHeight.booleanValue() ? backImages.iHeight.intValue() : 0,
                            0, 0);
                    }
                    if (parameters.backImages.bDrawScale) {
                        saveback = com.zennovio.plugins.Graphics.drawScale(saveback, 1.0, 1.0);
                    }
                    AImageTools.saveToFile(env, saveback, fDestFolder.toString() + File.separatorChar + sifn,
                        backImages.ff.toString(), "q=" + backImages.iJpqQuality);
                    tag.append("<a href=\"" + sifn + "\">");
                }
                tag.append("<img class=\"" + "thumbnail" + "\"");
                if (backImages.bUseBackImages) {
                    tag.append(" alt=\"[" + resBundle.getString("html_img_alt") + "]\"");
                }
                // Width and height come from the saved image, so they match the file after
                // resizing.
                tag.append(" src=\"" + stfn +
                    "\" border=" + style.iTBorder + " width=" + saveim.getWidth() +
                    " height=" + saveim.getHeight() + ">");
                if (backImages.bUseBackImages)
                    tag.append("</a>\r\n");
            } catch (Exception e) {
                // On any failure the tag built so far is returned, and the page is still written.
                e.printStackTrace();
            }
            return tag.toString();
        }

        public void run() {
            try {
                // Controls are disabled on the event thread and the worker waits for that before
                // starting. Later GUI updates use invokeLater because this code runs off the event
                // thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        setControlsEnabled(false);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

            ASystem.setEnv(this, env);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    jProgressBarProcess.setMinimum(0);
                    jProgressBarProcess.setMaximum(cnt);
                }
            });

            int number = 0;
            StringBuffer sbTable = new StringBuffer("<table class=\"" + "thumbnails" + "\"");
            if (style.colors[1] != null)
                sbTable.append(" bgcolor=" + colorToHtmlColor(style.colors[1], mapPredefinedColors));
            sbTable.append(" border=" + parameters.style.iBorder);
            sbTable.append(" cellspacing=" + parameters.style.iCellSpacing);
            sbTable.append(" cellpadding=" + parameters.style.iCellPadding);
            sbTable.append(">\r\n");
            // The width attribute goes only on the first row of cells that is emitted. In separate
            // mode that is the title row, because the flag is set right after it.
            boolean bWidthAdded = false;
            for (int i = 0; i < rows; i++) {
                // In separate mode each grid row becomes three table rows: titles, images,
                // descriptions. Otherwise the title and description share the image cell, split by
                // <br>.
                if (style.bSeparate) {
                    sbTable.append("<tr>\r\n");
                    for (int j = 0; j < cols; j++) {
                        sbTable.append("<td align=center");
                        if (frontImages.bUseCellWidth && !bWidthAdded)
                            sbTable.append(" width=" + frontImages.iCellWidth);
                        sbTable.append(">");
                        sbTable.append(title[i][j] == null ? "&nbsp;" : title[i][j]);
                        sbTable.append("</td>\r\n");
                    }
                    sbTable.append("</tr>\r\n");
                    bWidthAdded = true;
                }
                sbTable.append("<tr>\r\n");
                for (int j = 0; j < cols; j++) {
                    sbTable.append("<td align=center");
                    if (frontImages.bUseCellWidth && !bWidthAdded)
                        sbTable.append(" width=" + frontImages.iCellWidth);
                    sbTable.append(">\r\n");
                    if (!parameters.style.bSeparate) {
                        sbTable.append(title[i][j] == null ? "&nbsp;" : title[i][j]);
                        sbTable.append("<br>\r\n");
                    }
                    if (data[i][j] instanceof AImage) {
                        number++;
                        sbTable.append(saveImagesAndReturnTag(i, j, number));
                        // This is a final copy because the anonymous Runnable cannot read the
                        // changing counter.
                        final int iProgressBarPosition = number;
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                jProgressBarProcess.setValue(iProgressBarPosition);
                            }
                        });

                    } else {
                        sbTable.append("&nbsp;");
                    }
                    if (!parameters.style.bSeparate) {
                        sbTable.append("<br>\r\n");
                        sbTable.append(descr[i][j] == null ? "&nbsp;" : descr[i][j]);
                    }
                    sbTable.append("</td>\r\n");
                }
                sbTable.append("</tr>\r\n");
                if (style.bSeparate) {
                    sbTable.append("<tr>\r\n");
                    for (int j = 0; j < cols; j++) {
                        sbTable.append("<td align=center>");
                        sbTable.append(descr[i][j] == null ? "&nbsp;" : descr[i][j]);
                        sbTable.append("</td>\r\n");
                    }
                    sbTable.append("</tr>\r\n");
                }
                bWidthAdded = true;
            }
            sbTable.append("</table>\r\n");

            try {
                // The charset declared here matches the UTF-8 encoding used when the file is
                // saved.
                StringBuffer sbPage = new StringBuffer(
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r");
                sbPage.append(style.sHtmlTemplate);
                replaceAll(sbPage, "<!--ThumbnailCreator:PageTitle-->", parameters.sPageTitle);
                // The image border color is empty when back images are linked. Otherwise it comes
                // from colors[1], then colors[0], then the default COLOR_IMG_BORDER.
                replaceAll(sbPage,
                        "zennovio_thumbnail_creator_img_border_color",
                        parameters.backImages.bUseBackImages ? "" :
                                (parameters.style.colors[1] != null ? colorToHtmlColor(parameters.style.colors[1], mapPredefinedColors)
                                        : (parameters.style.colors[0] != null ? colorToHtmlColor(parameters.style.colors[0], mapPredefinedColors)
                                        : colorToHtmlColor(Parameters.Style.COLOR_IMG_BORDER, mapPredefinedColors)))
                );
                // colors index use: 0 body background, 1 table background, 2 text, 3 link, 4
                // visited link, 5 active link. Null leaves the attribute out.
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_bgcolor", parameters.style.colors[0] != null ?
                        "bgcolor=" + colorToHtmlColor(parameters.style.colors[0], mapPredefinedColors) :
                        "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_text", parameters.style.colors[2] != null ?
                    "text=" + colorToHtmlColor(parameters.style.colors[2], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_link", parameters.style.colors[3] != null ?
                    "link=" + colorToHtmlColor(parameters.style.colors[3], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_vlink", parameters.style.colors[4] != null ?
                    "vlink=" + colorToHtmlColor(parameters.style.colors[4], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "zennovio_thumbnail_creator_body_alink", parameters.style.colors[5] != null ?
                    "alink=" + colorToHtmlColor(parameters.style.colors[5], mapPredefinedColors) :
                    "");
                replaceAll(sbPage, "<!--ThumbnailCreator:ThumbnailsTable-->", sbTable.toString());
                File fPage = new File(fDestFolder, parameters.sFileName);
                try {
                    AFiles.saveFileFromString(new File(fDestFolder, parameters.sFileName), "UTF-8", sbPage.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The page is opened even if saving threw an IOException.
                Shell.open(fPage.getAbsolutePath());

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Controls are re-enabled whatever happened above, because every earlier step
                // catches its exceptions.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        setControlsEnabled(true);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress bar and label are enabled only while the controls are disabled, that is, during
     * processing. The GUI is refreshed from parameters only on enable.
     */
    private void setControlsEnabled(boolean enabled) {
        setComponentEnabled(this, enabled, true);
        jProgressBarProcess.setValue(0);
        jProgressBarProcess.setEnabled(!enabled);
        jLabelProgress.setEnabled(!enabled);
        if (enabled) {
            parameters.updateGUI(this);
        }
    }

    private void initialize() {
        AppletTools.preload(context);
        setControlsEnabled(true);
    }

    private static final ResourceBundle resBundle =
            ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator");

    static final Map mapPredefinedColors = new LinkedHashMap();

    private JProgressBar jProgressBarProcess;
    private JLabel jLabelProgress;

    private Parameters parameters;

    private Element elParameters = null;
    
    private Element getConfElement(final AppletContext context, final String name,
            final boolean createIfNotExists) {
        // The result passes through the field because the Runnable cannot assign a local variable.
        Runnable action = new Runnable() {
            public void run() {
                elParameters = context.getConfElement(name, createIfNotExists);
            }
        };
        swingExecute(action);
        return elParameters;
    }

    public class ColorIcon implements Icon {

        private int width;
        private int height;
        private Color color;

        public ColorIcon(int width, int height, Color color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Fills and outlines a width x height square offset by one pixel. The x and y
            // arguments are not used.
            int[] xPoints = {1, width+1, width+1, 1};
            int[] yPoints = {1, 1, height+1, height+1};
            g.setColor(color);
            g.fillPolygon(xPoints, yPoints, xPoints.length);
            g.setColor(Color.BLACK);
            g.drawPolygon(xPoints, yPoints, xPoints.length);
        }
    }


    class ComboBoxRenderer extends JLabel
            implements ListCellRenderer {

        Map mapPredefined;
        Color[] colors;
        int idx;

        public ComboBoxRenderer(Map mapPredefined, Color[] colors, int idx) {
            this.mapPredefined = mapPredefined;
            this.colors = colors;
            this.idx = idx;
            setOpaque(true);
            setHorizontalAlignment(LEADING);
            setVerticalAlignment(CENTER);
        }

        /*
         * Sets up the label with the color icon and the text
         * corresponding to the value and returns it.
         */
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // Named entries take their color from the predefined map. Any other value shows the
            // current colors[idx]. The "color_none" entry gets no icon.
            Color color = (Color) mapPredefined.get(value);
            if (color == null)
                color = colors[idx];
            int size = list.getFont().getSize();
            setIcon(resBundle.getString("color_none").equals(value) ? null : new ColorIcon(size, size, color));
            setText((String) value);
            setFont(list.getFont());
            return this;
        }
    }

}
