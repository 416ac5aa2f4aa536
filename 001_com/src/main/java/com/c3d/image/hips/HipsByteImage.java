/*
 * Holds byte images as one byte array per frame, with numcolor frames per image, so image n with
 * three colors uses frames 3n, 3n+1 and 3n+2. Constructors fill the frames from dimensions, an AWT
 * image split into red, green and blue frames, a stream or a file. Pixels are stored row by row
 * with ocols as the row stride. Scaling resamples each frame separably: rows first into a
 * transposed buffer, then the columns of that buffer back into row order.
 */
package com.c3d.image.hips;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HipsByteImage extends HipsHeader {

	public HipsByteImage(int w, int h, int nImages, int nFramesPerImage) {
		super(w, h,	nImages, nFramesPerImage, PFBYTE);
		// For example, two images of three colors give six frames, each of sizeimage() bytes.
		int nframes = nImages * nFramesPerImage;
		frames_ = new byte[nframes][];
		for (int i=0; i<nframes; i++)
			frames_[i] = new byte[sizeimage()];
	}
    public HipsByteImage(final Image image)
        throws HipsException
    {
        final int NFRAMES = 3;
        
        // Waiting on the tracker makes sure AWT has finished loading, so the width and height read
        // next are the real ones; the Canvas only serves as the tracker's component.
        MediaTracker t = new MediaTracker(new Canvas());
        t.addImage(image, 0);
        try {
            t.waitForID(0);
        } catch (InterruptedException e) {
            throw new HipsException("Can't load AWT image data");
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // The header fields are set directly here rather than through a superclass constructor,
        // and three frames are used, one per color channel.
        num_frame_ = NFRAMES;
        ocols_ = cols_ = width;
        orows_ = rows_ = height;

        int sz = width*height;
        int[] pixels = new int[sz];
        PixelGrabber pg = new PixelGrabber(image,
                                0,0, width, height, pixels, 0, width);
        try {
            boolean ok = pg.grabPixels();
            if (!ok)
                throw new HipsException("Can't grab AWT image");
        } catch (InterruptedException e) {
            throw new HipsException("Can't grab AWT image (interrupted)");
        }
        frames_ = new byte[NFRAMES][];
        frames_[0] = new byte[sizeimage()];
        frames_[1] = new byte[sizeimage()];
        frames_[2] = new byte[sizeimage()];
        // Each packed int is split by bit range, e.g. 0xFF336699 gives 0x33 to frame 0, 0x66 to
        // frame 1 and 0x99 to frame 2; bits 24 to 31 are dropped.
        for (int i = 0; i < sz; i++) {
            int intPix = pixels[i];
            frames_[0][i] = (byte)((intPix&0xff0000) >> 16);
            frames_[1][i] = (byte)((intPix&0xff00) >> 8);
            frames_[2][i] = (byte)(intPix&0xff);
        }
        isDataLoaded_ = true;
    }

    public HipsByteImage(DataInputStream in)
        throws HipsException, IOException
    {
        // The superclass constructor parses the header; the stream must then hold num_frame frames
        // of sizeimage bytes each, which are read in order.
        super(in);
        if (sizepix() != 1)
            throw new HipsException("bad pixel size, should be 1: "+sizepix());
        frames_ = new byte[num_frame()][];
        for (int i = 0; i < num_frame(); i++) {
        	frames_[i] = new byte[sizeimage()];
            readFrame(frames_[i], sizeimage(), in);
        }
        isDataLoaded_ = true;
    }
    protected HipsByteImage(DataInputStream in, HipsHeader hdr)
        throws HipsException, IOException
    {
        // The caller has already parsed the header and left the stream at the start of the frame
        // data, so the header fields are copied instead of read.
        copyFrom(hdr);
        if (sizepix() != 1 || hdr.pixel_format() != PFBYTE)
            throw new HipsException("bad pixel size/type, should be 1/PFBYTE: "+sizepix());
        frames_ = new byte[num_frame()][];
        for (int i = 0; i < num_frame(); i++) {
        	frames_[i] = new byte[sizeimage()];
            readFrame(frames_[i], sizeimage(), in);
        }
        isDataLoaded_ = true;
    }

    public HipsByteImage(String fileName)
        throws HipsException, FileNotFoundException, IOException
    {
        DataInputStream in = new DataInputStream(new FileInputStream(fileName));
        try {
            // A false result from header parsing aborts; the stream is closed in finally on
            // success or failure.
            if (!readFromStream(in))
                throw new HipsException("Can't initialise image");
            if (sizepix() != 1)
                throw new HipsException("bad pixel size, should be 1: "+sizepix());
            frames_ = new byte[num_frame()][];
            for (int i = 0; i < num_frame(); i++) {
            	frames_[i] = new byte[sizeimage()];
                readFrame(frames_[i], sizeimage(), in);
            }
            isDataLoaded_ = true;
        } finally {
            in.close();
        }
    }

    private static void
    FrameScale(int iw, int ih, int ow, int oh, byte in[], byte out[],
		 double scalex, double scaley,
		 double fracw, double frach) {
	// Identity scaling with equal sizes just copies the frame.
	if (scalex == 1. && scaley == 1. && iw == ow && ih == oh) {
		System.arraycopy(in, 0, out, 0, iw*ih);
		return;
	}
	// The first pass writes each resampled row i to tmp with stride ih, so tmp holds the image
	// transposed; the second pass resamples those columns with stride ow, which puts out back in
	// row order.
	byte[] tmp = new byte[ow * ih];
	for (int i=0; i<ih; i++)
		resample(in, i * iw, tmp, i, iw, ow, ih, scalex, fracw);
	for (int i=0; i<ow; i++)
		resample(tmp, i * ih, out, i, ih, oh, ow, scaley, frach);
    }

    /**
     * Reads a signed byte as 0..255, e.g. -1 becomes 255.
     */
    protected static final double b2d(byte b) { return (b < 0) ? (b+256) : b; }

    /**
     * Returns the internal array, so writes to it change the image.
     */
    public byte[] getFrame(int i) {
        return frames_[i];
    }

    public byte[][] getFrames() {
        return frames_;
    }

    public float[] getPixel(float x, float y, int imageIndex)
    {
        int xi = (int)x;
        int yi = (int)y;
	// Fast track when we know that the frames will be in RGB form.
        if (numcolor() == 3) {
            byte red = frames_[imageIndex * 3][ocols()*yi + xi];
            byte green = frames_[imageIndex * 3 + 1][ocols()*yi + xi];
            byte blue  = frames_[imageIndex * 3 + 2][ocols()*yi + xi];
            return new float[] { b2i(red), b2i(green), b2i(blue) };
        }
	// Another fast track for grayscale images.
	if (numcolor() == 1) {
            byte red = frames_[imageIndex][ocols()*yi + xi];
	    float ri = b2i(red);
            return new float[] { ri, ri, ri };
	}
        // Channel counts other than one or three go to the superclass.
        return super.getPixel(x, y, imageIndex);
    }

    public float[] getPixel(int xi, int yi, int imageIndex)
    {
	// Fast track when we know that the frames will be in RGB form.
        if (numcolor() == 3) {
            byte red = frames_[imageIndex * 3][ocols()*yi + xi];
            byte green = frames_[imageIndex * 3 + 1][ocols()*yi + xi];
            byte blue  = frames_[imageIndex * 3 + 2][ocols()*yi + xi];
            return new float[] { b2i(red), b2i(green), b2i(blue) };
        }
	// Another fast track for grayscale images.
	if (numcolor() == 1) {
            byte red = frames_[imageIndex][ocols()*yi + xi];
	    float ri = b2i(red);
            return new float[] { ri, ri, ri };
	}
        return super.getPixel(xi, yi, imageIndex);
    }

    static void main(String args[]) {
        String filename = "d:\\c3d\\java\\hips\\small_byte.hips";
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(filename));
            HipsByteImage img = new HipsByteImage(in);
            byte[] vals = img.getFrame(0);
            for (int i = 0; i < 256; i++) {
                if ((i%16) == 0)
                    System.out.println("");
                System.out.print(vals[i]+" ");
            }
    
            String outName = "d:\\c3d\\java\\hips\\jsmall_byte.hips";
            img.writeToFile(outName);
    
            in.close();
            in = new DataInputStream(new FileInputStream(filename));
            HipsByteImage newImg = new HipsByteImage(in);
        } catch (EOFException e) {
            System.out.println("End of file: "+e);
        } catch (IOException e) {
            System.out.println("IOException: "+e);
        } catch (HipsException e) {
            System.out.println("HipsException: "+e);
        }
    }
    /**
     * Area-averages one line of inlen samples into outlen samples, reading from inputOffset and
     * writing every offset-th slot from outputOffset. infrac is the part of the current input
     * sample still unused, and outfrac is the input width still needed for the current output.
     * Once the last input is reached, nextin repeats it. EPS makes an exactly used-up input end
     * the output sample despite rounding.
     */
    private static void
    resample(byte[] in, int inputOffset, byte[] out, int outputOffset,
		int inlen, int outlen, int offset, double scale, double startfrac) {
	double EPS = .001;
	int j = 1;
	double thisin = 0.;
	double nextin = 0.;
	int inOff = inputOffset;
	int outOff = outputOffset;
	double invscale = 1./scale;
	double acc = 0.;

	thisin = b2d(in[inOff++]);
	nextin = b2d(in[inOff]);
	double infrac = startfrac;
	double outfrac = invscale;
	j = 1;

	// Only an emitted output sample advances i; consuming input does not.
	for (int i=0; i<outlen; ) {
		double intensity = infrac*thisin + (1.-infrac)*nextin;
		if (infrac - outfrac <-EPS) {
			acc += intensity * infrac;
			outfrac -= infrac;
			infrac = 1.;
			thisin = nextin;
			if (j < inlen-1) {
				nextin = b2d(in[++inOff]);
				j++;
			} else nextin = b2d(in[inOff]);
		} else {
			acc += intensity * outfrac;
			// Multiplying by scale divides by the input width summed; the cast keeps the low 8
			// bits, so 200.0 is stored as -56 and b2d reads it back as 200.
			out[outOff] = (byte)(acc * scale);
			outOff += offset;
			acc = 0.;
			infrac -= outfrac;
			outfrac = invscale;
			i++;
		}
	}
    }

    /**
     * A grayscale image passes its single frame as all three channels; other channel counts throw.
     */
    public int[] rgbPixels(int imageIndex) throws HipsException {
        if (numcolor() == 3) {
            byte[] red = getFrame(imageIndex * numcolor());
            byte[] green = getFrame(imageIndex * numcolor() + 1);
            byte[] blue = getFrame(imageIndex * numcolor() + 2);
            return byte2pixels(red, green, blue);
        } else if (numcolor() == 1) {
            byte[] red = getFrame(imageIndex * numcolor());
            return byte2pixels(red, red, red);
        } else throw new HipsException("Bad # of frames per image: "+numcolor());
    }

    public HipsByteImage scale(double xScale, double yScale)
    {
	// Output sizes are truncated, e.g. 0.5 times 101 columns gives 50.
	int outW = (int)(xScale*ocols());
	int outH = (int)(yScale*orows());
	HipsByteImage out = new HipsByteImage(outW, outH, numImage(), numcolor());
        // Each frame is scaled on its own with a starting fraction of 1, and the image and color
        // counts are kept.
        for (int frame = 0; frame < num_frame(); frame++) {
            byte[] outPtr = out.getFrame(frame);
            byte[] inPtr  = getFrame(frame);
            FrameScale(ocols(), orows(), outW, outH, inPtr, outPtr,
			 xScale, yScale, 1., 1.);
        }
        return out;
    }

    protected void writeData(DataOutputStream out)
        throws IOException
    {
	// Frames are written back to back in index order, sizeimage bytes each; a failed write is
	// logged with its frame number and then rethrown.
	for (int i=0; i<num_frame(); i++) {
		try {
            		out.write(frames_[i], 0, sizeimage());
		} catch (IOException e) {
	    		System.out.println("writeToStream Failed on frame: "+i+" "+ e);
	    		throw e;
		}
	}
    }

    /**
     * Indexed as image*numcolor + channel; every constructor fills it.
     */
    private byte[][] frames_;

};
