package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Helpers for output streams.
 */
public final class OutputStreamUtilities {

    private OutputStreamUtilities() {
    }

    /**
     * Closes the stream, if any, for use in finally blocks: a null stream is
     * skipped and an IOException from close is ignored, so it cannot hide the
     * exception that left the try block.
     */
    public static void close(final OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
