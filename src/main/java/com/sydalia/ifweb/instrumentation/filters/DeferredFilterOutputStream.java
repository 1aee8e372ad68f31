package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A facade for the actual instrumentation output stream. The actual
 * underlying stream is obtained from the response wrapper on the first write.
 *
 */
public final class DeferredFilterOutputStream extends ServletOutputStream implements IFilterOutputStream {
	/**
	 * A facade that is created before the response chooses its stream type. Writing to it fixes
	 * that choice.
	 */
	private final Logger m_log;

	private final ResponseWrapper m_respWrapper;
	private IFilterOutputStream m_stream;

	public DeferredFilterOutputStream(final ResponseWrapper resp, final Logger log) {
		m_respWrapper = resp;
		m_log = log;
		// The stream is unset until the first write. Until then, the query methods return neutral
		// defaults.
		m_stream = null;
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.IFilterOutputStream#getTotalBytesWritten()
	 */
	public int getTotalBytesWritten() {
		// A call made before any write reports 0 instead of failing.
		if (null != m_stream) {
			return m_stream.getTotalBytesWritten();
		} else {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("WARN - 'getTotalBytesWritten' called before stream is ready"); //$NON-NLS-1$
			}
			return 0;
		}
	}

	/**
	 * The real stream is resolved lazily, so the response headers set before the first write can
	 * influence which stream the wrapper picks.
	 */
	private void ensureStreamAvailable() throws IOException {
		if (null == m_stream) {
			m_stream = m_respWrapper.getAppropriateOutputStream();
		}
	}

	public void write(final int b) throws IOException {
		ensureStreamAvailable();
		m_stream.write(b);
	}

	public void write(final byte[] b) throws IOException {
		ensureStreamAvailable();
		m_stream.write(b);
	}

	public void write(final byte[] b, final int off, final int len) throws IOException {
		ensureStreamAvailable();
		m_stream.write(b, off, len);
	}

	/**
	 * Flush, close and finish do nothing when nothing was ever written, so no stream gets created
	 * just to be closed.
	 */
	public void flush() throws IOException {
		if (null != m_stream) {
			m_stream.flush();
		}
	}

	public void close() throws IOException {
		if (null != m_stream) {
			m_stream.close();
		}
	}

	public void finishInstrumentation() throws IOException {
		if (null != m_stream) {
			m_stream.finishInstrumentation();
		}
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.IFilterOutputStream#isCommitted()
	 */
	public boolean isCommitted() {
		return (null != m_stream) ? m_stream.isCommitted() : false;
	}

	public void closePostFactum() throws IOException {
		if (null != m_stream) {
			m_stream.closePostFactum();
		}
	}

	public void setInstrumentAtTag(final String instrumentAtTag) {
		// Ignored (maintain compatibility with IFilterOutputStream)
	}

	public void setInstrumentAfterTag(final boolean instrumentAfterTag) {
		// Ignored (maintain compatibility with IFilterOutputStream)
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.IFilterOutputStream#isStreamUsingAccumulation()
	 */
	public boolean isStreamUsingAccumulation() {
		if (null != m_stream) {
			return m_stream.isStreamUsingAccumulation();
		} else {
			return false;
		}
	}

	/**
	 * Readiness and the write listener belong to the container's stream, which every handler
	 * stream writes to, so asking it does not fix the handler stream choice.
	 */
	public boolean isReady() {
		try {
			return m_respWrapper.getOriginalOutputStream().isReady();
		} catch (IOException e) {
			return false;
		}
	}

	public void setWriteListener(final WriteListener writeListener) {
		try {
			m_respWrapper.getOriginalOutputStream().setWriteListener(writeListener);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
