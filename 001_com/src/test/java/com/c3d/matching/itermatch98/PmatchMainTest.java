/*
 * Tests the IterMatch98 matcher both in-process and through PmatchMain, which ProgramRun starts in
 * a child JVM with a list of directories on stdin. Each directory gets a random byte texture as
 * leftex00.hips and a copy shifted by a known (dx, dy) as rigtex00.hips. The matcher's three-frame
 * float field must then hold dx in frame 0, dy in frame 1 and 1.0 in frame 2 away from the
 * borders. Other cases cover a missing image, -h and an unknown option, a float left image, and
 * the bound on the search range.
 */
package com.c3d.matching.itermatch98;

import static org.junit.Assert.*;

import com.c3d.image.hips.HIPS;
import com.c3d.image.hips.HipsByteImage;
import com.c3d.image.hips.HipsFloatImage;
import com.c3d.test.ProgramRun;

import java.io.File;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PmatchMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Image width and height in pixels; every generated pair and every index y * W + x below uses
     * these.
     */
    static final int W = 24, H = 20;

    /** A random texture, and the same texture moved by (dx, dy). */
    static HipsByteImage[] pair(int dx, int dy, long seed) {
        Random r = new Random(seed);
        HipsByteImage left = new HipsByteImage(W, H, 1, 1);
        HipsByteImage right = new HipsByteImage(W, H, 1, 1);
        byte[] l = left.getFrame(0), rt = right.getFrame(0);
        // Only the left frame gets seeded random bytes and the right one is derived from it, so
        // the same seed always gives the same pair.
        r.nextBytes(l);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                // Right pixel (x, y) takes left pixel (x - dx, y - dy), clamped to the image, so
                // content moves by +dx, +dy; with dx = 2, rt at x = 5 equals l at x = 3, and
                // columns 0 and 1 both repeat l's column 0.
                int sx = Math.min(Math.max(x - dx, 0), W - 1), sy = Math.min(Math.max(y - dy, 0), H - 1);
                rt[y * W + x] = l[sy * W + sx];
            }
        return new HipsByteImage[] {left, right};
    }

    File dir(String name, int dx, int dy) throws Exception {
        File d = tmp.newFolder(name);
        // Seeding with the folder name's hash gives each directory its own texture while keeping
        // runs repeatable.
        HipsByteImage[] p = pair(dx, dy, name.hashCode());
        p[0].writeToFile(new File(d, "leftex00.hips").getPath());
        p[1].writeToFile(new File(d, "rigtex00.hips").getPath());
        return d;
    }

    static void assertDisparity(HipsFloatImage field, int dx, int dy) {
        // Only the interior, 6 pixels in from each edge, is checked, since near the borders the
        // clamped copy repeats edge pixels instead of showing the shift.
        for (int y = 6; y < H - 6; y++)
            for (int x = 6; x < W - 6; x++) {
                int i = y * W + x;
                // Disparities must be exact whole pixels (delta 0), while frame 2 only has to be
                // 1.0 within 1e-4.
                assertEquals(dx, field.getFrame(0)[i], 0);
                assertEquals(dy, field.getFrame(1)[i], 0);
                assertEquals(1.0, field.getFrame(2)[i], 1e-4);
            }
    }

    @Test
    public void matchesEachListedDirectoryInASpawnedTask() throws Exception {
        File a = dir("a", 2, -1), b = dir("b", -3, 2);
        String list = a.getPath() + "\n" + b.getPath() + "\n";
        // The child runs in the temporary root and reads one directory per stdin line; each
        // directory's result lands in its own matchedfile.hips.
        ProgramRun r = new ProgramRun(tmp.getRoot(), list.getBytes(), "com.c3d.matching.itermatch98.PmatchMain");
        assertEquals(0, r.exitCode);
        assertDisparity((HipsFloatImage) HIPS.loadImage(new File(a, "matchedfile.hips").getPath()), 2, -1);
        assertDisparity((HipsFloatImage) HIPS.loadImage(new File(b, "matchedfile.hips").getPath()), -3, 2);
    }

    @Test
    public void helpAndAMissingImage() throws Exception {
        File a = dir("a", 1, 0);
        File empty = tmp.newFolder("empty");
        ProgramRun r = new ProgramRun(tmp.getRoot(), (a.getPath() + "\n" + empty.getPath() + "\n").getBytes(),
                                      "com.c3d.matching.itermatch98.PmatchMain");
        assertEquals(0, r.exitCode);
        // The run still exits 0 although the second folder has no images, and its error text must
        // name the missing left image path.
        assertTrue(r.err, r.err.contains(new File(empty, "leftex00.hips").getPath()));
        // nothing was spawned, so nothing was matched
        assertFalse(new File(a, "matchedfile.hips").exists());
        // -h prints the usage, and an unknown option its error, and each ends the run there
        byte[] list = (a.getPath() + "\n").getBytes();
        // Here -h precedes -range, so the later option must be neither reached nor listed in the
        // usage.
        ProgramRun h = new ProgramRun(tmp.getRoot(), list, "com.c3d.matching.itermatch98.PmatchMain", "-h", "-range", "1");
        assertEquals(0, h.exitCode);
        assertTrue(h.err, h.err.contains("Usage: IterMatch98 [options]\n  -h  print this help\n  -v  verbose: print the setup\n"));
        assertFalse(h.err, h.err.contains("-range <int>"));
        assertFalse(new File(a, "matchedfile.hips").exists());
        ProgramRun u = new ProgramRun(tmp.getRoot(), list, "com.c3d.matching.itermatch98.PmatchMain", "-range", "1");
        assertTrue(u.err, u.err.contains("unknown option: -range"));
        assertFalse(new File(a, "matchedfile.hips").exists());
    }

    /**
     * Bounds the run at 60 seconds, since the child must still exit after a task was already
     * spawned for folder a.
     */
    @Test(timeout = 60000)
    public void aFloatLeftImageEndsTheRunAfterSpawning() throws Exception {
        File a = dir("a", 1, 0);
        File f = tmp.newFolder("f");
        // An all-zero float image stands in as the left frame; the program must report a
        // ClassCastException on stderr yet exit 0.
        new HipsFloatImage(W, H, 1, 1).writeToFile(new File(f, "leftex00.hips").getPath());
        pair(0, 0, 1)[1].writeToFile(new File(f, "rigtex00.hips").getPath());
        ProgramRun r = new ProgramRun(tmp.getRoot(), (a.getPath() + "\n" + f.getPath() + "\n").getBytes(),
                                      "com.c3d.matching.itermatch98.PmatchMain");
        assertEquals(0, r.exitCode);
        assertTrue(r.err, r.err.contains("ClassCastException"));
    }

    @Test
    public void searchStaysWithinItsRange() {
        IterMatch98 m = new IterMatch98();
        // With a shift of 5 and seed 7, every x disparity must stay within 4, so that shift is out
        // of reach; a shift of 3 is then matched exactly.
        HipsFloatImage field = m.match(pair(5, 0, 7)[0], pair(5, 0, 7)[1], false);
        assertEquals(3, field.num_frame());
        for (int i = 0; i < W * H; i++)
            assertTrue(Math.abs(field.getFrame(0)[i]) <= 4);
        HipsByteImage[] p = pair(3, 0, 7);
        assertDisparity(m.match(p[0], p[1], false), 3, 0);
        // the right image is the right operand's last frame
        HipsByteImage both = new HipsByteImage(W, H, 2, 1);
        System.arraycopy(p[0].getFrame(0), 0, both.getFrame(0), 0, W * H);
        System.arraycopy(p[1].getFrame(0), 0, both.getFrame(1), 0, W * H);
        assertDisparity(m.match(both, both, false), 3, 0);
    }
}
