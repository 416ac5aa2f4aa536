/*
 * Checks the byte, short and float image classes. The tests cover PNG loading, one shared scale
 * linking the unsigned, signed-byte, short and float views of a pixel, arithmetic and operators,
 * convolution, scaling, plane concatenation and JPEG writing. They also check that sub-images
 * address their parent's storage through a start index and scan-line length. The same assertions
 * run for each representation, so expected values are written in the common float scale: unsigned
 * 192 is byte 64, short 1024 and float 0.5. The conversion test pins down that scale and its
 * saturation directly.
 */
package com.c3d.image;

import static org.junit.Assert.*;

import com.c3d.operators.Doperator;
import com.c3d.operators.Identity;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JimageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A 4x3 grey PNG whose pixel (x, y) is 64 + 32x + 16y, i.e. bpixel -64 + 32x + 16y. */
    String png() throws Exception {
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                img.setRGB(x, y, (64 + 32 * x + 16 * y) * 0x010101);
        File f = dir.newFile("grey.png");
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    @Test
    public void imageAlgebraOnEachRepresentation() throws Exception {
        String file = png();
        Jimage[] images = {new ByteImage(1), new ShortImage(1), new FloatImage(1)};
        for (int k = 0; k < images.length; k++) {
            Jimage img = images[k];
            assertTrue(img.getImage(file));
            assertEquals(4, img.width);
            // Pixel (3, 0) holds 64 + 32 × 3 = 160, which the views read as unsigned 160, byte 32,
            // float 0.25 and short 512.
            assertEquals(160, img.upixel(3, 0, 0));
            assertEquals(32, img.bpixel(3, 0, 0));
            assertEquals(0.25f, img.fpixel(3, 0, 0), 1e-6);
            assertEquals(512, img.spixel(3, 0, 0));

            Jimage plus = (Jimage) img.plus(new Numeric(0.25));
            // Adding 0.25 adds 32 in byte terms, so 32 becomes 64.
            assertEquals(64, plus.bpixel(3, 0, 0));
            Jimage twice = (Jimage) img.plus(img);
            assertEquals(0.5f, twice.fpixel(3, 0, 0), 1e-6);
            assertEquals(0.0f, ((Jimage) img.minus(img)).fpixel(2, 2, 0), 1e-6);
            assertEquals(0.125f, ((Jimage) img.times(new Numeric(0.5))).fpixel(3, 0, 0), 1e-2);
            assertEquals(0.125f, ((Jimage) img.divide(new Numeric(2))).fpixel(3, 0, 0), 1e-3);
            // Inject with MINUS subtracts pixel by pixel. DIVIDE of an image by itself gives 1 at
            // (3, 0), where the pixel is non-zero.
            assertEquals(0.0f, ((Jimage) img.Inject(img, Doperator.MINUS)).fpixel(0, 1, 0), 1e-6);
            assertEquals(1.0f, ((Jimage) img.Inject(img, Doperator.DIVIDE)).fpixel(3, 0, 0), 1e-2);
            Jimage same = (Jimage) img.Map(new Identity());
            // Map must keep the image's own class.
            assertEquals(img.getClass(), same.getClass());
            assertEquals(img.fpixel(3, 2, 0), same.fpixel(3, 2, 0), 1e-2);
            assertNotSame(Universal.undefinedValue, Doperator.SUBS.apply(img, new Numeric(1)));

            Jimage sharp = img.convolve(new double[][] {{0, 0, 0}, {0, 2, 0}, {0, 0, 0}});
            // The only weight is a centre of 2, so 0.25 doubles to 0.5.
            assertEquals(0.5f, sharp.fpixel(3, 0, 0), 1e-6);
            Jimage blur = img.convolve(new double[] {0.25, 0.5, 0.25});
            // The image is linear in x and y, and the symmetric kernel sums to 1, so an interior
            // pixel is unchanged.
            assertEquals(img.fpixel(1, 1, 0), blur.fpixel(1, 1, 0), 1e-2);
            Jimage big = img.getScaledInstance(8, 6);
            assertEquals(8, big.width);
            // Doubling to 8x6 maps the bottom-right pixel (7, 5) to the source's bottom-right
            // pixel (3, 2).
            assertEquals(img.fpixel(3, 2, 0), big.fpixel(7, 5, 0), 1e-6);
            Jimage sub = img.subImage(1, 1, 2, 2);
            // The sub-image starts at (1, 1), so its (1, 1) is the parent's (2, 2).
            assertEquals(img.fpixel(2, 2, 0), sub.fpixel(1, 1, 0), 1e-6);
            Jimage two = (Jimage) img.concat(sub);
            assertEquals(2, two.planes);
            assertEquals(sub.fpixel(1, 1, 0), two.fpixel(1, 1, 1), 1e-6);
            // Pixel (0, 0) is unsigned 64, or float −0.5, so its absolute value is 0.5.
            assertEquals(0.5f, img.abs().fpixel(0, 0, 0), 1e-6);
            assertEquals(img.fpixel(0, 0, 0), img.getPlane(0).fpixel(0, 0, 0), 1e-6);
            // The unsigned values sum to 12 × 64 + 32 × 6 × 3 + 16 × 3 × 4 = 1536 = 12 × 128, so
            // the float sum is 0 and adding 0.25 to all 12 pixels gives 3.
            assertEquals(0.25f * 12, plus.sum(0), 0.05);

            File jpg = new File(dir.getRoot(), "out" + k + ".jpg");
            img.putJPEGImage(jpg.getPath(), 100);
            Jimage back = new ByteImage(1);
            assertTrue(back.getImage(jpg.getPath()));
            // At JPEG quality 100, a pixel must come back within 3 unsigned levels.
            assertEquals(img.upixel(2, 1, 0), back.upixel(2, 1, 0), 3);
        }
        // A missing file makes getImage return false rather than throw.
        assertFalse(new FloatImage(1).getImage(new File(dir.getRoot(), "none.png").getPath()));
    }

    @Test
    public void sixteenBitGreyLoadsItsStoredLevels() throws Exception {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_USHORT_GRAY);
        img.getRaster().setSample(1, 0, 0, 64 * 257);
        File f = dir.newFile("grey16.png");
        ImageIO.write(img, "png", f);
        Jimage back = new ByteImage(1);
        assertTrue(back.getImage(f.getPath()));
        // The 16-bit sample 64 × 257 = 16448 must load as the 8-bit level 64.
        assertEquals(64, back.upixel(1, 0, 0));
    }

    @Test
    public void conversionsShareOneScaleAndSaturate() {
        // Unsigned and signed byte differ by an offset of 128.
        assertEquals(-128, Jimage.upixelTobpixel(0));
        assertEquals(255, Jimage.bpixelToupixel((byte) 127));
        assertEquals(-1.0f, Jimage.bpixelTofpixel((byte) -128), 0);
        assertEquals(127, Jimage.fpixelTobpixel(2.0f));
        assertEquals(-128, Jimage.fpixelTobpixel(-1.0f));
        assertEquals(0.5f, Jimage.upixelTofpixel(192), 0);
        assertEquals(0, Jimage.fpixelToupixel(-3.0f));
        assertEquals(255, Jimage.fpixelToupixel(1.0f));
        // Short is the signed byte times 16, so unsigned 0, or byte −128, is −2048.
        assertEquals(-2048, Jimage.upixelTospixel(0));
        // 1024 / 16 = 64 as a byte, and plus 128 is unsigned 192.
        assertEquals(192, Jimage.spixelToupixel(1024));
        // 0xffff & −1024 is 64512; read back as the signed −1024, it gives −64 + 128 = 64.
        assertEquals(64, Jimage.spixelToupixel(0xffff & -1024)); // the 16-bit sample, as ShortImage passes it
        assertEquals(0.5f, Jimage.spixelTofpixel((short) 1024), 0);
        assertEquals(Short.MAX_VALUE, Jimage.fpixelTospixel(20.0f));
        assertEquals(-2048, Jimage.bpixelTospixel((short) -128));
        assertEquals(1.0f, Jimage.fsaturate(1.5f), 0);
        assertEquals(-128, Jimage.bsaturate(-300));
        assertEquals(127, Jimage.bsaturate(300.0f));
        assertEquals(Short.MIN_VALUE, Jimage.ssaturate(-40000));
        assertEquals(Short.MAX_VALUE, Jimage.ssaturate(1e9f));
    }

    @Test
    public void subImagesShareTheParentsLayout() {
        ByteImage img = new ByteImage(5, 4, 1);
        for (int i = 0; i < 20; i++)
            img.data[0][i] = (byte) i;
        ByteImage sub = (ByteImage) img.subImage(1, 2, 3, 2);
        // The sub-image starts at row 2, column 1 of a 5-wide parent: 2 × 5 + 1 = 11.
        assertEquals(11, sub.startindata);
        assertEquals(5, sub.scanlinelength);
        // (1, 1) lands at 11 + 5 + 1 = 17 in the shared array.
        assertEquals(17, sub.bpixel(1, 1, 0));
        assertEquals(13, sub.bpixel(9, -1, 0)); // clamped to (2, 0)
        // The write goes into the parent's array at index 11, the parent's (1, 2).
        sub.setPixel(0, 0, 0, (byte) 99);
        assertEquals(99, img.bpixel(1, 2, 0));
        // arithmetic on a sub-image makes a compact result
        ByteImage sum = (ByteImage) sub.plus(new Numeric(0.0));
        assertEquals(0, sum.startindata);
        // The compact result's scan line is the sub-image width, 3, not the parent's 5.
        assertEquals(3, sum.scanlinelength);
        assertEquals(17, sum.bpixel(1, 1, 0));
        FloatImage f = new FloatImage(new float[][] {new float[20]}, 5, 4);
        assertFalse(f.isROI());
        assertTrue(f.subImage(1, 1, 2, 2).isROI());
        // Map and concat read a sub-image through its layout, in each representation
        Jimage[] images = {new ByteImage(1), new ShortImage(1), new FloatImage(1)};
        for (int k = 0; k < images.length; k++) {
            Jimage i4x2 = images[k], i2x2 = images[k].oneOfThese();
            i4x2.setDimensions(4, 2);
            i2x2.setDimensions(2, 2);
            for (int p = 0; p < 8; p++)
                i4x2.setPixel(p % 4, p / 4, 0, p / 8.0);
            Jimage mapped = (Jimage) i4x2.subImage(1, 0, 2, 2).Map(new Identity());
            // Sub-image (0, 0) is parent pixel 1, or 0.125, and (1, 1) is parent pixel 6, or 0.75.
            assertEquals(0.125f, mapped.fpixel(0, 0, 0), 0);
            assertEquals(0.75f, mapped.fpixel(1, 1, 0), 0);
            Jimage both = (Jimage) i4x2.concat(i2x2);
            assertEquals(2, both.planes);
            // Plane 0 of the result is the 4x2 image, whose (0, 1) and (1, 1) are pixels 4 and 5.
            assertEquals(0.5f, both.fpixel(0, 1, 0), 0);
            assertEquals(0.625f, both.fpixel(1, 1, 0), 0);
            // an image of another kind is copied in
            Jimage other = images[(k + 1) % 3].oneOfThese();
            other.setDimensions(4, 2);
            other.setPixel(3, 1, 0, 0.5);
            Jimage mixed = (Jimage) i4x2.concat(other);
            assertEquals(0.875f, mixed.fpixel(3, 1, 0), 0);
            assertEquals(0.5f, mixed.fpixel(3, 1, 1), 0);
            // the top row keeps the parent's packed layout, and a subscript counts from the start
            Jimage top = i4x2.subImage(0, 0, 4, 1);
            // The top row's (3, 0) is 0.375, and adding 0.125 gives 0.5.
            assertEquals(0.5f, ((Jimage) top.plus(new Numeric(0.125))).fpixel(3, 0, 0), 0);
            assertEquals(0.375f, ((Jimage) top.times(new Numeric(1))).fpixel(3, 0, 0), 0);
            // The sub-image starts at parent index 1 × 4 + 1 = 5, and its subscript 0 is that
            // element.
            assertEquals(i4x2.fsubscript(5), i4x2.subImage(1, 1, 2, 1).fsubscript(0), 0);
        }
    }

    @Test
    public void colourImagesKeepThreePlanes() throws Exception {
        BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(1, 0, 0xff8000);
        rgb.setRGB(0, 1, 0xc8285a);
        File f = dir.newFile("c.png");
        ImageIO.write(rgb, "png", f);
        Jimage[] images = {new FloatImage(3), new ShortImage(3)};
        for (int k = 0; k < images.length; k++) {
            Jimage img = images[k];
            assertTrue(img.getImage(f.getPath()));
            assertEquals(0xffff8000, img.rgbpixel(1, 0));
            // A pixel never set reads as opaque black.
            assertEquals(0xff000000, img.rgbpixel(0, 0));
            assertEquals(0xffc8285a, img.rgbpixel(0, 1));
            File jpg = new File(dir.getRoot(), "c" + k + ".jpg");
            img.putJPEGImage(jpg.getPath(), 100);
            // JPEG output from a three-plane image must keep three colour components.
            assertEquals(3, ImageIO.read(jpg).getColorModel().getNumColorComponents());
        }
    }
}
