package com.c3d.doclet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/*****************************************************************************
 *
 * TTHFilter : tth wrapper
 *
 *****************************************************************************
 * File Description :
 *
 *   Runs a string through the external "tth -r" filter and returns the
 * filtered output, or the original string if the filter cannot be run.
 *
 *****************************************************************************/

public class TTHFilter
{
    private static final String     filterName_ = "tth -r";
    private Process                 proc_       = null;
    private OutputStream            stdin_      = null;
    private InputStream             stdout_     = null;
    private InputStream             stderr_     = null;


/**
 * A new instance per call keeps proc_ from being shared between calls.
 */
public static final String execute(final String input)
// ----------------------------------------------------------------------------
//   Filter a string in a static call
// ----------------------------------------------------------------------------
{
    TTHFilter filt = new TTHFilter();
    return filt.filter(input);
}


// ============================================================================
//
//   Filter
//
// ============================================================================

public final String filter(final String input)
// ----------------------------------------------------------------------------
//   Filter a string through the filter
// ----------------------------------------------------------------------------
{
    try
    {
        // The command string is split on whitespace into the program "tth" and its argument "-r",
        // and "tth" is looked up on the PATH. If it cannot be started, the input is returned
        // unchanged.
        proc_ = Runtime.getRuntime().exec(filterName_);
    } catch (IOException e) {
        System.out.println(e);
        return input;
    } catch (SecurityException e) {
        System.out.println(e);
        return input;
    }

    stdout_ = proc_.getInputStream();
    stdin_ = proc_.getOutputStream();
    stderr_ = proc_.getErrorStream();
    // Both the writer and the reader use the platform default charset.
    final OutputStreamWriter dataIn = new OutputStreamWriter(stdin_);
    InputStreamReader dataOut = new InputStreamReader(stdout_);

    // Feed the input from a separate thread so reading the output can't block it
    Thread stdinThread = new Thread() {
        public void run() {
            try {
                dataIn.write(input, 0, input.length());
                // Closing stdin marks the end of input; without it the filter would keep waiting
                // for more and the read loop below would never see -1.
                dataIn.close();
            } catch (IOException e) {
                System.out.println("Failed to write string: " + e);
            }
        }
    };
    stdinThread.start();

    StringBuffer result = new StringBuffer(8192);
    try {
        char [] buf = new char[1024];
        int nread = 0;
        while ((nread = dataOut.read(buf,0,1024)) != -1)
        {
            result.append(buf, 0, nread);
        }
        dataOut.close();
    } catch (Exception e) {
        System.out.println("Failed to read string: " + e);
        // Partial output is dropped here, and proc_ stays set, so finalize destroys the process
        // later.
        return input;
    }
    // At this point the process has closed its stdout. Clearing proc_ keeps finalize from
    // destroying it a second time.
    proc_.destroy();
    proc_ = null;
    return result.toString();
}


// ============================================================================
//
//   Test functions and main function
//
// ============================================================================

public void finalize() throws Throwable
// ----------------------------------------------------------------------------
//   Garbage collect the current process if we left it alive
// ----------------------------------------------------------------------------
{
    super.finalize();
    if (proc_ != null)
        proc_.destroy();
}


public static void main(String[] args)
// ----------------------------------------------------------------------------
//   Simple smoke test for the package
// ----------------------------------------------------------------------------
{
    String input = "$\\sqrt{2x}$";
    String result = execute(input);
    System.out.println(input + " --> " + result);
}

} // class TTHFilter
