/*
 * Variant that draws a new IV from java.util.Random on each encrypt and writes it, hex-encoded,
 * ahead of the ciphertext with an underscore between them. Decrypt splits that prefix off and
 * installs it before decrypting the rest.
 */
package com.sydalia.infra.encryption.methods;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Random;

public class EncryptionMethodAesDefaultKey extends EncryptionMethodAesBuiltin {
	public EncryptionMethodAesDefaultKey(String key) throws PssInternalException {
		initializeKey(key);
	}
	
	public String encrypt(String s) throws PssInternalException {
		// randomize IV
		Random rand = new Random();
		rand.nextBytes(m_iv);
		
		// encrypt
		String encrypted = super.encrypt(s);
		
		// plant IV in the encrypted string
		return EnhancedString.fromHexBytes(m_iv) + "_" + encrypted;
	}
	
	public String decrypt(String s) throws PssInternalException {
		// retrieve IV
		int position = s.indexOf("_");
		if (position == -1)
			throw new InfraException(null, "invalid encryption string");
		
		// Splitting at the first underscore works because the hex IV holds none; the parsed IV
		// stays in m_iv after this call.
		String randomIv = s.substring(0, position);
		m_iv = new EnhancedString(randomIv).toHexBytes(); 
		
		// decrypt
		String cipherText = s.substring(position+1);
		String clear = super.decrypt(cipherText);
		
		return clear;
	}
	
	private void initializeKey(String key) throws PssInternalException {
		byte[] input;
		try {
			input = new EnhancedString(key).toHexBytes();
		} catch (PssInternalException e) {
			throw new InfraException(e, "failed encoding key");	
		}
		
		// Only the first 16 decoded bytes become the key, so a key of 32 hex digits fills it
		// exactly.
		System.arraycopy(input, 0, m_key, 0, m_key.length);
	}
}
