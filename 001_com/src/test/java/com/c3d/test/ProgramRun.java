/*
 * Starts the named class in a new java process from the running JVM's home with the same class
 * path, feeds the given bytes to its stdin, collects stdout in memory and stderr through a
 * temporary file, waits for exit, and keeps the exit code, output and error text. The error text
 * is also echoed to this process's stderr so it shows in test logs.
 */
package com.c3d.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program's main in a child JVM with the test class path, as its users start it. */
public class ProgramRun {
    public final int exitCode;
    public final byte[] out;
    public final String err;

    public ProgramRun(File dir, final byte[] stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(Arrays.asList(args));
        File errFile = File.createTempFile("stderr", ".txt");
        final Process p = new ProcessBuilder(cmd).directory(dir)
            .redirectError(errFile).start();
        // Stdin is written on its own thread so a child that fills its stdout pipe before reading
        // all input cannot block against the read loop below; null input just closes the stream.
        Thread feed = new Thread() {
            public void run() {
                try {
                    OutputStream in = p.getOutputStream();
                    if (stdin != null)
                        in.write(stdin);
                    in.close();
                } catch (Exception e) {
                }
            }
        };
        feed.start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream o = p.getInputStream();
        byte[] b = new byte[65536];
        for (int n; (n = o.read(b)) > 0; )
            buf.write(b, 0, n);
        exitCode = p.waitFor();
        out = buf.toByteArray();
        err = new String(java.nio.file.Files.readAllBytes(errFile.toPath()));
        errFile.delete();
        System.err.print(err);
    }

    public String text() {
        return new String(out);
    }
}
