/*
 * Tests DrawRGBImageFilter's per-channel mapping: values are clamped between the lower and upper
 * bounds, stretched to the full range, then gamma-corrected, and crossed bounds collapse to their
 * midpoint.
 */
package com.c3d.gui.draw2d;

import static org.junit.Assert.*;

import org.junit.Test;

public class DrawRGBImageFilterTest {
    @Test
    public void boundsAndGammaMapEachChannel() {
        DrawRGBImageFilter f = new DrawRGBImageFilter();
        // A fresh filter returns the pixel unchanged, alpha included.
        assertEquals(0x80FF4010, f.filterRGB(0, 0, 0x80FF4010));
        f.setLB(0.2);
        f.setUB(0.6);
        // Changing the bounds marks the filter as not current.
        assertFalse(f.isCurrent());
        f.setGamma(2);
        // 102 is 0.4, stretched to 0.5, then 0.5^(1/2)
        assertEquals(0xff000000 | 180 << 16 | 255 << 8, f.filterRGB(0, 0, 0xff000000 | 102 << 16 | 200 << 8 | 20));
        // the same settings given to the constructor
        assertEquals(0xff000000 | 180 << 16 | 255 << 8, new DrawRGBImageFilter(0.2, 0.6, 2).filterRGB(0, 0, 0xff000000 | 102 << 16 | 200 << 8 | 20));
    }

    @Test
    public void crossedBoundsMeetInTheMiddle() {
        DrawRGBImageFilter f = new DrawRGBImageFilter(0.8, 0.2, -3);
        f.setGamma(1);
        // Bounds of 0.8 and 0.2 both become 0.5, so 100 maps to 0 and 200 to 255.
        assertEquals(0.5, f.getLB(), 1e-9);
        assertEquals(0.5, f.getUB(), 1e-9);
        assertEquals(0xff00ff00, f.filterRGB(0, 0, 0xff000000 | 100 << 16 | 200 << 8));
    }
}
