/*
 * A multi-plane image with one byte per sample, whose arithmetic, convolution, resizing and
 * quadrilateral warping run in native routines from the IntelJIPL library. Each operation
 * describes a source plane and a newly allocated destination plane as ImageTransfer objects
 * (width, height, array, start offset, row stride) and calls the native routine once per plane.
 * The results are wrapped through MkIntelBImage as packed images with offset 0 and stride equal to
 * width. plus and minus go through dyad, which sends scalars to the native scalar routine and
 * images to Inject. times, DIVIDE and operands that are not byte images use Java loops or the
 * inherited ByteImage code, and getPlane, subImage and the wrapping constructor share pixel arrays
 * instead of copying them.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class IntelBImage extends ByteImage {
	static {
		System.loadLibrary("IntelJIPL");
	}

	/**
	 * Builds an empty image with three one-element planes and zero width, height and stride.
	 */
	public IntelBImage() {
		data = new byte[3][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	public IntelBImage(int n) {
		data = new byte[n][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	public IntelBImage(int w, int h, int n) {
		data = new byte[n][w * h];
		startindata = 0;
		planes = n;
		width = w;
		scanlinelength = width;
		height = h;
	}

	/**
	 * Copies any Jimage into packed storage, reading through bpixel so the source's own layout
	 * does not matter; pixel (x,y) of plane p lands at index y*width+x.
	 */
	public IntelBImage(Jimage i) {
		data = new byte[i.planes][i.width * i.height];
		startindata = 0;
		planes = i.planes;
		scanlinelength = width = i.width;
		height = i.height;
		for (int p = 0; p < planes; p++) {
			int k = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					data[p][k + x] = i.bpixel(x, y, p);
				}
				k += width;
			}
		}

	}

	/**
	 * Wraps pixels without copying them, so later writes through either reference are seen by both;
	 * the plane count comes from pixels.length.
	 */
	public IntelBImage(byte[][] pixels, int w, int h, int scanline, int start) {
		data = pixels;
		startindata = start;
		planes = data.length;
		scanlinelength = scanline;
		width = w;
		height = h;
	}

	/**
	 * Only the overlap of the two images is computed: 640x480 combined with 320x600 gives a
	 * 320x480 result. Operands that are not ByteImage, and DIVIDE, go to the inherited Inject.
	 */
	public synchronized Universal Inject(Universal b, Doperator o) {
		byte[][] result = newData();
		int opcode = Doperator.Encode(o);
		// DIVIDE is left to the generic implementation
		if (b instanceof ByteImage && opcode != Doperator.DIVIDE_code) {
			ByteImage bi = (ByteImage) b;
			// RC is the overlap width and CC the overlap height. Each operand keeps its own stride
			// and offset, so subimages work as operands, while the output is packed with stride
			// RC.
			int RC = width < bi.width ? width : bi.width;
			int CC = height < bi.height ? height : bi.height;
			// The loop runs over this image's planes and indexes bi.data[p], so bi needs at least
			// as many planes or an ArrayIndexOutOfBoundsException is thrown.
			for (int p = 0; p < planes; p++) {
				byte[] dataP = new byte[RC * CC];
				result[p] = dataP;
				intelDyad(opcode, new ImageTransfer(width, height,
						data[p], startindata, scanlinelength),
						new ImageTransfer(bi.width, bi.height, bi.data[p],
								bi.startindata, bi.scanlinelength),
						new ImageTransfer(RC, CC, dataP, 0, RC));
			}
			return MkIntelBImage(result, RC, CC);
		}
		return super.Inject(b, o);
	}

	public ByteImage MkIntelBImage(int n) {
		return MkIntelBImage(new byte[n][1], 0, 0);
	}

	public ByteImage MkIntelBImage(byte[][] pixels, int w, int h) {
		return new IntelBImage(pixels, w, h, w, 0);
	}

	public Jimage abs() {
		// Every plane is allocated zero-filled, so only plane 0 holds native output and the others
		// stay zero.
		byte[][] result = new byte[planes][width * height];
		Jimage v = new IntelBImage(result, width, height, width, 0);
		// only the first plane is processed
		intelAbs(new ImageTransfer(width, height, data[0],
				startindata, scanlinelength), new ImageTransfer(width,
				height, result[0], 0, width));
		return v;
	}

	public IntelBImage bilinearFromQ(int RC, // new width
			int CC, // new height
			double doubleQe[][] // quadrilateral corners
	) {
		// shift the pixel range for the native call, then shift it back
		IntelBImage ima = (IntelBImage) times(0.5).plus(
				new Numeric(0.5));
		// In value terms, v becomes 0.5v+0.5 before the warp and (w-0.5)*1.99 after it, so an
		// unchanged pixel returns as about 0.995v: for v=0.4 this gives 0.7, then 0.398.
		ima = ima.innerbilinearFromQ(RC, CC, doubleQe);
		return (IntelBImage) ima.minus(0.5).times(new Numeric(1.99));
	}

	public Jimage convolve(double kern[]) {
		// The one-dimensional kernel is applied separably, with the same weights along rows and
		// columns.
		return sepconvolve(kern);
	}

	public synchronized Jimage convolve(double kern[][]) {
		// The column count is read from kern[0] alone, so every row should match it, and an empty
		// kern throws ArrayIndexOutOfBoundsException.
		int _kColumns = kern[0].length;
		int _kRows = kern.length;
		int outputWidth = width;
		int outputHeight = height;
		byte[][] result = new byte[planes][];
		int kern2[] = new int[_kColumns * _kRows];
		int kk = 0;
		// The kernel is flattened column by column, so a 2-row, 3-column kernel becomes k[0][0],
		// k[1][0], k[0][1], k[1][1], k[0][2], k[1][2]. Each weight first passes through
		// fpixelTobpixel.
		for (int k = 0; k < _kColumns; k++)
			for (int c = 0; c < _kRows; c++)
				kern2[kk++] = Jimage.fpixelTobpixel((float) kern[c][k]);
		// The output keeps the input size and is packed with stride width.
		for (int p = 0; p < planes; p++) {
			byte[] dataP = new byte[outputWidth * outputHeight];
			result[p] = dataP;
			intelconvolve(
					new ImageTransfer(width, height, data[p],
							startindata, scanlinelength),
					new ImageTransfer(width, height, dataP,
							0, width), kern2, _kColumns,
					_kRows);
		}
		return MkIntelBImage(result, outputWidth,
				outputHeight);
	}

	synchronized Universal dyad(Universal b, Doperator o) {
		// native Scalar Operation
		if (b instanceof Numeric) {
			// Every plane gets the same scalar, converted from the Numeric's float value.
			byte[][] result = newData();
			float s = ((Numeric) b).floatValue();
			int opcode = Doperator.Encode(o);
			for (int p = 0; p < planes; p++) {
				byte[] dataP = result[p];
				ImageTransfer src0 = new ImageTransfer(width, height,
						data[p], startindata, scanlinelength);
				ImageTransfer dst = new ImageTransfer(width, height,
						dataP, 0, width);
				byte s1 = Jimage.fpixelTobpixel(s);
				// For TIMES the factor is sent as s*2048 instead of as a pixel value: s=0.05 gives
				// 102.4, which is truncated to 102.
				if (o == Doperator.TIMES)
					s1 = (byte) (s * 4096.0F / 2.0F);
				intelscalar(opcode, src0, s1, dst);
			}
			return MkIntelBImage(result, width, height);
		} else if (b instanceof Jimage) {
			// This goes to this class's Inject, which takes the native path only for ByteImage
			// operands and for operators other than DIVIDE.
			return Inject(b, o);
		} else
			return Universal.undefinedValue;
	}

	public Jimage getPlane(int p) {
		ByteImage result;
		// The returned plane shares data[p] with this image, so writes through either one show in
		// both. Offset and stride are kept, so a subimage's plane still addresses the same pixels,
		// and if clone is unsupported a fresh one-plane image is filled in instead.
		try {
			result = (ByteImage) clone();
			result.data = new byte[1][1];
		} catch (CloneNotSupportedException e) {
			result = new IntelBImage(1);
		}
		result.data[0] = data[p];
		result.startindata = startindata;
		result.scanlinelength = scanlinelength;
		result.width = width;
		result.height = height;
		result.planes = 1;
		return result;
	}

	public Jimage getScaledInstanceIntel(int RC, int CC) {
		byte[][] result = new byte[planes][RC * CC];
		// This uses the same range shift as bilinearFromQ, with 0.48 instead of 0.5: v=0.5 becomes
		// 0.74, and after resizing, subtracting 0.5 and multiplying by 1.99 it returns as 0.4776.
		IntelBImage shifted = (IntelBImage) times(.48).plus(
				new Numeric(.5));
		for (int p = 0; p < planes; p++)
			intelResize(new ImageTransfer(width, height,
					shifted.data[p], shifted.startindata, shifted.scanlinelength),
					new ImageTransfer(RC, CC, result[p], 0, RC), width, height,
					RC, CC);
		return (Jimage) MkIntelBImage(result,
				 RC, CC).plus(new Numeric(-.5)).times(new Numeric(1.99));
	}

	public IntelBImage innerbilinearFromQ(int RC, // new width
			int CC, // new height
			double doubleQe[][] // quadrilateral corners
	) {
		// doubleQe needs four rows with at least two values each, read as corner (doubleQe[i][0],
		// doubleQe[i][1]) for i from 0 to 3. The 1 passed before the destination is the
		// interpolate flag.
		IntelBImage result = new IntelBImage(RC, CC, planes);

		for (int p = 0; p < planes; p++) {
			byte[] ap = result.data[p];
			intelbilinearfromquad(new ImageTransfer(width, height,
					data[p], startindata, scanlinelength), doubleQe[0][0],
					doubleQe[0][1], doubleQe[1][0], doubleQe[1][1],
					doubleQe[2][0], doubleQe[2][1], doubleQe[3][0],
					doubleQe[3][1], 1, new ImageTransfer(RC, CC, ap, 0,
							RC));
		}
		return result;
	}

	static native void intelAbs(ImageTransfer src, ImageTransfer dst);

	static native void intelDyad(int opcode, ImageTransfer src1,
			ImageTransfer src2, ImageTransfer dst);

	static native double intelNorm(ImageTransfer src, int index);

	static native void intelResize(ImageTransfer src, ImageTransfer dst,
			int srcWidth, int srcHeight, int dstWidth, int dstHeight);

	static native void intelbilinearfromquad(ImageTransfer src,
			double doubleQe00, double doubleQe01, double doubleQe10,
			double doubleQe11, double doubleQe20, double doubleQe21,
			double doubleQe30, double doubleQe31, int interpolate, ImageTransfer dst);

	static native void intelconvolve(ImageTransfer src, ImageTransfer dst,
			int[] kernel, int columns, int rows);

	static native void intelscalar(int opcode, ImageTransfer src, byte scalar,
			ImageTransfer result);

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
		return new IntelBImage(planes);
	}

	public Universal plus(Universal b) {
		return dyad(b, Doperator.PLUS);
	}

	/**
	 * Returns a zero-filled image of the same size and planes; no pixels are copied.
	 */
	public ByteImage replica() {
		return MkIntelBImage(new byte[planes][width * height],
				 width, height);
	}

	public Jimage sepconvolve(double kern[]) {
		int outputWidth = width;
		int outputHeight = height;
		byte[][] result = new byte[planes][];
		// Each weight is converted with fpixelTobpixel, and the one array is passed as both the
		// horizontal and the vertical kernel.
		int kern2[] = new int[kern.length];
		for (int k = 0; k < kern.length; k++)
			kern2[k] = Jimage.fpixelTobpixel((float) kern[k]);
		for (int p = 0; p < planes; p++) {
			byte[] dataP = new byte[outputWidth
					* outputHeight];
			result[p] = dataP;
			intelsepconvolve(
					new ImageTransfer(width, height, data[p],
							startindata, scanlinelength),
					new ImageTransfer(width, height, dataP,
							0, width), kern2, kern2,
					kern.length, kern.length);
		}
		return MkIntelBImage(result, outputWidth,
				outputHeight);
	}

	public Jimage shift(int lhop) {
		// The native routine writes into the per-plane arrays from newData(), described as packed
		// width by height.
		byte[][] result = newData();
		for (int p = 0; p < planes; p++) {
			byte[] dataP = result[p];
			intelshift(new ImageTransfer(width, height, data[p],
					startindata, scanlinelength), lhop, new ImageTransfer(
					width, height, dataP, 0, width));
		}
		return MkIntelBImage(result, width, height);
	}

	public Jimage subImage(int x, int y, int w, int h) {
		// No pixels are copied: the view shares data and the parent's stride and starts at pa(x,
		// y), so writes through the view change the parent.
		return new IntelBImage(data, w, h, scanlinelength, pa(x, y));
	}

	public Universal times(Universal b) {
		if (b instanceof Numeric) {
			byte result[][] = new byte[planes][];
			float factor = ((Numeric) b).floatValue();
			for (int p = 0; p < planes; p++) {
				result[p] = new byte[height * width];
				byte[] dataP = result[p], dataThis = data[p];
				// The leaf path indexes source and output by the same flat index, reading dataThis
				// from index 0 with row stride width, and truncates each product with a byte cast
				// (100*0.5 gives 50). The other path reads each pixel through fpixel and converts
				// it back with fpixelTobpixel.
				if (isleaf()) {
					for (int i = dataP.length - 1; i >= 0; i--)
						dataP[i] = (byte) (dataThis[i] * factor);
				} else {
					int k = 0;
					for (int y = 0; y < height; y++)
						for (int x = 0; x < width; x++)
							dataP[k++] = Jimage.fpixelTobpixel(fpixel(x,
									y, p) * factor);
				}
			}
			return MkIntelBImage(result, width, height);
		} else if (b instanceof Jimage) {
			// An image operand skips this class's native Inject and uses the inherited one.
			return super.Inject(b, Doperator.TIMES);
		} else
			return Universal.undefinedValue;
	}
}
