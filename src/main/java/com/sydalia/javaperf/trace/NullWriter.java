package com.sydalia.javaperf.trace;

import java.io.Writer;

/**
 * A <code>Writer</code> that discards everything written to it; the parent
 * writer of <code>TraceWriter</code>.
 */
final class NullWriter extends Writer {

	public void write(final char[] chars, final int offset, final int length) {
	}

	public void flush() {
	}

	public void close() {
	}
}
