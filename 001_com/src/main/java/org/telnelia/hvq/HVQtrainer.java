package org.telnelia.hvq;

import com.c3d.image.ByteImage;
import com.c3d.image.FloatImage;
import com.c3d.image.Jimage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Train an HVQ quantizer and codebook from pairs of codes

*/
public class HVQtrainer {
  int xbin, ybin, bout;
  int xmax,ymax,outmax;
  boolean valid=false;
  double[][] occurences;
  double total = 0;
  int[][] quantizer;
  double[][] codebook;
  int[][] oldcodebook;


  /**
     Create from an old codebook
     @param xbin number of bits for x coord
     @param ybin number of bits for y coord
     @param bout number of bits for codeword (number of classes = pow(2,bout))
     @param oldcodebook the old codebook from which this is derived
  */
  public HVQtrainer(int xbin, int ybin, int bout,int[][] oldcodebook) {
	  this.oldcodebook = oldcodebook;
	  this.xbin=xbin;
	  xmax = (1<<this.xbin) - 1;
	  this.ybin=ybin;
	  ymax = (1<<this.ybin) - 1;
	  this.bout=bout;
	  outmax = (1<<this.bout) - 1;
	  occurences = new double[xmax+1][ymax+1];
	  for(int x=0;x<=xmax;x++)
	    for(int y=0;y<=ymax;y++)
	      occurences[x][y]=0.01; // Smudge to get round problems with zeros all over
	  quantizer = new int[xmax+1][ymax+1];
	  // Each new entry is twice the old entry length: the first half comes from the old entries of
	  // x, the second half from those of y.
	  codebook = new double[outmax+1][2*(this.oldcodebook[0]).length];
  }

  /** Record use of a given index
   */
  public void takeSample(int x,int y) {
    occurences[x][y]++;
    // Marks the quantizer stale, so the next getter rebuilds it.
    valid=false;
    total++;
  }

  public int[][] getQuantizer() {
    buildQuantizer();
    return quantizer;
  }

  public double[][] getCodebook() {
    buildQuantizer();
    return codebook;
  }

  void buildQuantizer() {
    if(valid) return;
    // The top level is 1<<(bout-1), and each split halves it and gives the upper half index+level.
    // With bout=8 the levels run 128, 64, …, 1, 0, so after 8 splits the 256 leaves get distinct
    // indices 0..255. The leaves add into the codebook, so a rebuild starts from zeros.
    codebook = new double[outmax+1][codebook[0].length];
    split(0,0,xmax,ymax,1<<(bout-1),0);
    valid = true;
  }

  /** Deal with HV tree coding
   * @param x0 column min bound
   * @param y0 row min bound
   * @param x1 column max bound
   * @param y1 row max bound (inclusive)
   * @param level the level of the subdivision relative to the final output number
   * @param index an index for the code
   */
  void split(int x0,int y0,int x1,int y1,int level,int index) {
    final int splitX=0;
    final int splitY=1;
    double[] colSums = new double[1+xmax]; // Sums for each column
    double[] rowSums = new double[1+ymax]; // Sums for each row
    int split;
    double weightedX,weightedY;
    // Protect against too great a histogram bin: a cut at the upper edge leaves an empty region
    if(x0>xmax) return;
    if(y0>ymax) return;

    // Starting above zero keeps the mean and weight divisions finite even when a region holds no
    // counts.
    double sum=0.1; // bias to deal with some trap cases
    // Calculate the sums for columns and rows, and the totals
    for(int x=x0;x<=x1;x++) {
      for(int y=y0;y<=y1;y++) {
	// The sums are indexed by absolute coordinate, so the arrays span the full range, not just
	// this region.
	colSums[x] += occurences[x][y];
	rowSums[y] += occurences[x][y];
	sum += occurences[x][y];
      }
    }

    // Calculate sums of histograms weighted by co-ordinate
    // These just need relative scaling for comparison
    weightedX=0;
    for(int x=x0;x<=x1;x++)
      weightedX += colSums[x]*(x-x0);
     weightedY=0;
    for(int y=y0;y<=y1;y++)
      weightedY += rowSums[y]*(y-y0);

    // Derive statistical centres, i.e. means in X and Y of input distribution
    double meanX = weightedX/sum + x0;
    double meanY = weightedY/sum + y0;

    // Derive spreads around the means
    double spreadX=0;
    for(int x=x0;x<=x1;x++)
      spreadX += sqr(colSums[x]*(x-meanX));
    double spreadY=0;
    for(int y=y0;y<=y1;y++)
      spreadY += sqr(rowSums[y]*(y-meanY));

    // Ties split on X.
    if(spreadX>=spreadY)
      split=splitX;
    else
      split=splitY;

    // Stop dividing and produce a final entry in the code
    if(level<=0) {
      int oldcblen = oldcodebook[0].length;
      for(int x=x0;x<=x1;x++)
      	for(int y=y0;y<=y1;y++) {
      	  quantizer[x][y]=index;
     	  for(int k=0;k<oldcblen;k++)
      	  {
      		  // A leaf entry is an average of old entries weighted by occurrences/sum. Because sum
      		  // carries the 0.1 bias, the weights add to slightly under 1.
      		  codebook[index][k+0]+=oldcodebook[x][k]*occurences[x][y]/sum;
      		  codebook[index][k+oldcblen]+=oldcodebook[y][k]*occurences[x][y]/sum;
      	  }
      	}
      return;
    }
    // Subdivide in the axis with the greatest spread
    if(split==splitX) {
      // Cope with small number of columns
      if(x1-x0<=4) meanX = x0+(x1-x0)/2;
      int mid = (int)meanX;
      split(x0,y0,mid,y1,level/2,index);
      split(mid+1,y0,x1,y1,level/2,index+level);
      return;
    }
    if(split==splitY) {
      // Cope with small number of rows
      if(y1-y0<=4) meanY = y0+(y1-y0)/2;
      int mid = (int)meanY;
      split(x0,y0,x1,mid,level/2,index);
      split(x0,1+mid,x1,y1,level/2,index+level);
      return;
    }
    return;
  }

