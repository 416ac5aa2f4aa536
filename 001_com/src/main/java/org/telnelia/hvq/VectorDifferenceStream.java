/*
 * Turns a stream into Euclidean distances between consecutive step-length vectors. Each nextValue
 * reads two blocks of step values and returns the length of their difference. main correlates the
 * difference streams of two files with StreamCorrelator.
 */
package org.telnelia.hvq;

public class VectorDifferenceStream implements RealStream {
  
  RealStream source;
  int step;
  double[] x,y;

  public static void main(String[] args) {
    if (args.length<4) {
      System.out.println("Usage : file1 veclen1 file2 veclen2");
      return;
    }
    try {
      String file1 = args[0];
      String file2 = args[2];
      // The vector lengths come from args 1 and 3; non-numeric text throws, and the catch below
      // prints it.
      int step1 = (new Integer(args[1])).intValue();
      int step2 = (new Integer(args[3])).intValue();
      FileRealStream f1 = new FileRealStream(file1);
      FileRealStream f2 = new FileRealStream(file2);
      VectorDifferenceStream v1 = new VectorDifferenceStream(f1,step1);
      VectorDifferenceStream v2 = new VectorDifferenceStream(f2,step2);
      System.out.println(StreamCorrelator.correlate(v1,v2));
    }
    catch (Exception e) { System.out.println(e); }
  }

  public VectorDifferenceStream(RealStream source, int step) {
    this.source = source;
    this.step = step;
    x = new double[step];
    y = new double[step];
  }

  public void reset() {source.reset();}

  /**
   * Each call consumes 2*step source values; e.g. step 2 over 1,2,4,6 gives sqrt(9+16) = 5.
   */
  public double nextValue() {
    for (int i=0;i<step;++i)
      x[i] = source.nextValue();
    for (int i=0;i<step;++i)
      y[i] = source.nextValue();
    return delta(x,y);
  }
  
  /**
   * Only one remaining source value is required, so later reads in the same call rely on whatever
   * the source returns past its end.
   */
  public boolean hasMore() {return source.hasMore();}

  public static double delta(double[] x, double[] y) {
    double[] z = subtract(x,y);
    return Math.sqrt(dotprod(z,z));
  }

  public static double dotprod(double[] x, double[] y) {
    double result = 0.0d;
    for (int i=0;i<x.length;i++)
      result += x[i]*y[i];
    return result;
  }

  public static double[] subtract(double[] x, double[] y) {
    double[] z = new double[x.length];
    for (int i=0;i<x.length;i++)
      z[i] = x[i]-y[i];
    return z;
  }


}
