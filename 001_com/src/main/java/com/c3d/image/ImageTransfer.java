package com.c3d.image;

/**
 * One plane of an image as the native IntelJIPL routines read it: its size, its
 * array (bytes or shorts), the index of its first pixel and its scanline length.
 */
public class ImageTransfer {
	public int width;
	public int height;
	public byte[] bdata;
	public short[] sdata;
	public int startindata;
	public int scanlinelength;

	public ImageTransfer(int width, int height, byte[] data, int startindata, int scanlinelength) {
		this.width = width;
		this.height = height;
		bdata = data;
		this.startindata = startindata;
		this.scanlinelength = scanlinelength;
	}

	public ImageTransfer(int width, int height, short[] data, int startindata, int scanlinelength) {
		this.width = width;
		this.height = height;
		sdata = data;
		this.startindata = startindata;
		this.scanlinelength = scanlinelength;
	}
}
