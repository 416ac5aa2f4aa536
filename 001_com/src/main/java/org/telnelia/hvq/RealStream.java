package org.telnelia.hvq;

/**
 *  a stream of numeric values
 */

public interface RealStream {

  /**
   * Must rewind to the first value, because correlate reads each stream twice.
   */
  public void reset();

  public double nextValue();

  public boolean hasMore();

}
