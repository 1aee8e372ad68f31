/*
 * Collects written bytes in a growable in-memory array and returns them as a string, an input
 * stream or a parsed XML element. Close does nothing, so results stay readable after writers close
 * the stream.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.jdom.Element;

public class DynamicBufferOutputStream extends OutputStream {
	private byte[] m_buffer = new byte[1024];
	private int m_used = 0;

	/**
	 * Grows to double the current length, or to exactly the needed size if doubling is not enough.
	 * With 1024 bytes and 1000 used, writing 100 gives 2048, while writing 5000 gives 6000. After
	 * clear the length is zero, so the next write allocates exactly its own size.
	 */
	private void makeAvailable(int amount) {
		if (m_buffer.length - m_used < amount) {
			int newLength = m_buffer.length * 2;
			if (amount + m_used > newLength) {
				newLength = m_used + amount;
			}
			byte[] temp = m_buffer;
			m_buffer = new byte[newLength];
			System.arraycopy(temp, 0, m_buffer, 0, m_used);
		}
	}

	@Override
	public void write(int b) throws IOException {
		makeAvailable(1);
		m_buffer[m_used] = (byte) b;
		m_used++;
	}

    public void write(byte buffer[]) throws IOException {
		write(buffer,0,buffer.length);
    }

	public void write(byte buffer[], int offset, int len) throws IOException {
		// The array is grown before the copy, so the copy never runs past its end.
		makeAvailable(len);
		System.arraycopy(buffer, offset, m_buffer, m_used, len);
		m_used+=len;
	}

	
	@Override
	public void close() {
		// nothing
	}

	
	/**
	 * Decodes with the platform default charset; the overload below takes an explicit charset.
	 */
	public String getResultString() {
		return new String(m_buffer, 0, m_used);
	}

	public String getResultString(Charset charset) {
		return new String(m_buffer, 0, m_used, charset);
	}

    public InputStream getResultInputStream() throws PssInternalException {
        try {
            // The returned stream reads the first m_used bytes of the live array directly.
            return new ByteArrayInputStream(m_buffer, 0, m_used);
        } catch (Exception e) {
            throw new InfraException(e, "error getting buffer stream");
        }
    }

	
	/**
	 * Drops the old array instead of reusing it, which releases its memory.
	 */
	public void clear() {
		m_buffer = new byte[0];
		m_used = 0;
	}

	
	public Element toXml( boolean traced ) throws PssInternalException  {
		if (traced) {
            return new XmlBuilderTraced(getResultInputStream()).getRoot();
		}
		
		return new XmlBuilder(getResultInputStream()).getRoot();
	}

	public int getSize() {
		return m_used;
	}
}
