/*
 * IOException with the message "closed", thrown by these streams when they are used after close.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;

public class StreamClosedException extends IOException {
    public StreamClosedException() {
        super("closed");
    }

    private static final long serialVersionUID = 1L;
}
