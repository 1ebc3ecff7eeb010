/*
 * Overlays two optional masks on the tiled image viewer inherited from CImage, each in its own
 * layer of jLayeredPane. reinitMasks places one label per tile per mask, and each label's
 * ImageMaskIcon renders its tile only when painted, caching the ARGB result in the shared
 * imageTiles map under a "mask#index,col,row" key. Replacing a mask nulls those cache values so
 * the next paint rebuilds them. Changing alpha or colour only stores the value, and the next paint
 * recolours the cached tile in place.
 */
package com.dorlavik.component;

import tornetro.ARendererBGRA;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

public class CImageMask extends CImage
{
    // Слои для размещения масок применительно к jLayeredPane
    public int[] maskLayer = { 1, 2 };

    // Собственно, маски
    protected AImage[] mask = { null, null };
    /**
     * Per-mask opacity, multiplied by 255 and rounded when a tile is painted, so 1 gives alpha
     * 255.
     */
    protected float[] maskAlpha = { 1, 1 };
    /**
     * Colour for set mask pixels; only its RGB part is used, because paintIcon drops its alpha
     * byte.
     */
    protected Color[] maskColor = { Color.white, Color.blue };

    public CImageMask() {
    }

    public CImageMask(int imageLayer, int mask0Layer, int mask1Layer) {
        super(imageLayer);
        maskLayer[0] = mask0Layer;
        maskLayer[1] = mask1Layer;
    }

    protected void reinitViewer() {
        super.reinitViewer();
        reinitMasks();
    }

    /**
     * Removes the labels of both mask layers and lays out a fresh grid matching the image tiles.
     * Each cell starts at the sum of the preceding widths and heights, so colWidths {400, 120}
     * puts the second column at x = 400.
     */
    protected void reinitMasks() {
        clearLayer(maskLayer[0]);
        clearLayer(maskLayer[1]);
        int imgY = 0;
        int imgX;
        // Boxed Integer constraints make JLayeredPane.add treat the value as a layer; an int
        // argument would select add(Component, int) and be read as a position instead.
        Integer[] mLayer = { new Integer(maskLayer[0]), 
                new Integer(maskLayer[1]) };
        for (int r = 0; r < rowCount; r++) {
            imgX = 0;
            for (int c = 0; c < colCount; c++) {
                JLabel label0 = new JLabel(new ImageMaskIcon(0, c, r));
                JLabel label1 = new JLabel(new ImageMaskIcon(1, c, r));
                label0.setBounds(imgX, imgY, colWidths[c], rowHeights[r]);
                label1.setBounds(imgX, imgY, colWidths[c], rowHeights[r]);
                jLayeredPane.add(label0, mLayer[0]);
                jLayeredPane.add(label1, mLayer[1]);
                imgX += colWidths[c];
            }
            imgY += rowHeights[r];
        }
    }

    /**
     * Only this mask's cached tiles are invalidated, by nulling their values, so paintIcon finds
     * null and renders them again.
     */
    public void setMask(int index, AImage mask) {
        this.mask[index] = mask;
        reinitMasks();
        if (imageTiles!=null) {
            // The trailing comma matches the "mask#index,col,row" keys built in paintIcon.
            String prefix = "mask#" + index + ",";
            Iterator i = imageTiles.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                if (e.getKey().toString().startsWith(prefix))
                    e.setValue(null);
            }
        }
    }

    public void setMasks(AImage mask0, AImage mask1) {
        mask[0] = mask0;
        mask[1] = mask1;
        reinitMasks();
        if (imageTiles!=null) {
          // Вычищаем в кэше все mask#
            Iterator i = imageTiles.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                if (e.getKey().toString().startsWith("mask#"))
                    e.setValue(null);
            }
        }
    }

    /**
     * Only stores the alpha; cached tiles pick it up on their next paint, which the repaint flag
     * requests at once.
     */
    public void setMaskAlpha(int index, float alpha, boolean repaint) {
        maskAlpha[index] = alpha;
        if (repaint)
            jLayeredPane.repaint();
    }

    public void setMaskColor(int index, Color color, boolean repaint)
    {
        maskColor[index] = color;
        if (repaint)
            jLayeredPane.repaint();
    }

