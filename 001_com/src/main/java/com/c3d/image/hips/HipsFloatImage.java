package com.c3d.image.hips;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.vecmath.Point3f;

public class HipsFloatImage extends HipsHeader {
    
    /** data[frame][index within frame]. Note the "index" is one pixel
     * not one sample. So one pixel may have multiple samples, stored with
     * the same pixel index.
     */
    private float[][] frames_;
    
    /** Construct an all-zeros image. */
    public HipsFloatImage(int w, int h, int nImages, int nFramesPerImage) {
        // Java zero-fills the new frame arrays.
        super(w, h, nImages, nFramesPerImage, PFFLOAT);
        int nframes = nImages * nFramesPerImage;
        frames_ = new float[nframes][];
        for (int i = 0; i < nframes; i++) {
            frames_[i] = new float[numpix()];
        }
    }
    
    /** Construct from a 3D(float) HIPS image, 3 frames per image */
    HipsFloatImage(HipsPoint3fImage image) {
        copyFrom(image);
        pixel_format_ = PFFLOAT;
        // Each source frame becomes three float frames, x, y and z, stored at indices 3f, 3f+1 and
        // 3f+2, the three colours of one image.
        num_frame_ = image.num_frame() * 3;
        numcolor_ = 3;
        frames_ = new float[num_frame()][];
        for (int frame = 0; frame < num_frame(); frame++) {
            frames_[frame] = new float[numpix()];
        }
        isDataLoaded_ = true;

        for (int frame = 0; frame < image.num_frame(); frame++) {
            Point3f[] data = image.getFrame(frame);
            float[] x = frames_[frame * 3];
            float[] y = frames_[frame * 3 + 1];
            float[] z = frames_[frame * 3 + 2];

            for (int i = 0; i < numpix(); i++) {
                Point3f p = data[i];
                x[i] = p.x;
                y[i] = p.y;
                z[i] = p.z;

            }

        }
    }


    /** Construct from a DataInputStream, which must be pointing to the
     * first byte of a PFFLOAT-format header.
     * @param in the byte stream. The pointer is pre-positioned to the
     * correct location.
     * @exception HipsException, IOException
     *
     */
    public HipsFloatImage(DataInputStream in) throws HipsException,
                                                     IOException {
        super(in);
        // Header values are validated before frames_ is sized from them.
        checkFrameSize();

        // The swab stride and readFloat both assume 4-byte pixels.
        if (sizepix() != 4) {
            throw new HipsException("bad pixel size, should be 4: " +
                                    sizepix());
        }

        frames_ = new float[num_frame()][];
        for (int i = 0; i < num_frame(); i++) {
            frames_[i] = new float[numpix()];
            getFrameDataSWAB(in, frames_[i]);
        }
        isDataLoaded_ = true;
    }

    /** Construct from a HipsHeader. */
    HipsFloatImage(DataInputStream in,
                 HipsHeader hdr) throws HipsException, IOException {
        copyFrom(hdr);
        checkFrameSize();
        // Unlike the stream constructor, this one also requires the header's pixel format to be
        // PFFLOAT.
        if (sizepix() != 4 || hdr.pixel_format() != PFFLOAT) {
            throw new HipsException("bad pixel size/type, should be 4/PFFLOAT: " +
                                    sizepix());
        }
        frames_ = new float[num_frame()][];
        for (int i = 0; i < num_frame(); i++) {
            frames_[i] = new float[numpix()];
            getFrameDataSWAB(in, frames_[i]);
        }
        isDataLoaded_ = true;
    }

    public HipsFloatImage(String fileName) throws HipsException, FileNotFoundException, IOException {
    	DataInputStream in = new DataInputStream(new FileInputStream(fileName));
        try {
            if (!readFromStream(in))
                throw new HipsException("Can't initialise image");
            checkFrameSize();
            
            if (sizepix() != 4) {
                throw new HipsException("bad pixel size, should be 4: " +
                                        sizepix());
            }

            frames_ = new float[num_frame()][];
            for (int i = 0; i < num_frame(); i++) {
                frames_[i] = new float[numpix()];
                getFrameDataSWAB(in, frames_[i]);
            }
            isDataLoaded_ = true;
        } finally {
            in.close();
        }
    }

