/*
 * AES variant whose hex key string supplies both key and IV, fixed for the life of the instance.
 */
package com.sydalia.infra.encryption.methods;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EncryptionMethodAesKey extends EncryptionMethodAesBuiltin {
	public EncryptionMethodAesKey(String key) throws PssInternalException {
		initializeKey(key);
	}
	
	private void initializeKey(String key) throws PssInternalException {
		byte[] input;
		try {
			input = new EnhancedString(key).toHexBytes();
		} catch (PssInternalException e) {
			throw new InfraException(e, "failed encoding key");	
		}
		
		System.arraycopy(input, 0, m_key, 0, m_key.length);
		// The decoded key must hold at least 32 bytes: bytes 0-15 become the key and bytes 16-31
		// the IV.
		System.arraycopy(input, m_key.length, m_iv, 0, m_iv.length);
	}
}
