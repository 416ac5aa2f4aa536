/*
 * Runs a TeX square root through TTHFilter and looks for the radical entity, then checks that main
 * with no arguments prints its own example as input, arrow and output.
 */
package com.c3d.doclet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TTHFilterTest {
    @Test
    public void texGoesThroughTth() {
        String html = TTHFilter.execute("$\\sqrt{2x}$");
        assertTrue(html, html.contains("&#8730;"));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is redirected and restored in finally, so a failure in main cannot leave
        // System.out captured.
        System.setOut(new PrintStream(buf));
        try {
            TTHFilter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().startsWith("$\\sqrt{2x}$ --> "));
        assertTrue(buf.toString().contains("&#8730;"));
    }
}
