package c3d.geometry;

import javax.vecmath.GMatrix;
import javax.vecmath.Matrix4d;
import javax.vecmath.MismatchedSizeException;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Fits a rotation, an optional uniform scale and a translation that carry the from points onto the
 * to points in the least-squares sense, using an SVD of their cross-covariance.
 */
public class Procrustes {
    static final int X = 0;
    static final int Y = 1;
    static final int Z = 2;

    Point3d from_[];
    Point3d to_[];
    Vector3d translation_ = new Vector3d();
    Vector3d rotation_ = new Vector3d();
    double scaling_ = 1.0;
    Matrix4d transform_ = new Matrix4d();

    public Procrustes(Point3d from[], Point3d to[], boolean doScaling) 
	throws MismatchedSizeException
    {
	if (from.length != to.length) {
	    throw new MismatchedSizeException("mismatch in sizes of the point sets");
	}
	int len = from.length;

	// Works on copies, so centering and scaling never alter the caller's arrays.
	from_ = new Point3d[len];
	to_ = new Point3d[len];
	for (int i = 0; i < len; i++) {
	    from_[i] = new Point3d(from[i]);
	    to_[i] = new Point3d(to[i]);
	}
	//
	// center the from and to points, saving the translation
	// which must be applied.
	//
	Point3d fromCenter = center(from_);
	Point3d toCenter = center(to_);
	for (int i = 0; i < len; i++) {
	    from_[i].sub(fromCenter);
	    to_[i].sub(toCenter);
	}
	// translation_ holds fromCenter minus toCenter.
	translation_.sub(fromCenter, toCenter);
	if (doScaling) {
	    double fromScale = size(from_);
	    double toScale = size(to_);
	    // Ratio of root-mean-square radii about the centroids; e.g. from RMS 2 and to RMS 6 gives
	    // 3. If all from points coincide, fromScale is 0 and the ratio is infinite or NaN.
	    scaling_ = toScale / fromScale;
	    //
	    // now scale the from points
	    //
	    for (int i = 0; i < len; i++) {
		from_[i].scale(scaling_);
	    }
	} else {
	    scaling_ = 1.0;
	}
	//
	// Construct temporary matrices referenced in the algorithm
	//
	GMatrix A = new GMatrix(len, 3);
	GMatrix B = new GMatrix(3, len);
	for (int k = 0; k < len; k++) {
	    A.setElement(k, X, to_[k].x);
	    A.setElement(k, Y, to_[k].y);
	    A.setElement(k, Z, to_[k].z);
	    B.setElement(X, k, from_[k].x);
	    B.setElement(Y, k, from_[k].y);
	    B.setElement(Z, k, from_[k].z);
	}

	/*
	 * Compute the SVD decomposition 
	 */
	GMatrix C = new GMatrix(3,3);
	// C is the 3x3 sum over k of from_k times to_k transposed.
	C.mul(B, A);
	GMatrix U = new GMatrix(3, 3);
	GMatrix V = new GMatrix(3, 3);
	GMatrix W = new GMatrix(3, 3);
	// Jama's SVD: vecmath's GMatrix.SVD gives wrong U, W and V
	Jama.Matrix c = new Jama.Matrix(3, 3);
	for (int i = 0; i < 9; i++)
	    c.set(i / 3, i % 3, C.getElement(i / 3, i % 3));
	Jama.SingularValueDecomposition svd = c.svd();
	U.set(svd.getU().getRowPackedCopy());
	W.set(svd.getS().getRowPackedCopy());
	V.set(svd.getV().getRowPackedCopy());

	/*
	 * Compute the rotation.
	 */
	GMatrix Q = new GMatrix(3,3);
	// Transposed in place, so V no longer holds the SVD's V after this line.
	V.transpose();
	Q.mul(U, V);
	Matrix4d r = new Matrix4d();
	r.m00 = Q.getElement(0, 0);
	r.m01 = Q.getElement(0, 1);
	r.m02 = Q.getElement(0, 2);
	r.m10 = Q.getElement(1, 0);
	r.m11 = Q.getElement(1, 1);
	r.m12 = Q.getElement(1, 2);
	r.m20 = Q.getElement(2, 0);
	r.m21 = Q.getElement(2, 1);
	r.m22 = Q.getElement(2, 2);
	r.m33 = 1.0;
	/*
	 * Transpose to get the correct frame.
	 */
	r.transpose();
	Point3d t = new Point3d();
	// t receives r's zero translation column and is not used afterwards.
	Util.matrix2angles(r, t, rotation_);
	//
	// Compute the full transformation from a given point
	// in the from point set to the corresponding found in the
	// to point set:
	//
	//  1. translate fromCenter to origin
	//  2. spin and scale
	//  3. translate origin to toCenter
	//
	// Remember that we have to do the matrix transformations in 
	// inverse order.
	//
	Vector3d fromCenterV = new Vector3d(fromCenter);
	Vector3d toCenterV = new Vector3d(toCenter);
	toCenterV.scale(1.0/scaling_);
	transform_.setIdentity();
	Matrix4d from2center = new Matrix4d();
	from2center.setIdentity();
	Matrix4d center2to = new Matrix4d();
	center2to.setIdentity();
	Matrix4d scaling = new Matrix4d();
	scaling.setIdentity();
	fromCenterV.negate();
	from2center.setTranslation(fromCenterV);
	scaling.setScale(scaling_);
	center2to.setTranslation(toCenterV);
	// Each mul multiplies on the right, so the last factor multiplied is the first applied to a
	// point; from2center acts first.
	transform_.mul(center2to);
	transform_.mul(r);
	transform_.mul(scaling_);
	transform_.mul(from2center);
    }
    /**
     * Mean of the points; an empty array gives NaN coordinates.
     */
    protected Point3d center(Point3d points[]) {
	Point3d center = new Point3d(0.0, 0.0, 0.0);
	for (int i = 0; i < points.length; i++) {
	    center.add(points[i]);
	}
	center.scale(1.0/points.length);
	return center;
    }
    /**
     * Root-mean-square distance from the origin; e.g. (3,4,0) and (0,0,0) give sqrt(25/2), about
     * 3.54.
     */
    protected double size(Point3d points[]) {
	Point3d zero = new Point3d(0.0, 0.0, 0.0);
	double sumsq = 0.0;

	for (int i = 0; i < points.length; i++) {
	    sumsq += zero.distanceSquared(points[i]);
	}
	return Math.sqrt(sumsq / points.length);
    }
    public Point3d transform(Point3d p) {
	// Transforms a copy, so p is left unchanged.
	Point3d pp = new Point3d(p);

	transform_.transform(pp);
	return pp;
    }
    public Vector3d rotation() {
	// These accessors return the internal objects, so editing a result changes this fit.
	return rotation_;
    }
    public Vector3d translation() {
	return translation_;
    }
    public Matrix4d matrix() {
	return transform_;
    }
    public double scale() {
	return scaling_;
    }
}
