/*
 * Runs one external program as an image filter. init starts the process from the filter name and
 * any arguments, then keeps its three standard streams; a second init destroys the earlier process
 * first. filter writes the image into the program's input from a separate thread while the calling
 * thread parses the program's output as an image, then destroys the process. HipsFilterBank uses
 * init, the stream getters and reset to chain several filters.
 */
package com.c3d.image.hips;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HipsFilter {
    HipsFilter() {
        filterName_ = null;
        arguments_ = null;
        proc_ = null;
        stdin_ = null;
        stdout_ = null;
        stderr_ = null;
        status_ = NOT_STARTED;
    }
    HipsFilter(String filterName) {
        filterName_ = filterName;
        arguments_ = null;
        proc_ = null;
        stdin_ = null;
        stdout_ = null;
        stderr_ = null;
        status_ = NOT_STARTED;
    }
    HipsFilter(String filterName, String[] arguments) {
        filterName_ = filterName;
        arguments_ = arguments;
        proc_ = null;
        stdin_ = null;
        stdout_ = null;
        stderr_ = null;
        status_ = NOT_STARTED;
    }
    HipsHeader filter(final HipsHeader img) {
        if (!init())
            return null;
        final DataOutputStream dataIn = new DataOutputStream(stdin());
        DataInputStream dataOut = new DataInputStream(stdout());
        // Writing runs on its own thread because if the output were not read while the input is
        // written, both pipes could fill and block each other; closing dataIn gives the program
        // end of input.
        Thread stdinThread = new Thread() {
            public void run() {
                try {
			try { sleep(100); } catch (InterruptedException e) { }
                    img.writeToStream(dataIn);
                    dataIn.close();
                } catch (IOException e) {
                    System.out.println("Failed to write image: "+e);
                }
            }
        };
        stdinThread.start();
        HipsHeader result = null;
        try {
            // This blocks until a whole image is parsed; a failure is only logged and leaves
            // result null, which callers treat as failure.
            result = HIPS.loadImage(dataOut);
        } catch (Exception e) {
            System.out.println("Failed to read image: "+e);
        }
        // The process is destroyed whether or not reading succeeded.
        proc_.destroy();
        proc_ = null;
        return result;
    }

    /**
     * A process still held when the object is collected is destroyed here.
     */
    public void finalize() throws Throwable 
    {
        super.finalize();
        if (proc_ != null)
            proc_.destroy();
    }

    String getFilterName() {
        return filterName_;
    }

    boolean init() {
        if (filterName_ == null) {
            return false;
        }
        try {
            reset();
            // Without arguments the name is handed to exec as a whole command line, which
            // Runtime.exec splits on whitespace; with arguments the name becomes the first
            // element, followed by the arguments as they are.
            if (arguments_ == null)
                proc_ = Runtime.getRuntime().exec(filterName_);
            else {
                String[] args = new String[arguments_.length + 1];
                args[0] = filterName_;
                System.arraycopy(arguments_, 0, args, 1, arguments_.length);
                proc_ = Runtime.getRuntime().exec(args);
            }
        } catch (IOException e) {
            System.out.println(e);
            return false;
        } catch (SecurityException e) {
            System.out.println(e);
            return false;
        }
        // The names follow the program's side: stdout_ is what the program writes, and stdin_ is
        // what it reads.
        stdout_ = proc_.getInputStream();
        stdin_ = proc_.getOutputStream();
        stderr_ = proc_.getErrorStream();
        status_ = INITED;
        return true;
    }
    
    void reset() {
        if (proc_ != null) {
            proc_.destroy();
            proc_ = null;
        }
    }

    void setFilterName(String s) {
        filterName_ = s;
    }

    InputStream stderr() {
        return stderr_;
    }

    OutputStream stdin() {
        return stdin_;
    }

    InputStream stdout() {
        return stdout_;
    }

    static final int NOT_STARTED = 0;
    static final int INITED = 1;
    static final int RUNNING = 2;
    static final int DONE = 3;
    
    /**
     * Copy buffer size, also used by HipsFilterBank.
     */
    static final int BUFSIZ = 2048;

    protected String filterName_;
    protected String[] arguments_;
    protected Process proc_;
    protected OutputStream stdin_;
    protected InputStream stdout_;
    protected InputStream stderr_;
    protected int status_;
}
