/*
 * Key-based AES scheme. encrypt takes the current key name from the settings file, encrypts with
 * that key and puts the key name in front of the ciphertext. decrypt checks the underscore count,
 * rebuilds the key name from the sequence (and, for "D_", the hash segment), looks up the key and
 * decrypts. Subclasses change getPrefix, doEncrypt and doDecrypt. Any failure is passed to
 * verifyPasswordSupported, which throws.
 */
package com.sydalia.infra.encryption.handlers;

import com.sydalia.infra.encryption.EncryptionNotSupportedException;
import com.sydalia.infra.encryption.EncryptionSettings;
import com.sydalia.infra.encryption.methods.EncryptionMethodAesKey;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.security.SecureRandom;

public class EncryptionHandlerAesKey extends EncryptionHandler
{
    public static final String PREFIX = "A_";

    protected String getPrefix()
    {
        return PREFIX;
    }

    private void encryptedTextValidity(String data) throws PssInternalException
    {
        // The count covers the whole string, ciphertext included. An "A_" key name such as
        // "_EncryptI3_A_1_" already holds 4 underscores, while the "D_" form must have 6 in total.
        int underscores = 4;
        if (getPrefix().equals(EncryptionHandlerAesDefaultKey.PREFIX_DEFAULT))
            underscores = 6;
        int count = 0;
        for (int i = 0; i < data.length(); i++)
            if (data.charAt(i) == '_')
                count++;
        if (underscores != count)
            throw new InfraException(null,
                    "Unable to parse password prefix. Password is invalid. ("
                            + data + ")");
    }

    public String decrypt(String data) throws PssInternalException
    {
        try
        {
            encryptedTextValidity(data);
            int prefixLength = (FactoryEncryptionHandler.ENCRYPTION_PREFIX + getPrefix())
                    .length();

            // Example: "_EncryptI3_A_3_xyz" loses its first 13 characters, leaving "3_xyz". The
            // sequence is then "3", the data is "xyz", and the rebuilt key name is
            // "_EncryptI3_A_3_".
            data = data.substring(prefixLength);

            int realDataStart = data.indexOf('_');
            String sequence = data.substring(0, realDataStart);

            data = data.substring(realDataStart + 1);

            String i3fpHash = "";
            if (getPrefix().equals(
                    EncryptionHandlerAesDefaultKey.PREFIX_DEFAULT))
            {
                // For "D_", the next segment up to an underscore is the hash. It is kept with its
                // trailing "_", so the key name matches the form generateKeyName builds.
                realDataStart = data.indexOf('_');
                i3fpHash = data.substring(0, realDataStart);
                i3fpHash += "_";
                data = data.substring(realDataStart + 1);
            }

            String keyName = FactoryEncryptionHandler.ENCRYPTION_PREFIX
                    + getPrefix() + sequence + '_' + i3fpHash;
            String key = new EncryptionSettings().getEncryptionKey(keyName);

            // This exception, like the one from the validity check, is caught by the Throwable
            // handler below and becomes the cause passed to verifyPasswordSupported.
            if (key == null)
                throw new InfraException(null,
                        "encryption key ("
                                + keyName
                                + ") not found. This might be caused due to incomplete encryption change"
                                + " in the i3 installation. Make sure that the CLI command to"
                                + " distribution the encryption method was invoked on the i3 FocalPoint machine("
                                + "encrypt-distribute" + ")");

            return doDecrypt(key, data);
        }
        catch (Throwable e)
        {
            EncryptionNotSupportedException.verifyPasswordSupported(e);
            return null;
        }
    }

    protected String doDecrypt(String key, String data)
            throws PssInternalException
    {
        return new EncryptionMethodAesKey(key).decrypt(data);
    }

    public String encrypt(String data) throws PssInternalException
    {
        try
        {
            EncryptionSettings settings = new EncryptionSettings();

            String keyName = settings.getCurrentEncryption();
            String key = new EncryptionSettings().getEncryptionKey(keyName);

            String cipher = doEncrypt(key, data);

            // Stored key names end in "_", so the key name and ciphertext join directly, as in
            // "_EncryptI3_A_3_<cipher>", which is the layout decrypt parses.
            return keyName + cipher;
        }
        catch (Throwable e)
        {
            EncryptionNotSupportedException.verifyPasswordSupported(e);
            return null;
        }

    }

    protected String doEncrypt(String key, String data)
            throws PssInternalException
    {
        return new EncryptionMethodAesKey(key).encrypt(data);
    }

    public String generateKeyName() throws PssInternalException
    {
        EncryptionSettings settings = new EncryptionSettings();
        // Tries sequence numbers from 1 upward until a name is missing from the settings file, and
        // each check reloads the file. With "_EncryptI3_A_1_" and "_EncryptI3_A_2_" present, the
        // result is "_EncryptI3_A_3_".
        int sequence = 1;
        String i3fpHash = "";

        if (getPrefix().equals(EncryptionHandlerAesDefaultKey.PREFIX_DEFAULT))
            i3fpHash = new SiteConfigParms().getI3FPHash() + '_';
        while (true)
        {
            String name = FactoryEncryptionHandler.ENCRYPTION_PREFIX
                    + getPrefix() + sequence + '_' + i3fpHash;
            if (settings.getEncryptionKey(name) == null)
                return name;

            sequence++;
        }
    }

    public String generateKey() throws PssInternalException
    {
        // 32 bytes from SecureRandom, turned into text by EnhancedString.fromHexBytes before being
        // stored as key text.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);

        try
        {
            return EnhancedString.fromHexBytes(key);
        }
        catch (PssInternalException e)
        {
            throw new InfraException(e, "failed encoding key");
        }
    }
    
    /**
     * Display name returned by this class. EncryptionHandlerAesDefaultKey overrides getNiceName
     * with its own name.
     */
    public static final String AES_BACKWARD_KEY = "aes-backward-key";
    
    public String getNiceName() {
    	return AES_BACKWARD_KEY;
    }
}
