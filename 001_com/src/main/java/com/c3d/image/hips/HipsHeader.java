package com.c3d.image.hips;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * class to read an image in hips format
 * 
 * The hips header as read here looks like this: * Notes: * Strings are
 * terminated with a newline, which is not part * of the string. *** Header -
 * STRING "HIPS" - STRING orig_name - STRING seq_name - INT num_frame - STRING
 * orig_date - INT orows - INT ocols - INT rows - INT cols - INT frow - INT
 * fcol - INT pixel_format - INT numcolor - INT sizehist - CHAR[sizehist]
 * seq_history - INT sizedesc - CHAR[sizedesc] seq_desc - INT numparams - per
 * param: STRING paramname CHAR paramtype INT paramsize (INT value | INT
 * offset) - INT end_offset
 * 
 * - CHAR[end_offset] param strings *** Data
 */
public class HipsHeader {

	protected String orig_name_ = "";
	protected String seq_name_ = "";
	protected int num_frame_ = 0;
	protected String orig_date_ = "";
	protected int orows_ = 0;
	protected int ocols_ = 0;
	protected int rows_ = 0;
	protected int cols_ = 0;
	protected int frow_ = 0;
	protected int fcol_ = 0;
	protected int pixel_format_ = 0;
	protected int numcolor_ = 3; // assume RGB as default
	protected String seq_history_ = "";
	protected String seq_desc_ = "";
	protected int numparam_ = 0;
	protected Hashtable params_ = new Hashtable();
	protected boolean isDataLoaded_ = false;

	protected HipsHeader() {
	}

	/**
	 * create completely empty header with parameters
	 * 
	 * @param w
	 *            number of columns
	 * @param h
	 *            number of rows
	 * @param nImages
	 *            number of frames, more than one means you have a stack of
	 *            images
	 * @param nFramesPerImage
	 *            number of color frames per image, 3 for RGB, otherwise 1
	 * @param type
	 *            pixel format code
	 */
	public HipsHeader(int w, int h, int nImages, int nFramesPerImage, int type) {
		super();
		num_frame_ = nImages * nFramesPerImage;
		orows_ = h;
		ocols_ = w;
		rows_ = h;
		cols_ = w;
		pixel_format_ = type;
		numcolor_ = nFramesPerImage;
		numparam_ = 0;
	}

	public HipsHeader(HipsHeader hdr) {
		super();
		copyFrom(hdr);
	}

	/**
	 * create hips header from stream
	 */
	public HipsHeader(DataInputStream in) throws HipsException {
		if (!readFromStream(in))
			throw new HipsException("Can't initialise image");
	}

