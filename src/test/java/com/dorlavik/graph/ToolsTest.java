package com.dorlavik.graph;

// J20: a histogram made by the cell function graph.Tools.createHistogram (through the stand-in
// core) is drawn into a cell by XCRMultiGraph.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;

import dorlavik.cell.Cell;
import dorlavik.cell.renderer.XCRMultiGraph;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.s7.CoreFolder;

public class ToolsTest {
    @Rule
    public CoreFolder tmp = new CoreFolder();

    @Test
    public void histogramCellFunctionGivesAGraphThatDrawsIntoACell() throws Exception {
        ASysProc p = tmp.env.newProcedure("com.dorlavik.graph.Tools.createHistogram(double[], int)");
        p.setArgDoubles("y", new double[] {1, 2, 2, 3, 3, 3, 4});
        p.setArgInt("nBars", 4);
        String xml = ASysProcTools.execAndGetString(tmp.env, p, "result");
        assertTrue(xml, xml.contains("<MultiGraph"));

        XCRMultiGraph renderer = new XCRMultiGraph();
        Cell cell = new Cell(xml);
        cell.modification = 1;
        assertTrue(renderer.prepare(cell, 80, 60));
        BufferedImage image = (BufferedImage)((ImageIcon)renderer.getIcon()).getImage();
        int drawn = 0;
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 80; x++)
                if ((image.getRGB(x, y) >>> 24) != 0)
                    drawn++;
        assertTrue("drawn pixels: " + drawn, drawn > 100);
    }

    @Test
    public void graphsScaleLargeYLabelsAndTakeAFlatLine() throws Exception {
        // values up to 50000 are scripted as 0..5 with ",*1e4" in the axis caption
        Graph g = new Graph();
        assertTrue(g.createGraph(new double[] {0, 50000}, 0, 1));
        assertEquals(4, g.aYScaleExp);
        MultiGraph m = new MultiGraph();
        m.createGraph(new double[] {0, 50000}, 0, 1);
        assertEquals(4, m.aYScaleExp);
        // mergeGraphs resets the exponent to -1 before setDefaults
        m.aYScaleExp = -1;
        m.setDefaults();
        assertEquals(4, m.aYScaleExp);
        // all-zero values give equal y bounds
        assertTrue(new Graph().createGraph(new double[] {0, 0, 0}, 0, 1));
    }
}
