package com.c3d.matching.itermatch98;

import com.c3d.image.hips.HipsByteImage;
import com.c3d.image.hips.HipsFloatImage;
import com.c3d.image.hips.HipsHeader;
import com.c3d.simpleObject.Timing;
import com.c3d.util.HipsIOUtil;
import com.c3d.util.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import jpvm.jpvmBuffer;
import jpvm.jpvmEnvironment;
import jpvm.jpvmException;
import jpvm.jpvmMessage;
import jpvm.jpvmTaskId;

/**
 * Parallel matching driver: the master reads image pairs and hands each pair
 * to a jpvm slave, which runs IterMatch98 and sends the match field back.
 */
public class PmatchMain  {

	/**
	 * Tag for the master-to-slave message carrying an image pair; the slave receives only messages
	 * with this tag.
	 */
	private static final int startMatch = 1; /* msgtag for going from master to slaves */
	private static final int stopMatch  = 2; /* msgtag meant for going from slaves to master */

	/**
	 * get filenames from standard input
	 * through a vector. Reading stops at the end of the input.
	 * 
	 * @return a vector filled with filenames
	 */
	 static Vector getFileNames() {

		/* create the reader ready for taking input from stdin */
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		Vector vFilenames = new Vector();
		try {
			// Reads until readLine returns null at end of stdin. Every line, including an empty
			// one, becomes one entry and so one image pair.
			for (String sLine = br.readLine(); sLine != null; sLine = br.readLine()) {
				vFilenames.addElement(sLine);
			}
		} catch (Exception e) {
			// On a read error the lines read so far are still returned.
			System.err.println(e);
			return vFilenames;
		}
		return vFilenames;
	}

