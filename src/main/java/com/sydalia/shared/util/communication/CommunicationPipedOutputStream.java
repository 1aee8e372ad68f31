package com.sydalia.shared.util.communication;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writing end of a {@link CommunicationPipedInputStream}: the bytes written here are read by
 * the thread reading the input stream. Closing this stream marks the end of the data for the reader.
 */
public class CommunicationPipedOutputStream extends OutputStream {
	private CommunicationPipedInputStream sink;

	// ///
	// CONSTRUCTORS
	// ///
	/**
	 * Creates the stream connected to the given input stream.
	 * 
	 * @param snk the input stream that reads the written data
	 * @throws IOException if the input stream is already connected
	 */
	public CommunicationPipedOutputStream(CommunicationPipedInputStream snk) throws IOException {
		connect(snk);
	}

	// ///
	// CONNECT
	// ///
	synchronized void connect(CommunicationPipedInputStream snk) throws IOException {
		if (snk == null) {
			throw new NullPointerException();
		}
		if (sink != null || snk.connected) {
			throw new IOException("Already connected");
		}
		sink = snk;
		snk.connected = true;
	}

	// ///
	// WRITE
	// ///
	@Override
	public void write(int b) throws IOException {
		checkConnected();
		sink.writeToBuffer(b);
	}

	@Override
	public void write(byte[] buffer, int off, int len) throws IOException {
		checkConnected();
		if (len == 0) {
			return;
		}
		sink.writeToBuffer(buffer, off, len);
	}

	/**
	 * Wakes the reader, so it reads the data written so far.
	 */
	@Override
	public synchronized void flush() throws IOException {
		if (sink != null) {
			synchronized (sink) {
				sink.notifyAll();
			}
		}
	}

	// ///
	// CLOSE
	// ///
	/**
	 * Marks the end of the data; the reader gets the end of stream once it read all of it.
	 */
	@Override
	public void close() throws IOException {
		if (sink != null) {
			sink.writeToBufferLast();
		}
	}

	private void checkConnected() throws IOException {
		if (sink == null) {
			throw new IOException("Pipe not connected");
		}
	}
}
