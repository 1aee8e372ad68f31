/*
 * Chooses the handler for an encrypted string by its first 13 characters: "_EncryptI3_" plus a
 * two-character scheme code. The handler table is static and is built by the first constructor
 * call, then shared by all later instances.
 */
package com.sydalia.infra.encryption.handlers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

public class FactoryEncryptionHandler
{
    public static final String ENCRYPTION_PREFIX = "_EncryptI3_";
    /**
     * Built once by the first instance and reused, so later constructor calls skip
     * createHandlersTable.
     */
    private static ClassesTable<EncryptionHandler> m_handlers = null;

    public FactoryEncryptionHandler()
    {
        if (m_handlers == null)
        {
            m_handlers = createHandlersTable();
        }
    }

    private ClassesTable<EncryptionHandler> createHandlersTable()
    {
        ClassesTable<EncryptionHandler> table = new ClassesTable<EncryptionHandler>();
        table.addDefaultHandler(EncryptionHandlerI3Internal.class);
        table.addClassHandler(FactoryEncryptionHandler.ENCRYPTION_PREFIX
                + EncryptionHandlerI3Internal.PREFIX,
                EncryptionHandlerI3Internal.class);
        table.addClassHandler(FactoryEncryptionHandler.ENCRYPTION_PREFIX
                + EncryptionHandlerAesBuiltin.PREFIX,
                EncryptionHandlerAesBuiltin.class);
        table.addClassHandler(FactoryEncryptionHandler.ENCRYPTION_PREFIX
                + EncryptionHandlerAesKey.PREFIX,
                EncryptionHandlerAesKey.class);
        table.addClassHandler(FactoryEncryptionHandler.ENCRYPTION_PREFIX
                + EncryptionHandlerAesDefaultKey.PREFIX_DEFAULT,
                EncryptionHandlerAesDefaultKey.class);

        return table;
    }

    public EncryptionHandler produceHandler(String data)
            throws PssInternalException
    {
        // handlers are discriminated by the 2 characters following the
        // encryption prefix
        String prefix = "";
        int prefixLength = FactoryEncryptionHandler.ENCRYPTION_PREFIX.length() + 2;
        // Example: "_EncryptI3_A_3_xyz" gives the prefix "_EncryptI3_A_", which maps to
        // EncryptionHandlerAesKey. A shorter string keeps the empty prefix, which matches no
        // registered key, so the lookup relies on the default handler.
        if (data.length() >= prefixLength)
            prefix = data.substring(0, prefixLength);

        return m_handlers.getClassInstance(prefix, true);
    }
}
