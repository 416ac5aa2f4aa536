/*
 * Holds a multi-plane image as 16-bit signed stored samples, one short array per plane, seen
 * through an offset and a row stride so that sub-images and single planes can share arrays with
 * their parent. Most coordinate access goes through pa, which clamps x and y to the image edge
 * before indexing. Arithmetic with a Numeric works in stored or float scale and saturates the
 * result. Arithmetic with another Jimage goes through Inject, which crops both images to their
 * overlap and dispatches on the operator code. Results are always new packed images built from
 * newData arrays.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

/** Jimage representation based on 16 bit signed ints
 */
public class ShortImage extends Jimage {
	public ShortImage()
	{
		super();
		// A one-plane, one-sample placeholder for a zero-size image.
		data = new short[1][1];
		startindata=0;
		planes = data.length;
		width = 0;
		height = 0;
		scanlinelength = 0;

	}

	public ShortImage(int n)
	{
		super();
		// Each of the n planes holds a one-element placeholder array; getPlane, concat and
		// setDimensions replace these arrays.
		data = new short[n][1];
		startindata=0;
		planes = data.length;
		width = 0;
		height = 0;
		scanlinelength = 0;

	}
	public ShortImage(int w,int h, int planes)
	{
		// Packed layout: the stride equals w and the offset is 0.
		data = new short[planes][w*h];
		startindata=0;
		this.planes = planes;
		width = w;
		scanlinelength = w;
		height = h;
	}
/** constructor from data array */
	public ShortImage(short[][] dat, int w,int h)
	{
		// Keeps dat itself as the pixel store, and the plane count comes from dat.length.
		data = dat;
		startindata=0;
		planes = data.length;
		width = w;
		scanlinelength = w;
		height = h;
	}
/** constructor from an offset in a data array */
	public ShortImage(short[][] dat, int width,int height, int scanlinelength, int offset)
	{
		// A view into dat: pixel (x,y) sits at offset + x + y*scanlinelength, which is how
		// subImage shares its parent's arrays.
		data = dat;
		startindata=offset;
		planes = data.length;
		this.scanlinelength = scanlinelength;
		this.width = width;
		this.height = height;
		}

	public Universal Inject(Universal a, Doperator op)
{
		short[][] newdata = newData();
		int encoded =Doperator.Encode(op);
	if (!(a instanceof Jimage)) return Universal.undefinedValue;
	Jimage other = (Jimage)a;
	// The result covers only the overlap, so 100x50 with 80x60 gives 80x50.
	int w =width<other.width?width : other.width;
	int h = height < other.height ? height : other.height;
	// Plane i of the other image is read for each plane of this one, so the other image needs at
	// least as many planes.
	for (int i = 0; i < planes; i++)
	{
		newdata[i] = new short[w*h];
		short[] thisnewdata = newdata[i];
		int counter = 0;
		for (int y = 0; y < h;y++)
			
			for (int x = 0; x < w; x++,counter++)
			{
				
				
				switch(encoded)
				{
					// PLUS, MINUS and TIMES work on raw stored values, and the cast to short keeps the
					// low 16 bits only: 30000 + 10000 becomes -25536. Other operators go through float
					// values and are saturated.
					case Doperator.PLUS_code:
						thisnewdata[counter] = (short)(spixel(x,y,i) + other.spixel(x,y,i));
						break;
					case Doperator.MINUS_code:
						thisnewdata[counter] = (short)(spixel(x,y,i) - other.spixel(x,y,i));
						break;
					case Doperator.TIMES_code:
						// TIMES scales this image's stored value by the other image's float value.
						thisnewdata[counter] = (short)(spixel(x,y,i) * other.fpixel(x,y,i));
						break;
					default:
						// Any other operator is applied to Numeric wrappers of both float values.
						thisnewdata[counter] = fpixelTospixel(fsaturate(((Numeric)op.apply(Upixel(x,y,i),other.Upixel(x,y,i))).floatValue()));
				
				}
			}
	}
	return new ShortImage(newdata,w,h);
}
	public Universal Map(Moperator op)
	{
		try
		{
		// This replaces the clone's fresh array, and the clone's offset and stride are reset above
		// so that pa indexes this packed layout.
		short[][] newdata = new short[planes][height*width];
		// The clone is packed. The operator works on fpixel values, converted back to spixel.
		ShortImage toReturn = (ShortImage)clone();
		toReturn.startindata = 0;
		toReturn.scanlinelength = width;
		for (int i =0; i < planes;i++)
			for (int x = 0; x < width;x++)
				for (int y = 0; y < height;y++)
			newdata[i][toReturn.pa(x,y)] = fpixelTospixel(((Numeric)op.apply(Upixel(x,y, i))).floatValue());
		toReturn.data = newdata;
		return toReturn;
		}
		catch (CloneNotSupportedException e)
		{
			// If cloning fails, the image comes back unchanged.
			return this;
		}
	}
	public Universal Upixel(int x, int y, int i)
	{
		return new Numeric(fpixel(x,y,i));
	}
	public Jimage abs()
	{
	ShortImage toReturn = new ShortImage(new short[planes][width*height],width,height);
	for (int x = 0; x < width; x++)
		for (int y = 0; y < height;y++)
		{
		int u = pa(x,y);
		int v = toReturn.pa(x,y);
		for (int i = 0; i < planes;i++)
			{
					// Math.abs works on the widened int, so -32768 gives 32768, which narrows back
					// to -32768.
					toReturn.data[i][v] = (short) Math.abs(data[i][u]);
			}
		}
	return toReturn;
	}

