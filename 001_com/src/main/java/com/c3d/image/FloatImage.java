package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

/**
 * Keeps images as an array of float arrays (i.e. one array per plane),
 * together with associated metadata.
 */
public class FloatImage extends Jimage
{
	// ON THE PARTITIAL (RECTANGULAR) IMAGES:
	//
	// A sub-image shares the data arrays of its parent. Its first pixel is at
	// startindata and consecutive rows are scanlinelength apart in the data
	// array. If the scanlinelength equals the width of the sub-image and it
	// starts at 0, the rows are contiguous in the data array. Otherwise the
	// rows of the sub-image are not contiguous in the data array.

	/** The data. */
	public float data[][] = new float[1][1];

	// see ON THE PARTITIAL (RECTANGULAR) IMAGES
	/** The startindata. */
	public int startindata = 0;

	// see ON THE PARTITIAL (RECTANGULAR) IMAGES
	/** The scanlinelength. */
	public int scanlinelength = 0;

	/**
	 * Instantiates a new float image.
	 */
	public FloatImage()
	{
		// The default data field has one plane of one value, so planes starts at 1.
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	/**
	 * builds a floatImage with n number of planes.
	 * 
	 * @param n int
	 */
	public FloatImage(final int n)
	{
		data = new float[n][1];
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	/**
	 * Builds a float image with as many planes as the given byte array; the
	 * planes are allocated with the given size but the byte values are not
	 * copied.
	 * 
	 * @param data_
	 *        the data_
	 * @param width_
	 *        the width_
	 * @param height_
	 *        the height_
	 */
	public FloatImage(final byte[][] data_, final int width_, final int height_)
	{
		planes = data_.length;
		width = width_;
		scanlinelength = width;
		height = height_;
		data = new float[planes][];
		for (int p = 0; p < planes; p++)
			data[p] = new float[height * width];
	}

	/**
	 * @param data_
	 *        float[][] builds a floatImage with the specified pixels
	 *        organized in planes.
	 * @param width_
	 *        the width_
	 * @param height_
	 *        the height_
	 */
	public FloatImage(final float[][] data_, final int width_, final int height_)
	{
		// Arrays are kept by reference, not copied.
		data = data_;
		planes = data.length;
		width = width_;
		scanlinelength = width;
		height = height_;
	}

	/**
	 * @param data_
	 *        float[][]
	 * @param width_
	 *        the width_
	 * @param height_
	 *        the height_
	 * @param scanlinelength_
	 *        the scanlinelength_
	 * @param startindata_
	 *        the startindata_ builds a sub-image out of the specified
	 *        image.
	 */
	// See "ON THE PARTITIAL (RECTANGULAR) IMAGES"
	private FloatImage(final float[][] data_, final int width_, final int height_, final int scanlinelength_,
			final int startindata_)
	{
		data = data_;
		startindata = startindata_;
		planes = data.length;
		scanlinelength = scanlinelength_;
		width = width_;
		height = height_;
	}

	@Override
	public Universal Inject(final Universal image, final Doperator operator)
	{
		if (!(image instanceof Jimage))
			return Universal.undefinedValue;
		final Jimage that = (Jimage) image;
		// Result covers only the overlapping top-left region. With a 10x8 and a 6x12 image, the
		// result is 6x8.
		int w = width < that.width ? width : that.width;
		int h = height < that.height ? height : that.height;
		final float[][] result = new float[planes][];
		for (int p = 0; p < planes; p++)
		{
			result[p] = new float[w * h];
			final float[] pixelsi = result[p];
			if (operator == Doperator.PLUS)
			{
				int i = 0;
				for (int y = 0; y < h; y++)
				{
					// Direct indexing needs no clamping because x < w <= width and y < h <=
					// height.
					final int row = startindata + y * scanlinelength;
					for (int x = 0; x < w; x++)
						pixelsi[i++] = data[p][x + row] + that.fpixel(x, y, p);
				}
			}
			if (operator == Doperator.MINUS)
			{
				int i = 0;
				for (int y = 0; y < h; y++)
				{
					final int row = startindata + y * scanlinelength;
					for (int x = 0; x < w; x++)
						pixelsi[i++] = data[p][x + row] - that.fpixel(x, y, p);
				}
			}
			if (operator == Doperator.TIMES)
			{
				int i = 0;
				for (int y = 0; y < h; y++)
				{
					final int row = startindata + y * scanlinelength;
					for (int x = 0; x < w; x++)
						pixelsi[i++] = data[p][x + row] * that.fpixel(x, y, p);
				}
			}
			if (operator == Doperator.DIVIDE)
			{
				int i = 0;
				for (int y = 0; y < h; y++)
				{
					// Float division by zero yields Infinity or NaN, not an exception.
					for (int x = 0; x < w; x++)
						pixelsi[i++] = fpixel(x, y, p) / that.fpixel(x, y, p);
				}
			}
		}
		// Any operator other than these four leaves the result all zeros.
		return new FloatImage(result, w, h);
	}

	@Override
	public Universal Map(final Moperator operator)
	{
		int h, w, p;
		w = width;
		h = height;
		final float result[][] = new float[planes][w * h];
		for (p = 0; p < planes; p++)
			for (int it = 0; it < width; it++)
				for (int jt = 0; jt < height; jt++)
					result[p][it + jt * w] = ((Numeric) operator.apply(new Numeric(fpixel(it, jt, p)))).floatValue();
		return new FloatImage(result, w, h);
	}

	@Override
	public Universal Upixel(final int x, final int y, final int p)
	{
		return new Numeric(fpixel(x, y, p));
	}

	@Override
	public Jimage abs()
	{
		FloatImage result = (FloatImage) oneOfThese();
		result.setDimensions(width, height);
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
			{
				final int t = pa(i, j);
				// Source and result use their own strides, so a sub-image source is compacted into
				// a contiguous result.
				final int p = result.pa(i, j);
				for (int l = 0; l < planes; l++)
					result.data[l][p] = Math.abs(data[l][t]);
			}
		return result;
	}

	@Override
	public byte bpixel(final int x, final int y, final int p)
	{
		return Jimage.fpixelTobpixel(fpixel(x, y, p));
	}

	@Override
	public Universal concat(final Universal image)
	{

		if (!(image instanceof Jimage))
			return Universal.undefinedValue;
		final Jimage that = (Jimage) image;
		// Sizes that differ are cut to their common top-left region, and the two sub-images are
		// concatenated instead.
		if ((that.width != width) || (that.height != height))
		{

			// compute the intersection
			int maxw = that.width < width ? that.width : width;
			int maxh = that.height < height ? that.height : height;

			// select subimages
			Jimage subthis = this.subImage(0, 0, maxw, maxh);

			// the concatenated planes
			return subthis.concat(that.subImage(0, 0, maxw, maxh));
		}
		final FloatImage result = (FloatImage) oneOfThese();
		result.setDimensions(width, height);
		result.planes = planes + that.planes;
		// Only when both images are packed float images are the plane arrays reused. The result
		// then shares them with both inputs, so writes through it show up in them.
		if ((that instanceof FloatImage) && !isROI() && !that.isROI() && (that.width == width)
				&& (that.height == height))
		{
			final float[][] fdata = new float[planes + that.planes][1];
			for (int p = 0; p < planes; p++)
				fdata[p] = data[p];
			for (int p = 0; p < that.planes; p++)
				fdata[planes + p] = ((FloatImage) that).data[p];
			result.data = fdata;
		}
		else
		{
			// Copying through setPixel and fpixel takes each image's own offset and stride into
			// account. The result is contiguous.
			result.data = new float[planes + that.planes][width * height];
			for (int i = 0; i < width; i++)
				for (int j = 0; j < height; j++)
				{
					for (int p = 0; p < planes; p++)
						result.setPixel(i, j, p, fpixel(i, j, p));
					for (int p = 0; p < that.planes; p++)
						result.setPixel(i, j, planes + p, that.fpixel(i, j, p));
				}
		}
		return result;
	}

	/**
	 * Kernel is indexed k[row][column], and every row is taken to be as long as k[0]. Edge pixels
	 * need no special case because fpixel clamps neighbours that fall outside the image. An even
	 * size is off-centre: with width 4, centerx is (4-1)/2 = 1, so the kernel reaches 1 pixel left
	 * and 2 pixels right.
	 */
	public synchronized Jimage convolve(final double[][] k)
	{
		final int kernelwidth = k[0].length;
		final int kernelheight = k.length;
		final int centerx = (kernelwidth - 1) / 2;
		final int centery = (kernelheight - 1) / 2;
		final int w = width;
		final int h = height;
		final float result[][] = new float[planes][];
		for (int p = 0; p < planes; p++)
		{
			final float[] pixelsp = new float[w * h];
			result[p] = pixelsp;
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++)
				{
					float value = 0;
					for (int x = 0; x < kernelwidth; x++)
						for (int y = 0; y < kernelheight; y++)
							value += k[y][x] * fpixel(i + x - centerx, j + y - centery, p);
					pixelsp[j * w + i] = Jimage.fsaturate(value);
				}
		}
		return new FloatImage(result, w, h);
	}

	@Override
	public Universal divide(final Universal that)
	{
		// Scalar operands act on every pixel of every plane, and the result is always contiguous.
		// A Jimage operand goes through Inject, and anything else gives undefinedValue.
		if (that instanceof Numeric)
		{
			final float[][] result = new float[planes][];
			final float v = ((Numeric) that).floatValue();
			for (int p = 0; p < planes; p++)
			{
				result[p] = new float[height * width];
				final float[] pixelsp = result[p];
				int i = 0;
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++)
						pixelsp[i++] = fpixel(x, y, p) / v;
			}
			return new FloatImage(result, width, height);
		}
		if (that instanceof Jimage)
			return Inject(that, Doperator.DIVIDE);
		return Universal.undefinedValue;
	}