    /** Scale an input array of pixels to an output array of pixels
     * @param iw,ih array size
     * @param ow,oh   output array size
     * @param in       input array
     * @param out      output array
     * @param scaleX,Y scale factors in x and y
     * @param fracw,h  offset for 1st input pixel (0-1)
     */
    private static void FrameScale(int iw, int ih, int ow, int oh,
                                   float[] in,
                                   float[] out,
                                   double scaleX, double scaleY,
                                   double fracw, double frach) {
        // Equal sizes at scale 1 are copied directly, skipping both resampling passes.
        if (scaleX == 1 && scaleY == 1 && iw == ow && ih == oh) {
            System.arraycopy(in, 0, out, 0, iw * ih);
            return;
        }

        // The first pass writes each scaled row with stride ih, so tmp holds the image transposed
        // (column k of row i sits at k*ih + i; with ih=2 the entry at row 1, column 3 is at index
        // 7). The second pass then reads whole columns as contiguous runs and writes them back
        // with stride ow, which restores row-major order in out.
        float[] tmp = new float[ow * ih];
        for (int i = 0; i < ih; i++) {
            resample(in, i * iw, tmp, i, iw, ow, ih, scaleX, fracw);
        }
        for (int i = 0; i < ow; i++) {
            resample(tmp, i * ih, out, i, ih, oh, ow, scaleY, frach);
        }
    }

    /** Extract pixel values of a frame as integers, stretched linearly
     * between the frame's minimum and maximum. Values are from 0-255.
     */
    private int[] frame2int(int frameIndex) {
        int sz = numpix();
        float[] frameData = getFrame(frameIndex);
        int[] outData = new int[sz];
        // Starts from pixel 0, so the frame needs at least one pixel.
        float min = frameData[0];
        float max = frameData[0];
        for (int pix = 1; pix < sz; pix++) {
            if (frameData[pix] < min) {
                min = frameData[pix];
            } else if (frameData[pix] > max) {
                max = frameData[pix];
            }
        }
        // Maps min to 0 and max to 255: out = (v - min) * 255 / (max - min). With min 2 and max 6,
        // v=4 gives 127.5 - 0 → 127 after truncation.
        float mul = 255/(max - min);
        float sub = 255 * min / (max - min);

        for (int pix = 0; pix < sz; pix++) {
            outData[pix] = (int)(frameData[pix] * mul - sub);
        }
        return outData;
    }


    

    public float[] getFrame(int i) {
        return frames_[i];
    }

    public float[][] getFrames() {
        return frames_;
    }

    /** Verify that the frame count and frame size from the header can be
     * represented before any frame buffers are allocated.
     */
    private void checkFrameSize() throws HipsException {
        // The product is computed in long: 600,000,000 pixels of 4 bytes is 2.4e9, which would
        // wrap negative in int. The check runs before any frame array is allocated.
        if (num_frame() < 0 || numpix() < 0 || sizepix() < 0
            || (long) numpix() * sizepix() > Integer.MAX_VALUE) {
            throw new HipsException("bad image size: " + num_frame() +
                                    " frames of " + numpix() + " pixels");
        }
    }
    
    /** Read the bytes in correct order (swabbed) to a float[] array.
     * @param in source of the data
     * @param frame output array for the frame data
     */

    private void getFrameDataSWAB(DataInputStream in,
                                 float[] frame) throws IOException {
        int npix = numpix();
        // Same overflow guard as checkFrameSize, in long arithmetic, since this is called per
        // frame.
        long totalBytes = (long) npix * sizepix();
        if (npix < 0 || totalBytes < 0 || totalBytes > Integer.MAX_VALUE) {
            throw new IOException("bad frame size: " + npix + " pixels");
        }
        int nBytes = (int) totalBytes;
        byte[] inbuf = new byte[nBytes];
        readFrame(inbuf, nBytes, in);
        // Every 4-byte group is swabbed, one call per float, before DataInputStream reads them as
        // big-endian floats. This is why sizepix must be 4.
        for (int i = 0; i < npix; i++) {
            swab(inbuf, 4*i);
        }
        ByteArrayInputStream bin = new ByteArrayInputStream(inbuf);
        DataInputStream din = new DataInputStream(bin);
        for (int i = 0; i < npix; i++) {
            frame[i] = din.readFloat();
        }
        din.close();

    }

