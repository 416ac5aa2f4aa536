/*
 * Serves a file's bytes one at a time as values 0 to 255, with -1 at end of file; after an I/O
 * error, ok becomes false, nextValue returns 0 and hasMore returns false, while reset reopens the
 * file from its start.
 */
package org.telnelia.hvq;

import java.io.FileInputStream;
import java.io.IOException;

public class FileRealStream implements RealStream{
FileInputStream f;
String name;
boolean ok=true;

public FileRealStream(String name) throws IOException{
	f=new FileInputStream(name);
	this.name=name;
	}

public void reset(){
	try{
		f.close();
		f=new FileInputStream(name);
	}
	catch(IOException e){System.out.println(e);ok=false;}
        }

public double nextValue(){
	try{
		return f.read();
		}
		catch(java.io.IOException e){System.out.println(e);ok=false;return 0;}
	}

public boolean hasMore(){
	try{
		return (ok && f.available()>0);
	}
	catch(java.io.IOException e){System.out.println(e);ok=false;return false;}
	}


}
