/*
 * Checks that GetVersionCode.main prints exactly 1.0.20, followed by the platform line separator,
 * to standard output.
 */
package com.alnovio.hualu.mi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // Restored in finally, so that a main that throws does not leave later tests printing
            // into the buffer.
            System.setOut(original);
        }
        assertEquals("1.0.20" + System.lineSeparator(), out.toString());
    }
}
