/*
 * Stores an image as one byte array per plane, with each plane's rows laid out at a stride of
 * scanlinelength starting at offset startindata, so a sub-image can share its parent's arrays.
 * Every coordinate lookup goes through pa, which clamps out-of-range coordinates to the nearest
 * edge pixel. Arithmetic with a Numeric or with another Jimage builds a new compact image, with
 * width times height bytes per plane, and leaves this one unchanged. Image-with-image operations
 * go through Inject, which crops the result to the smaller of the two sizes.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

public class ByteImage extends Jimage {
	/**
	 * One array per plane. A pixel sits at startindata + x + y * scanlinelength, and views made by
	 * subImage or getPlane may hold the same arrays.
	 */
	public byte[][] data;
	public int scanlinelength;
	public int startindata;
	/**
	 * Holds one plane with a one-element placeholder row and a size of zero.
	 */
	public ByteImage() {
		super();
		data = new byte[1][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}
	/**
	 * Wraps the caller's arrays without copying and assumes a compact layout, with stride equal to
	 * width and start zero.
	 */
	public ByteImage(byte[][] data, int width, int height) {
		this.data = data;
		startindata = 0;
		planes = data.length;
		this.width = width;
		scanlinelength = width;
		this.height = height;
	}
	public ByteImage(int planes) {
		super();
		data = new byte[planes][1];
		startindata = 0;
		this.planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}
	public ByteImage(int width, int height, int planes) {
		super();
		data = new byte[planes][width * height];
		startindata = 0;
		this.planes = planes;
		this.width = width;
		scanlinelength = width;
		this.height = height;
	}
	/**
	 * View constructor that subImage uses: the arrays are shared, and the stride and start offset
	 * are taken as given.
	 */
	public ByteImage(byte[][] data, int width, int height, int scanlinelength, int startindata) {
		this.data = data;
		this.startindata = startindata;
		planes = data.length;
		this.scanlinelength = scanlinelength;
		this.width = width;
		this.height = height;
	}
	public int upixel(int x, int y, int plane) {
		return bpixelToupixel(data[plane][this.pa(x, y)]);
	}
	public float fpixel(int x, int y, int plane) {
		return bpixelTofpixel(data[plane][this.pa(x, y)]);
	}
	/**
	 * Reads plane 0 only, returning the raw signed byte offset by startindata, with no stride and
	 * no pixel conversion.
	 */
	public float fsubscript(int i) {
		return data[0][i + startindata];
	}
	/**
	 * Adds raw signed bytes, truncates their mean to a byte, converts that mean and scales it back
	 * by the area. For example, 10, 20, 30 and 40 sum to 100, giving mean 25 and
	 * bpixelTofpixel(25) * 4. With zero area, 0/0 is NaN, which casts to byte 0.
	 */
	public float sum(int plane) {
		int i;
		double sum = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				i = x + startindata + y * scanlinelength;
				sum += data[plane][i];
			}
		}
		int area = width * height;
		return bpixelTofpixel((byte) (sum / area)) * area;
	}
	/**
	 * Pixel i + dx + dy * length is read, so i is the start offset and length the row stride. The
	 * 0xFF mask makes the byte an unsigned colour-model index. One plane stores the mean of red,
	 * green and blue; three planes store R, G and B in planes 0, 1 and 2. Any other plane count is
	 * skipped.
	 */
	public synchronized void setPixels(int x, int y, int w, int h, ColorModel cm, byte[] pixels, int i, int length) {
		int pixel;
		for (int xl = x; xl < x + w; xl++) {
			for (int yl = y; yl < y + h; yl++) {
				pixel = 0xFF & pixels[i + (xl - x) + (yl - y) * length];
				int index = pa(xl, yl);
				if (planes == 1) {
					data[0][index] = upixelTobpixel(((cm.getRed(pixel) + cm.getBlue(pixel) + cm.getGreen(pixel)) / 3));
					continue;
				}
				if (planes != 3)
					continue;
				data[0][index] = upixelTobpixel(cm.getRed(pixel));
				data[2][index] = upixelTobpixel(cm.getBlue(pixel));
				data[1][index] = upixelTobpixel(cm.getGreen(pixel));
			}

		}

	}
	/**
	 * In this variant the parameter named length is the start offset and off is the row stride.
	 * This is the reverse of the byte variant above.
	 */
	public synchronized void setPixels(int x, int y, int w, int h, ColorModel cm, int pixels[], int length, int off) {
		for (int xl = x; xl < x + w; xl++) {
			for (int yl = y; yl < y + h; yl++) {
				int pixel = pixels[length + (yl - y) * off + (xl - x)];
				int index = pa(xl, yl);
				if (planes == 1) {
					data[0][index] = upixelTobpixel(((cm.getRed(pixel) + cm.getBlue(pixel) + cm.getGreen(pixel)) / 3));
					continue;
				}
				if (planes != 3)
					continue;
				data[0][index] = upixelTobpixel(cm.getRed(pixel));
				data[2][index] = upixelTobpixel(cm.getBlue(pixel));
				data[1][index] = upixelTobpixel(cm.getGreen(pixel));
			}

		}

	}
	// Clamps the coordinates to the image bounds and maps them to an offset in the plane arrays.
	int pa(int x, int y) {
		// For example, with width 4, height 3, startindata 5 and stride 10, pa(-2, 7) clamps to
		// (0, 2) and gives 0 + 5 + 20 = 25. Because of this clamping, reads past the border repeat
		// edge pixels.
		return
			 (	(	(x < 0) ? 	0 	:
					(x < width) ? 	x	:
							width - 1
				)
				+ startindata
			)
			+
			(	((y < 0) 	?	0
					: (y < height) 	? 	y
							: height - 1
				) * scanlinelength
			);
	}
	/**
	 * The result has this image's plane count and is cropped to the common width and height. The
	 * TIMES, PLUS and MINUS fast paths cast straight to byte, keeping the low eight bits, so 100 +
	 * 100 gives -56. Other operators go through Numeric values and are saturated.
	 */
	public Universal Inject(Universal u, Doperator f) {
		Universal u2;
		byte[][] d1 = newData();
		// The opcode picks a fast path. Any operator without one falls to the default branch,
		// which calls apply.
		int opcode = Doperator.Encode(f);
		if (!(u instanceof Jimage))
			return Universal.undefinedValue;
		else {
			Jimage j = (Jimage) u;
			int newwidth = width < j.width ? width : j.width;
			int newheight = height < j.height ? height : j.height;
			int i = 0;
			for (int plane = 0; plane < planes; plane++) {
				d1[plane] = new byte[newwidth * newheight];
				byte[] d = d1[plane];
				i = 0;
				for (int y = 0; y < newheight; y++) {
					for (int x = 0; x < newwidth; x++) {
						switch (opcode) {
						case Doperator.TIMES_code:
							d[i++] =
								(byte)
								(bpixel(x, y, plane)
								 *
								 j.fpixel(x, y, plane)
								);
							break;
						case Doperator.PLUS_code:
							d[i++] =
								(byte)
								(bpixel(x, y, plane)
								 +
								 j.bpixel(x, y, plane)
								);
							break;
						case Doperator.MINUS_code:
							d[i++] =
								(byte)
								(bpixel(x, y, plane)
								 -
								 j.bpixel(x, y, plane)
								);
							break;
						default:
							u2 =
								f.apply(
									this.Upixel(x, y, plane),
									j.Upixel(x, y, plane)
								);
							d[i++] =
								fpixelTobpixel(
									fsaturate(
										((Numeric) u2).floatValue()
									)
								);
						}

					}

				}

			}

			return new ByteImage(d1, newwidth, newheight);
		}
	}
	/**
	 * Returns a fresh empty image with the same number of planes, which concat then resizes.
	 */
	public Jimage oneOfThese() {
		return new ByteImage(planes);
	}
	public Universal Upixel(int x, int y, int plane) {
		return new Numeric(fpixel(x, y, plane));
	}
	/**
	 * The clone gets fresh compact arrays, and resetting its start and stride makes c.pa address
	 * them compactly. Values are read from this image as floats and written at the clone's
	 * offsets. If cloning fails, this image is returned unchanged.
	 */
	public Universal Map(Moperator sf) {
		Universal result;
		try {
			byte[][] newd = new byte[planes][width * height];
			ByteImage c = (ByteImage) this.clone();
			c.startindata = 0;
			c.scanlinelength = width;
			for (int plane = 0; plane < planes; plane++) {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						Universal f = Upixel(x, y, plane);
						Universal n = sf.apply(f);
						newd[plane][c.pa(x, y)] = fpixelTobpixel(((Numeric) n).floatValue());
					}

				}

			}

			c.data = newd;
			result = c;
		} catch (CloneNotSupportedException cnse) {
			result = this;
		}
		return result;
	}

	/**
	 * Converts the number to a byte once, then saturates each int sum. Leaf images walk the arrays
	 * directly; views walk by coordinate so that stride and offset are honoured.
	 */
	public Universal plus(Universal u) {
		if (u instanceof Numeric) {
			byte[][] arrayofbs = newData();
			float num = ((Numeric) u).floatValue();
			byte bval = fpixelTobpixel(num);
			for (int i = 0; i < planes; i++) {
				byte[] barr = arrayofbs[i];
				byte[] thisbarr = data[i];
				if (isleaf()) {
					int index = barr.length - 1;
					for (; index >= 0; index--)
						barr[index] = bsaturate(thisbarr[index] + bval);

				} else {
					int index = 0;
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++)
							barr[index++] = bsaturate(bpixel(x, y, i) + bval);

					}

				}
			}
			return new ByteImage(arrayofbs, width, height);
		}
		if (u instanceof Jimage)
			return Inject(u, Doperator.PLUS);
		else
			return Universal.undefinedValue;
	}
	/**
	 * True when plane index equals x + y * width, so whole arrays can be processed in one linear
	 * pass.
	 */
	boolean isleaf() {
		return scanlinelength == width && startindata == 0;
	}
	/**
	 * Multiplies the raw stored byte by the float and saturates the product. It uses the same leaf
	 * and view split as plus.
	 */
	public Universal times(Universal u) {
		if (u instanceof Numeric) {
			byte[][] arrayofbs = newData();
			float fval = ((Numeric) u).floatValue();
			for (int i = 0; i < planes; i++) {
				byte[] barr = arrayofbs[i];
				byte[] thisbarr = data[i];
				if (isleaf()) {
					int index = barr.length - 1;
					for (; index >= 0; index--)
						barr[index] = bsaturate(thisbarr[index] * fval);

				} else {
					int index = 0;
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++)
							barr[index++] = bsaturate(bpixel(x, y, i) * fval);

					}

				}
			}
			return new ByteImage(arrayofbs, width, height);
		}
		if (u instanceof Jimage)
			return Inject(u, Doperator.TIMES);
		else
			return Universal.undefinedValue;
	}
	/**
	 * Always walks by coordinate, even for leaf images, and saturates each int difference.
	 */
	public Universal minus(Universal u) {
		if (u instanceof Numeric) {
			byte[][] arrayofbs = newData();
			byte bval = fpixelTobpixel(((Numeric) u).floatValue());
			for (int i = 0; i < planes; i++) {
				byte[] barr = arrayofbs[i];
				int index = 0;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++)
						barr[index++] = bsaturate(bpixel(x, y, i) - bval);

				}

			}
			return new ByteImage(arrayofbs, width, height);
		}
		if (u instanceof Jimage)
			return Inject(u, Doperator.MINUS);
		else
			return Universal.undefinedValue;
	}
	/**
	 * Divides in float pixel space rather than on raw bytes. A zero divisor yields infinity or NaN
	 * under Java float rules before conversion.
	 */
	public Universal divide(Universal u) {
		if (u instanceof Numeric) {
			byte[][] arrayofbs = newData();
			float fval = ((Numeric) u).floatValue();
			for (int i = 0; i < planes; i++) {
				byte[] barr = arrayofbs[i];
				int index = 0;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++)
						barr[index++] = bsaturate(fpixelTobpixel(fpixel(x, y, i) / fval));

				}

			}
			return new ByteImage(arrayofbs, width, height);
		}
		if (u instanceof Jimage)
			return Inject(u, Doperator.DIVIDE);
		else
			return Universal.undefinedValue;
	}
	public short spixel(int x, int y, int plane) {
		return bpixelTospixel((short) data[plane][pa(x, y)]);
	}

	/**
	 * When both sizes match, the result stacks this image's planes before the other's. Otherwise
	 * both images are cropped to their common top-left window and concatenated again, and that
	 * second call takes the same-size branch.
	 */
	public Universal concat(Universal u) {
		Jimage j;
		if (!(u instanceof Jimage))
			return Universal.undefinedValue;
		j = (Jimage) u;
		if (j.width == width && j.height == height) {
			byte[][] arrayOfBytes;
			ByteImage k = (ByteImage) this.oneOfThese();
			k.setDimensions(width, height);
			// setDimensions allocated arrays for the old plane count. Both branches below replace
			// data to match this new count.
			k.planes = planes + j.planes;
				// Fast path shares the plane arrays of two ByteImages without copying; the
				// placeholder rows are replaced. Any other image is copied.
				if (j instanceof ByteImage && isleaf() && ((ByteImage) j).isleaf() && j.width == width && j.height == height) {
					arrayOfBytes = new byte[planes + j.planes][1];
					int i;
					for (i = 0; i < planes; i++)
						arrayOfBytes[i] = data[i];

					for (i = 0; i < j.planes; i++)
						arrayOfBytes[planes + i] = ((ByteImage) j).data[i];

					k.data = arrayOfBytes;
					return k;
				}
				// The copying path reads through bpixel, so the other image can be any Jimage with
				// any layout.
				k.data = new byte[planes + j.planes][width * height];
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						int i;
						for (i = 0; i < planes; i++)
							k.setPixel(x, y, i, bpixel(x, y, i));

						for (i = 0; i < j.planes; i++)
							k.setPixel(x, y, planes + i, j.bpixel(x, y, i));

					}

				}

				return k;
		} else {
			int windowWidth = j.width < width ? j.width : width;
			int windowHeight = j.height < height ? j.height : height;
			Jimage j0 = subImage(0, 0, windowWidth, windowHeight);
			Jimage j1 = j.subImage(0, 0, windowWidth, windowHeight);
			return j0.concat(j1);
		}
	}
	/**
	 * The superclass clone copies the fields, and data is then replaced with zeroed compact
	 * arrays. The copy therefore never writes into this image's pixels.
	 */
	protected Object clone()
			throws CloneNotSupportedException {
		Object o = super.clone();
		((ByteImage) o).data = new byte[planes][height * width];
		return o;
	}
	/**
	 * Packs planes 0, 1 and 2 as red, green and blue with full alpha. Values 10, 20 and 30 give
	 * 0xFF0A141E.
	 */
	public int rgbpixel(int x, int y) {
		if (planes == 3) {
			int i0 = pa(x, y);
			int p = 0;
			for (int i = 0; i <= 2; i++)
				p = p * 256 + bpixelToupixel(data[i][i0]);

			return 0xff000000 | p;
		} else {
			// 65793 = 0x010101 copies the grey value into red, green and blue
			return upixel(x, y, 0) * 65793 | 0xff000000;
		}
	}
	/**
	 * Discards the existing pixels and allocates zeroed arrays for the current plane count.
	 * startindata is left as it is.
	 */
	public void setDimensions(int w, int h) {
		width = w;
		scanlinelength = w;
		height = h;
		data = new byte[planes][h * w];
	}
	public byte bpixel(int x, int y, int plane) {
		return data[plane][pa(x, y)];
	}
	public void setPixel(int x, int y, int plane, byte b) {
		data[plane][pa(x, y)] = b;
	}
	/**
	 * Converts without saturating first.
	 */
	public void setPixel(int x, int y, int plane, double d) {
		data[plane][pa(x, y)] = fpixelTobpixel((float) d);
	}
	/**
	 * Keeps the low eight bits, so 300 is stored as 44.
	 */
	public void setPixel(int x, int y, int plane, int i) {
		setPixel(x, y, plane, (byte) i);
	}
	/**
	 * Works on raw signed bytes. Math.abs(-128) is 128, which casts back to -128.
	 */
	public Jimage abs() {
		ByteImage j = new ByteImage(new byte[planes][width * height], width, height);
		for (int plane = 0; plane < planes; plane++) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					int b0 = pa(x, y);
					int b1 = j.pa(x, y);
					j.data[plane][b1] = (byte) Math.abs(data[plane][b0]);
				}
			}
		}
		return j;
	}
	/**
	 * Shares the parent's arrays, so writes through the view change the parent. The origin is
	 * clamped by pa, but the new width and height are not checked.
	 */
	public Jimage subImage(int x, int y, int width, int height) {
		return new ByteImage(data, width, height, scanlinelength, pa(x, y));
	}
	/**
	 * Shares the chosen plane's array and layout. An IntelBImage source keeps its own type.
	 */
	public Jimage getPlane(int plane) {
		ByteImage k;
		if (this instanceof IntelBImage)
			k = new IntelBImage(1);
		else
			k = new ByteImage(1);
		k.data[0] = data[plane];
		k.startindata = startindata;
		k.scanlinelength = scanlinelength;
		k.width = width;
		k.height = height;
		k.planes = 1;
		return k;
	}
	/**
	 * The kernel is indexed [row][column] and laid over each pixel without flipping. For a 3x3
	 * kernel, nleft and mtop are 1, covering x-1 to x+1 and y-1 to y+1. For a width of 4 the
	 * window is x-1 to x+2. Border taps reuse edge pixels through pa, and each float sum is
	 * saturated.
	 */
	public Jimage convolve(double kernel[][]) {
		int n = kernel[0].length;
		int m = kernel.length;
		int nleft = (n - 1) / 2;
		int mtop = (m - 1) / 2;
		int w = width;
		int h = height;
		byte[][] nd = new byte[planes][];
		for (int j = 0; j < planes; j++) {
			nd[j] = new byte[w * h];
			byte[] k = nd[j];
			int index = 0;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float val = 0.0F;
					for (int l = 0; l < n; l++) {
						for (int ll = 0; ll < m; ll++) {
							float img = fpixel((x + l) - nleft, (y + ll) - mtop, j);
							val += kernel[ll][l] * img;
						}

					}

					k[index++] = fpixelTobpixel(fsaturate(val));
				}

			}

		}

		return new ByteImage(nd, w, h);
	}
	/**
	 * Allocates one zeroed compact array of width * height bytes per plane.
	 */
	public byte[][] newData() {
		byte newarrayofbs[][] = new byte[planes][];
		for (int i = 0; i < planes; i++)
			newarrayofbs[i] = new byte[height * width];

		return newarrayofbs;
	}
}
