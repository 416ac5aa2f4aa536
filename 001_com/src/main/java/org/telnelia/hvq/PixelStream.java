/*
 * Yields a len-by-len window of a pixel array shifted by dx, dy, with x varying fastest; reset
 * restarts it.
 */
package org.telnelia.hvq;

/**
 *  Adapts a 2-d int array of pixels to the RealStream interface 
 */

class PixelStream implements RealStream {
  int x;
  int y;
  int dx;
  int dy;
  int[][] patch;
  int len;

  PixelStream(int[][] patch, int dx, int dy, int len) {
    this.dx = dx;
    this.dy = dy;
    this.patch = patch;
    this.len = len;
    x = 0;
    y = 0;
  }

  public void reset(){x = y = 0;}

  public boolean hasMore() {return (y<len);}

  public double nextValue() {
    if (!hasMore())
      return 0;
    // The caller must keep len+dx and len+dy within the array bounds.
    double result = patch[x+dx][y+dy];
    x++;
    if (x>=len) {
      x = 0;
      y++;
    }
    return result;
  }



}
