/*
 * Lets the user place, drag and delete marker points over a binary mask, and splits that mask into
 * the particles the points hit (mask 1) and the rest (mask 0). Points are stored as interleaved
 * image coordinates in pointXY, grown by addPoint, and an ImagePointsIcon draws them as crosses on
 * a label above mask 1's layer. The mouse handlers share a lock state. Moving picks the nearest
 * point in reach. Pressing adds, grabs or removes a point and sets rebuildMask. Dragging moves the
 * grabbed point. Releasing runs buildSecondMask and notifies the ValueListener. setArgOwner must
 * run before any rebuild, since its env feeds the image operations.
 */
package com.dorlavik.component;

import tornetro.ASysEnv;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.AImageArith;
import tornetro.lib.AImageParticles;
import tornetro.lib.ATools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

import dorlavik.arg.ArgOwner;

/**
 * <p>
 * Описание: Компонент для выбора частиц, помеченных точками, на двоичном
 * изображении.</p>
 * <p>
 * Компонент имеет базовый фон и 2 черно-белых изображения - маски.
 * </p>
 * <p>
 * Компонент добавляет к двоичному изображению собственно точки (в виде крестов
 * фиксированного размера), строит вторую маску, выделяя частицы, на которые
 * попали точки. Первая получается вычитанием из исходной маски второй.</p>
 */
public class CImageParticlesSelector extends CImageMask
{

    // Список точек-участников
    public int[] pointXY = null;
    /**
     * Semantic strings kept in the same order as pointXY and removed by index together with their
     * point; one is recorded per addPoint call only while a listener is set.
     */
    public List semantics;

    // кол-во точек на изображении и над каждой из них крестик
    // размером pntMarkerSize
    public int pointCount = 0;
    /**
     * Arm length of each cross in screen pixels; the icon draws nothing when it is below 1.
     */
    public int pntMarkerSize = MARKER_SIZE;

    /**
     * connectivity and particleModel are passed unchanged to getSelectedParticles.
     */
    public int connectivity = 4;
    public int particleModel = 0;

    /**
     * Capacity counted in points; pointXY holds twice as many ints.
     */
    private int pointMaxCount = 0;
    private ValueListener listener;
    private ArgOwner owner;
    private ASysEnv env;
    private static final int MARKER_SIZE = 5;

    /**
     * Appends a point and grows capacity from 0 to 256 and then by doubling. The 257th point turns
     * 256 slots (512 ints) into 512 slots (1024 ints), and only the 2*pointCount ints in use are
     * copied. It returns the new count, so the new point's index is the result minus 1.
     */
    public int addPoint(int x, int y, String semantic)
    {
        if (pointCount == pointMaxCount) {
            int newLen = (pointMaxCount == 0) ? 256 : pointMaxCount * 2;
            int[] newXY = new int[newLen * 2];
            if (pointCount > 0) {
                System.arraycopy(pointXY, 0, newXY, 0, pointCount * 2);
            }
            pointXY = newXY;
            pointMaxCount = newLen;
        }
        pointXY[pointCount * 2] = x;
        pointXY[pointCount * 2 + 1] = y;
        pointCount++;
        if (listener != null) {
            if (semantics == null) {
                semantics = new ArrayList();
            }
            semantics.add(semantic);
        }
        return pointCount;
    }

    public void setValueListener(ValueListener listener)
    {
        this.listener = listener;
    }

    public void setArgOwner(ArgOwner owner)
    {
        this.owner = owner;
        // buildSecondMask uses this env for every image operation.
        this.env = owner.getEnv(null);
    }

    private void firePointsChanged()
    {
        if (listener != null) {
            listener.pointsChanged(pointCount, pointXY, semantics);
        }
    }

    public void setMask(int index, AImage mask)
    {
        if (index == 0 && mask != null) {
            super.setMask(index, mask);
        } else {
            super.setMask(index, mask);
        }
    }

