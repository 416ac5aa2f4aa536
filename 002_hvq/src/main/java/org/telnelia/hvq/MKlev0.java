/*
 * Writes the level-zero codebook that HVQtrainer reads as its old codebook: a serialized 256 by 1
 * int table whose row i holds i.
 */
package org.telnelia.hvq;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class MKlev0 {
	public static void main(String[] argv) {
		if (argv.length != 1)
			System.err.println("Usage: java MKlev0 codebook  ");
		else
			try {
				int[][] level0cb = new int[256][1];
				for (int i = 0; i < 256; i++)
					level0cb[i][0] = i;
				FileOutputStream nbstream = new FileOutputStream(argv[0]);
				new ObjectOutputStream(nbstream).writeObject(level0cb);
				nbstream.close();
			} catch (Exception e) {
				System.err.println(e);
			}
	}
}
