package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the response unchanged, except that the first script's compressed block is injected into
 * the first buffer written.
 */
public class DeflateUpdateFilterOutputStream extends AFilterOutputStream implements IFilterOutputStream {
	/**
	 * A reused single-byte buffer. It is not thread-safe, and one instance serves one response.
	 */
	private final byte[] m_singleByteArr = new byte[1];
	/**
	 * Flag to indicate whether the first script block has already been written
	 */
	private boolean m_firstScriptWritten = false;
	private final CompBlockData m_scriptBlocks;

	/**
	 * @param resp the response wrapper - its original output stream is the target of all writes.
	 * @param log the logger.
	 * @param scriptBlocks the compressed script blocks to insert.
	 */
	public DeflateUpdateFilterOutputStream(final ResponseWrapper resp, final Logger log, final CompBlockData scriptBlocks) throws IOException {
		super(resp.getOriginalOutputStream(), resp, log);

		m_scriptBlocks = scriptBlocks;
	}

	/**
	 * Returns true only on the first call, which writes the buffer together with the script block.
	 * Every later call returns false, so the caller writes the data unchanged.
	 */
	private boolean instrumentForFirstScript(final byte[] b, final int off, final int len) throws IOException {
		if (m_firstScriptWritten) {
			return false;
		}
		m_firstScriptWritten = true;
		m_totalBytesWritten += super.writeFirstScriptToStream(b, off, len, 0, m_scriptBlocks.m_firstScriptZipBlock, null,
				InstanceContext.isOracleServer());
		return true;
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.AFilterOutputStream#getLenToAddToContentLen()
	 */
	@Override
	public int getLenToAddToContentLen() {
		// The content length grows by exactly the size of the injected compressed block.
		return (m_scriptBlocks.m_firstScriptZipBlock.length);
	}

	@Override
	public void finishInstrumentation() throws IOException {
		// Ignored. Nothing to do
	}

	@Override
	public void write(final int b) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("write int: " + b); //$NON-NLS-1$
		}
		m_singleByteArr[0] = (byte) b;
		// Single bytes go through the array path. Otherwise a response whose first write is one
		// byte would skip injection.
		write(m_singleByteArr, 0, 1);
	}

	@Override
	public void write(final byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			final String str = FilterLogger.dumpWithHeader(b, off, len);
			m_log.fine(str);
		}
		if (!instrumentForFirstScript(b, off, len)) {
			super.writeToStream(b, off, len);
			m_totalBytesWritten += len;
			m_log.fine("Written the original unchanged buffer."); //$NON-NLS-1$
		}
	}
}
