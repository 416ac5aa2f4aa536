/*
 * Exercises the HIPS image classes. The tests cover writing and reading byte, float and
 * three-component point files, keeping sequence history and parameters across a rewrite, refusing
 * malformed headers, closing files and raising write errors, loading a PNG as three frames, and
 * showing a frame through an AWT image producer. They also cover resampling and piping images
 * through external programs, one at a time or through a filter bank. Files come from the image
 * classes' writeToFile or are assembled byte by byte from a header string plus little-endian data,
 * inside a JUnit temporary folder. The last test runs HipsFloatImage's main in a separate process.
 */
package com.c3d.image.hips;

import static org.junit.Assert.*;

import com.c3d.test.ProgramRun;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HipsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path is resolved against the working directory when the class loads, so the tests depend
     * on where they are started.
     */
    static final String NEG = new File("../stubs/bin/neg").getAbsolutePath();

    /** A HIPS header: the lines after the magic, then the string table bytes. */
    static byte[] header(String lines, String strings) {
        // The header is plain ASCII, so String.getBytes gives its bytes directly.
        return ("HIPS\n" + lines + strings).getBytes();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Little-endian floats, as the HIPS files hold them. */
    static byte[] floats(float... v) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        for (int i = 0; i < v.length; i++)
            d.writeInt(Integer.reverseBytes(Float.floatToIntBits(v[i])));
        return buf.toByteArray();
    }

    static HipsByteImage bytes(int w, int h, int n, int k) {
        HipsByteImage img = new HipsByteImage(w, h, n, k);
        // n × k frames in all; frame f's pixel i is 10f + i, so frame 1 at index 11 holds 21.
        for (int f = 0; f < n * k; f++)
            for (int i = 0; i < w * h; i++)
                img.getFrame(f)[i] = (byte) (10 * f + i);
        return img;
    }

    File file(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void byteFloatAndPoint3fFilesReadAndWrite() throws Exception {
        File f = new File(tmp.getRoot(), "b.hips");
        bytes(4, 3, 2, 1).writeToFile(f.getPath());
        HipsByteImage b = (HipsByteImage) HIPS.loadImage(f.getPath());
        assertEquals(4, b.ocols());
        assertEquals(2, b.numImage());
        assertEquals(21, b.getFrame(1)[11]);

        HipsFloatImage fl = new HipsFloatImage(3, 2, 1, 1);
        fl.getFrame(0)[4] = 2.5f;
        fl.writeToFile(f.getPath());
        HipsFloatImage fb = (HipsFloatImage) HIPS.loadImage(f.getPath());
        assertEquals(2.5f, fb.getFrame(0)[4], 0);
        // A grey pixel comes back as three equal components.
        assertArrayEquals(new float[] {2.5f, 2.5f, 2.5f}, fb.getPixel(1, 1, 0), 0);
        // a stack of three grey float images: each image is one frame
        HipsFloatImage stack = new HipsFloatImage(3, 2, 3, 1);
        for (int k = 0; k < 3; k++)
            stack.getFrame(k)[4] = k + 0.5f;
        // The third argument picks the image in the stack, and float coordinates give the same
        // pixel.
        assertArrayEquals(new float[] {1.5f, 1.5f, 1.5f}, stack.getPixel(1, 1, 1), 0);
        assertArrayEquals(new float[] {2.5f, 2.5f, 2.5f}, stack.getPixel(1f, 1f, 2), 0);

        byte[] p3 = concat(header("\n\n1\n\n1\n2\n1\n2\n0\n0\n1012\n1\n0\n0\n0\n0\n", ""),
                           floats(1, 2, 3, 4, 5, 6));
        File pf = file("p.hips", p3);
        HipsFloatImage points = (HipsFloatImage) HIPS.loadImage(pf.getPath());
        assertEquals(3, points.num_frame());
        // The triples are split into one frame per component: pixel 1 is (4, 5, 6), so frame 0
        // holds 4 and frame 2 holds 6.
        assertEquals(4f, points.getFrame(0)[1], 0);
        assertEquals(6f, points.getFrame(2)[1], 0);
        assertArrayEquals(new float[] {4, 5, 6}, points.getPixel(1, 0, 0), 0);
        assertEquals(1, points.numImage());
        HipsPoint3fImage raw = new HipsPoint3fImage(pf.getPath());
        raw.writeToFile(f.getPath());
        // Rewriting the point file must reproduce its bytes exactly.
        assertArrayEquals(p3, Files.readAllBytes(f.toPath()));

        // a frame larger than a pipe's buffer comes through a filter whole
        float[] xyz = new float[3 * 256 * 256];
        for (int i = 0; i < xyz.length; i++)
            xyz[i] = i % 1000 + 1;
        File big = file("big.hips", concat(header("\n\n1\n\n256\n256\n256\n256\n0\n0\n1012\n1\n0\n0\n0\n0\n", ""), floats(xyz)));
        HipsFloatImage piped = (HipsFloatImage) HIPS.filter(new HipsPoint3fImage(big.getPath()), "cat");
        for (int i = 0; i < 256 * 256; i++)
            for (int c = 0; c < 3; c++)
                assertEquals(xyz[3 * i + c], piped.getFrame(c)[i], 0);
    }

    @Test
    public void historyAndParametersSurviveARoundTrip() throws Exception {
        // The history field's length, 18, is the length of the 18-character history string that
        // follows. The parameter lines give gain inline as 7 and note as the 5 bytes hello.
        byte[] data = concat(header("orig\nseq\n1\ndate\n2\n2\n2\n2\n0\n0\n0\n1\n18\n",
                                    "a history of 18 b\n0\n2\ngain i 1 7\nnote c 5 0\n5\nhello"),
                             new byte[] {1, 2, 3, 4});
        File f = file("h.hips", data);
        HipsByteImage img = new HipsByteImage(f.getPath());
        assertEquals("a history of 18 b\n", img.seq_history());
        assertEquals("7", img.getParam("gain"));
        assertEquals("hello", img.getParam("note"));
        img.writeToFile(f.getPath());
        HipsByteImage back = new HipsByteImage(f.getPath());
        assertEquals("a history of 18 b\n", back.seq_history());
        assertEquals("7", back.getParam("gain"));
        assertEquals("hello", back.getParam("note"));
        // The pixel bytes 1, 2, 3, 4 survive the rewrite.
        assertEquals(4, back.getFrame(0)[3]);
    }

    @Test
    public void filesAreClosedAndWriteErrorsRaised() throws Exception {
        File b = new File(tmp.getRoot(), "b.hips"), f = new File(tmp.getRoot(), "f.hips");
        bytes(4, 3, 1, 1).writeToFile(b.getPath());
        new HipsFloatImage(3, 2, 1, 1).writeToFile(f.getPath());
        // /proc/self/fd lists this process's open descriptors on Linux. Ten loads must add fewer
        // than five, which leaves room for descriptors opened elsewhere.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 5; i++) {
            new HipsByteImage(b.getPath());
            new HipsFloatImage(f.getPath());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
        // a frame that fails part way is raised, not taken as written
        OutputStream full = new OutputStream() {
            int n;
            // The stream fails on its 101st byte, inside a 16x16 frame of 256 bytes.
            public void write(int c) throws IOException { if (++n > 100) throw new IOException("disk full"); }
        };
        try {
            bytes(16, 16, 1, 1).writeToStream(new DataOutputStream(full));
            fail("write error lost");
        } catch (IOException e) {
            assertEquals("disk full", e.getMessage());
        }
    }

    @Test
    public void headerErrorsAreRefused() throws Exception {
        // The first has the wrong magic, the second a row count of −1, and the last two differ
        // only in the type letter of a parameter line; each must give exactly this HipsException
        // text.
        String[] bad = {
            "HIPZ\n\n\n1\n\n1\n1\n1\n1\n0\n0\n0\n1\n0\n0\n0\n0\n",
            "HIPS\n\n\n1\n\n-1\n1\n1\n1\n0\n0\n0\n1\n0\n0\n0\n0\n",
            "HIPS\n\n\n1\n\n1\n1\n1\n1\n0\n0\n0\n1\n0\n0\n1\nnote c 5 3\n4\nabcd",
            "HIPS\n\n\n1\n\n1\n1\n1\n1\n0\n0\n0\n1\n0\n0\n1\nnote x 5 3\n4\nabcd",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                new HipsHeader(new DataInputStream(new ByteArrayInputStream(bad[i].getBytes())));
                fail("accepted header " + i);
            } catch (HipsException e) {
                assertEquals("Can't initialise image", e.toString());
            }
        }
    }

    @Test
    public void pngLoadsAsThreeFramesAndShowsThroughTheProducer() throws Exception {
        BufferedImage png = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        png.setRGB(2, 1, 0x102030);
        File f = new File(tmp.getRoot(), "c.png");
        ImageIO.write(png, "png", f);
        HipsByteImage img = (HipsByteImage) HIPS.loadImage(f.getPath());
        assertEquals(3, img.num_frame());
        // Pixel (2, 1) splits 0x102030 into the frames' 16, 32 and 48.
        assertArrayEquals(new float[] {0x10, 0x20, 0x30}, img.getPixel(2, 1, 0), 0);

        HipsByteImage grey = bytes(2, 2, 2, 1);
        assertArrayEquals(new float[] {13, 13, 13}, grey.getPixel(1, 1, 1), 0);
        int[] rgb = grey.rgbPixels(1);
        // Image 1's pixel 3 is 10 + 3 = 13, or 0x0d, packed as opaque grey.
        assertEquals(0xff0d0d0d, rgb[3]);
        Image awt = Toolkit.getDefaultToolkit().createImage(new HipsProducer(grey, 1));
        int[] grabbed = new int[4];
        assertTrue(new PixelGrabber(awt, 0, 0, 2, 2, grabbed, 0, 2).grabPixels());
        // The producer must deliver the same ints that rgbPixels gives.
        assertArrayEquals(rgb, grabbed);
        HipsFloatImage fl = new HipsFloatImage(2, 1, 1, 1);
        fl.getFrame(0)[1] = 4;
        assertEquals(0xffffffff, fl.rgbPixels(0)[1]);
        // In a float frame holding 0 and 4, 4 shows as white and 0 as black.
        assertEquals(0xff000000, fl.rgbPixels(0)[0]);
    }

    @Test
    public void scaleResamplesEachFrame() {
        HipsByteImage img = new HipsByteImage(4, 2, 1, 1);
        byte[] f = img.getFrame(0);
        for (int i = 0; i < 8; i++)
            f[i] = (byte) (i < 4 ? 100 : 200);
        HipsByteImage half = img.scale(0.5, 1.0);
        assertEquals(2, half.ocols());
        // The & 0xff mask reads the byte as unsigned, since 200 is stored as a negative byte.
        assertEquals(100, half.getFrame(0)[1] & 0xff, 1);
        assertEquals(200, half.getFrame(0)[2] & 0xff, 1);
        HipsFloatImage fl = new HipsFloatImage(2, 2, 1, 1);
        java.util.Arrays.fill(fl.getFrame(0), 3f);
        // Doubling a 2x2 frame gives 16 pixels, and a constant 3 stays 3 at the last one, index
        // 15.
        assertEquals(3f, fl.scale(2, 2).getFrame(0)[15], 1e-4);
    }

    @Test
    public void filtersRunAsExternalPrograms() throws Exception {
        HipsByteImage img = bytes(4, 3, 1, 1);
        HipsByteImage neg = (HipsByteImage) HIPS.filter(img, NEG);
        // Pixel 5 holds 5, and negation gives 250.
        assertEquals((byte) (255 - 5), neg.getFrame(0)[5]);
        assertEquals(5, ((HipsByteImage) HIPS.filter(img, "cat")).getFrame(0)[5]);
        try {
            // false exits with failure, which must raise HipsException.
            HIPS.filter(img, "false");
            fail();
        } catch (HipsException e) {
        }

        HipsFilterBank bank = new HipsFilterBank();
        // An empty bank returns the very image it is given.
        assertSame(img, bank.filter(img));
        bank.addFilter(NEG);
        assertEquals((byte) 250, ((HipsByteImage) bank.filter(img)).getFrame(0)[5]);
        bank.addFilter(NEG);
        // Two negations cancel, bringing 250 back to 5.
        assertEquals(5, ((HipsByteImage) bank.filter(img)).getFrame(0)[5]);
        bank.addFilter("cat");
        assertEquals(7, ((HipsByteImage) bank.filter(img)).getFrame(0)[7]);
        bank.clearFilters();
        bank.addFilter("/no/such/program");
        try {
            // A program that cannot be run raises the bank's own exception type.
            bank.filter(img);
            fail();
        } catch (HipsFilterBank.HipsFilterBankException e) {
        }
    }

    @Test
    public void floatMainReadsItsFixedFile() throws Exception {
        float[] v = new float[64];
        for (int i = 0; i < 64; i++)
            v[i] = i / 2f;
        // On a Unix file system the backslashes are ordinary characters, so this is one file in
        // the temporary folder, and ProgramRun is given that folder.
        file("d:\\c3d\\java\\hips\\small_float.hips",
             concat(header("\n\n1\n\n8\n8\n8\n8\n0\n0\n3\n1\n0\n0\n0\n0\n", ""), floats(v)));
        ProgramRun r = new ProgramRun(tmp.getRoot(), null, "com.c3d.image.hips.HipsFloatImage");
        assertEquals(0, r.exitCode);
        // v[i] = i / 2, so the output starts 0.0 0.5 1.0 1.5 and includes the last value, 31.5.
        assertTrue(r.text(), r.text().contains("0.0 0.5 1.0 1.5"));
        assertTrue(r.text().contains("31.5"));
    }
}
