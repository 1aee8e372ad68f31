/*
 * Defines one encryption scheme: how it turns strings into ciphertext and back, the key name and
 * key text it stores in the settings file, and a display name.
 */
package com.sydalia.infra.encryption.handlers;

import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EncryptionHandler
{
    public abstract String decrypt(String data) throws PssInternalException;

    public abstract String encrypt(String data) throws PssInternalException;

    public abstract String generateKeyName() throws PssInternalException;

    public abstract String generateKey() throws PssInternalException;

    
    /**
     * Get a nice name for the encryption scheme.
     */
    public abstract String getNiceName();
    
    
}
