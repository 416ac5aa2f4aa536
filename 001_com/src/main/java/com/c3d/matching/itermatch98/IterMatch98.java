package com.c3d.matching.itermatch98;

import com.c3d.image.hips.HipsByteImage;
import com.c3d.image.hips.HipsFloatImage;
import com.c3d.util.Options;

/**
 * Stereo matching by normalised correlation: for each pixel of the left
 * image, the offset within the search range whose window in the right image
 * correlates best with the pixel's window in the left.
 */
public class IterMatch98 {
	private final int range_ = 4;
	private final int window_ = 2;

	public IterMatch98() {
	}

	/**
	 * Takes the program's options; the search range and the correlation
	 * window are fixed.
	 */
	public void config(Options options) {
	}

	/**
	 * Matches left's first frame against right's last frame.
	 * @return three frames of the left image's size: x disparity,
	 * y disparity and correlation
	 */
	public HipsFloatImage match(HipsByteImage left, HipsByteImage right, boolean verbose) {
		int w = left.ocols();
		int h = left.orows();
		byte[] l = left.getFrame(0);
		byte[] r = right.getFrame(right.num_frame() - 1);
		HipsFloatImage field = new HipsFloatImage(w, h, 3, 1);
		float[] xd = field.getFrame(0);
		float[] yd = field.getFrame(1);
		float[] corr = field.getFrame(2);
		for (int y = 0; y < h; y++) {
			if (verbose)
				System.err.println("IterMatch98: row " + y + " of " + h);
			for (int x = 0; x < w; x++) {
				float best = -2;
				for (int dy = -range_; dy <= range_; dy++)
					for (int dx = -range_; dx <= range_; dx++) {
						float c = correlate(l, x, y, r, x + dx, y + dy, w, h);
						if (c > best) {
							best = c;
							xd[y * w + x] = dx;
							yd[y * w + x] = dy;
						}
					}
				corr[y * w + x] = best;
			}
		}
		return field;
	}

	/** Normalised correlation of two windows; reads past a border repeat the edge. */
	private float correlate(byte[] a, int ax, int ay, byte[] b, int bx, int by, int w, int h) {
		double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		int n = 0;
		for (int j = -window_; j <= window_; j++)
			for (int i = -window_; i <= window_; i++) {
				int va = a[clamp(ay + j, h) * w + clamp(ax + i, w)] & 0xff;
				int vb = b[clamp(by + j, h) * w + clamp(bx + i, w)] & 0xff;
				sa += va;
				sb += vb;
				saa += va * va;
				sbb += vb * vb;
				sab += va * vb;
				n++;
			}
		double cov = sab - sa * sb / n;
		double var = (saa - sa * sa / n) * (sbb - sb * sb / n);
		return var > 0 ? (float) (cov / Math.sqrt(var)) : 0;
	}

	private static int clamp(int v, int size) {
		return v < 0 ? 0 : v >= size ? size - 1 : v;
	}
}
