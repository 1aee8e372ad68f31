/*
 * Decrypts bytes read from a wrapped stream with an AES cipher that AESKey builds in decrypt mode.
 * Every read goes through a CipherInputStream, and closing this stream also closes the wrapped
 * one.
 */
package com.sydalia.infra.communication.core.streams.crypt;

import com.sydalia.shared.util.communication.CommunicationException;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * wrapper of cipher input stream
 * 
 */
public class AESInputStream extends InputStream {
	/**
	 * actual stream
	 */
	private CipherInputStream m_stream;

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
	public AESInputStream(InputStream orig, AESKey key)
			throws CommunicationException {
		// Each call builds a new cipher from copies of the stored key and iv, so this stream
		// decrypts from the iv onward and needs the writer's first byte first.
		Cipher cipher = key.getCipher(Cipher.DECRYPT_MODE);
		m_stream = new CipherInputStream(orig, cipher);
	}

	public int read() throws IOException {
		return m_stream.read();
	}

	public int read(byte[] buffer) throws IOException {
		return m_stream.read(buffer);
	}

	public int read(byte[] buffer, int off, int len) throws IOException {
		return m_stream.read(buffer, off, len);
	}

	public void close() throws IOException {
		m_stream.close();
	}
}
