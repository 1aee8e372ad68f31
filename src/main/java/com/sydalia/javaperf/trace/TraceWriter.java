/*
 * Character counterpart of TraceStream: text written through the PrintWriter API collects in a
 * growable char buffer, and each line ended by \r, \n or \r\n goes to Trace.log at a fixed level
 * without its terminator. write(String) and the array writes scan the buffer right away, while
 * write(int) only stores the char, so single chars wait for the next flush, println or bulk write.
 * Buffer state changes under the writer's lock. Exceptions from Trace.log are swallowed inside the
 * bulk writes but propagate out of flush and println.
 */
package com.sydalia.javaperf.trace;

import java.io.PrintWriter;

/**
 * A fake <code>PrintWriter</code> directed to write to "tracing".
 * 
 *
 */
public final class TraceWriter extends PrintWriter {

	private final Trace trace;
	private final TraceLevel traceLevel;

	/**
	 * Pending chars, null before the first write; only the first count are valid.
	 */
	private char[] buffer;
	private int count;
	private int start;
	private int end;
	/**
	 * Holds '\r' after a line ended by a bare \r, so a '\n' arriving in a later write is dropped
	 * instead of being traced as an empty line.
	 */
	private char last;

	/**
	 * @param       trace      owning trace
	 * @param       traceLevel trace level at which the stream is writing
	 */
	public TraceWriter(final Trace trace, final TraceLevel traceLevel) {
		// Inherited output goes to a NullWriter; traced text leaves only through log().
		super(new NullWriter(), false);

		this.trace = trace;
		this.traceLevel = traceLevel;
	}

	/**
	 * @see java.io.PrintWriter#println()
	 */
	public void println() {
		// Ends the line with \r and flushes, so the line is traced immediately.
		write('\r');
		flush();
	}

	/**
	 * @see java.io.PrintWriter#println(boolean)
	 */
	public void println(final boolean value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(char)
	 */
	public void println(final char value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(char[])
	 */
	public void println(final char[] value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(double)
	 */
	public void println(final double value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(float)
	 */
	public void println(final float value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(int)
	 */
	public void println(final int value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(long)
	 */
	public void println(final long value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(Object)
	 */
	public void println(final Object value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#println(String)
	 */
	public void println(final String value) {
		print(value);
		println();
	}

	/**
	 * @see java.io.PrintWriter#write(int)
	 */
	public void write(final int c) {
		synchronized (lock) {
			// No try block and no log() call: the char is only buffered, and an exception from
			// ensureAvailable reaches the caller.
			ensureAvailable(1);

			buffer[count] = (char) c;
			count++;
		}
	}

	/**
	 * @see java.io.PrintWriter#write(char[])
	 */
	public void write(final char[] chars) {
		synchronized (lock) {
			try {
				if (chars == null)
					return;

				int length = chars.length;
				if (length == 0)
					return;

				ensureAvailable(length);

				System.arraycopy(chars, 0, buffer, count, length);
				count += length;

				log();
			} catch (Throwable ignored) {
				;
			}
		}
	}

	/**
	 * @see java.io.PrintWriter#write(char[], int, int)
	 */
	public void write(final char[] chars, final int offset, int length) {
		synchronized (lock) {
			try {
				if (chars == null)
					return;

				// Clamps to the chars after offset, e.g. 10 chars, offset 8, length 5 gives 2;
				// zero or a negative result returns early.
				length = Math.min(chars.length - offset, length);
				if (length <= 0)
					return;

				ensureAvailable(length);

				System.arraycopy(chars, offset, buffer, count, length);
				count += length;

				log();
			} catch (Throwable ignored) {
				;
			}
		}
	}

	/**
	 * @see java.io.PrintWriter#write(String)
	 */
	public void write(final String chars) {
		synchronized (lock) {
			try {
				if (chars == null)
					return;

				int length = chars.length();
				if (length == 0)
					return;

				ensureAvailable(length);

				// Copies the chars straight from the String into the buffer.
				chars.getChars(0, length, buffer, count);
				count += length;

				log();
			} catch (Throwable ignored) {
				;
			}
		}
	}

	/**
	 * @see java.io.PrintWriter#write(String, int, int)
	 */
	public void write(final String chars, final int offset, int length) {
		synchronized (lock) {
			try {
				if (chars == null)
					return;

				length = Math.min(chars.length() - offset, length);
				if (length <= 0)
					return;

				ensureAvailable(length);

				chars.getChars(offset, offset + length, buffer, count);
				count += length;

				log();
			} catch (Throwable ignored) {
				;
			}
		}
	}

	/**
	 * @see java.io.PrintWriter#flush()
	 */
	public void flush() {
		synchronized (lock) {
			// There is no catch here, so a failure in Trace.log reaches the caller.
			log();
		}
	}

	/**
	 * @see java.io.PrintWriter#close()
	 */
	public void close() {
		// no-op
	}

	/**
	 * Doubles plus one until count + n is strictly below capacity, e.g. an empty buffer and n = 5
	 * end at capacity 7.
	 */
	private void ensureAvailable(final int n) {
		int capacity = buffer != null ? buffer.length : 0;
		final int ncount = count + n;
		if (ncount < capacity)
			return; // room left
		int ncapacity = capacity * 2 + 1;
		while (ncount >= ncapacity)
			ncapacity = ncapacity * 2 + 1;

		final char[] nbuffer = new char[ncapacity];
		if (capacity > 0)
			System.arraycopy(buffer, 0, nbuffer, 0, capacity);
		buffer = nbuffer;
	}

	// traces every complete line in the buffer, then moves the unfinished rest to the front
	private void log() {
		while (end < count) {
			char c;
			int eol = -1;

			switch (c = buffer[end++]) {
			case '\r':
				last = c;
				eol = end - 1;

				if (end < count && buffer[end] == '\n') {
					// \r\n
					last = 0;
					end++;
				}
				break;

			case '\n':
				if (last == '\r') {
					last = 0;
					// The \r that ended an earlier scan already had its line traced and start
					// moved past it, so start now steps over this \n.
					start++;
					continue;
				}

				// \n
				last = 0;
				eol = end - 1;
				break;

			default:
				last = c;
			}

			// eol stays -1 for ordinary chars; eol == start traces an empty line.
			if (eol >= start) {
				trace.log(traceLevel, new String(buffer, start, eol - start));
				start = end;
			}
		}

		// Moves the untraced tail to index 0 and rebases count and end.
		if (start > 0) {
			System.arraycopy(buffer, start, buffer, 0, count - start);
			count -= start;
			end -= start;
			start = 0;
		}
	}

}