    /** Get pixel value.
     * @param imageIndex - index of the image, e.g. for x,y/xyz/cturyv...
     * this may be a different image in a series.
     * @param x,y - coord in the image
     * @returns pixel value
     */
    public float[] getPixel(float x, float y, int imageIndex) {
        // Float coordinates are truncated toward zero. Pixels are indexed row-major as ocols()*y +
        // x.
        int xi = (int)x;
        int yi = (int)y;
        // Three colours are read as separate channels. A single one is repeated into all three.
        if (numcolor() == 3) {
            float red    = frames_[imageIndex * 3][ocols() * yi + xi];
            float green  = frames_[imageIndex * 3 + 1][ocols() * yi + xi];
            float blue   = frames_[imageIndex * 3 + 2][ocols() * yi + xi];
            return new float[] {red, green, blue};
        }
        if (numcolor() == 1) {
            float red  = frames_[imageIndex][ocols() * yi + xi];
            return new float[] {red, red, red};
        }
        return super.getPixel(x, y, imageIndex);
    }

    /** Get pixel value.
     * @param imageIndex - index of the image, e.g. for x,y/xyz/cturyv...
     * this may be a different image in a series.
     * @param xi, yi - coord in the image
     * @returns pixel value
     */
    public float[] getPixel(int xi, int yi, int imageIndex) {
        if (numcolor() == 3) {
            float red    = frames_[imageIndex * 3][ocols() * yi + xi];
            float green  = frames_[imageIndex * 3 + 1][ocols() * yi + xi];
            float blue   = frames_[imageIndex * 3 + 2][ocols() * yi + xi];
            return new float[] {red, green, blue};
        }
        if (numcolor() == 1) {
            float red  = frames_[imageIndex][ocols() * yi + xi];
            return new float[] {red, red, red};
        }
        return super.getPixel(xi, yi, imageIndex);
    }


    
    public static void main(String[] args) {
    	String filename = "d:\\c3d\\java\\hips\\small_float.hips";
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(filename));
            HipsFloatImage img = new HipsFloatImage (in);
            float[] vals = img.getFrame(0);
            // Prints the first 64 values of frame 0, 16 per line, so the file needs at least 64
            // pixels.
            for (int i = 0; i < 64; i++) {
            	if (i % 16 == 0) System.out.println("");
            	System.out.print(vals[i] + " ");
            }
            in.close();
        } catch (java.io.EOFException e) {
            System.out.println("End of file: " + e);
        } catch (java.io.IOException e) {
            System.out.println("IOException: " + e);
        } catch (HipsException e) {
            System.out.println("HipsException: " + e);
        }

    }
    
    /** Write one frame to the output, with each float value swabbed into
     * the correct order.
     * @param out output stream where to write
     * @param frame float array with the frame data
     */

    private void putFrameDataSWAB(DataOutputStream out,
                                 float[] frame) throws IOException {
        int npix = numpix();
        int nBytes = npix * sizepix();
        ByteArrayOutputStream bout = new ByteArrayOutputStream(nBytes);
        DataOutputStream dout = new DataOutputStream(bout);
        for (int i = 0; i < npix; i++) {
            dout.writeFloat(frame[i]);
        }
        byte[] outbuf = bout.toByteArray();
        dout.close();
        // Mirror of getFrameDataSWAB: floats are written big-endian and then swabbed, so output
        // bytes match the order that is read back.
        for (int i = 0; i < npix; i++) {
            swab(outbuf, 4 * i);
        }
        out.write(outbuf, 0, nBytes);
    }


    /** Resampling one dimension.
     * @param in  The array of input data points to be resampled.
     * @param inputOffset  array index of the first input element
     * @param out The array to put output data points.
     * @param outputOffset   array index of the first output element
     * @param inlen  number of input elements
     * @param outlen The number of requested points in the out array.
     * @param offset The array index increment to be added for each index for
     *	the out array. That is, outlen reported points are scattered
     *	in an array of length offset*outlen.
     * @param scale  The normal scale factor is outlen/inlen, so that inlen input
     *	points produce outlen output points. But if scale is larger than
     *	this amount, then only a limited range of input values will be
     *	sampled when producing the outlen output points. For example, if
     *	scale = 10 * outlen/inlen, inlen values will still produce outlen
     *	values, but they will be from the first 1/10 of the input range
     *	rather than the whole range.
     * @param startfrac  The fraction at which the first point is sampled.
     * The resampled points are written to "out".
     */
    private static void resample(float[] in, int inputOffset,
                                 float[] out, int outputOffset,
                                 int inlen, int outlen,
                                 int offset, double scale, double startfrac) {
        final double EPS = 0.001;
        int j = 1;
        int inOff = inputOffset;
        int outOff = outputOffset;

        double invscale = 1/scale;
        double acc = 0;
        // Two input elements are read before the loop starts.
        float thisin = in[inOff++];
        float nextin = in[inOff];
        double infrac = startfrac;
        double outfrac = invscale;

        // infrac is the unused fraction of the current input pixel and outfrac is the input width
        // still owed to the current output pixel. Input is consumed until an output pixel's
        // invscale width is filled.
        for (int i = 0; i < outlen; ) {
            // Blends the current and next input by how much of the current pixel remains.
            double intensity = infrac * thisin + (1-infrac)*nextin;
            // EPS makes near-equal fractions complete the output pixel. Without it, rounding could
            // advance one extra input pixel and shift every later sample.
            if (infrac - outfrac < -EPS) {
                // include full weight from this input pixel
                acc += intensity * infrac;
                outfrac -= infrac;
                // Advance to next point in "in"
                infrac = 1;
                thisin = nextin;
                // Once the last input element is reached, nextin repeats it. Reads stay inside
                // this run of inlen elements.
                if (j < inlen-1) {
                    nextin = in[++inOff];
                    j++;
                } else {
                    nextin = in[inOff];
                }
                continue;
            } else {
                // Output pixel is complete
                acc += intensity * outfrac;
                // acc sums value times width over a span of invscale input pixels, so multiplying
                // by scale gives the average. With scale 2, each output covers half an input
                // pixel.
                out[outOff] = (float)(acc * scale);
                outOff += offset;
                acc = 0;
                infrac -= outfrac;
                outfrac = invscale;
                i++;
                continue;
            }
        }
    }


    /** Return an integer array of RGB components which may be passed
     * to an AWT ImageProducer.
     * @throws HipsException
     */
    public int[] rgbPixels(int imageIndex) throws HipsException {
        if (numcolor() == 3) {
            // Frame for channel c of image k is k*numcolor() + c. Each channel is stretched to
            // 0-255 on its own range.
            int[] red   = frame2int(imageIndex * numcolor());
            int[] green = frame2int(imageIndex * numcolor() + 1);
            int[] blue  = frame2int(imageIndex * numcolor() + 2);
            
            return int2pixels(red, green, blue);
        } else if (numcolor() == 1) {
            int[] red   = frame2int(imageIndex * numcolor());
            return int2pixels(red, red, red);
        }
        throw new HipsException("Bad # of frames per image: " + numcolor());
    }

    /** Scale an image linearly. */
    public HipsFloatImage scale(double xScale, double yScale) {
        // Sizes truncate: xScale 0.5 on 101 columns gives 50.
        int outW = (int)(xScale * ocols());
        int outH = (int)(yScale * orows());
        // Each frame is scaled in two steps, w then h
        HipsFloatImage out = new HipsFloatImage(outW, outH,
                                                numImage(), numcolor());
        for (int frame = 0; frame < num_frame(); frame ++) {
            float[] outPtr = out.getFrame(frame);
            float[] inPtr  = getFrame(frame);
            FrameScale(ocols(), orows(), outW, outH,
                       inPtr, outPtr,
                       xScale, yScale, 1, 1);

        }

        return out;
    }

    protected void writeData(DataOutputStream out) throws IOException {
        // Frames are written in index order, the same order the constructors read them.
        for (int i = 0; i < num_frame(); i++) {
            putFrameDataSWAB(out, frames_[i]);
        }
    }

}
