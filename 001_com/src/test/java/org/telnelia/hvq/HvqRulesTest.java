/*
 * Checks how PixelStream walks a square window of a patch and what it returns past the end, plus
 * StreamCorrelator.correlate and VectorDifferenceStream.delta on small inputs.
 */
package org.telnelia.hvq;

import static org.junit.Assert.*;

import org.junit.Test;

public class HvqRulesTest {
    @Test
    public void pixelStreamWalksTheWindowFirstIndexFastest() {
        int[][] patch = {{0, 1, 2}, {10, 11, 12}, {20, 21, 22}};
        // A window of size 2 at (1, 1) gives 11, 21, 12, 22; past its end it returns 0 until
        // reset.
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
        // delta of (1, 2) and (4, 6) is the Euclidean distance, sqrt(9 + 16) = 5.
        assertEquals(5.0, VectorDifferenceStream.delta(new double[] {1, 2}, new double[] {4, 6}), 0);
    }
}
