package com.sydalia.infra.communication.core.streams.crypt;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A really simple "encryption" just to scramble data. Should not be really used
 * for sensitive data exchange.
 * 
 */
public class SimpleCryptOutputStream extends OutputStream {
	// the original output stream to be "encrypted"
	private OutputStream origOutput;

	// the encryption key
	private byte key;

	// reused buffer. To prevent frequent allocations, we keep a preallocated
	// buffer.
	private byte[] allocatedBuffer = new byte[64000];

	/**
	 * Wrapes the original output stream.
	 * 
	 * @param _origOutput
	 *            the original output stream to be "encrypted"
	 * @param cryptKey
	 *            key to be used for the encryption
	 */
	public SimpleCryptOutputStream(OutputStream _origOutput, String cryptKey) {
		// setting the original output stream
		origOutput = _origOutput;
		// Make a combination of a few different bytes from the cryptKey.
		byte keyByte = cryptKey.getBytes()[0];
		// Must match SimpleCryptInputStream's derivation exactly; otherwise the two ends hold
		// different keys.
		keyByte ^= cryptKey.getBytes()[cryptKey.length() - 1];
		// add some value as in - the key can not be 0
		keyByte += 113;
		// If we still have 0, set to specific value, again you never know...
		if (keyByte == 0)
			keyByte = 113;
		key = keyByte;
	}

	public void flush() throws IOException {
		origOutput.flush();
	}

	public void write(int val) throws IOException {
		// Only the low 8 bits of val are written, per the OutputStream contract.
		origOutput.write((val ^ key) & 0xFF);
	}

	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	/**
	 * Synchronized because allocatedBuffer is shared between calls and would be overwritten by a
	 * concurrent write.
	 */
	public synchronized void write(byte[] buffer, int off, int len)
			throws IOException {
		// create a buffer to contain the encrypted block. If the given block is
		// not larger than our pre-allocated one, use that one to avoid
		// allocation.
		byte[] newBuf;
		// Blocks over 64000 bytes get their own buffer. Smaller ones reuse the shared buffer, and
		// only its first len bytes are written.
		if (len > allocatedBuffer.length) {
			newBuf = new byte[len];
		} else {
			newBuf = allocatedBuffer;
		}

		// Encodes into a separate buffer so the caller's data is left unchanged.
		for (int i = 0, origOffset = off; i < len; i++, origOffset++) {
			newBuf[i] = (byte) (buffer[origOffset] ^ key);
		}
		origOutput.write(newBuf, 0, len);
	}

	public void close() throws IOException {
		origOutput.close();
		allocatedBuffer = null;
		origOutput = null;
	}

}
