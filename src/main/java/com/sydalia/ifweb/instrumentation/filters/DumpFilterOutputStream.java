package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;

/**
 * Output stream that dumps the inputed data.
 * This stream can be used to debug problems in more chained filter output streams
 * (or anything else) that change the response data.
 *
 */
public class DumpFilterOutputStream extends TransparentFilterOutputStream {

	/**
	 * Character encoding used only to render the logged dump as text. The bytes written are never
	 * changed.
	 */
	final String m_charEnc;

	public DumpFilterOutputStream(final ServletOutputStream out, final String charEnc, final ResponseWrapper response, final Logger log)
			throws IOException {
		super(out, response, log);
		m_charEnc = charEnc;
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.TransparentFilterOutputStream#write(int)
	 */
	public void write(final int b) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("write int: " + b); //$NON-NLS-1$
		}
		super.write(b);
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.TransparentFilterOutputStream#write(byte[])
	 */
	public void write(final byte[] b) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			final String str = FilterLogger.dumpWithHeader(b, m_charEnc);
			m_log.fine(str);
		}
		super.write(b);
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.TransparentFilterOutputStream#write(byte[], int, int)
	 */
	public void write(final byte[] b, final int off, final int len) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			final String str = FilterLogger.dumpWithHeader(b, off, len, m_charEnc);
			m_log.fine(str);
		}
		super.write(b, off, len);
	}
}
