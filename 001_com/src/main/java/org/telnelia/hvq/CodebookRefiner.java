/*
 * Refines a vector-quantization codebook in one pass over an encoded file holding one index byte
 * per block, read alongside the matching raw file. Each entry starts as a running sum weighted by
 * initialoccurences copies of itself. Each encoded index adds the next codebook-length raw values
 * to that entry's sum, and the new entry is the truncated mean. The result is saved as a picture
 * and as a serialized int[][].
 */
package org.telnelia.hvq;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class CodebookRefiner{

	final static int initialoccurences=4;//keep constant weight of old 


	public static void main(String[] args){
           double mse=0;
		if(args.length!=4)System.err.println("Usage: java CodebookRefiner oldcodebook newcodebook encodedfile rawfile");
		else{
		try{
			int[][] codebook=HVQtrainer.readCodeBook(new FileInputStream(args[0]));
			double[]  occurences=new double[codebook.length];
			double[][] sums=new double[codebook.length][codebook[0].length];
			//the vectors are primed with4 occurences of cb entrys
			for(int i=0;i<codebook.length;i++){
				occurences[i]=initialoccurences;
				for(int k=0;k<codebook[i].length;k++)sums[i][k]=codebook[i][k]*occurences[i];
				}
			DataInputStream ein=new DataInputStream(new FileInputStream(args[2]));
			FileRealStream rawin=new FileRealStream(args[3]);
			boolean fajl=false;
			long count=1;
			while(!fajl){
				int index=ein.read();
				fajl=index<0;
				if(!fajl){//increment occurences and add to sums
					occurences[index]++;

					for(int i=0;i<codebook[index].length;i++){
						 sums[index][i]+=rawin.nextValue();
					}	
				}
                        }


			//make new codebook
			int newcb[][]=new int[codebook.length][codebook[0].length];
			
			for(int i=0;i<codebook.length;i++)for(int m=0;m<codebook[0].length;m++)newcb[i][m]=(int)(sums[i][m]/occurences[i]);

			//save output
			FileOutputStream fout=new FileOutputStream(args[1]);
			HVQtrainer.writeCBpic(newcb,args[1]+".jpg");

			new ObjectOutputStream(fout).writeObject(newcb);
			fout.close();
			System.exit(0);
		}
		catch(Exception ex){
			System.err.println(ex);
			System.exit(1);
			}
				

		}

	}


}
