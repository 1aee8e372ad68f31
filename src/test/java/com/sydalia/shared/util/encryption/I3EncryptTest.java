package com.sydalia.shared.util.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.encryption.handlers.EncryptionHandler;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerAesBuiltin;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.encryption.handlers.FactoryEncryptionHandler;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

public class I3EncryptTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void decryptsWithTheSchemeNamedByTheEncryptedText() throws Exception {
        EncryptionHandler aes = new EncryptionHandlerAesBuiltin();
        String encrypted = aes.encrypt("s3cret pässword");
        assertTrue(encrypted.startsWith(FactoryEncryptionHandler.ENCRYPTION_PREFIX + EncryptionHandlerAesBuiltin.PREFIX));
        assertFalse(encrypted.contains("s3cret"));

        assertTrue(new FactoryEncryptionHandler().produceHandler(encrypted) instanceof EncryptionHandlerAesBuiltin);
        assertEquals("s3cret pässword", new I3Encrypt().decrypt(encrypted));
    }

    @Test
    public void textWithoutAPrefixIsDecryptedByTheInternalScheme() throws Exception {
        I3Encrypt encrypt = new I3Encrypt();
        String encrypted = encrypt.encryptI3Internal("admin1");
        assertFalse("admin1".equals(encrypted));
        assertTrue(new FactoryEncryptionHandler().produceHandler(encrypted) instanceof EncryptionHandlerI3Internal);
        assertEquals("admin1", encrypt.decrypt(encrypted));
        assertEquals("admin1", encrypt.decryptI3Internal(encrypted));
    }

    @Test
    public void refusesEmptyAndMalformedEncryptedText() throws Exception {
        I3Encrypt encrypt = new I3Encrypt();
        assertRefused(encrypt, null);
        assertRefused(encrypt, "");
        // a single character is too short for the internal scheme
        assertRefused(encrypt, "A");
        // a keyed AES value must hold exactly four underscores
        assertRefused(encrypt, FactoryEncryptionHandler.ENCRYPTION_PREFIX + "A_1_2_ABCDEF");
    }

    private static void assertRefused(I3Encrypt encrypt, String data) {
        try {
            encrypt.decrypt(data);
            fail("decrypting (" + data + ") must fail");
        } catch (PssInternalException expected) {
        }
    }
}
