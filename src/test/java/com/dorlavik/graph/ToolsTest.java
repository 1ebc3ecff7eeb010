package com.dorlavik.graph;

// J20: a histogram made by the cell function graph.Tools.createHistogram (through the stand-in
// core) is drawn into a cell by XCRMultiGraph.

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dorlavik.cell.Cell;
import dorlavik.cell.renderer.XCRMultiGraph;
import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;
import tornetro.s7.S7SysEnv;

public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void histogramCellFunctionGivesAGraphThatDrawsIntoACell() throws Exception {
        String lib = ASystem.getLibraryPath();
        ASysEnv env = new S7SysEnv(lib, new String[] {"/local/lib/folder", lib, "/local/folder", tmp.getRoot().getPath()});
        String xml;
        ASystem.regiserSuspendable(Thread.currentThread());
        try {
            ASysProc p = env.newProcedure("com.dorlavik.graph.Tools.createHistogram(double[], int)");
            p.setArgDoubles("y", new double[] {1, 2, 2, 3, 3, 3, 4});
            p.setArgInt("nBars", 4);
            xml = ASysProcTools.execAndGetString(env, p, "result");
        } finally {
            ASystem.unregiserSuspendable(Thread.currentThread());
            env.dispose();
        }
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
}
