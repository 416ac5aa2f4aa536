/*
 * Provides static entry points that turn a stream, a file, an AWT image or the output of an
 * external program into image objects. The stream loader reads the header first and lets its pixel
 * format pick the subclass that reads the frame data. The file loader tries that path first and
 * falls back to the AWT toolkit on any exception. The filter method runs an image through one
 * external process.
 */
package com.c3d.image.hips;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class HIPS {
    public static HipsHeader filter(HipsHeader hdr, String filterName)
    	throws HipsException {
    	// HipsFilter.filter returns null both when the process can't be started and when its
    	// output can't be parsed, so either case becomes this exception naming the filter.
    	HipsHeader result = new HipsFilter(filterName).filter(hdr);
    	if (result == null)
    	    throw new HipsException("Filter failed: " + filterName);
    	return result;
    }
    public static HipsHeader loadImage(Image img) throws HipsException, IOException {
	return new HipsByteImage(img);
    }
    public static HipsHeader loadImage(DataInputStream in) throws HipsException, IOException {
        HipsHeader hdr = new HipsHeader(in);
        // The header has already been consumed from the stream, so each branch reads only frame
        // data and reuses the parsed header.
        switch (hdr.pixel_format()) {
          case HipsHeader.PFFLOAT:
              return new HipsFloatImage(in, hdr);
          case HipsHeader.PFBYTE:
              return new HipsByteImage(in, hdr);
          default:
            // Any other format is accepted only with 12-byte pixels, which are read as Point3f
            // data and converted to a float image; any failure there is wrapped.
            if (hdr.sizepix() == 12) {
                try {
                    return new HipsFloatImage(new HipsPoint3fImage(in, hdr));
                } catch (Exception e) {
                    throw new HipsException("Can't load rom strean: "+e);
                }
            } else {
                throw new HipsException("Can't load rom strean: image in wrong format (not Point3f)");
            }
        }
    }
    public static HipsHeader loadImage(String fileName) throws HipsException, IOException {
        DataInputStream is = new DataInputStream(new FileInputStream(fileName));
        try {
            // Any exception from HIPS parsing, including a bad header, makes the same path be read
            // again through the AWT toolkit; the stream is closed in finally either way.
            try {
                return loadImage(is);
            } catch (Exception e) {
                // If we can't load as a HIPS file, try loading with default tools
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Image image = toolkit.getImage(fileName);
                return loadImage(image);
            }
        } finally {
            is.close();
        }
    }
}