    /**
     * Recomputes mask 1 as the particles of mask 0 hit by the current points, then replaces mask 0
     * by subabs of itself and the new mask 1. With takeSecond and an existing mask 1, mask 0 is
     * first replaced by subabs of both masks before the search.
     */
    public void buildSecondMask(boolean takeSecond, boolean repaint)
    {
        if (mask[0] == null) {
            return;
        }
// Вторая маска:
// * частицы, попавшие на точки
        if (takeSecond && mask[1] != null) {
            mask[0] = AImageArith.subabs(env, mask[0], mask[1]);
        }
        // AArrays.copy passes only the 2*pointCount ints in use, leaving out spare capacity.
        mask[1] = AImageParticles.getSelectedParticles(env, mask[0],
                AArrays.copy(pointXY, 0, pointCount * 2), connectivity,
                particleModel);
        mask[0] = AImageArith.subabs(env, mask[0], mask[1]);
// Чистим следы из кэша
        Iterator i = imageTiles.entrySet().iterator();
        // Nulls the cached tiles of both masks so the next paint renders the new ones; the mask
        // labels themselves are kept.
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getKey().toString().startsWith("mask#")) {
                e.setValue(null);
            }
        }
        if (repaint) {
            jLayeredPane.repaint();
        }
    }

    public interface ValueListener extends EventListener
    {

        /**
         * getSemantic labels a point added by a click. pointsChanged gets the live arrays after
         * each finished edit, and pointXY may be longer than 2*pointCount.
         */
        String getSemantic();

        void pointsChanged(int pointCount, int[] pointXY, List semantics);
    }

    /**
     * Maps a screen position to an image pixel by dividing by viewScale and truncating, then
     * passes each coordinate through ATools.median with 0 and the last index. For example, x 9 at
     * viewScale 2 gives 4.
     */
    private int[] screenToImage(int x, int y)
    {
        int[] result = new int[2];
        result[0] = ATools.median((int) (x / viewScale), 0, imageWidth - 1);
        result[1] = ATools.median((int) (y / viewScale), 0, imageHeight - 1);
        return result;
    }

/**
 * Иконка для отображения точек-маркеров
 *
 */
    private class ImagePointsIcon implements Icon
    {

        public ImagePointsIcon()
        {
        }

        public int getIconWidth()
        {
            return scaledWidth;
        }

        public int getIconHeight()
        {
            return scaledHeight;
        }

        public synchronized void paintIcon(Component c, Graphics g, int x, int y)
        {

            if (pointCount == 0 || pointXY == null || pntMarkerSize < 1) {
                return;
            }
            // XOR with 0xffffff inverts mask 1's RGB so the crosses contrast with it; blue
            // 0x0000FF yields 0xFFFF00.
            g.setColor(new Color(0xffffff ^ maskColor[1].getRGB()));
            for (int i = 0; i < pointCount; i++) {
                // Adding 0.5 centres the cross on the pixel, so x 10 at viewScale 2 lands at 21.
                int xx = (int) ((pointXY[i * 2] + 0.5) * viewScale);
                int yy = (int) ((pointXY[i * 2 + 1] + 0.5) * viewScale);
                // Draws a horizontal bar, a vertical bar and a 3x3 centre dot; with size 5 the
                // arms span xx-2 to xx+2.
                g.fillRect(xx - pntMarkerSize / 2, yy, pntMarkerSize, 1);
                g.fillRect(xx, yy - pntMarkerSize / 2, 1, pntMarkerSize);
                g.fillRect(xx - 1, yy - 1, 3, 3);
            }
        }
    }

    protected void reinitViewer()
    {
        super.reinitViewer();
        // The marker label must cover the whole scaled image so that every point can be drawn.
        pointsLabel.setBounds(0, 0, scaledWidth, scaledHeight);
    }

    JLabel pointsLabel = new JLabel();

    public CImageParticlesSelector()
    {
        jInit();
    }

    public CImageParticlesSelector(int imageLayer, int mask0Layer, int mask1Layer)
    {
        super(imageLayer, mask0Layer, mask1Layer);
        jInit();
    }

    private void jInit()
    {
        pointsLabel.setOpaque(false);
        // Placeholder bounds; reinitViewer gives the label its real size.
        pointsLabel.setBounds(0, 0, -1, -1);
        pointsLabel.setIcon(new ImagePointsIcon());
        // One layer above mask 1 keeps the markers on top of both masks.
        jLayeredPane.add(pointsLabel, new Integer(maskLayer[1] + 1));

        jLayeredPane.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                jLayeredPane_mouseMoved(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                jLayeredPane_mouseDragged(e);
            }
        });
        jLayeredPane.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                jLayeredPane_mousePressed(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                jLayeredPane_mouseReleased(e);
            }
        });
    }

