package org.telnelia.hvq;

import static org.junit.Assert.*;

import org.junit.Test;

public class HvqRulesTest {
    @Test
    public void splitGivesEachClusterItsOwnCodeAndMean() {
        int[][] lev0 = HvqProgramsTest.level0();
        HVQtrainer t = new HVQtrainer(8, 8, 8, lev0);
        for (int i = 0; i < 500; i++) {
            t.takeSample(10, 30);
            t.takeSample(200, 100);
        }
        int[][] q = t.getQuantizer();
        double[][] cb = t.getCodebook();
        assertNotEquals(q[10][30], q[200][100]);
        assertEquals(10, cb[q[10][30]][0], 0.5);
        assertEquals(30, cb[q[10][30]][1], 0.5);
        assertEquals(200, cb[q[200][100]][0], 0.5);
        // codes run 0..255
        for (int x = 0; x < 256; x++)
            for (int y = 0; y < 256; y++)
                assertTrue(q[x][y] >= 0 && q[x][y] < 256);
    }

    @Test
    public void pixelStreamWalksTheWindowFirstIndexFastest() {
        int[][] patch = {{0, 1, 2}, {10, 11, 12}, {20, 21, 22}};
        PixelStream s = new PixelStream(patch, 1, 1, 2);
        double[] seen = new double[4];
        for (int i = 0; i < 4; i++)
            seen[i] = s.nextValue();
        assertArrayEquals(new double[] {11, 21, 12, 22}, seen, 0);
        assertFalse(s.hasMore());
        assertEquals(0, s.nextValue(), 0);
        s.reset();
        assertEquals(11, s.nextValue(), 0);
    }

    @Test
    public void constantStreamCorrelatesFully() {
        int[][] flat = {{5, 5, 5}, {5, 5, 5}, {5, 5, 5}};
        int[][] ramp = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}};
        assertEquals(1.0, StreamCorrelator.correlate(new PixelStream(flat, 0, 0, 3), new PixelStream(ramp, 0, 0, 3)), 0);
        assertEquals(5.0, VectorDifferenceStream.delta(new double[] {1, 2}, new double[] {4, 6}), 0);
    }
}
