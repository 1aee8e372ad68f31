package com.sydalia.infra.communication.core.streams.crypt;

import java.io.IOException;
import java.io.InputStream;

/**
 * A really simple "encryption" just to scramble data. Should not be really used
 * for sensitive data exchange.
 * 
 */
public class SimpleCryptInputStream extends InputStream {
	/**
	 * the original input stream to be "encrypted"
	 */
	private InputStream origInput;

	/**
	 * encryption key
	 */
	private byte key;

	/**
	 * closed ?
	 */
	private boolean closed = false;

	/**
	 * Wrapes the original input stream.
	 * 
	 * @param _origInput
	 *            the original input stream to be "encrypted"
	 * @param cryptKey
	 *            key to be used for the encryption
	 */
	public SimpleCryptInputStream(InputStream _origInput, String cryptKey) {
		// setting the original input stream
		origInput = _origInput;
		// Make a combination of a few different bytes from the cryptKey.
		byte keyByte = cryptKey.getBytes()[0];
		// Key is the first byte XOR the last byte, plus 113, wrapping as a byte. For example,
		// "AB": 0x41 ^ 0x42 = 3, and 3 + 113 = 116. An empty code throws
		// ArrayIndexOutOfBoundsException.
		keyByte ^= cryptKey.getBytes()[cryptKey.length() - 1];
		// add some value as in - the key can not be 0
		keyByte += 113;
		// If we still have 0, set to specific value, again you never know...
		if (keyByte == 0)
			keyByte = 113;
		key = keyByte;
		key &= 0xFF;
	}

	public int read() throws IOException {
		if (closed)
			return -1;
		int i = origInput.read();
		int ret;
		if (i == -1) {
			ret = -1;
		} else {
			// Mask to 0..255 because key is a signed byte and sign-extends; an unmasked result
			// could be negative and look like end of stream.
			ret = (i ^ key) & 0xFF;
		}
		return ret;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int off, int len) throws IOException {
		if (closed)
			return -1;
		int gotLen = origInput.read(buffer, off, len);
		// Only the bytes actually read are decoded; on -1 the loop does not run and -1 is
		// returned.
		for (int i = 0; i < gotLen; i++) {
			// XOR is its own inverse, so decoding repeats the writer's operation with the same
			// key.
			buffer[i + off] ^= key;
		}
		return gotLen;
	}

	public void close() throws IOException {
		// After close, reads return -1 instead of throwing.
		closed = true;
		if (origInput != null) {
			origInput.close();
			origInput = null;
		}
	}

}
