package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for input streams.
 */
public final class InputStreamUtilities {

    private InputStreamUtilities() {
    }

    /**
     * Closes the stream, if any, for use in finally blocks: a null stream is
     * skipped and an IOException from close is ignored, so it cannot hide the
     * exception that left the try block.
     */
    public static void close(final InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
