/*
 * Single-field entry for sqlserver-i3-encrypted-password. It supplies the field name and returns
 * true from isAllowEditChange. The rest of its behavior comes from CollectionEntryDetectOneField.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerEncryptedPassword extends CollectionEntryDetectOneField
{
    public EntrySqlServerEncryptedPassword(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException
    {
        return "sqlserver-i3-encrypted-password";
    }

    @Override
    protected boolean isAllowEditChange()
    {
    	return true;
    }
}
