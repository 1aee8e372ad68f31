/*
 * Single-field entry for the sqlserver-i3-user value that returns true from isAllowEditChange.
 * Detection and display come from CollectionEntryDetectOneField.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerI3User extends CollectionEntryDetectOneField
{
    public EntrySqlServerI3User(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException
    {
        return "sqlserver-i3-user";
    }

    @Override
    protected boolean isAllowEditChange()
    {
    	return true;
    }

}
