/*
 * Sends encrypt and decrypt calls to encryption handlers made by FactoryEncryptionHandler and
 * wraps any handler failure in an InfraException. Encryption uses the handler for the method
 * currently named in EncryptionSettings. Decryption asks the factory for a handler chosen from the
 * encrypted text itself. The I3Internal pair skips settings and factory and calls
 * EncryptionMethodI3Internal directly.
 */
package com.sydalia.shared.util.encryption;

import com.sydalia.infra.encryption.EncryptionSettings;
import com.sydalia.infra.encryption.handlers.EncryptionHandler;
import com.sydalia.infra.encryption.handlers.FactoryEncryptionHandler;
import com.sydalia.infra.encryption.methods.EncryptionMethodI3Internal;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class I3Encrypt
{

	public String encrypt(String clearText)
	throws PssInternalException
	{
		String current = new EncryptionSettings().getCurrentEncryption();
		FactoryEncryptionHandler factory = new FactoryEncryptionHandler();
		EncryptionHandler handler = factory.produceHandler(current);
		
		String ret;
		try {
			ret = handler.encrypt(clearText);
		} catch (Exception e) {
			throw new InfraException(e, "error in encrypt");
		}
		
		return ret;
	}
	
	public String decrypt(String encryptedData)
	throws PssInternalException
	{
		// Null or empty input is rejected before the factory sees it.
		if (encryptedData == null || encryptedData.length() == 0)
			throw new InfraException(null, "invalid password for decrypt");
		
		FactoryEncryptionHandler factory = new FactoryEncryptionHandler();
		// The handler comes from the data rather than the current setting, so it can differ from
		// the one encrypt would pick now.
		EncryptionHandler handler = factory.produceHandler(encryptedData);
		
		String ret;
		try {
			ret = handler.decrypt(encryptedData);
		} catch (Exception e) {
			throw new InfraException(e, "error in decrypt");
		}
		
		return ret;
	}

	public String encryptI3Internal(String clearText)
	throws PssInternalException
	{
		// No wrapping here: exceptions from the method pass through as they are.
		return new EncryptionMethodI3Internal().encrypt(clearText);
	}

	
	public String decryptI3Internal(String encryptedData)
	throws PssInternalException
	{
		return new EncryptionMethodI3Internal().decrypt(encryptedData);
	}
	
}