  double sqr(double x) { return x*x; }


  /** Read a codebook from a stream
   * @param ips The stream from which to read
   */
  public static int[][] readCodeBook(InputStream ips) throws Exception {
	  ObjectInputStream o = new ObjectInputStream(ips);
	  // Only arrays of primitives, as int[][], may be read; any class is refused.
	  o.setObjectInputFilter(ObjectInputFilter.Config.createFilter("!*"));
	  return (int[][])o.readObject();
  }
  
  /** The driver for HVQ.
   * parameters:
   *  1. name of old codebook to use
   *  2. name of new codebook generated from old codebook from training
   *  3. name of brand new encoder file 
   *  4. name of training pairs file
   */
  public static void main(String[] args) {
	if (args.length != 4)
	{
		System.err.println("Usage: java HVQtrainer oldcodebook newcodebook encoderfile trainingset");
		return;
	}
    try {

      int[][] oldcodebook = readCodeBook(new FileInputStream(args[0]));
        
      // 8 bits per coordinate matches the single bytes read from the training file, and gives 256
      // output codes.
      HVQtrainer qtrainer = new HVQtrainer(8,8,8,oldcodebook);

      DataInputStream table = new DataInputStream(new FileInputStream(args[3]));
      
      boolean eof= false;
      long samples = 1;

      // Each pair of bytes is one (x,y) sample, and read() returns -1 at end of file.
      while(!eof) {
        int x = table.read();
        eof = (x<0);
        if(!eof) {
          int y = table.read();
          eof = (y<0);
          if(!eof) qtrainer.takeSample(x,y);
          samples ++;
        }
      }

      System.out.println("/* samples =" + samples + " */");
      float[][] outbuff = new float[3][256*256];
      FloatImage fimg = new FloatImage(outbuff,256,256);
      // The counts are compressed by a square root over 2*sqrt(samples). For example, 10000
      // samples give a scale of 200.
      double scale = 2*Math.sqrt(samples);

      for(int x=0;x<256;x++)
      	for(int y=0;y<256;y++)
        	fimg.setPixel(x,y,0,Math.sqrt(qtrainer.occurences[x][y]/scale));
      Jimage jimg = fimg.convolve(new double[]{0.1,0.2,0.4,0.2,0.1});
      // The quantizer is built from these smoothed counts, so this must come before getCodebook.
      for(int x=0;x<256;x++)
      	for(int y=0;y<256;y++)
      		qtrainer.occurences[x][y] = jimg.fpixel(x,y,0);
      	  
      double[][] cb = qtrainer.getCodebook();
      
      int quant[][] = qtrainer.getQuantizer();
      System.out.println("int " +
			 args[2].substring(0,args[2].length()-3) + "[256*256]={");
      for(int x=0;x<256;x++)
      	for(int y=0;y<256;y++)
      	{
      		System.out.print(quant[x][y]);
      		// Every entry but (255,255) is followed by a comma.
      		if(x<255 || y<255) System.out.println(",/*"+x+" "+y+"*/");
      		    // Channels 1 and 2 show the high and low nibbles of the code: 0xf0 maps to 0, and
      		    // 0xf maps to -0.25.
      		    jimg.setPixel(x,y,1,((quant[x][y]&0xf0)/240.0)-1);
      		    jimg.setPixel(x,y,2,((quant[x][y]&0xf)/20.0)-1);
      	}
      System.out.println("};");
      jimg.putJPEGImage("freq"+oldcodebook[0].length+".jpg",96);
      int[][] intcb = new int[cb.length][cb[0].length];
      // Codebook values are truncated to int.
      for(int x=0;x<cb.length;x++) for(int y=0;y<cb[0].length;y++)
      	intcb[x][y] = (int)cb[x][y];
      FileOutputStream output1 = new FileOutputStream(args[1]);
      writeCBpic(intcb,args[1]+".jpg");
      
      FileOutputStream output2 = new FileOutputStream(args[2]);
      
      ObjectOutputStream store = new ObjectOutputStream(output1);
      store.writeObject(intcb);
      
      store = new ObjectOutputStream(output2);
      store.writeObject(quant);
      
      output1.close();
      output2.close();
      
    } catch(Exception e) {
      System.err.println(e);
      System.exit(1);
    }
    System.exit(0);
  }
  
