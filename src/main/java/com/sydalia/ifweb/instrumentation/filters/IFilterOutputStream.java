package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;

/**
 * Filter's output stream.
 * Implementations are responsible for instrumenting the streams with the required js script.
 */
public interface IFilterOutputStream {
	/**
	 * Get total amount of bytes written so far.
	 * @return total amount of bytes written so far.
	 */
	int getTotalBytesWritten();

	/**
	 * Done instrumenting body.
	 * @throws IOException on error.
	 */
	void finishInstrumentation() throws IOException;

	/**
	 * Test if response is committed.
	 * @return true if the response from the http servlet was committed.
	 */
	boolean isCommitted();

	/**
	 * Close the stream without writing pre bytes (relevant if close is invoked before output stream was initialized)
	 */
	void closePostFactum() throws IOException;

	void write(int b) throws IOException;

	void write(byte[] b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	/**
	 * Tells callers whether output is held back rather than written straight through.
	 */
	boolean isStreamUsingAccumulation();

	void setInstrumentAtTag(String tag);

	void setInstrumentAfterTag(boolean after);
}