//Захват точек мышью
    private static final int MOUSE_FREE = 0;
    /**
     * Mode values index mouseLockCursors: free shows the default cursor and a locked point shows
     * the hand.
     */
    private static final int MOUSE_LOCK_POINT = 1;
    /**
     * Catch distance in screen pixels.
     */
    private static final int MOUSE_CATCH = 4;
    private static final Cursor[] mouseLockCursors = {
        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), };

    private int mouseLockMode = MOUSE_FREE;
    private int mouseLockPoint = -1;
    private boolean mouseLeftBtnPressed = false;
    /**
     * Set by press or drag when the points change, and consumed once on release.
     */
    private boolean rebuildMask = false;
    private float lockX, lockY;

    /**
     * Resets to free, then locks onto the nearest point whose dx and dy both lie within
     * MOUSE_CATCH / viewScale image pixels, which is 4 screen pixels. At viewScale 2 that is 2
     * image pixels. When no point is near, mouseLockPoint keeps its old value and the free mode
     * tells the other handlers to ignore it.
     */
    private void jLayeredPane_mouseMoved(MouseEvent e)
    {
// Ищем, нет ли рядом с курсором точки для захвата

        mouseLockMode = MOUSE_FREE;
        int[] ms = screenToImage(e.getX(), e.getY());
        float mind2 = Float.MAX_VALUE;
        for (int i = 0; i < pointCount; i++) {
            float dx = Math.abs(ms[0] - pointXY[i * 2]);
            float dy = Math.abs(ms[1] - pointXY[i * 2 + 1]);
            float d2 = ATools.sqr(dx) + ATools.sqr(dy);
            if (dx <= MOUSE_CATCH / viewScale && dy <= MOUSE_CATCH / viewScale) {
                mouseLockMode = MOUSE_LOCK_POINT;
                if (d2 < mind2) {
                    mind2 = d2;
                    mouseLockPoint = i;
                }
            }
        }
        jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);

    }

    private void jLayeredPane_mousePressed(MouseEvent e)
    {
        // Remembered so that only drags that began with the left button move points.
        mouseLeftBtnPressed = (e.getButton() == MouseEvent.BUTTON1);
        if (!mouseLeftBtnPressed) {
            // A right click on a grabbed point deletes it. Its semantic is removed by index and
            // the following x,y pairs shift one slot left, so deleting index 1 of 3 copies pair 2
            // into slot 1.
            if (e.getButton() == MouseEvent.BUTTON3 &&
              mouseLockMode == MOUSE_LOCK_POINT)
            {
                if (semantics != null) {
                    semantics.remove(mouseLockPoint);
                }
                if (mouseLockPoint < (pointCount - 1)) {
                    System.arraycopy(pointXY, (mouseLockPoint + 1) * 2, pointXY,
                      mouseLockPoint * 2, (pointCount - mouseLockPoint - 1) * 2);
                }
                pointCount--;
                rebuildMask = true;
            }
        } else {
            // On a left press, an empty spot adds and grabs a new point. A grabbed point jumps to
            // the cursor only if it is at least one pixel away.
            int[] ms = screenToImage(e.getX(), e.getY());
            switch (mouseLockMode) {
                case MOUSE_FREE:
                    // addPoint возвращает количество точек, захватываем последнюю
                    mouseLockPoint = addPoint(ms[0], ms[1], listener != null ?
                      listener.getSemantic() : null) - 1;
                    if (mouseLockPoint >= 0) {
                        mouseLockMode = MOUSE_LOCK_POINT;
                        jLayeredPane.setCursor(mouseLockCursors[mouseLockMode]);
                        rebuildMask = true;
                    }
                    break;
                case MOUSE_LOCK_POINT:
                    rebuildMask = (Math.abs(pointXY[mouseLockPoint * 2] - ms[0]) >= 1 ||
                      Math.abs(pointXY[mouseLockPoint * 2 + 1] - ms[1]) >= 1);
                    if (rebuildMask) {
                        pointXY[mouseLockPoint * 2] = ms[0];
                        pointXY[mouseLockPoint * 2 + 1] = ms[1];
                    }
                    break;
            }
        }
        // Only the marker layer repaints here; the mask rebuild waits until release.
        if (rebuildMask) {
            pointsLabel.repaint();
        }
    }

    private void jLayeredPane_mouseDragged(MouseEvent e)
    {
        if (!mouseLeftBtnPressed) {
            return;
        }
        int[] ms = screenToImage(e.getX(), e.getY());
        switch (mouseLockMode) {
            case MOUSE_LOCK_POINT:
                if (Math.abs(pointXY[mouseLockPoint * 2] - ms[0]) >= 1 ||
                  Math.abs(pointXY[mouseLockPoint * 2 + 1] - ms[1]) >= 1) {
                    pointXY[mouseLockPoint * 2] = ms[0];
                    pointXY[mouseLockPoint * 2 + 1] = ms[1];
                    rebuildMask = true;
                }
                // Also repaints when the press already set rebuildMask, even if this drag event
                // did not move the point.
                if (rebuildMask) {
                    pointsLabel.repaint();
                }
                break;
        }
        return;
    }

    private void jLayeredPane_mouseReleased(MouseEvent e)
    {

        // Rebuilds the masks once per gesture, notifies the listener and clears the flag; this
        // happens for any released button.
        if (rebuildMask) {
            buildSecondMask(true, true);
            firePointsChanged();
            rebuildMask = false;
        }
        // Re-runs hover detection so the lock state and cursor match the updated point list, for
        // example after a deletion.
        jLayeredPane_mouseMoved(e);
        return;
    }

}