  /**
   * These tables place value v in nested 2x2 quadrant order, top-left, top-right, bottom-left,
   * bottom-right, and cover at most 64 values.
   */
  public final static int[] xmap = { 0,1,0,1, 2,3,2,3,
		 			  			 0,1,0,1, 2,3,2,3,
		 			  			 4,5,4,5, 6,7,6,7,
		 			  			 4,5,4,5, 6,7,6,7,
		 			  			 0,1,0,1, 2,3,2,3,
		 			  			 0,1,0,1, 2,3,2,3,
		 			  			 4,5,4,5, 6,7,6,7,
		 			  			 4,5,4,5, 6,7,6,7};
  public final static int[] ymap = { 0,0,1,1, 0,0,1,1,
							  2,2,3,3, 2,2,3,3,
							  0,0,1,1, 0,0,1,1,
							  2,2,3,3, 2,2,3,3,
							  4,4,5,5, 4,4,5,5,
							  6,6,7,7, 6,6,7,7,
							  4,4,5,5, 4,4,5,5,
							  6,6,7,7, 6,6,7,7};
  /**
   * This function writes a codebook's codes out as their actual pixel values,
   * one patch per entry laid out on a 16x16 grid
   * @param img	This is a 2D array of integers, each part is a codebook entry
   * @param name The file directory path + name to save this out to
   *
   */
  public static void writeCBpic(int[][]img,String name)
  {	
	int size = img[0].length; 
	int sx,sy;
	int bw,bh,gap;
	sx = 1;
	sy = 1;
	
	// Alternately doubles the patch height and width, so 64 values give an 8x8 patch and 16 give
	// 4x4.
	for(int n=size;n>1;n/=2)	// how is the codebook arranged
	{	
		if(Math.sqrt(n) > (int)Math.sqrt(n)) 
			sx *= 2;
		else 
			sy *= 2;
	}
	
	gap = 3;
	// how large is the output picture
	bw = 16*(sx+gap);
	bh = 16*(sy+gap);
	ByteImage pxImg = new ByteImage(bw, bh, 1);
	
	// Assumes 256 entries, which fill the 16x16 grid.
	for(int cur=0;cur<256;cur++)
	{
		// where does this entry go in the grid
		int pxpos = cur%16*(sx+gap);
		int pypos = cur/16*(sy+gap);
		for(int v=0;v<size;v++)
			pxImg.setPixel(pxpos+xmap[v],pypos+ymap[v],0,Jimage.upixelTobpixel(img[cur][v]));
	}
	
	double scale = 256/bw;
	Jimage tmpImg;
	if(bw < 40)
		tmpImg = pxImg.getScaledInstance((int)(bw*scale), (int)(bh*scale));
	else
		tmpImg = pxImg;
	try{tmpImg.putJPEGImage(name, 100);
	// A smoothed copy is written beside it, with "s" prepended to the file name.
	File file = new File(name);
	tmpImg.convolve(new double[]{.05,.15,.6,.15,.05}).putJPEGImage(new File(file.getParentFile(),"s"+file.getName()).getPath(),100);
	}catch(Exception err){System.err.println(err);}
  }
}
