package c3d.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Tuple3d;

/**
 * a bunch of static utility methods.
 */
public class Util {
    static final int OMEGA = 0;
    static final int PHI = 1;
    static final int KAPPA = 2;

    static final int X = 0;
    static final int Y = 1;
    static final int Z = 2;

    /**
     * create a rotation for a frame
     * in which the body is rotated about omega along x,
     * then phi along y, then kappa along z (fixed-axes).
     * This is *not* the same as rotation about kappa
     * along z (fixed axes), phi along y' (rotated axes), and
     * omega along x'' (doubly-rotated axes).
     * @param angles - in radians, [omega, phi, kappa]
     * @returns a transformation matrix for a given rotation
     */
    static public Matrix4d frame3D(Tuple3d angles) {
	double sp = Math.sin(angles.y);
	double cp = Math.cos(angles.y);

	double sk = Math.sin(angles.z);
	double ck = Math.cos(angles.z);

	double sw = Math.sin(angles.x);
	double cw = Math.cos(angles.x);

	// Equals Rz(kappa)*Ry(phi)*Rx(omega) on column vectors, so omega acts first; angles.x is
	// omega, y phi, z kappa.
	return  new Matrix4d(cp*ck, -cw*sk + sw*sp*ck, sk*sw + ck*cw*sp, 0,
			      cp*sk, cw*ck + sw*sp*sk, -sw*ck + cw*sp*sk, 0, 
			      -sp,   sw*cp,             cw*cp,     0, 
			      0,     0,                 0,         1);
    }
    /**
     * the perspective transformation is such that
     * all points finish in (x, y, 0, 1) and
     * we scale by setting m32 = 1/d
     */
    static public Matrix4d perspective3D(double d) {
	// Output w becomes z/d, so dividing by w scales x and y by d/z; d of zero makes the entry
	// infinite.
	return new Matrix4d(1,   0, 0, 0,
			     0,   1, 0, 0,
			     0,   0, 1, 0,
			     0,   0, 1/d, 0);
    }
    /**
     * translate a rotation matrix into the rotations
     * about each of the axes as well as a translation vector.
     * This uses the convention of fixed axes, ie,
     * rotate in x (omega), y(phi), z (kappa),
     * then translate along (tx, ty, tz)
     * @param mx a transformation matrix (rotation + translation)
     * @param t - translation vector
     * @param r - in radians, rotations vector
     */
    static public void matrix2angles(Matrix4d mx, Tuple3d t, Tuple3d r)
    {
	// Bottom-row length, equal to |cos phi|.
	double cos_p = Math.sqrt(mx.m21*mx.m21 + mx.m22*mx.m22);
	// Only an essentially exact zero takes the fallback. At phi of plus or minus 90 degrees omega
	// and kappa are coupled, so kappa is fixed at 0 and omega comes from m12 and m11.
	if (cos_p > 16 * Double.MIN_VALUE) {
	    r.x = Math.atan2(mx.m21, mx.m22);   // omega
	    r.y = Math.atan2(-mx.m20, cos_p);   // phi
	    r.z = Math.atan2(mx.m10, mx.m00);   // kappa
	} else {
	    r.x = Math.atan2(-mx.m12, mx.m11);  // omega
	    r.y = Math.atan2(-mx.m20, cos_p);   // phi
	    r.z = 0.0;                          // kappa
	}
	// The translation is read from the last column.
	t.x = mx.m03;
	t.y = mx.m13;
	t.z = mx.m23;
    }
}
