package c3d.image.util;

import javax.vecmath.Point3f;

/**
 * This class is used to keep position information in the heap.
 */
class BallPos implements c3d.util.Comparable {
	int x_;
	int y_;
	float dist_;
	int level_;

	BallPos() {
		x_ = 0;
		y_ = 0;
		dist_ = 0.0f;
		level_ = 0;
	}
	/**
	 * the ball lies at level l, position (x, y).  How far is it from
	 * the given point?
	 */
	BallPos(int x, int y, Point3f pt, int level, Ball ball) {
		x_ = x;
		y_ = y;
		level_ = level;
		// Lower bound on the distance from pt to anything inside the ball, clamped to zero when pt
		// lies inside.
		dist_ = pt.distance(ball.center()) - ball.radius();
		if (dist_ < 0.0f)
			dist_ = 0.0f;
	}
	BallPos(int x, int y, Point3f pt, int level, Point3f center) {
		x_ = x;
		y_ = y;
		level_ = level;
		dist_ = pt.distance(center);
		if (dist_ < 0.0f)
			dist_ = 0.0f;
	}
	float dist() {
		return dist_;
	}

	/**
	 * @see c3d.util.Comparable#compareTo
	 */
	public int compareTo(Object bo) {
		BallPos b = (BallPos) bo;

		// Orders by distance, so the heap yields the nearest candidate first; equal distances
		// compare as 0.
		float val = dist_ - b.dist_;
		if (val < 0.0f)
			return -1;
		if (val > 0.0f)
			return 1;
		else
			return 0;
	}
	int x() {
		return x_;
	}
	int y() {
		return y_;
	}
	int level() {
		return level_;
	}
}
