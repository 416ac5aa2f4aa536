/*
 * Checks DistImage's closest-point search against a brute-force scan and against distance order,
 * then runs the program's main on a small HIPS file of 3D float points written byte by byte.
 */
package c3d.image.util;

import static org.junit.Assert.*;

import com.c3d.test.ProgramRun;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Random;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DistImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Point3f[] points(int n, long seed) {
        // A fixed seed makes the point clouds repeatable; x and y lie in [0, 200) and z in [0,
        // 20).
        Random r = new Random(seed);
        Point3f[] p = new Point3f[n];
        for (int i = 0; i < n; i++)
            p[i] = new Point3f(r.nextFloat() * 200, r.nextFloat() * 200, r.nextFloat() * 20);
        return p;
    }

    @Test
    public void searchFindsWhatTheFullScanFinds() {
        int w = 13, h = 7;
        Point3f[] data = points(w * h, 1);
        DistImage dist = new DistImage(w, h, data);
        Random r = new Random(2);
        for (int k = 0; k < 50; k++) {
            // Targets reach 10 beyond the data on each side and deeper in z, so some lie outside
            // the cloud.
            Point3f target = new Point3f(r.nextFloat() * 220 - 10, r.nextFloat() * 220 - 10, r.nextFloat() * 30);
            Point2f fast = dist.closest_point2f(target, true);
            Point2f slow = dist.closest_point_slow(target);
            assertEquals(slow, fast);
            // The 2D answer indexes the data row-major, y·w + x, and the 3D answer must be that
            // very object.
            assertSame(data[(int) slow.y * w + (int) slow.x], dist.closest_point3f(target, true));
        }
    }

    @Test
    public void withoutRestartTheSearchGoesOnInDistanceOrder() {
        int w = 5, h = 9;
        Point3f[] data = points(w * h, 3);
        DistImage dist = new DistImage(w, h, data);
        Point3f target = new Point3f(50, 120, 4);
        HashSet seen = new HashSet();
        float last = -1;
        for (int k = 0; k < w * h; k++) {
            // Restart only on the first call; each later call must give the next point, with no
            // repeats and no decrease in distance, so w·h calls visit every point once.
            Point2f p = dist.closest_point2f(target, k == 0);
            assertTrue(seen.add(p));
            float d = target.distance(data[(int) p.y * w + (int) p.x]);
            assertTrue(d >= last);
            last = d;
        }
    }

    @Test
    public void mainFindsTheClosestPointInItsFixedFile() throws Exception {
        // a 6 wide, 3 high Point3f image; the point at (4, 1) is (100, 100, 9)
        int w = 6, h = 3;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        // Header fields are text lines; the rows come before the columns, twice.
        d.writeBytes("HIPS\n\n\n1\n\n" + h + "\n" + w + "\n" + h + "\n" + w + "\n0\n0\n1012\n1\n0\n0\n0\n0\n");
        for (int i = 0; i < w * h; i++) {
            // Index 1·6 + 4 = 10 is the pixel at (4, 1), which gets the planted point; the rest
            // are (i, -i, 0).
            float[] v = i == 1 * w + 4 ? new float[] {100, 100, 9} : new float[] {i, -i, 0};
            for (int c = 0; c < 3; c++)
                d.writeInt(Integer.reverseBytes(Float.floatToIntBits(v[c])));
        }
        // The file goes into the temporary folder under the fixed name the program reads.
        FileOutputStream f = new FileOutputStream(new File(tmp.getRoot(), "d:\\c3d\\java\\c3d\\image\\util\\small_fvec3.hips"));
        f.write(buf.toByteArray());
        f.close();
        ProgramRun r = new ProgramRun(tmp.getRoot(), null, "c3d.image.util.DistImage");
        assertEquals(0, r.exitCode);
        assertTrue(r.text(), r.text().contains("Closest point = (4.0, 1.0)"));
        // An error of zero requires the planted point to be hit exactly.
        assertTrue(r.text().contains("Error = 0.0"));
    }
}