	@Override
	public float fmodulus()
	{
		// Float.MIN_VALUE is the smallest positive float, so with at least one plane an all-zero
		// image still gives a positive value. The sum is divided by the plane count only, not by
		// the pixel count.
		float mean = Float.MIN_VALUE;
		for (int i = 0; i < planes; i++)
			for (int x = 0; x < width; x++)
				for (int y = 0; y < height; y++)
					mean += Math.abs(data[i][startindata + x + y * scanlinelength]);
		return mean / planes;
	}

	public float fpixel(final int i, final int j, final int p)
	{
		return data[p][pa(i, j)];
	}

	@Override
	public float fsubscript(final int i)
	{
		return data[0][i + startindata];
	}

	/**
	 * Returns the plane / band at index p.
	 * 
	 * @param p
	 *        the p
	 * @return Jimage
	 */
	@Override
	public Jimage getPlane(final int p)
	{
		final FloatImage result = new FloatImage(1);
		// Plane array is shared, not copied, so writes to the returned image change this one.
		result.data[0] = data[p];
		result.startindata = startindata;
		result.scanlinelength = scanlinelength;
		result.width = width;
		result.height = height;
		return result;
	}

	@Override
	public Jimage getfScaledInstance(final int widthp, final int heightp)
	{
		// Returns this same instance, not a copy, when no resizing is needed.
		if ((width == widthp) && (height == heightp))
			return this;
		final float resultdata[][] = new float[planes][widthp * heightp];
		final float xfactor = (float) width / widthp;
		final float yfactor = (float) height / heightp;
		for (int i = 0; i < widthp; i++)
		{
			// Nearest-neighbour sampling by truncation. Scaling width 100 to 40 gives xfactor 2.5,
			// so output column 3 reads input column 7.
			final int xin = (int) (i * xfactor);
			for (int j = 0; j < heightp; j++)
			{
				final int yin = (int) (j * yfactor);
				for (int p = 0; p < planes; p++)
					resultdata[p][i + j * widthp] = data[p][pa(xin, yin)];
			}
		}
		return new FloatImage(resultdata, widthp, heightp);
	}

