package com.sydalia.infra.communication.core.streams.crypt;

import com.sydalia.infra.encryption.EncryptionNotSupportedException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * represents an aes crypt key
 * 
 */
public class AESKey {
	/**
	 * iv
	 */
	private byte[] m_iv = new byte[16];

	/**
	 * key
	 */
	private byte[] m_key = new byte[16];

	/**
	 * ctor
	 * 
	 * @param fileName
	 *            encryption key file
	 * @throws PssInternalException
	 *             problem retrieve key from disk
	 */
	public AESKey(String fileName) throws PssInternalException {
		try {
			// extract iv and key from file
			FileInputStream fin = new FileInputStream(fileName);
			// The file layout is fixed: 16 key bytes come first, then 16 iv bytes. Any bytes after
			// the first 32 are ignored.
			readBuffer(fin, m_key);
			readBuffer(fin, m_iv);
			fin.close();
		} catch (Exception e) {
			throw new CommunicationException("crypt key file (" + fileName
					+ ") cannot be loaded", e);
		}
	}

	/**
	 * reads data from stream to given buffer
	 * 
	 * @param in
	 *            stream to read
	 * @param buffer
	 *            buffer to set
	 * @throws CommunicationException
	 *             error reading from stream
	 */
	private void readBuffer(InputStream in, byte[] buffer)
			throws CommunicationException {
		// A single read may return fewer bytes than asked, so this loops, filling from offset
		// until the buffer is full. For example, reads of 10 and then 6 fill 16 bytes.
		int readLeft = buffer.length;
		int offset = 0;
		while (readLeft > 0) {
			int amount;
			try {
				amount = in.read(buffer, offset, readLeft);
			} catch (IOException e) {
				throw new CommunicationException(
						"unexpected error on crypt key file", e);
			}
			// A file shorter than 32 bytes fails here rather than leaving zero bytes in the key or
			// iv.
			if (amount == -1) {
				throw new CommunicationException(
						"unexpected eof on crypt key file. key file might be corrupted");
			}
			offset += amount;
			readLeft -= amount;
		}
	}

	/**
	 * returns cipher for the key
	 * 
	 * @param cryptMode
	 *            mode for crypto operation
	 * @return cipher
	 * @throws CommunicationException
	 *             problem creating cipher
	 */
	public Cipher getCipher(int cryptMode) throws CommunicationException {
		// work on copies, such that the stored key and iv are not touched
		byte useIv[] = m_iv;
		byte[] useKey = m_key;
		byte ivCopy[] = new byte[useIv.length];
		byte[] keyCopy = new byte[useKey.length];
		System.arraycopy(useIv, 0, ivCopy, 0, useIv.length);
		System.arraycopy(useKey, 0, keyCopy, 0, useKey.length);
		try {
			IvParameterSpec iv = new IvParameterSpec(ivCopy);
			SecretKeySpec secretKey = new SecretKeySpec(keyCopy, "AES");
			// CFB with NoPadding behaves as a stream cipher: output length equals input length, so
			// writes need no block alignment.
			Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
			// Each call builds a new cipher starting from the same stored iv, so every stream
			// encrypts or decrypts from the same initial state.
			cipher.init(cryptMode, secretKey, iv);
			return cipher;
		} catch (Throwable e) {
			try {
				// When the check returns without throwing, the caller gets null instead of a
				// cipher. Anything it throws is wrapped as a CommunicationException.
				EncryptionNotSupportedException.verifyCommunicationSupported(e);
				return null;
			} catch (Throwable e2) {
				throw new CommunicationException("error in aes encryption", e2);
			}
		}
	}
}
