/*
 * Encodes a byte stream through a two-dimensional lookup table: input bytes are taken in pairs,
 * and each pair (a, b) writes the single byte table[a][b], halving the length; a trailing odd byte
 * is dropped. The table comes from readtable as a serialized int[][].
 */
package org.telnelia.hvq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class HVQtabenc{

	public static void main(String args[]){
		if(args.length!=3){
			System.err.println("usage: java HVQtabenc encodertable inputstream outputstream");
			System.exit(1);
		}
		else{
			try{
				int[][] table=readtable(new FileInputStream(args[0]));
				DataInputStream tmpin=new DataInputStream(new FileInputStream(args[1]));
				DataOutputStream tmpout=new DataOutputStream(new FileOutputStream(args[2]));
				boolean fajlvege=false;
				while(!fajlvege){
					int index1=tmpin.read();
					fajlvege= index1<0;
					if(!fajlvege){//read a second byte and encode
						int index2=tmpin.read();
						// Example: input bytes 3, 7 emit table[3][7], while 3 followed by end of
						// file emits nothing.
						fajlvege=index2<0;
						if(!fajlvege)
							tmpout.write(table[index1][index2]);
					}	 	
				}
					System.exit(0);
				}
				catch(Exception ex){
					System.err.println(ex);
					System.exit(1);
				}
		}
	}
	
	public static int[][] readtable(InputStream fis) throws Exception
	{
		ObjectInputStream ois = new ObjectInputStream(fis){
			// Only the int[][] and int[] array classes may resolve, so the stream can build no
			// other object type.
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
				String n=desc.getName();
				if(!n.equals("[[I") && !n.equals("[I"))
					throw new InvalidClassException(n,"unexpected class in table file");
				return super.resolveClass(desc);
			}
		};
                return (int[][])ois.readObject();
	}
	
}
