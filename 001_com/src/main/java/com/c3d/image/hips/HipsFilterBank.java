/*
 * Passes an image through a chain of external filter programs. Filters are added in order; filter
 * first starts every process, then starts one copy thread per adjacent pair to feed each program's
 * output into the next one's input. A writer thread sends the image into the first program while
 * the calling thread parses the last program's output. Every filter is reset afterwards, whether
 * reading succeeded or not. If any process fails to start, all filters are reset and an exception
 * naming that filter is thrown.
 */
package com.c3d.image.hips;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.UnaryFunction;
import com.objectspace.jgl.algorithms.Applying;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/*
 * Class that filters an image through a chain of processes.
 */
public class HipsFilterBank 
{
    /**
     * Carries the bank that raised it along with the message.
     */
    public static class HipsFilterBankException extends HipsException {
        private final HipsFilterBank bank;

        HipsFilterBankException(HipsFilterBank bank) {
            this.bank = bank;
        }

        HipsFilterBankException(HipsFilterBank bank, String s) {
            super(s);
            this.bank = bank;
        }
    }

    public void addFilter(String filter) {
        processList.pushBack(new HipsFilter(filter));
    }

    public void addFilter(String filter, String[] args) {
        processList.pushBack(new HipsFilter(filter, args));
    }

    public void clearFilters() {
        processList.clear();
    }

    public HipsHeader filter(final HipsHeader img) throws HipsFilterBankException {
        // An empty chain returns the same image object unchanged.
        if (processList.isEmpty())
            return img;
        Enumeration enumeration = processList.elements();
        while (enumeration.hasMoreElements()) {
            HipsFilter flt = (HipsFilter)enumeration.nextElement();
            if (!flt.init()) {
                // the filters started before this one are ended
                for (Enumeration started = processList.elements(); started.hasMoreElements(); )
                    ((HipsFilter)started.nextElement()).reset();
                throw new HipsFilterBankException(this, flt.getFilterName());
            }
        }
        // Walks the list in adjacent pairs, e.g. filters A, B, C get copy threads A to B and B to
        // C.
        enumeration = processList.elements();
        HipsFilter second = (HipsFilter)enumeration.nextElement();
        while (enumeration.hasMoreElements()) {
            HipsFilter first = second;
            second = (HipsFilter)enumeration.nextElement();
            passThrough(first.stdout(), second.stdin());
        }
        // The image goes into the first filter and the result is read from the last, so with one
        // filter both are the same process.
        HipsFilter first = (HipsFilter)processList.front();
        HipsFilter last = (HipsFilter)processList.back();
        final DataOutputStream dataIn = new DataOutputStream(first.stdin());
        DataInputStream dataOut = new DataInputStream(last.stdout());
        Thread stdinThread = new Thread() {
            public void run() {
                try {
                    img.writeToStream(dataIn);
                } catch (IOException e) {
                    System.out.println("Failed to write image: "+e);
                } finally {
                    // closed also when writing fails, so that the filters end and the read below returns
                    try { dataIn.close(); } catch (IOException e) { }
                }
            }
        };
        stdinThread.start();
        HipsHeader result = null;
        try {
            // This blocks until the last filter's output is parsed; a failure is rethrown wrapped,
            // and the finally block resets every filter either way.
            result = HIPS.loadImage(dataOut);
        } catch (Exception e) {
            throw new HipsFilterBankException(this, "Failed to read image: "+e);
        } finally {
            // the filters are ended also when their image can't be read
            Applying.forEach(processList, new UnaryFunction() {
                public Object execute(Object obj) {
                    HipsFilter flt = (HipsFilter)obj;
                    flt.reset();
                    return null;
                }
            });
        }
        return result;
    }
    /**
     * Copies in BUFSIZ chunks until end of stream, then closes both ends so the next program sees
     * end of input.
     */
    private static void passThrough(final InputStream in, final OutputStream out) {
        Thread passThread = new Thread() {
            public void run() {
                int count = 0;
                byte[] buf = new byte[BUFSIZ];
                try {
                    while ((count = in.read(buf)) != -1)
                        out.write(buf, 0, count);
                    in.close();
                    out.close();
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        };
        passThread.start();
    }
    private static final int BUFSIZ = HipsFilter.BUFSIZ;
    /**
     * Holds HipsFilter objects in pipeline order.
     */
    private final DList processList = new DList();
    private final DList threadList = new DList();
};
