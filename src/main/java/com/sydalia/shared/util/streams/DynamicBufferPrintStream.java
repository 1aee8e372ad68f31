/*
 * Provides a UTF-8 print stream whose output lands in an in-memory buffer, and returns the
 * buffered content as XML, a string or an input stream. Each result method first flushes and
 * closes the print stream, so anything printed after the first result is not added to the buffer.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.jdom.Element;

public class DynamicBufferPrintStream {
	private DynamicBufferOutputStream m_output = new DynamicBufferOutputStream();
	private PrintStream m_print;

	public DynamicBufferPrintStream() throws PssInternalException {
		try {
			// Auto-flush is off, so the flush in close is what pushes any pending text into the
			// buffer.
			m_print = new PrintStream(m_output, false, "UTF-8");
		} catch (Exception e) {
			throw new InfraException(e, "error creating print stream");
		}
	}

	public PrintStream getPrint() {
		return m_print;
	}

	private void close() {
		m_print.flush();
		m_print.close();
		m_output.close();
	}

	public Element toXml( boolean traced ) throws PssInternalException {
		close();
		return m_output.toXml(traced);
	}

	public String getResultString() {
		close();
		// Decodes as UTF-8 to match the encoding the print stream writes.
		return m_output.getResultString(Charset.forName("UTF-8"));
	}

    public InputStream getResultInputStream() throws PssInternalException {
        close();
        return m_output.getResultInputStream();
    }


	/**
	 * Unlike the result methods, this neither flushes nor closes first.
	 */
	public int getSize() {
		return m_output.getSize();
	}

}
