/*
 * Turns a list of images into a byte stream of 2x2 pixel blocks. Each name read from standard
 * input is loaded and written three times: sharpened at 512x512, then at 256x256 and 128x128, each
 * split recursively into quadrants.
 */
package org.telnelia.hvq;

import com.c3d.image.FloatImage;
import com.c3d.image.Jimage;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class JPEGser {
  public static void main(String[] argv) {
    LineNumberReader input;
    DataOutputStream output;
    if(argv.length!=2) {
      System.err.println("Usage java JPEGser jpegdir outputfile <filelist");
      System.exit(1);
    }
    input = new LineNumberReader(new InputStreamReader(System.in));
    try {
      output = new DataOutputStream(new FileOutputStream(argv[1]));
      String line = input.readLine();
      while(line != null) {
	// Directory and line are joined with no separator, so the directory must end with one.
	serialise(argv[0]+line,output);
	line = input.readLine();
      }
    } catch(Exception e) {
      System.err.println(e);
      System.exit(1);
    }
    System.out.close();
    System.exit(0);
  }

  /**
   * Quarters use halfwidth on both axes, so the image is treated as square; a 4x4 image gives four
   * leaves and 16 bytes.
   */
  static void serialise(Jimage img, DataOutputStream output) throws Exception {
    if(img.width>2 && img.height>2) {
      int halfwidth = img.width/2;
      serialise(img.subImage(0,0,halfwidth,halfwidth),output);
      serialise(img.subImage(halfwidth,0,halfwidth,halfwidth),output);
      serialise(img.subImage(0,halfwidth,halfwidth,halfwidth),output);
      serialise(img.subImage(halfwidth,halfwidth,halfwidth,halfwidth),output);
    } else {
      // Only channel 0 is written, one byte per pixel: top-left, top-right, bottom-left,
      // bottom-right.
      output.write(img.upixel(0,0,0));
      output.write(img.upixel(1,0,0));
      output.write(img.upixel(0,1,0));
      output.write(img.upixel(1,1,0));
    }
  }

  static void serialise(String filename,DataOutputStream output) throws Exception {
    System.out.println(filename);
    Jimage img = new FloatImage(1);
    if(img.getImage(filename)) {
      System.out.println("file loaded");
      serialise(img.convolve(new double[] {-0.3,-0.1,1.2,-0.1,-0.3}).getScaledInstance(512,512),output);
      serialise(img.getScaledInstance(256,256),output);
      serialise(img.getScaledInstance(128,128),output);
    }
  }
}
