package com.c3d.image.hips;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

/**
 * This class provides HIPS image functionality
 */
public class HipsProducer implements ImageProducer {	
	HipsHeader hdr_;
	MemoryImageSource mem_ = null;
	int frame_ = 0;
	/**
	 * intialize with frame 0 of the image from a header
	 * 
	 * @param hdr
	 *            hips header with a valid image data set
	 */
	public HipsProducer(HipsHeader hdr) throws HipsException,
			ArrayIndexOutOfBoundsException {
		this(hdr, 0);
	}

	/**
	 * initialize with a particular frame of the image
	 * 
	 * @param frame
	 *            frame number
	 * @param hdr
	 *            hips header with a valid image data set
	 */
	public HipsProducer(HipsHeader hdr, int frame) throws HipsException,
			ArrayIndexOutOfBoundsException {
		super();
		if (frame < 0 || frame >= hdr.numImage()) {
			throw new ArrayIndexOutOfBoundsException("Bad image index: "
					+ frame);
		}
		frame_ = frame;
		hdr_ = hdr;
		int[] pixels = hdr.rgbPixels(frame_);
		mem_ = new MemoryImageSource(hdr.ocols(), hdr.orows(), pixels, 0, hdr
				.ocols());
	}

	public synchronized void addConsumer(ImageConsumer ic) {
		mem_.addConsumer(ic);
	}

	public synchronized boolean isConsumer(ImageConsumer ic) {
		return mem_.isConsumer(ic);
	}

	public synchronized void removeConsumer(ImageConsumer ic) {
		mem_.removeConsumer(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		mem_.requestTopDownLeftRightResend(ic);
	}

	public void startProduction(ImageConsumer ic) {
		mem_.startProduction(ic);
	}

}
