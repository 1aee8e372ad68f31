package com.sydalia.infra.thin.core;

import com.sydalia.infra.encryption.methods.EncryptionMethodAesKey;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;

import java.security.SecureRandom;

/**
 * AES encryption with a key kept in a file of a thin package (etc/key.aes). The key file holds 32
 * random bytes as hex, the AES key followed by the IV, in the form EncryptionMethodAesKey takes.
 */
public class ThinEncrypt
{
	private String m_keyFile;

	public ThinEncrypt(String keyFile)
	{
		m_keyFile = keyFile;
	}

	/**
	 * Writes a new random key into the key file, replacing any key there.
	 */
	public void generateKey() throws PssInternalException
	{
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		new EnhancedFile(m_keyFile).createWithData(EnhancedString.fromHexBytes(key));
	}

	public String encrypt(String clearText) throws PssInternalException
	{
		return getMethod().encrypt(clearText);
	}

	public String decrypt(String encryptedText) throws PssInternalException
	{
		return getMethod().decrypt(encryptedText);
	}

	private EncryptionMethodAesKey getMethod() throws PssInternalException
	{
		return new EncryptionMethodAesKey(new EnhancedFile(m_keyFile).getAllData().trim());
	}
}
