/*
 * Turns a list of images into bytes: each input line, prefixed with the first argument, names an
 * image that is filtered, scaled to 512 by 512 and written in quadtree order, four bytes per 2 by
 * 2 block.
 */
package org.telnelia.hvq;

import com.c3d.image.FloatImage;
import com.c3d.image.Jimage;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class JPEGser {
  public static void main(String[] argv) {
     LineNumberReader stdin = new LineNumberReader(new InputStreamReader(System.in));
     try {
        // The first exception, a missing argument included, ends the whole list.
        for(String line=stdin.readLine();line!=null;line=stdin.readLine())
           serialise(argv[0]+line);
     }catch(Exception e){System.err.println(e);}
     System.out.close();
     System.exit(0);
  }
  static void serialise(Jimage img)
  {
    // Halving 512 gives 256, 128, down to 2, so each leaf is a 2 by 2 block and one image yields
    // 262144 bytes.
    if(img.width>2 && img.height>2)
    {
      int dim=img.width/2;
      serialise(img.subImage(0,0,dim,dim));
      serialise(img.subImage(dim,0,dim,dim));
      serialise(img.subImage(0,dim,dim,dim));
      serialise(img.subImage(dim,dim,dim,dim));
    }
    else
    {
       // Order is top-left, top-right, bottom-left, bottom-right.
       System.out.write(Jimage.fpixelTobpixel(img.fpixel(0,0,0)));
       System.out.write(Jimage.fpixelTobpixel(img.fpixel(1,0,0)));
       System.out.write(Jimage.fpixelTobpixel(img.fpixel(0,1,0)));
       System.out.write(Jimage.fpixelTobpixel(img.fpixel(1,1,0)));
    }
  }
  static void serialise(String jpgfile)
  {     
     Jimage img=new FloatImage(1);
     // An image that fails to load is skipped.
     if(img.getImage(jpgfile))
     {
         double[] kernel={-.3,-.1,1.2,-.1,-.3};
         img=img.convolve(kernel).getScaledInstance(512,512);
         serialise(img);

     }          
  }
}
