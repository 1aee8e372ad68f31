package com.sydalia.javaperf.services.encryption;

import com.sydalia.javaperf.services.ServiceException;

/**
 * The methods work in pairs. Output of encryptRaw is meant for decryptRaw, and the string from
 * encryptBASE64 is meant for decryptBASE64.
 */
public interface EncryptionService
{
    /**
     * Given raw cleartext, returns raw encrypted text.
     */
    public byte[] encryptRaw(byte[] cleartext)
        throws ServiceException
    ;

    /**
     * Given raw encrypted text, returns raw cleartext.
     */
    public byte[] decryptRaw(byte[] ciphertext)
        throws ServiceException
    ;

    /**
     * Given raw cleartext, returns encrypted then base-64 MIME encoded string.
     */
    public String encryptBASE64(byte[] cleartext)
        throws ServiceException
    ;

    /**
     * Given base-64 encoded ciphertext, returns raw cleartext.
     */
    public byte[] decryptBASE64(String ciphertext)
        throws ServiceException
    ;
}
