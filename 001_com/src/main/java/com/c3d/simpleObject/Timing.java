package com.c3d.simpleObject;

import com.c3d.util.Options;

/**
 * Reports on stderr the time passed since it was made.
 */
public class Timing {
	private long start_ = System.currentTimeMillis();

	public Timing(Options options) {
	}

	public void errPrintTimePassed(String message) {
		System.err.println(message + ": " + (System.currentTimeMillis() - start_) / 1000.0 + " s");
	}
}
