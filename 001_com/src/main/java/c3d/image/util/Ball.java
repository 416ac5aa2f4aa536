package c3d.image.util;

import javax.vecmath.Point3f;

/*
 * information governing the containment ball in the tree
 */
class Ball {
	/**
	 * the remainder of the class members are needed to implement
	 * the distance to other points
	 */
	Point3f center_;
	/**
	 * Every point the ball covers lies within radius_ of center_; leaf balls have radius zero.
	 */
	float radius_;

	float radius() {
		return radius_;
	}
	void radius(float r) {
		radius_ = r;
	}
	public String toString() {
		return "center: " + center_ + " radius: " + radius_;
	}
	Ball() {
		center_ = new Point3f(0, 0, 0);
		radius_ = 0.0f;
	}
	Ball(Point3f center) {
		// The center is kept by reference, so later changes to that point move the ball.
		center_ = center;
		radius_ = 0.0f;
	}
	Ball(Point3f center, float radius) {
		center_ = center;
		radius_ = radius;
	}
	Ball(Ball b) {
		center_ = b.center_;
		radius_ = b.radius_;
	}
	Point3f center() {
		return center_;
	}
	void center(Point3f c) {
		center_ = c;
	}
}
