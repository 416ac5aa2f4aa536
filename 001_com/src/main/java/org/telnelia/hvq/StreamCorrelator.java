/*
 * Computes a Pearson correlation of two RealStreams in two passes. First one pass over each stream
 * gets its mean, then after a reset a joint pass sums squared deviations and raw products. main
 * applies it to two files.
 */
package org.telnelia.hvq;

public class StreamCorrelator {

  final static double epsilon = 1e-14;

  /**
   * Pearson correlation coefficient of two streams, capped at 1;
   * returns 1 if either stream has zero variance
   */

  public static double correlate(RealStream s0, RealStream s1) {
    double mean0 = mean(s0);
    double mean1 = mean(s1);
    // Both streams must be resettable, since mean already consumed them.
    s0.reset();
    s1.reset();
    int count = 0;
    double cov = 0;
    double var0 = 0;
    double var1 = 0;
    // The non-short-circuit & stops at the shorter stream, while the means still cover each full
    // stream.
    while (s0.hasMore() & s1.hasMore()) {
      double f0 = s0.nextValue();
      double f1 = s1.nextValue();
      var0 += sqr(f0-mean0);
      var1 += sqr(f1-mean1);
      cov += f0*f1;
      ++count;
    }
    // Example: streams 1,2 and 2,4 give cov = 10/2 - 1.5*3 = 0.5 and deviations 0.5 and 1, so the
    // result is 1.
    cov = cov/count - mean0*mean1;
    var0 = var0/count;
    var1 = var1/count;
    var0 = Math.sqrt(var0);
    var1 = Math.sqrt(var1);
    if (var0*var1==0)
      return 1.d;
    double result = cov/(var0*var1);
    if (result>1.0)
      return 1.0;
    return result;
  }

  public static double sqr(double x) {return x*x;}

  public static double mean(RealStream ds) {
    double result = 0.d;
    int count = 0;
    while (ds.hasMore()) {
      ++count;
      result += ds.nextValue();
    }
    return result/count;
  }

  public static void main(String[] args) {
    if (args.length<2) {
      System.out.println("usage : java StreamCorrelator file1 file2");
      return;
    }
    try {
      System.out.println(correlate(new FileRealStream(args[0]), new FileRealStream(args[1])));
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }

}
