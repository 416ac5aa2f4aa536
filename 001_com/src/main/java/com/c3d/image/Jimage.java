package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.structured.Subscriptable;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base of the image classes: an image is a Universal, indexable through Subscript, and an
 * ImageConsumer that the AWT can fill.
 *
 * One scale runs through all representations:
 * fpixel is a float from -1 to 1;
 * bpixel is a signed byte holding fpixel*128;
 * upixel is 0..255, bpixel+128;
 * spixel is a short holding fpixel*2048.
 * Conversions into a narrower type saturate rather than wrap.
 */
public abstract class Jimage implements Universal, Subscriptable, ImageConsumer, Cloneable {
	public int width;
	public int height;
	public int planes;

	public Jimage() {
	}

	// conversions between the pixel representations

	public static byte upixelTobpixel(int u) {
		return bsaturate(u - 128);
	}
	public static int bpixelToupixel(byte b) {
		return b + 128;
	}
	public static float bpixelTofpixel(byte b) {
		return b / 128.0F;
	}
	public static byte fpixelTobpixel(float f) {
		return bsaturate(f * 128.0F);
	}
	public static float upixelTofpixel(int u) {
		return (u - 128) / 128.0F;
	}
	public static int fpixelToupixel(float f) {
		return bpixelToupixel(fpixelTobpixel(f));
	}
	public static short upixelTospixel(int u) {
		return ssaturate((u - 128) * 16);
	}
	public static int spixelToupixel(int s) {
		return bpixelToupixel(bsaturate((short) s / 16));
	}
	public static float spixelTofpixel(short s) {
		return s / 2048.0F;
	}
	public static short fpixelTospixel(float f) {
		return ssaturate(f * 2048.0F);
	}
	public static short bpixelTospixel(short b) {
		return ssaturate(b * 16);
	}

	// saturations

	public static float fsaturate(float f) {
		return f < -1.0F ? -1.0F : f > 1.0F ? 1.0F : f;
	}
	public static byte bsaturate(int i) {
		return (byte) (i < Byte.MIN_VALUE ? Byte.MIN_VALUE : i > Byte.MAX_VALUE ? Byte.MAX_VALUE : i);
	}
	public static byte bsaturate(float f) {
		return bsaturate(Math.round(f));
	}
	public static short ssaturate(int i) {
		return (short) (i < Short.MIN_VALUE ? Short.MIN_VALUE : i > Short.MAX_VALUE ? Short.MAX_VALUE : i);
	}
	public static short ssaturate(float f) {
		return ssaturate(Math.round(f));
	}

	// pixel access, in each representation; coordinates are clamped to the image

	public abstract float fpixel(int x, int y, int plane);
	public abstract byte bpixel(int x, int y, int plane);
	public abstract short spixel(int x, int y, int plane);
	public abstract int upixel(int x, int y, int plane);
	public abstract Universal Upixel(int x, int y, int plane);
	public abstract void setPixel(int x, int y, int plane, double value);

	// the algebra

	public abstract Universal Inject(Universal image, Doperator op);
	public abstract Universal Map(Moperator op);
	public abstract Jimage oneOfThese();
	public abstract Jimage subImage(int x, int y, int width, int height);
	public abstract Jimage getPlane(int plane);
	public abstract Jimage abs();
	public abstract float sum(int plane);
	public abstract Jimage convolve(double[][] kernel);

	public Universal times(double d) {
		return times(new Numeric(d));
	}
	public Universal minus(double d) {
		return minus(new Numeric(d));
	}

	/** The kernel along the rows, then along the columns. */
	public Jimage convolve(double[] kernel) {
		double[][] column = new double[kernel.length][1];
		for (int i = 0; i < kernel.length; i++)
			column[i][0] = kernel[i];
		return convolve(new double[][] {kernel}).convolve(column);
	}

	public Jimage getScaledInstance(int w, int h) {
		return getfScaledInstance(w, h);
	}

	/** Nearest neighbour scaling into an image of the same kind. */
	public Jimage getfScaledInstance(int w, int h) {
		Jimage result = oneOfThese();
		result.setDimensions(w, h);
		for (int p = 0; p < planes; p++)
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					result.setPixel(x, y, p, fpixel(x * width / w, y * height / h, p));
		return result;
	}

	public boolean isROI() {
		return false;
	}

	/** An opaque ARGB pixel: the grey of plane 0, or planes 0, 1, 2 as red, green, blue. */
	public int rgbpixel(int x, int y) {
		if (planes == 3)
			return 0xff000000 | upixel(x, y, 0) << 16 | upixel(x, y, 1) << 8 | upixel(x, y, 2);
		return 0xff000000 | upixel(x, y, 0) * 0x010101;
	}

	/**
	 * Loads a JPEG, PNG or GIF file into this image through its own setDimensions and setPixels.
	 * @return whether the file loaded
	 */
	public boolean getImage(String file) {
		BufferedImage img;
		try {
			img = ImageIO.read(new File(file));
		} catch (IOException e) {
			return false;
		}
		if (img == null)
			return false;
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb;
		if (img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY && img.getRaster().getNumBands() == 1) {
			// the grey levels as stored, of any depth; getRGB would take them for linear grey
			rgb = img.getRaster().getPixels(0, 0, w, h, (int[]) null);
			int max = (1 << img.getColorModel().getComponentSize(0)) - 1;
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = 0xff000000 | rgb[i] * 255 / max * 0x010101;
		} else
			rgb = img.getRGB(0, 0, w, h, null, 0, w);
		setDimensions(w, h);
		setPixels(0, 0, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
		imageComplete(STATICIMAGEDONE);
		return true;
	}

	/** Writes the image as a JPEG: grey for one plane, colour for three. */
	public void putJPEGImage(String file, int quality) throws IOException {
		BufferedImage img = new BufferedImage(width, height,
			planes == 3 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (planes == 3)
					img.setRGB(x, y, rgbpixel(x, y));
				else
					img.getRaster().setSample(x, y, 0, upixel(x, y, 0));
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100.0F);
		FileOutputStream out = new FileOutputStream(file);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			writer.dispose();
			ios.close();
			out.close();
		}
	}

	// Universal

	public float fmodulus() {
		float mean = Float.MIN_VALUE;
		for (int p = 0; p < planes; p++)
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					mean += Math.abs(fpixel(x, y, p));
		return mean / planes;
	}
	public Numeric modulus() {
		return new Numeric(fmodulus());
	}
	public boolean lessthan(Universal x) {
		return fmodulus() < x.fmodulus();
	}
	public Numeric numberOfElements() {
		return new Numeric(arity());
	}
	public String toString() {
		return getClass().getName() + "[" + width + "x" + height + "x" + planes + "]";
	}
	public String toString(char c) {
		return toString();
	}

	// Subscriptable

	public Universal subscript(Universal n) {
		if (n instanceof Numeric)
			return subscript(((Numeric) n).intValue());
		return Universal.undefinedValue;
	}
	public Universal subscript(int n) {
		return new Numeric(fsubscript(n));
	}
	public int arity() {
		return width * height;
	}

	// ImageConsumer: the rest is in the subclasses

	public void setProperties(Hashtable props) {
	}
	public void setColorModel(ColorModel model) {
	}
	public void setHints(int hintflags) {
	}
	public void imageComplete(int status) {
	}
}
