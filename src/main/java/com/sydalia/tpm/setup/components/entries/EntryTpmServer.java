/*
 * Optional no-response entry that defaults the TPM server host to whatever value
 * "pw-server-machine-name" holds.
 */
package com.sydalia.tpm.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTpmServer extends CollectionEntryNoResponse
{
    public EntryTpmServer(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        // The PW server name is scoped because execute reads it as the source of the default.
        addScope("pw-server-machine-name");
    }

    @Override
    protected void execute() throws PssInternalException
    {
        String pwServerMachineName=getParameters().getParameterValue("pw-server-machine-name",true);
        getDefaults().setDefaultValue("tpm-server-machine-name",pwServerMachineName);
    }

    @Override
    protected boolean isMandatory() throws PssInternalException
    {
        // Returns false, so the entry is optional.
        return false;
    }
}
