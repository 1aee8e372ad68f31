/*
 * Turns an encryption failure into a thrown exception. When the JVM is older than 1.4.2, the
 * result is this exception with the current JVM version in its text; otherwise it is a general
 * InfraException. Both public entry points pass their own message into verifySupported, and every
 * call ends by throwing.
 */
package com.sydalia.infra.encryption;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.JreVersion;

public class EncryptionNotSupportedException extends InfraException
{
    /**
     * Private, so instances come only from verifySupported.
     */
    private EncryptionNotSupportedException(Throwable e, String message)
    {
        super(e, message);
    }

    public static void verifyPasswordSupported(Throwable e)
            throws PssInternalException
    {
        String message = "Use CLI to revert to XOR based encryption. See i3 installation guide document for more details.";

        verifySupported(e, message);
    }

    public static void verifyCommunicationSupported(Throwable e)
            throws PssInternalException
    {
        String message = "Use CLI to revert to XOR based communication encrpytion."
                + " Notice that you will need to manually copy infra/listener/etc/crypt folder from i3 FocalPoint server"
                + " to this server after reverting to XOR based communication encrpytion."
                + " See i3 installation guide document for more details.";

        verifySupported(e, message);
    }

    /**
     * Throws on both branches and never returns normally. The message argument goes unused here,
     * since each branch builds its own text.
     */
    private static void verifySupported(Throwable e, String message)
            throws PssInternalException
    {
        JreVersion version = new JreVersion();

        if (!version.is142OrHigher())
        {
            String errorDescription = "AES encryption failed. This might have been caused due to enabling AES encryption on JVM version lower than 1.4.2."
                    + " Current JVM version is (" + version + ").";

            throw new EncryptionNotSupportedException(e, errorDescription);
        }
        else
            throw new InfraException(e, "error in encryption");
    }
}
