package org.telnelia.hvq;

import com.c3d.image.ByteImage;
import com.c3d.image.Jimage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HVQtrainer {
	int xbin, ybin, bout;
	int xmax, ymax, outmax;
	boolean valid = false;
	double[][] occurences; //how often were these vectors found in the input?
	int[][] quantizer;  // look up table input vector to class
	double[][] codebook; //table of class values
	int[][] oldcodebook; // the codebook used previously, from one level down

	public HVQtrainer(int xb, int yb, int bo, int[][] codebook) {
		oldcodebook = codebook;
		xbin = xb;
		xmax = (1 << xbin) - 1;
		ybin = yb;
		ymax = (1 << ybin) - 1;
		bout = bo;
		outmax = (1 << bout) - 1;
		// Every pair starts at weight .1, so pairs never seen in training still get a class.
		occurences = new double[xmax + 1][ymax + 1];
		for (int i = 0; i <= xmax; i++)
			for (int j = 0; j <= ymax; j++)
				occurences[i][j] = .1;
		quantizer = new int[xmax + 1][ymax + 1];
		// Each new class vector is two old codebook vectors side by side: first the one for x,
		// then the one for y.
		this.codebook = new double[outmax + 1][2 * oldcodebook[0].length];
	}

	void buildQuantizer() {
		// The quantizer is built once per sample set; takeSample clears this flag.
		if (valid)
			return;
		// Shift binds after subtraction, so this is 1 << (bout - 1). For bout 8 the range halves
		// 128, 64, ..., 1, 0, giving 8 cuts and classes 0..255.
		// The leaves add into the codebook, so a rebuild starts from zeros.
		codebook = new double[outmax + 1][codebook[0].length];
		split(0, 0, xmax, ymax, (1 << bout - 1), 0);
		valid = true;
	}

	public double[][] getCodebook() {
		buildQuantizer();
		return codebook;
	}

	public int[][] getQuantizer() {
		buildQuantizer();
		return quantizer;
	}

	public static void main(String[] args) {
		if (args.length != 3) {
			System.err
					.println("Usage: java HVQtrainer oldcodebook newcodebook encoderfile <trainingset");
		} else {
			try {
				//read old codebook table
				int[][] oldcodebook = readCodeBook(new FileInputStream(args[0]));
				//make new trainer
				HVQtrainer t = new HVQtrainer(8, 8, 8, oldcodebook);
				boolean done = false;
				while (!done) {
					int b0 = System.in.read();
					done = b0 < 0;
					if (!done) {
						int b1 = System.in.read();
						done = b1 < 0;
						if (!done) {
							//train on next sample
							t.takeSample(b0, b1);
						}
					}
				}
				//evaluate trainer
				double[][] newcodebook = t.getCodebook();
				// The cast truncates each averaged component toward zero.
				int[][] icodebook = new int[newcodebook.length][newcodebook[0].length];
				for (int i = 0; i < newcodebook.length; i++)
					for (int j = 0; j < newcodebook[i].length; j++)
						icodebook[i][j] = (int) newcodebook[i][j];
				int[][] newquantizer = t.getQuantizer();
				//dump both
				FileOutputStream nbstream = new FileOutputStream(args[1]);
				writeCBpic(icodebook, args[1] + ".jpg");
				FileOutputStream nqstream = new FileOutputStream(args[2]);
				new ObjectOutputStream(nbstream).writeObject(icodebook);
				new ObjectOutputStream(nqstream).writeObject(newquantizer);
				nbstream.close();
				nqstream.close();
				System.exit(0);
			} catch (Exception e) {
				System.err.println(e);
				System.exit(1);
			}
		}
	}

	public static int[][] readCodeBook(InputStream istream) throws Exception {
		ObjectInputStream stream = new ObjectInputStream(istream);
		// Only arrays of primitives, as int[][], may be read; any class is refused.
		stream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("!*"));
		return (int[][]) stream.readObject();
	}

	void split(int x0, int y0, int x1, int y1, int range, int base) {
		double mx = 0;
		double my = 0;
		// Mass starts at 1, so an empty region never divides by zero.
		double mass = 1;
		double[] hx = new double[1 + xmax];
		double[] hy = new double[1 + ymax];
		final int SX = 0;
		final int SY = 1;
		// A cut at the upper edge passes xmax+1 as the new lower bound: that region is empty.
		if (x0 > xmax)
			return;
		if (y0 > ymax)
			return;
		//make axis histograms
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++) {
				hx[x] += occurences[x][y];
				hy[y] += occurences[x][y];
			}
		//get first normal moments on each axis
		for (int x = x0; x <= x1; x++) {
			mx += hx[x] * (x - x0);
			// Mass is summed only over x. The same total serves the y mean because both histograms
			// hold the same cells.
			mass += hx[x];
		}
		for (int y = y0; y <= y1; y++) {
			my += hy[y] * (y - y0);
		}
		//get center of mass
		mx = mx / mass + x0;
		my = my / mass + y0;
		//now get variances
		double vx = 0;
		double vy = 0;
		for (int x = x0; x <= x1; x++) {
			vx += sqr(hx[x] * (x - mx));
		}
		for (int y = y0; y <= y1; y++) {
			vy += sqr(hy[y] * (y - my));
		}
		//cut along larger variance
		int splitOn;
		// On a tie the region is cut along x.
		if (vx >= vy)
			splitOn = SX;
		else
			splitOn = SY;
		// Range 0 is a leaf. Every cell gets class base, and the class vector is the
		// occurrence-weighted mean of the old vectors.
		if (range <= 0) {
			//final quantization 
			int oldcblen = oldcodebook[0].length;
			for (int x = x0; x <= x1; x++)
				for (int y = y0; y <= y1; y++) {
					quantizer[x][y] = base;
					for (int k = 0; k < oldcblen; k++) {
						// Old codebook rows are indexed by pixel value, so it needs at least
						// xmax+1 and ymax+1 rows.
						codebook[base][k] += oldcodebook[x][k] / mass
								* occurences[x][y];
						codebook[base][k + oldcblen] += oldcodebook[y][k] / mass
								* occurences[x][y];
					}
				}
		} else {
			if (splitOn == SX) {
				//small range: split at the midpoint
				if (x1 - x0 <= 4)
					mx = x0 + (x1 - x0) / 2;
				// Truncation puts the cut column in the lower half, x0..sx.
				int sx = (int) mx;
				split(x0, y0, sx, y1, range / 2, base);
				// The upper half is offset by range so the two halves' class numbers never
				// overlap.
				split(sx + 1, y0, x1, y1, range / 2, base + range);
			}
			if (splitOn == SY) {
				//small range: split at the midpoint
				if (y1 - y0 <= 4)
					my = y0 + (y1 - y0) / 2;
				int sy = (int) my;
				split(x0, y0, x1, sy, range / 2, base);
				split(x0, sy + 1, x1, y1, range / 2, base + range);
			}
		}

	}

	double sqr(double a) {
		return a * a;
	}

	//create a sample for training on
	public void takeSample(int p00, int p01) {
		// Both values must lie within 0..xmax and 0..ymax.
		occurences[p00][p01]++;
		valid = false;
	}

	public static void writeCBpic(int[][] cb, String name) {
		int linelen = cb[0].length;
		int pw = 1;
		int ph = 1;
		// For a power-of-two length the patch holds exactly linelen pixels: 2 gives 2x1, 4 gives
		// 2x2, 8 gives 4x2.
		for (int w = linelen; w > 1; w /= 2) {
			//do a NON-square split first: 2
			if (Math.sqrt(w) > (int) Math.sqrt(w))
				pw *= 2;
			else
				ph *= 2;
		}
		System.out.println("linelen=" + linelen + " patch size =" + pw + " "
				+ ph);
		//16x16 array of patches
		ByteImage m = new ByteImage((pw + 1) * 16, (ph + 1) * 16, 1);
		for (int i = 0; i < 256; i++) {
			int xbase = (i % 16) * (pw + 1);
			int ybase = (i / 16) * (ph + 1);
			for (int j = 0; j < linelen; j++)
				m.setPixel(xbase + xmap(j), ybase + ymap(j), 0, (byte) cb[i][j]);
		}
		// Integer division happens first: pw 2 gives 170, so the image is 510 wide.
		double scale = 512 / (pw + 1);
		Jimage scaledImage = m.getScaledInstance(
				(int) (scale * (pw + 1)), (int) (scale * (ph + 1)));
		try {
			scaledImage.putJPEGImage(name, 80);
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Even index bits give x and odd bits give y. For example, xmap(5) = 3 and ymap(5) = 0. Bits
	 * above 1024 are ignored.
	 */
	public static int xmap(int i) {
		return (i & 1) + ((i & 4) >> 1) + ((i & 16) >> 2) + ((i & 64) >> 3)
				+ ((i & 256) >> 4) + ((i & 1024) >> 5);
	}

	public static int ymap(int i) {
		return ((i & 2) >> 1) + ((i & 8) >> 2) + ((i & 32) >> 3)
				+ ((i & 128) >> 4) + ((i & 512) >> 5);
	}
}
