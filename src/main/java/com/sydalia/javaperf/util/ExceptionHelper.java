/*
 * Turns a throwable's stack trace into a string by printing it through a PrintWriter over a
 * StringWriter.
 */
package com.sydalia.javaperf.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {
    public static String getStackTrace(Throwable t) {
        String result = null;

        StringWriter stringWriter = null;
        PrintWriter printWriter = null;

        // Any failure while printing, including a null t, leaves result null, so callers must
        // handle a null return.
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            t.printStackTrace( printWriter );
            result = stringWriter.toString();
        }
        catch(Throwable t2) {
            // Do nothing
        }
        finally {
            // Clean up
            if ( printWriter != null ) {
                try {
                    // Closing the PrintWriter also closes the StringWriter, which has no effect;
                    // failures here are swallowed so the captured text is still returned.
                    printWriter.close();
                }
                catch(Throwable t2) {
                    // Do nothing
                }
            }
        }
        return result;
    }
}
