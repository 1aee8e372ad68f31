/*
 * Blocking in-memory byte pipe: a writer thread pushes bytes through the package-level
 * writeToBuffer methods and a reader pulls them with the usual read methods. Both share a
 * 64000-byte ring buffer guarded by this object's monitor. Waits poll every 200 ms and also fail
 * if the thread on the other side has died. The writer ends the stream with writeToBufferLast,
 * after which reads drain what is left and then return -1; an optional timeout fails reads when no
 * byte arrives in time.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.time.EnhancedTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class CommunicationPipedInputStream extends InputStream {
	/**
	 * The thread recorded as writeSide on each write; it defaults to the thread that built the
	 * pipe.
	 */
	private Thread onlyOneWritingThread = null;
	boolean closedByWriter = false;
	volatile boolean closedByReader = false;
	boolean connected = false;
	Thread readSide, writeSide;
	private static final int WAIT_TIME = 200;
	private static final int PIPE_SIZE = 64000;
	private byte pipeBuffer[] = new byte[PIPE_SIZE];
	/**
	 * Bytes currently stored; in is the next write slot and out the next read slot, and both wrap
	 * to 0 at PIPE_SIZE.
	 */
	private int usedPipeBufferLen = 0;
	private int in = 0;
	private int out = 0;
	/**
	 * Milliseconds allowed between successful reads; 0 turns the timeout off.
	 */
	private int m_timeout = 0;
	private long m_lastReadTime = 0;

	// ///
	// CONSTRUCTORS
	// ///
	public CommunicationPipedInputStream() {
		onlyOneWritingThread = Thread.currentThread();
	}

	public void setReadSide() {
		readSide = Thread.currentThread();
	}

	public void setActiveWriteThread(Thread th) {
		onlyOneWritingThread = th;
	}

	/**
	 * Also restarts the countdown from now when the timeout is nonzero.
	 */
	void setTimeout(int miliSeconds) {
		m_timeout = miliSeconds;
		resetTimeout();
	}

	///
	// CONNECT/DISCONNECT
	// ///
	void connect(CommunicationPipedOutputStream src) throws IOException {
		src.connect(this);
	}

	// /////////////////////////////////
	// WRITING
	// /////////////////////////////////
	private void checksForReceive() throws IOException {
		if (!connected) {
			throw new IOException("Pipe not connected");
		}
		if (closedByWriter || closedByReader) {
			throw new IOException("Pipe closed");
		}
		if (readSide != null && !readSide.isAlive()) {
			throw new IOException("Read end dead");
		}
		writeSide = onlyOneWritingThread;
		waitForBufferSpace();
	}

	private void waitForBufferSpace() throws IOException {
		while (usedPipeBufferLen >= pipeBuffer.length) {
			if (closedByReader) {
				throw new IOException("Pipe closed");
			}
			if (readSide != null && !readSide.isAlive()) {
				throw new IOException("Pipe broken");
			}
			// Runs while holding the monitor taken by writeToBuffer; it wakes the reader to drain
			// data, then polls again every WAIT_TIME ms.
			notifyAll();
			try {
				wait(WAIT_TIME);
			} catch (InterruptedException ex) {
				throw new InterruptedIOException(
						"error in waiting for pipe read");
			}
		}
	}

	private synchronized void updateLen(int update) {
		usedPipeBufferLen += update;
	}

	synchronized void writeToBuffer(int b) throws IOException {
		checksForReceive();
		pipeBuffer[in++] = (byte) (b & 0xFF);
		updateLen(1);
		if (in >= pipeBuffer.length) {
			in = 0;
		}
	}

	private void easyWriteToBuffer(byte[] buffer, int off, int len) {
		for (int i = 0; i < len; i++) {
			pipeBuffer[in++] = buffer[i + off];
			if (in >= pipeBuffer.length) {
				in = 0;
			}
		}
		updateLen(len);
	}

	synchronized void writeToBuffer(byte buffer[], int off, int len)
			throws IOException {
		validBuffer(buffer, off, len);
		int currAvail;
		checksForReceive();

		// When the data does not fit, the loop writes whatever space is free and then blocks for
		// more. E.g. with 63990 bytes used and len 30, 10 bytes go in, then the loop waits until
		// the reader frees room for the other 20.
		if (len <= pipeBuffer.length - usedPipeBufferLen) {
			easyWriteToBuffer(buffer, off, len);
		} else {
			while (len > 0) {
				currAvail = pipeBuffer.length - usedPipeBufferLen;
				if (currAvail > 0) {
					if (currAvail > len) {
						currAvail = len;
					}
					easyWriteToBuffer(buffer, off, currAvail);
					off += currAvail;
					len -= currAvail;
				}
				if (len > 0) {
					checksForReceive();
				}
			}
		}
	}

	// ///
	// FINAL BYE
	// ///
	synchronized void writeToBufferLast() {
		closedByWriter = true;
		notifyAll();
	}

	// ///
	// READ
	// ///
	private void readChecks() throws IOException {
		if (!connected) {
			throw new IOException("Pipe not connected");
		}
		if (closedByReader) {
			throw new IOException("Pipe closed");
		}
		// A dead writer is an error only if it never closed the pipe and nothing is left to read,
		// so buffered bytes can still be drained.
		if (writeSide != null && !writeSide.isAlive() && !closedByWriter
				&& usedPipeBufferLen <= 0) {
			throw new IOException("Write end dead(" + writeSide.getName() + ")");
		}
	}
	
	private int waitForBufferData() throws IOException {
		while (usedPipeBufferLen <= 0) {
			checkTimeout();
			if (closedByWriter) {
				return -1;
			}
			if (writeSide != null && !writeSide.isAlive()) {
				throw new IOException("Pipe broken (write end dead)");
			}
			notifyAll();
			try {
				wait(WAIT_TIME);
			} catch (InterruptedException ex) {
				throw new InterruptedIOException(
						"error while wating on pipe read");
			}
		}
		return 0;
	}

	private void resetTimeout() {
		if (m_timeout == 0) {
			return;
		}
		m_lastReadTime = System.currentTimeMillis();
	}

	private void checkTimeout() throws InterruptedIOException {
		if (m_timeout == 0) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (m_lastReadTime == 0) {
			// the timeout was never reset, so start counting from now
			m_lastReadTime = currentTime;
			return;
		}

		long diff = currentTime - m_lastReadTime;
		// E.g. with a timeout of 5000 and the last read at t, a wait that is still empty after
		// t+5000 ms fails at its next 200 ms pass.
		if (diff > m_timeout) {
			throw new InterruptedIOException("timeout " + m_timeout
					+ " passed, started at "
					+ new EnhancedTime(m_lastReadTime).getTimeForTextMessage(true)
					+ " current time is "
					+ new EnhancedTime(currentTime).getTimeForTextMessage(true));
		}
	}

	@Override
	public synchronized int read() throws IOException {
		readChecks();
		readSide = Thread.currentThread();

		if (waitForBufferData() == -1) {
			return -1;
		}

		int ret = (pipeBuffer[out++] & 0xFF);
		if (out >= pipeBuffer.length) {
			out = 0;
		}

		updateLen(-1);
		resetTimeout();
		return ret;
	}
	
	private void validBuffer(byte[] buffer, int off, int len)
			throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (off < 0 || off > buffer.length || len < 0 || off + len > buffer.length
				|| off + len < 0) {
			throw new IndexOutOfBoundsException();
		}
	}
	
	private int easyRead(byte[] buffer, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			buffer[i + off] = pipeBuffer[out++];
			if (out >= pipeBuffer.length) {
				out = 0;
			}
		}

		updateLen(-len);
		return len;
	}
	
	@Override
	public synchronized int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public synchronized int read(byte[] buffer, int off, int len)
			throws IOException {
		int retLen;
		validBuffer(buffer, off, len);
		readChecks();
		if (waitForBufferData() == -1) {
			return -1;
		}
		// Returns at most what is buffered, so a call may deliver fewer bytes than len without
		// waiting for more.
		if (len > usedPipeBufferLen) {
			retLen = usedPipeBufferLen;
		} else {
			retLen = len;
		}
		resetTimeout();
		return easyRead(buffer, off, retLen);
	}

	@Override
	public synchronized int available() throws IOException {
		return usedPipeBufferLen;
	}

	// /////////////////////////////////
	// CLOSE
	// /////////////////////////////////
	@Override
	public void close() throws IOException {
		// Only sets the flag; the buffer is kept, and later writes and reads fail with Pipe
		// closed.
		closedByReader = true;
	}

}
