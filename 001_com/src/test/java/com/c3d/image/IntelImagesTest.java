/*
 * Checks the Intel-backed byte and short images against fixed expected pixels computed through the
 * native library. Covered are arithmetic with constants and with images, 2-D and 1-D convolution,
 * absolute value, bit shifts, resizing, quadrilateral warping and sub-images. The helpers build
 * single-plane images from literal values in row-major order and read them back as signed ints, so
 * each expectation is a plain int array. A fraction in arithmetic stands for that fraction of 128
 * for bytes and of 2048 for shorts, and results saturate at the type's limits.
 */
package com.c3d.image;

import static org.junit.Assert.*;

import com.c3d.util.atomic.Numeric;

import org.junit.Test;

/** Through the IntelJIPL stand-in built by stubs (java.library.path points at it). */
public class IntelImagesTest {

    static IntelBImage bytes(int w, int h, int... v) {
        // Values fill plane 0 in row-major order; pixels left without a value keep their initial
        // contents.
        IntelBImage img = new IntelBImage(w, h, 1);
        for (int i = 0; i < v.length; i++)
            img.data[0][i] = (byte) v[i];
        return img;
    }

    static IntelImage shorts(int w, int h, int... v) {
        IntelImage img = new IntelImage(w, h, 1);
        for (int i = 0; i < v.length; i++)
            img.data[0][i] = (short) v[i];
        return img;
    }

    static int[] values(Jimage img) {
        int[] v = new int[img.width * img.height];
        for (int y = 0; y < img.height; y++)
            for (int x = 0; x < img.width; x++)
                v[y * img.width + x] = img instanceof ShortImage ? img.spixel(x, y, 0) : img.bpixel(x, y, 0);
        return v;
    }

    @Test
    public void byteAlgebraThroughTheNativeLibrary() {
        IntelBImage img = bytes(2, 2, 0, 32, 100, -100);
        // 0.25 is 32 in bytes
        assertArrayEquals(new int[] {32, 64, 127, -68}, values((Jimage) img.plus(new Numeric(0.25))));
        // −100 − 32 = −132 saturates at −128.
        assertArrayEquals(new int[] {-32, 0, 68, -128}, values((Jimage) img.minus(new Numeric(0.25))));
        assertArrayEquals(new int[] {0, 64, 127, -128}, values((Jimage) img.plus(img)));
        assertArrayEquals(new int[] {0, 0, 0, 0}, values((Jimage) img.minus(img)));
        // Times 0.5 halves each pixel, so 100 becomes 50 and −100 becomes −50; the 3x3 kernel with
        // centre 0.5 must agree.
        assertArrayEquals(new int[] {0, 16, 50, -50}, values((Jimage) img.times(new Numeric(0.5))));
        assertArrayEquals(new int[] {0, 16, 50, -50},
                          values(img.convolve(new double[][] {{0, 0, 0}, {0, 0.5, 0}, {0, 0, 0}})));
        // Along [0, 64, 0], the middle is 0.5 × 64 = 32, and each end gets 0.25 × 64 = 16.
        assertArrayEquals(new int[] {16, 32, 16}, values(bytes(3, 1, 0, 64, 0).convolve(new double[] {0.25, 0.5, 0.25})));
        assertArrayEquals(new int[] {0, 32, 100, 100}, values(img.abs()));
        // shift(1) doubles with saturation: 100 becomes 127 and −100 becomes −128. shift(−1)
        // halves.
        assertArrayEquals(new int[] {0, 64, 127, -128}, values(img.shift(1)));
        assertArrayEquals(new int[] {0, 16, 50, -50}, values(img.shift(-1)));
        assertTrue(img.plus(new Numeric(0.25)) instanceof IntelBImage);

        // 64 * .48 = 30, + 64 for the native resize, - 64, * 1.99 = 59
        Jimage big = bytes(2, 2, 64, 64, 64, 64).getScaledInstanceIntel(4, 3);
        assertEquals(4, big.width);
        assertArrayEquals(new int[] {59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59}, values(big));
    }

