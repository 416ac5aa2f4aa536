/*
 * Runs the second module's HVQ programs in child JVMs, which here take their data on stdin and
 * write to stdout or named files. MKlev0 writes the identity codebook, JPEGser writes one
 * sharpened 512-pixel pass as signed bytes, HVQtrainer builds level 1 from level 0 and a stream of
 * pixel pairs, and HVQtabenc encodes that same stream with the table the trainer wrote. Both
 * reading programs must refuse a serialized Hashtable.
 */
package org.telnelia.hvq;

import static org.junit.Assert.*;

import com.c3d.image.Jimage;
import com.c3d.test.ProgramRun;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Hvq002ProgramsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File dir() { return tmp.getRoot(); }

    int[][] codebook(String name) throws Exception {
        return HVQtrainer.readCodeBook(new FileInputStream(new File(dir(), name)));
    }

    @Test
    public void mklev0WritesTheIdentityCodebook() throws Exception {
        // The result must be the identity codebook, 256 one-element codewords with codeword i
        // holding i, as entry 200 shows.
        assertEquals(0, new ProgramRun(dir(), null, "org.telnelia.hvq.MKlev0", "lev0").exitCode);
        int[][] cb = codebook("lev0");
        assertEquals(256, cb.length);
        assertEquals(1, cb[0].length);
        assertEquals(200, cb[200][0]);
    }

    @Test
    public void jpegserWritesSignedBytesOfTheSharpenedSquare() throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                img.setRGB(x, y, 0x404040);
        ImageIO.write(img, "png", new File(dir(), "flat.png"));
        // With one image and no output file argument the bytes come on stdout: a single 512 by 512
        // pass, whose first and last bytes must match since the image is flat.
        ProgramRun r = new ProgramRun(dir(), "flat.png\n".getBytes(), "org.telnelia.hvq.JPEGser", dir().getPath() + "/");
        assertEquals(0, r.exitCode);
        assertEquals(512 * 512, r.out.length);
        // 0x40 is fpixel -0.5; the kernel sums to 0.4 along rows and columns
        assertEquals(Jimage.fpixelTobpixel(-0.5f * 0.4f * 0.4f), r.out[0]);
        assertEquals(r.out[0], r.out[r.out.length - 1]);
    }

    @Test
    public void trainerAndEncoderFormTheNextLevel() throws Exception {
        int[][] lev0 = new int[256][1];
        for (int i = 0; i < 256; i++)
            lev0[i][0] = i;
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(dir(), "lev0")));
        o.writeObject(lev0);
        o.close();
        // a two-tone image's stream: pairs (20, 20) and (230, 230)
        byte[] pairs = new byte[10001];
        // The odd final byte stays 0 and forms no full pair, so the encoder later writes 5000
        // codes, not 5001.
        for (int i = 0; i + 1 < pairs.length; i += 2)
            pairs[i] = pairs[i + 1] = (byte) (i % 4 == 0 ? 20 : 230);
        ProgramRun t = new ProgramRun(dir(), pairs, "org.telnelia.hvq.HVQtrainer", "lev0", "lev1", "enc1");
        assertEquals(0, t.exitCode);
        int[][] cb = codebook("lev1");
        int[][] enc = HVQtabenc.readtable(new FileInputStream(new File(dir(), "enc1")));
        assertEquals(256, cb.length);
        assertEquals(2, cb[0].length);
        assertEquals(256, enc[255].length);
        assertNotEquals(enc[20][20], enc[230][230]);
        // Each codeword element must sit within 1 of its pixel value.
        assertEquals(20, cb[enc[20][20]][0], 1);
        assertEquals(230, cb[enc[230][230]][1], 1);
        assertNotNull(ImageIO.read(new File(dir(), "lev1.jpg")));
        // the picture places codeword element i at (xmap(i), ymap(i))
        assertEquals(0, HVQtrainer.xmap(2));
        assertEquals(3, HVQtrainer.xmap(5));
        assertEquals(1, HVQtrainer.ymap(2));

        // The encoder reads the same stream and writes one byte per pair; pair 0 is (20, 20), and
        // pair 4999 starts at i = 9998, where 9998 % 4 = 2, so it is (230, 230).
        ProgramRun e = new ProgramRun(dir(), pairs, "org.telnelia.hvq.HVQtabenc", "enc1");
        assertEquals(0, e.exitCode);
        assertEquals(5000, e.out.length);
        assertEquals((byte) enc[20][20], e.out[0]);
        assertEquals((byte) enc[230][230], e.out[4999]);

        // a codebook or table holding an object of any class is refused before it is built
        o = new ObjectOutputStream(new FileOutputStream(new File(dir(), "map")));
        o.writeObject(new java.util.Hashtable());
        o.close();
        assertTrue(new ProgramRun(dir(), pairs, "org.telnelia.hvq.HVQtrainer", "map", "lev2", "enc2").err.contains("InvalidClassException"));
        assertTrue(new ProgramRun(dir(), pairs, "org.telnelia.hvq.HVQtabenc", "map").err.contains("InvalidClassException"));
    }
}
