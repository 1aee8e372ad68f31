/*
 * Splits whatever is written to its out and err streams into lines and passes each finished line
 * to the abstract out or err method. Each stream keeps its own growable byte buffer. Every write
 * appends bytes, then scans from the last scan position for LF, CR or CRLF and emits everything
 * from the first unemitted byte through the terminator. A trailing CR stays unemitted until a
 * later write shows whether LF follows, and flush or close only emit lines that already have a
 * terminator. Also offers a regex helper whose Perl5Util is created on first use.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MatchResult;

public abstract class AbstractLineOrientedCommandContext
		implements
			CommandContext {

	protected AbstractLineOrientedCommandContext(InputStream in) {
		this.in = in;
	}

	public InputStream getIn() {
		return in;
	}

	public OutputStream getOut() {
		return out;
	}

	public OutputStream getErr() {
		return err;
	}

	/**
	 * Receives one stdout line: data from off holds the line, the third argument is its length
	 * including the terminator, and eolSequenceSize is 2 for CRLF and 1 for LF or a lone CR.
	 */
	protected abstract void out(byte[] data, int off, int end,
			int eolSequenceSize) throws IOException;

	protected abstract void err(byte[] data, int off, int end,
			int eolSequenceSize) throws IOException;

	/**
	 * Returns null when the pattern does not match, otherwise every group of the match, with the
	 * whole match at index 0.
	 */
	protected String[] match(String pattern, String subject) {
		String[] result = null;
		if (regex == null)
			regex = new Perl5Util();
		if (!regex.match(pattern, subject))
			return null;
		MatchResult mactchResult = regex.getMatch();
		int groups = mactchResult.groups();
		result = new String[groups];
		for (int i = 0; i < groups; i++)
			result[i] = mactchResult.group(i);
		return result;
	}

	private abstract static class AbstractOutputStream extends OutputStream {

		AbstractOutputStream() {
		}

		public void write(int b) throws IOException {
			ensureCapacity(1);
			buffer[available] = (byte) b;
			++available;
			flush0();
		}

		public void write(byte[] data) throws IOException {
			if (data == null)
				return;
			int length = data.length;
			if (length == 0)
				return;
			write(data, 0, length);
		}

		public void write(byte[] data, int off, int length) throws IOException {
			if (data == null || length == 0)
				return;
			ensureCapacity(length);
			System.arraycopy(data, off, buffer, available, length);
			available += length;
			flush0();
		}

		public void flush() throws IOException {
			flush0();
		}

		public void close() throws IOException {
			flush0();
		}

		/**
		 * Makes room for required more bytes. If the already emitted bytes before start free
		 * enough space, the unemitted tail is shifted to index 0; otherwise the buffer doubles
		 * until it fits. Example: capacity 256, start 200, available 250, required 100 gives free
		 * 206, so 50 bytes move down and start, end and available each drop by 200.
		 */
		private void ensureCapacity(int required) {
			int capacity = buffer.length;
			int nrequired = available + required;
			if (nrequired <= capacity)
				return;
			int free = capacity - available + start;
			if (required <= free) {
				System.arraycopy(buffer, start, buffer, 0, available - start);
				available = available - start;
				end -= start;
				start = 0;
				return;
			}
			nrequired = available + required - start;
			int ncapacity = 2 * capacity;
			while (nrequired > ncapacity) {
				ncapacity *= 2;
			}
			byte[] nbuffer = new byte[ncapacity];
			System.arraycopy(buffer, start, nbuffer, 0, available - start);
			buffer = nbuffer;
			available = available - start;
			end -= start;
			start = 0;
		}

		private void flush0() throws IOException {
			boolean done = false;
			while (!done && end < available) {
				while (end < available) {
					if (buffer[end] == 10) {
						++end;
						emit(buffer, start, end - start, 1);
						start = end;
						done = start >= available;
						break;
					}
					if (buffer[end] == 13) {
						++end;
						if (end >= available) {
							// a trailing '\r' may start a "\r\n"; examine it again once more data arrives
							--end;
							done = true;
							break;
						}
						if (buffer[end] == 10) {
							++end;
							emit(buffer, start, end - start, 2);
							start = end;
							done = start >= available;
							break;
						}
						emit(buffer, start, end - start, 1);
						start = end;
						done = start >= available;
						break;
					}
					++end;
				}
			}
		}

		protected abstract void emit(byte[] data, int off, int end,
				int eolSequenceSize) throws IOException;

		private byte[] buffer = new byte[256];

		/**
		 * These keep start <= end <= available: start is the first byte not yet emitted, end the
		 * next byte to scan, and available the count of bytes written.
		 */
		private int start;
		private int end;
		private int available;
	}

	private final class OutOutputStream extends AbstractOutputStream {
		OutOutputStream() {
		}

		protected void emit(byte[] data, int off, int end, int eolSequenceSize)
				throws IOException {
			out(data, off, end, eolSequenceSize);
		}
	}

	private final class ErrOutputStream extends AbstractOutputStream {
		ErrOutputStream() {
		}

		protected void emit(byte[] data, int off, int end, int eolSequenceSize)
				throws IOException {
			err(data, off, end, eolSequenceSize);
		}
	}

	private final InputStream in;
	private final OutOutputStream out = new OutOutputStream();
	private final ErrOutputStream err = new ErrOutputStream();
	private Perl5Util regex;
}
