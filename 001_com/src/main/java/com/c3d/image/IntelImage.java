/*
 * A multi-plane image with one short per sample, whose arithmetic, convolution, resizing and
 * shifting run in native routines from the IntelJIPL library. Every operation hands each plane to
 * its native routine as ImageTransfer descriptors (width, height, array, start offset, stride) and
 * wraps the per-plane outputs with MkIntelImage, which makes packed images. plus and minus go
 * through dyad, which sends scalars to the native scalar routine and images to Inject. times,
 * DIVIDE and operands that are not short images fall back to Java loops or the inherited
 * ShortImage code, and getPlane and subImage share the parent's arrays.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class IntelImage extends ShortImage {

	static {
		// Every native method below depends on this load; a missing library makes
		// System.loadLibrary throw UnsatisfiedLinkError when the class is initialised.
		System.loadLibrary("IntelJIPL");
	}

	public IntelImage() {
		data = new short[3][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	public IntelImage(int n) {
		data = new short[n][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	public IntelImage(int w, int h, int n) {
		data = new short[n][w * h];
		startindata = 0;
		planes = n;
		width = w;
		scanlinelength = width;
		height = h;
	}

	/**
	 * Copies any Jimage into packed storage through spixel, with pixel (x,y) of plane p at index
	 * y*width+x.
	 */
	public IntelImage(Jimage i) {
		data = new short[i.planes][i.width * i.height];
		startindata = 0;
		planes = i.planes;
		scanlinelength = width = i.width;
		height = i.height;
		for (int p = 0; p < planes; p++) {
			int k = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					data[p][k + x] = i.spixel(x, y, p);
				}
				k += width;
			}
		}

	}

	/**
	 * Shares pixels without copying; the plane count is pixels.length.
	 */
	public IntelImage(short[][] pixels, int w, int h, int scanline, int start) {
		data = pixels;
		startindata = start;
		planes = data.length;
		scanlinelength = scanline;
		width = w;
		height = h;
	}

	/**
	 * The result covers only the overlap, e.g. 640x480 with 320x600 gives 320x480. Operands that
	 * are not ShortImage, and DIVIDE, use the inherited Inject.
	 */
	public synchronized Universal Inject(Universal b, Doperator o) {
		short[][] result = newData();
		int opcode = Doperator.Encode(o);
		// DIVIDE is left to the generic implementation
		if (b instanceof ShortImage && opcode != Doperator.DIVIDE_code) {
			ShortImage bi = (ShortImage) b;
			// RC and CC are the overlap width and height. The sources keep their own stride and
			// offset, and the output is packed with stride RC.
			int RC = width < bi.width ? width : bi.width;
			int CC = height < bi.height ? height : bi.height;
			// bi.data[p] is read for each of this image's planes, so bi needs at least as many
			// planes.
			for (int p = 0; p < planes; p++) {
				short[] dataP = new short[RC * CC];
				result[p] = dataP;
				intelDyad(opcode, new ImageTransfer(width, height,
						data[p], startindata, scanlinelength),
						new ImageTransfer(bi.width, bi.height, bi.data[p],
								bi.startindata, bi.scanlinelength),
						new ImageTransfer(RC, CC, dataP, 0, RC));
			}
			return MkIntelImage(result, RC, CC);
		}
		return super.Inject(b, o);
	}

	public ShortImage MkIntelImage(int n) {
		return MkIntelImage(new short[n][1], 0, 0);
	}

	public ShortImage MkIntelImage(short[][] pixels, int w, int h) {
		return new IntelImage(pixels, w, h, w, 0);
	}

	public Jimage abs() {
		// The planes start zero-filled, and only plane 0 receives native output.
		short[][] result = new short[planes][width * height];
		Jimage v = new IntelImage(result, width, height, width, 0);
		// only the first plane is processed
		intelAbs(new ImageTransfer(width, height, data[0],
				startindata, scanlinelength), new ImageTransfer(width,
				height, result[0], 0, width));
		return v;
	}

	public Jimage convolve(double kern[]) {
		return sepconvolve(kern);
	}

	public synchronized Jimage convolve(double kern[][]) {
		// The column count comes from kern[0].length, so an empty kern throws
		// ArrayIndexOutOfBoundsException.
		int _kColumns = kern[0].length;
		int _kRows = kern.length;
		int outputWidth = width;
		int outputHeight = height;
		short[][] result = new short[planes][];
		int kern2[] = new int[_kColumns * _kRows];
		int kk = 0;
		// The kernel is flattened column-major, e.g. a 2x2 kernel becomes k[0][0], k[1][0],
		// k[0][1], k[1][1], with each weight converted by fpixelTospixel.
		for (int k = 0; k < _kColumns; k++)
			for (int c = 0; c < _kRows; c++)
				kern2[kk++] = Jimage.fpixelTospixel((float) kern[c][k]);
		for (int p = 0; p < planes; p++) {
			short[] dataP = new short[outputWidth * outputHeight];
			result[p] = dataP;
			intelconvolve(
					new ImageTransfer(width, height, data[p],
							startindata, scanlinelength),
					new ImageTransfer(width, height, dataP,
							0, width), kern2, _kColumns,
					_kRows);
		}
		return MkIntelImage(result, outputWidth,
				outputHeight);
	}

	synchronized Universal dyad(Universal b, Doperator o) {
		// native Scalar Operation
		if (b instanceof Numeric) {
			short[][] result = newData();
			float s = ((Numeric) b).floatValue();
			int opcode = Doperator.Encode(o);
			// Every plane gets the same scalar.
			for (int p = 0; p < planes; p++) {
				short[] dataP = result[p];
				ImageTransfer src0 = new ImageTransfer(width, height,
						data[p], startindata, scanlinelength);
				ImageTransfer dst = new ImageTransfer(width, height,
						dataP, 0, width);
				short s1 = Jimage.fpixelTospixel(s);
				// For TIMES the factor is sent as s*2048: s=0.05 gives 102, and s=2 gives 4096.
				if (o == Doperator.TIMES)
					s1 = (short) (s * 4096.0F / 2.0F);
				intelscalar(opcode, src0, s1, dst);
			}
			return MkIntelImage(result, width, height);
		} else if (b instanceof Jimage) {
			// This goes to this class's Inject, which is native only for ShortImage operands other
			// than DIVIDE.
			return Inject(b, o);
		} else
			return Universal.undefinedValue;
	}

	public Jimage getPlane(int p) {
		ShortImage result;
		try {
			// The plane shares data[p], offset and stride with this image, so writes show in both;
			// a fresh one-plane image is used if clone is unsupported.
			result = (ShortImage) clone();
			result.data = new short[1][1];
		} catch (CloneNotSupportedException e) {
			result = new IntelImage(1);
		}
		result.data[0] = data[p];
		result.startindata = startindata;
		result.scanlinelength = scanlinelength;
		result.width = width;
		result.height = height;
		result.planes = 1;
		return result;
	}

	public Jimage getScaledInstance(int RC, int CC) {
		short[][] result = new short[planes][RC * CC];
		// Values are shifted to 0.48v+0.5 before resizing and mapped back by (w-0.5)*1.99 after
		// it: v=0.5 becomes 0.74 and returns as 0.4776.
		IntelImage shifted = (IntelImage) times(.48).plus(
				new Numeric(.5));
		for (int p = 0; p < planes; p++)
			intelResize(new ImageTransfer(width, height,
					shifted.data[p], shifted.startindata, shifted.scanlinelength),
					new ImageTransfer(RC, CC, result[p], 0, RC), width, height,
					RC, CC);
		return (Jimage) MkIntelImage(result,
				RC, CC).plus(new Numeric(-.5)).times(new Numeric(1.99));
	}

	static native void intelAbs(ImageTransfer src, ImageTransfer dst);

	static native void intelDyad(int opcode, ImageTransfer src1,
			ImageTransfer src2, ImageTransfer dst);

	static native double intelNorm(ImageTransfer src, int index);

	static native void intelResize(ImageTransfer src, ImageTransfer dst,
			int srcWidth, int srcHeight, int dstWidth, int dstHeight);

	static native void intelconvolve(ImageTransfer src, ImageTransfer dst,
			int[] kernel, int columns, int rows);

	static native void intelscalar(int opcode, ImageTransfer src,
			short scalar, ImageTransfer result);

	static native void intelsepconvolve(ImageTransfer src, ImageTransfer dst,
			int kx[], int ky[], int nx, int ny);

	static native void intelshift(ImageTransfer src, int bits,
			ImageTransfer result);

	static native void intelsq(ImageTransfer src, ImageTransfer dst);

	public Universal minus(Universal v) {
		return dyad(v, Doperator.MINUS);
	}

	/**
	 * Returns an image with the same plane count but zero size.
	 */
	public Jimage oneOfThese() {
		return new IntelImage(planes);
	}

	public Universal plus(Universal b) {
		return dyad(b, Doperator.PLUS);
	}

	/**
	 * Returns a zero-filled image of the same size; no pixels are copied.
	 */
	public ShortImage replica() {
		return MkIntelImage(new short[planes][width * height],
				 width, height);
	}

	public Jimage sepconvolve(double kern[]) {
		int outputWidth = width;
		int outputHeight = height;
		short[][] result = new short[planes][];
		int kern2[] = new int[kern.length];
		// The same converted weights serve as both the horizontal and the vertical kernel.
		for (int k = 0; k < kern.length; k++)
			kern2[k] = Jimage.fpixelTospixel((float) kern[k]);
		for (int p = 0; p < planes; p++) {
			short[] dataP = new short[outputWidth
					* outputHeight];
			result[p] = dataP;
			intelsepconvolve(
					new ImageTransfer(width, height, data[p],
							startindata, scanlinelength),
					new ImageTransfer(width, height, dataP,
							0, width), kern2, kern2,
					kern.length, kern.length);
		}
		return MkIntelImage(result, outputWidth,
				outputHeight);
	}

	public Jimage shift(int lhop) {
		short[][] result = newData();
		for (int p = 0; p < planes; p++) {
			short[] dataP = result[p];
			intelshift(new ImageTransfer(width, height, data[p],
					startindata, scanlinelength), lhop, new ImageTransfer(
					width, height, dataP, 0, width));
		}
		return MkIntelImage(result, width, height);
	}

	public Jimage subImage(int x, int y, int w, int h) {
		// The view shares data and the parent's stride and starts at pa(x, y), so writes through
		// it change the parent.
		return new IntelImage(data, w, h, scanlinelength, pa(x, y));
	}

	public Universal times(Universal b) {
		if (b instanceof Numeric) {
			short result[][] = new short[planes][];
			float factor = ((Numeric) b).floatValue();
			for (int p = 0; p < planes; p++) {
				result[p] = new short[height * width];
				short[] dataP = result[p], dataThis = data[p];
				// The leaf path reads dataThis by flat index from 0 with stride width and
				// truncates each product with a short cast. The other path goes through fpixel and
				// fpixelTospixel.
				if (isleaf()) {
					for (int i = dataP.length - 1; i >= 0; i--)
						dataP[i] = (short) (dataThis[i] * factor);
				} else {
					int k = 0;
					for (int y = 0; y < height; y++)
						for (int x = 0; x < width; x++)
							dataP[k++] = Jimage.fpixelTospixel(fpixel(x, y,
									p) * factor);
				}
			}
			return MkIntelImage(result, width, height);
		} else if (b instanceof Jimage) {
			// Image operands skip the native Inject and use the inherited one.
			return super.Inject(b, Doperator.TIMES);
		} else
			return Universal.undefinedValue;
	}
}
