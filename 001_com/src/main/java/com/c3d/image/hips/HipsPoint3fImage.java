/*
 * Reads and writes HIPS stacks whose pixels are three floats (12 bytes), kept as an array of
 * Point3f per frame. Each constructor parses the header through HipsHeader, rejects any pixel size
 * other than 12, then reads num_frame() frames in order from the bytes that follow the header.
 * Each 4-byte word has its bytes reversed before DataInputStream reads it big-endian, so the file
 * holds little-endian floats. Writing reverses words the same way, and writeData plugs the frames
 * into writeToStream after the parameter table.
 */
package com.c3d.image.hips;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.vecmath.Point3f;

/**
 * for a stack of Point3f's
 * 
 */
public class HipsPoint3fImage extends HipsHeader {

	/**
	 * One entry per frame, each numpix() points long; set only by the constructors.
	 */
	private Point3f frames_[][];

	/**
	 * read a Point3f stack from a stream
	 */
	public HipsPoint3fImage(DataInputStream in) throws HipsException,
			IOException {
		super(in);

		// hsizepix maps an unlisted format above PFGEN to pfmt - PFGEN, so pixel_format 1012 gives
		// 12.
		if (sizepix() != 12)
			throw new HipsException("bad pixel size, should be 12: "
					+ sizepix());

		// read in the frames
		frames_ = new Point3f[num_frame()][];
		for (int i = 0; i < num_frame(); i++) {
			frames_[i] = new Point3f[numpix()];
			getFrameDataSWAB(in, frames_[i]);
		}
		isDataLoaded_ = true;
	}

	/**
	 * read a Point3f stack from a stream using an already read header
	 */
	HipsPoint3fImage(DataInputStream in, HipsHeader hdr)
			throws HipsException, IOException {
		// The stream must already be positioned just past the header that hdr was read from;
		// copyFrom shares hdr's params table rather than copying it.
		copyFrom(hdr);

		if (sizepix() != 12)
			throw new HipsException(
					"bad pixel size/type, should be 12: "
							+ sizepix());

		// read in the frames
		frames_ = new Point3f[num_frame()][];
		for (int i = 0; i < num_frame(); i++) {
			frames_[i] = new Point3f[numpix()];
			getFrameDataSWAB(in, frames_[i]);
		}
		isDataLoaded_ = true;
	}

	/**
	 * read a Point3f stack from a file
	 */
	public HipsPoint3fImage(String fileName) throws HipsException,
			FileNotFoundException, IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(fileName));
		try {
			// readFromStream reports parse errors by returning false instead of throwing, hence
			// this check.
			if (!this.readFromStream(in))
				throw new HipsException("Can't initialise image");

			if (sizepix() != 12)
				throw new HipsException("bad pixel size, should be 12: "
						+ sizepix());

			// read in the frames
			frames_ = new Point3f[num_frame()][];
			for (int i = 0; i < num_frame(); i++) {
				frames_[i] = new Point3f[numpix()];
				getFrameDataSWAB(in, frames_[i]);
			}
			isDataLoaded_ = true;
		} finally {
			in.close();
		}
	}


	public Point3f[] getFrame(int i) {
		return frames_[i];
	}

	/**
	 * read a frame of Point3f data
	 */
	private void getFrameDataSWAB(DataInputStream in, Point3f[] frame)
			throws IOException {
		int npix = numpix();
		// For a 2 by 3 image, npix is 6 and nBytes is 72, so the loop below swaps 18 words.
		int nBytes = npix * sizepix();
		byte[] inbuf = new byte[nBytes];
		readFrame(inbuf, nBytes, in);
		for (int i = 0; i < npix * 3; i++)
			HipsHeader.swab(inbuf, i * 4); // swap each float's bytes
		ByteArrayInputStream bin = new ByteArrayInputStream(inbuf);
		DataInputStream din = new DataInputStream(bin);

		float x = 0;
		float y = 0;
		float z = 0;
        for (int i = 0; i < npix; i++) {
        	x = din.readFloat();
        	y = din.readFloat();
        	z = din.readFloat();
        	frame[i] = new Point3f(x,y,z);
        } 
	}

	static void main(String args[]) {
		String filename = "d:\\sessions\\Sample_Subject.c3d\\model.hips";
		try {
			DataInputStream in = new DataInputStream(
					new FileInputStream(filename));
			HipsPoint3fImage img = new HipsPoint3fImage(in);

			Point3f[] vals = img.getFrame(0);
			// Needs frame 0 to hold at least 64 points; prints them 16 to a line.
			for (int i = 0; i < 64; i++) {
				if (i % 16 == 0) {
					System.out.println("");
				}
				System.out.print(vals[i] + " ");
			}
			in.close();
		} catch (EOFException e) {
			System.out.println("End of file: " + e);
		} catch (IOException e) {
			System.out.println("IOException: " + e);
		} catch (HipsException e) {
			System.out.println("HipsException: " + e);
		}
	}

	/**
	 * write a frame of Point3f data
	 * 
	 * @param frame
	 *            points to write
	 */
	private void putFrameDataSWAB(DataOutputStream out, Point3f[] frame)
			throws IOException {
		int npix = numpix();
		int nBytes = npix * sizepix();

		ByteArrayOutputStream bout = new ByteArrayOutputStream(nBytes);
		DataOutputStream dout = new DataOutputStream(bout);

		for (int i = 0; i < npix; i++) {
			dout.writeFloat(frame[i].x);
			dout.writeFloat(frame[i].y);
			dout.writeFloat(frame[i].z);
		}
		byte[] outbuf = bout.toByteArray();
		dout.close();

		// Swapped after serialising, so the output matches the little-endian layout the reader
		// expects.
		for (int i = 0; i < npix * 3; i++)
			HipsHeader.swab(outbuf, i * 4);

		out.write(outbuf, 0, nBytes);
	}

	protected void writeData(DataOutputStream out) throws IOException {
		for (int i = 0; i < num_frame(); i++)
			putFrameDataSWAB(out, frames_[i]);
	}

}
