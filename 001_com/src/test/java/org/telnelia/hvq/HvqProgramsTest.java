/*
 * Runs this module's HVQ command-line programs in child JVMs inside a temporary folder and checks
 * the files or text they produce. Inputs are written as raw bytes, as Java-serialized int arrays
 * for codebooks and encoding tables, or as PNG images; outputs are read back with
 * HVQtrainer.readCodeBook, HVQtabenc.readtable or ImageIO. The cases cover JPEGser's three image
 * passes, the trainer making level 1 from level 0, the table encoder and decoder and their refusal
 * of other serialized objects, codebook refinement, the two stream correlators, and MatchBuilder's
 * disparity table.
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
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HvqProgramsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File dir() { return tmp.getRoot(); }

    File file(String name, byte[] data) throws Exception {
        File f = new File(dir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Uses Java serialization, the form in which these programs read codebooks and tables.
     */
    File object(String name, Object o) throws Exception {
        File f = new File(dir(), name);
        ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream(f));
        s.writeObject(o);
        s.close();
        return f;
    }

    byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir(), name).toPath());
    }

    static int[][] level0() {
        // Level-0 codebook: 256 one-element codewords, codeword i holding gray value i.
        int[][] cb = new int[256][1];
        for (int i = 0; i < 256; i++)
            cb[i][0] = i;
        return cb;
    }

    /** A square PNG: left half a, right half b. */
    void png(String name, int size, int a, int b) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                img.setRGB(x, y, (x < size / 2 ? a : b) * 0x010101);
        ImageIO.write(img, "png", new File(dir(), name));
    }

    @Test
    public void jpegserWritesThreePassesOfBlocks() throws Exception {
        png("flat.png", 16, 192, 192);
        // Image names come on stdin relative to the folder prefix in the first argument;
        // missing.png does not exist, yet the run exits 0 and the output holds flat.png alone.
        ProgramRun r = new ProgramRun(dir(), "flat.png\nmissing.png\n".getBytes(),
                                      "org.telnelia.hvq.JPEGser", dir().getPath() + "/", "out.bin");
        assertEquals(0, r.exitCode);
        byte[] s = read("out.bin");
        // One image gives three square passes of 512, 256 and 128 pixels: 262144 + 65536 + 16384 =
        // 344064 bytes.
        assertEquals(512 * 512 + 256 * 256 + 128 * 128, s.length);
        // sharpening kernel sums to 0.4, applied along rows and columns
        assertEquals(Jimage.fpixelToupixel(0.5f * 0.4f * 0.4f), s[0] & 0xff);
        assertEquals(Jimage.fpixelToupixel(0.5f * 0.4f * 0.4f), s[512 * 512 - 1] & 0xff);
        assertEquals(192, s[512 * 512] & 0xff);
        assertEquals(192, s[s.length - 1] & 0xff);
    }

    @Test
    public void trainerMakesTheNextLevel() throws Exception {
        object("lev0", level0());
        // 1000 pairs alternating (40, 40) and (220, 220): i % 4 is 0 for every other pair, so each
        // kind occurs 500 times.
        byte[] pairs = new byte[2000];
        for (int i = 0; i < pairs.length; i += 2) {
            pairs[i] = (byte) (i % 4 == 0 ? 40 : 220);
            pairs[i + 1] = (byte) (i % 4 == 0 ? 40 : 220);
        }
        file("train.bin", pairs);
        ProgramRun r = new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtrainer",
                                      "lev0", "lev1", "enc1.tb", "train.bin");
        assertEquals(0, r.exitCode);
        // Besides its files the trainer prints the encoding table as C source on stdout, and this
        // header must appear there.
        assertTrue(r.text().contains("\nint enc1[256*256]={"));
        int[][] cb = HVQtrainer.readCodeBook(new FileInputStream(new File(dir(), "lev1")));
        int[][] enc = HVQtabenc.readtable(new FileInputStream(new File(dir(), "enc1.tb")));
        assertEquals(256, cb.length);
        assertEquals(2, cb[0].length);
        assertEquals(256, enc.length);
        assertEquals(256, enc[0].length);
        // The two vectors must get different codes whose codewords lie near their pixels: first
        // element under 60 for the dark one, second over 200 for the bright one.
        assertNotEquals(enc[40][40], enc[220][220]);
        // codes run 0..255
        for (int x = 0; x < 256; x++)
            for (int y = 0; y < 256; y++)
                assertTrue(enc[x][y] >= 0 && enc[x][y] < 256);
        assertTrue(cb[enc[40][40]][0] < 60);
        assertTrue(cb[enc[220][220]][1] > 200);
        // The trainer also writes three JPEG pictures, and each must decode.
        for (String pic : new String[] {"freq1.jpg", "lev1.jpg", "slev1.jpg"})
            assertNotNull(pic, ImageIO.read(new File(dir(), pic)));
    }

    @Test
    public void tableEncoderAndDecoder() throws Exception {
        // A 256 by 256 table indexed by a byte pair: (1, 2) codes to 7 and (255, 0) to 9; the odd
        // trailing byte 5 forms no pair, so the output is just 7, 9.
        int[][] table = new int[256][256];
        table[1][2] = 7;
        table[255][0] = 9;
        object("enc", table);
        file("in.bin", new byte[] {1, 2, (byte) 255, 0, 5});
        assertEquals(0, new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtabenc", "enc", "in.bin", "out.bin").exitCode);
        assertArrayEquals(new byte[] {7, 9}, read("out.bin"));

        // Ten codewords {i, 100 + i}: decoding codes 7 and 9 writes each codeword's two values,
        // giving 7, 107, 9, 109.
        int[][] cb = new int[10][];
        for (int i = 0; i < 10; i++)
            cb[i] = new int[] {i, 100 + i};
        object("cb", cb);
        assertEquals(0, new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtabdec", "cb", "out.bin", "dec.bin").exitCode);
        assertArrayEquals(new byte[] {7, 107, 9, 109}, read("dec.bin"));
        // Fed in.bin, which holds codes such as 255 that this ten-entry codebook lacks, the
        // decoder exits with 1.
        assertEquals(1, new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtabdec", "cb", "in.bin", "bad.bin").exitCode);
        // a table file holding anything but int arrays is refused
        object("evil", "not a table");
        assertEquals(1, new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtabenc", "evil", "in.bin", "x").exitCode);
        // and a codebook holding an object of any class is refused before it is built
        object("map", new java.util.Hashtable());
        assertTrue(new ProgramRun(dir(), null, "org.telnelia.hvq.HVQtabdec", "map", "out.bin", "x").err.contains("InvalidClassException"));
    }

    @Test
    public void refinerTakesTheWeightedMean() throws Exception {
        // Codeword 3 is (100, 50) and the only encoded vector, code 3, carries raw (120, 50); the
        // result (104, 50) equals (4 * 100 + 120) / 5, the old value weighted 4 to 1 here, and
        // unused codeword 4 comes out (0, 0).
        int[][] cb = new int[256][2];
        cb[3] = new int[] {100, 50};
        object("old", cb);
        file("enc.bin", new byte[] {3});
        file("raw.bin", new byte[] {120, 50});
        ProgramRun r = new ProgramRun(dir(), null, "org.telnelia.hvq.CodebookRefiner", "old", "new", "enc.bin", "raw.bin");
        assertEquals(0, r.exitCode);
        int[][] refined = HVQtrainer.readCodeBook(new FileInputStream(new File(dir(), "new")));
        assertArrayEquals(new int[] {104, 50}, refined[3]);
        assertArrayEquals(new int[] {0, 0}, refined[4]);
        assertNotNull(ImageIO.read(new File(dir(), "new.jpg")));
    }

    @Test
    public void correlatorsCompareFiles() throws Exception {
        // a runs through (37 i) mod 251 and inv mirrors each byte as 255 minus it, so a correlates
        // with itself at 1 and with inv at exactly -1.
        byte[] a = new byte[200], inv = new byte[200];
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) ((i * 37) % 251);
            inv[i] = (byte) (255 - (a[i] & 0xff));
        }
        file("a", a);
        file("inv", inv);
        assertEquals(1.0, Double.parseDouble(new ProgramRun(dir(), null, "org.telnelia.hvq.StreamCorrelator", "a", "a").text()), 1e-9);
        assertEquals(-1.0, Double.parseDouble(new ProgramRun(dir(), null, "org.telnelia.hvq.StreamCorrelator", "a", "inv").text()), 1e-9);
        // vector distances of a stream and its inverse are the same
        assertEquals(1.0, Double.parseDouble(new ProgramRun(dir(), null, "org.telnelia.hvq.VectorDifferenceStream", "a", "2", "inv", "2").text()), 1e-9);
        // A non-numeric dimension makes the program print NumberFormatException on stdout, which
        // is what text() reads.
        assertTrue(new ProgramRun(dir(), null, "org.telnelia.hvq.VectorDifferenceStream", "a", "x", "inv", "2").text()
                   .contains("NumberFormatException"));
    }

    @Test
    public void matchBuilderFindsTheShiftBetweenCodewords() throws Exception {
        // Codeword 1 is codeword 0's 4x4 patch shifted one step along x and clamped at the far
        // edge, placed element by element through xmap and ymap, so pair (0, 1) must come out as x
        // disparity -1, y 0, correlation 1.
        int[][] p = {{3, 9, 1, 7}, {8, 2, 6, 4}, {5, 11, 0, 12}, {10, 1, 13, 2}};
        int[][] cb = new int[256][16];
        for (int i = 0; i < 16; i++) {
            int x = HVQtrainer.xmap[i], y = HVQtrainer.ymap[i];
            cb[0][i] = p[x][y];
            cb[1][i] = p[Math.min(x + 1, 3)][y];
        }
        object("cb", cb);
        ProgramRun r = new ProgramRun(dir(), null, "org.telnelia.hvq.MatchBuilder", "cb");
        assertEquals(0, r.exitCode);
        String[] lines = r.text().split("\n");
        assertEquals("double matchtab[256*256*3]={", lines[0]);
        // One header line plus one line per ordered codeword pair, 256 * 256 of them; index 2 is
        // pair (0, 1), right after pair (0, 0).
        assertEquals(1 + 256 * 256, lines.length);
        assertEquals("/*0 1 xdisparity=*/-1.0,/* ydisparity=*/0.0,/* corr=*/1.0, ", lines[2]);
        assertTrue(lines[lines.length - 1].trim().endsWith("};"));
        // Without a codebook argument the program prints its usage on stderr.
        assertTrue(new ProgramRun(dir(), null, "org.telnelia.hvq.MatchBuilder").err.contains("Usage: java MatchBuilder codebook"));
    }
}
