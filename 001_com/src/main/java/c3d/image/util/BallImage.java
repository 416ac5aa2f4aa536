package c3d.image.util;

import javax.vecmath.Point3f;

/**
 * Keeps track of each ball in each level of the tree
 */
class BallImage {
	/**
	 * these are need to implement the closest point
	 */
	int w_;
	int h_;

	int height() {
		return h_;
	}

	/**
	 * Row-major, index y*w_+x; an x past w_ reads into the next row.
	 */
	Ball pixel(int x, int y) {
		return data_[y * w_ + x];
	}

	void pixel(int x, int y, Ball b) {
		data_[y * w_ + x] = b;
	}
	/**
	 * the remainder of the class members are needed to implement
	 * the distance to other points
	 */
	Ball[] data_;

	BallImage(int w, int h) {
		w_ = w;
		h_ = h;
		data_ = new Ball[w * h];
	}
	BallImage(int w, int h, Point3f[] data) {
		w_ = w;
		h_ = h;
		data_ = new Ball[w * h];
		int sz = w * h;
		for (int i = 0; i < sz; i++) {
			// data needs at least w*h entries; leaf balls share the given point objects.
			data_[i] = new Ball(data[i]);
		}
	}
	Ball[] data() {
		return data_;
	}
	int width() {
		return w_;
	}
}
