/*
 * Tests Procrustes and Util on exact synthetic data: a known similarity transform must be
 * recovered from point pairs, even when the points are coplanar, and matrix2angles must invert
 * frame3D, including at the gimbal angle.
 */
package c3d.geometry;

import static org.junit.Assert.*;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class GeometryTest {
    @Test
    public void procrustesRecoversRotationScaleAndTranslation() {
        Matrix4d m = Util.frame3D(new Vector3d(0.3, -0.2, 0.5));
        // mul scales all sixteen entries, so m33 is reset below to keep w at 1.
        m.mul(2.5);
        m.m33 = 1;
        // The translation is set after scaling, so it stays (1, -2, 3) rather than being scaled
        // too.
        m.setTranslation(new Vector3d(1, -2, 3));
        Point3d[] from = {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 2, 0),
                          new Point3d(0, 0, 3), new Point3d(1, 1, 1)};
        Point3d[] to = new Point3d[from.length];
        for (int i = 0; i < from.length; i++) {
            to[i] = new Point3d(from[i]);
            m.transform(to[i]);
        }
        Procrustes p = new Procrustes(from, to, true);
        assertEquals(2.5, p.scale(), 1e-9);
        Point3d q = new Point3d(-4, 5, 0.5), expected = new Point3d(q);
        m.transform(expected);
        assertTrue(p.transform(q).epsilonEquals(expected, 1e-9));
        // Either sign of the angle vector is accepted.
        assertTrue(p.rotation().epsilonEquals(new Vector3d(0.3, -0.2, 0.5), 1e-9)
                   || p.rotation().epsilonEquals(new Vector3d(-0.3, 0.2, -0.5), 1e-9));
        // points in one plane: the cross-covariance loses a rank
        Point3d[] flat = {new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(2, 2, 0), new Point3d(0, 2, 0)};
        for (int i = 0; i < flat.length; i++) {
            to[i] = new Point3d(flat[i]);
            m.transform(to[i]);
        }
        // The array is cut to the four mapped points, because its fifth entry still holds a point
        // from the first fit.
        p = new Procrustes(flat, java.util.Arrays.copyOf(to, flat.length), true);
        for (int i = 0; i < flat.length; i++)
            assertTrue(p.transform(flat[i]).epsilonEquals(to[i], 1e-9));
        // Dividing out the scale and forming R times its transpose checks that the fitted rotation
        // stays orthonormal despite the lost rank.
        Matrix3d r = new Matrix3d(), rt = new Matrix3d();
        p.matrix().getRotationScale(r);
        r.mul(1 / p.scale());
        rt.transpose(r);
        r.mul(rt);
        assertTrue(r.toString(), r.epsilonEquals(new Matrix3d(1, 0, 0, 0, 1, 0, 0, 0, 1), 1e-9));
    }

    @Test
    public void matrix2anglesInvertsFrame3D() {
        Vector3d angles = new Vector3d(0.4, 1.1, -2.0);
        Matrix4d m = Util.frame3D(angles);
        m.setTranslation(new Vector3d(7, 8, 9));
        Vector3d t = new Vector3d(), r = new Vector3d();
        Util.matrix2angles(m, t, r);
        assertTrue(r.epsilonEquals(angles, 1e-12));
        // Zero tolerance: the translation must come back exactly.
        assertTrue(t.epsilonEquals(new Vector3d(7, 8, 9), 0));
        // at phi = +-90 degrees exactly, kappa is fixed at 0 and omega still gives the matrix
        for (int sign = -1; sign <= 1; sign += 2) {
            Matrix4d e = Util.frame3D(new Vector3d(0.3, sign * Math.PI / 2, 0));
            // Forces these entries to exactly zero, which cos(Math.PI/2) alone would leave as tiny
            // rounding residue, so the matrix is exactly at the singular angle.
            e.m00 = e.m10 = e.m21 = e.m22 = 0;
            Util.matrix2angles(e, t, r);
            assertEquals(0, r.z, 0);
            assertTrue(r.toString(), Util.frame3D(r).epsilonEquals(e, 1e-12));
        }
    }

    @Test
    public void perspectiveDividesByDepth() {
        javax.vecmath.Point4d p = new javax.vecmath.Point4d(2, 4, 10, 1);
        // With perspective3D(5), a point at depth 10 projects to 2·5/10 = 1 and 4·5/10 = 2.
        Util.perspective3D(5).transform(p);
        assertEquals(1.0, p.x / p.w, 1e-12);
        assertEquals(2.0, p.y / p.w, 1e-12);
    }
}
