package com.sydalia.javaperf.trace;

import java.io.OutputStream;

/**
 * An <code>OutputStream</code> that discards everything written to it; the
 * parent stream of <code>TraceStream</code>.
 */
final class NullStream extends OutputStream {

    public void write(final int b) {
    }

    public void write(final byte[] bytes, final int offset, final int length) {
    }
}
