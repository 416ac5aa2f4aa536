package c3d.image.util;

import com.c3d.image.hips.HipsException;
import com.c3d.image.hips.HipsPoint3fImage;
import c3d.util.Heap;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

/**
 * Pyramid of balls: level 0 has one zero-radius ball per pixel, and each higher ball covers a
 * fanout_ by fanout_ block below it. Lookups are a best-first search down the pyramid.
 */
public class DistImage {
	/**
	 * stored this so that we can restart
	 * the closest point calculation if it's
	 * requested.
	 */
	private Point3f target_ = null;
	/**
	 * each level in the tree combines the points 
	 * at the next layer down into a smaller 
	 * number of points.  fanout_ is how
	 * many of the children get to be
	 * in combined in a parent
	 * (this controls the branching factor of the tree)
	 */
	private int fanout_ = 2;
	/*
	 * this holds all of the balls.
	 */
	private BallImage[] levels_;
	/**
	 * used to track preference order when
	 * finding the closest point in the point3f matrix.
	 */
	private Heap hp_ = new Heap();
	/**
	 * get the center of the filter removing points which might
	 * be further away.
	 * @param next - ball at next level for accumulator
	 * @param last - ball at this level
	 * @param xNext - pixel location at next level
	 * @param yNext - pixel location at next level
	 * @param xStart - start of pixel range at this level
	 * @param xStop  - stop of pixel range at this level
	 * @param yStart - start of pixel range at this level
	 * @param yStop  - stop of pixel range at this level
	 */
	private void average(
		BallImage next,
		BallImage last,
		int xNext,
		int yNext,
		int xStart,
		int xStop,
		int yStart,
		int yStop) {

		Point3f center = new Point3f(0.0f, 0.0f, 0.0f);
		int nPoints = 0;
		for (int y = yStart; y < yStop; y++) {
			for (int x = xStart; x < xStop; x++) {
				center.add(last.pixel(x, y).center());
				nPoints++;
			}
		}
		// nPoints is at least 1, because fill never passes an empty range.
		center.scale(1.0f/nPoints);
		/*
		 * use this center to find the furthest point from it.  The
		 * balls at the next level will reach this far.
		 */
		float maxRadius = 0.0f;
		for (int y = yStart; y < yStop; y++) {
			for (int x = xStart; x < xStop; x++) {
				// The parent radius is the largest child center distance plus child radius, so the
				// parent encloses every child ball and every leaf beneath them.
				float dist =
					last.pixel(x, y).center().distance(center) +
						last.pixel(x, y).radius();
				if (dist > maxRadius)
					maxRadius = dist;
			}
		}
		next.pixel(xNext, yNext, new Ball(center, maxRadius));
	}
	/**
	 * Find the closest point by searching the whole thing.  Used
	 * as a double-check to see that the faster search works.
	 * @param pt find the closest point to this.
	 */
	public Point2f closest_point_slow(Point3f pt) {
		BallImage img = levels_[0];
		int closestX = 0;
		int closestY = 0;
		// Starts from pixel (0,0); on ties the first pixel in row-major order wins.
		float closestDist = pt.distance(img.pixel(0, 0).center());
		float theDist = 0.0f;
		float height = img.height();
		float width = img.width();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				theDist = pt.distance(img.pixel(x, y).center());
				if (theDist < closestDist) {
					closestDist = theDist;
					closestX = x;
					closestY = y;
				}
			}
		}
		return new Point2f(closestX, closestY);
	}
	/**
	 * Find and return the closest pixel
	 * @param pt the point against which we wish to find the separation
	 * @param restart controls whether to start the search anew.
	 * @return the closest point
	 */
	public Point3f closest_point3f(Point3f pt, boolean restart) {
		Point2f pt2 = closest_point2f(pt, restart);
		// Casts the pixel position back to int to fetch the stored leaf point.
		return levels_[0].pixel((int) pt2.x, (int) pt2.y).center();
	}
	public DistImage(int w, int h, Point3f[] data) {
		BallImage bottom = new BallImage(w, h, data);
		int nLevels = calcNLevels(w, h);

		// Index 0 holds the leaves and the last index the coarsest level.
		levels_ = new BallImage[nLevels + 1];
		levels_[0] = bottom;
		initLevels(nLevels);
	}
	private void fill(BallImage next, BallImage last) {
		int w = next.width();
		int h = next.height();

		for (int yNext = 0; yNext < h; yNext++) {
			// Edge blocks are clipped; e.g. width 5 with fanout 2 gives 3 columns, and the last
			// covers only x=4.
			int yStart = yNext * fanout_;
			int yStop = yStart + fanout_;
			if (yStop > last.height())
				yStop = last.height();

			for (int xNext = 0; xNext < w; xNext++) {
				int xStart = xNext * fanout_;
				int xStop = xStart + fanout_;
				if (xStop > last.width())
					xStop = last.width();
				average(next, last, xNext, yNext, xStart, xStop, yStart, yStop);
			}
		}
	}
	/**
	 * test the spatial finder.  Read an hips image from
	 * a given file, load it into our structure, and then
	 * search for a given point.  
	 * Command-line arguments are ignored.
	 */
	public static void main(String[] args) {
		String filename = "d:\\c3d\\java\\c3d\\image\\util\\small_fvec3.hips";

		try {
			DataInputStream in =
				new DataInputStream(new FileInputStream(filename));
			HipsPoint3fImage img = new HipsPoint3fImage(in);
			in.close();

			Point3f[] vals = img.getFrame(0);
			DistImage dist = new DistImage(img.ocols(), img.orows(), vals);
			Point3f target = new Point3f(100.0f, 100.0f, 9.0f);
			Point3f found = dist.closest_point3f(target, true);
			Point2f p = dist.closest_point2f(target, true);
			System.out.println("Closest point = " + p);
			System.out.println("Location = " + found);
			System.out.println("Error = " + found.distance(target));
			System.out.println("OK?");
		} catch (EOFException e) {
			System.out.println("End of file: " + e);
		} catch (IOException e) {
			System.out.println("IOException: " + e);
		} catch (HipsException e) {
			System.out.println("HipsException: " + e);

		}
	}
	private int calcNLevels(int w, int h) {
		int n = Math.max(w, h);
		int nLevels = 0;

		// Stops once the larger side is 3 or less; e.g. 100 goes 50, 25, 13, 7, 4, 2, giving 6
		// levels.
		while (n > 3) {
			n = nextSize(n);
			nLevels++;
		}
		return nLevels;
	}
	private int nextSize(int sz) {
		// Ceiling division; e.g. 5 with fanout 2 gives 3.
		return (sz + fanout_ - 1) / fanout_;
	}
	private void initLevels(int nLevels) {
		int currentLevel = 0;
		BallImage lastImage = levels_[0];
		int nextWidth = nextSize(lastImage.width());
		int nextHeight = nextSize(lastImage.height());
		int nextLevel = currentLevel + 1;
		while (currentLevel < nLevels) {
			BallImage nextImage = new BallImage(nextWidth, nextHeight);
			levels_[currentLevel+1] = nextImage;
			fill(nextImage, lastImage);
			nextWidth = nextSize(nextWidth);
			nextHeight = nextSize(nextHeight);
			lastImage = nextImage;
			currentLevel++;
		}
	}
	/**
	 * Find and return the closest point
	 * @param pt the point against which we wish to find the
	 *	separation
	 * @param restart -- if true, start the search anew.  Otherwise,
	 *	continue on.
	 * @return the closest point
	 */
	public Point2f closest_point2f(Point3f pt, boolean restart) {
		BallImage img;
		int width = levels_[0].width();
		int height = levels_[0].height();

		/**
		 * setup if we're looking at a new point
		 */
		if (restart) {
			// A restart reseeds the heap from the top level. Without it, the search continues from
			// the remaining heap, returning the next-closest pixel each call. The queued distances
			// came from the earlier pt, so pt should match it.
			target_ = pt;
			hp_.reset();
			int startLevel = levels_.length-1;
			
			img = levels_[startLevel];

			for (int y = 0; y < img.height(); y++) {
				for (int x = 0; x < img.width(); x++) {
					hp_.insert(new BallPos(x, y, pt, startLevel, img.pixel(x, y)));
				}
			}
		}
		while (!hp_.empty()) {
			BallPos bp = (BallPos) hp_.remove();
			int x = bp.x();
			int y = bp.y();

			// A leaf's distance is exact, and every remaining entry is a lower bound no smaller,
			// so this pixel is the closest not yet returned.
			if (bp.level() == 0) {
				return new Point2f(x, y);
			}
			// Expands a level-1 ball into its leaf pixels; the leaf size equals levels_[0]'s, so
			// width and height clip it.
			if (bp.level() == 1) {
				img = levels_[bp.level()-1];
				int xStart = x * fanout_;
				int xStop = xStart + fanout_;
				int yStart = y * fanout_;
				int yStop = yStart + fanout_;
				if (xStop > width)
					xStop = width;
				if (yStop > height)
					yStop = height;

				for (int yy = yStart; yy < yStop; yy++) {
					for (int xx = xStart; xx < xStop; xx++) {
						hp_.insert(new BallPos(xx, yy, pt, bp.level()-1, img.pixel(xx, yy)));
					}
				}
				continue;
			} else {
				img = levels_[bp.level()-1];
				int xStart = x * fanout_;
				int xStop = xStart + fanout_;
				int yStart = y * fanout_;
				int yStop = yStart + fanout_;
				if (xStop > img.width()) 
					xStop = img.width();
				if (yStop > img.height())
					yStop = img.height();

				for (int yy = yStart; yy < yStop; yy++) {
					for (int xx = xStart; xx < xStop; xx++) {
						hp_.insert(new BallPos(xx, yy, pt, bp.level()-1, img.pixel(xx, yy)));
					}
				}
			}
		}
		// Reached only when the heap is empty; the result looks the same as pixel (0,0).
		return new Point2f(0 , 0);
	}
}
