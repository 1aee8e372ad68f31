/*
 * AES scheme with no stored key. Ciphertext is tagged with "_EncryptI3_M_", and the work is done
 * by EncryptionMethodAesBuiltin. Its key name is just that tag and its key is an empty string. Any
 * failure goes to verifyPasswordSupported, which always throws.
 */
package com.sydalia.infra.encryption.handlers;

import com.sydalia.infra.encryption.EncryptionNotSupportedException;
import com.sydalia.infra.encryption.methods.EncryptionMethodAesBuiltin;
import com.sydalia.shared.util.exception.PssInternalException;

public class EncryptionHandlerAesBuiltin extends EncryptionHandler
{
    public static final String PREFIX = "M_";

    public String decrypt(String data) throws PssInternalException
    {
        try
        {
            int prefixLength = (FactoryEncryptionHandler.ENCRYPTION_PREFIX + PREFIX)
                    .length();

            // Skips 13 characters: the 11 of "_EncryptI3_" plus the 2 of "M_".
            data = data.substring(prefixLength);
            return new EncryptionMethodAesBuiltin().decrypt(data);
        }
        catch (Throwable e)
        {
            // verifyPasswordSupported throws in every case, so a failure always ends with an
            // exception rather than a null result.
            EncryptionNotSupportedException.verifyPasswordSupported(e);
            return null;
        }
    }

    public String encrypt(String data) throws PssInternalException
    {
        try
        {
            String cipher = new EncryptionMethodAesBuiltin().encrypt(data);

            return FactoryEncryptionHandler.ENCRYPTION_PREFIX + PREFIX + cipher;
        }
        catch (Throwable e)
        {
            EncryptionNotSupportedException.verifyPasswordSupported(e);
            return null;
        }
    }

    public String generateKeyName()
    {
        return FactoryEncryptionHandler.ENCRYPTION_PREFIX + PREFIX;
    }

    public String generateKey()
    {
        return "";
    }
    
    public String getNiceName() {
    	return "aes-builtin";
    }

}
