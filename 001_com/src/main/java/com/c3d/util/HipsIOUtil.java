package com.c3d.util;

import com.c3d.image.hips.HIPS;
import com.c3d.image.hips.HipsException;
import com.c3d.image.hips.HipsHeader;

import java.io.IOException;

/**
 * Reading and writing whole HIPS images by file name.
 */
public class HipsIOUtil {

	/**
	 * @return the image in the file, of the class its pixel format gives
	 */
	public static HipsHeader readHipsImage(String fileName) throws HipsException, IOException {
		return HIPS.loadImage(fileName);
	}

	/**
	 * Writes the image; a failure is reported on stderr.
	 */
	public static void writeHipsImage(HipsHeader image, String fileName) {
		try {
			image.writeToFile(fileName);
		} catch (IOException e) {
			System.err.println("Can't write " + fileName + ": " + e);
		}
	}
}
