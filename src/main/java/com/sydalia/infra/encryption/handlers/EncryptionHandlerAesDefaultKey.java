/*
 * Variant of the key-based AES scheme that uses the "D_" prefix and EncryptionMethodAesDefaultKey.
 * The prefix check in the parent makes key names for this variant also carry the site's hash
 * segment.
 */
package com.sydalia.infra.encryption.handlers;

import com.sydalia.infra.encryption.methods.EncryptionMethodAesDefaultKey;
import com.sydalia.shared.util.exception.PssInternalException;

public class EncryptionHandlerAesDefaultKey extends EncryptionHandlerAesKey
{
    public static final String PREFIX_DEFAULT = "D_";

    protected String getPrefix()
    {
        return PREFIX_DEFAULT;
    }

    protected String doEncrypt(String key, String data)
            throws PssInternalException
    {
        return new EncryptionMethodAesDefaultKey(key).encrypt(data);
    }

    protected String doDecrypt(String key, String data)
            throws PssInternalException
    {
        return new EncryptionMethodAesDefaultKey(key).decrypt(data);
    }
    
    public String getNiceName() {
    	return "aes-key";
    }
}