/**
 * Иконка для отображения одного тайла маски
 *
 */
    private class ImageMaskIcon implements Icon {
        // Альфа и цвет, с которыми построен закэшированный тайл
        private byte alpha;
        /**
         * alpha and bit1Color hold what this icon's cached tile was last built or recoloured with;
         * paintIcon compares them with the current settings.
         */
        private int maskIndex, bit1Color;

    // Индексы тайла в двумерном массиве иконок
        private int col,row;

        public ImageMaskIcon(int maskIndex,int col,int row)
        {
            this.maskIndex = maskIndex;
            this.col = col;
            this.row = row;
        }

        public int getIconWidth()
        {
            return colWidths[col];
        }

        public int getIconHeight()
        {
            return rowHeights[row];
        }

        public synchronized void paintIcon(Component c, Graphics g, int x, int y){
            BufferedImage img = null;
            String hashKey = new StringBuffer().append("mask#").append(
                maskIndex).append(",").
                append(col).append(",").append(row).toString();
            img = (BufferedImage) imageTiles.get(hashKey);
            try {
                // The byte cast wraps values above 127, e.g. 200 becomes -56, but the later shift
                // by 24 drops the sign bits and still yields 0xC8000000.
                byte newAlpha = (byte)ATools.median(Math.round(
                    maskAlpha[maskIndex] * 255),0,255);
                int newColor = maskColor[maskIndex].getRGB() & 0x00ffffff;
                if (img==null && mask[maskIndex]!=null) {
                    int cWidth = colWidths[col];
                    int cHeight = rowHeights[row];
                    // The frame starts at col*400, row*400 and has the tile's width and height.
                    ARendererBGRA.Frame frame = new ARendererBGRA.Frame(col * 400, row * 400,
                        cWidth, cHeight);
                    alpha = newAlpha;
                    bit1Color = newColor;
                    int[] rgb = mask[maskIndex].renderToBGRA_Unprop(
                        scaledWidth, scaledHeight, frame, alpha, 0);
                    // Пиксели нулевого бита становятся прозрачными
                    int bit0 = (alpha << 24) | 0;
                    // Остальные получают цвет маски с заданной альфой
                    int bit1 = bit0 | newColor;
                    // Pixels equal to bit0, meaning the current alpha over black, become 0, which
                    // is fully transparent. Every other pixel gets the mask colour at that alpha,
                    // so blue at alpha 255 gives 0xFF0000FF.
                    for (int i = 0; i < rgb.length; i++) {
                        if (rgb[i] == bit0)
                            rgb[i] = 0;
                        else
                            rgb[i] = bit1;
                    }
                    img = new BufferedImage(cWidth, cHeight,
                        BufferedImage.TYPE_INT_ARGB);
                    img.setRGB(0, 0, cWidth, cHeight, rgb, 0, cWidth);
                    imageTiles.put(hashKey,img);
                } else if ( img!=null && (newAlpha!=alpha ||
                    newColor!=bit1Color) )
                {
                    alpha = newAlpha;
                    bit1Color = newColor;
                    // getData returns a copy of the raster, so the edited copy must be written
                    // back by setData below.
                    Raster r=img.getData(); DataBuffer buff=r.getDataBuffer();
                    int len=buff.getSize();

                    int colorMask = 0x00ffffff;
                    int bit1 = ((alpha << 24) & (~0x00ffffff)) | bit1Color;
                    for (int i=0;i<len;i++) {
                        // Transparent pixels have RGB 0 and stay untouched; every pixel with a
                        // non-zero colour gets the new alpha and colour.
                        int elem = (buff.getElem(i) & colorMask);
                        if (elem!=0) buff.setElem(i,bit1);
                    }
                    img.setData(r);
                }

                if (img!=null) g.drawImage(img, x, y, null);
            } catch (Exception ignore) {
            }
        }
    }

}