	public byte bpixel(int x,int y, int plane)
	{
		// Scales the stored value by 256/4096, that is 1/16; stored 1600 gives 100, and 4096 gives
		// 256, which wraps to 0 as a byte.
		return (byte)(0.0f + (spixel(x,y,plane)-0.0f)*256/4096);
	}
	
	protected Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the fields, so the array is replaced to keep the clone from writing
		// into this image's planes; offset and stride are still copied.
		ShortImage toReturn = (ShortImage)super.clone();
		toReturn.data = new short[planes][height*width];
		return toReturn;
	}
	
	public Universal concat(Universal a)
	{
		if (!(a instanceof Jimage)) return Universal.undefinedValue;
		Jimage b = (Jimage)a;
		if (b.width != width || b.height != height)
		{
			int newWidth = b.width < width ? b.width : width;
			int newHeight = b.height < height ? b.height : height;
			// The cropped sub-images share their parents' arrays but have the same size, so the
			// recursion takes one of the branches below.
			return subImage(0,0,newWidth,newHeight).concat(b.subImage(0,0,newWidth,newHeight));
		}
		// setDimensions allocates with the old plane count, but both branches below replace that
		// array.
		ShortImage toReturn = (ShortImage)oneOfThese();
		toReturn.setDimensions(width,height);
		toReturn.planes = planes+b.planes;
			// Two ShortImages packed with a matching size share their planes rather than
			// copying them; any other image is copied.
			if (b instanceof ShortImage && isleaf() && ((ShortImage)b).isleaf() && b.width == width &&b.height == height)
			{

			// These placeholder rows are overwritten at once, so the result aliases the planes of
			// both inputs.
			short[][] newdata = new short[planes+b.planes][1];
			for (int i =0; i<planes ; i++)
				newdata[i] = data[i];
			for (int i = 0; i < b.planes; i++)
				newdata[i+planes] = ((ShortImage)b).data[i];
			toReturn.data = newdata;
			return toReturn;
			
			}
			else
			{
			// The copy reads through spixel, so views and any Jimage type are handled, with values
			// written packed.
			toReturn.data = new short[planes+b.planes][width*height];
			for (int x = 0; x < width; x++)
				for (int y = 0; y < height;y++)
					{
						for (int i = 0; i<planes; i++)
						{
							toReturn.setPixel(x,y,i,spixel(x,y,i));
						}
						for (int i = 0; i<b.planes; i++)
						{
							toReturn.setPixel(x,y,i+planes, b.spixel(x,y,i));
						}
					
				}
				return toReturn;
		}
	}


	public Jimage convolve(double[][] op)
	{
	int opw = op[0].length;
	int oph = op.length;
	// The kernel is indexed op[row][column] and centred at (opw-1)/2; a 3-wide kernel gets offset
	// 1, and a 4-wide kernel also gets offset 1, so its extra column falls to the right.
	int xdelta = (opw-1) / 2;
	int ydelta = (oph-1) / 2;
	int width = this.width;
	int height = this.height;
	short[][] newdata = new short[planes][];
	for (int i = 0; i < planes;i++)
	{
		newdata[i] = new short[width*height];
		short[] thisnewdata = newdata[i];
		for (int y = 0; y < height;y++)
			
			for (int x = 0; x < width; x++)
			{
				float sum = 0.0f;
				for (int opx = 0; opx < opw; opx++)
					for (int opy = 0; opy < oph;opy++)
						{
							// Neighbours outside the image are clamped by pa, so border pixels
							// repeat edge values.
							float pixel = fpixel(x+opx-xdelta,y+opy-ydelta,i);
							sum += op[opy][opx]*pixel;
						}
				thisnewdata[x+y*width] = fpixelTospixel(fsaturate(sum));
			}
	}
	return new ShortImage(newdata,width,height);
	
	}
	public Universal divide(Universal a)
{
	if (a instanceof Numeric)
	{
		short[][] newdata = newData();
		// Division happens in float scale, and the result is converted back and saturated.
		float denominator = ((Numeric) a).floatValue();
		for (int i = 0; i < planes;i++)
		{short[] thisnewdata = newdata[i];
		int counter = 0;
		for (int y = 0; y < height;y++)
			for (int x = 0; x < width; x++)
				thisnewdata[counter++] = ssaturate(fpixelTospixel(fpixel(x,y,i)/denominator));
		}
		return new ShortImage(newdata, width,height);
	}
	if (a instanceof Jimage)
		return Inject(a, Doperator.DIVIDE);

	return Universal.undefinedValue;
}

	public float fpixel(int x,int y, int plane)
	{
		return spixelTofpixel(data[plane][pa(x,y)]);
	}
	public float fsubscript(int i)
	{
		// Returns the raw stored value widened to float, not converted by spixelTofpixel. i counts
		// from the offset in plane 0 with no row stride.
		return data[0][i+startindata];
	}

	public Jimage getPlane(int i)
	{
		ShortImage toReturn;
		if (this instanceof IntelImage)
			toReturn = new IntelImage(1);
		else toReturn = new ShortImage(1);
		// The plane array is shared, not copied, and the offset and stride are kept so the view
		// matches this image.
		toReturn.data[0] = data[i];
		toReturn.startindata = startindata;
		toReturn.scanlinelength = scanlinelength;
		toReturn.width = width;
		toReturn.height = height;
		toReturn.planes = 1;
		return toReturn;
	}
	boolean isleaf()
	{
		// Packed means pixel (x,y) is at x + y*width, so linear loops can walk the plane array
		// directly.
		return scanlinelength == width && startindata == 0;
	}
	public Universal minus(Universal a)
	{
		if (a instanceof Numeric)
		{
			short[][] newdata = newData();
			// The scalar is converted to stored scale once, and each difference is computed in int
			// before ssaturate.
			short subtrahend = fpixelTospixel(((Numeric) a).floatValue());
			for (int i = 0; i < planes;i++)
			{short[] thisnewdata = newdata[i];
			int counter = 0;
			for (int y = 0; y < height;y++)
				for (int x = 0; x < width; x++)
					thisnewdata[counter++] = ssaturate(spixel(x,y,i)-subtrahend);
			}
			return new ShortImage(newdata, width,height);
		}
		if (a instanceof Jimage)
			return Inject(a,Doperator.MINUS);

	return Universal.undefinedValue;
	}


	public short[][] newData()
	{
		short[][] newdata = new short[planes][];
		for (int i = 0; i < planes;i++)
		{newdata[i] = new short[height*width];
		}
		return newdata;
	}
	public Jimage oneOfThese()
	{
		return new ShortImage(planes);
	}
	
	int pa(int x, int y)
	{
		// Clamps to the edge: with width 10, x = -3 becomes 0 and x = 12 becomes 9.
		if (x < 0) x = 0; else if (x >= width ) x = width-1;
		if (y < 0) y = 0; else if (y >= height ) y = height-1;
		
		return x+startindata+y*scanlinelength;
	}
	public Universal plus(Universal a)
{
	if (a instanceof Numeric)
	{
		short[][] newdata = newData();
		short encodeda = Jimage.fpixelTospixel(((Numeric) a).floatValue());
		for (int i = 0; i < planes;i++)
		{short[] thisnewdata = newdata[i];
		 int counter = 0;
		 short[] ourdata = data[i];
		 // Walks the first width*height values of the plane array directly, in row order.
		 if (isleaf()) for (int j = thisnewdata.length-1; j >= 0;--j)
		 {
		 // The sum is computed in int and handed to ssaturate before narrowing, so it is not
		 // wrapped like the PLUS case in Inject.
		 thisnewdata[j] = ssaturate((ourdata[j]+encodeda));
		 }
		 else
		for (int y = 0; y < height;y++)
			for (int x = 0; x < width; x++)
			thisnewdata[counter++] = ssaturate((spixel(x,y,i)+encodeda));
		}
		return new ShortImage(newdata, width,height);
	}
	else
	if (a instanceof Jimage)
	{
		return Inject(a, Doperator.PLUS);
	}


	return Universal.undefinedValue;
}
	public int rgbpixel(int x, int y)
	{
		if (planes == 3)
		{
			// RGB image
			int pa = pa(x,y);
			int val = 0;
			for (int p = 0; p <= 2; p++)
				val = val * 256 + spixelToupixel(0xffff & data[p][pa]);
			val |= 0xff000000;
			return val;
		}
		else
		{
			// grey value replicated into the red, green and blue bytes
			int val = upixel(x,y,0) * 0x010101;
			val |= 0xff000000;
			return val;
		}
	}
	public void setDimensions(int w,int h)
	{
		width = w;
		scanlinelength = width;
		height = h;
		// The old pixels are discarded, so planes must already hold the wanted count.
		data = new short[planes][h*w];
	}
	
	public void setPixel(int x, int y, int plane, double value)
	{
		data[plane][pa(x,y)] = Jimage.fpixelTospixel((float)value);
	}
	
	public void setPixel(int x, int y, int plane, int value)
	{
		// Narrowing keeps the low 16 bits: 70000 becomes 4464.
		setPixel(x,y,plane,(short)value);
	}

	public void setPixel(int x, int y, int plane, short value)
	{
		data[plane][pa(x,y)] = value;
	}

	public synchronized void setPixels(int i, int j, int k, int l, ColorModel model, byte[] pixels, int off, int scansize)
	{
		// Fills the k by l rectangle at (i,j), reading source row y-j at stride scansize. Images
		// with other than 1 or 3 planes are left unchanged.
		for (int x = i; x < i+k; x++)
			for (int y = j; y < j+l;y++)
		{
			int pa = pa(x,y);
			// Masking with 255 turns the signed byte into a colour-model index from 0 to 255.
			int pixel = 255 & pixels[off+(y-j)*scansize+x-i];
			if (planes == 1)
				data[0][pa] =  Jimage.upixelTospixel((model.getRed(pixel)+model.getBlue(pixel)+model.getGreen(pixel))/3);
			else if (planes == 3)
			{
				data[0][pa] =  Jimage.upixelTospixel(model.getRed(pixel));
				data[2][pa] =  Jimage.upixelTospixel(model.getBlue(pixel));
				data[1][pa] =  Jimage.upixelTospixel(model.getGreen(pixel));
			}
			
								
		}
	}
	public synchronized void setPixels(int i, int j, int k, int l, ColorModel model, int[] pixels, int off, int scansize)
	{
		for (int x = i; x < i+k; x++)
			for (int y = j; y < j+l;y++)
		{
			int pa = pa(x,y);
			// Unlike the byte overload, the int pixel is passed to the colour model unmasked.
			int pixel = pixels[off+(y-j)*scansize+x-i];
			if (planes == 1)
				data[0][pa] =  Jimage.upixelTospixel((model.getRed(pixel)+model.getBlue(pixel)+model.getGreen(pixel))/3);
			else if (planes == 3)
			{
				data[0][pa] =  Jimage.upixelTospixel(model.getRed(pixel));
				data[2][pa] =  Jimage.upixelTospixel(model.getBlue(pixel));
				data[1][pa] =  Jimage.upixelTospixel(model.getGreen(pixel));
			}
			
								
		}
	}


	public short spixel(int x,int y, int plane)
	{
		return data[plane][pa(x,y)];
	}
	public Jimage subImage(int x, int y, int w, int h)
	{
		// The corner is clamped by pa, but w and h are not checked against the parent's size.
		return new ShortImage(data,w,h,
			scanlinelength,pa(x,y));
	}
