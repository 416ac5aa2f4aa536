/*
 * Decodes an index stream: each input byte selects a codebook entry, whose values are written out
 * in order, so the output length is the input byte count times the vector length.
 */
package org.telnelia.hvq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class HVQtabdec{

	public static void  main(String args[]){
		if(args.length!=3){
			System.err.println("usage: java HVQtabdec codebook inputstream outputstream");
			System.exit(1);
		}
		else{
			try{
				int codebook[][]=HVQtrainer.readCodeBook(new FileInputStream(args[0])); 
				DataInputStream tmpin=new DataInputStream(new FileInputStream(args[1]));
				DataOutputStream tmpout=new DataOutputStream(new FileOutputStream(args[2]));
				boolean fajlvege=false;
				while(!fajlvege){
					int index=tmpin.read();
					fajlvege= index<0;
					if(!fajlvege){
						// DataOutputStream.write keeps only the low 8 bits of each value, so
						// entries outside 0 to 255 wrap around.
						for(int i=0;i<codebook[index].length;i++)tmpout.write(codebook[index][i]);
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
	
}
