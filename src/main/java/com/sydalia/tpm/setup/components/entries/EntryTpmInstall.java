/*
 * Entry that asks the user nothing and only sets the default of "install-tpm" to true.
 */
package com.sydalia.tpm.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTpmInstall extends CollectionEntryNoResponse
{
    public EntryTpmInstall(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected void execute() throws PssInternalException
    {
        // This default is the flag that the handler and EntryTpmFocalRequiredComponents read to
        // decide whether TPM is installed.
        getDefaults().setDefaultValue("install-tpm", true);
    }
}
