/*
 * Encrypts bytes written to it with an AES cipher from AESKey in encrypt mode and passes them on
 * to the wrapped stream through a CipherOutputStream.
 */
package com.sydalia.infra.communication.core.streams.crypt;

import com.sydalia.shared.util.communication.CommunicationException;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * wrapper of cipher output stream
 * 
 */
public class AESOutputStream extends OutputStream {
	/**
	 * actual stream
	 */
	private CipherOutputStream m_stream;

	/**
	 * ctor
	 * 
	 * @param orig
	 *            actual stream
	 * @param key
	 *            encryption key
	 * @throws CommunicationException
	 *             problem init
	 */
	public AESOutputStream(OutputStream orig, AESKey key)
			throws CommunicationException {
		// The new cipher restarts CFB from the stored iv, so a reader must begin at this stream's
		// first byte.
		Cipher cipher = key.getCipher(Cipher.ENCRYPT_MODE);
		m_stream = new CipherOutputStream(orig, cipher);
	}

	public void write(int i) throws IOException {
		m_stream.write(i);
	}

	public void write(byte[] buffer) throws IOException {
		if (buffer.length != 0) {
			m_stream.write(buffer);
		}
	}

	public void write(byte[] buffer, int off, int len) throws IOException {
		// Zero-length writes return at once and never reach the cipher stream.
		if (len != 0) {
			m_stream.write(buffer, off, len);
		}
	}

	/**
	 * Closing finishes the cipher and closes the wrapped stream. CFB without padding adds no
	 * bytes, so output length equals input length.
	 */
	public void close() throws IOException {
		m_stream.close();
	}

	public void flush() throws IOException {
		m_stream.flush();
	}
}
