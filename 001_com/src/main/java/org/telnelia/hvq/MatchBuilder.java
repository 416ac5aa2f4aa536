package org.telnelia.hvq;

import java.io.FileInputStream;
import java.io.InputStream;

/**
* MatchBuilder creates a table of patch match quality using a
* codebook as input
*/

class MatchBuilder {

  public static void main(String[] args) { 
    if (args.length!=1) {
      System.err.println("Usage: java MatchBuilder codebook");
      return;
    }
    try {
      InputStream istream = new FileInputStream(args[0]);
      int[][] codebook1 = HVQtrainer.readCodeBook(istream);
      // Codewords are stored flat and assumed square, e.g. 64 values give 8x8 patches.
      int size = (int)Math.sqrt(codebook1[0].length);
      int[][][] codebook = new int[codebook1.length][size][size];
      int[] sx = HVQtrainer.xmap;
      int[] sy = HVQtrainer.ymap;

      // convert codebook to x,y coord pixels (from one dimensional)
      for (int x=0;x<codebook1.length;x++) {
	for (int i=0;i<codebook1[x].length;i++) {
	  codebook[x][sx[i]][sy[i]] = codebook1[x][i];
	}
      }
      // search for matches
      System.out.println("double matchtab[256*256*3]={");
      // Assumes at least 256 codewords and emits 256*256 triples, matching the declared size.
      for (int x=0;x<256;x++){
	double disparity[] = new double[3];
	for (int y=0;y<256;y++){
	  findmatch(codebook[x],codebook[y],disparity);
	  System.out.print("/*"+x+" "+y+" xdisparity=*/"+disparity[0]);
	  System.out.print(",/* ydisparity=*/"+disparity[1]);
	  System.out.print(",/* corr=*/"+disparity[2]);
	  // Only the final entry, x=y=255, closes the initializer instead of taking a comma.
	  if ((x<255)||(y<255))
	      System.out.print(",");
	  else 
	      System.out.print("};");
	  System.out.println(" ");
	}
      }
      System.exit(0);
    } 
    catch (Exception e) {
      System.err.println(e);
      System.exit(1);
    }
  }
  /**
   * finds the best correlating offset pair of two patches and stores
   * x disparity, y disparity and correlation in result
   */
  static void findmatch(int[][] patch1,
			int[][] patch2,
			double[] result) {
    // Windows are (n-2)x(n-2) at offsets 0..2, so disparities run -2..2. The first strictly best
    // offset wins; disparities stay unchanged unless some correlation exceeds 0.
    result[2] = 0.0;
    for (int x=0;x<3;x++)
      for (int y=0;y<3;y++)
	for (int x2=0;x2<3;x2++)
	  for (int y2=0;y2<3;y2++) { // sample all 3x3 match combinations
	    double corr = StreamCorrelator.correlate(
				       new PixelStream(patch1,x,y,patch1.length-2),
                                       new PixelStream(patch2,x2,y2,patch2.length-2));
	    if (corr>result[2]) {
	      result[0] = x2-x;
	      result[1] = y2-y;
	      result[2] = corr;
	    }
	  }
  }



}