	public HipsHeader(String fileName) throws HipsException,
			FileNotFoundException, IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(fileName));
		try {
			if (!readFromStream(in))
				throw new HipsException("Can't initialise image");
		} finally {
			in.close();
		}
	}

	/**
	 * send an unsigned byte to a signed int
	 * 
	 * @param b
	 *            a signed byte
	 * @return unsigned byte as an int
	 */
	protected static final int b2i(byte b) {
		int res;
		if (b < 0)
			res = b + 256;
		else
			res = b;
		return res;
	}

	protected float bilinearInterp(float v00, float v01, float v10, float v11,
			float fracx, float fracy) {
		float upper = v01 + (v00 - v01) * fracx;
		float lower = v11 + (v10 - v11) * fracx;
		return lower + (upper - lower) * fracy;
	}

	/**
	 * map an unsigned byte to a gray-scale pixel as an int, ie white is 255
	 * 
	 * @param red
	 *            array of bytes
	 * @return array of gray-scale pixels as a 4-byte int packed into ARGB as per
	 *         spec
	 */
	protected static final int[] byte2pixels(byte[] red) {
		int sz = red.length;
		int[] pixels = new int[sz];
		for (int i = 0; i < sz; i++) {
			int val = b2i(red[i]);
			pixels[i] = 0xff000000 + (val * 256 + val) * 256 + val;
		}
		return pixels;
	}

	/**
	 * map an RGB tuple to a pixel
	 * 
	 * @param red
	 *            array of red bytes
	 * @param green
	 *            array of green bytes
	 * @param blue
	 *            array of blue bytes
	 * @return array of ints with color pixels as a 4-byte int packed into
	 *         ARGB as per spec
	 */
	protected static final int[] byte2pixels(byte[] red, byte[] green,
			byte[] blue) {
		int sz = red.length;
		int[] pixels = new int[sz];
		for (int i = 0; i < sz; i++) {
			pixels[i] = 0xff000000 + ((b2i(red[i]) * 256 + b2i(green[i])) * 256 + b2i(blue[i]));
		}
		return pixels;
	}

	public int cols() {
		return cols_;
	}

	protected void copyFrom(HipsHeader hdr) {
		orig_name_ = hdr.orig_name_;
		seq_name_ = hdr.seq_name_;
		num_frame_ = hdr.num_frame_;
		orig_date_ = hdr.orig_date_;
		orows_ = hdr.orows_;
		ocols_ = hdr.ocols_;
		rows_ = hdr.rows_;
		cols_ = hdr.cols_;
		frow_ = hdr.frow_;
		fcol_ = hdr.fcol_;
		pixel_format_ = hdr.pixel_format_;
		numcolor_ = hdr.numcolor_;
		seq_history_ = hdr.seq_history_;
		seq_desc_ = hdr.seq_desc_;
		numparam_ = hdr.numparam_;
		params_ = hdr.params_;
	}

	public int fcol() {
		return fcol_;
	}

	public int frow() {
		return frow_;
	}

	private static float getFloat(StreamTokenizer tok) throws HipsException, IOException {
		float s = 0.f;
		int ttok = tok.nextToken();
		switch (ttok) {
		case StreamTokenizer.TT_NUMBER:
			s = (float) tok.nval;
			break;
		case StreamTokenizer.TT_EOF:
		case StreamTokenizer.TT_EOL:
		case StreamTokenizer.TT_WORD:
			throw new HipsException("bad float in header parameter");
		default:
			s = ttok;
			break;
		}
		return s;
	}

	private static int getInt(StreamTokenizer tok) throws HipsException, IOException {
		int s = 0;
		int ttok = tok.nextToken();
		switch (ttok) {
		case StreamTokenizer.TT_NUMBER:
			s = (int) tok.nval;
			break;
		case StreamTokenizer.TT_EOF:
		case StreamTokenizer.TT_EOL:
		case StreamTokenizer.TT_WORD:
			throw new HipsException("bad integer in header parameter");
		default:
			s = ttok;
			break;
		}
		return s;
	}

	public String getParam(String paramName) {
		return (String) params_.get(paramName);
	}

	public float[] getPixel(float x, float y, int imageIndex) {
		float[] res = new float[3];

		return res;
	}

	public float[] getPixel(int x, int y, int imageIndex) {
		float[] res = new float[3];

		return res;
	}

	private static String getString(StreamTokenizer tok) throws HipsException, IOException {
		String s = null;
		int ttok = tok.nextToken();
		switch (ttok) {
		case StreamTokenizer.TT_EOF:
		case StreamTokenizer.TT_EOL:
		case StreamTokenizer.TT_NUMBER:
			throw new HipsException("bad name in header parameter");
		case StreamTokenizer.TT_WORD:
			s = tok.sval;
			break;
		default:
			s = tok.toString();
			break;
		}
		return s;
	}

	private static int hsizepix(int pfmt) {
		int s = 0;
		switch (pfmt) {

		// scalar
		case PFBYTE:
			s = 1;
			break;
		case PFINT:
			s = 4;
			break;
		case PFFLOAT:
			s = 4;
			break;
		case PFDOUBLE:
			s = 8;
			break;
		case PFCOMPLEX:
			s = 8;
			break;
		case PFDBLCOM:
			s = 16;
			break;
		case PFSPAN:
			break;

		// polar
		case PFPOLAR:
			break;
		case PFGRLE:
			break;
		case PFSRLE:
			break;

		// color
		case PFRGB:
			s = 3;
			break;
		case PFRGBZ:
			s = 4;
			break;

		// chains
		case PFCHAIN:
			break;
		case PFPOLYLINE:
			break;
		case PFCOLVEC:
			break;
		case PFUKOOA:
			break;

		// Genesis images
		case PFGEN:
			break;

		// special types
		case PFMIXED:
			break;
		case PFRLED:
			break;
		case PFQUAD:
		case PFQUAD1:
			break;
		case PFINTPYR:
			s = 4;
			break;
		case PFFLOATPYR:
			s = 4;
			break;
		case PFMSBF:
			break;
		case PFLSBF:
			break;

		// extra types
		case PFSBYTE:
			s = 1;
			break;
		case PFUSHORT:
			s = 2;
			break;
		case PFSHORT:
			s = 2;
			break;
		case PFUINT:
			s = 4;
			break;
		case PFHIST:
			break;
		case PFBT:
			break;
		case PFAHC:
			break;
		case PFAHC3:
			break;
		case PFOCT:
			break;
		case PFBQ:
			break;
		case PFLUT:
			break;
		case PFRLEB:
			break;
		case PFRLEW:
			break;

		// fft types
		case PFVFFT3D:
			break;
		case PFVFFT2D:
			break;
		case PFDVFFT3D:
			break;
		case PFDVFFT2D:
			break;
		case PFVVFFT3D:
			break;
		case PFDVVFFT3D:
			break;

		// other types
		case PFSTEREO:
			s = 1;
			break;
		case PFRGPLINE:
			break;
		case PFRGISPLINE:
			break;
		default:
			if (pfmt > PFGEN)
				s = pfmt - PFGEN;
			break;
		}
		return s;
	}

	/**
	 * map a signed int into a grey-scale pixel with packed ARGB
	 * 
	 * @param red
	 *            array of ints
	 * @return array of gray-scale pixels as a 4-byte int packed into ARGB as per
	 *         spec
	 */
	protected static final int[] int2pixels(int[] red) {
		int sz = red.length;
		int[] pixels = new int[sz];
		for (int i = 0; i < sz; i++) {
			int val = red[i];
			pixels[i] = 0xff000000 + (val * 256 + val) * 256 + val;
		}
		return pixels;
	}

	/**
	 * map an RGB tuple to a pixel with opaque alpha
	 * 
	 * @param red
	 *            array of red ints
	 * @param green
	 *            array of green ints
	 * @param blue
	 *            array of blue ints
	 * @return array of ints with color pixels as a 4-byte int packed into
	 *         ARGB as per spec
	 */
	protected static final int[] int2pixels(int[] red, int[] green, int[] blue) {
		int sz = red.length;
		int[] pixels = new int[sz];
		for (int i = 0; i < sz; i++) {
			pixels[i] = 0xff000000 + ((red[i] * 256 + green[i]) * 256 + blue[i]);
		}
		return pixels;
	}

	public boolean isDataLoaded() {
		return isDataLoaded_;
	}

	static void main(String args[]) {
		String filename = "d:\\sessions\\Sample_Subject.c3d\\lefwhi00.hips";
		try {
			DataInputStream in = new DataInputStream(
					new FileInputStream(filename));

			HipsHeader hdr = new HipsHeader(in);
			in.close();
			String outName = "d:\\sessions\\Sample_Subject.c3d\\jheader.hips";
			hdr.writeToFile(outName);
		} catch (EOFException e) {
			System.out.println("End of file: " + e);
		} catch (IOException e) {
			System.out.println("IOException: " + e);
		} catch (HipsException e) {
			System.out.println("IOException: " + e);
		}
	}

	public int numImage() {
		return num_frame_ / numcolor_;
	}

	// get functions

	public int num_frame() {
		return num_frame_;
	}

	public int numcolor() {
		return numcolor_;
	}

	public int numparam() {
		return params_.size();
	}

	public int numpix() {
		return orows_ * ocols_;
	}

	public int ocols() {
		return ocols_;
	}

	public String orig_date() {
		return orig_date_;
	}

	public String orig_name() {
		return orig_name_;
	}

	public int orows() {
		return orows_;
	}

	public Hashtable params() {
		return params_;
	}

	public int pixel_format() {
		return pixel_format_;
	}

	/**
	 * read a frame of data
	 * 
	 * @param data
	 *            byte array to read data into
	 * @param sz
	 *            size of the byte array
	 * @param in
	 *            data input stream
	 */
	protected void readFrame(byte[] data, int sz, InputStream in) throws IOException {
		int nRead = 0;
		int nLeft = sz;
		int thisGo = 0;
		while (nLeft > 0) {
			if (nLeft > BUFSIZ)
				thisGo = in.read(data, nRead, BUFSIZ);
			else
				thisGo = in.read(data, nRead, nLeft);
			if (thisGo == -1)
				throw new IOException("Unexpected end of file");
			nLeft -= thisGo;
			nRead += thisGo;
		}
	}

	/**
	 * read a header from a stream Note raw data is at the end of this
	 * 
	 * @param in
	 *            - DataInputStream for the image
	 * @return true if successful
	 */
	protected boolean readFromStream(DataInputStream in) {
		try {
			// check first line for the magic string
			String s = in.readLine();
			if (!"HIPS".equals(s))
				return false;
			// get fixed header fields
			orig_name_ = in.readLine();
			seq_name_ = in.readLine();
			num_frame_ = Integer.parseInt(in.readLine());
			orig_date_ = in.readLine();
			orows_ = Integer.parseInt(in.readLine());
			ocols_ = Integer.parseInt(in.readLine());
			rows_ = Integer.parseInt(in.readLine());
			cols_ = Integer.parseInt(in.readLine());
			frow_ = Integer.parseInt(in.readLine());
			fcol_ = Integer.parseInt(in.readLine());
			pixel_format_ = Integer.parseInt(in.readLine());
			numcolor_ = Integer.parseInt(in.readLine());
			if (num_frame_ < 0 || orows_ < 0 || ocols_ < 0)
				throw new HipsException("Bad -ve value for image size");
			if ((long) orows_ * ocols_ > Integer.MAX_VALUE)
				throw new HipsException("Image size too large");
			// get variable length history string
			int szhist = Integer.parseInt(in.readLine());
			if (szhist > 0) {
				byte[] hbuf = new byte[szhist];
				in.readFully(hbuf, 0, szhist);
				seq_history_ = new String(hbuf);
			} else
				seq_history_ = new String();
			// get variable length desc string
			int szdesc = Integer.parseInt(in.readLine());
			if (szdesc > 0) {
				byte[] dbuf = new byte[szdesc];
				in.readFully(dbuf, 0, szdesc);
				seq_desc_ = new String(dbuf);
			} else
				seq_desc_ = new String();
			
			// read param table
			this.params_ = new Hashtable();
			
			int nparams = Integer.parseInt(in.readLine());
			if (nparams > 0) {
				String names[] = new String[nparams];
				int types[] = new int[nparams];
				int offsets[] = new int[nparams];
				int sizes[] = new int[nparams];
				String values[] = new String[nparams];
				for (int i = 0; i < nparams; i++) {
					StringReader input = new StringReader(in.readLine());
					StreamTokenizer tok = new StreamTokenizer(input);
					tok.lowerCaseMode(false);
					tok.parseNumbers();
					// read out name, type, size, and either the value itself
					// or its offset into the string table
					names[i] = getString(tok);
					char typ = getString(tok).charAt(0);
					switch (typ) {
					case 'i':
						types[i] = PFINT;
						break;
					case 's':
						types[i] = PFSHORT;
						break;
					case 'f':
						types[i] = PFFLOAT;
						break;
					case 'b':
						types[i] = PFBYTE;
						break;
					case 'c':
						types[i] = PFASCII;
						break;
					default:
						return false; // unknown type
					}
					int sz = getInt(tok);
					sizes[i] = sz;
					if (sz == 1) {
						// read value as string. Use current precision to decide
						// if it is integer or float
						switch (types[i]) {
						case PFBYTE:
						case PFSHORT:
						case PFINT:
						case PFASCII:
							values[i] = String.valueOf(getInt(tok));
							break;
						case PFFLOAT:
							values[i] = String.valueOf(getFloat(tok));
							break;
						default:
							throw new HipsException("Can't get here");
						}
						offsets[i] = -1;
					} else if (sz > 1) {
						// longer values live in the string table at this offset
						offsets[i] = getInt(tok);
						if (offsets[i] < 0)
							throw new HipsException("Bad -ve value for offset");
					} else
						throw new HipsException("Shouldn't get here!");
				}

				// OK, now read strings
				int sz = Integer.parseInt(in.readLine().trim());
				if (sz < 0)
					throw new HipsException("Bad -ve value for string table size");
				byte[] valchars = new byte[sz];
				in.readFully(valchars, 0, sz);
				// convert all string sized params with offsets into strings
				for (int i = 0; i < nparams; i++)
					if (offsets[i] >= 0) {
						if ((long) offsets[i] + sizes[i] > sz)
							throw new HipsException("Parameter outside string table");
						values[i] = new String(valchars, offsets[i], sizes[i]);
					}
				// now put in hash table
				for (int i = 0; i < nparams; i++) {
					params_.put(names[i], values[i]);
				}

			} else {
				// empty string table size line
				Integer.parseInt(in.readLine().trim());
			}
			return true;
		} catch (HipsException e) {
			System.out.println("Hips header error: " + e);
		} catch (NumberFormatException e) {
			System.out.println("Error reading int: " + e);
		} catch (IOException e) {
			System.out.println("IOError: " + e);
		}
		return false;
	}

	/**
	 * 
	 * returns a displayable image for the Image class This can be converted to
	 * a gif with the Toolkit
	 * 
	 * @return array of packed ARGB pixels
	 */
	public int[] rgbPixels(int imageIndex) throws HipsException {
		int[] pixels = new int[numpix()];
		return pixels;
	}

	public int rows() {
		return rows_;
	}

	public String seq_desc() {
		return seq_desc_;
	}

	public String seq_history() {
		return seq_history_;
	}

	public String seq_name() {
		return seq_name_;
	}

	public int sizedesc() {
		return seq_desc_.length();
	}

	public int sizehist() {
		return seq_history_.length();
	}

	public int sizeimage() {
		if (pixel_format_ == PFMSBF || pixel_format_ == PFLSBF) {
			// one bit per pixel, rows padded to whole bytes
			return orows_ * ((ocols_ + 7) / 8);
		}
		return sizepix() * numpix();
	}

	public int sizepix() {
		return hsizepix(pixel_format_);
	}

	/**
	 * reverse the byte order of a 4-byte word
	 * 
	 * @param buf
	 *            buffer holding the word
	 * @param off
	 *            offset into buffer to make swab
	 */
	protected static final void swab(byte[] buf, int off) {
		byte s0 = buf[off];
		byte s1 = buf[off + 1];
		buf[off] = buf[off + 3];
		buf[off + 1] = buf[off + 2];
		buf[off + 2] = s1;
		buf[off + 3] = s0;
	}

	protected void writeData(DataOutputStream out) throws IOException {
	}

	// write a header line
	protected void writeLine(DataOutputStream out, String s) throws IOException {
		out.writeBytes(s + "\n");
	}

	public void writeToFile(String fileName) throws IOException {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(
					fileName));
			try {
				writeToStream(out);
			} finally {
				out.close(); // header and data flushed here
			}
	}

	public void writeToStream(DataOutputStream out) throws IOException {
		out.writeBytes("HIPS\n");
		writeLine(out, orig_name());
		writeLine(out, seq_name());
		writeLine(out, String.valueOf(num_frame()));
		writeLine(out, orig_date());
		writeLine(out, String.valueOf(orows()));
		writeLine(out, String.valueOf(ocols()));
		writeLine(out, String.valueOf(rows()));
		writeLine(out, String.valueOf(cols()));
		writeLine(out, String.valueOf(frow()));
		writeLine(out, String.valueOf(fcol()));
		writeLine(out, String.valueOf(pixel_format()));
		writeLine(out, String.valueOf(numcolor()));
		writeLine(out, String.valueOf(sizehist()));
		out.writeBytes(seq_history());
		writeLine(out, String.valueOf(sizedesc()));
		out.writeBytes(seq_desc());

		// param table
		writeLine(out, String.valueOf(this.numparam()));
		// size string table
		Enumeration e = params().keys();
		Enumeration ee = params().keys();
		int offset = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = (String) params().get(key);
			int len = val.length();
			// one character stands in the line itself, as the reader takes it
			if (len == 1) {
				writeLine(out, key + " c 1 " + val);
				continue;
			}
			writeLine(out, key + " c " + len + " " + offset);
			offset += len;
		}
		writeLine(out, String.valueOf(offset));
		while (ee.hasMoreElements()) {
			String key = (String) ee.nextElement();
			String val = (String) params().get(key);
			if (val.length() != 1)
				out.writeBytes(val);
		}
		writeData(out);
	}

	protected final static int PFBYTE = 0; // unsigned bytes // Com_BPFU8
	protected final static int PFSHORT = 1; // signed shorts // Com_BPFI16
	protected final static int PFINT = 2; // signed integers // Com_BPFI32
	protected final static int PFFLOAT = 3; // floats // Com_BPFF32
	protected final static int PFCOMPLEX = 4; // complex (??reversed)
	protected final static int PFASCII = 5; // char
	protected final static int PFDOUBLE = 6; // doubles // Com_BPFF64 ??
	protected final static int PFDBLCOM = 7; // double complex
	// (??reversed)
	protected final static int PFQUAD = 10; // signed quad
	protected final static int PFQUAD1 = 11; // integer quad
	protected final static int PFHIST = 12; // float hist
	protected final static int PFSPAN = 13;

	protected final static int PLOT3D = 24;

	protected final static int PFMSBF = 30;
	protected final static int PFLSBF = 31;

	protected final static int PFSBYTE = 32; // signed 8-bit
	protected final static int PFUSHORT = 33; // unsigned 16-bit
	protected final static int PFUINT = 34; // unsigned 32-bit;
	protected final static int PFRGB = 35; // RGB triple
	protected final static int PFRGBZ = 36; // RGBZ
	protected final static int PFMIXED = 40; // short, full words
	protected final static int PFINTPYR = 50; // integer
	protected final static int PFFLOATPYR = 51; // float // Com_BPFF32

	protected final static int PFPOLYLINE = 100; // z, r, ypixdim, xpixdim
	protected final static int PFCOLVEC = 101; // n integers
	protected final static int PFUKOOA = 102; // floating
	protected final static int PFSTEREO = 106; // unsigned 8-bit
	protected final static int PFRGPLINE = 107; // n coords, 2 ints + 2
												// floats(??)
	protected final static int PFRGISPLINE = 108;

	protected final static int PFCHAIN = 200; // x, y, val, next

	protected final static int PFLUT = 300; // n entries

	protected final static int PFAHC = 400; // ahc triples
	protected final static int PFOCT = 401; // hierarchy, node, name, comp
	protected final static int PFBT = 402; // node #, cand, cand, cand
	protected final static int PFAHC3 = 403; // ahc3 triples
	protected final static int PFBQ = 404; // cand, end node, parent

	protected final static int PFRLED = 500; // scaned end Y1, Y2, L0,
	// L1...int32
	protected final static int PFRLEB = 501; // scaned end padded BY, L0...uint8
	protected final static int PFRLEW = 502; // scaned end padded WY, L0...uint16

	protected final static int PFPOLAR = 600; // 1 byte for modulus and 1 byte
	// for phase
	protected final static int PFGRLE = 601; // temp(??maybe redundent cf
	// PFRLE)
	protected final static int PFSRLE = 602; // temp

	protected final static int PFVFFT3D = 701; // FFTs, fwd and inv
	protected final static int PFVFFT2D = 702;
	protected final static int PFDVFFT3D = 703;
	protected final static int PFDVFFT2D = 704;
	protected final static int PFVVFFT3D = 705;
	protected final static int PFDVVFFT3D = 706; // double index vol fft

	protected final static int PFGEN = 1000; // PFITYP_LENGTH+PFGEN
	// used for Genesis images

	protected final static int BUFSIZ = 2048;
	private final static int LINELENGTH = 80;
}