    @Test
    public void bilinearFromQMapsTheQuadrilateralOntoTheRectangle() {
        // Each of the three rows is the ramp 0, 20, 40.
        IntelBImage ramp = bytes(3, 3, 0, 20, 40, 0, 20, 40, 0, 20, 40);
        double[][] whole = {{0, 0}, {2, 0}, {2, 2}, {0, 2}};
        IntelBImage out = ramp.bilinearFromQ(3, 2, whole);
        assertEquals(3, out.width);
        assertEquals(2, out.height);
        // halved and lifted by 64 for the library, then back: (v/2) * 1.99
        assertArrayEquals(new int[] {0, 19, 39, 0, 19, 39}, values(out));
        // the right half of the source, flipped left to right
        double[][] flip = {{2, 0}, {1, 0}, {1, 2}, {2, 2}};
        // The middle column samples source x = 1.5, which is 30; then (30 / 2) × 1.99 = 29.85 is
        // truncated to 29.
        assertArrayEquals(new int[] {39, 29, 19, 39, 29, 19}, values(ramp.bilinearFromQ(3, 2, flip)));
    }

    @Test
    public void subImagesGiveCompactResults() {
        IntelBImage img = bytes(3, 2, 1, 2, 3, 4, 5, 6);
        // The sub-image keeps columns 1 and 2, that is 2, 3, 5 and 6, and the +32, identity
        // convolution and doubling all act on those four pixels alone.
        Jimage sub = img.subImage(1, 0, 2, 2);
        assertArrayEquals(new int[] {2 + 32, 3 + 32, 5 + 32, 6 + 32}, values((Jimage) sub.plus(new Numeric(0.25))));
        assertArrayEquals(new int[] {2, 3, 5, 6}, values(sub.convolve(new double[][] {{1}})));
        assertArrayEquals(new int[] {4, 6, 10, 12}, values(((IntelBImage) sub).shift(1)));
        // getPlane keeps the Intel class and gives a single plane.
        Jimage plane = new IntelBImage(2, 1, 2).getPlane(1);
        assertTrue(plane instanceof IntelBImage);
        assertEquals(1, plane.planes);
    }

    @Test
    public void shortAlgebraThroughTheNativeLibrary() {
        IntelImage img = shorts(2, 2, 0, 512, 32700, -2048);
        // 0.25 is 512 in shorts
        assertArrayEquals(new int[] {512, 1024, 32767, -1536}, values((Jimage) img.plus(new Numeric(0.25))));
        assertArrayEquals(new int[] {-512, 0, 32188, -2560}, values((Jimage) img.minus(new Numeric(0.25))));
        // Doubling −2048 gives −4096, still in range.
        assertArrayEquals(new int[] {0, 1024, 32767, -4096}, values((Jimage) img.plus(img)));
        assertArrayEquals(new int[] {0, 256, 16350, -1024},
                          values(img.convolve(new double[][] {{0.5}})));
        assertArrayEquals(new int[] {0, 512, 32700, -2048}, values(img.convolve(new double[] {0, 1, 0})));
        assertArrayEquals(new int[] {0, 512, 32700, 2048}, values(img.abs()));
        // shift(−2) divides by 4: 32700 becomes 8175 and −2048 becomes −512.
        assertArrayEquals(new int[] {0, 128, 8175, -512}, values(img.shift(-2)));
        // 1024 * .48 = 491, + 1024, - 1024, * 1.99 = 977
        Jimage big = shorts(2, 1, 1024, 1024).getScaledInstance(3, 2);
        assertArrayEquals(new int[] {977, 977, 977, 977, 977, 977}, values(big));
        // Resizing an IntelImage must return an IntelImage.
        assertTrue(big instanceof IntelImage);
    }
}