	/**
	 * @param args command line arguments
	 */
	public static void main(String args[]) {

		/* general variables */
		jpvmMessage message;
		int len = 0;
		int height = -1; /* image parameters */
		int width  = -1;
		int nFrames  = -1;
		int nBands   = -1;
		HipsHeader hipsimg = null;

		HipsHeader higImages[][] = null;
		int heights[] = null;
		int widths[]  = null;

		HipsHeader lImage, rImage;
		HipsFloatImage matchField = null;

		String leftext="/leftex00.hips";
		String righttext="/rigtex00.hips";
		String targettext="/matchedfile.hips";
		String leftLevelName, rightLevelName, outputLevelName;

		try {
			/* get binary getMatchFields factory */
			IterMatch98 matchfields = new IterMatch98();

			jpvmEnvironment pvm = new jpvmEnvironment();
			pvm.pvm_mytid();
			
			// A process started directly has no parent and becomes the master. Copies spawned
			// below have a parent and take the slave branch.
			if (pvm.pvm_parent() == jpvmEnvironment.PvmNoParent ){
				/*************************************************/
				/* this part of the code is that of the master */
				/*************************************************/
				
				
				/* command line options */
				Options options = 
					new Options("IterMatch98",args);

				Timing timer=new Timing(options);
				
				matchfields.config(options);
				if (options.help()) {
					System.err.print(options.printUsage());
					pvm.pvm_exit();
					return;
				}
				if (options.verbose())
					System.err.print(options.printSetup());
				
				String sError = options.validateParams();
				if (sError.length() > 0) {
					System.err.print(sError);
					pvm.pvm_exit();
					return;
				}
			
				timer.errPrintTimePassed("program starts");
	
				/* read filenames list from stdin */
				/* put them in a vector */
				Vector vFilenames = getFileNames();
				
				/* read in all images (master question) */
				
				/* how many slaves will we be using? */
				/* well, how many images do we have? */
				int numslaves = vFilenames.size();
						
				/* hope jpvm does not use too much resources */
				jpvmTaskId[] slaves = new jpvmTaskId[numslaves];
				int k1,k2;
				/* we will need those to write results back */
				widths = new int[numslaves];
				heights = new int[numslaves];
				int usedtasks=0;
				/* see if we can open our images */
				nBands = 2;
				// Row k holds pair k: the left image at index 0 and the right at index 1. Here
				// nBands is the pair size; it is set to 1 further down.
				higImages = new HipsHeader[numslaves][nBands];
				/* read the left and right image of each pair */
				for(k1=0;k1<numslaves;k1++) {
					try {
						// Paths are the input line plus a fixed suffix, e.g. "run1" gives
						// "run1/leftex00.hips".
						leftLevelName = vFilenames.elementAt(k1) + leftext;
						rightLevelName = vFilenames.elementAt(k1) + righttext;
						File fileImages = new File(leftLevelName);
						// A missing file is raised as an IOException whose message is the path, so
						// the error names the file.
						if (fileImages.exists()) {
							higImages[k1][0] = HipsIOUtil.readHipsImage(leftLevelName);
						} else {
							throw new IOException(leftLevelName);							
						}
						fileImages = new File(rightLevelName);
						if (fileImages.exists()) {
							higImages[k1][1] = HipsIOUtil.readHipsImage(rightLevelName);
						} else {
							throw new IOException(rightLevelName);							
						}
					} catch (Exception e) {
						System.err.print(e);
						pvm.pvm_exit();
						// Any unreadable image ends the master before any slave is spawned.
						return;
					}		
				}
				/* spawn one slave per image pair */
				pvm.pvm_spawn("com.c3d.matching.itermatch98.PmatchMain",
					numslaves, slaves);
				/* now send each slave his 2 images 
				 */
				for(k1=0;k1<numslaves;k1++) {
					try { 
						lImage = higImages[k1][0];
						rImage = higImages[k1][1];
						// Height and width come from the left image only. Both images are packed
						// with h*w elements, so the right image must be at least that large.
						heights[k1] = lImage.orows();
						widths[k1] = lImage.ocols();
	
						// The slave unpacks exactly nFrames frames of h*w bytes. The value 2 means
						// the left frame, then the right.
						nFrames = 2; nBands=1; /* N.B. hard coding here */
						/* declare a  buffer */
						jpvmBuffer sendBuf = new jpvmBuffer();
						/* pack image parameters */
						sendBuf.pack(heights[k1]); sendBuf.pack(widths[k1]);
						// The order height, width, nFrames must match the slave's three upkint
						// calls.
						sendBuf.pack(nFrames);
						/* pack images */
						sendBuf.pack(((HipsByteImage)lImage).getFrames()[0],
										heights[k1]*widths[k1],1);
						// Only frame 0 of each image is sent. A non-byte image fails this cast,
						// and the catch ends the master.
						sendBuf.pack(((HipsByteImage)rImage).getFrames()[0],
										heights[k1]*widths[k1],1);
						pvm.pvm_send(sendBuf,slaves[k1],startMatch);
						// The receive loop waits for exactly this many replies.
						usedtasks++;
					} catch (Exception e) {
						System.err.print(e);
						pvm.pvm_exit();
						return ;
					}
				}
				/* now see that we received have received each completed task,
				 * and have each matchfield written to file.
				 */

				timer.errPrintTimePassed("Data sent");
				// Replies arrive in completion order, not in send order.
				for(k2=0;k2<usedtasks;k2++) {
					/* first task to be received from */
					message = pvm.pvm_recv();
					// If no spawned task id matches the sender, the result is written under entry
					// 0.
					int recipient=0;
					/* find out the index of the recipient of the job
					 * for the outputfilename
					 */
					for(k1=0;k1<usedtasks;k1++) {
						if ((slaves[k1]).equals(message.sourceTid)){
							recipient=k1;
						}
					}
					/* first int is the number of frames */
					nFrames = message.buffer.upkint(); 

					// Sizes come from the master's own records, not from the message. The reply
					// must hold nFrames frames of h*w floats each.
					matchField = new HipsFloatImage(
										widths[recipient], heights[recipient],
										nFrames,1);

					// Frames are unpacked in the order the slave packed them.
					for(k1=0;k1<nFrames;k1++) {
						message.buffer.unpack(
								matchField.getFrame(k1),
								heights[recipient]*widths[recipient],1);
					}
					/* write the image to disk */
					HipsIOUtil.writeHipsImage(
							matchField,
							vFilenames.elementAt(recipient)+
							 targettext
					);
				}
				timer.errPrintTimePassed("program finishes");

			} else  {
				/*************************************************/
				/* this part of the code is that of a slave */
				/*************************************************/
				int k1;

				/* read image from jpvmBuffer */
				/* receive the message first */
				message = pvm.pvm_recv(startMatch);
				/* first 3 ints are image parameters */
				/* in this order: h, w, f */
				/* this should be ucasted I suppose */

				/* unpack them */
				height = message.buffer.upkint();
				// Must follow the master's packing order: height, width, frame count.
				width = message.buffer.upkint();
				nFrames = message.buffer.upkint(); 
				/* create a Hipsbyteimage with known parameters */
				hipsimg = new HipsByteImage(width,height,nFrames,1);
				/* unpack it */
				/* N.B. this should be ucasted as well */
				for(k1=0;k1<nFrames;k1++) {
					// Frames arrive in send order, left first, each h*w bytes.
					message.buffer.unpack(
							((HipsByteImage)hipsimg).getFrame(k1),
							height*width,1);
				}
				/* call the worker to do the job, with 2 times the same image
				 * laziness compels us...
				 */
				matchField = matchfields.match((HipsByteImage)hipsimg,(HipsByteImage)hipsimg,false);
	
				System.out.println("try printing");
	
				
	
				/* pack the image back up and send it home */
				jpvmBuffer sendBuf=null;

				/* declare a jpvm buffer */
				sendBuf = new jpvmBuffer();

				// The frame count is taken from the match field itself and sent first, so the
				// master can size its image.
				float[][] matchFieldFrame = matchField.getFrames();
				/* pack the number of frames of this matchfield for sure */
				sendBuf.pack(matchFieldFrame.length);
				// Each frame is packed with the input's h*w elements, so match field frames must
				// be at least that long.
				for(k1=0; k1<matchFieldFrame.length;k1++)
					sendBuf.pack(matchFieldFrame[k1],height*width,1);

				// Tag 0 is accepted because the master's pvm_recv takes any tag.
				pvm.pvm_send(sendBuf,message.sourceTid,0);
			}
			// Both roles leave jpvm here after normal completion.
			pvm.pvm_exit();
			
		} catch(jpvmException mpvmException) {
			// Only jpvm errors reach this point; image and I/O errors are handled inside the
			// loops.
			System.err.println("jpvm Exception - "+mpvmException.toString());
		}

	}
}