	@Override
	public boolean isROI()
	{
		// True for a sub-image, or when the plane array holds more than width*height values.
		if (startindata != 0)
			return true;
		if (scanlinelength != width)
			return true;
		if (data[0].length != height * width)
			return true;
		return false;
	}

	@Override
	public Universal minus(final Universal that)
	{
		if (that instanceof Numeric)
		{
			final float[][] result = new float[planes][];
			final float v = ((Numeric) that).floatValue();
			for (int p = 0; p < planes; p++)
			{
				result[p] = new float[height * width];
				final float[] pixelsp = result[p];
				int i = 0;
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++)
						pixelsp[i++] = fpixel(x, y, p) - v;
			}
			return new FloatImage(result, width, height);
		}
		if (that instanceof Jimage)
			return Inject(that, Doperator.MINUS);
		return Universal.undefinedValue;
	}

	/**
	 * Builds an empty float image with the same number of planes.
	 * 
	 * @return a new FloatImage with as many planes as this one
	 */
	@Override
	public Jimage oneOfThese()
	{
		return new FloatImage(planes);
	}

	// (x,y) into array index, clamping the coordinates to the image border
	/**
	 * Pa.
	 * 
	 * @param x
	 *        the x
	 * @param y
	 *        the y
	 * @return the int
	 */
	int pa(int x, int y)
	{
		// Clamping makes any out-of-range coordinate read or write the nearest border pixel
		// instead of throwing. convolve relies on this for its edges, and subImage relies on it to
		// keep its start inside the parent.
		if (x < 0)
			x = 0;
		else if (x >= width)
			x = width - 1;
		if (y < 0)
			y = 0;
		else if (y >= height)
			y = height - 1;
		// Stride is scanlinelength, not width, so this also gives the right index inside a
		// sub-image.
		return x + startindata + y * scanlinelength;
	}

	@Override
	public Universal plus(final Universal that)
	{
		if (that instanceof Numeric)
		{
			final float[][] result = new float[planes][];
			for (int p = 0; p < planes; p++)
			{
				result[p] = new float[height * width];
				final float[] pixelsp = result[p];
				int i = 0;
				final float v = ((Numeric) that).floatValue();
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++)
						pixelsp[i++] = fpixel(x, y, p) + v;
			}
			return new FloatImage(result, width, height);
		}
		if (that instanceof Jimage)
			return Inject(that, Doperator.PLUS);
		return Universal.undefinedValue;
	}

	/**
	 * Sets the dimensions.
	 * 
	 * @param w
	 *        the w
	 * @param h
	 *        the h
	 */
	public synchronized void setDimensions(final int w, final int h)
	{
		// Every plane is reallocated, zero-filled and contiguous. Old pixels are dropped, and
		// arrays shared with other images stop being shared.
		width = w;
		scanlinelength = w;
		height = h;
		for (int p = 0; p < planes; p++)
			data[p] = new float[height * width];
	}

	@Override
	public void setPixel(final int i, final int j, final int p, final double v)
	{
		data[p][pa(i, j)] = (float) v;
	}

	@Override
	public synchronized void setPixels(final int x, final int y, final int w, final int h, final ColorModel colormodel,
			final byte[] pixels, final int offset, final int scansize)
	{
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
			{
				final int pa = pa(i, j);
				// row major order
				final int t = 0x000000ff & pixels[(j - y) * scansize + (i - x) + offset];
				if (planes == 1)
				{
					// Grey level is the integer mean of red, green and blue. With any plane count
					// other than 1 or 3, nothing is written.
					data[0][pa] = Jimage.upixelTofpixel((colormodel.getRed(t) + colormodel.getBlue(t) + colormodel.getGreen(t)) / 3);
				}
				else if (planes == 3)
				{
					data[0][pa] = Jimage.upixelTofpixel(colormodel.getRed(t));
					data[2][pa] = Jimage.upixelTofpixel(colormodel.getBlue(t));
					data[1][pa] = Jimage.upixelTofpixel(colormodel.getGreen(t));
				}
			}
	}

	@Override
	public synchronized void setPixels(final int x, final int y, final int w, final int h, final ColorModel colormodel,
			final int[] pixels, final int offset, final int scansize)
	{
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
			{
				final int pa = pa(i, j);
				// row major order
				final int t = pixels[(j - y) * scansize + (i - x) + offset];
				if (planes == 1)
				{
					data[0][pa] = Jimage.upixelTofpixel((colormodel.getRed(t) + colormodel.getBlue(t) + colormodel.getGreen(t)) / 3);
				}
				else if (planes == 3)
				{
					data[0][pa] = Jimage.upixelTofpixel(colormodel.getRed(t));
					data[2][pa] = Jimage.upixelTofpixel(colormodel.getBlue(t));
					data[1][pa] = Jimage.upixelTofpixel(colormodel.getGreen(t));
				}
			}
	}

	@Override
	public short spixel(final int i, final int j, final int p)
	{
		return Jimage.fpixelTospixel(fpixel(i, j, p));
	}

	@Override
	public Jimage subImage(final int x, final int y, final int w, final int h)
	{
		// Sub-image shares this image's arrays and stride. Its start is clamped, but w and h are
		// not checked against this image.
		return new FloatImage(data, w, h, scanlinelength, pa(x, y));
	}

	@Override
	public float sum(final int i)
	{
		// Accumulating in double limits the rounding loss over many pixels.
		double sum = 0;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				sum += data[i][x + startindata + y * scanlinelength];
		return (float) sum;
	}

	@Override
	public Universal times(final Universal that)
	{
		if (that instanceof Numeric)
		{
			final float[][] result = new float[planes][];
			final float v = ((Numeric) that).floatValue();
			for (int p = 0; p < planes; p++)
			{
				result[p] = new float[height * width];
				final float[] pixelsp = result[p];
				int i = 0;
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++)
						pixelsp[i++] = fpixel(x, y, p) * v;
			}
			return new FloatImage(result, width, height);
		}
		if (that instanceof Jimage)
			return Inject(that, Doperator.TIMES);
		return Universal.undefinedValue;
	}

	@Override
	public int upixel(final int i, final int j, final int p)
	{
		return Jimage.fpixelToupixel(fpixel(i, j, p));
	}
}