/** sum of a plane, computed from its average stored value */
	public float sum(int plane)
	{
		double sum = 0.0;
		for (int x = 0; x < width;x++)
			for (int y = 0;y < height;y++)
				{
		 		// Reads raw stored values with the stride and without clamping.
		 		sum += data[plane][x+startindata+y*scanlinelength];
				}
		int area = (width)*(height);
		// The mean is truncated to a short before conversion: stored values 1 and 2 sum to 3, and
		// 3/2 = 1.5 becomes 1, giving spixelTofpixel(1)*2.
		return spixelTofpixel((short)(sum/area))*area;
	}


	public Universal times(Universal a)
{
	if (a instanceof Numeric)
	{
		short[][] newdata = newData();
		float multiplicand = ((Numeric) a).floatValue();
		for (int i = 0; i < planes;i++)
		{short[] thisnewdata = newdata[i];
		 int counter = 0;
		 short[] ourdata = data[i];
		 if (isleaf()) for (int j = thisnewdata.length-1; j >= 0;--j)
		 {
		 // The float product goes to ssaturate before being stored.
		 thisnewdata[j] = ssaturate((ourdata[j]*multiplicand));
		 }
		 else
		for (int y = 0; y < height;y++)
			for (int x = 0; x < width; x++)
			thisnewdata[counter++] = ssaturate((spixel(x,y,i)*multiplicand));
		}
		return new ShortImage(newdata, width,height);
	}
	else
	if (a instanceof Jimage)
	{
		return Inject(a, Doperator.TIMES);
	}
	
	
	return Universal.undefinedValue;
}
	public int upixel(int x, int y, int i)
	{
	return spixelToupixel(data[i][pa(x,y)]);
	}


	/**
	 * One array per plane, which may be shared with views made by subImage, getPlane or concat.
	 */
	public short[][] data;
	/**
	 * startindata is the index of pixel (0,0) in each plane; scanlinelength is the index distance
	 * between rows.
	 */
	public int startindata,scanlinelength;

};
