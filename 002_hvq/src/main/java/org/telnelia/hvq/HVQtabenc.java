/*
 * Encodes a byte stream through a lookup table: it loads a serialized int[][] such as the
 * quantizer HVQtrainer writes, then reads standard input in byte pairs and writes one byte per
 * pair from the cell the pair indexes.
 */
package org.telnelia.hvq;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public class HVQtabenc {
  public static void main(String[] args) {
    if (args.length != 1) {
      System.err.println("usage: java HVQtabenc encodertable <inputstream");
      System.exit(1);
    } else {
      try {

        int[][] t = readtable(new FileInputStream(args[0]));

        boolean done = false;
        while (!done) {
          int b0 = System.in.read();
          // A pair that lacks its second byte ends the loop without output, so odd-length input
          // loses its last byte.
          done = b0 < 0;
          if (!done) {
            int b1 = System.in.read();
            done = b1 < 0;
            if (!done) {
              // Only the low 8 bits are kept (300 becomes 44); the table needs 256 rows and
              // columns, or indexing throws and the program exits with status 1.
              byte b = (byte) t[b0][b1];
              System.out.write(b);
            }
          }
        }
        System.out.flush();
        System.exit(0);
      } catch (Exception e) {
        System.err.println(e);
        System.exit(1);
      }
    }
  }


  public static int[][] readtable(InputStream istream) throws Exception {
    ObjectInputStream stream = new ObjectInputStream(istream);
    // Only arrays of primitives, as int[][], may be read; any class is refused.
    stream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("!*"));
    return (int[][]) stream.readObject();
  }

}
